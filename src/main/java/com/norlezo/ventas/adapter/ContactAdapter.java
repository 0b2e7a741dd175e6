/*
 * Lists Contacto entries as swipeable rows showing a name and an e-mail address with a checkbox,
 * inflated from item_contact_email with non-recyclable holders. Taps on the checkbox or on the
 * row's ripple store the tapped item in mSelectedContact, and onEvent passes it with the clicked
 * view to mCallBack. Binding also fires the checkbox listener, so mCallBack must be assigned
 * before the list is first bound.
 */
package com.norlezo.ventas.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.norlezo.ventas.R;
import com.norlezo.ventas.model.entity.Contacto;

import java.util.List;

public class ContactAdapter extends RecyclerSwipeAdapter<ContactAdapter.ClientViewHolder> {

    private List<Contacto>          mContacts;
    private Activity                mContext;
    public IContactCallBack         mCallBack;

    private Contacto                mSelectedContact;



    /**
     * Passes the item stored by the holder's onClick to mCallBack together with the clicked view.
     */
    void onEvent(View view) {
        mCallBack.callbackCall(mSelectedContact, view);
    }

    public interface IContactCallBack {
        void callbackCall(Contacto contact, View view);
    }


    public ContactAdapter(List<Contacto> objects, Activity context) {
        mContacts = objects;
        mContext = context;
    }


    @Override
    public ClientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_contact_email, parent, false);

        return createViewHolder(row);
    }

    private ClientViewHolder createViewHolder(View view) {
        ClientViewHolder iVHolder = new ClientViewHolder(view);
        iVHolder.setIsRecyclable(false);
        return iVHolder;
    }

    @Override
    public void onBindViewHolder(ClientViewHolder holder, final int position) {

        Contacto contact = mContacts.get(position);

        if (contact != null && holder != null) {
            holder.txtNombre.setText(contact.getNombre());
            holder.txtEmail.setText("<" + contact.getEmail() + ">");
        }

        // callOnClick runs the holder's onClick as if the checkbox had been tapped, so each bind
        // sends the checkbox view to mCallBack; this step runs even when the entry is null.
        holder.chkContact.callOnClick();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    @Override
    public int getItemCount() {

        if(mContacts == null)
            return 0;

        return mContacts.size();
    }

    public Contacto getItem(int position) {
        return mContacts.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are not shared between positions.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    public class ClientViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{

        SwipeLayout swipeLayout;
        CardView cardContact;
        TextView txtNombre;
        TextView txtEmail;
        CheckBox chkContact;

        MaterialRippleLayout ripple;


        ClientViewHolder(View itemView) {
            super(itemView);

            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);

            cardContact = (CardView) itemView.findViewById(R.id.cardContact);

            txtNombre = (TextView) itemView.findViewById(R.id.txtNombre);
            txtEmail = (TextView) itemView.findViewById(R.id.txtEmail);
            chkContact = (CheckBox) itemView.findViewById(R.id.chkContact);

            ripple = (MaterialRippleLayout) itemView.findViewById(R.id.rippleContact);

            // Both listeners feed the same onClick; the host tells the checkbox and the row apart
            // through the view it receives.
            chkContact.setOnClickListener(this);
            ripple.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getLayoutPosition();

            mSelectedContact = getItem(position);

            onEvent(view);
        }
    }
}
