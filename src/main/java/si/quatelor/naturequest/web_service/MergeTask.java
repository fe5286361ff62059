/*
 * Downloads the user's sync data and adds any server badge and card sync rows whose timestamps are
 * not yet stored locally; existing rows are never updated. getData performs the authenticated GET
 * and the parsing, doInBackground merges the result under the email saved in User, and the IMerge
 * listener is notified at the end. Unlike GetDataTask, it derives no win rows and downloads no
 * images.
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
import si.quatelor.naturequest.helper.DBHandler;
import si.quatelor.naturequest.interfacess.IMerge;
import si.quatelor.naturequest.model.BadgeSync;
import si.quatelor.naturequest.model.CardSync;
import si.quatelor.naturequest.model.MissionSync;
import si.quatelor.naturequest.model.User;

public class MergeTask extends AsyncTask<Void, Void , Void> {
    private static final String TAG = "MergeTask";
    private Context context;
    private IMerge iMerge;
    private DBHandler dbHandler;

    public MergeTask(Context context, IMerge iMerge) {
        this.context = context;
        this.iMerge = iMerge;
        dbHandler = DBHandler.getInstance(context);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The email is read once and used for every lookup and insert in this run.
        String email = User.getEmail(context);
        MissionSync msServer = getData();

        // A null result covers a non-200 reply, a network error and a parse failure alike, and in
        // each of these the database is left untouched.
        if(msServer == null) {
            return null;
        }

        //merge data to db
        for(BadgeSync ssNew : msServer.badgeSyncArr) {
            boolean ssObstaja = false;

            // The stored rows are re-read for each server entry, so a row inserted earlier in this
            // loop is seen by later entries if getBadgeSync returns it. Two server badges with the
            // same timestamp then add only one row.
            for(BadgeSync ssOld : dbHandler.getBadgeSync(email)) {
                if(ssNew.getTimestamp().equals(ssOld.getTimestamp())) {
                    Common.log(TAG, "ssObstaja:" + ssOld.getMissionId());
                    ssObstaja = true;
                    break;
                }
            }

            if(!ssObstaja) {
                Common.log(TAG, "ssNeObstaja:" + ssNew.getMissionId());
                dbHandler.addBadgeSync(email, ssNew);
            }
        }

        // Cards follow the same timestamp rule; the inner loop keeps scanning after a match, which
        // does not change the result.
        for(CardSync ssNew : msServer.cardsSyncArr) {
            boolean ssObstaja = false;

            for(CardSync ssOld : dbHandler.getCardsSync(email)) {
                if(ssNew.getTimestamp().equals(ssOld.getTimestamp())) {
                    ssObstaja = true;
                }
            }

            if(!ssObstaja) {
                dbHandler.addCardSync(email, ssNew);
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if(iMerge != null) {
            iMerge.requestMergeFinished();
        }
    }

    /**
     * Returns the parsed MissionSync for a 200 reply and null otherwise, including when the
     * request or the parsing throws; the finally block disconnects on every path that opened a
     * connection.
     */
    private MissionSync getData() {
        HttpURLConnection urlConnection = null;
        try {
            Common.log(TAG, Common.URL_SYNC_DATA);

            URL url = new URL(Common.URL_SYNC_DATA);
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setConnectTimeout(Constants.CONNECTION_TIME_OUT);
            urlConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
            // Authorisation uses the bearer token that LoginTask saved.
            urlConnection.setRequestProperty("Authorization", "Bearer " + User.getToken(context));
            urlConnection.setRequestMethod("GET");

            int statusCode = urlConnection.getResponseCode();
            Common.log(TAG, "statusCode:" + statusCode);

            if(statusCode != 200) {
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

                Common.log(TAG,result);

                //parsaj
                return MissionSync.convertJsonStringToMissionSyn(result);
            }
        }catch (Exception e) {
            Common.exception(e);
        }finally {
            if(urlConnection != null) urlConnection.disconnect();
        }

        return null;
    }

}
