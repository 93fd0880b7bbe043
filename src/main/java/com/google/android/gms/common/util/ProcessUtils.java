/*
 * Finds the current process's name from /proc/<pid>/cmdline, using the pid captured when the class
 * loads, and keeps the result in a static field for getMyProcessName.
 */
package com.google.android.gms.common.util;

import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public final class ProcessUtils
{
  private static String processName = null;
  private static final int MY_PID = android.os.Process.myPid();

  public static String getMyProcessName()
  {
    // Cached after the first non-null result. A null result is retried on the next call.
    if (processName == null) {
      processName = getProcessName(MY_PID);
    }
    return processName;
  }

  private static String getProcessName(int pid)
  {
    if (pid <= 0) {
      return null;
    }
    BufferedReader reader = null;
    try
    {
      // "/proc/" and "/cmdline" take 14 characters, so a capacity of 25 leaves 11 for the pid, and
      // an int pid needs at most 10 digits.
      StringBuilder filename = new StringBuilder(25);
      filename.append("/proc/").append(pid).append("/cmdline");

      // Disk reads are allowed only while the file is being opened.
      StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
      try
      {
        reader = new BufferedReader(new FileReader(filename.toString()));
      }
      finally
      {
        // Restored in finally, so the relaxed disk-read policy covers only the opening of the
        // file.
        StrictMode.setThreadPolicy(policy);
      }
      // Only the first line of cmdline is used, trimmed.
      return reader.readLine().trim();
    }
    catch (IOException ignorable) {}finally
    {
      IOUtils.closeQuietly(reader);
    }
    // Reached only after an IOException, once finally has closed the reader.
    return null;
  }
}
