/*
 * Stand-in for the company's intranet server, which can't be had here. A small HTTP server on
 * this machine that answers the endpoints helper.AppConfig names, computed from the users,
 * clients, projects, tasks and tags in intranet-data.json beside this file and from the
 * timesheet entries the app posts (kept in memory, empty at each start).
 *
 * Start on its own: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=server.IntranetServer
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import helper.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One handler, registered under the base URL's path, takes the endpoint from the rest of the
 * request path and answers it from the loaded JSON tables and the saved entries. Because start and
 * handle are synchronized on the class, a restart and any request never overlap. Calling start
 * again rereads the JSON file and clears the entries but keeps the running server and the id
 * counter. JSON, date-parsing and argument errors become a 400 carrying the exception message,
 * while unknown endpoints or ids become a 404. Saving an entry with an empty Id gives it the next
 * counter value. Saving with an existing Id removes the old entry and appends the new one, so
 * Timesheet/Last reports the user's most recently saved entry. An entry counts as in the week when
 * any one of its record dates falls within the inclusive range. Names in the week answer are
 * looked up by id in the clients, projects, tasks and tags tables.
 */
public class IntranetServer
{
    static HttpServer httpServer;
    static JSONObject data;
    /** Saved entries, oldest saved first. */
    static List<JSONObject> entries = new ArrayList<>();
    static int nextId = 1;

    public static void main(String[] args) throws Exception
    {
        start();
        System.out.println("Intranet stand-in server listening at " + AppConfig.BASE_URL);
    }

