/*
 * Lets the user edit an existing purchase invoice (a Compra read from the launching intent under
 * "KEY_INVOICE") and send the changes to the server. onCreate binds the views. initialize then
 * attaches the date picker and the digit-padding and amount-formatting text watchers, builds the
 * spinners from the configuration JSON saved under "KEY_CONFIG_PARAMETERS", and fills the form
 * when a Compra was passed. The label lists and label-to-code maps built in buildSpinners are
 * shared state: showDetails selects entries in them and buildPayment maps the chosen labels back
 * to codes, so buildSpinners must run before both. Confirm runs validate, then buildPayment writes
 * the form back into the same Compra and editPurchase submits it; on success the server's updated
 * Compra is returned to the caller as the activity result.
 */
package com.norlezo.ventas.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.CompraModificarResponse;
import com.norlezo.ventas.api.response.ConfigResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Caja;
import com.norlezo.ventas.model.entity.CajaPermiso;
import com.norlezo.ventas.model.entity.Compra;
import com.norlezo.ventas.model.entity.Empresa;
import com.norlezo.ventas.model.entity.GenericType;
import com.norlezo.ventas.model.entity.TipoComprobante;
import com.norlezo.ventas.model.entity.UserPermission;
import com.norlezo.ventas.model.rest.core.SMResponse;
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

import okhttp3.MediaType;

/**
 * Extends BaseCameraActivity, which supplies mImgPhoto, mUser, takePhoto, loadImage, loadPDF and
 * the progress and error helpers used here. The class is its own click listener and dispatches by
 * view id in onClick.
 */
public class PaymentInvoiceEditActivity extends BaseCameraActivity implements View.OnClickListener {

