/*
 * Collects the data of a delivery note (remito) for an order: client, CUIT, order number, point of
 * sale, voucher type and number, amount, issue date and a PDF. It posts them to the server as a
 * multipart form. onCreate reads the intent extras and calls initialize, which wires the
 * formatting watchers. A six-digit order number triggers getPedido, whose result fills the client
 * fields through buildPedido and initUI. The PDF arrives as a content URI and is copied to a local
 * file held in mFile. Confirm runs validate, then SendRemitoTask, which builds mRemito and calls
 * checkExist; only when the server reports no duplicate does sendRemito post the form and navigate
 * away.
 */
package com.norlezo.ventas.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pdfview.PDFView;
import com.norlezo.ventas.R;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ExisteRemitoResponse;
import com.norlezo.ventas.api.response.PedidoDetalleResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.entity.Remito;
import com.norlezo.ventas.model.rest.SMRestServices;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.CustomEditText;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RemitoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Date chosen in the picker; it starts at the current time, and the picker reopens on whatever
     * was last chosen.
     */
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * Issue-date pattern: four-digit year, two-digit month and two-digit day, separated by
     * hyphens; used both for the default value and for picker results.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private Button mBtnConfirm;
    private EditText mEdtFechaEmision;
    private ProgressDialog mLoading;
    private PDFView mPdfViewer;
    private FrameLayout mFrameNoPdf;
    private ImageView mBtnUploadPDF, mBtnUploadSc;

    /**
     * Filled from the intent extras and overwritten by buildPedido; mOrderId is what sendRemito
     * posts as the order, not the text of the order-number field.
     */
    private String mCliente, mCuit, mOrderId;
    private Remito mRemito;
    private Pedido mPedido;
    /**
     * mUri is the PDF passed in the extras; mFile is the local copy made by showPdfFromURI, and
     * confirm refuses to send while it is null.
     */
    private Uri mUri;
    private File mFile;

    private TextView mRemitoLayout,
            mFechaEmisionLayout, mComprobanteLayout, mClienteLayout,
            mTxtOrderId;

    private EditText mEdtCuit,
            mEdtCliente,
            mEdtPuntoVenta,
            mEdtMonto,
            mEdtComprobante;

    private Spinner mSpnTipoComprobante;
    private CustomEditText mEdtPedidoNro;
    /**
     * A single watcher instance is kept so that code can remove it and add it back around setText,
     * which stops programmatic writes from starting an order lookup.
     */
    private TextWatcher mPedidoNroTextWatcher;
    /**
     * Greater than zero when a temporary order id was stored in preferences; it decides whether
     * the order number is shown as fixed text and where sendRemito navigates on success.
     */
    private long mExistingOrderId;
    private boolean userIsInteracting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remito);

        setupNavigationDrawer();

        // All six extras are optional; whichever are null simply skip their branch further down.
        mCliente = getIntent().getStringExtra("KEY_CLIENTE");
        mCuit = getIntent().getStringExtra("KEY_CUIT");
        mOrderId = getIntent().getStringExtra("KEY_PEDIDO_ID");
        mUri = getIntent().getParcelableExtra("KEY_PDF_URI");
        mPedido = getIntent().getParcelableExtra("ORDER");
        mRemito = getIntent().getParcelableExtra("KEY_REMITO");

        mEdtCliente = (EditText) findViewById(R.id.edtCliente);
        mEdtCuit = (EditText) findViewById(R.id.edtCuit);
        mTxtOrderId = (TextView) findViewById(R.id.edtOrderId);
        mSpnTipoComprobante = (Spinner) findViewById(R.id.spnTipoComprobante);
        mEdtPuntoVenta = (EditText) findViewById(R.id.edtPuntoVenta);
        mEdtComprobante = (EditText) findViewById(R.id.edtComprobante);
        mComprobanteLayout = (TextView) findViewById(R.id.comprobanteLayout);
        mEdtMonto = (EditText) findViewById(R.id.edtMonto);
        mFechaEmisionLayout = (TextView) findViewById(R.id.fechaEmisionLayout);
        mEdtPedidoNro = (CustomEditText) findViewById(R.id.edtPedidoNro);
        mRemitoLayout = (TextView) findViewById(R.id.remitoLayout);
        mClienteLayout = (TextView) findViewById(R.id.clienteLayout);
        mEdtFechaEmision = (EditText) findViewById(R.id.edtFechaEmision);
        mPdfViewer = (PDFView) findViewById(R.id.pdfViewer);
        mBtnUploadPDF = (ImageView) findViewById(R.id.btnUploadPDF);
        mBtnUploadSc = (ImageView) findViewById(R.id.btnUploadCs);
        mPedidoNroTextWatcher = getPedidoNroTextWatcher();

        // The issue date defaults to today until the picker sets mCalendar.
        mEdtFechaEmision.setText(mDateFormat.format(new Date()));
        mBtnConfirm = (Button) findViewById(R.id.btnConfirm);
        mFrameNoPdf = (FrameLayout) findViewById(R.id.frame_no_pdf);

        mBtnConfirm.setOnClickListener(this);
        setListenerIfExists(mBtnUploadPDF, this);
        mBtnUploadSc.setOnClickListener(this);

        // Read before initialize because initUI, reached from initialize, branches on this value.
        mExistingOrderId = StorageHelper.getInstance().getLongPreferences("KEY_TEMP_ORDER_ID");

        // Order matters: initialize may fill the fields from an order extra first, then a PDF URI
        // loads the temporary order, and finally a passed-in remito overwrites the form.
        initialize();

        if(mUri != null){
            showPdfFromURI(mUri);
        }

        if(mRemito != null){
            showDetails();
        }
    }

    /**
     * Writes mCalendar into the issue-date field using mDateFormat.
     */
    private void updatePaymentDateEmision() {
        mEdtFechaEmision.setText(mDateFormat.format(mCalendar.getTime()));
    }

    private void initialize() {

        // Keeps the point of sale as five zero-padded digits, shifting each new digit in from the
        // right. Typing 1 then 2 gives "00001", then "00012". Typing 3 next makes "000123"; one
        // leading zero is dropped, giving "00123".
        mEdtPuntoVenta.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Returning on empty text keeps the substring(0,1) calls below from throwing on an
                // empty string.
                if(mEdtPuntoVenta.getText().toString().trim().isEmpty()){
                    return;
                }

                // Longer than five characters without a leading zero, e.g. "123456", is cut to
                // "12345"; the watcher stays attached, so this setText re-enters and takes the
                // padding branch.
                if(mEdtPuntoVenta.getText().toString().trim().length() > 5 && mEdtPuntoVenta.getText().toString().substring(0,1).compareTo("0") != 0){
                    mEdtPuntoVenta.setText(mEdtPuntoVenta.getText().toString().trim().substring(0,5));
                    mEdtPuntoVenta.setSelection(mEdtPuntoVenta.getText().toString().length());
                }else{
                    // Detached so that the setText calls below do not re-enter this watcher.
                    mEdtPuntoVenta.removeTextChangedListener(this);

                    // Dropping one leading zero is what lets the newest digit shift in while the
                    // length stays at five.
                    if(mEdtPuntoVenta.getText().toString().substring(0,1).compareTo("0") == 0){
                        mEdtPuntoVenta.setText(mEdtPuntoVenta.getText().toString().substring(1));
                    }

                    mEdtPuntoVenta.setText(String.format("%05d", Integer.parseInt(mEdtPuntoVenta.getText().toString().trim())));

                    mEdtPuntoVenta.setSelection(mEdtPuntoVenta.getText().toString().length());
                    mEdtPuntoVenta.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEdtPedidoNro.addTextChangedListener(mPedidoNroTextWatcher);

        // A tap on the left drawable (the close icon set by showHideSearch) clears the client,
        // CUIT and order number. Clearing the order number runs its watcher, which makes no lookup
        // on empty text and hides the icon.
        mEdtPedidoNro.setDrawableClickListener(target -> {

            switch (target) {
                case LEFT:
                    mCliente = null;
                    mCuit = null;
                    mEdtCuit.setText(Constantes.EMPTY);
                    mEdtCliente.setText(Constantes.EMPTY);
                    hideError(mRemitoLayout);
                    hideError(mClienteLayout);
                    mEdtPedidoNro.setText(Constantes.EMPTY);
                    break;
                default:
                    break;
            }
        });

        // Same scheme as the point of sale, with eight digits: "00001234" followed by 5 becomes
        // "000012345", and dropping one leading zero gives "00012345".
        mEdtComprobante.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(mEdtComprobante.getText().toString().trim().isEmpty()){
                    return;
                }

                if(mEdtComprobante.getText().toString().trim().length() > 8 && mEdtComprobante.getText().toString().substring(0,1).compareTo("0") != 0){
                    mEdtComprobante.setText(mEdtComprobante.getText().toString().trim().substring(0,8));
                    mEdtComprobante.setSelection(mEdtComprobante.getText().toString().length());
                }else{
                    mEdtComprobante.removeTextChangedListener(this);

                    if(mEdtComprobante.getText().toString().substring(0,1).compareTo("0") == 0){
                        mEdtComprobante.setText(mEdtComprobante.getText().toString().substring(1));
                    }

                    mEdtComprobante.setText(String.format("%08d", Integer.parseInt(mEdtComprobante.getText().toString().trim())));

                    mEdtComprobante.setSelection(mEdtComprobante.getText().toString().length());
                    mEdtComprobante.addTextChangedListener(this);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Treats every typed digit as cents and shows the amount with a dot for thousands and a
        // comma for decimals. From "0,00", typing 5 gives "0,05"; typing 1 next gives "0,51".
        mEdtMonto.addTextChangedListener(new TextWatcher() {
            // Last text this watcher wrote, so that its own setText is not formatted a second
            // time.
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // An emptied field is reset to "0,00" with the watcher detached; current is not
                // updated, so the next edit is still reformatted.
                if(StringHelper.isEmpty(mEdtMonto.getText().toString())){
                    mEdtMonto.removeTextChangedListener(this);
                    mEdtMonto.setText("0,00");
                    mEdtMonto.addTextChangedListener(this);
                }
                else{
                    if (!s.toString().equals(current)) {
                        mEdtMonto.removeTextChangedListener(this);

                        // Strips dollar signs, commas, dots and whitespace, leaving only the
                        // digits, e.g. "1.234,56" becomes "123456".
                        String cleanString = s.toString().replaceAll("[$,.\\s]", "");

                        double parsed = Double.parseDouble(cleanString);
                        // Divides by 100 and formats with the Canadian currency format, e.g.
                        // 1234.56 becomes "$1,234.56". The dollar sign is removed, then commas and
                        // dots swap through a "%" placeholder, giving "1.234,56".
                        String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100)).replace("$", "").replace("\u20ac", "").replace(",", "%").replace(".", ",").replace("%", ".");

                        current = formatted;
                        mEdtMonto.setText(formatted);
                        mEdtMonto.setSelection(formatted.length());

                        mEdtMonto.addTextChangedListener(this);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The picker's month is zero-based, like Calendar.MONTH, so it is stored unchanged.
        final DatePickerDialog.OnDateSetListener dateSentTO = (view, year, monthOfYear, dayOfMonth) -> {
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, monthOfYear);
            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updatePaymentDateEmision();
        };

        mEdtFechaEmision.setOnClickListener(v -> new DatePickerDialog(RemitoActivity.this, dateSentTO,
                mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH))
                .show());

        // An order passed in the extras fills the client, CUIT and order id at once.
        if (mPedido != null)
            buildPedido(mPedido);

        // Without a remito the fields come from the extras. With one, showDetails fills them after
        // this method returns. buildPedido above may already have run initUI.
        if(mRemito == null){
            initUI();
        }

    }

    /**
     * Restores the form from mRemito and mPedido; it dereferences mPedido, so both must be
     * non-null.
     */
    private void showDetails() {
        mEdtCuit.setText(mPedido.getCuit());
        mEdtCliente.setText(getClientByCuit(mPedido.getCliente()));
        mEdtFechaEmision.setText(mRemito.getFecha());
        mEdtPuntoVenta.setText(mRemito.getPunto_venta());
        String amount = mRemito.getMonto();

        mEdtMonto.setText(StringHelper.formatAmount(amount));

        // The watcher is detached so that restoring the saved order number does not start a server
        // lookup.
        mEdtPedidoNro.removeTextChangedListener(mPedidoNroTextWatcher);
        mEdtPedidoNro.setText(mRemito.getPedido());
        mEdtPedidoNro.addTextChangedListener(mPedidoNroTextWatcher);

        mEdtPuntoVenta.setText(mRemito.getPunto_venta());
        setSelectionSprinner(mSpnTipoComprobante, R.array.tipo_comprobante_remito, mRemito.getTipo_comprobante());
        mEdtComprobante.setText(mRemito.getComprobante());
    }

    /**
     * Linear scan of the clients cached in OrderController. It returns the full name of the first
     * client whose non-empty CUIT equals the argument, and the argument unchanged when nothing
     * matches or it is empty.
     */
    private String getClientByCuit(String cuit){

        if(StringHelper.isEmpty(cuit))
            return cuit;

        for (Cliente c : OrderController.getInstance().getmClientes()){
            if(!StringHelper.isEmpty(c.getCuit()) && c.getCuit().compareTo(cuit) == 0){
                cuit = c.getNombre_completo();
                break;
            }
        }

        return cuit;
    }

    /**
     * Builds the order-number watcher. It runs a lookup only when the trimmed text is exactly six
     * characters and parses as a long: "123456" triggers one, while "12345" and "12a456" do not.
     * It then toggles the clear icon.
     */
    private TextWatcher getPedidoNroTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if ((mEdtPedidoNro.getText().toString().trim().length() == 6)
                        && StringHelper.isLong(mEdtPedidoNro.getText().toString().trim())) {
                    getPedido(mEdtPedidoNro.getText().toString());
                }
                showHideSearch(mEdtPedidoNro);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    /**
     * Shows the close icon on the left while the field has text; the drawable click handler in
     * initialize reacts to that left icon.
     */
    public void showHideSearch(EditText edt) {
        if (edt != null && edt.getText().toString().length() > 0) {
            edt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0, 0, 0);
        } else {
            edt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * With a stored temporary order, the order id is shown as fixed text and the editable field is
     * hidden; otherwise the field stays editable. In both branches the text is set with the
     * watcher detached, so no lookup starts. It ends by creating the progress dialog, so mLoading
     * is non-null afterwards.
     */
    private void initUI() {

        if(mRemito == null){
            mEdtCliente.setText(StringHelper.getValue(mCliente));
            mEdtCuit.setText(mCuit);
        }

        if (mExistingOrderId > 0) {
            mTxtOrderId.setText(mOrderId);
            mEdtPedidoNro.removeTextChangedListener(mPedidoNroTextWatcher);
            mEdtPedidoNro.setText(mOrderId);
            mEdtPedidoNro.addTextChangedListener(mPedidoNroTextWatcher);
            mEdtPedidoNro.setVisibility(View.GONE);
            mTxtOrderId.setVisibility(View.VISIBLE);
        } else {
            mEdtPedidoNro.removeTextChangedListener(mPedidoNroTextWatcher);
            mEdtPedidoNro.setText(mOrderId);
            mEdtPedidoNro.addTextChangedListener(mPedidoNroTextWatcher);
            mTxtOrderId.setVisibility(View.GONE);
            mEdtPedidoNro.setVisibility(View.VISIBLE);
        }

        instanceProgressDialog(getString(R.string.uploading_remito));
    }

    /**
     * Each call creates a new dialog and replaces mLoading, so hideProgressDialog dismisses only
     * the latest one. Indeterminate and not cancelable: the user waits for the callback.
     */
    private void instanceProgressDialog(String title) {
        mLoading = new ProgressDialog(this);
        mLoading.setTitle(title);
        mLoading.setMessage(getString(R.string.aguarde, ""));
        mLoading.setIndeterminate(true);
        mLoading.setCancelable(false);
    }

    /**
     * Loads an order's details from the server. It does nothing for an empty number or "0", which
     * is what showPdfFromURI passes when mExistingOrderId is zero. Both callbacks switch to the UI
     * thread before touching views.
     */
    private void getPedido(final String pedidoNro) {

        if (StringHelper.isEmpty(pedidoNro) || pedidoNro.compareTo("0") == 0)
            return;

        instanceProgressDialog(getString(R.string.retrieving_order));
        showProgressDialog();
        OrderController.getInstance().onGetPedidoDetalle(UserController.getInstance().getUser(), pedidoNro, new SMResponse<PedidoDetalleResponse>() {
            @Override
            public void onSuccess(final PedidoDetalleResponse response, int code) {

                runOnUiThread(() -> {
                    hideProgressDialog();

                    if (response != null && response.getPedido() != null) {
                        // The stored temporary id is cleared once the order loads, but
                        // mExistingOrderId keeps the value read in onCreate, so later navigation
                        // still uses it.
                        StorageHelper.getInstance().remove("KEY_TEMP_ORDER_ID");

                        buildPedido(response.getPedido());
                        hideError(mRemitoLayout);
                    } else
                        showError(mRemitoLayout, getString(R.string.not_exist_order));
                });
            }

            @Override
            public void onFailure(IOException e, int code) {
                runOnUiThread(() -> {
                    hideProgressDialog();
                    // Retrying repeats the lookup with the same order number.
                    DialogHelper.reintentar(RemitoActivity.this, v -> getPedido(pedidoNro));
                });
            }
        });
    }

    /**
     * Checks three groups independently, so each group shows its own error at once. Within a group
     * the first failing check wins, because its messages share one layout. An empty CUIT means no
     * order lookup has succeeded, hence the not-exist message.
     */
    public boolean validate() {

        boolean isValid = true;

        if (mEdtPedidoNro == null || mEdtPedidoNro.getText() == null || StringHelper.isEmpty(mEdtPedidoNro.getText().toString())) {
            isValid = false;
            showError(mRemitoLayout, getString(R.string.no_pedido_error));
        } else if (mEdtCuit == null || mEdtCuit.getText() == null || StringHelper.isEmpty(mEdtCuit.getText().toString())) {
            isValid = false;
            showError(mRemitoLayout, getString(R.string.not_exist_order));
        } else
            hideError(mRemitoLayout);

        if (mEdtFechaEmision == null || mEdtFechaEmision.getText() == null || StringHelper.isEmpty(mEdtFechaEmision.getText().toString())) {
            isValid = false;
            showError(mFechaEmisionLayout, getString(R.string.empty_fecha_emision));
        } else
            hideError(mFechaEmisionLayout);

        // "00000" and "00000000" are the padded forms of zero and count as invalid; a shorter
        // length means the padding watcher did not complete.
        if(mEdtPuntoVenta == null || mEdtPuntoVenta.getText() == null || StringHelper.isEmpty(mEdtPuntoVenta.getText().toString()) || mEdtPuntoVenta.getText().toString().compareTo("00000") == 0){
            isValid = false;
            showError(mComprobanteLayout, getString(R.string.invalid_punto_venta));
        }else if(mEdtPuntoVenta.getText().toString().trim().length() < 5){
            isValid = false;
            showError(mComprobanteLayout,getString(R.string.incorrect_punto_venta));
        }else if(mEdtComprobante == null || mEdtComprobante.getText() == null || StringHelper.isEmpty(mEdtComprobante.getText().toString()) || mEdtComprobante.getText().toString().compareTo("00000000") == 0){
            isValid = false;
            showError(mComprobanteLayout, getString(R.string.invalid_nro_comprobante));
        }else if(mEdtComprobante.getText().toString().trim().length() < 8){
            isValid = false;
            showError(mComprobanteLayout,getString(R.string.incorrect_nro_comprobante));
        }else
            hideError(mComprobanteLayout);

        return isValid;
    }

    /**
     * Copies the form into mRemito, creating it if needed. SendRemitoTask calls it with true to go
     * on to the duplicate check. The scanner button calls it with false, only to snapshot the
     * form.
     */
    private void buildRemito(boolean existRemito) {

        if (mRemito == null) {
            mRemito = new Remito();
        }

        mRemito.setFecha(StringHelper.getValue(mEdtFechaEmision.getText().toString()));
        // The client field of the remito receives the CUIT text, not the client name.
        mRemito.setCliente(StringHelper.getValue(mEdtCuit.getText().toString()));
        // Converts the displayed amount back to dot-decimal form: "1.234,56" loses its dots to
        // become "1234,56", then the comma turns into a dot, giving "1234.56".
        mRemito.setMonto(mEdtMonto.getText().toString().replace(".", "").replace(",", "."));
        mRemito.setCuit(mEdtCuit.getText().toString());
        mRemito.setPunto_venta(mEdtPuntoVenta.getText().toString());
        mRemito.setTipo_comprobante(mSpnTipoComprobante.getSelectedItem().toString());
        mRemito.setComprobante(mEdtComprobante.getText().toString());
        // The order is only overwritten when the field has text, so an earlier value on mRemito
        // survives an empty field.
        if (!StringHelper.isEmpty(mEdtPedidoNro.getText().toString()))
            mRemito.setPedido(mEdtPedidoNro.getText().toString());

        if(existRemito)
            checkExist();
    }

    /**
     * Adopts an order and refreshes the client, CUIT and order id shown through initUI; a null
     * order leaves the fields as they were.
     */
    private void buildPedido(final Pedido pedido) {
        mPedido = pedido;
        if (mPedido != null) {
            mCliente = mPedido.getCliente();
            mCuit = mPedido.getCuit();
            mOrderId = String.valueOf(mPedido.getId());
            initUI();
        }
    }

    /**
     * Copies the PDF behind a content URI into a local file and shows it. It then loads the
     * temporarily stored order. If opening or copying throws, an error toast is shown and mFile
     * keeps its previous value.
     */
    private void showPdfFromURI(Uri uri) {

        try {
            if (uri != null) {
                InputStream inputStream = getContentResolver().openInputStream(uri);
                mFile = ResourcesHelper.copyFile(RemitoActivity.this, inputStream, "factura", ".pdf");
                if (mFile != null) {
                    showPdf();
                }

                // Se carga el detalle del pedido guardado temporalmente.
                getPedido(String.valueOf(mExistingOrderId));

                // These lines run before the asynchronous lookup returns; a successful lookup
                // calls initUI, which sets both visibilities again from mExistingOrderId.
                mEdtPedidoNro.setVisibility(View.VISIBLE);
                mTxtOrderId.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            runOnUiThread(() -> DialogHelper.showTopToast(RemitoActivity.this, getString(R.string.no_load_pdf), AlertType.ErrorType.getValue()));
        }
    }

    /**
     * Asks the server whether this point of sale, voucher type and number already exist; it reads
     * the views directly. A reply of 0 goes on to sendRemito with the progress dialog still shown.
     * A reply of 1 warns about a duplicate, and any other value reports an unexpected response. A
     * null reply or a failure leads to retry.
     */
    private void checkExist() {
        PaymentController.getInstance().onReferExist(UserController.getInstance().getUser(), mEdtPuntoVenta.getText().toString().trim(),
                mSpnTipoComprobante.getSelectedItem().toString().trim(),
                mEdtComprobante.getText().toString().trim(),
                new SMResponse<ExisteRemitoResponse>() {
                    @Override
                    public void onSuccess(ExisteRemitoResponse entity, int code) {

                        RemitoActivity.this.runOnUiThread(() -> {
                            if (entity != null) {
                                switch (entity.getRemito_existe()) {
                                    case 0:
                                        sendRemito();
                                        break;
                                    case 1:
                                        DialogHelper.showTopToast(RemitoActivity.this, getString(R.string.check_refer_exist), AlertType.WarningType.getValue());
                                        hideProgressDialog();
                                        break;
                                    default:
                                        DialogHelper.showTopToast(RemitoActivity.this, getString(R.string.unexpected_response), AlertType.ErrorType.getValue());
                                        hideProgressDialog();
                                        break;
                                }
                            } else {
                                RemitoActivity.this.retry();
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException mException, int code) {
                        RemitoActivity.this.retry();
                    }
                });
    }

    /**
     * Hides the progress dialog and offers a retry that shows it again and repeats only the
     * duplicate check. sendRemito still reads date, client and amount from the mRemito built
     * earlier.
     */
    private void  retry() {
        runOnUiThread(() -> {
            hideProgressDialog();
            DialogHelper.reintentar(RemitoActivity.this , v -> {
                showProgressDialog();
                checkExist();
            });
        });
    }

    /**
     * Posts the remito as a multipart form, mixing values from mRemito (date, client, amount) with
     * live view values and mOrderId. The PDF goes as base64 with a "base64" flag of "1". A network
     * failure or a non-200 status offers a retry of this method alone, without the duplicate
     * check. Any exception while building ends the screen with a toast.
     */
    public void sendRemito() {

        try {
            MultipartBody.Builder mRequestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
            mRequestBody.addFormDataPart("usuario", UserController.getInstance().getUser().usuario)
                    .addFormDataPart("sistema", "ventas")
                    .addFormDataPart("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"))
                    .addFormDataPart("database", StorageHelper.getInstance().getPreferences("database"))
                    .addFormDataPart("fecha", mRemito.getFecha())
                    .addFormDataPart("tipo_comprobante", mSpnTipoComprobante.getSelectedItem().toString())
                    .addFormDataPart("punto_venta", mEdtPuntoVenta.getText().toString())
                    .addFormDataPart("numero_comprobante", mEdtComprobante.getText().toString())
                    .addFormDataPart("cliente", mRemito.getCliente())
                    .addFormDataPart("monto", mRemito.getMonto())
                    .addFormDataPart("pedido", mOrderId);

            // onClick already requires mFile, so this guard mostly covers a file with an empty
            // name.
            if (mFile != null && !StringHelper.isEmpty(mFile.getName())) {
                mRequestBody.addFormDataPart("base64", "1");
                mRequestBody.addFormDataPart("remito_pdf", ResourcesHelper.uriToBase64(Uri.fromFile(mFile), getContentResolver(), false));
            }

            RequestBody requestBody = mRequestBody.build();

            Request request = new Request.Builder().url(Service.getWSApi() + Service.WS_REMITO_NUEVO).post(requestBody).build();

            SMRestServices.getUnsafeOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    hideProgressDialog();
                    RemitoActivity.this.runOnUiThread(() -> DialogHelper.reintentar(RemitoActivity.this, v -> sendRemito()));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    hideProgressDialog();
                    // Only the status code is used, so the body is closed right away.
                    response.close();

                    // On success, a flow started from a stored order goes to the invoices screen
                    // in edit mode; otherwise it goes to the remito list.
                    if (response.code() == 200) {
                        if (mExistingOrderId > 0)
                            goToDocuments( true);
                        else
                            returnToDetails();
                    } else
                        RemitoActivity.this.runOnUiThread(() -> DialogHelper.reintentar(RemitoActivity.this, v -> sendRemito()));
                }
            });
        } catch (Exception e) {
            hideProgressDialog();
            Toast.makeText(RemitoActivity.this, getString(R.string.unexpected_response), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void returnToDetails() {
        Bundle mExtras = new Bundle();
        IntentHelper.goToRemitoAll(RemitoActivity.this, mExtras);
    }

    /**
     * Passes the current order object, not an id string, under the KEY_PEDIDO_ID key.
     */
    public void goToDocuments(boolean isEdit) {
        Bundle mExtras = new Bundle();
        mExtras.putParcelable("KEY_PEDIDO_ID", mPedido);
        IntentHelper.goToInvoicesWithParams(RemitoActivity.this, isEdit, mExtras);
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // Confirm first runs validate, which shows its errors, then requires a loaded PDF before
        // starting the upload task. The scanner button saves the form, the order and an origin
        // marker as JSON in preferences before launching the scanner. Every click is also passed
        // to the base class.
        switch (v.getId()) {
            case R.id.btnConfirm:
                if (validate()) {
                    if (mFile == null) {
                        DialogHelper.showCustomTopToast(this, getString(R.string.invalid_PDF_remito), AlertType.ErrorType.getValue(), 3000L);
                    } else
                        new SendRemitoTask().execute();
                }
                break;
            case R.id.btnUploadPDF:
                loadPDF();
                break;
            case R.id.btnUploadCs:
                buildRemito(false);
                if (mPedido != null) {
                    StorageHelper.getInstance().putPreferences("ORDER", new Gson().toJson(mPedido));
                }
                StorageHelper.getInstance().putPreferences("KEY_REMITO", new Gson().toJson(mRemito));
                StorageHelper.getInstance().putPreferences("KEY_CAM_SCANNER_FROM", "KEY_CAM_SCANNER_FROM_NEW_REMITO");
                launchCamScanner(this);
                break;
        }

        super.onClick(v);
    }

    /**
     * Runs on the UI thread so background callbacks can call it. The confirm button is disabled
     * while the dialog is up to block a second submission; the dialog is created if none exists
     * yet.
     */
    private void showProgressDialog() {
        runOnUiThread(() -> {
            mBtnConfirm.setEnabled(false);

            if (mLoading == null) {
                instanceProgressDialog(getString(R.string.uploading_remito));
            }

            mLoading.show();
        });
    }

    /**
     * Posts to the UI thread, so network callbacks can call it directly; it re-enables confirm
     * even when no dialog exists.
     */
    private void hideProgressDialog() {
        runOnUiThread(() -> {
            mBtnConfirm.setEnabled(true);

            if (mLoading != null) {
                mLoading.dismiss();
            }
        });
    }

    /**
     * Renders mFile in the viewer and swaps out the placeholder frame; it expects mFile to be
     * non-null.
     */
    private void showPdf() {
        mPdfViewer.fromFile(mFile);
        mPdfViewer.show();
        mPdfViewer.setVisibility(View.VISIBLE);
        mFrameNoPdf.setVisibility(View.GONE);
    }

    /**
     * Only an accepted PDF pick is handled; the chosen URI goes through the same copy-and-show
     * path as a URI passed in the extras.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // 100: selección de un archivo PDF
        if (requestCode == Constantes.ACTION_OPEN_PDF
                && resultCode == RESULT_OK) {
            Uri uri = null;
            try {
                uri = resultData.getData();
            } catch (Exception e) {
                uri = resultData.getData();
            }
            showPdfFromURI(uri);
        }
    }

    @Override
    public void onUserInteraction(){
        super.onUserInteraction();
        this.userIsInteracting = true;
    }

    /**
     * onPreExecute recreates and shows the upload dialog on the UI thread, replacing any dialog
     * titled for an order lookup. doInBackground only builds the remito and starts the
     * asynchronous duplicate check. The task ends at once, and the dialog stays up until a network
     * callback hides it.
     */
    class SendRemitoTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            RemitoActivity.this.instanceProgressDialog(RemitoActivity.this.getString(R.string.uploading_remito));
            RemitoActivity.this.showProgressDialog();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (RemitoActivity.this.mFile != null)
                RemitoActivity.this.buildRemito(true);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

}
