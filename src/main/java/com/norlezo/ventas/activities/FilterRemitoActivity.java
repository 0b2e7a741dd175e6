/*
 * Collects filter criteria for a list of remitos (client, start date, amount range, number and
 * seller), restores the last-used values from preferences, and returns them to the caller as a
 * Parcelable Filter under "KEY_FILTER_RESULT". onCreate wires the views, fills the seller spinner
 * and the client autocomplete, restores the saved values, and only then attaches the remaining
 * listeners, so that order decides which watchers fire during the restore. Choosing a client
 * resolves its CUIT through mClientesMap and moves the seller spinner to its first entry. Applying
 * writes every field back to preferences before the result is set, and resetting writes the
 * cleared state back the same way.
 */
package com.norlezo.ventas.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Filter;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.entity.UserPermission;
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

public class FilterRemitoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mImgClose;
    private Button mBtnAplicar;
    /**
     * Maps each client's razon social, the text shown in the autocomplete, to its CUIT. When two
     * clients share a name, the later one wins.
     */
    private Map<String, String> mClientesMap;

    /**
     * Holds the date the picker opens on and the date last chosen. readLastFilters can also set it
     * from the saved date.
     */
    private Calendar mCalendarDesde = Calendar.getInstance();
    private CustomEditText mEdtFechaDesde;
    private CustomEditText mEdtSearch;

    private EditText mEdtMontoDesde;
    private EditText mEdtMontoHasta;
    private EditText mEdtNumeroRemito;
    private TextView mImgDeleteFilters;
    private Map<String, String> mVendedoresMap;
    private String mDefaultSeller;
    private Spinner mSpnVendedor;
    private ArrayAdapter<String> mVendedorAdapter;
    private List<String> mVendedorList;
    /**
     * CUIT of the chosen client, or null. It is set only by checkIfSearchingIfNeeded or from
     * preferences.
     */
    private String mSearchedCuit;
    /**
     * Time of the last date-field edit that qualified for the delayed check. input_finish_checker
     * compares against it.
     */
    private long mLastTextEdit = 0;
    private Handler mHandler = new Handler();
    /**
     * Milliseconds before input_finish_checker runs. The checker's quiet-time threshold is derived
     * from it as mDelay - 500.
     */
    private long mDelay = 1000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filter_remito);

        mImgClose = findViewById(R.id.imgClose);
        mBtnAplicar = findViewById(R.id.btnAplicar);
        mImgClose.setOnClickListener(v -> finish());

        mEdtSearch = findViewById(R.id.edtSearch);
        mEdtFechaDesde = findViewById(R.id.edtFechaDesde);
        mEdtMontoDesde = findViewById(R.id.edtMontoDesde);
        mEdtMontoHasta = findViewById(R.id.edtMontoHasta);
        mEdtNumeroRemito = findViewById(R.id.edtNumeroRemito);
        mSpnVendedor = findViewById(R.id.spnVendedor);
        mImgDeleteFilters = findViewById(R.id.imgDeleteFilters);

        mEdtFechaDesde.setText(Constantes.EMPTY);

        setTextChangedListener(mEdtSearch);

        setOnTextChangeListener(mEdtMontoDesde);
        setOnTextChangeListener(mEdtMontoHasta);

        mImgDeleteFilters.setOnClickListener(this);
        mBtnAplicar.setOnClickListener(this);
        // Turns off the full-screen keyboard mode on every text field, so the form stays visible
        // while typing.
        ResourcesHelper.disableFullscreenKeyboard(mEdtFechaDesde, mEdtMontoDesde, mEdtMontoHasta, mEdtNumeroRemito, mEdtSearch);

        // The spinner and the autocomplete are filled before readLastFilters, so the saved seller
        // and client can select existing entries and override the default seller.
        buildUserSpinner();
        builtAutoCompleteField();
        readLastFilters();
        // These listeners are attached after readLastFilters, so restoring a saved remito number
        // does not reset the seller spinner through setTextChangeListener.
        setOnItemClickListener(mEdtSearch);
        setTextChangeListener(mEdtNumeroRemito);
        // The date field's watcher is also added here, after the restore, so a restored date does
        // not schedule the delayed check.
        initialize(mEdtFechaDesde, mCalendarDesde);
    }

    private void initialize(CustomEditText edtFechaDesde, Calendar calendarDesde) {

        // DatePicker months are 0-based, the same as Calendar.MONTH, so monthOfYear is stored
        // without adjustment.
        final DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            calendarDesde.set(Calendar.YEAR, year);
            calendarDesde.set(Calendar.MONTH, monthOfYear);
            calendarDesde.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updatePaymentDate(edtFechaDesde, calendarDesde);
        };


        // Each click opens a new dialog on the current calendarDesde value, so the picker reopens
        // on the last chosen or restored date.
        edtFechaDesde.setOnClickListener(v -> new DatePickerDialog(this, date, calendarDesde
                .get(Calendar.YEAR), calendarDesde.get(Calendar.MONTH),
                calendarDesde.get(Calendar.DAY_OF_MONTH)).show());
        ResourcesHelper.disableFullscreenKeyboard(mEdtFechaDesde);

        mEdtFechaDesde.addTextChangedListener(getWatcher());

        // The date field draws its clear icon on the left, through the CustomEditText overload of
        // showHideSearch, so only a LEFT tap clears it.
        mEdtFechaDesde.setDrawableClickListener(target -> {
            switch (target) {
                case LEFT:
                    mEdtFechaDesde.setText(Constantes.EMPTY);
                    break;

                default:
                    break;
            }

        });

        // Sets the icon once for the date text restored by readLastFilters, because the watcher
        // above was not yet attached during the restore.
        showHideSearch(mEdtFechaDesde);
    }


    /**
     * Overload used for CustomEditText arguments, which Java prefers over the EditText overload
     * because it is more specific. It places the close icon on the left, matching the LEFT tap
     * handled in initialize.
     */
    public void showHideSearch(CustomEditText edtSearch) {
        if (edtSearch != null) {
            boolean showIcon = edtSearch.getText().toString().length() > 0;
            if (showIcon) {
                edtSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_white, 0, 0, 0);
            } else {
                edtSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    private TextWatcher getWatcher() {
        return new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(final Editable input) {

                // Only text that StringHelper.isLong accepts and that has at least 3 characters
                // schedules a check. Each such edit posts another runnable, and none are
                // cancelled.
                if (StringHelper.isLong(input.toString()) && input.length() >= 3) {
                    mLastTextEdit = System.currentTimeMillis();
                    mHandler.postDelayed(input_finish_checker, mDelay);
                }

                showHideSearch(mEdtFechaDesde);
            }
        };
    }

    /**
     * Debounces the client lookup: a runnable posted mDelay after an edit acts only if more than
     * 500 ms have passed since the newest edit. For example, with edits at 0 and 800 ms, the run
     * at 1000 ms fails (1000 is not greater than 1300) and the run at 1800 ms passes.
     */
    private Runnable input_finish_checker = new Runnable() {
        public void run() {
            if (System.currentTimeMillis() > (mLastTextEdit + mDelay - 500)) {
                // The check reads the client search field rather than the field whose edit
                // scheduled it.
                checkIfSearchingIfNeeded(mEdtSearch.getText().toString().trim());
            }
        }
    };

    private void buildUserSpinner() {

        User user = UserController.getInstance().getUser();
        UserPermission permission = UserController.getInstance().getUserPermission();
        ConfigResponse config = UserController.getInstance().getConfig();

        // When either the permission or the config is missing, the spinner gets no adapter and
        // mVendedorList stays null.
        if (permission != null && config != null) {
            mVendedorList = new ArrayList<>();
            mVendedoresMap = new HashMap<>();
            mVendedorList.add("TODOS");
            mVendedoresMap.put("TODOS", "todos");
            mDefaultSeller = "TODOS";
            for (User usuario : config.getUsuarios_remitos())
                if (usuario != null && !StringHelper.isEmpty(usuario.getNombre())) {
                    // The logged-in user's own entry becomes the default when the usernames match,
                    // ignoring case.
                    if (user != null) {
                        if (!StringHelper.isEmpty(usuario.getUsuario()) && !StringHelper.isEmpty(user.usuario))
                            if (usuario.getUsuario().toLowerCase().compareTo(user.usuario.toLowerCase()) == 0)
                                mDefaultSeller = usuario.getNombre();
                    }
                    mVendedoresMap.put(usuario.getNombre(), usuario.getUsuario());
                    // Entries keep config order, so two users with the same display name appear
                    // twice in the list but map to the later username.
                    mVendedorList.add(usuario.getNombre());
                }

            // Users with pedidos_admin or administracion equal to "1" default to every seller
            // instead of themselves.
            if (permission.getPedidos_admin().compareTo("1") == 0 || permission.getAdministracion().compareTo("1") == 0)
                mDefaultSeller = "TODOS";

            mVendedorAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_media, mVendedorList);
            mSpnVendedor.setAdapter(mVendedorAdapter);

            if (!StringHelper.isEmpty(mDefaultSeller)) {
                setSelectionSprinnerFilter(mSpnVendedor, mVendedorList, mDefaultSeller);
            }
        }
    }

    /**
     * The "yyyy-MM-dd" pattern gives a zero-padded year-month-day string. readLastFilters later
     * passes this same text to setCalendarTime.
     */
    private void updatePaymentDate(EditText edt, Calendar calendar) {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat dateFormat = new SimpleDateFormat(myFormat);

        edt.setText(dateFormat.format(calendar.getTime()));
    }

    private void setTextChangeListener(EditText edtNumeroRemito) {
        edtNumeroRemito.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Any edit to the remito number moves the seller spinner back to index 0.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mSpnVendedor.setSelection(0);
            }
        });
    }

    private void setOnItemClickListener(CustomEditText edt) {
        edt.setOnItemClickListener((parent, view, position, id) -> {
            Object item = parent.getItemAtPosition(position);
            if (item instanceof String) {
                // A chosen suggestion locks the field until the right-hand clear icon is tapped.
                edt.setEnabled(false);
                checkIfSearchingIfNeeded(((String) item).trim());
                edt.setSelection(0);
            }
        });

        edt.setDrawableClickListener(target -> {
            switch (target) {
                case RIGHT:
                    // Clearing the client also drops the resolved CUIT, so a later apply sends no
                    // CUIT.
                    edt.setText(Constantes.EMPTY);
                    mSearchedCuit = null;
                    edt.setEnabled(true);
                    break;

                default:
                    break;
            }

        });
    }

    /**
     * Formats an amount field as cents while typing: every digit is kept, and the last two become
     * decimals. Typing "1234567" gives 1234567 / 100 = 12345.67, which the CANADA currency format
     * renders as "$12,345.67", and the swaps below turn into "12.345,67".
     */
    private void setOnTextChangeListener(final EditText edt) {

        edt.addTextChangedListener(new TextWatcher() {

            // Last formatted string this watcher set. When a change already equals it, it is not
            // reformatted.
            private String current = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringHelper.isEmpty(edt.getText().toString())) {
                    // This setText runs while the watcher is still attached, so the nested call
                    // formats "0,00" through the branch below and yields "0,00" again.
                    edt.setText("0,00");
                } else {
                    if (!s.toString().equals(current)) {
                        // The watcher is detached while it rewrites the text, so its own setText
                        // does not re-enter this method.
                        edt.removeTextChangedListener(this);

                        double parsed = Double.parseDouble(s.toString().replaceAll("[$,.\\s]", ""));
                        String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100));
                        // Commas go through "%" as a placeholder, so thousands separators become
                        // dots and the decimal point becomes a comma without the two swaps
                        // clashing.
                        formatted = formatted.replace("$", "").replace("€", "").replace(",", "%");
                        formatted = formatted.replace(".", ",").replace("%", ".");

                        current = formatted;
                        edt.setText(formatted);
                        // Keeps the cursor at the end, so new digits keep going into the cents.
                        edt.setSelection(formatted.length());

                        edt.addTextChangedListener(this);
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    private void builtAutoCompleteField() {
        mClientesMap = new HashMap<>();

        List<Cliente> clientes = OrderController.getInstance().getmClientes();

        if (clientes != null && clientes.size() > 0) {
            List<String> list = new ArrayList<>();

            for (Cliente cliente : clientes)
                if (cliente != null && !StringHelper.isEmpty(cliente.getRazon_social()) && !StringHelper.isEmpty(cliente.getCuit())) {
                    mClientesMap.put(cliente.getRazon_social(), cliente.getCuit());
                    list.add(cliente.getRazon_social());
                }

            if (list.size() > 0) {
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner_media, list);
                // Suggestions appear from the first typed character.
                mEdtSearch.setThreshold(1);
                mEdtSearch.setAdapter(adapter);
            }
        }
    }

    /**
     * The cast selects the EditText overload of showHideSearch, which places the icon on the
     * right, matching the RIGHT tap handled in setOnItemClickListener.
     */
    private void setTextChangedListener(EditText edtSearch) {
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showHideSearch((EditText) edtSearch);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Resolves a client name to its CUIT. The CUIT is stored only when it is 11 characters long
     * and StringHelper.isLong accepts it; on a match, the seller spinner also moves to index 0.
     * Names not in the map leave mSearchedCuit unchanged.
     */
    private void checkIfSearchingIfNeeded(String value) {
        if (value != null) {
            if (!StringHelper.isEmpty(value)) {
                String cuit = mClientesMap.get(value);
                if (!StringHelper.isEmpty(cuit) && StringHelper.isLong(cuit) && cuit.length() == 11) {
                    mSpnVendedor.setSelection(0);
                    mSearchedCuit = cuit;
                }
            }
        }
    }

    /**
     * Unlike the CustomEditText overload, this one calls setCompoundDrawablesWithIntrinsicBounds
     * on null input as well.
     */
    public void showHideSearch(EditText edtSearch) {
        boolean showIcon = edtSearch != null && edtSearch.getText().toString().length() > 0;
        if (showIcon) {
            edtSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close_white, 0);
        } else {
            edtSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    private void buildFilter() {
        Filter filter = new Filter();

        filter.setFecha_desde(mEdtFechaDesde.getText().toString().trim());
        if (!StringHelper.isEmpty(mEdtNumeroRemito.getText().toString().trim()))
            filter.setNumero(String.format("%08d", Integer.valueOf(mEdtNumeroRemito.getText().toString())));
        filter.setCuit(mSearchedCuit);
        // The typed client name is sent even when no CUIT was resolved for it.
        filter.setClienteNombre(mEdtSearch.getText().toString().trim());
        // Turns the formatted amount back into a dot-decimal string: "12.345,67" becomes
        // "12345,67" and then "12345.67".
        filter.setMonto_desde(mEdtMontoDesde.getText().toString().replace(".", "").replace(",", "."));
        filter.setMonto_hasta(mEdtMontoHasta.getText().toString().replace(".", "").replace(",", "."));
        if (mVendedoresMap != null && mSpnVendedor.getSelectedItem() != null)
            filter.setVendedor(mVendedoresMap.get(mSpnVendedor.getSelectedItem().toString()));

        // Preferences are written before the result is returned, so the next opening of this
        // screen shows the same filter.
        saveLastFilter(filter);

        Intent data = new Intent();

        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_FILTER_RESULT", filter);

        data.putExtras(bundle);
        setResult(RESULT_OK, data);

        // Close the activity
        finish();
    }

    private void readLastFilters() {
        String clienteName = StorageHelper.getInstance().getPreferences("KEY_CLIENT_NAME_FILTERED");
        if (!StringHelper.isEmpty(clienteName)) {
            mEdtSearch.setText(clienteName);
            // A restored client is locked, just as one chosen from the suggestions would be.
            mEdtSearch.setEnabled(false);
        }

        clienteName = StorageHelper.getInstance().getPreferences("KEY_CLIENT_CUIT_FILTERED");
        if (!StringHelper.isEmpty(clienteName)) {
            mSearchedCuit = clienteName;
        }

        clienteName = StorageHelper.getInstance().getPreferences("KEY_SINCE_DATE_FILTERED");
        if (!StringHelper.isEmpty(clienteName)) {
            mEdtFechaDesde.setText(clienteName);
            setCalendarTime(mCalendarDesde, clienteName);
        }

        clienteName = StorageHelper.getInstance().getPreferences("KEY_SINCE_AMOUNT_FILTERED");
        if (!StringHelper.isEmpty(clienteName)) {
            // The amount watchers are already attached here, so restored text is reformatted. A
            // previously saved "12.345,67" comes out unchanged.
            mEdtMontoDesde.setText(clienteName);
        }

        clienteName = StorageHelper.getInstance().getPreferences("KEY_UNTIL_AMOUNT_FILTERED");
        if (!StringHelper.isEmpty(clienteName)) {
            mEdtMontoHasta.setText(clienteName);
        }

        clienteName = StorageHelper.getInstance().getPreferences("KEY_RECEIPT_NUMBER_FILTERED");
        if (!StringHelper.isEmpty(clienteName)) {
            mEdtNumeroRemito.setText(clienteName);
        }

        clienteName = StorageHelper.getInstance().getPreferences("KEY_SELLER_FILTERED");
        if (!StringHelper.isEmpty(clienteName)) {
            // Runs after buildUserSpinner, so a saved seller overrides mDefaultSeller.
            setSelectionSprinnerFilter(mSpnVendedor, mVendedorList, clienteName);
        }

    }

    /**
     * Stores the field texts as shown, with amounts still in their formatted form, and the seller
     * by display name, which is the form readLastFilters expects.
     */
    private void saveLastFilter(Filter f) {
        saveOrRemoveFilter("KEY_CLIENT_NAME_FILTERED", mEdtSearch.getText().toString());
        saveOrRemoveFilter("KEY_CLIENT_CUIT_FILTERED", f.getCuit());
        saveOrRemoveFilter("KEY_SINCE_DATE_FILTERED", mEdtFechaDesde.getText().toString());
        saveOrRemoveFilter("KEY_SINCE_AMOUNT_FILTERED", mEdtMontoDesde.getText().toString().trim());
        saveOrRemoveFilter("KEY_UNTIL_AMOUNT_FILTERED", mEdtMontoHasta.getText().toString().trim());
        saveOrRemoveFilter("KEY_RECEIPT_NUMBER_FILTERED", mEdtNumeroRemito.getText().toString().trim());
        saveOrRemoveFilter("KEY_SELLER_FILTERED", mSpnVendedor.getSelectedItem() != null ? mSpnVendedor.getSelectedItem().toString() : null);
    }

    private void saveOrRemoveFilter(String filter, String value) {
        // Empty values remove the key instead of storing it, so a cleared field is not restored
        // later.
        if (StringHelper.isEmpty(value))
            StorageHelper.getInstance().remove(filter);
        else
            StorageHelper.getInstance().putPreferences(filter, value);
    }

    private boolean validate() {

        double amountSince = 0.0;
        // Parsing runs before the return, so amount text that Double.valueOf rejects throws and
        // stops buildFilter from running.
        if (!StringHelper.isEmpty(mEdtMontoDesde.getText().toString().trim()))
            amountSince = Double.valueOf(mEdtMontoDesde.getText().toString().replace(".", "").replace(",", "."));

        double amountUntil = 0.0;
        if (!StringHelper.isEmpty(mEdtMontoHasta.getText().toString().trim()))
            amountUntil = Double.valueOf(mEdtMontoHasta.getText().toString().replace(".", "").replace(",", "."));

        return true;
    }

    private void resetFilters() {
        StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");
        mEdtSearch.setText(null);
        mEdtSearch.setEnabled(true);
        mSearchedCuit = null;
        mEdtFechaDesde.setText(Constantes.EMPTY);
        mEdtNumeroRemito.setText(Constantes.EMPTY);

        if (!StringHelper.isEmpty(mDefaultSeller)) {
            setSelectionSprinnerFilter(mSpnVendedor, mVendedorList, mDefaultSeller);
        } else
            mSpnVendedor.setSelection(0);

        mEdtMontoDesde.setText(Constantes.EMPTY);
        mEdtMontoHasta.setText(Constantes.EMPTY);
        // Writes the cleared state back: a new Filter supplies the CUIT, and the other keys take
        // the cleared field texts.
        saveLastFilter(new Filter());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAplicar:
                // Apply filters.
                if (validate()) buildFilter();
                break;

            case R.id.imgDeleteFilters:
                resetFilters();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling setResult, so the caller gets the default canceled result and
        // no filter.
        finish();
    }
}
