/*
 * Lets the user filter cheque payments by bank, series, drawer CUIT and quote, and returns the
 * choices as a FilterCheque. onCreate connects the controls and loads the bank spinner from
 * UserController; with no banks it shows a message and closes. Apply copies the trimmed text
 * fields and the selected bank label into the filter, returns it under "KEY_FILTER_RESULT" with
 * RESULT_OK and finishes. The delete control resets the form in place, while close and back finish
 * with RESULT_CANCELED.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.BancosResponse;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.FilterCheque;
import com.norlezo.ventas.utils.Constantes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterPagosChequeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mImgClose;
    private Spinner mSpnBanco;
    private EditText mEdtSerie;
    private EditText mEdtCuitLibrador;
    private EditText mEdtCotizacion;
    private Button mBtnAplicar;
    private TextView mImgDeleteFilters;
    private List<String> mBancosList;
    private ArrayAdapter<String> spinnerArrayAdapter;
    private Map<String, String> mBancosMap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_pagos_cheque);

        mImgClose = (ImageView)findViewById(R.id.imgClose);

        mSpnBanco = (Spinner)findViewById(R.id.spnBanco);
        mEdtSerie = (EditText)findViewById(R.id.edtSerie);
        mEdtCuitLibrador = (EditText)findViewById(R.id.edtCuitLibrador);
        mEdtCotizacion = (EditText)findViewById(R.id.edtCotizacion);

        mBtnAplicar = (Button)findViewById(R.id.btnAplicar);

        mImgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        mImgDeleteFilters = (TextView)findViewById(R.id.imgDeleteFilters);
        mImgDeleteFilters.setOnClickListener(this);

        mBtnAplicar.setOnClickListener(this);

        buildBanks();
        readLastFilters();
    }

    /**
     * Builds the bank spinner only when the response holds at least one bank.
     */
    private void buildBanks(){
        BancosResponse response = UserController.getInstance().getBanks();
        if(response != null && response.getBancos() != null && response.getBancos().size() > 0){
            mBancosList = new ArrayList<>();
            mBancosList.add("TODOS");
            // The spinner shows whatever normalizeBankArray returns for a copy of the response's
            // bank list.
            mBancosList = normalizeBankArray(new ArrayList<>(response.getBancos()));

            spinnerArrayAdapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_dropdown_item, mBancosList);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.item_spinner);
            mSpnBanco.setAdapter(spinnerArrayAdapter);
            readLastFilters();
        }else{
            // With no banks, shows the no_banks message and finishes without calling setResult.
            Toast.makeText(getApplicationContext(), getString(R.string.no_banks), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /***
     * Build the filter
     */
    private void buildFilter() {
        // Text fields are trimmed, and the bank is sent as the selected label exactly as shown in
        // the spinner.
        FilterCheque filter = new FilterCheque();
        filter.setCuit(mEdtCuitLibrador.getText().toString().trim());
        filter.setSerie(mEdtSerie.getText().toString().trim());
        filter.setBanco(mSpnBanco.getSelectedItem().toString());
        filter.setCotizacion(mEdtCotizacion.getText().toString().trim());

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Same result key as FilterPagosActivity, so a caller reads both filters the same way.
        bundle.putParcelable("KEY_FILTER_RESULT", filter);
        saveLastFilter();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void readLastFilters() {
    }

    private void saveLastFilter() {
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
        // Puts the bank spinner back on its first entry and empties the three text fields, then
        // calls removeFilters; the stored client-name key is removed first.
        StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");
        mSpnBanco.setSelection(0);
        mEdtSerie.setText(Constantes.EMPTY);
        mEdtCuitLibrador.setText(Constantes.EMPTY);
        mEdtCotizacion.setText(Constantes.EMPTY);

        removeFilters();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Apply builds and returns the filter, while delete only resets the form and keeps the
            // screen open.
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
