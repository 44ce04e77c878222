/*
 * Robolectric tests of the daily update check that the home screen schedules with AlarmManager.
 * fireAlarm() sends the scheduled alarm and runs the main looper. Depending on the stored
 * LAST_CHECK_DATE, the app then asks the server, stores question sets, moves the date to today and
 * downloads an offered file. It watches the download with a DownloadCompleteReceiver that opens
 * the file when done. The tests read the outcome through the database, the stored date, the
 * request log lines counted by answers(), and the shadow DownloadManager.
 */
package io.mytag.livezone;

import android.app.AlarmManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import app.database.SurveyDatabase;
import app.guard.core.listener.DownloadCompleteReceiver;
import common.util.AppUtil;
import io.mytag.livezone.activity.HomeViewActivityNew;
import io.mytag.livezone.restricted.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateCheckTest extends AppTest {

    /**
     * Formatted as day/month/year, the same form as the LAST_CHECK_DATE values set here.
     */
    static final String TODAY = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
    // Earlier than today, though it sorts after it as text
    static final String LAST_YEAR = "31/12/" + (Calendar.getInstance().get(Calendar.YEAR) - 1);
    static final Intent COMPLETE = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

    /** Fires the daily alarm that the home screen registered, as AlarmManager would. */
    void fireAlarm() throws Exception {
        // Sending the alarm's PendingIntent does not run its receiver by itself; idling the main
        // looper delivers it.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    boolean hasQuestionSet() {
        SurveyDatabase db = new SurveyDatabase(app);
        // Each check opens and closes its own database handle.
        boolean found = db.getQuestionSet("T100") != null;
        db.close();
        return found;
    }

    String checkDate() {
        return AppUtil.getString(app, AppUtil.LAST_CHECK_DATE);
    }

    /** Answers (or errors) that the app's request listeners have handled. */
    static long answers() {
        // Each request the app's listeners finish, answered or failed, logs one "REQUEST END" line
        // under AppUtil.TAG.
        return ShadowLog.getLogsForTag(AppUtil.TAG).stream().filter(l -> l.msg.contains("REQUEST END")).count();
    }

    ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void alarmStoresQuestionSetsAndOpensTheOfferedFile() throws Exception {
        // A stored date on an earlier day makes the alarm ask the server.
        AppUtil.putString(app, AppUtil.LAST_CHECK_DATE, LAST_YEAR);
        HomeViewActivityNew home = home(true);
        fireAlarm();
        waitFor(this::hasQuestionSet);
        assertEquals(TODAY, checkDate());
        // The progress dialog stays up while the offered file downloads.
        assertTrue(home.getProgressDialog().isShowing());
        // The registered receiver holds the id of the download it waits for; that request points
        // at the guide under the server URL.
        DownloadCompleteReceiver receiver = (DownloadCompleteReceiver) shadowOf(app).getReceiversForIntent(COMPLETE).get(0);
        assertEquals(app.getString(R.string.server_url) + "/files/patrol-guide.pdf",
                shadowOf(downloads().getRequest(receiver.downloadId)).getUri().toString());

        // The download is marked successful before the completion broadcast for that id, then the
        // looper is idled so the receiver runs.
        shadowOf(downloads().getRequest(receiver.downloadId)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, receiver.downloadId));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.getProgressDialog().isShowing());
        // On completion, the receiver dismisses the dialog, unregisters itself and opens the file
        // as a PDF through its downloads content URI.
        assertFalse(shadowOf(app).hasReceiverForIntent(COMPLETE));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content://downloads/all_downloads/" + receiver.downloadId, open.getData().toString());
        assertEquals("application/pdf", open.getType());
    }

    @Test
    public void sameDayOtherStatusAndErrorStoreNothing() throws Exception {
        home(true);
        // The test server is stopped, and a plain HttpServer takes its port, read from server_url.
        // It answers every path with status "0" and counts the requests.
        server.stop();
        AtomicInteger hits = new AtomicInteger();
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", Uri.parse(app.getString(R.string.server_url)).getPort()), 0);
        other.createContext("/", ex -> {
            hits.incrementAndGet();
            byte[] body = "{\"status\":\"0\"}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        other.start();
        try {
            // A check dated today asks nothing, so only the second alarm, with the earlier date,
            // reaches the server.
            AppUtil.putString(app, AppUtil.LAST_CHECK_DATE, TODAY);
            fireAlarm();
            AppUtil.putString(app, AppUtil.LAST_CHECK_DATE, LAST_YEAR);
            fireAlarm();
            waitFor(() -> answers() == 1);
            assertEquals("only the check on a later day asks", 1, hits.get());
        } finally {
            // Stopped in finally so the port is freed even if an assertion fails.
            other.stop(0);
        }
        assertFalse(hasQuestionSet());
        // A status "0" answer stores no question set and leaves the date unchanged.
        assertEquals(LAST_YEAR, checkDate());

        // Nothing listens on the port now, so this request ends in an error. It is still counted
        // as an answer, and it stores nothing, keeps the date and starts no download.
        fireAlarm();
        waitFor(() -> answers() == 2);
        assertFalse(hasQuestionSet());
        assertEquals(LAST_YEAR, checkDate());
        assertEquals(0, downloads().getRequestCount());
    }
}
