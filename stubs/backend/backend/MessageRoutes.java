// Routes of the back-end stand-in for alerts, circulars, news, internal messages and the staff search.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registers alert, circular, news and internal-message routes on Backend, plus a staff search and
 * a group member list. Messages live in the messages table, each with a ReadBy array; unread()
 * treats a message as unread for a user who did not send it and is not in ReadBy, and it drives
 * the per-conversation counts, unreadMessages and the read marking of a thread. A group message
 * (NT_GroupId not "0") reaches each member listed in imGroups, a one-to-one message only its
 * IMForId. SubmitInternalMessage appends rows that the conversation and thread routes read, and
 * fetching a thread with updateStatus "1" adds the user to ReadBy.
 */
public final class MessageRoutes {
    public static void register() {
        // Alerts for {user} newer than {lastNotificationId}.
        Backend.get("GetNotificationDetailsForParent", q -> {
            JsonArray out = new JsonArray();
            for (JsonObject a : Backend.newer(Backend.rows("alerts", "NTFor", q.arg(0)), "NotificationId", q.arg(1))) {
                JsonObject o = a.deepCopy();
                o.addProperty("NT_SID", a.get("NotificationId").getAsString());
                o.addProperty("NT_For", q.arg(0));
                o.addProperty("NT_FromName", name(a.get("NT_From").getAsString()));
                o.addProperty("NT_ForName", name(q.arg(0)));
                o.addProperty("NT_Status", "1");
                o.addProperty("NT_Responsive", "0");
                out.add(o);
            }
            return out;
        });
        // Circulars sent to {user} newer than {lastCircularId}: /{gc}/{bc}/{user}/{last}
        Backend.get("FIN_GetSentCircularsForTeacher", q -> Backend.newer(Backend.rows("circulars", "StudentNo", q.arg(2)), "CircularId", q.arg(3)));
        Backend.get("GetNewsLetterForParent", q -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : Backend.rows("news", "GroupCode", q.arg(0)))
                if (n.get("BranchCode").getAsString().equals(q.arg(1))) out.add(n);
            return out;
        });
        // One row per conversation of {user}, ordered by its last message.
        Backend.get("GetIMSenderForPrincipal", q -> {
            String user = q.arg(0);
            Map<String, JsonObject> last = new LinkedHashMap<>();
            Map<String, Integer> unread = new LinkedHashMap<>();
            for (JsonElement e : Backend.table("messages")) {
                JsonObject m = e.getAsJsonObject();
                String from = m.get("NT_From").getAsString(), to = m.get("IMForId").getAsString(), group = m.get("NT_GroupId").getAsString();
                String key = !group.equals("0") ? (members(group).contains(new JsonPrimitive(user)) ? group : null)
                        : from.equals(user) ? to : to.equals(user) ? from : null;
                if (key == null) continue;
                last.remove(key);
                last.put(key, m);
                unread.merge(key, unread(m, user) ? 1 : 0, Integer::sum);
            }
            JsonArray out = new JsonArray();
            for (Map.Entry<String, JsonObject> c : last.entrySet()) {
                JsonObject m = c.getValue(), o = new JsonObject();
                boolean group = !m.get("NT_GroupId").getAsString().equals("0");
                String date = m.get("NT_Date").getAsString();
                o.addProperty("NT_Message", m.get("NT_Message").getAsString());
                o.addProperty("NT_Date", date);
                o.addProperty("NT_From", c.getKey());
                o.addProperty("NT_FromName", group ? Backend.row("imGroups", "IMGroupId", c.getKey()).get("GroupName").getAsString() : name(c.getKey()));
                o.addProperty("NT_Responsive", date.length() > 12 ? date.substring(12) : "");
                o.addProperty("NT_Image", group ? "" : image(c.getKey()));
                o.addProperty("NT_Status", String.valueOf(unread.get(c.getKey())));
                o.addProperty("NT_GroupId", group ? c.getKey() : "0");
                out.add(o);
            }
            return out;
        });
        // A thread: /{other}/{user}/{updateStatus}/0 one-to-one, /{user}/{user}/{updateStatus}/{groupId} group.
        // updateStatus "1" marks the thread's messages to the user as read by the user.
        Backend.get("GetIMDetailsForPrincipal", q -> {
            String group = q.arg(3), user = q.arg(1), other = q.arg(0);
            JsonArray out = new JsonArray();
            for (JsonElement e : Backend.table("messages")) {
                JsonObject m = e.getAsJsonObject();
                String from = m.get("NT_From").getAsString(), to = m.get("IMForId").getAsString();
                boolean in = group.equals("0") ? m.get("NT_GroupId").getAsString().equals("0")
                        && (from.equals(user) && to.equals(other) || from.equals(other) && to.equals(user))
                        : m.get("NT_GroupId").getAsString().equals(group);
                if (!in) continue;
                if (q.arg(2).equals("1") && unread(m, user)) m.getAsJsonArray("ReadBy").add(user);
                JsonObject o = new JsonObject();
                o.addProperty("NT_Message", m.get("NT_Message").getAsString());
                o.addProperty("NT_Date", m.get("NT_Date").getAsString());
                o.addProperty("NT_Category", "IM");
                o.addProperty("NT_From", from);
                o.addProperty("NT_FromName", name(from));
                o.addProperty("NT_Responsive", image(from));
                o.addProperty("NT_For", to);
                o.addProperty("NT_ForName", group.equals("0") ? name(to) : Backend.row("imGroups", "IMGroupId", group).get("GroupName").getAsString());
                o.addProperty("NT_Image", group.equals("0") ? image(to) : "");
                o.addProperty("NT_Status", m.getAsJsonArray("ReadBy").size() > 0 ? "2" : "1");
                out.add(o);
            }
            return out;
        });
        // {NT_Message, NT_From, NT_For, NT_GroupId "1" (NT_For is a group id) or "0" (NT_For is an employee)}
        Backend.post("SubmitInternalMessage", q -> {
            JsonObject b = q.json();
            String to = b.get("NT_For").getAsString(), text = b.get("NT_Message").getAsString().trim();
            boolean group = b.get("NT_GroupId").getAsString().equals("1");
            if (text.isEmpty() || (group ? Backend.row("imGroups", "IMGroupId", to) : Backend.row("employees", "EmployeeId", to)) == null)
                return "-1";
            JsonObject m = new JsonObject();
            m.addProperty("IMID", String.valueOf(Backend.nextId("messages", "IMID")));
            m.addProperty("NT_From", b.get("NT_From").getAsString());
            m.addProperty("IMForId", to);
            m.addProperty("NT_GroupId", group ? to : "0");
            m.addProperty("NT_Message", text);
            m.addProperty("NT_Date", new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.US).format(new Date()));
            m.add("ReadBy", new JsonArray());
            Backend.table("messages").add(m);
            return "1";
        });
        // Staff search: /{gc}/{bc}/{staffNo}/{firstName}/{lastName}/{user}; "0" = no filter; the asker is left out.
        Backend.get("GetEmployeeProfileForPrincipal", q -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : Backend.table("employees")) {
                JsonObject emp = e.getAsJsonObject();
                String id = emp.get("EmployeeId").getAsString();
                if (id.equals(q.arg(5)) || !q.arg(2).equals("0") && !id.equalsIgnoreCase(q.arg(2))
                        || !matches(emp, "FirstName", q.arg(3)) || !matches(emp, "LastName", q.arg(4))) continue;
                out.add(Backend.profile(id));
            }
            return out;
        });
        // New route: the members of a message group: /{gc}/{bc}/{groupId}/{user}
        Backend.get("GetIMGroupMemberForPrincipal", q -> {
            JsonArray out = new JsonArray();
            for (JsonElement id : members(q.arg(2))) {
                JsonObject o = new JsonObject();
                o.addProperty("StudentNo", id.getAsString());
                o.addProperty("StudentName", name(id.getAsString()));
                o.addProperty("ImagePath", image(id.getAsString()));
                out.add(o);
            }
            return out;
        });
    }

    /** Number of messages to {user} (directly or through a group of his) that he has not read. */
    public static int unreadMessages(String user) {
        int n = 0;
        for (JsonElement e : Backend.table("messages")) {
            JsonObject m = e.getAsJsonObject();
            String group = m.get("NT_GroupId").getAsString();
            if ((group.equals("0") ? m.get("IMForId").getAsString().equals(user) : members(group).contains(new JsonPrimitive(user))) && unread(m, user)) n++;
        }
        return n;
    }

    static boolean unread(JsonObject m, String user) {
        return !m.get("NT_From").getAsString().equals(user) && !m.getAsJsonArray("ReadBy").contains(new JsonPrimitive(user));
    }

    static JsonArray members(String group) {
        JsonObject g = Backend.row("imGroups", "IMGroupId", group);
        return g == null ? new JsonArray() : g.getAsJsonArray("Members");
    }

    static boolean matches(JsonObject emp, String key, String want) {
        return want.equals("0") || emp.get(key).getAsString().toLowerCase(Locale.US).contains(want.toLowerCase(Locale.US));
    }

    static String name(String employeeId) {
        JsonObject e = Backend.row("employees", "EmployeeId", employeeId);
        return e == null ? employeeId : e.get("FirstName").getAsString() + " " + e.get("LastName").getAsString();
    }

    static String image(String employeeId) {
        JsonObject e = Backend.row("employees", "EmployeeId", employeeId);
        return e == null || !e.has("ImagePath") ? "" : e.get("ImagePath").getAsString();
    }
}
