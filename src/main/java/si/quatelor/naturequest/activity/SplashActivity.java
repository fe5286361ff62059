/*
 * Shows the splash layout, performs a one-time app reset guarded by a stored flag, then waits two
 * seconds on a background thread before deciding where to go. On Wi-Fi the decision is handed to
 * CheckVersionTask, which reports back through responseCheckVersion; without Wi-Fi the stored
 * force-update flag decides instead. Both paths end in either openApp or openForceUpdate, and each
 * of those finishes the splash.
 */
package si.quatelor.naturequest.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import org.json.JSONObject;

import si.quatelor.naturequest.R;
import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.interfacess.ICheckVersion;
import si.quatelor.naturequest.model.User;
import si.quatelor.naturequest.web_service.CheckVersionTask;

public class SplashActivity extends Activity implements ICheckVersion {

    private static final String TAG="SplashActivity";
    /**
     * Holds the activity so the anonymous task below can reach it, since `this` inside the task
     * refers to the task itself.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        context=this;

        //SPECIAL FIX - RESET APP ON FIRST START, DONE ONLY ONE TIME !!!
        if(!Common.didDeleteResourcessSpecialCase(this)){
            Common.resetApp(this);
            // The flag is saved only after resetApp returns, so if the reset throws, it is
            // attempted again on the next start.
            Common.saveDidDeleteResourcessSpecialCase(this);
        }

        // The two-second sleep runs in doInBackground off the main thread. onPostExecute then runs
        // on the UI thread, where starting activities is allowed.
        AsyncTask<Void, Void, Void> tempTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    // An interrupted sleep is only logged, so the splash simply ends early.
                    e.printStackTrace();

                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);


                if(Common.isWifi(context)){
                    new CheckVersionTask(context,SplashActivity.this).execute();
                }else{

                    // This is the flag last written by responseCheckVersion, so a device that once
                    // saw a newer server version stays blocked offline.
                    if(User.isForceUpdate(context)){
                        openForceUpdate();
                    }else{
                        openApp();
                    }

                }

            }
        };
        tempTask.execute();

    }

    private void openApp(){
        Intent intent;
        if (User.isSeenFirstScreem(this)) {
            intent = new Intent(context, MainActivity.class);
        } else {
            intent = new Intent(context, PreLoginActivity.class);
        }
        startActivity(intent);
        // Passing 0, 0 turns off the transition animation, and finish removes the splash from the
        // back stack.
        overridePendingTransition(0, 0);
        finish();
    }

    private void openForceUpdate(){
        Intent intent;
        intent = new Intent(this, ForceUpdateActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void responseCheckVersion(int serverResponseCode, String serverResponseMessage) {

        // A non-200 code, an empty body, a missing "android" key or an empty version string each
        // open the app without touching the stored flag.
        if(serverResponseCode==200){

            if(serverResponseMessage!=null&&!serverResponseMessage.isEmpty()){

                try{

                    String appVersion=Common.getAppVersion(this);
                    String apiVersion=null;
                    JSONObject jsonObject = new JSONObject(serverResponseMessage);
                    if(jsonObject.has("android"))apiVersion=jsonObject.getString("android");

                    if(appVersion!=null&&apiVersion!=null&&!appVersion.isEmpty()&&!apiVersion.isEmpty()){

                        Common.log(TAG,"appVersion:"+appVersion);
                        Common.log(TAG,"apiVersion:"+apiVersion);


                        if(appVersion.equals(apiVersion)){
                            //ok
                            User.saveForceUpdate(this, false);

                            openApp();

                        }else{
                            // Versions differ: a local version not lower opens the app, compared
                            // part by part, e.g. app "2.10" against server "2.9" compares 10 > 9.
                            // Otherwise the flag is stored, so later starts without Wi-Fi also
                            // stop at the update screen.
                            if(compareVersions(appVersion, apiVersion)>=0){
                                //ok
                                User.saveForceUpdate(this, false);

                                openApp();

                            }else{
                                //Force to app store
                                User.saveForceUpdate(this, true);

                                openForceUpdate();

                            }
                        }


                    }else{
                        //ok
                        openApp();
                    }

                }catch (Exception e){
                    // A non-numeric version part such as "1.0b" makes parseInt throw and also
                    // lands here, leaving the stored flag unchanged.
                    Common.exception(e);
                    // an unreadable answer opens the app, as a missing one does
                    openApp();
                }

            }else{
                //ok
                openApp();
            }

        }else{
            //ok
            openApp();
        }
    }

    /** Compares dotted versions part by part as numbers; a missing part counts as 0. */
    private static int compareVersions(String a, String b) {
        // The dot is escaped because split takes a regular expression.
        String[] pa = a.split("\\."), pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // For example, "1.2" against "1.2.0" compares the missing third part as 0 against 0,
            // giving 0 (equal). Only the sign of the result matters to the caller.
            int d = Integer.compare(i < pa.length ? Integer.parseInt(pa[i]) : 0, i < pb.length ? Integer.parseInt(pb[i]) : 0);
            if (d != 0) return d;
        }
        // Every part matched numerically, so the versions count as equal.
        return 0;
    }
}
