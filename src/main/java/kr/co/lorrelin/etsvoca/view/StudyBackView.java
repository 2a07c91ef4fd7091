/*
 * Builds and drives the back face of a study card. The constructor inflates the study_back layout
 * once, looks up its fields and registers this object as the click handler for the sound, bookmark
 * and flip buttons. setWordText then fills the card from a Word, hides empty fields and reads the
 * bookmark state from DBPool. It has to run before any click, since onClick uses the stored word.
 * Clicks go to the registered WordViewListener for flipping, to DBPool for bookmark changes and to
 * MediaPlayerWrapper for audio, while getView hands the inflated root to whoever hosts the card.
 */
package kr.co.lorrelin.etsvoca.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmera.etsvoca2018.R;

import java.util.ArrayList;

import kr.co.lorrelin.etsvoca.data.DBPool;
import kr.co.lorrelin.etsvoca.data.Define;
import kr.co.lorrelin.etsvoca.data.Word;
import kr.co.lorrelin.helper.MediaPlayerWrapper;

/**
 * One instance can be reused for many words, because setWordText overwrites every field, colour
 * and visibility on each call.
 */
public class StudyBackView implements View.OnClickListener {

    /**
     * Root of the inflated layout, set once in init and returned by getView.
     */
    private View view = null;
    private Context context = null;

    /**
     * Card counter, filled as index/total and drawn at half alpha in setWordText.
     */
    private TextView txtIndex;

    private TextView txtSentence1;
    private TextView txtSentence_m1;
    private TextView txtSentence2;
    private TextView txtSentence_m2;
    private TextView txtSentence3;
    private TextView txtSentence_m3;

    private TextView txtExword1;
    private TextView txtExmeaning1;
    private TextView txtExword2;
    private TextView txtExmeaning2;
    private TextView txtExword3;
    private TextView txtExmeaning3;
    private TextView txtExword4;
    private TextView txtExmeaning4;

    private TextView txtPreword1;
    private TextView txtPremeaning1;
    private TextView txtPreword2;
    private TextView txtPremeaning2;
    private TextView txtPreword3;
    private TextView txtPremeaning3;
    private TextView txtPreword4;
    private TextView txtPremeaning4;

    private TextView txtReferword1;
    private TextView txtRefermeaning1;
    private TextView txtReferword2;
    private TextView txtRefermeaning2;
    private TextView txtReferword3;
    private TextView txtRefermeaning3;




    private ImageView  imgExword;
    private ImageView  imgPreword;
    private ImageView  imgReferword;
    private ImageView btnSound;
    private ImageView btnBookmark;
    private ImageView btnFlip;

    /**
     * Word last passed to setWordText; onClick reads its day and number for the bookmark and the
     * sound, so setWordText has to run before any button is tapped.
     */
    private Word _word;

    /**
     * Receives flip clicks; set through setListener.
     */
    private WordViewListener _listener = null;
    /**
     * Holds every text field of the sentence, example, prefix and reference groups, in the order
     * they are looked up. setWordText walks it to hide or show each one. txtIndex is not in it, so
     * the counter is never hidden by that loop.
     */
    private ArrayList<TextView> arrayTextView = new ArrayList<TextView>();

    /**
     * Inflation happens here, so the whole view hierarchy exists as soon as the object does.
     */
    public StudyBackView(Context context) {
        this.context = context;
        view = null;
        init();
    }

