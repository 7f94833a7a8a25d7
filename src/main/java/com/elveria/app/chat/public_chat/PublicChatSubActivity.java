/*
 * Shows a public chat to a subscriber as two swipeable pages, own chat and all chat, once a login
 * check passes. onCreate reads the chat id and topic, fills the chat bar and starts checkLogin. A
 * logged-in result builds the pager at once; otherwise LoginActivity is started, and its result
 * either builds the pager or closes the screen. loginPending and restartLogin carry an interrupted
 * check across onStop and onStart so it runs again. A local auth receiver logs the user out, and
 * resumes, clicks and swipes are sent as analytics events keyed by the chat id.
 */
package com.elveria.app.chat.public_chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.elveria.app.BillionsApplication;
import com.elveria.app.LoginActivity;
import com.elveria.app.util.AnalyticsEvents;
import com.elveria.app.util.ErrorHandler;
import com.elveria.app.util.IntentExtras;
import com.elveria.app.util.UserCache;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.TopicList;
import com.elveria.lib.util.ApiConfig;
import com.elveria.lib.util.ImageLoader;

import retrofit2.Call;

public class PublicChatSubActivity extends AppCompatActivity {
    // ------------------------------>> Variables
    AppInfo appInfo;
    TopicList topic;
    /**
     * Schedule id from the launching intent, also the key for analytics screen names.
     */
    public String chatId;
    // Calls
    Call loginCall;
    /**
     * Created only by setupTabs, so it stays null until a login path succeeds.
     */
    ChatPagerAdapter pagerAdapter;
    float lastX = 0f;
    /**
     * Reference x that onTouchEvent compares each raw x against.
     */
    float startX = 0f;
    /**
     * Set true by whichever login path succeeds.
     */
    boolean loggedIn;
    /**
     * True while checkLogin's request is outstanding; onStop copies it into restartLogin.
     */
    boolean loginPending;
    boolean restartLogin;
    // ------------------------------>> Views
    public     ProgressBar       progressBar;
    @BindView(R.id.btn_own_chat) TextView  mBtnOwnChat;
    @BindView(R.id.btn_all_chat) TextView  mBtnAllChat;
    @BindView(R.id.tv_topic) TextView  mTvTopic;
    @BindView(R.id.vp_chat) ViewPager mViewPager;

    // ------------------------------>> Inherited Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_chat_sub);
        ButterKnife.bind(this);

        appInfo = AppInfo.getInstance();

        Bundle extras = getIntent().getExtras();
        // Extras must be present; the topic may be absent and then hides the topic line.
        chatId = extras.getString(IntentExtras.schId);
        topic = extras.getParcelable(IntentExtras.chatTopic);

        // init views
        initViews();

        // Needs progressBar, which initViews has just assigned.
        checkLogin();

        if (topic != null && !TextUtils.isEmpty(topic.title)) {
            mTvTopic.setVisibility(View.VISIBLE);
            mTvTopic.setText(topic.title);
        } else {
            mTvTopic.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, not only the first.
        BillionsApplication.getInstance().sendScreenView(AnalyticsEvents.screenName(chatId));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered for the shared auth action on each start and removed in onStop, so a logout
        // is seen only while visible.
        IntentFilter intentFilter = new IntentFilter("intent.filter.auth");
        LocalBroadcastManager.getInstance(this).registerReceiver(authReceiver, intentFilter);
        if (restartLogin) {
            restartLogin = false;
            checkLogin();
        }
    }

    @Override
    protected void onStop() {
        // Recorded before the cancel so onStart knows a check was in flight and reruns it.
        restartLogin = loginPending;
        if(loginCall != null) loginCall.cancel();
        if (authReceiver != null) LocalBroadcastManager.getInstance(this).unregisterReceiver(authReceiver);
        super.onStop();
    }

