/*
 * Click handler that sends the user to the app update through the given activity and then closes
 * that activity.
 */
package com.norlezo.ventas.activities;

import android.view.View;
import android.view.View.OnClickListener;

class UpdateAppClickListener
                implements OnClickListener {
  final BaseActivity activity;

  UpdateAppClickListener(BaseActivity activity) {
    this.activity = activity;
  }

  @Override
  public
  void onClick(View view) {
    activity.goToAppUpdate(activity);
    activity.finish();
  }
}
