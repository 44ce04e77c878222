/*
 * Shows stored log entries from SurveyDatabase in an expandable list with one fixed header group,
 * and lets the user switch which query fills it. onCreate builds the views, creates that group and
 * maps its key in childLogs to the shared logs list, then binds the adapter. applyFilter clears
 * and refills that same list for the chosen filter, recolours the tab indicators, sets the
 * adapter's filter and refreshes it; onResume repeats this for the stored filter. A new intent
 * delivered while NFC dispatch is on ends the activity and returns the intent's data string to the
 * caller, and a child result of 102 is passed on the same way. Volume keys are swallowed, and
 * pausing moves the task back to the front unless AppUtil allows exit.
 */
package io.mytag.livezone.activity;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import common.util.AppUtil;

import app.core.main.listeners.SwipeLogsLogoClickListener;
import app.core.main.listeners.SwipeLogsAllClickListener;
import app.core.main.listeners.SwipeLogsSwipeClickListener;
import app.core.main.listeners.SwipeLogsQrClickListener;
import app.core.main.listeners.SwipeLogsSettingsClickListener;
import app.core.main.listeners.SwipeLogsGroupClickListener;
import app.database.SurveyDatabase;
import app.core.main.device.DeviceUtil;
import app.core.main.model.LogItem;
import app.core.main.model.LogGroup;
import app.core.main.ui.NfcIntentHandler;
import app.core.main.ui.LogListAdapter;
import app.core.main.ui.LoadingDialog;

