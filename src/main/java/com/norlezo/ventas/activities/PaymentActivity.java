/*
 * Shows the payments recorded against one order, lets the user start new payments of several
 * kinds, and merges payments returned by child screens into the list. onCreate reads the order,
 * client, delivery photos and payment list from the intent extras and binds the views. initialize
 * then chooses between the list and an empty placeholder, and decides whether to show the payment
 * buttons from the user's link to the order and their permissions. onClick routes by view id
 * either to child screens or to two client lookups. Those lookups call UserController
 * asynchronously and switch to the UI thread to open a result list or show a snackbar.
 * onActivityResult inserts or replaces Pago entries in mPagos, the list that PaymentAdapter also
 * renders, and onBackPressed hands the order back to the caller.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.PaymentAdapter;
import com.norlezo.ventas.api.response.ClientePagosCajaResponse;
import com.norlezo.ventas.api.response.ClientePagosChequeResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Delivery;
import com.norlezo.ventas.model.entity.Pago;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.entity.Producto;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.entity.UserPermission;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.IconTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Works with fields inherited from BaseDetailActivity, including mPedido, mPedidoDetalle,
 * mPopupWindow and the indicator images, and handles clicks on those views as well as on its own
 * payment icons.
 */
public class PaymentActivity extends BaseDetailActivity implements View.OnClickListener {
    //Views
    private RecyclerView mRecyclerPayments;
    /**
     * Stays null until applyPayments first runs, so the result handlers check it before calling
     * notifyDataSetChanged.
     */
    private PaymentAdapter mPaymentAdapter;
    private RelativeLayout mRelativeDetails;
    private RelativeLayout mRelativeEmptyPayments;
    /**
     * Its visibility is only set to VISIBLE, in initialize, once the user is allowed to add
     * payments.
     */
    private LinearLayout mLinearButtons;
    private LinearLayout mLinearAmounts;
    private ImageView mImgCardIndicatorBig;
    private IconTextView mIconCashPayment;
    private IconTextView mIconCheckPayment;
    private IconTextView mIconCheckFinanciera;
    private IconTextView mIconBankPayment;
    private IconTextView mIconTransference;
    private ProgressBar mProgress;
    private TextView mTxtColorState;

    //Variables
    private List<Pago> mPagos;
    /**
     * Anchor view for the snackbars shown when a client lookup finds nothing.
     */
    private CoordinatorLayout mCoordinatorRoot;
    /**
     * Delivery images passed in by the caller; when non-empty, the truck indicator opens the image
     * screen instead of the order detail.
     */
    private List<Delivery> mPedidoFotos;
    /**
     * Carried along only so the payment detail screen receives the client.
     */
    private Cliente mCliente;

