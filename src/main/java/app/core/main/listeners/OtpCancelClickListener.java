package app.core.main.listeners;

import app.guard.core.listener.CancelClickListener;
import io.mytag.livezone.activity.UserOtpActivityNew;

/**
 * Cancel of the activation screen's no-permission layout.
 */
public class OtpCancelClickListener extends CancelClickListener {

    public OtpCancelClickListener(UserOtpActivityNew activity) {
        super(activity);
    }
}
