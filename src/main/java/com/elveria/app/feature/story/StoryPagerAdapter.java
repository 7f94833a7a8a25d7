/*
 * Pages through stories with one StoryFragment each, taking the list from StoryDataManager. It
 * uses mStorySearch when StoryModes.isSearchMode is set and mStoryFeeds otherwise. getItem and
 * getCount read the same flag, so pages and count come from one list while the flag stays
 * unchanged.
 */
package com.elveria.app.feature.story;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.elveria.lib.model.Feed;
import com.elveria.lib.model.StoryDataManager;

public class StoryPagerAdapter extends FragmentStatePagerAdapter {

    public StoryPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Feed feed;
        if (StoryModes.isSearchMode) {
            feed = StoryDataManager.getInstance().mStorySearch.get(position);
        } else {
            feed = StoryDataManager.getInstance().mStoryFeeds.get(position);
        }

        Bundle args = new Bundle();
        // The fragment receives the feed under "story" and its position under "index".
        args.putParcelable("story", feed);
        args.putInt("index", position);

        StoryFragment storyFragment = new StoryFragment();
        storyFragment.setArguments(args);
        return storyFragment;
    }

    @Override
    public int getCount() {
        if (StoryModes.isSearchMode) {
            return StoryDataManager.getInstance().mStorySearch.size();
        }

        return StoryDataManager.getInstance().mStoryFeeds.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every page fragment be rebuilt on notifyDataSetChanged, so a changed
        // list or mode does not leave old pages on screen.
        return POSITION_NONE;
    }

}
