/*
 * Drives app launch through SplashActivity and checks which screen it routes to. The choice
 * depends on the stored user flags, on the server's current version compared with the installed
 * versionName, and on whether there is a connection. Each startApp call builds a fresh splash, so
 * flags saved between calls (first screen seen, force update) carry over the way they would across
 * restarts of the app. Server versions a test sets are put back to "1.0" in finally blocks, so
 * they are restored even when an assertion fails.
 */
package si.quatelor.naturequest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import si.quatelor.naturequest.R;
import si.quatelor.naturequest.TestHost;
import si.quatelor.naturequest.model.User;

/** The start: the splash decides between the first screen, the home screen and the forced update. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // Runs before each test so that flags stored by one test don't steer the next test's
        // splash routing.
        TestHost.reset();
    }

    /**
     * Builds a new SplashActivity and runs it through its lifecycle. TestHost.next then yields the
     * activity of the expected class that the splash went on to start, and the returned instance
     * lets the test click on that screen.
     */
    private static <T extends Activity> T startApp(Class<T> expected) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return TestHost.next(splash, expected);
    }

    @Test
    public void offlineStartsFollowTheStoredState() {
        TestHost.setConnected(false);
        // With no connection and nothing stored, the splash skips the version check and opens the
        // first screen.
        startApp(PreLoginActivity.class);

        // Once the first screen is marked seen, the next launch goes straight to the home screen.
        User.saveSeenFirstScreem(TestHost.context());
        startApp(MainActivity.class);

        // A stored force-update flag wins even offline. The update button must open the store
        // listing with ACTION_VIEW and also finish the update screen.
        User.saveForceUpdate(TestHost.context(), true);
        ForceUpdateActivity update = startApp(ForceUpdateActivity.class);
        update.findViewById(R.id.btnUpdateApp).performClick();
        Intent store = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=si.quatelor.naturequest", store.getDataString());
        assertTrue(update.isFinishing());
    }

    @Test
    public void versionCheckAgainstTheServer() {
        // When the server version equals the installed one, the app opens normally.
        TestHost.server().setCurrentVersion("1.0");
        startApp(PreLoginActivity.class);

        // A newer server version forces the update and persists the flag, so the offline launch
        // that follows still lands on the update screen.
        TestHost.server().setCurrentVersion("1.1");
        try {
            startApp(ForceUpdateActivity.class);
            assertTrue(User.isForceUpdate(TestHost.context()));

            // Offline, no version check is possible, so only the stored flag can route to the
            // update screen.
            TestHost.setConnected(false);
            startApp(ForceUpdateActivity.class);
        } finally {
            TestHost.server().setCurrentVersion("1.0");
        }
    }

    @Test
    public void versionsCompareByTheirParts() {
        // Sets the installed versionName to "2.10" through Robolectric's package manager shadow,
        // so that versions are compared by their numeric parts. "2.9" counts as older even though
        // it sorts after "2.10" as text. "2.10.1" counts as newer because of its extra part.
        shadowOf(TestHost.context().getPackageManager())
                .getInternalMutablePackageInfo(TestHost.context().getPackageName()).versionName = "2.10";
        try {
            TestHost.server().setCurrentVersion("2.9");
            startApp(PreLoginActivity.class);
            TestHost.server().setCurrentVersion("2.10.1");
            startApp(ForceUpdateActivity.class);
            TestHost.server().setCurrentVersion("2.11-beta"); // unreadable: the app opens
            startApp(PreLoginActivity.class);
        } finally {
            TestHost.server().setCurrentVersion("1.0");
        }
    }

    @Test
    public void guestChoosesEnglishAndGoesHome() {
        TestHost.setConnected(false);
        // The guest button first shows its default-language label.
        PreLoginActivity preLogin = startApp(PreLoginActivity.class);
        Button guest = preLogin.findViewById(R.id.btnLoginGuest);
        assertEquals("Gost", guest.getText().toString());

        // Choosing English in the language popup relabels the same button in place, without
        // recreating the screen.
        preLogin.findViewById(R.id.llChooseLanguage).performClick();
        preLogin.findViewById(R.id.rbEN).performClick();
        preLogin.findViewById(R.id.btnPopupLanguageOK).performClick();
        assertEquals("Guest", guest.getText().toString());

        // Tapping guest opens a confirmation popup instead of leaving at once; only its continue
        // button moves on to MainActivity.
        guest.performClick();
        assertEquals(View.VISIBLE, preLogin.findViewById(R.id.llPopUp).getVisibility());
        assertTrue(((TextView) preLogin.findViewById(R.id.tvPopUp)).getText().toString().startsWith("You chose to continue as a GUEST"));
        Button continueAsGuest = preLogin.findViewById(R.id.btnPopup1);
        assertEquals("Continue as guest", continueAsGuest.getText().toString());
        continueAsGuest.performClick();
        TestHost.next(preLogin, MainActivity.class);

        // Continuing as a guest is remembered, so a new launch skips the first screen and goes
        // home.
        startApp(MainActivity.class);
    }
}
