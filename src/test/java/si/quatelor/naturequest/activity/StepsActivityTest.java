/*
 * Exercises step counting: a step-counter sensor feeds StepsActivity and StepHelper, a 30-second
 * alarm starts StepSendService, which stores steps through DBHandler, and the debug screen
 * TestStepCounterActivity is checked too. setUp registers a step-counter sensor on the shadow
 * SensorManager. walk pushes cumulative totals to every listener, and only the differences between
 * totals count as steps. fireStepAlarm fires the next scheduled alarm, runs the service it starts,
 * and waits for the send task on AsyncTask's pool, so database reads after it see the saved rows.
 * The week and month bar pages are checked as well.
 */
package si.quatelor.naturequest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;

import si.quatelor.naturequest.R;
import si.quatelor.naturequest.TestHost;
import si.quatelor.naturequest.helper.DBHandler;
import si.quatelor.naturequest.helper.StepHelper;
import si.quatelor.naturequest.model.Steps;
import si.quatelor.naturequest.services.StepCountingService;
import si.quatelor.naturequest.services.StepSendService;

/** Step counting on StepsActivity, the 30 s alarm and StepSendService, the debug screen. */
@RunWith(RobolectricTestRunner.class)
public class StepsActivityTest {

    /**
     * User id whose step rows the tests read back from DBHandler.
     */
    private static final String GUEST = "-1";

    private Context ctx;
    private SensorManager sensors;
    private Sensor counter;

    @Before
    public void setUp() {
        TestHost.reset();
        ctx = TestHost.context();
        sensors = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        // Registered before any activity is built, so the activities find a step counter to listen
        // to when they start.
        counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
    }

