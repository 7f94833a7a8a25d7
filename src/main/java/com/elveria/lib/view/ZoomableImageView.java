/*
 * Zooms the whole view, through its scaleX and scaleY rather than the image matrix, between 1x and
 * 4x with a pinch, while other touches go to ImageView's own handling. onTouchEvent feeds every
 * event to the detector first. Once a pinch starts, it sends the superclass one cancel for the
 * gesture it has already seen, so no click fires. From then on it swallows every event until the
 * next finger goes down.
 */
package com.elveria.lib.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An ImageView that zooms between 1x and 4x with a pinch; taps still reach its click listener.
 */
public class ZoomableImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;

    private final ScaleGestureDetector scaleDetector;
    /**
     * The running zoom factor. Only the detector callback changes it, and it starts at 1.
     */
    private float scale = 1f;
    /**
     * True from the first event of a pinch until the next ACTION_DOWN. It records that the
     * superclass has already received its cancel.
     */
    private boolean scaling;

    public ZoomableImageView(Context context) {
        this(context, null);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each factor multiplies the running scale, so 2.0 and then 1.5 gives 3.0. The
                // clamp keeps the result within [1, 4].
                scale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), MAX_SCALE));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // The reset comes after the detector has seen the event and before the in-progress check,
        // so a new gesture starts clean.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) scaling = false;
        if (scaleDetector.isInProgress()) {
            if (!scaling) {
                scaling = true;
                // A copy of the current event, marked as a cancel, lets the superclass drop its
                // pressed state and pending click. The copy is recycled once used.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            return true;
        }
        // Fingers lifting after a pinch would otherwise reach the superclass as a gesture with no
        // start.
        if (scaling) return true;
        return super.onTouchEvent(event);
    }
}
