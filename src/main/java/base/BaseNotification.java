/*
 * One builder per service is kept and reused. show, update and release all use notification id 1
 * on the low-importance channel, so update replaces the shown notification instead of adding
 * another. Each build sets the title from getContentTitle and then lets the subclass fill the same
 * builder, so fields it set on an earlier build stay unless it overwrites them.
 */
package base;

import android.app.Notification;
import android.app.Service;
import android.content.Context;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.ServiceCompat;

import volume.booster.R;

/**
 * Base of the service's ongoing notification: a quiet channel, one builder that the subclass fills
 * in buildNotification, shown in the foreground, updated and released.
 */
public abstract class BaseNotification {
    private static final String CHANNEL_ID = "volume_booster";
    private static final int NOTIFICATION_ID = 1;

    protected final Service service;
    protected final NotificationCompat.Builder notificationBuilder;
    private final NotificationManagerCompat manager;

    public BaseNotification(Service service) {
        this.service = service;
        manager = NotificationManagerCompat.from(service);
        // Creating a channel that already exists does not reset the user's settings for it, so
        // each new instance may do this.
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL_ID,
                NotificationManagerCompat.IMPORTANCE_LOW).setName(service.getString(R.string.notification_channel)).build());
        // Ongoing keeps the user from swiping the notification away.
        notificationBuilder = new NotificationCompat.Builder(service, CHANNEL_ID).setOngoing(true);
    }

    protected abstract CharSequence getContentTitle();

    protected abstract void buildNotification(Context context, NotificationCompat.Builder builder);

    private Notification build() {
        // The title is set before buildNotification, so the subclass can still overwrite it.
        notificationBuilder.setContentTitle(getContentTitle());
        buildNotification(service, notificationBuilder);
        return notificationBuilder.build();
    }

    public void show() {
        // startForeground ties notification 1 to the service and keeps the service in the
        // foreground. update only reposts it.
        service.startForeground(NOTIFICATION_ID, build());
    }

    public void update() {
        manager.notify(NOTIFICATION_ID, build());
    }

    public void release() {
        // Leaving the foreground with REMOVE drops the notification, and cancel also clears one
        // that update posted when show was never called.
        ServiceCompat.stopForeground(service, ServiceCompat.STOP_FOREGROUND_REMOVE);
        manager.cancel(NOTIFICATION_ID);
    }
}
