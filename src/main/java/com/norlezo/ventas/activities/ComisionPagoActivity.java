/*
 * Lists a seller's commission payment periods and opens the payment detail for the period the user
 * taps. onCreate stops right after binding views when shouldLogin returns true; otherwise it reads
 * the payments, period summaries and commission totals from the Intent and builds the list only if
 * the period summaries are present. showRecycler copies the periods into the adapter, sets the
 * counter text and installs the adapter callback, which filters payments by the tapped period,
 * looks up that period's payment total in the commission list and starts the detail screen.
 */
package com.norlezo.ventas.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.ComissionPaymentAdapter;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.model.entity.VendedorComision;
import com.norlezo.ventas.model.entity.VendedorPago;
import com.norlezo.ventas.model.entity.VendedorPagoPeriodo;

import java.util.ArrayList;
import java.util.List;

public class ComisionPagoActivity extends BaseActivity {

    private RelativeLayout mRelativeNoComissions;
    private RecyclerView mRecyclerPagos;
    private ComissionPaymentAdapter mAdapter;
    private TextView mTxtTotalInfo;
    private SwipeRefreshLayout mRefresh;
    private List<VendedorComision> mVendedorComision;
    private List<VendedorPagoPeriodo> mVendedorPagosPeriodo;
    private List<VendedorPago> mVendedorPagos;
    private String mItemsCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comision_pagos);
        mRecyclerPagos = (RecyclerView) findViewById(R.id.recyclerComisionPago);
        mRelativeNoComissions = (RelativeLayout) findViewById(R.id.relativeNoComissions);
        mViewForSnackbar = findViewById(R.id.relativeComisiones);
        mTxtTotalInfo = (TextView) findViewById(R.id.txtTotalInfo);
        mRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        // Returning here skips reading the extras and setting up the navigation drawer.
        if (shouldLogin()) return;

        mVendedorPagos = getIntent().getParcelableArrayListExtra("KEY_COMISSION_PAYMENTS");
        mVendedorPagosPeriodo = getIntent().getParcelableArrayListExtra("KEY_COMISSION_PAYMENTS_PERIOD");
        mVendedorComision = getIntent().getParcelableArrayListExtra("KEY_COMISSION_TOTAL_PAYMENTS");

        // Without the period extra the list is never built, and the empty-state and list views
        // keep their layout visibility.
        if (mVendedorPagosPeriodo != null) showRecycler(mVendedorPagosPeriodo);

        setupNavigationDrawer();

    }

    private void showRecycler(final List<VendedorPagoPeriodo> vendedorPagoPeriodoList){

        final List<VendedorPagoPeriodo> vendedorPagoPeriodoListTMP  = new ArrayList<>();

        // Every entry of the input list is shown.
        for (int i = 0; i < vendedorPagoPeriodoList.size(); i++) {

            vendedorPagoPeriodoListTMP.add(vendedorPagoPeriodoList.get(i));
        }

        // Must be set before showTotalItemsInfo, which reads it. Both numbers then match, e.g. 12
        // input items give "Mostrando 12 de 12".
        mItemsCount = String.valueOf(vendedorPagoPeriodoListTMP.size());
        mRelativeNoComissions.setVisibility(View.GONE);
        mRecyclerPagos.setVisibility(View.VISIBLE);
        mRecyclerPagos.setHasFixedSize(true);
        showTotalItemsInfo(vendedorPagoPeriodoListTMP.size());

        // A staggered grid with one vertical column lays the items out as a single vertical list.
        RecyclerView.LayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerPagos.setLayoutManager(layoutManager);

        mAdapter = new ComissionPaymentAdapter(vendedorPagoPeriodoListTMP, mVendedorComision, this);
        mRecyclerPagos.setAdapter(mAdapter);

        // Runs when an item is tapped; nothing happens when no payments were passed in.
        mAdapter.mCallBack = new ComissionPaymentAdapter.IComissionCallBack() {

            @Override
            public void callbackCall(VendedorPagoPeriodo pVendedorPagoPeriodoSelected, View view) {

                if (mVendedorPagos != null && mVendedorPagos.size() > 0) {

                    List<VendedorPago> vendedorPagosFiltered = new ArrayList<>();

                    for (VendedorPago vendedorPagoTMP : mVendedorPagos){

                        // Both periods are trimmed so surrounding spaces don't prevent a match,
                        // the same rule the commission detail screen uses.
                        if (vendedorPagoTMP.getPeriodo().trim().compareTo(pVendedorPagoPeriodoSelected.getPeriodo().trim()) == 0){

                            vendedorPagosFiltered.add(vendedorPagoTMP);
                        }
                    }

                    // Falls back to N/A when no commission has the tapped period; when several
                    // match, the last one wins.
                    String ventaPeriodoPagoTMP = "N/A";
                    //Buscar en Comissions
                    for (VendedorComision vendedorComisionTMP : mVendedorComision) {

                        if(vendedorComisionTMP.getPeriodo().trim().compareTo(pVendedorPagoPeriodoSelected.getPeriodo().trim()) == 0){
                            ventaPeriodoPagoTMP = vendedorComisionTMP.getPeriodo_pagos();
                        }
                    }

                    // The detail screen opens only when the displayed list is non-empty, though
                    // the filtered payments may still be empty.
                    if(vendedorPagoPeriodoList != null && vendedorPagoPeriodoList.size() > 0){

                        Bundle pData = new Bundle();
                        pData.putParcelableArrayList("KEY_COMISSION_PAYMENTS_DETAIL", new ArrayList<>(vendedorPagosFiltered));
                        pData.putString("KEY_COMISSION_TOTAL_PAYMENTS", ventaPeriodoPagoTMP);
                        IntentHelper.goToComisionPagoDetalleWithParams(ComisionPagoActivity.this, pData);
                    }
                }

            }
        };

    }

    /**
     * Shows "Mostrando pSize de N Comisiones", where N is mItemsCount as last set by showRecycler.
     */
    public void showTotalItemsInfo(int pSize){

        mTxtTotalInfo.setText("Mostrando " + pSize + " de " + mItemsCount + " Comisiones");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }


}
