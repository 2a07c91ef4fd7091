/*
 * Sends form-style HTTP requests and returns the response as text, a stream or a bitmap. Callers
 * add parameters with addFactor or addFactor2, which build one shared body buffer, and may set a
 * method, a timeout and headers first; getData or getStream then opens a connection, and
 * ResponseCode writes the body and checks for a 200 reply. With no method set, ResponseCode tries
 * POST, then PUT, then DELETE on fresh connections until one answers 200. The body buffer is
 * cleared after each request, and the last connection stays in urlConn until disconnect().
 */
package com.pelmera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TTPaser {
	//超时时间
	private int TimeOut=0;
	private Context context;
	/**
	 * The order in which ResponseCode tries methods when setMethod was never called.
	 */
	private String[] Method={"POST","PUT","DELETE"};
	/**
	 * Pending "key=value&" body; it is null until the first addFactor and reset to null by
	 * ResponseCode.
	 */
	private StringBuffer sb=null;
	/**
	 * Holds the latest connection from getData or getStream; ResponseCode replaces it while it
	 * retries and disconnect() closes it.
	 */
	private HttpURLConnection urlConn=null;
	JSONObject json=null;
	/**
	 * Reused across calls to getData, which empties it first.
	 */
	private StringBuffer sBuffer = new StringBuffer();
	//请求头, 每个新连接都带上 (openConnection)
	private HashMap<String,String> headers = new HashMap<String,String>();
	public TTPaser(Context context) {
		this.context=context;
	}
	
	/**
	 * Appends one "Title=Value&" pair. Without Encrypt the value is URL-encoded as UTF-8, so
	 * ("a","b c",false) appends "a=b+c&". With Encrypt it goes through TTEncrypt.Encrypt instead.
	 */
	public void addFactor(String Title,String Value,boolean Encrypt) throws Exception{
		if(sb==null){
			sb=new StringBuffer();
		}
		TTLog.v("addFactor",Value);
		// A null or empty value only prints a stack trace, and the pair is still appended.
		if(Value==null||Value.equals("")){
			new Exception().printStackTrace();
		}
		String Content="";
		if(Encrypt)Content=Title+"="+TTEncrypt.Encrypt(context,Value)+"&";
		else Content=Title+"="+URLEncoder.encode(String.valueOf(Value),"UTF-8")+"&";
		sb.append(Content);
	}
	
	/**
	 * Like addFactor, except the value is first run through ybmAES.ybmWebDecode by way of
	 * getValue.
	 */
	public void addFactor2(String Title,String Value,boolean Encrypt) throws Exception{
		if(sb==null){
			sb=new StringBuffer();
		}
		TTLog.v("addFactor",Value);
		String Content="";
		if(Encrypt)Content=Title+"="+TTEncrypt.Encrypt(context,getValue(Value))+"&";
		else Content=Title+"="+URLEncoder.encode(getValue(Value),"UTF-8")+"&";
		sb.append(Content);
	}
	
	/**
	 * ybmWebDecode returns null for null or empty input; this turns that null into "" so
	 * URLEncoder gets a string.
	 */
	private String getValue(String Value) throws Exception{
		return ybmAES.ybmWebDecode(Value)==null?"":ybmAES.ybmWebDecode(Value);
	}
	private String method;
	public void setMethod(String Method){
		this.method = Method;
	}
	
	private String getBody(){
		if(json==null)return "";
		return json.toString();
	}
	
	public void setTimeOut(int TimeOut){
		this.TimeOut=TimeOut;
	}
	
	public void setRequestHeader(String Key,String Value){
		headers.put(Key, Value);
	}
	
	/**
	 * Returns "" when no method gets a 200 reply. On success the reply lines are trimmed and
	 * joined with no separator, so " a \n b " becomes "ab", and the result is optionally passed
	 * through TTEncrypt.Decrypt.
	 */
	public String getData(String URL , boolean Decrypt) throws Exception{
		String Data="";
		sBuffer.setLength(0);
		URL url = new URL(URL);
		urlConn = openConnection(url);
        BufferedReader in = null;
        TTLog.v("url", URL);
        // ResponseCode sends the body and can swap urlConn for a new connection, so the stream
        // must be read from urlConn after this call.
        if(ResponseCode()){
        	in = new BufferedReader(new InputStreamReader(urlConn.getInputStream(),"UTF-8"));
            String str = null;
	        try {
	            while ((str = in.readLine()) != null) {
	                sBuffer.append(""+str.trim());  //读取出来的字符串去掉两端的空格
	            }
	        } finally {
	            in.close();//关闭流
	            urlConn.disconnect();
	        }
            if(Decrypt)Data=TTEncrypt.Decrypt(context, sBuffer.toString());
            else Data=sBuffer.toString();
        }
        if(URL.contains("progress_chg"))TTLog.v("ProgressChg", Data);
        else if(URL.contains("myclass_test_v2"))
        	TTLog.v("testHome", Data);
        else if(URL.contains("userlogin")){
        	TTLog.i("userLogin",Data);
        }
		return Data;
    }
	
	/**
	 * Returns null unless some method got a 200 reply. The caller closes the stream, and
	 * disconnect() closes the connection behind it.
	 */
	public InputStream getStream(String URL) throws Exception{
		InputStream inStream=null;
		URL url = new URL(URL);
        urlConn = openConnection(url);
        if(ResponseCode()){
        	inStream = urlConn.getInputStream();
        }
		return inStream;
	}
	
	/**
	 * Opens its own connection rather than using openConnection, so the timeout and headers are
	 * not applied and no body is sent. BitmapFactory returns null when the bytes are not an image.
	 */
	public Bitmap getBitmap(String URL) throws Exception{
		URL picUrl = new URL(URL);   
		HttpURLConnection conn = (HttpURLConnection)picUrl.openConnection();  
		conn.setDoInput(true);    
		conn.connect();  
		InputStream is = conn.getInputStream();
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			is.close();
			conn.disconnect();
		}
	}
	//新连接: 超时和请求头都在这里设置
	private HttpURLConnection openConnection(URL url) throws Exception{
		HttpURLConnection conn=(HttpURLConnection)url.openConnection();
		conn.setDefaultUseCaches(false);
		// Both connect and read timeouts take the same value, in milliseconds.
		if(TimeOut!=0){
			conn.setConnectTimeout(TimeOut);
			conn.setReadTimeout(TimeOut);
		}
		for(Map.Entry<String,String> h:headers.entrySet())conn.setRequestProperty(h.getKey(), h.getValue());
		return conn;
	}
	/**
	 * Sends the request on urlConn and reports whether the server answered 200; any other code, or
	 * running out of methods, gives false.
	 */
	private boolean ResponseCode() throws Exception{
		boolean success=false;
		//如果没有设置过请求方式则为自动模式
		if(method==null){
			for(int i=0;i<Method.length;i++){
				//一个连接只能发一次请求, 下一个方式用新连接
				if(i>0)urlConn=openConnection(urlConn.getURL());
				urlConn.setRequestMethod(Method[i]);
				if(!Method[i].equals("GET")){
					urlConn.setDoOutput(true);
					OutputStream printWriter =new BufferedOutputStream(urlConn.getOutputStream());
					// Every attempt sends the same parameters, because sb is cleared only after
					// the loop ends.
					if(sb!=null)printWriter.write(sb.toString().getBytes("UTF-8"));
					printWriter.flush(); // 刷新缓存
					printWriter.close();
				}
				if(urlConn.getResponseCode()==200){
					success=true;
					break;
				}
			}
		}else{
			// The name is upper-cased, so "get" is sent as GET and writes no body.
			urlConn.setRequestMethod(method.toUpperCase());
			if(!method.toUpperCase().equals("GET")){
				urlConn.setDoOutput(true);
				OutputStream printWriter =new BufferedOutputStream(urlConn.getOutputStream());
				if(sb!=null)printWriter.write(sb.toString().getBytes("UTF-8"));
				printWriter.flush(); // 刷新缓存
				printWriter.close();
			}
			success=urlConn.getResponseCode()==200;
		}
		//参数只随这一次请求发送
		sb=null;
		return success;
	}
	
	public void disconnect(){
		// Only the most recent connection is closed; getBitmap's connections close themselves.
		if(urlConn!=null)urlConn.disconnect();
	}
}
