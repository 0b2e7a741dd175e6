/*
 * Shows a client's account movements as cards in a fast-scroll list, and narrows them by order id
 * through a Filter. The constructor points the working, original and displayed lists at the same
 * list object. performFiltering searches the original list. publishResults swaps in the working
 * list that binding, counting and section names read, reports the new size to the hosting activity
 * and redraws. A tap on a row's ripple stores that row's movement and forwards it, with the tapped
 * view, to mCallBack.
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
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.norlezo.ventas.R;
import com.norlezo.ventas.activities.ClienteMovimientoActivity;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.ClienteMovimiento;

import java.util.ArrayList;
import java.util.List;

public class ClienteMovimientoAdapter extends RecyclerView.Adapter<ClienteMovimientoAdapter.CashViewHolder> implements Filterable, FastScrollRecyclerView.SectionedAdapter{

    private Activity mContext;
    /**
     * Working list read by onBindViewHolder, getItemCount, getSectionName and getItem.
     * publishResults replaces it, so positions refer to the rows currently shown after a filter.
     */
    private List<ClienteMovimiento> mMovementList;
    private List<ClienteMovimiento> mOriginalValues; // Original Values
    private List<ClienteMovimiento> mDisplayedValues;
    /**
     * Movement of the last tapped row. onClick sets it just before onEvent hands it to the
     * callback.
     */
    private ClienteMovimiento mSelectedMovement;

    public interface IClientMovementCallBack {
        void callbackCall(ClienteMovimiento object, View caller);
    }

    /**
     * The host must assign this before any row is tapped, because onEvent calls it without a null
     * check.
     */
    public IClientMovementCallBack mCallBack;

    void onEvent(View caller) {
        mCallBack.callbackCall(mSelectedMovement, caller);
    }


    /**
     * All three list fields start as the same object. Before any filter runs, the unfiltered list
     * is both what is shown and what filtering searches.
     */
    public ClienteMovimientoAdapter(List<ClienteMovimiento> movementList, Activity context) {
        mMovementList = movementList;
        mOriginalValues = mMovementList;
        mDisplayedValues = movementList;
        mContext = context;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                mDisplayedValues = (ArrayList<ClienteMovimiento>) results.values; // has the filtered values
                // Binding and counting read mMovementList, so it must follow the filtered result.
                // mOriginalValues is left untouched, so a later, wider query still searches every
                // movement. The next call casts the context, so this adapter only works inside a
                // ClienteMovimientoActivity.
                mMovementList = mDisplayedValues;

                ((ClienteMovimientoActivity)mContext).updateInfo(mMovementList.size());

                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                ArrayList<ClienteMovimiento> FilteredArrList = new ArrayList<ClienteMovimiento>();

                // The original list is captured once and reused by every later filter pass.
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<ClienteMovimiento>(mDisplayedValues); // saves the original data in mOriginalValues
                }

                /********
                 *
                 *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
                 *  else does the Filtering and returns FilteredArrList(Filtered)
                 *
                 ********/
                if (constraint == null || constraint.length() == 0) {
                    // set the Original result to return
                    results.count = mOriginalValues.size();
                    results.values = mOriginalValues;
                } else {
                    // Matching is case-insensitive because both the query and each order id are
                    // lowercased. For example, the query "AB12" becomes "ab12" and matches the
                    // order id "xab123".
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        String data = mOriginalValues.get(i).getPedido_id();
                        // Movements with no order id never match a non-empty query.
                        if(!StringHelper.isEmpty(data)){
                            if (data.toLowerCase().contains(constraint.toString())) {
                                FilteredArrList.add(mOriginalValues.get(i));
                            }
                        }

                    }
                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
        return filter;
    }

    @Override
    public ClienteMovimientoAdapter.CashViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_client_movement, parent, false);
        // Goes through createViewHolder so that every holder is marked non-recyclable.
        return this.createViewHolder(view);
    }

    private ClienteMovimientoAdapter.CashViewHolder createViewHolder(View view) {
        ClienteMovimientoAdapter.CashViewHolder viewHolder = new ClienteMovimientoAdapter.CashViewHolder(view);
        // Together with one view type per position, this keeps each holder bound to a single
        // movement instead of being reused for another row.
        viewHolder.setIsRecyclable(false);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ClienteMovimientoAdapter.CashViewHolder holder, int position) {
        ClienteMovimiento movement = mMovementList.get(position);
        if (movement != null && holder != null) {
            holder.txtFecha.setText(movement.getFecha());
            holder.txtMontoArs.setText(StringHelper.formatAmount(movement.getMonto_ars()));

            holder.txtPedidoNro.setText(movement.getPedido_id());
            holder.txtDetalleOperacion.setText(movement.getDescripcion());


        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    @Override
    public int getItemCount() {

        // A null working list shows as empty instead of failing.
        if (mMovementList == null) {
            return 0;
        } else {
            return mMovementList.size();
        }
    }

    @Override
    public String getSectionName(int position) {
        // Text for the fast-scroll bubble. It is the order id of the row at the scroll position,
        // taken from the filtered list.
        return mMovementList.get(position).getPedido_id();
    }

    public ClienteMovimiento getItem(int position) {
        return mMovementList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so RecyclerView does not pool
        // holders across rows.
        return position;
    }


    /**
     * Holds the views of one movement card. Only txtFecha, txtMontoArs, txtDetalleOperacion and
     * txtPedidoNro are looked up, and only the ripple reacts to taps.
     */
    public class CashViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        CardView cardMovement;
        TextView txtFecha, txtMontoArs;
        TextView txtMontoUsd, txtMoneda, txtMontoCotizacion;
        TextView txtPedidoNro, txtDetalleOperacion;

        MaterialRippleLayout ripple;


        CashViewHolder(View itemView) {
            super(itemView);
            cardMovement = (CardView) itemView.findViewById(R.id.cardMovement);
            txtFecha = (TextView) itemView.findViewById(R.id.txtFecha);
            txtMontoArs = (TextView) itemView.findViewById(R.id.txtMontoArs);
            txtDetalleOperacion = (TextView) itemView.findViewById(R.id.txtDetalleOperacion);
            txtPedidoNro = (TextView) itemView.findViewById(R.id.txtPedidoNro);

            ripple = (MaterialRippleLayout) itemView.findViewById(R.id.rippleMovement);
            ripple.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // The adapter position indexes mMovementList, which is the filtered list, so the
            // clicked row matches what is shown.
            int itemSelected = this.getAdapterPosition();
            // A row that is being removed or not yet laid out reports NO_POSITION. Without this
            // return, getItem(-1) would throw.
            if (itemSelected == RecyclerView.NO_POSITION) {
                return;
            }
            mSelectedMovement = getItem(itemSelected);

            ClienteMovimientoAdapter.this.onEvent(view);
        }

    }
}
