/*
 * Records a cash payment, optionally tied to an order, and returns the chosen cash box and
 * currency to the screen that opened it. onCreate reads the order, payment type, preselected cash
 * box and currency from the intent, fills the client suggestions, attaches listeners in initialize
 * and then fills the spinners. The amount and rate watchers keep both fields in a "1.234,56" style
 * and call calculateQuotation, which writes the USD amount. Typing a six-character order number
 * loads the order and fixes its client, while mSearchedCuit holds the identifier of the client
 * actually chosen. Confirm runs validate, then buildPayment and sendPayment, and a registered
 * payment opens the movement detail and finishes with RESULT_OK.
 */
package com.norlezo.ventas.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.CajaPermisosResponse;
import com.norlezo.ventas.api.response.PedidoDetalleResponse;
import com.norlezo.ventas.api.response.PedidoPagoResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Caja;
import com.norlezo.ventas.model.entity.CajaPermiso;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Pago;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.entity.UserPermission;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.CustomEditText;
import com.norlezo.ventas.view.FilterWithSpaceAdapter;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Listens for clicks on the confirm button and the clear-order icon through onClick.
 */
public class PaymentCashActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Order loaded from the intent or from getPedidoById; null means no order is linked, and
     * validate rejects typed order text while it is null.
     */
    private Pedido mPedido;
    /**
     * Identifier of the selected client sent with the payment; the client text watcher resets it
     * to null on every text change, so it must be assigned after any setText on the client field.
     */
    private String mSearchedCuit;

    /**
     * Payment type from the intent; when it is empty the order field is locked.
     */
    private String mTipoPago;
    /**
     * Cash box id to preselect; 0, the default when the extra is absent, preselects nothing.
     */
    private  int mCurrentCashId;
    /**
     * Maps a cash spinner position, as a string, to that cash box id as a string, so buildPayment
     * and returnToDetails turn the selected position into an id.
     */
    private Map<String, String> mCajasMap;
    /**
     * Maps each upper-cased, trimmed search name to its client identifier; when two clients share
     * a search name, the later one's identifier wins.
     */
    private Map<String, String> mClientesMap;

    private EditText mEdtMonto;
    private EditText mEdtCotizacion;
    private EditText mEdtMontoUsd;
    private EditText mEdtNotas;
    private EditText mEdtPedido;
    private EditText mEdtFechaPago;
    private CustomEditText mEdtCliente;

    private TextView mTxtFechaPago;
    private TextView mMontoLayout;
    private TextView mClienteLayout;

    private Spinner mSpnCaja;
    private Spinner mSpnTipoMoneda;

    /**
     * Holds the picked payment date; the date picker opens on it and starts at the current date
     * and time.
     */
    private Calendar mCalendar = Calendar.getInstance();

    private Button mBtnConfirm;
    private ImageView mImgClearOrder;

    /**
     * Payment built by buildPayment and resent as-is by the retry dialogs in sendPayment.
     */
    private Pago mPago;
    /**
     * Currency name from the intent used to preselect the currency spinner.
     */
    private String mCurrencyCash;

    /**
     * The prefills below run before initialize attaches the watchers, so setting the date, rate,
     * order number and client here neither triggers an order fetch nor clears mSearchedCuit.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_cash);

        setupNavigationDrawer();

        mImgClearOrder = findViewById(R.id.imgClearOrder);
        mImgClearOrder.setOnClickListener(this);

        mBtnConfirm = findViewById(R.id.btnConfirm);
        mBtnConfirm.setOnClickListener(PaymentCashActivity.this);

        mMontoLayout = findViewById(R.id.montoLayout);
        mClienteLayout = findViewById(R.id.clienteLayout);
        mTxtFechaPago = findViewById(R.id.txtFechaPago);
        mEdtMonto = findViewById(R.id.edtMonto);
        mEdtCotizacion = findViewById(R.id.edtCotizacion);
        mEdtMontoUsd = findViewById(R.id.edtMontoUsd);
        mEdtNotas = findViewById(R.id.edtNotas);
        mSpnCaja = findViewById(R.id.spnCaja);
        mSpnTipoMoneda = findViewById(R.id.spnCurrency);
        mEdtPedido = findViewById(R.id.edtPedido);
        mEdtCliente = findViewById(R.id.edtCliente);
        mEdtFechaPago = findViewById(R.id.edtFecha);

        mEdtFechaPago.setText(StringHelper.today());
        mEdtCotizacion.setText(getQuotation());

        mPedido = getIntent().getParcelableExtra("KEY_PEDIDO_ID");
        mTipoPago = getIntent().getStringExtra("KEY_PAYMENT_TYPE");
        mCurrentCashId = getIntent().getIntExtra("KEY_CASH_ID", 0);
        mCurrencyCash = getIntent().getStringExtra("KEY_CURRENCY_CASH");

        // Without a payment type the order field stays disabled; with one, only the date label
        // changes.
        if(StringHelper.isEmpty(mTipoPago))
            mEdtPedido.setEnabled(false);
        else
            mTxtFechaPago.setText(getString(R.string.fecha_ingreso_title));

        // Must run before setClient below, because setClient looks the client up in mClientesMap.
        builtAutoCompleteField();

        // A preloaded order with a positive id fills and locks the order field, then looks up its
        // client by a "RAZON ( CLIENTE )" key built from the order.
        if(mPedido != null && mPedido.getId() > 0){
            mEdtPedido.setText(String.valueOf(mPedido.getId()));
            mEdtPedido.setEnabled(false);

          setClient(mPedido.getRazon_social().toUpperCase().trim() + " ( " +
                    mPedido.getCliente().toUpperCase().trim() + " )");
        }

        initialize();

        // buildSpinners runs after initialize, so the currency listener is already attached when
        // the currency adapter and any preselected currency are set.
        buildSpinners();
    }

    /**
     * Attaches all listeners; several of them depend on each other through setText, which fires
     * the other watchers.
     */
    private void initialize(){
        // Copies the picked year, month and day into mCalendar and rewrites the date field from
        // it.
        DatePickerDialog.OnDateSetListener datePickerDialog = (datePicker, year, month, day) -> {
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, month);
            mCalendar.set(Calendar.DAY_OF_MONTH, day);
            updatePaymentDate();
        };

        mSpnTipoMoneda.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 loads the dollar rate from getQuotation, while every other currency
                // uses a rate of "1,00", which leaves the USD amount equal to the amount.
                if(position == 0) {
                    mEdtCotizacion.setText(getQuotation());
                }
                else {
                    mEdtCotizacion.setText("1,00");
                }
                calculateQuotation();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Opens the date picker on the date held in mCalendar.
        mEdtFechaPago.setOnClickListener(view -> {
            new DatePickerDialog(PaymentCashActivity.this, datePickerDialog, mCalendar
                    .get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                    mCalendar.get(Calendar.DAY_OF_MONTH)).show();
        });

        mEdtMonto.requestFocus();

        // The keyboard's Done action on the amount field acts like pressing Confirm, so it also
        // runs validation.
        mEdtMonto.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE){
                mBtnConfirm.callOnClick();
                return true;
            }
            return false;
        });

        // Picking a suggestion resolves it to a client identifier through setClient.
        mEdtCliente.setOnItemClickListener((parent, view, position, id) -> {
            setClient(mEdtCliente.getText().toString().trim().toUpperCase());
        });

        mEdtCliente.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit, including a programmatic setText, drops the previously chosen client
                // identifier.
                mSearchedCuit = null;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Treats the typed characters as a count of cents and redisplays them with two decimals;
        // current keeps the last formatted text so it is not processed again.
        mEdtMonto.addTextChangedListener(new TextWatcher() {
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An empty amount is replaced with "0,00"; that setText fires this watcher again
                // with a non-empty value.
                if(StringHelper.isEmpty(mEdtMonto.getText().toString())){
                    mEdtMonto.setText("0,00");
                    return;
                }

                // Reformats the typed digits as an amount with two decimals, using "." for thousands and "," for decimals
                if (!s.toString().equals(current)) {
                    // The listener is removed while the field is rewritten so that its own setText
                    // does not run this logic recursively.
                    mEdtMonto.removeTextChangedListener(this);

                    // With separators stripped, typing "123456" gives 123456, divided by 100 to
                    // 1234.56; Canadian currency formatting gives "$1,234.56".
                    double parsed = Double.parseDouble(s.toString().replaceAll("[$,.\\s]", ""));
                    String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100));
                    // The symbol is dropped, then commas and dots swap through a temporary "%", so
                    // "1,234.56" becomes "1.234,56".
                    formatted = formatted.replace("$", "").replace("€", "").replace(",","%").replace(".",",").replace("%",".");

                    current = formatted;
                    mEdtMonto.setText(formatted);
                    // Moves the cursor to the end so the next digit is appended after the cents.
                    mEdtMonto.setSelection(formatted.length());

                    mEdtMonto.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                calculateQuotation();
            }
        });

        // Same cents formatting as the amount field, applied to the exchange rate.
        mEdtCotizacion.addTextChangedListener(new TextWatcher() {
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty rate is refilled with the dollar value from the home data held by
                // UserController.
                if(StringHelper.isEmpty(mEdtCotizacion.getText().toString())){
                    mEdtCotizacion.setText(UserController.getInstance().getHome().getDolar());
                    return;
                }

                // "1,00", which the currency listener sets for non-dollar currencies, is left
                // unformatted.
                if (!s.toString().equals(current) && s.toString().compareTo("1,00") != 0) {
                    mEdtCotizacion.removeTextChangedListener(this);

                    double parsed = Double.parseDouble(s.toString().replaceAll("[$,.\\s]", ""));
                    String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100));
                    formatted = formatted.replace("$", "").replace("€", "").replace(",","%").replace(".",",").replace("%",".");

                    current = formatted;
                    mEdtCotizacion.setText(formatted);
                    mEdtCotizacion.setSelection(formatted.length());

                    mEdtCotizacion.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                calculateQuotation();
            }
        });

        // Loads or drops the linked order as the order number is typed.
        mEdtPedido.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The order is fetched only when the trimmed text is exactly 6 characters long.
                // Any other length clears the client, which also clears mSearchedCuit, drops the
                // loaded order, and re-enables the client field.
                if(mEdtPedido != null && mEdtPedido.getText() != null && !StringHelper.isEmpty(mEdtPedido.getText().toString())
                        && mEdtPedido.getText().toString().trim().length() == 6){
                    getPedidoById(mEdtPedido.getText().toString().trim());
                } else{
                    mPedido = null;
                    mEdtCliente.setText(Constantes.EMPTY);
                    mEdtCliente.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Fills the cash spinner from the user's cash permissions, or from the configured list when
     * the user is a superuser or cash admin, and fills the currency spinner from resources.
     */
    private void buildSpinners(){
        mCajasMap = new HashMap<>();

        CajaPermisosResponse cajaPermisos = UserController.getInstance().getCajaPermisos();
        UserPermission userPermission = UserController.getInstance().getUserPermission();
        List<String> nombresCajas = new ArrayList<>();
        String currentCash = null;
        int currentPosition = 0;

        // With no permission list and neither admin flag at "1", the cash spinner gets no adapter
        // and mCajasMap stays empty.
        if(cajaPermisos != null && cajaPermisos.getCajas_permisos() != null && cajaPermisos.getCajas_permisos().size() > 0){
            for(CajaPermiso cajaPermiso : cajaPermisos.getCajas_permisos()){
                // Only cash boxes with alta == 1 are offered. Positions in the list are the map
                // keys, so boxes sharing a name keep their own ids.
                if(cajaPermiso.getAlta() == 1){
                    // Records the name and list position of the box matching mCurrentCashId before
                    // it is added, so currentPosition is its index.
                    if(mCurrentCashId > 0 && mCurrentCashId == cajaPermiso.getCaja()) {
                        currentCash = cajaPermiso.getNombre();
                        currentPosition = nombresCajas.size();
                    }

                    nombresCajas.add(cajaPermiso.getNombre());
                    mCajasMap.put(String.valueOf(nombresCajas.size() - 1), String.valueOf(cajaPermiso.getCaja()));
                }
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_dropdown_item, nombresCajas);

            adapter.setDropDownViewResource(R.layout.simple_spinner_item);

            mSpnCaja.setAdapter(adapter);
        } else if(userPermission.getSuperuser().compareTo("1") == 0 || userPermission.getCajas_admin().compareTo("1") == 0) {
            PaymentController.getInstance().getCajas();
            List<Caja> cajas = UserController.getInstance().getConfig().getCajas();

            if(cajas != null && cajas.size() > 0){
                for(Caja caja : cajas){
                    // Same preselection bookkeeping as above, keyed by the configured box id.
                    if(mCurrentCashId > 0 && mCurrentCashId == caja.getId()) {
                        currentCash = caja.getNombre();
                        currentPosition = nombresCajas.size();
                    }

                    nombresCajas.add(caja.getNombre());
                    mCajasMap.put(String.valueOf(nombresCajas.size() - 1), String.valueOf(caja.getId()));
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                        R.layout.item_spinner_media, nombresCajas);

                adapter.setDropDownViewResource(R.layout.simple_spinner_item);

                mSpnCaja.setAdapter(adapter);
            }
        }

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.currency_type_array, android.R.layout.simple_spinner_dropdown_item);

        adapter.setDropDownViewResource(R.layout.item_spinner_media);
        adapter.setDropDownViewResource(R.layout.simple_spinner_item);

        mSpnTipoMoneda.setAdapter(adapter);

        if(!StringHelper.isEmpty(mCurrencyCash))
            setSelectionSprinner(mSpnTipoMoneda, R.array.currency_type_array, mCurrencyCash);

        // A position is selected only when the preselected box was found; the explicit
        // setSelection uses the recorded position, which tells apart boxes with the same name.
        if(!StringHelper.isEmpty(currentCash)) {
            setSelectionSprinner(mSpnCaja, nombresCajas, currentCash, R.layout.item_spinner_media, R.layout.simple_spinner_item);
            mSpnCaja.setSelection(currentPosition);
        }
    }

    /**
     * Writes amount divided by rate into the USD field, and does nothing if either field is empty.
     */
    private void calculateQuotation(){
        if(mEdtMonto != null && mEdtCotizacion != null && !StringHelper.isEmpty(mEdtMonto.getText().toString())
                && !StringHelper.isEmpty(mEdtCotizacion.getText().toString())){
            // Dots are stripped from the amount and the rate as thousands separators. For example,
            // "1.234,56" / "350,00" = 1234.56 / 350 = 3.527..., which shows as "3.53".
            double cotizacion = Double.valueOf(mEdtCotizacion.getText().toString().replace(" ","").replace(".", "").replace(",", "."));
            // A zero rate clears the USD field instead of dividing by zero.
            if(cotizacion == 0){
                mEdtMontoUsd.setText(Constantes.EMPTY);
                return;
            }
            double montoUsd = Double.valueOf(mEdtMonto.getText().toString()
                    .replace(" ", "").replace(".", "").replace(",", ".")) / cotizacion;

            // "#.00" has no required integer digit, so a value of 0.5 formats as ".50".
            DecimalFormat decimalFormat = new DecimalFormat("#.00");
            String strMontoUsd = decimalFormat.format(montoUsd);

            // A leading separator gets a "0" in front, so ".50" becomes "0.50"; the comma case
            // covers a default locale whose decimal mark is a comma.
            if(strMontoUsd.trim().substring(0, 1).compareTo(".") == 0 ||
                    strMontoUsd.trim().substring(0, 1).compareTo(",") == 0)
                strMontoUsd = "0".concat(strMontoUsd);

            // Commas become dots before the text is handed to StringHelper.formatAmount.
            mEdtMontoUsd.setText(StringHelper.formatAmount(strMontoUsd.replace(",", ".")));
        }
    }

    /**
     * Uses mCotizacionDolar when it holds a value, otherwise the dollar rate from the user
     * configuration, and returns it formatted by StringHelper.formatAmount.
     */
    private String getQuotation(){
        String cotizacion = mCotizacionDolar;

        if(StringHelper.isEmpty(cotizacion))
            cotizacion = UserController.getInstance().getConfig().getConfig().getDolar();

        return StringHelper.formatAmount(cotizacion);
    }

    /**
     * Clearing the order text also fires the order watcher, which sets mPedido to null; the client
     * field is then emptied, unlocked and the clear icon hidden.
     */
    private void clearOrder(){
        mEdtPedido.setText(Constantes.EMPTY);
        mEdtCliente.setText(Constantes.EMPTY);
        mImgClearOrder.setVisibility(View.GONE);
        mEdtCliente.setEnabled(true);
    }

    /**
     * Builds the client autocomplete from the clients held by OrderController.
     */
    private void builtAutoCompleteField(){
        mClientesMap = new HashMap<>();


        List<Cliente> clientes = OrderController.getInstance().getmClientes();
        if(clientes != null && clientes.size() > 0 ){
            List<String> nombreBusquedas = new ArrayList<>();
            for(Cliente cliente : clientes){
                if(cliente != null && !StringHelper.isEmpty(cliente.getNombre()) && !StringHelper.isEmpty(cliente.getCuit())) {
                   // Clients without a name or identifier are skipped, although the key is taken
                   // from the search name.
                   mClientesMap.put(cliente.getNombre_busquedas().trim().toUpperCase(), cliente.getCuit());
                    nombreBusquedas.add(cliente.getNombre_busquedas().trim().toUpperCase());
                }
            }

            if(nombreBusquedas.size() > 0){
                FilterWithSpaceAdapter<String> adapter = new FilterWithSpaceAdapter<>
                        (getBaseContext(), R.layout.simple_spinner_item , nombreBusquedas);

                // Suggestions start after a single typed character.
                mEdtCliente.setThreshold(1);
                mEdtCliente.setAdapter(adapter);
            }
        }
    }

    /**
     * Searches the known client identifiers for the one on mPedido and returns whether it was
     * found, so it expects mPedido to be set.
     */
    private boolean findClient(){
        boolean isFound = false;

        List<String> cuits = new ArrayList<>(mClientesMap.values());

        for(String key : cuits){
            if(!StringHelper.isEmpty(mPedido.getCuit()) && mPedido.getCuit().compareTo(key) == 0){
                // The client field shows the identifier itself; mSearchedCuit is set after setText
                // because the client watcher clears it.
                mEdtCliente.setText(key);
                mSearchedCuit = key;
                isFound = true;
                break;
            }
        }
        return isFound;
    }

    /**
     * Resolves a client label to its identifier, falling back to the order's identifier and
     * warning with not_client when neither matches.
     */
    private void setClient(String clientName){
        if(StringHelper.isEmpty(mClientesMap.get(clientName.trim()))){
            if(!findClient())
                DialogHelper.showTopToast(this, getString(R.string.not_client), AlertType.WarningType.getValue());
        } else {
            // Text is set before mSearchedCuit, since setting the text would otherwise wipe the
            // identifier just stored.
            mEdtCliente.setText(clientName.trim());
            mSearchedCuit = mClientesMap.get(clientName.trim());

            ResourcesHelper.hideKeyboard(this);
        }
    }

    /**
     * Formats the picked date as year-month-day, for example 2 March of some year becomes
     * "yyyy-03-02" with that year's digits.
     */
    private void updatePaymentDate(){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        mEdtFechaPago.setText(simpleDateFormat.format(mCalendar.getTime()));
    }

    /**
     * Runs every check instead of stopping at the first, so the amount and client error labels are
     * all updated in one pass; any failure shows a single long error toast.
     */
    private boolean validate(){
        boolean isValid = true;

        // Text in the order field without a loaded order means the number was never resolved, so
        // the payment is rejected.
        if(mEdtPedido != null  && mEdtPedido.getText() != null && !StringHelper.isEmpty(mEdtPedido.getText().toString())
                 && mPedido == null){

            DialogHelper.showTopToast(this, getString(R.string.not_exist_order),
                    AlertType.WarningType.getValue());

            isValid = false;
        }

        if(mEdtFechaPago == null || mEdtMonto == null || mSpnCaja == null || mSpnTipoMoneda == null){
            isValid = false;
        }

        if(StringHelper.isEmpty(mEdtFechaPago.getText().toString())
                || StringHelper.isEmpty(mEdtMonto.getText().toString())
                || StringHelper.isEmpty(mSpnCaja.getSelectedItem().toString())
                || StringHelper.isEmpty(mSpnTipoMoneda.getSelectedItem().toString()))
            isValid = false;



        // "1.234,56" becomes "1234.56" before parsing; zero, including the "0,00" the amount
        // watcher fills in, is rejected.
        if(Double.parseDouble(mEdtMonto.getText().toString().replace(".", "").replace(",",
                ".")) > 0){
            hideError(mMontoLayout);
        } else {
            showError(mMontoLayout, getString(R.string.invalid_amount));
            isValid = false;
        }

        // A client must have been resolved to an identifier, either from the list or from a loaded
        // order.
        if(mSearchedCuit == null || StringHelper.isEmpty(mSearchedCuit)){
           showError(mClienteLayout, getString(R.string.invalid_client));
            isValid = false;
        } else
            hideError(mClienteLayout);


        if(!isValid)
            DialogHelper.showLongTopToast(this, getString(R.string.empty_some_field), AlertType.ErrorType.getValue());


        return isValid;
    }

    /**
     * Fetches an order by number and, when it has a client identifier, links it and locks the
     * client field to that client.
     */
    public void getPedidoById(final String pedidoId){
        showProgress();

        OrderController.getInstance().onGetPedidoDetalle(UserController.getInstance().getUser(), pedidoId, new SMResponse<PedidoDetalleResponse>() {
            @Override
            public void onSuccess(final PedidoDetalleResponse detail, int statusCode) {
                // Errors that checkErrors flags lead to reLogin instead of touching the form.
                if(detail != null && checkErrors(detail.getError())){
                    reLogin();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();

                            // An order without a client identifier is treated as not found.
                            if(detail != null && detail.getPedido() != null && !StringHelper.isEmpty(detail.getPedido().getCuit())){
                                mPedido = detail.getPedido();
                                mEdtCliente.setText(detail.getCliente().getRazon_social().trim() + " - "
                                        + detail.getCliente().getNombre().trim());
                                // Set after the client text, because that setText clears
                                // mSearchedCuit through the client watcher.
                                mSearchedCuit = detail.getPedido().getCuit();
                                mEdtCliente.setEnabled(false);
                                mImgClearOrder.setVisibility(View.VISIBLE);
                            } else {
                                DialogHelper.showTopToast(PaymentCashActivity.this, getString(R.string.not_exist_order),
                                        AlertType.WarningType.getValue());
                                // Clearing the order text triggers the order watcher, which drops
                                // mPedido and empties the client field.
                                mEdtPedido.setText(Constantes.EMPTY);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        // The retry dialog repeats the fetch with the same order number.
                        DialogHelper.reintentar(PaymentCashActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getPedidoById(pedidoId);
                            }
                        });
                    }
                });

            }
        });
    }

    /**
     * Builds a cash payment from the current form values and sends it.
     */
    private void buildPayment(){
        // Recomputes the USD amount first so the value sent matches the current amount and rate.
        calculateQuotation();

        mPago = new Pago("Efectivo");
        // The selected spinner position is turned into the cash box id through mCajasMap.
        mPago.setCaja(mCajasMap.get(String.valueOf(mSpnCaja.getSelectedItemPosition())));
        mPago.setCuit(mSearchedCuit);
        mPago.setFecha_pago(mEdtFechaPago.getText().toString());
        // The amount is sent with a dot decimal and no thousands separators, for example
        // "1.234,56" as "1234.56".
        mPago.setMonto(mEdtMonto.getText().toString().replace(".", "").replace(
                ",", "."));
        mPago.setMoneda(mSpnTipoMoneda.getSelectedItem().toString());
        // The rate and USD amount are sent exactly as displayed, without that conversion.
        mPago.setCotizacion_dolar(mEdtCotizacion.getText().toString());
        mPago.setMonto_usd(mEdtMontoUsd.getText().toString());

        // A description is attached only when notes were entered.
        if(mEdtNotas != null && !StringHelper.isEmpty(mEdtNotas.getText().toString()))
            mPago.setDescripcion(mEdtNotas.getText().toString());

        sendPayment();
    }

    /**
     * Sends mPago; the order id comes from the loaded order, otherwise from the raw order text,
     * which may be empty.
     */
    private void sendPayment(){
        String orderId = mPedido != null ? String.valueOf(mPedido.getId()) : mEdtPedido.getText().toString();

        showProgress();
        PaymentController.getInstance().onSendCashPayment(UserController.getInstance().getUser(), mPago, orderId, mTipoPago, new SMResponse<PedidoPagoResponse>() {
            @Override
            public void onSuccess(PedidoPagoResponse response, int statusCode) {
                // Only the first error entry is checked for a re-login condition.
                if(response != null && response.getError() != null && response.getError().size() > 0 &&
                        checkErrors(response.getError().get(0))){
                    reLogin();
                } else {

                    runOnUiThread(() -> {
                        hideProgress();

                        // The payment counts as registered only when pago_registrado is "1"; any
                        // other answer offers a retry that resends the same payment.
                        if(response != null && !StringHelper.isEmpty(response.getPago_registrado()) &&
                                response.getPago_registrado().compareTo("1") == 0){
                            DialogHelper.showTopToast(PaymentCashActivity.this, response.getPago_descripcion(),
                                    AlertType.SuccessType.getValue());

                            Bundle bundle = new Bundle();
                            // The registered cash movement is passed on to the movement detail
                            // screen.
                            bundle.putParcelable("KEY_MOVIMIENTO_ID", response.getCaja_movimiento());
                            IntentHelper.goToMovimientoDetalleWithResult(PaymentCashActivity.this, bundle, 0);
                            // Called right after opening the movement detail, so this screen
                            // finishes with its result while that screen opens.
                            returnToDetails(response.getPago_finalizado());
                        } else {
                            DialogHelper.reintentar(PaymentCashActivity.this, view -> sendPayment());
                        }
                    });
                }
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(PaymentCashActivity.this, view -> sendPayment());
                });
            }
        });
    }

    /**
     * Returns the completion flag, selected cash box id, currency and cash box name to the caller
     * with RESULT_OK, then closes.
     */
    private void returnToDetails(String pagoFinalizado){
        Intent intent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putString("KEY_PAYMENT_COMPLETED", pagoFinalizado);
        // Uses the same position-to-id lookup as buildPayment.
        bundle.putString("KEY_CASH_ID", mCajasMap.get(String.valueOf(mSpnCaja.getSelectedItemPosition())));
        bundle.putString("KEY_CASH_CURRENCY_PAYMENT", mSpnTipoMoneda.getSelectedItem().toString());
        bundle.putString("KEY_CASH_NAME", mSpnCaja.getSelectedItem().toString());

        intent.putExtras(bundle);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Runs on every resume, including the first one after onCreate, so the rate field is handed to
     * refreshQuotation after its watcher is attached; any text change there is reformatted and
     * recalculates the USD amount.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshQuotation(mEdtCotizacion);
        setItemDefaultSelected(3);
    }


    /**
     * Confirm sends the payment only when validate passes; the clear icon unlinks the order.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnConfirm:
                if(validate())
                    buildPayment();
                break;
            case R.id.imgClearOrder:
                clearOrder();
                break;
        }
    }
}
