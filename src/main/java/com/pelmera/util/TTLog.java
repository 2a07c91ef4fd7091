/*
 * Logging wrapper whose five level methods write to logcat when WRITE_LOG is set, with the message
 * prefixed. When WRITE_LOG_FILE is set they also append a tag-message line to a text file on
 * external storage. Both flags start off, so nothing is written until a caller sets them.
 */
package com.pelmera.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class TTLog {
	private static final String YBM_TAG = "_appdev_ ";
	public static boolean WRITE_LOG=false, WRITE_LOG_FILE=false, Correct_LOG=false;

	public static void d(String tag, String msg){
		if(WRITE_LOG){
			Log.d(tag, YBM_TAG + msg);
		}
		if(WRITE_LOG_FILE){
			LogFile(tag + "-" + msg);
		}
	}

	public static void i(String tag, String msg){
		if(WRITE_LOG){
			Log.i(tag, YBM_TAG + msg);
		}
		if(WRITE_LOG_FILE){
			LogFile(tag + "-" + msg);
		}
	}

	public static void w(String tag, String msg){
		if(WRITE_LOG){
			Log.w(tag, YBM_TAG + msg);
		}
		if(WRITE_LOG_FILE){
			LogFile(tag + "-" + msg);
		}
	}

	public static void e(String tag, String msg){
		if(WRITE_LOG){
			Log.e(tag, YBM_TAG + msg);
		}
		if(WRITE_LOG_FILE){
			LogFile(tag + "-" + msg);
		}
	}

	public static void v(String tag, String msg){
		if(WRITE_LOG){
			Log.v(tag, YBM_TAG + msg);
		}
		if(WRITE_LOG_FILE){
			LogFile(tag + "-" + msg);
		}
	}

	/**
	 * Appends one line to download/log.txt under the external storage root, creating the file
	 * first if it is missing. The writer is opened and closed on every call, and IO failures are
	 * only printed.
	 */
	private static void LogFile(String msg){
		BufferedWriter bw = null;
		FileWriter fw = null;

		String pathName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "download/log.txt";
		File file = new File(pathName);
		
		try {
			if(!file.exists()){
				file.createNewFile();
			}
			fw = new FileWriter(pathName, true);
			bw = new BufferedWriter(fw);
			
			bw.write(msg);
			bw.write("\n");
			bw.flush();
			bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
	}

}
