/*
 * Android screen that records a new payment receipt from a client. The user picks a client from an
 * autocomplete list, may give a six-character order id, and enters cash, cheque and dollar
 * amounts, a representative, a date and a place. On start it fetches the next receipt number from
 * the server and fills the date. On submit it checks the form, optionally confirms the order
 * through getPedido, builds a Recibo and posts it through PaymentController. mSelectedClient, the
 * client picked in the list, and mOrderClient, the client of the looked-up order, are compared in
 * several places; a CUIT mismatch opens a dialog asking which of the two to keep.
 */
package com.norlezo.ventas.activities;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.ConfigResponse;
import com.norlezo.ventas.api.response.PedidoDetalleResponse;
import com.norlezo.ventas.api.response.ReciboNuevoResponse;
import com.norlezo.ventas.api.response.ReciboProximoResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Recibo;
import com.norlezo.ventas.model.entity.TipoVenta;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.CustomEditText;
import com.norlezo.ventas.view.FilterWithSpaceAdapter;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Activity whose result carries the created receipt under "NEW_RECEIPT" with RESULT_OK; back press
 * returns RESULT_CANCELED.
 */
public class ReciboAltaActivity extends BaseActivity implements View.OnClickListener {

    private Spinner mSpnLugar;

    private TextView mTxtSemaforo;
    private Button mBtnAdd;

    private CustomEditText mEdtCliente;
    private EditText mEdtFechaEmision;
    private EditText mEdtReciboAnio;
    private EditText mEdtReciboNumero;
    private EditText mEdtMontoTotal;
    private EditText mEdtListaCheques;
    private EditText mEdtPedidoId;

    private EditText mEdtEfectivo;
    private EditText mEdtCheque;
    private EditText mEdtDolar;
    private EditText mEdtRepresentante;
    private EditText mEdtRepresentanteDni;

    private AppCompatImageView mImgClose;

    /**
     * Capitalized search names of every known client, fed to the client autocomplete; the same
     * strings are the keys of mClientesMap, so a picked suggestion always finds its client.
     */
    private List<String> mClientes;

    /**
     * Capitalized search name to client; with duplicate names the last client wins, while
     * mClientes still lists the name twice.
     */
    private HashMap<String, Cliente> mClientesMap;
    /**
     * CUIT to capitalized search name, used to turn an order's client into the text shown in the
     * client field.
     */
    private HashMap<String, String> mClienteCuitMap;

    /**
     * Holds the emission date; it starts at the current time and is changed in place by the date
     * picker.
     */
    private Calendar mCalendarDesde = Calendar.getInstance();

    private List<String> mClientesVendedor;

    private TextView mClienteLayout;
    private TextView mPedidoIdLayout;
    private TextView mRepresentanteLayout;
    private TextView mRepresentanteDniLayout;
    private TextView mListaChequesLayout;

    /**
     * Intent extras; when the order id or client name is present, checkIfShouldShowData prefills
     * and locks the field and onClick skips the order lookup.
     */
    private String mOrderId;
    private String mClientName;
    private String mClientCuit;

    /**
     * Set only when a suggestion is clicked and its name is in mClientesMap; cleared by both reset
     * controls.
     */
    private Cliente mSelectedClient;
    /**
     * Client returned by the last successful order lookup; null when no order is looked up or the
     * client was kept over the order.
     */
    private Cliente mOrderClient;


