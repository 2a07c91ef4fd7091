/*
 * Robolectric tests for the saved-word list, push scheduling, the push receiver and study screen,
 * settings reset and the info links. Each test runs inside the test application `app`. The tests
 * drive the real activities by clicking views and dialogs. They check results through shared
 * preferences, the DBPool database and the shadow alarm and notification managers. Alarms are read
 * back keyed by their notif_id, so scheduling and cancelling can be compared slot by slot. Trigger
 * times are checked against the clock read both before and after the action, because the minute
 * can change between those two reads.
 */
package com.pelmera.etsvoca2018;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

import kr.co.lorrelin.etsvoca.data.DBPool;
import kr.co.lorrelin.etsvoca.data.Define;
import kr.co.lorrelin.etsvoca.data.Word;
import kr.co.lorrelin.helper.SharedPreferenceHelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** My words, push settings, push notification, push study, settings, info. */
public class PushTest extends AppTest {

    /**
     * Starts MainActivity and clicks the given button. It then checks that the next started intent
     * targets the expected class and builds that activity from the same intent. Before launching,
     * it saves a download preference and creates an empty US01-01.mp3 in the sound directory.
     */
    private <T extends Activity> T open(int button, Class<T> type) throws Exception {
        SharedPreferenceHelper.saveBoolean(app, "default_study_sound_download_v1.0.2", true);
        new File(Define.SOUND_FILE_DIR, "US01-01.mp3").createNewFile();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building the activity from the captured intent keeps its extras, so the screen behaves
        // as it would after a real launch.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Each call consumes one started intent, so a second call returns the next one, or null once
     * none is left.
     */
    private static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    // ---- my words

    private MywordActivity myword() throws Exception {
        // These three calls leave exactly three saved words. The tests read them back as word0002,
        // word0085 and word1200, in that list order.
        DBPool db = DBPool.getInstance(app);
        db.updateSaved(1, 2, 1);
        db.updateSaved(3, 5, 1);
        db.updateSaved(30, 40, 1);
        return open(R.id.btnMyword, MywordActivity.class);
    }

    /**
     * Reduces a Word list to its word strings, so a whole selection can be compared with a single
     * assertEquals.
     */
    private static List<String> words(List<Word> list) {
        List<String> out = new ArrayList<>();
        for (Word w : list) out.add(w.getWord());
        return out;
    }

    @Test
    public void mywordStudiesAndTestsSelection() throws Exception {
        MywordActivity a = myword();
        ListView list = a.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        // Row 2 is the last saved word. Its day label reads Day 30.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("word1200", text(row, R.id.txtWord));
        assertEquals("Day 30", text(row, R.id.txtDay));

        // Marks only row 1, which is word0085, so the study screen receives a one-word selection.
        list.performItemClick(null, 1, 1);
        assertArrayEquals(new boolean[] {false, true, false}, marks(list));
        a.findViewById(R.id.btnStudy).performClick();
        Intent intent = started(a);
        assertEquals(StudyActivity.class.getName(), intent.getComponent().getClassName());
        // The note extra tells the study screen that its words come from the saved list, not from
        // a day.
        assertTrue(intent.getBooleanExtra("note", false));
        assertEquals(Arrays.asList("word0085"), words(DBPool.getInstance(app).getSelectedWords()));

        // btnAll marks every row before btnTest, so the test screen receives all three words in
        // list order.
        a.findViewById(R.id.btnAll).performClick();
        a.findViewById(R.id.btnTest).performClick();
        intent = started(a);
        assertEquals(TestActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("note", false));
        assertEquals(Arrays.asList("word0002", "word0085", "word1200"), words(DBPool.getInstance(app).getSelectedWords()));
    }

    @Test
    public void mywordSelectionRules() throws Exception {
        MywordActivity a = myword();
        ListView list = a.findViewById(R.id.listView);
        // Two clicks on the same row toggle it on and off again, which leaves it unmarked.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        assertArrayEquals(new boolean[] {false, false, true}, marks(list));
        a.findViewById(R.id.btnAll).performClick();
        assertArrayEquals(new boolean[] {true, true, true}, marks(list));
        a.findViewById(R.id.btnCancel).performClick();
        assertArrayEquals(new boolean[] {false, false, false}, marks(list));
        // With nothing marked, both buttons start nothing and show the same message dialog
        // instead. The positive button dismisses it before the next loop round.
        for (int id : new int[] {R.id.btnStudy, R.id.btnTest}) {
            a.findViewById(id).performClick();
            assertNull(started(a));
            assertEquals("선택된 단어가 없습니다.", shadowOf(dialog()).getMessage());
            clickDialog(DialogInterface.BUTTON_POSITIVE);
        }

        // Marks row 0 only, so a confirmed delete removes just word0002.
        list.performItemClick(null, 0, 0);
        a.findViewById(R.id.btnDelete).performClick();
        // The negative answer keeps all three words.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, DBPool.getInstance(app).getMyWord().size());
        a.findViewById(R.id.btnDelete).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("word0085", "word1200"), words(DBPool.getInstance(app).getMyWord()));
        assertEquals(2, list.getAdapter().getCount());
        // After the delete, the marks are cleared and the list has shrunk to two rows. That is why
        // the final test click starts nothing.
        assertArrayEquals(new boolean[] {false, false}, marks(list));
        a.findViewById(R.id.btnTest).performClick();
        assertNull(started(a));
    }

