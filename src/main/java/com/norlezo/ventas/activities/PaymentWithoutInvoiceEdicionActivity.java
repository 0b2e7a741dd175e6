/*
 * Edits an expense recorded without an invoice. It reads the expense and an optional PDF URI from
 * the launching intent, fills the spinners from the cached configuration JSON, and prefills the
 * form from the expense. Most spinners pair a display list with a map from label back to code, so
 * buildPayment can turn the selected labels into the codes stored on mGasto before editPurchase
 * posts a multipart form to Service.WS_GASTO_MODIFICAR. A PDF can come from the intent URI, the
 * in-memory document cache, a server download or the camera and file picker; a file that is passed
 * in, picked or scanned is uploaded at once on its own. A confirmed edit sends every field and
 * closes the screen with the updated expense as its result, and mGasto and mFIle are the state
 * these steps share.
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
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.pdfview.PDFView;
import com.norlezo.ventas.R;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.ConfigResponse;
import com.norlezo.ventas.api.response.GastoModificarResponse;
import com.norlezo.ventas.application.AppController;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Empresa;
import com.norlezo.ventas.model.entity.Gasto;
import com.norlezo.ventas.model.entity.GenericType;
import com.norlezo.ventas.model.entity.TipoVenta;
import com.norlezo.ventas.model.rest.SMRestServices;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.utils.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Extends BaseCameraActivity, whose mCurrentBitmap and camera and PDF helpers this screen relies
 * on. It handles the clicks of its buttons, edit icons and fullscreen button through onClick.
 */
public class PaymentWithoutInvoiceEdicionActivity extends BaseCameraActivity implements View.OnClickListener {

