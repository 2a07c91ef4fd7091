/*
 * Builds the front face of a vocabulary study card: it inflates a layout and fills it from a Word.
 * It reveals the meanings after a delay or on a tap, plays the clip for the chosen accent, and
 * keeps a bookmark flag through DBPool. It also turns horizontal swipes into listener calls. The
 * owner creates it, calls setListener and setSoundBtnStatus, then calls setWordText for each word.
 * setWordText plays the clip for whichever accent button is already selected, so the accent has to
 * be set first. The current Word and the selected state of the three accent buttons are shared by
 * setWordText and onClick, which both use them to build the audio file name.
 */
package kr.co.lorrelin.etsvoca.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmera.etsvoca2018.R;

import kr.co.lorrelin.etsvoca.data.DBPool;
import kr.co.lorrelin.etsvoca.data.Define;
import kr.co.lorrelin.etsvoca.data.Word;
import kr.co.lorrelin.helper.MediaPlayerWrapper;
import kr.co.lorrelin.helper.SharedPreferenceHelper;

public class StudyFrontView implements View.OnClickListener, View.OnTouchListener {
    private View                    view            = null;
    private Context                 context         = null;
    /**
     * Receives flip, swipe and accent-change events; onClick and onTouch call it with no null
     * check, so setListener must run before the view takes any input.
     */
    private WordViewListener	  _listener       = null;
    /**
     * Set by setWordText and read by the sound, accent and bookmark handlers, so a word must be
     * shown before those buttons are used.
     */
    private Word                    _word;

    /**
     * The accent clicks and setSoundBtnStatus with 1, 2 or 3 each leave exactly one of btnUs,
     * btnUk and btnAu selected, and that selection picks the clip prefix.
     */
    private ImageView btnSound, btnUs, btnUk, btnAu, btnBookmark, btnFlip;
    private TextView txtWord, txtMeaning1, txtMeaning2, txtMeaning3, txtIndex;

    public  StudyFrontView(Context context) {
        this.context = context;
        view = null;
        init();
    }

    private void init() {
        view = View.inflate(context, R.layout.study_front, null);
        view.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        // Touches on the card itself go to onTouch for swipe and tap handling.
        view.setOnTouchListener(this);

        btnSound 		= view.findViewById(R.id.btnSound);  		//오디오 재생
        btnUs 			= view.findViewById(R.id.btnUs);  			//미국 음성
        btnUk 			= view.findViewById(R.id.btnUk); 			//영국 음성
        btnAu 			= view.findViewById(R.id.btnAU); 			//오스트레일리아 음성
        btnBookmark 	= view.findViewById(R.id.btnBookmark);		//플래시 카드에 추가
        btnFlip 	    = view.findViewById(R.id.btnFlip);		//뒤짚기

        txtWord     = view.findViewById(R.id.txtWord);
        txtMeaning1 = view.findViewById(R.id.txtMeaning1);
        txtMeaning2 = view.findViewById(R.id.txtMeaning2);
        txtMeaning3 = view.findViewById(R.id.txtMeaning3);
        txtIndex    = view.findViewById(R.id.txtIndex);

        btnSound.	setOnClickListener(this);
        btnUs.		setOnClickListener(this);
        btnUk.		setOnClickListener(this);
        btnAu.		setOnClickListener(this);
        btnBookmark.setOnClickListener(this);
        btnFlip.	setOnClickListener(this);

        // Meanings start hidden so the learner sees only the word until showMeanings runs.
        txtMeaning1.setVisibility(View.INVISIBLE);
        txtMeaning2.setVisibility(View.INVISIBLE);
        txtMeaning3.setVisibility(View.INVISIBLE);
    }

    public void showMeanings() {
        // The three lines are only shown or hidden together, so the first one's state stands for
        // all; a second call, such as the delayed one after a tap has already revealed them, does
        // nothing.
        if(txtMeaning1.getVisibility()==View.INVISIBLE) {
            txtMeaning1.setVisibility(View.VISIBLE);
            txtMeaning2.setVisibility(View.VISIBLE);
            txtMeaning3.setVisibility(View.VISIBLE);
        }
    }

    public void setListener(WordViewListener listener) {
        this._listener = listener;
    }

