/*
 * A dialog that shows the read-only details of one product line in a sale. It shows the order
 * number, client, date, product code and description, quantity with unit, line price, account and
 * order subtotal. It also shows unit cost, margin and margin percentage unless the user's
 * permission turns them off. The constructor only stores the activity, the sale and the product
 * line. onCreate inflates the layout, binds every view, wires the close icon and then calls
 * showDetails, so both objects must be non-null before the dialog is shown.
 */
package com.norlezo.ventas.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlezo.ventas.R;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.DetalleVentas;
import com.norlezo.ventas.model.entity.PedidoProducto;
import com.norlezo.ventas.model.entity.UserPermission;

public class PopUpDetalleGeneralVentas extends Dialog implements View.OnClickListener {

    private Activity mActivity;
    private ImageView mImgClose;

    /**
     * mPedido supplies the order-level values (id, client, date, account, subtotal), while
     * mDetalle supplies the product-level values (code, description, quantity, unit, price, cost,
     * margin).
     */
    private DetalleVentas mPedido;
    private PedidoProducto mDetalle;

    private TextView tvCantidad;
    private TextView tvCliente;
    private TextView tvCodigo;
    private TextView tvCodigoProducto;
    private TextView tvCostoUnitario;
    private TextView tvCuenta;
    private TextView tvFecha;
    private TextView tvMargenGanancia;
    private TextView tvPedidonumero;
    private TextView tvPorcentaje;
    private TextView tvPrecio;
    private TextView tvProducto;
    private TextView tvTotal;
    /**
     * These three rows wrap the cost, margin and percentage values, and showDetails always hides
     * or shows all three together.
     */
    private RelativeLayout rowPorcentaje;
    private RelativeLayout rowCostoUnitario;
    private RelativeLayout rowMargenGanancia;


    public PopUpDetalleGeneralVentas(Activity act, DetalleVentas pedido, PedidoProducto detalle) {
        super(act);
        mActivity = act;

        mPedido = pedido;
        mDetalle = detalle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_detalle_genera_ventas);
        mImgClose = findViewById(R.id.imgClose);

        tvPedidonumero = findViewById(R.id.tvPedidonumero);
        tvCodigoProducto= findViewById(R.id.tvCodigoProducto);
        tvCliente= findViewById(R.id.tvCliente);
        tvFecha= findViewById(R.id.tvFecha);
        tvCodigo= findViewById(R.id.tvCodigo);
        tvProducto= findViewById(R.id.tvProducto);
        tvCantidad= findViewById(R.id.tvCantidad);
        tvPrecio= findViewById(R.id.tvPrecio);
        tvCuenta= findViewById(R.id.tvCuenta);
        tvTotal= findViewById(R.id.tvTotal);
        tvCostoUnitario=findViewById(R.id.tvCostoUnitario);
        tvMargenGanancia =findViewById(R.id.tvMargenGanancia);
        tvPorcentaje =findViewById(R.id.tvPorcentaje);

        rowCostoUnitario = findViewById(R.id.rowCostoUnitario);
        rowMargenGanancia = findViewById(R.id.rowMargenGanancia);
        rowPorcentaje = findViewById(R.id.rowPorcentaje);

        mImgClose.setOnClickListener(this);

