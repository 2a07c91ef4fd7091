/*
 * Lets the user view and change study settings kept in shared preferences: a sound toggle, a touch
 * toggle, a delay value picked with a seek bar, and a full reset. onCreate reads each stored value
 * into its control and wires listeners that write changes straight back, so the only unsaved state
 * is the delay while it is being dragged. The delay section is shown only while the touch option
 * is off, and setVocaDelayVisible keeps it in step on load, toggle and reset. A confirmed reset
 * clears study progress in the database, cancels four notification alarms, writes default values
 * and then reloads the controls from them.
 */
package com.pelmera.etsvoca2018;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import kr.co.lorrelin.etsvoca.data.DBPool;
import kr.co.lorrelin.etsvoca.data.Define;
import kr.co.lorrelin.helper.AlarmHelper;
import kr.co.lorrelin.helper.DesignUtils;
import kr.co.lorrelin.helper.SharedPreferenceHelper;

public class SettingActivity extends Activity
{

    Context _context;
    private Button btnSound;
    private Button btnTouch;
    private Button btnReset;
    private RelativeLayout layoutDelay;
    /**
     * Delay as a whole number; the seek bar's progress mirrors it, and it is stored as a float.
     */
    private int timeInterval;
    private SeekBar timeSeekBar;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        _context =this;

        DesignUtils.setStatusBarColor(this, Color.parseColor("#0288d1"));

        btnSound = findViewById(R.id.btnSound);
        btnTouch = findViewById(R.id.btnTouch);
        btnReset = findViewById(R.id.btnReset);
        timeSeekBar = findViewById(R.id.timeSeekbar);
        layoutDelay = findViewById(R.id.layoutMenu3);

        // Sound defaults to on and touch to off when no value has been stored yet.
        btnSound.setSelected(SharedPreferenceHelper.loadBoolean(_context, Define.SETTING_SOUND_KEY, true));
        boolean isTouch = SharedPreferenceHelper.loadBoolean(_context, Define.SETTING_TOUCH_KEY, false);
        btnTouch.setSelected(isTouch);
        // isTouch 값이 false 이면 VOCA Delay 영역 표시
        setVocaDelayVisible(!isTouch);
        // Stored as a float but cast back truncating toward zero, e.g. a stored 2.7 becomes 2; on
        // first launch the default 0 is used.
        timeInterval = (int)SharedPreferenceHelper.loadFloat(_context, Define.SETTING_TIME_KEY, 0);
        timeSeekBar.setProgress(timeInterval);
        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Saves only when a drag ends, not on every progress step, so one drag writes a single
            // value, the last one the user reached.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 터치가 시작됬다가 중단될 경우
                SharedPreferenceHelper.saveFloat(_context, Define.SETTING_TIME_KEY, timeInterval);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 터치가 시작되면
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 가 바뀔때
                if(fromUser)
                {
                    // Only user drags update timeInterval here. Load and reset set it along with
                    // their setProgress calls.
                    timeInterval = progress;
                }
            }
        });

        btnSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state doubles as the setting value, so it is flipped first
                // and then saved as read back from the button.
                btnSound.setSelected(!btnSound.isSelected());
                SharedPreferenceHelper.saveBoolean(_context, Define.SETTING_SOUND_KEY, btnSound.isSelected());
            }
        });

        btnTouch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Computing the new value once keeps the button, the delay section and the stored
                // flag in agreement.
                boolean isTouch = !btnTouch.isSelected();
                btnTouch.setSelected(isTouch);
                setVocaDelayVisible(!isTouch);
                SharedPreferenceHelper.saveBoolean(_context, Define.SETTING_TOUCH_KEY, isTouch);
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                builder.setMessage("초기화하시겠습니까?");
                // Not cancelable, so back or an outside tap does not close it; only the yes or no
                // buttons do.
                builder.setCancelable(false);

                builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DBPool.getInstance(_context).resetProgress();
                        // Alarms with ids 1 to 4 are cancelled one by one; an alarm registered
                        // under any other id is left in place.
                        AlarmHelper.unRegistAlarm(_context, NotificationReceiver.class, 1);
                        AlarmHelper.unRegistAlarm(_context, NotificationReceiver.class, 2);
                        AlarmHelper.unRegistAlarm(_context, NotificationReceiver.class, 3);
                        AlarmHelper.unRegistAlarm(_context, NotificationReceiver.class, 4);

                        //1. push off
                        //2. push day all 1~7 false
                        //3. setting sound key = true;
                        //4. setting touch key = false;
                        //5. setting time seek bar 0 으로 셋팅
                        SharedPreferenceHelper.saveBoolean(_context, Define.PUSH_SETTING_KEY, false);
                        SharedPreferenceHelper.saveBoolean(_context, Define.PUSH_DAY1_KEY, false);
                        SharedPreferenceHelper.saveBoolean(_context, Define.PUSH_DAY2_KEY, false);
                        SharedPreferenceHelper.saveBoolean(_context, Define.PUSH_DAY3_KEY, false);
                        SharedPreferenceHelper.saveBoolean(_context, Define.PUSH_DAY4_KEY, false);
                        SharedPreferenceHelper.saveBoolean(_context, Define.PUSH_DAY5_KEY, false);
                        SharedPreferenceHelper.saveBoolean(_context, Define.PUSH_DAY6_KEY, false);
                        SharedPreferenceHelper.saveBoolean(_context, Define.PUSH_DAY7_KEY, false);
                        SharedPreferenceHelper.saveBoolean(_context, Define.SETTING_SOUND_KEY, true);
                        SharedPreferenceHelper.saveBoolean(_context, Define.SETTING_TOUCH_KEY, false);
                        SharedPreferenceHelper.saveFloat(_context, Define.SETTING_TIME_KEY, 0);

                        // The controls are refreshed by reading back the values just written
                        // rather than from literals, so the screen shows what the preferences now
                        // hold.
                        btnSound.setSelected(SharedPreferenceHelper.loadBoolean(_context, Define.SETTING_SOUND_KEY, true));
                        boolean isTouch = SharedPreferenceHelper.loadBoolean(_context, Define.SETTING_TOUCH_KEY, false);
                        btnTouch.setSelected(isTouch);
                        setVocaDelayVisible(!isTouch);
                        timeInterval = (int)SharedPreferenceHelper.loadFloat(_context, Define.SETTING_TIME_KEY, 0);
                        timeSeekBar.setProgress(timeInterval);

                        Toast.makeText(_context, "초기화 되었습니다.", Toast.LENGTH_SHORT).show();
                    }
                });

                // The no button has no action of its own; the dialog closes and nothing is
                // changed.
                builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }
        });

    }

    /**
     * GONE, unlike INVISIBLE, also removes the delay section's space from the layout.
     */
    private void setVocaDelayVisible(boolean visible)
    {
        if(visible)
        {
            layoutDelay.setVisibility(View.VISIBLE);
        }
        else
        {
            layoutDelay.setVisibility(View.GONE);
        }
    }

}
