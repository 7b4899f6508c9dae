// Tests of the homework screens (list, paging, search, new homework, details) against the stand-in back-end.
package in.v3m.teacherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static in.v3m.teacherapp.TestSupport.click;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import backend.Backend;

/**
 * Runs under Robolectric, so every activity works on a simulated main looper in the JVM, and the
 * tests move that looper forward by hand with idle and idleFor calls.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {

    /**
     * Set only by openList, so every helper that reads it (backToList, scrollToEnd, rows, titles,
     * newForm) needs openList to have run first in the same test.
     */
    ActivityController<HomeworkActivity> list;

    @Before
    public void setUp() {
        TestSupport.backend();
        // the search choice lives in statics of the search screen for the whole process
        HomeworkSearchActivity.classCode = HomeworkSearchActivity.subjectCode = HomeworkSearchActivity.sectoinCode = "";
        // Puts the type back to 0, because the second search in
        // searchShowsOnlyTheChosenClassSubjectSectionAndType picks "Assignment" and would leave it
        // set.
        HomeworkSearchActivity.homeworkType = 0;
    }

    /** Signs in, taps the Homework tile of the dashboard and waits for the first page. */
    private HomeworkActivity openList() {
        // The dashboard is whatever activity the sign-in screen started, followed through
        // TestSupport.
        Activity dash = TestSupport.follow(TestSupport.signIn());
        TestSupport.tile(dash, "Homework");
        // Builds the list from the exact intent the tile started, so it gets any extras the
        // dashboard put on it; setup() takes it through create, start and resume.
        list = Robolectric.buildActivity(HomeworkActivity.class, shadowOf(dash).getNextStartedActivity()).setup();
        // Without this wait the first page would not have arrived yet, and titles() would come
        // back empty.
        settle();
        return list.get();
    }

    /** Comes back to the list, as after a screen it started finishes. */
    private void backToList() {
        // Pausing and resuming the same instance imitates a return from a started screen; the
        // search results and newly saved rows are only expected to show after this.
        list.pause().resume();
        settle();
    }

    /** Lets the list's requests, its 1 s paging delay and their answers run out. */
    private void settle() {
        // Six rounds, each moving looper time 1100 ms past the 1 s paging delay and then sleeping
        // 300 ms of real time, so replies that finish outside looper time can land: 6.6 s of
        // looper time and 1.8 s of real time in all.
        for (int n = 0; n < 6; n++) {
            TestSupport.waitFor(() -> true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A final idle runs whatever the last sleep let post, without moving the clock again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the list to its last row, which asks for the next page. */
    private void scrollToEnd() {
        RecyclerView rv = (RecyclerView) list.get().findViewById(R.id.main_recycler);
        // With five rows and no footer the count is 5, so this scrolls to position 4; when a
        // loading footer is present it is counted too and becomes the target.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        settle();
    }

    private HWPaginationAdapter rows() {
        // The cast holds only while the list's adapter is an HWPaginationAdapter; any other
        // adapter fails the test with a ClassCastException.
        return (HWPaginationAdapter) ((RecyclerView) list.get().findViewById(R.id.main_recycler)).getAdapter();
    }

    /** Titles of the list's rows, the loading footer left out. */
    private String titles() {
        StringBuilder out = new StringBuilder();
        // A null name marks the loading footer, which is skipped; every title gets a trailing '|',
        // so rows A and B give "A|B|" and an empty list gives "".
        for (int i = 0; i < rows().getItemCount(); i++)
            if (rows().getItem(i).getHomeWorkName() != null) out.append(rows().getItem(i).getHomeWorkName()).append('|');
        return out.toString();
    }

    private static void pick(Spinner s, String text) {
        TestSupport.pick(s, text);
        // The 100 ms advance lets the selection listener, and anything it posts, run before the
        // next step reads the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String toast() {
        // Idling first makes a toast that is still posted to the looper count before the latest
        // one is read; older toasts remain readable, which is why
        // failedPagesAreReportedAndAskedForAgain calls ShadowToast.reset.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the new-homework form from the list. */
    private NewHomeworkActivity newForm() {
        click(list.get(), "New");
        // Follows the activity that the "New" tap started, with no controller, so this form cannot
        // be recreated later.
        return (NewHomeworkActivity) TestSupport.follow(list.get());
    }

    /** Fills the form: title, class V, Mathematics and the given sections. */
    private static NewHomeworkActivity fill(NewHomeworkActivity form, String title, String... sections) {
        ((EditText) form.findViewById(R.id.evHomeworkTitle)).setText(title);
        ((EditText) form.findViewById(R.id.evHomeworkDescription)).setText("Learn it by heart. याद करो");
        // Class is picked before subject, and the section list is filled only after a class is
        // chosen.
        pick(form.findViewById(R.id.spnHomeworkClass), "V");
        pick(form.findViewById(R.id.spnHomeworkSubject), "Mathematics");
        MultiSelectSpinner spn = form.findViewById(R.id.spnHomeworkSection);
        // Waits for the two sections of class V to load; until they do, any index looked up below
        // would be wrong.
        TestSupport.waitFor(() -> spn.items.length == 2);
        spn.performClick();
        AlertDialog choice = TestSupport.dialog();
        for (String s : sections) {
            // A section name missing from items gives index -1, so the click would not select that
            // section.
            int i = Arrays.asList(spn.items).indexOf(s);
            choice.getListView().performItemClick(null, i, i);
        }
        // The positive button confirms the choice in the multi-select dialog.
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return form;
    }

    /** Taps Submit and confirms. */
    private static void submit(NewHomeworkActivity form) {
        click(form, "Submit");
        // The confirm dialog must show exactly this text; answering positive is what sends the
        // homework.
        TestSupport.answer("Are you sure,you want to submit homework?", AlertDialog.BUTTON_POSITIVE);
    }

    private static File picture(File dir, String name) throws Exception {
        // A 24×16 image of one colour, written as JPEG at quality 90; mkdirs is called because the
        // cache or pictures folder may not exist yet.
        Bitmap b = Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF2E7D32);
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** The file-type icon shown in the row or screen. */
    private static int icon(View v) {
        // getCreatedFromResId gives the drawable resource the icon was made from, so it can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) v.findViewById(R.id.ivFileExtIcon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listShowsTheTeachersHomeworkAndPagesToTheEnd() {
        HomeworkActivity a = openList();
        // The first page holds these five rows in this order.
        assertEquals("Fractions worksheet|Times tables 6 to 9|Essay: My school|Parts of a plant|Algebra basics|", titles());
        String shown = TestSupport.texts(a);
        // A row's text reads top to bottom: subject, section, date with the year from
        // TestSupport.year(), title, description, file name and size.
        assertTrue(shown, shown.contains("Mathematics\nV-A\n01 Dec " + TestSupport.year() + "\nFractions worksheet\nSolve the ten sums on the sheet.\nfractions.png\n2 KB"));
        assertTrue(shown, shown.contains("Select"));

        scrollToEnd();
        // The second page adds two rows after the first five.
        assertEquals("Fractions worksheet|Times tables 6 to 9|Essay: My school|Parts of a plant|Algebra basics|Long division|Word problems|", titles());
        // page 3 came back empty: paging ends and no loading footer is left
        scrollToEnd();
        // Seven means only the seven homework rows remain, with no footer item left behind.
        assertEquals(7, rows().getItemCount());
        assertFalse(titles().contains("Magnets at home"));

        // a class picked in the list's own spinner filters it, also while a next page is on its way
        backToList();
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.main_recycler);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        // The scroll has just asked for a page, and the class is picked before settle lets that
        // answer come back, so the answer has to be dropped or replaced by the filtered load.
        TestSupport.idle();
        pick((Spinner) a.findViewById(R.id.spnTeacherClass), "VI");
        settle();
        assertEquals("Parts of a plant|Algebra basics|", titles());
    }

    @Test
    public void failedPagesAreReportedAndAskedForAgain() {
        // Backend.broken maps a service page name to a failure code; with 500 the first page
        // cannot load.
        Backend.broken.put("StudentHomework.aspx", 500);
        openList();
        assertEquals("App is unable to connect server due to week signal.", toast());
        Backend.broken.remove("StudentHomework.aspx");
        backToList();
        assertEquals("Fractions worksheet|Times tables 6 to 9|Essay: My school|Parts of a plant|Algebra basics|", titles());

        // Code 0 is used this time in place of 500; the same toast is expected.
        Backend.broken.put("StudentHomework.aspx", 0);
        // Cleared so that toast() reads the failure from the second page and not the one left from
        // the first.
        ShadowToast.reset();
        scrollToEnd();
        assertEquals("App is unable to connect server due to week signal.", toast());
        Backend.broken.remove("StudentHomework.aspx");
        ((RecyclerView) list.get().findViewById(R.id.main_recycler)).scrollToPosition(0);
        // Scrolling back to the top and then to the end again binds the last row anew, and that
        // asks for the failed page a second time.
        settle();
        scrollToEnd();
        // endsWith is used because the first page's rows still come before the second page's rows.
        assertTrue(titles(), titles().endsWith("Algebra basics|Long division|Word problems|"));
    }

    @Test
    public void rowTapOpensDetailsAndAttachmentTapOpensItsAddress() {
        HomeworkActivity a = openList();
        View first = ((RecyclerView) a.findViewById(R.id.main_recycler)).findViewHolderForAdapterPosition(0).itemView;
        // A tap on the download header starts an ACTION_VIEW intent carrying the row's file
        // address, not the details screen.
        first.findViewById(R.id.rlDownloadHeader).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://service.example/img/G1/B1/Homework/C5/S5A/fractions.png", view.getDataString());

        first.performClick();
        HomeworkDetailsActivity d = (HomeworkDetailsActivity) TestSupport.follow(a);
        // The details screen lists back label, heading, subject, title, type, date, description
        // and file name, in this order.
        assertEquals("Back\nHomework Details\nMathematics\nFractions worksheet\nType : Homework\n01 Dec " + TestSupport.year() + "\nSolve the ten sums on the sheet.\nfractions.png\n", TestSupport.texts(d));
        assertEquals(R.drawable.ic_pngfile, icon(d.getWindow().getDecorView()));

        // "plantparts" has no dot, so no known type; "algebra.ex4.pdf" is a pdf
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.main_recycler);
        rv.scrollToPosition(4);
        // Scrolling to 4 binds rows 3 and 4, "Parts of a plant" and "Algebra basics", so their
        // view holders exist.
        TestSupport.idle();
        int[] want = {R.drawable.ic_nofile, R.drawable.ic_pdffile};
        for (int i = 0; i < 2; i++) {
            // Each row's icon is checked, and then the same icon on the details screen that the
            // row opens.
            View row = rv.findViewHolderForAdapterPosition(3 + i).itemView;
            assertEquals(want[i], icon(row));
            row.performClick();
            assertEquals(want[i], icon(TestSupport.follow(a).getWindow().getDecorView()));
        }
    }

    @Test
    public void searchShowsOnlyTheChosenClassSubjectSectionAndType() {
        HomeworkActivity a = openList();
        // Opens page 2 first, so the result after the search shows whether the list started again
        // from page 1.
        scrollToEnd();

        click(a, "Search");
        HomeworkSearchActivity s = (HomeworkSearchActivity) TestSupport.follow(a);
        // The class spinner fills after a delay, and the search screen is only used once "V" is in
        // it.
        TestSupport.waitFor(() -> TestSupport.position(s.findViewById(R.id.spnTeacherClass), "V") >= 0);
        click(s, "Search");
        // Validation runs class first, then subject; here no class has been picked yet.
        assertEquals("Please select class first.", toast());
        pick(s.findViewById(R.id.spnTeacherClass), "V");
        click(s, "Search");
        assertEquals("Please select subject first.", toast());
        pick(s.findViewById(R.id.spnTeacherSubject), "Mathematics");
        pick(s.findViewById(R.id.spnTeacherSection), "All");
        click(s, "Search");
        // A complete choice makes the search screen finish on its own.
        assertTrue(s.isFinishing());
        backToList();
        // class V only (Algebra basics is class VI), page 1 again although page 2 was open before
        assertEquals("Fractions worksheet|Times tables 6 to 9|Long division|Word problems|", titles());

        click(a, "Search");
        HomeworkSearchActivity s2 = (HomeworkSearchActivity) TestSupport.follow(a);
        pick(s2.findViewById(R.id.spnTeacherClass), "V");
        pick(s2.findViewById(R.id.spnTeacherSubject), "Mathematics");
        pick(s2.findViewById(R.id.spnTeacherSection), "V-A");
        // Picks the "Assignment" type on top of class V, Mathematics and section V-A, which leaves
        // a single row.
        click(s2, "Assignment");
        click(s2, "Search");
        backToList();
        assertEquals("Geometry project|", titles());
    }

    @Test
    public void newHomeworkRefusesMissingFieldsThenShowsInTheList() {
        openList();
        NewHomeworkActivity form = newForm();
        // Waits for the class spinner to be filled before validation is tried.
        TestSupport.waitFor(() -> TestSupport.position(form.findViewById(R.id.spnHomeworkClass), "V") >= 0);
        click(form, "Submit");
        // Validation runs title, then class, then section, each refused with its own toast.
        assertEquals("Please enter title first.", toast());
        ((EditText) form.findViewById(R.id.evHomeworkTitle)).setText("Poem recital");
        click(form, "Submit");
        assertEquals("Please select class first.", toast());
        pick(form.findViewById(R.id.spnHomeworkClass), "V");
        // Sections load only after a class is chosen, so this waits for at least one.
        TestSupport.waitFor(() -> ((MultiSelectSpinner) form.findViewById(R.id.spnHomeworkSection)).items.length > 0);
        click(form, "Submit");
        assertEquals("Please select section first.", toast());

        fill(form, "Poem recital", "V-A", "V-B");
        submit(form);
        // The success message comes as a dialog, and pressing its positive button finishes the
        // form.
        TestSupport.waitFor(() -> TestSupport.dialogTexts().contains("Homework submitted successfully."));
        TestSupport.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());

        List<JsonObject> saved = Backend.rows("homework", "HomeWorkName", "Poem recital");
        // Two saved rows, one for each of the sections V-A and V-B; the Devanagari part of the
        // description checks that non-ASCII text is stored as typed.
        assertEquals(2, saved.size());
        assertEquals("MAT", saved.get(0).get("SubjectCode").getAsString());
        assertEquals("Learn it by heart. याद करो", saved.get(0).get("HomeWorkDescription").getAsString());
        backToList();
        scrollToEnd();
        // Both new rows are expected after the existing seven once paging reaches them.
        assertTrue(titles(), titles().endsWith("Long division|Word problems|Poem recital|Poem recital|"));
    }

    @Test
    public void galleryPictureIsUploadedAndBecomesTheAttachment() throws Exception {
        openList();
        NewHomeworkActivity form = fill(newForm(), "Shapes chart", "V-B");
        click(form, "Attach Picture");
        // Item 1 of the attach dialog is the gallery choice, checked by the ACTION_GET_CONTENT
        // action below; item 0 is the camera.
        TestSupport.dialog().getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pickIntent = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pickIntent.intent.getAction());
        File f = picture(form.getCacheDir(), "shapes.jpg");
        // The result carries the file's address as its data, and the form is expected to show the
        // picture as a BitmapDrawable.
        shadowOf(form).receiveResult(pickIntent.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        assertTrue(((ImageView) form.findViewById(R.id.ivHomeworkImage)).getDrawable() instanceof BitmapDrawable);

        submit(form);
        TestSupport.waitFor(form::isFinishing);
        // In this flow the success text is read from the latest toast once the form has finished.
        assertEquals("Homework submitted successfully.", toast());
        JsonObject saved = Backend.row("homework", "HomeWorkName", "Shapes chart");
        String url = saved.get("HomeworkFile").getAsString();
        // The stored attachment address gives the uploaded file a new name, hw11.jpg, in place of
        // shapes.jpg.
        assertEquals("http://service.example/files/G1/B1/Homework/C5/S5B/hw11.jpg", url);

        backToList();
        scrollToEnd();
        // The first scroll loads page 2 and the second loads page 3, which holds the new row.
        scrollToEnd();
        assertTrue(titles(), titles().endsWith("Word problems|Shapes chart|"));
        // Position 7 is the eighth row, the new one after the seven existing rows.
        View row = ((RecyclerView) list.get().findViewById(R.id.main_recycler)).findViewHolderForAdapterPosition(7).itemView;
        assertTrue(TestSupport.texts(list.get()).contains("Shapes chart\nLearn it by heart. याद करो\nhw11.jpg\n"));
        assertEquals(R.drawable.ic_jpgfile, shadowOf(((ImageView) row.findViewById(R.id.ivFileExtIcon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cameraPhotoSurvivesARecreatedFormAndAGalleryPictureReplacesIt() throws Exception {
        openList();
        click(list.get(), "New");
        // Built through a controller, unlike newForm, so that the form can be recreated below.
        ActivityController<NewHomeworkActivity> c = Robolectric.buildActivity(NewHomeworkActivity.class, TestSupport.screen(list.get())).setup();
        NewHomeworkActivity form = c.get();
        ComponentName camera = new ComponentName("com.example.camera", "Camera");
        IntentFilter takes = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        takes.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(form.getPackageManager()).addActivityIfNotPresent(camera);
        // Registers an activity that takes image-capture intents in the default category, so a
        // lookup for a camera finds one.
        shadowOf(form.getPackageManager()).addIntentFilterForActivity(camera, takes);
        click(form, "Attach Picture");
        TestSupport.dialog().getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult shot = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo target is a content address under the app's own provider authority, not a
        // plain file address.
        assertEquals("in.v3m.teacherapp.provider", out.getAuthority());
        // the form is made anew while the camera is in front
        form = c.recreate().get();
        // The photo is written under the last segment of that target, in the external pictures
        // folder.
        File photo = picture(form.getExternalFilesDir(Environment.DIRECTORY_PICTURES), out.getLastPathSegment());
        // Robolectric's bitmap decoding reports the hinted size and not the real pixels, so a
        // width of 32 shows that this very file was loaded.
        ShadowBitmapFactory.provideWidthAndHeightHints(Uri.fromFile(photo), 32, 16);
        // The camera result has no data, so the form has to use the target address it kept.
        shadowOf(form).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertEquals(32, ((BitmapDrawable) ((ImageView) form.findViewById(R.id.ivHomeworkImage)).getDrawable()).getBitmap().getWidth());

        // a gallery picture chosen after the photo is the one uploaded
        fill(form, "Leaf drawing", "V-A");
        click(form, "Attach Picture");
        TestSupport.dialog().getListView().performItemClick(null, 1, 1);
        File f = picture(form.getCacheDir(), "leaf.jpg");
        // 40 differs from the photo's 32, so the uploaded width shows which picture was sent.
        ShadowBitmapFactory.provideWidthAndHeightHints(Uri.fromFile(f), 40, 16);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        submit(form);
        TestSupport.waitFor(form::isFinishing);
        String url = Backend.row("homework", "HomeWorkName", "Leaf drawing").get("HomeworkFile").getAsString();
        try (InputStream in = new URL(url).openStream()) {
            // Reading the upload back with ImageIO must give width 40, the gallery picture's
            // hinted width, which shows the later gallery choice replaced the camera photo.
            assertEquals(40, ImageIO.read(in).getWidth());
        }
    }
}
