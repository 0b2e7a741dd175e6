/*
 * Shows Notificacion records as rows from item_notification and marks read state from the leido
 * string. onBindViewHolder renders the title through StringHelper.applyHtmlFormat, then uses leido
 * twice: setEstado picks the status icon, and a separate check styles the title bold and black for
 * "0" and normal in login_bg for anything else, null included. Tapping relative_notification runs
 * onClick, which stores the item at that layout position in mSelectedNotification and passes it to
 * mCallBack through onEvent. mCallBack is public and must be set before any tap, because onEvent
 * calls it unchecked.
 */
package com.norlezo.ventas.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norlezo.ventas.R;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.Notificacion;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.NotificationViewHolder> {

    private Activity mContext;
    public INotificacionCallBack mCallBack;
    private Notificacion mSelectedNotification;
    private List<Notificacion> mNotificacionesList;

    /**
     * Reads mSelectedNotification, which onClick sets immediately before this call.
     */
    void onEvent(View view) {
        mCallBack.callbackCall(mSelectedNotification, view);
    }

    public MessageAdapter(List<Notificacion> list, Activity context){
        this.mNotificacionesList = list;
        this.mContext = context;
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_notification,
                viewGroup, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationViewHolder notificationViewHolder, int i) {
        Notificacion notificacion = mNotificacionesList.get(i);
        if (notificacion != null && notificationViewHolder != null) {
            StringHelper.applyHtmlFormat(notificacion.getTitulo(), notificationViewHolder.txtTitulo);
            notificationViewHolder.txtFechaAlta.setText(StringHelper.getValue(notificacion.getFecha_alta()));
            // The sender text is written when getDe is present, and cleared otherwise.
            if(notificacion.getDe() != null){
                notificationViewHolder.txtRemitente.setText(StringHelper.getValue(notificacion.getDe()));
            } else {
                notificationViewHolder.txtRemitente.setText("");
            }
            // Integer.valueOf throws NumberFormatException when leido is not a whole number; a
            // null leido skips the icon update, so a reused holder keeps its old icon.
            if (notificacion.getLeido() != null) {
                setEstado(Integer.valueOf(notificacion.getLeido()), notificationViewHolder.imgEstado);
            }
            // compareTo returning 0 means the strings are equal, so only the exact value "0" gives
            // the bold unread style; for example "1" falls to the else branch.
            if (notificacion.getLeido() != null && notificacion.getLeido().compareTo("0")==0) {
                notificationViewHolder.txtTitulo.setTypeface(notificationViewHolder.txtTitulo.getTypeface(), Typeface.BOLD);
                notificationViewHolder.txtTitulo.setTextColor(mContext.getResources().getColor(R.color.black));
            } else {
                // The holder may have been made bold at an earlier bind, so a new normal-style
                // typeface is derived from the current one to clear that bold.
                notificationViewHolder.txtTitulo.setTypeface(Typeface.create(notificationViewHolder.txtTitulo.getTypeface(), Typeface.NORMAL));
                notificationViewHolder.txtTitulo.setTextColor(mContext.getResources().getColor(R.color.login_bg));
            }
        }
    }


    /**
     * Maps 0 to tilde_0 and 1 to tilde_2; with no default branch, any other number leaves the
     * image as it was, which on a reused holder is the previous row's icon.
     */
    private void setEstado(int leido, ImageView imageView) {
        switch (leido) {
            case 0: {
                imageView.setImageResource(R.drawable.tilde_0);
                break;
            }
            case 1: {
                imageView.setImageResource(R.drawable.tilde_2);
                break;
            }
        }
    }

    public Notificacion getItem(int position){
        return mNotificacionesList.get(position);
    }

    @Override
    public int getItemCount() {
        return mNotificacionesList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{


        TextView txtTitulo, txtFechaAlta, txtRemitente;
        ImageView imgEstado;
        RelativeLayout mRelative;

        NotificationViewHolder (View itemView){
            super(itemView);
            txtTitulo = itemView.findViewById(R.id.txtTitulo);
            txtFechaAlta = itemView.findViewById(R.id.txtFechaAlta);
            txtRemitente = itemView.findViewById(R.id.txtRemitente);
            imgEstado = itemView.findViewById(R.id.imgEstado);

            mRelative = itemView.findViewById(R.id.relative_notification);

            // Only this container receives clicks, so taps elsewhere in the row reach onClick only
            // if they fall inside it.
            if (mRelative != null) {
                mRelative.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            int position = getLayoutPosition();
            mSelectedNotification = getItem(position);
            onEvent(view);
        }
    }

    public interface INotificacionCallBack {
        void callbackCall(Notificacion notificacion, View view);
    }
}
