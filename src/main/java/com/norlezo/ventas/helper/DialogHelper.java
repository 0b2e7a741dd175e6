/*
 * Static helpers that build and show the app's alert dialogs, custom toasts, snackbars and
 * full-screen popup windows, all driven by the Activity or View the caller passes in. Most methods
 * show their result at once. createUpdateAppConfirmationDialog, buildSnackbar, createPopup and
 * createPopupNotClickeable instead return an object the caller must show. The three top-toast
 * methods share one pipeline: setToastBgColor tints a background drawable, and bgColorByType and
 * iconByType turn the same integer type code into a color and an icon string. Two static fields
 * are shared across calls: the application instance used for snackbar colors, and the last toast
 * built by showCustomTopToast.
 */
package com.norlezo.ventas.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;
import com.norlezo.ventas.R;
import com.norlezo.ventas.activities.BaseActivity;
import com.norlezo.ventas.application.AppController;
import com.norlezo.ventas.view.IconTextView;

public class DialogHelper {

    /**
     * Resolved once, when the class is initialised; showSnackbarWithTime uses it to read colors
     * from the application context instead of from the rootView it is given.
     */
    private static AppController appInstance = AppController.getInstance();
    /**
     * Holds only the toast most recently built by showCustomTopToast, and each call overwrites it;
     * the tap listener and the timer set up there read this field when they fire, not when they
     * are created.
     */
    private static Toast mToast;

