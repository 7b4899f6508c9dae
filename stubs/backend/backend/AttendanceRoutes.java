// Routes of the back-end stand-in for attendance, leave, discipline, transport and late marking.
package backend;

import static backend.Backend.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class AttendanceRoutes {
    /** The app's dates: "MM-dd-yyyy" in the roll, "M-d-yyyy" in a leave; this reads both. */
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("M-d-yyyy");
    static final DateTimeFormatter DAY2 = DateTimeFormatter.ofPattern("MM-dd-yyyy");
    static final DateTimeFormatter CALENDAR = DateTimeFormatter.ofPattern("MM/dd/yyyy");

    public static void register() {
        Backend.get("GetStudentAttendanceDetail", q -> roll(q.arg(1), q.arg(2), q.arg(3), q.arg(4)));
        Backend.post("SubmitAllStudentAttendance", q -> submitRoll(q.json()));
        Backend.post("SubmitLateStudentAttendance", q -> submitLate(q.json()));
        Backend.get("GetLeaveType", q -> leaveTypes());
        Backend.post("ApplyForNewLeave", q -> applyLeave(q.json()));
        Backend.get("GetStudentDefaulterDetail", q -> defaulters(q.arg(2), q.arg(3), q.arg(4)));
        Backend.post("SubmitDefaulterStudents", q -> markDefaulter(q.json()));
        Backend.get("GetPassangerListForAttendance", q -> passengers(q.arg(2), q.arg(3)));
        Backend.post("SubmitTransportAttendance", q -> submitTransport(q.json()));
    }

    static String day(String date) {
        return LocalDate.parse(date, DAY).format(DAY2);
    }

    static JsonObject find(String table, String k1, String v1, String k2, String v2) {
        for (JsonObject r : Backend.rows(table, k1, v1)) if (s(r, k2).equals(v2)) return r;
        return null;
    }

    static JsonObject rollTaken(String cls, String sec, String date) {
        for (JsonObject r : Backend.rows("attendanceRolls", "AttDate", date)) {
            if (s(r, "ClassCode").equals(cls) && s(r, "SectionId").equals(sec)) return r;
        }
        return null;
    }

    /** A holiday of the school calendar covering the date. */
    static boolean holiday(String branch, String date) {
        LocalDate d = LocalDate.parse(date, DAY);
        for (JsonObject h : Backend.rows("holidays", "BranchCode", branch)) {
            if (!LocalDate.parse(s(h, "HolidayStartDate"), CALENDAR).isAfter(d) && !LocalDate.parse(s(h, "HolidayEndDate"), CALENDAR).isBefore(d)) return true;
        }
        return false;
    }

    /** The code of an approved leave of the student covering the date, else "P" (the school's default). */
    static String leaveOn(String studentNo, String date) {
        LocalDate d = LocalDate.parse(date, DAY);
        for (JsonObject l : Backend.rows("leaves", "StudentNo", studentNo)) {
            if (!LocalDate.parse(s(l, "FromDate"), DAY).isAfter(d) && !LocalDate.parse(s(l, "ToDate"), DAY).isBefore(d)) {
                return s(Backend.row("leaveTypes", "ValueField", s(l, "LeaveTypeId")), "Code");
            }
        }
        return "P";
    }

    static Object roll(String branch, String cls, String sec, String date) {
        date = day(date);
        JsonObject taken = rollTaken(cls, sec, date);
        JsonArray out = new JsonArray();
        for (JsonObject st : Backend.section(cls, sec)) {
            JsonObject mark = find("attendance", "StudentNo", s(st, "StudentNo"), "AttDate", date);
            JsonObject r = new JsonObject();
            r.addProperty("StudentNo", s(st, "StudentNo"));
            r.addProperty("StudentName", s(st, "StudentName"));
            r.addProperty("AttStatus", mark != null ? s(mark, "AttStatus") : leaveOn(s(st, "StudentNo"), date));
            r.addProperty("ControlNo", s(st, "RollNo"));
            r.addProperty("IsSubmited", holiday(branch, date) ? "Holiday" : taken != null ? "YES" : "NO");
            r.addProperty("SubmittedDT", taken != null ? s(taken, "SubmittedDT") : "NA");
            r.addProperty("LateTime", mark != null ? s(mark, "LateTime") : "0");
            out.add(r);
        }
        return out;
    }

    /** The whole roll of one class-section for one date; refused when taken already, on a holiday, or mixed. */
    static Object submitRoll(JsonObject b) {
        JsonArray list = b.getAsJsonArray("PassAttList");
        if (list.size() == 0) return "-1";
        JsonObject first = Backend.row("students", "StudentNo", s(list.get(0).getAsJsonObject(), "PassengerId"));
        if (first == null) return "-1";
        String cls = s(first, "ClassCode"), sec = s(first, "SectionId");
        String date = day(s(list.get(0).getAsJsonObject(), "AttDate"));
        if (rollTaken(cls, sec, date) != null || holiday(s(b, "BranchCode"), date)) return "-1";
        for (JsonElement e : list) {
            JsonObject st = Backend.row("students", "StudentNo", s(e.getAsJsonObject(), "PassengerId"));
            if (st == null || !s(st, "ClassCode").equals(cls) || !s(st, "SectionId").equals(sec)) return "-1";
        }
        for (JsonElement e : list) {
            JsonObject i = e.getAsJsonObject();
            JsonObject m = new JsonObject();
            m.addProperty("StudentNo", s(i, "PassengerId"));
            m.addProperty("AttDate", date);
            m.addProperty("AttStatus", s(i, "CurrentStatus"));
            m.addProperty("LateTime", "0");
            Backend.table("attendance").add(m);
        }
        JsonObject r = new JsonObject();
        r.addProperty("ClassCode", cls);
        r.addProperty("SectionId", sec);
        r.addProperty("AttDate", date);
        r.addProperty("SubmittedDT", s(list.get(0).getAsJsonObject(), "PassengerType").replace("~", ":"));
        r.addProperty("SubmittedBy", s(b, "AttendanceSubmittedBy"));
        Backend.table("attendanceRolls").add(r);
        return "1";
    }

    /** Late comers: each must be absent in a taken roll; they become present with their arrival time. */
    static Object submitLate(JsonObject b) {
        JsonArray list = b.getAsJsonArray("PassAttList");
        List<JsonObject> marks = new ArrayList<>();
        for (JsonElement e : list) {
            JsonObject i = e.getAsJsonObject();
            JsonObject m = find("attendance", "StudentNo", s(i, "PassengerId"), "AttDate", day(s(i, "AttDate")));
            if (m == null || !s(m, "AttStatus").equals("A")) return "-1";
            marks.add(m);
        }
        if (marks.isEmpty()) return "-1";
        for (int k = 0; k < marks.size(); k++) {
            JsonObject i = list.get(k).getAsJsonObject();
            marks.get(k).addProperty("AttStatus", s(i, "CurrentStatus"));
            marks.get(k).addProperty("LateTime", s(i, "PassengerType").replace("~", ":"));
        }
        return "1";
    }

    static Object leaveTypes() {
        JsonArray out = new JsonArray();
        JsonObject none = new JsonObject();
        none.addProperty("ValueField", "0");
        none.addProperty("TextField", "Select Leave Type");
        out.add(none);
        for (JsonElement e : Backend.table("leaveTypes")) {
            JsonObject r = new JsonObject();
            r.addProperty("ValueField", s(e.getAsJsonObject(), "ValueField"));
            r.addProperty("TextField", s(e.getAsJsonObject(), "TextField"));
            out.add(r);
        }
        return out;
    }

    static Object applyLeave(JsonObject b) {
        if (Backend.row("students", "StudentNo", s(b, "StudentNo")) == null) return "-1";
        if (Backend.row("leaveTypes", "ValueField", s(b, "LeaveTypeName")) == null) return "-1";
        String from = day(s(b, "FromDate")), to = day(s(b, "ToDate"));
        if (LocalDate.parse(from, DAY).isAfter(LocalDate.parse(to, DAY))) return "-1";
        JsonObject l = new JsonObject();
        l.addProperty("LeaveId", String.valueOf(Backend.nextId("leaves", "LeaveId")));
        l.addProperty("StudentNo", s(b, "StudentNo"));
        l.addProperty("LeaveTypeId", s(b, "LeaveTypeName"));
        l.addProperty("FromDate", from);
        l.addProperty("ToDate", to);
        l.addProperty("TotalLeaveDays", s(b, "TotalLeaveDays"));
        l.addProperty("StudentComments", s(b, "StudentComments"));
        l.addProperty("LeaveStatus", s(b, "LeaveStatus"));
        Backend.table("leaves").add(l);
        return "1";
    }

    static Object defaulters(String cls, String sec, String date) {
        date = day(date);
        JsonArray out = new JsonArray();
        for (JsonObject st : Backend.section(cls, sec)) {
            JsonObject d = find("defaulters", "StudentNo", s(st, "StudentNo"), "CurrentDate", date);
            JsonObject r = new JsonObject();
            r.addProperty("StudentNo", s(st, "StudentNo"));
            r.addProperty("StudentName", s(st, "StudentName"));
            r.addProperty("AttStatus", d != null && s(d, "DefaulterStatus").equals("1") ? "DF" : "OK");
            r.addProperty("ControlNo", s(st, "RollNo"));
            out.add(r);
        }
        return out;
    }

    static Object markDefaulter(JsonObject b) {
        if (Backend.row("students", "StudentNo", s(b, "StudentNo")) == null) return "-1";
        String date = day(s(b, "CurrentDate"));
        JsonObject d = find("defaulters", "StudentNo", s(b, "StudentNo"), "CurrentDate", date);
        if (d == null) {
            d = new JsonObject();
            d.addProperty("StudentNo", s(b, "StudentNo"));
            d.addProperty("CurrentDate", date);
            Backend.table("defaulters").add(d);
        }
        d.addProperty("DefaulterStatus", s(b, "DefaulterStatus"));
        d.addProperty("CreatedBy", s(b, "CreatedBy"));
        return "1";
    }

    static String today() {
        return LocalDate.now().format(DAY2);
    }

    static List<JsonObject> routePassengers(String route) {
        List<JsonObject> out = Backend.rows("passengers", "RouteId", route);
        out.sort(Comparator.comparing(o -> s(o, "PassengerId")));
        return out;
    }

    /** The route's passengers for pickup or drop today. The type is remembered: the submit does not carry it. */
    static Object passengers(String route, String type) {
        JsonObject seen = Backend.row("transportViews", "RouteId", route);
        if (seen == null) {
            seen = new JsonObject();
            seen.addProperty("RouteId", route);
            Backend.table("transportViews").add(seen);
        }
        seen.addProperty("RouteType", type);
        boolean marked = !transportMarks(route, type).isEmpty();
        JsonArray out = new JsonArray();
        for (JsonObject p : routePassengers(route)) {
            String id = s(p, "PassengerId");
            boolean student = s(p, "PassengerType").equals("S");
            JsonObject who = student ? Backend.row("students", "StudentNo", id) : Backend.row("employees", "EmployeeId", id);
            JsonObject mark = null;
            for (JsonObject m : transportMarks(route, type)) if (s(m, "PassengerId").equals(id)) mark = m;
            JsonObject r = new JsonObject();
            r.addProperty("SchoolAttendanceStatus", marked ? "Marked" : "");
            r.addProperty("PassengerId", id);
            r.addProperty("PassengerControlNo", student ? s(who, "RollNo") : id);
            r.addProperty("PassengerName", student ? s(who, "StudentName") : s(who, "DisplayName"));
            r.addProperty("PassengerType", s(p, "PassengerType"));
            r.addProperty("PassengerImage", s(who, "ImagePath"));
            r.addProperty("IsAttendanceMarked", mark == null || s(mark, "AttStatus").equals("1") ? "P" : "A");
            r.addProperty("RouteId", route);
            out.add(r);
        }
        return out;
    }

    static List<JsonObject> transportMarks(String route, String type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : Backend.rows("transportAttendance", "RouteId", route)) {
            if (s(m, "RouteType").equals(type) && s(m, "AttDate").equals(today())) out.add(m);
        }
        return out;
    }

    /** The list last loaded for the route; refused when marked already or a passenger is not on the route. */
    static Object submitTransport(JsonObject b) {
        String route = s(b, "RouteId");
        JsonObject seen = Backend.row("transportViews", "RouteId", route);
        String type = seen == null ? "pickup" : s(seen, "RouteType");
        if (!transportMarks(route, type).isEmpty()) return "-1";
        JsonArray list = b.getAsJsonArray("PassAttList");
        if (list.size() == 0) return "-1";
        for (JsonElement e : list) {
            if (find("passengers", "RouteId", route, "PassengerId", s(e.getAsJsonObject(), "PassengerId")) == null) return "-1";
        }
        for (JsonElement e : list) {
            JsonObject m = new JsonObject();
            m.addProperty("RouteId", route);
            m.addProperty("RouteType", type);
            m.addProperty("AttDate", today());
            m.addProperty("PassengerId", s(e.getAsJsonObject(), "PassengerId"));
            m.addProperty("AttStatus", s(e.getAsJsonObject(), "AttStatus"));
            m.addProperty("SubmittedBy", s(b, "AttendanceSubmittedBy"));
            Backend.table("transportAttendance").add(m);
        }
        return "1";
    }
}
