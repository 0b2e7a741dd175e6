/*
 * A dialog for editing or deleting an existing follow-up note for a client. onCreate binds the
 * views; if the note has a non-empty id it fills in the title and the note text, otherwise it
 * dismisses at once. Update sends the trimmed text with the note id through
 * onClienteNotaSeguimientoModificar. Delete asks for confirmation first and then sends through
 * onClienteNotaSeguimientoEliminar. Both requests show a progress bar and restore the UI on the UI
 * thread when a response arrives. A non-null success shows a toast and invokes the caller's
 * callback, and a failure offers a retry.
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
import com.norlezo.ventas.api.response.ClienteNotasResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Cliente;
import com.norlezo.ventas.model.entity.ClienteNota;
import com.norlezo.ventas.model.entity.Nota;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;

public class PopupClientNoteSeguiminetoEdit extends Dialog implements View.OnClickListener {

    public PopupCallBack callback;
    private Activity mActivity;
    private Button mBtnDeleteNote;
    private Button mBtnUpdateNote;
    private Cliente mCliente;
    private EditText mEdtNote;
    private ImageView mImgClose;
    private ClienteNota mNote;
    private TextView mTxtError;
    private ProgressBar mProgress;
    private TextView mTxtTitle;
    private CheckBox mChkAlerta;
    private CheckBox mChkAdmin;
    private CheckBox mChkDeposito;
    private CheckBox mChkCliente;

    public interface PopupCallBack {
        public void callbackCall();// you can declare any parameter as per your requirement
    }

    public PopupClientNoteSeguiminetoEdit(Activity act, Cliente cliente, ClienteNota clienteNota) {
        super(act);
        mActivity = act;
        mCliente = cliente;
        mNote = clienteNota;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_client_seguimiento_note_edit);

        mImgClose = findViewById(R.id.imgClose);
        mBtnUpdateNote = findViewById(R.id.btnUpdateNote);
        mBtnDeleteNote = findViewById(R.id.btnDeleteNote);
        mEdtNote = findViewById(R.id.edtNote);
        mChkAdmin = findViewById(R.id.chkAdmin);
        mChkDeposito = findViewById(R.id.chkDeposit);
        mChkCliente = findViewById(R.id.chkClient);
        mChkAlerta = findViewById(R.id.chkAlert);
        mProgress = findViewById(R.id.progress);
        mTxtError = findViewById(R.id.txtError);
        mTxtTitle = findViewById(R.id.txtTitle);

        mImgClose.setOnClickListener(this);
        mImgClose.setOnClickListener(this);
        mBtnUpdateNote.setOnClickListener(this);
        mBtnDeleteNote.setOnClickListener(this);

        // The note id is the key for both the update and the delete requests, so without a
        // non-empty id the dialog closes instead of showing an editor.
        if(mNote!=null && !StringHelper.isEmpty(mNote.getId())){
            showDetails();
        }else{
            dismiss();
        }
    }

    private void showDetails(){
        mTxtTitle.setText(getContext().getResources().getText(R.string.nota_al_cliente_seguimiento));
        mEdtNote.setText(mNote.getNota());
    }

    public void editNote() {
        mProgress.setVisibility(View.VISIBLE);
        // Only the note id and the trimmed text are filled in; every other Nota field is sent as
        // null.
        Nota nota = new Nota(mNote.getId(), null, mEdtNote.getText().toString().trim(), null, null, null, null);
        OrderController.getInstance().onClienteNotaSeguimientoModificar( UserController.getInstance().getUser(), nota, new SMResponse<ClienteNotasResponse>() {
            @Override
            public void onSuccess(final ClienteNotasResponse response, int code) {
                mActivity.runOnUiThread(() -> {
                    // This restores the update button that onClick hid before calling editNote.
                    mBtnUpdateNote.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.GONE);
                    // A null response hides the progress bar but shows no toast and does not call
                    // the callback.
                    if (response != null) {
                        DialogHelper.showTopToast(mActivity, "Nota Modificada", AlertType.SuccessType.getValue());
                        onEvent();
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int code) {
                mActivity.runOnUiThread(() -> {
                    mBtnUpdateNote.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.GONE);
                    // Retry reads the EditText again, so any change made between the failure and
                    // the retry is what gets sent.
                    DialogHelper.reintentar(mActivity, view -> editNote());
                });
            }
        });
    }

    public void deleteNote() {
        mProgress.setVisibility(View.VISIBLE);
        // Delete builds the same Nota as editNote, including the current text, with the id
        // identifying the note.
        Nota nota = new Nota(mNote.getId(), null, mEdtNote.getText().toString().trim(), null, null, null, null);
        OrderController.getInstance().onClienteNotaSeguimientoEliminar( UserController.getInstance().getUser(), nota, new SMResponse<ClienteNotasResponse>() {
            @Override
            public void onSuccess(final ClienteNotasResponse response, int code) {
                mActivity.runOnUiThread(() -> {
                    // Delete resets the same UI as editNote. onClick never hides the delete
                    // button, so only the progress bar and the update button are touched here.
                    mBtnUpdateNote.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.GONE);
                    if (response != null) {
                        DialogHelper.showTopToast(mActivity, "Nota eliminada", AlertType.SuccessType.getValue());
                        onEvent();
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int code) {
                mActivity.runOnUiThread(() -> {
                    mBtnUpdateNote.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.GONE);
                    DialogHelper.reintentar(mActivity, view -> deleteNote());
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.imgClose: dismiss();
                break;

            case R.id.btnUpdateNote:
                // The empty check uses the trimmed text, so a whitespace-only note is rejected
                // with a warning toast and the update button stays visible.
                if(!StringHelper.isEmpty(mEdtNote.getText().toString().trim())){
                    mBtnUpdateNote.setVisibility(View.INVISIBLE);
                    editNote();
                }else{
                    DialogHelper.showTopToast(mActivity, mActivity.getString(R.string.empty_order_note_Cliente),
                            AlertType.WarningType.getValue());
                }

                break;
            case R.id.btnDeleteNote:
                // deleteNote runs only from the positive button; the negative button gets a null
                // listener, so declining does nothing beyond closing the prompt.
                DialogHelper.createConfirmationMessage(mActivity,mActivity.getString(R.string.confirmation_delete_title),
                        getContext().getString(R.string.confirmation_delete_client_note_msg), getContext().getString(R.string.si),
                        getContext().getString(R.string.no),
                        (dialogView) -> deleteNote(), null);
                break;
        }
    }

    /**
     * This calls callback directly, so a successful request throws NullPointerException if no
     * callback was assigned.
     */
    void onEvent() {
        callback.callbackCall();
    }


    private boolean validate(){

        return true;
    }






}
