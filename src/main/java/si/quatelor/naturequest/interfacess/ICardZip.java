/*
 * Callback pair: an integer progress report plus a no-argument finishing call.
 */
package si.quatelor.naturequest.interfacess;

public interface ICardZip {
    void progressCardZip(int progress);
    void requestCardZipFinished();
}
