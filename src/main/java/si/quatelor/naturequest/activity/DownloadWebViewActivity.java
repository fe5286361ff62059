/*
 * Shows the server's mission catalogue in a WebView and turns a tapped mission link or a typed
 * code into a download of that mission onto the device. In list mode it first gets location
 * permission and one fused-location fix, then loads a catalogue URL carrying coordinates and the
 * ids already downloaded. In mission mode it loads one mission page directly. Intercepted "?id="
 * links go through parseUrl, which may first delete a stored preview copy. downloadQuest then
 * starts a chain: requestDownloadQuestFinished starts DownloadZipTask, requestDownloadZipFinished
 * updates UserData, the database and colours and runs CardCheckDownloadTask, and the last
 * callbacks show an offline-maps prompt. The flags isDownloading, isMissionPreview and
 * isWebViewLoaded, plus questDownload and sQuestDownload, carry state between these asynchronous
 * steps.
 */
package si.quatelor.naturequest.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import io.fabric.sdk.android.Fabric;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;

import si.quatelor.naturequest.R;
import si.quatelor.naturequest.helper.ColorHelper;
import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.helper.Constants;
import si.quatelor.naturequest.helper.DBHandler;
import si.quatelor.naturequest.helper.DeleteQuestTask;
import si.quatelor.naturequest.helper.LocationHelper;
import si.quatelor.naturequest.helper.QuestHandler;
import si.quatelor.naturequest.interfacess.ICardCheckDownload;
import si.quatelor.naturequest.interfacess.IDeleteQuest;
import si.quatelor.naturequest.interfacess.IDownloadPreviewZipFinished;
import si.quatelor.naturequest.interfacess.IDownloadQuest;
import si.quatelor.naturequest.interfacess.IDownloadZip;
import si.quatelor.naturequest.interfacess.ISecretCode;
import si.quatelor.naturequest.model.Quest;
import si.quatelor.naturequest.model.QuestDownload;
import si.quatelor.naturequest.model.Settings;
import si.quatelor.naturequest.model.Sight;
import si.quatelor.naturequest.model.SightDownload;
import si.quatelor.naturequest.model.UserData;
import si.quatelor.naturequest.web_service.CardCheckDownloadTask;
import si.quatelor.naturequest.web_service.DownloadPreviewZipFinishedTask;
import si.quatelor.naturequest.web_service.DownloadQuestTask;
import si.quatelor.naturequest.web_service.DownloadZipTask;

/**
 * Implements the listener interface of each background task it starts, plus the Google API client
 * and location callbacks, so this one instance can be handed to every task and to the fused
 * location client as the receiver of their results.
 */
public class DownloadWebViewActivity extends Activity implements View.OnClickListener, IDownloadQuest, IDownloadZip, ISecretCode,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, IDeleteQuest, IDownloadPreviewZipFinished, ICardCheckDownload {
    private static final String TAG = "DownloadWebViewActivity";
    private WebView webView;
    private RelativeLayout rlSecretCode, rlPopupMain;
    private ProgressBar progressBar;
    private EditText etSecretCode;
    private Settings settings;
    private DBHandler dbHandler;
    /**
     * Parsed and raw JSON of the mission being downloaded. Both are set in
     * requestDownloadQuestFinished before the zip task starts and are read by the zip, card-check
     * and offline-maps steps and by onResume.
     */
    private QuestDownload questDownload;
    private String sQuestDownload;
    private LinearLayout llPopUp, llPopUpOfflineMaps;
    /**
     * Type last passed to addPopup. removePopup and didPressClosePopupMain branch on it to decide
     * whether to finish the activity or step the WebView back.
     */
    private int popupType;
    private TextView tvPopUpTitle, tvPopUpMessage, tvPopUpOfflineMaps, tvPreloaderProgress;
    private ImageView imgProgress;
    /**
     * Intent extra that picks the open mode: TYPE_OPEN_LIST (the default) loads the location-aware
     * catalogue, and TYPE_OPEN_MISSION loads the page of the mission id stored under
     * MISSION_ID_PARAM.
     */
    public final static String TYPE_OPEN_WEBVIEW = "typeOpenWebView";
    public final static int TYPE_OPEN_LIST = 1;
    public final static int TYPE_OPEN_MISSION = 2;
    public final static String MISSION_ID_PARAM = "idMissionParam";
    private int typeOpen = TYPE_OPEN_LIST;
    private Button btnUpdateYup, btnUpdateNoo;
    /**
     * Set when DownloadQuestTask starts. Cleared when the quest request fails or returns no usable
     * mission, and when the zip step ends. While it is set, downloadQuest ignores new requests and
     * the header back button does nothing.
     */
    private boolean isDownloading = false;
    /**
     * Set when the user agrees to download offline maps. When this activity resumes after
     * UpdateMapActivity, onResume moves on to StartQuestActivity and closes this screen.
     */
    private boolean isOfflineMapsDownload = false;
    /*MAPA*/
    protected String mLastUpdateTime;
    protected Location mCurrentLocation;
    protected LocationRequest mLocationRequest;
    /**
     * Set to true in onCreate. onResume checks it before restarting location updates on an already
     * connected client.
     */
    protected Boolean mRequestingLocationUpdates;
    protected GoogleApiClient mGoogleApiClient;
    /**
     * Location updates every 5000 ms, and never faster than every 2500 ms.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 5000;
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 2500;
    private UserData userData;
    /**
     * Makes sure the catalogue URL from loadWebView(boolean) is loaded at most once, whichever
     * comes first: a location fix, a connection failure, a permission denial or the GPS-off check
     * in onResume.
     */
    private boolean isWebViewLoaded = false;

    /**
     * Query parameter listing already downloaded missions. It is "dl=" followed by their ids
     * joined with "-", so ids 3, 7 and 12 give "dl=3-7-12". It stays empty when nothing is
     * downloaded, and then loadWebView adds nothing.
     */
    private String userDownloadedMissions = "";
    /**
     * Set when the mission being handled comes from a preview link or the test button. It switches
     * downloadQuest, the task parameters and requestDownloadZipFinished into preview handling.
     */
    private boolean isMissionPreview = false;

