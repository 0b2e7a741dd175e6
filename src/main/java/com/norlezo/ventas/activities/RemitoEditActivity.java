/*
 * Edits an existing remito (issue date, point of sale, voucher type and number, amount and its
 * attached PDF) and posts the changes as a multipart form to the remito-modify web service.
 * onCreate reads the intent extras and views, then initialize wires the input formatters and date
 * picker, fills the form through showDetails and picks where the PDF comes from: the intent URI, a
 * file cached in AppController under "PREFIX_PDF_REMITODETALLEANDEDIT_" plus the remito id, or a
 * download. Confirm runs validate, then buildRemito copies the form into mRemito and sendRemito
 * uploads it. The flags onlyPdfChanged and pdfWasChanged decide whether the data fields, the PDF
 * or both are sent. On success the updated remito is handed back to the caller as the RESULT_OK
 * extra "KEY_REMITO".
 */
package com.norlezo.ventas.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pdfview.PDFView;
import com.norlezo.ventas.R;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.RemitoModificarResponse;
import com.norlezo.ventas.application.AppController;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Remito;
import com.norlezo.ventas.model.rest.SMRestServices;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.utils.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Screen state lives in the fields below. mRemito is read by showDetails, overwritten by
 * buildRemito and replaced by the server's copy after a successful update; mFile holds the most
 * recently loaded PDF, which is both uploaded and cached.
 */
