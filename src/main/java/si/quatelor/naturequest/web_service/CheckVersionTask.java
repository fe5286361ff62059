/*
 * Sends a GET request to the version-check URL off the UI thread, then passes the HTTP status and
 * raw body to the ICheckVersion listener. The body is returned from doInBackground only for status
 * 200; for other statuses the listener gets null together with the status that was read.
 * statusHttp is a field so that onPostExecute can see the status doInBackground recorded.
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
import si.quatelor.naturequest.interfacess.ICheckVersion;

public class CheckVersionTask extends AsyncTask<Void, Void, String> {
    private static final String TAG = "CheckVersionTask";
    private ICheckVersion iCheckVersion;
    /**
     * Stays 0 if the request throws before a response code is read, so the listener then receives
     * 0 with a null body.
     */
    private int statusHttp;
    private Context context;

    public CheckVersionTask(Context context, ICheckVersion iCheckVersion) {
        this.context = context;
        this.iCheckVersion = iCheckVersion;
    }

    @Override
    protected String doInBackground(Void... arg) {
        try {
            String urlString =  Common.URL_VERSION_CHECK;
            Common.log(TAG, urlString);
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(Constants.CONNECTION_TIME_OUT);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestMethod("GET");
            statusHttp = conn.getResponseCode();
            Common.log(TAG, "statusCode:" + statusHttp);
            // A non-200 status returns null but keeps statusHttp, so a 404, for example, reaches
            // the listener as (404, null).
            if (statusHttp != 200) {
                Common.log(TAG, "HTTP status not OK:" + conn.getResponseCode() + " msg:" + conn.getResponseMessage());
                return null;
            }
            InputStream responseStream = conn.getInputStream();
            StringBuffer responseStreamData = new StringBuffer();
            String line;
            BufferedReader br = new BufferedReader(new InputStreamReader(responseStream));
            while ((line = br.readLine()) != null) {
                responseStreamData.append(line);
            }
            responseStream.close();
            line = responseStreamData.toString();
            Common.log(TAG, "" + line);
            statusHttp = 200;
            return line;
        } catch (Exception e) {
            Common.exception(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        // Runs on the UI thread and is skipped without a listener. It fires on every outcome, so
        // the listener must handle a null response.
        if (iCheckVersion != null)
            iCheckVersion.responseCheckVersion(statusHttp, response);
    }
}
