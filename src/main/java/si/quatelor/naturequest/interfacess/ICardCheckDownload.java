/*
 * Callback contract with one no-argument method, cardCheckDownloadFinished, for implementers.
 */
package si.quatelor.naturequest.interfacess;

public interface ICardCheckDownload {
    void cardCheckDownloadFinished();
}
