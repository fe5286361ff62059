/*
 * Shows one quest's details (thumbnail, name, start-point name, duration, challenge count and HTML
 * description) in English or Slovenian, and downloads the quest when the user presses Download
 * while on wifi. The download runs in two stages. DownloadQuestTask fetches the quest JSON, and
 * requestDownloadQuestFinished parses it and starts DownloadZipTask. requestDownloadZipFinished
 * then records the download, unlocks the first sight for some mission types, saves the JSON and
 * offers offline maps. The isDownloading flag is shared by the download button, the back handling
 * and the wifi receiver, so a second download cannot start and leaving mid-download only shows a
 * popup.
 */
package si.quatelor.naturequest.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import si.quatelor.naturequest.R;
import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.helper.Constants;
import si.quatelor.naturequest.helper.QuestHandler;
import si.quatelor.naturequest.interfacess.IDownloadQuest;
import si.quatelor.naturequest.interfacess.IDownloadZip;
import si.quatelor.naturequest.model.Game;
import si.quatelor.naturequest.model.Museum;
import si.quatelor.naturequest.model.Photo;
import si.quatelor.naturequest.model.Quest;
import si.quatelor.naturequest.model.QuestDownload;
import si.quatelor.naturequest.model.Settings;
import si.quatelor.naturequest.model.SightDownload;
import si.quatelor.naturequest.model.UserData;
import si.quatelor.naturequest.web_service.DownloadQuestTask;
import si.quatelor.naturequest.web_service.DownloadZipTask;

/**
 * Serves as the click listener for back, info and settings, and as the callback target of both
 * download tasks; the download and popup buttons reach the public didPress methods, which are not
 * registered here.
 */
public class DownloadActivity extends Activity implements View.OnClickListener, IDownloadQuest, IDownloadZip {
    private static final String TAG = "jdoe DownloadActivity TAG";

    public static final int DOWNLOAD_TYPE_QUEST = 1;
    public static final int DOWNLOAD_TYPE_OFFLINE_MAP = 2;

    private ImageView imgInfo, imgSettings, imgThumb;
    private TextView tvHeader, tvIndoorOutdoor, tvNumberOfMysteries, tvDuration, tvTitle, tvSubtitle, tvPopupTitle, tvPopupMessage;

    private TextView tvPopUpTitleDownloading, tvPopUpMessageDownloading;
    private TextView tvPopUpTitleErrorDownloading, tvPopUpMessageErrorDownloading;
    private WebView webViewContent;
    private Button btnBack, btnDownload;

    private LinearLayout llPopUp, llPopUpDownloading, llPopUpErrorDownloading;
    private Settings settings;
    private UserData userData;
    /**
     * Created once in onCreate, registered in every onResume that does not finish the screen, and
     * unregistered in onPause.
     */
    private WifiNotifier wifiNotifire;
    /**
     * True from a Download press until a task reports failure or the zip finishes; while true,
     * further presses are ignored and back shows the downloading popup.
     */
    private boolean isDownloading = false;
    /**
     * Set true only after a successful zip; cleared when a new download starts or the zip fails.
     */
    private boolean isDownloadCompleted = false;
    /**
     * Set by WifiNotifier when wifi drops during a download; reset when a download starts and when
     * the zip callback arrives.
     */
    private boolean isDownloadCanceled = false;

    private Quest questDetail;
    /**
     * Parsed result of the first stage, kept until the zip stage succeeds and it is added to
     * userData.
     */
    private QuestDownload questDownload;

    private Context context;
    /**
     * Raw JSON text of the first stage, written out by saveQuestDownload only once the zip has
     * succeeded.
     */
    private String sQuestDownload;

    private int downloadType;
    private LinearLayout llPopUpOfflineMaps;
    private TextView tvPopUpOfflineMaps;

    /**
     * Set when the user accepts offline maps, so that the next onResume (on return from the map
     * screen) forwards to the quest start screen.
     */
    private boolean isOfflineMapsDownload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is started before the layout and data are loaded, so failures in the
        // rest of onCreate can be reported.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.download_activity);

        btnBack = (Button) findViewById(R.id.btnBackDownload);

