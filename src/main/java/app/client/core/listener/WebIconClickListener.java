/*
 * Opens the address stored under AppUtil.WEB_URL with ACTION_VIEW; the setting is read on every
 * click, so a changed value takes effect without rebuilding the listener.
 */
package app.client.core.listener;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import common.util.AppUtil;

/**
 * Opens the web page that the device's settings name.
 */
public class WebIconClickListener implements View.OnClickListener {

    public final Activity activity;

    public WebIconClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtil.getString(activity, AppUtil.WEB_URL))));
    }
}
