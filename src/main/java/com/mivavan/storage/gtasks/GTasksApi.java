package com.mivavan.storage.gtasks;

import android.util.Log;

import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.services.tasks.v1.Tasks;
import com.google.api.services.tasks.v1.model.Task;
import com.google.api.services.tasks.v1.model.TaskList;
import com.google.api.services.tasks.v1.model.TaskLists;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * All calls to the GTasks API go through here.
 * 
 * Exceptions from write calls are collected instead of thrown, so a caller looping over
 * several calls can move on to the next one. HttpResponseException 401 is rethrown.
 *
 */
public class GTasksApi {
    
    private static final String TAG = "-Sync-GTasksApi";
    
    private Tasks tasksService;
    private List<Exception> exceptions;

    /**
     * This class never clears the list, so collected failures build up for as long as this
     * instance is used.
     */
    public GTasksApi(Tasks tasksService) {
        this.tasksService = tasksService;
        this.exceptions = new ArrayList<Exception>();
    }

    /**
    * Call 'delete' task on the API
     * @param tasklist
     * @param task
     * @throws IOException 
     */
    public void deleteTask(String tasklist, String task) throws IOException {
        try {
            // HttpResponseException is an IOException, so a rethrown 401 leaves through this
            // method's throws clause and stops the caller's loop.
            tasksService.tasks.delete(tasklist, task).execute();
        } catch (HttpResponseException httpException) {
            // 401 responses are rethrown, all others are collected
            rethrow401Exception(httpException);
            exceptions.add(httpException);
        } catch (Exception e) {
            exceptions.add(e);
        }
    }

    /**
     * Call 'update' task on the API
     * @param tasklist
     * @param task
     * @param updatedTask
     * @return Updated Google Task
     * @throws IOException
     */
    public Task updateTask(String tasklist, String task, Task updatedTask) throws IOException {
        try {
            // On a recorded failure, the task passed in is returned unchanged. Only hasExceptions
            // tells failure apart from success.
            updatedTask = tasksService.tasks.update(tasklist, task, updatedTask).execute();
        } catch (HttpResponseException httpException) {
            // 401 responses are rethrown, all others are collected
            rethrow401Exception(httpException);
            exceptions.add(httpException);
        } catch (Exception e) {
            exceptions.add(e);
        }
        return updatedTask;
    }

    /**
     * Call 'insert' task on the API
     * @param tasklist
     * @param t
     * @return Inserted Google Task
     * @throws IOException
     */
    public Task insertTask(String tasklist, Task t) throws IOException {
        try {
            // After an HTTP failure other than 401, the passed task comes back with its id as
            // given. Only other failures clear the id.
            t = tasksService.tasks.insert(tasklist, t).execute();
        } catch (HttpResponseException httpException) {
            // 401 responses are rethrown, all others are collected
            rethrow401Exception(httpException);
            exceptions.add(httpException);
        } catch (Exception e) {
            exceptions.add(e);
            t.id = null;
        }
        return t;
    }

    /**
     * Call 'get' task list on the API
     * @param tasklist
     * @return
     * @throws IOException
     */
    public TaskList getTaskList(String tasklist) throws IOException {
        // Unlike the write calls, every failure here propagates, not only 401.
        return this.tasksService.tasklists.get(tasklist).execute();
    }
    
    /**
     * Get the etag of the user's task lists
     * @return
     * @throws IOException
     */
    public String getETag() throws IOException {
        Tasks.Tasklists.List listRequest = this.tasksService.tasklists.list();
        // Only one request is sent and no page token is followed, because only the etag is read.
        listRequest.maxResults = 1000;
        // Fetch the ETag only
        listRequest.fields = "etag";
        return listRequest.execute().etag;
    }

    /**
    * Call 'list' tasklist on the API
     * @return All tasklists from the server
     * @throws IOException 
     */
    public TaskLists getTaskLists(String etag) throws IOException {
        // Combine all pages into one object
        TaskLists result = new TaskLists();
        // Items start as an empty list, so the result never has null items even when the server
        // omits them.
        result.items = new ArrayList<TaskList>();

        // Set max results to fetch more items per page
        Tasks.Tasklists.List listRequest = this.tasksService.tasklists.list();
        listRequest.maxResults = 1000;
        TaskLists page;
        do {
            page = listRequest.execute();
            // Each page overwrites the etag, so the result holds the etag of the last page
            // fetched.
            result.etag = page.etag;
            if (page.items != null) {
                result.items.addAll(page.items);
            }
            // Paging stops on a null, empty or whitespace-only token.
            listRequest.pageToken = page.nextPageToken;
        } while (listRequest.pageToken != null &&
            listRequest.pageToken.trim().length() != 0);

        return result;
    }

