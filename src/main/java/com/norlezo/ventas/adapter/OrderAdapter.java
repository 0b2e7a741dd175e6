/*
 * Shows sales orders or deliveries as swipeable cards in a RecyclerView and narrows them by
 * free-text search or by seller and delivery type. Three lists share the state: mOriginalValues
 * holds the full set, mDisplayedValues the latest filtered copy, and mOrderList is whichever one
 * binding, counting and clicks currently read. Every filter path ends the same way: it updates the
 * host screen's empty or non-empty state, refreshes its item count, then redraws. Tapping a card
 * stores the tapped order in mSelectedOrder before opening the payment or document section or
 * calling the callback. Delivery cards also get swipe and button actions that confirm or reject
 * the delivery through the host screen.
 */
package com.norlezo.ventas.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.norlezo.ventas.R;
import com.norlezo.ventas.activities.BaseActivity;
import com.norlezo.ventas.activities.EntregasActivity;
import com.norlezo.ventas.activities.PedidoDetalleActivity;
import com.norlezo.ventas.activities.PedidosActivity;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.Pedido;

import java.util.ArrayList;
import java.util.List;

import static com.norlezo.ventas.helper.StringHelper.getValue;
import static com.norlezo.ventas.helper.StringHelper.isEmpty;
import static com.norlezo.ventas.helper.StringHelper.shortDate;

public class OrderAdapter extends RecyclerSwipeAdapter<OrderAdapter.OrderViewHolder> implements Filterable {

    /**
     * Sentinel for filter(): a seller or delivery type equal to this value adds no restriction on
     * that field.
     */
    private static final String ALL = "TODOS";

    /**
     * The list that getItemCount, onBindViewHolder, getItem and the swipe handlers read from. It
     * points at either the full list or a filtered one.
     */
    private List<Pedido> mOrderList;
    private Activity mContext;
    /**
     * Receives every click on a card except the card and document indicators. It must be set
     * before any such click, because onEvent calls it without a null check.
     */
    public IOrderCallBack mCallBack;
    /**
     * Set in OrderViewHolder.onClick just before goToPayments, goToDocuments or onEvent run, and
     * read by those methods.
     */
    private Pedido mSelectedOrder;
    /**
     * Photo count of the row being bound. onBindViewHolder sets it just before setIconIndicators
     * reads it.
     */
    private int mFotosPedido;
    private ArrayList<Pedido> mDisplayedValues;
    private ArrayList<Pedido> mOriginalValues;
    /**
     * Chosen once from the host type: true for PedidosActivity (order cards), false otherwise
     * (delivery cards with swipe actions).
     */
    private boolean isOrder;

    /**
     * mOrderList starts as the caller's list itself, while the displayed and original lists are
     * new ArrayList copies. A later update() replaces all three.
     */
    public OrderAdapter(List<Pedido> data, Activity mContext) {
        this.mOrderList = data;
        this.mContext = mContext;
        mDisplayedValues = new ArrayList<>(data);
        mOriginalValues = new ArrayList<>(data);
        isOrder = this.mContext instanceof PedidosActivity;
    }

    /**
     * Tells the host screen how many rows are now shown. Hosts other than PedidosActivity and
     * EntregasActivity are skipped through the instanceof checks.
     */
    private void refreshShowItemsCount() {
        if (mOrderList != null) {
            if (mContext instanceof PedidosActivity)
                ((PedidosActivity) mContext).showTotalItemsInfo(mOrderList.size());
            if (mContext instanceof EntregasActivity)
                ((EntregasActivity) mContext).showTotalItemsInfo(mOrderList.size());
        }
    }

