package com.norlezo.ventas.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.navigation.NavigationView;
import com.norlezo.sostenscan.scanner.scan.ScanActivity;
import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.DeliveryAdapter;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.CotizacionDolarResponse;
import com.norlezo.ventas.api.response.ProductosResponse;
import com.norlezo.ventas.application.AppController;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.MessageType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.DeliveryCount;
import com.norlezo.ventas.model.entity.OCRInfo;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.CustomResponseInterceptor;
import com.norlezo.ventas.model.rest.SMRestServices;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.utils.ProgressRequestBody;
import com.norlezo.ventas.view.PopupSpinner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

public class BaseActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    private static final int REQUEST_PERMISSION_CODE = 1;

    public long lastQuotationUpdate = 0L;
    public String mCotizacionDolar;
    public FrameLayout mFrameWait;
    public boolean shoulSearchNotifications;
    private TextView mTxtDevelopmentAlert;

    @Override
    public void onResume()
    {
        super.onResume();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if ((AppController.getInstance().mAlertVersionDialog == null || !AppController.getInstance().mAlertVersionDialog.isShowing()))
                {
                    if (!(BaseActivity.this instanceof SplashActivity)) {
                        checkVersionAppByLogin();
                    }
                    if (shoulSearchNotifications) {
                        getNotificaciones(false, false, false,
                                MessageType.NotificationType.getValue(), 1);
                    }
                }
            }
        }, 5000);

        if (!StringHelper.isEmpty(StorageHelper.getInstance().getPreferences("database")) &&
                StorageHelper.getInstance().getPreferences("database").compareTo(Service.DATABASE_DEV) == 0)
        {
            mTxtDevelopmentAlert = (TextView) findViewById(R.id.developmentRedAlert);
            if (mTxtDevelopmentAlert != null) {
                mTxtDevelopmentAlert.setVisibility(View.VISIBLE);
            }
        }

        if (mFrameWait == null) {
            mFrameWait = (FrameLayout) findViewById(R.id.frame_wait);
        }

        DrawerLayout drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
        if (drawer != null) {
            setHamburgerListener();
        }
    }

    public void refreshQuotation(final EditText editText)
    {
        PaymentController.getInstance().onCotizacionDolar(UserController.getInstance().getUser(), new SMResponse<CotizacionDolarResponse>() {

            @Override
            public void onSuccess(final CotizacionDolarResponse response, int code) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        if (response != null && !StringHelper.isEmpty(response.getCotizacion_dolar())) {
                            mCotizacionDolar = response.getCotizacion_dolar();
                            lastQuotationUpdate = System.currentTimeMillis();
                            editText.setText(response.getCotizacion_dolar());
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int code) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        DialogHelper.reintentar(BaseActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                refreshQuotation(editText);
                            }
                        });
                    }
                });
            }
        });
    }

    private DeliveryAdapter mAdapter;

    private void showRecycler(List<DeliveryCount> deliveryCount, RecyclerView recyclerView, Activity activity)
    {
        recyclerView.setHasFixedSize(true);
        boolean isEntregasActivity = activity instanceof EntregasActivity;

        RecyclerView.LayoutManager layoutManager  = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        if (!isEntregasActivity) {
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        }
        recyclerView.setLayoutManager(layoutManager);

        mAdapter = new DeliveryAdapter(deliveryCount, false, activity);
        recyclerView.setAdapter(mAdapter);
        Log.e("ERROR","Delivery Count :" + deliveryCount.size());
        mAdapter.mCallBack = (deliveryCount1, view) -> {
            if (deliveryCount1 != null) {
                // Inside the deliveries screen the list is filtered in place, elsewhere it opens that screen
                if (isEntregasActivity){
                    callFilter(deliveryCount1);
                } else {
                    launchEntregasAndFilter(deliveryCount1);
                }
            }
        };
    }

    public void goToProducts()
    {
        showProgress();
        UserController.getInstance().onGetProductos(UserController.getInstance().getUser(), null, new SMResponse<ProductosResponse>() {

            @Override
            public void onSuccess(final ProductosResponse response, int code) {

                runOnUiThread(() -> {
                    hideProgress();
                    if (response != null)
                    {
                        if (checkErrors(response.getError()))
                        {
                            reLogin();
                            return;
                        }

                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("KEY_PRICES_GENERAL", new ArrayList<>(response.getProductos()) );
                        IntentHelper.goToProducts(BaseActivity.this, bundle);
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(BaseActivity.this, view -> goToProducts());
                });
            }
        });
    }

    public void goToPricesList(boolean forPrices)
    {
        if (forPrices) {
            IntentHelper.goToPricesList(this, null);
        }
        else {
            IntentHelper.goToPricesListTelas(this, null);
        }
    }

    public void goToPriceByCode(final String code)
    {
        try
        {
            showProgress();
            UserController.getInstance().onGetProductos(UserController.getInstance().getUser(), code, new SMResponse<ProductosResponse>() {

                @Override
                public void onSuccess(final ProductosResponse response, int responseCode) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (response != null) {
                                if (checkErrors(response.getError())) {
                                    reLogin();
                                } else {
                                    if (response.getProductos().size() > 0) {
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("KEY_PRICE", (Parcelable) response.getProductos().get(0));
                                        IntentHelper.goToPrecioDetalle(BaseActivity.this, bundle);
                                    }
                                    hideProgress();
                                }
                            }
                        }
                    });
                }

                @Override
                public void onFailure(IOException exception, int responseCode) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            DialogHelper.reintentar(BaseActivity.this, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    goToPriceByCode(code);
                                }
                            });
                        }
                    });
                }
            });
        } catch (Exception ex)
        {

        }
    }

    private List<File> mFiles;
    private String cuitCliente;
    private ProgressDialog mProgressDialog;

    private String mOcrCuitFounded;
    private String mOcrBankFounded;
    private String mOcrSerieFounded;

    public void sendPayment(Bitmap bitmap, boolean reemplazo, OCRInfo ocrInfo)
    {
        mFiles = new ArrayList<>();
        final File file = ResourcesHelper.persistImage(bitmap, "cheque_id_" + System.currentTimeMillis(), true, this);
        if (file != null)
        {
            mFiles.add(file);

            //SCANNER
            if (ocrInfo != null )
            {
                mOcrBankFounded = ocrInfo.getBankName();
                mOcrCuitFounded = ocrInfo.getCustomerCuit();
                mOcrSerieFounded = ocrInfo.getSerieNumber();
            }

            selectClientToSendPayment(Constantes.EMPTY);
        }
    }

    private void selectClientToSendPayment(String cuit)
    {
        final List<Cliente> mClientesAux = new ArrayList<>();

        // Clients matching the given CUIT are listed first, followed by the full list
        if (!StringHelper.isEmpty(cuit)) {
            for (Cliente cliente : OrderController.getInstance().getmClientes()) {
                if (!StringHelper.isEmpty(cliente.getCuit()) && cliente.getCuit().compareTo(cuit) == 0) {
                    mClientesAux.add(cliente);
                }
            }
        }
        mClientesAux.addAll(OrderController.getInstance().getmClientes());

        PopupSpinner popup = new PopupSpinner(this, mClientesAux);
        popup.show();
        popup.callback = cliente -> {

            cuitCliente = cliente.getCuit();
            postImage();
        };
    }


    private void buildProgressDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.uploading_photo));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    private void postImage()
    {
        buildProgressDialog();
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("usuario", UserController.getInstance().getUser().usuario)
                .addFormDataPart("sistema", "ventas")
                .addFormDataPart("cliente", cuitCliente)
                .addFormDataPart("hash", StorageHelper.getInstance().getPreferences("KEY_HASH") )
                .addFormDataPart("database", StorageHelper.getInstance().getPreferences("database") );

        if (!StringHelper.isEmpty(mOcrBankFounded)) {
            builder.addFormDataPart("banco", mOcrBankFounded);
        }
        if (!StringHelper.isEmpty(mOcrCuitFounded)) {
            builder.addFormDataPart("cuit", mOcrCuitFounded);
        }
        if (!StringHelper.isEmpty(mOcrSerieFounded)) {
            builder.addFormDataPart("serie", mOcrSerieFounded);
        }

        for (File file : mFiles)
        {
            builder.addFormDataPart("base64", "1");
            builder.addFormDataPart( "imagen", ResourcesHelper.uriToBase64(Uri.fromFile(file), getContentResolver(), false));
        }

        MultipartBody requestBody = builder.build();
        ProgressRequestBody requestBodyProgress = new ProgressRequestBody(requestBody, progress -> mProgressDialog.setProgress(progress));

        Request request = new Request.Builder()
                .url(Service.getWSApi() + Service.WS_FAST_UPLOAD_IMAGE)
                .post(requestBodyProgress)
                .build();

        try {

            SMRestServices.getUnsafeOkHttpClient().newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    setPostFailure(mProgressDialog);
                }

                @Override
                public void onResponse(Call call, Response response) {

                    if (response != null && response.code() == 200)
                    {
                        try {
                            if (response.body() != null)
                            {
                                response.peekBody(1000000L).string();
                                runOnUiThread(() -> {

                                    DialogHelper.showTopToast(BaseActivity.this,
                                            BaseActivity.this.getString(R.string.payment_check_ok),
                                            AlertType.SuccessType.getValue());
                                });
                                mProgressDialog.dismiss();
                                IntentHelper.goToChequesNuevos(BaseActivity.this);
                                BaseActivity.this.finish();
                            }
                        } catch (IOException ex) {
                        }
                    }
                    mProgressDialog.dismiss();
                }
            });
        } catch(Exception ex)
        {
            setPostFailure(mProgressDialog);
        }
    }


    private void setPostFailure(final ProgressDialog progressDialog)
    {
        runOnUiThread(() -> {
            progressDialog.dismiss();
            DialogHelper.reintentar(BaseActivity.this, view -> postImage());
        });
    }

    private void goToProfile()
    {
        closeDrawer();
        IntentHelper.goToProfile(this);
    }

    private void launchEntregasAndFilter(DeliveryCount deliveryCount) {
        Bundle bundle = new Bundle();
        String prop_filter = deliveryCount.getDescripcion();
        bundle.putString("FILTER_DELIVERY_TYPE",
                deliveryCount.getDescripcion().compareTo("PENDIENTES") == 0 ? "TODOS" : prop_filter);
        IntentHelper.goToEntregasWithParams(BaseActivity.this, bundle);
    }

    public boolean isDecimalMeasure(String measure)
    {
        boolean ret = false;
        switch (measure)
        {
            case "metro":
            case "m2":
                ret = true;
                break;
        }
        return ret;
    }

    public boolean havePermission()
    {
        List<String> permissionsToRequest = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED ) {
                permissionsToRequest.add(Manifest.permission.READ_MEDIA_IMAGES);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED ) {
                permissionsToRequest.add(Manifest.permission.READ_MEDIA_VIDEO);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        if (!permissionsToRequest.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[0]), REQUEST_PERMISSION_CODE);
            return false;
        }
        return true;
    }

    public void loadPDF()
    {
        if (havePermission())
        {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/pdf");
            startActivityForResult(intent, 100);
        }
    }

    public void openScanner(boolean isCheck)
    {
        if (havePermission())
        {
            Intent intent = new Intent(this, ScanActivity.class);
            intent.putExtra("ISCHECK", isCheck);
            startActivityForResult(intent, 153);
        }
    }

    public void openScannerForRejectedChecks(boolean isCheck)
    {
        if (havePermission())
        {
            Intent intent = new Intent(this, ScanActivity.class);
            intent.putExtra("ISCHECK", isCheck);
            startActivityForResult(intent, 156);
        }
    }

    public void openCamScanner()
    {
        Handler handler = new Handler();
        // Delay
        handler.postDelayed(new Runnable() {
            public void run() {

                launchCamScanner();
            }
        }, 0);
    }

    public void launchCamScanner()
    {
        Intent intent = this.getPackageManager().getLaunchIntentForPackage("com.intsig.camscanner");
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else {
            Toast.makeText(getApplicationContext(), getString(R.string.cam_scanner_not_installed), Toast.LENGTH_LONG).show();
        }
    }

    public void launchCamScanner(Activity activity)
    {
        Intent intent = this.getPackageManager().getLaunchIntentForPackage("com.intsig.camscanner");
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else {
            Toast.makeText(getApplicationContext(), getString(R.string.cam_scanner_not_installed), Toast.LENGTH_LONG).show();
        }
        activity.finish();
    }

    public void goToAppUpdate(Activity activity)
    {
        String appName = "AV";
        long currentVersion = 530;

        Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.norlezo.updater");
        StorageHelper.getInstance().getLongPreferences("KEY_SELECTED_ORIENTATION");

        if (intent != null) {
            intent.putExtra("APP_NAME", appName);
            intent.putExtra("APP_CURRENT_VERSION", String.valueOf(currentVersion));
            intent.putExtra("APP_NEW_VERSION", String.valueOf(CustomResponseInterceptor.lastVersion));

            activity.startActivity(intent);
        }
        else {
            Toast.makeText(getApplicationContext(), getString(R.string.updater_not_installed), Toast.LENGTH_LONG).show();
        }
    }

    public void loadFiles()
    {
        if (havePermission())
        {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");

            String[] mimeTypes = new String[] {"image/*", "application/pdf"};
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

            startActivityForResult(intent, 101);
        }
    }

    public void loadImage()
    {
        if (havePermission())
        {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, 100);
        }
    }

    public void checkVersionAppByLogin()
    {
        UserController.getInstance().onLogin(new User(), false, new LoginVersionCallback(this, (3600*1000*2)));
    }

    public void checkIfShouldUpgradeVersion(Api api)
    {
        if (!StringHelper.isEmpty(api.getApp_latest()) && !StringHelper.isEmpty(api.getApp_min()))
        {
            int latestVersion = Integer.parseInt(api.getApp_latest());
            int minVersion = Integer.parseInt(api.getApp_min());

            if (api.getDatabase().compareToIgnoreCase( Service.DATABASE_LIVE ) == 0)
            {
                CustomResponseInterceptor.lastVersion = latestVersion;
                CustomResponseInterceptor.minVersion = minVersion;
            }

            // chequeamos si hay una versión nueva
            if (530 < latestVersion)
            {
                // hay que actualizar
                if (530 < minVersion ) //actualizar obligatoria
                {
                    View.OnClickListener enviarReporte = view -> finish();

                    runOnUiThread(() ->
                    {
                        AppController.getInstance().mAlertVersionDialog =
                                DialogHelper.createUpdateAppConfirmationDialog(BaseActivity.this,
                                        getString(R.string.new_version),
                                        getString(R.string.update_confirm),
                                        getString(R.string.actualizar),
                                        new MandatoryUpdateListener(BaseActivity.this),
                                        view -> enviarReporte.onClick(null));

                        if (AppController.getInstance().mAlertVersionDialog != null &&
                                !AppController.getInstance().mAlertVersionDialog.isShowing()) {
                            AppController.getInstance().mAlertVersionDialog.show();
                        }
                    });
                }
                else if (530 >= minVersion && 530 < latestVersion) {

                    View.OnClickListener enviarReporte = view -> {
                    };
                    runOnUiThread(() ->
                    {
                        AppController.getInstance().mAlertVersionDialog =
                                DialogHelper.createUpdateAppConfirmationDialog(BaseActivity.this,
                                        getString(R.string.new_version_regular),
                                        getString(R.string.update_confirm_regular_version),
                                        getString(R.string.actualizar),
                                        new RegularUpdateListener(BaseActivity.this),
                                        enviarReporte);

                        if (AppController.getInstance().mAlertVersionDialog != null && !AppController.getInstance().mAlertVersionDialog.isShowing()) {
                            AppController.getInstance().mAlertVersionDialog.show();
                        }
                    });
                }
            }
        }
    }

    private void callFilter(DeliveryCount deliveryCount) {
        String prop_filter = deliveryCount.getDescripcion();
        EntregasActivity.filter("TODOS",
                deliveryCount.getDescripcion().compareTo("PENDIENTES") == 0 ? "TODOS" : prop_filter);
    }

}
