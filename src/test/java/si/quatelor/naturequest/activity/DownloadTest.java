/*
 * Covers the ways a mission reaches the device: the catalogue web page with or without location, a
 * secret or preview code typed on that page, the native download screen, and the background card
 * and zip tasks. Tests drive DownloadWebViewActivity by reading the URL its WebView was told to
 * load and fetching that page over HTTP. They then pull the mission's download link out of the
 * HTML and hand it to the WebView client as if the user had tapped it. After a download, most
 * flows wait for the offline maps popup and check the unpacked files, the stored mission and the
 * cards. Where the popup is dismissed with No, they expect StartQuestActivity for that mission.
 */
package si.quatelor.naturequest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import si.quatelor.naturequest.R;
import si.quatelor.naturequest.TestHost;
import si.quatelor.naturequest.helper.CardHelper;
import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.helper.DBHandler;
import si.quatelor.naturequest.helper.QuestHandler;
import si.quatelor.naturequest.model.Card;
import si.quatelor.naturequest.model.QuestDownload;
import si.quatelor.naturequest.model.Settings;
import si.quatelor.naturequest.model.UserData;
import si.quatelor.naturequest.web_service.CardTask;
import si.quatelor.naturequest.web_service.DownloadZipTask;

/** Finding a mission in the web catalogue or by code, and downloading it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private Context context;
    /**
     * User data singleton that the download flows fill; the assertions read downloaded missions
     * from it.
     */
    private UserData userData;

    @Before
    public void setUp() {
        TestHost.reset();
        TestHost.server();
        context = TestHost.context();
        Settings settings = Settings.getInstance(context);
        // English is saved up front because the catalogue URLs and popup texts checked below are
        // the English ones.
        settings.setLanguage(Settings.LANGUAGE_EN);
        settings.saveSettings();
        userData = UserData.getInstance(context);
    }

    @Test
    public void catalogueLinkDownloadsTheMissionWhichStaysAfterRestart() throws Exception {
        // Loads the mission list into userData before any screen opens.
        MapsTest.fetchMissionList(context, userData);
        setLocation(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).getNextStartedActivity(); // the home screen's data refresh (UpdateActivity)
        main.findViewById(R.id.btnCatalogueMain).performClick();
        DownloadWebViewActivity activity = TestHost.next(main, DownloadWebViewActivity.class);
        // A GPS fix at 46.05, 14.5, given after the catalogue screen opens; the page URL then
        // carries lat=46.05, as asserted below.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(46.05);
        here.setLongitude(14.5);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Waits until the WebView has been given a URL to load.
        TestHost.waitFor("the catalogue", () -> loadedUrl(activity) != null);

        String page = loadedUrl(activity);
        assertTrue(page, page.startsWith(Common.URL_QUESTS_FRONT + "/en?lat=46.05"));
        String html = MapsTest.get(page);
        assertTrue(html.contains("Tivoli Park Trail") && html.contains("Along the Ljubljanica"));

        // Taps the page's link for mission 101, which starts the download.
        follow(activity, link(page, html, 101));
        waitForOfflineMapsPopup(activity);
        assertEquals("100%", text(activity, R.id.tvPreloaderProgress));
        assertEquals("Would you like to download offline maps?", text(activity, R.id.tvPopUpOfflineMaps));
        // The zip's files are unpacked under a folder named after the mission id in app storage.
        assertTrue(new File(context.getFilesDir(), "101/uploads/missions/tivoli/photo.png").isFile());
        assertNotNull(userData.getQuestDownload(101));
        assertNotNull(DBHandler.getInstance(context).getCard(1));
        assertNotNull(DBHandler.getInstance(context).getCard(2));

        // Answering No to offline maps goes straight on to the mission start screen.
        activity.findViewById(R.id.btnUpdateNoo).performClick();
        assertStartQuest(activity, 101);

        // Resets the test host as an app restart would, then reloads user data from storage to
        // check that mission 101 was kept.
        TestHost.reset();
        UserData restarted = UserData.getInstance(context);
        QuestHandler.getUserData(context, restarted, "en");
        QuestDownload kept = restarted.getQuestDownload(101);
        assertEquals("Tivoli Park Trail", kept.getName());
    }

    @Test
    public void secretCodeDownloadsItsMission() throws Exception {
        MapsTest.fetchMissionList(context, userData);
        // With location off, the list opens without coordinates: the URL is the bare English
        // catalogue.
        setLocation(false);
        DownloadWebViewActivity activity = openList();
        assertEquals(Common.URL_QUESTS_FRONT + "/en", loadedUrl(activity));

        // A typed code turns into a unique-mission URL, here URL_QUEST_UNIQUE followed by
        // GARDEN2024.
        String page = enterCode(activity, "GARDEN2024");
        assertEquals(Common.URL_QUEST_UNIQUE + "GARDEN2024", page);
        follow(activity, link(page, MapsTest.get(page), 105));
        waitForOfflineMapsPopup(activity);
        assertTrue(new File(context.getFilesDir(), "105/uploads/missions/secret/photo.png").isFile());
        assertNotNull(userData.getQuestDownload(105));
        assertNotNull(DBHandler.getInstance(context).getCard(11)); // not in the mission list, its cards still come

        activity.findViewById(R.id.btnUpdateNoo).performClick();
        assertStartQuest(activity, 105);
    }

    @Test
    public void previewDownloadedTwiceLeavesOneFreshCopy() throws Exception {
        MapsTest.fetchMissionList(context, userData);
        setLocation(false);
        downloadPreview();
        assertTrue(new File(context.getFilesDir(), "106/uploads/missions/preview/photo.png").isFile());
        assertNotNull(DBHandler.getInstance(context).getCard(12));
        // Checks in at the preview's first sight, so the second download can be seen to clear that
        // progress.
        int sight = userData.getQuestDownload(106).sightDownloadArr.get(0).getIdSight();
        assertTrue(QuestHandler.isSightVisible(context, 106, sight));
        QuestHandler.saveCheckInOutdoor(context, 106, sight, "en");

        // Downloading the same preview again replaces it: one entry in each list, one
        // missionPreview row, no check-in, and the photo still on disk.
        downloadPreview();
        assertEquals(1, userData.downloadQuestsArr.stream().filter(q -> q.getIdQuestDownload() == 106).count());
        assertEquals(1, userData.questsArr.stream().filter(q -> q.getIdQuest() == 106).count());
        // The cursor count covers every row in the table, not just mission 106.
        assertEquals(1, DBHandler.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT * FROM missionPreview", null).getCount());
        assertFalse(QuestHandler.isCheckedInOutdoor(context, 106, sight, "en"));
        assertTrue(new File(context.getFilesDir(), "106/uploads/missions/preview/photo.png").isFile());
    }

    @Test
    public void wrongPreviewCodeAndOtherLanguageShowTheirPopups() throws Exception {
        setLocation(false);
        DownloadWebViewActivity activity = openList();
        String page = enterCode(activity, "ZZ99");
        assertEquals(Common.URL_QUEST_FRONT_PREVIEW + "ZZ99", page);
        // The text returned for this page, with any "Location: " prefix removed, is followed as
        // the next URL.
        follow(activity, MapsTest.get(page).replace("Location: ", ""));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llPopUp).getVisibility());
        assertEquals("You entered a wrong code.", text(activity, R.id.tvPopUpMessage));

        // Slovene app; the starting point's form opens an English mission
        Settings.getInstance(context).setLanguage(Settings.LANGUAGE_SL);
        // Opening one mission directly loads URL_QUESTS_FRONT_WITH_ID with its id instead of the
        // list.
        Intent intent = new Intent(context, DownloadWebViewActivity.class)
                .putExtra(DownloadWebViewActivity.TYPE_OPEN_WEBVIEW, DownloadWebViewActivity.TYPE_OPEN_MISSION)
                .putExtra(DownloadWebViewActivity.MISSION_ID_PARAM, 101);
        DownloadWebViewActivity mission = Robolectric.buildActivity(DownloadWebViewActivity.class, intent).setup().get();
        page = loadedUrl(mission);
        assertEquals(Common.URL_QUESTS_FRONT_WITH_ID + 101, page);
        follow(mission, link(page, MapsTest.get(page), 101));
        // An English mission in a Slovene app raises a popup in Slovene; closing it ends the
        // screen and leaves neither mission 101's folder nor a download entry.
        TestHost.waitFor("the language popup", () -> mission.findViewById(R.id.llPopUp).getVisibility() == View.VISIBLE);
        assertEquals("Misija je prilagojena za angleški uporabniški vmesnik.", text(mission, R.id.tvPopUpMessage));
        mission.didPressClosePopupMain(null);
        assertTrue(mission.isFinishing());
        assertFalse(new File(context.getFilesDir(), "101").exists());
        assertTrue(userData.downloadQuestsArr.isEmpty());

        // a 200 answer that is no mission
        activity.didPressClosePopupMain(null);
        assertEquals(View.GONE, activity.findViewById(R.id.llPopUp).getVisibility());
        // Calls the completion callback directly, with no network involved.
        activity.requestDownloadQuestFinished(200, "<html>Service unavailable</html>");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llPopUp).getVisibility());
    }

    @Test
    public void nativeDownloadPageDownloadsTheMission() throws Exception {
        MapsTest.fetchMissionList(context, userData);
        Intent intent = new Intent(context, DownloadActivity.class).putExtra("questID", 104);
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
        assertEquals("Ice Age in the Museum", text(activity, R.id.tvTitleQuestDownload));
        assertEquals("Natural History Museum", text(activity, R.id.tvSubtitleQuestDownload));
        // The native screen shows mission 104's title, place, challenge count and the Download
        // button before anything starts.
        assertEquals("2 challenges", text(activity, R.id.tvIndoorOutdoor));
        assertEquals("Download", text(activity, R.id.btnDownloadQuestDownload));

        activity.findViewById(R.id.btnDownloadQuestDownload).performClick();
        TestHost.waitFor("the offline maps popup", () -> activity.findViewById(R.id.llPopUpOfflineMaps).getVisibility() == View.VISIBLE);
        // The button text becomes the progress label and reads 100% once the download completes.
        assertEquals("DOWNLOADING (100%)", text(activity, R.id.btnDownloadQuestDownload));
        assertTrue(new File(context.getFilesDir(), "104/uploads/missions/museum/photo.png").isFile());
        assertNotNull(userData.getQuestDownload(104));

        // The handler is called with the No button as its view, as that button's click would do.
        activity.didPressBtnOfflineMaps(activity.findViewById(R.id.btnUpdateNoo));
        assertStartQuest(activity, 104);
    }

    /** The card sync stores the server's cards that the device doesn't have yet, with their images. */
    @Test
    public void cardSyncAddsTheNewServerCards() {
        // A one-element array lets the lambda set a flag that the waiting condition then reads.
        boolean[] done = {false};
        new CardTask(context, () -> done[0] = true).execute();
        TestHost.waitFor("the card sync", () -> done[0]);
        Card card = DBHandler.getInstance(context).getCard(3);
        assertNotNull(card);
        // Card 3, which the device lacked, must now exist with an image that loads from local
        // storage.
        assertNotNull(CardHelper.loadImageFromFolder(context, card.getImgUrl()));
    }

    @Test
    public void cancelledZipDownloadReleasesTheWakeLock() {
        // No listener is given; only the wake lock is watched.
        DownloadZipTask task = new DownloadZipTask(context, null);
        task.execute(101, false);
        // The most recently created wake lock, which the task holds once it starts.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        task.cancel(true);
        // The lock must already be released by the time the cancelled task reaches FINISHED.
        TestHost.waitFor("the cancelled download to end", () -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void nativeDownloadErrorLetsTheUserLeave() throws Exception {
        MapsTest.fetchMissionList(context, userData);
        userData.getQuest(104).setIdQuest(199); // listed, but gone from the server (404)
        Intent intent = new Intent(context, DownloadActivity.class).putExtra("questID", 199);
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
        activity.findViewById(R.id.btnDownloadQuestDownload).performClick();
        TestHost.waitFor("the error popup", () -> activity.findViewById(R.id.llPopUpErrorDownloading).getVisibility() == View.VISIBLE);
        // Back, pressed while the error popup shows, closes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private void downloadPreview() throws IOException {
        DownloadWebViewActivity activity = openList();
        String page = enterCode(activity, "PV42");
        assertEquals(Common.URL_QUEST_FRONT_PREVIEW + "PV42", page);
        String link = link(page, MapsTest.get(page), 106);
        // Preview links carry preview=true after the id, unlike ordinary mission links.
        assertTrue(link, link.endsWith("?id=106&preview=true"));
        follow(activity, link);
        waitForOfflineMapsPopup(activity);
    }

    private void setLocation(boolean on) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Both providers switch together, and permissions are granted only when turning them on,
        // so off leaves no way to get a location.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        if (on) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    /** Opened as the home screen opens it. */
    private DownloadWebViewActivity openList() {
        Intent intent = new Intent(context, DownloadWebViewActivity.class)
                .putExtra(DownloadWebViewActivity.TYPE_OPEN_WEBVIEW, DownloadWebViewActivity.TYPE_OPEN_LIST);
        return Robolectric.buildActivity(DownloadWebViewActivity.class, intent).setup().get();
    }

    private static String enterCode(DownloadWebViewActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.etSecretCode)).setText(code);
        activity.findViewById(R.id.btnDownloadSearch).performClick();
        // Returns the URL the WebView was given after the search.
        return loadedUrl(activity);
    }

    private static String loadedUrl(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** What the WebView does when the user follows a link on the page. */
    private static void follow(Activity activity, String url) {
        WebView webView = activity.findViewById(R.id.webView);
        // Robolectric's WebView loads nothing, so the client is called directly, as a real link
        // tap would call it.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** The page's download link for the mission, resolved as the WebView resolves it. */
    private static String link(String page, String html, int id) throws IOException {
        // Finds the first href containing ?id= followed by the mission id, such as
        // href="/download?id=101&amp;lang=en".
        Matcher m = Pattern.compile("href=\"([^\"]*\\?id=" + id + "[^\"]*)\"").matcher(html);
        assertTrue("no link for mission " + id + " in " + html, m.find());
        // Escaped ampersands are undone, and a relative href is resolved against the page URL,
        // keeping the page's scheme and host.
        return new URL(new URL(page), m.group(1).replace("&amp;", "&")).toString();
    }

    private static void waitForOfflineMapsPopup(Activity activity) {
        TestHost.waitFor("the offline maps popup", () -> activity.findViewById(R.id.llPopUpOfflineMaps).getVisibility() == View.VISIBLE);
    }

    private static void assertStartQuest(Activity from, int questId) {
        Intent[] started = new Intent[1];
        // The assignment inside the condition keeps the intent that ended the wait;
        // getNextStartedActivity removes each intent it returns, so earlier ones are skipped.
        TestHost.waitFor("StartQuestActivity", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(StartQuestActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(questId, started[0].getIntExtra("questID", -1));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
