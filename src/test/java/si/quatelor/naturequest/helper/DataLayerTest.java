/*
 * Checks the data layer below the screens: QuestHandler storing and reloading missions from server
 * JSON, DBHandler upgrades, CardHelper's image cache, DateHelper's sync timestamps and
 * LocationHelper's random hunt positions. Each test starts from TestHost.reset and takes the
 * shared context. MISSION is one mission with two points that between them carry abcd, difference,
 * overlay and fillout games. One point gives its coordinates as numbers and the other as strings,
 * and one point's photo list is empty.
 */
package si.quatelor.naturequest.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.TimeZone;

import si.quatelor.naturequest.TestHost;
import si.quatelor.naturequest.model.Card;
import si.quatelor.naturequest.model.Game;
import si.quatelor.naturequest.model.Quest;
import si.quatelor.naturequest.model.QuestDownload;
import si.quatelor.naturequest.model.Settings;
import si.quatelor.naturequest.model.Sight;
import si.quatelor.naturequest.model.SightDownload;
import si.quatelor.naturequest.model.UserData;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /** A mission as the server sends it (list entry and download are the same object). */
    private static final String MISSION = "{\"id\":501,\"lang\":\"sl\",\"mission_type\":1,\"type\":\"in\","
            + "\"name\":\"Test\",\"published_at\":\"2024-05-01 10:00:00\",\"selected_number_of_games\":0,"
            + "\"progress_badge\":\"/b/progress.png\",\"complete_badge\":\"/b/complete.png\",\"points\":["
            + "{\"id\":50101,\"mission_id\":\"501\",\"title\":\"One\",\"floor\":2,\"latitude\":46.0545,\"longitude\":14.4969,"
            + "\"game_card_id\":3,\"audio\":\"/a/1.wav\","
            + "\"photos\":[{\"photo\":{\"photo_id\":1,\"photo_src\":\"/p/1.png\"},\"description\":\"Front\",\"horizontal\":\"1\"}],"
            + "\"challenge\":["
            + "{\"id\":1,\"type\":\"abcd\",\"question\":\"Q\",\"answer\":[{\"answer\":\"Dogs\",\"correct\":true},{\"answer\":\"Cats\",\"correct\":false}]},"
            + "{\"id\":2,\"type\":\"difference\",\"answer\":{\"photo\":\"/g/b.png\",\"x\":60,\"y\":40}}]},"
            + "{\"id\":50102,\"mission_id\":\"501\",\"title\":\"Two\",\"floor\":1,\"latitude\":\"46.0536\",\"longitude\":\"14.5003\","
            + "\"photos\":[],\"challenge\":["
            + "{\"id\":3,\"type\":\"overlay\",\"answer\":\"/g/overlay.png\"},"
            + "{\"id\":4,\"type\":\"fillout\",\"answer\":\"Linden\",\"case_sensitive\":1}]}]}";

    private Context context;

    @Before
    public void setUp() {
        TestHost.reset();
        context = TestHost.context();
    }

    @Test
    public void downloadedMissionSurvivesRestart() {
        // The same language string is passed when saving and when loading, so the lookups find
        // what was stored.
        String lang = Settings.getInstance(context).getLanguageString();
        // as the list download and the mission download store them
        QuestHandler.saveQuests(context, "[" + MISSION + "]", lang);
        // The download is parsed here only for the id it is saved under.
        QuestDownload downloaded = QuestHandler.parseQuestsDownloaded(MISSION);
        QuestHandler.saveQuestDownload(context, downloaded.getIdQuestDownload(), MISSION, lang);

        // getUserData fills a fresh UserData from storage, as after a restart, so everything
        // asserted below was persisted rather than held in memory.
        UserData userData = new UserData(context);
        QuestHandler.getUserData(context, userData, lang);

        // The floor comes from the stored list entry, while the badges and points come from the
        // separately stored download.
        assertEquals(2, userData.getQuest(501).sightsArr.get(0).getFloor());
        QuestDownload questDownload = userData.getQuestDownload(501);
        assertNotNull(questDownload);
        assertEquals("/b/progress.png", questDownload.getBadgeInprogress());
        assertEquals("/b/complete.png", questDownload.getBadgeCompleted());
        assertEquals(2, questDownload.sightDownloadArr.size());

        SightDownload one = questDownload.getSightDownload(50101);
        assertEquals(46.0545, one.getLatitude(), 1e-9);
        assertEquals(14.4969, one.getLongitude(), 1e-9);
        assertEquals(3, one.getGameCardId());
        assertEquals("/p/1.png", one.photoArr.get(0).getPhotoSrc());
        // Answers keep server order: index 0 is the correct "Dogs" and index 1 is "Cats".
        Game abcd = one.gamesArr.get(0);
        assertEquals(2, abcd.answersArr.size());
        assertTrue(abcd.answersArr.get(0).correct);
        assertEquals("Cats", abcd.answersArr.get(1).answer);
        Game difference = one.gamesArr.get(1);
        // A difference game's answer is an object holding a photo path and x, y coordinates (60,
        // 40).
        assertEquals("/g/b.png", difference.getAnswerPhoto());
        assertEquals(60, difference.getAnswerX());
        assertEquals(40, difference.getAnswerY());

        SightDownload two = questDownload.getSightDownload(50102);
        // Point two sends latitude and longitude as strings, and they must parse to the same
        // doubles as numeric values.
        assertEquals(46.0536, two.getLatitude(), 1e-9);
        assertEquals(14.5003, two.getLongitude(), 1e-9);
        assertEquals("/g/overlay.png", two.gamesArr.get(0).getOverlay());
        assertEquals("Linden", two.gamesArr.get(1).getFilloutAnswer());
        // case_sensitive arrives as 1 and must read as true.
        assertTrue(two.gamesArr.get(1).isCaseSensitive());
    }

    @Test
    public void upgradedDatabaseStoresCardsAgain() {
        DBHandler db = DBHandler.getInstance(context);
        // Runs the upgrade from version 1 to 2 on the live database; afterwards a newly added card
        // must still be readable by its id.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        Card card = new Card();
        card.setId(3);
        db.addCard(card);
        assertNotNull(db.getCard(3));
    }

    @Test
    public void cachedCardImageIsClosedAfterLoading() throws IOException {
        // A 4×4 bitmap is enough, because the test is about file handles, not pixels.
        CardHelper.saveImage(context, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "/cards/leaf.png");
        assertNotNull(CardHelper.loadImageFromFolder(context, "/cards/leaf.png"));
        // toRealPath resolves links so the path can be compared with the targets of the
        // /proc/self/fd entries. If any descriptor still points at the image, loadImageFromFolder
        // has left its stream open.
        Path image = new File(context.getFilesDir(), "cards/leaf.png").toPath().toRealPath();
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                assertNotEquals(image, Files.readSymbolicLink(fd.toPath()));
            } catch (IOException gone) {
                // the listing's own descriptor is closed by now
            }
        }
    }

    @Test
    public void syncTimestampRoundTrips() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // Fixing the zone gives the formatted string a known offset; the previous default is
            // restored in finally.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Ljubljana"));
            // A value with a millisecond part (…123) must come back unchanged, so the sync format
            // has to keep milliseconds.
            long win = 1714557600123L;
            assertEquals(win, DateHelper.getTimestampSyncToEpoch(DateHelper.timestampSyncData(win)));
            // Starting from a formatted string checks the other direction: parsing and then
            // formatting must return the same text.
            String fromServer = DateHelper.timestampSyncData(1700000000000L);
            assertEquals(fromServer, DateHelper.timestampSyncData(DateHelper.getTimestampSyncToEpoch(fromServer)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void huntPathIsKeptWithinTheMissionDistance() {
        // The random hunt positions must stay within the quest's 300 m of this user position.
        Location user = new Location("gps");
        user.setLatitude(46.0514);
        user.setLongitude(14.5060);
        Quest quest = huntQuest();
        ArrayList<Sight> sights = null;
        // Positions are random, so 30 rounds give many samples. Each round regenerates the path
        // and must return exactly the 2 selected sights out of 3, each within 300 m.
        for (int a = 0; a < 30; ++a) {
            LocationHelper.generatFreeLinearPath(context, quest, user);
            sights = LocationHelper.getSightsFreeRandomLocation(context, quest);
            assertEquals(2, sights.size());
            for (Sight sight : sights) {
                float[] distance = new float[1];
                Location.distanceBetween(user.getLatitude(), user.getLongitude(), sight.getLatitude(), sight.getLongitude(), distance);
                assertTrue("distance " + distance[0], distance[0] <= 300);
            }
        }
        // the quest's own sights keep their coordinates
        for (Sight sight : quest.sightsArr) assertEquals(1.0, sight.getLatitude(), 0);

        // a restart: a new Quest object, the positions come back from the preferences
        Quest reloaded = huntQuest();
        ArrayList<Sight> again = LocationHelper.getSightsFreeRandomLocation(context, reloaded);
        assertEquals(2, again.size());
        // The reloaded quest must yield the same sight ids in the same order with the stored
        // coordinates. For each sight, getSightFreeRandomPosition, looked up by quest 601, must
        // agree.
        for (int a = 0; a < 2; ++a) {
            Sight sight = again.get(a);
            assertEquals(sights.get(a).getIdSight(), sight.getIdSight());
            assertEquals(sights.get(a).getLatitude(), sight.getLatitude(), 0);
            assertEquals(sights.get(a).getLongitude(), sight.getLongitude(), 0);
            LatLng position = LocationHelper.getSightFreeRandomPosition(context, 601, sight.getIdSight());
            assertEquals(sight.getLatitude(), position.latitude, 0);
            assertEquals(sight.getLongitude(), position.longitude, 0);
        }
    }

    /**
     * Builds hunt quest 601 of type TYPE_RANDOM_FREE, with 2 games selected and a maximum distance
     * of 300 m. All 3 of its sights sit at latitude 1.0, far from the user, so any position near
     * the user must have been generated rather than copied from a sight.
     */
    private static Quest huntQuest() {
        Quest quest = new Quest();
        quest.setIdQuest(601);
        quest.setMissionType(Quest.TYPE_RANDOM_FREE);
        quest.setSelectedNumberOfGames(2);
        quest.setMaxDistanceFromSight(300);
        for (int id = 1; id <= 3; ++id) {
            Sight sight = new Sight();
            sight.setIdSight(id);
            sight.setLatitude(1.0);
            quest.sightsArr.add(sight);
        }
        return quest;
    }
}
