/*
 * Exercises a subscriber's ways into a priced private story: the locked screen's buy, bundle and
 * subscribe options, a purchase already recorded in the billing library, a subscription the server
 * already holds, a signed-out user, and a one-time free trial. `pricedStoryInABundle` seeds one
 * story and two bundles as publisher and then switches to subscriber mode. `lockedScreen`
 * relaunches the app, re-initialises billing and taps the story's cover. The server's "purchases"
 * collection stays empty unless the billing library holds a recorded purchase, which only one test
 * adds.
 */
package com.elveria.app.feature.story.locked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import billions.subs.mager.R;

import com.elveria.app.BundlesActivity;
import com.elveria.app.LoginActivity;
import com.elveria.app.VideoWebViewerActivity;
import com.elveria.app.CommerceBase;
import com.elveria.app.StoryActivity;
import com.elveria.app.util.FeatureFlags;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.payment.BillingManager;
import com.elveria.lib.payment.SubscriptionStore;
import com.elveria.lib.util.SharedPrefs;
import com.google.gson.JsonObject;
import com.inapp.android.billing.processor.BillingProcessor;

import backend.Store;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A private priced story from the subscriber's feed: the locked screen's options against the unpaid store. */
public class LockedStoryTest extends CommerceBase {

    @After
    public void forgetTestPurchases() {
        // Consumes the SKU that the purchase test records, so that purchase does not remain owned
        // in the tests that follow.
        BillingProcessor.newBillingProcessor(RuntimeEnvironment.getApplication(), null, null).consumePurchase("1_story_1");
    }

