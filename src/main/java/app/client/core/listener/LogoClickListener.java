package app.client.core.listener;

import android.app.Activity;
import android.view.View;

/**
 * The logo of a screen: back to the screen that opened it.
 */
public class LogoClickListener implements View.OnClickListener {

    public final Activity activity;

    public LogoClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
