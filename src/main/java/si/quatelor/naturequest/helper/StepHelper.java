package si.quatelor.naturequest.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Step counts kept in the preferences. The step-counter sensor reports a running total since the
 * device booted: saveCurrentSteps adds the growth since its last reading to the saved steps (a
 * smaller total means a reboot, so the whole total is new), and resetSteps starts the saved steps
 * again from 0. Today's steps are a separate sum that starts again on a new day.
 */
public class StepHelper {

    private static final String KEY_LAST_TOTAL = "stepsLastTotal";
    private static final String KEY_SAVED = "stepsSaved";
    private static final String KEY_TODAY = "stepsToday";
    private static final String KEY_TODAY_DATE = "stepsTodayDate";

    private SharedPreferences sharedPrefs;

    public StepHelper(Context context) {
        sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
    }

    /**
     * Takes the sensor's total. The first reading only sets the starting point, as the steps
     * before it were not taken in the app.
     */
    public void saveCurrentSteps(int sensorTotal) {
        int lastTotal = sharedPrefs.getInt(KEY_LAST_TOTAL, -1);
        int saved = sharedPrefs.getInt(KEY_SAVED, 0);
        if (lastTotal >= 0)
            saved += (sensorTotal >= lastTotal) ? sensorTotal - lastTotal : sensorTotal;
        sharedPrefs.edit().putInt(KEY_LAST_TOTAL, sensorTotal).putInt(KEY_SAVED, saved).commit();
    }

    public int getStepsSaved() {
        return sharedPrefs.getInt(KEY_SAVED, 0);
    }

    public void resetSteps() {
        sharedPrefs.edit().putInt(KEY_SAVED, 0).commit();
    }

    /**
     * Adds steps to today's sum; the first steps of a new day replace the old day's sum.
     */
    public void saveStepsToday(int steps) {
        int today = getStepsToday() + steps;
        sharedPrefs.edit().putInt(KEY_TODAY, today).putString(KEY_TODAY_DATE, today()).commit();
    }

    /**
     * Today's sum; 0 when the last steps were saved on another day.
     */
    public int getStepsToday() {
        if (!today().equals(sharedPrefs.getString(KEY_TODAY_DATE, "")))
            return 0;
        return sharedPrefs.getInt(KEY_TODAY, 0);
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