    /**
     * Binds the views, wires the WebView and reads the shared singletons. It also builds the
     * downloaded-missions parameter and the Google API client. The page itself is loaded later,
     * from onStart or from the location callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_download_webview);

        Button btnBackDownload = (Button) findViewById(R.id.btnBackDownload);
        ImageView imgInfoDownload = (ImageView) findViewById(R.id.imgInfoDownload);
        ImageView imgSettingsDownload = (ImageView) findViewById(R.id.imgSettingsDownload);
        TextView tvHeaderDownload = (TextView) findViewById(R.id.tvHeaderDownload);
        llPopUpOfflineMaps = (LinearLayout) findViewById(R.id.llPopUpOfflineMaps);
        btnUpdateYup = (Button) findViewById(R.id.btnUpdateYup);
        btnUpdateNoo = (Button) findViewById(R.id.btnUpdateNoo);
        tvPopUpOfflineMaps = (TextView) findViewById(R.id.tvPopUpOfflineMaps);

        etSecretCode = (EditText) findViewById(R.id.etSecretCode);
        llPopUp = (LinearLayout) findViewById(R.id.llPopUp);
        tvPopUpTitle = (TextView) findViewById(R.id.tvPopUpTitle);
        tvPopUpMessage = (TextView) findViewById(R.id.tvPopUpMessage);
        tvPreloaderProgress = (TextView) findViewById(R.id.tvPreloaderProgress);
        imgProgress = (ImageView) findViewById(R.id.imgProgress);
        rlPopupMain = (RelativeLayout) findViewById(R.id.rlPopupMain);
        rlSecretCode = (RelativeLayout) findViewById(R.id.rlSecretCode);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webView);
        // CustomWebViewClient intercepts every navigation so that mission links can become
        // downloads. JavaScript is enabled for the server pages.
        webView.setWebViewClient(new CustomWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);

        // Hides the code search bar once the user has moved into a mission page, judged from the
        // current URL on each progress update.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);

                String currentUrl = view.getUrl();
                Common.log(TAG, "catcheMe"+currentUrl);
                String[] urlParts = currentUrl.split("\\/");

                /*Če je zadnji parameter v urlju integer*/
                boolean urlContainsNumber = false;
                    // A URL whose last path segment Common.isNumeric accepts, such as "/quests/42"
                    // ending in "42", counts as a single-mission page.
                    if (urlParts.length > 0 &&  Common.isNumeric(urlParts[urlParts.length-1])) {
                        urlContainsNumber = true;
                    }

