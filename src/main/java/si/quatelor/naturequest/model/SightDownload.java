/*
 * Holds the full content of one point of a downloaded mission, the counterpart of the shorter
 * Sight. Unlike Sight, it has no floor, no mission id and no copy method, and its thumbnail is
 * named thumb. Scalar fields are set and returned without checks. Photos and games are reached
 * through the two public lists, which start empty.
 */
package si.quatelor.naturequest.model;

import java.util.ArrayList;

/**
 * A point of a downloaded mission (QuestDownload) with its full content: texts, audio, photos and
 * games.
 */
public class SightDownload {

    /**
     * 0 until set.
     */
    private int idSight;
    private String title, address;
    private String audio, activity, thumb;
    private int gameCardId = 0; // 0 - no card
    /**
     * Both default to 0.0 when never set.
     */
    private double latitude, longitude;
    private String description;
    /**
     * All five are plain text as given; date is not parsed.
     */
    private String date, type, material, site, author;
    private String createdAt, updatedAt;

    /**
     * Public and mutable, in the server's order.
     */
    public ArrayList<Photo> photoArr = new ArrayList<Photo>();
    /**
     * Holds the same Game type as Sight.gamesArr, so the same type values apply. Both lists start
     * empty, never null, unless something assigns null to these public fields.
     */
    public ArrayList<Game> gamesArr = new ArrayList<Game>();

    public int getIdSight() { return idSight; }
    public void setIdSight(int idSight) { this.idSight = idSight; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }

    public String getAudio() { return audio; }
    public void setAudio(String audio) { this.audio = audio; }

    public String getActivity() { return activity; }
    public void setActivity(String activity) { this.activity = activity; }

    public String getThumb() { return thumb; }
    public void setThumb(String thumb) { this.thumb = thumb; }

    public int getGameCardId() { return gameCardId; }
    public void setGameCardId(int gameCardId) { this.gameCardId = gameCardId; }

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }

    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getMaterial() { return material; }
    public void setMaterial(String material) { this.material = material; }

    public String getSite() { return site; }
    public void setSite(String site) { this.site = site; }

    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }

    public String getCreatedAt() { return createdAt; }
    public void setCreatedAt(String created_at) { this.createdAt = created_at; }

    public String getUpdatedAt() { return updatedAt; }
    public void setUpdatedAt(String updated_at) { this.updatedAt = updated_at; }
}
