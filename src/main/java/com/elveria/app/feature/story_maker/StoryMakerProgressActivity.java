/*
 * Shows the progress of a story upload. While started, it listens for four upload broadcasts and
 * updates a message, a percentage and a progress bar. On failure it reveals a retry button, which
 * restarts UploadService with the draft id this screen was opened with.
 */
package com.elveria.app.feature.story_maker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elveria.app.feature.story_maker.upload.UploadService;

public class StoryMakerProgressActivity extends AppCompatActivity {
    @BindView(R.id.tv_progress)
    TextView mTVProgress;
    @BindView(R.id.tv_message)
    TextView mTVMessage;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.btn_retry)
    TextView mBtnRetry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_maker_progress);
        ButterKnife.bind(this);

        // Defaults to -1 when the intent has no "draft_id"; retryUpload sends whatever value is
        // stored here.
        draftId = getIntent().getIntExtra("draft_id", -1);

    }

    int draftId;

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered in onStart and unregistered in onStop, so broadcasts sent
        // while the screen is stopped are not shown.
        IntentFilter filter = new IntentFilter("POST.STORY.PROGRESS");
        filter.addAction("upload.story.ACTION_PROGRESS");
        filter.addAction("upload.story.ACTION_FAILED");
        filter.addAction("upload.story.ACTION_COMPLETED");

        registerReceiver(progressReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(progressReceiver);
    }

    /**
     * Every broadcast first resets the view to the running state, with the retry button hidden and
     * the bar visible. A missing progress shows as "0 %", and 42 shows as "42 %". FAILED and
     * COMPLETED then overwrite both texts and hide the bar, and only FAILED shows the retry
     * button.
     */
    BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            int progress = intent.getIntExtra("progress", 0);

            mBtnRetry.setVisibility(View.GONE);
            mTVMessage.setText(message);
            mTVProgress.setText(String.valueOf(progress) + " %");
            mProgressBar.setVisibility(View.VISIBLE);
            if (intent.getAction().equals("upload.story.ACTION_FAILED")) {
                mTVMessage.setText("Upload story failed");
                mTVProgress.setText("FAILED");
                mBtnRetry.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.INVISIBLE);

            } else if (intent.getAction().equals("upload.story.ACTION_COMPLETED")) {
                mTVMessage.setText("Upload story success");
                mTVProgress.setText("DONE");
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        }
    };

    @OnClick({R.id.btn_retry, R.id.btn_close})
    public void click(View view) {
        if (view.getId() == R.id.btn_close) {
            finish();
        } else if (view.getId() == R.id.btn_retry) {
            retryUpload();
        }
    }

    /**
     * Starts UploadService again with the stored draft id; the service reports progress through
     * the broadcasts above.
     */
    void retryUpload() {
        Intent intent = new Intent(this, UploadService.class);
        intent.putExtra("draft_id", draftId);
        startService(intent);

    }
}
