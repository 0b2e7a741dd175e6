/*
 * Builds the screen for creating a sales order, or for turning a budget (mBudget) into an order,
 * from a chosen client plus price type, sale type, payment, delivery, order type and notes.
 * onCreate binds the views, fills the spinners, then initialize wires the listeners, builds the
 * client search lists and preselects a client from the intent or the budget. Picking a client goes
 * through setClient, which resolves the client's cuit into mSearchedCuit, sets the price type and
 * delivery spinners and, for transport delivery, fetches the client's carriers. Confirm runs
 * validate, then sends either a Pedido or a budget request through OrderController.
 */
package com.norlezo.ventas.activities;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.TransportAdapter;
import com.norlezo.ventas.api.request.PresupuestoPedidoRequestParam;
import com.norlezo.ventas.api.response.ClienteByCuitResponse;
import com.norlezo.ventas.api.response.ConfigResponse;
import com.norlezo.ventas.api.response.NuevoPedidoResponse;
import com.norlezo.ventas.api.response.PresupuestoPedidoResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.entity.Presupuesto;
import com.norlezo.ventas.model.entity.TipoVenta;
import com.norlezo.ventas.model.entity.Transportista;
import com.norlezo.ventas.model.entity.UserPermission;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.CustomEditText;
import com.norlezo.ventas.view.FilterWithSpaceAdapter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Undeclared members used here, such as mUser, mFrameWait, showProgress, showError and
 * setSelectionSprinner, are inherited from BaseActivity. One onClick serves confirm, the list
 * toggle, the transport edit icon and the three order-type buttons.
 */
