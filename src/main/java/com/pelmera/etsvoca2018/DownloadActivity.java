/*
 * Asks the user whether to fetch a zip archive, then downloads it with a progress dialog, checks
 * its size, unzips it into the save folder and returns a boolean outcome to the caller. Callers
 * must set the static download file, save path and message before starting the activity, since
 * onCreate reads them at once. The nested AsyncTask goes from a network check to the download to a
 * size check, then hands off to an unzip thread whose callbacks post back through the shared
 * handler. Dialog callbacks finish the activity through resultSucceed or resultFail. Shared dialog
 * fields and the two finished flags tie each cancel prompt to the stage that is running. The class
 * also holds static helpers that prune old folders on storage.
 */
package com.pelmera.etsvoca2018;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.lorrelin.etsvoca.data.Define;
import kr.co.lorrelin.helper.DesignUtils;
import kr.co.lorrelin.helper.Unzip;

public class DownloadActivity extends Activity {
    /**
     * Rebuilt for each prompt; several dialog callbacks set it back to null after dismissing.
     */
    private AlertDialog.Builder alertDialog;
    private DownloadFileAsync    downAsync;
    // 프로그래스 다이얼로그
    private ProgressDialog       mProgressDialog, mUnzipDialog;
    // 다운로드 경로
    private static String        savePath, downloadFile, downloadMessage;
    /**
     * Created on the main thread, so runnables posted from the download or unzip threads run there
     * and may touch dialogs.
     */
    private Handler              mHandler = new Handler();
    /**
     * isFinishedDownload is set in onPostExecute and isFinishedUnzip in the unzip finish callback.
     * The cancel prompts read them to decide whether to show their progress dialog again.
     */
    private boolean              isFinishedDownload, isFinishedUnzip;
    private String               zipFileName;
    private Context              context;
    private TextView             verText;
    private Intent               intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A transparent window, so only the layout is drawn.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // 실행화면 전체화면으로 전환

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        getWindow().setAttributes(params);

        setContentView(R.layout.activity_down);

        // Shared by both result methods, which put the outcome extra on it before finishing.
        intent = new Intent();
        context = this;

        DesignUtils.setStatusBarColor(this, Color.parseColor("#0288d1"));

