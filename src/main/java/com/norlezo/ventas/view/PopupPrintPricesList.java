/*
 * A dialog that collects the filter for printing a price list. The filter covers three-way stock
 * and discontinued choices, a price type shown only for "Telas", and one checkbox per product
 * group. The groups come from the cached config for the product type; when that list is null,
 * getConfig fetches it and the boxes are built afterwards. Every button writes into the shared
 * mFilter. Stored preferences set the first state of the boxes and of the two three-way filters,
 * and the code shown only reads them. Confirm joins the ids of the checked groups into mFilter and
 * hands that same object to the callback.
 */
package com.norlezo.ventas.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.ConfigResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Filter;
import com.norlezo.ventas.model.entity.ProductoGrupo;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PopupPrintPricesList extends Dialog implements android.view.View.OnClickListener {

    /**
     * Called by onEvent with no null check when the user confirms; confirming does not dismiss the
     * dialog.
     */
    public PopupCallBack callback;
    /**
     * Public and changed in place by every option button, so the callback receives this same
     * instance each time.
     */
    public Filter mFilter = new Filter();
    private Activity mActivity;
    private ImageView mImgClose;
    private Button mBtnConfirm;
    private Button mBtnCancel;
    private LinearLayout mLinearOptions;
    private ProgressBar mProgressLoader;
    private Button mBtnConStock;
    private Button mBtnSinStock;
    private Button mBtnTodoStock;
    private Button mBtnSinDiscontinuos;
    private Button mBtnSoloDiscontinuos;
    private Button mBtnTodoDiscontinuos;
    private RelativeLayout mRelativeTipoPrecio;
    private Button mBtnC1;
    private Button mBtnC2;
    private Button mBtnC3;
    private String mProductType;
    /**
     * Keys are positions in the group list, 0 to n-1, so a rebuild puts new pairs at the same
     * keys.
     */
    private SparseArray<Pair<CheckBox, ProductoGrupo>> checkBoxTextViewPairs = new SparseArray<>();


    /**
     * productType must be non-null, since it is compared case-insensitively against "Telas" and
     * "Herrajes".
     */
    public PopupPrintPricesList(String productType, Activity activity) {
        super(activity);
        mActivity = activity;
        mProductType = productType;
    }

    void onEvent(Filter filter) {
        callback.callbackCall(filter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_print_prices_list);

        mImgClose = findViewById(R.id.imgClose);
        mBtnConfirm = findViewById(R.id.btnConfirm);
        mBtnCancel = findViewById(R.id.btnCancel);
        mProgressLoader = findViewById(R.id.progressLoader);
        mLinearOptions = findViewById(R.id.linearOptions);
        mBtnConStock = findViewById(R.id.btnConStock);
        mBtnSinStock = findViewById(R.id.btnSinStock);
        mBtnTodoStock = findViewById(R.id.btnTodoStock);
        mBtnSinDiscontinuos = findViewById(R.id.btnSinDiscontinuos);
        mBtnSoloDiscontinuos = findViewById(R.id.btnSoloDiscontinuos);
        mBtnTodoDiscontinuos = findViewById(R.id.btnTodoDiscontinuos);
        mRelativeTipoPrecio = findViewById(R.id.relativeTipoPrecio);
        mBtnC1 = findViewById(R.id.btnC1);
        mBtnC2 = findViewById(R.id.btnC2);
        mBtnC3 = findViewById(R.id.btnC3);

        mBtnConfirm.setOnClickListener(this);
        mImgClose.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnConStock.setOnClickListener(this);
        mBtnSinStock.setOnClickListener(this);
        mBtnTodoStock.setOnClickListener(this);
        mBtnSinDiscontinuos.setOnClickListener(this);
        mBtnSoloDiscontinuos.setOnClickListener(this);
        mBtnTodoDiscontinuos.setOnClickListener(this);
        mBtnC1.setOnClickListener(this);
        mBtnC2.setOnClickListener(this);
        mBtnC3.setOnClickListener(this);

        // Defaults set before readLastFilters, which may then move the stock or discontinued
        // choice. These lines do not recolour any button.
        mFilter.setSolo_stock("1");
        mFilter.setTipo_precio("C1");
        initialize();
    }

    /**
     * Order matters: readLastFilters restores boxes that showProductList has built, or finds none
     * yet when the config has to be fetched.
     */
    private void initialize() {
        showOrHideRelativePricesType();
        showProductList();
        readLastFilters();
    }

    private void readLastFilters() {
        // This covers only boxes built so far. If the groups arrive later through getConfig, this
        // has already run on an empty array, and getConfig restores the new boxes' states.
        loadCheckBoxStates();

        // The stored flags read as true when never saved. A true "sin discontinuos" selects "Sin"
        // ("0") here; a stored false stock flag selects all stock (null) below.
        boolean sinDiscontinuo = StorageHelper.getInstance().getBoolPreferencesDefaultTrue("KEY_DISCONTINUO_FILTERED");

        if (sinDiscontinuo)
            setDiscontinuosButtonClick(mBtnSinDiscontinuos);

        boolean soloStock = StorageHelper.getInstance().getBoolPreferencesDefaultTrue("KEY_SOLO_STOCK");

        if (!soloStock)
            setStockButtonClick(mBtnTodoStock);
    }

    /**
     * Each box reads the preference keyed by its group's name, defaulting to true, so a group
     * never saved shows checked. Groups with the same name share one key.
     */
    private void loadCheckBoxStates() {
        for (int i = 0; i < checkBoxTextViewPairs.size(); i++) {
            Pair<CheckBox, ProductoGrupo> pair = checkBoxTextViewPairs.valueAt(i);
            CheckBox checkBox = pair.first;
            ProductoGrupo productoGrupo = pair.second;
            boolean state = StorageHelper.getInstance().getBoolPreferencesDefaultTrue(productoGrupo.getNombre());
            checkBox.setChecked(state);
        }
    }

    private void showOrHideRelativePricesType() {
        // Only "Telas" shows the price-type row; for other types mFilter still carries the "C1"
        // set in onCreate.
        if (mProductType.compareToIgnoreCase("Telas") == 0) {
            mRelativeTipoPrecio.setVisibility(View.VISIBLE);
        } else {
            mRelativeTipoPrecio.setVisibility(View.GONE);
        }
    }

    private void showProductList() {
        List<ProductoGrupo> productosGrupos;

        // "Herrajes" uses the hardware groups; any other type, "Telas" included, uses the fabric
        // groups.
        if (mProductType.compareToIgnoreCase("Herrajes") == 0) {
            productosGrupos = UserController.getInstance().getConfig().getProductos_grupos_herrajes();
        } else {
            productosGrupos = UserController.getInstance().getConfig().getProductos_grupos_telas();
        }

        // A null list starts a fetch and leaves the loader showing. An empty list carries on and
        // builds nothing: columns becomes 0, but the loop never runs, so there is no modulo by
        // zero.
        if (productosGrupos == null) {
            getConfig();
            return;
        }

        mLinearOptions.removeAllViews();

        // At most two columns. For example, 1 group gives ceil(0.5) = 1 column; 3 groups give
        // ceil(1.5) = 2, so rows of 2 and 1; 5 groups give ceil(2.5) = 3, capped to 2.
        int columns = Math.min(2, (int) Math.ceil((double) productosGrupos.size() / 2));
        LinearLayout currentLayout = null;

        for (int i = 0; i < productosGrupos.size(); i++) {
            // A new row starts at each multiple of columns. i = 0 always starts one, so
            // currentLayout is set before any cell is added.
            if (i % columns == 0) {
                // Create a new LinearLayout for every nth item
                currentLayout = new LinearLayout(mActivity);
                currentLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                currentLayout.setOrientation(LinearLayout.HORIZONTAL);
                // The weight sum equals columns and each cell has weight 1, so cells split a row
                // evenly; a lone cell in a two-column last row takes half the width.
                currentLayout.setWeightSum(columns);
                mLinearOptions.addView(currentLayout);
            }

            ProductoGrupo grupo = productosGrupos.get(i);

            LinearLayout actualLayout = new LinearLayout(mActivity);
            actualLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            actualLayout.setOrientation(LinearLayout.HORIZONTAL);

            CheckBox checkBox = new CheckBox(mActivity);
            // Starts checked; loadCheckBoxStates overwrites this from preferences afterwards.
            checkBox.setChecked(true);
            checkBox.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView textView = new TextView(mActivity);
            textView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            textView.setText(grupo.getNombre());

            // Store the CheckBox together with its group in the SparseArray
            checkBoxTextViewPairs.put(i, new Pair<>(checkBox, grupo));

            actualLayout.addView(checkBox);
            actualLayout.addView(textView);

            if (currentLayout != null) {
                currentLayout.addView(actualLayout);
            }
        }

        // The loader is hidden only after a successful build; the fetch's failure path hides it
        // separately.
        mProgressLoader.setVisibility(View.GONE);
    }


    /**
     * On success, showProductList reads the group lists from UserController again rather than from
     * the response, then the stored states are applied to the boxes just built.
     */
    public void getConfig() {
        UserController.getInstance().onConfig(UserController.getInstance().getUser(), new SMResponse<ConfigResponse>() {
            @Override
            public void onSuccess(ConfigResponse response, int statusCode) {
                mActivity.runOnUiThread(() -> {
                    showProductList();
                    loadCheckBoxStates();
                });
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                // The loader stops and a retry asks for the config again.
                mActivity.runOnUiThread(() -> {
                    mProgressLoader.setVisibility(View.GONE);
                    DialogHelper.reintentar(mActivity, view -> {
                        mProgressLoader.setVisibility(View.VISIBLE);
                        getConfig();
                    });
                });
            }
        });
    }

    /**
     * ConStock sets "1" and SinStock sets "0". Any other view falls to the else branch and sets
     * null, which is how readLastFilters selects all stock by passing mBtnTodoStock.
     */
    public void setStockButtonClick(View view) {
        if (view.getId() == R.id.btnConStock) {
            mFilter.setSolo_stock("1");
            setActivatedButton(mBtnConStock);
            setDesactivatedButton(mBtnSinStock);
            setDesactivatedButton(mBtnTodoStock);
        } else if (view.getId() == R.id.btnSinStock) {
            mFilter.setSolo_stock("0");
            setActivatedButton(mBtnSinStock);
            setDesactivatedButton(mBtnConStock);
            setDesactivatedButton(mBtnTodoStock);
        } else {
            mFilter.setSolo_stock(null);
            setActivatedButton(mBtnTodoStock);
            setDesactivatedButton(mBtnSinStock);
            setDesactivatedButton(mBtnConStock);
        }

    }

    /**
     * SinDiscontinuos sets "0" and SoloDiscontinuos sets "1". Any other view sets null, meaning no
     * discontinued filter.
     */
    public void setDiscontinuosButtonClick(View view) {
        if (view.getId() == R.id.btnSinDiscontinuos) {
            mFilter.setDiscontinuos("0");
            setActivatedButton(mBtnSinDiscontinuos);
            setDesactivatedButton(mBtnSoloDiscontinuos);
            setDesactivatedButton(mBtnTodoDiscontinuos);
        } else if (view.getId() == R.id.btnSoloDiscontinuos) {
            mFilter.setDiscontinuos("1");
            setActivatedButton(mBtnSoloDiscontinuos);
            setDesactivatedButton(mBtnSinDiscontinuos);
            setDesactivatedButton(mBtnTodoDiscontinuos);
        } else {
            mFilter.setDiscontinuos(null);
            setActivatedButton(mBtnTodoDiscontinuos);
            setDesactivatedButton(mBtnSinDiscontinuos);
            setDesactivatedButton(mBtnSoloDiscontinuos);
        }
    }

    /**
     * C1 and C2 are matched by id; any other view, not only btnC3, sets "C3".
     */
    public void setProductTypeButtonClick(View view) {
        if (view.getId() == R.id.btnC1) {
            mFilter.setTipo_precio("C1");
            setActivatedButton(mBtnC1);
            setDesactivatedButton(mBtnC2);
            setDesactivatedButton(mBtnC3);
        } else if (view.getId() == R.id.btnC2) {
            mFilter.setTipo_precio("C2");
            setActivatedButton(mBtnC2);
            setDesactivatedButton(mBtnC1);
            setDesactivatedButton(mBtnC3);
        } else {
            mFilter.setTipo_precio("C3");
            setActivatedButton(mBtnC3);
            setDesactivatedButton(mBtnC1);
            setDesactivatedButton(mBtnC2);
        }
    }

    /**
     * The selected look is the primary tint with white text. Each handler activates one button and
     * deactivates its two siblings, so only one per group looks selected after a handler runs.
     */
    public void setActivatedButton(Button button) {
        button.setBackgroundTintList(ContextCompat.getColorStateList(mActivity, R.color.colorPrimary));
        button.setTextColor(mActivity.getResources().getColor(R.color.white));
    }

    /**
     * The unselected look is a gray tint with black text.
     */
    public void setDesactivatedButton(Button button) {
        button.setBackgroundTintList(ContextCompat.getColorStateList(mActivity, R.color.gray));
        button.setTextColor(mActivity.getResources().getColor(R.color.black));
    }

    /**
     * Joins the ids of the checked groups with commas. For example, ids "3" and "7" give "3,7",
     * and no checked box gives "" through String.join on an empty list.
     */
    private void confirmPrint() {
        mFilter.setGrupo(String.join(",", getCheckBoxStates()));

        onEvent(mFilter);
    }

    /**
     * Collects group ids in key order, although the preferences behind the same boxes are keyed by
     * group name.
     */
    private List<String> getCheckBoxStates() {
        List<String> checkedStates = new ArrayList<>();
        for (int i = 0; i < checkBoxTextViewPairs.size(); i++) {
            Pair<CheckBox, ProductoGrupo> pair = checkBoxTextViewPairs.valueAt(i);
            CheckBox checkBox = pair.first;
            ProductoGrupo productoGrupo = pair.second;
            boolean state = checkBox.isChecked();
            String name = productoGrupo.getId();
            if (state) {
                checkedStates.add(name);
            }
        }
        return checkedStates;
    }

    @Override
    public void onClick(View view) {
        // Close and cancel only dismiss. Each three-button group shares one handler that tells its
        // buttons apart by view id.
        switch (view.getId()) {
            case R.id.imgClose:
                dismiss();
                break;
            case R.id.btnCancel:
                dismiss();
                break;
            case R.id.btnConfirm:
                confirmPrint();
                break;
            case R.id.btnConStock:
            case R.id.btnSinStock:
            case R.id.btnTodoStock:
                setStockButtonClick(view);
                break;
            case R.id.btnSinDiscontinuos:
            case R.id.btnSoloDiscontinuos:
            case R.id.btnTodoDiscontinuos:
                setDiscontinuosButtonClick(view);
                break;
            case R.id.btnC1:
            case R.id.btnC2:
            case R.id.btnC3:
                setProductTypeButtonClick(view);
                break;
        }
    }

    /**
     * Implemented by the caller to receive the finished filter when the user confirms.
     */
    public interface PopupCallBack {
        void callbackCall(Filter filter);
    }
}
