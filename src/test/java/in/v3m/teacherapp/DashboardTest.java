// Tests of the dashboard tiles, badges and validity, drawer, photo zoom, force update, holiday calendar, school schedule, profile, school events.
package in.v3m.teacherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import android.support.design.widget.NavigationView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import backend.Backend;
import backend.EventRoutes;

/**
 * Each test signs in anew through dashboard() or TestSupport.signIn() and checks the screens the
 * dashboard leads to, reading Backend tables for expected values.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * OFFLINE is the dialog message when there is no network; SESSION_ONLY is the toast at either
     * end of the school session on the events calendar.
     */
    static final String OFFLINE = "You don't have internet connection";
    static final String SESSION_ONLY = "Event Detail is available for current session only.";

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    /** Signs in and opens the dashboard the login starts, once its refresh has drawn the tiles. */
    static DashboardActivity dashboard() {
        // The login starts the dashboard, which follow() opens; the cast gives access to its
        // action bar and fields.
        DashboardActivity d = (DashboardActivity) TestSupport.follow(TestSupport.signIn());
        GridView grid = (GridView) d.findViewById(R.id.gvDashboard);
        // The grid has no adapter, or an empty one, until the refresh has drawn the tiles.
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return d;
    }

    /** The tile as it is on screen. */
    static View cell(DashboardActivity d, int position) {
        return TestSupport.shown((GridView) d.findViewById(R.id.gvDashboard), position);
    }

    static String label(DashboardActivity d, int position) {
        return ((TextView) cell(d, position).findViewById(R.id.tvImageText)).getText().toString();
    }

    static void idle() {
        TestSupport.idle();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Looks only at alert dialogs still showing with that exact title; null means none, which
     * tests use to check that no such dialog appeared.
     */
    static AlertDialog shownDialog(String title) {
        for (Dialog dl : ShadowDialog.getShownDialogs())
            if (dl instanceof AlertDialog && dl.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) dl).getTitle())))
                return (AlertDialog) dl;
        return null;
    }

    /** Waits for the next screen the activity starts (a permission request passed over) and checks it. */
    static void assertStarted(Activity from, Class<?> screen, String... extras) {
        // A one-element array holds the intent because the lambda cannot assign a local variable.
        Intent[] i = {null};
        TestSupport.waitFor(() -> (i[0] = TestSupport.screen(from)) != null);
        assertEquals(screen.getName(), i[0].getComponent().getClassName());
        // Extras come as key and value pairs, each value compared as text, so a missing extra
        // reads "null"; for example "noOfIM", "3".
        for (int k = 0; k < extras.length; k += 2)
            assertEquals(extras[k], extras[k + 1], String.valueOf(i[0].getExtras().get(extras[k])));
    }

    /** Forgets the screens started so far (the permission prompt among them). */
    static void forgetStarted(Activity a) {
        while (shadowOf(a).getNextStartedActivity() != null) ;
    }

    static void addRows(String table, String idKey, String forKey, int n) {
        while (Backend.table(table).size() > 0) Backend.table(table).remove(0);
        // Rows get ids "1" to n, are addressed to T100 from T101 in group "0" and are read by
        // nobody, so each counts as new; n of 0 leaves the table empty.
        for (int i = 1; i <= n; i++) {
            JsonObject r = new JsonObject();
            r.addProperty(idKey, "" + i);
            r.addProperty(forKey, "T100");
            r.addProperty("NT_From", "T101");
            r.addProperty("NT_GroupId", "0");
            r.add("ReadBy", new com.google.gson.JsonArray());
            Backend.table(table).add(r);
        }
    }

    @Test
    public void tilesShowInOrderAndOpenTheirScreensWithExtras() {
        addRows("alerts", "NotificationId", "NTFor", 2);
        addRows("messages", "IMID", "IMForId", 3);
        addRows("circulars", "CircularId", "StudentNo", 4);
        DashboardActivity d = dashboard();
        assertEquals("Asha Rao", d.getSupportActionBar().getTitle());
        assertTrue(TestSupport.texts(d).contains("Asha Rao"));
        // Each entry is the tile key, the label shown, the screen started and then extra key and
        // value pairs; Alerts expects noOfNotifications 2, from the two rows added above, and
        // lastNotificationId 0.
        Object[][] tiles = {
            {"Alerts", "Notification", NotificationActivity.class, "noOfNotifications", "2", "lastNotificationId", "0"},
            {"Messaging", "Messaging", ViewIMActivity.class, "noOfIM", "3", "lastIMId", "0"},
            {"Circular", "Circular", CircularTypeActivity.class, "noOfCircularNotifications", "4", "lastCircularId", "0"},
            {"Attendance", "Attendance", AttendanceActivity.class, "SessionEndDate", TestSupport.sessionEnd()},
            {"Homework", "Homework", HomeworkActivity.class, "ClassCode", "C6", "SectionId", "S6A"},
            {"DailyActivity", "Daily Activity", DailyActivity.class},
            {"Activity", "Activity", StudentActivity.class},
            {"Discipline", "Discipline", StudentDisciplineActivity.class},
            {"TPTAttendance", "TPT Attendance", TransportAttendance.class, "fifthValue", "R1"},
            {"ATTLateMarking", "Late Mark", MarkeLateStudentAttendanceActivity.class},
            {"FireDrill", "Fire Drill", FireDrillActivity.class},
            {"News", "News", NewsLetterActivity.class},
            {"Calendar", "Calendar", SchoolScheduleActivity.class},
            {"Events", "Events", EventActivity.class, "StudentNo", "T100", "GroupCode", "G1", "BranchCode", "B1"},
            {"Profile", "Profile", EmployeeProfileActivity.class}};
        assertEquals(tiles.length, ((GridView) d.findViewById(R.id.gvDashboard)).getAdapter().getCount());
        for (int i = 0; i < tiles.length; i++) {
            assertEquals(tiles[i][1], label(d, i));
            TestSupport.tile(d, (String) tiles[i][0]);
            // The extras are whatever follows the first three fields, so the Profile entry has
            // none.
            String[] extras = new String[tiles[i].length - 3];
            System.arraycopy(tiles[i], 3, extras, 0, extras.length);
            assertStarted(d, (Class<?>) tiles[i][2], extras);
        }
        // The teacher has two class-sections, V-A and VI-A, held in a static list.
        assertEquals(2, MainModel.teacherClassSection.size());
        // a second dashboard (Back to login, sign in again) keeps the teacher's two sections once
        dashboard();
        assertEquals(2, MainModel.teacherClassSection.size());
    }

    @Test
    public void badgesCountNewItemsAndShowNinePlus() {
        // Twelve alerts and nine messages both show "9+", and eight messages later show "8", so
        // the badge caps from nine; no circulars hide the badge.
        addRows("alerts", "NotificationId", "NTFor", 12);
        addRows("messages", "IMID", "IMForId", 9);
        addRows("circulars", "CircularId", "StudentNo", 0);
        DashboardActivity d = dashboard();
        TextView alerts = cell(d, 0).findViewById(R.id.tvNotification);
        assertEquals("9+", alerts.getText().toString());
        assertEquals("9+", ((TextView) cell(d, 1).findViewById(R.id.tvNotification)).getText().toString());
        assertEquals(View.GONE, cell(d, 2).findViewById(R.id.tvNotification).getVisibility());
        addRows("messages", "IMID", "IMForId", 8);
        // The tiles data source is kept to check below that the refresh reuses the same object.
        Object tiles = ReflectionHelpers.getField(d, "dashboardDataSource");
        // Pausing and resuming through the instrumentation runs the dashboard's resume refresh
        // without a new screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(d);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(d);
        TestSupport.waitFor(() -> "8".equals(((TextView) cell(d, 1).findViewById(R.id.tvNotification)).getText().toString()));
        // the resume reads the last ids and closes what it opened; the refresh reuses its tiles source
        for (String source : new String[] {"circularaDataSource", "notificationDataSource", "imDataSource"})
            assertFalse(source, ((SQLiteDatabase) ReflectionHelpers.getField(ReflectionHelpers.getField(d, source), "database")).isOpen());
        assertSame(tiles, ReflectionHelpers.getField(d, "dashboardDataSource"));
    }

    @Test
    public void invalidTeacherIsSignedOut() {
        Backend.row("employees", "EmployeeId", "T100").addProperty("Valid", "0");
        DashboardActivity d = (DashboardActivity) TestSupport.follow(TestSupport.signIn());
        TestSupport.answer("Unauthorized access, not a valid user.", AlertDialog.BUTTON_POSITIVE);
        assertTrue(d.isFinishing());
        // The login screen is started with Exit set to true.
        assertStarted(d, LoginActivity.class, "Exit", "true");
    }

    @Test
    public void lostRefreshKeepsTeacherSignedInWithSavedTiles() {
        dashboard();
        // Breaking the circular route makes the refresh of a freshly launched dashboard fail.
        Backend.broken.put("FIN_GetCircularNotificationForTeacher", 0);
        DashboardActivity d = TestSupport.launch(DashboardActivity.class, null);
        TestSupport.waitFor(() -> "App is unable to connect server due to week signal.".equals(ShadowToast.getTextOfLatestToast()));
        // The 15 tiles saved by the earlier sign-in still show, and no dialog titled with the app
        // name appears.
        assertEquals(15, ((GridView) d.findViewById(R.id.gvDashboard)).getAdapter().getCount());
        assertFalse(d.isFinishing());
        assertNull(shownDialog(d.getString(R.string.app_name)));
    }

    @Test
    public void offlineDashboardShowsSavedTiles() {
        dashboard();
        // A tile row is removed from Backend before going offline, so 15 tiles can only come from
        // what the dashboard saved.
        Backend.table("tiles").remove(0);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the test makes the phone offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        DashboardActivity d = TestSupport.launch(DashboardActivity.class, null);
        idle();
        assertEquals(OFFLINE, message(TestSupport.dialog()));
        assertEquals(15, ((GridView) d.findViewById(R.id.gvDashboard)).getAdapter().getCount());
        assertEquals("Notification", label(d, 0));
        // The permission prompt and other started screens are dropped, so the check below sees
        // only what Events starts.
        forgetStarted(d);
        TestSupport.tile(d, "Events");
        assertEquals(OFFLINE, message(TestSupport.dialog()));
        // Offline, the Events tile shows the offline dialog and starts nothing.
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void drawerOpensAttendanceAndProfileAndLogsOutOnYes() {
        DashboardActivity d = dashboard();
        Menu menu = ((NavigationView) d.findViewById(R.id.drawerNavigationView)).getMenu();
        menu.performIdentifierAction(R.id.idAttendance, 0);
        assertStarted(d, AttendanceActivity.class, "SessionEndDate", TestSupport.sessionEnd());
        menu.performIdentifierAction(R.id.idProfile, 0);
        assertStarted(d, EmployeeProfileActivity.class);

        forgetStarted(d);
        menu.performIdentifierAction(R.id.idLogOut, 0);
        // Answering No keeps the teacher signed in and starts no screen.
        TestSupport.answer("Are you sure,you want to logout?", AlertDialog.BUTTON_NEGATIVE);
        assertFalse(d.isFinishing());
        assertNull(shadowOf(d).getNextStartedActivity());

        menu.performIdentifierAction(R.id.idLogOut, 0);
        TestSupport.answer("Are you sure,you want to logout?", AlertDialog.BUTTON_POSITIVE);
        SharedPreferences prefs = d.getSharedPreferences("TeacherLoggedIn", Context.MODE_PRIVATE);
        // Logging out removes the saved user name from the TeacherLoggedIn preferences.
        assertNull(prefs.getString("UserName", null));
        assertTrue(d.isFinishing());
        Intent login = shadowOf(d).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("Exit", false));
        // The login is started with Exit and FLAG_ACTIVITY_CLEAR_TASK, so the old screens are not
        // kept under it.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void teacherPhotoOpensLarge() {
        DashboardActivity d = dashboard();
        NavigationView nav = (NavigationView) d.findViewById(R.id.drawerNavigationView);
        nav.getHeaderView(0).findViewById(R.id.circleView).performClick();
        ImageView zoom = TestSupport.dialog().findViewById(R.id.imageZoomView);
        // The photo loads after the dialog opens, so the wait ends once it holds a bitmap.
        TestSupport.waitFor(() -> zoom.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) zoom.getDrawable()).getBitmap() != null);
    }

    @Test
    public void poweredByTextOpensItsAddress() {
        DashboardActivity d = dashboard();
        // nothing published in Remote Config: no update dialog
        assertNull(shownDialog("New version available"));
        TextView powered = (TextView) d.findViewById(R.id.txtVersionCode);
        assertEquals("Powered by V3M( 1.0 )", powered.getText().toString());
        powered.performClick();
        Intent i = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // Tapping the powered-by text opens the vendor address in a view intent.
        assertEquals("http://vendor.example", i.getDataString());
    }

    @Test
    public void publishedNewVersionAsksForUpdate() throws Exception {
        // A temporary properties file publishes a forced update to version 9.9 with a store
        // address.
        File config = File.createTempFile("remoteconfig", ".properties");
        Files.write(config.toPath(), ("force_update_required=true\nforce_update_current_version=9.9\n"
                + "force_update_store_url=http://store.example/teacherapp\n").getBytes());
        System.setProperty("firebase.remoteconfig", config.getPath());
        try {
            ((App) RuntimeEnvironment.getApplication()).onCreate();
            DashboardActivity d = dashboard();
            AlertDialog update = shownDialog("New version available");
            // The positive button opens the store in a new task and leaves the dashboard running;
            // the negative button finishes it.
            update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            Intent store = shadowOf(d).getNextStartedActivity();
            assertEquals("http://store.example/teacherapp", store.getDataString());
            assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            assertFalse(d.isFinishing());
            update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
            assertTrue(d.isFinishing());
        } finally {
            // The property is cleared in finally, so later tests see no published update.
            System.clearProperty("firebase.remoteconfig");
        }
    }

    static void addHoliday(String date, String name) {
        JsonObject r = new JsonObject();
        // nextId gives a holiday id not yet in the table.
        r.addProperty("HolidayId", "" + Backend.nextId("holidays", "HolidayId"));
        r.addProperty("BranchCode", "B1");
        r.addProperty("HolidayName", name);
        r.addProperty("HolidayType", "School Holiday");
        r.addProperty("HolidayRemarks", "Declared by the principal");
        r.addProperty("HolidayStartDate", date);
        // A one-day holiday: start and end are the same MM/dd/yyyy date the calendar cells use.
        r.addProperty("HolidayEndDate", date);
        Backend.table("holidays").add(r);
    }

    /** Presses the button until the session-bound toast shows; gives the month titles passed. */
    static List<String> stepToBound(EventActivity ev, int button) {
        List<String> months = new ArrayList<>();
        // Toasts are reset so the loop stops only at the toast its own clicks raise.
        ShadowToast.reset();
        // At most 13 clicks, so a bound that never shows its toast fails the assertion rather than
        // looping for ever.
        for (int n = 0; n < 13 && ShadowToast.getTextOfLatestToast() == null; n++) {
            ev.findViewById(button).performClick();
            idle();
            // The month title is recorded after every click, including the click that only raises
            // the toast and stays on the last month.
            months.add(((TextView) ev.findViewById(R.id.tv_month)).getText().toString());
        }
        assertEquals(SESSION_ONLY, ShadowToast.getTextOfLatestToast());
        return months;
    }

    @Test
    public void eventsTileShowsHolidayMonthWithinTheSession() {
        // Today in the US MM/dd/yyyy form, the same form as the calendar cells and the holiday
        // dates.
        String today = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
        addHoliday(today, "Sports Holiday");
        addHoliday(today, "Founders Day");
        DashboardActivity d = dashboard();
        TestSupport.tile(d, "Events");
        TestSupport.waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        EventActivity ev = (EventActivity) TestSupport.follow(d);
        GridView grid = ev.findViewById(R.id.gv_calendar);
        Set<String> holidays = new HashSet<>();
        for (int i = 0; i < Backend.table("holidays").size(); i++)
            holidays.add(Backend.table("holidays").get(i).getAsJsonObject().get("HolidayStartDate").getAsString());
        int plain = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // A cell counts as tinted when its background color is not 0; it must be tinted
            // exactly when its date is a holiday start date.
            boolean tinted = ((ColorDrawable) grid.getAdapter().getView(i, null, grid).getBackground()).getColor() != 0;
            assertEquals(EVAdapter.day_string.get(i), holidays.contains(EVAdapter.day_string.get(i)), tinted);
            // plain ends as the last non-blank day that is not a holiday, used below for the
            // no-holiday tap.
            if (!tinted && !EVAdapter.day_string.get(i).isEmpty()) plain = i;
        }

        TestSupport.tapRow(grid, EVAdapter.day_string.indexOf(today));
        String listed = message(TestSupport.dialog());
        // Both holidays added for today are listed, the first with its type in parentheses.
        assertTrue(listed, listed.contains("Sports Holiday (School Holiday)") && listed.contains("Founders Day"));
        TestSupport.tapRow(grid, plain);
        assertEquals("No holiday on this day.", ShadowToast.getTextOfLatestToast());

        int from = TestSupport.year();
        // Stepping back ends at April of the current year, the session's first month.
        List<String> back = stepToBound(ev, R.id.ib_prev);
        assertEquals("April " + from, back.get(back.size() - 1));
        List<String> forward = stepToBound(ev, R.id.Ib_next);
        // From April forward there are eleven months to March, plus the click at the bound that
        // keeps March, twelve titles in all.
        assertEquals(12, forward.size());
        assertEquals("May " + from, forward.get(0));
        assertEquals("March " + (from + 1), forward.get(10));
    }

    @Test
    public void calendarTileShowsSchoolSchedule() {
        DashboardActivity d = dashboard();
        TestSupport.tile(d, "Calendar");
        Activity s = TestSupport.follow(d);
        ListView list = s.findViewById(R.id.lvSchoolSchedule);
        // More than one child means the header and the holiday rows have been laid out.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1);
        // The schedule list has one row per holiday in Backend.
        assertEquals(Backend.table("holidays").size(), list.getAdapter().getCount());
        int y = TestSupport.year();
        assertTrue(TestSupport.texts(s), TestSupport.texts(s).contains("Session starts\n04/01/" + y + "\nSession ends\n03/31/" + (y + 1) + "\n"
                + "School starts\n08:00 AM\nSchool ends\n02:30 PM\nHolidays\n"
                + "Independence Day\nFrom : 08/15/" + y + "\nTo : 08/15/" + y + "\nGandhi Jayanti\nFrom : 10/02/" + y + "\n"));
    }

    @Test
    public void profileTileShowsTeacherProfileAndPhoto() {
        DashboardActivity d = dashboard();
        TestSupport.tile(d, "Profile");
        Activity p = TestSupport.follow(d);
        ImageView photo = p.findViewById(R.id.imgEmpolyee);
        // The wait ends only when a bitmap is shown that is not the ic_nopic placeholder.
        TestSupport.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap() != null
                && shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.ic_nopic);
        String texts = TestSupport.texts(p);
        // The value expected under "Date of joining" is read from the employee row's DOB field
        // rather than written out.
        String joined = Backend.row("employees", "EmployeeId", "T100").get("DOB").getAsString();
        assertTrue(texts, texts.contains("Asha Rao\nClass Teacher\nDate of joining\n" + joined + "\nContact no.\n+91 9876500100\n"
                + "Attendance\n96%\nClass teacher of\nV-A, VI-A\nAddress\n12 Lake Road\nSubject taught\nMathematics\n"));
        photo.performClick();
        ImageView zoom = TestSupport.dialog().findViewById(R.id.imageZoomView);
        TestSupport.waitFor(() -> zoom.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) zoom.getDrawable()).getBitmap() != null);
    }

    /** Shows the day's month on the calendar and touches the day's cell, as a finger would. */
    static void touchDay(CalendarView cal, int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, 1);
        // The calendar jumps to the first of the month without animation, centred, so that month's
        // page is built.
        cal.setDate(c.getTimeInMillis(), false, true);
        View[] page = {null};
        // The page must be found and laid out, since the day's bounds are only known after layout.
        TestSupport.waitFor(() -> (page[0] = monthView(cal, year, month)) != null && page[0].getWidth() > 0);
        Rect r = new Rect();
        // getBoundsForDay is not public, so it is called by reflection to fill r with the day's
        // cell.
        ReflectionHelpers.callInstanceMethod(page[0], "getBoundsForDay", ClassParameter.from(int.class, day), ClassParameter.from(Rect.class, r));
        long t = SystemClock.uptimeMillis();
        page[0].dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
        // A down and an up at the cell's centre 50 ms apart make a tap.
        page[0].dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0));
        idle();
    }

    /** The calendar's page of that month, once it is laid out. */
    static View monthView(View v, int year, int month) {
        // A month page is matched by its class name and its mYear and mMonth fields; otherwise the
        // children are searched depth first.
        if (v.getClass().getSimpleName().equals("SimpleMonthView") && (int) ReflectionHelpers.getField(v, "mYear") == year
                && (int) ReflectionHelpers.getField(v, "mMonth") == month) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View m = monthView(((ViewGroup) v).getChildAt(i), year, month);
            if (m != null) return m;
        }
        return null;
    }

    static List<String> shownEvents(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh by the adapter; rows of other days are not visible, so only
            // the tapped day's events are listed.
            View row = list.getAdapter().getView(i, null, list);
            if (row.getVisibility() == View.VISIBLE)
                out.add(((TextView) row.findViewById(R.id.tvEventText)).getText().toString());
        }
        return out;
    }

    @Test
    public void schoolEventsListTheTappedDay() {
        TestSupport.signIn();
        NewEventActivity ev = TestSupport.launch(NewEventActivity.class, null);
        CalendarView cal = (CalendarView) ev.findViewById(R.id.evCalendarView);
        ListView list = (ListView) ev.findViewById(R.id.lvEventDetails);
        // The wait ends once a loading dialog has been shown and dismissed, that is, when the
        // event load is done.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        touchDay(cal, TestSupport.year(), Calendar.DECEMBER, 18);
        // The adapter holds every event; a tap only changes which rows are visible.
        assertEquals(Backend.table("activityEvents").size(), list.getAdapter().getCount());
        assertEquals(List.of("Science Exhibition", "Parent Teacher Meeting"), shownEvents(list));
        touchDay(cal, TestSupport.year(), Calendar.NOVEMBER, 14);
        assertEquals(List.of("Children's Day Celebration"), shownEvents(list));
    }

    @Test
    public void failedEventLoadSaysNoRecord() {
        // The event route is replaced with one that throws; EventRoutes.register() in finally puts
        // the usual routes back for later tests.
        Backend.get("GetSchoolActivityEvent", q -> {
            throw new Exception("service down");
        });
        try {
            TestSupport.signIn();
            NewEventActivity ev = TestSupport.launch(NewEventActivity.class, null);
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("error", ShadowToast.getTextOfLatestToast());
            touchDay((CalendarView) ev.findViewById(R.id.evCalendarView), TestSupport.year(), Calendar.DECEMBER, 18);
            // After a failed load, tapping any day says no record was found.
            assertEquals("No record found.", ShadowToast.getTextOfLatestToast());
        } finally {
            EventRoutes.register();
        }
    }
}
