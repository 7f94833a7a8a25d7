/*
 * Starts SelectedImageActivity for a picked image Uri from an activity or a fragment, and hands
 * the returned path to a callback. The host must pass its onActivityResult to handleResult, which
 * filters on requestCode.
 */
package com.elveria.app.feature.story_maker.selected_image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

public class SelectedImageLauncher {

    public interface ResultCallback {
        void onImageSelected(String path);
    }
    ResultCallback listener;

    /**
     * The fixed code 8908 tags this screen's result so the host can tell it apart from other
     * results.
     */
    final public int requestCode = 8908;

    public SelectedImageLauncher(ResultCallback listener) {
        this.listener = listener;
    }

    // callback if data is OK
    public void handleResult(int requestCode, int resultCode, Intent data) {
        // With no callback registered, results are dropped.
        if (listener == null) return;
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            String imagePath = data.getStringExtra("image_result");
            listener.onImageSelected(imagePath);
        }
    }

    public void launch(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, SelectedImageActivity.class);
        intent.setData(uri);
        activity.startActivityForResult(intent, requestCode);
    }

    public void launch(Fragment fragment, Uri uri) {
        Intent intent = new Intent(fragment.getActivity(), SelectedImageActivity.class);
        intent.setData(uri);
        // Starting from the fragment sends the result to the fragment's own onActivityResult.
        fragment.startActivityForResult(intent, requestCode);
    }
}
