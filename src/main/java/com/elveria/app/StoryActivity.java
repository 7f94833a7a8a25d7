/*
 * Hosts the stories fragment, the side menu and the publisher's add menu, and ties them together
 * through local broadcasts handled by one receiver that lives from onCreate to onDestroy. Every
 * touch passes through dispatchTouchEvent first, which takes over gestures that open, drag or
 * close the side menu before any child sees them. Back closes the side menu, then the add menu,
 * then an open story, before leaving the screen. For a signed-in subscriber, FreeTrialApi reports
 * back through onTrialAvailable, onClaimed and onError.
 */
package com.elveria.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import billions.subs.mager.R;

import com.elveria.app.chat.ChatActivity;
import com.elveria.app.feature.event.AddEventActivity;
import com.elveria.app.feature.live_stream.LiveStreamingActivity;
import com.elveria.app.feature.side_menu.SideMenuFragment;
import com.elveria.app.feature.story.StoriesFragment;
import com.elveria.app.feature.story.StoriesGridFragment;
import com.elveria.app.feature.story.StoryModes;
import com.elveria.app.feature.story.search.SearchStoryFragment;
import com.elveria.app.feature.story_maker.StoryMakerUtil;
import com.elveria.app.fragment.StoryBrowserFragment;
import com.elveria.app.util.ErrorHandler;
import com.elveria.app.util.FeatureFlags;
import com.elveria.app.util.FreeTrialApi;
import com.elveria.app.util.IntentExtras;
import com.elveria.app.view.AddMenuView;
import com.elveria.app.view.FreeTrialDialog;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.FreeTrial;
import com.elveria.lib.util.SharedPrefs;

/**
 * The main screen: the stories (the pager feed, or the grid or list the app info's collection_type
 * asks for), the side menu behind them, dragged from the left edge, and the publisher's add menu.
 */
public class StoryActivity extends AppCompatActivity implements AddMenuView.AddMenuListener, FreeTrialApi.TrialCallback {

    /**
     * Created on the first launch, or found again in its container after recreation; the receiver,
     * the touch handling and back all use it.
     */
    SideMenuFragment sideMenu;
    AddMenuView addMenu;
    View content;
    /**
     * reading and browsing together decide whether the add menu shows. dragging is true from a
     * down event that began a menu drag until that gesture's up or cancel.
     */
    boolean reading, browsing, dragging;

    /**
     * Handles the local broadcasts registered in onCreate; each action acts on views or fragments
     * of this activity.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("search_open_categories")) {
                SearchStoryFragment search = findSearch();
                if (search != null) search.openCategories();
            } else if (action.equals("search_open_bundle")) {
                // Opened without BUNDLES_CUSTOM_ITEMS, so all bundles are listed.
                startActivity(new Intent(StoryActivity.this, BundlesActivity.class));
            } else if (action.equals("ACTION_DOUBLE_CLICK_COVER")) {
                sideMenu.openMenu();
            } else if (action.equals("ACT_READING_DETAIL")) {
                // The browser sends action 1 with is_browsing; the story pages send is_read.
                if (intent.getIntExtra(IntentExtras.action, 0) == 1)
                    browsing = intent.getBooleanExtra(IntentExtras.isBrowsing, false);
                else
                    reading = intent.getBooleanExtra(IntentExtras.isRead, false);
                // Example: for a publisher, reading set to true hides the menu until later
                // broadcasts set both flags false again.
                addMenu.setVisibility(FeatureFlags.isPublisher && !reading && !browsing ? View.VISIBLE : View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story);
        content = findViewById(R.id.fl_content);
        addMenu = (AddMenuView) findViewById(R.id.add_menu);

        // Only on the first creation. After recreation the fragment manager restores the
        // fragments, and adding them again would stack a second copy.
        if (savedInstanceState == null) {
            String type = AppInfo.getInstance().getFeatures().collection_type;
            Fragment stories;
            Bundle args = new Bundle();
            // "list" selects layout mode 1 and "grid" mode 0, and only these two get a
            // SearchStoryFragment in fl_search. Any other value, null included, gives the pager
            // feed, with the push id passed on.
            if ("grid".equals(type) || "list".equals(type)) {
                stories = new StoriesGridFragment();
                args.putInt(StoriesGridFragment.LAYOUT_MODE_KEY, "list".equals(type) ? 1 : 0);
                getSupportFragmentManager().beginTransaction().add(R.id.fl_search, new SearchStoryFragment()).commit();
            } else {
                stories = new StoriesFragment();
                args.putString(IntentExtras.pushId, getIntent().getStringExtra(IntentExtras.pushId));
            }
            stories.setArguments(args);
            sideMenu = new SideMenuFragment();
            // commitNow adds the fragments before the next line runs, so the side menu is in place
            // when setMenuView is called.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_stories, stories)
                    .add(R.id.fl_side_menu, sideMenu)
                    .commitNow();
        } else {
            sideMenu = (SideMenuFragment) getSupportFragmentManager().findFragmentById(R.id.fl_side_menu);
        }
        // content is the view the menu moves aside; its translationX later tells a touch on the
        // content from a touch on the menu.
        sideMenu.setMenuView(content);

        addMenu.setClickListener(this);
        addMenu.setVisibility(FeatureFlags.isPublisher ? View.VISIBLE : View.GONE);

        IntentFilter filter = new IntentFilter("search_open_categories");
        filter.addAction("search_open_bundle");
        filter.addAction("ACTION_DOUBLE_CLICK_COVER");
        filter.addAction("ACT_READING_DETAIL");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        // A signed-in subscriber is offered the app's free trial until it is claimed.
        if (savedInstanceState == null && !FeatureFlags.isPublisher && SharedPrefs.getInstance().getString("logged_id", null) != null)
            FreeTrialApi.checkTrial(this);
    }

    /**
     * Called back by FreeTrialApi.checkTrial, which runs only on the first creation of a signed-in
     * subscriber's screen.
     */
    @Override
    public void onTrialAvailable(FreeTrial trial) {
        FreeTrialDialog dialog = new FreeTrialDialog();
        Bundle args = new Bundle();
        // The dialog reads the trial from its arguments under "ft", so the trial survives the
        // dialog's own recreation.
        args.putParcelable("ft", trial);
        dialog.setArguments(args);
        dialog.setListener(new FreeTrialDialog.FreeTrialListener() {
            @Override
            public void onClaim() {
                FreeTrialApi.claimBonus(StoryActivity.this);
            }
        });
        // The answer may come after the screen was left: the offer waits for its return.
        getSupportFragmentManager().beginTransaction().add(dialog, "free_trial").commitAllowingStateLoss();
    }

