/*
 * Shows the detail screen for one quest, chosen by the "questID" int extra, and starts it.
 * onCreate binds the views and loads the shared UserData and Settings; each onResume then looks
 * the quest up again, fills the texts in English or Slovenian, counts progress, loads the
 * description into a WebView, decides whether the update and offline-map frames show, and logs an
 * analytics event. Pressing the start area opens the museum map for indoor quests, closes the
 * screen for outdoor ones, or, for random hunts, runs ResetQuestTask and waits for
 * resetDidFinished. One two-button popup layout serves both the update prompt and the offline-map
 * prompt, and popupMainType records which prompt is open.
 */
package si.quatelor.naturequest.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import si.quatelor.naturequest.R;
import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.helper.Constants;
import si.quatelor.naturequest.helper.LocationHelper;
import si.quatelor.naturequest.helper.QuestHandler;
import si.quatelor.naturequest.helper.ResetQuestTask;
import si.quatelor.naturequest.interfacess.IResetQuest;
import si.quatelor.naturequest.model.Museum;
import si.quatelor.naturequest.model.Quest;
import si.quatelor.naturequest.model.QuestDownload;
import si.quatelor.naturequest.model.Settings;
import si.quatelor.naturequest.model.Sight;
import si.quatelor.naturequest.model.UserData;

/**
 * Implements View.OnClickListener only for the start area; the other buttons get anonymous
 * listeners in onCreate or public handlers below that take the clicked View. IResetQuest supplies
 * resetDidFinished, the callback that ends a random-hunt reset.
 */
public class StartQuestActivity extends Activity implements View.OnClickListener, IResetQuest {
    private static final String TAG = "StartQuestActivity";
    private Button btnBack;
    private ImageView imgInfo, imgSettings;
    private TextView tvHeader, tvTitle, tvSubtitle;
    private ImageView imgPhoto;
    private TextView tvOne, tvTwo, tvThree, tvFour;
    private ImageView imgOne, imgTwo, imgThree, imgFour;
    private TextView tvNumberOfMysteries, tvNumberOfPoints, tvNumberOfMysteriesAll,
            tvNumberOfPointsAll;
    private LinearLayout llStartQuest;
    private TextView tvStartQuest;
    private View viewGreenSeparator;
    private WebView webViewContent;
    private UserData userData;
    private Settings settings;
    /**
     * questDetail, questDownloadDetail and museum are looked up again from userData by
     * setMainContent on every resume. All later methods read them, so they must run after it.
     */
    private Quest questDetail;
    private QuestDownload questDownloadDetail;
    private Museum museum;

    private RelativeLayout rlOfflineMapsWrapper, rlUpdateQuestWrapper;
    private TextView tvOfflineMaps, tvUpdate;
    private FrameLayout flOfflineMaps, flUpdate;

    private ProgressBar progressBar;

    // popup noWifi
    private LinearLayout llPopUp;
    private TextView tvPopupTitle, tvPopupMessage;

    // popup main TwoBtn ------------//------------
    private View loPopupMainTwoBtn;
    private TextView tvPopupMainText;
    private Button btnMainYup, btnMainNo;
    /**
     * Holds which prompt the shared two-button popup is showing: update, offline download or no
     * GPS. addPopupUpdateQuest, addPopupOfflineMaps and addPopupNoLocation set it, and
     * didPressBtnPopupTwoBtn branches on it.
     */
    private int popupMainType;

    // popup offline maps ------------//----------
    private View loPopupOfflineMaps;
    private TextView tvPopupOfflineMapsText;
    private Button btnOfflineMapsYup, btnOfflineMapsNo;

    /**
     * Holds the saved "start pressed" flag as it was read during the last setMainContent. onClick
     * saves true without updating this field, so on the very first press resetDidFinished still
     * sees false.
     */
    private boolean isBtnStartMissionPressed;

    private LinearLayout llGreenWrapper;

    // popup location
    private View loPopup;
    private TextView tvLayoutPopupTitle, tvLayoutPopupMessage;

    /**
     * Wall-clock millis taken just before ResetQuestTask starts. resetDidFinished uses it only to
     * log how long the reset took.
     */
    private long startResetTime;
    /**
     * Set when Yes on the offline-download prompt opens UpdateMapActivity. When the user comes
     * back, onResume sees it, clears it and closes this screen at once.
     */
    private boolean killSelf=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fabric is set up with the Crashlytics kit here, before sendToFabric logs Answers events
        // from onResume.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.start_quest_activity);

