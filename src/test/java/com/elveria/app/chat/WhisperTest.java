/*
 * Sends a whisper from the story screen, edits it, and checks that the publisher reads the edited
 * text. The subscriber's sends are observed through the server's whispers rows. A publisher
 * session then opens the feedback screen from its own story screen.
 */
package com.elveria.app.chat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.elveria.app.comment.WhisperActivity;

import billions.subs.mager.R;
import host.AppDriver;

import org.junit.Before;
import org.junit.Test;

/** A subscriber's whisper on a story, read by the publisher among the story's feedbacks. */
public class WhisperTest extends ChatSteps {

    @Before
    public void setUp() {
        story("Harbour news");
    }

    @Test
    public void whisperReachesThePublisher() {
        AppDriver sub = start(false, "777");
        final Activity stories = sub.front();
        // The whisper field is waited for before typing, since the screen may not have built it
        // yet.
        sub.until(() -> stories.findViewById(R.id.et_whisper) != null, WAIT);
        type(stories, R.id.et_whisper, "Loved the photos");
        stories.findViewById(R.id.btn_send).performClick();
        // The edit button showing is the sign that the sent whisper has been saved.
        sub.until(() -> server.store().all("whispers").size() == 1 && stories.findViewById(R.id.btn_edit).isShown(), WAIT);
        assertEquals("Loved the photos", server.store().all("whispers").get(0).get("reply").getAsString());
        // edited right away, the same whisper changes
        stories.findViewById(R.id.btn_edit).performClick();
        type(stories, R.id.et_whisper, "Loved the harbour photos");
        stories.findViewById(R.id.btn_send).performClick();
        // Sending after edit changes the reply of row 0 in place; the count check below proves no
        // second row was made.
        sub.until(() -> "Loved the harbour photos".equals(server.store().all("whispers").get(0).get("reply").getAsString()), WAIT);
        assertEquals(1, server.store().all("whispers").size());
        stop(sub);

        AppDriver pub = start(true, null);
        final Activity pubStories = pub.front();
        // The feedback button is waited for in the same way on the publisher's screen.
        pub.until(() -> pubStories.findViewById(R.id.btn_show_feedback) != null, WAIT);
        pubStories.findViewById(R.id.btn_show_feedback).performClick();
        final WhisperActivity feedbacks = pub.until(WhisperActivity.class, WAIT);
        pub.until(() -> shows(feedbacks, "Loved the harbour photos") && shows(feedbacks, "Reader 777") && shows(feedbacks, "Feedbacks"), WAIT);
    }
}
