/*
 * Holds one quest as a mutable bean: its descriptive text, the player's progress and a public list
 * of sights, filled through setters and read back through getters. Several getters return derived
 * values rather than the raw field: getDuration, getColor, getDistance, getUniqueId and
 * getSelectedNumberOfGames all do this. Code that needs the stored value has to read the field
 * itself, as cloneSelf does. getSight looks sights up by id in sightsArr. cloneSelf makes a
 * shallow copy that shares that list and the thumbnail bitmap with the original.
 */
package si.quatelor.naturequest.model;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

import si.quatelor.naturequest.helper.ColorHelper;

public class Quest {

    /**
     * Possible values for missionType; of these, only TYPE_FREE is referenced in this class, as
     * the field's default.
     */
    public static final int TYPE_FREE = 1;
    public static final int TYPE_LINEAR = 2;
    public static final int TYPE_RANDOM_FREE = 3;
    public static final int TYPE_FREE_WITH_HIDDEN_POINTS = 4;
    public static final int TYPE_LINEAR_GAME_TREE_DECISION = 5;

    /**
     * start - do not change
     */
    private int numberOfMysteries = 0;
    /**
     * Also serves as the key passed to ColorHelper in getColor(Context), so changing it changes
     * which app color lookup applies.
     */
    private int idQuest = 0;

    private int userId;
    private int startPointId = 0;

    private String color = "";
    private String duration = "";
    private String thumbnail = "";
    private String place = "";
    private String description = "";
    private String name = "";

    /**
     * Public and mutable, read directly by getSight and shared by reference with any copy made by
     * cloneSelf, so adding or removing a sight through either object changes both.
     */
    public ArrayList<Sight> sightsArr = new ArrayList<Sight>();

    /**
     * limitProgress has no initializer, so like progress it starts at 0; nothing in this class
     * keeps progress within it.
     */
    private int progress = 0, limitProgress;
    private int  currentPoints;
    private boolean isBadgeComplete;
    private double distanceFromUser = 0;
    /**
     * Free text set independently of the int missionType; nothing here keeps the two consistent.
     */
    private String type; // this contain game type free or linear
    private String distance;
    private String location;
    private String descIn;
    private String photo;
    private String thumb;
    private String badgeDesc;
    private String progressBadge;
    private String completeBadge;
    private String validDays;
    private String lang;
    private String publishedAt;
    private String createdAt;
    private String updatedAt;

    private boolean isUpdate = false;
    private boolean isOfflineMap = false;

    /**
     * The setter accepts any int, not only the TYPE_ constants, and no check is made here.
     */
    private int missionType = TYPE_FREE; // 1 - free mode, 2 - linear mode
    private int numberOfLifes;

    private String uniqueId;
    private boolean isPrivate = false;
    private int selectedNumberOfGames = 0;
    private int maxDistanceFromSight = 0;
    private String avtor;

    private int badgeAnimation = 1;
    /**
     * end - do not change
     */

    private Bitmap imageThumbnail;

    public int getIdQuest() {
        return idQuest;
    }
    public int getUserId() { return userId; }
    public void setUserId(int id) { userId = id; }
    public void setIdQuest(int idQuest) {
        this.idQuest = idQuest;
    }

    public int getStartPointId() {
        return startPointId;
    }
    public void setStartPointId(int id) {
        startPointId = id;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }

    public String getPlace() { return place; }
    public void setPlace(String place) { this.place = place; }

