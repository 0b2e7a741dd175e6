/*
 * Shows a dialog listing the notifications or messages passed in at construction. onCreate shows
 * either a recycler or an empty-state panel. Tapping an item opens a detail popup, and an unread
 * item is marked read through the host activity, which is cast to BaseActivity. Scrolling loads
 * further pages of 50 from UserController and appends them to the shared list, then rebuilds the
 * recycler. A filter menu sends "mark all read" and "delete old" requests, and the box icons ask
 * the activity to reload a box and then close this dialog. Network callbacks move onto the UI
 * thread with runOnUiThread before they touch any view.
 */
package com.norlezo.ventas.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.norlezo.ventas.R;
import com.norlezo.ventas.activities.BaseActivity;
import com.norlezo.ventas.adapter.MessageAdapter;
import com.norlezo.ventas.api.response.NotificacionesEliminarViejasResponse;
import com.norlezo.ventas.api.response.NotificacionesResponse;
import com.norlezo.ventas.api.response.NotificacionesTodoLeidoResponse;
import com.norlezo.ventas.helper.DialogHelper;
import com.norlezo.ventas.helper.ResourcesHelper;
import com.norlezo.ventas.model.MessageBoxType;
import com.norlezo.ventas.model.MessageType;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Notificacion;
import com.norlezo.ventas.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener. Every view field is filled in onCreate, so methods that touch
 * views, such as showTotalItemsInfo, need the dialog to have been created first.
 */
public class PopupMessages extends Dialog implements android.view.View.OnClickListener {
    private Activity mActivity;
    /**
     * The adapter holds this same list object. setReadMessage and loadMoreNotifications change it
     * in place, so the adapter sees their changes.
     */
    private List<Notificacion> mNotificaciones;
    /**
     * Compared against MessageType.NotificationType to choose the title, the empty text and which
     * read call the activity gets.
     */
    private int mMessageType;
    /**
     * The value -1 hides the inbox/outbox/all row. Any other value is matched against the
     * MessageBoxType values to tint one icon.
     */
    private int mMessageBoxType;
    /**
     * The total on the server side. It caps paging in onLoadMore and is the "de N" part of the
     * count label.
     */
    private int mTotalCount;

    private ImageView mImgClose;
    private ImageView mImgFilter;
    private TextView mTxtMessageTitle;
    private LinearLayout mLinearBoxes;
    private IconTextView mTxtInbox, mTxtOutBox, mTxtAll, mTxtNewMessage;
    private RecyclerView mRecyclerNotifications;
    private RelativeLayout mRelativeEmptyNotifications;
    private TextView mTxtEmptyNotifications, mTxtTotalInfo;
    private MessageAdapter mAdapter;
    /**
     * Wait overlay. It is shown while a request runs and hidden again in both its success and
     * failure callbacks.
     */
    public FrameLayout mFrameWait;

    /**
     * Holds the latest dialog built through getInstance.
     */
    private static PopupMessages instance = null;

    /**
     * Only stores the arguments. No view exists until onCreate runs.
     */
    public PopupMessages(Activity activity, List<Notificacion> notificaciones, int messageType, int messageBoxType, int totalCount) {
        super(activity);
        mActivity = activity;
        mNotificaciones = notificaciones;
        mMessageType = messageType;
        mMessageBoxType = messageBoxType;
        mTotalCount = totalCount;
    }

