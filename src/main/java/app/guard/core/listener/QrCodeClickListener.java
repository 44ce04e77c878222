package app.guard.core.listener;

import android.app.Activity;
import android.view.View;

import com.google.zxing.integration.android.IntentIntegrator;

/**
 * Starts the QR scanner; its result comes back to the screen's onActivityResult.
 */
public class QrCodeClickListener implements View.OnClickListener {

    public final Activity activity;

    public QrCodeClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new IntentIntegrator(activity).initiateScan();
    }
}
