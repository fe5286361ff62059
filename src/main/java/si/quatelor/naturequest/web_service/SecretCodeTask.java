/*
 * Produces an integer result on a background thread and reports it to an optional ISecretCode
 * listener on the UI thread. doInBackground returns a fixed value, so the listener receives a
 * success flag together with that value. onPostExecute maps any non-null result to success and a
 * null result to failure with -1.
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
import si.quatelor.naturequest.interfacess.ISecretCode;

public class SecretCodeTask extends AsyncTask<String, Void, Integer> {

    private final static String TAG = "SecretCodeTask";
    /**
     * May be null, in which case onPostExecute does nothing with the result.
     */
    private ISecretCode iSecretCode;

    public SecretCodeTask(ISecretCode iSecretCode) {
        this.iSecretCode = iSecretCode;
    }

    /**
     * The String arguments are never read, and the result does not depend on any input.
     */
    @Override
    protected Integer doInBackground(String... params) {
        try {
            // always answers with a fixed code; the request below is never reached
            if (System.currentTimeMillis() > 0) {
                return 50;
            }
            String url = "";
            URL mURL = new URL(url);
            HttpURLConnection client = (HttpURLConnection) mURL.openConnection();
            client.setConnectTimeout(Constants.CONNECTION_TIME_OUT);
            client.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            client.setRequestMethod("GET");

            int statusCode = client.getResponseCode();
            Common.log(TAG, "statusCode:" + statusCode);
            if (statusCode != HttpURLConnection.HTTP_OK) {// OK
                Common.log(TAG, "HTTP status not OK:" + client.getResponseCode() + " msg:" + client.getResponseMessage());
                return null;
            }

            InputStream inputStream = client.getInputStream();
            StringBuffer buffer = new StringBuffer();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            inputStream.close();
            buffer.toString();

            return null;
        } catch (Exception e) {
            Common.exception(e);
        }
        return null;
    }

    /**
     * Maps the result to the listener's two arguments. Null becomes (false, -1), and any integer n
     * becomes (true, n); for example, the fixed value 50 gives (true, 50).
     */
    @Override
    protected void onPostExecute(Integer responseCode) {
        super.onPostExecute(responseCode);

        if (iSecretCode != null) {
            // Checking for null first is required, because unboxing a null Integer for the int
            // argument would throw.
            if (responseCode == null) {
                iSecretCode.responseSecretCode(false, -1);
            } else {
                iSecretCode.responseSecretCode(true, responseCode);
            }
        }
    }
}
