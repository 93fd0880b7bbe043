/*
 * Loads three Open Sans faces from the app's font assets and walks a view tree to set them on each
 * TextView it finds. Both applyFonts overloads reload all three faces into the static fields
 * before they walk the tree. The public applySemiboldTo and applyRegularOrBoldTo only read those
 * fields, so an applyFonts call must come first. Otherwise they pass a null typeface. The walk is
 * depth-first through ViewGroup children. An exception is caught and printed at the call where it
 * surfaces, so sibling views still get processed.
 */
package com.peltevio.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontManager {
  private static Typeface lightTypeface;
  private static Typeface regularTypeface;
  private static Typeface semiboldTypeface;

  public static void applyFonts(Activity activity) {
    lightTypeface = loadLightTypeface(activity);
    regularTypeface = loadRegularTypeface(activity);
    semiboldTypeface = loadSemiboldTypeface(activity);
    // android.R.id.content is the activity's content root, so this covers the whole layout set
    // through setContentView.
    applyRegularOrBoldTo(activity.findViewById(android.R.id.content));
  }

  public static void applyFonts(Activity activity, View view) {
    lightTypeface = loadLightTypeface(activity);
    regularTypeface = loadRegularTypeface(activity);
    semiboldTypeface = loadSemiboldTypeface(activity);
    applyRegularOrBoldTo(view);
  }

  public static Typeface loadLightTypeface(Context context) {
    return Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");
  }

  public static Typeface loadRegularTypeface(Context context) {
    return Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
  }

  public static Typeface loadSemiboldTypeface(Context context) {
    return Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");
  }

  /**
   * Forces semibold on every TextView under the given view, whatever its current style. Leaf views
   * that are not TextViews are skipped.
   */
  public static void applySemiboldTo(View view) {
    try {
      if (view instanceof ViewGroup)
        applySemiboldToGroup((ViewGroup) view);
      else if (view instanceof TextView)
        applySemiboldToText((TextView) view);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static void applySemiboldToGroup(ViewGroup vg) {
    for (int i = 0; i < vg.getChildCount(); i++) {
      applySemiboldTo(vg.getChildAt(i));
    }
  }

  private static void applySemiboldToText(TextView view) {
    view.setTypeface(semiboldTypeface);
  }

  public static void applyRegularOrBoldTo(View view) {
    try {
      if (view instanceof ViewGroup)
        applyRegularOrBoldToGroup((ViewGroup) view);
      else if (view instanceof TextView)
        applyRegularOrBoldToText((TextView) view);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static void applyRegularOrBoldToGroup(ViewGroup vg) {
    for (int i = 0; i < vg.getChildCount(); i++) {
      applyRegularOrBoldTo(vg.getChildAt(i));
    }
  }

  private static void applyRegularOrBoldToText(TextView view) {
    // A face that is currently bold becomes semibold, and every other face becomes regular. A null
    // typeface counts as not bold.
    if (view.getTypeface() != null && view.getTypeface().isBold()) {
      view.setTypeface(semiboldTypeface);
    } else {
      view.setTypeface(regularTypeface);
    }
  }
}
