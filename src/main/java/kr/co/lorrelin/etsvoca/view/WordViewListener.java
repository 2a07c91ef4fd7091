/*
 * Callbacks a study card uses to report flips, swipes and accent choices.
 */
package kr.co.lorrelin.etsvoca.view;

public interface WordViewListener{
	void clickFlip();
	void swipeRight();
	void swipeLeft();
	void setSoundBtnStatus(int sound_status);
}
