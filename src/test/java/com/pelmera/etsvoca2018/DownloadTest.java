/*
 * Drives the sound and MP3 download flow under Robolectric. MainActivity or Mp3MenuActivity starts
 * DownloadActivity, whose prompt, progress dialog, server fetch and Unzip thread are stepped
 * through by hand. The "down" result extra is then fed back to the caller to check the stored
 * flags and files. AsyncTask jobs are caught in a list, so each test decides when a download runs;
 * settleDownload runs them, joins any Unzip thread and idles the main looper. Other tests cover
 * the MP3 list and player dialog, server failures, removeLastSlash and Unzip on its own.
 */
package com.pelmera.etsvoca2018;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kr.co.lorrelin.etsvoca.data.Define;
import kr.co.lorrelin.etsvoca.view.PlayerDialog;
import kr.co.lorrelin.helper.MediaPlayerWrapper;
import kr.co.lorrelin.helper.SharedPreferenceHelper;
import kr.co.lorrelin.helper.Unzip;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_NEUTRAL;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTest {
    /**
     * Held AsyncTask runnables in submission order; a download does nothing until a test runs or
     * removes one.
     */
    private final List<Runnable> jobs = new ArrayList<>();

    @Before
    public void holdDownloads() {
        // Replaces the AsyncTask executor before each test, so execute() only queues the task here
        // instead of running it.
        ShadowPausedAsyncTask.overrideExecutor(jobs::add);
    }

    /** Opens DownloadActivity with the intent its caller started and answers the prompt. */
    private static DownloadActivity answer(Intent intent, int button) {
        // After setup() the download prompt is the latest alert dialog, which clickDialog presses.
        DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
        clickDialog(button);
        return a;
    }

    private static DownloadActivity answer(String file, String dir, int button) {
        // Sets the file, folder and message through the statics, as a caller would before starting
        // it, so the activity needs no intent.
        DownloadActivity.setDownloadFile(file);
        DownloadActivity.setSavePath(dir);
        DownloadActivity.setDownloadMessage("?");
        return answer((Intent) null, button);
    }

    /** Runs the held download and lets the unzip thread end. */
    private void settleDownload() throws InterruptedException {
        while (!jobs.isEmpty()) jobs.remove(0).run();
        // Runs the main-thread work the finished jobs posted, which may start an Unzip thread.
        idle(0);
        // Each live Unzip thread is joined so its files are complete; the idle after it delivers
        // the callbacks it posted to the main looper.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t instanceof Unzip) t.join();
        idle(0);
    }

    /** Returns the "down" extra. */
    private Object finish(Activity a) throws InterruptedException {
        settleDownload();
        // Both outcomes end the activity with RESULT_OK; success or failure is carried only by the
        // boolean "down" extra.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent().getExtras().get("down");
    }

    /** A failed download: an alert shows message, no unzip starts, and only its OK ends with "down" false. */
    private void fails(DownloadActivity a, int message) throws InterruptedException {
        settleDownload();
        // A failure keeps the activity open until its alert is dismissed.
        assertFalse(a.isFinishing());
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // A spinner-style ProgressDialog among the shown dialogs is taken here as the sign that an
        // unzip started.
        for (Dialog d : shown)
            assertFalse(d instanceof ProgressDialog && shadowOf((ProgressDialog) d).getProgressStyle() == ProgressDialog.STYLE_SPINNER);
        // Walks the shown dialogs from newest to oldest for the open alert with the expected
        // message; the loop has no bound, so a missing alert ends in an index or cast exception.
        for (int i = shown.size() - 1; ; i--) {
            AlertDialog alert = (AlertDialog) shown.get(i);
            if (alert.isShowing() && app.getString(message).contentEquals(shadowOf(alert).getMessage())) {
                // The neutral button is the OK that finishes the activity with "down" false.
                alert.getButton(BUTTON_NEUTRAL).performClick();
                break;
            }
        }
        assertEquals(false, finish(a));
    }

    private static boolean flag(Context c, String key) {
        // A missing key reads as false, i.e. not downloaded.
        return SharedPreferenceHelper.loadBoolean(c, key, false);
    }

    @Test
    public void mainMenuClearsStrayFoldersAsksForSoundAndOpensScreens() throws Exception {
        // Builds a versioned folder with a file under the root, a plain file in the root and a
        // file in the database folder; after MainActivity starts, only the versioned folder is
        // gone.
        new File(Define.ROOT_FILE_DIR + "old_1.0.1/sub").mkdirs();
        new File(Define.ROOT_FILE_DIR + "old_1.0.1/sub/a.mp3").createNewFile();
        new File(Define.ROOT_FILE_DIR + "note.txt").createNewFile();
        new File(Define.DB_FILE_DIR + "x").createNewFile();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(new File(Define.ROOT_FILE_DIR + "old_1.0.1").exists());
        assertTrue(new File(Define.ROOT_FILE_DIR + "note.txt").exists());
        assertTrue(new File(Define.DB_FILE_DIR + "x").exists());
        assertTrue(new File(Define.MP3_1_FILE_DIR).isDirectory());

        // On a first run MainActivity starts DownloadActivity for the study sound and sets the
        // statics read back here.
        Intent down = shadowOf(main).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), down.getComponent().getClassName());
        assertEquals("study_v1.0.2.zip", DownloadActivity.getDownloadFile());
        assertEquals(Define.SOUND_FILE_DIR, DownloadActivity.getSavePath());

        // Each main menu button is paired by index with the activity it opens.
        int[] ids = {R.id.btnStudy, R.id.btnPush, R.id.btnMyword, R.id.btnMp3, R.id.btnSetting, R.id.btnInfo};
        Class<?>[] opens = {StudyMenuActivity2.class, PushSettingActivity.class, MywordActivity.class,
                AuthActivity2.class, SettingActivity.class, InfoActivity.class};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            assertEquals(opens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void firstRunDownloadUnzipsIntoSoundFolderAndStoresFlag() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent request = shadowOf(main).getNextStartedActivity();
        DownloadActivity d = answer(request, BUTTON_POSITIVE);
        // The prompt's yes shows a ProgressDialog that stays up while the held job waits.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(true, finish(d));
        assertEquals(100, progress.getProgress());
        File sound = new File(Define.SOUND_FILE_DIR);
        // The size and the folder's entry count follow the served archive, and the zip itself is
        // removed after it is unpacked.
        assertEquals(288, new File(sound, "US01-40.mp3").length());
        assertFalse(new File(sound, "study_v1.0.2.zip").exists());
        assertEquals(160 + 4, sound.list().length);

        // DownloadActivity's result is handed to MainActivity by hand; MainActivity then stores
        // the versioned flag and stays open.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(d).getResultIntent());
        assertTrue(flag(main, "default_study_sound_download_v1.0.2"));
        assertFalse(main.isFinishing());
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the flag set, a fresh MainActivity starts no download.
        assertNull(shadowOf(again).getNextStartedActivity());

        // the sound folder gone while the flag stays: asked again
        DownloadActivity.deleteWithSubThings(sound);
        // The flag alone is not enough: without the sound folder the prompt comes back.
        again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(DownloadActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mp3SetsDownloadOpenAndDelete() throws Exception {
        Mp3MenuActivity menu = Robolectric.buildActivity(Mp3MenuActivity.class).setup().get();
        ListView list = menu.findViewById(R.id.listView);
        // The menu lists four sets, and row 0's download button asks for the first set's zip.
        assertEquals(4, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnDownload).performClick();
        Intent request = shadowOf(menu).getNextStartedActivity();
        assertEquals("Version1_v1.0.2.zip", DownloadActivity.getDownloadFile());
        // left without a result: not downloaded
        shadowOf(menu).receiveResult(request, Activity.RESULT_CANCELED, null);
        // A cancelled result leaves the set's flag unset.
        assertFalse(flag(menu, "mp3_ver1_download"));

        // the unzip ends while its cancel prompt is open; "no" then reports the success
        DownloadActivity d = answer(request, BUTTON_POSITIVE);
        Dialog download = ShadowDialog.getLatestDialog();
        // Runs the download so the unzip starts, then steps the looper one task at a time until
        // the download's dialog is replaced by the unzip's.
        jobs.remove(0).run();
        while (ShadowDialog.getLatestDialog() == download)
            shadowOf(Looper.getMainLooper()).runOneTask();
        // Cancelling the unzip dialog asks whether to stop, while settleDownload lets the unzip
        // finish; answering no then reports success with true.
        ShadowDialog.getLatestDialog().cancel();
        settleDownload();
        assertEquals(app.getString(R.string.unzip_cancel_ask), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickDialog(BUTTON_NEGATIVE);
        assertEquals(true, finish(d));
        shadowOf(menu).receiveResult(request, Activity.RESULT_OK, shadowOf(d).getResultIntent());
        assertTrue(flag(menu, "mp3_ver1_download"));
        assertEquals(Arrays.asList("01.mp3", "02.mp3", "03.mp3"),
                Arrays.asList(new File(Define.MP3_1_FILE_DIR).list()).stream().sorted().toList());
        // The row's download button shows selected once its set is stored.
        assertTrue(list.getAdapter().getView(0, null, list).findViewById(R.id.btnDownload).isSelected());

        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(menu).getNextStartedActivity();
        assertEquals(Mp3ListActivity.class.getName(), open.getComponent().getClassName());
        // Tapping row 0 opens the list for that set with mp3_index 1, one more than the row.
        assertEquals(1, open.getIntExtra("mp3_index", -1));

        // Download on a stored set asks to delete; yes empties its folder but keeps it, clears the
        // flag and unselects the button.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnDownload).performClick();
        clickDialog(BUTTON_POSITIVE);
        assertTrue(new File(Define.MP3_1_FILE_DIR).isDirectory());
        assertEquals(0, new File(Define.MP3_1_FILE_DIR).list().length);
        assertFalse(flag(menu, "mp3_ver1_download"));
        assertFalse(list.getAdapter().getView(0, null, list).findViewById(R.id.btnDownload).isSelected());
    }

    @Test
    public void mp3ListPicksTracksAndPlayerPlays() throws Exception {
        // Every media source now lasts 5000 ms, so the total time reads 0:05.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // The files are created out of order; the player still starts at 01.mp3 and steps through
        // 02 and 03.
        for (String name : new String[] {"02.mp3", "01.mp3", "03.mp3"})
            new File(Define.MP3_1_FILE_DIR + name).createNewFile();
        Intent intent = new Intent(app, Mp3ListActivity.class).putExtra("mp3_index", 1);
        Mp3ListActivity a = Robolectric.buildActivity(Mp3ListActivity.class, intent).setup().get();
        ListView list = a.findViewById(R.id.listView);

        a.findViewById(R.id.btnPlay).performClick();
        // Play with nothing picked shows this alert instead of the player.
        assertEquals("재생할 파일을 선택해주세요.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickDialog(BUTTON_POSITIVE);
        // Taps toggle a row: row 0 twice ends off and row 2 once ends on, giving false, false,
        // true.
        for (int i : new int[] {0, 2, 0}) list.performItemClick(null, i, i);
        assertArrayEquals(new boolean[] {false, false, true}, marks(list));
        a.findViewById(R.id.btnAll).performClick();
        assertArrayEquals(new boolean[] {true, true, true}, marks(list));
        a.findViewById(R.id.btnCancel).performClick();
        assertArrayEquals(new boolean[] {false, false, false}, marks(list));
        a.findViewById(R.id.btnAll).performClick();
        a.findViewById(R.id.btnPlay).performClick();

        PlayerDialog p = (PlayerDialog) ShadowDialog.getLatestDialog();
        MediaPlayerWrapper player = MediaPlayerWrapper.getInstance(a);
        TextView file = p.findViewById(R.id.txtFile);
        assertEquals("Version 1", ((TextView) p.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("01.mp3", file.getText().toString());
        assertEquals("0:05", ((TextView) p.findViewById(R.id.txtTotalTime)).getText().toString());
        // Left is disabled on the first track, as right is on the last.
        assertFalse(p.findViewById(R.id.btnLeft).isEnabled());
        // Two seconds of looper time advance the shadowed player to second 2.
        idle(2000);
        assertEquals(2, player.getCurrentTime());

        // The play button toggles pause; while paused the position stays at 2.
        p.findViewById(R.id.btnPlay).performClick();
        assertFalse(p.findViewById(R.id.btnPlay).isSelected());
        idle(2000);
        assertEquals(2, player.getCurrentTime());

        SeekBar seek = p.findViewById(R.id.playSeekbar);
        SeekBar.OnSeekBarChangeListener l = shadowOf(seek).getOnSeekBarChangeListener();
        // Dragging the seek bar to 3 seeks to second 3 and resumes, so play shows selected again.
        l.onStartTrackingTouch(seek);
        l.onProgressChanged(seek, 3, true);
        l.onStopTrackingTouch(seek);
        idle(0);
        assertEquals(3, player.getCurrentTime());
        assertTrue(p.findViewById(R.id.btnPlay).isSelected());

        p.findViewById(R.id.btnRight).performClick();
        p.findViewById(R.id.btnRight).performClick();
        assertEquals("03.mp3", file.getText().toString());
        assertFalse(p.findViewById(R.id.btnRight).isEnabled());
        p.findViewById(R.id.btnLeft).performClick();
        assertEquals("02.mp3", file.getText().toString());
        // Changing track starts the new one at second 0.
        assertEquals(0, player.getCurrentTime());
        // After 5.5 s the 5 s track has ended and the player has moved on to 03.mp3.
        idle(5500);
        assertEquals("03.mp3", file.getText().toString());

        // With repeat on, 6 s into a 5 s track the same file is at second 1 (6 − 5).
        p.findViewById(R.id.btn_recursive).performClick();
        idle(6000);
        assertEquals("03.mp3", file.getText().toString());
        assertEquals(1, player.getCurrentTime());

        p.findViewById(R.id.btnClose).performClick();
        idle(0);
        assertFalse(p.isShowing());
        // Closing stops the player, so getDuration falls back to 0.
        assertEquals(0, player.getDuration());
    }

    @Test
    public void declinedOrOfflineDownloadReportsFailure() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent request = shadowOf(main).getNextStartedActivity();
        // Declining finishes with "down" false, and MainActivity then finishes too without storing
        // the flag.
        DownloadActivity d = answer(request, BUTTON_NEGATIVE);
        assertEquals(false, finish(d));
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(d).getResultIntent());
        assertFalse(flag(main, "default_study_sound_download_v1.0.2"));
        assertTrue(main.isFinishing());

        // Cancelling the progress dialog asks whether to stop; yes ends with false and leaves no
        // partial zip.
        d = answer("study_v1.0.2.zip", Define.SOUND_FILE_DIR, BUTTON_POSITIVE);
        ShadowDialog.getLatestDialog().cancel();
        idle(0);
        assertEquals(app.getString(R.string.download_cancel_ask), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickDialog(BUTTON_POSITIVE);
        assertEquals(false, finish(d));
        assertFalse(new File(Define.SOUND_FILE_DIR + "study_v1.0.2.zip").exists());

        // With both Wi-Fi and mobile disconnected the download fails with network_error.
        NetworkInfo off = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, off);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, off);
        fails(answer("study_v1.0.2.zip", Define.SOUND_FILE_DIR, BUTTON_POSITIVE), R.string.network_error);
    }

    @Test
    public void serverFailuresReportFailure() throws Exception {
        String dir = Define.MP3_2_FILE_DIR;
        // A file the server does not have fails with download_retry_plz and writes nothing.
        fails(answer("none.zip", dir, BUTTON_POSITIVE), R.string.download_retry_plz);
        assertEquals(0, new File(dir).list().length);

        // An empty file in the served folder fails with network_error instead; it is deleted in
        // finally so other tests don't see it.
        File empty = new File(System.getProperty("stub.dir", "stubs"), "files/nolength.zip");
        try {
            empty.createNewFile();
            fails(answer("nolength.zip", dir, BUTTON_POSITIVE), R.string.network_error);
        } finally {
            empty.delete();
        }
        assertEquals(0, new File(dir).list().length);

        DownloadActivity d = answer("Version2_v1.0.2.zip", dir, BUTTON_POSITIVE);
        // Once the job has saved the zip, one extra byte is appended before the unzip runs, which
        // makes it fail and extract nothing.
        jobs.remove(0).run();
        try (FileOutputStream out = new FileOutputStream(dir + "Version2_v1.0.2.zip", true)) {
            out.write(0);
        }
        fails(d, R.string.download_retry_plz);
        assertFalse(new File(dir + "01.mp3").exists());

        // the connection fails before any length is read
        System.setProperty("https.proxyHost", "localhost");
        // Nothing is expected to listen on port 1 of localhost, so the connection fails; finally
        // clears both properties so later connections go direct.
        System.setProperty("https.proxyPort", "1");
        try {
            fails(answer("Version2_v1.0.2.zip", dir, BUTTON_POSITIVE), R.string.download_retry_plz);
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    @Test
    public void removeLastSlashStripsOneSlash() {
        // Only one trailing slash is removed; empty and null come back unchanged.
        assertEquals("/a/db_1.0.2/", DownloadActivity.removeLastSlash("/a/db_1.0.2//"));
        assertEquals("/a", DownloadActivity.removeLastSlash("/a"));
        assertEquals("", DownloadActivity.removeLastSlash(""));
        assertNull(DownloadActivity.removeLastSlash(null));
    }

    private File zip(String name, String... entries) throws Exception {
        File zip = new File(app.getCacheDir(), name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                // Each entry's content is its own name, so a file read back shows which entry
                // wrote it.
                out.write(entry.getBytes());
            }
        }
        return zip;
    }

    @Test
    public void unzipExtractsSkipsExistingAndRefusesClimbingOut() throws Exception {
        File target = new File(app.getCacheDir(), "t");
        new File(target, "keep.mp3").getParentFile().mkdirs();
        // keep.mp3 already exists with the text "old".
        Files.write(new File(target, "keep.mp3").toPath(), "old".getBytes());
        List<String> events = new ArrayList<>();
        Unzip.OnCompletionListener listener = new Unzip.OnCompletionListener() {
            public void unzipFinished() { events.add("finished"); }
            public void unzipProgress(int progress) { }
            public void unzipFailed(long size) { events.add("failed"); }
        };
        // run() is called directly with no thread, so the listener's events arrive in order before
        // the asserts.
        new Unzip(zip("a.zip", "a/b.mp3", "keep.mp3").getPath(), target + "/", listener).run();
        assertEquals("a/b.mp3", new String(Files.readAllBytes(new File(target, "a/b.mp3").toPath())));
        // An existing file is not overwritten by an entry of the same name.
        assertEquals("old", new String(Files.readAllBytes(new File(target, "keep.mp3").toPath())));

        // An entry with ../ would land outside target; it is not written, and the listener reports
        // failed after the first zip's finished.
        new Unzip(zip("b.zip", "../out.mp3").getPath(), target + "/", listener).run();
        assertFalse(new File(app.getCacheDir(), "out.mp3").exists());
        assertEquals(Arrays.asList("finished", "failed"), events);
    }
}
