/*
 * Turns each incoming push message into in-app broadcasts and, when it has a notification part, a
 * system notification. The data payload's "type" (and, for auth, "subtype") picks the branch.
 * Chat, story and comment messages get a tap intent aimed at a screen plus a local broadcast whose
 * action is that screen's class name, each carrying every data entry as an extra. An auth logout
 * only broadcasts. A subscription message refreshes the stored subscription duration from the
 * server and returns before any notification. Unknown or missing types fall through with an empty
 * tap intent.
 */
package com.elveria.app.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import billions.subs.mager.R;

import com.elveria.app.StoryActivity;
import com.elveria.app.chat.ChatActivity;
import com.elveria.app.chat.private_chat.PrivateChatPubActivity;
import com.elveria.app.chat.private_chat.PrivateChatSubFragment;
import com.elveria.app.chat.public_chat.PublicChatPubActivity;
import com.elveria.app.chat.public_chat.PublicChatSubActivity;
import com.elveria.app.comment.CommentActivity;
import com.elveria.app.util.FeatureFlags;
import com.elveria.lib.api.ApiClient;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.SubscriptionsResponse;
import com.elveria.lib.payment.SubscriptionStore;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class FCMService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        showNotification(remoteMessage);
    }

    private void showNotification(RemoteMessage remoteMessage) {
        Intent anyIntent = null;

        // Messages with no data payload skip the type handling and go straight to the notification
        // step.
        if (remoteMessage.getData().size() > 0) {
            String type = remoteMessage.getData().get("type");
            String subType = remoteMessage.getData().get("subtype");

            if (!TextUtils.isEmpty(type)) {
                // Type matching ignores case, so "Story" and "story" take the same branch.
                if (type.equalsIgnoreCase("public_chat")) {

                    // broadcast if tab is on same activity
                    Class targetActivity = FeatureFlags.isPublisher?
                            PublicChatPubActivity.class : PublicChatSubActivity.class;

                    anyIntent = buildIntent(remoteMessage.getData());
                    // The tap intent gets an explicit component; the broadcast built next gets the
                    // class name as its action instead, so a receiver listening for that action,
                    // such as an open chat screen, can react without the notification.
                    anyIntent.setComponent(new ComponentName(this, targetActivity));

                    Intent broadcastIntent = buildIntent(remoteMessage.getData());
                    broadcastIntent.setAction(targetActivity.getName());
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);

                } else if (type.equalsIgnoreCase("private_chat")) {

                    anyIntent = buildIntent(remoteMessage.getData());

                    Class targetActivity;
                    if (FeatureFlags.isPublisher) {
                        targetActivity = PrivateChatPubActivity.class;
                        anyIntent.setComponent(new ComponentName(this, PrivateChatPubActivity.class));

                    } else {
                        // For subscribers, the broadcast action is the private chat fragment's
                        // class name, while the tap opens ChatActivity with "SET_TO_PRIVATE_TAB"
                        // set.
                        targetActivity = PrivateChatSubFragment.class;
                        anyIntent.setComponent(new ComponentName(this, ChatActivity.class));
                        anyIntent.putExtra("SET_TO_PRIVATE_TAB", true);
                    }

                    Intent broadcastIntent = buildIntent(remoteMessage.getData());
                    broadcastIntent.setAction(targetActivity.getName());
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);

                } else if (type.equalsIgnoreCase("story")) {

                    anyIntent = buildIntent(remoteMessage.getData());
                    anyIntent.setComponent(new ComponentName(this, StoryActivity.class));

                    Intent broadcastIntent = buildIntent(remoteMessage.getData());
                    broadcastIntent.setAction(StoryActivity.class.getName());
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);

                } else if (type.equalsIgnoreCase("comment")) {

                    anyIntent = buildIntent(remoteMessage.getData());
                    anyIntent.setComponent(new ComponentName(this, CommentActivity.class));

                    Intent broadcastIntent = buildIntent(remoteMessage.getData());
                    broadcastIntent.setAction(CommentActivity.class.getName());
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);

                } else if (type.equalsIgnoreCase("auth") && subType != null && subType.equalsIgnoreCase("logout")) {

                    // Logout sets no tap intent, so any notification for it falls back to the
                    // empty intent below.
                    Intent broadcastIntent = buildIntent(remoteMessage.getData());
                    broadcastIntent.setAction("intent.filter.auth");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);

                } else if (type.equalsIgnoreCase("subscription")) {
                    // Because of this return, subscription messages never post a notification,
                    // even when they have a notification part.
                    handleSubscription(remoteMessage);
                    return;
                }
            }
        }

        // A null here means an auth, unknown or typeless message, and it is replaced by an empty
        // Intent.
        anyIntent = anyIntent == null? new Intent() : anyIntent;
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        int color = ContextCompat.getColor(this, R.color.green_88CAA7);

        // Data-only messages carry no notification part, so they show none.
        if (remoteMessage.getNotification() == null) {
            return;
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notif_generated)
                .setContentTitle(remoteMessage.getNotification().getTitle())
                .setContentText(remoteMessage.getNotification().getBody()).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, 0 /* Request code */, anyIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setSound(defaultSound)
                .setColor(color);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed notification id of 0 makes each new notification replace the previous one
        // instead of stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    private Intent buildIntent(Map<String, String> data) {
        Intent intent = new Intent();
        // Every data entry becomes a string extra under its own key; for example, type=story
        // becomes extra "type" with value "story".
        for (Map.Entry<String, String> entry: data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }

        return intent;
    }

    private void handleSubscription(RemoteMessage remoteMessage) {
        Map<String, Object> query = new HashMap<>();
        query.put("a", "expiry");
        // The query sends a=expiry to the alternate API service, keyed by the app id.
        Call<SubscriptionsResponse> call = ApiClient.createAlternateService().getSubscriptions(AppInfo.getId(), query);

        try {
            // execute runs the request synchronously on the calling thread, blocking until the
            // server answers or an IOException is thrown.
            Response<SubscriptionsResponse> response = call.execute();
            // Only a response with a body whose is_success is set updates the stored duration and
            // broadcasts; network errors are printed and otherwise ignored.
            if (response != null && response.body() != null && response.body().is_success) {
                SubscriptionStore.setSubscriptionDuration(response.body().subscr_dur.intValue());

                Intent broadcastIntent =  buildIntent(remoteMessage.getData());
                broadcastIntent.setAction("intent.filter.subscription");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
