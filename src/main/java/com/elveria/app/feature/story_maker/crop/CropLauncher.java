/*
 * Starts CropActivity for a result and turns its reply into a CropCallback call. The host activity
 * calls launch, then must forward its own onActivityResult here. Only a RESULT_OK reply with
 * request code 90 reaches the callback.
 */
package com.elveria.app.feature.story_maker.crop;

import android.app.Activity;
import android.content.Intent;

public class CropLauncher {
    final int requestCode = 90;
    CropCallback callback;

    public CropLauncher(CropCallback callback) {
        this.callback = callback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled crop, another request code, or a null callback is ignored silently.
        if (callback != null && requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            // This is the path reported by the save callback in CropActivity, not necessarily the
            // path originally requested.
            String resultPath = data.getStringExtra("image_result");
            callback.onCropped(resultPath);
        }
    }

    public void launch(Activity activity, String sourcePath, String resultPath) {
        Intent intent = new Intent(activity, CropActivity.class);
        intent.putExtra("image_source", sourcePath);
        intent.putExtra("image_result", resultPath);
        activity.startActivityForResult(intent, requestCode);
    }

    public interface CropCallback {
        void onCropped(String resultPath);
    }
}
