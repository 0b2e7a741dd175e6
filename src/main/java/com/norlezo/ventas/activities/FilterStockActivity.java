/*
 * Lets the user pick stock filters and returns them to the calling activity as a Filter: a code
 * search, a category, a sort order and a stock-only flag. onCreate fills both spinners before
 * readLastFilters restores the previous choices from stored preferences, because a saved selection
 * can only be matched once a spinner has its list. Applying builds the Filter, stores each value
 * through saveLastFilter so the next opening shows it again, and finishes with RESULT_OK. The
 * close icon finishes with RESULT_CANCELED and no extras. mStockMap turns the category labels
 * shown in the spinner back into their ids.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;

import com.norlezo.ventas.R;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Filter;
import com.norlezo.ventas.model.entity.ProductosCategoria;
import com.norlezo.ventas.view.CustomEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterStockActivity extends BaseActivity {

    private Spinner mSpnCategories;
    private Spinner mSpnOrderBy;

    private CustomEditText mEdtSearch;
    private Button mBtnAplicar;
    private ImageView mImgClose;

    private CheckBox mChkSoloStock;

    /**
     * Spinner labels in display order, starting with "TODAS". It stays null when no categories are
     * configured, and readLastFilters passes it on to find the saved category.
     */
    private List<String> mProductosCategoriasString;
    /**
     * Maps each displayed category label, indent included, to its category id, with "TODAS" mapped
     * to "-1". If a label repeats, its later id overwrites the earlier one.
     */
    private Map<String, String> mStockMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_stock);

        mSpnCategories = findViewById(R.id.spnCategories);
        mSpnOrderBy = findViewById(R.id.spnOrden);
        mEdtSearch = findViewById(R.id.edtSearch);
        mChkSoloStock = findViewById(R.id.chkSoloStock);

        mBtnAplicar = findViewById(R.id.btnAplicar);
        mImgClose = findViewById(R.id.imgClose);

        // The activity itself is the listener, so clicks arrive in onClick and are told apart by
        // view id.
        mBtnAplicar.setOnClickListener(this);
        mImgClose.setOnClickListener(view -> {
            setResult(RESULT_CANCELED);
            finish();
        });


        // Order matters: both spinners need adapters before readLastFilters tries to select saved
        // values in them.
        buildCategoriesSpinner();
        buildOrdenSpinner();

        readLastFilters();

    }
    public void buildOrdenSpinner() {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner_media, getResources().getStringArray(R.array.filter_order_by_stock_activity));
        arrayAdapter.setDropDownViewResource(R.layout.item_spinner_media);
        mSpnOrderBy.setAdapter(arrayAdapter);
    }


    private void buildCategoriesSpinner() {

        mStockMap = new HashMap<>();

        List<ProductosCategoria> productosCategorias = UserController.getInstance().getConfig().getProductos_categorias();
        // When the permission value solo_herrajes equals "1", the herrajes category list replaces
        // the full list. A null herrajes list leaves the category spinner without an adapter.
        if (UserController.getInstance().getUserPermission().getSolo_herrajes().compareTo("1") == 0) {
            List<ProductosCategoria> herrajes = UserController.getInstance().getConfig().getProductos_categorias_herrajes();
            productosCategorias = herrajes != null ? new ArrayList<>(herrajes) : null;
        }

        if (productosCategorias != null && productosCategorias.size() > 0) {
            mProductosCategoriasString = new ArrayList<>();

            // "TODAS" always sits at position 0, which buildFilter reads as no category filter.
            mStockMap.put("TODAS", "-1");
            mProductosCategoriasString.add("TODAS");

            for (ProductosCategoria productosCategoria : productosCategorias) {

                // Entries that are null or lack a name or an id are skipped, so they never reach
                // the spinner or the map.
                if (productosCategoria == null || StringHelper.isEmpty(productosCategoria.getNombre()) || StringHelper.isEmpty(productosCategoria.getId()))
                    continue;

                String nombre = productosCategoria.getNombre();
                // Subcategories are indented under their parent
                if (!productosCategoria.equals(productosCategorias.get(0)) && !StringHelper.isEmpty(productosCategoria.getParent()) && Integer.valueOf(productosCategoria.getParent()) > 0) {
                    // Example: an entry with parent "4" that is not the list's first element is
                    // shown as three spaces plus its name. The first element is never indented,
                    // and a parent that is not numeric makes Integer.valueOf throw
                    // NumberFormatException.
                    nombre = "   " + nombre;
                }

                // The indented label is the key, so buildFilter must look up the exact text shown
                // in the spinner.
                mStockMap.put(nombre, productosCategoria.getId());
                mProductosCategoriasString.add(nombre);


            }

            if (mProductosCategoriasString != null && mProductosCategoriasString.size() > 0) {
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner_media, mProductosCategoriasString);
                arrayAdapter.setDropDownViewResource(R.layout.item_spinner_media);
                mSpnCategories.setAdapter(arrayAdapter);
            }

        }
    }

    private void readLastFilters() {

        // Restores the last applied values. An empty or missing preference leaves that widget at
        // its default.
        String codigo = StorageHelper.getInstance().getPreferences("KEY_CODIGO_UNICO");
        if (!StringHelper.isEmpty(codigo)) {
            mEdtSearch.setText(codigo);
        }
        String categoria = StorageHelper.getInstance().getPreferences("KEY_CATEGORIE_FILTERED");
        if (!StringHelper.isEmpty(categoria)) {
            // The saved label, indent included, is matched against the current category list.
            setSelectionSprinner(mSpnCategories, mProductosCategoriasString, categoria, R.layout.item_spinner_media,R.layout.item_spinner_media);
        }
        String order_by = StorageHelper.getInstance().getPreferences("KEY_ORDER_BY_FILTERED");
        if (!StringHelper.isEmpty(order_by)) {
            setSelectionSprinner(mSpnOrderBy, Arrays.asList(getResources().getStringArray(R.array.filter_order_by_stock_activity)), order_by, R.layout.item_spinner_media,R.layout.item_spinner_media);
        }

        // This flag is written by the boolean overload of saveOrRemoveFilter, so it is stored
        // rather than removed even when false.
        boolean solo_stock = StorageHelper.getInstance().getBoolPreferencesDefaultTrue("KEY_SOLO_STOCK");
        mChkSoloStock.setChecked(solo_stock);

    }

    private void buildFilter() {
        Filter filter = new Filter();

        // A blank search box gives a null code rather than an empty string.
        filter.setCodigo(!StringHelper.isEmpty(mEdtSearch.getText().toString()) ? mEdtSearch.getText().toString() : null);
        // Position 0 ("TODAS") gives a null category. Any other position looks up the id of its
        // displayed label in mStockMap, so an indented label yields its subcategory's id.
        filter.setCategoria(mSpnCategories.getSelectedItemPosition() > 0 ? mStockMap.get(mSpnCategories.getSelectedItem().toString()) : null);
        // The checkbox is sent as the string "1" or "0", the same convention the permission check
        // uses.
        filter.setSolo_stock(mChkSoloStock.isChecked() ? "1" : "0");
        filter.setOrden(mSpnOrderBy.getSelectedItem().toString());

        // Saved before finishing so the next opening of this screen restores these choices.
        saveLastFilter();

        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_FILTER_RESULT", filter);
        returnIntent.putExtras(bundle);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private void saveLastFilter() {
        saveOrRemoveFilter("KEY_CODIGO_UNICO", mEdtSearch.getText().toString());
        saveOrRemoveFilter("KEY_CATEGORIE_FILTERED",  mSpnCategories.getSelectedItem() != null ? mSpnCategories.getSelectedItem().toString() : "");
        saveOrRemoveFilter("KEY_ORDER_BY_FILTERED",  mSpnOrderBy.getSelectedItem().toString());
        saveOrRemoveFilter("KEY_SOLO_STOCK",  mChkSoloStock.isChecked());
    }
    /**
     * Empty text removes the key instead of storing an empty value, so readLastFilters finds
     * nothing and keeps the default.
     */
    private void saveOrRemoveFilter(String key, String filter){
        if (StringHelper.isEmpty(filter)) {
            StorageHelper.getInstance().remove(key);
        }else
            StorageHelper.getInstance().putPreferences(key, filter);
    }
    /**
     * Booleans are always written, since an unchecked box is also a choice to restore.
     */
    private void saveOrRemoveFilter(String key, boolean filter){
        StorageHelper.getInstance().putBoolPreferences(key, filter);
    }

    //Elimina las preferencias de los filtros
    private void cleanFormFilters() {
        StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");

        mEdtSearch.setText(null);
        // Resets the form to "TODAS", the first sort option and an unchecked stock box.
        mSpnCategories.setSelection(0);
        mSpnOrderBy.setSelection(0);
        mChkSoloStock.setChecked(false);

        removeFilterStock();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnAplicar) {
            buildFilter();
        } else if (id == R.id.imgDeleteFilters) {
            cleanFormFilters();
        }
    }

}
