/*
 * Edits an existing purchase record received by intent. showDetails fills the form and spinners
 * from that record and from the JSON config stored in preferences, loads a PDF from the first
 * source available, and attaches amount watchers that keep the total equal to the sum of the other
 * amounts. Saving runs validate, then buildPurchase copies the form into mCompra and editPurchase
 * posts it as a multipart form. A PDF that is newly passed in, picked or photographed is posted on
 * its own straight away with editPurchase(true). The mutable fields mCompra and mFile carry state
 * between these steps, and network and download callbacks run off the main thread, so toasts and
 * view changes go through runOnUiThread.
 */
package com.norlezo.ventas.activities;

import android.annotation.SuppressLint;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.pdfview.PDFView;
import com.norlezo.ventas.R;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.CompraModificarResponse;
import com.norlezo.ventas.api.response.ConfigResponse;
import com.norlezo.ventas.application.AppController;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Compra;
import com.norlezo.ventas.model.entity.Empresa;
import com.norlezo.ventas.model.entity.GenericType;
import com.norlezo.ventas.model.entity.TipoComprobante;
import com.norlezo.ventas.model.entity.TipoVenta;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.SMRestServices;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.utils.FileDownloader;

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
import okhttp3.Request;
import okhttp3.Response;

/**
 * Implements OnClickListener itself, so one onClick switch serves every button registered in
 * onCreate. The camera, picker and scanner helpers and the showError/hideError calls come through
 * the BaseCameraActivity superclass.
 */
public class InvoiceEditActivity extends BaseCameraActivity implements View.OnClickListener {

    /**
     * Purchase being edited, read from the KEY_INVOICE_DETAIL extra. buildPurchase overwrites it
     * field by field and editPurchase reads it for the request.
     */
    private Compra mCompra;
    private EditText mTxtFecha, mTxtMontoNeto,
            mTxtRazonSocial, mTxtCuit, mTxtMontoNoGravado, mTxtMontoIva, mTxtMontoIvaPercepcion,
            mTxtMontoRetencionIbb, mTxtMontoTotal, mEdtPuntoVentaValue, mEdtNroComprobanteValue;
    private Button mBtnEdit, mBtnUploadFile;
    private ImageView mBtnUploadPDF, mBtnTakePhotoPDF, mBtnUploadImage, mImgEditPDF,
            mImgEditCs;
    /**
     * URI from the KEY_PDF_URI extra. When present it outranks any cached or remote PDF, and it is
     * uploaded as soon as the details load.
     */
    private Uri mUri;
    /**
     * Maps each trimmed, upper-cased company name to its CUIT as text; buildPurchase turns the
     * selected name back into the value stored in mCompra's empresa field.
     */
    private HashMap<String, String> mEmpresaMap;
    /**
     * Maps each "code - description" label in the expense-detail spinner to its bare code. The
     * placeholder label has no entry.
     */
    private HashMap<String, String> mDetalleGastoMap;
    /**
     * Maps each point-of-sale title to its code.
     */
    private HashMap<String, String> mPuntoVentaMap;
    private TextView mPdfFileName;
    private Spinner mSpnEmpresa, mSpnTipoGasto, mSpnPuntoVenta, mSpnTipoComprobante, mSpnDetalleGasto;

    /**
     * Holds the picked date between picker openings. It is seeded from the stored purchase date,
     * so the dialog opens on that date.
     */
    private Calendar mCalendar = Calendar.getInstance();
    private TextView mRazonSocialLayout, mCuitLayout, mFechaLayout, mMontoNetoLayout, mMontoNoGravadoLayout,
            mMontoIvaLayout, mMontoIvaPercepcionLayout, mMontoRetencionIbbLayout, mMontoTotalLayout, mPuntoVentaLayout;
    private FloatingActionButton mFabFullscreen;
    private FrameLayout mFramePdfViewer, mFrameNoInvoices;
    /**
     * Dialog for the upload in progress, dismissed by the response callback or by
     * onSendPurchaseFailed.
     */
    private ProgressDialog mLoading;
    /**
     * PDF attached to the next editPurchase call. It is set by a URI copy, a picker or camera
     * result, or a finished download, and it stays set afterwards, so later edits attach it again.
     */
    private File mFile;
    /**
     * Spinner backing lists. showDetails needs mTipoComprobanteLst to preselect the purchase's
     * voucher type.
     */
    private List<String> mEmpresaList, mPuntoVentaList, mTipoComprobanteLst;
    private String mPdfURL;
    private PDFView mPdfInternalViewer;
    private ProgressBar mProgressPdf;
    private TextView mDetalleGastoLayout;
    private LinearLayout mLinearUploadFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setOrientation();

        setContentView(R.layout.activity_invoice_edit);

        mTxtFecha = findViewById(R.id.txtFecha);
        mTxtMontoNeto = findViewById(R.id.txtMontoNeto);
        mFramePdfViewer = findViewById(R.id.frame_pdf_viewer);
        mFrameNoInvoices = findViewById(R.id.frame_no_pdf);
        mTxtRazonSocial = findViewById(R.id.txtRazonSocial);
        mTxtCuit = findViewById(R.id.txtCuit);
        mTxtMontoNoGravado = findViewById(R.id.txtMontoNoGravado);
        mTxtMontoIva = findViewById(R.id.txtMontoIva);
        mTxtMontoIvaPercepcion = findViewById(R.id.txtMontoIvaPercepcion);
        mTxtMontoRetencionIbb = findViewById(R.id.txtMontoRetencionIbb);
        mTxtMontoTotal = findViewById(R.id.txtMontoTotal);

