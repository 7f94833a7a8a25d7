/*
 * Builds a title bar from a layout holding a title and left and right image buttons, and adds it
 * as a 56dp-high child of this LinearLayout. Every constructor runs initView. initView first makes
 * both buttons finish the hosting Activity by default. When XML attributes are present, it then
 * applies the title text, button visibility, icons and tint colours from them. Callers can replace
 * the default button actions through the two click setters.
 */
package com.elveria.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import billions.subs.mager.R;

import com.elveria.lib.util.CommonUtils;

public class SimpleBarView extends LinearLayout {

    public TextView titleView;
    public ImageView leftButton;
    public ImageView rightButton;

    /**
     * Null for the code-only constructor. In that case no attributes are read, and the buttons
     * keep the layout's own visibility.
     */
    AttributeSet attributes;

    public SimpleBarView(Context context) {
        super(context);
        initView();
    }

    public SimpleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attributes = attrs;
        initView();
    }

    public SimpleBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.attributes = attrs;
        initView();
    }

    public SimpleBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.attributes = attrs;
        initView();
    }

    private void initView() {

        View v = inflate(getContext(), R.layout.component_simple_bar, null);
        // Full parent width and a fixed height of 56dp, converted to pixels.
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) CommonUtils.dpToPx(56, getContext())));
        addView(v);

        titleView = (TextView) v.findViewById(R.id.tv_title);
        leftButton = (ImageView) v.findViewById(R.id.btn_left);
        rightButton = (ImageView) v.findViewById(R.id.btn_right);

        // The default action for both buttons closes the screen, but only when the view's context
        // is an Activity. With any other context, a tap does nothing.
        setLeftButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });

        setRightButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });

        if (attributes != null) {
            TypedArray array = getContext().obtainStyledAttributes(attributes, com.elveria.app.R.styleable.SimpleBarViewAttrs, 0, 0);

            try {
                // Indices are positions within SimpleBarViewAttrs: 6 is the title, 0 and 1 the
                // button flags, 2 and 3 the icons, and 4 and 5 the tint colours.
                String text = array.getString(6);
                if (text != null) {
                    titleView.setText(text);
                }

                // Both buttons are hidden first, then shown according to their flags. With neither
                // flag set, the left button shows and the right stays hidden.
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);

                boolean withLeftButton = array.getBoolean(0, true);
                boolean withRightButton = array.getBoolean(1, false);

                if (withLeftButton) {
                    leftButton.setVisibility(View.VISIBLE);
                }

                if (withRightButton) {
                    rightButton.setVisibility(View.VISIBLE);
                }

                // -1 marks an unset attribute, which leaves the layout's own icon or tint in
                // place.
                int leftIconRes = array.getResourceId(2, -1);
                int rightIconRes = array.getResourceId(3, -1);

                if (leftIconRes != -1) {
                    leftButton.setImageResource(leftIconRes);
                }

                if (rightIconRes != -1) {
                    rightButton.setImageResource(rightIconRes);
                }

                int leftTintColor = array.getResourceId(4, -1);
                int rightTintColor = array.getResourceId(5, -1);

                if (leftTintColor != -1) {
                    // Tint attributes hold colour resource ids, which are resolved to colour
                    // values here before being used as a filter.
                    leftButton.setColorFilter(ContextCompat.getColor(getContext(), leftTintColor));
                }

                if (rightTintColor != -1) {
                    rightButton.setColorFilter(ContextCompat.getColor(getContext(), rightTintColor));
                }

            } finally {
                // Recycled in finally so the TypedArray is released even if reading throws.
                array.recycle();
            }
        }
    }

    public void setLeftButtonClickListener(OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setRightButtonClickListener(OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

}