    /**
     * Sends one sensor event carrying a cumulative total. For example, 1000 followed by 1250
     * counts as 250 steps.
     */
    private void walk(float total) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(counter).setValues(new float[]{total}).setTimestamp(1).build());
    }

    /**
     * Shadow of the alarm service, used to inspect and fire the repeating step alarm.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
    }

    /** Fires the next alarm, checks it starts StepSendService every 30 s, and runs the service. */
    private void fireStepAlarm() {
        // Peeking leaves the alarm scheduled, so a later call finds the same repeating alarm
        // again.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(30 * 1000, alarm.getIntervalMs());
        alarms().fireAlarm(alarm);
        Intent started = shadowOf((Application) ctx).getNextStartedService();
        assertEquals(StepSendService.class.getName(), started.getComponent().getClassName());
        // Builds the service with the alarm's intent and delivers one start command, as the system
        // would after the alarm goes off.
        Robolectric.buildService(StepSendService.class, started).create().startCommand(0, 1);
        // Waits until no AsyncTask pool thread is active, so the send task has finished writing
        // its row.
        TestHost.waitFor("StepsSendTask", () -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
    }

    @Test
    public void sensorGrowthShowsTodayAndEachAlarmStoresTheStepsSinceTheLastRun() {
        ActivityController<StepsActivity> controller = Robolectric.buildActivity(StepsActivity.class).setup();
        StepsActivity steps = controller.get();
        TextView today = steps.findViewById(R.id.tv_danes_txt2_koraki);

        // the total since reboot is only the starting point
        walk(1000);
        assertEquals("0", today.getText().toString());
        // 1250 − 1000 = 250 steps today.
        walk(1250);
        assertEquals("250", today.getText().toString());

        fireStepAlarm();
        // The first alarm stores the 250 steps counted since the baseline, together with the
        // distance the app derives from them.
        ArrayList<Steps> rows = DBHandler.getInstance(ctx).getSteps(GUEST);
        assertEquals(1, rows.size());
        assertEquals(250, rows.get(0).getSteps());
        assertEquals(10, rows.get(0).getDistance());

        // A second alarm with no new sensor events still adds a row, with 0 steps, because each
        // run stores only the steps since the previous run.
        fireStepAlarm();
        rows = DBHandler.getInstance(ctx).getSteps(GUEST);
        assertEquals(2, rows.size());
        assertEquals(0, rows.get(1).getSteps());

        // Destroying the activity must unregister its sensor listener.
        controller.destroy();
        assertFalse(shadowOf(sensors).hasListener(steps));
    }

    @Test
    public void weekAndMonthPagesWithTabs() {
        StepsActivity steps = Robolectric.buildActivity(StepsActivity.class).setup().get();
        // Week bars are named v_dayProgress_week_1 to _7 by ISO day of week (Monday 1 … Sunday 7).
        // Today's bar is therefore looked up from LocalDate's value, and it must be drawn in
        // nq_blue.
        View bar5 = steps.findViewById(R.id.v_dayProgress_week_5);
        View todayBar = steps.findViewById(ctx.getResources().getIdentifier(
                "v_dayProgress_week_" + LocalDate.now().getDayOfWeek().getValue(), "id", ctx.getPackageName()));
        assertEquals(ctx.getResources().getColor(R.color.nq_blue), ((ColorDrawable) todayBar.getBackground()).getColor());
        // Bar 5's height is 200 dp converted to pixels with rounding; for example, density 1.5
        // gives (int)(300 + 0.5) = 300.
        assertEquals((int) (200 * ctx.getResources().getDisplayMetrics().density + 0.5f), bar5.getLayoutParams().height);
        // The month page has a bar for every possible day, up to 31.
        assertNotNull(steps.findViewById(R.id.v_dayProgress_month_31));

        // The tabs switch the static viewPager: month is page 1 and week is page 0.
        steps.findViewById(R.id.ll_viewpager_mesec).performClick();
        assertEquals(1, StepsActivity.viewPager.getCurrentItem());
        steps.findViewById(R.id.ll_viewpager_teden).performClick();
        assertEquals(0, StepsActivity.viewPager.getCurrentItem());
    }

    /** Today's steps start again the next day; help opens the info screen and stores no steps. */
    @Test
    public void todaysStepsStartAgainTheNextDay() {
        // A separate StepHelper reads today's count, which shows that the count is stored rather
        // than held by the screen.
        StepsActivity steps = Robolectric.buildActivity(StepsActivity.class).setup().get();
        StepHelper stepHelper = new StepHelper(ctx);
        TimeZone zone = TimeZone.getDefault();
        try {
            // Etc/GMT+12 is UTC−12. Switching to Etc/GMT-14 (UTC+14) below moves "today" forward a
            // day without changing the clock.
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
            walk(5000);
            // 5072 − 5000 = 72.
            walk(5072);
            assertEquals(72, stepHelper.getStepsToday());
            // Opening help must neither reset nor re-count today's steps, which stay at 72.
            steps.findViewById(R.id.btnHelp).performClick();
            assertEquals(72, stepHelper.getStepsToday());
            assertEquals(InfoActivity.class.getName(), shadowOf(steps).getNextStartedActivity().getComponent().getClassName());

            // 26 hours further east it is already the next day
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
            assertEquals(0, stepHelper.getStepsToday());
            // After the date change, today's count starts at 0, and the next event counts from the
            // last total: 5108 − 5072 = 36.
            walk(5108);
            assertEquals("36", ((TextView) steps.findViewById(R.id.tv_danes_txt2_koraki)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void debugScreenButtons() {
        Intent intent = new Intent(ctx, TestStepCounterActivity.class);
        // resolveActivity checks that the debug activity is declared in the manifest, not merely
        // that it can be constructed.
        assertNotNull(ctx.getPackageManager().resolveActivity(intent, 0));
        ActivityController<TestStepCounterActivity> controller = Robolectric.buildActivity(TestStepCounterActivity.class, intent).setup();
        TestStepCounterActivity debug = controller.get();
        TextView tvData3 = debug.findViewById(R.id.tvData3);

        // tvData1 shows the latest raw sensor value, and btnTest saves the difference, 520 − 500 =
        // 20 steps.
        walk(500);
        walk(520);
        assertEquals("val:520.0", ((TextView) debug.findViewById(R.id.tvData1)).getText().toString());
        debug.findViewById(R.id.btnTest).performClick();
        assertEquals("stepsSaved:20", tvData3.getText().toString());

        // btnServer runs the send task directly; the row it writes holds the 20 steps with
        // distance 5.
        debug.findViewById(R.id.btnServer).performClick();
        TestHost.waitFor("StepsSendTask", () -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        debug.findViewById(R.id.btnDB).performClick();
        Steps row = DBHandler.getInstance(ctx).getSteps(GUEST).get(0);
        assertEquals(5, row.getDistance());
        // btnDB lists each row as its timestamp, " steps:" and the count, one row per line. After
        // btnDelete the list is empty.
        assertEquals(row.getTimestamp() + " steps:20\n", tvData3.getText().toString());
        debug.findViewById(R.id.btnDelete).performClick();
        debug.findViewById(R.id.btnDB).performClick();
        assertEquals("", tvData3.getText().toString());

        // The service buttons start and stop StepCountingService, checked through the
        // application's shadow.
        debug.findViewById(R.id.btnStartService).performClick();
        assertEquals(StepCountingService.class.getName(), shadowOf((Application) ctx).getNextStartedService().getComponent().getClassName());
        debug.findViewById(R.id.btnStopService).performClick();
        assertEquals(StepCountingService.class.getName(), shadowOf((Application) ctx).getNextStoppedService().getComponent().getClassName());

        // btnStartAlarm schedules the same 30-second alarm. Since the delete emptied the table,
        // row 0 is the one this alarm stores, holding the 20 counted steps.
        debug.findViewById(R.id.btnStartAlarm).performClick();
        fireStepAlarm();
        assertEquals(20, DBHandler.getInstance(ctx).getSteps(GUEST).get(0).getSteps());

        // As with StepsActivity, destroying the debug screen must remove its sensor listener.
        controller.destroy();
        assertFalse(shadowOf(sensors).hasListener(debug));
    }
}
