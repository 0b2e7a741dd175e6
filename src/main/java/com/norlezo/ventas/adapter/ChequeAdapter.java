/*
 * Shows cheques as cards in a RecyclerView and reports taps to whoever assigns the public
 * callback. Each row fills the date, amount, serial, bank and client text only when the source
 * value is non-empty, reveals a photo marker when the cheque has an image, and requests a bank
 * logo sized from the screen dimensions. A tap on a row's ripple wrapper reaches the holder's
 * onClick, which stores the tapped cheque in mSelectedCheck and then calls onEvent, so the
 * callback receives the cheque stored by that same tap.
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

public class ChequeAdapter extends RecyclerView.Adapter<ChequeAdapter.CheckViewHolder> {

    /**
     * Stays null until the first tap; CheckViewHolder.onClick sets it just before onEvent reads
     * it.
     */
    private Cheque mSelectedCheck;
    private List<Cheque> mCheckList;
    private Activity mContext;

    /**
     * Must be assigned before any row is tapped, because onEvent calls it without a null check and
     * would throw NullPointerException.
     */
    public ICheckCallBack mCallBack;

    public interface ICheckCallBack {
        void callbackCall(Cheque cheque, View v);
    }

    void onEvent(View v) {
        mCallBack.callbackCall(mSelectedCheck, v);
    }

    /**
     * Keeps the caller's list reference; getItemCount treats a null list as empty, but
     * onBindViewHolder and getItem do not.
     */
    public ChequeAdapter(List<Cheque> listCheck, Activity context) {
        mCheckList = listCheck;
        mContext = context;
    }

    @Override
    public CheckViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_check, parent, false);
        return createViewHolder(itemView);
    }

    /**
     * A non-recyclable holder is not reused for another row, so fields skipped for empty values
     * keep the layout's defaults rather than another cheque's text.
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
            String amountFormated = StringHelper.applyAmountFormat(check.getMonto());
            holder.txtMonto.setText(amountFormated);
        }

        if (!StringHelper.isEmpty(check.getSerie())) {
            holder.txtSerie.setText(check.getSerie());
        }

        if (!StringHelper.isEmpty(check.getBanco())) {
            holder.txtBanco.setText(check.getBanco());
        }

        // Prefers the client name and falls back to the client field; with both empty the row
        // keeps its default client text.
        if (!StringHelper.isEmpty(check.getCliente_nombre())) {
            holder.txtCliente.setText(StringHelper.getValue(check.getCliente_nombre()));
        } else if(!StringHelper.isEmpty(check.getCliente())){
            holder.txtCliente.setText(StringHelper.getValue(check.getCliente()));
        }

        // The marker is only ever shown here, never hidden, which relies on the holder not being
        // reused.
        if (!StringHelper.isEmpty(check.getImagen())) {
            holder.imgPhoto.setVisibility(View.VISIBLE);
        }

        // Logo bounds come from the default display size: on a 1080 x 1920 screen, 1080 / 2.88
        // rounds to 375 and 1920 / 4.784 = 401.34 rounds to 401.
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

        // Every space is removed before the fixed suffix is added, so bank "Foo Bar" requests
        // FooBar_100x100.png.
        String noSpaceBank = check.getBanco().replace(" ","");
        String picName = noSpaceBank + "_100x100.png";
        String imgUrl = "https://files.example/images/bancos/", fullImgUrl = imgUrl + picName;
        ResourcesHelper.loadSimpleImage(mContext, fullImgUrl, holder.imgSmallLogo, width, height);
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

    /**
     * Returning the position makes every row its own view type, so a holder created for one
     * position is never handed to another; onCreateViewHolder ignores the type and inflates the
     * same layout for all rows.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class CheckViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView cardOrder;
        TextView txtFechaPago;
        TextView txtCliente;
        TextView txtMonto;
        TextView txtSerie;
        TextView txtBanco;
        ImageView imgPhoto;
        ImageView imgSmallLogo;
        MaterialRippleLayout ripple;

        CheckViewHolder(View itemView) {
            super(itemView);

            cardOrder = (CardView)itemView.findViewById(R.id.cardCheck);
            txtFechaPago = (TextView)itemView.findViewById(R.id.txtFechaPago);
            txtCliente = (TextView)itemView.findViewById(R.id.txtCliente);
            txtMonto = (TextView)itemView.findViewById(R.id.txtMonto);
            txtSerie = (TextView)itemView.findViewById(R.id.txtSerie);
            imgPhoto = (ImageView)itemView.findViewById(R.id.imgPhoto);
            imgSmallLogo = (ImageView)itemView.findViewById(R.id.imgSmallLogo);
            txtBanco = (TextView)itemView.findViewById(R.id.txtBanco);
            ripple = (MaterialRippleLayout)itemView.findViewById(R.id.rippleCheck);
            ripple.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The cheque must be stored first because onEvent reads mSelectedCheck instead of
            // taking the cheque as an argument.
            mSelectedCheck = getItem(getLayoutPosition());
            ChequeAdapter.this.onEvent(v);
        }
    }
}
