/*
 * Shows one order's detail screen from a PedidoDetalleResponse: it fills header text, status
 * indicator icons and category icons, and opens the payments, documents and notes screens.
 * onCreate binds views and sets the card and document click handlers. onResume re-runs showDetails
 * whenever mPedidoDetalleResponse is set. showDetails stores the response's order, payments and
 * client in fields that goToPayments, goToDocuments and onClick read later. findViewById returns
 * null for ids the inflated layout lacks, so most view uses are wrapped in null checks.
 */
package com.norlezo.ventas.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.IconTypeOrderAdapter;
import com.norlezo.ventas.api.response.PedidoDetalleResponse;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Delivery;
import com.norlezo.ventas.model.entity.Pago;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.entity.Producto;
import com.norlezo.ventas.model.entity.Remito;
import com.norlezo.ventas.utils.Constantes;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends BaseDetailActivity and also acts as a View.OnClickListener, whose onClick handles the
 * indicator and notes ids and passes any other id to super.onClick.
 */
public class BaseDetailImageActivity extends BaseDetailActivity implements View.OnClickListener {

    private TextView mTxtCliente;
    private TextView mTxtPedidoNro;
    private TextView mTxtMonto;
    private TextView mTxtVendedor;
    /**
     * Category icons that showIconOrder makes visible when the matching order flag is the string
     * "1".
     */
    public ImageView mImgMuestras;
    public ImageView mImgVerticales;
    public ImageView mImgHerrajes;
    public ImageView mImgTelas;
    public ImageView mImgDevolucion;
    private RelativeLayout mRelativeTotal;
    private RelativeLayout mRelativePayments;
    private RelativeLayout mRelativePendings;
    /**
     * Status indicators: setIconImageIndicators switches each one between a white icon on a
     * coloured background and a plain icon on white, based on the order's flags.
     */
    public ImageView mImgBarcodeIndicatorBig;
    public ImageView mImgPrintIndicatorBig;
    public ImageView mImgDocumentIndicatorBig;
    public ImageView mImgCardIndicatorBig;
    public ImageView mImgTruckIndicatorBig;
    public ImageView mImgPhotoIndicatorBig;
    public ImageView mImgCheckIndicatorBig;
    private TextView mTxtTotalPayment;
    private RelativeLayout mRelativeContainer;
    private TextView mTxtRegisteredPayments;
    private TextView mTxtPendingPayments;

    /**
     * Assigned from the response's order in showDetails. The container click listener reads it
     * when tapped, so it uses whatever order was stored last.
     */
    public Pedido mPedidoDetalle;
    private TextView mTxtFecha;
    private TextView mTxtFormaPago;
    private TextView mTxtTipoCuenta;
    private TextView mTxtUsdCotizacion;
    private RelativeLayout mRelativePedido;
    public RecyclerView mRecyclerImgTypes;
    private IconTypeOrderAdapter mIconTypeAdapter;
    private TextView mTxtFormaEntrega;
    private TextView mTxtNotas;
    private LinearLayout mLinearFechaEntregado;
    private TextView mTxtFechaEntregado;
    private LinearLayout mLinearOrderNotes;
    private TextView mTxtOrderNotes;
    private TextView mTxtTitleNotes;
    private RelativeLayout mRelativeIncobrable;
    private TextView mTxtIncobrable;
    private RelativeLayout mRelativeContainerMaster;
    private TextView mTxtFechaConfirmado;

    /**
     * Shared state filled by showDetails and read by goToPayments, goToDocuments,
     * setIconImageIndicators and onClick.
     */
    public List<Pago> mPagos;
    public PedidoDetalleResponse mPedidoDetalleResponse;
    public List<Delivery> mDeliveries;
    private Cliente mCliente;
    public Pedido mPedido;
    public Remito mRemito;
    private LinearLayout mLinearAmounts;
    private LinearLayout mLinearCashAmount;





