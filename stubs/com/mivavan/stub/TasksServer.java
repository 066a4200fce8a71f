/*
 * Stand-in for the Google Tasks API v1 server, which can't be reached from here. Own code, written
 * from the calls the stand-in client com.google.api.services.tasks.v1.Tasks sends: an in-memory
 * HTTP server on 127.0.0.1 for tests and the start class.
 *
 *   TasksServer server = new TasksServer("token");
 *   server.start(0);                                          // ephemeral port
 *   System.setProperty("tasks.rootUrl", server.getRootUrl()); // the client now calls this server
 *   ...
 *   server.stop();
 *
 * Answers users/@me/lists (GET, POST), users/@me/lists/{list} (GET, PUT, DELETE),
 * lists/{list}/tasks (GET, POST) and lists/{list}/tasks/{task} (PUT, DELETE); "@default" is the first
 * list. Lists page with maxResults (at most 100 a page) and pageToken; task lists honour showDeleted
 * and updatedMin; "fields" is ignored. A deleted task stays, marked deleted. Every write changes the
 * etag of the account's lists, of the list it touches and of the task. Any Authorization but
 * "OAuth <token>" or "Bearer <token>" gets 401.
 */
package com.mivavan.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class TasksServer implements HttpHandler {

    private static final String ROOT_PATH = "/tasks/v1/";
    private static final int MAX_PAGE_SIZE = 100;

    private final String token;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
    private final Map<String, List<Map<String, Object>>> tasksByList = new HashMap<String, List<Map<String, Object>>>();
    private String accountEtag;
    private int counter;
    private HttpServer server;

    /** The server accepts only this OAuth token. */
    public TasksServer(String token) {
        this.token = token;
        this.accountEtag = nextEtag();
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(ROOT_PATH, this);
        server.start();
        return server.getAddress().getPort();
    }

    /** The value for the client's "tasks.rootUrl" property. */
    public String getRootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + ROOT_PATH;
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds a list as another client would; returns its id. */
    public synchronized String addList(String title) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("title", title);
        return (String) insertList(body).get("id");
    }

    /** Adds an open task to a list as another client would; returns its id. */
    public synchronized String addTask(String listId, String title, String notes) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("title", title);
        body.put("notes", notes);
        return (String) insertTask(listId, body).get("id");
    }

    /** Copies of the lists, in order. */
    public synchronized List<Map<String, Object>> listLists() {
        return copy(lists);
    }

    /** Copies of a list's tasks, deleted ones included. */
    public synchronized List<Map<String, Object>> listTasks(String listId) {
        return copy(tasksByList.get(listId));
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (!("OAuth " + token).equals(authorization) && !("Bearer " + token).equals(authorization)) {
                sendError(exchange, 401, "Invalid Credentials");
                return;
            }
            String method = exchange.getRequestMethod();
            String[] path = exchange.getRequestURI().getPath().substring(ROOT_PATH.length()).split("/");
            // The "fields" parameter is parsed but never applied, so every reply carries whole
            // resources, where the Google Tasks API returns only the selected fields.
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] bytes = exchange.getRequestBody().readAllBytes();
            Map<String, Object> body = bytes.length == 0 ? null : gson.fromJson(new String(bytes, "UTF-8"), Map.class);

            if (path.length >= 3 && path[0].equals("users") && path[1].equals("@me") && path[2].equals("lists")) {
                if (path.length == 3 && method.equals("GET")) {
                    send(exchange, 200, page("tasks#taskLists", accountEtag, lists, query));
                    return;
                }
                if (path.length == 3 && method.equals("POST")) {
                    send(exchange, 200, insertList(body));
                    return;
                }
                Map<String, Object> list = path.length == 4 ? findList(path[3]) : null;
                if (list == null) {
                    sendError(exchange, 404, "Not Found");
                } else if (method.equals("GET")) {
                    send(exchange, 200, list);
                } else if (method.equals("PUT")) {
                    list.put("title", body.get("title"));
                    touch(list, list);
                    send(exchange, 200, list);
                } else if (method.equals("DELETE")) {
                    lists.remove(list);
                    tasksByList.remove(list.get("id"));
                    accountEtag = nextEtag();
                    send(exchange, 204, null);
                } else {
                    sendError(exchange, 405, "Method Not Allowed");
                }
                return;
            }
            Map<String, Object> list = path.length >= 3 && path[0].equals("lists") && path[2].equals("tasks")
                ? findList(path[1]) : null;
            if (list == null) {
                sendError(exchange, 404, "Not Found");
                return;
            }
            String listId = (String) list.get("id");
            if (path.length == 3 && method.equals("GET")) {
                List<Map<String, Object>> shown = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> task : tasksByList.get(listId)) {
                    if (task.containsKey("deleted") && !"true".equals(query.get("showDeleted"))) {
                        continue;
                    }
                    if (query.containsKey("updatedMin") && OffsetDateTime.parse((String) task.get("updated"))
                            .isBefore(OffsetDateTime.parse(query.get("updatedMin")))) {
                        continue;
                    }
                    shown.add(task);
                }
                send(exchange, 200, page("tasks#tasks", list.get("etag"), shown, query));
                return;
            }
            if (path.length == 3 && method.equals("POST")) {
                send(exchange, 200, insertTask(listId, body));
                return;
            }
            Map<String, Object> task = path.length == 4 ? findTask(listId, path[3]) : null;
            if (task == null) {
                sendError(exchange, 404, "Not Found");
            } else if (method.equals("PUT")) {
                writeTask(task, body);
                touch(list, task);
                send(exchange, 200, task);
            } else if (method.equals("DELETE")) {
                task.put("deleted", Boolean.TRUE);
                touch(list, task);
                send(exchange, 204, null);
            } else {
                // A GET on a single task ends here with 405, unlike the Google Tasks API, which
                // returns that task.
                sendError(exchange, 405, "Method Not Allowed");
            }
        } catch (RuntimeException e) {
            sendError(exchange, 400, "Bad Request: " + e);
        } finally {
            exchange.close();
        }
    }

    private Map<String, Object> insertList(Map<String, Object> body) {
        Map<String, Object> list = new LinkedHashMap<String, Object>();
        list.put("kind", "tasks#taskList");
        list.put("id", "list" + (++counter));
        list.put("title", body.get("title"));
        touch(list, list);
        lists.add(list);
        tasksByList.put((String) list.get("id"), new ArrayList<Map<String, Object>>());
        return list;
    }

    private Map<String, Object> insertTask(String listId, Map<String, Object> body) {
        Map<String, Object> task = new LinkedHashMap<String, Object>();
        task.put("kind", "tasks#task");
        task.put("id", "task" + (++counter));
        if (body.get("parent") != null) {
            task.put("parent", body.get("parent"));
        }
        task.put("position", String.format("%020d", counter));
        writeTask(task, body);
        touch(findList(listId), task);
        tasksByList.get(listId).add(task);
        return task;
    }

    /** Replaces the writable fields, as a PUT does; a completed task gets its completion time. */
    private void writeTask(Map<String, Object> task, Map<String, Object> body) {
        for (String field : new String[] {"title", "notes", "due"}) {
            if (body.get(field) == null) {
                task.remove(field);
            } else {
                task.put(field, body.get(field));
            }
        }
        boolean completed = "completed".equals(body.get("status"));
        task.put("status", completed ? "completed" : "needsAction");
        if (!completed) {
            task.remove("completed");
        } else if (!task.containsKey("completed")) {
            task.put("completed", now());
        }
    }

    /** Marks a write: new updated time and etag on the item, new etags on its list and the account. */
    private void touch(Map<String, Object> list, Map<String, Object> item) {
        item.put("etag", nextEtag());
        item.put("updated", now());
        list.put("etag", nextEtag());
        accountEtag = nextEtag();
    }

    private Map<String, Object> findList(String id) {
        for (Map<String, Object> list : lists) {
            if (id.equals("@default") || id.equals(list.get("id"))) {
                return list;
            }
        }
        return null;
    }

    private Map<String, Object> findTask(String listId, String id) {
        for (Map<String, Object> task : tasksByList.get(listId)) {
            if (id.equals(task.get("id"))) {
                return task;
            }
        }
        return null;
    }

    /** One page of items: pageToken is the index of the first item. */
    private Map<String, Object> page(String kind, Object etag, List<Map<String, Object>> items, Map<String, String> query) {
        int max = MAX_PAGE_SIZE;
        if (query.containsKey("maxResults")) {
            max = Math.min(max, Integer.parseInt(query.get("maxResults")));
        }
        // The token is the decimal index of the first item on the page, where the Google Tasks API
        // hands out opaque tokens. A client that only passes nextPageToken back unchanged sees no
        // difference.
        int start = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken")) : 0;
        int end = Math.min(items.size(), start + max);
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("kind", kind);
        result.put("etag", etag);
        if (end < items.size()) {
            result.put("nextPageToken", String.valueOf(end));
        }
        if (start < end) {
            result.put("items", items.subList(start, end));
        }
        return result;
    }

    private String nextEtag() {
        return "\"etag" + (++counter) + "\"";
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static List<Map<String, Object>> copy(List<Map<String, Object>> items) {
        List<Map<String, Object>> copies = new ArrayList<Map<String, Object>>();
        if (items != null) {
            for (Map<String, Object> item : items) {
                copies.add(new LinkedHashMap<String, Object>(item));
            }
        }
        return copies;
    }

    private void sendError(HttpExchange exchange, int code, String message) throws IOException {
        Map<String, Object> error = new LinkedHashMap<String, Object>();
        error.put("code", code);
        error.put("message", message);
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("error", error);
        send(exchange, code, body);
    }

    private void send(HttpExchange exchange, int code, Object body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        byte[] bytes = gson.toJson(body).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
