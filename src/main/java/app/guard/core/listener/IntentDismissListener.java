package app.guard.core.listener;

import android.content.DialogInterface;
import android.content.Intent;

import io.mytag.livezone.activity.HomeViewActivityNew;

/**
 * Once the swipe dialog has sent the pending records, the tag that waited for it is handled.
 */
public class IntentDismissListener implements DialogInterface.OnDismissListener {

    public final HomeViewActivityNew activity;
    public final Intent intent;

    public IntentDismissListener(HomeViewActivityNew activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.swipeDialog = null;
        activity.handleNfcIntent(intent);
    }
}
