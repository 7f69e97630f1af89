/*
 * Wraps a context to register one low-importance notification channel and build notifications
 * posted to it. The channel is created in the constructor, so it exists before any builder from
 * get_Edmt_channel_Notification is used, and the builder sets the same channel ID.
 */
package com.beldenix.flash.on.call.sms.Utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;

import com.beldenix.flash.on.call.sms.R;

public class NOtificationHelper extends ContextWrapper {
    /**
     * The channel ID passed to the builder must match this one; otherwise the notification targets
     * a channel that was never created.
     */
    private static String EDMT_CHANNERL_ID = "com.beldenix.flash.on.call";
    private static String EDMT_CHANNERL_NAME = "Notification Channel";
    private NotificationManager manager;

    public NOtificationHelper(Context base) {
        super(base);
        create_channels();
    }

    private void create_channels()
    {
        NotificationChannel edmt_channel = new NotificationChannel(EDMT_CHANNERL_ID,EDMT_CHANNERL_NAME,NotificationManager.IMPORTANCE_LOW);
        // VISIBILITY_PRIVATE hides the notification's content on a secure lock screen.
        edmt_channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        getManager().createNotificationChannel(edmt_channel);
    }

    public NotificationManager getManager() {
        // Lazily fetches the manager once. The constructor's call sets it, so later calls reuse
        // the same instance.
        if(manager == null)
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        return manager;
    }

    public Notification.Builder get_Edmt_channel_Notification(String title, String body)
    {
        return new Notification.Builder(getApplicationContext(),EDMT_CHANNERL_ID)
                .setContentText(body)
                .setContentTitle(title)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true);
    }

    /**
     * Depends on manager having been set by the constructor's create_channels call, and cancels
     * every notification this app has posted.
     */
    public void cancel_all_notification() {
        manager.cancelAll();
    }
}
