package io.mytag.livezone.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.guard.core.ui.SwipeListener;

/**
 * The daily broadcast that the home screen sets: it starts the update check.
 */
public class Alarm extends BroadcastReceiver {

    // The home screen that runs the check
    public static SwipeListener activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity != null)
            activity.onDateCheck(true, intent);
    }
}
