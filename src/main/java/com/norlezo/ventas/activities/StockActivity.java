/*
 * Shows the stock rows passed in through the intent extra "KEY_STOCK" and lets the user filter
 * them by category, by an "only with stock" checkbox and by a product code search, and sort them
 * with an order spinner or by tapping the column headers. The rows shown are never edited in
 * place: each filter builds a new list from the kept copies, and each rebuild creates a fresh
 * adapter through showRecycler. A code search, or a filter screen result that sets a code or
 * category, asks the API through OrderController and replaces the rows with the response. Sorting
 * is handed to the adapter's sortBy through setOrderByFilter. The userIsInteracting flag stays
 * false until the first user touch, so spinner callbacks caused by code do not re-sort the list.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.StockAdapter;
import com.norlezo.ventas.adapter.StockGeneralAdapter;
import com.norlezo.ventas.api.response.StockResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Filter;
import com.norlezo.ventas.model.entity.ProductosCategoria;
import com.norlezo.ventas.model.entity.Stock;
import com.norlezo.ventas.model.entity.StockGeneral;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.CustomEditText;
import com.norlezo.ventas.view.DrawableClickListener;
import com.norlezo.ventas.view.FilterWithSpaceAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StockActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Rows received from the intent, left unchanged; the close icon and update() rebuild the
     * screen from this list.
     */
    private List<Stock> mStock;
    /**
     * Copy of the received rows, used as the source for category filtering so that one filter
     * never narrows the list the next filter starts from.
     */
    private List<Stock> mAllStock;
    private List<StockGeneral> mStockGeneral;
    private List<StockGeneral> mAllStockGeneral;
    /**
     * Last API search result, or null before any search; when "TODAS" is selected it is shown in
     * place of mAllStock.
     */
    private List<Stock> mStockFiltered;
    private RecyclerView mRecyclerStock;
    private RelativeLayout mRelativeNoStock;
    private RelativeLayout mRelativeTitles;
    private CustomEditText mEdtSearchDescripcion;
    /**
     * Maps each category spinner label, indented with three spaces for child categories, to its
     * category id; "TODAS" maps to "-1".
     */
    private Map<String, String> mStockMap;
    private StockAdapter mAdapter;
    private StockGeneralAdapter mAdapterGeneral;
    private TextView mTxtStockReal;
    private TextView mTxtStockReservado;
    private TextView mTxtStockDisponible;
    /**
     * Sort direction, set again by setOrderByFilter from the chosen label and flipped by taps on
     * the real and available stock headers.
     */
    private boolean mOrdersAscending = true;
    private RelativeLayout mRelativeInfo;
    private ImageView mImgClose;
    private TextView mTxtTotalInfo;
    private boolean mCategoriesChanged;
    private Spinner mSpnCategories;
    private Spinner mSpnOrder;
    /**
     * False until onUserInteraction runs; it gates the order spinner listener and the text watcher
     * from textWatcher().
     */
    private boolean userIsInteracting;
    /**
     * Last filter, from the filter screen or the code search; it is reused so a code search keeps
     * the criteria already set.
     */
    private Filter mFilter;
    private CheckBox mChkOnlyStock;
    private boolean isCleanForBackAction;
    /**
     * Key of the sort in force, one of the four keys passed to sortBy.
     */
    private String mOrderByFilter = "KEY_CODIGO_PRODUCTO";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_stock);

        setupNavigationDrawer();

        mRecyclerStock = findViewById(R.id.recyclerStock);
        mRelativeNoStock = findViewById(R.id.relativeNoStock);
        mRelativeTitles = findViewById(R.id.relative_titles);
        mRelativeInfo = findViewById(R.id.relative_info);
        mImgClose = findViewById(R.id.imgClose);
        mSpnCategories = findViewById(R.id.spnCategories);
        mEdtSearchDescripcion = findViewById(R.id.edtSearchDescip);
        mViewForSnackbar = findViewById(R.id.relativeStock);
        mTxtTotalInfo = findViewById(R.id.txtTotalInfo);
        mChkOnlyStock = findViewById(R.id.chkOnlyStock);
        mTxtStockReal = findViewById(R.id.txtStockReal);
        mTxtStockReservado = findViewById(R.id.txtStockReservado);
        mTxtStockDisponible = findViewById(R.id.txtStockDisponible);
        mSpnOrder = findViewById(R.id.spnOrder);
        mFrameWait = findViewById(R.id.frame_wait);

        // Header listeners are set before the login check, so they exist even when the method
        // returns early.
        mTxtStockReal.setOnClickListener(this);
        mTxtStockReservado.setOnClickListener(this);
        mTxtStockDisponible.setOnClickListener(this);

        // When a login is required nothing below runs, so the lists, spinners and adapter stay
        // unset.
        if (shouldLogin()) return;
        normalizeInputLarge(mEdtSearchDescripcion, mSpnCategories);

        // The intent must carry this extra; a null list would make the copy on the next line throw
        // a NullPointerException.
        mStock = getIntent().getParcelableArrayListExtra("KEY_STOCK");
        mAllStock = new ArrayList<>(mStock);

        mStockGeneral = OrderController.getInstance().getmStockGeneral();
        // The general list is copied only when the controller holds one; otherwise both fields
        // stay null.
        mAllStockGeneral = mStockGeneral != null ? new ArrayList<>(mStockGeneral) : null;

        removeFilterStock();
        initialize();

        // The received rows are drawn only when the controller had a general stock list; otherwise
        // the recycler stays empty until a search, a close tap or update().
        if (mStockGeneral != null) {
            showRecycler(mStock);
        }
    }

    /**
     * Builds both spinners before registering the category listener, so mStockMap is filled by the
     * time the spinner reports its first selection.
     */
    private void initialize() {
        buildCategoriesSpinner();
        buildOrdenSpinner();
        mImgClose.setOnClickListener(this);
        mEdtSearchDescripcion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Adds or removes the clear icon on every edit, whether the text came from the
                // user or from setText.
                enableClearSearch(mEdtSearchDescripcion);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEdtSearchDescripcion.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                switch (target) {
                    // A tap on the right icon clears the search, restores the row layout and
                    // reloads the whole stock from the API with a null filter.
                    case RIGHT:
                        normalizeInputLarge(mEdtSearchDescripcion, mSpnCategories);
                        mCategoriesChanged = true;
                        mEdtSearchDescripcion.setText(Constantes.EMPTY);
                        searchByAPI(null);
                        break;
                    default:
                        break;
                }
            }
        });
        mSpnCategories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any category choice empties the search box and filters the kept rows locally,
                // without calling the API.
                String item = (String) parent.getItemAtPosition(position);
                String catId = mStockMap.get(item);
                mCategoriesChanged = true;
                mEdtSearchDescripcion.setText(Constantes.EMPTY);
                filterStock();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mEdtSearchDescripcion.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // On the keyboard's Done key, the category goes back to position 0, the "TODAS"
                // label added first, and userIsInteracting is reset so order spinner callbacks are
                // ignored until the next touch. The typed text is then sent to the API as the
                // product code.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mSpnCategories.setSelection(0);
                    userIsInteracting = false;
                    mSpnCategories.setSelection(0);
                    // A filter from the filter screen is kept and only its code is replaced.
                    if (mFilter == null) mFilter = new Filter();
                    mFilter.setCodigo(mEdtSearchDescripcion.getText().toString());
                    searchByAPI(mFilter);
                    ResourcesHelper.hideKeyboard(StockActivity.this);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Shows the checkbox row and sets its listener again on each rebuild;
     * setOnCheckedChangeListener replaces the previous listener, so toggling runs filterStock
     * once.
     */
    private void setListenerOnSwitch() {
        findViewById(R.id.linear_check).setVisibility(View.VISIBLE);
        mChkOnlyStock.setOnCheckedChangeListener((compoundButton, b) -> filterStock());
    }

    /**
     * When the checkbox is ticked, keeps rows whose available stock parses to more than zero:
     * "0.5" is kept, "0" and "-2" are dropped, and a non-numeric value throws
     * NumberFormatException. When it is not ticked, the same list is returned.
     */
    private List<Stock> applyFilter(List<Stock> list) {
        if (mChkOnlyStock.isChecked()) {
            List<Stock> stocks = new ArrayList<>();
            for (Stock s : list) {
                if (Double.parseDouble(s.getStock_disponible()) > 0) {
                    stocks.add(s);
                }
            }
            return stocks;
        } else {
            return list;
        }
    }

    /**
     * Consulta el stock en la API con el filtro indicado
     */
    private void searchByAPI(Filter filter) {
        // The progress view stays up until the callback hides it. A null filter asks the API for
        // the stock without criteria.
        showProgress();
        OrderController.getInstance().onStock(UserController.getInstance().getUser(),
                filter, new SMResponse<StockResponse>() {
                    @Override
                    public void onSuccess(StockResponse response, int code) {
                        // The response handling goes through runOnUiThread because it touches
                        // views.
                        runOnUiThread(() -> {
                            hideProgress();
                            if (response != null) {
                                // An error reported in the response sends the user to log in
                                // again; a null response only hides the progress view.
                                if (checkErrors(response.getError())) {
                                    reLogin();
                                } else {
                                    // The result is kept so that choosing "TODAS" later shows it
                                    // rather than the rows first received.
                                    mStockFiltered = new ArrayList<>(response.getStock());
                                    showRecycler(response.getStock());
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int code) {
                        runOnUiThread(() -> {
                            hideProgress();
                            // On a network failure a retry dialog is shown, and retrying calls
                            // goToStock.
                            DialogHelper.reintentar(StockActivity.this, view -> goToStock());
                        });
                    }
                });
    }

    /**
     * Same rule as applyFilter, for general stock rows.
     */
    private List<StockGeneral> applyFilterGeneral(List<StockGeneral> list) {
        if (mChkOnlyStock.isChecked()) {
            List<StockGeneral> stocks = new ArrayList<>();
            for (StockGeneral s : list) {
                if (Double.parseDouble(s.getStock_disponible()) > 0) {
                    stocks.add(s);
                }
            }
            return stocks;
        } else {
            return list;
        }
    }


    /**
     * Removes, in place through the iterator, general rows whose available stock string is exactly
     * "0". The test compares strings, so "0.0" or an empty value is kept. The list is then redrawn
     * as general stock.
     */
    private void removeWithoutStockGeneral() {
        Iterator<StockGeneral> iterator = mStockGeneral.iterator();
        while (iterator.hasNext()) {
            StockGeneral sg = iterator.next();
            if (!StringHelper.isEmpty(sg.getStock_disponible())) {
                if (sg.getStock_disponible().compareTo("0") == 0) {
                    iterator.remove();
                }
            }
        }
        showRecyclerGeneral(mStockGeneral);
    }


    /**
     * Hides the spinner and gives the input a weight of 2.0 so it takes the row; margins are given
     * in pixels.
     */
    private void enlargeInputAndHide(CustomEditText input, Spinner spinner) {
        spinner.setVisibility(View.GONE);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                0, // Ancho
                LinearLayout.LayoutParams.WRAP_CONTENT, // Alto
                2.0f // Peso
        );

        // Margenes layout
        llp.setMargins(8,
                0,
                8,
                20);
        // Aplicar nuevo peso al editText
        input.setLayoutParams(llp);
    }

    /**
     * Makes the input and the spinner visible again and shares the row between them with weights
     * 1.2 and 0.8, using the same pixel margins as enlargeInputAndHide.
     */
    private void normalizeInputLarge(CustomEditText edtText, Spinner spinner) {
        LinearLayout.LayoutParams llpEdittext = new LinearLayout.LayoutParams(
                0, // Ancho no important porque usamos pesos
                LinearLayout.LayoutParams.WRAP_CONTENT, // Alto
                1.2f // Peso
        );
        LinearLayout.LayoutParams llpSpinner = new LinearLayout.LayoutParams(
                0, // Ancho no important porque usamos pesos
                LinearLayout.LayoutParams.WRAP_CONTENT, // Alto
                0.8f // Peso
        );
        // Margenes layout
        llpEdittext.setMargins(8,
                0,
                8,
                20);
        llpSpinner.setMargins(8,
                0,
                8,
                20);
        // Aplicar nuevos pesos al spinner y al editText
        spinner.setLayoutParams(llpEdittext);
        edtText.setLayoutParams(llpSpinner);
        edtText.setVisibility(View.VISIBLE);
        spinner.setVisibility(View.VISIBLE);
        edtText.requestLayout();
        spinner.requestLayout();
    }

    /**
     * Builds a watcher that updates the clear icon and calls update() only after a user touch, so
     * text set from code is ignored before that.
     */
    private TextWatcher textWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (userIsInteracting) {
                    enableClearSearch(mEdtSearchDescripcion);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (userIsInteracting) {
                    update();
                }
            }
        };
    }

    /**
     * Muestra el drawable right de limpiar el buscador si el editText tiene texto, o lo quita si esta vacio
     */
    public void enableClearSearch(EditText editText) {
        // A resource id of 0 removes the drawable, so an empty box shows no icon.
        boolean isNotEmpty = editText.getText().toString().length() > 0;
        if (isNotEmpty) {
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close_black, 0);
        } else {
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }


    /**
     * Filtra por categoria seleccionada
     */
    private void filterStock() {
        // Does nothing while mAdapter is null, which is the case while general rows are shown or
        // before the first showRecycler call.
        if (mAdapter != null) {
            String item = (String) mSpnCategories.getItemAtPosition(mSpnCategories.getSelectedItemPosition());
            String catId = mStockMap.get(item);
            if (catId != null && !StringHelper.isEmpty(catId)) {
                List<Stock> list = new ArrayList<>();
                // For a real category, scans mAllStock and keeps rows whose category id or parent
                // category id equals the selected id. With catId "12", a row with categoria_id 12
                // is kept, and so is a row with categoria_id 30 whose categoria_superior_id is
                // "12". Ids must be numeric, or parseInt throws.
                if (catId.compareTo("-1") != 0) {
                    //Filtra las categorias distintas de -1
                    for (Stock s : mAllStock) {
                        if (s.getCategoria_id() == Integer.parseInt(catId) || (!StringHelper.isEmpty(s.getCategoria_superior_id()) && Integer.parseInt(s.getCategoria_superior_id()) == Integer.parseInt(catId))) {
                            if (mChkOnlyStock.isChecked()) {
                                if (Double.parseDouble(s.getStock_disponible()) > 0) {
                                    list.add(s);
                                }
                            } else {
                                list.add(s);
                            }

                        }
                    }
                    showRecycler(list);
                } else {
                    // "TODAS" (id "-1") shows the last API result if there is one, otherwise every
                    // received row, each through the checkbox rule.
                    if (mStockFiltered != null) {
                        showRecycler(applyFilter(mStockFiltered));
                    } else {
                        showRecycler(applyFilter(mAllStock));
                    }
                }
            }
        }
    }

    /**
     * General stock version of filterStock: it matches against the category and parent ids of
     * mAllStockGeneral. Unlike filterStock, it has no adapter check.
     */
    private void filterByCategoryGeneral() {
        String item = (String) mSpnCategories.getItemAtPosition(mSpnCategories.getSelectedItemPosition());
        String catId = mStockMap.get(item);
        if (catId != null && !StringHelper.isEmpty(catId)) {
            List<StockGeneral> list = new ArrayList<>();
            if (catId.compareTo("-1") != 0) {
                //Filtra las categorias distintas de -1
                for (StockGeneral s : mAllStockGeneral) {
                    if (s.getCategoria_id() == Integer.valueOf(catId) || s.getCategoria_superior_id() == Integer.valueOf(catId)) {
                        if (mChkOnlyStock.isChecked()) {
                            if (Double.parseDouble(s.getStock_disponible()) > 0) {
                                list.add(s);
                            }
                        } else {
                            list.add(s);
                        }

                    }
                }
                showRecyclerGeneral(list);
            } else {
                showRecyclerGeneral(applyFilterGeneral(mAllStockGeneral));
            }
        }
    }

    /**
     * Conforma el spinner de categorias
     */
    private void buildCategoriesSpinner() {
        // The map is rebuilt on each call, so labels from an earlier build do not remain.
        mStockMap = new HashMap<>();
        List<ProductosCategoria> categories = UserController.getInstance().getConfig().getProductos_categorias();
        // When the user's permission field solo_herrajes is "1", only the herrajes category list
        // is offered.
        if (UserController.getInstance().getUserPermission().getSolo_herrajes().compareTo("1") == 0) {
            List<ProductosCategoria> herrajes = UserController.getInstance().getConfig().getProductos_categorias_herrajes();
            categories = herrajes != null ? new ArrayList<>(herrajes) : null;
        }

        if (categories != null && categories.size() > 0) {
            List<String> catList = new ArrayList<>();
            // "TODAS" is added before the categories, so it always sits at position 0 and maps to
            // "-1".
            mStockMap.put("TODAS", "-1");
            catList.add("TODAS");
            for (ProductosCategoria cat : categories) {
                if (cat != null && !StringHelper.isEmpty(cat.getNombre()) && !StringHelper.isEmpty(cat.getId())) {
                    String nombre = cat.getNombre();
                    // An entry equal to the first category is never indented. Other entries with a
                    // numeric parent above zero get three leading spaces; a non-numeric parent
                    // makes Integer.valueOf throw.
                    if (!cat.equals(categories.get(0))) {
                        if (!StringHelper.isEmpty(cat.getParent())) {
                            int parent = Integer.valueOf(cat.getParent());
                            if (parent > 0) {
                                nombre = "   " + nombre;
                            }
                        }


                        // Two categories with the same label both appear in the spinner, but the
                        // map keeps only the id put last.
                        mStockMap.put(nombre, cat.getId());
                        catList.add(nombre);
                    } else {
                        mStockMap.put(nombre, cat.getId());
                        catList.add(nombre);
                    }

                }
            }
            if (catList.size() > 0) {
                FilterWithSpaceAdapter<String> adapter = new FilterWithSpaceAdapter<>(getBaseContext(),
                        R.layout.item_spinner_media, catList);
                adapter.setDropDownViewResource(R.layout.simple_spinner_item);
                mSpnCategories.setAdapter(adapter);
            }
        }
    }

    /**
     * Conforma spinner para ordenar los resultados
     */
    public void buildOrdenSpinner() {
        // Options come from the filter_order_by_stock_activity string array, and the same labels
        // are matched in setOrderByFilter and onActivityResult.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner_media,
                getResources().getStringArray(R.array.filter_order_by_stock_activity));
        adapter.setDropDownViewResource(R.layout.item_spinner_media);
        if (mSpnOrder != null) {
            mSpnOrder.setAdapter(adapter);
            mSpnOrder.setSelection(0);
            mSpnOrder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The first selection callback and setSelection(0) happen before any touch, so
                    // they do not sort the list.
                    if (userIsInteracting) {
                        setOrderByFilter(mSpnOrder.getSelectedItem().toString());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * Muestra vista no stock
     */
    public void showEmpty() {
        mRelativeTitles.setVisibility(View.GONE);
        mRecyclerStock.setVisibility(View.GONE);
        mRelativeNoStock.setVisibility(View.VISIBLE);
    }

    /**
     * Muestra stock
     */
    private void showData() {
        mRelativeTitles.setVisibility(View.VISIBLE);
        mRecyclerStock.setVisibility(View.VISIBLE);
        mRelativeNoStock.setVisibility(View.GONE);
    }

    /**
     * Devuelve la categoria buscada
     */
    private String getCategorySearched() {
        // The label is trimmed, so indented child categories are reported without their leading
        // spaces.
        String category = mSpnCategories.getSelectedItem().toString().trim();
        if (category.compareTo("TODAS") == 0) {
            String codigo = mEdtSearchDescripcion.getText().toString();
            if (!StringHelper.isEmpty(codigo)) {
                // With "TODAS" and a search code, the category of the general row whose product
                // code matches exactly is used. If several rows match, the last one wins, and with
                // no match "TODAS" is kept.
                for (StockGeneral sg : mStockGeneral) {
                    if (sg != null && !StringHelper.isEmpty(sg.getCodigo_producto())) {
                        if (sg.getCodigo_producto().compareTo(codigo) == 0) {
                            category = sg.getCategoria();
                        }
                    }
                }
            }
        }
        return category;
    }

    /**
     * Muestra salida stock
     */
    public void showRecycler(List<Stock> stock) {
        //  Si la lista trae datos, agrega la vista que contiene los titulos
        if (stock != null && stock.size() != 0) {
            showData();
        } else {
            showEmpty();
        }
        // Clearing the general adapter makes this list the one that filterStock and update() act
        // on.
        mAdapterGeneral = null;
        mRecyclerStock.setHasFixedSize(true);
        mTxtTotalInfo.setVisibility(View.VISIBLE);
        String searched = getCategorySearched();
        showTotalCategoryInfo(stock.size(), searched);
        // One column with orientation 1 (vertical), which is a plain vertical list.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, 1);
        mRecyclerStock.setLayoutManager(staggeredGridLayoutManager);
        mAdapter = new StockAdapter(stock, this);
        setListenerOnSwitch();
        mRecyclerStock.setAdapter(mAdapter);
        // Aplica el texto buscado y el filtro de solo stock al adaptador
        if (!StringHelper.isEmpty(mEdtSearchDescripcion.getText().toString().trim())) {
            // The adapter filter gets the search text with "-1" or "-0" appended for the checkbox;
            // "AB12" with the box ticked becomes "AB12-1".
            mAdapter.getFilter().filter(mEdtSearchDescripcion.getText().toString().trim() + "-" + (mChkOnlyStock.isChecked() ? "1" : "0"));
        }

        //Click
        mAdapter.mCallBack = (object, view) -> {
            Bundle b = new Bundle();
            b.putParcelable("KEY_STOCK", (Stock) object);
            IntentHelper.goToStockMovimientosWithParams(StockActivity.this, b);
        };

        // Progress is hidden here as well, since searchByAPI shows it before this method runs.
        hideProgress();
    }

    private void showRecyclerGeneral(List<StockGeneral> stock) {
        //  Si la lista trae datos, agrega la vista que contiene los titulos
        if (stock != null && stock.size() != 0) {
            showData();
        } else {
            showEmpty();
        }
        // Clearing mAdapter makes filterStock a no-op while general rows are shown.
        mAdapter = null;
        mRecyclerStock.setHasFixedSize(true);
        mTxtTotalInfo.setVisibility(View.VISIBLE);
        showTotalItemsInfo(stock.size());
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, 1);
        mRecyclerStock.setLayoutManager(staggeredGridLayoutManager);
        mAdapterGeneral = new StockGeneralAdapter(stock, this);
        // The current order spinner label is applied again on every rebuild, through
        // setOrderByFilter.
        setOrderByFilter(mSpnOrder.getSelectedItem().toString());
        setListenerOnSwitch();
        mRecyclerStock.setAdapter(mAdapterGeneral);

        //Click
        mAdapterGeneral.mCallBack = (object, view) -> {
            // A null row passed to the callback opens nothing.
            if (object != null) {
                Bundle b = new Bundle();
                b.putParcelable("KEY_STOCK", (StockGeneral) object);
                IntentHelper.goToStockMovimientosWithParams(StockActivity.this, b);
            }
        };
        hideProgress();
    }


    public void showTotalItemsInfo(int size) {
        mTxtTotalInfo.setText("Se han encontrado " + size + " productos en stock");
    }

    public void showTotalCategoryInfo(int size, String searched) {
        // Shows a line such as "Disponibles 5 productos de TODAS".
        mTxtTotalInfo.setText("Disponibles " + size + " productos de " + searched);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_caja, menu);
        // The first item of the inflated menu is made visible every time the menu is created.
        menu.getItem(0).setVisible(true);
        return true;
    }

    // Logica para ordenar en local
    private void setOrderByFilter(String filter) {
        // Clears all three header arrows first, so only the column being sorted shows one.
        mTxtStockReal.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mTxtStockDisponible.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mTxtStockReservado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // Any label containing the string_mayor text means descending order; any other label means
        // ascending.
        mOrdersAscending = !filter.contains(getString(R.string.string_mayor));

        // The product code sort is always ascending and shows no arrow.
        if (filter.compareTo(getResources().getString(R.string.item_spinner_codigo_producto)) == 0) {
            mOrderByFilter = "KEY_CODIGO_PRODUCTO";
            mAdapter.sortBy("KEY_CODIGO_PRODUCTO", true);
        }
        if (filter.compareTo(getResources().getString(R.string.item_spinner_mayor_stock)) == 0 ||
                filter.compareTo(getResources().getString(R.string.item_spinner_menor_stock)) == 0) {
            mOrderByFilter = "KEY_STOCK_REAL";
            // For a "mayor" stock label, mOrdersAscending is false, so real stock is sorted
            // descending and the real stock header gets a down arrow.
            mAdapter.sortBy("KEY_STOCK_REAL", mOrdersAscending);
            mTxtStockReal.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    !mOrdersAscending ? R.drawable.ic_arrow_down : R.drawable.ic_arrow_up, 0);
        }

        if (filter.compareTo(getResources().getString(R.string.item_spinner_stock_reservado)) == 0) {
            mOrderByFilter = "KEY_STOCK_RESERVADO";
            // Reserved stock is always sorted descending, with a down arrow.
            mAdapter.sortBy("KEY_STOCK_RESERVADO", false);
            mTxtStockReservado.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
        }

        // A label that matches none of the branches only clears the arrows and updates the
        // direction.
        if (filter.compareTo(getResources().getString(R.string.item_spinner_mayor_disponible)) == 0 ||
                filter.compareTo(getResources().getString(R.string.item_spinner_menor_disponible)) == 0) {
            mOrderByFilter = "KEY_STOCK_DISPONIBLE";
            mAdapter.sortBy("KEY_STOCK_DISPONIBLE", mOrdersAscending);
            mTxtStockDisponible.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    !mOrdersAscending ? R.drawable.ic_arrow_down : R.drawable.ic_arrow_up, 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_filter:
                // The filter screen is opened for a result; its answer arrives in onActivityResult
                // under REQUEST_STOCK.
                IntentHelper.goToFilterStockWithParams(this, new Bundle(), Constantes.REQUEST_STOCK);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void update() {
        // With a list adapter present it only redraws, and with none it rebuilds the screen from
        // the received rows.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            showRecycler(mStock);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgClose:
                // Closing the info panel also restores the rows first received, discarding
                // category and search results.
                mRelativeInfo.setVisibility(View.GONE);
                showRecycler(mStock);
                break;

            case R.id.txtStockReservado:
                // The order spinner is moved to index 3, then the reserved sort is applied and its
                // label saved under "KEY_ORDER_BY_FILTERED".
                mSpnOrder.setSelection(3);
                setOrderByFilter(getResources().getString(R.string.item_spinner_stock_reservado));
                StorageHelper.getInstance().putPreferences("KEY_ORDER_BY_FILTERED", getResources().getString(R.string.item_spinner_stock_reservado));
                break;

            case R.id.txtStockReal:
                // The direction is flipped before choosing the label: if it was ascending, it
                // becomes false, the "mayor" label is chosen, and setOrderByFilter sorts
                // descending. These taps save the label but leave the order spinner unchanged.
                mOrdersAscending = !mOrdersAscending;
                setOrderByFilter(!mOrdersAscending ? getResources().getString(R.string.item_spinner_mayor_stock) : getResources().getString(R.string.item_spinner_menor_stock));
                StorageHelper.getInstance().putPreferences("KEY_ORDER_BY_FILTERED", !mOrdersAscending ? getResources().getString(R.string.item_spinner_mayor_stock) : getResources().getString(R.string.item_spinner_menor_stock));
                break;

            case R.id.txtStockDisponible:
                mOrdersAscending = !mOrdersAscending;
                setOrderByFilter(!mOrdersAscending ? getResources().getString(R.string.item_spinner_mayor_disponible) : getResources().getString(R.string.item_spinner_menor_disponible));
                StorageHelper.getInstance().putPreferences("KEY_ORDER_BY_FILTERED", !mOrdersAscending ? getResources().getString(R.string.item_spinner_mayor_disponible) : getResources().getString(R.string.item_spinner_menor_disponible));
                break;

            default:
                break;
        }
    }


    // sobre escribe evento sobre el usuario
    @Override
    public void onUserInteraction() {
        // Runs for every touch, key or trackball event sent to the activity. Once set, the flag
        // stays true except when the Done key resets it.
        super.onUserInteraction();
        userIsInteracting = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results marked RESULT_OK are handled; any other result is ignored and not passed to
        // the parent.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constantes.REQUEST_STOCK:
                    Filter filter = data.getParcelableExtra("KEY_FILTER_RESULT");
                    if (filter != null) {
                        mFilter = filter;
                        // The order spinner is moved to the label the filter carries, using the
                        // same option array as buildOrdenSpinner.
                        setSelectionSprinner(mSpnOrder, Arrays.asList(getResources().getStringArray(R.array.filter_order_by_stock_activity)),
                                mFilter.getOrden(),
                                R.layout.item_spinner_media,
                                R.layout.item_spinner_media);
                        // With no code and no category the filter only changes the order, so the
                        // rows are sorted locally; otherwise the API is queried with the whole
                        // filter.
                        if (mFilter.getCodigo() == null && mFilter.getCategoria() == null) {
                            setOrderByFilter(mFilter.getOrden());
                        } else {
                            searchByAPI(mFilter);
                        }


                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
