/*
 * Tests for UpdateMapActivity, which prepares a mission's offline map by storing map tiles in the
 * image loader's disk cache, and for MapQuestActivity, which shows a starting point's marker
 * offline. Another test reaches that map from the home screen. fetchMissionList and get load the
 * mission list and the museums from the test server through a plain HttpURLConnection and store
 * them the way the app does, so each activity finds its data before it starts. tileUrl recomputes
 * the tile address under a point, so the test can look up each cached tile.
 */
package si.quatelor.naturequest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import si.quatelor.naturequest.R;
import si.quatelor.naturequest.TestHost;
import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.helper.QuestHandler;
import si.quatelor.naturequest.model.Settings;
import si.quatelor.naturequest.model.Sight;
import si.quatelor.naturequest.model.UserData;

/** A mission's offline map and the map of one starting point. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {
    /**
     * Both fields are set in setUp and shared by the tests; userData is the UserData singleton
     * that the activities also read.
     */
    private Context context;
    private UserData userData;

    @Before
    public void setUp() {
        TestHost.reset();
        TestHost.server();
        context = TestHost.context();
        Settings settings = Settings.getInstance(context);
        settings.setLanguage(Settings.LANGUAGE_EN);
        settings.saveSettings();
        userData = UserData.getInstance(context);
    }

    @Test
    public void offlineMapsCacheTheTilesWalkedOver() throws Exception {
        fetchMissionList(context, userData);
        // a mission of one sight, as a download (or its preview) puts it in the list
        userData.questsArr.add(QuestHandler.parseOneQuests(get(Common.URL_QUESTS_DOWNLOAD + 105)));
        // An ImageLoader left initialised by an earlier test is destroyed, so the activity starts
        // with an uninitialised loader.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        Intent intent = new Intent(context, UpdateMapActivity.class).putExtra("questID", 105);
        UpdateMapActivity maps = Robolectric.buildActivity(UpdateMapActivity.class, intent).setup().get();
        assertEquals("Please wait a few minutes while we prepare offline maps.", text(maps, R.id.tvProgressText));
        TestHost.waitFor("the map walk (15 s)", maps::isFinishing);
        assertEquals("100%", text(maps, R.id.tvPreloaderProgress));
        // Once the walk is done, the preferences record that mission 105's offline map has been
        // downloaded.
        assertTrue(QuestHandler.isUserDownloadOfflineMap(context, 105));

        Sight sight = userData.getQuest(105).sightsArr.get(0);
        // Zoom levels 8 through 18 each need the tile that contains the sight in the disk cache;
        // each one is polled with waitFor instead of being checked just once.
        for (int zoom = 8; zoom <= 18; zoom++) {
            String tile = tileUrl(sight.getLatitude(), sight.getLongitude(), zoom);
            TestHost.waitFor(tile, () -> ImageLoader.getInstance().getDiskCache().get(tile).isFile());
        }
    }

    @Test
    public void startingPointMapShowsItsMarkerOnCachedTilesOffline() throws Exception {
        fetchMissionList(context, userData);
        TestHost.setConnected(false);
        Intent intent = new Intent(context, MapQuestActivity.class).putExtra("type", "museum").putExtra("idMuseum", 1);
        MapQuestActivity activity = Robolectric.buildActivity(MapQuestActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup panel = (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.mapMapQuets).getView();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapMapQuets)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GoogleMap.MAP_TYPE_NONE, map[0].getMapType());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llOpenStreetMapCopyrightMapQuest).getVisibility());

        ArrayList<View> markers = new ArrayList<>();
        // The marker view carries its title as a content description; exactly one such view must
        // exist.
        panel.findViewsWithText(markers, "Natural History Museum", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, markers.size());
        markers.get(0).performClick();
        // Clicking the marker shows the info window tagged INFO_WINDOW_TAG, and clicking the
        // window finishes the map screen.
        View window = panel.findViewWithTag(GoogleMap.INFO_WINDOW_TAG);
        assertEquals("Natural History Museum", ((TextView) window.findViewById(R.id.tvTitlePop)).getText().toString());
        window.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeScreenOpensTheMapFromAStartingPointsInfoWindow() throws Exception {
        fetchMissionList(context, userData);
        TestHost.setConnected(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivityTest.pin(main, "Natural History Museum").performClick();
        // Offline, the pin click opens MuseumCityActivity and also leaves the info window on the
        // home map.
        TestHost.next(main, MuseumCityActivity.class); // the pin opens its starting point
        ViewGroup panel = (ViewGroup) main.getSupportFragmentManager().findFragmentById(R.id.mapMain).getView();
        panel.findViewWithTag(GoogleMap.INFO_WINDOW_TAG).performClick();
        // Clicking that window opens MapQuestActivity for museum 1.
        MapQuestActivity map = TestHost.next(main, MapQuestActivity.class);
        assertEquals("museum", map.getIntent().getStringExtra("type"));
        assertEquals(1, map.getIntent().getIntExtra("idMuseum", -1));
    }

    /** The OpenStreetMap tile under a point, as UpdateMapActivity's tile provider names it. */
    private static String tileUrl(double lat, double lon, int zoom) {
        // With n = 2^zoom tiles per side, x comes from the longitude and y from the Mercator
        // latitude. For example, at lat 0, lon 0, zoom 1: n = 2, x = floor(180 / 360 × 2) = 1, s =
        // 0, log(1) = 0, y = floor(0.5 × 2) = 1, giving ".../1/1/1.png".
        int n = 1 << zoom;
        double s = Math.sin(Math.toRadians(lat));
        int x = (int) Math.floor((lon + 180) / 360 * n);
        int y = (int) Math.floor((0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * n);
        return String.format("https://a.tile.openstreetmap.org/%d/%d/%d.png", zoom, x, y);
    }

    /** The home screen's mission list and starting points, as the app parses and stores them. */
    static void fetchMissionList(Context context, UserData userData) throws IOException {
        String quests = get(Common.URL_QUESTS + "/en");
        // Saves the raw JSON as the app stores it and also parses it into userData's lists, so
        // both the stored copy and the in-memory copy are filled.
        QuestHandler.saveQuests(context, quests, "en");
        QuestHandler.parseQuests(quests, userData.questsArr);
        String museums = get(Common.URL_MUSEUMS);
        QuestHandler.saveMuseums(context, museums, "en");
        QuestHandler.parseMuseums(museums, userData.museumArr);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A page or API answer through the stand-in; a redirect comes back as "Location: url". */
    static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so any status from 300 to 399 returns its Location header
        // for the caller to check.
        connection.setInstanceFollowRedirects(false);
        int status = connection.getResponseCode();
        if (status / 100 == 3) {
            return "Location: " + connection.getHeaderField("Location");
        }
        // For a status of 400 or above, the error stream is read, so error bodies come back as
        // text instead of as an exception.
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
