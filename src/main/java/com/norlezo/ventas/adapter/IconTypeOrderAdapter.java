/*
 * Shows a list of Drawable icons, one ImageView per row, and reports the tapped icon and its view
 * to mCallBack. A click stores the icon at the holder's layout position in mSelectedIcon and then
 * calls onEvent, which forwards it.
 */
package com.norlezo.ventas.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norlezo.ventas.R;

import java.util.List;

public class IconTypeOrderAdapter extends RecyclerView.Adapter<IconTypeOrderAdapter.CashViewHolder> {

    private List<Drawable> mTipeList;
    private Activity mContext;
    private Drawable mSelectedIcon;

    public IconTypeOrderAdapter(List<Drawable> tipeList, Activity context) {

        this.mTipeList = tipeList;
        this.mContext = context;

    }

    public IIconTypeAdapterCallback mCallBack;

    public interface IIconTypeAdapterCallback {
        void callbackCall(Drawable icon, View v);
    }

    /**
     * mCallBack is called without a check, so it must be set before an icon is tapped.
     */
    void onEvent(View v) {
        mCallBack.callbackCall(mSelectedIcon, v);
    }

    @NonNull
    @Override
    public CashViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_imgtipe, parent, false);
        return createViewHolder(view);
    }

    private CashViewHolder createViewHolder(View view) {
        CashViewHolder holder = new CashViewHolder(view);
        // Holders are marked not recyclable, so each row keeps the view it was first bound to.
        holder.setIsRecyclable(false);
        return holder;
    }

    @Override
    public void onBindViewHolder(CashViewHolder holder, int position) {

        // A null entry skips binding, leaving the ImageView with whatever the layout provides.
        Drawable item = mTipeList.get(position);
        if (item == null || holder == null)
            return;

        holder.imgCheck.setImageDrawable(item);

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {

        if (mTipeList == null)
            return 0;
        else
            return mTipeList.size();
    }

    /**
     * Returning the position makes every position its own view type, so RecyclerView never hands a
     * holder made for one position to another.
     */
    public @Override
    int getItemViewType(int position)
    {
        return position;
    }

    public Drawable getItem(int position) { return mTipeList.get(position); }

    public class CashViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imgCheck;

        CashViewHolder(final View itemView) {
            super(itemView);

            imgCheck = (ImageView) itemView.findViewById(R.id.imgCheck);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {

            // The icon is looked up and stored before onEvent reads mSelectedIcon.
            int pos = getLayoutPosition();
            mSelectedIcon = getItem(pos);
            onEvent(view);

        }
    }
}