    /**
     * Request code accepted in onActivityResult together with Constantes.REQUEST_CODE; either one,
     * paired with RESULT_OK, is treated as a new document to attach.
     */
    private static final int ACTION_OPEN_PDF = 100;
    private EditText mEdtRazonSocial;
    private TextView mRazonSocialLayout;
    private EditText mEdtFecha;
    private TextView mFechaLayout;
    private EditText mEdtMonto;
    private EditText mEdtDescripcion;
    private TextView mMontoLayout;
    private Spinner mSpnEmpresa;
    private List<String> mEmpresaLst;
    /**
     * Maps each uppercase, trimmed company name shown in mSpnEmpresa to its cuit as text, so
     * buildPayment stores the cuit and not the name.
     */
    private HashMap<String, String> mEmpresaMap;
    private Spinner mSpnPuntoVenta;
    private List<String> mPuntoVentaLst;
    /**
     * Maps sale point titles to their codes, which buildPayment reads back for gasto_usuario.
     */
    private HashMap<String, String> mPuntoVentaMap;
    private Spinner mSpnDetalleGasto;
    private List<String> mDetalleGastoLst;
    /**
     * Keys are the same "code - DESCRIPTION" labels held in mDetalleGastoLst; the leading
     * placeholder entry has no key, so it maps to null.
     */
    private HashMap<String, String> mDetalleGastoMap;
    private Spinner mSpnTipoGasto;
    /**
     * Has no companion map: the selected description text itself is stored as gasto_tipo.
     */
    private List<String> mTipoGastoLst;
    private ImageView mBtnUploadPDF;
    private TextView mPdfFileName;
    private TextView mDetalleGastoLayout;
    private TextView mDescripcionLayout;
    private ImageView mBtnUploadCS;
    /**
     * Holds the date chosen in the picker; updatePaymentDate writes it back to mEdtFecha as
     * yyyy-MM-dd.
     */
    private Calendar mCalendar = Calendar.getInstance();
    private Button mBtnConfirm;
    private ImageView mImgEditPDF;
    private ImageView mImgEditCs;
    /**
     * Expense being edited, received under "KEY_PURCHASE"; when it is null, showDetails is skipped
     * and back navigation uses the default behaviour.
     */
    private Gasto mGasto;
    private PDFView mPdfInternalViewer;
    private String mPdfURL;
    private FrameLayout mFrameNoPdf;
    /**
     * PDF currently attached; editPurchase sends any non-null file as base64, so once it is set
     * the file goes out again with every later request.
     */
    private File mFIle;
    /**
     * Content URI of a PDF handed over by the caller; when present, showDetails uses it ahead of
     * any cached or remote PDF.
     */
    private Uri mUri;
    private ProgressBar mProgressPdf;
    private FloatingActionButton mFabFullscreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_without_invoice_edicion);
        setupNavigationDrawer();
        mEdtRazonSocial = (EditText) findViewById(R.id.razonSocialValue);
        mRazonSocialLayout = (TextView) findViewById(R.id.razonSocialLayout);
        mEdtFecha = (EditText) findViewById(R.id.edtFecha);
        mFechaLayout = (TextView) findViewById(R.id.fechaLayout);
        mEdtMonto = (EditText) findViewById(R.id.edtMonto);
        mEdtDescripcion = (EditText) findViewById(R.id.edtDescripcion);
        mMontoLayout = (TextView) findViewById(R.id.montoLayout);
        mSpnEmpresa = (Spinner) findViewById(R.id.spnEmpresa);
        mSpnTipoGasto = (Spinner) findViewById(R.id.spnTipoGasto);
        mDetalleGastoLayout = (TextView) findViewById(R.id.detalleGastoLayout);
        mSpnDetalleGasto = (Spinner) findViewById(R.id.spnDetalleGasto);
        mSpnPuntoVenta = (Spinner) findViewById(R.id.spnPuntoVenta);
        mPdfFileName = (TextView) findViewById(R.id.pdfFileName);
        mBtnUploadPDF = (ImageView) findViewById(R.id.btnUploadPDF);
        mDescripcionLayout = (TextView) findViewById(R.id.descripcionLayout);
        mPdfInternalViewer = (PDFView) findViewById(R.id.pdfInternalViewer);
        mFrameNoPdf = (FrameLayout) findViewById(R.id.frame_no_pdf);
        mImgEditPDF = (ImageView) findViewById(R.id.imgEditPDF);
        mImgEditCs = (ImageView) findViewById(R.id.imgEditCs);
        mBtnConfirm = (Button) findViewById(R.id.btnConfirm);
        mEdtMonto = (EditText) findViewById(R.id.edtMonto);
        mProgressPdf = (ProgressBar) findViewById(R.id.progressPdf);
        mBtnUploadCS = (ImageView) findViewById(R.id.btnUploadCs);

        mFabFullscreen = (FloatingActionButton) findViewById(R.id.fabFullscreen);
        mFabFullscreen.setOnClickListener(this);

        mBtnUploadPDF.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
        // Read before buildSpinners, because showDetails uses it to decide which PDF source to
        // show.
        mUri = getIntent().getParcelableExtra("KEY_PDF_URI");

        mGasto = getIntent().getParcelableExtra("KEY_PURCHASE");

        setListenerIfExists(mImgEditPDF, this);
        setListenerIfExists(mImgEditCs, this);
        setListenerIfExists(mBtnUploadCS, this);
        // initialize runs before buildSpinners so the amount watcher is already installed when
        // showDetails sets the stored amount, which the watcher then reformats.
        initialize();
        buildSpinners();
    }

    private void showDetails() {

        // Selection works by matching text, so the company is first resolved from its cuit to the
        // same uppercase, trimmed name that buildSpinners put into mEmpresaLst; a null result
        // means no company matched.
        setSelectionSprinner(mSpnEmpresa, mEmpresaLst, getEmpresaByCuit(mGasto.getEmpresa()), R.layout.item_spinner_media, R.layout.simple_spinner_item);

        if (!StringHelper.isEmpty(mGasto.getNombre())) {
            mEdtRazonSocial.setText(StringHelper.getValue(mGasto.getNombre()));
        }
        mEdtFecha.setText(mGasto.getFecha());
        // Keeps the calendar in step with the shown date so the picker opens on it.
        setCalendarTime(mCalendar, mGasto.getFecha());

        //Punto de venta
        setSelectionSprinner(mSpnPuntoVenta, mPuntoVentaLst, getCompleteGasto(mGasto.getGasto_usuario()),
                R.layout.item_spinner_media, R.layout.simple_spinner_item);

        // gasto_tipo is stored as the description text, which is also the spinner label, so it can
        // be selected directly.
        setSelectionSprinner(mSpnTipoGasto, mTipoGastoLst, mGasto.getGasto_tipo(), R.layout.item_spinner_media, R.layout.simple_spinner_item);

        ConfigResponse configResponse = UserController.getInstance().getConfig();
        if (configResponse != null) {
            String codigoDetalle = Constantes.EMPTY;
            // Looks up the description for the saved code, skipping entries with a blank
            // description just as buildSpinners leaves them out of the list. If no code matches,
            // codigoDetalle stays Constantes.EMPTY.
            for (GenericType gasto : configResponse.getGastos_codigos()) {
                if (gasto != null && !StringHelper.isEmpty(gasto.getDescripcion())) {
                    if (gasto.getCodigo().compareTo(mGasto.getGasto_codigo()) == 0) {
                        codigoDetalle = gasto.getDescripcion();
                        break;
                    }
                }
            }

            // Rebuilds the "code - DESCRIPTION" label used by buildSpinners; for example, code 12
            // with the description "fuel" becomes "12 - FUEL".
            setSelectionSprinner(mSpnDetalleGasto, mDetalleGastoLst, mGasto.getGasto_codigo() + " - " + codigoDetalle.toUpperCase(),
                    R.layout.item_spinner_media, R.layout.simple_spinner_item);
        }

        mEdtMonto.setText(StringHelper.formatAmount(mGasto.getMonto()));
        mEdtDescripcion.setText(mGasto.getDescripcion());

        // This key is shared with editPurchase, DownloadFile and the fullscreen button for the
        // cached PDF of this expense.
        File pdfFile = getPdfFileFromMemory("PREFIX_PDF_NOINVOICEDETAILANDEDIT_" + mGasto.getId());

        // Sources are tried in order: the caller's URI, the cached file, a server download, and
        // finally the empty-PDF frame.
        if (mUri != null) {
            loadPdfFromUri();
        } else if (pdfFile != null) {
            showPdfFromFile(pdfFile);
        } else if (mGasto != null && !StringHelper.isEmpty(mGasto.getPdf())) {
            showPdf();
        } else {
            mFrameNoPdf.setVisibility(View.VISIBLE);
        }


    }

    private void loadPdfFromUri() {
        try {
            // Copies the content into a local file so it can be shown and later base64-encoded,
            // then uploads only the PDF right away; any exception thrown here shows a toast.
            mFIle = ResourcesHelper.copyFile(this, getContentResolver().openInputStream(mUri), "factura", ".pdf");
            showPdfFromFile(mFIle);
            editPurchase(true);
        } catch (Exception e) {
            runOnUiThread(() -> DialogHelper.showTopToast(this, getString(R.string.no_load_pdf), AlertType.ErrorType.getValue()));
        }
    }

    private void showPdf() {
        // The arguments are the URL, a file name without extension and a return flag. "NO" makes
        // DownloadFile show the file in place instead of opening a fullscreen view, and the
        // timestamp keeps each download's file name distinct.
        new DownloadFile().execute(Constantes.PDF_URL + mGasto.getPdf(), "gasto_" + System.currentTimeMillis(), "NO");
    }

    /**
     * Converts a sale point code into the title used as its spinner label, comparing
     * case-insensitively. Returns Constantes.EMPTY when the config or its list is missing or
     * nothing matches.
     */
    private String getCompleteGasto(String codigo) {
        ConfigResponse configResponse = UserController.getInstance().getConfig();
        if (configResponse != null && configResponse.getCompras_usuarios() != null && configResponse.getCompras_usuarios().size() > 0) {
            for (TipoVenta tipoVenta : configResponse.getCompras_usuarios()) {
                if (tipoVenta.getCodigo().toUpperCase().compareTo(codigo.toUpperCase()) == 0) {
                    return tipoVenta.getTitulo();
                }
            }
        }
        return Constantes.EMPTY;
    }

    private void initialize() {

        // Copies the picked day into mCalendar; the month is zero-based, as Calendar expects.
        DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, monthOfYear);
            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updatePaymentDate();
        };

        mEdtFecha.setOnClickListener(v -> {

            // Parses the saved expense date on every click, so the picker reopens at mGasto's date
            // rather than at one picked earlier on this screen, since mGasto's date changes only
            // in buildPayment.
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date1 = sdf.parse(mGasto.getFecha());
                mCalendar.setTime(date1);
            } catch (Exception exception) {
                // an unparsable date keeps the current calendar value
            }

            new DatePickerDialog(this, date, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH)).show();
        });
        // Pressing Done on the keyboard acts like tapping confirm, which runs validation and then
        // submission.
        mEdtMonto.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mBtnConfirm.callOnClick();
                return true;
            }
            return false;
        });
        // Reformats the amount as it is typed, using "." for thousands and "," for decimals
        mEdtMonto.addTextChangedListener(new TextWatcher() {

            // Last text this watcher produced; comparing against it stops the watcher from
            // reacting to its own setText.
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An emptied field is reset to zero so the parse below always gets digits.
                if (StringHelper.isEmpty(mEdtMonto.getText().toString())) {
                    mEdtMonto.setText("0,00");
                    return;
                }

                if (!s.toString().equals(current)) {
                    // Detached while the text is rewritten so that setText does not re-enter this
                    // method.
                    mEdtMonto.removeTextChangedListener(this);

                    // Strips dollar signs, separators and whitespace, leaving digits that are read
                    // as cents.
                    String cleanString = s.toString().replaceAll("[$,.\\s]", "");

                    double parsed = Double.parseDouble(cleanString);
                    // Worked example: the typed digits 123456 become 1234.56, formatted as
                    // "$1,234.56". The dollar sign is then dropped and the separators swapped
                    // through a temporary "%", giving "1.234,56".
                    String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100));
                    formatted = formatted.replace("$", "");
                    formatted = formatted.replace(",", "%");
                    formatted = formatted.replace(".", ",");
                    formatted = formatted.replace("%", ".");
                    current = formatted;

                    mEdtMonto.setText(formatted);
                    // Moves the cursor to the end so typing continues after the last digit.
                    mEdtMonto.setSelection(formatted.length());

                    mEdtMonto.addTextChangedListener(this);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Reads the configuration JSON from preferences on each call. Returns null when it is missing
     * or empty, when it parses to null, or when no company's cuit, as text, matches.
     */
    private String getEmpresaByCuit(String cuit) {
        String config = StorageHelper.getInstance().getPreferences("KEY_CONFIG_PARAMETERS");
        if (StringHelper.isEmpty(config)) {
            return null;
        }
        ConfigResponse configResponse = new Gson().fromJson(config, ConfigResponse.class);
        if (configResponse == null) {
            return null;
        }
        for (Empresa empresa : configResponse.getEmpresas()) {
            if (empresa != null && (String.valueOf(empresa.getCuit())).compareTo(cuit) == 0) {
                // Normalised the same way as the mEmpresaLst entries so the result can select the
                // spinner.
                return empresa.getNombre().trim().toUpperCase();
            }
        }
        return null;
    }

    /**
     * For each config list that is present and non-empty, builds the spinner's label list and, for
     * all but expense types, a map from label back to code. A missing list leaves its spinner,
     * list and map unset. Duplicate labels keep both list entries, but the map holds the code of
     * the last one.
     */
    private void buildSpinners() {

        String config = StorageHelper.getInstance().getPreferences("KEY_CONFIG_PARAMETERS");

        // With no stored config the form stays empty and showDetails is not called.
        if (config == null) {
            return;
        }
        ConfigResponse configResponse = new Gson().fromJson(config, ConfigResponse.class);
        if (configResponse == null) {
            return;
        }
        if (configResponse.getCompras_usuarios() != null && configResponse.getCompras_usuarios().size() > 0) {
            mPuntoVentaMap = new HashMap<>();
            mPuntoVentaLst = new ArrayList<>();
            for (TipoVenta tipoVenta : configResponse.getCompras_usuarios()) {
                mPuntoVentaMap.put(tipoVenta.getTitulo(), tipoVenta.getCodigo());
                mPuntoVentaLst.add(tipoVenta.getTitulo());
            }
            ArrayAdapter<String> adapterEmpresa = new ArrayAdapter<>(PaymentWithoutInvoiceEdicionActivity.this,
                    R.layout.item_spinner_media, mPuntoVentaLst);
            adapterEmpresa.setDropDownViewResource(R.layout.simple_spinner_item);
            mSpnPuntoVenta.setAdapter(adapterEmpresa);
        }

        if (configResponse.getEmpresas() != null && configResponse.getEmpresas().size() > 0) {
            mEmpresaMap = new HashMap<>();
            mEmpresaLst = new ArrayList<>();
            for (Empresa empresa : configResponse.getEmpresas()) {
                if (empresa != null && !StringHelper.isEmpty(empresa.getNombre())) {
                    mEmpresaMap.put(empresa.getNombre().trim().toUpperCase(), String.valueOf(empresa.getCuit()));
                    mEmpresaLst.add(empresa.getNombre().trim().toUpperCase());
                }
            }
            ArrayAdapter<String> adapterEmpresa = new ArrayAdapter<>(PaymentWithoutInvoiceEdicionActivity.this,
                    R.layout.item_spinner_media, mEmpresaLst);
            adapterEmpresa.setDropDownViewResource(R.layout.simple_spinner_item);
            mSpnEmpresa.setAdapter(adapterEmpresa);
        }

        if (configResponse.getGastos_codigos() != null && configResponse.getGastos_codigos().size() > 0) {
            mDetalleGastoMap = new HashMap<>();
            mDetalleGastoLst = new ArrayList<>();
            // Placeholder at index 0; validate rejects the form while it is still selected.
            mDetalleGastoLst.add(getString(R.string.seleccione));
            for (GenericType genericType : configResponse.getGastos_codigos()) {
                // Entries without a description are skipped in both the list and the map, which
                // keeps the two in step.
                if (genericType != null && !StringHelper.isEmpty(genericType.getDescripcion())) {
                    mDetalleGastoMap.put(genericType.getCodigo() + " - " + genericType.getDescripcion().trim().toUpperCase(), genericType.getCodigo());
                    mDetalleGastoLst.add(genericType.getCodigo() + " - " + genericType.getDescripcion().trim().toUpperCase());
                }
            }
            ArrayAdapter<String> adapterDetalleGasto = new ArrayAdapter<>(PaymentWithoutInvoiceEdicionActivity.this,
                    R.layout.item_spinner_media, mDetalleGastoLst);
            adapterDetalleGasto.setDropDownViewResource(R.layout.simple_spinner_item);
            mSpnDetalleGasto.setAdapter(adapterDetalleGasto);
        }

        if (configResponse.getGastos_tipos() != null && configResponse.getGastos_tipos().size() > 0) {
            mTipoGastoLst = new ArrayList<>();
            for (GenericType genericType : configResponse.getGastos_tipos()) {
                mTipoGastoLst.add(genericType.getDescripcion());
            }
            ArrayAdapter<String> adapterTipoGasto = new ArrayAdapter<>(PaymentWithoutInvoiceEdicionActivity.this,
                    R.layout.item_spinner_media, mTipoGastoLst);
            adapterTipoGasto.setDropDownViewResource(R.layout.simple_spinner_item);
            mSpnTipoGasto.setAdapter(adapterTipoGasto);
        }

        // Prefilling depends on the lists built above, so it must come last.
        if (mGasto != null) {
            showDetails();
        }

    }

    /**
     * Builds a multipart form and posts it asynchronously. With no argument, all fields are sent
     * and on success the activity finishes with the updated expense as its result. With any
     * argument, only the identity fields and the PDF are sent, and a true first argument keeps the
     * screen open. OkHttp callbacks run off the main thread, so UI work goes through
     * runOnUiThread.
     */
    public void editPurchase(boolean... params) {
        try {
            ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.uploading_without_invoice_edit), getString(R.string.aguarde, ""), true, true);
            // A non-cancelable dialog keeps the user from editing while the request is in flight.
            progressDialog.setCancelable(false);
            MultipartBody requestBody;
            MultipartBody.Builder builder;

            // Session values from preferences and the current user identify the request in both
            // modes.
            builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("usuario", UserController.getInstance().getUser().usuario)
                    .addFormDataPart("sistema", "ventas")
                    .addFormDataPart("hash", StorageHelper.getInstance()
                            .getPreferences("KEY_HASH"))
                    .addFormDataPart("database", StorageHelper.getInstance()
                            .getPreferences("database"))
                    .addFormDataPart("gasto_id", mGasto.getId());

            // Without arguments the whole expense is sent; otherwise only the PDF
            if (params == null || params.length == 0) {
                builder.addFormDataPart("empresa", mGasto.getEmpresa())
                        .addFormDataPart("nombre", mGasto.getNombre())
                        .addFormDataPart("fecha", mGasto.getFecha())
                        .addFormDataPart("monto", mGasto.getMonto())
                        .addFormDataPart("descripcion", mGasto.getDescripcion())
                        .addFormDataPart("gasto_usuario", mGasto.getGasto_usuario())
                        .addFormDataPart("gasto_codigo", mGasto.getGasto_codigo())
                        .addFormDataPart("gasto_tipo", mGasto.getGasto_tipo());
            }

            // A file is attached in either mode, encoded as base64 text and flagged by the
            // "base64" part.
            if (mFIle != null && !StringHelper.isEmpty(mFIle.getName())) {
                builder.addFormDataPart("base64", "1");
                builder.addFormDataPart("gasto_pdf", ResourcesHelper.uriToBase64(Uri.fromFile(mFIle), getContentResolver(), false));
            }

            requestBody = builder.build();

            Request request = new Request.Builder()
                    .url(Service.getWSApi() + Service.WS_GASTO_MODIFICAR)
                    .post(requestBody)
                    .build();

            SMRestServices.getUnsafeOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Network errors open the retry dialog.
                    progressDialog.dismiss();
                    fail();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    progressDialog.dismiss();

                    // Any status other than 200 counts as a failure, and the body is not read.
                    if (response.code() != 200) {
                        fail();
                    } else {
                        // peekBody reads up to 1,000,000 bytes without consuming the response.
                        String resultado = response.peekBody(1000000L).string();
                        GastoModificarResponse gastoModificarResponse = new Gson().fromJson(resultado, GastoModificarResponse.class);

                        // Success requires gasto_modificado to equal 1. Otherwise a server error
                        // message is shown as a toast without retry, or the retry dialog appears
                        // when no message came back.
                        if (gastoModificarResponse == null || gastoModificarResponse.getGasto_modificado() != 1) {
                            if (gastoModificarResponse != null && !StringHelper.isEmpty(gastoModificarResponse.getError())) {
                                fail(gastoModificarResponse.getError());
                                return;
                            }
                            fail();
                            return;
                        }

                        runOnUiThread(() -> DialogHelper.showTopToast(PaymentWithoutInvoiceEdicionActivity.this, gastoModificarResponse.getGasto_descripcion(), AlertType.SuccessType.getValue()));
                        progressDialog.dismiss();

                        if (mFIle != null && !StringHelper.isEmpty(mFIle.getName())) {
                            // Caches the uploaded file under this expense's key so showDetails and
                            // the fullscreen button can reuse it without a download.
                            AppController.getInstance().getmRepoDocList().put("PREFIX_PDF_NOINVOICEDETAILANDEDIT_" + mGasto.getId(), mFIle);
                        }

                        // PDF-only uploads stop here, leaving the form open.
                        if (params != null && params.length > 0 && params[0]) {
                            return;
                        }

                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // The server's returned expense, not mGasto, becomes the result.
                        bundle.putParcelable("KEY_INVOICE_DETAIL", gastoModificarResponse.getGasto());
                        bundle.putParcelable("KEY_PURCHASE", gastoModificarResponse.getGasto());
                        bundle.putBoolean("KEY_WAS_EDITED", true);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);

                        // Copies the form into mGasto again without a second request, because the
                        // argument is false.
                        buildPayment(false);

                        finish();
                    }

                }
            });
        } catch (Exception exception) {
            // Exceptions thrown while building or enqueuing the request also open the retry
            // dialog.
            fail();
        }
    }

    private void fail() {
        // Retry always calls editPurchase with no argument, so a failed PDF-only upload is retried
        // as a full update of all fields.
        runOnUiThread(() -> DialogHelper.reintentar(this, v -> editPurchase()));
    }

    private void fail(String message) {
        // Shows the server's message; no retry is offered on this path.
        runOnUiThread(() ->
                Toast.makeText(PaymentWithoutInvoiceEdicionActivity.this, message, Toast.LENGTH_SHORT).show());
    }

    private void updatePaymentDate() {
        // Same pattern the date click handler parses, so the field round-trips.
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        mEdtFecha.setText(sdf.format(mCalendar.getTime()));
    }

    /**
     * Checks every field before returning so all errors show together, followed by one summary
     * toast. Company, sale point and expense type are not checked.
     */
    private boolean validate() {
        boolean valid = true;

        if (mEdtRazonSocial != null && mEdtRazonSocial.getText() != null && !StringHelper.isEmpty(mEdtRazonSocial.getText().toString())) {
            mRazonSocialLayout.setError(Constantes.EMPTY);
            setVisibilityIfExist(mRazonSocialLayout, View.GONE);
        } else {
            mRazonSocialLayout.setError(getString(R.string.invalid_razon_social));
            setVisibilityIfExist(mRazonSocialLayout, View.VISIBLE);
            valid = false;
        }

        if (mEdtFecha != null && mEdtFecha.getText() != null && !StringHelper.isEmpty(mEdtFecha.getText().toString())) {
            mFechaLayout.setError(Constantes.EMPTY);
            setVisibilityIfExist(mFechaLayout, View.GONE);
        } else {
            mFechaLayout.setError(getString(R.string.invalid_fecha_operacion));
            setVisibilityIfExist(mFechaLayout, View.VISIBLE);
            valid = false;
        }

        if (mEdtMonto == null || mEdtMonto.getText() == null || StringHelper.isEmpty(mEdtMonto.getText().toString())
                || Double.parseDouble(mEdtMonto.getText().toString().replace(".", "").replace(",", ".")) <= 0) {
            showError(mMontoLayout, getString(R.string.invalid_amount));
            valid = false;
        } else {
            hideError(mMontoLayout);
        }


        // Fails only while the placeholder label from buildSpinners is selected.
        if (mSpnDetalleGasto.getSelectedItem().toString().compareTo(getString(R.string.seleccione)) == 0) {
            showError(mDetalleGastoLayout, getString(R.string.empty_expense_detail));
            valid = false;
        } else {
            hideError(mDetalleGastoLayout);
        }

        if (mEdtDescripcion != null && mEdtDescripcion.getText() != null && !StringHelper.isEmpty(mEdtDescripcion.getText().toString())) {
            hideError(mDescripcionLayout);
        } else {
            showError(mDescripcionLayout, getString(R.string.empty_description));
            valid = false;
        }

        if (!valid) {
            DialogHelper.showLongTopToast(this, getString(R.string.empty_some_field), AlertType.ErrorType.getValue());
        }

        return valid;
    }

    /**
     * Copies the form into mGasto, turning spinner labels back into codes through the maps; a
     * label missing from its map becomes null. The amount is stored with a dot as decimal
     * separator, so "1.234,56" is stored as "1234.56". A full update is sent only when callServer
     * is true.
     */
    private void buildPayment(boolean callServer) {
        mGasto.setEmpresa(mEmpresaMap.get(mSpnEmpresa.getSelectedItem().toString()));
        mGasto.setNombre(StringHelper.getValue(mEdtRazonSocial.getText().toString()));
        mGasto.setFecha(mEdtFecha.getText().toString());
        mGasto.setDescripcion(mEdtDescripcion.getText().toString());
        mGasto.setMonto(mEdtMonto.getText().toString().replace(".", "").replace(",", "."));
        mGasto.setGasto_usuario(mPuntoVentaMap.get(mSpnPuntoVenta.getSelectedItem().toString()));
        mGasto.setGasto_codigo(mDetalleGastoMap.get(mSpnDetalleGasto.getSelectedItem().toString()));
        mGasto.setGasto_tipo(mSpnTipoGasto.getSelectedItem().toString());

        if (callServer) {
            editPurchase();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and file picker results both arrive here; other codes and cancelled results are
        // ignored.
        if ((requestCode == Constantes.REQUEST_CODE || requestCode == ACTION_OPEN_PDF) && resultCode == RESULT_OK) {
            Uri imageUri = data.getData();
            try {

                // A bitmap left by the camera flow takes priority: it is scaled down and turned
                // into a PDF. Otherwise the picked content is copied into a PDF file.
                if (mCurrentBitmap != null) {
                    mFIle = ResourcesHelper.createPdfFromImage(getApplicationContext(), ResourcesHelper.scaleDown(mCurrentBitmap, 512, false));
                } else {
                    mFIle = ResourcesHelper.copyFile(this, getContentResolver().openInputStream(imageUri), "factura", ".pdf");
                }

                if (mPdfInternalViewer != null) {
                    mPdfInternalViewer.setVisibility(View.VISIBLE);
                    mFabFullscreen.setVisibility(View.VISIBLE);
                    mPdfInternalViewer.fromFile(mFIle);
                    mPdfInternalViewer.show();
                    // Uploads only the new PDF immediately and keeps the form open; this happens
                    // only when the viewer exists.
                    editPurchase(true);
                }
                if (mPdfFileName != null) {
                    mPdfFileName.setVisibility(View.VISIBLE);
                    mPdfFileName.setText(getString(R.string.selected_file) + mFIle.getAbsolutePath());
                }
            } catch (Exception e) {
                runOnUiThread(() -> DialogHelper.showTopToast(this, getString(R.string.no_load_pdf), AlertType.ErrorType.getValue()));
            }
        }
    }

    /**
     * Shows a local PDF in the embedded viewer, enables the fullscreen button and hides the
     * loading spinner.
     */
    private void showPdfFromFile(File pdfFile) {

        mPdfInternalViewer.fromFile(pdfFile);
        mPdfInternalViewer.show();
        mPdfInternalViewer.setVisibility(View.VISIBLE);
        mFabFullscreen.setVisibility(View.VISIBLE);
        mProgressPdf.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        setItemDefaultSelected(3);
    }

    @Override
    public void onClick(View v) {
        // Confirm submits only after validate passes; buildPayment(true) then sends the full
        // update.
        switch (v.getId()) {
            case R.id.btnConfirm:
                if (validate()) {
                    buildPayment(true);
                }
                break;
            case R.id.btnUploadPDF:
                if (mPdfFileName != null) {
                    mPdfFileName.setText(Constantes.EMPTY);
                    mPdfFileName.setVisibility(View.GONE);
                }
                loadPDF();
                break;
            case R.id.imgEditCs:
            case R.id.btnUploadCs:

                // The expense is saved as JSON and its origin tagged in preferences, so both
                // remain available after this activity finishes and the scanner is launched.
                StorageHelper.getInstance().putPreferences("KEY_NO_INVOICE_DETAIL", new Gson().toJson(mGasto));
                StorageHelper.getInstance().putPreferences("KEY_CAM_SCANNER_FROM", "KEY_CAM_SCANNER_FROM_WITHOUT_INVOICE_EDIT");
                finish();
                launchCamScanner();

                break;
            case R.id.imgEditPDF:
                loadPDF();
                break;
            case R.id.fabFullscreen:
                Bundle bundle = new Bundle();
                // Passes the cache key of this expense's PDF rather than the file itself.
                bundle.putString("PREFIX_PDF_KEY", "PREFIX_PDF_NOINVOICEDETAILANDEDIT_" + mGasto.getId());
                IntentHelper.goToFullScreenPDFFromMemory(this, bundle);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Instead of just closing, hands the expense back as the result and opens the no-invoice
        // detail screen with it.
        if (mGasto != null) {
            returnToDetails();
        } else {
            super.onBackPressed();
        }
    }

    private void returnToDetails() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_NO_INVOICE_DETAIL", mGasto);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        IntentHelper.goToNoInvoiceDetailWithParams(this, bundle);
        finish();
    }

    /**
     * Downloads a PDF into the app's external files directory off the main thread. With "SI" as
     * the third argument it returns the file so onPostExecute opens it fullscreen. With any other
     * value it shows the file in place, caching it when it is non-empty, and returns null.
     */
    private class DownloadFile extends AsyncTask<String, Void, File> {


        @Override
        protected File doInBackground(String... strings) {

            String fileUrl = strings[0];
            // Only the text after the last "=" is used as the address; for example,
            // "page?file=doc" becomes "doc".
            if (fileUrl.contains("=")) {
                String[] split = fileUrl.split("\\=");
                fileUrl = split[split.length - 1];
            }
            String fileName = strings[1] + ".pdf";
            // Defaults to "NO" when no flag is passed.
            String flagReturn = strings.length > 2 ? strings[2] : "NO";
            File extStorageDirectory = getExternalFilesDir(null);
            File folder = new File(extStorageDirectory, fileName);
            try {
                // createNewFile failures are only logged; the download still goes to the same
                // path.
                folder.createNewFile();
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage());
            }
            FileDownloader.downloadFile(fileUrl, folder, null, null);
            // Shared with editPurchase, so a downloaded file is sent again with the next
            // submission.
            mFIle = folder;

            if (flagReturn.compareTo("SI") == 0) {
                runOnUiThread(() -> hideProgress());
                mProgressPdf.setVisibility(View.GONE);
                return folder;
            } else {
                runOnUiThread(() -> {
                    hideProgress();
                    // An empty file is taken as a failed download, and the no-PDF frame is shown
                    // instead.
                    if (mFIle.length() > 0) {
                        AppController.getInstance().getmRepoDocList().put("PREFIX_PDF_NOINVOICEDETAILANDEDIT_" + mGasto.getId(), mFIle);
                        showPdfFromFile(mFIle);
                    } else {
                        mProgressPdf.setVisibility(View.GONE);
                        mFrameNoPdf.setVisibility(View.VISIBLE);
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(File file) {
            // A null result, as returned by the in-place branch, opens nothing.
            if (file != null) {
                Intent intentFullScreen = new Intent(PaymentWithoutInvoiceEdicionActivity.this, FullWebViewActivity.class);
                intentFullScreen.putExtra("KEY_FILE_URI", Uri.fromFile(file));
                startActivity(intentFullScreen);
            }
        }
    }
}
