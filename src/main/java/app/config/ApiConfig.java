package app.config;

/**
 * Paths of the web service. UploadClient puts the server's address (the string resource
 * server_url) in front of each one.
 */
public class ApiConfig {

    public static final String OTP_URL = "/api/activate";
    public static final String SWIPE_ENDPOINT = "/api/swipe";
    public static final String SURVEY_ANSWER_URL = "/api/survey-answer";
    public static final String SYNC_URL = "/api/sync";

    // Tags carry this address, '?' and the tag id
    public static final String TAG_URL = "https://tags.example/t";

    public static final String S3_BUCKET = "guard-uploads";

    public static class Urls {
        public static final String SWIPE_UPLOAD_URL = SWIPE_ENDPOINT;
        public static final String SURVEY_ANSWER_URL = ApiConfig.SURVEY_ANSWER_URL;
        public static final String INCIDENT_UPLOAD_URL = "/api/incident";
    }
}
