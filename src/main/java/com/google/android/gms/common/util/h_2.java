package com.google.android.gms.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.os.SystemClock;

public final class h_2
{
  private static long b;
  private static IntentFilter a = new IntentFilter("android.intent.action.BATTERY_CHANGED");
  /**
   * Starts as NaN, so the first call to b always reads the battery level.
   */
  private static float c = (0.0F / 0.0F);

  /**
   * Returns -1 if unknown, otherwise bit 1 is set when the device is interactive
   * and bit 0 is set when it is plugged in.
   */
  @TargetApi(20)
  public static int a(Context context)
  {
	  int chargingFlags;
	    if ((context == null) || (context.getApplicationContext() == null)) {
	    	return -1;
	    }
	    // With a null receiver this only fetches the sticky battery broadcast and registers
	    // nothing.
	    Intent batteryStatus = context.getApplicationContext().registerReceiver(null, a);
	    if (batteryStatus == null) {
	    	chargingFlags = 0;
	    }
	    else {
	    	chargingFlags = batteryStatus.getIntExtra("plugged", 0);
	    }
	    // Any of the three low bits of the plugged extra counts as plugged in.
	    int usbCharge = chargingFlags & 0x7;
	    if (usbCharge != 0) {
	    	chargingFlags = 1;
	      }
	    	else
	    {
	    	  chargingFlags = 0;
	    	}
	    if (chargingFlags != 0) {
	      
	    	chargingFlags = 1;
	    }
	    else {
	      
	    	chargingFlags = 0;
	    }
	    PowerManager pm = (PowerManager)context.getSystemService("power");
	    if (pm == null) {
	    
	    	return -1;
	    }
	    boolean isInteractive;
	    if (PlatformVersion.isAtLeastKitKatWatch()) {
	    	isInteractive = pm.isInteractive();
	    }
	    else {
	    	isInteractive = pm.isScreenOn();
	    }
	    // For example, interactive and plugged gives (1 << 1) | 1 = 3, and neither gives 0.
	    chargingFlags = ((isInteractive ? 1 : 0) << 1) | chargingFlags;
	    return chargingFlags;
  }

  public static synchronized float b(Context context)
  {
    // The cached level is reused for 60 seconds unless it is still NaN.
    if ((SystemClock.elapsedRealtime() - b < 60000L) && (!Float.isNaN(c))) {
      return c;
    }
    Intent batteryStatus = context.getApplicationContext().registerReceiver(null, a);
    if (batteryStatus != null) {
      // The level is divided by the scale, e.g. 50 / 100 = 0.5.
      c = (float) batteryStatus.getIntExtra("level", -1) / batteryStatus.getIntExtra("scale", -1);
    }
    b = SystemClock.elapsedRealtime();
    return c;
  }
}
