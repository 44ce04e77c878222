package app.upload;

import app.database.SurveyDatabase;
import app.model.SurveyAnswer;

/**
 * A survey answer sent by the queue: on success it is stored as synced.
 */
public class SurveyAnswerCallback extends QueueTaskCallback {

    public final SurveyAnswer answer;

    public SurveyAnswerCallback(UploadQueue queue, SurveyAnswer answer, UploadQueue.TaskType type) {
        super(queue, type);
        this.answer = answer;
    }

    @Override
    public void handle(boolean success, Object result) {
        if (success) {
            answer.syncStatus = SurveyAnswer.SyncStatus.SYNCED;
            new SurveyDatabase(queue.context).saveItem(false, answer, true);
        }
        next(success);
    }
}
