package app.core.main.listeners;

import io.mytag.livezone.activity.SwipeLogsListActivity;

/**
 * The ALL tab of the swipe logs.
 */
public class SwipeLogsAllClickListener extends SwipeLogsFilterClickListener {

    public SwipeLogsAllClickListener(SwipeLogsListActivity activity) {
        super(activity, SwipeLogsListActivity.SwipeLogFilter.ALL);
    }
}
