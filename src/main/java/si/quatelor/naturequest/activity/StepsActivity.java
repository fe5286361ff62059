/*
 * Shows the user's step statistics: a today panel fed live by the device step-counter sensor, and
 * a pager with week and month bar charts. onCreate binds the views, registers the activity as the
 * sensor listener and schedules a repeating alarm that starts StepSendService; onDestroy drops the
 * sensor listener. Each sensor reading passes through StepHelper's saved and today totals before
 * today's count is written to the screen. The pager adapter inflates one layout per position and
 * stores its views in static fields shared with the activity, so those fields are overwritten by
 * whichever page is built last.
 */
package si.quatelor.naturequest.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Calendar;

import si.quatelor.naturequest.R;
import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.helper.DBHandler;
import si.quatelor.naturequest.helper.StepHelper;
import si.quatelor.naturequest.services.StepSendService;

/**
 * Implements both listener interfaces itself, so every view registered in onCreate reports its
 * clicks to onClick and every step-counter reading goes to onSensorChanged.
 */
public class StepsActivity extends AppCompatActivity implements View.OnClickListener, SensorEventListener {

    private static final String TAG = "StepsActivity";

    /**
     * Static handle to the running activity, set early in onCreate; setAlarmManager builds its
     * Intent from it and the adapter's setDayProgress reads display density through it, so both
     * depend on onCreate having run first.
     */
    public static Context context;

    private DBHandler dbHandler;
    private StepHelper stepHelper;
    private SensorManager sensorManager;

    /**
     * Given a CustomPagerAdapter in onCreate; the tab click handlers in onClick move it between
     * pages.
     */
    public static ViewPager viewPager;
    /**
     * The wm fields are shared by the week and month pages: instantiateItem points them at the
     * views of whichever of the two layouts it inflates, so once both pages exist they reference
     * the one built last.
     */
    private static ImageView iv_previous_wm;
    private static TextView tv_selected_wm;
    private static ImageView iv_next_wm;
    private static ProgressBar progress_bar_wm;
    private static TextView tv_progress_bar_wm_title;
    private static LinearLayout ll_progress_avg;

    private static TextView tv_progressGoal_wm_1;
    private static TextView tv_progressGoal_wm_2;
    private static TextView tv_progressGoal_wm_3;
    private static LinearLayout ll_progressGoal_wm_1;
    private static LinearLayout ll_progressGoal_wm_2;
    private static LinearLayout ll_progressGoal_wm_3;

    private static TextView tv_dayProgressGoal_wm_1;
    private static TextView tv_dayProgressGoal_wm_2;
    private static TextView tv_dayProgressGoal_wm_3;
    private static TextView tv_dayProgressGoal_wm_4;
    private static TextView tv_dayProgressGoal_wm_5;

    /**
     * Weekday labels, bound only by the week page; building the month page leaves them pointing at
     * the week views, which setTodayWeek tints.
     */
    private static TextView tv_dayProgress_1;
    private static TextView tv_dayProgress_2;
    private static TextView tv_dayProgress_3;
    private static TextView tv_dayProgress_4;
    private static TextView tv_dayProgress_5;
    private static TextView tv_dayProgress_6;
    private static TextView tv_dayProgress_7;

    /**
     * Bar views: the week page binds 1 to 7 and the month page binds 1 to 31, so 8 to 31 stay null
     * until a month page has been built. instantiateItem resizes only the first five.
     */
    private static View v_dayProgress_1;
    private static View v_dayProgress_2;
    private static View v_dayProgress_3;
    private static View v_dayProgress_4;
    private static View v_dayProgress_5;
    private static View v_dayProgress_6;
    private static View v_dayProgress_7;
    private static View v_dayProgress_8;
    private static View v_dayProgress_9;
    private static View v_dayProgress_10;
    private static View v_dayProgress_11;
    private static View v_dayProgress_12;
    private static View v_dayProgress_13;
    private static View v_dayProgress_14;
    private static View v_dayProgress_15;
    private static View v_dayProgress_16;
    private static View v_dayProgress_17;
    private static View v_dayProgress_18;
    private static View v_dayProgress_19;
    private static View v_dayProgress_20;
    private static View v_dayProgress_21;
    private static View v_dayProgress_22;
    private static View v_dayProgress_23;
    private static View v_dayProgress_24;
    private static View v_dayProgress_25;
    private static View v_dayProgress_26;
    private static View v_dayProgress_27;
    private static View v_dayProgress_28;
    private static View v_dayProgress_29;
    private static View v_dayProgress_30;
    private static View v_dayProgress_31;

