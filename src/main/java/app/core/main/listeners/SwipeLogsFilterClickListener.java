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
        SwipeLogsListActivity.showFilter(activity, SwipeLogsListActivity.setFilter(activity, filter));
    }
}