    /**
     * Starts the server once, on the port of AppConfig's base URL, and empties the entries.
     */
    public static synchronized void start() throws IOException, JSONException
    {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/intranet-data.json")),
                StandardCharsets.UTF_8));
        entries.clear();
        if (httpServer == null) {
            httpServer = HttpServer.create(new InetSocketAddress("localhost", URI.create(AppConfig.BASE_URL).getPort()), 0);
            httpServer.createContext(URI.create(AppConfig.BASE_URL).getPath(), IntranetServer::handle);
            httpServer.start();
        }
    }

    static synchronized void handle(HttpExchange exchange) throws IOException
    {
        String endpoint = exchange.getRequestURI().getPath().substring(URI.create(AppConfig.BASE_URL).getPath().length());
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        int status = 200;
        String answer;
        try {
            String body = readBody(exchange.getRequestBody());
            switch (endpoint) {
                case "Login":
                    JSONObject login = new JSONObject(body);
                    JSONObject user = find("users", "UserName", login.optString("UserName"));
                    if (user == null || !user.getString("Password").equals(login.optString("Password"))) {
                        status = 401;
                        answer = "Invalid user name or password";
                    } else {
                        answer = new JSONObject().put("UserId", user.getString("Id")).toString();
                    }
                    break;
                case "ProfilePicture":
                    JSONObject owner = find("users", "Id", query.get("userId"));
                    if (owner == null) {
                        status = 404;
                        answer = "No such user";
                    } else {
                        answer = new JSONObject().put("ProfilePictureDetails",
                                new JSONObject().put("ImageData", owner.getString("ImageData"))).toString();
                    }
                    break;
                case "Clients":
                    answer = new JSONObject().put("ClientList", data.getJSONArray("clients")).toString();
                    break;
                case "Projects":
                    JSONArray projects = new JSONArray();
                    for (JSONObject project : all("projects")) {
                        // The app reads a project's client id from its ClientName field.
                        projects.put(new JSONObject(project.toString()).put("ClientName", project.getString("ClientId")));
                    }
                    answer = new JSONObject().put("ProjectList", projects).toString();
                    break;
                case "Tasks":
                    answer = data.getJSONArray("tasks").toString();
                    break;
                case "Tags":
                    JSONArray tags = new JSONArray();
                    for (JSONObject tag : all("tags")) {
                        if (tag.getString("ProjectId").equals(query.get("ProjectId"))) {
                            tags.put(new JSONObject().put("Id", tag.getString("Id"))
                                    .put("projectId", tag.getString("ProjectId")).put("TagName", tag.getString("TagName")));
                        }
                    }
                    answer = tags.toString();
                    break;
                case "Timesheet/Week":
                    answer = weekEntries(query.get("userId"), query.get("startDate"), query.get("EndDate")).toString();
                    break;
                case "Timesheet/Last":
                    JSONObject last = null;
                    for (JSONObject entry : entries) {
                        if (entry.getString("UserId").equals(query.get("userId"))) {
                            last = entry;
                        }
                    }
                    if (last == null) {
                        status = 404;
                        answer = "No timesheet saved yet";
                    } else {
                        answer = new JSONObject().put("ClientId", last.getString("ClientId"))
                                .put("ProjectId", last.getString("ProjectId")).toString();
                    }
                    break;
                case "Timesheet/Save":
                    JSONArray saved = new JSONObject(body).getJSONArray("TimesheetList");
                    for (int i = 0; i < saved.length(); i++) {
                        JSONObject entry = saved.getJSONObject(i);
                        if (entry.getString("Id").isEmpty()) {
                            entry.put("Id", String.valueOf(nextId++));
                        } else if (removeEntry(entry.getString("Id")) == null) {
                            throw new IllegalArgumentException("No timesheet " + entry.getString("Id"));
                        }
                        entries.add(entry);
                    }
                    answer = "Saved";
                    break;
                case "Timesheet/Delete":
                    if (removeEntry(query.get("TimeSheetID")) == null) {
                        status = 404;
                        answer = "No such timesheet";
                    } else {
                        answer = "Deleted";
                    }
                    break;
                default:
                    status = 404;
                    answer = "No such endpoint";
            }
        } catch (JSONException | ParseException | IllegalArgumentException e) {
            status = 400;
            answer = e.getMessage();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The user's entries with a record dated from start to end ("MM/dd/yyyy"), with the names of
     * their client, project, task and tags. A day posted as "00:00" comes back with null hours.
     */
    static JSONArray weekEntries(String userId, String start, String end) throws JSONException, ParseException
    {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
        long from = format.parse(start).getTime();
        long to = format.parse(end).getTime();
        JSONArray result = new JSONArray();
        for (JSONObject entry : entries) {
            JSONArray records = entry.getJSONArray("RecordList");
            JSONArray recordList = new JSONArray();
            boolean inWeek = false;
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                long date = format.parse(record.getString("Date")).getTime();
                inWeek = inWeek || (date >= from && date <= to);
                recordList.put(new JSONObject().put("Date", record.getString("Date")).put("Day", record.getString("Day"))
                        .put("WrkHrs", record.getString("WrkHrs").equals("00:00") ? JSONObject.NULL : record.getString("WrkHrs")));
            }
            if (!inWeek || !entry.getString("UserId").equals(userId)) {
                continue;
            }
            JSONArray tagNames = new JSONArray();
            JSONArray tagIds = entry.getJSONArray("Tags");
            for (int i = 0; i < tagIds.length(); i++) {
                tagNames.put(new JSONObject().put("TagsId", tagIds.getString(i))
                        .put("TagsName", find("tags", "Id", tagIds.getString(i)).getString("TagName")));
            }
            result.put(new JSONObject().put("Id", entry.getString("Id")).put("ClientId", entry.getString("ClientId"))
                    .put("ProjectId", entry.getString("ProjectId")).put("TaskId", entry.getString("TaskId"))
                    .put("UserId", entry.getString("UserId"))
                    .put("ClientName", find("clients", "Id", entry.getString("ClientId")).getString("ClientName"))
                    .put("ProjectName", find("projects", "Id", entry.getString("ProjectId")).getString("ProjectName"))
                    .put("TaskName", find("tasks", "Id", entry.getString("TaskId")).getString("TaskName"))
                    .put("StartDate", entry.getString("StartDate")).put("EndDate", entry.getString("EndDate"))
                    .put("TagsNameList", tagNames).put("RecordList", recordList));
        }
        return result;
    }

    static JSONObject removeEntry(String id) throws JSONException
    {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getString("Id").equals(id)) {
                return entries.remove(i);
            }
        }
        return null;
    }

    static List<JSONObject> all(String table) throws JSONException
    {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray array = data.getJSONArray(table);
        for (int i = 0; i < array.length(); i++) {
            rows.add(array.getJSONObject(i));
        }
        return rows;
    }

    static JSONObject find(String table, String key, String value) throws JSONException
    {
        for (JSONObject row : all(table)) {
            if (row.getString(key).equals(value)) {
                return row;
            }
        }
        return null;
    }

    static Map<String, String> parseQuery(String rawQuery) throws IOException
    {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
        }
        return query;
    }

    static String readBody(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
