/*
 * Delete in an empty field 6 moves focus back to field 5, which must be set on the activity before
 * this is built.
 */
package app.core.main.listeners;

import io.mytag.livezone.activity.UserOtpActivityNew;

/**
 * Digit 6 of the activation code.
 */
public class OtpDigit6KeyListener extends OtpDigitKeyListener {

    public OtpDigit6KeyListener(UserOtpActivityNew activity) {
        super(activity.otpDigit5);
    }
}
