/*
 * Callback receiving a single integer status, through requestLoginFinished, from its caller.
 */
package si.quatelor.naturequest.interfacess;

public interface ILogin {
    void requestLoginFinished(int status);
}
