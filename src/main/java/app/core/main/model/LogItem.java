package app.core.main.model;

/**
 * One row of the swipe logs: what it is (nfc, qr, incident or survey), its tag, its time and
 * whether it reached the server.
 */
public class LogItem {
    public String kind;
    public String tag;
    public String time;
    public boolean synced;

    public LogItem(String kind, String tag, String time, boolean synced) {
        this.kind = kind;
        this.tag = tag;
        this.time = time;
        this.synced = synced;
    }
}