    /**
     * The layout and the order, client and photo extras are set before super.onCreate, so they
     * already exist when the base implementation runs. The order is read from "KEY_PEDIDO_ID"
     * first and falls back to "ORDER" when that key is absent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_payment);
        mPedido = getIntent().getParcelableExtra("KEY_PEDIDO_ID");
        if (mPedido == null) {
            mPedido = getIntent().getParcelableExtra("ORDER");
        }
        mCliente = getIntent().getParcelableExtra("KEY_CLIENTE");
        mPedidoFotos = getIntent().getParcelableArrayListExtra("KEY_ORDER_IMAGES");
        super.onCreate(savedInstanceState);

        //Bind Views
        mRecyclerPayments = findViewById(R.id.recyclerPayments);
        mRelativeEmptyPayments = findViewById(R.id.relativeEmptyPayments);
        mLinearButtons = findViewById(R.id.linear_buttons);
        mLinearAmounts = findViewById(R.id.linearAmounts);
        mImgCardIndicatorBig = findViewById(R.id.imgCardIndicatorBig);
        mIconCashPayment = findViewById(R.id.iconCash);
        mIconCheckPayment = findViewById(R.id.iconCheck);
        mIconCheckFinanciera = findViewById(R.id.iconCheckFinanciera);
        mIconBankPayment = findViewById(R.id.iconBank);
        mIconTransference = findViewById(R.id.iconTransference);
        mRelativeDetails = findViewById(R.id.relativeDetails);
        mProgress = findViewById(R.id.progressBar);
        mFrameInit = findViewById(R.id.frame_init);
        mCoordinatorRoot = findViewById(R.id.coordinator_root);
        mTxtColorState = findViewById(R.id.txtColorState);

        //Init Views
        mImgCardIndicatorBig.setOnClickListener(null);
        mLinearAmounts.setVisibility(View.VISIBLE);
        mIconCashPayment.setOnClickListener(this);
        mIconCheckPayment.setOnClickListener(this);
        mIconCheckFinanciera.setOnClickListener(this);
        mIconBankPayment.setOnClickListener(this);
        mIconTransference.setOnClickListener(this);
        // These indicator images are inherited fields; registering this activity as their listener
        // sends their clicks through the switch in onClick.
        mImgBarcodeIndicatorBig.setOnClickListener(this);
        mImgTruckIndicatorBig.setOnClickListener(this);
        mImgCheckIndicatorBig.setOnClickListener(this);
        mImgPrintIndicatorBig.setOnClickListener(this);
        mImgDocumentIndicatorBig.setOnClickListener(this);

        //Create Variables
        mPagos = getIntent().getParcelableArrayListExtra("KEY_PAYMENT");

        //Initialize
        initialize();
    }

    /**
     * Runs once from onCreate after the views are bound, and ends by hiding the progress indicator
     * whichever branch it takes.
     */
    private void initialize() {
        //Hay pagos?
        if (mPagos != null && mPagos.size() > 0) {
            applyPayments();
        } else {
            showEmptyText();
        }

        setupNavigationDrawer();

        // The permission object is dereferenced unconditionally further down, so a logged-in user
        // with loaded permissions is a precondition.
        UserPermission permission = UserController.getInstance().getUserPermission();
        // Only warns; the checks below still run and simply find no matching seller.
        if (StringHelper.isEmpty(mPedido.getVendedor_nombre()) && StringHelper.isEmpty(mPedido.getVendedor())) {
            Toast.makeText(getApplicationContext(), "Pedido sin vendedor.", Toast.LENGTH_LONG).show();
        }

        boolean es_vendedor_pedido = false;
        User user = UserController.getInstance().getUser();
        // Matching trims and upper-cases both sides: a seller " ab01 " and a user "AB01" compare
        // equal and mark the user as the order's seller.
        if (!StringHelper.isEmpty(mPedido.getVendedor()) && !StringHelper.isEmpty(user.usuario)) {
            if (mPedido.getVendedor().trim().toUpperCase().compareTo(user.usuario.trim().toUpperCase()) == 0) {
                es_vendedor_pedido = true;

            }
        }
        boolean es_creador_pedido = false;
        if (!StringHelper.isEmpty(mPedido.getUsuario_alta()) && !StringHelper.isEmpty(user.usuario)) {
            if (mPedido.getUsuario_alta().trim().toUpperCase().compareTo(user.usuario.trim().toUpperCase()) == 0) {
                es_creador_pedido = true;
            }
        }
        // A seller is treated as a creator, so the two roles share one permission path.
        if (es_vendedor_pedido) {
            es_creador_pedido = true;
        }
        // Confirmation is accepted from either representation: the integer flag equal to 1, or the
        // string field equal to "1".
        boolean pedido_confirmado = false;
        if (mPedido.getConfirmado() == 1) {
            pedido_confirmado = true;
        } else if (!StringHelper.isEmpty(mPedido.getPedido_confirmado()) && mPedido.getPedido_confirmado().compareTo("1") == 0) {
            pedido_confirmado = true;
        }
        //Solo el vendedor o creador de un pedido confirmado y no verificado puede cargar pagos.
        if (!es_creador_pedido || mPedido.getVerificado() == 1) {
            // Reuses the confirmed flag as "may add payments". For example, a seller on a
            // confirmed order with verificado 1 ends up false here.
            pedido_confirmado = false;
        }

        // Either the superuser flag or the order-admin flag equal to "1" grants access regardless
        // of order state.
        boolean esSuperuseroAdministrativo = false;
        if (permission.getSuperuser().compareTo("1") == 0) {
            esSuperuseroAdministrativo = true;
        } else if (permission.getPedidos_admin().compareTo("1") == 0) {
            esSuperuseroAdministrativo = true;
        }

        // Worked case: a user who did not create a confirmed order, and has neither admin flag,
        // leaves the buttons hidden and can only view payments.
        if (pedido_confirmado || esSuperuseroAdministrativo) {
            mLinearButtons.setVisibility(View.VISIBLE);
        }

        //Ocultar progress.
        hideProgress();
    }

