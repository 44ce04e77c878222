package app.client.core.listener;

import app.database.SurveyDatabase;
import app.listener.ResultCallback;
import app.model.SurveyAnswer;
import io.mytag.livezone.activity.SurveyActivity;

/**
 * The server's answer to a survey: on success the answer is stored as synced; either way the
 * guard is told and the screen closes.
 */
public class SurveyUploadCallback implements ResultCallback {

    public final SurveyActivity activity;
    public final SurveyAnswer answer;

    public SurveyUploadCallback(SurveyActivity activity, SurveyAnswer answer) {
        this.activity = activity;
        this.answer = answer;
    }

    @Override
    public void onResult(boolean success, Object result) {
        activity.getLoadingDialog().hideLoading();
        if (success) {
            answer.syncStatus = SurveyAnswer.SyncStatus.SYNCED;
            new SurveyDatabase(activity).saveItem(false, answer, true);
            activity.showSnackbar("Survey submitted");
        } else {
            activity.showSnackbar("Survey not sent. It will be sent with the next sync");
        }
        activity.finish();
    }
}