        // Shows the confirmation prompt right away; nothing else in the activity starts a
        // download.
        downloadFiles();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Orientation requests are dropped only on Android O (API 26); every other version passes
        // them to the platform.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Both outcomes use RESULT_OK, so the caller must read the Define.RESULT_DOWNLOAD extra, true
     * here, to tell success from failure.
     */
    private void resultSucceed() {
        intent.putExtra(Define.RESULT_DOWNLOAD, true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Same result code as success, with the extra set to false.
     */
    private void resultFail() {
        intent.putExtra(Define.RESULT_DOWNLOAD, false);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Must be called before the activity starts; a null value would enter the URL and the path as
     * the text "null".
     */
    public static void setDownloadFile(String downloadFile) {
        DownloadActivity.downloadFile = downloadFile;
    }

    public static String getDownloadFile() {
        return downloadFile;
    }

    public static void setSavePath(String savePath) {
        DownloadActivity.savePath = savePath;
    }

    public static String getSavePath() {
        return savePath;
    }

    public static void setDownloadMessage(String downloadMessage) {
        DownloadActivity.downloadMessage = downloadMessage;
    }

    /**
     * Builds a non-cancelable yes/no prompt. Yes starts the download into savePath plus the file
     * name; no reports failure.
     */
    private void downloadFiles() {

        alertDialog = new AlertDialog.Builder(context);
        alertDialog.setCancelable(false);
        alertDialog.setTitle(R.string.notice);
        alertDialog.setMessage(downloadMessage);

        alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 다운로드 실행
                zipFileName = getDownloadFile();

                // The same zipFileName names the remote file and the local one, which
                // onPostExecute later measures.
                startDownload("https://downloads.example/mobile/ets_voca/mp3/" + zipFileName, getSavePath() + zipFileName);
            }
        });

        alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                resultFail();
            }
        });

        alertDialog.show();
    }

    /**
     * Lists only the subdirectories of Define.SD_CARD_PATH. It deletes each one with its contents,
     * except the two whose names match the last path segment of the DB and sound folders. Deletion
     * resolves names against Define.ROOT_FILE_DIR.
     */
    public static void deleteDownloadFiles() {

        File sdCardDir = new File(Define.SD_CARD_PATH);
        String[] fileNames = sdCardDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return new File(dir, name).isDirectory();
            }
        });

        String dbFileName = removeLastSlash(Define.DB_FILE_DIR);
        // Keeps the text after the last slash. For "a/b/mp3/", removeLastSlash gives "a/b/mp3" and
        // this gives "mp3". With no slash, lastIndexOf gives -1 and the whole string is kept.
        String dbName = dbFileName.substring(dbFileName.lastIndexOf('/') + 1);
        String mp3FileName = removeLastSlash(Define.SOUND_FILE_DIR);
        String mp3Name = mp3FileName.substring(mp3FileName.lastIndexOf('/') + 1);

        for (int i = 0; i < fileNames.length; i++) {
            // The comparison is exact and case-sensitive.
            if (!fileNames[i].equals(dbName) && !fileNames[i].equals(mp3Name)) {

                String path = Define.ROOT_FILE_DIR + fileNames[i];
                System.out.println(path);
                deleteWithSubThings(new File(path));
            }
        }
    }

    /**
     * Strips at most one trailing slash, so "a/b//" becomes "a/b/". Null and empty strings come
     * back unchanged.
     */
    public static String removeLastSlash(String url) {
        if (url != null && url.length() > 0 && url.charAt(url.length() - 1) == '/') {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * The URL goes first and the local path second, the order doInBackground reads them in.
     */
    private void startDownload(String url, String localPath) {
        downAsync = new DownloadFileAsync();
        downAsync.execute(url, localPath);
    }

    /**
     * Progress values travel as strings holding a whole percentage; doInBackground always returns
     * null.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {

        /**
         * Kept so the error paths and onCancelled can delete a partial file.
         */
        private String localPath;
        /**
         * The content length from the response, or -1 when unknown or after an exception;
         * onPostExecute compares it with the file on disk.
         */
        private int    lengthOfFile;

        @Override
        protected void onPreExecute() {

            // 네트워크 상태를 체크
            ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

            NetworkInfo mobile = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // 네트워크 연결 안된경우는 오류 안내 후 종료
            // mobile null check.
            boolean mobileNetworkState = mobile == null ? false : mobile.isConnectedOrConnecting();
            // With no network up, the error dialog is shown and the task is cancelled before
            // doInBackground. AsyncTask then calls onCancelled instead of onPostExecute.
            if (!mobileNetworkState && !wifi.isConnectedOrConnecting()) {
                alertDialog = new AlertDialog.Builder(context);
                alertDialog.setCancelable(false);
                alertDialog.setTitle(R.string.notice);
                alertDialog.setMessage(R.string.network_error);
                alertDialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        alertDialog = null;
                        resultFail();
                    }
                });
                alertDialog.show();

                cancel(true);

                return;
            }

            // 진행상태 표시 다이얼로그 셋팅
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setMessage(getResources().getString(R.string.download_ing2));
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCanceledOnTouchOutside(false); // 누르면 안사라지게끔
            // The back key still cancels this dialog. hide() keeps it for reuse while the prompt
            // asks whether to stop.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                    mProgressDialog.hide();
                    alertDialog = new AlertDialog.Builder(context);
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle(R.string.notice);
                    alertDialog.setMessage(R.string.download_cancel_ask);

                    alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            alertDialog = null;
                            // The read loop stops at its next isCancelled check, and onCancelled
                            // deletes the partial file.
                            cancel(true);
                            resultFail();
                        }
                    });
                    alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // If the download ended while the prompt was open, onPostExecute has
                            // already dismissed the dialog, so it is not shown again.
                            if (!isFinishedDownload) {
                                mProgressDialog.show();
                            }
                        }
                    });
                    alertDialog.show();
                }
            });
            mProgressDialog.show();

            isFinishedDownload = false;

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... sUrl) {

            // Saved before any network work so every cleanup path knows which file to remove.
            localPath = sUrl[1];

            try {
                URL url = new URL(sUrl[0]);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.connect();
                // The length comes from connection c, but the bytes are read through
                // url.openStream(), a separate connection.
                lengthOfFile = c.getContentLength();

                // Without a known length no percentage can be computed, so the file is removed and
                // a network error is shown.
                if (lengthOfFile != -1) { // content length check
                    InputStream is = new BufferedInputStream(url.openStream());
                    OutputStream os = new FileOutputStream(localPath);

                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;

                    // Ends at the end of the stream or on cancellation. The cancelled case leaves
                    // a partial file for onCancelled.
                    while ((count = is.read(data)) != -1 && !isCancelled()) {
                        total += count;
                        // Long arithmetic keeps total * 100 from overflowing on large files; 512
                        // of 2048 bytes gives 25. The string is parsed back in onProgressUpdate.
                        publishProgress("" + (int) ((total * 100) / lengthOfFile));
                        os.write(data, 0, count);
                    }

                    os.flush();
                    os.close();
                    is.close();
                } else {
                    if (localPath != null) {
                        File file = new File(localPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    // Dialogs are built on the main thread, so this prompt is posted through
                    // mHandler from the background thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            alertDialog = new AlertDialog.Builder(context);
                            alertDialog.setCancelable(false);
                            alertDialog.setTitle(R.string.notice);
                            alertDialog.setMessage(R.string.network_error);
                            alertDialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    alertDialog = null;
                                    resultFail();
                                }
                            });
                            alertDialog.show();
                        }
                    });
                }

            } catch (Exception e) {

                // -1 fails the size check in onPostExecute even when no length was read, so no
                // unzip starts. The partial file is removed before asking the user to retry.
                lengthOfFile = -1;
                if (localPath != null) {
                    File file = new File(localPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        alertDialog = new AlertDialog.Builder(context);
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle(R.string.notice);
                        alertDialog.setMessage(R.string.download_retry_plz);
                        alertDialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                alertDialog = null;
                                resultFail();
                            }
                        });
                        alertDialog.show();
                    }
                });
                e.printStackTrace();
            }

            return null;
        }

        // progress 업데이트
        @Override
        protected void onProgressUpdate(String... progress) {

            // Runs on the main thread with the whole percentage from the read loop.
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String done) {

            // Also marks the download finished, so a still-open cancel prompt's "no" skips the
            // dialog, which is now null.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
                isFinishedDownload = true;
            }

            // check file size

            if (lengthOfFile == new File(getSavePath() + zipFileName).length()) {

                mUnzipDialog = new ProgressDialog(context);
                mUnzipDialog.setMessage(getResources().getString(R.string.unzip_ing));
                mUnzipDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mUnzipDialog.setCanceledOnTouchOutside(false); // 누르면 안사라지게끔
                // Same pattern as the download dialog: the back key cancels, and hide() keeps the
                // spinner while the user is asked whether to stop.
                mUnzipDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                        mUnzipDialog.hide();
                        alertDialog = new AlertDialog.Builder(context);
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle(R.string.notice);
                        alertDialog.setMessage(R.string.unzip_cancel_ask);

                        alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                alertDialog = null;
                                cancel(true);
                                resultFail();
                            }
                        });
                        alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The unzip may end while the prompt is open; in that case the
                                // dialog is not brought back and the success is reported now.
                                if (!isFinishedUnzip) {
                                    mUnzipDialog.show();
                                } else resultSucceed();
                            }
                        });
                        alertDialog.show();
                    }
                });
                mUnzipDialog.show();

                // Reset before the thread starts; the finish callback sets it on the main thread,
                // so this line cannot overwrite it.
                isFinishedUnzip = false;

                // substring(0, 5) needs zipFileName to have at least five characters, or it throws
                // StringIndexOutOfBoundsException.
                Log.d("wb", "zip: " + zipFileName.substring(0, 5));

                // Extracts into savePath itself. Each callback posts its work through mHandler, so
                // dialog and result calls run on the main thread.
                Unzip unzip = new Unzip(getSavePath() + zipFileName, getSavePath(), new Unzip.OnCompletionListener() {

                    @Override
                    public void unzipProgress(final int progress) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mUnzipDialog.setMessage(getResources().getString(R.string.unzip_ing) + " " + progress + "%");
                            }
                        });
                    }

                    @Override
                    public void unzipFinished() {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                // The archive is removed once extraction ends, on success here and
                                // on failure in unzipFailed.
                                File file = new File(getSavePath() + zipFileName);
                                if (file.exists()) {
                                    file.delete();
                                }

                                // Success is reported only while the unzip dialog is showing;
                                // hide() from the cancel prompt makes isShowing() false, and
                                // its "no" reports it instead.
                                if (mUnzipDialog.isShowing()) {
                                    mUnzipDialog.dismiss();

                                    resultSucceed();
                                }

                                // Set after the check, so a later "no" on the cancel prompt
                                // reports success instead of showing the spinner again.
                                isFinishedUnzip = true;
                            }
                        });
                    }

                    @Override
                    public void unzipFailed(long size) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                File file = new File(getSavePath() + zipFileName);
                                if (file.exists()) {
                                    file.delete();
                                }

                                // On failure the spinner is dismissed and the activity finishes
                                // through resultFail without asking the user.
                                mUnzipDialog.dismiss();

                                resultFail();
                            }
                        });
                    }
                });
                // A daemon thread does not hold the VM open by itself.
                unzip.setDaemon(true);
                unzip.start();

            } else {
                // Already on the main thread here; posting only defers the dialog until
                // onPostExecute returns.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        alertDialog = new AlertDialog.Builder(context);
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle(R.string.notice);
                        alertDialog.setMessage(R.string.download_retry_plz);
                        alertDialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                alertDialog = null;
                                resultFail();
                            }
                        });
                        alertDialog.show();
                    }
                });
            }
        }

        @Override
        protected void onCancelled() {
            // Removes the progress dialog and any partial file, whether the task was cancelled
            // before or during the download.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            if (localPath != null) {
                File file = new File(localPath);
                if (file.exists()) {
                    file.delete();
                }
            }
            super.onCancelled();
        }
    }

    /**
     * Depth-first: children are deleted before their directory, and a plain file or empty
     * directory is deleted directly.
     */
    public static void deleteWithSubThings(File file) {
        if (file.isDirectory()) {
            if (file.listFiles().length != 0) {
                File[] childFile = file.listFiles();
                for (int i = 0; i < childFile.length; i++) {
                    deleteWithSubThings(childFile[i]);
                    file.delete();
                }
            } else file.delete();
        }
        else file.delete();
    }
}
