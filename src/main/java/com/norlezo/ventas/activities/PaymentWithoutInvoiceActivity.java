/*
 * Collects an expense paid without an invoice and posts it as a multipart form to the expense
 * endpoint, optionally with a PDF attached. onCreate binds the views and reads the PDF URI, cash
 * id and existing purchase from the launching intent. initialize then wires the date picker and
 * amount formatter, and buildSpinners fills the choice lists from config JSON kept in preferences.
 * On confirm, validate checks the form, buildPayment turns it into a Compra held in mCompra, and
 * sendPurchase serializes that; a successful reply returns RESULT_OK to the caller, and anything
 * else offers a retry.
 */
package com.norlezo.ventas.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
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

import androidx.core.widget.NestedScrollView;

import com.google.gson.Gson;
import com.pdfview.PDFView;
import com.norlezo.ventas.R;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.CajaPermisosResponse;
import com.norlezo.ventas.api.response.ConfigResponse;
import com.norlezo.ventas.api.response.GastoNuevoResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.CajaPermiso;
import com.norlezo.ventas.model.entity.Compra;
import com.norlezo.ventas.model.entity.Empresa;
import com.norlezo.ventas.model.entity.GenericType;
import com.norlezo.ventas.model.entity.TipoVenta;
import com.norlezo.ventas.model.rest.SMRestServices;
import com.norlezo.ventas.utils.Constantes;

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
import okhttp3.Response;

public class PaymentWithoutInvoiceActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Request code for the PDF picker result; onActivityResult handles only this code and passes
     * every result on to super.
     */
    private static final int ACTION_OPEN_PDF = 100;

    private TextView            mDetalleGastoLayout;
    private TextView            mMontoLayout;
    private TextView            mDescripcionLayout;
    private TextView            mRazonSocialLayout;
    /**
     * mBtnUploadPDF opens the PDF picker, while mBtnUploadCs saves the draft purchase and starts
     * the scan flow; both are routed through onClick.
     */
    private ImageView           mBtnUploadPDF, mBtnUploadCs;
    private TextView            mBtnUploadPDFLayout;
    private EditText            mEdtFecha;
    private TextView            mFechaLayout;
    private EditText            mEdtMonto;
    private EditText            mEdtDescripcion;
    private EditText            mEdtRazonSocial;
    private Button              mBtnConfirm;
    private PDFView             mPdfViewer;
    private ProgressBar         mProgressLoader;
    private FrameLayout         mFrameViewer;
    private Spinner             mSpnEmpresa, mSpnDetalleGasto, mSpnTipoGasto, mSpnPuntoVenta;
    private TextView            mPdfFileName;
    private Spinner             mSpnCaja;
    private NestedScrollView    mScrollView;

    /**
     * Seeded with the current moment, so the date picker opens on today until the user picks a
     * date; the picked date is kept here and re-read on each later open.
     */
    private Calendar            mCalendar = Calendar.getInstance();
    private List<String>        mEmpresaList,mTipoGastoList,mDetalleGastoList,mPuntoVentaList;
    /**
     * Each map goes from the label shown in a spinner to the value sent to the server; the
     * matching list holds the same labels in display order.
     */
    private HashMap<String,String>        mEmpresaMap,mDetalleGastoMap,mPuntoVentaMap;
    /**
     * Local copy of the chosen PDF; when it is non-null with a non-empty name, sendPurchase
     * attaches it as base64.
     */
    private File                mFile;
    private Uri                 mUri;
    /**
     * Holds either the purchase passed in to pre-fill the form or the one built by buildPayment,
     * and is what sendPurchase and returnToDetails read.
     */
    private Compra              mCompra;

    private List<String>                mCajaList;
    /**
     * Maps each cash register name to its id; the first entry is a sentinel mapped to -1, which
     * means the expense is not booked to any register.
     */
    private HashMap<String, Integer>    mCajaMap;
    /**
     * Cash id from the intent, or -1 when absent; buildSpinners preselects the permitted register
     * whose id equals it.
     */
    private int                         mCajaId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_without_invoice);
        setupNavigationDrawer();

        mEdtRazonSocial     = (EditText) findViewById(R.id.razonSocialValue);
        mRazonSocialLayout  = (TextView) findViewById(R.id.razonSocialLayout);
        mScrollView         = (NestedScrollView) findViewById(R.id.scrollView);
        mEdtFecha           = (EditText) findViewById(R.id.edtFecha);
        mFechaLayout        = (TextView) findViewById(R.id.fechaLayout);
        mEdtMonto           = (EditText) findViewById(R.id.edtMonto);
        mEdtDescripcion     = (EditText) findViewById(R.id.edtDescripcion);
        mMontoLayout        = (TextView) findViewById(R.id.montoLayout);
        mSpnEmpresa         = (Spinner) findViewById(R.id.spnEmpresa);
        mSpnTipoGasto       = (Spinner) findViewById(R.id.spnTipoGasto);
        mDetalleGastoLayout = (TextView) findViewById(R.id.detalleGastoLayout);
        mSpnDetalleGasto    = (Spinner) findViewById(R.id.spnDetalleGasto);
        mSpnPuntoVenta      = (Spinner) findViewById(R.id.spnPuntoVenta);
        mPdfFileName        = (TextView) findViewById(R.id.pdfFileName);
        mBtnUploadPDF       = (ImageView) findViewById(R.id.btnUploadPDF);
        mBtnUploadCs        = (ImageView) findViewById(R.id.btnUploadCs);
        mBtnUploadPDFLayout = (TextView) findViewById(R.id.btnUploadPDFLayout);
        mDescripcionLayout  = (TextView) findViewById(R.id.descripcionLayout);
        mBtnConfirm         = (Button) findViewById(R.id.btnConfirm);
        mEdtMonto           = (EditText) findViewById(R.id.edtMonto);
        mSpnCaja            = (Spinner) findViewById(R.id.spnCaja);
        mPdfViewer          = (PDFView) findViewById(R.id.pdfViewer);
        mFrameViewer        = (FrameLayout) findViewById(R.id.frame_viewer);
        mProgressLoader     = (ProgressBar) findViewById(R.id.progressLoader);

        //Listeners
        mBtnUploadPDF.setOnClickListener(this);
        mBtnUploadCs.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);

        //Leemos los intents
        mUri        = getIntent().getParcelableExtra("KEY_PDF_URI");
        mCajaId     = getIntent().getIntExtra("KEY_CASH_ID", -1);
        mCompra     = getIntent().getParcelableExtra("KEY_PURCHASE");

        // Must run before showDetails, because showDetails reads the lists and maps that
        // buildSpinners, called from initialize, creates.
        initialize();

        if(mCompra != null) {
            showDetails();
        }
    }

    private void initialize()
    {
        // DatePickerDialog months are zero-based, like Calendar.MONTH, so the values are stored
        // without adjustment.
        final DatePickerDialog.OnDateSetListener date = (view, year, month, day) -> {
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, month);
            mCalendar.set(Calendar.DAY_OF_MONTH, day);
            updatePaymentDate();
        };
        mEdtFecha.setOnClickListener(view -> new DatePickerDialog(PaymentWithoutInvoiceActivity.this, date, mCalendar
                .get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH)).show());

        // Pressing Done on the amount keyboard behaves like tapping confirm, so validation still
        // runs first.
        mEdtMonto.setOnEditorActionListener((v, actionId, event) -> {
            if(actionId == EditorInfo.IME_ACTION_DONE) {
                mBtnConfirm.callOnClick();
                return true;
            }
            return false;
        });

        // Formats the amount as the user types, treating the digits as cents that shift left. For
        // example, typing 5 after "12,34" strips the text to 12345, divides it by 100 and shows
        // "123,45".
        mEdtMonto.addTextChangedListener(new TextWatcher() {
            // Last text this watcher wrote; an incoming text equal to it is skipped, so the
            // watcher does not reformat its own output.
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Clearing the field writes "0,00"; that setText runs while the listener is still
                // attached, so this method runs again and formats the zero.
                if(StringHelper.isEmpty( mEdtMonto.getText().toString())) {
                    mEdtMonto.setText("0,00");
                } else {

                    if(!s.toString().equals(current)) {
                        // Detached while writing the field, so this setText does not call back
                        // into onTextChanged recursively.
                        mEdtMonto.removeTextChangedListener(this);
                        // Strips dollar signs, commas, dots and whitespace, leaving only the
                        // digits. Other characters would make parseDouble throw.
                        Double parsed = Double.parseDouble(s.toString().replaceAll("[$,.\\s]", ""));
                        // The Canadian currency format gives "$1,234.56" for 1234.56. After the
                        // dollar sign is removed, commas and dots are swapped through a "%"
                        // placeholder, which yields "1.234,56", with dots grouping thousands and a
                        // comma for decimals.
                        String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed/100)).replace("$", "").replace(",", "%").replace(".", ",").replace("%", ".");
                        current = formatted;
                        mEdtMonto.setText(formatted);
                        // Keeps the cursor at the end, since the formatted text is usually longer
                        // or shorter than what was typed.
                        mEdtMonto.setSelection(formatted.length());
                        mEdtMonto.addTextChangedListener(this);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}

        });

        ResourcesHelper.keepInputVisibleWithKeyboard(mEdtMonto, mScrollView);

        buildSpinners();

        // The URI-based preview only loads after the views and spinners are ready.
        if(mUri != null) {
            loadPdfFromUri();
        }
    }

    /**
     * Copies the PDF behind the intent URI into a local file and shows it in the viewer. Any
     * failure to open or copy it only shows an error toast and leaves mFile unchanged.
     */
    private void loadPdfFromUri()
    {
        try {
            if(mUri != null) {

                InputStream inputStream = getContentResolver().openInputStream( mUri);
                // The stream is passed to copyFile with a "factura" prefix and a ".pdf" suffix;
                // only a non-null result updates the preview.
                mFile = ResourcesHelper.copyFile(PaymentWithoutInvoiceActivity.this, inputStream, "factura", ".pdf");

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
        } catch (Exception e) {
             runOnUiThread(() -> DialogHelper.showTopToast(PaymentWithoutInvoiceActivity.this, getString(R.string.no_load_pdf), AlertType.ErrorType.getValue()));
        }
    }

    /**
     * Pre-fills the form from the incoming purchase. Spinners holding codes get the label whose
     * mapped value equals the stored code, while the expense type is matched by its stored text
     * directly.
     */
    private void showDetails()
    {
        setSelectionSprinner(mSpnCaja, mCajaList, getKeyByValueInt(mCajaMap, mCompra.getCajaId()), android.R.layout.simple_spinner_dropdown_item, R.layout.simple_spinner_item);
        setSelectionSprinner(mSpnEmpresa, mEmpresaList, getKeyByValue(mEmpresaMap, mCompra.getEmpresa()), android.R.layout.simple_spinner_dropdown_item, R.layout.simple_spinner_item);

        mEdtRazonSocial.setText(mCompra.getNombre());
        mEdtFecha.setText(mCompra.getFecha());
        mEdtDescripcion.setText(mCompra.getDescripcion());
        // Setting the amount text also triggers the formatting watcher attached in initialize.
        mEdtMonto.setText(StringHelper.formatAmount(  mCompra.getTotal()));

        setSelectionSprinner(mSpnPuntoVenta, mPuntoVentaList, getKeyByValue(mPuntoVentaMap, mCompra.getGasto_usuario()), android.R.layout.simple_spinner_dropdown_item, R.layout.simple_spinner_item);
        setSelectionSprinner(mSpnDetalleGasto, mDetalleGastoList, getKeyByValue(mDetalleGastoMap, mCompra.getGasto_codigo()), android.R.layout.simple_spinner_dropdown_item, R.layout.simple_spinner_item);
        setSelectionSprinner(mSpnTipoGasto, mTipoGastoList, mCompra.getGasto_tipo(), android.R.layout.simple_spinner_dropdown_item, R.layout.simple_spinner_item);
    }

    /**
     * Builds every spinner from the config JSON in preferences and the user's cash permissions.
     * Nothing is built when the stored config string is empty, so the maps and lists stay null in
     * that case.
     */
    private void buildSpinners()
    {
        //CARGAR DATOS SPINNER
        String callCenter = StorageHelper.getInstance().getPreferences("KEY_CONFIG_PARAMETERS");
        ConfigResponse mConfigResponse = new Gson().fromJson(callCenter, ConfigResponse.class);

        CajaPermisosResponse cajaPermisos = UserController.getInstance().getCajaPermisos();

        //CAJAS
        if (!StringHelper.isEmpty(callCenter)) {

            mCajaList = new ArrayList<>();
            // The sentinel entry always comes first, so a form with no permitted registers still
            // has one choice, mapped to -1.
            mCajaList.add("No Registrar en Caja");
            mCajaMap = new HashMap<>();
            mCajaMap.put("No Registrar en Caja", -1);

            String cajaName = null;

            if(cajaPermisos != null && cajaPermisos.getCajas_permisos() != null && cajaPermisos.getCajas_permisos().size() > 0){

                for(CajaPermiso item : cajaPermisos.getCajas_permisos()) {
                    // Only registers whose alta equals 1 are offered; the others are skipped
                    // entirely.
                    if (item.getAlta() == 1) {
                        mCajaList.add(item.getNombre());
                        mCajaMap.put(item.getNombre(), item.getCaja());

                        if(mCajaId == item.getCaja()) {
                            cajaName = item.getNombre();
                        }
                    }
                }
            }

            ArrayAdapter<String> cajaArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, mCajaList);
            cajaArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
            mSpnCaja.setAdapter(cajaArrayAdapter);

            // When no permitted register matches the intent's cash id, the spinner stays on the
            // sentinel entry.
            if(!StringHelper.isEmpty(cajaName)) {
                setSelectionSprinner(mSpnCaja, mCajaList, cajaName);
            }

            mPuntoVentaMap = new HashMap<>();
            mPuntoVentaList = new ArrayList<>();

            // Point-of-sale entries map each titulo label to the codigo that is sent as
            // gasto_usuario.
            for(TipoVenta item: mConfigResponse.getCompras_usuarios()) {
                mPuntoVentaMap.put(item.getTitulo(), item.getCodigo());
                mPuntoVentaList.add(item.getTitulo());
            }

            if(mConfigResponse != null)
            {
                if (mConfigResponse.getEmpresas() != null && mConfigResponse.getEmpresas().size() > 0) 
                {
                    mEmpresaMap = new HashMap<>();
                    mEmpresaList = new ArrayList<>();

                    for(Empresa item: mConfigResponse.getEmpresas()) {
                        if(item != null && !StringHelper.isEmpty(item.getNombre())) {
                            // Names are trimmed and uppercased, and the same key is used in the
                            // map and the list, so spinner lookups match. Two companies whose
                            // names normalize alike keep only the later cuit in the map.
                            mEmpresaMap.put(item.getNombre().trim().toUpperCase(), String .valueOf(item.getCuit()));
                            mEmpresaList.add(item.getNombre().trim().toUpperCase());
                        }
                    }

                    // The point-of-sale adapter is attached only when the config has at least one
                    // company.
                    ArrayAdapter<String> puntoVentaAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, mPuntoVentaList);
                    puntoVentaAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
                    mSpnPuntoVenta.setAdapter(puntoVentaAdapter);

                    ArrayAdapter<String> empresaAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, mEmpresaList);
                    empresaAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
                    mSpnEmpresa.setAdapter(empresaAdapter);
                }

                if(mConfigResponse.getGastos_codigos() != null && mConfigResponse.getGastos_codigos().size() > 0)
                {
                    mDetalleGastoMap = new HashMap<>();
                    mDetalleGastoList = new ArrayList<>();
                    // The first entry is a placeholder; validate rejects the form while it is
                    // selected, and it has no map entry.
                    mDetalleGastoList.add(getString(R.string.seleccione));

                    for(GenericType item: mConfigResponse.getGastos_codigos()) {
                        if(item != null && !StringHelper.isEmpty(item.getDescripcion())) {
                            // Labels read "code - DESCRIPTION", for example code 12 with
                            // description " fuel " gives "12 - FUEL", and each maps back to its
                            // bare code.
                            mDetalleGastoMap.put(item.getCodigo() + " " + "-" + " " + item.getDescripcion().trim().toUpperCase(), item.getCodigo());
                            mDetalleGastoList.add(item.getCodigo() + " " + "-" + " " + item.getDescripcion().trim().toUpperCase());
                        }
                    }

                    ArrayAdapter<String> gastoAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, mDetalleGastoList);
                    gastoAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
                    mSpnDetalleGasto.setAdapter(gastoAdapter);
                }

                if(mConfigResponse.getGastos_tipos() != null && mConfigResponse.getGastos_tipos().size() > 0)
                {
                    mTipoGastoList = new ArrayList<>();

                    for(GenericType item: mConfigResponse.getGastos_tipos())
                    {
                        // Expense types keep their raw descriptions with no map, so the selected
                        // text itself becomes gasto_tipo.
                        mTipoGastoList.add(item.getDescripcion());
                    }

                    ArrayAdapter<String> tipoGastoAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, mTipoGastoList);
                    tipoGastoAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
                    mSpnTipoGasto.setAdapter(tipoGastoAdapter);
                }
            }
        }
    }

    /**
     * Builds and posts the form for mCompra on OkHttp's background thread, so every UI change in
     * the callbacks goes through runOnUiThread. Each retry dialog calls this method again with the
     * same mCompra.
     */
    public void sendPurchase()
    {
        final ProgressDialog loading = ProgressDialog.show(PaymentWithoutInvoiceActivity.this, getString(R.string.uploading_without_invoice), getString(R.string.aguarde, ""), true, true);
        try
        {
            // Blocks dismissal while the request is in flight; every outcome below dismisses it
            // explicitly.
            loading.setCancelable(false);

            MultipartBody.Builder formData = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("usuario", UserController.getInstance().getUser().usuario)
                    .addFormDataPart("sistema", "ventas")
                    .addFormDataPart("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"))
                    .addFormDataPart("database", StorageHelper.getInstance().getPreferences("database"))
                    .addFormDataPart("empresa", mCompra.getEmpresa())
                    .addFormDataPart("nombre", mCompra.getNombre())
                    .addFormDataPart("fecha", mCompra.getFecha())
                    .addFormDataPart("monto", mCompra.getTotal())
                    .addFormDataPart("descripcion", mCompra.getDescripcion())
                    .addFormDataPart("gasto_usuario",mCompra.getGasto_usuario())
                    .addFormDataPart("gasto_codigo", mCompra.getGasto_codigo())
                    .addFormDataPart("gasto_tipo", mCompra.getGasto_tipo())
                    .addFormDataPart("notas", mCompra.getDescripcion());

            if(mFile != null && !StringHelper.isEmpty(mFile.getName())) {
                // The "1" flag goes with gasto_pdf, whose value is the file's contents as base64
                // text rather than a binary part.
                formData.addFormDataPart("base64", "1");
                String facturaBase64 = ResourcesHelper.uriToBase64(Uri.fromFile(mFile), getContentResolver(), false);
                formData.addFormDataPart("gasto_pdf", facturaBase64);
            }

            // The sentinel register maps to -1, so caja_id is omitted when the user chose not to
            // book the expense to a register.
            if(!StringHelper.isEmpty(mCompra.getCajaId()) && mCompra.getCajaId().compareTo("-1") != 0) {
                formData.addFormDataPart("caja_id", mCompra.getCajaId());
            }

            MultipartBody requestBody = formData.build();

            Request request = new Request.Builder().url(Service.getWSApi() + Service.WS_GASTO_NUEVO)
                    .post(requestBody)
                    .build();

            SMRestServices.getUnsafeOkHttpClient().newCall(request).enqueue(new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("ERROR", "onFailure: " + e.getMessage());
                    loading.dismiss();
                    runOnUiThread(() -> DialogHelper.reintentar(PaymentWithoutInvoiceActivity.this, view -> sendPurchase()));
                }

                @Override
                public void onResponse(Call call, Response response)
                {
                    Log.e("ERROR", "onResponse: " + response.message());

                    loading.dismiss();

                    int status = response.code();
                    // Any HTTP status other than 200 offers a retry without reading the body.
                    if(response != null && status != 200) {
                        runOnUiThread(() -> DialogHelper.reintentar(PaymentWithoutInvoiceActivity.this, view -> sendPurchase()));
                    }else {
                        try {
                            // peekBody reads at most 1,000,000 bytes of the body, so a longer
                            // reply would be cut before parsing.
                            String jsonResp = response.peekBody(1000000L).string();
                            Log.e("ERROR", "JSON RESPONSE: " + jsonResp);

                            GastoNuevoResponse mResponse = new Gson().fromJson(jsonResp, GastoNuevoResponse.class);

                            // Only gasto_registrado equal to 1 counts as success; a null parse or
                            // any other value offers a retry.
                            if(mResponse != null && mResponse.getGasto_registrado() == 1) {
                                runOnUiThread(() -> DialogHelper.showTopToast(PaymentWithoutInvoiceActivity.this, mResponse.getGasto_descripcion(), AlertType.SuccessType.getValue()));
                                // returnToDetails sets RESULT_OK with the register details and
                                // finishes the activity.
                                returnToDetails("1");
                                loading.dismiss();
                                finish();
                            }
                            else
                            {
                                runOnUiThread(() -> DialogHelper.reintentar(PaymentWithoutInvoiceActivity.this, view -> sendPurchase()));
                            }
                        }
                        catch (IOException e) {
                            // A failure while reading the body is only logged; the progress dialog
                            // was already dismissed and no retry is offered.
                            e.printStackTrace();
                        }
                    }
                }
            });

        }
        catch (Exception e)
        {
            // Errors while building the request, such as an unreadable PDF, are caught here on the
            // calling thread, so the retry dialog is shown directly.
            Log.e("ERROR", e.getMessage());
            loading.dismiss();
            DialogHelper.reintentar(PaymentWithoutInvoiceActivity.this, view -> sendPurchase());
        }
    }

    /**
     * Writes the picked calendar date as year-month-day with zero-padded digits, which is also the
     * text sent as fecha.
     */
    private void updatePaymentDate() {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        mEdtFecha.setText(sdf.format(mCalendar.getTime()));
    }

    /**
     * Checks every field without stopping early, so all the error labels appear at once, followed
     * by a single summary toast when anything failed.
     */
    private boolean validate()
    {
        boolean valid = true;

        if (mEdtRazonSocial != null && mEdtRazonSocial.getText() != null && !StringHelper.isEmpty(mEdtRazonSocial.getText().toString())) {
            hideError(mRazonSocialLayout);
        } else {
            showError(mRazonSocialLayout, getString(R.string.invalid_razon_social));
            valid = false;
        }

        if (mEdtFecha != null && mEdtFecha.getText() != null && !StringHelper.isEmpty(mEdtFecha.getText().toString())) {
            hideError(mFechaLayout);
        } else {
            showError(mFechaLayout, getString(R.string.invalid_fecha_operacion));
            valid = false;
        }

        if (mEdtMonto != null && mEdtMonto.getText() != null && !StringHelper.isEmpty(mEdtMonto.getText().toString())
                && !(Double.parseDouble(mEdtMonto.getText().toString().replace(".","").replace(",",".")) <= 0)) {
            hideError(mMontoLayout);
        } else {
            showError(mMontoLayout, getString(R.string.invalid_amount));
            valid = false;
        }

        // Rejects only the placeholder entry that buildSpinners puts first in the detail list.
        if (mSpnDetalleGasto.getSelectedItem().toString().compareTo(getString(R.string.seleccione)) == 0) {
            showError(mDetalleGastoLayout, getString(R.string.empty_expense_detail));
            valid = false;
        }
        else {
            hideError(mDetalleGastoLayout);
        }

        if (mEdtDescripcion != null && mEdtDescripcion.getText() != null && !StringHelper.isEmpty(mEdtDescripcion.getText().toString())) {
            hideError(mDescripcionLayout);
        } else {
            showError(mDescripcionLayout, getString(R.string.empty_description));
            valid = false;
        }

        if(!valid) {
            DialogHelper.showLongTopToast(PaymentWithoutInvoiceActivity.this, getString(R.string.empty_some_field), AlertType.ErrorType.getValue());
        }

        return valid;
    }

    /**
     * Copies the form into a new Compra, replacing any purchase passed in, and sends it only when
     * send is true. The scan button builds without sending so the draft can be stored.
     */
    private void buildPayment(boolean send)
    {
        mCompra = new Compra();

        if(mCajaMap != null && mCajaMap.size() > 0) {
            // The selected register name is mapped to its id and stored as text, so the sentinel
            // entry becomes "-1".
            mCompra.setCajaId(String.valueOf(mCajaMap.get(mSpnCaja.getSelectedItem().toString())));
        }
        mCompra.setEmpresa( mEmpresaMap.get(mSpnEmpresa.getSelectedItem().toString()) );
        mCompra.setNombre( StringHelper.getValue(mEdtRazonSocial.getText().toString()) );
        mCompra.setFecha( mEdtFecha.getText().toString() );
        mCompra.setDescripcion( mEdtDescripcion.getText().toString() );
        // Uses the same conversion as validate, so "1.234,56" is stored as "1234.56".
        mCompra.setTotal( mEdtMonto.getText().toString().replace(".","").replace(",",".") );
        mCompra.setGasto_usuario( mPuntoVentaMap.get(mSpnPuntoVenta.getSelectedItem().toString()) );
        // The detail placeholder has no map entry; confirm reaches this line only after validate
        // has rejected that choice.
        mCompra.setGasto_codigo( mDetalleGastoMap.get(mSpnDetalleGasto.getSelectedItem().toString()) );
        mCompra.setGasto_tipo( mSpnTipoGasto.getSelectedItem().toString() );

        if(send) {
            sendPurchase();
        }
    }

    /**
     * Returns the completion flag and the chosen register's name and id to the calling activity as
     * RESULT_OK, then finishes.
     */
    private void returnToDetails(String done)
    {
        Intent returnIntent = new Intent();
        Bundle bundle       = new Bundle();
        bundle.putString("KEY_PAYMENT_COMPLETED", done);
        bundle.putString("KEY_CASH_NAME", mSpnCaja.getSelectedItem().toString());
        bundle.putString("KEY_CASH_ID", mCompra.getCajaId());
        returnIntent.putExtras(bundle);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnUploadPDF:
                // Clears the previous file label before a new pick; the preview fills it again
                // when a file is chosen.
                mPdfFileName.setText(Constantes.EMPTY);
                mPdfFileName.setVisibility(View.GONE);
                loadPDF();
                break;

            case R.id.btnUploadCs:
                // Saves the current form as JSON along with a marker naming this screen as the
                // origin, before launching the scanner.
                buildPayment(false);
                StorageHelper.getInstance().putPreferences("KEY_PURCHASE", new Gson().toJson(mCompra));
                StorageHelper.getInstance().putPreferences("KEY_CAM_SCANNER_FROM", "KEY_CAM_SCANNER_FROM_WITHOUT_INVOICE");
                launchCamScanner();
                break;

            case R.id.btnConfirm:
                if(validate()) {
                    buildPayment(true);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent intent)
    {
        // Results with other request codes, or a cancelled pick, leave the form unchanged and go
        // straight to super.
        if (requestCode == ACTION_OPEN_PDF && resultCode == Activity.RESULT_OK)
        {
            Uri uri = intent.getData();

            try {
                // A null intent or URI ends up in the catch block below, so it only shows the
                // error toast.
                InputStream inputStream = getContentResolver().openInputStream(uri);
                mFile = ResourcesHelper.copyFile(PaymentWithoutInvoiceActivity.this, inputStream, "factura", ".pdf");
                mPdfFileName.setVisibility(View.VISIBLE);
                mPdfFileName.setText(getString(R.string.selected_file) + mFile.getAbsolutePath());
                mPdfViewer.fromFile(mFile);
                mPdfViewer.show();
                mPdfViewer.setVisibility(View.VISIBLE);
                mFrameViewer.setVisibility(View.VISIBLE);
                mProgressLoader.setVisibility(View.GONE);
            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper.showTopToast(PaymentWithoutInvoiceActivity.this, getString(R.string.no_load_pdf), AlertType.ErrorType.getValue());
                    }
                });
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes 3 to the base class's setItemDefaultSelected on every resume, including returns
        // from the picker and the scanner.
        setItemDefaultSelected(3);
    }
}
