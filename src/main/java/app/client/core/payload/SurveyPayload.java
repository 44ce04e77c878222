package app.client.core.payload;

import java.util.ArrayList;
import java.util.List;

/**
 * A question set as the server sends it: its id and its pages.
 */
public class SurveyPayload {
    public long id;
    public List<SurveyPage> pages = new ArrayList<>();

    public List<SurveyPage> getPages() {
        return pages;
    }
}
