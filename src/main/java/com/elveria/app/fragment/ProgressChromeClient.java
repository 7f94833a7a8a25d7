/*
 * Passes each WebView loading-progress update (0 to 100) to the one listener given at
 * construction, then lets the base WebChromeClient handle it as usual.
 */
package com.elveria.app.fragment;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ProgressChromeClient extends WebChromeClient {

    public interface ProgressListener{
        void onProgress(int progress);
    }

    ProgressListener listener;

    public ProgressChromeClient(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        this.listener.onProgress(newProgress);
        super.onProgressChanged(view, newProgress);
    }
}
