/*
 * Builds the common base of the service's notifications from the session's current metadata:
 * title, subtitle, description and icon come from its description. Tapping opens the session
 * activity and dismissing sends a stop media-button intent. Callers add the actions, style and
 * small icon. showDeleteAction sets setOngoing, so true makes the notification impossible to swipe
 * away.
 */
package com.elveria.app.media;

import android.content.Context;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.app.NotificationCompat;

public class MediaNotificationFactory {
    public static NotificationCompat.Builder createNotificationBuilder(Context context, MediaSessionCompat session, boolean showDeleteAction) {
        MediaControllerCompat controller = session.getController();
        MediaDescriptionCompat descriptor = controller.getMetadata().getDescription();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(descriptor.getTitle())
                .setOngoing(showDeleteAction)
                .setContentText(descriptor.getSubtitle())
                .setSubText(descriptor.getDescription())
                .setLargeIcon(descriptor.getIconBitmap())
                .setContentIntent(controller.getSessionActivity())
                .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        return builder;
    }
}
