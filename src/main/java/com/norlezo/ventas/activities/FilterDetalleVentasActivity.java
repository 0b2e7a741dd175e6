/*
 * Filter screen for sales detail, with a period (the current month and the 12 before it), a
 * product category, a seller, a code search, and optional from and to dates. onCreate builds the
 * three spinners, attaches a date picker to each date field with its own Calendar, and then calls
 * readLastFilters. That method restores the saved choices, and for spinners it does so by
 * replacing their adapters through setSelectionSprinner. Applying builds a
 * FilterVentaProductoDetalle from the form and maps spinner labels back to ids or user codes
 * through mStockMap and mVendedoresMap. It then saves every field with StorageHelper and finishes
 * with RESULT_OK.
 */
package com.norlezo.ventas.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.FilterVentaProductoDetalle;
import com.norlezo.ventas.model.entity.ProductosCategoria;
import com.norlezo.ventas.model.entity.Vendedor;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.CustomEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterDetalleVentasActivity extends BaseActivity {

    private ImageView mImgClose, mImgCloseDesde, mImgCloseHasta;
    private Button mBtnAplicar;
    private CustomEditText mEdtFechaDesde, mEdtFechaHasta;
    private Spinner mSpnPeriodo, mSpnCategorie, mSpnVendedores;
    private Calendar mCalendar;
    /**
     * Each date field keeps its own Calendar, so a picker reopens on the date last chosen or
     * restored for that field.
     */
    private Calendar mCalendarDesde = Calendar.getInstance();
    private Calendar mCalendarHasta = Calendar.getInstance();
    /**
     * Category label to category id. Labels of subcategories include their three-space indent, so
     * the key must match the displayed text exactly.
     */
    private Map<String, String> mStockMap;
    private List<String> mProductosCategoriasString, mPeriodArray, mVendedoresList = new ArrayList<>();
    private TextView mImgDeleteFilters;
    private CustomEditText mEdtSearch;
    /**
     * Trimmed seller name to its Vendedor. It stays null when the config has no sellers, while
     * mVendedoresList is then an empty list.
     */
    private HashMap<String, Vendedor> mVendedoresMap;
    private boolean userIsInteracting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_detalle_ventas);
        mImgClose = (ImageView) findViewById(R.id.imgClose);
        mBtnAplicar = (Button) findViewById(R.id.btnAplicar);
        mSpnPeriodo = (Spinner) findViewById(R.id.spnPeriodo);
        mSpnCategorie = (Spinner) findViewById(R.id.spnCategorie);
        mImgDeleteFilters = (TextView) findViewById(R.id.imgDeleteFilters);
        mEdtFechaDesde = (CustomEditText) findViewById(R.id.edtFechaDesde);
        mEdtFechaHasta = (CustomEditText) findViewById(R.id.edtFechaHasta);
        mEdtFechaDesde.setText(Constantes.EMPTY);
        mEdtFechaHasta.setText(Constantes.EMPTY);
        mEdtSearch = (CustomEditText) findViewById(R.id.edtSearch);
        mImgCloseDesde = (ImageView) findViewById(R.id.imgCloseDesde);
        mImgCloseHasta = (ImageView) findViewById(R.id.imgCloseHasta);
        mSpnVendedores = (Spinner) findViewById(R.id.spnVendedores);
        mImgDeleteFilters.setOnClickListener(this);
        mBtnAplicar.setOnClickListener(this);
        mImgCloseDesde.setOnClickListener(this);
        mImgCloseHasta.setOnClickListener(this);
        mImgClose.setOnClickListener(view -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        buildPeriodoSpinner();
        buildCategoriesSpinner();
        buildVendedoresSpinner();
        initialize(mEdtFechaDesde, mCalendarDesde);
        initialize(mEdtFechaHasta, mCalendarHasta);
        readLastFilters();
    }

    /**
     * DatePicker months are zero-based, just as Calendar.MONTH is, so they are stored unchanged.
     * The dialog opens on the Calendar's current value, which is today unless a saved date was
     * restored into it.
     */
    private void initialize(EditText edt, Calendar calendar) {
        DatePickerDialog.OnDateSetListener datePickerDialog = (datePicker, year, month, day) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            updatePaymentDate(edt, calendar);
        };
        edt.setOnClickListener(view -> new DatePickerDialog(FilterDetalleVentasActivity.this, datePickerDialog,
                calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show());
    }

    private void setFocusChangeListener(EditText editText) {
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                new android.os.Handler().postDelayed(scrollDown(editText), 500L);
            }
        });
    }

    private Runnable scrollDown(EditText editText) {
        return () -> {
            editText.setOnFocusChangeListener(null);
            editText.requestFocus();
            setFocusChangeListener(editText);
        };
    }

    /**
     * Writes dates as yyyy-MM-dd; buildFilter sends this text unchanged apart from trimming.
     */
    private void updatePaymentDate(EditText edt, Calendar calendar) {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        edt.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Each label is "year-MM" with the month zero-padded, taken before the counter steps back a
     * month. A year rolls back when the month passes below 1. For example, month 1 of year Y gives
     * "Y-01" and then "(Y-1)-12". Thirteen entries are made, newest first, so position 0 is the
     * current month.
     */
    private void buildPeriodoSpinner() {
        mCalendar = Calendar.getInstance();
        mPeriodArray = new ArrayList<>();
        int selectedMonth = Integer.parseInt((new SimpleDateFormat("MM")).format(mCalendar.getTime()));
        int selectedYear = Integer.parseInt((new SimpleDateFormat("yyyy")).format(mCalendar.getTime()));
        for (int position = 0; position < 13; position++) {
            String dateAux = selectedYear + "-" + String.format("%02d", selectedMonth);
            if (selectedMonth - 1 == 0) {
                selectedMonth = 12;
                selectedYear--;
            } else {
                selectedMonth = selectedMonth - 1;
            }
            mPeriodArray.add(dateAux);
        }
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_media, mPeriodArray);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.item_spinner_media);
        mSpnPeriodo.setAdapter(spinnerArrayAdapter);
        mSpnPeriodo.setSelection(0);
    }

    private void buildCategoriesSpinner() {
        ArrayAdapter<String> spinnerArrayAdapter = null;
        mStockMap = new HashMap<>();
        List<ProductosCategoria> listCategories = UserController.getInstance().getConfig().getProductos_categorias();
        // Users whose solo_herrajes permission is "1" see only the hardware category list, copied
        // into a new list. If that list is null, the spinner gets no adapter.
        if (UserController.getInstance().getUserPermission().getSolo_herrajes().compareTo("1") == 0) {
            List<ProductosCategoria> herrajes = UserController.getInstance().getConfig().getProductos_categorias_herrajes();
            listCategories = herrajes != null ? new ArrayList<>(herrajes) : null;
        }
        if (listCategories != null && listCategories.size() > 0) {
            mProductosCategoriasString = new ArrayList<>();
            mStockMap.put("TODOS", "TODOS");
            mProductosCategoriasString.add("TODOS");
            for (int i = 0; i < listCategories.size(); i++) {
                if (listCategories.get(i) != null) {
                    if (!StringHelper.isEmpty(listCategories.get(i).getNombre()) && !StringHelper.isEmpty(listCategories.get(i).getId())) {
                        String category = listCategories.get(i).getNombre();
                        // Subcategories are indented under their parent
                        if (!listCategories.get(i).equals(listCategories.get(0))) {
                            if (!StringHelper.isEmpty(listCategories.get(i).getParent()) && Integer.valueOf(listCategories.get(i).getParent()).intValue() > 0) {
                                category = "   " + category;
                            }
                        }
                        mStockMap.put(category, listCategories.get(i).getId());
                        mProductosCategoriasString.add(category);
                    }
                }
            }
            if (mProductosCategoriasString != null && mProductosCategoriasString.size() > 0) {
                spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_media, mProductosCategoriasString);
                spinnerArrayAdapter.setDropDownViewResource(R.layout.item_spinner_media);
                mSpnCategorie.setAdapter(spinnerArrayAdapter);
                mSpnCategorie.setSelection(0);
            }
        }
    }

    private void buildVendedoresSpinner() {
        ConfigResponse mConfig = UserController.getInstance().getConfig();
        if (mConfig != null && mConfig.getVendedores() != null && mConfig.getVendedores().size() > 0) {
            mVendedoresMap = new HashMap<>();
            mVendedoresList.add("TODOS");
            for (Vendedor vendedor : mConfig.getVendedores()) {
                if (vendedor != null) {
                    if (!StringHelper.isEmpty(vendedor.getNombre())) {
                        mVendedoresMap.put(vendedor.getNombre().trim(), vendedor);
                        mVendedoresList.add(vendedor.getNombre().trim());
                    }
                }
            }
            ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(getBaseContext(), R.layout.item_spinner_media, mVendedoresList);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
            mSpnVendedores.setAdapter(spinnerArrayAdapter);
            if (!userIsInteracting) {
                mSpnVendedores.setSelection(0);
            }
        }
    }

    /**
     * Each restore is skipped when its key is missing or empty, leaving the defaults set by the
     * build methods. Saved dates are also written into their Calendars, so each picker opens on
     * the saved day.
     */
    private void readLastFilters() {
        String period = StorageHelper.getInstance().getPreferences("KEY_PERIOD_FILTERED");
        if (!StringHelper.isEmpty(period)) {
            setSelectionSprinner(mSpnPeriodo, mPeriodArray, period, R.layout.item_spinner_media, android.R.layout.simple_spinner_item);
        }
        String categorie = StorageHelper.getInstance().getPreferences("KEY_CATEGORIE_FILTERED");
        if (!StringHelper.isEmpty(categorie)) {
            setSelectionSprinner(mSpnCategorie, mProductosCategoriasString, categorie, R.layout.item_spinner_media
                    , android.R.layout.simple_spinner_item);
        }
        String codigo_unico = StorageHelper.getInstance().getPreferences("KEY_CODIGO_UNICO");
        if (!StringHelper.isEmpty(codigo_unico)) {
            mEdtSearch.setText(codigo_unico);
        }
        String fecha_desde = StorageHelper.getInstance().getPreferences("KEY_SINCE_DATE_FILTERED");
        if (!StringHelper.isEmpty(fecha_desde)) {
            mEdtFechaDesde.setText(fecha_desde);
            setCalendarTime(mCalendarDesde, fecha_desde);
        }
        String fecha_hasta = StorageHelper.getInstance().getPreferences("KEY_UNTIL_DATE_FILTERED");
        if (!StringHelper.isEmpty(fecha_hasta)) {
            mEdtFechaHasta.setText(fecha_hasta);
            setCalendarTime(mCalendarHasta, fecha_hasta);
        }
        String vendedores = StorageHelper.getInstance().getPreferences("KEY_SELLER_FILTERED");
        if (!StringHelper.isEmpty(vendedores)) {
            setSelectionSprinner(mSpnVendedores, mVendedoresList, vendedores, R.layout.item_spinner_media
                    , android.R.layout.simple_spinner_item);
        }
    }

    @Override
    public void setSelectionSprinner(Spinner spinner, List<String> list, String valueToSelect, int selectView, int dropDownView){
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(this, selectView, list);
        spinnerArrayAdapter.setDropDownViewResource(dropDownView);
        spinner.setAdapter(spinnerArrayAdapter);
        if(valueToSelect != null){
            spinner.setSelection(Math.max(0, spinnerArrayAdapter.getPosition(valueToSelect)));
        }
    }

    private void saveLastFilter() {
        saveOrRemoveFilter("KEY_PERIOD_FILTERED", mSpnPeriodo.getSelectedItem().toString());
        // These spinners may have no adapter when their source lists are empty, so a null
        // selection is passed through and removes the key.
        saveOrRemoveFilter("KEY_CATEGORIE_FILTERED", mSpnCategorie.getSelectedItem() != null ? mSpnCategorie.getSelectedItem().toString() : null);
        saveOrRemoveFilter("KEY_CODIGO_UNICO", mEdtSearch.getText().toString());
        saveOrRemoveFilter("KEY_SINCE_DATE_FILTERED", mEdtFechaDesde.getText().toString());
        saveOrRemoveFilter("KEY_UNTIL_DATE_FILTERED", mEdtFechaHasta.getText().toString());
        saveOrRemoveFilter("KEY_SELLER_FILTERED", mSpnVendedores.getSelectedItem() != null ? mSpnVendedores.getSelectedItem().toString() : null);
    }

    private void saveOrRemoveFilter(String key, String value) {
        if (StringHelper.isEmpty(value)) {
            StorageHelper.getInstance().remove(key);
        } else {
            StorageHelper.getInstance().putPreferences(key, value);
        }
    }

    private void buildFilter() {
        FilterVentaProductoDetalle filter = new FilterVentaProductoDetalle();
        // Both branches send a period, so it always holds one of the thirteen labels and defaults
        // to the current month.
        if (mSpnPeriodo.getSelectedItemPosition() != 0) {
            filter.setPeriodo(mSpnPeriodo.getSelectedItem().toString());
        } else {
            filter.setPeriodo(mSpnPeriodo.getItemAtPosition(0).toString());
        }
        if (mSpnCategorie.getSelectedItemPosition() > 0) {
            filter.setCategoria(mStockMap.get(mSpnCategorie.getSelectedItem().toString()));
        } else {
            filter.setCategoria(null);
        }
        if (mSpnVendedores.getSelectedItem() == null || mSpnVendedores.getSelectedItem().toString().compareTo("TODOS") == 0) {
            filter.setVendedor(null);
        } else {
            // The map is keyed by the displayed trimmed name, and the filter receives that
            // seller's user code.
            filter.setVendedor(mVendedoresMap.get(mSpnVendedores.getSelectedItem().toString()).getUsuario());
        }
        if (!StringHelper.isEmpty(mEdtSearch.getText().toString())) {
            filter.setCodigo_unico(mEdtSearch.getText().toString());
        }
        // The dates are sent as trimmed text, so an unset date arrives as an empty string, not
        // null. The code search, by contrast, is only set when it is non-empty.
        filter.setFecha_desde(mEdtFechaDesde.getText().toString().trim());
        filter.setFecha_hasta(mEdtFechaHasta.getText().toString().trim());
        saveLastFilter();
        Intent returnIntent = new Intent();
        Bundle args = new Bundle();
        args.putParcelable("KEY_FILTER_RESULT", filter);
        returnIntent.putExtras(args);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private void cleanFormFilters() {
        mSpnPeriodo.setSelection(0);
        mSpnCategorie.setSelection(0);
        mEdtSearch.setText(Constantes.EMPTY);
        mEdtFechaDesde.setText(Constantes.EMPTY);
        mEdtFechaHasta.setText(Constantes.EMPTY);
        removeFilterVentaDetalle();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgDeleteFilters:
                cleanFormFilters();
                break;
            case R.id.btnAplicar:
                buildFilter();
                break;
            // Only the text is cleared; the field's Calendar keeps its date, so the picker reopens
            // on it.
            case R.id.imgCloseDesde:
                mEdtFechaDesde.setText(Constantes.EMPTY);
                break;
            case R.id.imgCloseHasta:
                mEdtFechaHasta.setText(Constantes.EMPTY);
                break;
            default:
                break;
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        userIsInteracting = true;
    }
}
