// Tests of class attendance, leave, discipline, transport and late marking, through the app's screens.
package in.v3m.teacherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static in.v3m.teacherapp.TestSupport.click;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import backend.Backend;

/**
 * Drives the real activities under Robolectric. Each test checks both what a screen shows and the
 * rows that end up in Backend's tables.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    /**
     * Stored rows hold dates as MM-dd-yyyy, so stored() matches today's rows by this text. The
     * holiday rows use MM/dd/yyyy instead.
     */
    static final String TODAY = new SimpleDateFormat("MM-dd-yyyy").format(new Date());
    /**
     * This must match the confirmation text exactly, since yes() waits for a dialog with this
     * message.
     */
    static final String SUBMIT = "Are you sure,you want to submit attendance?";

    @Before
    public void setUp() {
        // Backend's tables are prepared first, and the holiday rows are then cleared from them.
        TestSupport.backend();
        // The roll must be open today, whatever the seed calendar says about this date.
        while (Backend.table("holidays").size() > 0) Backend.table("holidays").remove(0);
    }

    /** Signs in and waits for the dashboard to have its tiles, the teacher's classes and the session. */
    private DashboardActivity dashboard() {
        // teacherClassSection is static, so it is cleared before signing in. Otherwise two entries
        // left over from an earlier test would satisfy size() == 2 at once.
        MainModel.teacherClassSection.clear();
        DashboardActivity d = (DashboardActivity) TestSupport.follow(TestSupport.signIn());
        // The dashboard counts as ready only when all three have arrived: ATTLateMarking among the
        // tiles, two class sections and a non-empty session end date.
        TestSupport.waitFor(() -> d.imgList.contains("ATTLateMarking") && MainModel.teacherClassSection.size() == 2
                && !d.SessionEndDate.isEmpty());
        return d;
    }

    /**
     * Taps the tile and returns the Intent the dashboard started, so a test can launch that screen
     * with exactly the same extras.
     */
    private static Intent tap(DashboardActivity d, String tile) {
        TestSupport.tile(d, tile);
        return TestSupport.screen(d);
    }

    private static ListView rows(Activity a, int list, int count) {
        ListView lv = a.findViewById(list);
        // Waits until the ListView has laid out exactly count rows, because rows are read by
        // position with getChildAt.
        TestSupport.waitFor(() -> lv.getChildCount() == count);
        return lv;
    }

    /** Lets the roll's opening load run out, then taps Load, as the teacher does, and lets that load run out. */
    private static ListView load(Activity a) {
        // Load is tapped only after the opening load's progress dialog is gone, and the rows are
        // read only after Load's own dialog is gone. Otherwise a late opening load could overwrite
        // them.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(a, "Load");
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return rows(a, R.id.lstStudentAttendance, 4);
    }

    private static View row(ListView lv, int i, int id) {
        return lv.getChildAt(i).findViewById(id);
    }

    private static String status(ListView lv, int i) {
        // Runs pending main-thread work first, so the text read reflects the most recent tap.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) row(lv, i, R.id.btnAttStatus)).getText().toString();
    }

    /** Waits for the dialog with this message and answers Yes or OK. */
    private static void yes(String message) {
        TestSupport.answer(message, DialogInterface.BUTTON_POSITIVE);
    }

    /** Sets a picker dialog and taps its OK. */
    private static void press(AlertDialog dialog) {
        // The picker keeps the value set through updateTime or updateDate only once its OK runs,
        // which is why every setter ends here.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    private static void waitToast(String text) {
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void setTime(Activity a, int hour, int minute) {
        a.findViewById(R.id.btnAttTime).performClick();
        TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
        t.updateTime(hour, minute);
        press(t);
    }

    private static void setDate(Activity a, int button, Calendar c) {
        a.findViewById(button).performClick();
        DatePickerDialog p = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as is the month argument of updateDate, so it is passed
        // through unchanged.
        p.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        press(p);
    }

    /** Puts a row into the stand-in's store, as another device or the office would have. */
    private static void add(String table, String... kv) {
        JsonObject r = new JsonObject();
        // Arguments are read as key, value pairs: add("t", "a", "1", "b", "2") stores
        // {"a":"1","b":"2"}. An odd count throws on the last key.
        for (int i = 0; i < kv.length; i += 2) r.addProperty(kv[i], kv[i + 1]);
        Backend.table(table).add(r);
    }

    private static String stored(String table, String key, String value, String field) {
        // Returns the field from the first row that matches the key and whose JSON text contains
        // TODAY anywhere. Rows from other days are skipped, and null means no such row.
        for (JsonObject r : Backend.rows(table, key, value)) if (r.toString().contains(TODAY)) return r.get(field).getAsString();
        return null;
    }

    @Test
    public void rollIsToggledSubmittedAndThenLocked() {
        DashboardActivity d = dashboard();
        Activity a = TestSupport.launch(AttendanceActivity.class, tap(d, "Attendance"));
        ListView lv = load(a);
        assertTrue(TestSupport.texts(a).contains("P : 4\nA : 0\nSubmitted At : N/S"));

        // Row 1 is tapped once and becomes A; row 2 is tapped twice and returns to P, so each tap
        // toggles the status.
        row(lv, 1, R.id.btnAttStatus).performClick();
        row(lv, 2, R.id.btnAttStatus).performClick();
        row(lv, 2, R.id.btnAttStatus).performClick();
        assertEquals("A", status(lv, 1));
        assertEquals("P", status(lv, 2));
        assertTrue(TestSupport.texts(a).contains("P : 3\nA : 1"));

        // The chosen time of 9:05 later appears as "Submitted At : 9:05 AM".
        setTime(a, 9, 5);
        click(a, "Submit");
        yes(SUBMIT);
        // The first yes answers the confirmation and the second closes the success dialog.
        yes("Attendance submitted successfully.");
        TestSupport.waitFor(() -> TestSupport.texts(a).contains("Submitted At : 9:05 AM"));
        assertEquals("A", stored("attendance", "StudentNo", "ST002", "AttStatus"));
        assertEquals("P", stored("attendance", "StudentNo", "ST003", "AttStatus"));

        // After submission the list is refreshed. A tap on a row is refused with a toast and does
        // not change its status.
        row(rows(a, R.id.lstStudentAttendance, 4), 0, R.id.btnAttStatus).performClick();
        assertEquals("Already marked.", ShadowToast.getTextOfLatestToast());
        assertEquals("P", status(lv, 0));
        click(a, "Submit");
        // A second Submit shows the already-marked dialog instead of asking for confirmation.
        assertEquals("Attendance is already marked.", String.valueOf(shadowOf(TestSupport.dialog()).getMessage()));
    }

    @Test
    public void rollTakenElsewhereMeanwhileIsRefused() {
        DashboardActivity d = dashboard();
        Activity a = TestSupport.launch(AttendanceActivity.class, tap(d, "Attendance"));
        load(a);
        // The roll for the loaded class C5/S5A is added after the screen loaded, so the submit
        // meets a roll already taken and ends with the administrator message.
        add("attendanceRolls", "ClassCode", "C5", "SectionId", "S5A", "AttDate", TODAY, "SubmittedDT", "8:55 AM");
        click(a, "Submit");
        yes(SUBMIT);
        yes("Please contact administrator.");
    }

    @Test
    public void holidayRefusesMarking() {
        String day = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
        // Today's date is written as both start and end of the holiday for branch B1.
        add("holidays", "BranchCode", "B1", "HolidayStartDate", day, "HolidayEndDate", day);
        DashboardActivity d = dashboard();
        Activity a = TestSupport.launch(AttendanceActivity.class, tap(d, "Attendance"));
        ListView lv = load(a);
        row(lv, 0, R.id.btnAttStatus).performClick();
        assertEquals("You can not update attendance because holiday already marked.", ShadowToast.getTextOfLatestToast());
        assertEquals("P", status(lv, 0));
        click(a, "Submit");
        assertEquals("You can not mark attendance because holiday already marked.", String.valueOf(shadowOf(TestSupport.dialog()).getMessage()));
    }

    @Test
    public void leaveIsCheckedAppliedAndShownInTheRoll() throws Exception {
        DashboardActivity d = dashboard();
        // Kept as a controller so the roll can be paused and resumed after the leave is applied.
        ActivityController<AttendanceActivity> c = Robolectric.buildActivity(AttendanceActivity.class, tap(d, "Attendance")).setup();
        AttendanceActivity a = c.get();
        ListView lv = load(a);
        // a student picked in one class is not kept for another
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        Spinner sections = (Spinner) a.findViewById(R.id.spnAttClassSection);
        sections.setSelection(1);
        // Changing the section empties the list until Load is tapped again.
        TestSupport.waitFor(() -> lv.getChildCount() == 0);
        click(a, "Load");
        TestSupport.waitFor(() -> lv.getChildCount() == 4 && TestSupport.texts(a).contains("Arjun Reddy"));
        click(a, "Leave");
        assertEquals("Please select student first.", ShadowToast.getTextOfLatestToast());
        sections.setSelection(0);
        TestSupport.waitFor(() -> lv.getChildCount() == 0);
        click(a, "Load");
        TestSupport.waitFor(() -> lv.getChildCount() == 4 && TestSupport.texts(a).contains("Diya Patel"));
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        click(a, "Leave");
        Activity m = TestSupport.follow(a);
        // The leave screen heading shows the student's name with ControlNo 2.
        assertTrue(TestSupport.texts(m).contains("Diya Patel (2)"));
        Spinner types = m.findViewById(R.id.spnLeaveType);
        TestSupport.waitFor(() -> types.getCount() == 3);

        // The checks run in order: leave type first, then remarks, then the date range.
        click(m, "Apply");
        assertEquals("Please select leave type.", ShadowToast.getTextOfLatestToast());
        types.setSelection(1);
        click(m, "Apply");
        assertEquals("Please enter the leave remarks.", ShadowToast.getTextOfLatestToast());
        ((EditText) m.findViewById(R.id.evLeaveRemarks)).setText("Fever बुखार");

        Calendar end = Calendar.getInstance();
        end.setTime(new SimpleDateFormat("MM/dd/yyyy").parse(TestSupport.sessionEnd()));
        Calendar after = (Calendar) end.clone();
        after.add(Calendar.DATE, 1);
        // One day past the session end is refused.
        setDate(m, R.id.btnToDate, after);
        click(m, "Apply");
        assertEquals("Please select appropriate to date under session date.", ShadowToast.getTextOfLatestToast());

        // the from-date stays on today as the screen opened; the leave ends two days on, or with the session
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 2);
        if (day.after(end)) day = end;
        // The total is counted inclusively. With the to-date two days ahead, the gap is about 2 ×
        // 86400000 ms, which rounds to 2, plus 1 gives "3". Rounding absorbs the milliseconds
        // between the two getInstance calls.
        String days = "" + (1 + Math.round((day.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) / 86400000.0));
        setDate(m, R.id.btnToDate, day);
        assertEquals(days, ((TextView) m.findViewById(R.id.btnTotalDays)).getText().toString());
        click(m, "Apply");
        yes("Are you sure, you want to submit leave?");
        waitToast("Leave submitted successfully.");
        assertTrue(m.isFinishing());
        JsonObject leave = Backend.row("leaves", "StudentNo", "ST002");
        // The from-date was left as opened, so it is stored as today.
        assertEquals(TODAY, leave.get("FromDate").getAsString());
        // Checks that non-ASCII remarks are stored unchanged.
        assertEquals("Fever बुखार", leave.get("StudentComments").getAsString());
        assertEquals(days, leave.get("TotalLeaveDays").getAsString());

        // Pausing and resuming the roll is how the app returns to it; row 1 is then expected to
        // read SL and count among the absent.
        c.pause().resume();
        TestSupport.waitFor(() -> lv.getChildCount() == 4 && status(lv, 1).equals("SL"));
        assertTrue(TestSupport.texts(a).contains("P : 3\nA : 1"));
    }

    @Test
    public void leaveRangeMustRunForwards() {
        TestSupport.signIn();
        // Opens the leave screen directly with the extras it reads, without going through the
        // roll.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MarkLeaveActivity.class).putExtra("StudentNo", "ST002")
                .putExtra("StudentName", "Diya Patel").putExtra("ControlNo", "2").putExtra("SessionEndDate", TestSupport.sessionEnd());
        Activity m = TestSupport.launch(MarkLeaveActivity.class, i);
        Spinner types = m.findViewById(R.id.spnLeaveType);
        TestSupport.waitFor(() -> types.getCount() == 3);
        types.setSelection(1);
        ((EditText) m.findViewById(R.id.evLeaveRemarks)).setText("Fever");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 2);
        // A from-date two days past the to-date, which is still today, brings the toast at once
        // and leaves the total at "0".
        setDate(m, R.id.btnFromDate, day);
        assertEquals("Please select appropriate from and to date.", ShadowToast.getTextOfLatestToast());
        assertEquals("0", ((TextView) m.findViewById(R.id.btnTotalDays)).getText().toString());
        // Clears the earlier toast so that the toast checked next must come from Apply.
        ShadowToast.reset();
        click(m, "Apply");
        assertEquals("Please select appropriate from and to date.", ShadowToast.getTextOfLatestToast());
        assertNull(Backend.row("leaves", "StudentNo", "ST002"));
    }

    @Test
    public void leaveWithoutItsTypesOrItsServerIsNotTakenAsApplied() {
        TestSupport.signIn();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MarkLeaveActivity.class).putExtra("StudentNo", "ST002")
                .putExtra("StudentName", "Diya Patel").putExtra("ControlNo", "2").putExtra("SessionEndDate", TestSupport.sessionEnd());
        // the dashboard passes no session end date while its refreshes have not reached the server
        assertTrue(TestSupport.launch(MarkLeaveActivity.class, new Intent(i).putExtra("SessionEndDate", "")).isFinishing());
        // With an empty session end date, the screen closes at once with the signal toast.
        assertEquals("App is unable to connect server due to week signal.", ShadowToast.getTextOfLatestToast());
        // With GetLeaveType in Backend.broken the types never arrive, so Apply stops at the
        // leave-type check.
        Backend.broken.put("GetLeaveType", 0);
        Activity m = TestSupport.launch(MarkLeaveActivity.class, i);
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) m.findViewById(R.id.evLeaveRemarks)).setText("Fever");
        click(m, "Apply");
        assertEquals("Please select leave type.", ShadowToast.getTextOfLatestToast());

        Backend.broken.remove("GetLeaveType");
        // Only the apply call now fails, so the types load and the submit reaches the server.
        Backend.broken.put("ApplyForNewLeave", 0);
        Activity again = TestSupport.launch(MarkLeaveActivity.class, i);
        Spinner types = again.findViewById(R.id.spnLeaveType);
        TestSupport.waitFor(() -> types.getCount() == 3);
        types.setSelection(1);
        ((EditText) again.findViewById(R.id.evLeaveRemarks)).setText("Fever");
        click(again, "Apply");
        yes("Are you sure, you want to submit leave?");
        waitToast("App is unable to connect server due to week signal.");
        // The screen stays open after the failed apply and no leave row is stored.
        assertTrue(!again.isFinishing());
        assertNull(Backend.row("leaves", "StudentNo", "ST002"));
    }

    @Test
    public void submitThatCannotReachTheServerIsNotReportedAsDone() {
        DashboardActivity d = dashboard();
        Activity a = TestSupport.launch(AttendanceActivity.class, tap(d, "Attendance"));
        load(a);
        // The service URL now points at a local port where the connection fails, so the submit
        // ends with the signal message instead of success.
        MainModel.service_url = "http://127.0.0.1:9/MOBService.svc";
        click(a, "Submit");
        yes(SUBMIT);
        yes("App is unable to connect server due to week signal.");
    }

    @Test
    public void defaultersAreMarkedAtOnceAndCounted() {
        DashboardActivity d = dashboard();
        Activity s = TestSupport.launch(StudentDisciplineActivity.class, tap(d, "Discipline"));
        // Totals read zero before Search.
        TestSupport.waitFor(() -> TestSupport.texts(s).contains("Total : 0"));
        click(s, "Search");
        ListView lv = rows(s, R.id.lstStudentDefaulter, 4);
        assertTrue(TestSupport.texts(s).contains("Total : 4\nDefaulter : 0"));

        // Each tap toggles the row and saves it at once. Row 0 goes to 1, row 2 to 1, then row 0
        // back to 0, leaving one defaulter.
        row(lv, 0, R.id.btnAttStatus).performClick();
        waitToast("Details submitted sucessfully");
        assertEquals("1", stored("defaulters", "StudentNo", "ST001", "DefaulterStatus"));
        row(lv, 2, R.id.btnAttStatus).performClick();
        TestSupport.waitFor(() -> "1".equals(stored("defaulters", "StudentNo", "ST003", "DefaulterStatus")));
        row(lv, 0, R.id.btnAttStatus).performClick();
        TestSupport.waitFor(() -> "0".equals(stored("defaulters", "StudentNo", "ST001", "DefaulterStatus")));
        assertEquals("OK", status(lv, 0));
        assertEquals("DF", status(lv, 2));
        assertTrue(TestSupport.texts(s).contains("Defaulter : 1"));

        Spinner sections = s.findViewById(R.id.spnAttClassSection);
        sections.setSelection(1);
        // Changing the section clears both the rows and the totals.
        TestSupport.waitFor(() -> lv.getChildCount() == 0 && TestSupport.texts(s).contains("Total : 0"));
        click(s, "Search");
        TestSupport.waitFor(() -> lv.getChildCount() == 4 && TestSupport.texts(s).contains("Total : 4\nDefaulter : 0"));
        assertEquals("Arjun Reddy", ((TextView) row(lv, 0, R.id.tvStudentName)).getText().toString());
        // The old adapter is kept so the wait can tell when switching back has installed a new
        // one; the row count alone would not show it.
        Object other = lv.getAdapter();
        sections.setSelection(0);
        TestSupport.waitFor(() -> lv.getAdapter() != other);
        click(s, "Search");
        // The defaulter saved earlier in the first section is still counted after reloading.
        TestSupport.waitFor(() -> lv.getChildCount() == 4 && TestSupport.texts(s).contains("Total : 4\nDefaulter : 1"));
        assertEquals("DF", status(lv, 2));
    }

    @Test
    public void aDefaulterTappedWhileTheListReloadsIsTheStudentShownAndAFailedMarkIsReported() throws Exception {
        DashboardActivity d = dashboard();
        Activity s = TestSupport.launch(StudentDisciplineActivity.class, tap(d, "Discipline"));
        TestSupport.waitFor(() -> TestSupport.texts(s).contains("Total : 0"));
        click(s, "Search");
        ListView lv = rows(s, R.id.lstStudentDefaulter, 4);
        // a student joins the class meanwhile, first on the roll; the teacher taps Aarav during the reload
        add("students", "StudentNo", "ST000", "StudentName", "Zara Khan", "ClassCode", "C5", "SectionId", "S5A", "RollNo", "0");
        CountDownLatch gate = TestSupport.hold();
        click(s, "Search");
        TestSupport.release(gate);
        row(lv, 0, R.id.btnAttStatus).performClick();
        waitToast("Details submitted sucessfully");
        // The mark lands on ST001, the student shown in the tapped row, and not on ST000, who
        // heads the reloaded roll.
        assertEquals("1", stored("defaulters", "StudentNo", "ST001", "DefaulterStatus"));
        assertNull(stored("defaulters", "StudentNo", "ST000", "DefaulterStatus"));

        Backend.broken.put("SubmitDefaulterStudents", 0);
        row(lv, 0, R.id.btnAttStatus).performClick();
        // A failed mark is reported with the signal toast.
        waitToast("App is unable to connect server due to week signal.");
    }

    @Test
    public void routeMarksArePerPassengerAndLockedOnceSubmitted() {
        DashboardActivity d = dashboard();
        Intent route = tap(d, "TPTAttendance");
        // The route id reaches the transport screen as the extra fifthValue.
        assertEquals("R1", route.getStringExtra("fifthValue"));
        Activity t = TestSupport.launch(TransportAttendance.class, route);
        ListView lv = rows(t, R.id.lvPassengerAttendance, 4);
        assertTrue(TestSupport.texts(t).contains("S/E : 3/1"));

        // Row 0 is tapped once and becomes A; row 3 is tapped twice and returns to P.
        row(lv, 0, R.id.btnPassengerAtt).performClick();
        row(lv, 3, R.id.btnPassengerAtt).performClick();
        row(lv, 3, R.id.btnPassengerAtt).performClick();
        assertEquals("A", ((TextView) row(lv, 0, R.id.btnPassengerAtt)).getText().toString());
        assertEquals("P", ((TextView) row(lv, 1, R.id.btnPassengerAtt)).getText().toString());
        assertEquals("P", ((TextView) row(lv, 3, R.id.btnPassengerAtt)).getText().toString());
        click(t, "Submit");
        yes("Are you sure, you want to submit attendance.Once submitted,you will not be able to change.");
        waitToast("Attendance Submitted successfully");
        assertTrue(t.isFinishing());
        // Stored statuses are 0 for absent and 1 for present, not the letters shown. Each row also
        // records the route type.
        assertEquals("0", stored("transportAttendance", "PassengerId", "ST001", "AttStatus"));
        assertEquals("1", stored("transportAttendance", "PassengerId", "T101", "AttStatus"));
        assertEquals("pickup", stored("transportAttendance", "PassengerId", "ST005", "RouteType"));

        // Reopening the route shows the saved marks and refuses further taps.
        Activity again = TestSupport.launch(TransportAttendance.class, route);
        ListView lv2 = rows(again, R.id.lvPassengerAttendance, 4);
        assertEquals("A", ((TextView) row(lv2, 0, R.id.btnPassengerAtt)).getText().toString());
        row(lv2, 1, R.id.btnPassengerAtt).performClick();
        assertEquals("Transport route attendance already marked.", ShadowToast.getTextOfLatestToast());
        assertEquals("P", ((TextView) row(lv2, 1, R.id.btnPassengerAtt)).getText().toString());

        Object pickup = lv2.getAdapter();
        again.findViewById(R.id.rbDrop).performClick();
        // The drop list is a separate roll that is not yet submitted, so its rows still toggle.
        TestSupport.waitFor(() -> lv2.getAdapter() != pickup && lv2.getChildCount() == 4);
        row(lv2, 1, R.id.btnPassengerAtt).performClick();
        assertEquals("A", ((TextView) row(lv2, 1, R.id.btnPassengerAtt)).getText().toString());
    }

    @Test
    public void routeThatCannotReachTheServerIsNeitherSavedNorLeftOnScreen() throws Exception {
        DashboardActivity d = dashboard();
        Activity t = TestSupport.launch(TransportAttendance.class, tap(d, "TPTAttendance"));
        rows(t, R.id.lvPassengerAttendance, 4);
        Backend.broken.put("SubmitTransportAttendance", 0);
        click(t, "Submit");
        yes("Are you sure, you want to submit attendance.Once submitted,you will not be able to change.");
        waitToast("App is unable to connect server due to week signal.");
        // After a failed submit the screen stays open.
        assertTrue(!t.isFinishing());

        Backend.broken.put("GetPassangerListForAttendance", 0);
        t.findViewById(R.id.rbDrop).performClick();
        waitToast("No record found.");
        // A failed passenger load leaves no rows, and Submit then refuses with the no-record
        // toast.
        rows(t, R.id.lvPassengerAttendance, 0);
        ShadowToast.reset();
        click(t, "Submit");
        assertEquals("No record found.", ShadowToast.getTextOfLatestToast());
        assertNull(stored("transportAttendance", "PassengerId", "ST001", "AttStatus"));

        // the teacher goes back to pickup and, while it loads, to drop, whose load fails
        Backend.broken.clear();
        CountDownLatch pickup = TestSupport.hold();
        t.findViewById(R.id.rbPickup).performClick();
        CountDownLatch drop = TestSupport.hold();
        t.findViewById(R.id.rbDrop).performClick();
        // The pickup load is let through first and the failing drop load last; the list is
        // expected to end up empty, with Submit refused.
        TestSupport.release(pickup);
        Backend.broken.put("GetPassangerListForAttendance", 0);
        ShadowToast.reset();
        TestSupport.release(drop);
        waitToast("No record found.");
        rows(t, R.id.lvPassengerAttendance, 0);
        click(t, "Submit");
        assertEquals("No record found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lateComersAreMarkedPresentWithTheirTime() {
        DashboardActivity d = dashboard();
        Activity late = TestSupport.launch(MarkeLateStudentAttendanceActivity.class, tap(d, "ATTLateMarking"));
        ListView lv = rows(late, R.id.lstStudentAttendance, 4);
        row(lv, 1, R.id.btnAttStatus).performClick();
        // Before today's roll is submitted, late marking is refused.
        assertEquals("Please submit today's attendance first.", ShadowToast.getTextOfLatestToast());

        // the roll of V-A taken this morning with Diya absent
        add("attendanceRolls", "ClassCode", "C5", "SectionId", "S5A", "AttDate", TODAY, "SubmittedDT", "8:30 AM");
        // The morning roll records Diya (ST002) as absent and the other three as present, each
        // with LateTime 0.
        for (String no : new String[] {"ST001", "ST002", "ST003", "ST004"}) {
            add("attendance", "StudentNo", no, "AttDate", TODAY, "AttStatus", no.equals("ST002") ? "A" : "P", "LateTime", "0");
        }
        click(late, "Load");
        TestSupport.waitFor(() -> TestSupport.texts(late).contains("P : 3\nA : 1\nSubmitted At : 8:30 AM"));

        row(lv, 0, R.id.btnAttStatus).performClick();
        // A present student can't be marked late.
        assertEquals("Only an absent student can be marked late.", ShadowToast.getTextOfLatestToast());
        // The time is set before tapping, and the row then shows it beside the student's name.
        setTime(late, 9, 20);
        row(lv, 1, R.id.btnAttStatus).performClick();
        assertEquals("P", status(lv, 1));
        assertTrue(TestSupport.texts(late).contains("Diya Patel (9:20 AM)"));
        click(late, "Submit");
        yes("Are you sure,you want to submit late attendance?");
        yes("Late attendance submitted successfully.");
        TestSupport.waitFor(() -> TestSupport.texts(late).contains("P : 4\nA : 0"));
        assertTrue(TestSupport.texts(late).contains("Diya Patel (9:20 AM)"));
        // The late time is stored in the student's attendance row for today.
        assertEquals("9:20 AM", stored("attendance", "StudentNo", "ST002", "LateTime"));

        Activity roll = TestSupport.launch(AttendanceActivity.class, tap(d, "Attendance"));
        load(roll);
        // The main roll reflects the late mark and keeps the original submission time of 8:30 AM.
        TestSupport.waitFor(() -> TestSupport.texts(roll).contains("P : 4\nA : 0\nSubmitted At : 8:30 AM"));
    }
}
