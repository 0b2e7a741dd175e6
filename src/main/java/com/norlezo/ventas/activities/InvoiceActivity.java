/*
 * Shows the Factura, Remito and Recibo documents of one Pedido taken from the launch intent, each
 * in its own list with an empty-state panel. onCreate binds views and listeners, then starts three
 * separate backend requests. Each callback moves to the UI thread, and a non-null, error-free
 * response either fills its RecyclerView or shows the empty panel; in both cases it sets that
 * section's completion flag and calls checkIfAllDataDocumentsComplete. A failed request shows a
 * retry dialog that repeats only that request, while results from screens opened here patch or
 * reload the affected list. Back hands the Pedido to the caller with RESULT_OK.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.InvoiceAdapter;
import com.norlezo.ventas.adapter.ReciboAdapter;
import com.norlezo.ventas.adapter.RemitoAdapter;
import com.norlezo.ventas.api.response.FacturasResponse;
import com.norlezo.ventas.api.response.RemitosResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Factura;
import com.norlezo.ventas.model.entity.InvoiceData;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.entity.Producto;
import com.norlezo.ventas.model.entity.Recibo;
import com.norlezo.ventas.model.entity.Remito;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;

import java.io.IOException;
import java.util.List;

/**
 * The indicator images, mFrameInit, mPopupWindow, the three completion flags and the shared click
 * handling used below are inherited rather than declared here.
 */
public class InvoiceActivity extends BaseDetailActivity implements View.OnClickListener {

    private RecyclerView mRecyclerInvoices;
    private RecyclerView mRecyclerRemitos;
    private RecyclerView mRecyclerRecibos;

    private ReciboAdapter mReciboAdapter;
    private RemitoAdapter mRemitoAdapter;
    private InvoiceAdapter mInvoiceAdapter;
    /**
     * The three lists hold the last non-empty list from each request and stay null until one
     * arrives; mRemitos is also edited in place by onActivityResult.
     */
    private List<Factura> mFacturas;
    private List<Remito> mRemitos;
    private List<Recibo> mRecibos;
    /**
     * Read from the launch intent and used throughout without null checks, so the caller must
     * always supply it.
     */
    private Pedido mPedido;
    private InvoiceData mInvoiceData;
    private RelativeLayout mRelativeEmptyInvoices;
    private RelativeLayout mRelativeEmptyRemitos;
    private RelativeLayout mRelativeEmptyRecibos;
    private RelativeLayout mRelativeDetails;
    private AppCompatImageView mImgAddRemito;
    private AppCompatImageView mImgAddRecibo;
    private ImageView mImgDocumentIndicatorBig;
    private FloatingActionButton mFabAddRemito;
    private TextView mTxtColorState;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and both extras are read before the base onCreate runs; keep the base
        // call after them.
        setContentView(R.layout.activity_invoice);

        mPedido = getIntent().getParcelableExtra("KEY_PEDIDO_ID");
        mInvoiceData = getIntent().getParcelableExtra("KEY_INVOICE_DETAIL");

        super.onCreate(savedInstanceState);

        mRecyclerInvoices = findViewById(R.id.recyclerInvoices);
        mRecyclerRemitos = findViewById(R.id.recyclerRemitos);
        mRelativeEmptyInvoices = findViewById(R.id.relativeEmptyInvoices);
        mRelativeEmptyRemitos = findViewById(R.id.relativeEmptyRemitos);
        mRelativeEmptyRecibos = findViewById(R.id.relativeEmptyRecibos);
        mRecyclerRecibos = findViewById(R.id.recyclerRecibos);
        mImgDocumentIndicatorBig = findViewById(R.id.imgDocumentIndicatorBig);
        mRelativeDetails = findViewById(R.id.relativeDetails);
        mImgAddRemito = findViewById(R.id.imgAddRemito);
        mImgAddRecibo = findViewById(R.id.imgAddRecibo);
        mFrameInit = findViewById(R.id.frame_init);
        mTxtColorState = findViewById(R.id.txtColorState);


        mImgAddRecibo.setOnClickListener(this);
        mImgAddRemito.setOnClickListener(this);
        mImgBarcodeIndicatorBig.setOnClickListener(this);
        mImgTruckIndicatorBig.setOnClickListener(this);
        mImgCheckIndicatorBig.setOnClickListener(this);
        mImgPrintIndicatorBig.setOnClickListener(this);
        mImgCardIndicatorBig.setOnClickListener(this);
        // Passing null removes any listener, so taps on the document indicator do nothing on this
        // screen.
        mImgDocumentIndicatorBig.setOnClickListener(null);

