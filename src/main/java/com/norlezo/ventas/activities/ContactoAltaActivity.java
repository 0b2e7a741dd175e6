/*
 * Screen for adding a new contact to a client. onCreate binds the views, takes an optional client
 * from the launching intent, builds the client suggestion lists from OrderController and then
 * registers listeners. Picking a suggestion or pressing Enter stores the chosen client's CUIT in
 * mSearchValue, and any edit of the search text clears it again. The coloured indicator switches
 * suggestions between the user's own clients and all clients. Submitting validates the form,
 * builds a Contacto and sends it through UserController; success returns the new contact to the
 * caller with RESULT_OK, and failure offers a retry.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.ContactoAgregarResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Contacto;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.CustomEditText;
import com.norlezo.ventas.view.DrawableClickListener;
import com.norlezo.ventas.view.FilterWithSpaceAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactoAltaActivity extends BaseActivity {

    private CustomEditText mEdtSearch;
    private EditText mEdtApellido,
            mEdtNombre,
            mEdtEmail,
            mEdtFijo,
            mEdtCelular,
            mEdtCargo,
            mEdtNotas;

    private Button mBtnAddNewContact;
    private CheckBox mChkFacturacion, mChkEntregas, mChkAvisos;
    private TextView mClienteLayout, mApellidoLayout, mNombreLayout, mEmailLayout, mTelefonoLayout, mCargoLayout, mChecksLayout;
    private TextView mTxtSemaforo;
    /**
     * True while the suggestions come from the full client list (red); false while they come from
     * the user's own clients (green).
     */
    private boolean mIsRed;
    /**
     * CUIT of the selected client, or null when no client is selected; validate and buildContact
     * rely on it rather than on the visible search text.
     */
    private String mSearchValue;
    private Cliente mClient;

    /**
     * Keyed by the trimmed display name; with duplicate names the later client replaces the
     * earlier one.
     */
    private Map<String, Cliente> mClientesMap;
    /**
     * Display names of every client, untrimmed, in OrderController order; the full suggestion
     * source.
     */
    private List<String> mClientes;
    /**
     * Subset of names whose client belongs to the logged-in user and has both a name and a CUIT.
     */
    private List<String> mClientesVendedor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacto_alta);

        mEdtSearch = (CustomEditText) findViewById(R.id.edtSearch);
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
        mBtnAddNewContact = (Button) findViewById(R.id.btnAddNewContact);

        mClienteLayout = (TextView) findViewById(R.id.clienteLayout);
        mApellidoLayout = (TextView) findViewById(R.id.apellidoLayout);
        mNombreLayout = (TextView) findViewById(R.id.nombreLayout);
        mEmailLayout = (TextView) findViewById(R.id.emailLayout);
        mTelefonoLayout = (TextView) findViewById(R.id.telefonoLayout);
        mCargoLayout = (TextView) findViewById(R.id.cargoLayout);
        mChecksLayout = (TextView) findViewById(R.id.checksLayout);
        mTxtSemaforo = (TextView) findViewById(R.id.txtSemaforo);

        // The extra is optional; when absent the user has to pick a client through the search
        // field.
        mClient = (Cliente) getIntent().getParcelableExtra("KEY_CLIENTE");

        mTxtSemaforo.setOnClickListener(this);
        mBtnAddNewContact.setOnClickListener(this);

        // Returns before the navigation drawer, suggestions and listeners are set up, so nothing
        // else on the screen is initialised in that case.
        if (shouldLogin()) {
            return;
        }

        if (mClient != null) {
            // Presetting the CUIT lets a client passed by the caller count as selected without
            // going through the suggestion list.
            mSearchValue = mClient.getCuit();
            String nombre = mClient.getNombre_busquedas();
            if (StringHelper.isEmpty(nombre)) {
                nombre = mClient.getNombre();
            }
            if (!StringHelper.isEmpty(nombre)) {
                // This text is written before initialize registers the TextWatcher, so it does not
                // clear the mSearchValue set just above.
                mEdtSearch.setText(nombre.toUpperCase());
                enableClearSearch(mEdtSearch);
            }
        }

        setupNavigationDrawer();
        // Must run before initialize, because setSemaphoreColor reaches setClientesSearch, which
        // reads mClientes.size() and would fail if the lists were still null.
        builtAutoCompleteField();
        initialize();
    }

    private void initialize() {

        mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit, including a single character, discards the selected CUIT, so validate
                // rejects the client until one is chosen again.
                mSearchValue = null;
                enableClearSearch(mEdtSearch);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEdtSearch.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                switch (target) {
                    case RIGHT:
                        // The RIGHT drawable is the close icon added by enableClearSearch; setText
                        // also fires the watcher, and mSearchValue is cleared explicitly here as
                        // well.
                        mEdtSearch.setText(Constantes.EMPTY);
                        mSearchValue = null;
                        break;

                    default:
                        break;
                }
            }
        });

        mEdtSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Handles only the key-down half of Enter and returns true, so Enter is consumed
                // even when no search runs.
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (mEdtSearch != null && mEdtSearch.getText() != null) {
                        searchByName(mEdtSearch.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });

        mEdtSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The watcher clears mSearchValue when the suggestion text is written into the
                // field, so the CUIT is kept only because it is assigned here afterwards.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof String) {
                    // The map lookup trims the suggestion text to match the trimmed map keys.
                    Cliente cliente = mClientesMap.get(((String) item).trim());
                    if (cliente != null) {
                        final String cuid = cliente.getCuit();
                        if (!StringHelper.isEmpty(cuid)) {
                            mSearchValue = cuid;
                        }
                    }
                }
            }
        });

        setSemaphoreColor();
    }

    /**
     * Checks every field instead of stopping at the first failure, so each error label is shown or
     * hidden in one pass, then shows a single toast if anything failed.
     */
    private boolean validate() {
        boolean isValid = true;

        // Both conditions matter: typed text that was never matched to a client leaves
        // mSearchValue null and fails here.
        if (StringHelper.isEmpty(mEdtSearch.getText().toString()) || StringHelper.isEmpty(mSearchValue)) {
            isValid = false;
            showError(mClienteLayout, getString(R.string.invalid_client));
        } else {
            hideError(mClienteLayout);
        }

        if (StringHelper.isEmpty(mEdtApellido.getText().toString())) {
            isValid = false;
            showError(mApellidoLayout, getString(R.string.empty_surname));
        } else {
            hideError(mApellidoLayout);
        }
        if (StringHelper.isEmpty(mEdtNombre.getText().toString())) {
            isValid = false;
            showError(mNombreLayout, getString(R.string.empty_name));
        } else {
            hideError(mNombreLayout);
        }
        if (StringHelper.isEmpty(mEdtEmail.getText().toString())) {
            isValid = false;
            showError(mEmailLayout, getString(R.string.empty_email));
        } else if (!StringHelper.validateEmail(mEdtEmail.getText().toString())) {
            isValid = false;
            showError(mEmailLayout, getString(R.string.form_invalid_email));
        } else {
            hideError(mEmailLayout);
        }

        // Either phone number is enough; the error appears only when both are empty.
        if (StringHelper.isEmpty(mEdtFijo.getText().toString()) &&
                StringHelper.isEmpty(mEdtCelular.getText().toString())) {
            isValid = false;
            showError(mTelefonoLayout, getString(R.string.empty_telephone));
        } else {
            hideError(mTelefonoLayout);
        }

        if (StringHelper.isEmpty(mEdtCargo.getText().toString())) {
            isValid = false;
            showError(mCargoLayout, getString(R.string.empty_cargo));
        } else {
            hideError(mCargoLayout);
        }

        // At least one of the three purpose checkboxes must be ticked.
        if (!mChkFacturacion.isChecked() && !mChkEntregas.isChecked() && !mChkAvisos.isChecked()) {
            isValid = false;
            showError(mChecksLayout, getString(R.string.empty_checks));
        } else {
            hideError(mChecksLayout);
        }

        if (!isValid) {
            DialogHelper.showLongTopToast(this, getString(R.string.empty_some_field), AlertType.ErrorType.getValue());
        }

        return isValid;
    }

    /**
     * Text fields are trimmed and checkbox states become "1" or "0"; notes are not validated and
     * may be an empty string.
     */
    private Contacto buildContact() {
        final Contacto contacto = new Contacto();
        // The client is identified by the stored CUIT, not by the name shown in the search field.
        contacto.setCliente_cuit(mSearchValue);
        contacto.setApellido(mEdtApellido.getText().toString().trim());
        contacto.setNombre(mEdtNombre.getText().toString().trim());
        contacto.setEmail(mEdtEmail.getText().toString().trim());
        contacto.setFijo(mEdtFijo.getText().toString().trim());
        contacto.setCelular(mEdtCelular.getText().toString().trim());
        contacto.setCargo(mEdtCargo.getText().toString().trim());
        contacto.setNota(mEdtNotas.getText().toString().trim());
        contacto.setFacturacion(mChkFacturacion.isChecked() ? "1" : "0");
        contacto.setEntregas(mChkEntregas.isChecked() ? "1" : "0");
        contacto.setAvisos(mChkAvisos.isChecked() ? "1" : "0");

        return contacto;
    }

    private void setClientesSearch(boolean onlyVendedor) {
        // If only the user's clients are wanted but that list is empty, it falls back to the full
        // list; if both are empty the current adapter is left unchanged.
        if (onlyVendedor && mClientesVendedor != null && mClientesVendedor.size() > 0) {
            final FilterWithSpaceAdapter<String> adapter = new FilterWithSpaceAdapter<String>(getBaseContext(), R.layout.simple_spinner_item, mClientesVendedor);
            // A threshold of 1 makes suggestions appear after the first typed character.
            mEdtSearch.setThreshold(1);
            mEdtSearch.setAdapter(adapter);
        } else if (mEdtSearch != null && mClientes.size() > 0) {
            final FilterWithSpaceAdapter<String> adapter = new FilterWithSpaceAdapter<String>(getBaseContext(), R.layout.simple_spinner_item, mClientes);
            mEdtSearch.setThreshold(1);
            mEdtSearch.setAdapter(adapter);
        }
    }

    private void setSemaphoreColor() {
        // Users with vendedor equal to 1 start green with their own clients; everyone else starts
        // red with all clients.
        if (mUser.vendedor == 1) {
            ResourcesHelper.changeDrawableColor(this.mTxtSemaforo, R.drawable.color_state_button, "#2C0");
            setClientesSearch(true);
            mIsRed = false;
        } else {
            ResourcesHelper.changeDrawableColor(this.mTxtSemaforo, R.drawable.color_state_button, "#900");
            setClientesSearch(false);
            mIsRed = true;
        }
        // The indicator is made visible only for such users who also have at least one client of
        // their own; otherwise its visibility is left as the layout sets it.
        if (mUser != null && mUser.vendedor == 1 && mClientesVendedor != null && mClientesVendedor.size() > 0) {
            mTxtSemaforo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles mIsRed and the suggestion source; because of the fallback in setClientesSearch,
     * green still shows all clients when the user's own list is empty.
     */
    private void changeSemaphoreColor() {
        if (!mIsRed) {
            ResourcesHelper.changeDrawableColor(this.mTxtSemaforo, R.drawable.color_state_button, "#900");
            setClientesSearch(false);
            mIsRed = true;
        } else {
            ResourcesHelper.changeDrawableColor(this.mTxtSemaforo, R.drawable.color_state_button, "#2C0");
            setClientesSearch(true);
            mIsRed = false;
        }
    }

    private void sendNewContact(final Contacto contacto) {
        showProgress();

        // Callbacks are marshalled to the UI thread before touching views.
        UserController.getInstance().onContactoAgregar(UserController.getInstance().getUser(), contacto, new SMResponse<ContactoAgregarResponse>() {
            @Override
            public void onSuccess(final ContactoAgregarResponse baseResponse, int httpResponseStatus) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();

                        // An error that checkErrors reports triggers reLogin, and nothing else is
                        // done with the response.
                        if (baseResponse != null && checkErrors(baseResponse.getError())) {
                            reLogin();
                            return;
                        }

                        if (baseResponse != null) {
                            // Only a flag of 1 with a returned contact counts as success; any
                            // other response just hides the progress and leaves the form open
                            // without a message.
                            if (baseResponse.getContacto_agregado() == 1 && baseResponse.getContacto() != null) {
                                DialogHelper.showTopToast(ContactoAltaActivity.this, getString(R.string.new_contact_ok), AlertType.SuccessType.getValue());
                                final Intent result = new Intent();
                                // The caller receives the server's contact under KEY_NEW_CONTACT,
                                // not the locally built object.
                                result.putExtra("KEY_NEW_CONTACT", baseResponse.getContacto());
                                setResult(RESULT_OK, result);
                                finish();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(final IOException error, int httpResponseStatus) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();

                        DialogHelper.reintentar(ContactoAltaActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retry resends the same Contacto object, so edits made to the
                                // form after the first attempt are not included.
                                sendNewContact(contacto);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Shows the close icon at the right while the field has text and removes it when empty, which
     * is what makes the RIGHT drawable clickable for clearing.
     */
    public void enableClearSearch(final EditText searchField) {
        boolean clearSearch = searchField.getText().toString().length() > 0;
        if (clearSearch) {
            searchField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close_black, 0);
        } else {
            searchField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    private void searchByName(final String name) {
        // Blank input and input that StringHelper.isLong accepts are ignored without any message.
        if (name == null || StringHelper.isEmpty(name) || StringHelper.isLong(name.trim())) {
            return;
        }
        // Exact lookup on the trimmed text, so "ACME SA " matches the key "ACME SA", while a
        // partial name finds nothing.
        Cliente cliente = mClientesMap.get(name.trim());
        if (cliente != null) {
            String cuid = cliente.getCuit();
            // A CUIT is accepted only if it has 11 characters after trimming; the untrimmed value
            // is stored.
            if (!StringHelper.isEmpty(cuid) && cuid.trim().length() == 11) {
                mSearchValue = cuid;
            } else {
                // On any failed match mSearchValue stays as the watcher left it, null, so validate
                // will reject the client.
                DialogHelper.showTopToast(this, getString(R.string.not_client), AlertType.WarningType.getValue());
            }
        } else {
            DialogHelper.showTopToast(this, getString(R.string.not_client), AlertType.WarningType.getValue());
        }
    }

    private void builtAutoCompleteField() {
        mClientesMap = new HashMap<>();
        mClientes = new ArrayList<>();
        mClientesVendedor = new ArrayList<>();

        final List<Cliente> clientes = OrderController.getInstance().getmClientes();

        if (clientes != null && clientes.size() > 0) {
            for (Cliente cliente : clientes) {
                // The search name falls back to the plain name when the search name is empty; the
                // same rule is used for the intent client in onCreate.
                String nombre = cliente.getNombre_busquedas();
                if (StringHelper.isEmpty(nombre)) {
                    nombre = cliente.getNombre();
                }
                // The map key is trimmed while the list entry is not, which is why the item click
                // handler trims before looking up.
                mClientesMap.put(nombre.trim(), cliente);
                mClientes.add(nombre);
                // Ownership is a case-insensitive, trimmed comparison of the logged-in user's
                // usuario and the client's vendedor.
                if (UserController.getInstance().getUser().usuario.toUpperCase().trim().compareTo(cliente.getVendedor().toUpperCase().trim()) == 0) {
                    if (cliente != null &&
                            !StringHelper.isEmpty(cliente.getNombre()) &&
                            !StringHelper.isEmpty(cliente.getCuit())) {
                        mClientesVendedor.add(nombre);
                    }
                }
            }
        }
    }

// ============================================================================
// View.OnClickListener
// ============================================================================

    @Override
    public void onClick(View v) {
        // Dispatches the clicks from the two views registered in onCreate; only a valid form
        // reaches sendNewContact.
        switch (v.getId()) {
            case R.id.txtSemaforo:
                changeSemaphoreColor();
                break;

            case R.id.btnAddNewContact:
                if (validate()) {
                    sendNewContact(buildContact());
                }
                break;
        }
    }

}