    /**
     * Binds every view and hides the notes and amounts sections. Data is filled in later by
     * showDetails from onResume, not here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // findViewById returns null when the current layout has no view with this id, which is why
        // later code checks these fields before using them.
        mTxtCliente = (TextView) findViewById(R.id.txtCliente);
        mTxtPedidoNro = (TextView) findViewById(R.id.txtPedidoNro);
        mTxtMonto = (TextView) findViewById(R.id.txtMonto);
        mTxtVendedor = (TextView) findViewById(R.id.txtVendedor);
        mRelativeTotal = (RelativeLayout) findViewById(R.id.relativeTotal);
        mRelativePayments = (RelativeLayout) findViewById(R.id.relativePayments);
        mRelativePendings = (RelativeLayout) findViewById(R.id.relativePendings);
        mImgBarcodeIndicatorBig = (ImageView) findViewById(R.id.imgBarcodeIndicatorBig);
        mImgPrintIndicatorBig = (ImageView) findViewById(R.id.imgPrintIndicatorBig);
        mImgDocumentIndicatorBig = (ImageView) findViewById(R.id.imgDocumentIndicatorBig);
        mImgCardIndicatorBig = (ImageView) findViewById(R.id.imgCardIndicatorBig);
        mImgTruckIndicatorBig = (ImageView) findViewById(R.id.imgTruckIndicatorBig);
        mImgPhotoIndicatorBig = (ImageView) findViewById(R.id.imgPhotoIndicatorBig);
        mImgCheckIndicatorBig = (ImageView) findViewById(R.id.imgCheckIndicatorBig);
        mTxtTotalPayment = (TextView) findViewById(R.id.txtTotalPayment);
        mTxtRegisteredPayments = (TextView) findViewById(R.id.txtRegisteredPayments);
        mTxtPendingPayments = (TextView) findViewById(R.id.txtPendingPayments);
        mRelativeContainer = (RelativeLayout) findViewById(R.id.relativeContainer);

        mTxtFecha = (TextView) findViewById(R.id.txtFecha);
        mTxtFormaPago = (TextView) findViewById(R.id.txtFormaPago);
        mTxtTipoCuenta = (TextView) findViewById(R.id.txtTipoCuenta);
        mTxtFormaEntrega = (TextView) findViewById(R.id.txtFormaEntrega);
        mTxtNotas = (TextView) findViewById(R.id.txtNotas);
        mLinearFechaEntregado = (LinearLayout) findViewById(R.id.linear_fecha_Entregado);
        mTxtOrderNotes = findViewById(R.id.txtOrderNotes);
        mRelativeIncobrable = (RelativeLayout) findViewById(R.id.relative_Incobrable);
        mRelativeContainerMaster = (RelativeLayout) findViewById(R.id.relativeContainerMaster);
        mTxtIncobrable = (TextView) findViewById(R.id.txt_Incobrable);

        mTxtFechaConfirmado = (TextView) findViewById(R.id.txtFechaConfirmado);
        mTxtFechaEntregado = (TextView) findViewById(R.id.txtFechaEntregado);

        mLinearAmounts = (LinearLayout) findViewById(R.id.linearAmounts);


        mLinearOrderNotes = findViewById(R.id.linear_order_notes);

        // Both sections start hidden. The null checks let this class work with layouts that lack
        // them.
        if(mLinearOrderNotes != null) mLinearOrderNotes.setVisibility(View.GONE);
        if(mLinearAmounts != null) mLinearAmounts.setVisibility(View.GONE);





        mTxtUsdCotizacion = (TextView) findViewById(R.id.txtUsdCotizacion);
        mImgMuestras = (ImageView) findViewById(R.id.imgMuestras);
        mImgVerticales = (ImageView) findViewById(R.id.imgVerticales);
        mImgHerrajes = (ImageView) findViewById(R.id.imgHerrajes);
        mImgTelas = (ImageView) findViewById(R.id.imgTelas);
        mImgDevolucion = (ImageView) findViewById(R.id.imgDevolucion);


        // A tap on the card icon opens payments in result mode (isPayment false). runOnUiThread
        // runs the action at once, because click callbacks already run on the main thread.
        mImgCardIndicatorBig.setOnClickListener(v -> {
            runOnUiThread(()->goToPayments(false));
        });

        // A tap on the document icon opens the documents screen with isInvoice false.
        mImgDocumentIndicatorBig.setOnClickListener(v -> {
            runOnUiThread(()->goToDocuments(false));
        });





    }



    /**
     * Empty here. showDetails does not call this no-argument form.
     */
    protected void showRecycler() {

    }

