/*
 * Handles the settings icon by opening the device's main settings screen.
 */
package app.guard.core.listener;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * The settings icon of each screen: opens the device's settings.
 */
public class SettingsClickListener implements View.OnClickListener {

    public final Activity activity;

    public SettingsClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Opens the general system settings, not the settings of this app.
        activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
    }
}
