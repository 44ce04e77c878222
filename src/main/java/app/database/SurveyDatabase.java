/*
 * Keeps the app's offline data in one SQLite file. Swipes, incidents and survey answers wait there
 * until they are uploaded, and question sets are cached per tag. saveItem picks the table from the
 * item's runtime type and writes its fields and its status name. The read methods turn a full row
 * back into a model object, getUnsyncedItems gathers every row whose status is not SYNCED, and
 * deleteOldest trims a table from the lowest id up. The log queries all return four columns in the
 * same order, so logs can map each row onto a LogItem. All methods share the one writable handle
 * opened in the constructor, until close() is called.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import app.core.main.model.LogItem;
import app.model.Incident;
import app.model.QuestionSet;
import app.model.SurveyAnswer;
import app.model.Swipe;
import app.model.UploadItem;

/**
 * The local store: swipes, incidents, question sets and survey answers. A record stays pending
 * (status other than SYNCED) until the web service has it.
 */
public class SurveyDatabase extends SQLiteOpenHelper {

    /**
     * Every instance opens this same file under the app's database directory.
     */
    public static final String NAME = "survey.db";
    /**
     * Must equal the name() of the models' synced status, because statuses are stored as enum
     * names and the pending queries compare against this text.
     */
    public static final String SYNCED = "SYNCED";

    public SQLiteDatabase database;