        mBtnUploadPDF = findViewById(R.id.btnUploadPDF);
        mBtnTakePhotoPDF = findViewById(R.id.btnTakePhotoPdf);
        mBtnUploadImage = findViewById(R.id.btnUploadImage);
        mBtnUploadFile = findViewById(R.id.btnUploadFile);
        mPdfFileName = findViewById(R.id.pdfFileName);
        mSpnEmpresa = findViewById(R.id.spnEmpresa);
        mSpnTipoGasto = findViewById(R.id.spnTipoGasto);
        mSpnPuntoVenta = findViewById(R.id.spnPuntoVenta);
        mBtnEdit = findViewById(R.id.btnEdit);
        mImgEditPDF = findViewById(R.id.imgEditPDF);
        mImgEditCs = findViewById(R.id.imgEditCs);
        mFabFullscreen = findViewById(R.id.fabFullscreen);
        mSpnDetalleGasto = findViewById(R.id.spnDetalleGasto);
        mLinearUploadFile = findViewById(R.id.linear_upload_file);
        mPdfInternalViewer = findViewById(R.id.pdfInternalViewer);
        mSpnTipoComprobante = findViewById(R.id.spnTipoComprobante);
        mEdtPuntoVentaValue = findViewById(R.id.edtPuntoVentaValue);
        mEdtNroComprobanteValue = findViewById(R.id.edtNroComprobanteValue);
        mDetalleGastoLayout = findViewById(R.id.detalleGastoLayout);
        mCuitLayout = findViewById(R.id.cuitLayout);
        mFechaLayout = findViewById(R.id.fechaLayout);
        mRazonSocialLayout = findViewById(R.id.razonSocialLayout);
        mPuntoVentaLayout = findViewById(R.id.puntoVentaLayout);
        mMontoNetoLayout = findViewById(R.id.montoNetoLayout);
        mMontoNoGravadoLayout = findViewById(R.id.montoNoGravadoLayout);
        mMontoIvaLayout = findViewById(R.id.montoIvaLayout);
        mMontoIvaPercepcionLayout = findViewById(R.id.montoIvaPercepcionLayout);
        mMontoRetencionIbbLayout = findViewById(R.id.montoRetencionIbbLayout);
        mMontoTotalLayout = findViewById(R.id.montoTotalLayout);
        mProgressPdf = findViewById(R.id.progressPdf);

        setListenerIfExists(mBtnUploadFile, this);
        setListenerIfExists(mBtnUploadPDF, this);
        setListenerIfExists(mBtnTakePhotoPDF, this);
        setListenerIfExists(mBtnUploadImage, this);
        setListenerIfExists(mBtnEdit, this);
        setListenerIfExists(mImgEditPDF, this);
        setListenerIfExists(mImgEditCs, this);
        setListenerIfExists(mFabFullscreen, this);

        setupNavigationDrawer();

        // Both extras are optional. Without a KEY_INVOICE_DETAIL purchase the form stays empty and
        // no amount watchers are attached, because those are set up inside showDetails.
        mUri = getIntent().getParcelableExtra("KEY_PDF_URI");
        mCompra = getIntent().getParcelableExtra("KEY_INVOICE_DETAIL");
        ResourcesHelper.disableFullscreenKeyboard(new EditText[]{mTxtRazonSocial,
                mTxtCuit, mTxtMontoNeto, mTxtMontoNoGravado, mTxtMontoIva, mTxtMontoIvaPercepcion,
                mTxtMontoRetencionIbb, mTxtMontoTotal, mEdtPuntoVentaValue, mEdtNroComprobanteValue
        });

        if (mCompra != null) {
            showDetails();
        }

