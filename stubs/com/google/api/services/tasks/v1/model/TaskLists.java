/*
 * Stand-in for the generated Google Tasks API v1 model class TaskLists (see ../Tasks.java): one page
 * of the user's task lists.
 */
package com.google.api.services.tasks.v1.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

public class TaskLists extends GenericJson {
    @Key public String etag;
    @Key public List<TaskList> items;
    @Key public String nextPageToken;
}
