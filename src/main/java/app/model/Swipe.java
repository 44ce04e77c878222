/*
 * Holds one tag swipe as a row to upload: the two tag ids, the position, the read data and time,
 * and a status. The queue's callback moves the status from SWIPED to SYNCED once the web service
 * accepts the swipe.
 */
package app.model;

/**
 * One swipe of a tag, by NFC or QR code.
 */
public class Swipe extends UploadItem {

    public static final String SOURCE_NFC = "nfc";
    public static final String SOURCE_QR = "qr";

    public enum Status { SWIPED, SYNCED }

    public String tagId;
    public String stagId;
    public double latitude;
    public double longitude;
    public String data;
    public String timestamp;
    public Status status;
    /**
     * The constructor leaves this null, so it is set only by an assignment after construction.
     */
    public String source;

    public Swipe(String tagId, String stagId, double latitude, double longitude, String data, String timestamp, Status status) {
        this.tagId = tagId;
        this.stagId = stagId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.data = data;
        this.timestamp = timestamp;
        this.status = status;
    }
}
