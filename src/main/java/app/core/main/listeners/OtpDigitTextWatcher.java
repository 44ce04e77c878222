package app.core.main.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * A digit typed in one field of the activation code moves the focus to the next field.
 */
public class OtpDigitTextWatcher implements TextWatcher {

    // The next field, or null after the last one
    public final View next;

    public OtpDigitTextWatcher(View next) {
        this.next = next;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() == 1 && next != null)
            next.requestFocus();
    }
}
