package app.guard.core.ui;

import java.util.ArrayList;
import java.util.List;

import app.listener.UploadListener;
import app.upload.UploadQueue;

/**
 * The home screen's view of a sync: an UploadQueue built on it reports here.
 */
public interface SyncListener extends UploadListener {

    void onSyncCompleted(List<UploadQueue.Task> tasks);

    void onSyncError(boolean isMajor);

    void onSyncAborted(String reason);

    void showSyncDialog();

    @Override
    default void onQueueFinished(ArrayList<UploadQueue.Task> finishedTasks) {
        onSyncCompleted(finishedTasks);
    }

    @Override
    default void onTaskFinished(boolean success) {
        if (!success)
            onSyncError(false);
    }
}
