/*
 * Base activity for an order detail screen; it loads one order, fills a header with its totals,
 * client, seller and status icons, and routes taps on those parts to the payment, document, photo,
 * note and confirmation flows. On onResume the order comes from the launching intent: either a
 * ready PedidoDetalleResponse is shown at once, or getPedidoDetalle fetches it by id through
 * OrderController. showDetails stores the response, runs any one-shot redirect action passed in
 * the intent, then fills the views, sets the icons in setIconIndicators and calls the showRecycler
 * hook for subclasses. Confirming or unconfirming goes from onClick through checkIfCanAdminOrder,
 * pedidoSemaforo and changeAttrStatus, and ends in updateEntrega, which edits mPedido in place and
 * redraws the icons. The four mIs*Complete flags are shared with subclasses, and the progress
 * views are hidden only once all four are true.
 */
package com.norlezo.ventas.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.PedidoDetalleResponse;
import com.norlezo.ventas.api.response.PedidoSemaforoResponse;
import com.norlezo.ventas.api.response.UpdatePedidoResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.interfaces.PdfDownloadInterface;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Contacto;
import com.norlezo.ventas.model.entity.Delivery;
import com.norlezo.ventas.model.entity.Nota;
import com.norlezo.ventas.model.entity.Pago;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.entity.Producto;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.PopupArmedOrder;
import com.norlezo.ventas.view.PopupConfirmOrder;
import com.norlezo.ventas.view.PopupSendEmail;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

/**
 * The view lookups run right after super.onCreate, so the layout has to be in place by then. Many
 * views are null-checked or bound through setListenerIfExists because a subclass layout may leave
 * them out.
 */
