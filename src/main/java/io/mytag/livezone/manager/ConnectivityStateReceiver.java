package io.mytag.livezone.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.AppHelper;

/**
 * Hands each change of the network's state to the screen registered with ApplicationManager.
 */
public class ConnectivityStateReceiver extends BroadcastReceiver {

    public interface ConnectivityListener {
        void onConnectionChanged(boolean isConnected);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityListener listener = ApplicationManager.getInstance().listener;
        if (listener != null)
            listener.onConnectionChanged(AppHelper.isConnected(context));
    }
}
