/*
 * Measures an ImageView cell whose height comes from a fixed base of 400 dp, converted to pixels
 * for the current screen density and then divided by heightDivisor.
 */
package com.elveria.app.collage_image;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import android.widget.ImageView;

public class CollageCellView extends ImageView {

    private CollageView.ImageForm imageForm = CollageView.ImageForm.IMAGE_FORM_SQUARE;

    private int heightDivisor = 1;
    int baseSize = 400;
    int measuredHeight;
    Resources resources = getResources();

    public CollageCellView(Context context, CollageView.ImageForm imageForm, int heightDivisor) {
        super(context);
        this.imageForm = imageForm;
        // A zero or negative divisor is ignored and the default of 1 is kept, so the division in
        // onMeasure never divides by zero.
        if (heightDivisor > 0) {
            this.heightDivisor = heightDivisor;
        }
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Fixed height of baseSize dp, shown divided by heightDivisor
        measuredHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, baseSize, resources.getDisplayMetrics());
        // Writes into the existing layout params, so the view must already have params from a
        // parent; they keep the undivided pixel height.
        getLayoutParams().height = measuredHeight;

        // Example: 400 dp at density 2.0 gives 800 px; with heightDivisor 2 the measured height is
        // 400 px while the layout params still hold 800.
        setMeasuredDimension(widthMeasureSpec, getLayoutParams().height / heightDivisor);
    }
}
