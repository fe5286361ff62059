/*
 * Uploads a JSON payload to the sync endpoint as a single form field named data, authenticated
 * with the stored bearer token. The listener is signalled on the UI thread once the attempt ends.
 * The reply's status, header names and body are only logged; nothing is parsed or stored. The
 * listener therefore learns only that the call finished, not whether it succeeded. Any failure,
 * including input that is not a JSON object, is logged and ends the attempt before or during the
 * request.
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
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.helper.Constants;
import si.quatelor.naturequest.interfacess.ISendData;
import si.quatelor.naturequest.model.User;

public class SendDataTask extends AsyncTask<String, Void, Void> {

    private final static String TAG = "SendDataTask";
    private ISendData iSendData;
    private Context context;
    /**
     * Holds the last response code, used only to pick the stream to read and for logging.
     */
    private int statusHttp;

    public SendDataTask(Context context, ISendData iSendData) {
        this.context = context;
        this.iSendData = iSendData;
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            // With no argument there is nothing to send, but onPostExecute still runs and notifies
            // the listener.
            if (params == null || params.length == 0) {
                return null;
            }

            // Logs only whether a token is stored, not its value.
            Common.log(TAG, "SendDatacookie:" + (User.getToken(context) != null));
            String data = params[0];

            // Parsing first rejects input that is not a JSON object: the JSONException reaches the
            // catch before any connection opens. Sending dataJson.toString() also re-serialises
            // the payload, so { "a" : 1 } goes out as {"a":1}.
            JSONObject dataJson = new JSONObject(data);
            Common.log(TAG, "SendData:" + data);

            String url = Common.URL_SYNC_DATA;
            Common.log(TAG, "POST:" + url);
            URL mURL = new URL(url);
            HttpURLConnection client = (HttpURLConnection) mURL.openConnection();
            client.setConnectTimeout(Constants.CONNECTION_TIME_OUT);
            client.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            client.setRequestProperty("X-Requested-With", "XMLHttpRequest");
            client.setRequestProperty("Authorization", "Bearer " + User.getToken(context)); //auth
            client.setRequestMethod("POST");
            client.setDoInput(true);
            client.setDoOutput(true);

            HashMap parameters = new HashMap<String, String>();
            parameters.put("data", dataJson.toString());

            OutputStream os = client.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(Common.getPostDataString(parameters));

            writer.flush();
            writer.close();
            os.close();

            statusHttp = client.getResponseCode();
            Common.log(TAG, "statusCode:" + statusHttp);

            // Only the header names are logged, not their values.
            Map<String, List<String>> headerFields = client.getHeaderFields();
            Common.log(TAG, "yyT:" + headerFields.keySet().toString());

            // Only whether a Set-Cookie header exists is logged; its value is not kept or reused.
            String karamelaPiskot = client.getHeaderField("Set-Cookie");
            Common.log(TAG, "karamelaPiškot:" + (karamelaPiskot != null));

            InputStream inputStream;
            // Non-200 bodies come from the error stream, because getInputStream throws for error
            // statuses.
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
     * Runs on the UI thread whether the upload succeeded, failed or was skipped.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (iSendData != null) {
            iSendData.requestSendDataFinished();
        }
    }
}
