/*
 * Shows a list of stock entries in a swipeable RecyclerView. Each entry gets one card with its
 * product code, title, total, reserved and available quantities, each quantity followed by a
 * normalized unit. onBindViewHolder formats each quantity and colors the reserved and available
 * amounts when the entry carries a color string. It hides the reserved pair when there is nothing
 * to show. A tap on a row's ripple view goes through the holder's onClick, which stores the tapped
 * entry in mSelectedStock and then calls onEvent, which hands that entry and the tapped view to
 * mCallBack.
 */
package com.norlezo.ventas.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.norlezo.ventas.R;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.StockGeneral;

import java.util.List;

public class StockGeneralAdapter extends RecyclerSwipeAdapter<StockGeneralAdapter.ClientViewHolder> {
    private Activity mContext;
    private List<StockGeneral> mStockList;
    /**
     * Set by the holder's onClick just before onEvent reads it, so it holds the entry of the last
     * tap.
     */
    private StockGeneral mSelectedStock;

    /**
     * Receives tapped entries; it must be assigned before any row can be tapped, because onEvent
     * calls it directly.
     */
    public IStockGeneralCallBack mCallBack;
    public interface IStockGeneralCallBack {void callbackCall(StockGeneral myItem, View view);}

    public StockGeneralAdapter(List<StockGeneral> items, Activity context) {
        mStockList = items;
        mContext = context;
    }

    /**
     * Forwards the entry that onClick stored most recently, together with the view that was
     * tapped.
     */
    void onEvent(View v){
        mCallBack.callbackCall(mSelectedStock,v);
    }

