/*
 * Stand-in for the generated Google Tasks API v1 model class Tasks (see ../Tasks.java): one page of
 * a list's tasks.
 */
package com.google.api.services.tasks.v1.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

public class Tasks extends GenericJson {
    @Key public String etag;
    @Key public List<Task> items;
    @Key public String nextPageToken;
}
