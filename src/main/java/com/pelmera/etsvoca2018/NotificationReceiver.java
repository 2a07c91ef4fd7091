/*
 * Runs when a scheduled alarm fires: it shows one word as a notification and books the same slot
 * again for the next day. Extras are copied into a map; word_id picks the word and notif_id
 * identifies the slot, and both must parse as integers. The notification appears only if the
 * preference for today's weekday is true. Then a random word id and the slot's saved hour and
 * minute on the following day are passed to AlarmHelper.registAlarm, with this receiver as target.
 */
package com.pelmera.etsvoca2018;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

import kr.co.lorrelin.etsvoca.data.DBPool;
import kr.co.lorrelin.etsvoca.data.Define;
import kr.co.lorrelin.etsvoca.data.Word;
import kr.co.lorrelin.helper.AlarmHelper;
import kr.co.lorrelin.helper.NotificationHelper;
import kr.co.lorrelin.helper.SharedPreferenceHelper;

public class NotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Every extra is read with getStringExtra, so any extra whose value is not a String is
		// stored as null.
		HashMap<String, Object> map = new HashMap<String, Object>();
		for(String key : intent.getExtras().keySet()) {
			map.put(key, intent.getStringExtra(key));
		}

		// Called before any Define key is used below.
		Define.init(context);
		Word word = DBPool.getInstance(context).getWordWithId(Integer.parseInt((String)map.get("word_id")));
		Calendar calendar = Calendar.getInstance();
		// Each weekday has its own preference: Monday reads DAY1 through Saturday DAY6, and Sunday
		// reads DAY7. Each defaults to false, so a day with nothing saved shows no notification,
		// but the alarm is still rebooked below.
		switch(calendar.get(Calendar.DAY_OF_WEEK)){
			case Calendar.SUNDAY:
				if (SharedPreferenceHelper.loadBoolean(context, Define.PUSH_DAY7_KEY, false)) {
					// The notification carries the word and its first meaning, is stamped with the
					// current time and receives the whole extras map.
					NotificationHelper.setNotification(context, PushStudyActivity.class, Integer.parseInt((String) map.get("notif_id")), R.drawable.app_icon_2017_ets_voca, "Push \uc5b4\ud718\ud559\uc2b5", word.getWord(), word.getMeaning1(), calendar.getTimeInMillis(), map);
				}
				break;
			case Calendar.MONDAY:
				if (SharedPreferenceHelper.loadBoolean(context, Define.PUSH_DAY1_KEY, false)) {
					NotificationHelper.setNotification(context, PushStudyActivity.class, Integer.parseInt((String) map.get("notif_id")), R.drawable.app_icon_2017_ets_voca, "Push \uc5b4\ud718\ud559\uc2b5", word.getWord(), word.getMeaning1(), calendar.getTimeInMillis(), map);
				}
				break;
			case Calendar.TUESDAY:
				if (SharedPreferenceHelper.loadBoolean(context, Define.PUSH_DAY2_KEY, false)) {
					NotificationHelper.setNotification(context, PushStudyActivity.class, Integer.parseInt((String) map.get("notif_id")), R.drawable.app_icon_2017_ets_voca, "Push \uc5b4\ud718\ud559\uc2b5", word.getWord(), word.getMeaning1(), calendar.getTimeInMillis(), map);
				}
				break;
			case Calendar.WEDNESDAY:
				if (SharedPreferenceHelper.loadBoolean(context, Define.PUSH_DAY3_KEY, false)) {
					NotificationHelper.setNotification(context, PushStudyActivity.class, Integer.parseInt((String) map.get("notif_id")), R.drawable.app_icon_2017_ets_voca, "Push \uc5b4\ud718\ud559\uc2b5", word.getWord(), word.getMeaning1(), calendar.getTimeInMillis(), map);
				}
				break;
			case Calendar.THURSDAY:
				if (SharedPreferenceHelper.loadBoolean(context, Define.PUSH_DAY4_KEY, false)) {
					NotificationHelper.setNotification(context, PushStudyActivity.class, Integer.parseInt((String) map.get("notif_id")), R.drawable.app_icon_2017_ets_voca, "Push \uc5b4\ud718\ud559\uc2b5", word.getWord(), word.getMeaning1(), calendar.getTimeInMillis(), map);
				}
				break;
			case Calendar.FRIDAY:
				if (SharedPreferenceHelper.loadBoolean(context, Define.PUSH_DAY5_KEY, false)) {
					NotificationHelper.setNotification(context, PushStudyActivity.class, Integer.parseInt((String) map.get("notif_id")), R.drawable.app_icon_2017_ets_voca, "Push \uc5b4\ud718\ud559\uc2b5", word.getWord(), word.getMeaning1(), calendar.getTimeInMillis(), map);
				}
				break;
			case Calendar.SATURDAY:
				if (SharedPreferenceHelper.loadBoolean(context, Define.PUSH_DAY6_KEY, false)) {
					NotificationHelper.setNotification(context, PushStudyActivity.class, Integer.parseInt((String) map.get("notif_id")), R.drawable.app_icon_2017_ets_voca, "Push \uc5b4\ud718\ud559\uc2b5", word.getWord(), word.getMeaning1(), calendar.getTimeInMillis(), map);
				}
				break;
		}

		// Reschedule this notification slot for the next day with a random word
		map.put("word_id", new Random().nextInt(DBPool.WORD_COUNT) + 1);		
		// Moves to the same time tomorrow; for example, firing Monday at 09:00:12 gives Tuesday
		// 09:00:12 before the fields below are set.
		calendar.add(Calendar.DATE, 1);
	   
        // Slots 1 to 4 each read their own hour and minute keys, defaulting to 9:00; any other id
        // keeps the current time of day.
        switch(Integer.parseInt((String)map.get("notif_id"))) {
	    	case 1:
	    		calendar.set(Calendar.HOUR_OF_DAY, SharedPreferenceHelper.loadInt(context, Define.PUSH_TIME1_HOUR_KEY, 9));
	    		calendar.set(Calendar.MINUTE, SharedPreferenceHelper.loadInt(context, Define.PUSH_TIME1_MINUTE_KEY, 0));
	    		break;
	    	case 2:
	    		calendar.set(Calendar.HOUR_OF_DAY, SharedPreferenceHelper.loadInt(context, Define.PUSH_TIME2_HOUR_KEY, 9));
	    		calendar.set(Calendar.MINUTE, SharedPreferenceHelper.loadInt(context, Define.PUSH_TIME2_MINUTE_KEY, 0));
	    		break;
	    	case 3:
	    		calendar.set(Calendar.HOUR_OF_DAY, SharedPreferenceHelper.loadInt(context, Define.PUSH_TIME3_HOUR_KEY, 9));
	    		calendar.set(Calendar.MINUTE, SharedPreferenceHelper.loadInt(context, Define.PUSH_TIME3_MINUTE_KEY, 0));
	    		break;
	    	case 4:
	    		calendar.set(Calendar.HOUR_OF_DAY, SharedPreferenceHelper.loadInt(context, Define.PUSH_TIME4_HOUR_KEY, 9));
	    		calendar.set(Calendar.MINUTE, SharedPreferenceHelper.loadInt(context, Define.PUSH_TIME4_MINUTE_KEY, 0));
	    		break;
    	}
	    // Zeroing seconds and milliseconds puts the next alarm exactly on the minute, for example
	    // 09:00:00.000.
	    calendar.set(Calendar.SECOND, 0);
	    calendar.set(Calendar.MILLISECOND, 0);
	   
	    // notif_id is passed as the alarm id along with the updated map, so the next firing reads
	    // the new word_id.
	    AlarmHelper.registAlarm(context, NotificationReceiver.class, Integer.parseInt((String)map.get("notif_id")), calendar.getTimeInMillis(), map);
	}
}
