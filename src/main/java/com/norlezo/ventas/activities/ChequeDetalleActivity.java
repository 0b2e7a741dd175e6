/*
 * Shows the details of one cheque received as a parcelable extra: it fills the labels, loads the
 * bank logo and the cheque image, and lets the user open the image fullscreen, scan or pick a new
 * image, edit the cheque, or jump to the related client, order or cheque search. showDetails is
 * the single rendering path; it runs from onCreate and again when the edit screen returns an
 * updated cheque. When the image loader delivers a bitmap, it is stored under a key built from the
 * cheque id. onClick later writes that bitmap to a temporary file Uri for the fullscreen viewer.
 * On back, the current cheque is handed to the caller as the activity result.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.norlezo.ventas.R;
import com.norlezo.ventas.application.AppController;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cheque;
import com.norlezo.ventas.model.entity.UserPermission;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.utils.GlideImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChequeDetalleActivity extends BaseCameraActivity implements View.OnClickListener {

    private TextView mTxtLibrador;
    private TextView mTxtBanco;
    private TextView mTxtSucursal;
    private TextView mTxtFechaEmision;
    private TextView mTxtFechaPago;
    private TextView mTxtEstado;
    private TextView mTxtSerie;
    private TextView mTxtMonto;
    private TextView mTxtCliente;
    private TextView mTxtNotas;
    private TextView mTxtNroPedido;
    private TextView mTxtNombreVendedor;
    private TextView mTxtAltaSistema;
    private TextView mTxtCodigoOperacion;
    private ImageView mImgSearch;
    private ImageView mImgSearchOrder;
    private ImageView mImgEdit;
    private LinearLayout mLinearOrder;
    private ImageView mImgBankLogo;
    private com.google.android.material.floatingactionbutton.FloatingActionButton mFabPhoto;
    private com.google.android.material.floatingactionbutton.FloatingActionButton mFabPicker;
    private FloatingActionButton mFabFullscreen;
    private TextView mTxtSerieDetail;
    private ProgressBar mProgressImageLoader;
    private TextView mTxtProgress;
    /**
     * Temporary file Uris made for the fullscreen viewer; before each new conversion the whole
     * list is passed to ResourcesHelper.deleteTempImages, then the new Uri is appended.
     */
    public ArrayList<Uri> mUriList = new ArrayList<Uri>();
    private TextView mTxtPoseedor;
    /**
     * Holds only non-null bitmaps from the image loader callback, keyed by
     * "PREFIX_PDF_CHEQUEDETALLEANDEDIT_" plus the cheque id; convertBitmapToUri reads from it with
     * the same key.
     */
    private Map<String, Bitmap> mBitmapMap = new HashMap<String, Bitmap>();
    /**
     * Default colors and typeface of the state label, so showDetails can restore them before it
     * applies the red bold style; without this, a cheque shown again after editing would keep the
     * rejected styling.
     */
    private android.content.res.ColorStateList mEstadoDefaultColors;
    private Typeface mEstadoDefaultTypeface;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_details);

        //recibe los parámetros por bundle
        mCheque = getIntent().getParcelableExtra("KEY_CHEQUE");

        //inicializar controles
        mTxtLibrador = findViewById(R.id.txtLibrador);
        mTxtBanco = findViewById(R.id.txtBanco);
        mTxtSucursal = findViewById(R.id.txtSucursal);
        mTxtSerie = findViewById(R.id.txtSerie);
        mTxtSerieDetail = findViewById(R.id.txtSerieDetail);
        mTxtEstado = findViewById(R.id.txtEstado);
        // Captured right after lookup, before showDetails can change the label style.
        mEstadoDefaultColors = mTxtEstado.getTextColors();
        mEstadoDefaultTypeface = mTxtEstado.getTypeface();
        mTxtMonto = findViewById(R.id.txtMonto);
        mTxtCliente = findViewById(R.id.txtCliente);
        mTxtPoseedor = findViewById(R.id.txtPoseedor);
        mTxtNotas = findViewById(R.id.txtNotas);
        mImgPhoto = findViewById(R.id.imgPhoto);
        mFabPhoto = findViewById(R.id.fabPhoto);
        mFabPicker = findViewById(R.id.fabPicker);
        mImgBankLogo = findViewById(R.id.imgBankLogo);
        mTxtFechaEmision = findViewById(R.id.txtFechaEmision);
        mTxtFechaPago = findViewById(R.id.txtFechaPago);
        mImgSearch = findViewById(R.id.imgSearch);
        mImgSearchOrder = findViewById(R.id.imgSearchOrder);
        mImgEdit = findViewById(R.id.imgEdit);
        mTxtNroPedido = findViewById(R.id.txtNroPedido);
        mTxtNombreVendedor = findViewById(R.id.txtNombreVendedor);
        mTxtAltaSistema = findViewById(R.id.txtAltaSistema);
        mTxtCodigoOperacion = findViewById(R.id.txtCodigoOperacion);
        mLinearOrder = findViewById(R.id.linear_order);
        mProgressImageLoader = findViewById(R.id.progressImageLoader);
        mTxtProgress = findViewById(R.id.txtProgress);
        mFabFullscreen = findViewById(R.id.fab_fullscreen);

        //setear eventos
        mFabFullscreen.setOnClickListener(this);
        mTxtLibrador.setOnClickListener(this);
        mTxtCliente.setOnClickListener(this);
        mImgSearch.setOnClickListener(this);
        mImgPhoto.setOnClickListener(this);
        mFabPhoto.setOnClickListener(this);
        mFabPicker.setOnClickListener(this);
        mImgSearchOrder.setOnClickListener(this);

        mCloseSuper = false;

        setupNavigationDrawer();

        if(ResourcesHelper.isTablet(this.getApplicationContext())){
            //en tablets la imagen del cheque tiene un alto fijo
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    ResourcesHelper.dpToPx(210));
            mImgPhoto.setLayoutParams(params);
        }


        // showDetails reads mCheque without null checks, so it only runs when the extra was
        // present.
        if (mCheque != null) {
            showDetails();
        }

    }

    private void showDetails() {

        showOrHide(mTxtBanco, mCheque.getBanco());

        showOrHide(mTxtSucursal, mCheque.getSucursal());

        // The combined bank and series text is set only when both are non-empty; otherwise
        // mTxtSerie keeps whatever text it already had.
        if (!StringHelper.isEmpty(mCheque.getBanco()) && !StringHelper.isEmpty(mCheque.getSerie()))
            mTxtSerie.setText(mCheque.getBanco() + " " + mCheque.getSerie());
        showOrHide(mTxtSerieDetail, mCheque.getSerie());

        mTxtEstado.setTextColor(mEstadoDefaultColors);
        mTxtEstado.setTypeface(mEstadoDefaultTypeface);
        if (!StringHelper.isEmpty(mCheque.getEstado())) {
            // The state is trimmed and upper-cased before comparing, so " rechazado " also turns
            // the label red and bold.
            if (mCheque.getEstado().trim().toUpperCase().compareTo("RECHAZADO") == 0) {
                mTxtEstado.setTextColor(getResources().getColor(R.color.red));
                mTxtEstado.setTypeface(null, Typeface.BOLD);
            }
        }
        showOrHide(mTxtEstado, mCheque.getEstado());

        showOrHide(mTxtMonto, StringHelper.applyAmountFormat(mCheque.getMonto()));

        showOrHide(mTxtLibrador, StringHelper.getCuitFormat(mCheque.getCuit()));

        showOrHide(mTxtFechaEmision, mCheque.getFecha_emision());

        showOrHide(mTxtFechaPago, mCheque.getFecha_cobro());

        // The client name is preferred over the client field; when both are empty the label is
        // neither changed nor hidden, unlike the fields passed to showOrHide.
        if (!StringHelper.isEmpty(mCheque.getCliente_nombre()))
            mTxtCliente.setText(StringHelper.getValue(mCheque.getCliente_nombre()));
        else if (!StringHelper.isEmpty(mCheque.getCliente()))
            mTxtCliente.setText(StringHelper.getValue(mCheque.getCliente()));

        showOrHide(mTxtPoseedor, mCheque.getPoseedor());

        showOrHide(mTxtNotas, mCheque.getDescripcion_uso());

        // The whole order row, including its search icon, is shown or hidden as a unit depending
        // on whether there is an order id.
        if (!StringHelper.isEmpty(mCheque.getPedido_id())) {
            showOrHide(mTxtNroPedido, mCheque.getPedido_id());
            mLinearOrder.setVisibility(View.VISIBLE);
        } else {
            mLinearOrder.setVisibility(View.GONE);
        }

        showOrHide(mTxtNombreVendedor, mCheque.getVendedor_nombre());

        showOrHide(mTxtAltaSistema, mCheque.getFecha_alta() + " " + mCheque.getUsuario());

        showOrHide(mTxtCodigoOperacion, mCheque.getOperacion());

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // Logo size scales with the screen; for a 1080x1920 display, width is round(1080 / 2.88) =
        // 375 and height is round(1920 / 4.784) = 401.
        int widthLogo = (int) Math.round(width / 2.88);
        int heightLogo = (int) Math.round(height / 4.784);

        // A null bank becomes empty, and spaces are removed to form the logo file name, so "Banco
        // Sur" yields "BancoSur_100x100.png".
        String banco = mCheque.getBanco() != null ? mCheque.getBanco() : "";
        String logo250x50 = banco.replace(" ", "") + "_250x50.png";

        String logo100x100 = banco.replace(" ", "") + "_100x100.png";
        String logo = "https://assets.example/images/bancos/" + logo100x100;

        UserPermission permission = UserController.getInstance().getUserPermission();
        if (permission != null) {
            // The first test passes when cheque_modificar is "1" after trimming, or when the
            // cheque has no image and its user matches the logged-in user, ignoring case. The edit
            // icon is made visible in both branches; only when neither test passes are the scan
            // and pick buttons hidden. With a null permission, none of these views change.
            if ((!StringHelper.isEmpty(permission.getCheque_modificar()) && permission.getCheque_modificar().trim().compareTo("1") == 0) ||
                    (StringHelper.isEmpty(mCheque.getImagen()) && mUser != null && !StringHelper.isEmpty(mCheque.getUsuario()) && !StringHelper.isEmpty(mUser.usuario) && mCheque.getUsuario().toLowerCase().compareTo(mUser.usuario.toLowerCase()) == 0)) {
                mImgEdit.setVisibility(View.VISIBLE);
                mImgEdit.setOnClickListener(this);
            } else {
                mImgEdit.setVisibility(View.VISIBLE);
                mImgEdit.setOnClickListener(this);

                mFabPhoto.setVisibility(View.GONE);
                mFabPicker.setVisibility(View.GONE);
            }
        }

        //la carga de la imagen del cheque se hace en el hilo de UI
        android.os.AsyncTask.execute(() -> {
            runOnUiThread(() -> {
                try {
                    final RequestOptions requestOptions = new RequestOptions()
                            .placeholder(R.drawable.ic_placeholder)
                            .error(R.drawable.no_cheque)
                            .priority(Priority.HIGH);

                    GlideImageLoader imageLoader = new GlideImageLoader(mImgPhoto,
                            mProgressImageLoader, mTxtProgress, null);

                    // The image address is Constantes.PDF_URL followed by the cheque's image name;
                    // if the load fails, the error drawable is shown.
                    imageLoader.load(Constantes.PDF_URL + mCheque.getImagen(), requestOptions);

                    // Specify callback
                    imageLoader.mCallBack = bitmap -> {
                        //Guardar bitmap en el repositorio de imágenes
                        AppController.getInstance().getmRepoDocImgList().put("PREFIX_PDF_CHEQUEDETALLEANDEDIT_" + mCheque.getId(), bitmap);

                        if(bitmap != null){
                            //Guardar bitmap para mostrarlo en pantalla completa
                            mBitmapMap.put("PREFIX_PDF_CHEQUEDETALLEANDEDIT_" + mCheque.getId(), bitmap);
                        }

                        setVisibilityIfExist(mFabFullscreen, View.VISIBLE);
                    };

                } catch (Exception e) {
                    Log.e("error decodeByteArray", e.getMessage());
                }


            });
        });


        // The bank logo is requested at the size computed above from the screen dimensions.
        ResourcesHelper.loadImage(this, logo, mImgBankLogo, widthLogo, heightLogo);
    }



    private void setPhotoBitmap(Bitmap bmp) {

        mImgPhoto.setImageBitmap(bmp);
    }

    private void setPhotoBitmapAlt(Bitmap bmp) {

        mImgPhoto.setImageBitmap(bmp);
    }


    /**
     * Writes the bitmap through ResourcesHelper.persistImage under a name made of "IMAGE" plus the
     * current time in milliseconds, then wraps the returned file in a file Uri.
     */
    private Uri getUriFromBitmap(Bitmap bitmap){

        Uri uri = Uri.fromFile(ResourcesHelper.persistImage(bitmap, "IMAGE" + System.currentTimeMillis(), false, this));

        return uri;
    }

    /**
     * Deletes the earlier temporary images first. It returns null when the map is empty, when the
     * key is absent or when persisting yields no Uri, so a tap before the image has loaded opens
     * nothing.
     */
    private Uri convertBitmapToUri(String key) {
        ResourcesHelper.deleteTempImages(this, mUriList);
        if (mBitmapMap != null && mBitmapMap.size() > 0) {

            Bitmap bitmap = (Bitmap) mBitmapMap.get(key);
            if (bitmap != null) {
                Uri uri = getUriFromBitmap(bitmap);
                if (uri != null) {
                    mUriList.add(uri);
                    return uri;
                }
            }
        }

        return null;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.imgPhoto:
            case R.id.fab_fullscreen:
                // This key must match the one used in the image loader callback in showDetails.
                Uri uriBitmap = convertBitmapToUri("PREFIX_PDF_CHEQUEDETALLEANDEDIT_" + mCheque.getId());
                if(uriBitmap != null) {
                    ResourcesHelper.showFullScreenImage(this, uriBitmap, true);
                }

                break;
            case R.id.fabPhoto:
                openScanner(true);
                break;
            case R.id.fabPicker:
                loadImage();

                break;
            case R.id.txtCliente:
            case R.id.imgSearch:
                // The client lookup uses the client field even when the label shows the client
                // name instead.
                showClientDetailByCuit(mCheque.getCliente());
                break;

            case R.id.imgSearchOrder:
                getPedidoDetalle(mCheque.getPedido_id());
                break;

            case R.id.imgEdit:
                Bundle extras = new Bundle();
                extras.putParcelable("KEY_CHEQUE", mCheque);
                IntentHelper.goToChequeEdicionWithParams(ChequeDetalleActivity.this, extras);
                break;

            case R.id.txtLibrador:
                Bundle bundleSearch = new Bundle();
                // The trimmed CUIT is passed as the search filter to the cheque list screen.
                bundleSearch.putString("KEY_CUIT", mCheque.getCuit().trim());
                IntentHelper.goToChequesWithParams(ChequeDetalleActivity.this, bundleSearch);
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // An OK result from the edit screen replaces the cheque and renders it again. Scan results
        // are ignored here, and any other request code is passed to the superclass.
        switch (requestCode) {
            case Constantes.REQUEST_EDICION_CHEQUE:
                if (resultCode == RESULT_OK) {
                    Cheque chequeEdicion = intent.getParcelableExtra("KEY_CHEQUE");
                    if (chequeEdicion != null) {
                        mCheque = chequeEdicion;
                        showDetails();
                    }
                }
                break;
            case Constantes.REQUEST_SCAN_IMAGE:
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is checked. For request code 2, a granted permission replays
        // a tap on the photo, which opens the fullscreen path.
        if (grantResults != null && grantResults.length > 0) {
            switch (requestCode) {
                case 2:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        mImgPhoto.callOnClick();
                    }
                    break;
            }
        }
    }


    @Override
    public void onBackPressed() {

        // Returns the cheque, edited or not, to the caller with RESULT_OK; without a cheque, the
        // default back handling runs.
        if (mCheque != null) {
            Intent data = new Intent();
            Bundle extras = new Bundle();
            extras.putParcelable("KEY_CHEQUE", mCheque);
            data.putExtras(extras);
            setResult(RESULT_OK, data);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks navigation drawer item 4 as selected each time the screen resumes, the same index
        // ChequeNuevoActivity uses.
        setItemDefaultSelected(4);
    }
}
