package com.pelmera.etsvoca2018;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import kr.co.lorrelin.etsvoca.data.DBPool;
import kr.co.lorrelin.etsvoca.data.Define;
import kr.co.lorrelin.helper.MediaPlayerWrapper;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's start gives every screen: the server stand-ins, media for the shadowed player,
 * Define's folders (SplashActivity.makeDirs) and fresh singletons over this test's fresh files.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void startApp() throws Exception {
        stubs.StubServers.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        app = RuntimeEnvironment.getApplication();
        dropSingletons();
        Define.init(app);
        for (String dir : new String[] {Define.DB_FILE_DIR, Define.SOUND_FILE_DIR, Define.MP3_1_FILE_DIR,
                Define.MP3_2_FILE_DIR, Define.MP3_3_FILE_DIR, Define.MP3_4_FILE_DIR})
            new java.io.File(dir).mkdirs();
    }

    /** The next getInstance opens the database and the player anew. */
    protected static void dropSingletons() throws Exception {
        for (Class<?> type : new Class<?>[] {DBPool.class, MediaPlayerWrapper.class}) {
            java.lang.reflect.Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Whether each row of a selection list shows its check mark. */
    protected static boolean[] marks(ListView list) {
        boolean[] m = new boolean[list.getAdapter().getCount()];
        for (int i = 0; i < m.length; i++)
            m[i] = list.getAdapter().getView(i, null, list).findViewById(R.id.imgSelect).isSelected();
        return m;
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Presses a button of the dialog shown last and runs what it posts. */
    protected static AlertDialog clickDialog(int which) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        idle(10);
        return dialog;
    }

    /** Runs the main looper while background threads (version check, downloads) finish their work. */
    protected static void settle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 20) {
            Thread.sleep(20);
            idle(20);
        }
    }
}