                Common.log(TAG, "lengthMiArr:"+urlParts.length);
                // The bar is hidden only when the WebView also has history. On the first page
                // loaded in onStart, canGoBack is false, so the bar stays visible there.
                if((currentUrl.contains(Common.URL_QUEST_UNIQUE) || currentUrl.contains(Common.URL_QUEST_FRONT_PREVIEW) || urlContainsNumber) && webView.canGoBack()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rlSecretCode.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });

        // The keyboard's Done action submits the code the same way as the search button. Returning
        // true consumes the action; any other action is left to the default handling.
        etSecretCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Common.log(TAG, "burek .");
                    getCode(v);
                    return true;
                }
                return false;
            }
        });

        settings = Settings.getInstance(this);
        userData = UserData.getInstance(this);
        dbHandler = DBHandler.getInstance(this);

        // A no-wifi warning is shown right away. Later download steps check Common.isWifi again
        // before using the network.
        if(!Common.isWifi(this)) {
            addPopup(POPUP_INTERNET);
        }

        String label = (settings.getLanguage() == Settings.LANGUAGE_EN ? "Download" : "Prenesi");
        tvHeaderDownload.setText(label);
        btnBackDownload.setOnClickListener(this);
        imgInfoDownload.setOnClickListener(this);
        imgSettingsDownload.setOnClickListener(this);

        // Joins the ids of downloadQuestsArr with "-" after the "dl=" prefix. The first id gets no
        // separator: ids 5 then 9 give "dl=5-9".
        if(!userData.downloadQuestsArr.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            builder.append("dl=");
            for (int i = 0; i < userData.downloadQuestsArr.size(); i++) {
                QuestDownload downloadMi = userData.downloadQuestsArr.get(i);
                if (i == 0) {
                    builder.append(downloadMi.getIdQuestDownload() + "");
                } else {
                    builder.append("-" + downloadMi.getIdQuestDownload());
                }
            }
            userDownloadedMissions = builder.toString();
        }
        mRequestingLocationUpdates = true;
        mLastUpdateTime = "";
        // The launching Intent must carry an extras bundle. The open mode defaults to
        // TYPE_OPEN_LIST when the key is absent.
        typeOpen = getIntent().getExtras().getInt(TYPE_OPEN_WEBVIEW, TYPE_OPEN_LIST);
        // The client and its location request must exist before onStart and onResume, which call
        // connect and isConnected on mGoogleApiClient.
        buildGoogleApiClient();
        setLanguageLabels();

        // Keeps the soft keyboard closed when the screen opens, even though the code field is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Logs an analytics custom event each time the activity is created.
        CustomEvent customEvent = new CustomEvent("Osnovni");
        customEvent.putCustomAttribute("Osnovni", "Osnovni");
        Answers.getInstance().logCustom(customEvent);
    }

    /**
     * Sets the search field hint in the current app language: English, or Slovene otherwise.
     */
    private void setLanguageLabels(){
        if (settings.getLanguage() == Settings.LANGUAGE_EN) {
            etSecretCode.setHint("Search missions ...");
        } else {
            etSecretCode.setHint("Najdi misijo ...");
        }
    }

    /**
     * Runs on every visit. List mode only starts the permission and location flow, and the URL is
     * loaded later by a callback. Mission mode loads the mission page at once.
     */
    @Override
    protected void onStart() {
        super.onStart();
        switch (typeOpen) {
            case TYPE_OPEN_LIST:
                openListWebView();
                break;
            case TYPE_OPEN_MISSION:
                try {
                    // A missing MISSION_ID_PARAM reads as 0. Any exception is reported through
                    // Common.exception, and the Google API client is built again.
                    int idMission = getIntent().getExtras().getInt(MISSION_ID_PARAM);
                    loadWebView(idMission);
                } catch (Exception ex) {
                    Common.exception(ex);
                    buildGoogleApiClient();
                }
                break;
        }
    }

    /**
     * Besides resuming location updates, this is where the flow continues after the offline-maps
     * screen, and where list mode falls back when GPS is off.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // When the user came back from UpdateMapActivity, this opens the downloaded quest in
        // StartQuestActivity and closes this screen.
        if(isOfflineMapsDownload) {
            Intent intent = new Intent(this, StartQuestActivity.class);
            intent.putExtra("questID", this.questDownload.getIdQuestDownload());
            startActivity(intent);
            finish();
        }

        // Restarts updates only on a client that is already connected. On the first start the
        // client is still connecting, and onConnected starts the updates instead.
        if (mGoogleApiClient.isConnected() && mRequestingLocationUpdates) {
            startLocationUpdates();
        }
        // With GPS off, no fix will arrive, so the catalogue is loaded without coordinates.
        // isWebViewLoaded stops a later fix from loading it a second time.
        if (typeOpen == TYPE_OPEN_LIST && !Common.isGpsEnabled(this)) {
            Common.log(TAG,"gps is not enabled");
            loadWebView(false);
        }
    }

    /**
     * Stops location updates while the screen is in the background; onResume starts them again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
    }

    /**
     * Disconnects the client. In list mode, the next onStart connects again through
     * openListWebView.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * The system back key first walks back through WebView history and leaves the activity only
     * when no history is left.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }

        // Once history is back at the first page, the search bar hidden by the progress handler or
        // by link interception is shown again.
        if(!webView.canGoBack() && rlSecretCode.getVisibility() != View.VISIBLE){
            rlSecretCode.setVisibility(View.VISIBLE);
            Common.log(TAG, "štrudel");
        }
    }

    /**
     * Connects the Google API client only when both fine and coarse location are granted.
     * Otherwise it requests both, and onRequestPermissionsResult continues the flow.
     */
    private void openListWebView() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mGoogleApiClient.connect();
        } else {
            // A toast explaining why location is needed appears only when the system reports that
            // a rationale should be shown.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Common.toastForUser(this, "Aplikacija za pravilno delovanje potrebuje vaše dovoljenje za lokacijo.");
            }
            // Constants.PERMISSION_LOCATION is the request code that onRequestPermissionsResult
            // matches.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, Constants.PERMISSION_LOCATION);
        }
    }

    /**
     * Builds the catalogue URL as the base, "/", the language code, optional coordinates, then the
     * downloaded-missions parameter. For English, location 46.05/14.5 and downloads 3 and 7, the
     * URL is URL_QUESTS_FRONT + "/en?lat=46.050000&long=14.500000&dl=3-7".
     */
    private void loadWebView(boolean isLocation) {
        // Only the first call per activity instance loads anything; every later call returns at
        // once.
        if (this.isWebViewLoaded) {
            return;
        }
        this.isWebViewLoaded = true;
        Common.log("DownloadWebViewActivity", "loadWebView:" + isLocation);
        String url = Common.URL_QUESTS_FRONT;
        try {
            // Any language other than LANGUAGE_EN maps to "si".
            String lang = "si";
            if(settings.getLanguage() == Settings.LANGUAGE_EN) {
                lang = "en";
            }
            if(isLocation) {
                // %f prints six decimals in the default locale. In locales that use a decimal
                // comma it gives "46,050000", so commas are turned into dots.
                String coordinates = String.format("?lat=%f&long=%f", userData.userLocation.getLatitude(), userData.userLocation.getLongitude());
                coordinates = coordinates.replace(",", ".");
                url = Common.URL_QUESTS_FRONT + "/" + lang + coordinates;
            } else {
                url = Common.URL_QUESTS_FRONT + "/" + lang;
            }
        } catch (Exception ex) {
            Common.exception(ex);
        }

        if(!userDownloadedMissions.isEmpty()) {
            // Appends the downloaded ids with "&" when coordinates already opened a query string,
            // and with "?" otherwise.
            if(url.contains("?")) {
                url = url + "&" + userDownloadedMissions;
            } else {
                url = url + "?" + userDownloadedMissions;
            }
        }
        Common.log(TAG, url);
        webView.loadUrl(url);
    }

    /**
     * Secret-code page: the typed code is appended to URL_QUEST_UNIQUE as it is, without encoding.
     */
    private void loadWebView(String code) {
        String url = Common.URL_QUEST_UNIQUE + code;
        Common.log(TAG, url);
        webView.loadUrl(url);
    }

    /**
     * Page of one mission, used when the activity opens in TYPE_OPEN_MISSION mode.
     */
    private void loadWebView(int idMission) {
        String url = Common.URL_QUESTS_FRONT_WITH_ID + idMission;
        Common.log(TAG, url);
        webView.loadUrl(url);
    }

    // Javanje urla za posebne primere
    class CustomWebViewClient extends WebViewClient {
        /**
         * Loads every URL in this WebView and returns true, so no link leaves the app. The checks
         * then run in order, and only the first match acts. A URL containing "?id=" goes to
         * parseUrl. That literal must start the query, so "...?lang=en&id=5" does not match and
         * falls through.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Common.log(TAG, url);
            view.loadUrl(url);

            if (url.contains("?id=")) {
                parseUrl(url);
            } else if (url.contains(Common.URL_QUESTS_FRONT) || url.contains(Common.URL_QUEST_UNIQUE)) {
                // list of the missions
                rlSecretCode.setVisibility(View.GONE);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            } else if(url!= null && !url.isEmpty() && url.endsWith("/wrong_preview_code")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addPopup(POPUP_WEBVIEW_WRONG_URL);
                    }
                });
            }
            return true;
        }

        /**
         * Hides the progress bar whenever a page finishes. This also covers the bar shown by
         * parseUrl or by the zip step.
         */
        @Override
        public void onPageFinished(WebView view, final String url ) {
            super.onPageFinished(view , url);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Button handler that takes the pressed View and forwards it to getCode.
     */
    public void didPressBtnGetCode(View v) {
        getCode(v);
    }

    /**
     * Chooses by code length. Exactly four characters loads a preview page, so "AB12" goes to
     * URL_QUEST_FRONT_PREVIEW + "AB12". Any other non-empty code, such as "forest", loads the
     * secret-code page. Empty input does nothing, and without wifi the internet popup is shown
     * instead.
     */
    private void getCode(View v) {
        audioPlayer("click_double", 0);
        if(Common.isWifi(this)) {
            String code = etSecretCode.getText().toString();
            if (code != null && !code.isEmpty()) {
                if(code.length() == 4) {
                    previewCode(code, v);
                } else {
                    secretCode(code, v);
                }
            }
        } else {
            addPopup(POPUP_INTERNET);
        }
    }

    /**
     * Hides the keyboard using the window token of the pressed view, then loads the preview page
     * for the four-character code.
     */
    private void previewCode(String code, View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        String url = Common.URL_QUEST_FRONT_PREVIEW + code;
        webView.loadUrl(url);
    }

    /**
     * Hides the keyboard like previewCode, then loads the secret-code page through
     * loadWebView(String).
     */
    private void secretCode(String code, View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        loadWebView(code);
    }

    /**
     * Id of the mission last parsed by parseUrl or didPressBtnTest. deleteDidFinished downloads
     * this id, so it must still hold the same value when DeleteQuestTask completes.
     */
    private int idFromUrl;

    /**
     * Runs the preview flow on a fixed URL whose query holds id 50 and preview=true, then
     * downloads the mission whose id is typed into etDeleteMe. The query loop stops at the first
     * "id" parameter.
     */
    public void didPressBtnTest(View view) {
        audioPlayer("click_single", 0);
        try {
            idFromUrl = -1;
            String url = "http://test?id=50&preview=true";
            URL aURL = new URL(url);
            String query = aURL.getQuery();
            String[] paramArr = query.split("&");
            for (String param : paramArr) {
                String[] keyValue = param.split("=");
                Common.log(TAG, "key:" + keyValue[0] + " val:" + keyValue[1]);
                if(keyValue != null && keyValue.length == 2) {
                    boolean isPreview = false;
                    if(keyValue[0].equals("preview")) {
                        isPreview = keyValue[1].equals("true");
                    }
                }

                if(keyValue != null && keyValue.length == 2 && keyValue[0].equals("id")) {
                    idFromUrl = Integer.parseInt(keyValue[1]);
                    break;
                }
            }
            /*Tukaj zbrišemo obstoječo poteko*/
            if(dbHandler.isMissionPreviewDownloaded(idFromUrl)) {
                /*Zbrišemo obstoječo preview misijo*/
                UserData userData = UserData.getInstance(this);
                // When preview 50 is already stored, this shows the progress bar and deletes it.
                // The deletion removes its entries from questsArr here and then starts
                // DeleteQuestTask, whose deleteDidFinished callback downloads idFromUrl.
                progressBar.setVisibility(View.VISIBLE);
                String sQuestDownload = dbHandler.getMissionPreview(idFromUrl);
                if(sQuestDownload!=null) {
                    QuestDownload questDownload = QuestHandler.parseQuestsDownloaded(sQuestDownload);
                    if(questDownload != null) {
                        Common.toastForUser(this, "Brišem pot");
                        // Removes every quest with this id. The i-- makes up for the shift after
                        // remove, so two neighbouring matches are both removed.
                        for(int i=0; i<userData.questsArr.size(); i++) {
                            Quest quest = userData.questsArr.get(i);
                            if(quest.getIdQuest() == idFromUrl) {
                                userData.questsArr.remove(i);
                                i--;
                            }
                        }
                        Quest quest = userData.getQuest(questDownload.getIdQuestDownload());
                        new DeleteQuestTask(this, DownloadWebViewActivity.this).execute(quest, questDownload, settings.getLanguageString(), userData.userLocation);
                    }
                }
            }
            // Preview mode makes the next downloadQuest skip the already-downloaded check.
            isMissionPreview = true;
        } catch(Exception e) {
            Common.exception(e);
        }

        try {
            // Non-numeric text in etDeleteMe throws NumberFormatException, which is logged; in
            // that case no second download starts.
            int idMission = Integer.parseInt(((EditText)findViewById(R.id.etDeleteMe)).getText().toString());
            downloadQuest(idMission);
        } catch(Exception e) {
            Common.exception(e);
        }
    }

    /**
     * Reads the "id" and "preview" query parameters; with no id found, nothing happens. For
     * "...?id=12&preview=true" with preview 12 already stored, it deletes that row and runs
     * DeleteQuestTask, and deleteDidFinished later calls downloadQuest(12). Without a stored
     * preview, or for a normal link, downloadQuest runs at once.
     */
    private void parseUrl(String url) {
        try {
            idFromUrl = -1;
            boolean isPreview = false;
            URL aURL = new URL(url);
            String query = aURL.getQuery();
            // shouldOverrideUrlLoading calls this only for URLs containing "?id=", so getQuery has
            // a query string to split.
            String[] paramArr = query.split("&");
            for (String param : paramArr) {
                String[] keyValue = param.split("=");
                Common.log(TAG, "key:" + keyValue[0] + " val:" + keyValue[1]);
                // isPreview is OR-accumulated, so the order of parameters does not matter. Only
                // the exact value "true" counts as a preview.
                isPreview = isPreview || (keyValue != null && keyValue.length == 2 && keyValue[0].equals("preview") && keyValue[1].equals("true"));

                // When "id" appears more than once, the last one wins. A non-numeric id throws and
                // ends in the catch below.
                if(keyValue != null && keyValue.length == 2 && keyValue[0].equals("id")) {
                    idFromUrl = Integer.parseInt(keyValue[1]);
                }
            }

            // idFromUrl keeps -1 when no id parameter was found, so no download starts.
            if (idFromUrl >= 0) {
                if(isPreview) {
                    // Set before any deletion, so the download started from deleteDidFinished also
                    // runs in preview mode.
                    isMissionPreview = true;
                    /*Tukaj zbrišemo obstoječo poteko*/
                    if(dbHandler.isMissionPreviewDownloaded(idFromUrl)) {
                        /*Zbrišemo obstoječo preview misijo*/
                        UserData userData = UserData.getInstance(this);
                        progressBar.setVisibility(View.VISIBLE);
                        String sQuestDownload = dbHandler.getMissionPreview(idFromUrl);
                        // The database row is deleted first. The JSON read just before is still
                        // used to build the delete task's arguments.
                        dbHandler.deleteMissionPreview(idFromUrl);

                        if(sQuestDownload!=null) {
                            QuestDownload questDownload = QuestHandler.parseQuestsDownloaded(sQuestDownload);
                            if(questDownload != null) {
                                Common.toastForUser(this, "Brišem pot");
                                Quest quest = userData.getQuest(questDownload.getIdQuestDownload());
                                new DeleteQuestTask(this, DownloadWebViewActivity.this).execute(quest, questDownload, settings.getLanguageString(), userData.userLocation);
                            }
                        }
                    } else {
                        // A preview that is not stored yet is downloaded directly.
                        downloadQuest(idFromUrl);
                    }
                } else {
                    downloadQuest(idFromUrl);
                }
            }
        } catch (Exception ex) {
            Common.exception(ex);
        }
    }

    /**
     * Gatekeeper before any network download. Without wifi it shows the popup. While another
     * download runs, it ignores the call. A normal mission already in downloadQuestsArr closes the
     * screen instead. Otherwise it shows the preloader and starts DownloadQuestTask with the id,
     * language string and preview flag, and requestDownloadQuestFinished continues from there.
     */
    private void downloadQuest(int idMission) {
        if(!Common.isWifi(this)) {
            addPopup(POPUP_INTERNET);
            return;
        }
        if(isDownloading) {
            return;
        }

        // Preview downloads skip this check, because an existing preview copy is replaced rather
        // than reused.
        if(!isMissionPreview) {
            boolean contains = false;
            for (QuestDownload downloadMi : userData.downloadQuestsArr) {
                if (idMission == downloadMi.getIdQuestDownload()) {
                    contains = true;
                    break;
                }
            }
            /*the quest is already downloaded*/
            if (contains) {
                finish();
                return;
            }
        }

        // The keyboard is hidden only when some view holds focus, because its window token is
        // needed.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        addPopupMain();
        // Set before the task starts, so a second tap during the request returns early above.
        isDownloading = true;
        new DownloadQuestTask(this, this).execute(idMission, settings.getLanguageString(), isMissionPreview);
    }

    /**
     * Shows the full-screen preloader with text in the current language and a rotating progress
     * image. stopPopupMain undoes both.
     */
    private void addPopupMain() {
        TextView tvPreloaderMain = (TextView) findViewById(R.id.tvPreloaderMain);
        if (settings.getLanguage() == Settings.LANGUAGE_EN) {
            tvPreloaderMain.setText("Loading the mission to your device. Please wait a moment.");
        } else {
            tvPreloaderMain.setText("Nameščam misijo na vašo napravo. Prosim, počakajte nekaj trenutkov.");
        }
        Animation circleAnimation = AnimationUtils.loadAnimation(this, R.anim.circle_animation);
        imgProgress.startAnimation(circleAnimation);
        rlPopupMain.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the rotation before hiding, so the animation does not keep running on a hidden view.
     */
    private void stopPopupMain() {
        imgProgress.clearAnimation();
        rlPopupMain.setVisibility(View.GONE);
    }

    /**
     * Dispatches header and button clicks by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Ignored while a download runs. Otherwise it steps back in WebView history or
            // finishes, and shows the search bar again at the first page, as onBackPressed does.
            case R.id.btnBackDownload:
                Common.log(TAG, "downloading");
                if(!isDownloading) {
                    audioPlayer("click_single2", 0);
                    if (webView.canGoBack()) {
                        webView.goBack();
                        if (!webView.canGoBack() && rlSecretCode.getVisibility() != View.VISIBLE) {
                            rlSecretCode.setVisibility(View.VISIBLE);
                            Common.log(TAG, "štrudel2");
                        }
                    } else {
                        finish();
                    }
                }
                break;
            // The search button submits the typed code the same way as the keyboard Done action.
            case R.id.btnDownloadSearch:
                getCode(v);
                break;
            case R.id.imgInfoDownload:
                audioPlayer("click_single", 0);
                Common.log(TAG, "info");
                startActivity(new Intent(this, InfoActivity.class));
                break;
            case R.id.imgSettingsDownload:
                audioPlayer("click_single", 0);
                Common.log(TAG, "settings");
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            /*Vnos šifre in kode*/
            case R.id.btnDownloadTag:
                // Only shows a toast with the button name.
                Toast.makeText(this, "btnDownloadTag", Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Finds a raw resource by its file name through getIdentifier and creates a MediaPlayer for
     * it. It starts playback after delay milliseconds through a Handler on the calling thread's
     * looper, and releases the player when playback completes, so each click sound gets a player
     * of its own.
     */
    public void audioPlayer(String audioFileName, int delay) {
        final MediaPlayer mPlayer = MediaPlayer.create(this, getResources().getIdentifier(audioFileName, "raw", getPackageName()));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPlayer.start();
            }
        }, delay);
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mPlayer.release();
            }
        });
    }

    /**
     * Closes the current popup, and removePopup may finish the activity. For a wrong preview code,
     * it shows the search bar again and steps the WebView back off the error page.
     */
    public void didPressClosePopupMain(View view) {
        audioPlayer("click_single", 0);
        removePopup();

        if(popupType == POPUP_WEBVIEW_WRONG_URL){
            if(rlSecretCode.getVisibility() != View.VISIBLE){
                rlSecretCode.setVisibility(View.VISIBLE);
            }

            if (webView.canGoBack()) {
                webView.goBack();
            }


        }
    }

    /**
     * Popup type codes stored in popupType; the code only compares them with each other.
     */
    private final static int POPUP_INTERNET = 1;
    private final static int POPUP_WEBVIEW_WRONG_URL = 2;
    private final static int POPUP_MISSIONS_EMPTY = 3;
    private final static int POPUP_GPS = 4;
    private final static int POPUP_WRONG_LANGUAGE = 9;

    /**
     * Records the type for removePopup and didPressClosePopupMain, fills the title and message in
     * the current language, and slides the popup in. A type not listed here shows empty texts.
     */
    private void addPopup(int type) {
        popupType = type;
        String title = "";
        String desc = "";
        switch (type) {
            case POPUP_INTERNET:
                title = (settings.getLanguage() == Settings.LANGUAGE_EN ? "Warning" : "Opozorilo!");
                desc = settings.getLanguage() == Settings.LANGUAGE_EN ? "No wifi detected" : "Ste brez spletne povezave";
                break;
            case POPUP_WEBVIEW_WRONG_URL:
                title = (settings.getLanguage() == Settings.LANGUAGE_EN ? "Warning" : "Opozorilo!");
                desc = settings.getLanguage() == Settings.LANGUAGE_EN ? "You entered a wrong code." : "Vnesena koda ni prava.";
                break;
            case POPUP_MISSIONS_EMPTY:
                title = (settings.getLanguage() == Settings.LANGUAGE_EN ? "Warning" : "Opozorilo!");
                desc = settings.getLanguage() == Settings.LANGUAGE_EN ? "Enter code of a secret mission or choose a mission from the list below." : "Vnesite kodo skrivne misije ali izberite eno izmed javno objavljenih misij iz spodnjega seznama.";
                break;
            case POPUP_GPS:
                title = (settings.getLanguage() == Settings.LANGUAGE_EN ? "Warning" : "Opozorilo!");
                desc = settings.getLanguage() == Settings.LANGUAGE_EN ? "No user location detected. Please turn on your GPS settings." : "Ni podatka o lokaciji uporabnika. V nastavitvah je potrebno omogočiti možnost Lokacije.";
                break;
            case POPUP_WRONG_LANGUAGE:
                title = (settings.getLanguage() == Settings.LANGUAGE_EN ? "Warning" : "Opozorilo");
                desc = settings.getLanguage() == Settings.LANGUAGE_EN ? "Mission is only available in Slovene." : "Misija je prilagojena za angleški uporabniški vmesnik.";
                break;
        }
        tvPopUpTitle.setText(title);
        tvPopUpMessage.setText(desc);
        llPopUp.setVisibility(View.VISIBLE);
        Common.addAnimationPopupUP(getWindow(), llPopUp, findViewById(R.id.llPopUp_popup));
    }

    /**
     * The GPS and wrong-language popups come only from requestDownloadQuestFinished, when a
     * mission cannot be set up. Closing either of them ends this screen.
     */
    private void removePopup() {
        llPopUp.setVisibility(View.GONE);
        Common.addAnimationPopupDOWN(getWindow(), llPopUp, findViewById(R.id.llPopUp_popup));

        if(popupType == POPUP_GPS) {
            Common.log(TAG,"kill view OK");
            finish();
        } else if(popupType == POPUP_WRONG_LANGUAGE) {
            Common.log(TAG,"wrong language");
            finish();
        }
    }

    /**
     * Callback of the secret-code lookup. On success it starts the download of the returned
     * mission id; on failure it does nothing here.
     */
    @Override
    public void responseSecretCode(boolean success, int idMi) {
        if(success) {
            downloadQuest(idMi);
        }
    }

    /**
     * Callback of DeleteQuestTask after an old preview copy is removed. It hides the progress bar
     * and downloads the mission parsed into idFromUrl, with preview mode already set.
     */
    @Override
    public void deleteDidFinished() {
        Common.log(TAG,"deleteDidFinished:"+idFromUrl);
        progressBar.setVisibility(View.GONE);
        downloadQuest(idFromUrl);
    }

    /**
     * On HTTP 200 it parses the mission. A language mismatch shows the wrong-language popup. A
     * TYPE_RANDOM_FREE mission with GPS off shows the GPS popup. Otherwise it starts the zip
     * download. If parsing gives null, it ends the download and reopens llPopUp with whatever
     * title and message it held last. Any other HTTP code just ends the download quietly.
     */
    @Override
    public void requestDownloadQuestFinished(int code, String response) {
        if (code == HttpURLConnection.HTTP_OK) {
            QuestDownload questDownload = QuestHandler.parseQuestsDownloaded(response);

            // The mission's language code is compared with settings.getLanguageStringNew.
            if (questDownload != null && !questDownload.getLang().equals(settings.getLanguageStringNew())) {
                addPopup(POPUP_WRONG_LANGUAGE);
            } else if ((questDownload != null && questDownload.getMissionType() == Quest.TYPE_RANDOM_FREE && !Common.isGpsEnabled(this))) {
                addPopup(POPUP_GPS);
            } else {
                if(questDownload != null) {
                    // Stored before the zip task starts, because requestDownloadZipFinished and
                    // the later steps read these fields.
                    this.questDownload = questDownload;
                    this.sQuestDownload = response;
                    new DownloadZipTask(this, this).execute(questDownload.getIdQuestDownload(), isMissionPreview);
                } else {
                    isDownloading = false;
                    stopPopupMain();
                    llPopUp.setVisibility(View.VISIBLE);
                    Common.addAnimationPopupUP(getWindow(), llPopUp, findViewById(R.id.llPopUp_popup));
                }
            }
        } else {
            isDownloading = false;
            stopPopupMain();
        }
    }

    /**
     * Shows download progress as a percentage; 37 becomes "37%", because "%%" prints a literal
     * percent sign.
     */
    @Override
    public void currentProgress(int currentProgress) {
        Common.log(TAG, "progress:" + currentProgress);
        tvPreloaderProgress.setText(String.format("%d%%", currentProgress));
    }

    /**
     * Always ends the download state and hides the preloader. Only Constants.SUCCESS goes on to
     * register the mission and start the card check.
     */
    @Override
    public void requestDownloadZipFinished(int code) {
        Common.log(TAG, "zip downloading:" + code);
        isDownloading = false;
        stopPopupMain();

        if (code == Constants.SUCCESS) {
            /*ZIP FILE IS SAVED*/
            Quest quest = null;
            // Looks for the mission already present in questsArr; quest stays null when it is
            // absent.
            for(Quest q : userData.questsArr) {
                if(questDownload.getIdQuestDownload() == q.getIdQuest()) {
                    quest = q;
                    break;
                }
            }

            // For a preview, any quest with this id is replaced by the freshly parsed one, and the
            // JSON is saved as the mission preview. The matching downloadQuestsArr entry is
            // replaced too, so a downloaded preview appears once in each list.
            if(isMissionPreview) {
                Quest questFromJSON = QuestHandler.parseOneQuests(sQuestDownload);
                // i-- makes up for the shift after remove, so consecutive matches are all removed.
                for(int i=0; i<userData.questsArr.size(); i++) {
                    Quest questTmp = userData.questsArr.get(i);
                    if(questFromJSON.getIdQuest() == questTmp.getIdQuest()) {
                        userData.questsArr.remove(i);
                        i--;
                    }
                }
                userData.questsArr.add(questFromJSON);
                quest = questFromJSON;
                dbHandler.addMissionPreview(questFromJSON.getIdQuest(), sQuestDownload);

                /*Zbrišemo vsako downloadMission*/
                for(int i=0; i<userData.downloadQuestsArr.size(); i++) {
                    QuestDownload questDownloadTmp = userData.downloadQuestsArr.get(i);
                    if(questDownloadTmp.getIdQuestDownload() == questDownload.getIdQuestDownload()) {
                        userData.downloadQuestsArr.remove(i);
                        i--;
                    }
                }
                userData.downloadQuestsArr.add(questDownload);
            } else {
                /*Normal download mission*/
                userData.downloadQuestsArr.add(questDownload);
                // a mission not in the list (a secret one) has its own JSON for the path and cards
                if(quest == null) {
                    // A mission missing from questsArr is built from the downloaded JSON, so the
                    // card check below still gets a quest.
                    quest = QuestHandler.parseOneQuests(sQuestDownload);
                }
            }

            // Sets the starting state. A linear mission makes its first sight visible: the preview
            // path takes it from the parsed quest and the normal path from sightDownloadArr, and
            // either list needs at least one element. A random-free mission builds a path from the
            // user's location.
            switch (questDownload.getMissionType()) {
                case Quest.TYPE_LINEAR:
                    if(isMissionPreview) {
                        Quest tmpQuest = QuestHandler.parseOneQuests(sQuestDownload);
                        Sight firstSight = tmpQuest.sightsArr.get(0);
                        QuestHandler.setSightVisible(this, tmpQuest.getIdQuest(), firstSight.getIdSight());
                    } else {
                        /*Setam prvo točko*/
                        SightDownload sightDownload = questDownload.sightDownloadArr.get(0);
                        QuestHandler.setSightVisible(this, questDownload.getIdQuestDownload(), sightDownload.getIdSight());
                    }
                    break;
                case Quest.TYPE_RANDOM_FREE:
                    LocationHelper.generatFreeLinearPath(this, quest, userData.userLocation);
                    break;
                default:
                    break;
            }

            /*priprava poti za download na napravi*/
            QuestHandler.saveQuestDownload(this, questDownload.getIdQuestDownload(), sQuestDownload, settings.getLanguageString());
            // When the server sends no colour, this takes the current app colour and advances the
            // shared colour index. It stores that colour for this mission and marks it as
            // app-assigned.
            if (questDownload.getColor() == null) {
                String color = ColorHelper.getColor(this);
                ColorHelper.incrementIndex(this);
                ColorHelper.saveColorForQuest(this, questDownload.getIdQuestDownload(), color);
                ColorHelper.saveIsColorApp(this, questDownload.getIdQuestDownload(), true);
            }

            // Shows the progress bar for the card check; cardCheckDownloadFinished hides it.
            progressBar.setVisibility(View.VISIBLE);

            new CardCheckDownloadTask(DownloadWebViewActivity.this, DownloadWebViewActivity.this).execute(quest);
        }
    }

    /**
     * A preview on wifi first runs DownloadPreviewZipFinishedTask, whose callback shows the
     * offline-maps prompt. Every other case shows the same prompt at once.
     */
    @Override
    public void cardCheckDownloadFinished() {
        progressBar.setVisibility(View.GONE);
        if(isMissionPreview && Common.isWifi(this)) {
            new DownloadPreviewZipFinishedTask(this).execute(questDownload.getIdQuestDownload());
        } else {
            llPopUpOfflineMaps.setVisibility(View.VISIBLE);
            Common.addAnimationPopupUP(getWindow(), llPopUpOfflineMaps, findViewById(R.id.llPopUpOfflineMaps_popup));
            if (settings.getLanguage() == Settings.LANGUAGE_EN) {
                tvPopUpOfflineMaps.setText("Would you like to download offline maps?");
                btnUpdateYup.setText("YES");
                btnUpdateNoo.setText("NO");
            } else {
                tvPopUpOfflineMaps.setText("Ali želite prenesti še zemljevide za brezpovezavni način?");
                btnUpdateYup.setText("DA");
                btnUpdateNoo.setText("NE");
            }
        }
    }

    /**
     * Shows the offline-maps prompt whatever the result code is, so a preview always reaches the
     * same choice as a normal download.
     */
    @Override
    public void requestDownloadPreviewZipFinished(int result) {
        llPopUpOfflineMaps.setVisibility(View.VISIBLE);
        Common.addAnimationPopupUP(getWindow(), llPopUpOfflineMaps, findViewById(R.id.llPopUpOfflineMaps_popup));
        if (settings.getLanguage() == Settings.LANGUAGE_EN) {
            tvPopUpOfflineMaps.setText("Would you like to download offline maps?");
            btnUpdateYup.setText("YES");
            btnUpdateNoo.setText("NO");
        } else {
            tvPopUpOfflineMaps.setText("Ali želite prenesti še zemljevide za brezpovezavni način?");
            btnUpdateYup.setText("DA");
            btnUpdateNoo.setText("NE");
        }
    }

    /**
     * NO opens StartQuestActivity for the downloaded quest and finishes. YES with wifi sets
     * isOfflineMapsDownload, records the choice for random-free missions and opens
     * UpdateMapActivity, and onResume continues afterwards. YES without wifi records false for
     * random-free missions and shows the prompt again.
     */
    public void didPressBtnOfflineMaps(View view) {
        audioPlayer("click_single", 0);
        llPopUpOfflineMaps.setVisibility(View.GONE);
        Common.addAnimationPopupDOWN(getWindow(), llPopUpOfflineMaps, findViewById(R.id.llPopUpOfflineMaps_popup));
        switch (view.getId()) {
            case R.id.btnUpdateNoo:
                // Logs each quest's name and id before the quest starts.
                for(Quest q : userData.questsArr) {
                    Common.log(TAG, "hhh1:"+q.getName() + " id:"+q.getIdQuest());
                }
                Intent intent = new Intent(this, StartQuestActivity.class);
                intent.putExtra("questID", this.questDownload.getIdQuestDownload());
                startActivity(intent);
                finish();
                break;
            case R.id.btnUpdateYup:
                if (Common.isWifi(this)) {
                    this.isOfflineMapsDownload = true;
                    if(this.questDownload.getMissionType() == Quest.TYPE_RANDOM_FREE) {
                        QuestHandler.saveRandomFreeOfflineMapPressed(this, this.questDownload.getIdQuestDownload(), true);
                    }
                    // Reuses the intent variable declared in the NO case, because all switch cases
                    // share one scope.
                    intent = new Intent(this, UpdateMapActivity.class);
                    intent.putExtra("questID", this.questDownload.getIdQuestDownload());
                    startActivity(intent);
                } else {
                    if(this.questDownload.getMissionType() == Quest.TYPE_RANDOM_FREE) {
                        QuestHandler.saveRandomFreeOfflineMapPressed(this, this.questDownload.getIdQuestDownload(), false);
                    }
                    llPopUpOfflineMaps.setVisibility(View.VISIBLE);
                    Common.addAnimationPopupUP(getWindow(), llPopUpOfflineMaps, findViewById(R.id.llPopUpOfflineMaps_popup));
                    if (settings.getLanguage() == Settings.LANGUAGE_EN) {
                        tvPopUpOfflineMaps.setText("Would you like to download offline maps?");
                        btnUpdateYup.setText("YES");
                        btnUpdateNoo.setText("NO");
                    } else {
                        tvPopUpOfflineMaps.setText("Ali želite prenesti še zemljevide za brezpovezavni način?");
                        btnUpdateYup.setText("DA");
                        btnUpdateNoo.setText("NE");
                    }
                }
                break;
        }
    }

    /*MAPA*/
    protected synchronized void buildGoogleApiClient() {
        // Builds the client with this activity as connection and failure listener and adds the
        // LocationServices API. It then prepares the location request. onStart's error path calls
        // this again, which replaces the client.
        Log.i(TAG, "Building GoogleApiClient");
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        createLocationRequest();
    }

    /**
     * High-accuracy updates every 5 s, accepted at most every 2.5 s.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Requires a connected client and granted location permission. Fixes arrive in
     * onLocationChanged.
     */
    protected void startLocationUpdates() {

        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    /**
     * Detaches this listener; it is called when paused and after the first fix.
     */
    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    /**
     * Caches the last known location and its time when none is held yet, then starts updates. The
     * catalogue itself loads only from the first fix in onLocationChanged.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(TAG, "Connected to GoogleApiClient");
        if (mCurrentLocation == null) {
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
        }
        if (mRequestingLocationUpdates) {
            startLocationUpdates();
        }
        startLocationUpdates();
    }

    /**
     * Shows the coordinates as a toast and saves the fix to userData.userLocation, which
     * loadWebView(true) reads. One fix is enough, so updates are stopped before the catalogue
     * loads with coordinates.
     */
    @Override
    public void onLocationChanged(Location location) {
        Common.toast(this,location.getLatitude()+" "+location.getLongitude());
        Common.log("DownloadWebViewActivity","onLocationChanged:"+location.getLatitude()+" "+location.getLongitude());
        if (location == null) {
            return;
        }
        mCurrentLocation = location;
        mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
        userData.userLocation = location;
        stopLocationUpdates();
        loadWebView(true);
    }

    /**
     * Reconnects at once after a suspension.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "Connection suspended");
        mGoogleApiClient.connect();
    }

    /**
     * Without a location client, falls back to the catalogue without coordinates.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
        loadWebView(false);
    }

    /**
     * Only the first grant result is checked, which is fine location, the first one requested. On
     * a grant it connects the client, or starts updates if it is already connected. A denial or an
     * empty result loads the catalogue without coordinates. Other request codes go to the
     * superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == Constants.PERMISSION_LOCATION) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.connect();
                } else {
                    startLocationUpdates();
                }
            } else {
                loadWebView(false);
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
