/*
 * Scans a code with the camera and returns its text to the caller as an activity result. The
 * scanner view is built only once camera permission is held, either right away from onCreate or
 * after the grant arrives in onRequestPermissionsResult. Until then mScannerView stays null and
 * the lifecycle methods skip it. A decoded result comes back as RESULT_OK, while back ends the
 * screen with RESULT_CANCELED.
 */
package com.norlezo.ventas.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.zxing.Result;
import com.norlezo.ventas.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScannerActivity extends BaseActivity  implements ZXingScannerView.ResultHandler, View.OnClickListener {

    private ZXingScannerView mScannerView;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_scanner);

        checkPermissions();
    }

    private void checkPermissions(){
        // mPermission comes from the base class. While the request is pending no scanner view
        // exists, so when the system permission dialog pauses this activity, the onPause check
        // below does not finish it.
        if (!mPermission.checkPermissionForCamera()){
            mPermission.requestPermissionForCamera(this);
        } else {
            init();
        }
    }

    private void init(){
        mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
        RelativeLayout content = (RelativeLayout) findViewById(R.id.relative_scan);
        // The scanner is added into the relative_scan container of the layout, so init must run
        // after setContentView or this lookup finds no view.
        content.addView(mScannerView);
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera
        mScannerView.setSoundEffectsEnabled(true);
        mScannerView.setAutoFocus(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults != null && grantResults.length > 0) {
            boolean permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            switch (requestCode) {
                // Only request code 3 leads to init; a denial, an empty result array or any other
                // code leaves the screen without a scanner.
                case 3:
                    if (permissionGranted)
                        init();
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped before permission is granted, since init has not built the view yet.
        if (mScannerView != null) {
            mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
            mScannerView.startCamera();          // Start camera on resume
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mScannerView != null) {
            mScannerView.stopCamera();           // Stop camera on pause
            // Once the scanner exists, any pause ends the activity. No result is set here, so
            // the caller receives RESULT_CANCELED.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED, null);
        finish();
    }

    @Override
    public void handleResult(Result rawResult) {
        // The decoded text is copied into the result intent under "qrcode", where the caller reads
        // it back.
        String qr = rawResult.getText();

        Intent intent = new Intent();
        intent.putExtra("qrcode", qr);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        unregisterReceiver(mEmptyDataBroadcast);
    }

    private boolean validate(){
        return true;
    }
}
