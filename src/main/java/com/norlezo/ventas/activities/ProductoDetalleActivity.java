/*
 * Shows the details of one product, passed as a Parcelable under "KEY_PRICE" in the launching
 * intent, and picks one of two price layouts by product type. For products other than "Herrajes"
 * it also fetches the linked catalog through UserController. It then groups the catalog's variants
 * into an HTML summary and fills in the catalog's title, description, detail HTML and a PDF icon.
 * The PDF can be shared, downloaded through DownloadManager, or opened in FullWebViewActivity. On
 * API 23 to 28 a storage permission request may come first, and the download then resumes in
 * onRequestPermissionsResult. Each download registers its own completion receiver, kept in a list
 * so onDestroy can unregister any that are still pending.
 */
package com.norlezo.ventas.activities;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.CatalogoResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.PermissionsHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Catalogo;
import com.norlezo.ventas.model.entity.Producto;
import com.norlezo.ventas.model.entity.Variante;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks on the info icon, the PDF icon and the product code in one onClick, switching on
 * the view id.
 */
public class ProductoDetalleActivity extends BaseActivity implements View.OnClickListener   {

    /**
     * Product taken from the intent; every section of the screen is filled from it. Stays null
     * when the extra is absent.
     */
    private Producto mPrice;
    private TextView mTxtCodigoProducto, mTxtDescripcion, mTxtCategoria, mTxtPrecioListaTipo, mTxtPrecioLista,
                     mTxtPrecioC1, mTxtPrecioC2, mTxtPrecioC3, mTxtPrecioConvenioARS, mTxtPrecioConvenioC3ARS, mTxtPrecioConvenioC3USD,
                     mTxtPrecioConvenioUSD, mTxtC1IVAPrecio, mTxtC2IVAPrecio, mTxtC3IVAPrecio, mTxtPrecioC1SinIVA, mTxtPrecioC2SinIVA,
                     mTxtPrecioC3SinIVA, mTxtPrecioMayorista,mTxtPrecioMinorista,
                     mTxtC1IVAPrecioMayorista, mTxtC2IVAPrecioMayorista, mTxtC3IVAPrecioMayorista, mTxtPrecioC1SinIVAMayorista,
                     mTxtPrecioC2SinIVAMayorista, mTxtPrecioC3SinIVAMayorista, mTxtPrecioC1Mayorista, mTxtPrecioC2Mayorista,
                     mTxtPrecioC3Mayorista, mTxtC1IVAPrecioMinorista, mTxtC2IVAPrecioMinorista, mTxtC3IVAPrecioMinorista,
                     mTxtPrecioC1SinIVAMinorista, mTxtPrecioC2SinIVAMinorista, mTxtPrecioC3SinIVAMinorista, mTxtPrecioC1Minorista,
                     mTxtPrecioC2Minorista, mTxtPrecioC3Minorista, mTxtCatalogTitle, mTxtCatalogTitleBis, mTxtCatalogCode,
                     mTxtCatalogDescrip, mTxtTipoProducto, mTxtPrecioMayoristaUSD, mTxtPrecioMayoristaARS,
                     mTxtPrecioMinoristaUSD, mTxtPrecioMinoristaARS, mTxtPrecioMayoristaC3USD, mTxtPrecioMayoristaC3ARS, mTxtPrecioMinFinalAuto,
                     mTxtStockReal, mTxtStockDisponible, mTxtStockReservado;

    private WebView mTxtCatalogDetails;
    private ImageView mImgInfo, mImgPdf;
    private RelativeLayout mRelativeCatalog;
    private ScrollView mScroll;
    private LinearLayout mLinearHerrajes, mLinearTelas, mLinearPrecioMayorista, mLinearPrecioMinorista;
    private ProgressBar mProgress;
    private Catalogo mCatalog;
    private TextView mTxtSimpleVariations;
    /**
     * Maps each variant name to its values. The LinkedHashMap keeps names in the order the catalog
     * first lists them, and that order becomes the display order.
     */
    private LinkedHashMap<String,List<String>> mVarationsMap;
    /**
     * Set by the file-chooser popup just before a download and read only when the download
     * completes, so the most recent choice decides whether the finished file is shared or offered
     * for viewing.
     */
    private boolean needShare = false;
    /**
     * Receivers still waiting for their download to finish. Each removes itself on completion, so
     * onDestroy unregisters only the ones left.
     */
    private final List<BroadcastReceiver> mDownloadReceivers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All view lookups below depend on activity_producto_detalle being set as the content view
        // first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_producto_detalle);

