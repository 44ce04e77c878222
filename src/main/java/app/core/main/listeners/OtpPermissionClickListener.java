package app.core.main.listeners;

import android.Manifest;

import app.guard.core.listener.RetryPermissionClickListener;
import io.mytag.livezone.activity.UserOtpActivityNew;

/**
 * The activation screen's retry button: asks again for the permissions it asked for at start.
 */
public class OtpPermissionClickListener extends RetryPermissionClickListener {

    public OtpPermissionClickListener(UserOtpActivityNew activity) {
        super(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS,
                Manifest.permission.CAMERA}, 101);
    }
}
