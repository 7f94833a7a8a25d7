/*
 * Shows a modal progress dialog with a transparent theme. Its inner and outer images are turned
 * grey, and the inner one spins around its vertical axis. Both static factory methods create a new
 * dialog, store it in the shared field current, show it and start the spin. dismissCurrent later
 * closes whichever dialog that field holds. Each open call replaces the field, so only the latest
 * dialog can be closed through dismissCurrent.
 */
package com.elveria.app.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

public class LoadingDialog extends Dialog {

    /**
     * Both factory methods set this before calling animateSpin, because animateSpin reads the
     * outer image through this field.
     */
    static LoadingDialog current;

    public LoadingDialog(Context context) {
        super(context, R.style.TransparentDialogTheme);
        setContentView(R.layout.dialog_progress);
        setCanceledOnTouchOutside(false);
    }

    public static LoadingDialog openWithMessage(Context context, String msg, boolean cancelable) {
        current = new LoadingDialog(context);
        current.setCancelable(cancelable);
        current.show();

        TextView tv = (TextView) current.findViewById(R.id.tv_message);
        // A null or empty message leaves whatever text the layout already holds.
        if (!TextUtils.isEmpty(msg)) {
            tv.setText(msg);
        }

        animateSpin(current.findViewById(R.id.inner));
        return current;
    }

    public static LoadingDialog open(Context context, boolean cancelable) {
        current = new LoadingDialog(context);
        current.setCancelable(cancelable);
        current.show();

        animateSpin(current.findViewById(R.id.inner));
        return current;
    }

    public static void dismissCurrent() {
        // A dialog the user has already cancelled is no longer showing, so the field keeps
        // pointing at it.
        if (current != null && current.isShowing()) {
            current.dismiss();
            current = null;
        }
    }

    private static void animateSpin(View v) {
        if (v instanceof ImageView) {
            ((ImageView) v).setImageResource(R.mipmap.ic_launcher);
            desaturate((ImageView) v);
            desaturate((ImageView) current.findViewById(R.id.outer));
        }

        // Makes one full turn around the Y axis every 1800 ms, repeats without end, and eases in
        // and out on each turn.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, View.ROTATION_Y, 0f, 360f);
        objectAnimator.setDuration(1800);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.start();
    }

    public void setMessage(String msg) {
        // Writes into this instance, whichever dialog opened most recently.
        TextView tv = (TextView) findViewById(R.id.tv_message);
        if (!TextUtils.isEmpty(msg)) {
            tv.setText(msg);
        }
    }

    private static void desaturate(ImageView v) {
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 turns the image grey, and alpha 128 out of 255 makes it about half
        // transparent.
        cm.setSaturation(0);
        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
        v.setColorFilter(cf);
        v.setImageAlpha(128);
    }

}
