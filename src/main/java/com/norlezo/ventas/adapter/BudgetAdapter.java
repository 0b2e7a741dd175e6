/*
 * Feeds a swipeable RecyclerView of budgets (Presupuesto) and narrows it either by free text,
 * through getFilter, or by seller name, through filter. Three lists are kept: mOriginalValues is
 * the full set that both kinds of filtering start from, mDisplayedValues holds the latest narrowed
 * result, and mBudgetLst is the one that binding, counting and clicks actually read. After each
 * change the adapter calls the hosting PresupuestosActivity to show the item count and to switch
 * between the list and the empty view, so the Activity passed in must be that class. A tap on a
 * row stores the budget and hands it to mCallBack.
 */
package com.norlezo.ventas.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.norlezo.ventas.R;
import com.norlezo.ventas.activities.PresupuestosActivity;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.Presupuesto;

import java.util.ArrayList;
import java.util.List;

public class BudgetAdapter extends RecyclerSwipeAdapter<BudgetAdapter.BudgetViewHolder> implements Filterable {

    /**
     * Receives the tapped budget and its view; it must be set before any row is tapped, because
     * onEvent calls it without a null check.
     */
    public IBudgetCallBack mCallBack;
    /**
     * Budget of the last tapped row, set by the holder's onClick just before onEvent reads it.
     */
    private Presupuesto mSelectedBudget;
    /**
     * List that getItemCount, onBindViewHolder and getItem read; filtering replaces this reference
     * rather than editing the list.
     */
    private List<Presupuesto> mBudgetLst;
    private Activity mContext;
    private ArrayList<Presupuesto> mDisplayedValues;
    /**
     * Unfiltered set that both getFilter and filter start from, so a new filter never narrows the
     * result of an earlier one.
     */
    private ArrayList<Presupuesto> mOriginalValues;

    /**
     * Looks up every row view once and listens for taps on the ripple layer only, not on the whole
     * card.
     */
    public class BudgetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SwipeLayout swipeLayout;
        CardView cardOrder;
        TextView txtTipoPrecio;
        TextView txtClienteNombre;
        TextView txtId;
        TextView txtFecha;
        TextView txtMoneda;
        TextView txtTotal;
        TextView txtColorState;
        TextView txtTipoVenta;

        MaterialRippleLayout ripple;
        Button btnConfirm;

        BudgetViewHolder(View view) {
            super(view);

            swipeLayout = view.findViewById(R.id.swipe);
            cardOrder = view.findViewById(R.id.cardBudget);
            txtTipoPrecio = view.findViewById(R.id.txtTipoPrecio);
            txtClienteNombre = view.findViewById(R.id.txtClienteNombre);
            txtId = view.findViewById(R.id.txtId);
            txtFecha = view.findViewById(R.id.txtFecha);
            txtMoneda = view.findViewById(R.id.txtMoneda);
            txtTotal = view.findViewById(R.id.txtTotal);
            txtColorState = view.findViewById(R.id.colorStateIndicator);
            txtTipoVenta = view.findViewById(R.id.txtTipoVenta);
            ripple = view.findViewById(R.id.rippleBudget);
            ripple.setOnClickListener(this);
            btnConfirm = view.findViewById(R.id.btnConfirm);

        }

