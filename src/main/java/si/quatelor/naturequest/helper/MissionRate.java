package si.quatelor.naturequest.helper;

/**
 * A star rating of a mission waiting to be sent (table rateMission).
 */
public class MissionRate {

    private int missionId;
    private int numberOfStars; // 1 - 5

    public int getMissionId() { return missionId; }
    public void setMissionId(int missionId) { this.missionId = missionId; }

    public int getNumberOfStars() { return numberOfStars; }
    public void setNumberOfStars(int numberOfStars) { this.numberOfStars = numberOfStars; }
}
