/*
 * Mutable holder for one card sync entry: card id, mission id, win count, mission name, timestamp
 * and image URL. The getters and setters do no checking, and incrementNumberOfWin adds exactly one
 * per call. imgUrl is neither read nor written by MissionSync's JSON conversions.
 */
package si.quatelor.naturequest.model;

public class CardSync {

    /**
     * cardId starts at -1, so a card parsed from JSON without a card_id key keeps -1 as a marker
     * that it was never set.
     */
    private int cardId = -1, missionId, numberOfWin = 0;
    private String missionName;
    private String timestamp;
    private String imgUrl;

    public int getCardId() {
        return cardId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public int getMissionId() {
        return missionId;
    }

    public void setMissionId(int missionId) {
        this.missionId = missionId;
    }

    public int getNumberOfWin() {
        return numberOfWin;
    }

    public void setNumberOfWin(int numberOfWin) {
        this.numberOfWin = numberOfWin;
    }

    public void incrementNumberOfWin() {
        this.numberOfWin++;
    }

    public String getMissionName() {
        return missionName;
    }

    public void setMissionName(String missionName) {
        this.missionName = missionName;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
