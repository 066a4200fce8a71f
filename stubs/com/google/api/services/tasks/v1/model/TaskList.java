/*
 * Stand-in for the generated Google Tasks API v1 model class TaskList (see ../Tasks.java): the JSON
 * fields this app reads and writes.
 */
package com.google.api.services.tasks.v1.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public class TaskList extends GenericJson {
    @Key public String id;
    @Key public String title;
}
