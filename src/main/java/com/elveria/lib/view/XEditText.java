/*
 * An AppCompatEditText that sets its typeface from a font resource that FontUtils picks from the
 * font-type attribute; this is skipped in the layout editor.
 */
package com.elveria.lib.view;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;

public class XEditText extends android.support.v7.widget.AppCompatEditText {
  private AttributeSet attributes;

  /**
   * The attributes field stays null in this constructor, so the default book weight is used.
   */
  public XEditText(Context context) {
    super(context);
    if (!isInEditMode()) {
      applyFont();
    }
  }

  public XEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.attributes = attrs;
    if (!isInEditMode()) {
      applyFont();
    }
  }

  public XEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // The attributes field must be set before applyFont, which reads it.
    this.attributes = attrs;
    if (!isInEditMode()) {
      applyFont();
    }
  }

  private void applyFont() {
    final int fontId = FontUtils.getFontResourceId(getContext(), attributes);
    setTypeface(ResourcesCompat.getFont(getContext(), fontId));
  }
}
