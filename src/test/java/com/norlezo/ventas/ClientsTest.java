/*
 * Robolectric tests of the client list and its search, status spinner and filter screen, the
 * new-client and edit forms, the client card, account movements and credit risk. Every test starts
 * from an admin login and moves by drawer entries, taps and form buttons. Rows, toasts and texts
 * are checked with the helpers from Screens. A child activity's result is passed back with
 * returnResult before the parent is checked again. The static helpers at the end are shared with
 * ClientsRecordsTest, so any change to how they log in, wait for rows or tap a row affects both
 * classes.
 */
package com.norlezo.ventas;

import static com.norlezo.ventas.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlezo.ventas.activities.ClienteAltaActivity;
import com.norlezo.ventas.activities.ClienteDetalleActivity;
import com.norlezo.ventas.activities.ClienteEdicionActivity;
import com.norlezo.ventas.activities.ClienteMovimientoActivity;
import com.norlezo.ventas.activities.ClientesActivity;
import com.norlezo.ventas.activities.FilterClienteActivity;
import com.norlezo.ventas.activities.MainActivity;
import com.norlezo.ventas.activities.PagoDetalleActivity;
import com.norlezo.ventas.activities.PedidosActivity;
import com.norlezo.ventas.activities.RiesgoCrediticioActivity;
import com.norlezo.ventas.activities.RiesgoCrediticioDetalleActivity;
import com.norlezo.ventas.view.CustomEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The client list, a new client, the client's card and its edit, movements and credit risk. */
@RunWith(RobolectricTestRunner.class)
public class ClientsTest {

    // ---- browse / search / filter ----

    @Test
    public void clientListShowsServerClientsAndSearchAsksTheServer() throws Exception {
        MainActivity main = admin();
        ClientesActivity list = drawer(main, R.id.nav_clients, ClientesActivity.class);
        // Once the list activity is open, the main screen's frame_wait overlay must be hidden.
        assertEquals(View.GONE, main.findViewById(R.id.frame_wait).getVisibility());
        // The rows come from the server after the screen opens, so the test waits until at least
        // one row exists.
        AppRun.waitFor("client rows", () -> count(list.findViewById(R.id.recyclerClientes)) > 0);
        List<String> names = column(list.findViewById(R.id.recyclerClientes), R.id.txtClienteNombre);
        assertTrue(names.toString(), names.contains("CORTINAS DEL SUR S.R.L.") && names.contains("PERSIANAS NORTE S.A."));
        // Commission values are read as a parallel column and matched to a client through that
        // client's index in the names list.
        List<String> commission = column(list, R.id.recyclerClientes, R.id.txtComision);
        assertEquals("SI", commission.get(names.indexOf("CORTINAS DEL SUR S.R.L.")));
        assertEquals("NO", commission.get(names.indexOf("MARTÍNEZ ANA")));
        assertEquals(View.VISIBLE, list.findViewById(R.id.txtTotalInfo).getVisibility());

        // the status spinner: the inactive clients drop a client that ordered lately, the active ones bring it back
        list.onUserInteraction();
        Spinner status = list.findViewById(R.id.spnClientStatus);
        // indexOf finds the spinner entry by its label. The inactive filter must drop a client
        // that ordered recently, and the active filter brings it back.
        status.setSelection(indexOf(status, "ver solo clientes inactivos (60 dias)"));
        AppRun.waitFor("inactive clients", () -> !column(list, R.id.recyclerClientes, R.id.txtClienteNombre).contains("CORTINAS DEL SUR S.R.L."));
        status.setSelection(indexOf(status, "ver solo clientes activos"));
        AppRun.waitFor("active clients", () -> column(list, R.id.recyclerClientes, R.id.txtClienteNombre).contains("CORTINAS DEL SUR S.R.L."));

        CustomEditText search = list.findViewById(R.id.edtSearch);
        search.setText("rivera");
        // The query is sent with the editor's done action. It matches the client
        // case-insensitively, which leaves a single row.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppRun.waitFor("filtered list", () -> column(list.findViewById(R.id.recyclerClientes), R.id.txtClienteNombre).size() == 1);
        assertEquals("DECORACIONES RIVERA S.A.", column(list.findViewById(R.id.recyclerClientes), R.id.txtClienteNombre).get(0));
        // relative_search_alert becomes visible while a search narrows the list.
        assertEquals(View.VISIBLE, list.findViewById(R.id.relative_search_alert).getVisibility());
    }

