/*
 * Covers the single-tab chat screen shown when one kind of chat is switched off in the backend's
 * apps record. Each test sets that flag with disable before starting the app, since the screen's
 * content depends on which kind is left. The first test passes one schedule through three runs in
 * turn: the publisher sets it, a subscriber toggles notification, and the publisher starts it.
 * Each run is stopped only after topicsLoaded holds, so no late answer reaches a closed screen.
 * The last test seeds a session and a question in the backend before launch, so the card opens
 * with counts to check.
 */
package com.elveria.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elveria.app.chat.public_chat.PublicChatPubActivity;
import com.elveria.app.view.ChatTimeDialog;
import com.elveria.lib.util.SharedPrefs;
import com.elveria.lib.view.DatePickerFragment;
import com.google.gson.JsonObject;

import java.util.Calendar;

import backend.Store;
import billions.subs.mager.R;
import host.AppDriver;

import org.junit.Test;

/**
 * With one kind of chat only, the side menu's chat opens the one-tab screen: public chat there is the
 * next-session card (set the time, notify me, start now); private chat is the private chat with its bar.
 */
public class ChatSingleTest extends ChatSteps {

    @Test
    public void nextSessionIsSetAwaitedAndStarted() {
        disable("disable_private_chat");
        AppDriver pub = start(true, null);
        menu(pub, "Chat");
        final ChatSingleActivity card = pub.until(ChatSingleActivity.class, WAIT);
        pub.until(() -> shows(card, card.getString(R.string.have_not_set_live_chat)), WAIT);
        press(card, "Set time");
        pub.run(300);
        ChatTimeDialog dialog = dialog(card, ChatTimeDialog.class);
        dialog.getView().findViewById(R.id.tv_date).performClick();
        pub.run(300);
        // Tomorrow rather than today keeps the picked session time in the future for the card's
        // next-session state.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        DatePickerDialog picker = (DatePickerDialog) dialog(card, DatePickerFragment.class).getDialog();
        // Calendar months are zero-based, as are the months updateDate takes, so the fields pass
        // straight through unchanged.
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pub.run(300);
        ((TextView) dialog.getView().findViewById(R.id.et_title)).setText("Spring Q&A");
        dialog.getView().findViewById(R.id.btn_save).performClick();
        // Waits for topicsLoaded as well before stopping, per its note on answers arriving after
        // the screen is closed.
        pub.until(() -> shows(card, card.getString(R.string.next_live_chat)) && shows(card, "Start now") && topicsLoaded(card), WAIT);
        assertEquals("Spring Q&A", Store.text(server.store().all("schedules").get(0), "title"));
        // The publisher's run is closed before the subscriber's starts, so only one run's screens
        // are live at a time.
        stop(pub);

        AppDriver sub = start(false, "333");
        menu(sub, "Chat");
        final ChatSingleActivity subCard = sub.until(ChatSingleActivity.class, WAIT);
        sub.until(() -> shows(subCard, subCard.getString(R.string.do_not_notify_me)), WAIT);
        // The button shows the action not yet taken: pressing "do not notify me" switches the
        // label to "notify me".
        press(subCard, subCard.getString(R.string.do_not_notify_me));
        assertTrue(shows(subCard, subCard.getString(R.string.notify_me)));
        // The default of true means false here can only come from the app having written the
        // preference.
        assertFalse(SharedPrefs.getInstance().getBoolean("notify_public_chat", true));
        sub.until(() -> topicsLoaded(subCard), WAIT);
        stop(sub);

        // A fresh publisher run, as start clears the preferences, so the card's "Start now" must
        // come from the stored schedule.
        pub = start(true, null);
        menu(pub, "Chat");
        final ChatSingleActivity again = pub.until(ChatSingleActivity.class, WAIT);
        pub.until(() -> shows(again, "Start now"), WAIT);
        press(again, "Start now");
        pub.until(PublicChatPubActivity.class, WAIT);
        JsonObject schedule = server.store().all("schedules").get(0);
        // Starting stamps started_at on the schedule; it must not lie after the backend's current
        // time.
        assertTrue(Store.number(schedule, "started_at") <= Store.now());
    }

    @Test
    public void privateOnlyOpensThePrivateChatWithItsBar() {
        disable("disable_public_chat");
        AppDriver sub = start(false, "444");
        menu(sub, "Chat");
        final ChatSingleActivity single = sub.until(ChatSingleActivity.class, WAIT);
        sub.until(() -> shows(single, single.getString(R.string.private_chat)), WAIT);
        // The message field being shown is what marks the private chat's bar as present on the
        // single screen.
        assertTrue(single.findViewById(R.id.et_message).isShown());
        single.findViewById(R.id.btn_back).performClick();
        sub.until(() -> single.isFinishing(), WAIT);
    }

    @Test
    public void replyFromTheCardUpdatesItsTopics() {
        disable("disable_private_chat");
        // The session and its question are made in the backend before the app starts, so the
        // card's first load already counts one unanswered question.
        ask(session("Live Q&A"), "666", "Any tickets left?");
        AppDriver pub = start(true, null);
        menu(pub, "Chat");
        final ChatSingleActivity card = pub.until(ChatSingleActivity.class, WAIT);
        pub.until(() -> shows(card, "GO!") && shows(card, "0 Answered") && shows(card, "1 Questions"), WAIT);
        press(card, "GO!");
        final PublicChatPubActivity chat = pub.until(PublicChatPubActivity.class, WAIT);
        pub.until(() -> shows(chat, "Any tickets left?"), WAIT);
        type(chat, R.id.et_chat, "A few");
        chat.findViewById(R.id.btn_reply).performClick();
        // Waits until the backend holds the reply, so the card has an answer to count after the
        // chat closes.
        pub.until(() -> Store.text(server.store().all("questions").get(0), "reply") != null, WAIT);
        chat.findViewById(R.id.btn_close).performClick();
        // Back on the card the user scrolls its topics, which shows them as reloaded by the reply.
        pub.until(() -> pub.front() == card, WAIT);
        ((RecyclerView) card.findViewById(R.id.topic_list)).smoothScrollToPosition(0);
        // The count moves from "0 Answered" to "1 Answered" only once the card has reloaded its
        // topics.
        pub.until(() -> shows(card, "1 Answered"), WAIT);
    }

    /** The card's topics are in: the screen may close (an answer arriving after it closed would meet its cleared views). */
    static boolean topicsLoaded(ChatSingleActivity card) {
        // The progress bar being gone marks the topics as loaded.
        return card.findViewById(R.id.pBar).getVisibility() == View.GONE;
    }

    /**
     * Sets the named flag to true on the apps record with id "1", before any run starts in the
     * test.
     */
    void disable(String chat) {
        JsonObject changes = new JsonObject();
        changes.addProperty(chat, true);
        server.store().update("apps", "1", changes);
    }
}
