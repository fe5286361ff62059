/*
 * Drives an updating screen that refreshes either the whole museum and mission catalogue or one
 * downloaded mission, chosen by the integer extra under KEY_UPDATE_TYPE, and closes itself when
 * the work ends. An app update chains four AsyncTasks, each started from the previous one's
 * onPostExecute: fetch the museum JSON, download images of museums flagged for update, fetch the
 * mission list for the current language, then reparse both lists, download every image and finish.
 * A mission update fetches the single mission named by the questID extra and keeps its JSON in
 * sResponse. It then hands off to DownloadZipTask, whose callbacks save that JSON, clear the
 * update flag, assign a colour and start CardCheckDownloadTask, which in turn finishes the
 * activity. The tasks share the Settings and UserData singletons and write percentages into the
 * same progress TextView.
 */
package si.quatelor.naturequest.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import si.quatelor.naturequest.R;
import si.quatelor.naturequest.helper.ColorHelper;
import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.helper.Constants;
import si.quatelor.naturequest.helper.QuestHandler;
import si.quatelor.naturequest.interfacess.ICardCheckDownload;
import si.quatelor.naturequest.interfacess.IDownloadZip;
import si.quatelor.naturequest.model.Game;
import si.quatelor.naturequest.model.Map;
import si.quatelor.naturequest.model.Museum;
import si.quatelor.naturequest.model.Photo;
import si.quatelor.naturequest.model.Quest;
import si.quatelor.naturequest.model.QuestDownload;
import si.quatelor.naturequest.model.Settings;
import si.quatelor.naturequest.model.Sight;
import si.quatelor.naturequest.model.SightDownload;
import si.quatelor.naturequest.model.UserData;
import si.quatelor.naturequest.web_service.CardCheckDownloadTask;
import si.quatelor.naturequest.web_service.DownloadZipTask;

/**
 * Activity used when user sees updating screen to update questes and museums
 */
