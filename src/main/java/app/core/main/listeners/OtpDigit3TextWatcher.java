/*
 * A digit typed in field 3 moves focus to field 4, which must be set on the activity before this
 * is built.
 */
package app.core.main.listeners;

import io.mytag.livezone.activity.UserOtpActivityNew;

/**
 * Digit 3 of the activation code.
 */
public class OtpDigit3TextWatcher extends OtpDigitTextWatcher {

    public OtpDigit3TextWatcher(UserOtpActivityNew activity) {
        super(activity.otpDigit4);
    }
}
