/*
 * A digit typed in field 5 moves focus to field 6, which must be set on the activity before this
 * is built.
 */
package app.core.main.listeners;

import io.mytag.livezone.activity.UserOtpActivityNew;

/**
 * Digit 5 of the activation code.
 */
public class OtpDigit5TextWatcher extends OtpDigitTextWatcher {

    public OtpDigit5TextWatcher(UserOtpActivityNew activity) {
        super(activity.otpDigit6);
    }
}
