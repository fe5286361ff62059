/*
 * Runs the app from its launch intent under Robolectric and records the first screen after the
 * splash. The steps run in a fixed order: clear the app state, start the local server, build
 * SplashActivity with the launch intent, then poll until the splash starts another activity. That
 * activity is built and made visible, and the looper is idled once. Its visible texts are printed
 * depth first, and its decor view is drawn into a bitmap saved as a PNG.
 */
package si.quatelor.naturequest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import si.quatelor.naturequest.activity.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher would, under Robolectric, against the server stand-in. Not part
 * of the test run; start it by name: mvn -B -q test -Dtest=StartExample
 * It lets the splash finish, prints which screen opened and its visible texts, and writes a PNG
 * of that screen to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        // Runs first so no singleton or network state left by an earlier test in the sandbox
        // affects the splash.
        TestHost.reset();
        TestHost.server();
        Intent launch = TestHost.context().getPackageManager().getLaunchIntentForPackage(TestHost.context().getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        // A one-element array, because the lambda can only capture an effectively final local and
        // must store the intent it finds.
        Intent[] next = new Intent[1];
        // Each poll idles the main looper before asking for the next started intent, and it fails
        // after 60 s. The first intent found is taken as is, so it must carry a component for the
        // class lookup below.
        TestHost.waitFor("the splash to finish", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        Class<? extends Activity> screenClass = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(screenClass, next[0]).setup().visible().get();
        // The condition is always true, so this only idles the main looper once and lets posted
        // work run.
        TestHost.waitFor("the screen to settle", () -> true);

        System.out.println("Opened: " + screenClass.getSimpleName());
        printTexts(screen.getWindow().getDecorView());

        View root = screen.getWindow().getDecorView();
        // The size comes from the layout done by setup().visible(); a zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory the test runs in.
        File png = new File("target/start-screen.png");
        // try-with-resources closes the stream even when compress fails.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden view's whole
        // subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped; the others print in depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
