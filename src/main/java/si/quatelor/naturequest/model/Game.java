package si.quatelor.naturequest.model;

import java.util.ArrayList;

/**
 * One challenge of a sight. The type is "abcd" (answersArr), "difference" (answer photo and the
 * x/y of the difference), "overlay" (overlay image) or "fillout" (fillout answer, optionally case
 * sensitive). The type starts as "" rather than null, so a game without a type is parsed as one of
 * no known kind instead of failing the whole quest.
 */
public class Game {

    private int idGame;
    private String type = "";
    private String name;
    private String image;
    private String question;
    private String description;
    private int sortorder;
    private String createdAt, updatedAt;

    /**
     * Public and mutable; the choices of an "abcd" game.
     */
    public ArrayList<Answer> answersArr = new ArrayList<Answer>();

    private String answerPhoto;
    private int answerX, answerY;
    private String overlay;
    private String filloutAnswer;
    private boolean caseSensitive;

    public int getIdGame() { return idGame; }
    public void setIdGame(int idGame) { this.idGame = idGame; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }

    public String getQuestion() { return question; }
    public void setQuestion(String question) { this.question = question; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public void setSortorder(int sortorder) { this.sortorder = sortorder; }

    public String getCreatedAt() { return createdAt; }
    public void setCreatedAt(String created_at) { this.createdAt = created_at; }

    public String getUpdatedAt() { return updatedAt; }
    public void setUpdatedAt(String updated_at) { this.updatedAt = updated_at; }

    public String getAnswerPhoto() { return answerPhoto; }
    public void setAnswerPhoto(String answerPhoto) { this.answerPhoto = answerPhoto; }

    public int getAnswerX() { return answerX; }
    public void setAnswerX(int answerX) { this.answerX = answerX; }

    public int getAnswerY() { return answerY; }
    public void setAnswerY(int answerY) { this.answerY = answerY; }

    public String getOverlay() { return overlay; }
    public void setOverlay(String overlay) { this.overlay = overlay; }

    public String getFilloutAnswer() { return filloutAnswer; }
    public void setFilloutAnswer(String filloutAnswer) { this.filloutAnswer = filloutAnswer; }

    public boolean isCaseSensitive() { return caseSensitive; }
    public void setCaseSensitive(boolean caseSensitive) { this.caseSensitive = caseSensitive; }
}
