/*
 * Shows one cash movement passed in the intent under "KEY_MOVIMIENTO_ID", filling each text view
 * through showOrHide and colouring the amount by its sign. When the movement has a positive order
 * id, tapping that id opens the order detail in payment mode. Tapping the client name or the
 * search icon opens the client detail by tax id. The client name is found by scanning the client
 * list held by OrderController, and the text set by showDetails decides afterwards whether the
 * search icon stays visible.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlezo.ventas.R;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Movimiento;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.utils.Constantes;

public class MovimientoDetalleActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTxtCajaNombre;
    private TextView mTxtFecha;
    private TextView mTxtTipoMovimiento;
    private TextView mTxtDetalle;
    private TextView mTxtMoneda;
    private TextView mTxtMonto;
    private TextView mTxtPedidoId;
    private TextView mTxtUsuario;
    private TextView mTxtCliente;
    private TextView mTxtSaldoNuevo;
    private TextView mTxtNotas;

    private Movimiento mMovimiento;

    private ImageView mImgSearch;
    private LinearLayout mLinearNotas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_movement_details);

        //texto
        mTxtCajaNombre = findViewById(R.id.txtCajaNombre);
        mTxtFecha = findViewById(R.id.txtFecha);
        mTxtTipoMovimiento = findViewById(R.id.txtTipoMovimiento);
        mTxtDetalle = findViewById(R.id.txtDetalle);
        mTxtMoneda = findViewById(R.id.txtMoneda);
        mTxtMonto = findViewById(R.id.txtMonto);
        mTxtPedidoId = findViewById(R.id.txtPedidoId);
        mTxtUsuario = findViewById(R.id.txtUsuarioNombre);
        mTxtCliente = findViewById(R.id.txtClienteNombre);
        mTxtSaldoNuevo = findViewById(R.id.txtSaldoNuevo);

        //imagenes
        mImgSearch = findViewById(R.id.imgSearch);

        //contenedores
        mTxtNotas = findViewById(R.id.txtNotas);
        mLinearNotas = findViewById(R.id.linear_Notas);


        Intent intent = getIntent();
        mMovimiento = intent.getParcelableExtra("KEY_MOVIMIENTO_ID");
        // With no movement extra, the views keep their layout defaults and no order link is set.
        if (mMovimiento != null) {

            showDetails();

            // si tiene id de pedido
            if(!StringHelper.isEmpty(mMovimiento.getPedido_id()) && Long.parseLong(mMovimiento.getPedido_id()) > 0) {
                mTxtPedidoId.setOnClickListener((v) -> {
                    Bundle mBundle = new Bundle();
                    // The order passed on carries only its id. The action key asks the detail
                    // screen for payment mode, and its result returns under
                    // REQUEST_PEDIDO_DETALLE.
                    Pedido pedido = new Pedido();
                    pedido.setId(Long.parseLong(mMovimiento.getPedido_id()));
                    mBundle.putParcelable("KEY_PEDIDO_ID", pedido);
                    mBundle.putString("KEY_PEDIDO_ACTION", "KEY_ACTION_PAYMENT");
                    IntentHelper.goToPedidoDetalleWithParams(this, mBundle, Constantes.REQUEST_PEDIDO_DETALLE);
                });
            }
        }

        setupNavigationDrawer();
        // Must run after showDetails, since it hides the search icon when the client text is still
        // empty.
        checkIfShouldShowFields();

        // abre el detalle del cliente
        mImgSearch.setOnClickListener(this);
        mTxtCliente.setOnClickListener(this);
    }

    private void showDetails(){
        showOrHide(mTxtCajaNombre, mMovimiento.getCaja_nombre());
        showOrHide(mTxtFecha, mMovimiento.getFecha());
        showOrHide(mTxtTipoMovimiento, mMovimiento.getTipo_movimiento());
        showOrHide(mTxtDetalle, mMovimiento.getDetalle());
        showOrHide(mTxtMoneda, StringHelper.getCurrency(mMovimiento.getMoneda()));
        showOrHide(mTxtMonto, StringHelper.formatAmount(mMovimiento.getMonto()));
        // Both views start in the credit colour and switch to debit only when the amount parses as
        // a double below zero. For example, "-150.5" shows in the debit colour, while "150" or
        // non-numeric text stays in the credit colour.
        mTxtMonto.setTextColor(getResources().getColor(R.color.credit));
        mTxtMoneda.setTextColor(getResources().getColor(R.color.credit));
        if(!StringHelper.isEmpty(mMovimiento.getMonto()) && StringHelper.isDouble(mMovimiento.getMonto()) && Double.valueOf(mMovimiento.getMonto()) < 0){
            mTxtMoneda.setTextColor(getResources().getColor(R.color.debit));
            mTxtMonto.setTextColor(getResources().getColor(R.color.debit));
        }
        if(!StringHelper.isEmpty(mMovimiento.getPedido_id()) && Long.parseLong(mMovimiento.getPedido_id()) > 0) {
            showOrHide(mTxtPedidoId, "" + mMovimiento.getPedido_id());
        }

        if(!StringHelper.isEmpty(mMovimiento.getUsuario_nombre())){
            showOrHide(mTxtUsuario, mMovimiento.getUsuario_nombre());
        }

        if(!StringHelper.isEmpty(mMovimiento.getCliente())){
            // Shows the client's full name when a matching tax id is found, and otherwise shows
            // the raw tax id.
            showOrHide(mTxtCliente, getClientByCuit(mMovimiento.getCliente()));
        }

        // The currency text is joined straight to the formatted new balance, with no separator.
        showOrHide(mTxtSaldoNuevo, StringHelper.getCurrency(mMovimiento.getMoneda()) + StringHelper.formatAmount(mMovimiento.getSaldo_nuevo()));

        if(!StringHelper.isEmpty(mMovimiento.getNotas())){
            // The notes container is made visible only when notes exist. Otherwise it keeps its
            // layout visibility.
            setVisibilityIfExist(mLinearNotas, View.VISIBLE);
            mTxtNotas.setText(mMovimiento.getNotas());
        }

    }

    private void checkIfShouldShowFields(){
        if(StringHelper.isEmpty(mTxtCliente.getText().toString().trim())){
            mImgSearch.setVisibility(View.GONE);
        }
    }

    private String getClientByCuit(String cuit){
        // An empty input is returned as is. Otherwise the first client whose tax id is exactly
        // equal (case-sensitive) supplies the name, and if none matches the input comes back
        // unchanged.
        if(StringHelper.isEmpty(cuit)) return cuit;

        for (Cliente cliente: OrderController.getInstance().getmClientes()) {
            if(!StringHelper.isEmpty(cliente.getCuit()) && cliente.getCuit().compareTo(cuit) == 0){

                cuit = cliente.getNombre_completo();
                break;
            }
        }

        return cuit;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Both views fall through to the same handler, which opens the client detail using the
            // movement's tax id.
            case R.id.imgSearch:
            case R.id.txtClienteNombre:
                showClientDetailByCuit(mMovimiento.getCliente());
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume re-applies drawer item 3 as selected, so returning from the order or client
        // detail restores the highlight.
        setItemDefaultSelected(3);
    }
}
