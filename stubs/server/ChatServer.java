// Stands for the chat service behind the QuickBlox SDK: users, sessions, dialogs, messages, push events and files, in memory.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Routes, all POST with a JSON body; the session token comes in the header QB-Token:
 * users (sign-up), session (sign-in by id, login or email), login / logout (chat connection),
 * dialogs/create, dialogs/list (limit, skip, rules [field, "eq", value]), dialogs/join, dialogs/online,
 * messages/send, messages/list (dialogId, limit, skip; "live" also lists unsaved ones), events,
 * files (raw body, ?name=&public=). Uploaded files are served by GET /api.quickblox.com/<uid>.
 */
public class ChatServer {
    private static final Gson GSON = new Gson();
    private static final String FILES = "/api.quickblox.com/";
    private static final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    /**
     * Tokens map to user ids and are never removed, not even by logout, so a token stays valid for
     * as long as the server runs, unlike QuickBlox sessions, which expire after a spell without
     * requests.
     */
    private static final Map<String, Integer> sessions = new HashMap<>();
    private static final Set<Integer> connected = new HashSet<>();
    private static final Map<String, JsonObject> dialogs = new LinkedHashMap<>();
    private static final Map<String, List<JsonObject>> messages = new HashMap<>();
    private static final Map<String, Set<Integer>> present = new HashMap<>();
    private static final Map<String, JsonObject> files = new HashMap<>();
    private static final Map<String, byte[]> contents = new HashMap<>();
    private static final List<JsonObject> events = new ArrayList<>();
    private static long seq;

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static synchronized int createUser(String login, String password, String fullName) {
        for (JsonObject u : users.values())
            if (u.get("login").getAsString().equals(login)) throw new Fail(422, "login has already been taken");
        int id = users.size() + 1;
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        u.addProperty("login", login);
        u.addProperty("password", password);
        u.addProperty("fullName", fullName);
        users.put(id, u);
        return id;
    }

    /** A public group of the order's client and trainer, named by its id. */
    public static synchronized String createOrderDialog(int clientChatId, int trainerChatId) {
        JsonObject d = new JsonObject();
        d.addProperty("type", "PUBLIC_GROUP");
        d.add("occupantsIds", GSON.toJsonTree(new int[]{clientChatId, trainerChatId}));
        newDialog(d, clientChatId);
        d.add("name", d.get("dialogId"));
        return d.get("dialogId").getAsString();
    }

    public static void register(HttpServer http) {
        http.createContext("/chat/", ChatServer::handle);
        http.createContext(FILES, ChatServer::download);
    }

