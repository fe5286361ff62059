/*
 * Shows the privacy policy in the chosen language, with a header, two text blocks and a cancel
 * button that closes the screen. The texts are set in onResume from the language setting: English
 * when it is LANGUAGE_EN, the other language for any other value.
 */
package si.quatelor.naturequest.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import si.quatelor.naturequest.R;
import si.quatelor.naturequest.model.Settings;

public class PrivacyPolicyActivity extends Activity implements View.OnClickListener {

    private TextView tvHeader;
    private Button btnCancel;
    private Settings settings;
    private TextView tvContentOne, tvContentTwo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.privacy_policy_activity);
        tvHeader = (TextView) findViewById(R.id.tvHeaderPrivacyPolicy);

        btnCancel = (Button) findViewById(R.id.btnCancelPrivatePolicy);

        tvContentOne = (TextView) findViewById(R.id.tvContentPrivacyPolicyOne);
        tvContentTwo = (TextView) findViewById(R.id.tvContentPrivacyPolicyTwo);

        btnCancel.setOnClickListener(this);

        // A new Settings object is made here, where the other screens use Settings.getInstance.
        settings = new Settings(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Labels are set in onResume rather than onCreate, so they are applied again each time
        // this screen comes back to the front.
        setLanguageLabels();
    }

    private void setLanguageLabels() {

        if (settings.getLanguage() == Settings.LANGUAGE_EN) {
            tvHeader.setText("Privacy policy");

            tvContentOne.setText("This Privacy Policy covers your use of this application. This application uses your current location to improve your user experience. This app does not collect, store, or share any personal information, or information related to your device. We do not collect any statistics or trends nor track user movements.");

            tvContentTwo.setText("If you have questions, contact contact@company.example");

        } else {
            tvHeader.setText("Politika zasebnosti");

            tvContentOne.setText("Aplikacija uporablja vašo trenutno lokacijo, da vam omogoči boljšo uporabniško izkušnjo. Aplikacija ne zbira, obdeluje ali posreduje vaših osebnih podatkov ali podatkov iz vaše naprave. Prav tako ne beležimo nobenih statističnih podatkov ali vašega gibanja.");

            tvContentTwo.setText("V primeru vprašanj nam pišite na contact@company.example");

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The cancel button is the only view registered for clicks, so it is the only case
            // that does anything.
            case R.id.btnCancelPrivatePolicy:
                finish();
                break;
            default:
                break;
        }
    }
}
