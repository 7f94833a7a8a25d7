/*
 * Connects a SideMenuFragment to its inflated layout. The constructor looks up each required view
 * by id and stores it in the fragment's fields. It attaches a debouncing click listener to five of
 * those views, and each listener forwards to the fragment's actionClick. unbind reverses this by
 * clearing the fields and listeners, and it can succeed only once per binding.
 */
package com.elveria.app.feature.side_menu;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.Unbinder;

public class SideMenuFragment_ViewBinding implements Unbinder {
    /**
     * The fragment being bound. unbind sets it to null, which is how a second unbind call is
     * detected.
     */
    private SideMenuFragment target;

    /**
     * The clickable views are kept here so unbind can still remove their listeners after it has
     * nulled the fragment's own fields.
     */
    private View viewUserName;
    private View viewProfilePhoto;
    private View viewFollower;
    private View viewEditPhoto;
    private View viewCloseMenu;

    public SideMenuFragment_ViewBinding(final SideMenuFragment target, View source) {
        this.target = target;

        View view;
        // A required lookup throws an exception naming the field if the id is missing or the view
        // has the wrong type. The layout must therefore contain every id listed here.
        target.mRvMenu = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rv_profile_menu, "field 'mRvMenu'", RecyclerView.class);
        view = butterknife.internal.Utils.findRequiredView(source, R.id.tv_user_name, "field 'mTvUserName'");
        target.mTvUserName = butterknife.internal.Utils.castView(view, R.id.tv_user_name, "field 'mTvUserName'", EditText.class);
        viewUserName = view;
        // All five listeners call the same actionClick, so the fragment tells the clicked view
        // apart by its id. Debouncing ignores clicks that arrive in quick succession.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.actionClick(v);
            }
        });
        target.mTvFollowers = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_followers, "field 'mTvFollowers'", TextView.class);
        target.mIvMenuBg = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_menu_bg, "field 'mIvMenuBg'", ImageView.class);
        view = butterknife.internal.Utils.findRequiredView(source, R.id.iv_photo, "field 'mIvProfilePhoto'");
        target.mIvProfilePhoto = butterknife.internal.Utils.castView(view, R.id.iv_photo, "field 'mIvProfilePhoto'", ImageView.class);
        viewProfilePhoto = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.actionClick(v);
            }
        });
        target.mLLPhoto = butterknife.internal.Utils.findRequiredView(source, R.id.ll_photo, "field 'mLLPhoto'");
        view = butterknife.internal.Utils.findRequiredView(source, R.id.ll_follower, "field 'mLLFollower'");
        target.mLLFollower = view;
        viewFollower = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.actionClick(v);
            }
        });
        target.mSCRLView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.scrl_view, "field 'mSCRLView'", ScrollView.class);
        view = butterknife.internal.Utils.findRequiredView(source, R.id.btn_edit_photo, "field 'mBtnEditPhoto'");
        target.mBtnEditPhoto = view;
        viewEditPhoto = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.actionClick(v);
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.btn_close_menu, "field 'mBtnCloseMenu'");
        target.mBtnCloseMenu = view;
        viewCloseMenu = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.actionClick(v);
            }
        });
    }



    @Override
    public void unbind() {
        SideMenuFragment target = this.target;
        // A second call throws here because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRvMenu = null;
        target.mTvUserName = null;
        target.mTvFollowers = null;
        target.mIvMenuBg = null;
        target.mIvProfilePhoto = null;
        target.mLLPhoto = null;
        target.mLLFollower = null;
        target.mSCRLView = null;
        target.mBtnEditPhoto = null;
        target.mBtnCloseMenu = null;

        // Listeners are removed through the saved views, because the fragment's fields were nulled
        // just above.
        viewUserName.setOnClickListener(null);
        viewUserName = null;
        viewProfilePhoto.setOnClickListener(null);
        viewProfilePhoto = null;
        viewFollower.setOnClickListener(null);
        viewFollower = null;
        viewEditPhoto.setOnClickListener(null);
        viewEditPhoto = null;
        viewCloseMenu.setOnClickListener(null);
        viewCloseMenu = null;
    }
}
