/*
 * Shows stock entries where each entry is either a subgroup heading or a product cell with its
 * code, count and background colour. A non-empty title marks the entry as a heading: the product
 * block is hidden and the title is shown. Otherwise the heading is hidden and the product block is
 * shown, and it is filled only when a code is present. Each position gets its own view type, so
 * settings made while binding one entry, such as a smaller code text, are only reused for that
 * same position.
 */
package com.norlezo.ventas.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlezo.ventas.R;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.Stock;

import java.util.List;

public class StockCategoriaProductAdapter extends RecyclerView.Adapter<StockCategoriaProductAdapter.StockCuadroViewHolder> {

    private Context mContext;
    private List<Stock> mStock;
    private int columns;

    private Stock mSelectedStock;

    /**
     * Must be assigned before onEvent is called, because it is invoked without a null check.
     */
    public IStockProductCallBack mCallBack;

    // CONSTRUCTOR
    public StockCategoriaProductAdapter(List<Stock> stock, Context context) {
        mStock = stock;
        mContext = context;
    }

    @Override
    public StockCuadroViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View ItemView = inflater.inflate(R.layout.item_stock_product, parent, false);
        return createViewHolder(ItemView);
    }

    private StockCuadroViewHolder createViewHolder(View itemView) {
        StockCuadroViewHolder holder = new StockCuadroViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(StockCuadroViewHolder holder, int position) {
        final Stock stock = mStock.get(position);

        // Si no existe un producto, significa que el nombre es el del subgrupo de productos
        if(!StringHelper.isEmpty(stock.getTitulo())){
            // A title makes this entry a heading, whatever its code or stock.
            holder.mLinearProduct.setVisibility(View.GONE);
            holder.txtProductSubGroup.setText(stock.getTitulo());
            holder.txtProductSubGroup.setVisibility(View.VISIBLE);
        }else{ // De lo contrario, el nombre es del producto
            // Without a title the entry is a product; with an empty code the product block is
            // still shown but keeps its inflated text.
            holder.txtProductSubGroup.setVisibility(View.GONE);

            if(!StringHelper.isEmpty(stock.getCodigo_unico())){
                holder.txtItem.setText(stock.getCodigo_unico());

                // Trimmed codes longer than 9 characters get 10sp text; for example 'ABC-1234567'
                // has 11 characters and is shrunk. The smaller size is never reset.
                if(stock.getCodigo_unico().trim().length()>9){ ///// SI EL CODIGO UNICO TIENE MAS DE 9 CARACTERES, REDUCIMOS EL TEXTO
                    holder.txtItem.setTextSize(10);
                }

                // Every ',00' in the formatted count is removed, so an amount ending in ',00'
                // shows without that suffix.
                holder.txtItemStock.setText(StringHelper.formatAmount(String.valueOf(stock.getStock())).replace(",00",""));
                // The background must be a colour string Color.parseColor accepts; a bad one
                // throws during bind.
                holder.txtItem.setBackgroundColor(Color.parseColor(stock.getBackground()));
            }
            holder.mLinearProduct.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mStock == null ? 0 : mStock.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only reused for the same position.
        return position;
    }

    public Stock getItem(int position) {
        return mStock.get(position);
    }

    /**
     * CallBacks
     */
    void onEvent(View v){
        // Callback call
        mCallBack.callbackCall(mSelectedStock, v);
    }

    /**
     * ViewHolder
     */
    public class StockCuadroViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout mLinearProduct;
        TextView txtProductSubGroup;

        TextView txtItem;
        TextView txtItemStock;

        public StockCuadroViewHolder(View itemView) {
            super(itemView);

            txtProductSubGroup = (TextView) itemView.findViewById(R.id.txtProductSubGroup);
            txtItem = (TextView) itemView.findViewById(R.id.txtItem);
            txtItemStock = (TextView) itemView.findViewById(R.id.txtItemStock);
            mLinearProduct = (LinearLayout) itemView.findViewById(R.id.linear_product);
        }

        @Override
        public void onClick(View v) {

        }

    }

    /**
     * Call backs que usan las personas que incorporan este adaptador
     */
    public interface IStockProductCallBack {
        void callbackCall(Stock stock, View v);
    }

}
