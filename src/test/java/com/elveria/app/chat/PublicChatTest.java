/*
 * Exercises a scheduled public chat from both sides, and the publisher's handling of time-up
 * pushes. The first test goes subscriber, publisher, subscriber: a question is stored and
 * answered. Its asking time is then moved back, so the time shown with the answer can be checked
 * against the reply's own timestamp. The second test keeps one publisher session open and feeds it
 * pushes through push, which calls the messaging service directly; each push brings up the end
 * dialog, and a different button is pressed each time. page finds a tab's view in the subscriber
 * screen by fragment class.
 */
package com.elveria.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.elveria.app.chat.public_chat.PublicChatPubActivity;
import com.elveria.app.chat.public_chat.PublicChatSubActivity;
import com.elveria.app.chat.public_chat.PublicChatSubAllFragment;
import com.elveria.app.chat.public_chat.PublicChatSubOwnFragment;
import com.elveria.app.firebase.FCMService;
import com.elveria.app.view.ChatTimeDialog;
import com.elveria.app.view.EndChatDialog;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import backend.Store;
import billions.subs.mager.R;
import host.AppDriver;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * A public chat session: a subscriber's question, the publisher's answer, the answer back on the
 * subscriber's side; the publisher extending and ending the session when its pushes say its time is up.
 */
public class PublicChatTest extends ChatSteps {

    @Test
    public void subscriberQuestionIsAnsweredByPublisher() {
        // Creates the session that the hub lists by title.
        session("Travel tips");

        AppDriver sub = start(false, "111");
        menu(sub, "Chat");
        final ChatActivity hub = sub.until(ChatActivity.class, WAIT);
        sub.until(() -> shows(hub, "Travel tips"), WAIT);
        press(hub, "Travel tips");
        final PublicChatSubActivity ask = sub.until(PublicChatSubActivity.class, WAIT);
        // The field appears only once the screen's content is built, so it is waited for before
        // typing.
        sub.until(() -> ask.findViewById(R.id.et_message) != null, WAIT);
        type(ask, R.id.et_message, "Which beach first?");
        ask.findViewById(R.id.btn_send_message).performClick();
        sub.until(() -> server.store().all("questions").size() == 1, WAIT);
        stop(sub);

        AppDriver pub = start(true, null);
        menu(pub, "Chat");
        final ChatActivity pubHub = pub.until(ChatActivity.class, WAIT);
        pub.until(() -> shows(pubHub, "Travel tips"), WAIT);
        press(pubHub, "Travel tips");
        final PublicChatPubActivity answer = pub.until(PublicChatPubActivity.class, WAIT);
        pub.until(() -> shows(answer, "Which beach first?"), WAIT);
        // Unanswered, it shows no answer balloon.
        View balloon = answer.findViewById(R.id.tv_answer);
        // The answer view exists with its background but stays hidden while there is no reply.
        assertTrue(balloon.getBackground() != null && !balloon.isShown());
        type(answer, R.id.et_chat, "The north one");
        answer.findViewById(R.id.btn_reply).performClick();
        // The check covers both a missing replied_at key and one present as JSON null.
        pub.until(() -> server.store().all("questions").get(0).has("replied_at")
                && !server.store().all("questions").get(0).get("replied_at").isJsonNull(), WAIT);
        JsonObject question = server.store().all("questions").get(0);
        assertEquals("The north one", question.get("reply").getAsString());
        stop(pub);

        // Asked two hours before it was answered: the answer shows the reply's time.
        JsonObject earlier = new JsonObject();
        // Moves only created_at, so the asked and answered times differ and the shown time can
        // only come from replied_at.
        earlier.addProperty("created_at", question.get("replied_at").getAsDouble() - 7200);
        server.store().update("questions", question.get("id").getAsString(), earlier);
        // replied_at is in seconds, and multiplying by 1000 gives the milliseconds Date takes; for
        // example 3600.0 becomes new Date(3600000), formatted in the default time zone.
        String answeredAt = new SimpleDateFormat("HH:mm").format(new Date((long) (question.get("replied_at").getAsDouble() * 1000)));

        sub = start(false, "111");
        menu(sub, "Chat");
        final ChatActivity hub2 = sub.until(ChatActivity.class, WAIT);
        sub.until(() -> shows(hub2, "Travel tips"), WAIT);
        press(hub2, "Travel tips");
        final PublicChatSubActivity tabs = sub.until(PublicChatSubActivity.class, WAIT);
        // Both tab fragments must be attached and show the reply before their time views are read.
        sub.until(() -> page(tabs, PublicChatSubOwnFragment.class) != null && page(tabs, PublicChatSubAllFragment.class) != null
                && shows(page(tabs, PublicChatSubOwnFragment.class), "The north one")
                && shows(page(tabs, PublicChatSubAllFragment.class), "The north one"), WAIT);
        assertTrue(shows(page(tabs, PublicChatSubAllFragment.class), "Which beach first?"));
        assertEquals(answeredAt, ((TextView) page(tabs, PublicChatSubOwnFragment.class).findViewById(R.id.time_answer)).getText());
        assertEquals(answeredAt, ((TextView) page(tabs, PublicChatSubAllFragment.class).findViewById(R.id.time_answer)).getText());
    }

    @Test
    public void publisherExtendsThenEndsTheSessionOnItsPushes() {
        String id = session("Evening talk");
        AppDriver pub = start(true, null);
        menu(pub, "Chat");
        final ChatActivity hub = pub.until(ChatActivity.class, WAIT);
        pub.until(() -> shows(hub, "Evening talk"), WAIT);
        press(hub, "Evening talk");
        final PublicChatPubActivity chat = pub.until(PublicChatPubActivity.class, WAIT);

        // On end5, the end dialog's add-time button opens the time dialog, pre-filled with the
        // session title.
        push(id, "end5");
        pub.until(() -> dialog(chat, EndChatDialog.class) != null, WAIT);
        dialog(chat, EndChatDialog.class).getView().findViewById(R.id.btn_add_time).performClick();
        pub.until(() -> dialog(chat, ChatTimeDialog.class) != null, WAIT);
        View times = dialog(chat, ChatTimeDialog.class).getView();
        assertEquals("Evening talk", ((TextView) times.findViewById(R.id.et_title)).getText().toString());
        times.findViewById(R.id.btn_save).performClick();
        // Saving the times shows on the server as modified_at moving past created_at.
        pub.until(() -> server.store().get("schedules", id).get("modified_at").getAsDouble()
                > server.store().get("schedules", id).get("created_at").getAsDouble(), WAIT);

        // On end0, ending now finishes the chat screen and stamps ended_at no later than the
        // store's clock.
        push(id, "end0");
        pub.until(() -> dialog(chat, EndChatDialog.class) != null, WAIT);
        dialog(chat, EndChatDialog.class).getView().findViewById(R.id.btn_end_now).performClick();
        pub.until(() -> chat.isFinishing(), WAIT);
        assertTrue(Store.number(server.store().get("schedules", id), "ended_at") <= Store.now());
    }

    /** A push about the session, as the messaging service receives it. */
    static void push(String session, String subtype) {
        Bundle data = new Bundle();
        data.putString("type", "public_chat");
        data.putString("subtype", subtype);
        data.putString("sch_id", session);
        // Builds and creates a fresh service for each push, then calls onMessageReceived on the
        // test thread with a RemoteMessage made from the bundle.
        Robolectric.buildService(FCMService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    static View page(PublicChatSubActivity tabs, Class<? extends Fragment> cls) {
        // Returns the view of the first fragment of that class, or null if none is attached yet,
        // which is why callers check for null first.
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.getView();
        }
        return null;
    }
}
