/*
 * Reads the six digit fields in order, trims each and joins them. Only an exact six-digit result
 * is stored in otpCode and sent through submitOtp; anything else shows a message and sends
 * nothing. For example, "1", "2", " 3", "4", "5", "6" gives "123456", while one empty field leaves
 * five digits and stops.
 */
package app.core.main.listeners;

import android.view.View;
import android.widget.EditText;

import io.mytag.livezone.activity.UserOtpActivityNew;

/**
 * Confirm: joins the six digits and sends the code; an incomplete code only shows a message.
 */
public class OtpConfirmClickListener implements View.OnClickListener {

    public final UserOtpActivityNew activity;

    public OtpConfirmClickListener(UserOtpActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        StringBuilder code = new StringBuilder();
        for (EditText digit : new EditText[]{activity.otpDigit1, activity.otpDigit2, activity.otpDigit3,
                activity.otpDigit4, activity.otpDigit5, activity.otpDigit6})
            code.append(digit.getText().toString().trim());
        if (!code.toString().matches("\\d{6}")) {
            activity.showSnackbar("Please enter the six-digit code");
            return;
        }
        activity.otpCode = code.toString();
        UserOtpActivityNew.submitOtp(activity);
    }
}
