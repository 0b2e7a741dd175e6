/*
 * Shows payments as cards in a RecyclerView and passes taps back to the host through mCallBack.
 * onBindViewHolder copies each Pago's date, order id, client, payment type, detail and amount into
 * its row. The order id takes the payment's own colour, and the payment type is coloured from the
 * payment's flags. A tap on the card, its ripple or the order number stores that row's Pago in
 * mPaymentSelected, then hands it with the tapped view to callbackCall.
 */
package com.norlezo.ventas.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.norlezo.ventas.R;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.Pago;

import java.util.ArrayList;
import java.util.List;

public class PaymentsAdapter extends RecyclerView.Adapter<PaymentsAdapter.PaymentViewHolder>{

	private Pago mPaymentSelected;
	private List<Pago> mPaymentList;
	private Activity mContext;

	/**
	 * The host assigns this public field. onEvent calls it directly, so it has to be set before
	 * any row is tapped.
	 */
	public IPaymentCallBack mCallBack;

	void onEvent(View view) {
		mCallBack.callbackCall(mPaymentSelected, view);
	}

	public interface IPaymentCallBack{
		public void callbackCall(Pago obj, View view);
	}

	/**
	 * Constructor
	 * @param paymentList
	 * @param context
     */
	public PaymentsAdapter(List<Pago> paymentList, Activity context) {
		// The caller's own list is kept here, so later binds read whatever it holds; update stores
		// a copy instead.
		mPaymentList = paymentList;
		mContext = context;
	}

	/**
	 * Update data
	 * @param pagos
     */
	public void update(List<Pago> pagos) {
		// Because this is a copy, later edits to the passed list no longer reach the adapter.
		// notifyDataSetChanged then rebinds every visible row.
		mPaymentList = new ArrayList<>(pagos);
		notifyDataSetChanged();
	}

