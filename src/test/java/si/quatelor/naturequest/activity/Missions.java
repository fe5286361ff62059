/*
 * Drives the app's own download helpers and tasks against TestHost's server, so that tests start
 * from the stored state a player would have after downloading. english() sets the language, stores
 * the English mission list and loads user data. download() then fetches one mission's JSON and
 * zip, registers the mission in UserData and waits on each asynchronous task before starting the
 * next. play() checks in and opens the challenge screen. logIn() registers, activates and logs in
 * an account and stores it as the device's user. english() and logIn() reach the server directly
 * through http(), without going through the app's tasks.
 */
package si.quatelor.naturequest.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import si.quatelor.naturequest.TestHost;
import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.helper.QuestHandler;
import si.quatelor.naturequest.interfacess.IDownloadZip;
import si.quatelor.naturequest.model.Quest;
import si.quatelor.naturequest.model.QuestDownload;
import si.quatelor.naturequest.model.Settings;
import si.quatelor.naturequest.model.User;
import si.quatelor.naturequest.model.UserData;
import si.quatelor.naturequest.web_service.CardCheckDownloadTask;
import si.quatelor.naturequest.web_service.DownloadQuestTask;
import si.quatelor.naturequest.web_service.DownloadZipTask;

/** An English player with missions downloaded from the stand-in the way DownloadWebViewActivity does it. */
final class Missions {

    /**
     * There are only static helpers here, and the private constructor keeps other code from making
     * instances.
     */
    private Missions() {
    }

    /**
     * Sets English and stores the English mission list, so that a later download(int) finds its
     * mission among the user's data.
     */
    static void english() throws Exception {
        Context ctx = TestHost.context();
        // This is called before the first request below, and its result is not used.
        TestHost.server();
        Settings.getInstance(ctx).setLanguage(Settings.LANGUAGE_EN);
        // The language is set before saveSettings, so the saved settings already hold English.
        Settings.getInstance(ctx).saveSettings();
        // The list is saved first, so the following getUserData call for "en" finds it stored.
        QuestHandler.saveQuests(ctx, http("GET", Common.URL_QUESTS + "/en", null, null), "en");
        QuestHandler.getUserData(ctx, UserData.getInstance(ctx), "en");
    }

    /** DownloadQuestTask, DownloadZipTask, the stored mission, a linear mission's first sight, CardCheckDownloadTask. */
    static void download(int questId) {
        Context ctx = TestHost.context();
        UserData userData = UserData.getInstance(ctx);
        // A one-element array lets the callback lambda, which can only capture effectively final
        // locals, hand the response body back to this method.
        String[] json = new String[1];
        new DownloadQuestTask(ctx, (code, body) -> json[0] = body).execute(questId, "en");
        // waitFor polls until the callback has filled the slot, so parsing never sees a null body.
        TestHost.waitFor("mission " + questId, () -> json[0] != null);
        QuestDownload questDownload = QuestHandler.parseQuestsDownloaded(json[0]);
        // -1 means no status has arrived yet, and the wait below ends once the callback writes any
        // status of zero or more.
        int[] zip = {-1};
        new DownloadZipTask(ctx, new IDownloadZip() {
            public void currentProgress(int progress) {
            }

            public void requestDownloadZipFinished(int status) {
                zip[0] = status;
            }
        }).execute(questId, false);
        TestHost.waitFor("zip " + questId, () -> zip[0] >= 0);
        // The test requires status 5 from the finished zip download, so any other status fails
        // here before the mission is registered.
        assertEquals(5, zip[0]);
        userData.downloadQuestsArr.add(questDownload);
        // For a linear mission only the first sight is made visible, and get(0) needs the mission
        // to have at least one sight.
        if (questDownload.getMissionType() == Quest.TYPE_LINEAR)
            QuestHandler.setSightVisible(ctx, questId, questDownload.sightDownloadArr.get(0).getIdSight());
        // The raw JSON is persisted after the in-memory list is updated, so both copies describe
        // the same mission.
        QuestHandler.saveQuestDownload(ctx, questId, json[0], "en");
        boolean[] cards = {false};
        // getQuest(questId) must find the mission here, because the card check is handed that
        // quest object.
        new CardCheckDownloadTask(ctx, () -> cards[0] = true).execute(userData.getQuest(questId));
        TestHost.waitFor("cards of " + questId, () -> cards[0]);
    }

    /** Checks in as SightActivity does at an outdoor sight, then opens the sight's challenges. */
    static GameActivity play(int questId, int sightId) {
        // The check-in is stored first, so GameActivity opens on a sight that is already checked
        // in.
        QuestHandler.saveCheckInOutdoor(TestHost.context(), questId, sightId, "en");
        Intent intent = new Intent(TestHost.context(), GameActivity.class);
        intent.putExtra("questID", questId);
        intent.putExtra("sightID", sightId);
        // setup() runs the activity through create, start and resume, so the returned screen is
        // fully laid out.
        return Robolectric.buildActivity(GameActivity.class, intent).setup().get();
    }

    /** A new active account on the stand-in, logged in on the device; returns its token. */
    static String logIn(String email) throws Exception {
        String form = "name=Player&email=" + email + "&password=secret123&password_confirmation=secret123";
        // The account is registered, then activated through the server's link for this email, and
        // only then logged in, because login comes after activation.
        http("POST", Common.URL_REGISTER, form, null);
        http("GET", TestHost.server().activationLink(email), null, null);
        String login = http("POST", Common.URL_LOGIN, "email=" + email + "&password=secret123", null);
        // The token is read from the "access_token" field of the JSON that the login returns.
        String token = new org.json.JSONObject(login).getString("access_token");
        Context ctx = TestHost.context();
        // The login flag, the email and the token are stored together, so the app treats the
        // device as logged in with this account.
        User.saveUserLoggedIn(ctx, true);
        User.saveEmail(ctx, email);
        User.saveToken(ctx, token);
        return token;
    }

    /**
     * Returns the response body as text for any status. A non-null token adds a Bearer header, and
     * a non-null form sends a URL-encoded body.
     */
    static String http(String method, String url, String form, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (token != null)
            connection.setRequestProperty("Authorization", "Bearer " + token);
        if (form != null) {
            // setDoOutput must come before getOutputStream, and closing the stream in
            // try-with-resources finishes sending the body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // From 400 upward, getInputStream throws, so the error stream is read instead; this lets
        // callers check error texts such as "Unauthenticated".
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // transferTo copies the whole body into memory and needs Java 9 or later.
        in.transferTo(body);
        return body.toString("UTF-8");
    }
}
