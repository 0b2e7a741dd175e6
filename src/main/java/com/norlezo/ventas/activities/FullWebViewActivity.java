/*
 * Shows a document from the first intent extra present, in this order. A PDF URL is opened in the
 * WebView. Escaped HTML is rendered in landscape. A content Uri is copied to a local PDF and drawn
 * by the PDF viewer. The share icon first requires storage permission below Android 10. It then
 * downloads the URL on an AsyncTask and shares the result in onPostExecute, or shares the Uri's
 * path directly.
 */
package com.norlezo.ventas.activities;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pdfview.PDFView;
import com.norlezo.ventas.R;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.PermissionsHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.utils.FileDownloader;

import java.io.File;
import java.io.InputStream;

public class FullWebViewActivity extends BaseActivity implements View.OnClickListener {

    private WebView mWebView;
    private ProgressBar mProgress;
    private RelativeLayout mSuperRelative;
    private ImageView mImgShare;
    private String pdfPath;
    private String pdfUrl;
    private Uri mUri;
    private PDFView mPdfViewer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_webview);

        mWebView = findViewById(R.id.fullWebView);
        mProgress = findViewById(R.id.progress);
        mImgShare = findViewById(R.id.imgShare);
        mSuperRelative = findViewById(R.id.superRelative);
        mPdfViewer = findViewById(R.id.pdfViewer);
        mUri = getIntent().getParcelableExtra("KEY_FILE_URI");
        mImgShare.setOnClickListener(this);

        // Enable Javascript
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

        mWebView.setWebViewClient(new Callback());

        pdfUrl = getIntent().getStringExtra("KEY_PDF_URL");
        String html = getIntent().getStringExtra("KEY_HTML");

        // A WebView keeps only the last client assigned, so this client is the one in effect from
        // here on.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // An empty title is taken as a blank load and triggers a reload; the WebView is
                // shown and the spinner hidden only once a page finishes with a title.
                if (view.getTitle().equals("")) {
                    view.reload();
                }
                else
                {
                    mWebView.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.GONE);
                }
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Load errors retry the same way, but only while the title is still empty.
                if (view.getTitle().equals("")) {
                    view.reload();
                }
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Handles SSL errors with the same empty-title reload.
                if (view.getTitle().equals("")) {
                    view.reload();
                }
            }
        });

        // Sensor orientation for URLs, while HTML below is forced to landscape.
        if(!StringHelper.isEmpty(pdfUrl)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            mWebView.loadUrl(pdfUrl);
        }
        else if(!StringHelper.isEmpty(html))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // The extra holds escaped markup, so it is unescaped before rendering; base and
            // history URLs are left empty.
            mWebView.loadDataWithBaseURL(
                    "",
                    StringHelper.unescapeHtml(html),
                    "text/html",
                    "UTF-8",
                    ""
            );
        }
        else
        {
            if(mUri != null)
            {
                try {
                    // The content is copied into a local file named from "factura" and ".pdf"
                    // before the viewer opens it.
                    InputStream inputStream = getContentResolver().openInputStream(mUri);
                    File pdf = ResourcesHelper.copyFile(
                            this,
                            inputStream,
                            "factura",
                            ".pdf"
                    );

                    mWebView.setVisibility(View.GONE);
                    mPdfViewer.setVisibility(View.VISIBLE);
                    mPdfViewer.fromFile(pdf).show();
                } catch (Exception e) {
                    // Any failure while opening or copying ends in an error toast, and nothing is
                    // displayed.
                    runOnUiThread(() -> {
                        DialogHelper.showTopToast(
                                FullWebViewActivity.this,
                                getString(R.string.no_load_pdf),
                                AlertType.ErrorType.getValue()
                        );
                    });
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.imgShare){
            // Below Android 10 the permission is requested and the click ends, so the user must
            // tap share again after granting it.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !PermissionsHelper.checkPermissionForExternalStorage()) {
                mPermission.requestPermissionForExternalStorage(this);
                return;
            }
            if(!StringHelper.isEmpty(pdfUrl)) {
                // "SI" tells the task to return the downloaded file, which onPostExecute then
                // shares.
                new DownloadFile().execute(
                        pdfUrl,
                        "comprobante_" + System.currentTimeMillis(),
                        "SI"
                );
            }
            else {
                if(mUri != null)
                {
                    // The Uri's path is used directly as a file path.
                    File pdf = new File(mUri.getPath());
                    ResourcesHelper.shareFile(FullWebViewActivity.this, pdf, "application/pdf");
                }
            }
        }
    }

    private class Callback extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every URL itself.
            return false;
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
            // Read without a length check, so every execute call must pass three arguments.
            String shouldShare = strings[2];

            File folder = getExternalFilesDir(null);

            File pdfFile = new File(folder, fileName);

            try{
                pdfFile.createNewFile();
            }catch (Exception e){
                Log.e("ERROR", e.getMessage());
            }

            // With null views and context, the download reports no progress.
            FileDownloader.downloadFile(fileUrl, pdfFile, null, null);

            // The file is returned only when the flag equals "SI"; otherwise onPostExecute gets
            // null and shares nothing.
            return shouldShare.compareTo("SI") == 0 ? pdfFile : null;
        }

        @Override
        protected void onPostExecute(final File file) {
            if(file != null) {
                ResourcesHelper.shareFile(FullWebViewActivity.this, file, "application/pdf");
            }
        }
    }
}
