/*
 * Shows a read-only dialog with one notification's sender, title, body and creation date. The
 * close icon is the only control it wires.
 */
package com.norlezo.ventas.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlezo.ventas.R;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.Notificacion;

public class PopupMessageDetail extends Dialog implements View.OnClickListener{

    /**
     * Stored by the constructor. The views are bound only in onCreate, which is also where
     * showDetails fills them.
     */
    private Activity mActivity;
    private Notificacion mNotification;

    private TextView mTxtDe;
    private TextView mTxtTitulo;
    private TextView mTxtTexto;
    private TextView mTxtFecha;
    private ImageView mImgClose;

    public PopupMessageDetail(Activity activity, Notificacion notification) {
        super(activity);
        this.mActivity=activity;
        this.mNotification=notification;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_message_detail);

        mImgClose=(ImageView) findViewById(R.id.imgClose);
        mTxtDe=(TextView) findViewById(R.id.txtDe);
        mTxtTitulo=(TextView) findViewById(R.id.txtTitulo);
        mTxtTexto=(TextView) findViewById(R.id.txtTexto);
        mTxtFecha=(TextView) findViewById(R.id.txtFecha);

        mImgClose.setOnClickListener(this);

        showDetails();
    }


    /**
     * INVISIBLE, not GONE, keeps the view's space in the layout, so the other fields do not shift
     * when the sender is empty.
     */
    private void showOrHide(TextView textView, String value){
        if (StringHelper.isEmpty(value)){
            textView.setVisibility(View.INVISIBLE);
        }else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(StringHelper.getValue(value));
        }
    }

    /**
     * Only the sender can be hidden. The title and body are rendered through applyHtmlFormat, and
     * the date is always set through StringHelper.getValue.
     */
    private void showDetails(){
        showOrHide(mTxtDe, mNotification.getDe());
        StringHelper.applyHtmlFormat(mNotification.getTitulo(), mTxtTitulo);
        StringHelper.applyHtmlFormat(mNotification.getTexto(), mTxtTexto);
        mTxtFecha.setText(StringHelper.getValue(mNotification.getFecha_alta()));
    }

    @Override
    public void onClick(View view) {

        // Only imgClose gets this listener, so any other id is ignored.
        switch (view.getId()){
            case R.id.imgClose:
                dismiss();
                break;
        }

    }
}
