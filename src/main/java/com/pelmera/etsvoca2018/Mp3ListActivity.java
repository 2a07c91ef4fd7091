/*
 * Shows the MP3 files of one downloaded set as a selectable list and hands the chosen files to a
 * PlayerDialog for playback. onCreate reads the set number from the launching intent, then lists
 * and sorts that set's directory. It fills two parallel lists with the full paths and the names
 * shown on screen. Row taps and the btnAll and btnCancel buttons edit a second pair of parallel
 * lists that hold the selection, and the adapter redraws from these four lists after each change.
 * btnPlay passes the selection to PlayerDialog through static setters before the dialog is built,
 * and onDestroy pauses the dialog's sound.
 */
package com.pelmera.etsvoca2018;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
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
import java.util.Arrays;

import kr.co.lorrelin.etsvoca.data.Define;
import kr.co.lorrelin.etsvoca.view.PlayerDialog;
import kr.co.lorrelin.helper.DesignUtils;

public class Mp3ListActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    Context _context;
    /**
     * Set number from the "mp3_index" extra: 1 to 4 selects a known set, and -1 means the extra
     * was absent. The number also labels the player title.
     */
    private int mp3Index;

    private ListView listView = null;
    private ListAdapter adapter = null;

    /**
     * arrayName and arrayList are parallel: index i holds the display name and the absolute path
     * of the same file, so one list position indexes both.
     */
    private ArrayList<String> arrayName = new ArrayList<String>();
    private ArrayList<String> arrayList = new ArrayList<String>();
    /**
     * arraySelName and arraySelected are kept in step: every add or remove touches both, so the
     * same index gives a selected file's name and path, in the order the user picked them.
     */
    private ArrayList<String> arraySelName = new ArrayList<String>();
    private ArrayList<String> arraySelected = new ArrayList<String>();

    private PlayerDialog dialog = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp3_list);
        _context = this;

        DesignUtils.setStatusBarColor(this, Color.parseColor("#0288d1"));

        Intent intent = getIntent();
        // When the extra is missing the value is -1, which falls to the default branch of the
        // switch below.
        mp3Index = intent.getIntExtra("mp3_index", -1);

        File dir = null;
        String path = null;

        switch (mp3Index) {
            case 1:
                dir = new File(Define.MP3_1_FILE_DIR);
                path = Define.MP3_1_FILE_DIR;
                ((TextView) findViewById(R.id.txtTitle)).setText("미/영/호주 발음 + 우리말 뜻");
                break;
            case 2:
                dir = new File(Define.MP3_2_FILE_DIR);
                path = Define.MP3_2_FILE_DIR;
                ((TextView) findViewById(R.id.txtTitle)).setText("영국 발음 + 우리말 뜻");
                break;
            case 3:
                dir = new File(Define.MP3_3_FILE_DIR);
                path = Define.MP3_3_FILE_DIR;
                ((TextView) findViewById(R.id.txtTitle)).setText("호주 발음 + 우리말 뜻");
                break;
            case 4:
                dir = new File(Define.MP3_4_FILE_DIR);
                path = Define.MP3_4_FILE_DIR;
                ((TextView) findViewById(R.id.txtTitle)).setText("어휘 + 예문");
                break;
            default:
                dir = new File(Environment.getExternalStorageDirectory().getPath() + "/wbsoft/ETSVoca/sound/");
                break;
        }


        File[] files = dir.listFiles();
        String[] strings = new String[files.length];
        for (int i = 0; i < files.length; ++i) {
            strings[i] = files[i].getAbsolutePath();
        }
        // Sorting the absolute paths while ignoring case fixes the row order, so "Day02.mp3" sorts
        // before "day03.mp3" even though 'D' and 'd' differ in case.
        Arrays.sort(strings, String.CASE_INSENSITIVE_ORDER);

        for (int i = 0; i < strings.length; ++i) {
            // The display name is the path with the directory string removed. For example,
            // directory "/a/set1/" and file "/a/set1/day01.mp3" give "day01.mp3".
            arrayName.add(strings[i].replace(path, ""));
            arrayList.add(strings[i]);
        }

        findViewById(R.id.btnPlay).setOnClickListener(this);
        findViewById(R.id.btnAll).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);

        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

        adapter = new ListAdapter(_context);
        listView.setDivider(null);
        listView.setAdapter(adapter);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        boolean isSelected = false;
        // Selection is tested by reference identity, which matches because arraySelected only ever
        // receives String objects taken from arrayList itself.
        for (String str : arraySelected) {
            if (str == arrayList.get(position))
                isSelected = true;
        }

        if (isSelected) {
            // remove(Object) drops the first equal entry from each selection list, so the name
            // list and the path list stay aligned.
            arraySelected.remove(arrayList.get(position));
            arraySelName.remove(arrayName.get(position));
        } else {
            arraySelected.add(arrayList.get(position));
            arraySelName.add(arrayName.get(position));
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                // removeAll on the list itself empties it.
                arraySelected.removeAll(arraySelected);
                arraySelName.removeAll(arraySelName);
                adapter.notifyDataSetChanged();
                break;
            case R.id.btnAll:
                arraySelected.removeAll(arraySelected);
                // The selection is cleared first so that files already selected are not added
                // twice. Afterwards it holds every file in sorted order.
                arraySelected.addAll(arrayList);

                arraySelName.removeAll(arraySelName);
                arraySelName.addAll(arrayName);

                adapter.notifyDataSetChanged();
                break;
            case R.id.btnPlay:
                // The static setters run before the dialog is constructed. The title comes from
                // the set number, so index 2 gives "Version 2".
                PlayerDialog.setStrTitle("Version " + mp3Index);
                PlayerDialog.setArraySound(arraySelected);
                PlayerDialog.setArrayName(arraySelName);
                // An empty selection shows an alert instead of opening the player.
                if (arraySelected.size() > 0) {
                    dialog = new PlayerDialog(_context);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                    builder.setMessage("재생할 파일을 선택해주세요.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("확인",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create().show();
                }
                break;
        }
    }

    /**
     * ArrayAdapter is built with no items of its own. getCount and getView read the activity's
     * lists directly, so calling notifyDataSetChanged after editing those lists is what refreshes
     * the rows.
     */
    private class ListAdapter extends ArrayAdapter<String> {

        public ListAdapter(Context c) {
            super(c, 0);
        }

        @Override
        public int getCount() {
            return arrayName.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row view is reused, and only a new one is inflated.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.mp3_list_row, null);
            }

            TextView txtFile = view.findViewById(R.id.txtFile);
            ImageView imgSelect = view.findViewById(R.id.imgSelect);
            txtFile.setText(arrayName.get(position));

            boolean isSel = false;
            for (String str : arraySelected) {
                if (str == arrayList.get(position))
                    isSel = true;
            }
            // The image's selected state follows whether this row's path is in the selection.
            imgSelect.setSelected(isSel);

            return view;
        }
    }


    @Override
    protected void onDestroy() {
        // A player dialog that was opened has its sound paused before the activity is destroyed.
        if (dialog != null) dialog.pauseSound();
        super.onDestroy();
    }
}
