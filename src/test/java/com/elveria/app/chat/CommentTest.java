/*
 * Runs comment threads on one story across separate app starts. Each start takes a publisher flag
 * and a reader id, or null for the publisher or a signed-out guest, and each stop ends that run,
 * so one test can act as a reader, then the publisher, then the reader again. Results are checked
 * through the test server's "comments" collection and the text the comment screen shows. Waits use
 * until with the shared WAIT limit, so a post is stored before the app stops. The map test also
 * places an address in GeocoderHost so the publisher's profile dialog can name the reader's place.
 */
package com.elveria.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elveria.app.LoginActivity;
import com.elveria.app.MapActivity;
import com.elveria.app.ProfileActivity;
import com.elveria.app.StoryActivity;
import com.elveria.app.comment.CommentActivity;
import com.elveria.app.view.ProfileDialog;
import com.elveria.lib.model.Subscriber;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.util.SharedPrefs;
import com.google.gson.JsonObject;

import java.util.Locale;

import billions.subs.mager.R;
import host.AppDriver;
import host.GeocoderHost;

import org.junit.Before;
import org.junit.Test;

/** Comments on a story, from its menu: a subscriber's comment, the publisher's answer as the app, and their edges. */
public class CommentTest extends ChatSteps {
    /**
     * Created anew before each test; the bulk test posts to it straight through the repository.
     */
    String storyId;

    @Before
    public void setUp() {
        storyId = story("Harbour news");
    }

    @Test
    public void commentIsAnsweredByThePublisher() {
        // The reader id shows up on the publisher's side as "Reader 555", which is how the
        // commenter is recognised there.
        AppDriver sub = start(false, "555");
        CommentActivity mine = comments(sub);
        type(mine, R.id.et_message, "Is the ferry running?");
        press(mine, "Send");
        // Waits until exactly one comment is stored before stopping, so the post is not cut off by
        // the stop.
        sub.until(() -> server.store().all("comments").size() == 1, WAIT);
        stop(sub);

        AppDriver pub = start(true, null);
        final CommentActivity thread = comments(pub);
        pub.until(() -> shows(thread, "Is the ferry running?") && shows(thread, "Reader 555"), WAIT);
        type(thread, R.id.et_message, "Every hour");
        press(thread, "Send");
        pub.until(() -> server.store().all("comments").size() == 2, WAIT);
        // The answer sent from the publisher side is stored with an admin_id, so it shows as the
        // app's comment rather than a reader's.
        assertEquals("1", server.store().all("comments").get(1).get("admin_id").getAsString());
        thread.findViewById(R.id.iv_user).performClick();
        // Tapping the commenter's avatar opens a ProfileDialog. The wait lets it attach before its
        // views are read.
        pub.until(() -> dialog(thread, ProfileDialog.class) != null, WAIT);
        assertTrue(shows(dialog(thread, ProfileDialog.class).getDialog().getWindow().getDecorView(), "Reader 555"));
        stop(pub);

        sub = start(false, "555");
        final CommentActivity answered = comments(sub);
        sub.until(() -> shows(answered, "Every hour") && shows(answered, "Billions Demo"), WAIT);
    }

