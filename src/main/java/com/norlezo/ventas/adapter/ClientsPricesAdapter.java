/*
 * Shows customer names with their price values and narrows the list by name through
 * android.widget.Filter. The constructor copies the incoming list into mOriginalValues (the
 * snapshot the filter searches) and mDisplayedValues. publishResults then points mClientPricesLst,
 * the list every binding and lookup reads, at the latest results and redraws. A tap on a row's
 * ripple stores that filtered entry in mSelectedClientPrice and hands it to the public
 * IClientPricesCallBack through onEvent.
 */
package com.norlezo.ventas.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.norlezo.ventas.R;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.ClientesPrecios;

import java.util.ArrayList;
import java.util.List;

/**
 * Adaptador para la lista de Clientes con Precios
 */
public class ClientsPricesAdapter extends RecyclerSwipeAdapter<ClientsPricesAdapter.OrderViewHolder> implements Filterable {
    /**
     * Starts as the caller's list and is replaced by each filter result, so positions always refer
     * to what is currently on screen.
     */
    private List<ClientesPrecios> mClientPricesLst;
    /**
     * mOriginalValues is the full, unfiltered copy that every search starts from; mDisplayedValues
     * holds the last published result.
     */
    private ArrayList<ClientesPrecios> mDisplayedValues, mOriginalValues;
    /**
     * Parent Activity
     */
    private Activity mContext;
    /**
     * Cliente Seleccionado
     */
    private ClientesPrecios mSelectedClientPrice;
    /**
     * Must be set before any tap, since onEvent dereferences it without a check.
     */
    public IClientPricesCallBack mCallBack;

    /**
     * Reached only from onClick after mSelectedClientPrice has been set for the tapped row.
     */
    void onEvent(View v) {
        mCallBack.callbackCall(mSelectedClientPrice, v);
    }

    /**
     * Implementación del ViewHolder
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView cardClientPrice;
        TextView txtClienteNombre;
        TextView txtCantidad;
        MaterialRippleLayout ripple;

        OrderViewHolder(View v) {
            super(v);
            cardClientPrice = (CardView) v.findViewById(R.id.cardClientPrice);
            txtClienteNombre = (TextView) v.findViewById(R.id.txtClienteNombre);
            txtCantidad = (TextView) v.findViewById(R.id.txtCantidad);
            ripple = (MaterialRippleLayout) v.findViewById(R.id.rippleClientPrice);

            ripple.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is in the filtered list, so getItem returns the entry the user actually
            // sees; this adapter has no double-tap guard.
            int position = getLayoutPosition();
            mSelectedClientPrice = getItem(position);
            ClientsPricesAdapter.this.onEvent(v);
        }
    }

    public ClientsPricesAdapter(List<ClientesPrecios> clientsPrices, Activity context) {
        mClientPricesLst = clientsPrices;
        // Both fields get their own ArrayList copies, so filtering never changes the list the
        // caller passed in.
        mDisplayedValues = new ArrayList<>(clientsPrices);
        mOriginalValues = new ArrayList<>(clientsPrices);
        mContext = context;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call; Filter runs performFiltering on a worker thread and
        // publishResults back on the main thread.
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast is unchecked because FilterResults.values is an Object;
                // performFiltering always stores an ArrayList of ClientesPrecios there.
                mDisplayedValues = (ArrayList) results.values;
                mClientPricesLst = mDisplayedValues;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                ArrayList<ClientesPrecios> filteredArrList = new ArrayList<>();

                // Rebuilds the full snapshot from the displayed values if it was ever cleared.
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<>(mDisplayedValues);
                }

                // A null or empty query publishes the whole snapshot again, which clears any
                // earlier filter.
                if (constraint == null || constraint.length() == 0) {
                    results.count = mOriginalValues.size();
                    results.values = mOriginalValues;
                } else {
                    // The match ignores case and looks for the query inside the name: "Ana"
                    // becomes "ana" and keeps "Banana" and "ANA Sur" but not "Pedro".
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        String data = mOriginalValues.get(i).getNombre();
                        // Entries whose name StringHelper.isEmpty reports as empty are never
                        // matched.
                        if (!StringHelper.isEmpty(data) && data.toLowerCase().contains(constraint.toString())) {
                            filteredArrList.add(mOriginalValues.get(i));
                        }
                    }
                    results.count = filteredArrList.size();
                    results.values = filteredArrList;
                }
                return results;
            }
        };
    }

    @Override
    public ClientsPricesAdapter.OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_clients_prices, parent, false);
        return createViewHolder(view);
    }

    private ClientsPricesAdapter.OrderViewHolder createViewHolder(View view) {
        final ClientsPricesAdapter.OrderViewHolder orderVH = new ClientsPricesAdapter.OrderViewHolder(view);
        orderVH.setIsRecyclable(false);
        return orderVH;
    }

    @Override
    public void onBindViewHolder(final ClientsPricesAdapter.OrderViewHolder clientsPrices, final int position) {
        // A null entry returns early and leaves the row's layout texts in place.
        final ClientesPrecios clientesPrecios = mClientPricesLst.get(position);
        if (clientesPrecios == null || clientsPrices == null) return;

        clientsPrices.txtClienteNombre.setText(StringHelper.getValue(clientesPrecios.getNombre()));
        clientsPrices.txtCantidad.setText((StringHelper.getValue(clientesPrecios.getPrecios())));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        if (mClientPricesLst == null) {
            return 0;
        }
        return mClientPricesLst.size();
    }

    public ClientesPrecios getItem(int position) {
        return mClientPricesLst.get(position);
    }

    @Override
    public int getItemViewType(int Position) {
        return Position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    public interface IClientPricesCallBack {
        void callbackCall(ClientesPrecios clienteSelected, View view);
    }
}
