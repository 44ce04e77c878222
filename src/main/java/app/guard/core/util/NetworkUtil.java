package app.guard.core.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.support.v4.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.config.ApiConfig;
import app.util.AppHelper;

/**
 * Device checks, the tag rules and NFC foreground dispatch of the home screen.
 */
public class NetworkUtil extends AppHelper {

    public static boolean isNfcSupported(Context context) {
        return NfcAdapter.getDefaultAdapter(context) != null;
    }

    public static boolean isNfcEnabled(Context context) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions)
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        return true;
    }

    /* ================================ TAG RULES ================================ */

    // The address part of a tag, without surrounding blanks or a trailing '/'
    public static String resolveBaseUrl(String prefix) {
        String base = prefix.trim();
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    // The text after the first '?'
    public static String getTagId(String data) {
        return data.substring(data.indexOf('?') + 1).trim();
    }

    // A valid tag is the configured tag address, '?', and a tag id of letters, digits, '-' or '_'
    public static boolean isValidTag(String data) {
        return data != null && data.startsWith(ApiConfig.TAG_URL + "?") && getTagId(data).matches("[A-Za-z0-9_-]+");
    }

    public static String getTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /* ================================ NFC DISPATCH ================================ */

    /**
     * Sends tags to this activity while it is in front. anyTag: true catches every tag (tags
     * without NDEF data too), false only NDEF tags.
     */
    public static void enableNfcDispatch(Activity activity, NfcAdapter adapter, boolean anyTag) {
        Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, 0);
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            ndef.addDataScheme("http");
            ndef.addDataScheme("https");
        } catch (Exception ignored) {
        }
        IntentFilter[] filters = anyTag
                ? new IntentFilter[]{ndef, new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)}
                : new IntentFilter[]{ndef};
        adapter.enableForegroundDispatch(activity, pendingIntent, filters, null);
    }

    public static void disableNfcDispatch(Activity activity, NfcAdapter adapter) {
        adapter.disableForegroundDispatch(activity);
    }
}
