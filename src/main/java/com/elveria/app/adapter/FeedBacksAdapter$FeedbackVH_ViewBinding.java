/*
 * Wires the five view fields of a feedback row holder to the views with matching ids under source,
 * and clears them again. The constructor looks each view up and casts it to the field's type.
 * unbind nulls the stored target before clearing the fields, so a second unbind finds no target
 * and throws IllegalStateException.
 */
package com.elveria.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FeedBacksAdapter$FeedbackVH_ViewBinding implements Unbinder {
    private FeedBacksAdapter.FeedbackVH target;

    public FeedBacksAdapter$FeedbackVH_ViewBinding(FeedBacksAdapter.FeedbackVH target, View source) {
        this.target = target;

        // Each lookup fails if source has no view with that id or the view has another type, and
        // the quoted text names the field in that failure.
        target.iv_profile = Utils.findRequiredViewAsType(source, R.id.iv_user, "field 'iv_profile'", ImageView.class);
        target.tv_profile = Utils.findRequiredViewAsType(source, R.id.sub_profile, "field 'tv_profile'", TextView.class);
        target.tv_feedback = Utils.findRequiredViewAsType(source, R.id.tv_feedback_content, "field 'tv_feedback'", TextView.class);
        target.tv_posted = Utils.findRequiredViewAsType(source, R.id.tv_posted_at, "field 'tv_posted'", TextView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        FeedBacksAdapter.FeedbackVH target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.iv_profile = null;
        target.tv_profile = null;
        target.tv_feedback = null;
        target.tv_posted = null;
        target.mProgressBar = null;
    }
}
