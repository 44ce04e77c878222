/*
 * Lets the user enter a one-time code in six single-character fields and sends it, with device
 * details, as a JSON POST to ApiConfig.OTP_URL through UploadClient, handing the reply to
 * OtpResponseListener. Each field has its own text watcher and key listener, all holding this
 * activity, and the confirm, cancel and permission buttons likewise get listeners bound to it. If
 * an auth token is already stored, onCreate starts the home screen in a cleared task at once.
 * scheduleBackup sets a daily alarm that broadcasts to BackupService and then opens the home
 * screen. NFC dispatch is enabled in onResume and disabled in onPause, but any intent delivered
 * here only shows a snackbar.
 */
package io.mytag.livezone.activity;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;

import common.util.AppUtil;

import app.core.main.listeners.OtpDigit1KeyListener;
import app.core.main.listeners.OtpDigit2KeyListener;
import app.core.main.listeners.OtpDigit3KeyListener;
import app.core.main.listeners.OtpDigit4KeyListener;
import app.core.main.listeners.OtpDigit5KeyListener;
import app.core.main.listeners.OtpDigit6KeyListener;
import app.core.main.listeners.OtpResponseListener;
import app.core.main.listeners.OtpCancelClickListener;
import app.core.main.listeners.OtpPermissionClickListener;
import app.core.main.listeners.OtpConfirmClickListener;
import app.core.main.listeners.OtpDigit1TextWatcher;
import app.core.main.listeners.OtpDigit2TextWatcher;
import app.core.main.listeners.OtpDigit3TextWatcher;
import app.core.main.listeners.OtpDigit4TextWatcher;
import app.core.main.listeners.OtpDigit5TextWatcher;
import app.core.main.listeners.OtpDigit6TextWatcher;
import app.upload.UploadClient;
import app.config.ApiConfig;
import app.core.main.ui.NfcIntentHandler;
import app.core.main.ui.LoadingDialog;
import app.core.main.device.DeviceUtil;

import io.mytag.livezone.manager.BackupService;
import io.mytag.livezone.restricted.R;

import java.util.Calendar;

