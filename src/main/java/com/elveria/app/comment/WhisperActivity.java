/*
 * Runs one feed's whisper thread: it loads a statistics summary, then pages of replies, shows them
 * through ReplyAdapter, and lets non-publishers post new ones. onCreate reads the "feed" extra and
 * stored user data, builds the bar, input and list, then calls loadChatStat, whose success calls
 * loadComments only when the reported count is positive. The comments list here is the very object
 * the adapter shows, so every load, send or rollback edits it and then calls notifyDataSetChanged.
 * chatStat's min and max ids bound paging, and onStop cancels both in-flight calls while onStart
 * retries a first load that was cancelled.
 */
package com.elveria.app.comment;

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
import com.elveria.app.util.AnalyticsEvents;
import com.elveria.app.util.ErrorHandler;
import com.elveria.app.util.FeatureFlags;
import com.elveria.app.util.UserCache;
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

public class WhisperActivity extends AppCompatActivity implements TextView.OnEditorActionListener {
    // Load directions passed to loadChatStat / loadComments
    private static final int LOAD_MODE_INITIAL = 0;
    private static final int LOAD_MODE_NEWER = 1;
    /**
     * Also selects prepending, the scroll-anchor rule and the "Load older data" event in
     * loadComments.
     */
    private static final int LOAD_MODE_EARLIER = -1;

    @BindView(R.id.et_message)
    EditText mEtSendMessage;
    /**
     * Not bound by annotation; setupChatBar assigns it from the chat bar, so it is null until
     * then.
     */
    ProgressBar progressBar;
    @BindView(R.id.btn_send_message)
    TextView mBtnSendMessage;
    @BindView(R.id.chat_input)
    View mMessage;
    @BindView(R.id.rv_chat)
    RecyclerView mRvChat;
    @BindView(R.id.swipe)
    SwipeRefreshLayout mSwipeRefresh;

    /**
     * Passed to ReplyAdapter as-is, so edits here appear after a notify call.
     */
    List<Comment> comments = new ArrayList<>();
    ReplyAdapter adapter;
    LinearLayoutManager layoutManager;
    Feed feed;
    Subscriber subscriber;
    AppInfo appInfo;
    /**
     * Set by loadChatStat; loadComments reads its max_id and min_id, so paging relies on a stat
     * load having succeeded.
     */
    ChatStatResponse chatStat;
    String deviceId;

