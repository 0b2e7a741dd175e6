/*
 * Replacement for the uCrop image-cropping library. The served com.yalantis:ucrop 2.2.0 is built on the old
 * android.support appcompat-v7, whose attributes clash with AndroidX appcompat's when both are linked ("already
 * defined with incompatible format"), so this small version, written for this app with only the members it calls,
 * stands in its place: UCrop.of(source, destination).withOptions(options).start(activity) opens UCropActivity,
 * which writes the cropped picture to the destination and returns it for REQUEST_CROP.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class UCrop {

    public static final int REQUEST_CROP = 69;

    static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    static final String EXTRA_SHOW_CROP_FRAME = "com.yalantis.ucrop.ShowCropFrame";
    static final String EXTRA_FREE_STYLE_CROP = "com.yalantis.ucrop.FreeStyleCrop";
    static final String EXTRA_TOOLBAR_TITLE = "com.yalantis.ucrop.ToolbarTitle";

    private final Intent mCropIntent = new Intent();

    private UCrop(Uri source, Uri destination) {
        mCropIntent.putExtra(EXTRA_INPUT_URI, source);
        mCropIntent.putExtra(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        mCropIntent.putExtras(options.mOptions);
        return this;
    }

    public void start(Activity activity) {
        mCropIntent.setClass(activity, UCropActivity.class);
        activity.startActivityForResult(mCropIntent, REQUEST_CROP);
    }

    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static class Options {

        private final android.os.Bundle mOptions = new android.os.Bundle();

        public void setShowCropFrame(boolean show) {
            mOptions.putBoolean(EXTRA_SHOW_CROP_FRAME, show);
        }

        public void setFreeStyleCropEnabled(boolean enabled) {
            mOptions.putBoolean(EXTRA_FREE_STYLE_CROP, enabled);
        }

        public void setToolbarTitle(String title) {
            mOptions.putString(EXTRA_TOOLBAR_TITLE, title);
        }
    }
}
