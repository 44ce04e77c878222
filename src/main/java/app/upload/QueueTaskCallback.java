package app.upload;

import app.listener.ResultCallback;

/**
 * Ends the queue's current task with the outcome of its request and goes on to the next. Only the
 * first outcome counts: an S3 transfer reports a failure both as an error and as a state.
 */
public abstract class QueueTaskCallback implements ResultCallback {

    public final UploadQueue queue;
    public final UploadQueue.TaskType type;

    public QueueTaskCallback(UploadQueue queue, UploadQueue.TaskType type) {
        this.queue = queue;
        this.type = type;
    }

    public boolean answered;

    @Override
    public final void onResult(boolean success, Object result) {
        if (!answered) {
            answered = true;
            handle(success, result);
        }
    }

    public abstract void handle(boolean success, Object result);

    public final void next(boolean success) {
        queue.finishCurrentTask(success);
        queue.removeTask(type);
        queue.processNextTask();
    }
}
