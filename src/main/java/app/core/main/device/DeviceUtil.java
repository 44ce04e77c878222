/*
 * Small helpers for two screens: getAppVersion gives the installed versionName, or "" if the
 * package lookup throws. The two NFC methods pass their arguments unchanged to NetworkUtil's
 * dispatch methods.
 */
package app.core.main.device;

import android.app.Activity;
import android.content.Context;
import android.nfc.NfcAdapter;

import app.guard.core.util.NetworkUtil;

/**
 * The app's version and NFC dispatch for the activation and logs screens.
 */
public class DeviceUtil {

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static void enableNfc(Activity activity, NfcAdapter adapter, boolean anyTag) {
        NetworkUtil.enableNfcDispatch(activity, adapter, anyTag);
    }

    public static void disableNfc(Activity activity, NfcAdapter adapter) {
        NetworkUtil.disableNfcDispatch(activity, adapter);
    }
}
