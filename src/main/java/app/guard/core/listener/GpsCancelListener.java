/*
 * Handles the negative button of the GPS dialog by cancelling that dialog, which leaves location
 * off and opens no settings.
 */
package app.guard.core.listener;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * "No" of the GPS dialog: closes it.
 */
public class GpsCancelListener implements DialogInterface.OnClickListener {

    public final Activity activity;

    public GpsCancelListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