    /**
     * Call 'list' task on the API
     * @param tasklist
     * @param taskListETag
     * @param showDeleted
     * @param updatedMin
     * @param fields
     * @return
     * @throws IOException 
     */
    public com.google.api.services.tasks.v1.model.Tasks getTasks(
        String tasklist,
        String taskListETag,
        boolean showDeleted,
        String updatedMin,
        String fields
    ) throws IOException {
        com.google.api.services.tasks.v1.model.Tasks result = new com.google.api.services.tasks.v1.model.Tasks();
        result.items = new ArrayList<Task>();

        // Set max results to fetch more items per page
        Tasks.TasksOperations.List listRequest = this.tasksService.tasks.list(tasklist);
        listRequest.showDeleted = showDeleted;
        // Set lower bound updatedMin
        if (updatedMin != null)
            listRequest.updatedMin = updatedMin;
        listRequest.fields = fields;
        // The server may return fewer items per page than requested; the page token loop collects
        // the rest.
        listRequest.maxResults = 5000;

        int pageIndex = 0;
        com.google.api.services.tasks.v1.model.Tasks tasks;
        do {
            tasks = listRequest.execute();
            result.etag = tasks.etag;
            Log.d(TAG, "Fetching page " + pageIndex + " etag=" + tasks.etag + " local=" + taskListETag);
            pageIndex++;
            // Unchanged etag while nothing is collected yet: nothing to fetch
            if (
                taskListETag != null
            &&  taskListETag.equals(tasks.etag)
            &&  result.items.size() == 0
            ) {
                // The returned result has the server etag and empty items, the same shape as a
                // list that really is empty. The check holds on any page while nothing has been
                // collected yet.
                return result;
            }
            if (tasks.items != null) {
                result.items.addAll(tasks.items);
            }
            listRequest.pageToken = tasks.nextPageToken;
        } while (listRequest.pageToken != null &&
            listRequest.pageToken.trim().length() != 0);
        
        return result;
    }

    /**
     * All exceptions collected during the calls against the API
     * @return List of all exceptions
     */
    public List<Exception> getExceptions() {
        return this.exceptions;
    }
    
    /**
     * Any errors processing the API responses
     * @return
     */
    public boolean hasExceptions() {
        return this.exceptions.size() > 0;
    }

    /**
     * Create a new tasklist
     * @param title
     * @return New tasklist id
     * @throws IOException 
     */
    public String insertTaskList(String title) throws IOException {
        try {
            TaskList tasklist = new TaskList();
            tasklist.title = title;
            TaskList insertedTaskList = tasksService.tasklists.insert(tasklist).execute();
            // Returns null when the failure is recorded instead of thrown.
            return insertedTaskList.id;
        } catch (HttpResponseException httpException) {
            rethrow401Exception(httpException);
            exceptions.add(httpException);
        } catch (Exception e) {
            exceptions.add(e);
        }
        return null;
    }

    /**
     * Update a tasklist's title
     * @param tasklistId
     * @param title
     * @return Whether the update was successful
     * @throws IOException 
     */
    public boolean updateTaskList(String tasklistId, String title) throws IOException {
        try {
            TaskList tasklist = new TaskList();
            // The id goes both in the request path and in the body.
            tasklist.id = tasklistId;
            tasklist.title = title;
            tasksService.tasklists.update(tasklistId, tasklist).execute();
            return true;
        } catch (HttpResponseException httpException) {
            rethrow401Exception(httpException);
            exceptions.add(httpException);
        } catch (Exception e) {
            exceptions.add(e);
        }
        return false;
    }

    /**
     * Delete a existing task list
     * @param tasklistId
     * @return Whether the delete was successful
     * @throws IOException 
     */
    public boolean deleteTaskList(String tasklistId) throws IOException {
        try {
            tasksService.tasklists.delete(tasklistId).execute();
            return true;
        } catch (HttpResponseException httpException) {
            rethrow401Exception(httpException);
            exceptions.add(httpException);
        } catch (Exception e) {
            exceptions.add(e);
        }
        return false;
    }

    /**
     * Consumes the response and rethrows the exception if its status is 401
     * @param httpException
     * @throws HttpResponseException
     */
    private void rethrow401Exception(HttpResponseException httpException) throws HttpResponseException {
        HttpResponse response = httpException.response;
        // The status is read before ignore() consumes the response.
        int statusCode = response.statusCode;

        // Make sure to consume the content to free up limited resources
        try {
            // Errors while discarding the body are swallowed so the status check below still runs.
            response.ignore();
        } catch (IOException e) {}
        // Only 401 is rethrown. Every other status returns here and the caller records it.
        if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            throw httpException;
        }
    }
}
