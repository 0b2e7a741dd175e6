/*
 * Shows the detail screen of one rejected cheque, read from the launching intent under KEY_CHEQUE:
 * its text fields, derived expenses and total, bank logo, up to three photos (front, reverse, bank
 * receipt) and its notes. Each photo is looked for first as an in-memory URI, then as a path saved
 * in preferences, and only then downloaded. Each bitmap found is kept in mBitmapMap under a fixed
 * prefix key and persisted in preferences under that prefix plus the cheque id. A server lookup in
 * getChequeFotos supplies the reverse and receipt file names and the notes, and three ready flags
 * decide when the share icon appears. New photos arrive through a broadcast-driven chooser, an
 * optional crop step and sendImage, while the options menu downloads or shares the cheque PDF
 * through downloadFile.
 */
package com.norlezo.ventas.activities;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.ChequeNotaAgregarResponse;
import com.norlezo.ventas.api.response.ExisteChequeResponse;
import com.norlezo.ventas.application.AppController;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.PermissionsHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.interfaces.PdfDownloadInterface;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cheque;
import com.norlezo.ventas.model.entity.Nota;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.entity.UserPermission;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.utils.GlideImageLoader;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All interactive views use this activity as their click listener, so every tap goes through the
 * single onClick switch. The fields mCheque, mImgPhoto and mPhotoType are inherited and shared
 * with BaseCameraActivity.
 */
public class ChequeRechazadoDetalleActivity extends BaseCameraActivity implements View.OnClickListener {

    private TextView mTxtLibrador;
    private TextView mTxtBanco;
    private TextView mTxtSucursal;
    private TextView mTxtSerie;
    private TextView mTxtSerieDetail;
    private TextView mTxtEstado;
    private TextView mTxtMonto;
    private TextView mTxtGastos;
    private TextView mTxtMontoTotal;
    private TextView mTxtCliente;
    private TextView mTxtPoseedor;
    private TextView mTxtNotas;
    private ImageView mImgFront;
    private ImageView mImgReverse;
    private ImageView mImgReceipt;
    private ImageView mImgBankLogo;
    /**
     * Reverse-photo view; it is public, and a tap on it opens the bitmap stored under the DORSO
     * prefix key.
     */
    public ImageView mImgPhoto2;
    /**
     * Bank-receipt view; a tap on it opens the bitmap stored under the BANCO prefix key.
     */
    public ImageView mImgPhoto3;
    private ImageView mImgSearch;
    private LinearLayout mLinearNotas;
    private RelativeLayout mSuperRelative;
    private EditText mEdtNewNota;
    private Button mBtnAddNote;
    private TextView mTxtFechaEmision;
    private TextView mTxtFechaPago;
    private ImageView mImgSearchSerie;
    private ImageView mImgShare;
    private ImageView mImgDownload;
    private ImageView mImgSendClient;
    private LinearLayout mLinearPhotos;
    private ScrollView mScrollView;

    ProgressBar mProgressImageLoader;
    ProgressBar mProgressImageLoaderImg2;
    ProgressBar mProgressImageLoaderImg3;
    TextView mtxtProgress;
    TextView mTxtProgressImg2;
    TextView mTxtProgressImg3;
    RelativeLayout mRelativeImg2;
    RelativeLayout mRelativeImg3;
    /**
     * Placeholder container made visible by showNoImage when the cheque has no front image locally
     * or remotely.
     */
    private RelativeLayout mRelativeNoImage;

    /**
     * Set by showFrontImage whenever a local bitmap or a remote front file name exists.
     * getChequeFotos skips its own front-image attempt while this is true.
     */
    boolean mHasFrontImage;

    /**
     * Path of the PDF written by downloadFile. Once it is set, later download or share requests
     * reuse it and skip the server for the rest of this activity's life.
     */
    private String pdfPath;

    /**
     * File URIs made from bitmaps for full-screen viewing and sharing. The list is handed to
     * ResourcesHelper.deleteTempImages at the start of each conversion, and shareImages then sends
     * it as EXTRA_STREAM.
     */
    public ArrayList<Uri> mUriList = new ArrayList<>();

    /**
     * Holds at most one bitmap for each of the three prefix keys (front, reverse, bank). These
     * keys carry no cheque id, while the matching preference and AppController keys append it.
     */
    Map<String, Bitmap> mBitmapMap = new HashMap<>();

    /**
     * Alternates on each delayed focus callback, so that only every other gain of focus scrolls
     * the page.
     */
    private boolean mIsScrolled;

