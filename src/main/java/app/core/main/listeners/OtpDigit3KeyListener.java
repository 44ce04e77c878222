/*
 * Delete in an empty field 3 moves focus back to field 2, which must be set on the activity before
 * this is built.
 */
package app.core.main.listeners;

import io.mytag.livezone.activity.UserOtpActivityNew;

/**
 * Digit 3 of the activation code.
 */
public class OtpDigit3KeyListener extends OtpDigitKeyListener {

    public OtpDigit3KeyListener(UserOtpActivityNew activity) {
        super(activity.otpDigit2);
    }
}
