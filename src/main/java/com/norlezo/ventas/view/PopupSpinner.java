/*
 * Shows a dialog where the user picks one client from a searchable spinner and passes the chosen
 * Cliente to a callback. onCreate binds the views and then calls initialize, which filters the
 * clients by seller and fills the spinner. For users with vendedor == 1, a tappable indicator
 * switches the spinner between their own clients and all clients. The spinner shows search names
 * with a placeholder first. mClientesMap maps each name back to its Cliente so the confirm button
 * can resolve the selection. The callback field must be set before a valid confirm reaches
 * onEvent.
 */
package com.norlezo.ventas.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlezo.ventas.R;
import com.norlezo.ventas.activities.BaseActivity;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PopupSpinner extends Dialog implements View.OnClickListener {
    private Activity mActivity;
    private ImageView mImgClose;
    private SearchableSpinner mSpinner2;
    private ArrayAdapter<String> mSpn2ArrayAdapter;
    private Button mConfirmButton;
    public LinearLayout mLinearContainer;
    public PopupCallBack callback;
    private Cliente mSelectedClient;
    private TextView mTxtSemaforo;
    private TextView mTxtError;
    /**
     * Starts true, so the first setClientList call loads the seller's own clients and flips the
     * flag. After that, each call switches to the other list.
     */
    private boolean mIsRed = true;
    private List<Cliente> mAllClients;
    private List<Cliente> mSellerClients;
    /**
     * Replaced on every loadSpinners call. Because the key is the search name, clients that share
     * a name keep only the last one put.
     */
    private HashMap<String, Cliente> mClientesMap;

    public PopupSpinner(Activity pActivity, List<Cliente> pAllClients) {
        super(pActivity);
        mActivity = pActivity;
        // The list is kept as given and is first read in onCreate, when initialize builds the
        // filtered copy from it.
        mAllClients = pAllClients;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_spinner);

        mImgClose = findViewById(R.id.imgClose);
        mSpinner2 = findViewById(R.id.spn2);
        mTxtSemaforo = findViewById(R.id.txtSemaforo);
        mTxtError = findViewById(R.id.txtError);
        mLinearContainer = findViewById(R.id.linearPopupRoute);
        mSpinner2.setTitle(mActivity.getString(R.string.select_client));
        mSpinner2.setPositiveButton(mActivity.getString(R.string.seleccionar));

        mConfirmButton = findViewById(R.id.btnConfirmar);

        mTxtSemaforo.setOnClickListener(this);
        mConfirmButton.setOnClickListener(this);
        mImgClose.setOnClickListener(this);

        // Runs after every view is bound, because setClientList recolours mTxtSemaforo and fills
        // mSpinner2.
        initialize();
    }

    /**
     * Inicializa las listas de clientes y muestra el semaforo si el usuario es vendedor
     */
    private void initialize() {
        buildSellerClients();
        setClientList();

        // The indicator is made visible only for vendors, since only they can switch lists.
        if (UserController.getInstance().getUser().vendedor == 1)
            mTxtSemaforo.setVisibility(View.VISIBLE);
    }

    /**
     * Construimos la lista de clientes con respecto al usuario Rol Vendedor
     */
    private void buildSellerClients() {
        mSellerClients = new ArrayList();
        // Non-admin vendors keep only clients whose vendedor equals their usuario after both are
        // upper-cased and trimmed, so "ana " matches "ANA". Admins and non-vendors get every
        // client.
        if (UserController.getInstance().getUser().admin == 0 && UserController.getInstance().getUser().vendedor == 1) {
            for (Cliente client : mAllClients)
                if (UserController.getInstance().getUser().usuario.toUpperCase().trim()
                        .compareTo(client.getVendedor().toUpperCase().trim()) == 0)
                    mSellerClients.add(client);
        } else
            mSellerClients.addAll(mAllClients);
    }

    /**
     * Valida los datos seleccionados
     */
    private boolean validate() {
        boolean isValidate = true;

        // Position 0 is the placeholder added by loadSpinners, so leaving it selected fails here
        // and shows the empty-selection error.
        String nombreSeleccionado = mSpinner2.getSelectedItem().toString();
        if (nombreSeleccionado.compareTo(getContext().getString(R.string.seleccionar)) == 0) {
            isValidate = false;
            ((BaseActivity) mActivity).showError(mTxtError, getContext().getString(R.string.empty_client_selected));
        } else {
            ((BaseActivity) mActivity).hideError(mTxtError);
        }

        return isValidate;
    }

    /**
     * Carga la lista de clientes en el SPINNER con respecto al usuario Rol Vendedor
     */
    private void setClientList() {
        // Trace for a vendor: mIsRed is true, so the first call paints one colour and loads
        // mSellerClients. A tap then paints the other colour and loads mAllClients, and the next
        // tap goes back. Non-vendors always get mSellerClients, which for them holds every client.
        if (UserController.getInstance().getUser().vendedor == 1) {
            if (mIsRed) {
                ResourcesHelper.changeDrawableColor(mTxtSemaforo, R.drawable.color_state_button, "#2C0");
                loadSpinners(mSellerClients);
                mIsRed = false;
            } else {
                ResourcesHelper.changeDrawableColor(mTxtSemaforo, R.drawable.color_state_button, "#900");
                loadSpinners(mAllClients);
                mIsRed = true;
            }
        } else
            loadSpinners(mSellerClients);
    }

    /**
     * Carga el spinner de clientes para ser elegido
     *
     * @param pClientsFiltered lista de clientes filtrados por el usuario
     */
    private void loadSpinners(List<Cliente> pClientsFiltered) {
        List<String> list = new ArrayList<String>();
        mClientesMap = new HashMap<>();
        // The placeholder goes first so a freshly loaded spinner has no real client preselected.
        list.add(getContext().getString(R.string.seleccionar));
        for (Cliente cli : pClientsFiltered) {
            list.add(cli.getNombre_busquedas());
            mClientesMap.put(cli.getNombre_busquedas(), cli);
        }

        mSpn2ArrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, list);
        mSpn2ArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        mSpinner2.setAdapter(mSpn2ArrayAdapter);
    }

    @Override
    public void onClick(View pView) {
        switch (pView.getId()) {
            case R.id.btnConfirmar:
                // onEvent runs only when validate shows that a real client is selected. On
                // failure, the dialog stays open with the error text shown.
                if (validate())
                    onEvent();
                break;
            case R.id.imgClose:
                if (isShowing()) {
                    dismiss();
                }
                break;
            case R.id.txtSemaforo:
                // Each tap reloads the spinner, which resets the selection to the placeholder.
                setClientList();
                break;
        }
    }

    void onEvent() {
        // Looks the client up by its displayed name. The placeholder has no entry, so it gives
        // null and the callback is skipped.
        mSelectedClient = mClientesMap.get(mSpinner2.getSelectedItem().toString());
        if (mSelectedClient != null) {
            callback.callbackCall(mSelectedClient);
        }
    }

    public interface PopupCallBack {
        void callbackCall(Cliente pCliente);
    }

}
