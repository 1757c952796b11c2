/*
 * Builds the ongoing playback notification from a custom RemoteViews layout. The notification, its
 * views and the manager are kept in static fields, so later updates change those same views and
 * repost them. createNotification must run first: both update methods return without doing
 * anything while no notification exists. The play/pause button starts MainService with a
 * play/pause action. The timer button opens MainActivity with a timer action, and the body opens
 * MainActivity plainly.
 */
package com.telvaza.calm.music.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.telvaza.calm.music.MainActivity;
import com.telvaza.calm.music.MainService;
import com.telvaza.calm.music.R;

/**
 * The foreground notification: a title, a play/pause button and a timer button.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "playback";

    private static NotificationManager notificationManager;
    private static Notification notification;
    private static RemoteViews remoteViews;

    public static Notification createNotification(Context context) {
        // The manager and every intent are built from the application context rather than from the
        // caller passed in.
        Context app = context.getApplicationContext();
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on; on older versions NotificationCompat
        // ignores the channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    app.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // The three pending intents get different request codes (1, 2 and 0). FLAG_UPDATE_CURRENT
        // lets a rebuild replace the extras of a matching earlier one.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        remoteViews = new RemoteViews(app.getPackageName(), R.layout.notification);
        remoteViews.setOnClickPendingIntent(R.id.ivNotificationPlayPause, PendingIntent.getService(app, 1,
                new Intent(app, MainService.class).setAction("com.telvaza.calm.music.play.pause"), flags));
        remoteViews.setOnClickPendingIntent(R.id.ivNotificationTimer, PendingIntent.getActivity(app, 2,
                new Intent(app, MainActivity.class).setAction("com.telvaza.calm.music.timer"), flags));
        // A low-importance channel makes no sound, and setOngoing keeps the user from swiping the
        // notification away.
        notification = new NotificationCompat.Builder(app, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_tone)
                .setContent(remoteViews)
                .setContentIntent(PendingIntent.getActivity(app, 0, new Intent(app, MainActivity.class), flags))
                .setOngoing(true)
                .build();
        return notification;
    }

    /**
     * The id must be the one the notification was posted with, so the post replaces it instead of
     * adding a second notification.
     */
    public static void updateCustomNotification(int id, String title) {
        if (notification == null) return;
        remoteViews.setTextViewText(R.id.tvNotificationTitle, title);
        notificationManager.notify(id, notification);
    }

    public static void refreshPlayPauseButton(int id, boolean playing) {
        if (notification == null) return;
        // Repost works the same way as for the title: change the stored views, then notify under
        // the same id.
        remoteViews.setImageViewResource(R.id.ivNotificationPlayPause, playing ? R.drawable.btn_pause : R.drawable.btn_play);
        notificationManager.notify(id, notification);
    }
}
