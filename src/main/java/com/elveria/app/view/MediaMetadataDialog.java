/*
 * Edits the artist, title, description and price of a media item in a plain Dialog whose views are
 * built in the constructor. showMetadata pre-fills artist and title from the file itself and makes
 * the dialog non-cancelable with an Add button. showWithValues fills all four fields from the
 * caller and makes the dialog cancelable with an Edit button. Done checks that title and artist
 * are non-empty, copies the four inputs back into the string fields, hands them to the listener
 * and dismisses.
 */
package com.elveria.app.view;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import billions.subs.mager.R;

import com.elveria.lib.util.CommonUtils;

public class MediaMetadataDialog extends Dialog implements View.OnClickListener {

    public interface MediaMetadataListener {
        public void onMetadataSaved(String artist, String title, String desc, String price);
    }

    TextView titleView;
    TextView artistView;
    TextView priceView;
    TextView descView;
    TextView doneButton;

    /**
     * Field initializers run before the constructor body, so initViews sees these empty strings.
     */
    String title = "";
    String artist = "";
    String desc = "";
    String price = "";

    MediaMetadataListener listener;

    public MediaMetadataDialog(Context context) {
        super(context);
        initViews();
    }

    void initViews() {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().windowAnimations = R.style.Dialog_Animation;

        setContentView(R.layout.dialog_media_metadata);

        titleView = (TextView) findViewById(R.id.et_title);
        artistView = (TextView) findViewById(R.id.et_artist);
        descView = (TextView) findViewById(R.id.et_desc);
        priceView = (TextView) findViewById(R.id.et_price);

        titleView.setText(title);
        artistView.setText(artist);
        priceView.setText(String.valueOf(price));
        descView.setText(desc);

        doneButton = (TextView) findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);

        int width = (int) CommonUtils.dpToPx(300, getContext());
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Reads tags from the file path with MediaMetadataRetriever. An empty path or any exception
     * keeps the current artist and title, which are empty on a new dialog.
     */
    public void loadMetadata(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            try {
                MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
                metaRetriver.setDataSource(fileName);
                artist = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                title = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            } catch (Exception e) {
                // fail silently.
            }
        }

        titleView.setText(title);
        artistView.setText(artist);
        doneButton.setText("Add");
        // Back presses and outside touches no longer cancel, so this dialog closes only through
        // close or a valid done.
        setCancelable(false);
    }

    public void setValues(String artist, String title, String desc, String price) {
        this.artist = artist;
        this.title = title;
        this.desc = desc;
        this.price = price;

        titleView.setText(this.title);
        artistView.setText(this.artist);
        priceView.setText(String.valueOf(this.price));
        descView.setText(this.desc);
        doneButton.setText("Edit");
        setCancelable(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.btn_done:
                // Only title and artist are required; price and description may be empty.
                if (titleView.getText().length() < 1 || artistView.getText().length() < 1) {
                    CommonUtils.showToast(getContext(), "Fill all the required fields.");
                    break;
                }
                title = titleView.getText().toString();
                artist = artistView.getText().toString();
                price = priceView.getText().toString();
                desc = descView.getText().toString();
                // The listener runs before dismiss. Without a listener the dialog still closes,
                // and the values stay only in its fields.
                if (listener != null) {
                    listener.onMetadataSaved(artist, title, desc, price);
                }
                dismiss();
                break;
        }
    }

    /**
     * loadMetadata must follow construction, which creates the views it writes to. show comes
     * last, so the dialog appears already filled.
     */
    public static MediaMetadataDialog showMetadata(Context context, String filePath, MediaMetadataListener listener) {
        MediaMetadataDialog dialog = new MediaMetadataDialog(context);
        dialog.loadMetadata(filePath);
        dialog.setListener(listener);
        dialog.show();
        return dialog;
    }

    public static MediaMetadataDialog showWithValues(Context context, String artist, String title, String desc, String price, MediaMetadataListener listener) {
        MediaMetadataDialog dialog = new MediaMetadataDialog(context);
        dialog.setValues(artist, title, desc, price);
        dialog.setListener(listener);
        dialog.show();
        return dialog;
    }

    public void setListener(MediaMetadataListener listener) {
        this.listener = listener;
    }
}