    /**
     * onCreate runs only when the file does not exist yet. The writable handle is opened here, at
     * construction, so each new instance opens the file straight away.
     */
    public SurveyDatabase(Context context) {
        super(context, NAME, null, 1);
        database = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Status columns hold enum names as text. Ids are AUTOINCREMENT, so a lower id always
        // means an older row, which the ORDER BY id queries and deleteOldest rely on.
        db.execSQL("CREATE TABLE swipes (id INTEGER PRIMARY KEY AUTOINCREMENT, tag_id TEXT, stag_id TEXT, latitude REAL, longitude REAL, data TEXT, timestamp TEXT, source TEXT, status TEXT)");
        db.execSQL("CREATE TABLE incidents (id INTEGER PRIMARY KEY AUTOINCREMENT, description TEXT, date TEXT, media_type TEXT, media_path TEXT, fallback_media_path TEXT, status TEXT)");
        // One row per tag, because tag_id is the key, so saveQuestionSet's replace overwrites an
        // earlier set for the same tag.
        db.execSQL("CREATE TABLE question_sets (tag_id TEXT PRIMARY KEY, json TEXT)");
        db.execSQL("CREATE TABLE survey_answers (id INTEGER PRIMARY KEY AUTOINCREMENT, tag_id TEXT, stag_id TEXT, question_set_id INTEGER, date TEXT, survey_response TEXT, attachments TEXT, status TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * insert: true adds a new row and sets item.id, false updates the row of item.id;
     * close: true closes the database afterwards. Returns the row id.
     */
    public long saveItem(boolean insert, UploadItem item, boolean close) {
        // Only three kinds are handled. Anything that is neither a Swipe nor an Incident is cast
        // to SurveyAnswer, and that cast throws ClassCastException if it is not one.
        ContentValues values = new ContentValues();
        String table;
        if (item instanceof Swipe) {
            Swipe swipe = (Swipe) item;
            table = "swipes";
            values.put("tag_id", swipe.tagId);
            values.put("stag_id", swipe.stagId);
            values.put("latitude", swipe.latitude);
            values.put("longitude", swipe.longitude);
            values.put("data", swipe.data);
            values.put("timestamp", swipe.timestamp);
            values.put("source", swipe.source);
            // Calling name() means a null status throws NullPointerException before anything is
            // written.
            values.put("status", swipe.status.name());
        } else if (item instanceof Incident) {
            Incident incident = (Incident) item;
            table = "incidents";
            values.put("description", incident.description);
            values.put("date", incident.date);
            values.put("media_type", incident.mediaType.name());
            values.put("media_path", incident.mediaPath);
            values.put("fallback_media_path", incident.fallbackMediaPath);
            values.put("status", incident.syncStatus.name());
        } else {
            SurveyAnswer answer = (SurveyAnswer) item;
            table = "survey_answers";
            values.put("tag_id", answer.tagId);
            values.put("stag_id", answer.stagId);
            values.put("question_set_id", answer.questionSetId);
            values.put("date", answer.date);
            values.put("survey_response", answer.surveyResponse);
            values.put("attachments", answer.attachments);
            values.put("status", answer.syncStatus.name());
        }
        // On insert, id becomes the new rowid, or -1 when SQLite rejects the row. On update, the
        // row with item.id is rewritten and id is unchanged, and no row changes if that id does
        // not exist.
        if (insert)
            item.id = database.insert(table, null, values);
        else
            database.update(table, values, "id=?", new String[]{String.valueOf(item.id)});
        // close() shuts the shared handle, so the database field of this instance cannot be used
        // for queries afterwards.
        if (close)
            close();
        return item.id;
    }

    /**
     * close: true closes the database afterwards. Returns the new row id.
     */
    public long insert(boolean close, Swipe swipe) {
        return saveItem(true, swipe, close);
    }

    /**
     * swipesOnly: true gives the pending swipes alone, false every pending record.
     */
    public List<UploadItem> getUnsyncedItems(boolean swipesOnly) {
        List<UploadItem> items = new ArrayList<>();
        String[] args = {SYNCED};
        // status<>? also skips rows whose status is NULL, because a comparison with NULL is never
        // true in SQL.
        Cursor cursor = database.rawQuery("SELECT * FROM swipes WHERE status<>? ORDER BY id", args);
        while (cursor.moveToNext()) items.add(readSwipe(cursor));
        cursor.close();
        // The result holds all pending swipes by id, then incidents, then survey answers, so
        // swipes come first whatever their age.
        if (!swipesOnly) {
            cursor = database.rawQuery("SELECT * FROM incidents WHERE status<>? ORDER BY id", args);
            while (cursor.moveToNext()) items.add(readIncident(cursor));
            cursor.close();
            cursor = database.rawQuery("SELECT * FROM survey_answers WHERE status<>? ORDER BY id", args);
            while (cursor.moveToNext()) items.add(readSurveyAnswer(cursor));
            cursor.close();
        }
        return items;
    }

    /**
     * swipesOnly: true gives the pending swipes alone, false every pending record.
     */
    public List<UploadItem> getRecords(boolean swipesOnly) {
        return getUnsyncedItems(swipesOnly);
    }

    /**
     * Deletes at most limit incidents, oldest first; includePending: false keeps those not synced.
     */
    public int deleteIncidents(int limit, boolean includePending) {
        return deleteOldest("incidents", limit, includePending);
    }

    /**
     * Deletes at most limit survey answers, oldest first; includePending: false keeps those not synced.
     */
    public int deleteSurveyAnswers(int limit, boolean includePending) {
        return deleteOldest("survey_answers", limit, includePending);
    }

    public int deleteOldest(String table, int limit, boolean includePending) {
        // '%' matches any non-NULL status, so includePending true deletes whatever the sync state;
        // otherwise only SYNCED rows qualify. Example: limit 10 with includePending false, on ids
        // 1 to 30 where only 5, 8 and 12 are synced, deletes just those three.
        String status = includePending ? "%" : SYNCED;
        // The sub-select picks the oldest matching ids up to the limit, and the return value is
        // the number of rows actually removed.
        return database.delete(table, "id IN (SELECT id FROM " + table + " WHERE status LIKE ? ORDER BY id LIMIT ?)",
                new String[]{status, String.valueOf(limit)});
    }

    /**
     * The question set of a tag, or null when none is stored.
     */
    public QuestionSet getQuestionSet(String tagId) {
        Cursor cursor = database.rawQuery("SELECT json FROM question_sets WHERE tag_id=?", new String[]{String.valueOf(tagId)});
        // Only the first row is read. tag_id is the primary key, so there is at most one.
        QuestionSet questionSet = cursor.moveToFirst() ? new QuestionSet(tagId, cursor.getString(0)) : null;
        cursor.close();
        return questionSet;
    }

    public void saveQuestionSet(String tagId, String json) {
        ContentValues values = new ContentValues();
        values.put("tag_id", tagId);
        values.put("json", json);
        // CONFLICT_REPLACE removes the old row for this tag and inserts the new one, so the latest
        // download always wins.
        database.insertWithOnConflict("question_sets", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Expects a cursor over every column of swipes, as from SELECT *. A missing column throws
     * IllegalArgumentException, and unknown status text throws from valueOf.
     */
    public Swipe readSwipe(Cursor cursor) {
        Swipe swipe = new Swipe(text(cursor, "tag_id"), text(cursor, "stag_id"),
                cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")),
                cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")),
                text(cursor, "data"), text(cursor, "timestamp"), Swipe.Status.valueOf(text(cursor, "status")));
        swipe.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        // source is not a constructor argument, so it is set after the object is built.
        swipe.source = text(cursor, "source");
        return swipe;
    }

    public Incident readIncident(Cursor cursor) {
        Incident incident = new Incident();
        incident.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        incident.description = text(cursor, "description");
        incident.date = text(cursor, "date");
        incident.mediaType = Incident.MediaType.valueOf(text(cursor, "media_type"));
        incident.mediaPath = text(cursor, "media_path");
        incident.fallbackMediaPath = text(cursor, "fallback_media_path");
        incident.syncStatus = Incident.SyncStatus.valueOf(text(cursor, "status"));
        return incident;
    }

    public SurveyAnswer readSurveyAnswer(Cursor cursor) {
        SurveyAnswer answer = new SurveyAnswer();
        answer.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        answer.tagId = text(cursor, "tag_id");
        answer.stagId = text(cursor, "stag_id");
        answer.questionSetId = cursor.getLong(cursor.getColumnIndexOrThrow("question_set_id"));
        answer.date = text(cursor, "date");
        answer.surveyResponse = text(cursor, "survey_response");
        answer.attachments = text(cursor, "attachments");
        answer.syncStatus = SurveyAnswer.SyncStatus.valueOf(text(cursor, "status"));
        return answer;
    }

    /**
     * Looks the column up by name on each call, so it works whatever the column order of the
     * query.
     */
    public static String text(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    /* ================================ SWIPE LOGS ================================ */

    public List<LogItem> getSwipeLogs() {
        // Newest first. The first column is the source, which becomes each item's kind because
        // logs gets null.
        return logs(null, "SELECT source, tag_id, timestamp, status FROM swipes WHERE source=? ORDER BY id DESC", Swipe.SOURCE_NFC);
    }

    public List<LogItem> getQrLogs() {
        return logs(null, "SELECT source, tag_id, timestamp, status FROM swipes WHERE source=? ORDER BY id DESC", Swipe.SOURCE_QR);
    }

    public List<LogItem> getAllSwipeLogs() {
        return logs(null, "SELECT source, tag_id, timestamp, status FROM swipes ORDER BY id DESC");
    }

    public List<LogItem> getIncidentLogs() {
        // The first column is a NULL placeholder that keeps the four-column layout; the given kind
        // is used in its place.
        return logs("incident", "SELECT NULL, description, date, status FROM incidents ORDER BY id DESC");
    }

    public List<LogItem> getAnswerLogs() {
        return logs("survey", "SELECT NULL, tag_id, date, status FROM survey_answers ORDER BY id DESC");
    }

    /**
     * Rows of (kind, tag, time, status); kind, when given, names every row.
     */
    public List<LogItem> logs(String kind, String sql, String... args) {
        List<LogItem> logs = new ArrayList<>();
        // When no args are passed, as in getAllSwipeLogs, the varargs array is empty and the SQL
        // has no placeholders to fill.
        Cursor cursor = database.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            // The fourth column only decides synced or not, so any status other than SYNCED, NULL
            // included, shows as pending. Example: a row (source S, tag T, time X, SWIPED) with
            // kind null gives LogItem(S, T, X, false).
            logs.add(new LogItem(kind != null ? kind : cursor.getString(0), cursor.getString(1),
                    cursor.getString(2), SYNCED.equals(cursor.getString(3))));
        }
        cursor.close();
        return logs;
    }
}
