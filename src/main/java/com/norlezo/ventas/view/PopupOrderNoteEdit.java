/*
 * A dialog that shows an existing note for an order or a client and lets the user edit its text
 * and four "1"/"0" flags, or delete it, through OrderController. onCreate binds the views. It then
 * closes at once, or fills the fields through showDetails. The update path checks for non-empty
 * text and then validate() before editNote. The delete path asks for confirmation before
 * deleteNote. Both requests rebuild a Nota from the current widgets. A confirmed success passes
 * the server's returned note to the caller's callback through onEvent, and a failure offers a
 * retry that repeats the same request.
 */
package com.norlezo.ventas.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.PedidoNotaEliminarResponse;
import com.norlezo.ventas.api.response.PedidoNotaModificarResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.Nota;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;

public class PopupOrderNoteEdit extends Dialog implements android.view.View.OnClickListener {

    /**
     * Receives the note returned by the server, with true after a delete and false after an edit;
     * onEvent calls it with no null check, so the caller assigns it before a request can succeed.
     */
    public PopupCallBack callback;
    private Activity mActivity;
    private EditText mEdtNote;
    private CheckBox mChkAdmin;
    private CheckBox mChkDeposito;
    private CheckBox mChkCliente;
    private CheckBox mChkAlerta;
    private ImageView mImgClose;
    private Button mBtnUpdateNote;
    private Button mBtnDeleteNote;
    private Nota mNote;
    private Pedido mPedido;
    private Cliente mCliente;
    private ProgressBar mProgress;
    private TextView mTxtError;
    private TextView mTxtTitle;

    /**
     * Opened from an order: mPedido supplies the order id that both requests send.
     */
    public PopupOrderNoteEdit(Activity activity, Pedido pedido, Nota note) {
        super(activity);
        mActivity = activity;
        mPedido = pedido;
        mNote = note;
    }

    /**
     * Opened from a client: mPedido stays null, so both requests send a null order id.
     */
    public PopupOrderNoteEdit(Activity activity, Cliente cliente, Nota note) {
        super(activity);
        mActivity = activity;
        mCliente = cliente;
        mNote = note;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_order_note_edit);

        mImgClose = (ImageView) findViewById(R.id.imgClose);
        mBtnUpdateNote = (Button) findViewById(R.id.btnUpdateNote);
        mBtnDeleteNote = (Button) findViewById(R.id.btnDeleteNote);
        mEdtNote = (EditText) findViewById(R.id.edtNote);
        mChkAdmin = (CheckBox) findViewById(R.id.chkAdmin);
        mChkDeposito = (CheckBox) findViewById(R.id.chkDeposit);
        mChkCliente = (CheckBox) findViewById(R.id.chkClient);
        mChkAlerta = (CheckBox) findViewById(R.id.chkAlert);
        mProgress = (ProgressBar) findViewById(R.id.progress);
        mTxtError = (TextView) findViewById(R.id.txtError);
        mTxtTitle = (TextView) findViewById(R.id.txtTitle);

        mImgClose.setOnClickListener(this);
        mImgClose.setOnClickListener(this);
        mBtnUpdateNote.setOnClickListener(this);
        mBtnDeleteNote.setOnClickListener(this);

