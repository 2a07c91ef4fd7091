/*
 * The home screen sends its six buttons to other screens. On creation it prunes stale download
 * folders and starts DownloadActivity for the word sound archive when that archive is missing. The
 * outcome returns in onActivityResult, which records it in preferences and closes the app on
 * failure, so the sound files are in place before the menu is used.
 */
package com.pelmera.etsvoca2018;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import java.io.File;

import kr.co.lorrelin.etsvoca.data.Define;
import kr.co.lorrelin.helper.DesignUtils;
import kr.co.lorrelin.helper.SharedPreferenceHelper;

public class MainActivity extends Activity implements View.OnClickListener {
    Context _context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        _context = this;

        DesignUtils.setStatusBarColor(this, Color.parseColor("#0288d1"));

        findViewById(R.id.btnStudy).setOnClickListener(this);
        findViewById(R.id.btnPush).setOnClickListener(this);
        findViewById(R.id.btnMyword).setOnClickListener(this);
        findViewById(R.id.btnMp3).setOnClickListener(this);
        findViewById(R.id.btnSetting).setOnClickListener(this);
        findViewById(R.id.btnInfo).setOnClickListener(this);

        // Runs on every creation, before the download check, so leftover folders are removed even
        // when nothing is downloaded.
        DownloadActivity.deleteDownloadFiles();

        // 최초 실행시 다운받도록
        if(!SharedPreferenceHelper.loadBoolean(this, Define.DEFAULT_SOUND_DOWNLOAD, false) || !checkDownloadedSoundFile()) {

            // 다운로드
            DownloadActivity.setDownloadFile(Define.REMOTE_ZIP_FILE_WORD);
            // A download starts when the saved flag is false or the sound folder is empty. The
            // three static values must be set before startActivityForResult, because
            // DownloadActivity reads them in onCreate.
            DownloadActivity.setSavePath(Define.SOUND_FILE_DIR);
            DownloadActivity.setDownloadMessage(getString(R.string.download));
            startActivityForResult(new Intent(this, DownloadActivity.class), 1);

        }
    }

    private Boolean checkDownloadedSoundFile() {
        File[] files = new File(Define.SOUND_FILE_DIR).listFiles();
        // A missing or unreadable folder lists as null and counts as not downloaded.
        return files != null && files.length > 0;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {

            case R.id.btnStudy:
                startActivity(new Intent(this, StudyMenuActivity2.class));
                break;

            case R.id.btnMyword:
                startActivity(new Intent(this, MywordActivity.class));
                break;

            case R.id.btnMp3:
                // The Mp3 menu opens only when the saved "auth_result_key" flag is true; otherwise
                // the auth screen opens.
                if(SharedPreferenceHelper.loadBoolean(_context, "auth_result_key", false)) {
                    startActivity(new Intent(this, Mp3MenuActivity.class));
                }
                else startActivity(new Intent(this, AuthActivity2.class));
                break;

            case R.id.btnPush:
                startActivity(new Intent(this, PushSettingActivity.class));
                break;

            case R.id.btnSetting:
                startActivity(new Intent(this, SettingActivity.class));
                break;

            case R.id.btnInfo:
                startActivity(new Intent(this, InfoActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked. A null intent or missing extra counts as failure, which
        // clears the flag and finishes this activity.
        boolean result = data != null && data.getBooleanExtra(Define.RESULT_DOWNLOAD, false);
        if(result) {
            // 현재 완료 했다고 기록
            SharedPreferenceHelper.saveBoolean(_context, Define.DEFAULT_SOUND_DOWNLOAD, true);
        }
        else {
            // 실패했기 때문에 미완료로 기록
            SharedPreferenceHelper.saveBoolean(_context, Define.DEFAULT_SOUND_DOWNLOAD, false);
            // 어플 종료
            finish();
        }
    }
}
