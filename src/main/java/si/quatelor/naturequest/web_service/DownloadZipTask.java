/*
 * Downloads a quest's zip archive, identified by a numeric quest id, over HTTP into the app's
 * internal files directory, extracts it there, and swaps the extracted "app" folder into a folder
 * named after the id. onPreExecute takes a partial wake lock, and onPostExecute or onCancelled
 * releases it, so the CPU keeps running through the download. doInBackground streams the body and
 * publishes percentage progress, which onProgressUpdate forwards to the IDownloadZip listener. It
 * then runs unzip, deleteFolder and rename in that order. A Constants result code reaches the
 * listener in onPostExecute, and a cancelled task sends the listener nothing.
 */
package si.quatelor.naturequest.web_service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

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
import si.quatelor.naturequest.interfacess.IDownloadZip;

public class DownloadZipTask extends AsyncTask<Object, Integer, Integer> {
    private Context context;
    private static final String TAG = "DownloadZipTask";
    private IDownloadZip iDownloadZip;
    /**
     * Assigned at the start of doInBackground and read later by deleteFolder and rename, so those
     * two must run only after it is set.
     */
    private int idQuest;
    /**
     * Held from onPreExecute until onPostExecute or onCancelled; both release it.
     */
    private PowerManager.WakeLock wakeLock;

    public DownloadZipTask(Context context, IDownloadZip iDownloadZip) {
        this.context = context;
        this.iDownloadZip = iDownloadZip;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // take CPU lock to prevent CPU from going off if the user
        // presses the power button during download
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                getClass().getName());
        wakeLock.acquire();
    }

    @Override
    protected Integer doInBackground(Object... params) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            // The first parameter must be an Integer quest id, and an optional second Boolean
            // selects the preview archive; a missing or wrongly typed value throws into the
            // generic catch and yields ERROR_UNKNOWN.
            idQuest = (int) params[0];
            //if true we are downloading zip for preview
            boolean preview = false;
            if (params.length == 2) {
                preview = (boolean) params[1];
            }


            // For id 12 this gives "12.zip", which is used both as the local file name and as the
            // suffix of the chosen server base URL.
            String fileName = idQuest + ".zip";
            String pathToWrite = context.getFilesDir().getAbsolutePath() + "/" + fileName;
            File fileZip = new File(pathToWrite);
            // A leftover archive from an earlier run is removed, so the exists check after
            // unzipping reflects only this download.
            if (fileZip.exists()) {
                fileZip.delete();
            }
            String link;
            if (preview) {
                link = Common.URL_QUESTS_ZIP_PREVIEW + fileName;
            } else {
                link = Common.URL_QUESTS_ZIP + fileName;
            }

            Common.log(TAG, link);
            URL url = new URL(link);
            connection = (HttpURLConnection) url.openConnection();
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

            output = new FileOutputStream(pathToWrite);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            // Reads up to 4096 bytes per pass until end of stream; the cancel check comes before
            // the write, so a cancel stops without writing the current chunk.
            while ((count = input.read(data)) != -1) {
                // allow canceling
                if (isCancelled()) {
                    input.close();
                    // A cancelled task runs onCancelled instead of onPostExecute; the finally
                    // block still closes the output stream and disconnects.
                    return null;
                }
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                {
                    // Percentage of bytes so far; for example, 2048 of 8192 bytes gives 25.
                    // Because total is a long, multiplying by 100 does not overflow int for large
                    // files.
                    publishProgress((int) (total * 100 / fileLength));
                }
                output.write(data, 0, count);
            }
            // Closing here flushes the archive to disk before unzip reads it; the finally block
            // repeats these closes for the paths that return early.
            try {
                output.close();
                input.close();
            } catch (IOException ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
            // After a successful extraction the archive is deleted, the old quest folder is
            // removed, and the extracted "app" folder takes the id as its name; deleting first
            // leaves that name free for the rename.
            if (unzip(pathToWrite)) {
                if (fileZip.exists()) {
                    fileZip.delete();
                    deleteFolder();
                    rename();
                    return Constants.SUCCESS;
                }
                return Constants.ERROR_UNKNOWN;
            } else {
                return Constants.ERROR_UNKNOWN;
            }


        } catch (SocketTimeoutException ex) {
            Common.exception(ex);
            return Constants.ERROR_CONNECTION_TIMEOUT;
        } catch (Exception ex) {
            Common.exception(ex);
            return Constants.ERROR_UNKNOWN;
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        if (iDownloadZip != null)
            iDownloadZip.currentProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // The lock is released before the listener is told the result.
        wakeLock.release();
        if (iDownloadZip != null)
            iDownloadZip.requestDownloadZipFinished(result);
    }

    @Override
    protected void onCancelled(Integer result) {
        super.onCancelled(result);
        wakeLock.release();
    }


    /**
     * Recursively removes the directory named after idQuest under the files directory, if it
     * exists; failures are only printed, so the download can still report SUCCESS.
     */
    private void deleteFolder() {
        try {
            String pathToDelete = context.getFilesDir().getAbsolutePath() + "/" + idQuest;

            Common.log(TAG, "pathToDelete:" + pathToDelete);
            File folderInternal = new File(pathToDelete);
            if (folderInternal.exists()) {
                Common.log(TAG, pathToDelete + " deleted");
                Common.deleteRecursive(folderInternal);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true only when the archive exists, every entry resolves inside the files directory
     * and extraction finishes; any exception leaves the result false.
     */
    private boolean unzip(String zip) {
        boolean result = false;
        try {
            File f = new File(zip);
            if (f.exists()) {
                Common.log(TAG, zip);
                ZipFile zipFile = new ZipFile(zip);
                String destPath = context.getFilesDir().getAbsolutePath();
                if (!entriesInsideFolder(zipFile, destPath)) {
                    Common.log(TAG, "zip entry outside target folder:" + zip);
                    return false;
                }
                zipFile.extractAll(destPath);
                Common.log(TAG, "finish unzipping");
                result = true;
            } else {
                Common.log(TAG, "zip ne obstaja:" + zip);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Resolves each entry canonically against destPath and rejects the archive if any entry lands
     * outside it; for example, "../x" resolves to the parent and fails the prefix test. The
     * appended separator stops a sibling such as "filesX" from matching "files", and an entry
     * resolving to destPath itself passes because its path plus the separator equals base.
     */
    private boolean entriesInsideFolder(ZipFile zipFile, String destPath) throws Exception {
        String base = new File(destPath).getCanonicalPath() + File.separator;
        for (Object header : zipFile.getFileHeaders()) {
            String name = ((FileHeader) header).getFileName();
            String target = new File(destPath, name).getCanonicalPath();
            if (!(target + File.separator).startsWith(base)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only logs the boolean that renameTo returns, so a failed rename still lets doInBackground
     * return SUCCESS.
     */
    private void rename() {
        try {
            Common.log(TAG, "rename:" + new File(context.getFilesDir().getAbsolutePath(), "app").renameTo(new File(context.getFilesDir().getAbsolutePath(), "" + idQuest)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
