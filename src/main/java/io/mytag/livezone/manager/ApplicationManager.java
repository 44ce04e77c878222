package io.mytag.livezone.manager;

/**
 * Keeps the screen in front that listens to connectivity changes.
 */
public class ApplicationManager {

    public static final ApplicationManager instance = new ApplicationManager();

    public ConnectivityStateReceiver.ConnectivityListener listener;

    public static ApplicationManager getInstance() {
        return instance;
    }

    public void register(ConnectivityStateReceiver.ConnectivityListener listener) {
        this.listener = listener;
    }
}
