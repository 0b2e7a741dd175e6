/*
 * Edits or deletes an existing carrier of a client, both passed in through the launching Intent,
 * and reports the outcome as the activity result. onCreate reads the client and carrier, binds the
 * views, fills the form from the carrier when one is present and shows the client header only when
 * name and CUIT exist. The edit button validates the four fields and sends a modified
 * Transportista that keeps the original id. The delete icon opens a confirmation dialog whose
 * accept button sends the delete request. Both server calls hide the progress on the UI thread
 * and, when a carrier comes back, finish with RESULT_OK under separate keys,
 * "KEY_TRANSPORT_EDITED" or "KEY_TRANSPORT_DELETED", so the caller can tell which action happened.
 */
package com.norlezo.ventas.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.TransporteEliminarResponse;
import com.norlezo.ventas.api.response.TransporteModificarResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Transportista;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;

public class ClienteTransporteEdicionActivity extends BaseActivity implements View.OnClickListener{

    private EditText mEdtNombre, mEdtDireccion, mEdtContacto, mEdtTelefono;
    private TextView mNombreLayout, mDireccionLayout, mContactoLayout, mTelefonoLayout;
    private Button mBtnEditTransport;
    private Cliente mCliente;
    /**
     * Carrier being edited; its id identifies the record on update, and the object itself is what
     * the delete request sends.
     */
    private Transportista mTransporte;
    private RelativeLayout mRelativeHeader;
    private TextView mTxtClienteNombre;
    private TextView mTxtCuit;
    private ImageView mImgDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_transport_edit);
        setupNavigationDrawer();
        mCliente = getIntent().getParcelableExtra("KEY_CLIENTE");
        // The carrier may be missing, in which case the form starts empty and the edit and delete
        // methods return without a request.
        mTransporte = getIntent().getParcelableExtra("KEY_TRANSPORT");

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
        mBtnEditTransport = findViewById(R.id.btnEditTransport);
        mRelativeHeader = findViewById(R.id.relativeHeader);
        mTxtClienteNombre = findViewById(R.id.txtClienteNombre);
        mTxtCuit = findViewById(R.id.txtCuit);
        mImgDelete = findViewById(R.id.imgDelete);
        mImgDelete.setOnClickListener(this);

        mBtnEditTransport.setOnClickListener(this);

        // Pre-fills the fields so an unchanged form resubmits the current values.
        if(mTransporte != null) {
            showDetails();
        }

        checkIfShouldShowHeader();
    }

    private void checkIfShouldShowHeader() {
        if(mCliente == null || StringHelper.isEmpty(mCliente.getNombre()) || StringHelper.isEmpty(mCliente.getCuit()))
            mRelativeHeader.setVisibility(View.GONE);
        else showHeaderDetails();
    }

    /**
     * The CUIT is shown as stored, without passing through StringHelper's formatter.
     */
    private void showHeaderDetails() {
        mTxtClienteNombre.setText(mCliente.getNombre());
        mTxtCuit.setText(mCliente.getCuit());
        mRelativeHeader.setVisibility(View.VISIBLE);
    }

    private void showDetails() {
        mEdtContacto.setText(mTransporte.getContacto());
        mEdtDireccion.setText(mTransporte.getDireccion());
        mEdtNombre.setText(mTransporte.getNombre());
        mEdtTelefono.setText(mTransporte.getTelefono());
    }

    /**
     * Returning early with no carrier matters because the request below needs its id.
     */
    private void editTransport() {
        if(mTransporte == null) return;
        showProgress();
        // Dashes are stripped from the CUIT before sending, e.g. "20-12345678-9" becomes
        // "20123456789"; the field values replace the old ones while the id is kept.
        Transportista transportista = new Transportista(mTransporte.getId(), mEdtNombre.getText().toString(), mEdtContacto.getText().toString(), mEdtTelefono.getText().toString(), mEdtDireccion.getText().toString(), mCliente.getCuit().replaceAll("-", ""));
        // The callbacks may run off the main thread, so UI work is marshalled through
        // runOnUiThread.
        UserController.getInstance().onTransporteModificar(UserController.getInstance().getUser(), transportista, new SMResponse<TransporteModificarResponse>() {
            @Override
            public void onSuccess(TransporteModificarResponse responseBean, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    if(responseBean.getTransporte() != null) {
                        Toast.makeText(ClienteTransporteEdicionActivity.this, responseBean.getTransporte_descripcion(), Toast.LENGTH_LONG).show();
                        returnToTransport(responseBean.getTransporte());
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int code) {
                runOnUiThread(() -> hideProgress());
            }
        });
    }

    /**
     * Sends the carrier as received from the Intent, not the edited field values, so unsaved edits
     * do not affect which record is deleted.
     */
    private void deleteTransport(Transportista transportista) {
        if(transportista == null) return;
        showProgress();
        UserController.getInstance().onTransporteEliminar(UserController.getInstance().getUser(), transportista, new SMResponse<TransporteEliminarResponse>() {
            @Override
            public void onSuccess(TransporteEliminarResponse responseBean, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    // A response without a carrier only hides the progress; the screen stays open
                    // with no message.
                    if(responseBean.getTransporte() != null) {
                        Toast.makeText(ClienteTransporteEdicionActivity.this, responseBean.getTransporte_descripcion(), Toast.LENGTH_LONG).show();
                        returnToTransportDelete(responseBean.getTransporte());
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int code) {
                // On failure the progress is hidden and the carrier stays on screen, so the delete
                // can be retried.
                runOnUiThread(() -> hideProgress());
            }
        });
    }

    /**
     * Edit and delete use different result keys, so the caller can check which extra is present to
     * decide whether to replace or remove its entry.
     */
    private void returnToTransport(Transportista transportista) {
        Intent i = new Intent();
        Bundle b = new Bundle();
        b.putParcelable("KEY_TRANSPORT_EDITED", transportista);
        i.putExtras(b);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    private void returnToTransportDelete(Transportista transportista) {
        Intent i = new Intent();
        Bundle b = new Bundle();
        b.putParcelable("KEY_TRANSPORT_DELETED", transportista);
        i.putExtras(b);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    /**
     * Every field is checked even after an earlier one fails, so all empty fields are flagged at
     * once and filled ones have their errors cleared.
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
        // One listener serves both the edit button and the delete icon, so the view id picks the
        // action.
        switch (v.getId()) {
            case R.id.btnEditTransport:
                if(validate()) {
                    editTransport();
                }
                break;
            case R.id.imgDelete:
                // Deletion waits for the user to confirm in a dialog; cancelling sends no request.
                DialogHelper.createConfirmationMessage(this,
                        getString(R.string.confirmation_delete_title),
                        getString(R.string.confirmation_delete_transport_msg),
                        getString(R.string.eliminar),
                        getString(R.string.cancelar),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // mTransporte is read when the dialog is accepted, not when the
                                // icon was tapped.
                                deleteTransport(mTransporte);
                            }
                        },
                        getResources().getColor(R.color.state_reject),
                        getResources().getColor(R.color.colorPrimary));
                break;
        }
    }
}
