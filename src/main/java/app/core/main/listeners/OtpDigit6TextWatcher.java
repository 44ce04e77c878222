/*
 * The last field has no next field, so the null keeps focus in field 6 after its digit is typed.
 */
package app.core.main.listeners;

import io.mytag.livezone.activity.UserOtpActivityNew;

/**
 * Digit 6 of the activation code.
 */
public class OtpDigit6TextWatcher extends OtpDigitTextWatcher {

    public OtpDigit6TextWatcher(UserOtpActivityNew activity) {
        super(null);
    }
}
