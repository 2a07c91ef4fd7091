/*
 * Shows one word as a flash card in a ViewFlipper, loaded by the numeric id passed in the
 * launching intent, and lets the user flip it between a front and a back view. A flip click from
 * either card runs the first half of a 3D rotation on the flipper. When that half ends,
 * toggleWordView swaps in a freshly built card for the other side, and a posted SwapViews runs the
 * second half; both pick their direction from currentViewStatus. The activity keeps the sound
 * button state a card reports, so each new front view starts with it, and leaving the activity
 * stops audio playback.
 */
package com.pelmera.etsvoca2018;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ViewFlipper;

import kr.co.lorrelin.etsvoca.data.DBPool;
import kr.co.lorrelin.etsvoca.data.Word;
import kr.co.lorrelin.etsvoca.view.StudyBackView;
import kr.co.lorrelin.etsvoca.view.StudyFrontView;
import kr.co.lorrelin.etsvoca.view.WordViewListener;
import kr.co.lorrelin.helper.DesignUtils;
import kr.co.lorrelin.helper.MediaPlayerWrapper;
import kr.co.lorrelin.helper.Rotate3dAnimation;

public class PushStudyActivity extends Activity {

    /**
     * Values of currentViewStatus; they are only compared with each other, never used as numbers.
     */
    private final static int FRONT_VIEW = 1;
    private final static int BACK_VIEW = 2;


    /**
     *  애니메이션
     */
    private Rotate3dAnimation rotation;
    /**
     * Holds a single card view between flips; each flip briefly adds a second child and then
     * removes the first.
     */
    private ViewFlipper viewFlipper;
    Context _context;
    private StudyFrontView frontView = null;
    private StudyBackView backView = null;
    /**
     * Starts on the front because onCreate builds only the front view; both animation halves read
     * it, and toggleWordView changes it.
     */
    private int currentViewStatus = FRONT_VIEW;
    private int wordId;
    /**
     * Last sound button state reported through the listener, handed to every front view as it is
     * built so the setting survives flips; back views are not given it.
     */
    private int btnStatusType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_study);
        _context = this;

        DesignUtils.setStatusBarColor(this, Color.parseColor("#0288d1"));

        Intent intent = getIntent();
        // The id arrives as a string extra, e.g. "42" gives 42; if the extra is missing or not a
        // decimal number, parseInt throws NumberFormatException and onCreate fails.
        wordId= Integer.parseInt(intent.getStringExtra("word_id"));
        Word w = DBPool.getInstance(this).getWordWithId(wordId);

        viewFlipper = findViewById(R.id.viewFlipper);
        frontView = new StudyFrontView(_context);
        frontView.setListener(new WordViewEventListener());
        frontView.setSoundBtnStatus(btnStatusType);
        frontView.setWordText(w, 1,  1);
        viewFlipper.addView(frontView.getView());
        viewFlipper.showNext();
    }

    /**
     * Each call rebuilds the opposite card from the database and updates currentViewStatus, and it
     * runs before the SwapViews posted just ahead of it, so that runnable already sees the new
     * side.
     */
    public void toggleWordView()
    {
        if(currentViewStatus == FRONT_VIEW)
        {
            currentViewStatus = BACK_VIEW;
            backView = new StudyBackView(_context);
            backView.setListener(new WordViewEventListener());
            Word w = DBPool.getInstance(this).getWordWithId(wordId);
            backView.setWordText(w, 1, 1);
            viewFlipper.addView(backView.getView());
            viewFlipper.showNext();
            // The new card sits at index 1 and is now displayed, so removing index 0 drops the old
            // card and leaves exactly one child.
            viewFlipper.removeViewAt(0);
        }
        else
        {
            currentViewStatus = FRONT_VIEW;
            frontView = new StudyFrontView(_context);
            frontView.setListener(new WordViewEventListener());
            Word w = DBPool.getInstance(this).getWordWithId(wordId);
            frontView.setSoundBtnStatus(btnStatusType);
            frontView.setWordText(w, 1,  1);
            viewFlipper.addView(frontView.getView());
            viewFlipper.showNext();
            viewFlipper.removeViewAt(0);
        }
    }

    private class WordViewEventListener implements WordViewListener {
        @Override
        public void swipeLeft() {

        }

        @Override
        public void swipeRight() {

        }

        @Override
        public void clickFlip()
        {
            Log.d("wb", "clickFlip()");
            // With no flipper in or out animations the child switch is instant, and only the
            // rotation animates the flip.
            viewFlipper.setInAnimation(null);
            viewFlipper.setOutAnimation(null);
            swapAnimation();
        }

        @Override
        public void setSoundBtnStatus(int type) {
            // Kept in the activity rather than in the card because cards are discarded on every
            // flip.
            btnStatusType = type;
        }
    }

    /**
     * First half of the flip: the whole flipper turns to 90 degrees around its center in 150 ms,
     * from 180 when on the front and from 0 when on the back. The second half in SwapViews
     * continues from 90 to 0 or to 180 respectively, because currentViewStatus has been toggled by
     * then.
     */
    private void swapAnimation()
    {
        // The pivot is the flipper's midpoint, e.g. a 1080 by 1920 flipper turns around (540,
        // 960).
        final float centerX = viewFlipper.getWidth() / 2.0f;
        final float centerY = viewFlipper.getHeight() / 2.0f;

        if(currentViewStatus == FRONT_VIEW)
        {
            rotation = new Rotate3dAnimation(180, 90, centerX, centerY, 310.0f, false, true);
        }
        else
        {
            rotation = new Rotate3dAnimation(0, 90, centerX, centerY, 310.0f, false, false);
        }

        rotation.setDuration(150);
        // Holds the 90-degree end state until SwapViews starts the next animation, so the card
        // does not snap back between the halves.
        rotation.setFillAfter(true);
        rotation.setInterpolator(new DecelerateInterpolator());
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting defers the second half until this callback returns, so toggleWordView
                // below swaps the card and the status first.
                viewFlipper.post(new SwapViews());
                toggleWordView();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        viewFlipper.startAnimation(rotation);
    }

    private class SwapViews implements Runnable
    {
        @Override
        public void run() {
            final float centerX = viewFlipper.getWidth() / 2.0f;
            final float centerY = viewFlipper.getHeight()/ 2.0f;

            // currentViewStatus now names the side just swapped in: the front turns from 90 to
            // 180, the back from 90 to 0.
            if(currentViewStatus == FRONT_VIEW)
            {
                rotation = new Rotate3dAnimation(90,180, centerX, centerY, 310.0f, false, true);
            }
            else
            {
                rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false, false);
            }

            rotation.setDuration(150);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());
            viewFlipper.startAnimation(rotation);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the shared player so a word sound does not keep playing after the activity leaves
        // the foreground.
        MediaPlayerWrapper.getInstance(_context).stop();
    }

}
