/*
 * Form for creating a new budget for a client passed in through the intent. On start it fills in
 * the client name, today's date and the dollar rate. It also fetches the client's contacts so the
 * email field can be filled in. On confirm, validate() checks the fields, buildOrder() turns them
 * into a Presupuesto, and sendNewBudget() posts it. A success response opens the screen for adding
 * products to the new budget.
 */
package com.norlezo.ventas.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.ContactosResponse;
import com.norlezo.ventas.api.response.PresupuestoNuevoResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Contacto;
import com.norlezo.ventas.model.entity.Presupuesto;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;

import java.io.IOException;

public class PresupuestoAltaActivity extends BaseActivity implements View.OnClickListener {

    private Button mBtnConfirm;
    private TextView mEdtFecha;
    private Spinner mSpnTipoPrecio;
    private EditText mEdtEmail;
    private EditText mEdtNotas;
    private EditText mEdtCliente;
    private TextView mTxtCotizacion;
    private TextView mClienteLayout;
    private TextView mEmailLayout;
    /**
     * Client passed in by the caller. It may be null, in which case the name and email are left
     * for the user to type.
     */
    private Cliente mCliente;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presupuesto_alta);

        mEdtFecha = (TextView) findViewById(R.id.edtFecha);
        mSpnTipoPrecio = (Spinner) findViewById(R.id.spnTipoPrecio);
        mEdtEmail = (EditText) findViewById(R.id.edtEmail);
        mEdtNotas = (EditText) findViewById(R.id.edtNotas);
        mEdtCliente = (EditText) findViewById(R.id.edtCliente);
        mTxtCotizacion = (TextView) findViewById(R.id.txtCotizacion);
        mClienteLayout = findViewById(R.id.clienteLayout);
        mEmailLayout = findViewById(R.id.emailLayout);

        mBtnConfirm = (Button) findViewById(R.id.btnConfirm);
        mBtnConfirm.setOnClickListener(this);

        mCliente = (Cliente) getIntent().getParcelableExtra("KEY_CLIENTE");

        setupNavigationDrawer();
        buildSpinners();
        initialize();
    }

    /**
     * The date and dollar rate are only displayed. buildOrder does not read them.
     */
    private void initialize()
    {
        if(mCliente != null && !StringHelper.isEmpty(mCliente.getNombre()))
            mEdtCliente.setText(mCliente.getNombre());


        // Contacts are looked up only when the client has a non-empty cuit.
        if(mCliente != null && !StringHelper.isEmpty(mCliente.getCuit()))
           getContactosByCliente(mCliente.getCuit());

        mEdtFecha.setText(StringHelper.today());


        mTxtCotizacion.setText(StringHelper.formatAmount(UserController.getInstance().getConfig().getConfig().getDolar()));
    }

    private void buildSpinners()
    {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.tipo_precio_array, android.R.layout.simple_spinner_dropdown_item);
        adapter.setDropDownViewResource(R.layout.simple_spinner_item);
        mSpnTipoPrecio.setAdapter(adapter);
    }

    /**
     * Checks every field before returning, so all errors show at once. A single summary toast
     * follows if any check failed.
     */
    private boolean validate()
    {
        boolean validate = true;

        if(StringHelper.isEmpty(mEdtCliente.getText().toString().trim()))
        {
            showError(mClienteLayout,getString(R.string.empty_client_name));
            validate = false;

        }
        else
        {
            hideError(mClienteLayout);
        }

        // An empty price type gives no field error of its own. It only counts toward the summary
        // toast.
        if(StringHelper.isEmpty(mSpnTipoPrecio.getSelectedItem().toString()))
        {
            validate = false;
        }

        if(StringHelper.isEmpty(mEdtEmail.getText().toString().trim()))
        {
            showError(mEmailLayout,getString(R.string.form_empty_email));
            validate = false;
        }
        else
        {
            hideError(mEmailLayout);
        }

        // Runs after the empty check has hidden the email error, so a non-empty but invalid
        // address shows it again.
        if(!StringHelper.isEmpty(mEdtEmail.getText().toString().trim()) && !StringHelper.validateEmail(mEdtEmail.getText().toString()))
        {
            validate = false;
            showError(mEmailLayout,getString(R.string.form_invalid_email));
        }

        if(!validate)
            DialogHelper.showLongTopToast(PresupuestoAltaActivity.this, getString(R.string.empty_some_field), AlertType.ErrorType.getValue());

        return validate;
    }

    /**
     * Fills in the email from the client's contacts. The first contact whose avisos value is "1"
     * wins. If that leaves the field empty, the first contact's email is used instead. For
     * example, with contacts [A (avisos "0"), B (avisos "1", empty email)], B's blank address is
     * set first and A's address then replaces it.
     */
    public void getContactosByCliente(String cuitCliente)
    {
        showProgress();
        UserController.getInstance().onGetContactosByCliente(UserController.getInstance().getUser(), cuitCliente, new SMResponse<ContactosResponse>() {
            @Override
            public void onSuccess(ContactosResponse response, int code)
            {
                // The response may arrive off the main thread, so all view changes are posted to
                // the UI thread.
                PresupuestoAltaActivity.this.runOnUiThread(()->{
                    hideProgress();

                    if(response != null)
                    {
                        if(response.getContactos() != null && response.getContactos().size() > 0)
                        {
                            for(int i=0; i<response.getContactos().size(); i++)
                            {
                                if(((Contacto) response.getContactos().get(i)).getAvisos().compareTo("1") == 0)
                                {
                                    mEdtEmail.setText(((Contacto) response.getContactos().get(i)).getEmail());
                                    break;
                                }
                            }

                            if(StringHelper.isEmpty(mEdtEmail.getText().toString()))
                            {
                                mEdtEmail.setText(((Contacto) response.getContactos().get(0)).getEmail());
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int code)
            {
                // A failed lookup just hides the progress indicator, and the email stays as typed.
                PresupuestoAltaActivity.this.runOnUiThread(()-> hideProgress());
            }
        } );
    }


    /**
     * Only the client, email, price type and notes are copied into the budget. Each is trimmed
     * except the price type.
     */
    private void buildOrder()
    {
        final Presupuesto presupuesto = new Presupuesto();
        presupuesto.setCliente(mEdtCliente.getText().toString().trim());
        presupuesto.setEmail(mEdtEmail.getText().toString().trim());
        presupuesto.setTipo_precio(mSpnTipoPrecio.getSelectedItem().toString());
        presupuesto.setComentarios(mEdtNotas.getText().toString().trim());
        sendNewBudget(presupuesto);
    }


    private void sendNewBudget(final Presupuesto presupuesto)
    {
        showProgress();
        OrderController.getInstance().onPresupuestoNuevo(UserController.getInstance().getUser(), presupuesto, new SMResponse<PresupuestoNuevoResponse>() {
            @Override
            public void onSuccess(final PresupuestoNuevoResponse response, int code)
            {
                // Progress is hidden on every success callback. A null response then leaves the
                // form open with nothing else shown.
                PresupuestoAltaActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        hideProgress();
                    }
                });

                if(response != null)
                {
                    PresupuestoAltaActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            DialogHelper.showTopToast(PresupuestoAltaActivity.this, response.getPresupuesto_descripcion(), AlertType.SuccessType.getValue());

                            // A budget id above zero opens the product screen with that id and a
                            // flag marking it as coming from a budget. The form then closes.
                            // Without a valid id, the form closes straight away.
                            if(response.getPresupuesto() != null && response.getPresupuesto().getId() > 0)
                            {
                                Bundle extras = new Bundle();
                                extras.putLong("KEY_BUDGET_ID", response.getPresupuesto().getId());
                                extras.putString("KEY_PRODUCT_FROM_BUDGET", "KEY_PRODUCT_FROM_BUDGET");
                                IntentHelper.goToAltaPresupuestoProducto(PresupuestoAltaActivity.this, extras, Constantes.REQUEST_ALTA_PRESUPUESTO_PRODUCTO);
                                finish();
                            }
                            else
                                finish();
                        }
                    });
                }
            }

            @Override
            public void onFailure(IOException e, int code)
            {
                PresupuestoAltaActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        hideProgress();
                        // Retry resends the same Presupuesto object built from the form at the
                        // time of the first send.
                        DialogHelper.reintentar(PresupuestoAltaActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                sendNewBudget(presupuesto);
                            }
                        });
                    }
                });
            }
        });
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnConfirm:
                if(validate())
                    buildOrder();
                break;
        }
        // This runs after the switch for every click, including the confirm button, so the base
        // class also handles it.
        super.onClick(v);
    }
}
