/*
 * Robolectric tests of the sign-in path, run against the Backend server that setUp resets before
 * each test. They cover the splash screen handing over to the login screen, the offline splash,
 * and a correct sign-in that stores the session and skips the form on the next start. They also
 * cover refused sign-ins: a wrong password, a password containing a space, and a failed
 * school-code look-up. Refusals are checked through the latest alert dialog's message, which
 * alert() reads.
 */
package in.v3m.teacherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Backend.reset() runs before every test, so a row a test changes, such as the password below,
     * does not carry over into the next one.
     */
    @Before
    public void setUp() {
        TestSupport.backend();
    }

    private String alert() {
        return shadowOf(TestSupport.dialog()).getMessage().toString();
    }

    @Test
    public void splashOpensLoginScreen() {
        BannerActivity banner = Robolectric.buildActivity(BannerActivity.class).setup().get();
        // The hand-over does not happen during setup(), so the test keeps idling the main looper
        // until the banner finishes, and only then reads the started intent.
        TestSupport.waitFor(banner::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(banner).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineSplashSaysSoAndStays() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the app's connectivity check.
        shadowOf(cm).setActiveNetworkInfo(null);
        BannerActivity banner = Robolectric.buildActivity(BannerActivity.class).setup().get();
        TestSupport.waitFor(() -> TestSupport.dialog() != null && TestSupport.dialog().isShowing());
        assertEquals("You don't have internet connection", alert());
        assertFalse(banner.isFinishing());
    }

    @Test
    public void rightPasswordOpensDashboardAndKeepsSession() {
        LoginActivity login = TestSupport.signIn();
        assertEquals(DashboardActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The session is kept under the preference file and keys read here: the user id and the
        // service URL that the school-code look-up resolved.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("TeacherLoggedIn", Context.MODE_PRIVATE);
        assertEquals("T100", prefs.getString("UserName", null));
        assertEquals("http://service.example/MOBService.svc", prefs.getString("service_url", null));

        // the next start signs in from the saved session and leaves no login form behind
        LoginActivity again = TestSupport.launch(LoginActivity.class, null);
        assertEquals(DashboardActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefused() {
        TestSupport.login("SCH01", "teacher", "nope");
        assertEquals("Wrong password.", alert());
    }

    @Test
    public void passwordWithSpaceReachesServerAsTyped() {
        // Changing the seed employee's stored password to one with a space means sign-in succeeds
        // only if the password reaches the server unchanged.
        Backend.row("employees", "UserName", "teacher").addProperty("Password", "my secret");
        LoginActivity login = TestSupport.login("SCH01", "teacher", "my secret");
        assertEquals(DashboardActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownSchoolCodeSaysServiceIsDown() {
        TestSupport.login("NOSUCH", "teacher", "secret");
        assertEquals("App service is down.", alert());
        // the look-up's connection lost: the same message, no sign-in tried
        TestSupport.dialog().dismiss();
        // Breaking GetServiceValue makes even the valid code SCH01 fail at the look-up, which must
        // give the same message as an unknown code.
        Backend.broken.put("GetServiceValue", 0);
        TestSupport.login("SCH01", "teacher", "secret");
        assertEquals("App service is down.", alert());
    }
}
