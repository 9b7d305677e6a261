// Stands in for the app's server (the API of ZTrainerStation): users, courses, orders and notifications in memory.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replies use the app's envelope {"Success":{"resultObject":[..],"resultNum":n,"resultMessage":..},"pagination":{..}}.
 * The caller is known by the token from users/login, sent back in the header "token".
 * Refusals: a wrong login is a reply with an empty resultObject; a lesson on an order with none left is
 * a reply without "Success"; anything else is an HTTP error status with {"error": message}.
 */
public class AppServer implements HttpHandler {
    static final Gson G = new Gson();
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String[] DATES = {"yyyy-M-d", "d-M-yyyy", "d/M/yyyy", "yyyy/M/d", "d.M.yyyy"};
    static final String[] TIMES = {"H:mm", "H:mm:ss", "h:mm a"};
    static final int TRAINER = 2, CLIENT = 3;

    static class User {
        int pk_i_id, i_status = 1, i_type, i_quickblox_id;
        String s_username, s_fullname, email, s_mobile_number, dt_birth_date, s_about_trainer, s_cv;
        Integer i_years_of_experience, i_age;
        Double d_vip_course_price, d_normal_course_price;
        boolean b_enabled = true;
        String dt_created_date, dt_modified_date;
        transient String password;
    }

    static class Course {
        int pk_i_id, fk_i_trainer_id, i_lessons_count, i_duration, d_price, i_type;
        String s_trainer_name, s_course_id, s_name_ar, s_name_en, dt_created_date, dt_modified_date;
        boolean b_enabled = true;
    }

    static class Order {
        int pk_i_id, i_lessons_balance, i_status = 1, b_payed, fk_i_trainer_id, fk_i_client_id, fk_i_course_id;
        String s_order_id, d_latitude, d_longitude, dt_start_date, dt_end_date, s_payment_type;
        Integer i_payment_type, i_lesson_type;
        String s_dialog_id, s_dialog_name, s_xmpp_room_jid;
        boolean b_enabled = true;
        String dt_created_date, dt_modified_date;
        transient LocalDate end;
    }

    static class Note {
        String pk_i_id, fk_i_user_id, fk_i_order_id, s_title, s_message, b_enabled = "1", dt_created_date, dt_modified_date;
        int i_type;
    }

    static class Part {
        String name, filename, type;
        byte[] data;
    }

    static class Refusal extends RuntimeException {
        final int code;
        Refusal(int code, String message) { super(message); this.code = code; }
    }

    final List<User> users = new ArrayList<>();
    final List<Course> courses = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final List<Note> notes = new ArrayList<>();
    final List<Part> files = new ArrayList<>();
    final Map<String, User> tokens = new HashMap<>();

