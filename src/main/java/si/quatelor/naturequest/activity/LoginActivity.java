/*
 * Runs one screen that switches between a login panel, a registration panel and a
 * forgotten-password panel by toggling the visibility of llLogin, llRegister and
 * rlForgottenPassword, with a shared popup overlay and inline red warnings for feedback. Text
 * watchers enable each submit button only while its fields are non-empty. The press handlers then
 * validate locally, check Wi-Fi through Common.isWifi and start a background task that gets this
 * activity as its callback. The interface callbacks hide the progress bar and show the outcome.
 * After a successful login outside the first-launch flow, the callbacks chain MergeTask,
 * GetDataTask and SendDataTask, and the activity finishes when the send completes. All
 * user-visible texts come from setLanguageLabels, which picks English when Settings reports
 * LANGUAGE_EN and Slovenian for any other value.
 */
package si.quatelor.naturequest.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import si.quatelor.naturequest.R;
import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.helper.Constants;
import si.quatelor.naturequest.helper.DBHandler;
import si.quatelor.naturequest.interfacess.IForgottenPassword;
import si.quatelor.naturequest.interfacess.IGetData;
import si.quatelor.naturequest.interfacess.ILogin;
import si.quatelor.naturequest.interfacess.ILogout;
import si.quatelor.naturequest.interfacess.IMerge;
import si.quatelor.naturequest.interfacess.IRegister;
import si.quatelor.naturequest.interfacess.ISendData;
import si.quatelor.naturequest.model.BadgeSync;
import si.quatelor.naturequest.model.CardSync;
import si.quatelor.naturequest.model.MissionSync;
import si.quatelor.naturequest.model.Settings;
import si.quatelor.naturequest.model.User;
import si.quatelor.naturequest.web_service.ForgottenPasswordTask;
import si.quatelor.naturequest.web_service.GetDataTask;
import si.quatelor.naturequest.web_service.LoginTask;
import si.quatelor.naturequest.web_service.LogoutTask;
import si.quatelor.naturequest.web_service.MergeTask;
import si.quatelor.naturequest.web_service.RegisterTask;
import si.quatelor.naturequest.web_service.SendDataTask;

/**
 * Activity for all login related activities.
 */
public class LoginActivity extends Activity implements View.OnClickListener, IRegister, ILogin, ILogout, IGetData, ISendData, IMerge, IForgottenPassword {

    /**
     * Used only as the tag for the Common.log calls in this class.
     */
    private static final String TAG = "LoginActivity";

    /**
     * Intent extra key read in onCreate. When it is true, a successful login opens MainActivity
     * instead of running the sync chain, and backing out of the login panel opens
     * PreLoginActivity.
     */
    public static final String PARAM_FIRST_LOGIN = "parmaFirstLogin";

    /**
     * Codes passed to setPopUp, addRedAlertLogin and addRedAlertRegister to pick a message. The
     * three methods share one number space, so the values must stay distinct; for example, 14
     * (POPUP_LOGIN_PASSWORD_TO_SHORT) is handled by both alert methods.
     */
    private static final int POPUP_REGISTER = 1;
    private static final int POPUP_FORGOTTEN_PASSWORD = 2;
    private static final int POPUP_FORGOTTEN_PASSWORD_NO_USER = 3;
    private static final int POPUP_NO_CONNECTION = 4;
    private static final int POPUP_USER_EXISTS = 5;
    private static final int POPUP_ERROR_UNKNOWN = 6;
    private static final int POPUP_REGISTER_NO_DATA = 7;
    private static final int POPUP_REGISTER_PASSWORD_MISMATCHED = 8;

    private static final int POPUP_LOGIN_EMAIL_PASSWORD_WRONG = 9;
    private static final int POPUP_LOGIN_USER_NOT_ACTIVATED = 10;

    /**
     * requestForgottenPasswordFinished compares its result against these two values (11 and 12) to
     * choose between the success popup and the no-user popup.
     */
    private static final int POPUP_FORGOTTEN_PASSWORD_OK = 11;
    private static final int POPUP_FORGOTTEN_PASSWORD_USER_NOT_EXISTS = 12;
    private static final int POPUP_TERMS_OF_CONDITION = 13;
    private static final int POPUP_LOGIN_PASSWORD_TO_SHORT = 14;

    /**
     * Localized popup texts. They stay empty until setLanguageLabels fills them at the end of
     * onCreate, and setPopUp reads them when it shows the overlay.
     */
    private String POPUP_REGISTER_STRING = "";
    private String POPUP_FORGOTTEN_PASSWORD_STRING = "";
    private String POPUP_NO_CONNECTION_STRING = "";
    private String POPUP_USER_EXISTS_STRING = "";
    private String POPUP_ERROR_UNKNOWN_STRING = "";
    private String POPUP_LOGIN_EMAIL_PASSWORD_WRONG_STRING = "";
    private String POPUP_LOGIN_USER_NOT_ACTIVATED_STRING = "";
    private String POPUP_FORGOTTEN_PASSWORD_NO_USER_STRING = "";
    private String POPUP_TERMS_OF_CONDITION_STRING = "";

    /**
     * Default texts for the login and reset-password warning labels, assigned in
     * setLanguageLabels. addRedAlertLogin later overwrites the login label for the codes it
     * handles.
     */
    private String ERROR_MSG1 = "";
    private String ERROR_MSG2 = "";


    private TextView tvHeader;

    private Button btnLogin, btnRegister, btnResetPassword;

    private EditText etPassword, etPasswordRegister, etConfirmPasswordRegister;
    /**
     * Each flag is true while its matching password field masks its text. onCreate sets them to
     * true to match the password input types it applies, and onClick flips them when the eye icon
     * is tapped.
     */
    boolean etPasswordHidden, etPasswordRegisterHidden, etConfirmPasswordRegisterHidden;
    private EditText etEmailRegister, etEmail, etForgottenPassword, etNameRegister;
    private TextView tvForgottenPassword, tvErrorLogin, tvErrorRegister, tvErrorResetPassword;
    private TextView tvRegister;
    private LinearLayout llWarningLogin, llWarningRegister, llWarningResetPassword;
    private ImageView etPasswordShowBtn,etPasswordRegisterShowBtn,etConfirmPasswordRegisterShowBtn;

