/*
 * Callback receiving one boolean argument, named cancell, through resetDidFinished.
 */
package si.quatelor.naturequest.interfacess;

public interface IResetQuest {
    void resetDidFinished(boolean cancell);
}
