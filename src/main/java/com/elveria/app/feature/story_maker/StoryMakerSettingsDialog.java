/*
 * Loads one story draft by its "draft_id" argument and shows its publishing options: privacy with
 * a price, a push message, switches for comments, whisper, polls and sponsoring, the draft's
 * categories, and a Facebook connection checkbox. updateViews fills the controls before any
 * listener is attached, so filling them saves nothing except what setPrivate and setPushEnabled
 * store as they run. After that, the text watchers, onCheckedChanged and click carry each edit
 * into StoryDao. Category picking and Facebook login both come back through onActivityResult,
 * which tells them apart by request code.
 */
package com.elveria.app.feature.story_maker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.elveria.app.CategoryActivity;
import com.elveria.app.feature.story_maker.storage.StoryDao;
import com.elveria.app.feature.story_maker.storage.StoryModels.StoryInfo;
import com.elveria.app.util.ErrorHandler;
import com.elveria.app.view.YesNoDialog;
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

/**
 * Settings sheet for one stored story draft. Every control writes its value straight to StoryDao
 * under the draft's id as it changes. The post button first writes any push message still waiting
 * to be saved, then hands that id to PostListener.
 */
public class StoryMakerSettingsDialog extends DialogFragment implements CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.iv_unlocked)
    ImageView mIvUnLocked;

    @BindView(R.id.iv_locked)
    ImageView mIvLocked;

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

    @BindView(R.id.et_push_message)
    EditText mEtPushMessage;

    @BindView(R.id.cb_facebook)
    CheckBox mCbFacebook;

    @BindView(R.id.tv_category_title)
    TextView mTvCategories;

    @BindView(R.id.ll_categories)
    View mLLCategories;

    @BindView(R.id.ll_price)
    View mLLPrice;

    @BindView(R.id.ll_multiple_choices)
    View mLLMultipleChoice;

    @BindView(R.id.ll_enable_whisper)
    View mLLEnableWhisper;

    /**
     * Read once in onCreate. Afterwards only isPrivate is changed in memory; every other edit goes
     * only to the store, so fields such as price and categories keep their loaded values.
     */
    StoryInfo draft;
    StoryDao draftStore;
    AppInfo appInfo;
    /**
     * Pixel width converted from 310dp in onCreate and applied to the window in onResume.
     */
    int dialogWidth = 0;

    Unbinder unbinder;

    CallbackManager callbackManager;

    PostListener postListener;

    /**
     * Main-thread handler that delays the push-message save. pendingSave holds the latest
     * scheduled save so that a newer edit or the post button can cancel it.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    Runnable pendingSave;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogWidth = (int) CommonUtils.dpToPx(310, getContext());
        draftStore = StoryDao.getInstance(getContext());
        appInfo = AppInfo.getInstance();
        // The arguments must be set and hold "draft_id". Every handler below shares the draft
        // loaded here.
        int draftId = getArguments().getInt("draft_id");
        draft = draftStore.getStory(draftId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the view becomes the dialog's content, which happens after onCreateView
        // returns; a feature requested after that is rejected by the window.
        getDialog().getWindow().requestFeature(STYLE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.Dialog_Animation;
        View view = inflater.inflate(R.layout.dialog_post_story, container, false);
        this.unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Clears every bound view field, so nothing may touch them after this.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before the listeners below are attached, so setting switches and texts here fires
        // no save handlers.
        updateViews();

        mEtPrice.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The watcher detaches itself while it rewrites the text; otherwise setText would
                // call onTextChanged again and recurse.
                mEtPrice.removeTextChangedListener(this);
                // Only text longer than three characters is reformatted; shorter input is left as
                // typed.
                if (!charSequence.toString().isEmpty() && charSequence.toString().length() > 3) {
                    try {
                        // Separators are stripped before parsing, so "12.500" becomes "12500".
                        // Long.valueOf throws on anything still non-numeric or too large, and the
                        // catch then leaves the text as typed.
                        String price = charSequence.toString().replaceAll("[-+.^:,]", "");
                        price = CommonUtils.formatNumberOnly(Long.valueOf(price), "IDR");
                        mEtPrice.setText(price);
                        // Moves the cursor to the end, since the formatted text can differ in
                        // length.
                        mEtPrice.setSelection(price.length());
                    } catch (Exception ignore) {

                    }
                }
                mEtPrice.addTextChangedListener(this);

                // After any price change, including the one setPrivate causes once this watcher is
                // attached, tapping outside no longer dismisses the dialog.
                getDialog().setCanceledOnTouchOutside(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The same separators are removed before storing, so "12.500" is saved as "12500".
                // Clearing the field, as setPrivate(false) does, stores an empty string.
                String price = editable.toString().replaceAll("[-+.^:,]", "");
                draftStore.updateStoryString(draft.id, "price", price);
            }
        });

        mEtPushMessage.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                final String text = editable.toString();
                // Save the message only once typing has paused
                handler.removeCallbacks(pendingSave);
                pendingSave = new Runnable() {
                    @Override
                    public void run() {
                        draftStore.updateStoryString(draft.id, "custom_push", text);
                    }
                };
                // Typing "h" then "i" within 500 ms cancels the save of "h", so only "hi" is
                // written, once.
                handler.postDelayed(pendingSave, 500);
            }
        });

        mSBPush.setOnCheckedChangeListener(this);
        mSBComment.setOnCheckedChangeListener(this);
        mSBWhisper.setOnCheckedChangeListener(this);
        mSBMultiplePolls.setOnCheckedChangeListener(this);
        mSBSponsored.setOnCheckedChangeListener(this);

        callbackManager = CallbackManager.Factory.create();
        // Login results reach facebookCallback only when onActivityResult passes them on to this
        // callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);

        // When ErrorHandler reports no connection, the SDK session is also logged out so the two
        // agree.
        if (!ErrorHandler.isFacebookConnected())
            LoginManager.getInstance().logOut();

        // Set before the listener is attached, so this initial state triggers nothing.
        mCbFacebook.setChecked(ErrorHandler.isFacebookConnected());
        mCbFacebook.setOnCheckedChangeListener(this);
    }

    void updateViews() {
        mSBWhisper.setChecked(draft.enableWhisper);
        mSBComment.setChecked(draft.enableComment);
        mSBMultiplePolls.setChecked(draft.enablePolls);
        // Shown as on when extraJson holds anything other than empty text or "{}". Toggling the
        // switch writes the "sponsor" key, not extraJson.
        mSBSponsored.setChecked(!TextUtils.isEmpty(draft.extraJson) && !draft.extraJson.equalsIgnoreCase("{}"));

        mEtPushMessage.setText(draft.customPush);
        // A stored price marks the draft private even when isPrivate is false. setPrivate also
        // writes is_private back to the store.
        setPrivate(draft.isPrivate || !TextUtils.isEmpty(draft.price));
        // Also rewrites enable_custom_push with the loaded value.
        setPushEnabled(draft.enableCustomPush);

        updateCategories(draft.categories);
        mLLCategories.setVisibility(appInfo.getFeatures().category ? View.VISIBLE : View.GONE);

        // For storyType -3 the multiple-choice row is shown and the whisper row hidden. Other
        // types hide only the multiple-choice row.
        if (draft.storyType == -3) {
            mLLMultipleChoice.setVisibility(View.VISIBLE);
            mLLEnableWhisper.setVisibility(View.GONE);
        } else {
            mLLMultipleChoice.setVisibility(View.GONE);
        }
    }

    /**
     * Both appInfo.categories and the selection are JSON objects. Each key of the selection is
     * looked up in the catalogue and its "title" is joined with ", ", so keys whose titles are
     * "News" and "Sports" read "News, Sports". An unknown key, invalid JSON, or an empty selection
     * object (names() returns null) all end in the catch.
     */
    void updateCategories(String categoryToSelect) {
        if (!TextUtils.isEmpty(categoryToSelect)) {
            try {
                JSONObject categories = new JSONObject(appInfo.categories);
                JSONObject selected = new JSONObject(categoryToSelect);
                String categoryText = "";
                for (int i = 0; i < selected.names().length(); i++) {
                    categoryText += categories.getJSONObject(selected.names().getString(i)).getString("title");
                    if (i < selected.names().length() - 1)
                        categoryText += ", ";
                }
                if (!categoryText.isEmpty())
                    mTvCategories.setText(categoryText);
                else
                    mTvCategories.setText("No category selected");
            } catch (Exception e) {
                mTvCategories.setText("No category selected");
            }
        } else {
            mTvCategories.setText("No category selected");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3714 is the request code click uses to open CategoryActivity. Every other result,
        // including a cancelled category pick, is passed to the Facebook callback manager.
        if (resultCode == Activity.RESULT_OK && requestCode == 3714 && data != null) {
            String categoryToSelect = data.getStringExtra("CATEGORY_SELECTED_ITEM");
            updateCategories(categoryToSelect);
            // Only the store is updated, so the add-category button still sends the categories
            // loaded in onCreate.
            draftStore.updateStoryString(draft.id, "categories", categoryToSelect);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Calling setChecked with the state the switch already has fires no listener, so calling this
     * from onCheckedChanged does not loop.
     */
    private void setPushEnabled(boolean enabled) {
        mSBPush.setChecked(enabled);
        mEtPushMessage.setVisibility(enabled ? View.VISIBLE : View.GONE);
        draftStore.updateStoryBoolean(draft.id, "enable_custom_push", enabled);
    }

    @OnClick(value = {R.id.btn_close, R.id.iv_unlocked, R.id.iv_locked, R.id.btn_post, R.id.btn_add_category, R.id.btn_facebook})
    public void click(View view) {
        if (view.getId() == R.id.btn_close) {
            dismiss();
        } else if (view.getId() == R.id.iv_locked) {
            setPrivate(true);
        } else if (view.getId() == R.id.iv_unlocked) {
            setPrivate(false);
        } else if (view.getId() == R.id.btn_post) {
            // Runs any save still waiting so the listener sees the latest push message.
            // pendingSave is not cleared when it fires on its own, so this may write the same text
            // once more.
            if (pendingSave != null) {
                handler.removeCallbacks(pendingSave);
                pendingSave.run();
                pendingSave = null;
            }
            // Without a listener the dialog only closes; the draft stays stored either way.
            if (postListener != null)
                postListener.onPosted(draft.id);
            dismiss();
        } else if (view.getId() == R.id.btn_add_category) {
            Intent intent = new Intent(getActivity(), CategoryActivity.class);
            intent.putExtra("CATEGORY_SELECTION_MODE", true);
            // The picker returns its selection under this same extra key, which onActivityResult
            // reads.
            intent.putExtra("CATEGORY_SELECTED_ITEM", draft.categories);
            startActivityForResult(intent, 3714);
        } else if (view.getId() == R.id.btn_facebook) {
            // Marking the checkbox as pressed makes onCheckedChanged treat this toggle as a user
            // action and run login or disconnect.
            mCbFacebook.setPressed(true);
            mCbFacebook.setChecked(!mCbFacebook.isChecked());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on each resume: 310dp wide, with the height fitted to the content.
        getDialog().getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Making the draft private restores the loaded price into the field. Making it public clears
     * the field, and the attached price watcher then stores an empty price.
     */
    private void setPrivate(boolean enabled) {
        draft.isPrivate = enabled;
        draftStore.updateStoryBoolean(this.draft.id, "is_private", draft.isPrivate);
        if (enabled) {
            mIvLocked.setImageResource(R.drawable.button_locked_active);
            mIvUnLocked.setImageResource(R.drawable.button_unlocked_nonactive);
            mLLPrice.setVisibility(View.VISIBLE);
            mEtPrice.setText(this.draft.price);
        } else {
            mIvLocked.setImageResource(R.drawable.button_locked_nonactive);
            mIvUnLocked.setImageResource(R.drawable.button_unlocked_active);
            mLLPrice.setVisibility(View.GONE);
            mEtPrice.setText(null);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton == mSBPush) {
            setPushEnabled(isChecked);
        } else if (compoundButton == mSBComment) {
            draftStore.updateStoryBoolean(this.draft.id, "enable_comment", isChecked);
        } else if (compoundButton == mSBWhisper) {
            draftStore.updateStoryBoolean(this.draft.id, "enable_whisper", isChecked);
        } else if (compoundButton == mSBMultiplePolls) {
            Toast.makeText(getContext(), "Is enable", Toast.LENGTH_SHORT).show();
        } else if (compoundButton == mSBSponsored) {
            // Switching on stores the sponsor object the server is sent; off stores null.
            draftStore.updateStoryString(this.draft.id, "sponsor", isChecked ? "{\"sponsor\":\"Billions\"}" : null);
        } else if (compoundButton == mCbFacebook && compoundButton.isPressed()) {
            if (isChecked) {
                // The result comes back through onActivityResult, then callbackManager, then
                // facebookCallback.
                LoginManager.getInstance().logInWithPublishPermissions(this, Collections.singletonList("publish_actions"));
            } else {
                YesNoDialog.showDialog(getActivity(), "Confirmation", "Are you sure to remove connection with Facebook?", new YesNoDialog.YesNoListener() {
                    @Override
                    public void onClick(YesNoDialog.ButtonResult result) {
                        if (result == YesNoDialog.ButtonResult.YES) {
                            ErrorHandler.saveFacebookToken((AccessToken) null);
                        } else {
                            // The checkbox is not pressed here, so restoring the tick does not
                            // reopen this dialog.
                            mCbFacebook.setChecked(true);
                        }
                    }
                });

            }
        }
        // Resets the pressed flag so that later programmatic changes are not taken for taps.
        compoundButton.setPressed(false);
    }


    /**
     * Keeps the checkbox in step with the login outcome: success saves the token and ticks it,
     * cancel re-reads the saved state, and error unticks it.
     */
    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        public void onSuccess(LoginResult loginResult) {
            ErrorHandler.saveFacebookToken(loginResult.getAccessToken());
            mCbFacebook.setChecked(true);
        }

        @Override
        public void onCancel() {
            // A cancel while a token is still saved leaves the box ticked and shows no message.
            mCbFacebook.setChecked(ErrorHandler.isFacebookConnected());
            if (!ErrorHandler.isFacebookConnected())
                CommonUtils.showToast(getActivity(), R.string.fb_login_cancel);
        }

        @Override
        public void onError(FacebookException error) {
            mCbFacebook.setChecked(false);
            CommonUtils.showToast(getActivity(), R.string.fb_login_error);
        }
    };

    public void setPostListener(PostListener postListener) {
        this.postListener = postListener;
    }

    public interface PostListener {
        void onPosted(int draftId);
    }
}