        mTxtCodigoProducto = (TextView) findViewById(R.id.txtCodigoProducto);
        mTxtDescripcion    = (TextView) findViewById(R.id.txtDescripcion);
        mTxtCategoria      = (TextView) findViewById(R.id.txtCategoria);
        mTxtPrecioListaTipo= (TextView) findViewById(R.id.txtPrecioListaTipo);
        mTxtPrecioLista    = (TextView) findViewById(R.id.txtPrecioLista);
        mTxtPrecioC1       = (TextView) findViewById(R.id.txtPrecioC1);

        mTxtPrecioC2       = (TextView) findViewById(R.id.txtPrecioC2);
        mTxtPrecioC3       = (TextView) findViewById(R.id.txtPrecioC3);
        mLinearPrecioMayorista = (LinearLayout) findViewById(R.id.linear_precio_mayorista);
        mLinearPrecioMinorista = (LinearLayout) findViewById(R.id.linear_precio_minorista);
        mTxtPrecioMayorista  = (TextView) findViewById(R.id.txtPrecioMayorista);
        mTxtPrecioMinorista  = (TextView) findViewById(R.id.txtPrecioMinorista);
        mTxtPrecioC1SinIVA = (TextView) findViewById(R.id.txtPrecioC1SinIVA);
        mTxtPrecioC2SinIVA = (TextView) findViewById(R.id.txtPrecioC2SinIVA);
        mTxtPrecioC3SinIVA = (TextView) findViewById(R.id.txtPrecioC3SinIVA);
        mTxtC1IVAPrecio = (TextView) findViewById(R.id.txtC1IVAPrecio);
        mTxtC2IVAPrecio = (TextView) findViewById(R.id.txtC2IVAPrecio);
        mTxtC3IVAPrecio = (TextView) findViewById(R.id.txtC3IVAPrecio);

        mTxtPrecioC1Mayorista = (TextView) findViewById(R.id.txtPrecioC1Mayorista);
        mTxtPrecioC2Mayorista = (TextView) findViewById(R.id.txtPrecioC2Mayorista);
        mTxtPrecioC3Mayorista = (TextView) findViewById(R.id.txtPrecioC3Mayorista);
        mTxtPrecioC1SinIVAMayorista = (TextView) findViewById(R.id.txtPrecioC1SinIVAMayorista);
        mTxtPrecioC2SinIVAMayorista = (TextView) findViewById(R.id.txtPrecioC2SinIVAMayorista);
        mTxtPrecioC3SinIVAMayorista = (TextView) findViewById(R.id.txtPrecioC3SinIVAMayorista);
        mTxtC1IVAPrecioMayorista = (TextView) findViewById(R.id.txtC1IVAPrecioMayorista);
        mTxtC2IVAPrecioMayorista = (TextView) findViewById(R.id.txtC2IVAPrecioMayorista);
        mTxtC3IVAPrecioMayorista = (TextView) findViewById(R.id.txtC3IVAPrecioMayorista);

        mTxtPrecioC1Minorista = (TextView) findViewById(R.id.txtPrecioC1Minorista);
        mTxtPrecioC2Minorista = (TextView) findViewById(R.id.txtPrecioC2Minorista);
        mTxtPrecioC3Minorista = (TextView) findViewById(R.id.txtPrecioC3Minorista);
        mTxtPrecioC1SinIVAMinorista = (TextView) findViewById(R.id.txtPrecioC1SinIVAMinorista);
        mTxtPrecioC2SinIVAMinorista = (TextView) findViewById(R.id.txtPrecioC2SinIVAMinorista);
        mTxtPrecioC3SinIVAMinorista = (TextView) findViewById(R.id.txtPrecioC3SinIVAMinorista);
        mTxtC1IVAPrecioMinorista = (TextView) findViewById(R.id.txtC1IVAPrecioMinorista);
        mTxtC2IVAPrecioMinorista = (TextView) findViewById(R.id.txtC2IVAPrecioMinorista);
        mTxtC3IVAPrecioMinorista = (TextView) findViewById(R.id.txtC3IVAPrecioMinorista);

        mRelativeCatalog = (RelativeLayout) findViewById(R.id.relative_catalog);
        mTxtCatalogTitle = (TextView) findViewById(R.id.txtCatalogTitle);
        mTxtCatalogTitleBis = (TextView) findViewById(R.id.txtCatalogTitleBis);
        mTxtCatalogCode = (TextView) findViewById(R.id.txtCatalogCode);
        mTxtCatalogDescrip = (TextView) findViewById(R.id.txtCatalogDescrip);
        mTxtCatalogDetails = (WebView) findViewById(R.id.txtCatalogDetails);