    public String getThumbnail() { return thumbnail; }
    public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }

    public int getNumberOfMysteries() { return numberOfMysteries; }
    public void setNumberOfMysteries(int numMysteries) { numberOfMysteries = numMysteries; }

    public String getDuration() { // duration may be given as "hours:minutes"
        // With a colon, the first two parts become hours and minutes, so "1:30" gives "1h 30'".
        // Without a colon the whole text is suffixed as hours, so "2" gives "2 h" and the initial
        // empty value gives " h".
        if( duration.contains(":") ) {
            final String[] info = duration.split(":");
            return info[0]+"h "+info[1]+"'";
        }
        else
            return duration + " h";
    }
    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getColor() {
        // Removes every '#', so "#3A7F2C" comes back as "3A7F2C". A value without '#' is returned
        // unchanged, and null is returned as null.
        if( color != null && color.contains("#") )
            return color.replace("#","");
        return color;
    }

    /**
     * Prefers the color from ColorHelper for this quest's id when ColorHelper.isColorApp reports
     * one. Otherwise it falls back to the stored color with '#' removed.
     */
    public String getColor(Context context) {
        if (ColorHelper.isColorApp(context, this.idQuest)) {
            return ColorHelper.getColorForQuest(context, this.idQuest);
        } else {
            return getColor();
        }
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Bitmap getImageThumbnail() { return imageThumbnail; }
    public void setImageThumbnail(Bitmap bitmap) { imageThumbnail = bitmap; }

    /**
     * Linear scan comparing getIdSight with the argument. Returns the first match, or null when no
     * sight has that id or the list is empty.
     */
    public Sight getSight(int siteId) {
        for( Sight sight : sightsArr ) {
            if( sight.getIdSight() == siteId)
                return sight;
        }
        return null;
    }

    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }

    public int getLimitProgress() { return limitProgress; }
    public void setLimitProgress(int limitProgress) { this.limitProgress = limitProgress; }

    public boolean isBadgeComplete() { return isBadgeComplete; }
    public void setBadgeComplete(boolean isBadgeComplete) { this.isBadgeComplete = isBadgeComplete; }

    public int getCurrentPoints() {
        return currentPoints;
    }
    public void setCurrentPoints(int currentPoints) {
        this.currentPoints = currentPoints;
    }

    public void setDistanceFromUser(double distance) { distanceFromUser = distance; }
    public double getDistanceFromUser() { return distanceFromUser; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    /**
     * Appends the unit to the stored text, so a stored "3.5" is returned as "3.5 km". setDistance
     * keeps the raw text without the suffix.
     */
    public String getDistance() { return distance + " km"; }
    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }

    public String getDescIn() { return descIn; }
    public void setDescIn(String desc_in) { this.descIn = desc_in; }

    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }

    public String getThumb() { return thumb; }
    public void setThumb(String thumb) { this.thumb = thumb; }

    public String getBadgeDesc() { return badgeDesc; }
    public void setBadgeDesc(String badge_desc) { this.badgeDesc = badge_desc; }

    public String getProgressBadge() { return progressBadge; }
    public void setProgressBadge(String progress_badge) { this.progressBadge = progress_badge; }

    public String getCompleteBadge() { return completeBadge; }
    public void setCompleteBadge(String complete_badge) { this.completeBadge = complete_badge; }

    public String getValidDays() { return validDays; }
    public void setValidDays(String valid_days) { this.validDays = valid_days; }

    public String getLang() { return lang; }
    public void setLang(String lang) { this.lang = lang; }

    public String getPublishedAt() { return publishedAt; }
    public void setPublishedAt(String published_at) { this.publishedAt = published_at; }

    public String getCreatedAt() { return createdAt; }
    public void setCreatedAt(String created_at) { this.createdAt = created_at; }

    public String getUpdatedAt() { return updatedAt; }
    public void setUpdatedAt(String updated_at) { this.updatedAt = updated_at; }

    public boolean isUpdate() { return isUpdate; }
    public void setUpdate(boolean isUpdate) { this.isUpdate = isUpdate; }

    public boolean isOfflineMap() { return isOfflineMap; }
    public void setOfflineMap(boolean isOfflineMap) { this.isOfflineMap = isOfflineMap; }

    public int getMissionType() { return missionType; }
    public void setMissionType(int missionType) { this.missionType = missionType; }

    public int getNumberOfLifes() { return numberOfLifes; }
    public void setNumberOfLifes(int numberOfLifes) { this.numberOfLifes = numberOfLifes; }

    /**
     * Turns a null id into an empty string so callers can compare or concatenate without a null
     * check. setUniqueId still stores null as given.
     */
    public String getUniqueId() { return uniqueId == null ? "" : uniqueId; }
    public void setUniqueId(String uniqueId) { this.uniqueId = uniqueId; }

    public boolean isPrivate() { return isPrivate; }
    public void setPrivate(boolean isPrivate) { this.isPrivate = isPrivate; }

    public int getSelectedNumberOfGames() {
        // if this value is 0 or less, we choose 1 game by default
        return selectedNumberOfGames > 0 ? selectedNumberOfGames : 1;
    }
    public void setSelectedNumberOfGames(int number) { this.selectedNumberOfGames = number; }

    public int getMaxDistanceFromSight() { return maxDistanceFromSight; }
    public void setMaxDistanceFromSight(int maxDistance) { this.maxDistanceFromSight = maxDistance; }

    public String getAvtor() { return avtor; }
    public void setAvtor(String avtor){ this.avtor = avtor; }

    public int getBadgeAnimation() { return badgeAnimation; }
    public void setBadgeAnimation(int badgeAnimation) { this.badgeAnimation = badgeAnimation; }

    /**
     * Builds a new Quest and copies each instance field through its setter. It reads the fields
     * rather than the getters, so values such as duration "1:30", color "#3A7F2C" or a
     * selectedNumberOfGames of 0 stay raw in the copy instead of being reformatted. A field added
     * to the class must also be added here, or the copy keeps that field's default.
     */
    public Quest cloneSelf() {
        Quest quest = new Quest();
        quest.setIdQuest(this.idQuest);
        quest.setUserId(this.userId);
        quest.setStartPointId(this.startPointId);
        quest.setName(this.name);
        quest.setDescription(this.description);
        quest.setPlace(this.place);
        quest.setThumbnail(this.thumbnail);
        quest.setNumberOfLifes(this.numberOfLifes);
        quest.setNumberOfMysteries(this.numberOfMysteries);
        quest.setDuration(this.duration);
        quest.setDistance(this.distance);
        quest.setColor(this.color);
        // Assigns the same list object rather than copying its elements, so both quests see the
        // same sights.
        quest.sightsArr = this.sightsArr;
        quest.setProgress(this.progress);
        quest.setLimitProgress(this.limitProgress);
        quest.setCurrentPoints(this.currentPoints);
        quest.setBadgeComplete(this.isBadgeComplete);
        quest.setDistanceFromUser(this.distanceFromUser);
        quest.setType(this.type);
        quest.setLocation(this.location);
        quest.setDescIn(this.descIn);
        quest.setPhoto(this.photo);
        quest.setThumb(this.thumb);
        quest.setBadgeDesc(this.badgeDesc);
        quest.setProgressBadge(this.progressBadge);
        quest.setCompleteBadge(this.completeBadge);
        quest.setValidDays(this.validDays);
        quest.setLang(this.lang);
        quest.setPublishedAt(this.publishedAt);
        quest.setCreatedAt(this.createdAt);
        quest.setUpdatedAt(this.updatedAt);
        quest.setMissionType(this.missionType);
        quest.setNumberOfLifes(this.numberOfLifes);
        quest.setUniqueId(this.uniqueId);
        quest.setPrivate(this.isPrivate);
        quest.setSelectedNumberOfGames(this.selectedNumberOfGames);
        quest.setMaxDistanceFromSight(this.maxDistanceFromSight);
        quest.setAvtor(this.avtor);
        quest.setBadgeAnimation(this.badgeAnimation);
        quest.setUpdate(this.isUpdate);
        quest.setOfflineMap(this.isOfflineMap);
        // Shares the same Bitmap instance with the original rather than creating a new image.
        quest.setImageThumbnail(this.imageThumbnail);
        return quest;
    }
}
