/*
 * On each broadcast, copies the app's database file, if it exists, over the file of the same name
 * that FileUtil.createFile gives. Only the latest copy is kept.
 */
package io.mytag.livezone.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.client.core.util.FileUtil;
import app.database.SurveyDatabase;
import common.util.AppUtil;

/**
 * The daily broadcast that activation sets: copies the local database into the app's folder on
 * external storage.
 */
public class BackupService extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        File database = context.getDatabasePath(SurveyDatabase.NAME);
        try {
            if (database.exists())
                Files.copy(database.toPath(), FileUtil.createFile(SurveyDatabase.NAME).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            // A failed copy is only logged, and the receiver returns normally.
            AppUtil.log("Backup failed: " + e.getMessage());
        }
    }
}
