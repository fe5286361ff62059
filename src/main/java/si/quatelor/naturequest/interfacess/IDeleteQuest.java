/*
 * Callback contract with one no-argument method, deleteDidFinished, for implementers.
 */
package si.quatelor.naturequest.interfacess;

public interface IDeleteQuest {
    void deleteDidFinished();
}