public class UpdateActivity extends Activity implements IDownloadZip, ICardCheckDownload {
    private static final String TAG = "Tag UpdateActivity";
    /**
     * Values accepted in the KEY_UPDATE_TYPE extra; any other value, including the 0 left when the
     * extra is absent, starts no task and leaves the screen open until Back is pressed.
     */
    public static final int UPDATE_TYPE_APP = 1;
    public static final int UPDATE_TYPE_QUEST = 2;
    private Settings settings;
    private UserData userData;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Context context;
    /**
     * Raw JSON of the mission fetched by DownloadUsersQuests, written on its background thread and
     * then read in its onPostExecute, to decide whether the zip download starts, and again in
     * requestDownloadZipFinished, to save it. Stays null when the fetch or parse fails.
     */
    private String sResponse;
    private TextView tvHeader, tvUpdateMessage, tvPreloaderProgress;
    /**
     * Percentage accumulated by updateProgress and clamped to 100; the AsyncTasks that publish
     * progress keep their own counters instead.
     */
    private float preloaderProgress;
    private Button btnBack;
    private ImageView imgProgress;
    public static final String KEY_UPDATE_TYPE = "updateType";
    private int updateType;
    /**
     * Id of the mission to update, from the questID extra, or -1 when that extra is absent; when
     * no downloaded mission has this id, DownloadUsersQuests fetches nothing and the activity
     * finishes.
     */
    private int idQuestDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.update_activity);

        tvHeader = findViewById(R.id.tvHeaderUpdate);
        tvUpdateMessage = findViewById(R.id.tvUpdateMessage);
        tvPreloaderProgress = findViewById(R.id.tvPreloaderProgressUpdate);
        imgProgress = findViewById(R.id.imgProgressUpdate);
        btnBack = findViewById(R.id.btnBackUpdate);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back closes the screen at any stage of either update chain.
                finish();
            }
        });
        // Kept so the inner task classes and the download callbacks can pass the activity as a
        // Context.
        context = this;
        settings = Settings.getInstance(this);
        userData = UserData.getInstance(this);
        preferences = getSharedPreferences("SHQ-Preference-Name", MODE_PRIVATE);
        editor = preferences.edit();

        //headers section//
        if (settings.getLanguage() == Settings.LANGUAGE_EN) {
            tvHeader.setText("Update");
            tvUpdateMessage.setText("Updating, please wait.");
        } else {
            tvHeader.setText("Posodobitev");
            tvUpdateMessage.setText("Posodabljam, prosim počakajte.");
        }
        preloaderProgress = 0;

        // Updates run only on Wi-Fi; without it the activity closes before the spinner starts or
        // any task is created, and the return stops onCreate from going on to start tasks on a
        // finishing activity.
        if (!Common.isWifi(this)) {
            finish();
            return;
        }
        Animation circleAnimation = AnimationUtils.loadAnimation(this, R.anim.circle_animation);
        imgProgress.startAnimation(circleAnimation);
        try {
            //get parameters, which update should be made
            Bundle extras = getIntent().getExtras();
            // If the intent carries no extras, getExtras returns null and the resulting
            // NullPointerException is caught below, leaving updateType and idQuestDownload at 0,
            // so the switch starts nothing.
            updateType = extras.getInt(KEY_UPDATE_TYPE);
            idQuestDownload = extras.getInt("questID", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must run after the extras are read, since it branches on updateType and searches for
        // idQuestDownload.
        sendToFabric();


        // App update: DownloadMuseumsTask, then DownloadMuseumsResources, DownloadQuestsTask and
        // ParseMuseumsAndQuests, which finishes. Mission update: DownloadUsersQuests, then
        // DownloadZipTask reporting to requestDownloadZipFinished, then CardCheckDownloadTask
        // reporting to cardCheckDownloadFinished.
        switch (updateType) {
            case UPDATE_TYPE_APP:
                new DownloadMuseumsTask().execute();
                break;
            case UPDATE_TYPE_QUEST:
                new DownloadUsersQuests().execute();
                break;
        }
    }

    //log event if update occures.
    private void sendToFabric() {
        // Builds one analytics event; for an app update the attribute is the fixed text, for a
        // mission update it is that text plus the mission name found by a linear search of
        // questsArr. When the mission is not in the list, or the type matches neither case,
        // nothing is logged.
        CustomEvent customEvent = new CustomEvent("Posodabljam");
        String update = null;
        switch (updateType) {
            case UPDATE_TYPE_APP:
                update = "Posodabljam";
                break;
            case UPDATE_TYPE_QUEST:
                Quest updateQuest = null;
                for (Quest quest : userData.questsArr) {
                    if (quest.getIdQuest() == idQuestDownload) {
                        updateQuest = quest;
                        break;
                    }
                }
                if (updateQuest != null) {
                    update = "Posodabljam:" + updateQuest.getName();
                }
                break;
        }
        if (update != null) {
            customEvent.putCustomAttribute("Posodabljam", update);
            Answers.getInstance().logCustom(customEvent);
        }
    }

    //reset downloaded quests.
    private void resetQuests() {
        // For every downloaded mission, looks up the matching Quest by id and passes both, with
        // the current language string, to QuestHandler.resetQuest.
        for (int i = 0; i < userData.downloadQuestsArr.size(); i++) {
            QuestDownload questDownload = userData.downloadQuestsArr.get(i);
            Quest quest = userData.getQuest(questDownload.getIdQuestDownload());
            QuestHandler.resetQuest(this, quest, questDownload, settings.getLanguageString());
        }
    }

    //get downloading progress
    @Override
    public void currentProgress(int progressPercentage) {
        // Progress callback required by IDownloadZip; the integer is shown as a percent, so 42
        // becomes "42%".
        String progress = String.format("%d%%", progressPercentage);
        tvPreloaderProgress.setText(progress);

    }

    //callback responsing downloading cards result
    @Override
    public void requestDownloadZipFinished(int status) {

        // 5 means the download succeeded
        if (status == Constants.SUCCESS) {
            //save downloaded json
            QuestHandler.saveQuestDownload(context, idQuestDownload, sResponse, settings.getLanguageString());
            //mark quest as updated
            QuestHandler.removeQuestToUpdate(context, idQuestDownload);
            // Clears the update flag on every loaded Quest with this id; unlike the search below,
            // this loop does not stop at the first match.
            for (Quest quest : userData.questsArr) {
                if (quest.getIdQuest() == idQuestDownload) {
                    quest.setUpdate(false);
                }
            }

            // Keeps the first Quest with this id, needed below for the linear-mission check and as
            // the argument of the card download.
            Quest questUpdated = null;
            for (Quest quest : userData.questsArr) {
                if (idQuestDownload == quest.getIdQuest()) {
                    questUpdated = quest;
                    break;
                }
            }
            // A download record with no colour gets the next colour from ColorHelper, the
            // ColorHelper index is advanced, and the colour is saved and marked as app-assigned; a
            // record that already has a colour has any stored app colour and quest colour deleted
            // instead.
            QuestDownload questDownload = userData.getQuestDownload(idQuestDownload);
            if (questDownload.getColor() == null) {
                String color = ColorHelper.getColor(this);
                ColorHelper.incrementIndex(this);
                ColorHelper.saveColorForQuest(this, questDownload.getIdQuestDownload(), color);
                ColorHelper.saveIsColorApp(this, questDownload.getIdQuestDownload(), true);
            } else {
                ColorHelper.deleteColorApp(this, questDownload.getIdQuestDownload());
                ColorHelper.deleteColorForQuest(this, questDownload.getIdQuestDownload());
            }
            // For a linear mission only the first sight is made visible; the null and empty checks
            // guard the get(0), and other mission types are left as they are.
            if (questUpdated != null && questUpdated.getMissionType() == Quest.TYPE_LINEAR && !questUpdated.sightsArr.isEmpty()) {
                // activate first card
                Sight sight = questUpdated.sightsArr.get(0);
                QuestHandler.setSightVisible(context, questUpdated.getIdQuest(), sight.getIdSight());
            }
            //download used cards
            if (Common.isWifi(context)) {
                // The card download ends the activity through cardCheckDownloadFinished; without
                // Wi-Fi it is skipped and the screen closes at once.
                new CardCheckDownloadTask(this, this).execute(questUpdated);
            } else {
                finish();
            }
        } else {
            // Any status other than success leaves the saved mission and its update flag untouched
            // and closes the screen.
            finish();
        }
        Common.log(TAG, "End of download");
    }

    @Override
    public void cardCheckDownloadFinished() {
        // End of the mission-update chain, reached when CardCheckDownloadTask reports back.
        finish();
    }

    /**
     * responsible for parsing json of quests and downloading their pictures
     *
     * @param sJson json of the downloaded quest
     */
    private void parseQuestDowload(String sJson) {
        // Parses the mission JSON, then downloads its cover photo, both badges and every sight
        // photo and game image, each in its own try so one failed image skips only itself, and
        // finally appends the parsed record to downloadQuestsArr. A null parse result closes the
        // activity instead.
        try {
            QuestDownload questDownload = QuestHandler.parseQuestsDownloaded(sJson);
            if (questDownload != null) {
                // download static pictures
                try {
                    // Spaces are stripped only from the URL that is fetched; the image is saved
                    // under the unchanged name.
                    Bitmap bitmap = Common.downloadImage(questDownload.getPhoto().replace(" ", ""));
                    Common.saveImage(context, bitmap, questDownload.getPhoto());
                    Common.freeMemmory(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // progress badge
                try {
                    Bitmap bitmap = Common.downloadImage(questDownload.getBadgeInprogress().replace(" ", ""));
                    Common.saveImage(context, bitmap, questDownload.getBadgeInprogress());
                    Common.freeMemmory(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // completed badge
                try {
                    Bitmap bitmap = Common.downloadImage(questDownload.getBadgeCompleted().replace(" ", ""));
                    Common.saveImage(context, bitmap, questDownload.getBadgeCompleted());
                    Common.freeMemmory(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // download other quest's pictures
                for (SightDownload sightDownload : questDownload.sightDownloadArr) {
                    for (Photo photo : sightDownload.photoArr) {
                        try {
                            Bitmap bitmap = Common.downloadImage(photo.getPhotoSrc().replace(" ", ""));
                            Common.saveImage(context, bitmap, photo.getPhotoSrc());
                            Common.freeMemmory(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    for (Game game : sightDownload.gamesArr) {
                        try {
                            // Game image URLs are used as given, without removing spaces.
                            Bitmap bitmap = Common.downloadImage(game.getImage());
                            Common.saveImage(context, bitmap, game.getImage());
                            Common.freeMemmory(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Appended without removing any earlier entry for the same mission id.
                userData.downloadQuestsArr.add(questDownload);
            } else {
                Common.log(TAG, "questDownload je null");
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one step to preloaderProgress, clamps at 100 and truncates for display, so 45.7 is
     * shown as "45%".
     */
    private void updateProgress(float progressStep) {
        preloaderProgress = preloaderProgress + progressStep;
        if (preloaderProgress > 100) preloaderProgress = 100;
        String progressString = String.format("%d%%", (int) preloaderProgress);
        tvPreloaderProgress.setText(progressString);
    }

    /**
     * Fetches the mission list for the current language, stores it with QuestHandler.saveQuests,
     * and starts ParseMuseumsAndQuests whatever the outcome.
     */
    class DownloadQuestsTask extends AsyncTask<Void, Void, String> {
        private static final int ERROR_UNKNOWN = 0;
        private static final int ERROR_HTTP = 1;
        private static final int ERROR_CONNECTION_TIMEOUT = 2;
        private static final int ERROR_SERVER_DATA_MISSING = 3;
        private static final int ERROR_USERNAME_PASSWORD = 4;
        private static final int SUCCESS = 5;

        @Override
        protected String doInBackground(Void... params) {
            HttpURLConnection conn = null;
            try {
                // The URL ends in "/en" for English and in "/si" for every other language.
                String sUrl = Common.URL_QUESTS;
                //language changes link part of missions
                if (settings.getLanguage() == Settings.LANGUAGE_EN) {
                    sUrl += "/en";
                } else {
                    sUrl += "/si";
                }
                Common.log(TAG, sUrl);
                URL url = new URL(sUrl);
                conn = (HttpURLConnection) url.openConnection();
                //timeout is three seconds
                conn.setConnectTimeout(Constants.CONNECTION_TIME_OUT);

                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                conn.setRequestMethod("GET");

                int statusCode = conn.getResponseCode();
                Common.log(TAG, "statusCode:" + statusCode);
                // A non-200 status returns null without saving, and the catch does the same for
                // any exception; the finally disconnects in each case.
                if (statusCode != HttpURLConnection.HTTP_OK) {
                    Common.log(TAG, "HTTP status not OK:" + conn.getResponseCode() + " msg:" + conn.getResponseMessage());
                    return null;
                }

                InputStream in = conn.getInputStream();

                StringBuffer xml = new StringBuffer();
                BufferedReader bufreader = new BufferedReader(new InputStreamReader(in));
                String line = null;
                // readLine drops line terminators, so the lines are joined without them.
                while ((line = bufreader.readLine()) != null) {
                    xml.append(line);
                }
                in.close();
                String response = xml.toString();
                Common.log(TAG, response);

                // Saved before returning, because ParseMuseumsAndQuests loads the list through
                // QuestHandler.getQuests rather than from this return value.
                QuestHandler.saveQuests(UpdateActivity.this, response, settings.getLanguageString());

                return response;
            } catch (Exception e) {
                e.printStackTrace();

                return null;
            } finally {
                if (conn != null) conn.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // The response is not inspected: the parse step runs even after a failed fetch,
            // working from whatever QuestHandler.getQuests returns.
            new ParseMuseumsAndQuests().execute();
        }
    }

    /**
     * Reloads museums and missions into UserData, downloads all their images with one shared
     * percentage bar, then clears the general update flag and closes the screen; it is the last
     * step of the app update.
     */
    class ParseMuseumsAndQuests extends AsyncTask<Void, Float, Void> {
        private float progress = 0, stepProgress;

        @Override
        protected Void doInBackground(Void... params) {
            String json = QuestHandler.getMuseums(context, settings.getLanguageString());
            QuestHandler.parseMuseums(json, userData.museumArr);
            json = QuestHandler.getQuests(context, settings.getLanguageString());
            QuestHandler.parseQuests(json, userData.questsArr);
            // nRes counts every image to fetch so that each successful download adds an equal
            // share. Example: two museums with one map each and one mission with four sights give
            // 2×(2+1)+(3+4)=13, so sp is about 7.69. nRes is 0 only when both lists are empty; the
            // division then yields infinity, but no progress is ever published.
            int nRes = 0;
            for (Museum museum : userData.museumArr) {
                nRes += 2; // thumbnail, picture
                nRes += museum.mapsArr.size();
            }
            for (Quest quest : userData.questsArr) {
                nRes += 3; // quest picture, progress badge, complete badge
                nRes += quest.sightsArr.size();
            }
            float sp = 100f / nRes;
            stepProgress = sp;
            Common.log(TAG, "kkk-nRes:" + nRes + " sp:" + sp);
            for (Museum museum : userData.museumArr) {
                //download museum images
                try {
                    Bitmap bitmap = Common.downloadImage(museum.getImage());
                    Common.saveImage(context, bitmap, museum.getImage());
                    Common.freeMemmory(bitmap);

                    // publishProgress is reached only after a successful save, so a failed image
                    // leaves its share out and the bar ends below 100; with 13 images and one
                    // failure it shows 92%.
                    publishProgress(sp);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    Bitmap bitmap = Common.downloadImage(museum.getThumbnail().replace(" ", ""));
                    Common.saveImage(context, bitmap, museum.getThumbnail());
                    Common.freeMemmory(bitmap);
                    publishProgress(sp);

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                //download museum maps
                for (Map map : museum.mapsArr) {
                    try {
                        Bitmap bitmap = Common.downloadImage(map.getMap().replace(" ", ""));
                        Common.saveImage(context, bitmap, map.getMap());
                        Common.freeMemmory(bitmap);
                        publishProgress(sp);

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

            for (Quest quest : userData.questsArr) {
                try {
                    // Mission thumbnail and badge URLs are used as given, unlike the museum
                    // thumbnail and map URLs.
                    Bitmap bitmap = Common.downloadImage(quest.getThumb());
                    Common.saveImage(context, bitmap, quest.getThumb());
                    Common.freeMemmory(bitmap);
                    publishProgress(sp);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    Bitmap bitmap = Common.downloadImage(quest.getProgressBadge());
                    Common.saveImage(context, bitmap, quest.getProgressBadge());
                    Common.freeMemmory(bitmap);
                    publishProgress(sp);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    Bitmap bitmap = Common.downloadImage(quest.getCompleteBadge());
                    Common.saveImage(context, bitmap, quest.getCompleteBadge());
                    Common.freeMemmory(bitmap);
                    publishProgress(sp);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Download sights objects with progress

                for (Sight sight : quest.sightsArr) {
                    // Only the sight thumbnail is fetched, matching the one share per sight
                    // counted above; both catch blocks just print the error.
                    try {
                        Bitmap bitmap = Common.downloadImage(sight.getThumbnail());
                        Common.saveImage(context, bitmap, sight.getThumbnail());
                        Common.freeMemmory(bitmap);
                        publishProgress(sp);

                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            super.onProgressUpdate(values);
            progress = progress + values[0];
            if (progress > 100) progress = 100;
            String pStr = String.format("%d%%", (int) progress);
            tvPreloaderProgress.setText(pStr);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The general update flag is cleared once every image has been attempted, whether or
            // not each download succeeded.
            QuestHandler.saveQuestUpdateGeneral(context, false);
            finish();


        }
    }

    /**
     * Reparses the stored museum JSON and downloads images only for museums whose ids
     * QuestHandler.getMuseumToUpdate lists, removing each from that list once handled, then starts
     * DownloadQuestsTask.
     */
    class DownloadMuseumsResources extends AsyncTask<Void, Float, Void> {
        private float progress = 0, stepProgress;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String json = QuestHandler.getMuseums(context, settings.getLanguageString());
                QuestHandler.parseMuseums(json, userData.museumArr);
                // The step is based on all museums, not only those to update, so the per-image
                // shares alone can stay below 100; the publishProgress(100f) after each updated
                // museum fills the bar.
                int nRes = 0;
                for (Museum museum : userData.museumArr) {
                    nRes += 2; // thumbnail, picture
                    nRes += museum.mapsArr.size();
                }
                float sp = 100f / nRes;
                stepProgress = sp;
                Common.log(TAG, "kkk-nRes:" + nRes + " sp:" + sp);

                // Download museum resources
                for (Integer idMuseum : QuestHandler.getMuseumToUpdate(context)) {
                    for (Museum museumToUpdate : userData.museumArr) {
                        if (idMuseum != museumToUpdate.getIdMuseum()) {
                            continue; // not the museum to update
                        }

                        //download museum images
                        try {
                            Bitmap bitmap = Common.downloadImage(museumToUpdate.getImage());
                            Common.saveImage(context, bitmap, museumToUpdate.getImage());
                            Common.freeMemmory(bitmap);

                            publishProgress(sp);

                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        try {
                            Bitmap bitmap = Common.downloadImage(museumToUpdate.getThumbnail().replace(" ", ""));
                            Common.saveImage(context, bitmap, museumToUpdate.getThumbnail());
                            Common.freeMemmory(bitmap);
                            publishProgress(sp);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        //download museum maps
                        for (Map map : museumToUpdate.mapsArr) {
                            try {
                                Bitmap bitmap = Common.downloadImage(map.getMap().replace(" ", ""));
                                Common.saveImage(context, bitmap, map.getMap());
                                Common.freeMemmory(bitmap);
                                publishProgress(sp);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                        // Pushes this task's counter to the 100 clamp as soon as one museum is
                        // done.
                        publishProgress(100f);
                        // museum resources downloaded, remove from update
                        Common.log(TAG, "removeMuseumToUpdate:" + museumToUpdate.getIdMuseum() + " " + museumToUpdate.getName());
                        // The museum is removed from the update list even if some of its images
                        // failed, since each image error is caught above.
                        QuestHandler.removeMuseumToUpdate(context, museumToUpdate.getIdMuseum());
                    }
                }
            } catch (Exception e) {
                // An exception outside the per-image blocks ends the loops early and is passed to
                // Common.exception; the chain still continues in onPostExecute.
                Common.exception(e);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            super.onProgressUpdate(values);
            progress = progress + values[0];
            if (progress > 100) progress = 100;
            String pStr = String.format("%d%%", (int) progress);
            tvPreloaderProgress.setText(pStr);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // then the mission list (DownloadQuestsTask → ParseMuseumsAndQuests, which finishes)
            new DownloadQuestsTask().execute();
        }
    }

    /**
     * First step of the app update: fetches the museum list, whose URL has no language suffix,
     * stores it with QuestHandler.saveMuseums under the current language string, and starts
     * DownloadMuseumsResources whatever the outcome.
     */
    class DownloadMuseumsTask extends AsyncTask<Void, Void, String> {
        private static final int ERROR_UNKNOWN = 0;
        private static final int ERROR_HTTP = 1;
        private static final int ERROR_CONNECTION_TIMEOUT = 2;
        private static final int ERROR_SERVER_DATA_MISSING = 3;
        private static final int ERROR_USERNAME_PASSWORD = 4;
        private static final int SUCCESS = 5;

        @Override
        protected String doInBackground(Void... params) {
            HttpURLConnection conn = null;
            try {
                String sUrl = Common.URL_MUSEUMS;
                Common.log(TAG, sUrl);
                URL url = new URL(sUrl);
                conn = (HttpURLConnection) url.openConnection();
                //timeout is three seconds
                conn.setConnectTimeout(Constants.CONNECTION_TIME_OUT);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                conn.setRequestMethod("GET");

                int statusCode = conn.getResponseCode();
                Common.log(TAG, "statusCode:" + statusCode);
                if (statusCode != HttpURLConnection.HTTP_OK) {
                    Common.log(TAG, "HTTP status not OK:" + conn.getResponseCode() + " msg:" + conn.getResponseMessage());
                    return null;
                }

                InputStream in = conn.getInputStream();

                StringBuffer xml = new StringBuffer();
                BufferedReader bufreader = new BufferedReader(new InputStreamReader(in));
                String line = null;
                while ((line = bufreader.readLine()) != null) {
                    xml.append(line);
                }
                in.close();
                String response = xml.toString();
                // Stored before logging and returning, because DownloadMuseumsResources loads the
                // list through QuestHandler.getMuseums.
                QuestHandler.saveMuseums(UpdateActivity.this, response, settings.getLanguageString());
                Common.log(TAG, response);
                return response;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (conn != null) conn.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            new DownloadMuseumsResources().execute();
        }
    }

    /**
     * Fetches the current JSON of the one downloaded mission named by idQuestDownload and replaces
     * its record in downloadQuestsArr.
     */
    class DownloadUsersQuests extends AsyncTask<Void, Integer, Void> {
        private float progressStep;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            int downloadSize = userData.downloadQuestsArr.size();
            // Integer division: four downloaded missions give 90/4 = 22, and an empty list is
            // treated as one to avoid dividing by zero, giving 90.
            progressStep = (90 / (downloadSize == 0 ? 1 : downloadSize));
        }

        @Override
        protected Void doInBackground(Void... voids) {
            HttpURLConnection conn = null;
            try {
                // Collects at most one id because of the break; if the mission is not among the
                // downloaded ones the list stays empty, no request is made and sResponse stays
                // null.
                ArrayList<Integer> downloadQuestIDs = new ArrayList<>();
                for (QuestDownload questDownload : userData.downloadQuestsArr) {
                    if (questDownload.getIdQuestDownload() == idQuestDownload) {
                        downloadQuestIDs.add(questDownload.getIdQuestDownload());
                        break;
                    }
                }
                for (int idQuest : downloadQuestIDs) {
                    String sUrl = Common.URL_QUESTS_DOWNLOAD;
                    // The mission id is appended directly to the download URL.
                    sUrl += idQuest;

                    URL url = new URL(sUrl);
                    conn = (HttpURLConnection) url.openConnection();

                    //timeout is three seconds
                    conn.setConnectTimeout(Constants.CONNECTION_TIME_OUT);

                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    conn.setRequestMethod("GET");

                    int statusCode = conn.getResponseCode();
                    Common.log(TAG, "statusCode:" + statusCode);
                    if (statusCode != HttpURLConnection.HTTP_OK) {
                        Common.log(
                                TAG,
                                "HTTP status not OK:" + conn.getResponseCode()
                                        + " msg:" + conn.getResponseMessage()
                        );
                        // A non-200 status returns early with sResponse still null, so
                        // onPostExecute finishes the activity.
                        return null;
                    }

                    InputStream in = conn.getInputStream();
                    StringBuffer xml = new StringBuffer();
                    BufferedReader bufreader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while ((line = bufreader.readLine()) != null) {
                        xml.append(line);
                    }
                    in.close();

                    String response = xml.toString();
                    Common.log("json dw", response);
                    if (response != null) {
                        QuestDownload questDownload = QuestHandler.parseQuestsDownloaded(response);
                        if (questDownload != null) {
                            // sResponse is set only after a successful parse, which is what
                            // onPostExecute tests.
                            sResponse = response;
                            //remove quest
                            for (int i = 0; i < userData.downloadQuestsArr.size(); i++) {
                                if (userData.downloadQuestsArr.get(i).getIdQuestDownload() == idQuest) {
                                    userData.downloadQuestsArr.remove(i);
                                }
                            }
                            //add updated quest
                            userData.downloadQuestsArr.add(questDownload);

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // conn holds the last connection opened in the loop, which here is the only one.
                if (conn != null) conn.disconnect();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // the zip follows only a mission JSON that came and parsed, which it is then saved with
            if (sResponse != null) {
                // Passes this activity as the IDownloadZip listener, so currentProgress and
                // requestDownloadZipFinished receive the zip task's progress and result.
                new DownloadZipTask(context, UpdateActivity.this).execute(idQuestDownload);
            } else {
                finish();
            }
        }
    }

}
