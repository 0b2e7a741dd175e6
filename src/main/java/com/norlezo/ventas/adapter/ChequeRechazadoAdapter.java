/*
 * Lists rejected cheques, showing for each the fecha_cobro date, the client, the bank with the
 * serial, and an amount to pay that adds rech_gastos and rech_intereses to monto. One photo marker
 * is revealed, with the rejection front image taking precedence over the regular one, and a bank
 * logo is requested at a size derived from the screen. A tap on the ripple wrapper reaches the
 * holder's onClick, which stores the cheque in mSelectedCheck before onEvent passes it to the
 * public callback.
 */
package com.norlezo.ventas.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.norlezo.ventas.R;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.Cheque;

import java.util.List;

public class ChequeRechazadoAdapter extends RecyclerView.Adapter<ChequeRechazadoAdapter.CheckViewHolder> {

    /**
     * Stays null until the first tap; CheckViewHolder.onClick sets it right before onEvent reads
     * it.
     */
    private Cheque mSelectedCheck;
    private List<Cheque> mCheckList;
    private Activity mContext;

    /**
     * Must be assigned before any row is tapped; onEvent calls it without a null check and would
     * throw NullPointerException.
     */
    public ICheckCallBack mCallBack;

    public interface ICheckCallBack {
        void callbackCall(Cheque cheque, View v);
    }

    void onEvent(View v) {
        mCallBack.callbackCall(mSelectedCheck, v);
    }

    /**
     * Keeps the caller's list reference; only getItemCount tolerates a null list.
     */
    public ChequeRechazadoAdapter(List<Cheque> listCheck, Activity context) {
        mCheckList = listCheck;
        mContext = context;
    }

    @Override
    public CheckViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rejected_check, parent, false);
        return createViewHolder(itemView);
    }

    /**
     * The holder is kept out of reuse, so text and marker visibility set for one cheque never
     * carry over into another row.
     */
    private CheckViewHolder createViewHolder(View v) {
        CheckViewHolder cvh = new CheckViewHolder(v);
        cvh.setIsRecyclable(false);
        return cvh;
    }

    @Override
    public void onBindViewHolder(CheckViewHolder holder, final int position) {
        final Cheque check = mCheckList.get(position);
        if (check == null || holder == null) return;

        if (!StringHelper.isEmpty(check.getFecha_cobro())) {
            holder.txtFechaPago.setText(StringHelper.usaDate(check.getFecha_cobro()));
        }

        if (!StringHelper.isEmpty(check.getMonto())) {
            holder.txtClienteNombre.setText(check.getCliente_nombre());
        }

        // All three fields must parse as numbers. Double.valueOf throws NullPointerException on
        // null and NumberFormatException on other non-numeric text. This sum runs only when all
        // three fields are present. For example, 1000 + 150.5 + 49.5 = 1200.0.
        if (!StringHelper.isEmpty(check.getMonto()) && !StringHelper.isEmpty(check.getRech_gastos())
                && !StringHelper.isEmpty(check.getRech_intereses())) {
            double total = (Double.valueOf(check.getMonto())) + (Double.valueOf(check.getRech_gastos())) + (Double.valueOf(check.getRech_intereses()));
            // String.valueOf writes the double in Java's default form, such as 1200.0, before it
            // is passed to applyAmountFormat.
            holder.txtMontoPagar.setText(StringHelper.applyAmountFormat(String.valueOf(total)));
        }

        if (!StringHelper.isEmpty(check.getSerie())) {
            // Only the serial is checked, and the bank text goes in front of it: bank "Foo" with
            // serial "123" reads "Foo 123".
            holder.txtSerie.setText(check.getBanco() + " " + check.getSerie());
        }

        if (!StringHelper.isEmpty(check.getCliente_nombre())) {
            holder.txtCliente.setText(StringHelper.getValue(check.getCliente_nombre()));
        } else if(!StringHelper.isEmpty(check.getCliente())){
            holder.txtCliente.setText(StringHelper.getValue(check.getCliente()));
        }

        
        // At most one marker becomes visible: the red one when a rejection front image exists,
        // otherwise the plain one when a regular image exists.
        if (!StringHelper.isEmpty(check.getImagen_rechazo_frente())) {
            holder.imgPhotoRed.setVisibility(View.VISIBLE);
        } else if (!StringHelper.isEmpty(check.getImagen())) {
            holder.imgPhoto.setVisibility(View.VISIBLE);
        }

        // Same sizing rule as the other cheque lists: a 1080 x 1920 screen gives a 375 x 401 logo.
        WindowManager wm = (WindowManager) holder.itemView.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        width = (int) Math.round(width / 2.88);
        height = (int) Math.round(height / 4.784);

        // The bank logo can only be looked up when the bank is known
        if (StringHelper.isEmpty(check.getBanco())) return;

        // Only the text before the first space is kept, so "Foo Bar" requests Foo_100x100.png;
        // ChequeAdapter removes every space instead.
        String picName = check.getBanco();
        picName = picName.split(" ")[0];
        picName += "_100x100.png";

        String imgUrl = "https://files.example/images/bancos/", fullImgUrl = imgUrl + picName;
        ResourcesHelper.loadImage(mContext, fullImgUrl, holder.imgSmallLogo, width, height);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

   
    @Override
    public int getItemCount() {
        return mCheckList == null ? 0 : mCheckList.size();
    }

    public Cheque getItem(int position) {
        return mCheckList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class CheckViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView cardOrder;
        TextView txtFechaPago;
        TextView txtCliente;
        TextView txtClienteNombre;
        TextView txtMontoPagar;
        TextView txtSerie;
        ImageView imgPhoto;
        ImageView imgPhotoRed;
        ImageView imgSmallLogo;
        MaterialRippleLayout ripple;

        CheckViewHolder(View itemView) {
            super(itemView);

            cardOrder = (CardView)itemView.findViewById(R.id.cardCheck);
            txtFechaPago = (TextView)itemView.findViewById(R.id.txtFechaPago);
            txtCliente = (TextView)itemView.findViewById(R.id.txtCliente);
            txtClienteNombre = (TextView)itemView.findViewById(R.id.txtClienteNombre);
            txtMontoPagar = (TextView)itemView.findViewById(R.id.txtMontoPagar);
            txtSerie = (TextView)itemView.findViewById(R.id.txtSerie);
            imgPhoto = (ImageView)itemView.findViewById(R.id.imgPhoto);
            imgPhotoRed = (ImageView)itemView.findViewById(R.id.imgPhotoRed);
            imgSmallLogo = (ImageView)itemView.findViewById(R.id.imgSmallLogo);
            ripple = (MaterialRippleLayout)itemView.findViewById(R.id.rippleCheck);
            ripple.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The cheque is stored first because onEvent passes mSelectedCheck to the callback.
            mSelectedCheck = getItem(getLayoutPosition());
            ChequeRechazadoAdapter.this.onEvent(v);
        }
    }
}
