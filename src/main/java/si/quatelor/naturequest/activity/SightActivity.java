/*
 * Shows one point of interest (a sight) in a quest: its photo, title, address, HTML description
 * and optional narration, plus buttons to check in there and then open its games. onCreate looks
 * up the quest and sight objects from the intent's IDs in the shared UserData singleton. The fused
 * location client connects in onStart and disconnects in onStop, and while connected it writes
 * each new fix into userData.userLocation, which the check-in compares with the sight's position.
 * A successful check-in is stored through QuestHandler and may unlock the next sight. It then
 * either opens the congratulations screen or shows a "you are here" popup that closes itself after
 * a timeout. Links in the description call back through a JavaScript bridge, which shows their
 * text in a popup web view.
 */
package si.quatelor.naturequest.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import si.quatelor.naturequest.R;
import si.quatelor.naturequest.helper.AnimationResizeWidth;
import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.helper.Constants;
import si.quatelor.naturequest.helper.DBHandler;
import si.quatelor.naturequest.helper.LocationHelper;
import si.quatelor.naturequest.helper.MissionRate;
import si.quatelor.naturequest.helper.QuestHandler;
import si.quatelor.naturequest.interfacess.IRateApp;
import si.quatelor.naturequest.interfacess.IRateMissionAverage;
import si.quatelor.naturequest.model.Game;
import si.quatelor.naturequest.model.Quest;
import si.quatelor.naturequest.model.QuestDownload;
import si.quatelor.naturequest.model.Settings;
import si.quatelor.naturequest.model.Sight;
import si.quatelor.naturequest.model.SightDownload;
import si.quatelor.naturequest.model.UserData;
import si.quatelor.naturequest.web_service.RateMissionAverageTask;
import si.quatelor.naturequest.web_service.RateMissionTask;

/**
 * Acts as its own click listener, Google API connection and failure callback, location listener,
 * and receiver for the app-rating and mission-average callbacks.
 */
public class SightActivity extends Activity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,IRateApp,IRateMissionAverage{

    private static final String TAG = "devuser SightActivity";
    /**
     * Check-in radius, compared in didPressBtnCheckIn with the value from Common.getDistance and
     * in the same unit that method returns.
     */
    public static final int DISTANCE_FROM_SIGHT = 50;
    /**
     * Kept so the check-in code can pass the activity to LocationHelper and QuestHandler.
     */
    private Context context;

    private TextView tvHeader;
    private Button btnBack;
    private ImageView imgInfo;
    private ImageView imgSettings;
    private ImageView imgPhoto;
    private Button btnAudio;
    private TextView tvTitle;
    private TextView tvSubtitle;
    private RelativeLayout rlMetaData;
    private ImageView imgData0,imgData1;
    private TextView tvData0,tvData1;
    private ImageView imgDottedSecond;

    private TextView tvCheckIn;
    private TextView tvChalange;
    private LinearLayout llCheckIn;
    private LinearLayout llChalange;
    private WebView webViewContent;

    private RelativeLayout rlPopUp;
    private WebView webViewPopUp;

    private LinearLayout llPopupGeneral;
    private TextView tvPopupGeneral;

    private LinearLayout llSocialView;
    private TextView tvSocialTitle;
    private TextView tvSocialMsg;

    private View loPopup;
    private TextView tvLayoutPopupTitle;
    private TextView tvLayoutPopupMessage;

    private View loPopupLinear;
    private TextView tvLayoutPopupTitleLinear;
    private TextView tvLayoutPopupTop;
    private TextView tvLayoutPopupBottom;
    private TextView tvLayoutPopupMessageLinear;

    private View loRateMission;
    private TextView tvPopUpTitleRateMission,tvPopupMessageRateMission,tvPopupMissionTitleRateMission,tvRateLatter;
    private Button btnRateMission;
    private ImageView imgStarOne,imgStarTwo,imgStarThree,imgStarFour,imgStarFive;


    private UserData userData;
    private Settings settings;
    private DBHandler dbHandler;
    private Quest questDetail;
    private Sight sightDetail;
    private QuestDownload questDownloadDetail;
    private SightDownload sightDownloadDetail;
    /**
     * Narration player, null while nothing is playing; startPlayin creates it and stopPlaying
     * releases it and sets it back to null, and the audio button toggles on that null test.
     */
    private MediaPlayer player;
    /**
     * Starts at -1, and addYouAreHere sets it to 5; didPressCloseLayoutPopup acts only on 5 and 6
     * and ignores every other value.
     */
    private int popupType = -1;
    /**
     * Chosen rating from 0 to 5, where 0 means no star picked yet; drawStars lights the first
     * nStar stars.
     */
    private int nStar = 0;

    //location
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 5000;
    /**
     * Lower bound on the spacing of location updates, passed to setFastestInterval.
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 2500;
    public static final int DISTANCE_TMP = 50;

    protected GoogleApiClient mGoogleApiClient;
    protected LocationRequest mLocationRequest;
    protected Location mCurrentLocation;
    protected String mLastUpdateTime;
    /**
     * Set to true in onCreate; onResume restarts updates only when this is true and the client is
     * connected.
     */
    protected Boolean mRequestingLocationUpdates;

    //popup types
    private static final int POPUP_TYPE_GPS = 0;
    private static final int POPUP_TYPE_NO_USER_LOCATION = 1;
    private static final int POPUP_TYPE_CLOSE_SIGHT = 2;
    private static final int POPUP_TYPE_YOU_ARE_HERE = 3;
    private boolean isFirst = false;
    /**
     * Makes popupPressed run at most once, because both the auto-close timer and a manual close
     * can call it.
     */
    private boolean isPopupCheckinPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts Fabric with the Crashlytics kit before the layout is built, so crashes later in
        // onCreate are reported.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.sight_activity);

        //layout items
        tvHeader = (TextView) findViewById(R.id.tvHeaderSight);
        btnBack = (Button) findViewById(R.id.btnBackSight);
        imgInfo = (ImageView) findViewById(R.id.imgInfoSight);
        imgSettings = (ImageView) findViewById(R.id.imgSettingsSight);
        imgPhoto = (ImageView) findViewById(R.id.imgPhotoSight);
        btnAudio = (Button) findViewById(R.id.btnAudio);
        tvTitle = (TextView) findViewById(R.id.tvTitleSight);
        tvSubtitle = (TextView) findViewById(R.id.tvSubtitleSight);
        rlMetaData = (RelativeLayout) findViewById(R.id.rlMetaData);
        imgData0 = (ImageView) findViewById(R.id.imgData0);
        imgData1 = (ImageView) findViewById(R.id.imgData1);
        tvData0 = (TextView) findViewById(R.id.tvData0);
        tvData1 = (TextView) findViewById(R.id.tvData1);
        imgDottedSecond = (ImageView) findViewById(R.id.imgDottedSecond);

