/*
 * Connects a StoryMakerContentListActivity to its views. mRvContent and five add buttons are
 * required, and each add button is wired to addItemClick. The right, left and preview buttons are
 * bound to clickView only when the layout has them. Each button is kept in a field so unbind can
 * remove its listener and drop the reference, and unbind can run only once.
 */
package com.elveria.app.feature.story_maker;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

public class StoryMakerContentListActivity_ViewBinding implements Unbinder {
  private StoryMakerContentListActivity target;

  private View viewBtnAddText;

  private View viewBtnAddImage;

  private View viewBtnAddVideo;

  private View viewBtnAddAudio;

  private View viewBtnAddOption;

  private View viewBtnRight;

  private View viewBtnLeft;

  private View viewBtnPreview;

  public StoryMakerContentListActivity_ViewBinding(StoryMakerContentListActivity target) {
    // Searches the window's decor view, so every id is looked up across the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public StoryMakerContentListActivity_ViewBinding(final StoryMakerContentListActivity target,
      View source) {
    this.target = target;

    View view;
    target.mRvContent = Utils.findRequiredViewAsType(source, R.id.rv_content, "field 'mRvContent'", RecyclerView.class);
    // findRequiredView fails with an exception naming addItemClick if the id is missing. Every
    // layout for this activity therefore needs all five add buttons, including btn_add_option even
    // though onCreate may hide it.
    view = Utils.findRequiredView(source, R.id.btn_add_text, "method 'addItemClick'");
    viewBtnAddText = view;
    // ButterKnife's debouncing listener ignores a click that arrives right after another one, so a
    // quick double tap triggers addItemClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addItemClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add_image, "method 'addItemClick'");
    viewBtnAddImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addItemClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add_video, "method 'addItemClick'");
    viewBtnAddVideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addItemClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add_audio, "method 'addItemClick'");
    viewBtnAddAudio = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addItemClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add_option, "method 'addItemClick'");
    viewBtnAddOption = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addItemClick(v);
      }
    });
    // optional buttons: bound only when present in the layout
    view = source.findViewById(R.id.btn_right);
    if (view != null) {
      viewBtnRight = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.clickView(v);
        }
      });
    }
    view = source.findViewById(R.id.btn_left);
    if (view != null) {
      viewBtnLeft = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.clickView(v);
        }
      });
    }
    view = source.findViewById(R.id.btn_preview);
    if (view != null) {
      viewBtnPreview = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.clickView(v);
        }
      });
    }
  }

  @Override
  public void unbind() {
    StoryMakerContentListActivity target = this.target;
    // Fails on a second call, since the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mRvContent = null;


    // The add buttons are cleared without a check because binding required them. The optional ones
    // below are null-checked because they may never have been found.
    viewBtnAddText.setOnClickListener(null);
    viewBtnAddText = null;

    viewBtnAddImage.setOnClickListener(null);
    viewBtnAddImage = null;

    viewBtnAddVideo.setOnClickListener(null);
    viewBtnAddVideo = null;

    viewBtnAddAudio.setOnClickListener(null);
    viewBtnAddAudio = null;

    viewBtnAddOption.setOnClickListener(null);
    viewBtnAddOption = null;

    if(viewBtnRight!= null) {
      viewBtnRight.setOnClickListener(null);
      viewBtnRight = null;
    }

    if(viewBtnLeft!= null) {
      viewBtnLeft.setOnClickListener(null);
      viewBtnLeft = null;
    }

    if(viewBtnPreview!= null) {
      viewBtnPreview.setOnClickListener(null);
      viewBtnPreview = null;
    }

  }
}
