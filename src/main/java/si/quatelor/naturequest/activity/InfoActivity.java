/*
 * Builds the about screen. onCreate binds the labels and buttons, reads the installed version name
 * and logs an analytics event. onResume then fills each label in English or Slovenian, depending
 * on the shared Settings language. Clicks go through one onClick switch: it plays a short raw
 * sound with audioPlayer, then closes the screen, opens the terms page in a browser or starts
 * HelpActivty. Labels are set on every resume rather than once in onCreate, so a language changed
 * on another screen shows when the user comes back.
 */
package si.quatelor.naturequest.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

import si.quatelor.naturequest.R;
import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.model.Settings;

public class InfoActivity extends AppCompatActivity implements View.OnClickListener {

    private final String TAG = "InfoActivity";

    private TextView tvHeader,tvOne,tvVersion,tvThree,tvFour,tvFive,
            tvSix,tvSeven,tvEight,tvNine,tvSeven2,tvSeven3,tvSeven4;
    private Button btnBack,btnHelpNew;
    /**
     * Shared Settings instance; this screen only reads its language value.
     */
    private Settings settings;
    /**
     * Installed version name. It is read once in onCreate, appended to the tvVersion label, and is
     * an empty string when the package lookup fails.
     */
    private String version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_info);

        tvHeader = (TextView)findViewById(R.id.tvHeader);
        btnBack= (Button) findViewById(R.id.btnBack);
        tvOne = (TextView) findViewById(R.id.tvOne);
        tvVersion = (TextView) findViewById(R.id.tvVersion);
        tvThree = (TextView) findViewById(R.id.tvThree);
        tvFour = (TextView) findViewById(R.id.tvFour);
        tvFive = (TextView) findViewById(R.id.tvFive);
        tvSix = (TextView) findViewById(R.id.tvSix);
        tvSeven = (TextView) findViewById(R.id.tvSeven);
        tvSeven2 = (TextView) findViewById(R.id.tvSeven2);
        tvSeven3 = (TextView) findViewById(R.id.tvSeven3);
        tvSeven4 = (TextView) findViewById(R.id.tvSeven4);
        tvEight = (TextView) findViewById(R.id.tvEight);
        tvNine = (TextView) findViewById(R.id.tvNine);
        btnHelpNew = (Button) findViewById(R.id.btnHelpNew);

        // These three views send their clicks to onClick below, which tells them apart by view id.
        btnBack.setOnClickListener(this);
        tvFour.setOnClickListener(this);
        btnHelpNew.setOnClickListener(this);

        settings = Settings.getInstance(this);

        // Flags of 0 ask for the basic package info, which is enough for versionName. On
        // NameNotFoundException the version stays empty, so the label shows only its prefix text.
        try {
            version = this.getPackageManager().getPackageInfo(getPackageName(), 0 ).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "";
        }


        CustomEvent infoEvent = new CustomEvent("Info");
        infoEvent.putCustomAttribute("Info", "Info");
        Answers.getInstance().logCustom(infoEvent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on creation, so the texts follow the current language
        // setting.
        setLanguageLabels();
    }

    private void setLanguageLabels() {
        // Any language value other than LANGUAGE_EN takes the Slovenian branch, so Slovenian is
        // the fallback.
        if(settings.getLanguage() == Settings.LANGUAGE_EN) {
            tvHeader.setText("About");
            // Html.fromHtml renders the <i> tags as italics. Plain setText would show the tags as
            // literal characters.
            tvOne.setText(Html.fromHtml("<i>ZZG Mission</i> is your mobile guide for independent outdoor learning. Embark on numerous educational missions that lead you through the secret corners of Slovenian nature. Each path will challenge you with interesting tasks, and if you complete enough of them, you may receive a reward at the end!"));
            // The version is appended as is: a versionName of "2.1" gives "Downloaded version of
            // the application: 2.1".
            tvVersion.setText("Downloaded version of the application: " + version);
            tvThree.setText("The application processes certain personal information.");
            // This label also works as a link; clicking tvFour opens the terms page in onClick.
            tvFour.setText("Please read the Terms of Use and Privacy Policy.");
            tvFive.setText("Application design:");
            tvSix.setText("Zavod Zeleni gaj");
            tvSeven.setText("Editor in Chief: Marko Horvat");
            tvSeven2.setText("Editors:");
            tvSeven3.setText("Nina Kralj");
            tvSeven4.setText("Petra Zupan");
            tvEight.setText(Html.fromHtml("The application was developed on the <i>Quest</i> platform by Examplesoft d.o.o."));
            tvNine.setText("The first version of the application was created as part of the project Naravoslovni m-vodič, which was partly financed by the  European Regional Development Fund of the European Union and the Ministry of Education, Science and Sport of Slovenia.");
            btnHelpNew.setText("HELP");
        } else {
            tvHeader.setText("O aplikaciji");
            tvOne.setText(Html.fromHtml("Aplikacija <i>ZZG misija</i> je vaš mobilni vodič za samostojno učenje na prostem. Podajte se na številne učne poti, ki vas vodijo po skritih kotičkih slovenske narave. Na vsaki poti vas čakajo tudi zanimivi izzivi in če jih rešite dovolj, vas na koncu čaka tudi nagrada!"));
            tvVersion.setText("Naložena verzija aplikacije: " + version);
            tvThree.setText("Aplikacija obdeluje določene osebne podatke.");
            tvFour.setText("Preberite si pogoje uporabe in politiko zasebnosti.");
            tvFive.setText("Zasnova aplikacije:");
            tvSix.setText("Zavod Zeleni gaj");
            tvSeven.setText("Glavni urednik: Marko Horvat");
            tvSeven2.setText("Uredništvo:");
            tvSeven3.setText("Nina Kralj");
            tvSeven4.setText("Petra Zupan");
            tvEight.setText(Html.fromHtml("Aplikacija je razvita na platformi <i>Quest</i>, podjetja Examplesoft d.o.o."));
            tvNine.setText("Prva verzija aplikacije je nastala v okviru projekta Naravoslovni m-vodič, ki sta ga delno financirala Evropska unija in Evropskega sklada za regionalni razvoj ter Ministrstvo za izobraževanje, znanost in šport.");
            btnHelpNew.setText("POMOČ");
        }
    }

    @Override
    public void onClick(View v) {
        Intent i;
        // Branches are chosen by view id. A click from a view whose id is not listed does nothing.
        switch(v.getId()) {
            case R.id.btnAbout:
                // Each branch plays its sound with a delay of 0 before its action, so the sound
                // starts on the next pass of the message loop.
                audioPlayer("click_single",0);
                i = new Intent(this, AboutActivity.class);
                startActivity(i);
                break;

            case R.id.btnBack:
            case R.id.llClose:
                audioPlayer("click_single2",0);
                // The sound is started before finish(), so the click is heard while the screen
                // closes.
                finish();
                break;

            case R.id.tvFour:
                audioPlayer("click_single",0);
                // Hands the terms-of-use URL constant to Common.openBrowser, with this activity as
                // the context.
                Common.openBrowser(InfoActivity.this, Common.URL_POGOJI_UPORABE);
                break;

            case R.id.btnHelp:
            case R.id.btnHelpNew:
                audioPlayer("click_single",0);
                i = new Intent(this, HelpActivty.class);
                startActivity(i);
                break;
        }

    }

    /**
     * Finds a raw resource by its name at runtime with getIdentifier, so "click_single" resolves
     * to the raw file of that name. It creates a MediaPlayer for it, posts start after delay
     * milliseconds, and releases the player when playback completes, so each call's player frees
     * itself.
     */
    public void audioPlayer(String song, int delay) {
        //set up MediaPlayer
        final MediaPlayer mp = MediaPlayer.create(this, getResources().getIdentifier(song, "raw", getPackageName()));
        // A Handler built with no arguments uses the calling thread's Looper, here the main
        // thread. The start therefore runs as a later message, not inside this call.
        new Handler().postDelayed(new Runnable(){
            public void run(){
                mp.start();
            }

        }, delay);
        // The listener is set after the start is posted but before it runs, because the posted
        // start runs at the earliest on a later message. So release is in place before playback
        // ends.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });

    }


}
