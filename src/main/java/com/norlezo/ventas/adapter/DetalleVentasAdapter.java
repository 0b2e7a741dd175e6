/*
 * Lists sales as cards showing order id, customer, seller, account type and a USD subtotal, each
 * with a nested RecyclerView of that sale's products driven by a DetalleVentaProductoAdapter.
 * Binding a sale builds a fresh product adapter and wires its product-tap callback to open a
 * PopUpDetalleGeneralVentas for that sale and product, stretched to full width on non-tablets.
 * Tapping the sale card itself stores the sale in mSelectedSale and passes it to mCallBack. update
 * replaces the list with a copy and redraws every row.
 */
package com.norlezo.ventas.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.norlezo.ventas.R;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.DetalleVentas;
import com.norlezo.ventas.view.PopUpDetalleGeneralVentas;

import java.util.ArrayList;
import java.util.List;

public class DetalleVentasAdapter extends RecyclerView.Adapter<DetalleVentasAdapter.ClientViewHolder> {

    /**
     * May be null: getItemCount treats null as an empty list, but onBindViewHolder and getItem
     * expect it to be set.
     */
    private List<DetalleVentas> mSalesList;
    /**
     * Replaced on every bind, so afterwards it refers only to the product adapter of the most
     * recently bound row.
     */
    private DetalleVentaProductoAdapter mAdapter;

    private DetalleVentas mSelectedSale;
    private Activity mContext;

    public DetalleVentasAdapter(List<DetalleVentas> salesList, Activity context){
        this.mSalesList = salesList;
        this.mContext = context;
    }

    public ISalesCallBack mCallBack;
    public DetalleVentaProductoAdapter.ISalesCallBack mCallBackProduct;
    public interface ISalesCallBack { void callbackCall(DetalleVentas sales , View v); }
    /**
     * mCallBack is invoked without a check, so it must be assigned before a sale card is tapped.
     */
    void onEvent(View v){ mCallBack.callbackCall(mSelectedSale , v); }

    /**
     * compareTo returning 0 means an exact, case-sensitive match. Only "C1", "C2" and "C3" pick a
     * color; any other text leaves the current color as it is.
     */
    public void setTextColor(TextView txtTipoVenta)
    {
        if (txtTipoVenta.getText().toString().compareTo("C1") == 0)
            txtTipoVenta.setTextColor(mContext.getResources().getColor(R.color.account_type_c1));
        if (txtTipoVenta.getText().toString().compareTo("C2") == 0)
            txtTipoVenta.setTextColor(mContext.getResources().getColor(R.color.account_type_c2));
        if (txtTipoVenta.getText().toString().compareTo("C3") == 0)
            txtTipoVenta.setTextColor(mContext.getResources().getColor(R.color.account_type_c3));
    }