    @Test
    public void filterScreenResultNarrowsTheList() throws Exception {
        ClientesActivity list = openClients();
        // The search field's right icon opens the filter screen instead of running a search.
        tapRightIcon(list.findViewById(R.id.edtSearch));
        FilterClienteActivity filter = AppRun.next(list, FilterClienteActivity.class);
        Spinner seller = filter.findViewById(R.id.spnVendedor);
        seller.setSelection(indexOf(seller, "Julieta Sosa"));
        filter.findViewById(R.id.btnAplicar).performClick();
        // Apply finishes the filter screen at once, before any result is handed back.
        assertTrue(filter.isFinishing());
        returnResult(list, filter);
        RecyclerView rv = list.findViewById(R.id.recyclerClientes);
        // Once the returned filter applies, no row keeps the other seller's code, and this is what
        // the wait detects.
        AppRun.waitFor("jsosa's clients", () -> !column(rv, R.id.txtVendedorNombre).contains("MPEREZ"));
        assertTrue(column(rv, R.id.txtClienteNombre).contains("PERSIANAS NORTE S.A."));
        // Every remaining row must carry the chosen seller's uppercase code.
        for (String s : column(rv, R.id.txtVendedorNombre)) assertEquals("JSOSA", s);
    }

    @Test
    public void typedNameOpensTheCardOrWarnsAndRowMenuOpensTheClientsOrders() throws Exception {
        ClientesActivity list = openClients();
        CustomEditText search = list.findViewById(R.id.edtSearch);
        search.setText("Nadie Conocido");
        // Enter on a name matching no client gives the not_client toast and opens nothing.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(toasted(list.getString(R.string.not_client)));

        // Text in the form of a short name, a dash and then the full name identifies one client,
        // so Enter opens that client's card directly.
        search.setText("HOGAR DISEÑO - Hogar y Diseño S.R.L.");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ClienteDetalleActivity card = AppRun.next(list, ClienteDetalleActivity.class);
        assertEquals("30-70111222-3", text(card, R.id.txtCuit));

        // The row's menu icon starts the orders screen for that client.
        row(list.findViewById(R.id.recyclerClientes), "PERSIANAS NORTE").findViewById(R.id.txtIconMenu).performClick();
        Intent orders = shadowOf(list).getNextStartedActivity();
        assertEquals(PedidosActivity.class.getName(), orders.getComponent().getClassName());
        // The KEY_CUIT extra holds the CUIT digits without dashes. For example, 30-68765432-1 on
        // the card is passed as 30687654321.
        assertEquals("30687654321", orders.getStringExtra("KEY_CUIT"));
    }

    // ---- new client ----