    @Override
    public Filter getFilter() {

        // The filter searches mOriginalValues on every call, so a new query always starts from the
        // full set instead of narrowing the previous result.
        return new Filter() {
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread: the result becomes the bound list, then the empty-state
                // and count refresh run before the redraw.
                mDisplayedValues = (ArrayList<Pedido>) results.values;
                mOrderList = mDisplayedValues;
                checkEmptyList();
                refreshShowItemsCount();
                notifyDataSetChanged();
            }

            // Runs off the UI thread. An empty or null constraint returns the full original list
            // itself, not a copy.
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<Pedido> filterResultsData = new ArrayList<>();
                // Rebuilds the original set from the displayed list if it was ever cleared.
                if (mOriginalValues == null){
                    mOriginalValues = new ArrayList<>(mDisplayedValues);
                }
                if (constraint == null || constraint.length() == 0) {
                    results.count = mOriginalValues.size();
                    results.values = mOriginalValues;
                } else {
                    // Matching ignores case: both the query and the fields are lower-cased, and a
                    // substring match on either the client name or the order id is enough. For
                    // example, "12" keeps an order with id 4123 and also a client named "Lote 12".
                    constraint = constraint.toString().toLowerCase();

                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        String clienteNombre = mOriginalValues.get(i).getCliente();
                        String pedidoId = String.valueOf(mOriginalValues.get(i).getId());
                        if ((!isEmpty(clienteNombre) && clienteNombre.toLowerCase().contains(constraint.toString()))
                                ||
                                (!isEmpty(pedidoId) && pedidoId.toLowerCase().contains(constraint.toString()))) {
                            filterResultsData.add(mOriginalValues.get(i));
                        }
                    }

                    // If exactly one order matches, its details open at once. This has to go
                    // through runOnUiThread because this method runs on a worker thread.
                    if (filterResultsData.size()==1) {
                        final Pedido singleMatch = filterResultsData.get(0);
                        mContext.runOnUiThread(() -> showDetails(singleMatch));
                    }

                    results.count = filterResultsData.size();
                    results.values = filterResultsData;

                }
                return results;
            }
        };
    }

    /**
     * Passes the order stored by the last onClick and the tapped view to the external callback.
     */
    void onEvent(View v) {
        mCallBack.callbackCall(mSelectedOrder, v);
    }

    private void goToPayments() {
        goToDetailSection("KEY_ACTION_PAYMENT");
    }

    private void goToDocuments() {
        goToDetailSection("KEY_ACTION_DOCUMENT");
    }

    /**
     * Opens the order detail screen. The section key and the selected order, as a Parcelable, are
     * put in one Bundle.
     */
    private void goToDetailSection(String type) {
        Intent detailIntent = new Intent(mContext, PedidoDetalleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("KEY_PEDIDO_ACTION", type);
        bundle.putParcelable("KEY_PEDIDO_ID", mSelectedOrder);
        detailIntent.putExtras(bundle);
        mContext.startActivity(detailIntent);
    }

    @Override
    public OrderAdapter.OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // item_order is inflated first and replaced with item_delivery when the host is not
        // PedidosActivity, so delivery rows use their own layout.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_order, parent, false);
        if (!isOrder)
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_delivery, parent, false);
        return createViewHolder(v);
    }

    private OrderAdapter.OrderViewHolder createViewHolder(View v) {
        OrderAdapter.OrderViewHolder orderViewHolder =
                new OrderAdapter.OrderViewHolder(v);
        // Holders are never recycled. Each holder is bound once and stays with its position.
        orderViewHolder.setIsRecyclable(false);

        return orderViewHolder;
    }

    /**
     * Filters by seller name and delivery type, which must both be non-null because they are
     * compared with compareTo. Both equal to ALL restores the full list without copying it.
     */
    public void filter(String vendedor, String tipoEntrega) {
        final List<Pedido> originalList = mOriginalValues;

        if ((ALL.compareTo(vendedor)==0
                && ALL.compareTo(tipoEntrega)==0)){
            mOrderList = originalList;
            checkEmptyList();
            refreshShowItemsCount();
            notifyDataSetChanged();
            return;
        }

            // Starts from a full copy and removes every order that fails either active criterion.
            // For example, with ALL as seller and a type T, only orders whose
            // getDeliveryType(mContext) equals T remain.
            mDisplayedValues = new ArrayList<>(mOriginalValues);

            for (Pedido pedido : originalList) {
                // A null seller name goes through getValue before comparing, and compareTo demands
                // an exact, case-sensitive match.
                if (ALL.compareTo(vendedor)!=0 && StringHelper.getValue(pedido.getVendedor_nombre()).compareTo(vendedor)!=0)
                    mDisplayedValues.remove(pedido);

                if (ALL.compareTo(tipoEntrega)!=0 && pedido.getDeliveryType(mContext).compareTo(tipoEntrega)!=0)
                    mDisplayedValues.remove(pedido);
            }
            mOrderList = mDisplayedValues;
        refreshShowItemsCount();
        checkEmptyList();
        notifyDataSetChanged();
    }

    /**
     * Opens the detail view through the host, which must be a BaseActivity.
     */
    private void showDetails(Pedido pedido) {
        // No flag is passed on for a detail opened from the filter.
        ((BaseActivity)mContext).showDetails(pedido, (String) null);
    }

    /**
     * Switches the host between its no-orders view and its list view. The cast follows isOrder, so
     * a host whose isOrder is false must be an EntregasActivity.
     */
    private void checkEmptyList() {
        if (mOrderList == null || mOrderList.size() == 0) {
            if (!isOrder) {
                ((EntregasActivity) mContext).showNoOrders();
            }
            if (isOrder) {
                ((PedidosActivity) mContext).showNoOrders();
            }
        }

        if (mOrderList != null && mOrderList.size() > 0) {
            if (!isOrder) {
                ((EntregasActivity) mContext).showOrders();
            }
            if (isOrder) {
                ((PedidosActivity) mContext).showOrders();
            }
        }
    }

    /**
     * Binds one card. Client, price type, seller, id, dates and totals are filled in first, then
     * the warning colours and small indicators, then the delivery swipe actions, and last the
     * status icons.
     */
    @Override
    public void onBindViewHolder(final OrderAdapter.OrderViewHolder viewHolder, int position) {
        Pedido data = mOrderList.get(position);

        if (data != null && viewHolder != null) {

            viewHolder.txtClienteNombre.setText(getValue(data.getRazon_social()));

            // A client marked as uncollectable gets a red name and has all six indicator icons
            // disabled, where they exist in the layout.
            if (data.getCliente_incobrable()==1){
                viewHolder.txtClienteNombre.setTextColor(mContext.getResources().getColor(R.color.red));
                if (viewHolder.imgCheckIndicator!=null) viewHolder.imgCheckIndicator.setEnabled(false);
                if (viewHolder.imgPrintIndicator!=null) viewHolder.imgPrintIndicator.setEnabled(false);
                if (viewHolder.imgBarcodeIndicator!=null) viewHolder.imgBarcodeIndicator.setEnabled(false);
                if (viewHolder.imgTruckIndicator!=null) viewHolder.imgTruckIndicator.setEnabled(false);
                if (viewHolder.imgCardIndicator!=null) viewHolder.imgCardIndicator.setEnabled(false);
                if (viewHolder.imgDocumentIndicator!=null) viewHolder.imgDocumentIndicator.setEnabled(false);
            }

            viewHolder.txtTipoPrecio.setText(getValue(data.getTipo_precio()));
            String deliveryType = data.getDeliveryType(mContext);
            viewHolder.txtTipoEntrega.setText(deliveryType);
            ((BaseActivity) mContext).setTextColor(viewHolder.txtTipoPrecio, "KEY_ACCOUNT_TYPE");
            // getVendedor is preferred and getVendedor_nombre used as a fallback. The name is
            // upper-cased before capitalizeFully so that the result has one case pattern.
            String vendedorNombre = data.getVendedor();
            if (isEmpty(vendedorNombre))
                vendedorNombre = data.getVendedor_nombre();
            if (!isEmpty(vendedorNombre))
                vendedorNombre = vendedorNombre.toUpperCase();
            viewHolder.txtVendedorNombre.setText(StringHelper.capitalizeFully(vendedorNombre));
            viewHolder.txtPedidoNro.setText("" + data.getId());
            viewHolder.txtMoneda.setText("USD ");
            viewHolder.txtTotal.setText(StringHelper.formatAmount(data.getTotal_usd()));

            //Estado del pedido

            try {
                // A negative total or a failed order turns the amount red and hides the status
                // dot. Otherwise the dot is tinted with the order's semaforo colour. If the total
                // cannot be parsed as a double, Double.valueOf throws and the catch skips this
                // whole block.
                if (Double.valueOf(data.getTotal_usd()) < 0 || data.isFailure()) {
                    viewHolder.txtMoneda.setTextColor(mContext.getResources().getColor(R.color.red));
                    viewHolder.txtTotal.setTextColor(mContext.getResources().getColor(R.color.red));
                    viewHolder.txtColorState.setVisibility(View.INVISIBLE);
                }else {
                    ResourcesHelper.changeDrawableColor(viewHolder.txtColorState, R.drawable.product_state, data.getSemaforo());
                }

                // A failed order also removes the dot from the layout entirely with GONE and turns
                // the client name and delivery type red.
                if (data.isFailure()) {
                    viewHolder.txtColorState.setVisibility(View.GONE);
                    viewHolder.txtClienteNombre.setTextColor(mContext.getResources().getColor(R.color.red));
                    viewHolder.txtTipoEntrega.setTextColor(mContext.getResources().getColor(R.color.red));

                }
            } catch (Exception e) {

            }

            // getFecha is preferred, and getFecha_pedido is used when it is empty.
            String fecha = data.getFecha();
            if (isEmpty(fecha)) {
                fecha = data.getFecha_pedido();
            }

            viewHolder.txtFecha.setText(shortDate(fecha));

            // With no confirmation date the placeholder "N/C" is shown.
            if (!StringHelper.isEmpty(data.getFecha_dolar()))
                viewHolder.txtFechaConfirmado.setText(shortDate(data.getFecha_dolar()));
            else
                viewHolder.txtFechaConfirmado.setText("N/C");
            // The all-zero date "0000-00-00" is shown as "N/E". An empty delivery date leaves the
            // field untouched.
            if (!StringHelper.isEmpty(data.getFecha_entregado())){
                if (data.getFecha_entregado().compareTo("0000-00-00")==0)
                    viewHolder.txtFechaEntregado.setText("N/E");
                else
                    viewHolder.txtFechaEntregado.setText(shortDate(data.getFecha_entregado()));
            }

            //Indicadores
            if (data.getMuestras().compareTo("1") == 0)
                viewHolder.imgMuestras.setVisibility(View.VISIBLE);
            // Each product-group icon is only made visible, when its flag is exactly "1".
            // getDevolucion is compared through "1".equals, so a null value there just leaves the
            // icon hidden.
            if (data.getVerticales().compareTo("1") == 0)
                viewHolder.imgVerticales.setVisibility(View.VISIBLE);
            if (data.getHerrajes().compareTo("1") == 0)
                viewHolder.imgHerrajes.setVisibility(View.VISIBLE);
            if (data.getTelas().compareTo("1") == 0)
                viewHolder.imgTelas.setVisibility(View.VISIBLE);
            if ("1".equals(data.getDevolucion()))
                viewHolder.imgDevolucion.setVisibility(View.VISIBLE);


        }

        // Only delivery cards get swipe actions. Swiping right reveals the reject panel and
        // swiping left the confirm panel, and on these rows the total is reformatted with
        // applyAmountUsdFormat.
        if (!isOrder) {
            SwipeLayout swipeLayout;

            swipeLayout = viewHolder.swipeLayout;

            viewHolder.txtTotal.setText(StringHelper.applyAmountUsdFormat(data.getTotal_usd()));
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, viewHolder.swipeLayout.findViewWithTag("bottomReject"));
            swipeLayout.addDrag(SwipeLayout.DragEdge.Left, viewHolder.swipeLayout.findViewWithTag("bottomConfirm"));

            // The button and the icon on each side share the same handler logic, which captures
            // this bind's position and holder.
            viewHolder.buttonConfirm.setOnClickListener(confirmDelivery(position, viewHolder));
            viewHolder.buttonReject.setOnClickListener(rejectDelivery(position, viewHolder));

            viewHolder.ivConfirm.setOnClickListener(confirmDelivery(position, viewHolder));
            viewHolder.ivReject.setOnClickListener(rejectDelivery(position, viewHolder));
        }

        // The field must be set before setIconIndicators, which reads it instead of taking a
        // parameter.
        mFotosPedido = data.getEntrega_fotos();
        setIconIndicators(data, viewHolder);

    }

    /**
     * The later calls overwrite the earlier ones on the same view. The camera icon replaces the
     * truck icon when the order has photos, and the verified background replaces the paid one on
     * the card indicator.
     */
    private void setIconIndicators(Pedido data, OrderAdapter.OrderViewHolder viewHolder) {
        if (isOrder) {
            if (data.getConfirmado() == 1) {
                ResourcesHelper.changeImage(viewHolder.imgCheckIndicator, R.drawable.ic_check_indicator_white, mContext.getResources().getDrawable(R.drawable.check_indicator_background), mContext);
            }
            if (data.getEntregado() == 1) {
                ResourcesHelper.changeImage(viewHolder.imgTruckIndicator, R.drawable.ic_truck_indicator_white, mContext.getResources().getDrawable(R.drawable.truck_indicator_background), mContext);
            }
            boolean tieneFotos = mFotosPedido>0;
            if (tieneFotos) {
                ResourcesHelper.changeImage(viewHolder.imgTruckIndicator, R.drawable.ic_camera_white_big, mContext.getResources().getDrawable(R.drawable.camera_indicator_background), mContext);
            }

            if (data.getFacturado() == 1) {
                ResourcesHelper.changeImage(viewHolder.imgDocumentIndicator, R.drawable.ic_document_indicator_white, mContext.getResources().getDrawable(R.drawable.document_indicator_background), mContext);
            }


        }
        // This runs in both modes: an order that can't be confirmed and isn't confirmed gets a
        // grey, disabled check icon.
        if (data.getPuede_confirmar()==0 && data.getConfirmado()==0) {
            viewHolder.imgCheckIndicator.setEnabled(false);
            ResourcesHelper.changeImage(viewHolder.imgCheckIndicator, R.drawable.ic_no_confirmable, mContext.getResources().getDrawable(R.drawable.check_indicator_background_gray), mContext);
        }
        if (data.getArmado() == 1) {
            ResourcesHelper.changeImage(viewHolder.imgBarcodeIndicator, R.drawable.ic_barcode_indicator_white, mContext.getResources().getDrawable(R.drawable.truck_indicator_background), mContext);
        }

        if (data.getImpreso() == 1) {
            ResourcesHelper.changeImage(viewHolder.imgPrintIndicator, R.drawable.ic_print_indicator_white, mContext.getResources().getDrawable(R.drawable.truck_indicator_background), mContext);
        }

        if (data.getPagado() == 1) {
            ResourcesHelper.changeImage(viewHolder.imgCardIndicator, R.drawable.ic_card_indicator_white, mContext.getResources().getDrawable(R.drawable.card_indicator_background), mContext);
        }

        if (data.getVerificado() == 1) {
            ResourcesHelper.changeImage(viewHolder.imgCardIndicator, R.drawable.ic_card_indicator_white, mContext.getResources().getDrawable(R.drawable.check_indicator_background), mContext);
        }
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    /**
     * Closes all open swipe panels, reports the delivery as "1" to the host, then allows only the
     * right swipe so that the row can still be rejected. The host of the clicked view must be an
     * EntregasActivity.
     */
    private View.OnClickListener confirmDelivery(int position, OrderAdapter.OrderViewHolder viewHolder) {
        return v -> {
            mItemManger.closeAllItems();
            Pedido data = mOrderList.get(position);
            if (data != null) {
                ((EntregasActivity) v.getContext()).updateEntrega("1",data);
                viewHolder.swipeLayout.setLeftSwipeEnabled(false);
                viewHolder.swipeLayout.setRightSwipeEnabled(true);
                viewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, viewHolder.swipeLayout.findViewWithTag("bottomReject"));
            }
        };
    }

    /**
     * The mirror of confirmDelivery: reports "0", then allows only the left swipe so that the row
     * can be confirmed again.
     */
    private View.OnClickListener rejectDelivery(int position, OrderAdapter.OrderViewHolder viewHolder) {

        return v -> {
            mItemManger.closeAllItems();
            Pedido data = mOrderList.get(position);
            if (data != null) {
                ((EntregasActivity) v.getContext()).updateEntrega("0", data);
                viewHolder.swipeLayout.setLeftSwipeEnabled(true);
                viewHolder.swipeLayout.setRightSwipeEnabled(false);
                viewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, viewHolder.swipeLayout.findViewWithTag("bottomConfirm"));
            }
        };

    }

    /**
     * Replaces all three lists with independent copies of the new data and redraws. The
     * empty-state and count refresh are not run here.
     */
    public void update(List<Pedido> data) {
        mOrderList = new ArrayList<>(data);
        mDisplayedValues = new ArrayList<>(data);
        mOriginalValues = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null bound list counts as empty.
        if (mOrderList == null)
            return 0;
        return mOrderList.size();
    }

    public Pedido getItem(int position) {
        return mOrderList.get(position);
    }

    /**
     * Each position reports its own view type, so RecyclerView never reuses a view made for one
     * position at another.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * The swipe library looks up the swipe layout by this id in every row.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    /**
     * Implemented outside the adapter. It receives the order and the tapped view for every click
     * that is not routed to payments or documents.
     */
    public interface IOrderCallBack {
        void callbackCall(Pedido vo, View v);
    }


    /**
     * The view holder for an order row.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        SwipeLayout swipeLayout;
        CardView cardOrder;
        TextView txtTipoPrecio;
        TextView txtVendedorNombre;
        TextView txtClienteNombre;
        TextView txtPedidoNro;
        TextView txtFecha;
        TextView txtMoneda;
        TextView txtTotal;
        TextView txtColorState;
        View state;
        Button buttonReject;
        Button buttonConfirm;
        ImageView ivConfirm;
        ImageView ivReject;
        ImageView imgCheckIndicator;
        ImageView imgPrintIndicator;
        ImageView imgBarcodeIndicator;
        ImageView imgTruckIndicator;
        ImageView imgCardIndicator;
        ImageView imgDocumentIndicator;
        TextView txtTipoEntrega;
        TextView txtFechaConfirmado;
        TextView txtFechaEntregado;
        ImageView infoOrder;
        ImageView imgMuestras;
        ImageView imgTelas;
        ImageView imgHerrajes;
        ImageView imgVerticales;
        ImageView imgDevolucion;
        MaterialRippleLayout ripple;

        /**
         * Every view is looked up in both layouts, so a view missing from the inflated layout
         * stays null. The null checks below cover this for optional views, while ripple is
         * expected in both layouts.
         */
        OrderViewHolder(View itemView) {
            super(itemView);

            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            cardOrder = (CardView) itemView.findViewById(R.id.cardOrder);
            txtTipoPrecio = (TextView) itemView.findViewById(R.id.txtTipoPrecio);
            txtVendedorNombre = (TextView) itemView.findViewById(R.id.txtVendedorNombre);
            txtClienteNombre = (TextView) itemView.findViewById(R.id.txtClienteNombre);
            txtPedidoNro = (TextView) itemView.findViewById(R.id.txtPedidoNro);
            txtFecha = (TextView) itemView.findViewById(R.id.txtFecha);
            txtMoneda = (TextView) itemView.findViewById(R.id.txtMoneda);
            txtTotal = (TextView) itemView.findViewById(R.id.txtTotal);
            txtColorState = (TextView) itemView.findViewById(R.id.colorStateIndicator);
            ivConfirm = (ImageView) itemView.findViewById(R.id.ivConfirm);
            ivReject = (ImageView) itemView.findViewById(R.id.ivReject);
            imgCheckIndicator = (ImageView) itemView.findViewById(R.id.imgCheckIndicator);
            imgPrintIndicator = (ImageView) itemView.findViewById(R.id.imgPrintIndicator);
            imgBarcodeIndicator = (ImageView) itemView.findViewById(R.id.imgBarcodeIndicator);
            imgTruckIndicator = (ImageView) itemView.findViewById(R.id.imgTruckIndicator);
            imgCardIndicator = (ImageView) itemView.findViewById(R.id.imgCardIndicator);
            imgDocumentIndicator = (ImageView) itemView.findViewById(R.id.imgDocumentIndicator);
            buttonReject = (Button) itemView.findViewById(R.id.rejectButton);
            buttonConfirm = (Button) itemView.findViewById(R.id.confirmButton);
            ripple = (MaterialRippleLayout) itemView.findViewById(R.id.rippleOrder);
            txtTipoEntrega = (TextView) itemView.findViewById(R.id.txtTipoEntrega);
            txtFechaConfirmado = (TextView) itemView.findViewById(R.id.txtFechaConfirmado);
            txtFechaEntregado = (TextView) itemView.findViewById(R.id.txtFechaEntregado);
            infoOrder = (ImageView) itemView.findViewById(R.id.infoOrder);
            imgMuestras = (ImageView) itemView.findViewById(R.id.imgMuestras);
            imgTelas = (ImageView) itemView.findViewById(R.id.imgTelas);
            imgHerrajes = (ImageView) itemView.findViewById(R.id.imgHerrajes);
            imgVerticales = (ImageView) itemView.findViewById(R.id.imgVerticales);
            imgDevolucion = (ImageView) itemView.findViewById(R.id.imgDevolucion);



            if (imgCheckIndicator!=null) imgCheckIndicator.setOnClickListener(this);
            if (imgPrintIndicator!=null) imgPrintIndicator.setOnClickListener(this);
            if (imgBarcodeIndicator!=null) imgBarcodeIndicator.setOnClickListener(this);
            if (imgTruckIndicator!=null) imgTruckIndicator.setOnClickListener(this);
            if (imgCardIndicator!=null) imgCardIndicator.setOnClickListener(this);
            if (imgDocumentIndicator!=null) imgDocumentIndicator.setOnClickListener(this);
            if (infoOrder!=null) infoOrder.setOnClickListener(this);
            if (txtTipoPrecio!=null) txtTipoPrecio.setOnClickListener(this);
            if (txtPedidoNro!=null) txtPedidoNro.setOnClickListener(this);
            ripple.setOnClickListener(this);

        }

        /**
         * The order is taken from the current layout position in mOrderList and stored before any
         * routing. The card and document indicators open the detail sections, and every other
         * registered view goes to the external callback.
         */
        @Override
        public void onClick(View v) {
            int position = getLayoutPosition();
            mSelectedOrder = getItem(position);

            switch (v.getId()) {
                case R.id.imgCardIndicator:
                    goToPayments();
                    break;
                case R.id.imgDocumentIndicator:
                    goToDocuments();
                    break;
                default:
                    onEvent(v);
                    break;
            }

        }
    }
}
