/*
 * Callback receiving an integer status code together with a version string.
 */
package si.quatelor.naturequest.interfacess;

public interface ICheckVersion {
    void responseCheckVersion(int statusCode, String version);
}
