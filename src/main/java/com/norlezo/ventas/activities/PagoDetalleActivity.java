/*
 * Shows one payment passed in the launching intent, with its order, and previews its receipt as a
 * PDF or an image. onCreate binds the views and wires the clicks, then showDetails fills in the
 * text, colors and edit icon. For the receipt it first looks for a PDF file or bitmap cached under
 * a key built from the payment id, and only falls back to checkIfShouldShowVoucher when neither is
 * there. That path either downloads a PDF through DownloadFile or loads an image through Glide,
 * and stores the result under the same key so the fullscreen button and later visits find it in
 * memory. Edits come back through onActivityResult, which swaps mPago and redraws.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.pdfview.PDFView;
import com.norlezo.ventas.R;
import com.norlezo.ventas.application.AppController;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Pago;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.entity.UserPermission;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.utils.FileDownloader;
import com.norlezo.ventas.utils.GlideImageLoader;
import com.norlezo.ventas.utils.SMTransformation;

import java.io.File;

/**
 * Screen for a single payment; its views are bound once in onCreate and repopulated by showDetails
 * whenever mPago changes.
 */
public class PagoDetalleActivity extends BaseCameraActivity implements View.OnClickListener {
    private LinearLayout mLinearDeposit;
    private TextView mTxtAmount;
    private TextView mTxtUsdAmount;
    private TextView mTxtUsdCotizacion;
    private TextView mTxtPedidoId;
    private TextView mTxtClienteNombre;
    private TextView mTxtVendedor;
    private TextView mTxtTipoPago;
    private TextView mTxtDetalle;
    private TextView mTxtDescripcion;
    private TextView mTxtFileType;
    private TextView mTxtVerificado;
    private LinearLayout mLinearComprobante;
    /**
     * Last file written by DownloadFile on its background thread; the UI-thread block posted from
     * that task reads it right afterwards.
     */
    private File mPdf;
    private PDFView mPdfInternalViewer;
    private ProgressBar mProgressLoader;
    private FrameLayout mFramePdfViewer, mFrameNoPdf, mFramePdf;
    private TextView mTxtBank, mTxtNroAccount;
    private ImageView mImgViewer;
    FloatingActionButton mFabFullscreen;
    private TextView mTxtFechaPago;
    private ImageView mImgEdit;
    Pago mPago;
    private Pedido mPedido;
    /**
     * Set by checkIfShouldShowVoucher and read by showVoucher to choose between the PDF download
     * and the image loader.
     */
    private boolean mIsPdf;
    private String mPdfURL;
    private TextView mTxtProgress;
    private RelativeLayout mRelativeIncobrable;
    private LinearLayout mLinearDescripcion, mLinearDetalle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setOrientation();
        setContentView(R.layout.activity_pago_detalle);
        super.onCreate(savedInstanceState);
        // The payment is required for any content; with no extra the views stay as inflated.
        mPago = getIntent().getParcelableExtra("KEY_PAYMENT");
        // Despite the key name this extra carries a whole Pedido parcelable, and it may be null,
        // so later uses are guarded.
        mPedido = getIntent().getParcelableExtra("KEY_PEDIDO_ID");
        mTxtFechaPago = (TextView) findViewById(R.id.txtFechaPago);
        mLinearDeposit = (LinearLayout) findViewById(R.id.linear_deposit);
        mTxtAmount = (TextView) findViewById(R.id.txtAmount);
        mTxtUsdAmount = (TextView) findViewById(R.id.txtUsdAmount);
        mTxtUsdCotizacion = (TextView) findViewById(R.id.txtUsdCotizacion);
        mTxtPedidoId = (TextView) findViewById(R.id.txtPedidoId);
        mTxtClienteNombre = (TextView) findViewById(R.id.txtClienteNombre);
        mTxtVendedor = (TextView) findViewById(R.id.txtVendedor);
        mTxtTipoPago = (TextView) findViewById(R.id.txtTipoPago);
        mTxtDetalle = (TextView) findViewById(R.id.txtDetalle);
        mTxtDescripcion = (TextView) findViewById(R.id.txtDescripcion);
        mTxtVerificado = (TextView) findViewById(R.id.txtVerificado);
        mLinearComprobante = (LinearLayout) findViewById(R.id.linear_comprobante);
        mPdfInternalViewer = (PDFView) findViewById(R.id.pdfInternalViewer);
        mProgressLoader = (ProgressBar) findViewById(R.id.progressImageLoader);
        mFramePdfViewer = (FrameLayout) findViewById(R.id.frame_pdf_viewer);
        mFrameNoPdf = (FrameLayout) findViewById(R.id.frame_no_pdf);
        mTxtBank = (TextView) findViewById(R.id.txtBank);
        mTxtNroAccount = (TextView) findViewById(R.id.txtNroAccount);
        mImgViewer = (ImageView) findViewById(R.id.imgViewer);
        mFabFullscreen = (FloatingActionButton) findViewById(R.id.fab_fullscreen);
        mFramePdf = (FrameLayout) findViewById(R.id.frame_pdf);
        mImgEdit = (ImageView) findViewById(R.id.imgEdit);
        mTxtProgress = (TextView) findViewById(R.id.txtProgress);
        mRelativeIncobrable = (RelativeLayout) findViewById(R.id.relative_Incobrable);
        mLinearDescripcion = (LinearLayout) findViewById(R.id.linear_descripcion);
        mLinearDetalle = (LinearLayout) findViewById(R.id.linear_detalle);


