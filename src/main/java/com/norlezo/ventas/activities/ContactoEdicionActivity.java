/*
 * Lets the user edit a contact passed in the intent and sends the change to the server. onCreate
 * binds the form, reads the client and contact extras, and fills the fields through initialize and
 * showDetails unless shouldLogin stops it first. Pressing the save button runs validate, then
 * buildContact turns the form into a new Contacto and editContact submits it through
 * UserController. A confirmed edit is returned to the caller under KEY_CONTACTO with RESULT_OK and
 * the screen closes; a network failure offers a retry that resubmits the same object.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.ContactoEditarResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Contacto;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;

public class ContactoEdicionActivity extends BaseActivity {

    /**
     * Contact being edited; buildContact takes only its id, everything else comes from the form.
     */
    private Contacto mContact;
    private Cliente mClient;
    /**
     * Client key sent with the edit: seeded from the client's cuit in onCreate and then replaced
     * by the contact's cliente_cuit in showDetails.
     */
    private String mSearchValue;

    private EditText mEdtApellido;
    private EditText mEdtNombre;
    private EditText mEdtEmail;
    private EditText mEdtFijo;
    private EditText mEdtCelular;
    private EditText mEdtCargo;
    private EditText mEdtNotas;
    private CheckBox mChkFacturacion;
    private CheckBox mChkEntregas;
    private CheckBox mChkAvisos;

    private TextView mTxtCliente;
    private Button mBtnContactEdit;

    //ERROR LABELS (FOR VALIDATION)
    private TextView mClienteLayout;
    private TextView mApellidoLayout;
    private TextView mNombreLayout;
    private TextView mEmailLayout;
    private TextView mTelefonoLayout;
    private TextView mCargoLayout;
    private TextView mChecksLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacto_edicion);


        mTxtCliente = (TextView) findViewById(R.id.txtCliente);
        mEdtApellido = (EditText) findViewById(R.id.edtApellido);
        mEdtNombre = (EditText) findViewById(R.id.edtNombre);
        mEdtEmail = (EditText) findViewById(R.id.edtEmail);
        mEdtFijo = (EditText) findViewById(R.id.edtFijo);
        mEdtCelular = (EditText) findViewById(R.id.edtCelular);
        mEdtCargo = (EditText) findViewById(R.id.edtCargo);
        mEdtNotas = (EditText) findViewById(R.id.edtNotas);


        mChkFacturacion = (CheckBox) findViewById(R.id.chkFacturacion);
        mChkEntregas = (CheckBox) findViewById(R.id.chkEntregas);
        mChkAvisos = (CheckBox) findViewById(R.id.chkAvisos);


        mBtnContactEdit = (Button) findViewById(R.id.btnContactEdit);

        //ERROR LABELS
        mClienteLayout = (TextView) findViewById(R.id.clienteLayout);
        mApellidoLayout = (TextView) findViewById(R.id.apellidoLayout);
        mNombreLayout = (TextView) findViewById(R.id.nombreLayout);
        mEmailLayout = (TextView) findViewById(R.id.emailLayout);
        mTelefonoLayout = (TextView) findViewById(R.id.telefonoLayout);
        mCargoLayout = (TextView) findViewById(R.id.cargoLayout);
        mChecksLayout = (TextView) findViewById(R.id.checksLayout);

        mClient = getIntent().getParcelableExtra("KEY_CLIENTE");
        mContact = getIntent().getParcelableExtra("KEY_CONTACTO");

        // The listener is attached before the login check, so the button is wired even when the
        // form is never filled.
        mBtnContactEdit.setOnClickListener(this);

        // When shouldLogin reports true the method stops here, skipping the navigation drawer and
        // the form fill.
        if (shouldLogin()) return;

        // Runs before initialize so the contact's cuit, set in showDetails, wins; e.g. client cuit
        // A and contact cuit B leave mSearchValue as B, and with no contact it stays A.
        if (mClient != null) {
            mSearchValue = mClient.getCuit();
        }


        setupNavigationDrawer();
        initialize();


    }



    private void showDetails() {
        // Overwrites the client's cuit unconditionally, so the contact's own client key is the one
        // sent.
        mSearchValue = mContact.getCliente_cuit();
        // The client's search name, uppercased, is preferred for the header; the contact's
        // cliente_nombre is the fallback, and with neither the header keeps its layout text.
        if (mClient != null && !StringHelper.isEmpty(mClient.getNombre_busquedas())) {
            mTxtCliente.setText(mClient.getNombre_busquedas().toUpperCase());
        } else if (mContact != null && !StringHelper.isEmpty(mContact.getCliente_nombre())) {
            mTxtCliente.setText(mContact.getCliente_nombre());
        }

        mEdtApellido.setText(mContact.getApellido());
        mEdtNombre.setText(mContact.getNombre());
        // Email is trimmed only when not empty; the other fields are copied as stored.
        if(!StringHelper.isEmpty(mContact.getEmail())) mEdtEmail.setText(mContact.getEmail().trim());
        mEdtFijo.setText(mContact.getFijo());
        mEdtCelular.setText(mContact.getCelular());
        mEdtCargo.setText(mContact.getCargo());
        mEdtNotas.setText(mContact.getNota());
        // Checkboxes mirror the "1"/"0" strings that buildContact writes back; anything other than
        // exactly "1" leaves a box unchecked.
        mChkAvisos.setChecked(!StringHelper.isEmpty(mContact.getAvisos()) && mContact.getAvisos().compareTo("1") == 0);
        mChkEntregas.setChecked(!StringHelper.isEmpty(mContact.getEntregas()) && mContact.getEntregas().compareTo("1") == 0);
        mChkFacturacion.setChecked(!StringHelper.isEmpty(mContact.getFacturacion()) && mContact.getFacturacion().compareTo("1") == 0);


    }


    /**
     * Without a contact the form stays blank and mSearchValue keeps the client's cuit.
     */
    private void initialize() {
        if (mContact != null) showDetails();
    }



    /*
   Devuelve true si todos los campos son correctos.
    */
    private boolean validate() {
        // Every check runs even after a failure, so all error labels are updated in one pass and a
        // corrected field loses its old message.
        boolean success = true;
        boolean partialCorrect;

        // The client is valid only when a name is shown and a client key exists.
        if (StringHelper.isEmpty(mTxtCliente.getText().toString()) || StringHelper.isEmpty(mSearchValue)) {
            partialCorrect = false;
            success = false;
            showError(mClienteLayout, getString(R.string.invalid_client));
        } else {
            partialCorrect = true;
            hideError(mClienteLayout);
        }

        if (StringHelper.isEmpty(mEdtApellido.getText().toString())) {
            partialCorrect = false;
            success = false;
            showError(mApellidoLayout, getString(R.string.empty_surname));
        } else {
            hideError(mApellidoLayout);
        }

        if (StringHelper.isEmpty(mEdtNombre.getText().toString())) {
            partialCorrect = false;
            success = false;
            showError(mNombreLayout, getString(R.string.empty_name));
        } else {
            hideError(mNombreLayout);
        }

        if (StringHelper.isEmpty(mEdtEmail.getText().toString())) {
            partialCorrect = false;
            success = false;
            showError(mEmailLayout, getString(R.string.empty_email));
        } else if (!StringHelper.validateEmail(mEdtEmail.getText().toString())) {
            partialCorrect = false;
            success = false;
            showError(mEmailLayout, getString(R.string.form_invalid_email));
        } else {
            hideError(mEmailLayout);
        }

        // One phone is enough: the error appears only when both landline and mobile are empty.
        if (StringHelper.isEmpty(mEdtFijo.getText().toString()) && StringHelper.isEmpty(mEdtCelular.getText().toString())) {
            partialCorrect = false;
            success = false;
            showError(mTelefonoLayout, getString(R.string.empty_telephone));
        } else {
            hideError(mTelefonoLayout);
        }

        if (StringHelper.isEmpty(mEdtCargo.getText().toString())) {
            partialCorrect = false;
            success = false;
            showError(mCargoLayout, getString(R.string.empty_cargo));
        } else {
            hideError(mCargoLayout);
        }

        if (!mChkFacturacion.isChecked() && !mChkEntregas.isChecked() && !mChkAvisos.isChecked()) {
            partialCorrect = false;
            success = false;
            showError(mChecksLayout, getString(R.string.empty_checks));
        } else {
            hideError(mChecksLayout);
        }

        // partialCorrect ends false whenever any check failed, so the summary toast is shown once
        // per submit on top of the field labels.
        if (!partialCorrect) DialogHelper.showLongTopToast(this, getString(R.string.empty_some_field), AlertType.ErrorType.getValue());

        return success;

    }


    /**
     * Builds a fresh object instead of changing mContact, so the contact passed in stays as it was
     * if the request fails.
     */
    private Contacto buildContact() {
        Contacto newContacto = new Contacto();
        // The id ties the edit to the existing record; the client key comes from mSearchValue, not
        // from the contact.
        newContacto.setId(mContact.getId());
        newContacto.setCliente_cuit(mSearchValue);
        newContacto.setApellido(mEdtApellido.getText().toString().trim());
        newContacto.setNombre(mEdtNombre.getText().toString().trim());
        newContacto.setEmail(mEdtEmail.getText().toString().trim());
        newContacto.setFijo(mEdtFijo.getText().toString().trim());
        newContacto.setCelular(mEdtCelular.getText().toString().trim());
        newContacto.setCargo(mEdtCargo.getText().toString().trim());
        newContacto.setNota(mEdtNotas.getText().toString().trim());
        // Checked boxes become "1" and unchecked "0", the same encoding showDetails reads.
        newContacto.setFacturacion(mChkFacturacion.isChecked() ? "1" : "0");
        newContacto.setEntregas(mChkEntregas.isChecked() ? "1" : "0");
        newContacto.setAvisos(mChkAvisos.isChecked() ? "1" : "0");
        return newContacto;
    }


    private void editContact(final Contacto contacto) {

        // The progress view shown here is hidden first thing in both callbacks.
        showProgress();

        UserController.getInstance().onContactoEditar(UserController.getInstance().getUser(), contacto, new SMResponse<ContactoEditarResponse>() {
            @Override
            public void onSuccess(final ContactoEditarResponse response, int code) {
                // The callbacks touch views, so their work is posted to the UI thread with
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    public void run() {

                        hideProgress();

                        // An error that checkErrors flags sends the user to log in again and skips
                        // the success handling.
                        if (response != null && checkErrors(response.getError())) {
                            reLogin();
                            return;
                        }
                        // The screen closes only when the server reports contacto_modificado equal
                        // to 1 and returns the contact; any other reply just hides progress and
                        // leaves the form open.
                        if (response != null && response.getContacto_modificado() == 1 && response.getContacto() != null) {
                            DialogHelper.showTopToast(ContactoEdicionActivity.this, getString(R.string.contact_edited_ok), AlertType.SuccessType.getValue());
                            Intent returnIntent = new Intent();
                            // The server's copy, not the local one from buildContact, is what the
                            // caller receives.
                            returnIntent.putExtra("KEY_CONTACTO", response.getContacto());
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        }

                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int code) {

                runOnUiThread(new Runnable() {
                    public void run() {
                        hideProgress();
                        // Retry resubmits the same built object, so changes made to the form after
                        // the failure are not included.
                        DialogHelper.reintentar(ContactoEdicionActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                editContact(contacto);
                            }
                        });
                    }
                });
            }
        });


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnContactEdit:
                // Nothing is sent unless every check passes; buildContact then reads the current
                // form values.
                if (validate())
                    editContact(buildContact());
                break;
            default:
                break;
        }

    }
}
