package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Firebase's FirebaseMessagingService. No push arrives from Google here: a push is
 * delivered by starting the service with an intent whose extras are the message (data pairs as
 * string extras, plus "gcm.notification.title"/"gcm.notification.body" for a notification part).
 * Each message goes to onMessageReceived on a worker thread, one at a time, as on a device.
 */
public class FirebaseMessagingService extends Service {

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final RemoteMessage message = intent != null && intent.getExtras() != null
                ? new RemoteMessage(intent.getExtras()) : null;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (message != null) {
                        onMessageReceived(message);
                    }
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
