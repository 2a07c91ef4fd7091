/*
 * Robolectric tests that drive the vocabulary app's study flow from end to end. They cover the day
 * lists reached from the main menu, the flip-and-swipe study cards in day and note mode,
 * bookmarks, the matching test and its score, the how-to guide, and the DBPool database layer.
 * Each test builds activities from intents and works them with clicks, synthetic swipes and dialog
 * buttons. It reads results from views, from the next activity recorded by the application shadow,
 * and from the DBPool singleton that the screens and the assertions share.
 */
package com.pelmera.etsvoca2018;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.SoundPool;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import kr.co.lorrelin.etsvoca.data.DBPool;
import kr.co.lorrelin.etsvoca.data.Define;
import kr.co.lorrelin.etsvoca.data.Word;
import kr.co.lorrelin.etsvoca.view.StudyBackView;
import kr.co.lorrelin.etsvoca.view.StudyFrontView;
import kr.co.lorrelin.helper.MediaPlayerWrapper;
import kr.co.lorrelin.helper.Rotate3dAnimation;
import kr.co.lorrelin.helper.SharedPreferenceHelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StudyTest extends AppTest {
    /**
     * The four word buttons and the four meaning buttons of a matching page, in screen order;
     * pair() scans both arrays to find the first visible word and a meaning whose tag does or does
     * not equal it.
     */
    private static final int[] WORDS = {R.id.btnWord1, R.id.btnWord2, R.id.btnWord3, R.id.btnWord4};
    private static final int[] MEANINGS = {R.id.btnMeaning1, R.id.btnMeaning2, R.id.btnMeaning3, R.id.btnMeaning4};

    /**
     * Sends one down event at x=from and one up event at x=to, both at y=100 and 10 ms apart, so
     * the view sees a horizontal drag; the tests below use 50→250 to go back a card or page and
     * 250→50 to go forward.
     */
    private static void swipe(View v, float from, float to) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, to, 100, 0));
        idle(10);
    }

    /**
     * The application shadow removes each intent as it returns it, so successive calls walk
     * through the started activities in order, and a second call for one click returns nothing.
     */
    private String next() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * getDeclaredField looks only at the runtime class itself, not its superclasses, so the named
     * field must be declared directly on the activity passed in; it is used to reach
     * TestActivity's two SoundPool fields.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Opens StudyActivity with its guide already seen (the how-to test covers the guide). */
    private StudyActivity study(Intent extras) {
        // Without this flag StudyActivity would start the guide first, and the next started
        // activity read by the tests would be HowtoActivity instead of the one they expect.
        SharedPreferenceHelper.saveBoolean(app, "study_guide_showed", true);
        // setClass keeps the caller's extras and only points the intent at StudyActivity; setup()
        // takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(StudyActivity.class, extras.setClass(app, StudyActivity.class)).setup().get();
    }

    // day list
    @Test
    public void dayListFromMainMenuKeepsStudyAndQuizBehindAuth() throws Exception {
        // With the sound download flagged as done and the first sound file present, the study
        // button leads straight to StudyMenuActivity2, as asserted below.
        SharedPreferenceHelper.saveBoolean(app, Define.DEFAULT_SOUND_DOWNLOAD, true);
        new File(Define.SOUND_FILE_DIR, "ST01-01.mp3").createNewFile();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        m.findViewById(R.id.btnStudy).performClick();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(StudyMenuActivity2.class.getName(), i.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(StudyMenuActivity2.class, i).setup().get();
        // The list has no id to look it up by, so it is taken as the first child of the activity's
        // content frame.
        RecyclerView rv = (RecyclerView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        idle(10);
        RecyclerView.Adapter<?> ad = rv.getAdapter();
        // 32 rows are one header, the 30 day rows at positions 1 to 30 and one footer, which
        // matches the view types checked at 0, 30 and 31.
        assertEquals(32, ad.getItemCount());
        assertEquals(StudyMenuAdapter.TYPE_HEADER, ad.getItemViewType(0));
        assertEquals(StudyMenuAdapter.TYPE_LIST, ad.getItemViewType(30));
        assertEquals(StudyMenuAdapter.TYPE_FOOTER, ad.getItemViewType(31));
        View row = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("01", text(row, R.id.txt_date));
        assertEquals("주제 1", text(row, R.id.txt_day_title));
        // No serial has been authenticated, so both the study and the quiz button of a day row
        // route to AuthActivity2 instead of the screen itself.
        row.findViewById(R.id.btn_study).performClick();
        assertEquals(AuthActivity2.class.getName(), next());
        row.findViewById(R.id.btn_quiz).performClick();
        assertEquals(AuthActivity2.class.getName(), next());
    }

    // study cards, day mode
    @Test
    public void studyDayCardsFlipSwipeSoundAndEndPromptToTest() {
        DataSource sound = DataSource.toDataSource(Define.SOUND_FILE_DIR + "US03-01.mp3");
        // Only the day-3 first-word sound gets media info (1000 ms, no preparation delay); every
        // other source returns null, which is why the wrapper reports 0 once the card moves on to
        // word0082.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> ds.equals(sound) ? new ShadowMediaPlayer.MediaInfo(1000, 0) : null);
        StudyActivity a = study(new Intent().putExtra("select_type", 1).putExtra("day", 3));
        assertEquals("Day 03", text(a, R.id.txtNaviTitle));
        assertTrue(DBPool.getInstance(app).isExistProgress(3, 40));
        assertEquals(1, MediaPlayerWrapper.getInstance(app).getDuration());
        ViewFlipper f = a.findViewById(R.id.viewFlipper);
        View card = f.getCurrentView();
        // Day 3 begins at word 81 because each day holds 40 words: (3 − 1) × 40 + 1 = 81, just as
        // day 2 begins at word0041 in the database test.
        assertEquals("word0081", text(card, R.id.txtWord));
        assertEquals("1/40", text(card, R.id.txtIndex));
        // The meaning starts hidden and is expected to be visible only after idle(1000) has run.
        assertEquals(View.INVISIBLE, card.findViewById(R.id.txtMeaning1).getVisibility());
        idle(1000);
        assertEquals(View.VISIBLE, card.findViewById(R.id.txtMeaning1).getVisibility());

        // The flip runs a Rotate3dAnimation on the flipper; after idle(400) the flipper holds a
        // single child, which is the back side with the example sentence, and a second flip
        // returns to the front.
        card.findViewById(R.id.btnFlip).performClick();
        assertTrue(f.getAnimation() instanceof Rotate3dAnimation);
        idle(400);
        card = f.getCurrentView();
        assertEquals(1, f.getChildCount());
        assertEquals("This is word0081.", text(card, R.id.txtSentence1));
        card.findViewById(R.id.btnFlip).performClick();
        idle(400);
        assertEquals("word0081", text(f.getCurrentView(), R.id.txtWord));

        // Swiping back on the first card keeps it at 1/40, while a forward swipe reaches word0082
        // and a back swipe from there returns to card 1.
        swipe(f.getCurrentView(), 50, 250);
        assertEquals("1/40", text(f.getCurrentView(), R.id.txtIndex));
        swipe(f.getCurrentView(), 250, 50);
        assertEquals("word0082", text(f.getCurrentView(), R.id.txtWord));
        assertEquals(0, MediaPlayerWrapper.getInstance(app).getDuration());
        swipe(f.getCurrentView(), 50, 250);
        assertEquals("1/40", text(f.getCurrentView(), R.id.txtIndex));
        // 39 forward swipes from card 1 reach card 40, and no prompt appears until one more swipe
        // goes past the last card.
        for (int i = 0; i < 39; i++)
            swipe(f.getCurrentView(), 250, 50);
        assertEquals("40/40", text(f.getCurrentView(), R.id.txtIndex));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        swipe(f.getCurrentView(), 250, 50);
        // A positive answer starts TestActivity with the same select_type and day, and the study
        // screen finishes.
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        Intent t = shadowOf(app).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), t.getComponent().getClassName());
        assertEquals(1, t.getIntExtra("select_type", 0));
        assertEquals(3, t.getIntExtra("day", 0));
        assertTrue(a.isFinishing());
    }

    // study cards, note mode as MywordActivity starts it
    @Test
    public void studyNoteModeUsesSelectionAndSettingsButton() {
        // Note mode takes its cards from DBPool's selected words, so two words from day 5 give a
        // deck of 1/2.
        DBPool.getInstance(app).setSelectedWords(new ArrayList<>(DBPool.getInstance(app).getWord(5, 1).subList(0, 2)));
        StudyActivity a = study(new Intent().putExtra("note", true));
        assertEquals("나만의 단어장", text(a, R.id.txtNaviTitle));
        ViewFlipper f = a.findViewById(R.id.viewFlipper);
        assertEquals("1/2", text(f.getCurrentView(), R.id.txtIndex));
        a.findViewById(R.id.btn_setting).performClick();
        assertEquals(SettingActivity.class.getName(), next());
        // Two forward swipes from card 1 of 2 go past the last card and bring up the prompt; the
        // started test keeps the note flag and carries no day.
        swipe(f.getCurrentView(), 250, 50);
        swipe(f.getCurrentView(), 250, 50);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        Intent t = shadowOf(app).getNextStartedActivity();
        assertTrue(t.getBooleanExtra("note", false));
        assertFalse(t.hasExtra("day"));

        // The second run answers the prompt with no, which finishes the screen without starting
        // any activity.
        a = study(new Intent().putExtra("note", true));
        f = a.findViewById(R.id.viewFlipper);
        swipe(f.getCurrentView(), 250, 50);
        swipe(f.getCurrentView(), 250, 50);
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bookmarkAddsAtOnceAndRemovesOnlyAfterYes() {
        StudyActivity a = study(new Intent().putExtra("select_type", 1).putExtra("day", 3));
        ViewFlipper f = a.findViewById(R.id.viewFlipper);
        DBPool db = DBPool.getInstance(app);
        View mark = f.getCurrentView().findViewById(R.id.btnBookmark);
        // A first click saves the word at once (isSaved(3, 1) becomes 1); a second click only
        // asks, and answering no leaves both the button state and the database unchanged.
        mark.performClick();
        assertTrue(mark.isSelected());
        assertEquals(1, db.isSaved(3, 1));
        mark.performClick();
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(mark.isSelected());
        assertEquals(1, db.isSaved(3, 1));

        // The back side of the card reads the same saved state; answering yes there clears it, and
        // after flipping back the front also shows it cleared and the my-word list is empty.
        f.getCurrentView().findViewById(R.id.btnFlip).performClick();
        idle(400);
        mark = f.getCurrentView().findViewById(R.id.btnBookmark);
        assertTrue(mark.isSelected());
        mark.performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertFalse(mark.isSelected());
        assertEquals(0, db.isSaved(3, 1));
        f.getCurrentView().findViewById(R.id.btnFlip).performClick();
        idle(400);
        mark = f.getCurrentView().findViewById(R.id.btnBookmark);
        assertFalse(mark.isSelected());
        assertEquals(0, db.getMyWord().size());
    }

    /**
     * shown counts the visible word buttons, and shown++ == 0 holds only for the first of them, so
     * w is the first visible word. The loop then clicks w and the first visible meaning whose tag
     * match equals right. For example, on a full page it returns 4, and on the last page of a
     * six-word note deck it returns 2.
     */
    private static int pair(Activity a, boolean right) {
        Button w = null;
        int shown = 0;
        for (int id : WORDS)
            if (a.findViewById(id).getVisibility() == View.VISIBLE && shown++ == 0)
                w = a.findViewById(id);
        for (int id : MEANINGS) {
            Button m = a.findViewById(id);
            if (m.getVisibility() == View.VISIBLE && m.getTag().equals(w.getTag()) == right) {
                w.performClick();
                m.performClick();
                break;
            }
        }
        return shown;
    }

    /**
     * Each correct pair is followed by idle(1000), because the wrong-answer test shows the word
     * buttons stay disabled until that pause has passed.
     */
    private static void matchAll(Activity a, int n) {
        for (int i = 0; i < n; i++) {
            pair(a, true);
            idle(1000);
        }
    }

    // matching test
    @Test
    public void testPagesSoundsWrongAnswerAndScore() throws Exception {
        TestActivity a = Robolectric.buildActivity(TestActivity.class, new Intent(app, TestActivity.class)
                .putExtra("select_type", 1).putExtra("day", 2)).setup().get();
        // Day 2's 40 words appear four per page, giving ten pages and the label 1/10.
        assertEquals("1/10", text(a, R.id.txtLabel));
        // A wrong pair shows the result image unselected, disables the word buttons and plays the
        // incorrect sound through the soundX pool; the buttons are enabled again only after
        // idle(1000).
        assertEquals(4, pair(a, false));
        assertFalse(a.findViewById(R.id.imgCorrect).isSelected());
        assertEquals(View.VISIBLE, a.findViewById(R.id.imgCorrect).getVisibility());
        assertFalse(a.findViewById(R.id.btnWord1).isEnabled());
        assertTrue(shadowOf((SoundPool) field(a, "soundX")).wasResourcePlayed(R.raw.incorrect));
        idle(1000);
        assertTrue(a.findViewById(R.id.btnWord1).isEnabled());
        pair(a, true);
        assertTrue(a.findViewById(R.id.imgCorrect).isSelected());
        assertTrue(shadowOf((SoundPool) field(a, "soundO")).wasResourcePlayed(R.raw.correct));
        idle(1000);
        // Three more correct pairs finish page 1's four words and move the label to 2/10; the 36
        // that follow are the remaining nine pages × 4.
        matchAll(a, 3);
        assertEquals("2/10", text(a, R.id.txtLabel));
        matchAll(a, 36);
        AlertDialog d = clickDialog(AlertDialog.BUTTON_POSITIVE);
        // This message, with 97, is what the score dialog must show after one wrong attempt among
        // the 40 words.
        assertEquals("Test가 완료 되었습니다.\n최종 점수 97점", shadowOf(d).getMessage().toString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void testNoteModeLastPageShowsOnlyItsPairs() {
        // Six selected words fill one page of four and a last page of two, so the label reads 1/2.
        DBPool.getInstance(app).setSelectedWords(new ArrayList<>(DBPool.getInstance(app).getWord(7, 1).subList(0, 6)));
        TestActivity a = Robolectric.buildActivity(TestActivity.class, new Intent(app, TestActivity.class)
                .putExtra("note", true)).setup().get();
        assertEquals("1/2", text(a, R.id.txtLabel));
        matchAll(a, 4);
        assertEquals("2/2", text(a, R.id.txtLabel));
        // The last page shows only its two words, and the remaining buttons stay hidden.
        assertEquals(2, pair(a, true));
        idle(1000);
        matchAll(a, 1);
        AlertDialog score = ShadowAlertDialog.getLatestAlertDialog();
        // With no wrong attempts the score dialog must show this message with 100.
        assertEquals("Test가 완료 되었습니다.\n최종 점수 100점", shadowOf(score).getMessage().toString());

        // left right after the last match: no score dialog follows
        a = Robolectric.buildActivity(TestActivity.class, new Intent(app, TestActivity.class)
                .putExtra("note", true)).setup().get();
        // The sixth match is made and back is pressed straight after it, so after idle(1000) the
        // latest dialog must still be the first run's score dialog, showing that no new score
        // dialog appears.
        matchAll(a, 5);
        pair(a, true);
        a.onBackPressed();
        idle(1000);
        assertSame(score, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** A card shows only the fields its word has, also when it is filled again for another word. */
    @Test
    public void cardsShowOnlyTheFieldsOfEachWord() {
        StudyActivity a = study(new Intent().putExtra("select_type", 1).putExtra("day", 3));
        // Indices 1 and 2 of day 3 are word0082 and word0083; the first has its second type,
        // second sentence and first example word cleared.
        Word bare = DBPool.getInstance(app).getWord(3, 1).get(1), full = DBPool.getInstance(app).getWord(3, 1).get(2);
        bare.setType2(null);
        bare.setSentence2("");
        bare.setEx_word1("");
        StudyFrontView front = new StudyFrontView(a);
        front.setWordText(bare, 2, 40);
        // With type2 null the second meaning has no type prefix, while the third meaning keeps its
        // own prefix.
        assertEquals("뜻 82-2", text(front.getView(), R.id.txtMeaning2));
        assertEquals("adj. 뜻 82-3", text(front.getView(), R.id.txtMeaning3));

        StudyBackView back = new StudyBackView(a);
        back.setWordText(bare, 2, 40);
        assertEquals(View.GONE, back.getView().findViewById(R.id.txtSentence2).getVisibility());
        assertEquals(View.GONE, back.getView().findViewById(R.id.imgExword).getVisibility());
        // The same back view filled again with the full word must show the fields that the bare
        // word had hidden, so every refill has to set each field's visibility again.
        back.setWordText(full, 3, 40);
        assertEquals(View.VISIBLE, back.getView().findViewById(R.id.txtSentence2).getVisibility());
        assertEquals(View.VISIBLE, back.getView().findViewById(R.id.txtExword1).getVisibility());
        assertEquals(View.VISIBLE, back.getView().findViewById(R.id.imgExword).getVisibility());
    }

    // first day list
    @Test
    public void firstDayListPagesRowsAndAuthGate() {
        // Day 8 is marked as studied and given one progress row, which its list row reports
        // through the status text and the count of 1.
        DBPool.getInstance(app).updateDayStudied(8, 1);
        DBPool.getInstance(app).insertProgress(8, 1, 1);
        StudyMenuActivity a = Robolectric.buildActivity(StudyMenuActivity.class).setup().get();
        ListView l = a.findViewById(R.id.listView);
        // Six days fit on a page, so 30 days make the five pages that the indicators 1 to 5 mark.
        assertEquals(6, l.getAdapter().getCount());
        assertEquals("01", text(l.getAdapter().getView(0, null, l), R.id.txtDayNum));
        assertTrue(a.findViewById(R.id.indicator1).isSelected());
        swipe(l, 50, 250);
        assertEquals("01", text(l.getAdapter().getView(0, null, l), R.id.txtDayNum));
        // Four forward swipes reach page 5 (days 25 to 30), and the fifth swipe leaves it there,
        // so its last row is day 30.
        for (int i = 0; i < 5; i++)
            swipe(l, 250, 50);
        assertEquals("30", text(l.getAdapter().getView(5, null, l), R.id.txtDayNum));
        assertTrue(a.findViewById(R.id.indicator5).isSelected());
        // Three back swipes from page 5 land on page 2 (days 7 to 12), where row 1 is day 8.
        for (int i = 0; i < 3; i++)
            swipe(l, 50, 250);
        assertTrue(a.findViewById(R.id.indicator2).isSelected());
        assertFalse(a.findViewById(R.id.indicator5).isSelected());
        View row = l.getAdapter().getView(1, null, l);
        assertEquals("08", text(row, R.id.txtDayNum));
        assertEquals("아는 단어", text(row, R.id.txtStatus));
        assertEquals("1개", text(row, R.id.txtCount));
        assertEquals(View.GONE, row.findViewById(R.id.layoutBottom).getVisibility());

        // Clicking a row expands only that row and selects its background; its buttons are gated
        // by AuthActivity2, and a second click collapses it.
        l.performItemClick(row, 1, 1);
        row = l.getAdapter().getView(1, null, l);
        assertEquals(View.VISIBLE, row.findViewById(R.id.layoutBottom).getVisibility());
        assertTrue(row.findViewById(R.id.imgListBg).isSelected());
        assertEquals(View.GONE, l.getAdapter().getView(0, null, l).findViewById(R.id.layoutBottom).getVisibility());
        row.findViewById(R.id.btnStudy).performClick();
        assertEquals(AuthActivity2.class.getName(), next());
        row.findViewById(R.id.btnTest).performClick();
        assertEquals(AuthActivity2.class.getName(), next());
        l.performItemClick(row, 1, 1);
        assertEquals(View.GONE, l.getAdapter().getView(1, null, l).findViewById(R.id.layoutBottom).getVisibility());
    }

    // how-to, as the study and test screens start it the first time they open
    @Test
    public void howtoShowsOnceForEachScreenWithItsImageAndBackReturnsOne() {
        String[] kinds = {"study", "test"};
        Class<?>[] screens = {StudyActivity.class, TestActivity.class};
        for (int k = 0; k < 2; k++) {
            String kind = kinds[k];
            // Each screen is opened twice, and exactly one HowtoActivity start is recorded, so the
            // guide shows only the first time.
            for (int open = 0; open < 2; open++)
                Robolectric.buildActivity(screens[k].asSubclass(Activity.class), new Intent(app, screens[k])
                        .putExtra("select_type", 1).putExtra("day", 2)).setup();
            Intent guide = shadowOf(app).getNextStartedActivity();
            assertNull(shadowOf(app).getNextStartedActivity());
            assertEquals(HowtoActivity.class.getName(), guide.getComponent().getClassName());
            assertEquals(kind, guide.getStringExtra("howto"));
            HowtoActivity a = Robolectric.buildActivity(HowtoActivity.class, guide).setup().get();
            // The guide picks its background drawable from the howto extra.
            assertEquals(kind.equals("study") ? R.drawable.howto_study_img : R.drawable.howto_test_img,
                    shadowOf(a.findViewById(R.id.imgHowto).getBackground()).getCreatedFromResId());
            // Back sets result code 1 and finishes the guide.
            a.onBackPressed();
            assertEquals(1, shadowOf(a).getResultCode());
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void dbCopiedOnFirstRunAndReplacedBelowVersion4() throws Exception {
        for (int version : new int[] {0, 3, 4}) {
            // Each version gets its own folder, so no run sees the database file from an earlier
            // one.
            Define.DB_FILE_DIR = new File(app.getFilesDir(), "v" + version).getPath() + "/";
            File file = new File(Define.DB_FILE_DIR, Define.DB_FILE_NAME);
            // Version 0 has no file at all; versions 3 and 4 write a one-day table stamped with
            // that user_version.
            if (version > 0) {
                file.getParentFile().mkdirs();
                SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
                old.execSQL("CREATE TABLE tb_day (day INTEGER, title TEXT, studied INTEGER)");
                old.execSQL("INSERT INTO tb_day VALUES (1, 'old', 0)");
                old.setVersion(version);
                old.close();
            }
            // Dropping the singletons makes DBPool open the file again for this version.
            dropSingletons();
            // The bundled 30-day database is expected when there is no file or it is below version
            // 4, while the one-row version-4 file is kept.
            assertEquals(version == 4 ? 1 : 30, DBPool.getInstance(app).getDay().size());
            assertTrue(file.exists());
        }
    }

    @Test
    public void dbWordSelectTypesSavedProgressAndReset() {
        DBPool db = DBPool.getInstance(app);
        // ALL returns day 2's 40 words, starting at word0041; NONE is empty until progress rows
        // exist.
        assertEquals(40, db.getWord(2, DBPool.WORD_SELECT_TYPE_ALL).size());
        assertEquals("word0041", db.getWord(2, DBPool.WORD_SELECT_TYPE_ALL).get(0).getWord());
        assertTrue(db.getWord(2, DBPool.WORD_SELECT_TYPE_NONE).isEmpty());
        // After these rows NONE returns one word for day 2, and saving words 3 and 2 raises that
        // to two with one complete.
        db.insertProgress(2, 1, 0);
        db.insertProgress(2, 2, 1);
        db.insertProgress(4, 1, 1);
        assertEquals(1, db.getWord(2, DBPool.WORD_SELECT_TYPE_NONE).size());
        assertEquals(0, db.getMyWord().size());

        db.updateSaved(2, 3, 1);
        db.updateSaved(2, 2, 1);
        ArrayList<Word> mine = db.getMyWord();
        assertEquals(2, mine.size());
        assertEquals(2, db.getWord(2, DBPool.WORD_SELECT_TYPE_NONE).size());
        assertEquals(1, db.getCompleteCount(2));
        // Unsaving word 3 leaves word0042 as the only saved word.
        db.updateSaved(2, 3, 0);
        assertEquals("word0042", db.getMyWord().get(0).getWord());
        assertEquals(1, db.getMyWord().size());

        db.updateDayStudied(2, 1);
        // resetProgress clears the saved words, the completion counts, the progress rows and the
        // studied flag of the second day entry (day 2 here).
        db.resetProgress();
        assertEquals(0, db.getMyWord().size());
        assertEquals(0, db.getCompleteCount(4));
        assertEquals(0, db.getDay().get(1).getStudied());
        assertFalse(db.isExistProgress(2, 1));
    }
}
