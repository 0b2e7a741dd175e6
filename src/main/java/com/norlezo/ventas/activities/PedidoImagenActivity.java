/*
 * Shows the delivery images attached to an order in a two-column grid and acts as one tab of the
 * order's detail screens. The order, its deliveries and the detail response arrive as intent
 * extras. showRecycler builds the grid and wires taps to a full-screen carousel. The check
 * indicator runs client-side rules (minimum sale amount, minimum delivery amount, confirm
 * permission, order state) before handing the order to the base class's admin flow. The share icon
 * sends every image URI the adapter has collected through the system chooser.
 */
package com.norlezo.ventas.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.ImagesAdapter;
import com.norlezo.ventas.api.response.PedidoDetalleResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Delivery;
import com.norlezo.ventas.model.entity.Pedido;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class PedidoImagenActivity extends BaseDetailImageActivity implements View.OnClickListener {

    private RelativeLayout mSuperRelative;
    private RelativeLayout mRelativeNoImages;
    private TextView mTxtColorState;
    private RelativeLayout mRelativeDetails;
    private ImageView mImgCheckIndicatorBig;
    private ImageView mImgShareAll;
    private RecyclerView mRecyclerImages;
    private ImagesAdapter mAdapter;
    private FloatingActionButton mFabPhoto;
    private FloatingActionButton mFabPicker;
    /**
     * Snapshot of the adapter's image URIs, used both for the carousel and for sharing;
     * shareImages clears it after a successful launch.
     */
    private ArrayList<Uri> listOfUris = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pedido_imagen);

        // setContentView runs before super.onCreate, so the layout already exists when the base
        // class's onCreate runs.
        super.onCreate(savedInstanceState);

        setupNavigationDrawer();
        // The whole order object is stored under the "KEY_PEDIDO_ID" key.
        mPedido = getIntent().getParcelableExtra("KEY_PEDIDO_ID");
        mImgCheckIndicatorBig = findViewById(R.id.imgCheckIndicatorBig);
        mImgNotesIndicatorBig = findViewById(R.id.imgNotesIndicatorBig);
        mRecyclerImages = findViewById(R.id.recyclerImages);
        mSuperRelative = findViewById(R.id.superRelative);
        mRelativeNoImages = findViewById(R.id.relativeNoImages);
        mRelativeDetails = findViewById(R.id.relativeDetails);
        mFrameInit = findViewById(R.id.frame_init);
        mFabPhoto = findViewById(R.id.fabPhoto);
        mFabPicker = findViewById(R.id.fabPicker);
        mTxtColorState = findViewById(R.id.txtColorState);
        mImgShareAll = findViewById(R.id.imgShareAll);

        mDeliveries = getIntent().getParcelableArrayListExtra("KEY_ORDER_IMAGES");
        mPedidoDetalleResponse = getIntent().getParcelableExtra("KEY_ORDER_DETAIL");

        mFabPhoto.setOnClickListener(this);
        mFabPicker.setOnClickListener(this);
        mImgShareAll.setOnClickListener(this);
        mImgCheckIndicatorBig.setOnClickListener(this);
        mImgNotesIndicatorBig.setOnClickListener(this);

        // The grid is built here only when there are deliveries; onResume builds it again whenever
        // an order is present.
        if (mDeliveries != null && !mDeliveries.isEmpty()) {
            showRecycler();
        }
    }

    @Override
    protected void showRecycler() {
        showIconOrder();
        mRecyclerImages.setHasFixedSize(true);
        mRecyclerImages.setLayoutManager(new GridLayoutManager(PedidoImagenActivity.this, 2));
        mAdapter = new ImagesAdapter(mDeliveries, PedidoImagenActivity.this);
        mRecyclerImages.setAdapter(mAdapter);

        mAdapter.mCallBack = (delivery, view) -> {
            // The URIs are copied at tap time, so the carousel sees whatever images the adapter
            // has loaded by then.
            listOfUris = new ArrayList<>(mAdapter.mListBitmap);

            // The position comes from the tapped view, so it indexes the same adapter order as the
            // URI list.
            int position = mRecyclerImages.getChildAdapterPosition(view);
            goToFullScreenCarousel(PedidoImagenActivity.this, listOfUris, position);
        };

        mSuperRelative.setVisibility(View.VISIBLE);

        checkEmptyList();

        if (mTxtColorState != null) {
            // Unlike the product screen, the colour here is read from the order's own semaforo
            // value.
            if (!mPedido.isFailure())
                ResourcesHelper.changeDrawableColor(mTxtColorState, R.drawable.order_info_state, mPedido.getSemaforo());
            else
                setVisibilityIfExist(mTxtColorState, View.GONE);
        }

        hideProgress();
    }

    private void goToFullScreenCarousel(Context context, List<Uri> images, int position) {
        Intent intent = new Intent(context, FullImageCarruselActivity.class);
        // The URIs and deliveries are passed as fresh lists, so the carousel gets its own copies
        // of the activity's lists.
        intent.putParcelableArrayListExtra("KEY_IMAGE_URIS", new ArrayList<>(images));
        intent.putExtra("KEY_IMAGE_POSITION", position);
        intent.putParcelableArrayListExtra("KEY_DELIVERIES", new ArrayList<>(mDeliveries));

        context.startActivity(intent);
    }

    public void goToFullscreen(Delivery delivery, ImageView imageView) {
        boolean isUri = true;
        try {
            // The cast fails when the image view holds a crossfade TransitionDrawable; that case
            // falls back to its current layer, and any other drawable type is ignored silently.
            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            ResourcesHelper.showFullScreenImageOnlyPortrait(this, bitmap, isUri);
        } catch (Exception ex) {
            if (!(imageView.getDrawable() instanceof TransitionDrawable)) {
                return;
            }
            Bitmap bitmap = ResourcesHelper.drawableToBitmap(((TransitionDrawable) imageView.getDrawable()).getCurrent());
            ResourcesHelper.showFullScreenImageOnlyPortrait(this, bitmap, isUri);
        }
    }

    private void checkEmptyList() {
        if (mDeliveries == null || mDeliveries.size() == 0) {
            mRecyclerImages.setVisibility(View.GONE);
            mRelativeNoImages.setVisibility(View.VISIBLE);
            // With no deliveries, the share-all icon is hidden as well as the grid.
            setVisibilityIfExist(mImgShareAll, View.GONE);
        } else {
            mRelativeNoImages.setVisibility(View.GONE);
            mRecyclerImages.setVisibility(View.VISIBLE);
        }
        mRelativeDetails.setVisibility(View.VISIBLE);
    }

    private void convertUrlToUriAndShare(List<Delivery> deliveries) {
        // The URIs are taken from the adapter, not rebuilt from the list passed in; nothing is
        // shared until at least one image URI exists.
        if (mAdapter != null) {
            listOfUris = new ArrayList<>(mAdapter.mListBitmap);
        }

        if (listOfUris != null && listOfUris.size() > 0) {
            shareImages();
        }
    }

    private void shareImages() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("*/*");
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, listOfUris);
        try {
            startActivity(Intent.createChooser(shareIntent, "Share"));
            // The list is cleared only after a successful launch; if no app can receive the share,
            // the URIs are kept.
            listOfUris.clear();
        } catch (ActivityNotFoundException e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imgCardIndicatorBig:
            case R.id.imgTruckIndicatorBig:
            case R.id.imgBarcodeIndicatorBig:
            case R.id.imgPrintIndicatorBig:
                // Tapping any other tab indicator returns to the previous detail screen.
                onBackPressed();
                break;
            case R.id.imgCheckIndicatorBig:
                showProgress();
                // Admins and users allowed to confirm orders skip every rule below and go straight
                // to checkIfCanAdminOrder.
                if(!isUserAdmin() && !isPedidosConfirmar()) {
                    NumberFormat nf = NumberFormat.getInstance();
                    try {
                        // Both amounts are parsed with the device locale; for example, a minimum
                        // of "1000" against a total of "850" gives 1000 > 850, so a toast is shown
                        // and confirmation stops.
                        if (!StringHelper.isEmpty(UserController.getInstance().getConfig().getConfig().getMinimo_venta()) && !StringHelper.isEmpty(mPedido.getPrecio_total_usd()) && nf.parse(UserController.getInstance().getConfig().getConfig().getMinimo_venta()).doubleValue() > nf.parse(mPedido.getPrecio_total_usd()).doubleValue()) {
                            DialogHelper.showLongTopToast(this, getString(R.string.total_order_min_amount, UserController.getInstance().getConfig().getConfig().getMinimo_venta()), AlertType.ErrorType.getValue());
                            hideProgress();
                            return;
                        } else if (mPedido.getForma_entrega().compareToIgnoreCase("Reparto") == 0 && !StringHelper.isEmpty(UserController.getInstance().getConfig().getConfig().getMinimo_reparto()) && !StringHelper.isEmpty(mPedido.getPrecio_total_usd())) {
                            if (nf.parse(UserController.getInstance().getConfig().getConfig().getMinimo_reparto()).doubleValue() > nf.parse(mPedido.getPrecio_total_usd()).doubleValue()) {
                                DialogHelper.showLongTopToast(this, getString(R.string.total_order_min_delivery_amount, UserController.getInstance().getConfig().getConfig().getMinimo_reparto()), AlertType.ErrorType.getValue());
                                hideProgress();
                                return;
                            }
                        }
                    } catch (Exception ex) {

                    }
                    // An order that isn't confirmed and can't be confirmed is rejected; one that
                    // is already delivered, invoiced, paid or printed opens the details view
                    // instead of the admin flow.
                    if (mPedido.getPuede_confirmar() == 0 && mPedido.getConfirmado() == 0) {
                        DialogHelper.showLongTopToast(this, getString(R.string.no_confirm), AlertType.ErrorType.getValue());
                        hideProgress();
                        return;
                    } else if (mPedido.getEntregado() == 1 || mPedido.getFacturado() == 1 || mPedido.getPagado() == 1 || mPedido.getImpreso() == 1) {
                        hideProgress();
                        showDetails(mPedido, null);
                        return;
                    }
                    hideProgress();
                    checkIfCanAdminOrder(mPedido);
                    break;
                } else {
                    checkIfCanAdminOrder(mPedido);
                    hideProgress();
                    break;
                }
            case R.id.imgShareAll:
                convertUrlToUriAndShare(mDeliveries);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mPedido != null) {
            showRecycler();
        } else {
            checkEmptyList();
        }
    }
}
