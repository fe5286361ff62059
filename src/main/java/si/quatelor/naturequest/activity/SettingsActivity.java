/*
 * Shows the settings screen and keeps it in step with the shared Settings and the login state.
 * onCreate binds the views and sets the GPS box and radio buttons from Settings. onResume writes
 * the labels in the chosen language and shows the account controls that fit the login state.
 * Logout and account deletion go through a shared popup whose type is kept in popupType, so
 * didPressBtnPopupTwoBtn knows what an answer means. The web tasks report back through the
 * ILogout, IDeleteUser and ISendData callbacks, which clear the login and refresh the account
 * part.
 */
package si.quatelor.naturequest.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

import si.quatelor.naturequest.R;
import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.helper.Constants;
import si.quatelor.naturequest.interfacess.IDeleteUser;
import si.quatelor.naturequest.interfacess.ILogout;
import si.quatelor.naturequest.interfacess.ISendData;
import si.quatelor.naturequest.model.MissionSync;
import si.quatelor.naturequest.model.Settings;
import si.quatelor.naturequest.model.User;
import si.quatelor.naturequest.web_service.DeleteUserTask;
import si.quatelor.naturequest.web_service.LogoutTask;
import si.quatelor.naturequest.web_service.SendDataTask;

/**
 * Language, GPS, units and text size (each saved at once), the account (log in, log out, delete)
 * and the privacy policy.
 */
public class SettingsActivity extends Activity implements View.OnClickListener, ILogout, IDeleteUser, ISendData {

    private static final String TAG = "SettingsActivity";

    /**
     * These views are found once in onCreate; their text depends on the language or the login
     * state, so it is set again on each resume.
     */
    private TextView tvHeader, tvUnits, tvFontSize, tvAccount, tvEmail;
    private Button btnLanguage, btnLogin, btnLogout, btnDeleteAccount, btnPrivacyPolicy;
    private CheckBox cbGps;

    // popup
    private View loPopup;
    /**
     * The popup is a single layout shared by every popup type; showPopup rewrites its text and
     * buttons each time it opens.
     */
    private TextView tvPopupText;
    private Button btnPopupYes, btnPopupNo;
    /**
     * This is the type of the popup now shown. didPressBtnPopupTwoBtn reads it to decide what Yes
     * or No does, and each showPopup call overwrites it.
     */
    private int popupType;

