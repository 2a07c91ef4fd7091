/*
 * Sets up an authentication screen from the activity_auth layout and asks for the soft keyboard to
 * be shown; onCreate does nothing else.
 */
package com.pelmera.etsvoca2018;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

public class AuthActivity extends Activity{

    private Button btnAuth;
    private EditText edtxt1, edtxt2, edtxt3, edtxt4;
    Context _context;
    private final int AUTH_CODE_LENTH = 19;
    private ImageView imgEdit1, imgEdit2, imgEdit3, imgEdit4;
    AuthComm authInstance;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        // SOFT_INPUT_STATE_VISIBLE asks the system to show the keyboard when the window gains
        // focus, so typing can start at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    }


}
