/*
 * Shows one delivery note (Remito) passed in the launching intent, loads its order to decide
 * whether the edit icon may appear, and shows its PDF either from an in-memory cache or after
 * downloading it. onCreate binds views and reads extras, then showDetails fills the fields, starts
 * the order request and either shows the PDF or the no-PDF frame. The isLoading flag covers the
 * time a PDF is being fetched; it hides the edit icon and blocks back navigation. Both the order
 * callback and the PDF display call checkIfShouldShowEdit, so the icon can appear whichever of the
 * two finishes last. Results from the edit screen come back through onActivityResult, which swaps
 * in the returned Remito and runs showDetails again.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.pdfview.PDFView;
import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.PedidoDetalleResponse;
import com.norlezo.ventas.application.AppController;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.entity.Remito;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.utils.FileDownloader;

import java.io.File;
import java.io.IOException;

public class RemitoDetalleActivity extends BaseActivity implements View.OnClickListener {

    private Remito mRemito;
    private Pedido mOrder;
    private Cliente mCliente;
    private String mOrderId, mFrom;
    private String mRemitoId;
    private ProgressBar mProgressEdit, mProgressLoader;
    private FloatingActionButton mFabFullscreen;
    private TextView mTxtComprobante, mTxtFechaEmision, mTxtCliente, mTxtCuit, mTxtMonto, mTxtOrderId, mTxtProgressPercent, mTxtGeneradoPor;
    private ImageView mImgEdit;
    private FrameLayout mFrameNoPdf;
    private PDFView mPdfViewer;
    private File mPdf;
    /**
     * Read from a stored boolean preference; when true, a back press also opens the documents list
     * through goToDocuments(true) before this screen finishes with its result.
     */
    private boolean canReturnToDetails;
    private RelativeLayout mRelativePDF;
    /**
     * True from the start of showVoucher until the PDF is shown or the download ends without a
     * file; while true, back presses are ignored and the edit icon stays hidden.
     */
    private boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remito_detail);
        setupNavigationDrawer();

        mTxtCliente = findViewById(R.id.txtCliente);
        mTxtCuit = findViewById(R.id.txtCuit);
        mTxtFechaEmision = findViewById(R.id.txtFechaEmision);
        mTxtComprobante = findViewById(R.id.txtComprobante);
        mTxtMonto = findViewById(R.id.txtMonto);
        mTxtOrderId = findViewById(R.id.txtOrderId);
        mPdfViewer = findViewById(R.id.pdfViewer);
        mImgEdit = findViewById(R.id.imgEdit);
        mFabFullscreen = findViewById(R.id.fabFullscreen);
        mTxtGeneradoPor = findViewById(R.id.txtGeneradoPor);
        mProgressLoader = findViewById(R.id.progressLoader);
        mFrameNoPdf = findViewById(R.id.frame_no_pdf);
        mProgressEdit = findViewById(R.id.progressEdit);
        mTxtProgressPercent = findViewById(R.id.txtProgressPercent);
        mRelativePDF = findViewById(R.id.relativePDF);

        mTxtOrderId.setOnClickListener(this);
        mFabFullscreen.setOnClickListener(this);
        mImgEdit.setOnClickListener(this);

        // A non-empty KEY_CAM_SCANNER_FROM makes checkIfShouldRedirect open the edit screen at
        // once; without KEY_REMITO no fields are filled and no request is made.
        mRemito = getIntent().getParcelableExtra("KEY_REMITO");
        mOrderId = getIntent().getStringExtra("KEY_PEDIDO_ID");
        mFrom = getIntent().getStringExtra("KEY_CAM_SCANNER_FROM");
        canReturnToDetails = StorageHelper.getInstance().getBoolPreferences("KEY_PEDIDO_DETALLE");

        if(mRemito != null) showDetails();

    }

    private void showDetails() {
        // An order id given in the intent wins; the Remito's own pedido value is used only when
        // the intent had none.
        if(mOrderId == null && !StringHelper.isEmpty(mRemito.getPedido())) {
            mOrderId = mRemito.getPedido();
        }

        // The request is asynchronous: mOrder is set later in the callback, and the null this call
        // returns is ignored.
        getPedido(mOrderId);

        // When the Remito has no CUIT, its cliente value is formatted as a CUIT instead.
        if(!StringHelper.isEmpty(mRemito.getCuit())) {
            mTxtCuit.setText(StringHelper.getCuitFormat(mRemito.getCuit()));
        } else {
            mTxtCuit.setText(StringHelper.getCuitFormat(mRemito.getCliente()));
        }

        // The client lookup uses the text just displayed with every dash removed, so it matches on
        // digits only.
        if(!StringHelper.isEmpty(mTxtCuit.getText().toString())) {
            mCliente = getClienteByCuit(mTxtCuit.getText().toString().replace("-", ""));
        }

        if(mCliente != null) {
            mTxtCliente.setText(mCliente.getRazon_social());
        }
        mTxtFechaEmision.setText(mRemito.getFecha());

        if(!StringHelper.isEmpty(mRemito.getComprobante())) {
            mTxtComprobante.setText(mRemito.getComprobante());
        } else {
            // With no ready-made voucher string, one is built from its parts, e.g. punto_venta 3,
            // tipo R and numero 120 give "3-R-120".
            mTxtComprobante.setText(mRemito.getPunto_venta() + "-" + mRemito.getTipo_comprobante() + "-" + mRemito.getNumero_comprobante());
        }

        mTxtMonto.setText(StringHelper.applyAmountFormat(mRemito.getMonto()));
        mTxtOrderId.setText(mRemito.getPedido());

        mTxtGeneradoPor.setText(getUsuarioNombreCompleto(mRemito.getUsuario()).toUpperCase());

        mRemitoId = String.valueOf(mRemito.getId());


        // An id of 0 counts as unset, and the remito_id string is used as the key for the PDF
        // cache instead.
        if (StringHelper.isEmpty(mRemitoId) || mRemitoId.compareTo("0") == 0) {
            mRemitoId = mRemito.getRemito_id();
        }


        // isLoading must be set before showVoucher so the flag is already up if the download path
        // is taken.
        if(!StringHelper.isEmpty(mRemito.getPdf())){
            isLoading = true;
            showVoucher();
        } else {
            showNoPdfFrame();
        }

        // Runs after every showDetails, but mFrom is cleared on the first redirect, so returning
        // from the edit screen does not redirect again.
        checkIfShouldRedirect();
    }

    private void showVoucher() {
        // This key must match the one DownloadFile stores the file under and the one the
        // fullscreen button passes on.
        File file = getPdfFileFromMemory("PREFIX_PDF_REMITODETALLEANDEDIT_" + mRemitoId);

        if (file != null) {
            showPdfFromFile(file);
            return;
        }

        showPdf();
    }

    private void showPdfFromFile(File file) {
        mPdfViewer.fromFile(file);
        mPdfViewer.show();
        mPdfViewer.setVisibility(View.VISIBLE);
        mFabFullscreen.setVisibility(View.VISIBLE);
        hideProgressPdf();
        // Clearing the flag before checkIfShouldShowEdit lets the icon appear if the order has
        // already arrived.
        isLoading = false;
        checkIfShouldShowEdit();
    }


    private void showPdf() {
        DownloadFile downloadFile = new DownloadFile();

        // Parameters I send to my doInBackground

        String PDF_URL = Constantes.PDF_URL + mRemito.getPdf();
        // The timestamp gives each download its own file name.
        String PDF_NAME = "remito_" + System.currentTimeMillis();
        // Only two parameters are passed, so doInBackground takes the "NO" branch and shows the
        // PDF inline.
        downloadFile.execute(PDF_URL, PDF_NAME);
    }

    private void checkIfShouldRedirect() {
        if(!StringHelper.isEmpty(mFrom) && mRemito != null) {
            mFrom = Constantes.EMPTY;
            // All original extras, including KEY_REMITO, are forwarded to the edit screen.
            Bundle extras = getIntent().getExtras();
            IntentHelper.goToRemitoEdicionWithResult(this, extras);
        }
    }

    private void showNoPdfFrame() {
        mFabFullscreen.setVisibility(View.GONE);
        mFrameNoPdf.setVisibility(View.VISIBLE);
        hideProgressPdf();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_pedido_detalle, menu);

        return true;
    }

    /**
     * Always returns null; the order is delivered only through the callback into mOrder. On
     * failure a retry dialog calls this again with the same id.
     */
    public Pedido getPedido(final String orderId) {
        SMResponse<PedidoDetalleResponse> response = new SMResponse<PedidoDetalleResponse>() {
            @Override
            public void onSuccess(PedidoDetalleResponse orderResponse, int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();

                    if (orderResponse != null && orderResponse.getPedido() != null) {
                        mOrder = orderResponse.getPedido();
                        checkIfShouldShowEdit();
                    }
                });

            }

            @Override
            public void onFailure(IOException responseException, int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(RemitoDetalleActivity.this, v -> {
                        getPedido(orderId);
                    });
                });
            }
        };

        OrderController.getInstance().onGetPedidoDetalle(UserController.getInstance().getUser(), orderId, response);

        return null;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode is not checked, so any result for this request that carries data is handled.
        if (requestCode == Constantes.REQUEST_REMITO_EDIT && data != null) {
            Remito remito = data.getParcelableExtra("KEY_REMITO");
            showProgressPdf();

            if (remito != null) {
                mRemito = remito;
                showDetails();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void checkIfShouldShowEdit() {

        runOnUiThread(() -> {
            // Both conditions are needed: no PDF load pending and the order received; the role
            // check then decides.
            if(!isLoading && mOrder != null) {
                if(isAdminOrSellerOrder(mOrder)) {
                    mImgEdit.setVisibility(View.VISIBLE);
                }
            }
            // The edit spinner is hidden in every case, even when the icon stays hidden.
            mProgressEdit.setVisibility(View.GONE);
        });
    }

    private void showProgressPdf() {
        runOnUiThread(() -> mProgressLoader.setVisibility(View.VISIBLE));
    }

    private void hideProgressPdf() {
        runOnUiThread(() -> mProgressLoader.setVisibility(View.GONE));
    }

    public void goToDocuments(boolean goBack) {
        Bundle params = new Bundle();
        // The whole order object is put under the KEY_PEDIDO_ID key, not its id string.
        params.putParcelable("KEY_PEDIDO_ID", mOrder);
        IntentHelper.goToInvoicesWithParams(this, goBack, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtOrderId:
                getPedidoDetalle(mOrderId);
                break;
            case R.id.fabFullscreen:
                Bundle params = new Bundle();
                params.putString("PREFIX_PDF_KEY", "PREFIX_PDF_REMITODETALLEANDEDIT_" + mRemitoId);
                IntentHelper.goToFullScreenPDFFromMemory(this, params);
                break;
            case R.id.imgEdit:
                Bundle params1 = new Bundle();
                params1.putParcelable("KEY_REMITO", mRemito);

                // mPdf is set only by a download in this instance; a PDF shown from the cache
                // passes no file URI.
                if(mPdf != null) params1.putParcelable("KEY_PDF_URI", Uri.fromFile(mPdf));

                IntentHelper.goToRemitoEdicionWithResult(this, params1);
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // Back presses do nothing while a PDF is loading.
        if (!isLoading){
            if(canReturnToDetails){
                goToDocuments(true);
            }

            // The current Remito, possibly replaced after an edit, is returned to the caller with
            // RESULT_OK.
            if (mRemito != null) {
                Intent intent = new Intent();
                Bundle extras = new Bundle();
                extras.putParcelable("KEY_REMITO", mRemito);
                intent.putExtras(extras);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                super.onBackPressed();
            }
        }

    }

    private class DownloadFile extends AsyncTask<String, Void, File> {

        @Override
        protected File doInBackground(String... strings) {
            String fileUrl = strings[0];

            // Only the text after the last "=" is kept, e.g. "x?file=abc.pdf" becomes "abc.pdf".
            if(fileUrl.contains("=")) {
                String[] cut = fileUrl.split("\\=");
                fileUrl = cut[cut.length - 1];
            }

            String fileName = strings[1] + ".pdf";
            // "SI" opens the downloaded file in the full web view instead of the embedded viewer
            String wantLoad;
            if (strings.length > 2) {
                wantLoad = strings[2];
            } else {
                wantLoad = "NO";
            }

            // The target file sits in the app's external files directory and is created empty
            // before the download writes into it.
            File sdCard = getExternalFilesDir(null);
            File folder = new File(sdCard, fileName);

            try{
                folder.createNewFile();
            } catch (Exception e){
                Log.e("ERROR", e.getMessage());
            }

            // Runs on the background thread and writes progress into mTxtProgressPercent while it
            // downloads.
            FileDownloader.downloadFile(fileUrl, folder, mTxtProgressPercent, RemitoDetalleActivity.this);
            mPdf = folder;

            // For "SI", the file is returned so onPostExecute opens it in the full web view.
            if (wantLoad.compareTo("SI") == 0){
                isLoading = false;
                return folder;
            } else {
                // View changes must run on the UI thread; a file of length 0 counts as a failed
                // download and leads to the no-PDF frame.
                runOnUiThread(() -> {
                    hideProgressPdf();
                    if (mPdf.length() > 0) {
                        // Cached under the same key showVoucher checks, so the next showDetails
                        // for this Remito skips the download.
                        AppController.getInstance().getmRepoDocList().put("PREFIX_PDF_REMITODETALLEANDEDIT_" + mRemitoId, mPdf);
                        showPdfFromFile(mPdf);
                    } else {
                        isLoading = false;
                        showNoPdfFrame();
                        checkIfShouldShowEdit();
                    }
                });
            }

            // Set on the background thread, so it may happen before the posted UI block runs;
            // showPdfFromFile clears it again.
            isLoading = false;
            return null;
        }

        @Override
        protected void onPostExecute(File result) {
            // A null result means the inline branch already handled display, so nothing is started
            // here.
            if (result != null){
                isLoading = false;
                Intent intent = new Intent(RemitoDetalleActivity.this, FullWebViewActivity.class);
                intent.putExtra("KEY_FILE_URI", Uri.fromFile(result));
                startActivity(intent);
            }
        }
    }

}
