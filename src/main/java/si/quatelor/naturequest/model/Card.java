/*
 * Plain holder for one collectible card. Each setter stores its value as given, with no check or
 * conversion, and each getter returns it. Nothing here links the card to a mission or to a
 * CardWin.
 */
package si.quatelor.naturequest.model;

/**
 * A collectible card. numberOfCard is kept in the cards table's "notification" column.
 */
public class Card {

    /**
     * Two separate ids: primaryId and id are set independently, and nothing here keeps them equal.
     */
    private int primaryId;
    private int id;
    private String name, imgUrl, title, description;
    private String createdAt, updatedAt;
    private int numberOfCard;

    public int getPrimaryId() { return primaryId; }
    public void setPrimaryId(int primaryId) { this.primaryId = primaryId; }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    /**
     * Both timestamps are held as the text given, never parsed, so any format passes through.
     */
    public String getCreatedAt() { return createdAt; }
    public void setCreatedAt(String created_at) { this.createdAt = created_at; }

    public String getUpdatedAt() { return updatedAt; }
    public void setUpdatedAt(String updated_at) { this.updatedAt = updated_at; }

    public int getNumberOfCard() { return numberOfCard; }
    public void setNumberOfCard(int numberOfCard) { this.numberOfCard = numberOfCard; }
}
