/*
 * Lets the user turn daily vocabulary push notifications on or off, choose how many arrive per day
 * (1, 2 or 4), set the time of each slot and pick weekdays, and stores every choice through
 * SharedPreferenceHelper. onClick opens dialogs whose callbacks save the new value, call
 * setTimeWord to re-register the affected alarm slot with AlarmHelper, and call setRefresh to
 * redraw the labels from the stored values. setTimeWord schedules only while the stored push flag
 * is on, so setPushActive must save that flag before it registers slots. The four time pickers
 * share one listener, which learns its slot from the pickerIndex field set just before each picker
 * is shown.
 */
package com.pelmera.etsvoca2018;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

import kr.co.lorrelin.etsvoca.data.DBPool;
import kr.co.lorrelin.etsvoca.data.Define;
import kr.co.lorrelin.helper.AlarmHelper;
import kr.co.lorrelin.helper.DesignUtils;
import kr.co.lorrelin.helper.SharedPreferenceHelper;

public class PushSettingActivity extends Activity implements View.OnClickListener {
    private Button btnPushSet;
    /**
     * The activity itself, kept so the preference and alarm helpers and the dialog callbacks can
     * reach a Context without writing PushSettingActivity.this.
     */
    Context _context;
    private TextView txtBar, txtCount, txtTime1, txtTime2, txtTime3, txtTime4, txtDay;
    private RelativeLayout btnWordCount, btnTimeSet1, btnTimeSet2, btnTimeSet3, btnTimeSet4, btnDay;

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_push_setting);
        _context = this;
        DesignUtils.setStatusBarColor(this, Color.parseColor("#0288d1"));
        btnPushSet = findViewById(R.id.btnPushSet);
        btnWordCount = findViewById(R.id.btnWordCount);
        btnDay = findViewById(R.id.btnDay);

        btnPushSet.setOnClickListener(this);
        btnWordCount.setOnClickListener(this);
        btnDay.setOnClickListener(this);
        btnTimeSet1 = findViewById(R.id.btnTimeSet1);
        btnTimeSet2 = findViewById(R.id.btnTimeSet2);
        btnTimeSet3 = findViewById(R.id.btnTimeSet3);
        btnTimeSet4 = findViewById(R.id.btnTimeSet4);

        btnTimeSet1.setOnClickListener(this);
        btnTimeSet2.setOnClickListener(this);
        btnTimeSet3.setOnClickListener(this);
        btnTimeSet4.setOnClickListener(this);
        txtCount = findViewById(R.id.txtCount);
        txtBar = findViewById(R.id.txtBar);

        txtTime1 = findViewById(R.id.txtTime1);
        txtTime2 = findViewById(R.id.txtTime2);
        txtTime3 = findViewById(R.id.txtTime3);
        txtTime4 = findViewById(R.id.txtTime4);
        txtDay = findViewById(R.id.txtDay);


        txtBar.setText(Html.fromHtml("<b>push 학습 시간 설정</b>"));

        // Labels and slot rows are filled from stored values before the permission check, so they
        // show even when the push switch is then forced off.
        setRefresh();
        // If notification access was withdrawn outside the app, the stored push flag is reset to
        // false so the switch and the saved setting stay in agreement; otherwise the switch simply
        // mirrors the saved flag.
        if (isNotificationAllow() == false) {
            btnPushSet.setSelected(false);
            SharedPreferenceHelper.saveBoolean(_context, Define.PUSH_SETTING_KEY, false);
        } else {
            Boolean isSet = SharedPreferenceHelper.loadBoolean(_context, Define.PUSH_SETTING_KEY, false);
            btnPushSet.setSelected(isSet);
        }


    }


    /**
     * isCheck is the switch state before the tap, so true means push is being turned off. The new
     * state is saved before any slot is registered because setTimeWord reads that same flag and
     * returns at once while it is false. With a stored count of 2, for example, slots 1 and 2 are
     * registered and slots 3 and 4 are left as they were.
     */
    private void setPushActive(boolean isCheck) {
        btnPushSet.setSelected(!isCheck);
        SharedPreferenceHelper.saveBoolean(_context, Define.PUSH_SETTING_KEY, btnPushSet.isSelected());
        // Turning off cancels all four slots whatever the word count is. Turning on registers the
        // slots that the stored word count uses, as the count dialog does, with stored times or
        // 9:00 by default.
        if (isCheck == true) {
            //삭제
            Log.d("wb", "del");
            AlarmHelper.unRegistAlarm(_context, NotificationReceiver.class, 1);
            AlarmHelper.unRegistAlarm(_context, NotificationReceiver.class, 2);
            AlarmHelper.unRegistAlarm(_context, NotificationReceiver.class, 3);
            AlarmHelper.unRegistAlarm(_context, NotificationReceiver.class, 4);
        } else {
            //등록
            int count = SharedPreferenceHelper.loadInt(_context, Define.PUSH_COUNT_KEY, 4);
            setTimeWord(1, SharedPreferenceHelper.loadInt(_context, Define.PUSH_TIME1_HOUR_KEY, 9), SharedPreferenceHelper.loadInt(_context, Define.PUSH_TIME1_MINUTE_KEY, 0));
            if (count >= 2) {
                setTimeWord(2, SharedPreferenceHelper.loadInt(_context, Define.PUSH_TIME2_HOUR_KEY, 9), SharedPreferenceHelper.loadInt(_context, Define.PUSH_TIME2_MINUTE_KEY, 0));
            }
            if (count >= 4) {
                setTimeWord(3, SharedPreferenceHelper.loadInt(_context, Define.PUSH_TIME3_HOUR_KEY, 9), SharedPreferenceHelper.loadInt(_context, Define.PUSH_TIME3_MINUTE_KEY, 0));
                setTimeWord(4, SharedPreferenceHelper.loadInt(_context, Define.PUSH_TIME4_HOUR_KEY, 9), SharedPreferenceHelper.loadInt(_context, Define.PUSH_TIME4_MINUTE_KEY, 0));
            }
        }

    }


    /**
     * Treats notification access as granted when the secure setting listing enabled notification
     * listeners mentions this package's name. Below API 18 the check is skipped and the result is
     * always true.
     */
    private boolean isNotificationAllow() {
        boolean flag = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The setting is read by its raw key string rather than through a Settings constant.
            String notificationListeners = Settings.Secure.getString(this._context.getContentResolver(), "enabled_notification_listeners");
            String packageName = this._context.getPackageName();
            // A null setting means no listener is enabled. The match is a plain substring test on
            // the whole setting string, not an exact comparison against each entry.
            if (notificationListeners == null || !notificationListeners.contains(packageName)) {
                flag = false;
            }
        }

        return flag;
    }

    /**
     * Shown when the user tries to turn push on without notification access. The dialog cannot be
     * dismissed by tapping outside it; the positive button opens the system listener settings and
     * the negative button only closes the dialog.
     */
    private void alertNotificationAllow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("알림 허용")
                .setMessage("알림 권한이 허용되지 않았습니다. 다음 화면으로 이동하여 기출 VOCA에 접근 권한을 허용해 주십시오.")
                .setCancelable(false)
                .setPositiveButton("이동",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Nothing is recorded before leaving, so the user has to come back
                                // and tap the switch again, and the check runs once more then.
                                Intent i = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                                startActivity(i);

                            }

                        })
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnPushSet: {
                // The current selected state is read before setPushActive toggles it, so false
                // here means the user is asking to turn push on.
                boolean isCheck = btnPushSet.isSelected();
                // Only the turn-on path needs notification access; turning off always goes
                // through. On a failed check the method returns without changing the switch or the
                // stored flag.
                if (isCheck == false) {
                    if (isNotificationAllow() == false) {
                        alertNotificationAllow();
                        return;
                    }
                }
                setPushActive(isCheck);
            }
            break;
            case R.id.btnWordCount: {
                String[] items = new String[]{"1개", "2개", "4개"};

                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setView(getLayoutInflater().inflate(R.layout.push_count_dialog, null));
                dialog.setTitle("하루 학습 단어 개수");

                // Maps the stored count to the radio position in items: 4 gives 2, 2 gives 1, 1
                // gives 0. Any other stored count leaves check at -1, so no row starts selected.
                int check = -1;
                int count = SharedPreferenceHelper.loadInt(_context, Define.PUSH_COUNT_KEY, 4);

                if (count == 4) {
                    check = 2;
                } else if (count == 2) {
                    check = 1;
                } else if (count == 1) {
                    check = 0;
                }

                // Each choice saves the new count, schedules the slots that count uses with their
                // stored times (default 9:00) and cancels the rest. The cancels run even while
                // push is off, whereas setTimeWord then does nothing.
                dialog.setSingleChoiceItems(items, check,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {


                                switch (item) {
                                    case 0:
                                        //1개
                                        SharedPreferenceHelper.saveInt(_context, Define.PUSH_COUNT_KEY, 1);
                                        setTimeWord(1, SharedPreferenceHelper.loadInt(_context, Define.PUSH_TIME1_HOUR_KEY, 9), SharedPreferenceHelper.loadInt(_context, Define.PUSH_TIME1_MINUTE_KEY, 0));
                                        // Picking 1 leaves only slot 1, so slots 2 to 4 are
                                        // removed from the alarm schedule here.
                                        AlarmHelper.unRegistAlarm(_context, NotificationReceiver.class, 2);
                                        AlarmHelper.unRegistAlarm(_context, NotificationReceiver.class, 3);
                                        AlarmHelper.unRegistAlarm(_context, NotificationReceiver.class, 4);


                                        break;
                                    case 1:
                                        //2개
                                        SharedPreferenceHelper.saveInt(_context, Define.PUSH_COUNT_KEY, 2);
                                        setTimeWord(1, SharedPreferenceHelper.loadInt(_context, Define.PUSH_TIME1_HOUR_KEY, 9), SharedPreferenceHelper.loadInt(_context, Define.PUSH_TIME1_MINUTE_KEY, 0));
                                        setTimeWord(2, SharedPreferenceHelper.loadInt(_context, Define.PUSH_TIME2_HOUR_KEY, 9), SharedPreferenceHelper.loadInt(_context, Define.PUSH_TIME2_MINUTE_KEY, 0));

                                        // Picking 2 keeps slots 1 and 2 and drops 3 and 4.
                                        AlarmHelper.unRegistAlarm(_context, NotificationReceiver.class, 3);
                                        AlarmHelper.unRegistAlarm(_context, NotificationReceiver.class, 4);


                                        break;
                                    case 2:
                                        //4개
                                        SharedPreferenceHelper.saveInt(_context, Define.PUSH_COUNT_KEY, 4);
                                        setTimeWord(1, SharedPreferenceHelper.loadInt(_context, Define.PUSH_TIME1_HOUR_KEY, 9), SharedPreferenceHelper.loadInt(_context, Define.PUSH_TIME1_MINUTE_KEY, 0));
                                        setTimeWord(2, SharedPreferenceHelper.loadInt(_context, Define.PUSH_TIME2_HOUR_KEY, 9), SharedPreferenceHelper.loadInt(_context, Define.PUSH_TIME2_MINUTE_KEY, 0));
                                        setTimeWord(3, SharedPreferenceHelper.loadInt(_context, Define.PUSH_TIME3_HOUR_KEY, 9), SharedPreferenceHelper.loadInt(_context, Define.PUSH_TIME3_MINUTE_KEY, 0));
                                        setTimeWord(4, SharedPreferenceHelper.loadInt(_context, Define.PUSH_TIME4_HOUR_KEY, 9), SharedPreferenceHelper.loadInt(_context, Define.PUSH_TIME4_MINUTE_KEY, 0));

                                        break;

                                }

                                // Redraws the count label and hides or shows the time rows so they
                                // match the newly saved count.
                                setRefresh();
                            }
                        });

                dialog.show();
            }
            break;
            case R.id.btnTimeSet1: {
                // pickerIndex must be set before the picker is shown, because the shared
                // mTimeSetListener reads it to know which slot's keys to write. The picker opens
                // on the stored time (default 9:00) in 12-hour mode.
                pickerIndex = 1;
                new TimePickerDialog(this, mTimeSetListener, SharedPreferenceHelper.loadInt(_context, Define.PUSH_TIME1_HOUR_KEY, 9), SharedPreferenceHelper.loadInt(_context, Define.PUSH_TIME1_MINUTE_KEY, 0), false).show();


            }
            break;
            case R.id.btnTimeSet2: {
                pickerIndex = 2;
                new TimePickerDialog(this, mTimeSetListener, SharedPreferenceHelper.loadInt(_context, Define.PUSH_TIME2_HOUR_KEY, 9), SharedPreferenceHelper.loadInt(_context, Define.PUSH_TIME2_MINUTE_KEY, 0), false).show();


            }
            break;
            case R.id.btnTimeSet3: {
                pickerIndex = 3;
                new TimePickerDialog(this, mTimeSetListener, SharedPreferenceHelper.loadInt(_context, Define.PUSH_TIME3_HOUR_KEY, 9), SharedPreferenceHelper.loadInt(_context, Define.PUSH_TIME3_MINUTE_KEY, 0), false).show();


            }
            break;
            case R.id.btnTimeSet4: {
                pickerIndex = 4;
                new TimePickerDialog(this, mTimeSetListener, SharedPreferenceHelper.loadInt(_context, Define.PUSH_TIME4_HOUR_KEY, 9), SharedPreferenceHelper.loadInt(_context, Define.PUSH_TIME4_MINUTE_KEY, 0), false).show();


            }
            break;
            case R.id.btnDay: {
                String[] items = new String[]{"월", "화", "수", "목", "금", "토", "일"};

                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setView(getLayoutInflater().inflate(R.layout.push_count_dialog, null));
                dialog.setTitle("Push 학습 요일");
                // The initial checks come from the seven stored day flags, each false when unset.
                // Items are ordered Monday to Sunday, so position 0 maps to PUSH_DAY1_KEY and
                // position 6 to PUSH_DAY7_KEY.
                dialog.setMultiChoiceItems(items, new boolean[]{

                                SharedPreferenceHelper.loadBoolean(_context, Define.PUSH_DAY1_KEY, false),
                                SharedPreferenceHelper.loadBoolean(_context, Define.PUSH_DAY2_KEY, false),
                                SharedPreferenceHelper.loadBoolean(_context, Define.PUSH_DAY3_KEY, false),
                                SharedPreferenceHelper.loadBoolean(_context, Define.PUSH_DAY4_KEY, false),
                                SharedPreferenceHelper.loadBoolean(_context, Define.PUSH_DAY5_KEY, false),
                                SharedPreferenceHelper.loadBoolean(_context, Define.PUSH_DAY6_KEY, false),
                                SharedPreferenceHelper.loadBoolean(_context, Define.PUSH_DAY7_KEY, false)},

                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                                // Every tick or untick is saved at once. There is no confirm
                                // button, so closing the dialog keeps whatever was already
                                // toggled.
                                switch (which) {
                                    case 0:
                                        SharedPreferenceHelper.saveBoolean(_context, Define.PUSH_DAY1_KEY, isChecked);


                                        break;
                                    case 1:
                                        SharedPreferenceHelper.saveBoolean(_context, Define.PUSH_DAY2_KEY, isChecked);
                                        break;
                                    case 2:
                                        SharedPreferenceHelper.saveBoolean(_context, Define.PUSH_DAY3_KEY, isChecked);

                                        break;
                                    case 3:
                                        SharedPreferenceHelper.saveBoolean(_context, Define.PUSH_DAY4_KEY, isChecked);

                                        break;
                                    case 4:
                                        SharedPreferenceHelper.saveBoolean(_context, Define.PUSH_DAY5_KEY, isChecked);

                                        break;
                                    case 5:
                                        SharedPreferenceHelper.saveBoolean(_context, Define.PUSH_DAY6_KEY, isChecked);

                                        break;
                                    case 6:
                                        SharedPreferenceHelper.saveBoolean(_context, Define.PUSH_DAY7_KEY, isChecked);

                                        break;
                                }
                                // Refreshes the day summary so it reflects the flag that was just
                                // saved.
                                setRefresh();
                            }
                        });

                dialog.show();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Returns a word id from 1 to DBPool.WORD_COUNT (1200) inclusive.
     */
    private int getRandInteger() {
        return new Random().nextInt(DBPool.WORD_COUNT) + 1;
    }


    /**
     * Slot number (1 to 4) of the time picker now open; it stays -1 until a time row has been
     * tapped, and each tap overwrites it.
     */
    private int pickerIndex = -1;
    DialogInterface mPopupDlg = null;
    /**
     * Updates the label and stores hour and minute only for the slot named by pickerIndex, then
     * hands the same slot and time to setTimeWord.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            if (pickerIndex == 1) {

                txtTime1.setText(getStringTime(hourOfDay, minute));
                SharedPreferenceHelper.saveInt(_context, Define.PUSH_TIME1_HOUR_KEY, hourOfDay);
                SharedPreferenceHelper.saveInt(_context, Define.PUSH_TIME1_MINUTE_KEY, minute);
            } else if (pickerIndex == 2) {
                txtTime2.setText(getStringTime(hourOfDay, minute));
                SharedPreferenceHelper.saveInt(_context, Define.PUSH_TIME2_HOUR_KEY, hourOfDay);
                SharedPreferenceHelper.saveInt(_context, Define.PUSH_TIME2_MINUTE_KEY, minute);

            } else if (pickerIndex == 3) {
                txtTime3.setText(getStringTime(hourOfDay, minute));
                SharedPreferenceHelper.saveInt(_context, Define.PUSH_TIME3_HOUR_KEY, hourOfDay);
                SharedPreferenceHelper.saveInt(_context, Define.PUSH_TIME3_MINUTE_KEY, minute);

            } else if (pickerIndex == 4) {
                txtTime4.setText(getStringTime(hourOfDay, minute));
                SharedPreferenceHelper.saveInt(_context, Define.PUSH_TIME4_HOUR_KEY, hourOfDay);
                SharedPreferenceHelper.saveInt(_context, Define.PUSH_TIME4_MINUTE_KEY, minute);

            }


            // Reschedules the slot at the new time straight away, but only while push is on. While
            // push is off the time is only stored, and it is used later when setPushActive
            // registers the slots.
            setTimeWord(pickerIndex, hourOfDay, minute);
        }
    };

    /**
     * Turns a 24-hour time into a 12-hour label with a Korean AM (오전) or PM (오후) prefix and
     * two-digit fields. For example, 13:05 gives 오후 01:05, 12:30 gives 오후 12:30, and 0:15 gives 오전
     * 00:15, because hours below 12 are printed unchanged.
     */
    private String getStringTime(int hour, int min) {
        String str;
        // Noon is handled apart from the hours above 12 so that it reads 12 rather than 00.
        if (hour == 12) {
            str = String.format("오후 %02d:%02d", hour, min);
        } else if (hour > 12) {
            str = String.format("오후 %02d:%02d", hour - 12, min);
        } else {
            str = String.format("오전 %02d:%02d", hour, min);
        }
        return str;
    }

    /**
     * Schedules the next notification for slot index at hour:minute. It returns at once while the
     * stored push flag is false. Otherwise it cancels the slot's existing alarm first, so the new
     * registration replaces it rather than adding a second one.
     */
    private void setTimeWord(int index, int hour, int minute) {
        Boolean isSet = SharedPreferenceHelper.loadBoolean(_context, Define.PUSH_SETTING_KEY, false);
        if (isSet == false) {
            return;
        }

        //등록

        AlarmHelper.unRegistAlarm(_context, NotificationReceiver.class, index);
        // The current hour and minute are read before the calendar is moved to the target time,
        // because they are needed afterwards to decide whether that time has already passed today.
        Calendar oCalendar = Calendar.getInstance();
        int currentHour = oCalendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = oCalendar.get(Calendar.MINUTE);
        oCalendar.set(Calendar.HOUR_OF_DAY, hour);
        oCalendar.set(Calendar.MINUTE, minute);
        oCalendar.set(Calendar.SECOND, 0);
        oCalendar.set(Calendar.MILLISECOND, 0);


        Log.d("wbt", "currentHour " + String.valueOf(currentHour));
        Log.d("wbt", "hour " + String.valueOf(hour));
        Log.d("wbt", "currentMinute " + String.valueOf(currentMinute));
        Log.d("wbt", "minute " + String.valueOf(minute));


        // A target that is already past, or that falls in the current minute, moves to the next
        // day. At 14:30 with a 9:00 target, 14 > 9 gives tomorrow 9:00; at 9:00 exactly with a
        // 9:00 target, the equal-minute branch gives tomorrow as well; at 8:59 the alarm stays
        // today at 9:00.
        if (currentHour > hour) {
            oCalendar.add(Calendar.DAY_OF_MONTH, 1);
        } else if (currentHour == hour && currentMinute >= minute) {
            oCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }


        HashMap<String, Object> data = new HashMap<>();
        // The slot number travels with the alarm as a string, alongside a word id to show.
        data.put("notif_id", String.valueOf(index));
        // The word id is drawn once here, when the slot is scheduled, so every notification from
        // this registration carries the same randomly chosen word.
        data.put("word_id", String.valueOf(getRandInteger()));
        AlarmHelper.registAlarm(_context, NotificationReceiver.class,
                index, oCalendar.getTimeInMillis(), data);

    }

    /**
     * Rebuilds every label on the screen from the stored preferences, using the same defaults as
     * the rest of the class: 9:00 for each time and 4 for the count.
     */
    private void setRefresh() {
        txtTime1.setText(getStringTime(SharedPreferenceHelper.loadInt(_context, Define.PUSH_TIME1_HOUR_KEY, 9), SharedPreferenceHelper.loadInt(_context, Define.PUSH_TIME1_MINUTE_KEY, 0)));
        txtTime2.setText(getStringTime(SharedPreferenceHelper.loadInt(_context, Define.PUSH_TIME2_HOUR_KEY, 9), SharedPreferenceHelper.loadInt(_context, Define.PUSH_TIME2_MINUTE_KEY, 0)));
        txtTime3.setText(getStringTime(SharedPreferenceHelper.loadInt(_context, Define.PUSH_TIME3_HOUR_KEY, 9), SharedPreferenceHelper.loadInt(_context, Define.PUSH_TIME3_MINUTE_KEY, 0)));
        txtTime4.setText(getStringTime(SharedPreferenceHelper.loadInt(_context, Define.PUSH_TIME4_HOUR_KEY, 9), SharedPreferenceHelper.loadInt(_context, Define.PUSH_TIME4_MINUTE_KEY, 0)));
        txtCount.setText(SharedPreferenceHelper.loadInt(_context, Define.PUSH_COUNT_KEY, 4) + " 개");

        // Only the time rows the count uses stay visible. A stored count other than 1, 2 or 4
        // matches no case and leaves visibility as it was.
        switch (SharedPreferenceHelper.loadInt(_context, Define.PUSH_COUNT_KEY, 4)) {
            case 4:
                btnTimeSet1.setVisibility(View.VISIBLE);
                btnTimeSet2.setVisibility(View.VISIBLE);
                btnTimeSet3.setVisibility(View.VISIBLE);
                btnTimeSet4.setVisibility(View.VISIBLE);
                break;
            case 2:
                btnTimeSet1.setVisibility(View.VISIBLE);
                btnTimeSet2.setVisibility(View.VISIBLE);
                btnTimeSet3.setVisibility(View.GONE);
                btnTimeSet4.setVisibility(View.GONE);
                break;
            case 1:
                btnTimeSet1.setVisibility(View.VISIBLE);
                btnTimeSet2.setVisibility(View.GONE);
                btnTimeSet3.setVisibility(View.GONE);
                btnTimeSet4.setVisibility(View.GONE);
                break;
        }


        boolean isDay1 = SharedPreferenceHelper.loadBoolean(_context, Define.PUSH_DAY1_KEY, false);
        boolean isDay2 = SharedPreferenceHelper.loadBoolean(_context, Define.PUSH_DAY2_KEY, false);
        boolean isDay3 = SharedPreferenceHelper.loadBoolean(_context, Define.PUSH_DAY3_KEY, false);
        boolean isDay4 = SharedPreferenceHelper.loadBoolean(_context, Define.PUSH_DAY4_KEY, false);
        boolean isDay5 = SharedPreferenceHelper.loadBoolean(_context, Define.PUSH_DAY5_KEY, false);
        boolean isDay6 = SharedPreferenceHelper.loadBoolean(_context, Define.PUSH_DAY6_KEY, false);
        boolean isDay7 = SharedPreferenceHelper.loadBoolean(_context, Define.PUSH_DAY7_KEY, false);


        // Builds the day summary in Monday to Sunday order, each name followed by a space. For
        // example, Monday and Wednesday give 월 수 with a trailing space, and no selected day gives
        // an empty label.
        String str = "";


        if (isDay1) {
            str += "월 ";
        }
        if (isDay2) {
            str += "화 ";
        }
        if (isDay3) {
            str += "수 ";
        }
        if (isDay4) {
            str += "목 ";
        }
        if (isDay5) {
            str += "금 ";
        }
        if (isDay6) {
            str += "토 ";
        }

        if (isDay7) {
            str += "일 ";
        }


        txtDay.setText(str);


    }
}
