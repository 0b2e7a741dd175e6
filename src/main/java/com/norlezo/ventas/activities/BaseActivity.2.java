package com.norlezo.ventas.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;
import com.norlezo.ventas.R;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.PermissionsHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Pago;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.entity.UserPermission;
import com.norlezo.ventas.model.entity.Vendedor;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.view.PopUpServerSelect;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class BaseActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * shouldLogin treats a null user as logged out.
     */
    public User mUser;
    private Toast mCloseMessage;

    public FrameLayout mFrameWait;
    public FrameLayout mFrameInit;

    public PopupWindow mPopupWindow;
    public PopupWindow mPopupWindowWait;
    public PopupWindow mPopupWindowInit;
    /**
     * Read by dispatchTouchEvent to block all touch input.
     */
    public boolean mStopUserInteractions;

    /**
     * Several of these keys, such as the since-date and amount ones, are shared with the receipt
     * filters. Clearing them here also clears those filters.
     */
    public void removeFilterCompras(){
        StorageHelper.getInstance().remove("KEY_SINCE_DATE_FILTERED");
        StorageHelper.getInstance().remove("KEY_UNTIL_DATE_FILTERED");
        StorageHelper.getInstance().remove("KEY_SINCE_AMOUNT_FILTERED");
        StorageHelper.getInstance().remove("KEY_UNTIL_AMOUNT_FILTERED");
        StorageHelper.getInstance().remove("KEY_COMPANY_FILTERED");
        StorageHelper.getInstance().remove("KEY_CUIT_RAZON_SOCIAL_FILTERED");
        StorageHelper.getInstance().remove("KEY_TIPO_COMPROBANTE_FILTERED");
        StorageHelper.getInstance().remove("KEY_NRO_COMRPOBANTE_FILTERED");
        StorageHelper.getInstance().remove("KEY_TIPO_GASTO_FILTERED");
        StorageHelper.getInstance().remove("KEY_GASTO_CODIGO_FILTERED");

        StorageHelper.getInstance().remove("KEY_PUNTO_VENTA_FILTERED");

    }

    public void removePresupuestoFilters(){
        StorageHelper.getInstance().remove("KEY_SELLER_PRESU_FILTERED");
        StorageHelper.getInstance().remove("KEY_SINCE_AMOUNT_PRESU_FILTERED");
        StorageHelper.getInstance().remove("KEY_UNTIL_AMOUNT_PRESU_FILTERED");
        StorageHelper.getInstance().remove("KEY_SINCE_DATE_PRESU_FILTERED");
        StorageHelper.getInstance().remove("KEY_UNTIL_DATE_PRESU_FILTERED");
        StorageHelper.getInstance().remove("KEY_PERIOD_PRESU_FILTERED");
        StorageHelper.getInstance().remove("KEY_CLIENT_NAME_PRESU_FILTERED");
        StorageHelper.getInstance().remove("KEY_ORDER_PRESU_FILTERED");
    }

    /**
     * The client name, CUIT and seller keys are shared with the client filters, so clearing
     * receipts resets those too.
     */
    public void removeFilterRecibos(){
        StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");
        StorageHelper.getInstance().remove("KEY_CLIENT_CUIT_FILTERED");
        StorageHelper.getInstance().remove("KEY_SINCE_DATE_FILTERED");
        StorageHelper.getInstance().remove("KEY_SINCE_AMOUNT_FILTERED");
        StorageHelper.getInstance().remove("KEY_UNTIL_AMOUNT_FILTERED");
        StorageHelper.getInstance().remove("KEY_CURRENCY_FILTERED");
        StorageHelper.getInstance().remove("KEY_RECEIPT_NUMBER_FILTERED");
        StorageHelper.getInstance().remove("KEY_SELLER_FILTERED");
    }


    public void removeFilterCliente(){
        StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");
        StorageHelper.getInstance().remove("KEY_CLIENT_CUIT_FILTERED");
        StorageHelper.getInstance().remove("KEY_SELLER_FILTERED");
        StorageHelper.getInstance().remove("KEY_CLIENT_TYPE_FILTERED");
        StorageHelper.getInstance().remove("KEY_CLIENT_STATUS_FILTERED");
    }

    /**
     * A subset of removeFilterCliente; the type and status filters survive.
     */
    public void removeFilterClientePrecios(){
        StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");
        StorageHelper.getInstance().remove("KEY_CLIENT_CUIT_FILTERED");
        StorageHelper.getInstance().remove("KEY_SELLER_FILTERED");
    }

    public boolean isOrderAdmin(Pedido pedido){
        User user = UserController.getInstance().getUser();
        UserPermission permission = UserController.getInstance().getUserPermission();
        // True when the current user is the order's seller (exact, case-sensitive match) or holds
        // pedidos_admin "1". Either condition is enough.
        return (pedido != null && !StringHelper.isEmpty(pedido.getVendedor()) && user != null && pedido.getVendedor().compareTo(user.usuario) == 0) || (permission != null && !StringHelper.isEmpty(permission.getPedidos_admin()) && permission.getPedidos_admin().compareTo("1") == 0);
    }

    public boolean isUserAdmin(){
        UserPermission permission = UserController.getInstance().getUserPermission();
        return (permission != null && !StringHelper.isEmpty(permission.getPedidos_admin()) && permission.getPedidos_admin().compareTo("1") == 0);
    }

    public boolean isAdministration(){
        UserPermission permission = UserController.getInstance().getUserPermission();
        return (permission != null && !StringHelper.isEmpty(permission.getAdministracion()) && permission.getAdministracion().compareTo("1") == 0);
    }

    public boolean isPedidosConfirmar(){
        return !StringHelper.isEmpty(UserController.getInstance().getUserPermission().getPedidos_confirmar()) && UserController.getInstance().getUserPermission().getPedidos_confirmar().compareTo("1") == 0;
    }

    public void setSelectionSprinner(Spinner spinner, int arrayID, String defaultValue){
        ArrayAdapter<CharSequence> adapter02 = ArrayAdapter.createFromResource(this, arrayID, R.layout.item_spinner_media);
        adapter02.setDropDownViewResource(R.layout.item_spinner_media);
        spinner.setAdapter(adapter02);
        // A null default leaves the spinner's initial selection untouched. Otherwise the item is
        // found by equals against the resource strings.
        if(defaultValue != null)
            spinner.setSelection(adapter02.getPosition(defaultValue));
    }

    public void setSelectionSprinner(Spinner spinner, int arrayID, String defaultValue, int layout, int dropView){
        ArrayAdapter<CharSequence> adapter02 = ArrayAdapter.createFromResource(this, arrayID, layout);
        adapter02.setDropDownViewResource(dropView);
        spinner.setAdapter(adapter02);
        if(defaultValue != null)
            spinner.setSelection(adapter02.getPosition(defaultValue));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While this flag is set, every touch is consumed here and never reaches any view. This
        // includes the buttons of popups hosted by this activity, so the flag must be cleared
        // again or the screen stays frozen.
        if (mStopUserInteractions) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setSelectionSprinner(Spinner spinner, List<String> myList, String defaultValue){
        ArrayAdapter adapter02 = new ArrayAdapter(this, R.layout.simple_spinner_item, myList);
        spinner.setAdapter(adapter02);
        if(defaultValue != null)
            spinner.setSelection(adapter02.getPosition(defaultValue));
    }

    public void setSelectionSprinner(Spinner spinner, List<String> myList, String defaultValue, int layout, int dropView){
        ArrayAdapter adapter02 = new ArrayAdapter(this, layout, myList);
        adapter02.setDropDownViewResource(dropView);
        spinner.setAdapter(adapter02);
        if(defaultValue != null)
            spinner.setSelection(adapter02.getPosition(defaultValue));
    }

    public void setSelectionSprinnerFilter(Spinner spinner, List<String> myList, String defaultValue){
        ArrayAdapter adapter02 = new ArrayAdapter(this, R.layout.item_spinner_media, myList);
        adapter02.setDropDownViewResource(R.layout.item_spinner_media);
        spinner.setAdapter(adapter02);
        if(defaultValue != null)
            spinner.setSelection(adapter02.getPosition(defaultValue));
    }

    public void setSelectionSprinnerFilter(Spinner spinner, int arrayID, String defaultValue){
        ArrayAdapter<CharSequence> adapter02 = ArrayAdapter.createFromResource(this, arrayID, R.layout.item_spinner_media);
        adapter02.setDropDownViewResource(R.layout.item_spinner_media);
        spinner.setAdapter(adapter02);
        if(defaultValue != null)
            spinner.setSelection(adapter02.getPosition(defaultValue));
    }

    /**
     * Unlike the overloads above, an empty default is skipped here as well as a null one.
     */
    public void setSelection(ArrayAdapter<String> adapter02, Spinner spinner, List<String> myList, String defaultValue){
        if(adapter02 != null && !StringHelper.isEmpty(defaultValue))
            spinner.setSelection(adapter02.getPosition((defaultValue)));
    }

    /**
     * Returns the key of the first entry, in the map's own iteration order, whose value equals the
     * argument. With duplicate values, which key wins depends on the map type. A null value
     * matches a null entry; returns null when nothing matches.
     */
    public String getKeyByValue(Map<String, String> map, String value) {
        for (java.util.Map.Entry<String, String> entry : map.entrySet()) {
            if (Objects.equals(value, entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Each Integer is compared through String.valueOf, so 5 matches "5", and a null entry becomes
     * "null".
     */
    public String getKeyByValueInt(Map<String, Integer> map, String value) {
        for (java.util.Map.Entry<String, Integer> entry : map.entrySet()) {
            if (Objects.equals(value, String.valueOf(entry.getValue()))) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Returns the name of the first user with this exact id. Returns the empty constant when the
     * id is empty, the list is absent, or nothing matches.
     */
    public String getUsuarioNombreCompleto(String idUsuario){
        List<User> usuarios = UserController.getInstance().getUserList();
        String nombreCompleto = Constantes.EMPTY;
        if(!StringHelper.isEmpty(idUsuario) && usuarios != null) {
            for (User usuario : usuarios) {
                if(usuario != null && usuario.usuario.compareTo(idUsuario) == 0){
                    return usuario.nombre;
                }
            }
        }
        return nombreCompleto;
    }

    public String getVendedorNombre(String usuario){
        if(StringHelper.isEmpty(usuario)){
            return Constantes.EMPTY;
        }
        for (Vendedor vendedor : UserController.getInstance().getConfig().getVendedores()) {
            // Both sides are trimmed, so "abc " and "abc" count as the same seller.
            if(vendedor != null && vendedor.getUsuario().trim().compareTo(usuario.trim()) == 0){
                return vendedor.getNombre();
            }
        }
        // No seller matched, so the raw user name is returned with its first letter capitalised,
        // e.g. "abc" becomes "Abc". The empty check above keeps substring(0,1) in range.
        return usuario.substring(0,1).toUpperCase() + usuario.substring(1);
    }

    public void checkCallPhonePermission(String telno) {
        PermissionsHelper permissionsHelper = new PermissionsHelper(this);
        // When permission is missing, it is only requested; the call is not placed here once it is
        // granted.
        if (!PermissionsHelper.checkPermissionForCallPhone()) {
            permissionsHelper.requestPermissionForCallPhone(this);
        } else {
            ResourcesHelper.callPhone2(telno, this);
        }
    }

    public void showDetails(Pedido entity, String flag, Pago... payment) {
        Bundle params = new Bundle();
        params.putParcelable("KEY_PEDIDO_ID", entity);
        params.putString("KEY_PEDIDO_ACTION", flag);
        // Only the first payment is forwarded; any further varargs are ignored.
        if (payment != null && payment.length > 0) {
            params.putParcelable("KEY_PAYMENT", payment[0]);
        }
        // A user whose pedidos_admin flag is "0" gets a read-only screen if the order is
        // delivered, printed, paid or invoiced, or if they are neither its creator nor its seller.
        // Any other flag value never sets read-only.
        if (UserController.getInstance().getUserPermission().getPedidos_admin().compareTo("0") == 0 && (entity.getEntregado() == 1 || entity.getImpreso() == 1 || entity.getPagado() == 1 || entity.getFacturado() == 1
                || (entity.getUsuario_alta().compareTo(UserController.getInstance().getUser().usuario) != 0 && entity.getVendedor().compareTo(UserController.getInstance().getUser().usuario) != 0))) {
            params.putBoolean("KEY_READ_ONLY", true);
        }

        // Request code 104 identifies this launch when the detail screen returns a result.
        IntentHelper.goToPedidoDetalleWithParams(this, params, 104);
    }


    public void setItemDefaultSelected(int position) {
        NavigationView navigationView = this.findViewById(R.id.nav_view);
        navigationView.getMenu().getItem(position).setChecked(true);
    }


    public void showHidePassword(ImageView imgPassword, EditText etPassword) {
        // A null transformation means the text is currently visible, so this branch masks it. The
        // icon is switched to match each state.
        if (etPassword.getTransformationMethod() == null) {
            etPassword.setTransformationMethod(new PasswordTransformationMethod());
            // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                imgPassword.setBackground(getResources().getDrawable(R.drawable.ic_show_text));
            } else {
                imgPassword.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_show_text));
            }
        } else {
            etPassword.setTransformationMethod(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                imgPassword.setBackground(getResources().getDrawable(R.drawable.ic_hide_text));
            } else {
                imgPassword.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_hide_text));
            }
        }
    }

    public void showOrHide(TextView text, String value){
        if(text != null) {
            if (StringHelper.isEmpty(value)) {
                // INVISIBLE keeps the view's space in the layout, so neighbours do not shift when
                // the value is empty.
                text.setVisibility(View.INVISIBLE);
            } else {
                text.setVisibility(View.VISIBLE);
                text.setText(StringHelper.getValue(value));
            }
        }
    }

    public void openScannerForCheck(){
        Bundle params = new Bundle();
        params.putString("KEY_PAYMENT_TYPE", "PagoCheque");
        params.putString("KEY_PAYMENT_CHECK_METHOD", "KEY_PAYMENT_CHECK_CAMERA");
        IntentHelper.goToPaymentCheck(this, params);
    }

    /**
     * This overload opens the payment-check screen directly. Only the camera path carries the
     * quotation flag, and only when isPagoCheque is set.
     */
    public void showPopupCheckMethod(RelativeLayout rlParent, boolean isPagoCheque) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.popup_checks, null);
        mPopupWindow = DialogHelper.createPopup(layout);
        mPopupWindow.showAtLocation(rlParent, Gravity.CENTER, 0, 0);
        Button btnNewCheck = layout.findViewById(R.id.btnNewCheck);
        Button btnExistingCheck = layout.findViewById(R.id.btnExistingCheck);

        btnNewCheck.setOnClickListener(v -> {
            mPopupWindow.dismiss();
            Bundle params = new Bundle();
            params.putString("KEY_PAYMENT_TYPE", "PagoCheque");
            params.putString("KEY_PAYMENT_CHECK_METHOD", "KEY_PAYMENT_CHECK_CAMERA");
            if (isPagoCheque)
                params.putString("KEY_SHOW_QUOTATION", "KEY_SHOW_QUOTATION");
            IntentHelper.goToPaymentCheck(this, params);
        });

        btnExistingCheck.setOnClickListener(v -> {
            mPopupWindow.dismiss();
            Bundle params = new Bundle();
            params.putString("KEY_PAYMENT_TYPE", "PagoCheque");
            params.putString("KEY_PAYMENT_CHECK_METHOD", "KEY_PAYMENT_CHECK_GALERY");
            IntentHelper.goToPaymentCheck(this, params);
        });
    }

    /**
     * Same popup, but the choice is sent as a PHOTO_CHOOSER_BROADCAST for a registered receiver
     * instead of opening a screen. Argument order alone tells the two overloads apart.
     */
    public void showPopupCheckMethod(boolean isBankVoucher, RelativeLayout rlParent) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.popup_checks, null);
        mPopupWindow = DialogHelper.createPopup(layout);
        mPopupWindow.showAtLocation(rlParent, Gravity.CENTER, 0, 0);
        Button btnNewCheck = layout.findViewById(R.id.btnNewCheck);
        Button btnExistingCheck = layout.findViewById(R.id.btnExistingCheck);

        btnNewCheck.setOnClickListener(v -> {
            Intent intent = new Intent("PHOTO_CHOOSER_BROADCAST");
            intent.putExtra("KEY_PAYMENT_CHECK_METHOD", "KEY_PAYMENT_CHECK_CAMERA");
            intent.putExtra("isBankVoucher", isBankVoucher);
            sendBroadcast(intent);
            mPopupWindow.dismiss();
        });

        btnExistingCheck.setOnClickListener(v -> {
            Intent intent = new Intent("PHOTO_CHOOSER_BROADCAST");
            intent.putExtra("KEY_PAYMENT_CHECK_METHOD", "KEY_PAYMENT_CHECK_GALERY");
            intent.putExtra("isBankVoucher", isBankVoucher);
            sendBroadcast(intent);
            mPopupWindow.dismiss();
        });
    }

    /**
     * The overlay is made visible through runOnUiThread, so this may be called from a worker
     * thread. hideProgress touches views directly and must run on the UI thread.
     */
    public void showProgress() {
        if(!(this instanceof LoginActivity)) {
            ResourcesHelper.hideKeyboard(this);
        }
        if (mFrameWait != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFrameWait.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public void showPopUpServer(final TextView text) {
        final PopUpServerSelect dialog = new PopUpServerSelect(this);
        dialog.show();
        Window window = dialog.getWindow();
        boolean isLandscape = ResourcesHelper.isLandscape(this);
        // 700 is in pixels, because Window.setLayout takes pixel sizes.
        int width = isLandscape ? 700 : LinearLayout.LayoutParams.MATCH_PARENT;
        window.setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        // On tablets the dialog is anchored to the start edge and shifted 150 pixels inward.
        if (ResourcesHelper.isTablet(this)) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.START;
            wlp.x = 150;   //x position
            wlp.y = 0;   //y position
            window.setAttributes(wlp);
        }
        // The server is stored before the label changes and the dialog closes.
        dialog.callback = s -> {
            setServerURL(s);
            if (text != null)
                text.setText(s);
            dialog.dismiss();
        };
    }

    public void setServerURL(String server) {
        // A name outside these three leaves the stored server unchanged. A null name throws, as a
        // switch on a String does.
        switch (server) {
            case "DEFAULT":
                StorageHelper.getInstance().putPreferences("API_SERVER", Service.WS_API_SOSTEN);
                break;
            case "Amazon":
                StorageHelper.getInstance().putPreferences("API_SERVER", Service.WS_API_AMAZON);
                break;
            case "Google":
                StorageHelper.getInstance().putPreferences("API_SERVER", Service.WS_API_GOOGLE);
                break;
        }
    }

    public void hideProgress() {
        if(!(this instanceof LoginActivity)) {
            ResourcesHelper.hideKeyboard(this);
        }
        if (mFrameWait != null) {
            mFrameWait.setVisibility(View.GONE);
        }
        if(mPopupWindowWait != null) {
            mPopupWindowWait.dismiss();
        }

    }

    public void hideProgressInit() {
        if(!(this instanceof LoginActivity)) {
            ResourcesHelper.hideKeyboard(this);
        }

        if (mFrameInit != null) {
            mFrameInit.setVisibility(View.GONE);
        }
        if(mPopupWindowInit != null) {
            mPopupWindowInit.dismiss();
        }
    }

    /**
     * The init popup is only shown when the init frame exists.
     */
    public void showProgressInit() {
        if(!(this instanceof LoginActivity)) {
            ResourcesHelper.hideKeyboard(this);
        }
        if (mFrameInit != null) {
            mFrameInit.setVisibility(View.VISIBLE);
            showPopupInit();
        }
    }


    /**
     * Returns true after redirecting to login and finishing this activity, so callers should stop
     * their setup. A missing mUser triggers this even when the controller reports a login.
     */
    public boolean shouldLogin() {
        if (!UserController.getInstance().isUserLogged() || mUser == null) {
            IntentHelper.goToLoginAndFinish(this);
            return true;
        }
        return false;
    }

    /**
     * The first call finds mCloseMessage null, so the catch builds the two-second toast. A second
     * call while that toast is still on screen exits; once it has gone, the same toast is just
     * shown again.
     */
    public void exitConfirm() {
        try {
            if (mCloseMessage.getView().isShown()) {
                exitApp();
            }
        } catch (Exception e) {
            mCloseMessage = DialogHelper.showCustomTopToast(this, getString(R.string.close_app), AlertType.InfoType.getValue(), 2000L);
        }
        mCloseMessage.show();
    }

    public void showError(TextView error, String message) {
        showTextError(error, message);
    }

    public void hideError(TextView error) {
        hideTextError(error);
    }

    public void showTextError(TextView textView, String message) {
        textView.setText(message);
        textView.setTextColor(getResources().getColor(R.color.red));
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * GONE collapses the view, so the space of an earlier error does not remain.
     */
    public void hideTextError(TextView textView) {
        textView.setText(Constantes.EMPTY);
        textView.setVisibility(View.GONE);
    }


}
