/*
 * Horizontal strip of formatting buttons that drives an XRichEditText. An inner adapter creates
 * one button for each FormatAction constant, in enum order. A tap calls the matching editor
 * method, and a long press toasts the action's readable name. The editor hands itself over through
 * setRichEditor when its text action menu is created, and taps before that do nothing. Showing and
 * hiding go through an overridden setVisibility that fades and slides the bar, and the close
 * button, wired by the generated binding, hides it.
 */
package com.elveria.app.view.richeditor;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.Optional;

import com.elveria.lib.util.CommonUtils;

public class FormatActionBar extends LinearLayout {

    /**
     * Declaration order is the button order, because adapter positions index values(). Reordering
     * or adding a constant changes which button maps to which action, and a new constant needs a
     * case in both switches of the adapter.
     */
    public enum FormatAction {
        BOLD, ITALIC, UNDERLINE, STRIKETHROUGH, BULLET, QUOTE, ALIGN_LEFT, ALIGN_CENTER, ALIGN_RIGHT, CLEAR_FORMATS;

        @Override
        public String toString() {
            // Capitalizes only the first letter and turns underscores into spaces. For example,
            // ALIGN_LEFT gives "A" + "lign left" = "Align left", the text the long-press toast
            // shows.
            return name().charAt(0) + name().substring(1).toLowerCase().replace("_", " ");
        }
    }

    @BindView(R.id.rv_format)
    RecyclerView mRvFormat;

    /**
     * Target of every button tap. It stays null until setRichEditor is called, which XRichEditText
     * does when its action menu is created.
     */
    XRichEditText richEditor;

    public FormatActionBar(Context context) {
        super(context);
        setupViews();
    }

    public FormatActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public FormatActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    public FormatActionBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupViews();
    }

    /**
     * All four constructors end here. It inflates the layout into this view and binds it with
     * ButterKnife, so mRvFormat is set before it is configured below.
     */
    void setupViews() {
        ButterKnife.bind(this, inflate(getContext(), R.layout.format_action_bar, this));
        // Only show the overscroll glow when the content can scroll
        mRvFormat.setOverScrollMode(OVER_SCROLL_IF_CONTENT_SCROLLS);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRvFormat.setLayoutManager(layoutManager);
        mRvFormat.setAdapter(new FormatAdapter());
    }

    public void setRichEditor(XRichEditText richEditText) {
        this.richEditor = richEditText;
    }

    /**
     * Reads the real view visibility, which stays VISIBLE after a hide request until the fade-out
     * animation finishes.
     */
    public boolean isActionBarVisible() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void setVisibility(final int visibility) {
        // Showing animates alpha from 0 to 1 and translation from 50 to 0 pixels, and hiding runs
        // the reverse, so the bar slides right while fading. Both animators last 200 ms and share
        // one decelerate curve.
        float alphaBefore = visibility == VISIBLE ? 0 : 1;
        float alphaAfter = visibility == VISIBLE ? 1 : 0;
        float transXBefore = visibility == VISIBLE ? 50 : 0;
        float transXAfter = visibility == VISIBLE ? 0 : 50;
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(this, ALPHA, alphaBefore, alphaAfter).setDuration(200);
        ObjectAnimator translationX = ObjectAnimator.ofFloat(this, TRANSLATION_X, transXBefore, transXAfter).setDuration(200);
        set.playTogether(alpha, translationX);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The bar becomes visible at the start so the fade-in can be seen.
                if (visibility == VISIBLE) FormatActionBar.super.setVisibility(visibility);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The bar is hidden only once the fade-out ends, so callers still see VISIBLE
                // during those 200 ms. The list is also scrolled back so the next show starts from
                // the first button.
                if (visibility != VISIBLE) {
                    FormatActionBar.super.setVisibility(visibility);
                    mRvFormat.scrollToPosition(0);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    @OnClick
    @Optional
    public void onClick(View view) {
        // Bound to the optional close button by the generated binding, and hides the bar with the
        // animation.
        setVisibility(GONE);
    }

    @OnLongClick
    @Optional
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so no click follows it.
        CommonUtils.showToast(getContext(), "Close");
        return true;
    }

    private class FormatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each button is a 50 dp square ImageView tinted gray. The 15 dp padding on every side
            // leaves a 20 dp icon area (50 - 2 × 15).
            ImageView iv = new ImageView(parent.getContext());
            int height = (int) CommonUtils.dpToPx(50, parent.getContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(height, height);
            iv.setLayoutParams(params);
            iv.setBackgroundResource(R.drawable.ripple_effect_dark_borderless);
            iv.setColorFilter(ContextCompat.getColor(parent.getContext(), R.color.gray_666666));
            int padding = (int) CommonUtils.dpToPx(15, parent.getContext());
            iv.setPadding(padding, padding, padding, padding);

            // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
            RecyclerView.ViewHolder viewHolder = new RecyclerView.ViewHolder(iv) {
            };
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder.itemView instanceof ImageView) {
                ImageView iv = (ImageView) holder.itemView;
                // Listeners are set again on every bind, so a recycled view always acts on the
                // position it now shows.
                setClickListeners(iv, position);
                // Stays 0 if a FormatAction has no case below.
                int res = 0;
                switch (FormatAction.values()[position]) {
                    case BOLD:
                        res = R.drawable.ic_format_bold;
                        break;
                    case ITALIC:
                        res = R.drawable.ic_format_italic;
                        break;
                    case UNDERLINE:
                        res = R.drawable.ic_format_underline;
                        break;
                    case STRIKETHROUGH:
                        res = R.drawable.ic_format_strikethrough;
                        break;
                    case BULLET:
                        res = R.drawable.ic_format_bullet;
                        break;
                    case QUOTE:
                        res = R.drawable.ic_format_quote;
                        break;
                    case CLEAR_FORMATS:
                        res = R.drawable.ic_format_erase;
                        break;
                    case ALIGN_CENTER:
                        res = R.drawable.ic_format_center;
                        break;
                    case ALIGN_LEFT:
                        res = R.drawable.ic_format_left;
                        break;
                    case ALIGN_RIGHT:
                        res = R.drawable.ic_format_right;
                        break;
                }
                iv.setImageResource(res);
            }
        }

        @Override
        public int getItemCount() {
            // One button per enum constant, which keeps every position valid for
            // values()[position].
            return FormatAction.values().length;
        }

        void setClickListeners(View view, final int position) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored until an editor is attached.
                    if (richEditor != null) {
                        switch (FormatAction.values()[position]) {
                            case BOLD:
                                richEditor.toggleBold();
                                break;
                            case ITALIC:
                                richEditor.toggleItalic();
                                break;
                            case UNDERLINE:
                                richEditor.toggleUnderline();
                                break;
                            case STRIKETHROUGH:
                                richEditor.toggleStrikethrough();
                                break;
                            case BULLET:
                                richEditor.toggleBullet();
                                break;
                            case QUOTE:
                                richEditor.toggleQuote();
                                break;
                            case CLEAR_FORMATS:
                                richEditor.clearFormats();
                                break;
                            case ALIGN_CENTER:
                                richEditor.alignCenter();
                                break;
                            case ALIGN_LEFT:
                                richEditor.alignLeft();
                                break;
                            case ALIGN_RIGHT:
                                richEditor.alignRight();
                                break;
                        }
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Shows the readable label from FormatAction.toString, such as "Align center".
                    CommonUtils.showToast(getContext(), FormatAction.values()[position].toString());
                    return true;
                }
            });
        }
    }
}
