/*
 * Handles the positive button of the GPS dialog by opening the system location settings screen,
 * where the guard can turn on location.
 */
package app.guard.core.listener;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * "Yes" of the GPS dialog: opens the location settings.
 */
public class GpsSettingsListener implements DialogInterface.OnClickListener {

    public final Activity activity;

    public GpsSettingsListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is not dismissed here in code.
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