    private RelativeLayout rlForgottenPassword;

    private LinearLayout llLogin;
    private LinearLayout llRegister;
    private CheckBox cbConditions;

    private FrameLayout flBackLogin;

    private ProgressBar progressBar;
    private LinearLayout llPopUp;
    private TextView tvPopUp;
    private Button btnPopup0, btnPopup1;

    /**
     * Stays false unless the starting intent carries PARAM_FIRST_LOGIN set to true.
     */
    private boolean isFirstLoginScreen;

    /**
     * Singleton whose getLanguage result decides every English or Slovenian text branch in this
     * class.
     */
    private Settings settings;
    /**
     * Used after a successful login to re-tag badge and card sync rows with the user's email, and
     * by didPressBtnTest to read those rows back.
     */
    private DBHandler dbHandler;

    private LinearLayout activityLoginBackground;
    private ScrollView loginBackgroundImgHolder;

    /**
     * Looks up every view, disables the three submit buttons until their fields have text, wires
     * the listeners, and reads the first-login flag. setLanguageLabels runs last because it writes
     * hints and texts into the views found here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        activityLoginBackground = (LinearLayout)findViewById(R.id.activityLoginBackground);
        // A tap on the background hides the soft keyboard. The empty catch absorbs the case where
        // getCurrentFocus returns null because no view has focus.
        activityLoginBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    InputMethodManager imm = (InputMethodManager) LoginActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(LoginActivity.this.getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                }
            }
        });
        // Keeps background taps silent, since they are not real button presses.
        activityLoginBackground.setSoundEffectsEnabled(false);

        loginBackgroundImgHolder = (ScrollView) findViewById(R.id.loginBackgroundImgHolder);
        loginBackgroundImgHolder.setEnabled(false);


        tvHeader = (TextView) findViewById(R.id.tvHeader);

        flBackLogin = (FrameLayout) findViewById(R.id.flBackLogin);
        llRegister = (LinearLayout) findViewById(R.id.llRegister);
        llLogin = (LinearLayout) findViewById(R.id.llLogin);
        rlForgottenPassword = (RelativeLayout) findViewById(R.id.rlForgottenPassword);


        // Registracija
        etNameRegister = (EditText) findViewById(R.id.etNameRegister);
        etEmailRegister = (EditText) findViewById(R.id.etEmailRegister);
        etPasswordRegister = (EditText) findViewById(R.id.etPasswordRegister);
        etConfirmPasswordRegister = (EditText) findViewById(R.id.etConfirmPasswordRegister);
        etPasswordRegisterShowBtn = (ImageView)findViewById(R.id.etPasswordRegisterShowBtn);
        etConfirmPasswordRegisterShowBtn = (ImageView)findViewById(R.id.etConfirmPasswordRegisterShowBtn);
        etPasswordRegisterHidden = true;
        etConfirmPasswordRegisterHidden = true;

        cbConditions = (CheckBox) findViewById(R.id.cbConditions);
        tvForgottenPassword = (TextView) findViewById(R.id.tvForgottenPassword);
        // The underline flag is OR-ed into the current paint flags, so antialiasing and any other
        // flags already set are kept.
        tvForgottenPassword.setPaintFlags(tvForgottenPassword.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvRegister = (TextView) findViewById(R.id.tvRegister);
        tvRegister.setPaintFlags(tvRegister.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        btnRegister = (Button) findViewById(R.id.btnRegister);
        // The button stays disabled, with the grey guest shape, until unlockRegisterButtin sees
        // all four registration fields non-empty.
        btnRegister.setEnabled(false);
        llWarningRegister = (LinearLayout) findViewById(R.id.llWarningRegister);
        tvErrorRegister = (TextView) findViewById(R.id.tvErrorRegister);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Prijava
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etPasswordShowBtn = (ImageView) findViewById(R.id.etPasswordShowBtn);
        etPasswordHidden = true;
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setEnabled(false);
        llWarningLogin = (LinearLayout) findViewById(R.id.llWarningLogin);
        tvErrorLogin = (TextView) findViewById(R.id.tvErrorLogin);

        // Pozabljeno geslo
        etForgottenPassword = (EditText) findViewById(R.id.etForgottenPassword);
        btnResetPassword = (Button) findViewById(R.id.btnResetPassword);
        btnResetPassword.setEnabled(false);
        llWarningResetPassword = (LinearLayout) findViewById(R.id.llWarningResetPassword);
        tvErrorResetPassword = (TextView) findViewById(R.id.tvErrorResetPassword);

        // Clicks on these views are routed to this activity's onClick switch by view id.
        flBackLogin.setOnClickListener(this);
        tvForgottenPassword.setOnClickListener(this);
        tvRegister.setOnClickListener(this);

        // Both are process-wide singletons obtained with this activity as the context.
        dbHandler = DBHandler.getInstance(this);
        settings = Settings.getInstance(this);

        // All three password fields start masked, which matches the Hidden flags set to true
        // above; the eye buttons in onClick switch between this type and plain text.
        etPasswordRegister.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etConfirmPasswordRegister.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        llPopUp = (LinearLayout) findViewById(R.id.llPopUp);
        tvPopUp = (TextView) findViewById(R.id.tvPopUp);
        btnPopup0 = (Button) findViewById(R.id.btnPopup0);
        btnPopup0.setOnClickListener(this);
        btnPopup1 = (Button) findViewById(R.id.btnPopup1);
        btnPopup1.setOnClickListener(this);


        // Only the first-login flag is read from the extras. Any exception is logged and leaves
        // the flag at false.
        try {
            Bundle extra = getIntent().getExtras();
            if (extra != null) {
                isFirstLoginScreen = extra.getBoolean(PARAM_FIRST_LOGIN, false);
            }
        } catch (Exception e) {
            Common.exception(e);
        }

        // Reg
        etNameRegister.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                unlockRegisterButtin();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etEmailRegister.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                unlockRegisterButtin();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etPasswordRegister.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                unlockRegisterButtin();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etConfirmPasswordRegister.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                unlockRegisterButtin();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Log
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                unlockLoginButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                unlockLoginButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Forgotten pass
        etForgottenPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                unlockResetPasswordButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Keeps the keyboard closed when the screen opens, even if a text field takes the initial
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setLanguageLabels();
    }

    /**
     * llLogin being GONE means the registration or forgotten-password panel is showing, so back
     * returns to the login panel instead of leaving. From the login panel, the first-launch flow
     * opens PreLoginActivity and finishes; otherwise the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (llLogin.getVisibility() == View.GONE) {
            llRegister.setVisibility(View.GONE);
            rlForgottenPassword.setVisibility(View.GONE);
            llLogin.setVisibility(View.VISIBLE);
        } else {
            if (isFirstLoginScreen) {
                Intent intent = new Intent(this, PreLoginActivity.class);
                startActivity(intent);
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Takes a View parameter, the signature of a layout onClick handler. The checks run in order
     * and show only the first failure: empty fields, then either password under 6 characters, then
     * a mismatch, then the unchecked terms box, then no Wi-Fi. For example, "abc12" in both fields
     * fails on length before the match is tested, while "abcdef" and "abcdeg" pass the length
     * check and fail as mismatched.
     */
    public void didPressBtnRegister(View v) {
        audioPlayer("click_single2", 0);
        // Clears the previous warning before validating, so an old message never stays next to a
        // new result. INVISIBLE keeps the warning's layout space reserved.
        llWarningRegister.setVisibility(View.INVISIBLE);
        String name = etNameRegister.getText().toString();
        String email = etEmailRegister.getText().toString();
        String password = etPasswordRegister.getText().toString();
        String confirmPassword = etConfirmPasswordRegister.getText().toString();

        if (name == null || name.isEmpty()) {
            addRedAlertRegister(POPUP_REGISTER_NO_DATA);
        } else if (email == null || email.isEmpty()) {
            addRedAlertRegister(POPUP_REGISTER_NO_DATA);
        } else if (password == null || password.isEmpty()) {
            addRedAlertRegister(POPUP_REGISTER_NO_DATA);
        } else if (confirmPassword == null || confirmPassword.isEmpty()) {
            addRedAlertRegister(POPUP_REGISTER_NO_DATA);
        } else if (password.length() < 6 || confirmPassword.length() < 6) {
            addRedAlertRegister(POPUP_LOGIN_PASSWORD_TO_SHORT);
        } else {
            if (!password.equals(confirmPassword)) {
                addRedAlertRegister(POPUP_REGISTER_PASSWORD_MISMATCHED);
            } else {
                if (!cbConditions.isChecked()) {
                    addRedAlertRegister(POPUP_TERMS_OF_CONDITION);
                } else {
                    // The progress bar shown here stays visible until requestRegisterFinished
                    // hides it.
                    if (Common.isWifi(this)) {
                        progressBar.setVisibility(View.VISIBLE);
                        RegisterTask requestRegister = new RegisterTask(this, LoginActivity.this);
                        // The task receives its arguments in this order: name, email, password,
                        // confirmation.
                        requestRegister.execute(name, email, password, confirmPassword);
                    } else {
                        setPopUp(POPUP_NO_CONNECTION);
                    }
                }

            }
        }
    }

