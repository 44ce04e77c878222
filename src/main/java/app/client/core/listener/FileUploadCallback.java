package app.client.core.listener;

import app.listener.FirstResultCallback;
import io.mytag.livezone.activity.SurveyActivity;

/**
 * Once the answer's files are uploaded, the answer is sent; if they fail, the answer stays
 * pending for the next sync and the screen closes.
 */
public class FileUploadCallback extends FirstResultCallback {

    public final SurveyActivity activity;

    public FileUploadCallback(SurveyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handle(boolean success, Object result) {
        if (success) {
            activity.uploadSurveyAnswer(activity.surveyAnswer);
        } else {
            activity.getLoadingDialog().hideLoading();
            activity.showSnackbar("File upload failed. The survey will be sent with the next sync");
            activity.finish();
        }
    }
}
