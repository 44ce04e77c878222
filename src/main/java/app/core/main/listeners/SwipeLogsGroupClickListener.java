package app.core.main.listeners;

import android.view.View;
import android.widget.ExpandableListView;

import io.mytag.livezone.activity.SwipeLogsListActivity;

/**
 * Keeps the one group of the swipe logs open: a tap on it does not collapse it.
 */
public class SwipeLogsGroupClickListener implements ExpandableListView.OnGroupClickListener {

    public final SwipeLogsListActivity activity;

    public SwipeLogsGroupClickListener(SwipeLogsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return true;
    }
}
