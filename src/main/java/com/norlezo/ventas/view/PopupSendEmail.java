/*
 * Previews an order or a receipt as server-rendered HTML and emails it to the contacts the user
 * ticks. onCreate wires the views and sets the titles. It starts getHtmlOrder or getHtmlReceipt
 * for whichever of the two has a positive id, and lists the contacts when a list was given. The
 * adapter callback writes each checkbox state back into mContacts, which validate and the send
 * methods later read. Confirm needs at least one ticked contact, then sends for the order if one
 * was passed, else for the receipt, joining the ticked addresses with commas. Every server reply
 * is handled on the activity's UI thread, and a failure offers a retry that reruns the same
 * request.
 */
package com.norlezo.ventas.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.norlezo.ventas.R;
import com.norlezo.ventas.adapter.ContactAdapter;
import com.norlezo.ventas.api.response.PedidoSendEmailResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.model.AlertType;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Contacto;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.model.entity.Recibo;
import com.norlezo.ventas.model.rest.core.SMResponse;
import com.norlezo.ventas.utils.Constantes;

import java.io.IOException;
import java.util.List;

public class PopupSendEmail extends Dialog implements View.OnTouchListener, View.OnClickListener, Handler.Callback {

    private Activity mActivity;
    private RecyclerView mRecyclerContacts;
    /**
     * Shared with the adapter and with the send methods; each contact's checked flag (1 ticked, 0
     * not) is the whole selection state.
     */
    private List<Contacto> mContacts;
    private ContactAdapter mAdapter;
    /**
     * Order and receipt to preview and send. Either may be null, and one with an id of zero or
     * less gets no preview.
     */
    private Pedido mPedido;
    private Recibo mRecibo;
    private ImageView mImgClose;
    private TextView mTxtConfirmTitle, mTxtMessageTitle;
    private Button mBtnCancel, mBtnConfirm;
    private ProgressBar mProgress;
    /**
     * Last HTML body fetched. It is set only when a fetch returns non-empty text, and onTouch
     * opens the full view only once it is set.
     */
    private String mHtml;

    private WebView mWebView;

    public PopupCallBack callback;


    /**
     * contacts may be null; then no list is set up and validate always fails.
     */
    public PopupSendEmail(Activity activity, List<Contacto> contacts, Pedido pedido, Recibo recibo) {
        super(activity);
        this.mActivity = activity;
        this.mContacts = contacts;
        this.mPedido = pedido;
        this.mRecibo = recibo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_send_mail);

        mRecyclerContacts = (RecyclerView) findViewById(R.id.recyclerContacts);
        mImgClose = (ImageView) findViewById(R.id.imgClose);
        mTxtConfirmTitle = (TextView) findViewById(R.id.txtConfirmTitle);
        mTxtMessageTitle = (TextView) findViewById(R.id.txtMessageTitle);
        mBtnCancel = (Button) findViewById(R.id.btnCancel);
        mBtnConfirm = (Button) findViewById(R.id.btnConfirm);
        mProgress = (ProgressBar) findViewById(R.id.progress);
        mWebView = (WebView) findViewById(R.id.webView);
        // Touches on the preview are routed to onTouch, which consumes them.
        mWebView.setOnTouchListener(this);
        // A wide viewport combined with overview mode loads the page scaled to fit the view's
        // width.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);