        mTxtSimpleVariations = (TextView) findViewById(R.id.txtSimpleVariations);
        mTxtTipoProducto = (TextView) findViewById(R.id.txtTipoProducto);

        mLinearHerrajes    = (LinearLayout) findViewById(R.id.linearHerrajes);
        mLinearTelas       = (LinearLayout) findViewById(R.id.linearTelas);

        mTxtPrecioMayoristaUSD  = (TextView) findViewById(R.id.txtPrecioMayoristaUSD);
        mTxtPrecioMayoristaARS  = (TextView) findViewById(R.id.txtPrecioMayoristaARS);
        mTxtPrecioMinoristaUSD  = (TextView) findViewById(R.id.txtPrecioMinoristaUSD);
        mTxtPrecioMinoristaARS  = (TextView) findViewById(R.id.txtPrecioMinoristaARS);
        mTxtPrecioMayoristaC3USD  = (TextView) findViewById(R.id.txtPrecioMayoristaC3USD);
        mTxtPrecioMayoristaC3ARS  = (TextView) findViewById(R.id.txtPrecioMayoristaC3ARS);
        mTxtPrecioConvenioUSD  = (TextView) findViewById(R.id.txtPrecioConvenioUSD);
        mTxtPrecioConvenioARS  = (TextView) findViewById(R.id.txtPrecioConvenioARS);
        mTxtPrecioConvenioC3USD  = (TextView) findViewById(R.id.txtPrecioConvenioC3USD);
        mTxtPrecioConvenioC3ARS  = (TextView) findViewById(R.id.txtPrecioConvenioC3ARS);
        mScroll = (ScrollView) findViewById(R.id.scrollView);
        mProgress = (ProgressBar) findViewById(R.id.progress);

        mImgPdf  = (ImageView) findViewById(R.id.imgPdf);
        mImgInfo  = (ImageView) findViewById(R.id.imgInfo);

        mTxtStockReal       = (TextView) findViewById(R.id.txtStockReal);
        mTxtStockReservado  = (TextView) findViewById(R.id.txtStockReservado);
        mTxtStockDisponible = (TextView) findViewById(R.id.txtStockDisponible);

        mTxtPrecioMinFinalAuto = (TextView) findViewById(R.id.txtPrecioMinFinalAuto);

        // Assigns the inherited wait overlay from this layout.
        mFrameWait  = (FrameLayout)findViewById(R.id.frame_wait);

        // All three views share this activity as listener; onClick tells them apart by view id.
        mImgInfo.setOnClickListener(this);
        mImgPdf.setOnClickListener(this);
        mTxtCodigoProducto.setOnClickListener(this);

        // The details are filled only when a product was passed; otherwise the views keep their
        // layout defaults.
        mPrice = getIntent().getParcelableExtra("KEY_PRICE");

        // init NavigationDrawer
        setupNavigationDrawer();

