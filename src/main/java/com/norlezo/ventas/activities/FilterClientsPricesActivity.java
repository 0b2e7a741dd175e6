/*
 * Lets the user choose a client (typed into an autocomplete search field) and a seller, and
 * returns them to the calling screen as a Filter. onCreate wires the views and pre-fills the
 * search field from the "KEY_CLIENT_NAME" extra. It then builds the client suggestions and the
 * seller spinner, and finally restores the last saved filters from StorageHelper, which replace
 * any pre-filled value. Two maps turn displayed labels into the values the Filter carries: the
 * client search label maps to its CUIT, and the seller label maps to its user code. Applying saves
 * the current choices and finishes with RESULT_OK; the close icon and back finish with
 * RESULT_CANCELED.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.entity.Vendedor;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.CustomEditText;
import com.norlezo.ventas.view.DrawableClickListener;
import com.norlezo.ventas.view.FilterWithSpaceAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterClientsPricesActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mImgClose;
    private Button mBtnAplicar;
    private CustomEditText mEdtSearch;
    private Spinner mSpnVendedor;
    private ArrayAdapter<String> spinnerArrayAdapter;
    /**
     * Client search label (getNombre_busquedas) to CUIT, filled only with clients that have both a
     * name and a CUIT.
     */
    private Map<String, String> mClientesToSearch;
    private Map<String, String> mVendedoresMap;
    private List<String> mVendedoresLst;
    private TextView mImgDeleteFilters;
    private String mClientName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_filter_prices);
        mImgClose = (ImageView) findViewById(R.id.imgClose);
        mEdtSearch = (CustomEditText) findViewById(R.id.edtSearch);
        mSpnVendedor = (Spinner) findViewById(R.id.spnVendedores);
        mBtnAplicar = (Button) findViewById(R.id.btnAplicar);
        mImgClose.setOnClickListener(view -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        mImgDeleteFilters = (TextView) findViewById(R.id.imgDeleteFilters);
        mImgDeleteFilters.setOnClickListener(this);
        mBtnAplicar.setOnClickListener(this);
        // This text is set before the watcher is attached on the next lines, so it never opens
        // order details; text restored later in readLastFilters does pass through the watcher.
        mClientName = getIntent().getStringExtra("KEY_CLIENT_NAME");
        if(!StringHelper.isEmpty(mClientName)){
            mEdtSearch.setText(mClientName);
        }
        builtAutoCompleteField();
        setOnTextChangeListener(mEdtSearch);
        buildSpinner();
        // Runs after the spinner is built, because it selects the saved seller by label from
        // mVendedoresLst.
        readLastFilters();
    }

    /**
     * Labels are "name (user)" with the name trimmed. For example, nombre "X " and usuario "u1"
     * give the label "X (u1)", which maps to "u1". If two sellers share a label, both appear in
     * the list but the map keeps only the later code.
     */
    private void buildSpinner(){
        mVendedoresMap = new HashMap<>();
        List<Vendedor> listVendedores = UserController.getInstance().getConfig().getVendedores();
        mVendedoresLst = new ArrayList<>();
        mVendedoresLst.add("TODOS");
        mVendedoresMap.put("TODOS","TODOS");
        if (listVendedores != null && listVendedores.size() > 0) {
            for (Vendedor vendedor : listVendedores) {
                mVendedoresLst.add(vendedor.getNombre().trim() + " (" + vendedor.getUsuario() + ")");
                mVendedoresMap.put(vendedor.getNombre().trim() + " (" + vendedor.getUsuario() + ")", vendedor.getUsuario().trim());
            }
        }
        spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_media, mVendedoresLst);
        mSpnVendedor.setAdapter(spinnerArrayAdapter);
        setDefaultSeller();
    }

    private void setDefaultSeller(){
        User user = UserController.getInstance().getUser();
        if(user.vendedor == 1){
            setSelectionSprinnerFilter(mSpnVendedor, mVendedoresLst, user.nombre + " (" + user.usuario + ")");
        }else{
            mSpnVendedor.setSelection(0);
        }
    }

    /**
     * Suggestions appear after one typed character, and picking one puts the search label into the
     * field, which buildFilter then looks up in mClientesToSearch. If no client qualifies, no
     * adapter is set and the field accepts only free text.
     */
    private void builtAutoCompleteField(){
        mClientesToSearch = new HashMap<>();
        List<Cliente> listClientes = OrderController.getInstance().getmClientes();
        if (listClientes != null && listClientes.size() > 0) {
            List<String> listClientesString = new ArrayList<>();
            for (Cliente cliente : listClientes) {
                if(cliente != null && !StringHelper.isEmpty(cliente.getNombre())){
                    if(!StringHelper.isEmpty(cliente.getCuit())){
                        mClientesToSearch.put(cliente.getNombre_busquedas(), cliente.getCuit());
                        listClientesString.add(cliente.getNombre_busquedas());
                    }
                }
            }
            if(listClientesString.size() > 0){
                FilterWithSpaceAdapter adapter = new FilterWithSpaceAdapter(this, R.layout.item_spinner_media, listClientesString);
                mEdtSearch.setThreshold(1);
                mEdtSearch.setAdapter(adapter);
            }
        }
    }

    /**
     * Shows the left close drawable only while the field holds text; tapping that drawable is
     * handled as LEFT in the click listener below.
     */
    public void showHideSearch(EditText edt){
        if(edt != null && edt.getText().toString().length() > 0){
            edt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_white, 0, 0, 0);
        }else{
            edt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    private void setOnTextChangeListener(CustomEditText edt){
        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A six-digit number is taken as an order number and opens its details
                if (edt.getText().toString().trim().length() == 6 && StringHelper.isLong(edt.getText().toString().trim())) {
                    Pedido pedido = new Pedido(Long.valueOf(edt.getText().toString().trim()).longValue());
                    showDetails(pedido, null);
                }
                showHideSearch(edt);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edt.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                switch (target) {
                    case RIGHT:
                        break;
                    // Clears the search and re-enables the field; the fall-through into default
                    // only breaks.
                    case LEFT:
                        edt.setText(Constantes.EMPTY);
                        edt.setEnabled(true);
                    default:
                        break;
                }
            }
        });
    }

    private boolean validate(){
        return true;
    }

    /**
     * The CUIT is found by exact match of the field text against the suggestion labels, so free
     * text that matches no label sends the name with a null CUIT. The filter is saved before
     * finish so the next opening restores it.
     */
    private void buildFilter(){
        Filter filter = new Filter();
        filter.setClienteNombre(mEdtSearch.getText().toString());
        filter.setCuit(mClientesToSearch.get(mEdtSearch.getText().toString()));
        filter.setVendedor(mVendedoresMap.get(mSpnVendedor.getSelectedItem().toString()));
        Intent returnIntent = new Intent();
        Bundle args = new Bundle();
        args.putParcelable("KEY_FILTER_RESULT", filter);
        saveLastFilter();
        returnIntent.putExtras(args);
        setResult(RESULT_OK,returnIntent);
        ResourcesHelper.hideKeyboard(this);
        finish();
    }

    private void readLastFilters(){
        String name = StorageHelper.getInstance().getPreferences("KEY_CLIENT_NAME_FILTERED");
        if(!StringHelper.isEmpty(name)){
            mEdtSearch.setText(name);
        }
        String seller = StorageHelper.getInstance().getPreferences("KEY_SELLER_FILTERED");
        if(!StringHelper.isEmpty(seller)){
            setSelectionSprinnerFilter(mSpnVendedor, mVendedoresLst, seller);
        }
    }

    private void saveLastFilter(){
        saveOrRemoveFilter("KEY_CLIENT_NAME_FILTERED", mEdtSearch.getText().toString());
        saveOrRemoveFilter("KEY_CLIENT_CUIT_FILTERED", mClientesToSearch.get(mEdtSearch.getText().toString()));
        // The label is stored rather than the user code, because readLastFilters reselects the
        // spinner by label.
        saveOrRemoveFilter("KEY_SELLER_FILTERED", mSpnVendedor.getSelectedItem().toString());
    }

    /**
     * A null or empty value removes the key, so a cleared field does not bring back an older saved
     * value.
     */
    private void saveOrRemoveFilter(String key, String value){
        if(StringHelper.isEmpty(value)){
            StorageHelper.getInstance().remove(key);
        }else{
            StorageHelper.getInstance().putPreferences(key, value);
        }
    }

    /**
     * The search text is cleared through setText, so the watcher runs and removes the close icon.
     * The saved entries are then handled by the inherited removeFilterClientePrecios.
     */
    private void cleanFormFilters(){
        setDefaultSeller();
        mEdtSearch.setText(Constantes.EMPTY);
        removeFilterClientePrecios();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imgDeleteFilters:
                cleanFormFilters();
                break;
            case R.id.btnAplicar:
                if(validate()){
                    buildFilter();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
