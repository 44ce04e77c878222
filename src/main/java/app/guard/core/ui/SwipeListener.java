package app.guard.core.ui;

/**
 * Receives the daily update check.
 */
public interface SwipeListener {
    void onDateCheck(boolean c, Object obj);
}
