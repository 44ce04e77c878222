/*
 * Shows the survey for the tag id passed in the launching intent. It reads that tag's question set
 * JSON from SurveyDatabase, parses it with Gson into a SurveyPayload and hands the first page to a
 * SurveyQuestionAdapter in a vertical RecyclerView. File picks come back through onActivityResult,
 * which copies the chosen content to a local file and gives the adapter its path and display name.
 * uploadSavedAnswer sends a stored answer's attachment paths to UploadClient.uploadFiles, and
 * uploadSurveyAnswer posts the answer fields as JSON. The activity also holds the user on screen:
 * it swallows volume keys, pulls its task to the front on pause when exit is not allowed, and
 * closes system dialogs when focus is lost.
 */
package io.mytag.livezone.activity;

import android.support.v7.app.AppCompatActivity;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import common.util.AppUtil;

import com.android.volley.Request;
import com.google.gson.Gson;

import app.client.core.listener.FileUploadCallback;
import app.client.core.listener.LogoClickListener;
import app.guard.core.listener.SettingsClickListener;
import app.client.core.listener.SurveyUploadCallback;
import app.client.core.listener.WebIconClickListener;
import app.config.ApiConfig;
import app.database.SurveyDatabase;
import app.model.SurveyAnswer;
import app.upload.UploadClient;
import app.client.core.payload.SurveyPayload;
import app.core.main.ui.LoadingDialog;
import app.client.core.ui.SurveyQuestionAdapter;
import app.client.core.util.FileUtil;

import io.mytag.livezone.restricted.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Survey activity.
 * This class is responsible for rendering the layout xml, initializing and setting the nfcadapter,
 * for handling the button events, for parsing the json payload into
 * the {@link SurveyPayload} class and creating/initializing the
 * {@link SurveyQuestionAdapter} on the {@link RecyclerView} layout id.
 */
public class SurveyActivity extends AppCompatActivity {
    public RecyclerView questionRecyclerView;
    /**
     * Stays null until onCreate parses a question set, so onActivityResult checks it before
     * handing over a picked file.
     */
    public SurveyQuestionAdapter questionAdapter;

    /**
     * Null on devices without NFC; onResume still passes it to FileUtil.setupForegroundDispatch,
     * inside a try, so any exception there is only logged.
     */
    public NfcAdapter nfcAdapter;
    public CoordinatorLayout coordinatorLayout;
    /**
     * Created lazily by getLoadingDialog, so read it through that method rather than directly.
     */
    public LoadingDialog loadingDialog;

    /**
     * Static, so it is shared by every instance of this activity. Each onCreate first resets it to
     * an empty SurveyPayload and then replaces it with the parsed one.
     */
    public static SurveyPayload surveyPayload;
    /**
     * Set by uploadSavedAnswer to the row read for the requested id, or to null when no row was
     * read.
     */
    public SurveyAnswer surveyAnswer;

    public ImageView settingsIcon, logoIcon, webIcon;

    // Key codes swallowed by dispatchKeyEvent
    public final List<Integer> ignoredKeyCodes = new ArrayList<>(Arrays.asList(
        KeyEvent.KEYCODE_VOLUME_UP,
        KeyEvent.KEYCODE_VOLUME_DOWN
    ));

