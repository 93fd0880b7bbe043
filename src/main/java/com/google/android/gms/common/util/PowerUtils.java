/*
 * Reads the device's power state from the sticky battery-changed broadcast and from PowerManager.
 * getDeviceState packs interactivity and plugged state into two bits on every call.
 * getBatteryLevel keeps the last level and its read time in static fields and refreshes them at
 * most once a minute, under the class lock. Both methods reuse one static battery filter.
 */
package com.google.android.gms.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.SystemClock;

public final class PowerUtils
{
  /**
   * Elapsed-realtime milliseconds of the last refresh attempt. It starts at 0 and is only touched
   * inside the synchronized getBatteryLevel.
   */
  private static long lastBatteryRead;
  private static IntentFilter batteryChangedFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
  /**
   * Starts as NaN, so the first call to getBatteryLevel always reads the battery level.
   */
  private static float batteryLevel = Float.NaN;

  /**
   * Returns -1 if unknown, otherwise bit 1 is set when the device is interactive
   * and bit 0 is set when it is plugged in.
   */
  @TargetApi(20)
  public static int getDeviceState(Context context)
  {
	  int chargingFlags;
	    // A null context or application context gives -1 before any broadcast is read.
	    if ((context == null) || (context.getApplicationContext() == null)) {
	    	return -1;
	    }
	    // With a null receiver this only fetches the sticky battery broadcast and registers
	    // nothing.
	    Intent batteryStatus = context.getApplicationContext().registerReceiver(null, batteryChangedFilter);
	    if (batteryStatus == null) {
	    	chargingFlags = 0;
	    }
	    else {
	    	chargingFlags = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
	    }
	    // Any of the three low bits of the plugged extra counts as plugged in.
	    if ((chargingFlags & 0x7) != 0) {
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
	    // Looked up on the passed context. A missing service gives -1 even though the plugged bit
	    // is already known.
	    PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
	    if (pm == null) {
	    
	    	return -1;
	    }
	    boolean isInteractive;
	    // isInteractive needs API 20, which @TargetApi(20) covers, so older devices fall back to
	    // isScreenOn.
	    if (PlatformVersion.isAtLeastKitKatWatch()) {
	    	isInteractive = pm.isInteractive();
	    }
	    else {
	    	isInteractive = pm.isScreenOn();
	    }
	    // For example, interactive and plugged gives (1 << 1) | 1 = 3, and neither gives 0.
	    return ((isInteractive ? 1 : 0) << 1) | chargingFlags;
  }

  public static synchronized float getBatteryLevel(Context context)
  {
    // The cached level is reused for 60 seconds unless it is still NaN.
    if ((SystemClock.elapsedRealtime() - lastBatteryRead < 60000L) && (!Float.isNaN(batteryLevel))) {
      return batteryLevel;
    }
    Intent batteryStatus = context.getApplicationContext().registerReceiver(null, batteryChangedFilter);
    // With no sticky broadcast the old level is kept, which is NaN on a first call. Because NaN
    // skips the cache, the next call reads again.
    if (batteryStatus != null) {
      // The level is divided by the scale, e.g. 50 / 100 = 0.5.
      batteryLevel = (float) batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) / batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
    }
    lastBatteryRead = SystemClock.elapsedRealtime();
    return batteryLevel;
  }
}