public class RemitoEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the chosen issue date. showDetails seeds it from the remito, and the date picker opens
     * on it and writes back to it.
     */
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * The same yyyy-MM-dd pattern is used to show the date and, through buildRemito, to send it,
     * so the server receives exactly what the field displays.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private EditText mEdtCliente, mEdtCuit, mEdtOrderId, mEdtMonto, mEdtPuntoVenta, mEdtComprobante, mEdtFechaEmision;
    private Spinner mSpnTipoComprobante;
    private TextView mComprobanteLayout, mFechaEmisionLayout;
    private PDFView mPdfViewerInternal;
    private ProgressBar mProgressLoader;
    private FrameLayout mFrameNoPdf;
    private String mFrom;
    private Button mBtnConfirm;
    private File mFile;
    /**
     * pdfWasChanged is set only after a PDF is picked in onActivityResult. onlyPdfChanged is true
     * for the scanner flows and false for Confirm; when true, sendRemito leaves out the data
     * fields and returnToDetails(boolean) keeps the screen open.
     */
    private boolean pdfWasChanged, onlyPdfChanged;
    private ProgressDialog mLoading;
    private Remito mRemito;
    private ImageView mImgEditPDF, mImgEditCs;
    /**
     * PDF location passed by the caller in "KEY_PDF_URI"; when present it takes priority over the
     * cached and remote copies.
     */
    private Uri mUri;
    private String mCliente;
    private String mCuit;
    private String mOrderId;

    /**
     * Views are looked up and the click listeners attached before initialize runs, because
     * initialize and showDetails write into these views and may start sending right away. mRemito
     * must also be read before initialize, which dereferences it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remito_edit);
        setupNavigationDrawer();

        mCliente = getIntent().getStringExtra("KEY_CLIENTE");
        mCuit = getIntent().getStringExtra("KEY_CUIT");
        mOrderId = getIntent().getStringExtra("KEY_PEDIDO_ID");
        mUri = getIntent().getParcelableExtra("KEY_PDF_URI");
        mFrom = getIntent().getStringExtra("KEY_CAM_SCANNER_FROM");
        mEdtCliente = findViewById(R.id.edtCliente);
        mEdtCuit = findViewById(R.id.edtCuit);
        mEdtOrderId = findViewById(R.id.edtOrderId);
        mSpnTipoComprobante = findViewById(R.id.spnTipoComprobante);
        mEdtPuntoVenta = findViewById(R.id.edtPuntoVenta);
        mEdtComprobante = findViewById(R.id.edtComprobante);
        mComprobanteLayout = findViewById(R.id.comprobanteLayout);
        mEdtMonto = findViewById(R.id.edtMonto);
        mFechaEmisionLayout = findViewById(R.id.fechaEmisionLayout);
        mEdtFechaEmision = findViewById(R.id.edtFechaEmision);
        mPdfViewerInternal = findViewById(R.id.pdfViewerInternal);
        mFrameNoPdf = findViewById(R.id.frame_no_pdf);
        mProgressLoader = findViewById(R.id.progressLoader);
        mEdtFechaEmision.setText(mDateFormat.format(new Date()));
        mBtnConfirm = findViewById(R.id.btnConfirm);
        mImgEditPDF = findViewById(R.id.imgEditPDF);
        mImgEditCs = findViewById(R.id.imgEditCs);
        mImgEditPDF.setOnClickListener(this);
        // imgEditCs goes through setListenerIfExists, while imgEditPDF and the confirm button are
        // wired directly.
        setListenerIfExists(mImgEditCs, this);
        mBtnConfirm.setOnClickListener(this);
        mRemito = getIntent().getParcelableExtra("KEY_REMITO");
        initialize();
    }

    /**
     * Fills the form from mRemito, overwriting the client, CUIT and order values that initialize
     * took from the intent extras whenever the remito has its own. The client name comes from
     * razon_social, or failing that from a lookup by the client CUIT; a non-empty getCuit then
     * replaces whatever CUIT was set.
     */
    private void showDetails() {
        if(!StringHelper.isEmpty(mRemito.getRazon_social())) {
            mEdtCliente.setText(mRemito.getRazon_social());
        } else if(!StringHelper.isEmpty(mRemito.getCliente())) {
            mEdtCuit.setText(StringHelper.getCuitFormat(mRemito.getCliente()));
            Cliente cliente = getClienteByCuit(mRemito.getCliente());
            if(cliente != null && !StringHelper.isEmpty(cliente.getRazon_social())) {
                mEdtCliente.setText(cliente.getRazon_social());
            }
        }
        if(!StringHelper.isEmpty(mRemito.getCuit())) {
            mEdtCuit.setText(mRemito.getCuit());
        }
        mEdtFechaEmision.setText(mRemito.getFecha());
        setCalendarTime(mCalendar, mRemito.getFecha());
        // A combined voucher such as "P-T-N" is split into point of sale P, spinner entry T and
        // number N. If it does not split into exactly three parts, nothing is filled; if it has no
        // dash, the separate punto_venta, tipo_comprobante and numero_comprobante fields are used
        // instead.
        if(!StringHelper.isEmpty(mRemito.getComprobante()) && mRemito.getComprobante().contains("-")) {
            String[] split = mRemito.getComprobante().split("-");
            if(split.length == 3) {
                mEdtPuntoVenta.setText(split[0]);
                setSelectionSprinnerFilter(mSpnTipoComprobante, R.array.tipo_comprobante_remito, split[1]);
                mEdtComprobante.setText(split[2]);
            }
        } else {
            mEdtPuntoVenta.setText(mRemito.getPunto_venta());
            if(!StringHelper.isEmpty(mRemito.getTipo_comprobante())) {
                setSelectionSprinnerFilter(mSpnTipoComprobante, R.array.tipo_comprobante_remito, mRemito.getTipo_comprobante());
            }
            mEdtComprobante.setText(mRemito.getNumero_comprobante());
        }
        mEdtMonto.setText(mRemito.getMonto());
        mEdtOrderId.setText(mRemito.getPedido());
        // The cache key is "PREFIX_PDF_REMITODETALLEANDEDIT_" plus the remito id, the same key
        // that showPdfFromUri, sendRemito and DownloadFile store under.
        File fileFromMemory = getPdfFileFromMemory("PREFIX_PDF_REMITODETALLEANDEDIT_"+mRemito.getId());

        // PDF source order: the intent URI first, then the cached file, then a download of the
        // remito's pdf path. Nothing is shown if none of the three is available.
        if(mUri != null) {
            loadPdfFromUri();
        } else if(fileFromMemory != null) {
            showPdfFromFile(fileFromMemory);
        } else if(mRemito != null && !StringHelper.isEmpty(mRemito.getPdf())) {
            showPdf();
        }
    }

    /**
     * Copies the content behind mUri into a local "factura" .pdf file so the viewer can open it
     * from a File. Any failure, such as an unreadable URI, only shows the "no load pdf" toast.
     */
    private void loadPdfFromUri() {
        try {
            mFile = ResourcesHelper.copyFile(this, getContentResolver().openInputStream(mUri), "factura" , ".pdf");
            mProgressLoader.setVisibility(View.GONE);
            mPdfViewerInternal.fromFile(mFile);
            mPdfViewerInternal.show();
            mPdfViewerInternal.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            runOnUiThread(()-> DialogHelper.showTopToast(this, getString(R.string.no_load_pdf), AlertType.ErrorType.getValue()));
        }
    }

    /**
     * Used for a PDF picked through onActivityResult. The copy is cached under the remito's key so
     * showVoucher and later screens reuse it instead of downloading; on failure the exception
     * message is shown as an error toast.
     */
    private void showPdfFromUri(Uri uri) {
        mProgressLoader.setVisibility(View.GONE);
        try {
            mFile = ResourcesHelper.copyFile(this, getContentResolver().openInputStream(uri), "factura" , ".pdf");
            AppController.getInstance().getmRepoDocList().put("PREFIX_PDF_REMITODETALLEANDEDIT_"+mRemito.getId(), mFile);
            showPdfFromFile(mFile);
        } catch (Exception e) {
            DialogHelper.showTopToast(this, e.getMessage(), AlertType.ErrorType.getValue());
        }
    }

    /**
     * Handles a PDF returned by the scanner in edit mode. It marks the update as PDF-only, renders
     * the copy and immediately calls buildRemito, which sends without asking for confirmation. A
     * null uri does nothing.
     */
    private void showAndSendPdf(Uri uri) {
        if(uri != null) {
            try {
                mFile = ResourcesHelper.copyFile(RemitoEditActivity.this, getContentResolver().openInputStream(uri), "factura" , ".pdf");
                onlyPdfChanged = true;
                if (mFile != null) {
                    showPdfFromFile(mFile);
                    buildRemito();
                }

            } catch (Exception e) {
                runOnUiThread(()-> DialogHelper.showTopToast(RemitoEditActivity.this, getString(R.string.no_load_pdf), AlertType.ErrorType.getValue()));
            }
        }
    }

    /**
     * Writes mCalendar back into the date field in the yyyy-MM-dd display format.
     */
    private void updatePaymentDateEmision() {
        mEdtFechaEmision.setText(mDateFormat.format(mCalendar.getTime()));
    }

    /**
     * Attaches the formatters for point of sale, voucher number and amount, the date picker and
     * the loading dialog, then fills the form and chooses the PDF flow. The watchers are added
     * before showDetails, so the values it sets are already padded and formatted on arrival.
     */
    private void initialize() {

        mEdtPuntoVenta.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Keeps the point of sale at five digits. Text longer than 5 that does not start
                // with "0" is cut to its first five characters, for example "900012" becomes
                // "90001". That setText runs while this listener is still attached, so the watcher
                // fires again and pads the result.
                if(mEdtPuntoVenta.getText().toString().trim().length() > 5 &&
                        mEdtPuntoVenta.getText().toString().substring(0,1).compareTo("0") != 0) {
                    mEdtPuntoVenta.setText(mEdtPuntoVenta.getText().toString().trim().substring(0,5));
                    mEdtPuntoVenta.setSelection(mEdtPuntoVenta.getText().toString().length());
                    return;
                }

                if(!StringHelper.isEmpty(mEdtPuntoVenta.getText().toString())) {

                    // The listener is detached while it rewrites the text; otherwise each setText
                    // would call back into this method recursively.
                    mEdtPuntoVenta.removeTextChangedListener(this);

                    // Dropping one leading zero before padding shifts digits left as the user
                    // types. "00012" plus "3" becomes "000123", then "00123", and is padded back
                    // to "00123"; "12" pads to "00012". Non-digit text makes Integer.parseInt
                    // throw.
                    if(mEdtPuntoVenta.getText().toString().substring(0,1).compareTo("0") == 0) {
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

        mEdtComprobante.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Same scheme as the point of sale, with eight digits. "5" becomes "00000005", and
                // typing "7" after it yields "000000057", which becomes "00000057".
                if(mEdtComprobante.getText().toString().trim().length() > 8 &&
                        mEdtComprobante.getText().toString().substring(0,1).compareTo("0") != 0) {
                    mEdtComprobante.setText(mEdtComprobante.getText().toString().trim().substring(0,8));
                    mEdtComprobante.setSelection(mEdtComprobante.getText().toString().length());
                    return;
                }

                if(!StringHelper.isEmpty(mEdtComprobante.getText().toString())) {

                    mEdtComprobante.removeTextChangedListener(this);

                    if(mEdtComprobante.getText().toString().substring(0,1).compareTo("0") == 0) {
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

        mEdtMonto.addTextChangedListener(new TextWatcher() {

            // Last text this watcher produced, so that seeing its own output again does not
            // reformat it.
            private String current = "";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An emptied field is reset to "0,00" with the listener detached, so clearing the
                // amount never leaves it blank.
                if(StringHelper.isEmpty(mEdtMonto.getText().toString())) {
                    mEdtMonto.removeTextChangedListener(this);
                    mEdtMonto.setText("0,00");
                    mEdtMonto.addTextChangedListener(this);
                }else if (!s.toString().equals(current)) {
                    mEdtMonto.removeTextChangedListener(this);

                    // Every separator and space is stripped and the remaining digits are read as
                    // cents. "0,005", after typing 5 into "0,00", becomes "0005", that is 5, and
                    // 5/100 gives 0.05.
                    double value = Double.parseDouble(s.toString().replaceAll("[$,.\\s]", ""));

                    // The Canadian currency format yields a form like "$1,234.56". The currency
                    // symbols are removed, then commas and dots are swapped through a "%"
                    // placeholder, giving "1.234,56" with a comma for decimals and dots for
                    // thousands.
                    NumberFormat valueFormat = NumberFormat.getCurrencyInstance(Locale.CANADA);
                    String formatted = valueFormat.format((value / 100));
                    formatted = formatted.replace("$","").replace("\u20ac","").replace(",","%").replace(".",",").replace("%",".");
                    current = formatted;
                    mEdtMonto.setText(formatted);
                    mEdtMonto.setSelection(formatted.length());

                    mEdtMonto.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Only year, month and day are set on mCalendar, and the field is refreshed from it, so
        // the next opening of the picker starts on the chosen date.
        DatePickerDialog.OnDateSetListener dateLote = (view, year, monthOfYear, dayOfMonth) -> {
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, monthOfYear);
            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            updatePaymentDateEmision();
        };

        mEdtFechaEmision.setOnClickListener(v -> {
            DatePickerDialog dialog = new DatePickerDialog(RemitoEditActivity.this, dateLote, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                    mCalendar.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        });

        mEdtCliente.setText(StringHelper.getValue(mCliente));
        mEdtCuit.setText(mCuit);
        mEdtOrderId.setText(StringHelper.getValue(mOrderId));

        // Non-cancelable indeterminate dialog shown by showProgressDialog during the upload, so
        // the user cannot leave it while the request is pending.
        mLoading = new ProgressDialog(this);
        mLoading.setTitle(getString(R.string.modifying_remito));
        mLoading.setMessage(getString(R.string.aguarde, ""));
        mLoading.setIndeterminate(true);
        mLoading.setCancelable(false);

        if(mRemito != null) {
            showDetails();
        }

        // With no URI and no stored PDF, the scanner is launched at once. When the extra
        // "KEY_CAM_SCANNER_FROM" says the scanner returned from edit mode, the scanned PDF is sent
        // straight away. Otherwise a URI is treated as a file path: a non-empty file triggers
        // showVoucher, while an empty or missing one shows the no-PDF frame.
        if(mUri == null && StringHelper.isEmpty(mRemito.getPdf())) {
            launchCamScanner();
        } else if (!StringHelper.isEmpty(mFrom) && mFrom.compareTo("KEY_CAM_SCANNER_FROM_EDIT") == 0) {
            showAndSendPdf(mUri);
        } else if(mUri != null) {
            mProgressLoader.setVisibility(View.GONE);
            mFile = new File(mUri.getPath());
            if(mFile != null && mFile.length() > 0) {
                showVoucher();
            } else {
                mFrameNoPdf.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Checks every rule rather than stopping at the first one: the issue date must be non-empty,
     * the point of sale must be five characters and not "00000", and the number must be eight
     * characters and not "00000000". Both voucher messages share mComprobanteLayout, so only one
     * voucher error shows at a time, and the number is checked only when the point of sale passes.
     */
    public boolean validate() {
        boolean isValid = true;

        if (mEdtFechaEmision != null && mEdtFechaEmision.getText() != null && !StringHelper.isEmpty(mEdtFechaEmision.getText().toString())) {
            hideError(mFechaEmisionLayout);
        } else {
            isValid = false;
            showError(mFechaEmisionLayout, getString(R.string.empty_fecha_emision));
        }

        if(mEdtPuntoVenta != null && mEdtPuntoVenta.getText() != null && !StringHelper.isEmpty(mEdtPuntoVenta.getText().toString())  && mEdtPuntoVenta.getText().toString().compareTo("00000") != 0) {
            if(mEdtPuntoVenta.getText().toString().trim().length() < 5) {
                isValid = false;
                showError(mComprobanteLayout, getString(R.string.incorrect_punto_venta));
            } else if(mEdtComprobante != null && mEdtComprobante.getText() != null && !StringHelper.isEmpty(mEdtComprobante.getText().toString())  && mEdtComprobante.getText().toString().compareTo("00000000") != 0) {
                if(mEdtComprobante.getText().toString().trim().length() < 8) {
                    isValid = false;
                    showError(mComprobanteLayout, getString(R.string.incorrect_nro_comprobante));
                } else {
                    hideError(mComprobanteLayout);
                }
            } else {
                isValid = false;
                showError(mComprobanteLayout, getString(R.string.invalid_nro_comprobante));
            }
        } else {
            isValid = false;
            showError(mComprobanteLayout, getString(R.string.invalid_punto_venta));
        }

        return isValid;
    }

    /**
     * Copies the form into mRemito and sends it. The amount is turned back into a plain decimal,
     * so "1.234,56" loses its dots to become "1234,56" and then "1234.56".
     */
    private void buildRemito() {
        mRemito.setFecha(StringHelper.getValue(mEdtFechaEmision.getText().toString()));
        mRemito.setMonto(mEdtMonto.getText().toString().replace(".","").replace(",","."));
        mRemito.setPunto_venta(mEdtPuntoVenta.getText().toString());
        mRemito.setTipo_comprobante(mSpnTipoComprobante.getSelectedItem().toString());
        mRemito.setNumero_comprobante(mEdtComprobante.getText().toString());
        // If the id renders as "0" or empty, remito_id is used instead. It must parse as a long,
        // or Long.valueOf throws before anything is sent.
        String remitoId = String.valueOf(mRemito.getId());
        if(StringHelper.isEmpty(remitoId) || remitoId.compareTo("0") == 0) {
            remitoId = mRemito.getRemito_id();
        }
        mRemito.setId(Long.valueOf(remitoId));
        sendRemito();
    }

    /**
     * Builds the multipart form and posts it asynchronously. The user, system, hash, database and
     * remito_id parts are always sent, and the dialog disables Confirm until a response or failure
     * arrives.
     */
    public void sendRemito() {
        try {
            showProgressDialog();

            MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("usuario", UserController.getInstance().getUser().usuario)
                    .addFormDataPart("sistema", "ventas")
                    .addFormDataPart("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"))
                    .addFormDataPart("database", StorageHelper.getInstance().getPreferences("database"))
                    .addFormDataPart("remito_id", String.valueOf(mRemito.getId()));

            // A PDF-only update sends just the identifying parts and the file, leaving the stored
            // date, voucher and amount as they are.
            if(!onlyPdfChanged) {
                requestBodyBuilder.addFormDataPart("fecha", mRemito.getFecha())
                        .addFormDataPart("tipo_comprobante", mRemito.getTipo_comprobante())
                        .addFormDataPart("punto_venta", mRemito.getPunto_venta())
                        .addFormDataPart("numero_comprobante", mRemito.getNumero_comprobante())
                        .addFormDataPart("monto", mRemito.getMonto());
            }

            // The file is attached when it was picked (pdfWasChanged) or when this is a PDF-only
            // update with a file present. "base64" set to "1" accompanies the Base64 text of mFile
            // in "remito_pdf".
            if(pdfWasChanged || (onlyPdfChanged && mFile != null && !StringHelper.isEmpty(mFile.getName()))) {
                requestBodyBuilder.addFormDataPart("base64", "1");
                requestBodyBuilder.addFormDataPart("remito_pdf", ResourcesHelper.uriToBase64(Uri.fromFile(mFile), getContentResolver(), false));
            }

            RequestBody requestBodyPost = requestBodyBuilder.build();
            Request requestPost = new Request.Builder()
                    .url(Service.getWSApi() + Service.WS_REMITO_MODIFICAR)
                    .post(requestBodyPost)
                    .build();


            buildHttpClient().newCall(requestPost).enqueue(new okhttp3.Callback() {

                // Transport failures clear the loading state and offer a retry dialog that calls
                // sendRemito again with the current mRemito.
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    hideProgressDialog();
                    runOnUiThread(()-> DialogHelper.reintentar(RemitoEditActivity.this, v -> sendRemito()));
                }

                @Override
                public void onResponse(okhttp3.Call call, Response responsePeek) {
                    // OkHttp delivers the callback off the main thread, so all handling is moved
                    // onto the UI thread. The body is peeked up to 1,000,000 bytes and parsed with
                    // Gson; a parse error leaves remitoResponse null, which leads to the retry
                    // dialog.
                    runOnUiThread(()-> {

                        hideProgressDialog();
                        RemitoModificarResponse remitoResponse = null;

                        try {
                            String responseJson = responsePeek.peekBody(1000000L).string();
                            remitoResponse = new Gson().fromJson(responseJson, RemitoModificarResponse.class);
                        } catch (Exception e) {
                            Log.e("ERROR", "ERROR IDENTIFICADO: "+e.getMessage());
                        } finally {
                            responsePeek.close();
                        }

                        // The current file is cached under the remito's key whatever the server
                        // answers, so the view reuses it without downloading again.
                        if(mFile != null && !StringHelper.isEmpty(mFile.getName())) {
                            AppController.getInstance().getmRepoDocList().put("PREFIX_PDF_REMITODETALLEANDEDIT_"+mRemito.getId(), mFile);
                        }

                        // Success is the remito_modificado value "1". The server's remito, when
                        // returned, replaces the local one before the success toast and the PDF
                        // refresh. Only a full edit closes the screen; a server description is
                        // shown as an error, and any other answer offers a retry.
                        if(remitoResponse != null && !StringHelper.isEmpty(remitoResponse.getRemito_modificado()) && remitoResponse.getRemito_modificado().compareTo("1") == 0) {
                            if(remitoResponse.getRemito() != null) {
                                mRemito = remitoResponse.getRemito();
                            }
                            DialogHelper.showTopToast(RemitoEditActivity.this, getString(R.string.remito_edited_ok), AlertType.SuccessType.getValue());
                            showVoucher();
                            returnToDetails(onlyPdfChanged);
                        } else if(remitoResponse != null && !StringHelper.isEmpty(remitoResponse.getRemito_descripcion())) {
                            DialogHelper.showTopToast(RemitoEditActivity.this,  remitoResponse.getRemito_descripcion(), AlertType.ErrorType.getValue());
                        } else {
                            runOnUiThread(()-> DialogHelper.reintentar(RemitoEditActivity.this, v -> sendRemito()));
                        }
                    });
                }
            });
        }catch(Exception ex) {
            hideProgressDialog();
            finish();
        }
    }

    /**
     * Starts from the client returned by SMRestServices and replaces its socket factory and
     * hostname verifier. Trust comes from the first X509TrustManager of the platform default
     * keystore, passing null to init, wrapped in a TLS context; if there is none, a
     * GeneralSecurityException is thrown.
     */
    private static OkHttpClient buildHttpClient() throws GeneralSecurityException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        X509TrustManager trustManager = null;
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                trustManager = (X509TrustManager) tm;
                break;
            }
        }
        if (trustManager == null) {
            throw new GeneralSecurityException("No X509TrustManager available");
        }
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[]{trustManager}, null);
        return SMRestServices.getUnsafeOkHttpClient().newBuilder()
                .sslSocketFactory(sslContext.getSocketFactory(), trustManager)
                .hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
                .build();
    }

    /**
     * Back navigation always returns RESULT_OK with the current mRemito and closes the screen,
     * whether or not anything was sent.
     */
    private void returnToDetails() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_REMITO", mRemito);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * After a PDF-only update the screen stays open; a full edit returns the updated remito to the
     * caller and finishes.
     */
    private void returnToDetails(boolean onlyPdfChanged) {
        if(!onlyPdfChanged) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("KEY_REMITO", mRemito);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Saves the remito as JSON and the "KEY_CAM_SCANNER_FROM_EDIT" marker in preferences;
            // this is the same value that initialize compares mFrom with to send the scanned PDF
            // directly. The screen then finishes before the scanner is launched.
            case R.id.imgEditCs:
                onlyPdfChanged = true;
                StorageHelper.getInstance().putPreferences("KEY_REMITO_JSON", new Gson().toJson(mRemito));
                StorageHelper.getInstance().putPreferences("KEY_CAM_SCANNER_FROM", "KEY_CAM_SCANNER_FROM_EDIT");
                finish();
                launchCamScanner();
                break;
            case R.id.imgEditPDF:
                loadPDF();
                break;
            case R.id.btnConfirm:
                // Confirm always sends a full update, so the flag is reset even if a scanner flow
                // had set it before.
                onlyPdfChanged = false;
                if(validate()) {
                    buildRemito();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Disabling Confirm while the dialog is up prevents a second submission of the same edit. Both
     * helpers post to the UI thread, so they can be called from OkHttp callbacks.
     */
    private void showProgressDialog() {
        runOnUiThread(()-> {
            mBtnConfirm.setEnabled(false);
            mLoading.show();
        });
    }

    private void hideProgressDialog() {
        runOnUiThread(()-> {
            mBtnConfirm.setEnabled(true);
            if (mLoading != null) {
                mLoading.dismiss();
            }
        });
    }

    /**
     * The loader is shown first; a cached file is rendered immediately, otherwise showPdf
     * downloads the remito's PDF and DownloadFile hides the loader.
     */
    private void showVoucher() {
        mProgressLoader.setVisibility(View.VISIBLE);
        File f = getPdfFileFromMemory("PREFIX_PDF_REMITODETALLEANDEDIT_"+mRemito.getId());
        if(f != null) {
            showPdfFromFile(f);
        } else {
            showPdf();
        }
    }

    private void showPdf() {
        // The "gasto_" name plus the current milliseconds gives each download a new file. "NO"
        // makes DownloadFile render it in the inline viewer instead of opening the full-screen
        // viewer.
        new DownloadFile().execute(Constantes.PDF_URL + mRemito.getPdf(),"gasto_" + System.currentTimeMillis(),"NO");
    }

    /**
     * Renders a local PDF in the embedded viewer and hides the loader; the file must exist and be
     * readable by the viewer.
     */
    private void showPdfFromFile(File file) {
        mPdfViewerInternal.fromFile(file);
        mPdfViewerInternal.show();
        mProgressLoader.setVisibility(View.GONE);
        mPdfViewerInternal.setVisibility(View.VISIBLE);
    }

    /**
     * Handles only a successful ACTION_OPEN_PDF result; other request codes and cancellations
     * change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri;
        if (requestCode == Constantes.ACTION_OPEN_PDF && resultCode == RESULT_OK) {
            try {
                uri = data.getData();
            } catch (Exception e) {
                uri = data.getData();
            }

            // Marks the picked PDF so that the next Confirm attaches it to the request.
            pdfWasChanged = true;
            // This copies the picked PDF into mFile, caches it and renders it.
            showPdfFromUri(uri);
        }
    }

    /**
     * Back press goes through returnToDetails, so the caller always receives the current remito.
     */
    @Override
    public void onBackPressed() {
        returnToDetails();
    }

    /**
     * Downloads a remote PDF into the app's external files directory on a background thread, then
     * either renders and caches it inline or passes it to onPostExecute for the full-screen
     * viewer. params holds the URL, the base file name and, optionally, "SI" or "NO"; "NO" is the
     * default.
     */
    private class DownloadFile extends AsyncTask<String, Void, File> {
        @Override
        protected File doInBackground(final String... params) {

            String url = params[0];
            // When the URL contains "=", only the text after the last "=" is used, so
            // "base?file=name" becomes "name".
            if(url.contains("=")) {
                String[] urlsplit = url.split("\\=");
                url = urlsplit[urlsplit.length-1];
            }
            String filename = params[1]+".pdf";
            String showPdfInternal = "NO";
            if(params.length > 2 ) {
                showPdfInternal = params[2];
            }

            File extDir = getExternalFilesDir(null);

            File file = new File(extDir, filename);

            // A failure to create the file is only logged; the download is still attempted into
            // it.
            try {
                file.createNewFile();
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage());
            }

            FileDownloader.downloadFile(url, file, null, null);
            // mFile is updated before the result is checked, so an empty download still replaces
            // the previously loaded file.
            mFile = file;

            // "SI" returns the file so onPostExecute opens it. Any other value renders it inline
            // on the UI thread, caching it only when the file is non-empty, and returns null so
            // onPostExecute does nothing.
            if (showPdfInternal.compareTo("SI") == 0) {
                mProgressLoader.setVisibility(View.GONE);
                runOnUiThread(()-> hideProgress());
                return file;
            } else {
                runOnUiThread(()-> {
                    hideProgress();
                    if(mFile.length() > 0) {
                        AppController.getInstance().getmRepoDocList().put("PREFIX_PDF_REMITODETALLEANDEDIT_"+mRemito.getId(), mFile);
                        showPdfFromFile(mFile);
                    } else {
                        mProgressLoader.setVisibility(View.GONE);
                    }
                });
            }
            return null;
        }

        /**
         * Opens the full-screen viewer with the file's URI; a null result, the inline case, opens
         * nothing.
         */
        @Override
        protected void onPostExecute(final File file) {
            if(file != null) {
                Intent intent = new Intent(RemitoEditActivity.this, FullWebViewActivity.class);
                intent.putExtra("KEY_FILE_URI", Uri.fromFile(file));
                startActivity(intent);
            }
        }
    }
}
