package app.upload;

import app.model.SurveyAnswer;

/**
 * Once the answer's attachments are on S3, the answer is sent.
 */
public class SurveyPhotoCallback extends QueueTaskCallback {

    public final SurveyAnswer answer;

    public SurveyPhotoCallback(UploadQueue queue, SurveyAnswer answer, UploadQueue.TaskType type) {
        super(queue, type);
        this.answer = answer;
    }

    @Override
    public void handle(boolean success, Object result) {
        if (success)
            queue.sendSurveyAnswer(answer, type);
        else
            next(false);
    }
}
