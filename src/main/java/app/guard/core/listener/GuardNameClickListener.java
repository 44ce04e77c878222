/*
 * Uses one object for two clicks. A click on the view builds a dialog with an editable field
 * filled with the stored guard name. Pressing OK then saves the trimmed text and shows it in the
 * home screen's name view.
 */
package app.guard.core.listener;

import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import common.util.AppUtil;
import io.mytag.livezone.activity.HomeViewActivityNew;
import io.mytag.livezone.restricted.R;

/**
 * Lets the guard type the name that the home screen shows.
 */
public class GuardNameClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

    public final HomeViewActivityNew activity;
    /**
     * Set by the view click and read by the OK click, so OK must come after a view click.
     */
    public EditText nameText;

    public GuardNameClickListener(HomeViewActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A fresh field is built on each click, so text left from an earlier, cancelled dialog is
        // not reused.
        nameText = new EditText(activity);
        nameText.setText(AppUtil.getString(activity, AppUtil.GUARD_NAME));
        new AlertDialog.Builder(activity)
                .setTitle(R.string.guard_name_item_text)
                .setView(nameText)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = nameText.getText().toString().trim();
        // Blank or whitespace-only input leaves both the stored name and the screen unchanged.
        if (name.isEmpty())
            return;
        // The name is saved to preferences first and then shown in the coloured text that marks it
        // as set.
        AppUtil.putString(activity, AppUtil.GUARD_NAME, name);
        activity.guardNameText.setText(name);
        activity.guardNameText.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary2));
    }
}
