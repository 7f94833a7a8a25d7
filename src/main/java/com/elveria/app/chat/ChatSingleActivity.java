/*
 * Chooses one chat fragment from the "is_public" intent extra and commits it into R.id.empty_view
 * of the empty layout. About 100 ms later it looks up R.id.chat_bar and styles it if it is
 * present. commit() only schedules the transaction, so views the fragment adds are not in the
 * hierarchy when onCreate returns. The delayed lookup gives the transaction time to run first.
 */
package com.elveria.app.chat;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import com.elveria.app.BillionsApplication;
import com.elveria.app.chat.private_chat.PrivateChatSubFragment;
import com.elveria.app.fragment.ChatFragment;
import com.elveria.app.util.AnalyticsEvents;
import com.elveria.app.util.FeatureFlags;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.util.ImageLoader;
import com.elveria.lib.util.ApiConfig;

/**
 * Hosts one chat screen in R.id.empty_view: the next-session card with the topic list when the
 * "is_public" extra is true, otherwise the private chat list chosen by FeatureFlags.isPublisher.
 */
public class ChatSingleActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);

        // A missing extra reads as false, so the private branch is the default.
        final boolean isPublic = getIntent().getBooleanExtra("is_public", false);
        FragmentManager mgr = getSupportFragmentManager();
        FragmentTransaction trn = mgr.beginTransaction();

        if (isPublic) {
            trn.replace(R.id.empty_view, new ChatFragment());
        } else {
            // Publishers get PrivateChatListPubFragment and everyone else PrivateChatSubFragment;
            // both branches replace into the same container.
            if (FeatureFlags.isPublisher) trn.replace(R.id.empty_view, new PrivateChatListPubFragment());
            else trn.replace(R.id.empty_view, new PrivateChatSubFragment());
        }
        trn.commit();

        // A no-argument Handler binds to the calling thread's looper, here the main thread, so the
        // runnable may touch views.
        final Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The bar is styled for private mode exactly when the public fragment was not
                // chosen.
                updateChatBar(!isPublic);
            }
        }, 100);
    }

    /**
     * Does nothing if R.id.chat_bar is absent. Private mode hides the switch, close and progress
     * views and shows a dark bar with the user's name and cover image. Both modes then set the
     * status bar colour, show the back button and reveal the bar.
     */
    private void updateChatBar(final boolean isPrivate) {
        View mBar = findViewById(R.id.chat_bar);
        if (mBar != null) {
            if (isPrivate) {
                ImageView mIvProfile = (ImageView) mBar.findViewById(R.id.iv_profile);
                ImageView mBtnClose = (ImageView) mBar.findViewById(R.id.btn_close);
                ImageView mBtnSwitchChat = (ImageView) mBar.findViewById(R.id.btn_switch_chat);
                TextView mTvProfile = (TextView) mBar.findViewById(R.id.tv_profile);
                TextView mTvChatType = (TextView) mBar.findViewById(R.id.tv_chat_type);
                View mProgressBar = mBar.findViewById(R.id.pb);

                mBtnSwitchChat.setVisibility(View.GONE);
                mBtnClose.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                mBar.setBackgroundResource(R.color.black_333333);
                mTvProfile.setTextColor(Color.WHITE);
                mTvChatType.setText(getString(R.string.private_chat));
                mTvProfile.setText(AppInfo.getInstance().getFullName());
                // The image path is the base URL, a slash and the cover value, so base "B" and
                // cover "c.png" give "B/c.png".
                ImageLoader.load((Context) ChatSingleActivity.this, (Object) (ApiConfig.baseUrl +  "/" +AppInfo.getInstance().cover), mIvProfile);
            }
            // Window.setStatusBarColor exists only from API 21 (Lollipop), so older devices keep
            // the default colour.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ContextCompat.getColor(ChatSingleActivity.this, isPrivate ? R.color.black_333333 : R.color.gray_d2d2d2));
            }
            View mBtnBack = mBar.findViewById(R.id.btn_back);
            mBtnBack.setVisibility(View.VISIBLE);
            mBtnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event category follows the same choice as onCreate: public chat, else
                    // publisher or subscriber private chat.
                    BillionsApplication.getInstance().sendEvent(!isPrivate ? AnalyticsEvents.PUBLIC_CHAT: (FeatureFlags.isPublisher? AnalyticsEvents.PRIVATE_CHAT_PUB: AnalyticsEvents.PRIVATE_CHAT_SUB), "Press button Close", null, null);
                    finish();
                }
            });
            mBar.setVisibility(View.VISIBLE);
        }

    }
}
