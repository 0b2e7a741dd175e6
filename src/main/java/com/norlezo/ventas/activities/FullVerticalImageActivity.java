/*
 * Shows one image full screen, either from a content Uri extra or from a remote image URL, with a
 * share icon that shares what the image view currently displays.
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

public class FullVerticalImageActivity extends BaseCameraActivity {

    private ImageView mImgCheck, mImgShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_image);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mImgCheck = findViewById(R.id.imgCheck);
        mImgShare = findViewById(R.id.imgShare);
        mImgShare.setOnClickListener(this);

        Intent intent = getIntent();
        Uri bitmapUri = intent.getParcelableExtra("BitmapURI");
        String imageUrl = intent.getStringExtra("KEY_IMAGE_URL");

        if(bitmapUri != null)
        {
            // Clearing first makes the view load the content again instead of keeping an earlier
            // image for an equal Uri.
            mImgCheck.setImageURI(null);
            mImgCheck.setImageURI(bitmapUri);
        }
        else if(!StringHelper.isEmpty(imageUrl))
        {
           ResourcesHelper.loadAndRotateImage(this,
                   imageUrl,
                   mImgCheck,
                   null);
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.imgShare)
        {
            ResourcesHelper.shareImage(this, mImgCheck);
        }
    }
}
