/*
 * Encrypts and decrypts strings with AES in CBC mode, using a key and IV stored as Key.dat and
 * IV.dat in the app's private files directory. init copies those two assets there and must run
 * before Encrypt or Decrypt, which read both files again on every call. Encrypt produces Base64
 * text that is then URL-encoded, and Decrypt expects exactly that form.
 */
package com.pelmera.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TTEncrypt {
	
	public static void init(Context mContext) {
		
		copyAssetAll(mContext, "Key.dat");
		copyAssetAll(mContext, "IV.dat");
	}

	/**
	 * Base64.DEFAULT breaks its output into lines, so the newlines are removed before URL
	 * encoding, which turns characters such as + and / into percent escapes.
	 */
	public static String Encrypt( Context mContext, String value ) throws Exception {
         File aesKeyFile = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + "Key.dat");
         File aesIVFile = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + "IV.dat");

         byte[] aes_key = getFileBytes(aesKeyFile);
         byte[] aes_iv = getFileBytes(aesIVFile);

         SecretKey secureKey = new SecretKeySpec(aes_key,"AES");
         Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
         IvParameterSpec iv = new IvParameterSpec(aes_iv);
         cipher.init(Cipher.ENCRYPT_MODE, secureKey, iv);

         byte[] byteEncData = cipher.doFinal(value.getBytes("UTF-8"));

         String encData = new String(Base64.encodeToString(byteEncData, Base64.DEFAULT));

         encData = encData.replace("\n", "");
         encData = encData.trim();
         encData = URLEncoder.encode(encData, "UTF-8");

         return encData;
	}


	public static String Decrypt( Context mContext, String value ) throws Exception {
		 // Undoes Encrypt in reverse order: it URL-decodes, Base64-decodes, decrypts with the same
		 // key and IV, and reads the bytes as UTF-8.
		 value = URLDecoder.decode(value, "UTF-8");
		 File aesKeyFile = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + "Key.dat");
		 File aesIVFile = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + "IV.dat");

	     byte[] aes_key = getFileBytes(aesKeyFile);
	     byte[] aes_iv = getFileBytes(aesIVFile);

	     SecretKey secureKey = new SecretKeySpec(aes_key,"AES");
	     Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
	     IvParameterSpec iv = new IvParameterSpec(aes_iv);
	     cipher.init(Cipher.DECRYPT_MODE, secureKey, iv);

	     byte[] decData = Base64.decode(value.getBytes(), Base64.DEFAULT);
	     decData = cipher.doFinal(decData); 

	     String decData2 = new String(decData,"UTF-8");
	    
	     return decData2;
	}

	
    
	/**
	 * Sizes the buffer from the file length and fills it with a single read. A read failure is
	 * only printed, and the buffer is returned as it stands.
	 */
	private static byte[] getFileBytes(File file) {
		     
		byte[] buffer = new byte[(int) file.length()];  
		BufferedInputStream reader;
		try {
			reader = new BufferedInputStream(new FileInputStream(file));
			reader.read(buffer); 
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
			             
		return buffer; 
	}

	 /**
	  * An empty listing is taken to mean dir is a single file, which is copied. Otherwise dir is
	  * treated as a folder: it is created under the files directory and each entry is copied
	  * through recursion.
	  */
	 private static void copyAssetAll(Context mContext, String dir)
	 {
		 AssetManager assetManager = mContext.getApplicationContext().getAssets();
		 try {
			 String[] files =  assetManager.list(dir);
			 if(files.length == 0)
			 {
				 copyFile(mContext, dir);

			 }
			 else{
				 String new_directoryPath = mContext.getFilesDir().getAbsolutePath() + File.separator + dir;
				 File new_directory = new File(new_directoryPath);
				 if(!new_directory.exists())
				 {
					 new_directory.mkdir();
				 }

				 for(int i = 0; i < files.length; i++)
				 {
					 copyAssetAll(mContext, dir + File.separator + files[i]);
				 }
			 }

		 } catch (IOException e) {
			 e.printStackTrace();
		 }
	 }

	 /**
	  * Copies in 1 KB chunks to the same relative path under the files directory, overwriting any
	  * existing file. An IOException is printed and leaves the copy incomplete.
	  */
	 private static void copyFile(Context mContext, String assetPath)
	 {
		 AssetManager assetManager = mContext.getAssets();

		 InputStream is;
		 OutputStream os;

		 try {
			 String newPath = mContext.getFilesDir().getAbsolutePath() + File.separator + assetPath;

			 is = assetManager.open(assetPath);
			 os = new FileOutputStream(newPath);

			 int len;
			 byte[] buf = new byte[1024];
			 while ((len = is.read(buf)) != -1) {
				 os.write(buf, 0, len);
			 }
			 is.close();
			 os.flush();
			 os.close();
		 } catch (IOException e) {
			 e.printStackTrace();
		 }
	 }
}