    /**
     * Request code checked in onActivityResult; only a successful result carrying it is treated as
     * a picked PDF document.
     */
    private final static int ACTION_OPEN_PDF = 100;
    /**
     * The purchase being edited. showDetails fills the form from it, buildPayment overwrites it
     * field by field, and editPurchase sends it as it stands. It is null when the intent had no
     * KEY_INVOICE extra, and then no details are shown.
     */
    private Compra mCompra;
    /**
     * The attachment file: either a PDF copied from a picked document in onActivityResult, or one
     * built from the displayed photo during validate.
     */
    private File mFile;
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 0x1;
    private ImageView mBtnUploadPDF, mBtnTakePhotoPDF, mBtnUploadImage;
    private EditText mEdtCuit, mEdtRazonSocial, mEdtFechaEmision, mEdtPuntoVenta, mEdtComprobante;
    private EditText mEdtMonto, mEdtMontoIVA, mEdtIvaPercepcion, mEdtRetencionIIBB, mEdtMontoTotal, mEdtMontoNoGravado;
    private TextView mCuitLayout, mRazonSocialLayout, mFechaEmisionLayout, mPuntoVentaLayout, mNroComprobanteLayout;
    private Spinner mSpnCaja, mSpnEmpresa, mSpnTipoGasto, mSpnDetalleGasto, mSpnTipoComprobante, mSpnPuntoVenta;
    private TextView mMontoLayout, mDetalleGastoLayout, mMontoNoGravadoLayout, mMontoIvaLayout;
    private TextView mIvaPercepcionLayout, mRetencionIIBBLayout, mMontoTotalLayout, mBtnUploadPDFLayout;
    private Button mBtnConfirm;
    /**
     * Holds the chosen issue date. The date picker opens on its year, month and day and writes the
     * picked values back into it.
     */
    private Calendar mCalendar;
    private TextView mPdfFileName;
    private static final MediaType MEDIA_TYPE_PDF = MediaType.parse("application/pdf");
    /**
     * Null until an attachment button is tapped. It is then "PDF_FROM_PHOTO" for camera or gallery
     * images, or "PDF_FROM_SYSTEM" for a picked PDF; validate checks the attachment only in the
     * photo mode.
     */
    private String mPDFMode;
    /**
     * Maps the trimmed, upper-cased company name shown in the spinner to that company's CUIT as a
     * string; buildPayment stores this CUIT as the purchase's empresa.
     */
    private HashMap<String, String> mEmpresaMap;
    /**
     * Maps the upper-cased expense-type description shown in the spinner to its code.
     */
    private HashMap<String, String> mTipoGastoMap;
    /**
     * Voucher type codes, shown directly as spinner labels and sent back unchanged.
     */
    private List<String> mTipoComprobanteLst;
    /**
     * Maps labels of the form "code - DESCRIPTION" to the expense code; the placeholder entry has
     * no key here.
     */
    private HashMap<String, String> mDetalleGastoMap;
    /**
     * Spinner label lists, in config order. mGastoCodigoLst starts with the placeholder string, so
     * position 0 means nothing has been chosen.
     */
    private List<String> mEmpresasLst, mGastosTipoLst, mGastoCodigoLst;
    /**
     * Maps a cash box name to its numeric id; when two boxes share a name, the one read last wins.
     */
    private HashMap<String, Integer> mCajasMap;
    private List<String> mCajasList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_invoice_edit);

        this.setupNavigationDrawer();

        // Starts at the current moment, so the date picker opens on today until a stored date or a
        // pick replaces it.
        mCalendar = Calendar.getInstance();
        // mImgPhoto is inherited; validate reads its drawable to build a PDF from the photo.
        mImgPhoto = (ImageView) findViewById(R.id.imgPhoto);
        mEdtCuit = (EditText) findViewById(R.id.cuitValue);
        mCuitLayout = (TextView) findViewById(R.id.cuitLayout);
        mEdtRazonSocial = (EditText) findViewById(R.id.razonSocialValue);
        mRazonSocialLayout = (TextView) findViewById(R.id.razonSocialLayout);
        mEdtFechaEmision = (EditText) findViewById(R.id.edtFecha);
        mFechaEmisionLayout = (TextView) findViewById(R.id.fechaEmisionLayout);
        mEdtPuntoVenta = (EditText) findViewById(R.id.puntoVentaValue);
        mPuntoVentaLayout = (TextView) findViewById(R.id.puntoVentaLayout);
        mEdtComprobante = (EditText) findViewById(R.id.nroComprobanteValue);
        mEdtMonto = (EditText) findViewById(R.id.edtMonto);
        mDetalleGastoLayout = (TextView) findViewById(R.id.detalleGastoLayout);
        mMontoLayout = (TextView) findViewById(R.id.montoLayout);
        mEdtMontoNoGravado = (EditText) findViewById(R.id.edtMontoNoGravado);
        mMontoNoGravadoLayout = (TextView) findViewById(R.id.montoNoGravadoLayout);
        mEdtMontoIVA = (EditText) findViewById(R.id.edtMontoIva);
        mMontoIvaLayout = (TextView) findViewById(R.id.montoIvaLayout);
        mEdtIvaPercepcion = (EditText) findViewById(R.id.edtIvaPercepcion);
        mIvaPercepcionLayout = (TextView) findViewById(R.id.ivaPercepcionLayout);
        mEdtRetencionIIBB = (EditText) findViewById(R.id.edtRetencionIIBB);
        mRetencionIIBBLayout = (TextView) findViewById(R.id.retencionIIBBLayout);
        mEdtMontoTotal = (EditText) findViewById(R.id.edtMontoTotal);
        mMontoTotalLayout = (TextView) findViewById(R.id.montoTotalLayout);
        mPdfFileName = findViewById(R.id.pdfFileName);
        mSpnEmpresa = (Spinner) findViewById(R.id.spnEmpresa);
        mSpnPuntoVenta = (Spinner) findViewById(R.id.spnPuntoVenta);
        mSpnTipoGasto = (Spinner) findViewById(R.id.spnTipoGasto);
        mSpnDetalleGasto = (Spinner) findViewById(R.id.spnDetalleGasto);
        mSpnTipoComprobante = (Spinner) findViewById(R.id.spnTipoComprobante);
        mBtnUploadPDF = (ImageView) findViewById(R.id.btnUploadPDF);
        mBtnTakePhotoPDF = (ImageView) findViewById(R.id.btnTakePhotoPdf);
        mBtnUploadImage = (ImageView) findViewById(R.id.btnUploadImage);
        mBtnUploadPDFLayout = (TextView) findViewById(R.id.btnUploadPDFLayout);
        mBtnConfirm = (Button) findViewById(R.id.btnConfirm);
        // onClick handles this button and the three attachment buttons by their ids.
        mBtnConfirm.setOnClickListener(this);
        mEdtMonto = (EditText) findViewById(R.id.edtMonto);
        mSpnCaja = (Spinner) findViewById(R.id.spnCaja);

        // Read before initialize, because initialize ends by filling the form from it when it is
        // present.
        mCompra = getIntent().getParcelableExtra("KEY_INVOICE");
        initialize();
    }


    /**
     * Wires all input behaviour first, then builds the spinners and finally shows the passed
     * purchase. The order matters: the watchers are attached before showDetails sets any text, so
     * stored values go through the same padding and formatting as typed ones.
     */
    private void initialize() {

        // Copies the picked date into mCalendar. The picker and Calendar both use zero-based
        // months, so no adjustment is needed.
        DatePickerDialog.OnDateSetListener date = (view1, year, monthOfYear, dayOfMonth) -> {
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, monthOfYear);
            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updatePaymentDate();
        };

        // Opens the picker on mCalendar's current fields rather than on today, so reopening it
        // shows the last chosen or stored date.
        mEdtFechaEmision.setOnClickListener((v) -> {
            new DatePickerDialog(PaymentInvoiceEditActivity.this, date, mCalendar
                    .get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                    mCalendar.get(Calendar.DAY_OF_MONTH)).show();
        });

        mEdtCuit.requestFocus();

        // The keyboard's Done action on this field acts like tapping confirm and returning true
        // consumes it; any other action falls through to default handling.
        mEdtMonto.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mBtnConfirm.callOnClick();
                return true;
            }
            return false;
        });


        //Punto Venta
        mEdtPuntoVenta.addTextChangedListener(new TextWatcher() {

            // Keeps the sales-point field at five zero-padded digits, shifting typed digits in
            // from the right. Example: "00000" plus a typed 7 gives "000007"; the else branch
            // drops one leading zero to "00007", parses 7 and writes "00007". Deleting the last
            // digit of "00123" gives "0012", which becomes "012", then 12, then "00012". Empty
            // text becomes "00000", and since the listener is still attached, that setText
            // re-enters this watcher, which re-pads it the same way.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (mEdtPuntoVenta.getText().toString().length() == 0) {
                    mEdtPuntoVenta.setText("00000");
                    mEdtComprobante.setSelection(mEdtComprobante.getText().toString().length());
                } else if (mEdtPuntoVenta.getText().toString().trim().length() > 5 &&
                        mEdtPuntoVenta.getText().toString().substring(0, 1).compareTo("0") != 0) {
                    // Reached when more than five characters start with a non-zero digit, meaning
                    // the field was already full: the text is cut to its first five characters.
                    // The listener is still attached, so this setText re-enters the watcher, whose
                    // else branch re-pads the value. Example: "12345" plus a typed 6 gives
                    // "123456", which is cut back to "12345".
                    mEdtPuntoVenta.setText(mEdtPuntoVenta.getText().toString().trim().substring(0, 5));
                    mEdtPuntoVenta.setSelection(mEdtPuntoVenta.getText().toString().length());
                } else {
                    // Detached while rewriting so these setText calls do not recurse into this
                    // watcher; it is reattached at the end.
                    mEdtPuntoVenta.removeTextChangedListener(this);
                    // Drops one leading zero, so a digit typed onto a full padded value shifts the
                    // others left instead of pushing the number past five places.
                    if (mEdtPuntoVenta.getText().toString().substring(0, 1).compareTo("0") == 0) {
                        mEdtPuntoVenta.setText(mEdtPuntoVenta.getText().toString().substring(1));
                    }
                    // Integer.parseInt removes any remaining leading zeros, and %05d pads the
                    // number back to width five.
                    mEdtPuntoVenta.setText(String.format("%05d", Integer.parseInt(mEdtPuntoVenta.getText().toString().trim())));
                    mEdtPuntoVenta.setSelection(mEdtPuntoVenta.getText().toString().length());
                    mEdtPuntoVenta.addTextChangedListener(this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        mEdtComprobante.addTextChangedListener(new TextWatcher() {

            // Uses the same scheme as the sales point, but with eight digits. Empty text becomes
            // "00000000". A value longer than eight characters that starts with a non-zero digit
            // is cut to its first eight. Otherwise one leading zero is dropped and the number is
            // re-padded. Example: "00000012" plus a typed 3 gives "000000123", then "00000123",
            // which parses to 123 and is written as "00000123".
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (mEdtComprobante.getText().toString().length() == 0) {
                    mEdtComprobante.setText("00000000");
                    mEdtComprobante.setSelection(mEdtComprobante.getText().toString().length());
                } else if (mEdtComprobante.getText().toString().trim().length() > 8 &&
                        mEdtComprobante.getText().toString().substring(0, 1).compareTo("0") != 0) {
                    mEdtComprobante.setText(mEdtComprobante.getText().toString().trim().substring(0, 8));
                    mEdtComprobante.setSelection(mEdtComprobante.getText().toString().length());
                } else {
                    mEdtComprobante.removeTextChangedListener(this);
                    if (mEdtComprobante.getText().toString().substring(0, 1).compareTo("0") == 0) {
                        mEdtComprobante.setText(mEdtComprobante.getText().toString().substring(1));
                    }
                    mEdtComprobante.setText(String.format("%08d", Integer.parseInt(mEdtComprobante.getText().toString().trim())));
                    mEdtComprobante.setSelection(mEdtComprobante.getText().toString().length());
                    mEdtComprobante.addTextChangedListener(this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        //Monto Neto (mEdtMonto)
        mEdtMonto.addTextChangedListener(new TextWatcher() {

            // The last text this watcher wrote; when the incoming text equals it, nothing is
            // reformatted.
            private String current = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Empty text is replaced by "0,00". The listener is still attached, so this
                // setText runs the watcher again and "0,00" goes through the formatting below,
                // giving "0,00".
                if (StringHelper.isEmpty(mEdtMonto.getText().toString())) {
                    mEdtMonto.setText("0,00");
                    return;
                }

                if (!s.toString().equals(current)) {
                    mEdtMonto.removeTextChangedListener(this);
                    // Every digit is read as cents: dollar signs, commas, points and spaces are
                    // stripped, and the remaining number is divided by 100. Example: typing 5 onto
                    // "12,34" gives "12,345", which is cleaned to "12345" and becomes 123.45.
                    String cleanString = s.toString().replaceAll("[$,.\\s]", "");
                    double parsed = Double.parseDouble(cleanString);
                    double monto = (parsed / 100);
                    // The Canadian currency format uses a dollar sign, comma grouping and a point
                    // as the decimal separator, so 1234.56 becomes "$1,234.56".
                    NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.CANADA);
                    String formatted = nf.format(monto);
                    // After the dollar and euro signs are removed, commas and points are swapped
                    // through a "%" placeholder so that one replace does not undo the other.
                    // "1,234.56" becomes "1%234.56", then "1%234,56", then "1.234,56".
                    formatted = formatted.replace("$", "").replace("\u20ac", "").replace(",", "%");
                    formatted = formatted.replace(".", ",").replace("%", ".");
                    // Stored before setText, so a later call that carries this exact text is
                    // skipped.
                    current = formatted;
                    mEdtMonto.setText(formatted);
                    // Keeps the cursor at the end, where the next typed digit enters as the lowest
                    // cent.
                    mEdtMonto.setSelection(formatted.length());
                    mEdtMonto.addTextChangedListener(this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        //Monto no gravado
        mEdtMontoNoGravado.setOnEditorActionListener((v, actionId, event) -> {
            // Done submits the form, as on the net amount.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mBtnConfirm.callOnClick();
                return true;
            }
            return false;
        });

        // Applies the same cents-based formatting as the net amount to the non-taxed amount; each
        // watcher keeps its own current value.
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
                    NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.CANADA);
                    double monto = (parsed / 100);
                    String formatted = nf.format(monto);
                    formatted = formatted.replace("$", "").replace("\u20ac", "").replace(",", "%");
                    formatted = formatted.replace(".", ",").replace("%", ".");
                    current = formatted;
                    mEdtMontoNoGravado.setText(formatted);
                    mEdtMontoNoGravado.setSelection(formatted.length());
                    mEdtMontoNoGravado.addTextChangedListener(this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        //Monto IVA
        mEdtMontoIVA.setOnEditorActionListener((v, actionId, event) -> {
            // Done submits the form, as on the other amount fields.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mBtnConfirm.callOnClick();
                return true;
            }
            return false;
        });

        // Same cents-based formatting for the VAT amount: typed digits fill in from the lowest
        // cent, and an empty field turns into "0,00".
        mEdtMontoIVA.addTextChangedListener(new TextWatcher() {
            private String current = "";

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
                    NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.CANADA);
                    double monto = (parsed / 100);
                    String formatted = nf.format(monto);
                    formatted = formatted.replace("$", "").replace("\u20ac", "").replace(",", "%");
                    formatted = formatted.replace(".", ",").replace("%", ".");
                    current = formatted;
                    mEdtMontoIVA.setText(formatted);
                    mEdtMontoIVA.setSelection(formatted.length());
                    mEdtMontoIVA.addTextChangedListener(this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        //Monto IVA Percepcion
        mEdtIvaPercepcion.setOnEditorActionListener((v, actionId, event) -> {
            // Done submits the form here as well.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mBtnConfirm.callOnClick();
                return true;
            }
            return false;
        });

        // Same cents-based formatting for the VAT perception amount.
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
                    NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.CANADA);
                    double monto = (parsed / 100);
                    String formatted = nf.format(monto);
                    formatted = formatted.replace("$", "").replace("\u20ac", "").replace(",", "%");
                    formatted = formatted.replace(".", ",").replace("%", ".");
                    current = formatted;
                    mEdtIvaPercepcion.setText(formatted);
                    mEdtIvaPercepcion.setSelection(formatted.length());
                    mEdtIvaPercepcion.addTextChangedListener(this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        //Monto IIBB
        mEdtRetencionIIBB.setOnEditorActionListener((v, actionId, event) -> {
            // Done submits the form here as well.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mBtnConfirm.callOnClick();
                return true;
            }
            return false;
        });

        // Same cents-based formatting for the IIBB withholding amount.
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
                    NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.CANADA);
                    double monto = (parsed / 100);
                    String formatted = nf.format(monto);
                    formatted = formatted.replace("$", "").replace("\u20ac", "").replace(",", "%");
                    formatted = formatted.replace(".", ",").replace("%", ".");
                    current = formatted;
                    mEdtRetencionIIBB.setText(formatted);
                    mEdtRetencionIIBB.setSelection(formatted.length());
                    mEdtRetencionIIBB.addTextChangedListener(this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        //Monto total
        mEdtMontoTotal.setOnEditorActionListener((v, actionId, event) -> {
            // Done submits the form here as well.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mBtnConfirm.callOnClick();
                return true;
            }
            return false;
        });

        // Same cents-based formatting for the total. validate later requires this value, like the
        // net amount, to be above zero.
        mEdtMontoTotal.addTextChangedListener(new TextWatcher() {
            private String current = "";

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
                    NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.CANADA);
                    double monto = (parsed / 100);
                    String formatted = nf.format(monto);
                    formatted = formatted.replace("$", "").replace("\u20ac", "").replace(",", "%");
                    formatted = formatted.replace(".", ",").replace("%", ".");
                    current = formatted;
                    mEdtMontoTotal.setText(formatted);
                    mEdtMontoTotal.setSelection(formatted.length());
                    mEdtMontoTotal.addTextChangedListener(this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        // The spinners must exist before showDetails, which selects entries in their lists.
        this.buildSpinners();

        // Without a passed purchase, the form keeps its empty and zero defaults.
        if (mCompra != null) {
            this.showDetails();
        }

    }

    /**
     * Fills the form from mCompra. Text set on the padded and amount fields passes through their
     * watchers, so it appears in the same shape as typed input.
     */
    private void showDetails() {

        // Re-reads the saved config to find the company that matches the purchase's empresa value.
        String configSaved = StorageHelper.getInstance().getPreferences("KEY_CONFIG_PARAMETERS");

        if (!StringHelper.isEmpty(configSaved)) {
            ConfigResponse config = new Gson().fromJson(configSaved, ConfigResponse.class);

            if (config != null && config.getEmpresas() != null && config.getEmpresas().size() > 0) {
                for (Empresa empresa : config.getEmpresas()) {

                    // Compares the string form of each Empresa with the stored value. The first
                    // match is selected by its trimmed, upper-cased name, which is the label
                    // buildSpinners put in mEmpresasLst.
                    if (String.valueOf(empresa).compareTo(mCompra.getEmpresa()) == 0) {
                        setSelectionSprinner(mSpnEmpresa, mEmpresasLst, empresa.getNombre().trim().toUpperCase());
                        break;
                    }

                }
            }
        }

        mEdtCuit.setText(mCompra.getCuit());
        mEdtRazonSocial.setText(mCompra.getNombre());
        mEdtFechaEmision.setText(mCompra.getFecha());
        // mCalendar, which the date picker opens on, is handed the stored date string.
        setCalendarTime(mCalendar, mCompra.getFecha());

        // Expense type labels are upper-cased, so the stored value is upper-cased before matching.
        if (!StringHelper.isEmpty(mCompra.getGasto_tipo())) {
            setSelectionSprinner(mSpnTipoGasto, mGastosTipoLst, mCompra.getGasto_tipo().toUpperCase());
        }

        mEdtPuntoVenta.setText(mCompra.getPunto_venta());
        // Voucher type codes are the spinner labels themselves, so the stored code is matched
        // directly.
        setSelectionSprinner(mSpnTipoComprobante, mTipoComprobanteLst, mCompra.getTipo_comprobante());
        mEdtComprobante.setText(mCompra.getNumero_comprobante());
        // Each amount string from formatAmount then passes through that field's watcher, which
        // reads all of its digits as cents.
        mEdtMonto.setText(StringHelper.formatAmount(mCompra.getNeto()));
        mEdtMontoNoGravado.setText(StringHelper.formatAmount(mCompra.getNo_gravado()));
        mEdtMontoIVA.setText(StringHelper.formatAmount(mCompra.getIva()));
        mEdtIvaPercepcion.setText(StringHelper.formatAmount(mCompra.getIva2()));
        mEdtRetencionIIBB.setText(StringHelper.formatAmount(mCompra.getIibb()));
        mEdtMontoTotal.setText(StringHelper.formatAmount(mCompra.getTotal()));

        // Rebuilds the expense-code label in the "code - DESCRIPTION" form used by buildSpinners
        // so it can be found in mGastoCodigoLst. This config comes from UserController, not from
        // the saved preferences.
        UserController userController = UserController.getInstance();
        ConfigResponse config = userController.getConfig();
        String itemGastoCodigo = Constantes.EMPTY;

        for (GenericType item : config.getGastos_codigos()) {
            if (item != null &&
                    !StringHelper.isEmpty(item.getDescripcion()) &&
                    item.getCodigo().compareTo(mCompra.getGasto_codigo()) == 0) {
                // The first match wins. Items without a description are skipped here, just as
                // buildSpinners left them out of the list.
                itemGastoCodigo = item.getCodigo() + " - " + item.getDescripcion().trim().toUpperCase();
                break;
            }
        }

        // When no item matches, the Constantes.EMPTY label is passed instead.
        setSelectionSprinner(mSpnDetalleGasto, mGastoCodigoLst, itemGastoCodigo);
    }

    /**
     * Builds each spinner's labels and, where the label is not itself the code, a label-to-code
     * map. Each config section is built only when it is present and non-empty; otherwise its list
     * and map stay null. Nothing at all is built when no config was saved or it parses to null.
     */
    private void buildSpinners() {

        String configSaved = StorageHelper.getInstance().getPreferences("KEY_CONFIG_PARAMETERS");

        if (!StringHelper.isEmpty(configSaved)) {
            ConfigResponse config = new Gson().fromJson(configSaved, ConfigResponse.class);

            if (config != null) {
                //Build empresas
                if (config.getEmpresas() != null && config.getEmpresas().size() > 0) {
                    // Labels are trimmed and upper-cased, and entries with a null or empty name
                    // are skipped. Two companies whose names differ only in case or spacing share
                    // one map key, with the later CUIT winning, but both still appear in the list.
                    this.mEmpresaMap = new HashMap<String, String>();
                    this.mEmpresasLst = new ArrayList<String>();

                    for (Empresa empresa : config.getEmpresas()) {
                        if (empresa != null && !StringHelper.isEmpty(empresa.getNombre())) {
                            this.mEmpresaMap.put(empresa.getNombre().trim().toUpperCase(), String.valueOf(empresa.getCuit()));
                            this.mEmpresasLst.add(empresa.getNombre().trim().toUpperCase());
                        }
                    }

                    // The spinner shows with the platform dropdown layout and opens with the app's
                    // own item layout; every spinner here uses the same pairing.
                    ArrayAdapter<String> empresaAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, this.mEmpresasLst);
                    empresaAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
                    this.mSpnEmpresa.setAdapter(empresaAdapter);
                }

                //Build gastos tipo
                if (config.getGastos_tipos() != null && config.getGastos_tipos().size() > 0) {
                    mTipoGastoMap = new HashMap<String, String>();
                    mGastosTipoLst = new ArrayList<String>();

                    for (GenericType gasto : config.getGastos_tipos()) {
                        // An entry is kept when it has a code, and its description becomes the
                        // label.
                        if (gasto != null && !StringHelper.isEmpty(gasto.getCodigo())) {
                            mTipoGastoMap.put(gasto.getDescripcion().trim().toUpperCase(), gasto.getCodigo());
                            mGastosTipoLst.add(gasto.getDescripcion().trim().toUpperCase());
                        }
                    }

                    ArrayAdapter<String> tipoGastoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, mGastosTipoLst);
                    tipoGastoAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
                    mSpnTipoGasto.setAdapter(tipoGastoAdapter);
                }

                //Build tipos comprobantes
                if (config.getTipo_comprobantes() != null && config.getTipo_comprobantes().size() > 0) {
                    mTipoComprobanteLst = new ArrayList<>();

                    // Codes are added without filtering, so the list mirrors the config order.
                    for (TipoComprobante tipo : config.getTipo_comprobantes()) {
                        mTipoComprobanteLst.add(tipo.getCodigo());
                    }

                    ArrayAdapter<String> tipoComprobanteAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, mTipoComprobanteLst);
                    tipoComprobanteAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
                    mSpnTipoComprobante.setAdapter(tipoComprobanteAdapter);
                }

                //Build gastos codigos
                if (config.getGastos_codigos() != null && config.getGastos_codigos().size() > 0) {
                    this.mDetalleGastoMap = new HashMap<String, String>();
                    this.mGastoCodigoLst = new ArrayList<String>();
                    // The placeholder goes first so that validate can reject the form while it is
                    // still selected.
                    mGastoCodigoLst.add(getString(R.string.seleccione));

                    for (GenericType item : config.getGastos_codigos()) {
                        if (item != null && !StringHelper.isEmpty(item.getDescripcion())) {
                            // The label joins the code and the upper-cased description; for
                            // example, code 12 with description "fuel " becomes "12 - FUEL".
                            this.mDetalleGastoMap.put(item.getCodigo() + " - " + item.getDescripcion().trim().toUpperCase(), item.getCodigo());
                            this.mGastoCodigoLst.add(item.getCodigo() + " - " + item.getDescripcion().trim().toUpperCase());
                        }
                    }

                    ArrayAdapter<String> gastoCodigoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, mGastoCodigoLst);
                    gastoCodigoAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
                    this.mSpnDetalleGasto.setAdapter(gastoCodigoAdapter);
                }

                // Cash boxes are built whenever a config was saved, but from UserController's
                // config and permissions rather than from the parsed JSON.
                mCajasMap = new HashMap<String, Integer>();
                mCajasList = new ArrayList<>();

                UserController user = UserController.getInstance();
                UserPermission u = user.getUserPermission();
                final List<CajaPermiso> cajaPermisos = user.getCajaPermisos().getCajas_permisos();
                List<Caja> cajas = UserController.getInstance().getConfig().getCajas();

                // Users whose cajas_admin or superuser flag is "1" see every cash box in the
                // config. Everyone else sees only the boxes whose permission has lectura equal to
                // 1, each keyed to that permission's caja id.
                if (u != null && (u.getCajas_admin().compareTo("1") == 0 || u.getSuperuser().compareTo("1") == 0)) {
                    for (Caja caja : cajas) {
                        mCajasList.add(caja.getNombre());
                        mCajasMap.put(caja.getNombre(), (int) caja.getId());
                    }
                } else {

                    for (int n = 0; n < cajaPermisos.size(); n++) {
                        if (cajaPermisos.get(n).getLectura() == 1) {
                            mCajasList.add(cajaPermisos.get(n).getNombre());
                            mCajasMap.put(cajaPermisos.get(n).getNombre(), cajaPermisos.get(n).getCaja());
                        }
                    }
                }

                ArrayAdapter<String> cajaAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, mCajasList);
                cajaAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
                mSpnCaja.setAdapter(cajaAdapter);

                // The sales-point spinner lists a fixed string-array resource, not config data.
                ArrayAdapter<CharSequence> puntoVentaAdapter = ArrayAdapter.createFromResource(this, R.array.gasto_array, android.R.layout.simple_spinner_dropdown_item);
                puntoVentaAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
                this.mSpnPuntoVenta.setAdapter(puntoVentaAdapter);
            }
        }

    }

    /**
     * Sends mCompra as it stands, so buildPayment must have filled it first. The progress
     * indicator stays up until the server answers.
     */
    public void editPurchase() {

        this.showProgress();

        PaymentController.getInstance().onCompraModificar(mUser, mCompra, new SMResponse<CompraModificarResponse>() {

            @Override
            public void onSuccess(final CompraModificarResponse response, final int statusCode) {

                // The hide-progress and toast work is posted to the main thread with
                // runOnUiThread.
                runOnUiThread(() -> {
                    hideProgress();
                    // Success requires a response holding a Compra with compra_modificada equal to
                    // 1. Anything else, including a null response, shows the error toast and keeps
                    // the form open.
                    if (response != null && response.getCompra() != null && response.getCompra_modificada() == 1) {
                        DialogHelper.showTopToast(PaymentInvoiceEditActivity.this, response.getCompra_descripcion(), AlertType.SuccessType.getValue());
                        // The server's copy of the purchase, not mCompra, is handed back to the
                        // caller.
                        returnToDetails(response.getCompra());
                    } else {
                        DialogHelper.showTopToast(PaymentInvoiceEditActivity.this, getString(R.string.not_client), AlertType.ErrorType.getValue());
                    }
                });
            }

            @Override
            public void onFailure(IOException e, final int statusCode) {

                PaymentInvoiceEditActivity.this.hideProgress();

                // The retry dialog calls editPurchase again with the same mCompra; nothing is
                // rebuilt from the form.
                DialogHelper.reintentar(PaymentInvoiceEditActivity.this, (v) -> {
                    editPurchase();
                });
            }

        });


    }

    /**
     * Ends the activity with RESULT_OK and the updated purchase stored under "KEY_PAYMENT".
     */
    private void returnToDetails(Compra compra) {

        Intent i = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_PAYMENT", compra);
        i.putExtras(bundle);
        this.setResult(Activity.RESULT_OK, i);
        this.finish();
    }

    /**
     * Writes mCalendar as a zero-padded year-month-day string; buildPayment later sends this same
     * string as the purchase date.
     */
    private void updatePaymentDate() {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        mEdtFechaEmision.setText(sdf.format(mCalendar.getTime()));
    }

    /**
     * Checks every field without stopping at the first failure, so each invalid field shows its
     * error and each valid field has any earlier error cleared. One summary toast follows if
     * anything failed. In photo mode it also builds the PDF from the displayed image as a side
     * effect.
     */
    private boolean validate() {

        boolean valid = true;

        // The CUIT needs at least 11 characters after trimming. Dashes count toward that length
        // here and are only stripped later, in buildPayment.
        if (mEdtCuit == null || mEdtCuit.getText() == null || StringHelper.isEmpty(mEdtCuit.getText().toString()) || mEdtCuit.getText().toString().trim().length() < 11) {
            this.showError(mCuitLayout, this.getString(R.string.incorrect_cuit_length));
            valid = false;
        } else {
            this.hideError(mCuitLayout);
        }

        if (mEdtRazonSocial == null || mEdtRazonSocial.getText() == null || StringHelper.isEmpty(mEdtRazonSocial.getText().toString())) {
            this.showError(mRazonSocialLayout, this.getString(R.string.invalid_razon_social));
            valid = false;
        } else {
            this.hideError(mRazonSocialLayout);
        }

        if (mEdtFechaEmision == null || mEdtFechaEmision.getText() == null || StringHelper.isEmpty(mEdtFechaEmision.getText().toString())) {
            this.showError(mFechaEmisionLayout, this.getString(R.string.invalid_fecha_emision));
            valid = false;
        } else {
            this.hideError(mFechaEmisionLayout);
        }

        // The net amount must parse to more than zero. The display form is turned back into a
        // number: "1.234,56" loses spaces and points to become "1234,56", then the comma becomes a
        // point, giving 1234.56. "0,00" gives 0 and fails.
        if (mEdtMonto == null || mEdtMonto.getText() == null || StringHelper.isEmpty(mEdtMonto.getText().toString()) || Double.parseDouble(mEdtMonto.getText().toString().replace(" ", "").replace(".", "").replace(",", ".")) <= 0) {
            this.showError(mMontoLayout, this.getString(R.string.invalid_amount));
            valid = false;
        } else {
            this.hideError(mMontoLayout);
        }

        // Rejects the placeholder entry that buildSpinners puts first in the detail list.
        if (mSpnDetalleGasto.getSelectedItem().toString().compareTo(this.getString(R.string.seleccione)) == 0) {
            this.showError(mDetalleGastoLayout, this.getString(R.string.empty_expense_detail));
            valid = false;
        } else {
            this.hideError(mDetalleGastoLayout);
        }

        // The other amounts only need some text, and the watchers put "0,00" into an empty field,
        // so zero is accepted for them.
        if (mEdtMontoNoGravado == null || mEdtMontoNoGravado.getText() == null || StringHelper.isEmpty(mEdtMontoNoGravado.getText().toString())) {
            this.showError(mMontoNoGravadoLayout, this.getString(R.string.invalid_amount));
            valid = false;
        } else {
            this.hideError(mMontoNoGravadoLayout);
        }

        if (mEdtMontoIVA == null || mEdtMontoIVA.getText() == null || StringHelper.isEmpty(mEdtMontoIVA.getText().toString())) {
            this.showError(mMontoIvaLayout, this.getString(R.string.invalid_amount));
            valid = false;
        } else {
            this.hideError(mMontoIvaLayout);
        }

        if (mEdtIvaPercepcion == null || mEdtIvaPercepcion.getText() == null || StringHelper.isEmpty(mEdtIvaPercepcion.getText().toString())) {
            this.showError(mIvaPercepcionLayout, this.getString(R.string.invalid_amount));
            valid = false;
        } else {
            this.hideError(mIvaPercepcionLayout);
        }

        if (mEdtRetencionIIBB == null || mEdtRetencionIIBB.getText() == null || StringHelper.isEmpty(mEdtRetencionIIBB.getText().toString())) {
            this.showError(mRetencionIIBBLayout, this.getString(R.string.invalid_amount));
            valid = false;
        } else {
            this.hideError(mRetencionIIBBLayout);
        }

        // The total, like the net amount, must be above zero.
        if (mEdtMontoTotal == null || mEdtMontoTotal.getText() == null || StringHelper.isEmpty(mEdtMontoTotal.getText().toString()) || Double.parseDouble(mEdtMontoTotal.getText().toString().replace(" ", "").replace(".", "").replace(",", ".")) <= 0) {
            this.showError(mMontoTotalLayout, this.getString(R.string.invalid_amount));
            valid = false;
        } else {
            this.hideError(mMontoTotalLayout);
        }

        // The sales point and the voucher number share one error label. The voucher number is
        // checked only when the sales point passes, and an all-zero padded value counts as missing
        // for both.
        if (mEdtPuntoVenta == null || mEdtPuntoVenta.getText() == null || StringHelper.isEmpty(mEdtPuntoVenta.getText().toString()) || mEdtPuntoVenta.getText().toString().compareTo("00000") == 0) {
            this.showError(mPuntoVentaLayout, this.getString(R.string.invalid_punto_venta));
            valid = false;
        } else if (mEdtComprobante == null || mEdtComprobante.getText() == null || StringHelper.isEmpty(mEdtComprobante.getText().toString()) || mEdtComprobante.getText().toString().compareTo("00000000") == 0) {
            this.showError(mPuntoVentaLayout, this.getString(R.string.invalid_nro_comprobante));
            valid = false;
        } else {
            this.hideError(mPuntoVentaLayout);
        }

        // No attachment check runs before a mode is chosen, or when the mode is PDF_FROM_SYSTEM.
        if (!StringHelper.isEmpty(mPDFMode)) {
            if (mPDFMode.compareTo("PDF_FROM_PHOTO") == 0) {
                Bitmap bitmap = null;

                // A new PDF is built from the displayed bitmap on each validation pass and
                // replaces mFile.
                if (mImgPhoto.getDrawable() instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) mImgPhoto.getDrawable()).getBitmap();
                    mFile = ResourcesHelper.createPdfFromImage(this.getApplicationContext(), bitmap);
                }

                // Fails when no PDF exists after that step, for example when the image view holds
                // no bitmap and none was built before.
                if (mFile == null) {
                    this.showError(mBtnUploadPDFLayout, this.getString(R.string.no_pdf_uploaded));
                    valid = false;
                } else {
                    this.hideError(mBtnUploadPDFLayout);
                }
            }
        }

        if (!valid) {
            DialogHelper.showLongTopToast(this, this.getString(R.string.empty_some_field), AlertType.ErrorType.getValue());
        }

        return valid;
    }

    /**
     * Copies the form into mCompra, mapping spinner labels back to ids and codes and amounts back
     * to plain decimals, then submits the purchase.
     */
    private void buildPayment() {

        // The cash box id is looked up by the selected name and stored as text.
        mCompra.setCajaId(String.valueOf(mCajasMap.get(mSpnCaja.getSelectedItem().toString())));
        // The company field receives the CUIT mapped from the chosen name, not the name itself.
        mCompra.setEmpresa(mEmpresaMap.get(mSpnEmpresa.getSelectedItem().toString()));
        // Dashes are removed, so "12-34-5" is sent as "12345".
        mCompra.setCuit(StringHelper.getValue(mEdtCuit.getText().toString().replaceAll("-", "")));
        mCompra.setNombre(StringHelper.getValue(mEdtRazonSocial.getText().toString()));
        mCompra.setFecha(mEdtFechaEmision.getText().toString());
        mCompra.setPunto_venta(StringHelper.formatWithZeros(mEdtPuntoVenta.getText().toString(), 4));
        mCompra.setTipo_comprobante(mSpnTipoComprobante.getSelectedItem().toString());
        mCompra.setNumero_comprobante(StringHelper.formatWithZeros(mEdtComprobante.getText().toString(), 8));
        // Amounts drop their thousands points and switch to a decimal point, so "1.234,56" is sent
        // as "1234.56".
        mCompra.setNeto(mEdtMonto.getText().toString().replace(".", "").replace(",", "."));
        mCompra.setIva(mEdtMontoIVA.getText().toString().replace(".", "").replace(",", "."));
        mCompra.setIva2(mEdtIvaPercepcion.getText().toString().replace(".", "").replace(",", "."));
        mCompra.setIibb(mEdtRetencionIIBB.getText().toString().replace(".", "").replace(",", "."));
        mCompra.setNo_gravado(mEdtMontoNoGravado.getText().toString().replace(".", "").replace(",", "."));
        mCompra.setTotal(mEdtMontoTotal.getText().toString().replace(".", "").replace(",", "."));
        // Every edit from this screen sets the expense user to "DEPOSITO".
        mCompra.setGasto_usuario("DEPOSITO");
        // The detail and type labels are mapped back to their codes through the maps built in
        // buildSpinners.
        mCompra.setGasto_codigo(mDetalleGastoMap.get(mSpnDetalleGasto.getSelectedItem().toString()));
        mCompra.setGasto_tipo(mTipoGastoMap.get(mSpnTipoGasto.getSelectedItem().toString()));

        this.editPurchase();
    }

    /**
     * An alternative result that carries a string under "KEY_PAYMENT_COMPLETED" instead of a
     * purchase.
     */
    private void returnToDetails(String date) {
        Intent i = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_PAYMENT_COMPLETED", date);
        i.putExtras(bundle);
        this.setResult(Activity.RESULT_OK, i);
        this.finish();
    }

    @Override
    public void onClick(View v) {

        // Confirm submits only when validate passes. The three attachment buttons set mPDFMode and
        // hide the previous file name before starting their pickers.
        switch (v.getId()) {
            case R.id.btnConfirm:
                if (this.validate()) {
                    this.buildPayment();
                }
                break;
            case R.id.btnTakePhotoPdf:
                mPDFMode = "PDF_FROM_PHOTO";
                mPdfFileName.setText(Constantes.EMPTY);
                mPdfFileName.setVisibility(View.GONE);
                // Clears the inherited mCloseSuper flag before opening the camera; the gallery
                // path leaves it unchanged.
                mCloseSuper = false;
                takePhoto();
                break;
            case R.id.btnUploadImage:
                mPDFMode = "PDF_FROM_PHOTO";
                mPdfFileName.setText(Constantes.EMPTY);
                mPdfFileName.setVisibility(View.GONE);
                loadImage();
                break;
            case R.id.btnUploadPDF:
                mPDFMode = "PDF_FROM_SYSTEM";
                mPdfFileName.setText(Constantes.EMPTY);
                mPdfFileName.setVisibility(View.GONE);
                loadPDF();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {

        // Handles only a successful PDF pick; every result, this one included, is also passed on
        // to super afterwards.
        if (requestCode == ACTION_OPEN_PDF && resultCode == Activity.RESULT_OK) {
            // The result data contains a URI for the document the user selected.
            Uri uri = resultData.getData();
            try {
                InputStream is = getContentResolver().openInputStream(uri);
                // The picked document is copied into a local file with prefix "factura" and suffix
                // ".pdf". That file becomes mFile, and its path is shown under the buttons.
                mFile = ResourcesHelper.copyFile(this, is, "factura", ".pdf");
                mPdfFileName.setVisibility(View.VISIBLE);
                mPdfFileName.setText(getString(R.string.selected_file) + mFile.getAbsolutePath());
            } catch (Exception e) {
                // Any failure while opening, copying or showing the file ends in an error toast
                // instead of a crash.
                PaymentInvoiceEditActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper.showTopToast(PaymentInvoiceEditActivity.this, getString(R.string.no_load_pdf), AlertType.ErrorType.getValue());
                    }
                });
            }
        }

        super.onActivityResult(requestCode, resultCode, resultData);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-selects navigation item 3 each time the screen returns to the front.
        this.setItemDefaultSelected(3);
    }


}
