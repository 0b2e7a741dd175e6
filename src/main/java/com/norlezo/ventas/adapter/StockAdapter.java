/*
 * Shows a swipeable, filterable and sortable list of stock rows and reports row taps to a
 * listener. The constructor points the bound list, the filter source and the last filtered result
 * at one list. After that, getFilter replaces the bound list with each published result, while
 * filtering always reads the source, and sortBy reorders whichever list is bound at that moment in
 * place. Row holders are made non-recyclable and each position gets its own view type, so changes
 * a bind makes, such as hiding the reserved-stock views or bolding the count, stay with that row.
 * A tap on a row's ripple stores the item at the tapped position and passes it to mCallBack.
 */
package com.norlezo.ventas.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.norlezo.ventas.R;
import com.norlezo.ventas.activities.StockActivity;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.Stock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StockAdapter extends RecyclerSwipeAdapter<StockAdapter.ClientViewHolder> implements Filterable {

    /**
     * Receives row taps; it must be assigned before the first tap, because onEvent calls it
     * without a null check.
     */
    public IStockCallBack mCallBack;
    /**
     * Cast to StockActivity when filter results are published, so filtering needs the adapter to
     * be built with that activity.
     */
    private Activity mContext;
    /**
     * The list that rows are bound, counted, sorted and tapped from; after a filter it is the
     * filtered list.
     */
    private List<Stock> mStockList;
    /**
     * The full list every filter pass reads from; filtering never changes it, so clearing the
     * constraint brings back all items.
     */
    private List<Stock> mOriginalValues;
    private List<Stock> mDisplayedValues;

    /**
     * Set by a row tap just before onEvent hands it to the callback.
     */
    private Stock mSelectedStock;

    /**
     * All three lists start as the same object, so sorting before any filter reorders the caller's
     * list.
     */
    public StockAdapter(List<Stock> StockList, Activity context) {
        mStockList = StockList;
        mOriginalValues = StockList;
        mDisplayedValues = StockList;
        mContext = context;
    }

    public Filter getFilter() {
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Both the displayed list and the bound list now point at the result, so
                // getItemCount, getItem and sortBy work on the filtered items.
                mDisplayedValues = (ArrayList<Stock>) results.values; // has the filtered values
                mStockList = mDisplayedValues;
                // A null result makes the activity show its empty state; an empty result updates
                // the item count to zero first and then shows the empty state.
                if (mDisplayedValues != null){
                    ((StockActivity)mContext).showTotalItemsInfo(mDisplayedValues.size());
                    if(mDisplayedValues.size() == 0){
                        ((StockActivity)mContext).showEmpty();
                    }
                }else{
                    ((StockActivity)mContext).showEmpty();
                }
                notifyDataSetChanged();                                 // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                ArrayList<Stock> FilteredArrList = new ArrayList<Stock>();

                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<Stock>(mStockList); // saves the original data in mOriginalValues
                }
                // An empty constraint returns the source list itself, not a copy.
                if (constraint == null || constraint.length() == 0) {

                    results.count = mOriginalValues.size();
                    results.values = mOriginalValues;
                } else {
                    // The lowercased constraint is read as text before the first hyphen and a flag
                    // after it; for example 'ab-1' gives text 'ab' and flag true, while 'ab-0'
                    // gives flag false.
                    String[] func_parts = constraint.toString().toLowerCase().split("-");
                    //// filter for strings ////
                    CharSequence constraintString = func_parts[0];
                    //// filter for booleans ////
                    boolean constraintBooleanStatusAvailable = (func_parts[1].compareTo("1")==0);

                    // An item is kept unless the flag is set and its available stock parses to
                    // zero or less, whichever branch it reaches. With 'ab-1', code 'XAB9' with
                    // available '0' is dropped, and code 'Z1' with available '5' is kept by the
                    // last branch. Available stock is parsed only when the flag is set, and a
                    // value parseDouble rejects then throws.
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        String data = mOriginalValues.get(i).getTitulo();
                        String code = mOriginalValues.get(i).getCodigo_unico();

                        //// EVALUAR PRIORIDADES EN BASE AL BOOLEANO ////
                        if(!StringHelper.isEmpty(code) && code.toLowerCase().contains(constraintString.toString())){
                            boolean score_for_code = true;
                            if(constraintBooleanStatusAvailable && Double.parseDouble(mOriginalValues.get(i).getStock_disponible())<=0){
                                score_for_code = false;
                            }
                            if(score_for_code){
                                FilteredArrList.add(mOriginalValues.get(i));
                            }
                        }else if(constraintBooleanStatusAvailable && Double.parseDouble(mOriginalValues.get(i).getStock_disponible())<=0){
                        }else{
                            FilteredArrList.add(mOriginalValues.get(i));
                        }


                    }
                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
    }

    @Override
    public ClientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_stock, parent, false);
        return createViewHolder(view);
    }

    private ClientViewHolder createViewHolder(View itemView) {
        ClientViewHolder holder = new ClientViewHolder(itemView);
        // Holders are never reused, so views hidden or bolded for one item cannot show up on
        // another.
        holder.setIsRecyclable(false);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ClientViewHolder holder, int position) {
        final Stock Stock = mStockList.get(position);

        if (Stock != null) {
            if (holder != null) {

                holder.txtCodigo.setText(Stock.getCodigo_unico());
                holder.txtProducto.setText(Html.fromHtml(Stock.getTitulo()));

                /// SE ESTANDARDIZAN LAS MEDIDAS ///
                if(!StringHelper.isEmpty(Stock.getMedida()) && Stock.getMedida().trim().toUpperCase().compareTo("UNIDADES") == 0){
                    // Rewrites the measure on the model itself, so the shorter form stays in the
                    // list after binding.
                    Stock.setMedida("un.");
                }

                String stock_formatted_valores = String.valueOf(Stock.getStock());

                // Counts over 1000 go through formatAmount and keep only the text before its first
                // comma.
                if(Stock.getStock()>1000){
                    stock_formatted_valores = StringHelper.formatAmount(stock_formatted_valores).split(",")[0];
                }

                // The semaphore value must be a colour string Color.parseColor accepts; this call
                // is outside the try, so a bad value stops the bind.
                holder.txtStock.setTextColor(Color.parseColor(Stock.getSemaforo()));
                holder.txtStock.setText(stock_formatted_valores);
                holder.txtMedida.setText(ResourcesHelper.standardizedMeasure(Stock.getMedida()));

                try{
                    // Reserved stock is shown only when it is present and positive and the count
                    // already put in txtStock parses as a positive number. If any parse here
                    // throws, the exception is swallowed and neither branch runs, so the reserved
                    // views stay as inflated.
                    if(!StringHelper.isEmpty(Stock.getStock_reservado()) && Double.valueOf(holder.txtStock.getText().toString().trim())>0 && Double.valueOf(Stock.getStock_reservado())>0){
                        String stock_reservado = String.valueOf(Stock.getStock_reservado());
                        if(Double.valueOf(Stock.getStock_reservado())>1000){
                            stock_reservado = StringHelper.formatAmount(stock_reservado).split(",")[0];
                        }
                        holder.txtStockReservado.setText(stock_reservado);
                        holder.txtMedidaReservado.setText(ResourcesHelper.standardizedMeasure(Stock.getMedida()));
                        if(!StringHelper.isEmpty(Stock.getStock_reservado_color())){
                            holder.txtStockReservado.setTextColor(Color.parseColor(Stock.getStock_reservado_color()));
                        }
                    }else{
                        holder.txtMedidaReservado.setVisibility(View.GONE);
                        holder.txtStockReservado.setVisibility(View.GONE);
                    }
                }catch (Exception e){}

                // Unlike reserved stock, available stock is shown whenever it is present, even at
                // zero; its Double.valueOf is not inside a try.
                if(!StringHelper.isEmpty(Stock.getStock_disponible())){
                    String stock_disponible = String.valueOf(Stock.getStock_disponible());
                    if(Double.valueOf(Stock.getStock_disponible())>1000){
                        stock_disponible = StringHelper.formatAmount(stock_disponible).split(",")[0];
                    }
                    holder.txtStockDisponible.setText(stock_disponible);
                    holder.txtMedidaDisponible.setText(ResourcesHelper.standardizedMeasure(Stock.getMedida()));
                    if(!StringHelper.isEmpty(Stock.getStock_disponible_color())){
                        holder.txtStockDisponible.setTextColor(Color.parseColor(Stock.getStock_disponible_color()));
                    }
                }

                // Bold is never reset, which relies on holders not being recycled.
                if(Stock.getActivo() == 1){
                    holder.txtStock.setTypeface(null, Typeface.BOLD);
                }
            }
        }
    }

    /**
     * Sorts the bound list in place and redraws; a null or empty list is left untouched and
     * nothing is redrawn.
     */
    public void sortBy(final String criteria, final boolean ascending) {
        if (mStockList != null && !mStockList.isEmpty()) {
            Collections.sort(mStockList, new Comparator<Stock>() {
                @Override
                public int compare(Stock o1, Stock o2) {

                    // Codes compare as plain strings, with a missing code treated as empty so it
                    // sorts first when ascending.
                    if (criteria.equals("KEY_CODIGO_PRODUCTO")) {
                        String codigo1 = (o1.getCodigo_unico() != null) ? o1.getCodigo_unico() : "";
                        String codigo2 = (o2.getCodigo_unico() != null) ? o2.getCodigo_unico() : "";
                        return ascending ? codigo1.compareTo(codigo2) : codigo2.compareTo(codigo1);
                    }

                    double valor1 = 0.0;
                    double valor2 = 0.0;
                    // An unknown criteria leaves both values at zero, so every pair compares equal
                    // and the stable sort keeps the current order.
                    switch (criteria) {
                        case "KEY_STOCK_REAL":
                            valor1 = o1.getStock();
                            valor2 = o2.getStock();
                            break;
                        case "KEY_STOCK_DISPONIBLE":
                            valor1 = parseDoubleOrDefault(o1.getStock_disponible(), 0.0);
                            valor2 = parseDoubleOrDefault(o2.getStock_disponible(), 0.0);
                            break;
                        case "KEY_STOCK_RESERVADO":
                            valor1 = parseDoubleOrDefault(o1.getStock_reservado(), 0.0);
                            valor2 = parseDoubleOrDefault(o2.getStock_reservado(), 0.0);
                            break;
                    }

                    return ascending ? Double.compare(valor1, valor2) : Double.compare(valor2, valor1);
                }
            });
            notifyDataSetChanged();
        }
    }
    /**
     * Returns the default for null, empty or unparsable text; for example '12.5' gives 12.5 and
     * 'n/a' gives 0.0.
     */
    private double parseDoubleOrDefault(String value, double defaultValue) {
        try {
            return (value != null && !value.isEmpty()) ? Double.parseDouble(value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    void onEvent(View v){
        // Callback call
        mCallBack.callbackCall(mSelectedStock, v);
    }

    /**
     * Looks up all row views once; only the ripple receives clicks.
     */
    public class ClientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SwipeLayout swipeLayout;
        MaterialRippleLayout ripple;
        TextView txtCodigo;
        TextView txtProducto;
        TextView txtStock;
        TextView txtStockReservado;
        TextView txtStockDisponible;
        TextView txtMedidaReservado;
        TextView txtMedidaDisponible;
        TextView txtMedida;
        CardView cardStock;


        public ClientViewHolder(View view) {
            super(view);
            swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe);
            cardStock = (CardView) view.findViewById(R.id.cardStock);
            txtCodigo = (TextView) view.findViewById(R.id.txtCodigo);
            txtProducto = (TextView) view.findViewById(R.id.txtProducto);
            txtStock = (TextView) view.findViewById(R.id.txtStock);
            txtStockReservado = (TextView) view.findViewById(R.id.txtStockReservado);
            txtStockDisponible = (TextView) view.findViewById(R.id.txtStockDisponible);
            txtMedidaReservado = (TextView) view.findViewById(R.id.txtMedidaReservado);
            txtMedidaDisponible = (TextView) view.findViewById(R.id.txtMedidaDisponible);
            txtMedida = (TextView) view.findViewById(R.id.txtMedida);
            ripple = (MaterialRippleLayout) view.findViewById(R.id.rippleStock);
            ripple.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            // Layout position indexes the bound list, so after filtering or sorting the tap maps
            // to the item shown in that row.
            int position = getLayoutPosition();
            mSelectedStock = getItem(position);
            StockAdapter.this.onEvent(v);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // A null bound list counts as zero rows.
        return mStockList == null ? 0 : mStockList.size();
    }

    public Stock getItem(int position) {
        return mStockList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView never hands one row's view to
        // another position.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Must match the SwipeLayout id looked up in ClientViewHolder.
        return R.id.swipe;
    }

    /**
     * Call backs que usan las personas que incorporan este adaptador
     */
    public interface IStockCallBack {
        void callbackCall(Stock stock, View v);
    }

}
