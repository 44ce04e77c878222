/*
 * Writes debug logs and reads and writes the device's settings in one private SharedPreferences
 * file, under the key constants declared here. saveActivation fills the settings from the server's
 * activation answer in one edit, and the getters read them back. A missing key reads as an empty
 * string or false, except the token, which reads as null.
 */
package common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

/**
 * Log helpers and the device's settings, kept in the SharedPreferences file
 * "SHARED_PREFERENCE_IO_TAG".
 */
public class AppUtil {

    public static final String TAG = "GuardApp";
    public static final String PREFERENCES = "SHARED_PREFERENCE_IO_TAG";

    public static final String AUTH_TOKEN = "AUTH_TOKEN";
    public static final String SOS_NUMBER = "SOS_NUMBER";
    public static final String INIT_LOCATION_NAME = "INIT_LOCATION_NAME";
    public static final String EXIT_ALLOWED = "EXIT_ALLOWED";
    public static final String GUARD_NAME = "GUARD_NAME";
    public static final String ONLINE = "ONLINE";
    public static final String WEB_URL = "WEB_URL";
    public static final String LAST_CHECK_DATE = "LAST_CHECK_DATE";
    public static final String SWIPE_NUMBER = "SWIPE_NUMBER";

    /**
     * String.valueOf turns a null message into the text "null", so Log.d is never handed null.
     */
    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(TAG, tag + ": " + msg);
    }

    public static void logWithTag(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as an empty string, so callers cannot tell an unset value from an empty
     * one.
     */
    public static String getString(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a read
     * right after sees the new value.
     */
    public static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    // Null until the device is activated
    public static String getAuthToken(Context context) {
        // The default here is null, unlike getString, so an absent token is told apart from an
        // empty one.
        return preferences(context).getString(AUTH_TOKEN, null);
    }

    public static String getSos(Context context) {
        return getString(context, SOS_NUMBER);
    }

    public static boolean isExitAllowed(Context context) {
        return preferences(context).getBoolean(EXIT_ALLOWED, false);
    }

    public static boolean isOnline(Context context) {
        return preferences(context).getBoolean(ONLINE, false);
    }

    public static String getGuardName(Context context) {
        return getString(context, GUARD_NAME);
    }

    // Date of the last update check, dd/MM/yyyy
    public static String getLastCheckDate(Context context) {
        return getString(context, LAST_CHECK_DATE);
    }

    public static String getSwipeNumber(Context context) {
        return getString(context, SWIPE_NUMBER);
    }

    public static void setSwipeNumber(Context context, String swipeNumber) {
        putString(context, SWIPE_NUMBER, swipeNumber);
    }

    /**
     * Stores the token and the settings of an activation answer's "data" object.
     */
    public static void saveActivation(Context context, JSONObject data) {
        // One editor with a single apply, so all seven settings land together. optString gives an
        // empty string and optBoolean gives false for a missing field, so an answer without
        // "token" stores an empty token, not null.
        preferences(context).edit()
                .putString(AUTH_TOKEN, data.optString("token"))
                .putString(GUARD_NAME, data.optString("guard_name"))
                .putString(SOS_NUMBER, data.optString("sos"))
                .putString(INIT_LOCATION_NAME, data.optString("location_name"))
                .putBoolean(EXIT_ALLOWED, data.optBoolean("exit_allowed"))
                .putBoolean(ONLINE, data.optBoolean("online"))
                .putString(WEB_URL, data.optString("web_url"))
                .apply();
    }
}
