/*
 * Signs up a new account by posting name, email, password and confirmation as a form, then turns
 * the reply into an integer signup status for the IRegister listener. HTTP 422 maps straight to
 * the user-exists status without reading the body. Any other reply is read in full, and its JSON
 * "status" field is parsed as the result. A missing, empty or non-numeric status, and any network
 * failure, yield the unknown-error status, which onPostExecute passes to the listener on the UI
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
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONObject;

import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.helper.Constants;
import si.quatelor.naturequest.interfacess.IRegister;
import si.quatelor.naturequest.model.Settings;

public class RegisterTask extends AsyncTask<String, Void, Integer> {

    private IRegister iRegister;
    private Context context;
    /**
     * Last response code, used here only to choose the stream and for logging.
     */
    private int statusHttp;
    private final static String TAG = "RegisterTask";

    public RegisterTask(Context context, IRegister iRegister) {
        this.context = context;
        this.iRegister = iRegister;
    }

    /**
     * params must hold at least four strings, in the order name, email, password, confirmation.
     * Fewer entries throw before the try block, so this method does not catch that exception.
     */
    @Override
    protected Integer doInBackground(String... params) {
        // Fallback result returned when the outer catch fires, for example on a timeout or
        // connection error.
        Integer responseStatus = Constants.SIGNUP_STATUS_ERROR_UNKNOWN;
        String name = params[0];
        String email = params[1];
        String password = params[2];
        String passwordConfirmation = params[3];
        Settings settings = Settings.getInstance(context);

        try {
            String url = Common.URL_REGISTER;
            Common.log(TAG, url);
            URL mURL = new URL(url);
            HttpURLConnection client = (HttpURLConnection) mURL.openConnection();
            client.setConnectTimeout(Constants.CONNECTION_TIME_OUT);
            client.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            client.setRequestProperty("X-Requested-With", "XMLHttpRequest");
            // Sends the language from the shared Settings instance as a custom request header.
            client.setRequestProperty("language", settings.getLanguageStringNew());
            client.setRequestMethod("POST");
            client.setDoInput(true);
            client.setDoOutput(true);

            HashMap parameters = new HashMap<String, String>();
            parameters.put("name", name);
            parameters.put("email", email);
            parameters.put("password", password);
            parameters.put("password_confirmation", passwordConfirmation);

            OutputStream os = client.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, StandardCharsets.UTF_8));
            writer.write(Common.getPostDataString(parameters));

            writer.flush();
            writer.close();
            os.close();

            statusHttp = client.getResponseCode();
            Common.log(TAG, "statusCode:" + statusHttp);
            // 422 Unprocessable Entity
            if (statusHttp == 422) {
                // Every 422 is reported as an existing user, whatever the body says, and the body
                // is not read.
                return Constants.SIGNUP_STATUS_USER_EXISTS;
            }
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
            String response = buffer.toString();
            Common.log(TAG, response + "");

            // status stays null if the body is not a JSON object or has no "status" key. A parse
            // error is only logged, so control falls through to the unknown-error result.
            String status = null;
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                }
            } catch (Exception e) {
                Common.exception(e);
            }
            if (status == null || status.isEmpty()) {
                return Constants.SIGNUP_STATUS_ERROR_UNKNOWN;
            } else {
                // The status must be a decimal integer string. For example, {"status":"1"} and
                // {"status":1} both give 1, because getString converts the number. A value like
                // "ok" makes parseInt throw, and the outer catch then returns the unknown-error
                // status.
                return Integer.parseInt(status);
            }
        } catch (Exception e) {
            Common.exception(e);
        }
        return responseStatus;
    }

    /**
     * Receives the status from doInBackground on the UI thread. The listener is optional.
     */
    @Override
    protected void onPostExecute(Integer responseStatus) {
        super.onPostExecute(responseStatus);

        if (iRegister != null) {
            iRegister.requestRegisterFinished(responseStatus);
        }
    }
}