    /**
     * Each call builds a new dialog bound to the given activity, list and counts.
     */
    public static PopupMessages getInstance(Activity activity, List<Notificacion> notificaciones, int messageType, int messageBoxType, int totalCount) {
        // Replaces the static reference on every call. A dialog built earlier is not dismissed
        // here.
        instance = new PopupMessages(activity, notificaciones, messageType, messageBoxType, totalCount);
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView, which is why
        // this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_messages);

        mRecyclerNotifications = (RecyclerView) findViewById(R.id.recyclerNotifications);
        mRelativeEmptyNotifications = (RelativeLayout) findViewById(R.id.relativeEmptyNotifications);
        mTxtMessageTitle = (TextView) findViewById(R.id.txtMessageTitle);
        mTxtEmptyNotifications = (TextView) findViewById(R.id.txtEmptyNotifications);
        mTxtInbox = (IconTextView) findViewById(R.id.txtInbox);
        mTxtOutBox = (IconTextView) findViewById(R.id.txtOutbox);
        mTxtAll = (IconTextView) findViewById(R.id.txtAll);
        mTxtNewMessage = (IconTextView) findViewById(R.id.txtNewMessage);
        mLinearBoxes = (LinearLayout) findViewById(R.id.linear_boxes);
        mImgClose = (ImageView) findViewById(R.id.imgClose);
        mTxtTotalInfo = (TextView) findViewById(R.id.txtTotalInfo);
        mImgFilter = (ImageView) findViewById(R.id.imgFilter);
        mFrameWait = (FrameLayout) findViewById(R.id.frame_wait);

        // All six views send their taps to onClick, which picks an action by view id.
        mTxtInbox.setOnClickListener(this);
        mTxtOutBox.setOnClickListener(this);
        mTxtAll.setOnClickListener(this);
        mTxtNewMessage.setOnClickListener(this);
        mImgClose.setOnClickListener(this);
        mImgFilter.setOnClickListener(this);

        if (isNotification()) {
            mTxtMessageTitle.setText(mActivity.getString(R.string.notifications_hist));
        } else {
            mTxtMessageTitle.setText(mActivity.getString(R.string.inbox_messages));
        }

        // A null or empty list goes to the empty panel. showRecycler calls size() on the list, so
        // it needs a non-null one.
        if (mNotificaciones == null || mNotificaciones.size() <= 0) {
            showNoNotifications();
        } else {
            showRecycler();
        }
        // Runs after either branch, so the box row's state does not depend on whether the list has
        // items.
        setMessageView();
    }

    /**
     * The three checks are independent. At most one icon matches and gets tinted, and a value
     * matching none leaves all three untinted.
     */
    private void setActiveIcon() {
        if (mMessageBoxType == MessageBoxType.MessageInboxType.getValue())
            ResourcesHelper.applyBackgroundTint(mTxtInbox, R.color.link_color);
        if (mMessageBoxType == MessageBoxType.MessageOutboxType.getValue())
            ResourcesHelper.applyBackgroundTint(mTxtOutBox, R.color.link_color);
        if (mMessageBoxType == MessageBoxType.MessageAllType.getValue())
            ResourcesHelper.applyBackgroundTint(mTxtAll, R.color.link_color);
    }

    private void setMessageView() {
        // -1 removes the box selector row completely instead of tinting an icon in it.
        if (mMessageBoxType == -1) {
            mLinearBoxes.setVisibility(View.GONE);
        } else {
            setActiveIcon();
        }
    }

    /**
     * Besides choosing the empty text, this hides the filter icon, so the mark/delete menu cannot
     * be opened from the empty state. The label then reads "0 de" the total.
     */
    private void showNoNotifications() {
        if (isNotification()) {
            mTxtEmptyNotifications.setText(mActivity.getString(R.string.empty_notifications));
        } else {
            mTxtEmptyNotifications.setText(mActivity.getString(R.string.empty_alerts));
        }
        mRelativeEmptyNotifications.setVisibility(View.VISIBLE);
        mRecyclerNotifications.setVisibility(View.GONE);
        mImgFilter.setVisibility(View.GONE);
        mFrameWait.setVisibility(View.GONE);
        showTotalItemsInfo(0);
    }

    public void showTotalItemsInfo(int mTotalInfoCount) {
        // For example, 50 items held out of 120 gives "Mostrando 50 de 120 Notificaciones". The
        // last word is fixed even when the list holds messages.
        mTxtTotalInfo.setText("Mostrando " + mTotalInfoCount + " de " + mTotalCount + " Notificaciones");
    }

    private boolean isNotification() {
        return mMessageType == MessageType.NotificationType.getValue();
    }
    public interface PopupCallBack {
        public void callbackCall(String call);
    }

    public PopupCallBack callback;