        // assign all views
        btnBack = (Button) findViewById(R.id.btnBackStartQuest);
        imgInfo = (ImageView) findViewById(R.id.imgInfoStartQuest);
        imgSettings = (ImageView) findViewById(R.id.imgSettingsStartQuest);
        tvHeader = (TextView) findViewById(R.id.tvHeaderStartQuest);
        tvTitle = (TextView) findViewById(R.id.tvTitleStartQuest);
        tvSubtitle = (TextView) findViewById(R.id.tvSubtitleStartQuest);

        imgPhoto = (ImageView) findViewById(R.id.imgPhoto);

        tvOne = (TextView) findViewById(R.id.tvOne);
        tvTwo = (TextView) findViewById(R.id.tvTwo);
        tvThree = (TextView) findViewById(R.id.tvThree);
        tvFour = (TextView) findViewById(R.id.tvFour);

        imgOne = (ImageView) findViewById(R.id.imgOne);
        imgTwo = (ImageView) findViewById(R.id.imgTwo);
        imgThree = (ImageView) findViewById(R.id.imgThree);
        imgFour = (ImageView) findViewById(R.id.imgFour);

        tvNumberOfMysteries = (TextView) findViewById(R.id.tvNumberOfMysteries);
        tvNumberOfPoints = (TextView) findViewById(R.id.tvNumberOfPoints);
        tvNumberOfMysteriesAll = (TextView) findViewById(R.id.tvNumberOfMysteriesAll);
        tvNumberOfPointsAll = (TextView) findViewById(R.id.tvNumberOfPointsAll);

        llStartQuest = (LinearLayout) findViewById(R.id.llStartQuest);
        tvStartQuest = (TextView) findViewById(R.id.tvStartQuest);

        webViewContent = (WebView) findViewById(R.id.webViewContentStartQuest);

        llGreenWrapper = (LinearLayout) findViewById(R.id.llGreenWrapper);
        rlOfflineMapsWrapper = (RelativeLayout) findViewById(R.id.rlOfflineMapsWrapper);
        rlUpdateQuestWrapper = (RelativeLayout) findViewById(R.id.rlUpdateQuestWrapper);

        viewGreenSeparator = findViewById(R.id.viewGreenSeparator);
        tvOfflineMaps = (TextView) findViewById(R.id.tvOfflineMaps);
        tvUpdate = (TextView) findViewById(R.id.tvUpdate);

        flOfflineMaps = (FrameLayout) findViewById(R.id.flOfflineMaps);
        flUpdate = (FrameLayout) findViewById(R.id.flUpdate);

        // popup noWifi
        llPopUp = (LinearLayout) findViewById(R.id.llPopUpNoWifi);
        tvPopupTitle = (TextView) findViewById(R.id.tvPopUpTitleNoWifi);
        tvPopupMessage = (TextView) findViewById(R.id.tvPopUpMessageNoWifi);

        // popup main TwoBtn ___________________________________
        loPopupMainTwoBtn = findViewById(R.id.loPopupMainTwoBtn);
        tvPopupMainText = (TextView) findViewById(R.id.tvPopupMainText);
        btnMainYup = (Button) findViewById(R.id.btnMainYup);
        btnMainNo = (Button) findViewById(R.id.btnMainNo);

        // popup offlineMaps
        loPopupOfflineMaps = findViewById(R.id.loPopupOfflineMaps);
        tvPopupOfflineMapsText = (TextView) findViewById(R.id.tvPopupMainText);
        btnOfflineMapsYup = (Button) findViewById(R.id.btnMainYup);
        btnOfflineMapsNo = (Button) findViewById(R.id.btnMainNo);