        // Views behind a null check may be absent from this layout; the others are assumed present
        // and would throw if missing.
        setListenerIfExists(mFabFullscreen, this);
        if (mTxtFileType != null) {
            mTxtFileType.setOnClickListener(this);
        }
        if (mTxtPedidoId != null) {
            mTxtPedidoId.setOnClickListener(this);
        }
        mTxtAmount.setOnClickListener(this);
        if (mTxtFechaPago != null) {
            mTxtFechaPago.setOnClickListener(this);
        }
        if (mTxtClienteNombre != null) {
            mTxtClienteNombre.setOnClickListener(this);
        }
        mTxtTipoPago.setOnClickListener(this);
        mTxtDetalle.setOnClickListener(this);
        mTxtDescripcion.setOnClickListener(this);
        mImgEdit.setOnClickListener(this);
        setupNavigationDrawer();
        // Without a payment nothing is filled in, and the click handlers that read mPago must not
        // be reached.
        if (mPago != null) {
            showDetails();
        }
    }

    /**
     * Classifies by the last three characters only, e.g. "recibo.jpeg" gives "PEG" and counts as
     * an image, "a.pdf" gives "PDF"; a name shorter than three characters, such as "ab", is kept
     * whole by Math.max and then rejected by the length check.
     */
    private String getFileType(String filename) {
        if (StringHelper.isEmpty(filename)) {
            return getString(R.string.unknown_file_type);
        }
        String ext = filename.substring(Math.max(filename.length() - 3, 0));
        if (StringHelper.isEmpty(ext) || ext.length() < 3) {
            return getString(R.string.unknown_file_type);
        }
        if (ext.toUpperCase().compareTo("PDF") == 0) {
            return getString(R.string.pdf_file_type);
        }
        if (ext.toUpperCase().compareTo("JPG") == 0 || ext.toUpperCase().compareTo("PEG") == 0 || ext.toUpperCase().compareTo("GIF") == 0 || ext.toUpperCase().compareTo("PNG") == 0 || ext.toUpperCase().compareTo("BMP") == 0) {
            return getString(R.string.image_file_type);
        }
        return getString(R.string.unknown_file_type);
    }

    /**
     * Fills every field from mPago, falling back to mPedido where the payment lacks a value, then
     * shows the cached receipt or starts loading one.
     */
    private void showDetails() {
        boolean isOrderAdmin;
        UserPermission permission = UserController.getInstance().getUserPermission();
        UserController.getInstance().getUser();
        isOrderAdmin = isOrderAdmin(mPedido);
        // With no receipt name the whole receipt block and the fullscreen button are hidden.
        if (StringHelper.isEmpty(mPago.getComprobante())) {
            if (mLinearComprobante != null) {
                mLinearComprobante.setVisibility(View.GONE);
                mFabFullscreen.setVisibility(View.GONE);
            }
        } else {
            if (mTxtFileType != null) {
                mTxtFileType.setText(getFileType(mPago.getComprobante()));
            }
        }
        if (!StringHelper.isEmpty(mPago.getCliente_nombre())) {
            showOrHide(mTxtClienteNombre, mPago.getCliente_nombre());
        } else if (mPedido != null) {
            showOrHide(mTxtClienteNombre, mPedido.getCliente());
        }
        // For an order that isIncobrable reports true, the banner is shown and only admins keep
        // the edit icon.
        if (isIncobrable(mPedido)) {
            mRelativeIncobrable.setVisibility(View.VISIBLE);
            if (!isUserAdmin()) {
                mImgEdit.setVisibility(View.GONE);
            }
        } else {
            // Because && binds tighter than ||, this reads as (verificado is "NO") or
            // (pedidos_admin is "1"); in either case the icon still appears only when isOrderAdmin
            // is true.
            if (mPago.getVerificado() != null && mPago.getVerificado().compareToIgnoreCase("NO") == 0 || !StringHelper.isEmpty(permission.getPedidos_admin()) && permission.getPedidos_admin().compareTo("1") == 0) {
                if (isOrderAdmin) {
                    mImgEdit.setVisibility(View.VISIBLE);
                }
            }
        }

        showOrHide(mTxtFechaPago, mPago.getFecha_pago());
        showOrHide(mTxtPedidoId, mPago.getPedido_id());

        if (mPedido != null) {
            showOrHide(mTxtVendedor, mPedido.getVendedor_nombre());
        }
        // When no order was passed, or its vendor name left the view empty, the vendor stored on
        // the payment is shown instead.
        if (StringHelper.isEmpty(mTxtVendedor.getText().toString())) {
            mTxtVendedor.setText(mPago.getVendedor());
        }
        setTipoPagoStyle(mTxtTipoPago, mPago.getTipo_pago());
        String detalleStr = mPago.getDetalle();
        if (StringHelper.isEmpty(detalleStr)) {
            detalleStr = mPago.getDescipcion_completa();
        }
        showOrHide(mTxtDetalle, detalleStr);
        if (detalleStr != null && mPago.getDescripcion() != null && StringHelper.isEmpty(mPago.getDescripcion())) {
            setVisibilityIfExist(mLinearDescripcion, View.GONE);
        }
        showOrHide(mTxtDescripcion, mPago.getDescripcion());
        if (StringHelper.isEmpty(mPago.getDetalle())) {
            setVisibilityIfExist(mLinearDetalle, View.GONE);
        }
        setVerificadoStyle(mTxtVerificado, mPago.getPago_verificado());
        // The sign is "$" unless the currency, once trimmed, is exactly "USD"; e.g. " USD " gives
        // "USD", while "usd" keeps "$".
        String signMonto = "$";
        if (mPago.getMoneda() != null && mPago.getMoneda().trim().compareTo("USD") == 0) {
            signMonto = mPago.getMoneda().trim();
        }
        // INVISIBLE keeps the amount's space in the layout, unlike the exchange rate below, which
        // uses GONE.
        if (StringHelper.isEmpty(mPago.getMonto())) {
            mTxtAmount.setVisibility(View.INVISIBLE);
        } else {
            mTxtAmount.setText(Html.fromHtml("<small>" + signMonto + "</small> " + StringHelper.formatAmount(mPago.getMonto())));
        }

        if (StringHelper.isEmpty(mPago.getMonto_usd())) {
            mTxtUsdAmount.setVisibility(View.INVISIBLE);
        } else {
            mTxtUsdAmount.setText(Html.fromHtml("<small>USD </small>" + StringHelper.formatAmount(mPago.getMonto_usd())));
        }

        if (StringHelper.isEmpty(mPago.getCotizacion_dolar())) {
            mTxtUsdCotizacion.setVisibility(View.GONE);
        } else {
            showOrHide(mTxtUsdCotizacion, "(" + mPago.getCotizacion_dolar() + ")");
        }

        checkIfDetailPaymentTypeIfNeeded(mPago.getTipo_pago());
        // This key is the same one under which DownloadFile and the Glide callback store their
        // results, so a receipt already fetched is not downloaded again.
        File pdfFile = getPdfFileFromMemory("PREFIX_PDF_PAGODETALLEANDEDIT_" + mPago.getId());
        Bitmap imgBit = getImgBitmapFileFromMemory("PREFIX_PDF_PAGODETALLEANDEDIT_" + mPago.getId());
        if (pdfFile != null || imgBit != null) {
            if (pdfFile != null) {
                showPdfFromFile(pdfFile);
            }
            if (imgBit != null) {
                final Bitmap bitmap;
                // A taller-than-wide bitmap is turned -90 degrees, e.g. 600x800 becomes 800x600,
                // before it is displayed.
                if (imgBit.getHeight() > imgBit.getWidth()) {
                    bitmap = ResourcesHelper.rotate(imgBit, -90);
                    runOnUiThread(() -> {
                        mImgViewer.setDrawingCacheEnabled(false);
                        mImgViewer.setImageBitmap(bitmap);
                    });
                } else {
                    runOnUiThread(() -> {
                        mImgViewer.setDrawingCacheEnabled(false);
                        mImgViewer.setImageBitmap(imgBit);
                    });
                }
                // These visibility changes take effect right away, while the bitmap itself is set
                // through runOnUiThread.
                mImgViewer.setVisibility(View.VISIBLE);
                mPdfInternalViewer.setVisibility(View.GONE);
                mProgressLoader.setVisibility(View.GONE);
                mFabFullscreen.setVisibility(View.VISIBLE);
            }
        } else {
            checkIfShouldShowVoucher();
        }
    }

    /**
     * Matches "deposito" in any case, e.g. "Deposito" or "DEPOSITO"; other types show no bank
     * details.
     */
    private void checkIfDetailPaymentTypeIfNeeded(String type) {
        if (type != null) {
            if (type.toLowerCase().compareTo("deposito") == 0) {
                showDepositDetails();
            }
        }
    }

    /**
     * Starts a Glide load of the receipt image; on success the bitmap is cached for fullscreen
     * use, on failure the no-receipt frame is shown.
     */
    private void showImageVoucher(String imgUrl) {
        hideProgressPdf();
        mImgViewer.setVisibility(View.VISIBLE);
        // The Glide setup is handed to a background executor and immediately posted back to the UI
        // thread, so it runs on the main thread a little after this method returns.
        AsyncTask.execute(() -> runOnUiThread(() -> {
            try {
                RequestOptions requestOptions = new RequestOptions()
                        .error(R.drawable.ic_placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .transform(new SMTransformation(this, 90))
                        .priority(Priority.HIGH);

                GlideImageLoader glideImageLoader = new GlideImageLoader(mImgViewer,
                        mProgressLoader, mTxtProgress, null);
                Log.e("ERROR", "MOSTRANDO: " + Constantes.PDF_URL + imgUrl);
                // The timestamp query keeps Glide from serving a cached image
                glideImageLoader.load(Constantes.PDF_URL + imgUrl + "?" + System.currentTimeMillis(), requestOptions);
                glideImageLoader.mCallBack = new GlideImageLoader.IImageReadyCallBack() {
                    @Override
                    public void callbackCall(Bitmap bitmap) {
                        // The loaded bitmap is written to a file and read back through its Uri,
                        // and that copy is cached under the payment key that the fullscreen
                        // handler looks up.
                        Uri uri = getUriFromBitmap(bitmap);
                        AppController.getInstance().getmRepoDocImgList().put("PREFIX_PDF_PAGODETALLEANDEDIT_" + mPago.getId(), ResourcesHelper.getBitmapFromUri(getApplicationContext(), uri));
                        if (mFabFullscreen != null) {
                            mFabFullscreen.setVisibility(View.VISIBLE);
                        }
                    }
                };
                glideImageLoader.mCallBackError = new GlideImageLoader.IImageReadyCallBackError() {
                    @Override
                    public void callbackCallError() {
                        showNoPdfFrame();
                    }
                };
            } catch (Exception e) {
                Log.e("error decodeByteArray", e.getMessage());
            }
        }));

        // Tapping the image asks getCheque for the payment's check id.
        mImgViewer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCheque(mPago.getCheque_id());
            }
        });
    }

    /**
     * The file name is "IMAGE" plus the current millisecond time, so each call writes a new file.
     */
    final Uri getUriFromBitmap(Bitmap bitmap) {
        Uri uri = Uri.fromFile(ResourcesHelper.persistImage(bitmap,
                "IMAGE"
                        + System.currentTimeMillis(), false, PagoDetalleActivity.this));
        return uri;
    }

    /**
     * Relies on mIsPdf having been set by checkIfShouldShowVoucher; with it false and no receipt
     * name, the no-receipt frame is shown.
     */
    private void showVoucher() {
        if (mIsPdf) {
            showPdf(mPago.getComprobante());
        } else {
            if (!StringHelper.isEmpty(mPago.getComprobante())) {
                showImageVoucher(mPago.getComprobante());
            } else {
                showNoPdfFrame();
            }
        }
    }

    /**
     * Fills and reveals the bank and account rows that are shown for deposit payments.
     */
    private void showDepositDetails() {
        showOrHide(mTxtBank, mPago.getDeposito_banco());
        showOrHide(mTxtNroAccount, mPago.getDeposito_cuenta());
        mLinearDeposit.setVisibility(View.VISIBLE);
    }

    private void checkIfShouldShowVoucher() {
        // Cash and "Especial" payments, in any case, hide the PDF frame and then still try to show
        // the receipt.
        if (mPago.getTipo_pago() != null && (mPago.getTipo_pago().compareToIgnoreCase("Efectivo") == 0 || mPago.getTipo_pago().compareToIgnoreCase("Especial") == 0)) {
            mFramePdf.setVisibility(View.GONE);
            showVoucher();
        } else {
            if (!StringHelper.isEmpty(mPago.getComprobante())) {
                // A plain substring test, so ".pdf" anywhere in the name selects the PDF path; for
                // other names the extension loop only ever assigns false.
                if (mPago.getComprobante().contains(".pdf")) {
                    mIsPdf = true;
                } else {
                    final String[] imgs = new String[]{"jpg", "jpeg", "png", "tiff", "bmp"};
                    for (String img : imgs) {
                        if (mPago.getComprobante().contains(img)) {
                            mIsPdf = false;
                        }
                    }
                }
                showVoucher();
            } else {
                // No receipt name: the viewer frame is hidden and the no-receipt frame shown in
                // its place.
                setVisibilityIfExist(mFramePdfViewer, View.GONE);
                setVisibilityIfExist(mFrameNoPdf, View.VISIBLE);
            }
        }
    }

    /**
     * Three-digit colors per payment type, with "#963" for any other type such as a deposit;
     * toHexa6 widens them because Color.parseColor accepts only the six- or eight-digit forms.
     */
    private void setTipoPagoStyle(TextView textView, String value) {
        if (!StringHelper.isEmpty(value)) {
            String color = "#963";
            switch (value.toUpperCase()) {
                case "EFECTIVO":
                    color = "#363";
                    break;
                case "CHEQUE":
                    color = "#336";
                    break;
                case "ESPECIAL":
                    color = "#633";
                    break;
            }
            showWithColorOrHide(textView, value, StringHelper.toHexa6(color));
        }
    }

    /**
     * Only the exact string "1" shows "SI" in the ok color; null, empty, "0" or anything else
     * shows "NO" in red.
     */
    private void setVerificadoStyle(TextView textView, String value) {
        String desc = "NO";
        int valueColor = R.color.red;
        if (!StringHelper.isEmpty(value)) {
            if (value.compareTo("1") == 0) {
                valueColor = R.color.state_ok;
                desc = "SI";
            }
        }
        textView.setTextColor(getResources().getColor(valueColor));
        textView.setText(desc);
    }

    /**
     * A time-based name gives every download its own file, and the "NO" flag makes DownloadFile
     * show the PDF inline instead of handing it to onPostExecute.
     */
    private void showPdf(String pdfUrl) {
        new DownloadFile().execute(Constantes.PDF_URL +
                pdfUrl, "pago_" + System.currentTimeMillis(), "NO");
    }

    /**
     * An empty value hides the view but keeps its space; otherwise the text is set in the given
     * color.
     */
    private void showWithColorOrHide(TextView textView, String value, String color) {
        if (StringHelper.isEmpty(value)) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setTextColor(Color.parseColor(color));
            textView.setText(StringHelper.getValue(value));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_fullscreen: {
                // Reads both caches under the payment key; if a PDF and an image are both cached,
                // both fullscreen screens are launched.
                File pdfFile = getPdfFileFromMemory("PREFIX_PDF_PAGODETALLEANDEDIT_" + mPago.getId());
                Bitmap imgBit = getImgBitmapFileFromMemory("PREFIX_PDF_PAGODETALLEANDEDIT_" + mPago.getId());

                if (pdfFile != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("PREFIX_PDF_KEY", "PREFIX_PDF_PAGODETALLEANDEDIT_" + mPago.getId());
                    IntentHelper.goToFullScreenPDFFromMemory(this, bundle);
                }
                if (imgBit != null) {
                    ResourcesHelper.showFullScreenFromMemoryImage(this, "PREFIX_PDF_PAGODETALLEANDEDIT_" + mPago.getId(), true);
                }
                break;
            }
            case R.id.txtClienteNombre:
                // The client's tax id is trimmed before it is used to filter that client's orders.
                if (mPago.getCliente_cuit() != null) {
                    goToPedidosCliente(mPago.getCliente_cuit().trim());
                }
                break;
            // Date and amount open the order with the payment action; the order id opens it with a
            // null action.
            case R.id.txtFechaPago:
            case R.id.txtAmount:
                goToPedido("KEY_ACTION_PAYMENT");
                break;
            case R.id.txtPedidoId:
                goToPedido(null);
                break;
            case R.id.txtTipoPago:
            case R.id.txtDetalle:
            case R.id.txtDescripcion:
                // Only check payments react, and only when they carry a check id.
                if (mPago.getTipo_pago() != null && mPago.getTipo_pago().toUpperCase().trim().compareTo("CHEQUE") == 0) {
                    if (!StringHelper.isEmpty(mPago.getCheque_id())) {
                        getCheque(String.valueOf(mPago.getCheque_id()));
                    }
                }
                break;
            case R.id.imgEdit: {
                Bundle bundle = new Bundle();
                // The edit screen receives the current payment, and its result arrives in
                // onActivityResult.
                bundle.putParcelable("KEY_PAYMENT", mPago);
                IntentHelper.goToPagoEdicionWithParams(this, bundle);
                break;
            }
            default:
                break;
        }

    }

    /**
     * Builds a minimal Pedido from the id shown on screen rather than from mPago; non-numeric text
     * there would make Long.valueOf throw NumberFormatException.
     */
    private void goToPedido(String action) {
        // A payment on account has no order to open.
        if (StringHelper.isEmpty(mTxtPedidoId.getText().toString().trim())) {
            return;
        }
        Pedido pedido = new Pedido(
                Long.valueOf(mTxtPedidoId.getText().toString().trim()));
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_PEDIDO_ID", pedido);
        bundle.putString("KEY_PEDIDO_ACTION", action);
        IntentHelper.goToPedidoDetalleWithParams(this, bundle, Constantes.REQUEST_PEDIDO_DETALLE);
    }

    /**
     * Opens the orders list filtered by the given tax id.
     */
    private void goToPedidosCliente(String cuit) {
        Bundle bundle = new Bundle();

        bundle.putString("KEY_CUIT", cuit);
        IntentHelper.goToPedidosWithParams(this, bundle);
    }

    /**
     * Switches the preview to the PDF viewer, hides the image and progress views and enables
     * fullscreen.
     */
    private void showPdfFromFile(File file) {
        mPdfInternalViewer.fromFile(file);
        mPdfInternalViewer.show();
        mPdfInternalViewer.setVisibility(View.VISIBLE);

        mFabFullscreen.setVisibility(View.VISIBLE);
        mImgViewer.setVisibility(View.GONE);
        mTxtProgress.setVisibility(View.GONE);
        hideProgressPdf();
    }

    /**
     * Posts to the UI thread so the background download task can call it too.
     */
    private void hideProgressPdf() {
        runOnUiThread(() -> mProgressLoader.setVisibility(View.GONE));
    }

    /**
     * Shows the no-receipt frame and stops the spinner; it is used both when there is no receipt
     * and when loading fails.
     */
    final void showNoPdfFrame() {
        mFrameNoPdf.setVisibility(View.VISIBLE);
        hideProgressPdf();
    }


    /**
     * Any request code is accepted; only an OK result carrying a payment replaces mPago and
     * redraws the whole screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (data != null) {
                if (data.getExtras() != null) {
                    Pago pago = data.getParcelableExtra("KEY_PAYMENT");
                    if (pago != null) {
                        mPago = pago;
                        showDetails();
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int idRequestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(idRequestCode, permissions, grantResults);
        if (grantResults != null && grantResults.length > 0) {
            switch (idRequestCode) {
                case 2:
                    int result = grantResults[0];
                    break;
            }
        }
    }

    /**
     * When the launcher set KEY_FROM, the screen forwards straight to the edit screen with the
     * remaining extras.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!StringHelper.isEmpty(getIntent().getStringExtra("KEY_FROM"))) {
            getIntent().getExtras().remove("KEY_FROM");
            // Removing the flag from the intent stops later resumes of this screen from opening
            // the editor again.
            getIntent().removeExtra("KEY_FROM");
            IntentHelper.goToPagoEdicionWithParams(this, getIntent().getExtras());
        }
    }

    /**
     * Hands the current payment, including any edits received, back to the caller with RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        if (mPago != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("KEY_PAYMENT", mPago);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Takes the URL, a base file name and an optional "SI"/"NO" share flag, and downloads the PDF
     * into the app's external files directory.
     */
    private class DownloadFile extends AsyncTask<String, Void, File> {
        @Override
        protected File doInBackground(String... strings) {
            String fileUrl = strings[0];
            // Only the text after the last "=" is used as the download URL, e.g. "a=b=c" becomes
            // "c".
            if (fileUrl.contains("=")) {
                String[] arr = fileUrl.split("\\=");
                fileUrl = arr[arr.length - 1];
            }
            String fileName = strings[1] + ".pdf";
            // Defaults to the inline path when only two arguments are passed.
            String share = "NO";

            if (strings.length > 2) {
                share = strings[2];
            }
            File directory = getExternalFilesDir(null);

            File pdfFile = new File(directory, fileName);
            try {
                // A failure to create the file is logged and the download is still attempted.
                pdfFile.createNewFile();
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage());
            }
            FileDownloader.downloadFile(fileUrl, pdfFile, mTxtProgress, PagoDetalleActivity.this);
            mPdf = pdfFile;
            // With "SI" the file goes to onPostExecute to be opened elsewhere; otherwise it is
            // handled here and null is returned, so onPostExecute does nothing.
            if (share.compareTo("SI") == 0) {
                return pdfFile;
            } else {
                runOnUiThread(() -> {
                    hideProgressPdf();
                    // A zero-length file is treated as a failed download; a non-empty one is
                    // cached under the payment key and displayed.
                    if (mPdf.length() > 0) {
                        AppController.getInstance().getmRepoDocList().put("PREFIX_PDF_PAGODETALLEANDEDIT_" + mPago.getId(), mPdf);
                        showPdfFromFile(mPdf);
                    } else {
                        showNoPdfFrame();
                    }
                });
            }
            return null;
        }


        @Override
        protected void onPostExecute(File result) {
            // Opens the downloaded file in FullWebViewActivity by its file Uri.
            if (result != null) {
                Intent intent = new Intent(PagoDetalleActivity.this, FullWebViewActivity.class);
                Uri path = Uri.fromFile(result);
                intent.putExtra("KEY_FILE_URI", path);
                startActivity(intent);
            }
        }
    }
}
