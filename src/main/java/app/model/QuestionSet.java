package app.model;

/**
 * The survey questions stored for a tag, as the JSON that SurveyPayload is parsed from.
 */
public class QuestionSet {
    public String tagId;
    public String json;

    public QuestionSet(String tagId, String json) {
        this.tagId = tagId;
        this.json = json;
    }
}
