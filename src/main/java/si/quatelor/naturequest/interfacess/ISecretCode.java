/*
 * Callback receiving a boolean named cancell together with an integer code.
 */
package si.quatelor.naturequest.interfacess;

public interface ISecretCode {
    void responseSecretCode(boolean cancell, int code);
}
