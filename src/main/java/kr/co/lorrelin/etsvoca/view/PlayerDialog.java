/*
 * Shows a modal audio player over a list of tracks and drives playback through the shared
 * MediaPlayerWrapper instance. The title, the track list and the parallel display names live in
 * static fields, so setStrTitle, setArraySound and setArrayName must be called before the dialog
 * is constructed, because the constructor starts playing playIndex 0 at once. playSound either
 * resumes after a pause or starts the track at playIndex, then arms a one-second Timer whose ticks
 * move the seek bar and the time label. pauseSound, stopSound and seek drags cancel that timer.
 * Clicks move playIndex, toggle play/pause or repeat, or close, and closing through the close
 * button or the back key stops playback.
 */
package kr.co.lorrelin.etsvoca.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelmera.etsvoca2018.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.lorrelin.helper.MediaPlayerWrapper;

public class PlayerDialog extends Dialog implements View.OnClickListener {
    /**
     * These fields are static, so every PlayerDialog shares the last title, track list and names
     * that were set, including dialogs already open.
     */
    private static String strTitle;
    /**
     * arraySound and arrayName are both read at playIndex, so arrayName needs at least as many
     * entries as arraySound.
     */
    private static ArrayList<String> arraySound = new ArrayList<String>();
    private static ArrayList<String> arrayName = new ArrayList<String>();
    /**
     * Each place that starts a timer first cancels and nulls the previous one, so only one ticks
     * at a time.
     */
    private Timer mTimer;
    /**
     * Holds the last position the user dragged to; it is applied to the player only when the drag
     * ends.
     */
    private int changedValue = 0;
    private int playIndex = 0;
    /**
     * When true, playSound resumes the current track instead of restarting it from playIndex.
     */
    private boolean isPause = false;
    /**
     * Mirrors the repeat state last sent to the wrapper; it starts as false.
     */
    private boolean isRecursive = false;
    private ImageView btnClose;
    private ImageView btnLeft;
    private ImageView btnRight;
    private ImageView btnPlay;
    private ImageView btnRecursive;
    private TextView txtTitle;
    private TextView txtFile;
    private TextView txtCurrentTime;
    private TextView txtTotalTime;
    private SeekBar seekBar;
    /**
     * timeScheduler casts this to Activity, so the dialog must be created with an Activity
     * context.
     */
    private Context _context;

    public PlayerDialog(Context context) {
        super(context);
        this._context = context;

        // On Android, window features must be requested before content is added, so this call has
        // to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_player);

        btnClose = findViewById(R.id.btnClose);
        btnLeft = findViewById(R.id.btnLeft);
        btnRight = findViewById(R.id.btnRight);
        btnPlay = findViewById(R.id.btnPlay);
        btnRecursive = findViewById(R.id.btn_recursive);

        btnClose.setOnClickListener(this);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        btnRecursive.setOnClickListener(this);

        txtTitle = findViewById(R.id.txtTitle);
        txtFile = findViewById(R.id.txtFile);
        txtCurrentTime = findViewById(R.id.txtCurrentTime);
        txtTotalTime = findViewById(R.id.txtTotalTime);

        seekBar = findViewById(R.id.playSeekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The timer's setProgress calls also fire this callback, and fromUser filters them
                // out so that only drags update changedValue.
                if (fromUser) {
                    changedValue = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Setting isPause makes the playSound call at the end of the drag resume at the
                // new position rather than restart the track.
                isPause = true;
                MediaPlayerWrapper.getInstance(_context).pause();
                btnPlay.setSelected(false);
                // The timer is stopped so its ticks do not move the thumb while the user is
                // dragging it.
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The code seeks first, then reads back the position the wrapper reports, so the
                // label shows where playback actually resumes.
                MediaPlayerWrapper.getInstance(_context).setCurrentTime(changedValue);
                int currentTime = MediaPlayerWrapper.getInstance(_context).getCurrentTime();
                txtCurrentTime.setText(getTimeString(currentTime));
                playSound();
            }
        });

        // strTitle is read only once, here, so setting it later does not change an open dialog.
        txtTitle.setText(strTitle);

