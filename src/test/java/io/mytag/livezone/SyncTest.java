/*
 * Robolectric tests of syncing pending records from SurveyDatabase to the test server. A sync
 * starts either from a connectivity broadcast or from showSyncDialog(). It ends with one message
 * counting successes over totals for swipes, incidents and surveys, with home's syncDialog field
 * set to null. swipe() and storePending() set up the records, and file() writes the files they
 * upload.
 */
package io.mytag.livezone;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

import app.config.ApiConfig;
import app.database.SurveyDatabase;
import app.model.Incident;
import app.model.SurveyAnswer;
import app.model.Swipe;
import io.mytag.livezone.activity.HomeViewActivityNew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SyncTest extends AppTest {

    /**
     * Writes "content of " plus the name into the app's files directory and returns the file,
     * replacing any file already there.
     */
    public File file(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(("content of " + name).getBytes());
        out.close();
        return file;
    }

    public static Swipe swipe(String tagId) {
        // The fixed date and the SWIPED status are what SwipeLogsTest expects in its rows. The tag
        // URL is built the same way as in SwipeTest.tagUrl.
        Swipe swipe = new Swipe(tagId, "", 1.5, 2.5, ApiConfig.TAG_URL + "?" + tagId, "2026-12-16 10:00:00", Swipe.Status.SWIPED);
        swipe.source = Swipe.SOURCE_NFC;
        return swipe;
    }

    /**
     * Stores five records: two swipes, an incident with a photo file, an incident with text only,
     * and a survey answer with one attachment. That makes two files to upload in all.
     */
    public void storePending() throws Exception {
        SurveyDatabase db = new SurveyDatabase(app);
        db.insert(false, swipe("T100"));
        db.insert(false, swipe("T200"));
        Incident photo = new Incident();
        photo.description = "Broken gate";
        photo.mediaType = Incident.MediaType.PHOTO_AND_DESC;
        photo.mediaPath = file("gate.jpg").getPath();
        db.saveItem(true, photo, false);
        Incident plain = new Incident();
        plain.description = "All quiet";
        db.saveItem(true, plain, false);
        SurveyAnswer answer = new SurveyAnswer();
        answer.tagId = "T100";
        answer.questionSetId = 11;
        answer.surveyResponse = "[{\"question_id\":1,\"answer\":\"ok\"}]";
        answer.attachments = "[{\"path\":\"" + file("note.txt").getPath() + "\"}]";
        db.saveItem(true, answer, true);
    }

    @Test
    public void reconnectionSendsEveryPendingRecord() throws Exception {
        storePending();
        HomeViewActivityNew home = home(true);
        // The connectivity broadcast alone starts the sync here; no dialog is opened by the test.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> lastMessage() != null && lastMessage().startsWith("Sync Completed"));
        assertEquals("Sync Completed. Swipe(s)- 2/2 Success Incident(s)- 2/2 Success Survey(s)- 1/1 Success", lastMessage());
        assertNull(home.syncDialog);
        assertEquals(0, new SurveyDatabase(app).getRecords(false).size());
        // Two uploads, the incident photo and the survey attachment, and nothing is left pending.
        assertEquals(2, server.objects.size());
        assertEquals(2, server.incidents.size());
        assertEquals(1, server.answers.size());
    }

    /**
     * The message a sync gives when it counts no records of any kind.
     */
    public static final String NOTHING = "Sync Completed. Swipe(s)- 0/0 Success Incident(s)- 0/0 Success Survey(s)- 0/0 Success";

    @Test
    public void refusedSwipeIsCountedAndStaysPending() throws Exception {
        SurveyDatabase db = new SurveyDatabase(app);
        db.insert(false, swipe("T100"));
        // T999 is a tag the server refuses, so only one of the two swipes succeeds.
        db.insert(true, swipe("T999"));
        HomeViewActivityNew home = home(true);
        home.showSyncDialog();
        waitFor(() -> home.syncDialog == null);
        assertEquals("Sync Completed. Swipe(s)- 1/2 Success Incident(s)- 0/0 Success Survey(s)- 0/0 Success", lastMessage());
        assertEquals("T999", ((Swipe) new SurveyDatabase(app).getRecords(false).get(0)).tagId);
    }

    @Test
    public void offlineQueueEndsWithFailedTasks() throws Exception {
        storePending();
        HomeViewActivityNew home = home(true);
        // The network is removed only after home is built, so every send fails.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.showSyncDialog();
        waitFor(() -> home.syncDialog == null);
        assertEquals("Sync Completed. Swipe(s)- 0/2 Success Incident(s)- 0/2 Success Survey(s)- 0/1 Success", lastMessage());
        // All five failed records stay pending.
        assertEquals(5, new SurveyDatabase(app).getRecords(false).size());

        ShadowLog.clear();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A later connectivity broadcast still ends with a sync that counts nothing, shown by the
        // zero totals.
        waitFor(() -> NOTHING.equals(lastMessage()));
    }

    @Test
    public void nothingPendingEndsAtOnceAndCleansUp() throws Exception {
        Incident old = new Incident();
        old.syncStatus = Incident.SyncStatus.SYNCED;
        // An incident already marked SYNCED is not counted. After the sync it is gone from the
        // incident logs.
        new SurveyDatabase(app).saveItem(true, old, true);
        HomeViewActivityNew home = home(true);
        home.showSyncDialog();
        waitFor(() -> home.syncDialog == null);
        assertEquals(NOTHING, lastMessage());
        assertEquals(0, new SurveyDatabase(app).getIncidentLogs().size());
    }

    @Test
    public void failedUploadsFailTheirTasks() throws Exception {
        Incident missing = new Incident();
        missing.mediaType = Incident.MediaType.PHOTO_ONLY;
        missing.mediaPath = "/no/such/photo.jpg";
        // The photo path does not exist, but the fallback file does. The incident succeeds by
        // uploading the fallback, which is the single object the server receives.
        missing.fallbackMediaPath = file("fallback.jpg").getPath();
        SurveyDatabase db = new SurveyDatabase(app);
        db.saveItem(true, missing, false);
        SurveyAnswer answer = new SurveyAnswer();
        answer.surveyResponse = "[]";
        // The answer's only attachment does not exist, so its upload fails and the survey counts
        // 0/1.
        answer.attachments = "[{\"path\":\"/no/such/file.txt\"}]";
        db.saveItem(true, answer, true);
        HomeViewActivityNew home = home(true);
        home.showSyncDialog();
        waitFor(() -> home.syncDialog == null);
        assertEquals("Sync Completed. Swipe(s)- 0/0 Success Incident(s)- 1/1 Success Survey(s)- 0/1 Success", lastMessage());
        assertEquals(1, server.objects.size());
    }
}
