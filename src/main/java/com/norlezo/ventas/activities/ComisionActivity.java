/*
 * Lists a seller's commissions taken from the KEY_COMISSIONS intent extra and shows the formatted
 * total to collect. Tapping an entry opens its detail screen, and the payment button opens the
 * payment screen. Both screens get the same payments, payment periods and commission lists from
 * the stored mComisiones. No request is made here, and pulling to refresh only stops the spinner.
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

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.ComissionsAdapter;
import com.norlezo.ventas.api.response.ComisionesResponse;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.VendedorComision;

import java.util.ArrayList;
import java.util.List;

public class ComisionActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerComisiones;
    private ComissionsAdapter mAdapter;
    private RelativeLayout mRelativeNoComissions;
    private TextView mTxtTotalInfo, mTxtTotalACobrar;
    private String mItemsCount;
    private SwipeRefreshLayout mRefresh;
    private FloatingActionButton mBtnComissionPayment;
    /**
     * The response from the intent; its lists feed both the list and the screens opened from here.
     */
    private ComisionesResponse mComisiones;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comisiones);
        mRecyclerComisiones = (RecyclerView) findViewById(R.id.recyclerComisiones);
        mRelativeNoComissions = (RelativeLayout) findViewById(R.id.relativeNoComissions);
        mViewForSnackbar = findViewById(R.id.relativeComisiones);
        mTxtTotalInfo = (TextView) findViewById(R.id.txtTotalInfo);
        mRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mTxtTotalACobrar = (TextView) findViewById(R.id.txtTotalACobrar);
        mBtnComissionPayment = findViewById(R.id.btnComissionPayment);

        // The listener is attached before the login check, so it exists even when onCreate returns
        // early; onClick then guards against a null mComisiones.
        mBtnComissionPayment.setOnClickListener(this);

        if (shouldLogin()) {
            return;
        }

        // Without this extra nothing is listed and both views keep their layout state.
        mComisiones = getIntent().getParcelableExtra("KEY_COMISSIONS");

        if(mComisiones != null) {

            showRecycler(mComisiones.getVendedor_comisiones());
        }

        // Only reached when no login is required.
        initialize();
        setupNavigationDrawer();

    }

    private void initialize() {

        mRefresh.setOnRefreshListener(() -> {

            // No reload happens; the gesture only ends the spinner.
            mRefresh.setRefreshing(false);

        });
    }

    private void showRecycler(List<VendedorComision> comisiones) {

        // Every entry is listed. With no entries, the no-commissions view is shown instead of the
        // list.
        List<VendedorComision> mAux = new ArrayList<>();

        for(int i = 0; i < comisiones.size(); i++) {
            mAux.add(comisiones.get(i));
        }

        // It is set from the same list that is passed to showTotalItemsInfo, so 5 entries read as
        // "Mostrando 5 de 5".
        mItemsCount = String.valueOf(mAux.size());
        mRelativeNoComissions.setVisibility(mAux.isEmpty() ? View.VISIBLE : View.GONE);
        mRecyclerComisiones.setVisibility(mAux.isEmpty() ? View.GONE : View.VISIBLE);
        mRecyclerComisiones.setHasFixedSize(true);
        showTotalItemsInfo(mAux.size());
        StaggeredGridLayoutManager gaggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerComisiones.setLayoutManager(gaggeredGridLayoutManager);
        mAdapter = new ComissionsAdapter(mAux, ComisionActivity.this);
        mRecyclerComisiones.setAdapter(mAdapter);

        // Each tap copies the three lists into the bundle, so the detail screen gets everything
        // the payment screen would get, plus the tapped commission.
        mAdapter.mCallBack = new ComissionsAdapter.IComissionCallBack() {
            @Override
            public void callbackCall(VendedorComision comision, View v) {

                Bundle mBundle = new Bundle();
                mBundle.putParcelable("KEY_COMISSION_DETAILS", comision);
                mBundle.putParcelableArrayList("KEY_COMISSION_PAYMENTS", new ArrayList<>(mComisiones.getVendedor_pagos()));
                mBundle.putParcelableArrayList("KEY_COMISSION_PAYMENTS_PERIOD", new ArrayList<>(mComisiones.getVendedor_pagos_periodos()));
                mBundle.putParcelableArrayList("KEY_COMISSION_TOTAL_PAYMENTS", new ArrayList<>(mComisiones.getVendedor_comisiones()));
                IntentHelper.goToComisionDetalleWithParams(ComisionActivity.this, mBundle);
            }
        };

        // Reads the total from mComisiones rather than from the argument; this works because
        // showRecycler is only called when mComisiones is not null.
        mTxtTotalACobrar.setText(StringHelper.applyAmountFormat(mComisiones.getVendedor_comisiones_totales().getTotal_a_cobrar()));

    }



    public void showTotalItemsInfo(int items) {

        String infoAsString = "Mostrando " + items + " de " + mItemsCount + " Comisiones";
        mTxtTotalInfo.setText(infoAsString);

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnComissionPayment:
                // Tapping before any commissions were loaded does nothing.
                if (mComisiones == null) break;
                Bundle mBundle = new Bundle();
                mBundle.putParcelableArrayList("KEY_COMISSION_PAYMENTS", new ArrayList<>(mComisiones.getVendedor_pagos()));
                mBundle.putParcelableArrayList("KEY_COMISSION_PAYMENTS_PERIOD", new ArrayList<>(mComisiones.getVendedor_pagos_periodos()));
                mBundle.putParcelableArrayList("KEY_COMISSION_TOTAL_PAYMENTS", new ArrayList<>(mComisiones.getVendedor_comisiones()));

                IntentHelper.goToComisionPagoWithParams(ComisionActivity.this, mBundle);
                break;
        }

    }
}
