/*
 * Provides two codecs. The first is AES/CBC with PKCS7 padding: Encrypt and Decrypt read the key
 * and IV bytes from files in the app's files directory, which init fills by copying bundled
 * assets, and they wrap the cipher text in Base64 and URL encoding. The second is ybmWebEncode and
 * ybmWebDecode, which XOR each character with the Valuable key, cycling through it, and carry the
 * result in Base64.
 */
package com.pelmera.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * @Description: AES加密
 */
public class ybmAES {
	//将密钥复制到指定位置
	public static void init(Context context){
		copyAssetAll(context,"");
		copyAssetAll(context,"");
	}
	//使用AES加密
	public static String Encrypt(Context context,String Content) throws Exception{
		//密钥
	    File aesFile = new File(context.getFilesDir().getAbsolutePath() + File.separator +"");
	    //向量
	    File vecFile = new File(context.getFilesDir().getAbsolutePath() + File.separator +"");
		byte[] aesBytes = getFileBytes(aesFile);
		byte[] vecBytes = getFileBytes(vecFile);
		SecretKeySpec key = new SecretKeySpec(aesBytes, "AES");
	    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
	    cipher.init(Cipher.ENCRYPT_MODE, key,new IvParameterSpec(vecBytes));
	    byte[] encrypted = cipher.doFinal(Content.getBytes("UTF-8"));
	    // Base64.DEFAULT adds line breaks, and trim drops the final one. URL encoding lets the
	    // value sit directly in a form body.
	    return URLEncoder.encode(new String(Base64.encodeToString(encrypted, Base64.DEFAULT)).trim(),"UTF-8");
	}
	//使用AES解密，类似于Encrypt
	public static String Decrypt(Context context,String Content) throws Exception
	{
		 // This undoes Encrypt's URL encoding before the Base64 step; Android's Base64.decode
		 // skips the embedded line breaks.
		 Content=URLDecoder.decode(Content,"UTF-8");
	    File aesFile = new File(context.getFilesDir().getAbsolutePath() + File.separator +"");
	    //向量
	    File vecFile = new File(context.getFilesDir().getAbsolutePath() + File.separator +"");
	    
		byte[] aesBytes = getFileBytes(aesFile);
		byte[] vecBytes = getFileBytes(vecFile);
		SecretKeySpec key = new SecretKeySpec(aesBytes, "AES");
	    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
	    cipher.init(Cipher.DECRYPT_MODE, key,new IvParameterSpec(vecBytes));
	    byte[] encrypted1 = Base64.decode(Content.getBytes(),Base64.DEFAULT);
	    byte[] original = cipher.doFinal(encrypted1);
	    return new String(original,"UTF-8");
	}
	//从文件中提取向量&&密钥
	private static byte[] getFileBytes(File file){  
	    // The buffer is sized from File.length(). A read failure is only printed, and the buffer
	    // is returned as it is.
	    byte[] buffer=new byte[(int)file.length()];  
	    try{  
	        FileInputStream fis = new FileInputStream(file);  
	        fis.read(buffer) ; 
	        fis.close();
	    } catch(Exception e){  
	        e.printStackTrace();  
	    }  
	    return buffer;  
	}
	
	private static void copyAssetAll(Context context, String assetDir) { 
		AssetManager assetManager = context.getAssets(); 
		String[] files; 
		try { 
			files=assetManager.list(assetDir); 
			// AssetManager.list gives an empty array for a plain file, so that case is copied as a
			// file and anything else is treated as a directory.
			if(files.length==0){ 
				copyFile(context,assetDir); 
			}else{ 
				String fileOrDirectoryPath = context.getFilesDir().getAbsolutePath() + File.separator + assetDir; 
				File f = new File(fileOrDirectoryPath); 
				if(!f.exists()){ 
					f.mkdir(); 
				} 
				// Each child path is copied recursively, so the asset tree is mirrored under the
				// files directory.
				for(String file:files){ 
					copyAssetAll(context,assetDir+File.separator+file); 
				} 
			} 
		} catch (IOException e) { 
			 e.printStackTrace(); 
		} 
	}
	
	private static void copyFile(Context context, String fileName){ 
		AssetManager assetManager = context.getAssets(); 
		OutputStream myOutput;
		try { 
			String newFileName = context.getFilesDir().getAbsolutePath() + File.separator + fileName; 
			InputStream myInput = assetManager.open(fileName); 
			// FileOutputStream overwrites any file already at this path. The copy runs in
			// 1024-byte chunks.
			myOutput = new FileOutputStream(newFileName); 
			byte[] buffer = new byte[1024]; 
			int length; 
			while((length=myInput.read(buffer))!=-1){ 
				myOutput.write(buffer,0,length); 
			} 
			myInput.close(); 
			myOutput.flush(); 
			myOutput.close(); 
		} catch (IOException e) {
			e.printStackTrace(); 
		} 
	}
	//加密算法1
	public static String ybmWebEncode(String fote) throws Exception{
		if(fote==null)return null;
		if(fote.equals(""))return null;
		Valuable va=new Valuable();
		StringBuffer sb=new StringBuffer();
		char[] a=fote.toCharArray();
		int v=0;
		for(int i=0;i<a.length;i++){
				sb.append(String.format("",(int)(a[i]^va.getPROGUARD().charAt(v))));
				v++;
				if(v>=va.getPROGUARD().length())v=0;
		}
		// A space is appended for odd-length input; ybmWebDecode trims and skips blank tokens, so
		// the space does not change the decoded text.
		if(fote.length()%2==1){
			sb.append(" ");
		}
		byte[] b=encodeBase64(sb.toString().getBytes("utf-8"));
		return new String(b);
	}
	
	private static byte[] encodeBase64(byte[] bytes) throws Exception{
		// The codec class is looked up by name, so Class.forName throws if commons-codec is not on
		// the classpath.
		Class clazz=Class.forName("org.apache.commons.codec.binary.Base64");
		return (byte[]) clazz.getMethod("encodeBase64", byte[].class).invoke(clazz, new Object[]{bytes});
	}
	//解密算法
	public static String ybmWebDecode(String fote) throws Exception{
		if(fote==null)return null;
		if(fote.equals(""))return null;
		Valuable va=new Valuable();
		StringBuffer sb=new StringBuffer();
		byte[] d=Base64.decode(fote.getBytes(),Base64.DEFAULT);
		String[] a=new String(d,"utf8").split("");
		int v=0;
		for(int i=0;i<a.length;i++){
			if(a[i]==null)continue;
			a[i]=a[i].trim();
			if(a[i].length()<1)continue;
			sb.append((char)(Integer.decode(a[i])^va.getPROGUARD().charAt(v)));
			v++;
			if(v>=va.getPROGUARD().length())v=0;
		}
		return sb.toString();
	}
	
	private static byte[] decodeBase64(byte[] bytes) throws Exception{
		Class clazz=Class.forName("org.apache.commons.codec.binary.Base64");
		return (byte[]) clazz.getMethod("decodeBase64", byte[].class).invoke(clazz, new Object[]{bytes});
	}
}
