package app.core.main.listeners;

import org.json.JSONObject;

import app.listener.ResultCallback;
import app.util.AppHelper;
import common.util.AppUtil;
import io.mytag.livezone.activity.UserOtpActivityNew;

/**
 * The server's answer to an activation code: on success the token and the device's settings are
 * stored and the backup schedule starts (it opens the home screen); else its message is shown.
 */
public class OtpResponseListener implements ResultCallback {

    public final UserOtpActivityNew activity;

    public OtpResponseListener(UserOtpActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success, Object result) {
        activity.getLoadingDialog().hideLoading();
        JSONObject json = result instanceof JSONObject ? (JSONObject) result : null;
        JSONObject data = AppHelper.getJsonObject(json, "data");
        if (success && data != null && !AppHelper.getString(data, "token").isEmpty()) {
            AppUtil.saveActivation(activity, data);
            activity.scheduleBackup();
        } else {
            String message = AppHelper.getString(json, "message");
            activity.showSnackbar(message.isEmpty() ? "Activation failed. Please try again" : message);
        }
    }
}
