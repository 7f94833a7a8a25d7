/*
 * Drives the event feature through the real screens against the test server. Events are seeded
 * through the repository's simple-event save, then listed, added, edited, deleted and copied. The
 * helpers share the `app` driver and the `server` store: `seconds` gives the epoch seconds that
 * stored fields are compared against, `pick` walks the date dialog and then the time dialog that a
 * start or end field opens, and `stored` reads the first saved story. Subscriber tests seed as
 * publisher first, then clear FeatureFlags.isPublisher before signing the subscriber in.
 */
package com.elveria.app.feature.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import billions.subs.mager.R;

import com.elveria.app.CommerceBase;
import com.elveria.app.util.FeatureFlags;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.ResultWrapper;
import com.google.gson.JsonObject;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Events from the side menu: the list on both sides, the publisher's add, edit and delete, the subscriber's copy. */
public class EventTest extends CommerceBase {

    /**
     * Uses the default time zone and the fixed month and year, so the result matches what the app
     * stores only while both sides format in the same zone; for example, day 5 at 19:30 gives that
     * instant's millis divided by 1000.0.
     */
    static double seconds(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(2027, Calendar.MARCH, day, hour, minute, 0);
        // Calendar.set leaves the current milliseconds in place, so without this the value would
        // carry a fraction and the exact (delta 0) comparisons would fail.
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000.0;
    }

    /** An event as the publisher's event screen saves it (the story save for events). */
    void event(String title, int day) {
        Calendar start = Calendar.getInstance();
        // The cast back to millis loses nothing, because seconds() always yields whole seconds.
        start.setTimeInMillis((long) (seconds(day, 19, 30) * 1000));
        Calendar end = (Calendar) start.clone();
        // The end is always two hours after the start, which is why the edit test expects 21:30
        // for a 19:30 event.
        end.add(Calendar.HOUR_OF_DAY, 2);
        // A one-element array lets the anonymous callback set a flag that this method polls; only
        // onSuccess sets it, so a failed save leaves it false until the 5000 ms wait runs out.
        final boolean[] done = new boolean[1];
        ApiRepository.getInstance().saveSimpleEvent("1", null, title, start.getTime(), end.getTime(), "Alun-alun",
                false, null, "now", null, null, null, null, null, null, null, null, new ApiCallback<JsonObject>() {
                    @Override
                    public void onSuccess(ResultWrapper<JsonObject> result) {
                        done[0] = true;
                    }
                });
        app.until(() -> done[0], 5000);
    }

    /** Picks a date, then a time, through the pickers the view opens. */
    void pick(Activity screen, int view, int day, int hour, int minute) {
        click(screen, view);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2027, Calendar.MARCH, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date callback run so that the time dialog exists before it is fetched as the
        // latest dialog.
        app.run(200);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.run(200);
    }

    JsonObject stored() {
        // Index 0 is the only story in every test that reads it, since each seeds or adds just one
        // event.
        return server.store().all("stories").get(0);
    }

    @Test
    public void subscriberListsUpcomingEventsNewestFirst() {
        publisher();
        event("Food festival", 5);
        event("Night market", 20);
        FeatureFlags.isPublisher = false;
        subscriber("2222");
        openFromMenu("Event");
        shows("Food festival");
        // Rows come back later day first under one month header, each followed by its place, all
        // joined by "|".
        assertEquals("Event|March, 2027|Night market|Mar 20, 2027|Alun-alun|Food festival|Mar 05, 2027|Alun-alun|", texts());
    }

    @Test
    public void publisherAddsAnEvent() {
        publisher();
        click(openFromMenu("Event"), R.id.btn_right);
        Activity add = app.until(AddEventActivity.class, 5000);
        ((EditText) add.findViewById(R.id.et_title)).setText("Food festival");
        ((EditText) add.findViewById(R.id.et_location)).setText("Alun-alun");
        pick(add, R.id.tv_start, 5, 19, 30);
        pick(add, R.id.tv_end, 5, 22, 0);
        assertEquals("Event|Food festival|Starts|Fri, Mar 05 2027 19:30|Ends|Fri, Mar 05 2027 22:00|Alun-alun|Save|", texts());
        click(add, R.id.btn_save);
        app.until(EventListActivity.class, 5000);
        shows("Food festival");
        assertEquals("Event|March, 2027|Food festival|Mar 05, 2027|Alun-alun|", texts());
        // A delta of 0 works because both values are whole minutes counted in whole seconds.
        assertEquals(seconds(5, 19, 30), stored().get("event_start").getAsDouble(), 0);
        assertEquals(seconds(5, 22, 0), stored().get("event_end").getAsDouble(), 0);
    }

    @Test
    public void publisherEditsAnEvent() {
        publisher();
        event("Food festival", 5);
        click(openFromMenu("Event"), "Food festival");
        Activity edit = app.until(AddEventActivity.class, 5000);
        assertEquals("Event|Food festival|Starts|Fri, Mar 05 2027 19:30|Ends|Fri, Mar 05 2027 21:30|Alun-alun|Save|", texts());
        ((EditText) edit.findViewById(R.id.et_title)).setText("Food festival II");
        pick(edit, R.id.tv_start, 6, 18, 0);
        click(edit, R.id.btn_save);
        app.until(EventListActivity.class, 5000);
        shows("Food festival II");
        // Saving an edit rewrites the same story instead of adding one.
        assertEquals(1, server.store().all("stories").size());
        assertEquals(seconds(6, 18, 0), stored().get("event_start").getAsDouble(), 0);
    }

    @Test
    public void publisherDeletesAnEvent() {
        publisher();
        event("Food festival", 5);
        Activity list = openFromMenu("Event");
        shows("Food festival");
        RecyclerView events = list.findViewById(R.id.EventRecycleView);
        events.getChildAt(0).findViewById(R.id.menu).performClick();
        // Gives the popup menu time to appear before its item is clicked.
        app.run(300);
        clickPopup("Delete");
        dialogWith("Delete Event").findViewById(R.id.btn_yes).performClick();
        shows("No event");
        // The deleted story stays in the store with its flag set, so stored() still finds it.
        assertTrue(stored().get("is_deleted").getAsBoolean());
    }

    @Test
    public void subscriberCopiesAnEvent() {
        publisher();
        event("Food festival", 5);
        FeatureFlags.isPublisher = false;
        subscriber("2222");
        click(openFromMenu("Event"), "Food festival");
        Activity copy = app.until(AddEventActivity.class, 5000);
        click(copy, "Copy");
        app.until(EventListActivity.class, 5000);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Food festival\nFri, Mar 05 2027 19:30 - Fri, Mar 05 2027 21:30\nAlun-alun",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying only fills the clipboard; the store still holds just the seeded story.
        assertEquals(1, server.store().all("stories").size());
    }
}
