/*
 * Holds a quest as a downloadable entry. It keeps text fields, several string fields paired with a
 * Bitmap field of similar name, and a public list of SightDownload items. Like Quest it is a plain
 * bean filled through setters: getColor strips '#', and getColor(Context) defers to ColorHelper
 * keyed by idQuestDownload. Some getters behave differently from their Quest counterparts:
 * getSelectedNumberOfGames and getUniqueId return raw fields, while getAvtor turns null into an
 * empty string. getSightDownload and getNumberOfCards both walk sightDownloadArr in list order.
 */
package si.quatelor.naturequest.model;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

import si.quatelor.naturequest.helper.ColorHelper;

public class QuestDownload {

    /**
     * Used as the key passed to ColorHelper in getColor(Context).
     */
    private int idQuestDownload;

    /**
     * time_valid is an int kept separately from the string validDays; nothing here converts
     * between the two.
     */
    private int userId, time_valid;
    private String name, description, photo, location, color, type;
    private String descIn, thumb;
    private String badgeDesc, badgeInprogress;
    private String badgeCompleted, badgeDescription;
    private String badgeShareBadge, badgeShareMessage;
    private String progressBadge;
    private String completeBadge;
    private String validDays;
    private String lang;
    private String publishedAt;
    private String createdAt;
    private String updatedAt;

    /**
     * start - do not change
     */
    private int selectedNumberOfGames = 0;
    private int maxDistanceFromSight = 0;

    // missionType,
    // 1 Visit all Points
    // 2 Visit all points in defined order
    private int missionType;

    private int numberOfLifes;
    private String uniqueId;
    /**
     * Only isCorona has an initializer, so isPrivate starts false while isCorona starts true until
     * setCorona is called.
     */
    private boolean isPrivate, isCorona = true;

    private int startPointId = 0; // id of the starting point
    private String avtor;

    private int badgeAnimation = 1;

    /**
     * Public and mutable, and starts as an empty list rather than null. getSightDownload and
     * getNumberOfCards read it directly, so they see any entries added by other code.
     */
    public ArrayList<SightDownload> sightDownloadArr = new ArrayList<SightDownload>();
    /**
     * end - do not change
     */

    private double distanceFromUser;
    /**
     * Each Bitmap is held next to its matching string field but set on its own; nothing in this
     * class derives one from the other.
     */
    private Bitmap imagePhoto;
    private Bitmap imageBadgeInprogress;
    private Bitmap imageBadgeCompleted;
    private Bitmap imageBadgeShareBadge;

    public boolean isCorona() {
        return  isCorona;
    }

    public void setCorona(boolean isCorona) { this.isCorona = isCorona; }

