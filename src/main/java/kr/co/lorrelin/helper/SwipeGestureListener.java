package kr.co.lorrelin.helper;

import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal move of more than 50 px calls onSwipeLeft or onSwipeRight, and its result says
 * whether the touch was used. Every other touch is left to the view, so a row tap still reaches
 * the list's onItemClick.
 */
public abstract class SwipeGestureListener implements View.OnTouchListener {
    private static final int SWIPE_MIN_DISTANCE = 50;

    private float downX;

    public abstract boolean onSwipeLeft();

    public abstract boolean onSwipeRight();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                float upX = event.getX();
                if (downX - upX > SWIPE_MIN_DISTANCE) {
                    return onSwipeLeft();
                } else if (upX - downX > SWIPE_MIN_DISTANCE) {
                    return onSwipeRight();
                }
                break;
        }
        return false;
    }
}