public class BaseDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The latest detail response. showDetails sets it and onActivityResult replaces it after notes
     * are edited. The notes icon reads it, and it is passed on to the image screen.
     */
    public PedidoDetalleResponse mPedidoDetalleResponse;
    /**
     * Kept in a field so that the delayed show runnable and the confirm callback in
     * changeAttrStatus reach the same popup instance.
     */
    private PopupConfirmOrder mPopupConfirmOrder;

    //Vistas del layout de Pedido Detalle
    public Pedido mPedidoDetalle;
    /**
     * The working order. onResume takes it from the intent, each load replaces it with the
     * response's order, and updateAttOrder edits it in place. It is what gets passed in every
     * bundle this class builds.
     */
    public Pedido mPedido;
    /**
     * Read only by the KEY_PAGO_DETALLE_ACTION redirect, which does nothing while this is null.
     */
    public Pago mPago;
    /**
     * Product lines of the order, handed to PopupConfirmOrder. A response with a null or empty
     * product list leaves the previous value here.
     */
    public List<Producto> mProducts;
    private RelativeLayout mRelativeTotal;
    private RelativeLayout mRelativePayments;
    private RelativeLayout mRelativePendings;
    private RelativeLayout mRelativeContainer;
    private TextView mTxtCliente;
    private TextView mTxtTotalPayment;
    private LinearLayout mLinearCashAmount;
    public TextView mTxtMonto;
    private TextView mTxtPedidoNro;
    private TextView mTxtRegisteredPayments;
    private TextView mTxtPendingPayments;
    private TextView mTxtVendedor;
    private TextView mTxtTipoEntrega;
    private TextView mTxtColorState;
    private TextView mTxtTipoPrecio;
    private TextView mTxtTipoVenta;
    private TextView mTxtIncobrable;
    public ImageView mImgMuestras;
    public ImageView mImgNotesIndicatorBig;
    public ImageView mImgPrintIndicatorBig;
    public ImageView mImgBarcodeIndicatorBig;
    public ImageView mImgPhotoIndicatorBig;
    public ImageView mImgCheckIndicatorBig;
    public ImageView mImgDocumentIndicatorBig;
    public ImageView mImgCardIndicatorBig;
    public ImageView mImgTruckIndicatorBig;
    public ImageView mImgTelas;
    public ImageView mImgHerrajes;
    public ImageView mImgVerticales;
    public ImageView mImgDevolucion;

    /**
     * These completion flags gate checkIfAllDataDocumentsComplete. In this class only showDetails
     * sets one of them (mIsHeaderComplete), so the other three must be set to true elsewhere
     * before the wait views go away.
     */
    public boolean mIsFacturasComplete = false;
    public boolean mIsRemitosComplete = false;
    public boolean mIsRecibosComplete = false;
    public boolean mIsHeaderComplete = false;
    /**
     * When true, onResume skips reading the intent and reloading, so the screen keeps what it
     * already shows.
     */
    public boolean hasPreviousAction;

    private Activity mActivity = this;

    /**
     * Shown, and its container and amounts painted with the Uncollectible color, only when
     * setIconIndicators finds the order uncollectible.
     */
    private RelativeLayout mRelativeIncobrable;
    private RelativeLayout mRelativeContainerMaster;

    private ProgressBar mProgress;
    private Cliente mCliente;
    /**
     * Delivery photos from the last showDetails. It is never null afterwards, because a missing
     * list becomes an empty one.
     */
    private List<Delivery> mPedidoFotos;
    /**
     * Set only by getPedidoDetalle, and only when the response has at least one delivery photo.
     * The photo and truck taps also open the gallery when only this list has items.
     */
    private List<Delivery> mFotosEntrega;
    /**
     * Payments from the last response. It is rebuilt only when the response has at least one
     * payment, so it stays null or keeps the older list otherwise.
     */
    private List<Pago> mPagos;
    /**
     * One-shot action taken from the intent's KEY_PEDIDO_ACTION extra. showDetails consumes it and
     * clears it.
     */
    private String mRedirect;

    /**
     * Hidden whenever cantAddOrDeleteProduct reports that the order cannot change its products.
     */
    private FloatingActionButton mFabAddProduct;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        mImgNotesIndicatorBig = (ImageView) findViewById(R.id.imgNotesIndicatorBig);
        mTxtTotalPayment = (TextView) findViewById(R.id.txtTotalPayment);
        mTxtRegisteredPayments = (TextView) findViewById(R.id.txtRegisteredPayments);
        mTxtPendingPayments = (TextView) findViewById(R.id.txtPendingPayments);
        mRelativeContainer = (RelativeLayout) findViewById(R.id.relativeContainer);
        mTxtTipoPrecio = (TextView) findViewById(R.id.txtTipoPrecio);
        mTxtTipoVenta = (TextView) findViewById(R.id.txtTipoVenta);
        mTxtColorState = (TextView) findViewById(R.id.txtColorState);
        mProgress=(ProgressBar) findViewById(R.id.progress);
        mRelativeIncobrable = findViewById(R.id.relative_Incobrable);
        mRelativeContainerMaster =  findViewById(R.id.relativeContainerMaster);
        mLinearCashAmount =  findViewById(R.id.linearAmounts);
        mTxtIncobrable =  findViewById(R.id.txt_Incobrable);
        mImgMuestras=findViewById(R.id.imgMuestras);
        mImgTelas=findViewById(R.id.imgTelas);
        mImgHerrajes=findViewById(R.id.imgHerrajes);
        mImgVerticales=findViewById(R.id.imgVerticales);
        mImgDevolucion=findViewById(R.id.imgDevolucion);
        mTxtTipoEntrega=(TextView) findViewById(R.id.txtTipoEntrega);
        mFabAddProduct=findViewById(R.id.fabAddProduct);
        // Each tap on these views arrives in onClick below. setListenerIfExists is used because a
        // layout may not contain the view.
        setListenerIfExists(mRelativeTotal, this);
        setListenerIfExists(mRelativePayments, this);
        setListenerIfExists(mRelativePendings, this);
        setListenerIfExists(mImgBarcodeIndicatorBig, this);
        setListenerIfExists(mImgPrintIndicatorBig, this);
        setListenerIfExists(mImgTruckIndicatorBig, this);
        setListenerIfExists(mImgCardIndicatorBig, this);
        setListenerIfExists(mImgCheckIndicatorBig, this);
        setListenerIfExists(mImgNotesIndicatorBig, this);
        setListenerIfExists(mImgDocumentIndicatorBig, this);
        setListenerIfExists(mImgPhotoIndicatorBig, this);
    }


    /**
     * Fetches the full order detail for mPedido's id. showProgress only decides whether the
     * spinner appears first; on success the UI work is posted to the main thread, and showDetails
     * later hides the spinner.
     */
    public void getPedidoDetalle(boolean showProgress) {
        if (showProgress) {
            mProgress.setVisibility(View.VISIBLE);
        }

        // The callback can run off the main thread, which is why the success and failure paths
        // wrap view work in runOnUiThread.
        OrderController.getInstance().onGetPedidoDetalle(UserController.getInstance().getUser(), String.valueOf(mPedido.getId()), new SMResponse<PedidoDetalleResponse>() {
            @Override
            public void onSuccess(PedidoDetalleResponse response, int httpCode) {
                if (response != null) {
                    // checkErrors flags a session problem; the user is sent to log in again and
                    // nothing is shown.
                    if (checkErrors(response.getError())) {
                        reLogin();
                        return;
                    }

                    // Any other error text is shown as a toast, and the screen closes instead of
                    // showing a partial order.
                    if (!StringHelper.isEmpty(response.getError())) {
                        runOnUiThread(() -> {
                            DialogHelper.showTopToast(BaseDetailActivity.this, response.getError(), AlertType.ErrorType.getValue());
                            finish();
                        });
                    } else {
                        runOnUiThread(() -> {
                            if (response != null) {
                                mPedido = response.getPedido();
                                // Products and delivery photos are copied into new lists before
                                // showDetails runs, so later edits to them do not touch the
                                // response's lists.
                                if(response.getPedido_productos()!=null)
                                    mProducts=new ArrayList<>(response.getPedido_productos());

                                if(response.getFotos_entrega()!=null && response.getFotos_entrega().size()>0)
                                    mFotosEntrega=new ArrayList<>(response.getFotos_entrega());

                                showDetails(response);
                            }
                        });
                    }
                }
            }

            // On a network failure the spinner is hidden and a retry dialog repeats the same call
            // with the same showProgress value.
            @Override
            public void onFailure(IOException e, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(BaseDetailActivity.this, view ->
                            getPedidoDetalle(showProgress));
                });
            }
        });
    }


    /**
     * Fills the screen from one detail response. A pending redirect runs first and can end the
     * method early. Then the client, seller, amounts, delivery type and status dot are filled,
     * followed by the icons, the product hook and the completion check.
     */
    private void showDetails(PedidoDetalleResponse response) {
        this.mPedidoDetalleResponse = response;

        // Payments are only replaced when the response carries some. An empty list keeps whatever
        // mPagos held before.
        if(mPedidoDetalleResponse.getPedido_pagos()!=null && mPedidoDetalleResponse.getPedido_pagos().size()>0){
            mPagos=new ArrayList<>();
            mPagos.addAll(mPedidoDetalleResponse.getPedido_pagos());
        }

        //Si es que recibimos un valor y no se ha realizado ninguna acción...
        if(mRedirect!=null && !StringHelper.isEmpty(mRedirect)){
            Bundle bundle=new Bundle();
            // Each case of this switch acts on mPedido as it stands. For the confirm action that
            // means before setIconIndicators has run in this call.
            switch(mRedirect){
                // Before opening payments, a missing seller name is filled from the response's
                // seller in upper case, so the payment screen receives a named seller.
                case "KEY_ACTION_PAYMENT":
                    if (StringHelper.isEmpty(mPedido.getVendedor_nombre())) {
                        if (response.getVendedor() != null)
                            mPedido.setVendedor_nombre(response.getVendedor().getNombre().toUpperCase());
                    }

                    goToPayments(true);
                    break;
                // Opens the product entry screen for result with REQUEST_ALTA_PRODUCTO; the order
                // travels under the key ORDER.
                case "KEY_ACTION_ADD_PRODUCT":
                    bundle.putParcelable("ORDER",mPedido);
                    IntentHelper.goToPedidoDetalleWithParams(this,bundle,Constantes.REQUEST_ALTA_PRODUCTO);
                    break;
                case "KEY_ACTION_FAST_PAYMENT":
                    goToPayments(true);
                    break;
                case "KEY_ACTION_DOCUMENT":
                    goToDocuments(true);
                    break;
                // Runs the same path as a user tap on the check icon, including the minimum amount
                // checks in onClick.
                case "KEY_ACTION_CONFIRM_ORDER":
                    mImgCheckIndicatorBig.callOnClick();
                    break;
                // Opens the detail of one payment and closes this screen. Without mPago nothing
                // happens, but the redirect is still cleared below.
                case "KEY_PAGO_DETALLE_ACTION":
                    if(mPago!=null){
                        bundle.putParcelable("KEY_PEDIDO_ID",mPedido);
                        bundle.putParcelable("KEY_PAYMENT",mPago);
                        bundle.putParcelable("KEY_CLIENTE", mCliente);
                        IntentHelper.goToPaymentDetailsWithParams(this,bundle);
                        finish();
                    }

                    break;
            }

            // La acción de redirección solo debe ejecutarse una vez;
            // salvo al confirmar el pedido, no se continúa cargando el detalle
            if(mRedirect.compareTo("KEY_ACTION_CONFIRM_ORDER")==0){
                mRedirect=null;
            }else{
                mRedirect=null;
                return;
            }
        }

        // The full name from getClienteByCuit is preferred. The response's short name is used when
        // that lookup fails or has no full name. The short name is also copied into the order's
        // cliente field.
        if (response.getCliente() != null && mTxtCliente != null) {
            mCliente = response.getCliente();
            response.getPedido().setCliente(StringHelper.getValue(mCliente.getNombre()));
            Cliente clienteCuit = getClienteByCuit(mCliente.getCuit());
            if (clienteCuit != null && !StringHelper.isEmpty(clienteCuit.getNombre_completo())) {
                mTxtCliente.setText(StringHelper.getValue(clienteCuit.getNombre_completo()));
            } else {
                mTxtCliente.setText(StringHelper.getValue(mCliente.getNombre()));
            }
        }

        // A seller name is only filled in when the order lacks one and the response's seller has a
        // non-empty name.
        if(StringHelper.isEmpty(response.getPedido().getVendedor_nombre())){
            if(response.getVendedor()!=null){
                if(!StringHelper.isEmpty(response.getVendedor().getNombre()))
                    response.getPedido().setVendedor_nombre(StringHelper.getValue(response.getVendedor().getNombre()));
            }
        }

        //Tipos de Venta
        if (response.getPedido() != null) {
            // mPedidoDetalle keeps the order drawn in the header. The click listener on the
            // container reads it later.
            mPedidoDetalle = response.getPedido();
            setTextIfExist(mTxtPedidoNro, "" + StringHelper.getValue(String.valueOf(mPedidoDetalle.getId())));
            // A negative USD total turns the amount red and hides the status dot. For example,
            // "-150.5" parses to -150.5 and takes this branch. A missing or non-numeric total
            // throws, the exception is ignored, and the default color stays.
            try{
                if(Double.valueOf(mPedidoDetalle.getPrecio_total_usd())<0){
                    mTxtMonto.setTextColor(getResources().getColor(R.color.red));
                    setVisibilityIfExist(mTxtColorState,View.GONE);
                }
            }catch (Exception e){

            }

            // The seller line shows the seller's user name, not the display name filled in above.
            if (response.getVendedor() != null)
                mTxtVendedor.setText(StringHelper.getValue(response.getVendedor().getUsuario()));
            // Payment totals, price type and sale type are redrawn from this order; see
            // refreshPaymentResume.
            refreshPaymentResume(mPedidoDetalle);

            if (mTxtTipoEntrega != null)
                mTxtTipoEntrega.setText(getOrderDeliveryType(response.getPedido(),getApplicationContext()));

            // Failed orders hide the status dot. Otherwise the dot takes the order's semaphore
            // color.
            if(mTxtColorState!=null){
                if(!mPedido.isFailure())
                    ResourcesHelper.changeDrawableColor(mTxtColorState, R.drawable.order_info_state, mPedidoDetalle.getSemaforo());
                else
                    setVisibilityIfExist(mTxtColorState,View.GONE);
            }
            if (mTxtTipoPrecio != null)
                setTextColor(mTxtTipoPrecio, "KEY_ACCOUNT_TYPE");

            // Tapping the header container opens the extra order information for the order drawn
            // in this call.
            if(mRelativeContainer!=null)
                mRelativeContainer.setOnClickListener(v -> {
                    showAdditionalInfo(mPedidoDetalle, mRelativeContainer);
                });

        }
        // The photo list is always rebuilt, even when empty, so setIconIndicators and the photo
        // taps can rely on it being non-null.
        mPedidoFotos = response.getFotos_entrega() != null ? new ArrayList<>(response.getFotos_entrega()) : new ArrayList<>();
        setIconIndicators(response.getPedido());

        // Products are replaced only when the response has at least one; showRecycler still gets
        // the raw list, null or empty included.
        if(response.getPedido_productos()!=null && response.getPedido_productos().size()>0)
            mProducts=new ArrayList<>(response.getPedido_productos());

        showRecycler(response.getPedido_productos(),response.getPedido());
        // The header is now complete; the wait views hide only if the other three data sets have
        // also finished.
        mIsHeaderComplete = true;
        checkIfAllDataDocumentsComplete();

        // Shown last, after the header is filled, so the contacts prompt appears over a loaded
        // screen.
        showDialogContacs();

        hideProgressInit();
    }

    /**
     * Hook for subclasses to draw the product list. It does nothing here, so a plain
     * BaseDetailActivity shows no products.
     */
    protected void showRecycler(List<Producto> pedido_productos, Pedido pedido){

    }

    /**
     * Offers to open the client's contacts when the client's contactos_alerta text contains "1"
     * anywhere. "1", "10" and "21" all qualify, while null or "0" do not. The button opens
     * contacts for the client found by the order's CUIT.
     */
    private void showDialogContacs() {
        if (mCliente != null && mCliente.getContactos_alerta() != null && mCliente.getContactos_alerta().contains("1")) {
            DialogHelper.createConfirmationMessageWithPopup(BaseDetailActivity.this, getResources().getString(R.string.contactos_title), getResources().getString(R.string.contactos_body), getResources().getString(R.string.contactos_buttom), getResources().getString(R.string.contactos_close), v -> {
                Bundle bundle = new Bundle();
                getClienteByCuit(mPedido.getCuit());

                bundle.putParcelable("KEY_CLIENTE", getClienteByCuit(mPedido.getCuit()));
                IntentHelper.goToContactos(BaseDetailActivity.this, bundle);
            }, getResources().getColor(R.color.orange), getResources().getColor(R.color.gray80));
        }
    }

    /**
     * Writes the order's totals into whichever summary views the layout has. Amounts go through
     * StringHelper.formatAmount.
     */
    public void refreshPaymentResume(Pedido pedido) {
        if (mTxtTotalPayment != null)
            mTxtTotalPayment.setText(StringHelper.formatAmount(pedido.getPrecio_total_usd()));
        if (mTxtRegisteredPayments != null)
            mTxtRegisteredPayments.setText(StringHelper.formatAmount(pedido.getPagos_registrados_usd()));
        if (mTxtTipoPrecio != null)
            mTxtTipoPrecio.setText(pedido.getTipo_precio());
        // The sale type gets its first letter upper-cased; for example, "contado" becomes
        // "Contado". The empty check keeps substring from running on an empty string.
        if (mTxtTipoVenta != null && !StringHelper.isEmpty(pedido.getTipo_venta()))
            mTxtTipoVenta.setText(pedido.getTipo_venta().substring(0, 1).toUpperCase() + pedido.getTipo_venta().substring(1));
        if (mTxtPendingPayments != null)
            mTxtPendingPayments.setText(StringHelper.formatAmount(pedido.getPagos_pendientes_usd()));
    }


    /**
     * Draws every status icon from the order's flags. As a rule, a value of 1 shows a white icon
     * on a colored background and anything else shows the plain icon on white. The feature badges
     * and the add-product button are set after the null guard.
     */
    public void setIconIndicators(Pedido pedido) {
        if (pedido != null) {
            // The uncollectible check reads mPedido, not the pedido argument. When it matches, the
            // barcode and truck icons are disabled so they cannot be tapped.
            if (isIncobrable(mPedido)) {
                setVisibilityIfExist(mRelativeIncobrable, View.VISIBLE);
                // The uncollectible text is only replaced when pedido_incobrable is 1; otherwise
                // the layout's own text stays.
                if (mPedido.getPedido_incobrable() == 1) {
                    mTxtIncobrable.setText(R.string.item_pedido_incobrable);
                }
                mRelativeContainerMaster.setBackgroundColor(getResources().getColor(R.color.Uncollectible));
                mLinearCashAmount.setBackgroundColor(getResources().getColor(R.color.Uncollectible));
                if (mImgBarcodeIndicatorBig != null) mImgBarcodeIndicatorBig.setEnabled(false);
                if (mImgTruckIndicatorBig != null) mImgTruckIndicatorBig.setEnabled(false);
            }

            // An order that cannot be confirmed and is not confirmed gets the gray icon, unless
            // the user is in the order-confirming group.
            if(pedido.getPuede_confirmar()==0
                    && pedido.getConfirmado()==0
                    && !isPedidosConfirmar()){
                ResourcesHelper.changeImage(mImgCheckIndicatorBig, R.drawable.ic_no_confirmable, getResources().getDrawable(R.drawable.check_indicator_background_gray), this);
            }else{
                // Confirmed orders get the filled check. Failed or unconfirmed orders get the
                // plain check, and any other confirmado value leaves the icon as it was.
                if (mImgCheckIndicatorBig != null) {
                    if (pedido.getConfirmado() == 1)
                        ResourcesHelper.changeImage(mImgCheckIndicatorBig, R.drawable.ic_check_indicator_white_big, getResources().getDrawable(R.drawable.check_indicator_background), this);
                    else if (pedido.isFailure())
                        ResourcesHelper.changeImage(mImgCheckIndicatorBig, R.drawable.ic_check_indicator_big, getResources().getDrawable(R.drawable.white_background), this);
                    else if(pedido.getConfirmado()==0)
                        ResourcesHelper.changeImage(mImgCheckIndicatorBig, R.drawable.ic_check_indicator_big, getResources().getDrawable(R.drawable.white_background), this);

                }
            }

            if (mImgBarcodeIndicatorBig != null) {
                if (pedido.getArmado() == 1)
                    ResourcesHelper.changeImage(mImgBarcodeIndicatorBig, R.drawable.ic_barcode_indicator_white_big, getResources().getDrawable(R.drawable.truck_indicator_background), this);
                else
                    ResourcesHelper.changeImage(mImgBarcodeIndicatorBig, R.drawable.ic_barcode_indicator_big, getResources().getDrawable(R.drawable.white_background), this);
            }

            // Three states: no notes shows the plain icon, notes without any alert text use the
            // truck background, and at least one note with alert text uses the camera background.
            // The loop stops at the first alert found.
            if(mImgNotesIndicatorBig!=null){
                boolean hasAlert=false;

                if (mPedidoDetalleResponse!=null && mPedidoDetalleResponse.getNotas()!=null && mPedidoDetalleResponse.getNotas().size()>0){
                    hasAlert=false;
                    for(Nota nota:mPedidoDetalleResponse.getNotas()){
                        if(!StringHelper.isEmpty(nota.getAlerta())){
                            hasAlert=true;
                            break;
                        }
                    }
                    if (!hasAlert)
                        ResourcesHelper.changeImage(mImgNotesIndicatorBig, R.drawable.ic_notes_indicator_white, getResources().getDrawable(R.drawable.truck_indicator_background), this);
                    else{
                        ResourcesHelper.changeImage(mImgNotesIndicatorBig, R.drawable.ic_notes_indicator_white, getResources().getDrawable(R.drawable.camera_indicator_background), this);
                    }

                }else
                    ResourcesHelper.changeImage(mImgNotesIndicatorBig, R.drawable.ic_notes_indicator_big, getResources().getDrawable(R.drawable.white_background), this);
            }


            if (mImgPrintIndicatorBig != null) {
                if (pedido.getImpreso() == 1)
                    ResourcesHelper.changeImage(mImgPrintIndicatorBig, R.drawable.ic_print_indicator_white_big, getResources().getDrawable(R.drawable.truck_indicator_background), this);
                else
                    ResourcesHelper.changeImage(mImgPrintIndicatorBig, R.drawable.ic_print_indicator_big, getResources().getDrawable(R.drawable.white_background), this);
            }
            if (mImgTruckIndicatorBig != null) {
                if (pedido.getEntregado() == 1)
                    ResourcesHelper.changeImage(mImgTruckIndicatorBig, R.drawable.ic_truck_indicator_white_big, getResources().getDrawable(R.drawable.truck_indicator_background), this);
                else
                    ResourcesHelper.changeImage(mImgTruckIndicatorBig, R.drawable.ic_truck_indicator_big, getResources().getDrawable(R.drawable.white_background), this);
            }
            // Only mPedidoFotos counts here, not mFotosEntrega.
            boolean hasPhotos = mPedidoFotos != null && mPedidoFotos.size() > 0 ? true : false;
            if (mImgPhotoIndicatorBig != null) {
                if (hasPhotos)
                    ResourcesHelper.changeImage(mImgPhotoIndicatorBig, R.drawable.ic_camera_white_big, getResources().getDrawable(R.drawable.camera_indicator_background), this);
                else
                    ResourcesHelper.changeImage(mImgPhotoIndicatorBig, R.drawable.ic_camera_big, getResources().getDrawable(R.drawable.white_background), this);
            }
            if (mImgDocumentIndicatorBig != null) {
                if (pedido.getFacturado() == 1)
                    ResourcesHelper.changeImage(mImgDocumentIndicatorBig, R.drawable.ic_document_indicator_white_big, getResources().getDrawable(R.drawable.document_indicator_background), this);
                else
                    ResourcesHelper.changeImage(mImgDocumentIndicatorBig, R.drawable.ic_document_indicator_big, getResources().getDrawable(R.drawable.white_background), this);
            }
            // A verified order overrides the paid state with the check background, so a paid and
            // verified order shows the check color.
            if (mImgCardIndicatorBig != null) {
                if (pedido.getPagado() == 1)
                    ResourcesHelper.changeImage(mImgCardIndicatorBig, R.drawable.ic_card_indicator_white_big, getResources().getDrawable(R.drawable.card_indicator_background), this);
                else
                    ResourcesHelper.changeImage(mImgCardIndicatorBig, R.drawable.ic_card_indicator_big, getResources().getDrawable(R.drawable.white_background), this);

                if(pedido.getVerificado()==1){
                    ResourcesHelper.changeImage(mImgCardIndicatorBig, R.drawable.ic_card_indicator_white_big, getResources().getDrawable(R.drawable.check_indicator_background), this);
                }

            }

        }

        // This runs even when pedido is null, and it reads mPedido.
        if(mFabAddProduct!=null){
            if(cantAddOrDeleteProduct(mPedido)){
                mFabAddProduct.setVisibility(View.GONE);
            }else
                mFabAddProduct.setVisibility(View.VISIBLE);
        }

        // Feature badges compare the order's text fields with "1". They are only ever made visible
        // here, so a badge shown for an earlier state stays visible after a redraw.
        if (mImgMuestras != null){
            if(pedido.getMuestras().compareTo("1")==0)
                mImgMuestras.setVisibility(View.VISIBLE);
        }

        if (mImgVerticales != null){
            if(pedido.getVerticales().compareTo("1")==0)
                mImgVerticales.setVisibility(View.VISIBLE);
        }

        if (mImgHerrajes != null){
            if(pedido.getHerrajes().compareTo("1")==0)
                mImgHerrajes.setVisibility(View.VISIBLE);
        }

        if (mImgTelas != null){
            if(pedido.getTelas().compareTo("1")==0)
                mImgTelas.setVisibility(View.VISIBLE);
        }

        if(mImgDevolucion!=null){
            // Written as "1".equals(...), so a null devolucion simply leaves the badge hidden.
            if("1".equals(pedido.getDevolucion()))
                mImgDevolucion.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends one attribute change (att set to value) for mPedido to the server. The local order is
     * changed only when the response reports pedido_confirmado or pedido_desconfirmado as "1",
     * whatever att was sent. The icons are redrawn after that change.
     */
    public void updateEntrega(String att, String value) {
        showProgress();
        OrderController.getInstance().onUpdatePedido(UserController.getInstance().getUser(), mPedido, att, value, new SMResponse<UpdatePedidoResponse>() {
            @Override
            public void onSuccess(UpdatePedidoResponse response, int httpCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    if (response != null) {
                        if (checkErrors(response.getError())) {
                            reLogin();
                            return;
                        }

                        // The match ignores case, so "1" is the only value that passes. A response
                        // with both flags null falls through to the error branch.
                        if ((response.getPedido_confirmado() != null && response.getPedido_confirmado().compareToIgnoreCase("1") == 0)
                                || response.getPedido_desconfirmado() != null && response.getPedido_desconfirmado().compareToIgnoreCase("1") == 0) {
                            updateAttOrder(att, value);
                            setIconIndicators(mPedido);
                        } else if (!StringHelper.isEmpty(response.getError())) {
                            // The server's error text may contain HTML entities, so it is
                            // unescaped before it is shown.
                            DialogHelper.showOkMessage(BaseDetailActivity.this, StringEscapeUtils.unescapeHtml4(response.getError()));
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int httpCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    // The retry sends the same att and value again.
                    DialogHelper.reintentar(BaseDetailActivity.this, view ->
                            updateEntrega(att, value));
                });
            }
        });
    }

    /**
     * Asks the server whether the order may be confirmed right now. If puede_confirmar is not 1,
     * only the spinner is hidden.
     */
    public void pedidoSemaforo(Pedido order) {
        showProgress();

        OrderController.getInstance().onPedidoSemaforo(UserController.getInstance().getUser(), String.valueOf(order.getId()), new SMResponse<PedidoSemaforoResponse>() {
            @Override
            public void onSuccess(PedidoSemaforoResponse response, int httpCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    if (response != null) {
                        if (checkErrors(response.getError())) {
                            reLogin();
                            return;
                        }

                        if (response.getPuede_confirmar() == 1) {
                            // The confirm flow opens when the order is already confirmed (to
                            // unconfirm it), or when it is unconfirmed and the product semaphore
                            // is exactly "#090" or "#039". Any other product semaphore on an
                            // unconfirmed order shows the not-confirmable popup.
                            if ((order.getConfirmado() == 0 && !StringHelper.isEmpty(response.getSemaforo_productos()) && (response.getSemaforo_productos().compareTo("#090") == 0 || response.getSemaforo_productos().compareTo("#039") == 0))
                                    || order.getConfirmado() == 1)
                                changeAttrStatus("confirmado", getString(R.string.order_confirm_title), getString(R.string.cancel_order_title), getString(R.string.confirmar), getString(R.string.order_confirm_msg), getString(R.string.cancel_confirm), getString(R.string.cancel_order_msg), mPedido.getConfirmado());
                            else {
                                showPopupNoConfirmable();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int httpCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(BaseDetailActivity.this, view ->
                            pedidoSemaforo(order));
                });
            }
        });
    }

    /**
     * Same request as pedidoSemaforo, but used only to recolor the status dot. It shows no spinner
     * of its own, though it hides one on reply.
     */
    public void checkSemaforo(Pedido order) {
        OrderController.getInstance().onPedidoSemaforo(UserController.getInstance().getUser(), String.valueOf(order.getId()), new SMResponse<PedidoSemaforoResponse>() {
            @Override
            public void onSuccess(PedidoSemaforoResponse response, int httpCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    if (response != null) {
                        if (checkErrors(response.getError())) {
                            reLogin();
                            return;
                        }

                        if (mTxtColorState != null) {
                            ResourcesHelper.changeDrawableColor(mTxtColorState, R.drawable.order_info_state, response.getSemaforo());
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int httpCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(BaseDetailActivity.this, view ->
                            checkSemaforo(order));
                });
            }
        });
    }


    /**
     * Mirrors a server-accepted change onto mPedido. confirmado is stored as text, while the other
     * three attributes are parsed with Integer.valueOf, so their value must be numeric. Any other
     * att name changes nothing.
     */
    private void updateAttOrder(String att, String value) {
        if (att.compareTo("confirmado") == 0)
            mPedido.setPedido_confirmado(value);
        if (att.compareTo("entregado") == 0)
            mPedido.setEntregado(Integer.valueOf(value));
        if (att.compareTo("armado") == 0)
            mPedido.setArmado(Integer.valueOf(value));
        if (att.compareTo("impreso") == 0)
            mPedido.setImpreso(Integer.valueOf(value));
    }

    /**
     * The popup window is widened to full screen width after show, once its window exists.
     */
    private void showPopupArmedOrderConfirm() {
        PopupArmedOrder popupArmedOrder = new PopupArmedOrder(this, mPedido);
        popupArmedOrder.show();
        popupArmedOrder.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Opens the email popup for this order with the given contacts, stretched to full width after
     * it is shown.
     */
    public void showPopupSendEmail(List<Contacto> contactList) {
        PopupSendEmail mPopupSendEmail = new PopupSendEmail(this, contactList, mPedido, null);
        mPopupSendEmail.show();
        mPopupSendEmail.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Regular users, neither admin nor confirm-group, on an order that has not failed must pass
     * the server semaphore check first. Admins, confirm-group users and failed orders go straight
     * to the confirm or unconfirm dialog, based on the current confirmado value.
     */
    public void checkIfCanAdminOrder(Pedido order) {
        if (!order.isFailure() && !isUserAdmin() && !isPedidosConfirmar()) {
            pedidoSemaforo(order);
        } else {
            changeAttrStatus("confirmado", getString(R.string.order_confirm_title), getString(R.string.cancel_order_title), getString(R.string.confirmar), getString(R.string.order_confirm_msg), getString(R.string.cancel_confirm), getString(R.string.cancel_order_msg), mPedido.getConfirmado());
        }
    }

    @Override
    public void onClick(View v) {
        // Routes each bound view to its screen or flow; BaseActivity.onClick is also called
        // afterwards for every tap.
        switch (v.getId()) {
            case R.id.relativeTotal:
                goToDetails();
            break;
            case R.id.relativePayments:
                goToPayments(false);
                break;
            case R.id.relativePendings:
                goToPayments(false);
                break;
            case R.id.imgTruckIndicatorBig:
                // The gallery opens when either photo list has items, but only mPedidoFotos is put
                // in the bundle, together with the order and the full response.
                if (mPedidoFotos != null && mPedidoFotos.size() > 0 ||
                        mFotosEntrega!=null && mFotosEntrega.size()>0){
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("KEY_ORDER_IMAGES", new ArrayList<>(mPedidoFotos));
                    bundle.putParcelable("KEY_PEDIDO_ID", mPedido);
                    bundle.putParcelable("KEY_ORDER_DETAIL", mPedidoDetalleResponse);
                    IntentHelper.goToPedidoImagen(this, bundle);
                }

                break;
            // Regular users go through local checks before any request. Admins and confirm-group
            // users skip them and go straight to checkIfCanAdminOrder below.
            case R.id.imgCheckIndicatorBig:
                showProgress();
                if(!isUserAdmin() && !isPedidosConfirmar()){
                    // Amounts are parsed with the device locale's NumberFormat. With a minimum
                    // sale of "500" and a total of "320", 500 > 320, so the toast shows and
                    // confirmation stops.
                    NumberFormat format = NumberFormat.getInstance();
                    try{
                        if(!StringHelper.isEmpty(UserController.getInstance().getConfig().getConfig().getMinimo_venta()) &&
                                !StringHelper.isEmpty(mPedido.getPrecio_total_usd())
                                && format.parse(UserController.getInstance().getConfig().getConfig().getMinimo_venta()).doubleValue()>format.parse(mPedido.getPrecio_total_usd()).doubleValue()) {
                            DialogHelper.showLongTopToast(BaseDetailActivity.this, getString(R.string.total_order_min_amount, UserController.getInstance().getConfig().getConfig().getMinimo_venta()), AlertType.ErrorType.getValue());
                            hideProgress();
                            return;
                        }else if(mPedido.getForma_entrega().compareToIgnoreCase("Reparto")==0 &&
                                !StringHelper.isEmpty(UserController.getInstance().getConfig().getConfig().getMinimo_reparto()) &&
                                !StringHelper.isEmpty(mPedido.getPrecio_total_usd())
                                && format.parse(UserController.getInstance().getConfig().getConfig().getMinimo_reparto()).doubleValue()>format.parse(mPedido.getPrecio_total_usd()).doubleValue()) {
                            DialogHelper.showLongTopToast(BaseDetailActivity.this, getString(R.string.total_order_min_delivery_amount, UserController.getInstance().getConfig().getConfig().getMinimo_reparto()), AlertType.ErrorType.getValue());
                            hideProgress();
                            return;
                        }
                    } catch(Exception e){
                    }

                    //Si no puede ser confirmado mostramos un mensaje.
                    if(mPedido.getPuede_confirmar()==0 && mPedido.getConfirmado()==0){
                        DialogHelper.showLongTopToast(BaseDetailActivity.this, getString(R.string.no_confirm), AlertType.ErrorType.getValue());
                        hideProgress();
                        return;
                    }else if(mPedido.getEntregado()==1 || mPedido.getFacturado()==1 || mPedido.getPagado()==1 || mPedido.getImpreso()==1){
                        hideProgress();
                        showDetails(mPedido,null);
                        return;
                    }
                    hideProgress();
                    checkIfCanAdminOrder(mPedido);
                    break;
                }
                checkIfCanAdminOrder(mPedido);
                hideProgress();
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
            // txtCliente is not bound in onCreate, so this case only runs if the listener is
            // attached elsewhere.
            case R.id.txtCliente:
                showClientDetailByCuit(mCliente.getCuit());
                break;
            case R.id.imgNotesIndicatorBig:
                // The notes screen always gets a list, empty when the response has no notes.
                List<Nota> notas=new ArrayList<>();
                if(mPedidoDetalleResponse!=null){
                    if(mPedidoDetalleResponse.getNotas()!=null)
                        notas=mPedidoDetalleResponse.getNotas();
                }

                Bundle bundle=new Bundle();
                bundle.putParcelable("ORDER",mPedido);
                bundle.putParcelableArrayList("KEY_ORDER_NOTES",new ArrayList<>(notas));
                IntentHelper.goToPedidoNotas(this,bundle);
                break;
            case R.id.imgPhotoIndicatorBig:{
                if (mPedidoFotos != null && mPedidoFotos.size() > 0 ||
                        mFotosEntrega!=null && mFotosEntrega.size()>0){
                    bundle = new Bundle();
                    bundle.putParcelableArrayList("KEY_ORDER_IMAGES", new ArrayList<>(mPedidoFotos));
                    bundle.putParcelable("KEY_PEDIDO_ID", mPedido);
                    bundle.putParcelable("KEY_ORDER_DETAIL", mPedidoDetalleResponse);
                    IntentHelper.goToPedidoImagen(this, bundle);
                }
            }
        }
        super.onClick(v);
    }

    /**
     * Public and taking a View, the shape a layout's android:onClick attribute needs; it opens the
     * client by CUIT.
     */
    public void irDetalle(View view) {
        showClientDetailByCuit(mCliente.getCuit());
    }

    /**
     * Closes this screen and opens the detail again for the same order, with
     * REQUEST_PEDIDO_DETALLE.
     */
    private void goToDetails() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_PEDIDO_ID", mPedido);
        finish();
        IntentHelper.goToPedidoDetalleWithParams(this, bundle,Constantes.REQUEST_PEDIDO_DETALLE);
    }

    /**
     * The client's incobrable value is copied onto the order before it is passed on, so the
     * documents screen sees it. Without a loaded client the order goes as is.
     */
    public void goToDocuments(boolean isFiltered) {
        Bundle bundle = new Bundle();
        if(mCliente!=null){
            mPedido.setIncobrable(mCliente.getIncobrable());
        }
        bundle.putParcelable("KEY_PEDIDO_ID", mPedido);
        IntentHelper.goToInvoicesWithParams(this, isFiltered, bundle);
    }

    /**
     * Filtered calls open payments directly. Unfiltered calls open them for result with
     * REQUEST_PEDIDO_DETALLE. The payment list is added only when one was loaded.
     */
    public void goToPayments(boolean isFiltered) {
        Bundle bundle = new Bundle();
        if(mPagos!=null){
            bundle.putParcelableArrayList("KEY_PAYMENT",new ArrayList<>(mPagos));
        }
        bundle.putParcelable("KEY_PEDIDO_ID", mPedido);
        bundle.putParcelable("KEY_CLIENTE", mCliente);
        if (isFiltered)
            IntentHelper.goToPayment(this, isFiltered, bundle);
        else
            IntentHelper.goToPaymentWithResult(this, bundle,Constantes.REQUEST_PEDIDO_DETALLE);
    }

    /**
     * value is the order's current state for att. With 1, a dialog offers to undo it by sending
     * "0", with a red confirm button and a green back button. Otherwise the confirm popup is built
     * now and shown after 1000 ms, skipped if the activity is finishing or the popup is already
     * up. Its width and callback are set right away, before it appears, and its callback sends "1"
     * and dismisses it.
     */
    public void changeAttrStatus(String att, String titleConfimation, String titleCancelation, String confirmButton, String confirmationMessage, String cancelButton, String cancelMessage, int value) {
        if (value == 1) {
            if (mPedido != null) {
                int colorGreen = getResources().getColor(R.color.colorPrimary);
                int colorRed = getResources().getColor(R.color.state_reject);
                DialogHelper.createConfirmationMessage(BaseDetailActivity.this, titleCancelation, cancelMessage, cancelButton, getString(R.string.volver), v ->
                        updateEntrega(att, "0"), colorRed, colorGreen);
            }
        } else {
            mPopupConfirmOrder = new PopupConfirmOrder(BaseDetailActivity.this, mPedido, mProducts);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing())
                        if (!mPopupConfirmOrder.isShowing())
                            mPopupConfirmOrder.show();
                }
            }, 1000);


            mPopupConfirmOrder.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupConfirmOrder.callback = pedido -> {
                updateEntrega(att, "1");
                mPopupConfirmOrder.dismiss();
            };
        }
    }

    /**
     * Called after each data set finishes. The spinner and the wait frame are hidden only when all
     * four flags are true, so the order in which the sets arrive does not matter.
     */
    public void checkIfAllDataDocumentsComplete() {
        if (mIsFacturasComplete && mIsHeaderComplete && mIsRecibosComplete && mIsRemitosComplete) {
            mProgress.setVisibility(View.GONE);
            mFrameWait.setVisibility(View.GONE);

        }
    }

    /**
     * Picks one delivery label, checking reparto first, then retiro, then transporte. If both
     * reparto and retiro are "1", the reparto label wins. Without any "1", Constantes.EMPTY is
     * returned.
     */
    public String getOrderDeliveryType(Pedido pedido, Context context){
        String deliverType="";

        if(!StringHelper.isEmpty(pedido.getEntrega_reparto()) && pedido.getEntrega_reparto().compareTo("1")==0){
            deliverType=context.getString(R.string.delivery_type_reparto);
        }else if(!StringHelper.isEmpty(pedido.getEntrega_retiro()) && pedido.getEntrega_retiro().compareTo("1")==0){
            deliverType=context.getString(R.string.delivery_type_retira);
        }else if(!StringHelper.isEmpty(pedido.getEntrega_transporte()) && pedido.getEntrega_transporte().compareTo("1")==0){
            deliverType=context.getString(R.string.delivery_type_transporte);
        }else{
            deliverType= Constantes.EMPTY;
        }

        return deliverType;
    }

    /**
     * Only a successful return from the notes screen is handled. The stored response is swapped
     * for the returned one, but the notes icon is not redrawn here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode==Constantes.REQUEST_MANAGE_NOTES) {
            PedidoDetalleResponse response= data.getParcelableExtra("KEY_ORDER_DETAIL");
            if(response!=null)
                mPedidoDetalleResponse=response;
        }

    }



    /**
     * Runs on every resume unless hasPreviousAction is set. A detail response in the intent is
     * shown once and removed from the intent, so later resumes fetch by id without a spinner, as
     * long as the id is above zero.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!hasPreviousAction) {
            Pedido mOrder = getIntent().getParcelableExtra("KEY_PEDIDO_ID");
            if(mOrder!=null)
                this.mPedido = mOrder;

            // The action extra is read and then removed, so a later resume finds null and
            // mRedirect does not run again.
            this.mRedirect=getIntent().getStringExtra("KEY_PEDIDO_ACTION");
            //Borramos la acción para que no se vuelva a realizar
            getIntent().removeExtra("KEY_PEDIDO_ACTION");

            PedidoDetalleResponse pedidoDetalleResponse = getIntent().getParcelableExtra("KEY_ORDER_DETAIL");
            if (pedidoDetalleResponse == null) {
                if (mPedido != null) {
                    if(mPedido.getId()>0)
                        getPedidoDetalle(false);
                }
            } else {
                //Actualizamos
                this.mPedido=pedidoDetalleResponse.getPedido();
                showDetails(pedidoDetalleResponse);
                getIntent().removeExtra("KEY_ORDER_DETAIL");
            }
        }
    }


    /**
     * Downloads the order PDF into the public Downloads folder and reports its path. For id 1234
     * the file is ".../pedidos_pdf1234.pdf". The path is cached per activity and not per id, so
     * once set, any later call returns that path whatever pedidoId is passed. A save error or
     * network failure calls onError.
     */
    public void downloadFile(PdfDownloadInterface pdfDownloadInterface, User user, String pedidoId) {
        if (pdfPath!=null){
            pdfDownloadInterface.onSuccess(pdfPath);
        }else{
            showProgress();
            OrderController.getInstance().onPedidoPdf(user, pedidoId, new SMResponse<byte[]>() {
                @Override
                public void onSuccess(byte[] response, int httpCode) {
                    runOnUiThread(() -> {
                        hideProgress();
                        File file= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        try{
                            String path =file.getPath()+"/pedidos_pdf"+pedidoId+".pdf";
                            ResourcesHelper.saveFile(response, path);
                            pdfPath = path;
                            pdfDownloadInterface.onSuccess(pdfPath);
                        }catch(Exception e){
                            pdfDownloadInterface.onError();

                        }
                    });
                }

                @Override
                public void onFailure(IOException e, int httpCode) {
                    runOnUiThread(() -> {
                        hideProgress();
                        pdfDownloadInterface.onError();
                    });
                }
            });
        }

    }

    /**
     * Set only after the PDF is saved; null means no download has completed yet.
     */
    private String pdfPath;


    /**
     * A back press first closes an open BaseActivity popup; it only leaves the screen when no
     * popup is showing.
     */
    @Override
    public void onBackPressed() {
        //verificamos que los popups estén cerrados
        if(mPopupWindow!=null && mPopupWindow.isShowing()){
            mPopupWindow.dismiss();
        }else{
            super.onBackPressed();
        }
    }
}
