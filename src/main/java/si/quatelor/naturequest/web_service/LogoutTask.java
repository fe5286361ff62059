/*
 * Signs the user out on the server with a bearer-token GET to the logout endpoint. Only when the
 * reply is 200 does it clear the saved logged-in flag, token and email through User. A non-200
 * reply or an exception leaves the local login state unchanged, and the ILogout listener is
 * notified in every case.
 */
package si.quatelor.naturequest.web_service;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.helper.Constants;
import si.quatelor.naturequest.interfacess.ILogout;
import si.quatelor.naturequest.model.Settings;
import si.quatelor.naturequest.model.User;

public class LogoutTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "LogoutTask";

    private Context context;
    private ILogout iLogout;

    public LogoutTask(Context context, ILogout iLogout) {
        this.context = context;
        this.iLogout = iLogout;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            //nastavitve
            Settings settings = Settings.getInstance(context);

            Common.log(TAG, Common.URL_LOGOUT);

            URL url = new URL(Common.URL_LOGOUT);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setConnectTimeout(Constants.CONNECTION_TIME_OUT);
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            urlConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
            // The token is read here before it is deleted further down, so the request must be
            // sent before the local logout steps run.
            urlConnection.setRequestProperty("Authorization", "Bearer " + User.getToken(context));
            urlConnection.setRequestProperty("language", settings.getLanguageStringNew());
            urlConnection.setRequestMethod("GET");

            int statusCode = urlConnection.getResponseCode();
            Common.log(TAG, "statusCode:" + statusCode);

            // On any non-200 status the local session is kept, so the user stays logged in on the
            // device.
            if(statusCode != 200) {
                Common.log(TAG, "HTTP status not OK:" + urlConnection.getResponseCode() + " msg:" + urlConnection.getResponseMessage());
            }else {

                //Create a InputStream
                InputStream inputStream = null;
                inputStream = urlConnection.getInputStream();

                //Create a StringBuffer
                StringBuffer stringBuffer = new StringBuffer();

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    // The body is read and logged only; nothing in it affects what happens next.
                    stringBuffer.append(line);
                }

                inputStream.close();

                String result = stringBuffer.toString();

                Common.log(TAG, result);

                //logout
                User.saveUserLoggedIn(context, false);
                // These calls run only after the whole 200 body has been read, so a read failure
                // partway through also leaves the user logged in.
                User.deleteToken(context);
                User.deleteEmail(context);
            }

        }catch (Exception e) {
            Common.exception(e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if(iLogout != null) {
            // Called on the UI thread whether or not the logout succeeded.
            iLogout.requestLogoutFinished();
        }
    }



}//end LogoutTask
