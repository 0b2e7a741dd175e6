/*
 * Drives the app end to end under Robolectric against a stub server: each test logs in (mostly
 * through Screens.home, which waits until the dashboard's loading frame is no longer visible),
 * then clicks, types or delivers results as a user or another app would. It then checks views,
 * stored preferences, toasts, dialogs and started intents. Robolectric runs the main looper only
 * when asked, so the private helper running advances its clock 50 ms on each check made by
 * AppRun.waitFor. The dialog helper finds the newest showing dialog of a type shown after a given
 * one, which tells a reopened popup from the one it replaced. Tests that switch the database to
 * DEV put the live one back in a finally block, so a failed assertion does not leave DEV stored.
 */
package com.norlezo.ventas;

import static com.norlezo.ventas.Screens.message;
import static com.norlezo.ventas.Screens.count;
import static com.norlezo.ventas.Screens.drawer;
import static com.norlezo.ventas.Screens.home;
import static com.norlezo.ventas.Screens.pull;
import static com.norlezo.ventas.Screens.row;
import static com.norlezo.ventas.Screens.rowTexts;
import static com.norlezo.ventas.Screens.text;
import static com.norlezo.ventas.Screens.texts;
import static com.norlezo.ventas.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.norlezo.ventas.activities.CajaActivity;
import com.norlezo.ventas.activities.ChequeRechazadoActivity;
import com.norlezo.ventas.activities.FullScreenPDFFromMemoryActivity;
import com.norlezo.ventas.activities.LoginActivity;
import com.norlezo.ventas.activities.MainActivity;
import com.norlezo.ventas.activities.PagosActivity;
import com.norlezo.ventas.activities.PagosPendientesOrdersActivity;
import com.norlezo.ventas.activities.PaymentWithoutInvoiceActivity;
import com.norlezo.ventas.activities.PedidoAltaActivity;
import com.norlezo.ventas.activities.PedidoDetalleActivity;
import com.norlezo.ventas.activities.PedidosActivity;
import com.norlezo.ventas.activities.ProfileActivity;
import com.norlezo.ventas.activities.ReciboDetalleActivity;
import com.norlezo.ventas.activities.RecibosActivity;
import com.norlezo.ventas.activities.RiesgoCrediticioActivity;
import com.norlezo.ventas.activities.ScannerActivity;
import com.norlezo.ventas.activities.SplashActivity;
import com.norlezo.ventas.activities.StockActivity;
import com.norlezo.ventas.api.Service;
import com.norlezo.ventas.helper.StorageHelper;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.services.CheckNotificationService;
import com.norlezo.ventas.view.PopUpServerSelect;
import com.norlezo.ventas.view.PopupMessageDetail;
import com.norlezo.ventas.view.PopupMessages;
import com.norlezo.ventas.view.PopupNewMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The session, the home screen, messages and notifications, and the viewers. */
@RunWith(RobolectricTestRunner.class)
public class SessionHomeMessagesTest {

    // ---- Session ----

    @Test
    public void qrCodeLogsInWithItsUserAndDatabase() throws Exception {
        LoginActivity login = AppRun.toLogin();
        // The login screen points API_SERVER at the code's own host: back at the stub server before the QR's request.
        AppRun.prepare();
        // The QR button only starts the scanner; the scanned text reaches the login screen as that
        // screen's activity result, which the test delivers by hand below.
        login.findViewById(R.id.btnLoginQR).performClick();
        Intent scan = shadowOf(login).getNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());

