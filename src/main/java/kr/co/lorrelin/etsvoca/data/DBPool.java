/*
 * Manages a single read-write SQLite connection to a vocabulary database file that is copied from
 * the app's assets into Define.DB_FILE_DIR. getInstance creates the one instance, and its
 * constructor copies the bundled file when none exists or when the file's stored version is below
 * db_version, then opens it. Query methods read days, words and per-word progress through one
 * shared cursor field, while update methods write progress and study flags with SQL built by
 * string concatenation. Define.init must run before the first getInstance call, since the database
 * path is built from its static fields.
 */
package kr.co.lorrelin.etsvoca.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DBPool {

	private static DBPool instance = null;
	public static final int WORD_COUNT = 1200;
	public static final int WORD_SELECT_TYPE_NONE = 0;
	public static final int WORD_SELECT_TYPE_ALL = 1;

	private static final String TABLE_DAY = "tb_day";
	private static final String TABLE_WORD = "tb_word";
	private static final String TABLE_PROGRESS = "tb_progress";
	private static final String TABLE_SERIAL = "tb_serial";
	
	/**
	 * Compared with SQLite's stored user version: the constructor replaces a file whose version is
	 * below 4, and checkNewVersion starts the key merge under the same test.
	 */
	private static final int db_version = 4;

	private Context context;
	private SQLiteDatabase db;
	/**
	 * Shared by every query method; each one assigns a new cursor here and closes it before
	 * returning, so the field holds only the latest query's cursor.
	 */
	private Cursor cursor;
	private String DB_FILE_PATH;

	public static final String TAG = "wb";
	/**
	 * Set only after the database opens; if opening throws, it stays false and db may be null.
	 */
	private boolean initialized = false;

	/**
	 * Static, so the selection is one list shared by every caller rather than held per instance.
	 */
	private static ArrayList<Word> selectedWords = new ArrayList<Word>();
	
	private ProgressDialog updateDialog;
	
	// Building Singleton Design
	private DBPool(Context context) {
		this.context = context;

		// Both parts come from Define; if Define.init has not run, DB_FILE_DIR is null and the
		// concatenation yields a path starting with the text null.
		this.DB_FILE_PATH = Define.DB_FILE_DIR + Define.DB_FILE_NAME;

		// Creates the whole directory chain before any copy, since FileOutputStream does not
		// create missing parent folders.
		File targetFile = new File(Define.DB_FILE_DIR);
		if (!targetFile.exists()) {
			targetFile.mkdirs();
		}

		// On first run there is no file yet, so the bundled asset is copied in before opening.
		File checkExistFile = new File(DB_FILE_PATH);
		if (!checkExistFile.exists()) {
			filecopyInAssets(Define.DB_FILE_NAME, DB_FILE_PATH);
		}
			
		db = null;
		try {
			db = SQLiteDatabase.openDatabase(DB_FILE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
			
			// an outdated database file is replaced by the bundled one
			if(db.getVersion() < db_version) {
				// Closed first, so no connection is left on the file being overwritten.
				db.close();
				filecopyInAssets(Define.DB_FILE_NAME, DB_FILE_PATH);
				db = SQLiteDatabase.openDatabase(DB_FILE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
				
			}
			
			initialized = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	} // end constructor
	
	/**
	 * Streams the named asset to a file path in 1024-byte chunks, overwriting any existing file;
	 * read returns -1 at the end of the asset, which ends the loop. Exceptions are printed and
	 * swallowed, so callers get no signal that a copy failed.
	 */
	private void filecopyInAssets(String fromFile, String toFile) {
		try {
			InputStream is = context.getAssets().open(fromFile);
			FileOutputStream fos = new FileOutputStream(toFile);
			byte[] buffer = new byte[1024];
			int size;
			while ((size = is.read(buffer)) > 0)
				fos.write(buffer, 0, size);
			fos.flush();
			fos.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Deletes a file at the given disk path, not in assets; the boolean result of delete is
	 * ignored.
	 */
	private void fileDeleteInAssets(String toFile) {
		File targetFile = new File(toFile);
		targetFile.delete();
	}
	
	/**
	 * Runs the serial-code merge only when the open database's stored version is below db_version,
	 * showing a non-cancellable spinner while insertAuthKeys runs on a new thread. The dialog is
	 * built from the context kept since the first getInstance call.
	 */
	public void checkNewVersion() {
		if(db_version <= db.getVersion())
			return;
		
		updateDialog = new ProgressDialog(context);
		updateDialog.setMessage("인증키 업데이트 중입니다.\n(약 5분정도 소요됩니다.)");
		updateDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		updateDialog.setCanceledOnTouchOutside(false);
		updateDialog.show();

		// The merge runs off the calling thread; insertAuthKeys catches its own exceptions, so it
		// returns normally even on failure and dismiss is still reached.
		Thread pw = new Thread() {
			public void run() {
				try {
					insertAuthKeys();
					updateDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		pw.start();
	}
	
	/**
	 * Static helper that replaces the database file with the bundled asset without using any
	 * DBPool instance, so a connection that is already open is not reopened here.
	 */
	public static void copyNewDatabase(Context context) {
		try {
			String FILE_PATH = Define.DB_FILE_DIR + Define.DB_FILE_NAME;
			File file = new File(FILE_PATH);
			file.delete();
			
			InputStream is = context.getAssets().open(Define.DB_FILE_NAME);
			FileOutputStream fos = new FileOutputStream(FILE_PATH);
			byte[] buffer = new byte[1024];
			int size;
			while ((size = is.read(buffer)) > 0)
				fos.write(buffer, 0, size);
			fos.flush();
			fos.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the bundled database to a temporary file, attaches it as NewDB and inserts every
	 * serial code it holds that the open database lacks. Example: local codes A and B with bundled
	 * codes B and C insert only C. It then detaches, stores user version 2 and deletes the
	 * temporary file; an exception at any step skips the steps after it.
	 */
	private void insertAuthKeys() {
		try {
			String temp_file_path = Define.DB_FILE_DIR + Define.DB_FILE_NAME_TEMP;
			filecopyInAssets(Define.DB_FILE_NAME, temp_file_path);
			db.execSQL("ATTACH '" + temp_file_path + "' AS NewDB;");
			
			// copy serial codes from the bundled database that are not present yet
			String sql = "insert into " + TABLE_SERIAL;
			sql += " select code from NewDB." + TABLE_SERIAL;
			sql += " where code not in (";
			sql += " select a.code from " + TABLE_SERIAL + " a, NewDB." + TABLE_SERIAL + " b";
			sql += " where a.code = b.code);";
			db.execSQL(sql);
			
			db.execSQL("DETACH NewDB;");
			db.setVersion(2);
			
			fileDeleteInAssets(temp_file_path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Empties the shared list and refills it with the given words, keeping the same list object so
	 * references returned earlier by getSelectedWords see the new contents.
	 */
	public void setSelectedWords(ArrayList<Word> data) {
		selectedWords.removeAll(selectedWords);
		selectedWords.addAll(data);
	}
	
	/**
	 * Returns the live static list, not a copy; changes made by one caller are visible to every
	 * other caller.
	 */
	public ArrayList<Word> getSelectedWords() {
		return selectedWords;
	}
	
	/**
	 * Closes the connection, deletes the database file and copies the bundled asset in its place,
	 * then reopens it. If the delete fails, or the copy throws IOException, the method returns
	 * early and db stays closed.
	 */
	public void resetDB(Context context) {
		db.close();

		// 기존 db파일 제거
		File tempFile = new File(DB_FILE_PATH);
		if (tempFile != null && tempFile.exists()) {
			if (!tempFile.delete()) {
				if (Define.LOG)
					Log.e(TAG, "resetDB : delete error");
				return;
			}
		}

		// db파일 반영
		try {
			InputStream is = context.getAssets().open(Define.DB_FILE_NAME);
			FileOutputStream fos = new FileOutputStream(DB_FILE_PATH);

			byte[] buffer = new byte[1024];
			int size;
			while ((size = is.read(buffer)) > 0)
				fos.write(buffer, 0, size);
			fos.flush();

			fos.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		try {
			db = SQLiteDatabase.openDatabase(DB_FILE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
			initialized = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Synchronized like getInstance; true once the constructor or resetDB has opened the database.
	 */
	public synchronized boolean isInitialized() {
		return initialized;
	}

	/**
	 * Lazily builds the one instance; only the context from the first call is kept, and later
	 * calls return the same object whatever context they pass. Synchronization keeps two threads
	 * from both running the constructor.
	 */
	public static synchronized DBPool getInstance(Context context) {
		if (instance == null) {
			instance = new DBPool(context);
		}

		return instance;
	}
	
	/**
	 * Binds the code as a query argument and returns true when tb_serial has at least one row
	 * equal to it.
	 */
	public boolean checkAuthCode(String code) {
		cursor = db.rawQuery("SELECT * FROM "+ TABLE_SERIAL +" where code = ?;", new String[] { String.valueOf(code) });
		cursor.moveToFirst();

		if(cursor.getCount() > 0) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}
	
	/**
	 * Reads every row of tb_day into Day objects in the order SQLite returns them, since no ORDER
	 * BY is given; the do-while reads the first row before any move test, so it expects the table
	 * to have at least one row.
	 */
	public ArrayList<Day> getDay() {
		ArrayList<Day> days = new ArrayList<Day>();
			
		cursor = db.rawQuery("SELECT * FROM "+ TABLE_DAY +";", null);
		cursor.moveToFirst();
		
		do {
			Day day = new Day(cursor.getInt(cursor.getColumnIndex("day")), 
					cursor.getString(cursor.getColumnIndex("title")),
					cursor.getInt(cursor.getColumnIndex("studied")));
			
			days.add(day);
		} while(cursor.moveToNext());
		
		cursor.close();
		return days;
	}
	
	/**
	 * Sets the studied flag of one day; both values are written into the SQL text as numbers.
	 */
	public void updateDayStudied(int day, int isStudied) {
		db.execSQL("UPDATE "+ TABLE_DAY +" SET studied="+ isStudied +" WHERE day = " + day + ";");
	}
	
	/**
	 * WORD_SELECT_TYPE_ALL returns every word of the day; any other type joins tb_progress and
	 * keeps only words whose progress row has complete = 0. Because the join is inner, a word with
	 * no progress row is left out. Example: day 3 words 1 to 3 with progress rows (3,1,complete 1)
	 * and (3,2,complete 0) return only word 2.
	 */
	public ArrayList<Word> getWord(int day, int type) {
		ArrayList<Word> words = new ArrayList<Word>();
			
		if(type == WORD_SELECT_TYPE_ALL)
			cursor = db.rawQuery("SELECT * FROM "+ TABLE_WORD +" WHERE day = "+ day +";", null);
		else 
			cursor = db.rawQuery("SELECT * FROM "+ TABLE_WORD +", "+ TABLE_PROGRESS +" WHERE "+ TABLE_WORD +".day = "+ day +
							" AND "+ TABLE_WORD +".day = "+ TABLE_PROGRESS +".day AND " +
							TABLE_WORD +".no = "+ TABLE_PROGRESS +".no AND "+ TABLE_PROGRESS +".complete = 0;", null);
		cursor.moveToFirst();
		
		// As in getMyWord, a day with no matching words returns an empty list.
		if(cursor.getCount() > 0)
		do {
			// In the join both tables contribute day and no columns; they are equal by the join
			// condition, so whichever one getColumnIndex finds gives the same value.
			Word word = new Word(cursor.getInt(cursor.getColumnIndex("day")), 
					cursor.getInt(cursor.getColumnIndex("no")), 
					cursor.getString(cursor.getColumnIndex("word")), 
					cursor.getInt(cursor.getColumnIndex("level")), 
					cursor.getString(cursor.getColumnIndex("type1")), 
					cursor.getString(cursor.getColumnIndex("meaning1")), 
					cursor.getString(cursor.getColumnIndex("type2")), 
					cursor.getString(cursor.getColumnIndex("meaning2")), 
					cursor.getString(cursor.getColumnIndex("type3")), 
					cursor.getString(cursor.getColumnIndex("meaning3")), 
					cursor.getString(cursor.getColumnIndex("ex_word1")), 
					cursor.getString(cursor.getColumnIndex("ex_meaning1")),
					cursor.getString(cursor.getColumnIndex("ex_word2")), 
					cursor.getString(cursor.getColumnIndex("ex_meaning2")), 
					cursor.getString(cursor.getColumnIndex("ex_word3")), 
					cursor.getString(cursor.getColumnIndex("ex_meaning3")),
					cursor.getString(cursor.getColumnIndex("ex_word4")), 
					cursor.getString(cursor.getColumnIndex("ex_meaning4")), 
					cursor.getString(cursor.getColumnIndex("sentence1")), 
					cursor.getString(cursor.getColumnIndex("sentence_m1")),
					cursor.getString(cursor.getColumnIndex("sentence2")), 
					cursor.getString(cursor.getColumnIndex("sentence_m2")),
					cursor.getString(cursor.getColumnIndex("sentence3")),
					cursor.getString(cursor.getColumnIndex("sentence_m3")),
					cursor.getString(cursor.getColumnIndex("pre1")), 
					cursor.getString(cursor.getColumnIndex("pre_m1")),
					cursor.getString(cursor.getColumnIndex("pre2")),
					cursor.getString(cursor.getColumnIndex("pre_m2")),
					cursor.getString(cursor.getColumnIndex("pre3")),
					cursor.getString(cursor.getColumnIndex("pre_m3")),
					cursor.getString(cursor.getColumnIndex("pre4")),
					cursor.getString(cursor.getColumnIndex("pre_m4")),
					cursor.getString(cursor.getColumnIndex("reference1")),
					cursor.getString(cursor.getColumnIndex("reference2")),
					cursor.getString(cursor.getColumnIndex("reference3")));
					
			
			words.add(word);
		} while(cursor.moveToNext());
		
		cursor.close();
		return words;
	}
	
	/**
	 * Returns words from every day whose progress row has saved = 1, joined on day and no; an
	 * empty result gives an empty list.
	 */
	public ArrayList<Word> getMyWord() {
		ArrayList<Word> words = new ArrayList<Word>();
		
		cursor = db.rawQuery("SELECT * FROM "+ TABLE_WORD +", "+ TABLE_PROGRESS +" WHERE "+ TABLE_WORD +".day = "+ TABLE_PROGRESS +".day AND " +
				TABLE_WORD +".no = "+ TABLE_PROGRESS +".no AND "+ TABLE_PROGRESS +".saved = 1;", null);
		cursor.moveToFirst();
		
		if(cursor.getCount() > 0) {
			do {
				Word word = new Word(cursor.getInt(cursor.getColumnIndex("day")), 
						cursor.getInt(cursor.getColumnIndex("no")), 
						cursor.getString(cursor.getColumnIndex("word")), 
						cursor.getInt(cursor.getColumnIndex("level")), 
						cursor.getString(cursor.getColumnIndex("type1")), 
						cursor.getString(cursor.getColumnIndex("meaning1")), 
						cursor.getString(cursor.getColumnIndex("type2")), 
						cursor.getString(cursor.getColumnIndex("meaning2")), 
						cursor.getString(cursor.getColumnIndex("type3")), 
						cursor.getString(cursor.getColumnIndex("meaning3")), 
						cursor.getString(cursor.getColumnIndex("ex_word1")), 
						cursor.getString(cursor.getColumnIndex("ex_meaning1")),
						cursor.getString(cursor.getColumnIndex("ex_word2")), 
						cursor.getString(cursor.getColumnIndex("ex_meaning2")), 
						cursor.getString(cursor.getColumnIndex("ex_word3")), 
						cursor.getString(cursor.getColumnIndex("ex_meaning3")),
						cursor.getString(cursor.getColumnIndex("ex_word4")), 
						cursor.getString(cursor.getColumnIndex("ex_meaning4")), 
						cursor.getString(cursor.getColumnIndex("sentence1")), 
						cursor.getString(cursor.getColumnIndex("sentence_m1")),
						cursor.getString(cursor.getColumnIndex("sentence2")), 
						cursor.getString(cursor.getColumnIndex("sentence_m2")),
						cursor.getString(cursor.getColumnIndex("sentence3")),
						cursor.getString(cursor.getColumnIndex("sentence_m3")),
						cursor.getString(cursor.getColumnIndex("pre1")), 
						cursor.getString(cursor.getColumnIndex("pre_m1")),
						cursor.getString(cursor.getColumnIndex("pre2")),
						cursor.getString(cursor.getColumnIndex("pre_m2")),
						cursor.getString(cursor.getColumnIndex("pre3")), 
						cursor.getString(cursor.getColumnIndex("pre_m3")),
						cursor.getString(cursor.getColumnIndex("pre4")), 
						cursor.getString(cursor.getColumnIndex("pre_m4")),
						cursor.getString(cursor.getColumnIndex("reference1")),
						cursor.getString(cursor.getColumnIndex("reference2")),
						cursor.getString(cursor.getColumnIndex("reference3")));
		
				words.add(word);
			} while(cursor.moveToNext());
		}
		
		cursor.close();
		return words;
	}
	
	/**
	 * Looks a word up by its _id column and reads the first row, so it expects that row to exist.
	 */
	public Word getWordWithId(int id) {
		cursor = db.rawQuery("SELECT * FROM "+ TABLE_WORD +" WHERE _id = "+ id +";", null);
		cursor.moveToFirst();
		
		Word word = new Word(cursor.getInt(cursor.getColumnIndex("day")), 
				cursor.getInt(cursor.getColumnIndex("no")), 
				cursor.getString(cursor.getColumnIndex("word")), 
				cursor.getInt(cursor.getColumnIndex("level")), 
				cursor.getString(cursor.getColumnIndex("type1")), 
				cursor.getString(cursor.getColumnIndex("meaning1")), 
				cursor.getString(cursor.getColumnIndex("type2")), 
				cursor.getString(cursor.getColumnIndex("meaning2")), 
				cursor.getString(cursor.getColumnIndex("type3")), 
				cursor.getString(cursor.getColumnIndex("meaning3")), 
				cursor.getString(cursor.getColumnIndex("ex_word1")), 
				cursor.getString(cursor.getColumnIndex("ex_meaning1")),
				cursor.getString(cursor.getColumnIndex("ex_word2")), 
				cursor.getString(cursor.getColumnIndex("ex_meaning2")), 
				cursor.getString(cursor.getColumnIndex("ex_word3")), 
				cursor.getString(cursor.getColumnIndex("ex_meaning3")),
				cursor.getString(cursor.getColumnIndex("ex_word4")), 
				cursor.getString(cursor.getColumnIndex("ex_meaning4")), 
				cursor.getString(cursor.getColumnIndex("sentence1")), 
				cursor.getString(cursor.getColumnIndex("sentence_m1")),
				cursor.getString(cursor.getColumnIndex("sentence2")), 
				cursor.getString(cursor.getColumnIndex("sentence_m2")),
				cursor.getString(cursor.getColumnIndex("sentence3")),
				cursor.getString(cursor.getColumnIndex("sentence_m3")),
				cursor.getString(cursor.getColumnIndex("pre1")), 
				cursor.getString(cursor.getColumnIndex("pre_m1")),
				cursor.getString(cursor.getColumnIndex("pre2")),
				cursor.getString(cursor.getColumnIndex("pre_m2")),
				cursor.getString(cursor.getColumnIndex("pre3")), 
				cursor.getString(cursor.getColumnIndex("pre_m3")),
				cursor.getString(cursor.getColumnIndex("pre4")), 
				cursor.getString(cursor.getColumnIndex("pre_m4")),
				cursor.getString(cursor.getColumnIndex("reference1")),
				cursor.getString(cursor.getColumnIndex("reference2")),
				cursor.getString(cursor.getColumnIndex("reference3"))
				);
		
		cursor.close();
		return word;
	}
	
	/**
	 * Adds a progress row with saved 0 and does not test for an existing row; updateSaved is the
	 * method that chooses between insert and update.
	 */
	public void insertProgress(int day, int no, int complete) {
		db.execSQL("INSERT INTO "+ TABLE_PROGRESS +" (day, no, complete, saved) VALUES ("+ day +", "+ no +", "+ complete +", 0);");
	}
	
	/**
	 * Changes only complete; if no row matches day and no, nothing is written.
	 */
	public void updateProgress(int day, int no, int complete) {
		db.execSQL("UPDATE "+ TABLE_PROGRESS +" SET complete="+ complete +" WHERE day = " + day + " and no = "+ no +";");
	}
	
	/**
	 * Clears completion for every word of the day and the day's studied flag, leaving saved marks
	 * as they are.
	 */
	public void initProgress(int day) {
		db.execSQL("UPDATE "+ TABLE_PROGRESS +" SET complete=0 WHERE day = " + day + ";");
		db.execSQL("UPDATE "+ TABLE_DAY +" SET studied=0 WHERE day = " + day + ";");
	}

	/**
	 * Updates saved when a progress row exists, otherwise inserts one with complete 0, so a word
	 * can be saved before it has any study progress.
	 */
	public void updateSaved(int day, int no, int saved) {
		cursor = db.rawQuery("SELECT * FROM "+ TABLE_PROGRESS +" where day = "+ day +" and no = "+ no +";", null);
		cursor.moveToFirst();

		if(cursor.getCount() > 0){
			cursor.close();
			db.execSQL("UPDATE "+ TABLE_PROGRESS +" SET saved="+ saved +" WHERE day = "+ day +" and no = "+ no +";");	
		} else {
			cursor.close();
			db.execSQL("INSERT INTO "+ TABLE_PROGRESS +" (day, no, complete, saved) VALUES ("+ day +", "+ no +", 0, "+ saved +");");
		}
	}
	

	public boolean isExistProgress(int day, int no) {
		cursor = db.rawQuery("SELECT * FROM "+ TABLE_PROGRESS +" where day = "+ day +" and no = "+ no +";", null);
		cursor.moveToFirst();

		if(cursor.getCount() > 0) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	/**
	 * Returns the saved column of the matching progress row, or 0 when no row exists.
	 */
	public int isSaved(int day, int no) {
		cursor = db.rawQuery("SELECT * FROM "+ TABLE_PROGRESS +" where day = "+ day +" and no = "+ no +";", null);
		cursor.moveToFirst();
		
		if(cursor.getCount() > 0) {
			int saved = cursor.getInt(cursor.getColumnIndex("saved"));
			cursor.close();
			return saved;
		}
		cursor.close();
		return 0;
	}
	
	/**
	 * Deletes all progress rows, saved marks included, and clears studied on every day.
	 */
	public void resetProgress() {
		db.execSQL("DELETE FROM "+ TABLE_PROGRESS + ";");
		db.execSQL("UPDATE "+ TABLE_DAY +" SET studied=0;");
	}
	
	/**
	 * Counts matching rows through the cursor's row count rather than an SQL COUNT.
	 */
	public int getCompleteCount(int day) {
		cursor = db.rawQuery("SELECT * FROM "+ TABLE_PROGRESS +" WHERE day = "+ day +" AND complete = 1;", null);
		cursor.moveToFirst();
		
		int count = cursor.getCount();
		
		cursor.close();
		return count;
	}
}
