/*
 * Stand-in for the generated Google Tasks API v1 client of the google-api-client 1.4 era, which no
 * registry serves. Written from this app's calls (GTasksApi, GoogleSyncTask, AutoSyncService): it
 * sends the REST calls itself over the google-api-client 1.4.1-beta classes it is handed (the
 * HttpTransport, the request initializer, e.g. a GoogleAccessProtectedResource that adds the token
 * header, and the JsonFactory). A failed call throws HttpResponseException, as HttpRequest does.
 *
 * Root URL: https://www.googleapis.com/tasks/v1/ unless the system property "tasks.rootUrl" (read
 * when a Tasks is constructed) names another, e.g. http://127.0.0.1:<port>/tasks/v1/ of the
 * stand-in server com.mivavan.stub.TasksServer (see its getRootUrl()).
 */
package com.google.api.services.tasks.v1;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpMethod;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.json.JsonHttpContent;
import com.google.api.client.http.json.JsonHttpParser;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.tasks.v1.model.Task;
import com.google.api.services.tasks.v1.model.TaskList;
import com.google.api.services.tasks.v1.model.TaskLists;

import java.io.IOException;

public class Tasks {

    public static final String DEFAULT_ROOT_URL = "https://www.googleapis.com/tasks/v1/";
    public static final String ROOT_URL_PROPERTY = "tasks.rootUrl";

    public final Tasklists tasklists = new Tasklists();
    public final TasksOperations tasks = new TasksOperations();
    /** API key, sent as the "key" parameter when set. */
    public String accessKey;

    private final HttpRequestFactory requestFactory;
    private final JsonFactory jsonFactory;
    private final String rootUrl;
    private String applicationName;

    public Tasks(HttpTransport transport, HttpRequestInitializer initializer, JsonFactory jsonFactory) {
        this.requestFactory = transport.createRequestFactory(initializer);
        this.jsonFactory = jsonFactory;
        this.rootUrl = System.getProperty(ROOT_URL_PROPERTY, DEFAULT_ROOT_URL);
    }

    /** Sent as the User-Agent. */
    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    /** One REST call: method, path below the root URL, JSON body or null, result class or null. */
    public class Request<T> {
        /** Partial response selector, sent as the "fields" parameter when set. */
        public String fields;

        private final HttpMethod method;
        private final String path;
        private final Object content;
        private final Class<T> resultClass;

        Request(HttpMethod method, String path, Object content, Class<T> resultClass) {
            this.method = method;
            this.path = path;
            this.content = content;
            this.resultClass = resultClass;
        }

        /** Adds the request's parameters to the URL. */
        void addParameters(GenericUrl url) {
            addParameter(url, "key", accessKey);
            addParameter(url, "fields", fields);
        }

        void addParameter(GenericUrl url, String name, Object value) {
            if (value != null) {
                url.set(name, value);
            }
        }

        public T execute() throws IOException {
            GenericUrl url = new GenericUrl(rootUrl + path);
            addParameters(url);
            JsonHttpContent jsonContent = null;
            if (content != null) {
                jsonContent = new JsonHttpContent();
                jsonContent.jsonFactory = jsonFactory;
                jsonContent.data = content;
            }
            HttpRequest request = requestFactory.buildRequest(method, url, jsonContent);
            if (applicationName != null) {
                request.headers.userAgent = applicationName;
            }
            HttpResponse response = request.execute();
            if (resultClass == null) {
                response.ignore();
                return null;
            }
            JsonHttpParser parser = new JsonHttpParser();
            parser.jsonFactory = jsonFactory;
            return parser.parse(response, resultClass);
        }
    }

    /** The user's task lists: users/@me/lists. */
    public class Tasklists {

        public List list() {
            return new List();
        }

        public Request<TaskList> get(String tasklist) {
            return new Request<TaskList>(HttpMethod.GET, "users/@me/lists/" + tasklist, null, TaskList.class);
        }

        public Request<TaskList> insert(TaskList content) {
            return new Request<TaskList>(HttpMethod.POST, "users/@me/lists", content, TaskList.class);
        }

        public Request<TaskList> update(String tasklist, TaskList content) {
            return new Request<TaskList>(HttpMethod.PUT, "users/@me/lists/" + tasklist, content, TaskList.class);
        }

        public Request<Void> delete(String tasklist) {
            return new Request<Void>(HttpMethod.DELETE, "users/@me/lists/" + tasklist, null, null);
        }

        public class List extends Request<TaskLists> {
            public Integer maxResults;
            public String pageToken;

            List() {
                super(HttpMethod.GET, "users/@me/lists", null, TaskLists.class);
            }

            @Override
            void addParameters(GenericUrl url) {
                super.addParameters(url);
                addParameter(url, "maxResults", maxResults);
                addParameter(url, "pageToken", pageToken);
            }
        }
    }

    /** The tasks of one list: lists/{tasklist}/tasks. */
    public class TasksOperations {

        public List list(String tasklist) {
            return new List(tasklist);
        }

        public Request<Task> insert(String tasklist, Task content) {
            return new Request<Task>(HttpMethod.POST, "lists/" + tasklist + "/tasks", content, Task.class);
        }

        public Request<Task> update(String tasklist, String task, Task content) {
            return new Request<Task>(HttpMethod.PUT, "lists/" + tasklist + "/tasks/" + task, content, Task.class);
        }

        public Request<Void> delete(String tasklist, String task) {
            return new Request<Void>(HttpMethod.DELETE, "lists/" + tasklist + "/tasks/" + task, null, null);
        }

        public class List extends Request<com.google.api.services.tasks.v1.model.Tasks> {
            public Integer maxResults;
            public String pageToken;
            public Boolean showDeleted;
            public String updatedMin;

            List(String tasklist) {
                super(HttpMethod.GET, "lists/" + tasklist + "/tasks", null,
                    com.google.api.services.tasks.v1.model.Tasks.class);
            }

            @Override
            void addParameters(GenericUrl url) {
                super.addParameters(url);
                addParameter(url, "maxResults", maxResults);
                addParameter(url, "pageToken", pageToken);
                addParameter(url, "showDeleted", showDeleted);
                addParameter(url, "updatedMin", updatedMin);
            }
        }
    }
}
