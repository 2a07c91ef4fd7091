/*
 * Shows publisher info and opens the publisher's home page or inquiry page in a browser when the
 * matching view is tapped.
 */
package com.pelmera.etsvoca2018;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import kr.co.lorrelin.helper.DesignUtils;

public class InfoActivity extends Activity implements View.OnClickListener {

    /**
     * Both constants are parsed into ACTION_VIEW intents in onClick, and the system picks the app
     * that handles them.
     */
    private final String YBM_HOME_URL     = "http://www.books.example";
    private final String YBM_INQUIRY_URL  = "http://www.books.example/reader/bookinfo_list.asp";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        DesignUtils.setStatusBarColor(this, Color.parseColor("#0288d1"));

        ImageView img_ybm = findViewById(R.id.img_ybm);
        img_ybm.setOnClickListener(this);

        Button btnYbmhome = findViewById(R.id.btnYbmhome);
        btnYbmhome.setOnClickListener(this);

        Button btnYbmemail = findViewById(R.id.btnYbmemail);
        btnYbmemail.setOnClickListener(this);
    }

    /**
     * The logo image and the home button fall through to the same case, and unknown view ids do
     * nothing.
     */
    @Override
    public void onClick(View v) {

        Intent intent;

        switch(v.getId()) {
            case R.id.img_ybm:
            case R.id.btnYbmhome:
                // 홈페이지로 이동
                Uri uri = Uri.parse(YBM_HOME_URL);
                intent = new Intent(Intent.ACTION_VIEW, uri);
                // startActivity throws ActivityNotFoundException if no installed app can view the
                // link.
                startActivity(intent);
                break;

            case R.id.btnYbmemail:
                // 문의 페이지로 이동
                Uri uri2 = Uri.parse(YBM_INQUIRY_URL);
                intent = new Intent(Intent.ACTION_VIEW, uri2);
                startActivity(intent);
                break;
        }
    }
}