    public static HttpServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            http.createContext("/", new AppServer());
            ChatServer.register(http);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "app-server");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            return http;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        HttpServer http = start(Integer.parseInt(args[0]));
        System.out.println("Serving on http://127.0.0.1:" + http.getAddress().getPort() + "/");
    }

    @Override
    public void handle(HttpExchange x) throws IOException {
        int code = 200;
        Object reply;
        byte[] out = null;
        String type = "application/json; charset=utf-8";
        try {
            String path = x.getRequestURI().getPath();
            byte[] body = readAll(x.getRequestBody());
            Map<String, String> p = new HashMap<>();
            List<Part> parts = new ArrayList<>();
            params(x.getRequestURI().getRawQuery(), p);
            String ct = x.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/")) multipart(body, ct, p, parts);
            else if (body.length > 0) {
                for (Map.Entry<String, JsonElement> e : G.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class).entrySet())
                    if (e.getValue().isJsonPrimitive()) p.put(e.getKey(), e.getValue().getAsString());
            }
            String token = x.getRequestHeaders().getFirst("token");
            String base = "http://" + x.getRequestHeaders().getFirst("Host");
            synchronized (this) {
                if (path.startsWith("/files/")) {
                    Part f = file(path);
                    out = f.data;
                    type = f.type;
                }
                reply = out != null ? null : route(x.getRequestMethod() + " " + path, p, parts, token, base);
            }
        } catch (Refusal r) {
            code = r.code;
            reply = Collections.singletonMap("error", r.getMessage());
        } catch (JsonParseException e) {
            code = 400;
            reply = Collections.singletonMap("error", "Bad JSON: " + e.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            reply = Collections.singletonMap("error", String.valueOf(e));
        }
        if (out == null) out = G.toJson(reply).getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(out);
        }
    }

    Object route(String call, Map<String, String> p, List<Part> parts, String token, String base) {
        switch (call) {
            case "POST /users/login": return login(p);
            case "POST /users/register_client": return register(p, parts, base, CLIENT);
            case "POST /users/register_trainer": return register(p, parts, base, TRAINER);
            case "POST /users/forgotPassword": return forgotPassword(p);
            case "GET /users/trainers": return trainers(p);
            case "POST /users/update_profile": return updateProfile(caller(token), p, parts, base);
            case "POST /courses/add": return addCourse(caller(token), p);
            case "GET /courses/list": return courseList(p);
            case "POST /orders/add": return addOrder(caller(token), p);
            case "GET /orders/list": return orderList(caller(token), p);
            case "POST /orders/status": return changeStatus(caller(token), p);
            case "POST /orders/lesson": return addLesson(caller(token), p);
            case "GET /notifications/list": return notificationList(caller(token), p);
            default: throw new Refusal(404, "No such call: " + call);
        }
    }

    // ---- users

    Object login(Map<String, String> p) {
        for (User u : users) {
            if (u.s_username.equalsIgnoreCase(p.get("s_username")) && u.password.equals(p.get("s_password")) && u.b_enabled) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, u);
                JsonObject o = G.toJsonTree(u).getAsJsonObject();
                o.addProperty("s_access_token", token);
                return reply(Collections.singletonList(o), "Logged in", null, null);
            }
        }
        return reply(Collections.emptyList(), "Wrong username or password", null, null);
    }

    Object register(Map<String, String> p, List<Part> parts, String base, int type) {
        String name = required(p, "s_username");
        for (User u : users)
            if (u.s_username.equalsIgnoreCase(name)) throw new Refusal(409, "Username " + name + " is taken");
        if (type == TRAINER && parts.isEmpty()) throw new Refusal(400, "s_cv is required");
        User u = new User();
        u.pk_i_id = users.size() + 1;
        u.i_type = type;
        u.s_username = name;
        u.password = required(p, "s_password");
        u.s_fullname = required(p, "s_fullname");
        u.dt_created_date = now();
        edit(u, p, parts, base);
        u.i_quickblox_id = ChatServer.createUser(name, u.password, u.s_fullname);
        users.add(u);
        return reply(Collections.singletonList(u), "Account created", null, null);
    }

    Object updateProfile(User me, Map<String, String> p, List<Part> parts, String base) {
        edit(me, p, parts, base);
        return reply(Collections.singletonList(me), "Profile updated", null, null);
    }

    /** Sets the profile fields present in p, and the CV from the first file part. */
    void edit(User u, Map<String, String> p, List<Part> parts, String base) {
        if (p.containsKey("s_password")) u.password = required(p, "s_password");
        if (p.containsKey("s_fullname")) u.s_fullname = required(p, "s_fullname");
        if (p.containsKey("email")) u.email = p.get("email");
        if (p.containsKey("s_mobile_number")) u.s_mobile_number = p.get("s_mobile_number");
        if (p.containsKey("s_about_trainer")) u.s_about_trainer = p.get("s_about_trainer");
        if (p.containsKey("i_years_of_experience")) u.i_years_of_experience = number(p, "i_years_of_experience");
        if (p.containsKey("d_vip_course_price")) u.d_vip_course_price = decimal(p, "d_vip_course_price");
        if (p.containsKey("d_normal_course_price")) u.d_normal_course_price = decimal(p, "d_normal_course_price");
        if (p.containsKey("dt_birth_date")) {
            u.dt_birth_date = p.get("dt_birth_date");
            LocalDate born = date(u.dt_birth_date);
            u.i_age = born == null ? null : Period.between(born, LocalDate.now()).getYears();
        }
        if (!parts.isEmpty()) {
            Part cv = parts.get(0);
            files.add(cv);
            u.s_cv = base + "/files/" + files.size() + "/" + encode(cv.filename);
        }
        for (Course c : courses) if (c.fk_i_trainer_id == u.pk_i_id) c.s_trainer_name = u.s_fullname;
        u.dt_modified_date = now();
    }

    Object forgotPassword(Map<String, String> p) {
        String email = required(p, "email");
        for (User u : users)
            if (email.equalsIgnoreCase(u.email))
                return reply(Collections.emptyList(), "Password reset sent to " + u.email, null, null);
        throw new Refusal(404, "No account has the email " + email);
    }

    Object trainers(Map<String, String> p) {
        List<User> list = new ArrayList<>();
        for (User u : users) if (u.i_type == TRAINER && u.b_enabled) list.add(u);
        return reply(list, null, number(p, "i_page_number"), number(p, "i_page_count"));
    }

    // ---- courses

    Object addCourse(User me, Map<String, String> p) {
        if (me.i_type != TRAINER) throw new Refusal(403, "Only trainers add courses");
        Course c = new Course();
        c.i_type = requiredNumber(p, "i_type");
        if (c.i_type != 1 && c.i_type != 2) throw new Refusal(400, "i_type must be 1 (VIP) or 2 (normal)");
        c.pk_i_id = courses.size() + 1;
        c.s_course_id = String.format(Locale.ROOT, "C%05d", c.pk_i_id);
        c.fk_i_trainer_id = me.pk_i_id;
        c.s_trainer_name = me.s_fullname;
        c.s_name_ar = required(p, "s_name_ar");
        c.s_name_en = required(p, "s_name_en");
        c.i_lessons_count = requiredNumber(p, "i_lessons_count");
        c.i_duration = requiredNumber(p, "i_duration");
        c.d_price = requiredNumber(p, "d_price");
        c.dt_created_date = c.dt_modified_date = now();
        courses.add(c);
        return reply(Collections.singletonList(c), "Course added", null, null);
    }

    /** Newest first; i_type filters, s_search_word matches the course names and the trainer's name. */
    Object courseList(Map<String, String> p) {
        Integer type = number(p, "i_type");
        String word = p.getOrDefault("s_search_word", "").trim().toLowerCase(Locale.ROOT);
        List<Course> list = new ArrayList<>();
        for (int i = courses.size() - 1; i >= 0; i--) {
            Course c = courses.get(i);
            if (!c.b_enabled || type != null && c.i_type != type) continue;
            if (word.isEmpty() || has(c.s_name_ar, word) || has(c.s_name_en, word) || has(c.s_trainer_name, word)) list.add(c);
        }
        return reply(list, null, number(p, "i_page_number"), number(p, "i_page_count"));
    }

    // ---- orders

    Object addOrder(User me, Map<String, String> p) {
        if (me.i_type != CLIENT) throw new Refusal(403, "Only clients order courses");
        Course c = course(requiredNumber(p, "fk_i_course_id"));
        Integer trainerId = number(p, "fk_i_trainer_id");
        if (trainerId != null && trainerId != c.fk_i_trainer_id) throw new Refusal(400, "The course has another trainer");
        User trainer = user(c.fk_i_trainer_id);
        LocalDateTime start = when(required(p, "dt_from_date"), p.get("dt_from_time"));
        Order o = new Order();
        o.pk_i_id = orders.size() + 1;
        o.s_order_id = String.format(Locale.ROOT, "O%05d", o.pk_i_id);
        o.fk_i_client_id = me.pk_i_id;
        o.fk_i_trainer_id = trainer.pk_i_id;
        o.fk_i_course_id = c.pk_i_id;
        o.i_lessons_balance = c.i_lessons_count;
        o.dt_start_date = start.format(TS);
        o.end = start.toLocalDate().plusDays(c.i_duration);
        o.dt_end_date = start.plusDays(c.i_duration).format(TS);
        o.d_latitude = p.get("d_latitude");
        o.d_longitude = p.get("d_longitude");
        o.i_lesson_type = number(p, "i_lesson_type");
        o.s_dialog_id = o.s_dialog_name = ChatServer.createOrderDialog(me.i_quickblox_id, trainer.i_quickblox_id);
        o.dt_created_date = o.dt_modified_date = now();
        orders.add(o);
        notify(trainer, o, 1, "New order", me.s_fullname + " ordered " + c.s_name_en + " (" + o.s_order_id + ")");
        return reply(Collections.singletonList(json(o)), "Order added", null, null);
    }

    /** The caller's orders (as client or trainer), newest first, by i_status and i_order_id (pk_i_id). */
    Object orderList(User me, Map<String, String> p) {
        Integer status = number(p, "i_status"), id = number(p, "i_order_id");
        List<JsonObject> list = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (o.fk_i_client_id != me.pk_i_id && o.fk_i_trainer_id != me.pk_i_id) continue;
            if ((status == null || o.i_status == status) && (id == null || o.pk_i_id == id)) list.add(json(o));
        }
        if (id != null && list.isEmpty()) throw new Refusal(404, "No order " + id);
        return reply(list, null, number(p, "i_page_number"), number(p, "i_page_count"));
    }

    /** Trainer accepts (2) a new order and finishes (4) an accepted or paid one; client pays (3) an accepted one; either cancels (5) a new or accepted one. */
    Object changeStatus(User me, Map<String, String> p) {
        Order o = order(me, requiredNumber(p, "i_order_id"));
        int to = requiredNumber(p, "i_status"), from = o.i_status;
        boolean trainer = me.pk_i_id == o.fk_i_trainer_id;
        if (to < 2 || to > 5) throw new Refusal(400, "i_status must be 2 to 5");
        if (to != 5 && (to == 3) == trainer) throw new Refusal(403, (trainer ? "The client" : "The trainer") + " sets status " + to);
        boolean allowed = to == 2 ? from == 1 : to == 3 ? from == 2 : to == 4 ? from == 2 || from == 3 : from == 1 || from == 2;
        if (!allowed) throw new Refusal(409, "Order " + o.s_order_id + " cannot go from status " + from + " to " + to);
        o.i_status = to;
        if (to == 3) {
            o.b_payed = 1;
            o.i_payment_type = number(p, "i_payment_type");
            o.s_payment_type = o.i_payment_type == null ? null : o.i_payment_type == 1 ? "cash" : "card";
        }
        o.dt_modified_date = now();
        String[] titles = {"Order accepted", "Order paid", "Order finished", "Order cancelled"};
        notify(user(trainer ? o.fk_i_client_id : o.fk_i_trainer_id), o, to, titles[to - 2],
                titles[to - 2] + " by " + me.s_fullname + " (" + o.s_order_id + ")");
        return reply(Collections.singletonList(json(o)), titles[to - 2], null, null);
    }

    /** The trainer gives one lesson of a paid order; with none left the reply has no "Success". */
    Object addLesson(User me, Map<String, String> p) {
        Order o = order(me, requiredNumber(p, "i_order_id"));
        if (me.pk_i_id != o.fk_i_trainer_id) throw new Refusal(403, "Only the trainer gives lessons");
        if (o.i_status != 3) throw new Refusal(409, "Order " + o.s_order_id + " is not paid");
        if (o.i_lessons_balance <= 0) {
            Map<String, Object> none = new LinkedHashMap<>();
            none.put("pagination", pagination(0, 0, 0, 1));
            none.put("resultMessage", "No lessons left in order " + o.s_order_id);
            return none;
        }
        o.i_lessons_balance--;
        o.dt_modified_date = now();
        notify(user(o.fk_i_client_id), o, 8, "Lesson given",
                "A lesson of " + o.s_order_id + " was given; " + o.i_lessons_balance + " left");
        return reply(Collections.singletonList(json(o)), "Lesson given", null, null);
    }

    /** An order as OrderModel reads it: its own fields plus the trainer's, client's and course's. */
    JsonObject json(Order o) {
        User t = user(o.fk_i_trainer_id), cl = user(o.fk_i_client_id);
        Course c = course(o.fk_i_course_id);
        JsonObject j = G.toJsonTree(o).getAsJsonObject();
        long left = ChronoUnit.DAYS.between(LocalDate.now(), o.end);
        j.addProperty("i_remaining_days", Math.max(0, Math.min(c.i_duration, left)));
        j.addProperty("s_trainer_name", t.s_fullname);
        j.addProperty("d_trainer_normal_course_price", t.d_normal_course_price == null ? null : Math.round(t.d_normal_course_price));
        j.addProperty("d_trainer_vip_course_price", t.d_vip_course_price == null ? null : Math.round(t.d_vip_course_price));
        j.addProperty("s_client_name", cl.s_fullname);
        j.addProperty("d_course_price", c.d_price);
        j.addProperty("i_course_duration", c.i_duration);
        j.addProperty("i_course_lessons_count", c.i_lessons_count);
        j.addProperty("s_course_id", c.s_course_id);
        j.addProperty("s_course_name_ar", c.s_name_ar);
        j.addProperty("s_course_name_en", c.s_name_en);
        j.addProperty("i_course_type", c.i_type);
        return j;
    }

    // ---- notifications

    void notify(User to, Order o, int type, String title, String message) {
        Note n = new Note();
        n.pk_i_id = String.valueOf(notes.size() + 1);
        n.fk_i_user_id = String.valueOf(to.pk_i_id);
        n.fk_i_order_id = String.valueOf(o.pk_i_id);
        n.i_type = type;
        n.s_title = title;
        n.s_message = message;
        n.dt_created_date = n.dt_modified_date = now();
        notes.add(n);
    }

    Object notificationList(User me, Map<String, String> p) {
        List<Note> list = new ArrayList<>();
        for (int i = notes.size() - 1; i >= 0; i--)
            if (notes.get(i).fk_i_user_id.equals(String.valueOf(me.pk_i_id))) list.add(notes.get(i));
        return reply(list, null, number(p, "i_page_number"), number(p, "i_page_count"));
    }

    // ---- lookups

    User caller(String token) {
        User u = token == null ? null : tokens.get(token);
        if (u == null) throw new Refusal(401, "Log in first");
        return u;
    }

    User user(int id) {
        if (id < 1 || id > users.size()) throw new Refusal(404, "No user " + id);
        return users.get(id - 1);
    }

    Course course(int id) {
        if (id < 1 || id > courses.size()) throw new Refusal(404, "No course " + id);
        return courses.get(id - 1);
    }

    Order order(User me, int id) {
        if (id < 1 || id > orders.size()) throw new Refusal(404, "No order " + id);
        Order o = orders.get(id - 1);
        if (o.fk_i_client_id != me.pk_i_id && o.fk_i_trainer_id != me.pk_i_id) throw new Refusal(403, "Not your order");
        return o;
    }

    Part file(String path) {
        String[] seg = path.split("/");
        try {
            return files.get(Integer.parseInt(seg[2]) - 1);
        } catch (RuntimeException e) {
            throw new Refusal(404, "No file " + path);
        }
    }

    // ---- replies

    /** The envelope, with the page i_page_number (from 1) of i_page_count items, or everything. */
    static Map<String, Object> reply(List<?> all, String message, Integer page, Integer perPage) {
        int total = all.size(), per = perPage == null || perPage <= 0 ? total : perPage;
        int current = page == null || page < 1 ? 1 : page;
        int from = (int) Math.min(total, (long) (current - 1) * per), to = Math.min(total, from + per);
        List<?> items = all.subList(from, to);
        Map<String, Object> success = new LinkedHashMap<>();
        success.put("resultObject", items);
        success.put("resultNum", items.size());
        success.put("resultMessage", message);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("Success", success);
        r.put("pagination", pagination(total, items.size(), per, current));
        return r;
    }

    static Map<String, Object> pagination(int total, int onPage, int per, int current) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("i_total_objects", total);
        m.put("i_items_on_page", onPage);
        m.put("i_per_pages", per);
        m.put("i_current_page", current);
        m.put("i_total_pages", per == 0 ? 0 : (total + per - 1) / per);
        return m;
    }

    // ---- parameters

    static String required(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) throw new Refusal(400, key + " is required");
        return v.trim();
    }

    static Integer number(Map<String, String> p, String key) {
        Double d = decimal(p, key);
        return d == null ? null : (int) Math.round(d);
    }

    static int requiredNumber(Map<String, String> p, String key) {
        required(p, key);
        return number(p, key);
    }

    static Double decimal(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) return null;
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw new Refusal(400, key + " must be a number");
        }
    }

    static boolean has(String text, String word) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(word);
    }

    static String now() {
        return LocalDateTime.now().format(TS);
    }

    static LocalDate date(String text) {
        for (String f : DATES) {
            try {
                return LocalDate.parse(text.trim(), DateTimeFormatter.ofPattern(f, Locale.ROOT));
            } catch (DateTimeParseException ignored) {
            }
        }
        return null;
    }

    static LocalDateTime when(String day, String time) {
        LocalDate d = date(day);
        if (d == null) throw new Refusal(400, "dt_from_date is not a date: " + day);
        if (time == null || time.trim().isEmpty()) return d.atStartOfDay();
        for (String f : TIMES) {
            try {
                return d.atTime(LocalTime.parse(time.trim().toUpperCase(Locale.ROOT), DateTimeFormatter.ofPattern(f, Locale.ROOT)));
            } catch (DateTimeParseException ignored) {
            }
        }
        throw new Refusal(400, "dt_from_time is not a time: " + time);
    }

    static String encode(String name) {
        try {
            return URLEncoder.encode(name == null || name.isEmpty() ? "file" : name, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void params(String query, Map<String, String> p) throws IOException {
        if (query == null) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");

    /** Text parts go to p, file parts (those with a filename) to files. */
    static void multipart(byte[] body, String contentType, Map<String, String> p, List<Part> files) {
        Matcher m = BOUNDARY.matcher(contentType);
        if (!m.find()) throw new Refusal(400, "No multipart boundary");
        String b = "--" + m.group(1), s = new String(body, StandardCharsets.ISO_8859_1);
        int i = s.indexOf(b);
        while (i >= 0 && !s.startsWith("--", i + b.length())) {
            int next = s.indexOf("\r\n" + b, i + b.length());
            int head = s.indexOf("\r\n\r\n", i);
            if (next < 0 || head < 0 || head > next) break;
            String headers = s.substring(i + b.length(), head);
            Part part = new Part();
            part.name = attribute(headers, "name");
            part.filename = attribute(headers, "filename");
            Matcher t = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(headers);
            part.type = t.find() ? t.group(1).trim() : "application/octet-stream";
            part.data = s.substring(head + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            if (part.filename != null) files.add(part);
            else if (part.name != null) p.put(part.name, new String(part.data, StandardCharsets.UTF_8));
            i = next + 2;
        }
    }

    static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
