/*
 * Robolectric tests for SettingsActivity. Each test builds the screen, clicks its controls and
 * checks both the screens that follow and what Settings and User persisted. Tests that need an
 * account create one with Missions.logIn on TestHost's server, then check effects on the server
 * with Missions.http, such as a token that no longer works or a login that is refused. Apart from
 * the language test, the screens are checked in Slovene, and popups are answered through answer(),
 * which checks the question shown before clicking.
 */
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
import android.location.Location;
import android.view.View;
import android.webkit.WebView;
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

import si.quatelor.naturequest.R;
import si.quatelor.naturequest.TestHost;
import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.helper.QuestHandler;
import si.quatelor.naturequest.model.Settings;
import si.quatelor.naturequest.model.User;
import si.quatelor.naturequest.model.UserData;

/**
 * The settings screen: language, GPS, units and text size kept, the account logged out or deleted
 * on the server, and the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Context context;

    @Before
    public void setUp() {
        // reset comes before the server and the context are fetched, so each test starts from
        // fresh state.
        TestHost.reset();
        TestHost.server();
        context = TestHost.context();
    }

    private static SettingsActivity settingsScreen() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * This is true only for VISIBLE, so INVISIBLE and GONE both count as hidden.
     */
    private static boolean shown(SettingsActivity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String uniqueEmail() {
        // nanoTime makes each address distinct, so registrations from different tests never hit an
        // account that already exists on the shared server.
        return "settings-" + System.nanoTime() + "@example.com";
    }

    /**
     * The shown question is asserted before the click, so a popup reached out of order fails with
     * both texts compared.
     */
    private static void answer(SettingsActivity screen, int button, String expectedQuestion) {
        assertEquals(expectedQuestion, text(screen, R.id.tvPopupSettingsText));
        screen.findViewById(button).performClick();
    }

    /**
     * The defaults are GPS on, kilometres and normal text. After toggling them, both the stored
     * settings and a new screen reflect the change.
     */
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

        // A new Settings object reads from storage, which shows the clicks were saved and not only
        // held in memory.
        Settings stored = new Settings(context);
        assertFalse(stored.isGps());
        assertEquals(Settings.UNITS_IMPERIAL, stored.getUnits());
        // The large text size is stored as 24, against 18 for normal text, as the sight
        // description test shows.
        assertEquals(24f, stored.getFontSize(), 0f);

        SettingsActivity again = settingsScreen();
        assertFalse(((CheckBox) again.findViewById(R.id.cbGpsSettings)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.rbMiSettings)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.rbFontLargeSettings)).isChecked());
    }

    /** The distance is measured again when the screen opens; reached through its settings icon. */
    @Test
    public void unitsAndGpsChangeAStartingPointsDistance() throws Exception {
        QuestHandler.saveMuseums(context, Missions.http("GET", Common.URL_MUSEUMS, null, null), "sl");
        Location user = new Location("test");
        user.setLatitude(46.1030);
        user.setLongitude(14.5007);
        // A fixed user position is set, so the starting point's distance does not depend on any
        // simulated fix.
        UserData.getInstance(context).userLocation = user;
        Intent museum = new Intent(context, MuseumCityActivity.class).putExtra("type", "museum").putExtra("museumID", 1);
        MuseumCityActivity city = Robolectric.buildActivity(MuseumCityActivity.class, museum).setup().get();
        assertEquals("Oddaljenost: 5 km", text(city, R.id.tvDistanceMuseumCity));

        city.findViewById(R.id.imgSettingsMuseumCity).performClick();
        SettingsActivity screen = TestHost.next(city, SettingsActivity.class);
        screen.findViewById(R.id.rbMiSettings).performClick();
        // The city screen is rebuilt because the distance is measured only when the screen opens.
        city = Robolectric.buildActivity(MuseumCityActivity.class, museum).setup().get();
        assertEquals("Oddaljenost: 3 mi", text(city, R.id.tvDistanceMuseumCity));

        screen.findViewById(R.id.cbGpsSettings).performClick();
        city = Robolectric.buildActivity(MuseumCityActivity.class, museum).setup().get();
        // With the app's GPS setting off, no distance is shown and only the label's prefix
        // remains.
        assertEquals("Oddaljenost: ", text(city, R.id.tvDistanceMuseumCity));
    }

    /** SightActivity writes the description again on resume, so the size shows on return. */
    @Test
    public void largerTextReachesTheSightsDescription() throws Exception {
        Missions.english();
        Missions.download(101);
        Intent intent = new Intent(context, SightActivity.class).putExtra("questID", 101).putExtra("sightID", 10101);
        ActivityController<SightActivity> controller = Robolectric.buildActivity(SightActivity.class, intent).setup();
        SightActivity sight = controller.get();
        WebView description = sight.findViewById(R.id.webViewContentSight);
        // The page data carries the font size as inline CSS, 18 for normal text.
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("font-size: 18;"));

        sight.findViewById(R.id.imgSettingsSight).performClick();
        SettingsActivity screen = TestHost.next(sight, SettingsActivity.class);
        screen.findViewById(R.id.rbFontLargeSettings).performClick();
        screen.findViewById(R.id.btnBackSettings).performClick();
        assertTrue(screen.isFinishing());
        // A pause and resume makes SightActivity write the description again with the stored size.
        controller.pause().resume();
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("font-size: 24;"));
    }

    /**
     * Logged out, the screen shows login instead of logout, and that button opens LoginActivity
     * without the first-login extra. The privacy policy screen opens with its Slovene heading.
     */
    @Test
    public void opensInAppLoginAndPrivacyPolicy() {
        SettingsActivity screen = settingsScreen();
        assertFalse(shown(screen, R.id.btnLogoutSettings));
        assertEquals("Prijava", text(screen, R.id.btnLoginSettings));

        screen.findViewById(R.id.btnLoginSettings).performClick();
        // Only the launched Intent is read here, so LoginActivity itself is never built.
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(login.hasExtra(LoginActivity.PARAM_FIRST_LOGIN));

        screen.findViewById(R.id.btnPrivacyPolicySettings).performClick();
        PrivacyPolicyActivity privacy = TestHost.next(screen, PrivacyPolicyActivity.class);
        assertEquals("Politika zasebnosti", text(privacy, R.id.tvHeaderPrivacyPolicy));
    }

    /**
     * Both mission lists are stored (offline, nothing is fetched): the picker shows even after a
     * first choice, and after English the home screen shows the English missions, not the cached
     * Slovene ones.
     */
    @Test
    public void englishTurnsLabelsAndTheHomeMissionsToEnglish() throws Exception {
        // The Slovene list is fetched from "/si" but stored under "sl", the same key the Slovene
        // starting points use.
        QuestHandler.saveQuests(context, Missions.http("GET", Common.URL_QUESTS + "/si", null, null), "sl");
        QuestHandler.saveQuests(context, Missions.http("GET", Common.URL_QUESTS + "/en", null, null), "en");
        String startingPoints = Missions.http("GET", Common.URL_MUSEUMS, null, null);
        QuestHandler.saveMuseums(context, startingPoints, "sl");
        QuestHandler.saveMuseums(context, startingPoints, "en");
        User.saveLanguageSelected(context, true);
        // Going offline means both screens must work from what was stored above.
        TestHost.setConnected(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(MainActivityTest.pin(main, "Pot po Tivoliju"));

        main.findViewById(R.id.imgSettingsMain).performClick();
        // The settings screen is built from the Intent that MainActivity launched, and its
        // controller is kept so it can be resumed after the language changes.
        ActivityController<SettingsActivity> controller =
                Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        SettingsActivity screen = controller.get();
        screen.findViewById(R.id.btnLanguageSettings).performClick();
        LanguageActivity language = TestHost.next(screen, LanguageActivity.class);
        // Even with a language already chosen, opening the picker from settings launches nothing
        // by itself.
        assertNull(shadowOf(language).getNextStartedActivity());
        language.findViewById(R.id.btnEn).performClick();
        MainActivity home = TestHost.next(language, MainActivity.class);
        assertTrue(language.isFinishing());

        assertEquals("My missions", text(home, R.id.btnMyMissionsMain));
        assertNotNull(MainActivityTest.pin(home, "Tivoli Park Trail"));
        assertNull(MainActivityTest.pin(home, "Pot po Tivoliju"));
        // The settings labels switch to English only after the screen passes through pause and
        // resume.
        controller.pause().resume();
        assertEquals("Settings", text(screen, R.id.tvHeaderSettings));
        assertEquals("Language: English", text(screen, R.id.btnLanguageSettings));

        // once chosen, the picker goes straight home and leaves the back stack
        LanguageActivity chosen = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        TestHost.next(chosen, MainActivity.class);
        assertTrue(chosen.isFinishing());
    }

    /** "Yes" sends the achievements, then the token ends on the server and "log in" is back. */
    @Test
    public void logoutEndsTheTokenOnTheServer() throws Exception {
        String email = uniqueEmail();
        // The token is kept so that it can be tried against the server after logout.
        String token = Missions.logIn(email);
        SettingsActivity screen = settingsScreen();
        assertEquals(email, text(screen, R.id.tvEmailSettings));
        assertFalse(shown(screen, R.id.btnLoginSettings));

        screen.findViewById(R.id.btnLogoutSettings).performClick();
        answer(screen, R.id.btnPopupYesSettings, "Želite pred odjavo shraniti dosežke na strežnik?");
        TestHost.waitFor("log in to show", () -> shown(screen, R.id.btnLoginSettings));
        assertFalse(User.isUserLoggedIn(context));
        assertNull(User.getToken(context));
        assertFalse(shown(screen, R.id.btnLogoutSettings));

        // The ended token now gets "Unauthenticated" from the sync endpoint, whose error body
        // http() returns.
        assertTrue(Missions.http("GET", Common.URL_SYNC_DATA, null, token).contains("Unauthenticated"));
    }

    /** "No" asks again without syncing; offline nothing is sent and the user stays logged in. */
    @Test
    public void logoutQuestionsAndNoConnection() throws Exception {
        Missions.logIn(uniqueEmail());
        SettingsActivity screen = settingsScreen();

        screen.findViewById(R.id.btnLogoutSettings).performClick();
        answer(screen, R.id.btnPopupNoSettings, "Želite pred odjavo shraniti dosežke na strežnik?");
        answer(screen, R.id.btnPopupNoSettings, "Dosežki, ki niso shranjeni na strežniku, bodo ostali samo na tej napravi. Se vseeno odjavite?");
        assertFalse(shown(screen, R.id.loPopupSettings));

        TestHost.setConnected(false);
        screen.findViewById(R.id.btnLogoutSettings).performClick();
        // Offline, declining the sync and confirming the logout brings up the no-connection
        // message instead of logging out.
        screen.findViewById(R.id.btnPopupNoSettings).performClick();
        screen.findViewById(R.id.btnPopupYesSettings).performClick();
        assertEquals("Ste brez spletne povezave", text(screen, R.id.tvPopupSettingsText));
        assertFalse(shown(screen, R.id.btnPopupNoSettings));
        // The "Yes" button is reused to dismiss the offline message, because "No" is hidden.
        screen.findViewById(R.id.btnPopupYesSettings).performClick();
        assertFalse(shown(screen, R.id.loPopupSettings));
        assertTrue(User.isUserLoggedIn(context));
        assertTrue(shown(screen, R.id.btnLogoutSettings));
    }

    /**
     * Deleting the account logs the user out, sends the token over TLS to the delete endpoint, and
     * afterwards the same email and password are refused at login.
     */
    @Test
    public void deleteAccountRemovesTheUserFromTheServer() throws Exception {
        String email = uniqueEmail();
        Missions.logIn(email);
        SettingsActivity screen = settingsScreen();

        screen.findViewById(R.id.btnDeleteAccountSettings).performClick();
        answer(screen, R.id.btnPopupYesSettings, "Izbrišem vaš račun in dosežke, ki so z njim shranjeni na strežniku?");
        TestHost.waitFor("log in to show", () -> shown(screen, R.id.btnLoginSettings));
        assertFalse(User.isUserLoggedIn(context));
        assertTrue("the token goes over https", TestHost.server().lastOverTls("/api/delete_user"));

        // The deleted account's login body contains "Unauthorized", which http() returns because
        // it reads error streams as well.
        String login = Missions.http("POST", Common.URL_LOGIN, "email=" + email + "&password=secret123", null);
        assertTrue(login.contains("Unauthorized"));
    }
}
