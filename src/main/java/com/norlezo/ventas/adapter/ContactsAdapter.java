/*
 * Shows contacts as cards and filters them by company name or short name. Three list fields start
 * as the same list. mOriginalValues is the source that every filter pass reads, while
 * publishResults swaps mDisplayedValues and mContactList, which onBindViewHolder, getItemCount and
 * getItem read. onBindViewHolder fills the name, company, role, phones, e-mail, note and three
 * flag icons, hiding empty fields through showOrHide. Taps on the phone, e-mail, WhatsApp and
 * ripple views all go through one onClick, which stores the item and calls mCallBack with the
 * tapped view.
 */
package com.norlezo.ventas.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.norlezo.ventas.R;
import com.norlezo.ventas.activities.ClientesActivity;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.entity.Contacto;
import com.norlezo.ventas.view.IconTextView;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter
        extends RecyclerSwipeAdapter<ContactsAdapter.ClientViewHolder>
        implements Filterable {

    private List<Contacto>          mOriginalValues;
    private List<Contacto>          mDisplayedValues;
    private List<Contacto>          mContactList;
    private Activity                mContext;

    public IContactCallBack         mCallBack;
    private Contacto                mSelectedContact;

    /**
     * When true, the company line is hidden in every row.
     */
    public Boolean                  mIsClient;



    void onEvent(View view) {
        mCallBack.callbackCall(mSelectedContact, view);
    }

    public interface IContactCallBack {
        void callbackCall(Contacto contacto, View view);
    }


    public ContactsAdapter(List<Contacto> objects, Activity context, boolean isClient) {
        mContactList = objects;
        mOriginalValues = objects;
        mDisplayedValues = objects;

        mContext = context;

        mIsClient = isClient;
    }

    /**
     * Casts the context to ClientesActivity, so it only works when the adapter was built with that
     * activity.
     */
    private void refreshShowItemsCount(){
        if(mContactList != null)
            ((ClientesActivity) mContext).showTotalItemsInfo(mContactList.size());
    }


    @Override
    public Filter getFilter() {
        return new Filter() {

            //Invoked in the UI thread to publish the filtering results in the user interface
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Both shown lists are replaced while mOriginalValues is left untouched, so the
                // next filter pass again searches the full set rather than the previous result.
                mDisplayedValues = (ArrayList<Contacto>) results.values;
                mContactList = mDisplayedValues;
                notifyDataSetChanged();
            }

            //Invoked in a worker thread to filter the data according to the constraint.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<Contacto> FilteredArrList = new ArrayList<Contacto>();

                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<Contacto>(mDisplayedValues); // saves the original data in mOriginalValues
                }

                /********
                 *
                 *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
                 *  else does the Filtering and returns FilteredArrList(Filtered)
                 *
                 ********/
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = mOriginalValues.size();
                    results.values = mOriginalValues;
                } else {
                    // The first character of the lowercased query picks the mode and is dropped
                    // before matching. '1ab' keeps contacts whose short name contains 'ab', while
                    // any other first character, as in 'xab', keeps those whose company name
                    // contains 'ab'. Matching is a substring test on lowercased names, contacts
                    // with an empty name in that field are skipped, and a one-character query such
                    // as '1' matches every contact whose name is non-empty.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        String dataRazonSoc = mOriginalValues.get(i).getCliente_nombre();
                        String dataNombreCorto = mOriginalValues.get(i).getCliente_nombre_corto();

                        if(((String) constraint).startsWith("1")) { // busqueda por nombre corto
                            if (!StringHelper.isEmpty(dataNombreCorto) &&
                                    dataNombreCorto.toLowerCase().contains(
                                            constraint.toString().substring(1))) {
                                FilteredArrList.add(mOriginalValues.get(i));
                            }
                        } else {
                            if (!StringHelper.isEmpty(dataRazonSoc) &&
                                    dataRazonSoc.toLowerCase().contains(
                                            constraint.toString().substring(1))) {
                                FilteredArrList.add(mOriginalValues.get(i));
                            }
                        }
                    }
                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
    }


    @Override
    public ClientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_contact, parent, false);

        return createViewHolder(row);
    }

    private ClientViewHolder createViewHolder(View view) {
        ClientViewHolder iVHolder = new ClientViewHolder(view);
        iVHolder.setIsRecyclable(false);
        return iVHolder;
    }

    @Override
    public void onBindViewHolder(ClientViewHolder holder, final int position) {

        Contacto contact = mContactList.get(position);

        // Null entries leave the inflated layout untouched.
        if (contact == null || holder == null)
            return;

        // The name and the surname are trimmed and joined with one space.
        showOrHide(null, holder.txtContactoNombre,
                contact.getNombre().trim() + " " + contact.getApellido().trim());

        // Without the client flag the company name is shown; with it the line is removed with
        // GONE.
        if(!mIsClient)
            showOrHide(null, holder.txtEmpresa, contact.getCliente_nombre());
        else
            holder.txtEmpresa.setVisibility(View.GONE);

        // The role is shown in parentheses, so 'Jefe' appears as '(Jefe)'; an empty role clears
        // the text but leaves the view in place.
        if(!StringHelper.isEmpty(contact.getCargo()))
            holder.txtCargo.setText("(" + contact.getCargo().trim() + ")");
        else
            holder.txtCargo.setText("");

        // Each contact channel hides its whole table row when its value is empty, so no label is
        // left without a value.
        showOrHide(holder.rowTel, holder.txtTelFijo, contact.getFijo());
        showOrHide(holder.rowCel, holder.txtCelular, contact.getCelular());
        showOrHide(holder.rowEmail, holder.txtEmail, contact.getEmail());
        showOrHide(holder.rowNotas, holder.txtNotas, contact.getNota());

        if(StringHelper.isEmpty(contact.getNota()))
            holder.rowNotas.setVisibility(View.GONE);

        // Link styling comes from ResourcesHelper; these views also carry click listeners that
        // report to mCallBack.
        ResourcesHelper.setLinkFormat(mContext, holder.txtTelFijo);
        ResourcesHelper.setLinkFormat(mContext, holder.txtCelular);
        ResourcesHelper.setLinkFormat(mContext, holder.txtEmail);

        if(holder.txtEmail.getVisibility() == View.VISIBLE)
            ResourcesHelper.setLinkFormat(mContext, holder.txtEmail);

        // A flag icon shows only when its value is exactly the string '1'; otherwise INVISIBLE
        // keeps its space, so the other icons do not shift.
        holder.txtFacturacion.setVisibility((contact.getFacturacion() != null &&
            contact.getFacturacion().compareTo("1") == 0) ? View.VISIBLE : View.INVISIBLE);

        holder.txtEntregas.setVisibility((contact.getEntregas() != null &&
            contact.getEntregas().compareTo("1") == 0) ? View.VISIBLE : View.INVISIBLE);

        holder.txtAvisos.setVisibility((contact.getAvisos() != null &&
            contact.getAvisos().compareTo("1") == 0) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Hides the row, when one is given, and the text view if the value is empty; otherwise it
     * writes the value through StringHelper.getValue. It never makes a view visible again, which
     * relies on holders not being reused between rows.
     */
    private void showOrHide(TableRow rowTel, TextView txtTel, String txtValue){
        if(StringHelper.isEmpty(txtValue)) {
            if(rowTel != null)
                rowTel.setVisibility(View.GONE);
            if(txtTel != null)
                txtTel.setVisibility(View.GONE);
        } else
            txtTel.setText(StringHelper.getValue(txtValue));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    @Override
    public int getItemCount() {

        if(mContactList == null)
            return 0;

        return mContactList.size();
    }

    public Contacto getItem(int position) {
        return mContactList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, which keeps holders tied to one
        // position.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    public class ClientViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{

        CardView cardClient;
        TextView txtContactoNombre;
        TextView txtEmpresa;
        TextView txtCargo;
        TextView txtTelFijo;
        TextView txtCelular;
        TextView txtEmail;
        TextView txtNotas;

        TableRow rowTel;
        TableRow rowCel;
        TableRow rowEmail;
        TableRow rowNotas;

        ImageView imgTelFijo;
        ImageView imgWhatsapp;
        ImageView imgPhone;

        ImageView imgTxt;
        IconTextView txtFacturacion;
        IconTextView txtEntregas;
        IconTextView txtAvisos;


        MaterialRippleLayout ripple;


        ClientViewHolder(View itemView) {
            super(itemView);

           cardClient = (CardView) itemView.findViewById(R.id.cardContact);

           txtContactoNombre = (TextView) itemView.findViewById(R.id.txtContactoNombre);
           txtTelFijo = (TextView) itemView.findViewById(R.id.txtTelFijo);
            txtEmpresa = (TextView) itemView.findViewById(R.id.txtEmpresa);
            txtCargo = (TextView) itemView.findViewById(R.id.txtCargo);
           txtCelular = (TextView) itemView.findViewById(R.id.txtCelular);
           txtEmail = (TextView) itemView.findViewById(R.id.txtEmail);
            txtNotas  = (TextView) itemView.findViewById(R.id.txtNotas);

           rowTel = (TableRow) itemView.findViewById(R.id.rowTel);
           rowCel = (TableRow) itemView.findViewById(R.id.rowCel);
           rowEmail = (TableRow) itemView.findViewById(R.id.rowEmail);
           rowNotas = (TableRow) itemView.findViewById(R.id.rowNotas);

           ripple = (MaterialRippleLayout) itemView.findViewById(R.id.rippleContact);

           imgWhatsapp = (ImageView) itemView.findViewById(R.id.imgWhatsapp);
           imgPhone = (ImageView) itemView.findViewById(R.id.imgPhone);
            imgTxt = (ImageView) itemView.findViewById(R.id.imgTxt);

            txtFacturacion = (IconTextView) itemView.findViewById(R.id.txtFacturacion);
            txtEntregas = (IconTextView) itemView.findViewById(R.id.txtEntregas);
            txtAvisos =  (IconTextView) itemView.findViewById(R.id.txtAvisos);

            imgTelFijo = (ImageView) itemView.findViewById(R.id.imgTelFijo);

            // Every listener here targets the same onClick, so the host must tell WhatsApp, call,
            // e-mail and row taps apart from the view passed to the callback.
            imgWhatsapp.setOnClickListener(this);
           imgPhone.setOnClickListener(this);
           txtTelFijo.setOnClickListener(this);
           txtCelular.setOnClickListener(this);
           txtEmail.setOnClickListener(this);
           imgTelFijo.setOnClickListener(this);
           ripple.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            // The item is looked up in mContactList, so after filtering the position refers to the
            // filtered list.
            int position = getLayoutPosition();

            mSelectedContact = getItem(position);

            onEvent(view);
        }
    }
}