    // ---- push

    private void allowListener() {
        // Lists the package's Listener component in the secure setting for notification listeners.
        // The push screen then sees notification access as granted.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + app.getPackageName() + ".Listener");
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    /** Scheduled NotificationReceiver alarms by notif_id. */
    private TreeMap<String, ScheduledAlarm> slots() {
        TreeMap<String, ScheduledAlarm> map = new TreeMap<>();
        for (ScheduledAlarm s : alarms().getScheduledAlarms()) {
            Intent i = shadowOf(s.operation).getSavedIntent();
            assertEquals(NotificationReceiver.class.getName(), i.getComponent().getClassName());
            assertEquals(String.valueOf(shadowOf(s.operation).getRequestCode()), i.getStringExtra("notif_id"));
            int word = Integer.parseInt(i.getStringExtra("word_id"));
            assertTrue(word >= 1 && word <= 1200);
            map.put(i.getStringExtra("notif_id"), s);
        }
        return map;
    }

    /**
     * Copies `now`, moves it by `days` and sets the time to hour:minute with zero seconds and
     * milliseconds. The copy leaves the caller's Calendar unchanged.
     */
    private static Calendar at(Calendar now, int days, int hour, int minute) {
        Calendar c = (Calendar) now.clone();
        c.add(Calendar.DATE, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** setTimeWord's rule: today at hour:minute, or tomorrow once that minute has come. */
    private static long firstRun(Calendar now, int hour, int minute) {
        Calendar c = at(now, 0, hour, minute);
        // Compares minutes since midnight. At 14:30, a 9:00 slot gives 540 <= 870, so it runs
        // tomorrow. A slot equal to the current minute also moves to tomorrow.
        if (hour * 60 + minute <= now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) c.add(Calendar.DATE, 1);
        return c.getTimeInMillis();
    }

    private static void assertOneOf(long actual, long a, long b) {
        // Passes if the actual time matches either expectation. The two candidates come from clock
        // reads taken before and after the action under test.
        assertTrue(actual + " not in " + a + "/" + b, actual == a || actual == b);
    }

    /**
     * Grants listener access first, so the single click on btnPushSet turns push on and schedules
     * alarms.
     */
    private PushSettingActivity pushOn() throws Exception {
        allowListener();
        PushSettingActivity a = Robolectric.setupActivity(PushSettingActivity.class);
        a.findViewById(R.id.btnPushSet).performClick();
        return a;
    }

    private void chooseCount(Activity a, int item) {
        a.findViewById(R.id.btnWordCount).performClick();
        // Picks an item from the count dialog. In these tests, item 0 means 1 push, item 1 means 2
        // and item 2 means 4.
        shadowOf(dialog()).clickOnItem(item);
        idle(0);
    }

    private static String dayKey(Calendar c) {
        // Maps Calendar's Sunday=1..Saturday=7 onto Monday=1..Sunday=7. For Monday, (2+5)%7+1 = 1.
        // For Sunday, (1+5)%7+1 = 7.
        return "push_day" + ((c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1) + "_key";
    }

    @Test
    public void pushSettingNeedsAccessThenSchedules() throws Exception {
        // The preference is saved as on, but it reads as off after the screen opens without
        // listener access.
        SharedPreferenceHelper.saveBoolean(app, "push_setting_key", true);
        PushSettingActivity a = open(R.id.btnPush, PushSettingActivity.class);
        View on = a.findViewById(R.id.btnPushSet);
        assertFalse(on.isSelected());
        assertFalse(SharedPreferenceHelper.loadBoolean(app, "push_setting_key", true));
        on.performClick();
        // Without access, the click shows an access dialog instead of switching on. Its positive
        // button opens the notification listener settings and schedules nothing.
        assertEquals("알림 허용", shadowOf(dialog()).getTitle());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", started(a).getAction());
        assertFalse(on.isSelected());
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        allowListener();
        on.performClick();
        assertTrue(on.isSelected());
        assertTrue(SharedPreferenceHelper.loadBoolean(app, "push_setting_key", false));
        // The default count is 4, so turning on schedules slots 1 to 4.
        assertEquals(Arrays.asList("1", "2", "3", "4"), new ArrayList<>(slots().keySet()));

        // Choosing 2 hides the third time row and stores 2 as the count.
        chooseCount(a, 1);
        assertEquals("2 개", text(a, R.id.txtCount));
        assertEquals(View.GONE, a.findViewById(R.id.btnTimeSet3).getVisibility());
        assertEquals(2, SharedPreferenceHelper.loadInt(app, "push_count_key", 4));

        a.findViewById(R.id.btnTimeSet2).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets 00:05, which has almost always passed today, so slot 2 is expected tomorrow.
        // firstRun decides this with the same rule, using both clock reads.
        picker.updateTime(0, 5);
        Calendar before = Calendar.getInstance();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Calendar after = Calendar.getInstance();
        assertEquals("오전 00:05", text(a, R.id.txtTime2));
        assertEquals(0, SharedPreferenceHelper.loadInt(app, "push_time2_hour_key", 9));
        assertEquals(5, SharedPreferenceHelper.loadInt(app, "push_time2_minute_key", 0));
        assertOneOf(slots().get("2").triggerAtTime, firstRun(before, 0, 5), firstRun(after, 0, 5));

        a.findViewById(R.id.btnDay).performClick();
        // Items 0 and 6 switch on Monday and Sunday. That is why push_day7_key becomes true.
        shadowOf(dialog()).clickOnItem(0);
        shadowOf(dialog()).clickOnItem(6);
        assertEquals("월 일 ", text(a, R.id.txtDay));
        assertTrue(SharedPreferenceHelper.loadBoolean(app, "push_day7_key", false));
    }

    @Test
    public void setTimeWordTodayOrTomorrow() throws Exception {
        Calendar now = Calendar.getInstance();
        // Slot 1 at 23:59 normally runs today. Slot 2 at the current minute runs tomorrow. Slot 3
        // at 0:00 always runs tomorrow. Slot 4 keeps its 9:00 default.
        int[][] times = {{23, 59}, {now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)}, {0, 0}};
        for (int i = 0; i < times.length; i++) {
            SharedPreferenceHelper.saveInt(app, "push_time" + (i + 1) + "_hour_key", times[i][0]);
            SharedPreferenceHelper.saveInt(app, "push_time" + (i + 1) + "_minute_key", times[i][1]);
        }
        Calendar before = Calendar.getInstance();
        pushOn();
        Calendar after = Calendar.getInstance();
        TreeMap<String, ScheduledAlarm> slots = slots();
        for (int i = 0; i < times.length; i++)
            assertOneOf(slots.get("" + (i + 1)).triggerAtTime,
                    firstRun(before, times[i][0], times[i][1]), firstRun(after, times[i][0], times[i][1]));
        assertOneOf(slots.get("4").triggerAtTime, firstRun(before, 9, 0), firstRun(after, 9, 0));
    }

    @Test
    public void countChoiceAndSwitchCancelSlots() throws Exception {
        // Item 0 leaves only slot 1. Item 2 brings back all four. Item 1 cancels slots 3 and 4.
        PushSettingActivity a = pushOn();
        chooseCount(a, 0);
        assertEquals(Arrays.asList("1"), new ArrayList<>(slots().keySet()));
        assertEquals(View.GONE, a.findViewById(R.id.btnTimeSet2).getVisibility());
        chooseCount(a, 2);
        assertEquals(Arrays.asList("1", "2", "3", "4"), new ArrayList<>(slots().keySet()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnTimeSet4).getVisibility());
        chooseCount(a, 1);
        assertEquals(Arrays.asList("1", "2"), new ArrayList<>(slots().keySet()));

        // Switching off clears every alarm. A count chosen while off schedules nothing, but it is
        // saved. Switching on again then schedules just that one slot.
        a.findViewById(R.id.btnPushSet).performClick();
        assertFalse(SharedPreferenceHelper.loadBoolean(app, "push_setting_key", true));
        assertTrue(slots().isEmpty());
        chooseCount(a, 0);
        assertTrue(slots().isEmpty());
        a.findViewById(R.id.btnPushSet).performClick();
        assertEquals(Arrays.asList("1"), new ArrayList<>(slots().keySet()));
    }

    /** Fires slot's alarm with today switched on or off (the other days the other way); returns its word_id. */
    private String fire(String slot, boolean today, Calendar[] window) throws Exception {
        pushOn();
        ScheduledAlarm alarm = slots().get(slot);
        String word = shadowOf(alarm.operation).getSavedIntent().getStringExtra("word_id");
        Calendar before = Calendar.getInstance();
        // Today's key and tomorrow's key are both set. The outcome then stays the same if the run
        // crosses midnight between the clock read and the alarm firing.
        for (int d = 1; d <= 7; d++) SharedPreferenceHelper.saveBoolean(app, "push_day" + d + "_key", !today);
        SharedPreferenceHelper.saveBoolean(app, dayKey(before), today);
        SharedPreferenceHelper.saveBoolean(app, dayKey(at(before, 1, 0, 0)), today);
        // Firing runs the receiver with the saved intent. The window brackets that moment for the
        // later re-arm check.
        alarms().fireAlarm(alarm);
        idle(0);
        window[0] = before;
        window[1] = Calendar.getInstance();
        return word;
    }

    private void assertRearmed(String slot, Calendar[] window, int hour, int minute) {
        // After firing, the same slot must be scheduled again for the next day at its configured
        // time.
        ScheduledAlarm next = slots().get(slot);
        assertOneOf(next.triggerAtTime, at(window[0], 1, hour, minute).getTimeInMillis(),
                at(window[1], 1, hour, minute).getTimeInMillis());
    }

    @Test
    public void receiverPostsWordAndRearms() throws Exception {
        Calendar[] window = new Calendar[2];
        String word = fire("1", true, window);
        // The notification id equals the slot number, here 1. Its channel is the one the splash
        // creates.
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("com.ybm.ybmvoca2018", n.getChannelId());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PushStudyActivity.class.getName(), open.getComponent().getClassName());
        // Tapping the notification opens PushStudyActivity with the same word_id that the alarm
        // carried. The title and text come from that word's record.
        assertEquals(word, open.getStringExtra("word_id"));
        Word w = DBPool.getInstance(app).getWordWithId(Integer.parseInt(open.getStringExtra("word_id")));
        assertEquals(w.getWord(), shadowOf(n).getContentTitle().toString());
        assertEquals(w.getMeaning1(), shadowOf(n).getContentText().toString());
        assertRearmed("1", window, 9, 0);
    }

    @Test
    public void receiverOnDisabledDayOnlyRearms() throws Exception {
        // Gives slot 3 a non-default time of 6:30, so the re-arm check cannot pass on the 9:00
        // default.
        SharedPreferenceHelper.saveInt(app, "push_time3_hour_key", 6);
        SharedPreferenceHelper.saveInt(app, "push_time3_minute_key", 30);
        Calendar[] window = new Calendar[2];
        fire("3", false, window);
        // On a switched-off day, no notification is posted, but the alarm is still set for
        // tomorrow.
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
        assertRearmed("3", window, 6, 30);
    }

    @Test
    public void pushStudyShowsWordAndFlips() throws Exception {
        fire("2", true, new Calendar[2]);
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2);
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        Word w = DBPool.getInstance(app).getWordWithId(Integer.parseInt(intent.getStringExtra("word_id")));
        // Opens the study screen from the notification's own intent, as a tap would.
        PushStudyActivity a = Robolectric.buildActivity(PushStudyActivity.class, intent).setup().get();
        ViewFlipper flipper = a.findViewById(R.id.viewFlipper);
        assertEquals(1, flipper.getChildCount());
        assertEquals(w.getWord(), text(flipper, R.id.txtWord));
        // Each flip swaps the single child between the word side and the sentence side. The 500 ms
        // of looper time lets the swap finish before the text is read.
        flipper.findViewById(R.id.btnFlip).performClick();
        idle(500);
        assertEquals(1, flipper.getChildCount());
        assertEquals(w.getSentence1(), text(flipper, R.id.txtSentence1));
        flipper.findViewById(R.id.btnFlip).performClick();
        idle(500);
        assertEquals(w.getWord(), text(flipper, R.id.txtWord));
    }

    // ---- settings, info

    @Test
    public void settingTogglesAndResets() throws Exception {
        DBPool.getInstance(app).updateSaved(2, 3, 1);
        pushOn();
        // Day 4 is switched on, so the reset can be seen clearing a day key.
        SharedPreferenceHelper.saveBoolean(app, "push_day4_key", true);
        SettingActivity a = open(R.id.btnSetting, SettingActivity.class);
        View sound = a.findViewById(R.id.btnSound), touch = a.findViewById(R.id.btnTouch);
        View delay = a.findViewById(R.id.layoutMenu3);
        SeekBar bar = a.findViewById(R.id.timeSeekbar);
        assertTrue(sound.isSelected());
        sound.performClick();
        assertFalse(SharedPreferenceHelper.loadBoolean(app, "setting_sound_key", true));
        touch.performClick();
        assertTrue(SharedPreferenceHelper.loadBoolean(app, "setting_touch_key", false));
        assertEquals(View.GONE, delay.getVisibility());
        // Drives the seek bar listener directly, because Robolectric does not simulate a drag.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onProgressChanged(bar, 3, true);
        drag.onStopTrackingTouch(bar);
        assertEquals(3f, SharedPreferenceHelper.loadFloat(app, "setting_time_key", 0), 0);
        SeekBar saved = Robolectric.setupActivity(SettingActivity.class).findViewById(R.id.timeSeekbar);
        assertEquals(3, saved.getProgress());
        // touched and let go without moving: the saved delay stays
        shadowOf(saved).getOnSeekBarChangeListener().onStopTrackingTouch(saved);
        assertEquals(3f, SharedPreferenceHelper.loadFloat(app, "setting_time_key", 0), 0);

        a.findViewById(R.id.btnReset).performClick();
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        // Cancelling the reset leaves all four push alarms scheduled.
        assertEquals(4, slots().size());
        a.findViewById(R.id.btnReset).performClick();
        // Confirming clears the saved words, push alarms and push preferences. It also restores
        // sound on, touch off, a visible delay row and a delay of 0, then shows a toast.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(DBPool.getInstance(app).getMyWord().isEmpty());
        assertTrue(slots().isEmpty());
        assertFalse(SharedPreferenceHelper.loadBoolean(app, "push_setting_key", true));
        assertFalse(SharedPreferenceHelper.loadBoolean(app, "push_day4_key", true));
        assertTrue(sound.isSelected());
        assertFalse(touch.isSelected());
        assertEquals(View.VISIBLE, delay.getVisibility());
        assertEquals(0, bar.getProgress());
        assertEquals(0f, SharedPreferenceHelper.loadFloat(app, "setting_time_key", 1), 0);
        assertEquals("초기화 되었습니다.", ShadowToast.getTextOfLatestToast());
        // The listener captured before the reset now saves 0, not the earlier 3.
        drag.onStopTrackingTouch(bar);
        assertEquals(0f, SharedPreferenceHelper.loadFloat(app, "setting_time_key", 1), 0);
    }

    @Test
    public void infoOpensPublisherPages() throws Exception {
        InfoActivity a = open(R.id.btnInfo, InfoActivity.class);
        String[] pages = {"http://www.books.example", "http://www.books.example",
                "http://www.books.example/reader/bookinfo_list.asp"};
        int[] views = {R.id.img_ybm, R.id.btnYbmhome, R.id.btnYbmemail};
        // Each of the three views must start an ACTION_VIEW intent for its page.
        for (int i = 0; i < views.length; i++) {
            a.findViewById(views[i]).performClick();
            Intent intent = started(a);
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(Uri.parse(pages[i]), intent.getData());
        }
    }
}
