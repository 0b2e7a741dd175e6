/*
 * Shows delivery photos as rows, loading each image through GlideImageLoader from a URL built from
 * Constantes.PDF_URL and the delivery's file name. When an image is ready, its bitmap is turned
 * into a Uri and stored in the public mListBitmap at the row's position, where it can be read by
 * index. Tapping a row's container stores the delivery and passes it to mCallBack.
 */
package com.norlezo.ventas.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.norlezo.ventas.R;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.model.entity.Delivery;
import com.norlezo.ventas.utils.Constantes;
import com.norlezo.ventas.utils.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ProductViewHolder> {

    Activity mContext;

    private List<Delivery> mDeliveryList;
    /**
     * Indexes match adapter positions. Positions whose image has not loaded yet hold null, and the
     * list may be shorter than the item count.
     */
    public List<Uri> mListBitmap = new ArrayList<>();
    private Delivery mDeliverySelected;

    public IDeliveryCallBack mCallBack;

    public interface IDeliveryCallBack {
        void callbackCall(Delivery delivery, View v);
    }


    public ImagesAdapter(List<Delivery> deliveryList, Activity context) {
        this.mDeliveryList = deliveryList;
        this.mContext = context;
    }

    /**
     * mCallBack must be assigned before a row is tapped, as it is called without a check.
     */
    void onEvent(View v) {
        mCallBack.callbackCall(mDeliverySelected, v);
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_delivery_image, parent, false);
        ProductViewHolder holder =  new ProductViewHolder(view);
        holder.setIsRecyclable(false);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ProductViewHolder holder, final int position) {

        final Delivery item = mDeliveryList.get(position);
        if (item == null || holder == null)
            return;

        // The background task only posts the work back to the UI thread, so the Glide request and
        // its options are built on the main thread. Exceptions thrown while posting are caught and
        // ignored.
        AsyncTask.execute(() -> {
            try {
                mContext.runOnUiThread(()-> {
                    RequestOptions requestOptions = new RequestOptions()
                            .centerCrop()
                            .placeholder(R.drawable.ic_placeholder)
                            .error(R.drawable.ic_logo)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .priority(Priority.HIGH);

                    // The loader is handed this row's image view, progress bar and progress text,
                    // with null as its fourth argument.
                    GlideImageLoader glideImageLoader = new GlideImageLoader(holder.img, holder.progress, holder.txtProgress, null);
                    glideImageLoader.load(Constantes.PDF_URL + item.getFoto_archivo(), requestOptions);
                    // Keeps the loaded image's Uri at the item's position
                    glideImageLoader.mCallBack = new GlideImageLoader.IImageReadyCallBack() { @Override public void callbackCall(Bitmap bitmapNew ) {
                        // A missing or recycled bitmap is only logged, leaving the slot for this
                        // position unchanged.
                        if (bitmapNew != null && !bitmapNew.isRecycled()) {
                            try {
                                Uri uri = ResourcesHelper.getUriFromBitmap(bitmapNew, mContext);

                                // The lock keeps the padding and the set together as one step for
                                // any code locking the same list. For example, with size 1 and
                                // position 3, three nulls are added at indices 1 to 3, then index
                                // 3 is set, leaving 1 and 2 null.
                                synchronized (mListBitmap) {
                                    while (mListBitmap.size() <= position) {
                                        mListBitmap.add(null);
                                    }
                                    mListBitmap.set(position, uri);
                                }

                            } catch (Exception e) {
                                Log.e("ImagesAdapter", "Error inserting image into MediaStore", e);
                            }
                        } else {
                            Log.e("ImagesAdapter", "Bitmap is null or recycled.");
                        }
                    } };
                });

            } catch (Exception e){}
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public Delivery getItem(int position) {
        // A negative position, such as -1 from a holder with no layout position, falls back to the
        // first delivery; the list must then be non-empty.
        if (position > -1)
            return mDeliveryList.get(position);
        else
            return mDeliveryList.get(0);
    }

    @Override
    public int getItemCount() { return mDeliveryList.size(); }

    public class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout relativeContainer;

        ImageView img;

        ProgressBar progress;

        TextView txt;

        TextView txtProgress;

        ProductViewHolder(final View itemView)
        {
            super(itemView);

            relativeContainer = (RelativeLayout) itemView.findViewById(R.id.relativeContainer);
            img = (ImageView) itemView.findViewById(R.id.img);
            progress = (ProgressBar) itemView.findViewById(R.id.progress);
            txt = (TextView) itemView.findViewById(R.id.txt);
            txtProgress = (TextView) itemView.findViewById(R.id.txtProgress);
            relativeContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            // The delivery is stored before onEvent, which forwards the stored field.
            int pos = getLayoutPosition();
            mDeliverySelected = getItem(pos);
            onEvent(view);

        }

    }

}
