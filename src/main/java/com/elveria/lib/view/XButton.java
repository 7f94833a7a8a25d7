/*
 * A Button that sets its typeface from the font-type XML attribute, loading the asset file through
 * FontUtils and TypefaceCache; no font is applied in the layout editor.
 */
package com.elveria.lib.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

public class XButton extends Button {
  private AttributeSet attributes;

  /**
   * The attributes field stays null here, so FontUtils falls back to the book weight.
   */
  public XButton(Context context) {
    super(context);
    if (!isInEditMode()) {
      applyFont();
    }
  }

  public XButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.attributes = attrs;
    if (!isInEditMode()) {
      applyFont();
    }
  }

  public XButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.attributes = attrs;
    if (!isInEditMode()) {
      applyFont();
    }
  }

  private void applyFont() {
    Typeface typeface = TypefaceCache.loadTypeface(FontUtils.getFontFileName(getContext(), attributes),
        getContext());
    // On API levels 11 to 13 the typeface is loaded but never set.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
      return;
    }

    setTypeface(typeface);
  }
}
