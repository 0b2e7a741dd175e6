/*
 * Shows a full-screen image, first trying a bitmap held in memory under the key passed as
 * "PREFIX_BITMAP_KEY". Without one, it falls back to the intent's Uri, or to its URL loaded
 * through ResourcesHelper. A bitmap found in memory is always rotated by -90 degrees before
 * display. A Uri image goes through checkCorrectOrientation, which rotates it on a background
 * thread only when its height exceeds its width. The share icon sends whatever the ImageView
 * shows.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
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

public class FullImageFromMemoryActivity extends BaseCameraActivity implements View.OnClickListener {
    private ImageView
            mImgCheck,
            mImgShare;

    private Bitmap transformed;
    private Bitmap rotoriginal;
    private boolean mWithCache;

    private String urlCompleta;

    private ProgressBar mProgress;

    private String keyCompleta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image_from_memory);

        mWithCache = getIntent().getBooleanExtra("KEY_IMAGE_CACHE", false);

        mImgCheck = findViewById(R.id.imgCheck);
        mImgShare = findViewById(R.id.imgShare);
        mProgress = findViewById(R.id.progress);
        keyCompleta = getIntent().getStringExtra("PREFIX_BITMAP_KEY");
        mImgShare.setOnClickListener(this);
        // getImgBitmapFileFromMemory comes from the base class. A null result sends control to the
        // intent-based path below.
        Bitmap bitmap = getImgBitmapFileFromMemory(keyCompleta);
        if (bitmap !=null) {
            // Rotation is requested whatever the bitmap's shape, unlike checkCorrectOrientation,
            // which compares height with width first.
            Bitmap finalBitmap = ResourcesHelper.rotate(bitmap, -90);
            // onCreate runs on the UI thread, so runOnUiThread executes this block immediately.
            runOnUiThread(() -> {
                mImgCheck.setDrawingCacheEnabled(false);
                mImgCheck.setImageBitmap(finalBitmap);
            });

            // No load is pending on this path, so the progress bar is hidden.
            mProgress.setVisibility(View.GONE);

        }else {



            Intent intent = getIntent();
            Uri uri = intent.getParcelableExtra("BitmapURI");
            String urlCompleta = intent.getStringExtra("KEY_IMAGE_URL");

            if (uri != null) {
                mImgCheck.setImageURI(null);
                mImgCheck.setImageURI(uri);
                // The Uri image is already set, so the spinner goes away before the orientation
                // check.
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
    }

    public void checkCorrectOrientation(Bitmap bitmap) {

        // A null argument means the bitmap is read from the ImageView's drawable, which must be a
        // BitmapDrawable.
        if (bitmap == null && mImgCheck.getDrawable() != null) {
            bitmap = ((BitmapDrawable) mImgCheck.getDrawable()).getBitmap();
        }
        if (bitmap != null) {
            // Both fields hold the unrotated bitmap unless the tall case below replaces them.
            transformed = bitmap;
            rotoriginal = bitmap;
            //Si la altura de la imagen es superior a su largo tensdriamos que rotar esto para que quede bien
            if (transformed.getHeight() > transformed.getWidth()) {
                Bitmap finalBitmap = bitmap;
                // Example: a 720x1280 bitmap is taller than wide, so a background task builds a
                // -90 degree copy of 1280x720. A 1280x720 bitmap never gets here.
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
                    // Posted to the UI thread because the background task cannot touch the view.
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
