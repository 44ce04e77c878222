package app.listener;

import java.util.ArrayList;

import app.upload.UploadQueue;

/**
 * Progress of an UploadQueue, reported to the Context that built it.
 */
public interface UploadListener {
    void onQueueFinished(ArrayList<UploadQueue.Task> finishedTasks);

    void onTaskFinished(boolean success);
}
