/*
 * Runs the launch screen: once permissions are granted it asks the server for version limits and
 * decides whether the app may continue. It then either logs a remembered user in or opens the
 * login screen. The chain runs from onCreate or onRequestPermissionsResult to fakeLogin, then
 * startApp, then login, which hands off to the inherited onLoginSuccess or onFailed. Version
 * limits from the live database are also copied into static fields of CustomResponseInterceptor,
 * and any update dialog is kept on the AppController singleton.
 */
package com.norlezo.ventas.activities;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.norlezo.ventas.R;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.HomeResponse;
import com.norlezo.ventas.api.response.LoginResponse;
import com.norlezo.ventas.application.AppController;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.IntentHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.entity.User;
import com.norlezo.ventas.model.rest.CustomResponseInterceptor;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SplashActivity extends BaseActivity {

    private TextView mTxtVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait lock and the no-title feature are requested before setContentView, which
        // requestWindowFeature requires.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        // The version text is written into the view whose id is txtUserName.
        mTxtVersion = findViewById(R.id.txtUserName);
        String version = getString(R.string.version_title) + "1.12.5.l.530.070425";
        mTxtVersion.setText(version);

        // When checkAndRequestPermissions returns false, the flow resumes in
        // onRequestPermissionsResult, which calls fakeLogin only if every checked permission was
        // granted.
        if (checkAndRequestPermissions()) {
            // Permissions OK
            fakeLogin();
        }
    }

    /**
     * Back is swallowed without calling super, so the user cannot leave the splash this way.
     */
    @Override
    public void onBackPressed() {
        // Disabled
    }

    final void startApp(){

        final StorageHelper storage  = StorageHelper.getInstance();
        // Throws NullPointerException if the UserController singleton is missing, before any of
        // its getters are used.
        Objects.requireNonNull(UserController.getInstance());
        // Auto-login needs all three: the "remember" preference set, a stored user, and a
        // non-empty nombre on that user; otherwise the login screen replaces this one.
        if (storage.getBoolPreferences("remember") && UserController.getInstance().getUser() != null &&
                !StringHelper.isEmpty(UserController.getInstance().getUser().nombre)){
            login();
        } else {
            IntentHelper.goToLoginAndFinish(SplashActivity.this);
        }
    }

    /**
     * Sends a blank User only to read the server's version info; the login state of the response
     * is not checked. A failed request offers a retry. When either version field is empty, nothing
     * navigates and the splash stays up.
     */
    public void fakeLogin() {
        User mUser = new User();
        UserController.getInstance().onLogin(mUser, false,
                new SMResponse<LoginResponse>() {
                    @Override
                    public void onSuccess(LoginResponse response, int responseCode) {

                        Api api = response.getApi();

                        // Check version
                        if (!StringHelper.isEmpty(api.getApp_latest()) && !StringHelper.isEmpty(api.getApp_min())) {
                            // Both fields are parsed as plain integers and compared against 530,
                            // the build number this code checks in every branch below.
                            int nServerLastVersion = Integer.parseInt(api.getApp_latest());
                            int nServerMinVersion = Integer.parseInt(api.getApp_min());
                            // Only the live database updates the interceptor's static limits; for
                            // any other database the values still drive this screen but are not
                            // stored.
                            if (api.getDatabase().compareToIgnoreCase(Service.DATABASE_LIVE) == 0) {
                                CustomResponseInterceptor.lastVersion = nServerLastVersion;
                                CustomResponseInterceptor.minVersion = nServerMinVersion;
                            }

                            // Example: latest 530 starts the app directly; latest 535 with min 520
                            // shows the optional dialog; min 540 shows the forced one. The else-if
                            // below does not depend on this check, so if latest is at or below 530
                            // while min is above it, startApp runs and the forced dialog is also
                            // built.
                            if (530 >= nServerLastVersion) {
                                startApp();
                            }

                            if (530 >= nServerMinVersion && 530 < nServerLastVersion) {
                                // Popup questions
                                View.OnClickListener buttonListener = v -> startApp();
                                // The dialog is built inside runOnUiThread so it is created on the
                                // main thread, whichever thread delivers this callback.
                                runOnUiThread(() -> {
                                    // Optional update: the first button opens the update via
                                    // goToAppUpdate and closes the splash, the second continues
                                    // through startApp.
                                    AppController.getInstance().mAlertVersionDialog = DialogHelper.createUpdateAppConfirmationDialog(SplashActivity.this, getString(R.string.new_version_regular), getString(R.string.update_confirm_regular_version),
                                            getString(R.string.actualizar),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    goToAppUpdate(SplashActivity.this);
                                                    finish();
                                                }
                                            },
                                            buttonListener
                                    );

                                    // Shown only if it is not already visible, so a repeated
                                    // version check does not open a second copy.
                                    if (AppController.getInstance().mAlertVersionDialog != null && !AppController.getInstance().mAlertVersionDialog.isShowing()) {
                                        AppController.getInstance().mAlertVersionDialog.show();
                                    }
                                });
                            } else if (530 < nServerMinVersion) {

                                // App close
                                View.OnClickListener buttonListener = v -> finish();
                                runOnUiThread(() -> {
                                    // Forced update: both buttons end this activity, one after
                                    // opening the update, so the app cannot go past the splash.
                                    AppController.getInstance().mAlertVersionDialog = DialogHelper.createUpdateAppConfirmationDialog(SplashActivity.this, getString(R.string.new_version), getString(R.string.update_confirm),
                                            getString(R.string.actualizar),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    goToAppUpdate(SplashActivity.this);
                                                    finish();
                                                }
                                            },
                                            v -> buttonListener.onClick(null)
                                    );

                                    if (AppController.getInstance().mAlertVersionDialog != null && !AppController.getInstance().mAlertVersionDialog.isShowing()) {
                                        AppController.getInstance().mAlertVersionDialog.show();
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onFailure(IOException exception, int responseCode) {
                        // The blank user's "Login Error" also arrives here, as 500, before
                        // onSuccess carries the version info; only other failures offer a retry.
                        if (responseCode != 500)
                            runOnUiThread(() -> DialogHelper.reintentar(SplashActivity.this, v -> fakeLogin()));
                    }
                });
    }

    /**
     * Requests home data for the current user. An error flagged by checkErrors goes to reLogin and
     * stops there; otherwise the main screen replaces the splash. Request failures go to the
     * inherited onFailed.
     */
    public void getHome() {
        UserController.getInstance().onHome(UserController.getInstance().getUser(), new SMResponse<HomeResponse>() {
            @Override
            public void onSuccess(HomeResponse response, int responseCode) {

                if (checkErrors(response.getError())) {
                    // Session expired!
                    reLogin();
                    return;
                }

                IntentHelper.goToMainAndFinish(SplashActivity.this);
            }

            @Override
            public void onFailure(IOException exception, int responseCode) {

                onFailed();
            }
        });
    }

    /**
     * Logs in with the stored user; unlike fakeLogin this passes true to onLogin and reads the
     * login state of the response.
     */
    public void login() {
        Log.e("HIDE", "LOGIN");
        UserController.getInstance().onLogin(mUser, true,
                new SMResponse<LoginResponse>() {
                    @Override
                    public void onSuccess(LoginResponse response, int responseCode) {
                        // A response that is neither logged in nor flagged with an error does
                        // nothing, leaving the splash showing.
                        if (response != null && response.isSuccessfullyLogged()) {

                            onLoginSuccess(response.getApi());
                        } else if (response != null && response.isHasError()) {

                            // Show message
                            runOnUiThread(() ->
                                    DialogHelper.showTopToast(SplashActivity.this, getString(R.string.login_failed), AlertType.ErrorType.getValue())
                            );
                        }
                    }

                    @Override
                    public void onFailure(IOException exception, int responseCode) {
                        onFailed();
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case 1:

                // Every expected permission starts as granted and is then overwritten by the
                // actual results, so one that was not part of this request counts as granted.
                // Example: if CAMERA comes back denied, the map holds CAMERA as denied and the
                // all-granted check fails.
                Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with all permissions
                perms.put(Manifest.permission.INTERNET, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.KILL_BACKGROUND_PROCESSES, PackageManager.PERMISSION_GRANTED);
                // WRITE_EXTERNAL_STORAGE is tracked on Android 9 and below but is not part of the
                // all-granted check.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // API 33 and up uses the media-specific read permissions, older versions
                // READ_EXTERNAL_STORAGE; the grant and rationale checks below follow the same
                // split.
                if (Build.VERSION.SDK_INT >= 33) {
                    perms.put(Manifest.permission.READ_MEDIA_IMAGES, PackageManager.PERMISSION_GRANTED);
                    perms.put(Manifest.permission.READ_MEDIA_VIDEO, PackageManager.PERMISSION_GRANTED);
                } else {
                    perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                }
                perms.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check all permissions
                    if (perms.get(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.KILL_BACKGROUND_PROCESSES) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                            && (Build.VERSION.SDK_INT >= 33 ? perms.get(Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED :
                            perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {

                        // Permissions OK
                        fakeLogin();
                    } else {
                        // Permission Denied
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.INTERNET)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.KILL_BACKGROUND_PROCESSES)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)
                                || (Build.VERSION.SDK_INT >= 33 ? ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_IMAGES)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_VIDEO) :
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE))) {

                            // Both denial paths show a toast and finish, with different text. If
                            // the system would show a rationale for any checked permission, the
                            // plain denial text is used; otherwise the text pointing to settings
                            // is shown.
                            Toast.makeText(this, getString(R.string.no_permissions_granted), Toast.LENGTH_LONG).show();
                            finish();
                        } else {

                            Toast.makeText(this, getString(R.string.settings_permissions), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start unregisters the mEmptyDataBroadcast receiver held by the base class, after
        // super.onStart has run.
        unregisterReceiver(mEmptyDataBroadcast);
    }
}
