/*
 * Shows one budget that arrives as a parcelable extra: its header (id, USD total, client, seller,
 * price type, sale type and semaphore colour) and its product lines in a single-column list.
 * Tapping a line opens an edit screen. The floating button opens an add-product screen, and the
 * confirm button moves on to order creation with the budget header. Add and edit screens report
 * back through onActivityResult, which changes the shared mProducts list and the header in place
 * and then rebuilds the adapter. Pressing back hands the current header back to the caller as the
 * result.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.BudgetProductAdapter;
import com.norlezo.ventas.api.response.PresupuestoDetalleResponse;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Presupuesto;
import com.norlezo.ventas.model.entity.PresupuestoProducto;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.PopupSpinner;

import java.util.ArrayList;
import java.util.List;

public class PresupuestoDetalleActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mSuperRelative;
    private RelativeLayout mRelativeNoBudgets;
    private RecyclerView mRecyclerProductos;

    private BudgetProductAdapter mAdapter;
    private PresupuestoDetalleResponse mBudget;
    /**
     * Backs the adapter. checkIfHaveBudget replaces it with a new ArrayList built from the
     * response's lines, so later adds, replacements and removals change this list, not the
     * response's own list.
     */
    private List<PresupuestoProducto> mProducts = new ArrayList<>();
    private TextView mTxtBudgetId, mTxtTotalUSD, mTxtCliente, mTxtVendedor,
            mTxtTipoPrecio, mTxtTipoVenta, mTxtSemaforo;
    private Button mBtnConfirm;

    private FloatingActionButton mFabAddBudget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView comes before super.onCreate, so the layout is already in place while the
        // base class's onCreate runs.
        setContentView(R.layout.activity_presupuesto_detalle);
        super.onCreate(savedInstanceState);

        mRecyclerProductos = findViewById(R.id.recyclerProductos);
        mSuperRelative = findViewById(R.id.superRelative);
        mRelativeNoBudgets = findViewById(R.id.relativeNoBudgets);
        mTxtBudgetId = findViewById(R.id.txtBudgetId);
        mTxtTotalUSD = findViewById(R.id.txtTotalUSD);
        mTxtCliente = findViewById(R.id.txtCliente);
        mTxtTipoPrecio = findViewById(R.id.txtTipoPrecio);
        mTxtTipoVenta = findViewById(R.id.txtTipoVenta);
        mTxtVendedor = findViewById(R.id.txtVendedor);
        mTxtSemaforo = findViewById(R.id.txtSemaforo);
        mFabAddBudget = findViewById(R.id.fabAddBudget);
        mBtnConfirm = findViewById(R.id.btnConfirm);

        mFabAddBudget.setOnClickListener(this);

        // Null when the extra is absent; checkIfHaveBudget then shows only the empty placeholder
        // and leaves both buttons unwired for budget data.
        mBudget = getIntent().getParcelableExtra("KEY_BUDGET");
        setupNavigationDrawer();
        checkIfHaveBudget();
    }

    /**
     * The header is filled only when a presupuesto is present. The confirm button is shown and
     * wired only when a product list exists, even an empty one. An empty list still builds the
     * recycler, but checkEmptyList then hides it behind the placeholder.
     */
    private void checkIfHaveBudget() {
        if (mBudget != null) {
            if (mBudget.getPresupuesto() != null) {
                showDetails(mBudget.getPresupuesto());
            }

            if (mBudget.getPresupuesto_productos() != null) {
                mProducts = new ArrayList<>(mBudget.getPresupuesto_productos());
                mBtnConfirm.setVisibility(View.VISIBLE);
                mBtnConfirm.setOnClickListener(this);
                showRecycler();
            }
            checkEmptyList(mBudget.getPresupuesto_productos());
        } else {
            showEmpty();
        }
    }

    private void showDetails(Presupuesto presupuesto) {
        mTxtBudgetId.setText(String.valueOf(presupuesto.getId()));
        mTxtTotalUSD.setText(" USD " + StringHelper.formatAmount(presupuesto.getPrecio_total_usd()));
        mTxtCliente.setText(StringHelper.toUpper(presupuesto.getCliente()));
        mTxtTipoPrecio.setText(StringHelper.toUpper(presupuesto.getTipo_precio()));
        setTextColor(mTxtTipoPrecio, "KEY_ACCOUNT_TYPE");
        // Capitalises only the first character and keeps the rest as received, e.g. "abc" becomes
        // "Abc".
        mTxtTipoVenta.setText(presupuesto.getTipo_venta().substring(0, 1).toUpperCase() + presupuesto.getTipo_venta().substring(1));
        mTxtVendedor.setText(StringHelper.toUpper(mBudget.getVendedor().getNombre()));
        // Tints the order_info_state drawable on this view using the budget's semaphore value.
        ResourcesHelper.changeDrawableColor(mTxtSemaforo, R.drawable.order_info_state, presupuesto.getSemaforo());
    }

    /**
     * Builds a fresh adapter over mProducts on every call, so each add, edit or delete result
     * redraws the whole list this way instead of notifying the old adapter.
     */
    private void showRecycler() {
        mRecyclerProductos.setHasFixedSize(false);
        // One span with orientation 1, which is StaggeredGridLayoutManager.VERTICAL, giving a
        // single vertical column.
        RecyclerView.LayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, 1);
        mRecyclerProductos.setLayoutManager(mLayoutManager);

        mAdapter = new BudgetProductAdapter(mProducts, this);
        mRecyclerProductos.setAdapter(mAdapter);

        // The callback is attached after setAdapter and sends the budget id, the tapped line and
        // the client name as currently displayed to the edit screen.
        mAdapter.mCallBack = new BudgetProductAdapter.IProductCallBack() {
            @Override
            public void callbackCall(PresupuestoProducto budget, View view) {
                if(budget != null){
                    if (budget != null) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("KEY_BUDGET_ID", mBudget.getPresupuesto().getId());
                        bundle.putParcelable("KEY_PRODUCT", budget);
                        bundle.putString("KEY_CLIENTE", mTxtCliente.getText().toString());
                        IntentHelper.goToBudgetProductEditWithParams(PresupuestoDetalleActivity.this, bundle);
                    }
                }
            }
        };

        // Reveals the container, then lets checkEmptyList decide between the list and the
        // placeholder based on the current mProducts.
        mSuperRelative.setVisibility(View.VISIBLE);
        checkEmptyList(mProducts);
    }

    private void showEmpty() {
        mRelativeNoBudgets.setVisibility(View.VISIBLE);
        mRecyclerProductos.setVisibility(View.GONE);
    }

    /**
     * A null or size-zero list falls through to showEmpty. Any other list hides the placeholder
     * and shows the recycler.
     */
    private void checkEmptyList(List<PresupuestoProducto> productos) {
        if (productos != null && productos.size() != 0) {
            mRelativeNoBudgets.setVisibility(View.GONE);
            mRecyclerProductos.setVisibility(View.VISIBLE);
        } else {
            showEmpty();
        }
    }

    /**
     * Copies the controller's client list into a new list for the popup. Picking a client adds it
     * and the budget header to the caller's bundle, opens order creation and closes the popup.
     */
    private void selectClientToSendPayment(Bundle bundle) {
        List<Cliente> clientes = new ArrayList<>();
        clientes.addAll(OrderController.getInstance().getmClientes());

        PopupSpinner spinner = new PopupSpinner(this, clientes);
        spinner.show();
        spinner.callback = cliente -> {
            bundle.putParcelable("KEY_CLIENTE", cliente);
            bundle.putParcelable("KEY_BUDGET", mBudget.getPresupuesto());
            IntentHelper.goToPedidoAltaWithParams(this, false, bundle);
            spinner.dismiss();
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Add result: a non-null "NEW_BUDGET" line is appended and the list rebuilt, and a
        // non-null "KEY_BUDGET" header replaces the stored one and refreshes the header views.
        if (requestCode == Constantes.REQUEST_ALTA_PRESUPUESTO_PRODUCTO) {
            if (resultCode == RESULT_OK) {
                PresupuestoProducto product = data.getParcelableExtra("NEW_BUDGET");
                Presupuesto budget = data.getParcelableExtra("KEY_BUDGET");
                if(product != null){
                    mProducts.add(product);
                    showRecycler();
                }

                if(budget != null){
                    mBudget.setPresupuesto(budget);
                    showDetails(budget);
                }
            }
        } else if (requestCode == Constantes.REQUEST_EDICION_PRESUPUESTO_PRODUCTO) {
            if (resultCode == RESULT_OK) {
                PresupuestoProducto editedProduct = data.getParcelableExtra("EDITED_BUDGET");
                Presupuesto budgetEdit = data.getParcelableExtra("KEY_EDITED_BUDGET_BY_DELETE");

                // An empty deletion flag means the result is an edit; a deletion drops the line
                // with that unique code and refreshes the header.
                if (StringHelper.isEmpty(data.getStringExtra("KEY_DELETED_BUDGET_PRODUCT"))) {
                    // In the edit path, the header is taken from the presupuesto nested inside the
                    // edited line.
                    mBudget.setPresupuesto(editedProduct.getPresupuesto());

                    if (editedProduct != null) {
                        for (PresupuestoProducto budget : mProducts) {
                            // Lines are matched by unique code; compareTo returning 0 means the
                            // two strings are equal.
                            if (budget.getCodigo_unico().compareTo(editedProduct.getCodigo_unico()) == 0) {
                                int index = mProducts.indexOf(budget);
                                // set replaces the line at the same position, so its place in the
                                // list does not change. It is not a structural change, so the loop
                                // stays valid, and the return stops after the first match.
                                mProducts.set(index, editedProduct);
                                showRecycler();

                                if(editedProduct != null){
                                    showDetails(editedProduct.getPresupuesto());
                                }
                                return;
                            }
                        }
                    }
                } else {
                    for (PresupuestoProducto budget : mProducts) {
                        if (budget.getCodigo_unico().compareTo(data.getStringExtra("KEY_DELETED_BUDGET_PRODUCT")) == 0) {
                            // Removing inside a for-each is only safe because the break follows at
                            // once. Continuing the iteration after a removal would throw
                            // ConcurrentModificationException.
                            mProducts.remove(budget);
                            showRecycler();
                            break;
                        }
                    }
                    // The header sent back with a deletion is applied even if no line with that
                    // code was found.
                    if(budgetEdit != null){
                        mBudget.setPresupuesto(budgetEdit);
                        showDetails(budgetEdit);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Returns the current header, or null when no budget was loaded, always with RESULT_OK, so
        // changes made here reach the caller.
        intent.putExtra("KEY_BUDGET", mBudget != null ? mBudget.getPresupuesto() : null);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            // The add screen is started with REQUEST_ALTA_PRESUPUESTO_PRODUCTO, so its result
            // comes back to the matching branch of onActivityResult. The client and price type are
            // passed as the text currently shown.
            case R.id.fabAddBudget:
                bundle.putLong("KEY_BUDGET_ID", mBudget.getPresupuesto().getId());
                bundle.putString("KEY_CLIENTE", mTxtCliente.getText().toString());
                bundle.putString("KEY_ACCOUNT_TYPE", mTxtTipoPrecio.getText().toString());
                IntentHelper.goToAltaPresupuestoProducto(this, bundle, Constantes.REQUEST_ALTA_PRESUPUESTO_PRODUCTO);
                break;
            case R.id.btnConfirm:
                // Order creation receives only the header, not the product lines.
                bundle.putParcelable("KEY_BUDGET", mBudget.getPresupuesto());
                IntentHelper.goToPedidoAltaWithParams(this, false, bundle);
                break;
            default:
                break;
        }
        // Runs after this activity's own handling, for every click, including ids this switch
        // ignores.
        super.onClick(v);
    }
}
