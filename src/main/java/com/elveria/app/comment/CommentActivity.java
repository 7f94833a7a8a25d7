/*
 * Shows and posts comments for one feed item. A stats request runs first; only when it reports at
 * least one comment does loadComments fetch a page. The direction argument selects the page: 0
 * replaces the list, -1 prepends older comments when the list is scrolled to the top, and 1
 * appends newer ones. Paging stops once the edge comment id equals the oldest or newest id in the
 * stats. A posted comment is shown at once and removed again if the save fails. Publisher builds
 * talk to ApiRepository and the others to BillionsApi. Requests in flight are cancelled in onStop,
 * and an interrupted first load is restarted in onStart.
 */
package com.elveria.app.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elveria.app.BillionsApplication;
import com.elveria.app.LoginActivity;
import com.elveria.app.util.AnalyticsEvents;
import com.elveria.app.util.ErrorHandler;
import com.elveria.app.util.FeatureFlags;
import com.elveria.app.util.UserCache;
import com.elveria.lib.analytic.AnalyticTracker;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.ChatStatResponse;
import com.elveria.lib.model.Comment;
import com.elveria.lib.model.CommentResponse;
import com.elveria.lib.model.Feed;
import com.elveria.lib.model.Subscriber;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.ApiConfig;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.ImageLoader;
import com.elveria.lib.util.SharedPrefs;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;

public class CommentActivity extends AppCompatActivity implements TextView.OnEditorActionListener {
    @BindView(R.id.et_message)
    EditText mEtSendMessage;

    @BindView(R.id.btn_send_message)
    TextView mBtnSendMessage;

    @BindView(R.id.chat_input)
    View mMessage;

    @BindView(R.id.rv_chat)
    RecyclerView mRvChat;

    @BindView(R.id.swipe)
    SwipeRefreshLayout mSwipeRefresh;

    String feedId;
    Feed feed;
    AppInfo appInfo;
    /**
     * The adapter holds this same list instance, so every change here must be followed by
     * notifyDataSetChanged to reach the screen.
     */
    List<Comment> comments = new ArrayList<>();
    /**
     * Holds the latest comments request; loadComments cancels it before starting another, so only
     * the newest page response is kept.
     */
    Call commentsCall;
    Call chatStatCall;
    String deviceId;
    /**
     * Filled by a successful stats load; loadComments compares its paging anchors against this
     * object's min_id and max_id.
     */
    ChatStatResponse chatStat;

    Subscriber subscriber;
    LinearLayoutManager layoutManager;

    CommentAdapter adapter;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        ButterKnife.bind(this);

        // A Feed passed as a parcelable takes precedence; the plain "story_id" extra is used only
        // when the screen is opened without one.
        feed = getIntent().getParcelableExtra("feed");
        if (feed != null) {
            feedId = feed.id;
        } else {
            feedId = getIntent().getStringExtra("story_id");
        }

        // Stays null when nobody is logged in, which makes updateInputState show a login button
        // instead of the text field.
        subscriber = SharedPrefs.getInstance().getObject(Subscriber.class);
        appInfo = AppInfo.getInstance();
        deviceId = SharedPrefs.getInstance().getString("PREF_DEVICE_ID", null);

        // The order matters: initChatBar assigns progressBar, which loadChatStat shows
        // immediately, and setupRecycler creates the adapter that every network callback notifies.
        initChatBar();

        updateInputState();
        setupRecycler();
        loadChatStat(0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A first load cancelled in onStop is started again so the list is not left empty.
        if (comments.isEmpty() && chatStatCall != null && chatStatCall.isCanceled()) {
            loadChatStat(0);
        }
    }

