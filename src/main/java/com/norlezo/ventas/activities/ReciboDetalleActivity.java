/*
 * Shows one receipt passed in the launching intent: it fills the date, number, client, seller,
 * total and payment rows, and reveals the edit icon for permitted users, then displays the receipt
 * PDF. The PDF is taken from the app's in-memory document repository under
 * "PREFIX_PDF_RECIBODETALLE_" plus the receipt id. If it is not there, an AsyncTask downloads it
 * from a URL, and when that file is empty it is requested from the payment API, saved under
 * Downloads and stored in the same repository. The saved path is kept in pdfPath, so the download
 * menu can reuse it without another request. Editing goes out to another screen and comes back
 * through onActivityResult, which replaces the receipt and forces a fresh PDF; pressing back
 * returns the current receipt as the result.
 */
package com.norlezo.ventas.activities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.pdfview.PDFView;
import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.ContactosEmailResponse;
import com.norlezo.ventas.application.AppController;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.PermissionsHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.interfaces.PdfDownloadInterface;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Recibo;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.utils.FileDownloader;
import com.norlezo.ventas.view.PopupSendEmail;

import java.io.File;
import java.io.IOException;

public class ReciboDetalleActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTxtFecha,mTxtNumeroRecibo,mTxtNombreCliente,mTxtMontoTotal,mTxtProgressPercent;
    private TextView mTxtPagoEfectivo,mTxtPagoCheque,mTxtPagoDolar,mTxtVendedorNombre,mTxtListaCheques;
    private LinearLayout mLinearPagoEfectivo,mLinearPagoCheque,mLinearPagoDolar;
    /**
     * Receipt being shown; set from the intent in onCreate and replaced after a successful edit.
     */
    private Recibo mRecibo;
    private PDFView mPdfViewer;
    private FloatingActionButton mFabFullscreen;
    private RelativeLayout mSuperRelative;
    private ProgressBar mProgressLoader;
    /**
     * Last file written by DownloadFile; read on the UI thread right after the background download
     * to decide between showing it and the API fallback.
     */
    private File mFile;
    private String mHtml;
    private FrameLayout mFrameNoPdf;
    /**
     * Path of the PDF saved from the API; when non-null, downloadFile hands it straight to its
     * listener instead of requesting again, and showVoucher clears it whenever a fresh PDF is
     * needed.
     */
    private String pdfPath;
    private ImageView mImgEdit;
    /**
     * Set only after an edit comes back, so showVoucher skips the stale cached PDF and downloads
     * again.
     */
    private boolean mWasEdited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recibo_detalle);

        setupNavigationDrawer();

        mPdfViewer = (PDFView) findViewById(R.id.pdfViewer);

        mTxtFecha = (TextView) findViewById(R.id.txtFecha);
        mTxtNumeroRecibo = (TextView) findViewById(R.id.txtNumeroRecibo);
        mTxtNombreCliente = (TextView) findViewById(R.id.txtNombreCliente);
        mTxtMontoTotal = (TextView) findViewById(R.id.txtMontoTotal);
        mTxtPagoEfectivo = (TextView) findViewById(R.id.txtPagoEfectivo);
        mTxtPagoCheque = (TextView) findViewById(R.id.txtPagoCheque);
        mTxtPagoDolar = (TextView) findViewById(R.id.txtPagoDolar);
        mLinearPagoEfectivo = (LinearLayout) findViewById(R.id.linear_pago_efectivo);
        mLinearPagoCheque = (LinearLayout) findViewById(R.id.linear_pago_cheque);
        mLinearPagoDolar = (LinearLayout) findViewById(R.id.linear_pago_dolar);
        mTxtVendedorNombre = (TextView) findViewById(R.id.txtVendedorNombre);

        mSuperRelative = (RelativeLayout) findViewById(R.id.relativeContainer);
        mProgressLoader = (ProgressBar) findViewById(R.id.progressLoader);
        mFabFullscreen = (FloatingActionButton) findViewById(R.id.fabFullscreen);
        mTxtProgressPercent = (TextView) findViewById(R.id.txtProgressPercent);
        mFrameNoPdf = (FrameLayout) findViewById(R.id.frame_no_pdf);
        mTxtListaCheques = (TextView) findViewById(R.id.txtListaCheques);

        mImgEdit= (ImageView) findViewById(R.id.imgEdit);
        mImgEdit.setOnClickListener(this);

        mFabFullscreen.setOnClickListener(this);

        Intent b = getIntent();
        // Without a "KEY_RECEIPT" extra nothing is filled in and the views keep their layout
        // defaults.
        if ((mRecibo = b.getParcelableExtra("KEY_RECEIPT")) != null) {
            showDetails();
        }
    }

    private void showDetails() {
        mTxtFecha.setText(StringHelper.getValue(mRecibo.getFecha()));
        // The formatted number and year are shown first and then overridden by the voucher text
        // when it is present.
        mTxtNumeroRecibo.setText(StringHelper.formatReceiptNumber(mRecibo.getNumero(), mRecibo.getAnio()));

        if (!StringHelper.isEmpty(mRecibo.getComprobante())) {
            mTxtNumeroRecibo.setText(mRecibo.getComprobante());
        }

        // Both client fields may be set; getCliente is applied second, so it wins over
        // getCliente_nombre.
        if (!StringHelper.isEmpty(mRecibo.getCliente_nombre())) {
            mTxtNombreCliente.setText(StringHelper.getValue(StringHelper.unescapeHtml(mRecibo.getCliente_nombre().trim())));
        }

        if (!StringHelper.isEmpty(mRecibo.getCliente())) {
            mTxtNombreCliente.setText(StringHelper.getValue(StringHelper.unescapeHtml(mRecibo.getCliente().trim())));
        }

        // Likewise getUsuario_nombre, applied second, takes precedence over getVendedor_nombre.
        if (!StringHelper.isEmpty(mRecibo.getVendedor_nombre())) {
            mTxtVendedorNombre.setText(mRecibo.getVendedor_nombre());
        }

        if (!StringHelper.isEmpty(mRecibo.getUsuario_nombre())) {
            mTxtVendedorNombre.setText(mRecibo.getUsuario_nombre());
        }

        mTxtMontoTotal.setText(StringHelper.formatAmount(mRecibo.getTotal()));

        mTxtListaCheques.setText(mRecibo.getCheques_listado());
        try {
            // Amounts use dots for thousands and a comma for decimals, so dots are dropped and the
            // comma becomes a point: "1.234,50" becomes "1234,50", then "1234.50", then 1234.5. A
            // null or unparsable value throws, the exception is ignored, and the cash row keeps
            // its current visibility.
            Double efectivo = Double.valueOf(mRecibo.getEfectivo().replace(".", "").replace(",", "."));
            if (1.0 * efectivo > 0) {
                mLinearPagoEfectivo.setVisibility(View.VISIBLE);
                mTxtPagoEfectivo.setText(StringHelper.formatAmount(mRecibo.getEfectivo()));
            }
        } catch (Exception e) {
        }

        try {
            // Same conversion as for cash; the cheque row is only revealed for a positive parsed
            // amount.
            Double cheque_monto = Double.valueOf(mRecibo.getCheques_monto().replace(".", "").replace(",", "."));
            if (1.0 * cheque_monto > 0) {
                mLinearPagoCheque.setVisibility(View.VISIBLE);
                mTxtPagoCheque.setText(StringHelper.formatAmount(mRecibo.getCheques_monto()));
            }
        } catch (Exception e) {
        }

        // Unlike cash and cheques, the dollar row is shown whatever the amount.
        mLinearPagoDolar.setVisibility(View.VISIBLE);
        mTxtPagoDolar.setText(StringHelper.formatAmount(mRecibo.getDolares()));

        // Editing is allowed when the user's "facturas_abm" permission is exactly "1", or when the
        // receipt's seller or user matches the logged-in user's name after trimming and
        // upper-casing, so " ana" matches "ANA".
        String facturas_abm= UserController.getInstance().getUserPermission().getFacturas_abm();
        if( (!StringHelper.isEmpty(facturas_abm) && facturas_abm.compareTo("1")==0) ||
                (!StringHelper.isEmpty(mRecibo.getVendedor()) && mRecibo.getVendedor().trim().toUpperCase().compareTo(mUser.usuario.trim().toUpperCase())==0) ||
                (!StringHelper.isEmpty(mRecibo.getUsuario()) && mRecibo.getUsuario().trim().toUpperCase().compareTo(mUser.usuario.trim().toUpperCase())==0)
        ) {
            mImgEdit.setVisibility(View.VISIBLE);
        }
        showVoucher();
    }

    private void showVoucher(){
        // Repository key under which the PDF of this receipt is cached; the same key is used when
        // storing and when opening full screen.
        String folder = "PREFIX_PDF_RECIBODETALLE_" + mRecibo.getId();
        File file = getPdfFileFromMemory(folder);

        // A cached file is reused only while the receipt is unedited; otherwise pdfPath is cleared
        // so downloadFile cannot hand back the PDF saved before the edit.
        if (file != null && !mWasEdited){
            showPdfFromFile(file);
        }else{
            pdfPath = null;
            showPdf();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pedido_detalle, menu);
        return true;
    }

    private void showPdf() {
        // "NO" makes DownloadFile show the PDF inline rather than return it for
        // FullWebViewActivity.
        String make_pdf = "NO";

        // The target name gets the current time in milliseconds, so each download writes a new
        // file.
        new DownloadFile().execute(Constantes.PDF_URL + mRecibo.getPdf(),
                "gasto_" + System.currentTimeMillis(), make_pdf);
    }

    /**
     * Fallback used when the URL download produced an empty file: fetches the PDF bytes through
     * the payment API via downloadFile.
     */
    private void getPDFfromApi(){
        showProgressPdf();
        downloadFile(new PdfDownloadInterface() {
            @Override
            public void onSuccess(final String filePath) {
                File file= new File(filePath);
                // A zero-length result is treated as "no PDF" and shows the message frame instead
                // of the viewer.
                if (file.length() > 0) {
                    // Caching here lets showVoucher and the full-screen button find the file by
                    // key later.
                    AppController.getInstance().getmRepoDocList().put("PREFIX_PDF_RECIBODETALLE_" + mRecibo.getId(), file);
                    showPdfFromFile(file);
                } else {
                    mProgressLoader.setVisibility(View.GONE);
                    showNoPdfFrame();
                }
            }

            @Override
            public void onError() {
                Log.e("onError showPDF", "Error");
            }
        }, mUser, String.valueOf(mRecibo.getId()));
    }


    private void showPdfFromFile(File file) {
        mPdfViewer.fromFile(file);
        mPdfViewer.setVisibility(View.VISIBLE);
        mFrameNoPdf.setVisibility(View.GONE);
        mFabFullscreen.setVisibility(View.VISIBLE);
        mProgressLoader.setVisibility(View.GONE);
        mPdfViewer.show();
    }

    /**
     * Delivers a PDF path to the listener, either the one already saved in pdfPath or a new one
     * written from the API response; listener calls always happen on the UI thread when the
     * request is made.
     */
    public void downloadFile(final PdfDownloadInterface listener, User mUser, final String pedidoId) {
        if(pdfPath!=null){
            // The cached path is returned without checking that the file still exists.
            listener.onSuccess(pdfPath);
            return;
        }
        // Without storage permission the permission is requested and the listener is never called,
        // so the caller's action has to be repeated after granting it.
        if(!PermissionsHelper.checkPermissionForExternalStorage()){
            mPermission.requestPermissionForExternalStorage(this);
        }else {

            showProgress();

            PaymentController.getInstance().onReciboPdf(mUser, String.valueOf(mRecibo.getId()), new SMResponse<byte[]>() {
                @Override
                public void onSuccess(final byte[] response, int statuscode) {
                    ReciboDetalleActivity.this.runOnUiThread(()-> {
                        hideProgress();
                        mProgressLoader.setVisibility(View.GONE);

                        File mainDir;
                        //para Android 10 o superior
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                            mainDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                        }else { //version inferiores
                            mainDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        }
                        try {
                            // The id is appended directly to "pedidos_pdf", so id 57 gives
                            // ".../pedidos_pdf57.pdf"; the path is stored before saving, so it
                            // stays set even if saving fails.
                            pdfPath = mainDir.getPath() + "/pedidos_pdf" + pedidoId + ".pdf";
                            ResourcesHelper.saveFile(response, pdfPath);
                            listener.onSuccess(pdfPath);
                        } catch (Exception e) {
                            listener.onError();
                        }
                    });

                }

                @Override
                public void onFailure(IOException e, int statuscode) {
                    ReciboDetalleActivity.this.runOnUiThread(()-> {
                        hideProgress();
                        mProgressLoader.setVisibility(View.GONE);
                        listener.onError();
                    });
                }
            });
        }
    }

    /**
     * Muestra el mensaje no_pdf y oculta el boton de pantalla completa.
     */
    private void showNoPdfFrame() {
        mFabFullscreen.setVisibility(View.GONE);
        mFrameNoPdf.setVisibility(View.VISIBLE);
        // The viewer stays visible together with the no-PDF frame; only the full-screen button is
        // hidden.
        mPdfViewer.setVisibility(View.VISIBLE);
        hideProgressPdf();
    }

    /**
     * Takes the URL, a base file name and an optional flag: "SI" returns the file so onPostExecute
     * opens it full screen, and any other value shows it inline or falls back to the API.
     */
    private class DownloadFile extends AsyncTask<String, Void, File> {

        @Override
        protected File doInBackground(String... strings) {
            String fileUrl = strings[0];
            // Si la URL trae parametros, se descarga el valor del ultimo
            if (fileUrl.contains("=")) {
                // Everything after the last "=" is used as the download address, so "a?f=b.pdf" is
                // reduced to "b.pdf".
                String urlArrayTMP[] = fileUrl.split("\\=");
                fileUrl = urlArrayTMP[urlArrayTMP.length - 1];
            }
            String fileName = strings[1] + ".pdf";
            String makePdf = (strings.length > 2 ? strings[2] : "NO");

            //Target file
            File file = new File(getExternalFilesDir(null), fileName);
            try {
                file.createNewFile();
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage());
            }

            FileDownloader.downloadFile(fileUrl, file, null, null);
            // Stored in the field so the UI-thread runnable below can read it after doInBackground
            // returns.
            mFile = file;

            // In "SI" mode the file is returned for onPostExecute to open; otherwise the viewer
            // work is posted to the UI thread and null is returned, so onPostExecute does nothing.
            if (makePdf.compareTo("SI") == 0) {
                mProgressLoader.setVisibility(View.GONE);
                ReciboDetalleActivity.this.runOnUiThread(() -> {
                    hideProgress();
                });

                return file;
            } else {
                ReciboDetalleActivity.this.runOnUiThread(() ->{
                    hideProgress();
                    // An empty file means the URL gave nothing usable, so the PDF is requested
                    // from the API instead.
                    if (mFile.length() > 0) {
                        AppController.getInstance().getmRepoDocList().put("PREFIX_PDF_RECIBODETALLE_" + mRecibo.getId(), mFile);
                        showPdfFromFile(mFile);
                    } else {
                        getPDFfromApi();
                    }
                });

                return null;
            }
        }

        @Override
        protected void onPostExecute(File pdf) {
            if (pdf != null) {
                Intent intent = new Intent(ReciboDetalleActivity.this, FullWebViewActivity.class);
                intent.putExtra("KEY_FILE_URI", Uri.fromFile(pdf));
                startActivity(intent);
            }
        }
    }

    /**
     * Posts to the UI thread so it can be called from network callbacks.
     */
    private void hideProgressPdf(){
        runOnUiThread(()->{
            mProgressLoader.setVisibility(View.GONE);
        });

    }

    /**
     * Hides the viewer and full-screen button while a PDF is being fetched; also posted to the UI
     * thread.
     */
    private void showProgressPdf(){
        runOnUiThread(()->{
            mFabFullscreen.setVisibility(View.GONE);
            mPdfViewer.setVisibility(View.GONE);
            mProgressLoader.setVisibility(View.VISIBLE);
        });

    }

    /**
     * Needs the client's CUIT to look up email contacts; without it an error toast is shown and
     * nothing is requested.
     */
    public void selectContactsToSendEmail() {
        if (mRecibo != null && !StringHelper.isEmpty(mRecibo.getCliente_cuit())) {
            showProgress();
            UserController.getInstance().onGetContactosEmail(UserController.getInstance().getUser(), mRecibo.getCliente_cuit(), true, new SMResponse<ContactosEmailResponse>() {
                @Override
                public void onSuccess(final ContactosEmailResponse response, int statuscode) {
                    ReciboDetalleActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            // A null response or an empty contact list both lead to the "no client
                            // contacts" message instead of the popup.
                            if (response != null && response.getContactos() != null && response.getContactos().size() > 0) {
                                final PopupSendEmail email = new PopupSendEmail(ReciboDetalleActivity.this, response.getContactos(), null, mRecibo);
                                email.show();
                                // The layout is set after show so the popup spans the screen
                                // width.
                                email.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                            } else {
                                DialogHelper.showOkMessage(ReciboDetalleActivity.this, getString(R.string.error_no_client_contacts));
                            }
                        }
                    });
                }

                @Override
                public void onFailure(IOException e, int statuscode) {
                    ReciboDetalleActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();

                            // The retry action calls this method again, repeating the CUIT check
                            // and the request.
                            DialogHelper.reintentar(ReciboDetalleActivity.this, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    selectContactsToSendEmail();
                                }
                            });
                        }
                    });

                }
            });
        } else {
            DialogHelper.showTopToast(ReciboDetalleActivity.this, (getString(R.string.error_no_client_cuit)), AlertType.ErrorType.getValue());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only a RESULT_OK with a non-null edited receipt refreshes the screen; other results
            // leave the current receipt in place.
            case Constantes.REQUEST_EDICION_RECIBO:
                if (resultCode == RESULT_OK) {
                    Recibo receipt = data.getParcelableExtra("EDITED_RECEIPT");
                    if (receipt != null){
                        mRecibo = receipt;
                        // Must be set before showDetails, because showVoucher reads it to bypass
                        // the cached PDF.
                        mWasEdited = true;
                        showDetails();
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.fabFullscreen:
                Bundle b = new Bundle();
                // The full-screen viewer receives the repository key rather than the file, so it
                // only works once the PDF has been cached.
                b.putString("PREFIX_PDF_KEY", "PREFIX_PDF_RECIBODETALLE_"+mRecibo.getId());

                IntentHelper.goToFullScreenPDFFromMemory(ReciboDetalleActivity.this, b);
                break;
            case R.id.imgEdit:
                Bundle bundle= new Bundle();
                // The edit screen receives the current receipt under the same key onCreate reads.
                bundle.putParcelable("KEY_RECEIPT", mRecibo);
                IntentHelper.goToReciboEdicion(this, bundle);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.nav_download:
                // Public Downloads folder, used only by the snackbar's "open" action.
                File direct = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                // The receipt's PDF (the one shown, or fetched again) goes into the system's Downloads list.
                downloadFile(new PdfDownloadInterface() {
                    @Override
                    public void onSuccess(String filePath) {
                        ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).addCompletedDownload("Recibo_" + mRecibo.getNumero(), "Recibo",
                                false, "application/pdf", filePath, new File(filePath).length(), true);
                        Snackbar.make(findViewById(R.id.coordinator), R.string.download_pedido, Snackbar.LENGTH_SHORT)
                                .setAction(R.string.abrir, view -> IntentHelper.goToDownloadsFolder(direct.getPath(), ReciboDetalleActivity.this)).show();
                    }

                    @Override
                    public void onError() {
                    }
                }, mUser, String.valueOf(mRecibo.getId()));
                break;

            case R.id.nav_send_client:
                selectContactsToSendEmail();
                break;
        }

        return true;
    }

    /**
     * Vuelve a la pantalla anterior. Si hay un recibo cargado, lo devuelve como resultado.
     */
    @Override
    public void onBackPressed(){
        if (mRecibo != null){
            Intent intent = new Intent();
            Bundle bundle= new Bundle();

            // Uses the same key this activity reads from the edit screen, so the caller gets the
            // receipt including any edit made here.
            bundle.putParcelable("EDITED_RECEIPT", mRecibo);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }else{
            super.onBackPressed();
        }
    }
}