    @Override
    public void onClaimed() {
        // The claimed days count from now: the subscription state is read again.
        FreeTrialApi.checkExpiry(new FreeTrialApi.ResultCallback() {
            // Both callbacks are empty, so the check's result is not used on this screen.
            @Override
            public void onExpiryChecked(boolean isSubscribed) {
            }

            @Override
            public void onError(String[] errors, Throwable t) {
            }
        });
    }

    @Override
    public void onError(String[] errors, Throwable t) {
        ErrorHandler.showError(this, errors, t);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super, so no broadcast reaches a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /** The search of the grid screen, or the one inside the feed's story browser (expanded to show it). */
    SearchStoryFragment findSearch() {
        // In grid or list mode the search sits in fl_search. In the feed it is a child of the
        // StoryBrowserFragment inside the stories fragment, and that browser is expanded first
        // when hidden so the search is shown.
        Fragment search = getSupportFragmentManager().findFragmentById(R.id.fl_search);
        if (search == null) {
            Fragment stories = getSupportFragmentManager().findFragmentById(R.id.fl_stories);
            StoryBrowserFragment browser = (StoryBrowserFragment) stories.getChildFragmentManager().findFragmentById(R.id.frg_story_browser);
            if (!browser.isShowing())
                browser.expand(0);
            search = browser.getChildFragmentManager().findFragmentById(R.id.fragment_search);
        }
        return (SearchStoryFragment) search;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A drag can start only while the add menu is collapsed and the side menu accepts
                // the touch point. Returning true keeps the whole gesture from the children.
                dragging = !addMenu.isExpanded() && sideMenu.canStartDrag(ev.getRawX(), ev.getRawY());
                if (dragging) {
                    sideMenu.revealMenu();
                    return true;
                }
                // A touch on the content left showing beside the open menu closes the menu.
                if (sideMenu.isMenuOpen() && ev.getRawX() >= content.getTranslationX()) {
                    // Example: with content shifted 300 px right, a down at raw x 320 lands here
                    // and is consumed, while one at x 100 lies on the menu and reaches it.
                    sideMenu.closeMenu();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    sideMenu.dragMenu(ev);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Reset before settling, so the next gesture starts fresh.
                    dragging = false;
                    sideMenu.settleMenu(true, ev, false);
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Each press undoes only the topmost open layer.
        if (sideMenu.isMenuOpen()) {
            sideMenu.closeMenu();
        } else if (addMenu.isExpanded()) {
            addMenu.setExpanded(false);
        } else if (StoryModes.isReading) {
            // The open story slides its cover back.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_BACK_PRESS"));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The story pages and the bookmarks send the login screen from this activity.
        if (requestCode == 1256 && resultCode == RESULT_OK) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("NOTIFY_LOGIN"));
        }
    }

    @Override
    public void onClick() {
    }

    @Override
    public void onMenuItemSelected(AddMenuView.AddMenuType menuItem) {
        // The menu collapses first, whatever the choice. STORY, VIDEO and POLLING open the cover
        // maker, each with its own value.
        addMenu.setExpanded(false);
        if (menuItem == AddMenuView.AddMenuType.STORY) {
            startActivity(StoryMakerUtil.createCoverIntent(this, -1));
        } else if (menuItem == AddMenuView.AddMenuType.VIDEO) {
            startActivity(StoryMakerUtil.createCoverIntent(this, -2));
        } else if (menuItem == AddMenuView.AddMenuType.POLLING) {
            startActivity(StoryMakerUtil.createCoverIntent(this, -3));
        } else if (menuItem == AddMenuView.AddMenuType.EVENT) {
            startActivity(new Intent(this, AddEventActivity.class));
        } else if (menuItem == AddMenuView.AddMenuType.CHAT) {
            ChatActivity.launch(this);
        } else if (menuItem == AddMenuView.AddMenuType.LIVE) {
            LiveStreamingActivity.start(this);
        }
    }
}