	@Override
	public PaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_payments, parent, false);
		return new PaymentViewHolder(view);
	}

	@Override
	public void onBindViewHolder(PaymentViewHolder holder, int position) {
		Pago pago = mPaymentList.get(position);

		if (pago != null && holder != null) {
			// fecha
			holder.txtFechaPago.setText(pago.getFecha_pago());
			// Colours arrive as short hex strings and pass through toHexa6 first. Color.parseColor
			// accepts only #RRGGBB or #AARRGGBB and throws IllegalArgumentException on anything
			// else. When no order colour is given, the layout's original colour is restored.
			if(!StringHelper.isEmpty(pago.getPedido_color()))
				holder.txtNroPedido.setTextColor(Color.parseColor(StringHelper.toHexa6(pago.getPedido_color())));
			else
				holder.txtNroPedido.setTextColor(holder.defaultNroPedidoColors);
			// nro pedido
			holder.txtNroPedido.setText(pago.getPedido_id());

			// cliente
			holder.txtNombreCliente.setText(pago.getCliente_nombre());

			// tipo_pago
			if(pago != null)
				holder.txtTipoPago.setTextColor(Color.parseColor(StringHelper.toHexa6(getTipoPagoTextColor(pago))));
			holder.txtTipoPago.setText(pago.getTipo_pago());

			String detalle = pago.getDetalle();
			// This applies only when the cheque flag is "1" and the detail begins with "cheque" in
			// any letter case. Then each "Cheque" is removed, so "Cheque 0042" is shown as "
			// 0042".
			if(detalle != null && !StringHelper.isEmpty(pago.getCheque()) && pago.getCheque().compareTo("1") == 0){
				if(detalle.trim().toUpperCase().startsWith("CHEQUE"))
					detalle = detalle.replace("Cheque", "");
			}
			holder.txtDetalle.setText(detalle);

			// monto
			holder.txtMonto.setText(StringHelper.applyAmountFormat(pago.getMonto()));
		}
	}

	/**
	 * Detect color
	 * @param pago
	 * @return
     */
	private String getTipoPagoTextColor(Pago pago) {
		// Flags are tested in a fixed order and the first equal to "1" wins: deposit, cheque,
		// cash, special payment; if none is set, the colour is "#000". For example, a payment with
		// both deposit and cheque set to "1" gets "#963". The result passes through toHexa6 before
		// Color.parseColor sees it.
		if(!StringHelper.isEmpty(pago.getDeposito()) && pago.getDeposito().compareTo("1") == 0)
			return "#963";
		if(!StringHelper.isEmpty(pago.getCheque()) && pago.getCheque().compareTo("1") == 0)
			return "#336";
		if(!StringHelper.isEmpty(pago.getEfectivo()) && pago.getEfectivo().compareTo("1") == 0)
			return "#363";
		if(!StringHelper.isEmpty(pago.getPago_especial()) && pago.getPago_especial().compareTo("1") == 0)
			return "#633";
		return "#000";
	}

	/**
	 * Detect color
	 *
	 * @param pago
	 * @return
     */
	private String getPedidoTextColor(Pago pago) {
		// pedido_pago "0" gives "#600", "1" with pago_verificado "0" gives "#963", "1" with
		// pago_verificado "1" gives "#363", and anything else gives "#000". getPedido_pago must be
		// non-null, and so must getPago_verificado whenever pedido_pago is "1", since compareTo is
		// called on them.
		if(pago.getPedido_pago().compareTo("0") == 0) return "#600";
		if(pago.getPedido_pago().compareTo("1") == 0 && pago.getPago_verificado().compareTo("0") == 0) return "#963";
		if(pago.getPedido_pago().compareTo("1") == 0 && pago.getPago_verificado().compareTo("1") == 0) return "#363";
		return "#000";
	}

	/**
	 * Return an object
	 * @param position
	 * @return
	 */
	public Pago getItem(int position) {
		return mPaymentList.get(position);
	}

	@Override
	public int getItemCount() {
		return mPaymentList.size();
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}

	public class PaymentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		TextView txtFechaPago;
		TextView txtNroPedido;
		TextView txtNombreCliente;
		TextView txtTipoPago;
		TextView txtDetalle;
		TextView txtMonto;
		ColorStateList defaultNroPedidoColors;

		RelativeLayout relativeContainer;
		MaterialRippleLayout ripplePayment;
		CardView mCard;

		/**
		 * View holder
		 * @param itemView
         */
		PaymentViewHolder(View itemView) {
			super(itemView);
			txtFechaPago = (TextView) itemView.findViewById(R.id.txtFechaPago);
			txtNroPedido = (TextView) itemView.findViewById(R.id.txtNroPedido);
			// Read once, before any bind changes the colour, so onBindViewHolder can restore the
			// layout's colours on a reused row whose payment has no order colour.
			defaultNroPedidoColors = txtNroPedido.getTextColors();
			txtNombreCliente = (TextView) itemView.findViewById(R.id.txtNombreCliente);
			txtTipoPago = (TextView) itemView.findViewById(R.id.txtTipoPago);
			txtDetalle = (TextView) itemView.findViewById(R.id.txtDetalle);
			txtMonto = (TextView) itemView.findViewById(R.id.txtMonto);
			relativeContainer = (RelativeLayout) itemView.findViewById(R.id.relativeContainer);
			ripplePayment = (MaterialRippleLayout) itemView.findViewById(R.id.ripplePayment);

			mCard = (CardView) itemView.findViewById(R.id.cardPayment);
			// The card, the ripple layout and the order number all share this holder's onClick, so
			// each reports the same selected payment.
			mCard.setOnClickListener(this);

			ripplePayment.setOnClickListener(this);
			txtNroPedido.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The payment is looked up at the row's current layout position and stored before
			// onEvent passes it on.
			int position = getLayoutPosition();
			mPaymentSelected = getItem(position);
			onEvent(v);
		}
	}

}
