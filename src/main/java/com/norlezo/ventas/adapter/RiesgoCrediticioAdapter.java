/*
 * Lists credit-risk entries in swipeable rows from item_credit_risk, showing the seller's display
 * name, client name, amount, CUIT, price type and current-account text. The amount, the currency
 * and a status dot are tinted from the entry's semaforo color. Each position gets its own view
 * type, and its holder is marked non-recyclable, so a row view is never reused for another entry.
 * A tap on a row's ripple stores its entry in mSelectedClient and passes it, with the view, to
 * mCallBack.
 */
package com.norlezo.ventas.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.norlezo.ventas.R;
import com.norlezo.ventas.activities.BaseActivity;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.RiesgoCrediticio;
import com.norlezo.ventas.model.entity.Vendedor;
import com.norlezo.ventas.utils.Constantes;

import java.util.List;

public class RiesgoCrediticioAdapter  extends RecyclerSwipeAdapter<RiesgoCrediticioAdapter.ClientViewHolder> {
    public ICreditRiskCallBack mCallBack;
    private Activity mContext;
    private List<RiesgoCrediticio> mClientList;
    private RiesgoCrediticio mSelectedClient;

    public RiesgoCrediticioAdapter(List<RiesgoCrediticio> list, Activity activity){
        this.mClientList = list;
        this.mContext = activity;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    /**
     * Returning the position makes every row a distinct view type, so RecyclerView never gives a
     * holder built for one row to another. As a result, onCreateViewHolder's second argument
     * equals the row position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public ClientViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_credit_risk, viewGroup, false);
        return createViewHolder(view);
    }

    private ClientViewHolder createViewHolder(View itemView) {
        ClientViewHolder vh = new ClientViewHolder(itemView);
        // Together with the per-position view types, this keeps each holder bound to a single row
        // instead of letting it be pooled for reuse.
        vh.setIsRecyclable(false);

        return vh;
    }

    @Override
    public void onBindViewHolder(ClientViewHolder holder, int position) {
        final RiesgoCrediticio crediticio = mClientList.get(position);
        if(crediticio == null || holder == null)
            return;

        holder.txtVendedorNombre.setText(getVendedorNombre(crediticio.getVendedor()));
        holder.txtClienteNombre.setText(StringHelper.getValue(crediticio.getNombre()));
        holder.txtTotal.setText(StringHelper.formatAmount(crediticio.getMonto()));

        // The semaforo string on the entity itself is rewritten in two steps: "#DD0" becomes
        // "#E90" before the text color is taken, and "#E90" becomes "#FB0" before the dot is
        // tinted. Traced for "#DD0": the amount and currency get the color from "#E90", the dot
        // gets "#FB0", and the entry now stores "#FB0", which is where a later bind of the same
        // entry starts.
        if(crediticio.getSemaforo().compareTo("#DD0") == 0)
            crediticio.setSemaforo("#E90");

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // result of StringHelper.toHexa6 must be a valid color string.
        int color = Color.parseColor(StringHelper.toHexa6(crediticio.getSemaforo()));

        holder.txtTotal.setTextColor(color);
        holder.txtMoneda.setTextColor(color);

        if(crediticio.getSemaforo().compareTo("#E90")==0){
            crediticio.setSemaforo("#FB0");
        }

        ResourcesHelper.changeDrawableColor(holder.txtSemaforo, R.drawable.product_state, crediticio.getSemaforo());

        holder.txtCuit.setText(StringHelper.getCuitFormat(crediticio.getCuit()));
        holder.txtTipoPrecio.setText(StringHelper.getValue(crediticio.getTipo_precio()));
        holder.txtCuentaCorriente.setText(StringHelper.getValue(crediticio.getCuenta_corriente()));

        ((BaseActivity)mContext).setTextColor(holder.txtTipoPrecio, "KEY_ACCOUNT_TYPE" );
        ((BaseActivity)mContext).setTextColor(holder.txtCuentaCorriente, "KEY_ACCOUNT_TYPE_CC" );

    }

    /**
     * Resolves a seller id to a display name. A null id gives Constantes.EMPTY, and an id with no
     * matching vendor is returned as given. Otherwise, the first vendor whose trimmed usuario
     * equals the trimmed id supplies its trimmed name in upper case; for example, id " v01 " with
     * a vendor whose usuario is "v01" and nombre is " norte " returns "NORTE".
     */
    public String getVendedorNombre(String id) {
        String nombre = Constantes.EMPTY;
        if(id == null)
            return nombre;

        nombre = id;
        List<Vendedor> vendedores = UserController.getInstance().getConfig().getVendedores();
        for (Vendedor vendedor : vendedores){
            // Null entries in the vendor list are skipped, and a match stops the scan, so with
            // duplicate usuario values the earliest vendor wins.
            if(vendedor !=null && vendedor.getUsuario().trim().compareTo(id.trim()) == 0){
                nombre = vendedor.getNombre().trim();
                nombre = nombre.toUpperCase();
                break;
            }
        }
        return nombre;
    }

    public RiesgoCrediticio getItem(int position) {
        return mClientList.get(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return mClientList == null? 0 : mClientList.size();
    }

    /**
     * Relies on the owner having set mCallBack and on onClick having just stored the tapped entry.
     */
    void onEvent(View v){
        mCallBack.callbackCall(mSelectedClient, v);
    }

    public class ClientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        CardView cardCreditRisk;
        TextView txtSemaforo, txtVendedorNombre, txtTotal,txtMoneda, txtClienteNombre, txtCuit, txtTipoPrecio, txtCuentaCorriente;
        MaterialRippleLayout ripple;
        SwipeLayout swipeLayout;

        ClientViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            cardCreditRisk = (CardView) itemView.findViewById(R.id.cardCreditRisk);
            txtSemaforo = (TextView) itemView.findViewById(R.id.txtSemaforo);
            txtVendedorNombre = (TextView) itemView.findViewById(R.id.txtVendedorNombre);
            txtClienteNombre = (TextView) itemView.findViewById(R.id.txtClienteNombre);
            txtTotal = (TextView) itemView.findViewById(R.id.txtTotal);
            txtMoneda = (TextView) itemView.findViewById(R.id.txtMoneda);
            txtCuit = (TextView) itemView.findViewById(R.id.txtCuit);
            txtTipoPrecio = (TextView) itemView.findViewById(R.id.txtTipoPrecio);
            txtCuentaCorriente = (TextView) itemView.findViewById(R.id.txtCuentaCorriente);

            ripple = (MaterialRippleLayout) itemView.findViewById(R.id.rippleCreditRisk);
            // Only the ripple receives clicks; the card has no listener of its own.
            ripple.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            v.getId();
            int position = getLayoutPosition();
            mSelectedClient = getItem(position);
            onEvent(v);
        }
    }

    public interface ICreditRiskCallBack{
        void callbackCall(RiesgoCrediticio riesgoCrediticio, View v);
    }
}
