/*
 * Loads a URL into an ImageView with Glide while a progress listener, registered through
 * MyGlideModule under the same URL, drives a ProgressBar and an optional percent label. load shows
 * the bar, registers the listener, then starts the request. Both the failure and success callbacks
 * call MyGlideModule.forget with that URL, hide the bar and fire the matching public callback.
 * Both callbacks return false, so Glide still handles the target itself. The ImageView must be
 * non-null, since its context starts the request. The other views may be null, and each update is
 * skipped for a missing view.
 */
package com.norlezo.ventas.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.norlezo.ventas.helper.ResourcesHelper;

public class GlideImageLoader {

    /**
     * Must be non-null when load is called, since its context is taken for the Glide request.
     */
    private ImageView       mImageView;
    private ProgressBar     mProgressBar;
    private TextView        mTxtProgress;
    private View            mShowView;

    /**
     * Public and read only when a load finishes, so they must be set before calling load.
     */
    public IImageReadyCallBack      mCallBack;
    public IImageReadyCallBackError mCallBackError;

    /**
     * With this form the percent label and reveal view stay null, so only the bar is updated.
     */
    public GlideImageLoader(ImageView imageView, ProgressBar progressBar) {
        this.mImageView = imageView;
        this.mProgressBar = progressBar;
    }

    public GlideImageLoader(ImageView imageView, ProgressBar progressBar, TextView txtProgress, View showView) {
        this.mImageView = imageView;
        this.mProgressBar = progressBar;
        this.mTxtProgress = txtProgress;
        this.mShowView = showView;
    }

    private void onImageReady(Bitmap pBitmap) {
        if (mCallBack != null)
            mCallBack.callbackCall(pBitmap);
    }

    public void load(String imageUrl, RequestOptions options) {

        // A null URL or null options skips everything, including showing the progress bar.
        if ((imageUrl != null) && (options != null)) {

            onConnecting();

            MyGlideModule.expect(imageUrl, new MyGlideModule.UIonProgressListener() {
                @Override
                public float getGranualityPercentage() {
                    // Returned to MyGlideModule with the listener. Its use there is not shown
                    // here.
                    return 1.0f;
                }

                @Override
                public void onProgress(long bytesRead, long expectedLength) {

                    // Without a known length the percent cannot be computed, so the bar and label
                    // are left as they are.
                    if ((mProgressBar != null) && (expectedLength > 0)) {
                        // Long arithmetic. For example, 300 of 1200 bytes gives 25.
                        int progress = (int) (bytesRead * 100 / expectedLength);

                        if (mTxtProgress != null) {
                            mTxtProgress.setText(progress + "%");
                            // Reaching 100 hides the label and reveals mShowView, which stays
                            // hidden until then.
                            if (progress >= 100) {
                                mTxtProgress.setVisibility(View.GONE);
                                if (mShowView != null) {
                                    mShowView.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        mProgressBar.setProgress(progress);
                    }

                }
            });



            Glide.with(mImageView.getContext()).
                    load(imageUrl).
                    transition(DrawableTransitionOptions.withCrossFade()).
                    apply(options.skipMemoryCache(true)).
                    listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Called on both outcomes with the same URL given to expect.
                            MyGlideModule.forget(imageUrl);
                            onFinished();
                            if (mCallBackError != null)
                                mCallBackError.callbackCallError();
                            // Returning false lets Glide apply its error handling to the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> pTarget, DataSource dataSource, boolean isFirstResource) {
                            MyGlideModule.forget(imageUrl);
                            onFinished();
                            if (resource != null) {
                                // The loaded drawable is read as a BitmapDrawable to get the
                                // Bitmap for orientation and the callback.
                                Bitmap bitmap = ((BitmapDrawable)resource).getBitmap();
                                if (bitmap != null) {
                                    ResourcesHelper.checkCorrectOrientation(bitmap, mImageView);
                                    onImageReady(bitmap);
                                }
                            }
                            // Returning false lets Glide set the drawable into mImageView with the
                            // cross-fade.
                            return false;
                        }
                    }).
                    into(mImageView);

        }

    }

    private void onConnecting() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void onFinished() {
        // Skipped unless both views are present, so the bar is hidden only when there is an image
        // view to reveal.
        if ((mProgressBar != null) && (mImageView != null)) {
            mProgressBar.setVisibility(View.GONE);
            mImageView.setVisibility(View.VISIBLE);
        }
    }

    public interface IImageReadyCallBack {
        void callbackCall(Bitmap pBitmap);
    }

    public interface IImageReadyCallBackError {
        void callbackCallError();
    }

}
