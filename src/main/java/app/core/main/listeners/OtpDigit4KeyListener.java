/*
 * Delete in an empty field 4 moves focus back to field 3, which must be set on the activity before
 * this is built.
 */
package app.core.main.listeners;

import io.mytag.livezone.activity.UserOtpActivityNew;

/**
 * Digit 4 of the activation code.
 */
public class OtpDigit4KeyListener extends OtpDigitKeyListener {

    public OtpDigit4KeyListener(UserOtpActivityNew activity) {
        super(activity.otpDigit3);
    }
}
