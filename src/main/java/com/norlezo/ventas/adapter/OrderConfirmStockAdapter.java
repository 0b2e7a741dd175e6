/*
 * Shows the stock lines of an order being confirmed as swipeable cards, one per StockPedido, and
 * enriches each with the Producto that has the same codigo_unico. From that Producto it takes the
 * amount, the sale type and, for items priced in m2, a roll count. Binding also compares available
 * stock with the quantity to deliver. For a non-failure order where a stock-controlled item falls
 * short, it shows a toast and disables the Button passed in by the caller. Tapping a card stores
 * that row's item in mSelectedStock, then hands it with the tapped view to mCallBack.
 */
package com.norlezo.ventas.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.norlezo.ventas.R;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.entity.PedidoProductoConfirmar;
import com.norlezo.ventas.model.entity.Producto;
import com.norlezo.ventas.model.entity.StockPedido;

import java.util.List;

public class OrderConfirmStockAdapter extends RecyclerSwipeAdapter<OrderConfirmStockAdapter.ClientViewHolder> {

    private List<StockPedido> mStockList;
    private List<Producto> mProductos;
    private List<PedidoProductoConfirmar> mPedidoProductosEntregar;
    private Pedido mPedido;

    /**
     * Receives card taps and must be assigned before any card is clicked, because onEvent calls it
     * without a null check.
     */
    public IStockCallBack mCallBack;
    /**
     * Set by the holder's onClick just before onEvent runs, so the callback always gets the item
     * of the card that was tapped.
     */
    private StockPedido mSelectedStock;
    private Activity mContext;
    /**
     * Confirm button owned by the caller; binding greys it out and disables it when a stock
     * shortfall is found, and nothing here enables it again.
     */
    private Button mBtn;

    public interface IStockCallBack {
        void callbackCall(StockPedido mSelectedStock, View view);
    }

    /**
     * Forwards the current selection and the clicked view to the registered callback.
     */
    void onEvent(View view) {
        mCallBack.callbackCall(this.mSelectedStock, view);
    }

    public OrderConfirmStockAdapter(List<StockPedido> bookList,List<PedidoProductoConfirmar> pedidoProductosEntregarALista,List<Producto> productosLista, Pedido pedido, Activity acontext, Button btn) {
        mStockList = bookList;
        mContext = acontext;
        mBtn = btn;
        mProductos = productosLista;
        mPedidoProductosEntregar = pedidoProductosEntregarALista;
        mPedido=pedido;
    }

