package com.norlezo.ventas.utils;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that turns a portrait image by the given degrees, so vouchers photographed
 * upright are shown in landscape. Landscape images are left as they are.
 */
public class SMTransformation extends BitmapTransformation {

    private static final String ID = "com.norlezo.ventas.utils.SMTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    private final int mDegrees;

    /**
     * Glide 4 hands transformations their context itself, so context is not kept.
     */
    public SMTransformation(Context context, int degrees) {
        this.mDegrees = degrees;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        if (toTransform.getHeight() > toTransform.getWidth()) {
            return TransformationUtils.rotateImage(toTransform, mDegrees);
        }
        return toTransform;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SMTransformation && ((SMTransformation) o).mDegrees == mDegrees;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + mDegrees;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        messageDigest.update(ByteBuffer.allocate(4).putInt(mDegrees).array());
    }
}