    // ------------------------------>> Private Methods
    private void initViews() {
        // Get all views
        View chatBar = findViewById(R.id.chat_bar);
        ImageView profileImage = chatBar.findViewById(R.id.iv_profile);
        ImageView closeBtn = chatBar.findViewById(R.id.btn_close);
        ImageView chatSwitchBtn = chatBar.findViewById(R.id.btn_switch_chat);
        TextView profileName = chatBar.findViewById(R.id.tv_profile);
        TextView chatType = chatBar.findViewById(R.id.tv_chat_type);
        ImageView backBtn = chatBar.findViewById(R.id.btn_back);
        progressBar = chatBar.findViewById(R.id.pb);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.lightGrey2));

        // Prepare data
        chatSwitchBtn.setVisibility(View.GONE);
        closeBtn.setVisibility(View.VISIBLE);
        backBtn.setVisibility(View.GONE);
        profileName.setText(appInfo.getFullName());
        chatType.setText("Public Chat");
        ImageLoader.load((Context) this, (Object) (ApiConfig.baseUrl + "/" + appInfo.cover), profileImage);
    }

    private void setupTabs() {
        // Own chat is page 0 and starts highlighted with white at alpha 50 of 255; onPageSelected
        // moves the highlight.
        mBtnOwnChat.setBackgroundColor(Color.argb(50, 255, 255, 255));
        mBtnAllChat.setBackground(null);
        // setup view pager here
        pagerAdapter = new ChatPagerAdapter(getSupportFragmentManager());
        // Each call builds a new adapter and adds another page listener.
        mViewPager.setAdapter(pagerAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 highlights the all-chat button; the adapter has only
                // pages 0 and 1.
                if (position == 0) {
                    mBtnOwnChat.setBackgroundColor(Color.argb(50, 255, 255, 255));
                    mBtnAllChat.setBackground(null);
                } else {
                    mBtnOwnChat.setBackground(null);
                    mBtnAllChat.setBackgroundColor(Color.argb(50, 255, 255, 255));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs for every touch event reaching the activity. A raw x more than 30 px right of
        // startX logs a right swipe, more than 30 px left logs a left swipe. E.g. startX 100 and
        // raw x 140 gives right, and 80 gives none.
        float sensitivity = 30;
        if ((startX + sensitivity) < event.getRawX()) {
            // swiping right
            BillionsApplication.getInstance().sendEvent(AnalyticsEvents.screenName(chatId), "Swipe right", null, null);

        } else if ((startX - sensitivity) > event.getRawX()) {
            // swiping left
            BillionsApplication.getInstance().sendEvent(AnalyticsEvents.screenName(chatId), "Swipe left", null, null);
        }

        return super.onTouchEvent(event);
    }

    @Optional
    @OnClick({R.id.btn_own_chat, R.id.btn_all_chat, R.id.btn_close})
    public void actionClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                finish();
                break;
            case R.id.btn_own_chat:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.btn_all_chat:
                mViewPager.setCurrentItem(1);
                break;
        }
        // Sent for every listed click, including close after finish() has been called.
        BillionsApplication.getInstance().sendEvent(AnalyticsEvents.screenName(chatId), AnalyticsEvents.getViewLabel(view), null, null);
    }

    private void checkLogin() {
        progressBar.setVisibility(View.VISIBLE);
        // Cancels an earlier check so only one callback updates loginPending and the tabs.
        if(loginCall != null) loginCall.cancel();
        loginPending = true;
        loginCall = UserCache.checkLogin(AppInfo.getId(), new UserCache.LoginCallback() {
            @Override
            public void onLoginChecked(boolean isLoggedIn) {
                loginPending = false;
                progressBar.setVisibility(View.GONE);

                if(isLoggedIn) {
                    loggedIn = isLoggedIn;
                    setupTabs();
                } else {
                    Intent intent = new Intent(PublicChatSubActivity.this, LoginActivity.class);
                    // Request code 1256 is matched in onActivityResult.
                    startActivityForResult(intent, 1256);
                }
            }

            @Override
            public void onError(String[] errors, Throwable throwable) {
                loginPending = false;
                progressBar.setVisibility(View.GONE);
                // Neither tabs nor the login screen open on error; the spinner hides and the error
                // is shown.
                ErrorHandler.showError(PublicChatSubActivity.this, errors, throwable);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 1256) {
            // Any other result, such as backing out of login, closes this screen.
            if(resultCode == RESULT_OK) {
                loggedIn = true;
                setupTabs();
            } else {
                finish();
            }
        }
    }

    private class ChatPagerAdapter extends FragmentStatePagerAdapter {
        public ChatPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentStatePagerAdapter keeps and restores the pages' saved state, so getItem only
            // builds fresh instances.
            return position == 0 ? new PublicChatSubOwnFragment() : new PublicChatSubAllFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    private BroadcastReceiver authReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String mainName = intent.getStringExtra("type");
            String subName = intent.getStringExtra("subtype");

            try {
                // A missing "type" extra, or a missing "subtype" when type is auth, throws on the
                // comparison; the catch swallows it, so the broadcast is ignored.
                if (mainName.equalsIgnoreCase("auth") && subName.equalsIgnoreCase("logout")) {
                    ErrorHandler.logout(PublicChatSubActivity.this);
                }
            } catch (NullPointerException e) {
            }
        }
    };
}
