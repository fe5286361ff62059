/*
 * Posts an email address as a URL-encoded form to the forgotten-password endpoint and reports the
 * server's numeric status to an IForgottenPassword listener. doInBackground sends the request with
 * a language header taken from Settings, reads the reply from the input or error stream, and pulls
 * a "status" field out of its JSON. onPostExecute passes that integer to the listener on the main
 * thread.
 */
package si.quatelor.naturequest.web_service;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.helper.Constants;
import si.quatelor.naturequest.interfacess.IForgottenPassword;
import si.quatelor.naturequest.model.Settings;

public class ForgottenPasswordTask extends AsyncTask<String, Void, Integer> {
    private Context context;
    private static final String TAG = "ForgottenPasswordTask";
    private IForgottenPassword iForgottenPassword;
    /**
     * Response code of the last request; within this class it is only logged.
     */
    private int statusHttp;

    public ForgottenPasswordTask(Context context, IForgottenPassword iForgottenPassword) {
        this.context = context;
        this.iForgottenPassword = iForgottenPassword;
    }

    @Override
    protected Integer doInBackground(String... params) {
        // params[0] must be the email address, and no other parameter is read.
        String email = params[0];
        HttpURLConnection conn = null;
        try {
            Settings settings = Settings.getInstance(context);
            String link;

            link = Common.URL_FORGOTTEN_PASSWORD;

            Common.log(TAG, link);
            URL url = new URL(link);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(Constants.CONNECTION_TIME_OUT);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setRequestProperty("X-Requested-With", "XMLHttpRequest");
            conn.setRequestProperty("language", settings.getLanguageStringNew());
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // form parameters sent in the POST body
            HashMap<String, String> postDataParams = new HashMap<>();
            postDataParams.put("email", email);

            OutputStream os = conn.getOutputStream();
            BufferedWriter w = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            // The body holds the single email pair, encoded by Common.getPostDataString.
            w.write(Common.getPostDataString(postDataParams));
            w.flush();
            w.close();
            os.close();


            statusHttp = conn.getResponseCode();
            Common.log(TAG, "statusCode:" + statusHttp);
            Common.log(TAG, "yyT:" + conn.getHeaderFields().toString());
            Common.log(TAG, "karamelaPi\u0161kot:" + conn.getHeaderField("Set-Cookie"));

            InputStream inputStream;
            // Non-200 replies are still read from the error stream, so a JSON status that the
            // server sends with an error code is still returned.
            if (statusHttp == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();
            } else {
                Common.log(TAG, "HTTP status not OK:" + conn.getResponseCode() + " msg:" + conn.getResponseMessage());
                inputStream = conn.getErrorStream();
            }

            StringBuffer buffer = new StringBuffer();
            BufferedReader inBr = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = inBr.readLine()) != null) {
                buffer.append(line);
            }
            inputStream.close();
            String result = buffer.toString();
            Common.log(TAG, "" + result);

            // Stays 0 when the body is not JSON or lacks "status"; for example, {"status":"2"}
            // yields 2.
            String status;
            status = "0";
            try {
                JSONObject jsonresponse = new JSONObject(result);
                if (jsonresponse.has("status"))
                    status = jsonresponse.getString("status");
            } catch (Exception ex) {
                Common.exception(ex);
            }

            // A non-numeric status makes parseInt throw, and the outer catch then logs it so the
            // method returns 0.
            return Integer.parseInt(status);

        } catch (Exception ex) {
            Common.exception(ex);
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        // Reached only after an exception, so every failure path reports 0.
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (iForgottenPassword != null)
            iForgottenPassword.requestForgottenPasswordFinished(result);
    }

}
