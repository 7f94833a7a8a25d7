/*
 * Wires the seven view fields of a live stream history row holder to the views with matching ids
 * under source, and clears them again on unbind. Each lookup casts the found view to the field's
 * type and fails, naming the field, if the id is missing or the type differs. unbind nulls the
 * stored target first, so a second call throws IllegalStateException.
 */
package com.elveria.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elveria.lib.view.XTextView;

public class LiveStreamHistoryAllAdapter$LiveStreamHistoryAllVH_ViewBinding implements Unbinder {
    private LiveStreamHistoryAllAdapter.LiveStreamHistoryAllVH target;

    public LiveStreamHistoryAllAdapter$LiveStreamHistoryAllVH_ViewBinding(LiveStreamHistoryAllAdapter.LiveStreamHistoryAllVH target, View source) {
        this.target = target;

        target.iv_title = Utils.findRequiredViewAsType(source, R.id.iv_Title, "field 'iv_title'", XTextView.class);
        target.iv_date = Utils.findRequiredViewAsType(source, R.id.iv_Date, "field 'iv_date'", XTextView.class);
        // Field names and ids differ here: thumbnailVideo comes from iv_Cover and line from
        // line_seperator, so a layout change must keep these ids.
        target.thumbnailVideo = Utils.findRequiredViewAsType(source, R.id.iv_Cover, "field 'thumbnailVideo'", ImageView.class);
        target.playBtn = Utils.findRequiredViewAsType(source, R.id.iv_playBtn, "field 'playBtn'", ImageView.class);
        target.iv_item = Utils.findRequiredViewAsType(source, R.id.iv_item, "field 'iv_item'", LinearLayout.class);
        target.mDeleteBtn = Utils.findRequiredViewAsType(source, R.id.iv_DeleteBtn, "field 'mDeleteBtn'", ImageView.class);
        target.line = Utils.findRequiredViewAsType(source, R.id.line_seperator, "field 'line'", ImageView.class);
    }

    @Override
    public void unbind() {
        LiveStreamHistoryAllAdapter.LiveStreamHistoryAllVH target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.iv_title = null;
        target.iv_date = null;
        target.thumbnailVideo = null;
        target.playBtn = null;
        target.iv_item = null;
        target.mDeleteBtn = null;
        target.line = null;
    }
}
