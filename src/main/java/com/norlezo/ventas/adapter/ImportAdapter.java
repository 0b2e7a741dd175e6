/*
 * Lists imports as cards showing "#" plus the id, the title and the arrival date, with "No
 * Disponible" in place of a "0000-00-00" date. Tapping the card or its ripple stores the import at
 * that position in mSelectedImport and forwards it to mCallBack. Unlike the other adapters here,
 * holders stay recyclable, so every bind rewrites all three text views.
 */
package com.norlezo.ventas.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.norlezo.ventas.R;
import com.norlezo.ventas.model.entity.Importacion;

import java.util.List;

public class ImportAdapter extends RecyclerView.Adapter<ImportAdapter.ImportViewHolder> {

    private Importacion mSelectedImport;

    private List<Importacion> mImportsList;
    private Activity mContext;

    public ImportAdapter(List<Importacion> importsList, Activity context) {
        this.mImportsList = importsList;
        this.mContext = context;
    }

    public IImportCallback mCallBack;

    public interface IImportCallback { void callbackCall(Importacion importacion, View v); }

    /**
     * mCallBack is called without a check, so it must be set before a row is tapped.
     */
    void onEvent(View v){ mCallBack.callbackCall(mSelectedImport, v); }

    @NonNull
    @Override
    public ImportViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_import, parent, false);

        return new ImportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImportViewHolder holder, int position) {

        Importacion item = mImportsList.get(position);
        if(item == null || holder == null)
            return;

        // txtClienteNombre shows the id, txtQuantity the title and txtTotalPagar the arrival date.
        holder.txtClienteNombre.setText("#" + item.getId());
        holder.txtQuantity.setText(item.getTitulo());
        holder.txtTotalPagar.setText(item.getFecha_arribo());

        // The check reads the displayed text after it is set. "0000-00-00" is treated as no date
        // and replaced, while any other value is shown unchanged.
        if (holder.txtTotalPagar.getText().toString().equalsIgnoreCase("0000-00-00")) {

            holder.txtTotalPagar.setText("No Disponible");

        }

    }

    public Importacion getItem(int position) { return mImportsList.get(position); }

    @Override
    public int getItemCount() { return mImportsList.size(); }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }


    public class ImportViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView txtClienteNombre, txtQuantity, txtTotalPagar;
        MaterialRippleLayout mRipple ;
        CardView mCard ;

        ImportViewHolder(View itemView) {
            super(itemView);

            txtClienteNombre = (TextView) itemView.findViewById(R.id.txtClienteNombre);
            txtQuantity = (TextView) itemView.findViewById(R.id.txtQuantity);
            txtTotalPagar = (TextView) itemView.findViewById(R.id.txtTotalPagar);

            mCard = (CardView) itemView.findViewById(R.id.cardPendingPayment);
            mRipple = (MaterialRippleLayout) itemView.findViewById(R.id.ripplePendingPayment);

            // Either view may be absent from the layout, so each is wired only when found. When
            // both exist, a click on either reaches the same handler.
            if(mCard != null){
                mCard.setOnClickListener(this);
            }

            if(mRipple != null){
                mRipple.setOnClickListener(this);
            }

        }

        @Override
        public void onClick(View view)
        {

            // The import is stored before onEvent, which forwards the stored field.
            int pos = getLayoutPosition();
            mSelectedImport = getItem(pos);
            onEvent(view);
        }
    }
}
