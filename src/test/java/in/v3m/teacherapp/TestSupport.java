package in.v3m.teacherapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Shared steps of the tests: the stand-in back-end, signing in, moving between screens. */
final class TestSupport {

    static void backend() {
        try {
            Backend.start();
            Backend.reset();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Signs the seed teacher in through the login screen, as a user would. */
    static LoginActivity signIn() {
        return login("SCH01", "teacher", "secret");
    }

    static LoginActivity login(String school, String user, String password) {
        LoginActivity login = launch(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.evSchoolCode)).setText(school);
        ((EditText) login.findViewById(R.id.evUserName)).setText(user);
        ((EditText) login.findViewById(R.id.evPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> !login.findViewById(R.id.btnLogin).isShown() || shadowOf(login).peekNextStartedActivity() != null
                || dialog() != null && !(dialog() instanceof ProgressDialog) && dialog().isShowing());
        return login;
    }

    static <T extends Activity> T launch(Class<T> c, Intent i) {
        return (i == null ? Robolectric.buildActivity(c) : Robolectric.buildActivity(c, i)).setup().get();
    }

    /** Opens the screen that the given one started, with the intent it was started with. */
    @SuppressWarnings("unchecked")
    static Activity follow(Activity from) {
        Intent[] next = {screen(from)};
        if (next[0] == null) waitFor(() -> (next[0] = screen(from)) != null);
        Intent i = next[0];
        try {
            return launch((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next started intent that names a screen; others (permission requests) are passed over. */
    static Intent screen(Activity from) {
        Intent i;
        while ((i = shadowOf(from).getNextStartedActivity()) != null && i.getComponent() == null) ;
        return i;
    }

    static void waitFor(BooleanSupplier cond) {
        for (int n = 0; n < 150; n++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The year the store's school year starts in: its April to December dates lie in it, January to March a year on. */
    /** Holds the app's background work, which runs one task at a time, until the gate opens. */
    static CountDownLatch hold() {
        CountDownLatch gate = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
            }
        });
        return gate;
    }

    /** Opens the gate and waits, without letting the screen take it, until the held work's result is posted. */
    static void release(CountDownLatch gate) throws InterruptedException {
        gate.countDown();
        for (int n = 0; n < 150 && shadowOf(Looper.getMainLooper()).isIdle(); n++) Thread.sleep(100);
    }

    static int year() {
        return Integer.parseInt(Backend.s(Backend.table("session").get(0).getAsJsonObject(), "SessionStartDate").substring(6));
    }

    static String sessionEnd() {
        return Backend.s(Backend.table("session").get(0).getAsJsonObject(), "SessionEndDate");
    }

    /**
     * Picks the spinner's item as a tap in its list does, once it is there. Robolectric's
     * one-argument setSelection also calls the listener itself, which would load a choice twice.
     */
    static void pick(Spinner s, String item) {
        waitFor(() -> position(s, item) >= 0);
        s.setSelection(position(s, item), false);
    }

    /** Taps the shown button or text with that label. */
    static void click(Activity a, String label) {
        View v = find(a.getWindow().getDecorView(), label);
        assertNotNull("no " + label, v);
        v.performClick();
        idle();
    }

    static View find(View v, String label) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(label)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), label);
            if (f != null) return f;
        }
        return null;
    }

    /** The position of the item in the list, spinner or grid, or -1. */
    static int position(AdapterView<?> v, Object item) {
        for (int i = 0; v.getAdapter() != null && i < v.getAdapter().getCount(); i++)
            if (item.equals(v.getAdapter().getItem(i))) return i;
        return -1;
    }

    /** The row or cell at the position as it is on screen, scrolled into view first. */
    static View shown(AdapterView<?> v, int position) {
        idle();
        if (position < v.getFirstVisiblePosition() || position > v.getLastVisiblePosition()) {
            v.setSelection(position);
            waitFor(() -> position >= v.getFirstVisiblePosition() && position <= v.getLastVisiblePosition());
        }
        return v.getChildAt(position - v.getFirstVisiblePosition());
    }

    /** Taps the row or cell at the position as it is on screen. */
    static void tapRow(AdapterView<?> v, int position) {
        v.performItemClick(shown(v, position), position, v.getItemIdAtPosition(position));
        idle();
    }

    /** The shown row of the list whose text view shows the label, or null. */
    static View row(AdapterView<?> list, int textId, String label) {
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(textId);
            if (t != null && t.getText().toString().equals(label)) return list.getChildAt(i);
        }
        return null;
    }

    /** Taps the shown row of the list whose text view shows the label; gives the row. */
    static View tapRow(AdapterView<?> list, int textId, String label) {
        View row = row(list, textId, label);
        assertNotNull("no row " + label, row);
        tapRow(list, list.getPositionForView(row));
        return row;
    }

    /** Taps the dashboard tile with the given key once the dashboard shows it. */
    static void tile(Activity dashboard, String key) {
        GridView grid = dashboard.findViewById(R.id.gvDashboard);
        waitFor(() -> position(grid, key) >= 0);
        tapRow(grid, position(grid, key));
    }

    /** Waits for the dialog with this message and presses the given button. */
    static void answer(String message, int which) {
        try {
            waitFor(() -> dialog() != null && dialog().isShowing() && message.equals(String.valueOf(shadowOf(dialog()).getMessage())));
        } catch (AssertionError e) {
            throw new AssertionError("expected dialog \"" + message + "\", saw \"" + (dialog() == null ? null : shadowOf(dialog()).getMessage()) + "\"");
        }
        dialog().getButton(which).performClick();
        idle();
    }

    static String texts(Activity a) {
        StringBuilder out = new StringBuilder();
        collect(a.getWindow().getDecorView(), out);
        return out.toString();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The texts of the latest dialog, platform or support. */
    static String dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        StringBuilder out = new StringBuilder();
        if (d != null && d.isShowing()) collect(d.getWindow().getDecorView(), out);
        return out.toString();
    }

    static void collect(View v, StringBuilder out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && !(v instanceof EditText) && ((TextView) v).getText().length() > 0)
            out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
