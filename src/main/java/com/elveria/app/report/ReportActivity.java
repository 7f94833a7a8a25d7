/*
 * Hosts three pager tabs: subscribers, feedbacks and analytics, each with a custom icon-and-title
 * tab view. onCreate sets the pager adapter, then links the TabLayout, then calls updateTabs. The
 * tabs only exist after setupWithViewPager, so that order is required. start is the entry point
 * used to open the screen from any Context.
 */
package com.elveria.app.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class ReportActivity extends AppCompatActivity {

    @BindView(R.id.common_bar)
    ViewGroup mCommonBar;
    @BindView(R.id.tab_main)
    TabLayout mTabLayout;
    @BindView(R.id.chat_view_pager)
    ViewPager mViewPager;
    @BindView(R.id.btn_back)
    ImageView mBtnBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        ButterKnife.bind(this);
        // The state adapter creates fragments on demand and may destroy off-screen ones, saving
        // their state.
        mViewPager.setAdapter(new ReportPagerAdapter(getSupportFragmentManager()));
        mTabLayout.setupWithViewPager(mViewPager);
        updateTabs();
    }

    @OnClick(R.id.btn_back)
    public void onClick(View v) {
        finish();
    }

    private void updateTabs() {
        TabLayout.Tab tab1 = mTabLayout.getTabAt(0);
        // A tab that already has a custom view is skipped, so calling updateTabs again adds no
        // duplicate views.
        if (tab1 != null && tab1.getCustomView() == null) {
            View cView = LayoutInflater.from(this).inflate(R.layout.item_tab_layout, null);
            tab1.setCustomView(cView);
            ((ImageView) cView.findViewById(R.id.icon)).setImageResource(R.drawable.ic_side_menu_profile);
            ((TextView) cView.findViewById(R.id.title)).setText("Subscribers");
        }
        TabLayout.Tab tab2 = mTabLayout.getTabAt(1);
        if (tab2 != null && tab2.getCustomView() == null) {
            View cView = LayoutInflater.from(this).inflate(R.layout.item_tab_layout, null);
            tab2.setCustomView(cView);
            ((ImageView) cView.findViewById(R.id.icon)).setImageResource(R.drawable.ic_side_menu_feedback);
            ((TextView) cView.findViewById(R.id.title)).setText(R.string.feedbacks);
        }
        TabLayout.Tab tab3 = mTabLayout.getTabAt(2);
        if (tab3 != null && tab3.getCustomView() == null) {
            View cView = LayoutInflater.from(this).inflate(R.layout.item_tab_layout, null);
            tab3.setCustomView(cView);
            ((ImageView) cView.findViewById(R.id.icon)).setImageResource(R.drawable.ic_side_menu_analytics);
            ((TextView) cView.findViewById(R.id.title)).setText(R.string.analytics);
        }
    }


    private class ReportPagerAdapter extends FragmentStatePagerAdapter {
        ReportPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 2 map to the tabs labelled in updateTabs; every other position falls
            // through to analytics.
            if (position == 0) {
                return new SubscribersListFragment();
            }
            if (position == 1) {
                return new FeedbacksFragment();
            }
            return new AnalyticsFragment();
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ReportActivity.class));
    }
}
