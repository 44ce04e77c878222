package io.mytag.livezone;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.util.List;
import java.util.concurrent.Callable;

import common.util.AppUtil;
import io.mytag.livezone.activity.HomeViewActivityNew;
import io.mytag.livezone.restricted.R;
import stub.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up: the stand-in server of stubs/ on the port of the app's server_url, and waits
 * for the app's background requests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public StubServer server;
    public Application app;

    @Before
    public void setUp() throws Exception {
        ShadowLog.stream = System.out;
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        server = StubServer.start(Uri.parse(app.getString(R.string.server_url)).getPort(), "stubs/data.json");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * An activated device: a token that the server issued, and the settings of code 123456.
     */
    public void activate(boolean online) {
        server.tokens.add("test-token");
        AppUtil.preferences(app).edit().putString(AppUtil.AUTH_TOKEN, "test-token")
                .putString(AppUtil.GUARD_NAME, "John Smith").putString(AppUtil.SOS_NUMBER, "+15550100")
                .putBoolean(AppUtil.EXIT_ALLOWED, true).putBoolean(AppUtil.ONLINE, online).apply();
    }

    /**
     * The home screen of an activated device with NFC and GPS on and its permissions granted.
     */
    public HomeViewActivityNew home(boolean online) {
        activate(online);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return Robolectric.buildActivity(HomeViewActivityNew.class).setup().get();
    }

    /**
     * The next screen that the activity started, past permission requests.
     */
    public static Intent nextIntent(Activity activity) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null)
            if (intent.getComponent() != null) return intent;
        return null;
    }

    public static String nextScreen(Activity activity) {
        Intent intent = nextIntent(activity);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * The last message that a screen showed in its snackbar.
     */
    public static String lastMessage() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("sync ");
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