        imgInfo = (ImageView) findViewById(R.id.imgInfoDownload);
        imgSettings = (ImageView) findViewById(R.id.imgSettingsDownload);
        tvHeader = (TextView) findViewById(R.id.tvHeaderDownload);

        tvIndoorOutdoor = (TextView) findViewById(R.id.tvIndoorOutdoor);
        tvNumberOfMysteries = (TextView) findViewById(R.id.tvMysteris);
        tvDuration = (TextView) findViewById(R.id.tvDuration);
        imgThumb = (ImageView) findViewById(R.id.imgThumbDownloadQuest);
        tvTitle = (TextView) findViewById(R.id.tvTitleQuestDownload);
        tvSubtitle = (TextView) findViewById(R.id.tvSubtitleQuestDownload);
        webViewContent = (WebView) findViewById(R.id.webViewContentQuestDownload);
        webViewContent.setBackgroundColor(Color.TRANSPARENT);

        btnDownload = (Button) findViewById(R.id.btnDownloadQuestDownload);

        llPopUp = (LinearLayout) findViewById(R.id.llPopUpNoWifi);
        tvPopupTitle = (TextView) findViewById(R.id.tvPopUpTitleNoWifi);
        tvPopupMessage = (TextView) findViewById(R.id.tvPopUpMessageNoWifi);

        llPopUpDownloading = (LinearLayout) findViewById(R.id.llPopUpDownloading);
        tvPopUpTitleDownloading = (TextView) findViewById(R.id.tvPopUpTitleDownloading);
        tvPopUpMessageDownloading = (TextView) findViewById(R.id.tvPopUpMessageDownloading);

        llPopUpErrorDownloading = (LinearLayout) findViewById(R.id.llPopUpErrorDownloading);
        tvPopUpTitleErrorDownloading = (TextView) findViewById(R.id.tvPopUpTitleErrorDownloading);
        tvPopUpMessageErrorDownloading = (TextView) findViewById(R.id.tvPopUpMessageErrorDownloading);

        llPopUpOfflineMaps = (LinearLayout) findViewById(R.id.llPopUpOfflineMaps);
        tvPopUpOfflineMaps = (TextView) findViewById(R.id.tvPopUpOfflineMaps);

        btnBack.setOnClickListener(this);
        imgInfo.setOnClickListener(this);
        imgSettings.setOnClickListener(this);

        wifiNotifire = new WifiNotifier();
        userData = UserData.getInstance(this);
        settings = Settings.getInstance(this);
        // Called before the quest lookup below, which reads from the same userData instance.
        QuestHandler.getUserData(this, userData, settings.getLanguageString());

        // A missing extra gives -1; the quest and museum found here are used without null checks,
        // so the caller must pass an ID that userData knows.
        int questID = getIntent().getIntExtra("questID", -1);
        questDetail = userData.getQuest(questID);
        Museum museum = userData.getMuseum(questDetail.getStartPointId());
        String title = null;
        String subTitle = null;

        if (settings.getLanguage() == Settings.LANGUAGE_EN) {
            // Only the exact value "in" counts as indoor; anything else, including a different
            // case, is shown as outdoor.
            title = (questDetail.getType().equals("in")) ? "Indoor" : "Outdoor";
            subTitle = (questDetail.getNumberOfMysteries() + " mysteries");

            tvPopupTitle.setText("Warning");
            tvPopupMessage.setText("No wifi detected");

            tvPopUpTitleDownloading.setText("Warning");
            tvPopUpMessageDownloading.setText("Downloading the mission, please wait a moment.");

            tvPopUpTitleErrorDownloading.setText("Warning!");
            tvPopUpMessageErrorDownloading.setText("Error downloading mission.");
        } else {
            title = (questDetail.getType().equals("in")) ? "Razstava" : "Na poti";
            subTitle = (questDetail.getNumberOfMysteries() + " skrivnosti");

            tvPopupTitle.setText("Opozorilo!");
            tvPopupMessage.setText("Ste brez spletne povezave");

            tvPopUpTitleDownloading.setText("Opozorilo!");
            tvPopUpMessageDownloading.setText("Prenešam misijo, prosimo počakajte trenutek.");

            tvPopUpTitleErrorDownloading.setText("Opozorilo!");
            tvPopUpMessageErrorDownloading.setText("Prišlo je do problema pri prenosu podatkov.");
        }

