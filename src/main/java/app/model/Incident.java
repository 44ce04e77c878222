package app.model;

/**
 * An incident reported by the guard, with an optional photo or video.
 */
public class Incident extends UploadItem {

    public enum MediaType { NONE, PHOTO_ONLY, PHOTO_AND_DESC, VIDEO_ONLY, VIDEO_AND_DESC }

    public enum SyncStatus { NONE, SYNCED }

    public String description;
    public String date;
    public MediaType mediaType = MediaType.NONE;
    public String mediaPath;
    public String fallbackMediaPath;
    public SyncStatus syncStatus = SyncStatus.NONE;
}
