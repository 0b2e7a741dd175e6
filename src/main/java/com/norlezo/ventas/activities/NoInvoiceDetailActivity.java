/*
 * Shows one expense (Gasto) received in the launching intent and its attached PDF. The labels are
 * filled by looking up company, user and code values in the cached configuration. On every resume
 * the PDF is taken from the in-memory document map under a per-id key; otherwise DownloadFile
 * fetches it into the app's external files directory, stores it in that map and renders it in the
 * embedded viewer, and an empty download shows the no-PDF frame. The edit icon's result replaces
 * mGasto, and back then hands the updated expense to the caller when it was flagged as edited.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.pdfview.PDFView;
import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.ConfigResponse;
import com.norlezo.ventas.application.AppController;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Empresa;
import com.norlezo.ventas.model.entity.Gasto;
import com.norlezo.ventas.model.entity.GenericType;
import com.norlezo.ventas.model.entity.TipoVenta;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.utils.FileDownloader;

import java.io.File;
import java.util.List;

public class NoInvoiceDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTxtFecha;
    private TextView mTxtEmpresa;
    private PDFView mPdfInternalViewer;
    /**
     * Expense being displayed; set from the launch intent and replaced by the edited copy in
     * onActivityResult.
     */
    private Gasto mGasto;
    private ProgressBar mProgressPdf;
    private TextView mTxtNombre;
    private TextView mTxtUsuario;
    private TextView mTxtTipoGasto;
    private TextView mTxtMontoNeto;
    private FloatingActionButton mFabFullscreen;
    /**
     * Last downloaded file, written on the background thread by DownloadFile and read by the
     * runnable it posts to the UI thread.
     */
    private File mFile;
    private TextView mTxtProgress;
    private ImageView mImgEdit;
    private TextView mTxtConcepto;
    private TextView mTxtComprobante;
    private FrameLayout mFramePdfViewer;
    private FrameLayout mFrameNoInvoices;
    private TextView mTxtDescripcion;
    private TextView mTxtGeneradoPor;
    /**
     * Set only from the KEY_WAS_EDITED extra of an edit result; when true, back returns the
     * current Gasto with RESULT_OK.
     */
    private boolean shouldReload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_no_invoice_detail);

        mTxtFecha = (TextView) findViewById(R.id.txtFecha);
        mTxtEmpresa = (TextView) findViewById(R.id.txtEmpresa);
        mProgressPdf = (ProgressBar) findViewById(R.id.progressPdf);
        mTxtNombre = (TextView) findViewById(R.id.txtNombre);
        mTxtUsuario = (TextView) findViewById(R.id.txtUsuario);
        mTxtTipoGasto = (TextView) findViewById(R.id.txtTipoGasto);
        mTxtGeneradoPor = (TextView) findViewById(R.id.txtGeneradoPor);
        mTxtMontoNeto = (TextView) findViewById(R.id.txtMontoNeto);
        mTxtConcepto = (TextView) findViewById(R.id.txtConcepto);
        mTxtDescripcion = (TextView) findViewById(R.id.txtDescripcion);
        mTxtComprobante = (TextView) findViewById(R.id.txtComprobante);
        mImgEdit = (ImageView) findViewById(R.id.imgEdit);
        mPdfInternalViewer = (PDFView) findViewById(R.id.pdfInternalViewer);
        mFabFullscreen = (FloatingActionButton) findViewById(R.id.fabFullscreen);
        mFramePdfViewer = (FrameLayout) findViewById(R.id.frame_pdf_viewer);
        mFrameNoInvoices = (FrameLayout) findViewById(R.id.frame_no_pdf);
        mTxtProgress = (TextView) findViewById(R.id.txtProgress);

        mImgEdit.setOnClickListener(this);
        mFabFullscreen.setOnClickListener(this);

        setupNavigationDrawer();

        // Without this extra showDetails is skipped and the labels keep their layout defaults.
        mGasto = getIntent().getParcelableExtra("KEY_NO_INVOICE_DETAIL");

        if (mGasto != null) {
            showDetails();
        }

        // Runs whether or not a Gasto arrived, so the icon state depends only on the permission.
        checkIfShouldEdit();
    }

    private void checkIfShouldEdit() {

        // An exact string match: any value other than "1", including "0", hides the edit icon.
        if (UserController.getInstance().getUserPermission().getCompras_abm().compareTo("1") == 0) {
            mImgEdit.setVisibility(View.VISIBLE);
        } else {
            mImgEdit.setVisibility(View.GONE);
        }


    }

    /**
     * Called from onCreate and again after an edit, so every setter overwrites the previous text.
     * Nombre and usuario are set only when non-empty, so an empty value leaves whatever text was
     * already shown.
     */
    private void showDetails() {

        mTxtFecha.setText(mGasto.getFecha());
        mTxtEmpresa.setText(getEmpresaByCuit(mGasto.getEmpresa()));

        if (!StringHelper.isEmpty(mGasto.getNombre())) {
            mTxtNombre.setText(mGasto.getNombre());
        }

        if (!StringHelper.isEmpty(mGasto.getUsuario())) {
            mTxtUsuario.setText(getCompleteUserName(mGasto.getUsuario()));
        }
        mTxtTipoGasto.setText(mGasto.getGasto_tipo());
        mTxtDescripcion.setText(mGasto.getDescripcion());

        // Getting the description of the codigo
        ConfigResponse configResponse = UserController.getInstance().getConfig();
        // Linear search of gastos_codigos for the entry whose codigo equals the expense's; items
        // with an empty description are skipped. With no match the label reads like "12 - ".
        String descriptionConcepto = Constantes.EMPTY;
        for (GenericType item : configResponse.getGastos_codigos()) {
            if (item != null && !StringHelper.isEmpty(item.getDescripcion())) {
                if (item.getCodigo().compareTo(mGasto.getGasto_codigo()) == 0) {
                    descriptionConcepto = item.getDescripcion();
                    break;
                }
            }
        }

        mTxtConcepto.setText(mGasto.getGasto_codigo() + " - " + descriptionConcepto);

        mTxtGeneradoPor.setText(getCompleteGasto(mGasto.getGasto_usuario()));
        mTxtMontoNeto.setText(StringHelper.formatAmount(mGasto.getMonto()));

        // The link exists only when a PDF name is present; the URL is Constantes.PDF_URL followed
        // by that name, and a click hands it to any app that handles ACTION_VIEW.
        if (!StringHelper.isEmpty(mGasto.getPdf())) {
            mTxtComprobante.setText(Constantes.PDF_URL + mGasto.getPdf());
            mTxtComprobante.setMovementMethod(LinkMovementMethod.getInstance());

            mTxtComprobante.setOnClickListener(view -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(Constantes.PDF_URL + mGasto.getPdf()));
                startActivity(intent);
            });

        }

        // Only ever makes the icon visible and never hides it, so a hidden icon from
        // checkIfShouldEdit stays hidden unless this check passes.
        checkIfShouldShowEdit();

    }

    /**
     * Called from onResume, so the voucher is re-evaluated each time the screen returns, including
     * after an edit changed the PDF name.
     */
    private void checkIfShouldShowVoucher() {

        if (!StringHelper.isEmpty(mGasto.getPdf())) {
            showVoucher();
        } else {
            showNoPdf();
        }
    }

    private void checkIfShouldShowEdit() {

        if (UserController.getInstance().getUserPermission() != null
                && !StringHelper.isEmpty(UserController.getInstance().getUserPermission().getCompras_abm())
                && UserController.getInstance().getUserPermission().getCompras_abm().compareTo("1") == 0) {

            mImgEdit.setVisibility(View.VISIBLE);
            mImgEdit.setOnClickListener(this);

        }

    }

    /**
     * The key is the prefix plus the expense id, the same key DownloadFile stores under and the
     * fullscreen button passes on; a file already held under it skips the network.
     */
    private void showVoucher() {

        File file = getPdfFileFromMemory("PREFIX_PDF_NOINVOICEDETAILANDEDIT_" + mGasto.getId());

        if (file != null) {
            showPdfFromFile(file);
        } else {
            showPdf();
        }
    }


    private void showPdf() {
        // Arguments: URL, a base file name made unique by the current time in milliseconds, and
        // "NO" so the task renders inline instead of opening a full-screen view.
        new DownloadFile().execute(Constantes.PDF_URL + mGasto.getPdf(), "gasto_" + System.currentTimeMillis(), "NO");
    }

    /**
     * Arguments are the URL, the base file name and an optional "SI"/"NO" flag. With "SI" the file
     * is returned to onPostExecute, which opens FullWebViewActivity; otherwise the UI thread
     * renders or rejects it and null is returned.
     */
    private class DownloadFile extends AsyncTask<String, Void, File> {

        @Override
        protected File doInBackground(String... stringUri) {

            String uri = stringUri[0];

            if (uri.contains("=")) {
                String[] url = uri.split("\\=");
                uri = url[url.length - 1];
            }

            String fileName = stringUri[1] + ".pdf";

            // Defaults to "NO" when the third argument is missing.
            String showPDF = "NO";

            if (stringUri.length > 2) {
                showPDF = stringUri[2];
            }

            File directory = getExternalFilesDir(null);
            File file = new File(directory, fileName);
            try {
                // A failure here is only logged; the download still writes to the same File.
                file.createNewFile();
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage());
            }

            // Runs on the background thread, writing into the file and receiving the progress text
            // view and this activity.
            FileDownloader.downloadFile(uri, file, mTxtProgress, NoInvoiceDetailActivity.this);

            mFile = file;
            if (showPDF.compareTo("SI") == 0) {

                mProgressPdf.setVisibility(View.GONE);
                runOnUiThread(() -> {
                    hideProgress();
                });

                return file;
            } else {
                runOnUiThread(() -> {
                    hideProgress();
                    // Zero length means nothing was written, so the no-PDF frame is shown and
                    // nothing is cached.
                    if (mFile.length() > 0) {

                        // Keep the downloaded file in memory so it can be shown again without downloading it
                        AppController.getInstance().getmRepoDocList().put("PREFIX_PDF_NOINVOICEDETAILANDEDIT_" + mGasto.getId(), mFile);
                        showPdfFromFile(mFile);
                    } else {
                        showNoPdf();
                    }
                });
            }
            // Reached only on the "NO" path; null makes onPostExecute do nothing.
            return null;
        }

        @Override
        protected void onPostExecute(File file) {
            // Non-null only on the "SI" path.
            if (file != null) {
                Intent intent = new Intent(NoInvoiceDetailActivity.this, FullWebViewActivity.class);
                intent.putExtra("KEY_FILE_URI", Uri.fromFile(file));
                startActivity(intent);
            }
        }
    }

    /**
     * Case-insensitive match of the code against compras_usuarios, returning that entry's titulo;
     * "abc" matches "ABC". Returns Constantes.EMPTY when the config or list is missing or nothing
     * matches.
     */
    private String getCompleteGasto(String gastoCodigo) {
        String description = Constantes.EMPTY;
        ConfigResponse configResponse = UserController.getInstance().getConfig();
        if (configResponse != null && configResponse.getCompras_usuarios() != null && configResponse.getCompras_usuarios().size() > 0) {
            for (TipoVenta item : configResponse.getCompras_usuarios()) {
                if (item.getCodigo().toUpperCase().compareTo(gastoCodigo.toUpperCase()) == 0) {
                    description = item.getTitulo();
                    break;
                }
            }
        }

        return description;

    }

    /**
     * Same lookup as getCompleteGasto, over the configured users, returning the nombre of the user
     * whose usuario matches case-insensitively, or Constantes.EMPTY.
     */
    private String getCompleteUserName(String userCode) {
        String description = Constantes.EMPTY;
        ConfigResponse configResponse = UserController.getInstance().getConfig();
        if (configResponse != null && configResponse.getUsuarios() != null && configResponse.getUsuarios().size() > 0) {
            for (User item : configResponse.getUsuarios()) {
                if (item.usuario.toUpperCase().compareTo(userCode.toUpperCase()) == 0) {
                    description = item.nombre;
                    break;
                }
            }
        }

        return description;
    }

    /**
     * Returns the nombre of the company whose numeric cuit, written as a decimal string, equals
     * the input, or the input itself, so the label falls back to the raw value. Entries with cuit
     * <= 0 are skipped; "20123" matches 20123 but "020123" does not.
     */
    private String getEmpresaByCuit(String empresaCuit) {
        List<Empresa> empresaList = UserController.getInstance().getConfig().getEmpresas();
        String result = empresaCuit;

        if (!StringHelper.isEmpty(empresaCuit) && empresaList != null && empresaList.size() != 0) {
            for (Empresa item : empresaList) {
                if (item != null && item.getCuit() > 0) {
                    if (String.valueOf(item.getCuit()).compareTo(empresaCuit) == 0) {
                        result = item.getNombre();
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Only an OK result of the edit request is handled; onResume runs afterwards and reloads the
     * voucher for the new PDF name.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constantes.REQUEST_PAYMENT_NO_INVOICE_EDIT:
                    Gasto gasto = data.getParcelableExtra("KEY_PURCHASE");
                    if (gasto != null) {
                        shouldReload = data.getBooleanExtra("KEY_WAS_EDITED", false);
                        mGasto = gasto;
                        showDetails();
                    }
                    break;
            }
        }

    }

    /**
     * Switches from the no-PDF frame to the viewer, shows the fullscreen button and hides both
     * progress widgets.
     */
    private void showPdfFromFile(File file) {

        mPdfInternalViewer.fromFile(file);
        mPdfInternalViewer.show();
        mPdfInternalViewer.setVisibility(View.VISIBLE);
        mFramePdfViewer.setVisibility(View.VISIBLE);
        mFrameNoInvoices.setVisibility(View.GONE);
        mFabFullscreen.setVisibility(View.VISIBLE);
        mTxtProgress.setVisibility(View.GONE);
        mProgressPdf.setVisibility(View.GONE);
    }

    /**
     * Leaves the progress widgets untouched.
     */
    private void showNoPdf() {
        mFramePdfViewer.setVisibility(View.GONE);
        mFrameNoInvoices.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.imgEdit:
                Bundle bundle = new Bundle();
                bundle.putParcelable("KEY_PURCHASE", mGasto);
                IntentHelper.goToPaymentWithoutInvoiveEdit(this, bundle);
                break;
            case R.id.fabFullscreen:
                bundle = new Bundle();
                // The fullscreen screen receives the memory key, not the file, so it finds a PDF
                // only after one was cached under that key.
                bundle.putString("PREFIX_PDF_KEY", "PREFIX_PDF_NOINVOICEDETAILANDEDIT_" + mGasto.getId());
                IntentHelper.goToFullScreenPDFFromMemory(this, bundle);
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // The result is set only when an edit was flagged; otherwise the caller gets the default
        // result.
        if (shouldReload) {
            Intent intent = new Intent();
            intent.putExtra("KEY_NO_INVOICE_DETAIL", mGasto);
            setResult(RESULT_OK, intent);
        }

        finish();
    }

    @Override
    public void onResume() {
        // Runs before super.onResume.
        checkIfShouldShowVoucher();
        super.onResume();
    }
}
