package app.upload;

import app.listener.FirstResultCallback;

/**
 * Ends the queue's current task with the outcome of its request and goes on to the next.
 */
public abstract class QueueTaskCallback extends FirstResultCallback {

    public final UploadQueue queue;
    public final UploadQueue.TaskType type;

    public QueueTaskCallback(UploadQueue queue, UploadQueue.TaskType type) {
        this.queue = queue;
        this.type = type;
    }

    public final void next(boolean success) {
        queue.finishCurrentTask(success);
        queue.removeTask(type);
        queue.processNextTask();
    }
}
