/*
 * Runs the startup screen: it registers the notification channel and starts a check through
 * SDChecker. Depending on what the checker reports, it then either shows a notice dialog or goes
 * straight to the permission request. The checker calls back through the SDVersionCheck methods,
 * and a notice dialog's buttons decide whether to open the store, close the screen or continue.
 * Once the permission helper answers, the app folders are created, and three seconds later
 * MainActivity opens and this screen closes. The alert field also flags that a notice was shown,
 * which stops the normal-start callback from requesting permissions a second time.
 */
package com.pelmera.etsvoca2018;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.pelmera.util.SDChecker;
import com.pelmera.util.SDStoreChecker;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.lorrelin.etsvoca.data.Define;
import kr.co.lorrelin.helper.DesignUtils;
import kr.co.lorrelin.helper.FileManager;

import org.w3c.dom.NodeList;

public class SplashActivity extends Activity implements PermissionResponse, SDChecker.SDVersionCheck {

    Context _context;

    /* 스토어 체크 */
    SDStoreChecker mStoreCheck ;
    SDChecker sdChecker;
    /**
     * Non-null once any notice dialog has been built; sdCheckNormalStartListener reads it to avoid
     * starting the permission flow twice.
     */
    AlertDialog.Builder alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        _context = this;

        DesignUtils.setStatusBarColor(this, Color.parseColor("#0288d1"));

        // The channel is registered before the check starts, so it exists even if a notice later
        // closes the screen.
        createChannel();

        sdChecker = new SDChecker(_context, this);
        sdChecker.start("0000", "0066");

        mStoreCheck = new SDStoreChecker(this, "com.pelmera.etsvoca2018");
    }

    private void checkPermission()
    {
        try {
            // Both permissions are requested together, and the helper reports back through
            // Permission below with this activity as the listener.
            String[] permissionList = new String[2];
            permissionList[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            permissionList[1] = Manifest.permission.READ_PHONE_STATE;

            Permission permission = new Permission(SplashActivity.this, permissionList, this);
            permission.checkPermission(null, true);
        }catch (Exception e)
        {
            // Any exception while building or running the request kills the whole process instead
            // of continuing without the permissions.
            android.os.Process.killProcess(android.os.Process.myPid());
        }

    }

    /**
     * Called only from the Permission callback, so the folders are created after the permission
     * request has answered.
     */
    private void makeDirs()
    {
        //디렉토리 만들기
        Define.init(_context);
        FileManager fileManager = new FileManager();
        fileManager.createFolder(Define.ROOT_FILE_DIR);
        fileManager.createFolder(Define.DB_FILE_DIR);
        fileManager.createFolder(Define.SOUND_FILE_DIR);
        fileManager.createFolder(Define.MP3_1_FILE_DIR);
        fileManager.createFolder(Define.MP3_2_FILE_DIR);
        fileManager.createFolder(Define.MP3_3_FILE_DIR);
        fileManager.createFolder(Define.MP3_4_FILE_DIR);
    }

    /**
     * Both arguments are ignored: the folders are made and MainActivity is opened whatever the
     * permission outcome.
     */
    @Override
    public void Permission(boolean result, boolean isPermission) {
        //디렉토리 생성을 퍼미션 획득 후 수행
        makeDirs();

        // Keeps the splash on screen for 3000 ms before moving on.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Left with back during the delay: the app is not opened again.
                if (isFinishing()) return;
                Intent i = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        }, 3000);
    }

    private void createChannel()
    {
        NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from Android 8.0 on; on older versions this method does nothing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel nc = nm.getNotificationChannel("com.ybm.ybmvoca2018");
            // The channel is created only when the lookup finds none, so later launches reuse the
            // existing one and keep its settings.
            if(nc==null)
            {
                nc = new NotificationChannel("com.ybm.ybmvoca2018", "단어 알림", NotificationManager.IMPORTANCE_DEFAULT);
                nc.setDescription("기출 VOCA 2018 어휘 학습");
                nc.enableLights(true);
                nc.setLightColor(Color.GREEN);
                nc.enableVibration(true);
                // Alternating milliseconds, starting with a pause: wait 100, vibrate 200, wait
                // 100, vibrate 200.
                nc.setVibrationPattern(new long[] {100,200,100,200});
                nc.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                nm.createNotificationChannel(nc);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result with request code 0 restarts the permission check; other codes do nothing
        // beyond the superclass call.
        if (requestCode == 0) {
            checkPermission();
        }
    }

    @Override
    public void compareVersion(boolean isNewVersion, String storeVersion) {

    }

    @Override
    public void sdCheckShowAlertNoticeInfo(final HashMap<String, String> noticeInfo) {
        if(alert!=null)
            alert = null;

        alert = new AlertDialog.Builder(this,
                android.R.style.Theme_DeviceDefault_Light_Dialog);
        alert.setCancelable(false);
        // The notice is driven by the map: noticeMsg gives the text and posiBtn the positive
        // button's label.
        alert.setMessage(noticeInfo.get("noticeMsg"));

        alert.setPositiveButton(noticeInfo.get("posiBtn"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                // The three keys act in this order: isMoveMarket opens the store with its value
                // parsed as true or false, isFinish closes the screen by its mere presence, and
                // start continues to the permission request.
                if(noticeInfo.containsKey("isMoveMarket"))
                    mStoreCheck.moveMarket(Boolean.parseBoolean(noticeInfo.get("isMoveMarket")));

                if(noticeInfo.containsKey("isFinish"))
                    finish();

                if(noticeInfo.containsKey("start"))
                    checkPermission();
            }
        });

        // isChoice adds a second button, labelled by negaBtn, which always continues to the
        // permission request.
        if(noticeInfo.containsKey("isChoice"))
            alert.setNegativeButton(noticeInfo.get("negaBtn"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    checkPermission();
                }
            });

        alert.show();
    }

    @Override
    public void sdCheckNormalStartListener() {
        // Starts permissions only if no notice dialog has been built, so a notice that was shown
        // keeps control of when startup continues.
        if(alert==null)
            checkPermission();
    }

    @Override
    public void sdCheckShowDatabaseInfo(ArrayList<String> databaseArr) {

    }

    @Override
    public void sdCheckShowBannerInfo(NodeList bannerNodeList) {

    }
}