        mImgClose.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);

        // If both an order and a receipt have positive ids, both fetches run. The receipt's titles
        // replace the order's, and whichever reply arrives last fills the preview.
        if(mPedido!=null && mPedido.getId()>0){
            mTxtMessageTitle.setText(mActivity.getString(R.string.confirm_send_order_email));
            mTxtConfirmTitle.setText(mActivity.getString(R.string.send_order_mail_title));
            getHtmlOrder();
        }

        if(mRecibo!=null && mRecibo.getId()>0){
            mTxtMessageTitle.setText(mActivity.getString(R.string.confirm_send_receipt_email));
            mTxtConfirmTitle.setText(mActivity.getString(R.string.send_receipt_email_title));
            getHtmlReceipt();
        }

        if(mContacts!=null){
            showRecycler();
        }

    }

    /**
     * A one-column vertical staggered grid behaves as a plain list; setHasFixedSize tells
     * RecyclerView that changes to the items don't change its own size.
     */
    private void showRecycler() {
        mRecyclerContacts.setVisibility(View.VISIBLE);
        mRecyclerContacts.setHasFixedSize(true);
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerContacts.setLayoutManager(gridLayoutManager);
        mAdapter = new ContactAdapter(mContacts, mActivity);
        mRecyclerContacts.setAdapter(mAdapter);
        mAdapter.mCallBack = new ContactAdapter.IContactCallBack() {
            @Override
            public void callbackCall(Contacto contacto, View clickedView) {
                // Only clicks on a contact's checkbox change the selection. The box state becomes
                // the flag 1 or 0, and the contact is stored back at its index in mContacts.
                if (clickedView.getId() == R.id.chkContact) {
                    CheckBox chkContact = (CheckBox) clickedView;
                    contacto.setChecked(chkContact.isChecked()?1:0);
                    mContacts.set(mContacts.indexOf(contacto), contacto);
                }
            }
        };
    }

    /**
     * Reports every message as handled without acting on it.
     */
    @Override
    public boolean handleMessage(Message message) {
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Opens the full HTML only on the first touch of a gesture, and only once a preview has
        // loaded.
        if (v.getId() == mWebView.getId() && !StringHelper.isEmpty(mHtml) && event.getAction() == MotionEvent.ACTION_DOWN) {
            ResourcesHelper.showFullHtml(mActivity, mHtml);
        }
        // Returning true consumes every touch, so the WebView's own scrolling and zooming never
        // receive the user's gestures.
        return true;
    }

    public interface PopupCallBack {
        void callbackCall(String strStartDate);
    }

    /**
     * Fetches the receipt's HTML, sending its numeric id as a string, so id 42 is sent as "42".
     */
    public void getHtmlReceipt() {
        PaymentController.getInstance().onReceiptHtml(UserController.getInstance().getUser(),
                String.valueOf(mRecibo.getId()), new SMResponse<String>() {
                    @Override
                    public void onSuccess(String response, int code) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The spinner is hidden on every reply. An empty body leaves the
                                // preview hidden and mHtml unchanged.
                                mProgress.setVisibility(View.GONE);
                                if(!StringHelper.isEmpty(response)) {
                                    mHtml = response;
                                    // The HTML text is rendered directly as UTF-8 with empty base
                                    // and history URLs, not loaded from an address.
                                    mWebView.loadDataWithBaseURL("", response, "text/html", "UTF-8", "");
                                    // Four zoom-out steps after loading shrink the page so more of
                                    // it fits in the small preview.
                                    mWebView.zoomOut();mWebView.zoomOut();mWebView.zoomOut();mWebView.zoomOut();
                                    mWebView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int code) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgress.setVisibility(View.GONE);
                                // The retry repeats the whole fetch and resets nothing beforehand.
                                DialogHelper.reintentar(mActivity, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getHtmlReceipt();
                                    }
                                });
                            }
                        });
                    }
                });
    }

    /**
     * Follows the same flow as getHtmlReceipt, but fetches through OrderController by the order's
     * id.
     */
    public void getHtmlOrder() {
        OrderController.getInstance().onOrderHtml(UserController.getInstance().getUser(),
                String.valueOf(mPedido.getId()), new SMResponse<String>() {
                    @Override
                    public void onSuccess(String response, int code) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgress.setVisibility(View.GONE);
                                if (!StringHelper.isEmpty(response)) {
                                    mHtml = response;
                                    mWebView.loadDataWithBaseURL("", response, "text/html", "UTF-8", "");
                                    mWebView.zoomOut();mWebView.zoomOut();mWebView.zoomOut();mWebView.zoomOut();
                                    mWebView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int code) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgress.setVisibility(View.GONE);
                                DialogHelper.reintentar(mActivity, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getHtmlOrder();
                                    }
                                });
                            }
                        });
                    }
                });
    }

    /**
     * Passes only when at least one contact is ticked. Otherwise it shows a warning toast and
     * returns false, and then no send starts.
     */
    private boolean validate() {
        // The loop is skipped when mContacts is null and stops at the first ticked contact.
        boolean isOk = false;

        if (mContacts != null) for (Contacto contacto : mContacts){
            if(contacto.getChecked() == 1){
                isOk = true;
                break;
            }
        }

        if(!isOk){
            DialogHelper.showTopToast(mActivity, "Debe seleccionar al menos un remitente para el envío de email", AlertType.WarningType.getValue());
        }

        return isOk;
    }

    /**
     * Rebuilds the recipient list from mContacts on every run, so a retry sends to whatever is
     * ticked at that moment.
     */
    private void sendOrderEmail() {
        String emails_selected = Constantes.EMPTY;
        StringBuilder emails = new StringBuilder("");

        // validate has already returned true before the first call, so mContacts is non-null and
        // holds a ticked entry.
        for (Contacto contact : mContacts) {
            Log.e("ERROR", "ELEGIDO: "+contact.getNombre()+" - "+contact.getChecked());
            if (contact.getChecked() == 1) {
                emails.append(contact.getEmail()+",");
            }
        }

        // The last character is trimmed only when something was appended. Ticked contacts with
        // emails A and B build "A,B,", which becomes "A,B"; with none ticked the string stays
        // Constantes.EMPTY.
        if(!StringHelper.isEmpty(emails.toString()))
            emails_selected = emails.toString().substring(0, emails.toString().length() - 1);

        Log.e("ERROR", "EMAILS: "+emails_selected);

        // The preview and the cancel button are hidden while sending; onClick has already hidden
        // confirm.
        mProgress.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
        mBtnCancel.setVisibility(View.GONE);

        UserController.getInstance().onSendEmailPedido(UserController.getInstance().getUser(),
                String.valueOf(mPedido.getId()),emails_selected,
                new SMResponse<PedidoSendEmailResponse>() {
                    @Override
                    public void onSuccess(PedidoSendEmailResponse response, int code) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgress.setVisibility(View.GONE);
                                // Success needs a non-null reply whose sendmail field equals "OK"
                                // exactly; compareTo is case-sensitive, so "ok" counts as a
                                // failure.
                                if (response != null
                                        && !StringHelper.isEmpty(response.getSendmail())
                                        && response.getSendmail().compareTo("OK") == 0) {
                                    DialogHelper.showTopToast(mActivity, response.getMensaje(), AlertType.SuccessType.getValue());
                                } else {
                                    mBtnConfirm.setVisibility(View.VISIBLE);
                                    if (response != null)
                                        DialogHelper.showTopToast(mActivity, response.getMensaje(), AlertType.WarningType.getValue());
                                }
                                // The dialog closes after any reply, successful or not. A null
                                // reply closes it without any message.
                                dismiss();
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException error, int code) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On a network failure the dialog stays open with the preview and
                                // all buttons restored. The retry rebuilds the recipient list and
                                // sends again.
                                mProgress.setVisibility(View.GONE);
                                mWebView.setVisibility(View.VISIBLE);
                                mBtnCancel.setVisibility(View.VISIBLE);
                                mBtnConfirm.setVisibility(View.VISIBLE);
                                DialogHelper.reintentar(mActivity, view -> {
                                    sendOrderEmail();
                                });
                            }
                        });
                    }
                });
    }

    /**
     * Builds the recipients and handles the views as sendOrderEmail does, but sends through
     * onSendEmailRecibo with the receipt's id and its number.
     */
    private void sendReceiptEmail() {
        String emails_selected = Constantes.EMPTY;
        StringBuilder emails = new StringBuilder("");

        for (Contacto contact : mContacts) {
            Log.e("ERROR", "ELEGIDO: "+contact.getNombre()+" - "+contact.getChecked());
            if (contact.getChecked() == 1) {
                emails.append(contact.getEmail()+",");
            }
        }

        if(!StringHelper.isEmpty(emails.toString()))
            emails_selected = emails.toString().substring(0, emails.toString().length() - 1);

        Log.e("ERROR", "EMAILS: "+emails_selected);

        mProgress.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
        mBtnCancel.setVisibility(View.GONE);

        UserController.getInstance().onSendEmailRecibo(UserController.getInstance().getUser(),
                String.valueOf(mRecibo.getId()),emails_selected, mRecibo.getNumero(),
                new SMResponse<PedidoSendEmailResponse>() {
                    @Override
                    public void onSuccess(PedidoSendEmailResponse response, int code) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgress.setVisibility(View.GONE);
                                if (response != null
                                        && !StringHelper.isEmpty(response.getSendmail())
                                        && response.getSendmail().compareTo("OK") == 0) {
                                    DialogHelper.showTopToast(mActivity, response.getMensaje(), AlertType.SuccessType.getValue());
                                } else {
                                    mBtnConfirm.setVisibility(View.VISIBLE);
                                    if (response != null)
                                        DialogHelper.showTopToast(mActivity, response.getMensaje(), AlertType.WarningType.getValue());
                                }
                                dismiss();
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException error, int code) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Restores the preview and both buttons so the user can cancel
                                // instead of retrying.
                                mProgress.setVisibility(View.GONE);
                                mWebView.setVisibility(View.VISIBLE);
                                mBtnCancel.setVisibility(View.VISIBLE);
                                mBtnConfirm.setVisibility(View.VISIBLE);
                                DialogHelper.reintentar(mActivity, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        sendReceiptEmail();
                                    }
                                });
                            }
                        });
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgClose:
                dismiss();
                break;
            case R.id.btnConfirm:
                if(validate()) {
                    // Hiding confirm during the request stops a duplicate send; only a failure, or
                    // a reply that isn't "OK", makes it visible again.
                    mBtnConfirm.setVisibility(View.INVISIBLE);
                    // The order takes precedence: when an order was passed, the receipt isn't sent
                    // even if one is also set.
                    if (mPedido != null) {
                        sendOrderEmail();
                    }else if (mRecibo != null) {
                        sendReceiptEmail();
                    }

                }
                break;
            // Cancel and the close image both dismiss without sending anything.
            case R.id.btnCancel:
                dismiss();
                break;
        }

    }
}
