/*
 * Shows one image full screen and lets the user share it. A "BitmapURI" Uri from the intent takes
 * precedence. Otherwise a "KEY_IMAGE_URL" address is loaded through ResourcesHelper.loadPhoto, and
 * with neither extra the view stays empty. The share icon hands the displayed ImageView to
 * ResourcesHelper.shareImage.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.norlezo.ventas.R;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;

public class FullHorizontalmageActivity extends BaseCameraActivity {
    private ImageView
            mImgCheck,
            mImgShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mImgCheck = findViewById(R.id.imgCheck);
        mImgShare = findViewById(R.id.imgShare);
        mImgShare.setOnClickListener(this);

        Intent intent = getIntent();
        Uri uri = intent.getParcelableExtra("BitmapURI");
        String urlCompleta = intent.getStringExtra("KEY_IMAGE_URL");

        if (uri != null) {
            // Clearing the image first makes the view reload, even when it was given the same Uri
            // before.
            mImgCheck.setImageURI(null);
            mImgCheck.setImageURI(uri);
        }else if (!StringHelper.isEmpty(urlCompleta)) {
            ResourcesHelper.loadPhoto(this, urlCompleta, mImgCheck);
        }
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgShare) {
            ResourcesHelper.shareImage(this,mImgCheck);
        }
    }
}
