/*
 * On any click, asks the held activity to open the app update with itself as argument, then
 * finishes that activity.
 */
package com.norlezo.ventas.activities;

import android.view.View;
import android.view.View.OnClickListener;

class UpdateAppClickListenerAlt
                implements OnClickListener {
  final BaseActivity activity;

  UpdateAppClickListenerAlt(BaseActivity activity) {
    this.activity = activity;
  }

  @Override
  public
  void onClick(View view) {
    activity.goToAppUpdate(activity);
    activity.finish();
  }
}