    /**
     * Placeholder state used when the incoming list is null or empty.
     */
    private void showEmptyText() {
        mRelativeEmptyPayments.setVisibility(View.VISIBLE);
        mRecyclerPayments.setVisibility(View.GONE);
    }

    /**
     * Override of the base class hook that shows the order details. It reveals the details panel
     * and colours the status marker from the detail's semaforo value.
     */
    @Override
    protected void showRecycler(List<Producto> productos, Pedido pedido) {
        setVisibilityIfExist(mProgress, 2);
        mRelativeDetails.setVisibility(View.VISIBLE);
        hideProgress();

        if (mTxtColorState != null) {
            // A failed order load hides the colour marker instead of painting it from detail data
            // that did not load.
            if (!mPedido.isFailure()) {
                //Si el pedido se levanto correctamente, mostrar el color
                ResourcesHelper.changeDrawableColor(mTxtColorState, R.drawable.order_info_state, mPedidoDetalle.getSemaforo());
            } else {
                //Si no se levanto aviso error. NO mostrar.
                setVisibilityIfExist(mTxtColorState, View.GONE);
            }
        }
    }

    /**
     * Builds a fresh adapter over the shared mPagos list on every call, so it is also used to
     * refresh after a new payment is inserted at the front.
     */
    private void applyPayments() {
        mRelativeEmptyPayments.setVisibility(View.GONE);
        mRecyclerPayments.setVisibility(View.VISIBLE);

        //Set RecyclerView.
        mRecyclerPayments.setHasFixedSize(true);
        // A span count of 1 with vertical orientation renders a single-column list.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerPayments.setLayoutManager(layoutManager);
        mPaymentAdapter = new PaymentAdapter(mPagos, PaymentActivity.this); //Crear Adapter.
        mRecyclerPayments.setAdapter(mPaymentAdapter); //Setear el adapter al recycler

        //Set OnItemClick
        //Crear Listener al aceptar un click que pase el objeto pedido id
        mPaymentAdapter.mCallBack = (payment, v) -> {
            //Ir a payment details.
            if (payment != null) {
                Bundle extras = new Bundle();
                extras.putParcelable("KEY_PAYMENT", payment);
                extras.putParcelable("KEY_PEDIDO_ID", mPedido);
                extras.putParcelable("KEY_CLIENTE", mCliente);
                IntentHelper.goToPaymentDetailsWithParams(PaymentActivity.this, extras);
            }
        };
    }

    /**
     * Opens the cash payment screen, passing only the order.
     */
    private void sendToPaymentCash() {
        Bundle extras = new Bundle();
        extras.putParcelable("KEY_PEDIDO_ID", mPedido);
        IntentHelper.goToPaymentCash(PaymentActivity.this, extras);
    }

