/*
 * Runs the home screen of a guard device: NFC intents and scanner results become Swipe objects
 * stamped with the last known coordinates, which are posted to the swipe endpoint, and the reply
 * is left to SwipeUploadCallback. A stored swipe counter, cached in swipeNumber, decides when a
 * SwipeDialog holds back a swipe while records are pending; the held result or intent is handed to
 * that dialog's dismiss listener. Location callbacks keep latitude and longitude current for
 * swipeTag and sendEmergencySms, and connectivity and sync callbacks drive a SyncDialog that ends
 * in a snackbar of per-type counts. onResume registers the SMS status receivers and NFC dispatch,
 * and onPause must undo the receivers in step. It also schedules a daily broadcast to Alarm and
 * can download files through DownloadManager.
 */
package io.mytag.livezone.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.util.AppUtil;

import com.android.volley.Request;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import app.guard.core.listener.GpsSettingsListener;
import app.guard.core.listener.GpsCancelListener;
import app.guard.core.listener.SwipeUploadCallback;
import app.guard.core.listener.SwipeDismissListener;
import app.guard.core.listener.ReloadDismissListener;
import app.guard.core.listener.UploadCallback;
import app.guard.core.listener.DownloadCompleteReceiver;
import app.guard.core.listener.CancelClickListener;
import app.guard.core.listener.NoPermissionClickListener;
import app.guard.core.listener.RetryPermissionClickListener;
import app.guard.core.listener.SettingsClickListener;
import app.guard.core.listener.GuardNameClickListener;
import app.guard.core.listener.SwipeLogsClickListener;
import app.guard.core.listener.QrCodeClickListener;
import app.guard.core.listener.IntentDismissListener;
import app.guard.core.listener.SmsSentReceiver;
import app.guard.core.listener.SmsDeliveredReceiver;
import app.guard.core.listener.BackExitRunnable;
import app.config.ApiConfig;
import app.database.SurveyDatabase;
import app.model.Swipe;
import app.upload.UploadClient;
import app.upload.UploadQueue;
import app.core.main.ui.LoadingDialog;
import app.guard.core.ui.SwipeDialog;
import app.guard.core.ui.SyncDialog;
import app.guard.core.ui.SyncListener;
import app.guard.core.ui.SwipeListener;
import app.guard.core.util.NetworkUtil;

import io.mytag.livezone.manager.Alarm;
import io.mytag.livezone.manager.ApplicationManager;
import io.mytag.livezone.manager.ConnectivityStateReceiver;
import io.mytag.livezone.restricted.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Acts as the location, connectivity, sync and swipe listener at once, so the callbacks below all
 * read and write the same fields; the location callbacks update the coordinates that later swipes
 * and the SOS message read.
 */
