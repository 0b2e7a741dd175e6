/*
 * Shows the products of one order as rows in a RecyclerView, one row per PedidoProducto in the
 * list passed to the constructor. Each row shows a code and description line, a formatted quantity
 * with its unit, and a subtotal prefixed with "USD". Tapping a row's ripple first stores the
 * tapped product in mSelectedProduct. It then hands that product and the tapped view to the
 * ISalesCallBack placed in mCallBackProduct, which DetalleVentasAdapter assigns for each nested
 * list it builds.
 */
package com.norlezo.ventas.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.norlezo.ventas.R;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.PedidoProducto;

import java.util.List;

public class DetalleVentaProductoAdapter extends RecyclerView.Adapter<DetalleVentaProductoAdapter.ClientViewHolder> {

    /**
     * The list is kept as passed, not copied, and must be non-null because getItemCount reads its
     * size directly.
     */
    private List<PedidoProducto> mSalesItem;
    /**
     * Written by the row click handler just before onEvent reads it, so it holds the most recently
     * tapped product.
     */
    private PedidoProducto mSelectedProduct;
    private Activity mActivity;

    private RecyclerView.Adapter mContext;

    public DetalleVentaProductoAdapter(List<PedidoProducto> salesItem, RecyclerView.Adapter adapter, Activity activity){
        this.mSalesItem = salesItem;
        this.mContext = adapter;
        this.mActivity = activity;
    }

    public ISalesCallBack mCallBackProduct;
    public interface ISalesCallBack { void callbackCall(PedidoProducto salesItem , View v); }
    /**
     * Calls the callback without a check, so mCallBackProduct must be assigned before any row is
     * tapped.
     */
    void onEvent(View v){ mCallBackProduct.callbackCall(mSelectedProduct , v); }


    @NonNull
    @Override
    public ClientViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detalle_ventas_producto, parent, false);
        return createViewHolder(view);
    }

    private ClientViewHolder createViewHolder(View view) {
        ClientViewHolder holder = new ClientViewHolder(view);
        // Marks each holder as not recyclable, so every row keeps the views it was bound with.
        holder.setIsRecyclable(false);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ClientViewHolder holder, int position) {

        PedidoProducto item = mSalesItem.get(position);
        if(item == null || holder == null)
            return;

        holder.txtCodProducto.setText(Html.fromHtml(item.getCodigo_unico() + " - " + item.getDescripcion()));

        String Roll = "";
        // Adds the raw quantity and unit a second time when the unit contains "rollo", matched
        // case-sensitively; for example a quantity of 5 with unit "rollo" gives " - 5 rollo".
        if(item.getMedida().contains("rollo"))
            Roll+= " - " + item.getCantidad() + " " +item.getMedida();

        // Keeps only the text before the first comma of the formatted quantity, so a formatted
        // "12,50" would show as "12". The unit is added before the HTML conversion and any roll
        // suffix after it.
        holder.txtCantidad.setText(Html.fromHtml(StringHelper.formatAmount(item.getCantidad()).split(",")[0] + " " + item.getMedida()) + Roll);
        holder.txtMontoTotal.setText("USD " + StringHelper.formatAmount(item.getSubtotal()));
    }

    @Override
    public int getItemCount() { return mSalesItem.size(); }

    public PedidoProducto getItem(int position) { return mSalesItem.get(position); }

    public class ClientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView cardProduct;
        TextView txtCodProducto;
        TextView txtDescripcion;
        TextView txtCantidad;
        TextView txtMontoTotal;

        MaterialRippleLayout rippleProduct;

        ClientViewHolder(final View itemView)
        {
            super(itemView);

            cardProduct = (CardView) itemView.findViewById(R.id.cardProduct);
            txtCodProducto = (TextView) itemView.findViewById(R.id.txtCodProducto);
            txtDescripcion = (TextView) itemView.findViewById(R.id.txtDescripcion);
            txtCantidad = (TextView) itemView.findViewById(R.id.txtCantidad);
            txtMontoTotal = (TextView) itemView.findViewById(R.id.txtMontoTotal);

            rippleProduct = (MaterialRippleLayout) itemView.findViewById(R.id.rippleProduct);
            rippleProduct.setOnClickListener(this);

        }

        @Override
        public void onClick(View view)
        {

            view.getId();
            // The tapped position is looked up in the list at click time. It is stored before
            // onEvent runs because onEvent forwards the stored field rather than a parameter.
            int pos = getLayoutPosition();
            mSelectedProduct = getItem(pos);
            onEvent(view);
        }
    }
}
