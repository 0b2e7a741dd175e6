/*
 * Builds a price list grouped by category. Each item_prices row shows a product's code, its HTML
 * title and two prices with their currency labels, and a category heading sits above the first row
 * of each category. What the two price fields hold depends on the product type given to the
 * constructor and on the selected price type. setSelectedPriceType can change that price type
 * later, rebinding every row. A tap on a row's ripple stores the Precios at that layout position
 * in mSelectedPrice and forwards it through onEvent to mCallBack, which must be assigned before
 * rows are tapped.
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
import com.norlezo.ventas.model.entity.Filter;
import com.norlezo.ventas.model.entity.Precios;

import java.util.List;

public class PricesListAdapter extends RecyclerSwipeAdapter<PricesListAdapter.ClientViewHolder>{
    private List<Precios> mPriceList;
    private Activity mContext;
    /**
     * Written by the holder's onClick right before onEvent hands it to mCallBack.
     */
    private Precios mSelectedPrice;
    public IPriceGeneralCallBack mCallBack;
    /**
     * Compared against string resources on each bind. While null, products other than fabrics get
     * no prices written.
     */
    private String mSelectedPriceType;
    /**
     * Must not be null, because every bind compares it with "Telas" ignoring case.
     */
    private String mProductType;
    private Filter mFilter;
    public PricesListAdapter(List<Precios> priceList, String priceType, String productType, Activity context){
        this.mPriceList = priceList;
        this.mSelectedPriceType = priceType;
        this.mContext = context;
        this.mProductType = productType;
    }

    /**
     * Stores the filter and rebinds all rows through notifyDataSetChanged.
     */
    public void updateFilter(Filter filter){
        mFilter = filter;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ClientViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        return createViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_prices, parent, false));
    }

    /**
     * Each position is its own view type and holders are made non-recyclable, so a heading made
     * visible for one row never shows on another row's views.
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
        // The previous row is read only to decide whether this row starts a new category.
        Precios previousItem = null;
        Precios item = mPriceList.get(position);
        if(position > 0)
            previousItem = mPriceList.get(position - 1);

        if(item != null && holder != null) {
            // A heading appears at position 0 and wherever the category differs from the previous
            // row's, ignoring case. For categories "Telas", "TELAS", "Cueros", headings appear
            // only at rows 0 and 2. Rows of one category form a single group only if the list
            // arrives ordered by category.
            if(previousItem == null || previousItem.getCategoria().compareToIgnoreCase(item.getCategoria()) != 0){//Categories
                holder.txtTitle.setText(StringHelper.capitalizeFirstLetterOfEachWord(item.getCategoria()));
                holder.txtTitle.setVisibility(View.VISIBLE);
            }
            holder.txtCodigo.setText(item.getCodigo_unico());
            holder.txtProducto.setText(Html.fromHtml(item.getTitulo()));
            // The first currency label is always the R.string.usd text, shrunk by two nested small
            // tags.
            holder.txtMoneda1.setText(Html.fromHtml("<small><small>"+ mContext.getResources().getString(R.string.usd) +" </small></small>"));
            // Fabric products ignore the selected price type. They show the USD list price tagged
            // "+ IVA" and the fabric minimum tagged "C3 FINAL", both labelled with R.string.usd.
            if(mProductType.compareToIgnoreCase("Telas") == 0){
                holder.txtMoneda2.setText(Html.fromHtml("<small><small>"+ mContext.getResources().getString(R.string.usd) +" </small></small>"));
                holder.txtPrecio1.setText(Html.fromHtml(StringHelper.formatAmount(item.getPrecio_lista_usd()) + " <small><small>+ IVA</small></small>"));
                holder.txtPrecio2.setText(Html.fromHtml(StringHelper.formatAmount(item.getPrecio_minimo_telas()) +  " <small><small>C3 FINAL</small></small>"));
            }else {
                holder.txtMoneda2.setText(Html.fromHtml("<small><small>"+ mContext.getResources().getString(R.string.ars) +" </small></small>"));
                // Other products label the second price with R.string.ars. They take a USD and ARS
                // pair that matches the selected price type; with no price type, both price fields
                // keep their inflated text.
                if(mSelectedPriceType != null) {
                    String prices_usd , prices_ars;
                    // Matching uses exact equality with the resource strings, checked in this
                    // order: R.string.minorista, R.string.mayorista,
                    // item_prices_list_major_discount, item_prices_list_agreement,
                    // item_prices_list_agreement_discount. Any other value falls back to the list
                    // prices.
                    if(mSelectedPriceType.equals(mContext.getResources().getString(R.string.minorista))) {
                        prices_usd = item.getPrecio_minorista_usd();
                        prices_ars = item.getPrecio_minorista_ars();
                    } else if (mSelectedPriceType.equals(mContext.getResources().getString(R.string.mayorista))) {
                        prices_usd = item.getPrecio_mayorista_usd();
                        prices_ars = item.getPrecio_mayorista_ars();
                    } else if (mSelectedPriceType.equals(mContext.getResources().getString(R.string.item_prices_list_major_discount))) {
                        prices_usd = item.getPrecio_mayorista_c3_usd();
                        prices_ars = item.getPrecio_mayorista_c3_ars();
                    } else if (mSelectedPriceType.equals(mContext.getResources().getString(R.string.item_prices_list_agreement))) {
                        prices_usd = item.getPrecio_convenio_usd();
                        prices_ars = item.getPrecio_convenio_ars();
                    } else if (mSelectedPriceType.equals(mContext.getResources().getString(R.string.item_prices_list_agreement_discount))) {
                        prices_usd = item.getPrecio_convenio_c3_usd();
                        prices_ars = item.getPrecio_convenio_c3_ars();
                    }else{
                        prices_usd = item.getPrecio_lista_usd();
                        prices_ars = item.getPrecio_lista_ars();
                    }
                    holder.txtPrecio1.setText(StringHelper.formatAmount(prices_usd));
                    holder.txtPrecio2.setText(StringHelper.formatAmount(prices_ars));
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
        // A null list counts as empty, giving zero rows.
        if(mPriceList == null)
            return 0;
        return mPriceList.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
       return R.id.swipe;
    }

    public Precios getItem(int position){
        return mPriceList.get(position);
    }

    public class ClientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SwipeLayout swipeLayout;
        CardView cardStock;
        TextView txtCodigo, txtTitulo, txtProducto, txtPrecio1, txtMoneda1, txtPrecio2, txtMoneda2, txtTitle;
        com.balysv.materialripple.MaterialRippleLayout ripple;
        ClientViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe);
            cardStock = itemView.findViewById(R.id.cardStock);
            txtCodigo = itemView.findViewById(R.id.txtCodigo);
            txtTitulo = itemView.findViewById(R.id.txtTitulo);
            txtProducto = itemView.findViewById(R.id.txtProducto);
            txtPrecio1 = itemView.findViewById(R.id.txtPrecio1);
            txtMoneda1 = itemView.findViewById(R.id.txtMoneda1);
            txtPrecio2 = itemView.findViewById(R.id.txtPrecio2);
            txtMoneda2 = itemView.findViewById(R.id.txtMoneda2);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            ripple = itemView.findViewById(R.id.rippleStock);
            ripple.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only a default branch exists, so any click reaching this listener selects the row.
            switch (v.getId()){
                default:
                    int position = getLayoutPosition();
                    mSelectedPrice = getItem(position);
                    onEvent(v);
            }
        }
    }

    public interface IPriceGeneralCallBack{
        void callbackCall(Precios price, View view);
    }

    void onEvent(View view) {
        mCallBack.callbackCall(mSelectedPrice, view);
    }

    /**
     * Replaces the price type and rebinds every row so the price fields switch at once.
     */
    public void setSelectedPriceType(String mSelectedPriceType) {
        this.mSelectedPriceType = mSelectedPriceType;
        notifyDataSetChanged();
    }
}