    @Override
    public ClientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_confirm, parent, false);
        return createViewHolder(v);
    }

    private ClientViewHolder createViewHolder(View view) {
        ClientViewHolder vh = new ClientViewHolder(view);
        // The holder is never recycled, so colors and visibility changes made while binding one
        // row stay with that row.
        vh.setIsRecyclable(false);
        return vh;
    }

    public class ClientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        SwipeLayout swipeLayout;
        CardView cardStock;
        TextView txtCodigo,
                txtProducto,
                txtStock,
                txtMonto,
                txtMedidaStock,
                txtCantidad,
                txtCantidadMedida,
                txtMoneda,
                txtDevolucionFalla;
        MaterialRippleLayout ripple;
        RelativeLayout Relative_Stock,Relative_sinControlStock;
        ClientViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            cardStock = (CardView) itemView.findViewById(R.id.cardStock);

            txtCodigo = (TextView) itemView.findViewById(R.id.txtCodigo);
            txtProducto = (TextView) itemView.findViewById(R.id.txtProducto);
            txtStock = (TextView) itemView.findViewById(R.id.txtStock);
            txtMonto = (TextView) itemView.findViewById(R.id.txtMonto);
            txtMedidaStock = (TextView) itemView.findViewById(R.id.txtMedidaStock);
            ripple = (MaterialRippleLayout) itemView.findViewById(R.id.rippleStock);
            txtCantidad = (TextView) itemView.findViewById(R.id.txtCantidad);
            txtCantidadMedida = (TextView) itemView.findViewById(R.id.txtCantidadMedida);
            txtMoneda = (TextView) itemView.findViewById(R.id.txtMoneda);
            Relative_Stock = (RelativeLayout) itemView.findViewById(R.id.Relative_Stock);
            Relative_sinControlStock = (RelativeLayout) itemView.findViewById(R.id.Relative_sinControlStock);
            txtDevolucionFalla = (TextView) itemView.findViewById(R.id.txtDevolucionFalla);
            ripple.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            v.getId();
            int position = getLayoutPosition();
            // getLayoutPosition gives the row as currently laid out, and that index is looked up
            // in mStockList through getItem.
            mSelectedStock = getItem(position);

            OrderConfirmStockAdapter.this.onEvent(v);
        }
    }

    @Override
    public void onBindViewHolder(ClientViewHolder viewHolder, int i) {
        StockPedido item = mStockList.get(i);


        if (item != null && viewHolder != null) {
            // Default text for the quantity unit; it is replaced below only when a matching
            // product is priced in m2.
            String medidaPrecio = ResourcesHelper.standardizedMeasure(item.getMedida_precio());

            //Monto, devolucion o falla y cantidad en rollos del producto del pedido
            if (mProductos != null){
                // Every product whose codigo_unico matches this line is applied in list order, so
                // with duplicates the last match's amount and roll count are the ones shown. Lines
                // or products with an empty code are skipped.
                for(Producto producto: mProductos){
                    if(!StringHelper.isEmpty(item.getCodigo_unico()) && !StringHelper.isEmpty(producto.getCodigo_unico())){
                        if(item.getCodigo_unico().compareTo(producto.getCodigo_unico()) == 0) {
                            viewHolder.txtMonto.setText(producto.getTotal_monto());
                            // Returns and faulty goods show the code, amount and currency in bold
                            // red and show the sale type as a label. The stock panel is hidden
                            // because no stock check applies to them.
                            if( producto.getTipo_venta().compareTo("devolucion") == 0 || producto.getTipo_venta().compareTo("falla") == 0) {
                                viewHolder.txtCodigo.setTextColor(Color.parseColor("#FF0000"));
                                viewHolder.txtMonto.setTextColor(Color.parseColor("#FF0000"));
                                viewHolder.txtMoneda.setTextColor(Color.parseColor("#FF0000"));
                                viewHolder.txtMonto.setTypeface(viewHolder.txtMonto.getTypeface(), Typeface.BOLD);
                                viewHolder.txtCodigo.setTypeface(viewHolder.txtCodigo.getTypeface(), Typeface.BOLD);
                                viewHolder.txtMoneda.setTypeface(viewHolder.txtMoneda.getTypeface(), Typeface.BOLD);
                                viewHolder.txtDevolucionFalla.setVisibility(View.VISIBLE);
                                viewHolder.txtDevolucionFalla.setText(producto.getTipo_venta());
                                viewHolder.Relative_Stock.setVisibility(View.GONE);
                            }

                            String medida = ResourcesHelper.standardizedMeasure(item.getMedida_precio());
                            if (!StringHelper.isEmpty(medida)) {
                                if(medida.toLowerCase().trim().compareTo("m2") == 0){
                                    // The formatted quantity uses "." for thousands and "," for
                                    // decimals; stripping the dots and turning the comma into a
                                    // point lets parseDouble read it, e.g. "1.234,50" becomes
                                    // 1234.50.
                                    double cantidad_a_convertir = Double.parseDouble(StringHelper.formatAmount(producto.getCantidad()).replace(".","").replace(",",".")) ;
                                    double cantidad_en_rollos = 0;
                                    // Rolls equal the quantity divided by medida_fija and then by
                                    // medida_variable; e.g. 100 / 2 / 50 gives 1. If either is
                                    // null the count stays 0.
                                    if(producto.getMedida_fija() != null && producto.getMedida_variable() != null)
                                        cantidad_en_rollos = (( cantidad_a_convertir / Double.parseDouble(producto.getMedida_fija()) ) / Double.parseDouble(producto.getMedida_variable()));

                                    String mayor = StringHelper.formatAmount(String.valueOf(StringHelper.round(cantidad_en_rollos,1)));
                                    // After rounding to one decimal, a formatted value ending in
                                    // ",00" loses its decimals, e.g. "3,00" gives "m2 - 3
                                    // rollo(s)". Any other value is marked approximate, e.g. "m2 -
                                    // ~2,50 rollo(s)".
                                    medidaPrecio = medida  + " - " + (mayor.substring(mayor.length() -3).compareTo(",00") == 0 ?  mayor.substring(0,mayor.length() - 3) : "~"+mayor ) + " rollo(s)";
                                }
                            }

                        }
                    }
                }
            }

            viewHolder.txtCodigo.setText(item.getCodigo_unico());
            viewHolder.txtProducto.setText(item.getDescripcion());

            // Keeps only the part before the decimal point, e.g. "1500.75" becomes "1500". Above
            // 1000 it is reformatted and cut at the first comma, so only the thousands-grouped
            // integer is shown.
            String stock = String.valueOf(item.getStock_disponible()).split("\\.")[0];
            if(Double.parseDouble(item.getStock_disponible())>1000)
                stock = StringHelper.formatAmount(stock).split(",")[0];

            try{

            // For orders not marked as failure, enough stock turns the stock figures green. A
            // shortfall on an item flagged sin_control_stock "1" swaps the stock panel for the
            // no-control panel. Any other shortfall paints the stock red, warns with a toast and
            // locks mBtn. Failure orders always show green. Any exception thrown while parsing
            // here is caught, and the texts below are still set.
            if(!mPedido.isFailure()){
                if(Double.parseDouble(item.getStock_disponible())>=Double.parseDouble(item.getEntregar())){
                    viewHolder.txtStock.setTextColor(mContext.getResources().getColor(R.color.green_available));
                    viewHolder.txtMedidaStock.setTextColor(mContext.getResources().getColor(R.color.green_available));
                }else{
                    if(item.getSin_control_stock().compareTo("1") == 0){
                        viewHolder.Relative_sinControlStock.setVisibility(View.VISIBLE);
                        viewHolder.Relative_Stock.setVisibility(View.GONE);
                    }else{
                        viewHolder.txtStock.setTextColor(mContext.getResources().getColor(R.color.colorRed));
                        viewHolder.txtMedidaStock.setTextColor(mContext.getResources().getColor(R.color.colorRed));
                        Toast.makeText(mContext,mContext.getString(R.string.product_quantity_max_over_confirm), Toast.LENGTH_LONG).show();
                        mBtn.setBackgroundColor(Color.parseColor("#C7C7C7"));
                        mBtn.setEnabled(false);
                    }

                }
            }else{
                viewHolder.txtStock.setTextColor(mContext.getResources().getColor(R.color.green_available));
                viewHolder.txtMedidaStock.setTextColor(mContext.getResources().getColor(R.color.green_available));
            }

            }catch (Exception e){}

            viewHolder.txtStock.setText(stock);
            viewHolder.txtMedidaStock.setText(ResourcesHelper.standardizedMeasure(item.getMedida_unidad()));

            String cantidad = item.getCantidad();
            // Drops the decimals only when they are all zeros, e.g. "102.00" becomes "102", while
            // "102.50" stays as is.
            if(cantidad.matches(".*\\.00+")){
                cantidad = cantidad.split("\\.")[0];                          // 102.00 -> 102
            }

            viewHolder.txtCantidad.setText(cantidad);
            viewHolder.txtCantidadMedida.setText(medidaPrecio);
        }


    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        if (mStockList == null)
            return 0;
        return mStockList.size();
    }

    public StockPedido getItem(int position) {
        return this.mStockList.get(position);
    }

    /**
     * Returning the position makes every row its own view type, so holders are never shared
     * between positions.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Tells the swipe library which child of each card is the SwipeLayout.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }
}
