package kr.co.lorrelin.helper;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * The app's one sound player: starting a sound stops the one before. Times are whole seconds.
 */
public class MediaPlayerWrapper {
    private static MediaPlayerWrapper instance = null;

    private MediaPlayer mediaPlayer = null;
    private boolean isRecursive = false;

    private MediaPlayerWrapper() {
    }

    public static MediaPlayerWrapper getInstance(Context context) {
        if (instance == null) {
            instance = new MediaPlayerWrapper();
        }
        return instance;
    }

    /**
     * listener (may be null) is called when the file ends. A file that can't be played, e.g. a
     * sound that was never downloaded, is skipped and nothing plays.
     */
    public void playSound(String path, MediaPlayer.OnCompletionListener listener) {
        stop();

        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setLooping(isRecursive);
            mediaPlayer.setOnCompletionListener(listener);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            Log.e("wb", "playSound error = " + e);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void resume() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public int getCurrentTime() {
        if (mediaPlayer == null) {
            return 0;
        }
        return mediaPlayer.getCurrentPosition() / 1000;
    }

    public void setCurrentTime(int seconds) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(seconds * 1000);
        }
    }

    public int getDuration() {
        if (mediaPlayer == null) {
            return 0;
        }
        return mediaPlayer.getDuration() / 1000;
    }

    /**
     * true repeats the track, so its completion listener is not called.
     */
    public void setRecursive(boolean recursive) {
        isRecursive = recursive;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(recursive);
        }
    }
}