import org.json.JSONObject;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.SEND_SMS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class UserOtpActivityNew extends AppCompatActivity implements NfcIntentHandler {

    public ImageView settingsImage;
    public EditText otpDigit1,otpDigit2,otpDigit3,otpDigit4,otpDigit5,otpDigit6;
    public Button confirmButton;
    public LoadingDialog loadingDialog;
    public LinearLayout rootLayout;
    public NfcAdapter nfcAdapter;
    /**
     * submitOtp reads this field, and nothing in this class assigns it, so it must be filled
     * before submitOtp is called.
     */
    public String otpCode;
    public LinearLayout noPermissionLayout;
    public Button noPermissionButton,cancelButton;
    /**
     * deviceId, sdkVersion and deviceType are filled in onCreate; submitOtp sends deviceId and
     * deviceType with the code.
     */
    public String deviceId;
    public int sdkVersion;
    public String deviceType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_otp_new);

        getSupportActionBar().hide();
        settingsImage = findViewById(R.id.imageview_header_settings);
        settingsImage.setVisibility(View.INVISIBLE);

        otpDigit1 = findViewById(R.id.editText1);
        otpDigit2 = findViewById(R.id.editText2);
        otpDigit3 = findViewById(R.id.editText3);
        otpDigit4 = findViewById(R.id.editText4);
        otpDigit5 = findViewById(R.id.editText5);
        otpDigit6 = findViewById(R.id.editText6);

        //device details
        getSupportActionBar().hide();
        String versionName = Build.VERSION.RELEASE;
        sdkVersion = Build.VERSION.SDK_INT;
        deviceType = "android";
        // The ANDROID_ID string is logged and later sent as "deviceid".
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        AppUtil.logWithTag("UserOtpPAge" , "version " + sdkVersion + " type " + deviceType + " id " + deviceId +" "+versionName);

        confirmButton = findViewById(R.id.button_otp_confirm);
        noPermissionLayout = findViewById(R.id.no_permission_layout);

        ActivityCompat.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE,
                        WRITE_EXTERNAL_STORAGE,
                        ACCESS_FINE_LOCATION,
                        CALL_PHONE,
                        SEND_SMS,
                        Manifest.permission.CAMERA},
                101);

        noPermissionButton = findViewById(R.id.no_permission_button);
        cancelButton = findViewById(R.id.cancel_button);

        cancelButton.setOnClickListener(new OtpCancelClickListener(this));

        noPermissionButton.setOnClickListener(new OtpPermissionClickListener(this));

        confirmButton.setOnClickListener(new OtpConfirmClickListener(this));

        AppUtil.log("SOS "+AppUtil.getSos(UserOtpActivityNew.this));
        AppUtil.log("LocationName "+
            this.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", MODE_PRIVATE)
                .getString("INIT_LOCATION_NAME",""));
        AppUtil.log("AuthToken "+(AppUtil.getAuthToken(UserOtpActivityNew.this) != null ? "present" : "missing"));
        // Go direct to app
        if(AppUtil.getAuthToken(this) != null) {
            Intent homeIntent = new Intent(this,
                    HomeViewActivityNew.class);

            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(homeIntent);
        }

        // mutate() gives this field its own background drawable, so the colour filter does not
        // tint other views sharing the same drawable state.
        otpDigit1.getBackground().mutate().setColorFilter(getResources().getColor(R.color.colorPrimary2),
                PorterDuff.Mode.SRC_ATOP);
        otpDigit1.requestFocus();

        // Each of the six fields gets separate watcher and key listener instances, all holding a
        // reference to this activity.
        otpDigit1.addTextChangedListener(new OtpDigit1TextWatcher(this));

        otpDigit2.addTextChangedListener(new OtpDigit2TextWatcher(this));

        otpDigit3.addTextChangedListener(new OtpDigit3TextWatcher(this));

        otpDigit4.addTextChangedListener(new OtpDigit4TextWatcher(this));

        otpDigit5.addTextChangedListener(new OtpDigit5TextWatcher(this));

        otpDigit6.addTextChangedListener(new OtpDigit6TextWatcher(this));

        otpDigit1.setOnKeyListener(new OtpDigit1KeyListener(this));

        otpDigit2.setOnKeyListener(new OtpDigit2KeyListener(this));

        otpDigit3.setOnKeyListener(new OtpDigit3KeyListener(this));

        otpDigit4.setOnKeyListener(new OtpDigit4KeyListener(this));

        otpDigit5.setOnKeyListener(new OtpDigit5KeyListener(this));

        otpDigit6.setOnKeyListener(new OtpDigit6KeyListener(this));

        // A missing adapter only produces a snackbar; onResume and onPause still pass the null
        // adapter to DeviceUtil inside a try.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if(nfcAdapter == null)
        {
            showSnackbar("Appears that the device doesn't support NFC.");
        }
    }

    /**
     * Created once with the OTP verification texts; submitOtp shows it and never hides it, so
     * hiding is left to whatever handles the response.
     */
    public final LoadingDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(UserOtpActivityNew.this,
                    getResources().getString(R.string.title_otp_is_being_verified),
                    getResources().getString(R.string.message_otp_is_being_verified));
        }

        return loadingDialog;
    }

    /**
     * Static and given the activity so listeners can call it. A failure while building the JSON is
     * only logged, and the request is still sent with whatever keys were added before it.
     */
    public static void submitOtp(UserOtpActivityNew activity) {
        activity.getLoadingDialog().showLoading();

            UploadClient client = new UploadClient(activity);
            JSONObject json=new JSONObject();

            try{
                json.put("mytagcode", activity.otpCode);
                json.put("version", DeviceUtil.getAppVersion(activity));
                json.put("type", activity.deviceType);
                json.put("deviceid", activity.deviceId);
                json.put("fcmregid", "");
            }catch (Exception e){
                AppUtil.log(e.getMessage());
            }

            // The POST is asynchronous; OtpResponseListener receives the reply with the same
            // activity.
            client.request(Request.Method.POST, ApiConfig.OTP_URL, json, new OtpResponseListener(activity));
    }
    @SuppressLint("ResourceAsColor")
    public final void showSnackbar(String message) {
        Log.e("sync " , message);
        rootLayout = findViewById(R.id.root_linear_layout);
        Snackbar snackbar = Snackbar.make(rootLayout, message, Snackbar.LENGTH_LONG);

        View snackbarView = snackbar.getView();
        TextView snackbarTextView = snackbarView.findViewById(R.id.snackbar_text);

        snackbarView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.backgroundColorBlack));
        snackbarTextView.setTextColor(getResources().getColor(R.color.textColorWhite));
        snackbarTextView.setTextSize(12);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            snackbarTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            snackbarTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        snackbar.show();
    }
    /**
     * FLAG_CANCEL_CURRENT cancels any matching pending intent and makes a new one, so repeated
     * calls leave one alarm. The first trigger is today at 12:00 with the current seconds and
     * milliseconds kept; if called at 15:42:17 it is 12:00:17 today, already past, which
     * AlarmManager treats as due at once, and it then repeats about daily. After scheduling, the
     * home screen starts in a cleared task.
     */
    public final void scheduleBackup() {
        AppUtil.log("xyz 1");
        Intent intent = new Intent(getApplicationContext(),
                BackupService.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                getApplicationContext(), 280192, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                pendingIntent);

        Intent homeIntent = new Intent(UserOtpActivityNew.this,
                HomeViewActivityNew.class);

        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(homeIntent);
    }
    @Override
    public void onNewIntent(Intent intent) {
        Log.e("onNewIntent","1");
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    public void handleIntent(Intent intent) {
        Log.e("onNewIntent","2");
        showSnackbar("Cannot swipe from this page");
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Disabling is paired with enableNfc in onResume; exceptions here are swallowed
            // without logging.
            DeviceUtil.disableNfc(this, nfcAdapter);
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Any exception from enabling NFC is logged, and the screen stays usable.
            DeviceUtil.enableNfc(this, nfcAdapter, false);
        } catch (Exception e) {
            AppUtil.log(e.getLocalizedMessage());
        }
    }
}
