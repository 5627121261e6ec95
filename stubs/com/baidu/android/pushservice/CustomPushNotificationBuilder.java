// Stand-in for Baidu push's CustomPushNotificationBuilder: a notification style on a custom layout.
package com.baidu.android.pushservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.widget.RemoteViews;

public class CustomPushNotificationBuilder {
    private static final String CHANNEL = "push";
    final int layoutId;
    final int iconViewId;
    final int titleViewId;
    final int textViewId;
    int flags;
    int defaults;
    int statusbarIcon;
    int layoutDrawable;
    String sound;

    public CustomPushNotificationBuilder(int layoutId, int iconViewId, int titleViewId, int textViewId) {
        this.layoutId = layoutId;
        this.iconViewId = iconViewId;
        this.titleViewId = titleViewId;
        this.textViewId = textViewId;
    }

    public void setNotificationFlags(int flags) {
        this.flags = flags;
    }

    public void setNotificationDefaults(int defaults) {
        this.defaults = defaults;
    }

    public void setStatusbarIcon(int icon) {
        this.statusbarIcon = icon;
    }

    public void setLayoutDrawable(int drawable) {
        this.layoutDrawable = drawable;
    }

    public void setNotificationSound(String sound) {
        this.sound = sound;
    }

    Notification build(Context context, String title, String text, PendingIntent contentIntent) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel(CHANNEL, "push", NotificationManager.IMPORTANCE_DEFAULT));
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
        views.setImageViewResource(iconViewId, layoutDrawable);
        views.setTextViewText(titleViewId, title);
        views.setTextViewText(textViewId, text);
        Notification.Builder builder = new Notification.Builder(context, CHANNEL).setSmallIcon(statusbarIcon)
                .setContentTitle(title).setContentText(text).setContent(views).setContentIntent(contentIntent)
                .setDefaults(defaults);
        if (sound != null) {
            builder.setSound(Uri.parse(sound));
        }
        Notification notification = builder.build();
        notification.flags |= flags;
        return notification;
    }
}