    @Test
    public void newClientIsSavedAndAddedToTheList() throws Exception {
        ClientesActivity list = openClients();
        list.findViewById(R.id.fabNewClient).performClick();
        ClienteAltaActivity form = AppRun.next(list, ClienteAltaActivity.class);
        ((EditText) form.findViewById(R.id.edtCuit)).setText("30-71999888-1");
        ((EditText) form.findViewById(R.id.edtNombre)).setText("TOLDOS DEL OESTE SA");
        ((EditText) form.findViewById(R.id.edtNombreCorto)).setText("TOLDOS OESTE");
        ((EditText) form.findViewById(R.id.edtDireccion)).setText("Av. Libertad 90, Mendoza");
        // The select helper picks spinner entries by label. All three spinners are set so that the
        // form passes validation.
        select(form.findViewById(R.id.spnFormaPago), "Contado");
        select(form.findViewById(R.id.spnFormaEntrega), "Reparto");
        select(form.findViewById(R.id.spnCc), "NO");
        form.findViewById(R.id.btnConfirm).performClick();
        AppRun.waitFor("form closed", form::isFinishing);
        // The confirmation toast repeats the saved name as typed.
        assertTrue(toasted("Cliente TOLDOS DEL OESTE SA registrado."));

        // The new row appears in the list only after the form's result is returned.
        returnResult(list, form);
        View added = row(list.findViewById(R.id.recyclerClientes), "TOLDOS DEL OESTE SA");
        // The NO chosen in spnCc shows in the row's current-account column.
        assertEquals("NO", ((TextView) added.findViewById(R.id.txtCuentaCorriente)).getText().toString());
        // clickRow finds the row by the name column and taps its rippleClient view.
        clickRow(list, R.id.recyclerClientes, R.id.txtClienteNombre, "TOLDOS DEL OESTE SA", R.id.rippleClient);
        ClienteDetalleActivity card = AppRun.next(list, ClienteDetalleActivity.class);
        // A new client has no commission, so the card shows NO.
        assertEquals("NO", text(card, R.id.txtComision));
        card.findViewById(R.id.imgEdit).performClick();
        ClienteEdicionActivity edit = AppRun.next(card, ClienteEdicionActivity.class);
        // The short name entered at creation is what the edit form loads.
        assertEquals("TOLDOS OESTE", ((EditText) edit.findViewById(R.id.edtNombreCorto)).getText().toString());
    }

    @Test
    public void newClientFormRejectsMissingFieldsAndAKnownCuit() throws Exception {
        ClientesActivity list = openClients();
        list.findViewById(R.id.fabNewClient).performClick();
        ClienteAltaActivity form = AppRun.next(list, ClienteAltaActivity.class);
        ((EditText) form.findViewById(R.id.edtCuit)).setText("3071");
        form.findViewById(R.id.btnConfirm).performClick();
        // One general toast and one message per faulty field's layout are shown together, and the
        // form stays open.
        assertTrue(toasted(form.getString(R.string.empty_some_field)));
        assertEquals(form.getString(R.string.incorrect_cuit_length), text(form, R.id.cuitLayout));
        assertEquals(form.getString(R.string.empty_client_name), text(form, R.id.nombreLayout));
        assertEquals(form.getString(R.string.invalid_payment_type), text(form, R.id.formaPagoLayout));
        assertFalse(form.isFinishing());

        EditText cuit = form.findViewById(R.id.edtCuit);
        cuit.setText("30-59876543-2");
        // Moving focus from the CUIT field to the name field triggers the existing-client check on
        // this CUIT.
        cuit.requestFocus();
        form.findViewById(R.id.edtNombre).requestFocus();
        AppRun.waitFor("existing client warning", () -> toasted(form.getString(R.string.client_exist)));
        // A CUIT already in use is cleared from the field once the client_exist warning is shown.
        assertEquals("", cuit.getText().toString());
    }

    // ---- client card ----

    @Test
    public void rowOpensTheClientsCard() throws Exception {
        ClientesActivity list = openClients();
        // Tapping a row's rippleClient opens that client's card.
        tap(row(list.findViewById(R.id.recyclerClientes), "PERSIANAS NORTE"), R.id.rippleClient);
        ClienteDetalleActivity card = AppRun.next(list, ClienteDetalleActivity.class);
        // The list's wait overlay is hidden again once the card is open.
        assertEquals(View.GONE, list.findViewById(R.id.frame_wait).getVisibility());
        assertEquals("PERSIANAS NORTE S.A.", text(card, R.id.txtNombre));
        assertEquals("30-68765432-1", text(card, R.id.txtCuit));
        // The discount is shown with a percent sign after the number.
        assertEquals("7%", text(card, R.id.txtDescuento));
        assertEquals("SI", text(card, R.id.txtCuentaCorriente));
        // The count of pending deliveries for this client is shown on the card.
        assertEquals("1", text(card, R.id.txtPendingsDeliveries));
        assertEquals(View.VISIBLE, card.findViewById(R.id.imgEditTransport).getVisibility());

        // a client with no commission value shows NO on its card
        Thread.sleep(1100);
        // The second row tap comes over a second after the first. The client has no commission
        // value, and its card shows NO.
        tap(row(list.findViewById(R.id.recyclerClientes), "ABERTURAS PATAGONIA"), R.id.rippleClient);
        assertEquals("NO", text(AppRun.next(list, ClienteDetalleActivity.class), R.id.txtComision));
    }

