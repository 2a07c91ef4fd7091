package kr.co.lorrelin.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.HashMap;

/**
 * One alarm per receiver class and id. Registering the same pair again replaces the earlier one.
 */
public class AlarmHelper {

    private static PendingIntent getPendingIntent(Context context, Intent intent, int id) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(context, id, intent, flags);
    }

    /**
     * At when (wall-clock millis) the receiver gets a broadcast with every map entry as a String
     * extra, e.g. an Integer word_id 37 arrives as "37".
     */
    public static void registAlarm(Context context, Class<?> receiver, int id, long when, HashMap<String, Object> data) {
        Intent intent = new Intent(context, receiver);
        for (String key : data.keySet()) {
            intent.putExtra(key, String.valueOf(data.get(key)));
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent sender = getPendingIntent(context, intent, id);
        // 도즈 모드에서도 정해진 시각에 울리도록
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, when, sender);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, when, sender);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, when, sender);
        }
    }

    public static void unRegistAlarm(Context context, Class<?> receiver, int id) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getPendingIntent(context, new Intent(context, receiver), id));
    }
}
