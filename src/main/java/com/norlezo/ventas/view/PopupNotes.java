/*
 * Shows a dialog where the user edits the comments of one order and saves them to the server. The
 * constructor keeps the hosting activity and the order, and onCreate inflates the layout, wires
 * the close, cancel and confirm views to onClick and fills in the order id, client and current
 * comments. Confirm hides its button, shows the progress bar and calls pedidoNotasModificar, which
 * sends the trimmed text through OrderController. When the reply flag is "1", a toast is shown and
 * the callback receives the saved text, while a failed request offers a retry that repeats the
 * same call.
 */
package com.norlezo.ventas.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.norlezo.ventas.R;
import com.norlezo.ventas.api.request.PedidoNotasModificarRequestParams;
import com.norlezo.ventas.api.response.PedidoNotasModificarResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;

public class PopupNotes extends Dialog implements View.OnClickListener {


    /**
     * Kept apart from the dialog context so responses can post work with runOnUiThread and anchor
     * toasts and retry dialogs to the activity.
     */
    private Activity mActivity;

    /**
     * Receives the trimmed notes after a confirmed save; onEvent calls it with no null check, so
     * it has to be assigned before the user can confirm.
     */
    public PopupCallBack callback;

    private Pedido mPedido;

    private Button mBtnCancel;
    private Button mBtnConfirm;

    private ImageView mImgClose;

    private ProgressBar mProgress;

    private TextView mTxtOrderId;
    private TextView mTxtClient;

    private EditText mEdtNotes;


    public PopupNotes(Activity mActivity, Pedido pedido) {
        super(mActivity);
        this.mActivity = mActivity;
        this.mPedido = pedido;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android only accepts window feature requests
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_notes);

        mImgClose = findViewById(R.id.imgClose);

        mBtnCancel = findViewById(R.id.btnCancel);
        mBtnConfirm = findViewById(R.id.btnConfirm);

        mProgress = findViewById(R.id.progress);
        mTxtOrderId = findViewById(R.id.txtOrderId);
        mTxtClient = findViewById(R.id.txtClient);

        mEdtNotes = findViewById(R.id.edtNotes);

        mImgClose.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);


        // With no order, the text views keep whatever the layout gives them.
        if (this.mPedido != null) {
            showDetails();
        }
    }


    private void showDetails() {

        mTxtOrderId.setText(String.valueOf(mPedido.getId()));
        mTxtClient.setText(StringHelper.getValue(mPedido.getCliente()));
        // Preloads the existing comments so the user edits them; unlike the client name, this
        // value is not passed through StringHelper.
        mEdtNotes.setText(mPedido.getComentarios());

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

    public void pedidoNotasModificar() {

        mProgress.setVisibility(View.VISIBLE);

        // The text is trimmed, so notes made only of spaces are sent as an empty string; nothing
        // here rejects empty notes.
        PedidoNotasModificarRequestParams params = new PedidoNotasModificarRequestParams(mPedido.getId(), mEdtNotes.getText().toString().trim());

        OrderController.getInstance().onPedidoNotasModificar(UserController.getInstance().getUser(), params, new SMResponse<PedidoNotasModificarResponse>() {


            @Override
            public void onSuccess(PedidoNotasModificarResponse resp, int statusCode) {

                // Views may only be changed on the UI thread, so both response branches post their
                // work through the activity.
                mActivity.runOnUiThread(() ->
                {
                    mBtnConfirm.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.GONE);

                    // Only a flag exactly equal to "1" counts as saved. A null response, an empty
                    // flag or any other value such as "0" restores the button and leaves the
                    // dialog open with no toast or callback.
                    if (resp != null && !StringHelper.isEmpty(resp.getPedido_modificado()) && resp.getPedido_modificado().compareTo("1") == 0) {
                        DialogHelper.showTopToast(mActivity, "Las notas del pedido fueron modificadas correctamente.", AlertType.SuccessType.getValue());


                        // Re-reads the edit text rather than reusing the value that was sent, so
                        // text typed while the request ran is included.
                        onEvent();
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {

                mActivity.runOnUiThread(() -> {
                    mBtnConfirm.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.GONE);
                    // The retry calls this method again, which shows the progress bar once more;
                    // the confirm button stays visible because only onClick hides it.
                    DialogHelper.reintentar(mActivity, view -> pedidoNotasModificar());
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgClose:
            case R.id.btnCancel:
                dismiss();
                break;
            case R.id.btnConfirm:
                // INVISIBLE keeps the button's layout space, so the dialog does not resize while a
                // second tap is blocked during the request.
                mBtnConfirm.setVisibility(View.INVISIBLE);
                pedidoNotasModificar();
                break;
        }
    }


    void onEvent() {
        callback.callbackCall(mEdtNotes.getText().toString().trim());
    }


    public interface PopupCallBack {
        void callbackCall(String notes);
    }

}
