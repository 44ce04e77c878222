package app.guard.core.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import app.upload.UploadQueue;
import io.mytag.livezone.restricted.R;

/**
 * Shown while the pending records are sent: once it shows, it starts an UploadQueue on its
 * Context, which fetches the pending records and cleans up the local database.
 */
public class SyncDialog extends Dialog implements DialogInterface.OnShowListener {

    // The screen that the queue reports to (getContext() is a theme wrapper around it)
    public final Context screen;

    public SyncDialog(Context context) {
        this(context, R.string.sync_in_progress_text);
    }

    public SyncDialog(Context context, int messageId) {
        super(context);
        screen = context;
        setContentView(R.layout.dialog_sync);
        ((TextView) findViewById(R.id.sync_message)).setText(messageId);
        // The queue starts after show() returns, so its caller can still set the dialog up
        setOnShowListener(this);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        UploadQueue queue = new UploadQueue(screen);
        queue.pendingTasks.add(queue.new Task(UploadQueue.TaskType.WS_FETCH_PENDING_METADATA));
        queue.pendingTasks.add(queue.new Task(UploadQueue.TaskType.CLEAN_UP_LOCAL_DB));
        queue.processNextTask();
    }
}
