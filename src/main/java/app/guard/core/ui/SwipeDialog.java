package app.guard.core.ui;

import android.content.Context;

import io.mytag.livezone.restricted.R;

/**
 * Shown before a swipe while records are pending: sends them first, as SyncDialog does.
 */
public class SwipeDialog extends SyncDialog {

    public final int swipeNumber;

    public SwipeDialog(Context context, int swipeNumber) {
        super(context, R.string.swipe_sync_text);
        this.swipeNumber = swipeNumber;
    }
}
