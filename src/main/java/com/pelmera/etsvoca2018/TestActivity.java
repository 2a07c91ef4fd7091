/*
 * Runs a matching quiz: each card shows up to four words and their first meanings in two button
 * columns, each column in its own shuffled order, and the user pairs a word with a meaning.
 * onCreate loads the words, either a day's set or, with the "note" extra, the selected words, then
 * sets the page count and draws the first card. onClick records a pick in either column and hands
 * off to checkCorrect, which compares the two buttons' tags. A match hides both buttons, and once
 * no word button on a card is visible, the next card is drawn or a final score dialog ends the
 * quiz. The pick indexes, page number and counters are fields shared by onClick, checkCorrect and
 * its delayed runnables.
 */
package com.pelmera.etsvoca2018;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

import kr.co.lorrelin.etsvoca.data.DBPool;
import kr.co.lorrelin.etsvoca.data.Define;
import kr.co.lorrelin.etsvoca.data.Word;
import kr.co.lorrelin.helper.DesignUtils;
import kr.co.lorrelin.helper.SharedPreferenceHelper;

public class TestActivity extends Activity implements View.OnClickListener {

    /**
     * One pool per cue; the ids returned by load are what checkCorrect passes to play.
     */
    private SoundPool soundO, soundX;
    private int soundOId, soundXId;

    /**
     * wordArray holds the loaded words; ranArray is the list the cards index into, at (testPage -
     * 1) * 4 + slot.
     */
    private ArrayList<Word> wordArray = new ArrayList<>();
    private ArrayList<Word> ranArray = new ArrayList<Word>();

    /**
     * Buttons in layout order, so index 0 is btnWord1 or btnMeaning1; clickWordIndex,
     * clickMeaningIndex and the shuffle arrays all refer to these positions.
     */
    private ArrayList<Button> btnWordArray = new ArrayList<Button>();
    private ArrayList<Button> btnMeaningArray = new ArrayList<Button>();

    /**
     * Each array is rebuilt per card as a permutation of 0 to 3: card slot k shows on word button
     * w_index[k] and on meaning button m_index[k].
     */
    Integer[] w_index = new Integer[4];
    Integer[] m_index = new Integer[4];

    /**
     * Column index 0 to 3 of the picked button, or -1 when nothing is picked in that column;
     * checkCorrect waits until both are set.
     */
    private int clickWordIndex = -1;
    private int clickMeaningIndex = -1;

    private int day = 0;

    private boolean noteMode = false;

    /**
     * testPage is 1-based and testPageMax counts four-word cards; the two counters below feed the
     * final score.
     */
    private int testPage = 1;
    private int testPageMax = 1;
    private int correctCount = 0;
    private int inCorrectCount = 0;

    Context _context;

    ImageView imgCorrect;

    TextView txtLabel;

    Button btnWord1, btnWord2, btnWord3, btnWord4;
    Button btnMeaning1, btnMeaning2, btnMeaning3, btnMeaning4;

    private static final String GUIDE_ALERT_SHOWED = "test_guide_showed";
    private static final String GUIDE_ALERT_SHOWED_2 = "test_guide_showed_2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        _context = this;

        DesignUtils.setStatusBarColor(this, Color.parseColor("#0288d1"));

        imgCorrect = findViewById(R.id.imgCorrect);

        txtLabel = findViewById(R.id.txtLabel);

        btnWord1 = findViewById(R.id.btnWord1);
        btnWordArray.add(btnWord1);
        btnWord2 = findViewById(R.id.btnWord2);
        btnWordArray.add(btnWord2);
        btnWord3 = findViewById(R.id.btnWord3);
        btnWordArray.add(btnWord3);
        btnWord4 = findViewById(R.id.btnWord4);
        btnWordArray.add(btnWord4);
        btnWord1.setOnClickListener(this);
        btnWord2.setOnClickListener(this);
        btnWord3.setOnClickListener(this);
        btnWord4.setOnClickListener(this);

        btnMeaning1 = findViewById(R.id.btnMeaning1);
        btnMeaningArray.add(btnMeaning1);
        btnMeaning2 = findViewById(R.id.btnMeaning2);
        btnMeaningArray.add(btnMeaning2);
        btnMeaning3 = findViewById(R.id.btnMeaning3);
        btnMeaningArray.add(btnMeaning3);
        btnMeaning4 = findViewById(R.id.btnMeaning4);
        btnMeaningArray.add(btnMeaning4);
        btnMeaning1.setOnClickListener(this);
        btnMeaning2.setOnClickListener(this);
        btnMeaning3.setOnClickListener(this);
        btnMeaning4.setOnClickListener(this);

