// Routes of the back-end stand-in for homework: the teacher's classes, subjects and sections, the
// paged homework list (StudentHomework.aspx) and both homework submits.
package backend;

import static backend.Backend.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Registers homework routes on Backend over the homework, hwTeacherSubjects, classes, hwSubjects
 * and classSections tables. The three dropdown routes gather code-to-name pairs from the teacher's
 * hwTeacherSubjects rows into a TreeMap, so duplicate codes collapse and options come sorted by
 * code, and options() turns each pair into a ValueField/TextField object. StudentHomework.aspx
 * keeps rows matching the query, where a null, "" or "0" class, section or subject matches all,
 * sorts them by numeric HomeWorkId and returns page pageno of five (pageno 2 gives hits 5 to 9).
 * Both submits go through add(), which writes one row per comma-separated section.
 */
public final class HomeworkRoutes {
    static final int PAGE_SIZE = 5;

    public static void register() {
        // {G}/{B}/{U}
        Backend.get("GetTeachersClass", q -> {
            TreeMap<String, String> m = new TreeMap<>();
            for (JsonObject r : Backend.rows("hwTeacherSubjects", "EmployeeId", q.arg(2))) {
                String c = s(r, "ClassCode");
                m.put(c, s(Backend.row("classes", "ClassCode", c), "ClassName"));
            }
            return options(m);
        });
        // {G}/{B}/{U}/{class}
        Backend.get("GetTeacherSubject", q -> {
            TreeMap<String, String> m = new TreeMap<>();
            for (JsonObject r : Backend.rows("hwTeacherSubjects", "EmployeeId", q.arg(2))) {
                if (s(r, "ClassCode").equals(q.arg(3)))
                    m.put(s(r, "SubjectCode"), subjectName(s(r, "SubjectCode")));
            }
            return options(m);
        });
        // {G}/{B}/{class}/{U}/{subject}
        Backend.get("GetTeacherSubjectSection", q -> {
            TreeMap<String, String> m = new TreeMap<>();
            for (JsonObject r : Backend.rows("hwTeacherSubjects", "EmployeeId", q.arg(3))) {
                if (s(r, "ClassCode").equals(q.arg(2)) && s(r, "SubjectCode").equals(q.arg(4)))
                    m.put(s(r, "SectionId"), sectionName(q.arg(2), s(r, "SectionId")));
            }
            return options(m);
        });
        // The teacher's homework of one type, filtered by class, section and subject unless ""/"0".
        Backend.get("StudentHomework.aspx", q -> {
            List<JsonObject> hits = new ArrayList<>();
            for (JsonElement e : Backend.table("homework")) {
                JsonObject r = e.getAsJsonObject();
                if (s(r, "GroupCode").equals(q.query.get("GroupCode")) && s(r, "BranchCode").equals(q.query.get("BranchCode"))
                        && s(r, "EmployeeId").equals(q.query.get("EmployeeId")) && s(r, "HwType").equals(q.query.get("HWType"))
                        && any(r, "ClassCode", q.query.get("ClassCode")) && any(r, "SectionId", q.query.get("SectionId"))
                        && any(r, "SubjectCode", q.query.get("subjectCode")))
                    hits.add(r);
            }
            hits.sort((a, b) -> Integer.parseInt(s(a, "HomeWorkId")) - Integer.parseInt(s(b, "HomeWorkId")));
            int from = (Integer.parseInt(q.query.get("pageno")) - 1) * PAGE_SIZE;
            JsonArray page = new JsonArray();
            for (int i = Math.max(from, 0); i < Math.min(from + PAGE_SIZE, hits.size()); i++) {
                JsonObject r = hits.get(i), o = new JsonObject();
                o.addProperty("HomeWorkId", s(r, "HomeWorkId"));
                o.addProperty("HomeWorkName", s(r, "HomeWorkName"));
                o.addProperty("SubjectName", subjectName(s(r, "SubjectCode")));
                o.addProperty("ClassSection", sectionName(s(r, "ClassCode"), s(r, "SectionId")));
                o.addProperty("HomeWorkDescription", s(r, "HomeWorkDescription"));
                o.addProperty("HwType", s(r, "HwType").equals("1") ? "Assignment" : "Homework");
                o.addProperty("HomeWorkDate", shown(s(r, "HomeWorkDate")));
                o.addProperty("CompletionDate", shown(s(r, "HomeWorkDate")));
                o.addProperty("HomeworkFile", s(r, "HomeworkFile"));
                o.addProperty("HomeworkFileSize", s(r, "HomeworkFileSize"));
                page.add(o);
            }
            JsonObject out = new JsonObject();
            out.add("lstHomework", page);
            return out;
        });
        // Param11 lists the section ids.
        Backend.post("SubmitHomeWorkFromMobileWithoutAttachment", q -> {
            JsonObject p = q.json();
            add(s(p, "Param1"), s(p, "Param2"), s(p, "Param9"), s(p, "Param4"), s(p, "Param11"), s(p, "Param5"), s(p, "Param6"),
                    s(p, "Param3"), s(p, "Param7"), s(p, "Param8"), null);
            return "1";
        });
        // Form POST with a Base64 JPEG; each section's row gets the stored picture as attachment.
        Backend.post("SubmitHomework.aspx", q -> {
            Map<String, String> f = new HashMap<>();
            for (String kv : q.text().split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) f.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
            add(f.get("groupcode"), f.get("branchcode"), f.get("username"), f.get("classcode"), f.get("sectioncode"), f.get("subjectcode"),
                    f.get("homeworktype"), f.get("homeworktitle"), f.get("homeworkdescription"), f.get("homeworkdate"),
                    Base64.getMimeDecoder().decode(f.get("imagefile")));
            JsonObject out = new JsonObject();
            out.addProperty("response", "1");
            return out;
        });
    }

