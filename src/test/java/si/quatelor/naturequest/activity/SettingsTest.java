package si.quatelor.naturequest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import si.quatelor.naturequest.R;
import si.quatelor.naturequest.TestHost;
import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.helper.QuestHandler;
import si.quatelor.naturequest.model.Settings;
import si.quatelor.naturequest.model.User;
import si.quatelor.naturequest.web_service.LoginTask;
import si.quatelor.naturequest.web_service.RegisterTask;

/**
 * The settings screen: language, GPS, units and text size kept, the account logged out or deleted
 * on the server, and the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Context context;

    @Before
    public void setUp() {
        TestHost.reset();
        context = TestHost.context();
    }

    private static SettingsActivity settingsScreen() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean shown(SettingsActivity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Logs in through the app's LoginTask against the stand-in; returns the task's result. */
    private int login(String email, String password) {
        int[] result = {-1};
        new LoginTask(context, status -> result[0] = status).execute(email, password);
        TestHost.waitFor("login", () -> result[0] >= 0);
        return result[0];
    }

    private static void answer(SettingsActivity screen, int button, String expectedQuestion) {
        assertEquals(expectedQuestion, text(screen, R.id.tvPopupSettingsText));
        screen.findViewById(button).performClick();
    }

    @Test
    public void gpsUnitsAndTextSizeAreSaved() {
        SettingsActivity screen = settingsScreen();
        assertEquals("Nastavitve", text(screen, R.id.tvHeaderSettings));
        assertTrue(((CheckBox) screen.findViewById(R.id.cbGpsSettings)).isChecked());
        assertTrue(((RadioButton) screen.findViewById(R.id.rbKmSettings)).isChecked());
        assertTrue(((RadioButton) screen.findViewById(R.id.rbFontNormalSettings)).isChecked());

        screen.findViewById(R.id.cbGpsSettings).performClick();
        screen.findViewById(R.id.rbMiSettings).performClick();
        screen.findViewById(R.id.rbFontLargeSettings).performClick();

        Settings stored = new Settings(context);
        assertFalse(stored.isGps());
        assertEquals(Settings.UNITS_IMPERIAL, stored.getUnits());
        assertEquals(24f, stored.getFontSize(), 0f);

        SettingsActivity again = settingsScreen();
        assertFalse(((CheckBox) again.findViewById(R.id.cbGpsSettings)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.rbMiSettings)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.rbFontLargeSettings)).isChecked());
    }

    @Test
    public void opensInAppLoginAndPrivacyPolicy() {
        SettingsActivity screen = settingsScreen();
        assertFalse(shown(screen, R.id.btnLogoutSettings));
        assertEquals("Prijava", text(screen, R.id.btnLoginSettings));

        screen.findViewById(R.id.btnLoginSettings).performClick();
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(login.hasExtra(LoginActivity.PARAM_FIRST_LOGIN));

        screen.findViewById(R.id.btnPrivacyPolicySettings).performClick();
        PrivacyPolicyActivity privacy = TestHost.next(screen, PrivacyPolicyActivity.class);
        assertEquals("Politika zasebnosti", text(privacy, R.id.tvHeaderPrivacyPolicy));
    }

    private static String get(String url) throws Exception {
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /**
     * Both mission lists are stored (offline, nothing is fetched): the picker shows even after a
     * first choice, and after English the home screen shows the English missions, not the cached
     * Slovene ones.
     */
    @Test
    public void englishTurnsLabelsAndTheHomeMissionsToEnglish() throws Exception {
        TestHost.server();
        QuestHandler.saveQuests(context, get(Common.URL_QUESTS + "/si"), "sl");
        QuestHandler.saveQuests(context, get(Common.URL_QUESTS + "/en"), "en");
        User.saveLanguageSelected(context, true);
        TestHost.setConnected(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(MainActivityTest.pin(main, "Pot po Tivoliju"));

        main.findViewById(R.id.imgSettingsMain).performClick();
        ActivityController<SettingsActivity> controller =
                Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        SettingsActivity screen = controller.get();
        screen.findViewById(R.id.btnLanguageSettings).performClick();
        LanguageActivity language = TestHost.next(screen, LanguageActivity.class);
        assertNull(shadowOf(language).getNextStartedActivity());
        language.findViewById(R.id.btnEn).performClick();
        MainActivity home = TestHost.next(language, MainActivity.class);
        assertTrue(language.isFinishing());

        assertEquals("My missions", text(home, R.id.btnMyMissionsMain));
        assertNotNull(MainActivityTest.pin(home, "Tivoli Park Trail"));
        assertNull(MainActivityTest.pin(home, "Pot po Tivoliju"));
        controller.pause().resume();
        assertEquals("Settings", text(screen, R.id.tvHeaderSettings));
        assertEquals("Language: English", text(screen, R.id.btnLanguageSettings));
    }

    /** "Yes" sends the achievements, then the token ends on the server and "log in" is back. */
    @Test
    public void logoutEndsTheTokenOnTheServer() throws Exception {
        TestHost.server();
        assertEquals(0, login("tester@example.com", "secret123"));
        String token = User.getToken(context);
        SettingsActivity screen = settingsScreen();
        assertEquals("tester@example.com", text(screen, R.id.tvEmailSettings));
        assertFalse(shown(screen, R.id.btnLoginSettings));

        screen.findViewById(R.id.btnLogoutSettings).performClick();
        answer(screen, R.id.btnPopupYesSettings, "Želite pred odjavo shraniti dosežke na strežnik?");
        TestHost.waitFor("log in to show", () -> shown(screen, R.id.btnLoginSettings));
        assertFalse(User.isUserLoggedIn(context));
        assertNull(User.getToken(context));
        assertFalse(shown(screen, R.id.btnLogoutSettings));

        HttpURLConnection sync = (HttpURLConnection) new URL(Common.URL_SYNC_DATA).openConnection();
        sync.setRequestProperty("Authorization", "Bearer " + token);
        assertEquals(401, sync.getResponseCode());
    }

    /** "No" asks again without syncing; offline nothing is sent and the user stays logged in. */
    @Test
    public void logoutQuestionsAndNoConnection() {
        TestHost.server();
        assertEquals(0, login("tester@example.com", "secret123"));
        SettingsActivity screen = settingsScreen();

        screen.findViewById(R.id.btnLogoutSettings).performClick();
        answer(screen, R.id.btnPopupNoSettings, "Želite pred odjavo shraniti dosežke na strežnik?");
        answer(screen, R.id.btnPopupNoSettings, "Dosežki, ki niso shranjeni na strežniku, bodo ostali samo na tej napravi. Se vseeno odjavite?");
        assertFalse(shown(screen, R.id.loPopupSettings));

        TestHost.setConnected(false);
        screen.findViewById(R.id.btnLogoutSettings).performClick();
        screen.findViewById(R.id.btnPopupNoSettings).performClick();
        screen.findViewById(R.id.btnPopupYesSettings).performClick();
        assertEquals("Ste brez spletne povezave", text(screen, R.id.tvPopupSettingsText));
        assertFalse(shown(screen, R.id.btnPopupNoSettings));
        screen.findViewById(R.id.btnPopupYesSettings).performClick();
        assertFalse(shown(screen, R.id.loPopupSettings));
        assertTrue(User.isUserLoggedIn(context));
        assertTrue(shown(screen, R.id.btnLogoutSettings));
    }

    @Test
    public void deleteAccountRemovesTheUserFromTheServer() throws Exception {
        String email = "delete-" + System.nanoTime() + "@example.com";
        int[] registered = {-1};
        TestHost.server();
        new RegisterTask(context, status -> registered[0] = status).execute("Del", email, "secret123", "secret123");
        TestHost.waitFor("registration", () -> registered[0] >= 0);
        new URL(TestHost.server().activationLink(email)).openStream().close();
        assertEquals(0, login(email, "secret123"));
        SettingsActivity screen = settingsScreen();

        screen.findViewById(R.id.btnDeleteAccountSettings).performClick();
        answer(screen, R.id.btnPopupYesSettings, "Izbrišem vaš račun in dosežke, ki so z njim shranjeni na strežniku?");
        TestHost.waitFor("log in to show", () -> shown(screen, R.id.btnLoginSettings));
        assertFalse(User.isUserLoggedIn(context));

        assertEquals(2, login(email, "secret123"));
        assertFalse(User.isUserLoggedIn(context));
    }
}
