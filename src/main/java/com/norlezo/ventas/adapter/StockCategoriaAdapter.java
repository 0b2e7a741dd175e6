/*
 * Lists stock categories by name, painting a row orange_ac when its model reports it as selected
 * and colorPrimary otherwise. The adapter only reads that flag. A tap on a row's name text stores
 * the category at that row's layout position and passes it to mCallBack through onEvent.
 */
package com.norlezo.ventas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlezo.ventas.R;
import com.norlezo.ventas.model.entity.TipoStockCuadro;

import java.util.List;

public class StockCategoriaAdapter extends RecyclerView.Adapter<StockCategoriaAdapter.StockCuadroViewHolder> {

    private Context mContext;
    private List<TipoStockCuadro> mCategories;

    /**
     * Set by a tap just before onEvent passes it on.
     */
    private TipoStockCuadro mSelectedCategorie;

    /**
     * Must be assigned before the first tap, since onEvent calls it with no null check.
     */
    public ICategorieCallBack mCallBack;

    // CONSTRUCTOR
    public StockCategoriaAdapter(List<TipoStockCuadro> categories, Context context) {
        mCategories = categories;
        mContext = context;
    }

    @Override
    public StockCuadroViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View ItemView = inflater.inflate(R.layout.item_stock_categorie, parent, false);
        return createViewHolder(ItemView);
    }

    private StockCuadroViewHolder createViewHolder(View itemView) {
        StockCuadroViewHolder holder = new StockCuadroViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(StockCuadroViewHolder holder, int position) {
        final TipoStockCuadro categorie = mCategories.get(position);
        holder.mTxtName.setText(categorie.getNombre());

        // Both branches set a colour, so a reused holder never keeps the previous row's highlight.
        if(categorie.isSelected()){
            holder.mRelativeContainer.setBackgroundColor(mContext.getResources().getColor(R.color.orange_ac));
        }else{
            holder.mRelativeContainer.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mCategories == null ? 0 : mCategories.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A distinct view type for each position keeps holders from moving between rows.
        return position;
    }

    public TipoStockCuadro getItem(int position) {
        return mCategories.get(position);
    }

    /**
     * CallBacks
     */
    void onEvent(View v){
        // Callback call
        mCallBack.callbackCall(mSelectedCategorie, v);
    }

    /**
     * ViewHolder
     */
    public class StockCuadroViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView mTxtName;
        ImageView mImgArrow;
        RelativeLayout mRelativeContainer;

        public StockCuadroViewHolder(View itemView) {
            super(itemView);

            mTxtName = (TextView) itemView.findViewById(R.id.txtName);
            mImgArrow = (ImageView) itemView.findViewById(R.id.imgArrow);
            mRelativeContainer = (RelativeLayout) itemView.findViewById(R.id.relative_container);

            // Only the name text is clickable; taps elsewhere in the row do nothing here.
            mTxtName.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Layout position indexes mCategories, so the reported category is the one drawn in
            // the tapped row.
            int position = getLayoutPosition();
            mSelectedCategorie = getItem(position);
            StockCategoriaAdapter.this.onEvent(v);
        }

    }

    /**
     * Call backs que usan las personas que incorporan este adaptador
     */
    public interface ICategorieCallBack {
        void callbackCall(TipoStockCuadro subcategoria, View v);
    }

}
