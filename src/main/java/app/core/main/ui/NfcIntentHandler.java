package app.core.main.ui;

import android.content.Intent;

/**
 * A screen that answers a tag read while it is in front.
 */
public interface NfcIntentHandler {
    void handleIntent(Intent intent);
}
