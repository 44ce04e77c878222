package app.core.main.listeners;

import io.mytag.livezone.activity.SwipeLogsListActivity;

/**
 * The SWIPE tab of the swipe logs.
 */
public class SwipeLogsSwipeClickListener extends SwipeLogsFilterClickListener {

    public SwipeLogsSwipeClickListener(SwipeLogsListActivity activity) {
        super(activity, SwipeLogsListActivity.SwipeLogFilter.SWIPE);
    }
}