    /**
     * This is the instance from Settings.getInstance. onClick changes it and then stores it with
     * saveSettings.
     */
    private Settings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_settings);

        tvHeader = (TextView) findViewById(R.id.tvHeaderSettings);
        btnLanguage = (Button) findViewById(R.id.btnLanguageSettings);
        cbGps = (CheckBox) findViewById(R.id.cbGpsSettings);
        tvUnits = (TextView) findViewById(R.id.tvUnitsSettings);
        tvFontSize = (TextView) findViewById(R.id.tvFontSizeSettings);
        tvAccount = (TextView) findViewById(R.id.tvAccountSettings);
        tvEmail = (TextView) findViewById(R.id.tvEmailSettings);
        btnLogin = (Button) findViewById(R.id.btnLoginSettings);
        btnLogout = (Button) findViewById(R.id.btnLogoutSettings);
        btnDeleteAccount = (Button) findViewById(R.id.btnDeleteAccountSettings);
        btnPrivacyPolicy = (Button) findViewById(R.id.btnPrivacyPolicySettings);

        loPopup = findViewById(R.id.loPopupSettings);
        tvPopupText = (TextView) findViewById(R.id.tvPopupSettingsText);
        btnPopupYes = (Button) findViewById(R.id.btnPopupYesSettings);
        btnPopupNo = (Button) findViewById(R.id.btnPopupNoSettings);

        settings = Settings.getInstance(this);

        // The controls are set from stored values only here, because later clicks update Settings
        // directly. Any units value other than metric checks the miles button.
        cbGps.setChecked(settings.isGps());
        ((RadioButton) findViewById(settings.getUnits() == Settings.UNITS_METRIC ? R.id.rbKmSettings : R.id.rbMiSettings)).setChecked(true);
        // Each font-size button carries its size as a string tag and is checked when the parsed
        // tag equals the stored size. The exact float match holds because onClick stores that same
        // parsed tag. A stored size that matches no tag leaves all three buttons unchecked.
        for (int id : new int[]{R.id.rbFontSmallSettings, R.id.rbFontNormalSettings, R.id.rbFontLargeSettings}) {
            RadioButton rb = (RadioButton) findViewById(id);
            rb.setChecked(Float.parseFloat((String) rb.getTag()) == settings.getFontSize());
        }

        // This event is logged once per activity creation, not on each resume.
        CustomEvent settingsEvent = new CustomEvent(Constants.SCREEN_NAME_SETTINGS);
        settingsEvent.putCustomAttribute(Constants.SCREEN_NAME_SETTINGS, Constants.SCREEN_NAME_SETTINGS);
        Answers.getInstance().logCustom(settingsEvent);
    }

    /**
     * Labels and the account part are set on every resume: the language may have changed and the
     * user may have logged in meanwhile.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setLanguageLabels();
        setAccount();
    }

    private void setLanguageLabels() {
        // Any language other than English gets the Slovenian texts.
        if (settings.getLanguage() == Settings.LANGUAGE_EN) {
            tvHeader.setText("Settings");
            btnLanguage.setText("Language: English");
            cbGps.setText("Show distances (GPS)");
            tvUnits.setText("Units");
            tvFontSize.setText("Text size");
            tvAccount.setText("Account");
            btnLogin.setText("Log in");
            btnLogout.setText("Log out");
            btnDeleteAccount.setText("Delete account");
            btnPrivacyPolicy.setText("Privacy policy");
        } else {
            tvHeader.setText("Nastavitve");
            btnLanguage.setText("Jezik: slovenščina");
            cbGps.setText("Prikaži razdalje (GPS)");
            tvUnits.setText("Enote");
            tvFontSize.setText("Velikost besedila");
            tvAccount.setText("Račun");
            btnLogin.setText("Prijava");
            btnLogout.setText("Odjava");
            btnDeleteAccount.setText("Izbriši račun");
            btnPrivacyPolicy.setText("Politika zasebnosti");
        }
    }

    /**
     * Logged in: the e-mail, log out and delete account. Logged out: only log in.
     */
    private void setAccount() {
        boolean isLoggedIn = User.isUserLoggedIn(this);
        // When logged out, the e-mail is cleared as well as hidden, so an old address does not
        // stay in the view.
        tvEmail.setText(isLoggedIn ? User.getEmail(this) : "");
        tvEmail.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
        btnLogout.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
        btnDeleteAccount.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
        btnLogin.setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // A setting change only alters the shared Settings, and the single saveSettings after the
        // switch stores it. That save also runs for clicks that change nothing, such as back or
        // privacy policy.
        switch (view.getId()) {
            case R.id.btnBackSettings:
                finish();
                break;
            case R.id.btnLanguageSettings:
                // LanguageActivity skips its picker once a language is marked as selected
                User.saveLanguageSelected(this, false);
                // On return, onResume rewrites the labels in the newly chosen language.
                startActivity(new Intent(this, LanguageActivity.class));
                break;
            case R.id.cbGpsSettings:
                settings.setGps(cbGps.isChecked());
                break;
            case R.id.rbKmSettings:
                settings.setUnits(Settings.UNITS_METRIC);
                break;
            case R.id.rbMiSettings:
                settings.setUnits(Settings.UNITS_IMPERIAL);
                break;
            case R.id.rbFontSmallSettings:
            case R.id.rbFontNormalSettings:
            case R.id.rbFontLargeSettings:
                // The size comes from the button's tag, the same string onCreate compares with.
                settings.setFontSize(Float.parseFloat((String) view.getTag()));
                break;
            case R.id.btnLoginSettings:
                // without PARAM_FIRST_LOGIN: the login syncs and comes back here
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.btnLogoutSettings:
                showPopup(Constants.POPUP_TYPE_POPUP_LOGOUT_SYNC);
                break;
            case R.id.btnDeleteAccountSettings:
                showPopup(Constants.POPUP_TYPE_POPUP_DELETE_ACCOUNT);
                break;
            case R.id.btnPrivacyPolicySettings:
                startActivity(new Intent(this, PrivacyPolicyActivity.class));
                break;
        }
        settings.saveSettings();
    }

    /**
     * LOGOUT_SYNC asks to send the achievements before logging out, LOGOUT_SYNC_2 (after "no")
     * asks to log out without sending them, DELETE_ACCOUNT asks before deleting the account.
     * NO_CONNECTION and ERROR_UNKNOWN only tell, with one button.
     */
    private void showPopup(int type) {
        popupType = type;
        boolean en = settings.getLanguage() == Settings.LANGUAGE_EN;
        switch (type) {
            case Constants.POPUP_TYPE_POPUP_LOGOUT_SYNC:
                tvPopupText.setText(en ? "Save your achievements on the server before you log out?"
                        : "Želite pred odjavo shraniti dosežke na strežnik?");
                break;
            case Constants.POPUP_TYPE_POPUP_LOGOUT_SYNC_2:
                tvPopupText.setText(en ? "Achievements not saved on the server will stay on this device only. Log out anyway?"
                        : "Dosežki, ki niso shranjeni na strežniku, bodo ostali samo na tej napravi. Se vseeno odjavite?");
                break;
            case Constants.POPUP_TYPE_POPUP_DELETE_ACCOUNT:
                tvPopupText.setText(en ? "Delete your account and the achievements saved with it on the server?"
                        : "Izbrišem vaš račun in dosežke, ki so z njim shranjeni na strežniku?");
                break;
            case Constants.POPUP_TYPE_NO_CONNECTION:
                tvPopupText.setText(en ? Constants.MSG_POPUP_NO_CONNECTION_EN : Constants.MSG_POPUP_NO_CONNECTION_SI);
                break;
            default:
                tvPopupText.setText(en ? Constants.MSG_POPUP_ERROR_UNKNOWN_EN : Constants.MSG_POPUP_ERROR_UNKNOWN_SI);
        }
        // Question popups are told apart by number. Any type at or above LOGOUT_SYNC gets Yes and
        // No, and anything lower gets one OK button.
        boolean isQuestion = type >= Constants.POPUP_TYPE_POPUP_LOGOUT_SYNC;
        btnPopupYes.setText(!isQuestion ? "OK" : en ? "Yes" : "Da");
        btnPopupNo.setText(en ? "No" : "Ne");
        btnPopupNo.setVisibility(isQuestion ? View.VISIBLE : View.GONE);
        loPopup.setVisibility(View.VISIBLE);
        Common.addAnimationPopupUP(getWindow(), loPopup, findViewById(R.id.loPopupSettings_popup));
    }

    /**
     * This handles both popup buttons and hides the popup first, so a follow-up popup opens fresh.
     * No on the first logout question leads to the second, and any other No only closes. Yes on a
     * question needs Wi-Fi, or else the no-connection popup is shown. OK on a message popup only
     * closes it.
     */
    public void didPressBtnPopupTwoBtn(View view) {
        loPopup.setVisibility(View.GONE);
        if (view.getId() == R.id.btnPopupNoSettings) {
            if (popupType == Constants.POPUP_TYPE_POPUP_LOGOUT_SYNC) {
                showPopup(Constants.POPUP_TYPE_POPUP_LOGOUT_SYNC_2);
            }
        } else if (popupType >= Constants.POPUP_TYPE_POPUP_LOGOUT_SYNC && !Common.isWifi(this)) {
            showPopup(Constants.POPUP_TYPE_NO_CONNECTION);
        } else if (popupType == Constants.POPUP_TYPE_POPUP_LOGOUT_SYNC) {
            // Logging out waits for requestSendDataFinished, so it starts only after the send task
            // reports back.
            new SendDataTask(this, this).execute(MissionSync.getSyncJson(this, User.getEmail(this)));
        } else if (popupType == Constants.POPUP_TYPE_POPUP_LOGOUT_SYNC_2) {
            // The user agreed to leave without sending, so the logout starts at once.
            new LogoutTask(this, this).execute();
        } else if (popupType == Constants.POPUP_TYPE_POPUP_DELETE_ACCOUNT) {
            new DeleteUserTask(this, this).execute();
        }
    }

    /**
     * The achievements were sent before logging out.
     */
    @Override
    public void requestSendDataFinished() {
        new LogoutTask(this, this).execute();
    }

    /**
     * LogoutTask clears the login only on the server's OK; the user asked to leave, so it is
     * cleared here in any case.
     */
    @Override
    public void requestLogoutFinished() {
        User.logout(this);
        // The account part switches to the logged-out view at once, without waiting for a resume.
        setAccount();
    }

    @Override
    public void requestDeleteUserFinished(int statusCode) {
        // Only status 0 counts as success, and then the local login is cleared as in a logout. Any
        // other code keeps the user logged in and shows the error popup.
        if (statusCode == 0) {
            User.logout(this);
            setAccount();
        } else {
            showPopup(Constants.ERROR_UNKNOWN);
        }
    }
}
