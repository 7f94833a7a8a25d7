/*
 * Wires a CatalogSearchActivity's fields and click handlers to views found under a root view, and
 * undoes that on unbind. The search field, close button, history container, history list and
 * category spinner are required, so Utils throws when one is missing. The back and delete buttons
 * are looked up with findViewById and wired only if present. Each click goes through a
 * DebouncingOnClickListener to the activity's single onClick method. unbind may run only once; a
 * second call throws because target is already null.
 */
package com.elveria.app.feature.catalog;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import billions.subs.mager.R;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CatalogSearchActivity_ViewBinding implements Unbinder {
    private CatalogSearchActivity target;

    /**
     * Kept so unbind can detach its click listener; unlike the optional buttons, the constructor
     * always sets it.
     */
    private View viewSearchClose;

    private View viewBack;

    private View viewDelete;

    public CatalogSearchActivity_ViewBinding(CatalogSearchActivity target) {
        // Binds against the window's decor view, so the activity's layout must already be set.
        this(target, target.getWindow().getDecorView());
    }

    public CatalogSearchActivity_ViewBinding(final CatalogSearchActivity target,
            View source) {
        this.target = target;

        View view;
        target.mEtSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'mEtSearch'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btn_search_close, "field 'mBtnSearchClose'");
        target.mBtnSearchClose = view;
        viewSearchClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mLLSearchHistory = Utils.findRequiredView(source, R.id.ll_search, "field 'mLLSearchHistory'");
        target.mLvSearchHistory = Utils.findRequiredViewAsType(source, R.id.lv_search_history, "field 'mLvSearchHistory'", ListView.class);
        target.mSpinnerCategory = Utils.findRequiredViewAsType(source, R.id.sp_category, "field 'mSpinnerCategory'", Spinner.class);
        // Optional: when the layout has no back button, viewBack stays null and unbind skips it.
        view = source.findViewById(R.id.btn_back);
        if (view != null) {
            viewBack = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
        }
        view = source.findViewById(R.id.btn_delete);
        if (view != null) {
            viewDelete = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
        }
    }

    @Override
    public void unbind() {
        CatalogSearchActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later unbind fail fast instead of nulling the fields
        // twice.
        this.target = null;

        target.mEtSearch = null;
        target.mBtnSearchClose = null;
        target.mLLSearchHistory = null;
        target.mLvSearchHistory = null;
        target.mSpinnerCategory = null;

        viewSearchClose.setOnClickListener(null);
        viewSearchClose = null;
        if (viewBack != null) {
            viewBack.setOnClickListener(null);
            viewBack = null;
        }
        if (viewDelete != null) {
            viewDelete.setOnClickListener(null);
            viewDelete = null;
        }
    }
}
