/*
 * Shows stock movements in a swipeable RecyclerView, one card per movement with its date, type,
 * quantity with unit, resulting stock, client, order number and optional description.
 * onBindViewHolder picks the quantity format and color from the movement type. For some types it
 * shows the full name of the user, looked up through the hosting StockMovimientoActivity, in place
 * of the client. Taps on a row's ripple view go through the holder's onClick, which stores the
 * movement in mSelectedStockMovimiento and calls onEvent, which passes it and the tapped view to
 * mCallBack.
 */
package com.norlezo.ventas.adapter;

import android.app.Activity;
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
import com.norlezo.ventas.activities.StockMovimientoActivity;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.StockMovimiento;

import java.util.List;

public class StockMovimientoAdapter extends RecyclerSwipeAdapter<StockMovimientoAdapter.ClientViewHolder> {
    /**
     * Used for colors and, for movement types that carry a user, cast to StockMovimientoActivity,
     * so rows of those types need that activity as context.
     */
    private Activity mContext;
    private List<StockMovimiento> mStockMovimientoLst;
    private StockMovimiento mSelectedStockMovimiento;

    public IStockCallBack mCallBack;
    public interface IStockCallBack {void callbackCall(StockMovimiento myItem, View view);}

    public StockMovimientoAdapter(List<StockMovimiento> items, Activity context) {
        mStockMovimientoLst = items;
        mContext = context;
    }

    void onEvent(View v){
        mCallBack.callbackCall(mSelectedStockMovimiento,v);
    }

    @Override
    public ClientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return  createViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stock_movimiento, parent, false));
    }

    private ClientViewHolder createViewHolder(View v) {
        ClientViewHolder clientViewHolder = new ClientViewHolder(v);
        clientViewHolder.setIsRecyclable(false);
        return clientViewHolder;
    }

    @Override
    public void onBindViewHolder(ClientViewHolder holder, int position) {
        StockMovimiento mStockMovimiento = mStockMovimientoLst.get(position);
        if(mStockMovimiento!=null && holder!=null){

            // Keeps only the text before the first whitespace run, so a date followed by a time
            // shows as the date alone.
            holder.txtFecha.setText(mStockMovimiento.getFecha().split("\\s+")[0]);

            holder.txtMovimiento.setText(mStockMovimiento.getTipo_movimiento());
            String stock= mStockMovimiento.getStock();
            // Here the type is compared trimmed but case-sensitively. For "Alta" and "Entrega"
            // every minus sign and all decimals are dropped: "-5.00" becomes "5".
            if(mStockMovimiento.getTipo_movimiento().trim().compareTo("Alta")==0 || mStockMovimiento.getTipo_movimiento().trim().compareTo("Entrega")==0){
                stock=stock.replace("-","").split("\\.")[0];
            }else{
                // Decimals are cut only when they are all zeros: "3.00" gives "3", while "3.50"
                // and "3.005" stay as they are.
                if(stock.matches(".*\\.00+")){
                    stock=stock.split("\\.")[0];
                }
            }
            holder.txtStock.setText(stock+ " " + ResourcesHelper.standardizedMeasure(mStockMovimiento.getMedida()));


            if(!StringHelper.isEmpty(mStockMovimiento.getNuevo())){
                // Cut at the first point with no rounding: "12.75" shows as "Stock: 12". An empty
                // value leaves the view's existing text.
                holder.txtStockTotal.setText("Stock: "+ mStockMovimiento.getNuevo().split("\\.")[0]);
            }

            holder.txtCliente.setText(mStockMovimiento.getCliente());
            holder.txtPedidoNro.setText(mStockMovimiento.getPedido_id());

            if(!StringHelper.isEmpty(mStockMovimiento.getDescripcion())){
                    holder.txtDescrip.setText(mStockMovimiento.getDescripcion());
                    // This view is only ever made visible here; a movement without a description
                    // keeps the layout's visibility.
                    holder.txtDescrip.setVisibility(View.VISIBLE);
            }

            // Types other than "Alta" and "Entrega" keep the layout's text color.
            if(mStockMovimiento.getTipo_movimiento().trim().compareTo("Alta")==0){
                holder.txtStock.setTextColor(mContext.getResources().getColor(R.color.state_ok_2));
            }

            if(mStockMovimiento.getTipo_movimiento().trim().compareTo("Entrega")==0){
                holder.txtStock.setTextColor(mContext.getResources().getColor(R.color.state_reject));
            }


            // This check ignores case, unlike the color checks above. It runs after the client
            // text was set, so for these types with a user the full user name replaces the client.
            if((mStockMovimiento.getTipo_movimiento().trim().toUpperCase().compareTo("ALTA")==0
                    || mStockMovimiento.getTipo_movimiento().trim().toUpperCase().compareTo("VERIFICADO")==0
                    || mStockMovimiento.getTipo_movimiento().trim().toUpperCase().compareTo("AJUSTE")==0)
                    && !StringHelper.isEmpty(mStockMovimiento.getUsuario())){

                holder.txtCliente.setText(((StockMovimientoActivity)mContext).getUsuarioNombreCompleto(mStockMovimiento.getUsuario()));
            }


        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return null == mStockMovimientoLst ? 0 : mStockMovimientoLst.size();
    }

    public StockMovimiento getItem(int position) {
        return mStockMovimientoLst.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }


    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    public class ClientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        SwipeLayout swipeLayout;
        CardView cardStockMovimiento;
        TextView txtFecha;
        TextView txtMovimiento;
        TextView txtStock;
        TextView txtStockTotal;
        TextView txtPedidoNro;
        TextView txtCliente;
        TextView txtDescrip;
        MaterialRippleLayout ripple;

        ClientViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            cardStockMovimiento = (CardView) itemView.findViewById(R.id.cardStockMovimiento);
            txtFecha = (TextView) itemView.findViewById(R.id.txtFecha);
            txtMovimiento = (TextView) itemView.findViewById(R.id.txtMovimiento);
            txtStock = (TextView) itemView.findViewById(R.id.txtStock);
            txtStockTotal = (TextView) itemView.findViewById(R.id.txtStockTotal);
            txtPedidoNro = (TextView) itemView.findViewById(R.id.txtPedidoNro);
            txtCliente = (TextView) itemView.findViewById(R.id.txtCliente);
            txtDescrip = (TextView) itemView.findViewById(R.id.txtDescrip);

            ripple = (MaterialRippleLayout) itemView.findViewById(R.id.rippleStockMovimiento);

            // Only the ripple is wired to onClick; other taps in the card do not reach the
            // callback.
            ripple.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int i = v.getId();

            // The movement at the current layout position is stored before onEvent reads it.
            int pos = getLayoutPosition();
            mSelectedStockMovimiento= getItem(pos);
            onEvent(v);


        }


    }
}
