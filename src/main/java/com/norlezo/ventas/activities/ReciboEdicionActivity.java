/*
 * Edits an existing receipt and sends the change to the server. onCreate reads the receipt passed
 * in the intent, fills the place spinner from the user's config and calls initialize. initialize
 * builds the client autocomplete lists, the date picker and the amount formatters, and then copies
 * the receipt into the fields. The button either looks up the entered order first or validates
 * directly; only a valid form is turned into a new Recibo by buildReceipt and sent by
 * sendEditReceipt. A successful edit returns the server's receipt to the caller as an activity
 * result.
 */
package com.norlezo.ventas.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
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

import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.ConfigResponse;
import com.norlezo.ventas.api.response.PedidoDetalleResponse;
import com.norlezo.ventas.api.response.ReciboModificadoResponse;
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
 * Screen for editing a receipt. Amounts are shown in the comma-decimal style (dots for thousands,
 * a comma for decimals) and are converted back to dot-decimal strings only when a Recibo is built.
 */
public class ReciboEdicionActivity extends BaseActivity implements View.OnClickListener {

    private Spinner mSpnLugar;
    private CustomEditText mEdtCliente;
    private EditText mEdtFechaEmision;
    private EditText mEdtReciboAnio;
    private EditText mEdtReciboNumero;
    private EditText mEdtEfectivo;
    private EditText mEdtCheque;
    private EditText mEdtDolar;
    private EditText mEdtMontoTotal;
    private EditText mEdtListaCheques;
    private EditText mEdtPedidoId;
    private EditText mEdtRepresentante;
    private EditText mEdtRepresentanteDni;
    private TextView mClienteLayout;
    private TextView mRepresentanteLayout;
    private TextView mRepresentanteDniLayout;
    private TextView mListaChequesLayout;
    private TextView mPedidoIdLayout;
    private Button mBtnAdd;
    private TextView mTxtSemaforo;
    /**
     * Receipt received under "KEY_RECEIPT"; it may be null, and only showDetails is guarded
     * against that. buildReceipt copies its id, pdf and fallback place from it.
     */
    Recibo mRecibo;
    /**
     * Tracks the toggle colour: true (red) means autocomplete offers all clients, false (green)
     * means only the current seller's clients.
     */
    private boolean mIsRed;
    private ArrayAdapter<String> mLugarAdapter;
    private List<String> mLugaresLst;
    /**
     * Maps each client's search name to its Cliente so buildReceipt can recover the CUIT from the
     * text typed in the client field.
     */
    private HashMap<String, Cliente> mClientesMap;
    private List<String> mClientes;
    private List<String> mClientesVendedor;
    /**
     * Holds the emission date picked in the dialog. It starts as the current time and showDetails
     * may overwrite it with the receipt's date.
     */
    private Calendar mCalendarDesde = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recibo_edicion);

        setupNavigationDrawer();
        mSpnLugar = findViewById(R.id.spnLugar);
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

        mFrameWait = (FrameLayout) findViewById(R.id.frame_wait);
        mBtnAdd = (Button) findViewById(R.id.btnAdd);
        mBtnAdd.setOnClickListener(this);
        mTxtSemaforo.setOnClickListener(this);

        // Read before initialize, because showDetails and the later save both depend on it.
        mRecibo = getIntent().getParcelableExtra("KEY_RECEIPT");
        // Must run before initialize, since showDetails passes mLugarAdapter and mLugaresLst to
        // setSelection.
        buildSpinners();
        initialize();
    }

    /**
     * Llena los campos con los datos obtenidos del recibo
     */
    private void showDetails() {

        // The year and number fields come from separate fields when both are present. Otherwise
        // the combined voucher string is split on "-X-", so "0005-X-1234" gives year "0005" and
        // number "1234". A voucher without the separator leaves both fields empty.
        if (!StringHelper.isEmpty(mRecibo.getAnio()) && !StringHelper.isEmpty(mRecibo.getNumero())) {
            mEdtReciboAnio.setText(mRecibo.getAnio());
            mEdtReciboNumero.setText(mRecibo.getNumero());
        } else {
            String[] rec = mRecibo.getComprobante().split("-X-");
            if (rec.length > 1) {
                mEdtReciboAnio.setText(rec[0]);
                mEdtReciboNumero.setText(rec[1]);
            }
        }

        if (!StringHelper.isEmpty(mRecibo.getCliente_nombre())) {
            mEdtCliente.setText(mRecibo.getCliente_nombre());
        } else {
            mEdtCliente.setText(mRecibo.getCliente());
        }
        // Setting the text programmatically does not add the clear icon here, because the client
        // text watcher is attached only after showDetails runs, so the icon is refreshed by hand.
        showHideSearch(mEdtCliente);

        mEdtListaCheques.setText(mRecibo.getCheques_listado());

        // An order id of "0" counts as no order, so the field falls back to the order value, or to
        // empty when that is also empty.
        if (!StringHelper.isEmpty(mRecibo.getPedido_id()) && mRecibo.getPedido_id().compareTo("0") != 0) {
            mEdtPedidoId.setText(mRecibo.getPedido_id());
        } else {
            String pedido_id_or_nro = Constantes.EMPTY;
            if (!StringHelper.isEmpty(mRecibo.getPedido()))
                pedido_id_or_nro = mRecibo.getPedido();
            mEdtPedidoId.setText(pedido_id_or_nro);
        }

        mEdtRepresentante.setText(mRecibo.getRepresentante_nombre());
        mEdtRepresentanteDni.setText(mRecibo.getRepresentante_dni());

        mEdtMontoTotal.setText(mRecibo.getTotal());
        mEdtCheque.setText(mRecibo.getCheques_monto());
        mEdtEfectivo.setText(mRecibo.getEfectivo());
        mEdtDolar.setText(mRecibo.getDolares());

        // Runs after initialize's buildPopupCalendar has written today's date, so the receipt's
        // date replaces it in both the field and the calendar the picker opens on.
        mEdtFechaEmision.setText(mRecibo.getFecha());
        setCalendarTime(mCalendarDesde, mRecibo.getFecha());
        setSelection(mLugarAdapter, mSpnLugar, mLugaresLst, mRecibo.getLugar());
    }

    /**
     * Lleno el spinner con lugares para armar el recibo
     */
    private void buildSpinners() {
        ConfigResponse config = UserController.getInstance().getConfig();
        mLugaresLst = new ArrayList<>();
        // When the config has no receipt places, the adapter stays null and the spinner stays
        // empty. buildReceipt then keeps the receipt's original place because no item is selected.
        if (config != null && config.getRecibos_lugares() != null && config.getRecibos_lugares().size() > 0) {
            for (TipoVenta tv : config.getRecibos_lugares())
                mLugaresLst.add(tv.getTitulo());

            mLugarAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, mLugaresLst);
            mLugarAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
            mSpnLugar.setAdapter(mLugarAdapter);
        }
    }

    /**
     * Agrego los adaptadores con los clientes para el autocompletado
     *
     * @param vendedor boolean si es true usa los clientes del vendedor
     */
    private void setClientesSearch(boolean vendedor) {
        // If the seller list is requested but is empty, the else branch still runs, so the field
        // falls back to all clients rather than to no suggestions.
        if (vendedor && mClientesVendedor != null && mClientesVendedor.size() > 0) {
            // Create the adapter and set it to the AutoCompleteTextView
            ArrayAdapter<String> adapter = new FilterWithSpaceAdapter<String>(getBaseContext(), R.layout.simple_spinner_item, mClientesVendedor);
            // A threshold of 1 shows suggestions as soon as one character is typed.
            mEdtCliente.setThreshold(1);
            mEdtCliente.setAdapter(adapter);
        } else if (mClientes != null && mClientes.size() > 0) {
            // Create the adapter and set it to the AutoCompleteTextView
            ArrayAdapter<String> adapter = new FilterWithSpaceAdapter<String>(getBaseContext(), R.layout.simple_spinner_item, mClientes);
            mEdtCliente.setThreshold(1);
            mEdtCliente.setAdapter(adapter);
        }
    }

    /**
     * Pongo color verde o rojo al semaforo y agrego el adaptador de autocompletado si es Cliente Vendedor
     */
    private void setSemaphoreColor() {
        // Seller users start in green mode with their own clients, and other users start in red
        // mode with all clients. The mode decides which list setClientesSearch installs.
        if (mUser.vendedor == 1) {
            ResourcesHelper.changeDrawableColor(mTxtSemaforo, R.drawable.color_state_button, "#2C0");
            setClientesSearch(true);
            mIsRed = false;
        } else {
            ResourcesHelper.changeDrawableColor(mTxtSemaforo, R.drawable.color_state_button, "#900");
            setClientesSearch(false);
            mIsRed = true;
        }

        // The toggle is made visible only for a seller user who owns at least one valid client;
        // for other users nothing here changes its visibility.
        if (mUser != null && mUser.vendedor == 1) {
            if (mClientesVendedor != null && mClientesVendedor.size() > 0)
                mTxtSemaforo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cambio el color del semaforo
     */
    private void changeSemaphoreColor() {
        // Flips the mode set by setSemaphoreColor, keeping the colour, the autocomplete list and
        // mIsRed in step.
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
     * Inicializa los campos y sus listeners
     */
    private void initialize() {
        // Runs first so that the client lists exist before setSemaphoreColor installs one of them.
        builtAutoCompleteField();
        buildPopupCalendar(mEdtFechaEmision, mCalendarDesde);
        // Efectivo, cheque and dolar each get their own watcher, which keeps the comma-decimal
        // format and recomputes the total.
        setTextChangeListener(mEdtEfectivo);
        setTextChangeListener(mEdtCheque);
        setTextChangeListener(mEdtDolar);
        // Computes the total from the initial field values before showDetails overwrites them.
        // showDetails sets the total field directly, so it shows the receipt's stored total.
        refreshTotalAmount();

        if (mRecibo != null)
            showDetails();

        setSemaphoreColor();
        // Added after showDetails, so the clear icon updates on user edits and not during the
        // initial fill.
        mEdtCliente.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showHideSearch(mEdtCliente);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Tapping the right drawable, which is the close icon that showHideSearch adds, clears the
        // client text. The text watcher then removes the icon again.
        mEdtCliente.setDrawableClickListener(target -> {
            switch (target) {
                case RIGHT:
                    mEdtCliente.setText(Constantes.EMPTY);
                    break;

                default:
                    break;
            }
        });
    }

    /**
     * Lleno el autocompleteTextView con los nombre de todos los clientes y de los que pertenecen al vendedor
     */
    private void builtAutoCompleteField() {
        // The three collections are rebuilt from scratch. When two clients share a search name,
        // the map keeps the last one while the list keeps both entries.
        mClientesMap = new HashMap<String, Cliente>();
        mClientes = new ArrayList<>();
        mClientesVendedor = new ArrayList<>();
        List<Cliente> lst = OrderController.getInstance().getmClientes();
        if (lst != null && lst.size() > 0) {
            for (Cliente cliente : lst) {
                mClientesMap.put(cliente.getNombre_busquedas(), cliente);
                mClientes.add(cliente.getNombre_busquedas());
                // The match ignores case and surrounding spaces between the logged-in user name
                // and the client's seller. Only clients that have both a name and a CUIT enter the
                // seller list.
                if (UserController.getInstance().getUser().usuario.toUpperCase().trim().compareTo(cliente.getVendedor().toUpperCase().trim()) == 0) {
                    if (cliente != null && !StringHelper.isEmpty(cliente.getNombre()) && !StringHelper.isEmpty(cliente.getCuit()))
                        mClientesVendedor.add(cliente.getNombre_busquedas());
                }
            }
        }
    }

    /**
     * Muestra la fecha en el campo y abre un selector de fecha al tocarlo
     */
    private void buildPopupCalendar(final EditText dt, final Calendar calendarPopUp) {
        // The initial text comes from mCalendarDesde instead of the parameter; the only caller
        // passes that same calendar.
        updatePaymentDate(dt, mCalendarDesde);

        // The picker's month is zero-based, as Calendar.MONTH expects, so it is stored unchanged
        // before the field is rewritten.
        final DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            calendarPopUp.set(Calendar.YEAR, year);
            calendarPopUp.set(Calendar.MONTH, monthOfYear);
            calendarPopUp.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updatePaymentDate(dt, calendarPopUp);
        };

        // Each tap opens a new dialog starting on the calendar's current date, so reopening it
        // shows the last chosen day.
        dt.setOnClickListener(v -> new DatePickerDialog(ReciboEdicionActivity.this, date,
                calendarPopUp.get(Calendar.YEAR),
                calendarPopUp.get(Calendar.MONTH),
                calendarPopUp.get(Calendar.DAY_OF_MONTH)).show());
    }

    /**
     * Seteo la fecha en el campo
     *
     * @param calendarPopUp
     */
    private void updatePaymentDate(final EditText dt, final Calendar calendarPopUp) {
        // Writes a zero-padded year-month-day string; buildReceipt later sends the field text as
        // it is.
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
        dt.setText(myFormat.format(calendarPopUp.getTime()));
    }

    /**
     * Setea la imagen en el campo para borrar la busqueda
     *
     * @param view Campo
     */

    public void showHideSearch(CustomEditText view) {
        // A null view or empty text removes every compound drawable, and any text shows the close
        // icon on the right.
        boolean showClose = view != null && view.getText().toString().length() > 0;
        if (showClose) {
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close_black, 0);
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Verifica que los datos del recibo esten ingresados
     *
     * @return true si todo esta ok
     */
    private boolean validate() {
        // Every check runs even after one fails, so the user sees all the missing fields at once
        // rather than only the first.
        boolean valido = true;
        if (StringHelper.isEmpty(mEdtCliente.getText().toString())) {
            showError(mClienteLayout, getString(R.string.invalid_client));
            valido = false;
        } else {
            hideError(mClienteLayout);
        }

        if (StringHelper.isEmpty(mEdtRepresentante.getText().toString())) {
            showError(mRepresentanteLayout, getString(R.string.empty_representante));
            valido = false;
        } else {
            hideError(mRepresentanteLayout);
        }

        if (StringHelper.isEmpty(mEdtRepresentanteDni.getText().toString())) {
            showError(mRepresentanteDniLayout, getString(R.string.empty_representante_dni));
            valido = false;
        } else {
            hideError(mRepresentanteDniLayout);
        }

        // A cheque list is required only when the cheque amount differs from the exact text "0,00"
        // that the formatter produces for zero.
        if (mEdtCheque.getText().toString().trim().compareTo("0,00") != 0 && StringHelper.isEmpty(mEdtListaCheques.getText().toString().trim())) {
            showError(mListaChequesLayout, getString(R.string.empty_check_list));
            valido = false;
        } else {
            hideError(mListaChequesLayout);
        }

        if (!valido) {
            DialogHelper.showLongTopToast(this, getString(R.string.empty_some_field), AlertType.ErrorType.getValue());
        } else {
            // This runs only when the required fields are filled. At least one of efectivo, cheque
            // or dolar must be non-zero after conversion, so "1.234,56" becomes "1234,56" and then
            // "1234.56". If all three are zero or empty, the amounts toast is shown and the form
            // is rejected.
            if ((!StringHelper.isEmpty(mEdtEfectivo.getText().toString()) && Double.valueOf(mEdtEfectivo.getText().toString().trim().replace(".", "").replace(",", ".")) != 0)
                    || (!StringHelper.isEmpty(mEdtCheque.getText().toString()) && Double.valueOf(mEdtCheque.getText().toString().trim().replace(".", "").replace(",", ".")) != 0)
                    || (!StringHelper.isEmpty(mEdtDolar.getText().toString()) && Double.valueOf(mEdtDolar.getText().toString().replace(".", "").replace(",", ".")) != 0)) {
                // Valido
            } else {
                DialogHelper.showLongTopToast(this, getString(R.string.empty_amounts), AlertType.ErrorType.getValue());
                valido = false;
            }
        }

        return valido;
    }

    /**
     * Creo una instancia de Recibo con los datos de los campos
     *
     * @return Recibo
     */
    private Recibo buildReceipt() {
        // Builds a new Recibo from the fields, keeping only the id and pdf from the original,
        // instead of changing mRecibo.
        Recibo rec = new Recibo();
        rec.setId(mRecibo.getId());
        rec.setAnio(mEdtReciboAnio.getText().toString().trim());
        rec.setNumero(mEdtReciboNumero.getText().toString().trim());

        // Free text that does not match a known search name leaves the CUIT unset, but the typed
        // name is still sent.
        Cliente cliente = mClientesMap.get(mEdtCliente.getText().toString());
        if (cliente != null)
            rec.setCliente_cuit(cliente.getCuit());
        rec.setCliente_nombre(mEdtCliente.getText().toString());

        rec.setCheques_listado(mEdtListaCheques.getText().toString().trim());
        rec.setPedido_id(mEdtPedidoId.getText().toString().trim());

        rec.setRepresentante_nombre(mEdtRepresentante.getText().toString().trim());
        rec.setRepresentante_dni(mEdtRepresentanteDni.getText().toString().trim());

        // Converts each amount from the display format to a dot-decimal string by dropping
        // thousand dots and turning the comma into a dot, for example "1.234,56" becomes
        // "1234.56".
        rec.setTotal(mEdtMontoTotal.getText().toString().trim().replace(".", "").replace(",", "."));
        rec.setCheques_monto(mEdtCheque.getText().toString().trim().replace(".", "").replace(",", "."));
        rec.setEfectivo(mEdtEfectivo.getText().toString().trim().replace(".", "").replace(",", "."));
        rec.setDolares(mEdtDolar.getText().toString().trim().replace(".", "").replace(",", "."));

        rec.setFecha(mEdtFechaEmision.getText().toString().trim());
        // With no selected item (the config had no places), the original receipt's place is kept.
        rec.setLugar(mSpnLugar.getSelectedItem() != null ? mSpnLugar.getSelectedItem().toString() : mRecibo.getLugar());

        rec.setPdf(mRecibo.getPdf());
        return rec;
    }

    /**
     * El formateo de los importes se realiza mientras el usuario escribe en los cajetines. Funciona analizando el texto que se ha escrito,
     * suprimiendo los caracteres no netamente numericos e insertando las comas y puntos de miles automaticamente.
     **/
    private void setTextChangeListener(final EditText edt) {
        edt.addTextChangedListener(new TextWatcher() {
            // Last text this watcher wrote, used to tell its own setText calls apart from user
            // edits.
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An emptied field is refilled with "0,00". That setText fires this watcher again,
                // and because the text differs from current it goes through the formatting branch.
                if (StringHelper.isEmpty(edt.getText().toString())) {
                    // No permito campos vacios
                    edt.setText("0,00");
                } else {
                    // The listener is removed around setText so that writing the formatted text
                    // does not call this method again.
                    if (!s.toString().equals(current)) {
                        edt.removeTextChangedListener(this);

                        String replaceable = String.format("[$,.\\s]");
                        // All symbols, separators and spaces are stripped, so the digits are read
                        // as cents. Typing 5 after "12,34" gives "12345", which is 123.45.
                        String cleanString = s.toString().replaceAll(replaceable, "");

                        double parsed = Double.parseDouble(cleanString);
                        // The Canadian currency format yields "$123.45" or "$1,234.56". The dollar
                        // and euro signs are removed, and the three-step swap through "%"
                        // exchanges commas and dots to give "123,45" or "1.234,56".
                        String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100));
                        formatted = formatted.replace("$", "");
                        formatted = formatted.replace("\u20ac", "");

                        current = formatted.replace(",", "%").replace(".", ",").replace("%", ".");

                        edt.setText(current);
                        // Moves the cursor to the end, because the reformatted text can be longer
                        // or shorter than what was typed.
                        edt.setSelection(current.length());
                        edt.addTextChangedListener(this);

                        refreshTotalAmount();
                    }
                }
            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Actualiza el campo total basado en los parciales
     */
    private void refreshTotalAmount() {
        try {
            // The total is the sum of cash and cheque only; the dollar amount is not included. If
            // either field fails to parse, the exception is swallowed and the total field keeps
            // its previous value.
            Double efectivo = 1.0 * Double.valueOf(mEdtEfectivo.getText().toString().trim().replace(".", "").replace(",", "."));
            Double cheque = 1.0 * Double.valueOf(mEdtCheque.getText().toString().trim().replace(".", "").replace(",", "."));
            Double total = efectivo + cheque;
            mEdtMontoTotal.setText(StringHelper.formatAmount(String.valueOf(total)));
        } catch (Exception ex) {

        }
    }


    /**
     * Get Pedido from server
     */
    public void getPedido(final String pedido_id) {
        showProgress();

        // Checks that the typed order exists on the server before saving, so an unknown order id
        // blocks the edit.
        OrderController.getInstance().onGetPedidoDetalle(UserController.getInstance().getUser(), pedido_id, new SMResponse<PedidoDetalleResponse>() {
            @Override
            public void onSuccess(PedidoDetalleResponse response, final int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    // When the order is missing, the error is shown and validate still runs, only
                    // to highlight the other empty fields; nothing is sent.
                    if (response.getPedido() != null) {
                        hideError(mPedidoIdLayout);
                        if (validate()) {
                            sendEditReceipt(buildReceipt());
                        }
                    } else {
                        showError(mPedidoIdLayout, getString(R.string.not_exist_client_order));
                        validate();
                    }
                });
            }

            @Override
            public void onFailure(IOException e, final int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    // The retry dialog repeats the whole order lookup, which leads on to
                    // validation and the save.
                    DialogHelper.reintentar(ReciboEdicionActivity.this, view -> getPedido(pedido_id));
                });
            }
        });
    }


    /**
     * Edit receipt on the server
     */
    final void sendEditReceipt(final Recibo recibo) {
        showProgress();
        PaymentController.getInstance().onReciboModificar(UserController.getInstance().getUser(), recibo, new SMResponse<ReciboModificadoResponse>() {
            @Override
            public void onSuccess(ReciboModificadoResponse response, int statusCode) {

                // When checkErrors accepts the first error entry, a new login starts and the
                // method returns before any UI work.
                if (response != null && response.getError() != null && checkErrors(response.getError()[0])) {
                    reLogin();
                    return;
                }
                runOnUiThread(() -> {
                    hideProgress();
                    if (response != null) {
                        // The edit counts as successful only when the response carries a receipt
                        // and the modified flag equals 1.
                        if (response.getRecibo() != null && response.getRecibo_modificado() == 1) {
                            DialogHelper.showTopToast(ReciboEdicionActivity.this, getString(R.string.edit_receipt_ok), AlertType.SuccessType.getValue());
                            Intent result = new Intent();
                            // The original pdf is copied onto the returned receipt before it is
                            // sent back under "EDITED_RECEIPT" with RESULT_OK.
                            response.getRecibo().setPdf(mRecibo.getPdf());
                            result.putExtra("EDITED_RECEIPT", response.getRecibo());
                            setResult(RESULT_OK, result);
                            finish();
                        } else {
                            // A non-empty server message is shown as it is. Otherwise a retry
                            // dialog resends the same Recibo object without rebuilding it from the
                            // fields.
                            if (response.getError() != null && !StringHelper.isEmpty(response.getError()[0]))
                                DialogHelper.showOkMessage(ReciboEdicionActivity.this, response.getError()[0]);
                            else
                                DialogHelper.reintentar(ReciboEdicionActivity.this, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        sendEditReceipt(recibo);
                                    }
                                });
                        }
                    } else {
                        DialogHelper.reintentar(ReciboEdicionActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                sendEditReceipt(recibo);
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(IOException e, final int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    // Network failures also retry with the already-built Recibo, so field edits
                    // made after the first attempt are not included.
                    DialogHelper.reintentar(ReciboEdicionActivity.this, view -> sendEditReceipt(recibo));
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAdd:
                // With an order id, the save waits for the asynchronous order check in getPedido.
                // Without one, the old order error is cleared and the form is validated and sent
                // at once.
                if (!StringHelper.isEmpty(mEdtPedidoId.getText().toString().trim())) {
                    getPedido(mEdtPedidoId.getText().toString().trim());
                } else {
                    hideError(mPedidoIdLayout);
                    // solo creo si los datos son correctos
                    if (validate()) {
                        sendEditReceipt(buildReceipt());
                    }
                }

                break;

            case R.id.txtSemaforo:
                changeSemaphoreColor();
                break;
        }
        // Runs after the switch for every clicked view, including the two handled above.
        super.onClick(view);
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_CANCELED so the caller can tell that leaving with back made no edit.
        setResult(RESULT_CANCELED);
        finish();
    }

}
