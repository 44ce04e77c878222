package app.model;

/**
 * A record that the upload queue sends to the web service: a Swipe, an Incident or a SurveyAnswer.
 */
public abstract class UploadItem {
    // Row id in the local database
    public long id;
}
