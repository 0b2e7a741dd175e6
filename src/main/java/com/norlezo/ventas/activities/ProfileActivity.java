package com.norlezo.ventas.activities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.norlezo.ventas.R;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.PermissionsHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.CustomResponseInterceptor;

import java.util.Calendar;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTxtNombre, mTxtEmail, mTxtTelefono, mTxtTelefonoTitle, mTxtVersion, mTxtVersionInfo, mTxtYearCopy, mTxtYearCopy2, mTxtYearCopy3, mTxtHostNameValue, mTxtServerAddressValue, mTxtRemoteAddressValue, mTxtServerNameValue;
    private ImageView mImgAvatar;
    private Switch mSwtDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        setupNavigationDrawer();

        mTxtNombre = (TextView) findViewById(R.id.txtNombre);
        mTxtEmail = (TextView) findViewById(R.id.txtEmail);
        mTxtTelefono = (TextView) findViewById(R.id.txtTelefono);
        mTxtTelefonoTitle = (TextView) findViewById(R.id.txtTelefonoTitle);
        mImgAvatar = (ImageView) findViewById(R.id.imgAvatar);
        mSwtDatabase = (Switch) findViewById(R.id.swtDatabase);
        // mViewForSnackbar is declared in the base class.
        mViewForSnackbar = findViewById(R.id.relativeProfile);
        mTxtVersion = (TextView) findViewById(R.id.txtVersion);
        mTxtVersionInfo = (TextView) findViewById(R.id.txtVersionInfo);
        mTxtYearCopy = (TextView) findViewById(R.id.txtYearCopy);
        mTxtYearCopy2 = (TextView) findViewById(R.id.txtYearCopy2);
        mTxtYearCopy3 = (TextView) findViewById(R.id.txtYearCopy3);
        mTxtHostNameValue = (TextView) findViewById(R.id.txtHostNameValue);
        mTxtServerAddressValue = (TextView) findViewById(R.id.txtServerAddressValue);
        mTxtRemoteAddressValue = (TextView) findViewById(R.id.txtRemoteAddressValue);
        mTxtServerNameValue = (TextView) findViewById(R.id.txtServerNameValue);
        mImgAvatar.setOnClickListener(this);

        // fillUser may check the switch before setListenerOnSwitch attaches its listener, so the
        // initial state does not write the preference or trigger reLogin.
        initialize();
        fillUser();
        setListenerOnSwitch();
    }

    private void initialize(){
        // Shows whatever values are held in the interceptor's static fields when the screen opens.
        mTxtVersionInfo.setText(getText(R.string.latest_version) + " " + CustomResponseInterceptor.lastVersion + " - " + getText(R.string.min_version) + " " + CustomResponseInterceptor.minVersion);
        mTxtHostNameValue.setText(CustomResponseInterceptor.hostname);
        mTxtServerAddressValue.setText(CustomResponseInterceptor.server_addr);
        mTxtRemoteAddressValue.setText(CustomResponseInterceptor.remote_addr);
        mTxtServerNameValue.setText(CustomResponseInterceptor.server_name);

        setYearToCopyright();
    }

    public void setYearToCopyright(){
        Calendar calendar = Calendar.getInstance();
        String year = String.valueOf(calendar.get(Calendar.YEAR));
        mTxtYearCopy.setText(getText(R.string.copyrightC) + year);
        mTxtYearCopy2.setText(getText(R.string.copyrightC) + year);
        mTxtYearCopy3.setText(getText(R.string.copyrightC) + year);
    }

    /**
     * Without the permission this only requests it and returns; the call is placed later from
     * onRequestPermissionsResult.
     */
    private void checkCallPhonePermission(){
        PermissionsHelper permissionsHelper = new PermissionsHelper(ProfileActivity.this);

        if (!PermissionsHelper.checkPermissionForCallPhone()){
            permissionsHelper.requestPermissionForCallPhone(ProfileActivity.this);
            return;
        }

        ResourcesHelper.callPhone(mTxtTelefono.getText().toString(), ProfileActivity.this);
    }

    private void fillUser(){
        User user = UserController.getInstance().getUser();

        if(user != null){
            mTxtNombre.setText(StringHelper.getValue(user.nombre));
            mTxtEmail.setText(StringHelper.getValue(user.email));
            mTxtTelefono.setText(StringHelper.getValue(user.telefono));
        }

        // The switch is checked only when the stored preference equals the dev database value;
        // otherwise it keeps its layout state.
        if(!StringHelper.isEmpty(StorageHelper.getInstance().getPreferences("database")) && StorageHelper.getInstance().getPreferences("database").compareTo(Service.DATABASE_DEV) == 0){
            mSwtDatabase.setChecked(true);
        }

        if(user != null && !StringHelper.isEmpty(user.imagen)){
            // The avatar URL has "http:" replaced with "https:" before being loaded at 250 by 250.
            ResourcesHelper.loadSimpleImage(this, user.imagen.replace("http:", "https:"), mImgAvatar, 250, 250);
        }

        ResourcesHelper.setLinkFormat(getApplicationContext(), mTxtTelefono);
        ResourcesHelper.setLinkFormat(getApplicationContext(), mTxtTelefonoTitle);

        // The tap handler is attached only when a phone number is shown.
        if (mTxtTelefono != null && mTxtTelefono.getText() != null && !StringHelper.isEmpty(mTxtTelefono.getText().toString())){
            mTxtTelefono.setOnClickListener(v -> checkCallPhonePermission());
        }

        mTxtVersion.setText(getString(R.string.version_title) + "1.12.5.l.530.070425");
    }

    private void setListenerOnSwitch(){
        // Any change of the switch stores the matching database value and then calls reLogin.
        mSwtDatabase.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                StorageHelper.getInstance().putPreferences("database", Service.DATABASE_DEV);
            }
            else{
                StorageHelper.getInstance().putPreferences("database", Service.DATABASE_LIVE);
            }
            reLogin();
        });
    }

    private void showPopupInfo(){
        View viewForPopup = findViewById(R.id.relativeProfile);
        LayoutInflater layoutinflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View p = layoutinflater.inflate(R.layout.popup_info, null);
        TextView txtVersionPopupInfoValue = (TextView) p.findViewById(R.id.txtVersion);
        txtVersionPopupInfoValue.setText(getString(R.string.version_title) + "1.12.5.l.530.070425");

        final PopupWindow mPopupWindow = DialogHelper.createPopup(p);

        mPopupWindow.showAtLocation(viewForPopup, Gravity.CENTER, 0, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_version_info) {
            showPopupInfo();

            return true;
        }
        // Every item is reported as handled, whatever the base class returns.
        super.onOptionsItemSelected(item);

        return true;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(grantResults != null && grantResults.length > 0) {

            // Only the first result is examined; when it is granted, calling the check again
            // places the call because the permission is now held.
            if (requestCode == PermissionsHelper.CALL_PHONE_PERMISSION_REQUEST_CODE) {
                // Permission granted.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkCallPhonePermission();
                }
            }
        }
    }

}
