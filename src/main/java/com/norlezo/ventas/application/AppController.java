package com.norlezo.ventas.application;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;

import androidx.appcompat.app.AlertDialog;

import com.norlezo.ventas.helper.StorageHelper;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's Application, named in the manifest. It is the context the singletons work with and
 * holds what the screens share while the process lives: the version dialog, the documents and
 * images already downloaded (keyed by the "PREFIX_PDF_..." names the screens build) and the photo
 * retry counter.
 */
public class AppController extends Application {

    private static AppController mInstance;

    /**
     * The update dialog last built by the version checks. Kept here so a repeated check shows the
     * same dialog only when it is not already showing.
     */
    public AlertDialog mAlertVersionDialog;

    /**
     * Shared retry counter of the photo upload; BaseCameraActivity puts it back to 1.
     */
    public int mTakePhotoRetries = 1;

    /**
     * Downloaded files, bitmaps and picked Uris, kept in memory for the process so a detail screen
     * and its edit or full screen viewer do not fetch them again. Network callbacks write them from
     * other threads, hence the synchronized maps.
     */
    private final Map<String, File> mRepoDocList = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, Bitmap> mRepoDocImgList = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, Uri> mRepoDocUriList = Collections.synchronizedMap(new HashMap<>());

    /**
     * Activities between onStart and onStop. Zero means no screen of the app is visible.
     */
    private int mStartedActivities = 0;

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        // Preferences must be opened before any controller or request reads them.
        StorageHelper.getInstance().init(this);

        // The screens share images and PDFs as file:// Uris (Uri.fromFile), which the default VM
        // policy rejects when the Intent leaves the app.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                mStartedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mStartedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * True while no screen of the app is on view, so the services notify through the system
     * instead of a broadcast to the open screens.
     */
    public boolean isAppIsInBackground() {
        return mStartedActivities <= 0;
    }

    public Map<String, File> getmRepoDocList() {
        return mRepoDocList;
    }

    public Map<String, Bitmap> getmRepoDocImgList() {
        return mRepoDocImgList;
    }

    public Map<String, Uri> getmRepoDocUriList() {
        return mRepoDocUriList;
    }
}
