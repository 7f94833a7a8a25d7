/*
 * Maps a view's custom font-type XML attribute to a font, either as an asset file name for
 * TypefaceCache or as a font resource id for ResourcesCompat. Both methods read the same attribute
 * and map 0, 1 and 2 to black, bold and medium, and any other value to book.
 */
package com.elveria.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.elveria.lib.R;

public class FontUtils {
  public static String getFontFileName(Context c, AttributeSet attrs) {
    TypedArray typedArray =
        c.obtainStyledAttributes(attrs, R.styleable.CustomFontAttr);

    // The default of 3 applies when the attribute is not set, so unset and unknown values both
    // give the book weight; for example, fontType 1 gives the prefix plus "Bold.otf".
    int fontType = typedArray.getInt(R.styleable.CustomFontAttr_fontType, 3);

    String fileNamePrefix = "CircularStd-";
    String fileName;
    switch (fontType) {
      case 0:
        fileName = fileNamePrefix + "Black.otf";
        break;
      case 1:
        fileName = fileNamePrefix + "Bold.otf";
        break;
      case 2:
        fileName = fileNamePrefix + "Medium.otf";
        break;
      case 3:
      default:
        fileName = fileNamePrefix + "Book.otf";
        break;
    }

    typedArray.recycle();
    return fileName;
  }

  public static int getFontResourceId(Context c, AttributeSet attrs) {
    TypedArray typedArray =
        c.obtainStyledAttributes(attrs, R.styleable.CustomFontAttr);

    int fontType = typedArray.getInt(R.styleable.CustomFontAttr_fontType, 3);

    // The array is recycled before the switch because only fontType is needed from it.
    typedArray.recycle();

    switch (fontType) {
      case 0:
        return R.font.font_circular_black;

      case 1:
        return R.font.font_circular_bold;

      case 2:
        return R.font.font_circular_medium;

      case 3:
      default:
        return R.font.font_circular_book;
    }
  }
}
