/*
 * Collects cheque search criteria on one Android screen: bank, state, client, serial, holder,
 * drawer, operation code, a date range and an amount range. onCreate fills the state spinner and
 * client suggestions before buildBanks, because buildBanks ends by calling readLastFilters, which
 * restores saved values into those widgets. If no banks are loaded, the screen closes at once. On
 * apply, buildFilter copies the widgets into a FilterCheque, saves them through saveLastFilter and
 * returns the object as the activity result. mSearchedCuit is shared: autocomplete selection sets
 * it, and the clear icon and resetFilters null it.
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
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.BancosResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.FilterCheque;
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

public class FilterChequeActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mImgClose;
    private Button mBtnAplicar;
    private EditText mEdtSerie, mEdtMontoDesde, mEdtMontoHasta, mEdtTenedor, mEdtLibrador, mEdtCodigoOperacion;
    private Spinner mSpnBancos, mSpnEstados;
    private CustomEditText mEdtFechaDesde, mEdtFechaHasta, mEdtSearch;
    /**
     * Holds the chosen start date. The picker opens on it, and readLastFilters moves it to a
     * restored date so the picker starts there.
     */
    private Calendar mCalendarDesde = Calendar.getInstance();
    private Calendar mCalendarHasta = Calendar.getInstance();
    private ImageView mImgCloseDesde, mImgCloseHasta;
    private TextView mImgDeleteFilters;
    /**
     * Maps each client's razon social to its CUIT. A duplicate name keeps the CUIT of the last
     * client read.
     */
    private Map<String,String> mClientesMap;
    /**
     * The CUIT of the client picked from the suggestions. It is null when no client is chosen, and
     * buildFilter sends it as the client filter.
     */
    private String mSearchedCuit;
    private List<String> mBanks;
    private List<String> mStates;
    private ScrollView mScrollView;
    private ArrayAdapter<String> spinnerArrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_cheque);

        mImgClose = findViewById(R.id.imgClose);
        mBtnAplicar = findViewById(R.id.btnAplicar);

        mImgClose.setOnClickListener(v->finish());

        mEdtSearch = findViewById(R.id.edtSearch);
        mSpnBancos = findViewById(R.id.spnBank);
        mSpnEstados = findViewById(R.id.spnEstado);
        mEdtFechaDesde = findViewById(R.id.edtFechaDesde);
        mEdtFechaHasta = findViewById(R.id.edtFechaHasta);
        mEdtMontoDesde = findViewById(R.id.edtMontoDesde);
        mEdtMontoHasta = findViewById(R.id.edtMontoHasta);
        mEdtTenedor = findViewById(R.id.edtTenedor);
        mEdtLibrador = findViewById(R.id.edtLibrador);
        mEdtCodigoOperacion = findViewById(R.id.edtCodigoOperacion);
        mEdtSerie = findViewById(R.id.edtSerie);
        mImgDeleteFilters = findViewById(R.id.imgDeleteFilters);
        mImgCloseDesde = findViewById(R.id.imgCloseDesde);
        mImgCloseHasta = findViewById(R.id.imgCloseHasta);
        mScrollView = findViewById(R.id.scrollView);

        mEdtFechaDesde.setText(Constantes.EMPTY);
        mEdtFechaHasta.setText(Constantes.EMPTY);

        setTextChangedListener(mEdtSearch);

        setOnTextChangeListener(mEdtMontoDesde);
        setOnTextChangeListener(mEdtMontoHasta);

        mImgCloseDesde.setOnClickListener(this);
        mImgCloseHasta.setOnClickListener(this);
        mImgDeleteFilters.setOnClickListener(this);
        mBtnAplicar.setOnClickListener(this);

        // Both calls must come before buildBanks: readLastFilters, reached from buildBanks, looks
        // up mStates and writes into mEdtSearch.
        buildEstadosSpinner();
        builtAutoCompleteField();
        buildBanks();

        setOnItemClickListener(mEdtSearch);

        // Both amount fields get their focus listener from each call, and the second call simply
        // replaces the first listener.
        initialize(mEdtFechaDesde, mCalendarDesde);
        initialize(mEdtFechaHasta, mCalendarHasta);
    }

    /**
     * Makes a tap on the date field open a DatePickerDialog on the calendar's current day. The
     * picked day is written back into the same Calendar before the field is reformatted, so
     * reopening shows the last pick.
     */
    private void initialize(EditText editText, Calendar calendar) {
        final DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updatePaymentDate(editText, calendar);

        };

        editText.setOnClickListener(v-> new DatePickerDialog(this, date, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show());
        setFocusChangeListener(mEdtMontoDesde);
        setFocusChangeListener(mEdtMontoHasta);
    }

    /**
     * On focus, waits 500 ms and then scrolls to the bottom. This gives the keyboard time to
     * appear before the field is scrolled into view.
     */
    private void setFocusChangeListener(EditText editText) {
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus){
                new Handler().postDelayed(scrollDown(editText), 500);
            }
        });
    }

    /**
     * fullScroll(FOCUS_DOWN) can move focus away, so the runnable calls requestFocus to bring it
     * back. It detaches the listener first so that the refocus does not post another scroll, then
     * attaches it again.
     */
    private Runnable scrollDown(EditText editText) {
        return () -> {
            mScrollView.fullScroll(View.FOCUS_DOWN);
            editText.setOnFocusChangeListener(null);
            editText.requestFocus();
            setFocusChangeListener(editText);
        };
    }

    /**
     * Writes the date as yyyy-MM-dd, for example 2024-03-05. The filter sends this text as is, and
     * it is also the text that is saved and restored.
     */
    private void updatePaymentDate(EditText editText, Calendar calendar) {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        editText.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Picking a suggestion locks the field and resolves its CUIT. The left drawable, which
     * showHideSearch shows as a close icon, clears the text and the CUIT and unlocks the field.
     */
    private void setOnItemClickListener(CustomEditText customEditText) {
        customEditText.setOnItemClickListener((parent, view, position, id) -> {
            Object item = parent.getItemAtPosition(position);
            if (item instanceof String) {
                customEditText.setEnabled(false);
                checkIfSearchingIfNeeded((String) item);
            }
        });
        customEditText.setDrawableClickListener(target -> {
            switch (target){
                case LEFT:
                    customEditText.setText(Constantes.EMPTY);
                    mSearchedCuit = null;
                    customEditText.setEnabled(true);
                    break;
            }
        });
    }

    /**
     * Turns the digits typed so far into an amount with two decimals, using "." for thousands and
     * "," for decimals.
     */
    private void setOnTextChangeListener(EditText edtMontoDesde) {
        edtMontoDesde.addTextChangedListener(new TextWatcher() {

            private String current = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An emptied field becomes "0,00". That setText calls this watcher again while it
                // is still attached, and the nested call formats the text normally.
                if(StringHelper.isEmpty(edtMontoDesde.getText().toString())){
                    edtMontoDesde.setText("0,00");
                    return;
                }
                // The check against current stops the watcher's own setText from reformatting
                // again, and the listener is also detached while the text is replaced.
                if (!s.toString().equals(current)) {
                    edtMontoDesde.removeTextChangedListener(this);

                    // Strips separators, so the digits are read as cents. For example, "0,001"
                    // becomes "0001", which is 1 and then 0.01. "1.234,567" becomes 1234567 and
                    // then 12345.67.
                    String cleanString = s.toString().replaceAll("[$,.\\s]", "");


                    double parsed = Double.parseDouble(cleanString);
                    String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed/100));
                    // Locale.CANADA formats 12345.67 as "$12,345.67". Removing the symbol and
                    // swapping "," and "." through the "%" placeholder gives "12.345,67".
                    formatted = formatted.replace("$", "")
                            .replace("\u20ac", "")
                            .replace(",", "%")
                            .replace(".", ",")
                            .replace("%", ".");

                    current = formatted;
                    edtMontoDesde.setText(formatted);
                    // Keeps the cursor at the end so that each new digit is appended.
                    edtMontoDesde.setSelection(formatted.length());

                    edtMontoDesde.addTextChangedListener(this);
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

    /**
     * Copies the stored banks into a list shaped by normalizeBankArray and puts it on the bank
     * spinner. Only then are the saved filters restored.
     */
    private void buildBanks() {
        BancosResponse mBanks = UserController.getInstance().getBanks();
        if (mBanks != null && mBanks.getBancos() != null && mBanks.getBancos().size()>0){
            this.mBanks = normalizeBankArray(new ArrayList<>(mBanks.getBancos()));
            spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_media, this.mBanks);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.item_spinner_media);

            mSpnBancos.setAdapter(spinnerArrayAdapter);

            readLastFilters();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.no_banks), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void buildEstadosSpinner() {
        mStates = new ArrayList<>();
        mStates.add("TODOS");
        mStates.addAll(UserController.getInstance().getConfig().getCheques_estados());
        if (mStates != null && mStates.size()>0){
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_media, mStates);
            dataAdapter.setDropDownViewResource(R.layout.item_spinner_media);
            // attaching data adapter to spinner
            mSpnEstados.setAdapter(dataAdapter);
        }
    }

    /**
     * Offers each client that has both a razon social and a CUIT as a suggestion, starting after
     * one typed character. Clients missing either value are left out of both the list and
     * mClientesMap.
     */
    private void builtAutoCompleteField() {
        mClientesMap = new HashMap<>();
        List<Cliente> clientes = OrderController.getInstance().getmClientes();
        if (clientes != null && clientes.size() > 0) {
            List<String> list = new ArrayList<>();
            for (Cliente cliente : clientes) {
                if (cliente != null &&
                        !StringHelper.isEmpty(cliente.getRazon_social())
                        && !StringHelper.isEmpty(cliente.getCuit())) {
                    mClientesMap.put(cliente.getRazon_social(), cliente.getCuit());
                    list.add(cliente.getRazon_social());
                }
            }

            if (list.size() > 0) {
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner_media, list);
                mEdtSearch.setThreshold(1);
                mEdtSearch.setAdapter(adapter);
            }
        }
    }

    /**
     * Setting text change listener on edittext.
     * Listener will call when text change. [Setting search text]
     *
     * @param edittext edittext to set text change listener
     */
    private void setTextChangedListener(final EditText edittext) {
        edittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Updates the close icon on every change, so it matches whether the field has
                // text.
                showHideSearch(edittext);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Takes a CUIT only if the map value is numeric by StringHelper.isLong and exactly 11
     * characters long. Otherwise mSearchedCuit keeps its earlier value.
     */
    private void checkIfSearchingIfNeeded(String text) {
        if (text == null || StringHelper.isEmpty(text)) return;
        String s = mClientesMap.get(text);
        if (!StringHelper.isEmpty(s) && StringHelper.isLong(s) && s.length() == 11)
            mSearchedCuit = s;
    }

    /**
     * Called on text change.
     * Shows the close icon at the left side when the field has text, hides it otherwise.
     *
     * @param edittext edittext to show close button on.
     */
    public void showHideSearch(EditText edittext) {

        boolean canShow = edittext != null && edittext.getText().toString().length() > 0;
        if (canShow) {
            edittext.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_white, 0, 0, 0);
        } else {
            edittext.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Amounts are turned from display form into a plain decimal. For example, "1.234,56" loses its
     * "." to give "1234,56", and then "," becomes "." to give "1234.56". Other fields are trimmed
     * text or spinner labels.
     */
    private void buildFilter() {
        FilterCheque filterCheque = new FilterCheque();
        filterCheque.setBanco(mSpnBancos.getSelectedItem().toString().trim());
        filterCheque.setSerie(mEdtSerie.getText().toString().trim());
        filterCheque.setCliente(mSearchedCuit);
        filterCheque.setClienteNombre(mEdtSearch.getText().toString().trim());
        filterCheque.setEstado(mSpnEstados.getSelectedItem().toString().trim());
        filterCheque.setTenedor(mEdtTenedor.getText().toString().trim());
        filterCheque.setLibrador(mEdtLibrador.getText().toString().trim());
        filterCheque.setCodigoOperacion(mEdtCodigoOperacion.getText().toString().trim());
        filterCheque.setFecha_desde(mEdtFechaDesde.getText().toString().trim());
        filterCheque.setFecha_hasta(mEdtFechaHasta.getText().toString().trim());
        // The amount fields are never empty, since the watcher refills them with "0,00", so the
        // filter always has amount bounds.
        filterCheque.setMonto_desde(mEdtMontoDesde.getText().toString().replace(".", "").replace(",", "."));
        filterCheque.setMonto_hasta(mEdtMontoHasta.getText().toString().replace(".", "").replace(",", "."));
        // Saves before returning, so the next opening of this screen shows the same filter.
        saveLastFilter(filterCheque);
        Intent returnIntent = new Intent();
        Bundle bundle= new Bundle();
        bundle.putParcelable("KEY_FILTER_RESULT",filterCheque);
        returnIntent.putExtras(bundle);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Restores each saved value into its widget, and most keys are applied only when not empty.
     * The client name is always written, and a non-empty name locks the search field, the same as
     * picking a suggestion. The saved CUIT is read back separately into mSearchedCuit.
     */
    private void readLastFilters() {
        String bank = StorageHelper.getInstance().getPreferences("KEY_BANK_FILTERED");
        if (!StringHelper.isEmpty(bank)){
            setSelectionSprinnerFilter(mSpnBancos, mBanks, bank);
        }

        String serie = StorageHelper.getInstance().getPreferences("KEY_SERIE_FILTERED");
        if (!StringHelper.isEmpty(serie))
            mEdtSerie.setText(serie.trim());

        String clientesearch = StorageHelper.getInstance().getPreferences("KEY_CLIENT_NAME_FILTERED");
        mEdtSearch.setText(clientesearch);
        if (!StringHelper.isEmpty(clientesearch)) {
            mEdtSearch.setEnabled(false);
        }

        // Restores the CUIT together with the name, so a restored, locked client still filters by
        // CUIT without being picked again.
        mSearchedCuit = StorageHelper.getInstance().getPreferences("KEY_CLIENT_CUIT_FILTERED");

        String estado = StorageHelper.getInstance().getPreferences("KEY_STATE_FILTERED");
        if (!StringHelper.isEmpty(estado)){
            setSelectionSprinnerFilter(mSpnEstados, mStates, estado);
        }

        String tenedor = StorageHelper.getInstance().getPreferences("KEY_TENEDOR_FILTERED");
        if (!StringHelper.isEmpty(tenedor)){
            mEdtTenedor.setText(tenedor.trim());
        }
        String fechaDesde = StorageHelper.getInstance().getPreferences("KEY_SINCE_DATE_FILTERED");
        if (!StringHelper.isEmpty(fechaDesde)){
            mEdtFechaDesde.setText(fechaDesde);
            setCalendarTime(mCalendarDesde, fechaDesde);
        }

        String fechaHasta = StorageHelper.getInstance().getPreferences("KEY_UNTIL_DATE_FILTERED");
        if (!StringHelper.isEmpty(fechaHasta)){
            mEdtFechaHasta.setText(fechaHasta);
            setCalendarTime(mCalendarHasta, fechaHasta);
        }

        String montoDesde = StorageHelper.getInstance().getPreferences("KEY_SINCE_AMOUNT_FILTERED");
        if (!StringHelper.isEmpty(montoDesde)){
            // Saved amounts are in display form such as "1.234,56". Setting them passes through
            // the amount watcher, which reformats them from their digits.
            mEdtMontoDesde.setText(montoDesde);
        }

        String montoHasta = StorageHelper.getInstance().getPreferences("KEY_UNTIL_AMOUNT_FILTERED");
        if (!StringHelper.isEmpty(montoHasta)){
            mEdtMontoHasta.setText(montoHasta);
        }

        String librador = StorageHelper.getInstance().getPreferences("KEY_LIBRADOR_FILTERED");
        if (!StringHelper.isEmpty(librador)){
            // Hyphens are stripped from the saved drawer value before it is shown.
            mEdtLibrador.setText(librador.trim().replaceAll("\\-",""));
        }

        String operacion = StorageHelper.getInstance().getPreferences("KEY_OPERACION_FILTERED");
        if (!StringHelper.isEmpty(operacion)){
            mEdtCodigoOperacion.setText(operacion.trim());
        }
    }

    /**
     * Several keys are read straight from the widgets rather than from the FilterCheque, so the
     * client name, dates and amounts keep their display form.
     */
    private void saveLastFilter(FilterCheque filterCheque) {
        saveOrRemoveFilter("KEY_BANK_FILTERED", filterCheque.getBanco());
        saveOrRemoveFilter("KEY_SERIE_FILTERED", filterCheque.getSerie());
        saveOrRemoveFilter("KEY_CLIENT_NAME_FILTERED", mEdtSearch.getText().toString());
        saveOrRemoveFilter("KEY_CLIENT_CUIT_FILTERED", filterCheque.getCuit());
        saveOrRemoveFilter("KEY_STATE_FILTERED", filterCheque.getEstado());
        saveOrRemoveFilter("KEY_TENEDOR_FILTERED", filterCheque.getTenedor());
        saveOrRemoveFilter("KEY_SINCE_DATE_FILTERED", mEdtFechaDesde.getText().toString());
        saveOrRemoveFilter("KEY_UNTIL_DATE_FILTERED", mEdtFechaHasta.getText().toString());
        saveOrRemoveFilter("KEY_SINCE_AMOUNT_FILTERED", mEdtMontoDesde.getText().toString().trim());
        saveOrRemoveFilter("KEY_UNTIL_AMOUNT_FILTERED", mEdtMontoHasta.getText().toString().trim());
        saveOrRemoveFilter("KEY_LIBRADOR_FILTERED",filterCheque.getLibrador());
        saveOrRemoveFilter("KEY_OPERACION_FILTERED",filterCheque.getCodigoOperacion());
    }

    /**
     * An empty value removes the key, so an empty field does not bring back an old value later.
     */
    private void saveOrRemoveFilter(String key, String value) {
        if (StringHelper.isEmpty(value)) {
            StorageHelper.getInstance().remove(key);
        } else {
            StorageHelper.getInstance().putPreferences(key, value);
        }
    }

    /**
     * Clears every widget and then saves, which stores the cleared state. The client name and
     * dates end up removed. The amounts are stored as "0,00" because that text is not empty.
     */
    private void resetFilters() {
        StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");
        mEdtSearch.setText(null);
        mEdtSearch.setEnabled(true);
        mSearchedCuit = null;
        mSpnBancos.setSelection(0);
        mSpnEstados.setSelection(0);
        mEdtFechaDesde.setText(Constantes.EMPTY);
        mEdtFechaHasta.setText(Constantes.EMPTY);
        mEdtMontoDesde.setText("0,00");
        mEdtMontoHasta.setText("0,00");
        mEdtSerie.setText(Constantes.EMPTY);
        mEdtLibrador.setText(Constantes.EMPTY);
        mEdtTenedor.setText(Constantes.EMPTY);
        mEdtCodigoOperacion.setText(Constantes.EMPTY);
        saveLastFilter(new FilterCheque());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // validate is checked first, and a false result would leave the screen open with
            // nothing returned.
            case R.id.btnAplicar:
                if (validate())
                    buildFilter();
                break;
            case R.id.imgCloseDesde:
                // Only the text is cleared. The calendar keeps its last date, so the picker
                // reopens on that date.
                mEdtFechaDesde.setText(Constantes.EMPTY);
                break;
            case R.id.imgCloseHasta:
                mEdtFechaHasta.setText(Constantes.EMPTY);
                break;
            case R.id.imgDeleteFilters:
                resetFilters();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Always returns true at present, so Apply always builds and returns a filter.
     */
    private boolean validate(){
        return true;
    }
}
