/*
 * Returns a directory for files kept out of backups. On Lollipop and later this is the platform's
 * own directory; otherwise it is a no_backup folder under the app's data directory, created if
 * missing. createFilesDir is synchronized on the class, so callers in one process do not run
 * mkdirs at the same time.
 */
package com.google.android.gms.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.io.File;

public final class NoBackupUtils
{
  @TargetApi(21)
  public static File getNoBackupFilesDir(Context context)
  {
    if (PlatformVersion.isAtLeastLollipop()) {
      return context.getNoBackupFilesDir();
    }
    ApplicationInfo applicationInfo = context.getApplicationInfo();
    // The fallback path comes from the application's data directory, so it is private to the app.
    File file = new File(applicationInfo.dataDir, "no_backup");
    return createFilesDir(file);
  }

  private static synchronized File createFilesDir(File file)
  {
    // The second exists check accepts a directory that appeared after the first check, such as one
    // made by another process.
    if ((!file.exists()) && (!file.mkdirs()) && (!file.exists()))
    {
      String value = String.valueOf(file.getPath());
      Log.w("SupportV4Utils", value.length() != 0 ? "Unable to create no-backup dir ".concat(value) : new String("Unable to create no-backup dir "));
      // Callers get null after a warning when the directory cannot be created.
      return null;
    }
    return file;
  }
}
