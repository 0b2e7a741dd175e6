/*
 * Collects a supplier invoice's data on one screen, attaches it as a PDF, and posts it as a new
 * purchase. The PDF can be picked, copied from a passed Uri, or built from a photo. onCreate binds
 * the views, may start a capture method named in the intent, installs formatting watchers, fills
 * the spinners from the configuration JSON cached in preferences, and prefills the form when a
 * Compra arrives in the intent. On confirm, validate checks the form, buildPayment copies it into
 * a fresh Compra, and checkExist asks the server whether that receipt is already registered; only
 * a "not registered" answer lets sendPurchase upload a multipart form with OkHttp. mCompra and
 * mFile carry the state along that path, and failures end in a retry dialog that re-runs the
 * failed step.
 */
package com.norlezo.ventas.activities;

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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.gson.Gson;
import com.pdfview.PDFView;
import com.norlezo.ventas.R;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.CajaPermisosResponse;
import com.norlezo.ventas.api.response.CompraNuevaResponse;
import com.norlezo.ventas.api.response.ConfigResponse;
import com.norlezo.ventas.api.response.ExisteCompraResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.CajaPermiso;
import com.norlezo.ventas.model.entity.Compra;
import com.norlezo.ventas.model.entity.Empresa;
import com.norlezo.ventas.model.entity.GenericType;
import com.norlezo.ventas.model.entity.TipoComprobante;
import com.norlezo.ventas.model.entity.TipoVenta;
import com.norlezo.ventas.model.rest.SMRestServices;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;

import java.io.File;
import java.io.IOException;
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
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Extends BaseCameraActivity, which supplies mImgPhoto, mCurrentBitmap, mCloseSuper and the photo,
 * gallery, PDF and scanner launchers used here; this single onClick serves every clickable view
 * registered in onCreate.
 */
