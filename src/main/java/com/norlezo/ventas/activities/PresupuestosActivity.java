/*
 * Shows the budget (presupuesto) list and lets it be searched, filtered, refreshed and opened. The
 * first list comes from an intent extra. Later lists come from OrderController requests whose
 * callbacks switch back to the UI thread and end in showRecycler or showNoBudgets. Two fields
 * steer reloads: mFilter, set only from the filter screen's result, chooses the filter request
 * over the plain one, and mIsFiltered decides whether showRecycler shows the search alert bar.
 * Tapping a row fetches that budget's detail and opens it, and a budget returned under
 * REQUEST_BUDGET_DETAIL replaces the row with the same id.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.BudgetAdapter;
import com.norlezo.ventas.api.response.PresupuestoDetalleResponse;
import com.norlezo.ventas.api.response.PresupuestosResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Filter;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.entity.Presupuesto;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.CustomEditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PresupuestosActivity extends BaseActivity implements View.OnClickListener
{
    private RecyclerView mRecyclerBudgets;
    private SwipeRefreshLayout mRefresh;
    private RelativeLayout mRelativeNoBudgets;
    private CustomEditText mEdtSearch;
    private ImageView mImgClose;
    private TextView mTxtTotalInfo;
    private FloatingActionButton mFabNewBudget;
    /**
     * Rebuilt on every showRecycler call and built on mPresupuestos, so onActivityResult can edit
     * that list and notify this adapter to redraw a row.
     */
    private BudgetAdapter mAdapter;
    /**
     * Total used as the "of" figure in the counter text: the intent list's size at start,
     * otherwise the server's record_total, and 0 after showNoBudgets.
     */
    private int mItemsCount;
    private String mFechaDesde;
    private String mEstado;
    private String mCount;
    /**
     * The list currently on screen. It is the same list object the adapter holds, and
     * reloadBudgets sets it to null before each reload.
     */
    private List<Presupuesto> mPresupuestos;
    private List<String> mVendedoresList;
    /**
     * Last filter from the filter screen. While it is non-null, reloadBudgets uses the filter
     * request instead of the full list.
     */
    private Filter mFilter;
    /**
     * Read only by showRecycler to show or hide the search alert bar. It must be set before a
     * request's callback reaches showRecycler.
     */
    private boolean mIsFiltered;
    private TextView mFilterSearchAlert;
    private RelativeLayout mRelativeSearchAlert;
    private String mAction;
    private String mBudgetFromProduct;
    private String mScreenTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presupuestos);

        mRecyclerBudgets = (RecyclerView) findViewById(R.id.recyclerPresupuestos);
        mRelativeNoBudgets = (RelativeLayout) findViewById(R.id.relativeNoBudgets);
        mTxtTotalInfo = (TextView) findViewById(R.id.txtTotalInfo);
        mViewForSnackbar = findViewById(R.id.relativePedidos);
        mFilterSearchAlert = (TextView) findViewById(R.id.filterSearchAlert);
        mRelativeSearchAlert = (RelativeLayout) findViewById(R.id.relative_search_alert);
        mFabNewBudget = (FloatingActionButton) findViewById(R.id.fabNewBudget);
        mFabNewBudget.setOnClickListener(this);
        mImgClose = (ImageView) findViewById(R.id.imgClose);
        mImgClose.setOnClickListener(this);
        mEdtSearch = (CustomEditText) findViewById(R.id.edtSearch);
        mRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        // Budget id to open right away, plus the list and display options handed over by the
        // launching screen.
        mBudgetFromProduct = getIntent().getStringExtra("KEY_PRODUCT_FROM_BUDGET");

        mPresupuestos = this.getIntent().getParcelableArrayListExtra("KEY_BUDGETS");

        mAction = getIntent().getStringExtra("KEY_ORDER_ACTION");
        mFechaDesde = getIntent().getStringExtra("KEY_DATE_FROM");
        mEstado = getIntent().getStringExtra("KEY_ESTADO");
        mScreenTitle = getIntent().getStringExtra("KEY_SCREEN_TITLE");
        mFrameWait = (FrameLayout) findViewById(R.id.frame_wait);

        if(!StringHelper.isEmpty(mScreenTitle))
        {
            setTitle(mScreenTitle);
        }

        // This detail request starts before the login check below and without the progress
        // overlay. Its callback can therefore open the detail screen even when shouldLogin makes
        // onCreate return early.
        if(!StringHelper.isEmpty(mBudgetFromProduct))
        {
            getBudget(false, mBudgetFromProduct);
        }

        mCount = "50";
        mVendedoresList = new ArrayList<>();
        // Always-present first entry. It keeps the seller list non-empty, so initializeFilters
        // never sees an empty list.
        mVendedoresList.add("TODOS");

        // Returning here skips listener setup, the drawer and the initial list. The screen then
        // stays at its bare layout.
        if (shouldLogin())
        {
            return;
        }

        initialize();
        setupNavigationDrawer();

        // An empty or missing list goes straight to the "no budgets" view. No request is made
        // until the user refreshes or searches.
        if(mPresupuestos != null && mPresupuestos.size() > 0)
        {
            mItemsCount = mPresupuestos.size();
            showRecycler(mPresupuestos);
        }
        else
        {
            showNoBudgets();
        }

        checkIfCanViewAction(mFabNewBudget);


        removePresupuestoFilters();
        setOnTextChangeListener(mEdtSearch);
        setOnTouchListener();
    }

    private void initialize()
    {
        ResourcesHelper.hideSwipeRefreshLayout(mRefresh);

        // Pull-to-refresh runs reloadBudgets. The spinner is stopped at once because the requests
        // show their own progress overlay.
        mRefresh.setOnRefreshListener(()->{

            reloadBudgets();
            mRefresh.setRefreshing(false);
        });

        // LEFT and RIGHT match the icons set by showHideSearch: the close icon on the left and the
        // filter icon on the right.
        mEdtSearch.setDrawableClickListener(position -> {

            switch (position)
            {

                case LEFT:
                    // Clears the stored name and the text, then loads the full list. mFilter is
                    // left as it was, so a later pull-to-refresh still reuses the last
                    // filter-screen filter.
                    StorageHelper.getInstance().remove("KEY_CLIENT_NAME_PRESU_FILTERED");
                    mEdtSearch.setText(Constantes.EMPTY);
                    mIsFiltered = false;
                    getPresupuestos();
                    break;
                case RIGHT:
                    initializeFilters();
                    break;
            }
        });

        mEdtSearch.setOnKeyListener((view, keyCode, event) ->
        {
            // Only key-down events are handled. Enter is consumed even when no search runs, and
            // other keys return false so the field still edits normally.
            if (event.getAction() == KeyEvent.ACTION_DOWN)
            {
                switch (keyCode)
                {
                    case KeyEvent.KEYCODE_ENTER:

                        if(mEdtSearch != null && mEdtSearch.getText() != null)
                        {
                            searchByClientName();
                        }
                        return true;
                    default:
                        break;
                }
            }
            return false;
        });
    }

    /**
     * Runs a one-off search by client name. The filter is not stored in mFilter, so a
     * pull-to-refresh afterwards reloads the unfiltered list unless an older filter is still set.
     */
    private void searchByClientName()
    {
        if (StringHelper.isEmpty(mEdtSearch.getText().toString().trim()))
        {
            DialogHelper.showTopToast(this, getString(R.string.empty_client_name), AlertType.WarningType.getValue());
            return;
        }

        Filter filter = new Filter();
        // The empty check trims the text, but the filter gets the raw text. " Ana " is sent with
        // its spaces.
        filter.setCliente(mEdtSearch.getText().toString());
        mIsFiltered = true;
        getPresupuestoFilter(true, filter);
    }

    private void setOnTouchListener()
    {
        mFilterSearchAlert.setOnTouchListener((view, event) ->
        {
            if (event.getAction() == MotionEvent.ACTION_UP)
            {

                // Index 2 of getCompoundDrawables is the right-hand drawable. A touch release
                // whose raw x is at least the view's right edge minus that drawable's width counts
                // as a tap on it. The tap reloads the full list and hides the alert.
                if (event.getRawX() >= (mFilterSearchAlert.getRight() - mFilterSearchAlert.getCompoundDrawables()[2].getBounds().width()))
                {
                    getPresupuestos();
                    mFilterSearchAlert.setVisibility(View.GONE);
                    return true;
                }
            }
            return false;
        });
    }

    private void setOnTextChangeListener(CustomEditText edt)
    {
        edt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // A 6-digit number is treated as an order id and opens its details
                if (edt.getText().toString().trim().length() == 6 && StringHelper.isLong(edt.getText().toString().trim()))
                {
                    Pedido pedido = new Pedido(Long.parseLong(edt.getText().toString().trim()));
                    showDetails(pedido, null);
                }
                showHideSearch(edt);
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
    }

    public void showHideSearch(EditText text)
    {
        // Text that is only spaces still counts as non-empty here, so the close icon appears for
        // it.
        boolean isVisible = (text != null && text.getText().toString().length() > 0) ? true : false;

        if(isVisible)
        {
            text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0, R.drawable.ic_filter, 0);
        }
        else
        {
            text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
        }
    }

    /**
     * Nulling the list first means a REQUEST_BUDGET_DETAIL result that arrives before the reload
     * ends takes the reload branch instead of editing a stale list.
     */
    private void reloadBudgets()
    {
        mPresupuestos = null;

        if (mFilter != null)
        {
            getPresupuestoFilter(true, mFilter);
        }
        else
        {
            getPresupuestos();
        }

        // The counter stays hidden until showRecycler makes it visible. After showNoBudgets it
        // stays hidden.
        mTxtTotalInfo.setVisibility(View.GONE);
    }

    private void initializeFilters()
    {
        // The stored client name survives until a LEFT icon tap removes it. The seller list is
        // copied into the bundle so the filter screen gets a snapshot.
        if(mVendedoresList != null && mVendedoresList.size() > 0)
        {
            Bundle bundle = new Bundle();

            if (!StringHelper.isEmpty(mEdtSearch.getText().toString().trim()))
            {
                StorageHelper.getInstance().putPreferences("KEY_CLIENT_NAME_PRESU_FILTERED", mEdtSearch.getText().toString().trim());
            }

            bundle.putStringArrayList("KEY_SELLERS", new ArrayList<>(mVendedoresList));

            IntentHelper.goToFilterPresupuestosWithParams(this, bundle, Constantes.REQUEST_FILTER);
        }
        else
        {
            DialogHelper.showTopToast(this, getString(R.string.error_sellers_list), AlertType.ErrorType.getValue());
        }

    }

    /**
     * Builds the seller list from the given budgets and merges it into mVendedoresList.
     */
    private void setVendedoresList(List<Presupuesto> presupuestos)
    {
        Map<String, String> map = new HashMap<>();

        for (Presupuesto presupuesto : presupuestos)
        {
            if (!StringHelper.isEmpty(presupuesto.getVendedor_nombre()))
            {
                // Keys are uppercased, so names that differ only in case merge. "Ana", "ANA" and
                // "Luis" give ANA and LUIS. Blank names are skipped.
                map.put(presupuesto.getVendedor_nombre().toUpperCase(), presupuesto.getVendedor_nombre().toUpperCase());
            }

        }

        // HashMap value order is not defined, so the order of new sellers can vary between loads.
        // Names already in the list are not added twice.
        for (String vendedor : map.values())
        {
            if (!mVendedoresList.contains(vendedor))
            {
                mVendedoresList.add(vendedor);
            }
        }
    }

    /**
     * Resets the total to 0, so the counter text would read "Mostrando 0 de 0 Presupuestos".
     */
    public void showNoBudgets()
    {
        mRelativeNoBudgets.setVisibility(View.VISIBLE);
        mRecyclerBudgets.setVisibility(View.GONE);
        mItemsCount = 0;
        showTotalItemsInfo(0);
        hideProgress();
    }

    /**
     * Requests the full, unfiltered list. A failure offers a retry dialog that calls this method
     * again.
     */
    private void getPresupuestos()
    {
        showProgress();

        OrderController.getInstance().onPresupuestos(UserController.getInstance().getUser(), new SMResponse<PresupuestosResponse>()
        {
            @Override
            public void onSuccess(final PresupuestosResponse response, int statusCode)
            {
                PresupuestosActivity.this.runOnUiThread(() ->
                {
                        hideProgress();
                        mRefresh.setRefreshing(false);
                        ResourcesHelper.hideKeyboard(PresupuestosActivity.this);

                        // A null response only clears the progress indicators and the keyboard,
                        // and leaves the previous view as it was.
                        if (response != null)
                        {
                            if (checkErrors(response.getError()))
                            {
                                reLogin();
                            }
                            else if(response != null && response.getPresupuestos() != null && response.getPresupuestos().size() != 0)
                            {
                                // record_total must be a decimal integer string. Integer.valueOf
                                // throws NumberFormatException on anything else.
                                mItemsCount = Integer.valueOf(response.getApi().getRecord_total());
                                showRecycler(response.getPresupuestos());
                            }
                            else
                            {
                                showNoBudgets();
                            }
                        }
                });
            }

            @Override
            public void onFailure(IOException e, int statusCode)
            {
                PresupuestosActivity.this.runOnUiThread(() ->
                {
                    hideProgress();
                    mRefresh.setRefreshing(false);
                    DialogHelper.reintentar(PresupuestosActivity.this, view -> getPresupuestos());
                });
            }
        });
    }

    /**
     * Same flow as getPresupuestos but sends the filter. The progress flag lets a caller skip the
     * overlay, and the retry repeats the call with the same flag and filter.
     */
    private void getPresupuestoFilter(final boolean progress, Filter filter)
    {
        if (progress) showProgress();

        OrderController.getInstance().onPresupuestoFilter(UserController.getInstance().getUser(), filter, new SMResponse<PresupuestosResponse>()
        {
            @Override
            public void onSuccess(final PresupuestosResponse response, int statusCode)
            {
                PresupuestosActivity.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        hideProgress();
                        ResourcesHelper.hideKeyboard(PresupuestosActivity.this);

                        if (response != null)
                        {
                            if (checkErrors(response.getError()))
                            {
                                reLogin();
                            }
                            else if (response != null && response.getPresupuestos() != null && response.getPresupuestos().size() != 0)
                            {
                                mItemsCount = Integer.valueOf(response.getApi().getRecord_total());
                                showRecycler(response.getPresupuestos());
                            }
                            else
                            {
                                showNoBudgets();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int statusCode)
            {
                PresupuestosActivity.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        hideProgress();
                        DialogHelper.reintentar(PresupuestosActivity.this, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // The retry reuses the same Filter object, so edits made to
                                // mFilter in the meantime are sent too.
                                getPresupuestoFilter(progress, filter);
                            }
                        });
                    }
                });
            }
        });
    }

    public void showBudgets()
    {
        mRelativeNoBudgets.setVisibility(View.GONE);
        mRecyclerBudgets.setVisibility(View.VISIBLE);
    }

    /**
     * Every list that reaches the screen passes through here. It records the list, extends the
     * seller list, updates the counter and rebuilds the recycler.
     */
    private void showRecycler(List<Presupuesto> budgetList)
    {
        if(mIsFiltered)
        {
            mRelativeSearchAlert.setVisibility(View.VISIBLE);
        }
        else
        {
            mRelativeSearchAlert.setVisibility(View.GONE);
        }

        // The adapter below is built on this field, so the adapter and onActivityResult share one
        // list.
        mPresupuestos = budgetList;

        setVendedoresList(budgetList);

        mTxtTotalInfo.setVisibility(View.VISIBLE);
        mRelativeNoBudgets.setVisibility(View.GONE);

        mRecyclerBudgets.setVisibility(View.VISIBLE);
        showTotalItemsInfo(budgetList.size());
        // One column, vertical, so rows stack as a simple list. A new layout manager and adapter
        // are made on each call, which drops the scroll position.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerBudgets.setLayoutManager(staggeredGridLayoutManager);
        mAdapter = new BudgetAdapter(mPresupuestos, this);
        mRecyclerBudgets.setAdapter(mAdapter);
        // Row taps with a null budget or an id of 0 or less are ignored. Other taps fetch the
        // detail with the overlay shown.
        mAdapter.mCallBack = new BudgetAdapter.IBudgetCallBack()
        {
            @Override
            public void callbackCall(Presupuesto presupuesto, View v)
            {
                if(presupuesto != null && presupuesto.getId() > 0)
                {
                    getBudget(true, String.valueOf(presupuesto.getId()));
                }
            }
        };

        hideProgress();
    }

    /**
     * Fetches one budget's detail by id string. On success the whole response is put in a bundle
     * under "KEY_BUDGET" and the detail screen opens; a failure offers a retry with the same
     * arguments.
     */
    private void getBudget(final boolean progress, String selectedBudget)
    {
        if (progress) showProgress();

        OrderController.getInstance().onPresupuestoDetalle(UserController.getInstance().getUser(), selectedBudget, new SMResponse<PresupuestoDetalleResponse>()
        {
            @Override
            public void onSuccess(final PresupuestoDetalleResponse response, int statusCode)
            {
                PresupuestosActivity.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        hideProgress();

                        if (response != null)
                        {
                            if (checkErrors(response.getError()))
                            {
                                reLogin();
                            }
                            else if(response != null)
                            {
                                Bundle mDataBundle = new Bundle();
                                mDataBundle.putParcelable("KEY_BUDGET", response);
                                IntentHelper.goToPresupuestoDetalleWithParams(PresupuestosActivity.this, mDataBundle);
                            }

                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int statusCode)
            {
                PresupuestosActivity.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        hideProgress();
                        DialogHelper.reintentar(PresupuestosActivity.this, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                getBudget(progress,selectedBudget);
                            }
                        });
                    }
                });
            }
        });
    }

    public void showTotalItemsInfo(int items)
    {
        // Shows the list size against the total. A page of 50 from a record_total of "230" reads
        // "Mostrando 50 de 230 Presupuestos".
        mTxtTotalInfo.setText("Mostrando " + items + " de " + mItemsCount + " Presupuestos");
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.fabNewBudget:
                IntentHelper.goToAltaPresupuesto(PresupuestosActivity.this);
                break;
            case R.id.imgClose:
                // The reload starts before the flags are reset. This still works because its
                // callback runs later on the UI thread and sees mIsFiltered already false.
                getPresupuestos();
                mIsFiltered = false;
                mFilter = null;
                mRelativeSearchAlert.setVisibility(View.GONE);
                mEdtSearch.setText(Constantes.EMPTY);
                removePresupuestoFilters();
                break;
        }
        // Reached for every view id, including the two handled above.
        super.onClick(v);
    }

    /**
     * A filter counts as empty only if every text field is blank, both amounts are exactly "0.00",
     * the order is exactly "ID" and no seller is set. A filter with "0" as an amount is not empty.
     */
    private boolean isFilterEmpty(Filter filter)
    {
        return StringHelper.isEmpty(filter.getAnio()) && StringHelper.isEmpty(filter.getCliente()) && StringHelper.isEmpty(filter.getCuit()) && StringHelper.isEmpty(filter.getEstado())
                && StringHelper.isEmpty(filter.getFecha_desde()) && StringHelper.isEmpty(filter.getFecha_hasta()) && StringHelper.isEmpty(filter.getMes())
                && filter.getMonto_desde().compareTo("0.00") == 0 && filter.getMonto_hasta().compareTo("0.00") == 0 && filter.getOrden().compareTo("ID") == 0 && StringHelper.isEmpty(filter.getVendedor());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case Constantes.REQUEST_FILTER:
                // Set true first, then cleared on the empty and cancelled paths. A RESULT_OK with
                // no filter extra leaves it true and makes no request.
                mIsFiltered = true;

                if(resultCode == RESULT_OK)
                {
                    mFilter = data.getParcelableExtra("KEY_FILTER_RESULT");

                    if(mFilter != null)
                    {
                        // Setting the text runs the TextWatcher, so the search icons update. A
                        // six-digit client name would also trigger the order lookup there.
                        mEdtSearch.setText(mFilter.getCliente());

                        if(!isFilterEmpty(mFilter))
                        {
                            getPresupuestoFilter(true, mFilter);
                        }
                        else
                        {
                            // mFilter keeps the empty filter here. A later pull-to-refresh sends
                            // it through getPresupuestoFilter.
                            mIsFiltered = false;
                            mRelativeSearchAlert.setVisibility(View.GONE);
                        }
                    }
                }
                else
                {
                    // A cancelled filter screen drops any earlier filter, so the next refresh
                    // loads the full list.
                    mIsFiltered = false;
                    mFilter = null;
                }

                break;

            case Constantes.REQUEST_BUDGET_DETAIL:

                // Replaces the row whose id matches the returned budget. Budgets with no id or an
                // id of 0 or less are ignored.
                Presupuesto budget = (Presupuesto) data.getParcelableExtra("KEY_BUDGET");

                if(budget != null && budget.getId() > 0)
                {
                    if(mPresupuestos != null)
                    {
                        for(Presupuesto originBudget : mPresupuestos)
                        {
                            if(originBudget.getId() == budget.getId())
                            {
                                // set does not change the list's size, so calling it inside the
                                // for-each loop does not cause a ConcurrentModificationException.
                                // indexOf finds the first element equal to originBudget.
                                mPresupuestos.set(mPresupuestos.indexOf(originBudget), budget);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    else
                    {
                        // With no list in memory, a reload is in progress or the screen was
                        // emptied. The filter is dropped and the full list is fetched again.
                        mFilter = null;
                        reloadBudgets();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, not only at creation, so returning from the detail or filter
        // screen runs it again.
        setItemDefaultSelected(1);
    }
}
