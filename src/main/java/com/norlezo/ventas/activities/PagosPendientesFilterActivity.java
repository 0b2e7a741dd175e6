/*
 * Lets the user pick the sort order for pending payments and restores the last choice saved under
 * "ORDER" in StorageHelper. Apply saves the choice and returns a Filter carrying the order
 * parameter under KEY_FILTER_RESULT with RESULT_OK. Close and back finish without setting a
 * result. Clear resets the spinner to its first item and calls removePagosPendientesFilters.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlezo.ventas.R;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.Filter;

public class PagosPendientesFilterActivity extends BaseActivity {

    private Spinner mSpnOrden;
    private TextView mImgDeleteFilters;
    private ImageView mImgClose;
    private Button mBtnAplicar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pagos_pendientes_filter);

        mSpnOrden = (Spinner) findViewById(R.id.spnOrden);
        mImgDeleteFilters = (TextView) findViewById(R.id.imgDeleteFilters);
        mImgClose = (ImageView) findViewById(R.id.imgClose);
        mBtnAplicar = (Button) findViewById(R.id.btnAplicar);

        mImgClose.setOnClickListener(view -> finish());

        mImgDeleteFilters.setOnClickListener(this);
        mBtnAplicar.setOnClickListener(this);

        initialize();
    }

    private void initialize() {
        buildOrdenSpinner();
        readLastFilters();
    }

    private void buildOrdenSpinner() {

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.pagos_pendientes_orden_filter, android.R.layout.simple_spinner_dropdown_item);
        adapter.setDropDownViewResource(R.layout.simple_spinner_item);
        mSpnOrden.setAdapter(adapter);
    }

    private void saveLastFilter() {

        // Stores the displayed label, not the request parameter, because readLastFilters restores
        // the spinner by label.
        saveOrRemoveFilter("ORDER", mSpnOrden.getSelectedItem().toString());
    }

    private void readLastFilters() {

        String order = StorageHelper.getInstance().getPreferences("ORDER");

        if (!StringHelper.isEmpty(order)) {
            setSelectionSprinnerFilter(mSpnOrden, R.array.pagos_pendientes_orden_filter, order);
        }
    }

    private void saveOrRemoveFilter(String key, String value) {

        // An empty value removes the key instead of storing an empty string.
        if (StringHelper.isEmpty(value)) {
            StorageHelper.getInstance().remove(key);
        } else {
            StorageHelper.getInstance().putPreferences(key, value);
        }
    }

    private void buildFilter() {

        Filter filter = new Filter();
        Bundle bundle = new Bundle();
        Intent intent = new Intent();

        // Position 0 is the default label, meaning no order, so orden stays null.
        if (mSpnOrden.getSelectedItemPosition() != 0) {
            filter.setOrden(getOrderToFilter(mSpnOrden.getSelectedItem().toString()));
        } else {
            filter.setOrden(null);
        }

        bundle.putParcelable("KEY_FILTER_RESULT", filter);

        // At position 0 the first item's label is stored as well, since only an empty value
        // removes the key.
        saveLastFilter();

        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Maps a spinner label to its request parameter, ignoring case; an unknown label gives "".
     */
    private String getOrderToFilter(String orden) {

        String result = "";

        if (orden.compareToIgnoreCase(getResources().getString(R.string.filter_fecha_deuda)) == 0) {
            result = getResources().getString(R.string.param_fecha_deuda);
        }

        if (orden.compareToIgnoreCase(getResources().getString(R.string.filter_monto_de_deuda)) == 0) {
            result = getResources().getString(R.string.param_monto_deuda);
        }

        return result;
    }

    private void cleanFormFilters() {
        // Seleccionamos el primer ítem para mostrar el label por defecto
        mSpnOrden.setSelection(0);

        // Clears the stored filters in addition to resetting the form.
        removePagosPendientesFilters();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAplicar:
                buildFilter();
                break;
            case R.id.imgDeleteFilters:
                cleanFormFilters();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // No result is set, so the caller sees RESULT_CANCELED.
        finish();
    }
}
