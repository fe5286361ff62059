/*
 * Callback receiving a single integer status code, through requestDeleteUserFinished.
 */
package si.quatelor.naturequest.interfacess;

public interface IDeleteUser {
    void requestDeleteUserFinished(int statusCode);
}
