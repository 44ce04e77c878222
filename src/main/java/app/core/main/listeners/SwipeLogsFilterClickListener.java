/*
 * Each tab gets one listener, fixed to its filter when it is built. A click first stores that
 * filter on the activity and then calls applyFilter with it, so the activity's field already holds
 * the new value while applyFilter runs.
 */
package app.core.main.listeners;

import android.view.View;

import io.mytag.livezone.activity.SwipeLogsListActivity;

/**
 * A tab of the swipe logs: sets its filter and shows it.
 */
public class SwipeLogsFilterClickListener implements View.OnClickListener {

    public final SwipeLogsListActivity activity;
    public final SwipeLogsListActivity.SwipeLogFilter filter;

    public SwipeLogsFilterClickListener(SwipeLogsListActivity activity, SwipeLogsListActivity.SwipeLogFilter filter) {
        this.activity = activity;
        this.filter = filter;
    }

    @Override
    public void onClick(View v) {
        activity.filter = filter;
        activity.applyFilter(filter);
    }
}