    public int getIdQuestDownload() {
        return idQuestDownload;
    }
    public void setIdQuestDownload(int idQuest) {
        this.idQuestDownload = idQuest;
    }

    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }

    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }

    public String getBadgeInprogress() { return badgeInprogress; }
    public void setBadgeInprogress(String badge) { this.badgeInprogress = badge; }

    public String getBadgeCompleted() { return badgeCompleted; }
    public void setBadgeCompleted(String badge) { this.badgeCompleted = badge; }

    public int getTime_valid() { return time_valid; }
    public void setTime_valid(int time_valid) { this.time_valid = time_valid; }

    public String getBadgeDescription() { return badgeDescription; }
    public void setBadgeDescription(String badgeDesc) { this.badgeDescription = badgeDesc; }

    public String getBadgeShareBadge() { return  badgeShareBadge; }
    public void setBadgeShareBadge(String badgeShareBadge) { this.badgeShareBadge = badgeShareBadge; }

    public String getBadgeShareMessage() { return  badgeShareMessage; }
    public void setBadgeShareMessage(String badgeShareMessage) { this.badgeShareMessage = badgeShareMessage; }

    public Bitmap getImagePhoto() { return imagePhoto; }
    public void setImagePhoto(Bitmap imagePhoto) { this.imagePhoto = imagePhoto; }

    public Bitmap getImageBadgeInprogress() { return imageBadgeInprogress; }
    public void setImageBadgeInprogress(Bitmap imageBadgeInProgress) { this.imageBadgeInprogress = imageBadgeInProgress; }

    public Bitmap getImageBadgeCompleted() { return imageBadgeCompleted; }
    public void setImageBadgeCompleted(Bitmap imageBadgeCompleted) { this.imageBadgeCompleted = imageBadgeCompleted; }

    public Bitmap getImageBadgeShareBadge() { return imageBadgeShareBadge; }
    public void setImageBadgeShareBadge(Bitmap imageBadgeShareBadge) { this.imageBadgeShareBadge = imageBadgeShareBadge; }

    /**
     * Returns the first entry whose getIdSight equals id, or null when none matches or the list is
     * empty.
     */
    public SightDownload getSightDownload(int id) {
        for( SightDownload sightDownload : sightDownloadArr ) {
            if( sightDownload.getIdSight() == id) {
                return sightDownload;
            }
        }
        return null;
    }

    public void setDistanceFromUser(double distance) { distanceFromUser = distance; }
    public double getDistanceFromUser() { return distanceFromUser; }

    public int getUserId() { return userId; }
    public void setUserId(int id) { userId = id; }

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

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getColor() {
        // Removes every '#', so "#3A7F2C" is returned as "3A7F2C". A null color comes back as
        // null.
        if( color != null && color.contains("#") )
            return color.replace("#","");
        return color;
    }

    /**
     * Uses idQuestDownload as the ColorHelper key. It returns ColorHelper's color when isColorApp
     * reports one, and otherwise the stored color with '#' removed.
     */
    public String getColor(Context context) {
        if (ColorHelper.isColorApp(context, this.idQuestDownload)) {
            return ColorHelper.getColorForQuest(context, this.idQuestDownload);
        } else {
            return getColor();
        }
    }

    public void setColor(String color) { this.color = color; }

    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }

    /**
     * Returns the raw value, so 0 or a negative number comes back unchanged.
     * Quest.getSelectedNumberOfGames instead maps those to 1.
     */
    public int getSelectedNumberOfGames() { return selectedNumberOfGames; }
    public void setSelectedNumberOfGames(int number) { this.selectedNumberOfGames = number; }

    public int getMaxDistanceFromSight() { return maxDistanceFromSight; }
    public void setMaxDistanceFromSight(int maxDistance) { this.maxDistanceFromSight = maxDistance; }

    public int getMissionType() { return missionType; }
    public void setMissionType(int missionType) { this.missionType = missionType; }

    public String getDescIn() { return descIn; }
    public void setDescIn(String desc_in) { this.descIn = desc_in; }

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

    public int getNumberOfLifes() { return numberOfLifes; }
    public void setNumberOfLifes(int numberOfLifes) { this.numberOfLifes = numberOfLifes; }

    /**
     * May return null, unlike Quest.getUniqueId, which returns an empty string in that case.
     */
    public String getUniqueId() { return uniqueId; }
    public void setUniqueId(String uniqueId) { this.uniqueId = uniqueId; }

    public boolean isPrivate() { return isPrivate; }
    public void setPrivate(boolean isPrivate) { this.isPrivate = isPrivate; }

    /**
     * Null becomes an empty string; any other value is returned as stored.
     */
    public String getAvtor() { return avtor == null ? "" : avtor; }
    public void setAvtor(String avtor){ this.avtor = avtor; }

    /**
     * Counts sights whose getGameCardId is positive. For card ids 3, 0 and 7 the result is 2, and
     * an empty list gives 0.
     */
    public int getNumberOfCards() {
        int num = 0;

        for( SightDownload sight : sightDownloadArr)
            if( sight.getGameCardId() > 0)
                num++;

        return num;
    }

    public int getBadgeAnimation() { return badgeAnimation; }
    public void setBadgeAnimation(int badgeAnimation) { this.badgeAnimation = badgeAnimation; }

    public Quest convertIntoQuest() {
        return null;
    }
}
