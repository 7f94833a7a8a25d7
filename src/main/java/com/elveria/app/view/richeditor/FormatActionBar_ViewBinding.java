/*
 * ButterKnife binding for FormatActionBar. The constructor fills mRvFormat and, when the layout
 * has a close button, routes its click and long click to the bar's onClick and onLongClick. unbind
 * clears those links and the field.
 */
package com.elveria.app.view.richeditor;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FormatActionBar_ViewBinding implements Unbinder {
    private FormatActionBar target;

    private View closeButton;

    public FormatActionBar_ViewBinding(FormatActionBar target) {
        this(target, target);
    }

    public FormatActionBar_ViewBinding(final FormatActionBar target, View source) {
        this.target = target;

        View view;
        // rv_format must exist or Utils throws. btn_close is looked up without that check,
        // matching the @Optional handlers.
        target.mRvFormat = Utils.findRequiredViewAsType(source, R.id.rv_format, "field 'mRvFormat'", RecyclerView.class);
        view = source.findViewById(R.id.btn_close);
        if (view != null) {
            closeButton = view;
            // The debouncing listener filters rapid repeat clicks before calling doClick.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return target.onLongClick(v);
                }
            });
        }
    }

    @Override
    public void unbind() {
        FormatActionBar target = this.target;
        // A second unbind throws, because the first one sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRvFormat = null;

        if (closeButton != null) {
            closeButton.setOnClickListener(null);
            closeButton.setOnLongClickListener(null);
            closeButton = null;
        }
    }
}
