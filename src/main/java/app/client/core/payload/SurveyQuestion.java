package app.client.core.payload;

/**
 * One question: answered with text, or with a file to attach.
 */
public class SurveyQuestion {
    public static final String TYPE_FILE = "file";

    public long id;
    public String text;
    public String type;
}
