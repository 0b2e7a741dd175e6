/*
 * Lists a client's notes with author, date, text and flag icons, and reports which note was
 * tapped. Each row gets a new, non-recyclable holder, and binding reads straight from the list
 * given to the constructor. A tap on the row container stores the note and hands it, with the
 * tapped view, to mCallBack.
 */
package com.norlezo.ventas.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlezo.ventas.R;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.ClienteNota;
import com.norlezo.ventas.view.IconTextView;

import java.util.List;

public class ClienteNotasAdapter extends RecyclerView.Adapter<ClienteNotasAdapter.ProductViewHolder> {

    private Activity mContext;
    private ClienteNota mNoteSelected;
    /**
     * Read directly by binding, counting and getItem. getItemCount has no null check, so this list
     * must not be null.
     */
    private List<ClienteNota> mNoteList;

    public interface INoteCallBack {

        void callbackCall(ClienteNota object, View caller);
    }

    /**
     * Must be set before any note is tapped, because onEvent calls it without a null check.
     */
    public INoteCallBack mCallBack;

    public ClienteNotasAdapter(List<ClienteNota> noteList, Activity context) {
        mNoteList = noteList;
        mContext = context;
    }

    void onEvent(View caller) {
        mCallBack.callbackCall(mNoteSelected, caller);
    }

    @Override
    public ClienteNotasAdapter.ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_client_note, parent, false);

        ClienteNotasAdapter.ProductViewHolder viewHolder = new ClienteNotasAdapter.ProductViewHolder(view);
        // Keeps the holder tied to its first row instead of returning it to the shared pool.
        viewHolder.setIsRecyclable(false);

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(ClienteNotasAdapter.ProductViewHolder holder, int position) {
        ClienteNota note = mNoteList.get(position);
        if (note != null && holder != null) {
            holder.txtUsuario.setText(note.getUsuario());
            // Only the text before the first space is shown, so a value such as "A B" shows as
            // "A". A null date would throw here.
            holder.txtFecha.setText(note.getFecha().split(" ")[0]);
            final String texto = note.getNota();
            holder.txtNota.setText(texto);

            // Each flag icon is shown only when its field is exactly "1". Null or any other value
            // hides it with GONE, so it takes no space.
            holder.imgAdmin.setVisibility((note.getAdministracion() != null && note.getAdministracion().compareTo("1") == 0) ? View.VISIBLE : View.GONE);
            holder.imgDeposit.setVisibility((note.getDeposito() != null && note.getDeposito().compareTo("1") == 0) ? View.VISIBLE : View.GONE);
            holder.imgClient.setVisibility((note.getCliente() != null && note.getCliente().compareTo("1") == 0) ? View.VISIBLE : View.GONE);


            holder.imgAlert.setVisibility((note.getAlerta() != null && note.getAlerta().compareTo("1") == 0) ? View.VISIBLE : View.GONE);

        }

    }

    /**
     * Shows img only when value is non-empty and equal to "1", and hides it otherwise.
     */
    private void showIcon(String value, ImageView img) {
        img.setVisibility((!StringHelper.isEmpty(value) && value.compareTo("1") == 0) ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public ClienteNota getItem(int position) {
        // A negative position, such as NO_POSITION (-1) from a holder that is not laid out, falls
        // back to the first note. On an empty list that fallback throws.
        return (position > -1) ? mNoteList.get(position) : mNoteList.get(0);
    }

    @Override
    public int getItemCount() {
        return mNoteList.size();
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {

        TextView txtUsuario, txtFecha, txtNota;
        IconTextView imgAdmin, imgDeposit, imgClient;
        ImageView imgAlert;
        RelativeLayout relativeContainer;

        ProductViewHolder(View itemView) {
            super(itemView);
            relativeContainer = (RelativeLayout) itemView.findViewById(R.id.relativeContainer);
            txtUsuario = (TextView) itemView.findViewById(R.id.txtUsuario);
            txtFecha = (TextView) itemView.findViewById(R.id.txtFecha);
            txtNota = (TextView) itemView.findViewById(R.id.txtNota);

            imgAdmin = (IconTextView) itemView.findViewById(R.id.imgAdmin);
            imgDeposit = (IconTextView) itemView.findViewById(R.id.imgDeposit);
            imgClient = (IconTextView) itemView.findViewById(R.id.imgClient);

            imgAlert = (ImageView) itemView.findViewById(R.id.imgAlert);

            // Only the container is clickable, so the view passed to the callback is this
            // container.
            relativeContainer.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {

            // Layout position picks the note, and getItem maps -1 to the first one.
            int itemSelected = this.getLayoutPosition();
            mNoteSelected = getItem(itemSelected);

            ClienteNotasAdapter.this.onEvent(view);
        }
    }

}
