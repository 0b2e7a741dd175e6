/*
 * Shows the transport carriers of a client received through the intent, with a client header, the
 * carrier list or an empty view, and a row of shortcut buttons that open other screens for the
 * same client. onCreate reads the client and the list from extras and picks which views to show.
 * Taps on a list row are routed by the tapped view's id to email, SMS, WhatsApp, a call, a
 * confirmed delete or the edit screen. Deletes done here and results from other screens change
 * mTransportes in place, and onBackPressed hands the current list back to the caller. mTxtCelular
 * carries the number chosen on a row over to the bottom sheet's later choice.
 */
package com.norlezo.ventas.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.TransporteAdapter;
import com.norlezo.ventas.api.response.ClienteNotasResponse;
import com.norlezo.ventas.api.response.ClientePreciosResponse;
import com.norlezo.ventas.api.response.TransporteEliminarResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Transportista;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.view.FullBottomSheetDialogFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the click listener for its own buttons through onClick, and as the listener that
 * receives the option picked in the phone bottom sheet through onItemClick.
 */
public class ClienteTransporteActivity extends BaseActivity implements FullBottomSheetDialogFragment.ItemClickListener {
    private RecyclerView mRecycler;
    /**
     * Stays null until showRecycler runs, and each call to showRecycler replaces it with a new
     * adapter, so every use checks it for null first.
     */
    private TransporteAdapter mAdapter;
    private RelativeLayout mRelativeEmpty;
    private RelativeLayout mRelativeHeader;
    private Cliente mCliente;
    private TextView mTxtClienteNombre;
    private TextView mTxtCuitTitle;
    private TextView mTxtCuit;
    /**
     * Holds the phone text of the row whose phone field was tapped last. onItemClick reads it once
     * the bottom sheet reports a choice, and while it is null or empty that choice does nothing.
     */
    private String mTxtCelular;
    private FloatingActionButton mFabAdd;
    /**
     * May be null when the intent carried no list. Deletes, edits and additions change it in place
     * and then call notifyDataSetChanged instead of handing the adapter a new list, and
     * onBackPressed returns its contents.
     */
    private List<Transportista> mTransportes;
    private LinearLayout mLinearButtonOrder;
    private LinearLayout mLinearButtonPrices;
    private LinearLayout mLinearButtonMovements;
    private LinearLayout mLinearButtonContacts;
    private LinearLayout mLinearButtonTransport;
    private LinearLayout mLinearButtonNuevoPedido;
    private LinearLayout mLinearButtonNuevoPresupuesto;
    private LinearLayout mLinearButtonPendingPayments;
    private LinearLayout mLinearButtonNotes;
    private LinearLayout mLinearButtonInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_transport);
        setupNavigationDrawer();
        // Either extra can be absent and leave the field null; the header, list and button
        // handlers each check for that before using it.
        mCliente = getIntent().getParcelableExtra("KEY_CLIENTE");
        mTransportes = getIntent().getParcelableArrayListExtra("KEY_TRANSPORTS");
        mRelativeEmpty = findViewById(R.id.relativeEmpty);
        mRecycler = findViewById(R.id.recyclerTransport);
        mRelativeHeader = findViewById(R.id.relativeHeader);
        mTxtClienteNombre = findViewById(R.id.txtClienteNombre);
        mTxtCuitTitle = findViewById(R.id.txtCuitTitle);
        mTxtCuit = findViewById(R.id.txtCuit);
        mFabAdd = findViewById(R.id.fabAdd);
        mLinearButtonOrder=findViewById(R.id.linear_button_order);
        mLinearButtonPrices=findViewById(R.id.linear_button_prices);
        mLinearButtonMovements=findViewById(R.id.linear_button_movements);
        mLinearButtonContacts=findViewById(R.id.linear_button_contacts);
        mLinearButtonTransport=findViewById(R.id.linear_button_transports);
        mLinearButtonNuevoPedido=findViewById(R.id.linear_button_nuevo_pedido);
        mLinearButtonNuevoPresupuesto=findViewById(R.id.linear_button_nuevo_presupuesto);
        mLinearButtonPendingPayments=findViewById(R.id.linear_button_pending_payments);
        mLinearButtonNotes=findViewById(R.id.linear_button_notes);
        mLinearButtonInfo=findViewById(R.id.linear_button_info);
        // Every shortcut button and the add button share the single onClick below, which tells
        // them apart by view id.
        mLinearButtonMovements.setOnClickListener(this);
        mLinearButtonOrder.setOnClickListener(this);
        mLinearButtonPrices.setOnClickListener(this);
        mLinearButtonContacts.setOnClickListener(this);
        mLinearButtonTransport.setOnClickListener(this);
        mLinearButtonNuevoPedido.setOnClickListener(this);
        mLinearButtonNuevoPresupuesto.setOnClickListener(this);
        mLinearButtonPendingPayments.setOnClickListener(this);
        mLinearButtonNotes.setOnClickListener(this);
        mFabAdd.setOnClickListener(this);
        mLinearButtonInfo.setOnClickListener(this);
        // The header and the list are decided separately: a client with no name still gets the
        // list, and a null list still gets the header.
        checkIfShouldShowHeader();
        checkIfShouldShowList();
    }

    private void checkIfShouldShowList() {
        // A null list and an empty list both show the empty view; only a list with at least one
        // carrier builds the adapter.
        if (mTransportes != null && mTransportes.size() != 0) {
            showRecycler();
        } else {
            showEmpty();
        }
    }

    private void checkIfShouldShowHeader() {
        // The header appears only when the client exists and both its name and its CUIT are
        // non-empty; otherwise the whole header is removed from the layout.
        if (mCliente != null && !StringHelper.isEmpty(mCliente.getNombre()) && !StringHelper.isEmpty(mCliente.getCuit())) {
            showHeaderDetails();
        } else {
            this.mRelativeHeader.setVisibility(View.GONE);
        }
    }

    private void showHeaderDetails() {
        this.mTxtClienteNombre.setText(mCliente.getNombre());
        // Only the client's name is displayed; the CUIT title and value are hidden even though a
        // CUIT was required to reach here.
        this.mTxtCuitTitle.setVisibility(View.GONE);
        this.mTxtCuit.setVisibility(View.GONE);
        this.mRelativeHeader.setVisibility(View.VISIBLE);
    }

    /**
     * Can run more than once, after a delete or an addition from another screen, and each run
     * builds a new adapter and a new row callback over the current mTransportes.
     */
    private void showRecycler() {
        mRelativeEmpty.setVisibility(View.GONE);
        mRecycler.setHasFixedSize(true);
        // A staggered grid with a single vertical span lays the rows out as a plain one-column
        // list.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(staggeredGridLayoutManager);
        mAdapter = new TransporteAdapter(mTransportes, this);
        mRecycler.setAdapter(mAdapter);
        mRecycler.setVisibility(View.VISIBLE);
        // The callback gets the carrier of the row and the child view that was tapped. Any view id
        // not listed below, such as a tap on the row itself, falls to the default branch and opens
        // the edit screen with the carrier and the client.
        mAdapter.mCallBack = (transportista, view) -> {
            switch (view.getId()) {
                case R.id.txtEmail:
                    ResourcesHelper.sendEMail((
                            (TextView) view).getText().toString().trim(), ClienteTransporteActivity.this);
                    break;
                case R.id.txtTelefono:
                    // Keeps the number as shown in the text view, untrimmed, because the bottom
                    // sheet only returns which action was picked; onItemClick then pairs that
                    // action with this number.
                    mTxtCelular =  ((TextView) view).getText().toString();

                    FullBottomSheetDialogFragment fullBottomSheetDialogFragment =
                            FullBottomSheetDialogFragment.newInstance();
                    fullBottomSheetDialogFragment.show(getSupportFragmentManager(),
                            "add_photo_dialog_fragment");

                    break;
                case R.id.imgTxt:
                    // The SMS and WhatsApp icons use the carrier's stored phone trimmed, while the
                    // call icon passes it as stored.
                    ResourcesHelper.sendSms(transportista.getTelefono().trim(), this);
                    break;
                case R.id.imgPhone:
                    checkCallPhonePermission(transportista.getTelefono());
                    break;
                case R.id.imgWhatsapp:
                    ResourcesHelper.launchWhatsapp(transportista.getTelefono().trim(), this);
                    break;
                case R.id.imgDelete:
                    // The delete request is sent only from the confirm button's listener, so
                    // cancelling leaves both the list and the server untouched.
                    DialogHelper.createConfirmationMessage(this, getString(R.string.confirmation_delete_title), getString(R.string.confirmation_delete_transport_msg), getString(R.string.eliminar), getString(R.string.cancelar), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deleteTransport(transportista);
                        }
                    }, getResources().getColor(R.color.state_reject), getResources().getColor(R.color.colorPrimary));
                    break;
                default:
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("KEY_TRANSPORT", transportista);
                    bundle.putParcelable("KEY_CLIENTE", mCliente);
                    IntentHelper.goToClienteTransporteEdicion(this, bundle);
                    break;
            }
        };
    }

    /**
     * Shows progress, asks UserController to delete the carrier for the current user, and updates
     * the list only after the server answers. Both callbacks switch to the UI thread because they
     * touch views and the adapter.
     */
    final void deleteTransport(Transportista pTransportista) {
        showProgress();
        UserController.getInstance().onTransporteEliminar(UserController.getInstance()
                        .getUser(), pTransportista,
                new SMResponse<TransporteEliminarResponse>() {
                    @Override
                    public void onSuccess(TransporteEliminarResponse pT, int pI) {
                        ClienteTransporteActivity.this.runOnUiThread(() -> {
                            hideProgress();
                            // A response without a transport counts as a refusal: progress is
                            // hidden but nothing is removed and no message is shown.
                            if (pT.getTransporte() != null) {
                                Toast.makeText(ClienteTransporteActivity.this, pT.getTransporte_descripcion(), Toast.LENGTH_LONG).show();
                                boolean removed = false;
                                // Removes the first entry whose id matches the deleted carrier and
                                // stops there, so a duplicate id later in the list would stay.
                                for (Iterator<Transportista> iterator = mTransportes.iterator(); iterator.hasNext(); ) {
                                    Transportista transportista = iterator.next();
                                    if (transportista.getId() == pTransportista.getId()) {
                                        iterator.remove();
                                        removed = true;
                                        break;
                                    }
                                }
                                // Nothing to refresh when the transport was not in the list
                                if (!removed) {
                                    return;
                                }
                                // When the last carrier is gone, checkIfShouldShowList swaps to
                                // the empty view; otherwise the existing adapter is told to
                                // redraw.
                                if (mTransportes == null || mTransportes.size() <= 0) {
                                    checkIfShouldShowList();
                                } else {
                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }

                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException pE, int pI) {
                        // A network failure only hides the progress indicator; the list is left as
                        // it was and no retry is offered.
                        ClienteTransporteActivity.this.runOnUiThread(() -> hideProgress());
                    }
                });
    }

    private void showEmpty() {
        mRecycler.setVisibility(View.GONE);
        mRelativeEmpty.setVisibility(View.VISIBLE);
    }

    /**
     * Only the CUIT is passed on, not the client object.
     */
    private void goToPedidosCliente(String cuit) {
        Bundle bundleParams = new Bundle();
        bundleParams.putString("KEY_CUIT", cuit);
        IntentHelper.goToPedidosWithParams(this, bundleParams);
    }

    /**
     * Rejects a null client with a warning toast; a client with an empty CUIT still passes this
     * check.
     */
    private boolean hasCliente() {
        if (mCliente == null) {
            DialogHelper.showTopToast(this, getString(R.string.client_or_empty_cuit), AlertType.WarningType.getValue());
            return false;
        }
        return true;
    }

    /**
     * Loads the client's price list and, on success, opens the price screen with it.
     */
    private void getClientPrices(String cuit) {
        showProgress();
        PaymentController.getInstance().onClientePrecios(UserController.getInstance().getUser(), cuit, null, new SMResponse<ClientePreciosResponse>() {
            @Override
            public void onSuccess(ClientePreciosResponse response, int statusCode) {
                // When checkErrors reports an error, reLogin runs straight from the callback and
                // the method returns before reaching the UI-thread block, so hideProgress is not
                // called on that path.
                if(response!=null && checkErrors(response.getError())){
                    reLogin();
                    return;
                }
                ClienteTransporteActivity.this.runOnUiThread(() -> {
                    // The prices screen opens only when the response has a price list, and the
                    // CUIT and seller it receives come from the response's client rather than from
                    // mCliente. Progress is hidden either way.
                    if (response != null && response.getCliente_precios() != null) {
                        Bundle bundleParams = new Bundle();
                        bundleParams.putParcelableArrayList("KEY_CLIENT_PRICES",
                                new ArrayList<>(response.getCliente_precios()));
                        bundleParams.putParcelable("KEY_CLIENTE", mCliente);
                        bundleParams.putString("KEY_CUIT", response.getCliente().getCuit());
                        bundleParams.putString("KEY_VENDEDOR", response.getCliente().getVendedor());
                        IntentHelper.goToClientePrecios(ClienteTransporteActivity.this, bundleParams);
                    }
                    hideProgress();
                });
            }

            @Override
            public void onFailure(IOException pE, int pI) {
                ClienteTransporteActivity.this.runOnUiThread(() -> {
                    hideProgress();
                    // The retry dialog calls this method again with the same CUIT, which shows
                    // progress again and sends a fresh request.
                    DialogHelper.reintentar(ClienteTransporteActivity.this, view -> getClientPrices( cuit));
                });
            }
        });
    }

    /**
     * Fetches the client's notes and opens the notes screen with them; it needs a non-null client
     * because its CUIT is sent as the key.
     */
    private void goToClienteNotas() {
        if (!hasCliente()) return;
        showProgress();
        UserController.getInstance().onGetClienteNotas(mCliente.getCuit(), new SMResponse<ClienteNotasResponse>() {
            @Override
            public void onSuccess(ClienteNotasResponse response, int statusCode) {
                runOnUiThread(() -> {
                    // A null response only hides the progress indicator and opens nothing.
                    if (response != null) {
                        // On an error, reLogin runs and the return skips hideProgress and
                        // navigation.
                        if(checkErrors(response.getError())){
                            reLogin();
                            return;
                        }
                        hideProgress();
                        Bundle bundleParams = new Bundle();
                        bundleParams.putParcelable("KEY_CLIENTE", mCliente);
                        bundleParams.putParcelable("KEY_CLIENT_NOTES", response.getNotas());
                        IntentHelper.goToClienteNotas(ClienteTransporteActivity.this, bundleParams);
                    } else {
                        hideProgress();
                    }
                });
            }

            @Override
            public void onFailure(IOException pE, int pI) {
                runOnUiThread(() -> {
                    hideProgress();
                    // Retrying goes through the whole method again, including the client check.
                    DialogHelper.reintentar(ClienteTransporteActivity.this, view -> goToClienteNotas());
                });
            }
        });
    }

    @Override
    public void onClick(View pView) {
        Bundle bundle;
        // Order, prices, notes and pending payments check for a client first. Movements, contacts,
        // info, add and the new order or budget buttons pass mCliente on even when it is null.
        switch (pView.getId()) {
            case R.id.fabAdd:
                bundle = new Bundle();
                bundle.putParcelable("KEY_CLIENTE", mCliente);
                IntentHelper.goToClienteTransporteAlta(this, bundle);
                break;
            case R.id.linear_button_movements:
                Bundle bundleParams = new Bundle();
                bundleParams.putParcelable("KEY_CLIENTE", mCliente);
                IntentHelper.goToClienteMovimientosWithParams(this, bundleParams);
                break;
            case R.id.linear_button_order:
                if (!hasCliente()) break;
                goToPedidosCliente(mCliente.getCuit());
                break;
            case R.id.linear_button_prices:
                if (!hasCliente()) break;
                getClientPrices(mCliente.getCuit());
                break;
            case R.id.linear_button_contacts:
                Bundle bundleParams1 = new Bundle();
                bundleParams1.putParcelable("KEY_CLIENTE", mCliente);
                IntentHelper.goToContactosWithParams(this, bundleParams1);
                break;
            case R.id.linear_button_info:
                Bundle bundle2 = new Bundle();
                bundle2.putParcelable("KEY_CLIENTE", mCliente);
                IntentHelper.goToClienteDetalle(this, bundle2);
                break;
            case R.id.linear_button_nuevo_pedido:
                Bundle bundle1 = new Bundle();
                bundle1.putParcelable("KEY_CLIENTE", mCliente);
                // btnNewOrder and btnNewBudget further down open the same two screens in the same
                // way as these nuevo pedido and nuevo presupuesto buttons.
                IntentHelper.goToPedidoAltaWithParams(this, false, bundle1);
                break;
            case R.id.linear_button_nuevo_presupuesto:
                bundle = new Bundle();
                bundle.putParcelable("KEY_CLIENTE", mCliente);
                IntentHelper.goToAltaPresupuestoWithParams(this, bundle);
                break;
            case R.id.linear_button_pending_payments:
                // Pending payments is stricter than hasCliente and also needs a non-empty CUIT. It
                // sends the client under KEY_CLIENTE_OBJ instead of the KEY_CLIENTE key the other
                // screens use.
                if (mCliente != null && !StringHelper.isEmpty(mCliente.getCuit())) {
                    bundle = new Bundle();
                    bundle.putParcelable("KEY_CLIENTE_OBJ", mCliente);
                    IntentHelper.goToPendingPaymentsWithParams(this, bundle);
                } else {
                    DialogHelper.showTopToast(this, getString(R.string.client_or_empty_cuit), AlertType.WarningType.getValue());
                }
                break;
            case R.id.imgIconNotes:
            case R.id.linear_button_notes:
                goToClienteNotas();
                break;

            case R.id.btnNewOrder:
                bundle = new Bundle();
                bundle.putParcelable("KEY_CLIENTE", mCliente);
                IntentHelper.goToPedidoAltaWithParams(this, false, bundle);
                break;

            case R.id.btnNewBudget:
                bundle = new Bundle();
                bundle.putParcelable("KEY_CLIENTE", mCliente);
                IntentHelper.goToAltaPresupuestoWithParams(this, bundle);
                break;
        }
    }

    @Override
    public void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
        super.onActivityResult(pRequestCode, pResultCode, pData);
        Transportista transportista;
        // Results with request code 150 may carry an edited carrier, a deleted carrier or neither.
        if (pRequestCode == 150) {
            if (pResultCode == Activity.RESULT_OK) {
                Transportista newTransportista;

                // An edited carrier replaces the entry with the same id at the same index, so its
                // position in the list is kept.
                if ((newTransportista = pData.getParcelableExtra("KEY_TRANSPORT_EDITED")) != null) {
                    for (Iterator<Transportista> iterator = mTransportes.iterator(); iterator.hasNext(); ) {
                        transportista = iterator.next();
                        if (transportista.getId() == newTransportista.getId()) {
                            if(mTransportes==null){
                                mTransportes = new ArrayList<>();
                            }
                            mTransportes.set(mTransportes.indexOf(transportista),newTransportista);
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            break;
                        }

                    }
                }
            }
            // The deleted-carrier check runs whenever data came back, whatever the result code
            // was.
            if (pData != null) {
                Transportista transportistaBorrado = pData.getParcelableExtra("KEY_TRANSPORT_DELETED");
                if (transportistaBorrado != null) {
                    boolean removed = false;
                    for (Iterator<Transportista> iterator = mTransportes.iterator(); iterator.hasNext(); ) {
                        transportista = iterator.next();
                        if (transportista.getId() == transportistaBorrado.getId()) {
                            iterator.remove();
                            removed = true;
                            break;
                        }
                    }
                    // Nothing to refresh when the transport was not in the list
                    if (!removed) {
                        return;
                    }
                    // After a removal that leaves carriers, the adapter is notified and
                    // showRecycler then rebuilds it anyway; when none are left, only the empty
                    // view is shown.
                    if (mTransportes != null && mTransportes.size() > 0) {
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        showRecycler();
                    } else {
                        showEmpty();
                    }
                }
            }

            // Check which request we're responding to
        } else if (pRequestCode == 149) {
            // Make sure the request was successful
            if (pResultCode == Activity.RESULT_OK) {
                Transportista transporte;
                // Request code 149 with RESULT_OK may carry a newly created carrier under
                // KEY_TRANSPORT_NEW.
                if ((transporte = pData.getParcelableExtra("KEY_TRANSPORT_NEW")) != null) {
                    if (mTransportes == null) {
                        mTransportes = new ArrayList<>();
                    }
                    // A new transport goes to the top of the list. If the list is not shown (it
                    // started or became empty), showRecycler creates an adapter and hides the empty view.
                    mTransportes.add(0, transporte);
                    if (mAdapter != null && mRecycler.getVisibility() == View.VISIBLE) {
                        mAdapter.notifyDataSetChanged();
                    } else {
                        showRecycler();
                    }
                }
            }
        }
    }

    /**
     * Receives the option picked in the bottom sheet and acts on the number kept in mTxtCelular.
     */
    @Override
    public void onItemClick(String item) {

        if(!StringHelper.isEmpty(mTxtCelular)) {
            // Only "WSP", "SMS" and "TEL" do anything; any other string is ignored.
            switch (item) {
                case "WSP":
                    ResourcesHelper.launchWhatsapp(mTxtCelular, this);
                    break;

                case "SMS":
                    ResourcesHelper.sendSms(mTxtCelular, this);
                    break;

                case "TEL":
                    checkCallPhonePermission(mTxtCelular);
                    break;
            }
        }
    }

    /**
     * Passes the carrier list back to the caller so that edits, deletes and additions made here
     * are kept there.
     */
    @Override
    public void onBackPressed() {
        // With a list present, a copy of it goes back as KEY_TRANSPORTS with RESULT_OK and the
        // activity finishes without calling super, even if nothing changed. With a null list, the
        // default back behaviour runs and no result is set.
        if( mTransportes!=null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("KEY_TRANSPORTS",
                    new ArrayList<>(mTransportes));
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        else{
            super.onBackPressed();
        }
    }
}
