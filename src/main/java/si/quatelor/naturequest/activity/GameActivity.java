/*
 * Runs the unsolved challenges of one sight of a mission, one at a time, in four kinds: multiple
 * choice, tapping a spot on a photo, a typed answer, and taking a photo over an overlay. onCreate
 * finds the quest and sight in UserData from the questID and sightID extras and keeps in gamesArr
 * only the games QuestHandler has not recorded as solved. showGame puts the head of that list on
 * screen. Every way of answering (answer buttons, onTouch, the fill-out button, the camera result)
 * ends in checkAnswer, which changes the points, records a solved game and opens the popup.
 * Closing the popup shows the next game, clears a wrong mark or moves on to
 * CongratulationsActivity; gameDetail, gamesArr, popupType and isMissionFinished carry the state
 * between these steps.
 */
package si.quatelor.naturequest.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import si.quatelor.naturequest.R;
import si.quatelor.naturequest.helper.CardHelper;
import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.helper.Constants;
import si.quatelor.naturequest.helper.DBHandler;
import si.quatelor.naturequest.helper.DateHelper;
import si.quatelor.naturequest.helper.LocationHelper;
import si.quatelor.naturequest.helper.QuestHandler;
import si.quatelor.naturequest.model.CardSync;
import si.quatelor.naturequest.model.CardWin;
import si.quatelor.naturequest.model.Game;
import si.quatelor.naturequest.model.Quest;
import si.quatelor.naturequest.model.QuestDownload;
import si.quatelor.naturequest.model.Settings;
import si.quatelor.naturequest.model.Sight;
import si.quatelor.naturequest.model.SightDownload;
import si.quatelor.naturequest.model.User;
import si.quatelor.naturequest.model.UserData;

/**
 * The challenges of one sight that are not solved yet, one after another. A right answer gives
 * GAME_POINTS, a wrong one takes GAME_POINTS_WRONG and the same challenge stays open.
 */
