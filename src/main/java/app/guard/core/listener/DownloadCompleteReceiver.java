/*
 * Listens for download-complete broadcasts and reacts only to the one whose id it was given. It
 * then hides the home screen's loading dialog, unregisters itself and asks the system to open the
 * downloaded file.
 */
package app.guard.core.listener;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.webkit.MimeTypeMap;

import java.io.File;

import common.util.AppUtil;
import io.mytag.livezone.activity.HomeViewActivityNew;

/**
 * Waits for the download that the home screen started, then opens the file.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

    public final HomeViewActivityNew activity;
    public final File file;
    public final DownloadManager manager;
    public final long downloadId;

    public DownloadCompleteReceiver(HomeViewActivityNew activity, File file, DownloadManager manager, long downloadId) {
        this.activity = activity;
        this.file = file;
        this.manager = manager;
        this.downloadId = downloadId;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast carries the id of every finished download, so any other id, or a missing
        // extra (default -1), is ignored.
        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId)
            return;
        activity.getProgressDialog().hideLoading();
        // Unregistering here means this receiver handles its download once and is not kept
        // registered by the activity.
        activity.unregisterReceiver(this);
        try {
            // The MIME type comes from the file name's extension and is null when the extension is
            // unknown. The read-grant flag lets the viewing app open the download's content URI.
            Intent open = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(manager.getUriForDownloadedFile(downloadId), MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                            MimeTypeMap.getFileExtensionFromUrl(file.getName())))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(open);
        } catch (Exception e) {
            // If no app can open the file, or the URI lookup fails, the error is only logged.
            AppUtil.log(e.getMessage());
        }
    }
}
