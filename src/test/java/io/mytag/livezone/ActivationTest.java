package io.mytag.livezone;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import common.util.AppUtil;
import io.mytag.livezone.activity.HomeViewActivityNew;
import io.mytag.livezone.activity.UserOtpActivityNew;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ActivationTest extends AppTest {

    public UserOtpActivityNew typeCode(String code) {
        UserOtpActivityNew activity = Robolectric.buildActivity(UserOtpActivityNew.class).setup().get();
        EditText[] fields = {activity.otpDigit1, activity.otpDigit2, activity.otpDigit3, activity.otpDigit4, activity.otpDigit5, activity.otpDigit6};
        for (int i = 0; i < code.length(); i++) fields[i].setText(code.substring(i, i + 1));
        activity.confirmButton.performClick();
        return activity;
    }

    @Test
    public void knownCodeActivatesAndOpensHome() throws Exception {
        UserOtpActivityNew activity = typeCode("123456");
        waitFor(() -> AppUtil.getAuthToken(app) != null);
        assertEquals("John Smith", AppUtil.getString(app, AppUtil.GUARD_NAME));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeViewActivityNew.class.getName(), next.getComponent().getClassName());
    }
}