    /**
     * An empty email or password does nothing. Otherwise a password under 6 characters shows an
     * inline warning, and a missing Wi-Fi connection shows a toast with fixed English text
     * regardless of the language setting.
     */
    public void didPressBtnLogin(View v) {
        audioPlayer("click_single2", 0);
        llWarningLogin.setVisibility(View.INVISIBLE);
        String email = etEmail.getText().toString();
        String password = etPassword.getText().toString();
        if (email == null || password == null || email.isEmpty() || password.isEmpty()) {
        } else {
            if (password.length() < 6) {
                addRedAlertLogin(POPUP_LOGIN_PASSWORD_TO_SHORT);
            } else if (Common.isWifi(this)) {
                progressBar.setVisibility(View.VISIBLE);
                // The result comes back through requestLoginFinished, which hides the progress bar
                // in every branch except a successful non-first-launch login, where the sync chain
                // keeps it visible.
                new LoginTask(this, LoginActivity.this).execute(email, password);
            } else {
                Common.toast(this, "No Wifi");
            }
        }
    }

    /**
     * An empty email does nothing. With Wi-Fi, the confirmation popup is shown before the task
     * runs, and requestForgottenPasswordFinished sets the popup again once the result code
     * arrives.
     */
    public void didPressBtnForgottenPassword(View v) {
        audioPlayer("click_single2", 0);
        Common.log(TAG, "didPressBtnForgottenPassword");
        String email = etForgottenPassword.getText().toString();
        if (email == null || email.isEmpty()) {

        } else {
            if (Common.isWifi(this)) {
                progressBar.setVisibility(View.VISIBLE);

                setPopUp(POPUP_FORGOTTEN_PASSWORD);
                ForgottenPasswordTask forgottenPasswordTask = new ForgottenPasswordTask(this, LoginActivity.this);
                forgottenPasswordTask.execute(email);
            } else {
                setPopUp(POPUP_NO_CONNECTION);
            }
        }
    }

    /**
     * Runs only while Wi-Fi is available; otherwise the press has no effect. requestLogoutFinished
     * only logs.
     */
    public void didPressBtnLogout(View v) {
        if (Common.isWifi(this)) {
            LogoutTask requestLogout = new LogoutTask(this, LoginActivity.this);
            requestLogout.execute();
        }
    }

