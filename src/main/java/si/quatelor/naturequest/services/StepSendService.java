/*
 * Each start of this service turns the locally accumulated step count into one stored Steps row
 * and, on Wi-Fi, starts an upload. The row is tagged with the current user's email and marked as
 * not yet sent. The StepHelper counter is reset only after the row has been added. StepsSendTask
 * gets this service as its IStepsSend callback, which only writes a log line.
 */
package si.quatelor.naturequest.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.helper.DBHandler;
import si.quatelor.naturequest.helper.DateHelper;
import si.quatelor.naturequest.helper.StepHelper;
import si.quatelor.naturequest.interfacess.IStepsSend;
import si.quatelor.naturequest.model.Steps;
import si.quatelor.naturequest.model.User;
import si.quatelor.naturequest.web_service.StepsSendTask;

public class StepSendService extends Service implements IStepsSend{
    private static final String TAG="StepSendService";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Common.log(TAG,"onStartCommand");
        Common.toast(this,"StepSendService Service started");
        // onStartCommand runs on the main thread, so the database write and reset happen there,
        // before any network work.
        StepHelper stepHelper = new StepHelper(this);
        DBHandler dbHandler = DBHandler.getInstance(this);
        int stepsSaved = stepHelper.getStepsSaved();
        Steps steps = new Steps();
        steps.setSteps(stepsSaved);
        steps.setTimestamp(DateHelper.timestampSyncData(System.currentTimeMillis()));
        steps.setDistance(10);
        steps.setSendToServer(false);
        // If nobody is logged in, User.getEmail returns "-1" and the row is stored under that
        // value.
        dbHandler.addSteps(User.getEmail(this), steps);
        // Runs after addSteps, so if adding throws, the counter is not reset and the count stays
        // saved.
        stepHelper.resetSteps();
        if (Common.isWifi(this))
        {
            StepsSendTask stepsSendTask = new StepsSendTask(this, this);
            stepsSendTask.execute();
        }
        return START_STICKY;
    }

    @Override
    public void requestStepsSendFinished() {
        Common.log(TAG,"requestStepsSendFinished");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Common.log(TAG,"StepSendService Service Stopped");
    }
}
