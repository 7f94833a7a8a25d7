/*
 * When the messaging token is refreshed, non-publisher builds subscribe to the topic
 * FeatureFlags.topicPrefix plus "_notif"; publisher builds do nothing.
 */
package com.elveria.app.firebase;

import com.elveria.app.util.FeatureFlags;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

public class FCMInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        if (!FeatureFlags.isPublisher) {
            FirebaseMessaging.getInstance().subscribeToTopic(FeatureFlags.topicPrefix + "_notif");
        }
    }
}
