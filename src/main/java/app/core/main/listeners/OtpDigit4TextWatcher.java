/*
 * A digit typed in field 4 moves focus to field 5, which must be set on the activity before this
 * is built.
 */
package app.core.main.listeners;

import io.mytag.livezone.activity.UserOtpActivityNew;

/**
 * Digit 4 of the activation code.
 */
public class OtpDigit4TextWatcher extends OtpDigitTextWatcher {

    public OtpDigit4TextWatcher(UserOtpActivityNew activity) {
        super(activity.otpDigit5);
    }
}
