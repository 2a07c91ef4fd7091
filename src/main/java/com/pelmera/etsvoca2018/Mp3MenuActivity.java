/*
 * Shows the four MP3 sets with their download state and opens the file list of a downloaded set.
 * It also starts downloads and deletes downloaded sets. setMenuList rebuilds arrayList from the
 * Define constants and the saved per-set flags, and the adapter draws the rows from that list. A
 * row tap on a downloaded set launches Mp3ListActivity with the set number. For a set not yet
 * downloaded, a row tap or the row's unselected download button configures DownloadActivity
 * through static setters and starts it for a result. downloadIndex records which set this was, so
 * onActivityResult can save that set's flag. A selected download button instead deletes the set's
 * directory after confirmation and clears its flag.
 */
package com.pelmera.etsvoca2018;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import kr.co.lorrelin.etsvoca.data.Define;
import kr.co.lorrelin.helper.DesignUtils;
import kr.co.lorrelin.helper.SharedPreferenceHelper;

/**
 * Lists the four MP3 sets. Row position 0 to 3 maps to ver1 to ver4, to the preference key
 * Define.MP3_LIST_N_DOWNLOAD and to Define.MP3_N_FILE_DIR.
 */
public class Mp3MenuActivity extends Activity implements AdapterView.OnItemClickListener {

    Context _context;

    private ListView listView = null;

