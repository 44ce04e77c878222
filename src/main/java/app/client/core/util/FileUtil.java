package app.client.core.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;

import app.guard.core.util.NetworkUtil;
import common.util.AppUtil;

/**
 * Files of the survey screen, its web access and its NFC dispatch.
 */
public class FileUtil {

    // The app's folder on external storage
    public static final String FOLDER = "MyTAG";

    public static boolean hasWebAccess(Context context) {
        return !AppUtil.getString(context, AppUtil.WEB_URL).isEmpty();
    }

    /**
     * The file's extension, e.g. "pdf", from its content type or its name; null when unknown.
     */
    public static String getMimeType(Context context, Uri uri) {
        String type = context.getContentResolver().getType(uri);
        if (type != null)
            return MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        return extension == null || extension.isEmpty() ? null : extension;
    }

    public static File createFile(String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), FOLDER);
        folder.mkdirs();
        return new File(folder, name);
    }

    public static void setupForegroundDispatch(Activity activity, NfcAdapter adapter, boolean anyTag) {
        NetworkUtil.enableNfcDispatch(activity, adapter, anyTag);
    }
}
