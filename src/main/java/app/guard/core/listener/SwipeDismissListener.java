/*
 * Runs when the swipe dialog closes after the pending records were sent. It clears the screen's
 * dialog reference and passes the held scan result on to handleScanResult.
 */
package app.guard.core.listener;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import io.mytag.livezone.activity.HomeViewActivityNew;

/**
 * Once the swipe dialog has sent the pending records, the scan that waited for it is handled.
 */
public class SwipeDismissListener implements DialogInterface.OnDismissListener {

    public final HomeViewActivityNew activity;
    public final Intent result;
    public final int resultCode;
    public final int requestCode;

    public SwipeDismissListener(HomeViewActivityNew activity, Intent result, int resultCode, int requestCode) {
        this.activity = activity;
        this.result = result;
        this.resultCode = resultCode;
        this.requestCode = requestCode;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the reference lets the screen show a new swipe dialog later.
        activity.swipeDialog = null;
        // RESULT_OK marks a QR scanner result, which keeps its request code. Anything else is
        // treated as NFC with request code 0.
        boolean qr = resultCode == Activity.RESULT_OK;
        activity.handleScanResult(result, qr ? "qr" : "nfc", qr ? requestCode : 0);
    }
}
