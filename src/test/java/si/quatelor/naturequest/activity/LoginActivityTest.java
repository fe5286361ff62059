/*
 * Robolectric tests of LoginActivity's register, login and forgotten-password panels run against
 * the HTTP server that TestHost.server() starts, plus one test that syncs two installs of a single
 * account. UI steps go through type and press, which first assert that the field or button can be
 * reached, so a hidden panel fails the test instead of taking a click. Server answers arrive after
 * the click returns, so each test waits with TestHost.waitFor on a popup, the progress bar or
 * isFinishing. The sync test writes winnings straight into DBHandler, logs in, wipes local data,
 * wins again, logs in again, and then compares the local database and the server's sync data.
 */
package si.quatelor.naturequest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import si.quatelor.naturequest.R;
import si.quatelor.naturequest.TestHost;
import si.quatelor.naturequest.helper.CardHelper;
import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.helper.DBHandler;
import si.quatelor.naturequest.helper.DateHelper;
import si.quatelor.naturequest.helper.QuestHandler;
import si.quatelor.naturequest.model.BadgeSync;
import si.quatelor.naturequest.model.BadgeWin;
import si.quatelor.naturequest.model.Card;
import si.quatelor.naturequest.model.CardSync;
import si.quatelor.naturequest.model.CardWin;
import si.quatelor.naturequest.model.MissionSync;
import si.quatelor.naturequest.model.Settings;
import si.quatelor.naturequest.model.User;
import si.quatelor.naturequest.model.UserData;