    /**
     * Tracks the colour shown by txtSemaforo so changeSemaphoreColor can flip it.
     */
    private boolean mIsRed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recibo_alta);

        setupNavigationDrawer();

        mSpnLugar = (Spinner) findViewById(R.id.spnLugar);

        mEdtCliente = (CustomEditText) findViewById(R.id.edtCliente);
        mEdtFechaEmision = (EditText) findViewById(R.id.edtFechaEmision);
        mEdtReciboAnio = (EditText) findViewById(R.id.edtReciboAnio);
        mEdtReciboNumero = (EditText) findViewById(R.id.edtReciboNumero);
        mEdtEfectivo = (EditText) findViewById(R.id.edtEfectivo);
        mEdtCheque = (EditText) findViewById(R.id.edtCheque);
        mEdtDolar = (EditText) findViewById(R.id.edtDolar);
        mEdtMontoTotal = (EditText) findViewById(R.id.edtMontoTotal);
        mEdtListaCheques = (EditText) findViewById(R.id.edtListaCheques);
        mEdtPedidoId = (EditText) findViewById(R.id.edtPedidoId);

        mClienteLayout = (TextView) findViewById(R.id.clienteLayout);
        mEdtRepresentante = (EditText) findViewById(R.id.edtRepresentante);
        mEdtRepresentanteDni = (EditText) findViewById(R.id.edtRepresentanteDni);
        mRepresentanteLayout = (TextView) findViewById(R.id.representanteLayout);
        mRepresentanteDniLayout = (TextView) findViewById(R.id.representanteDniLayout);
        mListaChequesLayout = (TextView) findViewById(R.id.listaChequesLayout);
        mPedidoIdLayout = (TextView) findViewById(R.id.pedidoIdLayout);

        mTxtSemaforo = (TextView) findViewById(R.id.txtSemaforo);
        mBtnAdd = (Button) findViewById(R.id.btnAdd);
        mImgClose = (AppCompatImageView) findViewById(R.id.imgClose);

        // mFrameWait is declared in BaseActivity; it is assigned here before any call that shows
        // progress.
        mFrameWait = (FrameLayout) findViewById(R.id.frame_wait);

        // The extras must be read before initialize(), which uses them to prefill the form.
        mClientName = getIntent().getStringExtra("KEY_CLIENTE");
        mOrderId = getIntent().getStringExtra("KEY_PEDIDO_ID");
        mClientCuit = getIntent().getStringExtra("KEY_CUIT");

        mImgClose.setOnClickListener(this);
        mBtnAdd.setOnClickListener(this);
        mTxtSemaforo.setOnClickListener(this);

        // The spinner is built before initialize so buildReceipt can read a selected place.
        buildSpinners();

        initialize();


    }

    private void buildSpinners() {

        ConfigResponse config = UserController.getInstance().getConfig();

        List<String> spinArray = new ArrayList<String>();

        // With no places configured, the spinner is left without an adapter and the config is
        // requested; the receiver registered in onStart calls this method again when
        // "RECONFIG_BROADCAST" arrives.
        if (config == null || config.getRecibos_lugares() == null || config.getRecibos_lugares().isEmpty()) {
            getConfig();
        } else {
            for (TipoVenta tipoVenta : config.getRecibos_lugares()) {
                spinArray.add(tipoVenta.getTitulo());
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    this, android.R.layout.simple_spinner_dropdown_item, spinArray);

            // The closed spinner uses the platform dropdown layout and the open list uses the
            // app's simple_spinner_item.
            adapter.setDropDownViewResource(R.layout.simple_spinner_item);
            mSpnLugar.setAdapter(adapter);
        }

    }

    /**
     * The isVendedor argument is not read, so both semaphore states attach an adapter over the
     * full mClientes list; with no clients, no adapter is set.
     */
    private void setClientesSearch(boolean isVendedor) {

        if (mClientes != null && mClientes.size() > 0) {
            FilterWithSpaceAdapter<String> adapter = new FilterWithSpaceAdapter<String>(getBaseContext(), R.layout.simple_spinner_item, mClientes);
            // A threshold of 1 shows suggestions from the first typed character.
            mEdtCliente.setThreshold(1);
            mEdtCliente.setAdapter(adapter);
        }
    }

    private void setSemaphoreColor() {
        // The starting colour comes from the logged-in user: vendedor == 1 gives green and
        // anything else gives red.
        if (mUser.vendedor == 1) {
            ResourcesHelper.changeDrawableColor(mTxtSemaforo, R.drawable.color_state_button, "#2C0");
            setClientesSearch(true);
            mIsRed = false;
        } else {
            ResourcesHelper.changeDrawableColor(mTxtSemaforo, R.drawable.color_state_button, "#900");
            setClientesSearch(false);
            mIsRed = true;
        }
    }

    private void changeSemaphoreColor() {
        if (!mIsRed) {
            ResourcesHelper.changeDrawableColor(mTxtSemaforo, R.drawable.color_state_button, "#900");
            setClientesSearch(false);
            mIsRed = true;
        } else {
            ResourcesHelper.changeDrawableColor(mTxtSemaforo, R.drawable.color_state_button, "#2C0");
            setClientesSearch(true);
            mIsRed = false;
        }
    }

    /**
     * Order matters: builtAutoCompleteField must fill mClientes before setSemaphoreColor builds
     * the adapter, and checkIfShouldShowData runs before the order-id watcher is added, so an
     * order id passed as an extra never starts getPedidoById.
     */
    private void initialize() {
        // Asynchronous; the receipt year and number fields are filled when the reply arrives.
        getProximoRecibo();
        builtAutoCompleteField();
        buildPopupCalendar(mEdtFechaEmision, mCalendarDesde);

        checkIfShouldShowData();

        // Each amount field gets a watcher that reformats typed digits and recomputes the total.
        setTextChangeListener(mEdtEfectivo);
        setTextChangeListener(mEdtCheque);
        setTextChangeListener(mEdtDolar);

        // If a field still holds text that cannot be parsed, such as an empty string, the
        // exception is swallowed and the total is left unchanged.
        refreshTotalAmount();
        setSemaphoreColor();

        // After a suggestion is picked, a previously looked-up order whose client has another CUIT
        // leads to the keep-order-or-client dialog.
        mEdtCliente.setOnItemClickListener(((adapterView, view, position, id) ->
        {
            setClient(mEdtCliente.getText().toString());
            if (mOrderClient != null && mSelectedClient != null && !StringHelper.isEmpty(mOrderClient.getCuit()) &&
                    !mOrderClient.getCuit().equals(mSelectedClient.getCuit())) {
                selectOrderOrClient();
            }
        }));

        mEdtPedidoId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable etd) {

                // Order ids have six characters; look the order up once complete
                if (mEdtPedidoId != null && mEdtPedidoId.getText() != null && !StringHelper.isEmpty(mEdtPedidoId.getText().toString())
                        && mEdtPedidoId.getText().toString().trim().length() == 6) {
                    // Every edit that leaves six characters starts a new server lookup, including
                    // text set by code while this watcher is attached.
                    getPedidoById(mEdtPedidoId.getText().toString().trim());

                }
            }
        });

        mEdtCliente.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Shows the clear icon only while the field has text; the icon's click is handled
                // by the drawable listener below.
                showHideSearch(mEdtCliente);
            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        // Tapping the right-hand clear icon does the same reset as imgClose: it empties and
        // unlocks both fields and forgets both clients. Emptying the order field fires its
        // watcher, but an empty id starts no lookup.
        mEdtCliente.setDrawableClickListener(target -> {
            switch (target) {
                case RIGHT:
                    mEdtCliente.setText(Constantes.EMPTY);
                    mEdtPedidoId.setText(Constantes.EMPTY);
                    mEdtCliente.setEnabled(true);
                    mEdtPedidoId.setEnabled(true);
                    mImgClose.setVisibility(View.GONE);
                    mSelectedClient = null;
                    mOrderClient = null;
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Names are matched after trimming; an unknown name shows a warning and leaves any earlier
     * mSelectedClient unchanged.
     */
    private void setClient(String clientName) {
        if (mClientesMap.get(clientName.trim())==null){
            DialogHelper.showTopToast(this,getString(R.string.not_client), AlertType.WarningType.getValue());
        }else {
            mSelectedClient = mClientesMap.get(clientName.trim());
        }
    }

    private void checkIfShouldShowData() {

        if (!StringHelper.isEmpty(mClientName)) {
            // A client passed by extra is locked; it is not run through setClient, so
            // mSelectedClient stays null.
            mEdtCliente.setText(mClientName.trim());
            mEdtCliente.setEnabled(false);
        }

        if (!StringHelper.isEmpty(mOrderId)) {
            mEdtPedidoId.setText(mOrderId.trim());
            mEdtPedidoId.setEnabled(false);
        }
    }

    /**
     * Rebuilds all lookup structures from OrderController's cached client list; when that list is
     * null or empty, the maps stay empty and the autocomplete gets no adapter.
     */
    private void builtAutoCompleteField() {

        mClientesMap = new HashMap<>();
        mClienteCuitMap = new HashMap<>();
        mClientes = new ArrayList<>();
        mClientesVendedor = new ArrayList<>();

        List<Cliente> clientesList = OrderController.getInstance().getmClientes();

        if (clientesList != null && clientesList.size() > 0) {


            for (Cliente cliente : clientesList) {
                // The same capitalized string is the map key and the list entry, which keeps
                // suggestions and lookups consistent.
                mClientesMap.put(StringHelper.capitalizeFirstLetterOfEachWord(cliente.getNombre_busquedas()), cliente);
                mClienteCuitMap.put(cliente.getCuit(), StringHelper.capitalizeFirstLetterOfEachWord(cliente.getNombre_busquedas()));

                mClientes.add(StringHelper.capitalizeFirstLetterOfEachWord(cliente.getNombre_busquedas()));

            }

        }

    }


    private void buildPopupCalendar(final EditText editText, final Calendar cal) {

        // Writes the initial date into the field so a receipt always has a date even if the picker
        // is never opened.
        updatePaymentDate(editText, mCalendarDesde);

        final DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear,
                                                         dayOfMonth) -> {
            // DatePickerDialog gives a zero-based month, the same as Calendar.MONTH, so it is
            // stored without adjustment.
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updatePaymentDate(editText, cal);
        };

        // The dialog opens on the date currently held in cal, so a second opening shows the last
        // chosen date.
        editText.setOnClickListener(view -> new DatePickerDialog(this, date, cal
                .get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)).show());
    }


    private void updatePaymentDate(EditText edtDate, Calendar calendar) {
        // This text is sent unchanged as the receipt date by buildReceipt.
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);

        edtDate.setText(sdf.format(calendar.getTime()));
    }


    public void showHideSearch(CustomEditText editText) {
        boolean isVisible = (editText != null && editText.getText().toString().length() > 0);
        if (isVisible) {
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close_black, 0);
        } else {
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }


    /**
     * Every required-field check runs even after one fails, so all missing fields are flagged in
     * one pass before the single error toast.
     */
    private boolean validate() {

        boolean isValid = true;

        if (StringHelper.isEmpty(mEdtCliente.getText().toString())) {
            showError(mClienteLayout, getString(R.string.invalid_client));
            isValid = false;
        } else {
            hideError(mClienteLayout);
        }

        if (StringHelper.isEmpty(mEdtRepresentante.getText().toString())) {
            showError(mRepresentanteLayout, getString(R.string.empty_representante));
            isValid = false;
        } else {
            hideError(mRepresentanteLayout);
        }

        if (StringHelper.isEmpty(mEdtRepresentanteDni.getText().toString())) {
            showError(mRepresentanteDniLayout, getString(R.string.empty_representante_dni));
            isValid = false;
        } else {
            hideError(mRepresentanteDniLayout);
        }

        // Any cheque text other than exactly "0,00", the formatted zero the amount watcher writes,
        // makes the cheque list mandatory.
        if (mEdtCheque.getText().toString().trim().compareTo("0,00") != 0 && StringHelper.isEmpty(mEdtListaCheques.getText().toString().trim())) {
            showError(mListaChequesLayout, getString(R.string.empty_check_list));
            isValid = false;
        } else {
            hideError(mListaChequesLayout);
        }

        // Returns before the amount check so the two error toasts are never shown together.
        if (!isValid) {
            DialogHelper.showLongTopToast(this, getString(R.string.empty_some_field), AlertType.ErrorType.getValue());
            return isValid;
        }

        // At least one of the amounts must be non-zero
        if ((!StringHelper.isEmpty(mEdtEfectivo.getText().toString()) && Double.valueOf(mEdtEfectivo.getText().toString().trim().replace(".", "").replace(",", ".")) != 0) ||
                (!StringHelper.isEmpty(mEdtCheque.getText().toString()) && Double.valueOf(mEdtCheque.getText().toString().trim().replace(".", "").replace(",", ".")) != 0) ||
                (!StringHelper.isEmpty(mEdtDolar.getText().toString()) && Double.valueOf(mEdtDolar.getText().toString().replace(".", "").replace(",", ".")) != 0)) {

        } else {
            isValid = false;
            DialogHelper.showLongTopToast(this, getString(R.string.empty_amounts), AlertType.ErrorType.getValue());

        }


        return isValid;
    }

    private Recibo buildReceipt() {
        // Year and number come from getProximoRecibo's reply or from the user's own edits of those
        // fields.
        Recibo recibo = new Recibo();
        recibo.setAnio(mEdtReciboAnio.getText().toString().trim());
        recibo.setNumero(mEdtReciboNumero.getText().toString().trim());

        // When the typed name matches no known client, the CUIT is the order's client's (the order
        // fills the field as "razon_social - nombre"), else it falls back to the KEY_CUIT extra below.
        Cliente cliente = mClientesMap.get(StringHelper.capitalizeFirstLetterOfEachWord(mEdtCliente.getText().toString()));

        if (cliente != null) {
            recibo.setCliente_cuit(cliente.getCuit());
        } else if (mOrderClient != null) {
            recibo.setCliente_cuit(mOrderClient.getCuit());
        }

        recibo.setCliente_nombre(mEdtCliente.getText().toString());
        recibo.setCheques_listado(mEdtListaCheques.getText().toString().trim());
        recibo.setPedido_id(mEdtPedidoId.getText().toString().trim());
        recibo.setRepresentante_nombre(mEdtRepresentante.getText().toString().trim());
        recibo.setRepresentante_dni(mEdtRepresentanteDni.getText().toString().trim());

        // Each amount is sent as a dot-decimal string, for example "12.345,67" becomes "12345.67".
        recibo.setTotal(mEdtMontoTotal.getText().toString().trim().replace(".", "").replace(",", "."));
        recibo.setCheques_monto(mEdtCheque.getText().toString().replace(".", "").replace(",", "."));
        recibo.setEfectivo(mEdtEfectivo.getText().toString().replace(".", "").replace(",", "."));
        recibo.setDolares(mEdtDolar.getText().toString().replace(".", "").replace(",", "."));

        recibo.setFecha(mEdtFechaEmision.getText().toString().trim());
        // The place sent is the spinner's title text, or none when the config lists no places.
        recibo.setLugar(mSpnLugar.getSelectedItem() != null ? mSpnLugar.getSelectedItem().toString() : null);

        // The CUIT extra is used only when neither the typed name nor the order's client gave a
        // CUIT.
        if (StringHelper.isEmpty(recibo.getCliente_cuit()) && !StringHelper.isEmpty(mClientCuit)) {
            recibo.setCliente_cuit(mClientCuit);
        }

        return recibo;

    }

    /**
     * Formats the field as a fixed two-decimal amount where each typed digit shifts in from the
     * right. Example: digits 1234567 are read as 1234567, divided by 100 to 12345.67, formatted in
     * Canadian currency as "$12,345.67", then the "$" is removed and the separators swapped to
     * "12.345,67".
     */
    private void setTextChangeListener(EditText edt) {

        edt.addTextChangedListener(new TextWatcher() {
            // Last text this watcher wrote; an event whose text equals it is ignored so the
            // watcher does not reformat its own output.
            private String current = "";

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Clearing the field writes "0,00". The watcher is still attached at that point,
                // so this write comes back through the branch below and is reformatted, still as
                // "0,00".
                if (StringHelper.isEmpty(edt.getText().toString())) {
                    edt.setText("0,00");
                } else {
                    if (!s.toString().equals(current)) {
                        // The listener is detached while setText runs so the reformatting does not
                        // trigger this callback again.
                        edt.removeTextChangedListener(this);

                        // Reformat the typed digits as an amount with '.' for thousands and ',' for decimals
                        String replaceable = String.format("[$,.\\s]", "");
                        String cleanString = s.toString().replaceAll(replaceable, "");
                        double parsed = Double.parseDouble(cleanString);
                        String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100));

                        formatted = formatted.replace("$", "");
                        formatted = formatted.replace("€", "");

                        // The separators are swapped through a '%' placeholder; replacing one
                        // separator directly with the other would merge both into the same
                        // character.
                        formatted = formatted.replace(",", "%");
                        formatted = formatted.replace(".", ",");
                        formatted = formatted.replace("%", ".");

                        current = formatted;
                        edt.setText(formatted);
                        // Keeps the cursor at the end so the next digit is appended on the right.
                        edt.setSelection(formatted.length());

                        edt.addTextChangedListener(this);

                        refreshTotalAmount();

                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i,
                                          int i1, int i2) {

            }
        });

    }

    private void refreshTotalAmount() {
        try {
            // The total is cash plus cheques only; the dollar amount is not added.
            Double effective = 1.0 * Double.valueOf(mEdtEfectivo.getText().toString().trim().replace(".", "").replace(",", "."));
            Double cheques = 1.0 * Double.valueOf(mEdtCheque.getText().toString().trim().replace(".", "").replace(",", "."));

            Double total = effective + cheques;

            mEdtMontoTotal.setText(StringHelper.formatAmount(String.valueOf(total)));
        } catch (Exception e) {

        }
    }


    /**
     * Looks up a typed order to prefill or check the client. A valid reply stores the order's
     * client and either locks the form to it or, when a different client was already picked, asks
     * which one to keep.
     */
    public void getPedidoById(final String orderId) {
        showProgress();

        OrderController.getInstance().onGetPedidoDetalle(UserController.getInstance().getUser(), orderId, new SMResponse<PedidoDetalleResponse>() {
            @Override
            public void onSuccess(PedidoDetalleResponse detail, int statusCode) {
                // When the reply carries a session error, the user is sent to log in again and
                // nothing in the form changes.
                if (detail != null && checkErrors(detail.getError())) {
                    reLogin();
                    return;
                }

                runOnUiThread(() -> {
                    hideProgress();
                    if (detail != null && detail.getPedido() != null && detail.getCliente()!=null) {
                        mOrderClient=detail.getCliente();

                       // When a client was already picked and the order's client has a different
                       // CUIT, the user must choose. A matching CUIT changes nothing, and the
                       // fields stay editable.
                       if (mSelectedClient != null && !StringHelper.isEmpty(detail.getCliente().getCuit())) {
                                if (detail.getCliente().getCuit().compareTo(mSelectedClient.getCuit()) != 0) {
                                    selectOrderOrClient();
                                }
                       }else{
                           mEdtPedidoId.setEnabled(false);
                           mImgClose.setVisibility(View.VISIBLE);
                           // This "razon_social - nombre" text is usually not a key of
                           // mClientesMap, so buildReceipt takes the CUIT from mOrderClient
                           // instead.
                           mEdtCliente.setText(detail.getCliente().getRazon_social().trim() + " - " + detail.getCliente().getNombre().trim());
                           mEdtCliente.setEnabled(false);
                       }

                       }else {
                        // A missing order, or an order without a client, empties the order field;
                        // the watcher fires but starts no lookup on empty text.
                        DialogHelper.showTopToast(ReciboAltaActivity.this, getString(R.string.not_exist_order), AlertType.WarningType.getValue());
                        mOrderClient=null;
                        mEdtPedidoId.setText(Constantes.EMPTY);
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ReciboAltaActivity.this, v -> getPedidoById(orderId));
                });
            }
        });


    }

    private void selectOrderOrClient() {

        // The first listener keeps the order: it writes the order client's display name from
        // mClienteCuitMap, or empty text when that CUIT is unknown. That text change does not
        // update mSelectedClient. The second listener keeps the client by dropping the order and
        // forgetting its client.
        DialogHelper.createConfirmationMessage(this, "Pedido de otro cliente", "El pedido ingresado no corresponde al cliente seleccionado. Seleccione que dato desea conservar", "NRO. PEDIDO", "CLIENTE",(v->{
                    String clientName=Constantes.EMPTY;
                if (mOrderClient!=null && !StringHelper.isEmpty(mOrderClient.getCuit()) && mClienteCuitMap!=null && mClienteCuitMap.size()>0){
                    clientName=mClienteCuitMap.get(mOrderClient.getCuit());
                }

            mEdtCliente.setText(clientName);
        }),(v->{
            mEdtPedidoId.setText(Constantes.EMPTY);
            mImgClose.setVisibility(View.GONE);
            mOrderClient = null;
        }));

    }

    private void getProximoRecibo() {

        // Fetches the number the server assigns to the next receipt. A failure offers a retry that
        // repeats the whole request.
        PaymentController.getInstance().onReciboProximo(UserController.getInstance().getUser(), new SMResponse<ReciboProximoResponse>() {
            @Override
            public void onSuccess(final ReciboProximoResponse response, int statusCode) {
                if (response != null && checkErrors(response.getError())) {
                    reLogin();
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null && !StringHelper.isEmpty(response.getNumero())) {
                            // The year comes from the device clock and the number from the server;
                            // with no number in the reply, both fields are left as they are.
                            mEdtReciboAnio.setText(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
                            mEdtReciboNumero.setText(response.getNumero().trim());

                        }

                    }
                });
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        DialogHelper.reintentar(ReciboAltaActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getProximoRecibo();
                            }
                        });
                    }
                });
            }
        });

    }


    /**
     * Submit-time check of a manually typed order: the order must exist with a CUIT and the client
     * field must be filled before the normal validation and send. The order's CUIT is not compared
     * with the picked client here.
     */
    public void getPedido(final String orderId) {
        showProgress();


        OrderController.getInstance().onGetPedidoDetalle(UserController.getInstance().getUser(), orderId, new SMResponse<PedidoDetalleResponse>() {
            @Override
            public void onSuccess(final PedidoDetalleResponse detail, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        if (!StringHelper.isEmpty(mEdtCliente.getText().toString()) && detail != null && detail.getPedido() != null && !StringHelper.isEmpty(detail.getPedido().getCuit())) {
                            hideError(mPedidoIdLayout);
                            if (ReciboAltaActivity.this.validate()) {

                                sendNewReceipt(buildReceipt());

                            }
                        } else {
                            showError(mPedidoIdLayout, getString(R.string.not_exist_client_order));
                            // Runs validation anyway so the other missing fields are flagged
                            // together with the order error.
                            ReciboAltaActivity.this.validate();
                        }


                    }
                });

            }

            @Override
            public void onFailure(final IOException e, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        DialogHelper.reintentar(ReciboAltaActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getPedido(orderId);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Posts the receipt. Every retry resends the same Recibo object, so form edits made after the
     * first attempt are not included.
     */
    final void sendNewReceipt(final Recibo recibo) {
        showProgress();

        PaymentController.getInstance().onReciboNuevo(UserController.getInstance().getUser(), recibo, new SMResponse<ReciboNuevoResponse>() {
            @Override
            public void onSuccess(final ReciboNuevoResponse response, int statusCode) {
                // A session error in the first error entry sends the user to log in again before
                // any UI update.
                if (response != null && response.getError() != null && checkErrors(response.getError()[0])) {
                    reLogin();
                    return;
                }

                runOnUiThread(() -> {
                    hideProgress();
                    if (response != null) {
                        // Success requires both a returned receipt and recibo_registrado == 1; the
                        // receipt goes back to the caller and the screen closes.
                        if (response.getRecibo() != null && response.getRecibo_registrado() == 1) {
                            DialogHelper.showTopToast(ReciboAltaActivity.this, getString(R.string.new_receipt_ok), AlertType.SuccessType.getValue());
                            Intent intent = new Intent();
                            intent.putExtra("NEW_RECEIPT", response.getRecibo());
                            setResult(RESULT_OK, intent);
                            ReciboAltaActivity.this.finish();

                        } else {
                            // A server message is shown as-is, and the user can correct the form
                            // and press add again; with no message, a retry is offered instead.
                            if (response.getError() != null && !StringHelper.isEmpty(response.getError()[0])) {
                                DialogHelper.showOkMessage(ReciboAltaActivity.this, response.getError()[0]);
                            } else {
                                DialogHelper.reintentar(ReciboAltaActivity.this, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        sendNewReceipt(recibo);
                                    }
                                });
                            }
                        }
                    } else {
                        DialogHelper.reintentar(ReciboAltaActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendNewReceipt(recibo);
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        DialogHelper.reintentar(ReciboAltaActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendNewReceipt(recibo);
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
            case R.id.txtSemaforo:
                changeSemaphoreColor();
                break;
            case R.id.btnAdd:
                    // The order lookup is skipped when the screen was opened with an order id or
                    // client name, or when no order id was typed; otherwise getPedido checks the
                    // order before sending.
                    if ((!StringHelper.isEmpty(mOrderId) || !StringHelper.isEmpty(mClientName)) || StringHelper.isEmpty(mEdtPedidoId.getText().toString().trim())){
                        hideError(mPedidoIdLayout);
                        // No order check will run, so any earlier order error is hidden.
                        setVisibilityIfExist(mPedidoIdLayout, View.GONE);
                        if (validate()) {
                            sendNewReceipt(buildReceipt());
                        }
                    }else {
                        getPedido(mEdtPedidoId.getText().toString().trim());
                    }

                break;
            case R.id.imgClose:
                // Same reset as the client field's clear icon: both fields are emptied and
                // unlocked and both clients are forgotten.
                mEdtPedidoId.setText(Constantes.EMPTY);
                mEdtPedidoId.setEnabled(true);
                mEdtCliente.setText(Constantes.EMPTY);
                mEdtCliente.setEnabled(true);
                mImgClose.setVisibility(View.GONE);
                mSelectedClient =null;
                mOrderClient = null;
                break;
        }
        // Every click, including ids not handled above, is also passed on to BaseActivity.
        super.onClick(v);
    }

    @Override
    public void onBackPressed() {
        // Closes without calling super, always reporting a cancelled result to the caller.
        setResult(RESULT_CANCELED);
        ReciboAltaActivity.this.finish();
    }

    /**
     * Rebuilds the place spinner once a configuration refresh is announced, and hides any progress
     * shown while it was pending.
     */
    public BroadcastReceiver alertBroadcastReConfig = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            buildSpinners();
            hideProgress();

        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so a refresh announced while the screen is
        // stopped is not received.
        registerReceiver(alertBroadcastReConfig, new IntentFilter("RECONFIG_BROADCAST"));
    }

    @Override
    public void onStop() {
        unregisterReceiver(alertBroadcastReConfig);
        super.onStop();
    }

}
