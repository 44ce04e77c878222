/*
 * A digit typed in field 1 moves focus to field 2, which must be set on the activity before this
 * is built.
 */
package app.core.main.listeners;

import io.mytag.livezone.activity.UserOtpActivityNew;

/**
 * Digit 1 of the activation code.
 */
public class OtpDigit1TextWatcher extends OtpDigitTextWatcher {

    public OtpDigit1TextWatcher(UserOtpActivityNew activity) {
        super(activity.otpDigit2);
    }
}