        playSound();
    }

    /**
     * Both arrows are enabled first and then disabled at the ends. With five tracks, index 4
     * disables next and index 0 disables previous; with a single track both are disabled.
     */
    private void setButtonStatus() {
        btnRight.setBackgroundResource(R.drawable.btn_dialog_right);
        btnLeft.setBackgroundResource(R.drawable.btn_dialog_left);
        btnRight.setEnabled(true);
        btnLeft.setEnabled(true);

        if (playIndex == arraySound.size() - 1) {
            btnRight.setBackgroundResource(R.drawable.player_btn_next_disable);
            btnRight.setEnabled(false);
        }
        if (playIndex == 0) {
            btnLeft.setBackgroundResource(R.drawable.player_btn_previous_disable);
            btnLeft.setEnabled(false);
        }
    }

    private void playSound() {
        setButtonStatus();

        // btnPlay's selected state is the play/pause flag that onClick reads, so it is set before
        // either branch.
        btnPlay.setSelected(true);
        if (isPause) {
            isPause = false;
            MediaPlayerWrapper.getInstance(_context).resume();

            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            mTimer = new Timer();
            mTimer.schedule(new TimerScheduleTask(), 1000, 1000);

        } else {
            // An index outside the list starts nothing.
            if (playIndex < arraySound.size()) {
                txtFile.setText(String.valueOf(arrayName.get(playIndex)));
                // The current track is paused before the next one is handed to the wrapper.
                MediaPlayerWrapper.getInstance(_context).pause();
                MediaPlayerWrapper.getInstance(_context).playSound(arraySound.get(playIndex), new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // Playback advances automatically only up to the last track; it does not
                        // wrap back to the first. After the last one it stops there, so play
                        // starts that track again.
                        playIndex++;
                        if (playIndex < arraySound.size()) {
                            playSound();
                        } else {
                            playIndex--;
                            stopSound();
                        }
                    }
                });

                // The seek bar max is set to the duration, so progress maps one to one onto the
                // wrapper's time values, which getTimeString treats as seconds.
                int currentTime = MediaPlayerWrapper.getInstance(_context).getCurrentTime();
                int totalTime = MediaPlayerWrapper.getInstance(_context).getDuration();
                seekBar.setProgress(currentTime);
                seekBar.setMax(totalTime);
                txtCurrentTime.setText(getTimeString(currentTime));
                txtTotalTime.setText(getTimeString(totalTime));

                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                // The first tick comes one second after the start and then every second after
                // that.
                mTimer = new Timer();
                mTimer.schedule(new TimerScheduleTask(), 1000, 1000);
            }
        }
    }

    /**
     * run executes on the Timer's background thread, not on the UI thread.
     */
    private class TimerScheduleTask extends TimerTask {
        @Override
        public void run() {
            timeScheduler();
        }
    }

    public void stopSound() {
        // Clearing isPause makes the next play start the track at playIndex afresh rather than
        // resume it.
        isPause = false;
        MediaPlayerWrapper.getInstance(_context).stop();
        btnPlay.setSelected(false);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void pauseSound() {
        // The guard turns repeated pauses into no-ops, so the wrapper is not paused twice.
        if (!isPause) {
            isPause = true;
            MediaPlayerWrapper.getInstance(_context).pause();
            btnPlay.setSelected(false);
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }
    }

    /**
     * The method takes the current state and sets the opposite, so passing true turns repeat off.
     * onClick passes isRecursive, so each click toggles, and the first click, from false, turns
     * repeat on.
     */
    public void setRecursive(boolean status) {
        if (status) {
            isRecursive = false;
            MediaPlayerWrapper.getInstance(_context).setRecursive(false);
            btnRecursive.setImageResource(R.drawable.player_btn_replay_disable);
        } else {
            isRecursive = true;
            MediaPlayerWrapper.getInstance(_context).setRecursive(true);
            btnRecursive.setImageResource(R.drawable.player_btn_replay);
        }
    }

    /**
     * Splits a count of seconds into minutes and seconds: 125 gives 2 and 5, formatted as "2:05",
     * with the seconds zero-padded to two digits.
     */
    private String getTimeString(int second) {
        int minutes = second / 60;
        int seconds = second % 60;

        return String.format("%d:%02d", minutes, seconds);
    }

    public static void setStrTitle(String strTitle) {
        PlayerDialog.strTitle = strTitle;
    }

    public static void setArraySound(ArrayList<String> track) {
        // removeAll on its own contents empties the list, and then the caller's items are added,
        // so later changes to the track list passed in do not reach the dialog.
        arraySound.removeAll(arraySound);
        arraySound.addAll(track);
    }

    public static void setArrayName(ArrayList<String> name) {
        arrayName.removeAll(arrayName);
        arrayName.addAll(name);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnClose:
                onBackPressed();
                break;

            case R.id.btnLeft:
                // Going back from index 0 wraps to the last track: with five tracks, -1 becomes 4.
                // On the normal path isPause is cleared so that the new track starts instead of
                // the old one resuming.
                playIndex--;
                if (playIndex >= 0) {
                    isPause = false;
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                    playSound();
                } else {
                    playIndex = arraySound.size() - 1;
                    if (playIndex < arraySound.size()) {
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                        playSound();
                    }
                }
                break;

            case R.id.btnPlay:
                // Selected means playing, so this click pauses. Otherwise playSound resumes after
                // a pause or restarts the current track.
                if (btnPlay.isSelected()) {
                    pauseSound();
                } else {
                    playSound();
                }
                break;

            case R.id.btnRight:
                // Stepping past the last index wraps back to 0.
                playIndex++;
                if (playIndex < arraySound.size()) {
                    isPause = false;
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                    playSound();
                } else {
                    playIndex = 0;
                    if (playIndex < arraySound.size()) {
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                        playSound();
                    }
                }
                break;

            case R.id.btn_recursive:
                // Passing the current state makes setRecursive flip it.
                setRecursive(isRecursive);
                break;
        }
    }

    public void timeScheduler() {
        // This runs on the timer thread. Only the text update is posted through runOnUiThread; the
        // seek bar is set directly from this thread.
        final int currentTime = MediaPlayerWrapper.getInstance(_context).getCurrentTime();
        seekBar.setProgress(currentTime);
        ((Activity) _context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtCurrentTime.setText(getTimeString(currentTime));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The wrapper is told to stop and the timer is cancelled before the dialog closes, so
        // nothing keeps ticking once it is gone.
        stopSound();
        super.onBackPressed();
    }
}