    private ListAdapter adapter = null;
    /**
     * Row of the last download started, -1 until one starts. onActivityResult switches on this
     * value and not on the request code, which is always 1.
     */
    private int downloadIndex = -1;
    /**
     * Holds one map per set, with the keys "download_url", "download_path" and "downloaded" (a
     * Boolean). The list index equals the row position.
     */
    private ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp3_menu);
        _context = this;

        DesignUtils.setStatusBarColor(this, Color.parseColor("#0288d1"));

        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

        // The list is filled before the adapter is attached, so the first layout already sees four
        // rows.
        setMenuList();

        adapter = new ListAdapter(_context);
        listView.setDivider(null);
        listView.setAdapter(adapter);
    }


    private void setMenuList() {
        // Clearing first lets this method run again after a flag changes without doubling the
        // rows.
        arrayList.removeAll(arrayList);

        HashMap<String, Object> ver1 = new HashMap<String, Object>();
        ver1.put("download_url", Define.REMOTE_ZIP_FILE_MP3_1);
        ver1.put("download_path", Define.MP3_1_FILE_DIR);
        // A set with no saved flag counts as not downloaded.
        ver1.put("downloaded", SharedPreferenceHelper.loadBoolean(_context, Define.MP3_LIST_1_DOWNLOAD, false));
        arrayList.add(ver1);

        HashMap<String, Object> ver2 = new HashMap<String, Object>();
        ver2.put("download_url", Define.REMOTE_ZIP_FILE_MP3_2);
        ver2.put("download_path", Define.MP3_2_FILE_DIR);
        ver2.put("downloaded", SharedPreferenceHelper.loadBoolean(_context, Define.MP3_LIST_2_DOWNLOAD, false));
        arrayList.add(ver2);

        HashMap<String, Object> ver3 = new HashMap<String, Object>();
        ver3.put("download_url", Define.REMOTE_ZIP_FILE_MP3_3);
        ver3.put("download_path", Define.MP3_3_FILE_DIR);
        ver3.put("downloaded", SharedPreferenceHelper.loadBoolean(_context, Define.MP3_LIST_3_DOWNLOAD, false));
        arrayList.add(ver3);

        HashMap<String, Object> ver4 = new HashMap<String, Object>();
        ver4.put("download_url", Define.REMOTE_ZIP_FILE_MP3_4);
        ver4.put("download_path", Define.MP3_4_FILE_DIR);
        ver4.put("downloaded", SharedPreferenceHelper.loadBoolean(_context, Define.MP3_LIST_4_DOWNLOAD, false));
        arrayList.add(ver4);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("wb", "click item : " + position);
        String downloadFile = null;
        boolean loadDownFile = false;
        String downloadPath = null;

        switch (position) {
            case 0:
                // The flag is read again from preferences here rather than from arrayList.
                loadDownFile = SharedPreferenceHelper.loadBoolean(_context, Define.MP3_LIST_1_DOWNLOAD, false);
                downloadFile = Define.REMOTE_ZIP_FILE_MP3_1;
                downloadPath = Define.MP3_1_FILE_DIR;
                break;
            case 1:
                loadDownFile = SharedPreferenceHelper.loadBoolean(_context, Define.MP3_LIST_2_DOWNLOAD, false);
                downloadFile = Define.REMOTE_ZIP_FILE_MP3_2;
                downloadPath = Define.MP3_2_FILE_DIR;
                break;
            case 2:
                loadDownFile = SharedPreferenceHelper.loadBoolean(_context, Define.MP3_LIST_3_DOWNLOAD, false);
                downloadFile = Define.REMOTE_ZIP_FILE_MP3_3;
                downloadPath = Define.MP3_3_FILE_DIR;
                break;
            case 3:
                loadDownFile = SharedPreferenceHelper.loadBoolean(_context, Define.MP3_LIST_4_DOWNLOAD, false);
                downloadFile = Define.REMOTE_ZIP_FILE_MP3_4;
                downloadPath = Define.MP3_4_FILE_DIR;
                break;
        }

        // A downloaded set opens its file list. Row positions 0 to 3 become the indexes 1 to 4
        // that Mp3ListActivity switches on, so row 2 opens with mp3_index 3.
        if (loadDownFile) {
            Intent intent = new Intent(this, Mp3ListActivity.class);
            intent.putExtra("mp3_index", (position + 1));
            startActivity(intent);

        } else {
            // The row is recorded before launching so the result can be tied to it. The static
            // setters must run before DownloadActivity starts, because the Intent carries no
            // extras.
            downloadIndex = position;
            DownloadActivity.setDownloadFile(downloadFile);
            DownloadActivity.setSavePath(downloadPath);
            DownloadActivity.setDownloadMessage(getString(R.string.download_mp3));

            startActivityForResult(new Intent(this, DownloadActivity.class), 1);
        }
    }


    @Override
    protected void onActivityResult(int req, int res, Intent intent) {
        super.onActivityResult(req, res, intent);
        // Leaving the download screen without a result counts as a failed download.
        if (intent == null) intent = new Intent();
        // Each case saves true only when the Define.RESULT_DOWNLOAD extra is true, and false
        // otherwise. A download starts only for a set shown as not downloaded, so only success
        // changes what the rows show, and only success rebuilds and redraws the list.
        switch (downloadIndex) {
            case 0:
                if (intent.getBooleanExtra(Define.RESULT_DOWNLOAD, false)) {
                    SharedPreferenceHelper.saveBoolean(_context, Define.MP3_LIST_1_DOWNLOAD, true);

                    setMenuList();
                    adapter.notifyDataSetChanged();
                } else SharedPreferenceHelper.saveBoolean(_context, Define.MP3_LIST_1_DOWNLOAD, false);
                break;
            case 1:
                if (intent.getBooleanExtra(Define.RESULT_DOWNLOAD, false)) {
                    SharedPreferenceHelper.saveBoolean(_context, Define.MP3_LIST_2_DOWNLOAD, true);

                    setMenuList();
                    adapter.notifyDataSetChanged();
                } else SharedPreferenceHelper.saveBoolean(_context, Define.MP3_LIST_2_DOWNLOAD, false);
                break;
            case 2:
                if (intent.getBooleanExtra(Define.RESULT_DOWNLOAD, false)) {
                    SharedPreferenceHelper.saveBoolean(_context, Define.MP3_LIST_3_DOWNLOAD, true);

                    setMenuList();
                    adapter.notifyDataSetChanged();
                } else SharedPreferenceHelper.saveBoolean(_context, Define.MP3_LIST_3_DOWNLOAD, false);
                break;
            case 3:
                if (intent.getBooleanExtra(Define.RESULT_DOWNLOAD, false)) {
                    SharedPreferenceHelper.saveBoolean(_context, Define.MP3_LIST_4_DOWNLOAD, true);

                    setMenuList();
                    adapter.notifyDataSetChanged();
                } else SharedPreferenceHelper.saveBoolean(_context, Define.MP3_LIST_4_DOWNLOAD, false);
                break;
        }
    }

    /**
     * Like the list screen's adapter, this adapter has no items of its own. It reads arrayList
     * directly and needs notifyDataSetChanged after that list changes.
     */
    private class ListAdapter extends ArrayAdapter<String> {

        public ListAdapter(Context c) {
            super(c, 0);
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.mp3_menu_row, null);
            }

            TextView txt_title1 = view.findViewById(R.id.txt_title1);
            TextView txt_title2 = view.findViewById(R.id.txt_title2);
            // The row titles are fixed per position and match the titles that Mp3ListActivity
            // shows for mp3_index values 1 to 4.
            switch (position) {
                case 0:
                    txt_title1.setText("Version 1");
                    txt_title2.setText("미/영/호주 발음 + 우리말 뜻");
                    break;
                case 1:
                    txt_title1.setText("Version 2");
                    txt_title2.setText("영국 발음 + 우리말 뜻");
                    break;
                case 2:
                    txt_title1.setText("Version 3");
                    txt_title2.setText("호주 발음 + 우리말 뜻");
                    break;
                case 3:
                    txt_title1.setText("Version 4");
                    txt_title2.setText("어휘 + 예문");
                    break;
            }

            final ImageView btnDownload = view.findViewById(R.id.btnDownload);
            // setMenuList stores the flag as a Boolean. The button's selected state mirrors it and
            // decides which branch a tap takes below.
            boolean downloaded = (Boolean) arrayList.get(position).get("downloaded");
            btnDownload.setSelected(downloaded);
            // A new listener is set on every bind and replaces the one left from a recycled row,
            // so the captured position always matches the row drawn.
            btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A selected button means the set is downloaded, so the user is asked to
                    // confirm the deletion.
                    if (btnDownload.isSelected()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                        builder.setMessage("선택하신 MP3 파일을 삭제하시겠습니까?");
                        builder.setCancelable(false);
                        builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The set's whole directory is deleted with its contents, then
                                // made again as an empty directory so the path still exists.
                                String path = String.valueOf(arrayList.get(position).get("download_path"));

                                File file = new File(path);
                                DownloadActivity.deleteWithSubThings(file);
                                if (!file.exists()) {
                                    file.mkdirs();
                                }
                                // The deleted set's flag is cleared, so the next tap on this row
                                // downloads it again.
                                switch (position) {
                                    case 0:
                                        SharedPreferenceHelper.saveBoolean(_context, Define.MP3_LIST_1_DOWNLOAD, false);
                                        break;
                                    case 1:
                                        SharedPreferenceHelper.saveBoolean(_context, Define.MP3_LIST_2_DOWNLOAD, false);
                                        break;
                                    case 2:
                                        SharedPreferenceHelper.saveBoolean(_context, Define.MP3_LIST_3_DOWNLOAD, false);
                                        break;
                                    case 3:
                                        SharedPreferenceHelper.saveBoolean(_context, Define.MP3_LIST_4_DOWNLOAD, false);
                                        break;
                                }

                                // The list is rebuilt from the saved flags, which redraws the
                                // button as unselected.
                                setMenuList();
                                adapter.notifyDataSetChanged();
                            }
                        });
                        builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.create().show();
                    } else {
                        // This mirrors the row-click download path, but it takes the url and the
                        // save path from arrayList instead of from a switch on the position.
                        downloadIndex = position;
                        DownloadActivity.setDownloadFile(String.valueOf(arrayList.get(position).get("download_url")));
                        DownloadActivity.setSavePath(String.valueOf(arrayList.get(position).get("download_path")));
                        DownloadActivity.setDownloadMessage(getString(R.string.download_mp3));
                        Intent intent = new Intent(Mp3MenuActivity.this, DownloadActivity.class);
                        startActivityForResult(intent, 1);
                    }
                }
            });

            return view;
        }
    }

}