    /**
     * Both layouts are searched for the same id, so this field points into whichever page was
     * inflated last.
     */
    private static TextView tv_progress_today;

    private static LinearLayout ll_mojaStatistika_btn;
    private static TextView tv_mojaStatistika_btn;

    private static LinearLayout ll_skupinskaStatistika_btn;
    private static TextView tv_skupinskaStatistika_btn;

    /**
     * Day
     */
    private static TextView tv_danes_txt1;
    /**
     * Today panel views, bound in onCreate; in this class only the step count text is written, by
     * onSensorChanged.
     */
    private static TextView tv_danes_txt2_koraki;
    private static TextView tv_danes_txt3;
    private static TextView tv_danes_txt4;
    private static TextView tv_danes_txt5_razdalja;
    private static TextView tv_danes_txt6;

    private static ProgressBar progress_danes;

    private static LinearLayout ll_progressGoal_danes_1;
    private static LinearLayout ll_progressGoal_danes_2;
    private static LinearLayout ll_progressGoal_danes_3;

    private static TextView tv_progressGoal_danes_1;
    private static TextView tv_progressGoal_danes_2;
    private static TextView tv_progressGoal_danes_3;

    /**
     * Tab strips above the pager; onClick maps them to pages 0, 1 and 2.
     */
    private static LinearLayout ll_viewpager_teden;
    private static LinearLayout ll_viewpager_mesec;
    private static LinearLayout ll_viewpager_leto;

    /**
     * General
     */
    private static ImageView btnBack;
    private static TextView tv_title;
    private static ImageView btnHelp;


    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Must run before any findViewById below, otherwise every lookup returns null.
        setContentView(R.layout.activity_steps);

        // Assigned before the adapter and setAlarmManager run, since both read this static field.
        StepsActivity.context = this;

        viewPager = findViewById(R.id.viewpager_steps);
        // Pages are inflated later, when the pager lays itself out, not during this call.
        viewPager.setAdapter(new CustomPagerAdapter(StepsActivity.this));
        viewPager.setCurrentItem(0);

        ll_viewpager_teden = findViewById(R.id.ll_viewpager_teden);
        ll_viewpager_mesec = findViewById(R.id.ll_viewpager_mesec);
        ll_viewpager_leto = findViewById(R.id.ll_viewpager_leto);


        /**
         * General
         */
        btnBack = findViewById(R.id.btnBack);
        tv_title = findViewById(R.id.tv_title);
        btnHelp = findViewById(R.id.btnHelp);


        ll_mojaStatistika_btn = findViewById(R.id.ll_mojaStatistika_btn);
        tv_mojaStatistika_btn = findViewById(R.id.tv_mojaStatistika_btn);

        ll_skupinskaStatistika_btn = findViewById(R.id.ll_skupinskaStatistika_btn);
        tv_skupinskaStatistika_btn = findViewById(R.id.tv_skupinskaStatistika_btn);

        /**
         * Danes
         */
        tv_danes_txt1 = findViewById(R.id.tv_danes_txt1);
        tv_danes_txt2_koraki = findViewById(R.id.tv_danes_txt2_koraki);
        tv_danes_txt3 = findViewById(R.id.tv_danes_txt3);
        tv_danes_txt4 = findViewById(R.id.tv_danes_txt4);
        tv_danes_txt5_razdalja = findViewById(R.id.tv_danes_txt5_razdalja);
        tv_danes_txt6 = findViewById(R.id.tv_danes_txt6);

        progress_danes = findViewById(R.id.progress_danes);

        ll_progressGoal_danes_1 = findViewById(R.id.ll_progressGoal_danes_1);
        tv_progressGoal_danes_1 = findViewById(R.id.tv_progressGoal_danes_1);
        ll_progressGoal_danes_2 = findViewById(R.id.ll_progressGoal_danes_2);
        tv_progressGoal_danes_2 = findViewById(R.id.tv_progressGoal_danes_2);
        ll_progressGoal_danes_3 = findViewById(R.id.ll_progressGoal_danes_3);
        tv_progressGoal_danes_3 = findViewById(R.id.tv_progressGoal_danes_3);

