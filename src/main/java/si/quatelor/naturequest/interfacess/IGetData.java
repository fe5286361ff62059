/*
 * Callback contract with one no-argument method, requestGetDataFinished, for implementers.
 */
package si.quatelor.naturequest.interfacess;

public interface IGetData {
    void requestGetDataFinished();
}
