/*
 * Dialog that asks the user to confirm a stock verification for one Stock item. It shows the
 * item's code and title, plus a three-line question that states the available quantity with its
 * normalised measure. Pressing the button calls mCallback with true and then closes the dialog.
 */
package com.norlezo.ventas.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norlezo.ventas.R;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.model.entity.Stock;

public class PopupStockConfirm extends Dialog implements View.OnClickListener {

    private Activity mActivity;
    private Stock mStock;
    private TextView mTxtStockCodigoDescripcion;
    private TextView mTxtDescripcionStock;
    private TextView mTxtConfirmarVerificacion;
    private Button mBtnConfirmStock;
    public PopupCallBack mCallback;

    public PopupStockConfirm(Activity pActivity, Stock pStock) {
        super(pActivity);
        mActivity = pActivity;
        mStock = pStock;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_verificacion_stock);

        mTxtStockCodigoDescripcion = findViewById(R.id.txtStockCodigoDescripcion);
        mTxtDescripcionStock = findViewById(R.id.txtDescripcionStock);
        mTxtConfirmarVerificacion = findViewById(R.id.txtConfirmarVerificacion);
        mBtnConfirmStock = findViewById(R.id.btnConfirmStock);

        mBtnConfirmStock.setOnClickListener(this);

        showDetails();
    }

    private void showDetails() {
        mTxtStockCodigoDescripcion.setText(mStock.getCodigo_unico());
        mTxtDescripcionStock.setText(mStock.getTitulo());
        // For example, an available quantity of 12 gives "12 " followed by the normalised measure,
        // and the "\n" breaks split the question across three lines.
        String mts = mStock.getStock_disponible() + " " + ResourcesHelper.standardizedMeasure(mStock.getMedida());
        mTxtConfirmarVerificacion.setText("¿Confirma la verificación del stock " + "\n" + " de " + mts + "\n" + " para este producto?");
    }

    @Override
    public void onClick(View pView) {
        switch (pView.getId()) {
            case R.id.btnConfirmStock:
                // The callback runs before dismiss, so the caller reacts while the dialog is still
                // showing. mCallback must be set beforehand.
                onEvent();
                dismiss();
                break;
        }
    }

    void onEvent() {
        // This is the only place the callback is invoked, and it always passes true.
        mCallback.callbackCall(true);
    }

    public interface PopupCallBack {
        void callbackCall(boolean pIsConfirm);
    }
}
