/*
 * A dialog for confirming an order. onCreate requests the order's stock lines through
 * OrderController and lists them in a single-column RecyclerView. Confirm sends an update marking
 * the order "confirmado" with "1", then shows a success toast and dismisses. Responses arrive
 * through SMResponse, and every UI change is posted with runOnUiThread. A failure opens a retry
 * dialog that re-runs the same request. The confirm button stays hidden while an update is
 * pending, which blocks double submission.
 */
package com.norlezo.ventas.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.OrderStockAdapter;
import com.norlezo.ventas.api.response.PedidoStockResponse;
import com.norlezo.ventas.api.response.UpdatePedidoResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.entity.StockPedido;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PopupArmedOrder extends Dialog implements View.OnClickListener {

    public PopupCallBack callback;
    private ImageView mImgClose;
    private Activity mActivity;
    private Button mBtnCancel;
    private Button mBtnConfirm;
    private OrderStockAdapter mAdapter;
    private Pedido mPedido;
    private RecyclerView mRecyclerStock;
    /**
     * On each successful load, mStock is replaced with a new list, and showRecycler builds a new
     * adapter from it.
     */
    private List<StockPedido> mStock;


    public PopupArmedOrder(Activity act,Pedido pedido) {
        super(act);
        mActivity = act;
        mPedido = pedido;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_armed_order);

        mRecyclerStock = findViewById(R.id.recyclerStock);
        mImgClose = findViewById(R.id.imgClose);
        mBtnCancel = findViewById(R.id.btnCancel);
        mBtnConfirm= findViewById(R.id.btnConfirm);

        mImgClose.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);

        getStock();
    }

    private void showRecycler(){
        mRecyclerStock.setVisibility(View.VISIBLE);

        mRecyclerStock.setHasFixedSize(true);
        // A staggered grid with one span in vertical orientation lays the stock items out as a
        // plain single-column list.
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerStock.setLayoutManager(mLayoutManager);
        mAdapter = new OrderStockAdapter(mStock, mActivity);
        mRecyclerStock.setAdapter(mAdapter);
        // The item callback is an empty handler, so tapping a stock row triggers nothing from this
        // dialog.
        mAdapter.mCallBack= new OrderStockAdapter.IStockCallBack() {
            @Override
            public void callbackCall(StockPedido stockPedido, View view) {

            }
        };
    }

    public void getStock() {
        // The order id is sent as a string built with String.valueOf from mPedido.getId().
        OrderController.getInstance().onPedidoStock(UserController.getInstance().getUser(), String.valueOf(mPedido.getId()) , new SMResponse<PedidoStockResponse>() {
            @Override
            public void onSuccess(final PedidoStockResponse response, int code) {
                // A null response or a null stock list leaves the recycler untouched and shows no
                // retry dialog.
                if(response != null && response.getPedido_stock()!=null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Copying into a new ArrayList gives the adapter its own list object
                            // rather than the response's list.
                            mStock = new ArrayList<>(response.getPedido_stock());
                           showRecycler();
                        }
                    });
                }
            }

            @Override
            public void onFailure(IOException e, int code) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Retry calls getStock again, which sends a fresh request with the same
                        // user and order id.
                        DialogHelper.reintentar(mActivity, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getStock();
                            }
                        });
                    }
                });
            }
        });
    }

    public void updateEntrega() {
        OrderController.getInstance().onUpdatePedido(UserController.getInstance().getUser(), mPedido, "confirmado","1", new SMResponse<UpdatePedidoResponse>() {
            @Override
            public void onSuccess(final UpdatePedidoResponse response, int code) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The confirm button becomes visible again on any success response, so the
                        // user can try again if the order was not modified.
                        mBtnConfirm.setVisibility(View.VISIBLE);
                        if (response != null) {
                            // The dialog dismisses only when pedido_modificado is 1. Any other
                            // value, or a null response, leaves it open with no message.
                            if (response.getPedido_modificado() == 1) {
                                DialogHelper.showTopToast(mActivity, "El pedido ha sido confirmado. Gracias!", AlertType.SuccessType.getValue());
                                PopupArmedOrder.this.dismiss();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int code) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBtnConfirm.setVisibility(View.VISIBLE);
                        DialogHelper.reintentar(mActivity, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                updateEntrega();
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnCancel: dismiss();
                break;
            // INVISIBLE keeps the button's layout space but stops a second tap until
            // updateEntrega's response makes it visible again.
            case R.id.btnConfirm:mBtnConfirm.setVisibility(View.INVISIBLE);
                updateEntrega();
                break;
            case R.id.imgClose:
                dismiss();
                break;
        }
    }

    public interface PopupCallBack {
        public void callbackCall(String name);// you can declare any parameter as per your requirement
    }
}
