/*
 * Lists an order's payments as cards showing date, payment type, formatted amount, optional full
 * description and a verified or unverified icon. The payment type text is colored by type in
 * setTipoPagoStyle. A tap on either the card or its ripple layer records that row's Pago and
 * passes it with the view to mCallBack. The payment list must not be null, since getItemCount
 * reads its size directly.
 */
package com.norlezo.ventas.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.norlezo.ventas.R;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.Pago;

import java.util.List;

public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.PaymentViewHolder> {

    private List<Pago> mPaymentList;
    private Activity mContext;
    /**
     * Must be assigned before any card is tapped, because onEvent calls it directly.
     */
    public IPaymentCallBack mCallBack;
    /**
     * Holds the payment of the last tapped row and is read by onEvent.
     */
    private Pago mPaymentSelected;

    public interface IPaymentCallBack {
        void callbackCall(Pago pago, View view);
    }

    void onEvent(View view) {
        mCallBack.callbackCall(this.mPaymentSelected, view);
    }

    public PaymentAdapter(List<Pago> paymentList, Activity context) {
        mPaymentList = paymentList;
        mContext = context;
    }

    @Override
    public PaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment, parent, false);
        return new PaymentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PaymentViewHolder viewHolder, int i) {
        Pago item = mPaymentList.get(i);

        if (item != null && viewHolder != null) {
            viewHolder.txtFecha.setText(item.getFecha_pago());

            // Only a non-empty type is styled; the uppercase text set next replaces the text
            // written by showWithColorOrHide.
            if(!StringHelper.isEmpty(item.getTipo_pago())){
                setTipoPagoStyle(viewHolder.txtTipoPago, item.getTipo_pago());
                viewHolder.txtTipoPago.setText(item.getTipo_pago().toUpperCase());
            } else {
                viewHolder.txtTipoPago.setText("");
            }

            viewHolder.txtMonto.setText(StringHelper.formatAmount(item.getMonto()));


            /**
             * En caso que tenga descripción se muestra.
             */
            if(!StringHelper.isEmpty(item.getDescipcion_completa())){
                viewHolder.txtDescripcionCompleta.setText(item.getDescipcion_completa().trim());
            } else {
                viewHolder.txtDescripcionCompleta.setText("");
            }

            // Only a pago_verificado of exactly "1" counts as verified; a null, empty or any other
            // value shows the unverified icon.
            if (!StringHelper.isEmpty(item.getPago_verificado()) && item.getPago_verificado().compareTo("1") == 0) {
                viewHolder.imgPaymentConfirm.setVisibility(View.VISIBLE);
                viewHolder.imgPaymentNoConfirm.setVisibility(View.GONE);
            } else {
                viewHolder.imgPaymentNoConfirm.setVisibility(View.VISIBLE);
                viewHolder.imgPaymentConfirm.setVisibility(View.GONE);
            }

        }
    }


    public class PaymentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView mCard;
        TextView txtFecha,
                txtTipoPago,
                txtMonto,
                txtDescripcionCompleta;
        RelativeLayout relativeContainer;
        MaterialRippleLayout ripplePayment;
        ImageView imgPaymentConfirm,
                imgPaymentNoConfirm;

        PaymentViewHolder(View itemView) {
            super(itemView);
            txtFecha = (TextView) itemView.findViewById(R.id.txtFecha);
            txtTipoPago = (TextView) itemView.findViewById(R.id.txtTipoPago);
            txtMonto = (TextView) itemView.findViewById(R.id.txtMonto);
            txtDescripcionCompleta = (TextView) itemView.findViewById(R.id.txtDescripcionCompleta);
            relativeContainer = (RelativeLayout) itemView.findViewById(R.id.relativeContainer);
            ripplePayment = (MaterialRippleLayout) itemView.findViewById(R.id.ripplePayment);
            imgPaymentConfirm = (ImageView) itemView.findViewById(R.id.imgPaymentConfirm);
            imgPaymentNoConfirm = (ImageView) itemView.findViewById(R.id.imgPaymentNoConfirm);
            mCard = (CardView) itemView.findViewById(R.id.cardPayment);
            // Both the card and its ripple layer route to the same onClick, so a tap on either
            // selects the row.
            mCard.setOnClickListener(this);
            ripplePayment.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The current layout position picks the Pago, which is stored before the callback
            // fires.
            int position = getLayoutPosition();
            mPaymentSelected = getItem(position);
            PaymentAdapter.this.onEvent(v);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // Throws if the adapter was built with a null list.
        return mPaymentList.size();
    }

    public Pago getItem(int position) {

        return this.mPaymentList.get(position);
    }

    /**
     * Maps CHEQUE, EFECTIVO and ESPECIAL, in any letter case, to their own short color codes;
     * every other type keeps the default "#963". toHexa6 turns the code into a six-digit hex
     * string, since Color.parseColor does not take the three-digit form.
     */
    private void setTipoPagoStyle(TextView textView, String value) {
        String color = "#963";
        switch (value.toUpperCase()) {
            case "CHEQUE":
                color = "#336";
                break;
            case "EFECTIVO":
                color = "#363";
                break;
            case "ESPECIAL":
                color = "#633";
                break;
        }
        String hex = StringHelper.toHexa6(color);
        showWithColorOrHide(textView, value, hex);
    }

    private void showWithColorOrHide(TextView textView, String value, String hexaColor) {
        // An empty value hides the view but keeps its space in the layout. Otherwise the view is
        // colored and its text set.
        if (StringHelper.isEmpty(value)) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            int color = Color.parseColor(hexaColor);
            textView.setTextColor(color);
            textView.setText(StringHelper.getValue(value));
        }
    }

}
