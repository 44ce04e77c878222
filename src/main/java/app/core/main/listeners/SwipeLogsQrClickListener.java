package app.core.main.listeners;

import io.mytag.livezone.activity.SwipeLogsListActivity;

/**
 * The QR tab of the swipe logs.
 */
public class SwipeLogsQrClickListener extends SwipeLogsFilterClickListener {

    public SwipeLogsQrClickListener(SwipeLogsListActivity activity) {
        super(activity, SwipeLogsListActivity.SwipeLogFilter.QR);
    }
}
