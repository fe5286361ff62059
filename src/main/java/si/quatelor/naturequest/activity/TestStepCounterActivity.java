/*
 * A test screen for the hardware step counter. Each reading is logged, shown and passed to
 * StepHelper.saveCurrentSteps. Buttons read the saved count back, list the current user's stored
 * Steps rows, clear them, start or stop StepCountingService, and schedule StepSendService every 30
 * seconds. The server button stores the saved count as a new row, then runs StepsSendTask, which
 * calls back requestStepsSendFinished on this activity. The sensor listener is registered in
 * onCreate and unregistered in onDestroy.
 */
package si.quatelor.naturequest.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import si.quatelor.naturequest.R;
import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.helper.DBHandler;
import si.quatelor.naturequest.helper.DateHelper;
import si.quatelor.naturequest.helper.StepHelper;
import si.quatelor.naturequest.interfacess.IStepsSend;
import si.quatelor.naturequest.model.Steps;
import si.quatelor.naturequest.model.User;
import si.quatelor.naturequest.services.StepCountingService;
import si.quatelor.naturequest.services.StepSendService;
import si.quatelor.naturequest.web_service.StepsSendTask;

public class TestStepCounterActivity extends Activity implements SensorEventListener, IStepsSend {
	private static final String TAG = "TestStepCounterActivity";
	private TextView tvData1;
	private SensorManager sensorManager;
	private TextView tvData2;
	private TextView tvData3;
	private Button btnStartService;
	private Context context;
	private DBHandler dbHandler;
	private StepHelper stepHelper;

	@Override
	protected void onCreate (@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_test_step_counter);

		tvData1 = (TextView) findViewById(R.id.tvData1);
		tvData2 = (TextView) findViewById(R.id.tvData2);
		tvData3 = (TextView) findViewById(R.id.tvData3);
		// Get an instance of the SensorManager
		sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);

		// TYPE_STEP_COUNTER reports a running total of steps since the device last booted, not
		// steps since this screen opened; the result is null on devices without the sensor.
		Sensor stepCounterSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);


		if (stepCounterSensor != null) {
			// Without a Handler, events are delivered on the main thread, so none is handled
			// before onCreate returns; that is why stepHelper can be assigned a few lines later.
			sensorManager.registerListener(this, stepCounterSensor, SensorManager.SENSOR_DELAY_UI);
		} else {
			// Without the sensor no listener is registered, so tvData1 and tvData2 never change,
			// but the buttons still work from stored data.
			Toast.makeText(this, "Ni senzorja", Toast.LENGTH_LONG).show();
		}

		stepHelper = new StepHelper(this);
		dbHandler = DBHandler.getInstance(this);
		// Kept for the click listeners below, where "this" would be the anonymous listener rather
		// than the activity.
		context = this;
		Button btnTest = (Button) findViewById(R.id.btnTest);
		Button btnServer = (Button) findViewById(R.id.btnServer);
		Button delete = (Button) findViewById(R.id.btnDelete);
		Button startService = (Button) findViewById(R.id.btnStartService);
		Button stopService = (Button) findViewById(R.id.btnStopService);
		Button startAlarm = findViewById(R.id.btnStartAlarm);
		Button btnDB = (Button) findViewById(R.id.btnDB);

		btnTest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View view) {
				int stepsCounter = stepHelper.getStepsSaved();
				tvData3.setText("stepsSaved:" + stepsCounter);
			}
		});

		btnServer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View view) {
				handleServer();
			}
		});

		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View view) {
				dbHandler.deleteSteps();
			}
		});

		startService.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View view) {
				Intent intent = new Intent(context, StepCountingService.class);
				startService(intent);
			}
		});

		stopService.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View view) {
				Intent intent = new Intent(context, StepCountingService.class);
				stopService(intent);
			}
		});


		startAlarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View view) {
				Intent intent = new Intent(context, StepSendService.class);
				// Request code 0 and flags 0 on an identical intent give the same PendingIntent on
				// each tap, and setRepeating replaces an alarm with a matching PendingIntent, so
				// repeated taps do not stack alarms.
				PendingIntent serviceStepCounting = PendingIntent.getService(TestStepCounterActivity.this, 0, intent, 0);
				AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				// The first run is due now, then every 1000 * 30 = 30000 ms, and RTC_WAKEUP wakes
				// the device for it.
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1000 * 30, serviceStepCounting);
			}
		});

		btnDB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View view) {
				ArrayList<Steps> list = dbHandler.getSteps(User.getEmail(context));
				String string = "";
				for (Steps steps : list) {
					// One line per stored row, in the order getSteps returns them, e.g.
					// "<timestamp> steps:120".
					string += steps.getTimestamp() + " steps:" + steps.getSteps() + "\n";
				}
				tvData3.setText(string);
			}
		});
	}


	@Override
	protected void onDestroy () {
		// Stops sensor delivery so onSensorChanged no longer touches this activity's views once it
		// is gone.
		sensorManager.unregisterListener(this);
		super.onDestroy();
	}

	@Override
	public void onSensorChanged (SensorEvent sensorEvent) {
		// The sensor value is a float; the cast truncates it to the int step total that StepHelper
		// stores.
		int stepsCounter = (int) sensorEvent.values[0];
		Log.e("test", "val:" + sensorEvent.values[0]);
		tvData1.setText("val:" + sensorEvent.values[0]);
		stepHelper.saveCurrentSteps(stepsCounter);
	}

	@Override
	public void onAccuracyChanged (Sensor sensor, int i) {
		Log.e(TAG, "onAccuracyChanged:" + i);
		tvData2.setText("onAccuracyChanged:" + i);
	}


	/**
	 * Builds a Steps row from the count StepHelper last saved, with the current time, a fixed
	 * distance of 5 and the send-to-server flag false. It adds the row for the current user, logs
	 * every row held for that user, then starts the send with this activity as the IStepsSend
	 * callback.
	 */
	private void handleServer () {
		int stepsSaved = stepHelper.getStepsSaved();
		Steps steps = new Steps();
		steps.setSteps(stepsSaved);
		steps.setTimestamp(DateHelper.timestampSyncData(System.currentTimeMillis()));
		steps.setDistance(5);
		steps.setSendToServer(false);
		dbHandler.addSteps(User.getEmail(context), steps);
		ArrayList<Steps> list = dbHandler.getSteps(User.getEmail(context));
		for (Steps ss : list) {
			Common.log(TAG, "steps:" + ss.getSteps() + "|" +ss.getTimestamp() );
		}

		new StepsSendTask(context, this).execute();


	}

	@Override
	public void requestStepsSendFinished () {
		Common.log(TAG, "requestStepsSendFinished");
	}

}
