// Routes of the back-end stand-in for signing in and the dashboard: school look-up, login,
// dashboard counts and tiles, the teacher's class-sections.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public final class CoreRoutes {

    public static void register() {
        Backend.get("GetServiceValue", q -> {
            JsonObject school = Backend.row("schools", "SchoolCode", q.arg(0));
            JsonObject out = new JsonObject();
            if (school != null) out.addProperty("ServiceURL", school.get("ServiceURL").getAsString());
            return out;
        });
        Backend.get("V3M_Mob_ValidateUserWithRole", q -> {
            JsonObject out = new JsonObject();
            JsonObject user = Backend.row("employees", "UserName", q.arg(0));
            if (user == null) {
                out.addProperty("Result", "5");
            } else if (!user.get("Role").getAsString().equalsIgnoreCase(q.arg(2))) {
                out.addProperty("Result", "3");
            } else if (!user.get("Password").getAsString().equals(q.arg(1))) {
                out.addProperty("Result", "4");
            } else if (LocalDate.parse(user.get("ValidTill").getAsString(), DateTimeFormatter.ofPattern("MM/dd/yyyy")).isBefore(LocalDate.now())) {
                out.addProperty("Result", "2");
            } else {
                JsonObject school = Backend.table("schools").get(0).getAsJsonObject();
                out.addProperty("Result", "1");
                out.addProperty("GroupCode", school.get("GroupCode").getAsString());
                out.addProperty("BranchCode", school.get("BranchCode").getAsString());
                out.addProperty("EmployeeId", user.get("EmployeeId").getAsString());
                out.addProperty("DisplayName", user.get("DisplayName").getAsString());
                out.addProperty("DisplayImage", user.get("ImagePath").getAsString());
                out.addProperty("SchoolLogo", school.get("SchoolLogo").getAsString());
            }
            return out;
        });
        // {g}/{b}/{user}/{lastCircularId}/{lastNotificationId}/{lastIMId}/Teacher
        Backend.get("FIN_GetCircularNotificationForTeacher", q -> {
            String user = q.arg(2);
            JsonObject employee = Backend.row("employees", "EmployeeId", user);
            JsonObject session = Backend.table("session").get(0).getAsJsonObject();
            JsonObject route = Backend.row("routes", "EmployeeId", user);
            JsonObject out = new JsonObject();
            out.addProperty("firstValue", String.valueOf(Backend.newer(Backend.rows("circulars", "StudentNo", user), "CircularId", q.arg(3)).size()));
            out.addProperty("secondValue", String.valueOf(Backend.newer(Backend.rows("alerts", "NTFor", user), "NotificationId", q.arg(4)).size()));
            out.addProperty("thirdValue", String.valueOf(MessageRoutes.unreadMessages(user)));
            out.addProperty("fourthValue", employee == null ? "0" : employee.get("Valid").getAsString());
            out.addProperty("fifthValue", route == null ? "0" : route.get("RouteId").getAsString());
            out.addProperty("SessionStartDate", session.get("SessionStartDate").getAsString());
            out.addProperty("SessionEndDate", session.get("SessionEndDate").getAsString());
            out.add("lstAppIcon", Backend.table("tiles"));
            return out;
        });
        Backend.get("GetMotherTeacherClassSectionDetails", q -> {
            JsonArray out = new JsonArray();
            for (JsonObject s : Backend.rows("classSections", "ClassTeacher", q.arg(2))) {
                JsonObject r = new JsonObject();
                r.add("ClassCode", s.get("ClassCode"));
                r.add("SectionId", s.get("SectionId"));
                r.add("ClassSectionName", s.get("ClassSectionName"));
                out.add(r);
            }
            return out;
        });
    }
}
