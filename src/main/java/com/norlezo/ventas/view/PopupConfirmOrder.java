/*
 * Shows a confirmation dialog for one order (pedido): its id and client name, plus a list of
 * per-product stock fetched from the server when the dialog is created. onCreate binds the views,
 * fills the header, then calls getStock. On the UI thread, getStock's result hides the progress
 * bar, copies the stock, builds one delivery entry per stock row and hands both lists to the
 * adapter along with the confirm button. Pressing confirm passes the order to an external
 * callback, which must be set beforehand. The close icon and the cancel button dismiss the dialog.
 */
package com.norlezo.ventas.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.OrderConfirmStockAdapter;
import com.norlezo.ventas.api.response.PedidoStockResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.entity.PedidoProductoConfirmar;
import com.norlezo.ventas.model.entity.Producto;
import com.norlezo.ventas.model.entity.StockPedido;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PopupConfirmOrder extends Dialog implements View.OnClickListener {

    private Activity mActivity;
    private Pedido mPedido;

    private RecyclerView mRecyclerStock;
    private ImageView mImgClose;
    private Button mBtnCancel;
    private Button mBtnConfirm;
    private ProgressBar mProgress;
    private TextView mTxtOrderNro;
    private TextView mTxtClientName;

    private OrderConfirmStockAdapter mAdapter;
    private List<StockPedido> mStock;
    private List<PedidoProductoConfirmar> mPedidoProductos;
    /**
     * Single cached dialog shared by getInstance. It is replaced whenever any of its three
     * construction arguments differs.
     */
    private static PopupConfirmOrder instance;
    private List<Producto> mProductos;

    /**
     * Only stores its arguments. Views are looked up later in onCreate, so none of them exist
     * before the dialog is created.
     */
    public PopupConfirmOrder(Activity activity, Pedido pedido, List<Producto> productos) {
        super(activity);
        this.mActivity = activity;
        this.mPedido = pedido;
        this.mProductos = productos;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_confirm_order);

        mRecyclerStock=(RecyclerView)findViewById(R.id.recyclerStock);
        mImgClose=(ImageView) findViewById(R.id.imgClose);
        mBtnCancel=(Button) findViewById(R.id.btnCancel);
        mBtnConfirm=(Button) findViewById(R.id.btnConfirm);
        mProgress=(ProgressBar) findViewById(R.id.progress);
        mTxtOrderNro=(TextView) findViewById(R.id.txtOrderNro);
        mTxtClientName=(TextView) findViewById(R.id.txtClientName);

        mImgClose.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
        // A fresh list on each creation. buildProductoEntrega only appends to it, so this is the
        // one place it is reset.
        mPedidoProductos=new ArrayList<>();

        // The header is filled before the request starts, so the order id and client appear while
        // the progress bar is still showing.
        showDetails();
        getStock();
    }

    /**
     * Cargo los detalles del pedido
     */
    private void showDetails(){
        // The id is shown as text, so an id of 42 displays as "42".
        mTxtOrderNro.setText(String.valueOf(mPedido.getId()));
        mTxtClientName.setText(mPedido.getCliente());
    }

    /**
     * Método para Scrollear el popup hasta su extremo superior
     */
    private void setAutoExpand() {

        setOnShowListener(dialogInterface -> {

            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;

            FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) bottomSheet.getParent();
            BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            bottomSheetBehavior.setPeekHeight(bottomSheet.getHeight());
            coordinatorLayout.getParent().requestLayout();
        });
    }


    /**
     * Cargo el recyclerview con los stocks a cargar
     * @param btnConfirm
     */
    private void showRecycler(Button btnConfirm) {

        mRecyclerStock.setVisibility(View.VISIBLE);
        mRecyclerStock.setHasFixedSize(true);
        StaggeredGridLayoutManager lLayout = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);

        mRecyclerStock.setLayoutManager(lLayout);
        // The adapter receives the confirm button itself, so code in the adapter can also change
        // it.
        mAdapter = new OrderConfirmStockAdapter(mStock,mPedidoProductos, mProductos,mPedido,mActivity, btnConfirm);

        mRecyclerStock.setAdapter(mAdapter);

        mAdapter.mCallBack=new OrderConfirmStockAdapter.IStockCallBack() {

            @Override
            public void callbackCall(StockPedido stockPedido, View view) {

            }

        };
    }

    /**
     * Obtengo los stocks del pedido
     */
    public void getStock(){
        // The request is sent with the current user and the order id as a string. Both callbacks
        // post to the UI thread, because they touch views.
        OrderController.getInstance().onPedidoStock(UserController.getInstance().getUser(), String.valueOf(mPedido.getId()), new SMResponse<PedidoStockResponse>() {
            @Override
            public void onSuccess(PedidoStockResponse object, int status) {

                mActivity.runOnUiThread(() -> {
                    // The progress bar is hidden on every outcome, both here and in onFailure.
                    mProgress.setVisibility(View.GONE);

                    if(object!=null && object.getPedido_stock()!=null) {
                        // An empty but present list shows a warning and disables confirm, yet
                        // still falls through to build an empty delivery list and an empty
                        // recycler.
                        if (object.getPedido_stock().size()==0){
                            DialogHelper.showTopToast(mActivity, mActivity.getString(R.string.empty_stock), AlertType.WarningType.getValue());
                            mBtnConfirm.setBackgroundColor(Color.parseColor("#C7C7C7"));
                            mBtnConfirm.setEnabled(false);
                        }

                        // The response list is copied, so later changes to mStock do not touch the
                        // response object.
                        mStock = new ArrayList<>(object.getPedido_stock());
                        buildProductoEntrega();
                        showRecycler(mBtnConfirm);
                    }else{
                        DialogHelper.showTopToast(mActivity, mActivity.getString(R.string.empty_stock), AlertType.WarningType.getValue());
                        mBtnConfirm.setBackgroundColor(Color.parseColor("#C7C7C7"));
                        mBtnConfirm.setEnabled(false);
                    }
                });
            }

            @Override
            public void onFailure(IOException object, int code) {
                mActivity.runOnUiThread(() -> {
                    mProgress.setVisibility(View.GONE);
                    // The exception message is appended straight after the general error text.
                    DialogHelper.showTopToast(mActivity, mActivity.getString(R.string.general_error) + object.getMessage(),
                            AlertType.ErrorType.getValue());
                });
            }
        });
    }

    /**
     * Maps each stock row to one PedidoProductoConfirmar holding its product code and quantity to
     * deliver. For example, 3 stock rows add 3 entries, in the same order.
     */
    private void buildProductoEntrega(){
        for(StockPedido item: mStock){
            PedidoProductoConfirmar pedidoProductoConfirmar=new PedidoProductoConfirmar();
            pedidoProductoConfirmar.setCodigoUnico(item.getCodigo_producto());
            pedidoProductoConfirmar.setEntregar(item.getEntregar());
            mPedidoProductos.add(pedidoProductoConfirmar);
        }
    }

    /**
     * Matching uses reference identity, not equals. For example, the same activity and product
     * list with a newly loaded Pedido object for the same id still creates a new dialog.
     */
    public static PopupConfirmOrder getInstance(Activity activity, Pedido pedido, List<Producto> productos) {
        if(instance==null || instance.mActivity!=activity || instance.mPedido!=pedido || instance.mProductos!=productos){
            instance = new PopupConfirmOrder(activity,pedido, productos);
        }
        return instance;
    }


    /**
     * Interfaz para los datos dentro del dialog
     */
    public interface PopupCallBack {
        void callbackCall(Pedido pedido);
    }

    /**
     * Must be assigned before confirm is pressed, since onEvent calls it without a null check.
     */
    public PopupConfirmOrder.PopupCallBack callback;

    /**
     * Hands the stored order to the callback. The dialog is not dismissed here, so the callback
     * decides whether to close it.
     */
    void onEvent() {
        callback.callbackCall(mPedido);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.imgClose:
                dismiss();
                break;
            case R.id.btnCancel:
                dismiss();
                break;
            case R.id.btnConfirm:
                onEvent();
                break;
        }
    }
}