    /**
     * Empty here. showDetails calls it with the response's product list after filling the header,
     * so an override can draw the products.
     */
    protected void showRecycler(List<Producto> productoList) {


    }


    /**
     * Builds a bundle with the payments, delivery images, order and client. With isPayment true it
     * calls IntentHelper.goToPayment. Otherwise it calls goToPaymentWithResult with
     * Constantes.REQUEST_PEDIDO_DETALLE, so the outcome comes back to this activity as a result.
     */
    @Override
    public void goToPayments(boolean isPayment){
        Bundle bundle = new Bundle();

        // putParcelableArrayList takes an ArrayList, so each List is copied into one. The payments
        // key is left out entirely while mPagos is still null.
        if(mPagos != null)bundle.putParcelableArrayList("KEY_PAYMENT", new ArrayList<>(mPagos));
        bundle.putParcelableArrayList("KEY_ORDER_IMAGES", new ArrayList<>(mDeliveries));
        bundle.putParcelable("KEY_PEDIDO_ID",mPedido);
        bundle.putParcelable("KEY_CLIENTE", mCliente);
        if(isPayment){
            IntentHelper.goToPayment(this,isPayment, bundle);
        }else{
            IntentHelper.goToPaymentWithResult(this,bundle, Constantes.REQUEST_PEDIDO_DETALLE);

        }
    }

    /**
     * Passes only the order to the invoices screen. The isInvoice flag is forwarded unchanged.
     */
    @Override
    public void goToDocuments(boolean isInvoice) {
        Bundle bundle = new Bundle();

        // Copies the client's incobrable value onto the order, so the documents screen receives it
        // inside the order parcel. Without a client, the order keeps its own value.
        if(mCliente != null)mPedido.setIncobrable(mCliente.getIncobrable());

        bundle.putParcelable("KEY_PEDIDO_ID",mPedido);
        IntentHelper.goToInvoicesWithParams(this,isInvoice, bundle);
    }

