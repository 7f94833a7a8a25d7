/*
 * Starts ChooseMediaActivity from an activity or a fragment and turns its result back into
 * callbacks. The request code sets the mode on the way out and picks the callback on the way back,
 * so the caller must forward the same code to handleResult from its own onActivityResult.
 * ResultCallback's methods are empty, so a caller overrides only the ones it needs.
 */
package com.elveria.app.feature.story_maker.add_media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

public class MediaPickerHelper {
    public static abstract class ResultCallback {
        public void onYoutubeSelected(String url) {
        }

        public void onImageSelected(Uri uri) {
        }

        public void onVideoSelected(Uri uri) {
        }
    }

    ResultCallback callback;

    public MediaPickerHelper(ResultCallback callback) {
        this.callback = callback;
    }

    // request code 10000 picks an image, 10001 a video or youtube url
    public void handleResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results and unknown request codes are ignored, and no callback fires.
        if (callback != null) {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 10000) {
                    if (callback != null) {
                        callback.onImageSelected(data.getData());
                    }
                } else if (requestCode == 10001) {
                    // Only ChooseMediaActivity's youtube button sets this extra; otherwise the
                    // data uri is the picked or recorded video.
                    String youtubeUrl = data.getStringExtra("youtube");
                    if (youtubeUrl != null) {
                        if (callback != null) {
                            callback.onYoutubeSelected(youtubeUrl);
                        }
                    } else {
                        if (callback != null) {
                            callback.onVideoSelected(data.getData());
                        }
                    }
                }
            }
        }
    }

    public void startFromActivity(Activity activity, int requestCode) {
        Intent intent = createIntent(activity, requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    public void startFromFragment(Fragment fragment, int requestCode) {
        // The context comes from fragment.getActivity(), so the fragment has to be attached when
        // this is called.
        Intent intent = createIntent(fragment.getActivity(), requestCode);
        fragment.startActivityForResult(intent, requestCode);
    }

    private Intent createIntent(Context context, int requestCode) {
        Intent intent = new Intent(context, ChooseMediaActivity.class);
        // Any code other than 10000 gets the title "Add Video", but only 10001 switches the screen
        // to video mode; other codes keep image mode.
        intent.putExtra("title", "Add " + (requestCode == 10000 ? "Image" : "Video"));
        if (requestCode == 10001) {
            intent.putExtra(ChooseMediaActivity.CONTENT_TYPE_KEY, 1);
        }
        return intent;
    }
}
