/*
 * Shows a mission's badge screen. onCreate reads a quest id and two flags from the launching
 * intent and finds the quest in the shared UserData. It then fills the titles, counters, badge
 * images and a circular progress bar from one of two sources. With isBadgeSync set, every number
 * comes from the BadgeSync records that DBHandler stores for the current user's email. Otherwise
 * the numbers come from local play through QuestHandler and LocationHelper, worked out per mission
 * type, and isBadgeComplete then overrides them with the stored records. Both paths list each
 * stored record as a timestamp row, and onStart adds the badge animation when progress or either
 * flag says the badge is won.
 */
package si.quatelor.naturequest.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import si.quatelor.naturequest.helper.QuestHandler;
import si.quatelor.naturequest.model.BadgeSync;
import si.quatelor.naturequest.model.MissionSync;
import si.quatelor.naturequest.model.Museum;
import si.quatelor.naturequest.model.Quest;
import si.quatelor.naturequest.model.QuestDownload;
import si.quatelor.naturequest.model.Settings;
import si.quatelor.naturequest.model.Sight;
import si.quatelor.naturequest.model.User;
import si.quatelor.naturequest.model.UserData;

public class BadgeActivity extends Activity implements View.OnClickListener {

    /**
     * Same text as the key read from the intent extras in onCreate, so a caller can use this
     * constant to set the flag.
     */
    public static final String PARAM_IS_BADGE_SYNC = "isBadgeSync";
    private FrameLayout badgeFL;
    private static final String TAG = "boblak BadgeActivity";
    private TextView tvTitle, tvSubtitle, tvNumberOfMysteries, tvNumberOfMysteriesAll, tvNumberOfPoints, tvNumberOfPointsAll, tvPointsToFullBadge;
    private QuestDownload questDownloadDetail;
    private Quest questDetail;
    private ImageView imgCloseBadge, ivMissionImg, imgBadge;
    private View viewLine;
    private ProgressBar progressBar;
    /**
     * Badge percentage from the local path (points over the badge goal). onStart reads it again,
     * and in the sync path it stays at 0.
     */
    private int progress;
    private UserData userData;
    private Settings settings;
    /**
     * Percentage shown in the sync path, derived from the stored record chosen in onCreate.
     */
    private int syncProgress;
    /**
     * Holds this activity so that LocationHelper and BadgeAnimator can be given a Context from
     * inside the switch and from onStart.
     */
    private Context context;
    private boolean isBadgeSync = false;
    private DBHandler dbHandler;
    /**
     * Set from the intent. When true, the local path replaces its counters and bar value with the
     * stored sync record, and the completed badge image and animation are shown even below 100 %.
     */
    private boolean isBadgeComplete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts crash reporting before any layout or data work, so failures later in onCreate are
        // captured.
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_badge_v2);
        imgCloseBadge = (ImageView) findViewById(R.id.imgCloseBadge);
        imgBadge = (ImageView) findViewById(R.id.imgBadge);
        progressBar = (ProgressBar) findViewById(R.id.circle_progress_bar_new);
        ivMissionImg = (ImageView) findViewById(R.id.ivMissionImg);
        tvTitle = (TextView) findViewById(R.id.tvTitleBadge);
        tvSubtitle = (TextView) findViewById(R.id.tvSubtitleBadge);
        viewLine = findViewById(R.id.viewLineBadge);
        tvNumberOfMysteries = (TextView) findViewById(R.id.tvNumberOfMysteriesBadge);
        tvNumberOfMysteriesAll = (TextView) findViewById(R.id.tvNumberOfMysteriesAllBadge);
        tvNumberOfPoints = (TextView) findViewById(R.id.tvNumberOfPointsBadge);
        tvNumberOfPointsAll = (TextView) findViewById(R.id.tvNumberOfPointsAllBadge);
        tvPointsToFullBadge = (TextView) findViewById(R.id.tvPointsToFullBadge);
        final ImageView imgBadgeNotComplete = (ImageView) findViewById(R.id.imgBadgeNotComplete);
        imgBadge.setElevation(2);
        imgCloseBadge.setOnClickListener(this);
        userData = UserData.getInstance(this);
        settings = Settings.getInstance(this);
        // Loads quest data into the shared UserData for the current language before getQuest and
        // getMuseum are called below.
        QuestHandler.getUserData(this, userData, settings.getLanguageString());
        dbHandler = DBHandler.getInstance(this);
        context = this;

        Bundle extras = getIntent().getExtras();
        int idQuest = -1;
        // If the intent has no extras, getExtras returns null and the first getBoolean throws. The
        // catch then leaves the defaults in place: idQuest -1 and both flags false.
        try {
            isBadgeSync = extras.getBoolean("isBadgeSync", false);
            idQuest = extras.getInt("questID", -1);
            isBadgeComplete = extras.getBoolean("isBadgeComplete", false);
        } catch (Exception e) {
            Common.exception(e);
        }

        Common.log(TAG, "idQuest:" + idQuest );
        Common.log(TAG, "isBadgeSync:" + isBadgeSync );
        questDetail = userData.getQuest(idQuest);
        // parseColor accepts this only if getColor returns hex digits such as RRGGBB or AARRGGBB,
        // and it throws IllegalArgumentException otherwise.
        String questColor = "#" + questDetail.getColor();

        // Takes the layer with id progress from the bar's layer list and tints it in the quest
        // colour. Passing that single layer back to setProgressDrawable makes the bar draw only
        // this tinted layer, without the other layers of the list.
        LayerDrawable layerDrawable = (LayerDrawable) progressBar.getProgressDrawable();
        Drawable pbCurrent = layerDrawable.findDrawableByLayerId(R.id.progress);
        pbCurrent.setTint(Color.parseColor(questColor));
        progressBar.setProgressDrawable(pbCurrent);

        if(isBadgeSync){
            tvTitle.setText(questDetail.getName());

            // Without a museum for the start point, the subtitle falls back to the author. English
            // gets "Author", and every other language gets the Slovenian "Avtor".
            Museum museumDetail = userData.getMuseum(questDetail.getStartPointId());
            if(museumDetail != null) {
                    tvSubtitle.setText(museumDetail.getName());
            }else {
                if (settings.getLanguage() == Settings.LANGUAGE_EN) {
                    tvSubtitle.setText("Author: " + questDetail.getAvtor());
                } else {
                    tvSubtitle.setText("Avtor: " + questDetail.getAvtor());
                }
            }

            int numberOfPoints = 0;
            int piecesToFullBadge = 0;
            int numberOfMysteries = 0;
            // Synced points are saved in database as fieldThree
            ArrayList<BadgeSync> badgeSyncArr = dbHandler.getBadgeSync(User.getEmail(this), questDetail.getIdQuest());
            // Picks one stored record rather than summing them. A record is taken when its
            // fieldThree is at least the fieldFour of the last record taken. Example: records
            // (fieldThree 30, fieldFour 45) then (20, 45). The first passes because 30 >= 0, so
            // points are 30 and the goal is 45. The second fails because 20 < 45, so 30 of 45
            // stays. With no records, all three counters stay 0.
            for(BadgeSync badgeSync : badgeSyncArr){
                if(badgeSync.getFieldThree() >= piecesToFullBadge){
                    piecesToFullBadge = badgeSync.getFieldFour();
                    numberOfPoints = badgeSync.getFieldThree();
                    numberOfMysteries = badgeSync.getFieldOne();
                }
            }

            tvNumberOfPoints.setText("" + numberOfPoints);
            tvNumberOfMysteries.setText("" + numberOfMysteries);
            int numberOfMysteriesAll;
            // Random-free missions count the number of games the player selected. Other types
            // count every sight of the quest.
            if(questDetail.getMissionType() == Quest.TYPE_RANDOM_FREE){
                numberOfMysteriesAll = questDetail.getSelectedNumberOfGames();
            }else {
                numberOfMysteriesAll = questDetail.sightsArr.size();
            }

            String numberOfMysteriesAllString;
            String numberOfPointsAllString;
            // Both totals are formatted with a line break before the unit label. English uses
            // "of", and any other language uses the Slovenian "od".
            if (settings.getLanguage() == Settings.LANGUAGE_EN){
                numberOfMysteriesAllString  = String.format("of %d \nPOI", numberOfMysteriesAll);
                numberOfPointsAllString = String.format("of %d \npoints", piecesToFullBadge);
            }else {
                numberOfMysteriesAllString = String.format("od %d \nzanimivosti", numberOfMysteriesAll);
                numberOfPointsAllString = String.format("od %d \ntočk", piecesToFullBadge);
            }

            tvNumberOfMysteriesAll.setText(numberOfMysteriesAllString);
            tvNumberOfPointsAll.setText(numberOfPointsAllString);


            // Load completed badge
            Bitmap bitmap = MissionSync.loadImageBadgeWin(this, questDetail.getCompleteBadge());
            // In the sync path the completed badge is shown at once, whatever the stored progress
            // is.
            imgBadge.setImageBitmap(bitmap);

            // Progress
            syncProgress = 0;
            try {
                // Float division keeps the fraction: 30 of 45 gives 66.67, cast to 66. If the goal
                // is 0, float division raises no exception. 0/0 gives NaN, which casts to 0, and a
                // positive count over 0 gives infinity, which casts to Integer.MAX_VALUE.
                syncProgress = (int) ((float)numberOfPoints / piecesToFullBadge * 100);
            } catch (Exception e) {
                Common.exception(e);
            }

            Common.log(TAG, "syncProgress:" + syncProgress);
            progressBar.setProgress(syncProgress);

            // Lists the stored records under the badge. The local path uses its own method for the
            // same rows.
            createFakeListViewBadgeSync();
        }else {
            // Local progress
            questDownloadDetail = userData.getQuestDownload(idQuest);
            Museum museum = userData.getMuseum(questDetail.getStartPointId());
            String questThumb = questDetail.getThumb();

            // Load image
            Bitmap bitmap = Common.loadImageFromFolder(this, questDetail.getIdQuest(), questThumb);
            ivMissionImg.setImageBitmap(bitmap);
            tvTitle.setText(questDetail.getName());

            if (museum != null) {
                tvSubtitle.setText(museum.getName());
            } else {
                if (settings.getLanguage() == Settings.LANGUAGE_EN) {
                    tvSubtitle.setText("Author: " + questDownloadDetail.getAvtor());
                } else {
                    tvSubtitle.setText("Avtor: " + questDownloadDetail.getAvtor());
                }
            }

            // Number of mysteries and number of points
            tvNumberOfMysteries.setText("" + QuestHandler.numberOfCheckedInSights(this, questDownloadDetail, settings.getLanguageString()));
            tvNumberOfPoints.setText("" + QuestHandler.getPoints(this, questDetail.getIdQuest(), settings.getLanguageString()));

            // Number of mysteries all and all points
            String numberOfMysteriesAllString = "";
            String numberOfPointsAllString = "";
            if (settings.getLanguage() == Settings.LANGUAGE_EN) {
                // The totals depend on mission type. Free and linear missions count sights, and
                // their points are mysteries times GAME_POINTS. Random-free missions count the
                // selected games, and their points come from every game at the randomly chosen
                // sights. Any other type leaves both strings empty.
                switch (questDownloadDetail.getMissionType()) {
                    case Quest.TYPE_FREE:
                    case Quest.TYPE_LINEAR: {
                        // Number of mysteries all and number of points all
                        numberOfMysteriesAllString = String.format("of %d POI", questDetail.sightsArr.size());
                        numberOfPointsAllString = String.format("of %d \npoints", questDetail.getNumberOfMysteries() * Constants.GAME_POINTS);
                    }
                    break;
                    case Quest.TYPE_RANDOM_FREE: {
                        int numberOfGames = 0;
                        // Sums the games over the sights picked for this random-free quest. For
                        // example, 4 sights with 3 games each give 12 games, so the total is 12 *
                        // GAME_POINTS.
                        ArrayList<Sight> randomLocationSights = LocationHelper.getSightsFreeRandomLocation(this, questDetail);
                        for (Sight sight : randomLocationSights) {
                            numberOfGames += sight.gamesArr.size();
                        }

                        numberOfMysteriesAllString = String.format("of %d \nPOI", questDetail.getSelectedNumberOfGames());
                        numberOfPointsAllString = String.format("of %d \npoints", numberOfGames * Constants.GAME_POINTS);
                    }
                    break;
                }
            } else {
                switch (questDownloadDetail.getMissionType()) {
                    case Quest.TYPE_FREE:
                    case Quest.TYPE_LINEAR: {
                        // Number of mysteries all and number of points all
                        numberOfMysteriesAllString = String.format("od %d \nzanimivosti", questDetail.sightsArr.size());
                        numberOfPointsAllString = String.format("od %d \ntočk", questDetail.getNumberOfMysteries() * Constants.GAME_POINTS);
                    }
                    break;
                    case Quest.TYPE_RANDOM_FREE: {
                        int numberOfGames = 0;
                        ArrayList<Sight> randomLocationSights = LocationHelper.getSightsFreeRandomLocation(this, questDetail);
                        for (Sight sight : randomLocationSights) {
                            numberOfGames += sight.gamesArr.size();
                        }

                        // Same values as the English random-free case, with Slovenian labels. Here
                        // the points string is built before the sights string.
                        numberOfPointsAllString = String.format("od %d \ntočk", numberOfGames * Constants.GAME_POINTS);
                        numberOfMysteriesAllString = String.format("od %d \nzanimivosti", questDetail.getSelectedNumberOfGames());
                    }
                    break;
                }
            }
            tvNumberOfMysteriesAll.setText(numberOfMysteriesAllString);
            tvNumberOfPointsAll.setText(numberOfPointsAllString);



            //Load image with progress badge
            String progressBadge = questDetail.getProgressBadge();
            // Shows the in-progress badge first. The check further down hides it or replaces it
            // with the completed badge.
            bitmap = Common.loadImageFromFolder(this, questDetail.getIdQuest(), progressBadge);
            imgBadge.setImageBitmap(bitmap);


            int numberOfPieces = 0;
            int numberOfPiecesTotal = 0;
            int numberOfPoints = 0;
            int piecesToFullBadge = 0;

            // Goal for the badge and overall mission totals per mission type
            switch (questDetail.getMissionType()) {
                case Quest.TYPE_FREE: {
                    // A free mission's badge needs three quarters of all points, truncated. For
                    // example, a total of 50 gives 37.5, which becomes 37.
                    piecesToFullBadge = (int) (questDetail.getNumberOfMysteries() * Constants.GAME_POINTS * 0.75);
                    numberOfPiecesTotal = questDetail.getNumberOfMysteries() * Constants.GAME_POINTS;
                    numberOfPoints = QuestHandler.getPoints(this, questDetail.getIdQuest(), settings.getLanguageString());
                    numberOfPieces = numberOfPoints;
                }
                break;
                case Quest.TYPE_LINEAR: {
                    numberOfPiecesTotal = questDetail.getNumberOfMysteries() * Constants.GAME_POINTS;
                    // A linear mission's badge goal is counted in sights, not points. The count of
                    // checked-in sights stands in for points, so 3 of 4 sights gives 75 %.
                    piecesToFullBadge = questDetail.sightsArr.size();
                    numberOfPoints = QuestHandler.numberOfCheckedInSights(this, questDownloadDetail, settings.getLanguageString());
                    numberOfPieces = numberOfPoints;
                }
                break;
                case Quest.TYPE_RANDOM_FREE: {
                    int numberOfGames = 0;
                    ArrayList<Sight> randomLocationSights = LocationHelper.getSightsFreeRandomLocation(context, questDetail);
                    for (Sight sight : randomLocationSights) {
                        numberOfGames += sight.gamesArr.size();
                    }

                    int numberOfPointsTotal = numberOfGames * Constants.GAME_POINTS;
                    // Random-free missions use the same three-quarter goal, applied to the points
                    // available from the chosen sights' games.
                    piecesToFullBadge = (int) (numberOfPointsTotal * 0.75);
                    numberOfPoints = QuestHandler.getPoints(this, questDetail.getIdQuest(), settings.getLanguageString());
                    numberOfPieces = numberOfPoints;
                    numberOfPiecesTotal = numberOfPointsTotal;
                }
                break;
            }

            // Progress
            int barProgressA = (int) ((float) numberOfPoints / (float) piecesToFullBadge * 100);
            int barProgressB = (int) ((float) numberOfPieces / (float) numberOfPiecesTotal * 100);
            // Can be zero or negative once the goal is passed, and the text below is hidden in
            // that case.
            int remainingPoints = piecesToFullBadge - numberOfPoints;

            // Linear missions always show the remaining sights, even when none remain. For
            // example, 5 sights with 2 solved shows "3 more". Other types show points still
            // missing, or hide the line once the goal is reached.
            if (questDetail.getMissionType() == Quest.TYPE_LINEAR) {
                int sightsSolved = QuestHandler.getNumberOfSolvedSights(this, questDownloadDetail, settings);
                int remainingPointsOfInterest = questDetail.sightsArr.size() - sightsSolved;
                String remainingPointsString = "";
                if (settings.getLanguage() == Settings.LANGUAGE_EN) {
                    remainingPointsString = String.format("%d more points of interest to mission goal!", remainingPointsOfInterest);
                } else {
                    remainingPointsString = String.format("Še %d zanimivosti do cilja!", remainingPointsOfInterest);
                }
                tvPointsToFullBadge.setText(remainingPointsString);
                String questColorPoints = "#" + questDetail.getColor();
                tvPointsToFullBadge.setTextColor(Color.parseColor(questColorPoints));
            }else if(remainingPoints > 0){
                String remainingPointsString = "";
                if (settings.getLanguage() == Settings.LANGUAGE_EN) {
                    remainingPointsString = String.format("You need %d more points to get the badge!", remainingPoints);
                } else {
                    remainingPointsString = String.format("Še %d točk do značke!", remainingPoints);
                }
                tvPointsToFullBadge.setText(remainingPointsString);
                String questColorPoints = "#" + questDetail.getColor();
                tvPointsToFullBadge.setTextColor(Color.parseColor(questColorPoints));
            } else {
                //All points - show completed Badge
                tvPointsToFullBadge.setVisibility(View.GONE);
            }

            // The field keeps the badge percentage so that onStart can decide on the animation.
            progress = barProgressA;
            int progressMission = barProgressB;
            Common.toast(this, "progress: " + progress);
            Common.log(TAG, "progress:" + progress);
            Common.log(TAG, "progressBar:" + progressMission);

            // Below 100 % and not flagged complete, the badge image is swapped for the
            // not-complete placeholder. Otherwise the completed badge image replaces the progress
            // one.
            if (progress < 100 && !isBadgeComplete) {
                imgBadge.setVisibility(View.GONE);
                imgBadgeNotComplete.setVisibility(View.VISIBLE);
            } else {
                // This 100 is set before the block below, which always sets the bar again, so the
                // value shown comes from later steps.
                progressBar.setProgress(100);
                // Load completed badge
                String completeBadge = questDetail.getCompleteBadge();
                bitmap = Common.loadImageFromFolder(this, questDetail.getIdQuest(), completeBadge);
                imgBadge.setImageBitmap(bitmap);
            }

            // Set progress and check if progress is Sights found
            if (questDetail.getMissionType() == Quest.TYPE_LINEAR) {
                Common.log(TAG, "Cerveza::" + progress);
                progressBar.setProgress(progress);
            } else {
                Common.log(TAG, "Cerveza:" + progressMission);
                progressBar.setProgress(progressMission);
            }


            // A badge flagged complete shows the stored sync record instead of local play. The
            // record is picked with the same rule as in the sync path, and its values overwrite
            // the counters, totals and bar set above.
            if (isBadgeComplete) {
                ArrayList<BadgeSync> badgeSyncArr = dbHandler.getBadgeSync(User.getEmail(this), questDetail.getIdQuest());
                int numberOfCorrectPointsCloud = 0;
                int numberOfPointsCloud = 0;
                int piecesToFullBadgeCloud = 0;

                for (BadgeSync badgeSync : badgeSyncArr) {
                    if(badgeSync.getFieldThree() >= piecesToFullBadgeCloud){
                        piecesToFullBadgeCloud = badgeSync.getFieldFour();
                        numberOfCorrectPointsCloud = badgeSync.getFieldThree();
                        numberOfPointsCloud = badgeSync.getFieldOne();
                    }
                }

                tvNumberOfMysteries.setText("" + numberOfPointsCloud);
                tvNumberOfPoints.setText("" + numberOfCorrectPointsCloud);

                // Number of mysteries all and number of points all
                int numberOfMysteriesAll;

                // The mission type comes from the downloaded quest here, while the sync path reads
                // it from the quest itself.
                if(questDownloadDetail.getMissionType() == Quest.TYPE_RANDOM_FREE){
                    numberOfMysteriesAll = questDetail.getSelectedNumberOfGames();
                }else{
                    numberOfMysteriesAll = questDetail.sightsArr.size();
                }

                String numberOfMysteriesAllStringCloud;
                String numberOfPointsAllStringCloud;
                if (settings.getLanguage() == Settings.LANGUAGE_EN) {
                    numberOfMysteriesAllStringCloud = String.format("of %d \nPOI", numberOfMysteriesAll);
                    numberOfPointsAllStringCloud = String.format("of %d \npoints", piecesToFullBadgeCloud);
                } else {
                    numberOfMysteriesAllStringCloud = String.format("od %d \nzanimivosti", numberOfMysteriesAll);
                    numberOfPointsAllStringCloud = String.format("od %d \ntočk", piecesToFullBadgeCloud);
                }

                tvNumberOfMysteriesAll.setText(numberOfMysteriesAllStringCloud);
                tvNumberOfPointsAll.setText(numberOfPointsAllStringCloud);

                int cloudProgress;

                // Linear missions are shown as full. Others divide stored points by the stored
                // goal, for example 30 of 45, which gives 66.
                if (questDownloadDetail.getMissionType() == Quest.TYPE_LINEAR) {
                    cloudProgress = 100;
                } else {
                    cloudProgress = (int) (((float) numberOfCorrectPointsCloud / piecesToFullBadgeCloud) * 100);
                }

                progressBar.setProgress(cloudProgress);
            }

            // Built last, so the rows reflect the same stored records read above.
            createFakeListViewBadge();
        }

        int missionType = questDetail.getMissionType();
        // Hides the progress separator for linear missions in both the sync and the local path.
        if(missionType == Quest.TYPE_LINEAR){
            findViewById(R.id.viewProgressSeparator).setVisibility(View.GONE);
        }

        // Zoom-in animation of the badge
        Animation zoomInAnimation = new ScaleAnimation(
                0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        zoomInAnimation.setFillAfter(false);
        zoomInAnimation.setDuration(500);
        zoomInAnimation.setStartOffset(200);
        imgBadge.startAnimation(zoomInAnimation);

        // Uses the same 200 ms delay as the animation's start offset, so the sound and the zoom
        // begin together.
        audioPlayer("woohoo_badge", 200);

        userData.isMapZoom = false;

        // Custom event: Badge
        CustomEvent customEvent = new CustomEvent("Značka");
        customEvent.putCustomAttribute("Značka", questDetail.getName());
        Answers.getInstance().logCustom(customEvent);

    }

    @Override
    protected void onStart() {
        super.onStart();
        badgeFL = (FrameLayout) findViewById(R.id.badgeFL);

        // onStart runs after onCreate, so progress and both flags are already set. In the sync
        // path progress stays 0, and the isBadgeSync flag alone triggers the animation.
        if(progress >= 100 || isBadgeSync || isBadgeComplete) {
            BadgeAnimator.badgeAnimator(context, questDetail.getBadgeAnimation(), badgeFL, "#" + questDetail.getColor(), false, true, 1.0);
        }
    }

    public void povecaj(View view){
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imgCloseBadge:{
                // Plays the click sound with no delay, then closes the screen.
                audioPlayer("click_single2", 0);
                finish();
            }
            break;
        }
    }

    /**
     * Adds one row per stored sync record, showing the formatted timestamp and that record's
     * fieldThree points. Existing rows are cleared first so the list is not doubled. With no
     * records, the layout is left as it is.
     */
    private void createFakeListViewBadge() {
        LinearLayout llFakeList = (LinearLayout) findViewById(R.id.llFakeListView);
        ArrayList<BadgeSync> badgeSyncArrayList = dbHandler.getBadgeSync(User.getEmail(this), questDetail.getIdQuest());

        if (!badgeSyncArrayList.isEmpty()) {
            if (llFakeList.getChildCount() > 0) {
                llFakeList.removeAllViews();
            }
            for (BadgeSync badgeSync : badgeSyncArrayList) {
                View child = getLayoutInflater().inflate(R.layout.row_card_timestamp, null);
                TextView tv = child.findViewById(R.id.tvTimestamp);
                if(settings.getLanguage() == Settings.LANGUAGE_EN) {
                    tv.setText(DateHelper.getTimestampSyncToBadgeCard(badgeSync.getTimestamp()) + " | " + badgeSync.getFieldThree() + " points");
                }else{
                    tv.setText(DateHelper.getTimestampSyncToBadgeCard(badgeSync.getTimestamp()) + " | " + badgeSync.getFieldThree() + " točk");
                }
                llFakeList.addView(child);
            }
        }
    }

    /**
     * Builds the same rows as createFakeListViewBadge, for the sync path.
     */
    private void createFakeListViewBadgeSync() {
        LinearLayout llFakeList = (LinearLayout) findViewById(R.id.llFakeListView);
        ArrayList<BadgeSync> syncArr = dbHandler.getBadgeSync(User.getEmail(this), questDetail.getIdQuest());

        if (!syncArr.isEmpty()) {
            if (llFakeList.getChildCount() > 0) {
                llFakeList.removeAllViews();
            }
            for (BadgeSync item : syncArr) {
                View child = getLayoutInflater().inflate(R.layout.row_card_timestamp, null);
                TextView tv = child.findViewById(R.id.tvTimestamp);
                if(settings.getLanguage() == Settings.LANGUAGE_EN) {
                    tv.setText(DateHelper.getTimestampSyncToBadgeCard(item.getTimestamp()) + " | " + item.getFieldThree() + " points");
                }else{
                    tv.setText(DateHelper.getTimestampSyncToBadgeCard(item.getTimestamp()) + " | " + item.getFieldThree() + " točk");
                }
                llFakeList.addView(child);
            }
        }
    }

    /**
     * Finds a raw sound resource by name at run time and posts its start to the main thread after
     * delayMillis. Each call creates its own MediaPlayer, and the completion listener releases it
     * once playback ends.
     */
    public void audioPlayer(final String audioName, final int delayMillis){
        final MediaPlayer mp;
        mp = MediaPlayer.create(BadgeActivity.this, getResources().getIdentifier(audioName, "raw", getPackageName()));

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mp.start();
            }
        }, delayMillis);

        /** MediaPlayer OnCompletionListener set*/
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
    }

    /**
     * Moves a progress bar value step by step. The task sleeps 200 ms, then publishes 0 up to the
     * target minus one at 20 ms intervals.
     */
    class ProgressTask extends AsyncTask<Integer, Integer, Boolean> {
        private boolean SUCCESS = false;

        @Override
        protected Boolean doInBackground(Integer... integers) {
            try {
                Thread.sleep(200);
                // With a target of 80, values 0 to 79 are published over about 1.6 s. The final
                // value is target minus one, not the target.
                for (int i = 0; i < integers[0]; i++) {
                    Common.log(TAG, "" + i);
                    Thread.sleep(20);
                    publishProgress(i);
                }

                // SUCCESS is false here, so a target below 100 returns false and any other target
                // returns true. An interrupted sleep or other exception returns null.
                if (integers[0] < 100) return SUCCESS;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return !SUCCESS;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread, which is where the bar can be updated.
            progressBar.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // uspesno / neuspesno

            if (success) {

            } else {

            }
        }

    }
}
