/*
 * Shows one stock item's quantities (real, reserved, available) and the list of its recent
 * movements fetched from the server, and for users with the stock_abm permission offers adding and
 * verifying stock through popups. onCreate draws the details from the KEY_STOCK extra and then
 * requests the movements; each reply replaces mStockMovimientos and showRecycler builds a new
 * adapter over it. The add popup's callback inserts the new movement at the head of that list and
 * recomputes the available quantity in mStock, while a confirmed verification calls the server
 * and, on success, reloads the movements. mStock is edited in place throughout, and Back returns
 * it to the caller under KEY_STOCK.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.StockMovimientoAdapter;
import com.norlezo.ventas.api.response.StockMovimientosResponse;
import com.norlezo.ventas.api.response.StockVerificarResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Stock;
import com.norlezo.ventas.model.entity.StockMovimiento;
import com.norlezo.ventas.model.entity.UserPermission;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.view.PopupStockAlta;
import com.norlezo.ventas.view.PopupStockConfirm;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;

public class StockMovimientoActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerStockMovimientos;
    private RelativeLayout mRelativeNoStock;
    private TextView mTxtTotalInfo;
    private String mItemsCount;
    private StockMovimientoAdapter mAdapter;
    /**
     * Null until the first movements reply arrives; showRecycler hands it to a new adapter, and
     * the add callback inserts into it and notifies that adapter.
     */
    private ArrayList<StockMovimiento> mStockMovimientos;
    /**
     * Holds the add and verify icons; only checkIfCanAdminStock makes it visible.
     */
    private LinearLayout mLinearAdminStock;
    private ImageView mImgAdd;
    private ImageView mImgVerify;
    private ProgressBar mProgress;
    /**
     * The item on show, read from KEY_STOCK; its measure, id, totals and available amount are
     * changed in place by showDetails and the add callback.
     */
    private Stock mStock;

    private TextView mTxtCodigoUnico;
    private TextView mTxtDescripcionProducto;
    private TextView mTxtCategoria;
    private TextView mTxtCantidadReal;
    private TextView mTxtMedidaReal;
    private TextView mTxtCantidadReservado;
    private TextView mTxtMedidaReservado;
    private TextView mTxtCantidadDisponible;
    private TextView mTxtMedidaDisponible;
    private TextView mTxtCodigoMedidaReservado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_movimientos);
        setupNavigationDrawer();

        mRecyclerStockMovimientos = findViewById(R.id.recyclerStockMovimientos);
        mRelativeNoStock = findViewById(R.id.relativeNoStock);
        mTxtTotalInfo = findViewById(R.id.txtTotalInfo);
        mLinearAdminStock = findViewById(R.id.linear_admin_stock);
        mImgAdd = findViewById(R.id.imgAdd);
        mImgVerify = findViewById(R.id.imgVerify);
        mProgress = findViewById(R.id.progress);

        // When a login is needed, the detail views stay unbound and neither details nor movements
        // are loaded.
        if (shouldLogin()) {
            return;
        }

        mStock = getIntent().getParcelableExtra("KEY_STOCK");

        mTxtCodigoUnico = findViewById(R.id.txtCodigoUnico);
        mTxtDescripcionProducto = findViewById(R.id.txtDescripcionProducto);
        mTxtCategoria = findViewById(R.id.txtCategoria);
        mTxtCantidadReal = findViewById(R.id.txtCantidadReal);
        mTxtMedidaReal = findViewById(R.id.txtMedidaReal);
        mTxtCantidadReservado = findViewById(R.id.txtCantidadReservado);
        mTxtMedidaReservado = findViewById(R.id.txtMedidaReservado);
        mTxtCantidadDisponible = findViewById(R.id.txtCantidadDisponible);
        mTxtMedidaDisponible = findViewById(R.id.txtMedidaDisponible);
        mTxtCodigoMedidaReservado = findViewById(R.id.txtCodigoMedidaReservado);

        // Without a KEY_STOCK extra nothing is drawn or fetched.
        if (mStock != null) {
            showDetails();
            getStockMovimiento();
        }
    }

    /**
     * Opens the add-stock popup for mStock; its callback gets the updated stock and the new
     * movement once the popup reports back.
     */
    private void showPopupAddStock() {
        PopupStockAlta popupStockAlta = new PopupStockAlta(this, mStock);
        popupStockAlta.show();
        popupStockAlta.mCallback = (stock, stockMovimiento) ->
        {
            if (stockMovimiento != null) {
                stockMovimiento.getNuevo();
                String medidaReal = ResourcesHelper.standardizedMeasure(mStock.getMedida());
                // Before the first movements reply both the list and the adapter are null, so in
                // that case the new movement is not inserted here.
                if (mStockMovimientos != null && mAdapter != null) {
                    // Index 0 places the new movement first in the list.
                    mStockMovimientos.add(0, stockMovimiento);
                    mAdapter.notifyDataSetChanged();
                }
            }

            // Actualiza mStock con los datos del stock devuelto
            if (stock != null && stock.getId() > 0) {
                mStock.setId(stock.getId());
                // Available is the returned total minus the reserved amount already held, e.g.
                // stock 120 with reserved "20" stores "100". An empty reserved text counts as
                // zero.
                mStock.setStock_disponible(BigDecimal.valueOf(stock.getStock())
                        .subtract(reservedAmount(mStock.getStock_reservado())).toPlainString());
                mStock.setStock(stock.getStock());
            }

            // The labels are redrawn only when mStock has an available amount, which the block
            // above sets whenever the returned stock has a positive id.
            if (!StringHelper.isEmpty(mStock.getStock_disponible())) {
                String cant = String.valueOf(mStock.getStock());
                // Totals above 1000 go through formatAmount and keep only the text before the
                // first comma.
                if (mStock.getStock() > 1000) {
                    cant = StringHelper.formatAmount(cant).split(",")[0];
                }
                // Computed from the stock itself (cant is only its display text) as a double, so the
                // available text shows a decimal, e.g. 120 - 20 shows "100.0".
                double quantity = mStock.getStock() - reservedAmount(mStock.getStock_reservado()).doubleValue();
                mTxtCantidadReal.setText(cant);
                mTxtCantidadDisponible.setText(String.valueOf(quantity));
                mTxtMedidaDisponible.setText(ResourcesHelper.standardizedMeasure(mStock.getMedida()));
                mTxtCodigoMedidaReservado.setText(ResourcesHelper.standardizedMeasure(mStock.getMedida()));
                // The color changes only when the stock carries a color string; otherwise the
                // previous color stays.
                if (!StringHelper.isEmpty(mStock.getStock_disponible_color())) {
                    mTxtCantidadDisponible.setTextColor(Color.parseColor(mStock.getStock_disponible_color()));
                }
            }
        };
        popupStockAlta.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Parses the reserved text exactly with BigDecimal, treating empty as zero; text that is not a
     * number makes the constructor throw NumberFormatException.
     */
    private static BigDecimal reservedAmount(String reservado) {
        return StringHelper.isEmpty(reservado) ? BigDecimal.ZERO : new BigDecimal(reservado.trim());
    }

    /**
     * The callback starts verifyStock whenever the popup calls it.
     */
    private void showPopupConfirmStock() {
        PopupStockConfirm popupStockConfirm = new PopupStockConfirm(this, mStock);
        popupStockConfirm.show();
        popupStockConfirm.mCallback = isConfirm -> verifyStock();
        popupStockConfirm.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Fills the header from mStock, shortening the real, reserved and available numbers above
     * 1000, then shows the admin controls if the user is permitted.
     */
    private void showDetails() {

        mTxtCodigoUnico.setText(mStock.getCodigo_unico());
        // The title is rendered as HTML, so markup in it is formatted rather than shown as text.
        mTxtDescripcionProducto.setText(Html.fromHtml(mStock.getTitulo()));
        mTxtCategoria.setText(mStock.getCategoria());
        // A measure of "UNIDADES" in any letter case, with surrounding spaces, is rewritten in
        // mStock itself to "un.", so every later display and the stock returned on Back use that
        // form.
        if (!StringHelper.isEmpty(mStock.getMedida())
                && mStock.getMedida().trim().toUpperCase().compareTo("UNIDADES") == 0) {
            mStock.setMedida("un.");
        }
        String cant = String.valueOf(mStock.getStock());

        if (mStock.getStock() > 1000) {
            cant = StringHelper.formatAmount(cant).split(",")[0];
        }

        // The real quantity is tinted with the semaforo color string from mStock.
        mTxtCantidadReal.setTextColor(Color.parseColor(mStock.getSemaforo()));
        mTxtCantidadReal.setText(cant);
        mTxtMedidaReal.setText(ResourcesHelper.standardizedMeasure(mStock.getMedida()));
        // Reserved values show only when the reserved text is non-empty, the displayed real
        // quantity parses as a number above zero, and the reserved value is above zero; otherwise
        // both reserved views are hidden. Any exception in this block is caught, leaving the
        // reserved views as the layout defines them.
        try {
            if (!StringHelper.isEmpty(mStock.getStock_reservado())
                    && Double.valueOf(mTxtCantidadReal.getText().toString().trim()) > 0
                    && Double.valueOf(mStock.getStock_reservado()) > 0) {

                String reservado = String.valueOf(mStock.getStock_reservado());
                if (Double.valueOf(mStock.getStock_reservado()) > 1000) {
                    reservado = StringHelper.formatAmount(reservado).split(",")[0];
                }
                mTxtCantidadReservado.setText(reservado);
                mTxtMedidaReservado.setText(ResourcesHelper.standardizedMeasure(mStock.getMedida()));
                if (!StringHelper.isEmpty(mStock.getStock_reservado_color())) {
                    mTxtCantidadReservado.setTextColor(Color.parseColor(mStock.getStock_reservado_color()));
                }
            } else {
                mTxtMedidaReservado.setVisibility(View.GONE);
                mTxtCantidadReservado.setVisibility(View.GONE);
            }
        } catch (Exception ex) {

        }
        // The available text comes from the stock_disponible string, shortened above 1000 the same
        // way as the total, e.g. "250" shows as is.
        if (!StringHelper.isEmpty(mStock.getStock_disponible())) {
            String disponible = String.valueOf(mStock.getStock_disponible());
            if (Double.valueOf(mStock.getStock_disponible()) > 1000) {
                disponible = StringHelper.formatAmount(disponible).split(",")[0];
            }
            mTxtCantidadDisponible.setText(disponible);
            mTxtMedidaDisponible.setText(ResourcesHelper.standardizedMeasure(mStock.getMedida()));
            mTxtCodigoMedidaReservado.setText(ResourcesHelper.standardizedMeasure(mStock.getMedida()));
            if (!StringHelper.isEmpty(mStock.getStock_disponible_color())) {
                mTxtCantidadDisponible.setTextColor(Color.parseColor(mStock.getStock_disponible_color()));
            }
        }

        String stockDisponible = mStock.getStock_disponible();
        String medidaReal = ResourcesHelper.standardizedMeasure(mStock.getMedida());
        checkIfCanAdminStock();
    }

    /**
     * Admin controls need a permission whose stock_abm equals "1"; only then do the icons get
     * click listeners, so without it they never react.
     */
    private void checkIfCanAdminStock() {
        UserPermission permission = UserController.getInstance().getUserPermission();
        if (permission != null && !StringHelper.isEmpty(permission.getStock_abm()) && UserController.getInstance().getUserPermission().getStock_abm().compareTo("1") == 0) {
            mLinearAdminStock.setVisibility(View.VISIBLE);
            mImgAdd.setOnClickListener(this);
            mImgVerify.setOnClickListener(this);
        }
    }

    public void showEmpty() {
        mRelativeNoStock.setVisibility(View.VISIBLE);
        mRecyclerStockMovimientos.setVisibility(View.GONE);
    }

    private void showData() {
        mRelativeNoStock.setVisibility(View.GONE);
        mRecyclerStockMovimientos.setVisibility(View.VISIBLE);
    }

    /**
     * Runs after each movements reply; it builds a fresh single-column vertical layout manager and
     * adapter every time instead of updating the old ones, and reattaches the item callback.
     */
    public void showRecycler() {
        if (mStockMovimientos == null || mStockMovimientos.size() == 0) {
            showEmpty();
        } else {
            showData();
        }
        mRecyclerStockMovimientos.setHasFixedSize(true);
        // The total line reflects the list size at the time of the reply, e.g. 15 entries give
        // "Mostrando los ultimos 15 movimientos de stock".
        mItemsCount = String.valueOf(mStockMovimientos.size());
        mTxtTotalInfo.setVisibility(View.VISIBLE);
        showTotalItemsInfo(mStockMovimientos.size());
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerStockMovimientos.setLayoutManager(staggeredGridLayoutManager);
        mAdapter = new StockMovimientoAdapter(mStockMovimientos, this);
        mRecyclerStockMovimientos.setAdapter(mAdapter);
        // Tapping a movement copies the item's category and title onto it before opening its
        // detail screen with KEY_STOCK_MOVIMIENTO.
        mAdapter.mCallBack = (stockMovimiento, view) ->
        {
            Bundle bundle = new Bundle();
            stockMovimiento.setPedidoCategoria(mStock.getCategoria());
            stockMovimiento.setPedidoDescripcion(mStock.getTitulo());
            bundle.putParcelable("KEY_STOCK_MOVIMIENTO", stockMovimiento);
            IntentHelper.goToStockMovimientoDetalle(this, bundle);
        };
    }

    /**
     * Requests the movements for mStock's unique code; a success replaces the whole list, and a
     * failure offers a retry that repeats this same call.
     */
    private void getStockMovimiento() {
        mProgress.setVisibility(View.VISIBLE);
        OrderController.getInstance().onStockMovimientos(
                UserController.getInstance().getUser(),
                mStock.getCodigo_unico(),
                new SMResponse<StockMovimientosResponse>() {
                    @Override
                    public void onSuccess(StockMovimientosResponse response, int id) {
                        runOnUiThread(() ->
                        {
                            mProgress.setVisibility(View.GONE);
                            if (response != null) {
                                // An error flagged by checkErrors sends the user to log in again,
                                // leaving the current list untouched.
                                if (checkErrors(response.getError())) {
                                    reLogin();
                                    return;
                                }
                                // Copying into an ArrayList gives a list that the add callback can
                                // insert into.
                                mStockMovimientos = new ArrayList<>(response.getStock_movimientos());
                                showRecycler();
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int statusCode) {
                        runOnUiThread(() ->
                        {
                            mProgress.setVisibility(View.GONE);
                            DialogHelper.reintentar(StockMovimientoActivity.this, view ->
                                    getStockMovimiento());
                        });
                    }
                }
        );
    }

    /**
     * Sends a verification carrying only the unique code; a verified reply shows the server's
     * description and reloads the movements list.
     */
    private void verifyStock() {
        mProgress.setVisibility(View.VISIBLE);
        StockMovimiento stockMovimiento = new StockMovimiento();
        stockMovimiento.setCodigo_unico(mStock.getCodigo_unico());
        OrderController.getInstance().onStockVerificar(
                UserController.getInstance().getUser(),
                stockMovimiento,
                new SMResponse<StockVerificarResponse>() {
                    @Override
                    public void onSuccess(StockVerificarResponse response, int id) {
                        runOnUiThread(() ->
                        {
                            mProgress.setVisibility(View.GONE);
                            if (response != null) {
                                if (checkErrors(response.getError())) {
                                    reLogin();
                                    return;
                                }
                                // The reload needs both stock_verificado equal to 1 and a
                                // non-empty description; any other reply only hides the progress
                                // bar.
                                if (response.getStock_verificado() == 1
                                        && !StringHelper.isEmpty(response.getStock_descripcion())) {
                                    Toast.makeText(StockMovimientoActivity.this, response.getStock_descripcion(), Toast.LENGTH_LONG).show();
                                    getStockMovimiento();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int statusCode) {
                        runOnUiThread(() ->
                        {
                            mProgress.setVisibility(View.GONE);
                            DialogHelper.reintentar(StockMovimientoActivity.this, view ->
                                    verifyStock());
                        });
                    }
                }
        );
    }


    /**
     * Both icons respond only after checkIfCanAdminStock has attached this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgAdd:
                showPopupAddStock();
                break;
            case R.id.imgVerify:
                showPopupConfirmStock();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The count passed in is the number of movements held, not a server total.
     */
    public void showTotalItemsInfo(int movimientos) {
        mTxtTotalInfo.setText("Mostrando los ultimos " + movimientos + " movimientos de stock");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Back always returns RESULT_OK with the current mStock, including any changes from the add
     * popup, so the caller receives the item even when nothing changed.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_STOCK", mStock);
        returnIntent.putExtras(bundle);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
