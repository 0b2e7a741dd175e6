/*
 * Shows a form for filtering purchases and returns the chosen criteria to the calling screen. In
 * onCreate the views are bound, the two amount fields get a live money formatter, and
 * buildSpinners fills the spinners from the config held by UserController. buildSpinners then
 * calls readLastFilters, which puts back the values saved by the last apply or reset. The spinner
 * lists and label-to-code maps built there are read later by readLastFilters and buildFilter.
 * Apply runs validate, then buildFilter, which saves the values to StorageHelper, returns a
 * FilterCompra and finishes. Delete clears the form and saves the cleared state.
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
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Empresa;
import com.norlezo.ventas.model.entity.FilterCompra;
import com.norlezo.ventas.model.entity.GenericType;
import com.norlezo.ventas.model.entity.TipoComprobante;
import com.norlezo.ventas.model.entity.TipoVenta;
import com.norlezo.ventas.utils.Constantes;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FilterPurchaseActivity extends BaseActivity implements View.OnClickListener {

    private Spinner mSpnTipoComprobante;
    private Spinner mSpnTipoGasto;
    private Spinner mSpnGastoCodigo;
    private Spinner mSpnPuntoVenta;
    private TextView mImgDeleteFilters;
    private Spinner mSpnEmpresa;
    private EditText mEdtFechaDesde;
    private EditText mEdtFechaHasta;
    private EditText mEdtMontoDesde;
    private EditText mEdtMontoHasta;
    private EditText mEdtCuitRazonSocial;
    private EditText mEdtNroComprobante;
    private ImageView mImgClose;
    private Button mBtnAplicar;
    /**
     * Backing dates for the two pickers, starting at the current moment. The date listener changes
     * them, and readLastFilters moves them to a saved date, so each picker reopens on the last
     * date shown.
     */
    private Calendar mCalendarDesde = Calendar.getInstance();
    private Calendar mCalendarHasta = Calendar.getInstance();

    //HashMap
    private HashMap<String, String> mGastoCodigoMap;
    /**
     * This map and mGastoCodigoMap turn a spinner label back into the code sent in the filter.
     * They stay null when the config brings no entries for that spinner, and buildFilter checks
     * for that.
     */
    private HashMap<String, String> mPuntoVentaMap;

    //List
    private List<String> mGastoCodigoLst;
    /**
     * Spinner labels in display order, with the placeholder at index 0. readLastFilters uses them
     * to find the position of a saved label.
     */
    private List<String> mTipoComprobanteLst;
    private List<String> mTipoGastosLst;
    private List<String> mPuntoVentaLst;
    private List<String> mEmpresasLst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_compra);

        mImgClose = findViewById(R.id.imgClose);
        mBtnAplicar = findViewById(R.id.btnAplicar);

        mImgClose.setOnClickListener(v -> finish());
        mSpnEmpresa = findViewById(R.id.spnEmpresa);
        mEdtFechaDesde = findViewById(R.id.edtFechaDesde);
        mEdtFechaHasta = findViewById(R.id.edtFechaHasta);
        mEdtMontoDesde = findViewById(R.id.edtMontoDesde);
        mEdtMontoHasta = findViewById(R.id.edtMontoHasta);
        mEdtCuitRazonSocial = findViewById(R.id.edtCuitRazonSocial);
        mEdtNroComprobante = findViewById(R.id.edtNroComprobante);
        mImgDeleteFilters = findViewById(R.id.imgDeleteFilters);
        mSpnTipoComprobante = findViewById(R.id.spnTipoComprobante);
        mSpnTipoGasto = findViewById(R.id.spnTipoGasto);
        mSpnGastoCodigo = findViewById(R.id.spnGastoCodigo);
        mSpnPuntoVenta = findViewById(R.id.spnPuntoVenta);

        // Dates start blank. readLastFilters, reached through buildSpinners, fills them only when
        // a saved value exists.
        mEdtFechaDesde.setText(Constantes.EMPTY);
        mEdtFechaHasta.setText(Constantes.EMPTY);
        // The formatters are attached before readLastFilters runs, so restored amounts are
        // reformatted too.
        setOnTextChangeListener(mEdtMontoDesde);
        setOnTextChangeListener(mEdtMontoHasta);

        mImgDeleteFilters.setOnClickListener(this);
        mBtnAplicar.setOnClickListener(this);

        buildSpinners();

        // The date listeners read their Calendar when clicked, so wiring them after the calendars
        // may have been restored is fine.
        initialize(mEdtFechaDesde, mCalendarDesde);
        initialize(mEdtFechaHasta, mCalendarHasta);
    }

    private void initialize(EditText editText, Calendar calendar) {
        // Stores the picked day in the shared Calendar first, so the field text and the next
        // picker opening both use it.
        DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updatePaymentDate(editText, calendar);
        };

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens on the calendar's current value, which is today or the restored saved
                // date.
                new DatePickerDialog(FilterPurchaseActivity.this, date,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /**
     * Writes the date as yyyy-MM-dd. readLastFilters gets this same text back and passes it to
     * setCalendarTime.
     */
    private void updatePaymentDate(EditText editText, Calendar calendar) {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        editText.setText(sdf.format(calendar.getTime()));
    }

    private void buildSpinners() {
        ConfigResponse configResponse = UserController.getInstance().getConfig();

        //Empresas
        if (configResponse.getEmpresas() != null && configResponse.getEmpresas().size() > 0) {
            mEmpresasLst = new ArrayList<>();
            mEmpresasLst.add("TODAS");

            for (Empresa empresa : configResponse.getEmpresas()) {
                mEmpresasLst.add(empresa.getNombre());
            }

            ArrayAdapter tipoTiposAdapter = new ArrayAdapter(this, R.layout.item_spinner_media, mEmpresasLst);
            tipoTiposAdapter.setDropDownViewResource(R.layout.item_spinner_media);
            mSpnEmpresa.setAdapter(tipoTiposAdapter);
        }

        //Tipo Comprobantes
        if (configResponse.getTipo_comprobantes() != null && configResponse.getTipo_comprobantes().size() > 0) {
            mTipoComprobanteLst = new ArrayList<>();
            mTipoComprobanteLst.add(getString(R.string.seleccione));

            for (TipoComprobante tipoComprobante : configResponse.getTipo_comprobantes()) {
                mTipoComprobanteLst.add(tipoComprobante.getCodigo());
            }

            ArrayAdapter tipoComprobanteAdapter = new ArrayAdapter(this, R.layout.item_spinner_media, mTipoComprobanteLst);
            tipoComprobanteAdapter.setDropDownViewResource(R.layout.item_spinner_media);
            mSpnTipoComprobante.setAdapter(tipoComprobanteAdapter);
        }

        //Tipo Gasto
        if (configResponse.getGastos_tipos() != null && configResponse.getGastos_tipos().size() > 0) {
            mTipoGastosLst = new ArrayList<>();
            mTipoGastosLst.add(getString(R.string.seleccione));

            for (GenericType tipoGasto : configResponse.getGastos_tipos()) {
                mTipoGastosLst.add(tipoGasto.getDescripcion());
            }

            ArrayAdapter tipoGastosAdapter = new ArrayAdapter(this, R.layout.item_spinner_media, mTipoGastosLst);
            tipoGastosAdapter.setDropDownViewResource(R.layout.item_spinner_media);
            mSpnTipoGasto.setAdapter(tipoGastosAdapter);
        }

        //Tipo Gasto Codigo
        if (configResponse.getGastos_codigos() != null && configResponse.getGastos_codigos().size() > 0) {

            mGastoCodigoMap = new HashMap<String, String>();
            mGastoCodigoLst = new ArrayList<>();
            mGastoCodigoLst.add(getString(R.string.seleccione));

            for (GenericType gastoCodigo : configResponse.getGastos_codigos()) {
                if (gastoCodigo != null && !StringHelper.isEmpty(gastoCodigo.getDescripcion())) {
                    // The label is the code, " - ", then the trimmed, upper-cased description, for
                    // example code 12 and " nafta " give "12 - NAFTA". Entries that are null or
                    // have an empty description are skipped. If two labels are the same, the list
                    // shows both but the map keeps the last code.
                    mGastoCodigoMap.put(gastoCodigo.getCodigo() + " - " + gastoCodigo.getDescripcion().trim().toUpperCase(), gastoCodigo.getCodigo());
                    mGastoCodigoLst.add(gastoCodigo.getCodigo() + " - " + gastoCodigo.getDescripcion().trim().toUpperCase());
                }
            }

            ArrayAdapter gastoCodigoAdapter = new ArrayAdapter(this, R.layout.item_spinner_media, mGastoCodigoLst);
            gastoCodigoAdapter.setDropDownViewResource(R.layout.item_spinner_media);
            mSpnGastoCodigo.setAdapter(gastoCodigoAdapter);
        }

        //Punto Venta
        if (configResponse.getCompras_usuarios() != null && configResponse.getCompras_usuarios().size() > 0) {

            mPuntoVentaMap = new HashMap<String, String>();
            mPuntoVentaLst = new ArrayList<>();
            mPuntoVentaMap.put("TODOS","TODOS");
            mPuntoVentaLst.add("TODOS");

            for (TipoVenta puntoVenta : configResponse.getCompras_usuarios()) {
                // The map is keyed by title. Two entries with the same title keep the code of the
                // later one.
                mPuntoVentaMap.put(puntoVenta.getTitulo(), puntoVenta.getCodigo());
                mPuntoVentaLst.add(puntoVenta.getTitulo());
            }

            ArrayAdapter puntoVentaAdapter = new ArrayAdapter(this, R.layout.item_spinner_media, mPuntoVentaLst);
            puntoVentaAdapter.setDropDownViewResource(R.layout.item_spinner_media);
            mSpnPuntoVenta.setAdapter(puntoVentaAdapter);
        }

        // Runs after every adapter is set, so saved selections can be found among the spinner
        // items.
        readLastFilters();
    }

    /**
     * Keeps the field as an amount with two decimals, using "." for thousands and "," for
     * decimals.
     */
    private void setOnTextChangeListener(final EditText edt) {
        edt.addTextChangedListener(new TextWatcher() {
            private String current = "";

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // If the text is cleared, it becomes "0,00". That setText calls this watcher again
                // while it is still attached, and the inner call formats "0,00" and stores it in
                // current.
                if (StringHelper.isEmpty(edt.getText().toString())) edt.setText("0,00");
                else {
                    // Skips text that equals the last formatted output.
                    if (!s.toString().equals(current)) {
                        // The watcher is removed during setText so the formatted text does not
                        // trigger another round. It is added back at the end.
                        edt.removeTextChangedListener(this);

                        // Strips "$", ",", "." and whitespace, so every digit typed counts as a
                        // hundredth. For example "1.234,5" becomes 12345, which gives 123.45 after
                        // the division.
                        double parsed = Double.parseDouble(s.toString().replaceAll("[$,.\\s]", ""));
                        // The Canadian currency format gives "$" grouping with "," and decimals
                        // with "."; for example 123456.78 becomes "$123,456.78".
                        String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100));
                        formatted = formatted.replace("$", "");
                        formatted = formatted.replace("\u20ac", "");
                        // These three replaces swap the separators using "%" as a placeholder:
                        // "123,456.78" becomes "123%456.78", then "123%456,78", then "123.456,78".
                        formatted = formatted.replace(",", "%");
                        formatted = formatted.replace(".", ",");
                        formatted = formatted.replace("%", ".");
                        current = formatted;
                        edt.setText(current);
                        // Puts the cursor at the end so typing continues to add digits on the
                        // right.
                        edt.setSelection(formatted.length());
                        edt.addTextChangedListener(this);
                    }
                }
            }
        });
    }

    public void showHideSearch(EditText mSearchView) {

        // Despite its name, isEmpty is true when the field holds text.
        boolean isEmpty = mSearchView != null && mSearchView.getText().toString().length() > 0;
        if (isEmpty) {
            mSearchView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_white, 0, 0, 0);
        } else {
            mSearchView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Construye el objeto FilterCompra con los filtros seleccionados en pantalla.
     */

    private void buildFilter() {
        // Amounts are changed back to plain decimals: "123.456,78" drops "." to give "123456,78",
        // then "," becomes "." to give "123456.78".
        FilterCompra filter = new FilterCompra();
        filter.setFecha_desde(mEdtFechaDesde.getText().toString().trim());
        filter.setFecha_hasta(mEdtFechaHasta.getText().toString().trim());
        filter.setMonto_desde(mEdtMontoDesde.getText().toString().replace(".", "").replace(",", "."));
        filter.setMonto_hasta(mEdtMontoHasta.getText().toString().replace(".", "").replace(",", "."));

        if (!StringHelper.isEmpty(mEdtCuitRazonSocial.getText().toString().trim())) {
            // An 11-character value that StringHelper.isLong accepts is sent as the CUIT. Any
            // other non-empty text is sent as the razon social. Blank input sets neither.
            if(StringHelper.isLong(mEdtCuitRazonSocial.getText().toString().trim()) && mEdtCuitRazonSocial.getText().toString().trim().length() == 11){
                filter.setCuit(mEdtCuitRazonSocial.getText().toString().trim());
            }else{
                filter.setRazonSocial(mEdtCuitRazonSocial.getText().toString().trim());
            }
        }
        
        // The empresa, tipo comprobante and tipo gasto fields get the shown label, including the
        // placeholder when nothing was picked.
        filter.setEmpresa(mSpnEmpresa.getSelectedItem().toString());
        filter.setTipo_comprobante(mSpnTipoComprobante.getSelectedItem().toString());
        filter.setNumero_comprobante(mEdtNroComprobante.getText().toString().trim());
        // When the placeholder is selected, its label is not in the map, so get returns null and
        // no gasto codigo is sent.
        filter.setGasto_codigo(mGastoCodigoMap != null ? mGastoCodigoMap.get(mSpnGastoCodigo.getSelectedItem().toString()) : null);
        filter.setTipo_gasto(mSpnTipoGasto.getSelectedItem().toString());
        filter.setPunto_venta(mPuntoVentaMap != null ? mPuntoVentaMap.get(mSpnPuntoVenta.getSelectedItem().toString()) : null);

        // Values are saved before the result is returned, so the next opening of this screen shows
        // the same filter.
        saveLastFilter();

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The caller reads the FilterCompra from its activity result under this key. Closing or
        // going back never calls setResult, so no filter is returned.
        bundle.putParcelable("KEY_FILTER_RESULT", filter);
        intent.putExtras(bundle);

        setResult(RESULT_OK, intent);
        finish();
    }

    private void readLastFilters() {
        //FechaDesde
        String dateSinceFilterd = StorageHelper.getInstance().
                getPreferences("KEY_SINCE_DATE_FILTERED");

        // Each block below restores a value only when one was saved. Empty values are removed on
        // save, so a missing key leaves the field at its default.
        if (!StringHelper.isEmpty(dateSinceFilterd)) {
            mEdtFechaDesde.setText(dateSinceFilterd);
            // Moves the picker's Calendar to the saved date as well as the text, so the picker
            // opens on that date.
            setCalendarTime(mCalendarDesde, dateSinceFilterd);
        }

        //FechaHasta
        String dateUntilFiltered = StorageHelper.getInstance().
                getPreferences("KEY_UNTIL_DATE_FILTERED");

        if (!StringHelper.isEmpty(dateUntilFiltered)) {
            mEdtFechaHasta.setText(dateUntilFiltered);
            setCalendarTime(mCalendarHasta, dateUntilFiltered);
        }

        //Rango Monto Desde
        String amountSinceFiltered = StorageHelper.getInstance().getPreferences("KEY_SINCE_AMOUNT_FILTERED");
        if (!StringHelper.isEmpty(amountSinceFiltered)) {
            mEdtMontoDesde.setText(amountSinceFiltered);
        }

        //Rango Monto Hasta
        String amountUntilFiltered = StorageHelper.getInstance().getPreferences("KEY_UNTIL_AMOUNT_FILTERED");
        if (!StringHelper.isEmpty(amountUntilFiltered)) {
            mEdtMontoHasta.setText(amountUntilFiltered);
        }

        // Nombre Empresa
        String company = StorageHelper.getInstance().getPreferences("KEY_COMPANY_FILTERED");
        // setSelectionSprinnerFilter gets the spinner, its label list and the saved label. A
        // spinner is matched by its label, not its index, so the label must still be in the
        // current config.
        if (!StringHelper.isEmpty(company)) setSelectionSprinnerFilter(mSpnEmpresa, mEmpresasLst, company);

        // CUIT / Razon Social
        String cuitRazonSocial = StorageHelper.getInstance().getPreferences("KEY_CUIT_RAZON_SOCIAL_FILTERED");
        if(!StringHelper.isEmpty(cuitRazonSocial)){
            mEdtCuitRazonSocial.setText(cuitRazonSocial);
        }

        // Tipo Comprobante
        String tipoComprobante = StorageHelper.getInstance().getPreferences("KEY_TIPO_COMPROBANTE_FILTERED");
        if (!StringHelper.isEmpty(tipoComprobante)) setSelectionSprinnerFilter(mSpnTipoComprobante, mTipoComprobanteLst, tipoComprobante);

        //Numero Comprobante
        String nroComprobante = StorageHelper.getInstance().getPreferences("KEY_NRO_COMRPOBANTE_FILTERED");
        if (!StringHelper.isEmpty(nroComprobante)) {
            mEdtNroComprobante.setText(nroComprobante);
        }

        //Tipo Gasto
        String tipoGasto = StorageHelper.getInstance().getPreferences("KEY_TIPO_GASTO_FILTERED");
        if (!StringHelper.isEmpty(tipoGasto)) setSelectionSprinnerFilter(mSpnTipoGasto, mTipoGastosLst, tipoGasto);

        //Codigo Gasto
        String gastoCodigo = StorageHelper.getInstance().getPreferences("KEY_GASTO_CODIGO_FILTERED");
        if (!StringHelper.isEmpty(gastoCodigo)) setSelectionSprinnerFilter(mSpnGastoCodigo, mGastoCodigoLst, gastoCodigo);

        //Punto Venta
        String puntoVenta = StorageHelper.getInstance().getPreferences("KEY_PUNTO_VENTA_FILTERED");
        if (!StringHelper.isEmpty(puntoVenta)) setSelectionSprinnerFilter(mSpnPuntoVenta, mPuntoVentaLst, puntoVenta);
    }

    /**
     * Saves the text that is shown, not the converted filter values. Amounts are saved in
     * "1.234,56" form and spinners as labels, which readLastFilters can put straight back.
     */
    private void saveLastFilter() {
        saveOrRemoveFilter("KEY_SINCE_DATE_FILTERED", mEdtFechaDesde.getText().toString());
        saveOrRemoveFilter("KEY_UNTIL_DATE_FILTERED", mEdtFechaHasta.getText().toString());
        saveOrRemoveFilter("KEY_SINCE_AMOUNT_FILTERED", mEdtMontoDesde.getText().toString().trim());
        saveOrRemoveFilter("KEY_UNTIL_AMOUNT_FILTERED", mEdtMontoHasta.getText().toString().trim());
        saveOrRemoveFilter("KEY_COMPANY_FILTERED", mSpnEmpresa.getSelectedItem().toString());
        saveOrRemoveFilter("KEY_CUIT_RAZON_SOCIAL_FILTERED", mEdtCuitRazonSocial.getText().toString().trim());
        saveOrRemoveFilter("KEY_TIPO_COMPROBANTE_FILTERED", mSpnTipoComprobante.getSelectedItem().toString());
        saveOrRemoveFilter("KEY_NRO_COMRPOBANTE_FILTERED", mEdtNroComprobante.getText().toString().trim());
        saveOrRemoveFilter("KEY_TIPO_GASTO_FILTERED", mSpnTipoGasto.getSelectedItem().toString());
        // These two check for a null selection before calling toString and save an empty value
        // instead, which removes the key.
        saveOrRemoveFilter("KEY_GASTO_CODIGO_FILTERED", mSpnGastoCodigo.getSelectedItem() != null ? mSpnGastoCodigo.getSelectedItem().toString() : Constantes.EMPTY);
        saveOrRemoveFilter("KEY_PUNTO_VENTA_FILTERED", mSpnPuntoVenta.getSelectedItem() != null ? mSpnPuntoVenta.getSelectedItem().toString() : Constantes.EMPTY);
    }

    private void saveOrRemoveFilter(String preference, String value) {
        // An empty value deletes the key instead of saving "", so readLastFilters sees it as
        // unset.
        if (StringHelper.isEmpty(value)) StorageHelper.getInstance().remove(preference);
        else StorageHelper.getInstance().putPreferences(preference, value);
    }

    /**
     * Valida que el monto desde no supere al monto hasta.
     */
    private boolean validate() {

        //Monto Desde - Monto Hasta
        double montoDesde = Double.valueOf(mEdtMontoDesde.getText().toString().replace(".", "").replace(",", "."));
        // Both fields always hold formatted amounts like "1.234,56", which become 1234.56 here.
        double montoHasta = Double.valueOf(mEdtMontoHasta.getText().toString().replace(".", "").replace(",", "."));

        // A bound of 0 means no limit, so the order check runs only when both are positive. For
        // example, 500,00 to 100,00 fails, but 500,00 to 0,00 passes.
        if (montoDesde > 0 && montoHasta > 0 && montoDesde > montoHasta) {
            DialogHelper.showTopToast(this, getString(R.string.inconsistent_amount),
                    AlertType.WarningType.getValue());
            return false;
        }
        return true;
    }

    /**
     * Limpia los filtros en pantalla y actualiza los guardados en sharedPreferences.
     */
    private void resetFilters() {
        StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");

        //Limpio Campos
        mSpnEmpresa.setSelection(0);
        // Blank dates are removed from storage by saveLastFilter. The Calendars keep their last
        // value, so the pickers still open on that date.
        mEdtFechaDesde.setText(Constantes.EMPTY);
        mEdtFechaHasta.setText(Constantes.EMPTY);
        // Setting "0,00" goes through the amount watcher, which keeps it as "0,00".
        mEdtMontoDesde.setText("0,00");
        mEdtMontoHasta.setText("0,00");
        mEdtCuitRazonSocial.setText(Constantes.EMPTY);
        // At index 0 the spinners show their placeholders. Those labels are not empty, so
        // saveLastFilter stores them rather than removing the keys.
        mSpnGastoCodigo.setSelection(0);
        mSpnPuntoVenta.setSelection(0);
        mSpnTipoComprobante.setSelection(0);
        mSpnTipoGasto.setSelection(0);
        mEdtNroComprobante.setText(Constantes.EMPTY);

        // Saves the cleared form right away, so the reset still holds if the user then closes
        // without applying.
        saveLastFilter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAplicar:
                // The filter is built and returned only when the amount range is valid. Otherwise
                // the screen stays open with the warning shown.
                if (validate()) {
                    buildFilter();
                }
                break;
            case R.id.imgDeleteFilters:
                resetFilters();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes without a result, like the close icon, so the caller gets no new filter.
        finish();
    }
}