/**
 * The login screen's three panels and the sync after a login from inside the app,
 * against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * One password for every account these tests create. It has at least six characters, unlike
     * "abc12", which registration rejects as too short.
     */
    private static final String PASSWORD = "secret123";

    @Before
    public void setUp() {
        // Each test gets a reset host, a running server and English texts, so the error and popup
        // strings can be compared as English literals.
        TestHost.reset();
        TestHost.server();
        Settings.getInstance(TestHost.context()).setLanguage(Settings.LANGUAGE_EN);
    }

    @Test
    public void registerChecksTheFormThenSendsTheActivationLink() {
        LoginActivity a = open(true);
        press(a, R.id.tvRegister);
        assertShown(a, R.id.llRegister);
        // System.nanoTime() makes the address differ from those registered earlier on the same
        // server, so the first registration is not refused as a known e-mail.
        String email = "new" + System.nanoTime() + "@example.com";
        type(a, R.id.etNameRegister, "Newcomer");
        type(a, R.id.etEmailRegister, email);
        // Five characters, one fewer than the six the expected error names.
        type(a, R.id.etPasswordRegister, "abc12");
        type(a, R.id.etConfirmPasswordRegister, "abc12");
        press(a, R.id.btnRegister);
        assertShown(a, R.id.llWarningRegister);
        assertEquals("Your password must be at least 6 charatcers long.", text(a, R.id.tvErrorRegister));

        type(a, R.id.etPasswordRegister, PASSWORD);
        type(a, R.id.etConfirmPasswordRegister, PASSWORD);
        // The conditions box is ticked only on this second attempt; the first attempt already
        // fails on the password length.
        press(a, R.id.cbConditions);
        press(a, R.id.btnRegister);
        TestHost.waitFor("the activation popup", () -> a.findViewById(R.id.llPopUp).getVisibility() == View.VISIBLE);
        assertTrue(text(a, R.id.tvPopUp).startsWith("We have sent an activation link"));
        // The server has recorded an activation link for the new address; activeUser relies on the
        // same lookup to activate its accounts.
        assertNotNull(TestHost.server().activationLink(email));
        // btnPopup1 closes the popup and switches from the register panel to the login panel, as
        // the next two assertions show.
        press(a, R.id.btnPopup1);
        assertShown(a, R.id.llLogin);
        assertEquals(View.GONE, a.findViewById(R.id.llRegister).getVisibility());

        // the same e-mail again: the server knows it
        press(a, R.id.tvRegister);
        type(a, R.id.etNameRegister, "Newcomer");
        type(a, R.id.etEmailRegister, email);
        type(a, R.id.etPasswordRegister, PASSWORD);
        type(a, R.id.etConfirmPasswordRegister, PASSWORD);
        press(a, R.id.cbConditions);
        press(a, R.id.btnRegister);
        // This answer raises no popup, so the test waits until the progress bar is hidden and then
        // reads the red error row.
        TestHost.waitFor("the request to end", () -> a.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertShown(a, R.id.llWarningRegister);
        assertEquals("This e-mail already exist in the user database.", text(a, R.id.tvErrorRegister));
    }

    @Test
    public void loginShowsErrorsThenStoresTheUserAndOpensHome() {
        LoginActivity a = open(true);
        type(a, R.id.etEmail, "tester@example.com");
        type(a, R.id.etPassword, "wrong-password");
        press(a, R.id.btnLogin);
        // A wrong password shows the error row and leaves the user logged out.
        TestHost.waitFor("the red error row", () -> a.findViewById(R.id.llWarningLogin).getVisibility() == View.VISIBLE);
        assertEquals("Incorrect username or password", text(a, R.id.tvErrorLogin));
        assertFalse(User.isUserLoggedIn(a));

        // The server answers this account's login as not yet activated, which shows the activation
        // popup instead of logging in.
        type(a, R.id.etEmail, "inactive@example.com");
        type(a, R.id.etPassword, PASSWORD);
        press(a, R.id.btnLogin);
        TestHost.waitFor("the not-activated popup", () -> a.findViewById(R.id.llPopUp).getVisibility() == View.VISIBLE);
        assertTrue(text(a, R.id.tvPopUp).startsWith("To activate your user account"));
        assertFalse(User.isUserLoggedIn(a));

        // The password field still holds PASSWORD, so only the e-mail changes for the successful
        // login.
        press(a, R.id.imgClosePopUp);
        type(a, R.id.etEmail, "tester@example.com");
        press(a, R.id.btnLogin);
        // With the first-login extra set, a good login opens MainActivity and finishes the login
        // screen; the user's e-mail, token, username and seen-first-screen flag are then stored.
        TestHost.next(a, MainActivity.class);
        assertTrue(a.isFinishing());
        assertTrue(User.isUserLoggedIn(a));
        assertEquals("tester@example.com", User.getEmail(a));
        assertNotNull(User.getToken(a));
        assertEquals("Tester", User.getUsername(a));
        assertTrue(User.isSeenFirstScreem(a));
    }

    @Test
    public void forgottenPasswordTellsKnownFromUnknownEmail() {
        LoginActivity a = open(true);
        press(a, R.id.tvForgottenPassword);
        assertShown(a, R.id.rlForgottenPassword);
        type(a, R.id.etForgottenPassword, "nobody" + System.nanoTime() + "@example.com");
        press(a, R.id.btnResetPassword);
        // An unknown address is awaited through the popup text itself, because only that text
        // tells the two answers apart.
        TestHost.waitFor("the no-such-user popup", () -> text(a, R.id.tvPopUp).equals("We can't find a user with that e-mail address"));

        press(a, R.id.imgClosePopUp);
        type(a, R.id.etForgottenPassword, "tester@example.com");
        press(a, R.id.btnResetPassword);
        // For a known address the test waits until the progress bar is hidden and then checks the
        // reset-link message.
        TestHost.waitFor("the request to end", () -> a.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertShown(a, R.id.llPopUp);
        assertEquals("We have sent a link for password reset to your e-mail.", text(a, R.id.tvPopUp));
    }

    /**
     * Two installs of one user: each wins a badge and a card as a guest, then logs in from inside
     * the app; the second ends with both, the server too.
     */
    @Test
    public void syncAfterLoginBringsBadgesAndCardsOfTheOtherDevice() throws Exception {
        String email = activeUser();
        Context ctx = TestHost.context();
        // Timestamp of the first install's wins. The second install uses a later value, and the
        // card win is stored 1000 after the badge win, which is what the assertions below expect.
        long wonOnFirst = 1714557600000L;
        win(101, 3, wonOnFirst);
        login(email);

        // second install: the first one's files, preferences and database rows are gone
        Common.resetApp(ctx);
        DBHandler.getInstance(ctx).deleteBadgeSync();
        DBHandler.getInstance(ctx).deleteCardSync();
        DBHandler.getInstance(ctx).deleteBadgeWin();
        DBHandler.getInstance(ctx).deleteCardsWin();
        DBHandler.getInstance(ctx).deleteAllCards();
        TestHost.reset();
        Settings.getInstance(ctx).setLanguage(Settings.LANGUAGE_EN);
        // Fetches and stores the mission list and rebuilds UserData from it, so getQuest(101)
        // still resolves after the wipe.
        QuestHandler.saveQuests(ctx, Missions.http("GET", Common.URL_QUESTS + "/en", null, null), "en");
        QuestHandler.getUserData(ctx, UserData.getInstance(ctx), "en");
        win(102, 5, wonOnFirst + 86400000L);
        // Before the second login, the first install's badge is no longer stored locally.
        assertTrue(DBHandler.getInstance(ctx).getBadgeWin(101).isEmpty());
        login(email);

        DBHandler db = DBHandler.getInstance(ctx);
        // After the sync, the local list holds the badges of both installs, and the restored badge
        // win keeps its original timestamp.
        assertEquals(List.of(101, 102), badgeMissions(db.getBadgeSync(email)));
        List<BadgeWin> badgeWins = db.getBadgeWin(101);
        assertEquals(1, badgeWins.size());
        assertEquals(wonOnFirst, badgeWins.get(0).getTimestamp());
        // The synced badge's image and card 3's image have both been downloaded into local
        // storage.
        assertNotNull(MissionSync.loadImageBadgeWin(ctx, UserData.getInstance(ctx).getQuest(101).getCompleteBadge()));
        List<CardWin> cardWins = db.getCardsWin(3);
        assertEquals(1, cardWins.size());
        assertEquals(wonOnFirst + 1000, cardWins.get(0).getTimestamp());
        Card card = db.getCard(3);
        assertNotNull(card);
        assertNotNull(CardHelper.loadImageFromFolder(ctx, card.getImgUrl()));

        // The server's own sync data, read with the user's token, must hold both missions and both
        // cards (3 and 5).
        MissionSync onServer = MissionSync.convertJsonStringToMissionSyn(
                Missions.http("GET", Common.URL_SYNC_DATA, null, User.getToken(ctx)));
        assertEquals(List.of(101, 102), badgeMissions(onServer.badgeSyncArr));
        List<Integer> cards = new ArrayList<>();
        for (CardSync c : onServer.cardsSyncArr) {
            cards.add(c.getCardId());
        }
        // Sorted, so the comparison does not depend on the order in which the server lists the
        // cards.
        cards.sort(null);
        assertEquals(List.of(3, 5), cards);
    }

    /** A guest's badge and card of one mission, stored as the winning screens store them. */
    private static void win(int missionId, int cardId, long when) {
        // Writes four rows: the badge win and the card win with raw timestamps, plus their sync
        // rows, whose timestamps go through DateHelper.timestampSyncData and which are keyed by
        // User.getEmail.
        Context ctx = TestHost.context();
        DBHandler db = DBHandler.getInstance(ctx);
        BadgeWin badgeWin = new BadgeWin();
        badgeWin.setMissionId(missionId);
        badgeWin.setTimestamp(when);
        db.addBadgeWin(badgeWin);
        BadgeSync badgeSync = new BadgeSync();
        badgeSync.setMissionId(missionId);
        badgeSync.setFieldOne(3);
        badgeSync.setFieldTwo(3);
        badgeSync.setFieldThree(60);
        badgeSync.setFieldFour(60);
        badgeSync.setTimestamp(DateHelper.timestampSyncData(when));
        db.addBadgeSync(User.getEmail(ctx), badgeSync);
        CardWin cardWin = new CardWin();
        cardWin.setCardId(cardId);
        // The card is stamped 1000 after the badge, which the sync test checks for as wonOnFirst +
        // 1000.
        cardWin.setTimestamp(when + 1000);
        cardWin.setTitle("Mission " + missionId);
        db.addCardWin(cardWin);
        CardSync cardSync = new CardSync();
        cardSync.setCardId(cardId);
        cardSync.setMissionId(missionId);
        cardSync.setMissionName("Mission " + missionId);
        cardSync.setTimestamp(DateHelper.timestampSyncData(when + 1000));
        db.addCardSync(User.getEmail(ctx), cardSync);
    }

    /** Logs in from inside the app (no first-login extra) and waits for the sync to close the screen. */
    private static void login(String email) {
        LoginActivity a = open(false);
        type(a, R.id.etEmail, email);
        type(a, R.id.etPassword, PASSWORD);
        press(a, R.id.btnLogin);
        // isFinishing becomes true only after the sync has closed the screen, so this wait also
        // covers the sync.
        TestHost.waitFor("the sync to close the screen", a::isFinishing);
        assertTrue(User.isUserLoggedIn(a));
    }

    /**
     * Collects the mission ids and sorts them, so lists from the database and from the server
     * compare equal whatever their order.
     */
    private static List<Integer> badgeMissions(List<BadgeSync> badges) {
        List<Integer> ids = new ArrayList<>();
        for (BadgeSync b : badges) {
            ids.add(b.getMissionId());
        }
        ids.sort(null);
        return ids;
    }

    /** A new account on the stand-in, activated through its link. */
    private static String activeUser() throws Exception {
        String email = "sync" + System.nanoTime() + "@example.com";
        // Registers through the same form fields the register panel sends, then requests the
        // activation link the server recorded, so the account can log in.
        Missions.http("POST", Common.URL_REGISTER, "name=Sync&email=" + email + "&password=" + PASSWORD
                + "&password_confirmation=" + PASSWORD, null);
        Missions.http("GET", TestHost.server().activationLink(email), null, null);
        return email;
    }

    private static LoginActivity open(boolean firstLogin) {
        Intent intent = new Intent(TestHost.context(), LoginActivity.class);
        // The extra is set only for a first login. Without it the screen behaves as a login from
        // inside the app, which the sync test relies on.
        if (firstLogin) {
            intent.putExtra(LoginActivity.PARAM_FIRST_LOGIN, true);
        }
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** Taps into the field (it takes the focus; Robolectric's activity is told so) and types. */
    private static void type(Activity a, int id, String text) {
        EditText field = a.findViewById(id);
        // Focus must actually move to the field; setCurrentFocus makes Robolectric report the
        // field as the activity's focused view.
        assertTrue(field.requestFocus());
        shadowOf(a).setCurrentFocus(field);
        field.setText(text);
    }

    /** Presses a view the user can see and use. */
    private static void press(Activity a, int id) {
        View v = a.findViewById(id);
        // performClick would run even on a hidden or disabled view, so this check makes the test
        // fail whenever a real user could not press the view.
        assertTrue(v.isShown() && v.isEnabled());
        v.performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void assertShown(Activity a, int id) {
        // isShown is true only when the view and every one of its ancestors are visible, so it
        // also checks that the enclosing panel is open.
        assertTrue(a.findViewById(id).isShown());
    }
}