    /**
     * Renders one response. It stores the order, response, payments and client, then fills each
     * view that exists. It finishes with setIconIndicators, showRecycler with the products,
     * showRecyclerIconTypes and hideProgressInit, in that order. Because onResume calls it, it
     * runs again on every resume over views that already hold values.
     */
    private void showDetails(final PedidoDetalleResponse _response) {

        mPedido = _response.getPedido();

        mPedido.setClienteIncobrableMapper(_response.getCliente());

        mPedidoDetalleResponse = _response;

        // The notes view is shown only when deposito_notas is non-null and non-empty. Nothing here
        // hides it again on a later run.
        if (mPedido != null && mPedido.getDeposito_notas() != null && !StringHelper.isEmpty(mPedido.getDeposito_notas())){
            if (mTxtOrderNotes != null) mTxtOrderNotes.setVisibility(View.VISIBLE);

        }

        // Payments are copied into a new mPagos list each time. A null or empty list leaves
        // mPagos as it was, possibly null, and goToPayments allows for that.
        if(_response.getPedido_pagos() != null && _response.getPedido_pagos().size() > 0){
            mPagos = new ArrayList<>();

            mPagos.addAll(_response.getPedido_pagos());
        }

        // Client name order: with a client in the response, the text comes from the local client
        // found by its CUIT, and is left unchanged if none is found. Otherwise it uses
        // razon_social, then the order's cliente.
        if (mTxtCliente != null) {
            if (_response.getCliente() != null) {
                mCliente = _response.getCliente();
                // Writes the response client's nombre onto the order's cliente field before the
                // text view is filled.
                _response.getPedido().setCliente(StringHelper.getValue(mCliente.getNombre()));
                Cliente tmpCliente = getClienteByCuit(mCliente.getCuit());
                if (tmpCliente != null) {
                    mTxtCliente.setText(StringHelper.getValue(tmpCliente.getNombre_completo()));
                }
            } else if (!StringHelper.isEmpty(mPedido.getRazon_social())) {
                mTxtCliente.setText(StringHelper.getValue(mPedido.getRazon_social()));
            } else if (!StringHelper.isEmpty(mPedido.getCliente())) {
                mTxtCliente.setText(StringHelper.getValue(mPedido.getCliente()));
            }

            // The CUIT is read from mPedido at tap time, so the lookup follows the latest stored
            // order.
            mTxtCliente.setOnClickListener(v -> {
                showClientDetailByCuit(mPedido.getCuit());
            });
        }

        // Seller name fallback: the order's vendedor_nombre, then the response seller's nombre,
        // then the response order's vendedor_nombre. The first non-empty value is written back
        // onto the order.
        String vendedorName = mPedido.getVendedor_nombre();
        if (StringHelper.isEmpty(vendedorName) && _response.getVendedor() != null) {
            vendedorName = _response.getVendedor().getNombre();
        }
        if (StringHelper.isEmpty(vendedorName) && _response.getPedido() != null) {
            vendedorName = _response.getPedido().getVendedor_nombre();
        }
        if (!StringHelper.isEmpty(vendedorName)) {
            Pedido pedido = _response.getPedido();
            pedido.setVendedor_nombre(vendedorName);
        }

        // The block below runs only when the response has an order, and each field is set only if
        // its view exists.
        if (_response.getPedido() != null) {
            mPedidoDetalle = _response.getPedido();

            setTextIfExist(mTxtPedidoNro,""+ StringHelper.getValue(String.valueOf(mPedidoDetalle.getId())));


            // A tap on the container passes the current mPedidoDetalle and the container view to
            // showAdditionalInfo.
            if (mTxtPedidoNro != null && mRelativeContainer != null)
            mRelativeContainer.setOnClickListener(v -> {
                Pedido pedido = mPedidoDetalle;
                showAdditionalInfo(pedido,mRelativeContainer);
            });

            // The amount prefers precio_total_usd, formatted through formatAmount, and falls back
            // to total_usd shown as given. A value that parses below zero, such as "-150.5", turns
            // the text red. Text that cannot be parsed throws, and the catch leaves the colour as
            // it was.
            if (mTxtMonto != null) {
                if (!StringHelper.isEmpty(mPedidoDetalle.getPrecio_total_usd())) {

                    mTxtMonto.setText("USD "+StringHelper.formatAmount(mPedidoDetalle.getPrecio_total_usd()));

                    try{
                        if(Double.parseDouble(mPedidoDetalle.getPrecio_total_usd()) < 0){
                            mTxtMonto.setTextColor(getResources().getColor(R.color.red));
                        }
                    }catch (Exception e){
                        //Nothing
                    }


                }
                else if(!StringHelper.isEmpty(mPedido.getTotal_usd())){
                    mTxtMonto.setText("USD "+mPedido.getTotal_usd());

                    try{
                        if(Double.parseDouble(mPedido.getTotal_usd()) < 0){
                            mTxtMonto.setTextColor(getResources().getColor(R.color.red));
                        }
                    }catch (Exception e){
                        //Nothing
                    }
                }
            }
            if(mTxtFecha != null){
                mTxtFecha.setText(mPedidoDetalle.getFecha());
            }
            // The confirmation date shows fecha_dolar, or "N/C" when that is empty.
            if(mTxtFechaConfirmado != null){
                if(!StringHelper.isEmpty(mPedidoDetalle.getFecha_dolar())){
                    mTxtFechaConfirmado.setText(mPedidoDetalle.getFecha_dolar());
                }else{
                    mTxtFechaConfirmado.setText("N/C");
                }
            }
            // The string "0000-00-00" marks an order with no delivery date and is shown as "N/E".
            // compareTo returning 0 means the two strings are equal.
            if(mTxtFechaEntregado != null){
                if(mPedidoDetalle.getFecha_entregado().compareTo("0000-00-00") == 0){
                    mTxtFechaEntregado.setText("N/E");
                }else{
                    mTxtFechaEntregado.setText(mPedidoDetalle.getFecha_entregado());
                }
            }


            if(mTxtFormaPago != null)
                mTxtFormaPago.setText(mPedidoDetalle.getForma_pago());

            if(mTxtTipoCuenta != null){
                mTxtTipoCuenta.setText(mPedidoDetalle.getTipo_precio());
                setTextColor(mTxtTipoCuenta,"KEY_ACCOUNT_TYPE");
            }

            // The exchange rate is formatted by formatAmount and given a "$" prefix, while the
            // amounts above use a "USD " prefix.
            if(mTxtUsdCotizacion != null)
                mTxtUsdCotizacion.setText("$"+StringHelper.formatAmount(mPedidoDetalle.getCotizacion_dolar()));

            if(mTxtFormaEntrega != null)
                mTxtFormaEntrega.setText(mPedidoDetalle.getForma_entrega());

            if(mTxtNotas != null)
                mTxtNotas.setText(mPedidoDetalle.getComentarios());

            // The seller view prefers the response seller's usuario and falls back to the order's
            // vendedor.
            if (mTxtVendedor != null) {
                if (_response.getVendedor() != null) {
                    mTxtVendedor.setText(StringHelper.getValue(_response.getVendedor().getUsuario()));
                } else if (!StringHelper.isEmpty(mPedido.getVendedor())) {
                    mTxtVendedor.setText(StringHelper.getValue(mPedido.getVendedor()));
                }
            }

            // The total, registered and pending payment figures all go through
            // StringHelper.formatAmount.
            if(mTxtTotalPayment != null) {
                mTxtTotalPayment.setText(
                        StringHelper.formatAmount(mPedidoDetalle.getPrecio_total_usd())
                );
            }

            if(mTxtRegisteredPayments != null) {
                mTxtRegisteredPayments.setText(StringHelper.formatAmount(mPedidoDetalle.getPagos_registrados_usd()));
            }
            if(mTxtPendingPayments != null) {
                mTxtPendingPayments.setText(StringHelper.formatAmount(mPedidoDetalle.getPagos_pendientes_usd()));
            }

            // When pedido_entregado is "1", the delivered-date row is shown and filled. Any other
            // value leaves the row as it was, hidden or shown by an earlier run.
            if(mRelativeContainer != null && mTxtFechaEntregado != null){
                if(mPedidoDetalle.getPedido_entregado().compareTo("1")==0){
                    setVisibilityIfExist(mLinearFechaEntregado,View.VISIBLE);
                    mTxtFechaEntregado.setText(mPedidoDetalle.getFecha_entregado());
                }
            }


        }
        // Runs after the fields are stored, because the icon and type steps read mPedido and the
        // stored lists.
        setIconIndicators(_response.getPedido());
        showRecycler(_response.getPedido_productos());
        showRecyclerIconTypes();
        hideProgressInit();
    }

