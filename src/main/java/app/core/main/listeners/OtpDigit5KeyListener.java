/*
 * Delete in an empty field 5 moves focus back to field 4, which must be set on the activity before
 * this is built.
 */
package app.core.main.listeners;

import io.mytag.livezone.activity.UserOtpActivityNew;

/**
 * Digit 5 of the activation code.
 */
public class OtpDigit5KeyListener extends OtpDigitKeyListener {

    public OtpDigit5KeyListener(UserOtpActivityNew activity) {
        super(activity.otpDigit4);
    }
}
