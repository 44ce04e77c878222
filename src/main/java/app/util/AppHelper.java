package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

import app.model.SurveyAnswer;
import app.model.UploadItem;
import common.util.AppUtil;

/**
 * Network state, the JSON of the records sent to the web service, and safe JSON reads.
 */
public class AppHelper {

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The item's fields under snake_case keys, plus "deviceid" and "appToken"; an answer's
     * survey_response goes as a JSON array.
     */
    public static JSONObject toJson(UploadItem item, Context context) {
        JSONObject json = new JSONObject();
        try {
            json = new JSONObject(new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create().toJson(item));
            if (item instanceof SurveyAnswer)
                json.put("survey_response", new JSONArray(((SurveyAnswer) item).surveyResponse));
            json.put("deviceid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            json.put("appToken", AppUtil.getAuthToken(context));
        } catch (Exception e) {
            AppUtil.log(e.getMessage());
        }
        return json;
    }

    public static boolean getBoolean(JSONObject json, String key) {
        return json != null && json.optBoolean(key, false);
    }

    public static String getString(JSONObject json, String key) {
        return json == null ? "" : json.optString(key, "");
    }

    public static JSONObject getJsonObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    /**
     * A path of at least minLength characters that names an existing file.
     */
    public static boolean isValidPath(String path, int minLength) {
        return path != null && path.length() >= minLength && new File(path).isFile();
    }
}