    /**
     * Marks the given object read ("1"), then puts it in place of every list entry whose id
     * compares equal, and refreshes the adapter if there is one.
     */
    public void setReadMessage(Notificacion message){
        message.setLeido("1");
        for (Notificacion currentMessage:mNotificaciones) {
            // Calling set inside the for-each does not change the list's size, so the loop
            // continues. indexOf finds the position by equals.
            if(currentMessage.getId().compareTo(message.getId()) == 0 ) {
                mNotificaciones.set(mNotificaciones.indexOf(currentMessage),message);
                // The popup is shown 300 ms after it is built; a read confirmed before then finds
                // no adapter yet, and the list it will be built from already holds the change.
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Each call builds a new layout manager, adapter, item callback and scroll listener.
     * loadMoreNotifications calls this again after appending a page.
     */
    private void showRecycler() {
        mRelativeEmptyNotifications.setVisibility(View.GONE);
        mRecyclerNotifications.setVisibility(View.VISIBLE);

        // Tells the RecyclerView its own size does not depend on adapter changes.
        mRecyclerNotifications.setHasFixedSize(true);
        // A staggered grid with one span lays the items out as a single vertical column.
        final StaggeredGridLayoutManager layoutManager =
                new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);

        mRecyclerNotifications.setLayoutManager(layoutManager);
        mAdapter = new MessageAdapter(mNotificaciones, mActivity);
        // Counts the items held locally, not the server total. After one extra page of 50 loads,
        // the label's first number grows from 50 to 100.
        showTotalItemsInfo(mNotificaciones.size());
        mRecyclerNotifications.setAdapter(mAdapter);
        mAdapter.mCallBack = new MessageAdapter.INotificacionCallBack() {
            @Override
            public void callbackCall(Notificacion message, View view) {
                PopupMessageDetail message_detail = new PopupMessageDetail(mActivity, message);
                message_detail.show();
                // Only items still unread ("0") trigger a server call. The local flag is set to
                // "1" first, so a second tap sees the item as read and makes no second call.
                if (message.getLeido().compareTo("0") == 0) {
                    message.setLeido("1");
                    // Notifications go to readNotification and everything else goes to
                    // readMessage. false is passed as the first argument to both.
                    if (isNotification()) {
                        ((BaseActivity) mActivity).readNotification(false, message);
                    } else {
                        ((BaseActivity) mActivity).readMessage(false, message);
                    }
                }

            }
        };

        mRecyclerNotifications.setOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                // Pages only when at least one full page of 50 is held and fewer items than the
                // total. With a total of 120: 50 held loads more, 120 held stops, and 30 held
                // never pages.
                if (mNotificaciones != null && mNotificaciones.size() >= 50 && mNotificaciones.size() < mTotalCount) {
                    mFrameWait.setVisibility(View.VISIBLE);
                    loadMoreNotifications(page);
                }
            }
        });

