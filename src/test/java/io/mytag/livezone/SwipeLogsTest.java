/*
 * Robolectric tests of the log list screen and its trip back to the home screen. Records of
 * several kinds are saved in SurveyDatabase. The rows of the first group of the expandable list
 * are then read through the adapter, for the All tab and after the NFC and QR tab buttons filter
 * them. The last test opens the list from home, returns through the logo and through a scanned
 * tag, and feeds each result back to home.
 */
package io.mytag.livezone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.database.SurveyDatabase;
import app.model.Incident;
import app.model.SurveyAnswer;
import app.model.Swipe;
import io.mytag.livezone.activity.HomeViewActivityNew;
import io.mytag.livezone.activity.SwipeLogsListActivity;
import io.mytag.livezone.restricted.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SwipeLogsTest extends AppTest {

    /**
     * Counts rows in group 0 only; every assertion here reads that group.
     */
    public static int children(SwipeLogsListActivity logs) {
        return logs.logAdapter.getChildrenCount(0);
    }

    public static String row(SwipeLogsListActivity logs, int child) {
        // Builds the row through the adapter with no view to reuse, so it works without a layout
        // pass.
        return ((TextView) logs.logAdapter.getChildView(0, child, false, null, logs.expandableList)).getText().toString();
    }

    public static int colour(View view) {
        // Casts the background; a view whose background is not a ColorDrawable would throw
        // ClassCastException here.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void tabsListTheirRecords() {
        SurveyDatabase db = new SurveyDatabase(app);
        // SyncTest.swipe gives an NFC swipe with the fixed date that appears in the expected row
        // texts.
        Swipe synced = SyncTest.swipe("T100");
        synced.status = Swipe.Status.SYNCED;
        db.insert(false, synced);
        db.insert(false, SyncTest.swipe("T200"));
        Swipe qr = SyncTest.swipe("Q300");
        qr.source = Swipe.SOURCE_QR;
        db.insert(false, qr);
        Incident incident = new Incident();
        incident.description = "Broken gate";
        db.saveItem(true, incident, false);
        SurveyAnswer answer = new SurveyAnswer();
        answer.tagId = "T100";
        db.saveItem(true, answer, true);

        SwipeLogsListActivity logs = Robolectric.buildActivity(SwipeLogsListActivity.class).setup().get();
        // Five rows: the three swipes, the incident and the survey answer.
        assertEquals(5, children(logs));
        // Rows read source, tag id, date and status separated by " | ". The QR swipe comes first
        // and the synced NFC swipe third.
        assertEquals("QR Scan | Q300 | 2026-12-16 10:00:00 | Pending", row(logs, 0));
        assertEquals("NFC Swipe | T100 | 2026-12-16 10:00:00 | Synced", row(logs, 2));
        // The answer has no date set, so its row prints "null" in that place.
        assertEquals("Survey | T100 | null | Pending", row(logs, 4));
        int black = app.getColor(R.color.textColorBlack), grey = app.getColor(R.color.textColorGrey);
        // The All tab starts selected, shown by a black background.
        assertEquals(black, colour(logs.allView));

        logs.swipeButton.performClick();
        // The swipe tab keeps the two NFC swipes, T100 and T200, and marks its own view black and
        // All grey.
        assertEquals(2, children(logs));
        assertEquals(black, colour(logs.nfcView));
        assertEquals(grey, colour(logs.allView));
        assertEquals(black, logs.swipeButton.getCurrentTextColor());

        logs.qrButton.performClick();
        // Only the one QR swipe remains, and the highlight moves from the NFC view to the QR view.
        assertEquals(1, children(logs));
        assertEquals(black, colour(logs.qrView));
        assertEquals(grey, colour(logs.nfcView));
    }

    @Test
    public void emptyDatabaseListsNothing() {
        SwipeLogsListActivity logs = Robolectric.buildActivity(SwipeLogsListActivity.class).setup().get();
        assertEquals(0, children(logs));
        logs.swipeButton.performClick();
        // An empty database gives no rows in either tab, with no error.
        assertEquals(0, children(logs));
    }

    @Test
    public void logoReturnsAndTagsGoBackToHome() throws Exception {
        new SurveyDatabase(app).insert(true, SyncTest.swipe("T999"));
        HomeViewActivityNew home = home(true);
        home.swipeLogsLayout.performClick();
        // Home may start other activities for a result first; intents without a component are
        // skipped until the log screen's intent turns up.
        Intent opened = shadowOf(home).getNextStartedActivityForResult().intent;
        while (opened.getComponent() == null) opened = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(SwipeLogsListActivity.class.getName(), opened.getComponent().getClassName());

        SwipeLogsListActivity logs = Robolectric.buildActivity(SwipeLogsListActivity.class, opened).setup().get();
        logs.logoImage.performClick();
        assertTrue(logs.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(logs).getResultCode());
        // Handing the logo's RESULT_OK back to home shows the swipe dialog, which home sets to
        // null once it is done.
        shadowOf(home).receiveResult(opened, Activity.RESULT_OK, shadowOf(logs).getResultIntent());
        assertTrue(home.swipeDialog.isShowing());
        waitFor(() -> home.swipeDialog == null);

        logs = Robolectric.buildActivity(SwipeLogsListActivity.class, opened).setup().get();
        // A tag scanned while the log screen is open closes it with result code 105. Passing that
        // result to home records the swipe.
        logs.onNewIntent(SwipeTest.tag(SwipeTest.tagUrl("T100")));
        assertTrue(logs.isFinishing());
        assertEquals(105, shadowOf(logs).getResultCode());
        shadowOf(home).receiveResult(opened, 105, shadowOf(logs).getResultIntent());
        waitFor(() -> "Swipe recorded at Main Entrance".equals(lastMessage()));
    }
}
