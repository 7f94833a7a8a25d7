/*
 * Connects StoryMakerProgressActivity's views and its click method to the layout. All four fields
 * and both buttons are required, and both buttons send debounced clicks to click, which tells them
 * apart by id. unbind clears the fields and listeners and can run only once.
 */
package com.elveria.app.feature.story_maker;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class StoryMakerProgressActivity_ViewBinding implements Unbinder {
    private StoryMakerProgressActivity target;

    private View viewBtnRetry;

    private View viewBtnClose;

    /**
     * Searches from the window's decor view, so the activity must have set its content view before
     * binding.
     */
    public StoryMakerProgressActivity_ViewBinding(StoryMakerProgressActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public StoryMakerProgressActivity_ViewBinding(final StoryMakerProgressActivity target, View source) {
        this.target = target;

        View view;
        target.mTVProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'mTVProgress'", TextView.class);
        target.mTVMessage = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'mTVMessage'", TextView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
        // The retry button is both a field and a click source, so one lookup serves both.
        view = Utils.findRequiredView(source, R.id.btn_retry, "field 'mBtnRetry' and method 'click'");
        target.mBtnRetry = Utils.castView(view, R.id.btn_retry, "field 'mBtnRetry'", TextView.class);
        viewBtnRetry = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.click(p0);
            }
        });
        // The close button gets only a listener and no field. Its listener is kept in viewBtnClose
        // so unbind can remove it.
        view = Utils.findRequiredView(source, R.id.btn_close, "method 'click'");
        viewBtnClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.click(p0);
            }
        });
    }

    /**
     * A second call throws IllegalStateException because target is already null.
     */
    @Override
    public void unbind() {
        StoryMakerProgressActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTVProgress = null;
        target.mTVMessage = null;
        target.mProgressBar = null;
        target.mBtnRetry = null;

        viewBtnRetry.setOnClickListener(null);
        viewBtnRetry = null;
        viewBtnClose.setOnClickListener(null);
        viewBtnClose = null;
    }
}
