/*
 * Backs an ExpandableListView with a list of LogGroup headers and a map from each group's key to
 * its LogItem rows. Group and child rows both use the platform's one-line list item and reuse
 * convertView when given. A header shows its title, the current filter and its row count; a child
 * shows the kind's label, the tag, the time and the sync state. groups, childLogs and filter are
 * public fields read on every call, so new values show the next time rows are drawn.
 */
package app.core.main.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import app.core.main.model.LogGroup;
import app.core.main.model.LogItem;
import io.mytag.livezone.activity.SwipeLogsListActivity;

/**
 * The swipe logs: each group shows the rows that childLogs holds under its key.
 */
public class LogListAdapter extends BaseExpandableListAdapter {

    public final Activity activity;
    public List<LogGroup> groups;
    public HashMap<String, List<LogItem>> childLogs;
    /**
     * Used only in the group header text; which rows appear depends only on childLogs.
     */
    public SwipeLogsListActivity.SwipeLogFilter filter = SwipeLogsListActivity.SwipeLogFilter.ALL;

    public LogListAdapter(Activity activity, List<LogGroup> groups, HashMap<String, List<LogItem>> childLogs) {
        this.activity = activity;
        this.groups = groups;
        this.childLogs = childLogs;
    }

    /**
     * Any kind other than the first three falls to "Survey", so "survey" and an unknown kind both
     * give "Survey".
     */
    public static String label(String kind) {
        switch (kind) {
            case "nfc": return "NFC Swipe";
            case "qr": return "QR Scan";
            case "incident": return "Incident";
            default: return "Survey";
        }
    }

    /**
     * Assumes a recycled view is a TextView made from this same layout.
     */
    public final TextView row(View convertView, ViewGroup parent) {
        return (TextView) (convertView != null ? convertView
                : activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<LogItem> logs = childLogs.get(groups.get(groupPosition).key);
        // A group whose key has no list counts as having zero rows instead of failing.
        return logs == null ? 0 : logs.size();
    }

    @Override
    public LogGroup getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public LogItem getChild(int groupPosition, int childPosition) {
        return childLogs.get(groups.get(groupPosition).key).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView view = row(convertView, parent);
        // For example, title "Today" with filter SWIPE and three rows gives "Today - SWIPE (3)";
        // the enum prints through its toString.
        view.setText(getGroup(groupPosition).title + " - " + filter + " (" + getChildrenCount(groupPosition) + ")");
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LogItem log = getChild(groupPosition, childPosition);
        TextView view = row(convertView, parent);
        // For example, an unsynced qr row with tag T1 at 10:00 reads "QR Scan | T1 | 10:00 |
        // Pending".
        view.setText(label(log.kind) + " | " + log.tag + " | " + log.time + " | " + (log.synced ? "Synced" : "Pending"));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are for display only and cannot be selected.
        return false;
    }
}
