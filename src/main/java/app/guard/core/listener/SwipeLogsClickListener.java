/*
 * Handles the swipe-logs button by opening the swipe logs list for a result, with request code
 * 100.
 */
package app.guard.core.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import io.mytag.livezone.activity.SwipeLogsListActivity;

/**
 * Opens the swipe logs for result 100.
 */
public class SwipeLogsClickListener implements View.OnClickListener {

    public final Activity activity;

    public SwipeLogsClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The activity's onActivityResult must check for request code 100 to recognise the return
        // from this screen.
        activity.startActivityForResult(new Intent(activity, SwipeLogsListActivity.class), 100);
    }
}
