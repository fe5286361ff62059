/*
 * Mutable holder for one badge sync record: an integer primary key, mission id, win count, four
 * integer fields and a string timestamp. MissionSync fills it from JSON and writes it back, and
 * any key absent from the JSON leaves the int default of 0 or a null timestamp. primaryKey has no
 * JSON mapping in MissionSync. The getters and setters do no validation.
 */
package si.quatelor.naturequest.model;

public class BadgeSync {

    private int primaryKey, missionId, numberOfWin, fieldOne, fieldTwo, fieldThree , fieldFour;
    private String timestamp;

    public int getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(int primaryKey) {
        this.primaryKey = primaryKey;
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

    public int getFieldOne() {
        return fieldOne;
    }

    public void setFieldOne(int fieldOne) {
        this.fieldOne = fieldOne;
    }

    public int getFieldTwo() {
        return fieldTwo;
    }

    public void setFieldTwo(int fieldTwo) {
        this.fieldTwo = fieldTwo;
    }

    public int getFieldThree() {
        return fieldThree;
    }

    public void setFieldThree(int fieldThree) {
        this.fieldThree = fieldThree;
    }

    public int getFieldFour() {
        return fieldFour;
    }

    public void setFieldFour(int fieldFour) {
        this.fieldFour = fieldFour;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }


}