        tvCheckIn = (TextView) findViewById(R.id.tvCheckIn);
        tvChalange = (TextView) findViewById(R.id.tvChalange);
        llCheckIn = (LinearLayout) findViewById(R.id.llCheckIn);
        llChalange = (LinearLayout) findViewById(R.id.llChalange);
        webViewContent = (WebView) findViewById(R.id.webViewContentSight);
        // JavaScript must be on for the link-handling script that loadWebViewContent appends to
        // run.
        webViewContent.getSettings().setJavaScriptEnabled(true);
        // Sends page console output to logcat with its line number and source, which is where the
        // footer script's console.log ends up.
        webViewContent.setWebChromeClient(new WebChromeClient(){
            public boolean onConsoleMessage(ConsoleMessage cmsg)
            {
                Log.e("JsConsole", cmsg.message() + " -- From line "
                        + cmsg.lineNumber() + " of "
                        + cmsg.sourceId() );

                return true;
            }
        });
        // The bridge name "appinterface" must match the name the footer script calls in
        // loadWebViewContent.
        webViewContent.addJavascriptInterface(new JavaScriptInterface(this), "appinterface");

        rlPopUp = (RelativeLayout) findViewById(R.id.rlPopUp);
        webViewPopUp = (WebView) findViewById(R.id.webViewPopUp);
        // A transparent background lets the popup layout behind the web view show through.
        webViewPopUp.setBackgroundColor(Color.TRANSPARENT);

        webViewPopUp.getSettings().setJavaScriptEnabled(true);

        //layout popup items
        loPopup = findViewById(R.id.loPopup);
        tvLayoutPopupTitle = (TextView) findViewById(R.id.tvLayoutPopupTitle);
        tvLayoutPopupMessage = (TextView) findViewById(R.id.tvLayoutPopupMessage);

        //social popup
        llSocialView = (LinearLayout) findViewById(R.id.llPopupSocialSight);
        tvSocialTitle = (TextView) findViewById(R.id.tvPopUpTitleSocialSight);
        tvSocialMsg = (TextView) findViewById(R.id.tvPopupMessageSocialSight);

        //general popup
        llPopupGeneral = (LinearLayout) findViewById(R.id.llPopUpSight);
        tvPopupGeneral = (TextView) findViewById(R.id.tvPopupSight);

        //layout popup items linear
        loPopupLinear = findViewById(R.id.loPopupLinear);
        tvLayoutPopupTitleLinear = (TextView)findViewById(R.id.tvLayoutPopupTitleLinear);
        tvLayoutPopupTop = (TextView) findViewById(R.id.tvLayoutPopupTop);
        tvLayoutPopupBottom = (TextView) findViewById(R.id.tvLayoutPopupBottom);
        tvLayoutPopupMessageLinear = (TextView) findViewById(R.id.tvLayoutPopupMessageLinear);

        //layout popup rate mission
        loRateMission =  findViewById(R.id.loRateMission);
        tvPopUpTitleRateMission = (TextView)findViewById(R.id.tvPopUpTitleRateMission);
        tvPopupMessageRateMission = (TextView)findViewById(R.id.tvPopupMessageRateMission);
        tvPopupMissionTitleRateMission = (TextView)findViewById(R.id.tvPopupMissionTitleRateMission);
        btnRateMission = (Button)findViewById(R.id.btnRateMission);
        tvRateLatter = (TextView)findViewById(R.id.tvRateLatter);
        imgStarOne = (ImageView)findViewById(R.id.imgStarOne);
        imgStarTwo = (ImageView)findViewById(R.id.imgStarTwo);
        imgStarThree = (ImageView)findViewById(R.id.imgStarThree);
        imgStarFour = (ImageView)findViewById(R.id.imgStarFour);
        imgStarFive = (ImageView)findViewById(R.id.imgStarFive);


        //listeners
        btnBack.setOnClickListener(this);
        imgInfo.setOnClickListener(this);
        imgSettings.setOnClickListener(this);
        imgPhoto.setOnClickListener(this);
        llCheckIn.setOnClickListener(this);
        llChalange.setOnClickListener(this);
        btnAudio.setOnClickListener(this);


        //vars
        userData = UserData.getInstance(this);
        settings = Settings.getInstance(this);
        dbHandler = DBHandler.getInstance(this);

        // Runs before the quest and sight lookups below, so they read the refreshed userData.
        QuestHandler.getUserData(this, userData, settings.getLanguageString());//osvezimo user podatke pred nalaganjem

        //get detail objects
        int idQuest = getIntent().getIntExtra("questID", -1);
        int idSight = getIntent().getIntExtra("sightID", -1);
        questDetail = userData.getQuest(idQuest);
        sightDetail = questDetail.getSight(idSight);
        questDownloadDetail = userData.getQuestDownload(idQuest);
        sightDownloadDetail = questDownloadDetail.getSightDownload(idSight);


        context = this;


