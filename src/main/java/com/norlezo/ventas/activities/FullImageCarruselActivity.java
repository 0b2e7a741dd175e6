/*
 * Pages full screen through a list of delivery photos, showing each one's position, order id and
 * photo date, and shares the visible photo. The Uri list and the Delivery list arrive as parallel
 * intent extras: page n shows imageUris[n] and takes its texts from mDeliveries[n], so both lists
 * need the same order and length. A page-change callback keeps the counter and the texts in step
 * while swiping.
 */
package com.norlezo.ventas.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.ImageCarruselAdapter;
import com.norlezo.ventas.model.entity.Delivery;

import java.util.ArrayList;
import java.util.List;

public class FullImageCarruselActivity extends BaseActivity {

    private ViewPager2 mViewPagerImages;
    private ImageCarruselAdapter mAdapter;
    private ImageView mImgShare;
    private TextView mTvImageCounter, mTvOrderId, mTvDate;

    /**
     * Never null after onCreate, because a missing extra is replaced by an empty list.
     */
    private List<Uri> imageUris;
    public List<Delivery> mDeliveries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image_carrusel);

        mViewPagerImages = findViewById(R.id.viewPagerImages);
        mTvImageCounter = findViewById(R.id.tvImageCounter);
        mImgShare = findViewById(R.id.imgShare);
        mTvOrderId = findViewById(R.id.tvOrderId);
        mTvDate = findViewById(R.id.tvDate);

        mImgShare.setOnClickListener(this);


        // Obtener la lista de URIs de las fotos entregadas
        imageUris = getIntent().getParcelableArrayListExtra("KEY_IMAGE_URIS");
        mDeliveries = getIntent().getParcelableArrayListExtra("KEY_DELIVERIES");
        int imagePosition = getIntent().getIntExtra("KEY_IMAGE_POSITION", 0);

        if (imageUris ==null)
            imageUris=new ArrayList<>();
        // Configurar el adaptador del ViewPager
        mAdapter = new ImageCarruselAdapter(imageUris, this);
        mViewPagerImages.setAdapter(mAdapter);
        // Passing false jumps to the start page without a scroll animation. The counter and texts
        // are then filled once by hand for that page.
        mViewPagerImages.setCurrentItem(imagePosition,false);

        updateImageCounter(imagePosition);

        mViewPagerImages.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                updateImageCounter(position);
            }
        });
    }
    private void updateImageCounter(int position) {
        // Actualiza el TextView con el contador de imágenes
        int totalImages = imageUris.size();
        // Example: position 2 in a list of 5 images shows "3/5", the 1-based page over the total.
        mTvImageCounter.setText((position + 1) + "/" + totalImages);
        mTvOrderId.setText(String.valueOf(mDeliveries.get(position).getPedido_id()));
        mTvDate.setText(mDeliveries.get(position).getFecha_foto());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgShare) {
            shareCurrentImage();
        }
    }

    private void shareCurrentImage() {
        // Compartir la imagen actualmente visible
        int currentPosition = mViewPagerImages.getCurrentItem();
        // Shares the page currently on screen, which may differ from the start position.
        Uri imageUri = imageUris.get(currentPosition);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

        // The read grant lets the receiving app open the content Uri.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(shareIntent, "Compartir imagen usando"));
    }


}