public class HomeViewActivityNew extends AppCompatActivity implements LocationListener
        , ConnectivityStateReceiver.ConnectivityListener, SyncListener, SwipeListener
{
    /**
     * Formatted once when the activity object is built, so it keeps that day even if the activity
     * stays alive past midnight; onDateCheck formats a fresh date instead.
     */
    public String currentDate = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
    public NfcAdapter nfcAdapter;
    public LocationManager locationManager;
    public double latitude;
    public double longitude;
    /**
     * Request code for the requiredPermissions request made in onCreate; the other permission
     * requests here use 101.
     */
    public int permissionRequestCode = 1;
    /**
     * Checked as a group in onCreate, and only after the NFC and location checks pass; SEND_SMS is
     * not in this list and is asked for in the separate request made earlier in onCreate.
     */
    public String[] requiredPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECORD_AUDIO ,
            Manifest.permission.READ_EXTERNAL_STORAGE ,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE
    };

    public LoadingDialog loadingDialog;
    public LinearLayout noPermissionLayout;
    public Button cancelButton,noPermissionButton;
    public TextView guardNameText;
    public ImageView headerSettingsImage;
    public LinearLayout swipeLogsLayout,qrCodeLayout;
    /**
     * Static request code for the daily Alarm broadcast; with FLAG_CANCEL_CURRENT, each onCreate
     * cancels the pending intent under this code and schedules a fresh one.
     */
    public static int alarmRequestCode = 280192;

    /**
     * Set by the first back press that is allowed to exit; while it is true the next back press
     * finishes the task's activities, and BackExitRunnable is posted 2000 ms after it is set.
     */
    public boolean exitPending = false;
    public SyncDialog syncDialog;
    /**
     * Built by onSyncCompleted and consumed by completeSync(true), which shows it in a snackbar
     * and clears it back to null.
     */
    public String syncMessage;
    /**
     * Created anew in each onResume and unregistered in onPause; the fields must hold the
     * instances that were registered, or unregisterReceiver throws.
     */
    public BroadcastReceiver smsSentReceiver;
    public BroadcastReceiver smsDeliveredReceiver;
    /**
     * Key codes that dispatchKeyEvent consumes before the window sees them, so the volume keys
     * have no effect while this activity has focus.
     */
    public final List<Integer> ignoredKeyCodes = new ArrayList<Integer>(
            Arrays.asList(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP));

    /**
     * Setup runs in a fixed order: keyguard flag and layout, the daily alarm, the auth redirect,
     * permission requests, view binding and listeners, then the GPS prompt or location request,
     * and last the NFC checks that may process the launching intent. Views must be bound before
     * handleNfcIntent touches guardNameText.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppUtil.log( "onCreate CALLED");

        // Lets the activity dismiss a non-secure lock screen when it comes to the front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_home_view_new);

        // The broadcast goes to the Alarm receiver; FLAG_CANCEL_CURRENT drops any earlier pending
        // intent with the same request code so the new one replaces it.
        Intent syncIntent = new Intent(this, Alarm.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, alarmRequestCode, syncIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Alarm reads this static field, so it refers to the home activity created last.
        Alarm.activity = this;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The start time is today at 12:00:10 with the current milliseconds kept; if onCreate runs
        // at 15:00 that moment has passed, and the alarm service delivers the first broadcast soon
        // instead of waiting a day.
        calendar.set(Calendar.HOUR_OF_DAY,12);
        calendar.set(Calendar.MINUTE,00);
        calendar.set(Calendar.SECOND,10);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device, and an inexact daily repeat lets the system shift each
        // delivery to batch it with other alarms.
        alarmManager.setInexactRepeating(AlarmManager.RTC,calendar.getTimeInMillis(),AlarmManager.INTERVAL_DAY,pendingIntent);


        if(getSupportActionBar() != null)
            getSupportActionBar().hide();

        // Redirect user to Setup screen if Guard Id is not setup
        if (AppUtil.getAuthToken(this) == null)
        {
            startActivity(new Intent(this, UserOtpActivityNew.class));
            // finish() only schedules the close, so the rest of onCreate still runs and binds
            // views on this instance before it goes away.
            finish();
        }
        swipeLogsLayout = findViewById(R.id.layout_swipe_logs);
        qrCodeLayout = findViewById(R.id.layout_Qr_code);
        // Creates the folder tree on external storage if it is missing; mkdirs returns false when
        // it already exists, and the result is not checked.
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MyTAG/abcxyz");
        folder.mkdirs();
        // The answer to this code 101 request arrives through onRequestPermissionsResult after
        // onCreate has returned, so noPermissionLayout, bound a few lines below, is set by then.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS,Manifest.permission.CAMERA}, 101);


        noPermissionLayout = findViewById(R.id.no_permission_layout);
        noPermissionButton = findViewById(R.id.no_permission_button);
        cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new CancelClickListener(this));

        TextView noPermissionMessage = findViewById(R.id.no_permission_message);
        noPermissionButton.setOnClickListener(new NoPermissionClickListener(this));
        noPermissionButton.setOnClickListener(new RetryPermissionClickListener(this));

        // Only logs the size of getRecords(false); no view changes.
        logPendingCount();
        //show settings

        headerSettingsImage = findViewById(R.id.imageview_header_settings);
        headerSettingsImage.setOnClickListener(new SettingsClickListener(this));

        Typeface typefaceMedium = Typeface.createFromAsset(getAssets(),  "font/Montserrat-Medium.ttf");
        Typeface typefaceSemiBold = Typeface.createFromAsset(getAssets(),  "font/Montserrat-SemiBold.ttf");

        guardNameText = findViewById(R.id.textview_guard);
        final TextView deviceUser = findViewById(R.id.device_user);

        deviceUser.setTypeface(typefaceMedium);
        guardNameText.setTypeface(typefaceSemiBold);

        TextView swipe = findViewById(R.id.text_swipe);
        TextView qrCode = findViewById(R.id.text_qr);

        swipe.setTypeface(typefaceSemiBold);
        qrCode.setTypeface(typefaceSemiBold);


        // An empty guard name shows the placeholder string in the default colour; otherwise the
        // stored name is shown in colorPrimary2. handleNfcIntent repeats this block, so a change
        // to one should go to both.
        if(AppUtil.getGuardName(HomeViewActivityNew.this).equals(""))
        {
            guardNameText.setText(R.string.guard_name_item_text);
        }
        else
        {
            guardNameText.setText(AppUtil.getGuardName(HomeViewActivityNew.this));
            guardNameText.setTextColor(getResources().getColor(R.color.colorPrimary2));
        }
             guardNameText.setOnClickListener(new GuardNameClickListener(this));


        locationManager = (LocationManager) getSystemService(HomeViewActivityNew.LOCATION_SERVICE);
        // With GPS off the user is asked to enable it and no location is requested here; onResume
        // calls requestLocation regardless, and a cached network or passive fix can still be used
        // there.
        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!gps_enabled) {

            showGpsDialog();
        }
        else
            {
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                {
                    requestLocation();
                }
            }

            // The checks run in order and stop at the first failure: no NFC, NFC off or location
            // off each show one toast. Only when all pass are permissions checked, nfcAdapter
            // assigned and the launching intent handled, so otherwise nfcAdapter stays null and
            // onResume and onPause pass that null on to NetworkUtil.
            if (!NetworkUtil.isNfcSupported(this))
            {
                Toast.makeText(this, "This device doesn't support NFC.", Toast.LENGTH_LONG).show();
            }
            else if (!NetworkUtil.isNfcEnabled(this))
            {
                Toast.makeText(this, "NFC is disabled.", Toast.LENGTH_LONG).show();
            }
            else
            if(!NetworkUtil.isLocationEnabled(this))
            {
                Toast.makeText(this, "Location is disabled.", Toast.LENGTH_LONG).show();
            }
            else
            {
                if (!NetworkUtil.hasPermissions(this, requiredPermissions)) {
                    // requestPermissions returns at once without waiting for the user, so the
                    // fine-location check just below sees the grants as they stood before this
                    // request.
                    ActivityCompat.requestPermissions(this, requiredPermissions, permissionRequestCode);
                }
                nfcAdapter = NfcAdapter.getDefaultAdapter(this);
                if (ContextCompat.checkSelfPermission(HomeViewActivityNew.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED)
                {
                    // Passes the intent that started the activity, so a tag that launched the app
                    // is swiped without waiting for onNewIntent.
                    handleNfcIntent(getIntent());
                }
            }
        // These click listeners are attached outside the NFC checks, so they exist even when those
        // checks fail.
        swipeLogsLayout.setOnClickListener(new SwipeLogsClickListener(this));
        qrCodeLayout.setOnClickListener(new QrCodeClickListener(this));
    }


    // Starts an update check once today's date is past the stored date
    @Override
    public void onDateCheck(boolean c, Object obj) {
        // Today is formatted fresh on each call rather than read from currentDate, so a long-lived
        // activity still compares against the real day.
        String today = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
        Log.d("xyz 4", " " + today + " pref " + AppUtil.getLastCheckDate(this));
        // dd/MM/yyyy does not sort as text by date: both are compared as yyyyMMdd ("" when unset)
        String day = today.replaceAll("(\\d+)/(\\d+)/(\\d+)", "$3$2$1");
        // Since any non-empty string compares greater than "", a date that was never stored also
        // counts as earlier and starts the sync. This method does not store today's date itself.
        String last = AppUtil.getLastCheckDate(this).replaceAll("(\\d+)/(\\d+)/(\\d+)", "$3$2$1");
        // An upload sync starts only when today is after the stored date and the device is
        // online. Sync exceptions are printed and swallowed.
        if(day.compareTo(last) >0)
        {
            Log.d("xyz", "Date1 is after Date2");

            try{
                // An offline device skips the sync and this method shows no message for it.
                if(NetworkUtil.isConnected(this)) {

                    UploadClient uploadClient = new UploadClient(this);
                    // The sync outcome is handled by UploadCallback, which is given this activity;
                    // this method returns without waiting for it.
                    uploadClient.sync(new UploadCallback(this));
                }

            }
            catch (Exception e){
                System.out.println("xyz update exception:"+e.getMessage());
            }

        }
        else if(day.compareTo(last) < 0)
        {
            Log.d("xyz", "Date1 is before Date2");
        }
        else if(day.compareTo(last) == 0)
        {
            Log.d("xyz", "Date1 is equal to Date2");
        }
    }
    /**
     * ZXing Scan Result Handler
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Routes results by code: resultCode 105 is treated as an NFC result, and RESULT_OK with
        // any request code other than 100, 102, 103 or 104 as a QR scan. For example, 105 reaches
        // handleScanResult with type "nfc" and request code 0, while RESULT_OK with request code 7
        // reaches it with "qr" and 7. The blocks after the scan block run for every result and
        // pick out request codes 100, 102 and 103.
        AppUtil.log(  "onActivityResult " + requestCode);
        // Handle the scan result if valid
        if (resultCode == 105 || (resultCode == Activity.RESULT_OK &&
                requestCode != 100 &&
                requestCode != 102 &&
                requestCode != 103 &&
                requestCode != 104
        ))
        {


                    // The saved swipe number is parsed as an int. An empty value keeps the current
                    // field value, and any other non-numeric value makes parseInt throw. A value
                    // of 10 or more restarts at 0.
                    if(AppUtil.getSwipeNumber(HomeViewActivityNew.this).equals(""))
                    {
                        Log.e("swipeNumber2","new "+swipeNumber);
                    }
                    else
                    {
                        // Example: a saved "9" becomes 9 here, is stored back, and with pending
                        // records the branch below raises it to 10. On the next scan 10 is read,
                        // reset to 0, and the SwipeDialog is shown instead of handling the scan.
                        swipeNumber = Integer.parseInt(AppUtil.getSwipeNumber(HomeViewActivityNew.this));
                        Log.e("swipeNumbernew","new "+swipeNumber);
                    }
                    if(swipeNumber>=10)
                    {
                        swipeNumber = 0;
                    }
                    // A new SurveyDatabase is opened per result; a non-empty getRecords(true)
                    // selects the counter and dialog branch.
                    final SurveyDatabase dbTemp2 = new SurveyDatabase(this);

                    // Without the online setting or a network, the counter is forced to 0 and the
                    // scan is handled right away; this path never shows a SwipeDialog.
                    if (!AppUtil.isOnline(this) || !NetworkUtil.isConnected(this))
                    {
                        swipeNumber = 0;
                        AppUtil.setSwipeNumber(HomeViewActivityNew.this , String.valueOf(swipeNumber));
                        // Because of this reset, once the device is back online with records
                        // pending, the next scan shows the SwipeDialog first.
                        handleScanResult(result, resultCode == Activity.RESULT_OK ? "qr" : "nfc", resultCode == Activity.RESULT_OK ? requestCode : 0);
                    }
                    else if(dbTemp2.getRecords(true).size() > 0)
                    {
                        // Stores the counter before branching, so a 10 that was reset above is
                        // persisted as "0" even when no dialog ends up shown.
                        AppUtil.setSwipeNumber(HomeViewActivityNew.this , String.valueOf(swipeNumber));

                        if(swipeNumber == 0)
                        {
                            Log.e("swipeNumber3","new "+swipeNumber);
                            // A non-null swipeDialog means a dialog was already created; the scan
                            // is then dropped with a toast, and the first dialog's listener keeps
                            // its own held result.
                            if (swipeDialog == null)
                            {
                                swipeDialog = new SwipeDialog(HomeViewActivityNew.this,swipeNumber );
                                swipeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                swipeDialog.show();
                                // Not cancelable, so back and outside touches cannot dismiss it;
                                // it closes through a dismiss call, such as the one in
                                // onSyncCompleted, or from inside SwipeDialog.
                                swipeDialog.setCancelable(false);

                                // The listener is given the original result, resultCode and
                                // requestCode, since the scan is not handled here on this path.
                                swipeDialog.setOnDismissListener(new SwipeDismissListener(HomeViewActivityNew.this, result, resultCode, requestCode));
                            }
                            else
                            {
                                Toast.makeText(getApplicationContext(), R.string.in_middle_of_handling_swipe, Toast.LENGTH_SHORT).show();
                            }
                        }

                        else
                        {

                            // A QR result with neither the extra text nor scanResult.getContents() returns here,
                            // so an empty scan does not advance the counter.
                            if ( resultCode == Activity.RESULT_OK)
                            {

                                // Parsed before the extra is read, but consulted only when the
                                // extra text is missing.
                                IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, result);

                                String scanData = result.getStringExtra("android.intent.extra.TEXT");

                                if (scanData == null)
                                {

                                    if (scanResult.getContents() == null)
                                        return;
                                }

                            }
                            // Counts this scan toward the next dialog; read values 1 through 9 are
                            // written back as 2 through 10 on this path.
                            swipeNumber = swipeNumber+1;
                            AppUtil.setSwipeNumber(HomeViewActivityNew.this , String.valueOf(swipeNumber));
                            handleScanResult(result, resultCode == Activity.RESULT_OK ? "qr" : "nfc", resultCode == Activity.RESULT_OK ? requestCode : 0);
                        }
                }
                else
                {
                    // With no pending records the scan is handled directly and the stored counter
                    // is left unchanged.
                    handleScanResult(result, resultCode == Activity.RESULT_OK ? "qr" : "nfc", resultCode == Activity.RESULT_OK ? requestCode : 0);
                }


        }
        // After request 100, the dialog appears only when the saved counter is above 10 or at most
        // 1; values 2 through 10 skip it. An empty counter keeps the current field value, as in
        // the scan paths above.
        if( (resultCode == Activity.RESULT_OK && requestCode == 100) && AppUtil.isOnline(this) && NetworkUtil.isConnected(this)  )
        {
            final SurveyDatabase dbTemp = new SurveyDatabase(this);
            // Runs only after a RESULT_OK for request 100 while online and connected, and only
            // when getRecords(true) returns records.
            if (dbTemp.getRecords(true).size() > 0 )
            {
                // Unlike the scan paths, this block neither resets the counter at 10 nor stores it
                // back; it only reads it.
                if (!AppUtil.getSwipeNumber(HomeViewActivityNew.this).equals("")) swipeNumber = Integer.parseInt(AppUtil.getSwipeNumber(HomeViewActivityNew.this));
                Log.e("swipeNumber" ,"old "+swipeNumber);
                if(swipeNumber>10 || swipeNumber<=1)
                {
                    if (swipeDialog == null)
                    {
                        swipeDialog = new SwipeDialog(this, swipeNumber);
                        swipeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        swipeDialog.show();
                        swipeDialog.setCancelable(false);
                        // Dismissal goes to ReloadDismissListener, which is given only this
                        // activity, not the result.
                        swipeDialog.setOnDismissListener(new ReloadDismissListener(HomeViewActivityNew.this));
                    }

                }
            }
        }

        // Requests 100, 102 and 103 log the pending count again after whatever the block above
        // did.
        if(requestCode == 100 || requestCode == 102 || requestCode == 103){
            logPendingCount();
        }

        AppUtil.log( "onActivityResult end");
    }
    /**
     * In-memory copy of the persisted swipe counter, shared by onActivityResult and onNewIntent;
     * it starts at 0 and keeps its last value whenever the stored text is empty.
     */
    public int swipeNumber = 0;

    public final void handleScanResult(Intent result, String type, int requestCode)
    {
        String scanData;

        // The type is compared with ==, so only the interned "nfc" literal that onActivityResult
        // passes selects this branch; an equal string built at run time would take the QR branch.
        if (type == "nfc")
        {
            // The tag data comes from the "url" extra and is passed to swipeTag unchanged, with
            // the source switched to Swipe.SOURCE_NFC.
            scanData = result.getStringExtra("url");
            type = Swipe.SOURCE_NFC;
        }
        else
        {
            // IntentIntegrator returns null unless the request code is its own scan code, so a
            // shared-text result with another code is swiped once below and then returns at the
            // null check.
            IntentResult qrResult = IntentIntegrator.parseActivityResult(requestCode, Activity.RESULT_OK, result);

            // An intent carrying the extra text is swiped at once and parsing still continues. An
            // intent that also yields qrResult.getContents() therefore leads to a second swipeTag call.
            scanData = result.getStringExtra("android.intent.extra.TEXT");

            if (scanData != null)
                swipeTag(scanData, Swipe.SOURCE_QR);

            if (qrResult == null)
                return;


            // A parsed result whose intent carries no scan contents ends here without any
            // snackbar.
            scanData = qrResult.getContents();
             if (scanData == null)
                return;

            type = Swipe.SOURCE_QR;
        }

        swipeTag(scanData, type);
    }



    public final void swipeTag(String data, String type)
    {
        // Every path that does not post the swipe ends at the snackbar below with one of two
        // messages: "Invalid tag", or the not-connected text used for all three online checks.
        String message = "Invalid tag";
        String baseUrl;
        String[] parts;

        if (!data.contains("?")) {
            message = "Invalid tag";
        }
        else
        {
            // contains("?") above guarantees at least two parts, so parts[1] exists, and the limit
            // -1 keeps an empty one for "a/b?". Example: "a/b?id=5?x" splits into "a/b", "id=5"
            // and "x", and data is rebuilt as the resolved base, "?" and "id=5", so anything after
            // a second "?" is dropped.
            parts = data.split("\\?", -1);
            baseUrl = NetworkUtil.resolveBaseUrl(parts[0]);

                data = baseUrl + "?" + parts[1];

                // The swipe is built before validation and stamped with the current latitude and
                // longitude fields, which are 0.0 until a location has been read, plus
                // NetworkUtil's timestamp and status SWIPED.
                Swipe swipe = new Swipe(NetworkUtil.getTagId(data), "", this.latitude, this.longitude, data, NetworkUtil.getTimestamp(), Swipe.Status.SWIPED);
                swipe.source = type;

                // Validity is checked on the rebuilt URL, so it sees the resolved base rather than
                // what the tag carried.
                if (!NetworkUtil.isValidTag(data)) {
                    message = "Invalid tag";
                }
                else
                {
                // Only this path sends the swipe: the online setting must hold, the swipe number
                // must be "" or "0", and the device must be connected. The early return leaves the
                // outcome to SwipeUploadCallback. Every other branch ends in a snackbar, and the
                // swipe is not stored locally here.
                if (AppUtil.isOnline(this))
                {

                    // Only a stored counter of "" or "0" passes this check; any other stored
                    // value, such as "4", gets the not-connected message even when the device is
                    // connected.
                    if (AppUtil.getSwipeNumber(this).equals("") || AppUtil.getSwipeNumber(this).equals("0"))
                    {
                        if (NetworkUtil.isConnected(this)) {
                            // The loading dialog is shown here and this method does not hide it;
                            // the reply is left to SwipeUploadCallback, which receives the swipe
                            // and its source type.
                            getProgressDialog().showLoading();
                            UploadClient uploadClient = new UploadClient(this);
                            JSONObject params = NetworkUtil.toJson(swipe, this);
                            uploadClient.request(Request.Method.POST, ApiConfig.SWIPE_ENDPOINT, params, new SwipeUploadCallback(this, swipe,  type));
                            return;
                        }
                        else {
                            message = "Swipe failed. The app is not connected to the server";
                        }
                    }
                    else {
                        message = "Swipe failed. The app is not connected to the server";
                    }
                }
                else {
                    message = "Swipe failed. The app is not connected to the server";
                }
            }
        }

        showSnackbar(message);

    }

    @SuppressLint("ResourceAsColor")
    public final void showSnackbar(String message )
    {
        Log.e("sync ",message);
        // The layout must contain a view with id coordinatorLayout, which Snackbar.make uses to
        // find a parent for the bar.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinatorLayout), message, Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.backgroundColorBlack));
        // snackbar_text is the id of the message TextView inside the design library's Snackbar
        // layout; the size 12 is in scaled pixels.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.textColorWhite));
        textView.setTextSize(12);
        // From Build.VERSION_CODES.M the message is centred by text alignment; older releases use
        // horizontal gravity instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        snackbar.show();
    }
    public void showGpsDialog() {

        // Built not cancelable, so the user must choose Yes or No; both listeners receive this
        // activity, and the dialog is shown at once rather than returned.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HomeViewActivityNew.this);

            alertDialogBuilder.setMessage("Please Turn ON your GPS");
            alertDialogBuilder.setCancelable(false);

            // set positive button: Yes message
            alertDialogBuilder.setPositiveButton("Yes", new GpsSettingsListener(this));

            // set negative button: No message
            alertDialogBuilder.setNegativeButton("No", new GpsCancelListener(this));

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show alert
            alertDialog.show();


    }

    @Override
    public void onStop() {
        // Apart from the superclass call, stopping only logs; receivers and location updates are
        // handled in onPause instead.
        super.onStop();
        AppUtil.log( "onStop CALLED");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        AppUtil.log( "onDestroy CALLED");
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while exit is not allowed.
        if(!AppUtil.isExitAllowed(HomeViewActivityNew.this))
        {

            return;
        }
        else if (exitPending) {
            // On the second press while exitPending is set, the normal back handling runs and then
            // finishAffinity closes this activity and those below it with the same affinity.
            super.onBackPressed();
            this.finishAffinity();
        }
        else {
            exitPending = true;
            // A first press arms exitPending and shows this toast; BackExitRunnable runs 2000 ms
            // later with this activity, and a second press while the flag is still set exits.
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

            // new Handler() binds to the looper of the calling thread, the main thread here, so
            // the runnable runs on the UI thread.
            new Handler().postDelayed(new BackExitRunnable(this), 2000);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // These pair with the registrations in onResume; removing either side makes
        // unregisterReceiver throw IllegalArgumentException for a receiver that was never
        // registered.
        unregisterReceiver(smsSentReceiver);
        unregisterReceiver(smsDeliveredReceiver);
        // While exit is not allowed, leaving the activity pulls its task back to the front.
        // moveTaskToFront needs the REORDER_TASKS permission.
        if(!AppUtil.isExitAllowed(HomeViewActivityNew.this))
        {
            ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            // Brings this task back to the front with no flags, so the activity returns as soon as
            // another one covers it.
            am.moveTaskToFront(getTaskId(), 0);
        }
        else {
            AppUtil.log("onPause CALLED");
            // Stop location updates and disable the NFC reader
            try {
                // Location listening and NFC dispatch stop only on this path; when exit is not
                // allowed they keep running while paused.
                if (locationManager != null)
                    locationManager.removeUpdates(this);

                NetworkUtil.disableNfcDispatch(this, nfcAdapter);
            } catch (Exception e) {
                // A failure in either step is swallowed and logged as an empty line, so a failed
                // removeUpdates also skips disabling NFC.
                AppUtil.log("");
            }

        }}

    @Override
    public void onResume() {
        super.onResume();
        // Fresh receiver objects are built on each resume so onPause can unregister exactly these;
        // the actions SMS_SENT and SMS_DELIVERED match the PendingIntents that sendEmergencySms
        // attaches to each message part.
        smsSentReceiver = new SmsSentReceiver(this);
        smsDeliveredReceiver = new SmsDeliveredReceiver(this);
        registerReceiver(smsSentReceiver,new IntentFilter("SMS_SENT"));
        registerReceiver(smsDeliveredReceiver,new IntentFilter("SMS_DELIVERED"));
        AppUtil.log( "onResume CALLED");

        try {

            // requestLocation may only ask for permission and return, but it catches its own
            // exceptions, so the NFC dispatch below still runs.
            requestLocation();

            // An exception from enabling NFC dispatch skips the ApplicationManager registration,
            // since both share one try block; nfcAdapter is passed as is, null included.
            NetworkUtil.enableNfcDispatch(this, nfcAdapter, true);
            ApplicationManager.getInstance().register(this);

        } catch (Exception e) {
            AppUtil.log(e.getLocalizedMessage());
        }
        logPendingCount();

    }
    @Override
    public void onNewIntent(Intent intent) {
        // New intents, such as tags delivered while NFC dispatch is enabled, arrive here. Without
        // an auth token the activity closes; without fine-location permission the intent is
        // ignored; while a SyncDialog is showing it is dropped with a toast.
        super.onNewIntent(intent);
        AppUtil.log( "onNewIntent CALLED"+intent.getExtras());
        if (AppUtil.getAuthToken(this) == null) {
            Toast.makeText(getApplicationContext(), "Sorry, Your device haven't activated yet. You please setup the device first and then try again.", Toast.LENGTH_LONG).show();
            finish();
        }
        else
        {
            if (ContextCompat.checkSelfPermission(HomeViewActivityNew.this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED)
            {
                if (syncDialog != null && syncDialog.isShowing())
                    Toast.makeText(getApplicationContext(), R.string.wait_for_sync_completion_text, Toast.LENGTH_LONG).show();
                else if (intent.getExtras() == null) {
                    handleNfcIntent(intent);
                } else {
                    // The rest mirrors the scan path of onActivityResult: parse the stored
                    // counter, reset 10 to 0, force 0 when offline, and with pending records
                    // either show the SwipeDialog at 0 or raise the counter and handle the intent.
                    // Example: a stored "3", online with records, becomes "4" and handleNfcIntent
                    // runs.
                    if(AppUtil.getSwipeNumber(HomeViewActivityNew.this).equals(""))
                    {
                        Log.d("swipeNumber2","new"+swipeNumber);
                    }
                    else
                    {
                        // A stored value that is not a number makes parseInt throw
                        // NumberFormatException out of onNewIntent.
                        swipeNumber = Integer.parseInt(AppUtil.getSwipeNumber(HomeViewActivityNew.this));
                        Log.d("swipeNumbernew","new"+swipeNumber);
                    }
                    if(swipeNumber>=10)
                    {
                        swipeNumber = 0;
                    }
                    final SurveyDatabase dbTemp = new SurveyDatabase(this);

                    if (!AppUtil.isOnline(this) || !NetworkUtil.isConnected(this))
                    {
                        swipeNumber = 0;
                        AppUtil.setSwipeNumber(HomeViewActivityNew.this , String.valueOf(swipeNumber));
                        handleNfcIntent(intent);
                    }
                    else if(dbTemp.getRecords(true).size() > 0)
                    {
                        AppUtil.setSwipeNumber(HomeViewActivityNew.this , String.valueOf(swipeNumber));

                        if(swipeNumber == 0)
                        {
                            Log.d("swipeNumber2","new"+swipeNumber);
                            if (swipeDialog == null)
                            {
                                swipeDialog = new SwipeDialog(HomeViewActivityNew.this,swipeNumber );
                                swipeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                swipeDialog.show();
                                swipeDialog.setCancelable(false);

                                // IntentDismissListener is given the held intent; unlike
                                // onActivityResult, this path has no empty-content check before
                                // the counter is raised.
                                swipeDialog.setOnDismissListener(new IntentDismissListener(HomeViewActivityNew.this, intent));
                            }
                            else
                            {
                                Toast.makeText(getApplicationContext(), R.string.in_middle_of_handling_swipe, Toast.LENGTH_SHORT).show();
                            }
                        }

                        else
                        {
                            swipeNumber = swipeNumber+1;
                            AppUtil.setSwipeNumber(HomeViewActivityNew.this , String.valueOf(swipeNumber));
                            handleNfcIntent(intent);
                        }
                    }
                    else {
                        // With no pending records the intent is handled and the stored counter
                        // stays as it was.
                        handleNfcIntent(intent);
                    }

                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Each permission in the result is sorted three ways: a rationale or never-ask-again both
        // show noPermissionLayout, and granted ones are only logged. This method never hides the
        // layout again.
        for (String per : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, per))
            {
                Log.e("denied",per);
                if(per.contains("LOCATION"))
                {
                }
                noPermissionLayout.setVisibility(View.VISIBLE);
                Log.d("permissionhome","new"+per);
            } else if (ContextCompat.checkSelfPermission(this, per)== PackageManager.PERMISSION_GRANTED) {
                Log.e("allowed",per);
            } else {
                Log.e("set to never ask again",per);
                noPermissionLayout.setVisibility(View.VISIBLE);

            }

            // This check sits inside the loop, so it runs once per permission in the result. Only
            // request code 0 reaches the SMS branch, where a granted first result sends the SOS
            // message to the number from AppUtil.getSos.
            if (requestCode != 0) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "Permission Granted, Now you can access sms", Toast.LENGTH_SHORT).show();
                try {
                    sendEmergencySms(AppUtil.getSos(HomeViewActivityNew.this));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Permission Denied, You cannot access and sms", Toast.LENGTH_SHORT).show();
                // On a denial where the system would show a rationale, SEND_SMS is requested again
                // under code 101 and the method returns, skipping any remaining permissions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(
                            Manifest.permission.SEND_SMS)) {
                        ActivityCompat.requestPermissions(HomeViewActivityNew.this,
                                new String[]{Manifest.permission.SEND_SMS},
                                101);

                        return;
                    }
                }
            }
        }
    }



    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Close system dialogs whenever the window loses focus
        super.onWindowFocusChanged(hasFocus);
        // Every loss of focus, such as the notification shade opening, broadcasts a request to
        // close system dialogs.
        if (!hasFocus) {
            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(closeDialog);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true marks the event consumed, so both the press and release of the volume
        // keys stop here; all other keys take the normal path.
        if (ignoredKeyCodes.contains(event.getKeyCode())) return true;
        return super.dispatchKeyEvent(event);
    }

    /**
     * NFC Handler
     */
    public final void handleNfcIntent(Intent intent) {


        // The guard name is refreshed on every call, whatever the action, so handling any intent
        // also updates the header.
        if(AppUtil.getGuardName(HomeViewActivityNew.this).equals(""))
        {
            guardNameText.setText(R.string.guard_name_item_text);
        }
        else
        {
            guardNameText.setText(AppUtil.getGuardName(HomeViewActivityNew.this));
            guardNameText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary2));
        }

        // Only ACTION_NDEF_DISCOVERED intents are swiped, with the intent's data URI string as tag
        // data; a launch intent such as ACTION_MAIN only refreshes the name.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction()))
        {
            String data = intent.getDataString();
            swipeTag(data, Swipe.SOURCE_NFC);
        }

    }


    /**
     * Location Manager Callbacks
     */
    @Override
    public void onLocationChanged(Location location) {
        // A null location is ignored so the previous coordinates stay; otherwise the fields used
        // by swipeTag and sendEmergencySms are overwritten.
        if (location != null) {
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();

            AppUtil.log("LOCATION UPDATES", "(" + latitude + "," + longitude + ")");
        }
    }

    /**
     * Required by LocationListener; provider status and enable or disable events are not acted on.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }


    /**
     * Internet Watchdog
     */
    @Override
    public void onConnectionChanged(boolean isConnected) {
        // Example: a drop in connection calls onSyncCompleted(null), whose loop skips the null
        // list, so the snackbar reports 0/0 for swipes, incidents and surveys.
        AppUtil.log( "onServerConnectionStateChanged :" + (isConnected ? "CONNECTED" : "NOT CONNECTED"));

        if (isConnected) {
            // Each reconnect creates and shows a new SyncDialog through showSyncDialog.
            showSyncDialog();

        } else {
            onSyncCompleted(null);
        }

    }

    /**
     * Sync Callbacks and Handlers
     */
    @Override
    public void onSyncCompleted(List<UploadQueue.Task> tasks) {
        // Counts done and total tasks for the three upload types; other task types are skipped.
        // Example: a done swipe, a failed swipe and a done incident give "Swipe(s)- 1/2 Success
        // Incident(s)- 1/1 Success Survey(s)- 0/0 Success".
        int successSwipes = 0;
        int totalSwipes = 0;
        int successIncidents = 0;
        int totalIncidents = 0;
        int successSurvey = 0;
        int totalSurvey = 0;

        for (int i = 0; tasks != null && i < tasks.size(); i++) {
            if (tasks.get(i).type == UploadQueue.TaskType.WS_UPLOAD_INCIDENT) {
                totalIncidents++;
                if (tasks.get(i).done)
                    successIncidents++;
            }
            else if (tasks.get(i).type == UploadQueue.TaskType.WS_UPLOAD_SWIPE)
            {
                totalSwipes++;
                if (tasks.get(i).done)
                    successSwipes++;
            }

            else if (tasks.get(i).type == UploadQueue.TaskType.WS_UPLOAD_SURVEY_ANSWER) {
                totalSurvey++;
                if (tasks.get(i).done)
                    successSurvey++;
            }
        }



        syncMessage = "Sync Completed. Swipe(s)- " + successSwipes + "/" + totalSwipes +
                " Success Incident(s)- " + successIncidents + "/" + totalIncidents + " Success Survey(s)- " + successSurvey + "/" + totalSurvey + " Success";


        // completeSync runs first, so the SyncDialog is closed and the message shown before an
        // open SwipeDialog is dismissed, which fires the dismiss listener set when it was shown.
        completeSync(true);
        if ((swipeDialog != null) && swipeDialog.isShowing())
        {
            swipeDialog.dismiss();
        }

    }

    @Override
    public void onSyncError(boolean isMajor) {
        // A failed sync keeps the SyncDialog open and syncMessage unchanged; completeSync(false)
        // only logs the pending count.
        completeSync(false);
    }

    @Override
    public void onSyncAborted(String reason) {
        // An aborted sync is only logged; a SyncDialog that is showing stays up.
        AppUtil.log( "Sync Aborted with Reason :" + reason);
    }

    public final void completeSync(boolean isSuccess)
    {
        try {
            if (isSuccess)
            {
                // The reference is cleared after dismissing, so onNewIntent no longer sees a
                // showing SyncDialog and resumes handling tags.
                if (syncDialog != null && syncDialog.isShowing())
                {
                    syncDialog.dismiss();
                    syncDialog = null;
                }
                showSnackbar(syncMessage);
                syncMessage = null;
            }

            // Runs on success and failure alike; any exception from the dialog or snackbar is
            // caught and logged.
            logPendingCount();
        } catch (Exception e) {
            AppUtil.log(e.getLocalizedMessage());
        }
    }
    @Override
    public void showSyncDialog() {
        try {
            // A new dialog replaces the field on each call; it is made non-cancelable before
            // showing so back cannot close it during a sync.
            syncDialog = new SyncDialog(this);
            syncDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            syncDialog.setCancelable(false);
            syncDialog.show();
        } catch (Exception e) {
            AppUtil.log(e.getLocalizedMessage());
        }
    }
    public final void saveSwipeRecord(Swipe swipe) {

        try {
            // The loading dialog is hidden in finally, so it closes even if the insert throws.
            getProgressDialog().showLoading();

            SurveyDatabase db = new SurveyDatabase(this);
            AppUtil.log( "Swiped and Saved to DB successfully");
            AppUtil.log( swipe.data);
            // A positive row id counts as saved; the insert uses the same true flag as the
            // getRecords(true) calls in the pending-record checks.
            long recordCreated = db.insert(true, swipe);
            if (recordCreated > 0)
            {
                AppUtil.log( "Swiped and Saved to DB successfully");
            } else
                AppUtil.log( "Swiped but failed to save to the DB");
        }
        catch (Exception e) {
            e.printStackTrace();
            AppUtil.log( e.getLocalizedMessage());
        }
        finally {
            getProgressDialog().hideLoading();
            // The pending count is logged after every save attempt, successful or not.
            logPendingCount();
        }
    }

    /**
     * Pending Sync Counter
     */
    public final void logPendingCount() {
        try {
            SurveyDatabase db = new SurveyDatabase(this);

            // Uses getRecords(false), not the true flag used elsewhere; a database error is logged
            // instead of thrown.
            List<?> records = db.getRecords(false);

            AppUtil.log( "PENDING COUNT:" + records.size());
        } catch (Exception e) {
            AppUtil.log( e.getLocalizedMessage());
        }

    }

    /**
     * Loading Dialog
     */
    public final LoadingDialog getProgressDialog()
    {
        // Created lazily on first use and reused afterwards, so swipeTag, saveSwipeRecord and
        // downloadFile all show and hide the same dialog.
        if (loadingDialog == null)
        {
            loadingDialog = new LoadingDialog(this, "Loading", "Please wait while loading...");
        }
        return loadingDialog;
    }
    public final void requestLocation() {


        try {
            // Permission is requested only when neither fine nor coarse access is granted; either
            // one alone lets the method continue. Request code 101 is reused here.
            if (ContextCompat.checkSelfPermission(HomeViewActivityNew.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(HomeViewActivityNew.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        101);

                return;

            }

            // Last known fixes are preferred in the order network, GPS, passive, so a network fix
            // wins even when a GPS fix exists.
            Location locationNw = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Location locationGps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location locationPassive = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

            if (locationNw != null) {
                this.latitude = locationNw.getLatitude();
                this.longitude = locationNw.getLongitude();
            } else if (locationGps != null) {
                this.latitude = locationGps.getLatitude();
                this.longitude = locationGps.getLongitude();
            } else if (locationPassive != null) {
                this.latitude = locationPassive.getLatitude();
                this.longitude = locationPassive.getLongitude();
            } else
                Toast.makeText(this, "Unable to Trace your location", Toast.LENGTH_SHORT).show();


            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            {

                // GPS updates come no more often than every 60000 ms and need 1 m of movement;
                // network updates also wait 60000 ms and need 60000 m, that is 60 km, of movement.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 1, this);
            }
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 60000, this);

            }

        } catch (Exception e)
        {
            AppUtil.log(e.getLocalizedMessage());
        }
    }
    public  void sendEmergencySms(String number) throws IOException
    {
        // Builds an SOS text naming the nearest address for the current latitude and longitude and
        // sends it to the given number as one or more SMS parts.
        Log.e("emergencyPhoneCall","0");

        String latLongMessage = "";
        try {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            List<Address> addresses;
            // Only the first address is used; an empty list makes get(0) throw, which the catch
            // turns into an empty place text, as it does for a geocoder or network failure.
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            Address obj = addresses.get(0);
            latLongMessage = obj.getAddressLine(0);



        } catch (Exception ex) {
            latLongMessage = "";
            Log.e("emergencyPhoneCall","Geocoder error - " + ex);
        }



        String message = "Emergency SOS\nI have made an emergency call near: " + latLongMessage;


        ArrayList<String> parts;

        // An empty number shows a snackbar and sends nothing; the address lookup above has already
        // run by then.
        if (number.isEmpty()) {
            showSnackbar("Please Enter a Valid Phone Number");
        } else {
            Log.e("emergencyPhoneCall","2");
            SmsManager smsManager = SmsManager.getDefault();
            // divideMessage splits text longer than one SMS into parts; each part is sent
            // separately with sent and delivery PendingIntents that share request code 0 and the
            // same actions, so all parts report through the same two receivers.
            parts = smsManager.divideMessage(message);
            for (String part : parts) {
                Log.e("emergencyPhoneCall","3");
                smsManager.sendTextMessage(number, null, part,PendingIntent.getBroadcast(this, 0, new Intent("SMS_SENT"), 0),
                        PendingIntent.getBroadcast(this, 0, new Intent("SMS_DELIVERED"), 0));
            }
            Log.e("emergencyPhoneCall","5");
        }
    }

    public void downloadFile(String url, String fileName)
    {
        // The loading dialog is shown here and this method never hides it.
        getProgressDialog().showLoading();

        String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
        destination += fileName;
        final Uri uri = Uri.parse("file://" + destination);

        //Delete the file if it already exists
        File file = new File(destination);
        // An existing file at the destination is deleted before the download is queued.
        if (file.exists())
        {
            file.delete();
        }

        //set downloadmanager
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDescription("desc");
        request.setTitle("MyTAG");


        request.setDestinationUri(uri);

        // get download service and enqueue file
        final DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once with an id; a new receiver is registered per call and gets that
        // id, the manager and the file so it can pick out this download among completion
        // broadcasts.
        final long downloadId = manager.enqueue(request);
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(new DownloadCompleteReceiver(this, file, manager, downloadId), intentFilter);
    }

    /**
     * A non-null value blocks new SwipeDialogs in onActivityResult and onNewIntent;
     * onSyncCompleted dismisses a showing one but leaves the field set.
     */
    public SwipeDialog swipeDialog;

}
