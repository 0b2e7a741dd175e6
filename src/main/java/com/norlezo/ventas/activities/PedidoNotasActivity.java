/*
 * Shows the notes attached to one order and lets the user add, edit or delete them, and also acts
 * on the order's confirm indicator. The order, its note list and its detail response all arrive as
 * intent extras in onCreate. Each popup callback rebuilds mNotes from the detail response and then
 * redraws through showRecycler, which calls checkEmptyList. Add and edit results are written back
 * into the detail response, which onBackPressed returns to the caller. The confirm indicator
 * checks minimum amounts and order flags before handing the order to the inherited confirm flow.
 */
package com.norlezo.ventas.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.NotesAdapter;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Nota;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.view.PopupOrderNote;
import com.norlezo.ventas.view.PopupOrderNoteEdit;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PedidoNotasActivity extends BaseDetailActivity implements View.OnClickListener{

    /**
     * Clicking this view runs the confirm checks in onClick.
     */
    private ImageView mImgCheckIndicatorBig;
    private RecyclerView mRecyclerNotes;
    private NotesAdapter mAdapter;
    private RelativeLayout mSuperRelative;
    private RelativeLayout mRelativeNoNotes;
    private RelativeLayout mRelativeDetails;
    private FloatingActionButton mFabAddOrderNote;
    private FloatingActionButton mFabAddClientNote;

    /**
     * Notes currently on screen. It is replaced with a fresh copy after every add, edit or delete,
     * so the adapter never shares a list with the detail response.
     */
    private List<Nota> mNotes;

    /**
     * Order state badge. It is tinted with the order's colour unless the order is a failure, and
     * it may be absent from the layout.
     */
    private TextView mTxtColorState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and the order are set before super.onCreate, so anything the base onCreate
        // does already sees both.
        setContentView(R.layout.activity_pedido_notas);
        mPedido = getIntent().getParcelableExtra("ORDER");
        super.onCreate(savedInstanceState);
        setupNavigationDrawer();

        mImgCheckIndicatorBig = findViewById(R.id.imgCheckIndicatorBig);
        mRecyclerNotes = findViewById(R.id.recyclerNotes);
        mSuperRelative = findViewById(R.id.superRelative);
        mRelativeNoNotes = findViewById(R.id.relativeNoNotes);
        mRelativeDetails = findViewById(R.id.relativeDetails);
        mFabAddOrderNote = findViewById(R.id.fabAddOrderNote);
        mFabAddClientNote = findViewById(R.id.fabAddClientNote);
        mFrameInit = findViewById(R.id.frame_init);

        mTxtColorState = findViewById(R.id.txtColorState);

        // No list is built here. Notes are first drawn in onResume, which runs after onCreate.
        mNotes = getIntent().getParcelableArrayListExtra("KEY_ORDER_NOTES");
        mPedidoDetalleResponse = getIntent().getParcelableExtra("KEY_ORDER_DETAIL");

        mImgCheckIndicatorBig.setOnClickListener(this);

        mFabAddClientNote.setOnClickListener(this);
        mFabAddOrderNote.setOnClickListener(this);


    }

    /**
     * Builds a new adapter on every call, so the list is fully redrawn after each add, edit or
     * delete. A tap on a row opens the edit popup for that note.
     */
    protected void showRecycler()
    {
        mRecyclerNotes.setHasFixedSize(true);
        mRecyclerNotes.setLayoutManager(new GridLayoutManager(PedidoNotasActivity.this, 1));
        mAdapter = new NotesAdapter(mNotes, PedidoNotasActivity.this);
        mRecyclerNotes.setAdapter(mAdapter);
        mAdapter.mCallBack = (nota, view) -> showPopupNoteEdit(mPedido, nota);
        mSuperRelative.setVisibility(View.VISIBLE);

        checkEmptyList();

        if(mTxtColorState != null) {
            if(!mPedido.isFailure()) { //poner el color
                ResourcesHelper.changeDrawableColor(mTxtColorState, R.drawable.order_info_state, mPedido.getSemaforo());
            }else
                setVisibilityIfExist(mTxtColorState, View.GONE);
        }

        hideProgress();

    }

    /**
     * Switches between the list and the "no notes" panel. A null list counts as empty.
     */
    private void checkEmptyList()
    {
        if(mNotes == null || mNotes.size() == 0)
        {
            mRecyclerNotes.setVisibility(View.GONE);
            mRelativeNoNotes.setVisibility(View.VISIBLE);
        }
        else
        {
            mRelativeNoNotes.setVisibility(View.GONE);
            mRecyclerNotes.setVisibility(View.VISIBLE);
        }

        setIconIndicators(mPedido);

        mRelativeDetails.setVisibility(View.VISIBLE);
        hideProgress();
    }

    /**
     * Opens the add popup. isOrderNote tells it whether the note belongs to the order or to the
     * client.
     */
    private void showPopupNote(Pedido pedido, boolean isOrderNote)
    {
        final PopupOrderNote note = new PopupOrderNote(PedidoNotasActivity.this, pedido, isOrderNote);

        // Runs only for a note with text. If the detail response already holds notes, the new note
        // is appended to that same list in place. If it exists but holds none, a new list is used.
        // If there is no detail response, a copy of mNotes is used. For example, two notes in the
        // detail response become three there, and mNotes becomes a copy of those three.
        note.callback = nota -> {
            if(nota != null && !StringHelper.isEmpty(nota.getNota()))
            {
                List<Nota> list = new ArrayList<>();
                if(mPedidoDetalleResponse != null)
                {
                    if(mPedidoDetalleResponse.getNotas() != null && mPedidoDetalleResponse.getNotas().size() > 0)
                    {
                        list = mPedidoDetalleResponse.getNotas();
                    }
                }
                else if(mNotes != null)
                {
                    list.addAll(mNotes);
                }
                list.add(nota);
                if(mPedidoDetalleResponse != null)
                    mPedidoDetalleResponse.setNotas(list);
                mNotes = new ArrayList<>(list);
                showRecycler();
            }

            // The popup is dismissed whether or not a note was added.
            note.dismiss();
        };

        note.show();
        // The width can only be set after show(), once the dialog has a window.
        note.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }


    /**
     * Opens the edit popup for one note. In its callback, cancel set to true means delete the
     * note, and false means save the edit.
     */
    private void showPopupNoteEdit(Pedido pedido, Nota nota)
    {
        final PopupOrderNoteEdit mPopup = new PopupOrderNoteEdit(PedidoNotasActivity.this, pedido, nota);

        mPopup.callback = new PopupOrderNoteEdit.PopupCallBack() {
            @Override
            public void callbackCall(Nota nota, boolean cancel) {

                // Changes apply only when a detail response exists and holds notes. Otherwise the
                // popup just closes and the screen is left as it is.
                if(nota != null && !StringHelper.isEmpty(nota.getNota()) && mPedidoDetalleResponse != null)
                {
                    if(mPedidoDetalleResponse.getNotas() != null && mPedidoDetalleResponse.getNotas().size() > 0)
                    {
                        if(!cancel) { // editar
                            List<Nota> notas = mPedidoDetalleResponse.getNotas();
                            for (Nota n : notas) {
                                // Notes are matched by id, so a note with an empty id can never be
                                // replaced or deleted here.
                                if(n != null && !StringHelper.isEmpty(n.getId()) && !StringHelper.isEmpty(nota.getId())) // puede ser editable
                                {
                                    if(n.getId().compareTo(nota.getId()) == 0)
                                    { // editado
                                        // set() does not change the list's size, and the loop
                                        // stops right after it, so changing the list while
                                        // iterating over it is not a problem here.
                                        notas.set(notas.indexOf(n), nota);
                                        mPedidoDetalleResponse.setNotas(notas);
                                        break;
                                    }
                                }
                            }
                        }
                        else
                        { // para cancelar hay que borrar del objeto detalle
                            // An iterator is used so notes can be removed while the loop walks the
                            // list. Every note whose id matches is removed, not just the first
                            // one.
                            Iterator<Nota> itr = mPedidoDetalleResponse.getNotas().iterator();
                            while (itr.hasNext()){
                                Nota n = itr.next();
                                if(!StringHelper.isEmpty(n.getId()) && !StringHelper.isEmpty(nota.getId()) && n.getId().compareTo(nota.getId()) == 0)
                                {
                                    itr.remove();
                                }
                            }
                        }
                        // mNotes is rebuilt from the updated detail list after both an edit and a
                        // delete.
                        mNotes = new ArrayList<>(mPedidoDetalleResponse.getNotas());
                        showRecycler();
                    }
                }
                mPopup.dismiss();
            }
        };

        mPopup.show();
        mPopup.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }


    @Override
    public void onClick(final View v)
    {
        switch (v.getId())
        {
            case R.id.imgCheckIndicatorBig:

            showProgress();

            // Admins, and users allowed to confirm orders, skip the amount and state checks below.
            if(isUserAdmin() || isPedidosConfirmar()) {

                checkIfCanAdminOrder(mPedido);
                hideProgress();

            }else {
                // Amounts are parsed in the device's default locale. Any exception in this block
                // skips the remaining amount checks and moves on to the flag checks.
                NumberFormat format = NumberFormat.getInstance();
                try {
                    if (!StringHelper.isEmpty(UserController.getInstance().getConfig().getConfig().getMinimo_venta()) && !StringHelper.isEmpty(mPedido.getPrecio_total_usd())) {
                        double minPrice = format.parse(UserController.getInstance().getConfig().getConfig().getMinimo_venta()).doubleValue();
                        double orderPrice = format.parse(mPedido.getPrecio_total_usd()).doubleValue();
                        // For example, with a minimum sale of 100 and an order total of 80, an
                        // error toast appears and confirmation stops.
                        if (minPrice > orderPrice) { // error
                            DialogHelper.showLongTopToast(PedidoNotasActivity.this, getString(R.string.total_order_min_amount, UserController.getInstance().getConfig().getConfig().getMinimo_venta()), AlertType.ErrorType.getValue());
                            hideProgress();
                            return;
                        }
                    }

                    // The delivery minimum applies only when the delivery method equals "Reparto",
                    // ignoring case.
                    if (mPedido.getForma_entrega().compareToIgnoreCase("Reparto") == 0 && !StringHelper.isEmpty(UserController.getInstance().getConfig().getConfig().getMinimo_reparto()) && !StringHelper.isEmpty(mPedido.getPrecio_total_usd())) {
                        double minPrice = format.parse(UserController.getInstance().getConfig().getConfig().getMinimo_reparto()).doubleValue();
                        double orderPrice = format.parse(mPedido.getPrecio_total_usd()).doubleValue();
                        if (minPrice > orderPrice) { // error
                            DialogHelper.showLongTopToast(PedidoNotasActivity.this, getString(R.string.total_order_min_delivery_amount, UserController.getInstance().getConfig().getConfig().getMinimo_reparto()), AlertType.ErrorType.getValue());
                            hideProgress();
                            return;
                        }
                    }
                } catch (Exception e) {

                }

                if (mPedido.getPuede_confirmar() == 0 && mPedido.getConfirmado() == 0) { //Si no puede confirmar y no está confirmado
                    DialogHelper.showLongTopToast(PedidoNotasActivity.this, getString(R.string.no_confirm), AlertType.ErrorType.getValue());
                    hideProgress();
                    return;

                }else {
                    // An order that is already delivered, invoiced, paid or printed opens its
                    // details instead of the confirm flow.
                    if(mPedido.getEntregado() == 1 || mPedido.getFacturado() == 1 || mPedido.getPagado() == 1 || mPedido.getImpreso() == 1) {  //Si está entregado facturado, pagado o impreso, no se puede confirmar y se muestra detalles
                        hideProgress();
                        showDetails(mPedido, null);
                        return;
                    }
                }

                hideProgress();
                checkIfCanAdminOrder(mPedido);
            }
                break;

            case R.id.fabAddClientNote:
                showPopupNote(mPedido, false);
                break;

            case R.id.fabAddOrderNote:
                showPopupNote(mPedido, true);
                break;


            case R.id.imgBarcodeIndicatorBig:
            case R.id.imgCardIndicatorBig:
            case R.id.imgPrintIndicatorBig:
            case R.id.imgTruckIndicatorBig:
                // These indicators just leave the screen.
                onBackPressed();
                break;

            default:

                // Any other view id is handled by the base class.
                super.onClick(v);
                break;

        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // With notes present the whole list is built. Otherwise only the empty state is shown.
        if(mNotes != null && mNotes.size() > 0)
            showRecycler();
        else
            checkEmptyList();
    }

    @Override
    public void onBackPressed()
    {
        // An open popup window is closed first. The screen closes only on the next back press.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            Intent i = new Intent();
            // The detail response, with any note changes, is returned as the result so the caller
            // can pick them up.
            i.putExtra("KEY_ORDER_DETAIL", mPedidoDetalleResponse);

            setResult(Activity.RESULT_OK, i);
            finish();
        }
    }
}
