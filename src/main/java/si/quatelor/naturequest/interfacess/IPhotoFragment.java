/*
 * Single no-argument refresh hook that callers invoke on implementers.
 */
package si.quatelor.naturequest.interfacess;

public interface IPhotoFragment {
    void refresh();
}
