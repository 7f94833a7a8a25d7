package life.knowledge4.videotrimmer.interfaces;

import android.net.Uri;

/** Stand-in for K4L Video Trimmer 1.x's OnTrimVideoListener: the outcome of the trim screen. */
public interface OnTrimVideoListener {

    void onTrimStarted();

    void getResult(Uri uri);

    void cancelAction();

    void onError(String message);
}