        // popup loPopup
        loPopup = findViewById(R.id.loPopup);
        tvLayoutPopupTitle = (TextView) findViewById(R.id.tvLayoutPopupTitle);
        tvLayoutPopupMessage = (TextView) findViewById(R.id.tvLayoutPopupMessage);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The sound starts with no delay, but finish() runs right after it, so the click
                // plays while the screen is closing.
                audioPlayer("click_single2",0);
                finish();
            }
        });

        imgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                audioPlayer("click_single",0);
                Intent intent = new Intent(StartQuestActivity.this, InfoActivity.class);
                startActivity(intent);
            }
        });

        imgSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                audioPlayer("click_single",0);
                Intent intent = new Intent(StartQuestActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });

        // The start area uses this activity's onClick, which disables it against double taps.
        // onResume and resetDidFinished enable it again.
        llStartQuest.setOnClickListener(this);

        // A transparent WebView lets the layout background show around the description.
        webViewContent.setBackgroundColor(Color.TRANSPARENT);

        userData = UserData.getInstance(this);
        settings = Settings.getInstance(this);

        // retrieve data for quests
        QuestHandler.getUserData(this, userData, settings.getLanguageString());
    }

    /**
     * Plays a raw resource chosen by name at runtime. getIdentifier turns soundName into a
     * resource id under the "raw" type. Each call makes a new MediaPlayer that starts after delay
     * milliseconds through a Handler and releases itself when playback completes.
     */
    public void audioPlayer(String soundName, int delay) {
        //set up MediaPlayer
        final MediaPlayer mediaPlayer = MediaPlayer.create(this, getResources().getIdentifier(soundName, "raw", getPackageName()));

        // new Handler() binds to the calling thread's looper. The call sites here are UI
        // callbacks, so start() runs on the main thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mediaPlayer.start();
            }
        }, delay);

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            public void onCompletion(MediaPlayer mp) {
                mediaPlayer.release();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // A true value means the offline-map download was opened from the Yes button. The screen
        // closes on return, and finish() skips the refresh below because the fields need not be
        // filled again.
        if (killSelf){
            killSelf=false;
            finish();
            return;
        }
        // onClick disabled the start button; back from the museum map it works again, unless a
        // reset is still running (resetDidFinished enables it then)
        llStartQuest.setEnabled(progressBar.getVisibility() != View.VISIBLE);
        // write data to views
        setMainContent();

        // check numbers of mysteries and points
        setNumbersOfMysteriesAndPoints();

        loadWebViewContent();

        // maybe there is an update
        handleUpdateAndOfflineMaps();

        // send event to fabric
        sendToFabric();
    }

    /**
     * Logs one custom Answers event whose name and attribute key are the same text, with the quest
     * name as the value. Nothing is sent when setMainContent failed to find the quest.
     */
    private void sendToFabric() {
        if (questDetail != null){
            // send event to fabric
            CustomEvent questsSelectionEvent = new CustomEvent("Začni misijo");
            questsSelectionEvent.putCustomAttribute("Začni misijo", questDetail.getName());
            Answers.getInstance().logCustom(questsSelectionEvent);
        }
    }

    /**
     * Everything runs inside one try: if any lookup or call throws, the stack trace is printed and
     * the views set after that point keep whatever text they had before. The method first fills
     * shared details, then the mission-type icons, then the language-dependent labels and totals,
     * then the type-specific tvOne to tvFour texts.
     */
    private void setMainContent() {

        try {
            // Writes one log line per loaded quest with its name and id.
            for (Quest quest:userData.questsArr) {
                Common.log(TAG,"hhh2:"+quest.getName()+" id:"+quest.getIdQuest());
            }

            // check which quest it is
            int questID = getIntent().getIntExtra("questID", -1);

            questDetail = userData.getQuest(questID);
            questDownloadDetail = userData.getQuestDownload(questID);
            // The subtitle shows the museum found by the quest's start point id. When there is no
            // museum, it shows the author with a language-specific prefix instead.
            museum = userData.getMuseum(questDetail.getStartPointId());

            // photo
            Bitmap image = Common.loadImageFromFolder(this, questDetail.getIdQuest(), questDownloadDetail.getPhoto());
            // When no image can be loaded, imgPhoto keeps the image it already has.
            if (image != null)
                imgPhoto.setImageBitmap(image);

            tvTitle.setText(questDetail.getName());

            if (museum != null) {
                tvSubtitle.setText(museum.getName());

            } else {
                String author = questDownloadDetail.getAvtor();
                if (settings.getLanguage() == Settings.LANGUAGE_EN) {
                    tvSubtitle.setText("Author: " + author);
                } else {
                    tvSubtitle.setText("Avtor: " + author);
                }

            }

            tvOne.setText(questDetail.getDuration());
            tvTwo.setText(questDetail.getDistance());
            // setNumbersOfMysteriesAndPoints, called right after this in onResume, writes both
            // counters again.
            tvNumberOfMysteries.setText(QuestHandler.numberOfCheckedInSights(this, questDownloadDetail, settings.getLanguageString()) + "");
            tvNumberOfPoints.setText(QuestHandler.getPoints(this,questDetail.getIdQuest(),settings.getLanguageString()) + "");

            int missiontype = questDetail.getMissionType();
            // Only these three mission types set icons. Any other value leaves the four icons as
            // the layout defines them.
            switch (missiontype) {

                case Quest.TYPE_FREE:
                    imgOne.setImageResource(R.mipmap.time);
                    imgTwo.setImageResource(R.mipmap.km);
                    imgThree.setImageResource(R.mipmap.free);
                    imgFour.setImageResource(R.mipmap.zunanja);

                    break;
                case Quest.TYPE_LINEAR:
                    imgOne.setImageResource(R.mipmap.time);
                    imgTwo.setImageResource(R.mipmap.km);
                    imgThree.setImageResource(R.mipmap.linear);
                    imgFour.setImageResource(R.mipmap.zunanja);

                    break;
                case Quest.TYPE_RANDOM_FREE:
                    imgOne.setImageResource(R.mipmap.radij);
                    imgTwo.setImageResource(R.mipmap.random);
                    imgThree.setImageResource(R.mipmap.lov);
                    imgFour.setImageResource(R.mipmap.zunanja);
                    break;
            }

            // set basic translation
            if (settings.getLanguage() == Settings.LANGUAGE_EN) {
                tvHeader.setText("MISSION");

                // For random hunts the total counts come from the selected number of games and
                // from the sights the location helper returns. For example, selectedNumberOfGames
                // 5 with sights holding 3 and 2 games gives "of 5 \nPOI" and "of (5 × GAME_POINTS)
                // \npoints". Each label is split over two lines.
                if (questDownloadDetail.getMissionType()==Quest.TYPE_RANDOM_FREE){
                    tvNumberOfMysteriesAll.setText(String.format("of %d \nPOI", questDetail.getSelectedNumberOfGames()));
                    int allPointsInRandom = 0;
                    ArrayList<Sight> sightsFreeRandomLocation = LocationHelper.getSightsFreeRandomLocation(this, questDetail);
                    for (Sight s:sightsFreeRandomLocation) {
                        allPointsInRandom+=s.gamesArr.size();
                    }
                    tvNumberOfPointsAll.setText(String.format("of %d \npoints",allPointsInRandom*Constants.GAME_POINTS));
                } else {
                    // For the other types the totals are the number of sights in the quest and
                    // getNumberOfMysteries times GAME_POINTS.
                    tvNumberOfMysteriesAll.setText(String.format("of %d \nPOI", questDetail.sightsArr.size()));
                    tvNumberOfPointsAll.setText(String.format("of %d \npoints", questDetail.getNumberOfMysteries() * Constants.GAME_POINTS));
                }
                // This text is replaced a few lines below by the begin or replay label.
                tvStartQuest.setText("START QUEST");

                tvOfflineMaps.setText("To play the mission in offline mode please download the offline maps.");
                tvUpdate.setText("There is an update for the mission.");
                tvPopupTitle.setText("Warning");
                tvPopupMessage.setText("No wifi detected");
                tvPopupMainText.setText( "Update?");
                btnMainYup.setText("Yes");
                btnMainNo.setText("No");

                // Read fresh on each resume, so after a first start the label turns from "BEGIN"
                // to "REPLAY" once the user returns to this screen.
                isBtnStartMissionPressed = QuestHandler.isStartMissionBtnPressed(this,questDetail.getIdQuest());
                if (questDetail.getMissionType() != Quest.TYPE_RANDOM_FREE) {
                    if (isBtnStartMissionPressed)
                        tvStartQuest.setText("REPLAY\nMISSION");
                    else
                        tvStartQuest.setText("BEGIN\nMISSION");
                } else {
                    if (isBtnStartMissionPressed)
                        tvStartQuest.setText("REPLAY\nMISSION");
                    else
                        tvStartQuest.setText("BEGIN\nMISSION");
                }


            } else {
                // Slovenian branch: the same totals are computed as in the English branch. The
                // start label tells a resumed linear or free mission apart from a replayed random
                // hunt.
                tvHeader.setText("MISIJA");

                if (questDownloadDetail.getMissionType()==Quest.TYPE_RANDOM_FREE){
                    tvNumberOfMysteriesAll.setText(String.format("od %d \nzanimivosti", questDetail.getSelectedNumberOfGames()));
                    int allPointsInRandom = 0;
                    ArrayList<Sight> sightsFreeRandomLocation = LocationHelper.getSightsFreeRandomLocation(this, questDetail);
                    for (Sight s:sightsFreeRandomLocation) {
                        allPointsInRandom+=s.gamesArr.size();
                    }
                    tvNumberOfPointsAll.setText(String.format("od %d \ntočk",allPointsInRandom*Constants.GAME_POINTS));
                } else {
                    tvNumberOfMysteriesAll.setText(String.format("od %d \nzanimivosti", questDetail.sightsArr.size()));
                    tvNumberOfPointsAll.setText(String.format("od %d \ntočk", questDetail.getNumberOfMysteries() * Constants.GAME_POINTS));
                }


                isBtnStartMissionPressed = QuestHandler.isStartMissionBtnPressed(this,questDetail.getIdQuest());
                if (questDetail.getMissionType() != Quest.TYPE_RANDOM_FREE) {
                    if (isBtnStartMissionPressed)
                        tvStartQuest.setText("POJDI NA\nMISIJO");
                    else
                        tvStartQuest.setText("ZAČNI\nMISIJO");
                } else {
                    if (isBtnStartMissionPressed)
                        tvStartQuest.setText( "PONOVNO\nIGRAJ");
                    else
                        tvStartQuest.setText( "ZAČNI\nMISIJO");
                }
                tvOfflineMaps.setText("Za reševanje misije brez spletne povezave, si prenesite ustrezne zemljevide za misijo.");
                tvUpdate.setText("Za misijo je na voljo nova posodobitev.");
                tvPopupTitle.setText("Opozorilo!");
                tvPopupMessage.setText("Ste brez spletne povezave");

                tvPopupMainText.setText("Posodobi?");
                btnMainYup.setText("Da");
                btnMainNo.setText("Ne");

            }

            // check which type of mission it is
            // This overwrites tvOne and tvTwo, which were set earlier. For type 3 they show twice
            // the maximum sight distance and the card count instead of duration and distance.
            switch (questDetail.getMissionType()) {
                case Quest.TYPE_FREE:
                    tvOne.setText(questDetail.getDuration());
                    tvTwo.setText(questDetail.getDistance());
                    if (settings.getLanguage() == Settings.LANGUAGE_EN) {
                        tvThree.setText("Exploration");
                        tvFour.setText("Outdoor");
                    } else {
                        tvThree.setText("Raziskovanje");
                        tvFour.setText("Zunanja");
                    }
                    break;
                case Quest.TYPE_LINEAR:
                    tvOne.setText(questDetail.getDuration());
                    tvTwo.setText(questDetail.getDistance());
                    if (settings.getLanguage() == Settings.LANGUAGE_EN) {
                        tvThree.setText("Expedition");
                        tvFour.setText("Outdoor");
                    } else {
                        tvThree.setText("Ekspedicija");
                        tvFour.setText("Zunanja");
                    }
                    break;
                case Quest.TYPE_RANDOM_FREE:
                    // For a random hunt the first field shows twice the maximum distance from a
                    // sight. For example, 250 becomes "250 * 2 + " m"" = "500 m". The second field
                    // shows the card count from the downloaded data.
                    tvOne.setText(questDetail.getMaxDistanceFromSight() * 2 + " m");
                    tvTwo.setText(questDownloadDetail.getNumberOfCards() + "");
                    if (settings.getLanguage() == Settings.LANGUAGE_EN) {
                        tvThree.setText("Hunt");
                        tvFour.setText("Outdoor");
                    } else {
                        tvThree.setText("Lov");
                        tvFour.setText("Zunanja");
                    }
                    break;
               }

        } catch (Exception e) {
            // Errors are only printed. onResume goes on to the next steps with whatever fields
            // were set.
            e.printStackTrace();
        }
    }

    /**
     * Decides which of the offline-map and update frames show, and opens the update prompt when an
     * update exists. It reads questDetail and questDownloadDetail, so it depends on setMainContent
     * having found the quest.
     */
    private void handleUpdateAndOfflineMaps() {

        boolean userDownloadOfflineMap = QuestHandler.isUserDownloadOfflineMap(this, questDownloadDetail.getIdQuestDownload());
        // The offline-map flag on the quest is true when the user has not yet downloaded the map,
        // which is when the download frame is offered.
        questDetail.setOfflineMap(!userDownloadOfflineMap);

        // we have to check if quest has an update
        questDetail.setUpdate(false);
        ArrayList<Integer> idsOfQuestToUpdate = QuestHandler.getQuestToUpdate(this);
        for (Integer questID : idsOfQuestToUpdate) {
            if (questDetail.getIdQuest() == questID) {
                questDetail.setUpdate(true);
                break;
            }
        }

        // check visibility of flOfflineMaps and flUpdate
        if (questDetail.isUpdate() && questDetail.isOfflineMap()) {
            flOfflineMaps.setVisibility(View.VISIBLE);
            flUpdate.setVisibility(View.VISIBLE);
        } else if (questDetail.isUpdate()) {
            flOfflineMaps.setVisibility(View.GONE);
            flUpdate.setVisibility(View.VISIBLE);
        } else if (questDetail.isOfflineMap()) {
            flOfflineMaps.setVisibility(View.VISIBLE);
            flUpdate.setVisibility(View.GONE);
        } else {
            flOfflineMaps.setVisibility(View.GONE);
            flUpdate.setVisibility(View.GONE);
        }

        // Random hunts always show the offline-map frame, whatever the download flag says.
        if (questDetail.getMissionType()==Quest.TYPE_RANDOM_FREE)
            flOfflineMaps.setVisibility(View.VISIBLE);

        // if update is available show popup automatically
        if (questDetail.isUpdate())
            addPopupUpdateQuest();
    }

    /**
     * Handles taps on the start area. Indoor quests open the museum map. Outdoor quests record the
     * zoom target and the "start pressed" flag, then either close this screen or, for random hunts
     * with location on, reset the quest in the background.
     */
    @Override
    public void onClick(View view) {
        // disable button to prevent double clicking
        llStartQuest.setEnabled(false);

        audioPlayer("beep_single",0);

        // Comparing the quest's type string to "in" picks indoor. Any other value, including a
        // different case, is treated as outdoor.
        if (questDetail.getType().equals("in")) {
            // start indoor museum

            Intent intent = new Intent(this, MuseumMapActivity.class);
            intent.putExtra("questID", questDetail.getIdQuest());
            // The button stays disabled while the museum map is open. onResume enables it again on
            // return.
            startActivity(intent);
        } else {
            // outdoor quest
            Common.toast(this,"Quest is outdoor");

            // Stored on the shared UserData so the next screen can zoom to this quest after this
            // activity finishes.
            userData.questIdForZoom=questDetail.getIdQuest();
            // mark in user default that user started mission
            QuestHandler.saveStartMissionBtnPressed(this,questDetail.getIdQuest(),true);

            if (questDetail.getMissionType() == Quest.TYPE_RANDOM_FREE) {
                // check if we have enabled User Location
                if (Common.isGpsEnabled(this)) {
                    // The progress bar doubles as the "reset running" marker: onResume keeps the
                    // start area disabled while it is visible.
                    progressBar.setVisibility(View.VISIBLE);
                    startResetTime = System.currentTimeMillis();
                    // Runs asynchronously with the quest, its download data, the language and the
                    // current user location. The last argument is passed as false. Its end is
                    // reported through resetDidFinished.
                    new ResetQuestTask(this,this).execute(
                            questDetail,
                            questDownloadDetail,
                            settings.getLanguageString(),
                            userData.userLocation,false);

                } else {
                    // Enabled again at once because no task was started, so the user can retry
                    // after turning location on.
                    llStartQuest.setEnabled(true);

                    addPopupNoLocation();
                }
            } else {
                // missionType != 3
                llStartQuest.setEnabled(true);
                // Linear and free outdoor quests need no reset. The screen simply closes after the
                // start flag is saved.
                finish();
            }
        }
    }

    /**
     * IResetQuest callback for the end of ResetQuestTask. It does not read the success argument.
     * It logs the elapsed whole seconds; integer division turns 2500 ms into 2.
     */
    @Override
    public void resetDidFinished(boolean success) {

        Common.log(TAG,"resetTimeIs:"+((System.currentTimeMillis()-startResetTime)/1000));
        progressBar.setVisibility(View.GONE);
        llStartQuest.setEnabled(true);
        // if isBtnStartMissionPressed=true and user pressed download of random offline map
        if (isBtnStartMissionPressed && QuestHandler.isRandomFreeOfflineMapPressed(this,questDownloadDetail.getIdQuestDownload())){
            addPopupOfflineMaps();
        }else
            finish();
    }

    /**
     * Refreshes the checked-in sight count and the points from QuestHandler using the current
     * language string. This runs after setMainContent on every resume.
     */
    private void setNumbersOfMysteriesAndPoints() {
        tvNumberOfMysteries.setText(QuestHandler.numberOfCheckedInSights(this, questDownloadDetail, settings.getLanguageString()) + "");
        tvNumberOfPoints.setText(QuestHandler.getPoints(this, questDownloadDetail.getIdQuestDownload(), settings.getLanguageString()) + "");
    }

    // loads the quest description into webViewContent
    private void loadWebViewContent() {
        float fontSize = settings.getFontSize();

        String text = "<html><head> "
                + "<meta charset=\"utf-8\">"
                + " <style type=\"text/css\"> "
                + "body{ color: rgb(71, 75, 84);"
                + " background-color: #FFFFFF;"
                + " font-size: %d;"
                + " } "
                + " </style>"
                + "</head><body>"
                + "%s"
                + "</body></html>";
        // The float font size is cut to an int for the %d slot, so 16.7 becomes 16. The
        // description goes in through %s as an argument, so any percent signs inside it are not
        // read as format codes.
        String html = String.format(text, (int) fontSize, questDownloadDetail.getDescription());
        webViewContent.loadDataWithBaseURL(null, html, null, "UTF-8", null);
    }

    /**
     ****************************Popup UpdateMap ************************************************************
     *
     */
    public void didPressBtnOfflineMaps(View view) {

        audioPlayer("click_double",0);

        if (Common.isWifi(this)) {
            // mark in user default that user pressed downloadRandomOfflineMap
            QuestHandler.saveRandomFreeOfflineMapPressed(this,questDownloadDetail.getIdQuestDownload(),true);

            Intent intent = new Intent(this, UpdateMapActivity.class);
            intent.putExtra("questID", questDetail.getIdQuest());
            startActivity(intent);

        } else {
            llPopUp.setVisibility(View.VISIBLE);
            Common.addAnimationPopupUP(this.getWindow(), llPopUp, findViewById(R.id.llPopUpNoWifi_popup));
        }

    }

    /**
     * Opens UpdateActivity with updateType 2 and the quest id on wifi, or the no-wifi popup
     * otherwise. It plays its own click sound as well.
     */
    private void updateQuest() {
        audioPlayer("click_double",0);

        if (Common.isWifi(this)) {
            Intent intent = new Intent(this, UpdateActivity.class);
            intent.putExtra("updateType", 2);
            intent.putExtra("questID",questDetail.getIdQuest());
            startActivity(intent);

        } else {
            llPopUp.setVisibility(View.VISIBLE);
            Common.addAnimationPopupUP(this.getWindow(), llPopUp, findViewById(R.id.llPopUpNoWifi_popup));
        }
    }

    /**
     * Combined with the sound inside updateQuest, this path starts two click players one after the
     * other.
     */
    public void didPressBtnUpdateQuest(View view) {
        audioPlayer("click_double",0);
        updateQuest();
    }

    /**
     ******************************** popupNoWifi ***********************************************************
     */
    public void didPressClosePopupNoWifi(View view) {

        audioPlayer("click_single2",0);


        llPopUp.setVisibility(View.GONE);
        Common.addAnimationPopupDOWN(this.getWindow(), llPopUp, findViewById(R.id.llPopUpNoWifi_popup));

    }

    /**
     * ****************************** popupMainTwoBtn ***************************************
     */
    // popup main TwoBtn ------------//------------

    public void didPressBtnPopupTwoBtn(View view) {

        audioPlayer("click_single2",0);

        switch (view.getId()) {

            case R.id.btnMainNo:

                // No on the update prompt only closes it. No on the download prompt clears the
                // saved request and leaves the screen.
                if (popupMainType==Constants.POPUP_TYPE_DOWNLOAD_OFFLINE){
                    // we can set randomFreeOfflineMapPressed=false, because btnNo was pressed
                    QuestHandler.saveRandomFreeOfflineMapPressed(this,questDownloadDetail.getIdQuestDownload(),false);

                    finish();
                }

                break;
            case R.id.btnMainYup:
                if (popupMainType==Constants.POPUP_TYPE_DOWNLOAD_OFFLINE){
                    // We can set pressedRandomFreeOfflineMap=true, because isBtnYes is pressed
                    QuestHandler.saveRandomFreeOfflineMapPressed(this,questDownloadDetail.getIdQuestDownload(),true);

                    if (Common.isWifi(this)) {
                        // Set before the new activity starts, so this screen closes itself in
                        // onResume when the user returns from the download.
                        killSelf=true;
                        Intent intent = new Intent(this, UpdateMapActivity.class);
                        intent.putExtra("questID", questDetail.getIdQuest());
                        startActivity(intent);
                    } else {

                        llPopUp.setVisibility(View.VISIBLE);
                        Common.addAnimationPopupUP(this.getWindow(), llPopUp, findViewById(R.id.llPopUpNoWifi_popup));
                    }
                }else if (popupMainType==Constants.POPUP_TYPE_UPDATE_QUEST){
                    updateQuest();
                }

                break;
        }
        loPopupMainTwoBtn.setVisibility(View.GONE);
        Common.addAnimationPopupDOWN(this.getWindow(), loPopupMainTwoBtn, findViewById(R.id.loPopupMainTwoBtn_popup));
    }

    /**
     * Marks the popup as the update prompt, writes its question and button labels in the current
     * language, and slides it in.
     */
    private void addPopupUpdateQuest() {
        popupMainType=Constants.POPUP_TYPE_UPDATE_QUEST;
        if (settings.getLanguage() == Settings.LANGUAGE_EN) {
            tvPopupMainText.setText( "Update?");
            btnMainYup.setText("Yes");
            btnMainNo.setText("No");
        } else {
            tvPopupMainText.setText( "Posodobi?");
            btnMainYup.setText("Da");
            btnMainNo.setText("Ne");
        }
        loPopupMainTwoBtn.setVisibility(View.VISIBLE);
        Common.addAnimationPopupUP(this.getWindow(), loPopupMainTwoBtn, findViewById(R.id.loPopupMainTwoBtn_popup));
    }

    /**
     * Marks the popup as the offline-download prompt. resetDidFinished calls it after a
     * random-hunt reset, when the download was requested earlier.
     */
    private void addPopupOfflineMaps() {
        popupMainType=Constants.POPUP_TYPE_DOWNLOAD_OFFLINE;
        if (settings.getLanguage() == Settings.LANGUAGE_EN) {
            tvPopupMainText.setText("Would you like to download offline maps?");
            btnMainYup.setText("Yes");
            btnMainNo.setText("No");
        } else {
            tvPopupMainText.setText("Ali želite prenesti še zemljevide za brezpovezavni način?");
            btnMainYup.setText("Da");
            btnMainNo.setText("Ne");
        }
        loPopupMainTwoBtn.setVisibility(View.VISIBLE);
        Common.addAnimationPopupUP(this.getWindow(), loPopupMainTwoBtn, findViewById(R.id.loPopupMainTwoBtn_popup));
    }

    /**
     * Shows the separate location popup with a GPS warning. Setting popupMainType here keeps a
     * later Yes or No on the two-button popup from acting on an older prompt.
     */
    private void addPopupNoLocation() {

        popupMainType=Constants.POPUP_TYPE_POPUP_NO_GPS;
        String luTitle;
        String luMessage;

        if (settings.getLanguage() == Settings.LANGUAGE_EN) {
            luTitle = "Warning";
            luMessage = "No user location detected. Please turn on your GPS settings.";
        } else {
            luTitle = "Opozorilo!";
            luMessage = "Ni podatka o lokaciji uporabnika. V nastavitvah je potrebno omogočiti možnost Lokacije.";
        }
        tvLayoutPopupTitle.setText(luTitle);
        tvLayoutPopupMessage.setText(luMessage);

        loPopup.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the location popup with no animation. popupMainType stays at the no-GPS value until
     * another prompt sets it.
     */
    public void didPressCloseLayoutPopup(View view) {
        loPopup.setVisibility(View.GONE);

    }
}
