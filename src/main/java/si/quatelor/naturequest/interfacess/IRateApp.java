/*
 * Callback contract with one no-argument method, requestRateAppFinished, for implementers.
 */
package si.quatelor.naturequest.interfacess;

public interface IRateApp {
    void requestRateAppFinished();
}
