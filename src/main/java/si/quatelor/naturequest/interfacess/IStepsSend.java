/*
 * Callback contract with one no-argument method, requestStepsSendFinished, for implementers.
 */
package si.quatelor.naturequest.interfacess;

public interface IStepsSend {
    void requestStepsSendFinished();
}
