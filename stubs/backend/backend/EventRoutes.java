// Routes of the back-end stand-in for the school calendar and schedule (holidays, session, school times), activity events, teacher profile.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class EventRoutes {
    public static void register() {
        // C5 and C7 answer the same object: both read lstHoliday, with different keys of it.
        Backend.get("GetSchoolCalenderForParentPortal", q -> calendar(q.arg(1)));
        Backend.get("GetSchoolSchedule", q -> calendar(q.arg(1)));
        Backend.get("GetSchoolActivityEvent", q -> {
            JsonObject o = new JsonObject();
            o.add("AttMonthDetails", list("activityEvents", q.arg(1)));
            return o;
        });
        Backend.get("GetTeachersProfile", q -> {
            JsonArray out = new JsonArray();
            JsonObject profile = Backend.profile(q.arg(2));
            if (profile != null) out.add(profile);
            return out;
        });
    }

    static JsonArray list(String table, String branch) {
        JsonArray out = new JsonArray();
        Backend.rows(table, "BranchCode", branch).forEach(out::add);
        return out;
    }

    static JsonObject calendar(String branch) {
        JsonObject o = Backend.row("schoolTimes", "BranchCode", branch).deepCopy();
        JsonObject session = Backend.table("session").get(0).getAsJsonObject();
        o.add("SessionStartDate", session.get("SessionStartDate"));
        o.add("SessionEndDate", session.get("SessionEndDate"));
        o.add("lstHoliday", list("holidays", branch));
        return o;
    }
}
