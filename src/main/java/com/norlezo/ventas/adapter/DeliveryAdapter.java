/*
 * Shows delivery counts per status as coloured tiles and forwards taps through IDeliveryCallBack.
 * onCreateViewHolder chooses the layout from the hosting activity. onBindViewHolder writes the
 * description and count and colours the container by description. The holder's click stores the
 * tapped DeliveryCount in mDeliverySelected before onEvent passes it to mCallBack, which must be
 * set by then. Unlike the other adapters here, holders keep RecyclerView's default recycling.
 */
package com.norlezo.ventas.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norlezo.ventas.R;
import com.norlezo.ventas.activities.MainActivity;
import com.norlezo.ventas.model.entity.DeliveryCount;

import java.util.List;

public class DeliveryAdapter
        extends RecyclerView.Adapter<DeliveryAdapter.DeliveryViewHolder> {

    private List<DeliveryCount>      mDeliveryCountList;

    private Activity                 mContext;
    /**
     * Set from the constructor's boolean; when true, bound rows get smaller text.
     */
    private boolean isExtraSmall;

    public IDeliveryCallBack         mCallBack;
    private DeliveryCount            mDeliverySelected;

    public interface IDeliveryCallBack {
        void callbackCall(DeliveryCount deliveryCount, View view);
    }

    /**
     * Passes the item stored by the holder's click to mCallBack together with the clicked view.
     */
    void onEvent(View view) {
        mCallBack.callbackCall(mDeliverySelected, view);
    }

    public DeliveryAdapter(List<DeliveryCount> deliveryCountList, boolean b, Activity context) {
        isExtraSmall = b;

        mDeliveryCountList = deliveryCountList;
        mContext = context;
    }

    @Override
    public DeliveryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The small layout is inflated on every call but is used only when the host is not a
        // MainActivity; MainActivity rows use item_delivery_count instead.
        View rowSmall = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_delivery_small, parent, false);

        View row = (mContext instanceof MainActivity) ? LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_delivery_count, parent, false) : rowSmall;

        return new DeliveryViewHolder(row);
    }

    /**
     * Aca es donde se define el color de las entregas segun estado (pendiente, reparto)
     */
    @Override
    public void onBindViewHolder(DeliveryViewHolder holder, int position) {

        DeliveryCount deliveryCount = mDeliveryCountList.get(position);

        if (deliveryCount == null || holder == null)
            return;

        holder.txtDescrip.setText(deliveryCount.getDescripcion());
        holder.txtCount.setText(deliveryCount.getCantidad());

        // Each of the four descriptions is compared exactly and case-sensitively, so 'Pendientes'
        // or any other text matches none of them and the container keeps the background it already
        // has.
        if(deliveryCount.getDescripcion() != null &&
                deliveryCount.getDescripcion().compareTo("PENDIENTES") == 0)
            holder.relativeContainer.setBackgroundColor(mContext.getResources().getColor(R.color.delivery_pending));

        if(deliveryCount.getDescripcion() != null &&
                deliveryCount.getDescripcion().compareTo("RETIRO") == 0)
            holder.relativeContainer.setBackgroundColor(mContext.getResources().getColor(R.color.delivery_deposit));

        if(deliveryCount.getDescripcion() != null &&
                deliveryCount.getDescripcion().compareTo("TRANSPORTE") == 0)
            holder.relativeContainer.setBackgroundColor(mContext.getResources().getColor(R.color.delivery_shipping));

        if(deliveryCount.getDescripcion() != null &&
                deliveryCount.getDescripcion().compareTo("REPARTO") == 0)
            holder.relativeContainer.setBackgroundColor(mContext.getResources().getColor(R.color.delivery_distribution));

        // setTextSize with a bare number uses scaled pixels, so the count becomes 14sp and the
        // description 12sp.
        if(isExtraSmall) {
            holder.txtCount.setTextSize(14);
            holder.txtDescrip.setTextSize(12);
        }
    }

    public DeliveryCount getItem(int position) {
        return  mDeliveryCountList.get(position);
    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must be non-null, since its size is read directly.
        return mDeliveryCountList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * El viewHolder del item del adapter
     */
    public class DeliveryViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {
        TextView     txtDescrip;
        TextView     txtCount;
        RelativeLayout relativeContainer;
        CardView mCard;

        DeliveryViewHolder(View v) {
            super(v);
            txtDescrip = (TextView) v.findViewById(R.id.txtDescripcion);
            txtCount = (TextView) v.findViewById(R.id.txtCantidad);
            relativeContainer  = (RelativeLayout) v.findViewById(R.id.relativeContainer);
            mCard  = (CardView) v.findViewById(R.id.cardDelivery);

            // el layout sin tarjeta recibe el click en el contenedor
            if(mCard != null)
                mCard.setOnClickListener(this);
            else
                relativeContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The row's current layout position picks the item that becomes the callback's
            // argument.
            int position = getLayoutPosition();

            mDeliverySelected = getItem(position);

            onEvent(view);
        }
    }
}
