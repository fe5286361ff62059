/*
 * Callback receiving a single integer status, through requestDownloadPreviewZipFinished.
 */
package si.quatelor.naturequest.interfacess;

public interface IDownloadPreviewZipFinished {
    void requestDownloadPreviewZipFinished(int status);
}
