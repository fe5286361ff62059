/*
 * Plain holder for one entry of SightDownload.photoArr. Each field is set and returned as given,
 * with no conversion.
 */
package si.quatelor.naturequest.model;

/**
 * One photo of a downloaded sight. horizontal is kept as the server's text ("1" or "0").
 */
public class Photo {

    private int photoId;
    private String photoSrc;
    private String description;
    private String horizontal;
    /**
     * source is kept apart from photoSrc; both stay null until set.
     */
    private String source;

    public void setPhotoId(int photoId) { this.photoId = photoId; }

    public String getPhotoSrc() { return photoSrc; }
    public void setPhotoSrc(String photoSrc) { this.photoSrc = photoSrc; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getHorizontal() { return horizontal; }
    public void setHorizontal(String horizontal) { this.horizontal = horizontal; }

    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
}
