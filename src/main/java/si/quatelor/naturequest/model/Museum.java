/*
 * Plain holder for one starting point: its ids, contact texts, coordinates, media paths and the
 * list of floor plans. Setters store values without checks and getters return them, so an unset
 * string reads as null and an unset number as 0. Floor plans are reached through the public
 * mapsArr list, whose Map entries carry the floor text that is compared with Sight.getFloor.
 */
package si.quatelor.naturequest.model;

import java.util.ArrayList;

/**
 * A starting point (a museum or a town) with its floor plans.
 */
public class Museum {

    /**
     * Both ids are 0 until set.
     */
    private int idMuseum;
    private int userId;
    private String name, address;
    /**
     * Both coordinates default to 0.0, so a museum whose location was never set reads as the point
     * 0, 0 rather than as missing.
     */
    private double locationLatitude, locationLongitude;
    private String telephone, email, openHours, website;
    /**
     * The single map string is separate from mapsArr; nothing in this class keeps them in step.
     */
    private String photo, image, thumbnail, map;
    private String createdAt, updatedAt;

    /**
     * Public and mutable; the floor plans in the server's order.
     */
    public ArrayList<Map> mapsArr = new ArrayList<Map>();

    public int getIdMuseum() { return idMuseum; }
    public void setIdMuseum(int idMuseum) { this.idMuseum = idMuseum; }

    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }

    /**
     * Unlike Sight, which may hold floor-plan pixels indoors, this getter and its pair return only
     * what the caller stored.
     */
    public double getLocationLatitude() { return locationLatitude; }
    public void setLocationLatitude(double latitude) { this.locationLatitude = latitude; }

    public double getLocationLongitude() { return locationLongitude; }
    public void setLocationLongitude(double longitude) { this.locationLongitude = longitude; }

    public String getTelephone() { return telephone; }
    public void setTelephone(String telephone) { this.telephone = telephone; }

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }

    public void setOpenHours(String openHours) { this.openHours = openHours; }

    public String getWebsite() { return website; }
    public void setWebsite(String website) { this.website = website; }

    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }

    public String getThumbnail() { return thumbnail; }
    public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }

    public String getMap() { return map; }
    public void setMap(String map) { this.map = map; }

    public String getCreatedAt() { return createdAt; }
    public void setCreatedAt(String created_at) { this.createdAt = created_at; }

    public String getUpdatedAt() { return updatedAt; }
    public void setUpdatedAt(String updated_at) { this.updatedAt = updated_at; }
}
