/*
 * Starts VideoTrimActivity for a result and passes the trimmed video's Uri to a TrimCallback. The
 * host activity calls launch and must forward its own onActivityResult here. Only a RESULT_OK
 * reply with request code 727 reaches the callback.
 */
package com.elveria.app.feature.story_maker.trimmer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class VideoTrimLauncher {
    public static final int VIDEO_TRIM_REQUEST = 727;
    TrimCallback callback;

    public VideoTrimLauncher(TrimCallback callback) {
        this.callback = callback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, a cancelled trim, or a null callback are ignored.
        if (callback != null && resultCode == Activity.RESULT_OK && requestCode == VIDEO_TRIM_REQUEST) {
            Uri trimmedUri = data.getData();

            callback.onTrimmed(trimmedUri);
        }
    }

    public void launch(Activity activity, String path) {
        Intent intent = new Intent(activity, VideoTrimActivity.class);
        intent.putExtra("path", path);
        activity.startActivityForResult(intent, VIDEO_TRIM_REQUEST);
    }

    /**
     * Declared as an abstract class, so callers subclass it rather than implement it.
     */
    public abstract static class TrimCallback {
        public abstract void onTrimmed(final Uri uri);
    }
}
