/*
 * Callback contract with one no-argument method, requestLogoutFinished, for implementers.
 */
package si.quatelor.naturequest.interfacess;

public interface ILogout {
    void requestLogoutFinished();
}
