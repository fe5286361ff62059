/*
 * Fetches a quest's data as text and hands it with the HTTP status to an IDownloadQuest listener.
 * doInBackground picks the normal or the preview download URL from its arguments, issues a GET and
 * returns the whole body, or null on any non-200 reply or error. onPostExecute then reports
 * statusHttp and that body on the main thread.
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
import si.quatelor.naturequest.interfacess.IDownloadQuest;

public class DownloadQuestTask extends AsyncTask<Object, Integer, String> {

    private static final String TAG = "DownloadQuestTask";

    private static final int ERROR_UNKNOWN                = 0;
    private static final int ERROR_HTTP             = 1;
    private static final int ERROR_CONNECTION_TIMEOUT             = 2;
    private static final int ERROR_SERVER_DATA_MISSING             = 3;
    private static final int ERROR_USERNAME_PASSWORD  = 4;
    private static final int SUCCESS  = 5;

    private Context context;
    private IDownloadQuest iDownloadQuest;
    /**
     * Stays 0 when the request fails before a response, so the listener sees 0 with a null body
     * for network errors.
     */
    private int statusHttp;

    public DownloadQuestTask(Context context, IDownloadQuest iDownloadQuest) {
        this.context = context;
        this.iDownloadQuest = iDownloadQuest;
    }

    @Override
    protected String doInBackground(Object... params) {

        HttpURLConnection httpURLConnection = null;
        try {
            // Arguments are positional: an Integer id, a String language and an optional Boolean
            // preview flag; a wrong type throws ClassCastException, which is caught and gives
            // null.
            int questId = (int) params[0];
            String questLang = (String) params[1];
            boolean isPreview = false;
            // The preview flag is read only when exactly three arguments are given; e.g. (12,
            // "en", true) requests the preview URL ending in 12.
            if(params.length == 3)
                isPreview = (boolean) params[2];

            String url = Common.URL_QUESTS_DOWNLOAD + questId;
            if(isPreview)
                url = Common.URL_QUEST_DOWNLOAD_PREVIEW + questId;

            Common.log(TAG, url);
            URL url2 = new URL(url);
            httpURLConnection = (HttpURLConnection) url2.openConnection();
            httpURLConnection.setConnectTimeout(Constants.CONNECTION_TIME_OUT);

            httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            httpURLConnection.setRequestMethod("GET");

            statusHttp = httpURLConnection.getResponseCode();
            Common.log(TAG, "statusCode:" + statusHttp);

            InputStream inputStream;
            if (statusHttp == HttpURLConnection.HTTP_OK) {
                inputStream = httpURLConnection.getInputStream();
            }
            else {
                Common.log(TAG, "HTTP status not OK:" + httpURLConnection.getResponseCode() + " msg:" + httpURLConnection.getResponseMessage());
                return null;
            }

            // Lines are joined without their line breaks, so any newlines in the body are lost
            // from the returned text.
            StringBuffer buffer = new StringBuffer();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String inputLine;
            while((inputLine = reader.readLine()) != null){
                buffer.append(inputLine);
            }
            inputStream.close();
            return buffer.toString();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // The connection is released on every path, including the early null return for a bad
            // status.
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if(iDownloadQuest != null)
            iDownloadQuest.requestDownloadQuestFinished(statusHttp, result);
    }
}