    @Override
    public ClientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return  (ClientViewHolder) createViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stock, parent, false));
    }

    /**
     * Holders are marked non-recyclable, so RecyclerView does not hand them to other rows, and
     * views hidden while binding one row stay with that row.
     */
    private RecyclerView.ViewHolder createViewHolder(View v) {
        ClientViewHolder clientViewHolder = new ClientViewHolder(v);
        clientViewHolder.setIsRecyclable(false);
        return clientViewHolder;
    }

    @Override
    public void onBindViewHolder(ClientViewHolder holder, int position) {
        StockGeneral item = mStockList.get(position);
        if(item!=null && holder!=null){


            holder.txtCodigo.setText(item.getCodigo_producto());
            holder.txtProducto.setText(item.getTitulo());

            // "UNIDADES" in any case and with surrounding spaces becomes "un." before
            // standardizing. The result is stored back on the entry itself, so the list item
            // changes and later binds start from the already standardized unit.
            if(!StringHelper.isEmpty(item.getMedida())){
                if(item.getMedida().trim().toUpperCase().compareTo("UNIDADES")==0){
                    item.setMedida("un.");
                }
            }

            item.setMedida(ResourcesHelper.standardizedMeasure(item.getMedida()));
            if(!StringHelper.isEmpty(item.getStock())){

                String txtStock=String.valueOf(item.getStock());
                // Only values strictly above 1000 go through formatAmount, and only the text
                // before the first comma of its result is kept; exactly 1000 is shown unchanged.
                if(Double.valueOf(item.getStock())>1000){
                    txtStock=StringHelper.formatAmount(txtStock).split(",")[0];
                }

                holder.txtStock.setText(txtStock);
                holder.txtMedida.setText(ResourcesHelper.standardizedMeasure(item.getMedida()));

            }

            // Double.valueOf throws on blank or non-numeric text. If that happens before the
            // reserved views are filled, the catch hides them.
            boolean reservadoFilled=false;
            try{
                // Reserved stock is shown only when it is non-empty and above 0 and the stock is
                // above 0. Otherwise both reserved views are hidden.
                if(!StringHelper.isEmpty(item.getStock_reservado())
                        && Double.valueOf(item.getStock())>0
                        && Double.valueOf(item.getStock_reservado())>0){

                    String txtReservado=String.valueOf(item.getStock_reservado());
                    if(Double.valueOf(item.getStock_reservado())>1000){
                        txtReservado=StringHelper.formatAmount(txtReservado).split(",")[0];
                    }


                    holder.txtStockReservado.setText(txtReservado);
                    holder.txtMedidaReservado.setText(ResourcesHelper.standardizedMeasure(item.getMedida()));
                    reservadoFilled=true;

                    // A bad color string makes Color.parseColor throw; reservadoFilled is already
                    // true, so the catch leaves both views visible with their prior color.
                    if(!StringHelper.isEmpty(item.getStock_reservado_color())){
                        holder.txtStockReservado.setTextColor(Color.parseColor(item.getStock_reservado_color()));
                        holder.txtMedidaReservado.setTextColor(Color.parseColor(item.getStock_reservado_color()));
                    }

                }else{
                    holder.txtMedidaReservado.setVisibility(View.GONE);
                    holder.txtStockReservado.setVisibility(View.GONE);
                }
            }catch (Exception ex){
                if(!reservadoFilled){
                    holder.txtMedidaReservado.setVisibility(View.GONE);
                    holder.txtStockReservado.setVisibility(View.GONE);
                }
            }

            // Unlike the reserved pair, the available views are never hidden; with an empty
            // stock_disponible they keep whatever text the layout gave them.
            if(!StringHelper.isEmpty(item.getStock_disponible())){

                String txtDisp=String.valueOf(item.getStock_disponible());
                // Same rule as total stock: above 1000, only the text before the first comma of
                // the formatted amount is shown.
                if(Double.valueOf(item.getStock_disponible())>1000){
                    txtDisp=StringHelper.formatAmount(txtDisp).split(",")[0];
                }

                holder.txtStockDisponible.setText(txtDisp);
                holder.txtMedidaDisponible.setText(ResourcesHelper.standardizedMeasure(item.getMedida()));
                if(!StringHelper.isEmpty(item.getStock_disponible_color())){
                    holder.txtStockDisponible.setTextColor(Color.parseColor(item.getStock_disponible_color()));
                    holder.txtMedidaDisponible.setTextColor(Color.parseColor(item.getStock_disponible_color()));
                }

            }


        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound.
        return null == mStockList ? 0 : mStockList.size();
    }

    public StockGeneral getItem(int position) {
        return mStockList.get(position);
    }

    /**
     * Returning the position gives every row its own view type, so a holder built for one position
     * is not handed to another.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    /**
     * Every row uses the same SwipeLayout id, which the swipe adapter uses to find the swipe view
     * inside the row.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    public class ClientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        SwipeLayout swipeLayout;
        CardView cardStock;
        TextView txtCodigo;
        TextView txtProducto;
        TextView txtStock;
        TextView txtMedida;
        TextView txtStockReservado;
        TextView txtStockDisponible;
        TextView txtMedidaReservado;
        TextView txtMedidaDisponible;
        MaterialRippleLayout ripple;

        ClientViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            cardStock = (CardView) itemView.findViewById(R.id.cardStock);
            txtCodigo = (TextView) itemView.findViewById(R.id.txtCodigo);
            txtProducto = (TextView) itemView.findViewById(R.id.txtProducto);
            txtStock = (TextView) itemView.findViewById(R.id.txtStock);
            ripple = (MaterialRippleLayout) itemView.findViewById(R.id.rippleStock);
            txtMedida = (TextView) itemView.findViewById(R.id.txtMedida);
            txtStockReservado = (TextView) itemView.findViewById(R.id.txtStockReservado);
            txtStockDisponible = (TextView) itemView.findViewById(R.id.txtStockDisponible);
            txtMedidaReservado = (TextView) itemView.findViewById(R.id.txtMedidaReservado);
            txtMedidaDisponible = (TextView) itemView.findViewById(R.id.txtMedidaDisponible);

            // Only the ripple view is wired, so taps elsewhere in the card do not reach the
            // callback.
            ripple.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int i = v.getId();

            // The entry at the current layout position is read from the list and stored before
            // onEvent passes it on.
            int pos = getLayoutPosition();
            mSelectedStock= getItem(pos);
            onEvent(v);


        }


    }
}
