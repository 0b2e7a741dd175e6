/*
 * Collects a payment against an order and posts it, with a proof document, to the sales web
 * service. onCreate reads the order, and optionally an existing payment and a PDF uri, from the
 * intent. initialize then wires a date picker, a currency spinner and two text watchers that keep
 * the amount and quotation formatted and recompute amount divided by quotation. The proof arrives
 * through onActivityResult as a picked file, an image converted to PDF, or a cropped image, and is
 * held in mFile. Confirming runs validate, buildPayment and sendPayment, whose success path hands
 * the server's payment back to the caller through returnToDetails.
 */
package com.norlezo.ventas.activities;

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
import com.norlezo.ventas.api.response.PedidoPagoCajaAgregarResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.UserController;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Extends BaseCameraActivity, whose mCurrentBitmap, mCotizacionDolar, mPhotoType and mUser fields
 * are read and written here, and handles clicks for all four action views itself.
 */
public class ClientePedidoPagoFinancieraActivity extends BaseCameraActivity implements View.OnClickListener {

    /**
     * Order the payment belongs to; buildPayment copies its cuit and id into the payment, so it
     * must be set before confirming.
     */
    private Pedido mPedido;
    /**
     * Holds the date chosen in the picker and seeds the picker's initial year, month and day on
     * each open.
     */
    private Calendar mCalendar = Calendar.getInstance();
    private EditText mEdtFecha, mEdtMonto, mEdtCotizacion, mEdtNotas;
    private TextView mCotizacionLayout, mMontoLayout, mCuentaLayout, mUploadPdfLayout;
    private Button mBtnConfirm;
    private List<String> mCuentas;
    private HashMap<String, String> mCuentasMap;
    private TextView mTxtCotizacionTotal;
    private Spinner mSpnCurrency;
    private TextView mPdfFileName;
    /**
     * Proof document that validate requires and sendPayment sends base64-encoded; every path that
     * loads a file, image or crop replaces it.
     */
    private File mFile;
    private ImageView mBtnUploadPDF, mBtnUploadImage, mBtnUploadSc;
    /**
     * Upper bound checked in validate: 1024 * 1024 * 2 = 2,097,152 bytes.
     */
    long maxSizeInBytes = 1024 * 1024 * 2; // 2 MB
    /**
     * PDF uri passed in the intent under KEY_PDF_URI, loaded only when an existing payment is also
     * present.
     */
    private Uri mUri;
    /**
     * Payment being edited when passed in under KEY_PAYMENT; otherwise buildPayment creates it on
     * first use and later calls reuse the same object.
     */
    private Pago mPago;
    private FrameLayout mFrameViewer;
    private PDFView mPdfViewer;
    private ProgressBar mProgressLoader;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cliente_pagos_financiera);
        setupNavigationDrawer();

        // The login check runs after the layout and drawer are set, so the screen is already
        // inflated when it returns early.
        if (shouldLogin())
            return;

        mPedido = getIntent().getParcelableExtra("ORDER");
        if (mPedido == null) finish();


        mEdtFecha = findViewById(R.id.edtFecha);
        mEdtMonto = findViewById(R.id.edtMonto);
        mEdtCotizacion = findViewById(R.id.edtCotizacion);
        mEdtNotas = findViewById(R.id.edtNotas);
        mSpnCurrency = findViewById(R.id.spnCurrency);
        mCuentaLayout = findViewById(R.id.cuentaLayout);
        mMontoLayout = findViewById(R.id.montoLayout);
        mCotizacionLayout = findViewById(R.id.cotizacionLayout);
        mUploadPdfLayout = findViewById(R.id.uploadPdfLayout);
        mTxtCotizacionTotal = findViewById(R.id.txtCotizacionTotal);
        mBtnConfirm = findViewById(R.id.btnConfirm);
        mPdfFileName = findViewById(R.id.pdfFileName);

        mBtnUploadPDF = findViewById(R.id.btnUploadPDF);
        mBtnUploadImage = findViewById(R.id.btnUploadImage);
        mBtnUploadSc = findViewById(R.id.btnUploadCs);

        mPdfViewer = findViewById(R.id.pdfViewer);
        mFrameViewer = findViewById(R.id.frame_viewer);
        mProgressLoader = findViewById(R.id.progressLoader);

        mBtnUploadImage.setOnClickListener(this);
        mBtnUploadPDF.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
        mBtnUploadSc.setOnClickListener(this);

        // Both extras are optional; together they switch the screen into showing an existing
        // payment and its PDF.
        mPago = getIntent().getParcelableExtra("KEY_PAYMENT");
        mUri = getIntent().getParcelableExtra("KEY_PDF_URI");

        // initialize must run before showDetails, because showDetails writes into fields whose
        // watchers and spinner listener are attached here and reformat those values.
        initialize();
        if (mPago != null) showDetails();
    }

    private void initialize() {

        // The adapter is set before the selection listener is added, and initialize clears
        // mPhotoType to the empty constant.
        buildSpinners();
        mPhotoType = Constantes.EMPTY;

        mEdtCotizacion.setText(getQuotation());
        mEdtFecha.setText(StringHelper.today());

        // The picker writes into mCalendar, so reopening the dialog starts from the last chosen
        // date.
        DatePickerDialog.OnDateSetListener datePicker = (view, year, monthOfYear, dayOfMonth) -> {
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, monthOfYear);
            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updatePaymentDate();
        };


        mEdtFecha.setOnClickListener(v -> new DatePickerDialog(ClientePedidoPagoFinancieraActivity.this, datePicker,
                mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH)
        ).show());

        mSpnCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner position 0 keeps the quotation editable and refills it from
                // getQuotation; any other position fixes it at "1,00" and locks it, so the total
                // equals the amount.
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
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mEdtMonto.addTextChangedListener(new TextWatcher() {
            // Last text this watcher produced; comparing against it stops the watcher from
            // reformatting its own output.
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Emptying the field resets it to "0,00"; because the watcher is still attached,
                // that setText re-enters onTextChanged and is formatted like any other input.
                if (StringHelper.isEmpty(mEdtMonto.getText().toString())) {
                    mEdtMonto.setText("0,00");
                    return;
                }

                if (!s.toString().equals(current)) {
                    // The watcher is detached while it rewrites the text, since setText would
                    // otherwise call it again with the text it just set.
                    mEdtMonto.removeTextChangedListener(this);

                    // Reformat the digits as an amount with "." for thousands and "," for decimals
                    String cleanString = s.toString().replaceAll("[$,.\\s]", "");
                    // All separators are stripped and the digits read as cents, for example typing
                    // 1, 2, 3, 4, 5, 6 gives "123456", 1234.56, "$1,234.56" in the Canadian
                    // format, then "1.234,56" after swapping "," and "." through a "%"
                    // placeholder.
                    double parsed = Double.parseDouble(cleanString);
                    String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100))
                            .replace("$", "")
                            .replace("€", "")
                            .replace(",", "%")
                            .replace(".", ",")
                            .replace("%", ".");

                    current = formatted;
                    mEdtMonto.setText(formatted);
                    // Putting the cursor at the end keeps new digits appended, so each keystroke
                    // shifts the cents left.
                    mEdtMonto.setSelection(formatted.length());
                    mEdtMonto.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes the total after every change, including the ones made by this
                // watcher.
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

               if (StringHelper.isEmpty(mEdtCotizacion.getText().toString())) {
                   // An emptied quotation is refilled with the dollar value from the user
                   // controller's home data instead of "0,00".
                   mEdtCotizacion.setText(UserController.getInstance().getHome().getDolar());
                   return;
               }

               // "1,00" is left untouched so the locked value set for non-first currencies is not
               // reformatted; other input gets the same cents-based formatting as the amount.
               if (!s.toString().equals(current) && s.toString().compareTo("1,00") != 0) {
                   mEdtCotizacion.removeTextChangedListener(this);

                   String cleanString = s.toString().replaceAll("[$,.\\s]", "");
                   double parsed = Double.parseDouble(cleanString);
                   String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100))
                           .replace("$", "")
                           .replace("€", "")
                           .replace(",", "%")
                           .replace(".", ",")
                           .replace("%", ".");

                   current = formatted;
                   mEdtCotizacion.setText(formatted);
                   mEdtCotizacion.setSelection(formatted.length());
                   mEdtCotizacion.addTextChangedListener(this);
               }
           }

           @Override
           public void afterTextChanged(Editable s) {
               // A zero quotation writes "0,00" as the total instead of dividing by it.
               if (mEdtCotizacion.getText().toString().compareTo("0,00") == 0) {
                   mTxtCotizacionTotal.setText("0,00");
               } else {
                   calculateQuotation();
               }
           }
       });
    }

    private void showDetails() {

        // Setting the amount and quotation texts triggers their watchers, which reformat the
        // values produced by StringHelper.formatAmount.
        mEdtFecha.setText(mPago.getFecha_pago());
        mEdtMonto.setText(StringHelper.formatAmount(mPago.getMonto()));
        mEdtCotizacion.setText(StringHelper.formatAmount(mPago.getCotizacion_dolar()));
        mEdtNotas.setText(mPago.getNotas());
        // Selecting the stored currency in the spinner runs the selection listener, which may
        // reset or lock the quotation just set above.
        setSelectionSprinner(mSpnCurrency, R.array.currency_type_array,  mPago.getMoneda());

        if(mUri != null) {
            loadPdfFromUri();
        }
    }

    /**
     * Copies the content behind mUri into a local "factura" .pdf file, keeps it as mFile and shows
     * its path and a preview; any failure shows a top toast on the UI thread.
     */
    private void loadPdfFromUri() {
        try {

            if (mUri != null) {
               InputStream mInputStream = getContentResolver().openInputStream(mUri);
               mFile = ResourcesHelper.copyFile(this, mInputStream, "factura", ".pdf");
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
        }catch (Exception e)  {
            runOnUiThread(() -> DialogHelper.showTopToast(ClientePedidoPagoFinancieraActivity.this, getString(R.string.no_load_pdf), AlertType.ErrorType.getValue()));
        }
    }

    private void updatePaymentDate() {
        // Pattern gives the year, zero-padded month and day joined by hyphens, matching what the
        // payment stores as its date.
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        mEdtFecha.setText(sdf.format(mCalendar.getTime()));
    }

    /**
     * Prefers the quotation already held in mCotizacionDolar and falls back to the dollar value in
     * the user's configuration, then formats it for display.
     */
    private String getQuotation() {
        String mCotizacion = this.mCotizacionDolar;
        if (StringHelper.isEmpty(mCotizacion)) {
            mCotizacion = UserController.getInstance().getConfig().getConfig().getDolar();
        }

        return StringHelper.formatAmount(mCotizacion);
    }

    /**
     * Turns both display texts back into plain numbers and shows amount divided by quotation, for
     * example "1.000,00" becomes "1000.00", "200,00" becomes "200.00", and the total shown is the
     * formatted 5.0.
     */
    private void calculateQuotation() {
        if (mEdtMonto == null || mEdtCotizacion == null)
            return;

        if (!StringHelper.isEmpty(mEdtMonto.getText().toString()) && !StringHelper.isEmpty(mEdtCotizacion.getText().toString())) {
            // When the amount is "0,00" nothing is written, so the total keeps its previous text.
            if (mEdtMonto.getText().toString().compareTo("0,00") != 0) {
                String importeStr = mEdtMonto.getText().toString().replace(" ", "").replace(".", "").replace(",", ".");
                String cotizacionStr = mEdtCotizacion.getText().toString().replace(" ", "").replace(".", "").replace(",", ".");
                double importe = Double.valueOf(importeStr);
                double cotizacion = Double.valueOf(cotizacionStr);

                double total = importe / cotizacion;
                mTxtCotizacionTotal.setText(StringHelper.formatAmount(String.valueOf(total)));
            }
        }
    }

    private void buildSpinners() {
        ArrayAdapter<CharSequence> dolares = ArrayAdapter.createFromResource(this, R.array.currency_type_array, R.layout.item_spinner_media);
        dolares.setDropDownViewResource(R.layout.simple_spinner_item);
        mSpnCurrency.setAdapter(dolares);
    }

    /**
     * Checks every rule before returning so each failing field shows its own error, then shows one
     * summary toast when any check failed.
     */
    private boolean validate() {

        boolean valor = true;

        // The amount must parse to a non-zero number after removing thousands dots and turning the
        // decimal comma into a dot, for example "1.234,56" is read as 1234.56.
        if (mEdtMonto == null || StringHelper.isEmpty(mEdtMonto.getText().toString()) || Double.valueOf(mEdtMonto.getText().toString().replace(".", "").replace(",", ".")) == 0) {
            showError(mMontoLayout, getString(R.string.empty_monto));
            valor = false;
        } else hideError(mMontoLayout);

        if (mEdtCotizacion == null || StringHelper.isEmpty(mEdtCotizacion.getText().toString()) || Double.valueOf(mEdtCotizacion.getText().toString().replace(".", "").replace(",", ".")) == 0) {
            showError(mCotizacionLayout, getString(R.string.empty_cotizacion));
            valor = false;
        } else hideError(mCotizacionLayout);

        if (mFile == null) {
            showError(mUploadPdfLayout, getString(R.string.empty_file));
            valor = false;
        } else if (mFile.length() > maxSizeInBytes) {
            DialogHelper.showLongTopToast(ClientePedidoPagoFinancieraActivity.this, getString(R.string.max_bytes_pdf), AlertType.ErrorType.getValue());
            showError(mUploadPdfLayout, getString(R.string.max_bytes_pdf));
            valor = false;
        } else hideError(mUploadPdfLayout);

        if (!valor)
            DialogHelper.showLongTopToast(ClientePedidoPagoFinancieraActivity.this, getString(R.string.empty_some_field), AlertType.ErrorType.getValue());

        return valor;
    }

    /**
     * Fills mPago from the form and the order, writing a field only when its source text is
     * non-empty, so a reused payment keeps old values for blank inputs, except notes, which are
     * cleared to "".
     */
    private Pago buildPayment() {

        if (mPago == null)
            mPago = new Pago();

        if (!StringHelper.isEmpty(mSpnCurrency.getSelectedItem().toString()))
            mPago.setMoneda(mSpnCurrency.getSelectedItem().toString());

        // The amount is stored in dot-decimal form without thousands separators, for example
        // "1.234,56" becomes "1234.56", while the quotation below keeps its displayed comma
        // format.
        if (!StringHelper.isEmpty(mEdtMonto.getText().toString().replace(".","").replace(",", ".")))
            mPago.setMonto(mEdtMonto.getText().toString().replace(".","").replace(",", "."));

        if (!StringHelper.isEmpty(mEdtCotizacion.getText().toString()))
            mPago.setCotizacion_dolar(mEdtCotizacion.getText().toString());

        if (!StringHelper.isEmpty(mPedido.getCuit()))
            mPago.setCuit(mPedido.getCuit());

        if (!StringHelper.isEmpty(String.valueOf(mPedido.getId())))
            mPago.setPedido_id(String.valueOf(mPedido.getId()));

        if (!StringHelper.isEmpty(mEdtFecha.getText().toString()))
            mPago.setFecha_pago(mEdtFecha.getText().toString());

        if (!StringHelper.isEmpty(mEdtNotas.getText().toString()))
            mPago.setNotas(mEdtNotas.getText().toString());
        else
            mPago.setNotas("");

        return mPago;
    }

    /**
     * Copies the payment's description into its full-description field, returns it under
     * KEY_PAYMENT with RESULT_OK and closes the screen.
     */
    private void returnToDetails(Pago pago) {

        Intent intent = new Intent();
        Bundle params = new Bundle();
        pago.setDescipcion_completa(pago.getDescripcion());
        params.putParcelable("KEY_PAYMENT", pago);
        intent.putExtras(params);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Posts the payment as a multipart form with user, system, session hash, database, the payment
     * fields and the proof; OkHttp runs the callbacks off the main thread, so every UI change in
     * them goes through runOnUiThread.
     */
    public void sendPayment(Pago payment) {

        try {

            ProgressDialog loading = ProgressDialog.show(this, getString(R.string.sending_payment), getString(R.string.aguarde, ""), true, true);
            // The dialog is made non-cancelable so it stays until a callback dismisses it.
            loading.setCancelable(false);

            MultipartBody.Builder requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("usuario", mUser.usuario)
                    .addFormDataPart("sistema", "ventas")
                    .addFormDataPart("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"))
                    .addFormDataPart("database", StorageHelper.getInstance().getPreferences("database"))
                    .addFormDataPart("cuit", payment.getCuit())
                    .addFormDataPart("pedido_id", payment.getPedido_id())
                    .addFormDataPart("fecha", payment.getFecha_pago())
                    .addFormDataPart("moneda", payment.getMoneda())
                    .addFormDataPart("monto", payment.getMonto())
                    .addFormDataPart("cotizacion_dolar", payment.getCotizacion_dolar())
                    .addFormDataPart("notas", payment.getNotas());

            // The proof travels as a base64 text part named comprobante, with a base64 flag set to
            // "1" next to it.
            if (mFile != null && !StringHelper.isEmpty(mFile.getName())) {
                requestBody.addFormDataPart("base64", "1");
                requestBody.addFormDataPart("comprobante", ResourcesHelper.uriToBase64(Uri.fromFile(mFile), getContentResolver(), false));
            }

            RequestBody finalRequestBody = requestBody.build();

            Request request = new Request.Builder()
                    .url(Service.getWSApi() + Service.WS_PEDIDO_PAGO_FINANCIERA_AGREGAR)
                    .post(finalRequestBody)
                    .build();

            logJsonRequest(request);
            OkHttpClient client = new OkHttpClient();
            // enqueue returns at once; the outcome arrives only in onFailure or onResponse.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    onSendPurchaseFailed(e, loading, payment);
                }

                @Override
                public void onResponse(Call call, Response response) {

                    Log.e("ERROR", "onResponse: " + response.message());
                    loading.dismiss();

                    // Any status other than 200 shows a retry dialog that resends the same payment
                    // object.
                    int statusCode = response.code();
                    if (response != null && statusCode != 200) {
                        runOnUiThread(() -> DialogHelper.reintentar(ClientePedidoPagoFinancieraActivity.this, view -> sendPayment(payment)));

                    } else {
                        try {
                            if (response.body() != null) {
                                // peekBody reads at most 1,000,000 bytes of the body as the JSON
                                // text.
                                String json = response.peekBody(1000000L).string();
                                if (!StringHelper.isEmpty(json)) {

                                    PedidoPagoCajaAgregarResponse resp = new Gson().fromJson(json, PedidoPagoCajaAgregarResponse.class);
                                    // Success means the parsed response carries a payment; it is
                                    // tagged with the financiera payment type before being
                                    // returned to the caller.
                                    if (resp != null && resp.getPago() != null) {
                                        runOnUiThread(() -> DialogHelper.showTopToast(ClientePedidoPagoFinancieraActivity.this,
                                                getString(R.string.payment_ok), AlertType.SuccessType.getValue()));

                                        resp.getPago().setTipo_pago(getResources().getString(R.string.financiera));
                                        returnToDetails(resp.getPago());
                                        loading.dismiss();
                                        finish();

                                    } else {
                                        // Without a payment, the server's error text is shown, or
                                        // a generic not-completed message when that text is empty.
                                        runOnUiThread(() -> {
                                            String errorString = resp.getError();
                                            String errorMessage = (StringHelper.isEmpty(errorString) ? getString(R.string.process_no_complete) : errorString);
                                            DialogHelper.showTopToast(ClientePedidoPagoFinancieraActivity.this, errorMessage, AlertType.ErrorType.getValue());
                                        });
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Parsing or handling failures fall into the same retry path as a
                            // network failure.
                            onSendPurchaseFailed(e, loading, payment);
                        }

                    }
                }
            });

        } catch (Exception e) {
            Log.e("ERROR sendPayment", "Error : " + e.getMessage());
        }
    }

    /**
     * Shared failure path: closes the progress dialog and offers a retry that calls sendPayment
     * again with the same payment.
     */
    private void onSendPurchaseFailed(Exception e, ProgressDialog loading, Pago payment) {
        loading.dismiss();
        runOnUiThread(() -> DialogHelper.reintentar(ClientePedidoPagoFinancieraActivity.this, view -> sendPayment(payment)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);

        // The three request codes cover picking a PDF, picking an image and scanning; the crop
        // result is handled in the branch further down.
        if(requestCode == Constantes.REQUEST_CODE || requestCode == Constantes.ACTION_OPEN_PDF || requestCode == Constantes.REQUEST_SCAN_IMAGE) {

            if (resultCode == RESULT_OK) {

                Uri uri = null;
                try {
                    // The scanner path may return its uri in an IMAGE extra; when that is missing
                    // or throws, the intent's data uri is used instead.
                    Bundle bundle = data.getExtras();
                    uri = bundle.getParcelable("IMAGE");
                } catch (Exception e) {
                }
                if (uri == null) {
                    uri = data.getData();
                }
                try {

                    // A bitmap already held by the base class wins and is turned into a PDF;
                    // otherwise the uri is read as a bitmap and compressed with a 500 argument, or
                    // copied as raw bytes when it is not an image.
                    if (mCurrentBitmap != null) {
                        mFile = ResourcesHelper.createPdfFromImage(getApplicationContext(), mCurrentBitmap);
                    } else {

                        InputStream mInputStream = null;
                        Bitmap mBitmap = ResourcesHelper.getBitmapFromUri(this, uri);
                        if (mBitmap != null) {
                            mInputStream = ResourcesHelper.bitmap2InputStream(ResourcesHelper.compressBitmapInKb(mBitmap, 500L));
                        } else {
                            mInputStream = getContentResolver().openInputStream(uri);
                        }
                        if (mInputStream != null)
                            mFile = ResourcesHelper.copyFile(this, mInputStream, "factura", ".pdf");
                    }

                    mPdfFileName.setVisibility(View.VISIBLE);
                    mPdfFileName.setText(getString(R.string.selected_file) + mFile.getAbsolutePath());
                    hideError(mUploadPdfLayout);

                    // After a PDF pick with a uri, the same uri is also opened in a free-style
                    // crop screen writing a timestamped jpg to the public pictures folder; its
                    // result comes back as UCrop.REQUEST_CROP.
                    if (requestCode == Constantes.ACTION_OPEN_PDF && uri != null) {

                        File fileCropped = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Cheque_" + System.currentTimeMillis() + ".jpg");
                        UCrop.Options options = new UCrop.Options();
                        options.setShowCropFrame(true);
                        options.setFreeStyleCropEnabled(true);
                        options.setToolbarTitle(getString(R.string.item_client_payment_financiera));
                        UCrop.of(uri, Uri.fromFile(fileCropped)).withOptions(options).start(this);
                    }
                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    runOnUiThread(() -> DialogHelper.showTopToast(ClientePedidoPagoFinancieraActivity.this, getString(R.string.no_load_pdf), AlertType.ErrorType.getValue()));
                }
            }

        } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {

            try {
                    // The cropped image is compressed, kept in mCurrentBitmap, and converted into
                    // the PDF that replaces mFile.
                    final Uri resultUri = UCrop.getOutput(data);
                    Bitmap srcBitmap = ResourcesHelper.getBitmapFromUri(this, resultUri);
                    if (srcBitmap != null) {
                        Bitmap bitmap = ResourcesHelper.compressBitmapInKb(srcBitmap, 500L);
                        InputStream mInputStreamCompressed = ResourcesHelper.bitmap2InputStream(bitmap);
                        mCurrentBitmap = bitmap;
                    } else {
                        InputStream mInputStream = getContentResolver().openInputStream(resultUri);
                    }

                    mFile = ResourcesHelper.createPdfFromImage(getApplicationContext(), mCurrentBitmap);
                    mPdfFileName.setVisibility(View.VISIBLE);
                    mPdfFileName.setText(getString(R.string.selected_file) + mFile.getAbsolutePath());

                } catch (Exception e) {
                    runOnUiThread(() -> DialogHelper.showTopToast(ClientePedidoPagoFinancieraActivity.this, getString(R.string.no_load_pdf)+"\n"+e.getMessage(), AlertType.ErrorType.getValue()));
                }
        }
    }

    @Override
    public void onClick(View v) {

        // Both upload buttons clear the shown file name before starting a new pick, so a stale
        // path is not displayed while choosing.
        switch (v.getId()) {
            case R.id.btnUploadPDF:
                mPdfFileName.setText(Constantes.EMPTY);
                mPdfFileName.setVisibility(View.GONE);
                loadPDF();
                break;
            case R.id.btnUploadImage:
                mPdfFileName.setText(Constantes.EMPTY);
                mPdfFileName.setVisibility(View.GONE);
                loadImage();
                break;
            case R.id.btnConfirm:
                // Nothing is sent unless every check in validate passes.
                if (validate())
                    sendPayment(buildPayment());
                break;
            case R.id.btnUploadCs:
                // Before leaving for the scanner, the current form is built into mPago and stored
                // with the order as JSON in preferences, together with a marker naming this screen
                // as the origin.
                buildPayment();
                StorageHelper.getInstance().putPreferences("KEY_PAYMENT", new Gson().toJson(mPago));
                StorageHelper.getInstance().putPreferences("ORDER", new Gson().toJson(mPedido));
                StorageHelper.getInstance().putPreferences("KEY_CAM_SCANNER_FROM", "KEY_CAM_SCANNER_FROM_FINANCIERA");
                launchCamScanner(ClientePedidoPagoFinancieraActivity.this);

        }

    }
}
