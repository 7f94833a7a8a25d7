/*
 * Attaches a PhotoFilterVH holder to its row views: the constructor finds the image and label
 * views by id and assigns them, failing if either is absent or of the wrong type, and unbind
 * clears both fields so the holder stops referencing the row.
 */
package com.elveria.app.feature.story_maker.filter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PhotoFilterActivity$PhotoFilterAdapter$PhotoFilterVH_ViewBinding
        implements Unbinder
{
    private PhotoFilterActivity.PhotoFilterAdapter.PhotoFilterVH holder;

    public PhotoFilterActivity$PhotoFilterAdapter$PhotoFilterVH_ViewBinding(PhotoFilterActivity.PhotoFilterAdapter.PhotoFilterVH holder, View source)
    {
        this.holder = holder;

        holder.mIvPhoto = Utils.findRequiredViewAsType(source, R.id.iv_photo_filter, "field 'mIvPhoto'", ImageView.class);
        holder.mTvPhoto = Utils.findRequiredViewAsType(source, R.id.tv_photo_filter, "field 'mTvPhoto'", TextView.class);
    }

    @Override
    public void unbind()
    {
        PhotoFilterActivity.PhotoFilterAdapter.PhotoFilterVH target = holder;
        // A second unbind finds holder already null and throws rather than clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        holder = null;

        target.mIvPhoto = null;
        target.mTvPhoto = null;
    }
}
