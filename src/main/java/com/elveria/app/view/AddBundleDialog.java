/*
 * Dialog for creating or editing a bundle of stories, with a title, a description, a price, a
 * duration picked on a seek bar and an ordered list of stories. A caller opens it with showDialog
 * and then calls setBundle or setListener. populateViews runs from onViewCreated and reads mBundle
 * to fill the fields, so the bundle must be set before the view is created. Picking stories goes
 * through StoryReorderActivity and comes back in onActivityResult. Done validates the fields,
 * copies them into mBundle, saves them through ApiRepository and reports the saved bundle to the
 * listener before dismissing.
 */
package com.elveria.app.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.elveria.app.StoryReorderActivity;
import com.elveria.app.adapter.StoryReorderAdapter;
import com.elveria.app.util.DividerItemDecoration;
import com.elveria.app.util.ErrorHandler;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.Bundles;
import com.elveria.lib.model.Feed;
import com.elveria.lib.model.StoryDataManager;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class AddBundleDialog extends DialogFragment implements View.OnClickListener {

    @BindView(R.id.tv_title) TextView mTvDialogTitle;
    @BindView(R.id.tv_story) TextView mTvStory;
    @BindView(R.id.et_title) TextView mEtTitle;
    @BindView(R.id.et_desc) TextView mEtDesc;
    @BindView(R.id.et_price) EditText mEtPrice;
    @BindView(R.id.btn_done) TextView mBtnDone;
    @BindView(R.id.tv_duration) TextView mTvDuration;
    @BindView(R.id.sb_duration) SeekBar mSbDuration;
    @BindView(R.id.rv_bundle_stories) RecyclerView mRvBundleStories;

    StoryReorderAdapter mAdapter;
    OnBundleSavedListener mListener;

    /**
     * Starts as an empty Bundles so the dialog works in add mode when no bundle is passed;
     * setBundle replaces it only with a non-null one.
     */
    Bundles mBundle = new Bundles();
    /**
     * Holds the chosen stories in display order. The adapter is built on this same list, so
     * changes made in onActivityResult show up after notifyDataSetChanged.
     */
    ArrayList<Feed> mSelectedStories = new ArrayList<>();

    public interface OnBundleSavedListener {
        void onBundleSaved(Bundles bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removing the title bar has to be requested before the layout is inflated into the dialog
        // window.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_add_bundle, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.Dialog_Animation;
        getDialog().setCancelable(true);
        populateViews();
    }

    void populateViews() {

        mEtTitle.setText(mBundle.title);
        mEtDesc.setText(mBundle.description);
        // A stored price that is not a plain number makes Long.valueOf throw; the exception is
        // swallowed and the price field stays empty.
        if (!TextUtils.isEmpty(mBundle.price)){
            try {
                 mEtPrice.setText(CommonUtils.formatNumberOnly(Long.valueOf(mBundle.price), "IDR"));
            } catch (Exception e) {

            }
        }

        // Any edit to the title or description turns off dismissal by touching outside, so an
        // edited form is not lost to a stray tap; the close button still dismisses.
        TextWatcher watch = new TextWatcher() {
            @Override
            public void beforeTextChanged (CharSequence s,int start, int count, int after){
            }
            @Override
            public void onTextChanged (CharSequence s,int start, int before, int count){
            }
            @Override
            public void afterTextChanged(Editable editable) {
                getDialog().setCanceledOnTouchOutside(false);
            }
        };
        mEtDesc.addTextChangedListener(watch);
        mEtTitle.addTextChangedListener(watch);
        mEtPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged (CharSequence s,int start,int count, int after){
            }
            @Override
            public void onTextChanged (CharSequence s, int start, int before, int count) {
                // The listener detaches itself before setText and reattaches afterwards; otherwise
                // setting the formatted text would fire this callback again without end.
                mEtPrice.removeTextChangedListener(this);
                // The characters - + . ^ : and , are stripped before parsing, so text that is
                // already formatted is reparsed from its digits, and text of three characters or
                // fewer is left as typed. For example, "12345" parses to 12345 and is reformatted,
                // with the cursor moved to the end. A value that fails to parse, such as one
                // beyond the long range, leaves the text unchanged.
                if (!s.toString().isEmpty() && s.toString().length() > 3) {
                    try {
                        String formatted = CommonUtils.formatNumberOnly(Long.valueOf(s.toString().replaceAll("[-+.^:,]","")), "IDR");
                        mEtPrice.setText(formatted);
                        mEtPrice.setSelection(formatted.length());
                    } catch (Exception e) {}
                }
                mEtPrice.addTextChangedListener(this);
                getDialog().setCanceledOnTouchOutside(false);
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // An empty title marks add mode; a bundle loaded with a title switches the labels to edit
        // mode.
        mTvDialogTitle.setText(TextUtils.isEmpty(mBundle.title) ? "Add Package" : "Edit Package");
        mBtnDone.setText(TextUtils.isEmpty(mBundle.title) ? "Create" : "Edit");

        // The stored duration in days is truncated to int and passed in, and 30, 60 and 90 become
        // steps 8, 9 and 10. For example, 60 moves the seek bar to 9 and shows "2m".
        updateDuration((int)mBundle.duration);
        mSbDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                updateDuration(i);
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // Stories already loaded on the bundle are copied. Otherwise bundle_stories is read as a
        // JSON array of story ids, and each id is looked up in StoryDataManager's mStoryFeeds. The
        // result follows the id order, ids with no matching feed are dropped, and a parse error
        // keeps whatever was matched before it.
        if (mBundle.isStoryFetched()) {
            mSelectedStories = new ArrayList<>(mBundle.mBundleStories);
        } else {
            if (!TextUtils.isEmpty(mBundle.bundle_stories)) {
                try {
                    ArrayList<String> bundleStoryIds = new Gson().fromJson(mBundle.bundle_stories, new TypeToken<ArrayList<String>>(){}.getType());
                    for (String storyId: bundleStoryIds) {
                        for (Feed story: StoryDataManager.getInstance().mStoryFeeds) {
                            if (TextUtils.equals(storyId, story.id)){
                                mSelectedStories.add(story);
                            }
                        }
                    }
                } catch (Exception e) {}
            }
        }

        // Shows "Stories (3)" for three selections and just "Stories" when none are selected.
        mTvStory.setText("Stories" + (!mSelectedStories.isEmpty() ? (" (" + mSelectedStories.size() + ")") : ""));
        mRvBundleStories.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new StoryReorderAdapter(getContext(), mSelectedStories);
        mRvBundleStories.setAdapter(mAdapter);
        // Item spacing is given in dp and converted to pixels for the current screen density.
        int left = (int)CommonUtils.dpToPx(12, getContext());
        int top = (int)CommonUtils.dpToPx(10, getContext());
        int right = (int)CommonUtils.dpToPx(16, getContext());
        mRvBundleStories.addItemDecoration(new DividerItemDecoration(getContext(), 0, 0, left, top, right));
        mRvBundleStories.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public void setListener(OnBundleSavedListener listener) {
        // Passing null keeps the current mBundle, so the dialog stays in add mode unless a bundle
        // was set earlier.
        setBundle(null, listener);
    }

    /**
     * Must be called before the dialog's view is created. The show() call inside showDialog
     * commits the fragment transaction to run later, so calling this right after showDialog
     * returns still reaches populateViews.
     */
    public void setBundle(Bundles bundle, OnBundleSavedListener listener) {
        if (bundle != null) {
            mBundle = bundle;
        }
        mListener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog is 400dp wide unless that is at least the first value from getScreenSize, in
        // which case it fills the width. At density 2.0 the width is 800px, so on a 720px screen
        // it becomes MATCH_PARENT.
        int width = (int)CommonUtils.dpToPx(400, getContext());
        getDialog().getWindow().setLayout(width >= CommonUtils.getScreenSize(getContext())[0] ? ViewGroup.LayoutParams.MATCH_PARENT
                : width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @OnClick({R.id.btn_close, R.id.btn_done, R.id.btn_add_stories})
    @Optional
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_stories:
                // Sends the current selection to the reorder screen in selection mode; the edited
                // list comes back in onActivityResult under request code 2424.
                Intent intent = new Intent(getContext(), StoryReorderActivity.class);
                intent.putExtra("REORDER_SELECTION_MODE", true);
                intent.putExtra("REORDER_CUSTOM_SOURCE", true);
                intent.putParcelableArrayListExtra("REORDER_SELECTED_STORIES", mSelectedStories);
                startActivityForResult(intent, 2424);
                break;
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.btn_done:
                // validateFields returns true when a field is missing, so true stops the save
                // here.
                if (validateFields()) {
                    CommonUtils.showToast(getContext(), "Fill all the required fields.");
                    return;
                }

                mBundle.title = mEtTitle.getText().toString();
                mBundle.description = mEtDesc.getText().toString();
                // Separators from the formatted display are stripped before storing, so "1,500" is
                // saved as "1500".
                mBundle.price = mEtPrice.getText().toString().replaceAll("[-+.^:,]","");
                mBundle.duration = getDurationDays();
                mBundle.bundle_stories = getStoryIdsJson();
                // A copy, so later changes to mSelectedStories do not alter the saved bundle.
                mBundle.mBundleStories = new ArrayList<>(mSelectedStories);

                // The button stays disabled while the request runs, which blocks a second submit;
                // onError restores it and success dismisses the dialog.
                mBtnDone.setEnabled(false);
                mBtnDone.setAlpha(0.7f);

                // A duration of zero is sent as null, and a new bundle is sent with its empty
                // mBundle.id.
                ApiRepository.getInstance().saveBundle(AppInfo.getId(), mBundle.id, mBundle.bundle_stories, mBundle.title, mBundle.description, mBundle.price, mBundle.duration == 0 ? null : mBundle.duration, new ApiCallback<com.google.gson.JsonObject>() {
                    @Override
                    public void onSuccess(ResultWrapper<com.google.gson.JsonObject> result) {
                        if (mListener != null) {
                            mListener.onBundleSaved(mBundle);
                        }
                        // The id is not updated from the response here, so a bundle that had no id
                        // reports "created" and one with an id reports "updated".
                        CommonUtils.showToast(getContext(), "\"" + mBundle.title + "\" " + (TextUtils.isEmpty(mBundle.id) ? "created" : "updated"));
                        dismiss();
                    }

                    @Override
                    public void onError(String[] errorMessages, Throwable e) {
                        ErrorHandler.showError(getActivity(), errorMessages, e);
                        AddBundleDialog.this.mBtnDone.setEnabled(true);
                        mBtnDone.setAlpha(1f);
                    }
                });
                break;
        }
    }

    // Returns true when a required field is empty.
    boolean validateFields() {
        // Every empty field gets its own error mark before the result is computed, so all missing
        // fields are flagged at once rather than only the first.
        if (mEtTitle.getText().toString().isEmpty()) {
            mEtTitle.setError("Required");
        }
        if (mEtDesc.getText().toString().isEmpty()) {
            mEtDesc.setError("Required");
        }
        if (mEtPrice.getText().toString().isEmpty()) {
            mEtPrice.setError("Required");
        }
        return mEtTitle.getText().toString().isEmpty() || mEtDesc.getText().toString().isEmpty() || mEtPrice.getText().toString().isEmpty();
    }

    // Seek bar steps 8, 9 and 10 stand for one, two and three months (30, 60 and 90 days).
    void updateDuration(int progress) {
        String durationText;
        // Cases 30, 60 and 90 rewrite progress and fall through into 8, 9 and 10, so a stored 90
        // days sets progress to 10 and shows "3m". Any other value, such as 5, shows "5d" and
        // keeps its progress.
        switch (progress) {
            case 30: progress = 8;
            case 8: durationText = "1m"; break;
            case 60: progress = 9;
            case 9: durationText = "2m"; break;
            case 90: progress = 10;
            case 10: durationText = "3m"; break;
            default: durationText = progress + "d"; break;
        }

        // While the user drags, the bar already holds the step being reported, so it is moved only
        // when the call comes from a stored duration.
        if (!mSbDuration.isPressed()) {
            mSbDuration.setProgress(progress);
        }
        mTvDuration.setText(durationText);
    }

    /**
     * Inverse of updateDuration: steps 8, 9 and 10 give 30, 60 and 90 days, and any other step is
     * taken as that many days, so step 5 gives 5 and step 9 gives 60.
     */
    float getDurationDays() {
        float days = 0;
        switch (mSbDuration.getProgress()) {
            case 8: days = 30; break;
            case 9: days = 60; break;
            case 10: days = 90; break;
            default: days =  (mSbDuration.getProgress());
        }
        return days;
    }

    /**
     * Serializes the ids in selection order as a JSON array, the same form populateViews parses
     * from bundle_stories; an empty selection gives "[]".
     */
    String getStoryIdsJson() {
        ArrayList<String> storyIds = new ArrayList<>();
        for (Feed feed: mSelectedStories) {
            storyIds.add(feed.id);
        }
        return new Gson().toJson(storyIds);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 2424:
                // A cancelled pick or a missing extra keeps the previous selection. A new
                // selection replaces the list in place so the adapter sees it, and outside taps
                // stop dismissing the dialog.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<Feed> stories = data.getParcelableArrayListExtra("REORDER_SELECTED_STORIES");
                    if (stories != null) {
                        mSelectedStories.clear();
                        mSelectedStories.addAll(stories);
                        mAdapter.notifyDataSetChanged();
                        getDialog().setCanceledOnTouchOutside(false);
                        mTvStory.setText("Stories" + (!mSelectedStories.isEmpty() ? (" (" + mSelectedStories.size() + ")") : ""));
                    }
                }
                break;
        }
    }

    public static AddBundleDialog showDialog(FragmentManager mgr) {
        AddBundleDialog dialog = new AddBundleDialog();
        // The dialog is shown with an empty tag and returned so the caller can then set its bundle
        // and listener.
        dialog.show(mgr, "");
        return dialog;
    }
}
