/*
 * Robolectric tests of an activated device's home screen: the SOS text, the settings icon, the
 * guard-name dialog, the GPS prompt, the retry layout after a refused permission, the double-back
 * exit and the SMS receiver across pause and resume. Most tests start from AppTest.home, which
 * grants the permissions and turns on NFC and GPS. The others set up only what their case needs,
 * so the screen takes another path. Results are checked through ShadowToast, ShadowDialog and
 * lastMessage after idling the main looper.
 */
package io.mytag.livezone;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.*;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import com.android.internal.telephony.ISms;

import common.util.AppUtil;
import io.mytag.livezone.activity.HomeViewActivityNew;
import io.mytag.livezone.restricted.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeScreenTest extends AppTest {

    /** Names the place of the coordinates it is given. */
    @Implements(Geocoder.class)
    public static class NearGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.US);
            // For 51.5 and -0.1 this gives "Gate 51.5,-0.1", the place named in the expected SOS
            // text.
            a.setAddressLine(0, "Gate " + lat + "," + lng);
            return Collections.singletonList(a);
        }
    }

    static final String[] SMS = {Manifest.permission.SEND_SMS};

    static ShadowLooper looper() {
        return shadowOf(Looper.getMainLooper());
    }

    ShadowLocationManager locations() {
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    /** Drops the activities started so far (permission requests among them). */
    static void drain(Activity a) {
        while (shadowOf(a).getNextStartedActivity() != null) ;
    }

    /**
     * Sends the broadcast that an SMS sent or delivered report would, with RESULT_OK as its
     * initial result. It then idles so the screen's receiver runs before the latest toast is
     * checked.
     */
    void smsResult(String action, String toast) {
        app.sendOrderedBroadcast(new Intent(action), null, null, null, Activity.RESULT_OK, null, null);
        looper().idle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = NearGeocoder.class)
    public void sosTextGoesToTheStoredNumber() {
        // a phone: an SMS service for SmsManager to ask the subscription of
        ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDeepProxy(ISms.class));
        HomeViewActivityNew home = home(true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.1);
        locations().simulateLocation(fix); // the last location
        looper().idle();
        // Answers permission request 0 as granted, and the test expects this to send the SOS text.
        home.onRequestPermissionsResult(0, SMS, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        assertEquals("+15550100", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("Emergency SOS\nI have made an emergency call near: Gate 51.5,-0.1",
                sms.getLastSentTextMessageParams().getText());
        smsResult("SMS_SENT", "SOS sent");
        smsResult("SMS_DELIVERED", "SOS delivered");

        sms.clearLastSentTextMessageParams();
        // commit writes synchronously, so the number is gone before the next grant.
        AppUtil.preferences(app).edit().remove(AppUtil.SOS_NUMBER).commit();
        home.onRequestPermissionsResult(0, SMS, new int[]{PackageManager.PERMISSION_GRANTED});
        // With no stored number, the screen shows a message and sends no text.
        assertEquals("Please Enter a Valid Phone Number", lastMessage());
        assertNull(sms.getLastSentTextMessageParams());
    }

    @Test
    public void settingsIconOpensDeviceSettings() {
        HomeViewActivityNew home = home(true);
        // Drops the permission-request starts, so the next started activity is the one that the
        // click opens.
        drain(home);
        home.findViewById(R.id.imageview_header_settings).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    /**
     * Depth-first search for the first EditText in a view tree, returning null when there is none.
     * The loop stops at the first child subtree that yields one.
     */
    static EditText editText(View v) {
        EditText e = v instanceof EditText ? (EditText) v : null;
        for (int i = 0; e == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            e = editText(((ViewGroup) v).getChildAt(i));
        return e;
    }

    @Test
    public void guardTypesTheNameTheScreenShows() {
        assertEquals("John Smith", home(true).guardNameText.getText().toString());
        AppUtil.preferences(app).edit().remove(AppUtil.GUARD_NAME).commit();
        HomeViewActivityNew home = Robolectric.buildActivity(HomeViewActivityNew.class).setup().get();
        TextView name = home.findViewById(R.id.textview_guard);
        // With no stored name, the label shows the guard_name_item_text string.
        assertEquals(home.getString(R.string.guard_name_item_text), name.getText().toString());

        name.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's text field is found by its type by walking the window's views.
        editText(dialog.getWindow().getDecorView()).setText("Ann Lee");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        looper().idle();
        assertEquals("Ann Lee", name.getText().toString());
        assertEquals("Ann Lee", AppUtil.getString(app, AppUtil.GUARD_NAME));
    }

    AlertDialog gpsDialog() {
        // Each call builds a new home screen, which shows the GPS dialog again because GPS stays
        // off.
        drain(Robolectric.buildActivity(HomeViewActivityNew.class).setup().get());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Please Turn ON your GPS", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void gpsOffAsksToTurnItOn() {
        activate(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        AlertDialog dialog = gpsDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        looper().idle();
        // The positive button opens the location settings, and the intent is read from the
        // application rather than the activity.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        dialog = gpsDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        looper().idle();
        assertFalse(dialog.isShowing());
        // Cancel only dismisses the dialog and starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void refusedPermissionShowsLayoutToRetryOrCancel() {
        HomeViewActivityNew home = home(true);
        View layout = home.findViewById(R.id.no_permission_layout);
        assertEquals(View.GONE, layout.getVisibility());
        // Request code 1 answered as denied makes the no-permission layout visible.
        home.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, layout.getVisibility());

        PermissionsRequest before = shadowOf(home).getLastRequestedPermission();
        home.findViewById(R.id.no_permission_button).performClick();
        PermissionsRequest retry = shadowOf(home).getLastRequestedPermission();
        // A new request object shows that the retry button asked again, with code 1 and the
        // screen's full requiredPermissions.
        assertNotSame(before, retry);
        assertEquals(1, retry.requestCode);
        assertArrayEquals(home.requiredPermissions, retry.requestedPermissions);

        home.findViewById(R.id.cancel_button).performClick();
        assertEquals(View.GONE, layout.getVisibility());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        HomeViewActivityNew home = home(true);
        // The flag changes after the screen is built, so the test expects it to be read at each
        // back press.
        AppUtil.preferences(app).edit().putBoolean(AppUtil.EXIT_ALLOWED, false).commit();
        int toasts = ShadowToast.shownToastCount();
        home.onBackPressed();
        home.onBackPressed();
        // While exit is locked, back shows no toast and does not finish the screen.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(home.isFinishing());

        AppUtil.preferences(app).edit().putBoolean(AppUtil.EXIT_ALLOWED, true).commit();
        home.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // After two seconds the next press falls outside the window, so it shows the toast again
        // instead of exiting, which makes two toasts in all.
        looper().idleFor(Duration.ofSeconds(2));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        looper().idleFor(Duration.ofSeconds(1));
        // One second after the last toast, this press is inside the window, so the screen
        // finishes.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void pauseAndResumeWhileExitIsLockedKeepOneSmsReceiver() {
        activate(true);
        AppUtil.preferences(app).edit().putBoolean(AppUtil.EXIT_ALLOWED, false).commit();
        ActivityController<HomeViewActivityNew> home = Robolectric.buildActivity(HomeViewActivityNew.class).setup();
        // The pause and resume cycle must leave exactly one receiver for SMS_SENT, not a second
        // one.
        home.pause().resume();
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("SMS_SENT")).size());
    }
}
