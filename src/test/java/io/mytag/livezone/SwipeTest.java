/*
 * Robolectric tests of how the home screen handles a scanned tag. tag() wraps a tag URL in an
 * NDEF_DISCOVERED intent, and tagUrl() builds that URL as TAG_URL, "?", then the id. The tests
 * cover the NFC and QR scanner paths, refusal of text that is not a valid tag, a tag the server
 * refuses, offline swipes, pending records sent before the new tag, and opening the survey when
 * the tag has a stored question set.
 */
package io.mytag.livezone;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.nfc.NfcAdapter;

import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import app.config.ApiConfig;
import app.core.main.model.LogItem;
import app.database.SurveyDatabase;
import app.guard.core.util.NetworkUtil;
import io.mytag.livezone.activity.HomeViewActivityNew;
import io.mytag.livezone.activity.SurveyActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SwipeTest extends AppTest {

    public static Intent tag(String data) {
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, Uri.parse(data));
    }

    public static String tagUrl(String tagId) {
        // The tag id is the text after "?", e.g. tagUrl("T100") is TAG_URL + "?T100".
        return ApiConfig.TAG_URL + "?" + tagId;
    }

    @Test
    public void nfcTagIsSentAndStoredSynced() throws Exception {
        HomeViewActivityNew home = home(true);
        home.onNewIntent(tag(tagUrl("T100")));
        // The wait is needed because the result message shows up later; it names Main Entrance for
        // T100.
        waitFor(() -> "Swipe recorded at Main Entrance".equals(lastMessage()));
        assertEquals("T100", server.swipes.get(0).get("tag_id").getAsString());
        List<LogItem> logs = new SurveyDatabase(app).getSwipeLogs();
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).synced);
    }

    @Test
    public void qrCodeFromTheScannerIsSent() throws Exception {
        // A fake activity is registered for the zxing SCAN action with the default category. This
        // gives IntentIntegrator an installed scanner to start for the scan.
        ComponentName scanner = new ComponentName("com.google.zxing.client.android", "Scanner");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(scanner);
        IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(scanner, filter);
        HomeViewActivityNew home = home(true);

        home.qrCodeLayout.performClick();
        ShadowActivity.IntentForResult scan;
        // Home may start other activities for a result first; only the scan intent is of interest.
        do scan = shadowOf(home).getNextStartedActivityForResult();
        while (!"com.google.zxing.client.android.SCAN".equals(scan.intent.getAction()));
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        // The scanner's result carries the scanned text in the SCAN_RESULT extra, here the tag URL
        // of Q300.
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", tagUrl("Q300")));

        waitFor(() -> "Swipe recorded at Server Room".equals(lastMessage()));
        assertEquals(1, new SurveyDatabase(app).getQrLogs().size());
    }

    @Test
    public void textThatIsNoTagIsRefused() {
        HomeViewActivityNew home = home(true);
        // An empty id, a bare id without the tag URL, and a URL on another host are each refused.
        // None of them is stored.
        home.swipeTag(ApiConfig.TAG_URL + "?", "qr");
        assertEquals("Invalid tag", lastMessage());
        home.swipeTag("T100", "qr");
        assertEquals("Invalid tag", lastMessage());
        home.swipeTag("https://other.example/t?T100", "qr");
        assertEquals("Invalid tag", lastMessage());
        assertEquals(0, new SurveyDatabase(app).getAllSwipeLogs().size());

        // After resolveBaseUrl of the tag URL with "/ " appended, an id holding a hyphen, an
        // underscore and lower case is still valid.
        assertTrue(NetworkUtil.isValidTag(NetworkUtil.resolveBaseUrl(ApiConfig.TAG_URL + "/ ") + "?T-100_a"));
        assertEquals("T100", NetworkUtil.getTagId(tagUrl("T100")));
        // An empty id and an id containing a space are both invalid.
        assertFalse(NetworkUtil.isValidTag(tagUrl("")));
        assertFalse(NetworkUtil.isValidTag(tagUrl("T1 00")));
    }

    @Test
    public void swipeRefusedByTheServerStaysPending() throws Exception {
        HomeViewActivityNew home = home(true);
        home.onNewIntent(tag(tagUrl("T999")));
        waitFor(() -> "Unknown tag T999".equals(lastMessage()));
        assertTrue(server.swipes.isEmpty());
        // The server refuses T999, so nothing reaches its swipe list and the record stays in the
        // database.
        assertEquals(1, new SurveyDatabase(app).getRecords(true).size());
    }

    @Test
    public void offlineSwipeFails() {
        // home(false) gives a home screen that fails the swipe at once with the not-connected
        // message.
        HomeViewActivityNew home = home(false);
        home.onNewIntent(tag(tagUrl("T100")));
        assertEquals("Swipe failed. The app is not connected to the server", lastMessage());

        activate(true);
        // Even with activate(true), having no active network fails the swipe the same way.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ShadowLog.clear();
        home.onNewIntent(tag(tagUrl("T100")));
        assertEquals("Swipe failed. The app is not connected to the server", lastMessage());
    }

    @Test
    public void pendingRecordsAreSentBeforeTheWaitingTag() throws Exception {
        new SurveyDatabase(app).insert(true, SyncTest.swipe("T200"));
        HomeViewActivityNew home = home(true);
        // A tag intent carrying an EXTRA_ID brings up the swipe dialog while the stored T200 is
        // sent.
        home.onNewIntent(tag(tagUrl("T100")).putExtra(NfcAdapter.EXTRA_ID, new byte[]{1}));
        assertTrue(home.swipeDialog.isShowing());
        waitFor(() -> server.swipes.size() == 2);
        // Once both swipes are in, home sets the dialog field to null. The pending T200 arrived
        // before the new T100.
        assertNull(home.swipeDialog);
        assertEquals("T200", server.swipes.get(0).get("tag_id").getAsString());
        assertEquals("T100", server.swipes.get(1).get("tag_id").getAsString());
    }

    @Test
    public void tagWithQuestionSetOpensItsSurvey() throws Exception {
        // A minimal question set, id 11 with no pages, is enough for the tag to open its survey.
        new SurveyDatabase(app).saveQuestionSet("T100", "{\"id\":11,\"pages\":[]}");
        HomeViewActivityNew home = home(true);
        home.onNewIntent(tag(tagUrl("T100")));
        waitFor(() -> lastMessage() != null);
        // The survey screen is started for the scanned tag, with its id in the "tagId" extra.
        Intent survey = nextIntent(home);
        assertEquals(SurveyActivity.class.getName(), survey.getComponent().getClassName());
        assertEquals("T100", survey.getStringExtra("tagId"));
    }
}
