/*
 * Robolectric tests of the survey screen for tag T100. open() can first store the T100 entry of
 * stubs/data.json in SurveyDatabase, then builds SurveyActivity with a "tagId" extra. The tests
 * type answers into rows fetched through row(), pick a file through the Picker provider and
 * submit. They then check what the test server got, which message was shown, and whether the
 * answer stays pending. row() forces a layout pass so that the rows exist. submit() relies on the
 * submit button sitting in the fourth row.
 */
package io.mytag.livezone;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.database.SurveyDatabase;
import common.util.AppUtil;
import io.mytag.livezone.activity.SurveyActivity;
import io.mytag.livezone.restricted.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SurveyTest extends AppTest {

    // The picker's source: "gate.jpg" behind content://picker/1
    public static class Picker extends ContentProvider {
        static File file;
        public boolean onCreate() { return true; }
        /**
         * Ignores the URI and arguments and always returns one row whose display name is
         * "gate.jpg", which is the name the screen later shows for the picked file.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            c.addRow(new Object[]{"gate.jpg"});
            return c;
        }
        public String getType(Uri u) { return "image/jpeg"; }
        public ParcelFileDescriptor openFile(Uri u, String m) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    // The survey screen of T100, with the question set of stubs/data.json stored or not
    public SurveyActivity open(boolean stored) throws Exception {
        // With stored false nothing is saved, so the screen starts with no question set for T100;
        // noQuestionSetClosesScreen relies on this.
        if (stored) {
            // The path is relative to the working directory the tests run in.
            String data = new String(Files.readAllBytes(Paths.get("stubs/data.json")), "UTF-8");
            // Only the "T100" member of the "question_sets" object is stored, as its JSON text.
            JsonObject sets = new JsonParser().parse(data).getAsJsonObject().getAsJsonObject("question_sets");
            new SurveyDatabase(app).saveQuestionSet("T100", sets.get("T100").toString());
        }
        Intent intent = new Intent(app, SurveyActivity.class).putExtra("tagId", "T100");
        // setup() drives the activity through create, start and resume, so the question list is
        // bound when this returns.
        return Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();
    }

    public static View row(SurveyActivity activity, int position) {
        RecyclerView list = activity.questionRecyclerView;
        int exactly = View.MeasureSpec.EXACTLY;
        // A RecyclerView that has never been measured and laid out has no view holders, so
        // findViewHolderForAdapterPosition would return null. A fixed 1000 by 5000 pass binds
        // every row that fits in that height. A position beyond it still gets null, and reading
        // itemView then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, exactly), View.MeasureSpec.makeMeasureSpec(5000, exactly));
        list.layout(0, 0, 1000, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void submit(SurveyActivity activity) throws Exception {
        // The submit button is in the row at position 3, the last of the four items the first test
        // asserts.
        row(activity, 3).findViewById(R.id.button_submit).performClick();
        // Returns only once the screen is finishing, so the assertions after submit see the
        // finished result.
        waitFor(activity::isFinishing);
    }

    public boolean pending() {
        // getRecords(false) is the same query SyncTest uses to count records still waiting to be
        // sent.
        return new SurveyDatabase(app).getRecords(false).size() == 1;
    }

    @Test
    public void answersAndFileAreUploadedSentAndStoredSynced() throws Exception {
        activate(true);
        Picker.file = new File(app.getFilesDir(), "gate.jpg");
        Files.write(Picker.file.toPath(), "photo of the gate".getBytes());
        Robolectric.setupContentProvider(Picker.class, "picker");
        SurveyActivity activity = open(true);
        assertEquals(4, activity.questionRecyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(activity, 2).findViewById(R.id.button_file).getVisibility());
        ((EditText) row(activity, 0).findViewById(R.id.edit_answer)).setText("Yes");
        ((EditText) row(activity, 1).findViewById(R.id.edit_answer)).setText("Nothing");
        // Clicking the file button must start the picker for a result with request code 201. The
        // test then answers it with RESULT_OK and the picker URI.
        row(activity, 2).findViewById(R.id.button_file).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(201, picker.requestCode);
        Intent picked = new Intent().setData(Uri.parse("content://picker/1"));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        assertEquals("gate.jpg", ((TextView) row(activity, 2).findViewById(R.id.text_file_name)).getText().toString());
        submit(activity);
        assertEquals("Survey submitted", lastMessage());
        // The upload received by the server holds exactly the bytes written to gate.jpg above.
        assertEquals("photo of the gate", new String(server.objects.values().iterator().next()));
        JsonObject sent = server.answers.get(0);
        assertEquals("device-1", sent.get("deviceid").getAsString());
        assertEquals("test-token", sent.get("appToken").getAsString());
        assertEquals(11, sent.get("question_set_id").getAsInt());
        assertEquals("T100", sent.get("tag_id").getAsString());
        assertTrue(sent.has("stag_id"));
        // The date is sent as year-month-day and hour-minute-second, e.g. four digits, a dash, two
        // digits and so on.
        assertTrue(sent.get("date").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        JsonArray response = sent.getAsJsonArray("survey_response");
        assertEquals("Yes", response.get(0).getAsJsonObject().get("answer").getAsString());
        assertEquals("Nothing", response.get(1).getAsJsonObject().get("answer").getAsString());
        // For the file question, the answer is a name that keeps the picked file's .jpg extension.
        assertTrue(response.get(2).getAsJsonObject().get("answer").getAsString().endsWith(".jpg"));
        assertTrue(new SurveyDatabase(app).getAnswerLogs().get(0).synced);
    }

    @Test
    public void answerWithoutFileIsSentAllTheSame() throws Exception {
        activate(true);
        submit(open(true));
        assertEquals("Survey submitted", lastMessage());
        assertEquals(1, server.answers.size());
        // No file was picked, so the answer is sent with no upload at all.
        assertEquals(0, server.objects.size());
        assertFalse(pending());
    }

    @Test
    public void refusedAnswerStaysPendingAndScreenCloses() throws Exception {
        // activate is not called here, and the stored token is one the server never issued. The
        // server therefore refuses the answer.
        AppUtil.putString(app, AppUtil.AUTH_TOKEN, "never-issued");
        submit(open(true));
        assertEquals("Survey not sent. It will be sent with the next sync", lastMessage());
        assertEquals(0, server.answers.size());
        // A refused answer is kept as the single pending record for a later sync, while the screen
        // still closes in submit().
        assertTrue(pending());
    }

    @Test
    public void noQuestionSetClosesScreen() throws Exception {
        activate(true);
        // Without a stored question set, the screen is already finishing right after setup.
        assertTrue(open(false).isFinishing());
        // The tag "sync " includes a trailing space and must match exactly.
        assertTrue(ShadowLog.getLogsForTag("sync ").stream().anyMatch(l -> "No Data Retrieved".equals(l.msg)));
    }

    @Test
    public void webIconNeedsOnlineFlagAndWebAccessAndLogoGoesBack() throws Exception {
        activate(false);
        AppUtil.putString(app, AppUtil.WEB_URL, "http://127.0.0.1/web");
        // Each of the first two screens lacks one of the two conditions: activate(false) with a
        // URL, then activate(true) with an empty URL. The icon stays invisible in both.
        assertEquals(View.INVISIBLE, open(true).webIcon.getVisibility());
        activate(true);
        AppUtil.putString(app, AppUtil.WEB_URL, "");
        assertEquals(View.INVISIBLE, open(true).webIcon.getVisibility());
        AppUtil.putString(app, AppUtil.WEB_URL, "http://127.0.0.1/web");
        SurveyActivity activity = open(true);
        activity.webIcon.performClick();
        // The icon opens an activity whose data is the stored web URL.
        assertEquals("http://127.0.0.1/web", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.logoIcon.performClick();
        // The logo closes the screen with RESULT_OK.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