    /**
     * Builds a two-button dialog and shows it at once; the positive listener is called with a null
     * view, and the negative button does nothing but close the dialog, as AlertDialog buttons do.
     */
    public static void createConfirmationMessage(Activity context, String title, String message, String btnPositiveStr,
                                                 String btnNegativeStr, final View.OnClickListener listenerPositive, final int
                                                         colorPositive, final int colorNegative) {
        // Any exception thrown while building or showing the dialog is caught here and not
        // rethrown, so the caller gets no sign of it.
        try
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);

            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, btnPositiveStr,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            listenerPositive.onClick(null);
                        }
                    });
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, btnNegativeStr,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            // The text colors are applied in onShow because getButton only returns the buttons
            // once the dialog has been shown; calling it before show() would give null.
            alertDialog.setOnShowListener( new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                            colorPositive);
                    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                            colorNegative);
                }
            });
            alertDialog.show();
        }
        catch (Exception e){
        }
    }

    /**
     * Shows the custom popup_no_contacts layout inside a dialog, so the standard dialog title,
     * message and buttons are not used; only the positive text, its color and its listener reach
     * the layout.
     */
    public static void createConfirmationMessageWithPopup(final Activity context, String title, String message, String btnPositiveStr,
                                                          String btnNegativeStr, final View.OnClickListener listenerPositive, final int
                                                                  colorPositive, final int colorNegative) {
        try
        {
            final View popupView = LayoutInflater.from(context).inflate(R.layout.popup_no_contacts, null);
            final Button btnevent = popupView.findViewById(R.id.btnContacts);
            final Button btnClose = popupView.findViewById(R.id.btnclose);

            AlertDialog.Builder builder = new  AlertDialog.Builder(context).setView(popupView);
            final AlertDialog alertDialog = builder.create();

            btnevent.setText(btnPositiveStr);
            btnevent.setTextColor(colorPositive);
            // Tapping this button runs the caller's listener with the clicked view but does not
            // close the dialog; the dialog is dismissed only through btnClose.
            btnevent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listenerPositive.onClick(view);
                }
            });
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });

            alertDialog.show();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Variant whose negative listener is optional: a null listenerNegative just closes the dialog,
     * while listenerPositive must be non-null because it is called without a check.
     */
    public static void createConfirmationMessage(Activity context, String title, String message, String btnPositiveStr,
                                                 String btnNegativeStr, final View.OnClickListener listenerPositive,
                                                 final View.OnClickListener listenerNegative) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, btnPositiveStr,
                (dialog, which) -> listenerPositive.onClick(null));
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, btnNegativeStr,
                (dialog, which) -> {
                    if (listenerNegative != null)
                        listenerNegative.onClick(null);
                });
        // Not cancelable, so back presses and taps outside do not close it; the user must pick one
        // of the two buttons.
        alertDialog.setCancelable(false);
        // Showing a window for an activity that is finishing or already destroyed throws a
        // bad-token error, so in that state the dialog is built but never shown.
        if (!context.isFinishing()&&!context.isDestroyed())
            alertDialog.show();
    }
    /**
     * Like the colored confirmation above, except that the two colors paint button backgrounds and
     * the positive text is always white.
     */
    public static void createConfirmationMessageWithBg(Activity context, String title, String message,
                                                       String btnPositiveStr, String btnNegativeStr,
                                                       final View.OnClickListener listener, final int COLOR_POSITIVE,
                                                       final int COLOR_NEGATIVE) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, btnPositiveStr, new android.content.DialogInterface
                .OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(null);
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, btnNegativeStr,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                AlertDialog actualDialog = (AlertDialog) arg0;
                // A color of 0 means keep the default background; because of this, a fully
                // transparent color (whose int value is 0) cannot be requested here.
                if (COLOR_POSITIVE != 0) {
                    actualDialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor
                            (COLOR_POSITIVE);
                }
                if (COLOR_NEGATIVE != 0) {
                    actualDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundColor
                            (COLOR_NEGATIVE);
                }
                actualDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R
                        .color.white));
            }
        });
        alertDialog.show();
    }

    /**
     * Returns the dialog without showing it, so the caller must call show(); it is not cancelable,
     * so one of the two listeners always runs, and both must be non-null.
     */
    public static AlertDialog createUpdateAppConfirmationDialog(Activity context, String title, String message, String btnPositiveStr,
                                                                final View.OnClickListener listenerPositive, final View.OnClickListener
                                                                        listenerNegative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        ForegroundColorSpan fcsRed = new ForegroundColorSpan(Color.RED);

        // The title is wrapped in a span that colors every character red, from 0 to its length;
        // title must be non-null because its length is read.
        Spannable spannable = new SpannableStringBuilder(title);

        spannable.setSpan(fcsRed, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setTitle(spannable);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setMessage(message);

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, btnPositiveStr,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listenerPositive.onClick(null);
                    }
                });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.cancelar),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listenerNegative.onClick(null);
                    }
                });

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                AlertDialog actualDialog = (AlertDialog) arg0;

                actualDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources()
                        .getColor(R.color.colorPrimary));
                actualDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources()
                        .getColor(R.color.colorPrimary));
            }
        });

        alertDialog.setCancelable(false);

        return alertDialog;
    }

    /**
     * Five-argument variant: the negative label always comes from the cancelar string resource,
     * and both listeners are called without a null check.
     */
    public static void createConfirmationMessage(Activity context, String title, String message, String btnPositiveStr,
                                                 final View.OnClickListener listenerPositive, final View.OnClickListener listenerNegative) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, btnPositiveStr,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listenerPositive.onClick(null);
                    }
                });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.cancelar),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listenerNegative.onClick(null);
                    }
                });

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                AlertDialog actualDialog = (AlertDialog) arg0;

                actualDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources()
                        .getColor(R.color.colorPrimary));
                // The two buttons get different colors here, colorPrimary for the positive one and
                // registered_payments for the negative one.
                actualDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources()
                        .getColor(R.color.registered_payments));
            }
        });

        alertDialog.show();
    }

    /**
     * The image resource is set as the dialog's custom view, shown alongside the Spanish message
     * that names the permission given in title.
     */
    public static void createPermissionDialog(final Activity context, int image, String title, final String permission, final int code) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(image);
        dialog.setView(imageView);
        dialog.setTitle("HABILITAR PERMISO");
        dialog.setMessage("Para realizar la acción solicitada, es necesario habilitar el permiso de " + title + "\n ¿Desea habilitarlo?\n");

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "HABILITAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Starts the system permission request; the answer comes back to this activity's
                // onRequestPermissionsResult with the same code, so each caller must pass a code
                // it can recognise there.
                ActivityCompat.requestPermissions(context, new String[]{permission}, code);
            }
        });

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCELAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AlertDialog actualDialog = (AlertDialog) dialog;
                actualDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources()
                        .getColor(R.color.colorPrimary));
                actualDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources()
                        .getColor(R.color.colorPrimary));
            }
        });

        dialog.show();
    }

    /**
     * Uses the framework AlertDialog rather than the AndroidX one; a null or empty button text
     * leaves that button out, and the buttons have no listener, so they only close the dialog.
     */
    @SuppressWarnings("deprecation")
    public static void alert(Activity context, String title, String msg, String btnText, String cancelBtn) {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setMessage(msg);

        if (!StringHelper.isEmpty(btnText)) {
            // Html.fromHtml lets the button label carry simple HTML markup such as bold text.
            alert.setPositiveButton(Html.fromHtml(btnText), null);
        }
        if (!StringHelper.isEmpty(cancelBtn)) {
            alert.setNegativeButton(Html.fromHtml(cancelBtn), null);
        }
        alert.show();
    }

    /**
     * No title and a single button labelled with the aceptar string resource.
     */
    public static void showSimpleMessage(Activity context, String msg) {
        alert(context, null, msg, context.getResources().getString(R.string.aceptar), null);
    }

    public static void showSimpleMessage(Activity context, String msg, String okButton) {
        alert(context, null, msg, okButton, null);
    }

    /**
     * Same as showSimpleMessage, but the button is labelled with the ok string resource.
     */
    public static void showOkMessage(Activity context, String msg) {
        String okButton = context.getResources().getString(R.string.ok);
        showSimpleMessage(context, msg, okButton);
    }

    /**
     * Offers a retry after a connection error: the positive button runs the caller's listener, and
     * the negative one calls exitApp, which only works if context is a BaseActivity; any other
     * activity fails with a ClassCastException when that button is tapped.
     */
    public static void reintentar(final Activity context, final View.OnClickListener listener) {
        final int GREEN = context.getResources().getColor(R.color.colorPrimary);

        createConfirmationMessage(
                context,
                null,
                context.getString(R.string.error_conexion),
                context.getResources().getString(R.string.reintentar),
                context.getResources().getString(R.string.cancelar),
                listener,
                view -> ((BaseActivity) context).exitApp()
        );
    }

    /**
     * Returns a snackbar that is not yet shown; the empty action still puts a button labelled
     * szAction on it, and tapping that button only closes the snackbar.
     */
    public static Snackbar buildSnackbar(View rootView, String szTxtToShow, String szAction, int time) {
        return Snackbar.make(rootView, szTxtToShow, time)
                .setAction(szAction, view -> {

                });
    }

    /**
     * As above, except the action runs the caller's listener with a null view; the caller still
     * has to call show().
     */
    public static Snackbar buildSnackbar(View rootView, String szTxtToShow, String szAction,
                                         int time, final View.OnClickListener listener) {
        return Snackbar.make(rootView, szTxtToShow, time)
                .setAction(szAction, view -> listener.onClick(null));
    }

    /**
     * SRC_ATOP keeps the shape and transparency of toast_bg and replaces its visible pixels with
     * the given color, so the rounded outline stays while the fill changes.
     */
    private static Drawable setToastBgColor(int color, Activity context) {
        Drawable background = context.getResources().getDrawable(R.drawable.toast_bg);
        background.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        return background;
    }

    /**
     * Centred, short toast whose background tint is the raw color value passed in, unlike the top
     * toasts, which take a type code.
     */
    public static void showToast(Activity context, String message, int color) {
        LayoutInflater inflater = context.getLayoutInflater();

        View layout = inflater.inflate(R.layout.view_toast, (ViewGroup) context.findViewById(R.id.toast_layout_root));

        Drawable background = setToastBgColor(color, context);
        // setBackground exists only from API 16 (Jelly Bean); older devices fall back to the
        // deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            layout.setBackground(background);
        } else {
            layout.setBackgroundDrawable(background);
        }

        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(message);
        text.setGravity(Gravity.CENTER_VERTICAL);

        // The toast is built on the application context while the layout is inflated through the
        // activity.
        Toast toast = new Toast(context.getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Shows a long toast near the top-right corner; type picks both the background color and the
     * icon, and an unknown code falls back to the warning style.
     */
    public static void showTopToast(Activity context, String message, int type) {
        LayoutInflater inflater = context.getLayoutInflater();

        View layout = inflater.inflate(R.layout.view_toast, (ViewGroup) context.findViewById(R.id.toast_layout_root));

        Drawable background = setToastBgColor(context.getResources().getColor(bgColorByType(type)), context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            layout.setBackground(background);
        } else {
            layout.setBackgroundDrawable(background);
        }

        TextView text = (TextView) layout.findViewById(R.id.text);
        IconTextView txtIcon = (IconTextView) layout.findViewById(R.id.txtIcon);

        txtIcon.setText(iconByType(context, type));
        text.setText(message);
        text.setGravity(Gravity.CENTER_VERTICAL);

        Toast toast = new Toast(context.getApplicationContext());
        // The offsets move the toast 50 pixels in from the top-right corner.
        toast.setGravity(Gravity.TOP | Gravity.RIGHT, 50, 50);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Same as showTopToast, but a tap on the toast cancels it early; the toast is created first so
     * the click listener can refer to it.
     */
    public static void showLongTopToast(Activity context, String message, int type) {
        LayoutInflater inflater = context.getLayoutInflater();

        final Toast toast = new Toast(context.getApplicationContext());
        View layout = inflater.inflate(R.layout.view_toast, (ViewGroup) context.findViewById(R.id.toast_layout_root));

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast.cancel();
            }
        });

        Drawable background = setToastBgColor(context.getResources().getColor(bgColorByType(type)), context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            layout.setBackground(background);
        } else {
            layout.setBackgroundDrawable(background);
        }

        TextView text = (TextView) layout.findViewById(R.id.text);
        IconTextView txtIcon = (IconTextView) layout.findViewById(R.id.txtIcon);

        txtIcon.setText(iconByType(context, type));
        text.setText(message);
        text.setGravity(Gravity.CENTER_VERTICAL);

        toast.setGravity(Gravity.TOP | Gravity.RIGHT, 50, 50);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);

        toast.show();
    }

    /**
     * Shows a top toast that ends after time milliseconds or when tapped, whichever comes first,
     * and returns it so the caller can also cancel it; a toast cannot outlast LENGTH_LONG, so the
     * timer can only cut the display short.
     */
    public static Toast showCustomTopToast(Activity context, String message, int type, long time) {
        LayoutInflater inflater = context.getLayoutInflater();

        mToast = new Toast(context.getApplicationContext());

        View layout = inflater.inflate(R.layout.view_toast, (ViewGroup) context.findViewById(R.id.toast_layout_root));

        // The listener reads the static mToast field when tapped, so if another custom toast was
        // built in the meantime, the tap cancels that newer toast.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mToast.cancel();
            }
        });

        Drawable background = setToastBgColor(context.getResources().getColor(bgColorByType(type)), context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            layout.setBackground(background);
        } else {
            layout.setBackgroundDrawable(background);
        }

        TextView text = (TextView) layout.findViewById(R.id.text);
        IconTextView txtIcon = (IconTextView) layout.findViewById(R.id.txtIcon);

        txtIcon.setText(iconByType(context, type));
        text.setText(message);
        text.setGravity(Gravity.CENTER_VERTICAL);

        mToast.setGravity(Gravity.TOP | Gravity.RIGHT, 50, 50);
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.setView(layout);

        // Only onFinish matters; for example, time = 2000 fires it after two seconds, and the 1000
        // ms ticks do nothing.
        CountDownTimer toastCountDown = new CountDownTimer(time, 1000 /*Tick duration*/) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // The toast is cancelled only if its view is still on screen, so a toast already
                // closed by a tap or by timeout is not cancelled again.
                if (mToast.getView().isShown()) {
                    mToast.cancel();
                }
            }
        };

        // The toast is shown first and the countdown started right after, so the time is measured
        // from when the toast is shown.
        mToast.show();
        toastCountDown.start();
        return mToast;
    }

    /**
     * Shows a snackbar with a CERRAR action that closes it; its text color comes from the
     * application context, not from rootView.
     */
    public static void showSnackbarWithTime(View rootView, String szMsg, final int time){
        Context context_ = appInstance.getApplicationContext();
        final int ACTION_TAKES = 10;
        // LENGTH_INDEFINITE is only the starting value; the setDuration(time) call below replaces
        // it, so the caller's time decides how long the snackbar stays.
        final Snackbar snackbar = Snackbar.make(rootView, szMsg, Snackbar.LENGTH_INDEFINITE);
        View sbView = snackbar.getView();

        snackbar.setAction("CERRAR", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        }).setActionTextColor(context_.getResources().getColor(R.color.orange))
                .setDuration(time)
                .setMaxInlineActionWidth(1)
                .show();
        // The message view is looked up after show() and allowed up to ACTION_TAKES (10) lines, so
        // longer messages wrap instead of being cut at the default limit.
        TextView mainTextView = (TextView) sbView.findViewById(R.id.snackbar_text);
        mainTextView.setMaxLines(ACTION_TAKES);
    }

    /**
     * Maps a type code to an icon string: 0 info circle, 1 warning, 2 success, 3 error; any other
     * value, for example 7, gives the warning icon.
     */
    private static String iconByType(Context context, int type) {
        switch (type) {
            case 0:
                return context.getString(R.string.icon_circle);

            case 1:
                return context.getString(R.string.icon_warning);

            case 3:
                return context.getString(R.string.icon_error);

            case 2:
                return context.getString(R.string.icon_success);

            default:
                return context.getString(R.string.icon_warning);
        }
    }

    /**
     * Returns a color resource id, not a color, using the same codes as iconByType; callers
     * resolve it with getColor.
     */
    private static int bgColorByType(int type) {
        switch (type) {
            case 0:
                return R.color.toast_alert_info;

            case 1:
                return R.color.toast_alert_warning;

            case 3:
                return R.color.toast_alert_error;

            case 2:
                return R.color.toast_alert_success;

            default:
                return R.color.toast_alert_warning;
        }
    }

    /**
     * Puts the message in a selectable TextView inside a cancelable dialog, so the user can select
     * and copy the text.
     */
    public static void showMessageSelectable(Activity context, String szMessage){
        TextView tv = new TextView(context);
        tv.setText(szMessage);
        tv.setTextIsSelectable(true);

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setView(tv);
        alert.setTitle("Selectable text");
        alert.setCancelable(true).show();
    }

    /**
     * Returns a full-screen popup that is not yet shown; a tap anywhere on presentLayout dismisses
     * it.
     */
    public static PopupWindow createPopup(View presentLayout) {
        final PopupWindow mPopupWindow = new PopupWindow(presentLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        presentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        return mPopupWindow;
    }

    public static PopupWindow createPopupNotClickeable(View presentLayout) {
        final PopupWindow mPopupWindow = new PopupWindow(presentLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // The empty listener makes the layout clickable, so taps on it are taken in and do
        // nothing, and the popup stays open until the code closes it.
        presentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return mPopupWindow;
    }

    /**
     * Shows a tappable list; the listener receives a temporary View whose id is the index of the
     * chosen item.
     */
    public static void showListDialog(Context ctx, String title, String[] items, final View.OnClickListener listener) {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(ctx);

        alert.setTitle(title);
        alert.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                View emulatedView = new View(ctx);
                // Carries the index through View.getId(); for example, tapping the third item
                // gives id 2.
                emulatedView.setId(which);
                listener.onClick(emulatedView);
                dialog.dismiss();
            }
        });

        alert.setCancelable(true);
        alert.show();
    }

    /**
     * Pide un valor y lo escribe en originEdt precedido por name.
     */
    public static void showInputDialog(Activity context, final String name, final EditText originEdt, String labelText) {
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.popup_input_dialog, null);

        android.app.AlertDialog.Builder alertBuilder = new android.app.AlertDialog.Builder(context);

        alertBuilder.setView(promptsView);

        final TextView txtTitle = (TextView) promptsView.findViewById(R.id.txtTitle);
        final EditText edtValue = (EditText) promptsView.findViewById(R.id.edtValue);
        txtTitle.setText(labelText);

        alertBuilder
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Writes name, a colon and the trimmed input into originEdt; name "Ref"
                        // with input " 12 " gives "Ref: 12", and an empty input gives "Ref: ".
                        originEdt.setText(name + ": " + edtValue.getText().toString().trim());
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel closes the dialog without touching originEdt; the dialog is not
                        // cancelable, so these two buttons are the only way to close it.
                        dialog.cancel();
                    }
                });

        // create alert dialog
        android.app.AlertDialog alertDialog = alertBuilder.create();

        // show it
        alertDialog.show();
    }
}
