package si.quatelor.naturequest.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import si.quatelor.naturequest.R;

/**
 * The home screen: the map of starting points and missions, and the way into the rest of the app.
 */
public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    /**
     * Pin bitmaps by key, built once and shared with the screens that show the same pins (a
     * value may be null).
     */
    public static HashMap<String, Bitmap> pinMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