    /**
     * Shows a popup centred over the payment layout that offers two ways to load a check payment.
     * Both buttons dismiss the popup before navigating.
     */
    private void showPopupCheckMethod() {
        final RelativeLayout relativePayment = findViewById(R.id.relativePayment);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // Inflate the custom layout/view
        View customView = inflater.inflate(R.layout.popup_checks, null);
        final PopupWindow popupWindow = DialogHelper.createPopup(customView);
        popupWindow.showAtLocation(relativePayment, Gravity.CENTER, 0, 0);
        //Init views Popup
        final Button btnNewCheck = customView.findViewById(R.id.btnNewCheck);
        final Button btnExistingCheck = customView.findViewById(R.id.btnExistingCheck);

        btnNewCheck.setOnClickListener(v -> {
            //Crear nuevo cheque.
            //Ir a Crear pago con cheque.
            popupWindow.dismiss();
            Bundle extras = new Bundle();
            // Both buttons send the same payment type and differ only in the check method value,
            // KEY_PAYMENT_CHECK_CAMERA or KEY_PAYMENT_CHECK_GALERY.
            extras.putString("KEY_PAYMENT_TYPE", "PagoCheque");
            extras.putString("KEY_PAYMENT_CHECK_METHOD", "KEY_PAYMENT_CHECK_CAMERA");
            IntentHelper.goToPaymentCheck(PaymentActivity.this, extras);

        });
        btnExistingCheck.setOnClickListener(v -> {
            //Cheques ya cargados en sistema.
            popupWindow.dismiss();
            Bundle extras = new Bundle();
            extras.putString("KEY_PAYMENT_TYPE", "PagoCheque");
            extras.putString("KEY_PAYMENT_CHECK_METHOD", "KEY_PAYMENT_CHECK_GALERY");
            IntentHelper.goToPaymentCheck(PaymentActivity.this, extras);

        });
    }

    /**
     * Asks the server for the client's cash-desk payments by tax id. Progress stays visible until
     * the callback reaches the UI thread; if one is found, the client payments screen opens with
     * the order under "ORDER".
     */
    private void searchPayments(String cuit) {
        showProgress();
        UserController.getInstance().onClientePagoCaja(cuit, new SMResponse<ClientePagosCajaResponse>() {
            @Override
            public void onSuccess(ClientePagosCajaResponse response, int statusCode) {
                // The error check runs before switching threads; when checkErrors reports a
                // session problem, reLogin is called and the UI block is skipped, so neither a
                // list nor a snackbar appears.
                if (response != null) {
                    if (checkErrors(response.getError())) {
                        reLogin();
                        return;
                    }
                }

                // Views are only touched inside runOnUiThread, because the response callback is
                // not assumed to arrive on the main thread.
                runOnUiThread(() -> {
                        hideProgress();
                        //Levantar Activity con Clientes pagos en efectivo por caja.
                        if (response != null && response.getPagos() != null && response.getPagos().size() > 0) {
                            Bundle extras = new Bundle();
                            extras.putParcelable("ORDER", mPedido);
                            // putParcelableArrayList requires an ArrayList, so the response list
                            // is copied into one.
                            extras.putParcelableArrayList("KEY_CLIENTE_PAGOS", new ArrayList<>(response.getPagos()));
                            IntentHelper.goToClientePagos(PaymentActivity.this, extras);
                        } else {
                            // The duration argument is 15000 milliseconds, so the message stays on
                            // screen for 15 seconds.
                            DialogHelper.showSnackbarWithTime(mCoordinatorRoot, "No se han registrado nuevos pagos en efectivo por caja " +
                                    "para este cliente. Los nuevos pagos aparecerán una vez que los mismos sean cargados en el sistema por " +
                                    "el área administrativa", 15000);
                        }
                });
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                runOnUiThread(() -> {
                        hideProgress();
                        // The retry dialog calls searchPayments again with the same tax id; each
                        // new failure shows a new dialog, so retries continue as long as the user
                        // accepts.
                        DialogHelper.reintentar(PaymentActivity.this, v -> {
                            //Repetir la acción.
                            searchPayments(cuit);
                        });
                });
            }
        });
    }

