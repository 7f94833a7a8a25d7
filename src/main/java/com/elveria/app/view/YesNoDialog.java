/*
 * Builds a modal message dialog with a title, an HTML-formatted body, optional yes, no and close
 * buttons and an optional icon, and reports the pressed button to a listener. The constructor
 * inflates the layout and starts with no icon, the close button invisible and cancel disabled. The
 * static helpers then fill the content, choose which controls show and open the dialog. They
 * return early for a null or destroyed activity.
 */
package com.elveria.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

public class YesNoDialog extends Dialog implements View.OnClickListener {

    public enum ButtonResult {
        YES,
        NO,
        CLOSE,
    }

    public interface YesNoListener {
        public void onClick(ButtonResult result);
    }

    View yesButton;
    View noButton;
    View closeButton;
    
    TextView messageView;
    TextView titleView;
    ImageView iconView;

    YesNoListener listener;

    public YesNoDialog(Activity activity) {
        super(activity);
        initViews();
    }

    private void initViews() {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().windowAnimations = R.style.Dialog_Animation;

        setContentView(R.layout.dialog_yes_no);
        yesButton = findViewById(R.id.btn_yes);
        noButton = findViewById(R.id.btn_no);
        messageView = (TextView) findViewById(R.id.tv_message);
        titleView = (TextView) findViewById(R.id.tv_title);
        closeButton = findViewById(R.id.btn_close);
        iconView = (ImageView) findViewById(R.id.iv_icon);

        setIcon(null);

        // INVISIBLE rather than GONE keeps the close button's space in the layout while it is
        // hidden.
        setCloseVisible(false);
        setCancelable(false);
    }

    /**
     * Click handlers are attached only here, so the buttons do nothing until setContent is called.
     * The body is parsed as HTML, so tags in the message are rendered.
     */
    public void setContent(String title, String bodyMessage, YesNoListener listener) {
        this.listener = listener;
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        messageView.setText(Html.fromHtml(bodyMessage));
        titleView.setText(title);
    }

    /**
     * A null title hides its button. A non-null title neither shows a hidden button again nor
     * changes its text.
     */
    public void setButtonVisibility(String yesButtonTitle, String noButtonTitle) {
        if (yesButtonTitle == null) {
            yesButton.setVisibility(View.GONE);
        }
        if (noButtonTitle == null) {
            noButton.setVisibility(View.GONE);
        }
    }

    public void setCloseVisible(boolean visible) {
        if (visible) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.INVISIBLE);
        }
    }

    public void setIcon(Integer drawableId) {
        if (drawableId == null) {
            iconView.setImageBitmap(null);
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setImageResource(drawableId);
            iconView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any view other than btn_no and btn_close reports YES. The listener runs before dismiss, and
     * without a listener a press only dismisses.
     */
    @Override
    public void onClick(View view) {
        if (listener != null) {
            if (view.getId() == R.id.btn_no) {
                listener.onClick(ButtonResult.NO);
            } else if (view.getId() == R.id.btn_close) {
                listener.onClick(ButtonResult.CLOSE);
            }  else {
                listener.onClick(ButtonResult.YES);
            }
        }
        dismiss();
    }

    // API
    public static void showError(Activity activity, String message, YesNoListener listener) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        YesNoDialog dialog = new YesNoDialog(activity);
        String title = activity.getString(R.string.error);
        dialog.setContent(title, message, listener);
        dialog.setButtonVisibility(null, null);
        dialog.setCloseVisible(true);
        dialog.show();
    }

    public static void showMessage(Activity activity, String message) {
        showError( activity, message, null);
    }

    public static void showDialog(Activity activity, String title, String message, YesNoListener listener) {
        showCancelable(activity, title, message, false, listener);
    }

    /**
     * Cancelability is set after show. With false, only yes or no can close the dialog, since
     * close stays invisible.
     */
    public static void showCancelable(Activity activity, String title, String message, boolean isCancelable, YesNoListener listener) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        YesNoDialog dialog = new YesNoDialog(activity);
        dialog.setContent(title, message, listener);
        dialog.setCloseVisible(false);
        dialog.show();
        dialog.setCancelable(isCancelable);
    }

    public static void showWithoutIcon(Activity activity, String title, String message, YesNoListener listener) {
        showWithIcon(activity, title, message, null, listener);
    }

    /**
     * A null drawableId hides the icon. Unlike showError, this variant can be cancelled.
     */
    public static void showWithIcon(Activity activity, String title, String message, Integer drawableId, YesNoListener listener) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        YesNoDialog dialog = new YesNoDialog(activity);
        dialog.setContent(title, message, listener);
        dialog.setButtonVisibility(null, null);
        dialog.setCloseVisible(true);
        dialog.setIcon(drawableId);
        dialog.show();

        dialog.setCancelable(true);
    }
}
