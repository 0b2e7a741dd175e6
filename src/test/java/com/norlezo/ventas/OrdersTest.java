/*
 * Exercises the order screens under Robolectric, starting each time from AppRun.login and reaching
 * screens through the drawer's orders entry, a row tap, a menu item or the MainActivity redirect.
 * Robolectric only records the activities a screen starts, so a test takes the intent with started
 * and builds the target screen from it, or asks AppRun.next for the next screen of a class. For
 * screens that return a result, the finished screen's result intent is passed to the caller with
 * receiveResult before the caller is checked. Popups are found among the dialogs that ShadowDialog
 * has recorded as shown. Rows are read only after their RecyclerView has been measured and laid
 * out by hand.
 */
package com.norlezo.ventas;

import static com.norlezo.ventas.Screens.downloaded;
import static com.norlezo.ventas.Screens.select;
import static com.norlezo.ventas.Screens.tap;
import static com.norlezo.ventas.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.norlezo.ventas.activities.EntregasActivity;
import com.norlezo.ventas.activities.FilterActivity;
import com.norlezo.ventas.activities.FullScreenPDFFromMemoryActivity;
import com.norlezo.ventas.activities.InvoiceActivity;
import com.norlezo.ventas.activities.MainActivity;
import com.norlezo.ventas.activities.PedidoAltaActivity;
import com.norlezo.ventas.activities.PedidoDetalleActivity;
import com.norlezo.ventas.activities.PedidoNotasActivity;
import com.norlezo.ventas.activities.PedidosActivity;
import com.norlezo.ventas.activities.ProductoAltaActivity;
import com.norlezo.ventas.activities.ProductoEdicionActivity;
import com.norlezo.ventas.adapter.OrderAdapter;
import com.norlezo.ventas.model.entity.Pedido;
import com.norlezo.ventas.view.PopupConfirmOrder;
import com.norlezo.ventas.view.PopupNotes;
import com.norlezo.ventas.view.PopupOrderNote;
import com.norlezo.ventas.view.PopupSendEmail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Orders: list, filter, detail, new order (a budget turned into an order: BudgetsTest), lines, confirmation, deliveries board, notes, comments, PDF and documents. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    // The drawer's orders list, searched by client name; an unknown name is refused.
    @Test
    public void browseAndSearchOrders() throws Exception {
        PedidosActivity list = openOrders(AppRun.login("admin", "admin123"));
        RecyclerView rv = list.findViewById(R.id.recyclerPedidos);
        Set<String> all = orderNumbers(rv);
        // The unfiltered list holds orders of several clients, including 100231, which the client
        // search must then drop.
        assertTrue(all.containsAll(List.of("100231", "100274", "100284")));

        AutoCompleteTextView search = list.findViewById(R.id.edtSearch);
        search.setText("RIVERA DECO - Decoraciones Rivera S.A.");
        // The search text is a suggestion's full label, submitted with the keyboard's Done action
        // instead of by picking the suggestion.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // 100231 leaving the rows is the sign that the client search has been applied.
        AppRun.waitFor("client's orders", () -> !orderNumbers(rv).contains("100231"));
        Set<String> rivera = orderNumbers(rv);
        assertTrue(rivera.containsAll(List.of("100258", "100281")));
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Each remaining row must show the part of the label after the dash as the client
            // name, compared without regard to case.
            assertTrue(text(row(rv, i), R.id.txtClienteNombre).equalsIgnoreCase("Decoraciones Rivera S.A."));
        }

        search.setText("Nadie Conocido");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A name that matches no client gives the not_client toast straight after the Done action,
        // with no wait needed.
        assertEquals(list.getString(R.string.not_client), toast());

        // Six digits are an order number: an unknown one is reported, a known one opens its detail.
        search.setText("999999");
        // No Done action is sent here, so the list acts on the typed text alone, and the unknown
        // number is seen by polling the latest toast.
        AppRun.waitFor("unknown order", () -> list.getString(R.string.not_exist_order).equals(toast()));
        search.setText("100274");
        Intent toDetail = started(list, PedidoDetalleActivity.class);
        // The detail receives the whole Pedido as a parcelable extra under KEY_PEDIDO_ID, and its
        // id must be 100274.
        assertEquals(100274, ((Pedido) toDetail.getParcelableExtra("KEY_PEDIDO_ID")).getId());
    }

    // The filter screen returns a state filter and the list shows only unconfirmed orders.
    @Test
    public void filterOrdersByState() throws Exception {
        PedidosActivity list = openOrders(AppRun.login("admin", "admin123"));
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        Intent toFilter = started(list, FilterActivity.class);
        // The options menu starts the filter screen, which is built by hand from the intent the
        // list started.
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, toFilter).setup().get();
        select(filter.findViewById(R.id.spnEstado), "Sin Confirmar");
        filter.findViewById(R.id.btnAplicar).performClick();
        assertTrue(filter.isFinishing());
        // The filter screen has finished, and its result intent goes back to the list with
        // RESULT_OK under the same request intent.
        shadowOf(list).receiveResult(toFilter, Activity.RESULT_OK, shadowOf(filter).getResultIntent());

        RecyclerView rv = list.findViewById(R.id.recyclerPedidos);
        // 100274 leaving the rows marks the state filter as applied, after which 100279 and 100281
        // must stay and 100231 must be gone.
        AppRun.waitFor("unconfirmed orders", () -> !orderNumbers(rv).contains("100274"));
        Set<String> shown = orderNumbers(rv);
        assertTrue(shown.containsAll(List.of("100279", "100281")));
        assertFalse(shown.contains("100231"));
        // The relative_search_alert view is visible once a filter has been applied.
        assertEquals(View.VISIBLE, list.findViewById(R.id.relative_search_alert).getVisibility());
    }

    // A row opens the order's detail with its header and product lines.
    @Test
    public void openOrderDetail() throws Exception {
        PedidoDetalleActivity detail = openOrder(AppRun.login("admin", "admin123"), "100274");
        // The client line shows the name followed by the CUIT in parentheses, and the seller is
        // compared without regard to case.
        assertTrue(text(detail, R.id.txtCliente).equalsIgnoreCase("Cortinas del Sur S.R.L. (30712345678)"));
        assertTrue(text(detail, R.id.txtVendedor).equalsIgnoreCase("mperez"));
        RecyclerView lines = detail.findViewById(R.id.recyclerProductos);
        // Order 100274 has exactly two lines, and their codes are gathered into a set so that row
        // order does not matter.
        assertEquals(2, lines.getAdapter().getItemCount());
        Set<String> codes = new HashSet<>();
        for (int i = 0; i < 2; i++) codes.add(text(row(lines, i), R.id.txtCodigo));
        assertTrue(codes.toString(), codes.contains("TEL-BLK-001") && codes.contains("VER-LAM-089"));
    }

    // The new-order form wants a picked client and two transports for "Transporte"; a sample
    // order is then registered, its detail opens and sends the user on to add a product.
    @Test
    public void createOrder() throws Exception {
        PedidosActivity list = openOrders(AppRun.login("admin", "admin123"));
        list.findViewById(R.id.fabNewOrder).performClick();
        PedidoAltaActivity form = Robolectric.buildActivity(PedidoAltaActivity.class, started(list, PedidoAltaActivity.class)).setup().get();
        form.findViewById(R.id.btnConfirm).performClick();
        // With nothing filled in, the client check is the one that fails, with invalid_client on
        // the client layout.
        assertEquals(form.getString(R.string.invalid_client), text(form, R.id.clienteLayout));

        // pick stands in for choosing a suggestion: setting the text alone would not run the
        // field's item listener, which is what records the client.
        pick(form.findViewById(R.id.edtCliente), "CORTINAS SUR - Cortinas del Sur S.R.L.");
        select(form.findViewById(R.id.spnFormaEntrega), form.getString(R.string.forma_entrega_transporte));
        // Once Transporte is chosen, this client shows the panel for no transports, which the test
        // waits for.
        AppRun.waitFor("no transports", () -> form.findViewById(R.id.linear_no_transport).getVisibility() == View.VISIBLE);
        form.findViewById(R.id.btnConfirm).performClick();
        assertEquals(form.getString(R.string.not_enough_transports), text(form, R.id.transportLayout));
        // The confirm then fails twice over: not_enough_transports on the transport layout and the
        // generic empty_some_field toast.
        assertEquals(form.getString(R.string.empty_some_field), toast());

        select(form.findViewById(R.id.spnFormaEntrega), form.getString(R.string.forma_entrega_reparto));
        form.findViewById(R.id.btnMuestra).performClick();
        // Switching the delivery mode to reparto and marking the order as a sample makes the form
        // valid.
        form.findViewById(R.id.btnConfirm).performClick();
        Intent toDetail = started(form, PedidoDetalleActivity.class);
        // At this point only the toast's start is known; the full text needs the order number read
        // further down.
        assertTrue(toast().startsWith("Pedido "));
        PedidoDetalleActivity detail = Robolectric.buildActivity(PedidoDetalleActivity.class, toDetail).setup().get();
        // The new detail starts the product-add screen by itself, without any click from the test.
        Intent toAdd = started(detail, ProductoAltaActivity.class);
        ProductoAltaActivity add = Robolectric.buildActivity(ProductoAltaActivity.class, toAdd).setup().get();
        String number = text(add, R.id.txtPedidoNro);
        // The add screen's header gives the new order's number, which completes the expected toast
        // "Pedido <n> registrado."
        assertEquals("Pedido " + number + " registrado.", toast());

        // The sample badge appears on the detail because the order was saved with btnMuestra
        // pressed.
        AppRun.waitFor("sample badge", () -> detail.findViewById(R.id.imgMuestras).getVisibility() == View.VISIBLE);
        assertTrue(text(detail, R.id.txtCliente).equalsIgnoreCase("Cortinas del Sur S.R.L. (30712345678)"));
    }

    // From an order's detail, a product is picked; a quantity above stock is refused, a
    // valid one is added and the detail lists the new line.
    @Test
    public void addProductLine() throws Exception {
        PedidoDetalleActivity detail = openOrder(AppRun.login("admin", "admin123"), "100281");
        RecyclerView lines = detail.findViewById(R.id.recyclerProductos);
        // The line count is taken now so that the new line can later be recognised as before + 1.
        int before = lines.getAdapter().getItemCount();
        detail.findViewById(R.id.fabAddProduct).performClick();
        Intent toAdd = started(detail, ProductoAltaActivity.class);
        ProductoAltaActivity add = Robolectric.buildActivity(ProductoAltaActivity.class, toAdd).setup().get();
        // The add screen shows the number of the order whose detail started it.
        assertEquals("100281", text(add, R.id.txtPedidoNro));
        pickStartingWith(add.findViewById(R.id.edtCodigoUnico), "HER-CON-010");
        // The product is chosen among the code field's suggestions by prefix, and the stock text
        // fills in afterwards, so the test waits for it.
        AppRun.waitFor("stock shown", () -> text(add, R.id.txtStockDisponible).length() > 0);
        EditText qty = add.findViewById(R.id.edtCantidad);

        qty.setText("1000");
        add.findViewById(R.id.btnAdd).performClick();
        // A quantity of 1000 is over the stock, and the error only has to start with
        // product_quantity_max_over; the full text serves as the failure message.
        assertTrue(text(add, R.id.cantidadLayout), text(add, R.id.cantidadLayout).startsWith(add.getString(R.string.product_quantity_max_over)));

        qty.setText("5");
        // The total leaving "USD 0,00" shows that the price of 5 units has been worked out before
        // the add.
        AppRun.waitFor("total", () -> !text(add, R.id.txtTotal).equals("USD 0,00"));
        add.findViewById(R.id.btnAdd).performClick();
        AppRun.waitFor("line saved", add::isFinishing);
        // The add screen finished after saving, and its result reaches the detail only through
        // receiveResult.
        shadowOf(detail).receiveResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        AppRun.waitFor("new line", () -> lines.getAdapter().getItemCount() == before + 1);
        View line = rowWith(lines, R.id.txtCodigo, "HER-CON-010");
        // The quantity text may carry more after the number; the regex drops everything from the
        // first non-digit, so "5,00" reads as "5".
        assertEquals("5", text(line, R.id.txtCantidad).replaceAll("[^0-9].*", ""));
    }

    // A line's edit screen saves a new quantity, and its delete button removes the line.
    @Test
    public void editAndDeleteProductLine() throws Exception {
        PedidoDetalleActivity detail = openOrder(AppRun.login("admin", "admin123"), "100279");
        RecyclerView lines = detail.findViewById(R.id.recyclerProductos);

        tap(rowWith(lines, R.id.txtCodigo, "HER-MEC-038"), R.id.rippleProduct);
        // Tapping the row's ripple view for HER-MEC-038 starts the line's edit screen.
        Intent toEdit = started(detail, ProductoEdicionActivity.class);
        ProductoEdicionActivity edit = Robolectric.buildActivity(ProductoEdicionActivity.class, toEdit).setup().get();
        AppRun.waitFor("stock shown", () -> text(edit, R.id.txtStockDisponible).length() > 0);
        ((EditText) edit.findViewById(R.id.edtCantidad)).setText("4");
        // The stock must be shown before the new quantity 4 is saved, since the form works against
        // it.
        edit.findViewById(R.id.btnEdit).performClick();
        AppRun.waitFor("line saved", edit::isFinishing);
        assertEquals(edit.getString(R.string.edited_product_ok), toast());
        shadowOf(detail).receiveResult(toEdit, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        // The row is looked up again by code because the list is rebuilt after the result comes
        // back.
        AppRun.waitFor("edited quantity", () -> text(rowWith(lines, R.id.txtCodigo, "HER-MEC-038"), R.id.txtCantidad).startsWith("4"));

        int before = lines.getAdapter().getItemCount();
        tap(rowWith(lines, R.id.txtCodigo, "HER-MEC-038"), R.id.rippleProduct);
        Intent toDelete = started(detail, ProductoEdicionActivity.class);
        ProductoEdicionActivity delete = Robolectric.buildActivity(ProductoEdicionActivity.class, toDelete).setup().get();
        // The same row opens a new edit screen, and its delete icon asks for confirmation in an
        // AlertDialog that is answered on the next line.
        delete.findViewById(R.id.imgDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor("line deleted", delete::isFinishing);
        shadowOf(detail).receiveResult(toDelete, Activity.RESULT_OK, shadowOf(delete).getResultIntent());
        // After the delete result is handed back, the list has exactly one line fewer.
        AppRun.waitFor("one line less", () -> lines.getAdapter().getItemCount() == before - 1);
    }

    // The check indicator opens the stock popup; confirming marks the order, and the same
    // indicator then offers to unconfirm it.
    @Test
    public void confirmAndUnconfirmOrder() throws Exception {
        PedidoDetalleActivity detail = openOrder(AppRun.login("admin", "admin123"), "100284");
        detail.findViewById(R.id.imgCheckIndicatorBig).performClick();
        // The big check indicator opens PopupConfirmOrder, which shownPopup finds among the
        // recorded dialogs.
        PopupConfirmOrder popup = shownPopup(PopupConfirmOrder.class);
        assertEquals("100284", text(popup.findViewById(R.id.txtOrderNro)));
        RecyclerView stock = popup.findViewById(R.id.recyclerStock);
        // The stock list is filled later, and for order 100284 it has exactly one row.
        AppRun.waitFor("order stock", () -> stock.getAdapter() != null && stock.getAdapter().getItemCount() == 1);
        popup.findViewById(R.id.btnConfirm).performClick();
        assertFalse(popup.isShowing());
        // The popup closes at once on confirm, but the order's confirmed flag only turns to 1
        // later, so it is waited for.
        AppRun.waitFor("confirmed", () -> detail.mPedido.getConfirmado() == 1);

        detail.findViewById(R.id.imgCheckIndicatorBig).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // On a confirmed order the same indicator asks with cancel_order_msg instead of opening
        // the stock popup.
        assertEquals(detail.getString(R.string.cancel_order_msg), text(ask.findViewById(android.R.id.message)));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Answering yes sets the flag back to 0.
        AppRun.waitFor("unconfirmed", () -> detail.mPedido.getConfirmado() == 0);
    }

    // Error path of the confirmation: a user without the confirm permission reaches the stock popup, and the
    // server's refusal is shown.
    @Test
    public void confirmRefusedWithoutPermission() throws Exception {
        MainActivity main = AppRun.login("deposito", "deposito123");
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The deposito user still sees the orders entry, so the detail is reached the same way as
        // for admin.
        assertTrue(nav.getMenu().findItem(R.id.nav_order).isVisible());
        PedidoDetalleActivity detail = openOrder(main, "100281");
        detail.findViewById(R.id.imgCheckIndicatorBig).performClick();
        PopupConfirmOrder popup = shownPopup(PopupConfirmOrder.class);
        RecyclerView stock = popup.findViewById(R.id.recyclerStock);
        // Only the stock adapter is awaited here, not a row count, because the refusal is what the
        // test is about.
        AppRun.waitFor("order stock", () -> stock.getAdapter() != null);
        popup.findViewById(R.id.btnConfirm).performClick();
        // The refusal shows as a framework android.app.AlertDialog, not the appcompat one used
        // elsewhere.
        AppRun.waitFor("refusal", () -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        assertEquals("No tiene permiso para confirmar pedidos.", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)));
        // After the refusal the order stays unconfirmed.
        assertEquals(0, detail.mPedido.getConfirmado());
    }

    // The pending-deliveries board, reached as an outside caller reaches it (MainActivity's
    // KEY_CLASS_NAME redirect), lists the confirmed undelivered orders and filters by its summary
    // cells; an order marked delivered there is stored so, and leaves the board.
    @Test
    public void pendingDeliveriesBoard() throws Exception {
        MainActivity main = AppRun.login("admin", "admin123");
        EntregasActivity board = openBoard(main);
        RecyclerView rv = board.findViewById(R.id.recyclerDeliveries);
        // The summary cells' counts are read top to bottom, and the first, 2, matches the two
        // orders listed.
        assertEquals(List.of("2", "1", "1", "0"), Screens.column(board, R.id.recyclerResumen, R.id.txtCantidad));
        assertEquals(Set.of("100263", "100274"), orderNumbers(rv));
        assertEquals(View.VISIBLE, board.findViewById(R.id.txtTotalInfo).getVisibility());
        Screens.clickRow(board, R.id.recyclerResumen, R.id.txtDescripcion, "REPARTO", R.id.relativeContainer);
        // Tapping the REPARTO summary cell narrows the list to 100274.
        assertEquals(Set.of("100274"), orderNumbers(rv));
        Screens.clickRow(board, R.id.recyclerResumen, R.id.txtDescripcion, "TRANSPORTE", R.id.relativeContainer);
        // Tapping TRANSPORTE next shows only 100263, so a cell replaces the earlier filter instead
        // of adding to it.
        assertEquals(Set.of("100263"), orderNumbers(rv));

        row(rv, 0).findViewById(R.id.confirmButton).performClick();
        // With the TRANSPORTE filter on, row 0 is 100263, and its adapter item is the one whose
        // delivered flag must turn to 1.
        AppRun.waitFor("marked delivered", () -> ((OrderAdapter) rv.getAdapter()).getItem(0).getEntregado() == 1);
        EntregasActivity again = openBoard(main);
        // A new board counts one fewer in the first and third cells, 1, 0, 1, 0, and 100263 has
        // left the list.
        assertEquals(List.of("1", "0", "1", "0"), Screens.column(again, R.id.recyclerResumen, R.id.txtCantidad));
        assertEquals(Set.of("100274"), orderNumbers(again.findViewById(R.id.recyclerDeliveries)));
    }

    // An order note is added from the notes screen and is there when the order is opened again.
    @Test
    public void addOrderNote() throws Exception {
        MainActivity main = AppRun.login("admin", "admin123");
        PedidoDetalleActivity detail = openOrder(main, "100274");
        detail.findViewById(R.id.imgNotesIndicatorBig).performClick();
        PedidoNotasActivity notes = Robolectric.buildActivity(PedidoNotasActivity.class, started(detail, PedidoNotasActivity.class)).setup().get();
        RecyclerView rv = notes.findViewById(R.id.recyclerNotes);
        AppRun.waitFor("notes", () -> rv.getAdapter() != null);
        int before = rv.getAdapter().getItemCount();
        // Order 100274 already has at least two notes, and the new count is measured against that
        // number.
        assertTrue(before >= 2);

        notes.findViewById(R.id.fabAddOrderNote).performClick();
        PopupOrderNote popup = shownPopup(PopupOrderNote.class);
        popup.findViewById(R.id.btnAddNote).performClick();
        // An empty note is refused with the empty_order_note toast.
        assertEquals(notes.getString(R.string.empty_order_note), toast());
        ((EditText) popup.findViewById(R.id.edtNote)).setText("Entregar por la tarde.");
        popup.findViewById(R.id.btnAddNote).performClick();
        // Text alone is still refused with alert_error_notes while chkDeposit is unticked.
        assertEquals(notes.getString(R.string.alert_error_notes), toast());
        popup.findViewById(R.id.chkDeposit).performClick();
        popup.findViewById(R.id.btnAddNote).performClick();
        AppRun.waitFor("note added", () -> !popup.isShowing());
        // Once the popup closes after the save, the list has grown by exactly one.
        assertEquals(before + 1, rv.getAdapter().getItemCount());

        PedidoDetalleActivity again = openOrder(main, "100274");
        again.findViewById(R.id.imgNotesIndicatorBig).performClick();
        PedidoNotasActivity notesAgain = Robolectric.buildActivity(PedidoNotasActivity.class, started(again, PedidoNotasActivity.class)).setup().get();
        RecyclerView rowsAgain = notesAgain.findViewById(R.id.recyclerNotes);
        AppRun.waitFor("notes", () -> rowsAgain.getAdapter() != null);
        // A new detail and notes screen for the same order show the grown count and the new text.
        assertEquals(before + 1, rowsAgain.getAdapter().getItemCount());
        assertNotNull(rowWith(rowsAgain, R.id.txtNota, "Entregar por la tarde."));
    }

    // The order's info popup opens the comments editor; the saved comments show in the
    // reopened popup and are the order's when it is opened again.
    @Test
    public void editOrderComments() throws Exception {
        MainActivity main = AppRun.login("admin", "admin123");
        PedidoDetalleActivity detail = openOrder(main, "100279");
        detail.findViewById(R.id.relativeContainer).performClick();
        // Tapping relativeContainer fills the detail's mPopupWindow, and its edit icon opens the
        // comments popup.
        detail.mPopupWindow.getContentView().findViewById(R.id.imgEditNotes).performClick();
        PopupNotes popup = shownPopup(PopupNotes.class);
        ((EditText) popup.findViewById(R.id.edtNotes)).setText("Llamar antes de entregar.");
        popup.findViewById(R.id.btnConfirm).performClick();
        AppRun.waitFor("comments saved", () -> !popup.isShowing());
        // The info popup that is still open shows the saved text as soon as the comments popup
        // closes.
        assertEquals("Llamar antes de entregar.", text(detail.mPopupWindow.getContentView(), R.id.txtNotas));

        PedidoDetalleActivity again = openOrder(main, "100279");
        again.findViewById(R.id.relativeContainer).performClick();
        // A new detail of the same order shows the same comments, so they were stored and not just
        // kept in the screen.
        assertEquals("Llamar antes de entregar.", text(again.mPopupWindow.getContentView(), R.id.txtNotas));
    }

    // The detail's menu downloads the order's PDF, shares it, and e-mails it to ticked contacts.
    @Test
    public void downloadShareAndEmailOrder() throws Exception {
        PedidoDetalleActivity detail = openOrder(AppRun.login("admin", "admin123"), "100274");
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.nav_download));
        // The download lands in the public Downloads folder as pedidos_pdf followed by the order
        // number.
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "pedidos_pdf100274.pdf");
        AppRun.waitFor("PDF saved", () -> pdf.length() > 0);
        // The bytes are read as ISO-8859-1, so each byte maps to one character and the %PDF header
        // can be compared as text.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));

        detail.onOptionsItemSelected(new RoboMenuItem(R.id.nav_share));
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        while (chooser != null && !Intent.ACTION_CHOOSER.equals(chooser.getAction())) chooser = shadowOf(detail).getNextStartedActivity();
        assertNotNull(chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The chooser wraps an ACTION_SEND intent of type application/pdf.
        assertEquals("application/pdf", send.getType());

        detail.onOptionsItemSelected(new RoboMenuItem(R.id.nav_send_client));
        PopupSendEmail mail = shownPopup(PopupSendEmail.class);
        RecyclerView contacts = mail.findViewById(R.id.recyclerContacts);
        // This order's mail popup lists exactly two contacts.
        AppRun.waitFor("contacts", () -> contacts.getAdapter() != null && contacts.getAdapter().getItemCount() == 2);
        // Every contact comes ticked: untick both, then tick the first again.
        row(contacts, 0).findViewById(R.id.chkContact).performClick();
        row(contacts, 1).findViewById(R.id.chkContact).performClick();
        mail.findViewById(R.id.btnConfirm).performClick();
        // With both contacts unticked, the send is refused by a toast and the popup stays open.
        assertEquals("Debe seleccionar al menos un remitente para el envío de email", toast());
        row(contacts, 0).findViewById(R.id.chkContact).performClick();
        mail.findViewById(R.id.btnConfirm).performClick();
        AppRun.waitFor("mail sent", () -> !mail.isShowing());
        // The popup closes after sending, and the toast names the ticked contact's address but not
        // the unticked admin one.
        assertTrue(toast(), toast().contains("compras@cortinasdelsur.example") && !toast().contains("admin@"));
        // toastIcon reads the icon text from the toast's own view, which must match icon_success.
        assertEquals(detail.getString(R.string.icon_success), toastIcon());
    }

    // The documents indicator lists the order's invoices, delivery notes and receipts; an
    // invoice opens in the PDF viewer.
    @Test
    public void orderDocuments() throws Exception {
        PedidoDetalleActivity detail = openOrder(AppRun.login("admin", "admin123"), "100245");
        detail.findViewById(R.id.imgDocumentIndicatorBig).performClick();
        InvoiceActivity docs = AppRun.next(detail, InvoiceActivity.class);
        RecyclerView invoices = docs.findViewById(R.id.recyclerInvoices);
        RecyclerView notes = docs.findViewById(R.id.recyclerRemitos);
        RecyclerView receipts = docs.findViewById(R.id.recyclerRecibos);
        // The three lists are filled separately, so the test waits until all three adapters are
        // set.
        AppRun.waitFor("documents", () -> invoices.getAdapter() != null && notes.getAdapter() != null && receipts.getAdapter() != null);
        assertEquals("FA 0003-00004512", text(row(invoices, 0), R.id.txtComprobante));
        assertTrue(notes.getAdapter().getItemCount() >= 1);
        assertTrue(receipts.getAdapter().getItemCount() >= 2);
        tap(row(invoices, 0), R.id.rippleInvoice);
        Intent viewer = started(docs, FullScreenPDFFromMemoryActivity.class);
        // The viewer receives the document through PREFIX_PDF_KEY, the same string later given to
        // downloaded.
        assertEquals("PREFIX_PDF_FACTURADELPEDIDO_100245FA 0003-00004512", viewer.getStringExtra("PREFIX_PDF_KEY"));
        // the viewer downloads the invoice from the code's own file host
        Robolectric.buildActivity(FullScreenPDFFromMemoryActivity.class, viewer).setup();
        // Setting up the viewer is what makes it download the invoice, whose content must name the
        // invoice number.
        assertTrue(downloaded("PREFIX_PDF_FACTURADELPEDIDO_100245FA 0003-00004512").contains("(FACTURA FA 0003-00004512)"));
    }

    // ---- helpers ----

    private static PedidosActivity openOrders(MainActivity main) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The drawer item is passed straight to onNavigationItemSelected, without opening the
        // drawer.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_order));
        PedidosActivity list = AppRun.next(main, PedidosActivity.class);
        RecyclerView rv = list.findViewById(R.id.recyclerPedidos);
        // The list is returned only once it has at least one row, so callers can read rows at
        // once.
        AppRun.waitFor("order rows", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        return list;
    }

    /** The board as an outside caller opens it: MainActivity with the KEY_CLASS_NAME extra. */
    private static EntregasActivity openBoard(MainActivity main) {
        // Class.toString gives "class " followed by the full name, and that string is what goes
        // into KEY_CLASS_NAME.
        Intent redirect = new Intent(main, MainActivity.class).putExtra("KEY_CLASS_NAME", EntregasActivity.class.toString());
        EntregasActivity board = AppRun.next(Robolectric.buildActivity(MainActivity.class, redirect).setup().get(), EntregasActivity.class);
        // Both the orders list and the summary list must have adapters before the board is used.
        AppRun.waitFor("pending deliveries", () -> ((RecyclerView) board.findViewById(R.id.recyclerDeliveries)).getAdapter() != null
                && ((RecyclerView) board.findViewById(R.id.recyclerResumen)).getAdapter() != null);
        return board;
    }

    /** From the drawer's list, the row of that order opens its detail. */
    private static PedidoDetalleActivity openOrder(MainActivity main, String number) {
        PedidosActivity list = openOrders(main);
        tap(rowWith(list.findViewById(R.id.recyclerPedidos), R.id.txtPedidoNro, number), R.id.rippleOrder);
        PedidoDetalleActivity detail = AppRun.next(list, PedidoDetalleActivity.class);
        // The wait ends once the header shows the requested number and the lines list has an
        // adapter, so callers can read both.
        AppRun.waitFor("order " + number, () -> number.equals(text(detail, R.id.txtPedidoNro))
                && ((RecyclerView) detail.findViewById(R.id.recyclerProductos)).getAdapter() != null);
        return detail;
    }

    private static Intent started(Activity from, Class<?> screen) {
        Intent[] found = new Intent[1];
        // Started intents are taken in order, and any that lack a component or belong to another
        // class are consumed and dropped, so a later call cannot find them again.
        AppRun.waitFor(screen.getSimpleName() + " to be started", () -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            while (i != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(screen.getName()))) {
                i = shadowOf(from).getNextStartedActivity();
            }
            found[0] = i;
            return i != null;
        });
        // The intent is carried out of the lambda in a one-element array, since the lambda cannot
        // assign a local variable.
        return found[0];
    }

    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T shownPopup(Class<T> type) {
        Object[] found = new Object[1];
        AppRun.waitFor(type.getSimpleName(), () -> {
            // On each poll the main looper is run for 200 ms, so that posted show calls take place
            // before the shown dialogs are searched.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // When several shown dialogs match, the last one in the list is the one kept.
                if (type.isInstance(d) && d.isShowing()) found[0] = d;
            }
            return found[0] != null;
        });
        // The unchecked cast is backed by the isInstance test in the loop above.
        return (T) found[0];
    }

    private static String toastIcon() {
        // This expects the latest toast to have its own view containing txtIcon.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtIcon)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    private static String text(View v, int id) {
        return text(v.findViewById(id));
    }

    private static String text(View v) {
        // Every text helper casts to TextView, so an id that points to another kind of view throws
        // ClassCastException.
        return ((TextView) v).getText().toString();
    }

    private static void layout(RecyclerView rv) {
        // The list is given an exact width of 1080 and a height of at most 20000, and rows that
        // lie beyond that height get no holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
    }

    private static View row(RecyclerView rv, int position) {
        layout(rv);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        // A position that was not laid out has no holder and fails with "row" and the position.
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static View rowWith(RecyclerView rv, int id, String value) {
        // Rows are checked in order and the first exact match is returned; when there is none, the
        // error names the value sought.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = row(rv, i);
            if (value.equals(text(v, id))) return v;
        }
        throw new AssertionError("no row with " + value);
    }

    private static Set<String> orderNumbers(RecyclerView rv) {
        Set<String> out = new HashSet<>();
        // A list with no adapter yet, or one that is not visible, reads as an empty set of orders.
        if (rv.getAdapter() == null || rv.getVisibility() != View.VISIBLE) return out;
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) out.add(text(row(rv, i), R.id.txtPedidoNro));
        return out;
    }

    /** As the user picking a suggestion: the field takes the suggestion, then its item listener runs. */
    private static void pick(AutoCompleteTextView field, String item) {
        field.setText(item);
        ListView list = new ListView(field.getContext());
        list.setAdapter(new ArrayAdapter<>(field.getContext(), android.R.layout.simple_list_item_1, Collections.singletonList(item)));
        // The listener receives a one-item ListView at position 0, so it finds the label through
        // its parent's adapter; a field without an item listener throws here.
        field.getOnItemClickListener().onItemClick(list, null, 0, 0);
    }

    private static void pickStartingWith(AutoCompleteTextView field, String prefix) {
        android.widget.ListAdapter adapter = field.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each suggestion is turned into text with String.valueOf, and the first one that
            // starts with the prefix is picked.
            String item = String.valueOf(adapter.getItem(i));
            if (item.startsWith(prefix)) {
                pick(field, item);
                return;
            }
        }
        throw new AssertionError("no suggestion " + prefix);
    }
}