    /**
     * Same request, error, UI-thread and retry flow as searchPayments, but for checks. It passes
     * the order under "KEY_PEDIDO_ID" rather than "ORDER", and the check list under its own key.
     */
    private void searchPaymentsCheck(String cuit) {
        showProgress();
        UserController.getInstance().onClientePagoCheque(cuit, new SMResponse<ClientePagosChequeResponse>() {
            @Override
            public void onSuccess(ClientePagosChequeResponse response, int statusCode) {
                if (response != null) {
                    if (checkErrors(response.getError())) {
                        reLogin();
                        return;
                    }
                }
                runOnUiThread(() -> {
                        hideProgress();
                        //Si existen clientes pedidos pagos en cheque.
                        //Levantar nueva activity con el listado de cheques.
                        if (response != null && response.getCheques() != null && response.getCheques().size() > 0) {
                            Bundle extras = new Bundle();
                            extras.putParcelable("KEY_PEDIDO_ID", mPedido);
                            extras.putParcelableArrayList("KEY_CLIENTE_PAGOS_CHEQUE", new ArrayList<>(response.getCheques()));
                            IntentHelper.goToClientePagosCheque(PaymentActivity.this, extras);
                        } else {
                            DialogHelper.showSnackbarWithTime(mCoordinatorRoot, "No se han registrado nuevos cheques para este " +
                                    "cliente. Los mismos estarán disponibles una vez que los cheques sean cargados en el sistema por el área administrativa", 15000);
                        }
                });
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                runOnUiThread(() -> {
                        hideProgress();
                        DialogHelper.reintentar(PaymentActivity.this, v -> {
                            //Repetir la búsqueda.
                            searchPaymentsCheck(cuit);
                        });
                });
            }
        });
    }

