/*
 * Wires the single progress bar field of the loading row holder to the view with id pB under
 * source, and nulls it on unbind. unbind clears the stored target first, so calling it twice
 * throws IllegalStateException.
 */
package com.elveria.app.adapter;

import android.view.View;
import android.widget.ProgressBar;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LiveStreamHistoryAllAdapter$LiveStreamHistoryProgress_ViewBinding implements Unbinder {
    private LiveStreamHistoryAllAdapter.LiveStreamHistoryProgress target;

    public LiveStreamHistoryAllAdapter$LiveStreamHistoryProgress_ViewBinding(LiveStreamHistoryAllAdapter.LiveStreamHistoryProgress target, View source) {
        this.target = target;

        // Fails, naming pBar, if source has no such ProgressBar.
        target.pBar = Utils.findRequiredViewAsType(source, R.id.pB, "field 'pBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        LiveStreamHistoryAllAdapter.LiveStreamHistoryProgress target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.pBar = null;
    }
}