    private static void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object out;
        try {
            byte[] in = read(ex.getRequestBody());
            synchronized (ChatServer.class) {
                out = route(ex.getRequestURI().getPath().substring(6), ex, in);
            }
        } catch (Fail f) {
            code = f.code;
            out = error(f.getMessage());
        } catch (RuntimeException e) {
            code = 400;
            out = error(String.valueOf(e));
        }
        send(ex, code, "application/json", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private static Object route(String path, HttpExchange ex, byte[] in) {
        JsonObject b = path.equals("files") ? null : GSON.fromJson(new String(in, StandardCharsets.UTF_8), JsonObject.class);
        if (path.equals("users")) {
            if (!b.has("login") || !b.has("password")) throw new Fail(422, "login and password are required");
            int id = createUser(str(b, "login"), str(b, "password"), str(b, "fullName"));
            for (String f : new String[]{"email", "phone"}) if (b.has(f)) users.get(id).add(f, b.get(f));
            return session(id);
        }
        if (path.equals("session")) {
            JsonObject u = b.has("id") ? users.get(b.get("id").getAsInt()) : null;
            for (JsonObject o : users.values())
                for (String f : new String[]{"login", "email"})
                    if (u == null && !b.has("id") && b.has(f) && b.get(f).equals(o.get(f))) u = o;
            if (u == null || !u.get("password").equals(b.get("password"))) throw new Fail(401, "Unauthorized");
            return session(u.get("id").getAsInt());
        }
        if (path.equals("login")) {
            Integer id = b.has("id") ? b.get("id").getAsInt() : null;
            String pw = str(b, "password");
            if (!users.containsKey(id) || !(id.equals(sessions.get(pw)) || users.get(id).get("password").getAsString().equals(pw)))
                throw new Fail(401, "Unauthorized");
            connected.add(id);
            JsonObject r = new JsonObject();
            r.addProperty("token", sessions.containsKey(pw) ? pw : session(id).get("token").getAsString());
            r.addProperty("userId", id);
            return r;
        }
        Integer me = sessions.get(ex.getRequestHeaders().getFirst("QB-Token"));
        if (me == null) throw new Fail(401, "Unauthorized");
        switch (path) {
            case "logout":
                connected.remove(me);
                for (Set<Integer> s : present.values()) s.remove(me);
                return new JsonObject();
            case "dialogs/create":
                return newDialog(b, me);
            case "dialogs/list": {
                List<JsonObject> hits = new ArrayList<>();
                for (JsonObject d : dialogs.values()) if (visible(d, me) && matches(d, b.getAsJsonArray("rules"))) hits.add(d);
                return page(hits, b, 100);
            }
            case "dialogs/join": {
                String id = dialog(b, me);
                if (!connected.contains(me)) throw new Fail(401, "not connected to chat");
                present.computeIfAbsent(id, k -> new HashSet<>()).add(me);
                JsonObject r = new JsonObject();
                r.addProperty("count", messages.get(id).size());
                return r;
            }
            case "dialogs/online": {
                Set<Integer> ids = new HashSet<>(present.getOrDefault(dialog(b, me), new HashSet<>()));
                ids.retainAll(connected);
                return ids;
            }
            case "messages/send": {
                String id = dialog(b, me);
                if (!connected.contains(me) || !present.getOrDefault(id, new HashSet<>()).contains(me))
                    throw new Fail(403, "join the dialog first");
                b.addProperty("id", newId());
                b.addProperty("senderId", me);
                if (!b.has("dateSent") || b.get("dateSent").getAsLong() == 0) b.addProperty("dateSent", System.currentTimeMillis() / 1000);
                messages.get(id).add(b);
                return b;
            }
            case "messages/list": {
                boolean live = b.has("live") && b.get("live").getAsBoolean();
                List<JsonObject> hits = new ArrayList<>();
                for (JsonObject m : messages.get(dialog(b, me))) if (live || m.get("saveToHistory").getAsBoolean()) hits.add(m);
                return page(hits, b, live ? Integer.MAX_VALUE : 100);
            }
            case "events": {
                JsonArray to = b.getAsJsonArray("userIds");
                if (to == null || to.size() == 0) throw new Fail(422, "userIds are required");
                for (JsonElement u : to) if (!users.containsKey(u.getAsInt())) throw new Fail(422, "no user " + u);
                b.addProperty("id", events.size() + 1);
                b.addProperty("senderId", me);
                events.add(b);
                return b;
            }
            case "files":
                return upload(ex.getRequestURI().getRawQuery(), in);
            default:
                throw new Fail(404, "no route " + path);
        }
    }

    private static JsonObject session(int id) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, id);
        JsonObject user = users.get(id).deepCopy(), r = new JsonObject();
        user.remove("password");
        r.addProperty("token", token);
        r.add("user", user);
        return r;
    }

    /** The creator joins the occupants; every occupant must exist. */
    private static JsonObject newDialog(JsonObject d, int creator) {
        JsonArray occupants = d.has("occupantsIds") ? d.getAsJsonArray("occupantsIds") : new JsonArray();
        if (!occupants.contains(new JsonPrimitive(creator))) occupants.add(creator);
        for (JsonElement u : occupants) if (!users.containsKey(u.getAsInt())) throw new Fail(422, "no user " + u);
        String id = newId();
        d.add("occupantsIds", occupants);
        d.addProperty("dialogId", id);
        d.addProperty("userId", creator);
        dialogs.put(id, d);
        messages.put(id, new ArrayList<>());
        return d;
    }

    private static boolean visible(JsonObject d, int user) {
        return "PUBLIC_GROUP".equals(str(d, "type")) || d.getAsJsonArray("occupantsIds").contains(new JsonPrimitive(user));
    }

    /** The dialog named by the body's dialogId, if the user may see it. */
    private static String dialog(JsonObject b, int user) {
        JsonObject d = dialogs.get(str(b, "dialogId"));
        if (d == null) throw new Fail(404, "no dialog " + str(b, "dialogId"));
        if (!visible(d, user)) throw new Fail(403, "not an occupant");
        return str(d, "dialogId");
    }

    /** Every rule [field, "eq", value] holds; fields: Name, ID, type, data[class_name], data[<field>]. */
    private static boolean matches(JsonObject d, JsonArray rules) {
        for (JsonElement e : rules == null ? new JsonArray() : rules) {
            JsonArray r = e.getAsJsonArray();
            String field = r.get(0).getAsString(), key = field.toLowerCase(Locale.ROOT);
            if (!r.get(1).getAsString().equals("eq")) throw new Fail(400, "unsupported operator " + r.get(1));
            JsonObject data = d.has("customData") ? d.getAsJsonObject("customData") : new JsonObject();
            JsonElement v = key.equals("id") || key.equals("_id") ? d.get("dialogId")
                : key.startsWith("data[") ? data.get(field.substring(5, field.length() - 1)) : d.get(key);
            if (v == null || !v.isJsonPrimitive() || !v.getAsString().equals(r.get(2).getAsString())) return false;
        }
        return true;
    }

    private static List<JsonObject> page(List<JsonObject> all, JsonObject b, int defaultLimit) {
        int skip = Math.min(b.has("skip") ? b.get("skip").getAsInt() : 0, all.size());
        int limit = b.has("limit") && b.get("limit").getAsInt() > 0 ? b.get("limit").getAsInt() : defaultLimit;
        return new ArrayList<>(all.subList(skip, (int) Math.min((long) skip + limit, all.size())));
    }

    private static JsonObject upload(String query, byte[] data) {
        Map<String, String> q = new HashMap<>();
        for (String p : query == null ? new String[0] : query.split("&")) {
            String[] kv = p.split("=", 2);
            try {
                q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (IOException e) {
                throw new Fail(400, "bad query");
            }
        }
        String name = q.getOrDefault("name", "file"), type = URLConnection.guessContentTypeFromName(name);
        try {
            if (type == null) type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(data));
        } catch (IOException e) {
            // not known from the bytes either
        }
        JsonObject f = new JsonObject();
        f.addProperty("id", files.size() + 1);
        f.addProperty("uid", UUID.randomUUID().toString().replace("-", ""));
        f.addProperty("name", name);
        f.addProperty("contentType", type == null ? "application/octet-stream" : type);
        f.addProperty("size", data.length);
        f.addProperty("isPublic", !"false".equals(q.get("public")));
        files.put(str(f, "uid"), f);
        contents.put(str(f, "uid"), data);
        return f;
    }

    /** A public file for anyone; another only with a session token. */
    private static void download(HttpExchange ex) throws IOException {
        JsonObject f;
        byte[] data;
        synchronized (ChatServer.class) {
            String uid = ex.getRequestURI().getPath().substring(FILES.length());
            f = files.get(uid);
            data = contents.get(uid);
            if (f != null && !f.get("isPublic").getAsBoolean() && !sessions.containsKey(ex.getRequestHeaders().getFirst("QB-Token"))) f = null;
        }
        if (f == null) send(ex, 404, "application/json", GSON.toJson(error("no such file")).getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, str(f, "contentType"), data);
    }

    private static String newId() {
        return String.format("%012x%012x", System.currentTimeMillis(), ++seq);
    }

    private static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : null;
    }

    private static JsonObject error(String message) {
        JsonObject r = new JsonObject();
        JsonArray errors = new JsonArray();
        errors.add(message);
        r.add("errors", errors);
        return r;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