        //title
        int index = 0;
        // photoArr.get(0) throws when the sight has no photos; the catch leaves the layout's
        // default image in place.
        try {

            Bitmap bitmap = Common.loadImageFromFolder(this, idQuest, sightDownloadDetail.photoArr.get(0).getPhotoSrc());
            if (bitmap != null)
                imgPhoto.setImageBitmap(bitmap);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        tvTitle.setText(sightDetail.getTitle());

        // A null or empty address removes the subtitle row entirely instead of leaving a blank
        // line.
        if (sightDetail.getAddress() == null || sightDetail.getAddress().isEmpty()) {
            tvSubtitle.setText("");
            tvSubtitle.setVisibility(View.GONE);
        } else {
            tvSubtitle.setText(sightDetail.getAddress());
        }


        //meta data
        ArrayList<String> arrMetaData = new ArrayList<>();

        // Each known key fills the next free slot with its icon and text, and unknown keys hit
        // continue so they use no slot. Keys after the second still advance index but match no
        // branch, so only the first two are shown.
        for (String title : arrMetaData) {
            if (title.equals("activity")) {
                if (index == 0) {
                    imgData0.setImageResource(R.drawable.aktivnost_ico);
                    tvData0.setText(sightDownloadDetail.getActivity());
                } else if (index == 1) {
                    imgData1.setImageResource(R.drawable.aktivnost_ico);
                    tvData1.setText(sightDownloadDetail.getActivity());
                }
            } else if (title.equals("type")) {
                if (index == 0) {
                    imgData0.setImageResource(R.drawable.type_ico);
                    tvData0.setText(sightDownloadDetail.getType());
                } else if (index == 1) {
                    imgData1.setImageResource(R.drawable.type_ico);
                    tvData1.setText(sightDownloadDetail.getType());
                }
            } else if (title.equals("site")) {
                if (index == 0) {
                    imgData0.setImageResource(R.drawable.archeo_ico);
                    tvData0.setText(sightDownloadDetail.getSite());
                } else if (index == 1) {
                    imgData1.setImageResource(R.drawable.archeo_ico);
                    tvData1.setText(sightDownloadDetail.getSite());
                }
            } else if (title.equals("date")) {
                if (index == 0) {
                    imgData0.setImageResource(R.drawable.aktivnost_ico);
                    tvData0.setText(sightDownloadDetail.getDate());
                } else if (index == 1) {
                    imgData1.setImageResource(R.drawable.aktivnost_ico);
                }
            } else if (title.equals("material")) {
                if (index == 0) {
                    imgData0.setImageResource(R.drawable.material_ico);
                    tvData0.setText(sightDownloadDetail.getMaterial());
                } else if (index == 1) {
                    imgData1.setImageResource(R.drawable.material_ico);
                    tvData1.setText(sightDownloadDetail.getMaterial());
                }
            } else if (title.equals("author")) {
                if (index == 0) {
                    imgData0.setImageResource(R.drawable.podrocje_ico);
                    tvData0.setText(sightDownloadDetail.getAuthor());
                } else if (index == 1) {
                    imgData1.setImageResource(R.drawable.podrocje_ico);
                    tvData1.setText(sightDownloadDetail.getAuthor());
                }
            } else {
                continue;
            }
            index++;
        }

        // With no entries the whole metadata strip is hidden; with one entry the second slot and
        // its center divider are hidden so the single item stands alone.
        if (arrMetaData.isEmpty()) {
            rlMetaData.setVisibility(View.GONE);
        } else if (arrMetaData.size() == 1) {
            ImageView imgCenterDotted = (ImageView) findViewById(R.id.imgCenterDotted);
            imgCenterDotted.setVisibility(View.INVISIBLE);
            imgData1.setVisibility(View.GONE);
            tvData1.setVisibility(View.GONE);
        }


        // Hides the audio button when the path ends with the placeholder file name (compared in
        // lower case), is a single space or is empty; the null test comes first so toLowerCase is
        // never called on null.
        if (sightDownloadDetail.getAudio() != null) {
            if (sightDownloadDetail.getAudio().toLowerCase().endsWith("posnetek_manjka.mp3") || sightDownloadDetail.getAudio().equals(" ") || sightDownloadDetail.getAudio().isEmpty()) {
                btnAudio.setVisibility(View.GONE);
            }
        }

        if (sightDownloadDetail.getAudio() == null) {
            btnAudio.setVisibility(View.GONE);
        }


        setLanguageLabels();

        // Sets the starting visibility of the check-in and challenge buttons from stored check-in
        // state; onResume may hide the challenge again once all games are solved.
        checkIfUserChecedIn();


        //location
        mRequestingLocationUpdates = true;
        mLastUpdateTime = "";
        // Only creates the client and the request here; the connection is opened in onStart.
        buildGoogleApiClient();


        //animate blue buttons wrapper
        RelativeLayout ll = (RelativeLayout) findViewById(R.id.llBlueBtnWrapper);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_trans_up);
        ll.startAnimation(animation);

        CustomEvent sightEvent = new CustomEvent("Zanimivost");
        // The attribute value is the quest name and sight title joined by a colon, e.g.
        // "Quest:Sight".
        sightEvent.putCustomAttribute("Zanimivost", questDetail.getName() + ":" + sightDetail.getTitle());
        Answers.getInstance().logCustom(sightEvent);

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Undoes the state that didPressBtnUnlockMystery leaves behind: its scale animation keeps
        // the challenge button enlarged, its content is hidden and the white overlay is shown.
        // Returning from the game screen therefore restores the normal button.
        llChalange.clearAnimation();
        LinearLayout llChallange_content = (LinearLayout) findViewById(R.id.llChalange_content);
        llChallange_content.setVisibility(View.VISIBLE);
        findViewById(R.id.animationWhiteView).setVisibility(View.GONE);


        //location
        mGoogleApiClient.connect();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so after returning from the game screen the challenge button is
        // hidden once all games are solved.
        checkIfUserUnlockMysteries();

        // A shared flag that another screen can raise to close this one on return; it is cleared
        // first so it fires once. finish() does not return, so the rest of onResume still runs.
        if (userData.flagKill) {
            userData.flagKill = false;
            finish();
        }

        // Rebuilding the page on each resume reads the current font size from settings, so a
        // change made on the settings screen takes effect.
        loadWebViewContent();
        rlPopUp.setVisibility(View.GONE);
        // Restarts the updates that onPause stopped; on the first resume the client is usually not
        // connected yet, and onConnected starts them instead.
        if (mGoogleApiClient.isConnected() && mRequestingLocationUpdates) {
            startLocationUpdates();
        }

