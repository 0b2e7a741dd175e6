/*
 * Handles the server's login response by comparing this build's version code with the latest and
 * minimum versions the API reports and, when needed, showing an update dialog on the UI thread.
 * Responses from the live database also copy both numbers into static fields of
 * CustomResponseInterceptor. A build below the minimum gets a dialog whose close button finishes
 * the activity, while a build between minimum and latest gets an optional dialog, throttled
 * through a stored timestamp unless the activity is the login screen. The dialog is kept in the
 * application-wide AppController so its close listener can dismiss it.
 */
package com.norlezo.ventas.activities;

import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.norlezo.ventas.BuildConfig;
import com.norlezo.ventas.R;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.api.response.LoginResponse;
import com.norlezo.ventas.application.AppController;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.Api;
import com.norlezo.ventas.model.rest.CustomResponseInterceptor;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;

class VersionCheckCallback
                implements SMResponse<LoginResponse> {
  /**
   * Activity used to build the dialog, run UI work and launch the update; it is finished when the
   * user chooses to update.
   */
  final BaseActivity activity;
  /**
   * Minimum gap in milliseconds between optional update prompts, compared against differences of
   * System.currentTimeMillis().
   */
  final int timeToShow;

  VersionCheckCallback(final BaseActivity activity, final int timeToShow) {
    this.activity = activity;
    this.timeToShow = timeToShow;
  }

  @Override
  public
  void onSuccess(final LoginResponse response, int code) {
    final Api api = response.getApi();

    // If either version string is empty the response carries no version policy, so nothing is
    // recorded or shown.
    if (StringHelper.isEmpty(api.getApp_latest()) || StringHelper.isEmpty(api.getApp_min())) {
      return;
    }

    int lastAvailableVersion = Integer.parseInt(api.getApp_latest());
    int minimalVersion = Integer.parseInt(api.getApp_min());

    // Only responses whose database matches Service.DATABASE_LIVE update the interceptor's shared
    // version limits; other databases leave them untouched.
    if (api.getDatabase().compareToIgnoreCase(Service.DATABASE_LIVE) == 0) {
      CustomResponseInterceptor.lastVersion = lastAvailableVersion;
      CustomResponseInterceptor.minVersion = minimalVersion;
    }

    // Example with VERSION_CODE 530: min 520 and latest 535 takes this optional branch; min 531
    // takes the forced branch below; min 520 and latest 530 shows nothing because the build is
    // already current.
    if (BuildConfig.VERSION_CODE >= minimalVersion && BuildConfig.VERSION_CODE < lastAvailableVersion) {
      // Zero means no prompt time has been stored yet, which counts as due.
      long lastTime = StorageHelper.getInstance().getLongPreferences("KEY_LAST_CAN_UPDATE");
      // The login screen always prompts; elsewhere, with timeToShow 3600000 and a prompt two hours
      // ago, the difference 7200000 exceeds it and the dialog shows again.
      if (activity instanceof LoginActivity || lastTime == 0
                          || System.currentTimeMillis() - lastTime > timeToShow) {

        // The timestamp is saved before the dialog is shown, so the next check measures from this
        // prompt.
        StorageHelper.getInstance().putLongPreferences("KEY_LAST_CAN_UPDATE", System.currentTimeMillis());

        // Closing the optional dialog only dismisses it and keeps the user in the current
        // activity.
        OnClickListener closeListener = v -> AppController.getInstance().mAlertVersionDialog.dismiss();

        // Dialog creation and display are posted to the UI thread, as Android views must be
        // touched there.
        activity.runOnUiThread(() -> {
          AppController.getInstance().mAlertVersionDialog = DialogHelper
                                                                    .createUpdateAppConfirmationDialog(activity, activity.getString(
                                                                                        R.string.new_version_regular),
                                                                                        activity.getString(
                                                                                                            R.string.update_confirm_regular_version),
                                                                                        activity.getString(
                                                                                                            R.string.actualizar),
                                                                                        new OnClickListener() {
                                                                                          @Override
                                                                                          public
                                                                                          void onClick(View view) {
                                                                                            activity.goToAppUpdate(
                                                                                                                activity);
                                                                                            activity.finish();
                                                                                          }
                                                                                        }, closeListener);
          // The helper's result is null-checked and shown only when not already visible, avoiding
          // a second show call.
          if (AppController.getInstance().mAlertVersionDialog != null) {
            if (!AppController.getInstance().mAlertVersionDialog.isShowing()) {
              AppController.getInstance().mAlertVersionDialog.show();
            }
          }
        });
      }
    }
    else if (BuildConfig.VERSION_CODE < minimalVersion) {
      // For a build below the minimum, closing finishes the activity instead of just dismissing,
      // and there is no timestamp throttle, so every check prompts.
      OnClickListener closeListener = v -> activity.finish();
      activity.runOnUiThread(() -> {
        AppController.getInstance().mAlertVersionDialog = DialogHelper
                                                                  .createUpdateAppConfirmationDialog(activity, activity.getString(
                                                                                      R.string.new_version),
                                                                                      activity.getString(
                                                                                                          R.string.update_confirm),
                                                                                      activity.getString(
                                                                                                          R.string.actualizar),
                                                                                      new OnClickListener() {
                                                                                        @Override
                                                                                        public
                                                                                        void onClick(View view) {
                                                                                          activity.goToAppUpdate(
                                                                                                              activity);
                                                                                          activity.finish();
                                                                                        }
                                                                                      }, closeListener);
        if (AppController.getInstance().mAlertVersionDialog != null) {
          if (!AppController.getInstance().mAlertVersionDialog.isShowing()) {
            AppController.getInstance().mAlertVersionDialog.show();
          }
        }
      });
    }
  }

  @Override
  public
  void onFailure(IOException e, int code) {
    // Failures are only logged; no dialog is shown and the interceptor's stored versions stay as
    // they were.
    Log.e("ERROR checkVersionAppByLogin", "Error : " + e.getMessage());
  }
}
