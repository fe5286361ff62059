/*
 * Shows an About screen with an intro text, a second text block, an empty third block and the
 * app's version name. onCreate binds the views, reads the version name from the package manager
 * and logs a custom analytics event. Each onResume then fills the texts in the language stored in
 * Settings and applies the stored font size. The shared settings and version fields are set in
 * onCreate, which Android always runs before the first onResume. The single registered button
 * closes the activity.
 */
package si.quatelor.naturequest.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

import si.quatelor.naturequest.R;
import si.quatelor.naturequest.model.Settings;

public class AboutActivity extends Activity implements View.OnClickListener {

    private Button btnCancel;
    private TextView tvHeader, tvContentOne, tvContentTwo, tvContentThree, tvVersion;

    /**
     * Created once in onCreate but read again on every resume, so language or font size changes
     * made elsewhere appear when the user comes back.
     */
    private Settings settings;
    /**
     * Appended to the title on the version line; holds an empty string when the package lookup
     * fails.
     */
    private String version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.about_activity);

        btnCancel = (Button)findViewById(R.id.btnCancelAbout);
        tvHeader = (TextView)findViewById(R.id.tvHeaderAbout);
        tvContentOne = (TextView)findViewById(R.id.tvContentOne);
        tvContentTwo = (TextView)findViewById(R.id.tvContentTwo);
        tvContentThree = (TextView)findViewById(R.id.tvContentThree);
        tvVersion = (TextView)findViewById(R.id.tvVersion);

        btnCancel.setOnClickListener(this);

        settings = new Settings(this);

        // getPackageInfo throws a checked exception. The empty-string fallback keeps the version
        // line from ending in the text null when it is concatenated.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            version = "";
            e.printStackTrace();
        }

        // Answers - log that the About screen was opened
        CustomEvent event = new CustomEvent("O aplikaciji");
        event.putCustomAttribute("O aplikaciji", "O aplikaciji");
        Answers.getInstance().logCustom(event);
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button has this listener, so any other id falls through and is ignored.
        switch (v.getId()) {
            case R.id.btnCancelAbout: {
                finish();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Any language value other than LANGUAGE_EN, including unexpected ones, selects the second set
     * of texts.
     */
    private void setLanguageLabels() {
        if (settings.getLanguage() == Settings.LANGUAGE_EN) {
            tvHeader.setText("About");
            tvContentOne.setText("CSOE Mission is your mobile guide for independent outdoor learning. Embark on numerous educational paths that lead you through the secret corners of Slovenian nature. Each path will challenge you with interesting tasks, and if you complete enough, you may receive a reward at the end!");
            tvContentTwo.setText("Operacijo delno financira Evropska unija iz Evropskega sklada za regionalni razvoj ter Ministrstvo za izobraževanje, znanost in šport. Operacija se izvaja v okviru Operativnega programa krepitve regionalnih razvojnih potencialov za obdobje 2007-2013, razvojne prioritete: gospodarska razvojna infrastruktura; prednostne usmeritve: Informacijska družba.");
            tvContentThree.setText("");
            tvVersion.setText("CSOE MISSION " + version);
        } else {
            tvHeader.setText("O aplikaciji");
            tvContentOne.setText("Aplikacija CŠOD misija je vaš mobilni vodič za samostojno učenje na prostem. Podajte se na številne učne poti, ki vas vodijo po skritih kotičkih slovenske narave. Na vsaki poti vas čakajo tudi zanimivi izzivi in če jih rešite dovolj, vas na koncu čaka tudi nagrada!");
            tvContentTwo.setText("Operacijo delno financira Evropska unija iz Evropskega sklada za regionalni razvoj ter Ministrstvo za izobraževanje, znanost in šport. Operacija se izvaja v okviru Operativnega programa krepitve regionalnih razvojnih potencialov za obdobje 2007-2013, razvojne prioritete: gospodarska razvojna infrastruktura; prednostne usmeritve: Informacijska družba.");
            tvContentThree.setText("");
            tvVersion.setText("CŠOD MISIJA " + version);
        }
    }

    /**
     * Labels are applied here rather than in onCreate so that they refresh each time the activity
     * returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setLanguageLabels();
        // Only the three content blocks follow the stored size. The header and the version line
        // keep the size set in the layout.
        tvContentOne.setTextSize(settings.getFontSize());
        tvContentTwo.setTextSize(settings.getFontSize());
        tvContentThree.setTextSize(settings.getFontSize());
    }
}