    /**
     * Wires the header icons and looks up the question set for the intent's tagId. On a successful
     * parse it attaches the adapter for page 0 and returns early. Every other path shows a
     * snackbar and reaches the finish() at the end of the method.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        this.questionRecyclerView = findViewById(R.id.questionnaire_recycler_view);

        this.settingsIcon = findViewById(R.id.imageview_header_inner_settings);
        this.settingsIcon.setOnClickListener(new SettingsClickListener(this));

        this.logoIcon = findViewById(R.id.imageview_header_logo);
        this.logoIcon.setOnClickListener(new LogoClickListener(this));

        this.webIcon = findViewById(R.id.imageview_header_web_icon);
        // INVISIBLE keeps the icon's layout space. The icon becomes visible and clickable only
        // when the device is online and FileUtil.hasWebAccess agrees.
        this.webIcon.setVisibility(View.INVISIBLE);
        if (AppUtil.isOnline(this) && FileUtil.hasWebAccess(this)) {
            this.webIcon.setVisibility(View.VISIBLE);
            this.webIcon.setOnClickListener(new WebIconClickListener(this));
        }

        this.nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (this.nfcAdapter == null) {
            showSnackbar("Appears that the device doesn't support NFC.");
        }
        // Null when the launching intent has no "tagId" extra; the value is passed to
        // getQuestionSet unchanged.
        String tagId = getIntent().getStringExtra("tagId");

        surveyPayload = new SurveyPayload();

        String questionSetJson = "";
        SurveyDatabase db = new SurveyDatabase(this);

        try {
            // If getQuestionSet returns null, reading .json throws a NullPointerException, which
            // the catch below turns into a snackbar and a finish request.
            questionSetJson = db.getQuestionSet(tagId).json;
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            showSnackbar("No Data Retrieved");
            finish();
        }
        if (questionSetJson != null) {
            Gson gson = new Gson();
            try {
                surveyPayload = gson.fromJson(questionSetJson, SurveyPayload.class);
                // Only the first page is rendered. An empty page list makes get(0) throw, and the
                // generic catch below handles that.
                Log.i("PARSEDVALUE", String.valueOf(surveyPayload.getPages().get(0).questions.size()));
                this.questionAdapter = new SurveyQuestionAdapter(surveyPayload.getPages().get(0), this);
                this.questionRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                this.questionRecyclerView.setAdapter(questionAdapter);
                // This return is what skips the finish() at the bottom; each failure branch falls
                // through to it.
                return;
            } catch (NullPointerException ex) {
                ex.printStackTrace();
                showSnackbar("An error occured while rendering survey questions. Please update question sets");
                Log.e("GSONERROR", ex.getLocalizedMessage());
            } catch (Exception ex) {
                ex.printStackTrace();
                showSnackbar("An error occured while rendering survey questions. Please update question sets");
                Log.e("GSONERROR", ex.getLocalizedMessage());
            }
        } else {
            showSnackbar("No data in database");
        }
        finish();
    }

    public String pendingFilePath = null;

    /**
     * Builds a JSON body from the device's ANDROID_ID, the stored auth token and the answer's ids,
     * date and responses. It then POSTs the body to ApiConfig.SURVEY_ANSWER_URL, and
     * SurveyUploadCallback receives this activity and the answer to handle the reply.
     */
    public void uploadSurveyAnswer(SurveyAnswer svyans) {

        AppUtil.log("surveyAnswer " + svyans);
        AppUtil.log("surveyAnswer 2.2.0 " + svyans.tagId);
        AppUtil.log("surveyAnswer 2.2.1 " + svyans.stagId);
        AppUtil.log("surveyAnswer 2.3" + svyans.id);
        AppUtil.log("surveyAnswer 2.4" + svyans.attachments);

        UploadClient client = new UploadClient(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            jsonObject.put("appToken", AppUtil.getAuthToken(SurveyActivity.this));
            jsonObject.put("question_set_id", svyans.questionSetId);
            jsonObject.put("tag_id", svyans.tagId);
            jsonObject.put("stag_id", svyans.stagId);
            jsonObject.put("date", svyans.date);
            // surveyResponse must be a JSON array string. If it fails to parse, the catch only
            // logs it, and the request is still sent with whatever fields were already put.
            JSONArray jsonArray = new JSONArray(svyans.surveyResponse);
            jsonObject.put("survey_response", jsonArray);
        } catch (Exception ex) {
            AppUtil.log(ex.getMessage());
        }
        SurveyUploadCallback surveyUploadCallback = new SurveyUploadCallback(this, svyans);
        client.sendRequest(Request.Method.POST, ApiConfig.SURVEY_ANSWER_URL, jsonObject, surveyUploadCallback);
    }

