/*
 * Callback receiving an integer code together with a guid string.
 */
package si.quatelor.naturequest.interfacess;

public interface IDownloadQuest {
    void requestDownloadQuestFinished(int code, String guid);
}
