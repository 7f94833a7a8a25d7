/*
 * Hosts the public and private chats as tabs over a ViewPager, or sends the user to
 * ChatSingleActivity when only one kind is enabled. launch checks the AppInfo flags before
 * starting anything. onCreate registers a local broadcast receiver so that sendPublicCount and
 * sendPrivateCount, callable from any component, can put counts in the tab labels; onDestroy
 * unregisters it. Selecting a tab runs animateTheme, which cross-fades the top bar, the status
 * bar, the title, the back button and the tab contents between a light and a dark scheme.
 */
package com.elveria.app.chat;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elveria.app.chat.private_chat.PrivateChatSubFragment;
import com.elveria.app.util.FeatureFlags;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.util.CommonUtils;

import java.util.ArrayList;

public class ChatActivity extends AppCompatActivity {

    /**
     * These view fields are filled by ButterKnife.bind in onCreate through
     * ChatActivity_ViewBinding and are null before that call.
     */
    @BindView(R.id.common_bar)
    ViewGroup mCommonBar;
    @BindView(R.id.tab_chat)
    TabLayout mTabLayout;
    @BindView(R.id.chat_view_pager)
    ViewPager mViewPager;
    @BindView(R.id.btn_back)
    ImageView mBtnBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;

    /**
     * Keeps the running theme transition so that a new tab switch can cancel it.
     */
    AnimatorSet colorAnimator;
    /**
     * Read once in onCreate; both the pager adapter's constructor and getItem depend on it.
     */
    AppInfo appInfo;

    public static void launch(Context context) {
        AppInfo appInfo = AppInfo.getInstance();
        // When app info is missing or both chats are disabled, the user sees only a toast and no
        // screen opens.
        if (appInfo == null || (appInfo.disable_private_chat && appInfo.disable_public_chat)) {
            CommonUtils.showToast(context, "Chat features are not available on this app.");
            return;
        }
        // With only one kind of chat enabled, the one-tab screen hosts it.
        if (appInfo.disable_private_chat || appInfo.disable_public_chat) {
            // is_public is true when the public chat is the enabled one.
            context.startActivity(new Intent(context, ChatSingleActivity.class).putExtra("is_public", !appInfo.disable_public_chat));
            return;
        }
        Intent intent = new Intent(context, ChatActivity.class);
        context.startActivity(intent);
    }