public class PaymentInvoiceActivity extends BaseCameraActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult matches before handling a returned document; results with
     * any other code are left to the superclass.
     */
    private static final int ACTION_OPEN_PDF = 100;
    /**
     * Upload dialog shown by sendPurchase; it is dismissed from the HTTP callbacks and again in
     * onPause if still showing.
     */
    private ProgressDialog mLoading;
    /**
     * Local PDF copy of the invoice, set by loadPdfFromUri or onActivityResult; sendPurchase
     * attaches it only when it is non-null and has a non-empty name.
     */
    private File mFile;
    private EditText mEdtCuit, mEdtFechaEmision, mEdtPuntoVenta, mEdtComprobante, mEdtMonto;
    private EditText mEdtMontoNoGravado, mEdtMontoIVA, mEdtIvaPercepcion, mEdtRetencionIIBB, mEdtMontoTotal, mEdtRazonSocial;
    private Spinner mSpnEmpresa, mSpnPuntoVenta, mSpnDetalleGasto, mSpnTipoComprobante, mSpnCaja;
    private Button mBtnConfirm;
    private ImageView mBtnUploadPDF, mBtnTakePhotoPDF, mBtnUploadImage, mBtnUploadSc;
    private ImageView mImgEditPDF;
    /**
     * Content Uri handed in under KEY_PDF_URI; when present, initialize copies it into mFile
     * through loadPdfFromUri.
     */
    private Uri mUri;
    /**
     * Date picker state, starting at the current moment; the picker opens on its date and each
     * pick writes the chosen year, month and day back into it.
     */
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * Company name (trimmed, upper case) to CUIT text, and "code - DESCRIPTION" expense label to
     * expense code; the keys are what the spinners show, the values are what buildPayment stores
     * in the purchase.
     */
    private HashMap<String, String> mEmpresaMap, mDetalleGastoMap;
    /**
     * Cash box name to its id; the placeholder "No Registrar en Caja" maps to -1, which later
     * means "send no caja_id".
     */
    private HashMap<String, Integer> mCajasMap;
    private List<String> mEmpresaList, mDetalleGastoList, mCajasList;
    /**
     * Point-of-sale titles from compras_usuarios that the current user may choose; these are the
     * items of mSpnPuntoVenta.
     */
    private List<String> mPuntoVentaList;
    /**
     * Point-of-sale title to its code, filled alongside mPuntoVentaList.
     */
    private HashMap<String, String> mPuntoVentaMap;
    private TextView mCuitLayout, mRazonSocialLayout, mFechaEmisionLayout, mPuntoVentaLayout, mDetalleGastoLayout;
    private TextView mMontoLayout, mMontoNoGravadoLayout, mMontoIvaLayout, mIvaPercepcionLayout, mRetencionIIBBLayout;
    private TextView mBtnUploadPDFLayout, mMontoTotalLayout;
    /**
     * Its text doubles as the "a file is attached" flag: validate rejects the form while it is
     * empty, and every attach button clears it before loading.
     */
    private TextView mPdfFileName;
    /**
     * Purchase received under KEY_PURCHASE to prefill the form; buildPayment replaces it with a
     * new one built from the screen, and that new one is what the existence check and the upload
     * read.
     */
    private Compra mCompra;
    /**
     * Records the attachment source, first from KEY_PDF_MODE and then "PDF_FROM_PHOTO" or
     * "PDF_FROM_SYSTEM" as set by the attach buttons.
     */
    private String mPDFMode;
    private PDFView mPdfInternalViewer;
    private FrameLayout mFrameNoInvoices;
    private NestedScrollView mNestedScrollView;
    private LinearLayout mLinearRazonSocial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_invoice);
        setupNavigationDrawer();

        mImgPhoto = findViewById(R.id.imgPhoto);
        mEdtCuit = findViewById(R.id.cuitValue);
        mCuitLayout = findViewById(R.id.cuitLayout);
        mEdtRazonSocial = findViewById(R.id.razonSocialValue);
        mEdtRazonSocial.setOnClickListener(this);
        mRazonSocialLayout = findViewById(R.id.razonSocialLayout);
        mEdtFechaEmision = findViewById(R.id.edtFecha);
        mFechaEmisionLayout = findViewById(R.id.fechaEmisionLayout);
        mEdtPuntoVenta = findViewById(R.id.puntoVentaValue);
        mPuntoVentaLayout = findViewById(R.id.puntoVentaLayout);
        mEdtComprobante = findViewById(R.id.nroComprobanteValue);
        mEdtMonto = findViewById(R.id.edtMonto);
        mDetalleGastoLayout = findViewById(R.id.detalleGastoLayout);
        mMontoLayout = findViewById(R.id.montoLayout);
        mPdfFileName = findViewById(R.id.pdfFileName);
        mEdtMontoNoGravado = findViewById(R.id.edtMontoNoGravado);
        mMontoNoGravadoLayout = findViewById(R.id.montoNoGravadoLayout);
        mEdtMontoIVA = findViewById(R.id.edtMontoIva);
        mMontoIvaLayout = findViewById(R.id.montoIvaLayout);
        mEdtIvaPercepcion = findViewById(R.id.edtIvaPercepcion);
        mIvaPercepcionLayout = findViewById(R.id.ivaPercepcionLayout);
        mEdtRetencionIIBB = findViewById(R.id.edtRetencionIIBB);
        mRetencionIIBBLayout = findViewById(R.id.retencionIIBBLayout);
        mBtnUploadPDFLayout = findViewById(R.id.btnUploadPDFLayout);
        mEdtMontoTotal = findViewById(R.id.edtMontoTotal);
        mMontoTotalLayout = findViewById(R.id.montoTotalLayout);

        mSpnEmpresa = findViewById(R.id.spnEmpresa);
        mSpnPuntoVenta = findViewById(R.id.spnPuntoVenta);
        mSpnDetalleGasto = findViewById(R.id.spnDetalleGasto);
        mSpnTipoComprobante = findViewById(R.id.spnTipoComprobante);
        mBtnUploadPDF = findViewById(R.id.btnUploadPDF);
        mBtnUploadSc = findViewById(R.id.btnUploadCs);
        mBtnTakePhotoPDF = findViewById(R.id.btnTakePhotoPdf);
        mBtnUploadImage = findViewById(R.id.btnUploadImage);
        mBtnConfirm = findViewById(R.id.btnConfirm);

        mEdtMonto = findViewById(R.id.edtMonto);
        mSpnCaja = findViewById(R.id.spnCaja);

        mPdfInternalViewer = findViewById(R.id.pdfInternalViewer);
        mImgEditPDF = findViewById(R.id.imgEditPDF);

        mFrameNoInvoices = findViewById(R.id.frame_no_pdf);
        mNestedScrollView = findViewById(R.id.nestedScrollViewInvoice);
        mLinearRazonSocial = findViewById(R.id.linear_razonSocial);
        mLinearRazonSocial.setOnClickListener(this);

        mBtnUploadImage.setOnClickListener(this);
        mBtnTakePhotoPDF.setOnClickListener(this);
        mBtnUploadPDF.setOnClickListener(this);
        mBtnUploadSc.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
        // The edit icon goes through setListenerIfExists instead of a direct setOnClickListener
        // call, unlike the other buttons.
        setListenerIfExists(mImgEditPDF, this);

        // The three extras are read before checkMethodIfNeeded and initialize, since initialize
        // loads mUri and showDetails reads mCompra.
        mUri = getIntent().getParcelableExtra("KEY_PDF_URI");
        mPDFMode = getIntent().getStringExtra("KEY_PDF_MODE");
        mCompra = getIntent().getParcelableExtra("KEY_PURCHASE");
        checkMethodIfNeeded();
        initialize();
        buildSpinners();
        // Prefilling happens only when a purchase was passed; otherwise the fields keep the
        // defaults their watchers write.
        if (mCompra != null) {
            showDetails();
        }
    }

    /**
     * Wires the date picker, the digit-padding watchers for point of sale and receipt number, and
     * the amount watchers; the five component amount watchers call calculateTotalAmount, so the
     * total field follows them. As its last step it loads the PDF passed by Uri, if any.
     */
    private void initialize() {
        // DatePickerDialog reports a zero-based month, the same scheme as Calendar.MONTH, so the
        // values go into mCalendar unchanged before being formatted.
        final DatePickerDialog.OnDateSetListener dateSetListener = (view, year, monthOfYear, dayOfMonth) -> {
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, monthOfYear);
            mCalendar.set(Calendar.DATE, dayOfMonth);
            updatePaymentDate();
        };

        mEdtFechaEmision.setOnClickListener(view -> new DatePickerDialog(PaymentInvoiceActivity.this, dateSetListener, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DATE)).show());

        // Returns true only for IME_ACTION_DONE, marking Done as handled; every other action
        // returns false and gets the default handling. The other amount fields repeat this.
        mEdtMonto.setOnEditorActionListener((v, actionId, event) -> actionId == EditorInfo.IME_ACTION_DONE);

        // Keeps the point of sale as a zero-padded five digit number
        mEdtPuntoVenta.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Runs on every change, including its own setText calls while it is still attached, so
            // each branch must leave text that settles on a later pass.
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An emptied field is refilled with "00000"; that setText fires this watcher
                // again, which takes the padding branch and ends with "00000" once more.
                if (mEdtPuntoVenta.getText().toString().length() == 0) {
                    mEdtPuntoVenta.setText("00000");
                    mEdtPuntoVenta.setSelection(mEdtPuntoVenta.getText().toString().length());
                    return;
                }

                // A value longer than five characters that does not start with "0" is cut to its
                // first five characters; the resulting setText re-enters the watcher with five
                // characters and falls through to the padding branch.
                if (mEdtPuntoVenta.getText().toString().trim().length() > 5
                        && mEdtPuntoVenta.getText().toString().substring(0, 1).compareTo("0") != 0) {
                    mEdtPuntoVenta.setText(mEdtPuntoVenta.getText().toString().trim().substring(0, 5));
                    mEdtPuntoVenta.setSelection(mEdtPuntoVenta.getText().toString().length());


                } else {
                    // Detaching the watcher keeps the setText calls below from re-entering it; it
                    // is attached again at the end. Example: "00000" with "3" typed at the end
                    // gives "000003", one leading zero is dropped to "00003", parseInt yields 3
                    // and %05d restores "00003".
                    mEdtPuntoVenta.removeTextChangedListener(this);
                    if (mEdtPuntoVenta.getText().toString().substring(0, 1).compareTo("0") == 0) {
                        mEdtPuntoVenta.setText(mEdtPuntoVenta.getText().toString().substring(1));
                    }

                    String value = String.format("%05d", Integer.parseInt(mEdtPuntoVenta.getText().toString().trim()));
                    mEdtPuntoVenta.setText(value);
                    // Putting the cursor at the end makes the next typed digit append, so digits
                    // shift in from the right; deleting from "00012" gives "0001", then "001",
                    // then 1, then "00001".
                    mEdtPuntoVenta.setSelection(mEdtPuntoVenta.getText().toString().length());
                    mEdtPuntoVenta.addTextChangedListener(this);
                }
            }
        });

        // Keeps the receipt number as a zero-padded eight digit number
        mEdtComprobante.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Same scheme as the point of sale with width eight. Example: deleting the last digit
            // of "00000123" leaves "0000012", one leading zero is dropped to "000012", parseInt
            // gives 12 and %08d yields "00000012".
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (mEdtComprobante.getText().toString().length() == 0) {
                    mEdtComprobante.setText("00000000");
                    mEdtComprobante.setSelection(mEdtComprobante.getText().toString().length());
                    return;
                }

                if (mEdtComprobante.getText().toString().trim().length() > 8
                        && mEdtComprobante.getText().toString().substring(0, 1).compareTo("0") != 0) {
                    mEdtComprobante.setText(mEdtComprobante.getText().toString().trim().substring(0, 8));
                    mEdtComprobante.setSelection(mEdtComprobante.getText().toString().length());


                } else {
                    mEdtComprobante.removeTextChangedListener(this);

                    if (mEdtComprobante.getText().toString().substring(0, 1).compareTo("0") == 0) {
                        mEdtComprobante.setText(mEdtComprobante.getText().toString().substring(1));
                    }

                    String value = String.format("%08d", Integer.parseInt(mEdtComprobante.getText().toString().trim()));
                    mEdtComprobante.setText(value);
                    mEdtComprobante.setSelection(mEdtComprobante.getText().toString().length());
                    mEdtComprobante.addTextChangedListener(this);
                }
            }
        });

        // Amount fields are typed as cents and shown with "." for thousands and "," for decimals
        mEdtMonto.addTextChangedListener(new TextWatcher() {
            // Last text this watcher wrote; a change whose text equals it is the watcher's own
            // output and is not reformatted again.
            private String current = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An emptied field is set to "0,00" and the method returns; that setText re-enters
                // the watcher, which formats it as zero cents.
                if (StringHelper.isEmpty(mEdtMonto.getText().toString())) {
                    mEdtMonto.setText("0,00");
                    return;
                }

                // Example: "0,00" with "5" typed becomes "0,005"; stripping "$", ",", "." and
                // spaces leaves "0005", 5 / 100 = 0.05, the Canadian currency format gives
                // "$0.05", and the swaps turn it into "0,05". Typing "0" next gives "0,050", then
                // 50, then "0,50".
                if (!s.toString().equals(current)) {
                    mEdtMonto.removeTextChangedListener(this);
                    String cleanString = s.toString().replaceAll("[$,.\\s]", "");
                    double parsed = Double.parseDouble(cleanString);
                    // The Canadian format puts "," between thousands and "." before cents; the
                    // replaces swap the two through the temporary "%", so 1234.56 goes from
                    // "$1,234.56" to "1.234,56".
                    String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100));
                    String resultFormatted = formatted.replace("$", "")
                            .replace("€", "")
                            .replace(",", "%")
                            .replace(".", ",")
                            .replace("%", ".");
                    current = resultFormatted;
                    mEdtMonto.setText(resultFormatted);
                    mEdtMonto.setSelection(resultFormatted.length());
                    mEdtMonto.addTextChangedListener(this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each completed change to the net amount recomputes the total.
                calculateTotalAmount();
            }
        });

        mEdtMontoNoGravado.setOnEditorActionListener((v, actionId, event) -> actionId == EditorInfo.IME_ACTION_DONE);
        // Same cents formatting as the net amount; its changes also recompute the total.
        mEdtMontoNoGravado.addTextChangedListener(new TextWatcher() {
            private String current = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringHelper.isEmpty(mEdtMontoNoGravado.getText().toString())) {
                    mEdtMontoNoGravado.setText("0,00");
                    return;
                }

                if (!s.toString().equals(current)) {
                    mEdtMontoNoGravado.removeTextChangedListener(this);
                    String cleanString = s.toString().replaceAll("[$,.\\s]", "");
                    double parsed = Double.parseDouble(cleanString);
                    String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100));
                    String resultFormatted = formatted.replace("$", "")
                            .replace("€", "")
                            .replace(",", "%")
                            .replace(".", ",")
                            .replace("%", ".");
                    current = resultFormatted;
                    mEdtMontoNoGravado.setText(resultFormatted);
                    mEdtMontoNoGravado.setSelection(resultFormatted.length());
                    mEdtMontoNoGravado.addTextChangedListener(this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                calculateTotalAmount();
            }
        });


        mEdtMontoIVA.setOnEditorActionListener((v, actionId, event) -> actionId == EditorInfo.IME_ACTION_DONE);
        mEdtMontoIVA.addTextChangedListener(new TextWatcher() {
            private String current = "";

            // This watcher also recomputes the total before each change, from the text still in
            // place, as well as after it.
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                calculateTotalAmount();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringHelper.isEmpty(mEdtMontoIVA.getText().toString())) {
                    mEdtMontoIVA.setText("0,00");
                    return;
                }

                if (!s.toString().equals(current)) {
                    mEdtMontoIVA.removeTextChangedListener(this);
                    String cleanString = s.toString().replaceAll("[$,.\\s]", "");
                    double parsed = Double.parseDouble(cleanString);
                    String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100));
                    String resultFormatted = formatted.replace("$", "")
                            .replace("€", "")
                            .replace(",", "%")
                            .replace(".", ",")
                            .replace("%", ".");
                    current = resultFormatted;
                    mEdtMontoIVA.setText(resultFormatted);
                    mEdtMontoIVA.setSelection(resultFormatted.length());
                    mEdtMontoIVA.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                calculateTotalAmount();
            }
        });

        mEdtIvaPercepcion.setOnEditorActionListener((v, actionId, event) -> actionId == EditorInfo.IME_ACTION_DONE);
        // Same cents formatting as the net amount; feeds the total after each change.
        mEdtIvaPercepcion.addTextChangedListener(new TextWatcher() {
            private String current = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringHelper.isEmpty(mEdtIvaPercepcion.getText().toString())) {
                    mEdtIvaPercepcion.setText("0,00");
                    return;
                }

                if (!s.toString().equals(current)) {
                    mEdtIvaPercepcion.removeTextChangedListener(this);
                    String cleanString = s.toString().replaceAll("[$,.\\s]", "");
                    double parsed = Double.parseDouble(cleanString);
                    String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100));
                    String resultFormatted = formatted.replace("$", "")
                            .replace("€", "")
                            .replace(",", "%")
                            .replace(".", ",")
                            .replace("%", ".");
                    current = resultFormatted;
                    mEdtIvaPercepcion.setText(resultFormatted);
                    mEdtIvaPercepcion.setSelection(resultFormatted.length());
                    mEdtIvaPercepcion.addTextChangedListener(this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                calculateTotalAmount();
            }
        });

        mEdtRetencionIIBB.setOnEditorActionListener((v, actionId, event) -> actionId == EditorInfo.IME_ACTION_DONE);
        // Same cents formatting as the net amount; feeds the total after each change.
        mEdtRetencionIIBB.addTextChangedListener(new TextWatcher() {
            private String current = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringHelper.isEmpty(mEdtRetencionIIBB.getText().toString())) {
                    mEdtRetencionIIBB.setText("0,00");
                    return;
                }

                if (!s.toString().equals(current)) {
                    mEdtRetencionIIBB.removeTextChangedListener(this);
                    String cleanString = s.toString().replaceAll("[$,.\\s]", "");
                    double parsed = Double.parseDouble(cleanString);
                    String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100));
                    String resultFormatted = formatted.replace("$", "")
                            .replace("€", "")
                            .replace(",", "%")
                            .replace(".", ",")
                            .replace("%", ".");
                    current = resultFormatted;
                    mEdtRetencionIIBB.setText(resultFormatted);
                    mEdtRetencionIIBB.setSelection(resultFormatted.length());
                    mEdtRetencionIIBB.addTextChangedListener(this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                calculateTotalAmount();
            }
        });

        mEdtMontoTotal.setOnEditorActionListener((v, actionId, event) -> actionId == EditorInfo.IME_ACTION_DONE);
        // The total is formatted the same way, but its watcher never calls calculateTotalAmount,
        // so writing the computed total does not start another round of summing.
        mEdtMontoTotal.addTextChangedListener(new TextWatcher() {
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringHelper.isEmpty(mEdtMontoTotal.getText().toString())) {
                    mEdtMontoTotal.setText("0,00");
                    return;
                }

                if (!s.toString().equals(current)) {
                    mEdtMontoTotal.removeTextChangedListener(this);
                    String cleanString = s.toString().replaceAll("[$,.\\s]", "");
                    double parsed = Double.parseDouble(cleanString);
                    String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100));
                    String resultFormatted = formatted.replace("$", "")
                            .replace("€", "")
                            .replace(",", "%")
                            .replace(".", ",")
                            .replace("%", ".");
                    current = resultFormatted;
                    mEdtMontoTotal.setText(resultFormatted);
                    mEdtMontoTotal.setSelection(resultFormatted.length());
                    mEdtMontoTotal.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Only a Uri passed in the intent is loaded here; the pickers deliver theirs through
        // onActivityResult.
        if (mUri != null) {
            loadPdfFromUri();
        }
    }

    /**
     * Parses each "1.234,56" field by dropping "." and turning "," into ".", adds the five
     * amounts, and writes the sum through StringHelper.formatAmount. Example: net "100,00" plus
     * IVA "21,00", with the other three at "0,00", sums to 121.0. Writing the total field runs
     * only the total's own formatting watcher.
     */
    private void calculateTotalAmount() {
        Double netoAmount = Double.parseDouble(mEdtMonto.getText().toString().trim().replace(".", "").replace(",", "."));
        Double montoNoGravadoAmount = Double.parseDouble(mEdtMontoNoGravado.getText().toString().trim().replace(".", "").replace(",", "."));
        Double montoIvaAmount = Double.parseDouble(mEdtMontoIVA.getText().toString().trim().replace(".", "").replace(",", "."));
        Double ivaPercepcionAmount = Double.parseDouble(mEdtIvaPercepcion.getText().toString().trim().replace(".", "").replace(",", "."));
        Double retencionIIBBAmount = Double.parseDouble(mEdtRetencionIIBB.getText().toString().trim().replace(".", "").replace(",", "."));

        Double totalAmount = netoAmount + montoNoGravadoAmount + montoIvaAmount + ivaPercepcionAmount + retencionIIBBAmount;
        // The sum passes through String.valueOf, Double.parseDouble and String.valueOf again, so
        // formatAmount receives Java's default double text, such as "121.0".
        mEdtMontoTotal.setText(StringHelper.formatAmount(String.valueOf(Double.parseDouble(String.valueOf(totalAmount)))));
    }

    /**
     * Restores spinner selections through the maps filled by buildSpinners: company and expense
     * code are turned back into their labels with getKeyByValue and selected only when a label
     * comes back, and the point of sale is matched against the caja_type_array resource. The text
     * fields are then set, and each setText runs the field's watcher; a stored net of "1234.56" is
     * stripped to 123456 cents and shown as "1.234,56".
     */
    private void showDetails() {
        if (!StringHelper.isEmpty(mCompra.getEmpresa())) {
            String empresa_code = getKeyByValue(mEmpresaMap, mCompra.getEmpresa());
            if (empresa_code != null) {
                setSelectionSprinner(mSpnEmpresa, mEmpresaList, empresa_code, android.R.layout.simple_spinner_dropdown_item, R.layout.simple_spinner_item);
            }
        }

        if (!StringHelper.isEmpty(mCompra.getPunto_venta())) {
            setSelectionSprinner(mSpnPuntoVenta, R.array.caja_type_array, mCompra.getPunto_venta(), android.R.layout.simple_spinner_dropdown_item, R.layout.simple_spinner_item);
        }

        if (!StringHelper.isEmpty(mCompra.getGasto_codigo())) {
            String gasto_codigo = getKeyByValue(mDetalleGastoMap, mCompra.getGasto_codigo());
            if (gasto_codigo != null) {
                setSelectionSprinner(mSpnDetalleGasto, mDetalleGastoList, gasto_codigo, android.R.layout.simple_spinner_dropdown_item, R.layout.simple_spinner_item);
            }
        }

        // The cash box goes back to position 0, the "No Registrar en Caja" entry, overriding the
        // KEY_CASH_ID choice made in buildSpinners.
        mSpnCaja.setSelection(0);
        mEdtFechaEmision.setText(mCompra.getFecha());
        mEdtRazonSocial.setText(mCompra.getNombre());
        mEdtCuit.setText(mCompra.getCuit());
        mEdtPuntoVenta.setText(mCompra.getPunto_venta());
        mEdtComprobante.setText(mCompra.getNumero_comprobante());
        mEdtMonto.setText(mCompra.getNeto());
        mEdtMontoNoGravado.setText(mCompra.getNo_gravado());
        mEdtMontoIVA.setText(mCompra.getIva());
        mEdtIvaPercepcion.setText(mCompra.getIva2());
        mEdtRetencionIIBB.setText(mCompra.getIibb());
        mEdtMontoTotal.setText(mCompra.getTotal());
    }

    /**
     * Copies the content behind mUri into a local "factura" ".pdf" file with
     * ResourcesHelper.copyFile, then hides the photo and the empty placeholder and shows the file
     * name and the viewer. Any exception stops the remaining view updates and shows the
     * no_load_pdf error toast.
     */
    private void loadPdfFromUri() {
        try {
            if (mUri != null) {
                mFile = ResourcesHelper.copyFile(this, getContentResolver().openInputStream(mUri), "factura", ".pdf");
                mImgPhoto.setVisibility(View.GONE);
                mPdfFileName.setVisibility(View.VISIBLE);
                mFrameNoInvoices.setVisibility(View.GONE);
                // Giving mPdfFileName text here is what satisfies validate's attachment check.
                mPdfFileName.setText(getString(R.string.selected_file) + mFile.getAbsolutePath());
                mPdfInternalViewer.fromFile(mFile);
                mPdfInternalViewer.show();
                mPdfInternalViewer.setVisibility(View.VISIBLE);

            }
        } catch (Exception ex) {
            runOnUiThread(() -> DialogHelper.showTopToast(this, getString(R.string.no_load_pdf), AlertType.ErrorType.getValue()));
        }
    }

    /**
     * Starts the capture method named by KEY_PHOTO_METHOD: the camera, the gallery, or the PDF
     * picker through a simulated click that runs onClick's PDF branch. The three comparisons are
     * independent, and a missing or empty extra starts nothing.
     */
    private void checkMethodIfNeeded() {
        String methodType = getIntent().getStringExtra("KEY_PHOTO_METHOD");
        if (!StringHelper.isEmpty(methodType)) {
            if (methodType.compareTo("KEY_PAYMENT_CHECK_CAMERA") == 0) {
                takePhoto();
            }
            if (methodType.compareTo("KEY_PAYMENT_CHECK_GALERY") == 0) {
                chooseImageFromGallery();
            }

            if (methodType.compareTo("KEY_PAYMENT_CHECK_PDF") == 0) {
                mBtnUploadPDF.callOnClick();
            }
        }
    }

    /**
     * Builds all spinner data from the configuration JSON cached under KEY_CONFIG_PARAMETERS; with
     * no cached JSON, or JSON that parses to null, no adapter is set. Each list is paired with a
     * map from the shown label to the value sent later, so a label must be the same text in both.
     */
    private void buildSpinners() {
        String jsonResponse = StorageHelper.getInstance().getPreferences("KEY_CONFIG_PARAMETERS");
        if (!StringHelper.isEmpty(jsonResponse)) {
            ConfigResponse configResponse = new Gson().fromJson(jsonResponse, ConfigResponse.class);
            if (configResponse != null) {
                if (configResponse.getEmpresas() != null && configResponse.getEmpresas().size() > 0) {
                    mEmpresaMap = new HashMap<>();
                    mEmpresaList = new ArrayList<>();
                    for (Empresa empresa : configResponse.getEmpresas()) {
                        if (empresa != null && !StringHelper.isEmpty(empresa.getNombre())) {
                            // Names are trimmed and upper-cased for both the key and the list
                            // entry, so two companies differing only in case or spacing share one
                            // key (the later CUIT wins) while both labels stay in the list.
                            mEmpresaMap.put(empresa.getNombre().trim().toUpperCase(), String.valueOf(empresa.getCuit()));
                            mEmpresaList.add(empresa.getNombre().trim().toUpperCase());
                        }
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, mEmpresaList);
                    adapter.setDropDownViewResource(R.layout.simple_spinner_item);
                    mSpnEmpresa.setAdapter(adapter);
                }

                if (configResponse.getTipo_comprobantes() != null && configResponse.getTipo_comprobantes().size() > 0) {
                    List<String> comprobantes = new ArrayList<>();
                    for (TipoComprobante comprobante : configResponse.getTipo_comprobantes()) {
                        // Receipt type codes are shown as they come; the selected text itself is
                        // sent as tipo_comprobante and to the existence check.
                        comprobantes.add(comprobante.getCodigo());
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, comprobantes);
                    adapter.setDropDownViewResource(R.layout.simple_spinner_item);
                    mSpnTipoComprobante.setAdapter(adapter);
                }

                if (configResponse.getGastos_codigos() != null && configResponse.getGastos_codigos().size() > 0) {
                    mDetalleGastoMap = new HashMap<>();
                    mDetalleGastoList = new ArrayList<>();
                    // The "seleccione" placeholder sits at index 0 with no map entry; validate
                    // rejects it, so a real expense must be picked.
                    mDetalleGastoList.add(getString(R.string.seleccione));
                    for (GenericType gastos_codigo : configResponse.getGastos_codigos()) {
                        if (gastos_codigo != null && !StringHelper.isEmpty(gastos_codigo.getDescripcion())) {
                            // Label and key have the form "code - DESCRIPTION"; code "12" with
                            // description " fuel " becomes "12 - FUEL", which maps back to "12".
                            mDetalleGastoMap.put(gastos_codigo.getCodigo() + " - " + gastos_codigo.getDescripcion().trim().toUpperCase(), gastos_codigo.getCodigo());
                            mDetalleGastoList.add(gastos_codigo.getCodigo() + " - " + gastos_codigo.getDescripcion().trim().toUpperCase());
                        }
                    }

                    ArrayAdapter<String> detalleGadtoAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, mDetalleGastoList);
                    detalleGadtoAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
                    mSpnDetalleGasto.setAdapter(detalleGadtoAdapter);
                }

                // The cash list re-reads and re-parses the same preference, and takes its boxes
                // from UserController's cash permissions.
                final String jsonResponseParametersConfig = StorageHelper.getInstance().getPreferences("KEY_CONFIG_PARAMETERS");
                final ConfigResponse configResponseParams = new Gson().fromJson(jsonResponseParametersConfig, ConfigResponse.class);
                CajaPermisosResponse cajaPermisosResponse = UserController.getInstance().getCajaPermisos();
                if (!StringHelper.isEmpty(jsonResponseParametersConfig)) {
                    mCajasList = new ArrayList<>();
                    // The placeholder comes first and maps to -1, so buildPayment yields "-1" and
                    // sendPurchase leaves caja_id out.
                    mCajasList.add("No Registrar en Caja");
                    mCajasMap = new HashMap<>();
                    mCajasMap.put("No Registrar en Caja", -1);
                    if (cajaPermisosResponse != null) {
                        if (cajaPermisosResponse.getCajas_permisos() != null
                                && cajaPermisosResponse.getCajas_permisos().size() > 0) {
                            for (CajaPermiso cajaPermiso : cajaPermisosResponse.getCajas_permisos()) {
                                // Only boxes whose alta flag is 1 are offered.
                                if (cajaPermiso.getAlta() == 1) {
                                    mCajasList.add(cajaPermiso.getNombre());
                                    mCajasMap.put(cajaPermiso.getNombre(), cajaPermiso.getCaja());
                                }
                            }
                        }
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, mCajasList);
                    adapter.setDropDownViewResource(R.layout.simple_spinner_item);
                    mSpnCaja.setAdapter(adapter);
                    // Preselects the box whose id came in KEY_CASH_ID (default -1), turned into a
                    // name with getKeyByValueInt; when that name is not in the list, indexOf
                    // returns -1 and Math.max clamps it to 0, the placeholder.
                    mSpnCaja.setSelection(Math.max(0, mCajasList.indexOf(getKeyByValueInt(mCajasMap, String.valueOf(getIntent().getIntExtra("KEY_CASH_ID", -1))))));
                }

                mPuntoVentaMap = new HashMap<>();
                mPuntoVentaList = new ArrayList<>();
                // A sale type is listed when its general flag is "1", or for every entry when the
                // user's administracion permission is "1".
                for (TipoVenta tipoVenta : configResponse.getCompras_usuarios()) {
                    if ((!StringHelper.isEmpty(tipoVenta.getGeneral()) && tipoVenta.getGeneral().compareTo("1") == 0)
                            || (UserController.getInstance().getUserPermission() != null && !StringHelper.isEmpty(UserController.getInstance().getUserPermission().getAdministracion())
                            && UserController.getInstance().getUserPermission().getAdministracion().compareTo("1") == 0)) {
                        mPuntoVentaMap.put(tipoVenta.getTitulo(), tipoVenta.getCodigo());
                        mPuntoVentaList.add(tipoVenta.getTitulo());
                    }
                }

                // The company map and list are built again with the same content; this block is
                // also the only place the point-of-sale adapter is attached, so that spinner gets
                // no adapter when the configuration has no companies.
                if (configResponse.getEmpresas() != null && configResponse.getEmpresas().size() > 0) {
                    mEmpresaMap = new HashMap<>();
                    mEmpresaList = new ArrayList<>();
                    for (Empresa empresa : configResponse.getEmpresas()) {
                        if (empresa != null && !StringHelper.isEmpty(empresa.getNombre())) {
                            mEmpresaMap.put(empresa.getNombre().trim().toUpperCase(), String.valueOf(empresa.getCuit()));
                            mEmpresaList.add(empresa.getNombre().trim().toUpperCase());
                        }
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, mPuntoVentaList);
                    adapter.setDropDownViewResource(R.layout.simple_spinner_item);
                    mSpnPuntoVenta.setAdapter(adapter);
                }
            }
        }
    }

    /**
     * Asks the server whether a purchase with this CUIT, point of sale, receipt type and number is
     * already registered; the values come from the screen fields, with dashes removed from the
     * CUIT. mCompra must already be built, since a 0 answer goes straight to sendPurchase, which
     * reads only mCompra.
     */
    private void checkExist() {
        showProgress();
        PaymentController.getInstance().onPurchaseExist(UserController.getInstance().getUser(),
                mEdtCuit.getText().toString().replaceAll("-", "").trim(), mEdtPuntoVenta.getText().toString().trim(),
                mSpnTipoComprobante.getSelectedItem().toString().trim(), mEdtComprobante.getText().toString().trim(), new SMResponse<ExisteCompraResponse>() {
                    @Override
                    public void onSuccess(ExisteCompraResponse existeCompraResponse, int httpResponse) {
                        // The answer is handled on the UI thread because it hides the progress and
                        // shows toasts.
                        runOnUiThread(() -> {
                            hideProgress();
                            if (existeCompraResponse != null) {
                                // 0 means not registered yet, so the upload proceeds; 1 means a
                                // duplicate and only a warning is shown; any other value shows an
                                // error toast with no retry.
                                switch (existeCompraResponse.getCompra_existe()) {
                                    case 0: {
                                        sendPurchase();
                                        break;
                                    }

                                    case 1: {
                                        DialogHelper.showTopToast(PaymentInvoiceActivity.this, getString(R.string.check_purchase_exist), AlertType.WarningType.getValue());
                                        break;
                                    }
                                    default: {
                                        DialogHelper.showTopToast(PaymentInvoiceActivity.this, getString(R.string.unexpected_response), AlertType.ErrorType.getValue());
                                        break;
                                    }
                                }
                            } else {
                                // A null response object is handled like a network failure and
                                // offers a retry.
                                retry();
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException ioException, int responseStatus) {
                        retry();
                    }
                });
    }

    /**
     * Hides the progress and shows the retry dialog whose action calls checkExist again; the work
     * runs on the UI thread because this is also called from the request's onFailure.
     */
    private void retry() {
        runOnUiThread(() -> {
            hideProgress();
            DialogHelper.reintentar(this, v -> checkExist());
        });
    }

    /**
     * Uploads mCompra as a multipart form to Service.getWSApi() plus WS_COMPRA_NUEVA, adding the
     * user, the hash and database from preferences, and a fixed gasto_tipo of "COMERCIAL". It
     * reads only mCompra and mFile, so buildPayment must have run first. OkHttp runs its callbacks
     * off the main thread, which is why UI work inside them goes through runOnUiThread; an
     * exception while building the request is only logged.
     */
    public void sendPurchase() {
        try {
            mLoading = ProgressDialog.show(PaymentInvoiceActivity.this, getString(R.string.uploading_invoice), getString(R.string.aguarde, ""),
                    true, true);
            // Making the dialog non-cancelable right after show keeps it up until a callback or
            // onPause dismisses it.
            mLoading.setCancelable(false);
            MultipartBody.Builder mpBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("usuario", UserController.getInstance().getUser().usuario)
                    .addFormDataPart("sistema", "ventas")
                    .addFormDataPart("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"))
                    .addFormDataPart("database", StorageHelper.getInstance().getPreferences("database"))
                    .addFormDataPart("empresa", mCompra.getEmpresa())
                    .addFormDataPart("cuit", mCompra.getCuit().replaceAll("-", ""))
                    .addFormDataPart("nombre", mCompra.getNombre())
                    .addFormDataPart("fecha", mCompra.getFecha())
                    .addFormDataPart("punto_venta", mCompra.getPunto_venta())
                    .addFormDataPart("tipo_comprobante", mCompra.getTipo_comprobante())
                    .addFormDataPart("numero_comprobante", mCompra.getNumero_comprobante())
                    .addFormDataPart("neto", mCompra.getNeto())
                    .addFormDataPart("iva", mCompra.getIva())
                    .addFormDataPart("iva2", mCompra.getIva2())
                    .addFormDataPart("iibb", mCompra.getIibb())
                    .addFormDataPart("no_gravado", mCompra.getNo_gravado())
                    .addFormDataPart("total", mCompra.getTotal())
                    .addFormDataPart("gasto_usuario", mCompra.getGasto_usuario())
                    .addFormDataPart("gasto_codigo", mCompra.getGasto_codigo())
                    .addFormDataPart("gasto_tipo", "COMERCIAL");
            // A cash box id of "-1" comes from the placeholder entry, so the caja_id field is left
            // out.
            if (mCompra.getCajaId().compareTo("-1") != 0) {
                mpBuilder.addFormDataPart("caja_id", mCompra.getCajaId());
            }
            // The PDF travels as base64 text in gasto_pdf, flagged by base64 = "1"; a purchase
            // without a file is sent without these two fields.
            if (mFile != null && (!StringHelper.isEmpty(mFile.getName()))) {
                mpBuilder.addFormDataPart("base64", "1");
                mpBuilder.addFormDataPart("gasto_pdf", ResourcesHelper.uriToBase64(Uri.fromFile(mFile), getContentResolver(), false));
            }

            MultipartBody requestBody = mpBuilder.build();
            Request request = new Request.Builder().url(Service.getWSApi() + Service.WS_COMPRA_NUEVA).post(requestBody).build();
            OkHttpClient client = new OkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    onSendPurchaseFailed(e, mLoading);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    Log.e("ERROR", "onResponse: " + response.message());
                    mLoading.dismiss();
                    int httpCode = response.code();
                    if (response == null || httpCode == 200) {
                        try {
                            if (response.body() != null) {
                                // peekBody copies up to 1,000,000 bytes of the body into a string
                                // without consuming the response.
                                String purchaseJson = response.peekBody(1000000).string();
                                if (!StringHelper.isEmpty(purchaseJson)) {
                                    CompraNuevaResponse compraNuevaResponse = new Gson().fromJson(purchaseJson, CompraNuevaResponse.class);
                                    // Success requires compra_registrada equal to "1"; a success
                                    // toast is then shown and the app moves to the purchase
                                    // invoice screen with an empty Bundle.
                                    if (compraNuevaResponse != null && !StringHelper.isEmpty(compraNuevaResponse.getCompra_registrada())
                                            && compraNuevaResponse.getCompra_registrada().compareTo("1") == 0) {
                                        runOnUiThread(() -> DialogHelper.showTopToast(PaymentInvoiceActivity.this, getString(R.string.purchase_ok),
                                                AlertType.SuccessType.getValue()));
                                        mLoading.dismiss();
                                        IntentHelper.goToPurchaseInvoice(PaymentInvoiceActivity.this, new Bundle());
                                    } else {
                                        runOnUiThread(() -> {
                                            // The error text is the first element of error,
                                            // otherwise compra_descripcion, otherwise the generic
                                            // process_no_complete string.
                                            String errorMessage = compraNuevaResponse != null && compraNuevaResponse.getError() != null
                                                    && compraNuevaResponse.getError().length > 0 ? compraNuevaResponse.getError()[0] : null;
                                            if (StringHelper.isEmpty(errorMessage) && compraNuevaResponse != null) {
                                                errorMessage = compraNuevaResponse.getCompra_descripcion();
                                            }
                                            if (StringHelper.isEmpty(errorMessage)) {
                                                errorMessage = getString(R.string.process_no_complete);
                                            }
                                            DialogHelper.showTopToast(PaymentInvoiceActivity.this, errorMessage, AlertType.ErrorType.getValue());
                                        });
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            Log.e("ERROR", "ERROR " + ex.getMessage());
                            onSendPurchaseFailed(ex, mLoading);
                        }
                    } else {
                        // Any HTTP code other than 200 offers a retry that sends the whole upload
                        // again.
                        runOnUiThread(() -> DialogHelper.reintentar(PaymentInvoiceActivity.this, v -> sendPurchase()));
                    }
                }
            });
        } catch (Exception ex) {
            Log.e("ERROR", ex.getMessage());
        }

    }

    /**
     * Shared by network failures and by exceptions while reading a 200 response: logs the message,
     * dismisses the given dialog and offers a retry that calls sendPurchase again.
     */
    private void onSendPurchaseFailed(Exception ex, ProgressDialog loading) {
        Log.e("ERROR", "onFailure: " + ex.getMessage());
        loading.dismiss();
        runOnUiThread(() -> DialogHelper.reintentar(PaymentInvoiceActivity.this, v -> sendPurchase()));
    }

    /**
     * Writes the picked date as a four-digit year, two-digit month and two-digit day joined by
     * hyphens; buildPayment later stores this text unchanged as fecha. SimpleDateFormat built
     * without a locale uses the device default.
     */
    private void updatePaymentDate() {
        String yourDate = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(yourDate);
        mEdtFechaEmision.setText(sdf.format(mCalendar.getTime()));
    }

    /**
     * Runs every check without stopping at the first failure, so all field errors appear together,
     * followed by one summary toast if any check failed. Returns true only when all of them
     * passed.
     */
    private boolean validate() {
        boolean valid = true;

        if (mEdtCuit != null && (mEdtCuit.getText() != null)
                && (!StringHelper.isEmpty(mEdtCuit.getText().toString()) && (mEdtCuit.getText().toString().trim().replaceAll("-", "").length() >= 11))) {
            hideError(mCuitLayout);
            setVisibilityIfExist(mCuitLayout, View.GONE);
        } else {
            valid = false;
            showError(mCuitLayout, getString(R.string.incorrect_cuit_length));
            setVisibilityIfExist(mCuitLayout, View.VISIBLE);
        }

        // An empty file-name text counts as no attachment; the attach buttons clear it and a
        // successful load sets it.
        if (StringHelper.isEmpty(mPdfFileName.getText().toString())) {
            valid = false;
            showError(mBtnUploadPDFLayout, getString(R.string.invalid_PDF_comprobante));
            setVisibilityIfExist(mBtnUploadPDFLayout, View.VISIBLE);
        } else {
            hideError(mBtnUploadPDFLayout);
            setVisibilityIfExist(mRazonSocialLayout, View.GONE);
        }

        if (mEdtRazonSocial != null && (mEdtRazonSocial.getText() != null)
                && (!StringHelper.isEmpty(mEdtRazonSocial.getText().toString()))) {
            hideError(mRazonSocialLayout);
            setVisibilityIfExist(mRazonSocialLayout, View.GONE);
        } else {
            valid = false;
            showError(mRazonSocialLayout, getString(R.string.invalid_razon_social));
            setVisibilityIfExist(mRazonSocialLayout, View.VISIBLE);
        }

        if (mEdtFechaEmision != null && (mEdtFechaEmision.getText() != null)
                && (!StringHelper.isEmpty(mEdtFechaEmision.getText().toString()))) {
            hideError(mFechaEmisionLayout);
            setVisibilityIfExist(mFechaEmisionLayout, View.GONE);
        } else {
            valid = false;
            showError(mFechaEmisionLayout, getString(R.string.invalid_fecha_emision));
            setVisibilityIfExist(mFechaEmisionLayout, View.VISIBLE);
        }

        // The net amount must parse above zero, so "0,00" fails; "1.234,56" parses as 1234.56
        // after dropping spaces and "." and turning "," into ".".
        if (mEdtMonto != null && (mEdtMonto.getText() != null)
                && (!StringHelper.isEmpty(mEdtMonto.getText().toString())) &&
                (Double.parseDouble(mEdtMonto.getText().toString().replace(" ", "").replace(".", "").replace(",", ".")) > 0)) {
            hideError(mMontoLayout);
        } else {
            valid = false;
            showError(mMontoLayout, getString(R.string.invalid_amount));
        }

        // The placeholder at index 0 counts as no expense detail chosen.
        if (mSpnDetalleGasto.getSelectedItem().toString().compareTo(getString(R.string.seleccione)) == 0) {
            valid = false;
            showError(mDetalleGastoLayout, getString(R.string.empty_expense_detail));
        } else {
            hideError(mDetalleGastoLayout);
        }

        // The other component amounts only have to be non-empty, so zero is accepted for them.
        if (mEdtMontoNoGravado != null && (mEdtMontoNoGravado.getText() != null)
                && (!StringHelper.isEmpty(mEdtMontoNoGravado.getText().toString()))) {
            hideError(mMontoNoGravadoLayout);
        } else {
            valid = false;
            showError(mMontoNoGravadoLayout, getString(R.string.invalid_amount));
        }

        if (mEdtMontoIVA != null && (mEdtMontoIVA.getText() != null)
                && (!StringHelper.isEmpty(mEdtMontoIVA.getText().toString()))) {
            hideError(mMontoIvaLayout);
        } else {
            valid = false;
            showError(mMontoIvaLayout, getString(R.string.invalid_amount));
        }

        if (mEdtIvaPercepcion != null && (mEdtIvaPercepcion.getText() != null)
                && (!StringHelper.isEmpty(mEdtIvaPercepcion.getText().toString()))) {
            hideError(mIvaPercepcionLayout);
        } else {
            valid = false;
            showError(mIvaPercepcionLayout, getString(R.string.invalid_amount));
        }

        if (mEdtRetencionIIBB != null && (mEdtRetencionIIBB.getText() != null)
                && (!StringHelper.isEmpty(mEdtRetencionIIBB.getText().toString()))) {
            hideError(mRetencionIIBBLayout);
        } else {
            valid = false;
            showError(mRetencionIIBBLayout, getString(R.string.invalid_amount));
        }

        // The total, like the net amount, must parse above zero.
        if (mEdtMontoTotal != null && (mEdtMontoTotal.getText() != null)
                && (!StringHelper.isEmpty(mEdtMontoTotal.getText().toString())) &&
                (Double.parseDouble(mEdtMontoTotal.getText().toString().replace(" ", "").replace(".", "").replace(",", ".")) > 0)) {
            hideError(mMontoTotalLayout);
        } else {
            valid = false;
            showError(mMontoTotalLayout, getString(R.string.invalid_amount));
        }

        // The point of sale must differ from "00000"; only when it passes is the receipt number
        // checked against "00000000", and both messages appear under mPuntoVentaLayout.
        if (mEdtPuntoVenta == null || (mEdtPuntoVenta.getText() == null)
                || StringHelper.isEmpty(mEdtPuntoVenta.getText().toString())
                || mEdtPuntoVenta.getText().toString().compareTo("00000") == 0) {
            valid = false;
            showError(mPuntoVentaLayout, getString(R.string.invalid_punto_venta));
        } else {
            if (mEdtComprobante == null || (mEdtComprobante.getText() == null)
                    || StringHelper.isEmpty(mEdtComprobante.getText().toString())
                    || mEdtComprobante.getText().toString().compareTo("00000000") == 0) {
                valid = false;
                showError(mPuntoVentaLayout, getString(R.string.invalid_nro_comprobante));
            } else {
                hideError(mPuntoVentaLayout);
            }
        }

        if (!valid) {
            DialogHelper.showLongTopToast(this, getString(R.string.empty_some_field), AlertType.ErrorType.getValue());
        }

        return valid;
    }


    /**
     * Creates a new Compra from the current screen, replacing whatever mCompra held; with true it
     * continues into the server check, and with false, as on the scanner path, it only captures
     * the form.
     */
    private void buildPayment(boolean checkExist) {
        mCompra = new Compra();
        // The cash box id is looked up by the shown name and stored as text, so the placeholder
        // gives "-1".
        mCompra.setCajaId(String.valueOf(mCajasMap.get(mSpnCaja.getSelectedItem().toString())));
        // empresa receives the CUIT mapped from the chosen company name, not the name itself.
        mCompra.setEmpresa(mEmpresaMap.get(mSpnEmpresa.getSelectedItem().toString()));
        mCompra.setCuit(StringHelper.getValue(mEdtCuit.getText().toString().replaceAll("-", "")));
        mCompra.setNombre(StringHelper.getValue(mEdtRazonSocial.getText().toString()));
        mCompra.setFecha(mEdtFechaEmision.getText().toString());
        mCompra.setPunto_venta(StringHelper.formatWithZeros(mEdtPuntoVenta.getText().toString(), 4));
        mCompra.setTipo_comprobante(mSpnTipoComprobante.getSelectedItem().toString());
        mCompra.setNumero_comprobante(StringHelper.formatWithZeros(mEdtComprobante.getText().toString(), 8));
        // Net and total are converted here from "1.234,56" to "1234.56"; the other amounts are
        // passed to StringHelper.getValue as shown on screen.
        mCompra.setNeto(mEdtMonto.getText().toString().replace(".", "").replace(",", "."));
        mCompra.setIva(StringHelper.getValue(mEdtMontoIVA.getText().toString()));
        mCompra.setIva2(StringHelper.getValue(mEdtIvaPercepcion.getText().toString()));
        mCompra.setIibb(StringHelper.getValue(mEdtRetencionIIBB.getText().toString()));
        mCompra.setNo_gravado(StringHelper.getValue(mEdtMontoNoGravado.getText().toString()));
        mCompra.setTotal(mEdtMontoTotal.getText().toString().replace(".", "").replace(",", "."));
        // gasto_usuario is the shown point-of-sale title itself; mPuntoVentaMap is not consulted.
        mCompra.setGasto_usuario(mSpnPuntoVenta.getSelectedItem().toString());
        mCompra.setGasto_codigo(mDetalleGastoMap.get(mSpnDetalleGasto.getSelectedItem().toString()));

        if (checkExist) {
            checkExist();
        }
    }

    /**
     * Ends this screen with RESULT_OK and hands the purchase back under KEY_PURCHASE, together
     * with KEY_PAYMENT_COMPLETED set to "1".
     */
    private void returnToDetails(Compra compra) {
        Intent i = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_PAYMENT_COMPLETED", "1");
        bundle.putParcelable("KEY_PURCHASE", compra);
        i.putExtras(bundle);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTakePhotoPdf:
                mPDFMode = "PDF_FROM_PHOTO";
                mPdfFileName.setText(Constantes.EMPTY);
                mPdfFileName.setVisibility(View.GONE);
                // On this path only, mCloseSuper is cleared before takePhoto.
                mCloseSuper = false;
                takePhoto();
                break;
            case R.id.btnUploadCs:
                // Captures the form into mCompra without the server check and stores it as JSON
                // under KEY_PURCHASE, with KEY_CAM_SCANNER_FROM naming the new-purchase screen,
                // before the scanner is launched.
                buildPayment(false);
                StorageHelper.getInstance().putPreferences("KEY_PURCHASE", new Gson().toJson(mCompra));
                StorageHelper.getInstance().putPreferences("KEY_CAM_SCANNER_FROM", "KEY_CAM_SCANNER_FROM_NEW_PURCHASE");
                launchCamScanner(this);
                break;
            case R.id.btnUploadImage:
                mPDFMode = "PDF_FROM_PHOTO";
                mPdfFileName.setText(Constantes.EMPTY);
                mPdfFileName.setVisibility(View.GONE);
                loadImage();
                break;
            case R.id.imgEditPDF:
            case R.id.btnUploadPDF:
                mPDFMode = "PDF_FROM_SYSTEM";
                mPdfFileName.setText(Constantes.EMPTY);
                mPdfFileName.setVisibility(View.GONE);
                loadPDF();
                break;
            // Confirm is the only path to the upload: validate, then buildPayment(true), which
            // leads to checkExist and then sendPurchase.
            case R.id.btnConfirm:
                if (validate()) {
                    buildPayment(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTION_OPEN_PDF) {
            if (resultCode == RESULT_OK) {
                try {
                    Uri uri = data.getData();
                    try {
                        if (mCurrentBitmap != null) {
                            mFile = ResourcesHelper.createPdfFromImage(getApplicationContext(), ResourcesHelper.scaleDown(mCurrentBitmap, 512f, false));
                        } else {
                            mFile = ResourcesHelper.copyFile(this, getContentResolver().openInputStream(uri), "factura", ".pdf");
                        }
                        // The viewer and file name are updated only if those views exist; the file
                        // name is then set again without the check, and the empty placeholder is
                        // hidden.
                        if (mPdfInternalViewer != null) {
                            mPdfInternalViewer.setVisibility(View.VISIBLE);
                            mPdfInternalViewer.fromFile(mFile);
                            mPdfInternalViewer.show();
                        }

                        if (mPdfFileName != null) {
                            mPdfFileName.setVisibility(View.VISIBLE);
                            mPdfFileName.setText(getString(R.string.selected_file) + mFile.getAbsolutePath());
                        }
                        mImgPhoto.setVisibility(View.GONE);
                        mPdfFileName.setVisibility(View.VISIBLE);
                        mPdfFileName.setText(getString(R.string.selected_file) + mFile.getAbsolutePath());
                        setVisibilityIfExist(mFrameNoInvoices, View.GONE);
                    } catch (Exception ex) {
                        runOnUiThread(() -> DialogHelper.showTopToast(this, getString(R.string.no_load_pdf), AlertType.ErrorType.getValue()));
                    }
                } catch (Exception ex) {
                    runOnUiThread(() -> DialogHelper.showTopToast(this, getString(R.string.no_load_pdf), AlertType.ErrorType.getValue()));
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes 3 to setItemDefaultSelected on every resume, not only on creation.
        setItemDefaultSelected(3);
    }

    @Override
    public void onPause() {
        if (mLoading != null) {
            if (mLoading.isShowing()) {
                mLoading.dismiss();
            }
        }
        super.onPause();
    }
}
