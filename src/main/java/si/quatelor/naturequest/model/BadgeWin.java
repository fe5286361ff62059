package si.quatelor.naturequest.model;

/**
 * One completed badge: the mission id and when (epoch milliseconds). Points and challenges are
 * not stored in the badgeWin table.
 */
public class BadgeWin {

    private int missionId;
    private long timestamp;
    private int points;
    private int challenges;

    public int getMissionId() { return missionId; }
    public void setMissionId(int missionId) { this.missionId = missionId; }

    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public void setPoints(int points) { this.points = points; }

    public void setChallenges(int challenges) { this.challenges = challenges; }
}
