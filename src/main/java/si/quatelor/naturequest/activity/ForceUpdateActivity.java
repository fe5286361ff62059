/*
 * Full-screen notice that the app must be updated, with its texts in English or Slovenian
 * depending on the saved language, and a single button that opens the app's store listing in a
 * browser and closes the screen.
 */
package si.quatelor.naturequest.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import si.quatelor.naturequest.R;
import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.model.Settings;

public class ForceUpdateActivity extends Activity {
    private static final String TAG = "ForceUpdateActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_update);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        TextView tvSubtitle = (TextView) findViewById(R.id.tvSubtitle);
        TextView tvSubSubtitle = (TextView) findViewById(R.id.tvSubSubtitle);
        Button btnUpdateApp = (Button) findViewById(R.id.btnUpdateApp);

        Settings settings = Settings.getInstance(this);

        // Any language other than English gets the Slovenian texts.
        if(settings.getLanguage() == Settings.LANGUAGE_EN)
        {
            tvTitle.setText("TIME FOR NEW INNOVATIONS");
            tvSubtitle.setText("We have developed a major update to the application CŠOD Misija, which brings a lot of new tools and elements.");
            tvSubSubtitle.setText("To continue using the application, you must download the update.");
            btnUpdateApp.setText("UPDATE");
        }
        else
        {
            tvTitle.setText("ČAS JE ZA NOVOSTI");
            tvSubtitle.setText("Pripravili smo večjo nadgradnjo aplikacije CŠOD Misija, ki prinaša ogromno novosti.");
            tvSubSubtitle.setText("Za nadaljnjo uporabo aplikacije morate prenesti posodobitev.");
            btnUpdateApp.setText("POSODOBI");
        }


    }

    /**
     * The store URL is logged and opened, then the screen finishes so it is removed from the back
     * stack.
     */
    public void didPressBtnUpdateApp(View view) {
        Common.log(TAG, "https://play.google.com/store/apps/details?id=si.quatelor.naturequest");
        Common.openBrowser(this, "https://play.google.com/store/apps/details?id=si.quatelor.naturequest");
        this.finish();
    }
}
