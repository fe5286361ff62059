/*
 * Shows the mission-complete screen for the mission whose id arrives in the "questID" extra, and
 * exits at once if user data holds no download record for it. When the first-time flag is set it
 * plays a sound and stores a BadgeWin, then shows and animates the badge tinted in the mission
 * colour, saves a BadgeSync row of progress counts, and uploads sync JSON when logged in on Wi-Fi.
 * Three seconds later a rate-the-mission popup slides up, and its stars and send button store a
 * MissionRate and, on Wi-Fi, upload the stored ratings. The flag isPopupRateMissionUp is shared by
 * the delayed popup thread and the close icon, and the three listener callbacks only log.
 */
package si.quatelor.naturequest.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import si.quatelor.naturequest.R;
import si.quatelor.naturequest.helper.BadgeAnimator;
import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.helper.Constants;
import si.quatelor.naturequest.helper.DBHandler;
import si.quatelor.naturequest.helper.DateHelper;
import si.quatelor.naturequest.helper.LocationHelper;
import si.quatelor.naturequest.helper.MissionRate;
import si.quatelor.naturequest.helper.QuestHandler;
import si.quatelor.naturequest.interfacess.IRateApp;
import si.quatelor.naturequest.interfacess.IRateMissionAverage;
import si.quatelor.naturequest.interfacess.ISendData;
import si.quatelor.naturequest.model.BadgeSync;
import si.quatelor.naturequest.model.BadgeWin;
import si.quatelor.naturequest.model.MissionSync;
import si.quatelor.naturequest.model.Quest;
import si.quatelor.naturequest.model.QuestDownload;
import si.quatelor.naturequest.model.Settings;
import si.quatelor.naturequest.model.Sight;
import si.quatelor.naturequest.model.User;
import si.quatelor.naturequest.model.UserData;
import si.quatelor.naturequest.web_service.RateMissionAverageTask;
import si.quatelor.naturequest.web_service.RateMissionTask;
import si.quatelor.naturequest.web_service.SendDataTask;

/**
 * Implements View.OnClickListener for the close and share views, and the three task-callback
 * interfaces so SendDataTask and RateMissionAverageTask can report back to this activity.
 */
