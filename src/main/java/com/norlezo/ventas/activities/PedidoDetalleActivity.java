/*
 * Shows one order's products in a list and lets the user edit, add or view them, send the order to
 * a client contact, or download and share it as a PDF. Data flows in through the base class's
 * fields (mPedido, mPedidoDetalle, mProducts), which showRecycler renders and the activity results
 * from the edit and add screens patch in place before re-rendering and asking the base class to
 * reload the detail. The FAB's visibility is re-evaluated after every render, result and resume.
 * On back, the possibly changed order is returned to the caller under "ORDER", or under
 * "NEW_ORDER" when no edit produced a separate order object.
 */
package com.norlezo.ventas.activities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.ProductAdapter;
import com.norlezo.ventas.api.response.ContactosEmailResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.interfaces.PdfDownloadInterface;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Pago;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.entity.Producto;
import com.norlezo.ventas.model.entity.UserPermission;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PedidoDetalleActivity extends BaseDetailActivity implements View.OnClickListener {

    private RecyclerView mRecyclerProductos;
    private RelativeLayout mSuperRelative;
    private RelativeLayout mRelativeNoOrders;
    private TextView mTxtColorState;
    private RelativeLayout mRelativeDetails;
    private ProductAdapter mAdapter;
    private FloatingActionButton mFabAddProduct;
    private String mFromNewOrder;
    /**
     * Order handed back in onBackPressed; stays null until an edit, deletion or addition returns,
     * which also decides the result key.
     */
    private Pedido mOrder;
    /**
     * Read-only mode sends product taps to the info screen instead of the edit screen.
     */
    private boolean mIsReadOnly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and the payment extra are set before super.onCreate, so both are already in
        // place when the base class's onCreate runs.
        setContentView(R.layout.activity_pedido_detalle);

        mPago = getIntent().getParcelableExtra("KEY_PAYMENT");
        super.onCreate(savedInstanceState);

        mRecyclerProductos = findViewById(R.id.recyclerProductos);
        mSuperRelative = findViewById(R.id.superRelative);
        mRelativeNoOrders = findViewById(R.id.relativeNoOrders);
        mFabAddProduct = findViewById(R.id.fabAddProduct);
        mRelativeDetails = findViewById(R.id.relativeDetails);
        mFrameInit = findViewById(R.id.frame_init);
        mTxtColorState = findViewById(R.id.txtColorState);
        mFabAddProduct.setOnClickListener(this);
        mFromNewOrder = getIntent().getStringExtra("KEY_FROM_NEW_ORDER");
        mIsReadOnly = getIntent().getBooleanExtra("KEY_READ_ONLY", false);

        setupNavigationDrawer();
    }

    @Override
    protected void showRecycler(List<Producto> productos, Pedido pedido) {
        // A null list keeps the previous mProducts, so a re-render after a failed load still shows
        // the last known products.
        if (productos != null) {
            mProducts = new ArrayList<>(productos);
        }

        mRecyclerProductos.setHasFixedSize(false);
        StaggeredGridLayoutManager staggeredGridLayoutManager =
                new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerProductos.setLayoutManager(staggeredGridLayoutManager);

        // The adapter is rebuilt on every call, so the tap callback below is reattached each time.
        mAdapter = new ProductAdapter(mProducts, pedido, this);
        mRecyclerProductos.setAdapter(mAdapter);

        mAdapter.mCallBack = (producto, view) -> {
            if (producto != null) {
                producto.setPedido(mPedido);
                Bundle bundle = new Bundle();
                bundle.putParcelable("KEY_PRODUCT", producto);
                bundle.putBoolean("KEY_READ_ONLY", mIsReadOnly);
                // Only an exact "1" counts as admin; admins never get the confirmed flag, so for
                // them the key is absent from the bundle rather than false.
                if(UserController.getInstance().getUserPermission().getPedidos_admin().compareTo("1") != 0)
                    bundle.putBoolean("KEY_IS_ORDER_CONFIRMED", mPedido.getConfirmado() == 1);
                if(!mIsReadOnly) {

                    IntentHelper.goToProductEditWithParams(this, bundle);
                } else {
                    bundle.putParcelable("KEY_PEDIDO_ID", mPedido);
                    IntentHelper.goToProductInfoWithParams(this, bundle);
                }
            }
        };

        if (mTxtColorState != null) {
            // The state colour comes from the detail's semaforo value; for a failed order the
            // indicator is hidden instead.
            if (!mPedido.isFailure())
                ResourcesHelper.changeDrawableColor(mTxtColorState, R.drawable.order_info_state, mPedidoDetalle.getSemaforo());
            else
                setVisibilityIfExist(mTxtColorState, View.GONE);
        }

        mSuperRelative.setVisibility(View.VISIBLE);
        checkEmptyList(productos);
        checkIfAddProducts();
        hideProgress();
    }

    private void checkIfAddProducts() {
        // Only hides the FAB, never shows it again, so once hidden it stays hidden for the life of
        // the activity.
        if(isIncobrable(mPedido) || cantAddOrDeleteProduct(mPedido))
            mFabAddProduct.setVisibility(View.GONE);
    }

    private void checkEmptyList(List<Producto> productos) {
        // Null and empty lists both show the "no products" panel; the details block is shown
        // either way.
        if (productos == null || productos.size() == 0) {
            mRelativeNoOrders.setVisibility(View.VISIBLE);
            mRecyclerProductos.setVisibility(View.GONE);
        } else {
            mRelativeNoOrders.setVisibility(View.GONE);
            mRecyclerProductos.setVisibility(View.VISIBLE);
        }
        mRelativeDetails.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fabAddProduct) {
            goToAltaProducto();
        }
        // The base class still sees every click, including the FAB, after the add screen has been
        // opened.
        super.onClick(v);
    }

    private void goToAltaProducto() {
        Bundle b = new Bundle();
        UserPermission permission = UserController.getInstance().getUserPermission();
        b.putParcelable("ORDER", mPedido);
        if(permission.getPedidos_admin().compareTo("1") != 0)
            b.putBoolean("KEY_IS_ORDER_CONFIRMED", mPedido.getConfirmado() == 1);
        IntentHelper.goToAltaProducto(this, b);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The semaforo is rechecked for every result, including cancelled ones.
        if (mPedido != null) {
            checkSemaforo(mPedido);
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constantes.REQUEST_EDICION_PRODUCTO:
                    // A non-null NEW_PRODUCT means the edit screen saved a product; a null one
                    // means it deleted one, signalled through KEY_DELETED_PRODUCT.
                    Producto producto = data.getParcelableExtra("NEW_PRODUCT");
                    Pedido order = data.getParcelableExtra("ORDER");
                    if (producto != null) {
                        for (Producto p :
                                mProducts) {
                            // Products are matched by producto_id; the break stops after the first
                            // match, so the loop never continues over a list it has just changed.
                            if (p.getProducto_id().compareTo(producto.getProducto_id()) == 0) {
                                int index = mProducts.indexOf(p);
                                mProducts.set(index, producto);
                                // The returned order supplies the new USD total, which mPedido
                                // takes over before the list is redrawn.
                                mPedido.setPrecio_total_usd(order.getPrecio_total_usd());
                                mOrder = mPedido;
                                showRecycler(mProducts, mPedido);
                                getPedidoDetalle(false);
                                hasPreviousAction = true;
                                break;
                            }
                        }
                    } else {
                        String productoEliminadoId = data.getStringExtra("KEY_DELETED_PRODUCT");
                        Pedido p = data.getParcelableExtra("ORDER");
                        if (p != null) {
                            // A returned order replaces mOrder even when no product id matched, so
                            // onBackPressed later returns it under "ORDER".
                            mOrder = p;
                        }
                        if (!StringHelper.isEmpty(productoEliminadoId)) {
                            for (int i = 0; i < mProducts.size(); i++) {
                                Producto producto1 = mProducts.get(i);
                                if (producto1.getProducto_id().compareTo(productoEliminadoId) == 0) {
                                    mProducts.remove(mProducts.indexOf(producto1));
                                    // The payment summary is refreshed from the returned order
                                    // before the list is redrawn without the removed product.
                                    refreshPaymentResume(p);
                                    showRecycler(mProducts, mPedido);
                                    break;
                                }
                            }
                        }
                        // The detail is reloaded after any deletion result, whether or not a local
                        // product was removed.
                        getPedidoDetalle(false);
                    }
                    break;
                case Constantes.REQUEST_ALTA_PRODUCTO:
                    producto = data.getParcelableExtra("NEW_PRODUCT");
                    order = data.getParcelableExtra("ORDER");
                    if (producto != null) {
                        // mProducts can still be null here if the first load delivered no list, so
                        // it is created before the first add.
                        if (mProducts == null)
                            mProducts = new ArrayList<>();
                        mProducts.add(producto);
                        if (order != null)
                            mPedido.setPrecio_total_usd(order.getPrecio_total_usd());
                        showRecycler(mProducts, mPedido);
                        getPedidoDetalle(false);
                        hasPreviousAction = true;
                        mOrder = mPedido;
                    }
                    break;
            }
        } else {
            // Any non-OK result, such as cancelling the edit screen, still marks that an action
            // happened.
            hasPreviousAction = true;
        }
        checkIfAddProducts();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pedido_detalle, menu);
        return true;
    }

    public void selectContactsToSendEmail() {
        // The contact lookup is keyed by the order's CUIT; without one the user only gets an error
        // toast and no request is made.
        if(mPedido != null && !StringHelper.isEmpty(mPedido.getCuit())) {
            showProgress();
            UserController.getInstance().onGetContactosEmail(UserController.getInstance().getUser(), mPedido.getCuit(), false, new SMResponse<ContactosEmailResponse>() {
                @Override
                public void onSuccess(ContactosEmailResponse response, int statusCode) {

                    // The response callbacks may arrive off the main thread, so every view update
                    // is posted back to the UI thread.
                    PedidoDetalleActivity.this.runOnUiThread(() -> {
                                hideProgress();
                        if (response != null && response.getContactos() != null && response.getContactos().size() > 0) {
                            showPopupSendEmail(response.getContactos());
                        } else {
                            DialogHelper.showOkMessage(PedidoDetalleActivity.this, getString(R.string.error_no_client_contacts));
                        }
                    });
                }

                @Override
                public void onFailure(IOException exception, int statusCode) {
                    PedidoDetalleActivity.this.runOnUiThread(() -> {
                        hideProgress();
                        // Retry re-enters this method, which repeats the CUIT check and the
                        // request.
                        DialogHelper.reintentar(PedidoDetalleActivity.this, v -> selectContactsToSendEmail());
                    });
                }
            });
        } else {
            DialogHelper.showTopToast(this, getString(R.string.error_no_client_cuit), AlertType.ErrorType.getValue());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_send_client:
                selectContactsToSendEmail();
                break;
            case R.id.nav_download:
                // Get the desired folder to save/download (Env.DIRECTORY_DOWNLOADS) the file in
                File direct = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

                downloadFile(new PdfDownloadInterface() {
                    @Override
                    public void onSuccess(String filePath) {
                        File file = new File(filePath);
                        RelativeLayout superRelative = findViewById(R.id.superRelative);
                        // File.length() is 0 both for an empty file and for a path that doesn't
                        // exist, so either case shows the download error.
                        if(file.length() <= 0) {
                            Snackbar.make(superRelative, R.string.error_download_pedido, Snackbar.LENGTH_SHORT).show();
                        } else {
                            DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

                            // Registers the finished PDF with the system download list as
                            // "Pedido_<id>", with notification shown and no media scan.
                            dm.addCompletedDownload("Pedido_" + mPedido.getId(), "Pedido",
                                    false, "application/pdf", filePath, file.length(), true);

                            Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                            // The "open" action is offered only when some activity can handle the
                            // downloads view, so the tap can't fail to resolve.
                            if (getPackageManager().queryIntentActivities(intent, 0).size() > 0)
                                Snackbar.make(superRelative, R.string.download_pedido, Snackbar.LENGTH_SHORT)
                                        .setAction(R.string.abrir, view -> IntentHelper.goToDownloadsFolder(direct.getPath(), PedidoDetalleActivity.this)).show();
                            else
                                Snackbar.make(superRelative, R.string.download_pedido, Snackbar.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError() {

                    }
                }, UserController.getInstance().getUser(), String.valueOf(mPedido.getId()));
                break;
            case R.id.nav_share:
                downloadFile(new PdfDownloadInterface() {
                    @Override
                    public void onSuccess(String filePath) {
                        File file = new File(filePath);
                        ResourcesHelper.shareFile(PedidoDetalleActivity.this, file, "application/pdf");
                    }

                    @Override
                    public void onError() {

                    }
                }, UserController.getInstance().getUser(), String.valueOf(mPedido.getId()));
                break;
        }

        // Every menu item is reported as handled, including ids not listed above.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides the FAB for an editable order that isn't marked uncollectable but can't have
        // products added or removed.
        if(mPedido != null && !mIsReadOnly && !isIncobrable(mPedido) && cantAddOrDeleteProduct(mPedido)) {
            mFabAddProduct.setVisibility(View.GONE);
        }
        setItemDefaultSelected(1);
        // When opened from a new order, the add-product screen opens once; clearing both the field
        // and the intent extra stops it from reopening on later resumes or when the activity is
        // recreated.
        if (!StringHelper.isEmpty(mFromNewOrder)) {
            goToAltaProducto();
            mFromNewOrder = Constantes.EMPTY;
            getIntent().removeExtra("KEY_FROM_NEW_ORDER");
        }
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        String parcelName;
        if (mOrder == null) {
            parcelName = "NEW_ORDER";
            // With no separate order returned by a child screen, mPedido itself goes back as a new
            // order.
            mOrder = mPedido;
        } else {
            parcelName = "ORDER";
        }
        if (mPedido != null) {
            // The armado, impreso, entregado and confirmado flags are copied from mPedido because
            // mOrder may be a different object taken from a child screen's result.
            mOrder.setArmado(mPedido.getArmado());
            mOrder.setImpreso(mPedido.getImpreso());
            mOrder.setEntregado(mPedido.getEntregado());
            mOrder.setConfirmado(mPedido.getConfirmado());
            data.putExtra(parcelName, mOrder);

            setResult(RESULT_OK, data);
        }
        super.onBackPressed();
    }
}