    /**
     * Logs the text at error level, then shows a long snackbar with a black background and white
     * 12sp centred text.
     */
    @SuppressLint("ResourceAsColor")
    public final void showSnackbar(String snackbarText) {
        Log.e("sync ", snackbarText);
        this.coordinatorLayout = findViewById(R.id.coordinatorLayout);
        // The layout is looked up on every call because this can run before or after
        // setContentView has bound it.
        Snackbar snackbar = Snackbar.make(this.coordinatorLayout, snackbarText, Snackbar.LENGTH_LONG);
        View view = snackbar.getView();
        view.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.backgroundColorBlack));
        TextView tv = view.findViewById(R.id.snackbar_text);
        tv.setTextColor(getResources().getColor(R.color.textColorWhite));
        tv.setTextSize(12f);
        // Marshmallow and later centre the text with setTextAlignment; older versions use
        // horizontal gravity instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
        snackbar.show();
    }

    /**
     * Returning true marks the event as consumed, so both the press and the release of volume up
     * or down never reach the system. All other keys go through the normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (ignoredKeyCodes.contains(event.getKeyCode())) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Builds the dialog on first use and returns the same instance afterwards.
     */
    public final LoadingDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this,
                "Loading", "Please wait while loading...");
        }
        return loadingDialog;
    }

    /**
     * Public and static, so the same path is seen by every instance. Request 200 passes it to the
     * adapter unchanged, so it must already hold the file's path; request 201 overwrites it with
     * the path of the copy.
     */
    public static String selectedFilePath = null;

    /**
     * Only RESULT_OK results are handled, and only for request codes 200 and 201; anything else is
     * ignored. Exceptions in either branch are logged and not rethrown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent returnedIntent) {
        AppUtil.log("In  onActivityResult  " + requestCode);
        if (resultCode == RESULT_OK) {
            if (requestCode == 200) {
                try {
                    if (questionAdapter != null) {
                        questionAdapter.setFileSelected(true, selectedFilePath);
                    } else {
                        AppUtil.log("SurveyQuestionAdapter is null");
                    }
                } catch (Exception ex) {
                    AppUtil.log("In exception" + ex);
                    ex.printStackTrace();
                }
            } else if (requestCode == 201) {
                try {
                    if (questionAdapter != null) {
                        if (returnedIntent != null) {
                            Uri selectedFileUri = returnedIntent.getData();
                            // This local shadows the static field of the same name inside this
                            // block. It holds the URI's string form, which is used only for the
                            // scheme checks and for building a File.
                            String selectedFilePath = selectedFileUri.toString();
                            File selectedFile = new File(selectedFilePath);
                            String displayName = null;

                            if (selectedFilePath.startsWith("content://")) {
                                Cursor cursor = null;
                                try {
                                    cursor = getContentResolver().query(selectedFileUri, null, null, null, null);
                                    if (cursor != null && cursor.moveToFirst()) {
                                        displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                                    }
                                } finally {
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }
                            } else if (selectedFilePath.startsWith("file://")) {
                                displayName = selectedFile.getName();
                            }

                            // Appends a dot and FileUtil.getMimeType's result to the adapter's
                            // fileName, which is then used as the name of the copied file. A null
                            // result leaves the name as it was.
                            String mimeType = FileUtil.getMimeType(this, selectedFileUri);
                            if (mimeType != null) {
                                questionAdapter.fileName += "." + mimeType;
                            }

                            // copyUriToFile returns null on failure, and that null is still stored
                            // in both the adapter and the static field below.
                            String filePath = copyUriToFile(this, selectedFileUri, questionAdapter.fileName);
                            AppUtil.log("filePath" + " : " + filePath);
                            AppUtil.log("displayName" + " : " + displayName);
                            AppUtil.log("getMimeType" + " : " + FileUtil.getMimeType(this, selectedFileUri));

                            questionAdapter.displayName = displayName;
                            SurveyActivity.selectedFilePath = filePath;
                            questionAdapter.filePath = filePath;
                        }
                        // Outside the block above, selectedFilePath refers to the static field.
                        // The adapter therefore gets the copy's path, or the earlier value when no
                        // intent came back.
                        questionAdapter.setFileSelected(true, selectedFilePath);
                    } else {
                        AppUtil.log("SurveyQuestionAdapter is null");
                    }
                } catch (Exception ex) {
                    AppUtil.log("In exception ACTIVITY_CODE_SELECT_FILE " + ex);
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies the content behind uri into the file FileUtil.createFile makes for displayName, and
     * returns that file's absolute path. It returns null for a null context or uri, or on any
     * IOException, including a failure to open the descriptor.
     */
    public static String copyUriToFile(Context context, Uri uri, String displayName) {
        if (context == null) {
            return null;
        }
        if (uri == null) {
            return null;
        }
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            ContentResolver cr = context.getContentResolver();
            // Closing this stream also closes the descriptor that it reads.
            in = new ParcelFileDescriptor.AutoCloseInputStream(cr.openFileDescriptor(uri, "r"));
            String outputPath = null;

            try {
                File outputFile = FileUtil.createFile(displayName);
                out = new FileOutputStream(outputFile);

                // Reads until read returns -1, writing only the bytes read each time. A
                // 10,000-byte source is therefore written as 4096, 4096 and 1808 bytes.
                byte[] buffer = new byte[4096];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
                outputPath = outputFile.getAbsolutePath();
            } catch (IOException ex) {
                AppUtil.log("In exception getFilePathFromURI " + ex);
                return null;
            }
            return outputPath;
        } catch (IOException ex) {
            AppUtil.log("In exception getFilePathFromURI " + ex);
            return null;
        } finally {
            // Runs on every path, so both streams are closed whether the method returns a path or
            // null.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The new intent is not acted on; the user only sees the message.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showSnackbar("Cannot swipe from this page.");

    }

    /**
     * Back never calls super. It always ends the activity with RESULT_OK and an empty result
     * intent.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Reads the survey_answers row with this id and stores it in surveyAnswer. With no answer it
     * shows "Nothing to upload" and finishes. Otherwise it shows the loading dialog and hands the
     * attachment paths to UploadClient.uploadFiles with a FileUploadCallback for this activity.
     */
    public void uploadSavedAnswer(long id) {
        SurveyDatabase db = new SurveyDatabase(this);
        SurveyAnswer answer = null;
        // Goes straight to db.database, with the id bound as a query argument instead of
        // concatenated into the SQL.
        Cursor cursor = db.database.rawQuery("SELECT * FROM survey_answers WHERE id=? ", new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            do {
                try {
                    // If several rows match, the last one read wins. A row that throws is logged,
                    // and answer keeps its previous value.
                    answer = db.readSurveyAnswer(cursor);
                } catch (Exception ex) {
                    AppUtil.log("DB fetch Swipe Data Exception :" + ex);
                    ex.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        surveyAnswer = answer;

        AppUtil.log("surveyAnswer " + surveyAnswer);
        if (surveyAnswer != null) {
            AppUtil.log("surveyAnswer 2 " + surveyAnswer.tagId);
            AppUtil.log("surveyAnswer 3" + surveyAnswer.id);
            AppUtil.log("surveyAnswer 4" + surveyAnswer.attachments);
        }

        if (surveyAnswer == null) {
            showSnackbar("Nothing to upload");
            finish();
        } else {
            getLoadingDialog().show();
            UploadClient uploadClient = new UploadClient(this);
            ArrayList<String> filePaths = new ArrayList<>();

            try {
                // attachments must be a JSON array of objects, each with a "path" string;
                // [{"path":"/x/a.jpg"}] yields one path. A parse error stops the loop, and the
                // paths collected so far, possibly none, are still uploaded.
                JSONArray jsonArray = new JSONArray(surveyAnswer.attachments);
                for (int i = 0; i < jsonArray.length(); i++) {
                    Log.e("surveyAnswer 5", jsonArray.toString());
                    Log.e("surveyAnswer 6", jsonArray.getJSONObject(i).toString());
                    Log.e("surveyAnswer 7", jsonArray.getJSONObject(i).getString("path"));
                    filePaths.add(jsonArray.getJSONObject(i).getString("path"));
                }
            } catch (Exception ex) {
                AppUtil.log(ex.getMessage());
            }
            uploadClient.uploadFiles(filePaths, new FileUploadCallback(this));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            FileUtil.setupForegroundDispatch(this, nfcAdapter, false);
        } catch (Exception ex) {
            AppUtil.log(ex.getLocalizedMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Brings this task back to the front when leaving it is not allowed
        if (!AppUtil.isExitAllowed(this)) {
            // moveTaskToFront needs the REORDER_TASKS permission. Flags of 0 bring the task
            // forward with no extra options.
            ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            am.moveTaskToFront(getTaskId(), 0);
        }
    }

    /**
     * Only logs an outcome per permission, using the outcome text as the log tag. No rationale
     * plus granted logs "allowed", no rationale plus not granted logs "set to never ask again",
     * and a shown rationale logs "denied".
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (String perm : permissions) {
            String result = "denied";
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                if (ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED) {
                    result = "allowed";
                } else {
                    result = "set to never ask again";
                }
            }
            Log.e(result, perm);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Closes open system dialogs whenever the window loses focus
        if (!hasFocus) {
            // ACTION_CLOSE_SYSTEM_DIALOGS asks the system to dismiss its own dialogs, such as the
            // notification shade or the recent apps screen.
            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(closeDialog);
        }
    }
}
