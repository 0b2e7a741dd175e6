/*
 * Checks and requests the runtime permissions for media or storage access, phone calls and the
 * camera. The static check methods read grant state through the application context from
 * AppController, so they need no instance. The request methods go through the activity given to
 * the constructor, so the answer reaches that activity's onRequestPermissionsResult with one of
 * the three request codes.
 */
package com.norlezo.ventas.helper;

import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norlezo.ventas.application.AppController;

public class PermissionsHelper {
    /**
     * The three codes are distinct, so the result callback can tell which request it is answering.
     */
    public static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 2;
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 3;
    public static final int CALL_PHONE_PERMISSION_REQUEST_CODE = 4;

    private Activity activity;

    public PermissionsHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * On API 33 and up, both READ_MEDIA_IMAGES and READ_MEDIA_VIDEO must be granted; from API 29
     * to 32 only READ_EXTERNAL_STORAGE is checked, and below API 29 only WRITE_EXTERNAL_STORAGE.
     */
    public static boolean checkPermissionForExternalStorage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int result = ContextCompat.checkSelfPermission(AppController.getInstance().getApplicationContext(), Manifest.permission.READ_MEDIA_IMAGES);
            int result1 = ContextCompat.checkSelfPermission(AppController.getInstance().getApplicationContext(), Manifest.permission.READ_MEDIA_VIDEO);
            return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                int result = ContextCompat.checkSelfPermission(AppController.getInstance().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
                return result == PackageManager.PERMISSION_GRANTED;
            } else {
                int result = ContextCompat.checkSelfPermission(AppController.getInstance().getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                return result == PackageManager.PERMISSION_GRANTED;
            }
        }
    }

    /**
     * Asks for the same API-dependent permissions that checkPermissionForExternalStorage checks,
     * on the activity given to the constructor rather than the context argument.
     */
    public void requestPermissionForExternalStorage(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO},
                    EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ActivityCompat.requestPermissions(this.activity, new String[]{READ_EXTERNAL_STORAGE},
                        EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(this.activity, new String[]{WRITE_EXTERNAL_STORAGE},
                        EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
            }
        }
    }

    public static boolean checkPermissionForCallPhone() {
        int result = ContextCompat.checkSelfPermission(AppController.getInstance().getApplicationContext(), Manifest.permission.CALL_PHONE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The request goes through the constructor's activity, not the context argument.
     */
    public void requestPermissionForCallPhone(Activity context) {
        ActivityCompat.requestPermissions(this.activity, new String[]{CALL_PHONE},
                CALL_PHONE_PERMISSION_REQUEST_CODE);
    }

    public static boolean checkPermissionForCamera() {
        int result = ContextCompat.checkSelfPermission(AppController.getInstance().getApplicationContext(), Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The request goes through the stored field this.activity, not the activity parameter of the
     * same name.
     */
    public void requestPermissionForCamera(Activity activity) {
        ActivityCompat.requestPermissions(this.activity, new String[]{CAMERA},
                CAMERA_PERMISSION_REQUEST_CODE);
    }
}
