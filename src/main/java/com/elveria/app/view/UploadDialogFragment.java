/*
 * Shows a full-screen dialog fragment with upload progress, drawn over a darkened capture of the
 * screen or a semi-opaque colour. Three buttons mark the state through their visibility. While an
 * upload runs only Cancel shows, after an error Close and Retry show, and when done none show and
 * a tap anywhere closes the dialog. The caller sets the listener before the view is created, so
 * that onStart fires. It then drives the dialog with setProgress, setMessage, showError and
 * showDone. setSpinning rotates the progress bar as an indeterminate indicator, and a real
 * progress value stops that rotation.
 */
package com.elveria.app.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import billions.subs.mager.R;

import com.elveria.lib.util.ImageUtils;

/**
 * Dialog for showing feed uploading progress, message, and buttons (if any):
 *  - Close button (Close window)
 *  - Retry button (Retry upload)
 *  - Cancel button (Cancel upload)
 * Once done (i.e showDone()), clicking the view or outside it
 * will close the dialog.
 * Listener will be notified of user actions.
 */
public class UploadDialogFragment extends DialogFragment
        implements View.OnClickListener {

    // UI
    CircularProgressBar progressBar;
    TextView titleText;
    TextView messageText;
    View progressContainer;
    TextView closeButton;
    View retryButton;
    View cancelButton;

    // Animation
    ObjectAnimator spinner;

    UploadListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches do nothing until showDone makes the dialog cancelable
        // again.
        setCancelable(false);
        setStyle(STYLE_NO_FRAME, R.style.TransparentDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this runs before the
        // layout is inflated.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Captured screen as background, or a semi-opaque color if there is none
        Bitmap bitmap = ImageUtils.captureScreen(getContext());
        // A non-null capture is darkened and used as the window background.
        if (bitmap != null) {
            getDialog().getWindow().setBackgroundDrawable(new BitmapDrawable(ImageUtils.darken(bitmap)));
        } else {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.black_semi_opaque)));
        }
        // attachToRoot is false because the dialog fragment attaches the view itself.
        return inflater.inflate(R.layout.dialog_uploading_feed, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleText = (TextView) view.findViewById(R.id.tv_upload);
        messageText = (TextView) view.findViewById(R.id.tv_upload_message);
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_upload);
        progressContainer = view.findViewById(R.id.ll_progress);

        closeButton = (TextView) view.findViewById(R.id.btn_close);
        retryButton = view.findViewById(R.id.btn_retry);
        cancelButton = view.findViewById(R.id.btn_cancel);

        // Starts in the in-progress state, where only Cancel can be pressed.
        closeButton.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);

        closeButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        setMessage(getString(R.string.loading));

        // Only a listener set before the view exists receives onStart.
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_close) {
            dismiss();
            if (listener != null) {
                listener.onClose();
            }
        } else if (view.getId() == R.id.btn_retry) {
            // Without a listener, Retry does nothing. With one, the dialog goes back to the
            // in-progress state at 0% before the listener restarts the upload.
            if (listener != null) {

                closeButton.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);

                titleText.setText("0%");
                progressContainer.setVisibility(View.VISIBLE);

                listener.onRetry();
            }
        } else if (view.getId() == R.id.btn_cancel) {
            // cancel
            if (listener != null) {
                // With a listener, Cancel moves to the error state so the user can retry or close.
                // Without one, the dialog simply closes.
                closeButton.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                showError("Progress canceled");

                listener.onCancel();
            } else {
                dismiss();
            }
        }
    }


    /**
     * Update progress
     *
     * @param progress value between 0 - 100
     */
    public void setProgress(long progress) {
        // For example, 42 shows "42%" and fills the bar to 42. The spinner is stopped afterwards,
        // because starting it forces the bar to 97.
        progressContainer.setVisibility(View.VISIBLE);
        titleText.setText(progress + "%");
        progressBar.setProgress(progress);
        setSpinning(false);
    }

    /**
     * Update message
     */
    public void setMessage(String message) {
        this.messageText.setText(message);
        // Animate progress bar if the message has 'publishing', 'please wait' or 'loading'
        if (message.toLowerCase().contains("publishing")
                || message.toLowerCase().contains("please wait")
                || message.toLowerCase().contains("loading")) {
            setSpinning(true);
        }
    }

    /**
     * Show a message representing an error has occurred, and reveal Close and
     * Try again buttons
     */
    public void showError(String message) {
        this.retryButton.setVisibility(View.VISIBLE);
        this.closeButton.setVisibility(View.VISIBLE);
        this.cancelButton.setVisibility(View.GONE);

        this.titleText.setText(":'(");
        // The reset and the spinner stop happen before setMessage, which can start the spinner
        // again if the error text contains one of the trigger words.
        progressBar.setProgress(0);
        setSpinning(false);

        setMessage(message);
    }

    /**
     * Show the done state; the whole view then closes the dialog on click
     */
    public void showDone(String message) {
        this.retryButton.setVisibility(View.GONE);
        this.cancelButton.setVisibility(View.GONE);
        this.closeButton.setVisibility(View.GONE);
        // The Close button's label changes even though the button stays hidden in this state.
        this.closeButton.setText(getString(R.string.done));
        this.titleText.setText(getString(R.string.done) + "!");
        progressBar.setProgress(100);
        setSpinning(false);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close dialog
                dismiss();
                if (listener != null) {
                    listener.onClose();
                }
            }
        };
        // Both the progress area and the root view close the dialog, so a tap anywhere inside it
        // has the same effect.
        progressContainer.setOnClickListener(onClickListener);
        getView().setOnClickListener(onClickListener);

        // Set dialog as cancelable (so when user touch outside the dialog view it will auto close)
        setCancelable(true);
        // A message containing a trigger word would start the spinner again after it was stopped
        // above.
        setMessage(message);
     }

    /**
     * Set whether to animate progress bar
     */
    public void setSpinning(boolean spinning) {
        if (spinning) {
            // A new animator is created only when none is running, so repeated calls do not stack
            // rotations. Each turn takes 1000 ms.
            if (spinner == null || !spinner.isStarted()) {
                spinner = ObjectAnimator.ofFloat(progressBar, View.ROTATION, 0f, 360f);
                spinner.setDuration(1000);
                spinner.setRepeatCount(ValueAnimator.INFINITE);
                spinner.start();
                // A nearly full arc makes the rotation visible as a moving gap.
                progressBar.setProgress(97); // set progress to 97 to create animation effect
            }
        } else {
            // end() jumps to the 360-degree end value. The rotation is then set to 0 so the next
            // setProgress draws from the upright position.
            if (spinner != null)
                spinner.end();
            progressBar.setRotation(0f);
        }
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached through a back press or an outside touch once showDone has made the dialog
        // cancelable. It is reported to the listener as a close.
        dismiss();
        if (listener != null) {
            listener.onClose();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stretches the dialog window to the whole screen each time the fragment resumes.
        getDialog().getWindow().setLayout(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
    }

    // Listener
    public interface UploadListener {
        /**
         * onStart fires once the view is built. onRetry fires after the UI has been reset to 0%,
         * onCancel fires after the UI has switched to the error state, and onClose fires after the
         * dialog has been dismissed.
         */
        void onStart();
        void onRetry();
        void onClose();
        void onCancel();
    }

    /**
     * Must be called before the fragment's view is created for onStart to be delivered.
     */
    public void setListener(UploadListener listener) {
        this.listener = listener;
    }



}