    // ---- edit a client ----

    @Test
    public void editedClientIsSavedAndShownOnTheCard() throws Exception {
        ClienteDetalleActivity card = openCard("DECORACIONES RIVERA");
        card.findViewById(R.id.imgEdit).performClick();
        ClienteEdicionActivity edit = AppRun.next(card, ClienteEdicionActivity.class);
        EditText shortName = edit.findViewById(R.id.edtNombreCorto);
        // The edit form loads the stored short name before it is changed.
        assertEquals("RIVERA DECO", shortName.getText().toString());
        shortName.setText("RIVERA DECORACIONES");
        ((EditText) edit.findViewById(R.id.edtDescuento)).setText("4");
        edit.findViewById(R.id.btnConfirm).performClick();
        AppRun.waitFor("edit closed", edit::isFinishing);

        // The card shows the edited values only after the edit form's result is returned to it.
        returnResult(card, edit);
        assertEquals("RIVERA DECORACIONES", text(card, R.id.txtNombreCorto));
        assertEquals("4%", text(card, R.id.txtDescuento));
        // The current-account value is not touched by the edit and stays SI.
        assertEquals("SI", text(card, R.id.txtCuentaCorriente));
    }

    @Test
    public void editFormRejectsAccentedAndEmptyNames() throws Exception {
        ClienteDetalleActivity card = openCard("FERNÁNDEZ LUCÍA");
        card.findViewById(R.id.imgEdit).performClick();
        ClienteEdicionActivity edit = AppRun.next(card, ClienteEdicionActivity.class);
        // Confirming with the name as loaded fails: this client's name has accents, and the form
        // rejects it with string_invalid_name_client.
        edit.findViewById(R.id.btnConfirm).performClick();
        assertEquals(edit.getString(R.string.string_invalid_name_client), text(edit, R.id.nombreLayout));
        assertTrue(toasted(edit.getString(R.string.empty_some_field)));

        ((EditText) edit.findViewById(R.id.edtNombre)).setText("");
        edit.findViewById(R.id.btnConfirm).performClick();
        assertEquals(edit.getString(R.string.empty_client_name), text(edit, R.id.nombreLayout));
        assertFalse(edit.isFinishing());
    }

    // ---- account movements ----

    @Test
    public void movementsOfAPickedClientOpenTheirPayment() throws Exception {
        MainActivity main = admin();
        // This drawer entry opens a client picker dialog instead of a screen, so no activity class
        // is passed.
        drawer(main, R.id.nav_client_movements);
        Dialog picker = ShadowDialog.getLatestDialog();
        Spinner clients = picker.findViewById(R.id.spn2);
        clients.setSelection(indexOf(clients, "Decoraciones Rivera"));
        // Confirming the picker opens the movements of the chosen client.
        picker.findViewById(R.id.btnConfirmar).performClick();
        ClienteMovimientoActivity movements = AppRun.next(main, ClienteMovimientoActivity.class);
        RecyclerView rv = movements.findViewById(R.id.recyclerMovimientos);
        // The movements load in the background; the test waits for at least three rows.
        AppRun.waitFor("movements", () -> count(rv) >= 3);
        List<String> details = column(rv, R.id.txtDetalleOperacion);
        assertTrue(details.toString(), details.contains("Pedido 100258"));

        tap(row(rv, "Pago Efectivo"), R.id.rippleMovement);
        // A cash payment has no payment order, so tapping it only shows a toast.
        assertTrue(toasted(movements.getString(R.string.movement_without_payment_order_id)));

        // Keeps the next row tap more than a second after the previous one.
        SystemClock.sleep(1100);
        tap(row(rv, "Pago Cheque"), R.id.rippleMovement);
        PagoDetalleActivity payment = AppRun.next(movements, PagoDetalleActivity.class);
        assertEquals("100258", text(payment, R.id.txtPedidoId));
        // The payment detail shows the order the cheque paid and the amount in pesos, with dots
        // for thousands and a comma before the cents.
        assertEquals("$ 1.250.000,00", text(payment, R.id.txtAmount));
    }

