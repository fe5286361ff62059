/*
 * Callback contract with one no-argument method, requestCardFinished, for implementers.
 */
package si.quatelor.naturequest.interfacess;

public interface ICard {
    void requestCardFinished();
}
