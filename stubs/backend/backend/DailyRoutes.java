// Routes of the back-end stand-in for daily activities, student activities with their images, and fire drills.
package backend;

import static backend.Backend.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class DailyRoutes {
    static final String DATE = "dd MMM yyyy";

    public static void register() {
        // Daily activities of a class-section, by month: {lstDDCAM: [{MonthName, MonthYear, IsCurrentMonth, lstDDCAMD}]}.
        Backend.get("GetDailyDayCareActivity", q -> {
            List<JsonObject> acts = new ArrayList<>();
            for (JsonObject a : Backend.rows("dailyActivities", "ClassCode", q.arg(2)))
                if (s(a, "SectionId").equals(q.arg(3))) acts.add(a);
            JsonArray months = new JsonArray();
            for (Map.Entry<String, List<JsonObject>> m : byMonth(acts, "ActivityDate").entrySet()) {
                JsonObject month = month(m.getKey());
                JsonArray list = new JsonArray();
                for (JsonObject a : m.getValue()) {
                    JsonObject r = copy(a, "ActivityId", "ActivityName", "ActivityDate", "Description", "ActivityStatus");
                    JsonObject st = Backend.row("students", "StudentNo", s(a, "ForStudent"));
                    r.addProperty("ForStudent", st == null ? "" : s(st, "StudentName"));
                    list.add(r);
                }
                month.add("lstDDCAMD", list);
                months.add(month);
            }
            JsonObject out = new JsonObject();
            out.add("lstDDCAM", months);
            return out;
        });
        Backend.get("GetStudentForDailyDayCareActivity", q -> {
            JsonArray out = new JsonArray();
            for (JsonObject st : Backend.section(q.arg(2), q.arg(3))) out.add(copy(st, "StudentNo", "StudentName", "FatherName", "ImagePath"));
            return out;
        });
        // Body keys reuse another form's names: ClassaName/SectionName carry group/branch, ActivityId the teacher.
        Backend.post("CreateDailyDayCareActivity", q -> {
            JsonObject b = q.json();
            JsonObject a = copy(b, "ClassCode", "SectionId", "ForStudent", "ActivityName", "Description");
            a.addProperty("ActivityId", String.valueOf(Backend.nextId("dailyActivities", "ActivityId")));
            a.addProperty("ActivityDate", new SimpleDateFormat(DATE, Locale.ENGLISH).format(new Date()));
            a.addProperty("ActivityStatus", "0");
            a.addProperty("EmployeeId", s(b, "ActivityId"));
            Backend.table("dailyActivities").add(a);
            return "1";
        });
        // Only an activity with an image (status 1) can be published (status 2).
        Backend.post("PublishDailyDayCareActivity", q -> {
            JsonObject a = Backend.row("dailyActivities", "ActivityId", s(q.json(), "ActivityId"));
            if (a == null || !s(a, "ActivityStatus").equals("1")) return "-1";
            a.addProperty("ActivityStatus", "2");
            return "1";
        });
        Backend.get("GetDailyActivityImages", q -> images("dailyImages", q.arg(1)));
        // SectionId carries the image's SeedId; the activity goes back to status 0 when its last image goes.
        Backend.post("DeleteActivityImage", q -> {
            JsonObject b = q.json();
            JsonObject a = Backend.row("dailyActivities", "ActivityId", s(b, "ActivityId"));
            JsonObject img = Backend.row("dailyImages", "SeedId", s(b, "SectionId"));
            if (a == null || img == null || !s(img, "ActivityId").equals(s(a, "ActivityId")) || s(a, "ActivityStatus").equals("2"))
                return "-1";
            Backend.table("dailyImages").remove(img);
            a.addProperty("ActivityStatus", Backend.rows("dailyImages", "ActivityId", s(a, "ActivityId")).isEmpty() ? "0" : "1");
            return "1";
        });
        // At most six images, none once published; an image makes the activity publishable.
        Backend.post("UploadDailyActivityImage", q -> {
            JsonObject b = q.json();
            JsonObject a = Backend.row("dailyActivities", "ActivityId", s(b, "ActivityId"));
            if (a == null || s(a, "ActivityStatus").equals("2") || Backend.rows("dailyImages", "ActivityId", s(a, "ActivityId")).size() >= 6)
                return "-1";
            addImage("dailyImages", "daily", b);
            a.addProperty("ActivityStatus", "1");
            return "1";
        });

        // Student activities of the teacher: {AttMonth: [...], AttMonthDetails: [...]}; EndDate carries the activity id.
        Backend.get("GetEmployeeStudentActivityForMobileApp", q -> {
            JsonArray months = new JsonArray(), details = new JsonArray();
            for (Map.Entry<String, List<JsonObject>> m : byMonth(Backend.rows("studentActivities", "EmployeeId", q.arg(2)), "StartDate").entrySet()) {
                JsonObject month = month(m.getKey());
                months.add(month);
                for (JsonObject a : m.getValue()) {
                    JsonObject r = copy(a, "StartDate", "Activity", "Status", "TeacherNote", "Remarks");
                    r.add("MonthName", month.get("MonthName"));
                    r.add("EndDate", a.get("ActivityId"));
                    details.add(r);
                }
            }
            JsonObject out = new JsonObject();
            out.add("AttMonth", months);
            out.add("AttMonthDetails", details);
            return out;
        });
        // Statuses only move forward (1 New .. 5 Published).
        Backend.post("SubmitActivityStatus", q -> {
            JsonObject b = q.json();
            JsonObject a = Backend.row("studentActivities", "ActivityId", s(b, "ActivityId"));
            if (a == null || Integer.parseInt(s(b, "Status")) <= Integer.parseInt(s(a, "Status"))) return "-1";
            a.addProperty("Status", s(b, "Status"));
            return "1";
        });
        Backend.get("GetStudentActivityImages", q -> images("studentActivityImages", q.arg(1)));
        // No uploads once the activity is submitted (status 4 or more).
        Backend.post("UploadStudentActivityImage", q -> {
            JsonObject b = q.json();
            JsonObject a = Backend.row("studentActivities", "ActivityId", s(b, "ActivityId"));
            if (a == null || Integer.parseInt(s(a, "Status")) >= 4) return "-1";
            addImage("studentActivityImages", "activity", b);
            return "1";
        });

        // Fire drills in which the teacher has a group.
        Backend.get("GetFireDrill", q -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : Backend.table("fireDrills")) {
                JsonObject d = e.getAsJsonObject();
                for (JsonObject g : Backend.rows("fireDrillGroups", "EmployeeId", q.arg(2)))
                    if (s(g, "DrillManagerId").equals(s(d, "DrillManagerId"))) {
                        out.add(d);
                        break;
                    }
            }
            return out;
        });
        Backend.get("GetFireDrillGroup", q -> {
            JsonArray out = new JsonArray();
            for (JsonObject g : Backend.rows("fireDrillGroups", "EmployeeId", q.arg(0)))
                if (s(g, "DrillManagerId").equals(q.arg(1))) {
                    JsonObject r = new JsonObject();
                    r.add("ValueField", g.get("GroupId"));
                    r.add("TextField", g.get("GroupName"));
                    out.add(r);
                }
            return out;
        });
        // A group's members are the students of its class-section, with their mark in this drill ("A" until marked).
        Backend.get("GetMemberForFireDrillAttendance", q -> {
            JsonArray out = new JsonArray();
            JsonObject g = Backend.row("fireDrillGroups", "GroupId", q.arg(3));
            if (g == null) return out;
            for (JsonObject st : Backend.section(s(g, "ClassCode"), s(g, "SectionId"))) {
                JsonObject mark = mark(q.arg(2), q.arg(3), s(st, "StudentNo"));
                JsonObject r = new JsonObject();
                r.add("PassengerId", st.get("StudentNo"));
                r.add("PassengerControlNo", st.get("RollNo"));
                r.add("PassengerName", st.get("StudentName"));
                r.addProperty("PassengerType", "Student");
                r.add("PassengerImage", st.get("ImagePath"));
                r.addProperty("IsAttendanceMarked", mark == null ? "A" : s(mark, "Status"));
                r.addProperty("AttendanceDate", mark == null ? "0" : s(mark, "AttendanceDate"));
                out.add(r);
            }
            return out;
        });
        // Keys reuse the image form: ActivityId = group, Remarks = drill, EmployeeId = member. Marks only while the drill is open (1).
        Backend.post("SubmitFireDrillAttendance", q -> {
            JsonObject b = q.json();
            JsonObject d = Backend.row("fireDrills", "DrillManagerId", s(b, "Remarks"));
            if (d == null || !s(d, "DrillStatus").equals("1")) return "-1";
            JsonObject mark = mark(s(b, "Remarks"), s(b, "ActivityId"), s(b, "EmployeeId"));
            if (mark == null) {
                mark = copy(b, "EmployeeId");
                mark.addProperty("DrillManagerId", s(b, "Remarks"));
                mark.addProperty("GroupId", s(b, "ActivityId"));
                Backend.table("fireDrillMarks").add(mark);
            }
            mark.addProperty("Status", s(b, "Status"));
            mark.addProperty("AttendanceDate", new SimpleDateFormat(DATE + " hh:mm a", Locale.ENGLISH).format(new Date()));
            return "1";
        });
    }

    static JsonObject copy(JsonObject from, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) r.addProperty(k, s(from, k));
        return r;
    }

    /** Rows grouped by the "yyyyMM" of their date field, months in order. */
    static TreeMap<String, List<JsonObject>> byMonth(List<JsonObject> rows, String dateKey) throws Exception {
        TreeMap<String, List<JsonObject>> out = new TreeMap<>();
        for (JsonObject r : rows) {
            String key = new SimpleDateFormat("yyyyMM").format(new SimpleDateFormat(DATE, Locale.ENGLISH).parse(s(r, dateKey)));
            out.computeIfAbsent(key, k -> new ArrayList<>()).add(r);
        }
        return out;
    }

    static JsonObject month(String yyyyMM) throws Exception {
        Date first = new SimpleDateFormat("yyyyMM").parse(yyyyMM);
        JsonObject m = new JsonObject();
        m.addProperty("MonthName", new SimpleDateFormat("MMMM", Locale.ENGLISH).format(first));
        m.addProperty("MonthYear", yyyyMM.substring(0, 4));
        m.addProperty("IsCurrentMonth", yyyyMM.equals(new SimpleDateFormat("yyyyMM").format(new Date())) ? "1" : "0");
        return m;
    }

    static JsonArray images(String table, String activityId) {
        JsonArray out = new JsonArray();
        for (JsonObject i : Backend.rows(table, "ActivityId", activityId)) out.add(copy(i, "SeedId", "Remarks", "ActivityImage"));
        return out;
    }

    /** Stores the Base64 picture of an upload body and lists it under its activity. */
    static void addImage(String table, String prefix, JsonObject b) {
        String seed = String.valueOf(Backend.nextId(table, "SeedId"));
        JsonObject i = copy(b, "ActivityId", "Remarks");
        i.addProperty("SeedId", seed);
        i.addProperty("ActivityImage", Backend.putFile(prefix + seed + ".jpg", Base64.getMimeDecoder().decode(s(b, "ActivityImageFile"))));
        Backend.table(table).add(i);
    }

    static JsonObject mark(String drill, String group, String member) {
        for (JsonObject m : Backend.rows("fireDrillMarks", "EmployeeId", member))
            if (s(m, "DrillManagerId").equals(drill) && s(m, "GroupId").equals(group)) return m;
        return null;
    }
}
