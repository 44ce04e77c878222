package app.core.main.model;

/**
 * A group of the swipe logs list; key names its rows in the child map.
 */
public class LogGroup {
    public String key;
    public String title;
    public String note;
    public String checkedAt;
    public String extra;

    public LogGroup(String key, String title, String note, String checkedAt, String extra) {
        this.key = key;
        this.title = title;
        this.note = note;
        this.checkedAt = checkedAt;
        this.extra = extra;
    }
}
