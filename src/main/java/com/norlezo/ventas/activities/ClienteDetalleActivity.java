/*
 * Shows one client's details on a single screen, fed by the Cliente, contacts and transports
 * passed in the launching intent. It fills the text views from that client and drops a map marker,
 * using stored coordinates or geocoding the client's address. The search box offers autocomplete
 * over the client list held by OrderController. Picking a name resolves it to a cuit and switches
 * to that client. Clicks, keyed by view id, start other screens with a Bundle or first make a
 * remote call whose callback comes back to the UI thread. State shared between methods includes
 * the current client (which edits and geocoding can replace or change), the map (set only once it
 * is ready) and the number picked for a phone call.
 */
package com.norlezo.ventas.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.ClienteByCuitResponse;
import com.norlezo.ventas.api.response.ClienteLoginResponse;
import com.norlezo.ventas.api.response.ClienteNotasResponse;
import com.norlezo.ventas.api.response.ClientePreciosResponse;
import com.norlezo.ventas.helper.BaseIntentHelper;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.PermissionsHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Contacto;
import com.norlezo.ventas.model.entity.Login;
import com.norlezo.ventas.model.entity.Transportista;
import com.norlezo.ventas.model.entity.UserPermission;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.CustomEditText;
import com.norlezo.ventas.view.FilterWithSpaceAdapter;
import com.norlezo.ventas.view.IconTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for every bound view and as the map-ready callback, so one
 * onClick switch and one onMapReady handle all of these events.
 */
public class ClienteDetalleActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback {

    /**
     * Stays null until onMapReady runs; the address taps in onClick geocode onto whatever map is
     * stored here.
     */
    private GoogleMap mGoogleMap;
    /**
     * The client shown on screen. onActivityResult can replace it, geocoding can fill in its
     * coordinates, and onBackPressed hands it back to the caller.
     */
    private Cliente mCliente;
    private TextView mTxtCuit;
    private TextView mTxtNombre;
    private TextView mTxtNombreCorto;
    private TextView mIconContacts;
    private TextView mIconOrders;
    private TextView mIconPrices;
    private TextView mTxtVendedor;
    private TextView mTxtTipoCuenta;
    private TextView mTxtTipoCliente;
    private TextView mTxtDescuento;
    private TextView mTxtCuentaCorriente;
    private TextView mTxtFormaPago;
    private TextView mTxtFormaEntrega;
    private TextView mTxtNotas;
    private TextView mTxtComision;
    private TextView mTxtDomicilioComercial;
    private TextView mTxtDomicilioEntrega;
    private TextView mTxtOrders30Days;
    private TextView mTxtOrders90Days;
    private TextView mTxtChecks;
    private TextView mTxtPendingsDeliveries;
    private TextView mTxtPendingsPayments;
    private TextView mTxtOrders30DaysTitle;
    private TextView mTxtOrders90DaysTitle;
    private TextView mTxtChecksTitle;
    private TextView mTxtPendingsDeliveriesTitle;
    private TextView mTxtPendingsPaymentsTitle;

