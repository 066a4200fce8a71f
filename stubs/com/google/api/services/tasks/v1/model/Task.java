/*
 * Stand-in for the generated Google Tasks API v1 model class Task (see ../Tasks.java): the JSON
 * fields this app reads and writes.
 */
package com.google.api.services.tasks.v1.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public class Task extends GenericJson {
    @Key public String id;
    @Key public String title;
    @Key public String notes;
    @Key public String status;
    @Key public String due;
    @Key public String updated;
    @Key public String parent;
    @Key public String position;
}
