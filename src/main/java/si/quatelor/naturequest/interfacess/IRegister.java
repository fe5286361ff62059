/*
 * Callback receiving a single integer status, through requestRegisterFinished, from its caller.
 */
package si.quatelor.naturequest.interfacess;

public interface IRegister {
    void requestRegisterFinished(int status);
}
