/*
 * Lists products as swipeable price cards (item_price) in a RecyclerView, using the swipe
 * library's RecyclerSwipeAdapter with R.id.swipe as the swipe layout of every row. Each bind shows
 * the unique code, the HTML-rendered title, the category name and the currency. It then shows
 * either the authorized final minimum price, tagged "FINAL", or the plain price. A tap on the
 * row's ripple stores the Producto at the tapped layout position in mSelectedPrice and passes it
 * through onEvent to mCallBack, which must be set before the first tap.
 */
package com.norlezo.ventas.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.norlezo.ventas.R;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.Producto;

import java.util.List;

public class PriceGeneralAdapter extends RecyclerSwipeAdapter<PriceGeneralAdapter.ClientViewHolder>{
    private List<Producto> mPriceList;
    private Activity mContext;
    /**
     * Set by the holder's onClick immediately before onEvent reads it, so it always refers to the
     * last tapped row.
     */
    private Producto mSelectedPrice;
    /**
     * Public so the hosting screen can assign it; onEvent calls it without a null check.
     */
    public IPriceGeneralCallBack mCallBack;
    public PriceGeneralAdapter(List<Producto> priceList, Activity context){
        this.mPriceList = priceList;
        this.mContext = context;
    }

    @NonNull
    @Override
    public ClientViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        return createViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_price, parent, false));
    }

    /**
     * One view type per position, combined with setIsRecyclable(false) in createViewHolder, means
     * no holder is reused for another row. Values set only under a condition during a bind, such
     * as the smaller title size or the "FINAL" tag, therefore cannot carry over to a different
     * product.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    private ClientViewHolder createViewHolder(View view){
        ClientViewHolder viewHolder = new ClientViewHolder(view);
        viewHolder.setIsRecyclable(false);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ClientViewHolder holder, int position) {
        Producto item = mPriceList.get(position);
        if(item != null && holder != null) {
            holder.txtCodigo.setText(item.getCodigo_unico());
            // The title is parsed as HTML, so markup inside it is rendered rather than shown as
            // literal text.
            holder.txtProducto.setText(Html.fromHtml(item.getTitulo()));
            holder.txtTitulo.setText(item.getCategoria_nombre());
            // Category names of 14 characters or more get a 10sp font. For example, "Telas
            // Tapiceria" (15 characters) is shrunk, while "Cueros" keeps the layout's size.
            if(holder.txtTitulo.getText().toString().length() >= 14){
                holder.txtTitulo.setTextSize(10);
            }
            holder.txtMoneda.setText(item.getPrecio_moneda());
            // An authorized final minimum takes precedence over the regular price and brings up
            // the "FINAL" tag. Without it, only the regular price is set and txtPrecioEnd keeps
            // its inflated text.
            if(item.getPrecio_minimo_final_autorizado() != null) {
                holder.txtPrecio.setText(StringHelper.formatAmount(item.getPrecio_minimo_final_autorizado()));
                holder.txtPrecioEnd.setText("FINAL");
            }
            else
                holder.txtPrecio.setText(StringHelper.formatAmount(item.getPrecio()));
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, giving zero rows.
        if(mPriceList == null)
            return 0;
        return mPriceList.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
       // Every row uses the same SwipeLayout id, the one the holder also looks up as swipeLayout.
       return R.id.swipe;
    }

    public Producto getItem(int position){
        return mPriceList.get(position);
    }

    public class ClientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SwipeLayout swipeLayout;
        CardView cardStock;
        TextView txtCodigo, txtTitulo, txtProducto, txtPrecio, txtPrecioEnd, txtMoneda;
        com.balysv.materialripple.MaterialRippleLayout ripple;
        ClientViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe);
            cardStock = itemView.findViewById(R.id.cardStock);
            txtCodigo = itemView.findViewById(R.id.txtCodigo);
            txtTitulo = itemView.findViewById(R.id.txtTitulo);
            txtProducto = itemView.findViewById(R.id.txtProducto);
            txtPrecio = itemView.findViewById(R.id.txtPrecio);
            txtPrecioEnd = itemView.findViewById(R.id.txtPrecioEnd);
            txtMoneda = itemView.findViewById(R.id.txtMoneda);
            ripple = itemView.findViewById(R.id.rippleStock);
            ripple.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only a default branch exists, so any click reaching this listener selects the row at
            // its current layout position.
            switch (v.getId()){
                default:
                    int position = getLayoutPosition();
                    mSelectedPrice = getItem(position);
                    onEvent(v);
            }
        }
    }

    public interface IPriceGeneralCallBack{
        void callbackCall(Producto price, View view);
    }

    void onEvent(View view) {
        mCallBack.callbackCall(mSelectedPrice, view);
    }
}
