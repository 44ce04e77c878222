package app.guard.core.listener;

import android.app.Activity;

/**
 * Tells the guard whether the SOS text was delivered.
 */
public class SmsDeliveredReceiver extends SmsSentReceiver {

    public SmsDeliveredReceiver(Activity activity) {
        super(activity, "SOS delivered", "SOS not delivered");
    }
}
