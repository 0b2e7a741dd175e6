/*
 * Lets a user add a quantity to one stock item that arrives as a parcelable extra. onCreate shows
 * the item's details. A click on the add button runs validate, and only when both fields pass does
 * buildStockMovement package the input for sendStock to post through OrderController. A successful
 * reply returns the updated stock and the new movement to the caller as RESULT_OK extras and
 * closes the screen; a network failure offers a retry with the same movement. While a request is
 * in flight the progress bar shows and the add button is disabled.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

public class StockAltaActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTxtCodigoUnico;
    private TextView mTxtTitulo;
    private TextView mTxtCategoria;
    private TextView mTxtStockActual;
    private TextView mTxtMedida;
    private EditText mEdtAddStock;
    private EditText mEdtDescripcion;
    /**
     * These two views are what showError and hideError receive for the quantity and description
     * fields.
     */
    private TextView mDescripcionLayout;
    private TextView mStockLayout;
    /**
     * The item being topped up, read from the KEY_STOCK extra; it stays null when the extra is
     * absent, and then no details are shown.
     */
    private Stock mStock;
    private Button mBtnAdd;
    private ProgressBar mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_alta);
        setupNavigationDrawer();
        // shouldLogin runs before any view lookup, so when it returns true the fields stay unbound
        // and the button never gets its click listener.
        if (shouldLogin()) {
            return;
        }

        mStock = getIntent().getParcelableExtra("KEY_STOCK");

        mTxtCodigoUnico = findViewById(R.id.txtCodigoUnico);
        mTxtTitulo = findViewById(R.id.txtTitulo);
        mTxtCategoria = findViewById(R.id.txtCategoria);
        mTxtStockActual = findViewById(R.id.txtStockActual);
        mTxtMedida = findViewById(R.id.txtMedida);
        mEdtAddStock = findViewById(R.id.edtAddStock);
        mEdtDescripcion = findViewById(R.id.edtDescripcion);
        mDescripcionLayout = findViewById(R.id.descripcionLayout);
        mStockLayout = findViewById(R.id.stockLayout);
        mProgress = findViewById(R.id.progress);
        mBtnAdd = findViewById(R.id.btnAdd);
        mBtnAdd.setOnClickListener(this);

        if (mStock != null) {
            showDetails();
        }
    }

    private void showDetails() {
        // The standardized measure is used twice: appended to the available stock, e.g. stock "50"
        // with measure text M reads "50 M", and alone in the measure label.
        String medida = ResourcesHelper.standardizedMeasure(mStock.getMedida());
        mTxtCodigoUnico.setText(mStock.getCodigo_unico());
        mTxtTitulo.setText(mStock.getTitulo());
        mTxtCategoria.setText(mStock.getCategoria());
        mTxtStockActual.setText(mStock.getStock_disponible() + " " + medida);
        mTxtMedida.setText(medida);
    }

    /**
     * Both fields are checked without stopping at the first failure, so each invalid field gets
     * its own error and earlier errors on valid fields are cleared; the result is false if either
     * fails.
     */
    private boolean validate() {
        boolean flag = true;
        // Short-circuit order means parseDouble only runs once isDouble has accepted the text; the
        // last test rejects any value equal to zero, such as "0.0".
        if (StringHelper.isEmpty(mEdtAddStock.getText().toString())
                || !StringHelper.isDouble(mEdtAddStock.getText().toString())
                || Double.parseDouble(mEdtAddStock.getText().toString()) == 0) {
            showError(mStockLayout, getString(R.string.empty_add_stock));
            flag = false;
        } else {
            hideError(mStockLayout);
        }
        // The description needs at least 10 characters after trimming, so "  abc  " counts as 3
        // and fails.
        if (StringHelper.isEmpty(mEdtDescripcion.getText().toString())
                || mEdtDescripcion.getText().toString().trim().length() < 10) {
            showError(mDescripcionLayout, getString(R.string.empty_stock_descrip));
            flag = false;
        } else {
            hideError(mDescripcionLayout);
        }

        // One summary toast is added on top of the per-field errors.
        if (!flag) {
            DialogHelper.showLongTopToast(this, getString(R.string.empty_some_field), AlertType.ErrorType.getValue());
        }

        return flag;
    }


    /**
     * Quantity and description are trimmed and sent as text, and the unique code is taken from
     * mStock.
     */
    private void buildStockMovement() {
        StockMovimiento stockMovimiento = new StockMovimiento();
        stockMovimiento.setCodigo_unico(mStock.getCodigo_unico());
        stockMovimiento.setCantidad(mEdtAddStock.getText().toString().trim());
        stockMovimiento.setDescripcion(mEdtDescripcion.getText().toString().trim());
        sendStock(stockMovimiento);
    }

    /**
     * The movement is final so the retry dialog can resend the very same object.
     */
    private void sendStock(final StockMovimiento stockMovimiento) {
        mProgress.setVisibility(View.VISIBLE);
        mBtnAdd.setEnabled(false);
        OrderController.getInstance().onStockAlta(
                UserController.getInstance().getUser(),
                stockMovimiento,
                new SMResponse<StockAltaResponse>() {
                    @Override
                    public void onSuccess(StockAltaResponse response, int id) {
                        // runOnUiThread runs the block directly on the main thread or posts it
                        // there otherwise, so view updates are safe from any callback thread.
                        runOnUiThread(() ->
                        {
                            mProgress.setVisibility(View.GONE);
                            mBtnAdd.setEnabled(true);
                            // A null response, or one that fails the success check below, only
                            // re-enables the button and leaves the screen open with no message.
                            if (response != null) {
                                // An error that checkErrors flags sends the user to log in again
                                // and skips the result handling.
                                if (checkErrors(response.getError())) {
                                    reLogin();
                                    return;
                                }

                                // Success needs all three: stock_agregado equal to 1, a movement
                                // object, and a non-empty description, which is also the toast
                                // text.
                                if (response.getStock_agregado() == 1 && response.getStock_movimiento() != null
                                        && !StringHelper.isEmpty(response.getStock_descripcion())) {
                                    Toast.makeText(StockAltaActivity.this, response.getStock_descripcion(), Toast.LENGTH_LONG).show();

                                    Intent returnIntent = new Intent();
                                    Bundle bundle = new Bundle();
                                    // The caller receives the server's updated stock under
                                    // KEY_STOCK, the key this activity read on start, plus the new
                                    // movement.
                                    bundle.putParcelable("KEY_STOCK", response.getStock_general());
                                    bundle.putParcelable("KEY_STOCK_MOVIMIENTO_RESPONSE", response.getStock_movimiento());
                                    returnIntent.putExtras(bundle);
                                    setResult(RESULT_OK, returnIntent);
                                    finish();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int statusCode) {
                        runOnUiThread(() ->
                        {
                            mProgress.setVisibility(View.GONE);
                            mBtnAdd.setEnabled(true);
                            DialogHelper.reintentar(StockAltaActivity.this, view ->
                                    sendStock(stockMovimiento));
                        });
                    }
                }
        );
    }


    @Override
    public void onClick(View v) {
        // Only the add button is handled; other views fall through.
        switch (v.getId()) {
            case R.id.btnAdd:
                if (validate()) {
                    buildStockMovement();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
