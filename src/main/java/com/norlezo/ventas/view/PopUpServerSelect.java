/*
 * A dialog that offers three server buttons and a close icon. Each server button reads its own
 * string resource and passes that text to the caller's callback as a base URL. The close icon
 * dismisses the dialog. Choosing a server does not dismiss the dialog here, so closing it is left
 * to the callback's owner. The callback must be assigned before any server button is tapped.
 */
package com.norlezo.ventas.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norlezo.ventas.R;

public class PopUpServerSelect extends Dialog implements View.OnClickListener {

    public RelativeLayout mLinearContainer;
    private Activity mActivity;
    private ImageView mImgClose;
    private Button mServerAmazon;
    private Button mServerDefault;
    private Button mServerGoogle;
    private boolean mIsRed = true;
    public PopupCallBack callback;

    public interface PopupCallBack {
        public void callbackCall(String baseUrl);// you can declare any parameter as per your requirement
    }

    public PopUpServerSelect(Activity act) {
        super(act);
        mActivity = act;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_server_select);
        mImgClose = findViewById(R.id.imgClose);
        mLinearContainer= findViewById(R.id.linearPopupRoute);
        mServerDefault= findViewById(R.id.serverDefault);
        mServerAmazon= findViewById(R.id.serverAmazon);
        mServerGoogle= findViewById(R.id.serverGoogle);

        mImgClose.setOnClickListener(this);

        mServerDefault.setOnClickListener(this);
        mServerAmazon.setOnClickListener(this);
        mServerGoogle.setOnClickListener(this);
        initialize();
    }

    private void initialize(){

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.imgClose:
                // dismiss is called only while the dialog is showing, so a repeated tap during
                // closing does nothing.
                if(this.isShowing())
                    dismiss();
                break;

            // Each button maps to exactly one string resource, and that resource's text is what
            // the callback receives.
            case R.id.serverDefault:onEvent(mActivity.getString(R.string.server_Default));
                break;

            case R.id.serverAmazon:onEvent(mActivity.getString(R.string.server_Amazon));
                break;

            case R.id.serverGoogle:onEvent(mActivity.getString(R.string.server_Google));
                break;

        }
    }

    /**
     * This calls callback directly, so an unassigned callback throws NullPointerException on the
     * first server tap.
     */
    void onEvent(String baseUrl) {
        callback.callbackCall(baseUrl);
    };


}
