/*
 * Creates or edits a polling option with a key, a title and an optional image, and returns them to
 * a listener. setValues only stores the values, so it must be called before the view is created;
 * setupViews then copies them into the inputs and wires the buttons. Adding an image takes two
 * steps through onActivityResult. The media picker returns a Uri, which is handed to the
 * selected-image launcher, and that launcher's result becomes imagePath and is loaded into the
 * preview. Create checks that key and title are non-empty before calling the listener and
 * dismissing.
 */
package com.elveria.app.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import com.elveria.app.feature.story_maker.add_media.MediaPickerHelper;
import com.elveria.app.feature.story_maker.selected_image.SelectedImageLauncher;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.ImageLoader;

public class PollingOptionDialog extends DialogFragment implements View.OnClickListener {

    public interface PollingOptionListener {
        public void onOptionSaved(String key, String title, String imagePath);
    }

    TextView titleView;
    TextView keyView;
    ImageView imageView;
    
    String title = "";
    String key = "";
    /**
     * Null means no image. A long press on the add-image button resets it to null and clears the
     * preview.
     */
    String imagePath = null;
    
    PollingOptionListener listener;
    
    SelectedImageLauncher imageSelector;
    MediaPickerHelper mediaPicker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_polling_option, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }

    void setupViews(View rootView) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(true);

        titleView = (TextView) rootView.findViewById(R.id.et_title);
        keyView = (TextView) rootView.findViewById(R.id.et_key);
        imageView = (ImageView) rootView.findViewById(R.id.iv_image);

        titleView.setText(title);
        keyView.setText(key);

        // After the first edit of either field, touches outside no longer cancel, so typed text is
        // not lost to a stray tap. The back button still cancels, since the dialog stays
        // cancelable.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                getDialog().setCanceledOnTouchOutside(false);
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        keyView.addTextChangedListener(watcher);
        titleView.addTextChangedListener(watcher);

        if (imagePath != null) {
            ImageLoader.load(getContext(), (Object) imagePath, imageView);
        }

        TextView doneButton = (TextView) rootView.findViewById(R.id.btn_create_option);
        // The label depends on the title length. A preset title of two or more characters shows
        // Edit, while an empty or one-character title shows Create.
        doneButton.setText((title.length() > 1) ? "Edit" : "Create");
        rootView.findViewById(R.id.btn_close).setOnClickListener(this);
        rootView.findViewById(R.id.btn_create_option).setOnClickListener(this);
        rootView.findViewById(R.id.btn_add_image).setOnClickListener(this);

        rootView.findViewById(R.id.btn_add_image).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                imageView.setImageBitmap(null);
                imagePath = null;
                return true;
            }
        });

        // The picker's Uri goes straight to the image launcher, which joins the two steps. Both
        // helpers are built again each time the view is set up.
        mediaPicker = new MediaPickerHelper(new MediaPickerHelper.ResultCallback() {
            @Override
            public void onImageSelected(Uri imagePath) {
                imageSelector.launch(PollingOptionDialog.this, imagePath);
            }
        });
        
        imageSelector = new SelectedImageLauncher(new SelectedImageLauncher.ResultCallback() {
            @Override
            public void onImageSelected(String croppedImage) {
                if (!TextUtils.isEmpty(croppedImage)) {
                    imagePath = croppedImage;
                    ImageLoader.load(getContext(), (Object) imagePath, imageView);
                } else {
                    CommonUtils.showToast(getContext(), "No picture selected");
                }
            }
        });

        getDialog().getWindow().getAttributes().windowAnimations = R.style.Dialog_Animation;
    }

    public void setValues(String key, String title, String imagePath) {
        this.key = key;
        this.title = title;
        this.imagePath = imagePath;
    }

    @Override
    public void onResume() {
        super.onResume();

        int width = (int) CommonUtils.dpToPx(400, getContext());
        // Uses 400 dp unless that reaches the first entry of the screen size. At density 3.0 on a
        // 1080-pixel screen, 1200 pixels is too wide, so the window fills the parent instead.
        if (width >= CommonUtils.getScreenSize(getContext())[0]) {
            width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.btn_create_option:
                if (titleView.getText().length() < 1 || keyView.getText().length() < 1) {
                    CommonUtils.showToast(getContext(), "Fill all the required fields.");
                    break;
                }
                title = titleView.getText().toString();
                key = keyView.getText().toString();
                if (listener != null) {
                    listener.onOptionSaved(key, title, imagePath);
                }
                dismiss();
                break;
            case R.id.btn_add_image:
                // 10000 is the request code passed with the picker start.
                mediaPicker.startFromFragment(this, 10000);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both helpers are handed every result. The null checks cover results that arrive before
        // setupViews has built them.
        if (mediaPicker != null) {
            mediaPicker.handleResult(requestCode, resultCode, data);
        }
        if (imageSelector != null) {
            imageSelector.handleResult(requestCode, resultCode, data);
        }
    }

    public void setListener(PollingOptionListener listener) {
        this.listener = listener;
    }
}
