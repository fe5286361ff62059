/*
 * Robolectric tests that play downloaded missions through the real activities. Each test prepares
 * one mission with download(), opens screens with Intents that carry "questID" and "sightID"
 * extras, and feeds GPS fixes through moveTo(). Each test then checks both the views and what
 * QuestHandler stored. setUp resets TestHost, grants location permissions and turns both providers
 * on, and tests that need no location switch it off themselves. Screens that a click launches are
 * taken with TestHost.next, and UI changes that arrive later are awaited with TestHost.waitFor.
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
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;

import si.quatelor.naturequest.R;
import si.quatelor.naturequest.TestHost;
import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.helper.LocationHelper;
import si.quatelor.naturequest.helper.QuestHandler;
import si.quatelor.naturequest.model.Quest;
import si.quatelor.naturequest.model.Settings;
import si.quatelor.naturequest.model.Sight;
import si.quatelor.naturequest.model.SightDownload;
import si.quatelor.naturequest.model.UserData;

/**
 * Playing a downloaded mission: the start screen, the indoor floor plan, a sight's check-in and
 * its photo gallery. Missions come from the server stand-in (en 101 free outdoor, 102 linear,
 * 103 hunt, 104 indoor).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayMissionTest {

    private Context context;
    private Settings settings;
    /**
     * These fields are fetched in setUp after TestHost.reset(), so each test works on the fresh
     * instances and not on those of a previous test.
     */
    private UserData userData;

    @Before
    public void setUp() {
        TestHost.reset();
        context = TestHost.context();
        settings = Settings.getInstance(context);
        userData = UserData.getInstance(context);
        // Both fine and coarse location are granted, so the screens can listen for location
        // without a permission prompt.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        setGpsOn(true);
    }

    /**
     * The outdoor mission 101 is refused at about 2 km away and accepted at the sight's own
     * coordinates. After the check-in, the start screen counts it and offers a replay.
     */
    @Test
    public void outdoorMissionStartsOnTheMapAndChecksInOnlyAtTheSight() throws Exception {
        download(101);
        StartQuestActivity start = startQuest(101);
        assertEquals("Tivoli Park Trail", text(start, R.id.tvTitleStartQuest));
        assertEquals("Ljubljana", text(start, R.id.tvSubtitleStartQuest));
        assertEquals("Exploration", text(start, R.id.tvThree));
        // "of 3" is the mission's sight count, and the line break is part of the label.
        assertEquals("of 3 \nPOI", text(start, R.id.tvNumberOfMysteriesAll));
        assertEquals("BEGIN\nMISSION", text(start, R.id.tvStartQuest));

        start.findViewById(R.id.llStartQuest).performClick();
        // Beginning closes the start screen and records questIdForZoom, so the map opens focused
        // on mission 101.
        assertTrue(start.isFinishing());
        assertEquals(101, userData.questIdForZoom);

        SightActivity sight = sight(101, 10101);
        Sight tivoliMansion = userData.getQuest(101).getSight(10101);
        // A latitude 0.018 degrees higher is about 2 km north, at roughly 111 km per degree, which
        // is far enough to be refused.
        moveTo(tivoliMansion.getLatitude() + 0.018, tivoliMansion.getLongitude());
        sight.findViewById(R.id.llCheckIn).performClick();
        assertEquals(View.VISIBLE, sight.findViewById(R.id.llPopUpSight).getVisibility());
        assertEquals("You are too far from the point of interest.", text(sight, R.id.tvPopupSight));
        assertFalse(QuestHandler.isCheckedInOutdoor(context, 101, 10101, "en"));

        moveTo(tivoliMansion.getLatitude(), tivoliMansion.getLongitude());
        sight.findViewById(R.id.llCheckIn).performClick();
        assertTrue(QuestHandler.isCheckedInOutdoor(context, 101, 10101, "en"));
        assertEquals("Great! You are here!", text(sight, R.id.tvLayoutPopupTitle));
        // the popup closes itself after a second and the challenge button takes the check-in's place
        TestHost.waitFor("the challenge button", () -> sight.findViewById(R.id.llChalange).getVisibility() == View.VISIBLE);

        // A fresh start screen reads the stored check-in, which shows as 1 found and turns the
        // button into a replay.
        StartQuestActivity again = startQuest(101);
        assertEquals("1", text(again, R.id.tvNumberOfMysteries));
        assertEquals("REPLAY\nMISSION", text(again, R.id.tvStartQuest));
    }

    /**
     * With no fix yet, check-in is refused for the unknown location. With a fix but the app's GPS
     * setting off, it is refused for the setting, and nothing is stored in either case.
     */
    @Test
    public void checkInNeedsGpsAndAKnownLocation() throws Exception {
        download(101);
        SightActivity sight = sight(101, 10101);
        // GPS is on, but moveTo has not been called yet, so the screen has no location.
        sight.findViewById(R.id.llCheckIn).performClick();
        assertEquals("No user location detected. Please turn on your GPS settings.", text(sight, R.id.tvPopupSight));

        // This switches the app's own GPS setting, not the device provider, which stays on from
        // setUp.
        settings.setGps(false);
        moveTo(46.0545, 14.4969);
        sight.findViewById(R.id.llCheckIn).performClick();
        assertEquals("Please turn on your GPS settings.", text(sight, R.id.tvPopupSight));
        assertFalse(QuestHandler.isCheckedInOutdoor(context, 101, 10101, "en"));
    }

    /**
     * With challenges removed, checking in at a linear mission's first sight unlocks the second at
     * once. Checking in at the third sight opens CongratulationsActivity.
     */
    @Test
    public void linearSightWithoutGamesUnlocksTheNextAndTheLastCongratulates() throws Exception {
        download(102);
        // a linear mission whose sights have no challenges
        for (Sight s : userData.getQuest(102).sightsArr) s.gamesArr.clear();
        // The QuestDownload's sight list is cleared as well, so neither model of mission 102 has
        // challenges.
        for (SightDownload s : userData.getQuestDownload(102).sightDownloadArr) s.gamesArr.clear();
        assertTrue(QuestHandler.isSightVisible(context, 102, 10201));
        // Missions.download made only the first sight visible, so the second starts hidden.
        assertFalse(QuestHandler.isSightVisible(context, 102, 10202));

        SightActivity first = sight(102, 10201);
        Sight bridge = userData.getQuest(102).getSight(10201);
        moveTo(bridge.getLatitude(), bridge.getLongitude());
        first.findViewById(R.id.llCheckIn).performClick();
        // The next sight is unlocked during the click itself, while the popup that reports it
        // appears later and is polled for below.
        assertTrue(QuestHandler.isSightVisible(context, 102, 10202));
        TestHost.waitFor("the found popup", () -> first.findViewById(R.id.loPopupLinear).getVisibility() == View.VISIBLE);
        // The popup shows progress as found sights over total, here 1 of 3.
        assertEquals("1", text(first, R.id.tvLayoutPopupTop));
        assertEquals("3", text(first, R.id.tvLayoutPopupBottom));

        SightActivity last = sight(102, 10203);
        Sight cobblers = userData.getQuest(102).getSight(10203);
        moveTo(cobblers.getLatitude(), cobblers.getLongitude());
        last.findViewById(R.id.llCheckIn).performClick();
        CongratulationsActivity congratulations = TestHost.next(last, CongratulationsActivity.class);
        assertEquals("CONGRATULATIONS!", text(congratulations, R.id.tvTitleCong));
    }

    /**
     * Beginning the indoor mission 104 opens the floor plan with two levels, whose pins use sight
     * ids as view ids. A pin's popup opens the sight, and a check-in there marks the mission on
     * the plan.
     */
    @Test
    public void indoorMissionOpensTheFloorPlanAndChecksInAtTheMuseum() throws Exception {
        download(104);
        // The controller is kept so that the start screen can be taken through a return from
        // another screen later.
        ActivityController<StartQuestActivity> startScreen = Robolectric.buildActivity(StartQuestActivity.class,
                new Intent(context, StartQuestActivity.class).putExtra("questID", 104)).setup();
        StartQuestActivity start = startScreen.get();
        start.findViewById(R.id.llStartQuest).performClick();
        MuseumMapActivity map = TestHost.next(start, MuseumMapActivity.class);
        // back from the floor plan, the mission can be started again
        startScreen.pause().stop().restart().start().resume();
        assertTrue(start.findViewById(R.id.llStartQuest).isEnabled());
        assertEquals("Natural History Museum", text(map, R.id.tvMuseumNameMuseumMap));
        LinearLayout levels = map.findViewById(R.id.llLevelWrapper);
        assertEquals(2, levels.getChildCount());
        RelativeLayout plan = map.findViewById(R.id.rlMapWrapper);
        // The first level is shown at first, so its sight 10401 has a pin.
        assertEquals(View.VISIBLE, plan.findViewById(10401).getVisibility());

        levels.getChildAt(1).performClick();
        // Choosing the second level rebuilds the plan, so the first level's pin is removed and
        // findViewById returns null.
        assertNull(plan.findViewById(10401));
        View pin = plan.findViewById(10402);
        assertEquals(View.VISIBLE, pin.getVisibility());
        pin.performClick();
        // The pin's popup is taken as the child most recently added to the plan.
        View popup = plan.getChildAt(plan.getChildCount() - 1);
        assertEquals("Cave Bear", text(popup, R.id.tvTitlePop));
        // The popup is driven by a synthetic ACTION_DOWN at (10, 10) instead of a click, and that
        // touch opens the sight.
        popup.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        SightActivity sight = TestHost.next(map, SightActivity.class);
        assertEquals(10402, sight.getIntent().getIntExtra("sightID", -1));

        // a known location is needed; the indoor mission waives the distance (is_corona), as its
        // sights lie on the floor plan
        moveTo(46.0530, 14.5007);
        sight.findViewById(R.id.llCheckIn).performClick();
        // isCheckedInIndoor takes no sight id, so the indoor check-in is stored per mission and
        // not per sight.
        assertTrue(QuestHandler.isCheckedInIndoor(context, 104, "en"));
        assertEquals(View.GONE, sight.findViewById(R.id.llPopUpSight).getVisibility());
        // back on the plan, the pins show the check-in in the mission's colour
        MuseumMapActivity after = Robolectric.buildActivity(MuseumMapActivity.class, map.getIntent()).setup().get();
        ImageView checkedPin = after.findViewById(10401);
        assertEquals(R.drawable.p6a1b9a_checked, shadowOf(checkedPin.getDrawable()).getCreatedFromResId());
    }

    /**
     * Starting a hunt with the device providers off shows a popup and stays open. With a location
     * it clears old check-ins and picks the set number of sights within the allowed distance of
     * the user, and a check-in works at a sight's chosen position.
     */
    @Test
    public void huntChoosesNewPositionsAroundTheUser() throws Exception {
        download(103);
        Quest hunt = userData.getQuest(103);
        // This earlier check-in shows that starting the hunt clears the previous round.
        QuestHandler.saveCheckInOutdoor(context, 103, 10301, "en");

        setGpsOn(false);
        StartQuestActivity start = startQuest(103);
        start.findViewById(R.id.llStartQuest).performClick();
        assertEquals(View.VISIBLE, start.findViewById(R.id.loPopup).getVisibility());
        assertFalse(start.isFinishing());

        setGpsOn(true);
        Location user = location(46.0500, 14.5080);
        // The user's position is put straight into userData.userLocation, which is where the start
        // screen is expected to find it.
        userData.userLocation = user;
        start.findViewById(R.id.llStartQuest).performClick();
        // The reset finishes asynchronously, and the start screen closes once it is done.
        TestHost.waitFor("the reset", start::isFinishing);
        assertFalse(QuestHandler.isCheckedInOutdoor(context, 103, 10301, "en"));
        ArrayList<Sight> chosen = LocationHelper.getSightsFreeRandomLocation(context, hunt);
        assertEquals(hunt.getSelectedNumberOfGames(), chosen.size());
        for (Sight s : chosen) {
            // Each chosen sight must lie within getMaxDistanceFromSight() metres of the user,
            // which is the unit of Location.distanceTo.
            assertTrue(user.distanceTo(location(s.getLatitude(), s.getLongitude())) <= hunt.getMaxDistanceFromSight());
        }

        Sight target = chosen.get(0);
        SightActivity sight = sight(103, target.getIdSight());
        // The fix is placed at the stored random position rather than at the sight's own
        // coordinates, which is the place where this check-in is accepted.
        LatLng position = LocationHelper.getSightFreeRandomPosition(context, 103, target.getIdSight());
        moveTo(position.latitude, position.longitude);
        sight.findViewById(R.id.llCheckIn).performClick();
        assertTrue(QuestHandler.isCheckedInOutdoor(context, 103, target.getIdSight(), "en"));
    }

    /**
     * The sight screen shows its title and address, opens a popup from the page's bridge and opens
     * a gallery. There, the second photo's caption reads index over count plus its text, and
     * tapping the photo hides the caption.
     */
    @Test
    public void sightShowsItsTextLinkPopupAndGallery() throws Exception {
        download(101);
        SightActivity sight = sight(101, 10101);
        assertEquals("Tivoli Mansion", text(sight, R.id.tvTitleSight));
        assertEquals("Pod turnom 3, Ljubljana", text(sight, R.id.tvSubtitleSight));
        // a data-description link in the text calls the page's bridge, which opens the in-page popup
        WebView content = sight.findViewById(R.id.webViewContentSight);
        // The shadow returns the object registered under "appinterface". It is called by
        // reflection because its class is not referenced in this test.
        Object bridge = shadowOf(content).getJavascriptInterface("appinterface");
        bridge.getClass().getMethod("showJSMessage", String.class).invoke(bridge, "Built in 1713");
        TestHost.waitFor("the link popup", () -> sight.findViewById(R.id.rlPopUp).getVisibility() == View.VISIBLE);
        WebView popup = sight.findViewById(R.id.webViewPopUp);
        assertTrue(shadowOf(popup).getLastLoadDataWithBaseURL().data.contains("Built in 1713"));

        sight.findViewById(R.id.imgPhotoSight).performClick();
        SightThumbActivity gallery = TestHost.next(sight, SightThumbActivity.class);
        ViewPager pager = gallery.findViewById(R.id.pagerPhoto);
        pager.setCurrentItem(1);
        TestHost.waitFor("the second photo", () -> pager.getCurrentItem() == 1);
        // The pager's second child is taken to be the page of the second photo.
        View page = pager.getChildAt(1);
        TextView caption = page.findViewById(R.id.tvPhotoFragmentDescriptionVertical);
        // "2/3" is the page's position and the photo count, followed by that photo's caption.
        assertEquals("2/3  Garden", caption.getText().toString());
        assertEquals(View.VISIBLE, caption.getVisibility());

        page.findViewById(R.id.imgPhotoFragment).performClick();
        assertEquals(View.GONE, caption.getVisibility());
    }

    /**
     * With its files deleted and the mission marked for update, the start screen offers an update.
     * Accepting it downloads the files again, clears the mark and hides the update badge.
     */
    @Test
    public void missionMarkedToUpdateIsDownloadedAgain() throws Exception {
        download(101);
        File files = new File(context.getFilesDir(), "101");
        // Deleting the mission's folder under the app's files dir leaves its stored data without
        // local files.
        Common.deleteRecursive(files);
        QuestHandler.saveQuestToUpdate(context, 101);

        StartQuestActivity start = startQuest(101);
        assertEquals(View.VISIBLE, start.findViewById(R.id.flUpdate).getVisibility());
        assertEquals(View.VISIBLE, start.findViewById(R.id.loPopupMainTwoBtn).getVisibility());
        assertEquals("Update?", text(start, R.id.tvPopupMainText));
        start.findViewById(R.id.btnMainYup).performClick();
        UpdateActivity update = TestHost.next(start, UpdateActivity.class);
        TestHost.waitFor("the update", update::isFinishing);
        // The mark is cleared only once UpdateActivity has finished, which is why the wait comes
        // first.
        assertFalse(QuestHandler.getQuestToUpdate(context).contains(101));
        assertTrue(files.isDirectory());
        assertNotNull(userData.getQuestDownload(101));

        StartQuestActivity again = startQuest(101);
        assertEquals(View.GONE, again.findViewById(R.id.flUpdate).getVisibility());
    }

    // ---- fixture -----------------------------------------------------------------------------

    /** The starting points as the app stores them, the mission list, and the mission downloaded. */
    private void download(int id) throws Exception {
        Missions.english();
        // The starting points are stored and then parsed into userData.museumArr, so indoor
        // missions can find their museum on the floor plan screen.
        QuestHandler.saveMuseums(context, Missions.http("GET", Common.URL_MUSEUMS, null, null), "en");
        QuestHandler.parseMuseums(QuestHandler.getMuseums(context, "en"), userData.museumArr);
        Missions.download(id);
    }

    private StartQuestActivity startQuest(int questId) {
        Intent intent = new Intent(context, StartQuestActivity.class).putExtra("questID", questId);
        return Robolectric.buildActivity(StartQuestActivity.class, intent).setup().get();
    }

    private SightActivity sight(int questId, int sightId) {
        Intent intent = new Intent(context, SightActivity.class).putExtra("questID", questId).putExtra("sightID", sightId);
        // Like startQuest, this builds a fully set-up screen for one sight of one mission.
        return Robolectric.buildActivity(SightActivity.class, intent).setup().get();
    }

    /** The device's location providers, which the sight's fused location listens to. */
    private void setGpsOn(boolean on) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Both GPS and network are switched together, so no provider is left on when this turns
        // location off.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /** A new position from the GPS, delivered to the screen's location listener. */
    private void moveTo(double latitude, double longitude) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The fix goes through the LocationManager shadow, so it reaches any listener the open
        // screen has registered.
        shadowOf(manager).simulateLocation(location(latitude, longitude));
        // Idling the main looper delivers the queued location callbacks before the test clicks
        // again.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The wall-clock time and the elapsed-realtime stamp are both set to now, as on a fresh
        // fix, with an accuracy of 5 metres.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setAccuracy(5);
        return location;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * This is the View overload, for text inside a popup that is not an activity, such as the
     * floor plan's pin popup.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