        @Override
        public void onClick(View view) {
            // Position as laid out now, so it indexes mBudgetLst after a filter; mSelectedBudget
            // must be set before onEvent passes it on.
            int position = getLayoutPosition();
            mSelectedBudget = getItem(position);
            onEvent(view);
        }
    }

    /**
     * Keeps the caller's list itself as mBudgetLst but copies it into the displayed and original
     * lists, so filtering works on a snapshot taken here.
     */
    public BudgetAdapter(List<Presupuesto> budget_lst, Activity context) {
        this.mBudgetLst = budget_lst;
        this.mContext = context;
        this.mDisplayedValues = new ArrayList<>(budget_lst);
        this.mOriginalValues = new ArrayList<>(budget_lst);
    }

    public interface IBudgetCallBack {
        void callbackCall(Presupuesto objeto, View v);
    }

    void onEvent(View v) {
        mCallBack.callbackCall(mSelectedBudget, v);
    }


    /**
     * Reports the size of the bound list to the Activity; a null list reports nothing.
     */
    private void refreshShowItemsCount() {
        if (mBudgetLst != null) {
            int _totalItems = mBudgetLst.size();
            ((PresupuestosActivity) mContext).showTotalItemsInfo(_totalItems);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          Filter.FilterResults results) {
                // Runs on the main thread with what performFiltering returned; the result becomes
                // the bound list, then the empty view, the count and the rows are refreshed in
                // that order.
                mDisplayedValues = (ArrayList<Presupuesto>) results.values;
                mBudgetLst = mDisplayedValues;
                checkEmptyList();

                //Actualiza el campo con el total
                refreshShowItemsCount();
                notifyDataSetChanged();
            }

            @SuppressWarnings("unchecked")
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                Filter.FilterResults results = new Filter.FilterResults();
                ArrayList<Presupuesto> filteredArrayPresupuestos = new ArrayList<>();
                // Rebuilds the full set from the displayed one if it was never set.
                if (mOriginalValues == null)
                    mOriginalValues = new ArrayList<>(mDisplayedValues);

                if (constraint == null || constraint.length() == 0) {
                    results.count = mOriginalValues.size();
                    results.values = mOriginalValues;
                } else {

                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        String _description = mOriginalValues.get(i)
                                .getCliente();
                        String _code = String.valueOf(mOriginalValues.get(i)
                                .getId());

                        if ((!StringHelper.isEmpty(_description)
                                && _description.toLowerCase().contains(
                                constraint.toString()))
                                || (!StringHelper.isEmpty(_code)
                                && _code.toLowerCase().contains(
                                constraint.toString()))) {
                            filteredArrayPresupuestos.add(mOriginalValues.get(i));
                        }
                    }

                    // A search that leaves exactly one budget hands that budget to showDetails.
                    if (filteredArrayPresupuestos.size() == 1) {
                        showDetails(filteredArrayPresupuestos.get(0));
                    }

                    results.count = filteredArrayPresupuestos.size();
                    results.values = filteredArrayPresupuestos;
                }

                return results;
            }
        };
    }

    private void showDetails(Presupuesto presupuesto) {
    }

    @Override
    public BudgetAdapter.BudgetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_budget, parent, false);
        return createViewHolder(view);
    }

    private BudgetAdapter.BudgetViewHolder createViewHolder(View view) {
        BudgetAdapter.BudgetViewHolder holder = new BudgetViewHolder(view);
        // Rows are never recycled, and getItemViewType gives each position its own type, so each
        // position gets a holder of its own.
        holder.setIsRecyclable(false);
        return holder;
    }

    public void filter(String vendedor, String estado_presupuesto) {
        List<Presupuesto> _fullPresupuestoList = mOriginalValues;

        if ("TODOS".compareTo(vendedor) == 0 && "TODOS".compareTo(estado_presupuesto) == 0) {
            mBudgetLst = _fullPresupuestoList;
            checkEmptyList();

            //Actualiza el campo con el total
            refreshShowItemsCount();
            notifyDataSetChanged();
            return;
        }

        // Fresh copy, so removing entries below leaves mOriginalValues intact.
        mDisplayedValues = new ArrayList<Presupuesto>(mOriginalValues);

        for (Presupuesto presupuesto : _fullPresupuestoList) {

            if ("TODOS".compareTo(vendedor) != 0
                    && StringHelper.getValue(presupuesto.getVendedor_nombre())
                    .compareTo(vendedor) != 0) {
                mDisplayedValues.remove(presupuesto);
            }
        }

        mBudgetLst = mDisplayedValues;

        //Actualiza el campo con el total
        refreshShowItemsCount();
        checkEmptyList();
        notifyDataSetChanged();

    }

    /**
     * Exactly one of the two Activity calls runs: a null or empty list shows the no-budgets view,
     * any other shows the list.
     */
    private void checkEmptyList() {
        if (mBudgetLst == null || mBudgetLst.size() == 0) {
            ((PresupuestosActivity) mContext).showNoBudgets();
        }

        if (mBudgetLst != null && mBudgetLst.size() > 0) {
            ((PresupuestosActivity) mContext).showBudgets();
        }
    }

    @Override
    public void onBindViewHolder(BudgetAdapter.BudgetViewHolder holder, int position) {
        // Reads mBudgetLst, the current filtered list, so position must index that list.
        Presupuesto presupuesto = mBudgetLst.get(position);

        if (presupuesto == null || holder == null)
            return;

        //Muestra etiqueta de cliente
        String clientName = presupuesto.getCliente();

        if (!StringHelper.isEmpty(clientName)) {
            // The name is trimmed and uppercased only when present; an empty name is shown as it
            // is.
            clientName = clientName.trim().toUpperCase();
        }

        holder.txtClienteNombre.setText(clientName);

        //Muestra el tipo de precio aplicado
        holder.txtTipoPrecio.setText(StringHelper.getValue(presupuesto.getTipo_precio()));

        //Mostrar el color correspondiente
        ((PresupuestosActivity) mContext).setTextColor(holder.txtTipoPrecio,
                "KEY_ACCOUNT_TYPE");

        //Muestra el numero de presupuesto
        holder.txtId.setText(presupuesto.getId()+"");

        //Muestra la moneda
        holder.txtMoneda.setText("USD ");

        //Muestra el monto total
        holder.txtTotal.setText(StringHelper.formatAmount(presupuesto.getPrecio_total_usd()));

        //Muestra el tipo de venta
        if (!StringHelper.isEmpty(presupuesto.getTipo_venta())) {
            // First letter uppercased and the rest kept, e.g. "contado" becomes "Contado".
            holder.txtTipoVenta.setText(presupuesto.getTipo_venta().substring(0, 1).toUpperCase()
                                    + presupuesto.getTipo_venta().substring(1));
        }


        // Exact text comparison: only a total string of "0.00" hides the indicator, while "0" or
        // "0.0" would get the semaphore color. The total must be non-null.
        if (presupuesto.getPrecio_total_usd().compareTo("0.00")==0) {
            holder.txtColorState.setVisibility(View.INVISIBLE);
        }else {
            // Tints the product_state drawable with the budget's semaphore value.
            ResourcesHelper.changeDrawableColor(holder.txtColorState, R.drawable.product_state,
                    presupuesto.getSemaforo());
        }

        //Muestra la fecha
        String dateStringFormat = presupuesto.getFecha();

        holder.txtFecha.setText(StringHelper.formatDate(dateStringFormat));


    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Replaces all three lists with copies of the new data, so any text or seller filter is
     * dropped; the empty view and the count are not refreshed here.
     */
    public void update(List<Presupuesto> data_budget) {
        mBudgetLst = new ArrayList<>(data_budget);
        mDisplayedValues = new ArrayList<>(data_budget);
        mOriginalValues = new ArrayList<>(data_budget);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (mBudgetLst == null)
            return 0;
        return mBudgetLst.size();
    }

    public Presupuesto getItem(int position) {
        return mBudgetLst.get(position);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Same id for every row: the SwipeLayout in item_budget that the swipe library controls.
        return R.id.swipe;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row a distinct view type, so no holder is shared
        // between positions.
        return position;
    }
}