    /**
     * In the first-launch flow, success records that the first screen was seen, opens MainActivity
     * and finishes. Otherwise success starts the sync chain. Not-activated shows a popup, wrong
     * credentials and unknown codes show the inline wrong-credentials text, and an expired token
     * only hides the progress bar.
     */
    @Override
    public void requestLoginFinished(int result) {
        Common.log(TAG, "requestLoginFinished:" + result);
        switch (result) {
            case Constants.LOGIN_STATUS_SUCCESS: // log in
                if (isFirstLoginScreen) {
                    progressBar.setVisibility(View.GONE);

                    User.saveSeenFirstScreem(this);

                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);

                    finish();
                } else {
                    // Re-tags the locally stored badge and card sync rows with the email that User
                    // reports after login, so the following merge and send steps work on this
                    // user's rows.
                    dbHandler.updateBadgeSyncEmail(User.getEmail(this));
                    dbHandler.updateCardSyncEmail(User.getEmail(this));
                    // First step of the chain: requestMergeFinished starts GetDataTask,
                    // requestGetDataFinished starts SendDataTask, and requestSendDataFinished
                    // closes the activity.
                    MergeTask mergeTasks = new MergeTask(this, LoginActivity.this);
                    mergeTasks.execute();
                }


                break;
            case Constants.LOGIN_STATUS_USER_NOT_ACTIVATED: // user not accivated
                setPopUp(POPUP_LOGIN_USER_NOT_ACTIVATED);
                progressBar.setVisibility(View.GONE);
                break;
            case Constants.LOGIN_STATUS_EMAIL_PASSWORD_WRONG:
                progressBar.setVisibility(View.GONE);
                addRedAlertLogin(POPUP_LOGIN_EMAIL_PASSWORD_WRONG);
                break;
            case Constants.LOGIN_STATUS_TOKEN_EXPIRED:
                progressBar.setVisibility(View.GONE);
                break;
            default: // error unknown
                progressBar.setVisibility(View.GONE);
                addRedAlertLogin(POPUP_LOGIN_EMAIL_PASSWORD_WRONG);
        }
    }

    @Override
    public void requestLogoutFinished() {
        Common.log(TAG, "requestLogoutFinished:");
    }

    /**
     * The progress bar is hidden before the switch, so every result leaves it gone.
     */
    @Override
    public void requestRegisterFinished(int result) {
        Common.log(TAG, "requestRegisterFinished:" + result);

        progressBar.setVisibility(View.GONE);

        switch (result) {
            case Constants.SIGNUP_STATUS_SUCCESS: // dobro
                // Wi-Fi is checked again here, so the success popup appears only while still
                // connected; otherwise the no-connection popup is shown even though the account
                // was created.
                if (Common.isWifi(this)) {
                    setPopUp(POPUP_REGISTER);
                } else {
                    setPopUp(POPUP_NO_CONNECTION);
                }
                break;
            case Constants.SIGNUP_STATUS_USER_EXISTS: // user exists
                addRedAlertRegister(POPUP_USER_EXISTS);
                break;
            case Constants.SIGNUP_STATUS_ERROR_UNKNOWN: // error unknown
                addRedAlertRegister(POPUP_ERROR_UNKNOWN);
                break;
            default: // error unknown
                addRedAlertRegister(POPUP_ERROR_UNKNOWN);
        }
    }

    /**
     * Returns early without a logged-in user. Otherwise, with Wi-Fi, it serialises this user's
     * mission sync data through MissionSync.getSyncJson and uploads it. Any exception is logged,
     * and the press does nothing more.
     */
    public void didPressBtnSendData(View v) {
        try {
            if (!User.isUserLoggedIn(this)) {
                Common.log(TAG, "user not logged in");
                return;
            }
            if (Common.isWifi(this)) {
                String json = MissionSync.getSyncJson(this, User.getEmail(this));
                SendDataTask sendDataTask = new SendDataTask(this, LoginActivity.this);
                sendDataTask.execute(json);
            }
        } catch (Exception e) {
            Common.exception(e);
        }
    }

    public void didPressBtnGetData(View v) {
        if (Common.isWifi(this)) {
            GetDataTask getDataTask = new GetDataTask(this, LoginActivity.this);
            getDataTask.execute();
        }
    }

    /**
     * Third step of the login sync chain: after the server data is fetched, the local sync JSON
     * for the current user's email is sent up.
     */
    @Override
    public void requestGetDataFinished() {
        Common.log(TAG, "requestGetDataFinished");
        String json = MissionSync.getSyncJson(this, User.getEmail(this));
        SendDataTask sendDataTask = new SendDataTask(this, LoginActivity.this);
        sendDataTask.execute(json);
    }

    /**
     * Last step of the chain; it closes the screen whether the upload started from the login chain
     * or from didPressBtnSendData.
     */
    @Override
    public void requestSendDataFinished() {
        Common.log(TAG, "requestSendDataFinished");
        finish();
    }

    /**
     * Dispatches by view id. Any id without a case does nothing beyond the log line.
     */
    @Override
    public void onClick(View v) {
        Common.log(TAG, "onClick called");
        switch (v.getId()) {
            // Closing the popup hides the overlay and plays the downward animation on its inner
            // llPopUp_popup view.
            case R.id.imgClosePopUp:
                audioPlayer("click_single", 0);
                llPopUp.setVisibility(View.GONE);
                Common.addAnimationPopupDOWN(getWindow(), llPopUp, findViewById(R.id.llPopUp_popup));
                break;

            /*
                Back button
             */
            case R.id.btnBackLogin:

                audioPlayer("click_single2", 0);

                if (llLogin.getVisibility() == View.GONE) {
                    llRegister.setVisibility(View.GONE);
                    rlForgottenPassword.setVisibility(View.GONE);
                    llLogin.setVisibility(View.VISIBLE);
                } else {
                    if (isFirstLoginScreen) {
                        Intent intent = new Intent(this, PreLoginActivity.class);
                        startActivity(intent);

                        finish();
                    } else {
                        super.onBackPressed();
                    }
                }
                break;


            // The three eye-button cases share one pattern: toggle the input type, move the cursor
            // back to the end with setSelection, swap the icon, and flip the flag so the next tap
            // reverses the change.
            case R.id.etPasswordShowBtn:
                audioPlayer("click_single", 0);
                if (etPasswordHidden == true) {
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                    etPassword.setSelection(etPassword.length());
                    etPasswordShowBtn.setImageDrawable(getDrawable(R.mipmap.visible));
                    etPasswordHidden = false;
                } else {
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    etPassword.setSelection(etPassword.length());
                    etPasswordShowBtn.setImageDrawable(getDrawable(R.mipmap.hidden));
                    etPasswordHidden = true;
                }
                break;
            case R.id.etPasswordRegisterShowBtn:
                audioPlayer("click_single", 0);
                if (etPasswordRegisterHidden == true) {
                    etPasswordRegister.setInputType(InputType.TYPE_CLASS_TEXT);
                    etPasswordRegister.setSelection(etPasswordRegister.length());
                    etPasswordRegisterShowBtn.setImageDrawable(getDrawable(R.mipmap.visible));
                    etPasswordRegisterHidden = false;
                } else {
                    etPasswordRegister.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    etPasswordRegister.setSelection(etPasswordRegister.length());
                    etPasswordRegisterShowBtn.setImageDrawable(getDrawable(R.mipmap.hidden));
                    etPasswordRegisterHidden = true;
                }
                break;
            case R.id.etConfirmPasswordRegisterShowBtn:
                audioPlayer("click_single", 0);
                if (etConfirmPasswordRegisterHidden == true) {
                    etConfirmPasswordRegister.setInputType(InputType.TYPE_CLASS_TEXT);
                    etConfirmPasswordRegister.setSelection(etConfirmPasswordRegister.length());
                    etConfirmPasswordRegisterShowBtn.setImageDrawable(getDrawable(R.mipmap.visible));
                    etConfirmPasswordRegisterHidden = false;
                } else {
                    etConfirmPasswordRegister.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    etConfirmPasswordRegister.setSelection(etConfirmPasswordRegister.length());
                    etConfirmPasswordRegisterShowBtn.setImageDrawable(getDrawable(R.mipmap.hidden));
                    etConfirmPasswordRegisterHidden = true;
                }
                break;


            // Unlike the back button, this always finishes the activity, even when a sub-panel is
            // open. In the first-launch flow it opens PreLoginActivity first.
            case R.id.flBackLogin:
                Common.log(TAG, "finish");
                if (isFirstLoginScreen) {
                    Intent intent = new Intent(this, PreLoginActivity.class);
                    startActivity(intent);
                }
                finish();
                break;

            case R.id.btnPopup1:
                // The tag is set only in the POPUP_REGISTER branch of setPopUp, which is also the
                // only branch that shows this button.
                if ((int) btnPopup1.getTag() == POPUP_REGISTER) { // registration success
                    // After a successful registration this button returns the user to the login
                    // panel and closes the popup with its downward animation.
                    llRegister.setVisibility(View.GONE);
                    rlForgottenPassword.setVisibility(View.GONE);
                    llLogin.setVisibility(View.VISIBLE);
                    llPopUp.setVisibility(View.GONE);
                    Common.addAnimationPopupDOWN(getWindow(), llPopUp, findViewById(R.id.llPopUp_popup));
                }
                break;

            // Clearing the field fires its watcher, so the reset button is disabled again each
            // time the panel opens.
            case R.id.tvForgottenPassword:
                audioPlayer("click_single", 0);
                rlForgottenPassword.setVisibility(View.VISIBLE);
                llLogin.setVisibility(View.GONE);
                etForgottenPassword.setText("");
                break;

            // Each panel opening starts from blank fields and an unchecked terms box. The setText
            // calls fire the watchers, which leaves the register button disabled.
            case R.id.tvRegister:
                audioPlayer("click_single", 0);
                llRegister.setVisibility(View.VISIBLE);
                llLogin.setVisibility(View.GONE);
                etNameRegister.setText("");
                etEmailRegister.setText("");
                etPasswordRegister.setText("");
                etConfirmPasswordRegister.setText("");
                cbConditions.setChecked(false);
                break;
        }
    }

    /**
     * Logs every badge and card sync row stored for the current user's email, for inspection. Any
     * exception is logged, and the method does nothing more.
     */
    public void didPressBtnTest(View v) {
        try {
            ArrayList<BadgeSync> badgeSyncs = dbHandler.getBadgeSync(User.getEmail(this));
            ArrayList<CardSync> cardSyncs = dbHandler.getCardsSync(User.getEmail(this));

            for (BadgeSync badgeSync : badgeSyncs) {
                Common.log(TAG, "missionId:" + badgeSync.getMissionId());
            }

            for (CardSync cardSync : cardSyncs) {
                Common.log(TAG, "cardId:" + cardSync.getCardId() + " missionId:" + cardSync.getMissionId());
            }
        } catch (Exception e) {
            Common.exception(e);
        }
    }

    /**
     * Checks only that the fields are non-empty. The 6-character minimum, the password match and
     * the terms box are checked later, in didPressBtnRegister. The drawable swap makes the enabled
     * state visible: blue when enabled, guest shape when not.
     */
    private void unlockRegisterButtin() {
        String name = etNameRegister.getText().toString();
        String email = etEmailRegister.getText().toString();
        String password = etPasswordRegister.getText().toString();
        String confirmPassword = etConfirmPasswordRegister.getText().toString();

        if (name == null || email == null || password == null || confirmPassword == null || name.isEmpty() || email.isEmpty() || password.isEmpty() || confirmPassword.isEmpty()) {
            btnRegister.setEnabled(false);
            btnRegister.setBackgroundResource(R.drawable.shape_btn_guest);
        } else {
            btnRegister.setEnabled(true);
            btnRegister.setBackgroundResource(R.drawable.shape_btn_blue);
        }
    }

    /**
     * Same rule as the registration check, applied to the two login fields: both must contain text
     * for the button to be enabled.
     */
    private void unlockLoginButton() {
        String email = etEmail.getText().toString();
        String password = etPassword.getText().toString();
        if (email == null || password == null || email.isEmpty() || password.isEmpty()) {
            btnLogin.setEnabled(false);
            btnLogin.setBackgroundResource(R.drawable.shape_btn_guest);
        } else {
            btnLogin.setEnabled(true);
            btnLogin.setBackgroundResource(R.drawable.shape_btn_blue);
        }
    }

    /**
     * Enables the reset button as soon as the email field holds any text; whether it looks like an
     * address is not checked.
     */
    private void unlockResetPasswordButton() {
        String email = etForgottenPassword.getText().toString();
        if (email == null || email.isEmpty()) {
            btnResetPassword.setEnabled(false);
            btnResetPassword.setBackgroundResource(R.drawable.shape_btn_guest);
        } else {
            btnResetPassword.setEnabled(true);
            btnResetPassword.setBackgroundResource(R.drawable.shape_btn_blue);
        }
    }

    /**
     * Opens the terms-of-use address held in Common in a browser through Common.openBrowser.
     */
    private void openConditions() {
        Common.openBrowser(this, Common.URL_POGOJI_UPORABE);
    }

    /**
     * Writes every hint, label and message for the chosen language into the views and message
     * fields. The terms link lives in two views: English shows pogojiUporabe3 and hides
     * pogojiUporabe2, Slovenian does the reverse, and both carry the same click handler, so the
     * visible one always opens the terms.
     */
    private void setLanguageLabels() {
        TextView tvForgottenPasswordTitle = (TextView) findViewById(R.id.tvForgottenPasswordTitle);
        TextView pogojiUporabe1 = (TextView) findViewById(R.id.pogojiUporabe1);
        final TextView pogojiUporabe2 = (TextView) findViewById(R.id.pogojiUporabe2);
        final TextView pogojiUporabe3 = (TextView) findViewById(R.id.pogojiUporabe3);
        TextView tvForgottenPasswordText = (TextView) findViewById(R.id.tvForgottenPasswordText);

        // Both link views get a listener regardless of language, so switching which one is visible
        // needs no rewiring.
        pogojiUporabe2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openConditions();
            }
        });
        pogojiUporabe3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openConditions();
            }
        });

        // Only an exact match with LANGUAGE_EN selects English; every other language value falls
        // through to the Slovenian texts.
        if (settings.getLanguage() == Settings.LANGUAGE_EN) {
            etEmail.setHint("E-mail");
            etPassword.setHint("Password");
            tvForgottenPassword.setText("Forgotten password?");
            tvRegister.setText("New user? Register here.");
            btnLogin.setText("Login");

            tvHeader.setText("LOGIN");

            tvForgottenPasswordTitle.setText("New user registration");
            etNameRegister.setHint("Insert username");
            etEmailRegister.setHint("Insert e-mail");
            etPasswordRegister.setHint("Choose password");
            etConfirmPasswordRegister.setHint("Reenter password");
            btnRegister.setText("Register");
            pogojiUporabe1.setText("I have read and agree to the ");
            pogojiUporabe3.setText("TERMS OF USE.");
            pogojiUporabe2.setText("");
            pogojiUporabe2.setVisibility(View.GONE);
            pogojiUporabe3.setVisibility(View.VISIBLE);

            tvForgottenPasswordText.setText("Forgotten password");
            etForgottenPassword.setHint("E-mail provided at registration");
            btnResetPassword.setText("RESET PASSWORD");

            POPUP_REGISTER_STRING = "We have sent an activation link to the e-mail you provided. Click on the link to activate your account. You will then be able to log into the app with the username and password you provided during registration.";
            POPUP_FORGOTTEN_PASSWORD_STRING = "We have sent a link for password reset to your e-mail.";
            POPUP_NO_CONNECTION_STRING = "No wifi detected";
            POPUP_USER_EXISTS_STRING = "This e-mail already exist in the user database.";
            POPUP_ERROR_UNKNOWN_STRING = "Error unknown.";
            POPUP_LOGIN_EMAIL_PASSWORD_WRONG_STRING = "This e-mail does not exist in the user database.";
            POPUP_LOGIN_USER_NOT_ACTIVATED_STRING = "To activate your user account you must first click the link send to your email address.";
            POPUP_FORGOTTEN_PASSWORD_NO_USER_STRING = "We can't find a user with that e-mail address";
            POPUP_TERMS_OF_CONDITION_STRING = "Please agree to the terms to continue.";

            // These pre-fill the hidden warning labels, so each label already holds localized text
            // before any alert makes it visible.
            ERROR_MSG1 = "Incorrect e-mail or password.";
            ERROR_MSG2 = "This e-mail does not exist in the user database.";
            tvErrorLogin.setText(ERROR_MSG1);
            tvErrorResetPassword.setText(ERROR_MSG2);
        } else {
            etEmail.setHint("E-poštni naslov");
            etPassword.setHint("Geslo");
            tvForgottenPassword.setText("Pozabljeno geslo?");
            tvRegister.setText("Nov uporabnik? Registrirajte se.");
            btnLogin.setText("Prijavi se");

            tvHeader.setText("PRIJAVA");

            tvForgottenPasswordTitle.setText("Registracija novega uporabnika");
            etNameRegister.setHint("Vnesite uporabniško ime");
            etEmailRegister.setHint("Vnesite e-poštni naslov");
            etPasswordRegister.setHint("Izberite geslo");
            etConfirmPasswordRegister.setHint("Ponovno vnesite geslo");
            btnRegister.setText("Registriraj se");
            pogojiUporabe1.setText("Strinjam se s ");
            pogojiUporabe2.setText("POGOJI UPORABE.");
            pogojiUporabe3.setText("");
            pogojiUporabe3.setVisibility(View.GONE);
            pogojiUporabe2.setVisibility(View.VISIBLE);

            tvForgottenPasswordText.setText("Pozabljeno geslo");
            etForgottenPassword.setHint("E-poštni naslov, naveden v registraciji");
            btnResetPassword.setText("PONASTAVI GESLO");

            POPUP_REGISTER_STRING = "Na e-poštni naslov, ki ste ga navedli, smo poslali potrditveno povezavo. S klikom na povezavo aktivirate svoj uporabniški račun. Po aktivaciji se boste lahko prijavili v aplikacijo z uporabniškim imenom in geslom, ki ste ju navedli ob registraciji.";
            POPUP_FORGOTTEN_PASSWORD_STRING = "Na vaš e-poštni naslov smo poslali povezavo, s katero boste lahko ponastavili geslo.";
            POPUP_NO_CONNECTION_STRING = "Ste brez spletne povezave";
            POPUP_USER_EXISTS_STRING = "Navedeni e-poštni naslov že obstaja v bazi uporabnikov.";
            POPUP_ERROR_UNKNOWN_STRING = "Prišlo je do neznane napake.";
            POPUP_LOGIN_EMAIL_PASSWORD_WRONG_STRING = "Navedeni e-poštni naslov ne obstaja v bazi uporabnikov.";
            POPUP_LOGIN_USER_NOT_ACTIVATED_STRING = "Za aktivacijo vašega računa je potrebno potrditi povezavo, ki ste jo prejeli na v registraciji naveden elektronski naslov.";
            POPUP_FORGOTTEN_PASSWORD_NO_USER_STRING = "Ne najdemo uporabnika z tem e-mail naslovom.";
            POPUP_TERMS_OF_CONDITION_STRING = "Za nadaljevanje se strinjajte s pogoji.";

            ERROR_MSG1 = "Napačen e-poštni naslov ali geslo.";
            ERROR_MSG2 = "Navedeni e-poštni naslov ne obstaja v bazi uporabnikov.";
            tvErrorLogin.setText(ERROR_MSG1);
            tvErrorResetPassword.setText(ERROR_MSG2);
        }
    }

    /**
     * Second step of the login sync chain: once the merge finishes, fetch the server data.
     */
    @Override
    public void requestMergeFinished() {
        Common.log(TAG, "requestMergeFinished");
        GetDataTask getDataTask = new GetDataTask(this, LoginActivity.this);
        getDataTask.execute();
    }

    /**
     * Hides the keyboard, shows the overlay with its upward animation, and raises it above the
     * panels with bringToFront so it draws on top. The switch then sets the text and the two
     * buttons. A type with no case here still shows the overlay but keeps whatever text and
     * buttons the last popup set.
     */
    private void setPopUp(int type) {
        InputMethodManager imm = (InputMethodManager) LoginActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(LoginActivity.this.getCurrentFocus().getWindowToken(), 0);
        llPopUp.setVisibility(View.VISIBLE);

        Common.addAnimationPopupUP(getWindow(), llPopUp, findViewById(R.id.llPopUp_popup));

        llPopUp.bringToFront();
        switch (type) {
            case POPUP_REGISTER:
                tvPopUp.setText(POPUP_REGISTER_STRING);
                btnPopup0.setVisibility(View.GONE);
                btnPopup1.setVisibility(View.VISIBLE);
                // Only the registration popup shows btnPopup1, and its label follows the current
                // language.
                if (settings.getLanguage() == Settings.LANGUAGE_EN) {
                    btnPopup1.setText("Login");
                } else {
                    btnPopup1.setText("Prijavi se");
                }
                // The tag is boxed as an Integer, which the onClick handler casts back to int to
                // recognise the registration popup.
                btnPopup1.setTag(type);
                break;
            case POPUP_NO_CONNECTION:
                tvPopUp.setText(POPUP_NO_CONNECTION_STRING);
                btnPopup0.setVisibility(View.GONE);
                btnPopup1.setVisibility(View.GONE);
                break;
            case POPUP_USER_EXISTS:
                tvPopUp.setText(POPUP_USER_EXISTS_STRING);
                btnPopup0.setVisibility(View.GONE);
                btnPopup1.setVisibility(View.GONE);
                break;
            case POPUP_ERROR_UNKNOWN:
                tvPopUp.setText(POPUP_ERROR_UNKNOWN_STRING);
                btnPopup0.setVisibility(View.GONE);
                btnPopup1.setVisibility(View.GONE);
                break;
            case POPUP_LOGIN_EMAIL_PASSWORD_WRONG:
                tvPopUp.setText(POPUP_ERROR_UNKNOWN_STRING);
                btnPopup0.setVisibility(View.GONE);
                btnPopup1.setVisibility(View.GONE);
                break;
            case POPUP_LOGIN_USER_NOT_ACTIVATED:
                tvPopUp.setText(POPUP_LOGIN_USER_NOT_ACTIVATED_STRING);
                btnPopup0.setVisibility(View.GONE);
                btnPopup1.setVisibility(View.GONE);
                break;
            case POPUP_FORGOTTEN_PASSWORD:
                tvPopUp.setText(POPUP_FORGOTTEN_PASSWORD_STRING);
                btnPopup0.setVisibility(View.GONE);
                btnPopup1.setVisibility(View.GONE);
                break;
            case POPUP_FORGOTTEN_PASSWORD_NO_USER:
                tvPopUp.setText(POPUP_FORGOTTEN_PASSWORD_NO_USER_STRING);
                btnPopup0.setVisibility(View.GONE);
                btnPopup1.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Resolves the sound by name as a raw resource, creates a player, and posts its start on a
     * Handler bound to the calling thread's looper. The delay is in milliseconds, and every call
     * in this class passes 0, so playback starts right after the current event finishes. A new
     * player is created for each call.
     */
    public void audioPlayer(String soundFile, int delay){
        final MediaPlayer mediaPlayer = MediaPlayer.create(this, getResources().getIdentifier(soundFile, "raw", getPackageName()));
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                mediaPlayer.start();
            }
        };
        handler.postDelayed(runnable, delay);
        // Releases the native player once the clip ends, so repeated clicks do not keep finished
        // players alive.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                mediaPlayer.release();
            }
        });
    }
    /**
     * Hides the progress bar for every result. Only 11 and 12 change the popup; any other value
     * leaves the popup that didPressBtnForgottenPassword already showed.
     */
    @Override
    public void requestForgottenPasswordFinished(int result) {
        Common.log(TAG, "requestForgottenPasswordFinished");
        progressBar.setVisibility(View.GONE);
        switch (result) {
            case POPUP_FORGOTTEN_PASSWORD_OK:

                setPopUp(POPUP_FORGOTTEN_PASSWORD);
                break;
            case POPUP_FORGOTTEN_PASSWORD_USER_NOT_EXISTS:
                setPopUp(POPUP_FORGOTTEN_PASSWORD_NO_USER);
                break;
        }
    }

    /**
     * Makes the login warning visible and sets its text for the given code in the current
     * language. A code with no case keeps the label's previous text, which at first is ERROR_MSG1.
     */
    private void addRedAlertLogin(int errorNumber) {
        llWarningLogin.setVisibility(View.VISIBLE);
        switch (errorNumber) {
            case POPUP_LOGIN_EMAIL_PASSWORD_WRONG:
                if (settings.getLanguage() == Settings.LANGUAGE_EN) {
                    tvErrorLogin.setText("Incorrect username or password");
                } else {
                    tvErrorLogin.setText("Napačno uporabniško ime ali geslo.");
                }
                break;

            case POPUP_LOGIN_USER_NOT_ACTIVATED:
                if (settings.getLanguage() == Settings.LANGUAGE_EN) {
                    tvErrorLogin.setText("To activate your user account you must first click the link send to your email address.");
                } else {
                    tvErrorLogin.setText("Za aktivacijo vašega računa je potrebno potrditi povezavo, ki ste jo prejeli na v registraciji naveden elektronski naslov.");
                }
                break;
            case POPUP_LOGIN_PASSWORD_TO_SHORT:
                if (settings.getLanguage() == Settings.LANGUAGE_EN) {
                    tvErrorLogin.setText("Your password must be at least 6 charatcers long.");
                } else {
                    tvErrorLogin.setText("Geslo mora vsebovati vsaj 6 znakov.");
                }
                break;
            case POPUP_ERROR_UNKNOWN:
                if (settings.getLanguage() == Settings.LANGUAGE_EN) {
                    tvErrorLogin.setText("Error unknown.");
                } else {
                    tvErrorLogin.setText("Prišlo je do neznane napake.");
                }
                break;
        }
    }

    /**
     * Makes both the warning container and its text visible, then picks the localized message. In
     * the terms case both branches use POPUP_TERMS_OF_CONDITION_STRING, which setLanguageLabels
     * has already set for the current language.
     */
    private void addRedAlertRegister(int errorNumber) {
        llWarningRegister.setVisibility(View.VISIBLE);
        tvErrorRegister.setVisibility(View.VISIBLE);
        switch (errorNumber) {
            case POPUP_USER_EXISTS:
                if (settings.getLanguage() == Settings.LANGUAGE_EN) {
                    tvErrorRegister.setText("This e-mail already exist in the user database.");
                } else {
                    tvErrorRegister.setText("Navedeni e-poštni naslov že obstaja v bazi uporabnikov.");
                }
                break;
            case POPUP_REGISTER_NO_DATA:
                if (settings.getLanguage() == Settings.LANGUAGE_EN) {
                    tvErrorRegister.setText("Please fill in all the fields.");
                } else {
                    tvErrorRegister.setText("Prosimo, izpolnite vsa polja.");
                }
                break;
            case POPUP_REGISTER_PASSWORD_MISMATCHED:
                if (settings.getLanguage() == Settings.LANGUAGE_EN) {
                    tvErrorRegister.setText("The passwords you typed do not match.");
                } else {
                    tvErrorRegister.setText("Gesli se ne ujemata.");
                }
                break;
            case POPUP_LOGIN_PASSWORD_TO_SHORT:
                if (settings.getLanguage() == Settings.LANGUAGE_EN) {
                    tvErrorRegister.setText("Your password must be at least 6 charatcers long.");
                } else {
                    tvErrorRegister.setText("Geslo mora vsebovati vsaj 6 znakov.");
                }
                break;
            case POPUP_TERMS_OF_CONDITION:
                if (settings.getLanguage() == Settings.LANGUAGE_EN) {
                    tvErrorRegister.setText(POPUP_TERMS_OF_CONDITION_STRING);
                } else {
                    tvErrorRegister.setText(POPUP_TERMS_OF_CONDITION_STRING);
                }
                break;
            case POPUP_ERROR_UNKNOWN:
                if (settings.getLanguage() == Settings.LANGUAGE_EN) {
                    tvErrorRegister.setText("Error unknown.");
                } else {
                    tvErrorRegister.setText("Prišlo je do neznane napake.");
                }
                break;
        }
    }

    private void addRedAlertForgottenPassword(int errorNumber) {
        llWarningResetPassword.setVisibility(View.VISIBLE);
        switch (errorNumber) {
            case POPUP_FORGOTTEN_PASSWORD_USER_NOT_EXISTS:
                tvErrorResetPassword.setText("");
                break;
            case POPUP_FORGOTTEN_PASSWORD_OK:
                tvErrorResetPassword.setText("");
                break;
        }
    }
}