    @Test
    public void aPlacePickedOnTheMapShowsInTheCommentersProfile() {
        AppDriver sub = start(false, "558");
        // The stored Subscriber is edited and saved back, so the app holds Jakarta and its
        // coordinates before the profile opens.
        Subscriber me = SharedPrefs.getInstance().getObject(Subscriber.class);
        // The place they had before: Jakarta, kept by the server and in the app.
        JsonObject jakarta = new JsonObject();
        jakarta.addProperty("city", "Jakarta");
        jakarta.addProperty("country", "Indonesia");
        // The server gets only city and country. The coordinates exist only in the local copy, and
        // they are what the map is opened at.
        server.store().update("subscribers", me.id, jakarta);
        me.lat = "-6.2";
        me.lng = "106.8";
        me.city = "Jakarta";
        me.country = "Indonesia";
        SharedPrefs.getInstance().putObject(me, Subscriber.class);
        StoryActivity stories = openMenu(sub);
        stories.findViewById(R.id.iv_photo).performClick();
        ProfileActivity profile = sub.until(ProfileActivity.class, WAIT);
        profile.findViewById(R.id.tv_location).performClick();
        // Reads the intent started for the map without consuming it, so its extras can be checked.
        Intent map = shadowOf(profile).peekNextStartedActivityForResult().intent;
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(-6.2, map.getDoubleExtra("EXTRA_LATITUDE", 0), 0);
        assertEquals(106.8, map.getDoubleExtra("EXTRA_LONGITUDE", 0), 0);
        // Without Play services the map shows their dialog and closes: it is answered as the map answers.
        sub.until(() -> sub.front() == profile, WAIT);
        // Delivers the picked point and address to the profile as the map's own result would
        // arrive.
        shadowOf(profile).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("EXTRA_LATITUDE", -6.9)
                .putExtra("EXTRA_LONGITUDE", 107.6).putExtra("EXTRA_FULL_ADDRESS", "Jalan Braga, Bandung"));
        sub.until(() -> shows(profile, "Jalan Braga, Bandung"), WAIT);
        // The picked longitude is stored in the local Subscriber as the string "107.6".
        assertEquals("107.6", SharedPrefs.getInstance().getObject(Subscriber.class).lng);
        profile.finish();
        sub.until(() -> sub.front() == stories, WAIT);
        CommentActivity mine = comments(sub);
        type(mine, R.id.et_message, "Near the harbour?");
        press(mine, "Send");
        sub.until(() -> server.store().all("comments").size() == 1, WAIT);
        stop(sub);

        // GeocoderHost keys places by the string "latitude,longitude", so this place is found only
        // at exactly -6.9,107.6, the point picked above.
        Address bandung = new Address(Locale.getDefault());
        bandung.setLocality("Bandung");
        bandung.setCountryName("Indonesia");
        // Set before the publisher starts, so the lookup for the commenter's profile finds it.
        GeocoderHost.place(-6.9, 107.6, bandung);
        AppDriver pub = start(true, null);
        final CommentActivity thread = comments(pub);
        pub.until(() -> shows(thread, "Near the harbour?"), WAIT);
        thread.findViewById(R.id.iv_user).performClick();
        pub.until(() -> dialog(thread, ProfileDialog.class) != null, WAIT);
        // The dialog names the place as locality and country from the geocoder, not from the typed
        // address.
        pub.until(() -> shows(dialog(thread, ProfileDialog.class).getDialog().getWindow().getDecorView(), "Bandung, Indonesia"), WAIT);
        // The place was asked for off the main thread, which a slow answer would freeze.
        assertNotSame(Looper.getMainLooper().getThread(), GeocoderHost.lastCaller);
    }

    @Test
    public void tenNewestFirstThenOlderOnScrollingUp() {
        AppDriver pub = start(true, null);
        // Posts twelve comments one by one from the publisher side, waiting for each to be stored,
        // so they land in order 1 to 12.
        for (int i = 1; i <= 12; i++) {
            // The empty callback ignores the replies; the loop waits on the store's count instead.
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
        // The first load shows the newest 10 of 12. Scrolling to the top loads the older 2, for
        // 12.
        assertEquals(10, list.getAdapter().getItemCount());
        list.smoothScrollToPosition(0);
        sub.until(() -> list.getAdapter().getItemCount() == 12, WAIT);
    }

    @Test
    public void emptyCommentIsNotSentAndSignedOutGetsLogin() {
        AppDriver sub = start(false, "556");
        CommentActivity mine = comments(sub);
        // A whitespace-only message is neither stored nor cleared from the field.
        type(mine, R.id.et_message, "   ");
        press(mine, "Send");
        sub.run(1000);
        assertEquals(0, server.store().all("comments").size());
        assertEquals("   ", ((TextView) mine.findViewById(R.id.et_message)).getText().toString());
        stop(sub);

        AppDriver guest = start(false, null);
        CommentActivity locked = comments(guest);
        // With no reader signed in, the screen offers the login button and hides the message box.
        assertTrue(shows(locked, locked.getString(R.string.login)) && !locked.findViewById(R.id.et_message).isShown());
        press(locked, locked.getString(R.string.login));
        // The login button starts LoginActivity for a result.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(locked).peekNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
