/*
 * Shows one purchase record passed in the launching Intent: it fills labels from its fields, looks
 * up company and concept names in the user's config, and shows its attached PDF either from an
 * in-memory cache keyed by purchase id or by downloading it on a background task. The user can
 * attach a new PDF, gallery image or camera photo. onActivityResult turns that pick into a local
 * PDF file, and sendPurchase posts it as a multipart form through OkHttp, offering a retry dialog
 * on failure. Edits happen on another screen and come back through onActivityResult, which
 * re-renders the record; pressing back returns the current record to the caller.
 */
package com.norlezo.ventas.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.pdfview.PDFView;
import com.norlezo.ventas.R;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.CompraNuevaResponse;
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
import com.norlezo.ventas.model.rest.SMRestServices;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.utils.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Implements the click listener itself, so one onClick switch dispatches all five tappable views
 * by id.
 */
public class InvoiceDetailActivity extends BaseCameraActivity implements View.OnClickListener
{
    private ImageView mBtnUploadPDF;
    private ImageView mBtnUploadImage;
    private ImageView mBtnTakePhotoPdf;
    private TextView mTxtFecha;
    private TextView mTxtEmpresa;
    private TextView mTxtRazonSocial;
    private TextView mTxtCuit;
    private TextView mTxtTipoGasto;
    private TextView mTxtGeneradoPor;
    private TextView mTxtComprobante;
    private TextView mTxtMontoNeto;
    private TextView mTxtMontoNoGravado;
    private TextView mTxtMontoIva;
    private TextView mTxtMontoIvaPercepcion;
    private TextView mTxtMontoRetencionIbb;
    private TextView mTxtMontoTotal;
    /**
     * The purchase being shown; replaced when the edit screen returns and handed back to the
     * caller on back press. showDetails, the upload and the cache key all read it, so it must be
     * non-null before they run.
     */
    private Compra mCompra;
    private TextView mTxtConcepto;
    private ImageView mImgEdit;
    private PDFView mPdfViewer;
    private ProgressBar mProgressLoader;
    private RelativeLayout mRelativeNoPDF;
    private RelativeLayout mRelativePDF;
    private LinearLayout mLinearMontoNoGravado;
    private LinearLayout mLinearIvaPercepcion;
    private LinearLayout mLinearRetencionIIBB;
    private RelativeLayout mRelativeUploadPdf;
    private TextView mTxtProgressPercent;
    /**
     * Set only when the PDF has to be downloaded rather than taken from the cache.
     */
    private String mPdfURL;
    /**
     * Holds the file prepared for upload after a pick, but the download task also overwrites it
     * with the downloaded file; sendPurchase attaches the PDF part only when it is non-null with a
     * non-empty name.
     */
    private File mFile;
    /**
     * Read from KEY_PDF_URI; when present the screen forwards straight to the edit screen.
     */
    private Uri mUri;
    private FloatingActionButton mFabFullscreen;
    /**
     * Progress dialog of the upload in flight; dismissed by the response callback or by
     * onSendPurchaseFailed.
     */
    private ProgressDialog mLoading;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invoice_detail);

        this.setupNavigationDrawer();

        //BUSCO LAS REFERENCIAS A LA UI
        mPdfViewer = findViewById(R.id.pdfViewer);
        mTxtFecha = findViewById(R.id.txtFecha);
        mTxtEmpresa = findViewById(R.id.txtEmpresa);
        mTxtRazonSocial = findViewById(R.id.txtRazonSocial);
        mTxtCuit = findViewById(R.id.txtCuit);
        mTxtTipoGasto = findViewById(R.id.txtTipoGasto);
        mTxtGeneradoPor = findViewById(R.id.txtGeneradoPor);
        mTxtComprobante = findViewById(R.id.txtComprobante);
        mTxtMontoNeto = findViewById(R.id.txtMontoNeto);
        mTxtMontoNoGravado = findViewById(R.id.txtMontoNoGravado);
        mTxtMontoIva = findViewById(R.id.txtMontoIva);
        mTxtMontoIvaPercepcion = findViewById(R.id.txtMontoIvaPercepcion);
        mTxtMontoRetencionIbb = findViewById(R.id.txtMontoRetencionIbb);
        mTxtMontoTotal = findViewById(R.id.txtMontoTotal);
        mTxtConcepto = findViewById(R.id.txtConcepto);
        mLinearMontoNoGravado = findViewById(R.id.linear_monto_no_gravado);
        mLinearIvaPercepcion = findViewById(R.id.linear_iva_percepcion);
        mLinearRetencionIIBB = findViewById(R.id.linear_retencion_iibb);
        mRelativeUploadPdf = findViewById(R.id.relative_upload_pdf);
        mRelativeNoPDF = findViewById(R.id.relativeNoPDF);
        mRelativePDF = findViewById(R.id.relativePDF);
        mImgEdit = findViewById(R.id.imgEdit);
        mBtnUploadPDF = findViewById(R.id.btnUploadPDF);
        mBtnUploadImage = findViewById(R.id.btnUploadImage);
        mBtnTakePhotoPdf = findViewById(R.id.btnTakePhotoPdf);
        mProgressLoader = findViewById(R.id.progressLoader);
        mFabFullscreen = findViewById(R.id.fabFullscreen);
        mTxtProgressPercent = findViewById(R.id.txtProgressPercent);

        //ACCIONES DEL USUARIOS
        mFabFullscreen.setOnClickListener(this);
        mBtnUploadPDF.setOnClickListener(this);
        mBtnUploadImage.setOnClickListener(this);
        mBtnTakePhotoPdf.setOnClickListener(this);
        mImgEdit.setOnClickListener(this);

        //RECUPERO LOS DATOS
        mUri = getIntent().getParcelableExtra("KEY_PDF_URI");

        mCompra = getIntent().getParcelableExtra("KEY_INVOICE_DETAIL");

        if (mCompra != null)
        {
            this.showDetails();
        }

        if (mUri != null)
        {
            IntentHelper.goToInvoiceEditWithParams(this, this.getIntent().getExtras());
        }

    }

    /**
     * Renders mCompra; runs from onCreate and again after each return from the edit screen. Each
     * optional row therefore sets both VISIBLE and GONE, so a re-render with different amounts
     * stays correct. It needs the UserController config and permission objects to be present.
     */
    private void showDetails()
    {
        //SI EL COMPROBANTE TIENE EL PDF, SE LO MUESTRO SINO, LE INDICO AL USUARIO QUE NO LO TIENE
        if (!StringHelper.isEmpty(mCompra.getPdf()))
        {
            this.showVoucher();
        }
        else
        {
            this.showEmptyVoucher();
        }

        //CARGO LA INFORMACION DEL COMPROBANTE
        mTxtFecha.setText(StringHelper.getValue(mCompra.getFecha()));
        mTxtEmpresa.setText(StringHelper.getValue(this.getEmpresaByCuit(mCompra.getEmpresa())));
        mTxtRazonSocial.setText(mCompra.getNombre());
        mTxtCuit.setText(StringHelper.getCuitFormat(mCompra.getCuit()));
        mTxtTipoGasto.setText(StringHelper.getValue(mCompra.getGasto_tipo()));

        // The config's gastos_codigos list is iterated with no null check on the list itself.
        final ConfigResponse config = UserController.getInstance().getConfig();

        String descripcionConcepto = Constantes.EMPTY;

        //SE BUSCA LA DESCRIPCION DEL CONCEPTO
        for (GenericType tipoGasto : config.getGastos_codigos())
        {
            if (tipoGasto != null && !StringHelper.isEmpty(tipoGasto.getDescripcion()) && tipoGasto.getCodigo().compareTo(mCompra.getGasto_codigo()) == 0)
            {
                descripcionConcepto = tipoGasto.getDescripcion();
                break;
            }
        }

        mTxtConcepto.setText(mCompra.getGasto_codigo() + " - " + descripcionConcepto.toUpperCase());

        mTxtGeneradoPor.setText(StringHelper.getValue(mCompra.getGasto_usuario()));

        // Joined as punto_venta-tipo-numero, e.g. "0001-A-00001234"; the concatenation is done
        // before getValue receives it.
        mTxtComprobante.setText(StringHelper.getValue(mCompra.getPunto_venta() + "-" + mCompra.getTipo_comprobante() + "-" + mCompra.getNumero_comprobante()));

        mTxtMontoNeto.setText(StringHelper.formatAmount(mCompra.getNeto()));

        //SI TIENE MONTO NO GRAVADO SE LO MUESTRO SINO, NO
        if (!StringHelper.isEmpty(mCompra.getNo_gravado()) && !StringHelper.isDoubleZero(mCompra.getNo_gravado()))
        {
            mLinearMontoNoGravado.setVisibility(View.VISIBLE);
            mTxtMontoNoGravado.setText(StringHelper.formatAmount(mCompra.getNo_gravado()));
        }
        else
        {
            mLinearMontoNoGravado.setVisibility(View.GONE);
        }

        mTxtMontoIva.setText(StringHelper.formatAmount(mCompra.getIva()));

        //VERIFICO SI TIENE PERCEPCION DE IVA
        if (!StringHelper.isEmpty(mCompra.getIva2()) && !StringHelper.isDoubleZero(mCompra.getIva2()))
        {
            mLinearIvaPercepcion.setVisibility(View.VISIBLE);
            mTxtMontoIvaPercepcion.setText(StringHelper.formatAmount(mCompra.getIva2()));
        }
        else
        {
            mLinearIvaPercepcion.setVisibility(View.GONE);
        }
        //VERIFICO SI TIENE RETENCION IIBB SI ES ASI SE LA MUESTRO SINO, NO
        if (!StringHelper.isEmpty(mCompra.getIibb()) && !StringHelper.isDoubleZero(mCompra.getIibb()))
        {
            mLinearRetencionIIBB.setVisibility(View.VISIBLE);
            mTxtMontoRetencionIbb.setText(StringHelper.formatAmount(mCompra.getIibb()));
        }
        else
        {
            mLinearRetencionIIBB.setVisibility(View.GONE);
        }

        mTxtMontoTotal.setText(StringHelper.formatAmount(mCompra.getTotal()));

        //SI TIENE PERMISO DE ABM DE COMPRAS SE MUESTRA EL LAPICITO EDITAR
        final String editCompras = UserController.getInstance().getUserPermission().getCompras_abm();
        if (!StringHelper.isEmpty(editCompras) && editCompras.compareTo("1") == 0)
        {
            mImgEdit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a multipart form with the user, the fixed system name, the stored hash and database,
     * and compra_id, then enqueues it asynchronously. The callbacks run on an OkHttp thread, which
     * is why UI work inside them goes through runOnUiThread.
     */
    public void sendPurchase()
    {
        try
        {
            // Made non-cancelable so the dialog stays up until a callback dismisses it.
            mLoading = ProgressDialog.show(this, getString(R.string.uploading_invoice), getString(R.string.aguarde, ""), true, true);
            mLoading.setCancelable(false);
            final MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("usuario", UserController.getInstance().getUser().usuario)
                .addFormDataPart("sistema", "ventas")
                .addFormDataPart("hash", StorageHelper.getInstance().getPreferences("KEY_HASH"))
                .addFormDataPart("database", StorageHelper.getInstance().getPreferences("database"))
                .addFormDataPart("compra_id", mCompra.getId());

            // The PDF is sent only when a file was prepared: a base64 flag of "1" plus the file
            // content encoded as a base64 text field instead of a file part.
            if (mFile != null && !StringHelper.isEmpty(mFile.getName()))
            {
                builder.addFormDataPart("base64", "1");
                builder.addFormDataPart("compra_pdf", ResourcesHelper.uriToBase64(Uri.fromFile(mFile), getContentResolver(), false));
            }

            final MultipartBody requestBody = builder.build();

            final Request request = new Request.Builder().url(Service.getWSApi() + Service.WS_COMPRA_MODIFICAR).post(requestBody).build();

            final OkHttpClient client = new OkHttpClient();
            //CONFIGURO EL CALL BACK PARA ATENDER LA RESPUESTA
            final Callback serviceCallback = new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    onSendPurchaseFailed();
                }

                @Override
                public void onResponse(Call call, Response response)
                {
                    // Logs the message of every response, successful or not.
                    Log.e("ERROR", "onResponse: " + response.message());

                    mLoading.dismiss();
                    //SI SE COMPLETO SIN ERRORES, PROCESO
                    if (response.code() == 200)
                    {
                        try
                        {
                            if (response.body() != null)
                            {
                                // peekBody reads up to 1,000,000 bytes without consuming the
                                // response body.
                                final String body = response.peekBody(1000000L).string();
                                //VALIDO QUE EL VALOR NO SEA NULL POR PROBULEMAS
                                if (!StringHelper.isEmpty(body))
                                {
                                    //CONVIERTO LA RESPUESTA AL OBJETO ESPERADO
                                    final CompraNuevaResponse compraRegistrada = new Gson().fromJson(body, CompraNuevaResponse.class);

                                    //SI NO HUBO NINGUN ERROR, MUESTRO EL DIALOG MENSAJE
                                    if (compraRegistrada != null && !StringHelper.isEmpty(compraRegistrada.getCompra_registrada()) && compraRegistrada.getCompra_registrada().compareTo("1") == 0)
                                    {
                                        runOnUiThread(() -> {
                                            DialogHelper.showTopToast(InvoiceDetailActivity.this, getString(R.string.purchase_ok), AlertType.SuccessType.getValue());

                                        });
                                        mLoading.dismiss();

                                        finish();
                                    }
                                    else
                                    {
                                        runOnUiThread(() -> {
                                            // The message shown falls back in order: first error
                                            // entry, then compra_descripcion, then the generic
                                            // not-completed string.
                                            String descripcion = compraRegistrada.getError()[0];

                                            if (StringHelper.isEmpty(descripcion))
                                            {
                                                descripcion = compraRegistrada.getCompra_descripcion();
                                            }

                                            if (StringHelper.isEmpty(descripcion))
                                            {
                                                descripcion = getString(R.string.process_no_complete);
                                            }

                                            DialogHelper.showTopToast(InvoiceDetailActivity.this, descripcion, AlertType.ErrorType.getValue());
                                        });
                                    }
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            onSendPurchaseFailed();
                        }
                    }
                    else
                    {
                        runOnUiThread(() -> DialogHelper.reintentar(InvoiceDetailActivity.this, view -> {
                            sendPurchase();
                        }));
                    }
                }
            };

            client.newCall(request).enqueue(serviceCallback);

        }
        catch (Exception exception)
        {
            this.onSendPurchaseFailed();
        }
    }

    /**
     * May be called from the OkHttp thread, so it hops to the UI thread. It dismisses the dialog
     * if one exists and offers a retry that re-runs sendPurchase.
     */
    private void onSendPurchaseFailed()
    {
        runOnUiThread(() -> {

            if (mLoading != null)
            {
                mLoading.dismiss();
            }

            DialogHelper.reintentar(InvoiceDetailActivity.this, view -> {
                sendPurchase();
            });
        });
    }

    /**
     * Maps a CUIT string to a company name from the config. Each company's numeric CUIT is turned
     * into a string and compared exactly, e.g. input "30712345678" matches 30712345678 and returns
     * its name. The input is returned unchanged when it is empty, the list is null or empty, or
     * nothing matches; input with dashes or leading zeros therefore never matches. Entries with
     * CUIT zero or below are skipped.
     */
    private String getEmpresaByCuit(String cuit)
    {
        String empresaValue = cuit;
        final ConfigResponse config = UserController.getInstance().getConfig();
        final List<Empresa> empresas = config.getEmpresas();

        if (!StringHelper.isEmpty(cuit) && empresas != null && empresas.size() != 0)
        {
            for (Empresa empresa : empresas)
            {
                if (empresa != null && empresa.getCuit() > 0)
                {
                    String cuitEmpresa = String.valueOf(empresa.getCuit());
                    if (cuitEmpresa.compareTo(cuit) == 0)
                    {
                        empresaValue = empresa.getNombre();
                        break;
                    }
                }
            }
        }
        return empresaValue;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Three independent checks rather than else-if, so an edit result can trigger both the first
     * and the third block.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        //SI VUELVE CON RESULTADO OK, SE ACTUALIZA LA COMPRA
        if (requestCode == Constantes.REQUEST_INVOICE_EDIT && resultCode == RESULT_OK)
        {
            final Compra paymentDetailBack = data.getParcelableExtra("KEY_PAYMENT");
            if (paymentDetailBack != null)
            {
                mCompra = paymentDetailBack;
                this.showDetails();
            }
        }



        // PDF picks and REQUEST_CODE results share this path.
        if ((requestCode == Constantes.ACTION_OPEN_PDF || requestCode == Constantes.REQUEST_CODE) && resultCode == RESULT_OK)
        {
            try
            {
                //SI VIENE UNA IMAGEN LA TRANSFORMO A PDF
                if (mCurrentBitmap != null)
                {
                    mFile = ResourcesHelper.createPdfFromImage(getApplicationContext(), ResourcesHelper.scaleDown(mCurrentBitmap, 512.0F, false));
                }
                else
                { //SI SOLO VINO EL PDF LO GENERO
                    mFile = ResourcesHelper.copyFile(this, getContentResolver().openInputStream(data.getData()), "factura", ".pdf");
                }

                //SI SE GENERO EL PDF, LO ENVIO A LA API
                if (mFile != null)
                {
                    this.sendPurchase();
                }
            }
            catch(Exception e)
            {
                // Any failure while producing the file shows an error toast, and no upload is
                // attempted.
                runOnUiThread(() -> DialogHelper.showTopToast(InvoiceDetailActivity.this, getString(R.string.no_load_pdf), AlertType.ErrorType.getValue()));
            }
        }

        // Runs for any result code as long as data is present, so a non-OK return from the edit
        // screen that carries KEY_INVOICE_DETAIL still refreshes the record.
        if (requestCode == Constantes.REQUEST_INVOICE_EDIT && data != null)
        {
            final Compra paymentDetailBack = data.getParcelableExtra("KEY_INVOICE_DETAIL");
            if (paymentDetailBack != null)
            {
                mCompra = paymentDetailBack;
                this.showDetails();
            }
        }
    }


    /**
     * The cache key is built from the purchase id. The download task stores under this key and the
     * fullscreen button passes it, so all three must stay identical. On a cache miss it hides the
     * upload area and starts a download with a timestamped file name and the "NO" flag, so the
     * result is shown inline.
     */
    private void showVoucher()
    {
        final String prefixPdf = "PREFIX_PDF_INVOICEDETAILANDEDIT_" + mCompra.getId();

        //SE CARGA EL ARCHIVO DESDE EL STORAGE
        final File fileTmp = this.getPdfFileFromMemory(prefixPdf);

        //SI HUBO ARCHIVO, SE MUESTRA
        if (fileTmp != null)
        {
            //SE CARGA DESDE EL ARCHIVO LOCAL
            this.showPdfFromFile(fileTmp);
        }
        else
        {
            mRelativeUploadPdf.setVisibility(View.GONE);

            //SE CARGA DESDE URL
            mPdfURL = Constantes.PDF_URL + mCompra.getPdf();
            new RetrivePDFfromUrl().execute(mPdfURL, "compra_" + System.currentTimeMillis(), "NO");
        }
    }

    private void showEmptyVoucher()
    {
        mRelativePDF.setVisibility(View.GONE);

        mRelativeNoPDF.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the no-PDF panel for the viewer and hides the loading spinner.
     */
    private void showPdfFromFile(File file)
    {
        mPdfViewer.fromFile(file);
        mPdfViewer.show();
        mPdfViewer.setVisibility(View.VISIBLE);
        mFabFullscreen.setVisibility(View.VISIBLE);
        mProgressLoader.setVisibility(View.GONE);
        mRelativeNoPDF.setVisibility(View.GONE);
        mRelativePDF.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the spinner and shows the fullscreen button; any exception is swallowed, so a failure
     * here leaves the spinner as it was.
     */
    private void loadComplete()
    {
        try
        {
            runOnUiThread(() -> {
                mProgressLoader.setVisibility(TextView.GONE);
                mFabFullscreen.setVisibility(View.VISIBLE);
            });
        }
        catch (Exception exception)
        {

        }
    }

    @Override
    public void onClick(View v)
    {
        // One bundle is shared by the cases that need one. The fullscreen case passes the cache
        // key rather than the file, so the next screen reads the PDF from the in-memory map.
        final Bundle bundle = new Bundle();
        switch (v.getId())
        {
            case R.id.fabFullscreen:
                bundle.putString("PREFIX_PDF_KEY", "PREFIX_PDF_INVOICEDETAILANDEDIT_" + mCompra.getId());
                IntentHelper.goToFullScreenPDFFromMemory(this, bundle);
                break;

            case R.id.btnUploadPDF:
                this.loadPDF();
                break;

            case R.id.btnUploadImage:
                this.loadImage();
                break;

            case R.id.btnTakePhotoPdf:
                // Clears mCloseSuper before the camera flow starts.
                mCloseSuper = false;
                this.takePhoto();
                break;

            case R.id.imgEdit:
                bundle.putParcelable("KEY_INVOICE_DETAIL", mCompra);
                IntentHelper.goToInvoiceEditWithParams(this, bundle);
                break;

            default:
                break;
        }
    }

    /**
     * With a purchase loaded, it returns it under KEY_PURCHASE with RESULT_OK, so the caller sees
     * any edits made here; otherwise it uses the default back behaviour.
     */
    @Override
    public void onBackPressed()
    {
        //SI TENGO UNA COMPRA SE ACCTUALIZA
        if (mCompra != null)
        {
            Intent returnIntent = new Intent();
            final Bundle bundle = new Bundle();
            bundle.putParcelable("KEY_PURCHASE", mCompra);
            returnIntent.putExtras(bundle);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
        else
        {
            super.onBackPressed();
        }
    }

    //DESCARGA EL PDF DE LA URL Y LO MUESTRA
    class RetrivePDFfromUrl extends AsyncTask<String, Void, File>
    {
        @Override
        protected File doInBackground(String... params)
        {
            String filenameTmp = params[0];
            //SI TIENE SIGNO = SE LIMPIA
            if (filenameTmp.contains("="))
            {
                String[] parts = filenameTmp.split("\\=");
                filenameTmp = parts[parts.length - 1];
            }

            final String fileName = params[1] + ".pdf";

            String fullScreen = "NO";

            if (params.length > 2)
            {
                fullScreen = params[2];
            }

            // The file is created in the app's external files directory. A createNewFile failure
            // is only logged, and the download is still attempted.
            final File file = new File(getExternalFilesDir(null), fileName);

            try
            {
                file.createNewFile();
            }
            catch (Exception e)
            {
                Log.e("ERROR", e.getMessage());
            }

            FileDownloader.downloadFile(filenameTmp, file, mTxtProgressPercent, InvoiceDetailActivity.this);

            // Overwrites mFile with the downloaded file, which is also the file a later
            // sendPurchase would attach.
            mFile = file;

            // In "SI" mode the file is returned so onPostExecute opens it in FullWebViewActivity.
            // Otherwise null is returned and the file is shown inline.
            if (fullScreen.compareTo("SI") == 0)
            {
                runOnUiThread(() -> {
                    loadComplete();
                });
                return file;
            }

            runOnUiThread(() -> {
                loadComplete();
                // A zero-length file is treated as no PDF and shows the empty panel. A non-empty
                // file is cached under the purchase's key so the next showVoucher skips the
                // download.
                if (mFile.length() > 0)
                {
                    final String prefixPdf = "PREFIX_PDF_INVOICEDETAILANDEDIT_" + mCompra.getId();
                    //SE GUARDA EL ARCHIVO EN MEMORIA PARA USARLO LUEGO CON MENOR DEMORA
                    AppController.getInstance().getmRepoDocList().put(prefixPdf, mFile);
                    showPdfFromFile(mFile);
                }
                else
                {
                    showEmptyVoucher();
                }
            });

            return null;
        }

        /**
         * Runs on the UI thread and acts only on a non-null result, which happens only in "SI"
         * mode.
         */
        @Override
        protected void onPostExecute(File result)
        {
            if (result != null)
            {
                final Intent activity = new Intent(InvoiceDetailActivity.this, FullWebViewActivity.class);
                activity.putExtra("KEY_FILE_URI", Uri.fromFile(result));
                startActivity(activity);
            }
        }
    }


}
