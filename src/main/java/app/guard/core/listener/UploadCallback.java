/*
 * Handles the reply to the daily update check. It stores each question set from the reply against
 * its tag, records today as the last check date, and starts a download when the reply includes a
 * file entry.
 */
package app.guard.core.listener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.database.SurveyDatabase;
import app.listener.ResultCallback;
import common.util.AppUtil;
import io.mytag.livezone.activity.HomeViewActivityNew;

/**
 * The answer of the daily update check: its question sets are stored, today becomes the last
 * check date, and a file on offer is downloaded.
 */
public class UploadCallback implements ResultCallback {

    public final HomeViewActivityNew activity;

    public UploadCallback(HomeViewActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success, Object result) {
        // A failed call or an empty result changes nothing, so the last check date stays old and
        // the next check runs again.
        if (!success || result == null)
            return;
        try {
            JSONObject data = (JSONObject) result;
            JSONArray questionSets = data.optJSONArray("question_sets");
            SurveyDatabase db = new SurveyDatabase(activity);
            // A reply with no question_sets array skips the loop.
            for (int i = 0; questionSets != null && i < questionSets.length(); i++) {
                JSONObject questionSet = questionSets.getJSONObject(i);
                // Each set is saved by tag, so a set for a tag that already has one replaces it.
                db.saveQuestionSet(questionSet.getString("tag_id"), questionSet.getJSONObject("question_set").toString());
            }
            db.close();
            // The date is stored as day, month and year text, and the home screen compares against
            // it to decide whether to check again.
            AppUtil.putString(activity, AppUtil.LAST_CHECK_DATE,
                    new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime()));
            // The file's url and name are read only when a file object is present, and a missing
            // key throws there.
            JSONObject file = data.optJSONObject("file");
            if (file != null)
                activity.downloadFile(file.getString("url"), file.getString("name"));
        } catch (Exception e) {
            AppUtil.log(e.getMessage());
        }
    }
}
