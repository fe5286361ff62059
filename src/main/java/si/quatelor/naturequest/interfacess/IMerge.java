/*
 * Callback contract with one no-argument method, requestMergeFinished, for implementers.
 */
package si.quatelor.naturequest.interfacess;

public interface IMerge {
    void requestMergeFinished();
}
