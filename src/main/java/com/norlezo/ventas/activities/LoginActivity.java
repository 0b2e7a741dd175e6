/*
 * Signs the user in, either from the email and password fields or from a scanned QR code whose
 * dash-separated parts supply username, database, password and server. Both paths end in login(),
 * which passes the current mUser to UserController.onLogin and then reacts to the callback: it
 * hides progress, checks the reported API version, clears user data on an app error, or shows the
 * error text. The stored preferences "database" and "API_SERVER" are shared state: the server
 * switch reads them at start and rewrites both on every toggle, and the QR path overwrites
 * "database" before logging in. The login button is disabled on click and re-enabled when
 * validation fails, the server reports an error or the request fails.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.norlezo.ventas.R;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.LoginResponse;
import com.norlezo.ventas.application.AppController;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.CustomResponseInterceptor;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEdtEmail;
    private EditText mEdtPassword;
    private EditText mEdtNombre;
    private CheckBox mChkRememberMe;
    private Button mBtnLogin;
    private Button mBtnLoginQR;
    private SwitchCompat mSwtDatabase;
    private TextView mTxtServer;
    private TextView mTxtServerSelected;
    private LinearLayout mLinearServerSwitch;
    private ImageView mImgBgLogin;
    private ImageView mImgInfo;
    private ImageView mImgEye;



    /**
     * Holds the credentials for the next login call; login(false) sends whatever the QR path last
     * stored here through buildUser(String, String).
     */
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mImgBgLogin = findViewById(R.id.imgBgLogin);

        // Set the random background image
        Random rand = new Random();
        // nextInt(4) returns 0 to 3, which matches the four entries of backgrounds exactly, so
        // adding an image also means raising this bound.
        int randomNumber = rand.nextInt(4);
        int[] backgrounds = new int[] { R.drawable.bg1, R.drawable.bg2, R.drawable.bg6, R.drawable.bg7};
        mImgBgLogin.setBackgroundResource(backgrounds[randomNumber]);

        // Find Views
        // Images
        mImgInfo = findViewById(R.id.imgInfo);

        // Buttons
        mBtnLogin = findViewById(R.id.btnLogin);
        mBtnLoginQR = findViewById(R.id.btnLoginQR);
        mImgEye = findViewById(R.id.imgEye);

        // Components
        mEdtEmail = findViewById(R.id.registry_email);
        mEdtPassword = findViewById(R.id.registry_clave);
        mEdtNombre = findViewById(R.id.registry_nombre);
        mChkRememberMe = findViewById(R.id.chkRememberMe);
        mSwtDatabase = findViewById(R.id.swtDatabase);
        mTxtServer = findViewById(R.id.txtServer);
        mTxtServerSelected = findViewById(R.id.txtServerSelected);
        mLinearServerSwitch = findViewById(R.id.linearServerSwitch);

        // SERVER SWITCH
        setListenerOnSwitch();

        mBtnLogin.setEnabled(true);

        // listeners
        mImgInfo.setOnClickListener(this);
        mImgEye.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mBtnLoginQR.setOnClickListener(this);
        mLinearServerSwitch.setOnClickListener(this);


        initialize();


    }

    /**
     * Open the QR scanner; the scanned data is handled in onActivityResult.
     */

    private void launchQRLogin(){
        Intent in = new Intent(getApplicationContext(), ScannerActivity.class);
        startActivityForResult(in, Constantes.REQUEST_QR_LOGIN);
    }

    private void buildServersSpinner() {

        // Initializing an ArrayAdapter
        ArrayList servers = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.servidores_array)));

        // Dims the entry at position 2 and keeps it from being picked: isEnabled blocks selection,
        // and getDropDownView shows it faded.
        final ArrayAdapter spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner_media, servers) {

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View mView = super.getDropDownView(position, convertView, parent);


                if (position == 2) {
                    // Disabled item is shown dimmed
                    mView.setEnabled(false);
                    mView.setAlpha(0.5f);
                } else {
                    // Rows are recycled through convertView, so a row that was dimmed for position
                    // 2 must be reset here, or other entries could come back faded.
                    mView.setEnabled(true);
                    mView.setAlpha(1f);
                }
                return mView;
            }

            @Override
            public boolean isEnabled(int position) {
                return position != 2;
            }
        };

        spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item);

    }

    private void buildUser() {
        // Text is taken as typed, without trimming, so leading or trailing spaces are sent to the
        // server.
        String password = mEdtPassword.getText().toString();
        String email = mEdtEmail.getText().toString();

        mUser = new User(email, password);
    }

    private void buildUser(String email, String password) {
        mUser = new User(email, password);
    }

    private boolean validate() {
        // Only the password is checked, and an empty email passes. On failure the method also
        // hides progress and re-enables the button, because login() has already shown progress and
        // onClick has disabled the button.
        if (StringHelper.isEmpty(mUser.password)) {
            DialogHelper.showSimpleMessage(this, getResources().getString(R.string.empty_login));
            hideProgress();
            mBtnLogin.setEnabled(true);
            return false;
        }
        return true;
    }

    private void setListenerOnSwitch() {

        // Any stored value other than DATABASE_DEV, including no value, falls back to the default
        // server and rewrites "database" to DATABASE_LIVE. Only DATABASE_DEV keeps its value and
        // checks the switch.
        if (StringHelper.isEmpty(StorageHelper.getInstance().getPreferences("database")) || StorageHelper.getInstance().getPreferences("database").compareTo(Service.DATABASE_DEV) != 0) {
            mTxtServerSelected.setText("DEFAULT");
            StorageHelper.getInstance().putPreferences("API_SERVER", Service.WS_API_SOSTEN);
            StorageHelper.getInstance().putPreferences("database", Service.DATABASE_LIVE);
        }
        else {
            mTxtServerSelected.setText("Amazon");
            StorageHelper.getInstance().putPreferences("API_SERVER", Service.WS_API_AMAZON);
            // Runs before the listener below is attached, so restoring the saved state does not
            // trigger a second write of the preferences.
            mSwtDatabase.setChecked(true);
        }

        mSwtDatabase.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                // Each toggle writes API_SERVER and database together, so the two preferences
                // always change as a pair.
                if (isChecked) {
                    mTxtServerSelected.setText("Amazon");
                    StorageHelper.getInstance().putPreferences("API_SERVER", Service.WS_API_AMAZON);
                    StorageHelper.getInstance().putPreferences("database", Service.DATABASE_DEV);
                } else {
                    mTxtServerSelected.setText("DEFAULT");
                    StorageHelper.getInstance().putPreferences("API_SERVER", Service.WS_API_SOSTEN);
                    StorageHelper.getInstance().putPreferences("database", Service.DATABASE_LIVE);
                }
            }
        });
    }

    private void showAppUpdateDialog(final View.OnClickListener listenerNegative){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built on the UI thread and kept in AppController's shared field. Confirming
                // opens the update flow and closes this screen. Declining calls listenerNegative
                // with a null view, so that listener must not use its argument.
                AppController.getInstance().mAlertVersionDialog = DialogHelper.createUpdateAppConfirmationDialog(LoginActivity.this, getString(R.string.new_version),  getString(R.string.update_confirm), getString(R.string.actualizar), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToAppUpdate(LoginActivity.this);
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listenerNegative.onClick(null);
                    }
                });

                // The dialog is shown only when creation returned one that is not already visible.
                if(AppController.getInstance().mAlertVersionDialog != null && !AppController.getInstance().mAlertVersionDialog.isShowing()){
                    AppController.getInstance().mAlertVersionDialog.show();
                }
            }
        });


    }

    // pop-up's personalizados y modal

    private void showPopupInfo() {
        FrameLayout framePopup = (FrameLayout) findViewById(R.id.frame_layout);
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = layoutInflater.inflate(R.layout.popup_info, null);

        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        String year = String.valueOf(currentYear);

        // Initialize the elements of the popup
        TextView txtVersion = customView.findViewById(R.id.txtVersion);
        TextView txtVersionInfo = customView.findViewById(R.id.txtVersionInfo);
        TextView txtCertificate = customView.findViewById(R.id.txtYearCopy);
        TextView txtCertificate2 = customView.findViewById(R.id.txtYearCopy2);
        TextView txtCertificate3 = customView.findViewById(R.id.txtYearCopy3);

        txtVersion.setText(getString(R.string.version_title) + "1.12.5.l.530.070425");

        // The latest and minimum versions are read from static fields of
        // CustomResponseInterceptor, so this shows whatever those fields hold when the popup
        // opens.
        txtVersionInfo.setText(getText(R.string.latest_version) + " " + CustomResponseInterceptor.lastVersion + " - " +
                getText(R.string.min_version)+ " " + CustomResponseInterceptor.minVersion);

        txtCertificate.setText(getText(R.string.copyrightC) + year);
        txtCertificate2.setText( getText(R.string.copyrightC) + year);
        txtCertificate3.setText( getText(R.string.copyrightC) + year);

        DialogHelper.createPopup(customView).showAtLocation(framePopup, Gravity.CENTER, 0, 0);
    }

    // ACCIONES o eventos

    public void login(boolean buildFomForm) {
        // With buildFomForm true, the fields are read into mUser and validated. With false, the
        // caller must already have set mUser, as the QR path does, and validation is skipped.
        showProgress();

        // Hide the keyboard
        ResourcesHelper.hideKeyboard(this);
        if (buildFomForm) {
            buildUser();
        }

        // When validation fails, validate() has already hidden progress and re-enabled the button,
        // so returning here is enough.
        if (buildFomForm && !validate()) return;

        UserController.getInstance().onLogin(mUser, mChkRememberMe.isChecked(), new SMResponse<LoginResponse>() {
            @Override
            public void onSuccess(final LoginResponse response, int responseCode) {
                // Only view work is posted with runOnUiThread. The version check, clearUserData
                // and onLoginSuccess run on whatever thread delivers this callback.
                runOnUiThread(()->{
                    hideProgress();
                });

                if (response != null) {
                    checkIfShouldUpgradeVersion(response.getApi());
                }

                // An "APP Error" response ends the flow and clears user data. Its description is
                // shown unless it is empty or equals the fixed update-required text, ignoring
                // case.
                if(response != null && !StringHelper.isEmpty(response.getError()) && response.getError().compareTo("APP Error") == 0){
                    UserController.getInstance().clearUserData();

                    if(!StringHelper.isEmpty(response.getError_descripcion()) && response.getError_descripcion().compareToIgnoreCase("Es necesario actualizar la APP") != 0) {
                        runOnUiThread(()->{
                            DialogHelper.showOkMessage(LoginActivity.this, response.getError_descripcion());
                        });
                    }
                    return;
                }

                if(response != null) {
                    // A successful login hands the API info to onLoginSuccess. A response with
                    // neither the logged-in flag nor the error flag gets no further handling here.
                    if (response.isSuccessfullyLogged()) {
                        onLoginSuccess(response.getApi());
                    } else if(response.isHasError()) {

                        runOnUiThread(()-> {
                            // Volver a habilitar el botón.
                            mBtnLogin.setEnabled(true);



                            // The server's own description is preferred, and the generic
                            // login_failed text is used only when it is empty.
                            if (!StringHelper.isEmpty(response.getError_descripcion())) {
                                DialogHelper.showOkMessage(LoginActivity.this, response.getError_descripcion());
                            } else {
                                DialogHelper.showOkMessage(LoginActivity.this, getString(R.string.login_failed));
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(IOException error, int responseCode) {
                // A network failure shows no message: it only hides progress, re-enables the
                // button and clears stored user data.
                runOnUiThread(()->{
                    hideProgress();
                    // Volver a habilitar el botón.
                    mBtnLogin.setEnabled(true);
                    UserController.getInstance().clearUserData();
                });
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgInfo:
                showPopupInfo();
                break;
            case R.id.btnLogin:
                // Disabling the button first blocks repeated taps while a request is in flight.
                mBtnLogin.setEnabled(false);
                ResourcesHelper.hideKeyboard(this);
                login(true);
                break;
            case R.id.linearServerSwitch:
                showPopUpServer(mTxtServerSelected);
                break;
            case R.id.imgEye:
                showHidePassword(mImgEye, mEdtPassword);
                break;
            case R.id.btnLoginQR:
                launchQRLogin();
                break;
        }
    }

    private void noData(){
        DialogHelper.showOkMessage(LoginActivity.this, getString(R.string.login_qr_failed));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Check which request we're responding to
        if (requestCode == Constantes.REQUEST_QR_LOGIN) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                if (data != null) {

                    // The scan is expected as "username-database-password-server" and split on
                    // '-', so none of the fields can contain a dash. For example, "u1-db1-pw-2"
                    // gives four parts. String.split drops trailing empty strings, so "u1-db1-pw-"
                    // yields only three.
                    String data_result = data.getStringExtra("qrcode");
                    if(!StringHelper.isEmpty(data_result)) {

                        List<String> array = Arrays.asList(data_result.split("\\-"));

                        // Fewer than three parts shows login_qr_failed, and exactly three shows
                        // qr_login_invalid_format. Parts beyond the fourth are ignored.
                        if(array.size() < 3){
                            noData();
                            return;
                        }

                        // Datos QR login obtenidos.
                        if (array == null || array.size() < 4) {

                            DialogHelper.showOkMessage(LoginActivity.this, getString(R.string.qr_login_invalid_format));
                            return;
                        }

                        String username = array.get(0);
                        String database = array.get(1);
                        String password = array.get(2);
                        String server = array.get(3);

                        // setServerURL runs before the empty-field check, so the server change
                        // takes effect even when the code is then rejected.
                        setServerURL(server);

                        if(StringHelper.isEmpty(username) || StringHelper.isEmpty(database) || StringHelper.isEmpty(password)){
                            noData();
                            return;
                        }

                        // The scanned database is saved to preferences, where setListenerOnSwitch
                        // reads it on the next start of this screen.
                        StorageHelper.getInstance().putPreferences("database", database);

                        buildUser(username, password);

                        // login(false) skips reading the form and validating, and sends the mUser
                        // built just above.
                        login(false);
                    }
                }
            }
        }
        // Every result, including a handled QR scan, is still passed to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
        unregisterReceiver(mEmptyDataBroadcast);
    }

    private void initialize() {
    }

}