    /**
     * Each keeps the latest request of its kind so a new load or onStop can cancel it.
     */
    Call commentsCall;
    Call statCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        ButterKnife.bind(this);
        // feed.id keys every request and every analytics screen name below.
        feed = getIntent().getExtras().getParcelable("feed");
        subscriber = SharedPrefs.getInstance().getObject(Subscriber.class);
        appInfo = AppInfo.getInstance();
        deviceId = SharedPrefs.getInstance().getString("PREF_DEVICE_ID", null);
        // setupChatBar must run before loadChatStat because it assigns progressBar, which
        // loadChatStat shows at once.
        setupChatBar();
        setupInput();
        setupRecyclerView();
        loadChatStat(LOAD_MODE_INITIAL);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A first load cancelled in onStop is started again so the list is not left empty.
        if (comments.isEmpty() && statCall != null && statCall.isCanceled()) {
            loadChatStat(LOAD_MODE_INITIAL);
        }
    }

    @Override
    protected void onStop() {
        // Both requests are cancelled on stop; onStart checks statCall's cancelled state to decide
        // on a retry.
        if (commentsCall != null) {
            commentsCall.cancel();
        }
        if (statCall != null) {
            statCall.cancel();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BillionsApplication.getInstance().sendScreenView(AnalyticsEvents.feedScreenName(feed.id));
    }

    private void setupChatBar() {
        View chatBar = findViewById(R.id.chat_bar);
        ImageView profileImage = (ImageView) chatBar.findViewById(R.id.iv_profile);
        ImageView closeButton = (ImageView) chatBar.findViewById(R.id.btn_close);
        ImageView switchButton = (ImageView) chatBar.findViewById(R.id.btn_switch_chat);
        TextView profileName = (TextView) chatBar.findViewById(R.id.tv_profile);
        TextView feedbackLabel = (TextView) chatBar.findViewById(R.id.tv_chat_type);
        ImageView backButton = (ImageView) chatBar.findViewById(R.id.btn_back);
        progressBar = (ProgressBar) chatBar.findViewById(R.id.pb);

        // setStatusBarColor exists from API 21, so older devices keep their default status bar
        // colour.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.lightGrey2));
        }
        // In this screen the bar offers only the close button.
        switchButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
        profileName.setText(appInfo.getFullName());
        feedbackLabel.setText("Feedbacks");

        ImageLoader.load(this, ApiConfig.baseUrl + "/" + appInfo.cover, profileImage);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillionsApplication.getInstance().sendEvent(AnalyticsEvents.feedScreenName(feed.id),
                        "Press button Close", null, null);
                finish();
            }
        });
    }

    private void setupRecyclerView() {
        // Pull-to-refresh is off; older pages come from scrollListener instead.
        mSwipeRefresh.setEnabled(false);
        adapter = new ReplyAdapter(comments);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        mRvChat.setLayoutManager(layoutManager);
        mRvChat.setAdapter(adapter);
        mRvChat.addOnScrollListener(scrollListener);
    }

    private void setupInput() {
        // Publishers get no input bar, so only subscribers can type here.
        if (FeatureFlags.isPublisher) {
            mMessage.setVisibility(View.GONE);

        } else {
            mEtSendMessage.setHint("Write message here");
            mEtSendMessage.setOnEditorActionListener(this);
            mBtnSendMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMessage();
                    BillionsApplication.getInstance().sendEvent(AnalyticsEvents.feedScreenName(feed.id),
                            "Press button Send", null, null);
                }
            });
        }

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the editor action unhandled, so its default behaviour runs and
        // sending happens only through the button.
        return false;
    }

    private void sendMessage() {
        String message = mEtSendMessage.getText().toString();
        // Whitespace-only text is ignored; the untrimmed text is what gets sent.
        if (message.trim().length() != 0) {
            progressBar.setVisibility(View.VISIBLE);
            mEtSendMessage.setText("");
            final Comment comment = new Comment();

            // The logged-in id goes into admin_id or subscriber_id by role, which decides how
            // ReplyAdapter names the row.
            if (FeatureFlags.isPublisher) {
                comment.admin_id  = SharedPrefs.getInstance().getString("logged_id", null);
            } else {
                comment.subscriber_id = SharedPrefs.getInstance().getString("logged_id", null);
            }

            // Stored in reply because ReplyAdapter displays that field.
            comment.reply = message;
            // Stamped with the current time in seconds so the new row has a time and day heading
            // at once.
            comment.created_at = CommonUtils.toUnixSeconds(Calendar.getInstance().getTime());
            // Added before the server answers so it shows immediately; onError takes it out again.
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

                }

                @Override
                public void onError(String[] messages, Throwable error) {
                    ErrorHandler.showError(WhisperActivity.this, messages, error);
                    // A failed send removes the local comment and redraws, so no unsent row
                    // remains.
                    comments.remove(comment);
                    try {
                        adapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                    } catch (NullPointerException e) {

                    }

                }
            };
            // Publishers post through ApiRepository with their admin id; others go through
            // BillionsApi with the subscriber loaded in onCreate.
            if (FeatureFlags.isPublisher) {
                String adminId  = SharedPrefs.getInstance().getString("logged_id", null);
                ApiRepository.getInstance().saveWhisper(AppInfo.getId(), feed.id, adminId, null, message, callback);
            } else {
                BillionsApi.getInstance().saveWhisper(AppInfo.getId(), feed.id, null, subscriber.id, message, null, callback);
            }
        }
    }

    private void loadChatStat(final int direction) {
        progressBar.setVisibility(View.VISIBLE);
        // A new stat request replaces any still running.
        if (statCall != null) {
            statCall.cancel();
        }
        ApiCallback<JsonObject> callback = new ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(ResultWrapper<JsonObject> result) {
                progressBar.setVisibility(View.GONE);
                Gson gson = new Gson();
                chatStat = gson.fromJson(result.value, ChatStatResponse.class);
                // A count of zero loads nothing, leaving the list as it is.
                if (chatStat.count > 0) {
                    loadComments(direction);
                }
            }

            @Override
            public void onError(String[] messages, Throwable error) {
                // Stat errors only hide the spinner; no message is shown.
                progressBar.setVisibility(View.GONE);
            }
        };
        if (FeatureFlags.isPublisher) {
            statCall = ApiRepository.getInstance().getWhisperStats(AppInfo.getId(), feed.id, callback);
        } else {
            statCall = BillionsApi.getInstance().getWhisperStats(AppInfo.getId(), feed.id, callback);
        }
    }

    private void loadComments(final int direction) {
        progressBar.setVisibility(View.VISIBLE);
        // Stays null for the initial load, which asks for the first set with isFirstSet true.
        String lastId = null;
        boolean isFirstSet;
        if (commentsCall != null) {
            commentsCall.cancel();
        }
        switch (direction) {
            case LOAD_MODE_INITIAL:
                isFirstSet = true;
                break;
            case LOAD_MODE_NEWER:
                // Newer pages continue after the last shown id; if that already equals max_id
                // there is nothing newer and no request is sent.
                lastId = comments.get(comments.size() - 1).id;
                if (lastId.equals(chatStat.max_id)) {
                    progressBar.setVisibility(View.GONE);
                    return;
                }
                isFirstSet = false;
                break;
            case LOAD_MODE_EARLIER:
                // Earlier pages need a first comment to use as the anchor.
                if (comments.size() == 0) {
                    progressBar.setVisibility(View.GONE);
                    return;
                }
                lastId = comments.get(0).id;
                // A null id, which sendMessage never sets, or an id equal to min_id ends paging;
                // e.g. min_id "5" and first id "5" means the oldest is already shown.
                if (lastId == null || lastId.equals(chatStat.min_id)) {
                    progressBar.setVisibility(View.GONE);
                    return;
                }
                BillionsApplication.getInstance().sendEvent(AnalyticsEvents.feedScreenName(feed.id),
                        "Load older data", null, null);
                isFirstSet = false;
                break;
            // Any other value loads with no anchor and isFirstSet false.
            default:
                lastId = null;
                isFirstSet = false;
                break;
        }

        ApiCallback<JsonObject> callback = new ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(ResultWrapper<JsonObject> result) {
                progressBar.setVisibility(View.GONE);
                Gson gson = new Gson();
                CommentResponse commentData = gson.fromJson(result.value, CommentResponse.class);

                // A missing or empty result changes nothing, so an empty older page leaves the
                // list and scroll as they were.
                if (commentData.result != null && commentData.result.size() != 0) {
                    if (direction == LOAD_MODE_INITIAL) {
                        // The initial load replaces the whole list, including comments added
                        // locally by sendMessage.
                        comments.clear();
                    }

                    if (direction != LOAD_MODE_NEWER) {
                        // Initial and earlier pages are sorted oldest first by created_at; newer
                        // pages are appended in the order received.
                        Collections.sort(commentData.result, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                return compareByDate((Comment) o1, (Comment) o2);
                            }

                            public int compareByDate(Comment one, Comment two) {
                                return one.created_at.compareTo(two.created_at);
                            }
                        });
                    }

                    if (direction == LOAD_MODE_EARLIER) {
                        // Earlier pages go to the front so the list stays oldest first.
                        comments.addAll(0, commentData.result);
                    } else {
                        comments.addAll(commentData.result);
                    }

                    adapter.notifyDataSetChanged();
                    if (direction == LOAD_MODE_INITIAL) {
                        mRvChat.scrollToPosition(adapter.getItemCount() - 1);
                    } else if (direction == LOAD_MODE_NEWER) {
                        mRvChat.scrollToPosition(adapter.getItemCount() - 1);
                    } else if (direction == LOAD_MODE_EARLIER) {
                        // After prepending, the index equal to the page size holds the row that
                        // was first before; e.g. 20 older rows put the old top row at 20.
                        mRvChat.scrollToPosition(commentData.result.size());
                    }
                    // Only this page's senders are checked against UserCache.
                    fetchMissingSubscribers(commentData.result);
                }

            }

            @Override
            public void onError(String[] messages, Throwable error) {
                progressBar.setVisibility(View.GONE);
                // Unlike stat failures, comment failures are reported through ErrorHandler.
                ErrorHandler.showError(WhisperActivity.this, messages, error);
            }
        };
        if (FeatureFlags.isPublisher) {
            commentsCall = ApiRepository.getInstance().getWhispers(AppInfo.getId(), feed.id, lastId, false, isFirstSet, callback);
        } else {
            commentsCall = BillionsApi.getInstance().getFormLimitWhispers(AppInfo.getId(), feed.id, lastId, false, isFirstSet, callback);
        }
    }

    /**
     * Gathers sender ids from the given page that UserCache has no entry for and asks for them all
     * in one request; the parameter shadows the comments field.
     */
    private void fetchMissingSubscribers(ArrayList<Comment> comments) {
        JsonObject cachedData = UserCache.getSubscriberList();
        JsonArray ids = new JsonArray();

        for (Comment comment : comments) {
            String id = comment.subscriber_id;
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            if (cachedData == null) {
                ids.add(id);
            } else {
                // The cache is a JsonObject keyed by subscriber id, so a missing key means not yet
                // fetched; an id in two comments of the page is added twice.
                if (cachedData.get(id) == null) {
                    ids.add(id);
                }
            }
        }

        if (ids.size() > 0) {
            // The ids go as JSON array text, e.g. ["12","34"].
            BillionsApi.getInstance().listSubscriptionsIn(AppInfo.getId(), ids.toString(), new ApiCallback<JsonObject>() {
                @Override
                public void onSuccess(ResultWrapper<JsonObject> result) {
                    // Saves the "result" object and redraws every row so names and avatars use the
                    // new entries.
                    UserCache.saveSubscriberList(result.value.get("result").getAsJsonObject());
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(String[] messages, Throwable error) {

                }
            });
        }
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Runs on every scroll state change while row 0 is visible; repeats are absorbed
            // because loadComments cancels its previous call and stops at min_id.
            if (layoutManager.findFirstVisibleItemPosition() == 0) {
                loadComments(LOAD_MODE_EARLIER);
            }
        }
    };
}