        userData.isMapZoom = false;
    }


    private void loadWebViewContent() {
        //links call back into the app with their data-description
        String jsFooter = "" +
                "<script>" +
                "var aas = document.getElementsByTagName('a'); " +
                "for (var i = 0; i < aas.length; i++) { " +
                "var aa = aas[i].getAttribute('data-description'); " +
                "aas[i].addEventListener('click', function(){ " +
                "var vsebina = this.getAttribute('data-description'); " +
                "console.log(vsebina); " +
                "appinterface.showJSMessage(vsebina); " +
                "});" +
                "}" +
                "</script>";

        // The script goes after the description so that, at the end of the body, it runs only once
        // every anchor has been parsed.
        String jsPrint = sightDownloadDetail.getDescription() + jsFooter;

        Common.log(TAG, "jsPrint:" + jsPrint);

        // Wraps the description in a full page with fixed text and link colours. The font size is
        // cast to int and written without a unit, so 16.0 becomes "font-size: 16;".
        String data = "<html><head> " +
                "<meta charset=\"utf-8\"> " +
                "<style type=\"text/css\"> " +
                "body{ " +
                "color: rgb(71, 75, 84); " +
                "font-size: "+(int)settings.getFontSize()+"; " +
                "} " +
                "a { color:#62ADED; text-decoration: none; } " +
                "</style>" +
                "</head>" +
                "<body>"+jsPrint+"</body></html>";

        // A null base URL makes the page load from the string alone, with UTF-8 matching the meta
        // charset above.
        webViewContent.loadDataWithBaseURL(null, data, null, "UTF-8", null);
        webViewContent.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The fused location calls need a connected client, so updates are removed only when it is
        // connected.
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the Play services connection while hidden; onStart opens it again.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the narration player so audio doesn't outlive the screen.
        stopPlaying();
    }

    @Override
    public void onClick(View v) {
        // Every branch first plays a short UI sound through audioPlayer before doing its action.
        switch (v.getId()) {

            case R.id.btnBackSight:
                audioPlayer("click_single2", 0);
                finish();
                break;
            case R.id.imgInfoSight:
                audioPlayer("click_single", 0);
                // Leaving for the info or settings screen also stops narration and resets the
                // audio icon, so it isn't playing while the user is elsewhere.
                startActivity(new Intent(this, InfoActivity.class));

                //stop audio
                btnAudio.setBackgroundResource(R.drawable.audio_off_nq);
                stopPlaying();
                break;
            case R.id.imgSettingsSight:
                audioPlayer("click_single", 0);
                startActivity(new Intent(this, SettingsActivity.class));

                //stop audio
                btnAudio.setBackgroundResource(R.drawable.audio_off_nq);
                stopPlaying();
                break;
            case R.id.imgPhotoSight:
                audioPlayer("click_double", 0);
                Intent intent = new Intent(this, SightThumbActivity.class);
                // The thumbnail screen gets the download record's quest ID together with the sight
                // ID.
                intent.putExtra("questID", questDownloadDetail.getIdQuestDownload());
                intent.putExtra("sightID", sightDetail.getIdSight());
                startActivity(intent);


                break;
            case R.id.btnAudio:
                audioPlayer("click_double", 0);
                // Toggles on the player field: null starts playback and anything else stops it,
                // with the icon set before each call.
                if (player == null) {
                    Common.log(TAG, "startPlaying");
                    btnAudio.setBackgroundResource(R.drawable.audio_on_nq);
                    startPlayin();
                } else if (player != null) {
                    Common.log(TAG, "stopPlaying");
                    btnAudio.setBackgroundResource(R.drawable.audio_off_nq);
                    stopPlaying();
                } else {
                    Common.log(TAG, "not playing " + ((player == null) ? "null" : "not null"));
                }
                break;
            case R.id.llCheckIn:
                audioPlayer("beep_single", 0);
                didPressBtnCheckIn();
                break;
            case R.id.llChalange:
                audioPlayer("beep_single", 0);
                didPressBtnUnlockMystery();
                break;

        }
    }

    /**
     * Plays the raw resource whose name is given, after `time` milliseconds; the name must match a
     * file in res/raw.
     */
    public void audioPlayer(String audio, int time)
    {
        //set up MediaPlayer
        final MediaPlayer mp = MediaPlayer.create(this, getResources().getIdentifier(audio, "raw", getPackageName()));
        // The Handler binds to the calling thread's looper, which is the UI thread for every
        // caller in this class, so start() runs there after the delay.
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

    /**
     * Indoor quests (type "in") record one check-in for the whole quest, and outdoor quests record
     * one per sight.
     */
    private void checkIfUserChecedIn() {

        //flag checked in
        boolean isCheckedIn = false;

        //gre za indoor
        if (questDetail.getType().equals("in")) {

            if (QuestHandler.isCheckedInIndoor(this, questDetail.getIdQuest(), settings.getLanguageString())) {
                isCheckedIn = true;

                lockBtnCheckIn();
                llCheckIn.setVisibility(View.GONE);
            }

        }

        //outdoor
        else {

            if (QuestHandler.isCheckedInOutdoor(this, questDetail.getIdQuest(), sightDetail.getIdSight(), settings.getLanguageString())) {
                isCheckedIn = true;

                lockBtnCheckIn();
                llCheckIn.setVisibility(View.GONE);
            }

        }


        // The challenge button appears only after a check-in and only when the sight has games;
        // otherwise it is hidden.
        if (isCheckedIn && !sightDownloadDetail.gamesArr.isEmpty())
            llChalange.setVisibility(View.VISIBLE);
        else {
            llChalange.setVisibility(View.GONE);
        }

    }

    private void checkIfUserUnlockMysteries() {

        // Starts as solved and becomes false at the first unsolved game, which ends the loop. A
        // sight with no games counts as solved and hides the challenge.
        boolean isMysterySolved = true;

        for (Game game : sightDownloadDetail.gamesArr) {
            if (!QuestHandler.isGameSolved(this, questDetail.getIdQuest(), sightDetail.getIdSight(), game.getIdGame(), settings.getLanguageString())) {
                isMysterySolved = false;
                break;
            }
        }

        // Only ever hides the button and never shows it; showing it is left to checkIfUserChecedIn
        // and addAnimationBlueBtn.
        if (isMysterySolved) {//mystery solved
            llChalange.setVisibility(View.GONE);
        }

    }








    /**
     * Prepares a player without starting it, building the path by removing spaces and replacing
     * Common.WEB_PREFIX with the quest ID. If the file is missing, player stays null.
     */
    private void setMediaPlayer() {
        player = null;
        String audioPath = this.sightDownloadDetail.getAudio();
        audioPath = audioPath.replace(" ", "");
        audioPath = audioPath.replace(Common.WEB_PREFIX, questDetail.getIdQuest() + "");
        String path = getFilesDir().getAbsolutePath() + "/" + audioPath;
        Common.log(TAG, "audioPath:" + path);
        File audioFile = new File(path);
        if (!audioFile.exists()) return;
        try {
            player = new MediaPlayer();
            Uri audioUri = Uri.fromFile(audioFile);
            player.setDataSource(this, audioUri);
            player.prepare();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stops any current narration first, so at most one narration player exists at a time.
     */
    private void startPlayin() {
        stopPlaying();

        try {
            String audioPath = this.sightDownloadDetail.getAudio();

            // A path containing the web prefix has that prefix replaced by the quest ID. Any other
            // path gets "/" and the quest ID in front: quest 12 with "/audio/a.mp3" becomes
            // "/12/audio/a.mp3". Spaces are removed in both cases.
            if (audioPath.contains(Common.WEB_PREFIX)) {
                audioPath = audioPath.replace(" ", "");
                audioPath = audioPath.replace(Common.WEB_PREFIX, questDetail.getIdQuest() + "");
            } else {
                audioPath = "/" + questDetail.getIdQuest() + audioPath.replace(" ", "");
            }
            // URL-decoding turns escapes such as %20 back into the characters used in the file
            // names on disk.
            audioPath = Common.urlDecode(audioPath);
            String path = getFilesDir().getAbsolutePath() + audioPath;
            Common.log(TAG, "audioPath:" + path);
            File audioFile = new File(path);
            // A missing file returns before any player is created, so player stays null.
            if (!audioFile.exists()) {
                Common.log(TAG, "audioPath is empty");
                return;
            }
            player = new MediaPlayer();
            Uri audioUri = Uri.fromFile(audioFile);
            player.setDataSource(this, audioUri);
            // When the track ends, the icon resets and the player is released, so the next tap
            // starts it fresh.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    btnAudio.setBackgroundResource(R.drawable.audio_off_nq);
                    stopPlaying();
                }
            });
            player.prepare();
            player.start();
        } catch (Exception ex) {
            ex.printStackTrace();
            btnAudio.setBackgroundResource(R.drawable.audio_off_nq);
        }

    }

    private void stopPlaying() {
        // Does nothing when player is null, so callers can call it without checking first; setting
        // it to null afterwards is what onClick's toggle tests.
        if (player != null) {
            player.stop();
            player.reset();
            player.release();
            player = null;
        }
    }


    /**
     * Clears cache and history and loads an empty page before hiding, so the next link popup
     * doesn't briefly show the old message.
     */
    public void didPressBtnCancelPopUp(View view) {
        audioPlayer("click_single2", 0);
        Common.log(TAG, "didPressBtnCancelPopUp");
        webViewPopUp.clearCache(true);
        webViewPopUp.clearHistory();
        webViewPopUp.loadDataWithBaseURL(null, "", null, "UTF-8", null);
        rlPopUp.setVisibility(View.GONE);
    }

    private void didPressBtnCheckIn() {

        // Checks run in order: the GPS setting, then a known user location, then distance, and
        // each failure shows its own popup and stops.
        if (!settings.isGps()) {
            addPopup(POPUP_TYPE_GPS);
            return;
        }
        if (userData.userLocation == null) {
            addPopup(POPUP_TYPE_NO_USER_LOCATION);
            return;
        }


        Location siteLocation = new Location("tmp");
        // Random-free missions check in against a per-sight position from LocationHelper, and
        // every other mission type uses the sight's stored coordinates.
        if (questDownloadDetail.getMissionType() == Quest.TYPE_RANDOM_FREE)
        {
            LatLng siteLatLng = LocationHelper.getSightFreeRandomPosition(context,questDetail.getIdQuest(),sightDetail.getIdSight());
            siteLocation.setLatitude(siteLatLng.latitude);
            siteLocation.setLongitude(siteLatLng.longitude);
        }
        else
        {
            siteLocation.setLatitude(sightDetail.getLatitude());
            siteLocation.setLongitude(sightDetail.getLongitude());
        }

        double distance = Common.getDistance(userData.userLocation, siteLocation);
        Common.toast(this,"distance:"+distance);

        // The too-far popup needs all three conditions: a mission not marked corona, a distance
        // above 50, and no downloaded preview for the mission. At distance 80 it shows; at the
        // same distance with the preview downloaded the check-in goes ahead.
        if ((!questDownloadDetail.isCorona() && distance > DISTANCE_FROM_SIGHT) && ((!dbHandler.isMissionPreviewDownloaded(questDetail.getIdQuest())))) {//ke je paket istalan, nimamo pogoja o oddaljenosti
            addPopup(POPUP_TYPE_CLOSE_SIGHT);
            return;
        }

        lockBtnCheckIn();


        //checked in (zapisemo prijavo)
        if (questDetail.getType().equals("in"))//gre za indoor
        {
            QuestHandler.saveCheckInIndoor(this, questDetail.getIdQuest(), settings.getLanguageString());
        } else//outdoor
        {
            QuestHandler.saveCheckInOutdoor(this, questDetail.getIdQuest(), sightDetail.getIdSight(), settings.getLanguageString());
        }


        // Defaults to true and becomes false only when a next sight is unlocked below.
        boolean isTheLastSight = true;
        // Only logs the mission type and changes nothing.
        switch (questDetail.getMissionType()) {
            case Quest.TYPE_FREE:
                Common.log(TAG, "free");
                break;
            case Quest.TYPE_LINEAR:
                Common.log(TAG, "linear");
                break;
        }


        //set next visible
        if (sightDownloadDetail.gamesArr.isEmpty()) {
            isTheLastSight = true;
            //order add
            for (int i = 0; i < questDetail.sightsArr.size(); i++) {

                Sight sight = questDetail.sightsArr.get(i);
                if (sightDetail.getIdSight() == sight.getIdSight()){

                    if(i+1 <= questDetail.sightsArr.size() - 1) {
                        Sight nextSight = questDetail.sightsArr.get(i + 1);
                        QuestHandler.setSightVisible(context,questDetail.getIdQuest(),nextSight.getIdSight());

                        isTheLastSight = false;
                    }

                }
            }

        }


        // TYPE_FREE has no break and falls through to TYPE_RANDOM_FREE, so both show the "you are
        // here" popup; any other mission type does nothing more here.
        switch (questDownloadDetail.getMissionType()) {
            case Quest.TYPE_FREE:

            case Quest.TYPE_RANDOM_FREE:{
                addYouAreHere();
            }
            break;
            case Quest.TYPE_LINEAR: {

                // Linear missions end on the congratulations screen only when this was the last
                // sight and it has no games; otherwise the popup leads on to the next step.
                if (isTheLastSight && sightDetail.gamesArr.isEmpty()) {//congratualations

                    //hide blue btn
                    llCheckIn.setVisibility(View.GONE);

                    Intent intentCongratulations = new Intent(this, CongratulationsActivity.class);
                    intentCongratulations.putExtra("questID", questDownloadDetail.getIdQuestDownload());
                    startActivity(intentCongratulations);

                } else {//prepare for next sight
                    addYouAreHere();
                }
            }
            break;

        }

    }

    private void didPressBtnUnlockMystery() {
        //anim part
        final LinearLayout llChalenge = (LinearLayout) findViewById(R.id.llChalange);
        LinearLayout llChallange_content = (LinearLayout) findViewById(R.id.llChalange_content);
        llChallange_content.setVisibility(View.GONE);

        int height = llChalenge.getHeight();
        // The scale factor is the window height divided by the button height, plus 3. A 1920-pixel
        // window and a 120-pixel button give 19, so the button grows past the screen.
        float end = (float)(getWindow().getDecorView().getHeight()) / height + 3f;

        // Scales around the horizontal centre and 80% of the button's height, with fill-after
        // keeping the enlarged state once it ends.
        ScaleAnimation anim = new ScaleAnimation(1f, end, 1f, end, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.8f);
        anim.setDuration(300);
        anim.setFillAfter(true);
        llChalenge.startAnimation(anim);

        // Slides the white overlay up from the bottom of the window, starting just as the 300 ms
        // scale finishes.
        TranslateAnimation animation = new TranslateAnimation(0, 0 , getWindow().getDecorView().getHeight(), 0);
        animation.setDuration(200);
        animation.setStartOffset(300);
        animation.setFillAfter(false);

        findViewById(R.id.animationWhiteView).setVisibility(View.VISIBLE);
        findViewById(R.id.animationWhiteView).startAnimation(animation);
        //----------------

        if (!settings.isGps()) {
            addPopup(POPUP_TYPE_GPS);
            return;
        }
        if (userData.userLocation == null) {
            addPopup(POPUP_TYPE_NO_USER_LOCATION);
            return;
        }

        final Intent intent = new Intent(this, GameActivity.class);
        // The game screen gets the quest's own ID, not the download record's ID.
        intent.putExtra("questID", questDetail.getIdQuest());
        intent.putExtra("sightID", sightDetail.getIdSight());

        //after animation complete
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startActivity(intent);
                SightActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        //stop audio
        btnAudio.setBackgroundResource(R.drawable.audio_off_nq);
        stopPlaying();
    }


    /**
     * Swaps the check-in button for the challenge button with a short width animation and a sound.
     */
    private void addAnimationBlueBtn(){
        audioPlayer("swish", 0);
        final LinearLayout llCheckin_content = (LinearLayout) findViewById(R.id.llCheckIn_content);
        final LinearLayout llChallange_content = (LinearLayout) findViewById(R.id.llChalange_content);
        llCheckin_content.setVisibility(View.INVISIBLE);

        // Animates llCheckIn's width toward 250 over 200 ms and, with one reversed repeat, back
        // again, 400 ms in all; only at the end are the buttons swapped.
        AnimationResizeWidth animation = new AnimationResizeWidth(llCheckIn, 250);
        animation.setDuration(200);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(1);
        llCheckIn.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                llCheckIn.setVisibility(View.GONE);
                llChalange.setVisibility(View.VISIBLE);
                llChallange_content.setVisibility(View.VISIBLE);

                Log.d("ANIMATION", "onAnimationEnd width: "+llCheckIn.getLayoutParams().width);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

                Log.d("ANIMATION", "onAnimationRepeat width: "+llCheckIn.getLayoutParams().width);
            }
        });

    }

    private void lockBtnCheckIn() {
    }

    private void lockBtnUnlockMystery() {
    }

    private void setLanguageLabels() {
        // Any language other than English falls back to the Slovenian labels; only the English
        // header is resized to 17.
        if (settings.getLanguage() == Settings.LANGUAGE_EN) {
            tvHeader.setText("POINT OF INTEREST");
            tvHeader.setTextSize(17);

            tvCheckIn.setText("I AM HERE!");
            tvChalange.setText("CHALLENGE");
        } else {
            tvHeader.setText("ZANIMIVOST");

            tvCheckIn.setText("PRIJAVA");
            tvChalange.setText("REŠI IZZIV");
        }
    }


    /**
     * Sets the general popup's message for the given type and animates it in. A type without a
     * case, such as POPUP_TYPE_YOU_ARE_HERE, keeps the previous text.
     */
    private void addPopup(int type) {
        //nastavimo sporocilo
        switch (type) {
            case POPUP_TYPE_GPS://ce je gps izklopljen
                if (settings.getLanguage() == Settings.LANGUAGE_EN)
                    tvPopupGeneral.setText("Please turn on your GPS settings.");
                else
                    tvPopupGeneral.setText("V nastavitvah je potrebno omogočiti funkcijo Navigacijski sistem");
                break;
            case POPUP_TYPE_NO_USER_LOCATION:
                if (settings.getLanguage() == Settings.LANGUAGE_EN)
                    tvPopupGeneral.setText("No user location detected. Please turn on your GPS settings.");
                else
                    tvPopupGeneral.setText("Ni podatka o lokaciji uporabnika. V nastavitvah je potrebno omogočiti možnost Lokacije.");
                break;
            case POPUP_TYPE_CLOSE_SIGHT:
                if (settings.getLanguage() == Settings.LANGUAGE_EN)
                    tvPopupGeneral.setText("You are too far from the point of interest.");
                else
                    tvPopupGeneral.setText("Nahajati se morate v bližini zanimivosti.");
                break;
        }

        llPopupGeneral.setVisibility(View.VISIBLE);
        Common.addAnimationPopupUP(getWindow(), llPopupGeneral, findViewById(R.id.llPopUpSight_popup));
    }

    public void didPressClosePopUpSight(View view) {
        audioPlayer("click_single2", 0);
        // Hides the general popup before its slide-down animation.
        llPopupGeneral.setVisibility(View.GONE);
        Common.addAnimationPopupDOWN(getWindow(), llPopupGeneral, findViewById(R.id.llPopUpSight_popup));
        // undoes the challenge button's animation, which the GPS and location popups leave on
        llChalange.clearAnimation();
        findViewById(R.id.llChalange_content).setVisibility(View.VISIBLE);
        findViewById(R.id.animationWhiteView).setVisibility(View.GONE);
    }

    public void didPressCloseLayoutPopup(View view) {
        // Values other than 5 and 6 make the close tap do nothing.
        switch (popupType) {
            case 5://you are here
                popupPressed();
            break;
            case 6://this is last game
                audioPlayer("click_single2", 0);
                finish();
            break;
        }
    }

    private void popupPressed() {
        // The flag is set first, so whichever of the timer and the close tap arrives second does
        // nothing.
        if (!isPopupCheckinPressed) {
            isPopupCheckinPressed = true;
            audioPlayer("click_single2", 0);
            loPopup.setVisibility(View.GONE);
            Common.addAnimationPopupDOWN(getWindow(), loPopup, findViewById(R.id.layout_popup_popup));

            //sight without games
            if (sightDownloadDetail.gamesArr.isEmpty()) {
                addPopupLinear();
                llCheckIn.setVisibility(View.GONE);
            }

            //sight with games
            else {
                addAnimationBlueBtn();
            }
        }
    }

    public void didPressCloseLayoutPopupLinear(View view) {
        // Hides the progress popup before its slide-down animation.
        loPopupLinear.setVisibility(View.GONE);
        Common.addAnimationPopupDOWN(getWindow(),loPopupLinear,findViewById(R.id.loPopupLinear_popup));
    }


    public void didPressClosePopupSocialSight(View view) {
        audioPlayer("click_single2", 0);
        llSocialView.setVisibility(View.GONE);
        Common.addAnimationPopupDOWN(getWindow(), llSocialView, findViewById(R.id.llPopupSocialSight_popup));


        //sight without games
        if (sightDownloadDetail.gamesArr.isEmpty()) {
            addPopupLinear();
            llCheckIn.setVisibility(View.GONE);
        }

        //sight with games
        else {
            addAnimationBlueBtn();
        }

    }





    /**
     * Shows the check-in confirmation and sets popupType to 5, so a close tap goes through
     * popupPressed.
     */
    private void addYouAreHere() {
        popupType = 5;
        loPopup.setVisibility(View.VISIBLE);
        Common.addAnimationPopupUP(getWindow(), loPopup, findViewById(R.id.layout_popup_popup));

        Button btnPopup = (Button) findViewById(R.id.btnClosePopup);
        // The close button is hidden, so the popup is closed by the timer below or by a tap routed
        // through didPressCloseLayoutPopup.
        btnPopup.setVisibility(View.GONE);

        if(settings.getLanguage() == Settings.LANGUAGE_EN) {
            tvLayoutPopupTitle.setText("Great! You are here!");
            tvLayoutPopupMessage.setText("New challenges unlocked!");
        }
        else {
            tvLayoutPopupTitle.setText("Super tukaj si!");
            tvLayoutPopupMessage.setText("Sedaj lahko rešuješ izziv.");
        }

        //auto popup pressed
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                try{Thread.sleep(Constants.POPUP_TIMEOUT);}
                catch(Exception ex){Common.exception(ex);}
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                super.onPostExecute(v);
                popupPressed();
            }
        }.execute();

    }

    private void addPopupLinear()
    {
        // Counts the quest's sights that have an outdoor check-in and notes whether the current
        // sight is the last one in sightsArr.
        int foundSpots = 0;
        boolean isTheLastSight = false;
        for (int i = 0; i < questDetail.sightsArr.size(); i++) {

            Sight sight = questDetail.sightsArr.get(i);

            if (QuestHandler.isCheckedInOutdoor(this, questDetail.getIdQuest(), sight.getIdSight(), settings.getLanguageString())) {
                foundSpots++;
            }

            // True only when the current sight is the final element, regardless of how many sights
            // have been checked in.
            if(i == questDetail.sightsArr.size() - 1 && sightDetail.getIdSight() == sight.getIdSight())
                isTheLastSight = true;
        }

        loPopupLinear.setVisibility(View.VISIBLE);
        Common.addAnimationPopupUP(getWindow(), loPopupLinear, findViewById(R.id.loPopupLinear_popup));

        // Shows progress as a count over the total, e.g. "3" above "5" when three of five sights
        // are checked in.
        tvLayoutPopupTop.setText(""+foundSpots);
        tvLayoutPopupBottom.setText(""+questDetail.sightsArr.size());

        if(isTheLastSight )
        {
            if(settings.getLanguage() == Settings.LANGUAGE_EN) {
                tvLayoutPopupTitleLinear.setText("CONGRATULATIONS");
                tvLayoutPopupMessageLinear.setText("You have reached the end of the mission!");
            }
            else {
                tvLayoutPopupTitleLinear.setText("ČESTITKE!");
                tvLayoutPopupMessageLinear.setText("Osvojil si cilj!");
            }

        }
        else
        {
            if(settings.getLanguage() == Settings.LANGUAGE_EN) {
                tvLayoutPopupTitleLinear.setText("Great! You are here!");
                tvLayoutPopupMessageLinear.setText("New challenges unlocked!");
            }
            else {
                tvLayoutPopupTitleLinear.setText("Super tukaj si!");
                tvLayoutPopupMessageLinear.setText("Odklenil si naslednjo zanimivost.");
            }

        }
    }

    /**
     * Shows the social sharing popup with title and message in the current language.
     */
    private void addSocialView() {

        llSocialView.setVisibility(View.VISIBLE);
        Common.addAnimationPopupUP(getWindow(), llSocialView, findViewById(R.id.llPopupSocialSight_popup));

        //set text
        String title = "";
        String msg = "";
        if (settings.getLanguage() == Settings.LANGUAGE_EN) {
            title = "Great, you are here!";
            msg = "Share it with your friends and get some extra points.";
        } else {
            title = "Super, tukaj si!";
            msg = "Deli s prijatelji in dobil boš dodatne točke.";
        }

        tvSocialTitle.setText(title);
        tvSocialMsg.setText(msg);


    }


    /**
     * Each share button only writes a log line.
     */
    public void didPressSocialSight(View view) {

        audioPlayer("click_double", 0);

        int id = view.getId();

        switch (id) {

            case R.id.btnSocialFacebookSocialSight:
                Common.log(TAG, "fb");
                break;
            case R.id.btnSocialTwitterSocialSight:
                Common.log(TAG, "twit");
                break;

        }

    }


    //LOCATION
    /**
     * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the
     * LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        // Registers this activity for connection callbacks and failures and asks only for the
        // location API.
        Log.i(TAG, "Building GoogleApiClient");
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // Builds the request here so mLocationRequest exists before onConnected passes it to
        // requestLocationUpdates.
        createLocationRequest();
    }

    /**
     * Sets up the location request with high accuracy and the update intervals above.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        // High accuracy asks for the most precise fix available, at the cost of more power.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    protected void startLocationUpdates() {
        // Requests updates only when both fine and coarse location are granted; otherwise no fixes
        // arrive, and check-in falls back to the no-location popup while userLocation is null.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    protected void stopLocationUpdates() {
        // Stops callbacks to this listener; onPause calls it only while connected.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);

    }

    /**
     * Runs when a GoogleApiClient object successfully connects.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(TAG, "Connected to GoogleApiClient");

        // Seeds mCurrentLocation with the last known fix only on the first connection;
        // userData.userLocation is written only in onLocationChanged.
        if (mCurrentLocation == null) {
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
        }

        startLocationUpdates();


    }

    /**
     * Callback that fires when the location changes.
     */
    @Override
    public void onLocationChanged(Location location) {

        Common.log(TAG,"onLocationChanged:"+location.getLatitude()+" "+location.getLongitude());
        // Each fix is kept here and copied into the shared userData, which the check-in and
        // challenge checks read.
        mCurrentLocation = location;
        mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
        userData.userLocation = location;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The connection to Google Play services was lost; try to re-establish it.
        Log.i(TAG, "Connection suspended");
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only logs the error code; no updates arrive until a later connection succeeds.
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    /**
     * Fills the rating popup in the current language with the download's mission name and shows it
     * with the current stars.
     */
    private void addPopupRateMission(){

        if(settings.getLanguage() == Settings.LANGUAGE_EN) {
            tvPopUpTitleRateMission.setText("You have completed the mission!");
            tvPopupMessageRateMission.setText("Please rate the mission");
            tvPopupMissionTitleRateMission.setText(questDownloadDetail.getName());
            btnRateMission.setText("Send rating");
            // The English "rate later" text is empty, and the link is hidden a few lines below in
            // either language.
            tvRateLatter.setText("");
        }
        else {
            tvPopUpTitleRateMission.setText("Rešili ste misijo!");
            tvPopupMessageRateMission.setText("Pomagajte oceniti misijo");
            tvPopupMissionTitleRateMission.setText(questDownloadDetail.getName());
            btnRateMission.setText("POŠLJI OCENO");
            tvRateLatter.setText("Bom ocenil/-a ob koncu misije");
        }

        String text = tvRateLatter.getText().toString();
        SpannableString content = new SpannableString(text);
        // Underlines the whole text so it looks like a link, from 0 to its full length.
        content.setSpan(new UnderlineSpan(), 0, content.length(),0);
        tvRateLatter.setText(content);

        tvRateLatter.setVisibility(View.GONE);

        loRateMission.setVisibility(View.VISIBLE);
        Common.addAnimationPopupUP(getWindow(), loRateMission, findViewById(R.id.loRateMission_popup));

        drawStars();

    }
    /**
     * Closing the rating popup also closes the screen.
     */
    public void didPressClosePopupRateMission(View view) {
        loRateMission.setVisibility(View.GONE);
        Common.addAnimationPopupDOWN(getWindow(),loRateMission,findViewById(R.id.loRateMission_popup));
        finish();
    }

    public void didPressImgStar(View view) {

        // Maps the tapped star to a rating of 1 to 5; a view with no matching case leaves nStar as
        // it was.
        switch (view.getId())
        {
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

        // The send button appears once any star is chosen.
        if(btnRateMission.getVisibility() != View.VISIBLE)
            btnRateMission.setVisibility(View.VISIBLE);
    }

    private void drawStars()  {

        // Lights the first nStar stars and turns the rest off; a value outside 0 to 5 leaves the
        // images as they are.
        switch (nStar)
        {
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
    public void didPressBtnRateMission(View view) {
        // With no star chosen the popup just closes, without saving or finishing.
        if(nStar < 1)
        {
            loRateMission.setVisibility(View.GONE);
            Common.addAnimationPopupDOWN(getWindow(),loRateMission,findViewById(R.id.loRateMission_popup));
            return;
        }

        MissionRate missionRate = new MissionRate();
        missionRate.setMissionId(questDownloadDetail.getIdQuestDownload());
        missionRate.setNumberOfStars(nStar);

        //save data
        if(Common.isWifi(this)){
            Common.log(TAG,"Ocenjujem: "+nStar);
            //set tablico pa poslji sproti v db
            if(dbHandler.isMissionRateExists(missionRate.getMissionId()))
                dbHandler.deleteMissionRate(missionRate.getMissionId());
            dbHandler.addMissionRate(missionRate);

            ArrayList<MissionRate> arrayList = dbHandler.getMissionRate();
            new RateMissionTask(this,dbHandler).execute(arrayList);
        }
        else{

            dbHandler.addMissionRate(missionRate);
        }

        // After saving, the popup closes and the screen finishes.
        loRateMission.setVisibility(View.GONE);
        Common.addAnimationPopupDOWN(getWindow(),loRateMission,findViewById(R.id.loRateMission_popup));
        finish();

    }

    public void didPressRateLatter(View view) {
        // Closes the rating popup but keeps the screen open.
        loRateMission.setVisibility(View.GONE);
        Common.addAnimationPopupDOWN(getWindow(),loRateMission,findViewById(R.id.loRateMission_popup));
    }

    @Override
    public void requestRateAppFinished() {
        // IRateApp callback, which only logs.
        Common.log(TAG,"requestRateAppFinished");
    }


    //test rate average
    public void didPressBtnTest(View view) {
        // Asks for the mission's average rating only on Wi-Fi; the result comes back through
        // responseRateMissionAverage.
        if(Common.isWifi(this))
            new RateMissionAverageTask(this).execute(questDownloadDetail.getIdQuestDownload());
    }

    @Override
    public void responseRateMissionAverage(int idMission, double total) {
        // Only logs the mission ID and average it receives.
        Common.log(TAG,"responseRateMissionAverage:"+idMission+" avrage:"+total);
    }


    /**
     * An inner class, so the task it starts can reach the activity's popup views and settings.
     */
    class JavaScriptInterface {

        private Context context;

        JavaScriptInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void showJSMessage(String message) {

            AddPopTask task = new AddPopTask();
            task.execute(message);
        }
    }

    /**
     * Carries a link's message from the bridge thread to the UI thread: doInBackground returns it
     * unchanged and onPostExecute shows it.
     */
    class  AddPopTask extends AsyncTask<String,Void,String>{

        @Override
        protected String doInBackground(String... params) {

            return params[0];
        }

        @Override
        protected void onPostExecute(String msg) {
            super.onPostExecute(msg);

            Common.log("neki",msg);
            // A null message shows nothing; otherwise the popup opens with the message wrapped in
            // a page using the current font size.
            if (msg != null) {
                rlPopUp.setVisibility(View.VISIBLE);
                Common.toast(SightActivity.this,settings.getFontSize()+"");
                String data = "<html><head> " +
                        "<meta charset=\"utf-8\"> " +
                        "<style type=\"text/css\"> " +
                        "body{ " +
                        "color: #3D3D3D; " +
                        "font-size: "+(int)settings.getFontSize()+"; " +
                        "} " +
                        "</style>" +
                        "</head>" +
                        "<body>"+msg+"</body></html>";



                // Clears earlier content and history before loading, so the popup shows only this
                // message.
                webViewPopUp.clearCache(true);
                webViewPopUp.clearHistory();
                webViewPopUp.loadDataWithBaseURL(null, data, null, "UTF-8", null);
            }

        }
    }


}
