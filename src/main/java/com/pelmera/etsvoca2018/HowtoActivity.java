/*
 * Shows a full-screen guide image chosen by the "howto" extra; showOnce opens it only the first
 * time a given preference key is checked.
 */
package com.pelmera.etsvoca2018;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ScrollView;

import kr.co.lorrelin.helper.DesignUtils;
import kr.co.lorrelin.helper.SharedPreferenceHelper;

public class HowtoActivity extends Activity {

    private ImageView           imgHowto;
    private ScrollView          scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_howto);

        DesignUtils.setStatusBarColor(this, Color.parseColor("#0288d1"));

        scrollView = findViewById(R.id.scrollView);
        imgHowto = findViewById(R.id.imgHowto);

        Intent intent = getIntent();

        String howto = intent.getStringExtra("howto");

        // getStringExtra gives null when the extra is absent, so callers must pass "howto". Values
        // other than "study" and "test" leave the image unset.
        if(howto.equals("study")) {
            imgHowto.setBackgroundResource(R.drawable.howto_study_img);
        }
        else if(howto.equals("test")) {
            imgHowto.setBackgroundResource(R.drawable.howto_test_img);
        }
    }

    /**
     * Opens the guide for howto ("study" or "test") the first time a screen calls this; prefKey
     * remembers that it was shown.
     */
    public static void showOnce(Context context, String prefKey, String howto) {
        // The flag is saved before the guide starts, so later calls with the same key do nothing
        // even if the guide is closed at once.
        if (!SharedPreferenceHelper.loadBoolean(context, prefKey, false)) {
            SharedPreferenceHelper.saveBoolean(context, prefKey, true);
            Intent guide = new Intent(context, HowtoActivity.class);
            guide.putExtra("howto", howto);
            context.startActivity(guide);
        }
    }

    @Override
    public void onBackPressed() {
        // Hands result code 1 back with the launching intent.
        setResult(1, getIntent());
        finish();
    }
}
