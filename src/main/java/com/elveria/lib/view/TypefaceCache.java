/*
 * Static, process-wide cache of typefaces loaded from assets, keyed by asset file name.
 */
package com.elveria.lib.view;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceCache {
  private static Hashtable<String, Typeface> typefaceCache = new Hashtable<>();

  public static Typeface loadTypeface(String fontName, Context context) {
    Typeface typeface = typefaceCache.get(fontName);
    if (typeface == null) {
      try {
        typeface = Typeface.createFromAsset(context.getAssets(), fontName);
      } catch (Exception e) {
        // Failures are not cached, so the next call with this name tries the load again.
        return null;
      }
      typefaceCache.put(fontName, typeface);
    }

    return typeface;
  }

}
