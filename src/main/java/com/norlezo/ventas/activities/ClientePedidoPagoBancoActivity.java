/*
 * Screen that records a bank payment against an order, where the order comes in as the ORDER
 * intent extra and an existing payment may come as KEY_PAYMENT. On start it fills the account and
 * currency spinners from the cached config and adds text watchers that keep the amount and
 * exchange-rate fields in "1.234,56" form and recompute the converted total. A receipt is attached
 * through one of three routes: a chosen PDF, a picked image (optionally cropped with UCrop), or a
 * document scanner; each route ends with a local file in mFile. Confirm runs validate, then
 * buildPayment, then sendPayment, which posts a multipart form; when the server returns a payment,
 * that payment is handed back to the caller as KEY_PAYMENT with RESULT_OK.
 */
package com.norlezo.ventas.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pdfview.PDFView;
import com.norlezo.ventas.R;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ConfigResponse;
import com.norlezo.ventas.api.response.PedidoPagoCajaAgregarResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.BancosCuenta;
import com.norlezo.ventas.model.entity.Pago;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.rest.SMRestServices;
import com.norlezo.ventas.utils.Constantes;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ClientePedidoPagoBancoActivity extends BaseCameraActivity implements View.OnClickListener {

    private EditText mEdtFecha;
    private EditText mEdtMonto;
    private EditText mEdtCotizacion;
    private EditText mEdtNotas;
    private Spinner mSpnCurrency;
    private Spinner mSpnCuenta;
    private Button mBtnConfirm;
    /**
     * Shows the absolute path of the attached receipt file; the upload buttons hide and clear it
     * before a new pick.
     */
    private TextView mPdfFileName;
    private TextView mCuentaLayout;
    private TextView mMontoLayout;
    private TextView mCotizacionLayout;
    private TextView mUploadPdfLayout;
    private TextView mTxtCotizacionTotal;
    private Calendar mCalendar = Calendar.getInstance();
    private ImageView mBtnUploadImage;
    private ImageView mBtnUploadPDF;
    private ImageView mBtnUploadSc;

    private Pago mPago;
    private Uri mUri;

    /**
     * Spinner labels of the form "bank account", with the localized "seleccione" placeholder at
     * index 0; null when the config lists no bank accounts.
     */
    private List<String> mCuentas;
    /**
     * Maps each spinner label to the bare account number, which is what the request's "cuenta"
     * field carries; the placeholder has no entry.
     */
    private HashMap<String, String> mCuentasMap;

    /**
     * Local copy of the attached receipt; validate requires it and sendPayment base64-encodes it
     * into the request.
     */
    private File mFile;
    private Pedido mPedido;

    private PDFView mPdfViewer;
    private FrameLayout mFrameViewer;
    private ProgressBar mProgressLoader;

    /**
     * Upper limit in bytes for mFile, checked in validate; 2097152 equals 2 × 1024 × 1024.
     */
    long maxSizeInBytes = 2097152;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cliente_pagos_banco);
        setupNavigationDrawer();
        // shouldLogin returning true means this screen will not be set up further, so nothing
        // below runs.
        if (shouldLogin()) return;
        mPedido = getIntent().getParcelableExtra("ORDER");
        if (mPedido == null) finish();


        mEdtFecha = (EditText) findViewById(R.id.edtFecha);
        mEdtMonto = (EditText) findViewById(R.id.edtMonto);
        mEdtCotizacion = (EditText) findViewById(R.id.edtCotizacion);
        mEdtNotas = (EditText) findViewById(R.id.edtNotas);

        mSpnCurrency = (Spinner) findViewById(R.id.spnCurrency);
        mSpnCuenta = (Spinner) findViewById(R.id.spnCuenta);

        mCuentaLayout = (TextView) findViewById(R.id.cuentaLayout);
        mMontoLayout = (TextView) findViewById(R.id.montoLayout);
        mCotizacionLayout = (TextView) findViewById(R.id.cotizacionLayout);
        mUploadPdfLayout = (TextView) findViewById(R.id.uploadPdfLayout);

        mTxtCotizacionTotal = (TextView) findViewById(R.id.txtCotizacionTotal);

        mBtnConfirm = (Button) findViewById(R.id.btnConfirm);

        mPdfFileName = (TextView) findViewById(R.id.pdfFileName);

        mBtnUploadPDF = (ImageView) findViewById(R.id.btnUploadPDF);
        mBtnUploadImage = (ImageView) findViewById(R.id.btnUploadImage);
        mBtnUploadSc = (ImageView) findViewById(R.id.btnUploadCs);

        mPdfViewer = (PDFView) findViewById(R.id.pdfViewer);
        mFrameViewer = (FrameLayout) findViewById(R.id.frame_viewer);
        mProgressLoader = (ProgressBar) findViewById(R.id.progressLoader);

        mBtnUploadImage.setOnClickListener(this);
        mBtnUploadPDF.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
        mBtnUploadSc.setOnClickListener(this);

        // KEY_PAYMENT and KEY_PDF_URI are optional; when the payment is absent the form starts
        // blank with today's date.
        mPago = getIntent().getParcelableExtra("KEY_PAYMENT");

        mUri = getIntent().getParcelableExtra("KEY_PDF_URI");

        // Must run before showDetails, because showDetails selects spinner entries that only exist
        // once buildSpinners has set the adapters, and the watchers installed here reformat the
        // values showDetails writes.
        initialize();

        // The PDF extra is loaded only inside showDetails, so a URI sent without a payment is
        // ignored.
        if (mPago != null) {
            showDetails();
        }
    }

    /**
     * Wires the date picker, the currency switch and the two formatting watchers; it also seeds
     * the exchange rate and today's date before those watchers are attached.
     */
    private void initialize() {
        buildSpinners();
        mPhotoType = Constantes.EMPTY;
        mEdtCotizacion.setText(getQuotation());
        mEdtFecha.setText(StringHelper.today());

        // The picked date is stored in mCalendar so the next picker opens on it, and
        // updatePaymentDate writes it to the field.
        DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, monthOfYear);
            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updatePaymentDate();
        };

        mEdtFecha.setOnClickListener((view -> {
            new DatePickerDialog(this, date, mCalendar.get(Calendar.YEAR),
                    mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH)).show();
        }));

        mSpnCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Position 0 is the only currency whose rate is editable; every other entry pins
                // the rate to "1,00" and locks the field, so the total equals the amount.
                if (position == 0) {
                    mEdtCotizacion.setEnabled(true);
                    mEdtCotizacion.setText(getQuotation());
                } else {
                    mEdtCotizacion.setText("1,00");
                    mEdtCotizacion.setEnabled(false);
                }
                calculateQuotation();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Typed digits are reformatted as an amount with two decimals, "." grouping and "," decimals
        mEdtMonto.addTextChangedListener(new TextWatcher() {
            // Last text this watcher wrote itself; comparing against it stops the setText below
            // from reformatting its own output in an endless loop.
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Every character typed is treated as a digit of the amount in hundredths: "123456"
            // strips to 123456, divides to 1234.56, Locale.CANADA prints "$1,234.56", and the
            // three swaps through "%" turn the separators around to "1.234,56".
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An emptied field is refilled with "0,00"; that setText re-enters this method
                // with the listener still attached, and the nested call formats it normally.
                if (StringHelper.isEmpty(mEdtMonto.getText().toString())) {
                    mEdtMonto.setText("0,00");
                    return;
                }
                if (!s.toString().equals(current)) {
                    // The listener is detached while the formatted text is written back, and
                    // re-attached afterwards, so the write does not trigger another pass.
                    mEdtMonto.removeTextChangedListener(this);
                    String cleanString = s.toString().replaceAll("[$,.\\s]", "");
                    double parsed = Double.parseDouble(cleanString);
                    String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100));
                    formatted = formatted.replace("$", "");
                    formatted = formatted.replace("€", "");
                    formatted = formatted.replace(",", "%");
                    formatted = formatted.replace(".", ",");
                    formatted = formatted.replace("%", ".");
                    current = formatted;
                    mEdtMonto.setText(current);
                    // The cursor is moved to the end so further typing keeps appending digits on
                    // the right.
                    mEdtMonto.setSelection(current.length());
                    mEdtMonto.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Recomputes the converted total on every change, including the watcher's own
                // rewrites.
                calculateQuotation();
            }
        });

        mEdtCotizacion.addTextChangedListener(new TextWatcher() {
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An emptied rate field is refilled with the dollar value from the home data,
                // which the nested call then runs through the same reformatting.
                if (StringHelper.isEmpty(mEdtCotizacion.getText().toString())) {
                    mEdtCotizacion.setText(UserController.getInstance().getHome().getDolar());
                    return;
                }
                // "1,00" is left untouched, so the fixed rate set by the currency switch keeps its
                // exact text.
                if (!s.toString().equals(current) && s.toString().compareTo("1,00") != 0) {
                    mEdtCotizacion.removeTextChangedListener(this);
                    String cleanString = s.toString().replaceAll("[$,.\\s]", "");
                    double parsed = Double.parseDouble(cleanString);
                    String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100));
                    formatted = formatted.replace("$", "");
                    formatted = formatted.replace("€", "");
                    formatted = formatted.replace(",", "%");
                    formatted = formatted.replace(".", ",");
                    formatted = formatted.replace("%", ".");
                    current = formatted;
                    mEdtCotizacion.setText(current);
                    mEdtCotizacion.setSelection(current.length());
                    mEdtCotizacion.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A zero rate shows a zero total directly instead of calling calculateQuotation,
                // which would divide by zero.
                if (mEdtCotizacion.getText().toString().compareTo("0,00") == 0) {
                    mTxtCotizacionTotal.setText("0,00");
                } else {
                    calculateQuotation();
                }
            }
        });
    }

    /**
     * Copies an existing payment into the form; the amount and rate go through
     * StringHelper.formatAmount and then through the watchers installed by initialize.
     */
    private void showDetails() {

        mEdtFecha.setText(mPago.getFecha_pago());
        mEdtMonto.setText(StringHelper.formatAmount(mPago.getMonto()));
        mEdtCotizacion.setText(StringHelper.formatAmount(mPago.getCotizacion_dolar()));
        mEdtNotas.setText(mPago.getNotas());

        setSelectionSprinner(mSpnCurrency, R.array.currency_type_array, mPago.getMoneda());
        // The account is matched against the "bank account" labels built by buildSpinners, so a
        // stored account only gets selected when it still appears in the config.
        setSelectionSprinner(mSpnCuenta, mCuentas, mPago.getCuenta(), android.R.layout.simple_spinner_dropdown_item, R.layout.simple_spinner_item);

        if (mUri != null) loadPdfFromUri();

    }

    /**
     * Copies the picked PDF's content into a local "factura" .pdf file so that validate can check
     * its size and sendPayment can encode it, then shows it in the embedded viewer.
     */
    private void loadPdfFromUri() {
        try {

            if (mUri != null) {

                InputStream inputStream = getContentResolver().openInputStream(mUri);

                mFile = ResourcesHelper.copyFile(ClientePedidoPagoBancoActivity.this, inputStream, "factura", ".pdf");

                if (mFile != null) {

                    mPdfFileName.setVisibility(View.VISIBLE);
                    mPdfFileName.setText(getString(R.string.selected_file) + mFile.getAbsolutePath());
                    mPdfViewer.fromFile(mFile);
                    mPdfViewer.show();
                    mPdfViewer.setVisibility(View.VISIBLE);
                    mFrameViewer.setVisibility(View.VISIBLE);
                    mProgressLoader.setVisibility(View.GONE);
                }
            }

        } catch (Exception exception) {
            // Any failure, such as an unreadable URI, leaves mFile unchanged and only shows an
            // error toast.
            runOnUiThread(() ->
                    DialogHelper.showTopToast(this, getString(R.string.no_load_pdf), AlertType.ErrorType.getValue()));
        }
    }

    /**
     * Writes the date chosen in the picker as yyyy-MM-dd, the same text that buildPayment later
     * puts into the payment's date.
     */
    private void updatePaymentDate() {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        mEdtFecha.setText(sdf.format(mCalendar.getTime()));
    }

    /**
     * Uses mCotizacionDolar when it is set and otherwise falls back to the dollar value in the
     * cached config; either way the result is passed through StringHelper.formatAmount.
     */
    private String getQuotation() {
        String quotation = mCotizacionDolar;
        if (StringHelper.isEmpty(quotation))
            quotation = UserController.getInstance().getConfig().getConfig().getDolar();
        return StringHelper.formatAmount(quotation);
    }

    /**
     * Does nothing while either field is empty or the amount is "0,00", so the last total stays on
     * screen.
     */
    private void calculateQuotation() {
        if (mEdtMonto != null && mEdtCotizacion != null && !StringHelper.isEmpty(mEdtMonto.getText().toString()) &&
                !StringHelper.isEmpty(mEdtCotizacion.getText().toString()) && mEdtMonto.getText().toString().compareTo("0,00") != 0) {
            // Converts display text to a double by dropping spaces and "." groupings and turning
            // "," into a decimal point: "1.234,56" becomes 1234.56; with a rate of "350,00" the
            // total is 1234.56 / 350 ≈ 3.527.
            double monto = Double.valueOf(mEdtMonto.getText().toString().replace(" ", "").replace(".", "").replace(",", "."));
            double cotizacion = Double.valueOf(mEdtCotizacion.getText().toString().replace(" ", "").replace(".", "").replace(",", "."));
            double total = monto / cotizacion;
            mTxtCotizacionTotal.setText(StringHelper.formatAmount(String.valueOf(total)));
        }
    }

    /**
     * The account spinner gets an adapter only when the config lists at least one bank account;
     * the currency spinner always gets its entries from R.array.currency_type_array.
     */
    private void buildSpinners() {
        ConfigResponse response = UserController.getInstance().getConfig();
        if (response != null && response.getBancos_cuentas() != null && response.getBancos_cuentas().size() > 0) {
            mCuentas = new ArrayList<>();
            mCuentasMap = new HashMap<>();
            mCuentas.add(getString(R.string.seleccione));
            for (BancosCuenta cuenta : response.getBancos_cuentas()) {
                String _cuenta = cuenta.getBanco() + " " + cuenta.getCuenta();
                mCuentas.add(_cuenta);
                // Two config entries with the same bank and account text share one label, and the
                // later one overwrites the map entry.
                mCuentasMap.put(_cuenta, cuenta.getCuenta());
            }
            ArrayAdapter<String> _adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, mCuentas);
            _adapter.setDropDownViewResource(R.layout.simple_spinner_item);
            mSpnCuenta.setAdapter(_adapter);
        }
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.currency_type_array, R.layout.item_spinner_media);
        adapter.setDropDownViewResource(R.layout.simple_spinner_item);
        mSpnCurrency.setAdapter(adapter);
    }

    /**
     * Checks every field even after one has failed, so all error labels appear together, then
     * shows a single summary toast if anything failed.
     */
    private boolean validate() {
        boolean isValid = true;
        // The placeholder entry counts as no selection, as does a spinner with no adapter.
        if (mSpnCuenta != null && mSpnCuenta.getSelectedItem() != null &&
                !StringHelper.isEmpty(mSpnCuenta.getSelectedItem().toString()) &&
                mSpnCuenta.getSelectedItem().toString().compareTo(getString(R.string.seleccione)) != 0) {
            hideError(mCuentaLayout);
        } else {
            isValid = false;
            showError(mCuentaLayout, getString(R.string.empty_account));
        }
        if (mEdtMonto != null && !StringHelper.isEmpty(mEdtMonto.getText().toString()) &&
                Double.valueOf(mEdtMonto.getText().toString().replace(".", "").replace(",", ".")) != 0) {
            hideError(mMontoLayout);
        } else {
            isValid = false;
            showError(mMontoLayout, getString(R.string.empty_monto));
        }
        if (mEdtCotizacion != null && !StringHelper.isEmpty(mEdtCotizacion.getText().toString()) &&
                Double.valueOf(mEdtCotizacion.getText().toString().replace(".", "").replace(",", ".")) != 0) {
            hideError(mCotizacionLayout);
        } else {
            isValid = false;
            showError(mCotizacionLayout, getString(R.string.empty_cotizacion));
        }

        // A missing file and a file above maxSizeInBytes both block sending; the size case also
        // shows its own long toast besides the label error.
        if (mFile == null) {
            isValid = false;
            showError(mUploadPdfLayout, getString(R.string.empty_file));
        } else if (mFile.length() > maxSizeInBytes) {
            isValid = false;
            DialogHelper.showLongTopToast(this, getString(R.string.max_bytes_pdf), AlertType.ErrorType.getValue());
            showError(mUploadPdfLayout, getString(R.string.max_bytes_pdf));
        }else {
            hideError(mUploadPdfLayout);
        }

        if (!isValid) DialogHelper.showLongTopToast(this, getString(R.string.empty_some_field), AlertType.ErrorType.getValue());
        return isValid;
    }

    /**
     * Reuses the payment passed in through the intent when there is one, so its fields are
     * overwritten in place rather than copied.
     */
    private Pago buildPayment() {
        if (mPago == null) mPago = new Pago();
        if (!StringHelper.isEmpty(mSpnCurrency.getSelectedItem().toString()))
            mPago.setMoneda(mSpnCurrency.getSelectedItem().toString());
        // The amount is stored with the decimal point normalized ("1.234,56" becomes "1234.56"),
        // while the rate below is stored exactly as displayed.
        if (!StringHelper.isEmpty(mEdtMonto.getText().toString().replace(".", "").replace(",", ".")))
            mPago.setMonto(mEdtMonto.getText().toString().replace(".", "").replace(",", "."));
        if (!StringHelper.isEmpty(mEdtCotizacion.getText().toString()))
            mPago.setCotizacion_dolar(mEdtCotizacion.getText().toString());
        if (!StringHelper.isEmpty(mPedido.getCuit()))
            mPago.setCuit(mPedido.getCuit());
        if (!StringHelper.isEmpty(String.valueOf(mPedido.getId())))
            mPago.setPedido_id(String.valueOf(mPedido.getId()));
        if (!StringHelper.isEmpty(mEdtFecha.getText().toString()))
            mPago.setFecha_pago(mEdtFecha.getText().toString());
        // Notes are always set, as an empty string when the field is blank, so the "notas" form
        // part is never built from a null.
        if (!StringHelper.isEmpty(mEdtNotas.getText().toString()))
            mPago.setNotas(mEdtNotas.getText().toString());
        else
            mPago.setNotas("");
        // Only a label that maps to a non-empty account number is stored, so the placeholder never
        // becomes the payment's account.
        if (!StringHelper.isEmpty(mCuentasMap.get(mSpnCuenta.getSelectedItem().toString())))
            mPago.setCuenta(mSpnCuenta.getSelectedItem().toString());
        return mPago;
    }

    /**
     * Copies the description into the full-description field, returns the payment under
     * KEY_PAYMENT with RESULT_OK, and closes the screen.
     */
    private void returnToDetails(Pago pago) {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        pago.setDescipcion_completa(pago.getDescripcion());
        b.putParcelable("KEY_PAYMENT", pago);
        intent.putExtras(b);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Builds a multipart form from the payment plus the stored hash and database preferences, and
     * posts it asynchronously; each failure path offers a retry dialog that calls this method
     * again with the same payment.
     */
    public void sendPayment(Pago pago) {
        try {
            ProgressDialog loading = ProgressDialog.show(this, getString(R.string.sending_payment), getString(R.string.aguarde, ""), true, true);
            loading.setCancelable(false);
            // The "banco" field is the label's text before its first space, so a bank name
            // containing spaces is cut at its first word.
            String _banco = pago.getCuenta().split(" ")[0];
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("usuario", mUser.usuario)
                    .addFormDataPart("sistema", "ventas")
                    .addFormDataPart("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"))
                    .addFormDataPart("database", StorageHelper.getInstance().getPreferences("database"))
                    .addFormDataPart("cuit", pago.getCuit())
                    .addFormDataPart("pedido_id", pago.getPedido_id())
                    .addFormDataPart("fecha", pago.getFecha_pago())
                    .addFormDataPart("moneda", pago.getMoneda())
                    .addFormDataPart("monto", pago.getMonto())
                    .addFormDataPart("cotizacion_dolar", pago.getCotizacion_dolar())
                    .addFormDataPart("notas", pago.getNotas())
                    .addFormDataPart("banco", _banco)
                    .addFormDataPart("cuenta", mCuentasMap.get(pago.getCuenta()));

            // The receipt travels as a base64 string in the "comprobante" field, with "base64" set
            // to "1" alongside it.
            if (mFile != null && !StringHelper.isEmpty(mFile.getName())) {
                builder.addFormDataPart("base64", "1")
                        .addFormDataPart("comprobante", ResourcesHelper.uriToBase64(Uri.fromFile(mFile), getContentResolver(),false));

            }

            RequestBody requestBody = builder.build();

            Request request = new Request.Builder()
                    .url(Service.getWSApi() + Service.WS_PEDIDO_PAGO_BANCO_AGREGAR)
                    .post(requestBody)
                    .build();

            // The OkHttp callbacks run on a background thread, which is why every dialog and toast
            // below is posted through runOnUiThread.
            SMRestServices.getUnsafeOkHttpClient().newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException exception) {
                    onSendPurchaseFailed(exception, loading, pago);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    Log.e("ERROR", "onResponse: " + response.message());
                    loading.dismiss();
                    int statusCode = response.code();
                    // Any status other than 200 dismisses the progress dialog and offers a retry,
                    // without reading the body.
                    if (response != null && statusCode != 200) {
                        runOnUiThread(() -> DialogHelper.reintentar(ClientePedidoPagoBancoActivity.this, view -> sendPayment(pago)));
                    } else {
                        try {
                            if (response.body() != null) {
                                // peekBody reads at most 1000000 bytes of the response, and a
                                // longer body is cut at that size before Gson parses it.
                                String responseBody = response.peekBody(1000000L).string();
                                if (!StringHelper.isEmpty(responseBody)) {
                                    Gson gson = new Gson();
                                    PedidoPagoCajaAgregarResponse agregarResponse = gson.fromJson(responseBody, PedidoPagoCajaAgregarResponse.class);
                                    // Success needs a parsed payment object in the response; that
                                    // returned payment, not the one that was sent, is what goes
                                    // back to the caller.
                                    if (agregarResponse != null && agregarResponse.getPago() != null) {
                                        runOnUiThread(() ->
                                                DialogHelper.showTopToast(ClientePedidoPagoBancoActivity.this, getString(R.string.payment_ok), AlertType.SuccessType.getValue())
                                        );
                                        returnToDetails(agregarResponse.getPago());
                                        loading.dismiss();
                                        finish();
                                    } else {
                                        // When the response carries no payment, its error text is
                                        // shown, or a generic "process not complete" message when
                                        // it has none.
                                        runOnUiThread(() -> {
                                            String _message = agregarResponse != null ? agregarResponse.getError() : null;
                                            if (StringHelper.isEmpty(_message))
                                                _message = getString(R.string.process_no_complete);
                                            DialogHelper.showTopToast(ClientePedidoPagoBancoActivity.this, _message, AlertType.ErrorType.getValue());
                                        });
                                    }
                                }
                            }
                        } catch (Exception e) {
                            onSendPurchaseFailed(e, loading, pago);
                        }
                    }
                }
            });

        } catch (Exception ignored) {

        }
    }

    /**
     * Shared by network failures and response-handling exceptions; the exception itself is not
     * shown, only the retry dialog.
     */
    private void onSendPurchaseFailed(final Exception e, ProgressDialog loading, Pago pago) {
        loading.dismiss();
        runOnUiThread(() -> DialogHelper.reintentar(this, view -> sendPayment(pago)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These three request codes come from the PDF picker, the image picker and the scanner;
        // the crop result is handled in the separate branch below.
        if (requestCode == Constantes.REQUEST_CODE || requestCode == Constantes.ACTION_OPEN_PDF || requestCode == Constantes.REQUEST_SCAN_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                Uri imageUri = null;
                try {
                    // Some sources return the file under an "IMAGE" extra and others as the intent
                    // data, so the extra is tried first and the data is the fallback.
                    imageUri = (Uri) data.getExtras().getParcelable("IMAGE");
                } catch (Exception ignored) {

                }
                if (imageUri == null) imageUri = data.getData();
                try {
                    InputStream inputStream = null;
                    // A bitmap already held in mCurrentBitmap takes priority and is turned into a
                    // PDF directly, ignoring the URI.
                    if (mCurrentBitmap != null) {
                        mFile = ResourcesHelper.createPdfFromImage(getApplicationContext(), mCurrentBitmap);
                    } else {
                        // When the URI decodes to a bitmap it is compressed to a 500 target before
                        // being copied; when it does not decode, as with a real PDF, the raw
                        // stream is copied instead.
                        Bitmap mtempBitmap = ResourcesHelper.getBitmapFromUri(this, imageUri);
                        if (mtempBitmap != null) {
                            mtempBitmap = ResourcesHelper.compressBitmapInKb(mtempBitmap, 500L);
                            inputStream = ResourcesHelper.bitmap2InputStream(mtempBitmap);
                        } else {
                            inputStream = getContentResolver().openInputStream(imageUri);
                        }

                        if (inputStream != null) {
                            mFile = ResourcesHelper.copyFile(this, inputStream, "factura", ".pdf");
                        }
                    }

                    mPdfFileName.setVisibility(View.VISIBLE);
                    mPdfFileName.setText(getString(R.string.selected_file) + mFile.getAbsolutePath());
                    hideError(mUploadPdfLayout);
                    // After a PDF-picker result that has a URI, UCrop is opened on that URI with a
                    // timestamped "Cheque_" JPEG target in the public Pictures directory; its
                    // result comes back as UCrop.REQUEST_CROP.
                    if (requestCode == Constantes.ACTION_OPEN_PDF && imageUri != null) {
                        File publicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        File croppedImageFile = new File(publicDir, "Cheque_" + System.currentTimeMillis() + ".jpg");
                        UCrop.Options options = new UCrop.Options();
                        options.setShowCropFrame(true);
                        options.setFreeStyleCropEnabled(true);
                        options.setToolbarTitle(getString(R.string.item_client_payment_transference));
                        UCrop.of(imageUri, Uri.fromFile(croppedImageFile))
                                .withOptions(options)
                                .start(this);
                    }
                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    runOnUiThread(() -> DialogHelper.showTopToast(this, getString(R.string.no_load_pdf), AlertType.ErrorType.getValue()));
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            try {
                // The cropped image is compressed, kept in mCurrentBitmap and rebuilt into a PDF,
                // so the crop replaces the file chosen before.
                final Uri resultUri = UCrop.getOutput(data);
                Bitmap mtempBitmap = ResourcesHelper.getBitmapFromUri(this, resultUri);
                InputStream inputStream = null;
                if (mtempBitmap != null) {
                    mtempBitmap = ResourcesHelper.compressBitmapInKb(mtempBitmap, 500L);
                    inputStream = ResourcesHelper.bitmap2InputStream(mtempBitmap);
                    mCurrentBitmap = mtempBitmap;
                } else {
                    inputStream = getContentResolver().openInputStream(resultUri);
                }
                mFile = ResourcesHelper.createPdfFromImage(getApplicationContext(), mCurrentBitmap);
                mPdfFileName.setVisibility(View.VISIBLE);
                mPdfFileName.setText(getString(R.string.selected_file) + mFile.getAbsolutePath());
            } catch (Exception e) {
                runOnUiThread(() -> DialogHelper.showTopToast(this, getString(R.string.no_load_pdf) + "\n" + e.getMessage(), AlertType.ErrorType.getValue()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnUploadPDF:
                // Clears the old file name before the picker opens; mFile itself keeps the
                // previous file until a new result arrives.
                mPdfFileName.setText(Constantes.EMPTY);
                mPdfFileName.setVisibility(View.GONE);
                loadPDF();
                break;
            case R.id.btnUploadImage:
                mPdfFileName.setText(Constantes.EMPTY);
                mPdfFileName.setVisibility(View.GONE);
                loadImage();
                break;
            case R.id.btnUploadCs:
                // The current form is built into mPago first, then the payment, the order and the
                // scanner's origin marker are saved as JSON in preferences under the same keys
                // used for the intent extras.
                buildPayment();
                StorageHelper.getInstance().putPreferences("KEY_PAYMENT", new Gson().toJson(mPago));
                StorageHelper.getInstance().putPreferences("ORDER", new Gson().toJson(mPedido));
                StorageHelper.getInstance().putPreferences("KEY_CAM_SCANNER_FROM", "KEY_CAM_SCANNER_FROM_PAGOBANCO");
                launchCamScanner(this);
                break;
            case R.id.btnConfirm:
                // Nothing is sent unless every check in validate passes.
                if (validate()) sendPayment(buildPayment());
                break;
        }
    }
}
