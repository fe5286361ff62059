/*
 * Logs the user in by posting the email and password as a form to the login endpoint, and turns
 * the reply into a status code for the ILogin listener. On a 200 reply that carries a non-empty
 * access token, it saves the logged-in flag, email, token and username through User; GetDataTask
 * and LogoutTask later send that token as their bearer. Every other outcome returns a code without
 * touching the saved user.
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
import si.quatelor.naturequest.helper.Constants;
import si.quatelor.naturequest.interfacess.ILogin;
import si.quatelor.naturequest.model.Settings;
import si.quatelor.naturequest.model.User;

public class LoginTask extends AsyncTask<String, Void, Integer> {
    private static final String TAG = "LoginTask";
    private Context context = null;
    private ILogin iLogin;
    /**
     * Holds the HTTP status so the later branches can compare it with 200 and 401.
     */
    private int statusHttp;

    public LoginTask(Context context, ILogin iLogin) {
        this.context = context;
        this.iLogin = iLogin;
    }

    @Override
    protected Integer doInBackground(String... strings) {

        // execute must be given the email first and the password second; with fewer than two
        // arguments these reads throw outside the try.
        String email = strings[0];
        String password = strings[1];

        // Null or empty credentials skip the network entirely and fall through to
        // LOGIN_STATUS_ERROR_UNKNOWN at the end.
        if (email != null && password != null && !email.isEmpty() && !password.isEmpty()) {

            //nastavitve
            Settings settings = Settings.getInstance(context);
            HttpURLConnection urlConnection = null;

            try {
                Common.log(TAG, Common.URL_LOGIN);
                URL url = new URL(Common.URL_LOGIN);
                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setConnectTimeout(Constants.CONNECTION_TIME_OUT);
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                urlConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                // Sends the language chosen in Settings as a custom request header.
                urlConnection.setRequestProperty("language", settings.getLanguageStringNew());
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                HashMap<String, String> postDataParams = new HashMap<>();
                postDataParams.put("email", email);
                postDataParams.put("password", password);

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));

                // getPostDataString turns the map into a body matching the form Content-Type set
                // above. The body has to be written before getResponseCode, because reading the
                // status sends the request and the output can no longer be written.
                bufferedWriter.write(Common.getPostDataString(postDataParams));
                bufferedWriter.flush();
                bufferedWriter.close();
                os.close();

                statusHttp = urlConnection.getResponseCode();
                Common.log(TAG, "statusCode:" + statusHttp);

                InputStream inputStream = null;
                // The body of a non-200 reply is read from the error stream, because
                // getInputStream throws for error statuses.
                if(statusHttp != 200) {
                    Common.log(TAG, "HTTP status not OK:" + urlConnection.getResponseCode() + " msg:" + urlConnection.getResponseMessage());
                    //Create a InputStream
                    inputStream = urlConnection.getErrorStream();
                }else {
                    //Create a InputStream
                    inputStream = urlConnection.getInputStream();
                }
                // An error answer without a body has no error stream; its status alone decides.
                if(inputStream == null) return statusHttp == 401 ? Constants.LOGIN_STATUS_EMAIL_PASSWORD_WRONG : Constants.LOGIN_STATUS_ERROR_UNKNOWN;

                //Create a StringBuffer
                StringBuffer stringBuffer = new StringBuffer();

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                String line = "";
                while((line = bufferedReader.readLine()) != null) {
                    stringBuffer.append(line);
                }

                inputStream.close();

                String string = stringBuffer.toString();

                // Defaults are status "0" and a null token and username; a body that is not JSON,
                // or that lacks a key, keeps these defaults because the parse error is only
                // logged.
                String status = "0", token = null, username = null;

                //parse
                try {
                    JSONObject jsonObject = new JSONObject(string);

                    if(jsonObject.has("status")) status = jsonObject.getString("status");
                    if(jsonObject.has("access_token")) token = jsonObject.getString("access_token");
                    if(jsonObject.has("username")) username = jsonObject.getString("username");
                } catch (Exception e) {
                    Common.exception(e);
                }

                // A 401 means wrong credentials, whatever the body said.
                if(statusHttp == 401) return Constants.LOGIN_STATUS_EMAIL_PASSWORD_WRONG;

                // A status field of "1" is returned as 1 before any token check, and nothing is
                // saved. A non-numeric status throws here, and the outer catch returns
                // LOGIN_STATUS_ERROR_UNKNOWN.
                if(Integer.valueOf(status) == 1) {
                    return Integer.parseInt(status);
                }else if(statusHttp == 200 && token != null && !token.isEmpty()) {
                    //vsebuje in status 200, nastavi user se logiran true
                    User.saveUserLoggedIn(context, true);
                    // With no status field this branch returns 0; for example, a 200 reply of
                    // {"access_token":"x"} saves the user and yields 0.
                    User.saveEmail(context, email);
                    User.saveToken(context, token);
                    User.saveUsername(context, username);
                    return  Integer.parseInt(status);
                }

            } catch (Exception e) {
                Common.exception(e);
                return Constants.LOGIN_STATUS_ERROR_UNKNOWN;
            } finally {
                if(urlConnection != null) urlConnection.disconnect();
            }
        }

        // Reached for empty input and for replies that match none of the branches above, such as a
        // 500 whose body carries status "0".
        return Constants.LOGIN_STATUS_ERROR_UNKNOWN;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);

        if(iLogin != null) {
            // Runs on the UI thread with the code returned by doInBackground.
            iLogin.requestLoginFinished(integer);
        }
    }

}//end LoginTask