    /**
     * True when any one of the three flags is exactly 1. For example, client 0, order 0 and
     * general 1 give true. Any other number, such as 2, counts as not set.
     */
    @Override
    public boolean isIncobrable(Pedido pedido){
        return pedido.getCliente_incobrable() == 1 || pedido.getPedido_incobrable() == 1
                || pedido.getIncobrable() == 1;
    }

    /**
     * Turns the order's flags into indicator looks: a flag equal to 1 picks the white icon on a
     * coloured background, and anything else picks the plain icon on white. A pedido of null does
     * nothing.
     */
    private void setIconImageIndicators(Pedido pedido){
        if(pedido != null){



            // Uncollectible orders show the warning row, tint the master container, and disable
            // the barcode and truck icons so they stop taking taps.
            if (isIncobrable(mPedido)) {
                setVisibilityIfExist(mRelativeIncobrable,View.VISIBLE);

                // Only the order-level flag changes the label text. A client-level or general flag
                // keeps the layout's default text.
                if (mPedido.getPedido_incobrable() == 1) {
                    mTxtIncobrable.setText(R.string.item_pedido_incobrable);
                }

                if (mRelativeContainerMaster != null) {
                    mRelativeContainerMaster.setBackgroundColor(getResources().getColor(R.color.Uncollectible));
                }
                if (mLinearCashAmount != null) {
                    mLinearCashAmount.setBackgroundColor(getResources().getColor(R.color.Uncollectible));
                }
                if (mImgBarcodeIndicatorBig != null) {
                    mImgBarcodeIndicatorBig.setEnabled(Boolean.FALSE);
                }
                if (mImgTruckIndicatorBig != null) {
                    mImgTruckIndicatorBig.setEnabled(Boolean.FALSE);
                }
            }

            if (mImgCheckIndicatorBig != null) {

                if (pedido.getConfirmado() == 1) {

                    ResourcesHelper.changeImage(mImgCheckIndicatorBig,
                            R.drawable.ic_check_indicator_white_big,
                            getResources().getDrawable(R.drawable.check_indicator_background),
                            this);

                } else {
                    ResourcesHelper.changeImage(mImgCheckIndicatorBig,
                            R.drawable.ic_check_indicator_big,
                            getResources().getDrawable(R.drawable.white_background),
                            this);
                }
            }

            if (mImgBarcodeIndicatorBig != null) {

                if (pedido.getArmado() == 1) {

                    ResourcesHelper.changeImage(mImgBarcodeIndicatorBig,
                            R.drawable.ic_barcode_indicator_white_big,
                            getResources().getDrawable(R.drawable.truck_indicator_background),
                            this);

                } else {
                    ResourcesHelper.changeImage(mImgBarcodeIndicatorBig,
                            R.drawable.ic_barcode_indicator_big,
                            getResources().getDrawable(R.drawable.white_background),
                            this);
                }
            }

            if (mImgPrintIndicatorBig != null) {

                if (pedido.getImpreso() == 1) {
                    ResourcesHelper.changeImage(mImgPrintIndicatorBig,
                            R.drawable.ic_print_indicator_white_big,
                            getResources().getDrawable(R.drawable.truck_indicator_background),
                            this);
                } else {
                    ResourcesHelper.changeImage(mImgPrintIndicatorBig,
                            R.drawable.ic_print_indicator_big,
                            getResources().getDrawable(R.drawable.white_background),
                            this);
                }
            }

            if (mImgTruckIndicatorBig != null) {
                /*Show truck indicators*/
                if (pedido.getEntregado() == 1) {
                    ResourcesHelper.changeImage(mImgTruckIndicatorBig,
                            R.drawable.ic_truck_indicator_white_big,
                            getResources().getDrawable(R.drawable.truck_indicator_background),
                            this);

                } else {
                    ResourcesHelper.changeImage(mImgTruckIndicatorBig,
                            R.drawable.ic_truck_indicator_big,
                            getResources().getDrawable(R.drawable.white_background),
                            this);
                }
            }

            // The photo icon is coloured only when mPedido is set and mDeliveries holds at least
            // one entry. A null or empty list gives the plain look.
            if (mImgDocumentIndicatorBig != null) {
                boolean isDelivery = false;
                if (mPedido != null) {
                    if (mDeliveries != null) {
                        if (mDeliveries.size() > 0) {
                            isDelivery = true;
                        }
                    }
                }
                if (isDelivery) {

                    ResourcesHelper.changeImage(mImgPhotoIndicatorBig,
                            R.drawable.ic_camera_white_big,
                            getResources().getDrawable(R.drawable.camera_indicator_background),
                            this);

                } else {

                    ResourcesHelper.changeImage(mImgPhotoIndicatorBig,
                            R.drawable.ic_camera_big,
                            getResources().getDrawable(R.drawable.white_background),
                            this);
                }
            }

            // Facturado equal to 1 gives the coloured document icon, and any other value gives the
            // plain one.
            if (pedido.getFacturado() == 1) {
                ResourcesHelper.changeImage(mImgDocumentIndicatorBig,
                        R.drawable.ic_document_indicator_white_big,
                        getResources().getDrawable(R.drawable.document_indicator_background),
                        this);

            } else {

                ResourcesHelper.changeImage(mImgDocumentIndicatorBig,
                        R.drawable.ic_document_indicator_big,
                        getResources().getDrawable(R.drawable.white_background),
                        this);
            }

            if (mImgCardIndicatorBig != null) {

                if (pedido.getPagado() == 1) {
                    ResourcesHelper.changeImage(mImgCardIndicatorBig,
                            R.drawable.ic_card_indicator_white_big,
                            getResources().getDrawable(R.drawable.card_indicator_background),
                            this);

                } else {

                    ResourcesHelper.changeImage(mImgCardIndicatorBig,
                            R.drawable.ic_card_indicator_big,
                            getResources().getDrawable(R.drawable.white_background),
                            this);
                }

                // This check runs after the pagado branch and replaces its result. A verified
                // order therefore shows the card icon on the check background whether it is paid
                // or not.
                if (pedido.getVerificado() == 1) {
                    ResourcesHelper.changeImage(mImgCardIndicatorBig,
                            R.drawable.ic_card_indicator_white_big,
                            getResources().getDrawable(R.drawable.check_indicator_background),
                            this);

                }
            }
        }
    }

