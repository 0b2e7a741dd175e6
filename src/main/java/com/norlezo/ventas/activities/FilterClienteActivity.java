/*
 * Lets the user narrow a client list by name, CUIT, seller, client type and status, and returns
 * the chosen criteria to the caller as a FilterCliente parcelable. onCreate reads the caller's
 * extras and finds the views, then initialize attaches listeners, fills the spinners and the
 * autocomplete from the UserController and OrderController singletons, and finally restores the
 * values saved in preferences, which override the defaults set just before. Applying builds the
 * filter, saves each field through StorageHelper and finishes with RESULT_OK, while the close icon
 * and back finish with RESULT_CANCELED. The name and CUIT fields stay linked: a full CUIT fills
 * the name, and clearing either one clears both.
 */
package com.norlezo.ventas.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.ConfigResponse;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.FilterCliente;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.entity.UserPermission;
import com.norlezo.ventas.model.entity.Vendedor;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.CustomEditText;
import com.norlezo.ventas.view.FilterWithSpaceAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterClienteActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mImgClose;
    private CustomEditText mEdtSearch;
    private EditText mEdtCuit;
    private Spinner mSpnVendedor;
    private Spinner mSpnTipoCliente;
    private Spinner mSpnClienteEstado;
    private Button mBtnAplicar;
    private ImageView mImgCloseCuit;
    private TextView mImgDeleteFilters;

    /**
     * CUIT passed in by the caller; when it is not empty, builtAutoCompleteField looks up the
     * matching client name and saves both to preferences. The clear actions set it back to null.
     */
    private String mSearchedCuit;
    private String mClientName;

    /**
     * Both flags come from extras; setClientStatus turns them into a status spinner position.
     */
    private boolean mOnlyInactiveClients;
    private boolean mOnlyActiveClients;

    private List<String> mVendedorList;
    private ArrayAdapter<String> mVendedorAdapter;
    private ArrayAdapter<CharSequence> mTipoClienteAdapter;

    private Map<String, String> mVendedoresMap;
    private String mDefaultSeller;
    /**
     * Keyed by each client's search name; clients from the by-seller list are added after the
     * general list, so on a shared key the seller entry wins.
     */
    private Map<String, Cliente> mClientesMap;
    /**
     * Names offered by the autocomplete, later extended with by-seller names not already present,
     * compared ignoring case.
     */
    private List<String> clientesString;
    private List<String> mClientesVendedor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_cliente);

        //Get View
        mImgClose = findViewById(R.id.imgClose);
        mEdtSearch = findViewById(R.id.edtSearch);
        mEdtCuit = findViewById(R.id.edtCuit);
        mSpnVendedor = findViewById(R.id.spnVendedor);
        mSpnTipoCliente = findViewById(R.id.spnTipoCliente);
        mSpnClienteEstado = findViewById(R.id.spnClienteEstado);
        mBtnAplicar = findViewById(R.id.btnAplicar);
        mImgCloseCuit = findViewById(R.id.imgCloseCuit);

        mImgClose.setOnClickListener(view -> {
            setResult(Activity.RESULT_CANCELED);
            finish();
        });

        mImgDeleteFilters = findViewById(R.id.imgDeleteFilters);
        mSearchedCuit = getIntent().getStringExtra("KEY_CUIT");
        mClientName = getIntent().getStringExtra("KEY_CLIENT_NAME");
        mOnlyActiveClients = getIntent().getBooleanExtra("KEY_CLIENT_TYPE_ACTIVE", false);
        mOnlyInactiveClients = getIntent().getBooleanExtra("KEY_CLIENT_TYPE_INACTIVE", false);

        //set listener
        mImgCloseCuit.setOnClickListener(this);
        mImgDeleteFilters.setOnClickListener(this);
        mBtnAplicar.setOnClickListener(this);
        // The text watchers are only attached in initialize, so this first setText does not call
        // setClearSearch and does not show the clear icon.
        mEdtSearch.setText(mClientName.trim());
        // Runs after the extras are read, because setClientStatus and builtAutoCompleteField
        // depend on them.
        initialize();
    }


    private void initialize() {
        // Any change to the name text toggles the right-hand clear icon through setClearSearch.
        this.mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                setClearSearch();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        this.mEdtCuit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Thirteen characters is the hyphenated layout, for example 20-12345678-9 (2 + 1 +
                // 8 + 1 + 1). formatCuit then requires 11 characters once the hyphens are removed.
                if (FilterClienteActivity.this.mEdtCuit.getText().toString().length() == 13) {
                    formatCuit();
                }
                setClearSearch();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // RIGHT is the clear icon added by setClearSearch. Tapping it resets both fields,
        // re-enables the CUIT field that formatCuit locked and hides the CUIT close icon.
        this.mEdtSearch.setDrawableClickListener(position -> {
            switch (position) {
                case RIGHT:
                    mSearchedCuit = null;
                    mEdtCuit.setText(Constantes.EMPTY);
                    mEdtSearch.setText(Constantes.EMPTY);
                    mEdtCuit.setEnabled(true);
                    mImgCloseCuit.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        });

        this.mEdtCuit.setOnTouchListener((view, event) -> {
            Drawable[] compoundDrawables = mEdtCuit.getCompoundDrawables();
            // getCompoundDrawables returns left, top, right and bottom, so index 0 is the left
            // drawable. With none set, the touch returns false and the EditText handles it.
            if (compoundDrawables[0] != null) {
                // getX is view-local, so the hit zone is the left padding plus the first
                // drawable's width. A hit clears both fields and consumes the touch.
                if (event.getX() <= mEdtCuit.getPaddingLeft() + compoundDrawables[0].getBounds().width()) {
                    mSearchedCuit = null;
                    mEdtCuit.setText(Constantes.EMPTY);
                    mEdtSearch.setText(Constantes.EMPTY);
                    return true;
                }
            }
            return false;
        });

        // Choosing a suggestion finds the client by its search name and copies its CUIT into the
        // CUIT field. That field's watcher can then lock it through formatCuit.
        this.mEdtSearch.setOnItemClickListener((parent, view, i, l) -> {
            Object itemAtPosition = parent.getItemAtPosition(i);
            if (itemAtPosition instanceof String) {
                Cliente cliente = mClientesMap.get(itemAtPosition);
                if (cliente != null) {
                    if (!StringHelper.isEmpty(cliente.getCuit())) {
                        mEdtCuit.setText(cliente.getCuit());
                    }
                }
            }
        });

        // The Done action closes the suggestion list and the keyboard and consumes the event;
        // other actions fall through to the default handling.
        mEdtSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mEdtSearch.dismissDropDown();
                ResourcesHelper.hideKeyboard(this);
                return true;
            }
            return false;
        });

        // The order matters. setClientStatus needs the status adapter from buildClientSpinner.
        // builtAutoCompleteField must create mClientesMap before readLastFilters sets CUIT text,
        // because the watcher may call formatCuit, which scans that map. readLastFilters runs last
        // so saved values win.
        this.buildSpinners();
        this.buildClientSpinner();
        this.setClientStatus();
        this.builtAutoCompleteField();
        this.readLastFilters();
    }

    /**
     * Exactly one true flag picks position 1 (active) or 2 (inactive). Both true or both false
     * select position 0.
     */
    private void setClientStatus() {
        int position = 0;
        if (mOnlyActiveClients && !mOnlyInactiveClients) position = 1;
        if (mOnlyInactiveClients && !mOnlyActiveClients) position = 2;
        mSpnClienteEstado.setSelection(position);
    }

    /**
     * Only a complete 11-digit CUIT locks the field and shows its close icon. The lookup compares
     * the text as typed, hyphens included, with Cliente.getCuit, so the name is filled only when
     * the stored CUIT has the same layout.
     */
    private void formatCuit() {
        if (mEdtCuit.getText().toString().trim().replaceAll("\\-", "").length() == 11) {
            mImgCloseCuit.setVisibility(View.VISIBLE);
            String name = getKeyByClientValue(mClientesMap, mEdtCuit.getText().toString().trim());
            mEdtCuit.setEnabled(false);
            if (!StringHelper.isEmpty(name)) {
                mEdtSearch.setText(name);
            }
        }
    }

    /**
     * Shows the close-white icon on the right of the search field only while it holds text; both
     * watchers call it on every change.
     */
    public void setClearSearch() {
        boolean isText = (mEdtSearch != null && mEdtSearch.getText().toString().length() > 0);

        if (isText) {
            mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_close_white, 0);

        } else {
            mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(0,
                    0,
                    0, 0);
        }
    }

    /**
     * The client-type spinner is always filled from resources. The seller spinner is filled only
     * when both permission and config are available.
     */
    private void buildSpinners() {
        this.mTipoClienteAdapter = ArrayAdapter.createFromResource(this,
                R.array.tipo_cliente, R.layout.item_spinner_media);
        mTipoClienteAdapter.setDropDownViewResource(R.layout.item_spinner_media);
        this.mSpnTipoCliente.setAdapter(mTipoClienteAdapter);

        User user = UserController.getInstance().getUser();
        UserPermission permission = UserController.getInstance().getUserPermission();
        ConfigResponse config = UserController.getInstance().getConfig();

        // Without permission or config, mVendedorList, mVendedoresMap and mDefaultSeller stay
        // null, and buildFilter and cleanFormFilters allow for that.
        if (permission != null && config != null) {
            mVendedorList = new ArrayList<>();
            mVendedoresMap = new HashMap<>();

            mVendedorList.add("TODOS");
            mVendedoresMap.put("TODOS", "todos");
            mDefaultSeller = "TODOS";

            // Sellers with a null or empty name are skipped. Every later seller whose usuario
            // matches the user overwrites mDefaultSeller, so the last match wins. A repeated name
            // is listed twice but keeps only its last map value.
            for (Vendedor v : config.getVendedores()) {
                if (v != null && !StringHelper.isEmpty(v.getNombre())) {
                    if (user != null && !StringHelper.isEmpty(v.getUsuario())) {
                        if (!StringHelper.isEmpty(user.usuario)) {
                            if (v.getUsuario().toLowerCase().compareTo(user.usuario.toLowerCase()) == 0) {
                                mDefaultSeller = v.getNombre();
                            }
                        }
                    }

                    mVendedoresMap.put(v.getNombre(), v.getUsuario());
                    mVendedorList.add(v.getNombre());
                }
            }

            mVendedorAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_media, mVendedorList);
            mSpnVendedor.setAdapter(mVendedorAdapter);

            if (!StringHelper.isEmpty(mDefaultSeller)) {
                setSelectionSprinnerFilter(mSpnVendedor, mVendedorList, mDefaultSeller);
            }
        }
    }

    private void buildClientSpinner() {
        ArrayAdapter<CharSequence> clientAdapter = ArrayAdapter.createFromResource(this,
                R.array.client_type, R.layout.item_spinner_media);
        clientAdapter.setDropDownViewResource(R.layout.item_spinner_media);
        this.mSpnClienteEstado.setAdapter(clientAdapter);
    }

    /**
     * Builds mClientesMap and the suggestion list. Clients from the general list need both a name
     * and a CUIT; clients from the by-seller list are added without that check.
     */
    private void builtAutoCompleteField() {
        mClientesMap = new HashMap<>();
        List<Cliente> clientes = OrderController.getInstance().getmClientes();

        if (clientes != null && clientes.size() > 0) {
            clientesString = new ArrayList<>();

            for (Cliente c : clientes) {
                if (c != null && !StringHelper.isEmpty(c.getNombre())
                        && !StringHelper.isEmpty(c.getCuit())) {
                    mClientesMap.put(c.getNombre_busquedas(), c);
                    clientesString.add(c.getNombre_busquedas());
                }
            }

            // The adapter is attached only here, so when the general list is empty or null, no
            // suggestions are set even if by-seller clients exist. A threshold of 1 shows matches
            // from the first typed character.
            if (clientesString != null && clientesString.size() > 0) {
                FilterWithSpaceAdapter adapter = new FilterWithSpaceAdapter(this, R.layout.item_spinner_media, clientesString);
                mEdtSearch.setThreshold(1);
                mEdtSearch.setAdapter(adapter);
            }
        }

        List<Cliente> clienteVendedorList = OrderController.getInstance().getmClientesBySeller();

        if (clienteVendedorList != null && clienteVendedorList.size() > 0) {
            this.mClientesVendedor = new ArrayList<>();
            for (Cliente c : clienteVendedorList) {
                mClientesMap.put(c.getNombre_busquedas(), c);
                mClientesVendedor.add(c.getNombre_busquedas());
            }
        }


        // Merges by-seller names into clientesString, skipping any name that already exists
        // ignoring case. The nested loop compares every pair of names.
        if (mClientesVendedor != null && mClientesVendedor.size() > 0) {
            if (clientesString == null) {
                clientesString = new ArrayList<>();
            }
            for (String nombre : mClientesVendedor) {
                boolean exist = false;
                for (String nombreCliente : clientesString) {
                    if (nombre.compareToIgnoreCase(nombreCliente) == 0) {
                        exist = true;
                        break;
                    }
                }

                if (!exist) {
                    clientesString.add(nombre);
                }

            }
        }

        // A CUIT passed in by the caller fills the name field and saves both values, so
        // readLastFilters reads them straight back. If no client matches, the name is null and the
        // field shows empty.
        if (!StringHelper.isEmpty(mSearchedCuit)) {
            String name = getKeyByClientValue(mClientesMap, mSearchedCuit);
            mEdtSearch.setText(name);
            StorageHelper.getInstance().putPreferences("KEY_CLIENT_NAME_FILTERED", mEdtSearch.getText().toString().trim());
            StorageHelper.getInstance().putPreferences("KEY_CLIENT_CUIT_FILTERED", mSearchedCuit);
        }
    }

    /**
     * Linear scan that returns the first key whose client's CUIT equals value exactly, or null.
     * HashMap order is unspecified, so when two clients share a CUIT, which name comes back is not
     * fixed.
     */
    private String getKeyByClientValue(Map<String, Cliente> clienteMap, String value) {
        for (Map.Entry<String, Cliente> c : clienteMap.entrySet()) {
            if (value.equals(c.getValue().getCuit())) {
                return c.getKey();
            }
        }
        return null;
    }

    /**
     * The CUIT is sent without hyphens, so 20-12345678-9 becomes 20123456789. The seller is sent
     * as its mapped usuario value, not the displayed name, and is null when the map was never
     * built.
     */
    private void buildFilter() {

        FilterCliente filterClient = new FilterCliente();
        filterClient.setCuit(mEdtCuit.getText().toString().replaceAll("\\-", ""));
        Object selectedSeller = mSpnVendedor.getSelectedItem();
        filterClient.setVendedor(mVendedoresMap != null && selectedSeller != null
                ? mVendedoresMap.get(selectedSeller.toString()) : null);
        filterClient.setClienteNombre(mEdtSearch.getText().toString());

        // Type flags are set only while the spinner is visible. The check is a case-insensitive
        // substring match, so one label containing both words would set both flags.
        if (mSpnTipoCliente != null && mSpnTipoCliente.getVisibility() == View.VISIBLE) {
            if (mSpnTipoCliente.getSelectedItem().toString().toUpperCase().contains("HERRAJES")) {
                filterClient.setSoloHerrajes("1");
            }

            if (mSpnTipoCliente.getSelectedItem().toString().toUpperCase().contains("TELAS")) {
                filterClient.setSoloTelas("1");
            }
        }

        filterClient.setClienteEstado(mSpnClienteEstado.getSelectedItem().toString());

        if (selectedSeller != null && mDefaultSeller != null
                && selectedSeller.toString().compareTo(mDefaultSeller) != 0) {
            filterClient.setChangeSeller(1);
        }

        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putParcelable("KEY_FILTER_RESULT", filterClient);
        // The current form is saved before finish so the next opening restores it.
        saveLastFilter();
        intent.putExtras(b);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    /**
     * Each saved value is applied only when it is not empty. Setting the CUIT text fires its
     * watcher, so a saved 13-character CUIT locks the field and may fill the name again.
     */
    private void readLastFilters() {
        String namefilter = StorageHelper.getInstance().getPreferences("KEY_CLIENT_NAME_FILTERED");
        if (!StringHelper.isEmpty(namefilter)) {
            mEdtSearch.setText(namefilter);
        }

        String cuitfilter = StorageHelper.getInstance().getPreferences("KEY_CLIENT_CUIT_FILTERED");
        if (!StringHelper.isEmpty(cuitfilter)) {
            mEdtCuit.setText(cuitfilter);
        }

        String sellerFilter = StorageHelper.getInstance().getPreferences("KEY_SELLER_FILTERED");
        if (!StringHelper.isEmpty(sellerFilter)) {
            setSelectionSprinnerFilter(mSpnVendedor, mVendedorList, sellerFilter);
        }

        String statusFilter = StorageHelper.getInstance().getPreferences("KEY_CLIENT_STATUS_FILTERED");
        if (!StringHelper.isEmpty(statusFilter)) {
            setSelectionSprinner(mSpnClienteEstado, R.array.client_type, statusFilter);
        }

        String typeFilter = StorageHelper.getInstance().getPreferences("KEY_CLIENT_TYPE_FILTERED");
        if (!StringHelper.isEmpty(typeFilter)) {
            setSelectionSprinnerFilter(mSpnTipoCliente, Arrays.asList(getResources().getStringArray(R.array.tipo_cliente)), typeFilter);
        }

    }

    /**
     * Every field is written back. Empty values remove their key instead, so the next opening
     * falls back to the defaults for those fields.
     */
    private void saveLastFilter() {
        saveOrRemoveFilter("KEY_CLIENT_NAME_FILTERED", mEdtSearch.getText().toString());
        saveOrRemoveFilter("KEY_CLIENT_CUIT_FILTERED", mEdtCuit.getText().toString());
        saveOrRemoveFilter("KEY_SELLER_FILTERED", mSpnVendedor.getSelectedItem() != null
                ? mSpnVendedor.getSelectedItem().toString() : Constantes.EMPTY);
        saveOrRemoveFilter("KEY_CLIENT_STATUS_FILTERED", mSpnClienteEstado.getSelectedItem().toString());
        saveOrRemoveFilter("KEY_CLIENT_TYPE_FILTERED", mSpnTipoCliente.getSelectedItem().toString());
    }

    private void saveOrRemoveFilter(String key, String value) {
        if (StringHelper.isEmpty(value)) {
            StorageHelper.getInstance().remove(key);
        } else {
            StorageHelper.getInstance().putPreferences(key, value);
        }
    }

    /**
     * Resets the seller to the default (or the first item when there is no default), the type to
     * its first item and the status to the caller's flags, then clears both text fields before
     * removeFilterCliente.
     */
    private void cleanFormFilters() {
        if (!StringHelper.isEmpty(mDefaultSeller)) {
            setSelectionSprinnerFilter(mSpnVendedor, mVendedorList, mDefaultSeller);
        } else {
            mSpnVendedor.setSelection(0);
        }
        mSpnTipoCliente.setSelection(0);
        setClientStatus();
        mEdtSearch.setText(Constantes.EMPTY);
        mEdtCuit.setText(Constantes.EMPTY);
        this.removeFilterCliente();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgDeleteFilters:
                cleanFormFilters();
                break;
            case R.id.btnAplicar:
                if (validate()) {
                    buildFilter();
                }
                break;
            // Unlocks the CUIT field that formatCuit disabled, clears both fields and hides this
            // icon again.
            case R.id.imgCloseCuit:
                mImgCloseCuit.setVisibility(View.GONE);
                mEdtCuit.setText(Constantes.EMPTY);
                mEdtSearch.setText(Constantes.EMPTY);
                mEdtCuit.setEnabled(true);
                mEdtCuit.requestFocus();
                break;


        }
    }

    /**
     * Back behaves like the close icon: the caller gets RESULT_CANCELED and nothing is saved.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private boolean validate() {
        return true;
    }


}
