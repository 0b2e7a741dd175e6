/*
 * Shows a list of customers as swipeable cards and reports taps back to the hosting screen.
 * onBindViewHolder fills each card from a Cliente: names, a formatted CUIT, price type and account
 * type colored through the parent BaseActivity, a SI/NO commission flag and a product-line label.
 * Taps on the card ripple or the menu icon pass through one shared one-second double-tap guard.
 * The row is then resolved with getItem, stored in mSelectedClient and passed through onEvent to
 * the public IClientCallBack, which has to be assigned before the first tap.
 */
package com.norlezo.ventas.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.norlezo.ventas.R;
import com.norlezo.ventas.activities.BaseActivity;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.Cliente;

import java.util.List;

/**
 * Adaptador para la lista de Clientes
 */
public class ClientsAdapter extends RecyclerSwipeAdapter<ClientsAdapter.ClientViewHolder> {
    /**
     * Rows come from this list, stored as given; getItemCount reports 0 when it is null, and both
     * binding and getItem index it by adapter position.
     */
    private List<Cliente> mClientList;
    /**
     * Parent Activity
     */
    private Activity mContext;
    /**
     * Cliente Seleccionado
     */
    private Cliente mSelectedClient;
    /**
     * Variable para evitar doble clic en un ítem
     */
    private long mLastClickTime;
    /**
     * Receives every accepted tap; onEvent calls it without a null check, so tapping a row before
     * it is set throws NullPointerException.
     */
    public IClientCallBack mCallBack;

    /**
     * Called only from onClick, right after mSelectedClient is set, so the receiver gets the
     * tapped row together with the view that was tapped (menu icon or card ripple).
     */
    void onEvent(View v) {
        mCallBack.callbackCall(mSelectedClient, v);
    }

    /**
     * Implementación del ViewHolder
     */
    public class ClientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SwipeLayout swipeLayout;
        CardView cardClient;
        TextView txtVendedorNombre;
        TextView txtClienteNombre;
        TextView txtClienteNombreCorto;
        TextView txtCuit;
        TextView txtTipoPrecio;
        TextView txtCuentaCorriente;
        ImageView txtIconCircle;
        ImageView txtIconMenu;
        MaterialRippleLayout ripple;
        TextView txtComision;
        TextView txtTipo;