import io.mytag.livezone.restricted.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.SEND_SMS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class SwipeLogsListActivity extends AppCompatActivity implements NfcIntentHandler {

    public NfcAdapter nfcAdapter;
    public Button allButton, qrButton, swipeButton;
    public View allView, qrView, nfcView;
    /**
     * INCIDENT and SURVEY have no tab of their own here, so applyFilter paints all three tab
     * indicators and button texts grey for them.
     */
    public enum SwipeLogFilter {
        ALL, SWIPE, INCIDENT, QR, SURVEY
    }
    public SwipeLogFilter filter;
    /**
     * After onCreate this holds exactly one group, and applyFilter always writes under
     * groups.get(0).key, so that group must exist before applyFilter runs.
     */
    public List<LogGroup> groups = new ArrayList<>();
    public HashMap<String, List<LogItem>> childLogs = new HashMap<>();

    /**
     * One list instance is reused across filters: applyFilter clears and refills it in place
     * rather than replacing it, so the object stored in childLogs stays the same.
     */
    public List<LogItem> logs;
    public LogListAdapter logAdapter;
    public ExpandableListView expandableList;
    public LoadingDialog loadingDialog;
    /**
     * Set only from a 102 result whose data flags equal 1, then kept, so a later 102 result
     * without that flag forwards the earlier value, or null if none was stored.
     */
    public String url;

    public ImageView settingsImage,logoImage;
    public LinearLayout noPermissionLayout;
    /**
     * Boxed Integers. contains(event.getKeyCode()) autoboxes the int, so equals() matches these
     * entries.
     */
    public final List<Integer> ignoredKeyCodes = new ArrayList<>(Arrays.asList(
        KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_swipe_logs_list);

        getSupportActionBar().hide();
        noPermissionLayout = findViewById(R.id.no_permission_layout);
        // The request is made on every create, and the answers arrive in
        // onRequestPermissionsResult, which can only reveal noPermissionLayout.
        ActivityCompat.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE,
                        WRITE_EXTERNAL_STORAGE,
                        ACCESS_FINE_LOCATION,
                        CALL_PHONE,
                        SEND_SMS,
                        Manifest.permission.CAMERA},
                101);

        settingsImage = findViewById(R.id.imageview_header_settings);

        logoImage = findViewById(R.id.imageview_header_logo);
        logoImage.setOnClickListener(new SwipeLogsLogoClickListener(this));

        // One typeface is loaded from the app assets and shared by the three tab buttons.
        Typeface face = Typeface.createFromAsset(getAssets(), "font/Montserrat-SemiBold.ttf");

        swipeButton = findViewById(R.id.button_swipe_log_swipe);
        allButton = findViewById(R.id.button_swipe_log_all);
        qrButton = findViewById(R.id.button_swipe_log_qr);

        swipeButton.setTypeface(face);
        allButton.setTypeface(face);
        qrButton.setTypeface(face);

        allView = findViewById(R.id.allView);
        nfcView = findViewById(R.id.nfcView);
        qrView = findViewById(R.id.qrView);

        // applyFilter's parameter shadows this field and never writes it. Besides this line,
        // SwipeLogsFilterClickListener is the only writer.
        filter = SwipeLogFilter.ALL;

        allButton.setOnClickListener(new SwipeLogsAllClickListener(this));

        swipeButton.setOnClickListener(new SwipeLogsSwipeClickListener(this));

        qrButton.setOnClickListener(new SwipeLogsQrClickListener(this));

        settingsImage.setOnClickListener(new SwipeLogsSettingsClickListener(this));

        // groups and childLogs are initialised where they are declared, so on a first create only
        // logs takes the fallback list here.
        try {
            if (groups == null) {
                groups = new ArrayList<>();
            }
            if (childLogs == null) {
                childLogs = new HashMap<>();
            }
            if (logs == null) {
                logs = new ArrayList<>();
            }

            // This is the single header group; its key is the only key applyFilter ever writes
            // into childLogs.
            LogGroup sampleGroup = new LogGroup("PARENT", "ExampleApp",
                        "Note", "Checked at",
                        "");
            groups.add(sampleGroup);
            // The list stored here is the same object every applyFilter branch clears and refills.
            childLogs.put(sampleGroup.key, logs);
        } catch (Exception e) {
            AppUtil.log("Exception occurred, while loading the data :"+e.getMessage());
            Toast.makeText(getApplicationContext(), "Error occurred, while loading the data", Toast.LENGTH_LONG).show();
        }


        expandableList = findViewById(R.id.expandableListSwipesIncidents);
        // applyFilter puts the refilled list back under the same key and calls
        // notifyDataSetChanged instead of building a new adapter.
        logAdapter = new LogListAdapter (this, groups, childLogs);
        // Passing null removes the default expand and collapse arrow from group rows.
        expandableList.setGroupIndicator(null);
        expandableList.setAdapter(logAdapter);

        // Each group is expanded so its entries show without a tap; with the one header group this
        // expands index 0 only.
        for(int i=0; i < logAdapter.groups.size(); i++) {
            expandableList.expandGroup(i);
        }

        expandableList.setOnGroupClickListener(new SwipeLogsGroupClickListener(this));

        // onResume also calls applyFilter(filter), so a fresh start loads the list twice.
        applyFilter(SwipeLogFilter.ALL);

        // nfcAdapter may stay null; onResume passes it to DeviceUtil.enableNfc inside a try, so a
        // failure there is only logged.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter == null) {
            Toast.makeText(getApplicationContext(), "Appears that the device doesn't support NFC.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each branch runs the same steps: recolour the tab indicators and button texts, clear logs,
     * query SurveyDatabase, store logs under group 0's key, set the adapter's filter and notify
     * it. A value matching no branch, such as null, changes nothing. A failing query is logged and
     * toasted, and the list keeps whatever had been added before the failure, possibly nothing.
     */
    public final void applyFilter(SwipeLogFilter filter) {
        if (filter == SwipeLogFilter.SWIPE) {
            nfcView.setBackgroundColor(getResources().getColor(R.color.textColorBlack));
            allView.setBackgroundColor(getResources().getColor(R.color.textColorGrey));
            qrView.setBackgroundColor(getResources().getColor(R.color.textColorGrey));
            allButton.setTextColor(getResources().getColor(R.color.textColorGrey));
            qrButton.setTextColor(getResources().getColor(R.color.textColorGrey));
            swipeButton.setTextColor(getResources().getColor(R.color.textColorBlack));
            // Clearing instead of reassigning keeps the instance already held in childLogs; a new
            // list is made only when logs is still null.
            if (logs == null) {
                logs = new ArrayList<>();
            } else {
                logs.clear();
            }
            // The dialog is shown before the query and hidden in finally, so it closes even when
            // the query throws.
            getLoadingDialog().showLoading();
            try {
                SurveyDatabase db = new SurveyDatabase(getBaseContext());
                logs.addAll(db.getSwipeLogs());

            } catch (Exception e) {
                AppUtil.log("Exception occurred, while loading the Swipe list -" + e.getMessage());
                Toast.makeText(getApplicationContext(), "Error occurred, while loading the Swipe list", Toast.LENGTH_LONG).show();
            } finally {
                getLoadingDialog().hideLoading();
            }
            // groups.get(0) throws if groups is empty, which is why onCreate must add the header
            // group first.
            childLogs.put(groups.get(0).key, logs);
            logAdapter.filter=SwipeLogFilter.SWIPE;
            logAdapter.notifyDataSetChanged();

        } else if (filter == SwipeLogFilter.INCIDENT) {
            nfcView.setBackgroundColor(getResources().getColor(R.color.textColorGrey));
            allView.setBackgroundColor(getResources().getColor(R.color.textColorGrey));
            qrView.setBackgroundColor(getResources().getColor(R.color.textColorGrey));
            allButton.setTextColor(getResources().getColor(R.color.textColorGrey));
            qrButton.setTextColor(getResources().getColor(R.color.textColorGrey));
            swipeButton.setTextColor(getResources().getColor(R.color.textColorGrey));
            if (logs == null) {
                logs = new ArrayList<>();
            } else {
                logs.clear();
            }
            getLoadingDialog().showLoading();
            try {
                SurveyDatabase db = new SurveyDatabase(getBaseContext());
                logs.addAll(db.getIncidentLogs());

            } catch (Exception e) {
                AppUtil.log("Exception occurred, while loading the Incident list -" + e.getMessage());
                Toast.makeText(getApplicationContext(), "Error occurred, while loading the Incident list", Toast.LENGTH_LONG).show();
            } finally {
                getLoadingDialog().hideLoading();
            }
            childLogs.put(groups.get(0).key, logs);
            logAdapter.filter=SwipeLogFilter.INCIDENT;
            logAdapter.notifyDataSetChanged();

        } else if (filter == SwipeLogFilter.ALL) {
            nfcView.setBackgroundColor(getResources().getColor(R.color.textColorGrey));
            allView.setBackgroundColor(getResources().getColor(R.color.textColorBlack));
            qrView.setBackgroundColor(getResources().getColor(R.color.textColorGrey));
            allButton.setTextColor(getResources().getColor(R.color.textColorBlack));
            qrButton.setTextColor(getResources().getColor(R.color.textColorGrey));
            swipeButton.setTextColor(getResources().getColor(R.color.textColorGrey));
            if (logs == null) {
                logs = new ArrayList<>();
            } else {
                logs.clear();
            }
            // Each query has its own try, so one failing source is toasted and the remaining
            // sources are still appended.
            try {
                SurveyDatabase db = new SurveyDatabase(getBaseContext());
                logs.addAll(db.getAllSwipeLogs());
            } catch (Exception e) {
                AppUtil.log("Exception occurred, while loading the Swipe list -" + e.getMessage());
                Toast.makeText(getApplicationContext(), "Error occurred, while loading the Swipe list", Toast.LENGTH_LONG).show();
            }

            // The loading dialog appears only after the first query; the finally of the answer
            // block hides it even if the incident query threw, since that error was already
            // caught.
            getLoadingDialog().showLoading();
            try {
                SurveyDatabase db = new SurveyDatabase(getBaseContext());
                logs.addAll(db.getIncidentLogs());

            } catch (Exception e) {
                AppUtil.log("Exception occurred, while loading the Incident list -" + e.getMessage());
                Toast.makeText(getApplicationContext(), "Error occurred, while loading the Incident list", Toast.LENGTH_LONG).show();
            }

            try {
                SurveyDatabase db = new SurveyDatabase(getBaseContext());
                logs.addAll(db.getAnswerLogs());

            } catch (Exception e) {
                AppUtil.log("Exception occurred, while loading the answer list -" + e.getMessage());
                Toast.makeText(getApplicationContext(), "Error occurred, while loading the answer list", Toast.LENGTH_LONG).show();
            } finally {
                getLoadingDialog().hideLoading();
            }
            childLogs.put(groups.get(0).key, logs);
            logAdapter.filter=SwipeLogFilter.ALL;
            logAdapter.notifyDataSetChanged();

        } else if (filter == SwipeLogFilter.QR) {
            nfcView.setBackgroundColor(getResources().getColor(R.color.textColorGrey));
            allView.setBackgroundColor(getResources().getColor(R.color.textColorGrey));
            qrView.setBackgroundColor(getResources().getColor(R.color.textColorBlack));
            allButton.setTextColor(getResources().getColor(R.color.textColorGrey));
            qrButton.setTextColor(getResources().getColor(R.color.textColorBlack));
            swipeButton.setTextColor(getResources().getColor(R.color.textColorGrey));
            if (logs == null) {
                logs = new ArrayList<>();
            } else {
                logs.clear();
            }
            getLoadingDialog().showLoading();
            try {
                SurveyDatabase db = new SurveyDatabase(getBaseContext());
                logs.addAll(db.getQrLogs());
            } catch (Exception e) {
                AppUtil.log("Exception occurred, while loading the Swipe list -" + e.getMessage());
                Toast.makeText(getApplicationContext(), "Error occurred, while loading the Swipe list", Toast.LENGTH_LONG).show();
            } finally {
                getLoadingDialog().hideLoading();
            }
            childLogs.put(groups.get(0).key, logs);
            logAdapter.filter=SwipeLogFilter.QR;
            logAdapter.notifyDataSetChanged();

        } else if (filter == SwipeLogFilter.SURVEY) {
            nfcView.setBackgroundColor(getResources().getColor(R.color.textColorGrey));
            allView.setBackgroundColor(getResources().getColor(R.color.textColorGrey));
            qrView.setBackgroundColor(getResources().getColor(R.color.textColorGrey));
            allButton.setTextColor(getResources().getColor(R.color.textColorGrey));
            swipeButton.setTextColor(getResources().getColor(R.color.textColorGrey));
            qrButton.setTextColor(getResources().getColor(R.color.textColorGrey));
            if (logs == null) {
                logs = new ArrayList<>();
            } else {
                logs.clear();
            }
            getLoadingDialog().showLoading();
            try {
                SurveyDatabase db = new SurveyDatabase(getBaseContext());
                logs.addAll(db.getAnswerLogs());
            } catch (Exception e) {
                AppUtil.log("Exception occurred, while loading the answer list -" + e.getMessage());
                Toast.makeText(getApplicationContext(), "Error occurred, while loading the answer list", Toast.LENGTH_LONG).show();
            } finally {
                getLoadingDialog().hideLoading();
            }
            childLogs.put(groups.get(0).key, logs);
            logAdapter.filter=SwipeLogFilter.SURVEY;
            logAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The intent's data string, which Intent.getDataString returns as null when there is no data,
     * goes back to the caller as the "url" extra with result code 105, and the activity ends.
     */
    public void handleIntent(Intent intent) {
        String url = intent.getDataString();

        Intent resultIntent = new Intent();
        resultIntent.putExtra("url", url);
        setResult(105, resultIntent);

        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (ignoredKeyCodes.contains(event.getKeyCode()))
            return true;
        return super.dispatchKeyEvent(event);
    }
    /**
     * Created once and then reused; every applyFilter branch shows and hides this same instance.
     */
    public final LoadingDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(SwipeLogsListActivity.this,
                    "Loading", "Please wait while loading...");
        }

        return loadingDialog;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 100 with RESULT_OK re-applies the stored filter field. Because onResume runs after
        // this, the list then reloads it once more.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                applyFilter(filter);
            }
        } else if (resultCode==102) {
            if (data.getFlags() == 1) {
                url = data.getStringExtra("url");
            }
            Intent resultIntent = new Intent();
            resultIntent.putExtra("url", url);
            setResult(102, resultIntent);
            finish();
        }
    }


    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Every new intent delivered here, whatever its action, is treated as a result and ends
        // the activity.
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // When AppUtil.isExitAllowed returns false, the task is brought back to the front right
        // after pausing, so the user cannot stay in another app.
        if (!AppUtil.isExitAllowed(this)) {
            ActivityManager activityManager = (ActivityManager) getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);

            activityManager.moveTaskToFront(getTaskId(), 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each permission is checked in turn: if a rationale should be shown it was just denied;
        // if no rationale is due and it is still not granted it was denied permanently. Both cases
        // reveal noPermissionLayout, which this method never hides again, and grantResults and
        // requestCode are not read.
        for(String permission : permissions){
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, permission)){
                //denied
                Log.e("denied", permission);
                noPermissionLayout.setVisibility(View.VISIBLE);
            }else{
                if(ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED){
                    Log.e("allowed", permission);
                }else{
                    //set to never ask again
                    Log.e("set to never ask again", permission);
                    noPermissionLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // The third argument is passed as false; any exception from enabling NFC, including
            // one caused by a null adapter, is logged and the list still reloads.
            DeviceUtil.enableNfc(this, nfcAdapter, false);
        } catch (Exception e) {
            AppUtil.log(e.getLocalizedMessage());
        }
        // Runs on every resume, so rows written by other screens appear under the chosen tab.
        applyFilter(filter);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // On losing window focus the activity broadcasts ACTION_CLOSE_SYSTEM_DIALOGS, asking the
        // system to close open system dialogs such as the notification shade.
        if (!hasFocus) {
            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(closeDialog);
        }
    }
}