    /** Stores one homework row per section; a picture is kept as G/B/Homework/class/section/hwN.jpg. */
    static void add(String g, String b, String user, String cls, String sections, String subject, String type,
                    String title, String text, String date, byte[] picture) {
        for (String sec : sections.split(",")) {
            int id = Backend.nextId("homework", "HomeWorkId");
            JsonObject r = new JsonObject();
            r.addProperty("HomeWorkId", String.valueOf(id));
            r.addProperty("GroupCode", g);
            r.addProperty("BranchCode", b);
            r.addProperty("EmployeeId", user);
            r.addProperty("ClassCode", cls);
            r.addProperty("SectionId", sec);
            r.addProperty("SubjectCode", subject);
            r.addProperty("HwType", type);
            r.addProperty("HomeWorkName", title);
            r.addProperty("HomeWorkDescription", text);
            r.addProperty("HomeWorkDate", date);
            r.addProperty("HomeworkFile", picture == null ? "" : Backend.putFile(g + "/" + b + "/Homework/" + cls + "/" + sec + "/hw" + id + ".jpg", picture));
            r.addProperty("HomeworkFileSize", picture == null ? "" : (picture.length + 1023) / 1024 + " KB");
            Backend.table("homework").add(r);
        }
    }

    static JsonArray options(Map<String, String> m) {
        JsonArray a = new JsonArray();
        for (Map.Entry<String, String> e : m.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("ValueField", e.getKey());
            o.addProperty("TextField", e.getValue());
            a.add(o);
        }
        return a;
    }

    static String subjectName(String code) {
        return s(Backend.row("hwSubjects", "SubjectCode", code), "SubjectName");
    }

    static String sectionName(String cls, String sec) {
        for (JsonObject r : Backend.rows("classSections", "ClassCode", cls))
            if (s(r, "SectionId").equals(sec)) return s(r, "ClassSectionName");
        return sec;
    }

    /** Stored M-d-yyyy (as the app sends it) shown as dd MMM yyyy. */
    static String shown(String date) throws Exception {
        return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new SimpleDateFormat("M-d-yyyy").parse(date));
    }

    static boolean any(JsonObject r, String key, String want) {
        return want == null || want.isEmpty() || want.equals("0") || s(r, key).equals(want);
    }
}
