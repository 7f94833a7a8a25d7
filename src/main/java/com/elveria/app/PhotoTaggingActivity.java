/*
 * Lets the user place, drag, edit and delete link tags on top of an image, then hands the tags
 * back as JSON. The image comes from the EXTRA_IMAGE_PATH extra. Once it has loaded, any tags in
 * EXTRA_IMAGE_META are read, scaled from fractions to container pixels and drawn as child views of
 * the container. While on screen, the tags list holds pixel positions and each tag view remembers
 * its list index, so redrawTags rebuilds every view whenever indices shift. On Done, serializeTags
 * turns positions back into fractions; the JSON goes into the result intent, after first being
 * saved through ApiRepository when EXTRA_DIRECT_UPDATE is set.
 */
package com.elveria.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.transition.TransitionManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.elveria.app.util.AnalyticsEvents;
import com.elveria.app.util.ErrorHandler;
import com.elveria.app.view.AddTagDialog;
import com.elveria.app.view.LoadingDialog;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.model.ImageTag;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.ResultWrapper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class PhotoTaggingActivity extends Activity {
    /**
     * Tag positions here are in container pixels. Element i is drawn by container child i + 1:
     * redrawTags keeps child 0 and adds one view per tag in list order, and the edit path relies
     * on that offset.
     */
    ArrayList<ImageTag> tags = new ArrayList<>();

    @BindView(R.id.containerLayout)
    RelativeLayout mContainerLayout;
    @BindView(R.id.imageTag)
    ImageView mImage;
    /**
     * Distance from a tag view's position to the raw touch point at press time. It is added to
     * later raw coordinates so the view moves with the finger without jumping.
     */
    float dragOffsetX, dragOffsetY;
    /**
     * Press time of the current tag touch; a release more than 500 ms later without dragging
     * counts as a long press.
     */
    long pressStartTime;
    /**
     * Shared by every tag view; set once a move passes 20 px from the press point and cleared on
     * release after a drag.
     */
    boolean dragging = false;
    /**
     * Written by both touch listeners: the container stores coordinates relative to itself, while
     * a tag view stores raw screen coordinates as the origin for its drag threshold. The add-tag
     * callback reads whatever these hold when the dialog is submitted.
     */
    Float lastTouchX, lastTouchY;
    LoadingDialog progressDialog;
    /**
     * Set once the tags passed in through EXTRA_IMAGE_META are read and placed on the shown image.
     * Until then (the image still loading, or failed) Done hands those tags back unchanged.
     */
    boolean metaTagsPlaced;

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen view on every resume, not only on creation.
        BillionsApplication.getInstance().sendScreenView(AnalyticsEvents.EVENT_PHOTO_TAGGING);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_tag);
        ButterKnife.bind(this);

        String imagePath = getIntent().getStringExtra("EXTRA_IMAGE_PATH");

        // Both listener callbacks return false, so Glide still puts the image, or its failure
        // state, into mImage itself.
        Glide.with(this).load(imagePath).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // On failure the meta tags are never read and metaTagsPlaced stays false, so Done
                // hands EXTRA_IMAGE_META back as it came.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Images at least as wide as they are tall fill the width, e.g. 800 x 600 or 500 x
                // 500; taller images keep the layout's width.
                if (resource.getIntrinsicWidth() >= resource.getIntrinsicHeight()) {
                    mImage.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                }

                String tagData = getIntent().getStringExtra("EXTRA_IMAGE_META");
                if (tagData != null) {
                    try {
                        // fromJson can yield null for the JSON literal null as well as throw; the
                        // null case becomes an empty list below.
                        tags = new Gson().fromJson(tagData, new TypeToken<ArrayList<ImageTag>>() {
                        }.getType());
                    } catch (Exception e) {
                        // unreadable meta leaves the current tags in place
                    }
                }

                // Only a non-empty parsed list needs scaling. The scaling runs 100 ms later, so it
                // reads the container size at that moment, and metaTagsPlaced stays false until
                // then.
                if (tagData != null && tags != null && tags.size() != 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // stored positions are fractions of the container size
                            for (ImageTag tag : tags) {
                                // Example: a stored x of 0.25 in an 800 px wide container becomes
                                // 200 px; serializeTags divides it back.
                                tag.x = tag.x * mContainerLayout.getWidth();
                                tag.y = tag.y * mContainerLayout.getHeight();
                            }
                            redrawTags();
                            metaTagsPlaced = true;
                        }
                    }, 100);

                } else {
                    // Covers no meta, an empty list and a null parse; in each case Done serializes
                    // the live list.
                    if (tags == null) {
                        tags = new ArrayList<>();
                    }
                    metaTagsPlaced = true;
                }
                return false;
            }
        }).transition(DrawableTransitionOptions.withCrossFade()).into(mImage);

        // Any finger lift on the container opens the add dialog at that point. Returning true
        // keeps the whole gesture here; touches that a tag view consumes never reach this
        // listener.
        mContainerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_UP:
                        AddTagDialog dialog = new AddTagDialog(PhotoTaggingActivity.this);
                        dialog.setListener(new AddTagDialog.OnTagSubmitListener() {
                            @Override
                            public void onTagSubmitted(String title, String url, String type, int commissionPercentage) {
                                // The new tag is appended, so only its view is added, at the last
                                // index, instead of redrawing all of them.
                                tags.add(new ImageTag(title, url, lastTouchX, lastTouchY, type));
                                addTagView(tags.size() - 1);
                            }
                        });
                        dialog.show();
                        break;
                }
                return true;
            }
        });
    }

    @OnClick({R.id.tvInstruction, R.id.btn_back, R.id.btn_done})
    @Optional
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_done:
                // With EXTRA_DIRECT_UPDATE the tags are saved through ApiRepository first. The
                // screen closes only after the save succeeds; on error it stays open with its
                // tags.
                if (getIntent().getBooleanExtra("EXTRA_DIRECT_UPDATE", false)) {
                    progressDialog = LoadingDialog.open(this, false);
                    String storyId = getIntent().getStringExtra("EXTRA_STORY_ID");
                    String imageId = getIntent().getStringExtra("EXTRA_IMAGE_ID");
                    ApiRepository.getInstance().saveRecord(AppInfo.getId(), storyId, null, imageId, serializeTags(), new ApiCallback<CommonResponse>() {
                        @Override
                        public void onSuccess(ResultWrapper<CommonResponse> result) {
                            super.onSuccess(result);
                            progressDialog.dismiss();
                            finishWithResult();
                        }

                        @Override
                        public void onError(String[] errors, Throwable error) {
                            super.onError(errors, error);
                            ErrorHandler.showError(PhotoTaggingActivity.this, errors, error);
                            progressDialog.dismiss();
                        }
                    });
                    // This break skips the immediate finishWithResult below; the success callback
                    // calls it instead.
                    break;
                }

                finishWithResult();
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.tvInstruction:
                TransitionManager.beginDelayedTransition((ViewGroup) getWindow().getDecorView());
                findViewById(R.id.tvInstruction).setVisibility(View.GONE);
        }

        // Runs for every click, so a direct-update Done is reported before its save returns.
        BillionsApplication.getInstance().sendEvent(AnalyticsEvents.EVENT_PHOTO_TAGGING, AnalyticsEvents.getViewLabel(v), null, null);
    }

    /**
     * The launch intent is reused as the result, so every extra it came with goes back, with
     * EXTRA_IMAGE_META replaced by the current tags.
     */
    private void finishWithResult() {
        Intent intent = getIntent();
        intent.putExtra("EXTRA_IMAGE_META", serializeTags());

        // When the activity is hosted inside a parent activity, the result is set on the parent
        // instead.
        if (getParent() == null) {
            setResult(RESULT_OK, intent);
        } else {
            getParent().setResult(RESULT_OK, intent);
        }

        finish();
    }

    /**
     * Builds the JSON that Done returns and saves: a fresh ImageTag per tag, holding its position
     * as a fraction of the container size, its title, its type and a cleaned link.
     */
    private String serializeTags() {
        // Until the meta tags have been scaled and drawn, the list may hold unscaled fractions, so
        // the original JSON is returned untouched.
        if (!metaTagsPlaced && getIntent().getStringExtra("EXTRA_IMAGE_META") != null) {
            return getIntent().getStringExtra("EXTRA_IMAGE_META");
        }
        ArrayList<ImageTag> serializedTags = new ArrayList<>();
        serializedTags.clear();
        for (int i = 0; i < tags.size(); i++) {
            serializedTags.add(new ImageTag());
            // This is the inverse of the scaling in onCreate: 200 px in an 800 px container is
            // stored as 0.25.
            serializedTags.get(i).x = tags.get(i).x / mContainerLayout.getWidth();
            serializedTags.get(i).y = tags.get(i).y / mContainerLayout.getHeight();
            serializedTags.get(i).title = tags.get(i).title;
            // Tags without a type are saved as "link".
            serializedTags.get(i).type = tags.get(i).type == null ? "link" : tags.get(i).type;
            // For "wa" tags, only the part before the first "|" is kept, e.g. "123|hi" becomes
            // "123". Other links lose every space, so "a b.com" becomes "ab.com".
            if (serializedTags.get(i).type.equals("wa")) {
                String link = tags.get(i).link;
                String phoneNumber = link.contains("|") ? link.substring(0, link.indexOf("|")) : link;

                serializedTags.get(i).link = phoneNumber;
            } else {
                serializedTags.get(i).link = tags.get(i).link.replace(" ", "");
            }
        }

        return new Gson().toJson(serializedTags, new TypeToken<ArrayList<ImageTag>>() {
        }.getType());
    }

    /**
     * Inflates one tag view for tags[index], picks its icon from the type and adds it invisible.
     * The layout listener positions the view and fades it in; the touch listener handles drag,
     * delete and edit. The index is fixed when the view is made, which is why a removal rebuilds
     * every view.
     */
    private void addTagView(final int index) {
        final View view = View.inflate(this, R.layout.image_tag, null);

        final String title = tags.get(index).title;
        ((TextView) view.findViewById(R.id.tv_meta_title)).setText(title);

        // Only type "wa" gets the WhatsApp icon; any other or null type gets the web icon.
        if (tags.get(index).type != null && tags.get(index).type.equals("wa")) {
            ((ImageView) view.findViewById(R.id.iv_meta_icon)).setImageResource(R.drawable.icon_social_whatsapp);
        } else {
            ((ImageView) view.findViewById(R.id.iv_meta_icon)).setImageResource(R.drawable.icon_social_web);
        }

        view.setAlpha(0);
        view.setClickable(true);
        mContainerLayout.addView(view);
        // Runs after every layout of the tag view, so each requestLayout below re-clamps the view
        // around its stored point.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                float x = tags.get(index).x;
                float y = tags.get(index).y;
                // center the tag on its point, kept inside the container
                x = x - v.getWidth() / 2 + v.getWidth() > mContainerLayout.getWidth() ? mContainerLayout.getWidth() - v.getWidth() : (x - v.getWidth() / 2 <= 0 ? 0 : x - v.getWidth() / 2);
                y = y - v.getHeight() / 2 + v.getHeight() > mContainerLayout.getHeight() ? mContainerLayout.getHeight() - v.getHeight() : (y - v.getHeight() / 2 <= 0 ? 0 : y - v.getHeight() / 2);

                v.setX(x);
                v.setY(y);

                // The first layout finds alpha 0 and fades the view in; later layouts only undo
                // the 1.1 press scale.
                if (v.getAlpha() == 0) {
                    animateAlpha(v, 100L);
                } else {
                    v.animate().scaleX(1).scaleY(1).setDuration(100).setStartDelay(0);
                }
            }
        });

        // Returning false hands each event to the view's own onTouchEvent. The view is clickable,
        // so that call consumes the event, and MOVE and UP still arrive here.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dragOffsetX = v.getX() - event.getRawX();
                        dragOffsetY = v.getY() - event.getRawY();
                        // The 1.1 scale starts after 200 ms, so only a held press shows it.
                        v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(100).setStartDelay(200);
                        pressStartTime = System.currentTimeMillis();
                        lastTouchX = event.getRawX();
                        lastTouchY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The move that crosses the 20 px threshold only starts the drag; later
                        // moves follow the finger.
                        if (dragging) {
                            v.setX(event.getRawX() + dragOffsetX);
                            v.setY(event.getRawY() + dragOffsetY);
                        } else if (event.getRawX() >= lastTouchX + 20
                                || event.getRawX() <= lastTouchX - 20
                                || event.getRawY() >= lastTouchY + 20
                                || event.getRawY() <= lastTouchY - 20) {
                            dragging = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (dragging) {
                            // The tag's point becomes the view's center, and requestLayout re-runs
                            // the clamping and the scale reset.
                            tags.get(index).x = v.getX() + v.getWidth() / 2;
                            tags.get(index).y = v.getY() + v.getHeight() / 2;
                            v.requestLayout();
                            dragging = false;
                            return true;
                        }
                        // a long press removes the tag
                        if (pressStartTime + 500 < System.currentTimeMillis()) {
                            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(100);
                            tags.remove(index);
                            redrawTags();
                            return true;
                        }
                        // The list index comes from the view's position among the container's
                        // children, minus the first non-tag child, rather than from index.
                        final int i = mContainerLayout.indexOfChild(view) - 1;
                        AddTagDialog dialog = new AddTagDialog(PhotoTaggingActivity.this, tags.get(i).title, tags.get(i).link, tags.get(i).type);
                        dialog.setListener(new AddTagDialog.OnTagSubmitListener() {
                            @Override
                            public void onTagSubmitted(String title, String url, String type, int commission) {
                                // Editing keeps the tag's position and replaces its title, link
                                // and type.
                                tags.set(i, new ImageTag(title, url, tags.get(i).x, tags.get(i).y, type));
                                ((TextView) v.findViewById(R.id.tv_meta_title)).setText(tags.get(i).title);
                            }
                        });
                        dialog.show();
                        // Resets the press scale through the layout listener.
                        view.requestLayout();
                        break;
                    default:
                        return false;
                }

                return false;
            }
        });
    }

    private void redrawTags() {
        if (mContainerLayout.getChildCount() > 1) {
            mContainerLayout.removeViews(1, mContainerLayout.getChildCount() - 1);
        }
        for (int i = 0; i < tags.size(); i++) {
            addTagView(i);
        }
    }

    /**
     * Toggles a view. A fully opaque view fades to 0 while shrinking to 0.9 scale; a view at any
     * other alpha starts at 0.9 scale and grows to full size while fading in. Only the fade-in
     * leaves the view clickable, and a null delay means no delay.
     */
    private void animateAlpha(View v, Long startDelay) {
        float nextAlpha = v.getAlpha() == 1 ? 0f : 1f;
        float scaleX = nextAlpha == 1 ? 1f : 0.9f;
        float scaleY = nextAlpha == 1 ? 1f : 0.9f;
        v.setScaleX(nextAlpha == 1 ? 0.9f : 1f);
        v.setScaleY(nextAlpha == 1 ? 0.9f : 1f);
        v.setClickable(nextAlpha == 1);
        v.animate().alpha(nextAlpha).scaleX(scaleX).scaleY(scaleY).setStartDelay(startDelay == null ? 0 : startDelay).setDuration(100).start();
    }
}
