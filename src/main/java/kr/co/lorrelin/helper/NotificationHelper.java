/*
 * Builds and posts a status-bar notification whose tap opens a given activity. The map's entries
 * are passed to that activity as String extras. setNotification makes the activity intent and
 * wraps it in a PendingIntent keyed by the notification id. It then builds the notification on the
 * app's channel where the platform has channels, and hands it to NotificationManager under that
 * same id.
 */
package kr.co.lorrelin.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.HashMap;

public class NotificationHelper {
    /**
     * The channel that SplashActivity creates.
     */
    private static final String CHANNEL_ID = "com.ybm.ybmvoca2018";

    /**
     * Posts notification id; a tap opens activity with every map entry as a String extra. The same
     * id replaces the earlier notification.
     */
    public static void setNotification(Context context, Class<?> activity, int id, int icon, String ticker, String title, String text, long when, HashMap<String, Object> data) {
        Intent intent = new Intent(context, activity);
        // A notification's PendingIntent can start the activity from outside any task, and a
        // non-activity context needs FLAG_ACTIVITY_NEW_TASK to start one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (String key : data.keySet()) {
            // String.valueOf turns a null map value into the text "null" rather than a null extra.
            intent.putExtra(key, String.valueOf(data.get(key)));
        }

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The request code is the id, so notifications with different ids keep separate
        // PendingIntents, while FLAG_UPDATE_CURRENT refreshes the extras of an existing one with
        // the same id.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, flags);

        Notification.Builder builder;
        // From API 26 a notification must name a channel, and CHANNEL_ID has to exist before this
        // is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(icon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setWhen(when)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, builder.build());
    }
}
