/*
 * Drives the teacher's daily activity, student activity and fire drill screens under Robolectric,
 * checking both what each screen shows and the rows Backend holds afterwards. Each test signs in
 * through tile() and moves between screens with open(), which builds the next activity from the
 * intent the current one started. open() keeps the controller, so a screen can be paused and
 * resumed to make it load again. reloaded() notes the bound list adapter before a step and waits
 * until a different one is bound, so later checks read freshly loaded rows. row() expands month
 * groups until a title shows and taps that row, which picks it for the next button click.
 */
package in.v3m.teacherapp;

// Tests of the daily activity, student activity and fire drill screens against the back-end stand-in.

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static in.v3m.teacherapp.TestSupport.answer;
import static in.v3m.teacherapp.TestSupport.click;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

// A tall screen, so every row of a list is laid out at once.
@Config(qualifiers = "h1000dp")
@RunWith(RobolectricTestRunner.class)
public class DailyTest {

    /**
     * Year from TestSupport.year(), used to build month headers such as "November-<y>  (1)" and
     * the dates in expected detail texts.
     */
    int y;

    @Before
    public void setUp() {
        // Runs before every test; the tests rely on rows such as "Clay modelling", "Art contest"
        // and the four V-A students being present after this call.
        TestSupport.backend();
        y = TestSupport.year();
    }

