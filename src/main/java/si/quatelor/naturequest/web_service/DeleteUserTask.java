/*
 * Asks the server to delete the signed-in user and reports a numeric status back to the caller.
 * doInBackground sends an authenticated POST with an empty form body, reads the reply from the
 * success or the error stream, and turns the JSON field status into an Integer. onPostExecute then
 * hands that value to the IDeleteUser listener on the main thread. Failures yield the fixed value
 * 4 rather than an exception, so the listener is called on every completed run.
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
import si.quatelor.naturequest.interfacess.IDeleteUser;
import si.quatelor.naturequest.model.Settings;
import si.quatelor.naturequest.model.User;

public class DeleteUserTask extends AsyncTask<Void, Void, Integer>{
    private static final String TAG ="DeleteUserTask";

    private Context context;
    private IDeleteUser iDeleteUser;
    /**
     * Holds the last HTTP response code, which is only logged and branched on here; the listener
     * receives the parsed JSON status instead.
     */
    private int statusHttp;

    public DeleteUserTask(Context context, IDeleteUser iDeleteUser) {
        this.context = context;
        this.iDeleteUser = iDeleteUser;
    }

    @Override
    protected Integer doInBackground(Void... params) {

        Settings settings = Settings.getInstance(context);

        try {
            String url = Common.URL_DELETE_USER;
            Common.log(TAG, url);
            URL url2 = new URL(url);
            HttpURLConnection httpURLConnection;
            httpURLConnection = (HttpURLConnection) url2.openConnection();
            httpURLConnection.setConnectTimeout(Constants.CONNECTION_TIME_OUT);

            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            httpURLConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
            // The token is read from User when the task runs, so the request carries whichever
            // session is stored at that moment.
            httpURLConnection.setRequestProperty("Authorization", "Bearer " + User.getToken(context));
            httpURLConnection.setRequestProperty("language", settings.getLanguageStringNew());
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoInput(true);
            // Output must be enabled before getOutputStream is called, or that call throws instead
            // of returning a body stream.
            httpURLConnection.setDoOutput(true);

            HashMap<String, String> postData = new HashMap<>();

            OutputStream os = httpURLConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            // The map is left empty, so the body is only the encoding of no parameters; the
            // per-user data sent is in the headers.
            writer.write(Common.getPostDataString(postData));

            writer.flush();
            writer.close();
            os.close();

            statusHttp = httpURLConnection.getResponseCode();
            Common.log(TAG, "statusCode:" + statusHttp);
            Common.log(TAG, "yyT:" + httpURLConnection.getHeaderFields().keySet().toString());
            Common.log(TAG, "karamelaPiškot:" + (httpURLConnection.getHeaderField("Set-Cookie") != null));

            InputStream inputStream;

            String status = "0";

            if (statusHttp == HttpURLConnection.HTTP_OK) {
                inputStream = httpURLConnection.getInputStream();
            } else {
                // getErrorStream can return null when the server sent no body, which makes the
                // reader below throw and ends in the outer catch with 4.
                inputStream = httpURLConnection.getErrorStream();
                Common.log(TAG, "HTTP status not OK:" + httpURLConnection.getResponseCode() + " msg:" + httpURLConnection.getResponseMessage());
            }

            StringBuffer buffer = new StringBuffer();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String inputLine;
            while((inputLine = reader.readLine()) != null){
                buffer.append(inputLine);
            }
            inputStream.close();
            String json = buffer.toString();
            Common.log(TAG, "" + json);

            // A body that is not JSON, or JSON without status such as {"ok":true}, leaves status
            // at "0" and so returns 0.
            try {
                JSONObject object = new JSONObject(json);
                if(object.has("status"))
                    status = object.getString("status");

            } catch (Exception e) {
                Common.exception(e);
            }

            // parseInt turns {"status":"2"} into 2; a non-numeric value such as "ok" throws here
            // and is caught below.
            return Integer.parseInt(status);
        }
        catch (Exception e) {
            Common.exception(e);
            //vrnemo nek status da bo deloval finished
            return 4;
        }
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        // A null listener is allowed; the result is then dropped.
        if(iDeleteUser != null)
            iDeleteUser.requestDeleteUserFinished(integer);
    }
}
