/*
 * Edits an existing payment and its proof-of-payment voucher. The payment arrives in the launching
 * Intent. onCreate binds the views, and initialize decides which fields are editable and installs
 * the amount formatters. showDetails then fills the form and picks a voucher source: a passed PDF
 * URI, a bitmap or PDF cached in AppController under "PREFIX_PDF_PAGODETALLEANDEDIT_" plus the
 * payment id, or a copy fetched from the server. Confirm validates the form, copies it into mPago
 * and sends it through PaymentController. A newly picked voucher comes back through
 * onActivityResult into mFile and is uploaded by sendVoucher. Each success path returns the
 * updated payment as RESULT_OK and finishes.
 */
package com.norlezo.ventas.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.pdfview.PDFView;
import com.norlezo.ventas.R;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.PagoEdicionResponse;
import com.norlezo.ventas.api.response.PedidoPagoModificarResponse;
import com.norlezo.ventas.application.AppController;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Pago;
import com.norlezo.ventas.model.rest.SMRestServices;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.utils.FileDownloader;
import com.norlezo.ventas.utils.GlideImageLoader;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Every clickable control is routed to onClick, which dispatches on the view id.
 */
public class PagoEdicionActivity extends BaseCameraActivity implements View.OnClickListener {

    private Button mBtnConfirm;
    private EditText mEdtFechaPago, mEdtMonto, mEdtCotizacion, mEdtNotas;
    private ProgressDialog mLoading;
    private TextView mTxtTipoPago, mTxtMoneda, mTxtCotizacionTotal, mTxtProgress;
    private TextView mFechaLayout, mMontoLayout, mCotizacionLayout;
    /**
     * Local voucher file chosen or built on this screen. When it is set and has a name,
     * buildPayment stores that name as the voucher, sendVoucher encodes the file as base64, and a
     * successful upload caches it.
     */
    private File mFile;
    private ImageView mImgEdit, mImgEditGallery, mImgEditCamera, mImgEditCs, mImgViewer;
    /**
     * Date backing the picker. It is seeded from the payment's stored date in showDetails and
     * changed only by the picker listener.
     */
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * Payment being edited, read from the KEY_PAYMENT extra. buildPayment overwrites its fields
     * from the form, and it is the object handed back to the caller.
     */
    Pago mPago;
    private PDFView mPdfInternalViewer;
    private ImageView mBtnUploadPDF;
    private ImageView mBtnEditCamera;
    private ImageView mBtnEditGallery;
    /**
     * Optional PDF passed by the caller under KEY_PDF_URI. When present, it replaces any cached or
     * server voucher and is uploaded as soon as showDetails runs.
     */
    private Uri mUri;
    private FrameLayout mFramePdfViewer;
    private FrameLayout mFrameNoInvoices;
    private FrameLayout mFramePdf;
    /**
     * Full download address built by showPdf from Constantes.PDF_URL plus the voucher path.
     */
    private String mPdfURL;
    /**
     * Set by checkIfShouldShowVoucher from the voucher name. showVoucher reads it to choose
     * between downloading a PDF and loading an image. It starts false.
     */
    private boolean mIsPdf;
    private ImageView mImgEditPDF;
    private ProgressBar mPdfProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pago_edicion);

        // The payment is read before initialize runs, because the permission branch there consults
        // its payment type.
        mPago = getIntent().getParcelableExtra("KEY_PAYMENT");

        mUri = getIntent().getParcelableExtra("KEY_PDF_URI");
        mEdtFechaPago = (EditText) findViewById(R.id.edtFechaPago);
        mEdtMonto = (EditText) findViewById(R.id.edtMonto);
        mTxtProgress = (TextView) findViewById(R.id.txtProgress);
        mEdtCotizacion = (EditText) findViewById(R.id.edtCotizacion);
        mEdtNotas = (EditText) findViewById(R.id.edtNotas);
        mTxtTipoPago = (TextView) findViewById(R.id.txtTipoPago);
        mTxtMoneda = (TextView) findViewById(R.id.txtMoneda);
        mTxtCotizacionTotal = (TextView) findViewById(R.id.txtCotizacionTotal);
        mFechaLayout = (TextView) findViewById(R.id.fechaPagoLayout);
        mMontoLayout = (TextView) findViewById(R.id.montoLayout);
        mCotizacionLayout = (TextView) findViewById(R.id.cotizacionLayout);

        // This text is set before initialize installs the quotation watcher, so the initial value
        // is shown exactly as getQuotation returns it and is not reformatted.
        mEdtCotizacion.setText(getQuotation());

        mBtnConfirm = (Button) findViewById(R.id.btnConfirm);

        mPdfProgress = (ProgressBar) findViewById(R.id.progressImageLoader);

        mImgEdit = (ImageView) findViewById(R.id.imgEdit);
        mImgEditGallery = (ImageView) findViewById(R.id.imgEditGallery);
        mImgEditCamera = (ImageView) findViewById(R.id.imgEditCamera);
        mImgEditCs = (ImageView) findViewById(R.id.imgEditCs);
        mFramePdfViewer = (FrameLayout) findViewById(R.id.frame_pdf_viewer);
        mFrameNoInvoices = (FrameLayout) findViewById(R.id.frame_no_pdf);

        mBtnUploadPDF = (ImageView) findViewById(R.id.btnUploadPDF);
        mBtnEditCamera = (ImageView) findViewById(R.id.btnEditCamera);
        mBtnEditGallery = (ImageView) findViewById(R.id.btnEditGallery);
        mPdfInternalViewer = (PDFView) findViewById(R.id.pdfInternalViewer);
        mImgEditPDF = (ImageView) findViewById(R.id.imgEditPDF);
        mImgViewer = (ImageView) findViewById(R.id.imgViewer);
        mFramePdf = (FrameLayout) findViewById(R.id.frame_pdf);

        mBtnConfirm.setOnClickListener(this);
        mImgEdit.setOnClickListener(this);
        mImgEditGallery.setOnClickListener(this);
        mImgEditCamera.setOnClickListener(this);
        mImgEditCs.setOnClickListener(this);

        setListenerIfExists(mBtnUploadPDF, this);
        setListenerIfExists(mBtnEditCamera, this);
        setListenerIfExists(mBtnEditGallery, this);
        setListenerIfExists(mImgEditPDF, this);

        setupNavigationDrawer();
        // initialize comes before showDetails, so the watchers are already active when showDetails
        // writes the stored amount. That amount is therefore reformatted and the dollar total is
        // computed straight away.
        initialize();

        if (mPago != null) {
            showDetails();
        }
    }

    private void initialize() {

        mLoading = new ProgressDialog(this);
        mLoading.setTitle(getString(R.string.uploading_voucher));
        mLoading.setMessage(getString(R.string.aguarde_only));
        mLoading.setIndeterminate(true);
        mLoading.setCancelable(false);

        // Admins or superusers (a permission value of "1") get all four fields enabled. Other
        // users get all four only for a cheque payment; otherwise only quotation and notes are
        // enabled, and date and amount keep their layout state.
        if (UserController.getInstance().getUserPermission().getPedidos_admin().compareTo("1") == 0 ||
                UserController.getInstance().getUserPermission().getSuperuser().compareTo("1") == 0) {
            mEdtFechaPago.setEnabled(true);
            mEdtMonto.setEnabled(true);
            mEdtCotizacion.setEnabled(true);
            mEdtNotas.setEnabled(true);
        } else {
            if (mPago != null && "Cheque".equalsIgnoreCase(mPago.getTipo_pago())) {
                mEdtFechaPago.setEnabled(true);
                mEdtMonto.setEnabled(true);
                mEdtCotizacion.setEnabled(true);
                mEdtNotas.setEnabled(true);
            } else {
                mEdtCotizacion.setEnabled(true);
                mEdtNotas.setEnabled(true);
            }
        }

        // Writes the picked day into mCalendar. updatePaymentDate then renders it as yyyy-MM-dd,
        // the form that buildPayment sends.
        final DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            PagoEdicionActivity.this.mCalendar.set(Calendar.YEAR, year);
            PagoEdicionActivity.this.mCalendar.set(Calendar.MONTH, monthOfYear);
            PagoEdicionActivity.this.mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            PagoEdicionActivity.this.updatePaymentDate();
        };

        // The picker opens on mCalendar's current date, so it starts at the payment's stored date
        // or at the last picked one.
        mEdtFechaPago.setOnClickListener(view -> new DatePickerDialog(PagoEdicionActivity.this, date, mCalendar
                .get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH)).show());

        // Keeps the amount as currency text with a comma for decimals and a point for thousands;
        // each digit typed shifts the value in as cents.
        mEdtMonto.addTextChangedListener(new TextWatcher() {
            // Last text this watcher wrote. Comparing against it stops the watcher from
            // reformatting its own output a second time.
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An emptied field is reset to "0,00". That setText re-enters this watcher, which
                // cleans it to "000", parses 0 and writes "0,00" again.
                if (StringHelper.isEmpty(mEdtMonto.getText().toString())) {
                    mEdtMonto.setText("0,00");
                    return;
                }

                if (!s.toString().equals(current)) {
                    // The listener is detached while the formatted text is written back, otherwise
                    // setText would re-enter this method recursively.
                    mEdtMonto.removeTextChangedListener(this);

                    // Strips symbols and separators so the digits read as cents. Typing 5 after
                    // "12,34" gives "12,345", cleaned to "12345", then 123.45, Canadian format
                    // "$123.45", then "123,45". Likewise 1234567 becomes "$12,345.67" and then
                    // "12.345,67", using "%" as a temporary placeholder for the swap.
                    String cleanString = s.toString().replaceAll("[$,.\\s]", "");
                    double parsed = Double.parseDouble(cleanString);
                    String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100));
                    formatted = formatted.replace("$", "");
                    formatted = formatted.replace("€", "");
                    formatted = formatted.replace(",", "%");
                    formatted = formatted.replace(".", ",");
                    formatted = formatted.replace("%", ".");

                    current = formatted;

                    mEdtMonto.setText(formatted);
                    // The cursor is moved to the end because replacing the text would otherwise
                    // leave it mid-number.
                    mEdtMonto.setSelection(formatted.length());

                    mEdtMonto.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including the ones this watcher makes itself, so the
                // dollar total follows the amount.
                calculateQuotation();
            }
        });

        // Same cents-style formatting as the amount watcher, applied to the exchange rate.
        mEdtCotizacion.addTextChangedListener(new TextWatcher() {
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An emptied rate is refilled from the home screen's dollar value, and the watcher
                // then formats that text.
                if (StringHelper.isEmpty(mEdtCotizacion.getText().toString())) {
                    mEdtCotizacion.setText(UserController.getInstance().getHome().getDolar());
                    return;
                }

                if (!s.toString().equals(current)) {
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
    }

    /**
     * Divides the local amount by the exchange rate and shows the result in mTxtCotizacionTotal,
     * which buildPayment sends as monto_usd. It returns early when either field is missing or
     * empty, and leaves the previous total untouched while the amount is "0,00".
     */
    private void calculateQuotation() {
        if (mEdtMonto == null || mEdtCotizacion == null ||
                StringHelper.isEmpty(mEdtMonto.getText().toString()) ||
                StringHelper.isEmpty(mEdtCotizacion.getText().toString()))
            return;
        if(mEdtMonto.getText().toString().compareTo("0,00") != 0) {
            // Converts display text to a Java decimal. "12.345,67" loses spaces and points to
            // become "12345,67", and the comma then becomes a point: "12345.67".
            String monto = mEdtMonto.getText().toString().replace(" ", "").replace(".", "").replace(",", ".");
            double dolar = Double.valueOf(monto);
            double cotizacion = Double.valueOf(mEdtCotizacion.getText().toString().replace(" ", "").replace(".", "").replace(",", "."));
            // For an amount of "1.000,00" and a rate of "40,00", this gives 1000 / 40 = 25, shown
            // with two decimals using the device locale's separator.
            double cotizacionTotal = dolar / cotizacion;

            DecimalFormat df = new DecimalFormat("#.00");
            String cotizacionTotalFormat = df.format(cotizacionTotal);
            // The "#.00" pattern prints no integer digit for values under 1, so 0.5 comes out as
            // ".50" or ",50". A leading zero is added to give "0.50".
            if (cotizacionTotalFormat.trim().substring(0, 1).compareTo(".") == 0 ||
                    cotizacionTotalFormat.trim().substring(0, 1).compareTo(",") == 0) {
                cotizacionTotalFormat = "0" + cotizacionTotalFormat;
            }

            mTxtCotizacionTotal.setText(cotizacionTotalFormat);
        }
    }

    /**
     * Returns the inherited dollar quotation, falling back to the configured dollar value when
     * that is empty, formatted by StringHelper.formatAmount.
     */
    private String getQuotation() {
        String cotizacionDolar = mCotizacionDolar;
        if (StringHelper.isEmpty(cotizacionDolar)) { // Si es nulo ponemos lo que hay en Config
            cotizacionDolar = UserController.getInstance().getConfig().getConfig().getDolar();
        }

        return StringHelper.formatAmount(cotizacionDolar);
    }

    private void updatePaymentDate() {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);

        mEdtFechaPago.setText(sdf.format(mCalendar.getTime()));
    }

    /**
     * Fills the form from mPago and chooses the voucher source in this order: passed URI, cached
     * bitmap, cached PDF, then checkIfShouldShowVoucher for a server copy.
     */
    private void showDetails() {

        // The progress bar stays visible until one of the voucher paths hides it.
        mPdfProgress.setVisibility(View.VISIBLE);

        mEdtFechaPago.setText(mPago.getFecha_pago());
        mTxtTipoPago.setText(mPago.getTipo_pago());

        // Cheque payments hide the PDF edit button.
        if (mPago.getTipo_pago().compareToIgnoreCase("cheque") == 0) {
            mImgEditPDF.setVisibility(View.GONE);
        }

        shouldShowCSButton();

        mTxtMoneda.setText(mPago.getMoneda());
        mEdtNotas.setText(mPago.getDescripcion());

        // Seeds the picker from the stored payment date.
        setCalendarTime(mCalendar, mPago.getFecha_pago());

        mEdtMonto.setText(StringHelper.formatAmount(mPago.getMonto()));

        if (mUri != null) {
            loadPdfFromUri();
        } else {
            // Both caches use the same key. The bitmap is checked first, so a cached image wins
            // over a cached PDF for the same payment.
            Bitmap bmpDoc = getImgBitmapFileFromMemory("PREFIX_PDF_PAGODETALLEANDEDIT_" + mPago.getId());
            File pdf = getPdfFileFromMemory("PREFIX_PDF_PAGODETALLEANDEDIT_" + mPago.getId());
            if (bmpDoc != null) {
                // Portrait bitmaps are rotated by -90 degrees so the voucher is shown in
                // landscape.
                if (bmpDoc.getHeight() > bmpDoc.getWidth()) {
                    // Rotamos imagen
                    Bitmap result = ResourcesHelper.rotate(bmpDoc, -90);
                    this.runOnUiThread(() -> {
                        mImgViewer.setDrawingCacheEnabled(false);
                        mImgViewer.setImageBitmap(result);
                    });
                } else {
                    this.runOnUiThread(() -> {
                        mImgViewer.setDrawingCacheEnabled(false);
                        mImgViewer.setImageBitmap(bmpDoc);
                    });
                }
                mPdfInternalViewer.setVisibility(View.GONE);
                mPdfProgress.setVisibility(View.GONE);
                mImgViewer.setVisibility(View.VISIBLE);
            } else if (pdf != null) {
                showPdfFromFile(pdf);
            } else {
                checkIfShouldShowVoucher();
            }
        }
    }

    /**
     * Copies the content URI's stream into a local file (named from "factura" and ".pdf"),
     * displays it, fixes the panel height and uploads it at once through sendVoucher. On any
     * exception, only an error toast is shown and nothing is uploaded.
     */
    private void loadPdfFromUri() {

        try {
            mFile = ResourcesHelper.copyFile(this
                    , getContentResolver().openInputStream(mUri)
                    , "factura", ".pdf");

            mPdfInternalViewer.fromFile(mFile);
            mPdfInternalViewer.show();
            mPdfInternalViewer.setVisibility(View.VISIBLE);

            // Control sobre Altura del panel.
            ViewGroup.LayoutParams params = mFramePdf.getLayoutParams();
            // Convert the dps to pixels, based on density scale
            params.height = (int) (200 * getResources().getDisplayMetrics().density + 0.5f);

            mFramePdf.setLayoutParams(params);
            hideProgressPdf();
            sendVoucher();

        } catch (final Exception e) {
            runOnUiThread(() -> DialogHelper.showTopToast(PagoEdicionActivity.this, getString(R.string.no_load_pdf)
                    , AlertType.ErrorType.getValue()));
        }
    }

    /**
     * For any payment type other than cheque, the camera button is replaced by the scanner button
     * (imgEditCs). Cheques keep the layout's visibility.
     */
    private void shouldShowCSButton() {

        if (!mPago.getTipo_pago().equalsIgnoreCase("Cheque")) {
            setVisibilityIfExist(mImgEditCamera, View.GONE);
            setVisibilityIfExist(mImgEditCs, View.VISIBLE);
        }
    }


    /**
     * Downloads the voucher in the background into a file named "pago_" plus the current
     * millisecond time and ".pdf". RetrivePDFfromUrl displays it when done.
     */
    private void showPdf(String path) {

        mPdfInternalViewer.setVisibility(View.VISIBLE);
        mPdfURL = Constantes.PDF_URL + path;
        new RetrivePDFfromUrl().execute(mPdfURL, "pago_" + System.currentTimeMillis());
    }

    /**
     * Called on the main thread both directly from showDetails and, through runOnUiThread, from
     * the download task.
     */
    private void showPdfFromFile(File file) {
        mPdfInternalViewer.fromFile(file);
        mPdfInternalViewer.show();
        mPdfInternalViewer.setVisibility(View.VISIBLE);

        // Control sobre Altura del panel.
        ViewGroup.LayoutParams params = mFramePdf.getLayoutParams();

        // Convert the dps to pixels, based on density scale
        params.height = (int) (200 * getResources().getDisplayMetrics().density + 0.5f);

        mFramePdf.setLayoutParams(params);
        hideProgressPdf();
    }

    /**
     * Loads the voucher image from the server through GlideImageLoader, which drives the progress
     * bar and text. Its callback stores the bitmap in the image cache, so the next showDetails for
     * this payment shows it without the network.
     */
    private void showImageVoucher(String pdfUrl) {
        hideProgressPdf();
        // The background hop only posts the work back to the main thread, where the Glide request
        // is set up.
        AsyncTask.execute(() -> runOnUiThread(() -> {
            try {
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R.drawable.ic_placeholder)
                        .error(R.drawable.ic_placeholder)
                        .priority(Priority.HIGH);

                GlideImageLoader glumpImg = new GlideImageLoader(mImgViewer, mPdfProgress, mTxtProgress, null);
                glumpImg.load(Constantes.PDF_URL + pdfUrl, requestOptions);

                glumpImg.mCallBack = bitmap -> {
                    AppController.getInstance().getmRepoDocImgList().put("PREFIX_PDF_PAGODETALLEANDEDIT_" + mPago.getId(), bitmap);
                };

            } catch (Exception e) {
                Log.e("error decodeByteArray", e.getMessage());
            }
        }));

        // These run immediately, before the posted block does, so the image view is already
        // visible while it loads.
        mPdfInternalViewer.setVisibility(View.GONE);
        mImgViewer.setVisibility(View.VISIBLE);
    }

    /**
     * Routes the server voucher by type. For a PDF, the image view is hidden and the file is
     * downloaded. Otherwise the progress bar is shown and the image is loaded.
     */
    private void showVoucher() {
        if (mIsPdf) {
            showPdf(mPago.getComprobante());
            mImgViewer.setVisibility(View.GONE);
        } else {
            mPdfProgress.setVisibility(View.VISIBLE);
            showImageVoucher(mPago.getComprobante());
            mPdfInternalViewer.setVisibility(View.GONE);
        }
    }

    /**
     * Cash ("Efectivo") and "Especial" payments hide the voucher panel. Otherwise a voucher name
     * containing ".pdf" sets mIsPdf, a name containing a listed image extension clears it, and any
     * other name keeps its current value. All of these are substring checks. An empty voucher
     * shows the no-voucher frame, and for cheques the upload button is hidden as well.
     */
    private void checkIfShouldShowVoucher() {
        if (mPago != null && !StringHelper.isEmpty(mPago.getTipo_pago()) &&
                (mPago.getTipo_pago().compareToIgnoreCase("Efectivo") == 0 ||
                        mPago.getTipo_pago().compareToIgnoreCase("Especial") == 0)) {

            mFramePdf.setVisibility(View.GONE);
        } else {
            if (!StringHelper.isEmpty(mPago.getComprobante())) {
                if (mPago.getComprobante().contains(".pdf")) {
                    mIsPdf = true;
                } else {
                    String[] pdfExts = {"jpg", "jpeg", "png", "tiff", "bmp"};

                    for (String pdfExt : pdfExts) {
                        if (mPago.getComprobante().contains(pdfExt)) {
                            mIsPdf = false;
                            break;
                        }
                    }
                }

                showVoucher();
            } else {
                mFrameNoInvoices.setVisibility(View.VISIBLE);
                if (mPago.getTipo_pago().compareToIgnoreCase("cheque") == 0) {
                    mBtnUploadPDF.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Copies the form into mPago. The amount "12.345,67" is sent as "12345.67", the rate is sent
     * as displayed, and monto_usd is taken from the computed total. The voucher name changes only
     * when a new file was picked.
     */
    private void buildPayment() {
        mPago.setFecha_pago(mEdtFechaPago.getText().toString().trim());
        mPago.setMonto(mEdtMonto.getText().toString().trim().replace(".", "").replace(",","."));
        mPago.setCotizacion_dolar(mEdtCotizacion.getText().toString().trim());
        mPago.setMonto_usd(mTxtCotizacionTotal.getText().toString().trim());
        mPago.setDescripcion(mEdtNotas.getText().toString().trim());

        if (mFile != null && !StringHelper.isEmpty(mFile.getName())) {
            mPago.setComprobante(mFile.getName());
        }

        editPayment();
    }

    /**
     * Sends the modified payment with the inherited user. On success, handling moves to the main
     * thread.
     */
    private void editPayment() {
        showProgress();

        PaymentController.getInstance().onPedidoPagoModificar(mUser, mPago, new SMResponse<PedidoPagoModificarResponse>() {
            @Override
            public void onSuccess(final PedidoPagoModificarResponse response, int code) {
                runOnUiThread(() -> {
                    // When checkErrors reports an error, the user is sent to reLogin and the
                    // progress indicator is not hidden.
                    if (checkErrors(response.getError())) {
                        reLogin();
                        return;
                    }

                    hideProgress();

                    // A value of 1 means the server accepted the change. The server's detail text
                    // is then shown and the payment is returned; any other value shows that same
                    // detail as an error.
                    if (response != null && response.getPago_modificado() == 1) {
                        DialogHelper.showTopToast(PagoEdicionActivity.this, response.getPago_modificado_detalle(), AlertType.SuccessType.getValue());
                        returnToDetails(mPago);
                    } else {
                        DialogHelper.showTopToast(PagoEdicionActivity.this, response.getPago_modificado_detalle(), AlertType.ErrorType.getValue());
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int code) {
                // A network failure hides the progress indicator and offers a retry dialog that
                // reruns editPayment with the same mPago.
                hideProgress();
                DialogHelper.reintentar(PagoEdicionActivity.this, view -> editPayment());
            }
        });
    }

    /**
     * Uploads the voucher as a multipart form holding user, system, stored hash, database and
     * pago_id. The file is added as a base64 string, with the base64 flag set to "1", only when
     * mFile is set. Network failure or a non-200 status offers a retry dialog that calls
     * sendVoucher again. A successful reply caches the new voucher and returns to the details
     * screen.
     */
    public void sendVoucher() {
        try {
            showProgressDialog();

            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("usuario", UserController.getInstance().getUser().usuario)
                    .addFormDataPart("sistema", "ventas")
                    .addFormDataPart("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"))
                    .addFormDataPart("database", StorageHelper.getInstance().getPreferences("database"));

            builder.addFormDataPart("pago_id", mPago.getId());

            if (mFile != null && !StringHelper.isEmpty(mFile.getName())) {
                builder.addFormDataPart("base64", "1");
                builder.addFormDataPart("comprobante", ResourcesHelper.uriToBase64(Uri.fromFile(mFile), getContentResolver(), false));
            }

            MultipartBody requestBody = builder.build();

            Request request = new Request.Builder()
                    .url(Service.getWSApi() + Service.WS_PAGO_MODIFICAR_COMPROBANTE)
                    .post(requestBody)
                    .build();

            SMRestServices.getUnsafeOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    hideProgressDialog();
                    //Ejecutar este codigo en el hilo de la IU
                    PagoEdicionActivity.this.runOnUiThread(() -> DialogHelper.reintentar(PagoEdicionActivity.this, view -> sendVoucher()));
                }

                @Override
                public void onResponse(Call call, final Response response) {
                    hideProgressDialog();
                    // The body is read here, off the main thread, which may not read the network;
                    // a body that can't be read stays null and the retry below is offered.
                    String read = null;
                    try {
                        // At most 1,000,000 bytes of the body are read, so a longer reply is cut
                        // short before parsing.
                        read = response.code() == 200 && response.body() != null ? response.peekBody(1000000).string() : null;
                    } catch (IOException ignored) {
                    }
                    final String tempResponsePass = read;
                    //Ejecutar este codigo en el hilo de la IU
                    PagoEdicionActivity.this.runOnUiThread(() -> {
                        // Any status other than 200 offers the retry dialog.
                        if (response.code() != 200) {
                            PagoEdicionActivity.this.runOnUiThread(() -> DialogHelper.reintentar(PagoEdicionActivity.this, view -> sendVoucher()));
                        } else {
                            try {
                                if (tempResponsePass != null) {
                                    if (!StringHelper.isEmpty(tempResponsePass)) {
                                        Gson gson = new Gson();
                                        PagoEdicionResponse voucherResponse = gson.fromJson(tempResponsePass, PagoEdicionResponse.class);
                                        // The upload counts as successful only when
                                        // comprobante_modificado is exactly "1".
                                        if (voucherResponse != null && !StringHelper.isEmpty(voucherResponse.getComprobante_modificado())
                                                && voucherResponse.getComprobante_modificado().compareTo("1") == 0) {
                                            DialogHelper.showTopToast(PagoEdicionActivity.this, getString(R.string.edited_voucher_ok), AlertType.SuccessType.getValue());
                                            // A file whose name contains ".pdf" goes to the
                                            // document cache, and otherwise the current bitmap
                                            // goes to the image cache. Either way, showDetails can
                                            // display the new voucher next time without
                                            // downloading it.
                                            if (mFile != null && !StringHelper.isEmpty(mFile.getName())) {
                                                if (Boolean.valueOf(mFile.getName().contains(".pdf"))) {
                                                    AppController.getInstance().getmRepoDocList().put("PREFIX_PDF_PAGODETALLEANDEDIT_" + mPago.getId(), mFile);
                                                } else {
                                                    if (mCurrentBitmap != null) {
                                                        AppController.getInstance().getmRepoDocImgList().put("PREFIX_PDF_PAGODETALLEANDEDIT_" + mPago.getId(), mCurrentBitmap);
                                                    }
                                                }
                                            }
                                            returnToDetails(mPago);
                                        } else if (!StringHelper.isEmpty(voucherResponse.getError())) {
                                            DialogHelper.showTopToast(PagoEdicionActivity.this, voucherResponse.getError(), AlertType.ErrorType.getValue());
                                        }
                                    } else {
                                        PagoEdicionActivity.this.runOnUiThread(() -> DialogHelper.reintentar(PagoEdicionActivity.this, view -> sendVoucher()));
                                    }
                                } else {
                                    PagoEdicionActivity.this.runOnUiThread(() -> DialogHelper.reintentar(PagoEdicionActivity.this, view -> sendVoucher()));
                                }
                            } catch (Exception e) {
                                PagoEdicionActivity.this.runOnUiThread(() -> DialogHelper.reintentar(PagoEdicionActivity.this, view -> sendVoucher()));
                            }
                        }
                    });
                }
            });

        } catch (final Exception e) {
            // Any exception while building or enqueuing the request closes the screen without
            // setting a result.
            hideProgressDialog();
            finish();
        }
    }

    /**
     * Both progress helpers post to the main thread, so they can be called from OkHttp callback
     * threads. The confirm button is disabled while the upload dialog is showing.
     */
    private void showProgressDialog() {
        runOnUiThread(() -> {
            mBtnConfirm.setEnabled(false);
            mLoading.show();
        });
    }

    private void hideProgressDialog() {
        runOnUiThread(() -> {
            mBtnConfirm.setEnabled(true);
            if (mLoading != null) {
                mLoading.dismiss();
            }
        });
    }

    /**
     * Copies the payment type from mPago onto the returned payment, puts it under KEY_PAYMENT with
     * RESULT_OK and finishes. In this class it is always passed mPago itself.
     */
    private void returnToDetails(Pago pago) {
        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();

        pago.setTipo_pago(mPago.getTipo_pago());

        bundle.putParcelable("KEY_PAYMENT", pago);

        returnIntent.putExtras(bundle);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Checks all three fields without stopping at the first failure, so every empty field shows
     * its own error at once, followed by a single summary toast.
     */
    private boolean validate() {
        boolean isValid = true;

        if (StringHelper.isEmpty(mEdtFechaPago.getText().toString().trim())) {
            isValid = false;
            showError(mFechaLayout, getString(R.string.empty_fecha_pago));
        } else {
            hideError(mFechaLayout);
        }

        if (StringHelper.isEmpty(mEdtMonto.getText().toString().trim())) {
            isValid = false;
            showError(mMontoLayout, getString(R.string.empty_monto));
        } else {
            hideError(mMontoLayout);
        }

        if (StringHelper.isEmpty(mEdtCotizacion.getText().toString().trim())) {
            isValid = false;
            showError(mCotizacionLayout, getString(R.string.empty_cotizacion));
        } else {
            hideError(mCotizacionLayout);
        }

        if(!isValid) {
            DialogHelper.showLongTopToast(PagoEdicionActivity.this, getString(R.string.empty_some_field)
                    , AlertType.ErrorType.getValue());
        }

        return isValid;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnConfirm:
                if (validate()) {
                    buildPayment();
                }
                break;
            case R.id.btnEditCamera:
            case R.id.imgEditCamera:
                // The scanner is opened with true for cheques and false for every other payment
                // type.
                if (mPago.getTipo_pago().compareToIgnoreCase("cheque") == 0) {
                    openScanner(true);
                } else {
                    openScanner(false);
                }
                break;
            case R.id.btnEditGallery:
            case R.id.imgEditGallery:
                loadImage();
                break;
            case R.id.btnUploadPDF:
            case R.id.imgEditPDF:
                loadPDF();
                break;
            case R.id.imgEditCs:
                // The payment is saved as JSON and the origin is marked in preferences before this
                // activity finishes, because it does not stay open to receive the scan result.
                StorageHelper.getInstance().putPreferences("KEY_PAYMENT", new Gson().toJson(mPago));
                StorageHelper.getInstance().putPreferences("KEY_CAM_SCANNER_FROM", "KEY_CAM_SCANNER_FROM_PAGO_EDIT");
                launchCamScanner();
                finish();
                break;
        }
    }

    /**
     * The three pick request codes share one path. The image URI is read from the "IMAGE" extra;
     * if reading the extras throws, for example when there are none, the Intent's data URI is used
     * instead. A cancelled pick does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == Constantes.REQUEST_CODE || requestCode == Constantes.ACTION_OPEN_PDF || requestCode == Constantes.REQUEST_SCAN_IMAGE) {
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = null;
                try {
                    Bundle extras = data.getExtras();
                    uri = extras.getParcelable("IMAGE");
                } catch (Exception e) {
                    uri = data.getData();
                }

                try {
                    // With no bitmap yet, or for a cheque, the cached voucher for this payment is
                    // removed first, so a stale copy cannot be shown. The picked image is then
                    // decoded, compressed to 500 KB and copied to a file with a ".jpg" extension
                    // for cheques and ".pdf" otherwise. A URI that does not decode is copied raw.
                    if(mCurrentBitmap == null || mPago.getTipo_pago().equalsIgnoreCase("cheque")) {

                        removeImgBitmapFileFromMemory("PREFIX_PDF_PAGODETALLEANDEDIT_" + mPago.getId());
                        removePdfFileFromMemory("PREFIX_PDF_PAGODETALLEANDEDIT_" + mPago.getId());

                        mCurrentBitmap = ResourcesHelper.getBitmapFromUri(this, uri);

                        mFile = ResourcesHelper.copyFile(this, mCurrentBitmap != null ? ResourcesHelper.bitmap2InputStream(
                                ResourcesHelper.compressBitmapInKb(mCurrentBitmap, 500)) :
                                getContentResolver().openInputStream(uri)
                                , "factura"
                                , mPago.getTipo_pago().equalsIgnoreCase("cheque") ?
                                        ".jpg" : ".pdf");

                    } else {
                        // Otherwise, the bitmap already held from an earlier pick is turned into a
                        // PDF file.
                        mFile = ResourcesHelper.createPdfFromImage(getApplicationContext(), mCurrentBitmap);
                    }

                    // For the PDF picker, the file is shown and UCrop is started on the picked
                    // URI. The crop is written to a "Cheque_" file in the public Pictures folder,
                    // and the result returns with UCrop.REQUEST_CROP below. The local mFile here
                    // shadows the field, which keeps the copied file.
                    if (requestCode == Constantes.ACTION_OPEN_PDF) {
                        mFrameNoInvoices.setVisibility(View.GONE);
                        mPdfInternalViewer.setVisibility(View.VISIBLE);

                        mPdfInternalViewer.fromFile(mFile);
                        mPdfInternalViewer.show();

                        File mPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        File mFile = new File(mPath, "Cheque_" + System.currentTimeMillis() + ".jpg");
                        UCrop.Options options = new UCrop.Options();
                        options.setShowCropFrame(true);
                        options.setFreeStyleCropEnabled(true);
                        options.setToolbarTitle(getString(R.string.item_check_edit));

                        UCrop.of(uri, Uri.fromFile(mFile))
                                .withOptions(options)
                                .start(this);
                    } else {
                        // The other pick codes show the file and upload it straight away.
                        if (mPdfInternalViewer != null) {
                            mFrameNoInvoices.setVisibility(View.GONE);
                            mPdfInternalViewer.setVisibility(View.VISIBLE);
                            mPdfInternalViewer.fromFile(mFile);
                            mPdfInternalViewer.show();

                            sendVoucher();
                        }
                    }
                } catch (final Exception e) {
                    runOnUiThread(() -> DialogHelper.showTopToast(PagoEdicionActivity.this, getString(R.string.no_load_pdf) + "\n" + e.getMessage()
                            , AlertType.ErrorType.getValue()));
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            try {
                final Uri resultUri = UCrop.getOutput(data);
                Bitmap bitmap = ResourcesHelper.getBitmapFromUri(this, resultUri);
                InputStream is = null;
                if (bitmap != null) {
                    bitmap = ResourcesHelper.compressBitmapInKb(bitmap, 500);
                    is = ResourcesHelper.bitmap2InputStream(bitmap);
                    mCurrentBitmap = bitmap;
                } else {
                    is = getContentResolver().openInputStream(resultUri);
                }

                if (mPago.getTipo_pago().equalsIgnoreCase("cheque")) {
                    mFile = ResourcesHelper.copyFile(this
                            , is
                            , "factura", ".jpg");
                } else {
                    mFile = ResourcesHelper.createPdfFromImage(getApplicationContext(), mCurrentBitmap);
                }
                sendVoucher();
            } catch (final Exception e) {

            }

        } else {
            // Every other result, such as another request code or a cancelled crop, also uploads.
            // With mFile still null, only the account fields and pago_id are sent.
            sendVoucher();
        }
    }

    private void hideProgressPdf() {
        if (mPdfProgress != null) {
            runOnUiThread(() -> mPdfProgress.setVisibility(View.GONE));
        }
    }

    private void showProgressPdf() {
        if (mPdfProgress != null) {
            runOnUiThread(() -> mPdfProgress.setVisibility(View.VISIBLE));
        }
    }

    /**
     * The quotation field is refreshed on every resume, not only on creation, and drawer item 1 is
     * marked as selected.
     */
    @Override
    public void onResume() {
        super.onResume();

        refreshQuotation(mEdtCotizacion);
        setItemDefaultSelected(1);
    }

    /**
     * With a payment, back both sets the payment as the result and opens the payment details
     * screen with the same bundle, then finishes. Without one, back does nothing.
     */
    @Override
    public void onBackPressed() {
        if(mPago != null) {
            Intent returnIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("KEY_PAYMENT", mPago);
            returnIntent.putExtras(bundle);
            setResult(Activity.RESULT_OK, returnIntent);

            IntentHelper.goToPaymentDetailsWithParams(this, bundle);

            finish();
        }
    }

    /**
     * Takes the download URL as argument 0 and the file base name as argument 1. It downloads
     * synchronously on the background thread, caches the file and shows it on the main thread. The
     * work is done in doInBackground, so onPostExecute has nothing to do.
     */
    class RetrivePDFfromUrl extends AsyncTask<String, Void, InputStream> {
        @Override
        protected InputStream doInBackground(String... strings) {

            String mPdfURL = strings[0];
            // When the URL contains "=", only the text after the last "=" is used as the download
            // address. For example, "a=b=c" becomes "c".
            if (mPdfURL.contains("=")) {
                String[] parts = mPdfURL.split("\\=");
                mPdfURL = parts[parts.length - 1];
            }

            File file = new File(PagoEdicionActivity.this.getExternalFilesDir(null), strings[1] + ".pdf");

            try {
                // A failure to create the file is only logged, and the download is still
                // attempted.
                file.createNewFile();
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage());
            }

            // FileDownloader reports its progress through mTxtProgress while writing into the
            // file.
            FileDownloader.downloadFile(mPdfURL, file, mTxtProgress, PagoEdicionActivity.this);
            AppController.getInstance().getmRepoDocList().put("PREFIX_PDF_PAGODETALLEANDEDIT_" + mPago.getId(), file);
            runOnUiThread(() -> showPdfFromFile(file));
            return null;
        }

        @Override
        protected void onPostExecute(InputStream inputStream) {
        }
    }
}
