/*
 * Lets the user register a new carrier for a client that arrives in the launching Intent, then
 * returns the created carrier to the caller as the activity result. onCreate reads the client,
 * binds the views and shows a header only when the client has both a name and a CUIT. A button
 * click runs validate, and only if it passes does sendNewTransport build a Transportista from the
 * four fields and hand it to the UserController singleton. The async callback switches to the UI
 * thread, hides the progress indicator and, when the server returns a carrier, finishes with
 * RESULT_OK and that carrier under "KEY_TRANSPORT_NEW".
 */
package com.norlezo.ventas.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.TransporteNuevoResponse;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Transportista;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;

public class ClienteTransporteAltaActivity extends BaseActivity implements View.OnClickListener{

    private EditText mEdtNombre, mEdtDireccion, mEdtContacto, mEdtTelefono;
    private TextView mNombreLayout, mDireccionLayout, mContactoLayout, mTelefonoLayout;
    private Button mBtnAddNewTransport;
    /**
     * Client taken from the Intent; its CUIT is attached to the carrier being created and its name
     * and CUIT feed the header.
     */
    private Cliente mCliente;
    private RelativeLayout mRelativeHeader;
    private TextView mTxtClienteNombre;
    private TextView mTxtCuit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_transport_new);
        setupNavigationDrawer();
        mCliente = getIntent().getParcelableExtra("KEY_CLIENTE");

        // A null client or an empty CUIT shows a message and schedules the activity to close.
        if(mCliente == null || StringHelper.isEmpty(mCliente.getCuit())) {
            Toast.makeText(this, getString(R.string.not_client), Toast.LENGTH_LONG).show();
            finish();
        }

        mEdtNombre = findViewById(R.id.edtNombre);
        mEdtDireccion = findViewById(R.id.edtDireccion);
        mEdtContacto = findViewById(R.id.edtContacto);
        mEdtTelefono = findViewById(R.id.edtTelefono);
        mNombreLayout = findViewById(R.id.nombreLayout);
        mDireccionLayout = findViewById(R.id.direccionLayout);
        mContactoLayout = findViewById(R.id.contactoLayout);
        mTelefonoLayout = findViewById(R.id.telefonoLayout);
        mRelativeHeader = findViewById(R.id.relativeHeader);
        mTxtClienteNombre = findViewById(R.id.txtClienteNombre);
        mTxtCuit = findViewById(R.id.txtCuit);

        mBtnAddNewTransport = findViewById(R.id.btnAddNewTransport);
        mBtnAddNewTransport.setOnClickListener(this);

        checkIfShouldShowHeader();
    }

    /**
     * The header needs both name and CUIT; missing either one hides it with GONE, so it takes no
     * layout space.
     */
    private void checkIfShouldShowHeader() {
        if(mCliente == null || StringHelper.isEmpty(mCliente.getNombre()) || StringHelper.isEmpty(mCliente.getCuit()))
            mRelativeHeader.setVisibility(View.GONE);
        else showHeaderDetails();
    }

    private void showHeaderDetails() {
        mTxtClienteNombre.setText(mCliente.getNombre());
        mTxtCuit.setText(StringHelper.getCuitFormat(mCliente.getCuit()));
        mRelativeHeader.setVisibility(View.VISIBLE);
    }

    /**
     * Progress is shown before the request and hidden in both callbacks, so it stays up until the
     * server answers or the call fails.
     */
    private void sendNewTransport() {
        showProgress();
        // Dashes are stripped from the CUIT before sending, e.g. "20-12345678-9" becomes
        // "20123456789".
        Transportista transportista = new Transportista(mEdtNombre.getText().toString(), mEdtContacto.getText().toString(), mEdtTelefono.getText().toString(), mEdtDireccion.getText().toString(), mCliente.getCuit().replaceAll("-", ""));
        UserController.getInstance().onTransporteNuevo(UserController.getInstance().getUser(), transportista, new SMResponse<TransporteNuevoResponse>() {
            @Override
            public void onSuccess(TransporteNuevoResponse responseBean, int code) {
                // The callback may arrive off the main thread, so Toast, progress and finish all
                // run through runOnUiThread.
                runOnUiThread(() -> {
                    hideProgress();
                    // With no carrier in the response, the progress is hidden but the screen stays
                    // open with no message.
                    if(responseBean.getTransporte() != null) {
                        Toast.makeText(ClienteTransporteAltaActivity.this, responseBean.getTransporte_descripcion(), Toast.LENGTH_LONG).show();
                        returnToTransport(responseBean.getTransporte());
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int code) {
                // On failure the progress is hidden and the form stays as entered, so the user can
                // tap again.
                runOnUiThread(() -> hideProgress());
            }
        });
    }

    /**
     * The new carrier travels back inside a Bundle so the calling activity reads it from its
     * result extras.
     */
    private void returnToTransport(Transportista transportista) {
        Intent i = new Intent();
        Bundle b = new Bundle();
        b.putParcelable("KEY_TRANSPORT_NEW", transportista);
        i.putExtras(b);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    /**
     * All four checks always run instead of stopping at the first empty field, so each empty field
     * shows its own error and each filled one has its old error cleared.
     */
    private boolean validate() {
        boolean flag = true;
        if(StringHelper.isEmpty(mEdtNombre.getText().toString())) {
            showError(mNombreLayout, getString(R.string.empty_client));
            flag = false;
        } else hideError(mNombreLayout);

        if(StringHelper.isEmpty(mEdtDireccion.getText().toString())) {
            showError(mDireccionLayout, getString(R.string.empty_address));
            flag = false;
        } else hideError(mDireccionLayout);

        if(StringHelper.isEmpty(mEdtContacto.getText().toString())) {
            showError(mContactoLayout, getString(R.string.empty_contact));
            flag = false;
        } else hideError(mContactoLayout);

        if(StringHelper.isEmpty(mEdtTelefono.getText().toString())) {
            showError(mTelefonoLayout, getString(R.string.empty_telephone));
            flag = false;
        } else hideError(mTelefonoLayout);
        return flag;
    }

    @Override
    public void onClick(View v) {
        // Because of the short-circuit, validate runs only for the add button, and the request
        // goes out only when it returns true.
        if(v.getId() == R.id.btnAddNewTransport && validate()) {
            sendNewTransport();
        }
    }
}
