/*
 * Downloads the card archive into the app's files folder, unpacks it and swaps it in as the cards
 * folder. doInBackground writes the response to cards.zip while publishing percent progress, and
 * extracts it only after checking that every entry resolves inside the files folder. It then
 * deletes the zip and the old cards folder and renames the extracted c folder to cards. The result
 * is a Constants code for success, HTTP error, timeout or other failure, but the listener hears
 * only that the run finished, through requestCardZipFinished, and gets progress through
 * progressCardZip.
 */
package si.quatelor.naturequest.web_service;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.helper.Constants;
import si.quatelor.naturequest.interfacess.ICardZip;

public class DownloadCardsZipTask extends AsyncTask<Void, Integer, Integer> {

    private static final String TAG = "DownloadCardsZipTask";

    private Context context;
    private ICardZip iCardZip;

    public DownloadCardsZipTask(Context context, ICardZip iCardZip) {
        this.context = context;
        this.iCardZip = iCardZip;
    }


    @Override
    protected Integer doInBackground(Void... params) {
        String pathInputZip = null;

        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            // A zip left by an earlier run is removed first, so the existence checks during and
            // after unzipping only ever see the file written by this run.
            pathInputZip = context.getFilesDir().getAbsolutePath() + "/cards.zip";

            File fileInput = new File(pathInputZip);
            if(fileInput.exists()) {
                fileInput.delete();
            }

            String url = Common.URL_CARDS_ZIP;
            Common.log(TAG, url);
            URL url2 = new URL(url);
            connection = (HttpURLConnection) url2.openConnection();

            connection.setConnectTimeout(Constants.CONNECTION_TIME_OUT);
            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Common.log(TAG, "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage());

                return Constants.ERROR_HTTP;
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();
            Common.log(TAG, "fileLength:" + fileLength);

            // download the file
            input = connection.getInputStream();
            output = new FileOutputStream(pathInputZip);


            byte data[] = new byte[4096];
            // Data is copied in 4 KB chunks; total is a long so total * 100 cannot overflow on
            // large files, e.g. 500,000 of 2,000,000 bytes publishes 25.
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // allow canceling
                if (isCancelled()) {
                    // A cancelled task returns null, and AsyncTask then calls onCancelled instead
                    // of onPostExecute, so the listener is not told the download finished.
                    input.close();
                    return null;
                }
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }

            try {
                // The file is closed before zip4j opens it, so the written archive is complete
                // when extraction starts.
                output.close();
                input.close();
            } catch (IOException ignored) {
            }
            connection.disconnect();

            // The old cards folder is deleted only after extraction succeeded, and it is removed
            // before the rename so the name cards is free for c.
            if (unzip(pathInputZip)) {
                if (fileInput.exists()) {
                    fileInput.delete();
                    deleteFolder();
                    //tukuj rename
                    rename();
                    // SUCCESS is returned even when the rename reports false; that outcome is only
                    // logged.
                    return Constants.SUCCESS;
                }
                else{
                    return Constants.ERROR_UNKNOWN;
                }
            }
            return Constants.ERROR_UNKNOWN;

        } catch (SocketTimeoutException e) {
            // The connect timeout set above surfaces as a SocketTimeoutException and maps to its
            // own code.
            Common.exception(e);
            return Constants.ERROR_CONNECTION_TIMEOUT;
        } catch (Exception e) {
            Common.exception(e);
            return Constants.ERROR_UNKNOWN;
        } finally {
            // The finally block also covers early exits such as ERROR_HTTP or cancellation,
            // closing whatever was opened; closing again after the normal path has no effect.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        Common.log(TAG, "cardZipProgress:" + progress[0]);
        // Progress is forwarded on the main thread, so the listener may update views directly.
        iCardZip.progressCardZip(progress[0]);
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // The Integer result code is not passed on; the listener only learns that the task
        // finished.
        if(iCardZip != null)
            iCardZip.requestCardZipFinished();
    }

    private void deleteFolder() {
        try {
            // Removes the installed cards folder recursively; a failure is only printed, so the
            // rename still runs afterwards.
            String pathToDelete = context.getFilesDir().getAbsolutePath() + "/cards";

            Common.log(TAG, "pathToDelete:" + pathToDelete);
            File file = new File(pathToDelete);
            if (file.exists()) {
                Common.log(TAG, pathToDelete + " deleted");
                Common.deleteRecursive(file);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true only if the zip exists, opens, passes the entry check and extracts without an
     * exception; every failure is reported as false rather than thrown.
     */
    private boolean unzip(String pathInputZip) {
        boolean success = false;
        try {
            File fileInput = new File(pathInputZip);
            if (fileInput.exists()) {

                Common.log(TAG, pathInputZip);

                ZipFile zipFile = new ZipFile(pathInputZip);

                File destDir = context.getFilesDir();
                if (entriesStayInside(zipFile, destDir)) {
                    zipFile.extractAll(destDir.getAbsolutePath());
                    Common.log(TAG, "finish unzipping");
                    success = true;
                } else {
                    Common.log(TAG, "zip entry outside target folder:" + pathInputZip);
                }
            } else {
                Common.log(TAG, "zip ne obstaja:" + pathInputZip);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return success;
    }

    /**
     * Resolves each entry name against baseDir and compares canonical paths, each with a trailing
     * separator. With base /files/, an entry ../x gives /x/ and fails, a sibling /filesX/ fails
     * because the separator is compared too, and an entry ./ gives /files/ and passes.
     */
    private static boolean entriesStayInside(ZipFile zipFile, File baseDir) throws Exception {
        String basePath = baseDir.getCanonicalPath() + File.separator;
        for (Object header : zipFile.getFileHeaders()) {
            File target = new File(baseDir, ((FileHeader) header).getFileName());
            if (!(target.getCanonicalPath() + File.separator).startsWith(basePath)) {
                return false;
            }
        }
        return true;
    }

    private void rename() {
        try {
            // Moves the extracted folder c to cards; if c is absent, renameTo returns false and
            // that is only logged.
            File extractedCardsDir = new File(context.getFilesDir().getAbsolutePath(), "c");
            File filCardsDir = new File(context.getFilesDir().getAbsolutePath(), "cards");
            boolean success = extractedCardsDir.renameTo(filCardsDir);
            Common.log(TAG, "rename:" + success);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
