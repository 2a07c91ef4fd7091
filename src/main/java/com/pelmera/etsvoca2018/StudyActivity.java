/*
 * Shows a day's words, or the selected-word list in note mode, one card at a time in a
 * ViewFlipper, and lets the user swipe between cards and flip each card between a front and a back
 * view. onCreate loads the words from DBPool, makes sure they have progress rows, and shows the
 * first front card. Each later screen change builds a fresh StudyFrontView or StudyBackView, adds
 * it, shows it and removes the old child, so only the visible card stays in the flipper. Card
 * views report taps and swipes through WordViewEventListener, which drives the swipes, the
 * two-stage 3D flip and the sound-button state. Swiping past the last card offers to start
 * TestActivity with the same day or note flag.
 */
package com.pelmera.etsvoca2018;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;

import kr.co.lorrelin.etsvoca.data.DBPool;
import kr.co.lorrelin.etsvoca.data.Word;
import kr.co.lorrelin.etsvoca.view.StudyBackView;
import kr.co.lorrelin.etsvoca.view.StudyFrontView;
import kr.co.lorrelin.etsvoca.view.WordViewListener;
import kr.co.lorrelin.helper.DesignUtils;
import kr.co.lorrelin.helper.MediaPlayerWrapper;
import kr.co.lorrelin.helper.Rotate3dAnimation;

public class StudyActivity extends Activity {
    private static final String GUIDE_ALERT_SHOWED = "study_guide_showed";
    private static final String GUIDE_ALERT_SHOWED_2 = "study_guide_showed_2";
    Context _context;
    /**
     * Shows which side of the current card is up; toggleWordView switches it, and both halves of
     * the flip animation pick their angles from it.
     */
    private static final int FRONT_VIEW = 1;
    private static final int BACK_VIEW = 2;

    private ViewFlipper viewFlipper;
    private StudyFrontView frontView              = null;
    private StudyBackView backView                = null;

    private int currentViewStatus                 = FRONT_VIEW;

    /**
     * Words shown in order; wordIndex points into this list and runs from 0 up to size(), where
     * size() means the user has swiped past the last card.
     */
    private ArrayList<Word> wordArray             = new ArrayList<Word>();
    /**
     * Filled in onCreate with the same Word objects as wordArray; addAll copies the references,
     * not the words.
     */
    private ArrayList<Word> resultArray           = new ArrayList<Word>();
    private ArrayList<Word> completeArray         = new ArrayList<Word>();

    private int wordIndex                         = 0;

    private int selectType;
    private int day                               = 0;

    private boolean noteMode                      = false;

    /**
     * Sound-button state last reported by a front view through setSoundBtnStatus; each new front
     * view is given it, so the choice carries over from card to card and across flips.
     */
    private int btnStatusType                     = 1;

    private SoundPool            soundUp, soundDown;
    private int                 soundUpId, soundDownId;

    private TextView             txtNaviTitle;
    private ImageView            btn_setting;

    private Rotate3dAnimation rotation;

