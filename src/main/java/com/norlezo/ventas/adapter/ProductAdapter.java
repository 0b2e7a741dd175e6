/*
 * Shows the product lines of an order, one item_product card per Producto. Each card holds the
 * code, the unit price with currency, the price type, the line total, the description, a colour
 * state indicator, and a quantity text that combines the measure and, when present, a roll count.
 * Lines whose sale type is "Falla" or "Devolucion" get a red negative total, and their sale type
 * label replaces the indicator. Binding reformats the roll count and writes it back into the
 * Producto. The hosting Activity must be a PedidoDetalleActivity, and mCallBack must be set before
 * a row is tapped, since a tap hands the Producto at that layout position to mCallBack via
 * onEvent.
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
import com.norlezo.ventas.activities.PedidoDetalleActivity;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.entity.Producto;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder>{
    private List<Producto> mProductoList;
    private Activity mContext;
    private Pedido mPedido;
    /**
     * Written by the holder's onClick right before onEvent reads it.
     */
    private Producto mProductSelected;
    public IProductCallBack mCallBack;
    public ProductAdapter(List<Producto> productoList, Pedido pedido, Activity context){
        this.mProductoList = productoList;
        this.mPedido = pedido;
        this.mContext = context;
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        return createViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product, parent, false));
    }

    /**
     * Non-recyclable holders mean each bind starts from freshly inflated views. The red colours,
     * hidden indicator and visible sale type set for a return row are therefore never left on
     * another product's row.
     */
    private ProductViewHolder createViewHolder(View view){
        ProductViewHolder viewHolder = new ProductViewHolder(view);
        viewHolder.setIsRecyclable(false);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
        // The list must be non-null here and in getItemCount.
        Producto item = mProductoList.get(position);
        if(item != null && holder != null) {
            holder.txtCodigo.setText(StringHelper.getValue(item.getCodigo_unico()) );
            holder.txtPrice.setText(item.getPrecio_moneda() +" "+ StringHelper.formatAmount(item.getPrecio_monto()));
            holder.txtTipoPrecio.setText(StringHelper.getValue(item.getTipo_precio()) );
            ((PedidoDetalleActivity) mContext).setTextColor(holder.txtTipoPrecio, "KEY_ACCOUNT_TYPE");
            holder.txtMonedaTotal.setText(item.getTotal_moneda());
            holder.txtTotal.setText(StringHelper.formatAmount(item.getTotal_monto()));
            // The sale type is trimmed and compared with "Falla" and "Devolucion" ignoring case. A
            // value that StringHelper.isEmpty reports as empty skips this branch.
            if (!StringHelper.isEmpty(item.getTipo_venta()) && (item.getTipo_venta().trim().toUpperCase().compareToIgnoreCase("Falla") == 0 || item.getTipo_venta().trim().toUpperCase().compareToIgnoreCase("Devolucion") == 0)) {
                holder.txtMonedaTotal.setTextColor(mContext.getResources().getColor(R.color.red));
                holder.txtTotal.setTextColor(mContext.getResources().getColor(R.color.red));
                // The total gets a minus sign in front of its amount. For example, "1.500,00"
                // becomes "-1.500,00"; the currency stays in its own field.
                holder.txtTotal.setText("-" + holder.txtTotal.getText().toString());
                holder.txtcolorStateIndicator.setVisibility(View.GONE);
                holder.txtTipoVenta.setVisibility(View.VISIBLE);
                holder.txtTipoVenta.setText(item.getTipo_venta().trim());
            }
            holder.txtProductoNombre.setText(Html.fromHtml(item.getDescripcion()));
            // The state colour is applied whenever getSemaforo is non-empty, including on return
            // rows where the indicator was just hidden.
            if(!StringHelper.isEmpty(item.getSemaforo()) )
                ResourcesHelper.changeDrawableColor(holder.txtcolorStateIndicator, R.drawable.product_state, item.getSemaforo());
            String cantidad = StringHelper.formatAmount(item.getCantidad());
            // The formatted quantity is split at the comma, and a decimal part of exactly "00" is
            // dropped. So "1.500,00" shows as "1.500", while "2,50" stays as it is.
            String[] stk = cantidad.split("\\,");
            if(stk.length > 1) {
                if(stk[1].compareTo("00") == 0){
                    cantidad = stk[0];
                }
            }
            String standardizedMeasure = ResourcesHelper.standardizedMeasure(item.getMedida());
            String paring = "";
            // The roll count is normalised in place on the item: "~" is removed and commas become
            // dots, so "3,00" turns into "3.00".
            if(!StringHelper.isEmpty(item.getRollos()) ) {
                item.setRollos(item.getRollos().replace("~", ""));
                item.setRollos(item.getRollos().replace(",", "."));
                // Only values longer than three characters are reformatted. A ".00" ending is cut,
                // so "3.00" becomes "3". Any other value is parsed as a double, rounded through
                // StringHelper.round with one digit, and formatted again with a "~" prefix. Text
                // that is not a number makes parseDouble throw NumberFormatException. Because the
                // result is written back, later binds of the same item see the already normalised
                // text.
                if(item.getRollos().length() > 3){
                    if(item.getRollos().substring(item.getRollos().length()-3).compareTo(".00") == 0) {
                        item.setRollos(item.getRollos().substring(0, item.getRollos().length() - 3));
                    }else{
                        item.setRollos(StringHelper.formatAmount("~"+
                                StringHelper.formatAmount(String.valueOf(StringHelper.round(Double.parseDouble(item.getRollos()), 1)))));
                    }
                }
                paring = " - "+item.getRollos()+" rollo(s)";
            }
            // Square metres get a superscript 2 through HTML. Other measures are appended as plain
            // text, for example "12 m - 3 rollo(s)".
            if(standardizedMeasure.toUpperCase().trim().compareTo("M2") == 0){
                holder.txtCantidad.setText(Html.fromHtml(cantidad +" m<sup><small>2</small></sup>"+paring));
            } else {
                holder.txtCantidad.setText(cantidad + " "+standardizedMeasure+paring);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public Producto getItem(int position){
        return mProductoList.get(position);
    }

    @Override
    public int getItemCount() {
        return mProductoList.size();
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView cardProduct;
        TextView txtCodigo, txtTipoPrecio, txtPrice, txtMonedaTotal, txtTotal, txtProductoNombre, txtCantidad, txtcolorStateIndicator, txtTipoVenta;
        com.balysv.materialripple.MaterialRippleLayout ripple;

        ProductViewHolder(View itemView) {
            super(itemView);
            cardProduct = itemView.findViewById(R.id.cardProduct);
            txtCodigo = itemView.findViewById(R.id.txtCodigo);
            txtTipoPrecio = itemView.findViewById(R.id.txtTipoPrecio);
            txtPrice = itemView.findViewById(R.id.txtPrice);
            txtMonedaTotal = itemView.findViewById(R.id.txtMonedaTotal);
            txtTotal = itemView.findViewById(R.id.txtTotal);
            txtProductoNombre = itemView.findViewById(R.id.txtProductoNombre);
            txtCantidad = itemView.findViewById(R.id.txtCantidad);
            txtcolorStateIndicator = itemView.findViewById(R.id.colorStateIndicator);
            txtTipoVenta = itemView.findViewById(R.id.txtTipoVenta);
            ripple = itemView.findViewById(R.id.rippleProduct);
            ripple.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only a default branch exists, so any click reaching this listener selects the row at
            // its current layout position.
            switch (v.getId()){
                default:
                    int position = getLayoutPosition();
                    mProductSelected = getItem(position);
                    onEvent(v);
            }
        }
    }

    public interface IProductCallBack{
        void callbackCall(Producto product, View view);
    }

    void onEvent(View view) {
        mCallBack.callbackCall(mProductSelected, view);
    }
}
