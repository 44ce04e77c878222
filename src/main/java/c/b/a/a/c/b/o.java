package c.b.a.a.c.b;

import android.content.Context;

import common.util.AppUtil;

/**
 * The AppUtil helper under the short name that the home and survey screens call.
 */
public class o {

    public static void c(String msg) { AppUtil.log(msg); }

    public static void a(String tag, String msg) { AppUtil.log(tag, msg); }

    public static String h(Context context) { return AppUtil.getAuthToken(context); }

    public static String e(Context context) { return AppUtil.getSos(context); }

    public static boolean i(Context context) { return AppUtil.isExitAllowed(context); }

    public static String b(Context context) { return AppUtil.getString(context, AppUtil.GUARD_NAME); }

    // Date of the last update check, dd/MM/yyyy
    public static String a(Context context) { return AppUtil.getString(context, AppUtil.LAST_CHECK_DATE); }

    public static String f(Context context) { return AppUtil.getString(context, AppUtil.SWIPE_NUMBER); }

    public static void b(Context context, String swipeNumber) { AppUtil.putString(context, AppUtil.SWIPE_NUMBER, swipeNumber); }

    public static boolean j(Context context) { return AppUtil.isOnline(context); }
}
