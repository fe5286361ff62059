/*
 * Callback pair: an integer progress value and a final integer status.
 */
package si.quatelor.naturequest.interfacess;

public interface IDownloadZip {
    void currentProgress(int progress);
    void requestDownloadZipFinished(int status);

}
