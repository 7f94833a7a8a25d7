/*
 * Drives a publisher through the chat hub opened from the side menu, checking each step both on
 * screen and in the backend's store. The test waits on visible texts through the shared steps,
 * then reads the schedules records to confirm what the session dialog saved. topicMenu reaches the
 * edit and delete actions through the popup that a topic's menu button opens.
 */
package com.elveria.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.widget.ListView;
import android.widget.EditText;

import com.elveria.app.view.ChatTimeDialog;

import billions.subs.mager.R;
import host.AppDriver;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** The chat hub from the side menu: its two tabs, and the publisher's chat sessions added, renamed and deleted. */
public class ChatHubTest extends ChatSteps {

    @Test
    public void publisherAddsRenamesAndDeletesASession() {
        AppDriver driver = start(true, null);
        menu(driver, "Chat");
        final ChatActivity hub = driver.until(ChatActivity.class, WAIT);
        // "0 Topic(s)" shows once the empty topic list has loaded, so the tab checks below run on
        // a settled screen.
        driver.until(() -> shows(hub, "0 Topic(s)"), WAIT);
        assertTrue(shows(hub, "Public") && shows(hub, "Private"));

        hub.findViewById(R.id.btn_add_session).performClick();
        // Gives the dialog fragment time to show, since dialog only returns fragments whose dialog
        // already exists.
        driver.run(300);
        ChatTimeDialog add = dialog(hub, ChatTimeDialog.class);
        ((EditText) add.getView().findViewById(R.id.et_title)).setText("Ask me anything");
        add.getView().findViewById(R.id.btn_save).performClick();
        // All three texts must appear together: the new title, the total count and the Public tab
        // label carrying its count of one.
        driver.until(() -> shows(hub, "1 Topic(s)") && shows(hub, "Ask me anything") && shows(hub, "Public (1)"), WAIT);
        assertEquals("Ask me anything", server.store().all("schedules").get(0).get("title").getAsString());

        topicMenu(hub, "Edit");
        driver.run(300);
        ChatTimeDialog edit = dialog(hub, ChatTimeDialog.class);
        EditText title = (EditText) edit.getView().findViewById(R.id.et_title);
        // The edit dialog is checked to open prefilled with the saved title before it is
        // overwritten.
        assertEquals("Ask me anything", title.getText().toString());
        title.setText("Ask me more");
        edit.getView().findViewById(R.id.btn_save).performClick();
        driver.until(() -> shows(hub, "Ask me more") && shows(hub, "1 Topic(s)"), WAIT);

        topicMenu(hub, "Delete");
        driver.until(() -> !shows(hub, "Ask me more"), WAIT);
        // The schedule record is still at index 0 after deleting, so deletion is checked as the
        // is_deleted flag on it rather than as removal.
        assertTrue(server.store().all("schedules").get(0).get("is_deleted").getAsBoolean());
    }

    /** Picks an entry of the first topic's popup menu. */
    static void topicMenu(ChatActivity hub, String entry) {
        hub.findViewById(R.id.mMenuBtn).performClick();
        // Runs the queued main-thread work so the popup opened by the click exists before it is
        // looked up.
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) shadowOf(hub.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches by menu item title; the loop does not stop after a match, so every item with
            // that title is clicked.
            if (entry.equals(((MenuItem) list.getAdapter().getItem(i)).getTitle())) list.performItemClick(null, i, i);
        }
    }
}