        // The three fetches run independently and their callbacks can arrive in any order, so each
        // section sets its own completion flag rather than relying on a sequence.
        setupNavigationDrawer();
        checkIfShouldAddDocuments();
        getFacturas();
        getRemitos();
        getRecibos();

        // The state view may be absent from the layout. Its drawable is tinted with the order's
        // getSemaforo value unless the order is a failure, in which case it is hidden.
        if (mTxtColorState != null) {
            if (!mPedido.isFailure()) {
                ResourcesHelper.changeDrawableColor(mTxtColorState, R.drawable.order_info_state, mPedido.getSemaforo());
            } else {
                setVisibilityIfExist(mTxtColorState, View.GONE);
            }
        }

    }

    /**
     * Habilita el alta de recibos y remitos si el pedido puede confirmarse y no es incobrable.
     */
    private void checkIfShouldAddDocuments() {
        // Both values must match exactly (1 and 0). Otherwise the add icons keep whatever
        // visibility the layout gives them, because this method never hides them.
        if (mPedido.getPuede_confirmar() == 1 && mPedido.getIncobrable() == 0) {
            mImgAddRecibo.setVisibility(View.VISIBLE);
            mImgAddRemito.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Obtiene las facturas del pedido del backend.
     */
    private void getFacturas() {
        // The order id is sent as a string. The callback wraps its work in runOnUiThread so views
        // are only touched on the main thread.
        PaymentController.getInstance().onGetFacturas(UserController.getInstance().getUser(), String.valueOf(mPedido.getId()), new SMResponse<FacturasResponse>() {
            @Override
            public void onSuccess(FacturasResponse response, int responseCode) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null response leaves the section unchanged and its completion flag
                        // unset.
                        if (response != null) {
                            // When checkErrors reports an error, reLogin runs and the list is not
                            // touched, so the completion flag stays unset.
                            if (checkErrors(response.getError())) {
                                reLogin();
                                return;
                            }
                            // A null list and an empty list are handled the same way and both show
                            // the empty panel.
                            if (response.getFacturas() == null || response.getFacturas().size() == 0) {

                                showNoInvoices();

                            } else {
                                mFacturas = response.getFacturas();
                                showRecycler();
                            }


                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int responseCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The retry dialog repeats only getFacturas; the other two sections are
                        // not refetched.
                        DialogHelper.reintentar(InvoiceActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getFacturas();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Obtiene los remitos del pedido del backend.
     */
    private void getRemitos() {
        // Follows the same pattern as getFacturas but for remitos. It is also called again from
        // onActivityResult after a new remito is created.
        PaymentController.getInstance().onGetPedidoRemitos(UserController.getInstance().getUser(), String.valueOf(mPedido.getId()),
                new SMResponse<RemitosResponse>() {
                    @Override
                    public void onSuccess(RemitosResponse response, int responseCode) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (response != null) {
                                    if (checkErrors(response.getError())) {
                                        reLogin();
                                        return;
                                    }
                                    if (response == null || response.getRemitos() == null || response.getRemitos().size() == 0) {
                                        showNoRemitos();
                                    } else {
                                        mRemitos = response.getRemitos();
                                        showRemitosRecycler();
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException exception, int responseCode) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogHelper.reintentar(InvoiceActivity.this, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        getRemitos();
                                    }
                                });
                            }
                        });
                    }
                });
    }

    /**
     * Obtiene los recibos del pedido del backend.
     */
    private void getRecibos() {
        PaymentController.getInstance().onGetPedidoRecibos(UserController.getInstance().getUser(), String.valueOf(mPedido.getId()),
                new SMResponse<RemitosResponse>() {
                    @Override
                    public void onSuccess(RemitosResponse response, int responseCode) {

                        // Recibos arrive in the same RemitosResponse type and are read through
                        // getRecibos.
                        runOnUiThread(() -> {
                            if (response != null) {
                                if (checkErrors(response.getError())) {
                                    reLogin();
                                    return;
                                }
                                if (response == null || response.getRecibos() == null || response.getRecibos().size() == 0) {
                                    showNoRecibos();
                                } else {

                                    mRecibos = response.getRecibos();
                                    showRecibosRecycler();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException exception, int responseCode) {
                        runOnUiThread(() -> {
                            // A retry repeats only the recibos request.
                            DialogHelper.reintentar(InvoiceActivity.this, view -> getRecibos());
                        });
                    }
                });
    }

    /**
     * Passes the given string as a Uri to whichever app handles ACTION_VIEW for it.
     */
    private void showpdfInvoice(String archivo) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(archivo));
        startActivity(intent);
    }

    /**
     * An empty section still counts as loaded, so the flag is set and the overall completion check
     * can proceed.
     */
    private void showNoInvoices() {
        mRelativeEmptyInvoices.setVisibility(View.VISIBLE);
        mRecyclerInvoices.setVisibility(View.GONE);
        mIsFacturasComplete = true;
        checkIfAllDataDocumentsComplete();
    }

    private void showNoRemitos() {
        mRelativeEmptyRemitos.setVisibility(View.VISIBLE);
        mRecyclerRemitos.setVisibility(View.GONE);
        mIsRemitosComplete = true;
        checkIfAllDataDocumentsComplete();
    }

    private void showNoRecibos() {
        mRelativeEmptyRecibos.setVisibility(View.VISIBLE);
        mRecyclerRecibos.setVisibility(View.GONE);
        mIsRecibosComplete = true;
        checkIfAllDataDocumentsComplete();
    }

    /**
     * Overrides the base hook, ignores both arguments and only reveals the details panel.
     */
    @Override
    protected void showRecycler(List<Producto> productos, Pedido pedido) {
        mRelativeDetails.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a new adapter on every call, so a reload replaces the previous adapter and its
     * callback.
     */
    private void showRecycler() {
        mRelativeEmptyInvoices.setVisibility(View.GONE);
        mRecyclerInvoices.setVisibility(View.VISIBLE);
        mRecyclerInvoices.setHasFixedSize(true);
        // One span in vertical orientation gives a single-column list.
        StaggeredGridLayoutManager sgml = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerInvoices.setLayoutManager(sgml);
        mInvoiceAdapter = new InvoiceAdapter(mFacturas, this);
        mRecyclerInvoices.setAdapter(mInvoiceAdapter);

        // Items with an empty PDF field are ignored. The PDF URL is a fixed base plus getPdf. The
        // extra key joins the order id and comprobante, so id 57 with comprobante "A-0001" gives
        // "PREFIX_PDF_FACTURADELPEDIDO_57A-0001".
        mInvoiceAdapter.mCallBack = (factura, v) -> {
            if (factura != null && !StringHelper.isEmpty(factura.getPdf())) {
                Intent intent = new Intent(this, FullScreenPDFFromMemoryActivity.class);
                intent.putExtra("KEY_PDF_URL", "https://files.example/" + factura.getPdf());
                intent.putExtra("PREFIX_PDF_KEY", "PREFIX_PDF_FACTURADELPEDIDO_" + String.valueOf(mPedido.getId()) + factura.getComprobante());
                startActivity(intent);
            }
        };
        mIsFacturasComplete = true;
        checkIfAllDataDocumentsComplete();
    }

    private void showRemitosRecycler() {
        mRelativeEmptyRemitos.setVisibility(View.GONE);
        mRecyclerRemitos.setVisibility(View.VISIBLE);
        mRecyclerRemitos.setHasFixedSize(true);
        StaggeredGridLayoutManager sgml = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerRemitos.setLayoutManager(sgml);
        mRemitoAdapter = new RemitoAdapter(mRemitos, this);
        mRecyclerRemitos.setAdapter(mRemitoAdapter);

        // A remito opens only if it has a PDF. The KEY_PEDIDO_DETALLE preference is set to true
        // before the detail screen is opened through a helper that starts it for a result.
        mRemitoAdapter.mCallBack = (remito, v) -> {
            if (remito != null && !StringHelper.isEmpty(remito.getPdf())) {

                Bundle bundle = new Bundle();
                bundle.putParcelable("KEY_REMITO", remito);
                bundle.putString("KEY_PEDIDO_ID", String.valueOf(mPedido.getId()));
                // The preference is written before navigating so it is already stored when the
                // detail screen starts.
                StorageHelper.getInstance().putBoolPreferences("KEY_PEDIDO_DETALLE", true);
                IntentHelper.goToRemitoDetailsWithResult(InvoiceActivity.this, bundle);
            }
        };
        mIsRemitosComplete = true;
        checkIfAllDataDocumentsComplete();
    }

    private void showRecibosRecycler() {
        mRelativeEmptyRecibos.setVisibility(View.GONE);
        mRecyclerRecibos.setVisibility(View.VISIBLE);
        mRecyclerRecibos.setHasFixedSize(true);
        StaggeredGridLayoutManager sgml = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerRecibos.setLayoutManager(sgml);
        mReciboAdapter = new ReciboAdapter(mRecibos, this);
        mRecyclerRecibos.setAdapter(mReciboAdapter);

        // A recibo opens its detail screen only if it has a PDF; the recibo is passed as a
        // parcelable under KEY_RECEIPT.
        mReciboAdapter.mCallBack = (recibo, v) -> {
            if (recibo != null && !StringHelper.isEmpty(recibo.getPdf())) {

                Bundle bundle = new Bundle();
                bundle.putParcelable("KEY_RECEIPT", recibo);
                IntentHelper.goToReceiptDetailsWithParams(InvoiceActivity.this, bundle);
            }
        };

        mIsRecibosComplete = true;
        checkIfAllDataDocumentsComplete();
    }

    @Override
    public void onClick(View v) {
        // A new bundle is built for each click, and each case fills only the keys its target
        // screen reads.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.imgAddRecibo:
                bundle.putString("KEY_PEDIDO_ID", String.valueOf(mPedido.getId()));
                bundle.putString("KEY_CLIENTE", mPedido.getCliente());
                bundle.putString("KEY_CUIT", mPedido.getCuit());
                IntentHelper.goToAltaRecibo(InvoiceActivity.this, bundle);
                break;
            case R.id.imgAddRemito:
                // The order id is stored in preferences as well as passed as the ORDER parcelable
                // before the remito creation screen opens.
                StorageHelper.getInstance().putLongPreferences("KEY_TEMP_ORDER_ID", mPedido.getId());
                bundle.putParcelable("ORDER", mPedido);
                IntentHelper.goToRemito(InvoiceActivity.this, bundle);
                break;
            // These three indicators just go back, which returns the order to the caller through
            // onBackPressed.
            case R.id.imgBarcodeIndicatorBig:
            case R.id.imgPrintIndicatorBig:
            case R.id.imgTruckIndicatorBig:
                onBackPressed();
                break;
            case R.id.imgCardIndicatorBig:
                // finish runs after opening payments, so this screen is not left behind on the
                // back stack.
                goToPayments(true);
                finish();
                break;
            default:
                // Any other view id, including the other inherited indicators, goes to the base
                // class handler.
                super.onClick(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The returned remito replaces every entry whose numeric id matches, or whose non-empty
        // remito_id equals it. For example, an entry with id 0 and remito_id "R-9" is replaced by
        // a returned remito with remito_id "R-9". The adapter is notified after each replacement.
        if (requestCode == Constantes.REQUEST_REMITO_DETALLE && resultCode == RESULT_OK) {
            Remito remito = data.getParcelableExtra("KEY_REMITO");

            if (remito != null) {
                // Reemplaza en la lista el remito actualizado
                for (Remito rem : mRemitos) {
                    if (rem.getId() == remito.getId() || (!StringHelper.isEmpty(rem.getRemito_id()) && rem.getRemito_id().equals(remito.getRemito_id()))) {
                        // set keeps the list size unchanged, so replacing elements inside the
                        // for-each loop is allowed.
                        mRemitos.set(mRemitos.indexOf(rem), remito);
                        if (mRemitoAdapter != null) {
                            mRemitoAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
        // After a remito is created, the whole list is fetched again, which rebuilds the adapter.
        if (requestCode == Constantes.REQUEST_REMITO && resultCode == RESULT_OK) {
            getRemitos();
        }

        // Both creating a recibo and returning from a recibo's detail trigger a full reload of
        // that list.
        if (requestCode == Constantes.REQUEST_ALTA_RECIBO && resultCode == RESULT_OK) {
            getRecibos();
        }

        if (requestCode == Constantes.REQUEST_RECIBO_DETALLE && resultCode == RESULT_OK) {
            getRecibos();
        }


    }

    @Override
    public void onBackPressed() {
        // Back first closes an open popup, and only a later back press leaves the screen.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {


            // The possibly updated Pedido is returned under ORDER with RESULT_OK every time the
            // screen is left this way.
            Intent intent = new Intent();
            intent.putExtra("ORDER", mPedido);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
