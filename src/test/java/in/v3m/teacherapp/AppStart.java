package in.v3m.teacherapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the stand-in back-end and the app from its launcher activity, as a phone would,
 * then saves a screenshot of the screen it reaches (target/start.png) and prints its texts.
 * Not part of the test run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.backend();
        Activity splash = Robolectric.buildActivity(BannerActivity.class).setup().get();
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Activity screen = TestSupport.follow(splash);
        TestSupport.waitFor(() -> true);
        View root = screen.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " (screenshot " + file + ")");
        System.out.println(TestSupport.texts(screen));
    }
}
