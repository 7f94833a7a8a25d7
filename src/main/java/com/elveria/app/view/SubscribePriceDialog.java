/*
 * Shows a dialog for entering a monthly price, formats it as it is typed, and saves it through
 * ApiRepository when Done is tapped. The usual entry point is showPriceDialog, which builds the
 * dialog, fills the field, sets the listener and shows it, in that order. On success the stripped
 * price goes to the PriceListener and the dialog closes. On failure the Done button is restored so
 * the user can try again.
 */
package com.elveria.app.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elveria.app.util.ErrorHandler;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.CommonUtils;

public class SubscribePriceDialog extends Dialog implements View.OnClickListener {

    @BindView(R.id.et_price)
    EditText mEtPrice;

    @BindView(R.id.btn_done)
    TextView mBtnDone;

    /**
     * Digits of the last price given to setPrice or submitted. It starts empty, so setupView shows
     * an empty field.
     */
    String price = "";
    PriceListener listener;

    public SubscribePriceDialog(Context context) {
        super(context);
        setupView();
    }

    void setupView() {
        // Window features must be requested before setContentView, so title removal comes first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().windowAnimations = R.style.Dialog_Animation;
        setContentView(R.layout.dialog_subcribe_price);
        setCancelable(true);
        ButterKnife.bind(this);
        mEtPrice.setText(price);
        mEtPrice.setSelection(mEtPrice.getText().length());

        int maxWidth = (int) CommonUtils.dpToPx(400, getContext());
        // Uses 400dp unless that is at least the first value from getScreenSize, in which case the
        // window matches its parent. For example, 400dp of 1200px against a value of 1080 gives
        // MATCH_PARENT.
        getWindow().setLayout(maxWidth >= CommonUtils.getScreenSize(getContext())[0] ? ViewGroup.LayoutParams.MATCH_PARENT : maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setPrice(String price) {
        // Null or empty leaves the field untouched. The field is stored before parsing, so a
        // non-numeric price is kept but not shown, because Long.valueOf throws and the exception
        // is caught.
        if (!TextUtils.isEmpty(price)) {
            try {
                this.price = price;
                mEtPrice.setText(CommonUtils.formatNumberOnly(Long.valueOf(price), "IDR"));
                mEtPrice.setSelection(mEtPrice.getText().length());
            } catch (Exception e) {

            }
        }
    }

    /**
     * ButterKnife wires both buttons to this method when setupView binds the dialog.
     */
    @OnClick({R.id.btn_done, R.id.btn_close})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                dismiss();
                break;

            case R.id.btn_done:
                // Only an empty field is rejected here. Any other text is sent after its
                // separators are stripped.
                if (mEtPrice.getText().length() < 1) {
                    CommonUtils.showToast(getContext(), "Fill the required fields.");
                } else {

                    this.price = mEtPrice.getText().toString().replaceAll("[-+.^:,]", "");

                    // Disabling Done while the request runs stops a second save from being sent.
                    // onError re-enables it with the Save label.
                    mBtnDone.setEnabled(false);
                    mBtnDone.setAlpha(0.7f);
                    mBtnDone.setText("Saving...");

                    ApiRepository.getInstance().saveMonthlyPrice(AppInfo.getId(), this.price, new ApiCallback<com.google.gson.JsonObject>() {

                        @Override
                        public void onSuccess(ResultWrapper<com.google.gson.JsonObject> result) {
                            super.onSuccess(result);
                            if (listener != null) {
                                // Reports the stripped price, for example "150000" for a field
                                // reading 150.000.
                                listener.onPriceUpdated(price);
                            }
                            CommonUtils.showToast(getContext(), "Price has been updated");
                            dismiss();
                        }

                        @Override
                        public void onError(String[] errors, Throwable throwable) {
                            super.onError(errors, throwable);
                            mBtnDone.setEnabled(true);
                            mBtnDone.setAlpha(1.0f);
                            mBtnDone.setText("Save");
                            CommonUtils.showToast(getContext(), ErrorHandler.getErrorMessage(getOwnerActivity(), errors, throwable));
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void show() {
        super.show();

        // The watcher is attached after show, which runs after setPrice in showPriceDialog, so the
        // starting text is not reformatted. It removes itself around setText so it does not fire
        // on its own change, and it reformats only text longer than three characters. After any
        // edit, a tap outside no longer cancels the dialog.
        mEtPrice.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                mEtPrice.removeTextChangedListener(this);
                if (!s.toString().isEmpty() && s.toString().length() > 3) {
                    try {

                        String text = CommonUtils.formatNumberOnly(Long.valueOf(s.toString().replaceAll("[-+.^:,]", "")), "IDR");
                        mEtPrice.setText(text);
                        mEtPrice.setSelection(text.length());
                    } catch (Exception e) {
                    }
                }
                mEtPrice.addTextChangedListener(this);

                setCanceledOnTouchOutside(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Order matters here: setPrice fills the field before show attaches the watcher, and the
     * listener is set before any save can finish.
     */
    public static SubscribePriceDialog showPriceDialog(Context context, String price, final PriceListener listener) {
        SubscribePriceDialog d = new SubscribePriceDialog(context);
        d.setPrice(price);
        d.setListener(listener);
        d.show();

        return d;
    }

    public void setListener(PriceListener listener) {
        this.listener = listener;
    }

    public interface PriceListener {
        void onPriceUpdated(String price);
    }
}
