package in.v3m.teacherapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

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
