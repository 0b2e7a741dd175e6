/*
 * Lists orders with pending payments in swipeable rows. The user can narrow them by a text search
 * through getFilter, or by seller and delivery type through filter. mOriginalValues holds every
 * order, mDisplayedValues the last filtered copy, and mOrderList the rows that are bound and
 * counted. Each filter path reassigns mOrderList, reports through checkEmptyList whether anything
 * is left and through refreshShowItemsCount how many rows remain, then notifies the RecyclerView.
 * The host has to be a PedidosActivity or an EntregasActivity, because mContext is cast to them. A
 * tap on a row hands its order to mCallBack.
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
import com.norlezo.ventas.activities.BaseActivity;
import com.norlezo.ventas.activities.EntregasActivity;
import com.norlezo.ventas.activities.PedidosActivity;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.Pedido;

import java.util.ArrayList;
import java.util.List;

public class PendingPaymentAdapter extends RecyclerSwipeAdapter<PendingPaymentAdapter.OrderViewHolder> implements Filterable {

    private Pedido mSelectedOrder;
    /**
     * True only when the host is a PedidosActivity; checkEmptyList treats every other host as an
     * EntregasActivity.
     */
    private boolean isOrder;
    private List<Pedido> mOrderList;
    private ArrayList<Pedido> mDisplayedValues, mOriginalValues;
    private Activity mContext;

    public IOrderCallBack mCallBack;

    void onEvent(View view) {
        mCallBack.callbackCall(mSelectedOrder, view);
    }

    public interface IOrderCallBack{
        public void callbackCall(Pedido obj, View view);
    }

    /**
     * Constructor
     * @param orderList
     * @param context
     */
    public PendingPaymentAdapter(List<Pedido> orderList, Activity context) {
        // mOrderList starts as the caller's own list, while the other two are copies, so filtering
        // never changes the caller's list.
        mOrderList = orderList;
        mContext = context;
        mDisplayedValues = new ArrayList<Pedido>(orderList);
        mOriginalValues = new ArrayList<Pedido>(orderList);

        isOrder = mContext instanceof PedidosActivity;
    }

    /**
     * Send the number of shown items
     * to the parent activity
     */
    private void refreshShowItemsCount() {
        // Only PedidosActivity and EntregasActivity hosts receive the row count. A null bound list
        // reports nothing.
        if(mOrderList != null) {
            if (mContext instanceof PedidosActivity) {
                ((PedidosActivity) mContext).showTotalItemsInfo(mOrderList.size());
            }
            if (mContext instanceof EntregasActivity) {
                ((EntregasActivity) mContext).showTotalItemsInfo(mOrderList.size());
            }
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // results.values is either the new filtered list or, for an empty search,
                // mOriginalValues itself. In the second case the displayed, original and bound
                // lists are one object until filter or update replaces them.
                mDisplayedValues = (ArrayList<Pedido>) results.values;
                mOrderList = mDisplayedValues;
                checkEmptyList();
                refreshShowItemsCount();
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<Pedido> FilteredArrList = new ArrayList<Pedido>();

                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<Pedido>(mDisplayedValues); // saves the original data in mOriginalValues
                }

                if (constraint == null || constraint.length() == 0) {
                    // set the Original result to return
                    results.count = mOriginalValues.size();
                    results.values = mOriginalValues;
                } else {
                    // The query is lowercased once, so every comparison below ignores case. For
                    // example, "ana" matches a client "ANA SRL", and "12" matches order id 1203
                    // through its decimal text.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        String data = mOriginalValues.get(i).getCliente();
                        String data2 = String.valueOf(mOriginalValues.get(i).getId());

                        // compare per name and id
                        if ((!StringHelper.isEmpty(data) && data.toLowerCase().contains(constraint.toString())) ||
                            (!StringHelper.isEmpty(data2) && data2.toLowerCase().contains(constraint.toString()))) {

                            FilteredArrList.add(mOriginalValues.get(i));
                        }
                    }
                    // When exactly one order matches, the host opens its details at once, as well
                    // as showing it as the only row.
                    if(FilteredArrList.size() == 1){
                        showDetails(FilteredArrList.get(0));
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
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_pending_payment, parent, false);
        return createViewHolder(view);
    }

    /**
     * Create view holder
     *
     * @param view
     * @return
     */
    private OrderViewHolder createViewHolder(View view) {
        OrderViewHolder orderViewHolder = new OrderViewHolder(view);
        // Combined with getItemViewType returning the position, no holder is ever handed to a
        // different row.
        orderViewHolder.setIsRecyclable(false);
        return orderViewHolder;
    }

    /**
     * Filter the orders by seller and delivery type ("TODOS" means no filter)
     * @param currentVendedor
     * @param currentDelivery
     */
    public void filter(String currentVendedor, String currentDelivery) {

        List<Pedido> mFilteredList = mOriginalValues;

        /**
         * No tiene filtros
         */
        if("TODOS".compareTo(currentVendedor) == 0 && "TODOS".compareTo(currentDelivery) == 0){
            // With no filters the bound list is mOriginalValues itself, not a copy.
            mOrderList = mFilteredList;
            checkEmptyList();
            refreshShowItemsCount();
            notifyDataSetChanged();
            return;
        }

        mDisplayedValues = new ArrayList<Pedido>(mOriginalValues);

        for(Pedido pedido : mFilteredList){

            if("TODOS".compareTo(currentVendedor) == 0){
                // NO tiene filtro de vendedor
            }
            else{
                if(StringHelper.getValue(pedido.getVendedor_nombre()).compareTo(currentVendedor) != 0)
                    mDisplayedValues.remove(pedido);
            }

            if("TODOS".compareTo(currentDelivery) == 0){
                // NO tiene filtro
            }
            else{
                if(pedido.getDeliveryType(mContext).compareTo(currentDelivery) != 0)
                    mDisplayedValues.remove(pedido);
            }
        }
        mOrderList = mDisplayedValues;

        refreshShowItemsCount();
        checkEmptyList();
        notifyDataSetChanged();
    }

    /**
     * Show details
     * @param pedido
     */
    private void showDetails(Pedido pedido) {
        ((BaseActivity)mContext).showDetails(pedido, null);
    }

    /**
     * Tell the parent activity whether there are orders to show
     */
    private void checkEmptyList() {
        // Exactly one of showNoOrders or showOrders is called on the host: the first for a null or
        // empty list, the second otherwise.
        if(mOrderList == null || mOrderList.size() == 0){
            if(!isOrder)
                ((EntregasActivity)mContext).showNoOrders();
            if(isOrder)
                ((PedidosActivity)mContext).showNoOrders();
        }
        if(mOrderList != null && mOrderList.size() > 0){
            if(!isOrder)
                ((EntregasActivity)mContext).showOrders();
            if(isOrder)
                ((PedidosActivity)mContext).showOrders();
        }
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        Pedido pedido = mOrderList.get(position);

        // Each part of the client text goes through getValue before it is joined.
        if (pedido != null && holder != null) {
            // nro pedido
            holder.txtPedidoNro.setText("" + String.valueOf(pedido.getId()));

            // cliente
            holder.txtClienteNombre.setText(StringHelper.getValue(pedido.getRazon_social()) + " - " + StringHelper.getValue(pedido.getNombre_corto()));

            // total pedido
            holder.txtTotalPedido.setText(StringHelper.formatAmount(pedido.getPrecio_total_usd()));

            // total pagos pendiente
            holder.txtTotalPagar.setText(StringHelper.formatAmount(pedido.getPagos_pendiente()));

            // vendedor nombre
            holder.txtVendedorNombre.setText(pedido.getVendedor_nombre());

            // moneda
            holder.txtMonedaPagar.setText("USD ");
            // Both amounts above are USD values, so the currency labels are fixed text rather than
            // read from the order.
            holder.txtMonedaPedido.setText("Total USD ");


            String fecha = pedido.getFecha_pedido();
            if(StringHelper.isEmpty(fecha)){
                fecha = pedido.getFecha_pedido();
            }
            holder.txtFechaPedido.setText(StringHelper.formatDate(fecha));
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Update data
     *
     * @param pedidos
     */
    public void update(List<Pedido> pedidos) {
        // Both copies are rebuilt from the new orders, so the next search or filter call works on
        // them.
        mDisplayedValues = new ArrayList<Pedido>(pedidos);
        mOriginalValues = new ArrayList<Pedido>(pedidos);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null bound list counts as zero rows.
        return mOrderList == null ? 0 : mOrderList.size();
    }

    /**
     * Return an object
     * @param position
     * @return
     */
    public Pedido getItem(int position) {
        return mOrderList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so the RecyclerView never gives one row's holder to
        // another.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // The swipe base class looks up this id in each row to find its SwipeLayout; every row
        // uses the same id.
        return R.id.swipe;
    }

    public class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtClienteNombre;
        TextView txtPedidoNro;
        TextView txtFechaPedido;
        TextView txtTotalPagar;
        TextView txtTotalPedido;
        TextView txtVendedorNombre;
        TextView txtMonedaPagar;
        TextView txtMonedaPedido;

        CardView cardOrder;
        SwipeLayout swipeLayout;
        Button buttonReject;
        Button buttonConfirm;

        MaterialRippleLayout ripple;

        /**
         * View holder
         *
         * @param itemView
         */
        OrderViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            cardOrder = (CardView) itemView.findViewById(R.id.cardOrder);
            txtVendedorNombre = (TextView) itemView.findViewById(R.id.txtVendedorNombre);
            txtClienteNombre = (TextView) itemView.findViewById(R.id.txtClienteNombre);
            txtPedidoNro = (TextView) itemView.findViewById(R.id.txtPedidoNro);
            txtFechaPedido = (TextView) itemView.findViewById(R.id.txtFechaPedido);
            txtMonedaPagar = (TextView) itemView.findViewById(R.id.txtMonedaPagar);
            txtTotalPagar = (TextView) itemView.findViewById(R.id.txtTotalPagar);
            txtMonedaPedido = (TextView) itemView.findViewById(R.id.txtMonedaTotalPedido);
            txtTotalPedido = (TextView) itemView.findViewById(R.id.txtTotalPedido);

            buttonReject = (Button) itemView.findViewById(R.id.rejectButton);
            buttonConfirm = (Button) itemView.findViewById(R.id.confirmButton);
            ripple = (MaterialRippleLayout) itemView.findViewById(R.id.rippleOrder);
            // The ripple and the client name both lead to onClick, so either one selects the row.
            ripple.setOnClickListener(this);

            txtClienteNombre.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The order at the row's current layout position in the bound list is stored in
            // mSelectedOrder before onEvent passes it to mCallBack.
            int position = getLayoutPosition();
            mSelectedOrder = getItem(position);
            onEvent(v);
        }
    }

}
