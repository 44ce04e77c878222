/*
 * Finishes a queued swipe upload. A success marks the swipe synced and stores it through the
 * database handed in, and either outcome moves the queue on.
 */
package app.upload;

import app.database.SurveyDatabase;
import app.model.Swipe;

/**
 * A pending swipe sent by the queue: on success it is stored as synced.
 */
public class SwipeUploadCallback extends QueueTaskCallback {

    public final UploadQueue.Task task;
    public final Swipe swipe;
    public final SurveyDatabase database;

    public SwipeUploadCallback(UploadQueue queue, UploadQueue.Task task, Swipe swipe, SurveyDatabase database, UploadQueue.TaskType type) {
        super(queue, type);
        this.task = task;
        this.swipe = swipe;
        this.database = database;
    }

    @Override
    public void handle(boolean success, Object result) {
        if (success) {
            swipe.status = Swipe.Status.SYNCED;
            database.saveItem(false, swipe, true);
        }
        // This runs on failure too, so a refused swipe keeps its status but never holds up the
        // tasks behind it.
        next(success);
    }
}
