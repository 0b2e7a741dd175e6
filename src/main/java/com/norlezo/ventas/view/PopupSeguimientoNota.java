/*
 * Shows a dialog for writing a follow-up note on a client and saving it through OrderController.
 * onCreate inflates the layout and sends clicks on the close image and the add button to onClick.
 * Pressing add checks that the text isn't blank and that at least one audience box is ticked,
 * hides the button and calls addClientNote. That method builds a Nota from the text and the four
 * checkboxes and sends it with the current user and a CUIT. On the UI thread it then restores the
 * button and either notifies the owner's callback through onEvent or offers a retry.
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
import com.norlezo.ventas.api.response.ClienteNotasResponse;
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

public class PopupSeguimientoNota extends Dialog implements View.OnClickListener {

    private ImageView mImgClose;
    private Button mBtnAddNote;
    private EditText mEdtNote;
    private CheckBox mChkAdmin, mChkDeposito, mChkCliente, mChkAlerta;
    private ProgressBar mProgress;
    private TextView mTxtTitle, mTxtError;
    private boolean isOrderNote = false;

    /**
     * Client whose CUIT the note is filed under when no order is set.
     */
    private Cliente mCliente;

    private Activity mActivity;

    /**
     * When set, this order's CUIT takes precedence over the client's.
     */
    private Pedido mPedido;

    /**
     * Assigned by the owner and called through onEvent once a note is saved.
     */
    public PopupCallBack callback;

    /**
     * The activity serves as the dialog's context, runs server callbacks on its UI thread and
     * hosts the toasts.
     */
    public PopupSeguimientoNota(Activity activity, Cliente cliente) {
        super(activity);
        this.mActivity = activity;
        this.mCliente = cliente;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, because Android rejects feature
        // requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_cliente_seguimiento_note);

        mImgClose = (ImageView) findViewById(R.id.imgClose);
        mBtnAddNote = (Button) findViewById(R.id.btnAddNote);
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
        mBtnAddNote.setOnClickListener(this);

        mTxtTitle.setText(getContext().getResources().getText(R.string.popup_nueva_nota_seguimiento));
    }

    /**
     * When the dialog is shown, the listener casts it to BottomSheetDialog and finds the Material
     * design_bottom_sheet frame. It sets the peek height to the frame's full measured height so
     * the sheet opens fully, then asks the coordinator's parent to lay out again.
     */
    private void setAutoExpand() {
        setOnShowListener(dialog -> {
            BottomSheetDialog dialog2 = (BottomSheetDialog) dialog;
            FrameLayout bottomSheet = dialog2.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) bottomSheet.getParent();
            BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            bottomSheetBehavior.setPeekHeight(bottomSheet.getHeight());
            coordinatorLayout.getParent().requestLayout();
        });
    }


    public void addClientNote() {
        mProgress.setVisibility(View.VISIBLE);

        // Each checkbox becomes the string "1" or "0", so admin and alert ticked gives
        // "1","0","0","1". The text is trimmed and the id is left null.
        Nota nota = new Nota(null, mEdtNote.getText().toString().trim(),mChkAdmin.isChecked()?"1":"0",mChkDeposito.isChecked()?"1":"0",
                                mChkCliente.isChecked()?"1":"0",mChkAlerta.isChecked()?"1":"0");

        // The note is filed under the order's CUIT when an order is set, otherwise under the
        // client's.
        OrderController.getInstance().onClienteNotaSeguiminetoAgregar(UserController.getInstance().getUser(),
                nota, mPedido!=null?mPedido.getCuit():mCliente.getCuit(),
                new SMResponse<ClienteNotasResponse>() {
                    @Override
                    public void onSuccess(ClienteNotasResponse object, int code) {
                        // Server callbacks may arrive off the main thread, so every view change is
                        // posted to the activity's UI thread.
                        mActivity.runOnUiThread(() -> {
                            mBtnAddNote.setVisibility(View.VISIBLE);
                            mProgress.setVisibility(View.GONE);
                            // A null response restores the button and hides the spinner, but shows
                            // no toast and doesn't notify the owner.
                            if (object != null) {
                                DialogHelper.showTopToast(mActivity, "Nota Agregada", AlertType.SuccessType.getValue());
                                onEvent();
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException error, int code) {
                        mActivity.runOnUiThread(() -> {
                            mBtnAddNote.setVisibility(View.VISIBLE);
                            mProgress.setVisibility(View.GONE);
                            // Retry goes back through onClick, so the text and checkboxes are
                            // validated again and the button is hidden again before resending.
                            DialogHelper.reintentar(mActivity, view -> {
                                onClick(mBtnAddNote);
                            });
                        });
                    }
                });
    }

    /**
     * The alert box alone doesn't satisfy the rule: admin, deposit or client must be ticked,
     * otherwise a warning toast is shown and false is returned.
     */
    private boolean validate() {
        boolean isOk = true;

        if(!mChkAdmin.isChecked() && !mChkDeposito.isChecked() && !mChkCliente.isChecked() ){
            isOk = false;
            DialogHelper.showTopToast(mActivity, mActivity.getString(R.string.alert_error_notes), AlertType.WarningType.getValue());
        }

        return isOk;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgClose:
                dismiss();
                break;
            case R.id.btnAddNote:
                // Text that is empty or only whitespace is rejected before the checkbox rule is
                // checked.
                if (!StringHelper.isEmpty(mEdtNote.getText().toString().trim())){
                    if (!validate()) break;
                    // INVISIBLE keeps the button's space in the layout while blocking a second
                    // press during the request; both callbacks in addClientNote make it visible
                    // again.
                    mBtnAddNote.setVisibility(View.INVISIBLE);
                    addClientNote();
                } else
                    DialogHelper.showTopToast(mActivity, mActivity.getString(R.string.empty_order_note_Cliente), AlertType.WarningType.getValue());
                break;
        }
    }

    void onEvent() {
        this.callback.callbackCall();
    }

    public interface PopupCallBack {
        void callbackCall();
    }

}