        // The date field gets its picker even when there is no purchase.
        setDateListener();
    }

    /**
     * Installs a watcher that keeps an amount field in the "1.234,56" style, treating typed digits
     * as cents. Any change outside the total field recomputes the total.
     */
    private void setAmountListener(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {

            // Last text this watcher wrote. Comparing against it stops the watcher from
            // reformatting its own output.
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An emptied field is set to "0,00". That setText re-enters this method with the
                // listener still attached, and the nested call formats the value and records it in
                // current.
                if (StringHelper.isEmpty(editText.getText().toString())) {
                    editText.setText("0,00");
                    return;
                }
                if (!s.toString().equals(current)) {
                    // Detaching the listener during the rewrite keeps the setText below from
                    // calling back into this method.
                    editText.removeTextChangedListener(this);

                    // Strips dollar signs, commas, dots and whitespace, leaving the digits. For
                    // example, if the field holds "12,34" and the user types 5, the text is
                    // "12,345" and this gives "12345".
                    String cleanString = s.toString().replaceAll("[$,.\\s]", "");

                    double parsed = Double.parseDouble(cleanString);
                    // Dividing by 100 turns the last two digits into decimals. The Canadian
                    // currency format then gives a dot-decimal, comma-grouped string: 12345
                    // becomes 123.45, shown as "$123.45", and 123456 becomes "$1,234.56".
                    String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA)
                            .format((parsed / 100));

                    // Drops the currency signs and swaps the separators through a placeholder so
                    // they do not collide: "1,234.56" becomes "1%234.56", then "1%234,56", then
                    // "1.234,56".
                    formatted = formatted.replace("$", "");
                    formatted = formatted.replace("€", "");
                    formatted = formatted.replace(",", "%");
                    formatted = formatted.replace(".", ",");
                    formatted = formatted.replace("%", ".");

                    current = formatted;
                    editText.setText(formatted);
                    // Moves the cursor to the end, because setText would otherwise move it back to
                    // the start.
                    editText.setSelection(formatted.length());

                    editText.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skipped for the total field itself, so writing the computed total does not start
                // another recomputation.
                if (editText.getId() != R.id.txtMontoTotal) {
                    calculateTotalAmount();
                }
            }
        });
    }

    /**
     * Adds neto, no gravado, IVA, IVA perception and the IIBB retention, and writes the sum into
     * the total field. Each field's text becomes a plain decimal by removing grouping dots and
     * turning the decimal comma into a dot, so "1.234,56" becomes 1234.56. The sum is formatted by
     * StringHelper.formatAmount, and setting the total re-enters only the total field's watcher,
     * not this method.
     */
    private void calculateTotalAmount() {
        Double neto = Double.parseDouble(mTxtMontoNeto.getText().toString().trim().replace(".", "").replace(",", "."));
        Double noGravado = Double.parseDouble(mTxtMontoNoGravado.getText().toString().trim().replace(".", "").replace(",", "."));
        Double montoIva = Double.parseDouble(mTxtMontoIva.getText().toString().trim().replace(".", "").replace(",", "."));
        Double montoIvaPercep = Double.parseDouble(mTxtMontoIvaPercepcion.getText().toString().trim().replace(".", "").replace(",", "."));
        Double montoIvaReten = Double.parseDouble(mTxtMontoRetencionIbb.getText().toString().trim().replace(".", "").replace(",", "."));

        Double total = neto + noGravado + montoIva + montoIvaPercep + montoIvaReten;

        mTxtMontoTotal.setText(StringHelper.formatAmount(String.valueOf(Double.parseDouble(String.valueOf(total)))));
    }

    /**
     * Opens a DatePickerDialog preset from mCalendar each time the date field is tapped. The
     * chosen day is written back into mCalendar, so the next opening starts there. Months pass
     * straight through because both the dialog and Calendar count months from zero.
     */
    private void setDateListener() {
        DatePickerDialog.OnDateSetListener datePicker = (view, year, month, day) -> {
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, month);
            mCalendar.set(Calendar.DAY_OF_MONTH, day);

            updatePurchaseDate();
        };

        mTxtFecha.setOnClickListener(v -> new DatePickerDialog(InvoiceEditActivity.this, datePicker, mCalendar.get(Calendar.YEAR), mCalendar
                .get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH)).show());
    }

    /**
     * Writes the date as year-month-day digits using SimpleDateFormat's default locale.
     * buildPurchase later sends this same text as fecha.
     */
    private void updatePurchaseDate() {
        String dateFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        mTxtFecha.setText(sdf.format(mCalendar.getTime()));
    }

    /**
     * Fills the voucher-type, company, point-of-sale, expense-type and expense-detail spinners
     * from the ConfigResponse JSON stored under KEY_CONFIG_PARAMETERS, and preselects the
     * purchase's current values. Nothing is built when that preference is empty, and a spinner
     * gets an adapter only when its config list is non-empty. It dereferences mCompra and is
     * called only from showDetails.
     */
    private void buildSpinners() {
        String config = StorageHelper.getInstance().getPreferences("KEY_CONFIG_PARAMETERS");
        if (!StringHelper.isEmpty(config)) {
            ConfigResponse configResponse = new Gson().fromJson(config, ConfigResponse.class);

            // Each voucher type is listed by its code, which is also the text buildPurchase sends
            // as tipo_comprobante.
            if (configResponse.getTipo_comprobantes() != null && configResponse.getTipo_comprobantes().size() > 0) {
                mTipoComprobanteLst = new ArrayList<>();
                for (TipoComprobante tipoComprobante : configResponse.getTipo_comprobantes()) {
                    mTipoComprobanteLst.add(tipoComprobante.getCodigo());
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner_media, mTipoComprobanteLst);
                adapter.setDropDownViewResource(R.layout.simple_spinner_item);
                mSpnTipoComprobante.setAdapter(adapter);
            }

            if (configResponse.getEmpresas() != null && configResponse.getEmpresas().size() > 0) {
                mEmpresaMap = new HashMap<>();
                List<String> set = new ArrayList<>();
                for (Empresa empresa : configResponse.getEmpresas()) {
                    if (empresa != null && !StringHelper.isEmpty(empresa.getNombre())) {
                        // Keyed by the trimmed, upper-cased name so the spinner label maps back to
                        // the CUIT. Entries with an empty name are skipped in both the map and the
                        // list.
                        mEmpresaMap.put(empresa.getNombre().trim().toUpperCase(), String.valueOf(empresa.getCuit()));
                        set.add(empresa.getNombre().trim().toUpperCase());
                    }
                }

                if (set.size() > 0) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, set);
                    adapter.setDropDownViewResource(R.layout.simple_spinner_item);
                    mSpnEmpresa.setAdapter(adapter);

                    // The purchase's empresa field holds a CUIT. getEmpresaByCuit turns it into
                    // the company name to select, or returns the CUIT itself when no company
                    // matches.
                    if (!StringHelper.isEmpty(mCompra.getEmpresa()) && !StringHelper.isEmpty(getEmpresaByCuit(mCompra.getEmpresa()))) {
                        setSelectionSprinner(mSpnEmpresa, set, getEmpresaByCuit(mCompra.getEmpresa()), android.R.layout.simple_spinner_dropdown_item, R.layout.simple_spinner_item);
                    }
                }
            }

            // Each point-of-sale title maps to its code, and the list keeps the config order.
            mPuntoVentaMap = new HashMap<>();
            mPuntoVentaList = new ArrayList<>();
            for (TipoVenta tipoVenta : configResponse.getCompras_usuarios()) {
                mPuntoVentaMap.put(tipoVenta.getTitulo(), tipoVenta.getCodigo());
                mPuntoVentaList.add(tipoVenta.getTitulo());
            }

            // Rebuilds the company map and list from the same config entries, then binds the
            // point-of-sale spinner only when companies exist.
            if (configResponse != null && configResponse.getEmpresas() != null && configResponse.getEmpresas().size() > 0) {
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

                if (!StringHelper.isEmpty(mCompra.getGasto_usuario())) {
                    setSelectionSprinner(mSpnPuntoVenta, mPuntoVentaList, mCompra.getGasto_usuario(), android.R.layout.simple_spinner_dropdown_item, R.layout.simple_spinner_item);
                }
            }

            // Expense types are listed by description, which buildPurchase sends back as
            // gasto_tipo.
            if (configResponse.getGastos_tipos() != null && configResponse.getGastos_tipos().size() > 0) {
                List<String> set = new ArrayList<>();
                for (GenericType gastoTipo : configResponse.getGastos_tipos()) {
                    set.add(gastoTipo.getDescripcion());
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner_media, set);
                adapter.setDropDownViewResource(R.layout.simple_spinner_item);
                mSpnTipoGasto.setAdapter(adapter);

                if (!StringHelper.isEmpty(mCompra.getGasto_tipo())) {
                    setSelectionSprinner(mSpnTipoGasto, set, mCompra.getGasto_tipo(), android.R.layout.simple_spinner_dropdown_item, R.layout.simple_spinner_item);
                }
            }

            if (configResponse.getGastos_codigos() != null && configResponse.getGastos_codigos().size() > 0) {
                mDetalleGastoMap = new HashMap<>();
                List<String> set = new ArrayList<>();

                // The localized placeholder sits at position 0, and validate refuses to save while
                // it is selected.
                set.add(getString(R.string.seleccione));

                for (GenericType tipoGasto : configResponse.getGastos_codigos()) {
                    if (tipoGasto != null && !StringHelper.isEmpty(tipoGasto.getDescripcion())) {
                        // Label and map key are "code - description": code 12 with description
                        // "Fuel" gives "12 - Fuel", which maps back to 12.
                        mDetalleGastoMap.put(tipoGasto.getCodigo() + " - " + tipoGasto.getDescripcion().trim(), tipoGasto.getCodigo());
                        set.add(tipoGasto.getCodigo() + " - " + tipoGasto.getDescripcion().trim());
                    }
                }

                if (set.size() > 0) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner_media, set);
                    adapter.setDropDownViewResource(R.layout.simple_spinner_item);
                    mSpnDetalleGasto.setAdapter(adapter);

                    if (!StringHelper.isEmpty(mCompra.getGasto_codigo())) {
                        // Rebuilds the label for the purchase's stored code from the first config
                        // entry with that code, so the label matches a spinner item exactly.
                        for (GenericType tipoGasto : configResponse.getGastos_codigos()) {
                            if (tipoGasto != null && !StringHelper.isEmpty(tipoGasto.getDescripcion())) {
                                if (tipoGasto.getCodigo().compareTo(mCompra.getGasto_codigo()) == 0) {
                                    String valor = tipoGasto.getDescripcion().trim();
                                    setSelectionSprinner(mSpnDetalleGasto, set, mCompra.getGasto_codigo().concat(" - ").concat(valor), android.R.layout.simple_spinner_dropdown_item, R.layout.simple_spinner_item);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the form into mCompra and, when edit is true, sends a full update through
     * editPurchase(). The selected company name goes back through mEmpresaMap to a CUIT, and the
     * detail label goes through mDetalleGastoMap to a code. Neto and total change from "1.234,56"
     * to "1234.56". Every spinner needs a selection here, so this runs after showDetails has built
     * the adapters and after validate.
     */
    private void buildPurchase(boolean edit) {
        mCompra.setEmpresa(mEmpresaMap.get(mSpnEmpresa.getSelectedItem().toString()));
        // Hyphens are removed from the CUIT before it is stored.
        mCompra.setCuit(StringHelper.getValue(mTxtCuit.getText().toString()).replaceAll("-", ""));
        mCompra.setNombre(StringHelper.getValue(mTxtRazonSocial.getText().toString()));
        mCompra.setFecha(mTxtFecha.getText().toString());
        // Point of sale and voucher number go through StringHelper.formatWithZeros with widths 4
        // and 8.
        mCompra.setPunto_venta(StringHelper.formatWithZeros(mEdtPuntoVentaValue.getText().toString(), 4));
        mCompra.setTipo_comprobante(mSpnTipoComprobante.getSelectedItem().toString());
        mCompra.setNumero_comprobante(StringHelper.formatWithZeros(mEdtNroComprobanteValue.getText().toString(), 8));
        mCompra.setNeto(mTxtMontoNeto.getText().toString().replace(".", "").replace(",", "."));
        // IVA, IVA perception, IIBB and no gravado keep the text that StringHelper.getValue
        // returns, without the separator conversion applied to neto and total.
        mCompra.setIva(StringHelper.getValue(mTxtMontoIva.getText().toString()));
        mCompra.setIva2(StringHelper.getValue(mTxtMontoIvaPercepcion.getText().toString()));
        mCompra.setIibb(StringHelper.getValue(mTxtMontoRetencionIbb.getText().toString()));
        mCompra.setNo_gravado(StringHelper.getValue(mTxtMontoNoGravado.getText().toString()));
        mCompra.setTotal(mTxtMontoTotal.getText().toString().replace(".", "").replace(",", "."));
        // gasto_usuario comes from the ventas_title string resource, not from the point-of-sale
        // spinner.
        mCompra.setGasto_usuario(getString(R.string.ventas_title));
        mCompra.setGasto_tipo(mSpnTipoGasto.getSelectedItem().toString());
        mCompra.setGasto_codigo(mDetalleGastoMap.get(mSpnDetalleGasto.getSelectedItem().toString()));

        if (edit) {
            editPurchase();
        }
    }

    /**
     * Fills the screen from mCompra. buildSpinners runs first because the voucher-type selection
     * below needs mTipoComprobanteLst. The amount fields are filled before setAmountListener
     * attaches the watchers, so stored amounts are not reformatted as cents and the total is not
     * recomputed on load.
     */
    private void showDetails() {
        buildSpinners();

        mTxtFecha.setText(mCompra.getFecha());
        mTxtRazonSocial.setText(mCompra.getNombre());
        // The CUIT is shown without hyphens, matching what buildPurchase stores.
        mTxtCuit.setText(mCompra.getCuit().replaceAll("-", ""));
        mTxtMontoNeto.setText(StringHelper.formatAmount(mCompra.getNeto()));
        mTxtMontoIvaPercepcion.setText(StringHelper.formatAmount(mCompra.getIva2()));
        mTxtMontoIva.setText(StringHelper.formatAmount(mCompra.getIva()));
        mTxtMontoNoGravado.setText(StringHelper.formatAmount(mCompra.getNo_gravado()));
        mTxtMontoRetencionIbb.setText(StringHelper.formatAmount(mCompra.getIibb()));
        mTxtMontoTotal.setText(StringHelper.formatAmount(mCompra.getTotal()));
        mEdtPuntoVentaValue.setText(StringHelper.getValue(mCompra.getPunto_venta()));
        mEdtNroComprobanteValue.setText(mCompra.getNumero_comprobante());
        setSelectionSprinner(mSpnTipoComprobante, mTipoComprobanteLst, mCompra.getTipo_comprobante(), android.R.layout.simple_spinner_dropdown_item, R.layout.simple_spinner_item);

        // Seeds mCalendar from the stored date so the picker opens on it.
        setCalendarTime(mCalendar, mCompra.getFecha());
        setAmountListener(mTxtMontoTotal);
        setAmountListener(mTxtMontoNeto);
        setAmountListener(mTxtMontoNoGravado);
        setAmountListener(mTxtMontoIva);
        setAmountListener(mTxtMontoIvaPercepcion);
        setAmountListener(mTxtMontoRetencionIbb);

        // The PDF comes from the first source available: the passed URI, a file cached under this
        // purchase id, or the purchase's remote pdf path. If none exists, the no-invoice frame is
        // shown.
        File file = getPdfFileFromMemory("PREFIX_PDF_INVOICEDETAILANDEDIT_" + mCompra.getId());

        if (mUri != null) {
            loadPdfFromUri();
        } else if (file != null) {
            showPdfFromFile(file);
        } else if (mCompra != null && !StringHelper.isEmpty(mCompra.getPdf())) {
            showPdf(mCompra.getPdf());
        } else {
            mFrameNoInvoices.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the PDF cached for this purchase if there is one; otherwise it downloads mCompra's pdf
     * path.
     */
    private void showVoucher() {
        File file = getPdfFileFromMemory("PREFIX_PDF_INVOICEDETAILANDEDIT_" + mCompra.getId());
        if (file != null) {
            showPdfFromFile(file);
        } else {
            showPdf(mCompra.getPdf());
        }
    }

    /**
     * Renders a local PDF inline, shows the fullscreen button and hides the download spinner.
     */
    private void showPdfFromFile(File file) {
        mPdfInternalViewer.fromFile(file);
        mPdfInternalViewer.show();

        mPdfInternalViewer.setVisibility(View.VISIBLE);
        mFabFullscreen.setVisibility(View.VISIBLE);
        mProgressPdf.setVisibility(View.GONE);
    }

    /**
     * Copies the content behind mUri into a local "factura" .pdf, shows it, and uploads it alone
     * with editPurchase(true). If opening or copying the stream fails, mFile is not reassigned and
     * an error toast is shown.
     */
    private void loadPdfFromUri() {
        try {
            // mFile must be set before the upload, because editPurchase attaches whatever mFile
            // holds.
            mFile = ResourcesHelper.copyFile(InvoiceEditActivity.this,
                    getContentResolver().openInputStream(mUri),
                    "factura",
                    ".pdf");

            mPdfInternalViewer.fromFile(mFile);
            mPdfInternalViewer.show();
            mFabFullscreen.setVisibility(View.VISIBLE);
            mPdfInternalViewer.setVisibility(View.VISIBLE);

            editPurchase(true);

        } catch (Exception e) {
            runOnUiThread(() -> DialogHelper.showTopToast(InvoiceEditActivity.this,
                    getString(R.string.no_load_pdf),
                    AlertType.ErrorType.getValue()));
        }
    }

    /**
     * Downloads a PDF into the app's external files directory on a background thread. It takes the
     * URL, a base file name that gets ".pdf" appended, and an optional flag that defaults to "NO".
     * With "SI" the file is returned and onPostExecute opens it in FullWebViewActivity; otherwise
     * the file is shown inline and null is returned, so onPostExecute does nothing.
     */
    private class DownloadFile extends AsyncTask<String, Void, File> {
        @Override
        protected File doInBackground(String... strings) {
            String fileUrl = strings[0];

            // Only the text after the last '=' is used as the download address, so "a?f=b=c"
            // becomes "c". URLs without '=' pass unchanged.
            if (fileUrl.contains("=")) {
                String[] fileUrlSplitted = fileUrl.split("\\=");
                fileUrl = fileUrlSplitted[fileUrlSplitted.length - 1];
            }

            String fileName = strings[1] + ".pdf";
            String isDownload = strings.length > 2 ? strings[2] : "NO";

            File folder = getExternalFilesDir(null);
            File pdfFile = new File(folder, fileName);

            try {
                // A failure to create the file is only logged, and the download still targets the
                // same file.
                pdfFile.createNewFile();
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage());
            }
            FileDownloader.downloadFile(fileUrl, pdfFile, null, null);

            // mFile now names the downloaded copy, so a later editPurchase attaches it.
            mFile = pdfFile;

            if (isDownload.compareTo("SI") == 0) {
                runOnUiThread(() -> mProgressPdf.setVisibility(View.GONE));
                return pdfFile;
            } else {
                runOnUiThread(() -> {
                    mProgressPdf.setVisibility(View.GONE);

                    // An empty file is neither cached nor shown. A non-empty one is cached under
                    // the PREFIX_PDF_NOINVOICEDETAILANDEDIT_ key plus the purchase id, then
                    // displayed.
                    if (mFile.length() > 0) {
                        AppController.getInstance().getmRepoDocList()
                                .put("PREFIX_PDF_NOINVOICEDETAILANDEDIT_" + mCompra.getId(), mFile);

                        showPdfFromFile(mFile);
                    } else {
                        mProgressPdf.setVisibility(View.GONE);
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(File file) {
            if (file != null) {
                Intent intent = new Intent(InvoiceEditActivity.this, FullWebViewActivity.class);

                Uri pdfUri = Uri.fromFile(file);
                intent.putExtra("KEY_FILE_URI", pdfUri);

                startActivity(intent);
            }
        }
    }

    /**
     * Starts an inline download from Constantes.PDF_URL plus the stored path. The file name uses
     * the current time in milliseconds, so each call writes a new file.
     */
    private void showPdf(String fileUrl) {
        new DownloadFile().execute(Constantes.PDF_URL + fileUrl,
                "compra_"
                        + System.currentTimeMillis(),
                "NO");
    }

    /**
     * Checks every field, marks each failing one with showError on its label view and clears the
     * errors on the rest, so all problems appear at once. Any failure adds one long error toast
     * and returns false. Neto and total must parse to more than zero; the other amounts only need
     * to be non-empty.
     */
    private boolean validate() {
        boolean valid = true;

        // The CUIT must be non-empty, must differ from "00-00000000-0", and must keep at least 11
        // characters once hyphens are removed; "12-345-6" keeps 6 and fails.
        if (mTxtCuit != null && mTxtCuit.getText() != null && !StringHelper.isEmpty(mTxtCuit.getText().toString())
                && mTxtCuit.getText().toString().compareTo("00-00000000-0") != 0) {
            if (mTxtCuit.getText().toString().trim().replaceAll("-", "").length() >= 11) {
                hideError(mCuitLayout);
            } else {
                showError(mCuitLayout, getString(R.string.incorrect_cuit_length));
                valid = false;
            }
        } else {
            showError(mCuitLayout, getString(R.string.empty_cuit));
            valid = false;
        }

        if (mTxtRazonSocial != null && mTxtRazonSocial.getText() != null && !StringHelper.isEmpty(mTxtRazonSocial.getText().toString())) {
            hideError(mRazonSocialLayout);
        } else {
            showError(mRazonSocialLayout, getString(R.string.invalid_razon_social));
            valid = false;
        }

        if (mTxtFecha != null && mTxtFecha.getText() != null && !StringHelper.isEmpty(mTxtFecha.getText().toString())) {
            hideError(mFechaLayout);
        } else {
            showError(mFechaLayout, getString(R.string.invalid_fecha_emision));
            valid = false;
        }

        // The amount is parsed after removing spaces and grouping dots and turning the decimal
        // comma into a dot, so "0,00" gives 0 and fails the check.
        if (mTxtMontoNeto != null && mTxtMontoNeto.getText() != null
                && !StringHelper.isEmpty(mTxtMontoNeto.getText().toString())
                && !(Double.parseDouble(mTxtMontoNeto.getText().toString().replace(" ", "").replace(".", "").replace(",", ".")) <= 0)) {
            hideError(mMontoNetoLayout);
        } else {
            showError(mMontoNetoLayout, getString(R.string.invalid_amount));
            valid = false;
        }

        // Compared against the placeholder text at position 0 of the detail spinner.
        if (mSpnDetalleGasto.getSelectedItem().toString().compareTo(getString(R.string.seleccione)) == 0) {
            showError(mDetalleGastoLayout, getString(R.string.empty_expense_detail));
            valid = false;
        } else {
            hideError(mDetalleGastoLayout);
        }

        if (mTxtMontoNoGravado != null && mTxtMontoNoGravado.getText() != null && !StringHelper.isEmpty(mTxtMontoNoGravado.getText().toString())) {
            hideError(mMontoNoGravadoLayout);
        } else {
            showError(mMontoNoGravadoLayout, getString(R.string.invalid_amount));
            valid = false;
        }

        if (mTxtMontoIva != null && mTxtMontoIva.getText() != null && !StringHelper.isEmpty(mTxtMontoIva.getText().toString())) {
            hideError(mMontoIvaLayout);
        } else {
            showError(mMontoIvaLayout, getString(R.string.invalid_amount));
            valid = false;
        }

        if (mTxtMontoIvaPercepcion != null && mTxtMontoIvaPercepcion.getText() != null && !StringHelper.isEmpty(mTxtMontoIvaPercepcion.getText().toString())) {
            hideError(mMontoIvaPercepcionLayout);
        } else {
            showError(mMontoIvaPercepcionLayout, getString(R.string.invalid_amount));
            valid = false;
        }

        if (mTxtMontoRetencionIbb != null && mTxtMontoRetencionIbb.getText() != null && !StringHelper.isEmpty(mTxtMontoRetencionIbb.getText().toString())) {
            hideError(mMontoRetencionIbbLayout);
        } else {
            showError(mMontoRetencionIbbLayout, getString(R.string.invalid_amount));
            valid = false;
        }

        if (mTxtMontoTotal != null && mTxtMontoTotal.getText() != null
                && !StringHelper.isEmpty(mTxtMontoTotal.getText().toString())
                && !(Double.parseDouble(mTxtMontoTotal.getText().toString().replace(" ", "").replace(".", "").replace(",", ".")) <= 0)) {
            hideError(mMontoTotalLayout);
        } else {
            showError(mMontoTotalLayout, getString(R.string.invalid_amount));
            valid = false;
        }

        // The point-of-sale check wraps the voucher-number check, and both report on
        // mPuntoVentaLayout. An empty or "00000" point of sale gives the point-of-sale message;
        // otherwise an empty or "00000000" number gives the number message.
        if (mEdtPuntoVentaValue != null && mEdtPuntoVentaValue.getText() != null
                && !StringHelper.isEmpty(mEdtPuntoVentaValue.getText().toString())
                && mEdtPuntoVentaValue.getText().toString().compareTo("00000") != 0) {

            if (mEdtNroComprobanteValue != null && mEdtNroComprobanteValue.getText() != null
                    && !StringHelper.isEmpty(mEdtNroComprobanteValue.getText().toString())
                    && mEdtNroComprobanteValue.getText().toString().compareTo("00000000") != 0) {
                hideError(mPuntoVentaLayout);
            } else {
                showError(mPuntoVentaLayout, getString(R.string.invalid_nro_comprobante));
                valid = false;
            }
        } else {
            showError(mPuntoVentaLayout, getString(R.string.invalid_punto_venta));
            valid = false;
        }

        if (!valid) {
            DialogHelper.showLongTopToast(InvoiceEditActivity.this,
                    getString(R.string.empty_some_field),
                    AlertType.ErrorType.getValue());
        }

        return valid;
    }

    /**
     * Posts mCompra to the purchase-modify endpoint as a multipart form with the user, the system
     * name, the stored hash and database, and the purchase id. Called with no argument, it also
     * sends every purchase field and closes the screen on success; called with true, it sends only
     * those identifying parts plus the PDF and stays open. The call is asynchronous, and every
     * failure path ends in onSendPurchaseFailed.
     */
    public void editPurchase(boolean... onlyPDF) {
        try {
            mLoading = ProgressDialog.show(this, getString(R.string.uploading_invoice), getString(R.string.aguarde, ""), true, true);
            // Made non-cancelable right after creation, so the dialog stays up until a callback
            // dismisses it.
            mLoading.setCancelable(false);

            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("usuario", UserController.getInstance().getUser().usuario)
                    .addFormDataPart("sistema", "ventas")
                    .addFormDataPart("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"))
                    .addFormDataPart("database", StorageHelper.getInstance().getPreferences("database"))
                    .addFormDataPart("compra_id", mCompra.getId());

            // This check looks only at the array length, so editPurchase(false) also sends the
            // reduced set. The closing check further down reads the flag's value.
            if (onlyPDF == null || onlyPDF.length == 0) {
                builder.addFormDataPart("empresa", mCompra.getEmpresa())
                        .addFormDataPart("cuit", mCompra.getCuit())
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
                        .addFormDataPart("gasto_tipo", mCompra.getGasto_tipo());
            }

            if (mFile != null && !StringHelper.isEmpty(mFile.getName())) {
                // base64 set to "1" goes with compra_pdf, which carries the file content encoded
                // by ResourcesHelper.uriToBase64. Any non-null mFile with a name is attached.
                builder.addFormDataPart("base64", "1");
                builder.addFormDataPart("compra_pdf", ResourcesHelper.uriToBase64(Uri.fromFile(mFile), getContentResolver(), false));
            }

            MultipartBody requestBody = builder.build();

            Request request = new Request.Builder()
                    .url(Service.getWSApi() + Service.WS_COMPRA_MODIFICAR)
                    .post(requestBody)
                    .build();

            // enqueue runs the request on OkHttp's worker threads, and both callbacks run there
            // rather than on the main thread.
            SMRestServices.getUnsafeOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    onSendPurchaseFailed();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    mLoading.dismiss();

                    if (response.code() == 200) {
                        String data = Constantes.EMPTY;

                        try {
                            // peekBody copies at most 1000000 bytes. If reading fails, data stays
                            // empty, Gson returns null, and the failure path is taken.
                            data = response.peekBody(1000000).string();
                        } catch (Exception e) {
                            Log.e("ERROR", "ERROR IDENTIFICADO: " + e.getMessage());
                        }

                        CompraModificarResponse compraModificarResponse = new Gson().fromJson(data, CompraModificarResponse.class);

                        // Success requires compra_modificada to equal 1. Any other value, a
                        // non-200 code or an unreadable body goes to onSendPurchaseFailed.
                        if (compraModificarResponse != null
                                && !StringHelper.isEmpty(String.valueOf(compraModificarResponse.getCompra_modificada()))
                                && compraModificarResponse.getCompra_modificada() == 1) {

                            runOnUiThread(() -> DialogHelper.showTopToast(InvoiceEditActivity.this,
                                    compraModificarResponse.getCompra_descripcion(),
                                    AlertType.SuccessType.getValue()));

                            mLoading.dismiss();

                            // Caches the uploaded file under the key that showDetails, showVoucher
                            // and the fullscreen button read.
                            if (mFile != null && !StringHelper.isEmpty(mFile.getName())) {
                                AppController.getInstance().getmRepoDocList()
                                        .put("PREFIX_PDF_INVOICEDETAILANDEDIT_"
                                                + mCompra.getId(), mFile);
                            }

                            // Only a full edit or an explicit false returns a result and closes
                            // the screen. The server's purchase is returned under both
                            // KEY_INVOICE_DETAIL and KEY_PURCHASE. buildPurchase(true) then copies
                            // the form into mCompra again and starts another full editPurchase()
                            // before finish().
                            if (onlyPDF == null || onlyPDF.length == 0 || !onlyPDF[0]) {
                                Intent intent = new Intent();

                                Bundle bundle = new Bundle();
                                bundle.putParcelable("KEY_INVOICE_DETAIL", compraModificarResponse.getCompra());
                                bundle.putParcelable("KEY_PURCHASE", compraModificarResponse.getCompra());

                                intent.putExtras(bundle);
                                setResult(RESULT_OK, intent);

                                buildPurchase(true);

                                finish();
                            }
                        } else {
                            onSendPurchaseFailed();
                        }
                    } else {
                        onSendPurchaseFailed();
                    }
                }
            });
        } catch (Exception e) {
            onSendPurchaseFailed();
        }
    }

    /**
     * Dismisses the upload dialog on the main thread and offers a retry. The retry calls
     * editPurchase() with no flag, so it sends the full field set even after a PDF-only failure.
     */
    private void onSendPurchaseFailed() {
        runOnUiThread(() -> {
            if (mLoading != null) {
                mLoading.dismiss();
            }

            DialogHelper.reintentar(InvoiceEditActivity.this, v -> editPurchase());
        });
    }

    /**
     * Shows a short toast from any thread by posting it to the main thread.
     */
    private void fail(String message) {
        runOnUiThread(() -> Toast.makeText(InvoiceEditActivity.this, message, Toast.LENGTH_SHORT).show());
    }

    /**
     * Finds the TipoVenta in the UserController config whose code matches ignoring case, and
     * returns its title. It returns Constantes.EMPTY when there is no config, an empty list, or no
     * match.
     */
    private String getCompleteGasto(String codigo) {
        ConfigResponse config = UserController.getInstance().getConfig();
        if (config != null && config.getCompras_usuarios() != null && config.getCompras_usuarios().size() > 0) {
            for (TipoVenta gasto : config.getCompras_usuarios()) {
                if (gasto.getCodigo().toUpperCase().compareTo(codigo.toUpperCase()) == 0) {
                    return gasto.getTitulo();
                }
            }
        }

        return Constantes.EMPTY;
    }

    /**
     * Does the same lookup over the config users, matching the login name ignoring case and
     * returning the display name, or Constantes.EMPTY.
     */
    private String getCompleteUserName(String usuario) {
        ConfigResponse config = UserController.getInstance().getConfig();
        if (config != null && config.getUsuarios() != null && config.getUsuarios().size() > 0) {
            for (User user : config.getUsuarios()) {
                if (user.usuario.toUpperCase().compareTo(usuario.toUpperCase()) == 0) {
                    return user.nombre;
                }
            }
        }

        return Constantes.EMPTY;
    }

    /**
     * Returns the name of the first company whose numeric CUIT, as text, equals the argument;
     * companies with a CUIT of zero or below are skipped. An empty argument or no match returns
     * the argument unchanged, so callers get the CUIT back rather than an empty string.
     */
    private String getEmpresaByCuit(String cuit) {
        List<Empresa> configResponse = UserController.getInstance().getConfig().getEmpresas();
        if (!StringHelper.isEmpty(cuit)) {
            if (configResponse != null && configResponse.size() != 0) {
                for (Empresa empresa : configResponse) {
                    if (empresa != null && empresa.getCuit() > 0) {
                        if (String.valueOf(empresa.getCuit()).compareTo(cuit) == 0) {
                            return empresa.getNombre();
                        }
                    }
                }
            }
        }
        return cuit;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // The edit button saves only after validate passes. The PDF, image and photo buttons start
        // pickers whose results arrive in onActivityResult.
        switch (view.getId()) {
            case R.id.btnEdit:
                if (validate()) {
                    buildPurchase(true);
                }
                break;
            case R.id.btnTakePhotoPdf:
                mCloseSuper = false;
                takePhoto();
                break;
            case R.id.btnUploadFile:
                // Clears the previous file label before a new pick; onActivityResult shows it
                // again with the new path.
                mPdfFileName.setText(Constantes.EMPTY);
                mPdfFileName.setVisibility(View.GONE);
                loadPDF();
                break;
            case R.id.btnUploadImage:
                loadImage();
                break;
            case R.id.btnUploadPDF:
                loadPDF();
                break;
            case R.id.fabFullscreen:
                Bundle bundle = new Bundle();
                // Passes the cache key rather than a file, so the fullscreen screen reads the PDF
                // cached for this purchase.
                bundle.putString("PREFIX_PDF_KEY", "PREFIX_PDF_INVOICEDETAILANDEDIT_" + mCompra.getId());
                IntentHelper.goToFullScreenPDFFromMemory(InvoiceEditActivity.this, bundle);
                break;
            case R.id.imgEditCs:
                // Saves the purchase as JSON under KEY_PURCHASE and marks this screen as the
                // scanner's origin in preferences before launching the scanner.
                StorageHelper.getInstance().putPreferences("KEY_PURCHASE", new Gson().toJson(mCompra));
                StorageHelper.getInstance().putPreferences("KEY_CAM_SCANNER_FROM", "KEY_CAM_SCANNER_FROM_INVOICE_EDIT");
                launchCamScanner();
                break;
            case R.id.imgEditPDF:
                loadPDF();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == Constantes.REQUEST_CODE || requestCode == Constantes.ACTION_OPEN_PDF) && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            try {
                if (mCurrentBitmap != null) {
                    mFile = ResourcesHelper.createPdfFromImage(getApplicationContext(), ResourcesHelper.scaleDown(mCurrentBitmap, 512, false));
                } else {
                    mFile = ResourcesHelper.copyFile(InvoiceEditActivity.this,
                            getContentResolver().openInputStream(uri),
                            "factura",
                            ".pdf");
                }

                // The PDF-only upload sits inside this block, so it happens only when the viewer
                // exists.
                if (mPdfInternalViewer != null) {
                    mPdfInternalViewer.setVisibility(View.VISIBLE);
                    mPdfInternalViewer.fromFile(mFile);
                    mPdfInternalViewer.show();

                    editPurchase(true);
                }

                if (mPdfFileName != null) {
                    mPdfFileName.setVisibility(View.VISIBLE);
                    mPdfFileName.setText(getString(R.string.selected_file) + mFile.getAbsolutePath());
                }
            } catch (Exception e) {
                runOnUiThread(() -> DialogHelper.showTopToast(InvoiceEditActivity.this,
                        getString(R.string.no_load_pdf),
                        AlertType.ErrorType.getValue()));
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (mCompra != null) {
            Intent returnIntent = new Intent();

            Bundle bundle = new Bundle();
            bundle.putParcelable("KEY_PAYMENT", mCompra);

            returnIntent.putExtras(bundle);
            setResult(RESULT_OK, returnIntent);

            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
