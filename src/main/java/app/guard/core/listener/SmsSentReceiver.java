/*
 * Listens for the result of the SOS text message and shows a short toast with the text for success
 * or failure. SmsDeliveredReceiver reuses it with delivery texts.
 */
package app.guard.core.listener;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Tells the guard whether the SOS text was sent.
 */
public class SmsSentReceiver extends BroadcastReceiver {

    public final Activity activity;
    public final String done, failed;

    public SmsSentReceiver(Activity activity) {
        this(activity, "SOS sent", "SOS could not be sent");
    }

    public SmsSentReceiver(Activity activity, String done, String failed) {
        this.activity = activity;
        this.done = done;
        this.failed = failed;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // RESULT_OK picks done; any other result code, such as a radio or service error, picks
        // failed.
        Toast.makeText(activity, getResultCode() == Activity.RESULT_OK ? done : failed, Toast.LENGTH_SHORT).show();
    }
}
