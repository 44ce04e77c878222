package app.core.main.listeners;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Delete in an empty field of the activation code moves the focus back to the previous field.
 */
public class OtpDigitKeyListener implements View.OnKeyListener {

    // The previous field, or null before the first one
    public final View previous;

    public OtpDigitKeyListener(View previous) {
        this.previous = previous;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                && ((EditText) v).getText().length() == 0 && previous != null) {
            previous.requestFocus();
        }
        return false;
    }
}
