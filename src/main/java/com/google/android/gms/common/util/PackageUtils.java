/*
 * Tells whether an installed app is in the stopped state by reading the stopped bit of its
 * ApplicationInfo flags, fetched through the Wrappers package manager with no extra flags.
 */
package com.google.android.gms.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.wrappers.Wrappers;

public final class PackageUtils
{
  public static boolean isPackageStopped(Context context, String packageName)
  {
	    // The result of this comparison is not used.
	    "com.google.android.gms".equals(packageName);
	    try
	    {
	      // True only for an installed package with FLAG_STOPPED set. An unknown package
	      // gives false.
	      ApplicationInfo applicationInfo = Wrappers.packageManager(context).getApplicationInfo(packageName, 0);
	      // Only the stopped bit is tested, so any other flags the app carries leave the result
	      // unchanged.
	      if ((applicationInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0) {
	        return true;
	      }
	    }
	    catch (PackageManager.NameNotFoundException ignored) {
	    }
	    return false;
  }
}
