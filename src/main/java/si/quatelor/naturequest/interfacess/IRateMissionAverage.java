/*
 * Callback receiving an integer code together with a double average value.
 */
package si.quatelor.naturequest.interfacess;

public interface IRateMissionAverage {
    void responseRateMissionAverage(int code, double rateAverage);
}