        if(mPrice != null)
            showDetails();
    }

    /**
     * Fills the header and stock fields, then hands off to the type-specific section. The progress
     * indicator is hidden here, before any catalog request, and getCatalogo shows it again if it
     * runs.
     */
    private void showDetails() {

        mTxtCodigoProducto.setText(mPrice.getCodigo_unico());
        mTxtDescripcion   .setText(Html.fromHtml(mPrice.getTitulo()));
        mTxtTipoProducto  .setText(mPrice.getTipo_producto());
        mTxtCategoria     .setText(mPrice.getCategoria_nombre());

        // Stock real and disponible go through String.valueOf before formatting; reservado is
        // null-checked instead and shows Constantes.EMPTY when absent.
        mTxtStockReal     .setText(StringHelper.formatAmountWithOutDecimals(String.valueOf(mPrice.getStock_real())));
        mTxtStockDisponible.setText(StringHelper.formatAmountWithOutDecimals(String.valueOf(mPrice.getStock_disponible())));
        mTxtStockReservado.setText(mPrice.getStock_reservado() != null ? StringHelper.formatAmountWithOutDecimals(mPrice.getStock_reservado()) : Constantes.EMPTY);

        hideProgress();

        showDetailByProductType(mPrice.getTipo_producto());
    }

    /**
     * Only "Herrajes", compared ignoring case, gets the USD/ARS price grid. Every other type gets
     * the list, C1–C3, wholesale and retail breakdowns and the catalog fetch.
     */
    private void showDetailByProductType(String productType) {
        if(productType.compareToIgnoreCase("Herrajes") == 0) {
            setVisibilityIfExist(mLinearHerrajes, View.VISIBLE);
            setVisibilityIfExist(mLinearTelas, View.GONE);

            // Each Herrajes price pair is shown side by side: a plain price and its _ars
            // counterpart.
            mTxtPrecioMinoristaUSD.setText(StringHelper.formatAmount(mPrice.getPrecio_minorista()));
            mTxtPrecioMinoristaARS.setText(StringHelper.formatAmount(mPrice.getPrecio_minorista_ars()));

            mTxtPrecioMayoristaUSD.setText(StringHelper.formatAmount(mPrice.getPrecio_mayorista()));
            mTxtPrecioMayoristaARS.setText(StringHelper.formatAmount(mPrice.getPrecio_mayorista_ars()));

            mTxtPrecioMayoristaC3USD.setText(StringHelper.formatAmount(mPrice.getPrecio_mayorista_c3_usd()));
            mTxtPrecioMayoristaC3ARS.setText(StringHelper.formatAmount(mPrice.getPrecio_mayorista_c3_ars()));

            mTxtPrecioConvenioUSD.setText(StringHelper.formatAmount(mPrice.getPrecio_convenio_usd()));
            mTxtPrecioConvenioARS.setText(StringHelper.formatAmount(mPrice.getPrecio_convenio_ars()));

            mTxtPrecioConvenioC3USD.setText(StringHelper.formatAmount(mPrice.getPrecio_convenio_c3_usd()));
            mTxtPrecioConvenioC3ARS.setText(StringHelper.formatAmount(mPrice.getPrecio_convenio_c3_ars()));

        } else {
            // Showing one container and hiding the other keeps only one price layout on screen for
            // the product.
            setVisibilityIfExist(mLinearTelas, View.VISIBLE);
            setVisibilityIfExist(mLinearHerrajes, View.GONE);

            mTxtPrecioLista.setText(StringHelper.formatAmount(mPrice.getPrecio()));

            // C1–C3 are shown as the raw strings from the product, unlike the list price, which
            // goes through formatAmount.
            mTxtPrecioC1.setText(mPrice.getPrecio_c1());
            mTxtPrecioC2.setText(mPrice.getPrecio_c2());
            mTxtPrecioC3.setText(mPrice.getPrecio_c3());

            // Double.valueOf throws on non-numeric text. The catch then leaves the wholesale block
            // as the layout defines it. The block is shown, on a gray background, only when the
            // price parses to more than zero.
            try {
                if(!StringHelper.isEmpty(mPrice.getPrecio_mayorista()) && Double.valueOf(mPrice.getPrecio_mayorista()) > 0) {
                    mLinearPrecioMayorista.setBackgroundColor(getResources().getColor(R.color.gray));
                    mLinearPrecioMayorista.setVisibility(View.VISIBLE);
                    mTxtPrecioMayorista.setText(mPrice.getPrecio_mayorista());
                } else
                    mLinearPrecioMayorista.setVisibility(View.GONE);
            } catch(Exception e) { }

            try {
                if (!StringHelper.isEmpty(mPrice.getPrecio_minorista()) && Double.valueOf(mPrice.getPrecio_minorista()) > 0) {
                    // This reads the visibility set just above. The retail block gets the light
                    // gray background only when the wholesale block is hidden, so the first
                    // visible block is always shaded.
                    if (mLinearPrecioMayorista.getVisibility() == View.GONE)
                        mLinearPrecioMinorista.setBackgroundColor(getResources().getColor(R.color.light_gray));

                    mTxtPrecioMinorista.setText(mPrice.getPrecio_minorista());
                    mLinearPrecioMinorista.setVisibility(View.VISIBLE);
                } else
                    mLinearPrecioMinorista.setVisibility(View.GONE);
            } catch(Exception e) { }

            // Each breakdown has its own try/catch, so a price that fails to parse blanks only its
            // own table and not the others.
            setDetailPrices();
            setDetailPricesMayorista();
            setDetailPricesMinorista();

            // The catalog is requested only when the product names one. The info icon that scrolls
            // to it appears at the same moment.
            if (!StringHelper.isEmpty(mPrice.getCatalogo())) {
                mImgInfo.setVisibility(View.VISIBLE);
                getCatalogo();
            }

            // Shown after the catalog request starts; the request is asynchronous, so this line
            // does not wait for it.
            mTxtPrecioMinFinalAuto.setText(StringHelper.formatAmount(mPrice.getPrecio_minimo_final_autorizado()));
        }
    }

    /**
     * Builds mVarationsMap from the catalog's variants, skipping any variant whose name or value
     * is empty. Repeated names add to the same list. Example: (color, rojo), (talle, M), (color,
     * azul) gives {color=[rojo, azul], talle=[M]}.
     */
    private void groupVariations() {
        mVarationsMap = new LinkedHashMap<>();
        for(Variante variante : mCatalog.getVariantes()) {
            if(!StringHelper.isEmpty(variante.getVariante_nombre()) && !StringHelper.isEmpty(variante.getVariante_valor())) {
                List<String> valueForKey = mVarationsMap.get(variante.getVariante_nombre());

                // A missing or empty list is replaced by a new one; an existing list is added to
                // and put back under the same key.
                if (valueForKey == null || valueForKey.size() == 0)
                    valueForKey = new ArrayList<>();

                valueForKey.add(variante.getVariante_valor());
                mVarationsMap.put(variante.getVariante_nombre(), valueForKey);
            }
        }

        // The summary is rendered only if at least one variant had both a name and a value;
        // otherwise mTxtSimpleVariations keeps its previous text.
        if(mVarationsMap != null && mVarationsMap.size() > 0)
            showVariations();
    }

    /**
     * Renders mVarationsMap as HTML, one bold, capitalised name per line followed by its values
     * joined with " - ". Each value is appended with a trailing " - ", and the
     * trim-then-drop-last-character steps strip the dash before each line break and at the end.
     */
    private void showVariations() {
        StringBuilder stringBuilder = new StringBuilder("");
        Iterator it = mVarationsMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            String keyResult = (String)pair.getKey();
            List<String> valueResult = (List<String>)pair.getValue();
            // Trace for {color=[rojo, azul], talle=[M]}: after color the builder holds
            // "<b>Color</b>: rojo - azul - ". Trimming drops the final space, cutting one more
            // character drops the "-", and "<br>" is appended. The result is "<b>Color</b>: rojo -
            // azul <br><b>Talle</b>: M ".
            if(stringBuilder.toString().trim().length() > 0) {
                stringBuilder = new StringBuilder(stringBuilder.toString().substring(0, stringBuilder.toString().trim().length() - 1));
                stringBuilder.append("<br>");
            }
            stringBuilder.append("<b>" + StringHelper.toUpperFirst(keyResult) + "</b>" + ": ");
            for(String value: valueResult) {
                stringBuilder.append(value + " - ");
            }
        }

        // The same trim-and-cut removes the dash after the last value. Nothing is set when the
        // builder is empty.
        if(!StringHelper.isEmpty(stringBuilder.toString().trim())) {
            mTxtSimpleVariations.setText(Html.fromHtml(stringBuilder.toString().substring(0, stringBuilder.toString().trim().length() - 1)));
        }
    }

    /**
     * Fills the catalog section from mCatalog; it must run after mCatalog is assigned in
     * getCatalogo. The first title combines catalog code and title, and the second shows the title
     * alone.
     */
    private void showCatalogDetails() {
        mTxtCatalogTitle.setText(mCatalog.getCodigo_catalogo() + " - " + mCatalog.getTitulo());
        mTxtCatalogTitleBis.setText(mCatalog.getTitulo());
        mTxtCatalogCode .setText("C\u00f3digo: " + mCatalog.getCodigo());

        StringHelper.showHtml(mTxtCatalogDescrip, mCatalog.getDescripcion());

        // The PDF icon, which opens the share/download/view popup, appears only when the catalog
        // has a ficha.
        if(!StringHelper.isEmpty(mCatalog.getFicha()))
            mImgPdf.setVisibility(View.VISIBLE);

        if(mCatalog.getImagenes() != null) {
            int size = mCatalog.getImagenes().length;
        }

        // The empty base URL loads the detail string directly as HTML in UTF-8, without resolving
        // relative links against any site.
        mTxtCatalogDetails.loadDataWithBaseURL("", mCatalog.getDetalle(), "text/html", "UTF-8", "");

        // The section stays hidden until all its fields are filled.
        mRelativeCatalog.setVisibility(View.VISIBLE);
    }

    /**
     * Queues the catalog's PDF into the public Downloads folder and registers a receiver that
     * handles its completion. Every caller in this class passes mCatalog, so the filename code and
     * the request's URL and title come from the same catalog.
     */
    private void downloadFile(Catalogo catalogo) {

        String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
        // The millisecond timestamp makes each download's name different. Example: code "AB12"
        // becomes "AB12_<millis>.pdf", so repeated downloads of the same catalog do not collide.
        final String filename = mCatalog.getCodigo() + "_" + System.currentTimeMillis() + ".pdf";
        final String filePath = destination + filename;
        destination += filename;
        final Uri uri = Uri.parse("file://" + destination);

        // The ficha is appended to Constantes.PDF_URL, the same base that showFile uses.
        String url = Constantes.PDF_URL + catalogo.getFicha();

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDescription("Downloading....");
        request.setTitle(catalogo.getCodigo());

        request.setDestinationUri(uri);

        // get download service and enqueue file
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // The returned id is captured by the receiver below and compared against each completion
        // broadcast.
        final long downloadId = downloadManager.enqueue(request);

        // when the download finishes, share the file or offer to view it
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {
                // Unregistering on its own download's completion makes each receiver handle a
                // single completion broadcast. Each download registers a fresh one.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) != downloadId)
                    return;
                // The receiver leaves the tracking list here too, so onDestroy never unregisters
                // it a second time; unregistering an already removed receiver throws
                // IllegalArgumentException.
                unregisterReceiver(this);
                mDownloadReceivers.remove(this);
                // The UI work runs on the main thread through runOnUiThread: hiding progress, the
                // Snackbar and starting the share.
                runOnUiThread(() -> {
                    hideProgress();
                    Log.e("ERROR", "Download completed");
                    // Sharing reads the file at filePath once DownloadManager reports completion
                    // for this id.
                    if(needShare) {
                        final File file = new File(filePath);
                        ResourcesHelper.shareFile(ProductoDetalleActivity.this, file, "application/pdf");
                    } else {
                        // The Snackbar is anchored to the coordinator view; its "Ver" action opens
                        // the online viewer through showFile rather than the downloaded file.
                        Snackbar.make(findViewById(R.id.coordinator), "Archivo descargado correctamente.", Snackbar.LENGTH_LONG)
                                .setAction("Ver", view -> {
                                    showFile();
                                }).setActionTextColor(getResources().getColor(android.R.color.holo_red_light)).show();
                    }
                });
            }
        };
        // register receiver for when the download is complete
        showProgress();
        // The receiver is registered after the request is queued and stays in mDownloadReceivers
        // until its own broadcast arrives or the activity is destroyed.
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        mDownloadReceivers.add(onComplete);
    }

    /**
     * Posting the scroll puts it on the message queue, behind any pending layout of the catalog
     * section, so getTop reads its laid-out position.
     */
    private final void focusOnCatalog(){
        mScroll.post(() -> mScroll.scrollTo(0, mRelativeCatalog.getTop()));
    }

    /**
     * Requests the catalog named by the product and, on success, fills variants and catalog
     * details from the first catalog returned. Progress is shown for the duration of the request.
     */
    private void getCatalogo() {
        showProgress();
        // Results arrive through the SMResponse callbacks; each one posts its view changes with
        // runOnUiThread.
        UserController.getInstance().onCatalago(
                UserController.getInstance().getUser(), null, mPrice.getCatalogo(), new SMResponse<CatalogoResponse>() {
                    @Override
                    public void onSuccess(CatalogoResponse v, int code) {

                        runOnUiThread(() -> {
                            hideProgress();
                            if (v != null) {

                                // An error in the response ends the flow with reLogin; no catalog
                                // data is shown in that case.
                                if (checkErrors(v.getError())) {
                                    reLogin();
                                    return;
                                }

                                // Only the first catalog in the list is used. An empty or missing
                                // list shows a toast naming the product's category id.
                                if (v != null && v.getCatalogo() != null && v.getCatalogo().size() > 0) {
                                    mCatalog = v.getCatalogo().get(0);
                                    // groupVariations runs before showCatalogDetails; both read
                                    // the mCatalog assigned on the line above.
                                    groupVariations();
                                    showCatalogDetails();
                                } else
                                    Toast.makeText(getApplicationContext(), "No se encontraron cat\u00e1logos para la categor\u00eda " + mPrice.getCategoria_id(), Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException ex, int code) {
                        runOnUiThread(() -> {
                            hideProgress();
                            // The retry dialog calls getCatalogo again, which shows progress and
                            // issues a new request, so a failure can be retried repeatedly.
                            DialogHelper.reintentar(ProductoDetalleActivity.this, v -> getCatalogo());
                        });
                    }
                });
    }

    /**
     * Storage permission is checked only on API 23 through 28. Below 23 and from Q onward the
     * download starts at once.
     */
    private void checkPermissionAndDownloadFile() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Storage Permissions
            if (!PermissionsHelper.checkPermissionForExternalStorage()) {
                    // When the permission is missing, nothing is downloaded here; the download
                    // starts from onRequestPermissionsResult if the user grants it.
                    mPermission.requestPermissionForExternalStorage(this);
            } else
                downloadFile(mCatalog);
        } else
            downloadFile(mCatalog);
    }

    /**
     * Inflates the share/download/view popup, centres it over the coordinator view, and wires its
     * three options.
     */
    private void manageFileChooser() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.popup_file_chooser, null);

        // The popup is kept in the inherited mPopupWindow so each option's listener can dismiss it
        // before acting.
        mPopupWindow = DialogHelper.createPopup(v);
        mPopupWindow.showAtLocation((View) findViewById(R.id.coordinator), Gravity.CENTER, 0, 0);

        RelativeLayout relativeShare    = (RelativeLayout) v.findViewById(R.id.relative_share);
        RelativeLayout relativeDownload = (RelativeLayout) v.findViewById(R.id.relative_download);
        RelativeLayout relativeView     = (RelativeLayout) v.findViewById(R.id.relative_view);

        // Share and download follow the same permission-and-download path and differ only in the
        // needShare value the completion receiver will read.
        relativeShare.setOnClickListener(view -> {
                mPopupWindow.dismiss();
                needShare = true;
                checkPermissionAndDownloadFile();
        });

        relativeDownload.setOnClickListener(view -> {
                mPopupWindow.dismiss();
                needShare = false;
                checkPermissionAndDownloadFile();
        });

        // Viewing downloads nothing; it opens the online viewer directly.
        relativeView.setOnClickListener(view -> {
            mPopupWindow.dismiss();
            showFile();
        });
    }

    /**
     * Opens FullWebViewActivity with the PDF's full URL appended to a Google Docs viewer address
     * under "KEY_PDF_URL". It reads mCatalog, so it needs a loaded catalog.
     */
    private void showFile() {
        Intent intent = new Intent(this, FullWebViewActivity.class);
        intent.putExtra("KEY_PDF_URL", "https://docs.google.com/viewer?url=" + Constantes.PDF_URL + mCatalog.getFicha());
        startActivity(intent);
    }

    /**
     * Fills the C1–C3 breakdown: each price divided by its own divisor, and the difference to the
     * original. A non-numeric price throws in Double.valueOf, and the catch leaves all six fields
     * unset.
     */
    private void setDetailPrices() {
        try {
            Double p1 = Double.valueOf(mPrice.getPrecio_c1());
            Double p2 = Double.valueOf(mPrice.getPrecio_c2());
            Double p3 = Double.valueOf(mPrice.getPrecio_c3());

            // Worked numbers: C1 = 121 gives 121 / 1.21 = 100; C2 = 110.5 gives 110.5 / 1.105 =
            // 100; C3 is divided by 1.00 and stays unchanged.
            double p1s = p1 / 1.21;
            double p2s = p2 / 1.105;
            double p3s = p3 / 1.00;

            // Continuing the example: 121 − 100 = 21 and 110.5 − 100 = 10.5, while C3's difference
            // is always 0.
            double IV1 = p1 - p1s;
            double IV2 = p2 - p2s;
            double IV3 = p3 - p3s;

            mTxtPrecioC1SinIVA.setText(StringHelper.formatAmount(String.valueOf(p1s)));
            mTxtPrecioC2SinIVA.setText(StringHelper.formatAmount(String.valueOf(p2s)));
            mTxtPrecioC3SinIVA.setText(StringHelper.formatAmount(String.valueOf(p3s)));

            mTxtC1IVAPrecio.setText(StringHelper.formatAmount(String.valueOf(IV1)));
            mTxtC2IVAPrecio.setText(StringHelper.formatAmount(String.valueOf(IV2)));
            mTxtC3IVAPrecio.setText(StringHelper.formatAmount(String.valueOf(IV3)));
        } catch (Exception e) { }
    }

    /**
     * Applies the same three divisors as setDetailPrices to the single wholesale price in all
     * three columns. Each column shows that price, its quotient and the difference.
     */
    private void setDetailPricesMayorista() {
        try {
            // All three inputs are the same value, so the columns differ only by divisor. Example:
            // 242 gives 200, about 219.00 and 242 net, with differences 42, about 23.00 and 0.
            Double p1 = Double.valueOf(mPrice.getPrecio_mayorista());
            Double p2 = Double.valueOf(mPrice.getPrecio_mayorista());
            Double p3 = Double.valueOf(mPrice.getPrecio_mayorista());

            double p1s = p1 / 1.21;
            double p2s = p2 / 1.105;
            double p3s = p3 / 1.00;

            double IV1 = p1 - p1s;
            double IV2 = p2 - p2s;
            double IV3 = p3 - p3s;

            // The gross columns show the wholesale string through formatAmount, not the parsed
            // doubles.
            mTxtPrecioC1Mayorista.setText(StringHelper.formatAmount(mPrice.getPrecio_mayorista()));
            mTxtPrecioC2Mayorista.setText(StringHelper.formatAmount(mPrice.getPrecio_mayorista()));
            mTxtPrecioC3Mayorista.setText(StringHelper.formatAmount(mPrice.getPrecio_mayorista()));

            mTxtPrecioC1SinIVAMayorista.setText(StringHelper.formatAmount(String.valueOf(p1s)));
            mTxtPrecioC2SinIVAMayorista.setText(StringHelper.formatAmount(String.valueOf(p2s)));
            mTxtPrecioC3SinIVAMayorista.setText(StringHelper.formatAmount(String.valueOf(p3s)));

            mTxtC1IVAPrecioMayorista.setText(StringHelper.formatAmount(String.valueOf(IV1)));
            mTxtC2IVAPrecioMayorista.setText(StringHelper.formatAmount(String.valueOf(IV2)));
            mTxtC3IVAPrecioMayorista.setText(StringHelper.formatAmount(String.valueOf(IV3)));
        } catch (Exception e) { }
    }

    /**
     * Applies the same breakdown as setDetailPricesMayorista to the retail price. A non-numeric
     * price leaves the retail table unset through the catch.
     */
    private void setDetailPricesMinorista() {
        try {
            Double p1 = Double.valueOf(mPrice.getPrecio_minorista());
            Double p2 = Double.valueOf(mPrice.getPrecio_minorista());
            Double p3 = Double.valueOf(mPrice.getPrecio_minorista());

            double p1s = p1 / 1.21;
            double p2s = p2 / 1.105;
            double p3s = p3 / 1.00;

            double IV1 = p1 - p1s;
            double IV2 = p2 - p2s;
            double IV3 = p3 - p3s;

            mTxtPrecioC1Minorista.setText(StringHelper.formatAmount(mPrice.getPrecio_minorista()));
            mTxtPrecioC2Minorista.setText(StringHelper.formatAmount(mPrice.getPrecio_minorista()));
            mTxtPrecioC3Minorista.setText(StringHelper.formatAmount(mPrice.getPrecio_minorista()));

            mTxtPrecioC1SinIVAMinorista.setText(StringHelper.formatAmount(String.valueOf(p1s)));
            mTxtPrecioC2SinIVAMinorista.setText(StringHelper.formatAmount(String.valueOf(p2s)));
            mTxtPrecioC3SinIVAMinorista.setText(StringHelper.formatAmount(String.valueOf(p3s)));

            mTxtC1IVAPrecioMinorista.setText(StringHelper.formatAmount(String.valueOf(IV1)));
            mTxtC2IVAPrecioMinorista.setText(StringHelper.formatAmount(String.valueOf(IV2)));
            mTxtC3IVAPrecioMinorista.setText(StringHelper.formatAmount(String.valueOf(IV3)));
        } catch (Exception e) { }
    }

    /**
     * Unregisters receivers whose downloads had not finished, so none stay registered against a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        for (BroadcastReceiver receiver : mDownloadReceivers)
            unregisterReceiver(receiver);
        mDownloadReceivers.clear();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is checked, and only for the storage request code. If the
        // user denies, nothing further happens.
        if(grantResults != null && grantResults.length > 0 && requestCode == PermissionsHelper.EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadFile(mCatalog);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatch by view id: the info icon scrolls to the catalog, the PDF icon opens the file
        // chooser, and the product code opens stock movements.
        switch (v.getId()) {
            case R.id.imgInfo:
                focusOnCatalog();
                break;
            case R.id.imgPdf:
                manageFileChooser();
                break;
            case R.id.txtCodigoProducto:
                // The code is read back from the TextView, which showDetails filled with the
                // product's codigo_unico.
                goToStockMovementsByProductCode(mTxtCodigoProducto.getText().toString());
                break;
        }
    }
}
