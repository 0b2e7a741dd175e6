/*
 * Shows a filter screen for a product price list and returns the chosen filter to the calling
 * activity. The product type passed in the intent picks which product groups from the user
 * configuration become a two-column grid of checkboxes. Each checkbox is paired with its group in
 * an index-keyed array, and that array is the one source for loading, saving, resetting and
 * reading the selections. The product code and the two flags are restored from preferences on
 * creation and stored again on reset or apply. Apply packs everything into a parcelable filter and
 * finishes with RESULT_OK.
 */
package com.norlezo.ventas.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Pair;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlezo.ventas.R;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Filter;
import com.norlezo.ventas.model.entity.ProductoGrupo;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.CustomEditText;

import java.util.ArrayList;
import java.util.List;

public class FilterPricesListActivity extends BaseActivity implements View.OnClickListener{
    private ImageView mImgClose;
    private Button mBtnAplicar;
    private TextView mImgDeleteFilters;
    private CustomEditText mEdtCodProduct;
    private CheckBox mChkSoloStock,mChkDisc;
    private LinearLayout mLinearGroups;
    private String mProductType;
    /**
     * Key is the group's position in the configured list, so iterating with valueAt visits groups
     * in list order; the pair holds the checkbox for state and the group for its name and id.
     */
    private SparseArray<Pair<CheckBox, ProductoGrupo>> checkBoxTextViewPairs = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_prices_list_herrajes);
        mImgClose =  findViewById(R.id.imgClose);
        mBtnAplicar = findViewById(R.id.btnAplicar);
        mImgClose.setOnClickListener(view -> finish());

        mImgDeleteFilters = findViewById(R.id.imgDeleteFilters);
        mEdtCodProduct = findViewById(R.id.edtCodProduct);
        mChkSoloStock = findViewById(R.id.chkSoloStock);
        mChkDisc = findViewById(R.id.chkDisc);
        mLinearGroups = findViewById(R.id.linearGroups);

        mImgDeleteFilters.setOnClickListener(this);
        mBtnAplicar.setOnClickListener(this);

        // The extra is expected to be set, since showProductList compares it straight away.
        mProductType = getIntent().getStringExtra("tipo producto");
        // The grid must exist before readLastFilters, because loadCheckBoxStates only touches
        // checkboxes already stored in the pair array.
        showProductList();
        readLastFilters();

        //add button delete search in code product
        mEdtCodProduct.setDrawableClickListener(target -> {
            switch (target) {
                case RIGHT:
                    // Clearing the text and then calling enableClearSearch removes the close icon,
                    // as the field is now empty.
                    mEdtCodProduct.setText(Constantes.EMPTY);
                    enableClearSearch(mEdtCodProduct);
                    break;
                default:
                    break;
            }
        });
    }

    private void showProductList() {
        List<ProductoGrupo> productoGrupos = new ArrayList<>();
        // Only a case-insensitive match of "Herrajes" selects the hardware groups; every other
        // value falls through to the fabric groups.
        if (mProductType.compareToIgnoreCase("Herrajes") == 0) {
            productoGrupos = UserController.getInstance()
                    .getConfig()
                    .getProductos_grupos_herrajes();
        } else {
            productoGrupos = UserController.getInstance()
                    .getConfig()
                    .getProductos_grupos_telas();
        }

        // With no groups yet, the grid stays as it is and the method leaves; the reconfig receiver
        // calls showProductList again when its broadcast arrives.
        if (productoGrupos == null) {
            getConfig();
            return;
        }
        // Clearing both the views and the pairs lets this method run again from the receiver
        // without leaving duplicate rows or stale checkboxes.
        mLinearGroups.removeAllViews();
        checkBoxTextViewPairs.clear();
        LinearLayout.LayoutParams horizontalLayout = null;
        LinearLayout horizontalItems = null;

        for (int i = 0; i < productoGrupos.size(); i++) {
            // Cada vez que el índice sea par, se crea una nueva fila
            if (i % 2 == 0) {
                //Medidas del contenedor horizontal
                horizontalLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                horizontalItems = new LinearLayout(this);
                horizontalItems.setLayoutParams(horizontalLayout);
                horizontalItems.setOrientation(LinearLayout.HORIZONTAL);
                // Weight sum 2 with each cell at width 0 and weight 1 splits every row into two
                // equal columns.
                horizontalItems.setWeightSum(2);
                mLinearGroups.addView(horizontalItems);
            }

            ProductoGrupo productoGrupo = productoGrupos.get(i);

            // Create a new horizontal layout for each iteration + layout weight
            LinearLayout horizontalLayout2 = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            horizontalLayout2.setLayoutParams(layoutParams);
            horizontalLayout2.setOrientation(LinearLayout.HORIZONTAL);
            horizontalLayout2.setGravity(Gravity.CENTER_VERTICAL);

            CheckBox checkBox = new CheckBox(this);
            // New checkboxes start checked; saved states are applied only by loadCheckBoxStates,
            // so a grid rebuilt by the receiver shows every group checked.
            checkBox.setChecked(true);

            checkBox.setButtonTintList(ColorStateList.valueOf(getResources()
                    .getColor(R.color.colorAccent)));
            checkBox.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView textView = new TextView(this);
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setText(productoGrupo.getNombre());

            checkBoxTextViewPairs.put(i, new Pair<>(checkBox, productoGrupo));

            horizontalLayout2.addView(checkBox);
            horizontalLayout2.addView(textView);

            if (horizontalItems != null) {
                horizontalItems.addView(horizontalLayout2);
            }
        }
    }

    /**
     * Reads each group's state from preferences keyed by the group name, defaulting to checked
     * when nothing was saved; groups with the same name share one key.
     */
    private void loadCheckBoxStates() {
        for (int i = 0; i < checkBoxTextViewPairs.size(); i++) {
            Pair<CheckBox, ProductoGrupo> pair = checkBoxTextViewPairs.valueAt(i);
            CheckBox checkBox = pair.first;

            ProductoGrupo productoGrupo = pair.second;
            boolean isChecked = StorageHelper.getInstance()
                    .getBoolPreferencesDefaultTrue(productoGrupo.getNombre());

            checkBox.setChecked(isChecked);
        }
    }

    /**
     * Restores the code field, the discontinued flag and the stock-only flag, where both flags
     * default to checked when no value has been stored.
     */
    private void readLastFilters() {
        loadCheckBoxStates();
        String cod_producto = StorageHelper.getInstance().getPreferences("KEY_CODIGO_PRODUCTO");
        if (!StringHelper.isEmpty(cod_producto)) {
            mEdtCodProduct.setText(cod_producto);
        }
        // Called whether or not a code was restored, so the close icon matches the field's final
        // content.
        enableClearSearch(mEdtCodProduct);
        boolean discontinuo = StorageHelper.getInstance().getBoolPreferencesDefaultTrue("KEY_DISCONTINUO_FILTERED");
        mChkDisc.setChecked(discontinuo);
        boolean solo_stock = StorageHelper.getInstance().getBoolPreferencesDefaultTrue("KEY_SOLO_STOCK");

        mChkSoloStock.setChecked(solo_stock);
    }

    /**
     * A blank product code removes its key instead of storing it, so the next readLastFilters
     * leaves the field empty.
     */
    private void saveLastFilter() {
        saveOrRemoveFilter("KEY_CODIGO_PRODUCTO", mEdtCodProduct.getText().toString());
        saveOrRemoveFilter("KEY_DISCONTINUO_FILTERED", mChkDisc.isChecked());
        saveOrRemoveFilter("KEY_SOLO_STOCK", mChkSoloStock.isChecked());
        saveCheckBoxStates();
    }

    private void saveCheckBoxStates() {
        for (int i = 0; i < checkBoxTextViewPairs.size(); i++) {
            Pair<CheckBox, ProductoGrupo> pair = checkBoxTextViewPairs.valueAt(i);
            CheckBox checkBox = pair.first;
            ProductoGrupo producto_grupo = pair.second;
            boolean isChecked = checkBox.isChecked();
            StorageHelper.getInstance().putBoolPreferences(producto_grupo.getNombre(), isChecked);
        }
    }

    private void setOnOffChxbx(boolean estado) {
        for (int i = 0; i < checkBoxTextViewPairs.size(); i++) {
            Pair<CheckBox, ProductoGrupo> pair = checkBoxTextViewPairs.valueAt(i);
            CheckBox checkBox = pair.first;
            checkBox.setChecked(estado);
        }
    }

    /**
     * Collects the ids of checked groups in grid order and joins them with commas, so checked ids
     * 3 and 7 give "3,7".
     */
    private String getCheckBoxStates() {
        List<String> checkedProductoGrupos = new ArrayList<>();

        for (int i = 0; i < checkBoxTextViewPairs.size(); i++) {
            Pair<CheckBox, ProductoGrupo> pair = checkBoxTextViewPairs.valueAt(i);
            CheckBox checkBox = pair.first;
            ProductoGrupo producto_grupo = pair.second;

            if (checkBox.isChecked()) {
                checkedProductoGrupos.add(producto_grupo.getId());
            }
        }
        return String.join(",", checkedProductoGrupos);
    }

    /**
     * Restores every control to its default and persists that at once, without closing the screen;
     * the caller only receives a result when Apply is pressed.
     */
    private void resetFilters() {
        mEdtCodProduct.setText(Constantes.EMPTY);
        enableClearSearch(mEdtCodProduct);
        mChkDisc.setChecked(true);
        mChkSoloStock.setChecked(true);
        setOnOffChxbx(true);
        saveLastFilter();
    }

    /**
     * while user types text on EditText the DrawableRight will enabled and show allow delete textview content
     * @param editText
     */
    public void enableClearSearch(EditText editText) {

        // Shows the close icon on the right only while the field holds text, and removes every
        // compound drawable when it is empty.
        if (editText.getText().toString().length() > 0) {
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close_white, 0);
        } else {
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    private void buildFilter() {
        Filter filterList = new Filter();
        // The code is sent as typed, while the two checkboxes are turned into "1" or "0" strings.
        filterList.setCodigo(mEdtCodProduct.getText().toString());
        filterList.setDiscontinuos(mChkDisc.isChecked() ? "1" : "0");
        filterList.setSolo_stock(mChkSoloStock.isChecked() ? "1" : "0");
        filterList.setGrupo(getCheckBoxStates());

        // Saving here lets the next opening of this screen show the filter that was just applied.
        saveLastFilter();

        //return results to the calling activity
        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_FILTER_RESULT", filterList);
        returnIntent.putExtras(bundle);
        setResult(Activity.RESULT_OK, returnIntent);
        // Closing through the close image or back goes through finish without setResult, so the
        // caller then gets RESULT_CANCELED and no filter.
        finish();
    }

    private void saveOrRemoveFilter(String key, String value) {
        if (StringHelper.isEmpty(value)) {
            StorageHelper.getInstance().remove(key);
        } else {
            StorageHelper.getInstance().putPreferences(key, value);
        }
    }

    /**
     * Boolean values are always stored, never removed, because false is a real choice and missing
     * keys read back as true.
     */
    private void saveOrRemoveFilter(String key, boolean value) {
        StorageHelper.getInstance().putBoolPreferences(key, value);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAplicar :
                buildFilter();
                break;
            case R.id.imgDeleteFilters :
                resetFilters();
                break;
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so a reconfig broadcast only rebuilds the
        // grid while the screen is started.
        registerReceiver(alertBroadcastReConfig, new IntentFilter("RECONFIG_BROADCAST"));
    }
    @Override
    public void onStop() {
        unregisterReceiver(alertBroadcastReConfig);
        super.onStop();
    }

    public BroadcastReceiver alertBroadcastReConfig =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Rebuilds the groups grid from the refreshed configuration and then hides the
                    // progress shown during the reload.
                    showProductList();
                    hideProgress();
                }
            };

    @Override
    public void onBackPressed() {
        finish();
    }

}
