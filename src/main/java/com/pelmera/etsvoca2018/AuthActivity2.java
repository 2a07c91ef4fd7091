/*
 * Collects an authentication code from one text field, checks it through AuthComm and reacts to
 * the result. A button click builds an AuthComm with this activity as its listener and starts the
 * check. AuthComm later calls authStateCallback on the UI thread with one of the AuthCommInterface
 * states. On success the activity stores true under auth_result_key through SharedPreferenceHelper
 * and opens MainActivity. Every other state only shows a toast.
 */
package com.pelmera.etsvoca2018;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import kr.co.lorrelin.helper.DesignUtils;
import kr.co.lorrelin.helper.SharedPreferenceHelper;

public class AuthActivity2 extends Activity implements AuthCommInterface {

    private Button btnAuth;
    private EditText edtxt1;
    Context _context;
    AuthComm authInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        // _context holds this activity so the click listener can pass it to AuthComm, which casts
        // it to AuthCommInterface to find its listener.
        _context = this;

        DesignUtils.setStatusBarColor(this, Color.parseColor("#0288d1"));
        edtxt1 = (EditText) findViewById(R.id.edtxt1);
        // This private IME option asks keyboards that honour it to open in English input mode.
        edtxt1.setPrivateImeOptions("defaultInputmode=english;");
        btnAuth = (Button) findViewById(R.id.btnAuth);

        btnAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new AuthComm is made on each click, so each press sends its own request.
                authInstance = new AuthComm(_context);
                authInstance.valid(getAuthCode());

            }
        });

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    }

    private String getAuthCode() {
        // The input is upper-cased before sending, so "ab12" is checked as "AB12". Otherwise the
        // text is sent as typed, spaces included.
        return (edtxt1.getText().toString()).toUpperCase();
    }

    @Override
    public void authStateCallback(Integer authState) {

        if (authState == AuthCommInterface.AUTH_SUCCEED) {
            InputMethodManager imm = (InputMethodManager)getSystemService(this.INPUT_METHOD_SERVICE);
            Toast.makeText(_context, "인증에 성공하였습니다. 기출 VOCA 앱을 실행합니다.", Toast.LENGTH_SHORT).show();

            // The flag is written before switching screens, so it is stored by the time
            // MainActivity starts.
            SharedPreferenceHelper.saveBoolean(_context, "auth_result_key", true);
            startActivity(new Intent(this, MainActivity.class));
            // finish() removes this screen from the back stack, so Back from MainActivity does not
            // return to it.
            finish();

        } else if (authState == AuthCommInterface.AUTH_FAILED){
            Toast.makeText(_context, "인증코드가 올바르지 않습니다.", Toast.LENGTH_SHORT).show();
        } else if (authState == AuthCommInterface.AUTH_ERROR_NETWORK){
            Toast.makeText(_context, "네트워크에 연결되어있지 않습니다.\n네트워크 상태를 확인하시고 다시 시도해주십시오.", Toast.LENGTH_SHORT).show();
        } else {
            // AUTH_ERROR_UNKNOWN and any unrecognised value end up here.
            Toast.makeText(_context, "알 수 없는 에러가 발생하였습니다.\n관리자에게 문의해 주십시오.", Toast.LENGTH_SHORT).show();
        }
    }
}