        /**
         * Looks up every child view once per holder; the menu icon and the ripple then share the
         * single onClick below.
         */
        ClientViewHolder(View v) {
            super(v);
            swipeLayout = (SwipeLayout) v.findViewById(R.id.swipe);
            cardClient = (CardView) v.findViewById(R.id.cardClient);
            txtVendedorNombre = (TextView) v.findViewById(R.id.txtVendedorNombre);
            txtClienteNombre = (TextView) v.findViewById(R.id.txtClienteNombre);
            txtClienteNombreCorto = (TextView) v.findViewById(R.id.txtClienteNombreCorto);
            txtCuit = (TextView) v.findViewById(R.id.txtCuit);
            txtTipoPrecio = (TextView) v.findViewById(R.id.txtTipoPrecio);
            txtCuentaCorriente = (TextView) v.findViewById(R.id.txtCuentaCorriente);
            txtIconCircle = (ImageView) v.findViewById(R.id.txtIconCircle);
            txtIconMenu = (ImageView) v.findViewById(R.id.txtIconMenu);
            ripple = (MaterialRippleLayout) v.findViewById(R.id.rippleClient);
            txtComision = (TextView) v.findViewById(R.id.txtComision);
            txtTipo = (TextView) v.findViewById(R.id.txtTipo);

            txtIconMenu.setOnClickListener(this);
            ripple.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            /**
             * Evita doble clic sobre un ítem
             */
            if ((System.currentTimeMillis() - mLastClickTime) < 1000) {
                return;
            }
            // The timestamp lives on the adapter, so the guard covers all rows together and only
            // accepted taps move it: an accepted tap at 5000 ms blocks one at 5800 ms, but 6000 ms
            // passes because 6000 - 5000 = 1000 is not below 1000.
            mLastClickTime = System.currentTimeMillis();

            // The layout position indexes mClientList through getItem, so the list must not change
            // between binding and the tap.
            int position = getLayoutPosition();
            mSelectedClient = getItem(position);
            ClientsAdapter.this.onEvent(v);
        }
    }

    public ClientsAdapter(List<Cliente> clients, Activity context) {
        mClientList = clients;
        mContext = context;
    }

    @Override
    public ClientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView adds the row to its parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_client, parent, false);
        return createViewHolder(view);
    }

    private ClientViewHolder createViewHolder(View view) {
        final ClientViewHolder orderVH = new ClientViewHolder(view);
        // Marks the holder as not recyclable, so a bound view is not reused for another row and
        // its colors and texts stay with it.
        orderVH.setIsRecyclable(false);
        return orderVH;
    }

    @Override
    public void onBindViewHolder(final ClientViewHolder client, final int position) {
        // A null entry returns early and leaves the row with the texts from the layout.
        final Cliente cliente = mClientList.get(position);
        if (cliente == null || client == null) return;

        client.txtVendedorNombre.setText(StringHelper.getValue(cliente.getVendedor()));
        client.txtClienteNombre.setText(StringHelper.getValue(cliente.getRazon_social()));
        client.txtClienteNombreCorto.setText("(" + StringHelper.getValue(cliente.getNombre_corto()) + ")");

        // The fixed color is applied only when the flag is exactly 1; in every other case the
        // layout's color stays.
        if (cliente.getIncobrable() == 1) {
            client.txtClienteNombre.setTextColor(-65536);
            client.txtClienteNombreCorto.setTextColor(-65536);
        }

        client.txtCuit.setText(StringHelper.getCuitFormat(cliente.getCuit()));
        client.txtTipoPrecio.setText(StringHelper.getValue(cliente.getTipo_precio()));
        client.txtCuentaCorriente.setText(StringHelper.getValue(cliente.getCuenta_corriente()));

        ((BaseActivity) mContext).setTextColor(client.txtTipoPrecio, "KEY_ACCOUNT_TYPE");
        ((BaseActivity) mContext).setTextColor(client.txtCuentaCorriente, "KEY_ACCOUNT_TYPE_CC");

        // Chooses SI when the commission text contains "-1." or has no "0." in it: "-1.0" and
        // "1.5" give SI, "0.05" gives NO, and a null commission also gives NO.
        if (cliente.getComision() != null && (cliente.getComision().contains("-1.") || !cliente.getComision().contains("0."))) {
            client.txtComision.setText("SI");
            client.txtComision.setTextColor(mContext.getResources().getColor(R.color.account_type_c1));
        } else {
            client.txtComision.setText("NO");
            client.txtComision.setTextColor(mContext.getResources().getColor(R.color.account_type_c3));
        }

        // Both flags set gives "Cortinas-Herrajes", and each flag alone gives its own name; when
        // neither is 1, txtTipo keeps the text from the layout.
        if(cliente.getHerrajes() == 1 && cliente.getCortinas() == 1) client.txtTipo.setText("Cortinas-Herrajes");
        else if(cliente.getCortinas() == 1) client.txtTipo.setText("Cortinas");
        else if(cliente.getHerrajes() == 1) client.txtTipo.setText("Herrajes");
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        if (mClientList == null) {
            return 0;
        }
        return mClientList.size();
    }

    public Cliente getItem(int position) {
        return mClientList.get(position);
    }

    /**
     * Returns the position itself, so each row has its own view type and RecyclerView creates a
     * separate holder for each one.
     */
    @Override
    public int getItemViewType(int Position) {
        return Position;
    }

    /**
     * Every row uses the same SwipeLayout id from item_client, and the swipe library looks up that
     * view in each row.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    public interface IClientCallBack {
        void callbackCall(Cliente clienteSelected, View view);
    }
}
