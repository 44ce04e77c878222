package app.guard.core.listener;

import io.mytag.livezone.activity.HomeViewActivityNew;

/**
 * Ends the two seconds in which a second BACK closes the app.
 */
public class BackExitRunnable implements Runnable {

    public final HomeViewActivityNew activity;

    public BackExitRunnable(HomeViewActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.exitPending = false;
    }
}
