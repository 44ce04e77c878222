package app.guard.core.listener;

import android.content.DialogInterface;

import io.mytag.livezone.activity.HomeViewActivityNew;

/**
 * Once the swipe dialog has sent the pending records, the pending count is read again.
 */
public class ReloadDismissListener implements DialogInterface.OnDismissListener {

    public final HomeViewActivityNew activity;

    public ReloadDismissListener(HomeViewActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.swipeDialog = null;
        activity.logPendingCount();
    }
}