    /**
     * Each flag becomes true once its photo slot is settled: loaded, found absent, or, for reverse
     * and receipt, download started. shouldShowShareButton needs all three, and nothing in this
     * class sets them back to false.
     */
    boolean imgPhotoReady = false;
    boolean imgPhoto2Ready = false;
    boolean imgPhoto3Ready = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rejected_check_details);
        // If the extra is missing, mCheque stays null and showDetails is skipped, so no fields are
        // filled and no photos or notes are requested.
        mCheque = getIntent().getParcelableExtra("KEY_CHEQUE");

        mSuperRelative = findViewById(R.id.superRelative);
        mTxtLibrador = findViewById(R.id.txtLibrador);
        mTxtBanco = findViewById(R.id.txtBanco);
        mTxtSucursal = findViewById(R.id.txtSucursal);
        mTxtSerie = findViewById(R.id.txtSerie);
        mTxtSerieDetail = findViewById(R.id.txtSerieDetail);
        mTxtEstado = findViewById(R.id.txtEstado);
        mTxtMonto = findViewById(R.id.txtMonto);
        mTxtGastos = findViewById(R.id.txtGastos);
        mTxtMontoTotal = findViewById(R.id.txtMontoTotal);
        mTxtCliente = findViewById(R.id.txtCliente);
        mTxtPoseedor = findViewById(R.id.txtPoseedor);
        mTxtNotas = findViewById(R.id.txtNotas);
        mImgPhoto = findViewById(R.id.imgPhoto);
        mImgPhoto2 = findViewById(R.id.imgPhoto2);
        mImgPhoto3 = findViewById(R.id.imgPhoto3);
        mImgBankLogo = findViewById(R.id.imgBankLogo);
        mImgShare = findViewById(R.id.imgShare);
        mImgDownload = findViewById(R.id.imgDownload);
        mImgSendClient = findViewById(R.id.imgSendClient);
        mTxtFechaEmision = findViewById(R.id.txtFechaEmision);
        mTxtFechaPago = findViewById(R.id.txtFechaPago);
        mImgSearch = findViewById(R.id.imgSearch);
        mLinearNotas = findViewById(R.id.linear_notas);
        mBtnAddNote = findViewById(R.id.btnAddNote);
        mEdtNewNota = findViewById(R.id.edtNewNota);
        mScrollView = findViewById(R.id.scrollView);
        mImgSearchSerie = findViewById(R.id.imgSearchSerie);
        mLinearPhotos = findViewById(R.id.linear_photos);
        mImgFront = findViewById(R.id.imgFront);
        mImgReverse = findViewById(R.id.imgReverse);
        mImgReceipt = findViewById(R.id.imgReceipt);


        mtxtProgress = findViewById(R.id.txtProgress);

        mProgressImageLoader = findViewById(R.id.progressImageLoader);

        mRelativeImg2 = findViewById(R.id.relative_img2);
        mRelativeImg3 = findViewById(R.id.relative_img3);

        mProgressImageLoaderImg2 = findViewById(R.id.progressImageLoaderImg2);
        mProgressImageLoaderImg3 = findViewById(R.id.progressImageLoaderImg3);

        mTxtProgressImg2 = findViewById(R.id.txtProgressImg2);
        mTxtProgressImg3 = findViewById(R.id.txtProgressImg3);

        mRelativeNoImage = findViewById(R.id.relativeNoImage);

        // Front, reverse and receipt icons start photo capture; the three photo views open
        // full-screen previews; the other views handle notes, the client and the cheque search.
        mImgFront.setOnClickListener(this);
        mImgReverse.setOnClickListener(this);
        mImgReceipt.setOnClickListener(this);
        mImgSearchSerie.setOnClickListener(this);
        mBtnAddNote.setOnClickListener(this);
        mTxtCliente.setOnClickListener(this);
        mImgSearch.setOnClickListener(this);
        mImgPhoto.setOnClickListener(this);
        mImgPhoto2.setOnClickListener(this);
        mImgPhoto3.setOnClickListener(this);
        mImgShare.setOnClickListener(this);
        mImgDownload.setOnClickListener(this);
        mImgSendClient.setOnClickListener(this);

        setFocusListener();
        setupNavigationDrawer();

        if (mCheque != null) {
            showDetails();
        }

        // Runs whether or not a cheque was received, because it depends only on the user's
        // permissions.
        checkIfShouldTakePhotos();
    }

    /**
     * Scrolls the page to the bottom when the new-note field gains focus, so the field and the add
     * button come into view.
     */
    private void setFocusListener() {
        mEdtNewNota.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The Handler is created on the main thread inside a view callback, so the
                    // runnable also runs on the main thread, 1000 ms after focus is gained.
                    new Handler()
                            .postDelayed(new Runnable() {
                                public void run() {
                                    // The first callback scrolls, sets the flag and requests focus
                                    // back, because the full scroll can move focus away. If that
                                    // regained focus fires this listener again, the next callback
                                    // finds the flag true and only clears it, so the page does not
                                    // scroll a second time.
                                    if (!mIsScrolled) {
                                        mScrollView
                                                .fullScroll(ScrollView.FOCUS_DOWN);
                                        mIsScrolled = true;
                                        mEdtNewNota.requestFocus();
                                    } else {
                                        mIsScrolled = false;
                                    }
                                }
                            }, 1000);
                }
            }
        });
    }

    /**
     * Shows the photo-capture row only when the permission field cheque_modificar is exactly the
     * text "1". A null permission object, an empty value or any other text leaves the row at its
     * layout visibility.
     */
    private void checkIfShouldTakePhotos() {

        UserPermission userPermission = UserController.getInstance().getUserPermission();
        if (userPermission != null && !StringHelper.isEmpty(userPermission.getCheque_modificar()) && userPermission.getCheque_modificar().compareTo("1") == 0)  {
            mLinearPhotos.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills every text field from mCheque, then loads the front image, the bank logo and finally
     * the server data. It is called again from onActivityResult when an edited cheque comes back.
     */
    private void showDetails() {
        showOrHide(mTxtBanco, mCheque.getBanco());
        showOrHide(mTxtSucursal, mCheque.getSucursal());
        // The header joins the upper-cased bank name and the series. For example, banco "Sur" and
        // serie "00123" give "SUR 00123", while the detail field shows only "00123".
        showOrHide(mTxtSerie, mCheque.getBanco().toUpperCase() + " " + mCheque.getSerie());
        showOrHide(mTxtSerieDetail, mCheque.getSerie());

        // The state is compared after trimming and upper-casing. For example, " rechazado" matches
        // and turns the label red and bold, but the label itself still receives the untrimmed
        // original text.
        if (!StringHelper.isEmpty(mCheque.getEstado()) && mCheque.getEstado().trim().toUpperCase().compareTo("RECHAZADO") == 0) {
            mTxtEstado.setTextColor(getResources().getColor(R.color.red));
            mTxtEstado.setTypeface(null, Typeface.BOLD);
        }

        showOrHide(mTxtEstado, mCheque.getEstado());

        showOrHide(mTxtMonto, StringHelper.applyAmountFormat(mCheque.getMonto()));

        showOrHide(mTxtLibrador, StringHelper.getCuitFormat(mCheque.getCuit()));

        showOrHide(mTxtFechaEmision, mCheque.getFecha_emision());

        showOrHide(mTxtFechaPago, mCheque.getFecha_cobro());

        // Expenses and total are derived from the text fields. Example: monto "1000", rech_gastos
        // "50", rech_intereses "25" give gastos 75.0 and total 1075.0. Double.valueOf throws on
        // null or non-numeric text, so both are computed only when all three fields are present.
        if (!StringHelper.isEmpty(mCheque.getMonto()) && !StringHelper.isEmpty(mCheque.getRech_gastos())
                && !StringHelper.isEmpty(mCheque.getRech_intereses())) {
            double gastos = Double.valueOf(mCheque.getRech_gastos()) + Double.valueOf(mCheque.getRech_intereses());
            double total = Double.valueOf(mCheque.getMonto()) + Double.valueOf(mCheque.getRech_gastos()) + Double.valueOf(mCheque.getRech_intereses());

            showOrHide(mTxtGastos, StringHelper.applyAmountFormat(String.valueOf(gastos)));

            showOrHide(mTxtMontoTotal, StringHelper.applyAmountFormat(String.valueOf(total)));
        }

        // The client name is preferred. The raw cliente value is used only when the name is empty,
        // and the field is left unchanged when both are empty.
        if (!StringHelper.isEmpty(mCheque.getCliente_nombre())) {
            mTxtCliente.setText(StringHelper.getValue(mCheque.getCliente_nombre()));

        } else if (!StringHelper.isEmpty(mCheque.getCliente())) {
            mTxtCliente.setText(StringHelper.getValue(mCheque.getCliente()));

        }

        showOrHide(mTxtPoseedor, mCheque.getPoseedor());
        showOrHide(mTxtNotas, mCheque.getDescripcion_uso());

        // The logo target size is derived from the screen size in pixels rather than from the
        // logo's own dimensions.
        WindowManager windowmanager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowmanager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width = size.x;
        // For example, a 1080 x 1920 screen gives 1080 / 2.88 = 375 and 1920 / 4.784 = 401.34,
        // which rounds to 401, so the logo is requested at 375 x 401.
        int fixedWith = (int) Math.round(width / 2.88);
        int height = size.y;
        int fixedHeight = (int) Math.round(height / 4.784);

        // Only the first space-separated word of the bank name selects the logo file. For example,
        // "Banco Sur" becomes "Banco_100x100.png".
        String[] banco = mCheque.getBanco().split(" ");
        String bancoStr = banco[0] + "_100x100.png";
        String img = "https://files.example/images/bancos/" + bancoStr;

        // The front image is resolved before getChequeFotos starts, so mHasFrontImage is already
        // set when the server response is handled.
        showFrontImage();

        ResourcesHelper.loadImage(this, img, mImgBankLogo, fixedWith, fixedHeight);

        getChequeFotos();

    }

    /**
     * Chooses a source for the front photo in this order: a stored local bitmap, the
     * rejection-front file on the server, the cheque's general image on the server, and finally
     * the no-image placeholder.
     */
    private void showFrontImage() {
        //Primero seteo el local si lo hubiera
        Uri imgLocal = getImgBitmapUriFromMemory("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_" + mCheque.getId());
        // Falls back to the preference value when no in-memory URI is held for this cheque id.
        if (imgLocal == null) {
            String path = StorageHelper.getInstance().getPreferences("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_" + mCheque.getId());
            imgLocal = Uri.parse(path);
        }

        // The local URI counts only if it is non-empty and actually decodes to a bitmap; otherwise
        // the remote branches are tried.
        Bitmap localBitmap = imgLocal != null && !String.valueOf(imgLocal).isEmpty() ? ResourcesHelper.getBitmapFromUri(this, imgLocal) : null;
        if (localBitmap != null) {
            mHasFrontImage = true;
            mImgPhoto.setImageURI(imgLocal);
            mProgressImageLoader.setVisibility(View.GONE);

            mBitmapMap.put("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_", localBitmap);

            // The put on the line above must come first, because convertBitmapToUri looks the
            // bitmap up in mBitmapMap. Without it, the call returns null, which String.valueOf
            // would store as the text "null".
            StorageHelper.getInstance().putPreferences("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_" + mCheque.getId(), String.valueOf(convertBitmapToUri("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_")));

            imgPhotoReady = true;
            shouldShowShareButton();

        } else if (!StringHelper.isEmpty(mCheque.getImagen_rechazo_frente())) {

            // The flag is set before the download finishes, so getChequeFotos will not start a
            // second front download.
            mHasFrontImage = true;

            // The background task only posts back to the UI thread, so the Glide loader is built
            // and started on the main thread, which it needs because it writes into views.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                RequestOptions requestOptions = new RequestOptions()
                                        .placeholder(R.drawable.ic_placeholder)
                                        .error(R.drawable.ic_placeholder)

                                        .priority(Priority.HIGH);

                                GlideImageLoader imageLoader = new GlideImageLoader(mImgPhoto, mProgressImageLoader, mtxtProgress, null);
                                // The millisecond timestamp in the query makes each request URL
                                // distinct, so a copy cached under an earlier URL is not reused.
                                String img = Constantes.PDF_URL + mCheque.getImagen_rechazo_frente() + "?" + System.currentTimeMillis();
                                imageLoader.load(img, requestOptions);

                                // When the loader invokes this callback with a bitmap, the bitmap
                                // goes into the map, a persisted file URI goes into preferences,
                                // and another URI goes into the AppController map. The front slot
                                // is marked ready even if the bitmap is null.
                                imageLoader.mCallBack = bitmap -> {

                                    if (bitmap != null) {
                                        mBitmapMap.put("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_", bitmap);
                                        StorageHelper.getInstance().putPreferences("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_" + mCheque.getId(), String.valueOf(getUriFromBitmap(bitmap)));
                                        AppController.getInstance().getmRepoDocUriList().put("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_" + mCheque.getId(), convertBitmapToUri("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_"));
                                    }

                                    imgPhotoReady = true;

                                    shouldShowShareButton();
                                };

                            } catch (Exception e) {

                            }
                        }
                    });
                }
            });

        } else if (!StringHelper.isEmpty(mCheque.getImagen())) {
            // The general cheque image is used only when no rejection-front file name is present.
            // It follows the same steps with the same keys.
            mHasFrontImage = true;

            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                RequestOptions requestOptions = new RequestOptions()
                                        .placeholder(R.drawable.ic_placeholder)
                                        .error(R.drawable.ic_placeholder)
                                        .priority(Priority.HIGH);

                                GlideImageLoader imageLoader = new GlideImageLoader(mImgPhoto, mProgressImageLoader, mtxtProgress, null);
                                String img = Constantes.PDF_URL + mCheque.getImagen() + "?" + System.currentTimeMillis();
                                imageLoader.load(img, requestOptions);

                                imageLoader.mCallBack = bitmap -> {

                                    if (bitmap != null) {
                                        mBitmapMap.put("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_", bitmap);

                                        StorageHelper.getInstance().putPreferences("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_" + mCheque.getId(), String.valueOf(convertBitmapToUri("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_")));

                                        AppController.getInstance().getmRepoDocUriList().put("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_" + mCheque.getId(), getUriFromBitmap(bitmap));
                                    }

                                    imgPhotoReady = true;

                                    shouldShowShareButton();
                                };

                            } catch (Exception e) {

                            }
                        }
                    });
                }
            });
        } else {
            // With no local or remote front image, the slot is settled at once so it does not
            // block the share icon.
            showNoImage();
            imgPhotoReady = true;
            shouldShowShareButton();
        }
    }

    /**
     * Rebuilds the notes list from scratch: existing rows are removed first, so repeated calls
     * replace the list rather than append to it.
     */
    final void buildNotes(List<Nota> notes) {
        mLinearNotas.removeAllViews();

        for (int i = 0; i < notes.size(); i++) {

            TextView txtNew = new TextView(this);
            txtNew.setSingleLine(false);

            // The opening <b> is added on the next line, so the date and user are bold and the
            // note is plain. For example, fecha "10/03", usuario "u1" and nota "pagado" render as
            // bold "10/03 u1" followed by ":: pagado".
            String strNota = notes.get(i).getFecha() + " " + notes.get(i).getUsuario() + "</b> :: " + notes.get(i).getNota();

            txtNew.setText(Html.fromHtml("<b>" + strNota));

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // setMargins takes pixels, so the 25-pixel gap above each note varies in physical size
            // with screen density.
            layoutParams.setMargins(0, 25, 0, 0);
            txtNew.setLayoutParams(layoutParams);

            mLinearNotas.addView(txtNew);
        }
    }

    /**
     * Makes the share icon visible once all three photo slots are settled. It never hides the
     * icon, so once shown it stays visible.
     */
    final void shouldShowShareButton() {
        if (imgPhotoReady && imgPhoto2Ready && imgPhoto3Ready) {
            setVisibilityIfExist(mImgShare, View.VISIBLE);
        }
    }

    /**
     * Shows the placeholder and hides the front progress bar so no spinner remains for an image
     * that will not load.
     */
    private void showNoImage() {
        setVisibilityIfExist(mRelativeNoImage, View.VISIBLE);
        setVisibilityIfExist(mProgressImageLoader, View.GONE);
    }


    /**
     * Asks the server about this cheque by series, bank, CUIT and id. The response fills the
     * reverse and receipt photos, the front photo if no other source was found, and the notes. It
     * is called from showDetails, from the retry dialog and from the add-photo receiver.
     */
    final void getChequeFotos () {
        PaymentController.getInstance().onCheckExist(UserController.getInstance().getUser(), mCheque.getSerie(), mCheque.getBanco(), mCheque.getCuit(), String.valueOf(mCheque.getId()), new SMResponse<ExisteChequeResponse>() {
            @Override
            public void onSuccess(final ExisteChequeResponse response, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The callback work is moved onto the UI thread because it touches views.
                        ResourcesHelper.hideKeyboard(ChequeRechazadoDetalleActivity.this);

                        if (response != null) {

                            // Reverse and receipt file names come only from the cheque_rechazado
                            // part of the response. Without it, both slots are settled as empty
                            // below.
                            if (response.getCheque_rechazado() != null) {

                                // This front attempt runs only while mHasFrontImage is false and
                                // the cheque has a general image name. It repeats the
                                // local-then-remote order of showFrontImage.
                                if (!mHasFrontImage) {
                                    if (!StringHelper.isEmpty(mCheque.getImagen())) {

                                        Uri imgLocal = getImgBitmapUriFromMemory("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_" + mCheque.getId());
                                        if (imgLocal == null) {
                                            String path = StorageHelper.getInstance().getPreferences("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_" + mCheque.getId());
                                            imgLocal = Uri.parse(path);
                                        }

                                        if (imgLocal != null && !String.valueOf(imgLocal).isEmpty()) {
                                            mImgPhoto.setImageURI(imgLocal);
                                            mProgressImageLoader.setVisibility(View.GONE);

                                            Bitmap bitmap = ResourcesHelper.getBitmapFromUri(ChequeRechazadoDetalleActivity.this, imgLocal);
                                            if (bitmap != null) {
                                                mBitmapMap.put("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_", bitmap);
                                                StorageHelper.getInstance().putPreferences("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_" + mCheque.getId(), String.valueOf(getUriFromBitmap(bitmap)));
                                            }


                                        } else {

                                            AsyncTask.execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {

                                                                RequestOptions requestOptions = new RequestOptions()
                                                                        .placeholder(R.drawable.ic_placeholder)
                                                                        .error(R.drawable.ic_placeholder)
                                                                        .priority(Priority.HIGH);

                                                                GlideImageLoader imageLoader = new GlideImageLoader(mImgPhoto, mProgressImageLoader, mtxtProgress, null);
                                                                String img = Constantes.PDF_URL + mCheque.getImagen() + "?" + System.currentTimeMillis();
                                                                imageLoader.load(img, requestOptions);

                                                                imageLoader.mCallBack = bitmap -> {

                                                                    if (bitmap != null) {
                                                                        mBitmapMap.put("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_", bitmap);

                                                                        StorageHelper.getInstance().putPreferences("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_" + mCheque.getId(), String.valueOf(getUriFromBitmap(bitmap)));

                                                                        AppController.getInstance().getmRepoDocUriList().put("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_" + mCheque.getId(), getUriFromBitmap(bitmap));
                                                                    }

                                                                    imgPhotoReady = true;

                                                                    shouldShowShareButton();
                                                                };

                                                            } catch (Exception e) {

                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    }
                                }

                                // The reverse photo is processed only when the server returns a
                                // file name for it. A local bitmap stored under the DORSO key
                                // takes priority over downloading that file.
                                if (!StringHelper.isEmpty(response.getCheque_rechazado().getDorso())) {

                                    Uri imgLocal = getImgBitmapUriFromMemory("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTEDORSO_" + mCheque.getId());
                                    if (imgLocal == null) {
                                        String path = StorageHelper.getInstance().getPreferences("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTEDORSO_" + mCheque.getId());
                                        imgLocal = Uri.parse(path);
                                    }

                                    // A stored path counts only if it decodes to a bitmap;
                                    // otherwise the file named by the server is downloaded.
                                    Bitmap localBitmap = imgLocal != null && !String.valueOf(imgLocal).isEmpty() ? ResourcesHelper.getBitmapFromUri(ChequeRechazadoDetalleActivity.this, imgLocal) : null;
                                    if (localBitmap != null) {

                                        mImgPhoto2.setImageURI(imgLocal);
                                        mProgressImageLoaderImg2.setVisibility(View.GONE);

                                        mBitmapMap.put("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTEDORSO_", localBitmap);
                                        StorageHelper.getInstance().putPreferences("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTEDORSO_" + mCheque.getId(), String.valueOf(getUriFromBitmap(localBitmap)));
                                        imgPhoto2Ready = true;
                                        shouldShowShareButton();

                                    } else {

                                        // The loading container is shown before the download
                                        // starts and is passed to the loader along with the view,
                                        // progress bar and progress text.
                                        mRelativeImg2.setVisibility(View.VISIBLE);

                                        AsyncTask.execute(new Runnable() {
                                            @Override
                                            public void run() {

                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        try {
                                                            RequestOptions requestOptions = new RequestOptions()
                                                                    .placeholder(R.drawable.ic_placeholder)
                                                                    .error(R.drawable.ic_placeholder)
                                                                    .priority(Priority.HIGH);

                                                            GlideImageLoader imageLoader = new GlideImageLoader(mImgPhoto2, mProgressImageLoaderImg2, mTxtProgressImg2, mRelativeImg2);
                                                            String img = Constantes.PDF_URL + response.getCheque_rechazado().getDorso() + "?" + System.currentTimeMillis();
                                                            imageLoader.load(img, requestOptions);

                                                            imageLoader.mCallBack = bitmap -> {

                                                                if (bitmap != null) {
                                                                    mBitmapMap.put("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTEDORSO_", bitmap);

                                                                    StorageHelper.getInstance().putPreferences("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTEDORSO_" + mCheque.getId(), String.valueOf(getUriFromBitmap(bitmap)));

                                                                    AppController.getInstance().getmRepoDocUriList().put("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTEDORSO_" + mCheque.getId(), getUriFromBitmap(bitmap));
                                                                }
                                                            };

                                                        } catch (Exception e) {
                                                            Log.e("error decodeByteArray", e.getMessage());
                                                        }

                                                        // Here the ready flag is set right after the
                                                        // download starts, not inside the callback. So the
                                                        // share icon can appear before the reverse bitmap
                                                        // has reached mBitmapMap.
                                                        imgPhoto2Ready = true;
                                                        shouldShowShareButton();
                                                    }
                                                });

                                            }
                                        });

                                    }
                                } else {
                                    //Si no hay foto de dorso, entonces no me freno a esperarla:
                                    imgPhoto2Ready = true;
                                    shouldShowShareButton();
                                }

                                // The bank receipt follows the same order as the reverse photo,
                                // using the BANCO prefix key and the third set of views.
                                if (!StringHelper.isEmpty(response.getCheque_rechazado().getBanco())) {

                                    Uri imgLocal = getImgBitmapUriFromMemory("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTEBANCO_" + mCheque.getId());
                                    if (imgLocal == null) {
                                        String path = StorageHelper.getInstance().getPreferences("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTEBANCO_" + mCheque.getId());
                                        imgLocal = Uri.parse(path);
                                    }

                                    Bitmap localBitmap = imgLocal != null && !String.valueOf(imgLocal).isEmpty() ? ResourcesHelper.getBitmapFromUri(ChequeRechazadoDetalleActivity.this, imgLocal) : null;
                                    if (localBitmap != null) {
                                        mImgPhoto3.setImageURI(imgLocal);
                                        mProgressImageLoaderImg3.setVisibility(View.GONE);

                                        mBitmapMap.put("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTEBANCO_", localBitmap);
                                        StorageHelper.getInstance().putPreferences("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTEBANCO_" + mCheque.getId(), String.valueOf(getUriFromBitmap(localBitmap)));
                                        imgPhoto3Ready = true;
                                        shouldShowShareButton();


                                    } else {
                                        mRelativeImg3.setVisibility(View.VISIBLE);

                                        AsyncTask.execute(new Runnable() {
                                            @Override
                                            public void run() {

                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        try {
                                                            RequestOptions requestOptions = new RequestOptions()
                                                                    .placeholder(R.drawable.ic_placeholder)
                                                                    .error(R.drawable.ic_placeholder)
                                                                    .priority(Priority.HIGH);

                                                            GlideImageLoader imageLoader = new GlideImageLoader(mImgPhoto3, mProgressImageLoaderImg3, mTxtProgressImg3, mRelativeImg3);
                                                            String img = Constantes.PDF_URL + response.getCheque_rechazado().getBanco() + "?" + System.currentTimeMillis();
                                                            imageLoader.load(img, requestOptions);

                                                            imageLoader.mCallBack = bitmap -> {

                                                                if (bitmap != null) {

                                                                    mBitmapMap.put("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTEBANCO_", bitmap);

                                                                    StorageHelper.getInstance().putPreferences("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTEBANCO_" + mCheque.getId(), String.valueOf(getUriFromBitmap(bitmap)));

                                                                    AppController.getInstance().getmRepoDocUriList().put("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTEBANCO_" + mCheque.getId(), getUriFromBitmap(bitmap));
                                                                }
                                                            };

                                                        } catch (Exception e) {
                                                            Log.e("error decodeByteArray", e.getMessage());
                                                        }

                                                        // As with the reverse photo, the receipt slot counts
                                                        // as settled once the download has started.
                                                        imgPhoto3Ready = true;
                                                        shouldShowShareButton();
                                                    }
                                                });
                                            }
                                        });
                                    }
                                } else {
                                    //Si no hay foto de banco, entonces no me freno a esperarla:
                                    imgPhoto3Ready = true;

                                    shouldShowShareButton();
                                }

                            } else {
                                //No hay fotos entonces no vine a sacarle las fotos
                                imgPhoto2Ready = true;
                                imgPhoto3Ready = true;

                                shouldShowShareButton();
                            }

                            // Notes are redrawn only when the response carries at least one note.
                            // An empty or missing list leaves any rows already shown.
                            if (response.getCheque_notas() != null && response.getCheque_notas().size() > 0) {

                                buildNotes(response.getCheque_notas());
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int statusCode) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The retry dialog repeats the whole lookup. Ready flags that are already
                        // true stay true.
                        DialogHelper.reintentar(ChequeRechazadoDetalleActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getChequeFotos();
                            }
                        });
                    }
                });

            }
        });
    }

    /**
     * Sends the text of the note field as a new note on this cheque and redraws the notes list
     * from the server's reply.
     */
    private void sendNewNote() {

        if (StringHelper.isEmpty(mEdtNewNota.getText().toString())) {
            // The emptiness check uses the untrimmed text, while the text sent on the next call is
            // trimmed.
            DialogHelper.showTopToast(this, "Debe ingresar una nota", AlertType.InfoType.getValue());

        } else {

            showProgress();

            PaymentController.getInstance().onChequeNotaAgregar(UserController.getInstance().getUser(), String.valueOf(mCheque.getId()), mEdtNewNota.getText().toString().trim(), new SMResponse<ChequeNotaAgregarResponse>() {
                @Override
                public void onSuccess(final ChequeNotaAgregarResponse response, int statusCode) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            if (response != null) {
                                // The field is cleared and success is shown only when the server
                                // confirms the note. A reply without nota_agregada leaves the text
                                // in place.
                                if (!StringHelper.isEmpty(response.getNota_agregada())) {
                                    mEdtNewNota.setText(Constantes.EMPTY);
                                    DialogHelper.showTopToast(ChequeRechazadoDetalleActivity.this, "Nota agregada correctamente", AlertType.SuccessType.getValue());

                                    if (response.getCheque_notas() != null && response.getCheque_notas().size() > 0) {

                                        buildNotes(response.getCheque_notas());
                                    }
                                }
                            }
                        }
                    });
                }

                @Override
                public void onFailure(IOException e, int statusCode) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            // The retry calls sendNewNote again, so it reads the field's current
                            // text rather than the text that failed.
                            DialogHelper.reintentar(ChequeRechazadoDetalleActivity.this, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sendNewNote();
                                }
                            });
                        }
                    });

                }
            });
        }

    }

    /**
     * Writes the bitmap stored under one prefix key to a new temp file and returns its file URI,
     * also adding it to mUriList. Returns null when the map is empty or has no bitmap for that
     * key. The previous list is passed to deleteTempImages first.
     */
    private Uri convertBitmapToUri(String imgStr) {

        ResourcesHelper.deleteTempImages(this, mUriList);

        if (mBitmapMap != null && mBitmapMap.size() > 0) {
            Bitmap bitmapImg = mBitmapMap.get(imgStr);

            if (bitmapImg != null) {
                Uri uri = getUriFromBitmap(bitmapImg);
                if (uri != null) {
                    mUriList.add(uri);
                    return uri;
                }
            }
        }
        return null;
    }

    /**
     * Same conversion for all three slots, in the order front, reverse, bank. Missing slots are
     * skipped, so the list can hold zero to three new URIs.
     */
    private void convertBitmapToUris() {

        ResourcesHelper.deleteTempImages(this, mUriList);

        if (mBitmapMap != null && mBitmapMap.size() > 0) {
            Bitmap bitmapFrente = mBitmapMap.get("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_");
            Bitmap bitmapDorso = mBitmapMap.get("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTEDORSO_");
            Bitmap bitmapBanco = mBitmapMap.get("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTEBANCO_");

            if (bitmapFrente != null) {
                mUriList.add(getUriFromBitmap(bitmapFrente));
            }

            if (bitmapDorso != null) {
                mUriList.add(getUriFromBitmap(bitmapDorso));
            }

            if (bitmapBanco != null) {
                mUriList.add(getUriFromBitmap(bitmapBanco));
            }
        }
    }

    /**
     * The conversion must run first, because shareImages sends whatever mUriList holds at that
     * moment.
     */
    private void convertAndShareImages() {
        convertBitmapToUris();
        shareImages();
    }

    /**
     * Each call writes a new file named "IMAGE" plus the current milliseconds through persistImage
     * and wraps it in a file URI. Two calls therefore produce two separate files even for the same
     * bitmap.
     */
    final Uri getUriFromBitmap (Bitmap bitmap) {
        return Uri.fromFile(ResourcesHelper.persistImage(bitmap, "IMAGE" + System.currentTimeMillis(), false, this));
    }

    /**
     * Offers every URI in mUriList to apps that accept multiple streams of any type, through the
     * system chooser.
     */
    private void shareImages() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mUriList);
        // If no activity can take the chooser intent, the exception is caught and nothing is
        // shown.
        try {
            startActivity(Intent.createChooser(intent, "Share"));
        } catch (ActivityNotFoundException ex) {

        }
    }

    /**
     * Gets the cheque PDF and hands its path to the listener. A path kept from an earlier download
     * is returned at once. Without storage permission, the method only requests it and returns
     * without calling the listener, so the user must choose the menu item again.
     */
    public void downloadFile(PdfDownloadInterface listener, final User user, final String chequeId) {
        if (pdfPath != null) {
            listener.onSuccess(pdfPath);
        } else {
            if (!PermissionsHelper.checkPermissionForExternalStorage()) {
                mPermission.requestPermissionForExternalStorage(this);
            } else {

                showProgress();

                PaymentController.getInstance().onChequeRechazadoPdf(user, chequeId, new SMResponse<byte[]>() {
                    @Override
                    public void onSuccess(final byte[] data, int statusCode) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();

                                File downloadsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

                                try {
                                    // The file name is the prefix joined directly to the id. For
                                    // example, chequeId "57" gives Downloads/pedidos_pdf57.pdf,
                                    // which is overwritten on later runs with the same id.
                                    pdfPath = downloadsFolder.getPath() + "/pedidos_pdf" + chequeId + ".pdf";

                                    ResourcesHelper.saveFile(data, pdfPath);
                                    listener.onSuccess(pdfPath);
                                } catch (Exception e) {
                                    // pdfPath is assigned before the save, so a failed save still
                                    // leaves the path set for later calls.
                                    listener.onError();
                                }
                            }
                        });
                    }

                    // On a network failure the progress is hidden, but neither listener method is
                    // called, so the caller shows nothing.
                    @Override
                    public void onFailure(IOException e, int statusCode) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * The bundle is filled only in the series-search case; the other cases ignore it.
     */
    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();

        switch (view.getId()) {
            case R.id.imgPhoto2:

                // A fresh temp file is written for each tap. If the slot has no bitmap yet, the
                // tap does nothing.
                Uri uri = convertBitmapToUri("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTEDORSO_");
                if (uri != null) {
                    ResourcesHelper.showFullScreenImage(this, uri, true);
                }

                break;

            case R.id.imgPhoto3:

                uri = convertBitmapToUri("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTEBANCO_");
                if (uri != null) {
                    ResourcesHelper.showFullScreenImage(this, uri, true);
                }

                break;

            case R.id.imgPhoto:
                uri = convertBitmapToUri("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_");
                if (uri != null) {
                    ResourcesHelper.showFullScreenImage(this, uri, true);
                }

                break;
            case R.id.imgShare:
                convertAndShareImages();
                break;
            case R.id.imgFront:
                // mPhotoType records which slot the coming photo belongs to; sendImage later reads
                // it to choose the storage keys. The receipt passes true to the chooser popup,
                // while front and reverse pass false.
                mPhotoType = "cheque_rechazado_frente";
                showPopupCheckMethod(false, mSuperRelative);
                break;
            case R.id.imgReverse:
                mPhotoType = "cheque_rechazado_dorso";
                showPopupCheckMethod(false, mSuperRelative);
                break;
            case R.id.imgReceipt:
                mPhotoType = "cheque_rechazado_banco";
                showPopupCheckMethod(true, mSuperRelative);
                break;
            case R.id.btnAddNote:
                sendNewNote();
                break;
            // The client name and the search icon lead to the same client detail, looked up by the
            // cheque's cliente value.
            case R.id.txtCliente:
            case R.id.imgSearch:
                showClientDetailByCuit(mCheque.getCliente());
                break;
            case R.id.imgSearchSerie:

                // The cheque detail screen is opened for a result. Its reply returns under
                // REQUEST_CHEQUE_DETALLE in onActivityResult.
                bundle.putParcelable("KEY_CHEQUE", mCheque);
                IntentHelper.goToChequeDetalleWithResult(this, bundle);

                break;
        }
    }

    /**
     * Stores a captured or cropped photo in the slot named by mPhotoType: in the AppController
     * image map, in mBitmapMap and as a persisted file URI in preferences. A null URI or an
     * undecodable image is ignored.
     */
    private void sendImage(Uri resultUri, boolean requirePause) {

        if (resultUri != null) {

            Bitmap bitmapImg = ResourcesHelper.getBitmapFromUri(getApplicationContext(), resultUri);

            if (bitmapImg != null) {
                switch (mPhotoType) {
                    case "cheque_rechazado_frente":
                        AppController.getInstance().getmRepoDocImgList().put("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_" + mCheque.getId(), bitmapImg);

                        mBitmapMap.put("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_", bitmapImg);

                        StorageHelper.getInstance().putPreferences("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_" + mCheque.getId(), String.valueOf(getUriFromBitmap(bitmapImg)));
                        break;
                    case "cheque_rechazado_dorso":
                        AppController.getInstance().getmRepoDocImgList().put("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTEDORSO_" + mCheque.getId(), bitmapImg);

                        mBitmapMap.put("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTEDORSO_", bitmapImg);

                        StorageHelper.getInstance().putPreferences("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTEDORSO_" + mCheque.getId(), String.valueOf(getUriFromBitmap(bitmapImg)));
                        break;
                    case "cheque_rechazado_banco":

                        AppController.getInstance().getmRepoDocImgList().put("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTEBANCO_" + mCheque.getId(), bitmapImg);

                        mBitmapMap.put("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTEBANCO_", bitmapImg);

                        StorageHelper.getInstance().putPreferences("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTEBANCO_" + mCheque.getId(), String.valueOf(getUriFromBitmap(bitmapImg)));
                        break;
                }

                // Both callers in this class pass true, so every accepted photo is also handed to
                // sendPayment with isRejectedCheck set. This happens even when mPhotoType matched
                // none of the three cases.
                if (requirePause) {

                    isRejectedCheck = true;
                    sendPayment(bitmapImg);
                }
            }
        }
    }

    /**
     * The order-detail menu layout is reused; its download and share items are handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pedido_detalle, menu);
        return true;
    }

    /**
     * Both menu actions obtain the PDF through downloadFile and differ only in what the listener
     * does with the path. The method returns true for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        PdfDownloadInterface pdfDownloadInterface;

        switch (id) {
            case R.id.nav_download:
                final File downloadsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                pdfDownloadInterface = new PdfDownloadInterface() {
                    @Override
                    public void onSuccess(String path) {
                        final File file = new File(path);
                        // A missing or empty file has length 0, so an empty download is reported
                        // instead of being registered.
                        if (file.length() <= 0) {
                            Snackbar.make(mSuperRelative, R.string.error_download_pedido, Snackbar.LENGTH_SHORT).show();
                            return;
                        }

                        DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        // Registers the saved file with the system download list as an
                        // application/pdf entry, with a visible notification and no media scan.
                        manager.addCompletedDownload("cheques_rechazados_pdf", "Cheque", false, "application/pdf", path, file.length(), true);
                        Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                        // The "open" action on the snackbar is offered only when some activity can
                        // show the downloads list; otherwise a plain message is shown.
                        if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                            Snackbar.make(mSuperRelative, R.string.download_pedido, Snackbar.LENGTH_SHORT)
                                    .setAction(R.string.abrir, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            IntentHelper.goToDownloadsFolder(downloadsFolder.getPath(), ChequeRechazadoDetalleActivity.this);
                                        }
                                    }).show();
                        } else {
                            Snackbar.make(mSuperRelative, R.string.download_cheque_rechazado, Snackbar.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError() {

                    }
                };
                downloadFile(pdfDownloadInterface, UserController.getInstance().getUser(), String.valueOf(mCheque.getId()));
                break;
            case R.id.nav_share:
                pdfDownloadInterface = new PdfDownloadInterface() {
                    @Override
                    public void onSuccess(String path) {
                        File file = new File(path);
                        ResourcesHelper.shareFile(ChequeRechazadoDetalleActivity.this, file, "application/pdf");
                    }

                    @Override
                    public void onError() {

                    }
                };
                downloadFile(pdfDownloadInterface, UserController.getInstance().getUser(), String.valueOf(mCheque.getId()));
                break;
        }

        return true;
    }

    /**
     * Handles four results: a finished crop, a picked file or scan, and an edited cheque.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // A successful crop delivers its output URI to sendImage. A cancelled crop does
            // nothing.
            case UCrop.REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    sendImage(UCrop.getOutput(data), true);
                }

                break;

            case Constantes.ACTION_OPEN_PDF:
            case Constantes.REQUEST_SCAN_REJECTED_IMAGE:
                Uri sourceUri = null;
                Uri destinationUri = null;
                // A returned data URI goes through the crop screen first. A scan result with no
                // data URI carries its image in the "IMAGE" extra and is stored directly.
                if (resultCode == RESULT_OK && data != null) {
                    sourceUri = data.getData();

                    try {
                        if (sourceUri != null) {

                            File downloadsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                            // The crop output goes to a new file in the public Pictures folder,
                            // named "Cheque_" plus the current milliseconds, so earlier crops are
                            // not overwritten.
                            destinationUri = Uri.fromFile(new File(downloadsFolder, "Cheque_" + System.currentTimeMillis() + ".jpg"));

                            UCrop.Options options = new UCrop.Options();
                            options.setShowCropFrame(true);
                            options.setFreeStyleCropEnabled(true);
                            options.setToolbarTitle(getString(R.string.item_check_edit));

                            UCrop.of(sourceUri, destinationUri).withOptions(options).start(this);

                        } else {
                            // A file pick without a data URI does nothing, because only the
                            // scanner supplies the "IMAGE" extra.
                            if (requestCode == Constantes.REQUEST_SCAN_REJECTED_IMAGE) {
                                Uri pathSourceUri = data.getParcelableExtra("IMAGE");
                                sendImage(pathSourceUri, true);
                            }
                        }
                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogHelper.showTopToast(ChequeRechazadoDetalleActivity.this, getString(R.string.no_load_pdf), AlertType.ErrorType.getValue());
                            }
                        });
                    }
                }
                break;
            // The edited cheque replaces mCheque, and showDetails runs again, which reloads the
            // front image and repeats the server lookup.
            case Constantes.REQUEST_CHEQUE_DETALLE:
                if (resultCode == RESULT_OK) {
                    Cheque chequeFromResult = data.getParcelableExtra("KEY_CHEQUE");
                    if (chequeFromResult != null) {
                        mCheque = chequeFromResult;
                        showDetails();
                    }
                }
                break;
        }
    }


    /**
     * A tap on the front photo is replayed when storage permission is granted; other request codes
     * and denials do nothing here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults != null && grantResults.length > 0) {
            if (requestCode == PermissionsHelper.EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mImgPhoto.callOnClick();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the navigation drawer entry for this screen as selected each time the activity
        // resumes.
        setItemDefaultSelected(4);
    }

    /**
     * Both receivers are active only between onStart and onStop, so chooser replies and photo
     * updates that arrive while the screen is stopped are not received.
     */
    @Override
    public void onStart() {
        super.onStart();

        registerReceiver(mPhotoChooserReceiver, new IntentFilter("PHOTO_CHOOSER_BROADCAST"));
        registerReceiver(mAddPhotoSuccessReceiver, new IntentFilter("BROADCAST_ACTION_SENDED"));
    }

    /**
     * Must stay paired with onStart, because unregisterReceiver throws IllegalArgumentException
     * for a receiver that is not registered.
     */
    @Override
    public void onStop() {
        unregisterReceiver(mPhotoChooserReceiver);
        unregisterReceiver(mAddPhotoSuccessReceiver);

        super.onStop();
    }

    /**
     * Receives the user's choice from the photo-source popup. An empty or unknown message is
     * ignored.
     */
    public BroadcastReceiver mPhotoChooserReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String message = intent.getStringExtra("KEY_PAYMENT_CHECK_METHOD");
            boolean isBankVoucher = intent.getBooleanExtra("isBankVoucher", false);

            if (!StringHelper.isEmpty(message)) {
                switch (message) {
                    case "KEY_PAYMENT_CHECK_CAMERA":
                        // The scanner gets the inverse of the isBankVoucher extra, so a
                        // bank-receipt request opens it with false.
                        openScannerForRejectedChecks(!isBankVoucher);
                        break;
                    case "KEY_PAYMENT_CHECK_GALERY":
                        loadImage();
                        break;
                }
            }
        }
    };

    /**
     * Refreshes the three photo views after a photo was added, from the bitmaps held in memory for
     * this cheque id. Slots with nothing in memory fall back to the normal loading paths.
     */
    public BroadcastReceiver mAddPhotoSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bitmap bitmapFrente = getImgBitmapFileFromMemory("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_" + mCheque.getId());
            Bitmap bitmapDorso = getImgBitmapFileFromMemory("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTEDORSO_" + mCheque.getId());
            Bitmap bitmapBanco = getImgBitmapFileFromMemory("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTEBANCO_" + mCheque.getId());

            if (bitmapFrente != null) {
                // Bitmaps taller than wide are passed to ResourcesHelper.rotate with -90 before
                // display. For example, a 600 x 800 front is rotated, while an 800 x 600 one is
                // shown as is.
                if (bitmapFrente.getHeight() > bitmapFrente.getWidth()) {
                    final Bitmap bitmap = ResourcesHelper.rotate(bitmapFrente, -90);
                    // onReceive of a receiver registered through registerReceiver without a
                    // handler runs on the main thread, so the posted runnable runs directly there.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            mImgPhoto.setImageBitmap(bitmap);
                        }
                    });
                } else {
                    mImgPhoto.setImageBitmap(bitmapFrente);
                }
            } else {
                // With no front bitmap in memory, the front view is reloaded through the local,
                // then remote, order of showFrontImage.
                showFrontImage();
            }

            // Reverse and receipt are updated from memory only when both are present; the receipt
            // is shown without the rotation check.
            if (bitmapDorso != null && bitmapBanco != null) {
                if (bitmapDorso.getHeight() > bitmapDorso.getWidth()) {
                    final Bitmap bitmap = ResourcesHelper.rotate(bitmapDorso, -90);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            mImgPhoto2.setImageBitmap(bitmap);
                        }
                    });
                } else {
                    mImgPhoto2.setImageBitmap(bitmapDorso);
                }

                runOnUiThread(new Runnable() {
                    public void run() {
                        mImgPhoto3.setImageBitmap(bitmapBanco);
                    }
                });
            } else {
                // If either the reverse or receipt bitmap is missing, the full server lookup runs
                // again, which also redraws the notes.
                getChequeFotos();
            }
        }
    };
}
