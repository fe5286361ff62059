/*
 * Sends a GET to the preview-finished endpoint with a version number appended and reports the HTTP
 * status to an IDownloadPreviewZipFinished listener. doInBackground reads and logs the body
 * without using it and stores the response code in statusHttp, which onPostExecute passes on on
 * the main thread.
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
import si.quatelor.naturequest.interfacess.IDownloadPreviewZipFinished;

public class DownloadPreviewZipFinishedTask extends AsyncTask<Integer, Void, Void>{

    private static final String TAG = "DownloadPreviewZipFinishedTask";

    private IDownloadPreviewZipFinished iDownloadPreviewZipFinished;
    /**
     * Stays 0 if the connection fails before a response code is read, so the listener sees 0 for
     * network errors and the server code, e.g. 404, otherwise.
     */
    private int statusHttp;

    public DownloadPreviewZipFinishedTask(IDownloadPreviewZipFinished iDownloadPreviewZipFinished) {
        this.iDownloadPreviewZipFinished = iDownloadPreviewZipFinished;
    }

    @Override
    protected Void doInBackground(Integer... params) {

        try {
            // Exactly one Integer is expected; version 7 yields the base URL followed by 7.
            int version = params[0];
            String url = Common.URL_QUEST_ZIP_PREVIEW_FINISHED + version;
            Common.log(TAG, url);
            URL url2 = new URL(url);
            HttpURLConnection httpURLConnection;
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
                // Non-200 replies end the work here without reading the error body; statusHttp
                // already holds their code.
                return null;
            }

            statusHttp = 200;

            StringBuffer buffer = new StringBuffer();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String inputLine;
            while((inputLine = reader.readLine()) != null){
                buffer.append(inputLine);
            }
            inputStream.close();
            String json = buffer.toString();
            Common.log(TAG, "" + json);

        }
        catch (Exception e) {
            Common.exception(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(iDownloadPreviewZipFinished != null)
            iDownloadPreviewZipFinished.requestDownloadPreviewZipFinished(statusHttp);
    }
}