    float downX;
    float upX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study);

        this._context = this;

        DesignUtils.setStatusBarColor(this, Color.parseColor("#0288d1"));

        Intent intent = getIntent();
        // A missing extra leaves -1; note mode reads neither select_type nor day, and a day of -1
        // later selects the fixed list title.
        selectType  = intent.getIntExtra("select_type", -1);
        day         = intent.getIntExtra("day", -1);
        noteMode    = intent.getBooleanExtra("note", false);

        Log.d("wb", "selectType : "+ selectType);
        Log.d("wb", "day : "+ day);
        Log.d("wb", "noteMode : "+ noteMode);

        // Note mode takes the selected-word list; otherwise the words for this day and type are
        // loaded, and each gets a progress row with value 0 if it has none, so later progress
        // updates find an existing row.
        if(noteMode) {
            this.wordArray = DBPool.getInstance(_context).getSelectedWords();
        } else {
            this.wordArray = DBPool.getInstance(_context).getWord(day, selectType);
            for (int idx = 0; idx < wordArray.size(); idx++) {
                Word nw = wordArray.get(idx);
                if(!DBPool.getInstance(_context).isExistProgress(nw.getDay(), nw.getNo())) {
                    DBPool.getInstance(_context).insertProgress(nw.getDay(), nw.getNo(), 0);
                }
            }
        }

        this.resultArray.addAll(wordArray);

        Log.d("wb", "word Count : "+ wordArray.size());

        viewFlipper             = findViewById(R.id.viewFlipper);

        txtNaviTitle            = findViewById(R.id.txtNaviTitle);

        btn_setting             = findViewById(R.id.btn_setting);

        btn_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(_context, SettingActivity.class);

                startActivity(intent);
            }
        });

        // Single-digit days get a leading zero: day 7 gives "Day 07", day 12 gives "Day 12".
        if(day == -1) {
            txtNaviTitle.setText("나만의 단어장");
        } else {
            if(day > 9) {
                txtNaviTitle.setText("Day " + day);
            } else {
                txtNaviTitle.setText("Day 0" + day);
            }
        }

        // In note mode the loop above is skipped, so this ensures a progress row for the first
        // word only; reading index 0 requires the list to hold at least one word.
        if(!DBPool.getInstance(_context).isExistProgress(wordArray.get(wordIndex).getDay(), wordArray.get(wordIndex).getNo())) {
            DBPool.getInstance(_context).insertProgress(wordArray.get(wordIndex).getDay(), wordArray.get(wordIndex).getNo(), 0);
        }

        frontView               = new StudyFrontView(_context);
        frontView.setListener(new WordViewEventListener());
        frontView.setSoundBtnStatus(btnStatusType);
        frontView.setWordText(wordArray.get(wordIndex), wordIndex+1, wordArray.size());
        viewFlipper.addView(frontView.getView());
        viewFlipper.showNext();

        HowtoActivity.showOnce(_context, GUIDE_ALERT_SHOWED, "study");
    }

    //viewFlipper左右滑
    private void viewSwipeLeft() {
        // The index moves first so the checks below see the new value: with 3 words, going on from
        // index 2 makes it 3, skips the card build and shows the end dialog instead.
        wordIndex++;

        if(wordIndex < wordArray.size()) {
            viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
            viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));

            frontView = new StudyFrontView(_context);
            frontView.setListener(new WordViewEventListener());
            frontView.setSoundBtnStatus(btnStatusType);
            frontView.setWordText(wordArray.get(wordIndex), wordIndex+1, wordArray.size());
            // The new card is added after the current one and shown, then index 0, the old card,
            // is removed, so the flipper keeps only the visible card.
            viewFlipper.addView(frontView.getView());
            viewFlipper.showNext();

            viewFlipper.removeViewAt(0);
        }

        if(wordIndex == wordArray.size()) {
            //Alert TEST시작.
            AlertDialog.Builder builder = new AlertDialog.Builder(_context);
            builder.setMessage("Study가 끝났습니다.\nTest를 시작하시겠습니까?");
            // The dialog cannot be cancelled, so the user must pick a button, and both buttons
            // finish this activity.
            builder.setCancelable(false);
            builder.setPositiveButton("Test시작", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Note mode hands the test only the note flag; otherwise it passes
                    // WORD_SELECT_TYPE_ALL and the day. finish() keeps the study screen off the back
                    // stack.
                    if(noteMode) {
                        Intent intent = new Intent(StudyActivity.this, TestActivity.class);
                        intent.putExtra("note", true);
                        _context.startActivity(intent);
                        finish();
                    }
                    else {
                        Intent intent = new Intent(StudyActivity.this, TestActivity.class);
                        intent.putExtra("select_type", DBPool.WORD_SELECT_TYPE_ALL);
                        intent.putExtra("day", day);
                        _context.startActivity(intent);
                        finish();
                    }
                }
            });
            builder.setNegativeButton("목록가기", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    private void viewSwipeRight() {
        // On the first card this does nothing, so the index never goes below 0.
        if(wordIndex != 0) {
            wordIndex--;

            viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
            viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));

            frontView = new StudyFrontView(_context);
            frontView.setListener(new WordViewEventListener());
            frontView.setSoundBtnStatus(btnStatusType);
            frontView.setWordText(wordArray.get(wordIndex), wordIndex+1, wordArray.size());
            viewFlipper.addView(frontView.getView());
            viewFlipper.showNext();

            viewFlipper.removeViewAt(0);

            if(wordIndex+1 == wordArray.size()) {
                //Alert TEST시작.
                AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                builder.setMessage("Study가 끝났습니다.\nTest를 시작하시겠습니까?");
                builder.setCancelable(false);
                builder.setPositiveButton("Test시작", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(noteMode) {
                            Intent intent = new Intent(StudyActivity.this, TestActivity.class);
                            intent.putExtra("note", true);
                            _context.startActivity(intent);
                            finish();
                        }
                        else {
                            Intent intent = new Intent(StudyActivity.this, TestActivity.class);
                            intent.putExtra("select_type", DBPool.WORD_SELECT_TYPE_ALL);
                            intent.putExtra("day", day);
                            _context.startActivity(intent);
                            finish();
                        }
                    }
                });
                builder.setNegativeButton("목록가기", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    // Swap the current card between its front and back view
    public void toggleWordView() {
        // Builds the other side for the same word and swaps it in without moving wordIndex;
        // clickFlip has cleared the slide animations, so the swap is instant while the rotation
        // plays on the flipper.
        if (currentViewStatus == FRONT_VIEW) {
            currentViewStatus = BACK_VIEW;

            backView             = new StudyBackView(_context);
            // The back view gets the same kind of listener, so its flip and swipe callbacks also
            // land here; unlike the front it is not given the sound-button state.
            backView.setListener(new WordViewEventListener());
            backView.setWordText(wordArray.get(wordIndex), wordIndex+1, wordArray.size());
            viewFlipper.addView(backView.getView());
            viewFlipper.showNext();

            viewFlipper.removeViewAt(0);

        } else {
            currentViewStatus = FRONT_VIEW;

            frontView             = new StudyFrontView(_context);
            frontView.setListener(new WordViewEventListener());
            // The front view gets the saved sound-button state, just as a card reached by swiping
            // does.
            frontView.setSoundBtnStatus(btnStatusType);
            frontView.setWordText(wordArray.get(wordIndex), wordIndex+1, wordArray.size());
            viewFlipper.addView(frontView.getView());
            viewFlipper.showNext();

            viewFlipper.removeViewAt(0);
        }
    }

    //動畫
    private void swapAnimation() {
        // The rotation pivots on the flipper's centre, read at call time so it follows the current
        // size.
        final float centerX = viewFlipper.getWidth() / 2.0f;
        final float centerY = viewFlipper.getHeight() / 2.0f;
        // The first half of the flip turns the card edge-on at 90 degrees, starting from 180 while
        // the front is showing and from 0 while the back is showing.
        if (currentViewStatus == FRONT_VIEW) {
            rotation = new Rotate3dAnimation(180, 90, centerX, centerY, 310.0f, false, true);
        } else {
            rotation = new Rotate3dAnimation(0, 90, centerX, centerY, 310.0f, false, false);
        }

        rotation.setDuration(150);
        // setFillAfter holds the card at 90 degrees once this half ends, so the old view stays
        // edge-on until the second half starts.
        rotation.setFillAfter(true);
        rotation.setInterpolator(new DecelerateInterpolator());
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Posts the second half, then swaps the card at once; the posted runnable runs
                // after this callback returns, so SwapViews reads the already toggled status. From
                // the front: 180 to 90, the status becomes BACK, then 90 to 0.
                viewFlipper.post(new SwapViews());

                toggleWordView();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        viewFlipper.startAnimation(rotation);
    }

    // Second half of the flip: rotate the new view back from 90 degrees
    private class SwapViews implements Runnable {
        public void run() {
            final float centerX = viewFlipper.getWidth() / 2.0f;
            final float centerY = viewFlipper.getHeight() / 2.0f;
            // The status was toggled before this runs, so FRONT here means a front card was just
            // built, and the rotation ends at 180, the angle the first half starts from for a
            // front card.
            if (currentViewStatus == FRONT_VIEW) {
                rotation = new Rotate3dAnimation(90, 180, centerX, centerY, 310.0f, false, true);
            } else {
                rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false, false);
            }

            rotation.setDuration(150);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());

            viewFlipper.startAnimation(rotation);
        }
    }

    private class WordViewEventListener implements WordViewListener {
        @Override
        public void clickFlip() {
            Log.d("wb", "clickFlip()");
            // Clears the slide animations that swipes set, so the showNext done during the flip
            // does not also slide.
            viewFlipper.setInAnimation(null);
            viewFlipper.setOutAnimation(null);
            swapAnimation();
        }

        @Override
        public void swipeLeft() {
            // Audio from the current card stops before the screen moves to another card.
            MediaPlayerWrapper.getInstance(_context).stop();

            viewSwipeLeft();
        }

        @Override
        public void swipeRight() {
            MediaPlayerWrapper.getInstance(_context).stop();

            viewSwipeRight();
        }

        @Override
        public void setSoundBtnStatus(int status) {
            btnStatusType = status;
        }
    }

    //StudyActivity生命周期
    @Override
    protected void onPause() {
        super.onPause();

        // Playback stops whenever the screen leaves the foreground.
        MediaPlayerWrapper.getInstance(_context).stop();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