public class GameActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

    private static final String TAG = "GameActivity";
    /**
     * Request code that ties the camera result in onActivityResult to the overlay button.
     */
    private static final int REQUEST_CAMERA = 1;

    //popup types
    private static final int POPUP_TYPE_RIGHT = 0;
    /**
     * Stored in popupType by addPopup, and read by didPressClosePopUpGame to decide between
     * keeping the current game and moving on.
     */
    private static final int POPUP_TYPE_WRONG = 1;

    private TextView tvHeader;
    private Button btnBack;
    private TextView tvName;
    private ImageView imgGame;
    private TextView tvQuestion;
    private TextView tvDescription;
    private LinearLayout llAnswers;
    private FrameLayout flDifference;
    private ImageView imgDifference;
    private View viewMark;
    private LinearLayout llFillout;
    private EditText etFillout;
    private Button btnFillout;
    private Button btnOverlay;

    private View llPopUp;
    private TextView tvPopUpTitle;
    private TextView tvPopUpMessage;
    private Button btnClosePopUp;

    private UserData userData;
    private Settings settings;
    private DBHandler dbHandler;
    private Quest questDetail;
    private QuestDownload questDownloadDetail;
    private SightDownload sightDownloadDetail;
    /**
     * Games still to play, in the sight's order. A game leaves this list only when it is answered
     * right, so after a wrong answer the same game is still at index 0.
     */
    private ArrayList<Game> gamesArr = new ArrayList<>();
    /**
     * The game on screen, set by showGame to gamesArr.get(0) and removed from gamesArr by
     * checkAnswer once it is solved.
     */
    private Game gameDetail;
    /**
     * Bitmap of the current "difference" game, in photo pixels; onTouch ignores taps while it is
     * null.
     */
    private Bitmap answerPhoto;
    private int popupType = -1;
    /**
     * True only when the last right answer took the mission from goal not reached to goal reached.
     * It is set in checkAnswer and read when the popup closes.
     */
    private boolean isMissionFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is set up before anything else in the screen can fail.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_game);

        //layout items
        tvHeader = (TextView) findViewById(R.id.tvHeaderGame);
        btnBack = (Button) findViewById(R.id.btnBackGame);
        tvName = (TextView) findViewById(R.id.tvNameGame);
        imgGame = (ImageView) findViewById(R.id.imgGame);
        tvQuestion = (TextView) findViewById(R.id.tvQuestionGame);
        tvDescription = (TextView) findViewById(R.id.tvDescriptionGame);
        llAnswers = (LinearLayout) findViewById(R.id.llAnswersGame);
        flDifference = (FrameLayout) findViewById(R.id.flDifferenceGame);
        imgDifference = (ImageView) findViewById(R.id.imgDifferenceGame);
        viewMark = findViewById(R.id.viewMarkGame);
        llFillout = (LinearLayout) findViewById(R.id.llFilloutGame);
        etFillout = (EditText) findViewById(R.id.etFilloutGame);
        btnFillout = (Button) findViewById(R.id.btnFilloutGame);
        btnOverlay = (Button) findViewById(R.id.btnOverlayGame);

        //popup
        llPopUp = findViewById(R.id.llPopUpGame);
        tvPopUpTitle = (TextView) findViewById(R.id.tvPopUpTitleGame);
        tvPopUpMessage = (TextView) findViewById(R.id.tvPopUpMessageGame);
        btnClosePopUp = (Button) findViewById(R.id.btnClosePopUpGame);

        //listeners
        btnBack.setOnClickListener(this);
        btnFillout.setOnClickListener(this);
        btnOverlay.setOnClickListener(this);
        imgDifference.setOnTouchListener(this);

        //vars
        userData = UserData.getInstance(this);
        settings = Settings.getInstance(this);
        dbHandler = DBHandler.getInstance(this);

        // Saved progress for the current language is loaded into userData before the quest and
        // sight are looked up from it.
        QuestHandler.getUserData(this, userData, settings.getLanguageString());

        // Both ids default to -1 when the extra is missing; the caller must pass ids known to
        // UserData, because the lookups below are used straight away.
        int idQuest = getIntent().getIntExtra("questID", -1);
        int idSight = getIntent().getIntExtra("sightID", -1);
        questDetail = userData.getQuest(idQuest);
        questDownloadDetail = userData.getQuestDownload(idQuest);
        sightDownloadDetail = questDownloadDetail.getSightDownload(idSight);

        //games not solved yet
        for (Game game : sightDownloadDetail.gamesArr) {
            if (!QuestHandler.isGameSolved(this, idQuest, idSight, game.getIdGame(), settings.getLanguageString()))
                gamesArr.add(game);
        }

        // Labels are set before the first game, since showGame may finish the activity at once
        // when no game is left.
        setLanguageLabels();

        showGame();

        // Logs the opened challenge to Answers, named as quest name and sight title joined by a
        // colon.
        CustomEvent event = new CustomEvent(Constants.SCREEN_NAME_CHALANGE);
        event.putCustomAttribute(Constants.SCREEN_NAME_CHALANGE, questDetail.getName() + ":" + sightDownloadDetail.getTitle());
        Answers.getInstance().logCustom(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBackGame:
                audioPlayer("click_single2", 0);
                finish();
                break;
            case R.id.btnFilloutGame:
                audioPlayer("click_single", 0);
                // The typed answer and the stored answer are both trimmed, and case is ignored
                // unless the game asks for it; for example "Oak " against "oak" is right only when
                // the game is not case sensitive.
                String answer = etFillout.getText().toString().trim();
                boolean isRight;
                if (gameDetail.isCaseSensitive())
                    isRight = answer.equals(gameDetail.getFilloutAnswer().trim());
                else
                    isRight = answer.equalsIgnoreCase(gameDetail.getFilloutAnswer().trim());
                checkAnswer(isRight);
                break;
            case R.id.btnOverlayGame:
                audioPlayer("click_double", 0);
                // The overlay image path and quest id go to CameraActivity; the outcome comes back
                // through onActivityResult with REQUEST_CAMERA.
                Intent intent = new Intent(this, CameraActivity.class);
                intent.putExtra("overlayPath", gameDetail.getOverlay());
                intent.putExtra("id_quest", questDetail.getIdQuest());
                startActivityForResult(intent, REQUEST_CAMERA);
                break;
        }
    }

    //difference: the tap is turned into pixels of the answer photo
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a finger going down counts, and not while the popup is up, so one tap gives exactly
        // one answer; returning true consumes every event, including the ignored ones.
        if (event.getAction() != MotionEvent.ACTION_DOWN || answerPhoto == null || llPopUp.getVisibility() == View.VISIBLE)
            return true;

        // The tap is taken from view coordinates back into drawable coordinates with the inverse
        // of the image matrix, then scaled to photo pixels. For example, a 1000 px wide photo
        // whose drawable reports an intrinsic width of 500 gives a scale of 2, so drawable point
        // (100, 40) becomes photo point (200, 80).
        float[] point = {event.getX(), event.getY()};
        Matrix inverse = new Matrix();
        imgDifference.getImageMatrix().invert(inverse);
        inverse.mapPoints(point);
        float scale = (float) answerPhoto.getWidth() / imgDifference.getDrawable().getIntrinsicWidth();
        float x = point[0] * scale;
        float y = point[1] * scale;

        //tolerance in photo pixels, the ring shows it on the screen
        float tolerance = answerPhoto.getWidth() / 10f;
        float[] values = new float[9];
        imgDifference.getImageMatrix().getValues(values);
        // The ring's radius goes from photo pixels back to screen pixels: divide by the scale to
        // get drawable units, then multiply by the image matrix's x scale. With a tolerance of
        // 100, a scale of 2 and MSCALE_X 0.6, the radius is 30 screen pixels.
        int radius = (int) (tolerance / scale * values[Matrix.MSCALE_X]);

        // Right when the tap lies within the tolerance of the stored answer point, both in photo
        // pixels. With the answer at (400, 300), a tap at (460, 380) is exactly 100 away and
        // counts with a tolerance of 100.
        boolean isRight = Math.hypot(x - gameDetail.getAnswerX(), y - gameDetail.getAnswerY()) <= tolerance;

        // A ring, green for right and red for wrong, is centred on the tap point with a diameter
        // of two radii, so on screen it shows the area that would have counted.
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        ring.setStroke(Constants.MARK_CIRCLE_WIDTH, isRight ? Color.GREEN : Color.RED);
        viewMark.setBackground(ring);
        viewMark.setLayoutParams(new FrameLayout.LayoutParams(2 * radius, 2 * radius));
        viewMark.setX(event.getX() - radius);
        viewMark.setY(event.getY() - radius);
        viewMark.setVisibility(View.VISIBLE);

        checkAnswer(isRight);
        return true;
    }

    private void didPressAnswer(int index) {
        audioPlayer("click_single", 0);
        // index is the position of the button that showGame built from answersArr, so it always
        // points into the current game's answers.
        checkAnswer(gameDetail.answersArr.get(index).correct);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //overlay: a photo taken solves it
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && data != null && data.getStringExtra(CameraActivity.EXTRA_IMAGE_PATH) != null)
            checkAnswer(true);
    }

    /**
     * When no game is left the screen closes. This happens on opening a sight whose games are all
     * solved, and after the popup of the last right answer unless the mission goal was just
     * reached.
     */
    private void showGame() {
        if (gamesArr.isEmpty()) {
            finish();
            return;
        }
        gameDetail = gamesArr.get(0);

        tvName.setText(gameDetail.getName());
        tvQuestion.setText(gameDetail.getQuestion());
        tvDescription.setText(gameDetail.getDescription());
        // The description is hidden only when it is null; an empty text still takes its place.
        tvDescription.setVisibility(gameDetail.getDescription() == null ? View.GONE : View.VISIBLE);

        // The optional game image is read from the quest's downloaded folder, and the view is
        // hidden when there is none.
        Bitmap bitmap = null;
        if (gameDetail.getImage() != null)
            bitmap = Common.loadImageFromFolder(this, questDetail.getIdQuest(), gameDetail.getImage());
        imgGame.setImageBitmap(bitmap);
        imgGame.setVisibility(bitmap == null ? View.GONE : View.VISIBLE);

        // All answer areas are hidden first and the switch shows only the one for this type; a
        // type not listed leaves just the texts and image.
        llAnswers.setVisibility(View.GONE);
        flDifference.setVisibility(View.GONE);
        llFillout.setVisibility(View.GONE);
        btnOverlay.setVisibility(View.GONE);

        switch (gameDetail.getType()) {
            case "abcd":
                // Buttons from an earlier multiple-choice game would otherwise stay in the list.
                llAnswers.removeAllViews();
                for (int i = 0; i < gameDetail.answersArr.size(); i++) {
                    // A final copy of i is needed for the anonymous listener, which reports the
                    // answer by its position.
                    final int index = i;
                    Button btnAnswer = new Button(this);
                    btnAnswer.setText(gameDetail.answersArr.get(i).answer);
                    btnAnswer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            didPressAnswer(index);
                        }
                    });
                    llAnswers.addView(btnAnswer);
                }
                llAnswers.setVisibility(View.VISIBLE);
                break;
            case "difference":
                // The photo is kept in answerPhoto as well, because onTouch converts taps against
                // its pixel size; the ring from an earlier tap is hidden.
                answerPhoto = Common.loadImageFromFolder(this, questDetail.getIdQuest(), gameDetail.getAnswerPhoto());
                imgDifference.setImageBitmap(answerPhoto);
                viewMark.setVisibility(View.GONE);
                flDifference.setVisibility(View.VISIBLE);
                break;
            case "fillout":
                // Text left from an earlier fill-out game is cleared.
                etFillout.setText("");
                llFillout.setVisibility(View.VISIBLE);
                break;
            case "overlay":
                btnOverlay.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Points change, the solved game is saved and removed, and then the popup opens; addPopup
     * reads the new points and goal state, so this order matters.
     */
    private void checkAnswer(boolean isRight) {
        String lang = settings.getLanguageString();
        int idQuest = questDetail.getIdQuest();

        if (isRight) {
            audioPlayer("woohoo_badge", 0);
            // The goal state is read before the points are added, so that isMissionFinished below
            // is true only for the answer that crosses the goal, and not for every answer after
            // it.
            boolean wasFinished = isGoalReached();
            QuestHandler.addPoints(this, idQuest, lang, Constants.GAME_POINTS);
            QuestHandler.saveSolvedGame(this, idQuest, sightDownloadDetail.getIdSight(), gameDetail.getIdGame(), lang);
            gamesArr.remove(gameDetail);

            // Emptying the list means every open game of this sight is now solved.
            if (gamesArr.isEmpty())
                sightSolved();

            isMissionFinished = !wasFinished && isGoalReached();
            addPopup(POPUP_TYPE_RIGHT);
        } else {
            audioPlayer("beep_single", 0);
            // A wrong answer takes points away and leaves the game in gamesArr, so the same
            // challenge stays on screen.
            QuestHandler.addPoints(this, idQuest, lang, -Constants.GAME_POINTS_WRONG);
            addPopup(POPUP_TYPE_WRONG);
        }
    }

    //all games of the sight solved: its card is won, a linear mission opens the next sight
    private void sightSolved() {
        int cardId = sightDownloadDetail.getGameCardId();
        if (cardId > 0) {
            long timestamp = System.currentTimeMillis();

            CardWin cardWin = new CardWin();
            cardWin.setCardId(cardId);
            cardWin.setTimestamp(timestamp);
            cardWin.setTitle(questDetail.getName());
            dbHandler.addCardWin(cardWin);

            CardSync cardSync = new CardSync();
            cardSync.setCardId(cardId);
            cardSync.setMissionId(questDetail.getIdQuest());
            cardSync.setMissionName(questDetail.getName());
            cardSync.setTimestamp(DateHelper.timestampSyncData(timestamp));
            dbHandler.addCardSync(User.getEmail(this), cardSync);

            CardHelper.saveCardWinTimestamp(this, cardId);
        }

        // In a linear mission the sight after this one in sightsArr is made visible. The loop
        // stops before the last index, so the last sight has no successor; for sights A, B, C,
        // solving B makes C visible.
        if (questDownloadDetail.getMissionType() == Quest.TYPE_LINEAR) {
            for (int i = 0; i < questDetail.sightsArr.size() - 1; i++) {
                if (questDetail.sightsArr.get(i).getIdSight() == sightDownloadDetail.getIdSight())
                    QuestHandler.setSightVisible(this, questDetail.getIdQuest(), questDetail.sightsArr.get(i + 1).getIdSight());
            }
        }
    }

    /**
     * For a random free mission the maximum counts the games of the sights LocationHelper gives
     * back; for example 3 sights with 2, 3 and 1 games give 6 times GAME_POINTS. Other missions
     * use the number of mysteries times GAME_POINTS.
     */
    private int getMaxPoints() {
        if (questDownloadDetail.getMissionType() == Quest.TYPE_RANDOM_FREE) {
            int games = 0;
            for (Sight sight : LocationHelper.getSightsFreeRandomLocation(this, questDetail))
                games += sight.gamesArr.size();
            return games * Constants.GAME_POINTS;
        }
        return questDetail.getNumberOfMysteries() * Constants.GAME_POINTS;
    }

    private int getSightsToSolve() {
        // Sights in the mission minus the sights QuestHandler counts as solved; it reaches 0 or
        // less when all are done.
        return questDetail.sightsArr.size() - QuestHandler.getNumberOfSolvedSights(this, questDownloadDetail, settings);
    }

    private int getPointsToGoal() {
        // The goal is the maximum times GAME_FINISH_CONSTANT, cut to an int, minus the points
        // held. With a maximum of 600 and a factor of 0.75 the goal is 450, so holding 400 points
        // leaves 50 to go.
        return (int) (getMaxPoints() * Constants.GAME_FINISH_CONSTANT) - QuestHandler.getPoints(this, questDetail.getIdQuest(), settings.getLanguageString());
    }

    //the badge goal: a linear mission has all its sights solved, the others GAME_FINISH_CONSTANT of the points
    private boolean isGoalReached() {
        if (questDownloadDetail.getMissionType() == Quest.TYPE_LINEAR)
            return getSightsToSolve() <= 0;
        return getPointsToGoal() <= 0;
    }

    private void setLanguageLabels() {
        // Labels are set in code; any language other than English gets the Slovenian texts.
        if (settings.getLanguage() == Settings.LANGUAGE_EN) {
            tvHeader.setText("CHALLENGE");
            etFillout.setHint("Your answer");
            btnFillout.setText("CHECK");
            btnOverlay.setText("TAKE A PHOTO");
            btnClosePopUp.setText("OK");
        } else {
            tvHeader.setText("IZZIV");
            etFillout.setHint("Tvoj odgovor");
            btnFillout.setText("PREVERI");
            btnOverlay.setText("FOTOGRAFIRAJ");
            btnClosePopUp.setText("V REDU");
        }
    }

    /**
     * The branch order decides the message: a wrong answer first, then a reached goal (also when
     * it was reached before this answer), then the sights still to solve for a linear mission, and
     * otherwise the points still missing.
     */
    private void addPopup(int type) {
        popupType = type;
        String title;
        String msg;
        // Read after checkAnswer has saved the new points, so the message shows the current total.
        int points = QuestHandler.getPoints(this, questDetail.getIdQuest(), settings.getLanguageString());

        if (type == POPUP_TYPE_WRONG) {
            if (settings.getLanguage() == Settings.LANGUAGE_EN) {
                title = "Wrong answer";
                msg = String.format("You lose %d points. Try again!", Constants.GAME_POINTS_WRONG);
            } else {
                title = "Napačen odgovor";
                msg = String.format("Izgubil si %d točk. Poskusi znova!", Constants.GAME_POINTS_WRONG);
            }
        } else if (isGoalReached()) {
            if (settings.getLanguage() == Settings.LANGUAGE_EN) {
                title = "Correct!";
                msg = String.format("You got %d new points and reached the goal of the mission!", Constants.GAME_POINTS);
            } else {
                title = "Pravilno!";
                msg = String.format("Dobil si %d novih točk in dosegel cilj misije!", Constants.GAME_POINTS);
            }
        } else if (questDownloadDetail.getMissionType() == Quest.TYPE_LINEAR) {
            if (settings.getLanguage() == Settings.LANGUAGE_EN) {
                title = "Correct!";
                msg = String.format("You got %d new points and have %d of %d possible. To get the badge, solve the challenges at %d more points of interest.", Constants.GAME_POINTS, points, getMaxPoints(), getSightsToSolve());
            } else {
                title = "Pravilno!";
                msg = String.format(Constants.MSG_POPUP_GAME_LINEAR_SI, Constants.GAME_POINTS, points, getMaxPoints(), getSightsToSolve());
            }
        } else {
            if (settings.getLanguage() == Settings.LANGUAGE_EN) {
                title = "Correct!";
                msg = String.format("You got %d new points and need only %d more points to finish the mission.", Constants.GAME_POINTS, getPointsToGoal());
            } else {
                title = "Pravilno!";
                msg = String.format(Constants.MSG_POPUP_GAME_FREE_SI, Constants.GAME_POINTS, getPointsToGoal());
            }
        }

        tvPopUpTitle.setText(title);
        tvPopUpMessage.setText(msg);
        llPopUp.setVisibility(View.VISIBLE);
        // The popup slides up while its visibility is already set, so the title and message are in
        // place before it appears.
        Common.addAnimationPopupUP(getWindow(), llPopUp, findViewById(R.id.llPopUpGame_popup));
    }

    /**
     * It is not registered in Java; it has the public, View-argument form that a layout's onClick
     * attribute calls.
     */
    public void didPressClosePopUpGame(View view) {
        audioPlayer("click_single2", 0);
        llPopUp.setVisibility(View.GONE);
        Common.addAnimationPopupDOWN(getWindow(), llPopUp, findViewById(R.id.llPopUpGame_popup));

        // After a wrong answer the same game stays, and only the ring from the tap is hidden so
        // the next tap starts clean.
        if (popupType == POPUP_TYPE_WRONG) {
            viewMark.setVisibility(View.GONE);
            return;
        }

        if (isMissionFinished) {
            //SightActivity closes behind the congratulations
            userData.flagKill = true;
            // The quest id lets the congratulations screen show this mission, and this screen
            // finishes so that back does not return to a solved game.
            Intent intent = new Intent(this, CongratulationsActivity.class);
            intent.putExtra("questID", questDetail.getIdQuest());
            startActivity(intent);
            finish();
        } else {
            // Shows the next unsolved game, or closes the screen when gamesArr is empty.
            showGame();
        }
    }

    /**
     * Plays the raw resource with this name after time milliseconds through a Handler on the main
     * looper, and releases the player when it completes; a delay of 0 starts it on the next pass
     * of the message loop.
     */
    public void audioPlayer(String audio, int time) {
        //set up MediaPlayer
        final MediaPlayer mp = MediaPlayer.create(this, getResources().getIdentifier(audio, "raw", getPackageName()));
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mp.start();
            }
        }, time);

        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
    }
}
