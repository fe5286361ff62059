/*
 * Robolectric tests of MainActivity, the home screen, run with location permissions granted and
 * the test server running. startWithServerData reproduces a first start: the home screen starts
 * UpdateActivity, the test waits for it to finish, hands back a cancelled result and resumes the
 * home screen, which then draws from the stored data. Pins are found by matching a child view's
 * content description against the marker title in the map fragment, and the GoogleMap itself is
 * taken through getMapAsync. Tests seed UserData, QuestHandler preferences or DBHandler rows
 * before the start, then check pins, dialogs, camera position and the intents that clicks start.
 */
package si.quatelor.naturequest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import si.quatelor.naturequest.R;
import si.quatelor.naturequest.TestHost;
import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.helper.Constants;
import si.quatelor.naturequest.helper.DBHandler;
import si.quatelor.naturequest.helper.QuestHandler;
import si.quatelor.naturequest.model.BadgeSync;
import si.quatelor.naturequest.model.Card;
import si.quatelor.naturequest.model.User;
import si.quatelor.naturequest.model.UserData;

/** The home screen: map filled from the server, pins, hand-offs of the other screens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so a test can pause and resume the same home screen after startWithServerData.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        TestHost.reset();
        TestHost.server();
        // Both location permissions are granted up front, so the home screen's location code runs
        // without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Starts the home screen as on a first start: it runs UpdateActivity (type 1) and reads what it stored. */
    private MainActivity startWithServerData() {
        // setup() runs onCreate through onResume, which starts UpdateActivity; TestHost.next takes
        // that screen.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        UpdateActivity update = TestHost.next(main, UpdateActivity.class);
        // The home screen is paused and stopped as if the update screen covered it, and it is
        // resumed only after the update has finished.
        controller.pause().stop();
        TestHost.waitFor("the update to finish", update::isFinishing);
        // Delivers the cancelled result to the home screen's onActivityResult, as happens when
        // UpdateActivity finishes.
        shadowOf(main).receiveResult(new Intent(main, UpdateActivity.class), Activity.RESULT_CANCELED, null);
        controller.restart().start().resume();
        // Idling the main looper runs work that the resume queued, such as drawing pins.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The pin with this title on the map panel (the stand-in draws each marker as a view), or null. */
    static View pin(MainActivity main, String title) {
        ViewGroup panel = (ViewGroup) main.getSupportFragmentManager().findFragmentById(R.id.mapMain).getView();
        // A linear scan of the panel's direct children that returns the first title match; a null
        // result is how tests assert that a pin is absent.
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (title.equals(panel.getChildAt(i).getContentDescription())) return panel.getChildAt(i);
        }
        return null;
    }

    private static GoogleMap map(MainActivity main) {
        // A one-element array lets the callback store the map, and waitFor polls until the
        // callback has run.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.mapMain)).getMapAsync(m -> map[0] = m);
        TestHost.waitFor("the map", () -> map[0] != null);
        return map[0];
    }

    @Test
    public void firstStartFillsTheMapWithStartingPointsAndMissions() {
        MainActivity main = startWithServerData();

        assertNotNull(pin(main, "Natural History Museum"));
        assertNotNull(pin(main, "Ljubljana"));
        assertNotNull(pin(main, "Pot po Tivoliju"));
        assertNotNull(pin(main, "Ob Ljubljanici"));
        assertNotNull(pin(main, "Lov na Grajskem griču"));
        assertNotNull(pin(main, "Ledena doba v muzeju"));
        assertNotNull(Common.loadImage(main, UserData.getInstance(main).getQuest(201).getThumb()));
    }

    @Test
    public void offlineTheMapStaysEmptyAndFollowsTheUsersPosition() {
        // Offline, no update screen is started (asserted below) and no server pins are drawn.
        TestHost.setConnected(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Constants.INIT_ZOOM, map(main).getCameraPosition().zoom, 0.01);

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(46.06);
        here.setLongitude(14.5);
        here.setTime(System.currentTimeMillis());
        // Feeds a GPS fix to the registered location listeners; idling then runs their callbacks.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(pin(main, "Natural History Museum"));
        // The settings and steps buttons still open their screens offline.
        main.findViewById(R.id.imgSettingsMain).performClick();
        TestHost.next(main, SettingsActivity.class);
        main.findViewById(R.id.btnStepsMain).performClick();
        TestHost.next(main, StepsActivity.class);
        // The fix is stored in UserData, and the camera is centred on it at
        // PIN_USER_LOCATION_ZOOM.
        assertEquals(46.06, UserData.getInstance(main).userLocation.getLatitude(), 1e-6);
        assertEquals(46.06, map(main).getCameraPosition().target.latitude, 1e-6);
        assertEquals(Constants.PIN_USER_LOCATION_ZOOM, map(main).getCameraPosition().zoom, 0.01);
    }

    @Test
    public void aStartedMissionZoomsTheMapToItOnce() {
        MainActivity main = startWithServerData();
        UserData userData = UserData.getInstance(main);
        GoogleMap map = map(main);

        // On resume, a set questIdForZoom centres the map on that mission (mission 201's latitude
        // is 46.0545) and is reset to -1.
        userData.questIdForZoom = 201;
        controller.pause().resume();
        assertEquals(-1, userData.questIdForZoom);
        assertEquals(46.0545, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(Constants.PIN_USER_LOCATION_ZOOM, map.getCameraPosition().zoom, 0.01);

        // With questIdForZoom back at -1, a second resume leaves the camera where the user moved
        // it.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(45, 15), 10));
        controller.pause().resume();
        assertEquals(45, map.getCameraPosition().target.latitude, 1e-6);
    }

    @Test
    public void startedMissionsShowTheirSightsAndAChangedMissionIsMarkedForUpdateOnce() {
        Context context = RuntimeEnvironment.getApplication();
        UserData userData = UserData.getInstance(context);
        // The two seeded missions carry different updated_at values; the assertion below shows
        // that only 201 ends up in the update list.
        userData.downloadQuestsArr.add(QuestHandler.parseQuestsDownloaded("{\"id\":201,\"type\":\"out\",\"mission_type\":1,\"updated_at\":\"2020-01-01 00:00:00\"}"));
        userData.downloadQuestsArr.add(QuestHandler.parseQuestsDownloaded("{\"id\":202,\"type\":\"out\",\"mission_type\":2,\"updated_at\":\"2024-05-01 10:00:00\"}"));
        // Both missions are marked as started, so their sights are drawn instead of the mission
        // pin.
        QuestHandler.saveStartMissionBtnPressed(context, 201, true);
        QuestHandler.saveStartMissionBtnPressed(context, 202, true);
        // For mission 202 only sight 20201 is made visible, so Tromostovje appears and Zmajski
        // most does not.
        QuestHandler.setSightVisible(context, 202, 20201);
        MainActivity main = startWithServerData();

        assertNull(pin(main, "Pot po Tivoliju"));
        assertNotNull(pin(main, "Tivolski grad"));
        assertNotNull(pin(main, "Tivolski ribnik"));
        assertNotNull(pin(main, "Tromostovje"));
        assertNull(pin(main, "Zmajski most"));
        assertEquals(Arrays.asList(201), QuestHandler.getQuestToUpdate(context));
        // This test sets no language, and the update popup shows the _SI message constant.
        assertEquals(Constants.MSG_POPUP_UPDATE_MISSION_SI, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // After a dismissal and a second cancelled result from the update screen, only one dialog
        // has ever been shown, so the popup appears once.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(main).receiveResult(new Intent(main, UpdateActivity.class), Activity.RESULT_CANCELED, null);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /** Badges of the downloaded missions and those synced from the server; the cards in the database. */
    @Test
    public void badgeAndCardListsOpenTheirScreens() {
        Context context = RuntimeEnvironment.getApplication();
        // Seeds one downloaded mission (201), one badge synced from the server (203) and one card
        // (id 5, "Lipa"), so each list has known entries.
        UserData.getInstance(context).downloadQuestsArr.add(QuestHandler.parseQuestsDownloaded("{\"id\":201,\"type\":\"out\",\"mission_type\":1}"));
        BadgeSync badgeSync = new BadgeSync();
        badgeSync.setMissionId(203);
        DBHandler.getInstance(context).addBadgeSync(User.getEmail(context), badgeSync);
        Card card = new Card();
        card.setId(5);
        card.setName("Lipa");
        DBHandler.getInstance(context).addCard(card);
        MainActivity main = startWithServerData();

        main.findViewById(R.id.btnBadgesMain).performClick();
        AlertDialog badges = ShadowAlertDialog.getLatestAlertDialog();
        // Two badges: the downloaded mission's name comes first, and the synced badge 203 comes
        // second.
        assertEquals(2, badges.getListView().getCount());
        assertEquals("Pot po Tivoliju", badges.getListView().getItemAtPosition(0));
        // The synced entry opens BadgeActivity with questID 203 and PARAM_IS_BADGE_SYNC set, and
        // that screen shows "Ljubljana" as its subtitle.
        shadowOf(badges).clickOnItem(1);
        Intent badge = shadowOf(main).getNextStartedActivity();
        assertEquals(BadgeActivity.class.getName(), badge.getComponent().getClassName());
        assertEquals(203, badge.getIntExtra("questID", -1));
        assertTrue(badge.getBooleanExtra(BadgeActivity.PARAM_IS_BADGE_SYNC, false));
        BadgeActivity synced = Robolectric.buildActivity(BadgeActivity.class, badge).setup().get();
        assertEquals("Ljubljana", ((TextView) synced.findViewById(R.id.tvSubtitleBadge)).getText().toString());

        main.findViewById(R.id.btnCardsMain).performClick();
        AlertDialog cards = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Lipa", cards.getListView().getItemAtPosition(0));
        shadowOf(cards).clickOnItem(0);
        // The card entry opens CardActivity with CARD_ID 5.
        assertEquals(5, shadowOf(main).getNextStartedActivity().getIntExtra(CardActivity.CARD_ID, -1));
    }

    @Test
    public void aStartingPointsPinListsItsMissionsAndOneNotDownloadedOpensItsPage() {
        MainActivity main = startWithServerData();
        pin(main, "Natural History Museum").performClick();
        MuseumCityActivity museum = TestHost.next(main, MuseumCityActivity.class);
        assertEquals("Natural History Museum", ((TextView) museum.findViewById(R.id.tvTitleMuseumCity)).getText().toString());
        ViewGroup missions = museum.findViewById(R.id.llFakeListView);
        // The museum lists one mission, 204. It is not downloaded, so tapping it opens its page in
        // DownloadWebViewActivity at URL_QUESTS_FRONT_WITH_ID + 204.
        assertEquals(1, missions.getChildCount());
        assertEquals("Ledena doba v muzeju", ((TextView) missions.getChildAt(0).findViewById(R.id.tvTitleCellOne)).getText().toString());
        assertEquals("Natural History Museum", ((TextView) missions.getChildAt(0).findViewById(R.id.tvSubtitleCellOne)).getText().toString());

        missions.getChildAt(0).findViewById(R.id.rlRowWrapper).performClick();
        DownloadWebViewActivity page = TestHost.next(museum, DownloadWebViewActivity.class);
        assertEquals(Common.URL_QUESTS_FRONT_WITH_ID + 204, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** Catalogue, My missions, towns, a mission's pin and a sight's pin. */
    @Test
    public void theOtherEntriesOpenTheirScreensWithTheirExtras() {
        Context context = RuntimeEnvironment.getApplication();
        UserData.getInstance(context).downloadQuestsArr.add(QuestHandler.parseQuestsDownloaded("{\"id\":201,\"name\":\"Pot po Tivoliju\",\"type\":\"out\",\"mission_type\":1}"));
        // Mission 201 is downloaded and started, so it appears under My missions and its sight pin
        // is on the map.
        QuestHandler.saveStartMissionBtnPressed(context, 201, true);
        MainActivity main = startWithServerData();

        main.findViewById(R.id.btnCatalogueMain).performClick();
        assertEquals(DownloadWebViewActivity.TYPE_OPEN_LIST, started(main, DownloadWebViewActivity.class).getIntExtra(DownloadWebViewActivity.TYPE_OPEN_WEBVIEW, -1));
        assertEquals(201, fromList(main, R.id.btnMyMissionsMain, "Pot po Tivoliju", StartQuestActivity.class).getIntExtra("questID", -1));
        Intent town = fromList(main, R.id.btnTownsMain, "Ljubljana", MuseumCityActivity.class);
        assertEquals("Ljubljana", town.getStringExtra("city"));
        MuseumCityActivity city = Robolectric.buildActivity(MuseumCityActivity.class, town).setup().get();
        // The town screen for Ljubljana lists three missions.
        assertEquals(3, ((ViewGroup) city.findViewById(R.id.llFakeListView)).getChildCount());
        pin(main, "Ob Ljubljanici").performClick();
        // Mission 202 is not downloaded, so its pin opens DownloadActivity instead of a mission
        // screen.
        assertEquals(202, started(main, DownloadActivity.class).getIntExtra("questID", -1));
        pin(main, "Tivolski grad").performClick();
        // A sight pin opens SightActivity with both the mission id and the sight id.
        Intent sight = started(main, SightActivity.class);
        assertEquals(201, sight.getIntExtra("questID", -1));
        assertEquals(20101, sight.getIntExtra("sightID", -1));
    }

    private static Intent started(Activity from, Class<? extends Activity> screen) {
        // Takes the next recorded intent, so consecutive calls read the screens in the order they
        // were started, and asserts its target class.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Presses the button and the list entry with this label. */
    private static Intent fromList(MainActivity main, int button, String label, Class<? extends Activity> screen) {
        main.findViewById(button).performClick();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the entry whose label matches, then reads the intent that the click started.
        for (int i = 0; i < list.getListView().getCount(); i++) {
            if (label.equals(list.getListView().getItemAtPosition(i))) shadowOf(list).clickOnItem(i);
        }
        return started(main, screen);
    }
}