    // ---- credit risk ----

    @Test
    public void creditRiskListIsSearchedAndOpensAClientsDetail() throws Exception {
        MainActivity main = admin();
        RiesgoCrediticioActivity risks = drawer(main, R.id.nav_credit_risks, RiesgoCrediticioActivity.class);
        RecyclerView rv = risks.findViewById(R.id.recyclerClientes);
        // Checked without waiting, so the credit-risk rows must already be listed when the drawer
        // helper returns.
        assertTrue(count(rv) >= 6);
        // The counter on this screen ends in Pedidos, with the row count as both numbers.
        assertEquals("Mostrando " + count(rv) + " de " + count(rv) + " Pedidos", text(risks, R.id.txtTotalInfo));
        CustomEditText search = risks.findViewById(R.id.edtSearch);
        search.setText("zzz");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A query that matches nothing hides the RecyclerView and sets the counter to zero of
        // zero.
        AppRun.waitFor("no client", () -> risks.findViewById(R.id.recyclerClientes).getVisibility() == View.GONE);
        assertEquals("Mostrando 0 de 0 Pedidos", text(risks, R.id.txtTotalInfo));
        search.setText("hogar");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppRun.waitFor("one client", () -> count(rv) == 1);
        assertEquals("Mostrando 1 de 1 Pedidos", text(risks, R.id.txtTotalInfo));

        // Tapping a row's rippleCreditRisk opens that client's credit-risk detail.
        tap(row(rv, "Hogar y Diseño"), R.id.rippleCreditRisk);
        RiesgoCrediticioDetalleActivity detail = AppRun.next(risks, RiesgoCrediticioDetalleActivity.class);
        assertEquals("HOGAR Y DISEÑO S.R.L.", text(detail, R.id.txtClienteNombre));
        assertEquals("30-70111222-3", text(detail, R.id.txtCuit));
        // Tapping the client name on the detail opens the client's card, which shows the
        // relative_Incobrable section visible for this client.
        detail.findViewById(R.id.txtClienteNombre).performClick();
        ClienteDetalleActivity card = AppRun.next(detail, ClienteDetalleActivity.class);
        assertEquals(View.VISIBLE, card.findViewById(R.id.relative_Incobrable).getVisibility());

        // a pull drops the list the screen was opened with, so the clear icon after a search shows the empty state
        pull(risks.findViewById(R.id.swipe_refresh_layout));
        search.setText("hogar");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppRun.waitFor("the client again", () -> count(rv) == 1 && rv.getVisibility() == View.VISIBLE);
        // The left icon clears the search. Per the comment above, the screen then shows
        // relativeNoClients rather than refilling the list.
        tapLeftIcon(search);
        assertEquals(View.VISIBLE, risks.findViewById(R.id.relativeNoClients).getVisibility());
        assertEquals("", search.getText().toString());
    }

    // ---- helpers (also used by ClientsRecordsTest) ----

    static MainActivity admin() throws Exception {
        // Every test here and in ClientsRecordsTest logs in with these credentials and starts from
        // the resulting main screen.
        return AppRun.login("admin", "admin123");
    }

    static ClientesActivity openClients() throws Exception {
        ClientesActivity list = drawer(admin(), R.id.nav_clients, ClientesActivity.class);
        // Waits until the server rows are listed, so callers can tap rows right away.
        AppRun.waitFor("client rows", () -> count(list.findViewById(R.id.recyclerClientes)) > 0);
        return list;
    }

    /** From the client list, the card of the row whose texts contain the given one. */
    static ClienteDetalleActivity openCard(String rowText) throws Exception {
        ClientesActivity list = openClients();
        // The row is tapped on its rippleClient view, the same target used by the card tests
        // above.
        tap(row(list.findViewById(R.id.recyclerClientes), rowText), R.id.rippleClient);
        return AppRun.next(list, ClienteDetalleActivity.class);
    }
}
