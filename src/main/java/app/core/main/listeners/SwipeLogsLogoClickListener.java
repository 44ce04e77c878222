package app.core.main.listeners;

import app.client.core.listener.LogoClickListener;
import io.mytag.livezone.activity.SwipeLogsListActivity;

/**
 * The logo of the swipe logs: back to the caller.
 */
public class SwipeLogsLogoClickListener extends LogoClickListener {

    public SwipeLogsLogoClickListener(SwipeLogsListActivity activity) {
        super(activity);
    }
}