    /**
     * Three independent request-code checks: inserting a new payment at the front, replacing an
     * edited payment, and appending a payment picked from the client's list. Only results with
     * RESULT_OK are applied.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //Agrega el pago recibido a la lista.
        if ((requestCode == 1 || requestCode == Constantes.REQUEST_CLENTE_PAGO_BANCO) && resultCode == RESULT_OK) {
            Pago payment = data.getParcelableExtra("KEY_PAYMENT");
            if (payment != null) {
                if (mPagos == null) {
                    mPagos = new ArrayList<>();
                }
                mPagos.add(0, payment); //Agregar al inicio de la lista.
                applyPayments();
            }

        }

        //Actualiza el pago ya cargado
        if (requestCode == Constantes.REQUEST_PAGO_DETALLE && resultCode == RESULT_OK) {
            Pago payment = data.getParcelableExtra("KEY_PAYMENT");
            if (payment != null && !StringHelper.isEmpty(payment.getId())) {
                for (Pago mPago : mPagos) {
                    if (payment.getId().compareTo(mPago.getId()) == 0) {
                        mPagos.set(mPagos.indexOf(mPago), payment);
                        if (mPaymentAdapter == null) {
                            applyPayments();
                        } else {
                            mPaymentAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
        }

        // Unlike the first branch, the payment is appended to the end. The adapter is created only
        // if the list had never been shown.
        if (requestCode == Constantes.REQUEST_CLENTE_PAGOS && resultCode == RESULT_OK) {
            Pago payment = data.getParcelableExtra("KEY_PAYMENT");
            if (payment != null) {
                if (mPagos == null) {
                    mPagos = new ArrayList<>();
                }
                mPagos.add(payment); //Agregar a lo ultimo de la lista.
                if (mPaymentAdapter == null) {
                    applyPayments();
                } else {
                    mPaymentAdapter.notifyDataSetChanged();
                }
            }

        }

    }

    /**
     * Resolves the client's tax id once for the lookup icons. It uses the order's cuit when it has
     * exactly 11 characters, otherwise the order's client field, so a 10-character "2012345678"
     * falls back to getCliente.
     */
    @Override
    public void onClick(View v) {
        String cuitCliente = mPedido.getCuit();
        if (StringHelper.isEmpty(cuitCliente) || cuitCliente.length() != 11) {
            cuitCliente = mPedido.getCliente();
        }
        Bundle extras = new Bundle();
        switch (v.getId()) {
            // With delivery photos, opens the image screen with the order and its detail response;
            // without them, it opens the order detail and this activity is finished.
            case R.id.imgTruckIndicatorBig:
                //Ir a ver imagenes.
                if (mPedidoFotos != null && mPedidoFotos.size() > 0) {
                    extras.putParcelableArrayList("KEY_ORDER_IMAGES", new ArrayList<Delivery>(mPedidoFotos));
                    extras.putParcelable("KEY_PEDIDO_ID", mPedido);
                    extras.putParcelable("KEY_ORDER_DETAIL", mPedidoDetalleResponse);
                    IntentHelper.goToPedidoImagen(PaymentActivity.this, extras);
                } else {
                    extras.putParcelable("KEY_PEDIDO_ID", mPedido);
                    IntentHelper.goToPedidoDetalleWithParamsAndFinish(PaymentActivity.this, extras);
                }
                break;
            // Opening documents also finishes this activity, so back from the documents screen
            // does not return here.
            case R.id.imgDocumentIndicatorBig:
                //Ir a subir documentos
                goToDocuments(true);
                finish();
                break;
            case R.id.iconCash:
                //Buscar los pagos en efectivo por caja del cliente.
                searchPayments(cuitCliente);
                break;
            case R.id.iconCheck:
                //Buscar los cheques del cliente.
                searchPaymentsCheck(cuitCliente);
                break;
            case R.id.iconTransference:
                extras.putParcelable("ORDER", mPedido);
                IntentHelper.goToClientePedidoPagoEspecial(PaymentActivity.this, extras);
                break;
            case R.id.iconBank:
                extras.putParcelable("ORDER", mPedido);
                IntentHelper.goToClientePedidoPagoBanco(PaymentActivity.this, extras);
                break;
            case R.id.iconCheckFinanciera:
                extras.putParcelable("ORDER", mPedido);
                IntentHelper.goToClientePedidoPagoFinanciera(PaymentActivity.this, extras);
                break;
            // These three indicators share one path to the order detail, which also finishes this
            // activity.
            case R.id.imgCheckIndicatorBig:
            case R.id.imgBarcodeIndicatorBig:
            case R.id.imgPrintIndicatorBig:
                extras.putParcelable("KEY_PEDIDO_ID", mPedido);
                IntentHelper.goToPedidoDetalleWithParamsAndFinish(PaymentActivity.this, extras);
                break;
            // Ids not matched here fall through to the base class handler.
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Checked on every resume. getIntent keeps returning the launching intent, since onNewIntent
     * does not call setIntent, so only the original extra can mark the order as paid.
     */
    @Override
    public void onResume() {
        super.onResume();

        String completed = getIntent().getStringExtra("KEY_PAYMENT_COMPLETED");
        if (!StringHelper.isEmpty(completed) && completed.compareTo("1") == 0) {
            if (mPedido != null) {
                mPedido.setPagado(1);
            }
        }
    }

    /**
     * An open inherited popup is dismissed first. Otherwise the possibly updated order, including
     * any paid flag, is returned to the caller under "ORDER" with RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        //Cerrar popup SIN cerrar Activity.
         if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
             Intent returnIntent = new Intent();
             returnIntent.putExtra("ORDER", mPedido);
             setResult(RESULT_OK, returnIntent);
             finish();
         }
    }

    /**
     * Forwards the new intent's extras to a payment screen: the finance-check screen when KEY_FROM
     * equals KEY_CAM_SCANNER_FROM_FINANCIERA, and the bank payment screen for any other or missing
     * value.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (!StringHelper.isEmpty("KEY_FROM")) {
            if (extras.getString("KEY_FROM") != null && extras.getString("KEY_FROM").compareTo("KEY_CAM_SCANNER_FROM_FINANCIERA") == 0) {
                IntentHelper.goToClientePedidoPagoFinanciera(PaymentActivity.this, extras);
            } else {
                IntentHelper.goToClientePedidoPagoBanco(PaymentActivity.this, extras);
            }
        }
    }
}
