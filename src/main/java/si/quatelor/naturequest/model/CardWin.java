package si.quatelor.naturequest.model;

/**
 * One win of a card: the card id, when (epoch milliseconds) and in which mission (its title).
 */
public class CardWin {

    private int cardId;
    private long timestamp;
    private String title;

    public int getCardId() { return cardId; }
    public void setCardId(int cardId) { this.cardId = cardId; }

    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