        // The thumbnail is loaded through Common from the name stored on the quest.
        Bitmap bitmap = Common.loadImage(this, questDetail.getThumb());
        imgThumb.setImageBitmap(bitmap);
        // This indoor/outdoor text is replaced further down by the challenge-count text, so the
        // count is what stays on screen.
        tvIndoorOutdoor.setText(title);
        tvNumberOfMysteries.setText(questDetail.getDistance());
        // Four spaces on each side pad the duration text inside its view.
        tvDuration.setText("    " + questDetail.getDuration() + "    ");

        tvTitle.setText(questDetail.getName());
        tvSubtitle.setText(museum.getName());

        Common.log(TAG, "duration:" + questDetail.getDuration());
        Common.log(TAG, "distance:" + questDetail.getDistance());

        // The header, the button label and the challenge count are set per language, e.g. 5
        // challenges gives "5 challenges" in English or "5 Izzivov" otherwise.
        if (settings.getLanguage() == Settings.LANGUAGE_EN) {
            tvHeader.setText("MISSION DESCRIPTION");
            btnDownload.setText("Download");
            String numOfChallenges = String.format("%d challenges", questDetail.getNumberOfMysteries());
            tvIndoorOutdoor.setText(numOfChallenges);
        } else {
            tvHeader.setText("PREDSTAVITEV");
            btnDownload.setText("Naloži");
            String numOfChallenges = String.format("%d Izzivov", questDetail.getNumberOfMysteries());
            tvIndoorOutdoor.setText(numOfChallenges);
        }

        // Kept for the download callbacks, which pass it to QuestHandler.
        context = this;