public class CongratulationsActivity extends Activity implements View.OnClickListener,
        IRateApp,
        IRateMissionAverage,
        ISendData {

    /**
     * Log tag passed to Common.log.
     */
    private static final String TAG = "CongratulationsActivity";

    private ImageView imgClose;
    private ImageView imgBadge;
    private Button btnFacebook;
    private Button btnTwitter;
    private TextView tvTitle;
    private TextView tvMessage;
    private ProgressBar progressBar;

    private UserData mUserData;
    private Settings mSettings;
    /**
     * Download record of the finished mission; onCreate fills it, and onStart, the popup and the
     * rating handlers all read it.
     */
    private QuestDownload questDownloadDetail;
    private DBHandler dbHandler;

    //AnimationView
    private Context context;
    private FrameLayout badgeFL;

    //Rate mission
    private View loRateMission;
    private TextView tvPopUpTitleRateMission;
    private TextView tvPopupMessageRateMission;
    private TextView tvPopupMissionTitleRateMission;
    private Button btnRateMission;
    private TextView tvRateLatter;
    private ImageView imgStarOne;
    private ImageView imgStarTwo;
    private ImageView imgStarThree;
    private ImageView imgStarFour;
    private ImageView imgStarFive;
    /**
     * Number of selected stars, from 0 to 5; 0 means nothing is chosen yet, and
     * didPressBtnRateMission then sends nothing.
     */
    private int nStar = 0;

    /**
     * Set true the first time the popup is shown and never cleared in this class, so it also
     * records that the popup has already appeared once.
     */
    private boolean isPopupRateMissionUp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts Crashlytics reporting before the rest of setup, so crashes later in onCreate are
        // captured.
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.congratulations_activity);
        imgClose = (ImageView) findViewById(R.id.imgCloseBadgeCong);
        imgBadge = (ImageView) findViewById(R.id.imgBadgeCong);
        btnFacebook = (Button) findViewById(R.id.btnFacebookCong);
        btnTwitter = (Button) findViewById(R.id.btnTwitterCong);
        tvTitle = (TextView) findViewById(R.id.tvTitleCong);
        tvMessage = (TextView) findViewById(R.id.tvMessageCong);
        progressBar = (ProgressBar) findViewById(R.id.circle_progress_bar);


        //Rate mission
        loRateMission = findViewById(R.id.loRateMission);
        tvPopUpTitleRateMission = (TextView) findViewById(R.id.tvPopUpTitleRateMission);
        tvPopupMessageRateMission = (TextView) findViewById(R.id.tvPopupMessageRateMission);
        tvPopupMissionTitleRateMission = (TextView) findViewById(R.id.tvPopupMissionTitleRateMission);
        btnRateMission = (Button) findViewById(R.id.btnRateMission);
        tvRateLatter = (TextView) findViewById(R.id.tvRateLatter);
        imgStarOne = (ImageView) findViewById(R.id.imgStarOne);
        imgStarTwo = (ImageView) findViewById(R.id.imgStarTwo);
        imgStarThree = (ImageView) findViewById(R.id.imgStarThree);
        imgStarFour = (ImageView) findViewById(R.id.imgStarFour);
        imgStarFive = (ImageView) findViewById(R.id.imgStarFive);


        // Raising the elevation makes the badge draw above sibling views that have lower
        // elevation.
        imgBadge.setElevation(2f);

        context = this;



        imgClose.setOnClickListener(this);
        btnFacebook.setOnClickListener(this);
        btnTwitter.setOnClickListener(this);

        mUserData = UserData.getInstance(this);
        mSettings = Settings.getInstance(this);
        QuestHandler.getUserData(this, mUserData, mSettings.getLanguageString());
        // Set strings
        if (mSettings.getLanguage() == Settings.LANGUAGE_EN) {
            tvTitle.setText("CONGRATULATIONS!");
            tvMessage.setText("You have solved enough challenges to complete the mission!");
        } else {
            tvTitle.setText("ČESTITAMO!");
            tvMessage.setText("Rešil si dovolj izzivov, da si uspešno opravil misijo!");
        }

        dbHandler = DBHandler.getInstance(this);

        // A missing extra gives -1; that id then finds no download record, and the null check
        // below finishes the activity.
        int missionId = getIntent().getIntExtra("questID", -1);
        boolean isBadgeCompleted = QuestHandler.isFirstTimerBadgeComplete(this, missionId);

        questDownloadDetail = mUserData.getQuestDownload(missionId);
        // Without the mission in user data there is nothing to show, so the screen closes.
        if (questDownloadDetail == null) {
            // An activity finished inside onCreate goes straight to onDestroy, so onStart, which
            // dereferences questDownloadDetail, does not run on this path.
            finish();
            return;
        }

        if (isBadgeCompleted) {
            audioPlayer("woohoo_badge_complete", 0);
            // Add badge win
            BadgeWin badgeWin = new BadgeWin();
            badgeWin.setMissionId(missionId);
            badgeWin.setTimestamp(System.currentTimeMillis());
            badgeWin.setChallenges(QuestHandler.numberOfSolvedMysteries(this, questDownloadDetail, mSettings.getLanguageString()));
            badgeWin.setPoints(QuestHandler.getPoints(this, missionId, mSettings.getLanguageString()));
            dbHandler.addBadgeWin(badgeWin);
        }
        // The flag was already read into isBadgeCompleted above, so clearing it here does not
        // change this visit's outcome; only later reads see the false value.
        QuestHandler.saveIsFirstTimerBadgeComplete(this, missionId, false);

        // Load badge image
        if (questDownloadDetail != null) {
            Bitmap picture = Common.loadImageFromFolder(this, questDownloadDetail.getIdQuestDownload(), questDownloadDetail.getBadgeCompleted());
            imgBadge.setImageBitmap(picture);
            // Passes the same bitmap and badge name on to MissionSync, so the badge shown on
            // screen is the one handed over for sync.
            MissionSync.saveBadgeWin(this, picture, questDownloadDetail.getBadgeCompleted());
        }

        // Grows the badge from zero to full size around its own centre (pivot 0.5 on both axes),
        // starting after 200 ms and lasting 500 ms; because fillAfter is false the view then
        // returns to its normal state, which is also full size.
        final Animation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, .5f, ScaleAnimation.RELATIVE_TO_SELF, .5f);
        animation.setFillAfter(false);
        animation.setDuration(500);
        animation.setStartOffset(200);
        imgBadge.startAnimation(animation);

        // Set color
        String hexColor = "#" + questDownloadDetail.getColor();
        tvTitle.setTextColor(Color.parseColor(hexColor));
        progressBar.getProgressDrawable().setColorFilter(Color.parseColor(hexColor), PorterDuff.Mode.SRC_IN);

        // With the ProgressBar's default maximum of 100, this fills the ring completely.
        progressBar.setProgress(100);

        Quest quest = mUserData.getQuest(questDownloadDetail.getIdQuestDownload());
        int visitedSights = QuestHandler.numberOfCheckedInSights(this, questDownloadDetail, mSettings.getLanguageString());
        int allSights = questDownloadDetail.sightDownloadArr.size();
        int points = QuestHandler.getPoints(this, questDownloadDetail.getIdQuestDownload(), mSettings.getLanguageString());
        int maxPoints = 0;

        // Mission types 1 and 2 count mysteries, type 3 counts games at free random sights
        switch (questDownloadDetail.getMissionType()) {
            case Quest.TYPE_FREE:
            case Quest.TYPE_LINEAR:
                maxPoints = quest.getNumberOfMysteries() * Constants.GAME_POINTS;
                break;
            case Quest.TYPE_RANDOM_FREE:
                ArrayList<Sight> sights = LocationHelper.getSightsFreeRandomLocation(this, quest);
                for (Sight sight : sights) {
                    maxPoints += sight.gamesArr.size();
                }
                maxPoints = maxPoints * Constants.GAME_POINTS;
        }

        // The fields are, in order: sights checked in, all sights of the mission, points, and the
        // maximum points computed above.
        BadgeSync badgeSync = new BadgeSync();
        badgeSync.setMissionId(questDownloadDetail.getIdQuestDownload());
        badgeSync.setFieldOne(visitedSights);
        badgeSync.setFieldTwo(allSights);
        badgeSync.setFieldThree(points);
        badgeSync.setFieldFour(maxPoints);
        badgeSync.setTimestamp(DateHelper.timestampSyncData(System.currentTimeMillis()));
        // The row is stored under the user's email, the same email that getSyncJson uses below to
        // build the upload body.
        dbHandler.addBadgeSync(User.getEmail(this), badgeSync);

        // Uploads only when the user is logged in and on Wi-Fi; otherwise the row stays only in
        // the local database. SendDataTask reports back through requestSendDataFinished.
        if (User.isUserLoggedIn(this) && Common.isWifi(this)) {
            String body = MissionSync.getSyncJson(this, User.getEmail(this));
            new SendDataTask(this, this).execute(body);
        }

        // LOG badge
        CustomEvent customEvent = new CustomEvent("Značka zmaga");
        customEvent.putCustomAttribute("Značka zmaga", questDownloadDetail.getName());
        Answers.getInstance().logCustom(customEvent);

        // First popup scheduling; if the close icon schedules another before it fires, the flag
        // check on the UI thread shows the popup only once.
        addPopupRateMissionWithDelay();
    }

    @Override
    protected void onStart() {
        super.onStart();

        badgeFL = (FrameLayout) findViewById(R.id.badgeFL);

        BadgeAnimator.badgeAnimator(context, questDownloadDetail.getBadgeAnimation(), badgeFL, "#" + questDownloadDetail.getColor(), true, true, 1.0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgCloseBadgeCong:
                // Before the popup has ever appeared, the close icon does not leave but schedules
                // the popup instead; once it has appeared, the close icon plays a click and
                // finishes.
                if (isPopupRateMissionUp) {
                    audioPlayer("click_single2", 0);
                    finish();
                } else {
                    addPopupRateMissionWithDelay();
                }
                break;
            case R.id.btnFacebookCong:
                // The share buttons only play the click sound here.
                audioPlayer("click_single", 0);

                break;
            case R.id.btnTwitterCong:
                audioPlayer("click_single", 0);

                break;
        }
    }

    /**
     * Resolves a res/raw sound by name, starts it after delay milliseconds and releases the player
     * when playback completes. The Handler binds to the calling thread's Looper, so callers must
     * be on a thread that has one, such as the UI thread; even a delay of 0 defers the start until
     * the current UI callback returns.
     */
    public void audioPlayer(String fileName, int delay) {
        //set up MediaPlayer
        final MediaPlayer mp = MediaPlayer.create(this, getResources().getIdentifier(fileName, "raw", getPackageName()));

        Handler pauseHandler = new Handler();
        pauseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mp.start();
            }
        }, delay);

        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
    }
    /**
     * Waits 3 s on a background thread so the UI thread is not blocked, then shows the popup on
     * the UI thread unless it is already up. Every call starts its own thread, and only the first
     * one to run its UI step finds the flag still false.
     */
    private void addPopupRateMissionWithDelay() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    sleep(3000);
                    // Views may only be changed on the UI thread, so the flag check and
                    // addPopupRateMission run there, not on the sleeping thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isPopupRateMissionUp) {
                                addPopupRateMission();
                            }
                        }
                    });
                } catch (Exception ex) {
                    // Catches the InterruptedException that sleep can throw, along with any other
                    // exception, and hands it to Common.exception; in that case the popup is not
                    // shown.
                    Common.exception(ex);
                }
            }
        }.start();
    }
    /**
     * Sets the flag first, fills the texts for the chosen language, and then reveals and animates
     * the popup with the stars drawn from the current nStar.
     */
    private void addPopupRateMission() {
        isPopupRateMissionUp = true;
        if (mSettings.getLanguage() == Settings.LANGUAGE_EN) {
            tvPopUpTitleRateMission.setText("You have completed the mission!");
            tvPopupMessageRateMission.setText("Please rate the mission");

            tvPopupMissionTitleRateMission.setText(questDownloadDetail.getName());
            btnRateMission.setText("Send rating");
            // The English "rate later" text is empty, while the Slovene branch sets a sentence.
            tvRateLatter.setText("");
        } else {
            tvPopUpTitleRateMission.setText("Rešili ste misijo!");
            tvPopupMessageRateMission.setText("Pomagajte oceniti misijo");

            tvPopupMissionTitleRateMission.setText(questDownloadDetail.getName());
            btnRateMission.setText("POŠLJI OCENO");
            tvRateLatter.setText("Bom ocenil/-a ob koncu misije");
        }

        // Underlines the whole text from index 0 to its length, but the view is then set to GONE
        // in both languages, so it is not shown.
        String underlineText = tvRateLatter.getText().toString();
        SpannableString content = new SpannableString(underlineText);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tvRateLatter.setText(content);
        tvRateLatter.setVisibility(View.GONE);

        loRateMission.setVisibility(View.VISIBLE);
        Common.addAnimationPopupUP(getWindow(), loRateMission, findViewById(R.id.loRateMission_popup));
        drawStars();
    }

    /**
     * Hides the popup without resetting isPopupRateMissionUp, so the next tap on the close icon
     * finishes the activity.
     */
    public void didPressClosePopupRateMission(View view) {
        loRateMission.setVisibility(View.GONE);
        Common.addAnimationPopupDOWN(getWindow(), loRateMission, findViewById(R.id.loRateMission_popup));
    }

    /**
     * Maps the tapped star's view id to a count from 1 to 5; for example, tapping the fourth star
     * sets nStar to 4. The send button is made visible on the first tap.
     */
    public void didPressImgStar(View view) {

        switch (view.getId()) {
            case R.id.imgStarOne:
                nStar = 1;
                break;
            case R.id.imgStarTwo:
                nStar = 2;
                break;
            case R.id.imgStarThree:
                nStar = 3;
                break;
            case R.id.imgStarFour:
                nStar = 4;
                break;
            case R.id.imgStarFive:
                nStar = 5;
                break;
        }
        drawStars();
        if (btnRateMission.getVisibility() != View.VISIBLE) {
            btnRateMission.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lights the first nStar stars and dims the rest; for example, 3 shows one, two and three as
     * rate_on and four and five as rate_off. A value outside 0–5 leaves the images unchanged.
     */
    private void drawStars() {
        switch (nStar) {
            case 0:
                imgStarOne.setImageResource(R.mipmap.rate_off);
                imgStarTwo.setImageResource(R.mipmap.rate_off);
                imgStarThree.setImageResource(R.mipmap.rate_off);
                imgStarFour.setImageResource(R.mipmap.rate_off);
                imgStarFive.setImageResource(R.mipmap.rate_off);
                break;

            case 1:
                imgStarOne.setImageResource(R.mipmap.rate_on);
                imgStarTwo.setImageResource(R.mipmap.rate_off);
                imgStarThree.setImageResource(R.mipmap.rate_off);
                imgStarFour.setImageResource(R.mipmap.rate_off);
                imgStarFive.setImageResource(R.mipmap.rate_off);
                break;
            case 2:
                imgStarOne.setImageResource(R.mipmap.rate_on);
                imgStarTwo.setImageResource(R.mipmap.rate_on);
                imgStarThree.setImageResource(R.mipmap.rate_off);
                imgStarFour.setImageResource(R.mipmap.rate_off);
                imgStarFive.setImageResource(R.mipmap.rate_off);
                break;
            case 3:
                imgStarOne.setImageResource(R.mipmap.rate_on);
                imgStarTwo.setImageResource(R.mipmap.rate_on);
                imgStarThree.setImageResource(R.mipmap.rate_on);
                imgStarFour.setImageResource(R.mipmap.rate_off);
                imgStarFive.setImageResource(R.mipmap.rate_off);
                break;
            case 4:
                imgStarOne.setImageResource(R.mipmap.rate_on);
                imgStarTwo.setImageResource(R.mipmap.rate_on);
                imgStarThree.setImageResource(R.mipmap.rate_on);
                imgStarFour.setImageResource(R.mipmap.rate_on);
                imgStarFive.setImageResource(R.mipmap.rate_off);
                break;
            case 5:
                imgStarOne.setImageResource(R.mipmap.rate_on);
                imgStarTwo.setImageResource(R.mipmap.rate_on);
                imgStarThree.setImageResource(R.mipmap.rate_on);
                imgStarFour.setImageResource(R.mipmap.rate_on);
                imgStarFive.setImageResource(R.mipmap.rate_on);
                break;
        }
    }

    /**
     * With no star chosen it only closes the popup. Otherwise it builds a MissionRate for this
     * mission and, on Wi-Fi, uploads every stored rating; off Wi-Fi it only appends the rating
     * locally.
     */
    public void didPressBtnRateMission(View view) {
        if (nStar < 1) {
            loRateMission.setVisibility(View.GONE);
            Common.addAnimationPopupDOWN(getWindow(), loRateMission, findViewById(R.id.loRateMission_popup));
            return;
        }
        MissionRate missionRate = new MissionRate();
        missionRate.setMissionId(questDownloadDetail.getIdQuestDownload());
        missionRate.setNumberOfStars(nStar);
        if (Common.isWifi(this)) {
            Common.log(TAG, "Ocenjujem: " + nStar);
            // Deleting before adding keeps a single stored rating for this mission on the Wi-Fi
            // path.
            if (dbHandler.isMissionRateExists(missionRate.getMissionId())) {
                dbHandler.deleteMissionRate(missionRate.getMissionId());
            }
            dbHandler.addMissionRate(missionRate);

            // The task receives every stored rating, not just this one, together with dbHandler.
            ArrayList<MissionRate> rateArr = dbHandler.getMissionRate();
            new RateMissionTask(this, dbHandler).execute(rateArr);
        } else {
            dbHandler.addMissionRate(missionRate);
        }
        loRateMission.setVisibility(View.GONE);
        Common.addAnimationPopupDOWN(getWindow(), loRateMission, findViewById(R.id.loRateMission_popup));
    }

    public void didPressRateLatter(View view) {
        loRateMission.setVisibility(View.GONE);
        Common.addAnimationPopupDOWN(getWindow(), loRateMission, findViewById(R.id.loRateMission_popup));
    }

    /**
     * IRateApp callback; it only logs.
     */
    @Override
    public void requestRateAppFinished() {
        Common.log(TAG, "requestRateAppFinished");
    }


    //
    // Test
    //
    public void didPressBtnTest(View view) {
        // On Wi-Fi, requests the average rating for this mission, and the result arrives in
        // responseRateMissionAverage.
        if (Common.isWifi(this)) {
            int missioID = questDownloadDetail.getIdQuestDownload();
            new RateMissionAverageTask(this).execute(missioID);
        }
    }

    @Override
    public void responseRateMissionAverage(int missionID, double average) {
        Common.log(TAG, "responseRateMissionAverage:" + missionID + " avrage:" + average);
    }

    @Override
    public void requestSendDataFinished() {
        Common.log(TAG, "requestSendDataFinished");

    }
}
