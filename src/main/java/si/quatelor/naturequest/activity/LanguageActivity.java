/*
 * Stores a one-time choice between English and Slovenian. didPressBtnSelectLanguage saves the
 * choice in Settings and empties the cached per-language lists and map pins. It then records that
 * a choice was made and starts MainActivity. Every path ends with finish(), so Back from
 * MainActivity does not return to the picker.
 */
package si.quatelor.naturequest.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import si.quatelor.naturequest.R;
import si.quatelor.naturequest.model.Settings;
import si.quatelor.naturequest.model.User;
import si.quatelor.naturequest.model.UserData;

/**
 * Language picker. If a language was already chosen, it goes straight on to MainActivity and closes.
 */
public class LanguageActivity extends Activity {

    private Settings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_language);

        settings = Settings.getInstance(this);

        if (User.isLanguageSelected(this)) {
            Intent intent = new Intent(LanguageActivity.this, MainActivity.class);
            startActivity(intent);
            // finish() right after startActivity takes the picker off the back stack when it is
            // skipped.
            finish();
        }
    }

    /**
     * A click from a view with any other id leaves the language unchanged but still clears the
     * caches, marks the choice as made and moves on.
     */
    public void didPressBtnSelectLanguage(View view) {
        switch (view.getId()) {
            case R.id.btnEn:
                settings.setLanguage(Settings.LANGUAGE_EN);
                // Each branch saves at once, so the choice is stored before MainActivity reloads
                // its content.
                settings.saveSettings();
                break;
            case R.id.btnSi:
                settings.setLanguage(Settings.LANGUAGE_SL);
                settings.saveSettings();
                break;
        }

        // UserData's lists and the pins are kept per language: emptied, MainActivity loads them anew.
        UserData userData = UserData.getInstance(this);
        userData.museumArr.clear();
        userData.questsArr.clear();
        userData.downloadQuestsArr.clear();
        MainActivity.pinMap.clear();

        // The flag is written only after the caches are cleared. On the next launch it makes
        // onCreate skip the picker.
        User.saveLanguageSelected(LanguageActivity.this, true);

        Intent intent = new Intent(LanguageActivity.this, MainActivity.class);
        startActivity(intent);

        finish();
    }
}
