/*
 * Shows one image full screen with a share action, taking the orientation from the intent. A
 * "BitmapURI" Uri is displayed directly and then passed through checkCorrectOrientation, which
 * rotates taller-than-wide bitmaps by -90 degrees on a background thread and posts the result back
 * to the view. An image URL is instead loaded by ResourcesHelper, with or without its cache
 * depending on "KEY_IMAGE_CACHE".
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norlezo.ventas.R;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.utils.Constantes;

public class FullImageActivity extends BaseCameraActivity implements View.OnClickListener {
    private ImageView
            mImgCheck,
            mImgShare;

    private Bitmap transformed;
    private Bitmap rotoriginal;
    private boolean mWithCache;

    private ProgressBar mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);

        int screenOrientation = getIntent().getIntExtra("KEY_SCREEN_ORIENTATION", -1);
        // A portrait request leaves the orientation untouched and a landscape request forces
        // landscape. Any other value, including the default of -1 when the extra is missing, lets
        // the sensor decide.
        if (getIntent().getIntExtra("KEY_SCREEN_ORIENTATION", -1) != Constantes.SCREEN_ORIENTATION_PORTRAIT) {
            if (screenOrientation == Constantes.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }

        }

        mWithCache = getIntent().getBooleanExtra("KEY_IMAGE_CACHE", false);

        mImgCheck = findViewById(R.id.imgCheck);
        mImgShare = findViewById(R.id.imgShare);
        mProgress = findViewById(R.id.progress);
        mImgShare.setOnClickListener(this);


        Intent intent = getIntent();
        Uri uri = intent.getParcelableExtra("BitmapURI");
        String urlCompleta = intent.getStringExtra("KEY_IMAGE_URL");

        if (uri != null) {
            mImgCheck.setImageURI(null);
            mImgCheck.setImageURI(uri);
            // A local Uri is shown at once, so the progress bar is hidden here. On the URL path it
            // is handed to loadImageWithCache or left as it is.
            mProgress.setVisibility(View.GONE);
            checkCorrectOrientation(null);
        } else if (!StringHelper.isEmpty(urlCompleta)) {
            if (!mWithCache) {
                ResourcesHelper.loadPhoto(this, urlCompleta, mImgCheck);
            } else {
                ResourcesHelper.loadImageWithCache(this, urlCompleta, mImgCheck, mProgress);
            }
        }


    }

    public void checkCorrectOrientation(Bitmap bitmap) {

        // With a null argument the bitmap is read from the ImageView, which requires its drawable
        // to be a BitmapDrawable.
        if (bitmap == null && mImgCheck.getDrawable() != null) {
            bitmap = ((BitmapDrawable) mImgCheck.getDrawable()).getBitmap();
        }
        if (bitmap != null) {
            // Both fields start as the unrotated bitmap, so a square or wide image keeps them that
            // way.
            transformed = bitmap;
            rotoriginal = bitmap;
            //Si la altura de la imagen es superior a su largo tensdriamos que rotar esto para que quede bien
            if (transformed.getHeight() > transformed.getWidth()) {
                Bitmap finalBitmap = bitmap;
                // Example: a 1080x1920 bitmap is taller than wide, so a background task builds a
                // counter-clockwise -90 degree copy of 1920x1080. A 1920x1080 bitmap skips this
                // branch.
                AsyncTask.execute(() -> {

                    try {
                        Bitmap bitmapFromMImg = ((BitmapDrawable) mImgCheck.getDrawable()).getBitmap();


                        Matrix m = new Matrix();
                        m.postRotate(-90);

                        rotoriginal = Bitmap.createBitmap(rotoriginal, 0, 0, rotoriginal.getWidth(), rotoriginal.getHeight(), m, true);

                        transformed = Bitmap.createBitmap(bitmapFromMImg, 0, 0, bitmapFromMImg.getWidth(), bitmapFromMImg.getHeight(), m, true);
                    } catch (OutOfMemoryError error) {
                        runOnUiThread(() -> {
                            transformed = finalBitmap;
                            mImgCheck.setImageBitmap(finalBitmap);
                        });

                    }
                    // Views may only change on the UI thread, so the result is posted there.
                    runOnUiThread(() -> {
                        mImgCheck.setImageBitmap(transformed);
                    });
                });

            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgShare) {
            ResourcesHelper.shareImage(this, mImgCheck);
        }
    }
}
