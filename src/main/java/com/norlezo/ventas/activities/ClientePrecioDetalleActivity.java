/*
 * Shows a client's special price for a product next to that product's catalog price, with both
 * multiplied into final prices. The ClientePrecio comes from the launching intent. The matching
 * Producto is looked up by code in OrderController's product list. A coefficient chosen from the
 * client price type drives refreshTotalValue(). The add button is replaced by a notice when
 * special prices are suspended, and pressing back returns RESULT_CANCELED.
 */
package com.norlezo.ventas.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlezo.ventas.R;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.entity.ClientePrecio;
import com.norlezo.ventas.model.entity.Producto;

public class ClientePrecioDetalleActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTxtMonedaPrecioCliente;
    private TextView mTxtPrecioCliente;
    private TextView mTxtTipoPrecioCliente;
    private TextView mTxtPrecioFinalCliente;
    private TextView mTxtMonedaPrecioFinalCliente;
    private TextView mTxtTipoPrecio;
    private TextView mTxtPrecio;
    private TextView mTxtPrecioFinal;
    private TextView mTxtMonedaPrecio;
    private ImageView mImgDelete;
    private TextView mTxtDescripcion;
    private TextView mTxtCliente;
    private TextView mTxtCodigoUnico;
    private Button mBtnAdd;
    private ClientePrecio mClientePrecio;
    /**
     * Holds the catalog product matched by code, or null when no product in the list has that
     * code.
     */
    private Producto mProductList;
    /**
     * Multiplier applied to both base prices; setCoeficiente always sets it to 1.21, 1.105 or 1.
     */
    private double mCoeficiente;
    private TextView mTxtSpecialPricesSuspended;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cliente_precio_detalle);

        mTxtCodigoUnico = findViewById(R.id.txtCodigoUnico);
        mTxtDescripcion = findViewById(R.id.txtDescripcion);
        mTxtCliente = findViewById(R.id.txtCliente);
        mTxtPrecio = findViewById(R.id.txtPrecio);
        mTxtTipoPrecio = findViewById(R.id.txtTipoPrecio);
        mTxtPrecioFinal = findViewById(R.id.txtPrecioFinal);
        mTxtMonedaPrecio = findViewById(R.id.txtMonedaPrecio);
        mTxtMonedaPrecioCliente = findViewById(R.id.txtMonedaPrecioCliente);
        mTxtPrecioCliente = findViewById(R.id.txtPrecioCliente);
        mTxtTipoPrecioCliente = findViewById(R.id.txtTipoPrecioCliente);
        mTxtPrecioFinalCliente = findViewById(R.id.txtPrecioFinalCliente);
        mTxtMonedaPrecioFinalCliente = findViewById(R.id.txtMonedaPrecioFinalCliente);
        mImgDelete = findViewById(R.id.imgDelete);
        mTxtSpecialPricesSuspended = findViewById(R.id.txtSpecialPricesSuspended);

        // Details are filled in only when this extra is present; otherwise the views keep their
        // layout contents.
        mClientePrecio = getIntent().getParcelableExtra("KEY_CLIENT_PRICE");

        mBtnAdd = findViewById(R.id.btnAdd);

        mImgDelete.setOnClickListener(this);
        mBtnAdd.setOnClickListener(this);

        if(mClientePrecio != null) showDetails();
        setupNavigationDrawer();
    }

    /**
     * Scans the product list in order and returns the first entry whose non-empty code equals the
     * given code; null or codeless entries are skipped.
     */
    private Producto getProductoByCodigo(String codigo) {
        for (Producto p : OrderController.getInstance().getmProductos()) {
            if(p != null && !StringHelper.isEmpty(p.getCodigo_producto()) &&
                    p.getCodigo_producto().compareTo(codigo) == 0) {
                return p;
            }
        }
        return null;
    }

    /**
     * Any type other than "C2" or "C3" keeps the 1.21 default. The totals are recomputed right
     * after the coefficient changes.
     */
    private void setCoeficiente(String tipo_precio) {
        // Set coeficiente
        mCoeficiente = 1.21;
        // Adjust by price type
        switch (tipo_precio) {
            case "C2":
                mCoeficiente = 1.105;
                break;
            case "C3":
                mCoeficiente = 1;
                break;
        }
        refreshTotalValue();
    }

    private void showDetails() {

        mTxtCliente.setText(mClientePrecio.getCliente());
        mTxtCodigoUnico.setText(mClientePrecio.getCodigo_producto());
        mTxtDescripcion.setText(mClientePrecio.getTitulo());

        // When no product matches, the catalog price views stay unset, but the client price and
        // its final value are still shown.
        mProductList = getProductoByCodigo(mClientePrecio.getCodigo_producto());
        if(mProductList != null) {
            mTxtMonedaPrecio.setText(mProductList.getPrecio_moneda());
            mTxtPrecio.setText(StringHelper.formatAmount(mProductList.getPrecio()));
            mTxtTipoPrecio.setText(mProductList.getTipo_precio());
        }

        mTxtMonedaPrecioCliente.setText(mClientePrecio.getPrecio_moneda());
        mTxtMonedaPrecioFinalCliente.setText(mClientePrecio.getPrecio_moneda());
        mTxtPrecioCliente.setText(StringHelper.formatAmount(mClientePrecio.getPrecio()));
        mTxtTipoPrecioCliente.setText(mClientePrecio.getTipo_precio());

        setTextColor(mTxtTipoPrecio, "KEY_ACCOUNT_TYPE");
        setTextColor(mTxtTipoPrecioCliente, "KEY_ACCOUNT_TYPE");

        // Runs after the price views are filled, because refreshTotalValue reads the same prices.
        setCoeficiente(mClientePrecio.getTipo_precio());

        // Hide the add button when special prices are suspended
        if(isSpecialPriceSuspended()) {
            mBtnAdd.setVisibility(View.GONE);
            mTxtSpecialPricesSuspended.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each price goes through formatAmount and is then converted back from comma-decimal; for
     * example "1.234,56" becomes 1234.56, and times 1.21 gives 1493.8176 before formatting. Any
     * parse exception is swallowed, which leaves the final-price views as they were.
     */
    private void refreshTotalValue() {
        try {
            if (mCoeficiente > 0) {
                double precioCliente = Double.valueOf(StringHelper.formatAmount(mClientePrecio.getPrecio()).replace(".","").replace(",","."));
                double precioFinalCliente = precioCliente * mCoeficiente;
                mTxtPrecioFinalCliente.setText(StringHelper.formatAmount(String.valueOf(precioFinalCliente)));
                if (mProductList != null) {
                    double precioProducto = Double.valueOf(StringHelper.formatAmount(mProductList.getPrecio()).replace(".","").replace(",","."));
                    double precioFinal = precioProducto * mCoeficiente;
                    mTxtPrecioFinal.setText(StringHelper.formatAmount(String.valueOf(precioFinal)));
                }
            } else {
                mTxtPrecioFinal.setText("0,00");
            }
        } catch (Exception ignored) {}
    }

    @Override
    public void onClick(View view) {
        // Clicks on the delete icon and the add button are both passed to the parent class's
        // handler.
        super.onClick(view);
    }

    @Override
    public void onBackPressed() {
        // Leaving with back always reports cancellation to the caller.
        setResult(RESULT_CANCELED);
        finish();
    }
}
