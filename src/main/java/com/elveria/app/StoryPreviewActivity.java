/*
 * Builds an unsaved Feed from the extras and shows it through a StoryFragment with is_preview set,
 * replacing whatever fills the empty container.
 */
package com.elveria.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import billions.subs.mager.R;

import com.elveria.app.feature.story.StoryFragment;
import com.elveria.app.view.AddMenuView;
import com.elveria.lib.model.Feed;

/**
 * Shows the story being made as a reader would see it: the "story" extra (PostStoryItem list, cover
 * first) becomes the content of a Feed shown by a StoryFragment in preview mode. The "menu" extra
 * (AddMenuView.AddMenuType) marks a poll, so its options get the poll footer.
 */
public class StoryPreviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);

        Feed feed = Feed.newInstance();
        feed.contentArray = getIntent().getParcelableArrayListExtra("story");
        // Not saved yet: the cover shows today's date.
        feed.created_at = System.currentTimeMillis() / 1000d;
        // Enum constants keep their identity through serialization, so == works here. Without the
        // extra the result is null, and the story is not a poll.
        if (getIntent().getSerializableExtra("menu") == AddMenuView.AddMenuType.POLLING) {
            feed.question_type = "poll";
        }

        Bundle arguments = new Bundle();
        arguments.putParcelable("story", feed);
        arguments.putBoolean("is_preview", true);
        StoryFragment fragment = new StoryFragment();
        fragment.setArguments(arguments);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.empty_view, fragment)
                .commit();
    }
}
