/*
 * Handles the retry button of the no-permission layout by asking the system again for a set of
 * permissions. The answer comes back to the activity's permission callback with the stored request
 * code.
 */
package app.guard.core.listener;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import io.mytag.livezone.activity.HomeViewActivityNew;

/**
 * The retry button of the no-permission layout: asks for the permissions again.
 */
public class RetryPermissionClickListener implements View.OnClickListener {

    public final Activity activity;
    public final String[] permissions;
    public final int requestCode;

    public RetryPermissionClickListener(HomeViewActivityNew activity) {
        // Takes the home screen's own permission list and request code, so its existing result
        // handling sees the retry.
        this(activity, activity.requiredPermissions, activity.permissionRequestCode);
    }

    public RetryPermissionClickListener(Activity activity, String[] permissions, int requestCode) {
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(View v) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
