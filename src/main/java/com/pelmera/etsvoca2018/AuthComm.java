/*
 * Checks an authentication code against a remote server and reports the outcome to a listener.
 * valid starts an AsyncTask whose background step sends the URL-encoded code in a GET request. It
 * then reads the XML reply and maps its isok attribute, or any failure, to an AuthCommInterface
 * state. onPostExecute passes that state to the listener, which the constructor takes from the
 * given Context.
 */
package com.pelmera.etsvoca2018;

import android.content.Context;
import android.os.AsyncTask;

import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AuthComm {

    /**
     * The code is appended right after serial_code=, so this string must end with that query
     * parameter.
     */
    private static final String YBM_AUTH_URL = "https://auth.example/mobile/ets_voca/serial_check2.asp?os=a&serial_code=";

    /**
     * This is compared with the isok attribute text, and only an exact "1" counts as success.
     */
    private static String IS_OK = "1";
    /**
     * The limit applies to both connecting and reading, so a stalled server fails after about 3
     * seconds in either phase.
     */
    private static int TIMEOUT_VALUE = 3000; // milliseconds

    public AuthCommInterface authListener;

    public AuthComm(Context context) {
        // The cast throws ClassCastException if the Context does not implement AuthCommInterface,
        // so callers must pass an activity that does.
        authListener = (AuthCommInterface) context;
    }

    public void valid(String authCode) {
        // This returns at once; the result arrives later through authListener.authStateCallback.
        new MyAsyncTask().execute(authCode);
    }


    public class MyAsyncTask extends AsyncTask<String,Integer,Integer>
    {
        @Override
        protected Integer doInBackground(String... authCode) {

            // The state starts as unknown, so any path that never sets it, such as a reply with no
            // isok attribute, reports AUTH_ERROR_UNKNOWN.
            Integer authState = AuthCommInterface.AUTH_ERROR_UNKNOWN;
            try {

                // Only the first argument is used. Encoding turns "AB CD/1" into "AB+CD%2F1", so
                // the code cannot break the query.
                String authURLStr = YBM_AUTH_URL + URLEncoder.encode(authCode[0], "UTF-8");

                URL url = new URL(authURLStr);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");

                conn.setConnectTimeout(TIMEOUT_VALUE);
                conn.setReadTimeout(TIMEOUT_VALUE);

                // getInputStream sends the request. An HTTP error status throws here and falls
                // through to the generic catch, which gives the unknown state.
                InputStream is = conn.getInputStream();
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(is, "utf-8");

                // scan the response for the first element carrying an "isok" attribute
                while(true) {
                    // The current event is checked before advancing. For example, isok="0" yields
                    // AUTH_FAILED.
                    String isOk = parser.getAttributeValue(null, "isok");
                    if (isOk != null) {
                        if (isOk.equals(IS_OK)) {
                            authState = AuthCommInterface.AUTH_SUCCEED;
                        } else {
                            authState = AuthCommInterface.AUTH_FAILED;
                        }
                        break;
                    }
                    if (parser.next() == XmlPullParser.END_DOCUMENT) {
                        break;
                    }
                }

            } catch (InterruptedIOException e) {
                // This catch includes SocketTimeoutException raised by the 3000 ms limits, which
                // maps to a network error.
                e.printStackTrace();
                authState = AuthCommInterface.AUTH_ERROR_NETWORK;

            } catch (UnknownHostException e){
                // This is raised when the host name cannot be resolved, for example with no
                // connection.
                e.printStackTrace();
                authState = AuthCommInterface.AUTH_ERROR_NETWORK;

            } catch (Exception e){
                // Parse errors, HTTP error statuses and other failures keep AUTH_ERROR_UNKNOWN.
                e.printStackTrace();
            }

            return authState;
        }

        @Override
        protected void onPostExecute(Integer authState) {
            super.onPostExecute(authState);
            // onPostExecute runs on the UI thread, so the listener can show toasts and start
            // activities directly.
            authListener.authStateCallback(authState);
        }
    }
}
