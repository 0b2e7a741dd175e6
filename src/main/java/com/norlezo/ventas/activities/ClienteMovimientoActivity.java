/*
 * Shows one client's account movements in a filterable list and links to that client's other
 * screens; the client comes from the launching intent's "KEY_CLIENTE" parcel. onCreate binds the
 * views and click targets. Only when a client arrived does initialize wire the search box and sort
 * spinner, fill the header and start the first load sorted by "fecha". Each load goes through
 * UserController, then on the UI thread either builds a fresh adapter or shows the empty panel.
 * Tapping a movement can chain an order request and a payment request before a detail screen
 * opens. On a network failure each request offers a retry that repeats the same call with the same
 * arguments.
 */
package com.norlezo.ventas.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.ClienteMovimientoAdapter;
import com.norlezo.ventas.api.response.ClienteByCuitResponse;
import com.norlezo.ventas.api.response.ClienteMovimientosResponse;
import com.norlezo.ventas.api.response.ClienteNotasResponse;
import com.norlezo.ventas.api.response.ClientePreciosResponse;
import com.norlezo.ventas.api.response.PagoInfoResponse;
import com.norlezo.ventas.api.response.PedidoDetalleResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.ClienteMovimiento;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.CustomEditText;
import com.norlezo.ventas.view.PopupSpinner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for every button registered in onCreate, and dispatches on the view
 * id in onClick.
 */
public class ClienteMovimientoActivity extends BaseActivity implements View.OnClickListener {

    //Views
    private LinearLayout mLinearButtonOrder;
    private LinearLayout mLinearButtonPrices;
    private LinearLayout mLinearButtonTransport;
    private LinearLayout mLinearButtonMovements;
    private LinearLayout mLinearButtonContacts;
    private LinearLayout mLinearButtonNuevoPedido;
    private LinearLayout mLinearButtonNuevoPresupuesto;
    private LinearLayout mLinearButtonPendingPayments;
    private LinearLayout mLinearButtonNotes;
    private LinearLayout mLinearButtonInfo;
    private TextView mTxtTotalInfo;

    private RelativeLayout mRelativeClientInfo;
    private ImageView mImgClient;
    private CustomEditText mEdtSearch;

    private Spinner mSpnOrder;
    private RelativeLayout mRelativeHeader;
    private TextView mTxtCuit;
    private TextView mTxtCuitTitle;
    private TextView mTxtClienteNombre;
    private RelativeLayout mRelativeEmpty;
    private FastScrollRecyclerView mRecyclerMovimientos;

