/*
 * A started service that counts nothing itself: it shows toasts on start and stop and logs its
 * destruction. It returns START_STICKY so the system recreates it after killing it, and it refuses
 * binding by returning null.
 */
package si.quatelor.naturequest.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import si.quatelor.naturequest.helper.Common;

public class StepCountingService extends Service{
    private static final String TAG="StepCountingService";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Common.toast(this,"Service started");
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Common.log(TAG,"onDestroy");
        Common.toast(this,"Service stopped");
    }

}
