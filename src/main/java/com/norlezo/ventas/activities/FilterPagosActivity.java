/*
 * Lets the user pick payment filters (status, seller, payment type, period, client, order number
 * and amount range) and returns them as a Filter to the activity that started it. onCreate builds
 * the spinners and the client autocomplete, attaches the text watchers, and then restores the last
 * saved choices from StorageHelper preferences. Choosing a client suggestion stores that client's
 * CUIT in mSearchedCuit, apart from the visible name. Apply builds the Filter, saves every field
 * for the next visit and finishes with RESULT_OK. Close and back finish with RESULT_CANCELED.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlezo.ventas.R;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Filter;
import com.norlezo.ventas.model.entity.Vendedor;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.CustomEditText;
import com.norlezo.ventas.view.DrawableClickListener;
import com.norlezo.ventas.view.FilterWithSpaceAdapter;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FilterPagosActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mImgClose;
    private CustomEditText mEdtPedidoNro;
    private CustomEditText mEdtSearch;
    private EditText mEdtMontoDesde;
    private EditText mEdtMontoHasta;
    private Spinner mSpnVendedores;
    private Spinner mSpnPeriodos;
    private Spinner mSpnEstado;
    private Spinner mSpnTiposPagos;
    private Button mBtnAplicar;
    private TextView mImgDeleteFilters;
    private RelativeLayout mRelativeTopContainer;

    private List<String> mPeriodArray;
    private List<String> mSellerArray;
    private List<String> mStateArray;
    /**
     * Maps each client's search name to its CUIT text. It is filled by builtAutoCompleteField and
     * read when a suggestion is picked.
     */
    private Map<String, String> mClientesMap;
    /**
     * Maps each seller label of the form "name (user)" to the trimmed, upper-cased user code that
     * goes into the filter.
     */
    private Map<String, String> mVendedoresMap;
    private ArrayList<String> mVendedoresList;
    private Calendar mCalendar;
    private String mBaseActivity;
    /**
     * CUIT of the chosen client, kept apart from the visible name. A suggestion pick or a restored
     * preference sets it; the left clear drawable on the search field or the delete control clears
     * it.
     */
    private String mSearchedCuit;
    private ArrayAdapter<String> adapterSeller;
    ArrayAdapter<CharSequence> adapterEstado;
    ArrayAdapter<CharSequence> adapterTipoEstado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pagos_filter);

        // Seller labels passed by the caller. They back the seller spinner only until
        // builtSellerSpinner installs its own adapter.
        mVendedoresList = getIntent().getStringArrayListExtra("KEY_SELLERS");
        mBaseActivity = getIntent().getStringExtra("FILTER");

        mImgClose = (ImageView)findViewById(R.id.imgClose);
        mEdtPedidoNro = (CustomEditText)findViewById(R.id.edtPedidoNro);
        mBtnAplicar = (Button)findViewById(R.id.btnAplicar);
        mImgClose.setOnClickListener(view -> {
            setResult(RESULT_CANCELED);
            finish();
        });

        mEdtSearch = (CustomEditText)findViewById(R.id.edtSearch);
        mEdtMontoDesde = (EditText) findViewById(R.id.edtMontoDesde);
        mEdtMontoHasta = (EditText) findViewById(R.id.edtMontoHasta);
        mSpnVendedores = (Spinner)findViewById(R.id.spnVendedores);
        mImgDeleteFilters = (TextView)findViewById(R.id.imgDeleteFilters);
        mImgDeleteFilters.setOnClickListener(this);
        mSpnPeriodos = (Spinner)findViewById(R.id.spnPeriodo);

        mSpnEstado = (Spinner)findViewById(R.id.spnEstado);
        adapterEstado = ArrayAdapter.createFromResource(this,
                R.array.pagos_estados, android.R.layout.simple_spinner_item);
        adapterEstado.setDropDownViewResource(R.layout.simple_spinner_item);
        mSpnEstado.setAdapter(adapterEstado);

        mRelativeTopContainer = (RelativeLayout)findViewById(R.id.topContainer);

        mSpnTiposPagos = (Spinner)findViewById(R.id.spnTiposPagos);
        adapterTipoEstado = ArrayAdapter.createFromResource(this,
                R.array.tipo_pagos_filter, android.R.layout.simple_spinner_item);
        adapterTipoEstado.setDropDownViewResource(R.layout.simple_spinner_item);
        mSpnTiposPagos.setAdapter(adapterTipoEstado);

        adapterSeller = new ArrayAdapter<String>(getApplicationContext(),
                R.layout.simple_spinner_item, mVendedoresList);
        mSpnVendedores.setAdapter(adapterSeller);

        // Runs against adapterSeller, which still holds the caller's list here, because
        // builtSellerSpinner has not yet replaced the adapter.
        setDefaultSelectionItems();
        mBtnAplicar.setOnClickListener(this);
        // Both spinners must be filled before readLastFilters runs, because it looks stored values
        // up in mPeriodArray and mSellerArray.
        setPeriodoSpinner();
        builtSellerSpinner();
        builtAutoCompleteField();

        //Para detectar valor del editext y así mostrar X.
        setOnTextChangeListener(mEdtPedidoNro);
        setOnTextChangeListener(mEdtSearch);
        // The amount fields are declared as EditText, so overload resolution picks the
        // currency-formatting watcher. The two CustomEditText fields above get the clear-icon
        // watcher instead.
        setOnTextChangeListener(mEdtMontoDesde);
        setOnTextChangeListener(mEdtMontoHasta);

        setOnItemClickListener(mEdtSearch);
        // Called last so that restored text also passes through the watchers just attached; for
        // example, a stored amount gets reformatted.
        readLastFilters();
    }

    private void setOnItemClickListener(final CustomEditText edt) {
        edt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ResourcesHelper.hideKeyboard(FilterPagosActivity.this);
                Object item = parent.getItemAtPosition(position);
                // Locks the field once a client is chosen. Only the left clear drawable enables it
                // again.
                edt.setEnabled(false);
                if (item instanceof String) {
                    Log.e("ERROR", "Item seleccionado: " +item.toString());
                    checkIfSearchingIfNeeded(((String) item).trim());
                    // Shows the top container again, since showHideSearch hides it while the
                    // search field has text.
                    mRelativeTopContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void builtAutoCompleteField() {
        mClientesMap = new HashMap<>();
        List<Cliente> clientes = OrderController.getInstance().getmClientes();
        if (clientes != null && clientes.size() > 0) {
            List<String> clients = new ArrayList<>();
            for (Cliente client : clientes)  {
                // Only clients with both a name and a CUIT are offered. The map key and the list
                // entry are the search name, so a repeated search name appears twice in the list
                // but maps to the last CUIT.
                if (client != null && !StringHelper.isEmpty(client.getNombre()) && !StringHelper.isEmpty(client.getCuit())){
                    mClientesMap.put(client.getNombre_busquedas(), client.getCuit());
                    clients.add(client.getNombre_busquedas());
                }
            }

            if (clients.size() > 0) {
                FilterWithSpaceAdapter<String> adapter = new FilterWithSpaceAdapter<>(getBaseContext(), R.layout.simple_spinner_item, clients);
                // Suggestions appear after one typed character.
                mEdtSearch.setThreshold(1);
                mEdtSearch.setAdapter(adapter);
            }
        }
    }

    private void builtSellerSpinner() {
        mVendedoresMap = new HashMap<>();
        List<Vendedor> vendedores = UserController.getInstance().getConfig().getVendedores();
        mSellerArray = new ArrayList<>();
        mSellerArray.add("TODOS");
        if (vendedores != null && vendedores.size() > 0) {
            for (Vendedor vendedor : vendedores) {
                mSellerArray.add(vendedor.getNombre().trim() + " (" + vendedor.getUsuario() + ")");
                // Example: name " N " with user "u1" gives the label "N (u1)", which maps to "U1".
                mVendedoresMap.put(vendedor.getNombre().trim() + " (" + vendedor.getUsuario() + ")", vendedor.getUsuario().trim().toUpperCase());
            }
            ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item, mSellerArray);
            adapter.setDropDownViewResource(R.layout.simple_spinner_item);
            // When no sellers are configured, the caller's adapter stays in place and
            // mVendedoresMap stays empty.
            mSpnVendedores.setAdapter(adapter);
        }
        // A user flagged as a seller gets their own entry preselected, using the same "name
        // (user)" format as the labels above.
        if (UserController.getInstance().getUser().vendedor == 1) {
            setSelectionSprinner(mSpnVendedores, mSellerArray, UserController.getInstance().getUser().nombre.trim() + " (" + UserController.getInstance().getUser().usuario + ")", android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_item);
        }
    }

    private void checkIfSearchingIfNeeded(String clientName) {
        if (clientName != null && !StringHelper.isEmpty(clientName)) {
            String clientCuit = mClientesMap.get(clientName);
            // Only a numeric CUIT of exactly 11 characters is kept; otherwise mSearchedCuit keeps
            // its earlier value.
            if (!StringHelper.isEmpty(clientCuit) && StringHelper.isLong(clientCuit) && clientCuit.trim().length() == 11) {
                mSearchedCuit = clientCuit.trim();
            }
        }
    }

    /**
     * Currency watcher for the amount fields: each edit is read as whole cents and rewritten with
     * "." as the thousands separator and "," as the decimal mark. For example, typing 5 after
     * "12,34" gives "12,345", which becomes "123,45".
     */
    private void setOnTextChangeListener(final EditText edt) {
        edt.addTextChangedListener(new TextWatcher() {
                private String current = "";
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    if (!StringHelper.isEmpty(edt.getText().toString())) {
                        // The listener is detached around setText so that its own write does not
                        // re-enter the watcher; current remembers the last formatted text.
                        if (!charSequence.toString().equals(current)) {
                            edt.removeTextChangedListener(this);
                            // Strips the currency sign, the separators and spaces, so the digits
                            // count cents: "12,345" becomes 12345, which is 123.45.
                            String cleanString = charSequence.toString().replaceAll("[$,.\\s]", "");
                            double parsed = Double.parseDouble(cleanString);
                            // Formats with Canadian currency grouping and then swaps the
                            // separators: 123456 cents becomes "$1,234.56" and then "1.234,56".
                            // The "%" is a temporary placeholder so the two swaps do not collide.
                            String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100)).replace("$", "").replace("€", "").replace(",", "%").replace(".", ",").replace("%", ".");
                            current = formatted;
                            edt.setText(formatted);

                            // set cursor on end
                            edt.setSelection(formatted.length());
                            edt.addTextChangedListener(this);
                        }

                    } else {
                        // An emptied field is reset to "0,00". That write re-enters the watcher
                        // and formats to the same "0,00".
                        edt.setText("0,00");
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
        });
    }

    /**
     * Watcher for the search and order-number fields. It toggles the clear icon, and for the
     * search field it also toggles the top container.
     */
    private void setOnTextChangeListener(final CustomEditText edt) {
        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                showHideSearch(edt);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        edt.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                switch (target) {
                    case LEFT:
                        // The clear icon is the left compound drawable set by showHideSearch.
                        // Clearing also unlocks a field that was locked after a suggestion pick,
                        // and for the search field it drops the chosen CUIT.
                        edt.setText(Constantes.EMPTY);
                        edt.setEnabled(true);
                        if (edt.getId() == R.id.edtSearch) {
                            mSearchedCuit = null;
                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }

    private void setPeriodoSpinner() {
        mCalendar = Calendar.getInstance();
        mPeriodArray = new ArrayList<>();
        mPeriodArray.add("TODOS");
        // "MM" gives a 1-based month, which matches the loop's rollover from 1 to 12.
        int currentMonth = Integer.parseInt(new SimpleDateFormat("MM").format(mCalendar.getTime()));
        int currentYear = Integer.parseInt(new SimpleDateFormat("yyyy").format(mCalendar.getTime()));
        for (int i = 0; i < 13; i++) {
            String period = StringHelper.getMonth(getApplicationContext(), currentMonth) + " " + currentYear;

            if (currentMonth - 1 == 0) {
                currentMonth = 12;
                currentYear = currentYear - 1;
            } else {
                currentMonth = currentMonth - 1;
            }
            mPeriodArray.add(period);
        }

        ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item, mPeriodArray);
        adapter.setDropDownViewResource(R.layout.simple_spinner_item);
        mSpnPeriodos.setAdapter(adapter);
        mSpnPeriodos.setSelection(0);
    }

    /**
     * A field with text gets the left close icon. The search field also hides the top container
     * while it has text and shows it again when the field is empty.
     */
    public void showHideSearch(EditText edtSearch){
        boolean haveText = false;
        if (edtSearch != null && edtSearch.getText().toString().length() > 0) {
            haveText = true;
        }

        if (haveText) {
            if (edtSearch.getId() == R.id.edtSearch) {
                mRelativeTopContainer.setVisibility(View.GONE);
            }
            edtSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_white, 0, 0, 0);
        } else {
            edtSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            if (edtSearch.getId() == R.id.edtSearch) {
                mRelativeTopContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setDefaultSelectionItems(){
        // Tries to preselect the stored "FILTER_SELLER" label in the caller-supplied seller list.
        String sellerValue = StorageHelper.getInstance().getPreferences("FILTER_SELLER");
        if(!StringHelper.isEmpty(sellerValue)){
            mSpnVendedores.setSelection(adapterSeller.getPosition(sellerValue));
        }
    }

    /***
     * Build the filter
     */
    private void buildFilter() {
        Filter filter = new Filter();

        filter.setEstado(mSpnEstado.getSelectedItem().toString());
        if (mSpnVendedores.getSelectedItem().toString().compareTo("TODOS") == 0	)
            filter.setVendedor("todos");
        else {
            filter.setVendedor(mVendedoresMap.get(mSpnVendedores.getSelectedItem().toString()));
        }

        if (mSpnTiposPagos.getSelectedItem().toString().compareToIgnoreCase("TODOS") == 0	)
            filter.setTipo_pago(null);
        else
            filter.setTipo_pago(mSpnTiposPagos.getSelectedItem().toString().toLowerCase());

        filter.setPedido_id(mEdtPedidoNro.getText().toString());

        filter.setCuit(mSearchedCuit);

        // Converts amounts from display form to a dot decimal: "1.234,56" becomes "1234,56" and
        // then "1234.56".
        filter.setMonto_desde(mEdtMontoDesde.getText().toString().replace(".", "").replace(",", "."));
        filter.setMonto_hasta(mEdtMontoHasta.getText().toString().replace(".", "").replace(",", "."));

        String[] result = mSpnPeriodos.getSelectedItem().toString().split(" ");
        if (mSpnPeriodos.getSelectedItem().toString().compareTo("TODOS") != 0) {
            filter.setAnio(result[1]);
            filter.setMes(StringHelper.getMonthNumber(this, result[0]));
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_FILTER_RESULT", filter);
        // Saved before finishing so that readLastFilters can restore this form next time.
        saveLastFilter();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /***
     * Obtain the last filter to this moment
     */
    private void readLastFilters() {
        // Restores each stored value; a value that StringHelper.isEmpty reports as empty leaves
        // the control as onCreate set it.
        String period = StorageHelper.getInstance().getPreferences("KEY_PERIOD_FILTERED");
        if (!StringHelper.isEmpty(period)) {
            setSelectionSprinner(mSpnPeriodos, mPeriodArray, period, android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_item);
        }

        String state = StorageHelper.getInstance().getPreferences("KEY_STATE_FILTERED");
        if (!StringHelper.isEmpty(state)) {
            setSelectionSprinner(mSpnEstado, R.array.pagos_estados, state, android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_item);
        }

        String seller = StorageHelper.getInstance().getPreferences("KEY_SELLER_FILTERED");
        if (!StringHelper.isEmpty(seller)) {
            setSelectionSprinner(mSpnVendedores, mSellerArray, seller, android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_item);
        }

        String sinceValue = StorageHelper.getInstance().getPreferences("KEY_SINCE_AMOUNT_FILTERED");
        if (!StringHelper.isEmpty(sinceValue)) {
            mEdtMontoDesde.setText(sinceValue);
        }

        String untilValue = StorageHelper.getInstance().getPreferences("KEY_UNTIL_AMOUNT_FILTERED");
        if (!StringHelper.isEmpty(untilValue)) {
            mEdtMontoHasta.setText(untilValue);
        }

        String clientName = StorageHelper.getInstance().getPreferences("KEY_CLIENT_NAME_FILTERED");
        if (!StringHelper.isEmpty(clientName)) {
            // Setting the text fires showHideSearch, which hides the top container, so the
            // container is made visible again right after.
            mEdtSearch.setText(clientName);
            mRelativeTopContainer.setVisibility(View.VISIBLE);
        }

        String pedidoId = StorageHelper.getInstance().getPreferences("KEY_PEDIDO_ID");
        if (!StringHelper.isEmpty(pedidoId)) {
            mEdtPedidoNro.setText(pedidoId);
        }

        String clientCuit = StorageHelper.getInstance().getPreferences("KEY_CLIENT_CUIT_FILTERED");
        if (!StringHelper.isEmpty(clientCuit)) {
            // The CUIT is restored from its own key, because setting the name text does not go
            // through the suggestion pick.
            mSearchedCuit = clientCuit;
        }

        // A restored client name is locked, just as a picked suggestion would be.
        if (!StringHelper.isEmpty(mEdtSearch.getText().toString().trim())) {
            mEdtSearch.setEnabled(false);
        }

        String paymentType = StorageHelper.getInstance().getPreferences("KEY_PAYMENT_TYPE_FILTERED");
        if (!StringHelper.isEmpty(paymentType)) {
            setSelectionSprinner(mSpnTiposPagos, R.array.tipo_pagos_filter, paymentType, android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_item);
        }
    }

    /***
     * Save the filter for an eventual use of this
     */
    private void saveLastFilter() {
        // Each field is stored under its own key. saveOrRemoveFilter deletes the key for an empty
        // value, so cleared fields are not restored.
        saveOrRemoveFilter("KEY_PERIOD_FILTERED", mSpnPeriodos.getSelectedItem().toString());
        saveOrRemoveFilter("KEY_STATE_FILTERED", mSpnEstado.getSelectedItem().toString());
        saveOrRemoveFilter("KEY_SELLER_FILTERED", mSpnVendedores.getSelectedItem().toString());
        saveOrRemoveFilter("KEY_SINCE_AMOUNT_FILTERED", mEdtMontoDesde.getText().toString().trim());
        saveOrRemoveFilter("KEY_UNTIL_AMOUNT_FILTERED", mEdtMontoHasta.getText().toString().trim());
        saveOrRemoveFilter("KEY_CLIENT_NAME_FILTERED", mEdtSearch.getText().toString());
        saveOrRemoveFilter("KEY_CLIENT_CUIT_FILTERED", mSearchedCuit);
        saveOrRemoveFilter("KEY_PEDIDO_ID", mEdtPedidoNro.getText().toString());
        saveOrRemoveFilter("KEY_PAYMENT_TYPE_FILTERED", mSpnTiposPagos.getSelectedItem().toString());
    }

    private void saveOrRemoveFilter(String key, String valueFilter) {
        // A value that StringHelper.isEmpty reports as empty removes the key instead of storing
        // it.
        if (StringHelper.isEmpty(valueFilter)) {
            StorageHelper.getInstance().remove(key);
        } else {
            StorageHelper.getInstance().putPreferences(key, valueFilter);
        }
    }

    /***
     * Clear the filter form
     */
    private void cleanFormFilters(){
        // Resets every control to its default: index 0 for the spinners, the user's own entry for
        // sellers, "0,00" for the amounts, no chosen CUIT. The stored client-name key is removed
        // before removeFilters runs.
        StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");
        mEdtSearch.setText(null);
        mEdtSearch.setEnabled(true);
        mSearchedCuit = null;
        mSpnPeriodos.setSelection(0);
        mSpnEstado.setSelection(0);
        if (UserController.getInstance().getUser().vendedor == 1) {
            setSelectionSprinner(mSpnVendedores, mSellerArray, UserController.getInstance().getUser().nombre.trim() + " (" + UserController.getInstance().getUser().usuario + ")", android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_item);
        } else {
            mSpnVendedores.setSelection(0);
        }

        mSpnTiposPagos.setSelection(0);

        mEdtPedidoNro.setText(Constantes.EMPTY);
        // "0,00" passes through the currency watcher and stays "0,00".
        mEdtMontoDesde.setText("0,00");
        mEdtMontoHasta.setText("0,00");
        mEdtPedidoNro.setText(Constantes.EMPTY);
        removeFilters();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Apply builds the filter and finishes the screen; the delete control only resets the
            // form and keeps the screen open.
            case R.id.btnAplicar:
                if (validate()) {
                    buildFilter();
                }
                break;
            case R.id.imgDeleteFilters:
                cleanFormFilters();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private boolean validate() {
        return true;
    }
}
