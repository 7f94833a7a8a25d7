/*
 * Checks the private chat between one subscriber and the publisher, and the merge rule of the
 * inbox store. The conversation test alternates sessions: the subscriber sends through sendFirst,
 * which waits for the first private_chats row. The publisher then opens that chat from the hub's
 * private tab and replies, and the subscriber reopens it and sees both messages. privateTab is the
 * shared way into the hub, and chat and list build the one-element inputs that the store test
 * feeds to saveAll.
 */
package com.elveria.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.elveria.app.chat.private_chat.PrivateChatPubActivity;
import com.elveria.app.feature.privatechat.PrivateChatStore;
import com.elveria.lib.model.PrivateChat;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;

import billions.subs.mager.R;
import host.AppDriver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A private message from a subscriber to the publisher and the reply back; the premium check; the inbox store's rule. */
public class PrivateChatTest extends ChatSteps {

    @Test
    public void privateMessageGoesBothWays() {
        AppDriver sub = start(false, "222");
        sendFirst(sub, "Is the shop open today?");
        stop(sub);

        AppDriver pub = start(true, null);
        final ChatActivity inbox = privateTab(pub);
        pub.until(() -> shows(inbox, "Is the shop open today?"), WAIT);
        // Pressing the inbox row by its last message opens the conversation with that subscriber.
        press(inbox, "Is the shop open today?");
        final PrivateChatPubActivity chat = pub.until(PrivateChatPubActivity.class, WAIT);
        pub.until(() -> shows(chat, "Is the shop open today?"), WAIT);
        type(chat, R.id.et_message, "Yes, until nine");
        chat.findViewById(R.id.btn_send_message).performClick();
        pub.until(() -> server.store().all("private_chats").size() == 2, WAIT);
        // Row 1 is the reply; admin_id "1" marks it as the publisher's.
        assertEquals("1", server.store().all("private_chats").get(1).get("admin_id").getAsString());
        stop(pub);

        sub = start(false, "222");
        final ChatActivity again = privateTab(sub);
        sub.until(() -> shows(again, "Yes, until nine") && shows(again, "Is the shop open today?"), WAIT);
    }

    /** The subscriber's first private message, sent from the hub's private tab until the server has it. */
    private ChatActivity sendFirst(AppDriver sub, String text) {
        ChatActivity hub = privateTab(sub);
        type(hub, R.id.et_message, text);
        hub.findViewById(R.id.btn_send_message).performClick();
        // Exactly one row is expected, so sendFirst must send the first private message of a test.
        sub.until(() -> server.store().all("private_chats").size() == 1, WAIT);
        return hub;
    }

    @Test
    public void theFirstMessageStaysWhenTheReaderScrollsUp() {
        AppDriver sub = start(false, "224");
        ChatActivity hub = sendFirst(sub, "Hello, anyone there?");
        assertTrue(shows(hub, "Hello, anyone there?"));
        // A drag down on the list at its top asks for older messages while the sent one has no id yet.
        RecyclerView list = (RecyclerView) hub.findViewById(R.id.rv_chat);
        // All three events share the down time t; the move goes 200 pixels down, from y 50 to 250,
        // a pull at the top of the list.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 250, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 250, 0));
        // Gives the older-messages request time to finish; the sent message must still be shown
        // afterwards.
        sub.run(1000);
        assertTrue(shows(hub, "Hello, anyone there?"));
    }

    @Test
    public void premiumPrivateChatAsksAnUnsubscribedReaderToSubscribe() {
        JsonObject premium = new JsonObject();
        premium.addProperty("premium_private_chat", true);
        // Turns on premium private chat for app "1" before the subscriber session starts.
        server.store().update("apps", "1", premium);
        AppDriver sub = start(false, "223");
        final ChatActivity hub = privateTab(sub);
        sub.until(() -> shows(hub, hub.getString(R.string.you_need_to_subscribe)), WAIT);
        // Subscriber 223 gets the subscribe prompt and button, and the message field stays hidden.
        assertTrue(shows(hub, hub.getString(R.string.subscribe)) && !hub.findViewById(R.id.et_message).isShown());
    }

    @Test
    public void inboxStoreTakesALastMessageThatDiffersInTextOrTime() {
        // Works on the store directly and is cleared first, so chats from earlier tests do not
        // count.
        PrivateChatStore store = PrivateChatStore.getInstance(RuntimeEnvironment.getApplication());
        store.deleteAll();
        store.saveAll(list(chat("7", "ok", 100.0)));
        store.markAsRead("7");
        // The same text and time again leave the row read.
        store.saveAll(list(chat("7", "ok", 100.0)));
        assertFalse(store.getChatBySubscriberId("7").unread);

        // A later time replaces the row and marks it unread again.
        store.saveAll(list(chat("7", "ok", 200.0)));
        assertEquals(200.0, store.getChatBySubscriberId("7").created_at, 0);
        assertTrue(store.getChatBySubscriberId("7").unread);

        store.markAsRead("7");
        // The same time with other text also replaces the row and marks it unread.
        store.saveAll(list(chat("7", "thanks", 200.0)));
        assertEquals("thanks", store.getChatBySubscriberId("7").chat);
        assertTrue(store.getChatBySubscriberId("7").unread);
        // Cleared again so later tests start empty.
        store.deleteAll();
    }

    static PrivateChat chat(String subscriber, String text, Double at) {
        PrivateChat chat = new PrivateChat();
        chat.subscriber_id = subscriber;
        chat.chat = text;
        chat.created_at = at;
        // Both times get the same value, so a test that changes the time changes both together.
        chat.modified_at = at;
        return chat;
    }

    static ArrayList<PrivateChat> list(PrivateChat chat) {
        // Copies the one chat into a resizable ArrayList; singletonList alone is fixed-size.
        return new ArrayList<>(Collections.singletonList(chat));
    }

    /** The chat hub from the side menu, on its private tab. */
    static ChatActivity privateTab(AppDriver driver) {
        menu(driver, "Chat");
        ChatActivity hub = driver.until(ChatActivity.class, WAIT);
        // Short runs let the hub lay out before the tab is chosen and let the tab's content load
        // after it; index 1 is the private tab.
        driver.run(500);
        ((TabLayout) hub.findViewById(R.id.tab_chat)).getTabAt(1).select();
        driver.run(500);
        return hub;
    }
}
