package si.quatelor.naturequest.model;

import java.util.ArrayList;

/**
 * A point of a Quest in the mission list. Outdoors latitude/longitude are WGS84 degrees; indoors
 * they are the x/y pixel on the floor plan of the sight's floor.
 */
public class Sight {

    private int idSight;
    private String title, address, description;
    private String audio, activity, photos;
    private String missionId;
    private double latitude, longitude;
    private String thumbnail;
    private int gameCardId = 0; // 0 - no card
    private int floor;
    private String createdAt, updatedAt;

    /**
     * Public and mutable, and cloneSelf hands this same list to the copy.
     */
    public ArrayList<Game> gamesArr = new ArrayList<Game>();

    public int getIdSight() { return idSight; }
    public void setIdSight(int idSight) { this.idSight = idSight; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    /**
     * The name shown on a map marker is the title.
     */
    public String getName() { return title; }

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getAudio() { return audio; }
    public void setAudio(String audio) { this.audio = audio; }

    public String getActivity() { return activity; }
    public void setActivity(String activity) { this.activity = activity; }

    public void setPhotos(String photos) { this.photos = photos; }

    public String getMissionId() { return missionId; }
    public void setMissionId(String missionId) { this.missionId = missionId; }

    /**
     * The mission id as a number; 0 when the server sent none.
     */
    public int getIdQuest() { return missionId == null ? 0 : Integer.parseInt(missionId); }

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }

    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }

    public String getThumbnail() { return thumbnail; }
    public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }

    public int getGameCardId() { return gameCardId; }
    public void setGameCardId(int gameCardId) { this.gameCardId = gameCardId; }

    public int getFloor() { return floor; }
    public void setFloor(int floor) { this.floor = floor; }

    public String getCreatedAt() { return createdAt; }
    public void setCreatedAt(String created_at) { this.createdAt = created_at; }

    public String getUpdatedAt() { return updatedAt; }
    public void setUpdatedAt(String updated_at) { this.updatedAt = updated_at; }

    /**
     * Copies the fields directly; the games list is shared with the original, so the copy's
     * coordinates can change without touching the quest's sight.
     */
    public Sight cloneSelf() {
        Sight sight = new Sight();
        sight.idSight = this.idSight;
        sight.title = this.title;
        sight.address = this.address;
        sight.description = this.description;
        sight.audio = this.audio;
        sight.activity = this.activity;
        sight.photos = this.photos;
        sight.missionId = this.missionId;
        sight.latitude = this.latitude;
        sight.longitude = this.longitude;
        sight.thumbnail = this.thumbnail;
        sight.gameCardId = this.gameCardId;
        sight.floor = this.floor;
        sight.createdAt = this.createdAt;
        sight.updatedAt = this.updatedAt;
        sight.gamesArr = this.gamesArr;
        return sight;
    }
}
