/*
 * Robolectric tests of device activation against StubServer: the six-digit code on the OTP screen,
 * what a known or an unknown code stores, focus between the digit fields, which screen opens, and
 * the daily backup alarm. Tests that reach the server poll with waitFor, which idles the main
 * looper until the answer has been handled.
 */
package io.mytag.livezone;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import app.database.SurveyDatabase;
import common.util.AppUtil;
import io.mytag.livezone.activity.HomeViewActivityNew;
import io.mytag.livezone.activity.UserOtpActivityNew;
import io.mytag.livezone.restricted.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivationTest extends AppTest {

    public UserOtpActivityNew typeCode(String code) {
        // setup runs the screen through create, start and resume, so its fields and click handlers
        // exist.
        UserOtpActivityNew activity = Robolectric.buildActivity(UserOtpActivityNew.class).setup().get();
        EditText[] fields = {activity.otpDigit1, activity.otpDigit2, activity.otpDigit3, activity.otpDigit4, activity.otpDigit5, activity.otpDigit6};
        // Fills one field per character, so "12345" leaves the sixth field empty; a code must have
        // at most six characters to fit the array.
        for (int i = 0; i < code.length(); i++) fields[i].setText(code.substring(i, i + 1));
        activity.confirmButton.performClick();
        return activity;
    }

    /** Home opens as the only screen of a new task, so back does not return to activation. */
    public static void opensHomeAlone(UserOtpActivityNew activity) {
        Intent home = nextIntent(activity);
        assertEquals(HomeViewActivityNew.class.getName(), home.getComponent().getClassName());
        // Masking with both bits lets other flags be set but requires both of these.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, home.getFlags() & flags);
    }

    @Test
    public void knownCodeActivatesTheDeviceAndOpensHome() throws Exception {
        UserOtpActivityNew activity = typeCode("123456");
        // The answer is delivered through the main looper, so the test polls until the token has
        // been stored.
        waitFor(() -> AppUtil.getAuthToken(app) != null);
        assertTrue(server.tokens.contains(AppUtil.getAuthToken(app)));
        assertEquals("+15550100", AppUtil.getSos(app));
        assertEquals("North Gate", AppUtil.getString(app, AppUtil.INIT_LOCATION_NAME));
        assertTrue(AppUtil.isExitAllowed(app) && AppUtil.isOnline(app));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Activation schedules a repeating alarm with a one-day interval;
        // backupAlarmCopiesTheDatabase fires that same alarm.
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().getIntervalMs());

        opensHomeAlone(activity);
        HomeViewActivityNew home = Robolectric.buildActivity(HomeViewActivityNew.class).setup().get();
        assertEquals("John Smith", ((TextView) home.findViewById(R.id.textview_guard)).getText().toString());
    }

    @Test
    public void unknownCodeShowsTheServersMessageAndStoresNothing() throws Exception {
        UserOtpActivityNew activity = typeCode("999999");
        // Waits for the refusal text that the server sent to become the screen's latest message.
        waitFor(() -> "Invalid activation code".equals(lastMessage()));
        assertNull(AppUtil.getAuthToken(app));
        assertNull(nextScreen(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void incompleteCodeSendsNothing() {
        typeCode("12345");
        assertEquals("Please enter the six-digit code", lastMessage());
        // UploadClient.add logs "REQUEST START" for each request, so no such log line means
        // nothing was queued through it.
        assertTrue(ShadowLog.getLogsForTag(AppUtil.TAG).stream().noneMatch(l -> l.msg.contains("REQUEST START")));
    }

    @Test
    public void focusFollowsTheDigits() {
        UserOtpActivityNew activity = Robolectric.buildActivity(UserOtpActivityNew.class).setup().get();
        activity.otpDigit1.setText("1");
        assertTrue(activity.otpDigit2.hasFocus());
        // A delete key in the empty second field moves focus back to the first field.
        activity.otpDigit2.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertTrue(activity.otpDigit1.hasFocus());
    }

    @Test
    public void activationDecidesWhichScreenOpens() {
        HomeViewActivityNew home = Robolectric.buildActivity(HomeViewActivityNew.class).setup().get();
        // Without a token, the home screen finishes itself and starts the activation screen.
        assertTrue(home.isFinishing());
        assertEquals(UserOtpActivityNew.class.getName(), nextScreen(home));

        activate(true);
        opensHomeAlone(Robolectric.buildActivity(UserOtpActivityNew.class).setup().get());
    }

    @Test
    public void backupAlarmCopiesTheDatabase() throws Exception {
        UserOtpActivityNew activity = typeCode("123456");
        waitFor(() -> AppUtil.getAuthToken(app) != null);
        new SurveyDatabase(app).insert(true, SyncTest.swipe("T100"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Fires the alarm's PendingIntent directly instead of waiting a day.
        alarms.peekNextScheduledAlarm().operation.send();
        // The copy counts as done once the backup under MyTAG on external storage is as long as
        // the database.
        waitFor(() -> new File(Environment.getExternalStorageDirectory(), "MyTAG/" + SurveyDatabase.NAME).length()
                == app.getDatabasePath(SurveyDatabase.NAME).length());
    }
}