        // "user-database-password-server"; a server name outside the three choices keeps API_SERVER.
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, scan).setup().get();
        // handleResult sets the scanner's result code and intent from the scanned text, which
        // receiveResult then hands to the login screen; the raw bytes and result points are left
        // null.
        scanner.handleResult(new Result("mperez-DEV-mperez123-local", null, null, BarcodeFormat.QR_CODE));
        // The QR login stores DEV as the database, so the live one is put back whatever the
        // assertions do.
        try {
            shadowOf(login).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
            MainActivity main = AppRun.next(login, MainActivity.class);
            // The user name comes from the first part of the code and the stored database from the
            // second.
            assertEquals("mperez", UserController.getInstance().getUser().usuario);
            assertEquals("DEV", StorageHelper.getInstance().getPreferences("LAST_DATABASE"));
            Toolbar toolbar = main.findViewById(R.id.toolbar);
            // A DEV session is told apart by a red toolbar, read through its ColorDrawable
            // background.
            assertEquals(main.getResources().getColor(R.color.red), ((ColorDrawable) toolbar.getBackground()).getColor());
        } finally {
            StorageHelper.getInstance().putPreferences("database", Service.DATABASE_LIVE);
        }
    }

    @Test
    public void qrCodeWithMissingPartsIsRefused() throws Exception {
        LoginActivity login = AppRun.toLogin();
        login.findViewById(R.id.btnLoginQR).performClick();
        Intent scan = shadowOf(login).getNextStartedActivity();

        // Two parts are refused with the general QR failure message.
        shadowOf(login).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qrcode", "mperez-LIVE"));
        assertEquals(login.getString(R.string.login_qr_failed), message(ShadowAlertDialog.getLatestAlertDialog()));
        // Three parts, still one short of the four-part format, get the format message instead.
        shadowOf(login).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qrcode", "mperez-LIVE-mperez123"));
        assertEquals(login.getString(R.string.qr_login_invalid_format), message(ShadowAlertDialog.getLatestAlertDialog()));
        // Neither refused code starts another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void serverAndDatabaseChoiceIsStored() throws Exception {
        LoginActivity login = AppRun.toLogin();
        login.findViewById(R.id.linearServerSwitch).performClick();
        // The server switch opens PopUpServerSelect as a dialog, the latest one shown.
        PopUpServerSelect popup = (PopUpServerSelect) ShadowDialog.getLatestDialog();
        // Choosing Google stores that server's URL under API_SERVER, shows its name on the login
        // screen and closes the popup.
        popup.findViewById(R.id.serverGoogle).performClick();
        assertEquals(Service.WS_API_GOOGLE, StorageHelper.getInstance().getPreferences("API_SERVER"));
        assertEquals("Google", ((TextView) login.findViewById(R.id.txtServerSelected)).getText().toString());
        assertFalse(popup.isShowing());

        ((CompoundButton) login.findViewById(R.id.swtDatabase)).setChecked(true);
        try {
            // Turning the database switch on stores DEV and also points API_SERVER at the Amazon
            // server, replacing the Google choice made above.
            assertEquals("DEV", StorageHelper.getInstance().getPreferences("database"));
            assertEquals(Service.WS_API_AMAZON, StorageHelper.getInstance().getPreferences("API_SERVER"));

            // Log in on the chosen database, at the stub server.
            AppRun.typeAndLogin(login, "admin", "admin123");
            MainActivity main = AppRun.next(login, MainActivity.class);
            // After the login the chosen database is kept as LAST_DATABASE, and the DEV toolbar
            // turns red as with the QR login.
            assertEquals("DEV", StorageHelper.getInstance().getPreferences("LAST_DATABASE"));
            Toolbar toolbar = main.findViewById(R.id.toolbar);
            assertEquals(main.getResources().getColor(R.color.red), ((ColorDrawable) toolbar.getBackground()).getColor());
        } finally {
            StorageHelper.getInstance().putPreferences("database", Service.DATABASE_LIVE);
        }
    }

    /** A request that reaches no server offers the retry, which then gets through: credit risks, payments, and the user's permissions after a login. */
    @Test
    public void failedRequestsOfferTheRetry() throws Exception {
        MainActivity main = home();
        // Each unreachable call makes the next request fail, so every screen below is reached only
        // through the retry.
        AppRun.unreachable();
        drawer(main, R.id.nav_credit_risks);
        retriedInto(RiesgoCrediticioActivity.class);
        AppRun.unreachable();
        drawer(main, R.id.nav_payments);
        retriedInto(PagosActivity.class);
        // the login screen, its user logged in, asks for the user's permissions
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppRun.unreachable();
        // getUserPermission is called directly on a login screen built without typing, so only the
        // permission request is tested.
        login.getUserPermission();
        retriedInto(MainActivity.class);
    }

    /** Points the app at the server again and presses retry on each connection-error dialog shown, until the app starts this screen (left unbuilt, so that it sends nothing). */
    private static void retriedInto(Class<?> screen) {
        // Made reachable first, so the retry pressed below gets through instead of failing again.
        AppRun.reachable();
        AppRun.waitFor(screen.getSimpleName() + " to be started", () -> {
            // Every shown dialog is looked at on each check, since each failed request can show
            // its own; only those still showing with the connection-error message get their
            // positive button pressed.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof androidx.appcompat.app.AlertDialog && d.isShowing()
                        && ((TextView) d.findViewById(android.R.id.message)).getText().toString().equals(d.getContext().getString(R.string.error_conexion))) {
                    ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                }
            }
            // getNextStartedActivity takes one intent off the application's queue per check, so
            // earlier starts of other screens are used up and the loop keeps checking until the
            // wanted screen turns up.
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return i != null && i.getComponent().getClassName().equals(screen.getName());
        });
    }

    @Test
    public void profileShowsUserAndServer() throws Exception {
        MainActivity main = home();
        ProfileActivity profile = drawer(main, R.id.nav_profile, ProfileActivity.class);
        // Compared in capitals, so the case the screen uses does not matter.
        assertEquals("LAURA GÓMEZ", text(profile, R.id.txtNombre).toUpperCase());
        assertTrue(text(profile, R.id.txtEmail).contains("@"));
        assertEquals("stub-ventas", text(profile, R.id.txtHostNameValue));
        // The version info holds 530, the app's own version, which the update test also reads as
        // APP_CURRENT_VERSION.
        assertTrue(text(profile, R.id.txtVersionInfo).contains("530"));
    }

    @Test
    public void closeSessionClearsUserAndOpensLogin() throws Exception {
        MainActivity main = home();
        drawer(main, R.id.nav_close_session);
        // Closing the session starts the login screen through the application's queue of started
        // activities.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(UserController.getInstance().isUserLogged());
        // The stored user is left as an empty string.
        assertEquals("", StorageHelper.getInstance().getPreferences("user"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void newerVersionOpensTheUpdaterApp() throws Exception {
        // A server of its own, from the default seed with a newer latest version.
        AppRun.prepare();
        // A copy of the bundled seed with app_latest raised from 530 to 540, so the app finds
        // itself one version behind.
        Path seed = Files.createTempFile("seed", ".json");
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/seed.json")) {
            Files.writeString(seed, new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\"app_latest\": \"530\"", "\"app_latest\": \"540\""));
        }
        StubServer server = StubServer.start(0, seed);
        // The app is pointed at this server, after AppRun.prepare set up the shared one.
        StorageHelper.getInstance().putPreferences("API_SERVER", server.getUrl());
        try {
            // Updater not installed: a toast says so.
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The splash offers the update in a dialog; first is kept so that the second splash's
            // dialog can be found after it.
            androidx.appcompat.app.AlertDialog first = dialog(androidx.appcompat.app.AlertDialog.class, null);
            first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // With nothing resolving the updater's launcher, accepting only shows the
            // not-installed toast.
            assertEquals(splash.getString(R.string.updater_not_installed), ShadowToast.getTextOfLatestToast());

            // Installed: it is launched with this app's name and versions.
            installUpdater();
            SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Passing first skips the first splash's dialog, which may still be showing, and takes
            // the newer one.
            dialog(androidx.appcompat.app.AlertDialog.class, first).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent update = shadowOf(again).getNextStartedActivity();
            assertEquals("com.norlezo.updater", update.getComponent().getPackageName());
            assertEquals("AV", update.getStringExtra("APP_NAME"));
            assertEquals("530", update.getStringExtra("APP_CURRENT_VERSION"));
            // The updater receives the app's name AV, the running version 530 and the seed's 540.
            assertEquals("540", update.getStringExtra("APP_NEW_VERSION"));
            // The splash finishes after handing over to the updater.
            assertTrue(again.isFinishing());
        } finally {
            // The test's own server is stopped even when an assertion fails.
            server.stop();
        }
    }

    // ---- Home ----

    @Test
    public void dashboardShowsServerFiguresAndPullToRefreshReloadsThem() throws Exception {
        MainActivity main = home();
        // The dollar price is shown with a dot for thousands and a comma for decimals.
        assertEquals("$1.085,50", text(main, R.id.txtDollarPrize));
        LinearLayout pending = main.findViewById(R.id.linear_pp);
        // The pending-payments box holds between one and five client rows.
        assertTrue(pending.getChildCount() > 0 && pending.getChildCount() <= 5);

        // An order unconfirmed on its screen joins the orders to confirm when the dashboard reloads.
        String toConfirm = String.valueOf(Integer.parseInt(text(main, R.id.txtOrdersToConfirm)) + 1);
        ((EditText) main.findViewById(R.id.edtSearchOrder)).setText("100263");
        // Setting the number is enough to open the order: no search button is pressed.
        PedidoDetalleActivity detail = AppRun.next(main, PedidoDetalleActivity.class);
        // The order starts out confirmed; running lets its load finish first.
        running("the order", () -> detail.mPedido != null && detail.mPedido.getConfirmado() == 1);
        // The big check icon asks whether to unconfirm, and the positive button of that dialog
        // does it.
        detail.findViewById(R.id.imgCheckIndicatorBig).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        running("unconfirmed", () -> detail.mPedido.getConfirmado() == 0);

        // pull calls the swipe layout's refresh listener directly, as a finished pull would.
        pull(main.findViewById(R.id.swipe_refresh_layout));
        // Also waits for the loading dialog to close; with, say, 4 orders to confirm before, the
        // reload must show 5.
        running("new figures", () -> text(main, R.id.txtOrdersToConfirm).equals(toConfirm) && !main.mLoading.isShowing());
    }

    @Test
    public void orderNumberOpensTheOrderAndAnUnknownOneIsToldSo() throws Exception {
        MainActivity main = home();
        EditText search = main.findViewById(R.id.edtSearchOrder);
        search.setText("100274");
        PedidoDetalleActivity detail = AppRun.next(main, PedidoDetalleActivity.class);
        // The detail screen receives the whole Pedido parcel under KEY_PEDIDO_ID, with the typed
        // number as its id.
        assertEquals(100274, ((Pedido) detail.getIntent().getParcelableExtra("KEY_PEDIDO_ID")).getId());

        search.setText("999999");
        // An unknown number is answered by a toast after the lookup, so the text is polled until
        // it matches.
        AppRun.waitFor("not found toast", () -> main.getString(R.string.not_exist_order).equals(toast()));
        // That failed lookup starts no screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void dashboardShortcutsOpenTheirScreens() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.btnNewOrder).performClick();
        AppRun.next(main, PedidoAltaActivity.class);

        main.findViewById(R.id.rowOrdersToConfirm).performClick();
        PedidosActivity toConfirm = AppRun.next(main, PedidosActivity.class);
        // The row hands the Sin Confirmar state to the orders list, which then shows only those
        // orders.
        assertEquals("Sin Confirmar", toConfirm.getIntent().getStringExtra("KEY_ESTADO"));
        RecyclerView orders = toConfirm.findViewById(R.id.recyclerPedidos);
        running("orders to confirm", () -> count(orders) > 0);
        // The dashboard's figure equals the number of rows the filtered list shows.
        assertEquals(text(main, R.id.txtOrdersToConfirm), String.valueOf(count(orders)));

        main.findViewById(R.id.txtStock).performClick();
        AppRun.next(main, StockActivity.class);

        // Opened without its list (the screen loads it; its rows show bank logos from a fixed outside host).
        main.findViewById(R.id.rowRejectedChecks).performClick();
        Intent rejected = shadowOf(main).getNextStartedActivity();
        assertEquals(ChequeRechazadoActivity.class.getName(), rejected.getComponent().getClassName());
        // Extras are null: the rejected-checks screen is started with nothing attached.
        assertNull(rejected.getExtras());

        // The first client row of the pending-payments box; its tag holds the client key the
        // orders screen receives.
        View client = ((LinearLayout) main.findViewById(R.id.linear_pp)).getChildAt(0).findViewById(R.id.relativeContent);
        client.performClick();
        PagosPendientesOrdersActivity clientOrders = AppRun.next(main, PagosPendientesOrdersActivity.class);
        assertEquals(client.getTag(), clientOrders.getIntent().getStringExtra("KEY_CLIENTE"));
    }

    @Test
    public void sharedPdfReturnsToTheExpenseThatStartedTheScan() throws Exception {
        MainActivity main = home();
        CajaActivity cash = drawer(main, R.id.nav_cash, CajaActivity.class);
        cash.findViewById(R.id.iconWithoutInvoice).performClick();
        PaymentWithoutInvoiceActivity expense = AppRun.next(cash, PaymentWithoutInvoiceActivity.class);
        ((EditText) expense.findViewById(R.id.razonSocialValue)).setText("Ferretería Sur");
        // With no scanning app installed, the upload button only shows a toast; idle runs what the
        // click posted.
        expense.findViewById(R.id.btnUploadCs).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expense.getString(R.string.cam_scanner_not_installed), ShadowToast.getTextOfLatestToast());

        // The scanning app shares its PDF back to the launcher screen.
        File pdf = File.createTempFile("scan", ".pdf");
        // A small file that starts with the PDF header, enough to stand as the scanned document.
        Files.write(pdf.toPath(), "%PDF-1.4 scan".getBytes());
        Intent share = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdf));
        // The share lands on MainActivity built from an ACTION_SEND intent carrying the PDF as its
        // stream, as the system would deliver it.
        MainActivity shared = Robolectric.buildActivity(MainActivity.class, share).setup().get();
        PaymentWithoutInvoiceActivity back = AppRun.next(shared, PaymentWithoutInvoiceActivity.class);
        // The forwarded intent carries KEY_AUTO_NEW_PURCHASE_NO with its own name as the value.
        assertEquals("KEY_AUTO_NEW_PURCHASE_NO", back.getIntent().getStringExtra("KEY_AUTO_NEW_PURCHASE_NO"));
        // The company name typed before the scan is restored on the reopened expense form,
        // compared in capitals.
        assertEquals("FERRETERÍA SUR", ((EditText) back.findViewById(R.id.razonSocialValue)).getText().toString().toUpperCase());
        // The shared PDF is shown on the form.
        assertEquals(View.VISIBLE, back.findViewById(R.id.pdfViewer).getVisibility());

        // The same share delivered again within 5 seconds opens nothing.
        MainActivity twice = Robolectric.buildActivity(MainActivity.class, share).setup().get();
        assertNull(shadowOf(twice).getNextStartedActivity());
    }

    // ---- Messages and notifications ----

    @Test
    public void notificationsAreListedReadOneByOneAndAllAtOnce() throws Exception {
        // This user's seed data holds three notifications, two of them unread, as the badge shows.
        MainActivity main = home("mperez", "mperez123");
        drawer(main, R.id.nav_notifications);
        PopupMessages list = dialog(PopupMessages.class, null);
        RecyclerView rv = list.findViewById(R.id.recyclerNotifications);
        assertEquals(3, count(rv));
        assertEquals("Mostrando 3 de 3 Notificaciones", ((TextView) list.findViewById(R.id.txtTotalInfo)).getText().toString());
        assertEquals("2", badge(main, R.id.notif_count));

        // Opening one notification marks it read on the server, so the badge drops from 2 to 1.
        row(rv, "Cheque por vencer").findViewById(R.id.relative_notification).performClick();
        PopupMessageDetail detail = dialog(PopupMessageDetail.class, null);
        assertTrue(texts(detail.getWindow().getDecorView()).contains("vence en 10 días"));
        running("read on the server", () -> "1".equals(badge(main, R.id.notif_count)));

        // The filter icon opens a popup menu; its listener is called directly with item 0, which
        // marks all as read.
        list.findViewById(R.id.imgFilter).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        // Only one was still unread, so the toast counts one.
        running("all read", () -> "1 notificaciones marcadas como leídas.".equals(toast()));
        running("badge cleared", () -> "0".equals(badge(main, R.id.notif_count)));
    }

    @Test
    public void oldReadNotificationsAreDeleted() throws Exception {
        // Admin has a single unread notification, which opens straight into its detail.
        MainActivity main = home();
        // The only unread notification opens at once and is marked read.
        drawer(main, R.id.nav_notifications);
        PopupMessageDetail detail = dialog(PopupMessageDetail.class, null);
        assertTrue(texts(detail.getWindow().getDecorView()).contains("Pedidos sin confirmar"));
        detail.dismiss();

        // With nothing unread now, the same drawer item shows the whole list of three.
        drawer(main, R.id.nav_notifications);
        PopupMessages list = dialog(PopupMessages.class, null);
        assertEquals(3, count(list.findViewById(R.id.recyclerNotifications)));
        list.findViewById(R.id.imgFilter).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Menu item 1 deletes old read notifications; one of the three qualifies.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        running("deleted", () -> "Se eliminaron 1 notificaciones.".equals(toast()));
        // The list comes back as a new dialog, found after the old one; three less the one deleted
        // leaves two.
        PopupMessages reloaded = dialog(PopupMessages.class, list);
        assertEquals(2, count(reloaded.findViewById(R.id.recyclerNotifications)));

        reloaded.findViewById(R.id.imgFilter).performClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        // Run again, nothing is left to delete, and the toast says so.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        running("nothing deleted", () -> "No se eliminaron notificaciones".equals(toast()));
    }

    @Test
    public void notificationServiceUpdatesTheOpenScreensCount() throws Exception {
        MainActivity main = home();
        // Reaching the home screen starts CheckNotificationService; its intent is kept to run the
        // service by hand later.
        Intent check = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CheckNotificationService.class.getName(), check.getComponent().getClassName());
        // every open screen's own check (5 s after it opened) has run and been answered
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The wall-clock sleep gives the checks' replies time to arrive, and idle then runs what
        // they posted to the main looper.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        String more = String.valueOf(Integer.parseInt(badge(main, R.id.notif_count)) + 1);
        String messages = badge(main, R.id.message_count);
        // Expected counts are one above the present ones; an empty message badge counts as 0, so
        // it must become 1.
        String moreMessages = String.valueOf((messages.isEmpty() ? 0 : Integer.parseInt(messages)) + 1);

        // jsosa writes to admin from her own session: a new unread message and notification on the server
        String base = AppRun.prepare().getUrl();
        String hash;
        // The stub's login answers JSON whose password_hash is then sent as the hash of the
        // message request.
        try (InputStream in = new URL(base + "login/?usuario=jsosa&password=jsosa123").openStream()) {
            hash = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("password_hash").getAsString();
        }
        // Opening and closing the stream is enough to send the request; its answer is not read.
        new URL(base + "mensaje_enviar?usuario=jsosa&hash=" + hash + "&para=admin&titulo=Caja&texto=Cerrar").openStream().close();

        // The service is built from the intent the app started and given one start command, which
        // fetches the new counts.
        Robolectric.buildService(CheckNotificationService.class, check).create().startCommand(0, 1);
        // Both badges must reach their new counts together.
        running("the new counts", () -> more.equals(badge(main, R.id.notif_count)) && moreMessages.equals(badge(main, R.id.message_count)));
    }

    @Test
    public void inboxOutboxAndAllMessages() throws Exception {
        MainActivity main = home("mperez", "mperez123");
        drawer(main, R.id.nav_messages);
        PopupMessages inbox = dialog(PopupMessages.class, null);
        RecyclerView rv = inbox.findViewById(R.id.recyclerNotifications);
        // This user's inbox holds two messages.
        assertEquals(2, count(rv));
        row(rv, "Pedido 100274").findViewById(R.id.relative_notification).performClick();
        PopupMessageDetail detail = dialog(PopupMessageDetail.class, null);
        assertTrue(texts(detail.getWindow().getDecorView()).contains("Falta blackout"));
        detail.dismiss();

        // The outbox tab reloads the list as a new PopupMessages, looked up after the inbox.
        inbox.findViewById(R.id.txtOutbox).performClick();
        PopupMessages outbox = dialog(PopupMessages.class, inbox);
        assertEquals(1, count(outbox.findViewById(R.id.recyclerNotifications)));
        assertTrue(rowTexts(outbox.findViewById(R.id.recyclerNotifications)).contains("Re: Rendición de caja"));
        // The summary line says Notificaciones for messages too.
        assertEquals("Mostrando 1 de 1 Notificaciones", ((TextView) outbox.findViewById(R.id.txtTotalInfo)).getText().toString());

        outbox.findViewById(R.id.txtAll).performClick();
        PopupMessages all = dialog(PopupMessages.class, outbox);
        // All shows inbox and outbox together: 2 + 1 = 3.
        assertEquals(3, count(all.findViewById(R.id.recyclerNotifications)));
    }

    @Test
    public void messageIsSentToAnotherUser() throws Exception {
        MainActivity main = home("jsosa", "jsosa123");
        drawer(main, R.id.nav_messages);
        PopupMessages inbox = dialog(PopupMessages.class, null);
        inbox.findViewById(R.id.txtNewMessage).performClick();
        PopupNewMessage compose = dialog(PopupNewMessage.class, null);

        // Sending with no recipient sets an error on the recipient's input layout.
        compose.findViewById(R.id.btnSend).performClick();
        assertEquals(main.getString(R.string.empty_message_to), ((TextInputLayout) compose.findViewById(R.id.messageToLayout)).getError().toString());

        AutoCompleteTextView to = compose.findViewById(R.id.edtMessageTo);
        to.setText("RAMÓN ORTIZ");
        // The suggestion listener is called directly for position 0, as if the first suggestion
        // for the typed name were tapped.
        to.getOnItemClickListener().onItemClick(null, null, 0, 0);
        ((EditText) compose.findViewById(R.id.edtSubject)).setText("Muestrario");
        ((EditText) compose.findViewById(R.id.edtBody)).setText("Necesito el muestrario de telas para el lunes.");
        // a name typed over the picked one, and not picked itself, is not the recipient
        to.setText("MARTÍN PÉREZ");
        compose.findViewById(R.id.btnSend).performClick();
        // That send is refused: the compose popup stays open.
        assertTrue(compose.isShowing());
        // Typing the picked name back lets the send through.
        to.setText("RAMÓN ORTIZ");
        compose.findViewById(R.id.btnSend).performClick();
        running("sent", () -> main.getString(R.string.send_message_ok).equals(toast()));

        // After sending, the message list shows again as a new dialog after the inbox.
        PopupMessages reopened = dialog(PopupMessages.class, inbox);
        reopened.findViewById(R.id.txtOutbox).performClick();
        PopupMessages outbox = dialog(PopupMessages.class, reopened);
        // The outbox row found by its subject also names the recipient.
        assertTrue(texts(row(outbox.findViewById(R.id.recyclerNotifications), "Muestrario")).toUpperCase().contains("RAMÓN ORTIZ"));
    }

    // ---- Viewers ----

    @Test
    public void receiptPdfOpensFullScreenAndIsShared() throws Exception {
        MainActivity main = home();
        RecibosActivity receipts = drawer(main, R.id.nav_receipt, RecibosActivity.class);
        RecyclerView rv = receipts.findViewById(R.id.recyclerRecibos);
        running("receipts", () -> count(rv) > 0);
        // The first receipt's card opens its detail screen.
        rv.getChildAt(0).findViewById(R.id.cardReceipt).performClick();
        ReciboDetalleActivity detail = AppRun.next(receipts, ReciboDetalleActivity.class);
        // The fullscreen button appears only once the receipt's PDF has loaded.
        running("receipt pdf", () -> detail.findViewById(R.id.fabFullscreen).getVisibility() == View.VISIBLE);

        detail.findViewById(R.id.fabFullscreen).performClick();
        FullScreenPDFFromMemoryActivity viewer = AppRun.next(detail, FullScreenPDFFromMemoryActivity.class);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.pdfViewer).getVisibility());
        // The viewer shows the PDF with its loader already gone.
        assertEquals(View.GONE, viewer.findViewById(R.id.progressLoader).getVisibility());

        viewer.findViewById(R.id.imgShare).performClick();
        // The share button starts a chooser; the intent to share travels inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        // The shared stream is a file URI that points at a non-empty file.
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    // ---- helpers ----

    /** Waits like AppRun.waitFor while the clock runs, for what the app shows or hides after a delay. */
    private static void running(String what, BooleanSupplier condition) {
        AppRun.waitFor(what, () -> {
            // Each check moves the paused main looper's clock 50 ms on, so posted and delayed
            // tasks get to run between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** The newest showing dialog of the type, shown after the given one (null: any). */
    private static <T extends Dialog> T dialog(Class<T> type, Dialog after) {
        // A one-slot array lets the lambda hand the dialog it found back out.
        Object[] found = new Object[1];
        running(type.getSimpleName(), () -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // lastIndexOf is -1 when after is null or was never shown, so every dialog is scanned;
            // with shown dialogs A, B, C and after B it is 1, so only C is looked at.
            for (int k = shown.size() - 1; k > shown.lastIndexOf(after); k--) {
                if (type.isInstance(shown.get(k)) && shown.get(k).isShowing()) {
                    found[0] = shown.get(k);
                    return true;
                }
            }
            return false;
        });
        // Still null if nothing matched, but then waitFor has already failed the test.
        return type.cast(found[0]);
    }

    private static String badge(MainActivity main, int id) {
        // The counts are read from the drawer's first header view.
        return ((TextView) ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id)).getText().toString();
    }


    /**
     * Registers a launcher activity for the updater package with Robolectric's package manager, so
     * a launcher lookup for that package finds it as if installed.
     */
    private static void installUpdater() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.norlezo.updater";
        info.activityInfo.name = "com.norlezo.updater.MainActivity";
        // The resolve info is tied to exactly this intent: main action, launcher category and the
        // updater's package.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.norlezo.updater");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, info);
    }
}