    /** The publisher's private video story priced 25000, a bundle holding it and another one. */
    void pricedStoryInABundle() {
        publisher();
        // Counts the three callbacks (one story save, two bundle saves); the wait ends at exactly
        // three, and a failed save keeps it short until the 5000 ms limit.
        final int[] done = new int[1];
        ApiRepository.getInstance().saveSponsoredStory("1", null, "Premium recipe", "[\"Secret\"]", true, null, "now",
                null, null, false, false, "dQw4w9WgXcQ", null, false, false, null, "25000", null,
                new ApiCallback<CommonResponse>() {
                    @Override
                    public void onSuccess(ResultWrapper<CommonResponse> result) {
                        done[0]++;
                    }
                });
        ApiCallback<JsonObject> saved = new ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(ResultWrapper<JsonObject> result) {
                done[0]++;
            }
        };
        // Only this bundle lists the story, which is why the locked screen reports 1 package(s)
        // and the bundles screen lists only Recipe pack.
        ApiRepository.getInstance().saveBundle("1", null, "[\"1\"]", "Recipe pack", "All recipes", "60000", 30f, saved);
        ApiRepository.getInstance().saveBundle("1", null, "[\"7\"]", "Other pack", "Other stories", "10000", 30f, saved);
        app.until(() -> done[0] == 3, 5000);
        // The flag is flipped only after the saves, so the seeding runs in publisher mode.
        FeatureFlags.isPublisher = false;
    }

    /** Starts the app (its second start: the billing service binds once the app info is known) and opens the story's locked screen. */
    Activity lockedScreen() {
        Activity stories = app.launch().until(StoryActivity.class, 15000);
        BillingManager.release();
        BillingManager.init(RuntimeEnvironment.getApplication());
        shows("Premium recipe");
        // The feed settles (cached page, then the server's list) before the cover is tapped.
        app.run(2000);
        // With no purchase and no subscription, the cover leads to the locked screen instead of
        // the video.
        click(stories, R.id.btn_read_more);
        return app.until(LockedActivity.class, 10000);
    }

    void toast(String text) {
        // Polls the most recent toast rather than waiting a fixed time, because the billing answer
        // comes back asynchronously.
        app.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    @Test
    public void lockedStoryOptionsEndUnpaid() {
        pricedStoryInABundle();
        subscriber("3333");
        Activity locked = lockedScreen();
        // The story's price of 25000 is shown grouped as IDR25,000.
        assertEquals("This story is locked|Buy this story for|IDR25,000|Buy|Included in|1 package(s)|Bundles|"
                + "Subscribe for|IDR50,000|Subscribe|", texts());
        click(locked, "Buy");
        toast("Purchasing failed");
        // Looks the locked screen up again instead of reusing `locked`, so the click goes to the
        // instance in front after the failed purchase.
        click(app.until(LockedActivity.class, 5000), "Subscribe");
        toast("Subscription failed");
        assertTrue(server.store().all("purchases").isEmpty());
    }

    @Test
    public void bundlesListTheStorysBundlesAndBuyOne() {
        pricedStoryInABundle();
        subscriber("3333");
        click(lockedScreen(), "Bundles");
        app.until(BundlesActivity.class, 5000);
        shows("Recipe pack");
        // The bundle price is shown ungrouped and with a space, unlike the locked screen's price.
        assertEquals("Bundles|Recipe pack|All recipes|IDR 60000|Buy|", texts());
        click(app.front(), "Buy");
        toast("Purchasing failed");
        assertTrue(server.store().all("purchases").isEmpty());
    }

    @Test
    public void purchaseMadeAtTheStoreIsSavedReportedAndResentAtTheNextStart() {
        pricedStoryInABundle();
        subscriber("3333");
        // Recorded before the screen opens, so Buy finds an owned purchase with this token and
        // reports success.
        BillingProcessor.recordTestPurchase("1_story_1", "token-1");
        click(lockedScreen(), "Buy");
        toast("Purchasing succeed");
        JsonObject purchase = server.store().all("purchases").get(0);
        assertEquals("1_story_1", purchase.get("google_sku").getAsString());
        assertEquals("token-1", purchase.get("google_paid_token").getAsString());
        // The next start re-sends the stored token.
        app.launch();
        // The relaunch adds a second row rather than updating the first, so the count goes from 1
        // to 2 and both rows carry the same token.
        app.until(() -> server.store().all("purchases").size() == 2, 10000);
        assertEquals("token-1", server.store().all("purchases").get(1).get("google_paid_token").getAsString());
    }

    @Test
    public void theServersSubscriptionOpensTheLockedVideo() {
        pricedStoryInABundle();
        subscriber("3333");
        // The server holds a running subscription for this subscriber (as after a claimed free trial).
        JsonObject running = new JsonObject();
        // The expiry is epoch seconds as a double: now plus 7 × 86400 = 604800 seconds.
        running.addProperty("subscr_expired_at", System.currentTimeMillis() / 1000.0 + 7 * 86400);
        // The subscriber's server id is read from the "logged_id" preference that subscriber()
        // leaves behind.
        server.store().update("subscribers", SharedPrefs.getInstance().getString("logged_id", null), running);
        Activity stories = app.launch().until(StoryActivity.class, 15000);
        shows("Premium recipe");
        app.run(2000);
        click(stories, R.id.btn_read_more);
        // With a running subscription the same tap opens the video viewer directly, and no
        // purchase row is written.
        app.until(VideoWebViewerActivity.class, 10000);
        assertTrue(SubscriptionStore.isSubscribed());
        assertTrue(server.store().all("purchases").isEmpty());
    }

    @Test
    public void aSignedOutSubscriberIsSentToLoginFirst() {
        pricedStoryInABundle();
        // subscriber() is never called here, so the app runs signed out.
        Activity stories = app.launch().until(StoryActivity.class, 15000);
        shows("Premium recipe");
        app.run(2000);
        // The story's own options: the bundles need a signed-in subscriber, buying a subscription check.
        click(stories, "Bundles");
        // Closing the login screen returns to the feed, so the second option can be tried from the
        // same screen.
        app.until(LoginActivity.class, 5000).finish();
        app.until(StoryActivity.class, 5000);
        click(stories, "Buy");
        app.until(LoginActivity.class, 10000);
        assertTrue(server.store().all("purchases").isEmpty());
    }

    @Test
    public void aSignedInSubscriberClaimsTheFreeTrialOnce() {
        JsonObject trial = new JsonObject();
        trial.addProperty("app_id", "1");
        trial.addProperty("name", "Welcome month");
        trial.addProperty("duration", 30);
        // Started shortly before now, so the trial is already running when the app launches.
        trial.addProperty("started_at", Store.now() - 60);
        server.store().insert("free_trials", trial);
        subscriber("3333");
        app.launch().until(StoryActivity.class, 15000);
        Dialog offer = dialogWith("Welcome month");
        find(offer.getWindow().getDecorView(), "Claim").performClick();
        // Claiming is asynchronous; the subscription flag is polled until it turns on.
        app.until(SubscriptionStore::isSubscribed, 10000);
        assertEquals(1, server.store().all("bonuses").size());
        // Claimed: the next start offers it no more.
        app.launch().until(StoryActivity.class, 15000);
        app.run(3000);
        // No new dialog appears after the relaunch, so the latest dialog is still the offer that
        // was claimed.
        assertSame(offer, ShadowDialog.getLatestDialog());
    }
}