    /**
     * Maps 1, 2 and 3 to the US, UK and AU buttons, the same codes onClick sends to the listener;
     * only the selected state changes, and any other value leaves the buttons as they were.
     */
    public void setSoundBtnStatus(int sound_status) {
        if(sound_status == 1) {
            btnUs.setSelected(true);
            btnUk.setSelected(false);
            btnAu.setSelected(false);
        }
        else if(sound_status == 2) {
            btnUs.setSelected(false);
            btnUk.setSelected(true);
            btnAu.setSelected(false);
        }
        else if(sound_status == 3) {
            btnUs.setSelected(false);
            btnUk.setSelected(false);
            btnAu.setSelected(true);
        }
    }

    /**
     * Shows the word at currentPos of maxPos (index text such as 3/40), fills the meaning lines,
     * syncs the bookmark icon, schedules the meaning reveal and plays the selected accent's clip.
     */
    public void setWordText(Word word, int currentPos, int maxPos){
        txtIndex.setText(currentPos + "/" + maxPos);

        _word = word;

        // Words from days above 26 have the flip button hidden.
        if(_word.getDay()>26) {
            btnFlip.setVisibility(View.GONE);
        }

        // Line breaks in the word become HTML breaks so the bold text keeps them.
        txtWord.setText(Html.fromHtml("<b>" + _word.getWord().replaceAll("\\n", "<br/>") + "</b>"));
        // String.valueOf turns a null type into the text null, so the type is put in front of the
        // meaning, as in "n. meaning", only when it is neither empty nor null.
        if(!(String.valueOf(_word.getType1()).equals("")) && !(String.valueOf(_word.getType1()).equals("null")))
            txtMeaning1.setText(_word.getType1() + ". " + _word.getMeaning1());
        else
            txtMeaning1.setText(_word.getMeaning1());

        if((String.valueOf(_word.getType2()).equals("")) && !(String.valueOf(_word.getType2()).equals("null")))
            txtMeaning2.setText("");
        else
            // A null type shows the meaning alone, as on the first line.
            txtMeaning2.setText(String.valueOf(_word.getType2()).equals("null") ? _word.getMeaning2() : _word.getType2() + ". " + _word.getMeaning2());
        if((String.valueOf(_word.getType3()).equals("")) && !(String.valueOf(_word.getType3()).equals("null")))
            txtMeaning3.setText("");
        else
            txtMeaning3.setText(String.valueOf(_word.getType3()).equals("null") ? _word.getMeaning3() : _word.getType3() + ". " + _word.getMeaning3());
        // These run last so that a missing second or third meaning leaves its line blank, whatever
        // the type branches above wrote.
        if(_word.getMeaning2() == null)	txtMeaning2.setText("");
        if(_word.getMeaning3() == null)	txtMeaning3.setText("");

        // A saved flag of 1 from DBPool marks the word as bookmarked; any other value shows it as
        // not bookmarked.
        if(DBPool.getInstance(context).isSaved(_word.getDay(), _word. getNo()) == 1) {
            btnBookmark.setSelected(true);
            btnBookmark.setImageResource(R.drawable.study_bookmark_on);
        } else {
            btnBookmark.setSelected(false);
            btnBookmark.setImageResource(R.drawable.study_bookmark_off);
        }
        // When the touch setting is false, meanings appear on their own after 1000 ms plus the
        // stored time value; a stored 2000 gives a 3000 ms delay. When it is true, onTouch reveals
        // them on a tap instead.
        if(!SharedPreferenceHelper.loadBoolean(context, Define.SETTING_TOUCH_KEY, false))
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showMeanings();
                }
            }, (int) (1000 + SharedPreferenceHelper.loadFloat(context, Define.SETTING_TIME_KEY, 0f)));

        // Auto-plays the clip for the selected accent, and nothing plays if no accent button is
        // selected yet. The name pads the day to two digits and the word number to two digits, or
        // to three past day 26: day 3 word 7 gives US03-07.mp3, and day 27 word 7 gives
        // US27-007.mp3.
        if(btnUs.isSelected()) {
            // Stopping first ends any clip still playing from the previous word before the new one
            // starts.
            MediaPlayerWrapper.getInstance(context).stop();
            if(_word.getDay() <= 26)
                MediaPlayerWrapper.getInstance(context).playSound(Define.SOUND_FILE_DIR
                        + String.format("US%02d-%02d.mp3",(_word.getDay() ),(_word.getNo())), null);
            else
                MediaPlayerWrapper.getInstance(context).playSound(Define.SOUND_FILE_DIR
                        + String.format("US%02d-%03d.mp3",(_word.getDay() ),(_word.getNo())), null);
        }
        else if(btnUk.isSelected()) {
            MediaPlayerWrapper.getInstance(context).stop();
            if(_word.getDay() <= 26)
                MediaPlayerWrapper.getInstance(context).playSound(Define.SOUND_FILE_DIR
                        + String.format("UK%02d-%02d.mp3",(_word.getDay() ),(_word.getNo())), null);
            else
                MediaPlayerWrapper.getInstance(context).playSound(Define.SOUND_FILE_DIR
                        + String.format("UK%02d-%03d.mp3",(_word.getDay() ),(_word.getNo())), null);
        }
        else if(btnAu.isSelected()) {
            MediaPlayerWrapper.getInstance(context).stop();
            if(_word.getDay() <= 26)
                MediaPlayerWrapper.getInstance(context).playSound(Define.SOUND_FILE_DIR
                        + String.format("AU%02d-%02d.mp3",(_word.getDay() ),(_word.getNo())), null);
            else
                MediaPlayerWrapper.getInstance(context).playSound(Define.SOUND_FILE_DIR
                        + String.format("AU%02d-%03d.mp3",(_word.getDay() ),(_word.getNo())), null);
        }
    }

    /**
     * Returns the inflated card for the owner to place in its own layout.
     */
    public View getView() {
        return view;
    }

    public void onClick(View v) {
        switch(v.getId()) {
            // Replays the current word in whichever accent is selected, using the same file naming
            // as setWordText.
            case R.id.btnSound: //플레이 버튼 클릭 시
                if(btnUs.isSelected()) {
                    MediaPlayerWrapper.getInstance(context).stop();
                    if(_word.getDay() <= 26)
                        MediaPlayerWrapper.getInstance(context).playSound(Define.SOUND_FILE_DIR
                                + String.format("US%02d-%02d.mp3",(_word.getDay() ),(_word.getNo())), null);
                    else
                        MediaPlayerWrapper.getInstance(context).playSound(Define.SOUND_FILE_DIR
                                + String.format("US%02d-%03d.mp3",(_word.getDay() ),(_word.getNo())), null);
                }
                else if(btnUk.isSelected()) {
                    MediaPlayerWrapper.getInstance(context).stop();
                    if(_word.getDay() <= 26)
                        MediaPlayerWrapper.getInstance(context).playSound(Define.SOUND_FILE_DIR
                                + String.format("UK%02d-%02d.mp3",(_word.getDay() ),(_word.getNo())), null);
                    else
                        MediaPlayerWrapper.getInstance(context).playSound(Define.SOUND_FILE_DIR
                                + String.format("UK%02d-%03d.mp3",(_word.getDay() ),(_word.getNo())), null);
                }
                else if(btnAu.isSelected()) {
                    MediaPlayerWrapper.getInstance(context).stop();
                    if(_word.getDay() <= 26)
                        MediaPlayerWrapper.getInstance(context).playSound(Define.SOUND_FILE_DIR
                                + String.format("AU%02d-%02d.mp3",(_word.getDay() ),(_word.getNo())), null);
                    else
                        MediaPlayerWrapper.getInstance(context).playSound(Define.SOUND_FILE_DIR
                                + String.format("AU%02d-%03d.mp3",(_word.getDay() ),(_word.getNo())), null);
                }
                break;
            case R.id.btnUs:
                // The listener hears about the accent only when the selection actually changes;
                // tapping the accent that is already selected just replays the clip.
                if(btnUs.isSelected() == false) {
                    btnUs.setSelected(true);
                    btnUk.setSelected(false);
                    btnAu.setSelected(false);
                    btnUs.setImageResource(R.drawable.study_btn_us_on);
                    btnUk.setImageResource(R.drawable.study_btn_uk_off);
                    btnAu.setImageResource(R.drawable.study_btn_au_off);
                    _listener.setSoundBtnStatus(1);
                }
                // Plays whether or not the selection changed, so every tap on an accent button
                // sounds the word.
                MediaPlayerWrapper.getInstance(context).stop();
                if(_word.getDay() <= 26)
                    MediaPlayerWrapper.getInstance(context).playSound(Define.SOUND_FILE_DIR
                            + String.format("US%02d-%02d.mp3",(_word.getDay() ),(_word.getNo())), null);
                else
                    MediaPlayerWrapper.getInstance(context).playSound(Define.SOUND_FILE_DIR
                            + String.format("US%02d-%03d.mp3",(_word.getDay() ),(_word.getNo())), null);
                break;
            case R.id.btnUk:
                if(btnUk.isSelected() == false) {
                    btnUs.setSelected(false);
                    btnUk.setSelected(true);
                    btnAu.setSelected(false);
                    btnUs.setImageResource(R.drawable.study_btn_us_off);
                    btnUk.setImageResource(R.drawable.study_btn_uk_on);
                    btnAu.setImageResource(R.drawable.study_btn_au_off);
                    _listener.setSoundBtnStatus(2);
                }
                MediaPlayerWrapper.getInstance(context).stop();
                if(_word.getDay() <= 26)
                    MediaPlayerWrapper.getInstance(context).playSound(Define.SOUND_FILE_DIR
                            + String.format("UK%02d-%02d.mp3",(_word.getDay() ),(_word.getNo())), null);
                else
                    MediaPlayerWrapper.getInstance(context).playSound(Define.SOUND_FILE_DIR
                            + String.format("UK%02d-%03d.mp3",(_word.getDay() ),(_word.getNo())), null);
                break;
            case R.id.btnAU:
                if(btnAu.isSelected() == false) {
                    btnUs.setSelected(false);
                    btnUk.setSelected(false);
                    btnAu.setSelected(true);
                    btnUs.setImageResource(R.drawable.study_btn_us_off);
                    btnUk.setImageResource(R.drawable.study_btn_uk_off);
                    btnAu.setImageResource(R.drawable.study_btn_au_on);
                    _listener.setSoundBtnStatus(3);
                }
                MediaPlayerWrapper.getInstance(context).stop();
                if(_word.getDay() <= 26)
                    MediaPlayerWrapper.getInstance(context).playSound(Define.SOUND_FILE_DIR
                            + String.format("AU%02d-%02d.mp3",(_word.getDay() ),(_word.getNo())), null);
                else
                    MediaPlayerWrapper.getInstance(context).playSound(Define.SOUND_FILE_DIR
                            + String.format("AU%02d-%03d.mp3",(_word.getDay() ),(_word.getNo())), null);
                break;
            case R.id.btnBookmark:
                // Removing a bookmark asks for confirmation first, while adding one is saved at
                // once.
                if(btnBookmark.isSelected()) {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(context);
                    dlg.setMessage("나만의 암기장에 추가한 단어가 삭제됩니다. 계속 하시겠습니까?");
                    dlg.setPositiveButton("예", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            btnBookmark.setSelected(false);
                            btnBookmark.setImageResource(R.drawable.study_bookmark_off);
                            // Writes 0 so that isSaved no longer reports the word and the next
                            // setWordText shows it as off.
                            DBPool.getInstance(context).updateSaved(_word.getDay(), _word.getNo(), 0);
                        }
                    });
                    // Choosing no leaves the bookmark and the database unchanged.
                    dlg.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog alert = dlg.create();
                    alert.show();
                }
                else {
                    btnBookmark.setSelected(true);
                    btnBookmark.setImageResource(R.drawable.study_bookmark_on);
                    // Writes 1, the value setWordText checks to show the bookmark as on.
                    DBPool.getInstance(context).updateSaved(_word.getDay(), _word.getNo(), 1);
                }
                break;
            case R.id.btnFlip:
                // Flipping is left to the owner, which holds the other side of the card.
                _listener.clickFlip();
                break;
        }
    }

    /**
     * X position at touch-down, kept until the matching up event so the horizontal move can be
     * measured.
     */
    float downX, upX;
    /**
     * Classifies a gesture by horizontal distance: more than 50 pixels to the left calls
     * swipeLeft, more than 50 to the right calls swipeRight, and anything shorter counts as a tap.
     * Down at 300 and up at 200 is a 100-pixel left move and calls swipeLeft, while up at 280 is a
     * tap.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                upX = event.getX();
                if (upX < downX && (downX - upX) > 50) {
                    _listener.swipeLeft();
                }
                else if (upX > downX && (upX - downX) > 50) {
                    _listener.swipeRight();
                }
                else {
                    // A tap reveals the meanings only when the touch setting is true; otherwise
                    // the delayed reveal scheduled in setWordText does it.
                    if(SharedPreferenceHelper.loadBoolean(context, Define.SETTING_TOUCH_KEY, false))
                        showMeanings();
                }
                break;
        }

        // Returning true consumes ACTION_DOWN, which Android requires before it delivers the later
        // ACTION_UP to this view.
        return true;
    }

}
