/*
 * Collects and submits a cheque payment: the screen gathers bank, branch, serial, issuer CUIT,
 * issue and payment dates, amount and client, seeded from an order passed in the intent, from a
 * lookup once six characters are typed as order id, or from OCR results held in fields inherited
 * from the base activity. Leaving the serial or CUIT field, resuming the screen and pressing
 * confirm all run the same remote existence check for the cheque, but only the confirm path then
 * validates, builds a Pago and sends it. Once the server reports the payment registered, a
 * captured bitmap is saved and uploaded; without one, the result is returned and the screen
 * closes. Server callbacks first test for session errors and re-login, then switch to the UI
 * thread, and failures offer a retry that repeats the same call.
 */
package com.norlezo.ventas.activities;

import android.app.DatePickerDialog;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.BancosResponse;
import com.norlezo.ventas.api.response.CuitDetonadoResponse;
import com.norlezo.ventas.api.response.ExisteChequeResponse;
import com.norlezo.ventas.api.response.PedidoDetalleResponse;
import com.norlezo.ventas.api.response.PedidoPagoResponse;
import com.norlezo.ventas.api.response.SucursalesResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Pago;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.CustomEditText;
import com.norlezo.ventas.view.FilterWithSpaceAdapter;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Screen for entering one cheque payment, driven by focus changes, text watchers and async
 * controller callbacks that all write the shared fields below.
 */
