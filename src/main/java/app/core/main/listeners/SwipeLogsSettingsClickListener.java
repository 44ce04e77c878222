package app.core.main.listeners;

import app.guard.core.listener.SettingsClickListener;
import io.mytag.livezone.activity.SwipeLogsListActivity;

/**
 * The settings icon of the swipe logs.
 */
public class SwipeLogsSettingsClickListener extends SettingsClickListener {

    public SwipeLogsSettingsClickListener(SwipeLogsListActivity activity) {
        super(activity);
    }
}
