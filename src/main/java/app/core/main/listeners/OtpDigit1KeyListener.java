/*
 * The first field has no previous field, so the null makes delete in an empty field 1 leave focus
 * where it is.
 */
package app.core.main.listeners;

import io.mytag.livezone.activity.UserOtpActivityNew;

/**
 * Digit 1 of the activation code.
 */
public class OtpDigit1KeyListener extends OtpDigitKeyListener {

    public OtpDigit1KeyListener(UserOtpActivityNew activity) {
        super(null);
    }
}
