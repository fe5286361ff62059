/*
 * Lets the user choose between logging in with an account and continuing as a guest, and pick the
 * interface language. The account button opens LoginActivity with the first-login flag and closes
 * this screen; the guest button first shows a popup explaining that guest data stays on the
 * device. From that popup, one button goes to login and the other records that the first screen
 * was seen and opens MainActivity. setLanguageLabels fills the button texts and the guest popup
 * text in the chosen language, and it runs again after the language popup is confirmed.
 */
package si.quatelor.naturequest.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import si.quatelor.naturequest.R;
import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.model.Settings;
import si.quatelor.naturequest.model.User;

public class PreLoginActivity extends Activity implements View.OnClickListener {

    /**
     * Popup type passed to setPopUp; it is the only type setPopUp handles.
     */
    private final static int POPUP_GUEST_LOGIN = 1;

    private static final String TAG = "PreLoginActivity";

    private TextView tvPopUp;
    private LinearLayout llPopUp, llPopUpLanguage, llBtnSlo, llBtnEn;
    private RadioButton rbSI, rbEN;

    private Button btnPopup0, btnPopup1;
    private TextView tvLanguage;

    private Settings settings;

    /**
     * Guest popup text, empty until setLanguageLabels fills it; setPopUp reads it, so the labels
     * must be set first, as onCreate does.
     */
    private String POPUP_UEST_LOGIN_STRING = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prelogin);

        settings = Settings.getInstance(this);


        //popup
        llPopUp = (LinearLayout) findViewById(R.id.llPopUp);
        tvPopUp = (TextView) findViewById(R.id.tvPopUp);

        btnPopup0 = (Button) findViewById(R.id.btnPopup0);
        btnPopup1 = (Button) findViewById(R.id.btnPopup1);

        tvLanguage = (TextView) findViewById(R.id.tvLanguage);

        btnPopup0.setOnClickListener(this);
        btnPopup1.setOnClickListener(this);

        // OR-ing in the underline flag keeps the view's other paint flags.
        tvLanguage.setPaintFlags(tvLanguage.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        //language popup views
        llPopUpLanguage = (LinearLayout) findViewById(R.id.llPopUpLanguage);

        llBtnSlo = (LinearLayout) findViewById(R.id.llBtnSlo);
        llBtnEn = (LinearLayout) findViewById(R.id.llBtnEn);

        rbSI = (RadioButton) findViewById(R.id.rbSI);
        rbEN = (RadioButton) findViewById(R.id.rbEN);


        setLanguageLabels();
    }


    public void didPressBtnLogin(View view) {
        switch (view.getId()) {
            case R.id.btnLoginAccount:
                // Plays the click sound at once, then switches to the login screen; finish takes
                // this screen off the back stack.
                audioPlayer("click_single2", 0);
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra(LoginActivity.PARAM_FIRST_LOGIN, true);
                startActivity(intent);
                // finish keeps this screen out of the back stack, so Back from login does not
                // return here.
                finish();
                break;
            case R.id.btnLoginGuest:
                audioPlayer("click_single2", 0);
                setPopUp(POPUP_GUEST_LOGIN);
                break;
            default:
                break;
        }
    }

    private void setLanguageLabels() {
        Button btnGuest = (Button) findViewById(R.id.btnLoginGuest);
        Button btnLogin = (Button) findViewById(R.id.btnLoginAccount);
        TextView tvLanguage = (TextView) findViewById(R.id.tvLanguage);


        // English when the setting is LANGUAGE_EN, the other language's labels for any other
        // value.
        if (settings.getLanguage() == Settings.LANGUAGE_EN) {
            btnGuest.setText("Guest");
            btnLogin.setText("Login");

            POPUP_UEST_LOGIN_STRING = "You chose to continue as a GUEST. All your achievements will be stored only locally to your device. If you delete the app or use another device, they will be lost.\n\nIf you wish to have your achievements permanently saved, you must log in.";

        } else {
            btnGuest.setText("Gost");
            btnLogin.setText("Prijava");

            POPUP_UEST_LOGIN_STRING = "Izbrali ste možnost za nadaljevanje kot GOST. Vaši dosežki bodo shranjeni zgolj lokalno na vaši napravi in jih boste ob izbrisu aplikacije ali uporabi druge naprave izgubili.\n\nČe želite imeti trajno shranjene dosežke, se morate prijaviti. ";
        }

    }

    private void setPopUp(int type) {
        llPopUp.setVisibility(View.VISIBLE);
        // Brings the popup to the front of its parent so it is drawn above the other children.
        llPopUp.bringToFront();

        //guest popup
        if (type == POPUP_GUEST_LOGIN) {
            tvPopUp.setText(POPUP_UEST_LOGIN_STRING);
            btnPopup0.setVisibility(View.VISIBLE);
            btnPopup1.setVisibility(View.VISIBLE);

            // The two popup button labels are chosen here, each time the popup opens, so they
            // follow the current language.
            if (settings.getLanguage() == Settings.LANGUAGE_EN) {
                btnPopup0.setText("Login");
                btnPopup1.setText("Continue as guest");
            } else {
                btnPopup0.setText("Prijava");
                btnPopup1.setText("Nadaljuj kot gost");
            }

            btnPopup0.setTag(type);
            btnPopup1.setTag(type);
        }
    }

    public void audioPlayer(String fileName, int delay) {
        // The sound is found by name in the raw resources, e.g. "click_single2"; the player is
        // started after delay milliseconds and released when playback completes.
        MediaPlayer mediaPlayer = MediaPlayer.create(this, getResources().getIdentifier(fileName, "raw", getPackageName()));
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
    public void onClick(View view) {
        Common.log(TAG, "onClick");
        switch (view.getId()) {

            case R.id.btnPopup0:
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra(LoginActivity.PARAM_FIRST_LOGIN, true);
                startActivity(intent);
                finish();
                break;
            case R.id.btnPopup1:
                // Saved before MainActivity starts, so the guest choice is recorded before this
                // screen finishes.
                User.saveSeenFirstScreem(this);
                //main activity
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case R.id.llChooseLanguage:
                llPopUpLanguage.setVisibility(View.VISIBLE);
                if (settings.getLanguage() == Settings.LANGUAGE_EN) {
                    rbEN.setChecked(true);
                    rbSI.setChecked(false);
                } else {
                    rbSI.setChecked(true);
                    rbEN.setChecked(false);
                }
                break;
            case R.id.btnPopupLanguageOK:
                llPopUpLanguage.setVisibility(View.GONE);
                // Saves English if its radio button is checked and LANGUAGE_SL otherwise, persists
                // it, then redraws the labels and the guest text.
                settings.setLanguage((rbEN.isChecked()) ? Settings.LANGUAGE_EN : Settings.LANGUAGE_SL);
                settings.saveSettings();
                setLanguageLabels();
                break;
            case R.id.imgClosePopUp:
                audioPlayer("click_single", 0);
                llPopUp.setVisibility(View.GONE);
                break;
            case R.id.imgClosePopUpLanguage:
                llPopUpLanguage.setVisibility(View.GONE);
                break;
            // The row and its radio button do the same thing; each case sets both radio buttons so
            // exactly one is checked.
            case R.id.llBtnEn:
            case R.id.rbEN:
                Common.log(TAG, "EN");
                rbEN.setChecked(true);
                rbSI.setChecked(false);
                break;
            case R.id.llBtnSlo:
            case R.id.rbSI:
                Common.log(TAG, "SI");
                rbSI.setChecked(true);
                rbEN.setChecked(false);
                break;
            default:
                break;
        }
    }
}