    /**
     * Lays out the order's type icons in a grid: one column for zero or one icon, two for more.
     * For example, three icons give two columns. getImgTypeByOrder is called twice, once to count
     * and once to supply the adapter's data.
     */
    private void showRecyclerIconTypes(){
        if(mRecyclerImgTypes != null){
            mRecyclerImgTypes.setHasFixedSize(true);
            int cols = 1;
            if(ResourcesHelper.getImgTypeByOrder(getApplicationContext(),mPedido).size() > 1){
                cols = 2;
            }
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(),cols);
            // Reverse layout fills the grid starting from the end instead of from the top.
            gridLayoutManager.setReverseLayout(Boolean.TRUE);
            mRecyclerImgTypes.setLayoutManager(gridLayoutManager);

            mIconTypeAdapter =
                    new IconTypeOrderAdapter(ResourcesHelper.getImgTypeByOrder(getApplicationContext(),mPedido),this);
            mRecyclerImgTypes.setAdapter(mIconTypeAdapter);

            // icon clicks are ignored
            mIconTypeAdapter.mCallBack = (drawable, view) -> {
            };
        }
    }

    /**
     * Reads mPedido, so it only works after showDetails has stored an order.
     */
    public void showIconOrder(){

        // The flags are strings, and only "1" shows an icon. This method never hides an icon, so
        // one shown earlier stays visible. A null devolucion counts as not set; any other null
        // flag throws.
        if(mPedido.getMuestras().compareTo("1") == 0)
            setVisibilityIfExist(mImgMuestras,View.VISIBLE);
        if(mPedido.getVerticales().compareTo("1") == 0)
            setVisibilityIfExist(mImgVerticales,View.VISIBLE);
        if(mPedido.getHerrajes().compareTo("1") == 0)
            setVisibilityIfExist(mImgHerrajes,View.VISIBLE);
        if(mPedido.getTelas().compareTo("1") == 0)
            setVisibilityIfExist(mImgTelas,View.VISIBLE);
        if("1".equals(mPedido.getDevolucion()))
            setVisibilityIfExist(mImgDevolucion,View.VISIBLE);
    }

    /**
     * The barcode, check, print and truck icons close the screen. The card icon shows progress and
     * opens payments, without hiding progress here. The document icon wraps its call in show and
     * hide progress. Any other id goes to the base class.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBarcodeIndicatorBig:
            case R.id.imgCheckIndicatorBig:
            case R.id.imgPrintIndicatorBig:
            case R.id.imgTruckIndicatorBig:
                finish();
                break;
            case R.id.imgCardIndicatorBig:
                showProgress();
                goToPayments(false);
                break;
            case R.id.imgDocumentIndicatorBig:
                showProgress();
                goToDocuments(false);
                hideProgress();
                break;
            case R.id.imgNotesIndicatorBig:
                // Starts as an empty list, so the notes screen gets an empty list when the
                // response or its notes are null.
                List nota = new ArrayList<>();
                if (mPedidoDetalleResponse != null)
                    if(mPedidoDetalleResponse.getNotas() != null) {
                        nota = mPedidoDetalleResponse.getNotas();
                    }
                Bundle bundle = new Bundle();
                bundle.putParcelable("ORDER", mPedido);
                bundle.putParcelableArrayList("KEY_ORDER_NOTES", new ArrayList<>(nota));
                IntentHelper.goToPedidoNotas(this,bundle);
                break;
            default:
                super.onClick(v);
                break;
        }

    }


    /**
     * Redraws the stored response on each resume, for example after returning from the payments
     * screen. Before any response is stored, nothing is drawn.
     */
    @Override
    public void onResume() {

        super.onResume();

        if (mPedidoDetalleResponse != null)
            showDetails(mPedidoDetalleResponse);
    }
}
