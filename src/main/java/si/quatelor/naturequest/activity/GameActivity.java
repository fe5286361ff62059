package si.quatelor.naturequest.activity;

import android.app.Activity;
import android.os.Bundle;

import si.quatelor.naturequest.R;

public class GameActivity extends Activity {

    private static final String TAG = "GameActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
    }
}
