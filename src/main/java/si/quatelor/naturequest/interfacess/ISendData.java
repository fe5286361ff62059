/*
 * Callback contract with one no-argument method, requestSendDataFinished, for implementers.
 */
package si.quatelor.naturequest.interfacess;

public interface ISendData {
    void requestSendDataFinished();
}
