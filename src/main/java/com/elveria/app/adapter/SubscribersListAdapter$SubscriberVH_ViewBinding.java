/*
 * Connects a subscriber row holder to its user image and name views by id, and unbind clears both
 * fields. A second unbind throws because the target is already null.
 */
package com.elveria.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SubscribersListAdapter$SubscriberVH_ViewBinding implements Unbinder {
    private SubscribersListAdapter.SubscriberVH target;

    public SubscribersListAdapter$SubscriberVH_ViewBinding(SubscribersListAdapter.SubscriberVH target, View source) {
        this.target = target;

        target.mIvUser = Utils.findRequiredViewAsType(source, R.id.iv_user, "field 'mIvUser'", ImageView.class);
        // The name TextView is bound from the sub_profile id.
        target.mTvUser = Utils.findRequiredViewAsType(source, R.id.sub_profile, "field 'mTvUser'", TextView.class);
    }

    @Override
    public void unbind() {
        SubscribersListAdapter.SubscriberVH target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIvUser = null;
        target.mTvUser = null;
    }
}