        // Hides the overlay at the end of every rebuild, including the one after a page loads.
        mFrameWait.setVisibility(View.GONE);
    }

    /**
     * Items are matched by their title text, so each add() title must stay identical to its case
     * label.
     */
    public void showPopupMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(getContext(), view);
        popupMenu.getMenu().add("Marcar Todo Leido");
        popupMenu.getMenu().add("Eliminar Notificaciones Viejas");
        popupMenu.setOnMenuItemClickListener((MenuItem menuItem) -> {
            switch (menuItem.getTitle().toString()) {
                case "Marcar Todo Leido":
                    setNotificacionesTodoLeido();
                    return true;
                case "Eliminar Notificaciones Viejas":
                    deleteOldNotifications();
                    return true;
                default:
                    return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Shows the overlay, asks the server to mark every notification read for the current user, and
     * hides the overlay in both callbacks.
     */
    public void setNotificacionesTodoLeido() {
        mFrameWait.setVisibility(View.VISIBLE);
        UserController.getInstance().onGetNotificacionesTodoLeido(UserController.getInstance().getUser(), new SMResponse<NotificacionesTodoLeidoResponse>() {
            @Override
            public void onSuccess(NotificacionesTodoLeidoResponse response, int code) {
                mActivity.runOnUiThread(() -> {
                    mFrameWait.setVisibility(View.GONE);
                    // The count arrives as a string. When it is above zero, the code toasts the
                    // server text, asks the activity for page 1 of notifications again, clears the
                    // badge and refreshes this adapter. Otherwise it only hides the overlay.
                    if(response.getNotificaciones_leidas() != null && Integer.parseInt(response.getNotificaciones_leidas()) > 0){
                        Toast.makeText(getContext(), response.getNotificacion_descripcion(), Toast.LENGTH_SHORT).show();
                        ((BaseActivity) mActivity).getNotificaciones(false, false, true, MessageType.NotificationType.getValue(),1);
                        ((BaseActivity)mActivity).setNotificationBadger(0);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int code) {
                mActivity.runOnUiThread(()->{
                    mFrameWait.setVisibility(View.GONE);
                    // Confirming the retry dialog runs the whole request again from the start,
                    // overlay included.
                    DialogHelper.reintentar(mActivity, (view1)->{
                        setNotificacionesTodoLeido();
                    });
                });
            }
        });

    }

    /**
     * Follows the same request pattern as mark-all-read. The difference is that a null or zero
     * deleted count shows its own "nothing deleted" toast.
     */
    public void deleteOldNotifications() {
        mFrameWait.setVisibility(View.VISIBLE);
        UserController.getInstance().onGetNotificacionesEliminarViejas(UserController.getInstance().getUser(), new SMResponse<NotificacionesEliminarViejasResponse>() {
            @Override
            public void onSuccess(NotificacionesEliminarViejasResponse response, int code) {
                mActivity.runOnUiThread(() -> {
                    mFrameWait.setVisibility(View.GONE);
                    if(response.getNotificaciones_eliminadas() != null && Integer.parseInt(response.getNotificaciones_eliminadas()) > 0){
                        Toast.makeText(getContext(), response.getNotificacion_descripcion().toString(), Toast.LENGTH_SHORT).show();
                        ((BaseActivity) mActivity).getNotificaciones(false, false, true, MessageType.NotificationType.getValue(),1);
                        ((BaseActivity)mActivity).setNotificationBadger(0);
                        mAdapter.notifyDataSetChanged();
                    }else{
                        Toast.makeText(getContext(), "No se eliminaron notificaciones", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int code) {
                mActivity.runOnUiThread(()->{
                    mFrameWait.setVisibility(View.GONE);
                    DialogHelper.reintentar(mActivity, (view1)->{
                        deleteOldNotifications();
                    });
                });
            }
        });

    }


    /**
     * The offset comes from a 1-based page number: page 1 gives 0, page 2 gives 50, page 3 gives
     * 100. The page size "50" sent here matches the 50 threshold in onLoadMore.
     */
    public void loadMoreNotifications(int current_page) {
        mFrameWait.setVisibility(View.VISIBLE);
        Integer offset = (current_page - 1)*50;
        UserController.getInstance().onGetNotificaciones(UserController.getInstance().getUser(),
                null, String.valueOf(offset),"50", new SMResponse<NotificacionesResponse>() {
                    @Override
                    public void onSuccess(NotificacionesResponse response, int code) {
                        mActivity.runOnUiThread(() -> {
                            mFrameWait.setVisibility(View.GONE);
                            // An empty or null response leaves the list as it was and skips the
                            // rebuild.
                            if (response != null && response.getNotificaciones() != null && response.getNotificaciones().size() > 0) {
                                if (mNotificaciones == null)
                                    mNotificaciones = new ArrayList<>();
                                // Appends to the same list the adapter holds, then rebuilds the
                                // recycler around it.
                                mNotificaciones.addAll(response.getNotificaciones());
                                showRecycler();
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int code) {
                        // Unlike the other failure paths, this one also hides the activity's own
                        // progress indicator before offering a retry with the same page.
                        mActivity.runOnUiThread(() -> {
                            ((BaseActivity) mActivity).hideProgress();
                            mFrameWait.setVisibility(View.GONE);
                            DialogHelper.reintentar(mActivity, (view) -> {
                                loadMoreNotifications(current_page);
                            });
                        });
                    }

                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgClose: {
                dismiss();
                break;
            }

            case R.id.imgFilter: {
                showPopupMenu(mImgFilter);
                break;
            }

            // Each box button asks the activity to load that box and closes this dialog. The
            // new-message button below keeps this dialog open under the compose popup.
            case R.id.txtAll: {
                ((BaseActivity) mActivity).getMensajesTodos(true, true, MessageType.MessageType.getValue());
                dismiss();
                break;
            }
            case R.id.txtInbox: {
                ((BaseActivity) mActivity).getMensajesRecibidos(true, false, true, MessageType.MessageType.getValue());
                dismiss();
                break;
            }
            case R.id.txtOutbox: {
                ((BaseActivity) mActivity).getMensajesEnviados(true, false, true, MessageType.MessageType.getValue());
                dismiss();
                break;
            }
            case R.id.txtNewMessage: {

                PopupNewMessage message = new PopupNewMessage(mActivity);
                message.show();
                break;
            }
            default:
                break;
        }
    }
}
