/*
 * A dialog that collects an email address. The confirm button passes the field's current text to
 * the caller's callback, and the close icon dismisses the dialog. Confirming leaves the dialog
 * open, and callback must be set before confirm is tapped.
 */
package com.norlezo.ventas.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.norlezo.ventas.R;

public class Popup extends Dialog implements View.OnClickListener {

    private Activity mActivity;
    private ImageView mImgClose;
    private EditText mEdtEmail;
    private Button mConfirmButton;
    public PopupCallBack callback;

    public interface PopupCallBack {
        public void callbackCall(String email);// you can declare any parameter as per your requirement
    }

    public Popup(Activity act) {
        super(act);
        mActivity = act;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup);
        mImgClose = findViewById(R.id.imgClose);
        mEdtEmail = findViewById(R.id.edtEmail);
        mConfirmButton = findViewById(R.id.btnConfirmar);


        mConfirmButton.setOnClickListener(this);
        mImgClose.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnConfirmar: onEvent();
                break;

            case R.id.imgClose:
                if(this.isShowing())
                dismiss();
                break;
        }
    }

    void onEvent() {
        // The text is passed exactly as typed, with no trimming or validation, so an empty field
        // yields an empty string.
        callback.callbackCall(mEdtEmail.getText().toString());
    };



}
