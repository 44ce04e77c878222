package app.model;

/**
 * The answers to a tag's question set.
 */
public class SurveyAnswer extends UploadItem {

    public enum SyncStatus { NONE, SYNCED }

    public String tagId;
    public String stagId;
    public long questionSetId;
    public String date;
    // JSON array of {"question_id", "answer"}
    public String surveyResponse;
    // JSON array of {"path": …}
    public String attachments;
    public SyncStatus syncStatus = SyncStatus.NONE;
}
