/*
 * Lets the user build an order filter from spinners, amount fields, a client autocomplete and two
 * date pickers, then returns it to the caller as a Parcelable Filter under "KEY_FILTER_RESULT".
 * onCreate attaches the adapters and text watchers, restores the previous choices from preferences
 * with readLastFilters, and only then wires the date pickers. Pressing apply runs buildFilter,
 * which reads every widget, persists the values through saveLastFilter, sets RESULT_OK and
 * finishes. Two fields are shared across callbacks: userIsInteracting, set by onUserInteraction,
 * lets the period spinners clear the date fields only on user-driven selections, and mSearchedCuit
 * carries the chosen client's CUIT from the autocomplete into the filter.
 */
package com.norlezo.ventas.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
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
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.entity.Vendedor;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.CustomEditText;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FilterActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mImgClose;
    private CustomEditText mEdtPedidoNro;
    private Button mBtnAplicar;
    private Spinner mSpnVendedores;
    private TextView mImgDeleteFilters;
    private Spinner mSpnPeriodos;
    private CustomEditText mEdtSearch;
    private RelativeLayout mRelativeTopContainer;
    /**
     * Seller labels received in the "KEY_SELLERS" extra; they back the first seller adapter, which
     * builtSellerSpinner replaces whenever the config lists sellers.
     */
    private ArrayList<String> mVendedoresList;
    /**
     * Maps a client's nombre_busquedas to its CUIT; filled by builtAutoCompleteField and read by
     * checkIfSearchingIfNeeded.
     */
    private Map<String, String> mClientesMap;
    /**
     * Maps a seller spinner label of the form "nombre (usuario)" to the trimmed, upper-cased
     * usuario that goes into the filter.
     */
    private Map<String, String> mVendedoresMap;
    /**
     * CUIT of the chosen client; it is set only from an 11-character numeric value, and it is
     * cleared by the search field's clear icon or by cleanFormFilters.
     */
    private String mSearchedCuit;
    private boolean userIsInteracting;
    private String mBaseActivity;
    private Calendar mCalendar;
    private EditText mEdtMontoDesde;
    private EditText mEdtMontoHasta;
    private Spinner mSpnEstado;
    private List<String> mPeriodArray;
    private List<String> mStateArray;
    private String mPeriodFilterNumber;
    private CustomEditText mEdtFechaDesde;
    private CustomEditText mEdtFechaHasta;
    private Calendar mCalendarDesde = Calendar.getInstance();
    private Calendar mCalendarHasta = Calendar.getInstance();
    private boolean mIsClientSelected;
    private Spinner mSpnTipoPedido;
    private List<String> mSellerArray;
    /**
     * Adapter read by setDefaultSelectionItems; it is the seller spinner's adapter only until
     * builtSellerSpinner installs a new one.
     */
    private ArrayAdapter<String> adapterSeller;
    private Spinner mSpnPeriodoConfirmacion;
    /**
     * Debounce state for input_finish_checker: the time of the last qualifying edit, and the delay
     * in milliseconds before the check runs.
     */
    private long mLastTextEdit = 0;
    private Handler mHandler = new Handler();
    private long mDelay = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is applied on every API level except 26 (O).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O){
            setOrientation();
        }
        setContentView(R.layout.activity_filter);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mVendedoresList = getIntent().getStringArrayListExtra("KEY_SELLERS");
        mBaseActivity = getIntent().getStringExtra("FILTER");
        mImgClose = findViewById(R.id.imgClose);
        mEdtPedidoNro = findViewById(R.id.edtPedidoNro);
        mBtnAplicar = findViewById(R.id.btnAplicar);

        mImgClose.setOnClickListener(v -> finish());
        mEdtSearch = findViewById(R.id.edtSearch);
        mEdtMontoDesde = findViewById(R.id.edtMontoDesde);
        mEdtMontoHasta = findViewById(R.id.edtMontoHasta);
        mSpnVendedores = findViewById(R.id.spnVendedores);
        mImgDeleteFilters = findViewById(R.id.imgDeleteFilters);
        mImgDeleteFilters.setOnClickListener(this);
        mRelativeTopContainer = findViewById(R.id.topContainer);
        mSpnPeriodos = findViewById(R.id.spnPeriodo);
        mSpnEstado = findViewById(R.id.spnEstado);
        mEdtFechaDesde = findViewById(R.id.edtFechaDesde);
        mEdtFechaHasta = findViewById(R.id.edtFechaHasta);
        mSpnTipoPedido = findViewById(R.id.spnTipoPedido);
        mEdtFechaDesde.setText(Constantes.EMPTY);
        mEdtFechaHasta.setText(Constantes.EMPTY);
        mSpnPeriodoConfirmacion = findViewById(R.id.spnPeriodoConfirmacion);


        // Both names refer to the same adapter; adapterSeller is kept so that
        // setDefaultSelectionItems can look up positions in it.
        ArrayAdapter adapterUserType = adapterSeller = new ArrayAdapter<>(getApplicationContext(), R.layout.simple_spinner_item, mVendedoresList);
        mSpnVendedores.setAdapter(adapterUserType);
        // Must run while adapterSeller is still attached, because builtSellerSpinner later swaps
        // the seller spinner's adapter.
        setDefaultSelectionItems();

        mBtnAplicar.setOnClickListener(this);
        // disable fullscreen keyboard
        ResourcesHelper.disableFullscreenKeyboard(new EditText[]{mEdtMontoDesde, mEdtMontoHasta, mEdtSearch, mEdtPedidoNro});

        // The spinner lists built here (mPeriodArray, mStateArray, mSellerArray) must exist before
        // readLastFilters matches the stored values against them.
        setPeriodoSpinner();
        builtStatesSpinner();
        builtTypeOrderSpinner();
        builtSellerSpinner();
        // mEdtMontoDesde and mEdtMontoHasta are declared as EditText, so they get the
        // currency-format overload; mEdtPedidoNro and mEdtSearch are CustomEditText, so they
        // resolve to the order-number and clear-icon overload.
        setOnTextChangeListener(mEdtMontoDesde);
        setOnTextChangeListener(mEdtMontoHasta);
        builtAutoCompleteField();
        setOnTextChangeListener(mEdtPedidoNro);
        setOnTextChangeListener(mEdtSearch);
        setOnItemClickListener(mEdtSearch);
        // The amount watchers are already attached at this point, so restored amounts are
        // reformatted. The date watchers are attached only afterwards by initialize, so restoring
        // the dates posts no debounce check.
        readLastFilters();
        initialize(mEdtFechaDesde, mCalendarDesde);
        initialize(mEdtFechaHasta, mCalendarHasta);

    }

    /**
     * Binds one date field to its Calendar: a tap opens a DatePickerDialog seeded from that
     * Calendar, and a chosen date is written back to both the Calendar and the field.
     */
    private void initialize(EditText editText, Calendar calendar) {
        DatePickerDialog.OnDateSetListener dateconfiguration = (view, year, month, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updatePaymentDate(editText, calendar);
        };

        // Calendar.MONTH and the DatePickerDialog both count months from zero, so the values pass
        // through without adjustment.
        editText.setOnClickListener(v -> new DatePickerDialog(FilterActivity.this, dateconfiguration, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show());

        editText.addTextChangedListener(getWatcher());
        // The left drawable is the close icon placed by showHideSearch; tapping it empties the
        // field. Both date fields get this handler on each of the two calls.
        mEdtFechaDesde.setDrawableClickListener(target -> {
            switch (target) {
                case LEFT: {
                    mEdtFechaDesde.setText(Constantes.EMPTY);
                    break;
                }
                default:
                    break;
            }
        });
        mEdtFechaHasta.setDrawableClickListener(target -> {
            switch (target) {
                case LEFT: {
                    mEdtFechaHasta.setText(Constantes.EMPTY);
                    break;
                }
                default:
                    break;
            }
        });
        showHideSearch(mEdtFechaDesde);
        showHideSearch(mEdtFechaHasta);
    }

    private void updatePaymentDate(EditText editText, Calendar calendar) {
        String mFormatDateEntrega = "yyyy-MM-dd";
        SimpleDateFormat simpleDataFormatEntrega = new SimpleDateFormat(mFormatDateEntrega);
        editText.setText(simpleDataFormatEntrega.format(calendar.getTime()));
        // Cleared before setSelection so that the spinner callbacks this triggers do not wipe the
        // date that was just written.
        userIsInteracting = false;
        mSpnPeriodoConfirmacion.setSelection(0);
        mSpnPeriodos.setSelection(0)  ;
    }

    private void builtStatesSpinner() {
        mStateArray = new ArrayList<>();
        mStateArray.add("TODOS");
        mStateArray.addAll(UserController.getInstance().getConfig().getPedidos_estados());
        if (mStateArray != null && mStateArray.size() > 0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner_media, mStateArray); //selected item will look like a spinner set from XML
            adapter.setDropDownViewResource(R.layout.item_spinner_media);
            mSpnEstado.setAdapter(adapter);
        }
    }

    private void builtTypeOrderSpinner() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.tipo_order, R.layout.item_spinner_media);
        adapter.setDropDownViewResource(R.layout.item_spinner_media);
        mSpnTipoPedido.setAdapter(adapter);
    }

    /**
     * When a suggestion is picked, the field is locked to that client and its CUIT is resolved;
     * the field is enabled again only by its clear icon or by cleanFormFilters.
     */
    private void setOnItemClickListener(final CustomEditText actv) {
        actv.setOnItemClickListener((parent, arg1, pos, id) -> {
            ResourcesHelper.hideKeyboard(this);
            Object selected = parent.getItemAtPosition(pos);
            actv.setEnabled(false); // field search bloqueado
            if (selected instanceof String) {
                mIsClientSelected = true;
                mRelativeTopContainer.setVisibility(View.VISIBLE);
                checkIfSearchingIfNeeded(((String) selected).trim());
            }
        });
    }

    /**
     * Only clients with a non-empty nombre and CUIT are offered. If two clients share a
     * nombre_busquedas, both appear in the list but the map keeps the CUIT of the later one.
     */
    private void builtAutoCompleteField() {

        mClientesMap = new HashMap<>();
        List<Cliente> mClientes = OrderController.getInstance().getmClientes();

        if (mClientes != null && mClientes.size() > 0) {
            List<String> validednameBusquedas = new ArrayList<>();

            for (Cliente cliente : mClientes) {
                if (cliente != null && !StringHelper.isEmpty(cliente.getNombre()) && !StringHelper.isEmpty(cliente.getCuit())) {
                    mClientesMap.put(cliente.getNombre_busquedas(), cliente.getCuit());
                    validednameBusquedas.add(cliente.getNombre_busquedas());
                }
            }

            if (validednameBusquedas.size() > 0) {
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner_media, validednameBusquedas);
                // A threshold of 1 shows suggestions from the first typed character onwards.
                mEdtSearch.setThreshold(1);
                mEdtSearch.setAdapter(adapter);
            }
        }
    }

    /**
     * Example: nombre "North " with usuario "n01" gives the label "North (n01)", which maps to
     * "N01". If the config has no sellers, the spinner keeps the adapter built from the intent
     * list.
     */
    private void builtSellerSpinner() {
        mVendedoresMap = new HashMap<>();
        List<Vendedor> vendedores = UserController.getInstance().getConfig().getVendedores();
        mSellerArray = new ArrayList<>();
        mSellerArray.add("TODOS");
        if (vendedores != null && vendedores.size() > 0) {

            for (Vendedor vendedor : vendedores) {
                mSellerArray.add(vendedor.getNombre().trim() + " (" + vendedor.getUsuario() + ")");
                mVendedoresMap.put(vendedor.getNombre().trim() + " (" + vendedor.getUsuario() + ")", vendedor.getUsuario().trim().toUpperCase());
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner_media, mSellerArray); //selected item will look like a spinner set from XML
            adapter.setDropDownViewResource(R.layout.item_spinner_media);
            mSpnVendedores.setAdapter(adapter);
        }

    }

    /**
     * Looks up the CUIT for the picked suggestion and stores it only if it is numeric and exactly
     * 11 characters long; in any other case the previous mSearchedCuit is left unchanged.
     */
    private void checkIfSearchingIfNeeded(String itemSelected) {
        if (itemSelected != null && !StringHelper.isEmpty(itemSelected)) {
            String cuit = mClientesMap.get(itemSelected);
            if (!StringHelper.isEmpty(cuit) && StringHelper.isLong(cuit) && cuit.trim().length() == 11) {
                mSearchedCuit = cuit.trim();
            }
        }
    }

    /**
     * Formats the amount as the user types, in the form "1.234,56", treating every typed digit as
     * cents.
     */
    private void setOnTextChangeListener(final EditText edt) {
        edt.addTextChangedListener(new TextWatcher() {
            // The last formatted text; it stops the setText below from reformatting its own output
            // again.
            private String current = "";

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringHelper.isEmpty(edt.getText().toString())) {
                    // An emptied field is reset to "0,00"; this re-enters the watcher, which
                    // formats it back to "0,00".
                    edt.setText("0,00");
                } else {

                    if (!s.toString().equals(current)) {
                        // The watcher detaches itself while rewriting the text, so setText does
                        // not call it recursively.
                        edt.removeTextChangedListener(this);
                        // Trace: "12,345" becomes "12345", which is parsed as 123.45, formatted by
                        // the Canadian locale as "$123.45" and finally shown as "123,45".
                        String filteredStringAmount = s.toString().replaceAll("[$,.\\s]", "");
                        double parsed = Double.parseDouble(filteredStringAmount);
                        String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100));

                        formatted = formatted.replace("$", "");
                        formatted = formatted.replace("€", "");
                        // "%" is a temporary marker that swaps the separators: the grouping comma
                        // becomes a dot and the decimal point becomes a comma.
                        formatted = formatted.replace(",", "%");
                        formatted = formatted.replace(".", ",");
                        formatted = formatted.replace("%", ".");
                        current = formatted;
                        edt.setText(formatted);
                        edt.setSelection(formatted.length());
                        edt.addTextChangedListener(this);
                    }
                }
            }

            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setOnTextChangeListener(final CustomEditText edt) {
        edt.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Exactly six trimmed digits, such as "123456", opens the details for that order
                // number; five digits do not. This applies to both the order-number field and the
                // client search field.
                if (edt.getText().toString().trim().length() == 6 && StringHelper.isLong(edt.getText().toString().trim())) {
                    Pedido pedido = new Pedido(Long.parseLong(edt.getText().toString().trim()));
                    showDetails(pedido, null);
                }

                showHideSearch(edt);
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // Clearing a field re-enables it as well; for the client search field it also drops the
        // chosen CUIT, so the next filter carries no client.
        edt.setDrawableClickListener(target -> {
            switch (target) {
                case LEFT: {
                    edt.setText(Constantes.EMPTY);
                    edt.setEnabled(true);
                    if (edt.getId() == R.id.edtSearch) {
                        mSearchedCuit = null;
                    }
                    break;
                }

                default:
                    break;
            }
        });
    }

    private void setPeriodoSpinner() {
        mCalendar = Calendar.getInstance();
        mPeriodArray = new ArrayList<>();
        mPeriodArray.add("TODOS");
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM");
        String month = dateFormat.format(mCalendar.getTime());
        SimpleDateFormat dateFormatYear = new SimpleDateFormat("yyyy");
        int monthNumber = Integer.valueOf(month);
        int yearNumber = Integer.valueOf(dateFormatYear.format(mCalendar.getTime()));

        for (int i = 0; i < 13; i++) {
            String monthGet = StringHelper.getMonth(getApplicationContext(), monthNumber);
            String result = monthGet + " " + yearNumber;
            // Going back from month 1 wraps to month 12 of the previous year.
            if (monthNumber - 1 == 0) {
                monthNumber = 12;
                yearNumber -= 1;
            } else
                monthNumber -= 1;

            mPeriodArray.add(result);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner_media, mPeriodArray); //selected item will look like a spinner set from XML
        adapter.setDropDownViewResource(R.layout.item_spinner_media);

        mSpnPeriodos.setAdapter(adapter);
        mSpnPeriodoConfirmacion.setAdapter(adapter);
        mSpnPeriodos.setSelection(0);

        mSpnPeriodos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if (userIsInteracting) {
                    mEdtFechaDesde.setText(Constantes.EMPTY);
                    mEdtFechaHasta.setText(Constantes.EMPTY);
                    userIsInteracting = false;
                    mSpnPeriodoConfirmacion.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mSpnPeriodoConfirmacion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if (userIsInteracting) {
                    mEdtFechaDesde.setText(Constantes.EMPTY);
                    mEdtFechaHasta.setText(Constantes.EMPTY);
                    userIsInteracting = false;
                    mSpnPeriodos.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * A field with text shows the close icon on its left, which the drawable click listeners use
     * to clear it. An empty client search field also keeps the top container visible.
     */
    public void showHideSearch(EditText edt) {
        boolean show = edt != null && edt.getText().toString().length() > 0;
        if (show) {
            edt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_white, 0, 0, 0);
        } else {
            edt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            if (edt.getId() == R.id.edtSearch) {
                mRelativeTopContainer.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Shared by both date fields: it refreshes both close icons after every edit, and it starts a
     * one-second debounced check when the text is numeric and at least 3 characters long.
     */
    private TextWatcher getWatcher() {
        return new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                if (StringHelper.isLong(s.toString()) && s.length() >= 3) {
                    mLastTextEdit = System.currentTimeMillis();
                    mHandler.postDelayed(input_finish_checker, mDelay);
                }
                showHideSearch(mEdtFechaDesde);
                showHideSearch(mEdtFechaHasta);
            }
        };
    }

    /**
     * Runs one second after it is posted, and acts only if more than 500 ms have passed since the
     * last qualifying edit, so an edit made in between suppresses it. It resolves the CUIT from
     * the client search field's text.
     */
    private Runnable input_finish_checker = new Runnable() {
        public void run() {
            if (System.currentTimeMillis() > (mLastTextEdit + mDelay - 500)) {
                checkIfSearchingIfNeeded(mEdtSearch.getText().toString().trim());
            }
        }
    };

    /**
     * Preselects the seller stored under "FILTER_SELLER" by finding its position in the first
     * seller adapter.
     */
    private void setDefaultSelectionItems() {
        String sellerPreference = StorageHelper.getInstance().getPreferences("FILTER_SELLER");
        if (!StringHelper.isEmpty(sellerPreference)) {
            mSpnVendedores.setSelection(adapterSeller.getPosition(sellerPreference));
        }

    }

    private void buildFilter() {
        Filter filter = new Filter();

        filter.setEstado(mSpnEstado.getSelectedItem().toString());
        if (mSpnVendedores.getSelectedItem().toString().compareTo("TODOS") == 0) {
            filter.setVendedor("todos");
        } else {
            filter.setVendedor(mVendedoresMap.get(mSpnVendedores.getSelectedItem().toString()));
        }
        setTipoOrderBySpinner(mSpnTipoPedido.getSelectedItem().toString(), filter);

        filter.setCuit(mSearchedCuit);
        // Converts the displayed amount back to a decimal string, for example "1.234,56" becomes
        // "1234.56".
        filter.setMonto_desde(mEdtMontoDesde.getText().toString().replace(".", "").replace(",", "."));
        filter.setMonto_hasta(mEdtMontoHasta.getText().toString().replace(".", "").replace(",", "."));
        filter.setFecha_entrega_desde(mEdtFechaDesde.getText().toString().trim());
        filter.setFecha_entrega_hasta(mEdtFechaHasta.getText().toString().trim());

        // Period labels have the form "<month name> <year>", so index 1 is the year and index 0 is
        // turned into a month number by StringHelper.
        String[] itemSplit = mSpnPeriodos.getSelectedItem().toString().split(" ");
        if (!(mSpnPeriodos.getSelectedItem().toString().compareTo("TODOS") == 0)) {

            filter.setAnio(itemSplit[1]);
            filter.setMes(StringHelper.getMonthNumber(this, itemSplit[0]));

            mPeriodFilterNumber = itemSplit[1] + "-" + StringHelper.getMonthNumber(this, itemSplit[0]);
        }
        // The confirmation-period range is used only when the filter's fecha_desde and fecha_hasta
        // are both empty. It covers the first day of that month (written unpadded as "1") through
        // the last day given by StringHelper.getLasDayOfMonth.
        if (StringHelper.isEmpty(filter.getFecha_desde()) && StringHelper.isEmpty(filter.getFecha_hasta())) {

            String[] itemSplitPeriodos = mSpnPeriodoConfirmacion.getSelectedItem().toString().split(" ");
            if (!(mSpnPeriodoConfirmacion.getSelectedItem().toString().compareTo("TODOS") == 0)) {
                String mes = StringHelper.getMonthNumber(this, itemSplitPeriodos[0]);
                String anio = itemSplitPeriodos[1];
                String lastDayOfMonth = StringHelper.getLasDayOfMonth(mes);

                filter.setFecha_confirmado_desde(anio + "-" + mes + "-" + 1);
                filter.setFecha_confirmado_hasta(anio + "-" + mes + "-" + lastDayOfMonth);
            }
        }

        Intent intent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_FILTER_RESULT", filter);

        // The current choices are persisted before finishing, so the next opening of this screen
        // restores them through readLastFilters.
        saveLastFilter();

        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Restores the choices saved by saveLastFilter. Spinner values are matched against the lists
     * built earlier in onCreate. Amounts pass through the amount watcher as they are set, and a
     * restored client name locks the search field.
     */
    private void readLastFilters() {
        String sinceAmount ;
        String untilAmount ;
        String nameClient ;
        String cuitClient ;
        String fecha_entrega_desde ;
        String fecha_entrega_hasta ;
        String fecha_confirmado_desde;
        String tipoOrden;

        String periodPreference = StorageHelper.getInstance().getPreferences("KEY_PERIOD_FILTERED");
        String estadoPreference = StorageHelper.getInstance().getPreferences("KEY_STATE_FILTERED");
        String vendedorPreference= StorageHelper.getInstance().getPreferences("KEY_SELLER_FILTERED");
        if (!StringHelper.isEmpty(periodPreference)) {
            // The stored value has the form "year-month"; it is turned back into the "<month name>
            // <year>" label that setPeriodoSpinner produced.
            String mes = periodPreference.split("-")[1];
            String anio = periodPreference.split("-")[0];
            String fecha = StringHelper.getMonth(getApplicationContext(), Integer.valueOf(mes)) +" "+anio;
            setSelectionSprinnerFilter(mSpnPeriodos, mPeriodArray,fecha );
        }

        if (!StringHelper.isEmpty(estadoPreference)) {
            setSelectionSprinnerFilter(mSpnEstado, mStateArray,estadoPreference );
        }

        if (!StringHelper.isEmpty(vendedorPreference)) {
            setSelectionSprinnerFilter(mSpnVendedores, mSellerArray,vendedorPreference );
        }

        tipoOrden = StorageHelper.getInstance().getPreferences("KEY_TYPE_ORDER");
        if (!StringHelper.isEmpty(tipoOrden)) {
            setSelectionSprinnerFilter(mSpnTipoPedido, R.array.tipo_order, tipoOrden);
        }
        sinceAmount = StorageHelper.getInstance().getPreferences("KEY_SINCE_AMOUNT_FILTERED");
        if (!StringHelper.isEmpty(sinceAmount)) {
            mEdtMontoDesde.setText(sinceAmount);
        }

        untilAmount = StorageHelper.getInstance().getPreferences("KEY_UNTIL_AMOUNT_FILTERED");
        if (!StringHelper.isEmpty(untilAmount)) {
            mEdtMontoHasta.setText(untilAmount);
        }

        nameClient = StorageHelper.getInstance().getPreferences("KEY_CLIENT_NAME_FILTERED");
        if (!StringHelper.isEmpty(nameClient)) {
            mEdtSearch.setText(nameClient);
            mIsClientSelected = true;
        }

        cuitClient = StorageHelper.getInstance().getPreferences("KEY_CLIENT_CUIT_FILTERED");
        if (!StringHelper.isEmpty(cuitClient)) {
            mSearchedCuit =  cuitClient;
        }
        if (!StringHelper.isEmpty(mEdtSearch.getText().toString().trim())) {
            mEdtSearch.setEnabled(false);
        }

        fecha_entrega_desde = StorageHelper.getInstance().getPreferences("KEY_FECHA_ENTREGA_DESDE");
        // The date fields are assigned whether or not a value was stored; this runs before
        // initialize attaches the date watchers.
        mEdtFechaDesde.setText(fecha_entrega_desde);
        fecha_entrega_hasta = StorageHelper.getInstance().getPreferences("KEY_FECHA_ENTREGA_HASTA");
        mEdtFechaHasta.setText(fecha_entrega_hasta);

        fecha_confirmado_desde = StorageHelper.getInstance().getPreferences("KEY_FECHA_CONFIRMADO_DESDE");
        // This preference stores the spinner label itself, so it is matched directly against
        // mPeriodArray.
        setSelectionSprinnerFilter(mSpnPeriodoConfirmacion, mPeriodArray,fecha_confirmado_desde );


    }

    private void saveLastFilter() {
        saveOrRemoveFilter("KEY_PERIOD_FILTERED", mPeriodFilterNumber);
        saveOrRemoveFilter("KEY_STATE_FILTERED", mSpnEstado.getSelectedItem().toString());
        saveOrRemoveFilter("KEY_SELLER_FILTERED", mSpnVendedores.getSelectedItem().toString());
        saveOrRemoveFilter("KEY_SINCE_AMOUNT_FILTERED",mEdtMontoDesde.getText().toString().trim());
        saveOrRemoveFilter("KEY_UNTIL_AMOUNT_FILTERED",mEdtMontoHasta.getText().toString().trim());
        saveOrRemoveFilter("KEY_CLIENT_NAME_FILTERED",mEdtSearch.getText().toString());
        saveOrRemoveFilter("KEY_CLIENT_CUIT_FILTERED", mSearchedCuit);
        saveOrRemoveFilter("KEY_FECHA_ENTREGA_DESDE",mEdtFechaDesde.getText().toString());
        saveOrRemoveFilter("KEY_FECHA_ENTREGA_HASTA",mEdtFechaHasta.getText().toString());
        saveOrRemoveFilter("KEY_FECHA_CONFIRMADO_DESDE",mSpnPeriodoConfirmacion.getSelectedItem().toString());
        saveOrRemoveFilter("KEY_TYPE_ORDER",mSpnTipoPedido.getSelectedItem().toString());

    }

    /**
     * An empty value removes the key instead of storing it, so readLastFilters skips that field
     * next time.
     */
    private void saveOrRemoveFilter(String filter, String value) {
        if (StringHelper.isEmpty(value)) {
            StorageHelper.getInstance().remove(filter);
        } else {
            StorageHelper.getInstance().putPreferences(filter, value);
        }
    }

    /**
     * Resets every widget to its default and removes the stored filters. Setting "0.00" goes
     * through the amount watcher and is shown as "0,00".
     */
    private void cleanFormFilters() {
        StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");
        mEdtSearch.setText(null);
        mEdtSearch.setEnabled(true);
        mSearchedCuit = null;
        mSpnPeriodos.setSelection(0);
        mSpnEstado.setSelection(0);
        mSpnVendedores.setSelection(0);
        mSpnTipoPedido.setSelection(0);
        mEdtPedidoNro.setText(Constantes.EMPTY);
        mEdtMontoDesde.setText("0.00");
        mEdtMontoHasta.setText("0.00");
        mEdtFechaDesde.setText(Constantes.EMPTY);
        mEdtFechaHasta.setText(Constantes.EMPTY);
        mSpnPeriodoConfirmacion.setSelection(0);
        removeFilters();
    }

    /**
     * Always returns true, so the apply button always builds the filter.
     */
    private boolean validate() {
        return true;
    }

    /**
     * Finishes without calling setResult, so the caller receives RESULT_CANCELED and no filter.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The close icon has its own listener; only the apply button and the clear-filters view reach
     * this switch.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAplicar: {
                if (validate()) {
                    buildFilter();
                }
                break;
            }
            case R.id.imgDeleteFilters: {
                cleanFormFilters();
                break;
            }
        }
    }


    /**
     * Android calls this as a touch or key event is dispatched, before a spinner reports the
     * selection, so the period listeners can tell user choices from programmatic ones.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        userIsInteracting = true;
    }




}
