/*
 * Delete in an empty field 2 moves focus back to field 1, which must be set on the activity before
 * this is built.
 */
package app.core.main.listeners;

import io.mytag.livezone.activity.UserOtpActivityNew;

/**
 * Digit 2 of the activation code.
 */
public class OtpDigit2KeyListener extends OtpDigitKeyListener {

    public OtpDigit2KeyListener(UserOtpActivityNew activity) {
        super(activity.otpDigit1);
    }
}