    //Variables
    private Cliente mClient;
    /**
     * Rebuilt on each list load that has at least one movement, so it stays null until the first
     * non-empty load succeeds. The search watcher checks it before filtering.
     */
    private ClienteMovimientoAdapter mAdapter;
    /**
     * A copy of the last non-empty server list, handed to each new adapter. It is not cleared when
     * a later load comes back empty.
     */
    private List<ClienteMovimiento> mClientMovements;
    /**
     * Stays false until the first onUserInteraction and is never reset. It keeps the spinner's
     * selection callback from firing a second load during setup, before the user has touched
     * anything.
     */
    private boolean userIsInteracting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cliente_movimiento);

        mRecyclerMovimientos = (FastScrollRecyclerView) findViewById(R.id.recyclerMovimientos);
        mRelativeEmpty = (RelativeLayout) findViewById(R.id.relativeNoMovements);
        mTxtTotalInfo = findViewById(R.id.txtTotalInfo);

        // Assigns a field declared in BaseActivity rather than in this class, so it must happen
        // before any hideProgressInit call in a load callback.
        mFrameInit = findViewById(R.id.frame_init);

        mEdtSearch = (CustomEditText) findViewById(R.id.edtSearch);
        mRelativeHeader = (RelativeLayout) findViewById(R.id.relativeHeader);
        mTxtCuit = (TextView) findViewById(R.id.txtCuit);
        mTxtCuitTitle = (TextView) findViewById(R.id.txtCuitTitle);
        mTxtClienteNombre = (TextView) findViewById(R.id.txtClienteNombre);
        mRelativeClientInfo = findViewById(R.id.relative_client_info);
        mImgClient = findViewById(R.id.imgClient);


        //spinner
        mSpnOrder = findViewById(R.id.spnOrder);

        mLinearButtonOrder = findViewById(R.id.linear_button_order);
        mLinearButtonPrices = findViewById(R.id.linear_button_prices);
        mLinearButtonMovements = findViewById(R.id.linear_button_movements);
        mLinearButtonContacts = findViewById(R.id.linear_button_contacts);
        mLinearButtonTransport = findViewById(R.id.linear_button_transports);
        mLinearButtonNuevoPedido = findViewById(R.id.linear_button_nuevo_pedido);
        mLinearButtonNuevoPresupuesto = findViewById(R.id.linear_button_nuevo_presupuesto);
        mLinearButtonPendingPayments = findViewById(R.id.linear_button_pending_payments);
        mLinearButtonNotes = findViewById(R.id.linear_button_notes);
        mLinearButtonInfo = findViewById(R.id.linear_button_info);

        //listeners
        mLinearButtonMovements.setOnClickListener(this);
        mLinearButtonOrder.setOnClickListener(this);
        mLinearButtonPrices.setOnClickListener(this);
        mLinearButtonContacts.setOnClickListener(this);
        mLinearButtonTransport.setOnClickListener(this);
        mLinearButtonNuevoPedido.setOnClickListener(this);
        mLinearButtonNuevoPresupuesto.setOnClickListener(this);
        mLinearButtonPendingPayments.setOnClickListener(this);
        mLinearButtonNotes.setOnClickListener(this);
        mRelativeClientInfo.setOnClickListener(this);
        mImgClient.setOnClickListener(this);
        mLinearButtonInfo.setOnClickListener(this);

        //Get bundle
        mClient = getIntent().getParcelableExtra("KEY_CLIENTE");

        setupNavigationDrawer();

        if (mClient != null)
            initialize();

    }

    /**
     * Registers the search and sort listeners before the first request, then fills the header and
     * starts the initial load. That load passes false, so no extra progress dialog is shown.
     */
    private void initialize()
    {
        mEdtSearch.addTextChangedListener(textWatcher());

        // Only a tap on the RIGHT drawable, the close icon added by enableClearSearch, does
        // anything. Clearing the text fires the watcher, which re-filters with an empty string and
        // removes the icon again.
        mEdtSearch.setDrawableClickListener(target -> {

            //based on the target parameter do something
            switch (target) {
                case LEFT:
                    break;

                case RIGHT:
                    mEdtSearch.setText(Constantes.EMPTY);
                    break;

                default:
                    break;
            }
        });

        mSpnOrder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Without this check, the selection delivered while the spinner first lays out
                // would trigger a reload in addition to the one initialize already starts.
                if (userIsInteracting)
                {
                    String order = Constantes.EMPTY;
                    // Position 1 sends "fecha2" and position 2 sends "pedido". Any position beyond
                    // 2 leaves the empty string as the sort key sent to the server.
                    switch (position)
                    {
                        case 0:
                            order = "fecha";
                            break;
                        case 1:
                            order = "fecha2";
                            break;
                        case 2:
                            order = "pedido";
                            break;
                    }
                    // Passes true so a progress dialog covers the list while it reloads in the new
                    // order.
                    getMovements(order, true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //Mostramos el cliente
        showClientInfo();
        getMovements("fecha", false);

    }

    private void showClientInfo()
    {
        // The CUIT text is formatted and set, but the field and its title are hidden right after.
        // Only the search name appears in the header.
        mTxtCuit.setText(StringHelper.getCuitFormat(mClient.getCuit()));
        mTxtCuit.setVisibility(View.GONE);
        mTxtCuitTitle.setVisibility(View.GONE);
        mTxtClienteNombre.setText(mClient.getNombre_busquedas());
        mRelativeHeader.setVisibility(View.VISIBLE);
    }

    public void updateInfo(int total)
    {
        // The total is passed as a String argument to the format resource. It is the server's full
        // count, so it does not change when the search filter narrows the list.
        mTxtTotalInfo.setText(getString(R.string.client_movement_count, String.valueOf(total)));
        mTxtTotalInfo.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the close icon at the right only while the field holds text, and removes all compound
     * drawables otherwise. A single typed character is enough to show the icon.
     */
    public  void enableClearSearch(EditText edt) {

        boolean enabled = edt.getText().toString().length() > 0;

        if (enabled)
            edt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close_black, 0);
        else
            edt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    private TextWatcher textWatcher() {
        TextWatcher mTextWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Before any adapter exists, typing neither filters nor shows the clear icon. The
                // text is not lost: showRecycler applies whatever is in the box when it builds the
                // adapter.
                if (mAdapter != null) {
                    enableClearSearch(mEdtSearch);
                    mAdapter.getFilter().filter(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        return mTextWatcher;
    }

    /**
     * Obtiene los movimientos del cliente
     * @param orderBy String
     */
    private void getMovements(final String orderBy, final boolean isSwapped)
    {
        //Get the movements
        if (isSwapped)
            showProgress();
            // The if above guards only showProgress, so this request runs on every call. Both
            // callbacks switch to the UI thread before touching views, and they hide both the
            // normal and the initial progress indicator.
            UserController.getInstance().onClienteMovimientos(UserController.getInstance().getUser(), mClient.getCuit(), orderBy, new SMResponse<ClienteMovimientosResponse>() {
                @Override
                public void onSuccess(final ClienteMovimientosResponse data, int code) {
                    runOnUiThread(() -> {
                        hideProgress();
                        hideProgressInit();
                        // When the body or its list is null, the progress is hidden but the count,
                        // list and empty panel keep their previous state.
                        if (data != null && data.getCliente_movimientos() != null)
                        {
                            // Runs before the size check, so an empty result still shows a count
                            // of 0 next to the empty panel.
                            updateInfo(data.getCliente_movimientos().size());
                            if (data.getCliente_movimientos().size() > 0) {
                                mClientMovements = new ArrayList<>(data.getCliente_movimientos());
                                //show list
                                showRecycler();
                            }
                            else
                            {
                                //show empty
                                showEmpty();
                            }
                        }
                    });
                }

                // The retry dialog calls getMovements with the same orderBy and isSwapped, so a
                // failed first load retries without a progress dialog, just as it started.
                @Override
                public void onFailure(IOException e, int code) {
                    runOnUiThread(() -> {
                        hideProgress();
                        hideProgressInit();
                        DialogHelper.reintentar(ClienteMovimientoActivity.this,
                                view -> getMovements(orderBy, isSwapped));
                    });
                }
            });
    }

    /**
     * Builds a new layout manager and adapter on every successful load instead of updating the old
     * adapter. The tap callback is attached after creation, so it must be set again on each
     * rebuild.
     */
    private void showRecycler()
    {
        mRelativeEmpty.setVisibility(View.GONE);
        mRecyclerMovimientos.setVisibility(View.VISIBLE);
        mRecyclerMovimientos.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerMovimientos.setLayoutManager(mLayoutManager);
        mAdapter = new ClienteMovimientoAdapter(mClientMovements, this);
        mRecyclerMovimientos.setAdapter(mAdapter);
        // Re-applies the current search text so a reload, for example after changing the sort,
        // keeps the user's filter.
        mAdapter.getFilter().filter(mEdtSearch.getText().toString());
        // A movement with a null value or an empty description is ignored. A description
        // containing the payment text, compared in upper case, is treated as a payment. Any other
        // movement opens its order detail when it has an order id.
        mAdapter.mCallBack = (ClienteMovimiento movimiento, View view) -> {
            if (movimiento != null && !StringHelper.isEmpty(movimiento.getDescripcion())) {
                if (movimiento.getDescripcion().toUpperCase().contains(getString(R.string.payment_upper_text)))
                {
                    //Check if exist payment id on movement
                    if (!StringHelper.isEmpty(movimiento.getPago_id()) &&
                            !StringHelper.isEmpty(movimiento.getPedido_id()))
                        getPedido(movimiento.getPedido_id(), movimiento.getPago_id());
                    else
                        DialogHelper.showTopToast(ClienteMovimientoActivity.this,
                                getString(R.string.movement_without_payment_order_id),
                                AlertType.InfoType.getValue());
                }
                else if (!StringHelper.isEmpty(movimiento.getPedido_id()))
                    getPedidoDetalle(movimiento.getPedido_id());
            }
        };
    }

    /**
     * Obtiene solo el pedido
     * @param id String: id del pedido
     */
    public void getPedido(final String id, final String idPago)
    {
        showProgress();
        // First step of the payment-detail chain: the order is fetched here and, if present,
        // passed to showPaymentDetail, which then fetches the payment itself.
        OrderController.getInstance().onGetPedidoDetalle(UserController.getInstance().getUser(), id, new SMResponse<PedidoDetalleResponse>() {
            @Override
            public void onSuccess(final PedidoDetalleResponse data, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    // A missing order stops the chain with a warning toast, and no payment request
                    // is made.
                    if (data != null && data.getPedido() != null)
                        showPaymentDetail(idPago, data.getPedido());
                    else
                        DialogHelper.showTopToast(ClienteMovimientoActivity.this,
                                getString(R.string.not_exist_order),
                                AlertType.WarningType.getValue());
                });
            }

            @Override
            public void onFailure(IOException e, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ClienteMovimientoActivity.this,
                            view -> getPedido(id, idPago));
                });
            }
        });
    }

    /**
     * Muestra el detalle del pago
     * @param idPago String: identificador del pago
     * @param pedido Pedido
     */
    private void showPaymentDetail(final String idPago, final Pedido pedido)
    {
        //Get payment on server
        showProgress();
        // Uses the inherited mUser, while the other requests here read the user from
        // UserController each time.
        PaymentController.getInstance().onPagoInfo(mUser, idPago, new SMResponse<PagoInfoResponse>() {
            @Override
            public void onSuccess(final PagoInfoResponse data, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    // If the body or its payment is null, the progress is hidden and nothing else
                    // happens. No message is shown.
                    if (data != null)
                    {
                        if (data.getPago() != null)
                        {
                            Bundle bundle = new Bundle();
                            // Under this key the whole Pedido parcel is stored, not only its id.
                            bundle.putParcelable("KEY_PEDIDO_ID", pedido);
                            bundle.putParcelable("KEY_PAYMENT", data.getPago());
                            bundle.putParcelable("KEY_CLIENTE", mClient);
                            IntentHelper.goToPaymentDetailsWithParams(ClienteMovimientoActivity.this, bundle);
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ClienteMovimientoActivity.this,
                            view -> showPaymentDetail(idPago, pedido));
                });
            }
        });

    }


    /**
     * Hides the list but keeps the adapter, so a search typed while this panel shows still filters
     * the old adapter in the background.
     */
    private void showEmpty()
    {
        mRecyclerMovimientos.setVisibility(View.GONE);
        mRelativeEmpty.setVisibility(View.VISIBLE);
    }

    /**
     * Muestra un popup con la lista de clientes para cambiar el detalle
     */
    private void showPopupChangeClint()
    {
        // Copies the controller's client list into a new ArrayList before handing it to the popup.
        List<Cliente> mClientList = new ArrayList<>();
        mClientList.addAll(OrderController.getInstance().getmClientes());
        //Show client list
        PopupSpinner popup = new PopupSpinner(ClienteMovimientoActivity.this, mClientList);
        popup.show();
        // Choosing a client opens a new movements screen for that client through the same
        // "KEY_CLIENTE" extra that onCreate reads. This activity stays in the back stack.
        popup.callback = cliente -> {
            Bundle bundle = new Bundle();
            bundle.putParcelable("KEY_CLIENTE", cliente);
            IntentHelper.goToClienteMovimientosWithParams(this, bundle);
            popup.dismiss();
        };
    }

    /**
     * Ir a la pantalla de pedidos del cliente
     */
    private void goToPedidosCliente(String cuit)
    {
        Bundle bundle = new Bundle();
        // Only the CUIT is forwarded, not the client object.
        bundle.putString("KEY_CUIT", cuit);
        IntentHelper.goToPedidosWithParams(this, bundle);
    }


    private void getClientPrices(final String cuit)
    {
        showProgress();
        // The third argument is null. The result is forwarded to the prices screen rather than
        // shown here.
        PaymentController.getInstance().onClientePrecios(UserController.getInstance().getUser(), cuit, null, new SMResponse<ClientePreciosResponse>() {
            @Override
            public void onSuccess(ClientePreciosResponse data, int code) {
                // The error check runs on the callback's own thread, before the switch to the UI
                // thread. When it matches, reLogin is called and the method returns before the
                // progress-hiding code below.
                if (data != null)
                {
                    if (checkErrors(data.getError())){
                        reLogin();
                        return;
                    }
                }
                runOnUiThread(() -> {
                    if (data != null)
                    {
                        if (data.getCliente_precios() != null)
                        {
                            Bundle bundle = new Bundle();
                            // The prices list is copied into an ArrayList because
                            // putParcelableArrayList requires one. The CUIT and seller are taken
                            // from the response's client, not from mClient.
                            bundle.putParcelableArrayList("KEY_CLIENT_PRICES", new ArrayList<>(data.getCliente_precios()));
                            bundle.putParcelable("KEY_CLIENTE", mClient);
                            bundle.putString("KEY_CUIT", data.getCliente().getCuit());
                            bundle.putString("KEY_VENDEDOR", data.getCliente().getVendedor());
                            IntentHelper.goToClientePrecios(ClienteMovimientoActivity.this,bundle);
                        }
                    }
                    // Placed after the branches, so the progress is hidden whether or not the
                    // prices screen was opened.
                    hideProgress();
                });
            }

            @Override
            public void onFailure(IOException e, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ClienteMovimientoActivity.this,
                            view -> getClientPrices(cuit));
                });
            }
        });
    }

    //Obtener la Info de transportes del cliente
    private void goToTransports() {
        // Without a client or CUIT there is nothing to look up, so the method returns before
        // showing any progress.
        if (mClient == null || StringHelper.isEmpty(mClient.getCuit()))
            return;
        showProgress();
        UserController.getInstance().onGetClienteByCuit(mClient.getCuit(), new SMResponse<ClienteByCuitResponse>() {
            @Override
            public void onSuccess(final ClienteByCuitResponse data, int code) {
                runOnUiThread(() -> {
                    if (data != null) {
                        // Unlike the prices flow, this check runs on the UI thread. On a match the
                        // progress is not hidden here, before reLogin.
                        if (checkErrors(data.getError())) {
                            reLogin();
                            return;
                        }
                        hideProgress();

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("KEY_CLIENTE", mClient);
                        // The transports screen opens even when the response has no transport
                        // list. The key is simply left out of the bundle in that case.
                        if (data.getTransportes() != null)
                            bundle.putParcelableArrayList("KEY_TRANSPORTS", new ArrayList<>(data.getTransportes()));
                        IntentHelper.goToClienteTransporte(ClienteMovimientoActivity.this, bundle);
                    }
                    else
                        hideProgress();
                });
            }

            @Override
            public void onFailure(IOException e, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ClienteMovimientoActivity.this,
                            view -> goToTransports());
                });
            }
        });
    }

    //Obtener notas del cliente
    private void goToClienteNotas() {
        showProgress();
        // Has no null or empty-CUIT guard like goToTransports, so it depends on the client set in
        // onCreate.
        UserController.getInstance().onGetClienteNotas(mClient.getCuit(), new SMResponse<ClienteNotasResponse>() {
            @Override
            public void onSuccess(final ClienteNotasResponse data, int code) {
                runOnUiThread(() -> {
                    if (data != null) {
                        if (checkErrors(data.getError())) {
                            reLogin();
                            return;
                        }
                        hideProgress();

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("KEY_CLIENTE", mClient);
                        // The notes object is forwarded as a single parcel, and may be null if the
                        // response has none.
                        bundle.putParcelable("KEY_CLIENT_NOTES", data.getNotas());
                        IntentHelper.goToClienteNotas(ClienteMovimientoActivity.this, bundle);
                    }
                    else
                        hideProgress();
                });
            }

            @Override
            public void onFailure(IOException e, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ClienteMovimientoActivity.this,
                            view -> goToClienteNotas());
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Most branches pass the client under "KEY_CLIENTE". Pending payments uses
        // "KEY_CLIENTE_OBJ" instead, and the order list receives only the CUIT.
        switch (v.getId()) {
            case R.id.btnNewBudget:
                Bundle b1 = new Bundle();
                b1.putParcelable("KEY_CLIENTE", mClient);
                IntentHelper.goToAltaPresupuestoWithParams(this, b1);
                break;
            case R.id.btnNewOrder:
                Bundle b2 = new Bundle();
                b2.putParcelable("KEY_CLIENTE", mClient);
                IntentHelper.goToPedidoAltaWithParams(this, false, b2);
                break;
            case R.id.imgClient:
                showPopupChangeClint();
                break;
            case R.id.linear_button_order:
                goToPedidosCliente(mClient.getCuit());
                break;
            case R.id.linear_button_prices:
                getClientPrices(mClient.getCuit());
                break;
            case R.id.linear_button_contacts:
                Bundle bundle4 = new Bundle();
                bundle4.putParcelable("KEY_CLIENTE", mClient);
                IntentHelper.goToContactosWithParams(this, bundle4);
                break;
            case R.id.linear_button_transports:
                goToTransports();
                break;
            case R.id.linear_button_nuevo_pedido:
                Bundle b3 = new Bundle();
                b3.putParcelable("KEY_CLIENTE", mClient);
                IntentHelper.goToPedidoAltaWithParams(this, false, b3);
                break;
            case R.id.linear_button_nuevo_presupuesto:
                Bundle b5 = new Bundle();
                b5.putParcelable("KEY_CLIENTE", mClient);
                IntentHelper.goToAltaPresupuestoWithParams(this, b5);
                break;
            case R.id.linear_button_pending_payments:
                // Opening pending payments requires a client with a non-empty CUIT. Otherwise a
                // warning toast is shown and no screen opens.
                if (mClient != null && !StringHelper.isEmpty(mClient.getCuit())) {

                    Bundle b8 = new Bundle();
                    b8.putParcelable("KEY_CLIENTE_OBJ", mClient);
                    IntentHelper.goToPendingPaymentsWithParams(ClienteMovimientoActivity.this, b8);
                }
                else {
                    DialogHelper.showTopToast(this, getString(R.string.client_or_empty_cuit),
                            AlertType.WarningType.getValue());
                }
                break;

            case R.id.linear_button_notes:
            case R.id.imgIconNotes:
                goToClienteNotas();
                break;
            case R.id.linear_button_info:
                Bundle b9 = new Bundle();
                b9.putParcelable("KEY_CLIENTE", mClient);
                IntentHelper.goToClienteDetalle(this, b9);
                break;
            case R.id.relative_client_info:
                // Does nothing when the CUIT is empty; no message is shown in that case.
                if (mClient != null && !StringHelper.isEmpty(mClient.getCuit()))
                    showClientDetailByCuit(mClient.getCuit());
                break;
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        userIsInteracting = true;
    }
}
