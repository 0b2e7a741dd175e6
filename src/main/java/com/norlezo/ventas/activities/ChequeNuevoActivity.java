/*
 * Lists newly received cheques. It uses the list passed in the intent and otherwise fetches one
 * through PaymentController, then shows either the recycler with a count line or an empty view.
 * Pull to refresh fetches again and sets mStopUserInteractions until either callback clears it.
 * Tapping a cheque opens its image fullscreen; the floating button, shown only with the
 * cheque_alta permission, opens the fast payment screen.
 */
package com.norlezo.ventas.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.ChequeNuevoAdapter;
import com.norlezo.ventas.api.response.ChequesNuevosResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cheque;
import com.norlezo.ventas.model.entity.UserPermission;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.List;

public class ChequeNuevoActivity extends BaseActivity implements View.OnClickListener {

    //controles visuales
    private FloatingActionButton mFabAddFastPayment;
    private RecyclerView mRecyclerCheque;
    private RelativeLayout mRelativeNoCheck;
    private SwipeRefreshLayout mRefresh;
    private TextView mTxtTotalInfo;


    private int mItemsCount;
    private List<Cheque> mCheques;
    private ChequeNuevoAdapter mAdapter;
    private String mScreenTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cheque_nuevo);

        //Inicializar Controles Visuales
        mRecyclerCheque = findViewById(R.id.recyclerCheque);
        mRelativeNoCheck = findViewById(R.id.relativeNoCheck);
        mTxtTotalInfo = findViewById(R.id.txtTotalInfo);
        mViewForSnackbar = findViewById(R.id.relativeCheque);
        mFrameWait = findViewById(R.id.frame_wait);
        mFabAddFastPayment = findViewById(R.id.fabAddFastPayment);

        //Eventos
        mFabAddFastPayment.setOnClickListener(this);

        mRefresh = findViewById(R.id.swipe_refresh_layout);
        // Both fetch callbacks clear this flag and stop the refresh spinner, whether the call
        // succeeds or fails.
        mRefresh.setOnRefreshListener(() -> {
            mStopUserInteractions = true;
            getChequesNuevos();
        });

        // When shouldLogin returns true, onCreate stops here, so the extras are never read, the
        // drawer is not set up and nothing is loaded.
        if (shouldLogin()) {
            return;
        }

        mScreenTitle = getIntent().getStringExtra("KEY_SCREEN_TITLE");
        mCheques = getIntent().getParcelableArrayListExtra("KEY_CHEQUES_NUEVOS");

        if (!StringHelper.isEmpty(mScreenTitle)) {
            setTitle(getTitle() + " " + mScreenTitle);
        }

        setupNavigationDrawer();
        ResourcesHelper.hideSwipeRefreshLayout(mRefresh);

        UserPermission user = UserController.getInstance().getUserPermission();
        // Unlike the detail screen, the permission value is compared to "1" without trimming.
        if (user != null && user.getCheque_alta().compareTo("1") == 0) {
            setVisibilityIfExist(mFabAddFastPayment, View.VISIBLE);
        }


        // A list passed in the intent is shown without a network call; a missing or empty list
        // triggers a fetch.
        if (mCheques != null && mCheques.size() > 0) {
            showRecycler(mCheques);
        } else {
            getChequesNuevos();
        }

    }

    /**
     * The empty state also resets the count line to zero and hides the progress indicator.
     */
    public void showNoCheck() {
        mRelativeNoCheck.setVisibility(View.VISIBLE);
        mRecyclerCheque.setVisibility(View.GONE);
        showTotalItemsInfo(0);
        hideProgress();
    }


    private void getChequesNuevos() {
        showProgress();
        PaymentController.getInstance().onGetChequesNuevos(UserController.getInstance().getUser(), new SMResponse<ChequesNuevosResponse>() {
            @Override
            public void onSuccess(final ChequesNuevosResponse chequesNuevosResponse, final int code) {
                // Results are applied through runOnUiThread because they update views.
                runOnUiThread(() -> {
                    hideProgress();
                    mStopUserInteractions = false;
                    mRefresh.setRefreshing(false);

                    // An error in the response sends the user to log in again and skips rendering;
                    // a null response falls through to the empty view.
                    if (chequesNuevosResponse != null && checkErrors(chequesNuevosResponse.getError())) {
                        reLogin();
                        return;
                    }

                    ResourcesHelper.hideKeyboard(ChequeNuevoActivity.this);

                    if (chequesNuevosResponse != null &&
                            chequesNuevosResponse.getCheques_nuevos() != null &&
                            chequesNuevosResponse.getCheques_nuevos().size() > 0) {
                        showRecycler(chequesNuevosResponse.getCheques_nuevos());
                    } else {
                        showNoCheck();
                    }


                });
            }

            @Override
            public void onFailure(final IOException e, final int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    mStopUserInteractions = false;
                    mRefresh.setRefreshing(false);
                    // On failure, a retry dialog is offered that calls the fetch again.
                    DialogHelper.reintentar(ChequeNuevoActivity.this, v -> getChequesNuevos());
                });
            }
        });
    }

    public void showCheque() {
        mRelativeNoCheck.setVisibility(View.GONE);
        mRecyclerCheque.setVisibility(View.VISIBLE);
    }

    /**
     * Each call builds a new single-column vertical layout manager and a new adapter for the given
     * list, replacing mCheques.
     */
    private void showRecycler(List<Cheque> cheques) {
        showCheque();
        mCheques = cheques;

        mTxtTotalInfo.setVisibility(View.VISIBLE);
        mRelativeNoCheck.setVisibility(View.GONE);
        mRecyclerCheque.setVisibility(View.VISIBLE);

        mRecyclerCheque.setHasFixedSize(true);
        showTotalItemsInfo(mCheques.size());
        final StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerCheque.setLayoutManager(staggeredGridLayoutManager);
        mAdapter = new ChequeNuevoAdapter(mCheques, this);
        mRecyclerCheque.setAdapter(mAdapter);

        // The tap callback is set on the adapter after it is attached; it opens the tapped
        // cheque's image with a null first argument.
        mAdapter.mCallBack = (v, cheque) -> {
            ResourcesHelper.showPhotoFullScreen(ChequeNuevoActivity.this, null, cheque.getImagen());
        };

        hideProgress();
    }

    public void showTotalItemsInfo(int totalItems) {
        // The count is joined between the two string resources with no separators added, so any
        // spacing must come from the resources.
        mTxtTotalInfo.setText(getString(R.string.showing_last) + totalItems + getString(R.string.loaded_checks));
    }

    private void goToFastPayment() {
        Bundle extras = new Bundle();
        // The value equals the key; it only marks the payment screen as opened in fast payment
        // mode.
        extras.putString("KEY_FAST_PAYMENT", "KEY_FAST_PAYMENT");
        IntentHelper.goToPaymentCheck(ChequeNuevoActivity.this, extras);
    }


    @Override
    public void onResume() {
        super.onResume();
        setItemDefaultSelected(4);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fabAddFastPayment:
                goToFastPayment();
                break;

        }

        // The superclass click handling runs after the switch for every view, including the fast
        // payment button.
        super.onClick(view);
    }
}
