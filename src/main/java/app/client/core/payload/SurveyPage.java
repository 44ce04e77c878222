package app.client.core.payload;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a question set.
 */
public class SurveyPage {
    public List<SurveyQuestion> questions = new ArrayList<>();
}