    @Test
    public void dailyActivityIsCreatedGetsAnImageAndIsPublished() throws Exception {
        // The controller is kept so reload() can pause and resume the list after the form and
        // gallery close.
        ActivityController<?> daily = tile("DailyActivity");
        Activity a = daily.get();
        chooseClass(a, "V-A");
        // A month header is the month name, a dash, the year, two spaces and the activity count in
        // parentheses; V-A starts with one November activity.
        assertTrue(TestSupport.texts(a).contains("November-" + y + "  (1)"));

        click(a, "New");
        // The form is the screen that the New button started.
        ActivityController<?> form = open(a);
        assertTrue(TestSupport.texts(form.get()).contains("New Activity (V-A)"));
        ((EditText) form.get().findViewById(R.id.tvActTitle)).setText("Puppet show");
        ((EditText) form.get().findViewById(R.id.tvActDescription)).setText("Glove puppets made in class. कठपुतली");
        // Submitting asks for confirmation and then shows a success dialog; only after both
        // positive answers is the form finishing.
        form.get().findViewById(R.id.btnSubmitActivity).performClick();
        answer("Are you sure, you want to create activity?", DialogInterface.BUTTON_POSITIVE);
        answer("Activity created successfully.", DialogInterface.BUTTON_POSITIVE);
        assertTrue(form.get().isFinishing());
        // The stored description keeps the Devanagari text unchanged, so non-ASCII input survives
        // the round trip to the server.
        assertEquals("Glove puppets made in class. कठपुतली", Backend.row("dailyActivities", "ActivityName", "Puppet show").get("Description").getAsString());

        // The list is loaded again on resume, so the new activity only shows after the pause and
        // resume.
        reload(daily);
        View row = row(a, "Puppet show");
        assertEquals("Not Published", ((TextView) row.findViewById(R.id.imgDetailView)).getText().toString());
        // row() has just tapped "Puppet show", so Publish acts on it and is refused while it has
        // no image.
        click(a, "Publish");
        assertEquals("You cannot publish activity as image has not been uploaded.", ShadowToast.getTextOfLatestToast());

        click(a, "Images");
        ActivityController<?> gallery = open(a);
        // An empty gallery reports "No record found."; waiting for that toast means its first load
        // is over before Upload is tapped.
        TestSupport.waitFor(() -> "No record found.".equals(ShadowToast.getTextOfLatestToast()));
        click(gallery.get(), "Upload");
        // The upload screen is the one the gallery's Upload button started; upload() finishes it.
        upload(open(gallery.get()).get(), "Puppets on stage");
        // Pausing and resuming the gallery makes it load its images again, now including the new
        // one.
        gallery.pause().resume();
        ListView images = gallery.get().findViewById(R.id.lstActivityGallery);
        TestSupport.waitFor(() -> TestSupport.texts(gallery.get()).contains("Puppets on stage"));
        JsonObject stored = Backend.row("dailyImages", "Remarks", "Puppets on stage");
        // The stored image is an address under the service's files path rather than the picture
        // data itself.
        assertTrue(stored.get("ActivityImage").getAsString().startsWith("http://service.example/files/"));
        assertEquals(1, images.getAdapter().getCount());

        click(gallery.get(), "Back");
        // The daily list is reloaded and the row tapped again, so Publish now sees the uploaded
        // image.
        reload(daily);
        row(a, "Puppet show");
        click(a, "Publish");
        answer("Are you sure, you want to publish activity ?", DialogInterface.BUTTON_POSITIVE);
        // Confirming the success dialog makes the list load again; reloaded() waits for that, so
        // the next row lookup reads the new status.
        reloaded(a, () -> answer("Activity published successfully.", DialogInterface.BUTTON_POSITIVE));
        row = row(a, "Puppet show");
        assertEquals("Published", ((TextView) row.findViewById(R.id.imgDetailView)).getText().toString());

        // A published activity takes no more changes.
        click(a, "Publish");
        assertEquals("Activity is already published.", ShadowToast.getTextOfLatestToast());
        click(a, "Images");
        // Opening the gallery of a published activity still lists its images; only Upload is
        // refused.
        ActivityController<?> published = open(a);
        TestSupport.waitFor(() -> TestSupport.texts(published.get()).contains("Puppets on stage"));
        click(published.get(), "Upload");
        assertEquals("You cannot upload activity image as it is already published.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dayCareActivityIsForTheStudentPickedFromTheClassList() {
        // No controller is kept because this test never reloads the list.
        Activity a = tile("DailyActivity").get();
        chooseClass(a, "V-A");
        click(a, "New");
        ActivityController<?> form = open(a);
        NewDailyActivity n = (NewDailyActivity) form.get();

        // pickStudent() chooses day care, picks the student from the class list and returns to the
        // form.
        pickStudent(form, "Kabir Singh");
        // Going back to a whole-class activity drops the student.
        n.findViewById(R.id.rdoDailyActivity).performClick();
        assertEquals(View.GONE, n.findViewById(R.id.tvSelectedStudent).getVisibility());
        // studentId is a static field of NewDailyActivity, so it is read on the class rather than
        // on the form.
        assertEquals("", NewDailyActivity.studentId);

        pickStudent(form, "Isha Nair");
        // After a pick the day-care radio button stays checked, so the activity is saved for that
        // student.
        assertTrue(((RadioButton) n.findViewById(R.id.rdoDateCare)).isChecked());
        ((EditText) n.findViewById(R.id.tvActTitle)).setText("Nap time");
        ((EditText) n.findViewById(R.id.tvActDescription)).setText("Slept well after lunch.");
        n.findViewById(R.id.btnSubmitActivity).performClick();
        answer("Are you sure, you want to create activity?", DialogInterface.BUTTON_POSITIVE);
        answer("Activity created successfully.", DialogInterface.BUTTON_POSITIVE);
        // ST004 is the id Backend holds for Isha Nair, the second pick; the first pick was dropped
        // by the whole-class radio.
        assertEquals("ST004", Backend.row("dailyActivities", "ActivityName", "Nap time").get("ForStudent").getAsString());
    }

    @Test
    public void deletingTheLastImageStopsPublishingAndSixImagesAreTheMost() {
        ActivityController<?> daily = tile("DailyActivity");
        Activity a = daily.get();
        chooseClass(a, "V-A");
        // "Clay modelling" starts with one image, "Clay elephants", so one delete leaves it with
        // none.
        row(a, "Clay modelling");
        click(a, "Images");
        ActivityController<?> gallery = open(a);
        Activity g = gallery.get();
        ListView images = g.findViewById(R.id.lstActivityGallery);
        TestSupport.waitFor(() -> TestSupport.texts(g).contains("Clay elephants"));
        // Delete with no image tapped is refused with a toast and asks nothing.
        click(g, "Delete");
        assertEquals("Please select an activity image.", ShadowToast.getTextOfLatestToast());
        // Tapping the first image row picks it for Delete.
        TestSupport.tapRow(images, 0);
        click(g, "Delete");
        answer("Are you sure, you want to delete activity image?", DialogInterface.BUTTON_POSITIVE);
        answer("Activity image deleted successfully.", DialogInterface.BUTTON_POSITIVE);
        // The gallery loads its list again after the delete; the wait ends once it is empty.
        TestSupport.waitFor(() -> images.getAdapter().getCount() == 0);
        // The deleted image is no longer picked, so a second Delete is refused the same way.
        click(g, "Delete");
        assertEquals("Please select an activity image.", ShadowToast.getTextOfLatestToast());

        // Leaving by the back press rather than the Back button also returns to the daily list.
        g.onBackPressed();
        reload(daily);
        row(a, "Clay modelling");
        click(a, "Publish");
        // With its only image deleted, the activity can no longer be published.
        assertEquals("You cannot publish activity as image has not been uploaded.", ShadowToast.getTextOfLatestToast());

        // "Nature walk" already has six images, the last captioned "Leaf 6", so Upload is refused
        // at that count.
        row(a, "Nature walk");
        click(a, "Images");
        ActivityController<?> full = open(a);
        TestSupport.waitFor(() -> TestSupport.texts(full.get()).contains("Leaf 6"));
        click(full.get(), "Upload");
        assertEquals("You cannot upload more than six images.", ShadowToast.getTextOfLatestToast());

        // A class-section without activities shows an empty list, not the last one.
        chooseClass(a, "VI-A");
        // VI-A has no activities, so the list has no adapter at all rather than keeping V-A's.
        assertEquals(null, ((ExpandableListView) a.findViewById(R.id.elvActivitylist)).getExpandableListAdapter());
        click(a, "Images");
        // Changing the class-section also clears the picked activity, so Images asks for one.
        assertEquals("Please select an activity.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void studentActivityIsActivatedThenSubmittedInOrder() {
        // The "Activity" tile opens the student activity list, which loads without a class choice.
        ActivityController<?> list = tile("Activity");
        Activity a = list.get();
        // hasMonths() is true only once at least one month group is bound.
        TestSupport.waitFor(() -> hasMonths(a));
        assertTrue(TestSupport.texts(a).contains("December-" + y + "  (3)"));
        assertEquals("New", status(row(a, "Art contest")));

        click(a, "Activate");
        // Answering No first leaves the activity New; the second attempt answers Yes.
        answer("Are you sure, you want to activate selected activity?", DialogInterface.BUTTON_NEGATIVE);
        click(a, "Activate");
        answer("Are you sure, you want to activate selected activity?", DialogInterface.BUTTON_POSITIVE);
        reloaded(a, () -> answer("Activity marked as active successfully.", DialogInterface.BUTTON_POSITIVE));
        assertEquals("Activated", status(row(a, "Art contest")));

        click(a, "Activate");
        // An activated activity cannot be activated again; Submit is the only next step.
        assertEquals("Selected activity is already activated.", ShadowToast.getTextOfLatestToast());
        click(a, "Submit");
        answer("Are you sure, you want to submit selected activity?", DialogInterface.BUTTON_POSITIVE);
        reloaded(a, () -> answer("Activity submitted successfully.", DialogInterface.BUTTON_POSITIVE));
        assertEquals("Submitted", status(row(a, "Art contest")));
        click(a, "Activate");
        // After submission Activate names the submitted state instead of the activated one.
        assertEquals("Selected activity is already submitted.", ShadowToast.getTextOfLatestToast());

        row(a, "Quiz week");
        click(a, "Details");
        // follow() gives the details screen the Details button started; its texts are joined with
        // newlines, hence the "\n" separators below.
        String details = TestSupport.texts(TestSupport.follow(a));
        assertTrue(details, details.contains("Quiz week\n05 Dec " + y + "\nDescription\nGeneral knowledge quiz for class V.\nTeacher note\nPrepare five rounds."));
    }

    @Test
    public void studentActivityImagesAreUploadedUntilSubmitted() {
        Activity a = tile("Activity").get();
        TestSupport.waitFor(() -> hasMonths(a));
        row(a, "Quiz week");
        click(a, "Images");
        ActivityController<?> gallery = open(a);
        TestSupport.waitFor(() -> TestSupport.texts(gallery.get()).contains("Quiz round one"));
        click(gallery.get(), "Upload");
        // "Quiz week" had one image, so the upload brings the count to two.
        upload(open(gallery.get()).get(), "Final round");
        gallery.pause().resume();
        TestSupport.waitFor(() -> TestSupport.texts(gallery.get()).contains("Final round"));
        assertEquals(2, ((ListView) gallery.get().findViewById(R.id.lstActivityGallery)).getAdapter().getCount());

        // "Essay writing" is already submitted, so its gallery opens but takes no uploads.
        row(a, "Essay writing");
        click(a, "Images");
        Activity submitted = open(a).get();
        // Waiting for the screen title keeps Upload from being tapped before the gallery has
        // loaded the activity's state.
        TestSupport.waitFor(() -> TestSupport.texts(submitted).contains("Activity Images"));
        click(submitted, "Upload");
        assertEquals("You cannot upload activity image as it is submitted.", ShadowToast.getTextOfLatestToast());

        // a new visit starts with no activity picked
        Activity again = tile("Activity").get();
        // A fresh dashboard and list are built, so only state that outlives a screen could leave
        // an activity picked.
        TestSupport.waitFor(() -> hasMonths(again));
        click(again, "Images");
        assertEquals("Please select an activity.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fireDrillMembersAreMarkedAtOnceWhileTheDrillIsOpen() {
        Activity drills = tile("FireDrill").get();
        ListView lv = drills.findViewById(R.id.lvFireDrill);
        TestSupport.waitFor(() -> TestSupport.texts(drills).contains("Fire Drill (3)"));
        // Expected status icons of the three drills in list order: partial, success, cancel.
        int[] icons = {R.drawable.ic_action_partial, R.drawable.ic_action_success, R.drawable.ic_action_cancel};
        for (int i = 0; i < 3; i++)
            assertEquals(icons[i], shadowOf(((ImageView) lv.getChildAt(i).findViewById(R.id.imgFireDrillStatus)).getDrawable()).getCreatedFromResId());
        // Tapping the first drill opens its details screen.
        TestSupport.tapRow(lv, 0);
        Activity details = TestSupport.follow(drills);
        Spinner groups = details.findViewById(R.id.spnDetFDGroup);
        TestSupport.waitFor(() -> groups.getAdapter() != null);
        // The group spinner holds three entries; with the first one selected, View is refused.
        assertEquals(3, groups.getAdapter().getCount());
        click(details, "View");
        assertEquals("Please select a group.", String.valueOf(shadowOf(TestSupport.dialog()).getMessage()));

        groups.setSelection(1);
        click(details, "View");
        // The intent is peeked rather than taken, so follow() can still open it and it can be
        // launched again afterwards.
        Intent open = shadowOf(details).peekNextStartedActivity();
        Activity members = TestSupport.follow(details);
        ListView lm = members.findViewById(R.id.lvFireDrillAttendance);
        // The members header is the class-section with its member count.
        TestSupport.waitFor(() -> TestSupport.texts(members).contains("V-A (4)"));
        Button mark = member(lm, "Diya Patel");
        assertEquals("A", mark.getText().toString());
        // The tap flips the button from A to P at once; the wait then checks that a mark for ST002
        // reaches Backend.
        mark.performClick();
        assertEquals("P", mark.getText().toString());
        TestSupport.waitFor(() -> Backend.row("fireDrillMarks", "EmployeeId", "ST002") != null);

        // Launching the same intent again shows the mark as P, so it is read back from the server
        // rather than kept on the old screen.
        Activity again = TestSupport.launch(FireDrillAttendanceActivity.class, open);
        TestSupport.waitFor(() -> TestSupport.texts(again).contains("V-A (4)"));
        assertEquals("P", member(again.findViewById(R.id.lvFireDrillAttendance), "Diya Patel").getText().toString());
    }

    @Test
    public void aClosedDrillTakesNoMarks() {
        Activity drills = tile("FireDrill").get();
        TestSupport.waitFor(() -> TestSupport.texts(drills).contains("Fire Drill (3)"));
        // The second drill, the one with the success icon, is opened; View is tapped without
        // changing the group.
        TestSupport.tapRow(drills.findViewById(R.id.lvFireDrill), 1);
        Activity details = TestSupport.follow(drills);
        Spinner groups = details.findViewById(R.id.spnDetFDGroup);
        TestSupport.waitFor(() -> groups.getAdapter() != null);
        click(details, "View");
        Activity members = TestSupport.follow(details);
        TestSupport.waitFor(() -> TestSupport.texts(members).contains("V-A (4)"));
        ListView lm = members.findViewById(R.id.lvFireDrillAttendance);
        // A member already marked P shows as such, but the tap below changes nothing and stores
        // nothing.
        assertEquals("P", member(lm, "Aarav Shah").getText().toString());
        Button mark = member(lm, "Diya Patel");
        mark.performClick();
        assertEquals("A", mark.getText().toString());
        assertEquals(null, Backend.row("fireDrillMarks", "EmployeeId", "ST002"));
    }

    @Test
    public void aDrillWithoutItsGroupsOrItsServerKeepsNoMark() {
        Activity drills = tile("FireDrill").get();
        ListView lv = drills.findViewById(R.id.lvFireDrill);
        TestSupport.waitFor(() -> TestSupport.texts(drills).contains("Fire Drill (3)"));
        // Breaking the group route leaves the spinner with an adapter but no group View accepts.
        Backend.broken.put("GetFireDrillGroup", 0);
        TestSupport.tapRow(lv, 0);
        Activity none = TestSupport.follow(drills);
        Spinner empty = none.findViewById(R.id.spnDetFDGroup);
        TestSupport.waitFor(() -> empty.getAdapter() != null);
        click(none, "View");
        assertEquals("Please select a group.", String.valueOf(shadowOf(TestSupport.dialog()).getMessage()));

        Backend.broken.remove("GetFireDrillGroup");
        // Groups load again, but submitting a mark fails, so the tap below must not keep P.
        Backend.broken.put("SubmitFireDrillAttendance", 0);
        TestSupport.tapRow(lv, 0);
        Activity details = TestSupport.follow(drills);
        Spinner groups = details.findViewById(R.id.spnDetFDGroup);
        TestSupport.waitFor(() -> groups.getAdapter() != null);
        groups.setSelection(1);
        click(details, "View");
        Activity members = TestSupport.follow(details);
        ListView lm = members.findViewById(R.id.lvFireDrillAttendance);
        TestSupport.waitFor(() -> TestSupport.texts(members).contains("V-A (4)"));
        member(lm, "Diya Patel").performClick();
        answer("AQL App is unable to connect server due to week signal.", DialogInterface.BUTTON_POSITIVE);
        // After the failure dialog the button is back to A and no row was stored.
        assertEquals("A", member(lm, "Diya Patel").getText().toString());
        assertEquals(null, Backend.row("fireDrillMarks", "EmployeeId", "ST002"));
    }

    @Test
    public void aServerThatCannotBeReachedIsNotReportedAsSuccess() {
        Activity a = tile("DailyActivity").get();
        chooseClass(a, "V-A");
        click(a, "New");
        Activity n = open(a).get();
        ((EditText) n.findViewById(R.id.tvActTitle)).setText("Puppet show");
        ((EditText) n.findViewById(R.id.tvActDescription)).setText("Glove puppets.");
        // service_url is static and shared by every screen, so the test swaps it to an address
        // that cannot be reached and restores it in finally for the tests after it.
        String url = MainModel.service_url;
        MainModel.service_url = "http://service.example:81/MOBService.svc";
        try {
            n.findViewById(R.id.btnSubmitActivity).performClick();
            answer("Are you sure, you want to create activity?", DialogInterface.BUTTON_POSITIVE);
            answer("App is unable to connect server due to week signal.", DialogInterface.BUTTON_POSITIVE);
        } finally {
            MainModel.service_url = url;
        }
        // The failure dialog replaces the success one, and no activity row was created.
        assertEquals(null, Backend.row("dailyActivities", "ActivityName", "Puppet show"));
    }

    @Test
    public void theListShownIsAlwaysTheChosenClassSectionsOwn() throws Exception {
        Activity a = tile("DailyActivity").get();
        ExpandableListView elv = a.findViewById(R.id.elvActivitylist);
        chooseClass(a, "V-A");
        // a load that fails leaves no activity of the class-section shown before
        Backend.broken.put("GetDailyDayCareActivity", 500);
        chooseClass(a, "VI-A");
        assertEquals(null, elv.getExpandableListAdapter());
        // Clearing every broken route lets V-A load again for the second part.
        Backend.broken.clear();
        chooseClass(a, "V-A");

        // the teacher opens a month of V-A while VI-A loads
        CountDownLatch gate = TestSupport.hold();
        TestSupport.pick(a.findViewById(R.id.spTeacherClass), "VI-A");
        TestSupport.idle();
        TestSupport.release(gate);
        elv.performItemClick(elv.getChildAt(0), 0, 0);
        TestSupport.waitFor(() -> elv.getExpandableListAdapter() == null);
    }

    @Test
    public void aClassListThatCannotBeLoadedIsReported() {
        Activity a = tile("DailyActivity").get();
        chooseClass(a, "V-A");
        click(a, "New");
        ActivityController<?> form = open(a);
        // The student list route is broken before day care is chosen, so the class list opened
        // below fails to load and reports it with a toast.
        Backend.broken.put("GetStudentForDailyDayCareActivity", 0);
        form.get().findViewById(R.id.rdoDateCare).performClick();
        open(form.get());
        TestSupport.waitFor(() -> "App is unable to connect server due to week signal.".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- steps a teacher takes ----

    /** Signs in and taps the dashboard tile with the given key. */
    private static ActivityController<?> tile(String key) {
        // signIn() returns the login screen; follow() opens the dashboard it started, whose tile
        // then starts the screen open() builds.
        Activity dash = TestSupport.follow(TestSupport.signIn());
        TestSupport.tile(dash, key);
        return open(dash);
    }

    /** Opens the screen `from` started, keeping its controller so it can be left and resumed. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ActivityController<?> open(Activity from) {
        // The intent is taken, not peeked, so a later open() on the same screen gets the next
        // started screen instead.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", i);
        try {
            // setup() creates, starts and resumes the screen; the raw Class cast is needed because
            // buildActivity takes an Activity subtype.
            return Robolectric.buildActivity((Class) Class.forName(i.getComponent().getClassName()), i).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void chooseClass(Activity a, String section) {
        Spinner sp = a.findViewById(R.id.spTeacherClass);
        // Choosing a class-section loads that section's activities, so the pick is wrapped in
        // reloaded().
        reloaded(a, () -> TestSupport.pick(sp, section));
    }

    /** Returns to the daily list as the phone would, and waits for the reload. */
    private static void reload(ActivityController<?> daily) {
        reloaded(daily.get(), () -> daily.pause().resume());
    }

    /** Runs the step and waits until the activity list has been bound anew. */
    private static void reloaded(Activity a, Runnable step) {
        ExpandableListView elv = a.findViewById(R.id.elvActivitylist);
        // The adapter is compared by identity; a step that binds no new adapter never ends the
        // wait.
        Object before = elv.getExpandableListAdapter();
        step.run();
        TestSupport.waitFor(() -> elv.getExpandableListAdapter() != before);
    }

    private static boolean hasMonths(Activity a) {
        ExpandableListView elv = a.findViewById(R.id.elvActivitylist);
        // The adapter is null before the first load, so both checks are needed.
        return elv.getExpandableListAdapter() != null && elv.getExpandableListAdapter().getGroupCount() > 0;
    }

    /** Taps the activity row with the given title, opening month after month until it shows; returns the row. */
    private static View row(Activity a, String title) {
        ExpandableListView elv = a.findViewById(R.id.elvActivitylist);
        // Groups stay expanded as the loop goes on; a title in the second month is found after
        // group 0 and then group 1 are expanded.
        for (int g = 0; g < elv.getExpandableListAdapter().getGroupCount(); g++) {
            elv.expandGroup(g);
            View row = TestSupport.row(elv, R.id.tvActivityText, title);
            if (row != null) {
                // getPositionForView() gives the flat position counting expanded groups and their
                // rows, which tapRow() expects.
                TestSupport.tapRow(elv, elv.getPositionForView(row));
                return row;
            }
        }
        throw new AssertionError("no activity " + title + " in\n" + TestSupport.texts(a));
    }

    private static String status(View row) {
        return ((TextView) row.findViewById(R.id.ivActivityStatus)).getText().toString();
    }

    private static Button member(ListView lv, String name) {
        // The member's row is found by name and its mark button returned; the button text is A or
        // P.
        return TestSupport.row(lv, R.id.tvPassengerName, name).findViewById(R.id.btnPassengerAtt);
    }

    /** Taps the day-care choice, picks the student from the class list and comes back to the form. */
    private static void pickStudent(ActivityController<?> form, String name) {
        form.get().findViewById(R.id.rdoDateCare).performClick();
        ActivityController<?> list = open(form.get());
        ListView lv = list.get().findViewById(R.id.lvStudentView);
        // The class list header is "V-A- Student" with its four students; the wait ends once it
        // has loaded.
        TestSupport.waitFor(() -> TestSupport.texts(list.get()).contains("V-A- Student (4)"));
        TestSupport.tapRow(lv, R.id.tvChildName, name);
        // Tapping a student closes the list at once.
        assertTrue(list.get().isFinishing());
        // Pausing and resuming the form makes it show the student picked on the list.
        form.pause().resume();
        assertEquals(name, ((TextView) form.get().findViewById(R.id.tvSelectedStudent)).getText().toString());
    }

    /** Chooses a picture from the gallery, captions it and uploads it, then closes the upload screen. */
    private static void upload(Activity u, String caption) {
        try {
            // A 40 by 30 RGB picture is written as a temporary PNG to be returned as the chosen
            // photo.
            File png = File.createTempFile("photo", ".png");
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
            click(u, "Choose photo");
            // The second item of the chooser dialog is the one that starts the content pick
            // checked below.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            ShadowActivity.IntentForResult pick = shadowOf(u).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
            // The file's Uri is fed back as a successful result, as a gallery app would return it.
            shadowOf(u).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        ((EditText) u.findViewById(R.id.etImageRemarks)).setText(caption);
        click(u, "Upload");
        answer("Activity image uploaded successfully.", DialogInterface.BUTTON_POSITIVE);
        assertTrue(u.isFinishing());
    }
}
