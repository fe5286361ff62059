/*
 * Uploads locally stored mission ratings to the server on a background thread, sending one
 * form-encoded POST per rating. Each rating is removed from the local database only after the
 * server answers HTTP 200. The inner try/catch isolates each rating, so a failure on one entry is
 * logged, the loop moves on, and failed rows stay stored for a later run. When the loop ends,
 * onPostExecute notifies the optional IRateApp listener on the UI thread, whether or not any
 * upload succeeded.
 */
package si.quatelor.naturequest.web_service;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.helper.Constants;
import si.quatelor.naturequest.helper.DBHandler;
import si.quatelor.naturequest.helper.MissionRate;
import si.quatelor.naturequest.interfacess.IRateApp;

public class RateMissionTask extends AsyncTask<ArrayList<MissionRate>, Void, Void> {

    private final static String TAG = "RateMissionTask class";

    private IRateApp iRateApp;
    private DBHandler dbHandler;
    /**
     * Holds only the most recent response code, because each loop iteration overwrites it; it
     * decides which stream is read and whether the row is deleted.
     */
    private int statusHttp;

    public RateMissionTask(IRateApp iRateApp, DBHandler dbHandler) {
        this.iRateApp = iRateApp;
        this.dbHandler = dbHandler;
    }

    @Override
    protected Void doInBackground(ArrayList<MissionRate>... params) {
        try {
            // Only the first vararg list is read. A call with no argument makes params[0] throw,
            // which the outer catch logs before null is returned.
            for (MissionRate missionRate : params[0]) {
                // A failure here skips only the current rating; its row is not deleted because the
                // delete is reached only after a 200.
                try {
                    int missionId = missionRate.getMissionId();
                    int numOfStars = missionRate.getNumberOfStars();

                    String url = Common.URL_RATE_MISSION;
                    Common.log(TAG, url);
                    URL mURL = new URL(url);
                    HttpURLConnection client = (HttpURLConnection) mURL.openConnection();
                    client.setConnectTimeout(Constants.CONNECTION_TIME_OUT);
                    client.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    client.setRequestMethod("POST");
                    client.setDoInput(true);
                    client.setDoOutput(true);

                    // Both values are sent as decimal strings, for example mission 12 rated 4
                    // stars gives mission_id=12 and number_of_stars=4 before
                    // Common.getPostDataString encodes them.
                    HashMap parameters = new HashMap<String, String>();
                    parameters.put("mission_id", missionId + "");
                    parameters.put("number_of_stars", numOfStars + "");

                    OutputStream os = client.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(Common.getPostDataString(parameters));

                    // The body must be fully written and closed before getResponseCode, which
                    // completes the request and waits for the reply.
                    writer.flush();
                    writer.close();
                    os.close();

                    statusHttp = client.getResponseCode();
                    Common.log(TAG, "statusCode:" + statusHttp);

                    InputStream inputStream;
                    // HttpURLConnection throws from getInputStream on error statuses, so non-200
                    // bodies are read from the error stream instead.
                    if (statusHttp == HttpURLConnection.HTTP_OK) {// OK
                        inputStream = client.getInputStream();
                    } else {
                        inputStream = client.getErrorStream();
                        Common.log(TAG, "HTTP status not OK:" + client.getResponseCode() + " msg:" + client.getResponseMessage());
                    }

                    // To get the response
                    StringBuffer buffer = new StringBuffer();
                    // The body is read only to be logged, and lines are joined without separators.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }
                    inputStream.close();
                    Common.log(TAG, buffer.toString() + "");

                    // Success
                    if (statusHttp == HttpURLConnection.HTTP_OK) {
                        // delete row
                        dbHandler.deleteMissionRate(missionId);
                    }
                } catch (Exception e) {
                    Common.exception(e);
                }
            }
        } catch (Exception e) {
            Common.exception(e);
        }
        return null;
    }

    /**
     * Runs on the UI thread after doInBackground. The listener is called even if every upload
     * failed, so it learns only that the batch ended.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (iRateApp != null) {
            iRateApp.requestRateAppFinished();
        }
    }
}
