/*
 * Drives the end-of-mission screen and the badge screen under Robolectric, and checks what they
 * store in the local database and what reaches the server. Before each test, setUp resets
 * TestHost, switches missions to English, downloads mission 101 and takes the database handle. The
 * congratulations and badge helpers build fully set-up activities from an intent carrying questID.
 * rateInfo reads a mission's public rating summary over HTTP, so the rating test can compare
 * values before and after.
 */
package si.quatelor.naturequest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import si.quatelor.naturequest.R;
import si.quatelor.naturequest.TestHost;
import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.helper.DBHandler;
import si.quatelor.naturequest.helper.QuestHandler;

@RunWith(RobolectricTestRunner.class)
public class CongratulationsActivityTest {

    /**
     * Application context used for building intents, adding quest points and opening the database.
     */
    private final Context ctx = TestHost.context();
    private DBHandler db;

    @Before
    public void setUp() throws Exception {
        // Runs first, so the language switch, the download and the database handle that follow are
        // all made after the reset.
        TestHost.reset();
        Missions.english();
        Missions.download(101);
        db = DBHandler.getInstance(ctx);
    }

    @Test
    public void badgeIsRecordedOnceAndSentForALoggedInPlayer() throws Exception {
        // nanoTime makes the address differ on each run, so the login does not reuse an account
        // from an earlier run.
        String email = "badge" + System.nanoTime() + "@example.com";
        String token = Missions.logIn(email);
        // 60 points for mission 101; the server check below expects this same number in
        // field_three of the synced badge.
        QuestHandler.addPoints(ctx, 101, "en", 60);

        Activity congratulations = congratulations(101);
        assertEquals("CONGRATULATIONS!", ((TextView) congratulations.findViewById(R.id.tvTitleCong)).getText().toString());
        // Creating the screen once records one local badge win and one pending sync entry for this
        // email.
        assertEquals(1, db.getBadgeWin(101).size());
        assertEquals(1, db.getBadgeSync(email, 101).size());
        // Waits until the sync endpoint, called with the login token, lists exactly one badge, for
        // mission 101 with 60 points.
        TestHost.waitFor("the badge on the stand-in", () -> {
            try {
                JSONArray badges = new JSONObject(Missions.http("GET", Common.URL_SYNC_DATA, null, token)).getJSONArray("badges");
                return badges.length() == 1 && badges.getJSONObject(0).getInt("mission_id") == 101
                        && badges.getJSONObject(0).getInt("field_three") == 60;
            } catch (Exception e) {
                // Request or JSON parse failures are rethrown unchecked with the cause attached.
                throw new IllegalStateException(e);
            }
        });

        // Opening the screen a second time for the same mission must not add another win, so the
        // count stays at one.
        congratulations(101);
        assertEquals(1, db.getBadgeWin(101).size());
    }

    @Test
    public void ratingsReachTheStandInAndAnOfflineOneGoesWithTheNext() throws Exception {
        Missions.download(102);
        Activity first = congratulations(101);
        // Sending with no star selected stores nothing in the pending rating table.
        first.findViewById(R.id.btnRateMission).performClick();
        assertTrue("a send with no star stores nothing", db.getMissionRate().isEmpty());

        // Server rating figures are read before rating, so the assertions compare changes rather
        // than absolute values.
        JSONObject before101 = rateInfo(101);
        JSONObject before102 = rateInfo(102);
        // Offline, a three-star rating is kept in the local queue and the rating panel hides
        // anyway.
        TestHost.setConnected(false);
        first.findViewById(R.id.imgStarThree).performClick();
        first.findViewById(R.id.btnRateMission).performClick();
        assertEquals(1, db.getMissionRate().size());
        assertEquals(View.GONE, first.findViewById(R.id.loRateMission).getVisibility());

        // Back online, a four-star rating on the next mission is sent together with the queued
        // one; the wait ends when the local queue is empty.
        TestHost.setConnected(true);
        Activity next = congratulations(102);
        next.findViewById(R.id.imgStarFour).performClick();
        assertEquals(View.VISIBLE, next.findViewById(R.id.btnRateMission).getVisibility());
        next.findViewById(R.id.btnRateMission).performClick();
        TestHost.waitFor("both ratings sent", () -> db.getMissionRate().isEmpty());

        // Mission 101's queued rating shows up only as one more rating in the count.
        assertEquals(before101.getInt("number_of_ratings") + 1, rateInfo(101).getInt("number_of_ratings"));
        int n = before102.getInt("number_of_ratings");
        // Running average: with n ratings at average a, adding a 4 gives (a*n + 4)/(n + 1); for
        // example, n = 3 and a = 3.0 gives 13/4 = 3.25.
        double expected = (before102.getDouble("average") * n + 4) / (n + 1);
        assertEquals(expected, rateInfo(102).getDouble("average"), 0.01);
    }

    @Test
    public void badgeShowsPointsMissingThenTheCompletion() {
        // With 20 points the screen asks for 25 more, which puts the badge at 45 points.
        QuestHandler.addPoints(ctx, 101, "en", 20);
        Activity badge = badge(false);
        assertEquals("20", text(badge, R.id.tvNumberOfPointsBadge));
        assertEquals("You need 25 more points to get the badge!", text(badge, R.id.tvPointsToFullBadge));
        assertEquals(View.VISIBLE, badge.findViewById(R.id.imgBadgeNotComplete).getVisibility());

        // 40 more makes 60, past that 45; opening the congratulations screen records the
        // completion that the badge screen then lists.
        QuestHandler.addPoints(ctx, 101, "en", 40);
        congratulations(101);
        badge = badge(true);
        assertEquals(View.GONE, badge.findViewById(R.id.tvPointsToFullBadge).getVisibility());
        LinearLayout completions = badge.findViewById(R.id.llFakeListView);
        assertEquals(1, completions.getChildCount());
        // The single completion row ends with the mission's 60 points.
        assertTrue(((TextView) completions.getChildAt(0)).getText().toString().endsWith("| 60 points"));
    }

    @Test
    public void withoutItsMissionTheScreenCloses() {
        // Android runs no onStart for a screen that finishes in onCreate, so only create runs here
        Intent intent = new Intent(ctx, CongratulationsActivity.class);
        // No questID extra is put on the intent, so the screen has no mission to show.
        assertTrue(Robolectric.buildActivity(CongratulationsActivity.class, intent).create().get().isFinishing());
    }

    private Activity congratulations(int questId) {
        Intent intent = new Intent(ctx, CongratulationsActivity.class).putExtra("questID", questId);
        // setup runs create, start, resume and makes the activity visible, so the returned screen
        // has already done its work on opening, such as recording the badge.
        return Robolectric.buildActivity(CongratulationsActivity.class, intent).setup().get();
    }

    private Activity badge(boolean complete) {
        // Always for mission 101; complete chooses which badge state the screen shows.
        Intent intent = new Intent(ctx, BadgeActivity.class).putExtra("questID", 101).putExtra("isBadgeComplete", complete);
        return Robolectric.buildActivity(BadgeActivity.class, intent).setup().get();
    }

    private static JSONObject rateInfo(int questId) throws Exception {
        // Fetched without a token; its number_of_ratings and average fields feed the rating test.
        return new JSONObject(Missions.http("GET", Common.URL_RATE_MISSION_INFO + questId, null, null));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
