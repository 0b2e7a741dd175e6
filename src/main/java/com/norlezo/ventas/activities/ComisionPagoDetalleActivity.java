/*
 * Shows the payments of one commission period together with that period's payment total, as sent
 * by either commission screen. After the login check, onCreate reads the filtered payment list and
 * the total string, formats the total into the header and hands a copy of the list to the adapter
 * in a single-column vertical list.
 */
package com.norlezo.ventas.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.ComissionPaymentDetailAdapter;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.VendedorPago;

import java.util.ArrayList;
import java.util.List;

public class ComisionPagoDetalleActivity extends BaseActivity {

    private RecyclerView mRecyclerPagoDetalle;
    private ComissionPaymentDetailAdapter mAdapter;
    private TextView mTxtTotalPagos;
    private List<VendedorPago> mVendedorPagos;
    private String mComisionTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comision_pago_detalle);
        mRecyclerPagoDetalle = (RecyclerView) findViewById(R.id.recyclerComisionesPagoDetalle);
        mTxtTotalPagos = (TextView) findViewById(R.id.txtTotalPagos);

        // Returning here leaves the total text and the list unset.
        if (shouldLogin()) return;

        mVendedorPagos = getIntent().getParcelableArrayListExtra("KEY_COMISSION_PAYMENTS_DETAIL");
        // The total arrives as a string and is N/A when the sender found no commission for the
        // period; applyAmountFormat receives it unchanged.
        mComisionTotal = getIntent().getStringExtra("KEY_COMISSION_TOTAL_PAYMENTS");
        mTxtTotalPagos.setText(StringHelper.applyAmountFormat(mComisionTotal));
        // Both sending screens always put this list, which may be empty.
        showRecycler(mVendedorPagos);
        setupNavigationDrawer();

    }

    private void showRecycler(final List<VendedorPago> vendedorPagoList){

        final List<VendedorPago> vendedorPagoPeriodoListTMP  = new ArrayList<>();

        // Copies the received list so the adapter gets its own list object.
        for (int i = 0; i < vendedorPagoList.size(); i++) {

            vendedorPagoPeriodoListTMP.add(vendedorPagoList.get(i));
        }

        mRecyclerPagoDetalle.setVisibility(View.VISIBLE);
        mRecyclerPagoDetalle.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerPagoDetalle.setLayoutManager(layoutManager);

        mAdapter = new ComissionPaymentDetailAdapter(vendedorPagoPeriodoListTMP, this);
        mRecyclerPagoDetalle.setAdapter(mAdapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

}
