/*
 * Starts PhotoFilterActivity with a source and result path, and hands the saved image path to a
 * listener when the matching result arrives. The calling activity must forward its
 * onActivityResult to handleActivityResult.
 */
package com.elveria.app.feature.story_maker.filter;

import android.app.Activity;
import android.content.Intent;

public class PhotoFilterLauncher {
    // Request code of the filter screen
    final int requestCode = 767;
    ResultListener listener;

    public PhotoFilterLauncher(ResultListener listener) {
        this.listener = listener;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 767 is forwarded; canceled results and other
        // requests are ignored.
        if (listener != null && requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra("image_result");
            listener.onResult(path);
        }
    }

    public void start(Activity activity, String sourcePath, String resultPath) {
        Intent intent = new Intent(activity, PhotoFilterActivity.class);
        intent.putExtra("image_source", sourcePath);
        intent.putExtra("image_result", resultPath);
        activity.startActivityForResult(intent, requestCode);
    }

    public interface ResultListener {

        void onResult(String imagePath);

    }

}
