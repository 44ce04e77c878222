/*
 * Handles a click on the cancel button of the no-permission layout by setting that layout to GONE.
 * The layout stays in the activity, and nothing asks for the permissions again.
 */
package app.guard.core.listener;

import android.app.Activity;
import android.view.View;

import io.mytag.livezone.restricted.R;

/**
 * Cancel of the no-permission layout: hides it.
 */
public class CancelClickListener implements View.OnClickListener {

    public final Activity activity;

    public CancelClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.findViewById(R.id.no_permission_layout).setVisibility(View.GONE);
    }
}
