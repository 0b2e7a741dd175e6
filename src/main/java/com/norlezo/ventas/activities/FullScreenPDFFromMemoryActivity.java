/*
 * Shows a PDF voucher full screen, first by looking it up by the key extra through the inherited
 * in-memory lookup. If the lookup finds nothing and a URL extra is present, an AsyncTask downloads
 * the file into the app's external files folder in the background. It then stores the file in the
 * app-wide document map under the same key and shows it on the UI thread. mFile keeps the file on
 * screen so the share icon can send it.
 */
package com.norlezo.ventas.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pdfview.PDFView;
import com.norlezo.ventas.R;
import com.norlezo.ventas.application.AppController;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.utils.FileDownloader;

import java.io.File;

public class FullScreenPDFFromMemoryActivity extends BaseCameraActivity {

    private PDFView mPdfViewer;
    private File mFile;
    private ProgressBar mProgressLoader;
    private TextView txtProgress;
    private String keyCompleta;
    private String urlCompleta;
    private ImageView mImgShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_screen_pdf);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        keyCompleta = getIntent().getStringExtra("PREFIX_PDF_KEY");
        urlCompleta = getIntent().getStringExtra("KEY_PDF_URL");

        mPdfViewer = findViewById(R.id.pdfViewer);
        mProgressLoader = findViewById(R.id.progressLoader);
        txtProgress = findViewById(R.id.txtProgress);
        mImgShare = findViewById(R.id.imgShare);
        mImgShare.setOnClickListener(this);

        File voucher = this.getPdfFileFromMemory(keyCompleta);
        if(voucher != null){
            showPdfFromFile(voucher);
        }
        else
        {
            if(!StringHelper.isEmpty(urlCompleta)){
                // Runs only when the lookup found nothing; the name is "factura_" plus the current
                // milliseconds, so each download gets its own file.
                new DownloadFile().execute(
                        urlCompleta,
                        "factura_"+System.currentTimeMillis()
                );
            }
            else if(keyCompleta != null)showVoucher(keyCompleta);
        }
    }

    private void showVoucher(final String key){
        File voucher = this.getPdfFileFromMemory(key);

        if(voucher != null){
            showPdfFromFile(voucher);
        }
    }

    private void showPdfFromFile(File file){
        mPdfViewer.fromFile(file);
        mPdfViewer.show();
        mPdfViewer.setVisibility(View.VISIBLE);
        // Kept for onClick, which shares this file; until a file is shown it stays null.
        mFile = file;
        hideProgressPdf();
    }

    private void hideProgressPdf(){
        // Posted to the UI thread because this is also reached from the download path.
        runOnUiThread(() -> {
            mProgressLoader.setVisibility(View.GONE);
        });
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.imgShare)
        {
            ResourcesHelper.shareFile(this, mFile, "application/pdf");
        }
    }

    private class DownloadFile extends AsyncTask<String , Void , File> {
        @Override
        protected File doInBackground(String... strings) {
            String fileUrl = strings[0];
            if(fileUrl.contains("=")){
                String url[] = fileUrl.split("\\=");
                fileUrl = url[url.length-1];
            }
            String fileName = strings[1]+".pdf";

            String shouldShare = null;
            // The optional third argument is never passed by onCreate, so this stays null here.
            if(strings.length > 2) shouldShare = strings[2];

            File folder = getExternalFilesDir(null);

            File pdfFile = new File(folder, fileName);

            try{
                // A failure here is only logged; the download still goes to the same File.
                pdfFile.createNewFile();
            }catch (Exception e){
                Log.e("ERROR", e.getMessage());
            }

            // Also hands over the progress label and this activity.
            FileDownloader.downloadFile(fileUrl, pdfFile, txtProgress, FullScreenPDFFromMemoryActivity.this);

            File finalPdfFile = pdfFile;
            // Once downloadFile returns, the file is registered under keyCompleta and shown again
            // through showVoucher by that key.
            runOnUiThread(() -> {
                hideProgressPdf();
                if(urlCompleta.length() > 0) {
                    AppController.getInstance().getmRepoDocList().put(keyCompleta, finalPdfFile);
                    showVoucher(keyCompleta);
                }
            });

            // Returns null, so onPostExecute gets nothing; all UI work is done in the
            // runOnUiThread block above.
            return null;
        }

        @Override
        protected void onPostExecute(final File file) {
        }
    }
}