    private LinearLayout mLinearButtonMovements;
    private LinearLayout mLinearButtonOrder;
    private LinearLayout mLinearButtonPrices;
    private LinearLayout mLinearButtonContacts;
    private LinearLayout mLinearButtonTransport;
    private LinearLayout mLinearButtonNuevoPedido;
    private LinearLayout mLinearButtonNuevoPresupuesto;
    private LinearLayout mLinearButtonPendingPayments;
    private LinearLayout mLinearButtonNotes;
    private ImageView mImgEdit;
    private ImageView mImgEditTransport;
    private ImageView mBtnNewOrder;
    private ImageView mBtnNewBudget;
    private ImageView mImgVendedorEmpresa;
    private IconTextView mImgQr;
    private CustomEditText mEdtSearch;
    private RelativeLayout mRelativeIncobrable;
    private LinearLayout mRelativeContacts;
    /**
     * Maps each searchable client name to its cuit for searchByName; builtAutoCompleteField
     * rebuilds it from scratch.
     */
    private Map<String, String> mClientesMap;
    /**
     * From the intent extras; a non-null but empty list makes showDetails offer the add-contacts
     * popup.
     */
    private List<Contacto> mContactos;
    /**
     * Keeps the last cuit passed to searchByCuit.
     */
    private String mSearchedValue;
    /**
     * Set by a contact's phone or cellular tap and kept here so checkCallPhonePermission can still
     * dial it after the permission prompt returns.
     */
    private String mNumber;
    /**
     * Transports received in the intent extras; only the edit-transport icon forwards them.
     */
    private List<Transportista> mTransportes;
    /**
     * Host of the map; its view is hidden whenever no location can be resolved.
     */
    private SupportMapFragment mMapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_details);
        setupNavigationDrawer();

        // All three extras may be absent, which leaves the matching field null.
        mCliente = getIntent().getParcelableExtra("KEY_CLIENTE");
        mContactos = getIntent().getParcelableArrayListExtra("KEY_CONTACTOS");
        mTransportes = getIntent().getParcelableArrayListExtra("KEY_TRANSPORTS");

        // Bind views
        mTxtCuit = findViewById(R.id.txtCuit);
        mTxtNombre = findViewById(R.id.txtNombre);
        mTxtNombreCorto = findViewById(R.id.txtNombreCorto);
        mTxtVendedor = findViewById(R.id.txtVendedor);
        mTxtTipoCuenta = findViewById(R.id.txtTipoCuenta);
        mTxtTipoCliente = findViewById(R.id.txtTipoCliente);
        mTxtDescuento = findViewById(R.id.txtDescuento);
        mTxtCuentaCorriente = findViewById(R.id.txtCuentaCorriente);
        mTxtFormaPago = findViewById(R.id.txtFormaPago);
        mTxtFormaEntrega = findViewById(R.id.txtFormaEntrega);
        mTxtNotas = findViewById(R.id.txtNotas);
        mTxtDomicilioComercial = findViewById(R.id.txtDomicilioComercial);
        mTxtDomicilioEntrega = findViewById(R.id.txtDomicilioEntrega);
        mTxtOrders30DaysTitle = findViewById(R.id.txtOrders30DaysTitle);
        mTxtOrders90DaysTitle = findViewById(R.id.txtOrders90DaysTitle);
        mTxtChecksTitle = findViewById(R.id.txtChecksTitle);
        mTxtPendingsDeliveriesTitle = findViewById(R.id.txtPendingsDeliveriesTitle);
        mTxtPendingsPaymentsTitle = findViewById(R.id.txtPendingsPaymentsTitle);
        mTxtOrders30Days = findViewById(R.id.txtOrders30Days);
        mTxtOrders90Days = findViewById(R.id.txtOrders90Days);
        mTxtChecks = findViewById(R.id.txtChecks);
        mTxtPendingsDeliveries = findViewById(R.id.txtPendingsDeliveries);
        mTxtPendingsPayments = findViewById(R.id.txtPendingsPayments);
        mRelativeContacts = findViewById(R.id.relative_contacts);
        mIconOrders = findViewById(R.id.iconOrders);
        mIconPrices = findViewById(R.id.iconPrices);
        mIconContacts = findViewById(R.id.iconContacts);
        mImgVendedorEmpresa = findViewById(R.id.imgVendedorEmpresa);
        mImgEdit = findViewById(R.id.imgEdit);
        mImgEditTransport = findViewById(R.id.imgEditTransport);
        mImgQr = findViewById(R.id.imgQr);
        mEdtSearch = findViewById(R.id.edtSearch);
        mRelativeIncobrable = findViewById(R.id.relative_Incobrable);
        mBtnNewOrder = findViewById(R.id.btnNewOrder);
        mBtnNewBudget = findViewById(R.id.btnNewBudget);
        mLinearButtonMovements = findViewById(R.id.linear_button_movements);
        mLinearButtonOrder = findViewById(R.id.linear_button_order);
        mLinearButtonPrices = findViewById(R.id.linear_button_prices);
        mLinearButtonContacts = findViewById(R.id.linear_button_contacts);
        mLinearButtonTransport = findViewById(R.id.linear_button_transports);
        mLinearButtonNuevoPedido = findViewById(R.id.linear_button_nuevo_pedido);
        mLinearButtonNuevoPresupuesto = findViewById(R.id.linear_button_nuevo_presupuesto);
        mLinearButtonPendingPayments = findViewById(R.id.linear_button_pending_payments);
        mLinearButtonNotes = findViewById(R.id.linear_button_notes);
        mTxtComision = findViewById(R.id.txtComision);
        mFrameWait = findViewById(R.id.frame_wait);
        // The layout must contain a SupportMapFragment with id map, or the cast or the getMapAsync
        // call below fails.
        mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        // Set Listener
        mTxtDomicilioComercial.setOnClickListener(this);
        mTxtDomicilioEntrega.setOnClickListener(this);
        // The map arrives later through onMapReady, so nothing that needs mGoogleMap may run
        // inside onCreate.
        mMapFragment.getMapAsync(this);
        mIconContacts.setOnClickListener(this);
        mIconOrders.setOnClickListener(this);
        mIconPrices.setOnClickListener(this);
        mImgEdit.setOnClickListener(this);
        mImgEditTransport.setOnClickListener(this);
        mImgQr.setOnClickListener(this);
        mBtnNewOrder.setOnClickListener(this);
        mBtnNewBudget.setOnClickListener(this);
        mLinearButtonMovements.setOnClickListener(this);
        mLinearButtonOrder.setOnClickListener(this);
        mLinearButtonPrices.setOnClickListener(this);
        mLinearButtonContacts.setOnClickListener(this);
        mLinearButtonTransport.setOnClickListener(this);
        mLinearButtonNuevoPedido.setOnClickListener(this);
        mLinearButtonNuevoPresupuesto.setOnClickListener(this);
        mLinearButtonPendingPayments.setOnClickListener(this);
        mLinearButtonNotes.setOnClickListener(this);

        // Runs before showDetails so the search listeners and adapter exist when showDetails
        // writes the client name into the search box.
        initialize();

        if (mCliente != null) {
            // Show Details
            showDetails();
        }

    }

    /**
     * Sets the uncollectible banner and wires the search box: typing toggles the clear icon, the
     * left icon clears the text, and Enter or a chosen suggestion runs searchByName.
     */
    private void initialize() {
        // Show the uncollectible banner
        if (mCliente.getIncobrable() == 1) {
            setVisibilityIfExist(mRelativeIncobrable, View.VISIBLE);
        }

        // Only onTextChanged acts; each edit, including setText from showDetails, re-evaluates
        // whether the clear icon shows.
        this.mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setClearSearchByName();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The left drawable is the close icon that setClearSearchByName puts there, so tapping it
        // empties the field, which in turn removes the icon through the watcher.
        this.mEdtSearch.setDrawableClickListener(target -> {
            switch (target) {
                case LEFT:
                    mEdtSearch.setText(Constantes.EMPTY);
                    break;
                default:
                    break;
            }
        });

        // Reacts only on key-down of Enter and consumes it, so the search runs once per press
        // instead of inserting a newline; every other key passes through.
        this.mEdtSearch.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                if (mEdtSearch != null && mEdtSearch.getText() != null) {
                    searchByName(mEdtSearch.getText().toString());
                }
                return true;
            }
            return false;
        });

        // Suggestions are the map keys themselves, so a picked item always resolves through
        // mClientesMap.
        this.mEdtSearch.setOnItemClickListener((arg0, arg1, pos, id) -> {
            Object item = arg0.getItemAtPosition(pos);
            if (item instanceof String) {
                searchByName((String) item);
            }
        });

        builtAutoCompleteField();
    }

    /**
     * Puts the close icon at the left while the box holds text and removes all drawables when it
     * is empty; for example "a" shows the icon and "" removes it.
     */
    public void setClearSearchByName() {
        boolean isVisible = (mEdtSearch != null && mEdtSearch.getText().toString().length() > 0);

        if (isVisible) {
            this.mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0, 0, 0);
        } else {
            this.mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Hides the keyboard first, then resolves a typed or chosen name to a cuit and opens that
     * client.
     */
    private void searchByName(String name) {
        ResourcesHelper.hideKeyboard(this);

        if (name != null) {
            // Blank input and input that StringHelper.isLong accepts, such as a string of digits,
            // are ignored here without any message.
            if (!StringHelper.isEmpty(name) && !StringHelper.isLong(name)) {
                String cuit = mClientesMap.get(name);
                // Only a cuit of exactly 11 characters goes on to searchByCuit; an unknown name or
                // any other length ends in the not_client warning.
                if (!StringHelper.isEmpty(cuit) && cuit.length() == 11) {
                    searchByCuit(cuit);
                } else {
                    DialogHelper.showTopToast(this, this.getString(R.string.not_client), AlertType.WarningType.getValue());
                }
            }
        }
    }

    /**
     * Builds the name-to-cuit map and the suggestion list from the clients held by
     * OrderController; with no clients the map stays empty and the box gets no adapter.
     */
    private void builtAutoCompleteField() {
        mClientesMap = new HashMap<>();
        List<Cliente> clientes = OrderController.getInstance().getmClientes();

        if (clientes != null && clientes.size() > 0) {
            List<String> listClientNames = new ArrayList<>();
            for (Cliente cliente : clientes) {
                if (cliente != null && !StringHelper.isEmpty(cliente.getNombre()) && !StringHelper.isEmpty(cliente.getCuit())) {
                    // A client qualifies by having a non-empty nombre and cuit, but it is keyed
                    // and listed by nombre_busquedas. Two clients with the same nombre_busquedas
                    // leave one map entry (the later cuit) and two suggestion rows.
                    mClientesMap.put(cliente.getNombre_busquedas(), cliente.getCuit());
                    listClientNames.add(cliente.getNombre_busquedas());
                }
            }

            if (listClientNames.size() > 0) {
                FilterWithSpaceAdapter<String> adapter = new FilterWithSpaceAdapter<>(this.getBaseContext(), R.layout.simple_spinner_item, listClientNames);
                mEdtSearch.setThreshold(1); //will start working from first character
                mEdtSearch.setAdapter(adapter); //setting the adapter data into the AutoCompleteTextView
            }
        }
    }

    /**
     * Records the cuit, then delegates to showClientDetailByCuit, which is inherited from
     * BaseActivity.
     */
    private void searchByCuit(String cuit) {
        mSearchedValue = cuit;
        showClientDetailByCuit(cuit);
    }

    /**
     * Writes every field of mCliente into the views. It runs from onCreate and again after an edit
     * in onActivityResult, so each call repeats the empty-contacts check. It ends with
     * hideProgress.
     */
    private void showDetails() {
        showDialogContacs();

        // Triggers the text watcher, and the explicit setClearSearchByName call after it sets the
        // close icon either way.
        this.mEdtSearch.setText(this.mCliente.getNombre());
        setClearSearchByName();

        showOrHide(mTxtCuit, StringHelper.getCuitFormat(this.mCliente.getCuit()));
        showOrHide(mTxtNombre, this.mCliente.getNombre());
        showOrHide(mTxtNombreCorto, this.mCliente.getNombre_corto());

        // With no seller name, the view keeps whatever text the layout gave it.
        if (!StringHelper.isEmpty(this.mCliente.getVendedor_nombre())) {
            mTxtVendedor.setText(this.mCliente.getVendedor_nombre());
        }

        // Cortinas takes precedence for the logo; the herrajes logo is used only when cortinas is
        // not 1.
        if (this.mCliente.getCortinas() == 1) {
            mImgVendedorEmpresa.setImageDrawable(getResources().getDrawable(R.drawable.nav_logo));
        } else {
            if (this.mCliente.getHerrajes() == 1) {
                mImgVendedorEmpresa.setImageDrawable(getResources().getDrawable(R.drawable.herrajes_nav));
            }
        }

        // The logo view is shown only if one of the two flags is 1, which matches the two cases
        // that set a drawable above.
        if (this.mCliente.getCortinas() == 1 || this.mCliente.getHerrajes() == 1) {
            mImgVendedorEmpresa.setVisibility(View.VISIBLE);
        } else {
            mImgVendedorEmpresa.setVisibility(View.GONE);
        }

        String tipoVenta = Constantes.EMPTY;
        try {
            // Capitalises the first letter, for example "abc" becomes "Abc". A null or empty
            // tipo_venta throws, is swallowed, and leaves tipoVenta empty.
            tipoVenta = this.mCliente.getTipo_venta().substring(0, 1).toUpperCase() + this.mCliente.getTipo_venta().substring(1);
        } catch (Exception e) {
        }

        // Both flags at 1 gives the combined label and cortinas 1 with herrajes 0 gives
        // "Cortinas". Every other pair, including both 0, falls to "Herrajes".
        if (this.mCliente.getHerrajes() == 1 && this.mCliente.getCortinas() == 1) {
            mTxtTipoCliente.setText("Cortinas y Herrajes");

        } else if (this.mCliente.getCortinas() == 1 && this.mCliente.getHerrajes() == 0) {
            mTxtTipoCliente.setText("Cortinas");

        } else {
            mTxtTipoCliente.setText("Herrajes");
        }

        showOrHide(mTxtTipoCuenta, this.mCliente.getTipo_precio());
        // Appends the sale type after the price type with a space, for example "L1" and "Abc" give
        // "L1 Abc". An empty tipoVenta still leaves the trailing space.
        this.mTxtTipoCuenta.setText(this.mTxtTipoCuenta.getText() + " " + tipoVenta);

        // The discount string is parsed as a double and truncated to a whole percent: "12.9" shows
        // "12%", while "0" or a negative value shows "NO".
        String descuento = Double.valueOf(this.mCliente.getDescuento()) > 0 ? Double.valueOf(this.mCliente.getDescuento()).intValue() + "%" : "NO";
        showOrHide(this.mTxtDescuento, descuento);

        // Compares the raw string with "0", so only exactly "0" shows NO; "0.00" compares unequal
        // and shows SI.
        showOrHide(this.mTxtCuentaCorriente, this.mCliente.getCuenta_corriente().compareTo("0") == 0 ? "NO" : "SI");

        // A non-null value that contains "-1." or does not contain "0." shows SI: "-1.00" shows SI
        // and "0.00" shows NO. A null commission shows NO.
        if (this.mCliente.getComision() != null && (this.mCliente.getComision().contains("-1.") || !this.mCliente.getComision().contains("0."))) {
            this.mTxtComision.setText("SI");
            this.mTxtComision.setTextColor(getResources().getColor(R.color.account_type_c1));
        } else {
            this.mTxtComision.setText("NO");
            this.mTxtComision.setTextColor(getResources().getColor(R.color.account_type_c3));
        }

        showOrHide(mTxtFormaPago, this.mCliente.getForma_pago());

        String formaEntrega = this.mCliente.getForma_entrega();
        // Any delivery value that begins with the delivery_type_transporte text, ignoring case, is
        // collapsed to that text in upper case, dropping whatever followed it.
        if (!StringHelper.isEmpty(formaEntrega) && formaEntrega.toUpperCase().startsWith(getString(R.string.delivery_type_transporte).toUpperCase())) {
            formaEntrega = getString(R.string.delivery_type_transporte).toUpperCase();
        }

        showOrHide(this.mTxtFormaEntrega, formaEntrega);

        // The notes line is always hidden here; notes are reached through the notes button
        // instead.
        this.mTxtNotas.setVisibility(View.GONE);

        showOrHide(this.mTxtDomicilioComercial, this.mCliente.getDireccion());
        showOrHide(this.mTxtDomicilioEntrega, this.mCliente.getDireccion_entrega());
        showOrHide(this.mTxtOrders30Days, this.mCliente.getPedidos_30());
        showOrHide(this.mTxtOrders90Days, this.mCliente.getPedidos_90());
        showOrHide(this.mTxtChecks, this.mCliente.getCheques());
        showOrHide(this.mTxtPendingsDeliveries, this.mCliente.getPedidos_entregas());
        showOrHide(this.mTxtPendingsPayments, this.mCliente.getPedidos_pago());

        // Colours the two account views by their shown text, using the given keys; they run after
        // showOrHide so the final text is what gets coloured.
        setTextColor(mTxtTipoCuenta, "KEY_ACCOUNT_TYPE");
        setTextColor(mTxtCuentaCorriente, "KEY_ACCOUNT_TYPE_CC");

        // This comparison is case-sensitive against the resource string. The icon is only ever
        // made visible in this class, so after a later showDetails it stays visible even if the
        // delivery type changes.
        if (this.mTxtFormaEntrega != null && this.mTxtFormaEntrega.getText().toString().contains(getString(R.string.delivery_type_transporte))) {
            mImgEditTransport.setVisibility(View.VISIBLE);
        }

        // Filter links and edit permission are set last, once the views hold their values, and
        // hideProgress then clears any wait overlay left from a search.
        setFilterLinks();
        checkIfShouldShowEdit();
        hideProgress();
    }

    /**
     * Shows the edit icon when the client's seller matches the logged-in user ignoring case, or
     * when the user's clientes_admin permission is exactly "1". Like the transport icon, it is
     * never hidden again here.
     */
    private void checkIfShouldShowEdit() {
        UserPermission userPermission = UserController.getInstance().getUserPermission();
        if ((!StringHelper.isEmpty(this.mCliente.getVendedor()) && !StringHelper.isEmpty(mUser.usuario) && this.mCliente.getVendedor().toLowerCase().compareTo(mUser.usuario.toLowerCase()) == 0) || (userPermission != null && !StringHelper.isEmpty(userPermission.getClientes_admin()) && userPermission.getClientes_admin().compareTo("1") == 0)) {
            mImgEdit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only a non-null, empty contacts list opens the popup; its main button opens the contacts
     * screen for mCliente, and the close button just dismisses it.
     */
    private void showDialogContacs() {
        if (mContactos != null && mContactos.size() == 0) {

            DialogHelper.createConfirmationMessageWithPopup(this, getResources().getString(R.string.contactos_title), getResources().getString(R.string.contactos_body), getResources().getString(R.string.contactos_buttom), getResources().getString(R.string.contactos_close),(v) -> {
                Bundle bundle = new Bundle();
                bundle.putParcelable("KEY_CLIENTE", mCliente);
                IntentHelper.goToContactos(this, bundle);

            }, getResources().getColor(R.color.orange), getResources().getColor(R.color.gray80));

        }
    }

    /**
     * For each contact, appends three rows to the contacts container: name with position, then
     * fixed phone, cellular and email, then a blank spacer row.
     */
    private void buildContactInfo() {
        for (Contacto contacto : mContactos) {
            RelativeLayout row = new RelativeLayout(this);
            TextView content = new TextView(getApplicationContext());
            TextView emailTxt = new TextView(getApplicationContext());
            TextView phoneTxt = new TextView(getApplicationContext());
            TextView celularTxt = new TextView(getApplicationContext());
            TextView cargoTxt = new TextView(getApplicationContext());

            content.setText(contacto.getNombre().trim());
            // The ids 1, 2 and 3 repeat for every contact, which works because RelativeLayout
            // rules only resolve among the children of the same row.
            content.setId(1);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            if (!StringHelper.isEmpty(contacto.getCargo())) {
                // The pattern is a backslash followed by a tab, which matches a tab, so "Jefe\t"
                // shows as " (Jefe)".
                cargoTxt.setText(" (" + contacto.getCargo().replaceAll("\\\t", "") + ")");
            }

            params.addRule(RelativeLayout.RIGHT_OF, content.getId());
            row.addView(content);
            row.addView(cargoTxt, params);
            mRelativeContacts.addView(row);

            RelativeLayout row2 = new RelativeLayout(this);
            if (!StringHelper.isEmpty(contacto.getFijo())) {
                phoneTxt.setText(contacto.getFijo());
                phoneTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_phone, 0, 0, 0);
                phoneTxt.setCompoundDrawablePadding(16);
            }

            if (!StringHelper.isEmpty(contacto.getEmail())) {
                emailTxt.setText(contacto.getEmail().trim());
                emailTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_email, 0, 0, 0);
                emailTxt.setCompoundDrawablePadding(16);
            }


            // Layout of the second row: phone at the left, a one-space spacer to its right, the
            // cellular to the right of the spacer, and email below the phone.
            phoneTxt.setId(2);
            TextView dummyTxt = new TextView(this);
            dummyTxt.setId(3);
            dummyTxt.setText(" ");

            ResourcesHelper.setLinkFormat(getApplicationContext(), emailTxt);
            ResourcesHelper.setLinkFormat(getApplicationContext(), phoneTxt);
            ResourcesHelper.setLinkFormat(getApplicationContext(), celularTxt);

            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params3.addRule(RelativeLayout.RIGHT_OF, dummyTxt.getId());

            RelativeLayout.LayoutParams dummyparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dummyparams.addRule(RelativeLayout.RIGHT_OF, phoneTxt.getId());

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params2.addRule(RelativeLayout.BELOW, phoneTxt.getId());

            if (!StringHelper.isEmpty(contacto.getCelular())) {
                celularTxt.setText(contacto.getCelular());
                celularTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cellphone, 0, 0, 0);
                celularTxt.setCompoundDrawablePadding(16);
            }

            row2.addView(phoneTxt);
            row2.addView(dummyTxt, dummyparams);
            row2.addView(celularTxt, params3);
            row2.addView(emailTxt, params2);

            mRelativeContacts.addView(row2);

            RelativeLayout row3 = new RelativeLayout(this);
            TextView emailTxt3 = new TextView(this);
            emailTxt3.setText(" ");
            row3.addView(emailTxt3);


            // Each listener captures its own row's view, so a tap uses the text shown on that row,
            // trimmed before the mail is composed.
            emailTxt.setOnClickListener((v) -> {
                ResourcesHelper.sendEMail(emailTxt.getText().toString().trim(), this);
            });

            // Both number taps go through mNumber, so the number survives the asynchronous
            // permission request.
            phoneTxt.setOnClickListener(v -> {
                mNumber = phoneTxt.getText().toString();
                checkCallPhonePermission();
            });

            celularTxt.setOnClickListener(v -> {
                mNumber = celularTxt.getText().toString();
                checkCallPhonePermission();
            });

            mRelativeContacts.addView(row3);
        }
    }

    /**
     * Dials mNumber right away when CALL_PHONE is granted. Otherwise it asks for the permission,
     * and onRequestPermissionsResult calls this method again once it is granted, which then dials.
     */
    private void checkCallPhonePermission() {
        PermissionsHelper permissionsHelper = new PermissionsHelper(this);
        boolean paermissionsOk = PermissionsHelper.checkPermissionForCallPhone();

        if (!paermissionsOk) {
            permissionsHelper.requestPermissionForCallPhone(this);
        } else {
            ResourcesHelper.callPhone(mNumber, this);
        }
    }

    /**
     * Both each figure and its title open the same filtered list, so they share the cases in
     * onClick.
     */
    private void setFilterLinks() {
        mTxtOrders30Days.setOnClickListener(this);
        mTxtOrders90Days.setOnClickListener(this);
        mTxtChecks.setOnClickListener(this);
        mTxtPendingsDeliveries.setOnClickListener(this);
        mTxtPendingsPayments.setOnClickListener(this);
        mTxtOrders30DaysTitle.setOnClickListener(this);
        mTxtOrders90DaysTitle.setOnClickListener(this);
        mTxtChecksTitle.setOnClickListener(this);
        mTxtPendingsDeliveriesTitle.setOnClickListener(this);
        mTxtPendingsPaymentsTitle.setOnClickListener(this);
    }

    /**
     * Stores the map for later address taps; with no saved coordinates it geocodes the client's
     * own addresses, otherwise it places the marker straight away.
     */
    private void checkIfShouldShowMap(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        if (mCliente.getCoordenadas() == null || StringHelper.isEmpty(mCliente.getCoordenadas())) {
            checkIfFoundLocationByAddress(mGoogleMap, null);
        } else {
            showMap(mGoogleMap);
        }
    }

    /**
     * With a null address it falls back from delivery address to address to commercial address and
     * takes the first non-empty one. It clears the map, geocodes at most one match and shows it,
     * or hides the map when there is no address, no match or an I/O error.
     */
    private void checkIfFoundLocationByAddress(GoogleMap googleMap, String address) {
        if (address == null) {
            address = mCliente.getDireccion_entrega();
            if (StringHelper.isEmpty(address)) {
                address = mCliente.getDireccion();
            }

            if (StringHelper.isEmpty(address)) {
                address = mCliente.getDireccion_comercial();
            }
        }

        if (!StringHelper.isEmpty(address)) {
            // Clearing first removes the previous marker, so tapping a second address leaves only
            // the new one.
            googleMap.clear();
            Geocoder coder = new Geocoder(this);
            List<Address> listAddress = new ArrayList<>();
            try {
                listAddress = coder.getFromLocationName(address, 1);
            } catch (IOException e) {
                mMapFragment.getView().setVisibility(View.GONE);
                return;
            }

            if (listAddress.size() > 0) {
                double latitude = listAddress.get(0).getLatitude();
                double longitude = listAddress.get(0).getLongitude();
                String coordenadas = latitude + "," + longitude;
                // Stores the result as "lat,lng" text, for example -34.6 and -58.4 become
                // "-34.6,-58.4", which showMap splits back apart. The change stays on mCliente and
                // goes back to the caller in onBackPressed.
                mCliente.setCoordenadas(coordenadas);
                showMap(googleMap);

            } else {
                DialogHelper.showLongTopToast(this, getString(R.string.addresss_without_location), AlertType.InfoType.getValue());
                mMapFragment.getView().setVisibility(View.GONE);
            }

        } else {
            mMapFragment.getView().setVisibility(View.GONE);
        }
    }

    /**
     * Returns the first geocoder match as a LatLng, or null on any exception or when nothing
     * matches.
     */
    private LatLng getCoords(String inputAddress) {
        Geocoder coder = new Geocoder(this);
        List<Address> address;
        try {
            address = coder.getFromLocationName(inputAddress, 1);
        } catch (Exception ex) {
            return null;
        }

        if (address.size() > 0) {
            double latitude = address.get(0).getLatitude();
            double longitude = address.get(0).getLongitude();
            return new LatLng(latitude, longitude);
        }

        return null;
    }

    /**
     * Expects coordenadas as two comma-separated numbers: "-34.6,-58.4" gives latitude -34.6 and
     * longitude -58.4. The marker is titled with the client name, its info window is opened, and
     * the camera animates to zoom 16.
     */
    private void showMap(GoogleMap googleMap) {
        String[] coor = mCliente.getCoordenadas().split(",");
        LatLng coordenadas = new LatLng(Double.valueOf(coor[0]), Double.valueOf(coor[1]));
        Marker marker = googleMap.addMarker(new MarkerOptions().position(coordenadas).title(mCliente.getNombre()));
        marker.showInfoWindow();
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(coordenadas, 16));
    }

    /**
     * Lists the client's orders from the date the given number of days back; only 30 and 90 set a
     * screen title, and any other value opens the list without one.
     */
    private void showOrdersByRange(int days) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_CUIT", mCliente.getCuit());
        bundle.putString("KEY_DATE_FROM", StringHelper.stringDateBeforeXDays(days));
        if (days == 30) {
            bundle.putString("KEY_SCREEN_TITLE", "Pedidos 30 días");
        }
        if (days == 90) {
            bundle.putString("KEY_SCREEN_TITLE", "Pedidos 90 días");
        }
        IntentHelper.goToPedidosWithParams(this, bundle);
    }

    /**
     * Opens the checks list filtered by cuit, titled with the client's short name.
     */
    private void showChecksByClient() {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_CUIT", mCliente.getCuit());
        bundle.putString("KEY_SCREEN_TITLE", mCliente.getNombre_corto());
        IntentHelper.goToChequesWithParams(this, bundle);
    }

    /**
     * Reuses the orders list, filtered by cuit and the pending-delivery status string.
     */
    private void showPendingsDeliveries() {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_CUIT", mCliente.getCuit());
        bundle.putString("KEY_ESTADO", "Entrega Pendiente");
        bundle.putString("KEY_SCREEN_TITLE", "Pedidos a Entregar");
        IntentHelper.goToPedidosWithParams(this, bundle);
    }

    /**
     * Same as the pending-deliveries list but with the pending-payment status and title.
     */
    private void showPendingsPayments() {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_CUIT", mCliente.getCuit());
        bundle.putString("KEY_ESTADO", "Pago Pendiente");
        bundle.putString("KEY_SCREEN_TITLE", "Pedidos para Cobrar");
        IntentHelper.goToPedidosWithParams(this, bundle);
    }

    /**
     * Opens the orders list with only the cuit filter, so no date range or status is applied.
     */
    private void goToPedidosCliente(String cuit) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_CUIT", cuit);
        IntentHelper.goToPedidosWithParams(this, bundle);
    }

    /**
     * Starts the separately installed client app by package name, passing the login's cuit,
     * database and hash as extras. If there is no launch intent or no activity to handle it, it
     * offers installation; any other failure shows a generic error toast.
     */
    private void openAppAuthenticate(Login login) {
        try {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.sunshinefabrics.clientes");
            if (launchIntent != null) {
                launchIntent.putExtra("KEY_CUIT", login.getCuit());
                launchIntent.putExtra("KEY_DATABASE", login.getDatabase());
                launchIntent.putExtra("KEY_HASH", login.getHash_id());
                startActivity(launchIntent);
            } else {
                installAppQuestion();
            }
        } catch (ActivityNotFoundException anfe) {
            installAppQuestion();
        } catch (Exception e) {
            DialogHelper.showTopToast(this, this.getString(R.string.unexpected_error), AlertType.ErrorType.getValue());
        }
    }

    /**
     * Asks whether to install the client app; the confirm button opens the store through
     * BaseIntentHelper, and cancel just closes the dialog.
     */
    private void installAppQuestion() {
        DialogHelper.createConfirmationMessage(this, getString(R.string.app_not_installed), getString(R.string.app_client_not_installed), getString(R.string.instalar), getString(R.string.cancelar), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseIntentHelper.goToPlayStoreAC(ClienteDetalleActivity.this);
            }
        }, getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.home_gray));
    }

    /**
     * Requests a client login for the cuit and, on success, hands the result to
     * openAppAuthenticate. A response error leads to reLogin, and a network failure offers a retry
     * that repeats this whole method. With no client or cuit it only shows an error toast.
     */
    private void logInToClientApp() {
        if (mCliente != null && !StringHelper.isEmpty(mCliente.getCuit())) {
            showProgress();
            UserController.getInstance().onClienteLogin(UserController.getInstance().getUser(), mCliente.getCuit().trim(), new SMResponse<ClienteLoginResponse>() {
                @Override
                public void onSuccess(ClienteLoginResponse response, int code) {
                    // The response callback may arrive off the UI thread, so progress and dialog
                    // work is posted through runOnUiThread.
                    runOnUiThread(() -> {
                        hideProgress();
                    });

                    if (response != null && checkErrors(response.getError())) {
                        reLogin();

                    } else {
                        runOnUiThread(() -> {
                            if (response != null && response.getLogin() != null) {
                                openAppAuthenticate(response.getLogin());

                            } else {
                                DialogHelper.showTopToast(ClienteDetalleActivity.this, ClienteDetalleActivity.this.getString(R.string.empty_client_login_response), AlertType.ErrorType.getValue());
                            }
                        });
                    }
                }

                @Override
                public void onFailure(IOException e, int responseNumber) {
                    ClienteDetalleActivity.this.runOnUiThread(() -> {
                        hideProgress();
                        DialogHelper.reintentar(ClienteDetalleActivity.this, v -> logInToClientApp());
                    });

                }
            });

        } else {
            DialogHelper.showTopToast(this, this.getString(R.string.empty_client), AlertType.ErrorType.getValue());
        }
    }

    /**
     * Fetches the client's price list and opens the prices screen with the list, the client and
     * the cuit and seller taken from the response's own client. A null price list only hides the
     * progress.
     */
    private void getClientPrices(final String cuit) {
        showProgress();
        PaymentController.getInstance().onClientePrecios(UserController.getInstance().getUser(), cuit, null, new SMResponse<ClientePreciosResponse>() {
            @Override
            public void onSuccess(ClientePreciosResponse response, int code) {
                if (response != null && checkErrors(response.getError())) {
                    reLogin();
                } else {
                    runOnUiThread(() -> {
                        if (response != null && response.getCliente_precios() != null) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("KEY_CLIENT_PRICES", new ArrayList(response.getCliente_precios()));
                            bundle.putParcelable("KEY_CLIENTE", mCliente);
                            bundle.putString("KEY_CUIT", response.getCliente().getCuit());
                            bundle.putString("KEY_VENDEDOR", response.getCliente().getVendedor());
                            IntentHelper.goToClientePrecios(ClienteDetalleActivity.this, bundle);
                        }
                        hideProgress();
                    });
                }
            }

            @Override
            public void onFailure(IOException e, int responseNumber) {
                runOnUiThread(() -> {
                    hideProgress();
                    // The retry captures the same cuit, so a retry repeats the identical request.
                    DialogHelper.reintentar(ClienteDetalleActivity.this, v -> getClientPrices(cuit));
                });
            }
        });
    }

    /**
     * Fetches the client by cuit to get up-to-date transports, unlike the edit-transport icon,
     * which forwards the intent's copy. With no client or an empty cuit nothing happens.
     */
    private void goToTransports() {
        if (mCliente != null && !StringHelper.isEmpty(mCliente.getCuit())) {
            showProgress();

            UserController.getInstance().onGetClienteByCuit(mCliente.getCuit(), new SMResponse<ClienteByCuitResponse>() {
                @Override
                public void onSuccess(ClienteByCuitResponse response, int responseNumber) {
                    runOnUiThread(() -> {
                        if (response != null) {
                            if (checkErrors(response.getError())) {
                                reLogin();
                            } else {

                                hideProgress();
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("KEY_CLIENTE", mCliente);

                                // Without transports in the response, the key is simply left out
                                // of the bundle.
                                if (response.getTransportes() != null) {
                                    ArrayList<Transportista> transporte = new ArrayList(response.getTransportes());
                                    bundle.putParcelableArrayList("KEY_TRANSPORTS", transporte);
                                }
                                IntentHelper.goToClienteTransporte(ClienteDetalleActivity.this, bundle);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(IOException e, int responseNumber) {
                    runOnUiThread(() -> {
                        hideProgress();
                        DialogHelper.reintentar(ClienteDetalleActivity.this, v -> goToTransports());
                    });
                }

            });
        }
    }

    /**
     * Fetches the client's notes and opens the notes screen with them; a null response only hides
     * the progress, and a failure offers a retry of this method.
     */
    private void goToClienteNotas() {
        showProgress();
        UserController.getInstance().onGetClienteNotas(mCliente.getCuit(), new SMResponse<ClienteNotasResponse>() {
            @Override
            public void onSuccess(ClienteNotasResponse response, int responseNumber) {
                runOnUiThread(() -> {
                    if (response != null) {
                        if (checkErrors(response.getError())) {
                            reLogin();
                        } else {
                            hideProgress();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("KEY_CLIENTE", mCliente);
                            bundle.putParcelable("KEY_CLIENT_NOTES", response.getNotas());
                            IntentHelper.goToClienteNotas(ClienteDetalleActivity.this, bundle);
                        }
                    } else {
                        hideProgress();
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int responseNumber) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ClienteDetalleActivity.this, v -> goToClienteNotas());
                });
            }
        });
    }

    /**
     * A fresh Bundle is made for each click; only the branches that open a screen directly fill
     * it, while the others build their own in the helper they call.
     */
    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.imgIconNotes:
            case R.id.linear_button_notes:
                goToClienteNotas();
                break;
            case R.id.imgEdit:
                bundle.putParcelable("KEY_CLIENTE", mCliente);
                IntentHelper.goToClienteEdicionWithParams(this, bundle);
                break;
            case R.id.imgEditTransport:
                bundle.putParcelable("KEY_CLIENTE", mCliente);
                // Forwards the transports received in the intent extras, not freshly fetched ones;
                // without them the transports screen opens on its empty list.
                ArrayList<Transportista> transporte = mTransportes == null ? null : new ArrayList(mTransportes);
                bundle.putParcelableArrayList("KEY_TRANSPORTS", transporte);
                IntentHelper.goToClienteTransporte(this, bundle);
                break;
            case R.id.imgQr:
                logInToClientApp();
                break;
            case R.id.linear_button_contacts:
                bundle.putParcelable("KEY_CLIENTE", mCliente);
                IntentHelper.goToContactosWithParams(this, bundle);
                break;
            case R.id.linear_button_pending_payments:
                // Pending payments passes the whole client under a different key, and only when a
                // cuit is present; otherwise it warns instead of opening.
                if (mCliente != null && !StringHelper.isEmpty(mCliente.getCuit())) {
                    bundle.putParcelable("KEY_CLIENTE_OBJ", mCliente);
                    IntentHelper.goToPendingPaymentsWithParams(this, bundle);

                } else {
                    DialogHelper.showTopToast(this, this.getString(R.string.client_or_empty_cuit), AlertType.WarningType.getValue());
                }
                break;
            case R.id.linear_button_order:
                goToPedidosCliente(mCliente.getCuit());
                break;
            case R.id.linear_button_prices:
                getClientPrices(mCliente.getCuit());
                break;
            case R.id.linear_button_transports:
                goToTransports();
                break;
            case R.id.linear_button_movements:
                bundle.putParcelable("KEY_CLIENTE", mCliente);
                IntentHelper.goToClienteMovimientosWithParams(this, bundle);
                break;
            case R.id.txtDomicilioEntrega:
                // Tapping a shown address geocodes that exact trimmed text and replaces the
                // marker; a blank address does nothing.
                if (!StringHelper.isEmpty(mTxtDomicilioEntrega.getText().toString().trim())) {
                    checkIfFoundLocationByAddress(mGoogleMap, mTxtDomicilioEntrega.getText().toString().trim());
                }
                break;
            case R.id.txtDomicilioComercial:
                if (!StringHelper.isEmpty(mTxtDomicilioComercial.getText().toString().trim())) {
                    checkIfFoundLocationByAddress(mGoogleMap, mTxtDomicilioComercial.getText().toString().trim());
                }
                break;
            case R.id.btnNewOrder:
            case R.id.linear_button_nuevo_pedido:
                bundle.putParcelable("KEY_CLIENTE", mCliente);
                IntentHelper.goToPedidoAltaWithParams(this, false, bundle);
                break;
            case R.id.btnNewBudget:
            case R.id.linear_button_nuevo_presupuesto:
                bundle.putParcelable("KEY_CLIENTE", mCliente);
                IntentHelper.goToAltaPresupuestoWithParams(this, bundle);
                break;
            case R.id.txtChecks:
            case R.id.txtChecksTitle:
                showChecksByClient();
                break;
            case R.id.txtPendingsDeliveries:
            case R.id.txtPendingsDeliveriesTitle:
                showPendingsDeliveries();
                break;
            case R.id.txtPendingsPayments:
            case R.id.txtPendingsPaymentsTitle:
                showPendingsPayments();
                break;
            case R.id.txtOrders30Days:
            case R.id.txtOrders30DaysTitle:
                showOrdersByRange(30);
                break;
            case R.id.txtOrders90Days:
            case R.id.txtOrders90DaysTitle:
                showOrdersByRange(90);
                break;
        }
    }

    /**
     * Only a granted CALL_PHONE result acts, re-entering checkCallPhonePermission so the stored
     * number is dialled.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults != null && grantResults.length > 0) {
            if (requestCode == PermissionsHelper.EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) {
                int result = grantResults[0];
            }

            // Call phone permission granted: retry the call
            if (requestCode == PermissionsHelper.CALL_PHONE_PERMISSION_REQUEST_CODE && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkCallPhonePermission();
            }
        }
    }

    /**
     * After a successful edit, the returned client replaces mCliente and the whole screen is
     * filled again; a missing or null client leaves the current one shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Constantes.REQUEST_CLIENTE_MODIFICAR && resultCode == RESULT_OK) {
            Cliente nuevoCliente = data.getParcelableExtra("KEY_CLIENTE_NUEVO");
            if (nuevoCliente != null) {
                mCliente = nuevoCliente;
                showDetails();
            }
        }
    }

    /**
     * Always finishes with RESULT_OK and the current client, including edits and geocoded
     * coordinates, so the caller can refresh its copy.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_CLIENTE_NUEVO", mCliente);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Delegates all map setup to checkIfShouldShowMap, which also stores the map for later address
     * taps.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        checkIfShouldShowMap(googleMap);
    }
}
