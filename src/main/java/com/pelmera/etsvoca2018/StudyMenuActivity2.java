package com.pelmera.etsvoca2018;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import kr.co.lorrelin.etsvoca.data.DBPool;
import kr.co.lorrelin.helper.DesignUtils;

/**
 * Day list opened by the main menu's study button: tb_day's days through StudyMenuAdapter, with
 * its header and footer rows and a study and a quiz button for each day.
 */
public class StudyMenuActivity2 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DesignUtils.setStatusBarColor(this, Color.parseColor("#0288d1"));

        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new StudyMenuAdapter(DBPool.getInstance(this).getDay(), this));
        setContentView(recyclerView);
    }
}