        // showDetails must run after the findViewById calls above because it writes to every bound
        // view; calling it earlier would dereference null fields.
        showDetails();
    }

    private void showDetails(){
        tvPedidonumero.setText("Pedido #"+mPedido.getPedido_id());
        tvCodigoProducto.setText(mDetalle.getCodigo_unico()+" - "+mDetalle.getDescripcion());
        tvCliente.setText(mPedido.getCliente());
        tvFecha.setText(mPedido.getFecha());
        tvCodigo.setText(mDetalle.getCodigo_unico());
        tvProducto.setText(mDetalle.getDescripcion());

        // split takes a regex, so the dot is escaped. Only the part before the first dot is shown,
        // so "3.00" with unit "kg" becomes "3 kg". A quantity with no dot is shown whole.
        String[] cantidad = mDetalle.getCantidad().split("\\.");
        tvCantidad.setText(cantidad[0] + " "+mDetalle.getMedida());
        // The two nested small tags shrink the "USD " prefix relative to the formatted amount;
        // Html.fromHtml turns the markup into styled text.
        tvPrecio.setText(Html.fromHtml("<small><small>USD </small></small>"+StringHelper.formatAmount(mDetalle.getPrecio_total())));
        tvCuenta.setText(mPedido.getCuenta());
        // Only exact, case-sensitive matches of C1, C2 or C3 get an account colour, so "c1" or any
        // other value keeps the layout's default text colour.
        if(mPedido.getCuenta().compareTo("C1")==0) tvCuenta.setTextColor(mActivity.getResources().getColor(R.color.account_type_c1));
        if(mPedido.getCuenta().compareTo("C2")==0) tvCuenta.setTextColor(mActivity.getResources().getColor(R.color.account_type_c2));
        if(mPedido.getCuenta().compareTo("C3")==0) tvCuenta.setTextColor(mActivity.getResources().getColor(R.color.account_type_c3));

        // The total comes from the order's subtotal, not from this line's price, so it can differ
        // from tvPrecio when the order has several lines.
        tvTotal.setText(Html.fromHtml("<small><small>USD </small></small>"+StringHelper.formatAmount(mPedido.getSubtotal())));

        // The cost rows are hidden only when a permission object exists and productos_costo equals
        // "0", ignoring case. If getUserPermission returns null, the rows are shown.
        UserPermission userPermission = UserController.getInstance().getUserPermission();
        if (userPermission != null && userPermission.getProductos_costo().compareToIgnoreCase("0")==0){
            rowCostoUnitario.setVisibility(View.GONE);
            rowMargenGanancia.setVisibility(View.GONE);
            rowPorcentaje.setVisibility(View.GONE);
        }else{
            rowCostoUnitario.setVisibility(View.VISIBLE);
            rowMargenGanancia.setVisibility(View.VISIBLE);
            rowPorcentaje.setVisibility(View.VISIBLE);

            tvCostoUnitario.setText(Html.fromHtml("<small><small>USD </small></small>"+StringHelper.formatAmount(mDetalle.getCosto())));
            tvMargenGanancia.setText(Html.fromHtml("<small><small>USD </small></small>"+StringHelper.formatAmount(mDetalle.getGanancia())));
            tvPorcentaje.setText(mDetalle.getPorcentaje_ganancia()+"%");
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // color_ganancia must be a form it accepts, such as "#RRGGBB" or a named colour.
            tvPorcentaje.setTextColor(Color.parseColor(mDetalle.getColor_ganancia()));
        }
    }

    /**
     * A null or empty value writes "N/A" and leaves visibility unchanged. Any other value makes
     * the view visible and shows StringHelper.getValue(value).
     */
    private void showOrNA(TextView textView,String value){
        if(value==null ||StringHelper.isEmpty(value)){
            textView.setText("N/A");
        }else{
            textView.setVisibility(View.VISIBLE);
            textView.setText(StringHelper.getValue(value));
        }
    }

    /**
     * Values strictly above one million are shown in millions with an "MM" suffix, e.g. 2500000
     * becomes 2.5 before formatting, while exactly 1000000 takes the plain branch. &#160; keeps
     * the prefix on the same line as the amount. A null balance throws on unboxing.
     */
    private String getUSDHtmlBalance(Double balance){
        if(balance>1000000){
            Double millions = balance / 1000000;
            return "<small><small>USD</small></small>&#160;"+StringHelper.comma2Decimals(millions).replace(".",",")+"<small><small>&#160;MM</small></small>";
        }else{
            return "<small><small>USD</small></small>&#160;"+StringHelper.formatAmount(String.valueOf(balance));
        }
    }

    @Override
    public void onClick(View view) {
        // Only the close icon is registered with this listener, so no other id reaches this
        // switch.
        switch (view.getId()){
            case R.id.imgClose:dismiss();
                break;
        }
    }
}