    private void init() {
        // Inflated without a parent, so the caller decides where it goes; the match-parent params
        // let it fill whatever container it is added to.
        view = View.inflate(context, R.layout.study_back, null);
        view.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));

        btnSound = view.findViewById(R.id.btnSound);
        btnBookmark = view.findViewById(R.id.btnBookmark);
        btnFlip = view.findViewById(R.id.btnFlip);

        imgExword = view.findViewById(R.id.imgExword);
        imgPreword = view.findViewById(R.id.imgPreword);
        imgReferword = view.findViewById(R.id.imgReferword);

        // Each field goes into arrayTextView right after its lookup; a field added to the layout
        // later must be added to the list here too, or it will stay visible when empty.
        txtSentence1 = view.findViewById(R.id.txtSentence1);
        arrayTextView.add(txtSentence1);
        txtSentence_m1 = view.findViewById(R.id.txtSentence_m1);
        arrayTextView.add(txtSentence_m1);
        txtSentence2 = view.findViewById(R.id.txtSentence2);
        arrayTextView.add(txtSentence2);
        txtSentence_m2 = view.findViewById(R.id.txtSentence_m2);
        arrayTextView.add(txtSentence_m2);
        txtSentence3 = view.findViewById(R.id.txtSentence3);
        arrayTextView.add(txtSentence3);
        txtSentence_m3 = view.findViewById(R.id.txtSentence_m3);
        arrayTextView.add(txtSentence_m3);

        txtExword1 = view.findViewById(R.id.txtExword1);
        arrayTextView.add(txtExword1);
        txtExmeaning1 = view.findViewById(R.id.txtExmeaning1);
        arrayTextView.add(txtExmeaning1);
        txtExword2 = view.findViewById(R.id.txtExword2);
        arrayTextView.add(txtExword2);
        txtExmeaning2 = view.findViewById(R.id.txtExmeaning2);
        arrayTextView.add(txtExmeaning2);
        txtExword3 = view.findViewById(R.id.txtExword3);
        arrayTextView.add(txtExword3);
        txtExmeaning3 = view.findViewById(R.id.txtExmeaning3);
        arrayTextView.add(txtExmeaning3);
        txtExword4 = view.findViewById(R.id.txtExword4);
        arrayTextView.add(txtExword4);
        txtExmeaning4 = view.findViewById(R.id.txtExmeaning4);
        arrayTextView.add(txtExmeaning4);

        txtPreword1 = view.findViewById(R.id.txtPreword1);
        arrayTextView.add(txtPreword1);
        txtPremeaning1 = view.findViewById(R.id.txtPremeaning1);
        arrayTextView.add(txtPremeaning1);
        txtPreword2 = view.findViewById(R.id.txtPreword2);
        arrayTextView.add(txtPreword2);
        txtPremeaning2 = view.findViewById(R.id.txtPremeaning2);
        arrayTextView.add(txtPremeaning2);
        txtPreword3 = view.findViewById(R.id.txtPreword3);
        arrayTextView.add(txtPreword3);
        txtPremeaning3 = view.findViewById(R.id.txtPremeaning3);
        arrayTextView.add(txtPremeaning3);
        txtPreword4 = view.findViewById(R.id.txtPreword4);
        arrayTextView.add(txtPreword4);
        txtPremeaning4 = view.findViewById(R.id.txtPremeaning4);
        arrayTextView.add(txtPremeaning4);

        txtReferword1 = view.findViewById(R.id.txtReferword1);
        arrayTextView.add(txtReferword1);
        txtRefermeaning1 = view.findViewById(R.id.txtRefermeaning1);
        arrayTextView.add(txtRefermeaning1);
        txtReferword2 = view.findViewById(R.id.txtReferword2);
        arrayTextView.add(txtReferword2);
        txtRefermeaning2 = view.findViewById(R.id.txtRefermeaning2);
        arrayTextView.add(txtRefermeaning2);
        txtReferword3 = view.findViewById(R.id.txtReferword3);
        arrayTextView.add(txtReferword3);
        txtRefermeaning3 = view.findViewById(R.id.txtRefermeaning3);
        arrayTextView.add(txtRefermeaning3);




        txtIndex = view.findViewById(R.id.txtIndex);

        // All three buttons share this object's onClick, which tells them apart by view id.
        btnSound.setOnClickListener(this);
        btnBookmark.setOnClickListener(this);
        btnFlip.setOnClickListener(this);
    }

    /**
     * Must be set before the flip button is tapped, because onClick calls the listener directly.
     */
    public void setListener(WordViewListener listener) {
        _listener = listener;
    }

    /**
     * Fills every field from word and shows the counter as index/total, so index 3 and total 20
     * give "3/20". Whether index counts from 0 or 1 is up to the caller.
     */
    @SuppressLint("NewApi")
    public void setWordText(Word word, int index, int total) {
        //文字のフォントや色、表示／非表示などを設定
        txtIndex.setText(index + "/" + total);
        txtIndex.setTextColor(Color.parseColor("#2a4140"));
        txtIndex.setAlpha(0.5f);
        _word = word;
        // A line break is put before each "=" in the first sentence, so "a=b" shows as "a" above
        // "=b".
        String s = _word.getSentence1().replace("=","\n=");
        txtSentence1.setText(s);
        txtSentence1.setTextColor(Color.parseColor("#554740"));

        txtSentence_m1.setText(_word.getSentence_m1());
        txtSentence_m1.setTextColor(Color.parseColor("#554740"));

        txtSentence2.setText(_word.getSentence2());
        txtSentence2.setTextColor(Color.parseColor("#554740"));

        txtSentence_m2.setText(_word.getSentence_m2());
        txtSentence_m2.setTextColor(Color.parseColor("#554740"));

        txtSentence3.setText(_word.getSentence3());
        txtSentence3.setTextColor(Color.parseColor("#554740"));

        txtSentence_m3.setText(_word.getSentence_m3());
        txtSentence_m3.setTextColor(Color.parseColor("#554740"));

        txtExword1.setText(_word.getEx_word1());
        txtExword1.setTextColor(Color.parseColor("#d93a37"));
        txtExmeaning1.setText(_word.getEx_meaning1());
        txtExmeaning1.setTextColor(Color.parseColor("#554740"));

        txtExword2.setText(_word.getEx_word2());
        txtExword2.setTextColor(Color.parseColor("#d93a37"));
        txtExmeaning2.setText(_word.getEx_meaning2());
        txtExmeaning2.setTextColor(Color.parseColor("#554740"));

        txtExword3.setText(_word.getEx_word3());
        txtExword3.setTextColor(Color.parseColor("#d93a37"));
        txtExmeaning3.setText(_word.getEx_meaning3());
        txtExmeaning3.setTextColor(Color.parseColor("#554740"));

        txtExword4.setText(_word.getEx_word4());
        txtExword4.setTextColor(Color.parseColor("#d93a37"));
        txtExmeaning4.setText(_word.getEx_meaning4());
        txtExmeaning4.setTextColor(Color.parseColor("#554740"));


        txtPreword1.setText(_word.getPre1());
        txtPreword1.setTextColor(Color.parseColor("#d93a37"));
        txtPremeaning1.setText(_word.getPre_m1());
        txtPremeaning1.setTextColor(Color.parseColor("#554740"));

        txtPreword2.setText(_word.getPre2());
        txtPreword2.setTextColor(Color.parseColor("#d93a37"));
        txtPremeaning2.setText(_word.getPre_m2());
        txtPremeaning2.setTextColor(Color.parseColor("#554740"));

        txtPreword3.setText(_word.getPre3());
        txtPreword3.setTextColor(Color.parseColor("#d93a37"));
        txtPremeaning3.setText(_word.getPre_m3());
        txtPremeaning3.setTextColor(Color.parseColor("#554740"));

        txtPreword4.setText(_word.getPre4());
        txtPreword4.setTextColor(Color.parseColor("#d93a37"));
        txtPremeaning4.setText(_word.getPre_m4());
        txtPremeaning4.setTextColor(Color.parseColor("#554740"));


        // The reference word slots are always blanked and only the meaning slots are filled, so
        // the visibility loop below always hides the word slots and each reference shows as a
        // single line.
        txtReferword1.setText(null);
        txtReferword1.setTextColor(Color.parseColor("#d93a37"));
        txtRefermeaning1.setText(_word.getReference1());
        txtRefermeaning1.setTextColor(Color.parseColor("#554740"));

        txtReferword2.setText(null);
        txtReferword2.setTextColor(Color.parseColor("#d93a37"));
        txtRefermeaning2.setText(_word.getReference2());
        txtRefermeaning2.setTextColor(Color.parseColor("#554740"));

        txtReferword3.setText(null);
        txtReferword3.setTextColor(Color.parseColor("#d93a37"));
        txtRefermeaning3.setText(_word.getReference3());
        txtRefermeaning3.setTextColor(Color.parseColor("#554740"));
        // Any field the word leaves empty is hidden so it takes no space in the layout; the others
        // are shown again, as an earlier word may have hidden them.
        for (TextView txt : arrayTextView) {
            if (txt.getText().toString() == null || txt.getText().toString() == "" || String.valueOf(txt.getText()).equals("") == true ) {
                txt.setVisibility(View.GONE);
            } else txt.setVisibility(View.VISIBLE);
        }
        // Each header image follows the first slot of its group: no first example word means no
        // example header, and the same holds for the first prefix word and the first reference
        // meaning. A group whose first slot is empty loses its header even if later slots have
        // text.
        if (txtExword1.getText().toString() == null || txtExword1.getText().toString() == "" || String.valueOf(txtExword1.getText()).equals("") == true  ) {
            imgExword.setVisibility(View.GONE);
        } else imgExword.setVisibility(View.VISIBLE);

        if (txtPreword1.getText().toString() == null || txtPreword1.getText().toString() == "" || String.valueOf(txtPreword1.getText()).equals("") == true) {
            imgPreword.setVisibility(View.GONE);
        } else imgPreword.setVisibility(View.VISIBLE);

        if (txtRefermeaning1.getText().toString() == null || txtRefermeaning1.getText().toString() == "" || String.valueOf(txtRefermeaning1.getText()).equals("") == true) {
            imgReferword.setVisibility(View.GONE);
        } else imgReferword.setVisibility(View.VISIBLE);

        // The button's selected state mirrors the saved flag for this word's day and number, and
        // onClick reads that state instead of asking DBPool again. Only a flag of 1 counts as
        // saved; any other value shows the button off.
        if (DBPool.getInstance(context).isSaved(_word.getDay(), _word.getNo()) == 1) {
            btnBookmark.setSelected(true);
            btnBookmark.setImageResource(R.drawable.study_bookmark_on);
        }
        else {
            btnBookmark.setSelected(false);
            btnBookmark.setImageResource(R.drawable.study_bookmark_off);
        }
    }

    public View getView() {
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFlip: //反対面に切替
                _listener.clickFlip();
                break;
            case  R.id.btnBookmark: // 저장버튼
                // Removing a bookmark asks first, while adding one happens at once. The button,
                // the image and the stored flag change only when the user confirms, and then the
                // flag is written as 0.
                if (btnBookmark.isSelected() == true) {
                    AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
                    alertDlg.setMessage("나만의 암기장에 추가한 단어가 삭제됩니다. 계속 하시겠습니까?");
                    alertDlg.setPositiveButton("예", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            btnBookmark.setSelected(false);
                            btnBookmark.setImageResource(R.drawable.study_bookmark_off);

                            DBPool.getInstance(context).updateSaved(_word.getDay(), _word.getNo(), 0);
                        }
                    });

                    // The negative button does nothing, so the bookmark and the stored flag stay
                    // as they were.
                    alertDlg.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    alertDlg.create().show();
                }
                else {
                    btnBookmark.setSelected(true);
                    btnBookmark.setImageResource(R.drawable.study_bookmark_on);

                    // Writes 1, the value setWordText treats as saved, so the button shows on
                    // again when this word comes back.
                    DBPool.getInstance(context).updateSaved(_word.getDay(), _word.getNo(), 1);
                }
                break;
            case R.id.btnSound: //Media Player動作
                // Stops whatever the shared player is doing before starting this word's file.
                MediaPlayerWrapper.getInstance(context).stop();
                // The file name is ST followed by the day and the number, each zero-padded to two
                // digits: day 3, number 7 gives ST03-07.mp3 under Define.SOUND_FILE_DIR. A value
                // of 100 or more keeps all three of its digits.
                MediaPlayerWrapper.getInstance(context).playSound(Define.SOUND_FILE_DIR + String.format("ST%02d-%02d.mp3", _word.getDay(), _word.getNo()), null);
                break;
        }
    }
}
