/*
 * Shows the details of one stock movement passed in through the launching intent. onCreate binds
 * the views and wires the order-number tap, then calls showDetails only when the movement extra is
 * present. showDetails fills each field, hides the client and order rows when those values are
 * empty, strips all-zero decimals from quantities and colors the quantity by movement type. User
 * logins are turned into display names through the user list in the configuration held by
 * UserController.
 */
package com.norlezo.ventas.activities;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlezo.ventas.R;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.StockMovimiento;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.utils.Constantes;

public class StockMovimientoDetalleActivity extends BaseActivity implements View.OnClickListener {

    private StockMovimiento mStockMovimiento;

    private TextView mTxtCodigo;
    private TextView mTxtDescripcion;
    private TextView mTxtCategoria;
    private TextView mTxtCliente;
    private TextView mTxtPedido;
    private TextView mTxtVendedor;
    private TextView mTxtTipoMovimiento;
    private TextView mTxtStock;

    private TextView mTxtStockAnterior;
    private TextView mTxtStockNuevo;

    private TextView mTxtFechaHora;
    private TextView mTxtUsuario;

    private LinearLayout mLinearCliente;
    private LinearLayout mLinearPedido;
    private LinearLayout mLinearNewStockInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_movimiento_detalle);

        // Stays null when the extra is missing; showDetails is then skipped and the views keep
        // their layout defaults.
        mStockMovimiento = getIntent().getParcelableExtra("KEY_STOCK_MOVIMIENTO");

        mTxtCodigo = findViewById(R.id.txtCodigo);
        mTxtDescripcion = findViewById(R.id.txtDescripcion);
        mTxtCategoria = findViewById(R.id.txtCategoria);
        mTxtCliente = findViewById(R.id.txtCliente);
        mTxtPedido = findViewById(R.id.txtPedido);
        mTxtVendedor = findViewById(R.id.txtVendedor);
        mTxtTipoMovimiento = findViewById(R.id.txtTipoMovimiento);
        mTxtStock = findViewById(R.id.txtStock);

        mTxtStockAnterior = findViewById(R.id.txtStockAnterior);
        mTxtStockNuevo = findViewById(R.id.txtStockNuevo);

        mTxtFechaHora = findViewById(R.id.txtFechaHora);
        mTxtUsuario = findViewById(R.id.txtUsuario);

        mLinearCliente = findViewById(R.id.linearCliente);
        mLinearPedido = findViewById(R.id.linearPedido);

        mLinearNewStockInfo = findViewById(R.id.linear_new_stock_info);

        // Tapping the order number opens that order's detail through onClick, which reads the id
        // back from the text shown in this field.
        mTxtPedido.setOnClickListener(this);

        setupNavigationDrawer();

        if (mStockMovimiento != null)
            showDetails();

    }

    private void showDetails() {
        showOrHide(mTxtCodigo, mStockMovimiento.getCodigo_producto());
        mTxtDescripcion.setText(Html.fromHtml(mStockMovimiento.getPedidoDescripcion()));
        showOrHide(mTxtCategoria, mStockMovimiento.getPedidoCategoria());

        // The whole client row is hidden when the value is empty, not just its text view, so no
        // bare label is left on screen.
        if (StringHelper.isEmpty(mStockMovimiento.getCliente()))
            mLinearCliente.setVisibility(View.GONE);
        showOrHide(mTxtCliente, mStockMovimiento.getCliente());

        if (StringHelper.isEmpty(mStockMovimiento.getPedido_id()))
            mLinearPedido.setVisibility(View.GONE);
        showOrHide(mTxtPedido, mStockMovimiento.getPedido_id());

        showOrHide(mTxtVendedor, getVendedorNombre(mStockMovimiento.getVendedor()));

        mTxtTipoMovimiento.setText(mStockMovimiento.getTipo_movimiento());

        String stock = mStockMovimiento.getStock();
        // matches must fit the whole string, so only all-zero decimals are removed: "12.00"
        // becomes "12" and "1.000,00" becomes "1.000", while "12.50" is kept as is. The second
        // check handles a comma decimal separator.
        if (stock.matches(".*\\.00+"))
            stock = stock.split("\\.")[0];
        if (stock.matches(".*,00+"))
            stock = stock.split("\\,")[0];

        mTxtStock.setText(stock + " " + ResourcesHelper.standardizedMeasure(mStockMovimiento.getMedida()));

        String stockAnterior = mStockMovimiento.getAnterior();
        String stockNuevo = mStockMovimiento.getNuevo();

        // This is the only place the before/after block is made visible. Both values must be
        // present and not both exactly "0.00"; the test compares text, so "0" or "0,00" counts as
        // nonzero.
        if (!StringHelper.isEmpty(stockAnterior) && !StringHelper.isEmpty(stockNuevo)) {
            if ((stockAnterior.compareTo("0.00") != 0) || (stockNuevo.compareTo("0.00") != 0)) {
                if (stockAnterior.matches(".*\\.00+"))
                    stockAnterior = stockAnterior.split("\\.")[0];
                if (stockAnterior.matches(".*,00+"))
                    stockAnterior = stockAnterior.split("\\,")[0];
                // The same zero-decimal trimming and unit as the main quantity are applied to the
                // previous and new values.
                mTxtStockAnterior.setText(stockAnterior + " " + ResourcesHelper.standardizedMeasure(mStockMovimiento.getMedida()));

                if (stockNuevo.matches(".*\\.00+"))
                    stockNuevo = stockNuevo.split("\\.")[0];
                if (stockNuevo.matches(".*,00+"))
                    stockNuevo = stockNuevo.split("\\,")[0];
                mTxtStockNuevo.setText(stockNuevo + " " + ResourcesHelper.standardizedMeasure(mStockMovimiento.getMedida()));

                mLinearNewStockInfo.setVisibility(View.VISIBLE);

            }
        }

        // Only the types "Alta" and "Entrega", ignoring surrounding spaces, recolor the quantity
        // as ok and reject; any other type keeps the layout's color.
        if (mStockMovimiento.getTipo_movimiento().trim().compareTo("Alta") == 0)
            mTxtStock.setTextColor(getResources().getColor(R.color.state_ok));

        if (mStockMovimiento.getTipo_movimiento().trim().compareTo("Entrega") == 0)
            mTxtStock.setTextColor(getResources().getColor(R.color.state_reject));

        showOrHide(mTxtFechaHora, StringHelper.removeSeconds(mStockMovimiento.getFecha()));
        showOrHide(mTxtUsuario, getUsuarioNombre(mStockMovimiento.getUsuario()));


    }

    /**
     * Returns the display name of the first configured user whose trimmed login equals the trimmed
     * argument. null yields Constantes.EMPTY, and a login with no match is returned unchanged so
     * the raw value is still shown.
     */
    private String getUsuarioNombre(String nombre) {
        if (nombre == null)
            return Constantes.EMPTY;
        else {
            for (User user : UserController.getInstance().getConfig().getUsuarios())
                if (user != null)
                    if (user.usuario.trim().compareTo(nombre.trim()) == 0)
                        return user.nombre;
        }
        return nombre;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtPedido:
                String pedidoId = mTxtPedido.getText().toString().trim();
                getPedidoDetalle(pedidoId);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies item 4 as the default selection each time the screen returns to the
        // foreground.
        setItemDefaultSelected(4);
    }
}
