/*
 * Turns what the push SDK delivers into app state and system notifications. A client id is stored
 * in a static field of MyAppConst for other code to read. Each pushed payload becomes its own
 * notification whose text is the payload.
 */
package com.vellador.kakang.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.igexin.sdk.GTIntentService;
import com.vellador.kakang.MainActivity;
import com.vellador.kakang.R;
import com.vellador.kakang.base.MyAppConst;

/**
 * Receives what the push SDK hands on: the client id, and pushed messages, each shown as a
 * notification that opens MainActivity on its current tab.
 */
public class KIntentService extends GTIntentService {
    private static final String CHANNEL = "push";

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        // Kept only in memory, so it is empty again after the process restarts until the SDK
        // reports the id again.
        MyAppConst.getuiClientIdByAndroid = clientid;
    }

    @Override
    public void onReceiveMessageData(Context context, String payload) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // All notifications share request code 0 and an equal intent, so FLAG_UPDATE_CURRENT
        // reuses one PendingIntent and refreshes its extra. FLAG_IMMUTABLE is required for
        // PendingIntents on recent platform versions.
        Intent intent = new Intent(context, MainActivity.class).putExtra("notifyNews", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        // From Android O a notification without a channel is not shown. Creating a channel whose
        // id already exists adds no second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        // The id is the clock truncated to 32 bits, so messages arriving at different milliseconds
        // get different ids and do not replace one another.
        manager.notify((int) System.currentTimeMillis(), builder
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(payload)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }
}