        btnBack.setOnClickListener(this);
        btnHelp.setOnClickListener(this);

        ll_mojaStatistika_btn.setOnClickListener(this);
        ll_skupinskaStatistika_btn.setOnClickListener(this);

        ll_viewpager_teden.setOnClickListener(this);
        ll_viewpager_mesec.setOnClickListener(this);
        ll_viewpager_leto.setOnClickListener(this);

        // StepHelper supplies the saved-steps and today-steps accessors that onSensorChanged
        // combines.
        dbHandler = DBHandler.getInstance(this);
        stepHelper = new StepHelper(this);

        //senzor stetja korakov

        sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        // TYPE_STEP_COUNTER reports the total steps since the last reboot as a float;
        // getDefaultSensor returns null on devices without one, which the branch below handles
        // with a toast and no listener.
        Sensor countSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);

        if(countSensor != null) {
            // SENSOR_DELAY_UI sets the requested delivery rate; the listener stays registered
            // until onDestroy.
            sensorManager.registerListener(this, countSensor, SensorManager.SENSOR_DELAY_UI);
        }
        else
            Toast.makeText(this, "No sensor", Toast.LENGTH_LONG).show();

        // Runs on every onCreate; setAlarmManager's PendingIntent matching keeps repeated calls
        // from stacking alarms.
        setAlarmManager();
    }

    @Override
    protected void onDestroy() {
        // Stops sensor callbacks into this activity once it is destroyed; the repeating alarm is
        // not cancelled here and keeps starting the service.
        sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // Dispatches on the clicked view's id; an id with no matching case, or the empty
        // ll_mojaStatistika_btn case, has no effect.
        switch(v.getId()){

            case R.id.btnBack:

                finish();
                break;

            case R.id.btnHelp:

                Common.log(TAG, "btnHelp");

                startActivity(new Intent(this, InfoActivity.class));
                break;

            case R.id.ll_mojaStatistika_btn:


                break;

            case R.id.ll_viewpager_teden:

                // The second argument true animates the page change; the other tab cases work the
                // same way.
                viewPager.setCurrentItem(0, true);
                break;

            case R.id.ll_viewpager_mesec:

                viewPager.setCurrentItem(1, true);
                break;

            case R.id.ll_viewpager_leto:

                viewPager.setCurrentItem(2, true);
                break;
        }
    }

    private void setAlarmManager()
    {
        // Targets StepSendService, so each alarm firing starts that service.
        Intent alarmIntent = new Intent(context, StepSendService.class);
        // Request code 0 with an identical intent makes every call yield a matching PendingIntent,
        // and setRepeating cancels any alarm already set for the same PendingIntent, so only one
        // alarm is ever scheduled this way.
        PendingIntent pending_intent = PendingIntent.getService(this, 0, alarmIntent, 0);

        AlarmManager manager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

        // RTC_WAKEUP measures the trigger against wall-clock time and wakes the device. The first
        // trigger is now, then repeats every 1000 * 30 = 30000 ms, that is 30 seconds; the system
        // may batch repeating alarms, so the spacing is not exact.
        manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1000 * 30, pending_intent);

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The sensor delivers a float, and the cast truncates it. The value is the running total
        // since reboot; its growth is added to today's steps, which are shown.
        int val = (int) event.values[0];

        Common.log(TAG, "steps:" + val);
        // The stored total must be read before saveCurrentSteps runs, because the next line
        // subtracts this earlier read from a read taken after the save; if the stored value goes
        // from 1000 to 1012, saveStepsToday receives 12.
        int saved = stepHelper.getStepsSaved();
        stepHelper.saveCurrentSteps(val);
        stepHelper.saveStepsToday(stepHelper.getStepsSaved() - saved);
        // Appending "" turns the int into a String; passing the bare int would make setText treat
        // it as a string resource id.
        tv_danes_txt2_koraki.setText(stepHelper.getStepsToday() + "");
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Accuracy changes are only logged; the step handling does not use them.
        Log.e(TAG, "onAccuracyChanged:" + accuracy);
    }


    /**
     * Custom pager adapter
     * Pager adapter which adds 1 view with custom layout per selection.
     */
    public class CustomPagerAdapter extends PagerAdapter implements View.OnClickListener {

        /**
         * Used only to get the inflater; setDayProgress reads the activity's static context
         * instead.
         */
        private Context mContext;

        public CustomPagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {

            LayoutInflater inflater = LayoutInflater.from(mContext);
            ViewGroup layout = null;

            // Bar width in dp: 10 on the week page and 5 on the month page, which holds 31 bars
            // instead of 7.
            int linearLayoutWidth = 0;

            // ViewPager requests only positions below getCount, so one of these two branches
            // always runs before the shared code below.
            if(position == 0) {
                //TEDEN
                layout = (ViewGroup) inflater.inflate(R.layout.fragment_steps_week_pager, collection, false);

                linearLayoutWidth = 10;

                iv_previous_wm = layout.findViewById(R.id.iv_previous_week);
                tv_selected_wm = layout.findViewById(R.id.tv_selected_week);
                iv_next_wm = layout.findViewById(R.id.iv_next_week);

                tv_progress_bar_wm_title = layout.findViewById(R.id.tv_progress_bar_week_title);
                progress_bar_wm = layout.findViewById(R.id.progress_bar_week);

                ll_progressGoal_wm_1 = layout.findViewById(R.id.ll_progressGoal_week_1);
                tv_progressGoal_wm_1 = layout.findViewById(R.id.tv_progressGoal_week_1);
                ll_progressGoal_wm_2 = layout.findViewById(R.id.ll_progressGoal_week_2);
                tv_progressGoal_wm_2 = layout.findViewById(R.id.tv_progressGoal_week_2);
                ll_progressGoal_wm_3 = layout.findViewById(R.id.ll_progressGoal_week_3);
                tv_progressGoal_wm_3 = layout.findViewById(R.id.tv_progressGoal_week_3);

                tv_dayProgressGoal_wm_5 = layout.findViewById(R.id.tv_dayProgressGoal_week_5);
                tv_dayProgressGoal_wm_4 = layout.findViewById(R.id.tv_dayProgressGoal_week_4);
                tv_dayProgressGoal_wm_3 = layout.findViewById(R.id.tv_dayProgressGoal_week_3);
                tv_dayProgressGoal_wm_2 = layout.findViewById(R.id.tv_dayProgressGoal_week_2);
                tv_dayProgressGoal_wm_1 = layout.findViewById(R.id.tv_dayProgressGoal_week_1);

                v_dayProgress_1 =  layout.findViewById(R.id.v_dayProgress_week_1);
                v_dayProgress_2 =  layout.findViewById(R.id.v_dayProgress_week_2);
                v_dayProgress_3 =  layout.findViewById(R.id.v_dayProgress_week_3);
                v_dayProgress_4 =  layout.findViewById(R.id.v_dayProgress_week_4);
                v_dayProgress_5 =  layout.findViewById(R.id.v_dayProgress_week_5);
                v_dayProgress_6 =  layout.findViewById(R.id.v_dayProgress_week_6);
                v_dayProgress_7 =  layout.findViewById(R.id.v_dayProgress_week_7);

                tv_dayProgress_1 =  layout.findViewById(R.id.tv_dayProgress_week_1);
                tv_dayProgress_2 =  layout.findViewById(R.id.tv_dayProgress_week_2);
                tv_dayProgress_3 =  layout.findViewById(R.id.tv_dayProgress_week_3);
                tv_dayProgress_4 =  layout.findViewById(R.id.tv_dayProgress_week_4);
                tv_dayProgress_5 =  layout.findViewById(R.id.tv_dayProgress_week_5);
                tv_dayProgress_6 =  layout.findViewById(R.id.tv_dayProgress_week_6);
                tv_dayProgress_7 =  layout.findViewById(R.id.tv_dayProgress_week_7);

                tv_progress_today = layout.findViewById(R.id.tv_progress_today);
                ll_progress_avg = layout.findViewById(R.id.ll_progress_avg_week);


            } else if (position == 1){
                //MESEC
                layout = (ViewGroup) inflater.inflate(R.layout.fragment_steps_month_pager, collection, false);

                linearLayoutWidth = 5;

                iv_previous_wm = layout.findViewById(R.id.iv_previous_month);
                tv_selected_wm = layout.findViewById(R.id.tv_selected_month);
                iv_next_wm = layout.findViewById(R.id.iv_next_month);

                tv_progress_bar_wm_title = layout.findViewById(R.id.tv_progress_bar_month_title);
                progress_bar_wm = layout.findViewById(R.id.progress_bar_month);

                ll_progressGoal_wm_1 = layout.findViewById(R.id.ll_progressGoal_month_1);
                tv_progressGoal_wm_1 = layout.findViewById(R.id.tv_progressGoal_month_1);
                ll_progressGoal_wm_2 = layout.findViewById(R.id.ll_progressGoal_month_2);
                tv_progressGoal_wm_2 = layout.findViewById(R.id.tv_progressGoal_month_2);
                ll_progressGoal_wm_3 = layout.findViewById(R.id.ll_progressGoal_month_3);
                tv_progressGoal_wm_3 = layout.findViewById(R.id.tv_progressGoal_month_3);

                tv_dayProgressGoal_wm_5 = layout.findViewById(R.id.tv_dayProgressGoal_month_5);
                tv_dayProgressGoal_wm_4 = layout.findViewById(R.id.tv_dayProgressGoal_month_4);
                tv_dayProgressGoal_wm_3 = layout.findViewById(R.id.tv_dayProgressGoal_month_3);
                tv_dayProgressGoal_wm_2 = layout.findViewById(R.id.tv_dayProgressGoal_month_2);
                tv_dayProgressGoal_wm_1 = layout.findViewById(R.id.tv_dayProgressGoal_month_1);

                v_dayProgress_1 =  layout.findViewById(R.id.v_dayProgress_month_1);
                v_dayProgress_2 =  layout.findViewById(R.id.v_dayProgress_month_2);
                v_dayProgress_3 =  layout.findViewById(R.id.v_dayProgress_month_3);
                v_dayProgress_4 =  layout.findViewById(R.id.v_dayProgress_month_4);
                v_dayProgress_5 =  layout.findViewById(R.id.v_dayProgress_month_5);
                v_dayProgress_6 =  layout.findViewById(R.id.v_dayProgress_month_6);
                v_dayProgress_7 =  layout.findViewById(R.id.v_dayProgress_month_7);
                v_dayProgress_8 =  layout.findViewById(R.id.v_dayProgress_month_8);
                v_dayProgress_9 =  layout.findViewById(R.id.v_dayProgress_month_9);
                v_dayProgress_10 =  layout.findViewById(R.id.v_dayProgress_month_10);
                v_dayProgress_11 =  layout.findViewById(R.id.v_dayProgress_month_11);
                v_dayProgress_12 =  layout.findViewById(R.id.v_dayProgress_month_12);
                v_dayProgress_13 =  layout.findViewById(R.id.v_dayProgress_month_13);
                v_dayProgress_14 =  layout.findViewById(R.id.v_dayProgress_month_14);
                v_dayProgress_15 =  layout.findViewById(R.id.v_dayProgress_month_15);
                v_dayProgress_16 =  layout.findViewById(R.id.v_dayProgress_month_16);
                v_dayProgress_17 =  layout.findViewById(R.id.v_dayProgress_month_17);
                v_dayProgress_18 =  layout.findViewById(R.id.v_dayProgress_month_18);
                v_dayProgress_19 =  layout.findViewById(R.id.v_dayProgress_month_19);
                v_dayProgress_20 =  layout.findViewById(R.id.v_dayProgress_month_20);
                v_dayProgress_21 =  layout.findViewById(R.id.v_dayProgress_month_21);
                v_dayProgress_22 =  layout.findViewById(R.id.v_dayProgress_month_22);
                v_dayProgress_23 =  layout.findViewById(R.id.v_dayProgress_month_23);
                v_dayProgress_24 =  layout.findViewById(R.id.v_dayProgress_month_24);
                v_dayProgress_25 =  layout.findViewById(R.id.v_dayProgress_month_25);
                v_dayProgress_26 =  layout.findViewById(R.id.v_dayProgress_month_26);
                v_dayProgress_27 =  layout.findViewById(R.id.v_dayProgress_month_27);
                v_dayProgress_28 =  layout.findViewById(R.id.v_dayProgress_month_28);
                v_dayProgress_29 =  layout.findViewById(R.id.v_dayProgress_month_29);
                v_dayProgress_30 =  layout.findViewById(R.id.v_dayProgress_month_30);
                v_dayProgress_31 =  layout.findViewById(R.id.v_dayProgress_month_31);

                // The month layout reuses the id tv_progress_today, so this lookup overrides the
                // week page's binding.
                tv_progress_today = layout.findViewById(R.id.tv_progress_today);
                ll_progress_avg = layout.findViewById(R.id.ll_progress_avg_month);

            }

            // The first five bars get fixed heights of 40, 80, 120, 160 and 200 dp plus the page's
            // bar width; the remaining bars keep the size from their layout file.
            setDayProgress(v_dayProgress_1, 40, linearLayoutWidth);
            setDayProgress(v_dayProgress_2, 80, linearLayoutWidth);
            setDayProgress(v_dayProgress_3, 120, linearLayoutWidth);
            setDayProgress(v_dayProgress_4, 160, linearLayoutWidth);
            setDayProgress(v_dayProgress_5, 200, linearLayoutWidth);

            // This highlights today's weekday, Monday = 1, on the week page. The month page has no
            // day labels of its own, so it is left unmarked.
            if (position == 0)
                setTodayWeek((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1);

            // The page is added to the container and also returned as its key; isViewFromObject
            // relies on the returned object being this same view.
            collection.addView(layout);
            return layout;
        }

        /**
         * Converts dp to pixels by multiplying by display density and adding 0.5 before the int
         * cast, so values round to the nearest pixel instead of truncating; at density 2.75 a 5 dp
         * width gives 13.75 + 0.5 = 14.25, cast to 14, where plain truncation would give 13.
         */
        private void setDayProgress(View v, int progressWeight, int linearLayoutWidth) {
            Resources r = context.getResources();
            float pixDensity = r.getDisplayMetrics().density;

            int w = (int) (linearLayoutWidth * pixDensity + 0.5f);
            int h = (int) (progressWeight * pixDensity + 0.5f);

            // Fresh LinearLayout.LayoutParams replace the view's existing params, so margins or
            // weight from the layout file are dropped and the bar must sit inside a LinearLayout.
            v.setLayoutParams(new LinearLayout.LayoutParams(w, h));
        }

        /**
         * day runs from 1 for Monday to 7 for Sunday; any other value matches no case and changes
         * nothing. It writes to the shared week fields, so it is called only right after the week
         * page binds them.
         */
        private void setTodayWeek(int day) {

            // The inner class reaches the outer activity's getResources to resolve the highlight
            // colour.
            int color = getResources().getColor(R.color.nq_blue);

            switch(day) {
                case 1:
                    v_dayProgress_1.setBackgroundColor(color);
                    tv_dayProgress_1.setTextColor(color);
                    break;
                case 2:
                    v_dayProgress_2.setBackgroundColor(color);
                    tv_dayProgress_2.setTextColor(color);
                    break;
                case 3:
                    v_dayProgress_3.setBackgroundColor(color);
                    tv_dayProgress_3.setTextColor(color);
                    break;
                case 4:
                    v_dayProgress_4.setBackgroundColor(color);
                    tv_dayProgress_4.setTextColor(color);
                    break;
                case 5:
                    v_dayProgress_5.setBackgroundColor(color);
                    tv_dayProgress_5.setTextColor(color);
                    break;
                case 6:
                    v_dayProgress_6.setBackgroundColor(color);
                    tv_dayProgress_6.setTextColor(color);
                    break;
                case 7:
                    v_dayProgress_7.setBackgroundColor(color);
                    tv_dayProgress_7.setTextColor(color);
                    break;
            }
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // Removes exactly the view that instantiateItem added; the static fields still point
            // at its children afterwards until another page rebinds them.
            collection.removeView((View) view);
        }

        @Override
        public int getCount() {
            // Position 0 is the week layout and position 1 the month layout.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is its own key, so plain identity matches a view to the object returned by
            // instantiateItem.
            return view == object;
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Null gives the pages no title for any attached title strip to show.
            return null;
        }
    }
}
