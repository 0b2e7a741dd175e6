/*
 * Shows a grid of stock quantities per category, with three tabs for the available, reserved and
 * real listings. The available listing comes from the launching intent; the reserved and real
 * listings also start from the intent and are then fetched again on background threads, and each
 * response replaces its list and swaps its tab from a loading view to the normal one. The category
 * spinner is built from the configured categories, filtered by the user's permissions. Selecting a
 * category or a tab filters the current listing by category id, inserts title rows and colors the
 * groups before handing the rows to the grid adapter.
 */
package com.norlezo.ventas.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.StockCategoriaProductAdapter;
import com.norlezo.ventas.api.response.ConfigResponse;
import com.norlezo.ventas.api.response.StockCuadroResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Stock;
import com.norlezo.ventas.model.entity.TipoStockCuadro;
import com.norlezo.ventas.model.entity.UserPermission;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class StockResumenActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Maps each category's display name to its id for spinner lookups; with duplicate names the
     * map keeps the last id while the list still shows every entry.
     */
    private HashMap<String, String> mStockCategoriasMap;
    private List<String> mStockCategoriasList;
    private List<TipoStockCuadro> mStockCategorias;
    private List<TipoStockCuadro> mStockCuadroReal;
    private List<TipoStockCuadro> mStockCuadroReser;
    private List<TipoStockCuadro> mStockCuadroDispo;
    /**
     * The listing the grid is built from; replaced on each tab selection and by a fresh available
     * response.
     */
    private List<TipoStockCuadro> mCurrentStockCuadro;
    private RecyclerView mRecyclerStockCuadro;
    private TabLayout mTabLayout;
    private Spinner mSpnCategories;
    /**
     * Id of the category picked in the spinner, reused when the tab changes so the same category
     * is shown from the other listing.
     */
    private String currentCategory;
    private RelativeLayout mRelativeNoCategories;
    /**
     * Scroll position taken just before a tab switch rebuilds the grid, so showStock can put the
     * user back at the same place.
     */
    private Parcelable recyclerViewState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_resumen);

        setupNavigationDrawer();

        mRelativeNoCategories = (RelativeLayout) findViewById(R.id.relativeNoCategories);

        mTabLayout = (TabLayout) findViewById(R.id.tabhost);

        mRecyclerStockCuadro = (RecyclerView) findViewById(R.id.recyclerStockCuadro);

        mFrameWait = (FrameLayout) findViewById(R.id.frame_wait);

        mSpnCategories = (Spinner) findViewById(R.id.spnCategories);

        initialize();

        List<TipoStockCuadro> list = getIntent().getParcelableArrayListExtra("KEY_STOCK_DISPONIBLE");
        mStockCuadroDispo = list;
        // A copy is used so later changes to the current list don't touch the available list.
        mCurrentStockCuadro = new ArrayList<>(list);

        mStockCuadroReser = getIntent().getParcelableArrayListExtra("KEY_STOCK_RESERVADO");
        mStockCuadroReal = getIntent().getParcelableArrayListExtra("KEY_STOCK_REAL");

        checkIfHaveData();

    }

    private void initialize() {
        ConfigResponse config = UserController.getInstance().getConfig();
        UserPermission userPermission = UserController.getInstance().getUserPermission();

        if (config != null) {

            mStockCategorias = config.getStock_cuadro_categorias();

            // The hardware-only permission takes precedence: when it is "1", only categories with
            // a nonzero herrajes flag remain, and the fabrics-only check is not even made. Removal
            // through the iterator filters the list returned by the config.
            if (!StringHelper.isEmpty(userPermission.getSolo_herrajes()) &&
                    userPermission.getSolo_herrajes().compareTo("1") == 0) {

                Iterator<TipoStockCuadro> iterator = mStockCategorias.iterator();
                while (iterator.hasNext())
                    if (iterator.next().getHerrajes() == 0) iterator.remove();

            } else if (!StringHelper.isEmpty(userPermission.getSolo_telas()) &&
                    userPermission.getSolo_telas().compareTo("1") == 0) {
                Iterator<TipoStockCuadro> iterator = mStockCategorias.iterator();
                while (iterator.hasNext())
                    if (iterator.next().getTelas() == 0) iterator.remove();
            }

        }

        // Order matters: the category list must exist before buildSpinnerCategories reads
        // mStockCategoriasList, and the tabs must exist before a background response tries to
        // replace tab 1 or 2.
        setupTabs();
        buildStockCategoriesMap();
        buildSpinnerCategories();

        buildStockReservadoAndReal();

        hideProgress();

    }

    public void buildStockReservadoAndReal() {
        // Each listing is requested on its own background thread; exceptions thrown here are
        // caught and dropped, and results reach the UI only through the callbacks in
        // getStockCuadro.
        AsyncTask.execute(() -> {
            try {
                getStockCuadro("reservado");
            } catch (Exception e) {
            }
        });
        AsyncTask.execute(() -> {
            try {
                getStockCuadro("real");
            } catch (Exception e) {
            }
        });
    }

    private void buildSpinnerCategories() {

        final ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.spinner_resume_stock, mStockCategoriasList);
        adapter.setDropDownViewResource(R.layout.spinner_resume_stock);

        // With no categories the spinner gets no adapter, so no selection callback fires and the
        // grid is never built.
        if (adapter.getCount() > 0)
            mSpnCategories.setAdapter(adapter);

        mSpnCategories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The label is turned back into a category id; an empty result shows the
                // no-categories view instead of the grid.
                String selectedCategory = (String) parent.getItemAtPosition(position);
                List<Stock> stock = getStockFromCategorie(mStockCategoriasMap.get(selectedCategory));
                currentCategory = mStockCategoriasMap.get(selectedCategory);
                if (stock.size() > 0) {
                    showStock(stock);
                    mRelativeNoCategories.setVisibility(View.GONE);
                } else {
                    showEmpty();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private void buildStockCategoriesMap() {

        mStockCategoriasMap = new HashMap<>();
        mStockCategoriasList = new ArrayList<>();

        if (mStockCategorias != null)
        for (TipoStockCuadro stockCategories : mStockCategorias) {
            mStockCategoriasMap.put(stockCategories.getNombre(), stockCategories.getId());
            mStockCategoriasList.add(stockCategories.getNombre());
        }

    }

    private void setupTabs() {

        // Only the available tab starts selected with the normal view; the other two show a
        // loading view until their data arrives.
        final TabLayout.Tab tab0 = mTabLayout.newTab();
        tab0.setCustomView(R.layout.item_tab_stock_resume);
        tab0.setText("Disponible");
        mTabLayout.addTab(tab0, 0, true);

        final TabLayout.Tab tab1 = mTabLayout.newTab();
        tab1.setText("Reservado");
        tab1.setCustomView(R.layout.item_tab_stock_resume_loading);
        mTabLayout.addTab(tab1, 1, false);

        final TabLayout.Tab tab2 = mTabLayout.newTab();
        tab2.setText("Real");
        tab2.setCustomView(R.layout.item_tab_stock_resume_loading);
        mTabLayout.addTab(tab2, 2, false);

        // A no-op listener makes the loading custom view consume taps, so the tab can't be
        // selected before its data exists; the tab is rebuilt without this listener once the
        // response arrives.
        mTabLayout.getTabAt(1).getCustomView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        TabLayout.Tab tabAt2 = mTabLayout.getTabAt(2);

        tabAt2.getCustomView().setMinimumWidth(0);
        tabAt2.getCustomView().setBackgroundColor(getApplicationContext().getResources().getColor(R.color.light_gray));

        tabAt2.getCustomView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs are told apart by their lowercased label, so a label change must be matched
                // by its case here.
                switch (tab.getText().toString().toLowerCase()) {
                    case "disponible":
                        mCurrentStockCuadro = mStockCuadroDispo;
                        break;
                    case "reservado":
                        mCurrentStockCuadro = mStockCuadroReser;
                        break;
                    case "real":
                        mCurrentStockCuadro = mStockCuadroReal;
                        break;
                }
                if (!StringHelper.isEmpty(currentCategory)) {
                    List<Stock> stock = getStockFromCategorie(currentCategory);
                    // The scroll state is saved before showStock replaces the layout manager,
                    // which would otherwise reset the position.
                    recyclerViewState = mRecyclerStockCuadro.getLayoutManager().onSaveInstanceState();
                    showStock(stock);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    private void getStockCuadro(final String listado) {

        // Callbacks switch to the UI thread before touching views; an error that checkErrors flags
        // sends the user to log in again and leaves the lists unchanged.
        OrderController.getInstance().onStockCuadro(UserController.getInstance().getUser(), listado, new SMResponse<StockCuadroResponse>() {
            @Override
            public void onSuccess(final StockCuadroResponse response, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    if (response != null) {
                        if (checkErrors(response.getError())) {
                            reLogin();
                            return;
                        }
                    }

                    if (response != null && response.getStock() != null)
                        switch (listado) {
                            case "disponible":
                                mStockCuadroDispo = new ArrayList<>(response.getStock());
                                mCurrentStockCuadro = new ArrayList<>(mStockCuadroDispo);
                                checkIfHaveData();
                                break;
                            case "real":
                                mStockCuadroReal = new ArrayList<>(response.getStock());
                                // The loading tab is removed and a fresh, unselected tab with the
                                // normal view is added back at the same position.
                                TabLayout.Tab tb2 = mTabLayout.getTabAt(2);
                                mTabLayout.removeTab(tb2);
                                final TabLayout.Tab tab2 = mTabLayout.newTab();
                                tab2.setCustomView(R.layout.item_tab_stock_resume);
                                tab2.setText("Real");
                                mTabLayout.addTab(tab2, 2, false);
                                break;
                            case "reservado":
                                mStockCuadroReser = new ArrayList<>(response.getStock());
                                TabLayout.Tab tb1 = mTabLayout.getTabAt(1);
                                mTabLayout.removeTab(tb1);
                                final TabLayout.Tab tab = mTabLayout.newTab();
                                tab.setText("Reservado");
                                tab.setCustomView(R.layout.item_tab_stock_resume);
                                mTabLayout.addTab(tab, 1, false);
                                break;
                        }
                });
            }

            @Override
            public void onFailure(IOException exception, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    // A failure offers a retry dialog that re-requests the same listing.
                    DialogHelper.reintentar(StockResumenActivity.this, view -> getStockCuadro(listado));
                });
            }
        });

    }

    private void showStock(List<Stock> stock) {

        List<Stock> newStockResumen = normalizeStockList(stock);

        final StockCategoriaProductAdapter mAdapter = new StockCategoriaProductAdapter(newStockResumen, this);

        // Four columns: title rows span all 4 and each quantity cell takes 1, so a group starts on
        // a new line.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                if (!StringHelper.isEmpty(mAdapter.getItem(position).getTitulo()))
                    return 4;
                else
                    return 1;
            }
        });

        mRecyclerStockCuadro.setLayoutManager(gridLayoutManager);

        mRecyclerStockCuadro.setHasFixedSize(true);
        mRecyclerStockCuadro.setAdapter(mAdapter);

        mRecyclerStockCuadro.getLayoutManager().onRestoreInstanceState(recyclerViewState);

        mRecyclerStockCuadro.setVisibility(View.VISIBLE);

    }

    private List<Stock> normalizeStockList(List<Stock> stock) {

        // Three group background colors, rotated once per title row.
        String[] colors = new String[]{"#eeeeee", "#c3cafb", "#edd4ff"};

        String currentColor = colors[0];

        List<Stock> newList = new ArrayList<>();

        int c = 0;
        int t = 0;

        for (Stock currentStock : stock) {

            // c counts the cells in the current row from 1 to 4; a title resets it to 1.
            if (c == 4) c = 0;

            c++;

            if (!StringHelper.isEmpty(currentStock.getTitulo())) {

                // each title starts a new group with the next background color
                t++;

                if (t == 3)
                    t = 0;

                currentColor = colors[t];

                // The title row itself is added unchanged, without a background color.
                checkLastTitle(newList, c, currentStock);
                c = 1;

            } else {
                currentStock.setBackground(currentColor);
                newList.add(currentStock);
            }
        }

        return newList;
    }

    private boolean checkLastTitle(List<Stock> newList, int c, Stock currentStock) {

        if (c == 1) {
            newList.add(currentStock);
            return false;
        } else {
            newList.add(currentStock);
            return true;
        }

    }

    /**
     * Flattens the chosen category into grid rows. A title row is inserted at the start and
     * whenever a nonempty cuadro_titulo differs from the last one, so items titled A, A, B give
     * header A, a1, a2, header B, b1. Each item row is a new Stock holding only its unique code
     * and quantity.
     */
    private List<Stock> getStockFromCategorie(String categoria) {

        List<Stock> stockList = new ArrayList<>();


        // Every entry whose id matches is appended, so duplicate category ids merge into one list.
        for (TipoStockCuadro t : mCurrentStockCuadro) {

            if (t.getId().compareTo(categoria) == 0) {

                String lastTitle = Constantes.EMPTY;

                for (Stock stock : t.getStock()) {

                    if (StringHelper.isEmpty(lastTitle) || (!StringHelper.isEmpty(stock.getCuadro_titulo()) && lastTitle.compareTo(stock.getCuadro_titulo()) != 0)) {
                        lastTitle = stock.getCuadro_titulo();
                        stockList.add(new Stock(lastTitle));
                    }
                    stockList.add(new Stock(stock.getCodigo_unico(), stock.getStock()));

                }

            }

        }


        return stockList;
    }

    /**
     * Decides only by whether any categories are configured, not by whether the current listing
     * holds stock.
     */
    private void checkIfHaveData() {
        if (mStockCategorias == null || mStockCategorias.size() == 0) {
            showEmpty();
        } else {
            showData();
        }

    }

    public void showEmpty() {
        mRelativeNoCategories.setVisibility(View.VISIBLE);
        mRecyclerStockCuadro.setVisibility(View.GONE);
        hideProgress();
    }

    private void showData() {
        mRelativeNoCategories.setVisibility(View.GONE);
        mRecyclerStockCuadro.setVisibility(View.VISIBLE);
        hideProgress();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.txtPedido:
                break;
        }

    }
}
