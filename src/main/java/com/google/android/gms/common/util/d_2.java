package com.google.android.gms.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.wrappers.Wrappers;

public final class d_2
{
  public static boolean a(Context context, String packageName)
  {
	    // The result of this comparison is not used.
	    "com.google.android.gms".equals(packageName);
	    try
	    {
	      // True only for an installed package with flag bit 0x200000 set. An unknown package
	      // gives false.
	      ApplicationInfo applicationInfo = Wrappers.packageManager(context).getApplicationInfo(packageName, 0);
	      if ((applicationInfo.flags & 0x200000) != 0) {
	        return true;
	      }
	    }
	    catch (PackageManager.NameNotFoundException ignored) {
	    }
	    return false;
  }
}
