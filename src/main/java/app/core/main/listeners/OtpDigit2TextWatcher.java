/*
 * A digit typed in field 2 moves focus to field 3, which must be set on the activity before this
 * is built.
 */
package app.core.main.listeners;

import io.mytag.livezone.activity.UserOtpActivityNew;

/**
 * Digit 2 of the activation code.
 */
public class OtpDigit2TextWatcher extends OtpDigitTextWatcher {

    public OtpDigit2TextWatcher(UserOtpActivityNew activity) {
        super(activity.otpDigit3);
    }
}
