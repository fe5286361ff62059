/*
 * Shows a swipeable help screen. onCreate attaches a HelpAdapter, built on the support
 * FragmentManager, to the pager and logs one custom analytics event each time the activity is
 * created. didPressClose is the exit.
 */
package si.quatelor.naturequest.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

import si.quatelor.naturequest.R;

public class HelpActivty extends FragmentActivity {

    private ViewPager viewPager = null;
    private Button btnClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fabric is started before the layout and the Answers call below, so crash reporting and
        // the custom event have a running kit.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.help_activity);
        viewPager = (ViewPager)findViewById(R.id.pager);
        FragmentManager fragmentManager = getSupportFragmentManager();
        HelpAdapter adapterViewPager = new HelpAdapter(fragmentManager);
        viewPager.setAdapter(adapterViewPager);

        CustomEvent helpEvent = new CustomEvent("Pomoč");
        helpEvent.putCustomAttribute("Pomoč", "Pomoč");
        Answers.getInstance().logCustom(helpEvent);


    }


    /**
     * Has the public void (View) signature that an android:onClick layout attribute needs.
     * finish() closes the help screen and returns to whichever activity started it.
     */
    public void didPressClose(View view) {
        finish();
    }

}
