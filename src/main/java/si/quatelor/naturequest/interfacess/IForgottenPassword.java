/*
 * Callback receiving a single integer status, through requestForgottenPasswordFinished.
 */
package si.quatelor.naturequest.interfacess;

public interface IForgottenPassword {
    void requestForgottenPasswordFinished(int status);
}
