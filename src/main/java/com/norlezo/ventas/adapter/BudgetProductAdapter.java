/*
 * Binds the products of one budget (PresupuestoProducto) into card rows and forwards a tapped
 * product to mCallBack. Binding formats the code, unit and total prices with their currencies,
 * price type, name, state color and the quantity with its unit and rolls. The price type color is
 * requested from the hosting Activity, which must be a PresupuestoDetalleActivity. The constructor
 * uses the caller's list by reference, while update swaps in a copy.
 */
package com.norlezo.ventas.adapter;

import android.app.Activity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.norlezo.ventas.R;
import com.norlezo.ventas.activities.PresupuestoDetalleActivity;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.PresupuestoProducto;

import java.util.ArrayList;
import java.util.List;

public class BudgetProductAdapter extends RecyclerView.Adapter<BudgetProductAdapter.BudgetProductViewHolder> {

    /**
     * Must be set before any row is tapped; onEvent calls it without a check.
     */
    public IProductCallBack mCallBack;
    /**
     * Product of the last tapped row; onClick sets it and then calls onEvent.
     */
    private PresupuestoProducto mProductSelected;
    private Activity mContext;
    /**
     * Must stay non-null, since getItemCount reads its size without a check.
     */
    private List<PresupuestoProducto> mProductoList;

    void onEvent(View v) {
        mCallBack.callbackCall(mProductSelected, v);
    }

    public interface IProductCallBack {
        void callbackCall(PresupuestoProducto objeto, View v);
    }

    public class BudgetProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView cardProduct;
        TextView txtCodigo;
        TextView txtTipoPrecio;
        TextView txtPrice;
        TextView txtMonedaTotal;
        TextView txtTotal;
        TextView txtProductoNombre;
        TextView txtCantidad;
        TextView txtcolorStateIndicator;

        MaterialRippleLayout ripple;

        BudgetProductViewHolder(View view) {

            super(view);

            cardProduct = view.findViewById(R.id.cardProduct);
            txtCodigo = view.findViewById(R.id.txtCodigo);
            txtTipoPrecio = view.findViewById(R.id.txtTipoPrecio);
            txtPrice = view.findViewById(R.id.txtPrice);
            txtMonedaTotal = view.findViewById(R.id.txtMonedaTotal);
            txtTotal = view.findViewById(R.id.txtTotal);
            txtProductoNombre = view.findViewById(R.id.txtProductoNombre);
            txtCantidad = view.findViewById(R.id.txtCantidad);
            txtcolorStateIndicator = view.findViewById(R.id.colorStateIndicator);

            ripple = view.findViewById(R.id.rippleProduct);
            ripple.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Layout position taken at tap time, used to fetch the product that onEvent then sends
            // to the callback.
            int position = getLayoutPosition();
            mProductSelected = getItem(position);
            onEvent(view);
        }
    }

    public BudgetProductAdapter(List<PresupuestoProducto> data_presupuesto, Activity context) {
        mProductoList = data_presupuesto;
        this.mContext = context;
    }

    @Override
    public BudgetProductAdapter.BudgetProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product, parent, false);
        return createViewHolder(view);
    }

    private BudgetProductAdapter.BudgetProductViewHolder createViewHolder(View view) {
        BudgetProductAdapter.BudgetProductViewHolder holder = new BudgetProductViewHolder(view);
        // Holders are never recycled, so each bound row keeps its own views.
        holder.setIsRecyclable(false);
        return holder;
    }

    @Override
    public void onBindViewHolder(BudgetProductAdapter.BudgetProductViewHolder holder, int position) {
        Log.e("ERROR", "Armando vista de elemento");
        // The description must be non-null, because it is uppercased and then parsed as HTML for
        // the name.
        PresupuestoProducto productos = mProductoList.get(position);
        if (productos == null || holder == null)
            return;

        //Se muestra el codigo
        holder.txtCodigo.setText(StringHelper.getValue(productos.getCodigo_unico()));

        //Se muestra la etiqueta del monto del producto con su prefijo
        holder.txtPrice.setText(productos.getPrecio_moneda() + " "
                + StringHelper.formatAmount(
                productos.getPrecio_neto()));

        //Muestra el tipo de precio aplicado
        holder.txtTipoPrecio.setText(StringHelper.getValue(productos.getTipo_precio()));
        //Mostrar el color correspondiente
        ((PresupuestoDetalleActivity) mContext).setTextColor(holder.txtTipoPrecio, "KEY_ACCOUNT_TYPE");

        //Muestra la moneda
        holder.txtMonedaTotal.setText(productos.getTotal_moneda());

        //Muestra el total en importe
        holder.txtTotal.setText(StringHelper.formatAmount(productos.getTotal_monto()));

        //Muestra el nombre del producto
        holder.txtProductoNombre.setText(Html.fromHtml(productos.getDescripcion()
                .toUpperCase()));

        //Muestra el indicador de estado
        if (!StringHelper.isEmpty(productos.getSemaforo())) {

            // A present semaphore value tints the indicator; an empty one hides it.
            ResourcesHelper.changeDrawableColor(holder.txtcolorStateIndicator,
                    R.drawable.product_state,
                    productos.getSemaforo());
        } else {
            holder.txtcolorStateIndicator.setVisibility(View.INVISIBLE);
        }

        //Muestra la cantidad ordenada, sin decimales si son cero
        String quantityString = StringHelper.formatAmount(productos.getCantidad());
        // Drops zero decimals from the formatted quantity: "12,00" becomes "12" while "12,50"
        // stays; text with no comma is kept whole.
        String mQuantity[] = quantityString.split("\\,");
        if (mQuantity.length > 1) {
            if (mQuantity[1].compareTo("00") == 0) {
                quantityString = mQuantity[0];
            }
        }

        // The unit is normalized by ResourcesHelper before it is compared with M2 below.
        String mMeasureUnit = ResourcesHelper.standardizedMeasure
                (productos.getMedida());

        String mRollos = "";
        if (!StringHelper.isEmpty(productos.getRollos())) {
            // The roll count is truncated to an int, so "3.7" gives " (3 rollo(s))"; text that is
            // not a number throws NumberFormatException.
            mRollos = " (" + Double.valueOf(productos.getRollos()).intValue() + " rollo(s))";
        }

        // Square meters get an HTML superscript, e.g. "15 m²" followed by any rolls; every other
        // unit is plain text after a space.
        if (mMeasureUnit.toUpperCase().trim().compareTo("M2") == 0) {
            holder.txtCantidad.setText(Html.fromHtml(quantityString + " m<sup><small>2</small></sup>" + mRollos));
        } else {
            holder.txtCantidad.setText(quantityString + " "
                    + mMeasureUnit + mRollos);
        }
    }

    public void update(List<PresupuestoProducto> data) {
        // Copies the new data, so later changes to the caller's list show only after the next
        // update.
        mProductoList = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public PresupuestoProducto getItem(int position) {
        return mProductoList.get(position);
    }

    @Override
    public int getItemCount() {
        return mProductoList.size();
    }
}