        // One analytics event carrying the quest name is logged each time the activity is created,
        // including re-creation.
        CustomEvent event = new CustomEvent("Prenos misije");
        event.putCustomAttribute("Prenos misije", questDetail.getName());
        Answers.getInstance().logCustom(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so a font size changed in settings shows when the user
        // returns.
        loadWebViewContent();

        // A quest chosen for zooming elsewhere closes this screen without registering the
        // receiver; onPause's try/catch absorbs the unregister of a receiver that was never
        // registered.
        if (userData.questIdForZoom >= 0) {
            this.finish();
        } else {
            registerWifiNotifire();
        }

        // On return from the offline map screen, forwards to the quest start screen; this check
        // runs even if finish() was already called above.
        if (isOfflineMapsDownload) {
            Intent intent = new Intent(DownloadActivity.this, StartQuestActivity.class);
            intent.putExtra("questID", questDetail.getIdQuest());
            startActivity(intent);
            this.finish();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterWifiNotifire();
    }

    @Override
    public void onBackPressed() {
        // While a download runs, back shows the downloading popup instead of leaving, so the
        // running callbacks still have their views.
        if (isDownloading) {
            llPopUpDownloading.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    private void loadWebViewContent() {
        // The first placeholder takes the font size and the second the quest description, which is
        // inserted as raw HTML; for example, size 16 gives "font-size: 16" with no unit.
        final String html = "<html><head> <meta charset=\"utf-8\"> <style type=\"text/css\"> body{ color: rgb(71, 75, 84); font-size: %d; }  </style></head><body>%s</body></html>";
        // The float setting is truncated, e.g. 16.7 becomes 16.
        int fz = (int) settings.getFontSize();
        String content = String.format(html, fz, questDetail.getDescription());

        // A null base URL and history URL are passed; the page is loaded from the string only.
        webViewContent.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBackDownload:
                // Same rule as onBackPressed: the screen is not closed while a download runs.
                if (isDownloading) {
                    llPopUpDownloading.setVisibility(View.VISIBLE);
                } else {
                    finish();
                }
                break;
            case R.id.imgInfoDownload:
                Intent intentInfo = new Intent(this, InfoActivity.class);
                startActivity(intentInfo);
                break;
            case R.id.imgSettingsDownload:
                Intent intentSettings = new Intent(this, SettingsActivity.class);
                startActivity(intentSettings);
                break;
        }
    }

    /**
     * Wifi is checked first, so without wifi only the popup appears and no flag changes; a press
     * during a running download does nothing.
     */
    public void didPressBtnDownload(View view) {
        if (Common.isWifi(this) == false) {
            llPopUp.setVisibility(View.VISIBLE);
            return;
        }

        if (!isDownloading) {
            // All three flags are reset together, so a cancel or completion from an earlier
            // attempt does not carry into this one.
            isDownloading = true;
            isDownloadCompleted = false;
            isDownloadCanceled = false;

            DownloadQuestTask downloadQuestTask = new DownloadQuestTask(this, this);
            // The quest ID and language string are passed to the task, and its result comes back
            // through requestDownloadQuestFinished.
            downloadQuestTask.execute(questDetail.getIdQuest(), settings.getLanguageString());
        }
    }

    /**
     * On status 200 with a parse result the raw response is kept so it can be saved after the zip
     * arrives, and the zip download starts. Anything else shows the download error popup.
     */
    @Override
    public void requestDownloadQuestFinished(int statusCode, String response) {
        switch (statusCode) {
            case HttpURLConnection.HTTP_OK: {

                QuestDownload questDownload = QuestHandler.parseQuestsDownloaded(response);

                if (questDownload != null) {
                    this.questDownload = questDownload;
                    this.sQuestDownload = response;
                    DownloadZipTask downloadZipTask = new DownloadZipTask(this, this);
                    // Zip progress arrives through currentProgress and the outcome through
                    // requestDownloadZipFinished.
                    downloadZipTask.execute(questDetail.getIdQuest());
                } else {
                    // A 200 response that does not parse clears the flag, so Download can be
                    // pressed again after the error popup.
                    isDownloading = false;
                    llPopUpErrorDownloading.setVisibility(View.VISIBLE);
                }
            }
            break;
            default:
                // Any other status failed too: the same popup, and Download can be pressed again.
                isDownloading = false;
                llPopUpErrorDownloading.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Progress callback from the zip task; the value goes onto the button label, e.g. 42 gives
     * "DOWNLOADING (42%)", where %% prints a literal percent sign; no clamping happens here.
     */
    @Override
    public void currentProgress(int progress) {
        Common.log(TAG, "dowloadActicity:" + progress);

        String progressS = "";
        if (settings.getLanguage() == Settings.LANGUAGE_EN) {
            progressS = String.format("DOWNLOADING (%d%%)", progress);
        } else {
            progressS = String.format("NALAGAM (%d%%)", progress);
        }

        btnDownload.setText(progressS);
    }

    @Override
    public void requestDownloadZipFinished(int status) {
        Common.toast(this, "Konex prensos");

        // Both flags are cleared before branching, so either outcome leaves the Download button
        // usable again.
        isDownloading = false;
        isDownloadCanceled = false;

        if (status == Constants.SUCCESS) {
            // Forces the label to 100% whatever the last reported progress was.
            setProgressDownload(100);
            isDownloadCompleted = true;
        } else {

            isDownloadCompleted = false;
            Common.log(TAG, "error pri downloadnju");
            // The label goes back to 0% and the error popup shows; the early return means nothing
            // is recorded or saved for a failed zip.
            setProgressDownload(0);

            llPopUpErrorDownloading.setVisibility(View.VISIBLE);

            return;
        }

        // The download is recorded in the in-memory list only after the zip has succeeded.
        userData.downloadQuestsArr.add(questDownload);

        // for these mission types the first sight is made visible right away
        int missionType = questDetail.getMissionType();
        switch (missionType) {
            // Free missions leave every sight as it is.
            case Quest.TYPE_FREE:

                break;
            case Quest.TYPE_LINEAR:
            case Quest.TYPE_FREE_WITH_HIDDEN_POINTS:
            case Quest.TYPE_LINEAR_GAME_TREE_DECISION:
                // Empty sight lists are skipped, since get(0) would throw on them.
                if (!questDetail.sightsArr.isEmpty()) {
                    QuestHandler.setSightVisible(context, questDetail.getIdQuest(), questDetail.sightsArr.get(0).getIdSight());
                }
                break;
        }

        // The quest JSON is saved with the recorded download; the offline map offer is shown only
        // if wifi is still connected when the zip finishes.
        QuestHandler.saveQuestDownload(context, questDownload.getIdQuestDownload(), sQuestDownload, settings.getLanguageString());
        if (Common.isWifi(this)) {
            llPopUpOfflineMaps.setVisibility(View.VISIBLE);

            // The offer text follows the language setting, like the other popups.
            if (settings.getLanguage() == Settings.LANGUAGE_EN) {
                tvPopUpOfflineMaps.setText("Would you like to download offline maps?");
            } else {
                tvPopUpOfflineMaps.setText("Ali želite prenesti še zemljevide za brezpovezavni način?");
            }
        }
    }

    /**
     * Uses the same label format as currentProgress; it is used for the fixed 0 and 100 values.
     */
    private void setProgressDownload(int progress) {
        String progressS = "";
        if (settings.getLanguage() == Settings.LANGUAGE_EN) {
            progressS = String.format("DOWNLOADING (%d%%)", progress);
        } else {
            progressS = String.format("NALAGAM (%d%%)", progress);
        }

        btnDownload.setText(progressS);
    }

    public void didPressClosePopupNoWifi(View view) {
        llPopUp.setVisibility(View.GONE);
    }

    public void didPressClosePopupErrorDownloading(View view) {
        llPopUpErrorDownloading.setVisibility(View.GONE);
    }

    /**
     * Shared handler for the yes and no buttons of the offline-map popup, told apart by view ID;
     * both popups are hidden first, so only the chosen branch decides what shows next.
     */
    public void didPressBtnOfflineMaps(View view) {

        llPopUpDownloading.setVisibility(View.GONE);
        llPopUpOfflineMaps.setVisibility(View.GONE);

        switch (view.getId()) {
            case R.id.btnUpdateYup:
                // Wifi is checked again because it can drop after the offer appeared; without it,
                // the offer is shown again so the user can retry or decline.
                if (Common.isWifi(this)) {
                    // Set before the map screen starts, so onResume on return sends the user on to
                    // the quest start screen.
                    isOfflineMapsDownload = true;
                    Intent intent = new Intent(DownloadActivity.this, UpdateMapActivity.class);
                    intent.putExtra("questID", questDetail.getIdQuest());
                    startActivity(intent);
                } else {
                    llPopUpOfflineMaps.setVisibility(View.VISIBLE);

                    if (settings.getLanguage() == Settings.LANGUAGE_EN) {
                        tvPopUpOfflineMaps.setText("Would you like to download offline maps?");
                    } else {
                        tvPopUpOfflineMaps.setText("Ali želite prenesti še zemljevide za brezpovezavni način?");
                    }

                }

                break;
            // Declining goes straight to the quest start screen and finishes this one, so back
            // does not return to the download page.
            case R.id.btnUpdateNoo: {
                Intent intent = new Intent(DownloadActivity.this, StartQuestActivity.class);
                intent.putExtra("questID", questDetail.getIdQuest());
                startActivity(intent);
                this.finish();
                break;
            }

        }
    }

    public void didPressClosePopupDownloading(View view) {
        llPopUpDownloading.setVisibility(View.GONE);
    }

    /**
     * The receiver is registered for ConnectivityManager.CONNECTIVITY_ACTION broadcasts.
     */
    private void registerWifiNotifire() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiNotifire, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void unregisterWifiNotifire() {
        // unregisterReceiver throws when the receiver is not registered, as after an onResume that
        // finished early, so the exception is caught and only printed.
        try {
            if (wifiNotifire != null) {
                unregisterReceiver(wifiNotifire);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * On each connectivity broadcast, a drop of wifi during a download shows the no-wifi popup and
     * marks the download canceled; regaining wifi only logs.
     */
    class WifiNotifier extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Common.log(TAG, "is wifi: " + Common.isWifi(DownloadActivity.this));

            if (Common.isWifi(context)) {
                Common.log(TAG, "connected");
            } else {

                if (isDownloading) {
                    llPopUp.setVisibility(View.VISIBLE);
                    isDownloadCanceled = true;
                }
            }

        }
    }

    /**
     * Takes the quest JSON and an onlyParse flag, counts progress steps from the JSON, parses it
     * and, unless onlyParse is set, downloads and saves every image it names, publishing progress.
     * It adds the result to userData unless the download was canceled.
     */
    class ParseDownloadQuestTask extends AsyncTask<Object, Integer, Integer> {
        /**
         * Only ERROR_UNKNOWN and SUCCESS are returned by doInBackground; the other codes appear
         * only as cases in onPostExecute.
         */
        private static final int ERROR_UNKNOWN = 0;
        private static final int ERROR_HTTP = 1;
        private static final int ERROR_CONNECTION_TIMEOUT = 2;
        private static final int ERROR_SERVER_DATA_MISSING = 3;
        private static final int ERROR_USERNAME_PASSWORD = 4;
        private static final int SUCCESS = 5;

        @Override
        protected Integer doInBackground(Object... params) {
            // Casts happen before any try block, so wrong or missing parameters throw out of the
            // task.
            String jsonResponse = (String) params[0];
            boolean onlyParse = (boolean) params[1];

            int status = ERROR_UNKNOWN;

            // A null response returns ERROR_UNKNOWN at once, leaving the flags unchanged.
            if (jsonResponse == null) {
                return status;
            }

            try {

                JSONObject jObj = new JSONObject(jsonResponse);

                float done = 0.0f;
                // Counting starts at 4 units and adds one per point, one per challenge with a
                // photo and one per difference or overlay challenge; e.g. 2 points with one
                // difference challenge that has a photo gives 4+2+1+1 = 8 steps.
                float step = 4.0f;

                // A malformed points array stops the counting but keeps the steps counted so far,
                // and parsing goes on.
                try {
                    JSONArray jPointsArr = jObj.getJSONArray("points");
                    for (int ii = 0; ii < jPointsArr.length(); ii++) {
                        JSONObject jPoint = jPointsArr.getJSONObject(ii);
                        step++;

                        JSONArray jChallengesArr = jPoint.getJSONArray("challenge");
                        for (int kk = 0; kk < jChallengesArr.length(); kk++) {
                            JSONObject jChallenge = jChallengesArr.getJSONObject(kk);

                            if (jChallenge.has("photo")) {
                                step++;
                            }

                            String type = jChallenge.getString("type");
                            if (type.equals("difference")) {
                                step++;
                            }

                            if (type.equals("overlay")) {
                                step++;
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // step is at least 4, so there is no division by zero and one step is at most 25;
                // with 8 steps each is 12.5.
                float progressStep = 100.0f / step;

                QuestDownload questDownload = QuestHandler.parseQuestsDownloaded(jsonResponse);

                // When onlyParse is set, no images are fetched and no progress is published.
                if (!onlyParse) {
                    // download image mission
                    Bitmap bitmapFoto = null;
                    // Each image is in its own try, so a failing one is skipped without advancing
                    // progress and the rest still run.
                    try {
                        // Spaces are removed from the URL used for the fetch, while the image is
                        // saved under the unmodified name.
                        bitmapFoto = Common.downloadImage(questDownload.getPhoto().replace(" ", ""));
                        Common.saveImage(DownloadActivity.this, bitmapFoto, questDownload.getPhoto());
                        Common.freeMemmory(bitmapFoto);

                        done += progressStep;
                        publishProgress((int) done);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // download inprogress badge
                    Bitmap bitmapInprogressBadge = null;
                    try {
                        bitmapInprogressBadge = Common.downloadImage(questDownload.getBadgeInprogress().replace(" ", ""));
                        Common.saveImage(DownloadActivity.this, bitmapInprogressBadge, questDownload.getBadgeInprogress());
                        Common.freeMemmory(bitmapInprogressBadge);

                        done += progressStep;
                        publishProgress((int) done);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // download completed badge
                    Bitmap bitmapCompletedBadge = null;
                    try {
                        bitmapCompletedBadge = Common.downloadImage(questDownload.getBadgeCompleted().replace(" ", ""));
                        Common.saveImage(DownloadActivity.this, bitmapCompletedBadge, questDownload.getBadgeCompleted());
                        Common.freeMemmory(bitmapCompletedBadge);

                        done += progressStep;
                        publishProgress((int) done);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // sight image and puzzle image
                    for (SightDownload curSightDownload : questDownload.sightDownloadArr) {
                        // Progress advances once per sight before its photos and games, matching
                        // the one step counted per point.
                        done += progressStep;
                        int roundedDown = (int) done;
                        try {
                            publishProgress(roundedDown);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        for(Photo p : curSightDownload.photoArr)
                        {
                            try {
                                Bitmap bitmapSightImage = Common.downloadImage(p.getPhotoSrc().replace(" ", ""));
                                Common.saveImage(DownloadActivity.this, bitmapSightImage, p.getPhotoSrc());
                                Common.freeMemmory(bitmapSightImage);

                                done += progressStep;
                                roundedDown = (int) done;
                                publishProgress(roundedDown);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        for(Game curGame : curSightDownload.gamesArr)
                        {
                            try {

                                // Game image URLs are used as given, without removing spaces.
                                Bitmap bitmapPuzzle = Common.downloadImage(curGame.getImage());
                                Common.saveImage(DownloadActivity.this, bitmapPuzzle, curGame.getImage());
                                Common.freeMemmory(bitmapPuzzle);

                                done += progressStep;
                                roundedDown = (int) done;
                                publishProgress(roundedDown);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }

                // If wifi dropped while this ran, the result is not recorded and ERROR_UNKNOWN is
                // returned.
                if (isDownloadCanceled == false) {
                    userData.downloadQuestsArr.add(questDownload);
                    status = SUCCESS;
                    isDownloadCompleted = true;
                } else {
                    isDownloading = false;
                }

            } catch (Exception ex) {
                // A parse failure or a null parse result read in the sight loop ends here, giving
                // ERROR_UNKNOWN.
                isDownloading = false;
                ex.printStackTrace();
            }

            return status;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            if (values != null && values.length > 0) {
                int val = values[0];
                // The counted steps can fall short of the images actually processed, so values
                // above 100 are clamped.
                if (val > 100) {
                    val = 100;
                }

                String progressS = "";
                if (settings.getLanguage() == Settings.LANGUAGE_EN) {
                    progressS = String.format("DOWNLOADING (%d%%)", val);
                } else {
                    progressS = String.format("NALAGAM (%d%%)", val);
                }

                btnDownload.setText(progressS);
            }
        }

        @Override
        protected void onPostExecute(Integer status) {
            super.onPostExecute(status);
            // Flags are cleared before looking at the status, so any outcome re-enables Download.
            isDownloading = false;
            isDownloadCanceled = false;

            if (status == null) {
                return;
            }

            switch (status) {
                // Only this error resets the label to 0%; the other error codes leave the screen
                // as it is.
                case ERROR_UNKNOWN:
                    isDownloadCompleted = false;
                    Common.log(TAG, "error pri downloadnju");

                    setProgressDownload(0);
                    break;
                case ERROR_HTTP:
                    break;
                case ERROR_CONNECTION_TIMEOUT:
                    break;
                case ERROR_SERVER_DATA_MISSING:
                    break;
                case ERROR_USERNAME_PASSWORD:
                    break;
                case SUCCESS: {

                    setProgressDownload(100);

                    llPopUpDownloading.setVisibility(View.GONE);

                    // The offline map offer appears only if the run completed and wifi is still
                    // connected.
                    if (Common.isWifi(DownloadActivity.this) && isDownloadCompleted) {
                        llPopUpOfflineMaps.setVisibility(View.VISIBLE);

                        if (settings.getLanguage() == Settings.LANGUAGE_EN) {
                            tvPopUpOfflineMaps.setText("Would you like to download offline maps?");
                        } else {
                            tvPopUpOfflineMaps.setText("Ali želite prenesti še zemljevide za brezpovezavni način?");
                        }
                    }
                }
                break;
            }
        }
    }
}
