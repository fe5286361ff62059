package si.quatelor.naturequest.activity;

import android.app.Activity;
import android.os.Bundle;

import si.quatelor.naturequest.R;

public class SettingsActivity extends Activity {

    private static final String TAG = "SettingsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
    }
}
