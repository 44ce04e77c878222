package app.client.core.listener;

import app.listener.ResultCallback;
import io.mytag.livezone.activity.SurveyActivity;

/**
 * Once the answer's files are uploaded, the answer is sent; if they fail, the answer stays
 * pending for the next sync and the screen closes.
 */
public class FileUploadCallback implements ResultCallback {

    public final SurveyActivity activity;
    public boolean answered;

    public FileUploadCallback(SurveyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success, Object result) {
        // An S3 transfer reports a failure both as an error and as a state: the first answer counts
        if (answered)
            return;
        answered = true;
        if (success) {
            activity.uploadSurveyAnswer(activity.surveyAnswer);
        } else {
            activity.getLoadingDialog().hideLoading();
            activity.showSnackbar("File upload failed. The survey will be sent with the next sync");
            activity.finish();
        }
    }
}
