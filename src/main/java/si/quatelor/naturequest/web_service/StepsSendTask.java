/*
 * Collects the signed-in user's step records from the local database and turns them into a JSON
 * array string. That text is logged and passed to Common.toast, and then doInBackground returns
 * without contacting the server or changing the stored rows. DBHandler is fetched once in the
 * constructor, and getStepsJson reads from it on the background thread. In every case,
 * onPostExecute then notifies the optional IStepsSend listener on the UI thread.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.helper.Constants;
import si.quatelor.naturequest.helper.DBHandler;
import si.quatelor.naturequest.interfacess.IStepsSend;
import si.quatelor.naturequest.model.Settings;
import si.quatelor.naturequest.model.Steps;
import si.quatelor.naturequest.model.User;

public class StepsSendTask extends AsyncTask<Void, Void, Void> {

    private final static String TAG = "StepsSendTask";
    private IStepsSend iStepsSend;
    private Context context;
    private DBHandler dbHandler;
    private int statusHttp;

    public StepsSendTask(Context context, IStepsSend iStepsSend) {
        this.context = context;
        this.iStepsSend = iStepsSend;
        // Uses the shared DBHandler instance for this context rather than one passed in, as
        // RateMissionTask does.
        dbHandler = DBHandler.getInstance(context);
    }

    /**
     * Takes no arguments; the user is identified through User.getEmail(context) inside
     * getStepsJson.
     */
    @Override
    protected Void doInBackground(Void... params) {
        try {
            String steps = getStepsJson();
            Common.log(TAG, "steps:" + steps);

            Common.toast(context, "steps:" + steps);

            // getStepsJson returns null when it fails. With no stored rows it returns "[]", which
            // is not empty, so that case does not return here.
            if (steps == null || steps.isEmpty()) {
                return null;
            }

            // sending is disabled; the request below is never reached
            if (System.currentTimeMillis() > 0) {
                return null;
            }

            Settings settings = Settings.getInstance(context);
            String url = "TODO";

            Common.log(TAG, "POST:" + url);

            URL mURL = new URL(url);
            HttpURLConnection client = (HttpURLConnection) mURL.openConnection();
            client.setConnectTimeout(Constants.CONNECTION_TIME_OUT);
            client.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            client.setRequestProperty("X-Requested-With", "XMLHttpRequest");
            client.setRequestProperty("Authorization", "Bearer " + User.getToken(context)); //auth
            client.setRequestProperty("language", settings.getLanguageStringNew());
            client.setRequestMethod("POST");
            client.setDoInput(true);
            client.setDoOutput(true);

            HashMap parameters = new HashMap<String, String>();
            parameters.put("data", steps);

            OutputStream os = client.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(Common.getPostDataString(parameters));

            writer.flush();
            writer.close();
            os.close();

            statusHttp = client.getResponseCode();
            Common.log(TAG, "statusCode:" + statusHttp);

            Map<String, List<String>> headerFields = client.getHeaderFields();
            Common.log(TAG, "yyT:" + headerFields.toString());

            String karamelaPiskot = client.getHeaderField("Set-Cookie");
            Common.log(TAG, "karamelaPiškot:" + karamelaPiskot);

            InputStream inputStream;
            if (statusHttp == HttpURLConnection.HTTP_OK) {// OK
                inputStream = client.getInputStream();
            } else {
                inputStream = client.getErrorStream();
                Common.log(TAG, "HTTP status not OK:" + client.getResponseCode() + " msg:" + client.getResponseMessage());
            }

            // To get the response
            StringBuffer buffer = new StringBuffer();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            inputStream.close();
            Common.log(TAG, "response:" + buffer.toString());

        } catch (Exception e) {
            Common.exception(e);
        }
        return null;
    }

    /**
     * Called on the UI thread after every run, including the early returns, so the listener cannot
     * tell whether anything was sent.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (iStepsSend != null) {
            iStepsSend.requestStepsSendFinished();
        }
    }

    /**
     * Builds one JSON object per stored Steps row for the current user, with keys timestamp,
     * steps, cn and distance holding the getter values; for example, a row with 250 steps yields
     * an object whose steps key is 250. Returns null, not an empty array, if the lookup or any put
     * throws.
     */
    private String getStepsJson() {
        try {
            // User.getEmail is read once here for the query, and again for every row below.
            ArrayList<Steps> mySteps = dbHandler.getSteps(User.getEmail(context));
            JSONArray array = new JSONArray();
            for (Steps step : mySteps) {
                JSONObject json = new JSONObject();
                json.put("timestamp", step.getTimestamp());
                json.put("steps", step.getSteps());
                // The same email is repeated in every object under the key cn.
                json.put("cn", User.getEmail(context));
                json.put("distance", step.getDistance());
                array.put(json);
            }
            // Objects keep the database row order, because JSONArray.put appends.
            return array.toString();
        } catch (Exception e) {
            Common.exception(e);
        }
        return null;
    }
}