    @NonNull
    @Override
    public ClientViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detalle_ventas, parent, false);
        return createViewHolder(view);
    }

    private ClientViewHolder createViewHolder(View view) {
        ClientViewHolder holder = new ClientViewHolder(view);
        holder.setIsRecyclable(false);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ClientViewHolder holder, int position) {

        DetalleVentas item = mSalesList.get(position);
        if(item == null || holder == null)
            return;

        holder.txtPedido.setText(item.getPedido_id());
        holder.txtCliente.setText(item.getCliente());
        holder.txtVendedor.setText(item.getVendedor());
        holder.txtTipoVenta.setText(item.getCuenta());

        // Applies the same color rule as setTextColor to the account value itself. Because holders
        // are never recycled, an empty or unknown account simply keeps the layout's color.
        if(!StringHelper.isEmpty(item.getCuenta())){
            if (item.getCuenta().compareTo("C1") == 0)
                holder.txtTipoVenta.setTextColor(mContext.getResources().getColor(R.color.account_type_c1));
            if (item.getCuenta().compareTo("C2") == 0)
                holder.txtTipoVenta.setTextColor(mContext.getResources().getColor(R.color.account_type_c2));
            if (item.getCuenta().compareTo("C3") == 0)
                holder.txtTipoVenta.setTextColor(mContext.getResources().getColor(R.color.account_type_c3));

        }

        holder.txtMontoVenta.setText("USD " + StringHelper.formatAmount(item.getSubtotal()));

        // Each sale row gets its own vertical layout manager and its own product adapter over that
        // sale's product list, with this adapter and the activity passed along.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        holder.recyclerDetail.setLayoutManager(linearLayoutManager);

        mAdapter = new DetalleVentaProductoAdapter(item.getProductos_pedidos(), this, mContext);
        holder.recyclerDetail.setAdapter(mAdapter);

        holder.recyclerDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.getTag();
            }
        });

        // The lambda captures this row's sale, so a tapped product opens the popup with both the
        // sale and the product.
        mAdapter.mCallBackProduct = ((salesItem, v) -> {

            PopUpDetalleGeneralVentas popUpDetalle = new PopUpDetalleGeneralVentas(mContext, item, salesItem);

            boolean isTablet = ResourcesHelper.isTablet(mContext);

            // On non-tablets the dialog window gets fixed padding and takes the full available
            // width, with its height following the content. Tablets keep the dialog's own size.
            if(!isTablet){
                Window window = popUpDetalle.getWindow();

                window.getDecorView().setPadding(40, 30, 40, 35);

                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.width             = WindowManager.LayoutParams.MATCH_PARENT;
                wlp.height            = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(wlp);
            }

            popUpDetalle.show();

        });

    }

    public void update(List<DetalleVentas> salesList) {
        // The given list is copied, so later changes to the caller's list do not reach the adapter
        // until update is called again. A null argument throws in the ArrayList constructor.
        this.mSalesList = new ArrayList<>(salesList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (mSalesList == null)
            return 0;
        else
            return mSalesList.size();
    }

    public DetalleVentas getItem(int position) { return mSalesList.get(position); }

    public class ClientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView cardSales;

        TextView txtPedido;
        TextView txtCliente;
        TextView txtVendedor;
        TextView txtTipoVenta;
        TextView txtMontoVenta;
        TextView txtCodProducto;
        TextView txtDescripcion ;
        TextView txtCantidad;
        TextView txtMontoTotal;

        RecyclerView recyclerDetail;

        MaterialRippleLayout rippleSale;

        ClientViewHolder(final View itemView)
        {
            super(itemView);

            cardSales = (CardView) itemView.findViewById(R.id.cardSale);
            txtPedido = (TextView) itemView.findViewById(R.id.txtPedido);
            txtCliente = (TextView) itemView.findViewById(R.id.txtCliente);
            txtVendedor = (TextView) itemView.findViewById(R.id.txtVendedor);
            txtTipoVenta = (TextView) itemView.findViewById(R.id.txtTipoVenta);
            txtMontoVenta = (TextView) itemView.findViewById(R.id.txtMontoVenta);
            txtCodProducto = (TextView) itemView.findViewById(R.id.txtCodProducto);
            txtDescripcion = (TextView) itemView.findViewById(R.id.txtDescripcion);
            txtCantidad = (TextView) itemView.findViewById(R.id.txtCantidad);
            txtMontoTotal = (TextView) itemView.findViewById(R.id.txtMontoTotal);

            recyclerDetail = (RecyclerView) itemView.findViewById(R.id.recyclerDetail);

            rippleSale = (MaterialRippleLayout) itemView.findViewById(R.id.rippleSale);
            rippleSale.setOnClickListener(this);

        }

        @Override
        public void onClick(View view)
        {

            view.getId();
            // The sale is stored before onEvent because onEvent passes the stored field to
            // mCallBack.
            int pos = getLayoutPosition();
            mSelectedSale = getItem(pos);
            onEvent(view);
        }
    }
}