    /**
     * Sends the count as a local broadcast, so callers need no reference to this activity; while
     * no ChatActivity is registered the broadcast has no receiver.
     */
    public static void sendPublicCount(Context context, int count) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("UPDATE_TAB_PUBLIC").putExtra("count", count));
    }

    public static void sendPrivateCount(Context context, int count) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("UPDATE_TAB_PRIVATE").putExtra("count", count));
    }

    /**
     * Routes each action to its tab label; a missing count extra reads as 0, which removes the
     * number from the label.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int count = intent.getIntExtra("count", 0);

            if (TextUtils.equals(action, "UPDATE_TAB_PUBLIC")) updatePublicTabBadge(count);
            if (TextUtils.equals(action, "UPDATE_TAB_PRIVATE")) updatePrivateTabBadge(count);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appInfo = AppInfo.getInstance();

        IntentFilter filter = new IntentFilter();
        filter.addAction("UPDATE_TAB_PUBLIC");
        filter.addAction("UPDATE_TAB_PRIVATE");
        // Paired with the unregister call in onDestroy so the receiver does not outlive the
        // activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, filter);

        setContentView(R.layout.activity_chats);

        ButterKnife.bind(this);

        mViewPager.setAdapter(new ChatPagerAdapter(getSupportFragmentManager()));
        // Creates one tab per pager page, so the custom tab views below can only be installed
        // after this call.
        mTabLayout.setupWithViewPager(mViewPager);
        // With count 0, these calls install the custom tab views with the plain labels "Public"
        // and "Private".
        updatePublicTabBadge(0);
        updatePrivateTabBadge(0);

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 gets animateTheme(true), which ends on a white bar, a gray status
                // bar, dark text and a green indicator; any other position gets the reverse
                // scheme.
                if (tab.getPosition() == 0) {
                    animateTheme(true);
                } else {
                    animateTheme(false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        boolean tab = getIntent().getBooleanExtra("SET_TO_PRIVATE_TAB", false);

        // SET_TO_PRIVATE_TAB applies only when both pages exist, because the private chat is then
        // the second page.
        if (mViewPager.getAdapter().getCount() > 1) {
            if (tab) {
                mViewPager.setCurrentItem(1, true);
            }
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists from Lollipop (API 21); the gray start is the same status
            // bar color that the position-0 scheme ends on.
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.gray_d2d2d2));
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    @OnClick(R.id.btn_back)
    public void onClick(View v) {
        finish();
    }

    /**
     * Inflates the tab's custom view on first use and reuses it afterwards; count 3 gives "Public
     * (3)", and 0 or less gives "Public".
     */
    private void updatePublicTabBadge(int count) {
        TabLayout.Tab tab = mTabLayout.getTabAt(0);
        if (tab != null) {
            View view = tab.getCustomView();
            if (view == null) {
                view = LayoutInflater.from(this).inflate(R.layout.item_tab_layout, null);
                tab.setCustomView(view);
                ImageView mImage = view.findViewById(R.id.icon);
                mImage.setImageResource(R.drawable.button_add_chat);
            }

            String mText = "Public" + (count > 0 ? (" (" + count + ")") : "");
            TextView mTextView = view.findViewById(R.id.title);
            mTextView.setText(mText);
        }
    }

    /**
     * Works like the public label but for the second tab, with the private-chat icon.
     */
    private void updatePrivateTabBadge(int count) {
        TabLayout.Tab tab = mTabLayout.getTabAt(1);
        if (tab != null) {
            View view = tab.getCustomView();
            if (view == null) {
                view = LayoutInflater.from(this).inflate(R.layout.item_tab_layout, null);
                tab.setCustomView(view);
                ImageView mImage = view.findViewById(R.id.icon);
                mImage.setImageResource(R.drawable.icon_private_chat);
            }
            String mText = "Private" + (count > 0 ? (" (" + count + ")") : "");
            TextView mTextView = view.findViewById(R.id.title);
            mTextView.setText(mText);
        }
    }

    /**
     * With isDark true, the bar fades from 333333 to white, the status bar from 333333 to gray,
     * and the text and icons from white to 333333; false swaps every pair. All three animators run
     * together for 200ms with accelerating easing.
     */
    private void animateTheme(boolean isDark) {
        // Cancels a transition still running from an earlier switch so that two animators never
        // write to the same views.
        if (colorAnimator != null && colorAnimator.isRunning()) {
            colorAnimator.cancel();
        }

        int fromColor = ContextCompat.getColor(getActivityContext(), (isDark) ? R.color.black_333333 : R.color.white);
        int toColor = ContextCompat.getColor(getActivityContext(), (isDark) ? R.color.white : R.color.black_333333);

        ValueAnimator valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                mCommonBar.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });

        int fromStatusBarColor = ContextCompat.getColor(getActivityContext(), (isDark) ? R.color.black_333333 : R.color.gray_d2d2d2);
        int toStatusBarColor = ContextCompat.getColor(getActivityContext(), (isDark) ? R.color.gray_d2d2d2 : R.color.black_333333);

        ValueAnimator statusBarAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), fromStatusBarColor, toStatusBarColor);
        statusBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor((Integer) animator.getAnimatedValue());
                }
            }
        });

        // Runs from toColor back to fromColor so text and icons stay in contrast with the bar
        // throughout.
        ValueAnimator reverseValueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), toColor, fromColor);
        reverseValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                mTvTitle.setTextColor((Integer) animator.getAnimatedValue());
                mBtnBack.setColorFilter((Integer) animator.getAnimatedValue());

                // Tabs that have no custom view yet are skipped.
                TabLayout.Tab mTab1 = mTabLayout.getTabAt(0); // public
                if (mTab1 != null) {
                    View mCustomView = mTab1.getCustomView();
                    if (mCustomView != null) {
                        TextView mText = mCustomView.findViewById(R.id.title);
                        mText.setTextColor((Integer) animator.getAnimatedValue());
                        ImageView mImage = mCustomView.findViewById(R.id.icon);
                        mImage.setColorFilter((Integer) animator.getAnimatedValue());
                    }
                }


                TabLayout.Tab mTab2 = mTabLayout.getTabAt(1); // Private
                if (mTab2 != null) {
                    View mCustomView = mTab2.getCustomView();
                    if (mCustomView != null) {
                        TextView mText = mCustomView.findViewById(R.id.title);
                        mText.setTextColor((Integer) animator.getAnimatedValue());
                        ImageView mImage = mCustomView.findViewById(R.id.icon);
                        mImage.setColorFilter((Integer) animator.getAnimatedValue());
                    }
                }
            }
        });

        colorAnimator = new AnimatorSet();
        colorAnimator.playTogether(valueAnimator, statusBarAnimator, reverseValueAnimator);
        colorAnimator.setDuration(200);
        colorAnimator.setInterpolator(new AccelerateInterpolator());
        colorAnimator.start();

        // The indicator color and the back-button ripple switch at once instead of animating.
        mTabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivityContext(), (isDark) ? R.color.green_88CAA7 : R.color.white));
        mBtnBack.setBackgroundResource(isDark ? R.drawable.ripple_effect_dark_borderless : R.drawable.ripple_effect_white_borderless);
    }

    private Context getActivityContext() {
        return this;
    }

    /**
     * Builds the page list once from the AppInfo flags: the public topics page first if it is
     * enabled, then the private chat page, whose fragment class depends on whether this is a
     * publisher build. With null appInfo there are no pages.
     */
    private class ChatPagerAdapter extends FragmentStatePagerAdapter {
        ArrayList<Fragment> fragments = new ArrayList<>();

        ChatPagerAdapter(FragmentManager fm) {
            super(fm);

            if (appInfo != null) {
                if (!appInfo.disable_public_chat) {
                    fragments.add(new PublicChatTopicsFragment());
                }

                if (!appInfo.disable_private_chat) {
                    fragments.add((FeatureFlags.isPublisher) ? new PrivateChatListPubFragment() : new PrivateChatSubFragment());
                }
            }
        }


        @Override
        public Fragment getItem(int position) {
            // With a single page the tabs are hidden. If that page is the private chat, the bar is
            // switched to the scheme used for non-first tabs, because no tab selection will ever
            // trigger it.
            if (getCount() == 1) {
                mTabLayout.setVisibility(View.GONE);
                if (!appInfo.disable_private_chat) {
                    if (appInfo.disable_public_chat) {
                        animateTheme(false);
                    }
                }
            }
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }


    }
}
