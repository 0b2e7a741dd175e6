/*
 * Screen that collects receipt filter criteria (start date, client, receipt number, amount range,
 * currency and seller), restores the last used values from preferences when it opens, and returns
 * the chosen criteria to the caller as a Parcelable result. onCreate wires the views, fills the
 * seller and currency spinners and the client autocomplete, restores saved values, and only then
 * attaches the listeners that must not fire during the restore. A chosen client is kept as a name
 * in the search field plus a CUIT in mSearchedCuit, looked up through mClientesMap. Amounts are
 * edited in a "1.234,56" display form and converted to "1234.56" when the filter is built.
 * Applying saves every criterion back to preferences before finishing, and the reset link clears
 * the views and then saves that cleared state.
 */
package com.norlezo.ventas.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.ConfigResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Filter;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.entity.UserPermission;
import com.norlezo.ventas.model.entity.Vendedor;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.CustomEditText;
import com.norlezo.ventas.view.DrawableClickListener;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FilterReciboActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mImgClose;
    private Button mBtnAplicar;
    private Spinner mSpnVendedor;
    private Spinner mSpnCurrency;
    private TextView mImgDeleteFilters;

    /**
     * Backs the start-date picker: the dialog opens at this calendar's date and a pick writes back
     * into it. It starts at the current date and time.
     */
    private Calendar mCalendarDesde = Calendar.getInstance();
    private Calendar mCalendarHasta = Calendar.getInstance();
    private EditText mEdtMontoDesde;
    private EditText mEdtMontoHasta;
    private EditText mEdtNumeroRecibo;
    private EditText mEdtFechaDesde;
    private CustomEditText mEdtSearch;

    private List<String> mVendedorList;
    private ArrayAdapter<String> mVendedorAdapter;

    /**
     * Client razon_social to CUIT, filled by builtAutoCompleteField. When two clients share a
     * razon_social, the later one's CUIT wins, while both names still appear in the suggestions.
     */
    private Map<String, String> mClientesMap;
    private Map<String, String> mVendedoresMap;
    private ArrayAdapter<String> mCurrencyAdapter;
    /**
     * CUIT of the selected client, or null when none is selected. It is set by picking a
     * suggestion or by restoring saved filters, and cleared by the close icon and by reset.
     */
    private String mSearchedCuit;
    /**
     * Seller selected on open and after reset. Stays null if buildUserSpinner skips its body, in
     * which case reset falls back to index 0.
     */
    private String mDefaultSeller;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filter_recibo);

        mImgClose = (ImageView) findViewById(R.id.imgClose);
        mBtnAplicar = (Button) findViewById(R.id.btnAplicar);
        mImgClose.setOnClickListener(view -> {
            finish();
        });

        mEdtSearch = (CustomEditText) findViewById(R.id.edtSearch);
        mEdtFechaDesde = (EditText) findViewById(R.id.edtFechaDesde);
        mEdtMontoDesde = (EditText) findViewById(R.id.edtMontoDesde);
        mEdtMontoHasta = (EditText) findViewById(R.id.edtMontoHasta);
        mEdtNumeroRecibo = (EditText) findViewById(R.id.edtNumeroRecibo);
        mSpnVendedor = (Spinner) findViewById(R.id.spnVendedor);
        mSpnCurrency = (Spinner) findViewById(R.id.spnCurrency);
        mImgDeleteFilters = (TextView) findViewById(R.id.imgDeleteFilters);

        mEdtFechaDesde.setText(Constantes.EMPTY);

        setTextChangedListener(mEdtSearch);
        setOnTextChangeListener(mEdtMontoDesde);
        setOnTextChangeListener(mEdtMontoHasta);
        mImgDeleteFilters.setOnClickListener(this);
        mBtnAplicar.setOnClickListener(this);

        // The spinners and the autocomplete must be filled before readLastFilters, which selects
        // saved values in them.
        buildUserSpinner();
        buildCurrencySpinner();
        builtAutoCompleteField();

        readLastFilters();
        setOnItemClickListener(mEdtSearch);
        setTextChangeListener(mEdtNumeroRecibo);
        initialize(mEdtFechaDesde, mCalendarDesde);

    }

    /**
     * Makes a tap on the field open a date picker at the calendar's current date. A pick updates
     * the same calendar, so the next tap reopens at the chosen day, and it writes the date as
     * yyyy-MM-dd into the field.
     */
    private void initialize(EditText editText, Calendar calendar) {

        // DatePickerDialog reports months from 0, the same base as Calendar.MONTH, so the value is
        // stored without adjustment.
        DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {

            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            setCalendarFechaEntrega(editText, calendar);
        };

        editText.setOnClickListener(v -> {
            new DatePickerDialog(FilterReciboActivity.this, date, calendar
                    .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)).show();
        });
    }

    private void buildUserSpinner() {

        User user = UserController.getInstance().getUser();
        UserPermission permission = UserController.getInstance().getUserPermission();
        ConfigResponse config = UserController.getInstance().getConfig();

        if (permission != null && config != null) {

            mVendedorList = new ArrayList<>();
            mVendedoresMap = new HashMap<>();

            mVendedorList.add("TODOS");
            mVendedoresMap.put("TODOS", "todos");
            mDefaultSeller = "TODOS";

            for (Vendedor category : config.getVendedores()) {

                if (category != null && !StringHelper.isEmpty(category.getNombre())) {

                    // The match ignores case, so a seller usuario of "JPEREZ" matches a user
                    // "jperez". If several sellers match, the last one wins.
                    if (user != null &&
                            !StringHelper.isEmpty(category.getUsuario()) &&
                            !StringHelper.isEmpty(user.usuario) &&
                            category.getUsuario().toLowerCase().compareTo(user.usuario.toLowerCase()) == 0) {

                        mDefaultSeller = category.getNombre();
                    }

                    // A repeated seller name adds a second spinner entry but keeps a single map
                    // entry holding the last usuario.
                    mVendedoresMap.put(category.getNombre(), category.getUsuario());
                    mVendedorList.add(category.getNombre());
                }
            }

            // A "1" in either permission overrides any matched seller, so these users start with
            // all sellers.
            if (permission.getPedidos_admin().compareTo("1") == 0 || permission.getAdministracion().compareTo("1") == 0) {
                mDefaultSeller = "TODOS";
            }

            mVendedorAdapter =
                    new ArrayAdapter<String>(this, R.layout.item_spinner_media, mVendedorList);
            mSpnVendedor.setAdapter(mVendedorAdapter);

            if (!StringHelper.isEmpty(mDefaultSeller)) {
                setSelectionSprinnerFilter(mSpnVendedor, mVendedorList, mDefaultSeller);
            }
        }
    }

    /**
     * Fills the currency spinner from the string array. Its selected text is what is saved and
     * sent as the currency.
     */
    private void buildCurrencySpinner() {

        ArrayAdapter<CharSequence> adapter =
                ArrayAdapter.createFromResource(this, R.array.currency_type_array, R.layout.item_spinner_media);
        adapter.setDropDownViewResource(R.layout.item_spinner_media);

        mSpnCurrency.setAdapter(adapter);
    }

    /**
     * SimpleDateFormat here uses the device default locale. This same yyyy-MM-dd text is what
     * buildFilter sends and what is saved and restored.
     */
    private void setCalendarFechaEntrega(EditText editText, Calendar calendary) {

        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);

        editText.setText(sdf.format(calendary.getTime()));
    }

    private void setTextChangeListener(EditText editText) {

        editText.addTextChangedListener(new TextWatcher() {

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                mSpnVendedor.setSelection(0);
            }

            @Override public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Picking a suggestion locks the field and resolves its CUIT. The right-hand icon unlocks it
     * and clears both the text and the CUIT.
     */
    private void setOnItemClickListener(CustomEditText search) {

        search.setOnItemClickListener((parent, view, position, id) -> {

            Object object = parent.getItemAtPosition(position);

            if (object instanceof String) {

                // Disabled so the chosen name cannot be edited while the resolved CUIT stays
                // attached to it.
                search.setEnabled(false);
                checkIfSearchingIfNeeded(((String) object).trim());
                search.setSelection(0);
            }
        });

        search.setDrawableClickListener(new DrawableClickListener() {
            @Override public void onClick(DrawablePosition target) {

                switch (target) {
                    // RIGHT is the close icon that showHideSearch shows while the field has text.
                    case RIGHT:

                        search.setText(Constantes.EMPTY);
                        mSearchedCuit = null;

                        search.setEnabled(true);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Reformats an amount field on every change so it always shows two decimals, with "." for
     * thousands and "," for decimals.
     */
    private void setOnTextChangeListener(EditText edt) {

        edt.addTextChangedListener(new TextWatcher() {

            // Last text this watcher wrote, so the change that its own setText causes is not
            // formatted again.
            private String current = "";

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An emptied field is set to "0,00". This setText re-enters the watcher, which is
                // still attached, and that pass formats "0,00" to itself.
                if (StringHelper.isEmpty(edt.getText().toString())){
                    edt.setText("0,00");
                    return;
                }

                if (!s.toString().equals(current)) {
                    // Detached while writing the formatted text so the setText below does not call
                    // this method recursively.
                    edt.removeTextChangedListener(this);
                    String cleanString = s.toString().replaceAll("[$,.\\s]", "");

                    // Digits are taken as cents and shown with '.' thousands and ',' decimal separators
                    double parsed = Double.parseDouble(cleanString);
                    // Example: typing 5 after "1.234,56" gives "1.234,565", cleaned to "1234565"
                    // and divided to 12345.65. The Canada locale formats that as "$12,345.65", and
                    // after dropping "$" and swapping the separators through "%", the field shows
                    // "12.345,65".
                    String formatted =
                            NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100)).replace("$", "")
                                    .replace("€", "").replace(",", "%").replace(".", ",").replace("%", ".");

                    current = formatted;

                    edt.setText(formatted);
                    // Keeps the caret at the end so the next digit appends.
                    edt.setSelection(formatted.length());
                    edt.addTextChangedListener(this);
                }
            }

            @Override public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Fills the client autocomplete with each client that has both a razon_social and a CUIT. If
     * no client qualifies, the field gets no adapter.
     */
    private void builtAutoCompleteField() {

        mClientesMap = new HashMap<>();
        List<Cliente> list = OrderController.getInstance().getmClientes();

        if (list != null && list.size() > 0) {

            List<String> clientes = new ArrayList<>();

            for (Cliente category : list) {

                if (category != null && !StringHelper.isEmpty(category.getRazon_social()) &&
                        !StringHelper.isEmpty(category.getCuit())) {

                    mClientesMap.put(category.getRazon_social(), category.getCuit());
                    clientes.add(category.getRazon_social());
                }
            }

            if (clientes.size() > 0) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(FilterReciboActivity.this,
                        R.layout.item_spinner_media, clientes);

                // Suggestions start from the first typed character.
                mEdtSearch.setThreshold(1);
                mEdtSearch.setAdapter(adapter);
            }
        }
    }

    /**
     * Keeps the close icon in sync with the search text on every change.
     */
    private void setTextChangedListener(EditText edt) {
        edt.addTextChangedListener(new TextWatcher() {

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

                showHideSearch(edt);
            }

            @Override public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Stores the CUIT of the picked name only if it parses as a long and is exactly 11 characters.
     * Otherwise mSearchedCuit keeps its previous value.
     */
    private void checkIfSearchingIfNeeded(String text) {

        if (text != null && !StringHelper.isEmpty(text)) {

            String cuit = mClientesMap.get(text);

            if (!StringHelper.isEmpty(cuit) && StringHelper.isLong(cuit) && cuit.length() == 11) {

                mSpnVendedor.setSelection(0);
                mSearchedCuit = cuit;
            }
        }
    }

    /**
     * Shows the close icon while the field has text and removes it when the field is empty.
     */
    public void showHideSearch(EditText edt) {

        if (edt != null && edt.getText().toString().length() > 0) {
            edt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close_white, 0);
        } else {
            edt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Copies the views into a Filter, saves them as the last filter, and finishes with RESULT_OK
     * and the Filter in the result extras.
     */
    private void buildFilter() {

        Filter filter = new Filter();

        filter.setFecha_desde(mEdtFechaDesde.getText().toString().trim());

        if (!StringHelper.isEmpty(mEdtNumeroRecibo.getText().toString().trim())) {

            // Pads the number to eight digits, so "123" becomes "00000123".
            filter.setNumero(String.format("%08d", Integer.valueOf(mEdtNumeroRecibo.getText().toString())));
        }

        filter.setCuit(mSearchedCuit);
        filter.setClienteNombre(mEdtSearch.getText().toString().trim());

        // Turns the display form into a decimal string: "1.234,56" loses "." to give "1234,56",
        // then "," becomes "." to give "1234.56".
        filter.setMonto_desde(mEdtMontoDesde.getText().toString().replace(".", "").replace(",", "."));
        filter.setMonto_hasta(mEdtMontoHasta.getText().toString().replace(".", "").replace(",", "."));

        filter.setMoneda(mSpnCurrency.getSelectedItem().toString());
        if (mVendedoresMap != null && mSpnVendedor.getSelectedItem() != null) {
            filter.setVendedor(mVendedoresMap.get(mSpnVendedor.getSelectedItem().toString()));
        }

        // Saved before finishing so the next opening of this screen restores these values.
        saveLastFilter(filter);

        Intent data = new Intent();
        Bundle bundle = new Bundle();

        // The caller reads the Filter back under this key.
        bundle.putParcelable("KEY_FILTER_RESULT", filter);
        data.putExtras(bundle);

        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Restores each saved criterion whose stored value is not empty. Restoring the seller depends
     * on mVendedorList having been built first.
     */
    private void readLastFilters() {

        String currency = StorageHelper.getInstance().getPreferences("KEY_CURRENCY_FILTERED");
        if (!StringHelper.isEmpty(currency)) {
            setSelectionSprinner(mSpnCurrency, R.array.currency_type_array, currency);
        }

        String clienteName = StorageHelper.getInstance().getPreferences("KEY_CLIENT_NAME_FILTERED");
        if (!StringHelper.isEmpty(clienteName)) {
            mEdtSearch.setText(clienteName);
            // Locked, as after picking a suggestion, since the saved CUIT restored below belongs
            // to this name.
            mEdtSearch.setEnabled(false);
        }

        String clienteCuit = StorageHelper.getInstance().getPreferences("KEY_CLIENT_CUIT_FILTERED");
        if (!StringHelper.isEmpty(clienteCuit)) {
            mSearchedCuit = clienteCuit;
        }

        String fechaDesde = StorageHelper.getInstance().getPreferences("KEY_SINCE_DATE_FILTERED");
        if (!StringHelper.isEmpty(fechaDesde)) {
            mEdtFechaDesde.setText(fechaDesde);
            // Also passes the saved text to setCalendarTime with the calendar that the start-date
            // picker opens from.
            setCalendarTime(mCalendarDesde, fechaDesde);
        }

        String montoDesde = StorageHelper.getInstance().getPreferences("KEY_SINCE_AMOUNT_FILTERED");
        if (!StringHelper.isEmpty(montoDesde)) {
            mEdtMontoDesde.setText(montoDesde);
        }

        String montoHasta = StorageHelper.getInstance().getPreferences("KEY_UNTIL_AMOUNT_FILTERED");
        if (!StringHelper.isEmpty(montoHasta)) {
            mEdtMontoHasta.setText(montoHasta);
        }

        String numeroRecibo = StorageHelper.getInstance().getPreferences("KEY_RECEIPT_NUMBER_FILTERED");
        if (!StringHelper.isEmpty(numeroRecibo)) {
            mEdtNumeroRecibo.setText(numeroRecibo);
        }

        String vendedor = StorageHelper.getInstance().getPreferences("KEY_SELLER_FILTERED");
        if (!StringHelper.isEmpty(vendedor)) {
            setSelectionSprinnerFilter(mSpnVendedor, mVendedorList, vendedor);
        }

    }

    /**
     * Persists the current criteria, with empty values removing their key. Only the CUIT comes
     * from the passed Filter; everything else is read from the views, so an amount showing "0,00"
     * is stored as a value.
     */
    private void saveLastFilter(Filter filter) {

        saveOrRemoveFilter("KEY_CLIENT_NAME_FILTERED", mEdtSearch.getText().toString());
        saveOrRemoveFilter("KEY_CLIENT_CUIT_FILTERED", filter.getCuit());

        saveOrRemoveFilter("KEY_SINCE_DATE_FILTERED", mEdtFechaDesde.getText().toString());

        saveOrRemoveFilter("KEY_SINCE_AMOUNT_FILTERED", mEdtMontoDesde.getText().toString().trim());
        saveOrRemoveFilter("KEY_UNTIL_AMOUNT_FILTERED", mEdtMontoHasta.getText().toString().trim());
        saveOrRemoveFilter("KEY_CURRENCY_FILTERED", mSpnCurrency.getSelectedItem().toString());

        saveOrRemoveFilter("KEY_RECEIPT_NUMBER_FILTERED", mEdtNumeroRecibo.getText().toString().trim());

        saveOrRemoveFilter("KEY_SELLER_FILTERED",
                mSpnVendedor.getSelectedItem() != null ? mSpnVendedor.getSelectedItem().toString() : null);

    }

    /**
     * An empty or null value deletes the key rather than storing it, so readLastFilters skips it
     * on the next opening.
     */
    private void saveOrRemoveFilter(String key, String filterValue) {
        if (StringHelper.isEmpty(filterValue)) {
            StorageHelper.getInstance().remove(key);
        } else {
            StorageHelper.getInstance().putPreferences(key, filterValue);
        }
    }

    /**
     * Converts each non-empty amount to decimal form as buildFilter does and parses it. The parsed
     * values are discarded, and the method returns true.
     */
    private boolean validate() {

        if (!StringHelper.isEmpty(mEdtMontoDesde.getText().toString().trim())) {
            Double.valueOf(mEdtMontoDesde.getText().toString().replace(".", "").replace(",", ".")).doubleValue();
        }

        if (!StringHelper.isEmpty(mEdtMontoHasta.getText().toString().trim())) {
            Double.valueOf(mEdtMontoHasta.getText().toString().replace(".", "").replace(",", ".")).doubleValue();
        }

        return true;
    }

    /**
     * Returns the views to their defaults and then saves that state as the last filter.
     */
    private void resetFilters() {

        StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");

        mEdtSearch.setText(null);
        mEdtSearch.setEnabled(true);
        mSearchedCuit = null;

        mEdtFechaDesde.setText(Constantes.EMPTY);

        mEdtNumeroRecibo.setText(Constantes.EMPTY);


        // Runs after the receipt number is cleared, because that clear fires the receipt watcher,
        // which selects index 0 and would otherwise replace the default seller.
        if (!StringHelper.isEmpty(mDefaultSeller)) {
            setSelectionSprinnerFilter(mSpnVendedor, mVendedorList, mDefaultSeller);
        }else{
            mSpnVendedor.setSelection(0);
        }

        // The amount watcher reformats "0,00" to itself, so the fields stay at "0,00".
        mEdtMontoDesde.setText("0,00");
        mEdtMontoHasta.setText("0,00");
        mSpnCurrency.setSelection(0);

        // saveLastFilter reads the views, so this removes the saved client name, date and receipt
        // number, and stores "0,00" amounts, the first currency and the default seller.
        saveLastFilter(new Filter());
    }

    /**
     * Apply builds and returns the filter only when validate passes. The delete link resets the
     * views and stays on screen.
     */
    @Override public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btnAplicar:
                if (validate()) {
                    buildFilter();
                }
                break;
            case R.id.imgDeleteFilters:
                resetFilters();
                break;
            default:
                break;
        }
    }

    /**
     * Finishes without setting a result, so the caller receives RESULT_CANCELED, as it does with
     * the close icon.
     */
    @Override public void onBackPressed() {
        finish();
    }
}
