/*
 * Shows the user's saved words and lets them pick a subset to delete from the saved list, study or
 * test. Rows come from DBPool.getMyWord() into arrayList, and picks are kept in arraySelected as
 * references to those same Word objects. The adapter reads both lists each time it draws a row, so
 * every handler that changes either list ends with notifyDataSetChanged(). Study and test pass the
 * selection through DBPool.setSelectedWords() rather than in the Intent.
 */
package com.pelmera.etsvoca2018;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.lorrelin.etsvoca.data.DBPool;
import kr.co.lorrelin.etsvoca.data.Word;
import kr.co.lorrelin.helper.DesignUtils;

public class MywordActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView listView = null;
	private ListAdapter adapter = null;
	/**
	 * Rows on screen; replaced by a fresh DB query after a delete, which the adapter sees because
	 * it reads this field on every call.
	 */
	private ArrayList<Word> arrayList = new ArrayList<Word>();
	/**
	 * Picked rows, matched by reference (==) against arrayList entries, so only objects from the
	 * current arrayList count as selected.
	 */
	private ArrayList<Word> arraySelected = new ArrayList<Word>();
	Context _context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myword);
		
		_context = this;

		DesignUtils.setStatusBarColor(this, Color.parseColor("#0288d1"));
		
		arrayList = DBPool.getInstance(_context).getMyWord();

		findViewById(R.id.btnDelete).setOnClickListener(this);
		findViewById(R.id.btnAll).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		findViewById(R.id.btnStudy).setOnClickListener(this);
		findViewById(R.id.btnTest).setOnClickListener(this);

		listView = findViewById(R.id.listView);
		listView.setOnItemClickListener(this);

		adapter = new ListAdapter(_context);
		listView.setDivider(null);
		listView.setAdapter(adapter);
	}

	/**
	 * The superclass is given no items; getCount and getView are overridden to read arrayList, so
	 * the list length and row contents come only from that field.
	 */
	private class ListAdapter extends ArrayAdapter<String> {
		public ListAdapter(Context context) {
			// Resource id 0 is never used for inflation, because getView inflates myword_row
			// itself.
			super(context, 0);
		}

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are; only a missing view is inflated.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.myword_row, null);
			}

			TextView txtWord = convertView.findViewById(R.id.txtWord);
			TextView txtMeaning = convertView.findViewById(R.id.txtMeaning);
			TextView txtDay = convertView.findViewById(R.id.txtDay);
			ImageView imgSelect = convertView.findViewById(R.id.imgSelect);
			Word word = arrayList.get(position);
			txtWord.setText(word.getWord());
			txtMeaning.setText(word.getMeaning1());
			txtDay.setText("Day " + word.getDay());
			
			// A row shows as selected only if this exact Word object is in arraySelected; with
			// three rows and only the second picked, only position 1 gets setSelected(true).
			boolean selected = false;
			for(Word sword : arraySelected) {
				if(sword == word) selected = true;
			}
			imgSelect.setSelected(selected);

			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Toggles the tapped word: if it is already picked it is removed, otherwise added, so two
		// taps return the row to unselected.
		Word word = arrayList.get(pos);
		boolean selected = false;
		for(Word select : arraySelected) {
			if(select == word) {
				selected = true;
			}
		}

		if(selected) {
			arraySelected.remove(word);
		} else {
			arraySelected.add(word);
		}

		// Redraws rows so each imgSelect matches the new selection.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btnDelete: {
				// Deletion runs only from the positive button; the dialog cannot be dismissed
				// without choosing a button, and the negative button does nothing.
				AlertDialog.Builder builder = new AlertDialog.Builder(_context);
				builder.setMessage("\ub098\ub9cc\uc758 \ub2e8\uc5b4\uc7a5\uc5d0\uc11c \uc120\ud0dd\ud558\uc2e0 \ub2e8\uc5b4\ub97c \uc0ad\uc81c\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c? ");
				builder.setCancelable(false);
				builder.setPositiveButton("\uc608", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// For each picked word, writes 0 through updateSaved(day, no, 0) before
						// the list is reloaded, so the reload reflects these writes.
						for(Word word : arraySelected) {
							DBPool.getInstance(_context).updateSaved(word.getDay(), word.getNo(), 0);
						}
						// Both lists are emptied and arrayList is then re-read, so the screen
						// shows only what getMyWord() returns after the update and no stale picks
						// remain.
						arrayList.removeAll(arrayList);
						arraySelected.removeAll(arraySelected);
						arrayList = DBPool.getInstance(_context).getMyWord();
						adapter.notifyDataSetChanged();
					}
				});
				builder.setNegativeButton("\uc544\ub2c8\uc624", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
				break;
			}
			case R.id.btnCancel:
				arraySelected.removeAll(arraySelected);
				adapter.notifyDataSetChanged();
				break;
			case R.id.btnAll:
				// Clears first so "select all" never holds the same word twice, then picks every
				// row.
				arraySelected.removeAll(arraySelected);
				arraySelected.addAll(arrayList);
				adapter.notifyDataSetChanged();
				break;
			case R.id.btnStudy:
				// Needs at least one pick; the chosen words go to DBPool and StudyActivity is
				// started with "note" set to true.
				if(arraySelected.size() > 0) {
					DBPool.getInstance(_context).setSelectedWords(arraySelected);
					Intent intent = new Intent(this, StudyActivity.class);
				    intent.putExtra("note", true);
					_context.startActivity(intent);
				} else {			
					// With nothing picked, shows a one-button notice and starts nothing.
					AlertDialog.Builder alertbuilder = new AlertDialog.Builder(_context);
					alertbuilder.setMessage("\uc120\ud0dd\ub41c \ub2e8\uc5b4\uac00 \uc5c6\uc2b5\ub2c8\ub2e4.");
					alertbuilder.setCancelable(false);
					alertbuilder.setPositiveButton("\ud655\uc778", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					AlertDialog alert = alertbuilder.create();
					alert.show();
				}
				break;
			case R.id.btnTest:
				// Same flow as study, but starts TestActivity.
				if(arraySelected.size() > 0) {
					DBPool.getInstance(_context).setSelectedWords(arraySelected);
					Intent intent = new Intent(this, TestActivity.class);
					intent.putExtra("note", true);
					_context.startActivity(intent);
				} else {			
					AlertDialog.Builder alertbuilder = new AlertDialog.Builder(_context);
					alertbuilder.setMessage("\uc120\ud0dd\ub41c \ub2e8\uc5b4\uac00 \uc5c6\uc2b5\ub2c8\ub2e4.");
					alertbuilder.setCancelable(false);
					alertbuilder.setPositiveButton("\ud655\uc778", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					AlertDialog alert = alertbuilder.create();
					alert.show();
				}
				break;
			default: 
				break;
		}
	}

}
