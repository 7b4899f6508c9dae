// Stand-in for the school's back-end service: a small HTTP server on the JDK's HttpServer with an
// in-memory store loaded from the seed files in stubs/backend/seed. Not the real service.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class Backend {

    public interface Route {
        Object handle(Req q) throws Exception;
    }

    public static final class Req {
        public String[] args;
        public Map<String, String> query = new HashMap<>();
        public byte[] body;

        public String arg(int i) {
            return args[i];
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JsonObject json() {
            return JsonParser.parseString(text()).getAsJsonObject();
        }
    }

    public static final String HOST = "service.example";
    static final File SEED = new File("stubs/backend/seed");
    static final Gson GSON = new Gson();
    static final Map<String, Route> gets = new HashMap<>();
    static final Map<String, Route> posts = new HashMap<>();
    static final Map<String, byte[]> files = new HashMap<>();
    static JsonObject store = new JsonObject();
    static HttpServer server;
    /**
     * Routes that a test breaks, by name (or "files", "img"): 0 closes the connection unanswered,
     * as a lost network does; another value answers with that HTTP status. reset() mends them all.
     */
    public static final Map<String, Integer> broken = new ConcurrentHashMap<>();

    public static synchronized void start() throws Exception {
        if (server != null) return;
        reset();
        CoreRoutes.register();
        EventRoutes.register();
        MessageRoutes.register();
        HomeworkRoutes.register();
        AttendanceRoutes.register();
        DailyRoutes.register();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 80), 50);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", Backend::serve);
        server.start();
    }

    /** A seed date (M/d/yyyy, M-d-yyyy or "d MMM yyyy"), its year apart. */
    static final Pattern SEED_DATE = Pattern.compile("\\b(\\d{1,2}[-/]\\d{1,2}[-/]|\\d{1,2} [A-Z][a-z]{2} )(\\d{4})\\b");

    /**
     * Loads the store anew from every seed file and forgets stored files. The seed describes one
     * school year (April to March); every seed date is moved by the same whole number of years,
     * so that this school year is the one that holds today.
     */
    public static synchronized void reset() throws Exception {
        JsonObject s = new JsonObject();
        File[] seeds = SEED.listFiles((d, n) -> n.endsWith(".json"));
        Arrays.sort(seeds);
        for (File f : seeds) {
            JsonObject o = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                if (s.has(e.getKey())) s.getAsJsonArray(e.getKey()).addAll(e.getValue().getAsJsonArray());
                else s.add(e.getKey(), e.getValue());
            }
        }
        LocalDate today = LocalDate.now();
        int from = Integer.parseInt(s(s.getAsJsonArray("session").get(0).getAsJsonObject(), "SessionStartDate").substring(6));
        int years = today.getYear() - (today.getMonthValue() < 4 ? 1 : 0) - from;
        Matcher m = SEED_DATE.matcher(s.toString());
        StringBuffer moved = new StringBuffer();
        while (m.find()) m.appendReplacement(moved, m.group(1) + (Integer.parseInt(m.group(2)) + years));
        store = JsonParser.parseString(m.appendTail(moved).toString()).getAsJsonObject();
        files.clear();
        broken.clear();
    }

    /** A field as text, "" where the row or the field is missing. */
    public static String s(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString();
    }

    /** The rows whose id is above the last id the app has. */
    static List<JsonObject> newer(List<JsonObject> rows, String idKey, String last) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows) if (Integer.parseInt(r.get(idKey).getAsString()) > Integer.parseInt(last)) out.add(r);
        return out;
    }

    /** The students of a class-section, by StudentNo. */
    static List<JsonObject> section(String cls, String sec) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject st : rows("students", "ClassCode", cls)) if (s(st, "SectionId").equals(sec)) out.add(st);
        out.sort(Comparator.comparing(o -> s(o, "StudentNo")));
        return out;
    }

    static final String[] PROFILE_KEYS = {"Attendance", "BestSubject", "BMI", "ComplaintsMade", "CurrentAddress", "Designation",
            "Discipline", "DOB", "ImagePath", "MedicalCondition", "SMSMobileNo", "StuHeight", "StuWeight", "OutTime", "ArrivalTime"};

    /** A staff member's profile as the profile and the staff search answer it ("" where none is stored); null for no such employee. */
    static JsonObject profile(String employeeId) {
        JsonObject e = row("employees", "EmployeeId", employeeId);
        if (e == null) return null;
        JsonObject p = row("employeeProfiles", "EmployeeId", employeeId);
        JsonObject o = new JsonObject();
        for (String k : PROFILE_KEYS) o.addProperty(k, s(p != null && p.has(k) ? p : e, k));
        String classes = "";
        for (JsonObject c : rows("classSections", "ClassTeacher", employeeId))
            classes += (classes.isEmpty() ? "" : ", ") + s(c, "ClassSectionName");
        o.addProperty("ClassTeacher", classes);
        o.addProperty("StudentNo", employeeId);
        o.addProperty("StudentName", s(e, "DisplayName"));
        return o;
    }

    public static synchronized JsonArray table(String name) {
        if (!store.has(name)) store.add(name, new JsonArray());
        return store.getAsJsonArray(name);
    }

    public static List<JsonObject> rows(String table, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table(table)) {
            JsonObject r = e.getAsJsonObject();
            if (r.has(key) && r.get(key).getAsString().equals(value)) out.add(r);
        }
        return out;
    }

    public static JsonObject row(String table, String key, String value) {
        List<JsonObject> r = rows(table, key, value);
        return r.isEmpty() ? null : r.get(0);
    }

    public static int nextId(String table, String idKey) {
        int max = 0;
        for (JsonElement e : table(table)) {
            JsonObject r = e.getAsJsonObject();
            if (r.has(idKey)) max = Math.max(max, Integer.parseInt(r.get(idKey).getAsString()));
        }
        return max + 1;
    }

    public static void get(String name, Route r) {
        gets.put(name, r);
    }

    public static void post(String name, Route r) {
        posts.put(name, r);
    }

    public static String url(String path) {
        return "http://" + HOST + path;
    }

    public static synchronized String putFile(String name, byte[] data) {
        files.put(name, data);
        return url("/files/" + name);
    }

    static void serve(HttpExchange x) {
        try {
            String path = x.getRequestURI().getRawPath();
            List<String> segs = new ArrayList<>();
            for (String s : path.split("/")) if (!s.isEmpty()) segs.add(URLDecoder.decode(s, "UTF-8"));
            int at = 0;
            if (!segs.isEmpty() && segs.get(0).endsWith(".svc")) at = 1;
            Integer fault = segs.isEmpty() ? null : broken.getOrDefault(segs.get(0), segs.size() > at ? broken.get(segs.get(at)) : null);
            if (fault != null) {
                if (fault > 0) x.sendResponseHeaders(fault, -1);
                return;
            }
            Object out;
            if (segs.size() <= at) {
                out = null;
            } else if (segs.get(0).equals("files")) {
                out = files.get(String.join("/", segs.subList(1, segs.size())));
            } else if (segs.get(0).equals("img")) {
                out = picture(path);
            } else {
                Route r = ("POST".equals(x.getRequestMethod()) ? posts : gets).get(segs.get(at));
                Req q = new Req();
                q.args = segs.subList(at + 1, segs.size()).toArray(new String[0]);
                try (InputStream in = x.getRequestBody()) {
                    q.body = in.readAllBytes();
                }
                String raw = x.getRequestURI().getRawQuery();
                if (raw != null) {
                    for (String p : raw.split("&")) {
                        int eq = p.indexOf('=');
                        if (eq > 0) q.query.put(URLDecoder.decode(p.substring(0, eq), "UTF-8"), URLDecoder.decode(p.substring(eq + 1), "UTF-8"));
                    }
                }
                synchronized (Backend.class) {
                    out = r == null ? null : r.handle(q);
                }
            }
            if (out == null) {
                x.sendResponseHeaders(404, -1);
                return;
            }
            byte[] bytes;
            if (out instanceof byte[]) {
                bytes = (byte[]) out;
                x.getResponseHeaders().set("Content-Type", "image/jpeg");
            } else {
                bytes = (out instanceof String ? (String) out : GSON.toJson(out)).getBytes(StandardCharsets.UTF_8);
                x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            x.sendResponseHeaders(200, bytes.length);
            try (OutputStream o = x.getResponseBody()) {
                o.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                x.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            x.close();
        }
    }

    /** A small picture, its colour taken from the path, for the seed's image URLs. */
    static byte[] picture(String path) throws Exception {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(path.hashCode() & 0x7f7f7f | 0x404040));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, path.endsWith(".png") ? "png" : "jpg", out);
        return out.toByteArray();
    }
}
