package com.norlezo.ventas.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Pages of the full screen photo carousel: one image per Uri, fitted to the page.
 */
public class ImageCarruselAdapter extends RecyclerView.Adapter<ImageCarruselAdapter.ImageViewHolder> {

    private List<Uri> mImageUris;
    private Activity mContext;

    public ImageCarruselAdapter(List<Uri> imageUris, Activity context) {
        this.mImageUris = imageUris;
        this.mContext = context;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // ViewPager2 requires every page to fill the pager.
        ImageView imageView = new ImageView(mContext);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
        return new ImageViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        // Clearing first makes the ImageView decode the Uri again when a page is reused.
        holder.imgPhoto.setImageURI(null);
        holder.imgPhoto.setImageURI(mImageUris.get(position));
    }

    @Override
    public int getItemCount() {
        return mImageUris == null ? 0 : mImageUris.size();
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imgPhoto;

        ImageViewHolder(@NonNull ImageView itemView) {
            super(itemView);
            imgPhoto = itemView;
        }
    }
}
