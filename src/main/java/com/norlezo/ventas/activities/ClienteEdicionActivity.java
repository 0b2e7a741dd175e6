/*
 * Edits an existing client received through the launching intent, then saves the changes to the
 * server and hands the server's fresh copy back to the caller. onCreate binds the views, fills the
 * spinners from fixed string arrays and the stored configuration, and copies the client's values
 * into the form. Picking the transport delivery option fetches the client's carriers by CUIT and
 * shows them in a list or an empty panel. The edit icon opens a carrier screen, whose results
 * replace or extend mTransports. Confirm validates the names, builds a new Cliente from the form,
 * sends it, and on success reloads the client and finishes with it as the result.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.TransportAdapter;
import com.norlezo.ventas.api.response.ClienteByCuitResponse;
import com.norlezo.ventas.api.response.ConfigResponse;
import com.norlezo.ventas.api.response.ModificarClienteResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.TipoVenta;
import com.norlezo.ventas.model.entity.Transportista;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClienteEdicionActivity extends BaseActivity implements View.OnClickListener{

    //Fields
    private EditText mEdtNombre;
    private EditText mEdtNombreCorto;
    private EditText mEdtDireccion;
    private EditText mEdtDireccionEntrega;
    private EditText mEdtNotas;
    private EditText mEdtDescuento;
    private Button mBtnConfirm;
    private TextView mTxtCuit;
    private TextView mNombreLayout;
    private TextView mNombreCortoLayout;
    private TextView mTransportLayout;
    /**
     * The client being edited, taken from the intent and replaced by the server's copy just before
     * the activity finishes after a save.
     */
    private Cliente mCliente;
    private Spinner mSpnTipoPrecio;
    private Spinner mSpnCC;
    private Spinner mSpnFormaPago;
    private Spinner mSpnFormaEntrega;
    private RelativeLayout mRelativeTransport;
    private RelativeLayout mRelativeNoTransport;
    private ImageView mImgEdit;
    private RecyclerView mRecyclerTransport;
    private Spinner mSpnTipoVenta;
    /**
     * Rebuilt on each showRecycler call from the current mTransports.
     */
    private TransportAdapter mAdapter;
    private SwitchCompat mSwtCortinas;
    private SwitchCompat mSwtHerrajes;

    //Data
    private List<Transportista> mTransports;

    /**
     * mTransports stays null until a carrier fetch or a carrier screen result fills it; showEmpty
     * sets it to an empty list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cliente_edicion);

        // Without a client there is nothing to edit, so the activity closes before any view code
        // can read the null field.
        mCliente = getIntent().getParcelableExtra("KEY_CLIENTE");
        if(mCliente == null){
            finish();
            return;
        }

        //FIND THE VIEWS
        mSpnTipoPrecio = (Spinner) findViewById(R.id.spnTipoPrecio);
        mSpnCC = (Spinner) findViewById(R.id.spnCc);
        mSpnFormaPago = (Spinner) findViewById(R.id.spnFormaPago);
        mSpnFormaEntrega = (Spinner) findViewById(R.id.spnFormaEntrega);
        mTxtCuit = (TextView) findViewById(R.id.txtCuit);
        mEdtNombre = (EditText) findViewById(R.id.edtNombre);
        mEdtNombreCorto  = (EditText) findViewById(R.id.edtNombreCorto);
        mEdtDireccion = (EditText) findViewById(R.id.edtDireccion);
        mEdtDireccionEntrega = (EditText) findViewById(R.id.edtDireccionEntrega);
        mEdtDescuento = (EditText) findViewById(R.id.edtDescuento);
        mEdtNotas = (EditText) findViewById(R.id.edtNotas);
        mSpnTipoVenta = (Spinner) findViewById(R.id.spnTipoVenta);
        mNombreLayout = (TextView) findViewById(R.id.nombreLayout);
        mNombreCortoLayout = (TextView) findViewById(R.id.nombreCortoLayout);
        mRelativeTransport = (RelativeLayout) findViewById(R.id.relative_transport);
        mRecyclerTransport = (RecyclerView) findViewById(R.id.recyclerTransport);
        mRelativeNoTransport = (RelativeLayout) findViewById(R.id.relative_no_transport);
        mTransportLayout = (TextView) findViewById(R.id.transportLayout);
        mImgEdit = (ImageView) findViewById(R.id.imgEdit);
        mSwtCortinas = findViewById(R.id.swtCortinas);
        mSwtHerrajes = findViewById(R.id.swtHerrajes);

        mBtnConfirm = (Button) findViewById(R.id.btnConfirm);
        mBtnConfirm.setOnClickListener(this);
        mImgEdit.setOnClickListener(this);
        setupNavigationDrawer();
        // Spinners are filled before buildClient, which then selects the client's stored values in
        // them.
        buildSpinners();
        buildClient();
        // Registered after the client's delivery type is selected; a Spinner reports its current
        // selection once laid out, so the transport panel starts out matching the client's saved
        // delivery type.
        setItemSelectedListener(mSpnFormaEntrega, getString(R.string.forma_entrega_transporte), mRelativeTransport);
        // setFilters replaces the filter array, so these filters take the place of any set on the
        // fields in the layout.
        mEdtNombre.setFilters(new InputFilter[] {StringHelper.getUpperCaseAlphaNumericFilter()});
        mEdtNombreCorto.setFilters(new InputFilter[] {StringHelper.getUpperCaseAlphaNumericFilter()});
    }

    /**
     * The match is an exact, case-sensitive text comparison against the given value. A match
     * starts a new carrier fetch each time the option is selected. Any other option hides the
     * given panel, the empty panel and the edit icon.
     */
    private void setItemSelectedListener(Spinner spinner, final String value, final View view){
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view1, int i, long l) {
                if (spinner.getSelectedItem().toString().compareTo(value) == 0 ) {
                    showTransports();
                    
                } else {
                    view.setVisibility(View.GONE);
                    mRelativeNoTransport.setVisibility(View.GONE);
                    mImgEdit.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Carriers come from the client-by-CUIT lookup, not from mCliente. The callbacks switch to the
     * UI thread before touching views. An error that checkErrors flags sends the user to log in
     * again. A non-empty list is copied into mTransports and shown, and an empty or missing one
     * shows the empty panel. A network failure offers a retry that runs this method again.
     */
    private void showTransports() {
        if(mCliente != null && !StringHelper.isEmpty(mCliente.getCuit())){
            showProgress();
            UserController.getInstance().onGetClienteByCuit(mCliente.getCuit(), new SMResponse<ClienteByCuitResponse>() {
                @Override
                public void onSuccess(final ClienteByCuitResponse result, int responseCode) {

                    runOnUiThread(() -> {
                        if(result != null){
                            if(checkErrors(result.getError()))
                                reLogin();
                            else{
                                hideProgress();
                                if(result.getTransportes() != null && result.getTransportes().size() > 0){
                                    mTransports = new ArrayList<>(result.getTransportes());
                                    showRecycler();
                                }else
                                    showEmpty();
                            }
                        }
                    });
                }

                @Override
                public void onFailure(IOException e, int responseCode) {

                    runOnUiThread(() -> {
                        hideProgress();
                        DialogHelper.reintentar(ClienteEdicionActivity.this, view -> {
                            showTransports();
                        });
                    });

                }
            });
        }else{
            // With no client or no CUIT nothing is fetched and the message is shown on the
            // transport label instead.
            mRelativeNoTransport.setVisibility(View.GONE);
            showError(mTransportLayout, getString(R.string.no_info_client));
        }
    }

    /**
     * Shows the list panel and the edit icon and hides the empty panel. The layout manager is
     * built with one span and orientation 1, which is VERTICAL, giving a single vertical column.
     */
    private void showRecycler() {
        mRelativeNoTransport.setVisibility(View.GONE);
        mRelativeTransport.setVisibility(View.VISIBLE);
        mImgEdit.setVisibility(View.VISIBLE);
        mRecyclerTransport.setHasFixedSize(true);

        StaggeredGridLayoutManager gaggeredGridLayoutManager = new StaggeredGridLayoutManager(1, 1);
        mRecyclerTransport.setLayoutManager(gaggeredGridLayoutManager);
        mAdapter = new TransportAdapter(mTransports,
                this, R.color.light_gray_bis);
        mRecyclerTransport.setAdapter(mAdapter);
    }

    /**
     * mTransports is reset to an empty list so the edit icon hands the carrier screen an empty
     * list rather than an earlier one. The edit icon stays visible so a carrier can still be added
     * from here.
     */
    private void showEmpty() {
        mTransports = new ArrayList<>();
        mRelativeTransport.setVisibility(View.GONE);
        mImgEdit.setVisibility(View.VISIBLE);
        mRelativeNoTransport.setVisibility(View.VISIBLE);
        showError(mTransportLayout,  getString(R.string.no_transports_client));
    }

    /**
     * Both name fields are checked every time, so every error is shown together rather than
     * stopping at the first. An error label is cleared only when its field is non-empty and passes
     * StringHelper.isValidName. One toast follows if any check failed.
     */
    private boolean validate(){
        boolean isValid = true;

        if(StringHelper.isEmpty(mEdtNombre.getText().toString())){
            showError(mNombreLayout, getString(R.string.empty_client_name));
            isValid = false;
        }else if(StringHelper.isValidName(mEdtNombre.getText().toString()))
            hideError(mNombreLayout);
        else{
            showError(mNombreLayout, getString(R.string.string_invalid_name_client));
            isValid = false;
        }

        //SHORT NAME
        if(StringHelper.isEmpty(mEdtNombreCorto.getText().toString())){
            showError(mNombreCortoLayout, getString(R.string.empty_client_short_name));
            isValid = false;
        }else if(StringHelper.isValidName(mEdtNombreCorto.getText().toString()))
            hideError(mNombreCortoLayout);
        else{
            showError(mNombreCortoLayout, getString(R.string.string_invalid_name_client));
            isValid = false;
        }

        if(!isValid)
            DialogHelper.showLongTopToast(this, getString(R.string.empty_some_field), AlertType.ErrorType.getValue());

        return isValid;
    }

    /**
     * Copies mCliente into the form; the names are upper-cased to match the upper-case filter set
     * on those fields.
     */
    private void buildClient(){
        mTxtCuit.setText(mCliente.getCuit());
        mEdtNombre.setText(mCliente.getNombre().toUpperCase());
        mEdtNombreCorto.setText(mCliente.getNombre_corto().toUpperCase());
        mEdtDireccion.setText(mCliente.getDireccion());
        mEdtDireccionEntrega.setText(mCliente.getDireccion_entrega());
        setSelectionSprinner(mSpnTipoPrecio,  R.array.tipo_precio_array, mCliente.getTipo_precio(),
                R.layout.item_spinner_media, R.layout.simple_spinner_item);
        // An empty discount or the text "NO" in any case, with surrounding spaces, becomes "0".
        // This is written back into mCliente itself.
        if(StringHelper.isEmpty(mCliente.getDescuento()) || mCliente.getDescuento().toUpperCase().trim().compareTo("NO") == 0)
            mCliente.setDescuento("0");
        // The discount is shown as a whole number: "12.5" parses to 12.5 and shows as 12. A text
        // that is not a number makes Double.valueOf throw NumberFormatException.
        mEdtDescuento.setText(String.valueOf(Double.valueOf(mCliente.getDescuento()).intValue()));
        mEdtNotas.setText(mCliente.getComentarios().trim());
        // A current account of "0" selects "NO" and any other value selects "SI". On save the
        // spinner's own text is sent, not the "0" form.
        setSelectionSprinner(mSpnCC,  R.array.cc_array,  mCliente.getCuenta_corriente().
                        compareTo("0") ==  0 ? "NO" : "SI",
                R.layout.item_spinner_media, R.layout.simple_spinner_item);
        setSelectionSprinner(mSpnFormaPago,  R.array.payment_type_array,
                mCliente.getForma_pago(), R.layout.item_spinner_media, R.layout.simple_spinner_item);
        setSelectionSprinner(mSpnFormaEntrega,  R.array.delivery_type_array,
                mCliente.getForma_entrega(), R.layout.item_spinner_media, R.layout.simple_spinner_item);
        mSwtCortinas.setChecked(mCliente.getCortinas() == 1);
        mSwtHerrajes.setChecked(mCliente.getHerrajes() == 1);
    }

    /**
     * Builds a new Cliente from the form rather than changing mCliente, so mCliente keeps the
     * values read at open until the server copy replaces it.
     */
    private void buildNewClient(){

        Cliente cliente = new Cliente();
        cliente.setCuit(mTxtCuit.getText().toString());
        cliente.setNombre(mEdtNombre.getText().toString());
        cliente.setNombre_corto(mEdtNombreCorto.getText().toString());
        cliente.setDireccion(mEdtDireccion.getText().toString());
        cliente.setDireccion_entrega((mEdtDireccionEntrega.getText().toString()));
        cliente.setTipo_precio(mSpnTipoPrecio.getSelectedItem().toString());

        String discount = mEdtDescuento.getText().toString().trim();
        // An empty discount field is sent as "0".
        cliente.setDescuento(StringHelper.isEmpty(discount) ? "0" : discount);

        cliente.setComentarios(mEdtNotas.getText().toString().trim());
        cliente.setCuenta_corriente(mSpnCC.getSelectedItem().toString());
        cliente.setForma_pago(mSpnFormaPago.getSelectedItem().toString());
        cliente.setForma_entrega(mSpnFormaEntrega.getSelectedItem().toString());
        // Lower-cased so the saved value keeps the same form that buildSpinners capitalizes when
        // it reads it back.
        // Without a sale-type option the client's current sale type is kept.
        cliente.setTipo_venta(mSpnTipoVenta.getSelectedItem() != null
                ? mSpnTipoVenta.getSelectedItem().toString().toLowerCase() : mCliente.getTipo_venta());
        // Switches are sent as 1 for on and 0 for off, the same form buildClient reads them in.
        cliente.setHerrajes(mSwtHerrajes.isChecked() ? 1 : 0);
        cliente.setCortinas(mSwtCortinas.isChecked() ? 1 : 0);

        sendUpdateClient(cliente);
    }

    /**
     * The sale-type spinner gets an adapter only when a stored configuration exists with at least
     * one sale type. Otherwise it has no items and getSelectedItem returns null, which
     * buildNewClient handles. The other four spinners are always filled from fixed string arrays.
     */
    private void buildSpinners(){
        ConfigResponse configResponse = UserController.getInstance().getConfig();

        if(configResponse != null){
            //TIPO VENTAS
            List<TipoVenta> tipoVenta = configResponse.getTipo_ventas();
            if(tipoVenta != null && tipoVenta.size() > 0){
                List<String> opciones = new ArrayList<>();
                for(TipoVenta tipoVentaModel : tipoVenta){
                    opciones.add(tipoVentaModel.getTitulo());
                }

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                        R.layout.item_spinner_media, opciones);
                dataAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
                mSpnTipoVenta.setAdapter(dataAdapter);

                //SELECT THE CLIENT'S SALE TYPE, CAPITALIZED TO MATCH THE TITLES
                if(!StringHelper.isEmpty(mCliente.getTipo_venta()))
                    setSelectionSprinner(mSpnTipoVenta, opciones, mCliente.getTipo_venta().substring(0, 1).toUpperCase() +
                            mCliente.getTipo_venta().substring(1),R.layout.item_spinner_media,
                            R.layout.simple_spinner_item);
            }

        }

        //TIPO PRECIOS
        ArrayAdapter<CharSequence> dataAdapter = ArrayAdapter.createFromResource(this, R.array.tipo_precio_array,
                R.layout.item_spinner_media);
        // The same adapter variable is reused for each fixed-array spinner; each spinner keeps its
        // own adapter instance.
        dataAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        mSpnTipoPrecio.setAdapter(dataAdapter);

        //CC
        dataAdapter = ArrayAdapter.createFromResource(this, R.array.cc_array,
                R.layout.item_spinner_media);
        dataAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        mSpnCC.setAdapter(dataAdapter);

        //FORMA DE PAGO
        dataAdapter = ArrayAdapter.createFromResource(this, R.array.payment_type_array,
                R.layout.item_spinner_media);
        dataAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        mSpnFormaPago.setAdapter(dataAdapter);

        //FORMA DE ENTREGA
        dataAdapter = ArrayAdapter.createFromResource(this, R.array.delivery_type_array,
                R.layout.item_spinner_media);
        dataAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        mSpnFormaEntrega.setAdapter(dataAdapter);
    }

    /**
     * Called after a save to read the client back from the server by CUIT. A found client with a
     * non-empty name becomes mCliente and is returned to the caller under KEY_CLIENTE_NUEVO with
     * RESULT_OK, and the activity finishes. A client that is not found gives a warning toast and
     * the screen stays open. A network failure offers a retry with the same CUIT.
     */
    public void getUpdatedClient(final String cuit){

        showProgress();
        UserController.getInstance().onGetClienteByCuit(cuit, new SMResponse<ClienteByCuitResponse>() {
            @Override
            public void onSuccess(final ClienteByCuitResponse result, int responseCode) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(result != null){
                            if(checkErrors(result.getError()))
                                reLogin();
                            else{
                                hideProgress();
                                if(result.getCliente() != null && !StringHelper.isEmpty(result.getCliente().getNombre())){
                                    mCliente = result.getCliente();
                                    Intent returnIntent= new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("KEY_CLIENTE_NUEVO", mCliente);
                                    returnIntent.putExtras(bundle);
                                    setResult(RESULT_OK, returnIntent);
                                    finish();

                                }else
                                    DialogHelper.showTopToast(ClienteEdicionActivity.this, getString(R.string.client_not_found),
                                            AlertType.WarningType.getValue());
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, final int responseCode) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        DialogHelper.reintentar(ClienteEdicionActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getUpdatedClient(cuit);
                            }
                        });
                    }
                });

            }
        });

    }

    /**
     * Sends the built client with the current user. The progress indicator is hidden as soon as
     * any response arrives. A Cliente_modificado of 0 shows the response's error text as an error
     * toast. Any other value shows the description as a success toast, and when the response also
     * carries a client, reloads it by the trimmed CUIT, which then closes the activity. A failure
     * offers a retry that resends the same Cliente object.
     */
    private void sendUpdateClient(final Cliente cliente) {

        showProgress();
        UserController.getInstance().onEdicionCliente(UserController.getInstance().getUser(), cliente, new SMResponse<ModificarClienteResponse>() {
            @Override
            public void onSuccess(final ModificarClienteResponse result, int responseCode) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                    }
                });

                if(result != null){
                    if(result.getCliente_modificado() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogHelper.showTopToast(ClienteEdicionActivity.this,
                                        result.getError(), AlertType.ErrorType.getValue());
                            }
                        });

                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogHelper.showTopToast(ClienteEdicionActivity.this,
                                        result.getCliente_descripcion(), AlertType.SuccessType.getValue());
                                if(result.getCliente() != null){
                                    getUpdatedClient(cliente.getCuit().trim());
                                }
                            }
                        });

                    }

                }

            }

            @Override
            public void onFailure(IOException e, final int responseCode) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        DialogHelper.reintentar(ClienteEdicionActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendUpdateClient(cliente);
                            }
                        });
                    }
                });

            }
        });
    }

    @Override
    public void onClick(View v) {

        // A fresh bundle per click, used only by the edit icon case.
        Bundle bundle = new Bundle();

        switch (v.getId()){
            case R.id.btnConfirm:

                // Nothing is built or sent unless both names pass validation.
                if(validate())
                    buildNewClient();

                break;

            case R.id.imgEdit:

                // The carrier screen gets the client and a copy of mTransports; the list is left
                // out while it is still null.
                if(mCliente != null && !StringHelper.isEmpty(mCliente.getCuit())){
                    bundle.putParcelable("KEY_CLIENTE", mCliente);
                    if(mTransports != null)
                        bundle.putParcelableArrayList("KEY_TRANSPORTS", new ArrayList<>(mTransports));
                    IntentHelper.goToClienteTransporte(this, bundle);
                }

                break;
        }

        // Every click is also passed on to the base activity's handler.
        super.onClick(v);
    }

    /**
     * Returns RESULT_OK with no KEY_CLIENTE_NUEVO extra, so a caller can tell a back press from a
     * saved edit only by that missing extra. The base handler is not called; finish closes the
     * screen.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent= new Intent();
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    /**
     * Only RESULT_OK results of the two carrier request codes are handled; data is read only after
     * that check. Any other request code or result code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){

            //NEW TRANSPORT
            case Constantes.REQUEST_CLIENTE_TRANSPORTE_ALTA:

                if (resultCode == RESULT_OK) {
                    // A new carrier is appended to the current list, which is created first if no
                    // fetch has filled it. A result without a carrier goes to showEmpty instead.
                    Transportista transport = data.getParcelableExtra("KEY_TRANSPORT_NEW");
                    if(transport != null){
                        if(mTransports == null)
                            mTransports = new ArrayList<>();
                        mTransports.add(transport);
                        showRecycler();
                    }else
                        showEmpty();
                }

                break;

            //EDITED TRANSPORTS
            case Constantes.REQUEST_CLIENTE_TRANSPORTE_ABM:

                if (resultCode == RESULT_OK) {
                    // The returned list fully replaces mTransports as a copy. A missing or empty
                    // list shows the empty panel.
                    List<Transportista> transportistas = data.getParcelableArrayListExtra("KEY_TRANSPORTS");
                    if(transportistas != null && transportistas.size() > 0){
                        mTransports = new ArrayList<>(transportistas);
                        showRecycler();
                    }else
                        showEmpty();

                }

                break;
        }
    }
}