    @Override
    protected void onStop() {
        // Cancelling in onStop keeps callbacks from changing the list or views while the screen is
        // not visible; onStart later checks chatStatCall.isCanceled to decide whether to reload.
        if (commentsCall != null) {
            commentsCall.cancel();
        }
        if (chatStatCall != null) {
            chatStatCall.cancel();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BillionsApplication.getInstance().sendScreenView(AnalyticsEvents.screenName(feedId));
    }


    private void initChatBar() {
        View chatBar = findViewById(R.id.chat_bar);
        ImageView ivProfile = (ImageView) chatBar.findViewById(R.id.iv_profile);
        ImageView btnClose = (ImageView) chatBar.findViewById(R.id.btn_close);
        ImageView btnSwitchChat = (ImageView) chatBar.findViewById(R.id.btn_switch_chat);
        TextView tvProfile = (TextView) chatBar.findViewById(R.id.tv_profile);
        TextView tvChatType = (TextView) chatBar.findViewById(R.id.tv_chat_type);
        ImageView btnBack = (ImageView) chatBar.findViewById(R.id.btn_back);
        progressBar = (ProgressBar) chatBar.findViewById(R.id.pb);

        // Window.setStatusBarColor exists only from API 21, so older devices keep their default
        // status bar colour.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.lightGrey2));
        }

        btnSwitchChat.setVisibility(View.GONE);
        btnClose.setVisibility(View.VISIBLE);
        btnBack.setVisibility(View.GONE);

        tvProfile.setText(appInfo.getFullName());
        tvChatType.setText("Comments");

        // The cover image URL is built by joining ApiConfig.baseUrl and appInfo.cover with a
        // slash.
        ImageLoader.load((Context) this, (Object) (ApiConfig.baseUrl + "/" + appInfo.cover), ivProfile);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillionsApplication.getInstance()
                    .sendEvent(AnalyticsEvents.screenName(feedId), "Press button Close", null, null);
                CommentActivity.this.finish();
            }
        });
    }

    /**
     * onScrollStateChanged fires on each state change (drag, settle, idle), so reaching the top
     * can request older comments several times; each call cancels the previous comments request.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
        }

        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
            if (layoutManager.findFirstVisibleItemPosition() == 0) {
                loadComments(-1);
            }
        }
    };

    private void setupRecycler() {
        // Pull-to-refresh is switched off; older comments arrive only through the scroll listener.
        mSwipeRefresh.setEnabled(false);
        adapter = new CommentAdapter(comments);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRvChat.setLayoutManager(layoutManager);
        mRvChat.setAdapter(adapter);
        mRvChat.addOnScrollListener(scrollListener);
    }

    private void updateInputState() {
        // Non-publishers need both a cached Subscriber and a stored "logged_id" to write;
        // publishers always get the input field.
        if (!FeatureFlags.isPublisher && (subscriber == null || (SharedPrefs.getInstance()
            .getString("logged_id", null)) == null)) {
            mEtSendMessage.setVisibility(View.GONE);
            mBtnSendMessage.setText(getString(R.string.login));
            mBtnSendMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent login = new Intent(CommentActivity.this, LoginActivity.class);
                    // The result is handled in onActivityResult, which re-reads the subscriber and
                    // rebuilds this input state.
                    startActivityForResult(login, LoginActivity.requestCode);
                    CommentActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    BillionsApplication.getInstance()
                        .sendEvent(AnalyticsEvents.screenName(feedId), "Press button Login", null, null);
                }
            });
        } else {
            mEtSendMessage.setVisibility(View.VISIBLE);
            mBtnSendMessage.setText(getString(R.string.send));
            mEtSendMessage.setHint("Write comment here");
            mEtSendMessage.setOnEditorActionListener(this);

            mBtnSendMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMessage();
                    BillionsApplication.getInstance()
                        .sendEvent(AnalyticsEvents.screenName(feedId), "Press button Send", null, null);
                }
            });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so even a cancelled login makes the screen re-read the
        // subscriber and re-evaluate the input.
        if (requestCode == LoginActivity.requestCode) {
            subscriber = SharedPrefs.getInstance().getObject(Subscriber.class);
            updateInputState();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the keyboard action to default handling; comments are sent only
        // through the send button.
        return false;
    }

    private void sendMessage() {
        String text = mEtSendMessage.getText().toString();
        String sub_id = SharedPrefs.getInstance().getString("logged_id", null);
        // Blank text or a missing logged-in id sends nothing, and the typed text stays in the
        // field because clearing happens only after this check.
        if (text.trim().length() == 0 || TextUtils.isEmpty(sub_id)) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        mEtSendMessage.setText("");

        // The comment is appended locally with the current time before the server answers; it has
        // no id yet, and its author goes in admin_id for publishers or subscriber_id otherwise.
        final Comment comment = new Comment();
        if (FeatureFlags.isPublisher) {
            comment.admin_id = SharedPrefs.getInstance().getString("logged_id", null);
        } else {
            comment.subscriber_id = SharedPrefs.getInstance().getString("logged_id", null);
        }
        comment.comment = text;
        comment.created_at = CommonUtils.toUnixSeconds(Calendar.getInstance().getTime());
        comments.add(comment);
        adapter.notifyDataSetChanged();
        mRvChat.scrollToPosition(adapter.getItemCount() - 1);

        ApiCallback<JsonObject> callback = new ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(ResultWrapper<JsonObject> result) {
                try {
                    progressBar.setVisibility(View.GONE);
                } catch (NullPointerException e) {
                }
                ArrayList<Comment> tmp = new ArrayList<>();
                tmp.add(comment);
                fetchMissingSubscribers(tmp);

                AnalyticTracker.newInstance(getApplicationContext())
                    .markTracking(AnalyticTracker.commentType, feedId);
            }

            @Override
            public void onError(String[] errors, Throwable throwable) {
                ErrorHandler.showError(CommentActivity.this, errors, throwable);
                // On failure, the same optimistic comment object is taken back out of the list, so
                // the list returns to its earlier contents.
                comments.remove(comment);
                try {
                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                } catch (NullPointerException e) {
                }
            }
        };

        // Publishers pass the logged-in id in the argument before null and subscribers in the one
        // after it, matching the admin_id/subscriber_id choice made for the local comment.
        if (FeatureFlags.isPublisher) {
            ApiRepository.getInstance().saveComment(AppInfo.getId(),
                feedId, sub_id, null, text, callback);
        } else {
            BillionsApi.getInstance().saveComment(AppInfo.getId(),
                feedId, null, sub_id, text, callback);
        }
    }

    /**
     * Any earlier stats request is cancelled first. The direction is passed through unchanged to
     * loadComments, and a zero count leaves the list untouched without requesting comments.
     */
    private void loadChatStat(final int direction) {
        this.progressBar.setVisibility(View.VISIBLE);
        if (chatStatCall != null) {
            chatStatCall.cancel();
        }

        ApiCallback<JsonObject> callback = new ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(ResultWrapper<JsonObject> result) {
                progressBar.setVisibility(View.GONE);
                Gson gson = new Gson();
                chatStat = gson.fromJson(result.value, ChatStatResponse.class);
                if (chatStat.count > 0) {
                    loadComments(direction);
                }
            }

            @Override
            public void onError(String[] errors, Throwable throwable) {
                progressBar.setVisibility(View.GONE);
            }
        };
        if (FeatureFlags.isPublisher) {
            chatStatCall = ApiRepository.getInstance()
                .getCommentStats(AppInfo.getId(), feedId, callback);
        } else {
            chatStatCall = BillionsApi.getInstance().getCommentStats(AppInfo.getId(), feedId, callback);
        }
    }

    /**
     * Chooses a paging anchor from the current list and stops early when that anchor is already
     * the edge reported by chatStat. On success it merges the page into comments in created_at
     * order and scrolls to keep the relevant item in view.
     */
    private void loadComments(final int direction) {
        this.progressBar.setVisibility(View.VISIBLE);
        String min_id = null;
        String max_id = null;
        if (commentsCall != null) {
            commentsCall.cancel();
        }
        if (direction == 1) {
            // The newer page is anchored at the last comment's id; if that already equals the
            // newest id in the stats, there is nothing newer to load.
            max_id = comments.get(comments.size() - 1).id;
            if (max_id.equals(chatStat.max_id)) {
                this.progressBar.setVisibility(View.GONE);
                return;
            }
        } else if (direction == -1) {
            if (comments.size() == 0) {
                this.progressBar.setVisibility(View.GONE);
                return;
            }
            min_id = comments.get(0).id;
            // A first comment without an id, such as an unsaved local one, or one equal to the
            // oldest id in the stats ends backward paging.
            if (min_id == null || min_id.equals(chatStat.min_id)) {
                this.progressBar.setVisibility(View.GONE);
                return;
            }
            BillionsApplication.getInstance()
                .sendEvent(AnalyticsEvents.screenName(feedId), "Load older data", null, null);
        }
        ApiCallback<JsonObject> callback = new ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(ResultWrapper<JsonObject> result) {
                progressBar.setVisibility(View.GONE);
                Gson gson = new Gson();
                CommentResponse response = gson.fromJson(result.value, CommentResponse.class);
                // An empty page leaves the list as it was, even for direction 0, where the old
                // list is therefore not cleared.
                if (response.result == null || response.result.size() == 0) {
                    return;
                }
                if (direction == 0) {
                    comments.clear();
                }
                // Pages for the initial and older loads are sorted ascending by created_at; newer
                // pages are appended in the order the server returns them.
                if (direction != 1) {
                    Collections.sort(response.result, new Comparator() {
                        @Override
                        public int compare(Object loggingEvent1, Object loggingEvent2) {
                            return compareByCreatedAt((Comment) loggingEvent1, (Comment) loggingEvent2);
                        }

                        public int compareByCreatedAt(Comment loggingEvent1, Comment loggingEvent2) {
                            return loggingEvent1.created_at.compareTo(loggingEvent2.created_at);
                        }
                    });
                }
                if (direction == -1) {
                    // Older comments go in front of the existing ones so the list stays
                    // oldest-first.
                    comments.addAll(0, response.result);
                } else {
                    comments.addAll(response.result);
                }
                adapter.notifyDataSetChanged();
                if (direction == 0) {
                    mRvChat.scrollToPosition(adapter.getItemCount() - 1);
                } else if (direction == 1) {
                    mRvChat.scrollToPosition(adapter.getItemCount() - 1);
                } else if (direction == -1) {
                    // Scrolling to the page size lands on the item that was first before the
                    // insert; for example, after 20 older comments are prepended, position 20 is
                    // the previous top comment.
                    mRvChat.scrollToPosition(response.result.size());
                }

                fetchMissingSubscribers(response.result);
            }

            @Override
            public void onError(String[] errors, Throwable throwable) {
                progressBar.setVisibility(View.GONE);
                ErrorHandler.showError(CommentActivity.this, errors, throwable);
            }
        };

        // Subscriber info is only requested on the initial load
        boolean get_subscriber_info = direction == 0;
        // Older loads send min_id and newer loads send max_id; both are null for direction 0, so
        // the first page is requested without an anchor.
        String anchorId = direction == -1 ? min_id : max_id;
        if (FeatureFlags.isPublisher) {
            commentsCall = ApiRepository.getInstance()
                .getComments(AppInfo.getId(), feedId,
                    anchorId, false, get_subscriber_info, callback);
        } else {
            commentsCall = BillionsApi.getInstance()
                .getFormLimitComments(AppInfo.getId(), feedId,
                    anchorId, false, get_subscriber_info, callback);
        }
    }


    /**
     * Collects the subscriber ids of the given comments that are missing from UserCache, or all of
     * them when the cache is null. Comments without a subscriber_id, such as admin ones, are
     * skipped. The ids are sent as a JSON array string; on success the returned "result" object is
     * saved to the cache and the adapter is refreshed so names can appear. Errors are ignored.
     */
    private void fetchMissingSubscribers(ArrayList<Comment> comments) {
        JsonObject userCache = UserCache.getSubscriberList();
        JsonArray ids = new JsonArray();
        for (Comment item : comments) {
            String sub_id = item.subscriber_id;
            if (!TextUtils.isEmpty(sub_id)) {
                if (userCache == null) {
                    ids.add(sub_id);
                } else {
                    if (userCache.get(sub_id) == null) {
                        ids.add(sub_id);
                    }
                }
            }
        }
        // No request is made when every author is already cached.
        if (ids.size() > 0) {
            BillionsApi.getInstance().listSubscriptionsIn(AppInfo.getId(), ids.toString(), new ApiCallback<JsonObject>() {
                @Override
                public void onSuccess(ResultWrapper<JsonObject> result) {
                    UserCache.saveSubscriberList(result.value.get("result").getAsJsonObject());
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(String[] errors, Throwable throwable) {

                }
            });
        }
    }
}
