/*
 * Plain holder for one step count waiting to be sent: its row key, the count, a distance, the
 * timestamp text and whether it was sent.
 */
package si.quatelor.naturequest.model;

/**
 * One step count to send to the server. The timestamp is a DateHelper.timestampSyncData string.
 */
public class Steps {

    private int primaryKey;
    private int steps;
    private String timestamp;
    private int distance;
    /**
     * Defaults to false, so a new Steps counts as not yet sent until setSendToServer(true).
     */
    private boolean isSendToServer;

    public int getPrimaryKey() { return primaryKey; }
    public void setPrimaryKey(int primaryKey) { this.primaryKey = primaryKey; }

    public int getSteps() { return steps; }
    public void setSteps(int steps) { this.steps = steps; }

    public String getTimestamp() { return timestamp; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }

    public int getDistance() { return distance; }
    public void setDistance(int distance) { this.distance = distance; }

    public boolean isSendToServer() { return isSendToServer; }
    public void setSendToServer(boolean isSendToServer) { this.isSendToServer = isSendToServer; }
}
