package com.norlezo.ventas.activities;
import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.navigation.NavigationView;
import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.ClientesResponse;
import com.norlezo.ventas.application.AppController;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.MessageType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.entity.UserPermission;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.view.PopupNotes;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {


    public static TextView mTxtBadgeMessages;
    public static TextView mTxtBadgeNotifications;
    public BroadcastReceiver alertBroadcastRelogin,  mEmptyDataBroadcast;
    private ProgressDialog mProgress;
    public Boolean mAllClientesReady;
    public PopupWindow mPopupWindow;


    @Override
    public void onClick(View view) {
        // Only the avatar reacts. Unread messages take priority; otherwise notifications are
        // shown, and the profile is the fallback when neither can be shown.
        if (view.getId() == R.id.imgNavigationAvatar) {
            // Con mensajes sin leer se muestran los mensajes; si no, las notificaciones
            if (mTxtBadgeMessages != null && mTxtBadgeMessages.getText() != null
                    && !StringHelper.isEmpty(mTxtBadgeMessages.getText().toString())) {
                try {
                    // Badge text that is not an integer throws NumberFormatException and goes to
                    // the profile. A badge of "0" falls through to the notifications check.
                    if (Integer.valueOf(mTxtBadgeMessages.getText().toString()) > 0) {
                        getMensajesRecibidos(true, false, true, MessageType.MessageType.getValue());
                        return;
                    }
                } catch (Exception e) {
                    goToProfile();
                    return;
                }
            }
            // Notifications open whenever this badge view exists, whatever its count. Any
            // exception from the request sends the user to the profile.
            if (mTxtBadgeNotifications != null && mTxtBadgeNotifications.getText() != null) {
                try {
                    getNotificaciones(true, false, true, MessageType.NotificationType.getValue(), 1);
                } catch (Exception e) {
                    goToProfile();
                }
            } else {
                goToProfile();
            }
        }
    }

    /**
     * Returns null both when the in-memory map is absent and when no entry exists under fileName.
     * The same holds for the two getters below.
     */
    public File getPdfFileFromMemory(String fileName){
        File file;

        Map<String, File> fileList = AppController.getInstance().getmRepoDocList();
        if(fileList!=null){
            file = fileList.get(fileName);
            return file;
        }
        return null;
    }

    public void removePdfFileFromMemory(String fileName){
        final Map<String, File> fileList = AppController.getInstance().getmRepoDocList();
        if(fileList!=null){
            fileList.remove(fileName);
        }
    }

    public void removeImgBitmapFileFromMemory(String fileName){
        final Map<String, Bitmap> fileList =  AppController.getInstance().getmRepoDocImgList();
        if(fileList!=null){
            fileList.remove(fileName);
        }
    }

    public Bitmap getImgBitmapFileFromMemory(String fileName){
        Bitmap file;

        Map<String, Bitmap> fileList =  AppController.getInstance().getmRepoDocImgList();
        if(fileList!=null){
            file = fileList.get(fileName);
            return file;
        }
        return null;
    }

    public Uri getImgBitmapUriFromMemory(String fileName){
        Uri file;

        Map<String, Uri> fileList =  AppController.getInstance().getmRepoDocUriList();
        if(fileList!=null){
            file = fileList.get(fileName);
            return file;
        }
        return null;
    }


    /**
     * Agrega al proncipio de la lista la opcion TODOS en base a una lista de Bancos
     */
    public List<String> normalizeBankArray(List<String>bancos){
        List<String> mArrayBancos = new ArrayList<>();
        mArrayBancos.add("TODOS");
        for (String bancoName : bancos) {
            if(bancoName !=null && !StringHelper.isEmpty(bancoName)) {
                mArrayBancos.add(bancoName);
            }
        }
        return mArrayBancos;

    }

    public void showPopupNoConfirmable() {
        CoordinatorLayout cl = findViewById(R.id.coordinator);
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_no_confirmable, null);
        Button btnOK = popupView.findViewById(R.id.btnOk);
        // This local shadows the field, so the field mPopupWindow is left pointing at whatever
        // popup it held before.
        PopupWindow mPopupWindow =DialogHelper.createPopup(popupView);
        btnOK.setOnClickListener((v)->{
            mPopupWindow.dismiss();
        });

        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.showAtLocation(cl, Gravity.CENTER, 0,0);
    }


    public void launchUpdaterApp(String newVersion) {


        // Returns null when that package is not installed, in which case nothing is launched.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.norlezo.updater");

        if (launchIntent != null) {
            launchIntent.putExtra("APP_NAME", "AV");
            // Fixed value, sent regardless of newVersion.
            launchIntent.putExtra("APP_CURRENT_VERSION", 530);
            launchIntent.putExtra("APP_NEW_VERSION", newVersion);

            startActivity(launchIntent);
        }
    }


    /**
     * Returns the default user to be set as seller in the filter
     * Only returns the user if the user is only a seller and not a administrator
     */
    public String getDefaultSeller(){
        UserPermission userPermission = UserController.getInstance().getUserPermission();
        User user = UserController.getInstance().getUser();
        String defaultSeller = "TODOS";

        if(user.vendedor == 1 && userPermission.getPedidos_admin().compareTo("1") != 0){
            defaultSeller = user.usuario;
        }else{

            if(userPermission.getAdministracion().compareTo("1") != 0){
                defaultSeller = user.usuario;
            }
        }
        return defaultSeller;
    }
    @Override
    public void onPause() {
        super.onPause();

        // Dismissing here keeps the progress dialog from staying attached to a paused activity.
        if (mProgress != null) {
            mProgress.dismiss();
        }
    }

    public void setTextIfExist(TextView textView, String message) {
        if (textView != null)
            textView.setText(message);
    }

    public void setVisibilityIfExist(View view, int visibility) {
        if (view != null)
            view.setVisibility(visibility);
    }

    public boolean isIncobrable(Pedido mPedido) {

        if (mPedido != null) {
            // Any one of the three flags set to 1 marks the order. A null order counts as not
            // incobrable.
            return mPedido.getCliente_incobrable() == 1 || mPedido.getPedido_incobrable() == 1 || mPedido.getIncobrable() == 1;
        }
        return false;
    }

    public boolean isClientIncobrable(Cliente cliente) {
        // cliente must be non-null.
        return cliente.getIncobrable() == 1;
    }

    public boolean isClientOrOrderIncobrable(Cliente cliente, Pedido mPedido) {
        // Both arguments must be non-null. This is the client flag combined with the three order
        // flags.
        return mPedido.getCliente_incobrable() == 1 || mPedido.getPedido_incobrable() == 1 || mPedido.getIncobrable() == 1 || cliente.getIncobrable() == 1;
    }

    public void setCalendarTime(Calendar cal, String mDateString) {
        SimpleDateFormat formatter;
        try {
            // Expects "yyyy-MM-dd", so cal ends at midnight in the default time zone. On a parse
            // error cal is left unchanged.
            formatter = new SimpleDateFormat("yyyy-MM-dd");

            Date mDate = formatter.parse(mDateString);

            cal.setTime(mDate);
        } catch (Exception e) {
            Log.e("ERROR", e.getMessage());
        }

    }


    public boolean isAdminOrSellerOrder(Pedido pedido) {
        UserPermission userPermission = UserController.getInstance().getUserPermission();
        User user = UserController.getInstance().getUser();
        // Names match after trim and upper-casing: "ab " equals "AB". A superuser or pedidos_admin
        // matches any order, even a null one.
        return (pedido != null && !StringHelper.isEmpty(pedido.getVendedor()) && !StringHelper.isEmpty(user.usuario) && pedido.getVendedor().trim().toUpperCase().compareTo(user.usuario.trim().toUpperCase()) == 0)
                || (pedido != null && !StringHelper.isEmpty(pedido.getUsuario_alta()) && !StringHelper.isEmpty(user.usuario) && pedido.getUsuario_alta().trim().toUpperCase().compareTo(user.usuario.trim().toUpperCase()) == 0)
                || userPermission.getSuperuser().compareTo("1") == 0 || userPermission.getPedidos_admin().compareTo("1") == 0;
    }

    public void showAdditionalInfo(final Pedido pedido, View view) {
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_additional_information, null);

        final TextView textPedidoNro = popupView.findViewById(R.id.txtPedidoNro);
        final TextView textCliente = popupView.findViewById(R.id.txtCliente);
        TextView textMonto = popupView.findViewById(R.id.txtMonto);
        TextView textFechaPedido = popupView.findViewById(R.id.txtFechaPedido);
        TextView textSeller = popupView.findViewById(R.id.txtSeller);
        TextView textFormaPago = popupView.findViewById(R.id.txtFormaPago);
        TextView textTipoCuenta = popupView.findViewById(R.id.txtTipoCuenta);
        TextView textCotizacion = popupView.findViewById(R.id.txtCotizacion);
        TextView textFormaEntrega = popupView.findViewById(R.id.txtFormaEntrega);
        TextView textNotas = popupView.findViewById(R.id.txtNotas);
        TextView textTipoPedido = popupView.findViewById(R.id.txtTipoPedido);
        LinearLayout linearLayoutFechaConfirmacion = popupView.findViewById(R.id.linear_FechaConfirmacion);
        LinearLayout layoutFechaEntregado = popupView.findViewById(R.id.linear_fecha_Entregado);
        TextView textFechaEntregado = popupView.findViewById(R.id.txtFechaEntregado);
        TextView textEstadoEntrega = popupView.findViewById(R.id.txtEstadoEntrega);
        TextView textFechaConfirmacion = popupView.findViewById(R.id.txtFechaConfirmacion);
        LinearLayout layoutFechaEntrega = popupView.findViewById(R.id.linear_fecha_Entrega);
        TextView textFechaEntrega = popupView.findViewById(R.id.txtFechaEntrega);
        TextView textOrderNotes = popupView.findViewById(R.id.txtOrderNotes);
        TableRow mNotasPedidoRow = popupView.findViewById(R.id.notasPedidoRow);
        TableRow mLinearNotas = popupView.findViewById(R.id.linear_notas);
        ImageView mMuestrasImg = popupView.findViewById(R.id.imgMuestras);
        ImageView mTelasImg = popupView.findViewById(R.id.imgTelas);
        ImageView mHerrajesImg = popupView.findViewById(R.id.imgHerrajes);
        ImageView mVerticalesImg = popupView.findViewById(R.id.imgVerticales);
        ImageView mDevolucionImg = popupView.findViewById(R.id.imgDevolucion);
        ImageView mEditNotes = popupView.findViewById(R.id.imgEditNotes);


        String tipoPedido = "";

        textPedidoNro.setText("#" + StringHelper.getValue(String.valueOf(pedido.getId())));
        textCliente.setText(StringHelper.getValue(pedido.getCliente()));


        // Prefers total_usd and falls back to precio_total_usd only when it is null.
        if(pedido.getTotal_usd() == null)
            textMonto.setText("USD " + StringHelper.formatAmount(pedido.getPrecio_total_usd()));
        else
            textMonto.setText("USD " + StringHelper.formatAmount(pedido.getTotal_usd()));

        // Negative amounts are detected by the "-" in the formatted text, not by the number
        // itself.
        if (textMonto.getText().toString().contains("-")) {
            textMonto.setTextColor(this.getResources().getColor(R.color.red));
            textMonto.setTypeface(textMonto.getTypeface(), Typeface.BOLD);
        }
        textFechaPedido.setText(pedido.getFecha());
        textSeller.setText(pedido.getVendedor_nombre());
        textFormaPago.setText(pedido.getForma_pago());
        textTipoCuenta.setText(pedido.getTipo_precio());
        setTextColor(textTipoCuenta, "KEY_ACCOUNT_TYPE");
        textCotizacion.setText("$ " + pedido.getCotizacion_dolar());
        textFormaEntrega.setText(pedido.getForma_entrega());
        textNotas.setText(pedido.getComentarios());
        mLinearNotas.setVisibility(View.VISIBLE);
        // Kept in the field so other code can dismiss this popup.
        mPopupWindow =DialogHelper.createPopup(popupView);
        mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        textCliente.setOnClickListener(v -> showClientDetailByCuit(pedido.getCuit()));

        //MAQUINA ESTADO//
        if (pedido.getPedido_confirmado().compareTo("1") == 0) {
            linearLayoutFechaConfirmacion.setVisibility(View.VISIBLE);
            textFechaConfirmacion.setText(pedido.getFecha_dolar());
        } else {
            // The confirmation row is visible in both branches; only its text differs.
            linearLayoutFechaConfirmacion.setVisibility(View.VISIBLE);
            textFechaConfirmacion.setText("No Confirmado");
        }

        // Uses the int entregado, while the delivery state below reads the string
        // pedido_entregado.
        if (pedido.getEntregado() == 1) {
            textFechaEntrega.setText(pedido.getFecha_entregado());
        } else {
            textFechaEntrega.setText("No Entregado");
        }

        // Assignment order sets the priority: each later match overwrites the text. "Cancelado"
        // beats "Entregado", which beats the armado states. If pedido_armado is neither "0" nor
        // "1", the text keeps its layout default.
        if (pedido.getConfirmado() == 0) {
            textEstadoEntrega.setText("Pedido no Confirmado");
        } else if (pedido.getConfirmado() == 1 && pedido.getPedido_entregado().compareTo("0") == 0) {
            if (pedido.getPedido_armado().compareTo("0") == 0) {
                textEstadoEntrega.setText("En Reparacion");
            }
            if (pedido.getPedido_armado().compareTo("1") == 0) {
                textEstadoEntrega.setText("En Reparto");
            }
        }
        if (pedido.getPedido_entregado().compareTo("1") == 0) {
            textEstadoEntrega.setText("Entregado");
            setVisibilityIfExist(layoutFechaEntregado, View.VISIBLE);
            textFechaEntregado.setText(pedido.getFecha_entregado());
        }
        if (pedido.getBorrado().compareTo("1") == 0) {
            textEstadoEntrega.setText("Cancelado");
        }

        // Every set flag shows its icon, but the label keeps only the last match. Devolucion wins
        // over muestras, verticales, herrajes and telas.
        if (pedido.getTelas().compareTo("1") == 0) {
            mTelasImg.setVisibility(View.VISIBLE);
            tipoPedido = this.getResources().getString(R.string.telas);
        }
        if (pedido.getHerrajes().compareTo("1") == 0) {
            mHerrajesImg.setVisibility(View.VISIBLE);
            tipoPedido = this.getResources().getString(R.string.herrajes);
        }
        if (pedido.getVerticales().compareTo("1") == 0) {
            mVerticalesImg.setVisibility(View.VISIBLE);
            tipoPedido = this.getResources().getString(R.string.verticales);
        }
        if (pedido.getMuestras().compareTo("1") == 0) {
            mMuestrasImg.setVisibility(View.VISIBLE);
            tipoPedido = this.getResources().getString(R.string.muestras);
        }
        if (pedido.getDevolucion().compareTo("1") == 0) {
            mDevolucionImg.setVisibility(View.VISIBLE);
            textTipoPedido.setTextColor(this.getResources().getColor(R.color.red));
            tipoPedido = this.getResources().getString(R.string.devolucion);



        }
        textTipoPedido.setText(tipoPedido);
    }

    private void showPopupNotes(Pedido pedido, View view) {
        PopupNotes popupNotes = new PopupNotes(BaseActivity.this,pedido);
        // Empty notes leave the comments untouched and reopen nothing. Non-empty notes are stored
        // on the order and a new info popup is shown.
        popupNotes.callback = (notes)-> {
            if(pedido!=null && !StringHelper.isEmpty(notes)) {
                pedido.setComentarios(notes);
                showAdditionalInfo(pedido, view);
            }
            popupNotes.dismiss();
        };
        popupNotes.show();
        popupNotes.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public boolean isSpecialPriceSuspended(){
        // A missing config at either level counts as not suspended.
        return (UserController.getInstance().getConfig()!=null && UserController.getInstance().getConfig().getConfig()!=null && UserController.getInstance().getConfig().getConfig().getPrecios_especiales_suspendidos() == 1);
    }



    public boolean checkAndRequestPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();

        int    phonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int    NetworkPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET);
        int    coarsePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int    finePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int    storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int    storagePermissionRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int    callPhonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        int    cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);


        if (phonePermission != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);

        if (cameraPermission != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.CAMERA);

        if (NetworkPermission != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.INTERNET);

        if (coarsePermission != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (finePermission != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        // Write storage is requested only up to SDK 28.
        if(Build.VERSION.SDK_INT <= 28) {
            if (storagePermission != PackageManager.PERMISSION_GRANTED)
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // Read storage is added only when it is not granted and SDK is 28 or lower.
        if (storagePermissionRead != PackageManager.PERMISSION_GRANTED)
            if(Build.VERSION.SDK_INT <= 28) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (callPhonePermission != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);

        if (!listPermissionsNeeded.isEmpty()) {
            // Request code 1. Returning false means a request is pending, and the outcome arrives
            // through onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
            return false;
        }

        return true;
    }


    //Indica si el pedido no permite agregar ni quitar productos
    public boolean cantAddOrDeleteProduct(Pedido mPedido) {

        // A null order gives false.
        boolean result = false;

        // En la fase confirmado, el vendedor no puede agregar productos a los pedidos.
        if (mPedido != null && mPedido.getConfirmado() == 1 && mPedido.getVerificado() == 1) {
             result =  true;

        } else if ((mPedido != null && mPedido.getConfirmado() == 1 && !this.isUserAdmin() && mPedido.getVerificado() == 0)) {
            result =  true;
        } else if (mPedido != null && this.isUserAdmin()) {
            result =  false;
        }

        return result;
    }



    public void getAllClientes(Boolean firstTime) {
        OrderController.getInstance().onGetClientes(UserController.getInstance().getUser(), firstTime,null,null, new SMResponse<ClientesResponse>() {
            @Override
            public void onSuccess(ClientesResponse response, int requestID) {
                // On an error code the user is sent to log in again, and mAllClientesReady stays
                // as it was.
                if(BaseActivity.this.checkErrors(response.getError())) {
                    reLogin();
                    return;
                }
                // Listeners of ALL_CLIENTES_BROADCAST are told only after the flag is set and
                // loading is hidden.
                BaseActivity.this.runOnUiThread(() -> {
                    mAllClientesReady =true;
                    refreshProgressStatusMessage();
                    hideLoadingBasicData();
                    sendBroadcast(new Intent("ALL_CLIENTES_BROADCAST"));

                });
            }

            @Override
            public void onFailure(IOException errorException, int requestID) {
                // A failure also marks clients as ready, so the loading state still ends.
                mAllClientesReady = true;
                refreshProgressStatusMessage();
                hideLoadingBasicData();
            }


        });
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        try {
            super.unregisterReceiver(receiver);
        } catch (Exception ignored) {

        }


    }

    @Override
    public void onStart() {
        super.onStart();
        this.registerReceiver(this.alertBroadcastRelogin, new IntentFilter("RELOGIN_BROADCAST"));
        this.registerReceiver(this.mEmptyDataBroadcast, new IntentFilter("EMPTY_ACTION"));
    }

    @Override
    public void onStop() {
        super.onStop();
        this.unregisterReceiver(this.mEmptyDataBroadcast);
    }

    // Override attachBaseContext to adjust font scale globally
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps every activity context, so all subclasses ignore the system font size setting.
        super.attachBaseContext(adjustFontScale(newBase));
    }

    private Context adjustFontScale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // 1.0 means text is drawn at the size the layouts declare.
        configuration.fontScale = 1.0f;
        return context.createConfigurationContext(configuration);
    }

    /**
     * Form fields become JSON keys. Multipart parts are keyed by their name= header. Other body
     * types, and a null body, log as {}. A repeated key keeps only the last value, since
     * JSONObject.put replaces it.
     */
    public void logJsonRequest(Request request) {
        try {
            StringBuilder logMessage = new StringBuilder();
            logMessage.append("URL: ").append(request.url()).append("\n");
            logMessage.append("Método: ").append(request.method()).append("\n");

            JSONObject jsonBody = new JSONObject();
            RequestBody body = request.body();

            if (body instanceof FormBody) {
                FormBody formBody = (FormBody) body;
                for (int i = 0; i < formBody.size(); i++) {
                    jsonBody.put(formBody.name(i), formBody.value(i));
                }
            } else if (body instanceof MultipartBody) {
                MultipartBody multipartBody = (MultipartBody) body;
                for (MultipartBody.Part part : multipartBody.parts()) {
                    RequestBody partBody = part.body();
                    if (partBody instanceof RequestBody) {
                        try {
                            String content = getBodyContent(partBody);
                            if (content != null) {
                                // Each part is read fully into memory as UTF-8, binary files
                                // included.
                                jsonBody.put(getHeaderValue(part.headers().toString()), content);
                            }
                        } catch (Exception e) {
                            // One failing part is noted and the rest are still logged.
                            logMessage.append(" - Error obteniendo parte del multipart\n");
                        }
                    }
                }
            }

            logMessage.append("Body: ").append(jsonBody.toString()).append("\n");
            Log.d("API_REQUEST", logMessage.toString());
        } catch (Exception e) {
            Log.e("API_REQUEST", "Error al loguear el request", e);
        }
    }


    private String getBodyContent(RequestBody requestBody) {
        try {
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            // An IOException yields null, and the caller then skips that part.
            return buffer.readUtf8();
        } catch (IOException e) {
            return null;
        }
    }

    private String getHeaderValue(String headerString) {
        // Expresión regular para extraer el nombre dentro de name="..."
        Pattern pattern = Pattern.compile("name=\"(.*?)\"");
        Matcher matcher = pattern.matcher(headerString);

        if (matcher.find()) {
            return matcher.group(1);
        }
        // Several unnamed parts all share this key, so only the last one survives in the log.
        return "unknown"; // Valor por defecto si no se encuentra
    }


}
