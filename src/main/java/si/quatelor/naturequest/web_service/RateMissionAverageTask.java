/*
 * Requests rating information for one mission with an unauthenticated GET whose URL is the rating
 * base URL followed by the mission id. The reply body is read and logged only, and doInBackground
 * returns null on every path. The listener receives the HTTP status kept in a field, together with
 * the fixed value 3.
 */
package si.quatelor.naturequest.web_service;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.helper.Constants;
import si.quatelor.naturequest.interfacess.IRateMissionAverage;

public class RateMissionAverageTask extends AsyncTask<Integer, Void, Double> {
    private static final String TAG = "RateMissionAverageTask";
    private IRateMissionAverage iRateMissionAverage;
    /**
     * Kept as a field so onPostExecute can report it; it stays 0 when the request throws before a
     * status is read.
     */
    private int statusHttp;

    public RateMissionAverageTask(IRateMissionAverage iRateMissionAverage) {
        this.iRateMissionAverage = iRateMissionAverage;
    }

    @Override
    protected Double doInBackground(Integer... integers) {
        try {
            // execute must be given the mission id as its first argument; for id 12 the URL is
            // URL_RATE_MISSION_INFO followed by "12". A missing or null argument throws here and
            // is caught below.
            String urlString = Common.URL_RATE_MISSION_INFO + integers[0].intValue();

            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setConnectTimeout(Constants.CONNECTION_TIME_OUT);
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            urlConnection.setRequestMethod("GET");

            statusHttp = urlConnection.getResponseCode();
            Common.log(TAG, "statusCode:" + statusHttp);

            if(statusHttp != 200) {
                // On a non-200 status the body is not read, but the status is still reported to
                // the listener afterwards.
                Common.log(TAG, "HTTP status not OK:" + urlConnection.getResponseCode() + " msg:" + urlConnection.getResponseMessage());
            }else {
                InputStream inputStream = null;

                //Create a InputStream
                inputStream = urlConnection.getInputStream();

                //Create a StringBuffer
                StringBuffer stringBuffer = new StringBuffer();

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuffer.append(line);
                }

                inputStream.close();

                String result = stringBuffer.toString();

                Common.log(TAG, result);
            }
        }catch (Exception e) {
            Common.exception(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Double aDouble) {
        super.onPostExecute(aDouble);

        if(iRateMissionAverage != null) {
            // Called on the UI thread; after a timeout or other exception, the listener sees
            // status 0.
            iRateMissionAverage.responseRateMissionAverage(statusHttp, 3d);
        }
    }
}//end RateMissionAverageTask