public class PedidoAltaActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEdtFecha;
    private CustomEditText mEdtCliente;
    private TextView mClienteLayout;
    private EditText mEdtFormaPagoOtros;
    private RecyclerView mRecyclerTransport;
    private EditText mEdtNotas;
    private TextView mTxtSemaforo;
    private Spinner mSpnTipoPrecio;
    private Spinner mSpnTipoVenta;
    private Spinner mSpnFormaPago;
    private Spinner mSpnFormaEntrega;
    private Button mBtnConfirm;
    private RelativeLayout mRelativeIncobrable;
    private RelativeLayout mRelativeTransport;
    private RelativeLayout mLinearNoTransport;
    private Calendar mCalendar;
    private TransportAdapter mAdapter;
    private List<Transportista> mTransports;
    private ImageView mImgEdit;

    /**
     * False while the seller's own client list feeds the search field, true while the full list
     * does. setSemaphoreColor sets it and changeSemaphoreColor flips it.
     */
    private boolean mIsRed;
    /**
     * The cuit that validate requires and buildOrder sends. Only checkIfSearchingIfNeeded sets it,
     * and only from an 11-character numeric text; it is cleared whenever the client field becomes
     * empty or its clear icon is tapped.
     */
    private String mSearchedCuit;
    private TextView mTransportLayout;
    private ScrollView mScrollView;
    /**
     * Set only by setClient and cleared by the clear icon; showTransports and the edit icon both
     * do nothing useful without it.
     */
    private Cliente mSelectedClient;
    /**
     * Keyed by trimmed nombre_busquedas. Seller clients are put after the full list, so a key
     * present in both ends up pointing at the seller's object.
     */
    private Map<String, Cliente> mClientesMap;
    /**
     * Starts as the KEY_CLIENTE extra, which may be null, and is replaced by setClient;
     * buildBudgetOrder copies its cuit into the budget.
     */
    private Cliente mCliente;
    private Button mbtnVenta, mBtnMuestra, mBtnDevolucion;
    /**
     * Sent as tipo_pedido; the default matches what the Venta button sets.
     */
    private String mTipeOrder = "venta";

    /**
     * All clients' names, plus each seller client whose name is not already present ignoring case.
     * Stays null until OrderController holds at least one client.
     */
    private List<String> mClientes;
    private List<String> mClientesVendedor;
    /**
     * Set by setClient and cleared by the next text change, which uses it to pick the width of the
     * client row.
     */
    private boolean isClientSelected;
    /**
     * When non-null, confirm takes the budget path and the screen tries to preselect the budget's
     * client.
     */
    private Presupuesto mBudget;
    private PresupuestoPedidoRequestParam mParams;

    public PedidoAltaActivity() {
        // Holds the date the picker opens on and receives the date the user picks.
        mCalendar = Calendar.getInstance();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedido_alta);
        // Both extras are optional; when an extra is absent, the field stays null.
        mCliente = getIntent().getParcelableExtra("KEY_CLIENTE");
        mBudget = getIntent().getParcelableExtra("KEY_BUDGET");
        mScrollView = findViewById(R.id.scrollView);
        mEdtFecha = findViewById(R.id.edtFecha);
        mSpnTipoPrecio = findViewById(R.id.spnTipoPrecio);
        mSpnTipoVenta = findViewById(R.id.spnTipoVenta);
        mSpnFormaPago = findViewById(R.id.spnFormaPago);
        mEdtFormaPagoOtros = findViewById(R.id.edtFormaPagoOtros);
        mRecyclerTransport = findViewById(R.id.recyclerTransport);
        mSpnFormaEntrega = findViewById(R.id.spnFormaEntrega);
        mEdtNotas = findViewById(R.id.edtNotas);
        mTxtSemaforo = findViewById(R.id.txtSemaforo);
        mEdtCliente = findViewById(R.id.edtCliente);
        mClienteLayout = findViewById(R.id.clienteLayout);
        mTransportLayout = findViewById(R.id.transportLayout);
        mBtnConfirm = findViewById(R.id.btnConfirm);
        mRelativeIncobrable = findViewById(R.id.relative_Incobrable);
        mRelativeTransport = findViewById(R.id.linear_transport);
        mLinearNoTransport = findViewById(R.id.linear_no_transport);
        mFrameWait = findViewById(R.id.frame_wait);

        mbtnVenta = findViewById(R.id.btnVenta);
        mbtnVenta.setOnClickListener(this);

        mBtnMuestra = findViewById(R.id.btnMuestra);
        mBtnMuestra.setOnClickListener(this);

        mBtnDevolucion = findViewById(R.id.btnDevolucion);
        mBtnDevolucion.setOnClickListener(this);

        mImgEdit = findViewById(R.id.imgEdit);
        mImgEdit.setOnClickListener(this);

        mBtnConfirm.setOnClickListener(this);
        mTxtSemaforo.setOnClickListener(this);
        // buildSpinners has to run before initialize, because the spinner listeners, setClient and
        // checkIfShouldAutoSelect all read spinner adapters and selections.
        setupNavigationDrawer();
        buildSpinners();

        initialize();
        // Runs after initialize, so it can use the client lists. If those lists were still null at
        // this point, the broadcast receiver repeats this step once the lists arrive.
        checkIfIsAClientFromBudget();

    }

    /**
     * Matching is a case-insensitive substring test of the budget's cliente against each name, so
     * a budget value of "ab" matches both "AB SRL" and "CAB". Each matching name is written into
     * the field and passed to setClient.
     */
    private void checkIfIsAClientFromBudget() {
        //this section is to check if the budget has a client and then autoselect the client
        if (mBudget != null && !StringHelper.isEmpty(mBudget.getCliente()) &&
                mClientes != null && mClientes.size() > 0) {
            for (String cliente : mClientes) {
                if (cliente.toUpperCase().contains(mBudget.getCliente().toUpperCase())) {
                    // Map keys are trimmed, so the list name is trimmed before the lookup.
                    Cliente clienteFromMap = mClientesMap.get(cliente.trim());
                    if (clienteFromMap != null) {
                        mEdtCliente.setText(clienteFromMap.getNombre_busquedas());
                        setClient(clienteFromMap.getNombre_busquedas().trim());
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the name map on every call. mClientes is recreated only when OrderController has
     * clients. mClientesVendedor is recreated only when the seller list is non-empty, and
     * otherwise keeps its previous value.
     */
    private void builtAutoCompleteField() {
        mClientesMap = new HashMap<>();
        List<Cliente> clientes = OrderController.getInstance().getmClientes();

        if (clientes != null && clientes.size() > 0) {
            mClientes = new ArrayList<>();
            for (Cliente cliente : clientes) {
                mClientesMap.put(cliente.getNombre_busquedas().trim(), cliente);
                mClientes.add(cliente.getNombre_busquedas());
            }

            List<Cliente> clientesVendedor = OrderController.getInstance().getmClientesBySeller();

            if (clientesVendedor != null && clientesVendedor.size() > 0) {
                mClientesVendedor = new ArrayList<>();

                for (Cliente cliente : clientesVendedor) {
                    mClientesMap.put(cliente.getNombre_busquedas().trim(), cliente);
                    mClientesVendedor.add(cliente.getNombre_busquedas());
                }
            }

            // Adds each seller name that is missing from the full list. For example, seller "Foo"
            // against an existing "FOO" compares equal ignoring case and is skipped, while "Bar"
            // with no match is appended.
            if (mClientesVendedor != null) {
                for (String nombreClienteVendedor : mClientesVendedor) {
                    boolean clienteNoExisteEnNormales = false;
                    for (String nombreClienteAll : mClientes) {
                        if (nombreClienteVendedor.compareToIgnoreCase(nombreClienteAll) == 0) {
                            // True here means a name matching ignoring case was found, so the
                            // seller name is not appended below.
                            clienteNoExisteEnNormales = true;
                            break;
                        }
                    }

                    if (!clienteNoExisteEnNormales) {
                        mClientes.add(nombreClienteVendedor);
                    }
                }
            }
        } else {
            // The lists stay null for now. alertBroadcastALLClients later calls this method again,
            // hides the progress and replays the client preselection.
            showProgress();
            getAllClientes(false);
        }

    }

    /**
     * Chooses the seller list when isClienteVendedor is true and the full list otherwise. A
     * threshold of 1 shows suggestions from the first typed character. If the chosen list is null
     * or empty, the adapter set earlier stays in place.
     */
    private void setClientesSearch(boolean isClienteVendedor) {

        if (isClienteVendedor) {
            if (mClientesVendedor != null && mClientesVendedor.size() > 0) {
                FilterWithSpaceAdapter<String> adapter =
                        new FilterWithSpaceAdapter<>(this.getBaseContext(),
                                R.layout.simple_spinner_item, mClientesVendedor);
                mEdtCliente.setThreshold(1);
                mEdtCliente.setAdapter(adapter);
            }
        } else {
            if (mClientes != null && mClientes.size() > 0) {
                FilterWithSpaceAdapter<String> adapter =
                        new FilterWithSpaceAdapter<>(this.getBaseContext(),
                                R.layout.simple_spinner_item, mClientes);
                mEdtCliente.setThreshold(1);
                mEdtCliente.setAdapter(adapter);
            }
        }
    }


    /**
     * Handles two kinds of text. Text that StringHelper.isLong accepts is taken as a cuit, but
     * only when it has 11 characters; numeric text of any other length changes nothing. Any other
     * text is looked up as a client name, the client's price type is applied, and the method calls
     * itself once with that client's cuit. For example, a name whose client has an 11-digit cuit
     * ends with mSearchedCuit set to that cuit.
     */
    private void checkIfSearchingIfNeeded(String textToSend) {
        if (textToSend != null && !StringHelper.isEmpty(textToSend)) {
            if (StringHelper.isLong(textToSend.trim())) {
                if (textToSend.trim().length() == 11) {
                    mSearchedCuit = textToSend.trim();
                }
            } else {
                Cliente clienteFromMap = mClientesMap.get(textToSend.trim());
                if (clienteFromMap != null) {
                    String cuit = clienteFromMap.getCuit();
                    // The stored price type is uppercased and trimmed, then compared with the
                    // three price-type strings. A match selects that type; anything else,
                    // including an empty value, falls back to tipo_precio_c1.
                    if (!StringHelper.isEmpty(clienteFromMap.getTipo_precio()) && (
                            clienteFromMap.getTipo_precio().toUpperCase().trim()
                                    .compareTo(getString(R.string.tipo_precio_c1)) == 0 ||
                                    clienteFromMap.getTipo_precio().toUpperCase().trim()
                                            .compareTo(getString(R.string.tipo_precio_c2)) == 0 ||
                                    clienteFromMap.getTipo_precio().toUpperCase().trim()
                                            .compareTo(getString(R.string.tipo_precio_c3)) == 0)) {
                        setSelectionSprinner(mSpnTipoPrecio, R.array.tipo_precio_array,
                                clienteFromMap.getTipo_precio().toUpperCase(),
                                R.layout.item_spinner_media, R.layout.simple_spinner_item);
                    } else {
                        setSelectionSprinner(mSpnTipoPrecio, R.array.tipo_precio_array,
                                getString(R.string.tipo_precio_c1), R.layout.simple_spinner_item,
                                R.layout.simple_spinner_item);
                    }

                    // The recursive call is what actually sets mSearchedCuit. A client without a
                    // cuit only gets a warning toast, which leaves validate to reject the order.
                    if (!StringHelper.isEmpty(cuit)) {
                        checkIfSearchingIfNeeded(cuit);
                    } else {
                        DialogHelper.showTopToast(this, getString(R.string.not_client),
                                AlertType.WarningType.getValue());
                    }
                }
            }
        }
    }

    /**
     * When the selected text equals value exactly (case-sensitive), showTransports is called for
     * the transport field and any other field is made visible. On any other selection the given
     * field and the no-transport panel are hidden.
     */
    private void setItemSelectedListener(final Spinner spinner, final String value,
                                         final View field) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // The comparison is exact and case-sensitive on the selected item's text, so the
                // value passed in must match the spinner entry character for character.
                String deliveryType = spinner.getSelectedItem().toString();

                if (deliveryType.compareTo(value) == 0) {
                    // For the transport panel, visibility is left to showTransports, which reveals
                    // either the carrier list or the no-transport panel depending on the lookup
                    // result.
                    if (field == mRelativeTransport) {
                        showTransports();
                    } else {
                        field.setVisibility(View.VISIBLE);
                    }
                } else {
                    field.setVisibility(View.GONE);
                    // The no-transport panel is hidden on any non-matching selection, including
                    // selections on the payment spinner.
                    mLinearNoTransport.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initialize() {

        // Only updates the calendar and redraws the date text. The time of day in mCalendar is
        // left unchanged.
        DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, monthOfYear);
            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            updatePaymentDate();
        };

        mEdtFecha.setOnClickListener(v -> {
            // Only users whose pedidos_admin permission is "1" get the picker; for everyone else
            // the field keeps the date set below.
            if (UserController.getInstance().getUserPermission().getPedidos_admin()
                    .compareTo("1") == 0) {
                new DatePickerDialog(PedidoAltaActivity.this, date,
                        mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        mEdtCliente.addTextChangedListener(new TextWatcher() {
            // current is never reassigned, so the block below runs for every change that leaves
            // non-empty text.
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the field drops the resolved cuit, so validate fails until a client is
                // chosen again.
                if (mEdtCliente == null || mEdtCliente.getText() == null ||
                        StringHelper.isEmpty(mEdtCliente.getText().toString())) {
                    mSearchedCuit = null;
                }

                if (!s.toString().equals(current)) {
                    // getRealSize is missing on older Android releases, and in that case the
                    // NoSuchMethodError falls back to getSize.
                    Display display = getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    try {
                        display.getRealSize(size);
                    } catch (NoSuchMethodError err) {
                        display.getSize(size);
                    }
                    int width = size.x;
                    RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(width,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    parms.setMargins(0, 300, 0, 0);

                    LinearLayout layout = findViewById(R.id.linear_cliente);
                    ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();

                    // The text change caused by a selection arrives before setClient sets the
                    // flag. The first edit after a selection therefore shrinks the row to wrap its
                    // content and clears the flag, and any later edit stretches the row back to
                    // the parent's width.
                    if (!isClientSelected) {
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    } else {
                        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    isClientSelected = false;
                    layout.setLayoutParams(layoutParams);
                }
                showHideSearch();

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // A dropdown pick has already written the name into the field, which setClient relies on
        // when it reads the field text.
        mEdtCliente.setOnItemClickListener((parent, view, position, id) -> {
            Object item = parent.getItemAtPosition(position);
            if (item instanceof String) {
                setClient((String) item);
            }
        });

        // The left drawable is the close icon that showHideSearch adds while the field has text.
        // Tapping it resets the client, the carrier list, the incobrable warning and the delivery
        // spinner.
        mEdtCliente.setDrawableClickListener(target -> {
            switch (target) {
                case LEFT:
                    mEdtCliente.setText(Constantes.EMPTY);
                    mSearchedCuit = null;
                    mSelectedClient = null;
                    setVisibilityIfExist(mRelativeIncobrable, View.GONE);
                    // Returning the delivery spinner to its first entry also fires its selection
                    // listener, which hides the transport panel unless that first entry is the
                    // transport option.
                    mSpnFormaEntrega.setSelection(0);
                    hideError(mTransportLayout);
                    mTransports = new ArrayList<>();
                    mLinearNoTransport.setVisibility(View.GONE);
                    mImgEdit.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        });

        mEdtNotas.setOnFocusChangeListener((v, hasFocus) -> {

            if (hasFocus) {
                // After 500 ms the scroll view jumps to its bottom and focus is requested again
                // for the notes field.
                new Handler().postDelayed(() -> {
                    if (hasFocus) {
                        mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        mEdtNotas.requestFocus();
                    }

                }, 500);
            }
        });

        // The free-text payment field appears only when the payment option matching
        // forma_pago_otros is selected.
        setItemSelectedListener(mSpnFormaPago, getString(R.string.forma_pago_otros),
                mEdtFormaPagoOtros);

        setItemSelectedListener(mSpnFormaEntrega, getString(R.string.forma_entrega_transporte),
                mRelativeTransport);



        // The default date comes from StringHelper.today(); a date picked later is written as
        // yyyy-MM-dd by updatePaymentDate.
        mEdtFecha.setText(StringHelper.today());
        // The lists must exist before setSemaphoreColor chooses one for the search adapter, and
        // the map must exist before the preset client below is resolved.
        builtAutoCompleteField();
        setSemaphoreColor();

        if (mCliente != null && !StringHelper.isEmpty(mCliente.getNombre_busquedas())) {
            mEdtCliente.setText(mCliente.getNombre_busquedas().trim());
            setClient(mCliente.getNombre_busquedas().trim());
        }

    }

    /**
     * checkIfSearchingIfNeeded resolves the cuit from item. The remaining steps look up the client
     * from the field text instead, so callers must write the name into the field before calling.
     * Nothing past the cuit step runs when the field text matches no client.
     */
    private void setClient(String item) {
        isClientSelected = true;
        checkIfSearchingIfNeeded(item.trim());


        Cliente clienteFromMap = mClientesMap.get(mEdtCliente.getText().toString().trim());
        if (clienteFromMap != null) {
            mCliente = clienteFromMap;
            mSelectedClient = clienteFromMap;
            // Moves the delivery spinner to the client's stored delivery type, which may fire the
            // delivery listener.
            checkIfShouldAutoSelect(clienteFromMap.getForma_entrega());

            // This check compares against delivery_type_transporte ignoring case, while the
            // delivery listener compares against forma_entrega_transporte exactly.
            if (mSpnFormaEntrega.getSelectedItem().toString().toUpperCase()
                    .compareTo(getString(R.string.delivery_type_transporte).toUpperCase()) == 0) {
                showTransports();
            }

            // An incobrable value of 1 shows the warning and disables confirm. Any other value
            // hides the warning and re-enables confirm, so switching to a valid client undoes the
            // block.
            if (clienteFromMap.getIncobrable() == 1) {
                setVisibilityIfExist(mRelativeIncobrable, View.VISIBLE);
                mBtnConfirm.setBackgroundColor(Color.parseColor("#C7C7C7"));
                mBtnConfirm.setEnabled(false);

            } else {
                setVisibilityIfExist(mRelativeIncobrable, View.GONE);
                mBtnConfirm.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                mBtnConfirm.setEnabled(true);
            }
        }
    }

    /**
     * Needs a selected client with a cuit and asks UserController for that client's record. A
     * non-empty carrier list is shown in the recycler; an empty list shows the no-transport panel
     * with an error; a missing client only shows an error.
     */
    private void showTransports() {

        if (mSelectedClient != null && !StringHelper.isEmpty(mSelectedClient.getCuit())) {
            showProgress();
            UserController.getInstance().onGetClienteByCuit(mSelectedClient.getCuit(),
                    new SMResponse<ClienteByCuitResponse>() {
                        @Override
                        public void onSuccess(ClienteByCuitResponse obj, int httpCode) {
                            PedidoAltaActivity.this.runOnUiThread(() -> {
                                if (obj != null) {
                                    // On an error that checkErrors flags, the screen goes to
                                    // reLogin and returns before hideProgress is called.
                                    if (checkErrors(obj.getError())) {
                                        reLogin();
                                        return;
                                    }
                                    hideProgress();

                                    if (obj.getTransportes() != null &&
                                            obj.getTransportes().size() > 0) {
                                        // The response's list is copied, so later additions from
                                        // onActivityResult change only this screen's list.
                                        mTransports = new ArrayList<>(obj.getTransportes());
                                        showRecycler();

                                    } else {
                                        mRelativeTransport.setVisibility(View.GONE);
                                        mImgEdit.setVisibility(View.VISIBLE);
                                        mLinearNoTransport.setVisibility(View.VISIBLE);
                                        showError(mTransportLayout,
                                                getString(R.string.no_transports_client));
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(IOException e, int httpCode) {
                            PedidoAltaActivity.this.runOnUiThread(() -> {
                                hideProgress();
                                // The retry dialog runs the whole lookup again for the client that
                                // is selected at that moment.
                                DialogHelper.reintentar(PedidoAltaActivity.this,
                                        v -> showTransports());
                            });
                        }
                    });

        } else {
            mLinearNoTransport.setVisibility(View.GONE);
            showError(mTransportLayout, getString(R.string.no_info_client));
        }
    }

    private void showRecycler() {
        mLinearNoTransport.setVisibility(View.GONE);
        mRelativeTransport.setVisibility(View.VISIBLE);
        mImgEdit.setVisibility(View.VISIBLE);
        mRecyclerTransport.setHasFixedSize(true);
        // One span in vertical orientation, which gives a plain single-column list.
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, 1);
        mRecyclerTransport.setLayoutManager(mLayoutManager);
        // A new adapter is built on every call, so the recycler always shows the current
        // mTransports, whether it was replaced or appended to.
        mAdapter = new TransportAdapter(mTransports, this, R.color.white);
        mRecyclerTransport.setAdapter(mAdapter);
    }

    private void setSemaphoreColor() {

        // Users with vendedor equal to 1 start on their own client list; all others start on the
        // full list.
        if (mUser.vendedor == 1) {
            ResourcesHelper.changeDrawableColor(mTxtSemaforo, R.drawable.color_state_button, "#2C0");
            setClientesSearch(true);
            mIsRed = false;
        } else {
            ResourcesHelper.changeDrawableColor(mTxtSemaforo, R.drawable.color_state_button,
                    "#900");
            setClientesSearch(false);
            mIsRed = true;
        }
    }

    /**
     * Flips mIsRed and swaps the search adapter. Text already typed stays, and mSearchedCuit is
     * not cleared.
     */
    private void changeSemaphoreColor() {
        if (!mIsRed) {
            ResourcesHelper.changeDrawableColor(mTxtSemaforo, R.drawable.color_state_button,
                    "#900");
            setClientesSearch(false);
            mIsRed = true;
        } else {
            ResourcesHelper.changeDrawableColor(mTxtSemaforo, R.drawable.color_state_button, "#2C0");
            setClientesSearch(true);
            mIsRed = false;
        }
    }

    private void updatePaymentDate() {
        String myFormat = "yyyy-MM-dd";
        // Builds the formatter with the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        mEdtFecha.setText(sdf.format(mCalendar.getTime()));
    }

    /**
     * Adds the close icon, which the LEFT drawable listener handles, while there is text. On empty
     * text it removes the icon and clears mSearchedCuit.
     */
    public void showHideSearch() {
        if (mEdtCliente != null && mEdtCliente.getText().toString().length() > 0) {
            mEdtCliente.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0, 0,
                    0);
        } else {
            mSearchedCuit = null;
            mEdtCliente.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

    }

    private void buildSpinners() {
        UserPermission userPermission = UserController.getInstance().getUserPermission();
        ConfigResponse config = UserController.getInstance().getConfig();
        if (config != null) {
            // Spinner labels come from the titles of the configured sale types. If the config or
            // its list is missing, the sale-type spinner gets no adapter.
            List<TipoVenta> tipo_ventas = config.getTipo_ventas();
            if (tipo_ventas != null && tipo_ventas.size() > 0) {
                List<String> tipo_ventas_name = new ArrayList<>();
                for (TipoVenta tipoVenta : tipo_ventas) {
                    tipo_ventas_name.add(tipoVenta.getTitulo());
                }

                ArrayAdapter<String> spinnerArrayAdapter =
                        new ArrayAdapter<>(this, R.layout.item_spinner_media, tipo_ventas_name);
                spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
                mSpnTipoVenta.setAdapter(spinnerArrayAdapter);
                String defaultTipoVenta = "normal";
                if (userPermission != null
                        && !StringHelper.isEmpty(userPermission.getSolo_herrajes())
                        && userPermission.getSolo_herrajes().compareTo("1") == 0) {
                    defaultTipoVenta = "minorista";
                }

                // The default's first letter is uppercased before selection, so "minorista"
                // becomes "Minorista" and "normal" becomes "Normal".
                setSelectionSprinner(mSpnTipoVenta, tipo_ventas_name,
                        defaultTipoVenta.substring(0, 1).toUpperCase() + defaultTipoVenta.substring(1),
                        R.layout.item_spinner_media, R.layout.simple_spinner_item);
            }
        }

        // Price, payment and delivery options come from fixed array resources, so they are
        // available even without a config.
        ArrayAdapter<CharSequence> adapter =
                ArrayAdapter.createFromResource(this, R.array.tipo_precio_array,
                        R.layout.item_spinner_media);

        adapter.setDropDownViewResource(R.layout.simple_spinner_item);
        mSpnTipoPrecio.setAdapter(adapter);

        ArrayAdapter<CharSequence> pagoAdapter =
                ArrayAdapter.createFromResource(this, R.array.payment_type_array,
                        R.layout.item_spinner_media);
        pagoAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        mSpnFormaPago.setAdapter(pagoAdapter);

        ArrayAdapter<CharSequence> entregaAdapter =
                ArrayAdapter.createFromResource(this, R.array.delivery_type_array,
                        R.layout.item_spinner_media);
        entregaAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        mSpnFormaEntrega.setAdapter(entregaAdapter);
    }

    /**
     * Maps a client's free-text delivery value onto a spinner label by substring match, ignoring
     * case. Each check tests the value left by the one before it, so after item is replaced by a
     * label, the later checks test that label and not the client's text. For example, "envio por
     * transporte" becomes the forma_entrega_transporte label. Empty input leaves the spinner as it
     * is.
     */
    private void checkIfShouldAutoSelect(String item) {
        if (!StringHelper.isEmpty(item)) {
            if (item.toUpperCase().contains(getString(R.string.forma_entrega_transporte).toUpperCase())) {
                item = getString(R.string.forma_entrega_transporte);
            }

            if (item.toUpperCase().contains(getString(R.string.forma_entrega_retiro).toUpperCase())) {
                item = getString(R.string.forma_entrega_retiro);
            }

            if (item.toUpperCase().contains(getString(R.string.forma_entrega_reparto).toUpperCase())) {
                item = getString(R.string.forma_entrega_reparto);
            }

            setSelectionSprinner(mSpnFormaEntrega, R.array.delivery_type_array, item,
                    R.layout.item_spinner_media, R.layout.item_spinner_media);

            // Falls back to the first entry when the selection is missing or empty.
            if (mSpnFormaEntrega.getSelectedItem() == null ||
                    StringHelper.isEmpty(mSpnFormaEntrega.getSelectedItem().toString())) {
                mSpnFormaEntrega.setSelection(0);
            }
        }
    }

    /**
     * Every check runs even after one has failed, so all field errors appear together, followed by
     * a single toast.
     */
    private boolean validate() {

        boolean isValid = true;

        if (StringHelper.isEmpty(mSearchedCuit)) {
            isValid = false;
            showError(mClienteLayout, getString(R.string.invalid_client));
        } else {
            hideError(mClienteLayout);
        }

        if (mSpnFormaEntrega.getSelectedItem().toString().toUpperCase()
                .compareTo(getString(R.string.delivery_type_transporte).toUpperCase()) == 0) {
            // Transport delivery needs at least two carriers. With one carrier, size 1 < 2, so the
            // order is rejected and the panel and edit icon are shown so more can be added.
            if (mTransports == null || mTransports.size() < 2) {
                isValid = false;
                showError(mTransportLayout, getString(R.string.not_enough_transports));
                mLinearNoTransport.setVisibility(View.VISIBLE);
                mImgEdit.setVisibility(View.VISIBLE);
            } else {
                hideError(mTransportLayout);
            }
        }

        if (!isValid) {
            DialogHelper.showLongTopToast(this, getString(R.string.empty_some_field),
                    AlertType.ErrorType.getValue());
        }

        return isValid;
    }

    /**
     * Uses the extra text field only while it is visible and non-blank, prefixing it with the
     * given label. For example, label L and text " x " give "L: x". Otherwise it returns the
     * spinner's trimmed selection.
     */
    private String getSpinnerValue(Spinner spinner, EditText edt, String textToSend) {
        if (edt != null && edt.getVisibility() == View.VISIBLE &&
                edt.getText() != null && !StringHelper.isEmpty(edt.getText().toString().trim())) {
            return textToSend + ": " + edt.getText().toString().trim();
        } else {
            return spinner.getSelectedItem().toString().trim();
        }
    }

    /**
     * Reads every value at confirm time. The date is the field's text as shown, and the cuit is
     * the one validate has just checked.
     */
    private void buildOrder() {

        Pedido pedido = new Pedido();
        pedido.setFecha(mEdtFecha.getText().toString());

        pedido.setCuit(mSearchedCuit);
        pedido.setTipo_precio(mSpnTipoPrecio.getSelectedItem().toString());
        pedido.setForma_pago(getSpinnerValue(mSpnFormaPago, mEdtFormaPagoOtros,
                getString(R.string.forma_pago_otros)));
        pedido.setForma_entrega(mSpnFormaEntrega.getSelectedItem().toString());
        pedido.setComentarios(mEdtNotas.getText().toString().trim());
        pedido.setTipo_venta(mSpnTipoVenta.getSelectedItem().toString());
        pedido.setTipo_pedido(mTipeOrder);

        sendNewOrder(pedido);
    }

    private void buildBudgetOrder() {
        PresupuestoPedidoRequestParam params = new PresupuestoPedidoRequestParam();

        // Writes the client's cuit into the budget object itself, replacing the value used earlier
        // for name matching. This uses mCliente, not mSearchedCuit.
        if (mCliente != null && !StringHelper.isEmpty(mCliente.getCuit())) {
            mBudget.setCliente(mCliente.getCuit());
        }

        params.setPresupuesto(mBudget);
        params.setTipoPrecio(mSpnTipoPrecio.getSelectedItem().toString());
        params.setFormaPago(getSpinnerValue(mSpnFormaPago, mEdtFormaPagoOtros,
                getString(R.string.forma_pago_otros)));
        params.setFormaEntrega(mSpnFormaEntrega.getSelectedItem().toString());
        params.setTipoVenta(mSpnTipoVenta.getSelectedItem().toString());
        params.setComentarios(mEdtNotas.getText().toString().trim());

        sendNewOrderFromBudget(params);
    }

    /**
     * Success and failure both arrive through SMResponse callbacks. The progress and toasts are
     * posted to the UI thread.
     */
    private void sendNewOrder(Pedido pedido) {
        showProgress();
        OrderController.getInstance().onNewPedido(UserController.getInstance().getUser(), pedido,
                new SMResponse<NuevoPedidoResponse>() {
                    @Override
                    public void onSuccess(NuevoPedidoResponse obj, int httpCode) {
                        PedidoAltaActivity.this.runOnUiThread(PedidoAltaActivity.this::hideProgress);
                        if (obj != null) {

                            // A pedido_registrado of 0 means the order was rejected, and the
                            // response's error text is shown. Any other value opens the new
                            // order's detail screen and closes this one.
                            if (obj.getPedido_registrado() == 0) {
                                PedidoAltaActivity.this.runOnUiThread(() -> DialogHelper.showTopToast(
                                        PedidoAltaActivity.this, obj.getError(),
                                        AlertType.ErrorType.getValue()));
                            } else {
                                PedidoAltaActivity.this.runOnUiThread(() -> DialogHelper.showTopToast(
                                        PedidoAltaActivity.this, obj.getPedido_descripcion(),
                                        AlertType.SuccessType.getValue()));

                                Bundle mBundle = new Bundle();
                                // The detail screen receives the created order as a parcel, plus
                                // the KEY_FROM_NEW_ORDER marker.
                                mBundle.putParcelable("KEY_PEDIDO_ID", obj.getPedido());
                                mBundle.putString("KEY_FROM_NEW_ORDER", "KEY_FROM_NEW_ORDER");
                                IntentHelper.goToPedidoDetalleWithParams(PedidoAltaActivity.this,
                                        mBundle, 0);
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onFailure(IOException e, int httpCode) {
                        PedidoAltaActivity.this.runOnUiThread(() -> {
                            PedidoAltaActivity.this.hideProgress();
                            // The retry resends the same Pedido object, so edits made after the
                            // failure are not included.
                            DialogHelper.reintentar(PedidoAltaActivity.this,
                                    view -> sendNewOrder(pedido));
                        });
                    }
                });
    }

    /**
     * Highlights the pressed button, greys out the other two, and sets the tipo_pedido value.
     * Labels are matched exactly, and any other label changes nothing.
     */
    private void changeColorsButtonsAndSetTipe(String tipe) {
        switch (tipe) {
            case "Venta":

                mbtnVenta.setBackgroundColor(Color.parseColor("#16BC9E"));
                mbtnVenta.setTextColor(Color.parseColor("#ffffff"));

                mBtnMuestra.setBackgroundColor(Color.parseColor("#e2e2e2"));
                mBtnMuestra.setTextColor(Color.parseColor("#000000"));
                mBtnDevolucion.setBackgroundColor(Color.parseColor("#e2e2e2"));
                mBtnDevolucion.setTextColor(Color.parseColor("#000000"));
                mTipeOrder = "venta";
                break;

            case "Muestra":
                mBtnMuestra.setBackgroundColor(Color.parseColor("#004E74"));
                mBtnMuestra.setTextColor(Color.parseColor("#ffffff"));

                mbtnVenta.setBackgroundColor(Color.parseColor("#e2e2e2"));
                mbtnVenta.setTextColor(Color.parseColor("#000000"));
                mBtnDevolucion.setBackgroundColor(Color.parseColor("#e2e2e2"));
                mBtnDevolucion.setTextColor(Color.parseColor("#000000"));

                mTipeOrder = "muestras";

                break;

            case "Devolución":
                mBtnDevolucion.setBackgroundColor(Color.parseColor("#EF4844"));
                mBtnDevolucion.setTextColor(Color.parseColor("#ffffff"));

                mbtnVenta.setBackgroundColor(Color.parseColor("#e2e2e2"));
                mbtnVenta.setTextColor(Color.parseColor("#000000"));
                mBtnMuestra.setBackgroundColor(Color.parseColor("#e2e2e2"));
                mBtnMuestra.setTextColor(Color.parseColor("#000000"));

                mTipeOrder = "devolucion";

                break;
        }
    }

    /**
     * After a possible reLogin on flagged errors, the progress is hidden. A created order with a
     * positive id is opened through getPedidoDetalle using the id as text; any other response only
     * hides the progress.
     */
    private void sendNewOrderFromBudget(PresupuestoPedidoRequestParam params) {
        showProgress();
        OrderController.getInstance()
                .onPresupuestoPedido(UserController.getInstance().getUser(), params,
                        new SMResponse<PresupuestoPedidoResponse>() {
                            @Override
                            public void onSuccess(PresupuestoPedidoResponse obj, int httpCode) {
                                if (obj != null) {
                                    if (checkErrors(obj.getError())) {
                                        reLogin();
                                        return;
                                    }
                                }

                                PedidoAltaActivity.this.runOnUiThread(() -> {

                                    hideProgress();

                                    if (obj != null && obj.getPedido() != null &&
                                            obj.getPedido().getId() > 0) {
                                        getPedidoDetalle(String.valueOf(obj.getPedido().getId()));
                                    }
                                });

                            }

                            @Override
                            public void onFailure(IOException e, int httpCode) {
                                PedidoAltaActivity.this.runOnUiThread(() -> {
                                    hideProgress();
                                    // The retry resends the same params object built at confirm
                                    // time.
                                    DialogHelper.reintentar(PedidoAltaActivity.this,
                                            v -> sendNewOrderFromBudget(params));
                                });
                            }
                        });
    }

    @Override
    public void onClick(View view) {
        // The bundle is filled only for the edit-icon case.
        Bundle bundle = new Bundle();

        switch (view.getId()) {
            case R.id.btnConfirm:
                // Nothing is sent unless validate passes. mBudget then decides between a plain
                // order and a budget-based order.
                if (validate()) {
                    if (mBudget == null) {
                        buildOrder();
                    } else {
                        buildBudgetOrder();
                    }
                }

                break;

            case R.id.txtSemaforo:
                changeSemaphoreColor();

                break;
            case R.id.imgEdit:

                // Opens the client-transport screen only for a selected client with a cuit,
                // passing a copy of the current carrier list when one exists. Its results come
                // back through onActivityResult.
                if (mSelectedClient != null && !StringHelper.isEmpty(mSelectedClient.getCuit())) {
                    bundle.putParcelable("KEY_CLIENTE", mSelectedClient);
                    if (mTransports != null) {
                        bundle.putParcelableArrayList("KEY_TRANSPORTS",
                                new ArrayList<>(mTransports));
                    }
                    IntentHelper.goToClienteTransporte(this, bundle);
                }
                break;

            case R.id.btnVenta:

                changeColorsButtonsAndSetTipe("Venta");

                break;

            case R.id.btnMuestra:

                changeColorsButtonsAndSetTipe("Muestra");

                break;

            case R.id.btnDevolucion:

                changeColorsButtonsAndSetTipe("Devolución");

                break;
        }

        // The base class handles the click after the local cases, whichever view was clicked.
        super.onClick(view);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // a single new transport was added
            case Constantes.REQUEST_CLIENTE_TRANSPORTE_ALTA:
                if (resultCode == RESULT_OK) {
                    // Appends the returned carrier to the current list, creating the list first if
                    // no lookup has filled it yet.
                    Transportista mNewParcelable = data.getParcelableExtra("KEY_TRANSPORT_NEW");
                    if (mNewParcelable != null) {
                        if (mTransports == null) {
                            mTransports = new ArrayList<>();
                        }

                        mTransports.add(mNewParcelable);
                        showRecycler();
                    }
                }
                break;

            // the client's whole transport list was edited
            case Constantes.REQUEST_CLIENTE_TRANSPORTE_ABM:
                if (resultCode == RESULT_OK) {
                    ArrayList<Transportista> list =
                            data.getParcelableArrayListExtra("KEY_TRANSPORTS");
                    if (list != null) {
                        // Replaces the current list with the edited list returned by the other
                        // screen.
                        mTransports = new ArrayList<>(list);
                        showRecycler();
                    }
                }
                break;
        }
    }

    /**
     * Runs when ALL_CLIENTES_BROADCAST arrives while the screen is started. It rebuilds the lists,
     * hides the progress and re-applies the search adapter for the current toggle state.
     */
    public BroadcastReceiver alertBroadcastALLClients =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Captured before the rebuild, so only the first delivery that fills the lists
                    // replays the preselection that onCreate could not complete.
                    boolean wasEmpty = mClientes == null;
                    builtAutoCompleteField();
                    hideProgress();
                    setClientesSearch(!mIsRed);
                    if (wasEmpty) {
                        if (mCliente != null && !StringHelper.isEmpty(mCliente.getNombre_busquedas())) {
                            mEdtCliente.setText(mCliente.getNombre_busquedas().trim());
                            setClient(mCliente.getNombre_busquedas().trim());
                        }
                        checkIfIsAClientFromBudget();
                    }
                }
            };


    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so a broadcast sent while the screen is
        // stopped is not received here.
        registerReceiver(alertBroadcastALLClients,
                new IntentFilter("ALL_CLIENTES_BROADCAST"));
    }

    @Override
    public void onStop() {
        unregisterReceiver(alertBroadcastALLClients);
        super.onStop();
    }
}
