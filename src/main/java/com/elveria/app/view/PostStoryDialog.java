/*
 * Collects the options for publishing a story in a dialog fragment and hands them to an
 * OnPostListener when Post is tapped. Callers set the starting values with setStoryOptions and the
 * listener with setListener. onViewCreated copies those fields into the switches, lock icons and
 * text boxes and then attaches listeners, so later user changes flow back into the same fields
 * through onCheckedChanged and onClick. Category picking goes out to CategoryActivity under
 * request code 3714 and comes back through onActivityResult. Every other activity result goes to
 * the Facebook CallbackManager, whose callback keeps the Facebook checkbox in step with the saved
 * token.
 */
package com.elveria.app.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elveria.app.CategoryActivity;
import com.elveria.app.util.ErrorHandler;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.util.CommonUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.Collections;

import org.json.JSONObject;

import retrofit2.Call;

public class PostStoryDialog extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.iv_unlocked)
    ImageView mIvUnLocked;

    @BindView(R.id.iv_locked)
    ImageView mIvLocked;

    @BindView(R.id.tv_category_title)
    TextView mTvCategories;

    @BindView(R.id.et_push_message)
    EditText mEtPushMessage;

    @BindView(R.id.sb_push)
    SwitchButton mSBPush;

    @BindView(R.id.sb_comment)
    SwitchButton mSBComment;

    @BindView(R.id.sb_whisper)
    SwitchButton mSBWhisper;

    @BindView(R.id.sb_polling_type)
    SwitchButton mSBMultiplePolls;

    @BindView(R.id.sb_sponsored)
    SwitchButton mSBSponsored;

    @BindView(R.id.et_price)
    EditText mEtPrice;

    @BindView(R.id.ll_price)
    View mLLPrice;

    @BindView(R.id.ll_categories)
    View mLLCategories;

    @BindView(R.id.cb_facebook)
    CheckBox mCbFacebook;

    Call pendingCall;
    Unbinder unbinder;
    /**
     * Dialog width in pixels, computed from 300dp in onCreate and applied in onResume.
     */
    int maxWidth = 0;


    boolean locked = true;
    boolean whisper = false;
    boolean comments = true;
    /**
     * setPushEnabled always sets these two together. pushEnabled decides whether a message is
     * required and sent, and pushSelected is reported as isPushed.
     */
    boolean pushEnabled;
    boolean pushSelected;
    boolean multiplePolls = false;
    boolean sponsored = false;
    OnPostListener listener;
    String pushMessage;
    /**
     * JSON object text whose keys are category ids, looked up in appInfo.categories. It travels to
     * and from CategoryActivity under the CATEGORY_SELECTED_ITEM extra.
     */
    String selectedCategories;
    /**
     * Holds digits only once Post strips separators. updateLockState also uses it to refill the
     * price box when the story is shown as locked.
     */
    String price;
    CallbackManager callbackManager;
    AppInfo appInfo;

    public interface OnPostListener {
        void onPostStory(boolean locked, String pushMessage, boolean comment, boolean whisper, boolean multiplePolls, boolean sponsored, String selectedCategories, boolean isPushed, String price);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxWidth = (int) CommonUtils.dpToPx(300, getContext());
    }

    /**
     * Only stores the values. They reach the widgets in onViewCreated, so this must be called
     * before the view is created to have any visible effect. The push switch is not seeded from
     * these values.
     */
    public void setStoryOptions(boolean locked, String pushMessage, boolean comments, boolean whisper, boolean multiplePolls, boolean sponsored, String selectedCat, String price) {
        this.locked = locked;
        this.pushMessage = pushMessage;
        this.comments = comments;
        this.whisper = whisper;
        this.multiplePolls = multiplePolls;
        this.sponsored = sponsored;
        this.selectedCategories = selectedCat;
        this.price = price;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Title removal has to be requested before the dialog gets its content, which
        // DialogFragment sets from the view returned here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.Dialog_Animation;

        View view = inflater.inflate(R.layout.dialog_post_story, container, false);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Unbinding nulls every bound view field, so nothing may touch those views until the next
        // onCreateView binds them again.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);

        mEtPrice.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The watcher detaches itself while rewriting the text, because setText would
                // otherwise re-enter onTextChanged again and again. It reattaches below.
                mEtPrice.removeTextChangedListener(this);
                // Only text longer than three characters is reformatted. "123" stays as typed,
                // while "1.234" is stripped of - + . ^ : , to 1234 before formatting. Text that
                // does not parse as a Long is left as it is.
                if (!s.toString().isEmpty() && s.toString().length() > 3) {
                    try {

                        String text = CommonUtils.formatNumberOnly(Long.valueOf(s.toString().replaceAll("[-+.^:,]", "")), "IDR");
                        mEtPrice.setText(text);
                        // Puts the cursor at the end, because setText would otherwise move it.
                        mEtPrice.setSelection(text.length());
                    } catch (Exception e) {
                    }
                }
                mEtPrice.addTextChangedListener(this);

                // Once the price has been edited, a tap outside no longer dismisses the dialog.
                getDialog().setCanceledOnTouchOutside(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The multiple-choice row stays hidden unless the is_polling argument is true; in that
        // case the whisper row is hidden instead.
        contentView.findViewById(R.id.ll_multiple_choices).setVisibility(View.GONE);

        contentView.findViewById(R.id.btn_add_category).setOnClickListener(this);
        contentView.findViewById(R.id.btn_facebook).setOnClickListener(this);
        contentView.findViewById(R.id.btn_close).setOnClickListener(this);
        contentView.findViewById(R.id.btn_post).setOnClickListener(this);

        mIvLocked.setOnClickListener(this);
        mIvUnLocked.setOnClickListener(this);

        // Switches are seeded before their listeners are attached, so these starting values do not
        // fire onCheckedChanged.
        mSBWhisper.setChecked(whisper);
        mSBComment.setChecked(comments);
        mSBMultiplePolls.setChecked(multiplePolls);
        mSBSponsored.setChecked(sponsored);

        mSBPush.setOnCheckedChangeListener(this);
        mSBComment.setOnCheckedChangeListener(this);
        mSBWhisper.setOnCheckedChangeListener(this);
        mSBMultiplePolls.setOnCheckedChangeListener(this);
        mSBSponsored.setOnCheckedChangeListener(this);

        updateLockState();

        // Push always starts off, which hides the message box even when a push message was preset.
        setPushEnabled(false);

        if (pushMessage != null) {
            mEtPushMessage.setText(pushMessage);
        }

        if (getArguments() != null && getArguments().getBoolean("is_polling")) {
            contentView.findViewById(R.id.ll_multiple_choices).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.ll_enable_whisper).setVisibility(View.GONE);
        }

        appInfo = AppInfo.getInstance();
        mLLCategories.setVisibility(appInfo.getFeatures().category ? View.VISIBLE : View.GONE);
        updateCategoryText();

        callbackManager = CallbackManager.Factory.create();
        // The callback manager must exist before any login starts, because onActivityResult
        // forwards login results to it.
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);

        // A leftover session is logged out when no Facebook connection is saved. The checkbox is
        // ticked before its listener is attached, so this does not start a login.
        if (!ErrorHandler.isFacebookConnected()) {
            LoginManager.getInstance().logOut();
        }
        mCbFacebook.setChecked(ErrorHandler.isFacebookConnected());
        mCbFacebook.setOnCheckedChangeListener(this);
    }

    /**
     * Joins the titles of the selected categories with ", ". For example, keys a and b whose
     * entries in appInfo.categories have titles News and Sport give "News, Sport". Any failure
     * shows the fallback text: invalid JSON, a key missing from appInfo.categories, or an empty
     * selection where names() returns null.
     */
    void updateCategoryText() {
        try {

            if (!TextUtils.isEmpty(selectedCategories)) {
                JSONObject json = new JSONObject(appInfo.categories);
                JSONObject selectedJson = new JSONObject(selectedCategories);
                String cats = "";
                for (int i = 0; i < selectedJson.names().length(); i++) {
                    String key = selectedJson.names().getString(i);
                    JSONObject obj = json.getJSONObject(key);
                    cats += obj.getString("title");
                    if (i < selectedJson.names().length() - 1) {
                        cats += ", ";
                    }
                }

                if (!cats.isEmpty()) {
                    mTvCategories.setText(cats);
                } else {
                    mTvCategories.setText("No category selected");
                }

            } else {
                mTvCategories.setText("No category selected");
            }

        } catch (Exception e) {
            mTvCategories.setText("No category selected");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 3714 matches the request code used when onClick starts CategoryActivity.
        if (resultCode == Activity.RESULT_OK && requestCode == 3714 && data != null) {
            selectedCategories = data.getStringExtra("CATEGORY_SELECTED_ITEM");
            updateCategoryText();
        } else {
            // Any other result goes to the Facebook login flow
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Uses setSelected rather than setChecked on the push switch, so calling this does not fire
     * onCheckedChanged again.
     */
    private void setPushEnabled(boolean enabled) {
        mSBPush.setSelected(enabled);
        if (enabled) {
            mEtPushMessage.setVisibility(View.VISIBLE);
        } else {
            mEtPushMessage.setVisibility(View.GONE);
        }
        this.pushEnabled = enabled;
        this.pushSelected = enabled;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_close) {
            dismiss();
        } else if (v.getId() == R.id.iv_locked) {
            this.locked = true;
            updateLockState();
        } else if (v.getId() == R.id.iv_unlocked) {
            this.locked = false;
            updateLockState();
        } else if (v.getId() == R.id.btn_post) {

            if (listener != null) {

                // With push on, an empty message blocks posting and marks the field with an error.
                // With push off, the message is sent as null.
                String message = mEtPushMessage.getText().toString();
                if (pushEnabled && TextUtils.isEmpty(message)) {
                    mEtPushMessage.setError(getString(R.string.mandatory_field));
                    mEtPushMessage.requestFocus();
                } else {

                    message = !pushEnabled ? null : message;
                    // Strips separators, so a box showing "50.000" is sent as "50000".
                    this.price = mEtPrice.getText().toString().replaceAll("[-+.^:,]", "");

                    // A non-empty price forces locked to false and is sent as the price. An empty
                    // price sends the current locked flag and a null price. For example, price
                    // "50000" gives locked false and price "50000".
                    listener.onPostStory(TextUtils.isEmpty(price) ? locked : false, message, comments, whisper, multiplePolls, sponsored, selectedCategories, pushSelected, !TextUtils.isEmpty(price) ? price : null);
                    dismiss();
                }
            } else {
                // With no listener set, Post just closes the dialog.
                dismiss();
            }

        } else if (v.getId() == R.id.btn_add_category) {

            Intent intent = new Intent(getActivity(), CategoryActivity.class);
            intent.putExtra("CATEGORY_SELECTION_MODE", true);
            // Passes the current selection so CategoryActivity can start from it. The new
            // selection comes back in onActivityResult.
            intent.putExtra("CATEGORY_SELECTED_ITEM", selectedCategories);
            startActivityForResult(intent, 3714);

        } else if (v.getId() == R.id.btn_facebook) {
            // Marks the checkbox as pressed so that onCheckedChanged, which ignores unpressed
            // changes, treats the toggle below as a user action.
            mCbFacebook.setPressed(true);
            boolean checked = mCbFacebook.isChecked();
            mCbFacebook.setChecked(!checked);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume, fixing the dialog at maxWidth with a height that fits its
        // content.
        getDialog().getWindow().setLayout(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDestroy() {
        if (pendingCall != null) {
            pendingCall.cancel();
        }
        super.onDestroy();
    }

    /**
     * Locked shows the price row and refills it from the stored price. Unlocked hides the row and
     * clears the box, so a later Post sees an empty price.
     */
    private void updateLockState() {

        if (locked) {
            mIvLocked.setImageResource(R.drawable.button_locked_active);
            mIvUnLocked.setImageResource(R.drawable.button_unlocked_nonactive);

            mLLPrice.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(this.price)) {
                mEtPrice.setText(this.price);
            }

        } else {
            mIvLocked.setImageResource(R.drawable.button_locked_nonactive);
            mIvUnLocked.setImageResource(R.drawable.button_unlocked_active);

            mLLPrice.setVisibility(View.GONE);
            mEtPrice.setText("");
        }
    }

    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            handleLoginSuccess(loginResult);
        }

        // After a cancel, the checkbox returns to the saved connection state. The toast appears
        // only if there is still no connection.
        @Override
        public void onCancel() {
            mCbFacebook.setChecked(ErrorHandler.isFacebookConnected());
            if (!ErrorHandler.isFacebookConnected()) {
                CommonUtils.showToast(getActivity(), R.string.fb_login_cancel);
            }
        }

        @Override
        public void onError(FacebookException error) {
            mCbFacebook.setChecked(false);
            CommonUtils.showToast(getActivity(), R.string.fb_login_error);
        }

        // Stores the new token and ticks the checkbox. The box is not pressed at this point, so
        // onCheckedChanged does not start another login.
        public void handleLoginSuccess(LoginResult loginResult) {
            ErrorHandler.saveFacebookToken(loginResult.getAccessToken());
            mCbFacebook.setChecked(true);
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (button == mSBPush) {
            setPushEnabled(isChecked);
        } else if (button == mSBComment) {
            comments = isChecked;
        } else if (button == mSBWhisper) {
            whisper = isChecked;
        } else if (button == mSBMultiplePolls) {
            multiplePolls = isChecked;
        } else if (button == mSBSponsored) {
            sponsored = isChecked;
        } else if (button == mCbFacebook && button.isPressed()) {
            if (isChecked) {
                // Checking starts a login that asks for publish_actions. Its result returns
                // through onActivityResult to facebookCallback.
                LoginManager.getInstance().logInWithPublishPermissions(this, Collections.singletonList("publish_actions"));
            } else {
                // Unchecking asks for confirmation. Yes clears the saved token. No ticks the box
                // again, and that change is ignored because the box is no longer pressed.
                YesNoDialog.showDialog(getActivity(), "Confirmation", "Are you sure to remove connection with Facebook?", new YesNoDialog.YesNoListener() {
                    @Override
                    public void onClick(YesNoDialog.ButtonResult result) {
                        if (result == YesNoDialog.ButtonResult.YES) {
                            ErrorHandler.saveFacebookToken((AccessToken) null);
                        } else {
                            mCbFacebook.setChecked(true);
                        }
                    }
                });
            }
        }

        // Clears the pressed flag after every change, so later setChecked calls from code are not
        // taken as user taps.
        button.setPressed(false);
    }

    public void setListener(OnPostListener listener) {
        this.listener = listener;
    }
}
