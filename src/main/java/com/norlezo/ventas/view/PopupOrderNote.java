/*
 * Shows a dialog that adds a new note either to an order or, when the flag passed in is false, to
 * a client's follow-up. One constructor stores an order and the other stores a client, and the
 * boolean picks both the title and the request that onClick sends. Pressing add checks that the
 * text is not blank and that at least one audience box is ticked, then hides the button and calls
 * addOrderNote or addClientNote. Each of these builds a Nota from the text and the four check
 * boxes and posts it through OrderController. On a "1" flag it shows the server's message and
 * passes the returned note to the callback, and on failure it offers a retry of the same method.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.norlezo.ventas.R;
import com.norlezo.ventas.api.response.PedidoNotaAgregarResponse;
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

public class PopupOrderNote extends Dialog implements View.OnClickListener {


    private Activity mActivity;

    /**
     * Gets the Nota returned by the server after a successful add; onEvent dereferences it
     * directly, so it must be set before a note can be saved.
     */
    public PopupCallBack callback;

    /**
     * Only one of these is set, depending on which constructor was used; the other stays null.
     */
    private Pedido mPedido;
    private Cliente mCliente;

    private ImageView mImgClose;
    private Button mBtnAddNote;

    private EditText mEdtNote;

    private CheckBox mChkAdmin;
    private CheckBox mChkDeposito;
    private CheckBox mChkCliente;
    private CheckBox mChkAlerta;

    private ProgressBar mProgress;

    private TextView mTxtError;
    private TextView mTxtTitle;

    /**
     * True sends the note through the order request; false sends it through the client request and
     * also replaces the title.
     */
    private boolean isOrderNote;

    public PopupOrderNote(Activity mActivity, Pedido pedido, boolean isOrderNote) {
        super(mActivity);
        this.mActivity = mActivity;
        this.mPedido = pedido;
        this.isOrderNote = isOrderNote;
    }

    public PopupOrderNote(Activity mActivity, Cliente cliente, boolean isOrderNote) {
        super(mActivity);
        this.mActivity = mActivity;
        this.mCliente = cliente;
        this.isOrderNote = isOrderNote;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_order_note);

        mImgClose = findViewById(R.id.imgClose);
        mBtnAddNote = findViewById(R.id.btnAddNote);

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
        mBtnAddNote.setOnClickListener(this);

        // Order notes keep the title from the layout, while client notes get the client follow-up
        // string.
        if (!this.isOrderNote) {
            mTxtTitle.setText(getContext().getResources().getText(R.string.popup_nueva_nota_seguimiento_cliente));
        }

    }


    // Sets the bottom sheet's peek height to its full height once shown
    private void setAutoExpand() {
        setOnShowListener(dialog -> {

            BottomSheetDialog d = (BottomSheetDialog) dialog;

            FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
            CoordinatorLayout parent = (CoordinatorLayout) bottomSheet.getParent();

            BottomSheetBehavior<FrameLayout> bottomSheetBehavior;
            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            bottomSheetBehavior.setPeekHeight((int) bottomSheet.getHeight());
            parent.getParent().requestLayout();
        });
    }

    public void addOrderNote() {

        mProgress.setVisibility(View.VISIBLE);


        // Each check box becomes "1" when ticked and "0" otherwise. For example, with admin and
        // alert ticked, admin, deposit, client and alert become "1", "0", "0", "1". Without an
        // order the id argument is null.
        Nota nota = new Nota(
                mPedido != null ? String.valueOf(mPedido.getId()) : null,
                mEdtNote.getText().toString().trim(),
                mChkAdmin.isChecked() ? "1" : "0",
                mChkDeposito.isChecked() ? "1" : "0",
                mChkCliente.isChecked() ? "1" : "0",
                mChkAlerta.isChecked() ? "1" : "0"
        );


        // Unlike the client path, this request gets only the note, with the order id carried
        // inside it.
        OrderController.getInstance().onPedidoNotaAgregar(UserController.getInstance().getUser(), nota, new SMResponse<PedidoNotaAgregarResponse>() {


            @Override
            public void onSuccess(PedidoNotaAgregarResponse resp, int statusCode) {

                mActivity.runOnUiThread(() ->
                {
                    mBtnAddNote.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.GONE);

                    // Only a flag of "1" shows the server-supplied description and fires the
                    // callback; any other reply just restores the button and hides the progress
                    // bar.
                    if (resp != null && !StringHelper.isEmpty(resp.getNota_agregada()) && resp.getNota_agregada().compareTo("1") == 0) {
                        DialogHelper.showTopToast(mActivity, resp.getNota_descripcion(), AlertType.SuccessType.getValue());

                        onEvent(resp.getNota());
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {

                mActivity.runOnUiThread(() -> {
                    mBtnAddNote.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.GONE);
                    // The retry runs the same add method, which rebuilds the Nota from the current
                    // field values.
                    DialogHelper.reintentar(mActivity, view -> addOrderNote());
                });
            }
        });
    }

    public void addClientNote() {

        mProgress.setVisibility(View.VISIBLE);


        // Only the constructor used decides which of order or client supplies the data.
        Nota nota = new Nota(
                mPedido != null ? String.valueOf(mPedido.getId()) : null,
                mEdtNote.getText().toString().trim(),
                mChkAdmin.isChecked() ? "1" : "0",
                mChkDeposito.isChecked() ? "1" : "0",
                mChkCliente.isChecked() ? "1" : "0",
                mChkAlerta.isChecked() ? "1" : "0"
        );


        // The client's tax id comes from the order when one was given and otherwise from the
        // client.
        OrderController.getInstance().onClienteNotaAgregar(UserController.getInstance().getUser(), nota, mPedido != null ? mPedido.getCuit() : mCliente.getCuit(), new SMResponse<PedidoNotaAgregarResponse>() {


            @Override
            public void onSuccess(PedidoNotaAgregarResponse resp, int statusCode) {

                mActivity.runOnUiThread(() ->
                {
                    mBtnAddNote.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.GONE);

                    if (resp != null && !StringHelper.isEmpty(resp.getNota_agregada()) && resp.getNota_agregada().compareTo("1") == 0) {
                        DialogHelper.showTopToast(mActivity, resp.getNota_descripcion(), AlertType.SuccessType.getValue());

                        onEvent(resp.getNota());
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {

                mActivity.runOnUiThread(() -> {
                    mBtnAddNote.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.GONE);
                    // The retry repeats the client request and re-reads the fields and the tax id
                    // source.
                    DialogHelper.reintentar(mActivity, view -> addClientNote());
                });
            }
        });
    }


    /**
     * At least one of admin, deposit or client must be ticked, and the alert box alone does not
     * count. For example, with only alert ticked the warning toast is shown and false is returned.
     */
    private boolean validate() {

        boolean isValid = true;

        if (!mChkAdmin.isChecked() && !mChkDeposito.isChecked() && !mChkCliente.isChecked()) {

            isValid = false;
            DialogHelper.showTopToast(mActivity, mActivity.getString(R.string.alert_error_notes), AlertType.WarningType.getValue());
        }

        return isValid;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgClose:
                dismiss();
                break;
            case R.id.btnAddNote:

                // The blank check runs first and on trimmed text, so a note made only of spaces
                // gets the empty-note warning and validate is never reached.
                if (!StringHelper.isEmpty(mEdtNote.getText().toString().trim())) {
                    if (validate()) {
                        // Hiding the button stops a second tap from sending a duplicate note;
                        // every response branch shows it again.
                        mBtnAddNote.setVisibility(View.INVISIBLE);

                        if (this.isOrderNote) {
                            addOrderNote();
                        } else {
                            addClientNote();
                        }

                    }
                } else {
                    DialogHelper.showTopToast(mActivity, mActivity.getString(R.string.empty_order_note), AlertType.WarningType.getValue());
                }
                break;
        }
    }


    void onEvent(Nota nota) {
        callback.callbackCall(nota);
    }


    public interface PopupCallBack {
        void callbackCall(Nota nota);
    }

}
