/*
 * Connects StoryMakerCoverActivity's fields and click handler to the views of a layout. The
 * constructor looks up every view, stores it in the activity's fields, and routes all seven
 * clickable views to clickView through debouncing listeners. Six views are required; the five
 * buttons are looked up with findViewById and skipped when absent. unbind reverses the work once,
 * clearing the fields and detaching the listeners.
 */
package com.elveria.app.feature.story_maker;

import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class StoryMakerCoverActivity_ViewBinding implements Unbinder {
    private StoryMakerCoverActivity target;

    private View viewIvCover;

    private View viewIvVideo;

    private View viewBtnRight;

    private View viewBtnLeft;

    private View viewBtnPreview;

    private View viewBtnClearCover;

    private View viewBtnClearVideo;

    /**
     * Uses the window's decor view as the search root, so the content view must already be set
     * when this runs.
     */
    public StoryMakerCoverActivity_ViewBinding(StoryMakerCoverActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * The required lookups fail with an exception naming the field when the layout lacks the id or
     * holds a view of a different type.
     */
    public StoryMakerCoverActivity_ViewBinding(final StoryMakerCoverActivity target, View source) {
        this.target = target;

        View view;
        target.mEtTitle = Utils.findRequiredViewAsType(source, R.id.et_title, "field 'mEtTitle'", EditText.class);
        view = Utils.findRequiredView(source, R.id.iv_cover, "field 'mIvCover'");
        target.mIvCover = Utils.castView(view, R.id.iv_cover, "field 'mIvCover'", ImageView.class);
        viewIvCover = view;
        // Each listener forwards to the same clickView, which switches on the view id. Debouncing
        // drops clicks that follow too closely after one that was just handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickView(p0);
            }
        });
        target.mLlVideo = Utils.findRequiredViewAsType(source, R.id.ll_video, "field 'mLlVideo'", ViewGroup.class);
        view = Utils.findRequiredView(source, R.id.iv_video, "field 'mIvVideo'");
        target.mIvVideo = Utils.castView(view, R.id.iv_video, "field 'mIvVideo'", ImageView.class);
        viewIvVideo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickView(p0);
            }
        });
        target.mCvVideo = Utils.findRequiredViewAsType(source, R.id.cv_video, "field 'mCvVideo'", CardView.class);
        target.mCvCover = Utils.findRequiredViewAsType(source, R.id.cv_cover, "field 'mCvCover'", CardView.class);
        // The five buttons are optional. When findViewById returns null, no listener is set and
        // the matching field stays null, which unbind relies on.
        view = source.findViewById(R.id.btn_right);
        if (view != null) {
            viewBtnRight = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.clickView(p0);
                }
            });
        }
        view = source.findViewById(R.id.btn_left);
        if (view != null) {
            viewBtnLeft = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.clickView(p0);
                }
            });
        }
        view = source.findViewById(R.id.btn_preview);
        if (view != null) {
            viewBtnPreview = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.clickView(p0);
                }
            });
        }
        view = source.findViewById(R.id.btn_clear_cover);
        if (view != null) {
            viewBtnClearCover = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.clickView(p0);
                }
            });
        }
        view = source.findViewById(R.id.btn_clear_video);
        if (view != null) {
            viewBtnClearVideo = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.clickView(p0);
                }
            });
        }
    }

    /**
     * Works only once. A second call finds target cleared and throws IllegalStateException.
     */
    @Override
    public void unbind() {
        StoryMakerCoverActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEtTitle = null;
        target.mIvCover = null;
        target.mLlVideo = null;
        target.mIvVideo = null;
        target.mCvVideo = null;
        target.mCvCover = null;

        // The two image views were required, so their listeners are removed without checks, while
        // the optional buttons below are null-checked.
        viewIvCover.setOnClickListener(null);
        viewIvCover = null;
        viewIvVideo.setOnClickListener(null);
        viewIvVideo = null;
        if (viewBtnRight != null) {
            viewBtnRight.setOnClickListener(null);
            viewBtnRight = null;
        }
        if (viewBtnLeft != null) {
            viewBtnLeft.setOnClickListener(null);
            viewBtnLeft = null;
        }
        if (viewBtnPreview != null) {
            viewBtnPreview.setOnClickListener(null);
            viewBtnPreview = null;
        }
        if (viewBtnClearCover != null) {
            viewBtnClearCover.setOnClickListener(null);
            viewBtnClearCover = null;
        }
        if (viewBtnClearVideo != null) {
            viewBtnClearVideo.setOnClickListener(null);
            viewBtnClearVideo = null;
        }
    }
}