public class PaymentCheckActivity extends BaseCameraActivity implements View.OnClickListener {
    private ImageView mImgClearOrder;
    private Button mBtnConfirm;
    private TextView mOrderIdLayout, mMontoLayout, mBancoLayout, mFechaLayout,
            mFechaEmisionLayout, mClienteLayout, mEstadoLayout,
            mBranchLayout, mTenedorLayout, mSerieLayout, mCuitLayout;
    private EditText  mEdtMonto, mFechaEmision,
            mEdtFechaPago, mEdtOrderId, mEdtNotas, mEdtCuit, mEdtSerie;
    private Pago mPago;
    /**
     * Bank names in spinner order, kept so OCR text can be mapped back to a spinner position in
     * selectMatchBank.
     */
    private List<String> mBankNames;
    /**
     * Single calendar shared by both date pickers, so a date picked in one picker becomes the
     * starting date shown by the other.
     */
    private Calendar mCalendar = Calendar.getInstance();
    private CustomEditText mEdtCliente;
    /**
     * Order the payment is attached to; set from the intent extra or replaced by a successful
     * order lookup, and its id is sent with the payment when present.
     */
    private Pedido mPedido;
    private ScrollView mScrollView;
    private ProgressBar mProgressBar;
    private Spinner mSpnBanco, mSpnEstado;
    private ArrayAdapter<String> spinnerArrayAdapter;
    private AutoCompleteTextView mSucursal;
    /**
     * Client search name to CUIT, and client CUIT to the seller of that client; both are filled
     * once in builtAutoCompleteField and read by setClient and validate.
     */
    private Map<String, String> mClientesMap, mClienteVendedorMap;
    /**
     * mSearchedCuit holds the CUIT of the client picked through setClient and is reset to null on
     * any edit of the client field; mSelectedBank holds the last bank name read from the spinner.
     */
    private String mSearchedCuit, mSelectedBank, mFastPayment;
    private TextView mTxtTenedor;
    private LinearLayout mRowBranch;
    private LinearLayout mLinearContent;
    /**
     * Payment type passed by the caller; when non-empty it enables the order and client fields and
     * lets a looked-up order be cleared again.
     */
    private String mTipoPago;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fast-payment check runs before the layout is set, so the photo capture it may start
        // does not depend on any view lookup below.
        super.onCreate(savedInstanceState);
        checkIfFastPaymentIsNeeded();
        setContentView(R.layout.activity_payment_check);
        setupNavigationDrawer();
        mBtnConfirm = findViewById(R.id.btnConfirm);
        mBtnConfirm.setOnClickListener(this);
        mLinearContent = findViewById(R.id.linear_content);
        mOrderIdLayout = findViewById(R.id.orderIdLayout);
        mMontoLayout = findViewById(R.id.montoLayout);
        mEdtMonto = findViewById(R.id.montoValue);
        mImgClearOrder = findViewById(R.id.imgClearOrder);
        mImgClearOrder.setOnClickListener(this);
        mBancoLayout = findViewById(R.id.bancoLayout);
        mSpnBanco = findViewById(R.id.spnBanco);
        mTxtTenedor = findViewById(R.id.txtTenedor);
        mSpnEstado = findViewById(R.id.spnEstado);
        mBranchLayout = findViewById(R.id.branchLayout);
        mSucursal = findViewById(R.id.branchValue);
        mRowBranch = findViewById(R.id.rowBranch);
        mSerieLayout = findViewById(R.id.serieLayout);
        mTenedorLayout = findViewById(R.id.tenedorLayout);
        mEstadoLayout = findViewById(R.id.estadoLayout);
        mFechaLayout = findViewById(R.id.fechaLayout);
        mFechaEmisionLayout = findViewById(R.id.fechaEmisionLayout);
        mEdtSerie = findViewById(R.id.serieValue);
        mCuitLayout = findViewById(R.id.cuitLayout);
        mEdtCuit = findViewById(R.id.cuitValue);
        mFechaEmision = findViewById(R.id.fechaEmisionValue);
        mEdtFechaPago = findViewById(R.id.fechaValue);
        mEdtOrderId = findViewById(R.id.orderIdValue);
        mEdtCliente = findViewById(R.id.clientValue);
        mEdtNotas = findViewById(R.id.edtNotas);
        mClienteLayout = findViewById(R.id.clienteLayout);
        mScrollView = findViewById(R.id.scrollView);
        mProgressBar = findViewById(R.id.progressBar);
        // The order arrives under the key "KEY_PEDIDO_ID" as a parcelable Pedido, not as a plain
        // id.
        mPedido = getIntent().getParcelableExtra("KEY_PEDIDO_ID");
        mTipoPago = getIntent().getStringExtra("KEY_PAYMENT_TYPE");
        mImgPhoto = findViewById(R.id.imgPhoto);
        mImgPhoto.setOnClickListener(this);
        // Camera or gallery capture is started from the intent before the rest of the screen is
        // wired.
        checkMethodIfNeeded();
        // initialize must run before showOrderDetails, because the order-id watcher it registers
        // is what turns the prefilled id into a lookup.
        initialize();
        checkIfShowFieldsIfNeeded();
        buildSpinners();
        mTxtTenedor.setText(UserController.getInstance().getUser().tenedor_default);
        // The client maps must exist before showOrderDetails: setting the order id text can fire
        // getPedidoById, whose success path calls setClient and reads mClientesMap.
        builtAutoCompleteField();
        showOrderDetails();
    }

    /**
     * Makes Enter in the notes field act as done: it hides the keyboard, moves focus to the order
     * id and shows the sub-body again, returning true so the key is consumed.
     */
    private void setOnDoneButton() {
        mEdtNotas.setOnKeyListener((v, keyCode, event) -> {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_ENTER:
                                ResourcesHelper.hideKeyboard(this);
                                mEdtOrderId.requestFocus();
                                findViewById(R.id.linear_sub_body).setVisibility(View.VISIBLE);
                                return true;
                            default:
                                break;
                        }
                    }
                    return false;
                }
        );
    }

    /**
     * Gaining focus scrolls the field into view, and the notes field also hides the sub-body while
     * it is edited; losing focus runs the per-field checks below.
     */
    private void setOnFocusEvent(View edtMonto) {
        edtMonto.setOnFocusChangeListener((field, hasFocus) -> {
            if (hasFocus) {
              if (field.getId() == R.id.edtNotas) {
                    findViewById(R.id.linear_sub_body).setVisibility(View.GONE);
                }
                scrollToView(mScrollView, field);
            } else {
                switch (field.getId()) {
                    // Serial and bank changes only need the duplicate-cheque check; it fires only
                    // once CUIT, serial and bank all hold text.
                    case R.id.serieValue:
                    case R.id.spnBanco:
                        checkIfShouldCheckExistence();
                        break;
                    case R.id.cuitValue:
                        checkIfShouldCheckExistence();
                        // Hyphens are dropped before counting, so a 13-character value with two
                        // hyphens passes as 11 digits and goes on to the blocked-CUIT lookup; any
                        // other length only shows a warning.
                        if (mEdtCuit.getText().toString().trim().replaceAll("\\-", "").length() == 11) {
                            checkIfIsDetonated();
                        } else {
                            DialogHelper.showTopToast(this, getString(R.string.incorrect_cuit_length), AlertType.WarningType.getValue());
                        }
                        break;
                    case R.id.edtNotas:
                            findViewById(R.id.linear_sub_body).setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    /**
     * Scrolls the container so the field's top, less the per-level margin added in
     * getDeepChildOffset, lands at the top of the visible area.
     */
    private void scrollToView(ScrollView mScrollView, View view) {
        final Point point = new Point();
        getDeepChildOffset(mScrollView, view.getParent(), view, point);
        mScrollView.smoothScrollTo(0, point.y);
    }

    // Sums the child's offsets up the view hierarchy until the scroll container is reached
    private void getDeepChildOffset(final ViewGroup mainParent, final ViewParent parent, final View child, final Point accumulatedOffset) {
        ViewGroup parentGroup = (ViewGroup) parent;
        accumulatedOffset.x += child.getLeft();
        // Each level subtracts 30 pixels; for a field at top 200 inside a row at top 100 in the
        // scroll view, y becomes (200 - 30) + (100 - 30) = 240.
        accumulatedOffset.y += (child.getTop()) - 30;
        // Every ancestor up to the scroll view has to be a ViewGroup, since each parent is cast
        // before the recursion climbs one level.
        if (parentGroup.equals(mainParent)) {
            return;
        }
        getDeepChildOffset(mainParent, parentGroup.getParent(), parentGroup, accumulatedOffset);
    }

    /**
     * Reads the fast-payment extra; when present it marks the inherited isFastPayment flag and
     * starts a photo right away.
     */
    private void checkIfFastPaymentIsNeeded() {
        mFastPayment = getIntent().getStringExtra("KEY_FAST_PAYMENT");
        if (!StringHelper.isEmpty(mFastPayment)) {
            // The extra is removed so later reads of this intent no longer see the fast-payment
            // request.
            getIntent().removeExtra("KEY_FAST_PAYMENT");
            isFastPayment = true;
            takePhoto();
        }
    }

    /**
     * Picks camera or gallery capture from the method extra; a missing or unknown value starts
     * neither.
     */
    private void checkMethodIfNeeded() {
        final String mMethod = getIntent().getStringExtra("KEY_PAYMENT_CHECK_METHOD");
        if (!StringHelper.isEmpty(mMethod)) {
            if (mMethod.compareTo("KEY_PAYMENT_CHECK_CAMERA") == 0) {
                takePhoto();
            }
            if (mMethod.compareTo("KEY_PAYMENT_CHECK_GALERY") == 0) {
                chooseImageFromGallery();
            }
        }
    }

    /**
     * Uses the inherited dollar quotation when set, otherwise the configured dollar value, and
     * stays with the inherited value when no config is loaded.
     */
    private String getQuotation() {
        return StringHelper.isEmpty(mCotizacionDolar) && UserController.getInstance().getConfig() != null ?
                UserController.getInstance().getConfig().getConfig().getDolar() : mCotizacionDolar;
    }

    /**
     * Undoes an order lookup: empties order id and client and re-enables manual client entry;
     * emptying the order id also makes its watcher clear the client again.
     */
    private void clearOrder() {
        mEdtOrderId.setText(Constantes.EMPTY);
        mEdtCliente.setText(Constantes.EMPTY);
        mImgClearOrder.setVisibility(View.GONE);
        mEdtCliente.setEnabled(true);
    }

    private void initialize() {
        // Tag used by the base activity for the photo taken on this screen.
        mPhotoType = "cheque_imagen";
        setOnFocusEvent(mSucursal);
        setOnFocusEvent(mEdtFechaPago);
        setOnFocusEvent(mEdtMonto);
        setOnFocusEvent(mFechaEmision);
        setOnFocusEvent(mEdtOrderId);
        setOnFocusEvent(mEdtCuit);
        setOnFocusEvent(mEdtSerie);
        setOnFocusEvent(mEdtCliente);
        setOnDoneButton();
        mEdtNotas.setMovementMethod(new ScrollingMovementMethod());
        setOnFocusEvent(mEdtNotas);
        // Both pickers write into mCalendar and then refresh only their own field in yyyy-MM-dd
        // form.
        final DatePickerDialog.OnDateSetListener paymentDate = (view, year, monthOfYear, dayOfMonth) -> {
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, monthOfYear);
            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updatePaymentDate();
        };
        final DatePickerDialog.OnDateSetListener emisionDate = (view, year, monthOfYear, dayOfMonth) -> {
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, monthOfYear);
            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updatePaymentDateEmision();
        };
        mEdtFechaPago.setOnClickListener(view -> new DatePickerDialog(this, paymentDate, mCalendar
                .get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH)).show());
        mFechaEmision.setOnClickListener(view -> new DatePickerDialog(this, emisionDate, mCalendar
                .get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH)).show());
        mSpnBanco.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSucursal.setText(Constantes.EMPTY);
                if (mSpnBanco != null && mSpnBanco.getSelectedItem() != null) {
                    // When the spinner has no selected item, mSelectedBank keeps its previous
                    // value.
                    mSelectedBank = mSpnBanco.getSelectedItem().toString();
                }
                if (mSelectedBank != null && !StringHelper.isEmpty(mSelectedBank) &&
                        mSelectedBank.compareTo("TODOS") != 0) {
                    mRowBranch.setVisibility(View.VISIBLE);
                    getSucursales();
                } else {
                    mRowBranch.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Picking a suggestion resolves the typed name to a CUIT; typing alone never sets
        // mSearchedCuit.
        mEdtCliente.setOnItemClickListener((parent, view, position, id) -> setClient(mEdtCliente.getText().toString()));
        mEdtCliente.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit invalidates the chosen client, so validate rejects a sellers' payment
                // until a name is picked again.
                mSearchedCuit = null;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Keeps the amount formatted with "." as thousands separator and "," as decimal separator
        mEdtMonto.addTextChangedListener(new TextWatcher() {
            private String current = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (StringHelper.isEmpty(mEdtMonto.getText().toString())) {
                    // Setting the text here re-enters this watcher, which then runs the branch
                    // below on "0,00" and rewrites it as "0,00" with the cursor at the end.
                    mEdtMonto.setText("0,00");
                } else {
                    if (!s.toString().equals(current)) {
                        // The watcher is detached around setText so its own write does not trigger
                        // another pass.
                        mEdtMonto.removeTextChangedListener(this);
                        String cleanString = s.toString()
                                .replaceAll("[$,.\\s]", "");
                        // All separators are dropped and the digits are read as cents: after
                        // typing 5 onto "12,34", the text "12,345" becomes 12345, then 123.45.
                        double parsed = Double.parseDouble(cleanString);
                        // The Canadian currency format gives "$12,345.67" for 12345.67; the "%"
                        // swap exchanges the two separators, giving "12.345,67".
                        String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA)
                                .format(parsed / 100)
                                .replace("$", "")
                                .replace("\u20ac", "")
                                .replace(",", "%")
                                .replace(".", ",")
                                .replace("%", ".");
                        current = formatted;
                        mEdtMonto.setText(formatted);
                        // Puts the cursor at the end so the next digit is appended to the cents.
                        mEdtMonto.setSelection(formatted.length());
                        mEdtMonto.addTextChangedListener(this);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEdtOrderId.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A lookup starts only once the trimmed id has exactly six characters; any other
                // length clears the client and allows manual entry.
                if (mEdtOrderId != null && mEdtOrderId.getText() != null &&
                        !StringHelper.isEmpty(mEdtOrderId.getText().toString()) &&
                        mEdtOrderId.getText().toString().trim().length() == 6) {
                    getPedidoById(mEdtOrderId.getText().toString().trim());
                } else {
                    mEdtCliente.setText(Constantes.EMPTY);
                    mEdtCliente.setEnabled(true);
                }
            }
        });

        // State and holder are display-only: state comes from the spinner's first item and holder
        // from the user's default.
        mSpnEstado.setEnabled(false);
        mTxtTenedor.setEnabled(false);
    }

    /**
     * Loads an order by id; on success it replaces mPedido, fills and locks the client field, and
     * on an unknown order or a missing order or client it empties the id field.
     */
    public void getPedidoById(String pedidoId) {
        showProgress();
        OrderController.getInstance().onGetPedidoDetalle(UserController.getInstance().getUser(), pedidoId, new SMResponse<PedidoDetalleResponse>() {
            @Override
            public void onSuccess(PedidoDetalleResponse response, int code) {
                if (response != null) {
                    // Session errors are tested on the callback thread before any UI work; reLogin
                    // then replaces the normal handling.
                    if (checkErrors(response.getError())) {
                        reLogin();
                        return;
                    }
                }
                runOnUiThread(() -> {
                    hideProgress();
                    if (response == null || response.getPedido() == null || response.getCliente() == null) {
                        DialogHelper.showTopToast(PaymentCheckActivity.this, getString(R.string.not_exist_order), AlertType.WarningType.getValue());
                        mEdtOrderId.setText(Constantes.EMPTY);
                    } else {
                        mPedido = response.getPedido();
                        setClient(response.getCliente().getNombre_busquedas().trim());
                        mEdtCliente.setEnabled(false);
                        // The clear button is offered only when a payment type was given, since
                        // only then can the order be changed.
                        if (!StringHelper.isEmpty(mTipoPago)) {
                            mImgClearOrder.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException ex, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(PaymentCheckActivity.this, view1 -> getPedidoById(pedidoId));
                });
            }
        });
    }

    /**
     * Asks the server whether the typed CUIT is blocked and empties the field when it is.
     */
    private void checkIfIsDetonated() {
        PaymentController.getInstance().onCuitDetonado(UserController.getInstance().getUser(), mEdtCuit.getText().toString().replaceAll("\\-", ""), new SMResponse<CuitDetonadoResponse>() {
            @Override
            public void onSuccess(CuitDetonadoResponse response, int code) {
                if (response != null && response.getError() != null) {
                    if (checkErrors(response.getError())) {
                        reLogin();
                        return;
                    }
                }
                runOnUiThread(() -> {
                    hideProgress();
                    // All conditions must hold: a returned CUIT equal to the typed one without
                    // hyphens, and a non-accept flag of exactly "1".
                    if (response != null && response.getCuit_detonado() != null &&
                            !StringHelper.isEmpty(response.getCuit_detonado().getCuit()) &&
                            !StringHelper.isEmpty(response.getCuit_detonado().getNo_aceptar()) &&
                            (response.getCuit_detonado().getNo_aceptar().trim().compareTo("1") == 0) &&
                            (response.getCuit_detonado().getCuit().trim().compareTo(mEdtCuit.getText().toString().trim().replaceAll("\\-", "")) == 0)) {
                        DialogHelper.showToast(PaymentCheckActivity.this, getString(R.string.detonated_cuit), getResources().getColor(R.color.red));
                        mEdtCuit.setText(Constantes.EMPTY);
                    }
                });
            }

            @Override
            public void onFailure(IOException ex, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(PaymentCheckActivity.this,
                            view1 -> checkIfIsDetonated());
                });
            }
        });
    }



    /**
     * Accepts only names present in mClientesMap; an unknown name shows a warning and leaves the
     * field and mSearchedCuit unchanged.
     */
    private void setClient(String client) {
        if (StringHelper.isEmpty(mClientesMap.get(client.trim()))) {
            DialogHelper.showTopToast(PaymentCheckActivity.this, getString(R.string.not_client), AlertType.WarningType.getValue());
        } else {
            // The text is set before mSearchedCuit is assigned, because setText fires the client
            // watcher, which resets mSearchedCuit to null.
            mEdtCliente.setText(client);
            mSearchedCuit = mClientesMap.get(client.trim());
        }
    }

    /**
     * Builds the client suggestions and both lookup maps from the controller's client list; with
     * no clients, the maps stay empty and no adapter is set.
     */
    private void builtAutoCompleteField() {
        mClientesMap = new HashMap<>();
        mClienteVendedorMap = new HashMap<>();
        List<Cliente> clientes = OrderController.getInstance().getmClientes();
        if(clientes != null && clientes.size() > 0) {
            List<String> clientesString = new ArrayList<>();
            for(Cliente cliente : clientes) {
                // Clients lacking a name or CUIT are skipped, so they cannot be picked and have no
                // seller entry.
                if (cliente != null && !StringHelper.isEmpty(cliente.getNombre())&&
                        !StringHelper.isEmpty(cliente.getCuit())) {
                    // Keys are trimmed search names; two clients with the same trimmed name both
                    // appear as suggestions, but the map keeps the CUIT of the later one.
                    mClientesMap.put(cliente.getNombre_busquedas().trim(), cliente.getCuit());
                    mClienteVendedorMap.put(cliente.getCuit(), cliente.getVendedor());
                    clientesString.add(cliente.getNombre_busquedas().trim());
                }
            }
            if (clientesString.size() > 0) {
                FilterWithSpaceAdapter<String> adapter =
                        new FilterWithSpaceAdapter<String>(getBaseContext(), R.layout.simple_spinner_item, clientesString);
                // A threshold of 1 shows suggestions from the first typed character.
                mEdtCliente.setThreshold(1);
                mEdtCliente.setAdapter(adapter);
            }
        }
    }

    /**
     * Enables order and client entry when a payment type was passed, and hides the form content in
     * fast-payment mode.
     */
    private void checkIfShowFieldsIfNeeded() {
        if (!StringHelper.isEmpty(mTipoPago)) {
            mEdtOrderId.setEnabled(true);
            mEdtCliente.setEnabled(true);
        }
        if (isFastPayment){
            mLinearContent.setVisibility(View.GONE);
        }
    }

    /**
     * Prefills from the order passed in; setting the id text fires the order-id watcher, so a
     * six-character id is looked up again on the server.
     */
    private void showOrderDetails() {
        if(mPedido != null) {
            mEdtOrderId.setText(""+ mPedido.getId());
            mEdtCliente.setText(StringHelper.getValue(mPedido.getCliente()));
            mEdtCliente.setEnabled(false);
        }
    }

    private void updatePaymentDate() {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        mEdtFechaPago.setText(sdf.format(mCalendar.getTime()));
    }

    private void updatePaymentDateEmision() {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        mFechaEmision.setText(sdf.format(mCalendar.getTime()));
    }

    /**
     * Focus is requested 100 ms later on a handler rather than at once.
     */
    private void requestFocus(final View field) {
        new Handler().postDelayed(() -> {
            Log.e("ERROR", "REQUEST FOCUS");
            field.requestFocus();
        }, 100);
    }

    /**
     * Checks every field, showing or clearing each layout's error, and returns false if any check
     * fails; among serial, CUIT, client, order id and amount, the first failing field gets focus.
     */
    private boolean validate() {
        boolean isValid = true;
        View requestViewFocus = null;
        if (mSpnBanco.getSelectedItem().toString().compareTo("TODOS") == 0) {
            isValid = false;
            showTextError(mBancoLayout, getString(R.string.bank_not_selected));
            mScrollView.fullScroll(View.FOCUS_UP);
        } else {
            hideTextError(mBancoLayout);
        }
        if(mSucursal != null && mSucursal.getText() != null &&
                !StringHelper.isEmpty(mSucursal.getText().toString().trim())) {
            hideTextError(mBranchLayout);
        } else {
            isValid = false;
            showTextError(mBranchLayout, getString(R.string.empty_branch));
            mScrollView.fullScroll(View.FOCUS_UP);
        }
        // The serial must be exactly 8 characters long.
        if (mEdtSerie.length() != 8) {
            isValid = false;
            requestViewFocus = mEdtSerie;
            showTextError(mSerieLayout, getString(R.string.incorrect_serie_length));
            mScrollView.fullScroll(View.FOCUS_UP);
        } else {
            hideTextError(mSerieLayout);
        }
        if (mEdtCuit.getText().toString().trim().replaceAll("\\-", "").length() != 11) {
            showTextError(mCuitLayout, getString(R.string.incorrect_cuit_length));
            mScrollView.fullScroll(View.FOCUS_UP);
            if (requestViewFocus == null) {
                requestViewFocus = mEdtCuit;
            }
            isValid = false;
        } else {
            hideTextError(mCuitLayout);
        }
        // For users with vendedor equal to 1, a client picked through setClient is required.
        if (UserController.getInstance().getUser().vendedor == 1) {
            if (mSearchedCuit == null || StringHelper.isEmpty(mSearchedCuit)) {
                showTextError(mClienteLayout, getString(R.string.invalid_client));
                mScrollView.fullScroll(View.FOCUS_UP);
                isValid = false;
                if (requestViewFocus == null) {
                    requestViewFocus = mEdtCliente;
                }
            } else {
                hideTextError(mClienteLayout);
            }
            // An order id becomes mandatory only when the picked client's seller equals the
            // current user's usuario.
            if(!StringHelper.isEmpty(mSearchedCuit) && mClienteVendedorMap.get(mSearchedCuit).
                    compareTo(UserController.getInstance().getUser().usuario) == 0) {
                if (StringHelper.isEmpty(mEdtOrderId.getText().toString().trim()) && !StringHelper.isEmpty(mSearchedCuit)) {
                    showTextError(mOrderIdLayout, getString(R.string.empty_order_id));
                    isValid = false;
                    if (requestViewFocus == null) {
                        requestViewFocus = mEdtOrderId;
                    }
                    mScrollView.fullScroll(View.FOCUS_UP);
                } else {
                    hideTextError(mOrderIdLayout);
                }
            } else {
                hideTextError(mOrderIdLayout);
            }
        }
        if (mFechaEmision == null || mFechaEmision.getText() == null ||
                StringHelper.isEmpty(mFechaEmision.getText().toString())) {
            isValid = false;
            mScrollView.fullScroll(View.FOCUS_UP);
            showTextError(mFechaEmisionLayout, getString(R.string.empty_fecha_emision));
        } else {
            hideTextError(mFechaEmisionLayout);
        }
        if (mEdtFechaPago == null || mEdtFechaPago.getText() == null || StringHelper.isEmpty(mEdtFechaPago.getText().toString())) {
            isValid = false;
            mScrollView.fullScroll(View.FOCUS_UP);
            showTextError(mFechaLayout, getString(R.string.empty_fecha_pago));
        } else {
            hideTextError(mFechaLayout);
        }
        if (mEdtMonto == null || mEdtMonto.getText() == null || StringHelper.isEmpty(mEdtMonto.getText().toString())) {
            isValid = false;
            showTextError(mMontoLayout, getString(R.string.empty_monto));
            if (requestViewFocus == null) {
                requestViewFocus = mEdtMonto;
            }
        } else {
            hideTextError(mMontoLayout);
        }
        // Turns the display text back into a number: "12.345,67" loses its dots and swaps the
        // comma, giving 12345.67.
        double montoFactura = Double.parseDouble(mEdtMonto.getText().toString().replace(".", "").replace(",", "."));
        if (montoFactura <= 0) {
            isValid = false;
            showTextError(mMontoLayout, getString(R.string.invalid_amount));
            if (requestViewFocus == null) {
                requestViewFocus = mEdtMonto;
            }
        }
        if (mTxtTenedor == null || mTxtTenedor.getText() == null || StringHelper.isEmpty(mTxtTenedor.getText().toString().trim())) {
            isValid = false;
            showTextError(mTenedorLayout, getString(R.string.invalid_holder));
        }
        if (mSpnEstado == null || mSpnEstado.getSelectedItem() == null ||
                StringHelper.isEmpty(mSpnEstado.getSelectedItem().toString())) {
            isValid = false;
            showTextError(mEstadoLayout, getString(R.string.invalid_state));
        }
        // On failure the spinner is hidden, focus goes to the first flagged field or the form
        // content, and a summary toast is shown.
        if (!isValid) {
            mProgressBar.setVisibility(View.GONE);
            if (requestViewFocus != null) {
                requestFocus(requestViewFocus);
            } else {
                mLinearContent.requestFocus();
            }
            DialogHelper.showLongTopToast(this, getString(R.string.empty_some_field), AlertType.ErrorType.getValue());
        }
        return isValid;
    }

    /**
     * Copies the form into a new Pago and sends it; the payment date starts as today and is then
     * replaced by the date field's value.
     */
    private void buildPayment() {
        mPago = new Pago("Cheque");
        mPago.setFecha_pago(StringHelper.today());
        mPago.setCuitCliente(mSearchedCuit);
        mPago.setMoneda("ARS");
        // The amount is sent with a dot decimal and no thousands separator, for example
        // "12345.67".
        mPago.setMonto(mEdtMonto.getText().toString().replace(".", "").replace(",", "."));
        mPago.setBanco(mSpnBanco.getSelectedItem().toString().trim());
        mPago.setSucursal(mSucursal.getText().toString().trim());
        mPago.setSerie(mEdtSerie.getText().toString().trim());
        // The CUIT is sent without hyphens.
        mPago.setCuit(mEdtCuit.getText().toString().replaceAll("-", ""));
        mPago.setFecha_emision(mFechaEmision.getText().toString());
        mPago.setFecha_pago(mEdtFechaPago.getText().toString());
        sendPayment();
    }

    /**
     * Fills the bank and state spinners; with no banks loaded the screen cannot continue, so it
     * shows a toast and finishes.
     */
    private void buildSpinners() {
        final BancosResponse banks = UserController.getInstance().getBanks();
        if (banks != null && banks.getBancos() != null && banks.getBancos().size() > 0) {
            // A separate copy of the normalized names backs selectMatchBank, so positions match
            // the adapter built from the same list.
            mBankNames = new ArrayList<>(normalizeBankArray(banks.getBancos()));
            spinnerArrayAdapter = new ArrayAdapter<>(
                    this, android.R.layout.simple_spinner_dropdown_item,
                    normalizeBankArray(banks.getBancos()));
            spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
            mSpnBanco.setAdapter(spinnerArrayAdapter);
            ArrayAdapter<CharSequence> estadoAdapter = ArrayAdapter.createFromResource(this,
                    R.array.check_states, R.layout.item_spinner_media);
            estadoAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
            mSpnEstado.setAdapter(estadoAdapter);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.no_banks), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Asks the server whether this serial, bank and CUIT already form a registered cheque;
     * shouldSendPayment marks the confirm path, where a new cheque is then validated and sent.
     */
    private void checkIfCheckExist(boolean showProgress, boolean shouldSendPayment) {
        if(showProgress) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        PaymentController.getInstance().onCheckExist(UserController.getInstance().getUser(), mEdtSerie.getText().toString(), mSpnBanco.getSelectedItem().toString(), mEdtCuit.getText().toString().
                replaceAll("-", ""), Constantes.EMPTY, new SMResponse<ExisteChequeResponse>() {
            @Override
            public void onSuccess(ExisteChequeResponse response, int code) {
                if (response != null && response.getError() != null) {
                    // Only the first error entry is tested for a session error.
                    if (response.getError()[0] != null) {
                        if(checkErrors(response.getError()[0])) {
                            reLogin();
                            return;
                        }
                    }
                }
                runOnUiThread(() -> {
                        mProgressBar.setVisibility(View.GONE);
                        // The confirm button is re-enabled on every result so the user can try
                        // again after a duplicate or a failed validation.
                        mBtnConfirm.setEnabled(true);
                        if(response != null) {
                            // An existing cheque is recognised by a positive id with no error; the
                            // identifying fields are cleared and the bank goes back to position 0
                            // so the same cheque cannot be entered again.
                            if (response.getCheque() != null && (response.getError() == null ||
                                    StringHelper.isEmpty(response.getError()[0])) && response.getCheque().getId() > 0L){
                                mEdtCuit.setText(Constantes.EMPTY);
                                mEdtSerie.setText(Constantes.EMPTY);
                                mSpnBanco.setSelection(0);
                                DialogHelper.showTopToast(PaymentCheckActivity.this, getString(R.string.check_already_exists), AlertType.InfoType.getValue());
                            } else {
                                mBtnConfirm.setEnabled(true);
                                if (shouldSendPayment) {
                                    if (validate()) {
                                        // Disabled again only while a validated payment is being
                                        // sent.
                                        mBtnConfirm.setEnabled(false);
                                        buildPayment();
                                    }
                                }
                            }
                        }
                });
            }

            @Override
            public void onFailure(IOException ex, int code) {
                runOnUiThread(() -> {
                    mProgressBar.setVisibility(View.GONE);
                    mBtnConfirm.setEnabled(true);
                    // The retry repeats the check with the same flags, so a retried confirm still
                    // sends.
                    DialogHelper.reintentar(PaymentCheckActivity.this, view ->
                            checkIfCheckExist(showProgress, shouldSendPayment));
                });
            }
        });
    }

    /**
     * Loads the branches of mSelectedBank as autocomplete suggestions; an empty result disables
     * branch entry.
     */
    private void getSucursales() {
        showProgress();
        PaymentController.getInstance().onGetSucursales(UserController.getInstance().getUser(),
                mSelectedBank, new SMResponse<SucursalesResponse>() {
            @Override
            public void onSuccess(SucursalesResponse response, int code) {
                if (response != null && checkErrors(response.getError())) {
                    reLogin();
                    return;
                }
                runOnUiThread(() -> {
                        hideProgress();
                        if (response != null && response.getSucursales() != null && response.getSucursales().size() > 0) {
                            final ArrayAdapter spinnerArrayAdapter =
                                    new ArrayAdapter<>(getBaseContext(), R.layout.item_spinner_media, response.getSucursales());
                            spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
                            mSucursal.setThreshold(1);
                            mSucursal.setAdapter(spinnerArrayAdapter);
                            mSucursal.setEnabled(true);
                        } else {
                            mSucursal.setEnabled(false);
                        }
                });
            }

            @Override
            public void onFailure(IOException ex, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(PaymentCheckActivity.this, view ->
                            getSucursales());
                });
            }
        });
    }

    /**
     * Sends mPago with the order id, or null when there is no order, and the payment type; a retry
     * resends the same mPago.
     */
    private void sendPayment() {
        final String pedidoId = mPedido != null ?
                String.valueOf(mPedido.getId()) : null;
        PaymentController.getInstance().onSendCheckPayment(UserController.
                getInstance().getUser(), mPago, pedidoId, mTipoPago, new SMResponse<PedidoPagoResponse>() {
            @Override
            public void onSuccess(PedidoPagoResponse response, int code) {
                if (response != null && response.getError() != null &&
                        response.getError().size() > 0 && checkErrors((String) response.getError().get(0))) {
                    reLogin();
                    return;
                }
                runOnUiThread(() -> {
                        mProgressBar.setVisibility(View.GONE);
                        // A registered payment is signalled by pago_registrado equal to "1"; any
                        // other response keeps the form and offers a retry.
                        if(response != null && !StringHelper.isEmpty(response.getPago_registrado()) &&
                                (response.getPago_registrado().compareTo("1") == 0)) {
                            if(mCurrentBitmap != null) {
                                // The photo is stored under the new cheque's id before being
                                // posted with the cheque and payment.
                                final String mFileName = "cheque_id_" + response.getCheque().getId();
                                final File persistImage = ResourcesHelper.persistImage(mCurrentBitmap, mFileName, true, PaymentCheckActivity.this);
                                if (persistImage != null) {
                                    final List<File> files = new ArrayList<>();
                                    files.add(persistImage);
                                    postImage(response.getCheque(), files, mPago);
                                } else {
                                    // If saving the photo fails, the payment is still reported as
                                    // done and the screen closes without an upload.
                                    returnToDetails("1", mPago);
                                    finish();
                                }
                            } else {
                                returnToDetails("1", mPago);
                                finish();
                            }
                        } else {
                            mBtnConfirm.setEnabled(true);
                            DialogHelper.reintentar(PaymentCheckActivity.this,
                                    view -> sendPayment());
                        }
                });
            }

            @Override
            public void onFailure(IOException ex, int code) {
                runOnUiThread(() -> {
                    mProgressBar.setVisibility(View.GONE);
                    mBtnConfirm.setEnabled(true);
                    DialogHelper.reintentar(PaymentCheckActivity.this,
                            view -> sendPayment());
                });
            }
        });
    }

    /**
     * Applies OCR results held by the base activity each time the screen returns, then runs a
     * duplicate check unless this is a fast payment.
     */
    @Override
    public void onResume() {
        super.onResume();
        setItemDefaultSelected(3);
        if(!StringHelper.isEmpty(mOcrCuitFounded)) {
            mEdtCuit.setText(mOcrCuitFounded);
        }
        if(!StringHelper.isEmpty(mOcrBankFounded)) {
            selectMatchBank(mOcrBankFounded);
        }
        if(!StringHelper.isEmpty(mOcrSerieFounded)) {
            mEdtSerie.setText(mOcrSerieFounded);
        }
        if(!isFastPayment) {
            checkIfCheckExist(true, false);
        }
    }

    /**
     * Selects a bank whose name appears, ignoring case, inside the OCR text; the loop does not
     * stop, so the last matching name in list order wins.
     */
    private void selectMatchBank(String mOcrBankFounded) {
        for(String bankName : mBankNames) {
            if (!StringHelper.isEmpty(bankName)  && mOcrBankFounded.toUpperCase().contains(bankName.toUpperCase())) {
                // indexOf gives the first position of that name, which matches the spinner since
                // both come from the same normalized list.
                final int bankPosition = mBankNames.indexOf(bankName);
                mSpnBanco.setSelection(bankPosition);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnConfirm:
                    // The button is disabled until the existence check answers, so repeated taps
                    // cannot start a second submission.
                    mBtnConfirm.setEnabled(false);
                    checkIfCheckExist(true, true);
                break;
            case R.id.imgClearOrder:
                clearOrder();
                break;
            case R.id.imgPhoto:
                if (mImgPhoto != null && mImgPhoto.getDrawable() != null) {
                    // The cast expects the photo view to hold a bitmap drawable.
                    ResourcesHelper.showFullScreenImage(this,
                            ((BitmapDrawable)mImgPhoto.getDrawable()).getBitmap(), true);
                }
                break;
        }
    }

    private void checkIfShouldCheckExistence() {
        if (!StringHelper.isEmpty(mEdtCuit.getText().toString()) &&
                !StringHelper.isEmpty(mEdtSerie.getText().toString()) &&
                    !StringHelper.isEmpty(mSpnBanco.getSelectedItem().toString())) {
            checkIfCheckExist(false, false);
        }
    }
}
