/*
 * Shows Nota records as rows from item_order_note, each with user, date, text, a linked-element
 * icon and flag icons. Every holder is marked not recyclable when created, so each bind starts
 * from a freshly inflated layout. Flag strings are tested against "1": showIcon does this for the
 * administracion, deposito and cliente icons, and the same rule is applied inline for the alert
 * image. Tapping relativeContainer runs onClick, which stores the note at that layout position in
 * mNoteSelected and forwards it to mCallBack through onEvent; the caller must set the public
 * mCallBack first.
 */
package com.norlezo.ventas.adapter;

import android.app.Activity;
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
import com.norlezo.ventas.model.entity.Nota;
import com.norlezo.ventas.view.IconTextView;

import java.util.List;

public class NotesAdapter extends RecyclerView.Adapter<NotesAdapter.ProductViewHolder> {

    private Activity mContext;
    private List<Nota> mNoteList;
    private Nota mNoteSelected;
    public INoteCallBack mCallBack;


    public NotesAdapter(List<Nota> mNoteList, Activity mContext) {
        this.mNoteList = mNoteList;
        this.mContext = mContext;
    }

    /**
     * mNoteSelected is assigned by onClick right before this call; a null mCallBack makes this
     * throw.
     */
    void onEvent(View view) {
        mCallBack.callbackCall(mNoteSelected, view);
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_note,
                parent, false);

        NotesAdapter.ProductViewHolder holder = new NotesAdapter.ProductViewHolder(view);
        // onBindViewHolder only ever makes itvTipoNota visible and never hides it, so without this
        // a reused holder could show a type icon on a note whose tabla is empty.
        holder.setIsRecyclable(false);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder itemViewHolder, int position) {
        Nota nota = mNoteList.get(position);
        if (nota != null && itemViewHolder != null) {
            itemViewHolder.txtUsuario.setText(nota.getUsuario());
            itemViewHolder.txtFecha.setText(nota.getFecha());
            String nuevoTexto = nota.getNota();
            //se agrega esto para q aparezca un icono del tipo de elemento al q esta enlazada la nota (cliente, pedido, etc)
            if(!StringHelper.isEmpty(nota.getTabla())){
                itemViewHolder.itvTipoNota.setVisibility(View.VISIBLE);
                // The match ignores case: a tabla equal to the item_clients string gets
                // icon_clients, and any other non-empty value, such as an order table name, gets
                // icon_package.
                itemViewHolder.itvTipoNota.setText(
                        nota.getTabla().compareToIgnoreCase(mContext.getResources().getString(R.string.item_clients))==0? mContext.getResources().getString(R.string.icon_clients):mContext.getResources().getString(R.string.icon_package));
            }
            itemViewHolder.txtNota.setText(nuevoTexto);
            showIcon(nota.getAdministracion(), itemViewHolder.imgAdmin);
            showIcon(nota.getDeposito(), itemViewHolder.imgDeposit);
            showIcon(nota.getCliente(), itemViewHolder.imgClient);
            // The alert image appears only when alerta is exactly "1"; an empty value or any other
            // text, for example "0" or "2", hides it with GONE.
            itemViewHolder.imgAlert.setVisibility((StringHelper.isEmpty(nota.getAlerta()) || nota.getAlerta().compareTo("1")!=0 ? View.GONE : View.VISIBLE));
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so hidden icons take no space in the row.
     */
    private void showIcon(String flag, IconTextView icon) {
        icon.setVisibility(!StringHelper.isEmpty(flag) && flag.compareTo("1")==0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * A negative position, for example -1, falls back to the first note; with an empty list both
     * branches throw IndexOutOfBoundsException.
     */
    public Nota getItem(int position){
        if (position > -1){
            return mNoteList.get(position);
        } else {
            return mNoteList.get(0);
        }
    }

    @Override
    public int getItemCount() {
        return mNoteList.size();
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        RelativeLayout relativeContainer;
        TextView txtUsuario, txtFecha, txtNota;
        IconTextView imgAdmin, imgDeposit, imgClient, itvTipoNota;
        ImageView imgAlert;

        ProductViewHolder (View itemView){
            super(itemView);
            relativeContainer = itemView.findViewById(R.id.relativeContainer);
            txtUsuario = itemView.findViewById(R.id.txtUsuario);
            txtFecha = itemView.findViewById(R.id.txtFecha);
            txtNota = itemView.findViewById(R.id.txtNota);
            imgAdmin = itemView.findViewById(R.id.imgAdmin);
            imgDeposit = itemView.findViewById(R.id.imgDeposit);
            imgClient = itemView.findViewById(R.id.imgClient);
            imgAlert = itemView.findViewById(R.id.imgAlert);
            itvTipoNota = itemView.findViewById(R.id.itvTipoNota);
            // Not guarded against null, so the layout must contain relativeContainer or creating
            // the holder throws.
            relativeContainer.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // The layout position may be -1 when the row is not laid out, and getItem then returns
            // the first note.
            int pos = getLayoutPosition();
            mNoteSelected =getItem(pos);
            onEvent(view);
        }
    }

    public interface INoteCallBack {
        void callbackCall(Nota note, View view);
    }
}
