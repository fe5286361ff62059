/*
 * Plays mission challenges through GameActivity and checks scores, solved state, won cards and the
 * screen that starts next, then exercises CameraActivity on its own. Missions.play opens the game
 * for one mission and sight. answer, close and tap work the fill-out field, the result popup and
 * the difference photo. Points are read back with QuestHandler for mission 101 in English. The
 * expected totals follow the order of plays in the first test and fit 20 points for each correct
 * answer and minus 5 for each wrong one.
 */
package si.quatelor.naturequest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import si.quatelor.naturequest.R;
import si.quatelor.naturequest.TestHost;
import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.helper.DBHandler;
import si.quatelor.naturequest.helper.QuestHandler;
import si.quatelor.naturequest.model.UserData;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    private final Context ctx = TestHost.context();

    @Before
    public void setUp() throws Exception {
        // Reset runs before the switch to English missions, so every test starts with only that
        // setting in place.
        TestHost.reset();
        Missions.english();
    }

    /** Free mission 101: sight 2 fillout (not case-sensitive), sight 1 abcd and case-sensitive fillout. */
    @Test
    public void challengesScoreWinCardsAndReachTheGoal() {
        Missions.download(101);

        GameActivity game = Missions.play(101, 10102);
        // Lowercase input for sight 2 is accepted and earns the first 20 points.
        answer(game, "jakopič");
        assertEquals("Correct!", text(game, R.id.tvPopUpTitleGame));
        assertEquals(20, points());
        close(game);
        assertTrue(game.isFinishing());
        // The correct answer wins card 2, recorded once.
        assertEquals(1, DBHandler.getInstance(ctx).getCardsWin(2).size());

        game = Missions.play(101, 10101);
        assertEquals("Quiz", text(game, R.id.tvNameGame));
        LinearLayout answers = game.findViewById(R.id.llAnswersGame);
        // Four choices; in this mission's data the first is correct and the second is wrong.
        assertEquals(4, answers.getChildCount());
        answers.getChildAt(1).performClick();
        assertEquals("Wrong answer", text(game, R.id.tvPopUpTitleGame));
        // A wrong choice costs 5, so 20 becomes 15, and the game stays unsolved.
        assertEquals(20 - 5, points());
        assertFalse(QuestHandler.isGameSolved(ctx, 101, 10101, 101011, "en"));
        close(game);
        // The same answer views stay in place after the popup closes, so the correct choice is
        // tapped on them directly.
        answers.getChildAt(0).performClick();
        assertEquals(15 + 20, points());
        assertTrue(QuestHandler.isGameSolved(ctx, 101, 10101, 101011, "en"));
        close(game);

        // After the quiz is solved, the same activity moves on to the sight's next game.
        assertEquals("Name it", text(game, R.id.tvNameGame));
        answer(game, "linden");
        assertEquals("Wrong answer", text(game, R.id.tvPopUpTitleGame));
        close(game);
        // The wrong fill-out wins no card 1.
        assertEquals(0, DBHandler.getInstance(ctx).getCardsWin(1).size());
        answer(game, "Linden");
        // 50 fits 35, less 5 for "linden", plus 20 for "Linden".
        assertEquals(50, points());
        close(game);

        // Finishing the last game sets flagKill and starts the congratulations screen for mission
        // 101.
        assertTrue(UserData.getInstance(ctx).flagKill);
        Intent congratulations = shadowOf(game).getNextStartedActivity();
        assertEquals(CongratulationsActivity.class.getName(), congratulations.getComponent().getClassName());
        assertEquals(101, congratulations.getIntExtra("questID", -1));

        Intent intent = new Intent(ctx, CardActivity.class).putExtra(CardActivity.CARD_ID, 1);
        Activity card = Robolectric.buildActivity(CardActivity.class, intent).setup().get();
        LinearLayout wins = card.findViewById(R.id.llFakeListView);
        assertEquals(1, wins.getChildCount());
        // The card screen lists the one win, labelled with the mission name, and shows the card
        // image.
        assertTrue(((TextView) wins.getChildAt(0)).getText().toString().endsWith("Tivoli Park Trail"));
        assertTrue(((ImageView) card.findViewById(R.id.imgCard)).getDrawable() != null);
    }

    /** Linear mission 102: a difference at sight 1, an overlay photo at sight 3. */
    @Test
    public void differenceTapAndOverlayPhoto() {
        Missions.download(102);

        GameActivity game = Missions.play(102, 10201);
        // Waits for layout, because tap maps bitmap pixels through the view's image matrix, which
        // needs a measured view.
        TestHost.waitFor("layout", () -> game.findViewById(R.id.imgDifferenceGame).getWidth() > 0);
        // Pixel (20, 200) is off the difference, so the answer is wrong and the mark view becomes
        // visible.
        tap(game, 20, 200);
        assertEquals("Wrong answer", text(game, R.id.tvPopUpTitleGame));
        assertEquals(View.VISIBLE, game.findViewById(R.id.viewMarkGame).getVisibility());
        close(game);
        // Pixel (125, 84) is on the difference; solving it makes sight 10202 visible in this
        // linear mission.
        tap(game, 125, 84);
        assertEquals("Correct!", text(game, R.id.tvPopUpTitleGame));
        assertTrue(QuestHandler.isGameSolved(ctx, 102, 10201, 102011, "en"));
        assertTrue(QuestHandler.isSightVisible(ctx, 102, 10202));

        GameActivity overlay = Missions.play(102, 10203);
        overlay.findViewById(R.id.btnOverlayGame).performClick();
        // The camera is started for a result, with the overlay image path as an extra.
        Intent camera = shadowOf(overlay).getNextStartedActivityForResult().intent;
        assertEquals("/uploads/missions/river/g_overlay.png", camera.getStringExtra("overlayPath"));
        CameraActivity cameraActivity = Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
        cameraActivity.findViewById(R.id.btnTakePhotoCamera).performClick();
        assertTrue(cameraActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cameraActivity).getResultCode());
        // Hands the camera's result intent back to the game, which then marks the overlay
        // challenge solved.
        shadowOf(overlay).receiveResult(camera, Activity.RESULT_OK, shadowOf(cameraActivity).getResultIntent());
        assertEquals("Correct!", text(overlay, R.id.tvPopUpTitleGame));
        assertTrue(QuestHandler.isGameSolved(ctx, 102, 10203, 102031, "en"));
    }

    /** The camera after the user switched away and back, and a photo that can't be written. */
    @Test
    public void cameraTakesAPhotoAfterAPauseAndAnUnsavedOneIsNoPhoto() throws Exception {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        // Cycles through pause back to resume, so the photo is taken after a restart.
        controller.pause().stop().restart().start().resume();
        controller.get().findViewById(R.id.btnTakePhotoCamera).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());

        // A plain file named Spike sits where the photo directory would be.
        File spike = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Spike");
        // Cleared first so that createNewFile succeeds even if an earlier run left the file
        // behind.
        Common.deleteRecursive(spike);
        assertTrue(spike.createNewFile()); // the photo can't be written into it
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        camera.findViewById(R.id.btnTakePhotoCamera).performClick();
        assertTrue(camera.isFinishing());
        // The failed save is reported as cancelled, not as a photo.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
    }

    private int points() {
        // Points for mission 101 in English; only the first test reads them.
        return QuestHandler.getPoints(ctx, 101, "en");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void answer(GameActivity game, String text) {
        ((EditText) game.findViewById(R.id.etFilloutGame)).setText(text);
        game.findViewById(R.id.btnFilloutGame).performClick();
    }

    private static void close(GameActivity game) {
        game.findViewById(R.id.btnClosePopUpGame).performClick();
    }

    /** Taps the answer photo at a pixel of the photo. */
    private static void tap(GameActivity game, float x, float y) {
        ImageView photo = game.findViewById(R.id.imgDifferenceGame);
        Bitmap bitmap = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // Ratio of bitmap pixels to drawable units: a 500-pixel bitmap with an intrinsic width of
        // 250 gives 2, so pixel (125, 84) becomes (62.5, 42) before mapping.
        float scale = (float) bitmap.getWidth() / photo.getDrawable().getIntrinsicWidth();
        float[] point = {x / scale, y / scale};
        // The image matrix turns drawable coordinates into view coordinates, where the touch is
        // delivered.
        photo.getImageMatrix().mapPoints(point);
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_DOWN is enough for the answer check that the following assertions read.
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
    }
}
