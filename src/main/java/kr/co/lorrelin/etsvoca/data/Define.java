/*
 * Holds app-wide constants and the storage paths derived at runtime. init fills the path fields
 * from the context's internal files directory; they stay null until then, so DBPool, which builds
 * its database path from DB_FILE_DIR and DB_FILE_NAME, depends on init running first. The
 * remaining fields are fixed names for bundled files, remote archives, request codes and string
 * keys.
 */
package kr.co.lorrelin.etsvoca.data;

import android.content.Context;

import kr.co.lorrelin.helper.FileManager;

public class Define {
	/**
	 * Mutable flag that DBPool.resetDB reads to decide whether to log a failed delete.
	 */
	public static boolean LOG = true;

	/**
	 * Set by init to the app's internal files directory from getFilesDir, despite the name.
	 */
	public static String SD_CARD_PATH;
	public static String DB_FILE_DIR;
	public static String SOUND_FILE_DIR;
	public static String ROOT_FILE_DIR;

	public static String MP3_1_FILE_DIR;
	public static String MP3_2_FILE_DIR;
	public static String MP3_3_FILE_DIR;
	public static String MP3_4_FILE_DIR;
	public static String MP3_5_FILE_DIR;
	
	/**
	 * Serves both as the asset name and as the file name under DB_FILE_DIR.
	 */
	public static final String DB_FILE_NAME = "db.sqlite";
	/**
	 * Name of the temporary copy that DBPool.insertAuthKeys attaches and then deletes.
	 */
	public static final String DB_FILE_NAME_TEMP = "temp.sqlite";

	public static final String REMOTE_ZIP_FILE_DIR = "https://www.voca-files.example/mobile/ets_voca/mp3/";
	public static final String REMOTE_ZIP_FILE_WORD = "study_v1.0.2.zip";
	public static final String REMOTE_ZIP_FILE_MP3_1 = "Version1_v1.0.2.zip";
	public static final String REMOTE_ZIP_FILE_MP3_2 = "Version2_v1.0.2.zip";
	public static final String REMOTE_ZIP_FILE_MP3_3 = "Version3_v1.0.2.zip";
	public static final String REMOTE_ZIP_FILE_MP3_4 = "Version4_v1.0.2.zip";
	
	public static final int REQUEST_CODE_DOWNLOAD = 100;
	public static final String RESULT_DOWNLOAD = "down";
	
	public static final String DEFAULT_SOUND_DOWNLOAD = "default_study_sound_download_v1.0.2";
	public static final String MP3_LIST_1_DOWNLOAD = "mp3_ver1_download";
	public static final String MP3_LIST_2_DOWNLOAD = "mp3_ver2_download";
	public static final String MP3_LIST_3_DOWNLOAD = "mp3_ver3_download";
	public static final String MP3_LIST_4_DOWNLOAD = "mp3_ver4_download";
	
	public static final String AUTH_RESULT_KEY = "auth_result_key";
	public static final String PUSH_SETTING_KEY = "push_setting_key";
	
	public static final String PUSH_DAY1_KEY = "push_day1_key";
	public static final String PUSH_DAY2_KEY = "push_day2_key";
	public static final String PUSH_DAY3_KEY = "push_day3_key";
	public static final String PUSH_DAY4_KEY = "push_day4_key";
	public static final String PUSH_DAY5_KEY = "push_day5_key";
	public static final String PUSH_DAY6_KEY = "push_day6_key";
	public static final String PUSH_DAY7_KEY = "push_day7_key";
	
	public static final String PUSH_COUNT_KEY = "push_count_key";	
	public static final String PUSH_TIME1_HOUR_KEY = "push_time1_hour_key";
	public static final String PUSH_TIME1_MINUTE_KEY = "push_time1_minute_key";
	public static final String PUSH_TIME2_HOUR_KEY = "push_time2_hour_key";
	public static final String PUSH_TIME2_MINUTE_KEY = "push_time2_minute_key";
	public static final String PUSH_TIME3_HOUR_KEY = "push_time3_hour_key";
	public static final String PUSH_TIME3_MINUTE_KEY = "push_time3_minute_key";
	public static final String PUSH_TIME4_HOUR_KEY = "push_time4_hour_key";
	public static final String PUSH_TIME4_MINUTE_KEY = "push_time4_minute_key";
	
	public static final String SETTING_TOUCH_KEY = "setting_touch_key";
	public static final String SETTING_TIME_KEY = "setting_time_key";
	public static final String SETTING_SOUND_KEY = "setting_sound_key";
	
	/**
	 * Must run before DBPool.getInstance, because the database path is built from DB_FILE_DIR.
	 * Every directory string ends with a slash, so a file name appends directly: DB_FILE_DIR plus
	 * DB_FILE_NAME gives the files directory followed by /db_1.0.2/db.sqlite.
	 */
	public static void init(Context context) {
		SD_CARD_PATH = context.getFilesDir().toString();	
		// Passes the base directory to FileManager.createFolder before any subdirectory path is
		// derived from it.
		new FileManager().createFolder(SD_CARD_PATH);
		
		DB_FILE_DIR = SD_CARD_PATH + "/db_1.0.2/";
		SOUND_FILE_DIR = SD_CARD_PATH + "/mp3_1.0.2/";
		
		// Each MP3 folder is a subfolder of SOUND_FILE_DIR, so these must be assigned after
		// SOUND_FILE_DIR.
		MP3_1_FILE_DIR = SOUND_FILE_DIR + "mp3_1/";
		MP3_2_FILE_DIR = SOUND_FILE_DIR + "mp3_2/";
		MP3_3_FILE_DIR = SOUND_FILE_DIR + "mp3_3/";
		MP3_4_FILE_DIR = SOUND_FILE_DIR + "mp3_4/";
		MP3_5_FILE_DIR = SOUND_FILE_DIR + "mp3_5/";
		
		ROOT_FILE_DIR = SD_CARD_PATH + "/";
	}
}
