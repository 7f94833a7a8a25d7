package com.elveria.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elveria.app.LoginActivity;
import com.elveria.app.comment.CommentActivity;
import com.elveria.app.view.ProfileDialog;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.google.gson.JsonObject;

import billions.subs.mager.R;
import host.AppDriver;

import org.junit.Before;
import org.junit.Test;

/** Comments on a story, from its menu: a subscriber's comment, the publisher's answer as the app, and their edges. */
public class CommentTest extends ChatSteps {
    String storyId;

    @Before
    public void setUp() {
        storyId = story("Harbour news");
    }

    @Test
    public void commentIsAnsweredByThePublisher() {
        AppDriver sub = start(false, "555");
        CommentActivity mine = comments(sub);
        type(mine, R.id.et_message, "Is the ferry running?");
        press(mine, "Send");
        sub.until(() -> server.store().all("comments").size() == 1, WAIT);
        stop(sub);

        AppDriver pub = start(true, null);
        final CommentActivity thread = comments(pub);
        pub.until(() -> shows(thread, "Is the ferry running?") && shows(thread, "Reader 555"), WAIT);
        type(thread, R.id.et_message, "Every hour");
        press(thread, "Send");
        pub.until(() -> server.store().all("comments").size() == 2, WAIT);
        assertEquals("1", server.store().all("comments").get(1).get("admin_id").getAsString());
        thread.findViewById(R.id.iv_user).performClick();
        pub.until(() -> dialog(thread, ProfileDialog.class) != null, WAIT);
        assertTrue(shows(dialog(thread, ProfileDialog.class).getDialog().getWindow().getDecorView(), "Reader 555"));
        stop(pub);

        sub = start(false, "555");
        final CommentActivity answered = comments(sub);
        sub.until(() -> shows(answered, "Every hour") && shows(answered, "Billions Demo"), WAIT);
    }

    @Test
    public void tenNewestFirstThenOlderOnScrollingUp() {
        AppDriver pub = start(true, null);
        for (int i = 1; i <= 12; i++) {
            ApiRepository.getInstance().saveComment("1", storyId, "1", null, "Note " + i, new ApiCallback<JsonObject>() {
            });
            final int sent = i;
            pub.until(() -> server.store().all("comments").size() == sent, WAIT);
        }
        stop(pub);
        AppDriver sub = start(false, "557");
        final CommentActivity thread = comments(sub);
        final RecyclerView list = (RecyclerView) thread.findViewById(R.id.rv_chat);
        sub.until(() -> list.getAdapter().getItemCount() > 0, WAIT);
        assertEquals(10, list.getAdapter().getItemCount());
        list.smoothScrollToPosition(0);
        sub.until(() -> list.getAdapter().getItemCount() == 12, WAIT);
    }

    @Test
    public void emptyCommentIsNotSentAndSignedOutGetsLogin() {
        AppDriver sub = start(false, "556");
        CommentActivity mine = comments(sub);
        type(mine, R.id.et_message, "   ");
        press(mine, "Send");
        sub.run(1000);
        assertEquals(0, server.store().all("comments").size());
        assertEquals("   ", ((TextView) mine.findViewById(R.id.et_message)).getText().toString());
        stop(sub);

        AppDriver guest = start(false, null);
        CommentActivity locked = comments(guest);
        assertTrue(shows(locked, locked.getString(R.string.login)) && !locked.findViewById(R.id.et_message).isShown());
        press(locked, locked.getString(R.string.login));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(locked).peekNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