        Intent intent = getIntent();
        // Falls back to -1 when no day extra is given; in note mode the day is not used for
        // loading.
        day = intent.getIntExtra("day", -1);

        noteMode = intent.getBooleanExtra("note", false);

        if (noteMode) {
            wordArray = DBPool.getInstance(_context).getSelectedWords();
        } else {
            wordArray = DBPool.getInstance(_context).getWord(day, DBPool.WORD_SELECT_TYPE_ALL);
        }

        // Rounds up: 10 words give 10 / 4 = 2, and the remainder of 2 bumps it to 3 cards, the
        // last holding two pairs. With no words the count is 0 and every slot of the first card is
        // hidden.
        testPageMax = wordArray.size() / 4;

        if (wordArray.size() % 4 != 0) {
            testPageMax++;
        }

        // Must run before setTestCard, which reads only ranArray.
        setRanArray();

        setTestCard();

        soundO = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundX = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

        soundOId = soundO.load(_context, R.raw.correct, 1);
        soundXId = soundX.load(_context, R.raw.incorrect, 1);

        HowtoActivity.showOnce(_context, GUIDE_ALERT_SHOWED, "test");
    }

    private void setRanArray() {
        int count = wordArray.size();
        Integer[] ranNum = new Integer[count];
        for (int i = 0; i < count; i++) {
            ranNum[i] = new Random().nextInt(count);
            for (int j = 0; j < i; j++) {
                if (ranNum[i] == ranNum[j]) {
                    i--;
                    break;
                }
            }
        }

        // ranArray receives every loaded word in wordArray order, and all card slots are taken
        // from it by index.
        for (int i = 0; i < count; i++) {
            ranArray.add(wordArray.get(i));
        }
    }

    private void setTestCard() {

        // Visibility is reset because the previous card left its matched and empty slots hidden.
        for (Button b : btnWordArray)
            b.setVisibility(View.VISIBLE);
        for (Button b : btnMeaningArray)
            b.setVisibility(View.VISIBLE);

        // Shows progress such as "2/3".
        txtLabel.setText("" + testPage + "/" + testPageMax);

        // Builds a permutation by redrawing repeats: each draw from 0 to 3 that matches an earlier
        // entry steps i back and is drawn again, so draws 2, 0, 2, 3, 1 end as [2, 0, 3, 1].
        for (int i = 0; i < 4; i++) {
            w_index[i] = new Random().nextInt(4);
            for (int j = 0; j < i; j++) {
                if (w_index[i] == w_index[j]) {
                    i--;
                    break;
                }
            }
        }

        // Drawn independently of w_index, so a word and its meaning can land in different rows.
        for (int i = 0; i < 4; i++) {
            m_index[i] = new Random().nextInt(4);
            for (int j = 0; j < i; j++) {
                if (m_index[i] == m_index[j]) {
                    i--;
                    break;
                }
            }
        }

        for (int i = 0; i < 4; i++) {
            Log.d("wb", "w_value : " + w_index[i]);
        }

        for (int i = 0; i < 4; i++) {
            Log.d("wb", "m_value : " + m_index[i]);
        }

        // Card slots map to ranArray indexes; on page 2, slots 0 to 3 are words 4 to 7.
        int w1 = (testPage - 1) * 4 + 0;
        int w2 = (testPage - 1) * 4 + 1;
        int w3 = (testPage - 1) * 4 + 2;
        int w4 = (testPage - 1) * 4 + 3;

        // The tag stores the ranArray index, and the meaning button for the same slot gets the
        // same tag; that equality is how checkCorrect recognises a pair. Slots past the end of the
        // list are hidden and get no tag.
        if (w1 < ranArray.size()) {
            btnWordArray.get(w_index[0]).setText(ranArray.get(w1).getWord());
            btnWordArray.get(w_index[0]).setTag(w1);
        } else {
            btnWordArray.get(w_index[0]).setText("x");
            btnWordArray.get(w_index[0]).setVisibility(View.INVISIBLE);
        }

        if (w2 < ranArray.size()) {
            btnWordArray.get(w_index[1]).setText(ranArray.get(w2).getWord());
            btnWordArray.get(w_index[1]).setTag(w2);
        } else {
            btnWordArray.get(w_index[1]).setText("x");
            btnWordArray.get(w_index[1]).setVisibility(View.INVISIBLE);
        }

        if (w3 < ranArray.size()) {
            btnWordArray.get(w_index[2]).setText(ranArray.get(w3).getWord());
            btnWordArray.get(w_index[2]).setTag(w3);
        } else {
            btnWordArray.get(w_index[2]).setText("x");
            btnWordArray.get(w_index[2]).setVisibility(View.INVISIBLE);
        }

        if (w4 < ranArray.size()) {
            btnWordArray.get(w_index[3]).setText(ranArray.get(w4).getWord());
            btnWordArray.get(w_index[3]).setTag(w4);
        } else {
            btnWordArray.get(w_index[3]).setText("x");
            btnWordArray.get(w_index[3]).setVisibility(View.INVISIBLE);
        }

        // Same indexes as w1 to w4, so matching tags line up the word and the meaning of one Word.
        int m1 = (testPage - 1) * 4 + 0;
        int m2 = (testPage - 1) * 4 + 1;
        int m3 = (testPage - 1) * 4 + 2;
        int m4 = (testPage - 1) * 4 + 3;

        if (m1 < ranArray.size()) {
            btnMeaningArray.get(m_index[0]).setText(ranArray.get(m1).getMeaning1());
            btnMeaningArray.get(m_index[0]).setTag(m1);
        } else {
            btnMeaningArray.get(m_index[0]).setText("x");
            btnMeaningArray.get(m_index[0]).setVisibility(View.INVISIBLE);
        }

        if (m2 < ranArray.size()) {
            btnMeaningArray.get(m_index[1]).setText(ranArray.get(m2).getMeaning1());
            btnMeaningArray.get(m_index[1]).setTag(m2);
        } else {
            btnMeaningArray.get(m_index[1]).setText("x");
            btnMeaningArray.get(m_index[1]).setVisibility(View.INVISIBLE);
        }

        if (m3 < ranArray.size()) {
            btnMeaningArray.get(m_index[2]).setText(ranArray.get(m3).getMeaning1());
            btnMeaningArray.get(m_index[2]).setTag(m3);
        } else {
            btnMeaningArray.get(m_index[2]).setText("x");
            btnMeaningArray.get(m_index[2]).setVisibility(View.INVISIBLE);
        }

        if (m4 < ranArray.size()) {
            btnMeaningArray.get(m_index[3]).setText(ranArray.get(m4).getMeaning1());
            btnMeaningArray.get(m_index[3]).setTag(m4);
        } else {
            btnMeaningArray.get(m_index[3]).setText("x");
            btnMeaningArray.get(m_index[3]).setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Disables the whole word column after a pick, so no second word can be chosen, and marks the
     * chosen one selected; the buttons are re-enabled only by checkCorrect's delayed runnables.
     */
    private void setWordBtnStatus() {
        for (Button b : btnWordArray) {
            b.setEnabled(false);
        }

        if (clickWordIndex > -1)
            btnWordArray.get(clickWordIndex).setSelected(true);

    }

    private void setMeaningBtnStatus() {
        for (Button b : btnMeaningArray) {
            b.setEnabled(false);
        }

        if (clickMeaningIndex > -1)
            btnMeaningArray.get(clickMeaningIndex).setSelected(true);

    }

    /**
     * Runs after every click and does nothing until one word and one meaning are both picked.
     */
    private void checkCorrect() {

        if (clickWordIndex == -1 || clickMeaningIndex == -1)
            return;

        // Compares the ranArray indexes stored as tags; equal tags mean the word and meaning come
        // from the same Word.
        if (((Integer) btnWordArray.get(clickWordIndex).getTag()).intValue() == ((Integer) btnMeaningArray.get(clickMeaningIndex).getTag()).intValue()) {
            // O

            if (SharedPreferenceHelper.loadBoolean(_context, Define.SETTING_SOUND_KEY, true))
                soundO.play(soundOId, 1, 1, 0, 0, 1.0f);

            correctCount++;
            // Matched buttons stay hidden until the next card, which the end-of-card check below
            // relies on.
            btnWordArray.get(clickWordIndex).setVisibility(View.INVISIBLE);
            btnMeaningArray.get(clickMeaningIndex).setVisibility(View.INVISIBLE);

            imgCorrect.setSelected(true);
            imgCorrect.setVisibility(View.VISIBLE);

            // Indexes are cleared before the status calls, so nothing new is selected; every
            // button stays disabled through the 1000 ms feedback pause.
            clickWordIndex = -1;
            clickMeaningIndex = -1;

            setWordBtnStatus();
            setMeaningBtnStatus();

            for (Button b : btnWordArray)
                b.setEnabled(false);

            for (Button b : btnMeaningArray)
                b.setEnabled(false);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The screen may have been left during the delay; no score dialog then.
                    if (isFinishing()) return;
                    for (Button b : btnWordArray) {
                        b.setEnabled(true);
                        b.setSelected(false);
                    }

                    for (Button b : btnMeaningArray) {
                        b.setEnabled(true);
                        b.setSelected(false);

                    }

                    imgCorrect.setVisibility(View.INVISIBLE);

                    // Only the word column is checked: matched pairs and empty slots are both
                    // invisible, so no visible word button means the card is done.
                    boolean isEnd = true;
                    for (Button b : btnWordArray) {
                        if (b.getVisibility() == View.VISIBLE) {
                            isEnd = false;
                        }
                    }

                    if (isEnd) {
                        testPage++;
                        // The score is correct over all attempts, truncated to an int: 8 correct
                        // and 2 wrong give 8 / 10 * 100 = 80.
                        if (testPage > testPageMax) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                            builder.setMessage("Test가 완료 되었습니다.\n최종 점수 " + (int) (correctCount / (float) (correctCount + inCorrectCount) * 100) + "점");
                            // Not cancelable, so the button is the only way to close it, and it
                            // leaves the screen through onBackPressed.
                            builder.setCancelable(false);
                            builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    onBackPressed();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();

                        } else {
                            // The next card reuses the same eight buttons with fresh shuffles.
                            setTestCard();
                        }
                    }

                }
            }, 1000);
        } else {

            // Both cues depend on the sound setting, read with true as the default, so sound plays
            // if the setting was never saved.
            if (SharedPreferenceHelper.loadBoolean(_context, Define.SETTING_SOUND_KEY, true))
                soundX.play(soundXId, 1, 1, 0, 0, 1.0f);

            // A wrong pair is counted but nothing is hidden, so the same card stays and the pair
            // can be tried again.
            inCorrectCount++;
            imgCorrect.setSelected(false);
            imgCorrect.setVisibility(View.VISIBLE);

            clickWordIndex = -1;
            clickMeaningIndex = -1;

            setWordBtnStatus();
            setMeaningBtnStatus();

            for (Button b : btnWordArray)
                b.setEnabled(false);

            for (Button b : btnMeaningArray)
                b.setEnabled(false);

            // Same 1000 ms pause as the correct branch, but with no completion check, since no
            // button was hidden.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (Button b : btnWordArray) {
                        b.setEnabled(true);
                        b.setSelected(false);
                    }

                    for (Button b : btnMeaningArray) {
                        b.setEnabled(true);
                        b.setSelected(false);
                    }

                    imgCorrect.setVisibility(View.INVISIBLE);

                }
            }, 1000);
        }
    }

    @Override
    public void onClick(View v) {

        // A pick in one column sets its index and locks that column; a pick in the other column
        // then completes the pair in checkCorrect.
        switch (v.getId()) {

            case R.id.btnWord1:
                clickWordIndex = 0;
                setWordBtnStatus();
                break;

            case R.id.btnWord2:
                clickWordIndex = 1;
                setWordBtnStatus();
                break;

            case R.id.btnWord3:
                clickWordIndex = 2;
                setWordBtnStatus();
                break;

            case R.id.btnWord4:
                clickWordIndex = 3;
                setWordBtnStatus();
                break;

            case R.id.btnMeaning1:
                clickMeaningIndex = 0;
                setMeaningBtnStatus();
                break;

            case R.id.btnMeaning2:
                clickMeaningIndex = 1;
                setMeaningBtnStatus();
                break;

            case R.id.btnMeaning3:
                clickMeaningIndex = 2;
                setMeaningBtnStatus();
                break;

            case R.id.btnMeaning4:
                clickMeaningIndex = 3;
                setMeaningBtnStatus();
                break;
        }

        // Runs on every click, including one whose id matches no case.
        checkCorrect();

    }

    @Override
    protected void onDestroy() {
        // Both pools hold native audio resources until released.
        soundO.release();
        soundX.release();
        super.onDestroy();
    }

}
