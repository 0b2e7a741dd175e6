/*
 * Screen that narrows an expense list by company, date range, amount range, expense code, point of
 * sale and expense type, and hands the chosen criteria back to the calling screen. onCreate binds
 * the views, attaches a currency-formatting watcher to both amount fields, fills the spinners from
 * the configuration held by UserController, restores the last saved values, and only then attaches
 * the date pickers. Pressing apply runs validate and then buildFilter, which saves the current
 * values and returns a FilterCompra under KEY_FILTER_RESULT with RESULT_OK. The stored preferences
 * are the state that readLastFilters, saveLastFilter and resetFilters share across openings of the
 * screen.
 */
package com.norlezo.ventas.activities;

import android.app.Activity;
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
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Empresa;
import com.norlezo.ventas.model.entity.FilterCompra;
import com.norlezo.ventas.model.entity.GenericType;
import com.norlezo.ventas.model.entity.TipoVenta;
import com.norlezo.ventas.utils.Constantes;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 *  Filtro de Gastos
 */
public class FilterPurchaseNoInvoiceActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mImgClose;
    private Button mBtnAplicar;
    private Spinner mSpnEmpresa;
    private EditText mEdtFechaDesde, mEdtFechaHasta;
    private EditText mEdtMontoDesde, mEdtMontoHasta;
    private TextView mImgDeleteFilters;
    private Spinner mSpnGastoCodigo;
    /**
     * Spinner labels for expense types, first entry the "select" placeholder; the description text
     * itself is what goes into the filter.
     */
    private List<String> mTipoGastosLst;
    /**
     * Spinner labels for expense codes in adapter order, kept so a saved label can be matched back
     * to a position.
     */
    private List<String> mGastoCodigoLst;
    private List<String> mPuntoVentaLst;
    private List<String> mEmpresasLst;
    /**
     * Maps each expense-code label ("CODE - DESCRIPTION") to its bare code; the placeholder has no
     * entry, so choosing it yields a null code.
     */
    private HashMap<String, String> mGastoCodigoMap;
    /**
     * Maps company name to its cuit as text; "TODAS" has no entry, so choosing it sends a null
     * company.
     */
    private HashMap<String, String> mEmpresaMap;
    private HashMap<String, String> mPuntoVentaMap;
    private Spinner mSpnPuntoVenta;
    private Spinner mSpnTipoGasto;
    /**
     * Each date field owns its own Calendar, starting at the current time, so its picker reopens
     * on the last date picked for that field.
     */
    private Calendar mCalendarDesde = Calendar.getInstance();
    private Calendar mCalendarHasta = Calendar.getInstance();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filter_gasto);

        mImgClose = findViewById(R.id.imgClose);
        mBtnAplicar = findViewById(R.id.btnAplicar);

        mImgClose.setOnClickListener(v -> finish());

        // Capturando elementos.
        mSpnEmpresa = findViewById(R.id.spnEmpresa);
        mEdtFechaDesde = findViewById(R.id.edtFechaDesde);
        mEdtFechaHasta = findViewById(R.id.edtFechaHasta);
        mEdtMontoDesde = findViewById(R.id.edtMontoDesde);
        mEdtMontoHasta = findViewById(R.id.edtMontoHasta);
        mImgDeleteFilters = findViewById(R.id.imgDeleteFilters);
        mSpnGastoCodigo = findViewById(R.id.spnGastoCodigo);
        mSpnPuntoVenta = findViewById(R.id.spnPuntoVenta);
        mSpnTipoGasto = findViewById(R.id.spnTipoGasto);

        // The dates are cleared here, before buildSpinners runs readLastFilters; in the reverse
        // order these lines would wipe the restored dates.
        mEdtFechaDesde.setText(Constantes.EMPTY);
        mEdtFechaHasta.setText(Constantes.EMPTY);

        // Listener para formatear a moneda.
        setOnTextChangeListener(mEdtMontoDesde);
        setOnTextChangeListener(mEdtMontoHasta);

        // Listener.
        mImgDeleteFilters.setOnClickListener(this);
        mBtnAplicar.setOnClickListener(this);

        // Carga datos a los spinners.
        buildSpinners();

        // Inicializa calendarios.
        initialize(mEdtFechaDesde, mCalendarDesde);
        // Runs after the saved dates are restored, so both pickers are wired however the fields
        // were filled.
        initialize(mEdtFechaHasta, mCalendarHasta);

    }

    /**
     * The listener captures this field's own Calendar and EditText, so both fields can share this
     * method without their dates mixing.
     */
    private void initialize(EditText edtDate, Calendar calendar){

        // Calendario.
        DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {

            calendar.set(Calendar.YEAR, year);
            // The picker's month is zero-based, as is Calendar.MONTH, so the value is stored
            // without adjustment.
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            updatePaymentDate(edtDate, calendar);

        };

        // Listener Calendario.
        edtDate.setOnClickListener(v -> new DatePickerDialog(FilterPurchaseNoInvoiceActivity.this,date,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show());

    }

    /**
     * Atualiza label con fecha seleccionada.
     * @param edtDate
     * @param calendar
     */
    private void updatePaymentDate(EditText edtDate, Calendar calendar) {
        // Writes year-month-day with zero padding; buildFilter sends this text trimmed as the date
        // bound, and it is also what gets saved and restored.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        edtDate.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Desplega elementos en spinners.
     */
    private void buildSpinners(){

        // Each spinner is filled only when its list in the configuration is non-null and
        // non-empty; otherwise its list and map stay null and the spinner keeps no adapter.
        ConfigResponse configResponse = UserController.getInstance().getConfig();

        //EMPRESA.
        if (configResponse.getEmpresas() != null && configResponse.getEmpresas().size() > 0){

            mEmpresasLst = new ArrayList<>();
            mEmpresaMap = new HashMap<>();
            mEmpresasLst.add("TODAS");

            for (Empresa empresa : configResponse.getEmpresas()) {
                // Names are the map keys, so two companies with the same name keep only the last
                // cuit while both still appear in the list.
                mEmpresaMap.put(empresa.getNombre(), String.valueOf(empresa.getCuit()));
                mEmpresasLst.add(empresa.getNombre());
            }

            // Creando adaptador para crear spinner.
            ArrayAdapter<String> adapterEmpresa = new ArrayAdapter<>(this,
                    R.layout.item_spinner_media, mEmpresasLst);

            // Establecer el layout de elementos desplegables
            adapterEmpresa.setDropDownViewResource(R.layout.item_spinner_media);

            //Asignar adaptador a spinner.
            mSpnEmpresa.setAdapter(adapterEmpresa);

        }

        // TIPOS DE GASTOS.
        if (configResponse.getGastos_tipos() != null && configResponse.getGastos_tipos().size() > 0){

            mTipoGastosLst = new ArrayList<>();
            // Adiciona elemento SELECCIONE.
            mTipoGastosLst.add(getString(R.string.seleccione));

            for (GenericType gastosTipos : configResponse.getGastos_tipos()) {

                mTipoGastosLst.add(gastosTipos.getDescripcion());

            }

            // Creando adaptador para crear spinner.
            ArrayAdapter<String> adapterTipoGasto = new ArrayAdapter<>(this,
                    R.layout.item_spinner_media, mTipoGastosLst);

            // Establecer el layout de elementos desplegables
            adapterTipoGasto.setDropDownViewResource(R.layout.item_spinner_media);

            //Asignar adaptador a spinner.
            mSpnTipoGasto.setAdapter(adapterTipoGasto);

        }

        // CODIGO DE GASTOS.
        if (configResponse.getGastos_codigos() != null && configResponse.getGastos_codigos().size() > 0){

            mGastoCodigoMap = new HashMap<>();

            mGastoCodigoLst = new ArrayList<>();

            // Adiciona elemento SELECCIONE.
            mGastoCodigoLst.add(getString(R.string.seleccione));

            for (GenericType gastosCodigo : configResponse.getGastos_codigos()) {

                // Null entries and codes without a description are skipped, so the spinner and the
                // map hold exactly the same labels.
                if (gastosCodigo != null && !StringHelper.isEmpty(gastosCodigo.getDescripcion())){

                    // The label is trimmed and upper-cased, and the same label is built for the
                    // map key and the list entry, which is what lets buildFilter look the code up
                    // from the selected text.
                    mGastoCodigoMap.put(gastosCodigo.getCodigo() + " - " +
                            gastosCodigo.getDescripcion().trim().toUpperCase(), gastosCodigo.getCodigo());

                    // Adiciona gasto a la lista.
                    mGastoCodigoLst.add(gastosCodigo.getCodigo() + " - " +
                            gastosCodigo.getDescripcion().trim().toUpperCase());
                }

            }

            // Creando adaptador para crear spinner.
            ArrayAdapter<String> adapterGastoCodigo = new ArrayAdapter<>(this,
                    R.layout.item_spinner_media, mGastoCodigoLst);

            // Establecer el layout de elementos desplegables
            adapterGastoCodigo.setDropDownViewResource(R.layout.item_spinner_media);

            //Asignar adaptador a spinner.
            mSpnGastoCodigo.setAdapter(adapterGastoCodigo);

        }

        //PUNTO DE VENTA.
        if (configResponse.getCompras_usuarios() != null && configResponse.getCompras_usuarios().size() > 0){

            mPuntoVentaMap = new HashMap<>();
            mPuntoVentaLst = new ArrayList<>();
            mPuntoVentaMap.put("TODOS", "TODOS");
            mPuntoVentaLst.add("TODOS");

            for (TipoVenta sucursal : configResponse.getCompras_usuarios()) {
                mPuntoVentaMap.put(sucursal.getTitulo(), sucursal.getCodigo());
                mPuntoVentaLst.add(sucursal.getTitulo());
            }

            // Creando adaptador para crear spinner.
            ArrayAdapter<String> adapterPuntoVenta = new ArrayAdapter<>(this,
                    R.layout.item_spinner_media, mPuntoVentaLst);

            // Establecer el layout de elementos desplegables
            adapterPuntoVenta.setDropDownViewResource(R.layout.item_spinner_media);

            //Asignar adaptador a spinner.
            mSpnPuntoVenta.setAdapter(adapterPuntoVenta);

        }

        // Recupera los filtros guardados en SharedPreferences.
        readLastFilters();

    }

    /**
     * Shows the amount as a fixed two-decimal value with "." between thousands and "," before the
     * decimals, with typed digits shifting in from the right.
     */
    private void setOnTextChangeListener(EditText edt){

        edt.addTextChangedListener(new TextWatcher() {
            // Last text this watcher wrote, used to tell its own output apart from user input.
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An emptied field is reset to "0,00"; that setText re-enters this watcher, which
                // formats the value before returning.
                if (StringHelper.isEmpty(edt.getText().toString())){
                    edt.setText("0,00");
                    return;
                }

                String amount = "";
                if (!s.toString().equals(current)) {
                    if (s != null && !StringHelper.isEmpty(s.toString())) {

                        // The watcher is detached while it rewrites the text so its own setText
                        // does not trigger another round; it is reattached below.
                        edt.removeTextChangedListener(this);

                        // Strips every separator and the dollar sign so only digits remain; for
                        // example, typing 5 after "0,00" gives "0,005", which becomes "0005".
                        String cleanString = s.toString().replaceAll("[$,.\\s]", "");

                        double parsed = Double.parseDouble(cleanString);
                        // Dividing by 100 makes the last two digits the cents: "0005" becomes
                        // 0.05, and "123456" becomes 1234.56, which the Canadian currency format
                        // writes as "$1,234.56".
                        String formattedPrice = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100));

                        formattedPrice = formattedPrice.replace("$", "");
                        formattedPrice = formattedPrice.replace("\u20ac", "");
                        // After the currency sign is removed, "," and "." are swapped through "%"
                        // as a placeholder, turning "1,234.56" into "1.234,56".
                        formattedPrice = formattedPrice.replace(",", "%");
                        formattedPrice = formattedPrice.replace(".", ",");
                        formattedPrice = formattedPrice.replace("%", ".");

                        amount = formattedPrice;
                        current = amount;

                        edt.setText(amount);
                        // Keeps the cursor at the end so the next digit is appended to the right.
                        edt.setSelection(amount.length());

                        edt.addTextChangedListener(this);

                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Muestra icono borrar busqueda.
     *
     * @param edtTxt EditText.
     */
    public void showHideSearch(EditText edtTxt) {

        // True only for a non-null field with at least one character; that case gets the close
        // icon as a start drawable, otherwise every drawable is cleared.
        boolean show = (!(edtTxt == null || edtTxt.getText().toString().length() <= 0));

        if (show) {

            edtTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_white, 0, 0, 0);

        } else {

            edtTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        }

    }

    /**
     * Construye filtro.
     */
    private void buildFilter() {

        FilterCompra filter = new FilterCompra();
        filter.setFecha_desde(mEdtFechaDesde.getText().toString().trim());
        filter.setFecha_hasta(mEdtFechaHasta.getText().toString().trim());
        // Converts the display format to a dot-decimal string: "1.234,56" drops its "." to
        // "1234,56" and then becomes "1234.56".
        filter.setMonto_desde(mEdtMontoDesde.getText().toString().replace(".", "").replace(",", "."));
        filter.setMonto_hasta(mEdtMontoHasta.getText().toString().replace(".", "").replace(",", "."));
        filter.setEmpresa(mEmpresaMap.get(mSpnEmpresa.getSelectedItem().toString()));
        filter.setGasto_codigo(mGastoCodigoMap != null ? mGastoCodigoMap.get(mSpnGastoCodigo.getSelectedItem().toString()) : null);
        filter.setPunto_venta(mPuntoVentaMap != null ? mPuntoVentaMap.get(mSpnPuntoVenta.getSelectedItem().toString()) : null);
        // The expense type is sent as its displayed text, including the placeholder text when
        // nothing is chosen.
        filter.setTipo_gasto(mSpnTipoGasto.getSelectedItem().toString());

        // Saved before finishing so the next opening shows the same criteria.
        saveLastFilter();

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_FILTER_RESULT", filter);
        intent.putExtras(bundle);
        // The filter travels as a Parcelable under KEY_FILTER_RESULT, and RESULT_OK is set only on
        // this path.
        setResult(Activity.RESULT_OK, intent);

        finish();

    }

    /**
     * Lee filtros guardados en SharedPreferences.
     */
    private void readLastFilters() {

        // Every saved value is the text a field or spinner showed, so restoring a spinner means
        // finding that label in the list that built it.
        String sinceDate = StorageHelper.getInstance().getPreferences("KEY_SINCE_DATE_FILTERED");
        if (!StringHelper.isEmpty(sinceDate)) {
            mEdtFechaDesde.setText(sinceDate);
            // The restored date is also passed to the field's Calendar along with its text.
            setCalendarTime(mCalendarDesde, sinceDate);
        }

        String untilDate = StorageHelper.getInstance().getPreferences("KEY_UNTIL_DATE_FILTERED");
        if (!StringHelper.isEmpty(untilDate)) {
            mEdtFechaHasta.setText(untilDate);
            setCalendarTime(mCalendarHasta, untilDate);
        }

        String sinceAmount = StorageHelper.getInstance().getPreferences("KEY_SINCE_AMOUNT_FILTERED");
        if (!StringHelper.isEmpty(sinceAmount)) {
            // Setting this text runs the formatting watcher, so the saved "1.234,56" form passes
            // through it again.
            mEdtMontoDesde.setText(sinceAmount);
        }

        String untilAmount = StorageHelper.getInstance().getPreferences("KEY_UNTIL_AMOUNT_FILTERED");
        if (!StringHelper.isEmpty(untilAmount)) {
            mEdtMontoHasta.setText(untilAmount);
        }

        String company = StorageHelper.getInstance().getPreferences("KEY_COMPANY_FILTERED");
        if (!StringHelper.isEmpty(company)) {
            // Labels are matched against the lists built in buildSpinners, so this must run after
            // them, which is why buildSpinners calls it last.
            setSelectionSprinnerFilter(mSpnEmpresa, mEmpresasLst, company);
        }

        String gastoCodigo = StorageHelper.getInstance().getPreferences("KEY_GASTO_CODIGO_FILTERED");
        if (!StringHelper.isEmpty(gastoCodigo)) {
            setSelectionSprinnerFilter(mSpnGastoCodigo, mGastoCodigoLst, gastoCodigo);
        }

        String puntoVenta = StorageHelper.getInstance().getPreferences("KEY_PUNTO_VENTA_FILTERED");
        String tipoGasto = StorageHelper.getInstance().getPreferences("KEY_TIPO_GASTO_FILTERED");
        if (!StringHelper.isEmpty(tipoGasto)) {
            setSelectionSprinnerFilter(mSpnTipoGasto, mTipoGastosLst, tipoGasto);
        }
        if (!StringHelper.isEmpty(puntoVenta)) {
            setSelectionSprinnerFilter(mSpnPuntoVenta, mPuntoVentaLst, puntoVenta);
        }

    }

    /**
     * Guarda el último filtro ingresado en SharedPreferences.
     */
    private void saveLastFilter() {

        // Dates are saved untrimmed while the amounts below are trimmed; an empty value deletes
        // its key rather than storing it.
        saveOrRemoveFilter("KEY_SINCE_DATE_FILTERED", mEdtFechaDesde.getText().toString());

        saveOrRemoveFilter("KEY_UNTIL_DATE_FILTERED", mEdtFechaHasta.getText().toString());

        saveOrRemoveFilter("KEY_SINCE_AMOUNT_FILTERED", mEdtMontoDesde.getText().toString().trim());

        saveOrRemoveFilter("KEY_UNTIL_AMOUNT_FILTERED", mEdtMontoHasta.getText().toString().trim());

        saveOrRemoveFilter("KEY_COMPANY_FILTERED", mSpnEmpresa.getSelectedItem().toString());

        // Expense code and point of sale guard against a spinner with no selected item, saving an
        // empty value in that case, which removes the key.
        saveOrRemoveFilter("KEY_GASTO_CODIGO_FILTERED", mSpnGastoCodigo.getSelectedItem() != null ? mSpnGastoCodigo.getSelectedItem().toString() : Constantes.EMPTY);

        saveOrRemoveFilter("KEY_PUNTO_VENTA_FILTERED", mSpnPuntoVenta.getSelectedItem() != null ? mSpnPuntoVenta.getSelectedItem().toString() : Constantes.EMPTY);

        saveOrRemoveFilter("KEY_TIPO_GASTO_FILTERED", mSpnTipoGasto.getSelectedItem().toString());

    }

    /**
     * Guarda el filtro si viene con un valor o lo remueve
     * en caso contrario.
     *
     * @param key   Clave en SharedPreferences.
     * @param value Valor del filtro.
     */
    private void saveOrRemoveFilter(String key, String value) {

        // Removing instead of saving an empty string keeps cleared fields from being restored on
        // the next opening.
        if (StringHelper.isEmpty(value)) {
            StorageHelper.getInstance().remove(key);
        } else {
            StorageHelper.getInstance().putPreferences(key, value);
        }

    }

    /**
     * Se encarga de validar los campos de la vista antes de buscar.
     *
     * @return True si es válido, false en caso contrario.
     */
    private boolean validate() {

        // Monto desde.
        double amountSince = StringHelper.isEmpty(mEdtMontoDesde.getText().toString().trim()) ? 0 :
                Double.valueOf(mEdtMontoDesde.getText().toString().replace(".", "").
                        replace(",", "."));

        // Monto hasta.
        double amountUntil = StringHelper.isEmpty(mEdtMontoHasta.getText().toString().trim()) ? 0 :
                Double.valueOf(mEdtMontoHasta.getText().toString().replace(".", "").
                        replace(",", "."));

        // Analiza montos.
        if (amountSince > 0 && amountUntil > 0 && amountSince > amountUntil) {

            DialogHelper.showTopToast(this, getString(R.string.inconsistent_amount), AlertType.WarningType.getValue());
            return false;

        }

        // Only the amount range is checked; the dates pass as they are.
        return true;

    }

    /**
     * Resetea filtros.
     */
    private void resetFilters() {

        // Borra filtros.
        StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");
        mSpnEmpresa.setSelection(0);
        mEdtFechaDesde.setText(Constantes.EMPTY);
        mEdtFechaHasta.setText(Constantes.EMPTY);
        // "0,00" passes through the formatting watcher unchanged, and being non-empty it is saved
        // by saveLastFilter rather than removed.
        mEdtMontoDesde.setText("0,00");
        mEdtMontoHasta.setText("0,00");
        mSpnGastoCodigo.setSelection(0);
        mSpnPuntoVenta.setSelection(0);
        mSpnTipoGasto.setSelection(0);

        // Saving right after the reset stores the defaults: the dates are removed and each spinner
        // stores its first label.
        saveLastFilter();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.imgDeleteFilters:
                resetFilters();
                break;

            case R.id.btnAplicar:
                // The filter is built and the screen closes only when validation passes; on
                // failure the screen stays open with the warning shown.
                if (validate()) {
                    buildFilter();
                }
                break;

        }

    }

    @Override
    public void onBackPressed() {

        // Closes without setting a result, like the close icon, so the caller receives Android's
        // default RESULT_CANCELED and no filter.
        finish();
    }

}
