/*
 * Shows a list of VendedorComision records as swipeable cards with the period, sales, commissions
 * and balance, and reports taps back to the host through IComissionCallBack. onCreateViewHolder
 * inflates item_comission and builds holders marked non-recyclable. onBindViewHolder formats the
 * three amounts through getBalance. A tap on a row's ripple stores that row's item in
 * mSelectedComission, and onEvent then hands it, with the tapped view, to mCallBack, so mCallBack
 * has to be assigned before the first tap.
 */
package com.norlezo.ventas.adapter;

import android.app.Activity;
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
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.VendedorComision;

import java.util.List;

public class   ComissionsAdapter extends RecyclerSwipeAdapter<ComissionsAdapter.ClientViewHolder> {

    private List<VendedorComision> mComissionList;
    private Activity mContext;

    public IComissionCallBack mCallBack;
    private VendedorComision mSelectedComission;

    /**
     * Forwards the item that the holder's onClick stored just before; a NullPointerException
     * follows if mCallBack was never set.
     */
    void onEvent(View view) {
        mCallBack.callbackCall(mSelectedComission, view);
    }

    public interface IComissionCallBack {
        void callbackCall(VendedorComision vendedorComision, View view);
    }


    public ComissionsAdapter(List<VendedorComision> objects, Activity context) {
        this.mComissionList = objects;

        mContext = context;
    }

    /**
     * Amounts above one million are shown in millions: 2,500,000 is divided down to 2.5, formatted
     * by comma2Decimals, any '.' is turned into ',' and 'MM' is appended. Values up to and
     * including 1,000,000 get a '$' prefix and keep only the part of formatAmount's output before
     * its first comma.
     */
    private String getBalance(Double total)
    {
        String balance;

        if(total > 1000000)
            balance = StringHelper.comma2Decimals((total/1000000)).replace(".",",") + "MM";
        else
            balance = "$" + StringHelper.formatAmount(String.valueOf(total)).split(",")[0];
        return balance;
    }

    @Override
    public ClientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_comission, parent, false);

        return createViewHolder(row);
    }

    private ClientViewHolder createViewHolder(View view) {
        ClientViewHolder iVHolder = new ClientViewHolder(view);
        // Holders are never recycled, so each position keeps the views it was first bound to.
        iVHolder.setIsRecyclable(false);
        return iVHolder;
    }

    @Override
    public void onBindViewHolder(ClientViewHolder holder, final int position) {

        VendedorComision  comission = mComissionList.get(position);

        // A null entry leaves the row's views as they were inflated.
        if (comission == null || holder == null)
            return;

        holder.txtPeriodo.setText(comission.getPeriodo());
        holder.txtTotalVentas.setText(getBalance(Double.valueOf(comission.getTotal_ventas())));
        holder.txtComisiones.setText(getBalance(Double.valueOf(comission.getTotal_comisiones())));
        String saldo = getBalance(Double.valueOf(comission.getPeriodo_saldo()));

        // A balance that formats to just '$-' is shown as '$0'; every other result is shown
        // unchanged.
        if(saldo.trim().compareTo("$-")==0)
            saldo = "$0";

        holder.txtParcial.setText(saldo);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    @Override
    public int getItemCount() {

        if(mComissionList == null)
            return 0;

        return mComissionList.size();
    }

    public VendedorComision getItem(int position) {
        return mComissionList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so RecyclerView never hands a
        // holder made for one position to another.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // The swipe adapter looks for the SwipeLayout with id swipe inside each row layout.
        return R.id.swipe;
    }

    public class ClientViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{
        SwipeLayout swipeLayout;
        CardView cardComission;

        TextView txtPeriodo;
        TextView txtTotalVentas;
        TextView txtComisiones;
        TextView txtParcial;

        MaterialRippleLayout ripple;

        ClientViewHolder(View itemView) {
            super(itemView);

            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);


            cardComission = (CardView) itemView.findViewById(R.id.cardComission);
            txtPeriodo = (TextView) itemView.findViewById(R.id.txtPeriodo);
            txtTotalVentas = (TextView) itemView.findViewById((R.id.txtTotalVentas));
            txtComisiones = (TextView) itemView.findViewById(R.id.txtComisiones);
            txtParcial = (TextView) itemView.findViewById(R.id.txtParcial);
            ripple = (MaterialRippleLayout) itemView.findViewById(R.id.rippleComission);

            // Only the ripple wrapper reacts to taps; the card and the swipe layout get no
            // listener here.
            ripple.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            // The row's current layout position picks the item that becomes the callback's
            // argument.
            int position = getLayoutPosition();

            mSelectedComission = getItem(position);

            onEvent(view);
        }
    }
}
