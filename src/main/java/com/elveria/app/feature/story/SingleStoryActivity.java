/*
 * Shows one story in a StoryFragment, taking its Feed either straight from the launching intent or
 * from a server lookup. loadStory picks the source. A "story_id" extra or a data URI starts a
 * lookup, and otherwise the parcelable "feed" extra is shown as is. A lookup runs only when the
 * subscriber id equals the app's own id and the story id is all digits. Its result is parsed into
 * the shared StoryDataManager search list, and the first entry becomes the shown feed. A failed
 * request shows a message panel, and the panel's retry button runs loadStory again.
 */
package com.elveria.app.feature.story;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elveria.app.comment.CommentActivity;
import com.elveria.app.util.ErrorHandler;
import com.elveria.app.util.FeatureFlags;
import com.elveria.app.view.floatingbuttonmenu.FloatingMenuView;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.Feed;
import com.elveria.lib.model.StoryDataManager;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.SharedPrefs;
import com.google.gson.JsonObject;

import java.util.List;

public class SingleStoryActivity extends AppCompatActivity implements FloatingMenuView.MarginProvider {
    @BindView(R.id.layout_message)
    View mLayoutMessage;
    @BindView(R.id.tv_message)
    TextView mTvMessage;
    @BindView(R.id.progressBar)
    View mProgressBar;

    /**
     * The story passed to StoryFragment; it is set before each showStoryFragment call.
     */
    Feed feed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_story_single);
        ButterKnife.bind(this);

        loadStory();
    }

    private void loadStory() {
        String storyId = getIntent().getStringExtra("story_id");
        // A non-empty story_id extra takes priority, and the data URI is read only when that extra
        // is empty.
        if (!TextUtils.isEmpty(storyId) || getIntent().getData() != null) {

            String subscriberId = null;
            if (!TextUtils.isEmpty(storyId)) {
                // This uses the same publisher rule that isOwnStoryId checks, so an extra-supplied
                // id passes the owner check whenever it is numeric.
                subscriberId = FeatureFlags.isPublisher ? AppInfo.getId() : FeatureFlags.DEFAULT_APP_ID;
            } else if (getIntent().getData() != null) {
                try {
                    List<String> segments = getIntent().getData().getPathSegments();

                    // The last two path segments are read as subscriber id, then story id: a path
                    // /s/42/1007 gives subscriberId "42" and storyId "1007". With fewer than two
                    // segments the lookup throws, the exception is caught, and subscriberId stays
                    // null.
                    subscriberId = segments.get(segments.size() - 2);
                    storyId = segments.get(segments.size() - 1);
                } catch (Exception ex) {
                    // invalid path; the id checks below reject it
                }
            }

            // Both checks must pass or only a not-found toast appears. A null id fails
            // isNumericId.
            if (isOwnStoryId(subscriberId) && isNumericId(storyId)) {

                setLoading(true);

                ApiCallback<JsonObject> callback = new ApiCallback<JsonObject>() {
                    @Override
                    public void onSuccess(ResultWrapper<JsonObject> result) {
                        StoryDataManager manager = StoryDataManager.getInstance();
                        // The response fills mStorySearch, and only its first element is used.
                        manager.parseStorySearch(result.value, true);

                        if (manager.mStorySearch.size() > 0) {
                            feed = manager.mStorySearch.get(0);
                            showStoryFragment();

                            // The comment screen is opened only after the lookup, because it is
                            // handed the fetched feed.
                            if (getIntent().getBooleanExtra("comment", false)) {
                                Intent intent = new Intent(asActivity(), CommentActivity.class);
                                intent.putExtra("feed", feed);
                                startActivity(intent);
                            }

                        } else {
                            CommonUtils.showToast(asActivity(), R.string.no_story_found);
                        }

                        // Both success branches and onError clear the progress bar.
                        setLoading(false);
                    }

                    @Override
                    public void onError(String[] messages, Throwable throwable) {
                        String message = ErrorHandler.getErrorMessage(asActivity(), messages, throwable);
                        mTvMessage.setText(message);
                        mLayoutMessage.setVisibility(View.VISIBLE);

                        setLoading(false);
                    }
                };


                // Builds a one-element JSON-style array string. storyId is known to be all digits
                // here, so "1007" becomes ["1007"] with nothing to escape.
                String ids = "[\"" + storyId + "\"]";
                if (FeatureFlags.isPublisher)
                    ApiRepository.getInstance().listByStoryIds(subscriberId, ids, callback);
                else {
                    // The stored device id is null if none was saved, and it is passed along as
                    // is.
                    String deviceId = SharedPrefs.getInstance().getString("PREF_DEVICE_ID", (String) null);
                    BillionsApi.getInstance().listStoriesIn(subscriberId, ids, deviceId, callback);
                }

            } else {
                CommonUtils.showToast(asActivity(), R.string.no_story_found);
            }
        } else {
            // Without an id or URI, the feed comes from the parcelable extra; it is null when that
            // extra is absent.
            feed = getIntent().getParcelableExtra("feed");
            showStoryFragment();

        }
    }

    @OnClick(R.id.btn_retry)
    public void OnClick(View v) {
        // Hides the error panel first, so a new failure can show it again.
        mLayoutMessage.setVisibility(View.GONE);
        loadStory();
    }

    private boolean isNumericId(String id) {
        return !TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id);
    }

    /**
     * True only for a numeric id equal to the current subscriber id chosen by
     * FeatureFlags.isPublisher.
     */
    private boolean isOwnStoryId(String id) {
        return isNumericId(id) && TextUtils.equals(id, FeatureFlags.isPublisher ? AppInfo.getId() : FeatureFlags.DEFAULT_APP_ID);
    }

    private void setLoading(boolean loading) {
        mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    private void showStoryFragment() {
        Bundle arguments = new Bundle();
        arguments.putParcelable("story", this.feed);
        StoryFragment fragment = new StoryFragment();
        fragment.setArguments(arguments);

        // commitAllowingStateLoss lets this run from the network callback even after the activity
        // has saved its state.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .commitAllowingStateLoss();
    }

    private Activity asActivity() {
        return this;
    }

    /**
     * Fixed 32 dp right and bottom margins for FloatingMenuView.
     */
    @Override
    public int getRightMarginDp() {
        return 32;
    }

    @Override
    public int getBottomMarginDp() {
        return 32;
    }

    /**
     * Finishes the activity whichever view is passed.
     */
    public void onClick(View view) {
        finish();
    }
}
