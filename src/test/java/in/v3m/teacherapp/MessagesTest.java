// Tests of alerts, circulars, news, messages (threads, replies, groups, staff search).
package in.v3m.teacherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * Robolectric tests of the alert, circular, news and messaging screens, each started from a fresh
 * Backend and usually reached from the dashboard. Screens are compared through their flattened row
 * texts, and stored rows are read back from Backend tables.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * The starting year of the school session, read from the session table; expected dates are
     * built with it so they match the seeded data.
     */
    int y;

    @Before
    public void setUp() {
        TestSupport.backend();
        y = TestSupport.year();
    }

    /** The visible texts of every row the list's adapter gives, rows ended by "|". */
    static String rows(ListView lv) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new row each time, so the text shows
            // what the adapter gives and not what a recycled view happens to hold.
            text(lv.getAdapter().getView(i, null, lv), out);
            out.append('|');
        }
        return out.toString();
    }

    static void text(View v, StringBuilder out) {
        // Hidden views, whether GONE or INVISIBLE, are skipped together with their children. A row
        // whose count is hidden therefore reads "Meeting |" instead of "Meeting 2 |".
        if (v.getVisibility() != View.VISIBLE) return;
        // Each non-empty text is followed by a space, so a title "Birthday" and a count "1" give
        // "Birthday 1 ", to which rows() then adds "|".
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(((TextView) v).getText()).append(' ');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) text(((ViewGroup) v).getChildAt(i), out);
    }

    static ListView list(Activity a, int id, String rows) {
        ListView lv = (ListView) a.findViewById(id);
        // The wait ends only when the whole text equals the expected string exactly, so a wrong
        // order, an extra row or a stale count fails after waitFor's 150 rounds of 100 ms.
        TestSupport.waitFor(() -> lv.getAdapter() != null && rows.equals(rows(lv)));
        return lv;
    }

    /** Taps a row and opens the screen the tap started. */
    static Activity open(ListView lv, int position) {
        TestSupport.tapRow(lv, position);
        // The list's context is the activity that holds it, and that activity's next started
        // intent is the screen the tap opened.
        return TestSupport.follow((Activity) lv.getContext());
    }

    static Activity tile(DashboardActivity d, String key) {
        TestSupport.tile(d, key);
        return TestSupport.follow(d);
    }

    static String badge(DashboardActivity d, String key) {
        GridView g = (GridView) d.findViewById(R.id.gvDashboard);
        // The tile is found by its adapter item, which equals the key, and is scrolled on screen
        // before its count view is read.
        TextView count = TestSupport.shown(g, TestSupport.position(g, key)).findViewById(R.id.tvNotification);
        // A hidden count reads as "", so a tile with nothing unread compares equal to the empty
        // string.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    /** The user comes back to a screen (Back on the one above it). */
    static void back(Activity a) {
        // onRestart followed by onResume is the sequence Android runs when the screen above is
        // closed, which lets a screen refresh its data on return.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
    }

    /** Types a message, confirms it and returns the answer the screen shows. */
    static String send(NewIMActivity compose, String text) {
        ((EditText) compose.findViewById(R.id.tvIMText)).setText(text);
        TestSupport.click(compose, "Send");
        TestSupport.answer("Are you sure, you want to send message?", DialogInterface.BUTTON_POSITIVE);
        // ProgressDialog extends AlertDialog, so the latest alert dialog can be the sending
        // spinner or the confirmation that is still showing; the wait passes only once a
        // different, non-progress dialog shows the server's answer.
        TestSupport.waitFor(() -> !(TestSupport.dialog() instanceof ProgressDialog) && TestSupport.dialog().isShowing()
                && !"Are you sure, you want to send message?".equals(shadowOf(TestSupport.dialog()).getMessage().toString()));
        AlertDialog result = TestSupport.dialog();
        String message = shadowOf(result).getMessage().toString();
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(compose::isFinishing);
        return message;
    }

    static JsonObject lastMessage() {
        // The message added most recently to the messages table, which is where sends are
        // appended.
        return Backend.table("messages").get(Backend.table("messages").size() - 1).getAsJsonObject();
    }

    static int resId(ImageView v) {
        // The resource id is the one Robolectric records for the drawable, so icons can be
        // compared with R.drawable constants.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void alertsAreStoredListedByCategoryAndReadOnce() {
        DashboardActivity d = DashboardTest.dashboard();
        // The badge 3 is the sum of the category counts that follow: Birthday 1 plus Meeting 2.
        assertEquals("3", badge(d, "Alerts"));
        Activity alerts = tile(d, "Alerts");
        ListView lv = list(alerts, R.id.lvNotification, "Birthday 1 |Meeting 2 |");
        // turning the phone re-creates the screen: nothing is fetched and stored twice
        list(Robolectric.buildActivity(NotificationActivity.class, alerts.getIntent()).setup(new Bundle()).get(),
                R.id.lvNotification, "Birthday 1 |Meeting 2 |");
        Activity details = open(lv, 1);
        assertTrue(TestSupport.texts(details).contains("Notification Details (2)"));
        ListView dl = list(details, R.id.lvNotificationDetails,
                "Meeting Ravi Kumar Bring the V-A report cards to the meeting. 04 Dec " + y + " 10:15 AM |"
                        + "Meeting Ravi Kumar Staff meeting at 3 PM in the library. 02 Dec " + y + " 09:00 AM |");
        View row = dl.getAdapter().getView(0, null, dl);
        ImageView picture = (ImageView) row.findViewById(R.id.ivStudentImage);
        // The first alert's picture loads in the background, so the test waits until the ImageView
        // has a drawable.
        TestSupport.waitFor(() -> picture.getDrawable() != null);
        // the row, recycled for the alert without a picture, no longer shows the other's
        dl.getAdapter().getView(1, row, dl);
        assertNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
        // reading the category clears its count
        back(alerts);
        list(alerts, R.id.lvNotification, "Birthday 1 |Meeting |");
        // the dashboard sends the last stored id: only the alert that came since counts, and only it is fetched
        JsonObject fresh = Backend.row("alerts", "NotificationId", "2").deepCopy();
        fresh.addProperty("NotificationId", "5");
        fresh.addProperty("NT_Message", "The meeting starts at 4 PM.");
        Backend.table("alerts").add(fresh);
        back(d);
        TestSupport.waitFor(() -> "1".equals(badge(d, "Alerts")));
        list(tile(d, "Alerts"), R.id.lvNotification, "Birthday 1 |Meeting 1 |");
    }

    @Test
    public void circularsOpenByCategoryAndClearTheirCount() {
        DashboardActivity d = DashboardTest.dashboard();
        // As with alerts, 3 is Exam 2 plus Sports 1.
        assertEquals("3", badge(d, "Circular"));
        Activity types = tile(d, "Circular");
        ListView lv = list(types, R.id.lvCircularType, "Exam 2 |Sports 1 |");
        // coming back without a tap fetches and stores nothing twice
        back(types);
        list(types, R.id.lvCircularType, "Exam 2 |Sports 1 |");
        list(Robolectric.buildActivity(CircularTypeActivity.class, types.getIntent()).setup(new Bundle()).get(),
                R.id.lvCircularType, "Exam 2 |Sports 1 |");
        Activity details = open(lv, 0);
        assertTrue(TestSupport.texts(details).contains("Exam (2)"));
        ListView cl = list(details, R.id.lvCircularType, "5 Dec " + y + " Question papers Hand in the question papers by 10 December. |"
                + "1 Dec " + y + " Term exam timetable The term exams start on 14 December. |");
        Activity view = open(cl, 1);
        // The detail screen shows title, full date and time, and body, one per line, as collect()
        // joins texts with newlines.
        assertTrue(TestSupport.texts(view).contains("Term exam timetable\n01 Dec " + y + " 10:00 AM\nThe term exams start on 14 December.\n"));
        assertEquals(View.GONE, view.findViewById(R.id.ivCircularAttachment).getVisibility());
        back(types);
        list(types, R.id.lvCircularType, "Exam |Sports 1 |");
        back(d);
        TestSupport.waitFor(() -> "".equals(badge(d, "Circular")));
    }

    @Test
    public void newsListsTheSchoolsItemsAndOpensOne() {
        // The news rows are expected in the order 28 Nov then 6 Dec, and the header reports 2
        // items.
        Activity news = tile(DashboardTest.dashboard(), "News");
        ListView lv = list(news, R.id.lstNewsLetter, "28 Nov " + y + " Annual day The annual day is on 22 December. |"
                + "6 Dec " + y + " Science award Our students won the district science award. |");
        assertTrue(TestSupport.texts(news).contains("News (2)"));
        String item = TestSupport.texts(open(lv, 1));
        // Passing item as the assertion message prints the screen's whole text if the match fails.
        assertTrue(item, item.contains("Science award\nSent on\n06 Dec " + y + " 12:00 PM\nCategory\nAchievements\nNews\nOur students won the district science award."));
    }

    @Test
    public void threadIsReadRepliedToAndShowsTheReply() {
        Activity inbox = tile(DashboardTest.dashboard(), "Messaging");
        // Each inbox row reads sender, last message, time, unread count and date; row 0 has 1
        // unread.
        ListView lv = list(inbox, R.id.lvIM, "Ravi Kumar Thanks! 09:25 AM 1 7 Dec " + y + " |"
                + "Meena Iyer Can you take period 3 tomorrow? 02:10 PM 1 8 Dec " + y + " |Class V Teachers Noted. 11:05 AM 2 9 Dec " + y + " |");
        IMDetailsActivity thread = (IMDetailsActivity) open(lv, 0);
        assertEquals("Ravi Kumar", ((TextView) thread.findViewById(R.id.tvCHeading)).getText().toString());
        // In a thread that is not a group thread, the group-members icon is INVISIBLE.
        assertEquals(View.INVISIBLE, thread.findViewById(R.id.imgGroupMesage).getVisibility());
        ListView tl = list(thread, R.id.lvIMDetails, "Please share the V-A marks. 07 Dec " + y + " 09:15 AM |"
                + "Sure, by this evening. 07 Dec " + y + " 09:20 AM |Thanks! 07 Dec " + y + " 09:25 AM |");
        View own = tl.getAdapter().getView(1, null, tl);
        assertEquals(0xFFAAD4BF, ((ColorDrawable) own.getBackground()).getColor());
        assertEquals(R.drawable.ic_read, resId((ImageView) own.findViewById(R.id.ivIMDStatus)));
        // opening the thread marked it read
        back(inbox);
        // After the thread is opened, row 0 loses its count of 1, while the other rows keep
        // theirs.
        list(inbox, R.id.lvIM, "Ravi Kumar Thanks! 09:25 AM 7 Dec " + y + " |"
                + "Meena Iyer Can you take period 3 tomorrow? 02:10 PM 1 8 Dec " + y + " |Class V Teachers Noted. 11:05 AM 2 9 Dec " + y + " |");
        TestSupport.click(thread, "Reply");
        NewIMActivity compose = (NewIMActivity) TestSupport.follow(thread);
        assertEquals("Ravi Kumar", ((TextView) compose.findViewById(R.id.tvCHeading)).getText().toString());
        // an empty message is refused before anything is asked or sent
        AlertDialog before = TestSupport.dialog();
        TestSupport.click(compose, "Send");
        assertSame(before, TestSupport.dialog());
        assertNotNull(((EditText) compose.findViewById(R.id.tvIMText)).getError());
        // The Hindi word checks that non-ASCII text survives the round trip to the server and back
        // into the thread.
        assertEquals("Message submitted successfully.", send(compose, "Marks are uploaded. धन्यवाद"));
        // A reply in a thread that is not a group thread is addressed to the other teacher, T101,
        // with group id "0".
        assertEquals("T101", lastMessage().get("IMForId").getAsString());
        assertEquals("0", lastMessage().get("NT_GroupId").getAsString());
        back(thread);
        // On return the thread reloads, and the reply becomes its fourth row, at index 3.
        TestSupport.waitFor(() -> tl.getAdapter().getCount() == 4);
        View reply = tl.getAdapter().getView(3, null, tl);
        assertEquals("Marks are uploaded. धन्यवाद", ((TextView) reply.findViewById(R.id.tvIMDMessage)).getText().toString());
        assertEquals(R.drawable.ic_received, resId((ImageView) reply.findViewById(R.id.ivIMDStatus)));
    }

    @Test
    public void inboxRowShowsItsOwnSenderWhenRecycled() {
        // The last seed message is copied as a template and turned into a new message 8 from P001
        // to T100, outside any group.
        JsonObject m = lastMessage().deepCopy();
        m.addProperty("IMID", "8");
        m.addProperty("NT_From", "P001");
        m.addProperty("IMForId", "T100");
        m.addProperty("NT_GroupId", "0");
        m.addProperty("NT_Message", "Please see me.");
        m.addProperty("NT_Date", "10 Dec " + y);
        Backend.table("messages").add(m);
        ListView lv = list(tile(DashboardTest.dashboard(), "Messaging"), R.id.lvIM, "Ravi Kumar Thanks! 09:25 AM 1 7 Dec " + y + " |"
                + "Meena Iyer Can you take period 3 tomorrow? 02:10 PM 1 8 Dec " + y + " |Class V Teachers Noted. 11:05 AM 2 9 Dec " + y + " |"
                + "Kavita Sharma Please see me. 1 10 Dec " + y + " |");
        // The view built for row 0 (Ravi Kumar) is reused for row 3, so a sender name left over
        // from recycling would show here.
        View row = lv.getAdapter().getView(3, lv.getAdapter().getView(0, null, lv), lv);
        assertEquals("Kavita Sharma", ((TextView) row.findViewById(R.id.tvIMFrom)).getText().toString());
    }

    @Test
    public void groupThreadShowsSendersMembersAndTakesGroupReplies() {
        Activity inbox = tile(DashboardTest.dashboard(), "Messaging");
        ListView lv = (ListView) inbox.findViewById(R.id.lvIM);
        TestSupport.waitFor(() -> lv.getAdapter() != null);
        // Row 2 is the Class V Teachers group thread; for groups the members icon is visible and
        // opens the member list.
        IMDetailsActivity thread = (IMDetailsActivity) open(lv, 2);
        assertEquals(View.VISIBLE, thread.findViewById(R.id.imgGroupMesage).getVisibility());
        list(thread, R.id.lvIMDetails, "Ravi Kumar The meeting moves to Friday. 09 Dec " + y + " 11:00 AM |"
                + "Meena Iyer Noted. 09 Dec " + y + " 11:05 AM |");
        thread.findViewById(R.id.imgGroupMesage).performClick();
        Activity members = TestSupport.follow(thread);
        list(members, R.id.lvGroupMember, "T100 Asha Rao |T101 Ravi Kumar |T102 Meena Iyer |");
        assertTrue(TestSupport.texts(members).contains("Class V Teachers (3)"));
        TestSupport.click(thread, "Reply");
        assertEquals("Message submitted successfully.", send((NewIMActivity) TestSupport.follow(thread), "See you on Friday."));
        // A group reply is addressed to the group id, IG1, in both IMForId and NT_GroupId, and
        // starts with an empty ReadBy array.
        assertEquals("IG1", lastMessage().get("IMForId").getAsString());
        assertEquals("IG1", lastMessage().get("NT_GroupId").getAsString());
        assertEquals("[]", lastMessage().get("ReadBy").toString());
    }

    @Test
    public void staffSearchOpensComposeOrStaffListOrSaysNone() {
        Activity inbox = tile(DashboardTest.dashboard(), "Messaging");
        TestSupport.click(inbox, "New");
        EmployeeProfileSearchActivity search = (EmployeeProfileSearchActivity) TestSupport.follow(inbox);
        EditText staffNo = (EditText) search.findViewById(R.id.evStaffNo), first = (EditText) search.findViewById(R.id.evFirstName);
        TestSupport.click(search, "Search");
        assertEquals("Please select at least one search conditoin.", ShadowToast.getTextOfLatestToast());
        first.setText("zz");
        TestSupport.click(search, "Search");
        // The search runs in the background, so the no-result toast is waited for instead of being
        // read at once.
        TestSupport.waitFor(() -> "No record found so far.".equals(ShadowToast.getTextOfLatestToast()));
        first.setText("");
        staffNo.setText("T102");
        TestSupport.click(search, "Search");
        // peekNextStartedActivity leaves the intent in place, so follow() can still take it.
        TestSupport.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        assertEquals("Meena Iyer", ((TextView) TestSupport.follow(search).findViewById(R.id.tvCHeading)).getText().toString());
        // a staff number with a slash is sent as one value
        JsonObject clerk = Backend.row("employees", "EmployeeId", "T102").deepCopy();
        clerk.addProperty("EmployeeId", "S/07");
        clerk.addProperty("DisplayName", "Anil Das");
        Backend.table("employees").add(clerk);
        staffNo.setText("S/07");
        TestSupport.click(search, "Search");
        TestSupport.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        assertEquals("Anil Das", ((TextView) TestSupport.follow(search).findViewById(R.id.tvCHeading)).getText().toString());
        staffNo.setText("");
        first.setText("av");
        TestSupport.click(search, "Search");
        TestSupport.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        Activity staff = TestSupport.follow(search);
        assertTrue(TestSupport.texts(staff).contains("Staff (2)"));
        ListView sl = list(staff, R.id.lvStaffView, "T101 Ravi Kumar |P001 Kavita Sharma |");
        Activity compose = open(sl, 1);
        assertEquals("Kavita Sharma", ((TextView) compose.findViewById(R.id.tvCHeading)).getText().toString());
        // Choosing a row opens compose and also finishes the staff list.
        assertTrue(staff.isFinishing());
    }

    @Test
    public void messageTheServerRefusesIsReported() {
        // Service URL and user are set directly on MainModel, so compose works without going
        // through sign-in.
        MainModel.service_url = Backend.url("/MOBService.svc");
        MainModel.userName = "T100";
        NewIMActivity compose = TestSupport.launch(NewIMActivity.class,
                new Intent().putExtra("imFromID", "T999").putExtra("imFromName", "Nobody"));
        assertEquals("Please contact administrator.", send(compose, "Hello"));
        // The table's last row still has IMID 7, the same seed row the recycling test copies, so
        // no message row was added after it.
        assertEquals("7", lastMessage().get("IMID").getAsString());
    }
}
