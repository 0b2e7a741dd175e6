/*
 * Presents a filter form (client, order, dates or month period, amount range, user, movement type,
 * currency, notes) and returns the chosen criteria to the calling activity as a Filter parcelable.
 * onCreate binds the views, fills the client autocomplete and every spinner, and restores the last
 * applied values from StorageHelper preferences. Only after that does it attach the date pickers
 * and the period listener. Applying builds the Filter from the widget state, writes each value
 * back to preferences, and finishes with RESULT_OK. Resetting clears the widgets and those
 * preferences but keeps the screen open.
 */
package com.norlezo.ventas.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.CajaUsuariosResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Filter;
import com.norlezo.ventas.model.entity.User;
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

/**
 * Picking a date resets the period spinner to its first entry, and picking a later period clears
 * both dates, so the two never apply together.
 */
public class FilterCajaActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mImgClose;
    private Button mBtnAplicar;
    private TextView mImgDeleteFilters;
    private CustomEditText mEdtSearch, mEdtPedido;
    private EditText mEdtFechaDesde, mEdtFechaHasta, mEdtMontoDesde, mEdtMontoHasta;
    private EditText mEdtNotas;
    private Spinner mSpnTipoMovimiento, mSpnPeriodos, mSpnCurrency, mSpnUsers;
    /**
     * CUIT of the client picked from the autocomplete, or restored from preferences. It is cleared
     * by the field's clear icon and by reset, and it is copied into the Filter as-is.
     */
    private String mSearchedCuit;
    /**
     * Maps each client's razon social, as shown in the autocomplete, to its CUIT. When names
     * repeat, the later client's CUIT wins.
     */
    private Map<String, String> mClientesMap;
    /**
     * mCalendarDesde and mCalendarHasta hold the dates the two pickers open on and are updated
     * when a date is chosen. mCalendar is used only to build the period list.
     */
    private Calendar mCalendar, mCalendarDesde = Calendar.getInstance(), mCalendarHasta = Calendar.getInstance();
    /**
     * Kept as fields so readLastFilters can look up the stored period and user text in the same
     * lists the spinners show.
     */
    private List<String> mPeriodArray, mUsersArray;
    private Map<String, String> mUsersMap;

    /*==========================================
    CICLO VIDA APP
    ==========================================*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_caja);

        mImgClose = findViewById(R.id.imgClose);
        mBtnAplicar = findViewById(R.id.btnAplicar);
        mImgClose.setOnClickListener(v -> finish());
        mEdtSearch = findViewById(R.id.edtSearch);
        mSpnTipoMovimiento = findViewById(R.id.spnTipoMovimiento);
        mEdtFechaDesde = findViewById(R.id.edtFechaDesde);
        mEdtFechaHasta = findViewById(R.id.edtFechaHasta);
        mEdtMontoDesde = findViewById(R.id.edtMontoDesde);
        mEdtMontoHasta = findViewById(R.id.edtMontoHasta);
        mSpnPeriodos = findViewById(R.id.spnPeriodo);
        mSpnCurrency = findViewById(R.id.spnCurrency);
        mSpnUsers = findViewById(R.id.spnUsers);
        mEdtNotas = findViewById(R.id.edtNotas);
        mImgDeleteFilters = findViewById(R.id.imgDeleteFilters);
        mEdtPedido = findViewById(R.id.edtPedido);


        // Start both date fields blank so a period can apply unless readLastFilters restores
        // stored dates.
        mEdtFechaDesde.setText(Constantes.EMPTY);
        mEdtFechaHasta.setText(Constantes.EMPTY);

        // These watchers toggle the left clear icon. They are attached before readLastFilters so
        // that restored text also shows the icon.
        setTextChangedListener(mEdtSearch);
        setTextChangedListener(mEdtPedido);
        // Amount fields get the formatting watcher before restoring, so stored amounts pass
        // through it and come out in the same format.
        setOnTextChangeListener(mEdtMontoDesde);
        setOnTextChangeListener(mEdtMontoHasta);
        mImgDeleteFilters.setOnClickListener(this);
        mBtnAplicar.setOnClickListener(this);


        builtAutoCompleteField();
        setPeriodoSpinner();
        buildSpinners();
        // Must run after the spinners are built, because restoring a selection looks the stored
        // text up in their lists and arrays.
        readLastFilters();
        setOnItemClickListener(mEdtSearch);
        setOnItemClickListener(mEdtPedido);

        // Each picker opens on its calendar's current fields, which readLastFilters may already
        // have set from a stored date.
        initialize(mEdtFechaDesde, mCalendarDesde);
        initialize(mEdtFechaHasta, mCalendarHasta);
        // Attached last, after the restored period and dates are in place.
        setOnPeriodItemSelectedListener();

    }

    /**
     * Binds a date field to a DatePickerDialog backed by the given Calendar. The dialog reads the
     * calendar on each click, so it reopens on the last chosen date.
     */
    private void initialize (final EditText edtToSet, final Calendar calendar) {

        final DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            updatePaymentDate(edtToSet, calendar);

        };

        edtToSet.setOnClickListener(v -> new DatePickerDialog(FilterCajaActivity.this,
                date,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show());

    }

    /**
     * Writes the calendar as yyyy-MM-dd, with a four-digit year and two-digit month and day. It
     * then selects the first period entry so the explicit date takes over from any month period.
     */
    private void updatePaymentDate (final EditText edtToSet, final Calendar calendar) {

        SimpleDateFormat ss = new SimpleDateFormat("yyyy-MM-dd");

        edtToSet.setText(ss.format(calendar.getTime()));

        mSpnPeriodos.setSelection(0);
    }


    /**
     * On an autocomplete pick, the field is disabled to lock the choice and the name is resolved
     * to a CUIT. The left drawable, shown by showHideSearch while the field has text, is the only
     * way to unlock it: it clears the text and CUIT and re-enables the field.
     */
    private void setOnItemClickListener(final CustomEditText editText){
        editText.setOnItemClickListener((parent, arg1, pos, id) -> {

            Object item = parent.getItemAtPosition(pos);

            if(item instanceof String){
                editText.setEnabled(false);
                checkIfSearchingIfNeeded(((String) item).trim());
            }
        });

        editText.setDrawableClickListener(target -> {
            switch (target) {

                case LEFT:
                    editText.setText(Constantes.EMPTY);
                    mSearchedCuit = null;
                    editText.setEnabled(true);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Any period other than the first entry clears both date fields, so buildFilter derives the
     * dates from the month instead.
     */
    private void setOnPeriodItemSelectedListener() {
        mSpnPeriodos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    mEdtFechaDesde.setText(Constantes.EMPTY);
                    mEdtFechaHasta.setText(Constantes.EMPTY);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void buildSpinners() {
        mUsersArray = new ArrayList<>();
        mUsersMap = new HashMap<>();
        mUsersArray.add("TODOS");
        User user = UserController.getInstance().getUser();
        String userDisplay = user.nombre + " (" + user.usuario + ")";
        mUsersArray.add(userDisplay);
        mUsersMap.put(userDisplay, user.usuario);

        CajaUsuariosResponse cu = UserController.getInstance().getCajaUsuarios();
        if (cu != null && cu.getUsuarios() != null) {
            for (User usuario : cu.getUsuarios()) {
                if ((usuario.usuario.toUpperCase().compareTo(user.usuario.toUpperCase())) != 0) {
                    mUsersArray.add(usuario.nombre + " (" + usuario.usuario + ")");                }
                // The map entry is written even for the skipped current user, but it has the same
                // key and value already put above.
                mUsersMap.put(usuario.nombre + " (" + usuario.usuario + ")", usuario.usuario);
            }
        }
        ArrayAdapter<String> spinnerArrayAdapterUsers = new ArrayAdapter<>(
                this, R.layout.item_spinner_media, mUsersArray);
        spinnerArrayAdapterUsers.setDropDownViewResource(R.layout.item_spinner_media);
        mSpnUsers.setAdapter(spinnerArrayAdapterUsers);
        mSpnUsers.setSelection(0);

        // Both choice lists come from array resources. Their first entries are what reset selects.
        ArrayAdapter<CharSequence> tiposMovArrayAdapter = ArrayAdapter.createFromResource(this,
                R.array.tipos_movimiento, R.layout.item_spinner_media);
        tiposMovArrayAdapter.setDropDownViewResource(R.layout.item_spinner_media);
        mSpnTipoMovimiento.setAdapter(tiposMovArrayAdapter);


        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.currency_type_array, R.layout.item_spinner_media);
        adapter.setDropDownViewResource(R.layout.item_spinner_media);
        mSpnCurrency.setAdapter(adapter);
    }

    /**
     * Formats typed amounts as cents. Every digit is shifted in from the right, and the result
     * uses "." for thousands and "," for decimals.
     */
    private void setOnTextChangeListener(final EditText edt) {
        edt.addTextChangedListener(new TextWatcher() {

            // Last text this watcher wrote. Comparing against it skips reformatting text that is
            // already formatted.
            private String current = "";

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // An empty field is set to "0,00". That setText fires this watcher again, which
                // formats "000" to "0,00".
                if (StringHelper.isEmpty(edt.getText().toString())) {
                    edt.setText("0,00");
                    return;
                }

                if (!s.toString().equals(current)) {

                    // Removed while writing the new text so that setText does not call this method
                    // recursively. It is re-added after the cursor moves.
                    edt.removeTextChangedListener(this);

                    String replaceable = String.format("[$,.\\s]");
                    String cleanString = s.toString().replaceAll(replaceable, "");


                    // Example: the field holds "12,34" and the user types 5. "12,345" becomes
                    // "12345", parsed as 12345 and divided by 100 to give 123.45.
                    double parsed = Double.parseDouble(cleanString);
                    // Locale.CANADA gives "$1,234.56" for 1234.56. Dropping the "$" and swapping
                    // "," and "." through the "%" placeholder turns it into "1.234,56".
                    String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100)).replace("$", "");
                    formatted = formatted.replace("€","");
                    formatted = formatted.replace(",","%");
                    formatted = formatted.replace(".",",");
                    formatted = formatted.replace("%",".");

                    current = formatted;
                    edt.setText(formatted);
                    // Keeps the cursor at the end, where the next digit enters.
                    edt.setSelection(formatted.length());

                    edt.addTextChangedListener(this);
                }

            }
        });


    }

    private void setPeriodoSpinner() {
        mCalendar = Calendar.getInstance();
        mPeriodArray = new ArrayList<>();
        mPeriodArray.add("TODOS");
        int monthCurrent = Integer.valueOf(new SimpleDateFormat("MM").format(mCalendar.getTime()));
        int yearCurrent = Integer.valueOf(new SimpleDateFormat("yyyy").format(mCalendar.getTime()));
        for (int i = 0; i < 13; i++) {
            // buildFilter splits this label on a space, taking the month from the first part and
            // the year from the second.
            String mesPeriod = StringHelper.getMonth(getApplicationContext(), monthCurrent) + " " + yearCurrent;

            monthCurrent -= 1;

            if (monthCurrent == 0) {
                monthCurrent = 12;
                yearCurrent -= 1;
            }

            mPeriodArray.add(mesPeriod);
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
                this, R.layout.item_spinner_media, mPeriodArray);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.item_spinner_media);
        mSpnPeriodos.setAdapter(spinnerArrayAdapter);
        mSpnPeriodos.setSelection(0);

    }

    /**
     * Only clients with both a razon social and a CUIT are offered. With no such client, no
     * adapter is set and the field offers no suggestions.
     */
    private void builtAutoCompleteField() {
        mClientesMap = new HashMap<>();
        List<Cliente> clientes = OrderController.getInstance().getmClientes();

        if (clientes != null && clientes.size() > 0) {
            List<String> clientesList = new ArrayList<>();
            for (Cliente cliente : clientes) {
                if (cliente != null && !StringHelper.isEmpty(cliente.getRazon_social()) && !StringHelper.isEmpty(cliente.getCuit())) {
                    mClientesMap.put(cliente.getRazon_social(), cliente.getCuit());
                    clientesList.add(cliente.getRazon_social());
                }
            }

            if (clientesList.size() > 0) {
                ArrayAdapter<String> adapter = new ArrayAdapter<>
                        (this, R.layout.item_spinner_media, clientesList);
                // Suggestions appear from the first typed character.
                mEdtSearch.setThreshold(1);
                mEdtSearch.setAdapter(adapter);
            }
        }

    }

    private void setTextChangedListener(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showHideSearch(editText);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    /**
     * Accepts the CUIT only if it is numeric per StringHelper.isLong and exactly 11 characters
     * long. Otherwise mSearchedCuit keeps its previous value.
     */
    private void checkIfSearchingIfNeeded(String razonSocial) {

        if (razonSocial != null && !StringHelper.isEmpty(razonSocial)) {
            String cuit = mClientesMap.get(razonSocial);
            if (!StringHelper.isEmpty(cuit)) {
                if (StringHelper.isLong(cuit) && cuit.length() == 11) {
                    mSearchedCuit = cuit;
                }
            }
        }

    }

    /**
     * Shows the close icon as the left drawable while the field has text and removes it when the
     * field is empty. The drawable click handler treats that left icon as the clear button.
     */
    public void showHideSearch(EditText editText) {
        boolean showSearch = false;
        if (editText != null) {
            showSearch = (editText.getText().toString().length() > 0);
        }

        if (showSearch)
            editText.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_close_white, 0, 0, 0);
        else
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * Reads every widget into a new Filter. It then saves the values as the last filter and
     * returns the Filter to the caller under "KEY_FILTER_RESULT".
     */
    private void buildFilter() {

        Filter mFilter = new Filter();

        mFilter.setCuit(mSearchedCuit);
        mFilter.setClienteNombre(mEdtSearch.getText().toString().trim());
        mFilter.setPedido_id(mEdtPedido.getText().toString());
        mFilter.setFecha_desde(mEdtFechaDesde.getText().toString().trim());
        mFilter.setFecha_hasta(mEdtFechaHasta.getText().toString().trim());
        mFilter.setUsuario_movimiento(mUsersMap.get(mSpnUsers.getSelectedItem().toString()));
        // Turns displayed amounts into plain decimals: "1.234,56" loses its "." to become
        // "1234,56", and its "," becomes "." to give "1234.56".
        mFilter.setMonto_desde(mEdtMontoDesde.getText().toString().replace(".", "").replace(",", "."));
        mFilter.setMonto_hasta(mEdtMontoHasta.getText().toString().replace(".", "").replace(",", "."));


        // With only a lower amount and no upper amount (empty, or the "0,00" a reset writes), the
        // value is sent as an exact amount instead of a lower bound.
        if (!StringHelper.isEmpty(mEdtMontoDesde.getText().toString()) && (StringHelper.isEmpty(mEdtMontoHasta.getText().toString()) || mEdtMontoHasta.getText().toString().equals("0,00"))) {

            mFilter.setMonto(mEdtMontoDesde.getText().toString().replace(".", "").replace(",", "."));
            mFilter.setMonto_desde(null);
        }
        mFilter.setMoneda(mSpnCurrency.getSelectedItem().toString());
        mFilter.setNotas(mEdtNotas.getText().toString().trim());

        String[] mes = mSpnPeriodos.getSelectedItem().toString().split(" ");


        // The month period is used only when both dates are empty. It sets the range from day 1 to
        // StringHelper.getLasDayOfMonth of that month. The day "1" is written without a leading
        // zero.
        if (StringHelper.isEmpty(mFilter.getFecha_desde()) && StringHelper.isEmpty(mFilter.getFecha_hasta()) && mSpnPeriodos.getSelectedItem().toString().compareTo("TODOS") != 0) {
            String mesSelected = StringHelper.getMonthNumber(FilterCajaActivity.this, mes[0]);
            String yearSelcted = mes[1];
            String lastDay = StringHelper.getLasDayOfMonth(mesSelected);
            mFilter.setFecha_desde(yearSelcted + "-" + mesSelected + "-1");
            mFilter.setFecha_hasta(yearSelcted + "-" + mesSelected + "-" + lastDay);
        } 
        
        if (mSpnTipoMovimiento.getSelectedItem().toString().compareTo("TODOS") != 0) {
            mFilter.setTipo_movimiento(mSpnTipoMovimiento.getSelectedItem().toString());
        }

        saveLastFilter(mFilter);

        // The result is read by the activity that started this one for a result.
        Intent returnIntent = new Intent();
        Bundle returnBundle = new Bundle();
        returnBundle.putParcelable("KEY_FILTER_RESULT", mFilter);
        returnIntent.putExtras(returnBundle);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Restores each stored filter value. A missing key leaves the widget as onCreate built it,
     * except movement type, which falls back to the first entry.
     */
    private void readLastFilters() {

        String mLastPeriod = StorageHelper.getInstance().getPreferences("KEY_PERIOD_FILTERED");
        if (!StringHelper.isEmpty(mLastPeriod))
            setSelectionSprinnerFilter(mSpnPeriodos, mPeriodArray, mLastPeriod);

        String mCurrency = StorageHelper.getInstance().getPreferences("KEY_CURRENCY_FILTERED");
        if (!StringHelper.isEmpty(mCurrency))
            setSelectionSprinnerFilter(mSpnCurrency, R.array.currency_type_array, mCurrency);

        String mClientName = StorageHelper.getInstance().getPreferences("KEY_CLIENT_NAME_FILTERED");
        if (!StringHelper.isEmpty(mClientName)) {
            // A restored client name is locked like an autocomplete pick. The text watcher shows
            // the clear icon, which unlocks it.
            mEdtSearch.setText(mClientName);
            mEdtSearch.setEnabled(false);
        }

        String pedidoId = StorageHelper.getInstance().getPreferences("KEY_PEDIDO_ID");
        if (!StringHelper.isEmpty(pedidoId)) {
            mEdtPedido.setText(pedidoId);
        }

        // The CUIT is restored separately from the name, so a locked name keeps its CUIT.
        String clienteCuit = StorageHelper.getInstance().getPreferences("KEY_CLIENT_CUIT_FILTERED");
        if (!StringHelper.isEmpty(clienteCuit)) {
            mSearchedCuit = clienteCuit;
        }

        String fechaDesde = StorageHelper.getInstance().getPreferences("KEY_SINCE_DATE_FILTERED");
        if (!StringHelper.isEmpty(fechaDesde)) {
            mEdtFechaDesde.setText(fechaDesde);
            // Also moves the picker's calendar so the dialog opens on the stored date.
            setCalendarTime(mCalendarDesde, fechaDesde);
        }


        String fechaHasta = StorageHelper.getInstance().getPreferences("KEY_UNTIL_DATE_FILTERED");
        if (!StringHelper.isEmpty(fechaHasta)) {
            mEdtFechaHasta.setText(fechaHasta);
            setCalendarTime(mCalendarHasta, fechaHasta);
        }

        String montoDesde = StorageHelper.getInstance().getPreferences("KEY_SINCE_AMOUNT_FILTERED");
        if (!StringHelper.isEmpty(montoDesde)) {
            mEdtMontoDesde.setText(montoDesde);
        }

        String montoHasta = StorageHelper.getInstance().getPreferences("KEY_UNTIL_AMOUNT_FILTERED");
        if (!StringHelper.isEmpty(montoHasta)) {
            mEdtMontoHasta.setText(montoHasta);
        }

        String usuario = StorageHelper.getInstance().getPreferences("KEY_USER_FILTERED");
        if (!StringHelper.isEmpty(usuario)) {
            setSelectionSprinnerFilter(mSpnUsers, mUsersArray, usuario);
        }

        String notas = StorageHelper.getInstance().getPreferences("KEY_NOTE_FILTERED");
        if (!StringHelper.isEmpty(notas)) {
            mEdtNotas.setText(notas);
        }

        String tipoMov = StorageHelper.getInstance().getPreferences("KEY_MOVEMENT_TYPE_FILTERED");
        if (!StringHelper.isEmpty(tipoMov)) {
            setSelectionSprinnerFilter(mSpnTipoMovimiento, R.array.tipos_movimiento, tipoMov);
        } else {
            mSpnTipoMovimiento.setSelection(0);
        }

    }

    /**
     * Stores the visible widget text for the period, client, order, dates, amounts, currency and
     * user. CUIT, movement type and notes come from the Filter. Dates are saved from the fields,
     * so dates derived from a period are not stored and the period alone is restored.
     */
    private void saveLastFilter(Filter filter) {
        saveOrRemoveFilter("KEY_PERIOD_FILTERED", mSpnPeriodos.getSelectedItem().toString());
        saveOrRemoveFilter("KEY_CLIENT_NAME_FILTERED", mEdtSearch.getText().toString());
        saveOrRemoveFilter("KEY_PEDIDO_ID", mEdtPedido.getText().toString());
        saveOrRemoveFilter("KEY_CLIENT_CUIT_FILTERED", filter.getCuit());
        saveOrRemoveFilter("KEY_MOVEMENT_TYPE_FILTERED", filter.getTipo_movimiento());
        saveOrRemoveFilter("KEY_SINCE_DATE_FILTERED", mEdtFechaDesde.getText().toString());
        saveOrRemoveFilter("KEY_UNTIL_DATE_FILTERED", mEdtFechaHasta.getText().toString());
        saveOrRemoveFilter("KEY_SINCE_AMOUNT_FILTERED", mEdtMontoDesde.getText().toString().trim());
        saveOrRemoveFilter("KEY_UNTIL_AMOUNT_FILTERED", mEdtMontoHasta.getText().toString().trim());
        saveOrRemoveFilter("KEY_CURRENCY_FILTERED", mSpnCurrency.getSelectedItem().toString());
        saveOrRemoveFilter("KEY_USER_FILTERED", mSpnUsers.getSelectedItem().toString());
        saveOrRemoveFilter("KEY_NOTE_FILTERED", filter.getNotas());
    }

    /**
     * An empty value removes the key instead of storing it, so readLastFilters treats it as unset.
     */
    private void saveOrRemoveFilter(String key, String value) {
        if (StringHelper.isEmpty(value)) {
            StorageHelper.getInstance().remove(key);
        } else {
            StorageHelper.getInstance().putPreferences(key, value);
        }

    }


    /**
     * Returns every widget to its initial state and saves that state, so the next open starts
     * reset. The screen stays open and no result is set.
     */
    private void resetFilters() {
        StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");
        mEdtSearch.setText(null);
        mEdtSearch.setEnabled(true);
        mSearchedCuit = null;
        mSpnPeriodos.setSelection(0);
        mSpnTipoMovimiento.setSelection(0);
        mSpnUsers.setSelection(0);
        mEdtFechaDesde.setText(Constantes.EMPTY);
        mEdtFechaHasta.setText(Constantes.EMPTY);
        // "0,00" is what the amount watcher produces for an empty field. buildFilter also treats
        // "0,00" in the upper amount as no upper bound.
        mEdtMontoDesde.setText("0,00");
        mEdtMontoHasta.setText("0,00");
        mSpnCurrency.setSelection(0);
        mEdtNotas.setText(Constantes.EMPTY);
        mEdtPedido.setText(Constantes.EMPTY);
        // A fresh Filter supplies the CUIT, movement type and notes. The other keys are saved from
        // the widgets just reset.
        saveLastFilter(new Filter());
    }


    @Override
    public void onClick(View v) {
        // Applying builds and returns the filter only when validate returns true.
        switch (v.getId()) {
            case R.id.imgDeleteFilters:
                resetFilters();
                break;

            case R.id.btnAplicar:
                if (validate()) {
                    buildFilter();
                }
                break;
        }
    }

    /**
     * Closes without setResult, so the caller receives RESULT_CANCELED and no filter.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    private boolean validate() {
        return true;
    }
}
