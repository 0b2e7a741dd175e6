/*
 * Shows the stock lines of an order as swipeable cards, each with code, description, available
 * stock, ordered quantity and quantity to deliver. The stock and to-deliver figures are colored
 * with color strings supplied on each StockPedido. Tapping a card stores its item in
 * mSelectedStock and hands it with the tapped view to mCallBack, which must be set before the
 * first click.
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
import com.norlezo.ventas.model.entity.StockPedido;

import java.util.List;

public class OrderStockAdapter extends RecyclerSwipeAdapter<OrderStockAdapter.ClientViewHolder> {

    private List<StockPedido> mStockList;

    /**
     * Receives card taps; onEvent calls it without a null check.
     */
    public IStockCallBack mCallBack;
    private StockPedido mSelectedStock;
    private Activity mContext;

    public interface IStockCallBack {
        void callbackCall(StockPedido mSelectedStock, View view);
    }

    /**
     * Passes the item chosen in the holder's onClick, together with the clicked view, to the
     * callback.
     */
    void onEvent(View view) {
        mCallBack.callbackCall(this.mSelectedStock, view);
    }

    public OrderStockAdapter(List<StockPedido> bookList, Activity acontext) {
        mStockList = bookList;
        mContext = acontext;
    }

    @Override
    public ClientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_stock, parent, false);
        return createViewHolder(v);
    }

    private ClientViewHolder createViewHolder(View view) {
        ClientViewHolder vh = new ClientViewHolder(view);
        // Holders are never recycled, which together with the per-position view type keeps each
        // row's views tied to that row.
        vh.setIsRecyclable(false);
        return vh;
    }

    public class ClientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        SwipeLayout swipeLayout;
        CardView cardStock;
        TextView txtCodigo,
                txtProducto,
                txtStock,
                txtMedidaStock,
                txtCantidad,
                txtCantidadMedida,
                txtAEntregar,
                getTxtAEntregarMedida;
        MaterialRippleLayout ripple;

        ClientViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            cardStock = (CardView) itemView.findViewById(R.id.cardStock);

            txtCodigo = (TextView) itemView.findViewById(R.id.txtCodigo);
            txtProducto = (TextView) itemView.findViewById(R.id.txtProducto);
            txtStock = (TextView) itemView.findViewById(R.id.txtStock);
            txtMedidaStock = (TextView) itemView.findViewById(R.id.txtMedidaStock);
            ripple = (MaterialRippleLayout) itemView.findViewById(R.id.rippleStock);
            txtCantidad = (TextView) itemView.findViewById(R.id.txtCantidad);
            txtCantidadMedida = (TextView) itemView.findViewById(R.id.txtCantidadMedida);
            txtAEntregar = (TextView) itemView.findViewById(R.id.txtAEntregar);
            getTxtAEntregarMedida = (TextView) itemView.findViewById(R.id.txtAEntregarMedida);

            ripple.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            v.getId();
            int position = getLayoutPosition();
            // Records the tapped row's item so that onEvent can pass it to the callback.
            mSelectedStock = getItem(position);

            OrderStockAdapter.this.onEvent(v);
        }
    }

    @Override
    public void onBindViewHolder(ClientViewHolder viewHolder, int i) {
        StockPedido item = mStockList.get(i);
        if (item != null && viewHolder != null) {

            viewHolder.txtCodigo.setText(item.getCodigo_unico());
            viewHolder.txtProducto.setText(item.getDescripcion());

            // Unlike the confirm screen, the decimals are kept here, and values above 1000 are
            // reformatted and cut at the first comma.
            String stock = String.valueOf(item.getStock_cantidad());
            if(Double.valueOf(item.getStock_cantidad()) > 1000)
                stock = StringHelper.formatAmount(stock).split(",")[0];

            // El color del stock viene del servidor
            viewHolder.txtStock.setTextColor(Color.parseColor(item.getStock_semaforo()));
            viewHolder.txtStock.setText(stock);


            viewHolder.txtMedidaStock.setText(ResourcesHelper.standardizedMeasure(item.getMedida_unidad()));
            viewHolder.txtCantidad.setText(item.getCantidad());
            viewHolder.txtCantidadMedida.setText(ResourcesHelper.standardizedMeasure(item.getMedida_precio()));
            viewHolder.txtAEntregar.setText(item.getEntregar());
            viewHolder.getTxtAEntregarMedida.setText(ResourcesHelper.standardizedMeasure(item.getMedida_unidad()));
            // Both semaforo values must be color strings that Color.parseColor accepts, such as
            // "#RRGGBB"; otherwise binding throws.
            viewHolder.txtAEntregar.setTextColor(Color.parseColor(item.getEntregar_semaforo()));
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        if (mStockList == null)
            return 0;
        return mStockList.size();
    }

    public StockPedido getItem(int position) {
        return this.mStockList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so no holder is ever reused for another row.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Id of the SwipeLayout inside item_order_stock that the swipe library controls.
        return R.id.swipe;
    }
}
