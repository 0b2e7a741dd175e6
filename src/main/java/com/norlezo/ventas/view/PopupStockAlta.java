/*
 * Dialog for adding stock to one Stock item. It shows the item's details and reads a quantity and
 * a reason. After validation, it sends a StockMovimiento through OrderController and reports the
 * server's result through mCallback. A click runs validate, then buildStockMovement, then
 * sendStock. Both request outcomes are handled on the UI thread through runOnUiThread. While a
 * request is pending, the progress bar is shown and the button is disabled, and both are restored
 * on either outcome. On failure, a retry dialog sends the same movement again.
 */
package com.norlezo.ventas.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.StockAltaResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Stock;
import com.norlezo.ventas.model.entity.StockMovimiento;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;

public class PopupStockAlta extends Dialog implements View.OnClickListener {

    private Activity mActivity;
    private Stock mStock;
    private TextView mTxtCodigoStock;
    private TextView mTxtDescripcionStock;
    private TextView mTxtDescripcionCategoria;
    private TextView mTxtMedidaStock;
    private TextView mTxtCantidadStock;
    private EditText mEdtAddStock;
    private EditText mEdtDescripcion;
    private Button mBtnAddStock;
    private ProgressBar mProgress;
    public PopupCallBack mCallback;

    public PopupStockAlta(Activity pActivity, Stock pStock) {
        super(pActivity);
        mActivity = pActivity;
        mStock = pStock;
    }

    /**
     * Valida los datos seleccionados
     */
    private boolean validate() {
        boolean isValidate = true;

        // The quantity is accepted only if it is non-empty, parses as a double once commas become
        // dots, and is not zero. For example, "2,5" is checked as 2.5 and passes, while "0,0"
        // fails.
        if (StringHelper.isEmpty(mEdtAddStock.getText().toString())
                || !StringHelper.isDouble(mEdtAddStock.getText().toString().replace(",", "."))
                || Double.valueOf(mEdtAddStock.getText().toString().replace(",", ".")) == 0) {
            isValidate = false;
            Toast.makeText(getContext(), mActivity.getString(R.string.empty_add_stock), Toast.LENGTH_LONG).show();
        }

        // The reason must have at least 10 characters after trimming, so "  corto  " (5
        // characters) is rejected.
        if (StringHelper.isEmpty(mEdtDescripcion.getText().toString()) || mEdtDescripcion.getText().toString().trim().length() < 10) {
            isValidate = false;
            Toast.makeText(getContext(), mActivity.getString(R.string.empty_stock_descrip), Toast.LENGTH_LONG).show();
        }

        // Every check runs, so several field toasts can appear, followed by this one summary toast
        // whenever any check failed.
        if(!isValidate)
            DialogHelper.showLongTopToast(mActivity, mActivity.getString(R.string.empty_some_field), AlertType.ErrorType.getValue());

        return isValidate;
    }

    private void buildStockMovement() {
        StockMovimiento stockMovimiento = new StockMovimiento();
        stockMovimiento.setCodigo_unico(mStock.getCodigo_unico());
        // The quantity is sent as the trimmed text typed by the user. The comma replacement in
        // validate only affects the check.
        stockMovimiento.setCantidad(mEdtAddStock.getText().toString().trim());
        stockMovimiento.setDescripcion(mEdtDescripcion.getText().toString().trim());

        sendStock(stockMovimiento);
    }

    private void sendStock(StockMovimiento pStockMovimiento) {
        mProgress.setVisibility(View.VISIBLE);
        // Disabling the button stops a second submit from starting while this request is pending.
        mBtnAddStock.setEnabled(false);
        OrderController.getInstance().onStockAlta(UserController.getInstance().getUser(), pStockMovimiento, new SMResponse<StockAltaResponse>() {
            @Override
            public void onSuccess(StockAltaResponse pT, int pCode) {

                mActivity.runOnUiThread(() -> {
                    mProgress.setVisibility(View.GONE);
                    mBtnAddStock.setEnabled(true);
                    // The dialog closes only when the server reports stock_agregado 1, a non-null
                    // movement and a non-empty description. In any other case, it stays open with
                    // the button enabled and shows nothing.
                    if (pT != null && pT.getStock_agregado() == 1 && pT.getStock_movimiento() != null && !StringHelper.isEmpty(pT.getStock_descripcion())) {
                        Toast.makeText(mActivity, pT.getStock_descripcion(), Toast.LENGTH_LONG).show();
                        // The callback receives the server's updated stock and movement, not the
                        // local StockMovimiento.
                        onEvent(pT.getStock_general(), pT.getStock_movimiento());
                        dismiss();
                    }
                });

            }

            @Override
            public void onFailure(IOException pException, int pCode) {
                mActivity.runOnUiThread(() -> {
                    mProgress.setVisibility(View.GONE);
                    mBtnAddStock.setEnabled(true);
                    // Retrying calls sendStock again with the same movement, which shows the
                    // progress bar and disables the button once more.
                    DialogHelper.reintentar(mActivity, view -> sendStock(pStockMovimiento));
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_stock_alta);

        mTxtCodigoStock = findViewById(R.id.txtCodigoStock);
        mTxtDescripcionStock = findViewById(R.id.txtDescripcionStock);
        mTxtDescripcionCategoria = findViewById(R.id.txtDescripcionCategoria);
        mTxtMedidaStock = findViewById(R.id.txtMedidaStock);
        mTxtCantidadStock = findViewById(R.id.txtCantidadStock);
        mEdtAddStock = findViewById(R.id.edtAddStock);
        mEdtDescripcion = findViewById(R.id.edtDescripcion);
        mBtnAddStock = findViewById(R.id.btnAddStock);
        mProgress = findViewById(R.id.progress);

        mBtnAddStock.setOnClickListener(this);

        showDetails();
    }

    private void showDetails() {
        // The measure is normalised by ResourcesHelper before display. PopupStockConfirm formats
        // it the same way.
        String mtsStandard = ResourcesHelper.standardizedMeasure(mStock.getMedida());

        mTxtCodigoStock.setText(mStock.getCodigo_unico());
        mTxtDescripcionStock.setText(mStock.getTitulo());
        mTxtDescripcionCategoria.setText(mStock.getCategoria());
        mTxtCantidadStock.setText(mStock.getStock_disponible());
        mTxtMedidaStock.setText(mtsStandard);
    }

    @Override
    public void onClick(View pView) {
        switch (pView.getId()) {
            case R.id.btnAddStock:
                if(validate())
                buildStockMovement();
                break;
        }
    }

    void onEvent(Stock pStock, StockMovimiento pStockMovimiento) {
        // mCallback must be assigned before a successful response arrives, because it is called
        // without a null check.
        mCallback.callbackCall(pStock, pStockMovimiento);
    }

    public interface PopupCallBack {
        void callbackCall(Stock pStock, StockMovimiento pStockMovimiento);
    }
}