        // A null note or a note with an empty id closes the dialog before showDetails, which reads
        // mNote's fields.
        if (mNote == null || StringHelper.isEmpty(mNote.getId())) {
            dismiss();
        } else {
            showDetails();
        }
    }

    private void showDetails() {
        // A table value of "pedidos", in any letter case, picks the order title; any other value,
        // including null, picks the client title.
        if (mNote.getTabla() != null && mNote.getTabla().compareToIgnoreCase("pedidos") == 0)
            mTxtTitle.setText(getContext().getResources().getText(R.string.nota_al_pedido));
        else
            mTxtTitle.setText(getContext().getResources().getText(R.string.nota_al_cliente));

        mEdtNote.setText(mNote.getNota());
        // Flags are strings and only an exact "1" checks a box; null, empty, "0" or anything else
        // such as " 1" leaves it unchecked.
        mChkAdmin.setChecked(!StringHelper.isEmpty(mNote.getAdministracion()) && mNote.getAdministracion().compareTo("1") == 0 ? true : false);
        mChkDeposito.setChecked(!StringHelper.isEmpty(mNote.getDeposito()) &&  mNote.getDeposito().compareTo("1") == 0 ? true : false);
        mChkCliente.setChecked(!StringHelper.isEmpty(mNote.getCliente()) && mNote.getCliente().compareTo("1") == 0 ? true : false);
        mChkAlerta.setChecked(!StringHelper.isEmpty(mNote.getAlerta()) && mNote.getAlerta().compareTo("1") == 0 ? true : false);
    }

    /**
     * Sends the edited note and hides the progress bar on every response. An answer without
     * nota_modificada equal to "1" leaves the dialog open with no message.
     */
    public void editNote() {
        mProgress.setVisibility(View.VISIBLE);

        // Built fresh from the widgets: the original id, the order id when there is one, the
        // trimmed text, and each box as "1" or "0".
        Nota note = new Nota(
                mNote.getId(),
                mPedido != null ? String.valueOf(mPedido.getId()) : null,
                mEdtNote.getText().toString().trim(),
                mChkAdmin.isChecked() ? "1" : "0",
                mChkDeposito.isChecked() ? "1" : "0",
                mChkCliente.isChecked() ? "1" : "0",
                mChkAlerta.isChecked() ? "1" : "0"
        );

        OrderController.getInstance().onPedidoNotaModificar(UserController.getInstance().getUser(), note, new SMResponse<PedidoNotaModificarResponse>() {
            @Override
            public void onSuccess(PedidoNotaModificarResponse response, int statusCode) {
                // The views below are changed on the UI thread.
                mActivity.runOnUiThread(() -> {
                    // Shows the update button again after onClick hid it for the duration of the
                    // request.
                    mBtnUpdateNote.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.GONE);

                    if (response != null) {
                        if (!StringHelper.isEmpty(response.getNota_modificada()) && response.getNota_modificada().compareTo("1") == 0) {
                            DialogHelper.showTopToast(mActivity, response.getNota_descripcion(), AlertType.SuccessType.getValue());
                            // false tells the caller this was an edit, not a removal.
                            onEvent(response.getNota(), false);
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                mActivity.runOnUiThread(() -> {
                    mBtnUpdateNote.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.GONE);

                    // The retry calls editNote again, so it reads the fields as they are at that
                    // moment.
                    DialogHelper.reintentar(mActivity, view -> editNote());
                });
            }
        });
    }

    /**
     * Sends the same payload as editNote to the delete call; only the success flag checked and the
     * value passed to the callback differ.
     */
    public void deleteNote() {
        mProgress.setVisibility(View.VISIBLE);

        Nota note = new Nota(
                mNote.getId(),
                mPedido != null ? String.valueOf(mPedido.getId()) : null,
                mEdtNote.getText().toString().trim(),
                mChkAdmin.isChecked() ? "1" : "0",
                mChkDeposito.isChecked() ? "1" : "0",
                mChkCliente.isChecked() ? "1" : "0",
                mChkAlerta.isChecked() ? "1" : "0"
        );

        OrderController.getInstance().onPedidoNotaEliminar(UserController.getInstance().getUser(), note, new SMResponse<PedidoNotaEliminarResponse>() {
            @Override
            public void onSuccess(PedidoNotaEliminarResponse response, int statusCode) {
                mActivity.runOnUiThread(() -> {
                    mBtnUpdateNote.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.GONE);

                    if (response != null) {
                        if (!StringHelper.isEmpty(response.getNota_eliminada()) && response.getNota_eliminada().compareTo("1") == 0) {
                            DialogHelper.showTopToast(mActivity, response.getNota_descripcion(), AlertType.SuccessType.getValue());
                            // true tells the caller the note was removed.
                            onEvent(response.getNota(), true);
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                mActivity.runOnUiThread(() -> {
                    mBtnUpdateNote.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.GONE);

                    DialogHelper.reintentar(mActivity, view -> deleteNote());
                });
            }
        });
    }

    /**
     * Needs at least one of the admin, deposit or client boxes; the alert box alone does not
     * count. For example, only alert checked gives false and a warning toast.
     */
    private boolean validate() {
        boolean validate = !(mChkAdmin.isChecked() == false && mChkDeposito.isChecked() == false && mChkCliente.isChecked() == false);

        if (!validate)
            DialogHelper.showTopToast(mActivity, mActivity.getString(R.string.alert_error_notes_edit), AlertType.WarningType.getValue());

        return validate;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgClose:
                dismiss();
                break;

            case R.id.btnUpdateNote:
                // The text is checked first, so a blank note warns about the text even when no box
                // is checked.
                if (!StringHelper.isEmpty(mEdtNote.getText().toString().trim())) {
                    if (validate()) {
                        // Hiding the button blocks a second tap while the request runs; both
                        // response paths show it again.
                        mBtnUpdateNote.setVisibility(View.INVISIBLE);
                        editNote();
                    }
                }
                else
                {
                    DialogHelper.showTopToast(mActivity, mActivity.getString(R.string.empty_order_note), AlertType.WarningType.getValue());
                }
                break;

            case R.id.btnDeleteNote:
                // deleteNote runs only from the positive button's listener, so the request starts
                // after confirmation.
                DialogHelper.createConfirmationMessage(mActivity, mActivity.getString(R.string.confirmation_delete_title), getContext().getString(R.string.confirmation_delete_note_msg), getContext().getString(R.string.si), getContext().getString(R.string.no),
                        view1 -> deleteNote(),
                        null
                );
                break;
        }
    }

    /**
     * Forwards to callback.
     */
    void onEvent(Nota note, boolean updateList) {
        callback.callbackCall(note, updateList);
    }

    public interface PopupCallBack {
        void callbackCall(Nota note, boolean updateList);
    }
}
