/*
 * Exercises the payment screens end to end: the full payments list with its filter, the pending
 * payment lists by client and by order, an order's payment screen, and the detail and edit screens
 * of a payment. Every test logs in through home, mostly as admin and once as a seller, and moves
 * between screens with drawer, tap, open and AppRun.next. A filter or form screen's outcome is fed
 * back to the screen that opened it with returnResult, and the test then checks the toast and the
 * refreshed rows. The paymentHub and paymentDetail helpers reach an order's payment screen through
 * the pending payment orders list.
 */
package com.norlezo.ventas;

import static com.norlezo.ventas.Screens.downloaded;
import static com.norlezo.ventas.Screens.drawer;
import static com.norlezo.ventas.Screens.home;
import static com.norlezo.ventas.Screens.open;
import static com.norlezo.ventas.Screens.pickPdf;
import static com.norlezo.ventas.Screens.returnResult;
import static com.norlezo.ventas.Screens.row;
import static com.norlezo.ventas.Screens.rowTexts;
import static com.norlezo.ventas.Screens.select;
import static com.norlezo.ventas.Screens.tap;
import static com.norlezo.ventas.Screens.text;
import static com.norlezo.ventas.Screens.texts;
import static com.norlezo.ventas.Screens.toast;
import static com.norlezo.ventas.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.norlezo.ventas.activities.ClientePedidoPagoBancoActivity;
import com.norlezo.ventas.activities.ClientePedidoPagoChequeActivity;
import com.norlezo.ventas.activities.ClientePedidoPagoEfectivoActivity;
import com.norlezo.ventas.activities.ClientePedidoPagoEspecialActivity;
import com.norlezo.ventas.activities.ClientePedidoPagoFinancieraActivity;
import com.norlezo.ventas.activities.FilterPagosActivity;
import com.norlezo.ventas.activities.PagoDetalleActivity;
import com.norlezo.ventas.activities.PagoEdicionActivity;
import com.norlezo.ventas.activities.PagosActivity;
import com.norlezo.ventas.activities.PagosPendientesClientsActivity;
import com.norlezo.ventas.activities.PagosPendientesFilterActivity;
import com.norlezo.ventas.activities.PagosPendientesOrdersActivity;
import com.norlezo.ventas.activities.PaymentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Payments and collections, run from the app's start against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    // ---- all payments list and its filter ----

    @Test
    public void drawerPaymentsListsServerPayments() throws Exception {
        PagosActivity pagos = drawer(home("admin", "admin123"), R.id.nav_payments, PagosActivity.class);
        RecyclerView list = pagos.findViewById(R.id.recyclerPagos);
        // The row with this text must also name the client. The check is lower-cased so it works
        // whatever case the name is shown in.
        View row = row(list, "A cuenta, sin pedido asignado");
        assertTrue(texts(row), texts(row).toLowerCase().contains("decoraciones rivera"));
        // With no filter applied the counter shows the same number twice: with N rows it reads
        // "Mostrando N de N Pagos".
        int shown = list.getAdapter().getItemCount();
        assertEquals("Mostrando " + shown + " de " + shown + " Pagos", text(pagos, R.id.txtTotalInfo));
        // a payment on account has no order: it opens its own detail
        tap(row(list, "Transferencia a cuenta"), R.id.cardPayment);
        // AppRun.next returns the activity that the tap on the payment's card started from the
        // list.
        PagoDetalleActivity detail = AppRun.next(pagos, PagoDetalleActivity.class);
        assertTrue(text(detail, R.id.txtAmount).contains("300.000,00"));
        // Clicking the amount in this detail must start no activity, so no further screen is
        // queued.
        detail.findViewById(R.id.txtAmount).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void paymentsFilterByTypeAndState() throws Exception {
        PagosActivity pagos = drawer(home("admin", "admin123"), R.id.nav_payments, PagosActivity.class);
        RecyclerView list = pagos.findViewById(R.id.recyclerPagos);
        // Finding this row first proves that the unfiltered list holds the cash balance payment
        // the filter must drop later.
        row(list, "Saldo en efectivo");
        shadowOf(pagos).clickMenuItem(R.id.action_filter);
        FilterPagosActivity filter = AppRun.next(pagos, FilterPagosActivity.class);
        select(filter.findViewById(R.id.spnTiposPagos), "EFECTIVO");
        select(filter.findViewById(R.id.spnEstado), "NO VERIFICADO");
        filter.findViewById(R.id.btnAplicar).performClick();
        // The filter screen's result is passed back to the list, which then reloads.
        returnResult(pagos, filter);
        // The list counts as filtered only once the filter notice is visible and the wait overlay
        // is no longer shown.
        AppRun.waitFor("filtered list", () -> pagos.findViewById(R.id.relative_search_alert).getVisibility() == View.VISIBLE
                && !pagos.findViewById(R.id.frame_wait).isShown());
        // After the cash, not verified filter, the payment on account must remain while the cash
        // balance and the transfers are gone.
        String all = rowTexts(list);
        assertTrue(all, all.contains("A cuenta, sin pedido asignado"));
        assertFalse(all, all.contains("Saldo en efectivo"));
        assertFalse(all, all.contains("Transferencia"));
    }

    // ---- pending payments by client, pending-payment orders ----

    @Test
    public void pendingByClientOpensThatClientsOrders() throws Exception {
        PagosPendientesClientsActivity clients = drawer(home("admin", "admin123"), R.id.nav_pending_payments_clients,
                PagosPendientesClientsActivity.class);
        View row = row(clients.findViewById(R.id.recyclerPagosPendientes), "PERSIANAS NORTE");
        // Tapping the client name opens that client's pending orders.
        tap(row, R.id.txtClienteNombre);
        PagosPendientesOrdersActivity orders = AppRun.next(clients, PagosPendientesOrdersActivity.class);
        RecyclerView list = orders.findViewById(R.id.recyclerPagosPendientes);
        // Order 100263 must appear, and no row may belong to the other client.
        row(list, "100263");
        String all = rowTexts(list);
        assertFalse(all, all.contains("CORTINAS SUR"));
    }

    @Test
    public void pendingOrdersSortedByDebt() throws Exception {
        PagosPendientesOrdersActivity orders = drawer(home("admin", "admin123"), R.id.nav_pending_payments_orders,
                PagosPendientesOrdersActivity.class);
        RecyclerView list = orders.findViewById(R.id.recyclerPagosPendientes);
        // Finding order 100231 confirms the list has loaded before the search field is touched.
        row(list, "100231");
        // The filter opens from the search field's right-hand icon.
        EditText search = orders.findViewById(R.id.edtSearch);
        // The touch point is 5 pixels in from the right edge at half the height, which falls on
        // the field's right-hand icon.
        float x = search.getWidth() - 5, y = search.getHeight() / 2f;
        // A down event at time 0 and an up event at time 10 are sent straight to onTouchEvent,
        // making a tap at that point rather than a plain click.
        search.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        search.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        PagosPendientesFilterActivity filter = AppRun.next(orders, PagosPendientesFilterActivity.class);
        select(filter.findViewById(R.id.spnOrden), "Monto de deuda");
        filter.findViewById(R.id.btnAplicar).performClick();
        returnResult(orders, filter);
        AppRun.waitFor("sorted list", () -> !orders.findViewById(R.id.frame_wait).isShown());
        // The pattern expects each row's pending amount after "Pendiente:" and "USD", set apart by
        // spaces and a bar, and captures the amount in local format.
        Matcher m = Pattern.compile("Pendiente: +\\| USD +\\| ([\\d.,]+)").matcher(rowTexts(list));
        // Starting at Double.MAX_VALUE lets the first amount pass, and each later amount is
        // compared with the one before it.
        double last = Double.MAX_VALUE;
        int count = 0;
        while (m.find()) {
            // Removing the dots and then turning the comma into a point turns "1.234,56" into
            // 1234.56.
            double debt = Double.parseDouble(m.group(1).replace(".", "").replace(",", "."));
            // Equal debts are allowed, so the list only needs to be in non-increasing order.
            assertTrue(m.group(1), debt <= last);
            last = debt;
            count++;
        }
        // More than two matches are required, so a list that is empty or too short cannot pass the
        // check on its order.
        assertTrue(count > 2);
    }

    // ---- order payment hub, payment detail, payment edit ----

    @Test
    public void paymentHubListsOrderPaymentsAndOpensDetail() throws Exception {
        PaymentActivity hub = paymentHub("100263");
        View row = row(hub.findViewById(R.id.recyclerPayments), "TRANSFERENCIA");
        // For the admin the add payment buttons are visible, unlike in the seller test further
        // down.
        assertEquals(View.VISIBLE, hub.findViewById(R.id.linear_buttons).getVisibility());
        tap(row, R.id.cardPayment);
        PagoDetalleActivity detail = AppRun.next(hub, PagoDetalleActivity.class);
        assertEquals("TRANSFERENCIA", text(detail, R.id.txtTipoPago));
        assertTrue(text(detail, R.id.txtAmount).contains("600.000,00"));
        // A payment that is not verified shows the edit icon.
        assertEquals("NO", text(detail, R.id.txtVerificado));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.imgEdit).getVisibility());
        // its voucher comes from the file host through the screen's own download and shows in place
        assertTrue(downloaded("PREFIX_PDF_PAGODETALLEANDEDIT_9005").contains("(TRANSFERENCIA 9005)"));
        // The downloaded voucher is shown in the screen's own PDF viewer.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.pdfInternalViewer).getVisibility());
    }

    @Test
    public void sellerEditsUnverifiedPaymentButAddsNoneToVerifiedOrder() throws Exception {
        // Logs in as a seller instead of admin, to check what that role may change.
        PagosPendientesOrdersActivity orders = drawer(home("mperez", "mperez123"), R.id.nav_pending_payments_orders,
                PagosPendientesOrdersActivity.class);
        tap(row(orders.findViewById(R.id.recyclerPagosPendientes), "100258"), R.id.txtClienteNombre);
        PaymentActivity hub = AppRun.next(orders, PaymentActivity.class);
        // For this order the seller gets no add payment buttons.
        assertEquals(View.GONE, hub.findViewById(R.id.linear_buttons).getVisibility());
        tap(row(hub.findViewById(R.id.recyclerPayments), "CHEQUE"), R.id.cardPayment);
        PagoDetalleActivity detail = AppRun.next(hub, PagoDetalleActivity.class);
        assertEquals("NO", text(detail, R.id.txtVerificado));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.imgEdit).getVisibility());
        // the seller may change a cheque payment's date and amount
        PagoEdicionActivity edit = open(detail, R.id.imgEdit, PagoEdicionActivity.class);
        // Both the payment date and the amount must be editable for a cheque payment.
        assertTrue(edit.findViewById(R.id.edtFechaPago).isEnabled() && edit.findViewById(R.id.edtMonto).isEnabled());
    }

    @Test
    public void paymentIsEditedFromItsDetail() throws Exception {
        PagoDetalleActivity detail = paymentDetail("100263", "TRANSFERENCIA");
        PagoEdicionActivity edit = open(detail, R.id.imgEdit, PagoEdicionActivity.class);
        // The form opens with the payment's current notes.
        assertEquals("Transferencia", text(edit, R.id.edtNotas));
        assertTrue(texts(edit.findViewById(android.R.id.content)).contains("Total en dólares"));
        // A zero amount must be refused with a toast, and the test waits until that toast appears.
        type(edit, R.id.edtMonto, "0");
        edit.findViewById(R.id.btnConfirm).performClick();
        AppRun.waitFor("the refusal", () -> "El monto debe ser mayor a cero.".equals(toast()));
        // With two implied decimals, 60000000 is 600000.00 and the rate 120000 is 1200.00, so the
        // dollar total is 600000 / 1200 = 500.00.
        type(edit, R.id.edtMonto, "60000000");
        type(edit, R.id.edtCotizacion, "120000");
        assertEquals("500.00", text(edit, R.id.txtCotizacionTotal));
        type(edit, R.id.edtNotas, "Transferencia Galicia 4021");
        edit.findViewById(R.id.btnConfirm).performClick();
        // After the edit returns, the toast names payment 9005 and the detail's description shows
        // the new notes, compared in upper case.
        returnResult(detail, edit);
        assertEquals("Pago 9005 modificado.", toast());
        assertEquals("TRANSFERENCIA GALICIA 4021", text(detail, R.id.txtDescripcion).toUpperCase());
    }

    @Test
    public void paymentVoucherIsReplacedFromTheEditScreen() throws Exception {
        PagoDetalleActivity detail = paymentDetail("100270", "EFECTIVO");
        PagoEdicionActivity edit = open(detail, R.id.imgEdit, PagoEdicionActivity.class);
        // The voucher is picked through the edit screen's PDF icon.
        pickPdf(edit, R.id.imgEditPDF);
        // The picked file goes through the crop screen; leaving it sends the voucher as picked.
        Intent crop = shadowOf(edit).getNextStartedActivity();
        // Cancelling the crop screen with no data still makes the screen send the picked voucher.
        shadowOf(edit).receiveResult(crop, Activity.RESULT_CANCELED, null);
        returnResult(detail, edit);
        assertEquals("Comprobante modificado correctamente", toast());
    }

    // ---- payments of an order ----

    @Test
    public void cashPaymentOnAccountIsAssignedToOrder() throws Exception {
        PaymentActivity hub = paymentHub("100258");
        ClientePedidoPagoEfectivoActivity cash = open(hub, R.id.iconCash, ClientePedidoPagoEfectivoActivity.class);
        // The order takes the cash payment on account whose row shows 200.000.
        View row = row(cash.findViewById(R.id.recyclerPagos), "200.000");
        tap(row, R.id.txtAddPayment);
        returnResult(hub, cash);
        assertEquals("Pago asignado correctamente", toast());
        // Once assigned, the order's payments list shows a 200.000,00 row of type EFECTIVO.
        assertTrue(texts(row(hub.findViewById(R.id.recyclerPayments), "200.000,00")).contains("EFECTIVO"));
    }

    @Test
    public void chequeInPortfolioIsAssignedToOrder() throws Exception {
        PaymentActivity hub = paymentHub("100270");
        ClientePedidoPagoChequeActivity cheques = open(hub, R.id.iconCheck, ClientePedidoPagoChequeActivity.class);
        // The cheque with serial 30001122 is taken from the portfolio and assigned to order
        // 100270.
        View row = row(cheques.findViewById(R.id.recyclerPagos), "30001122");
        tap(row, R.id.txtAddPayment);
        returnResult(hub, cheques);
        assertEquals("Pago asignado correctamente", toast());
        // The assigned cheque appears in the order's payments as a 95.000,00 CHEQUE row.
        assertTrue(texts(row(hub.findViewById(R.id.recyclerPayments), "95.000,00")).contains("CHEQUE"));
    }

    @Test
    public void bankTransferWithVoucherIsRegistered() throws Exception {
        PaymentActivity hub = paymentHub("100274");
        ClientePedidoPagoBancoActivity bank = open(hub, R.id.iconBank, ClientePedidoPagoBancoActivity.class);
        assertTrue(texts(bank.findViewById(android.R.id.content)).contains("Total en dólares"));
        // Both an account and a voucher are given here, the two fields the next test leaves out.
        select(bank.findViewById(R.id.spnCuenta), "Banco Galicia Galicia CC 4021-3");
        // 15000000 is typed with two implied decimals and shows as 150.000,00 in the order's
        // payments.
        type(bank, R.id.edtMonto, "15000000");
        pickPdf(bank, R.id.btnUploadPDF);
        bank.findViewById(R.id.btnConfirm).performClick();
        returnResult(hub, bank);
        assertEquals("Pago registrado correctamente", toast());
        assertTrue(texts(row(hub.findViewById(R.id.recyclerPayments), "150.000,00")).contains("TRANSFERENCIA"));
    }

    @Test
    public void bankTransferNeedsAccountAndVoucher() throws Exception {
        PaymentActivity hub = paymentHub("100274");
        ClientePedidoPagoBancoActivity bank = open(hub, R.id.iconBank, ClientePedidoPagoBancoActivity.class);
        // An amount is filled in, so the field errors checked below are for the account and the
        // voucher.
        type(bank, R.id.edtMonto, "100");
        bank.findViewById(R.id.btnConfirm).performClick();
        assertEquals("Hay campos incompletos o con errores", toast());
        assertEquals("Seleccione una cuenta", text(bank, R.id.cuentaLayout));
        assertEquals("Adjunte el comprobante", text(bank, R.id.uploadPdfLayout));
        // The form must stay open after a failed validation.
        assertFalse(bank.isFinishing());
    }

    @Test
    public void financieraPaymentWithVoucherIsRegistered() throws Exception {
        PaymentActivity hub = paymentHub("100245");
        ClientePedidoPagoFinancieraActivity fin = open(hub, R.id.iconCheckFinanciera, ClientePedidoPagoFinancieraActivity.class);
        assertTrue(texts(fin.findViewById(android.R.id.content)).contains("Total en dólares"));
        // 5000000 shows as 50.000,00 in the FINANCIERA row checked below.
        type(fin, R.id.edtMonto, "5000000");
        pickPdf(fin, R.id.btnUploadPDF);
        fin.findViewById(R.id.btnConfirm).performClick();
        returnResult(hub, fin);
        assertEquals("Pago registrado correctamente", toast());
        assertTrue(texts(row(hub.findViewById(R.id.recyclerPayments), "50.000,00")).contains("FINANCIERA"));
    }

    @Test
    public void specialPaymentIsRegistered() throws Exception {
        PaymentActivity hub = paymentHub("100231");
        ClientePedidoPagoEspecialActivity special = open(hub, R.id.iconTransference, ClientePedidoPagoEspecialActivity.class);
        assertTrue(texts(special.findViewById(android.R.id.content)).contains("Total en dólares"));
        // 1000000 shows as 10.000,00 in the ESPECIAL row checked below.
        type(special, R.id.edtMonto, "1000000");
        // The first confirm has no notes and must be refused with a notes error. The second
        // confirm, after notes are typed, goes through.
        special.findViewById(R.id.btnConfirm).performClick();
        assertEquals("Ingrese una nota", text(special, R.id.notasLayout));
        type(special, R.id.edtNotas, "Compensación de flete");
        special.findViewById(R.id.btnConfirm).performClick();
        returnResult(hub, special);
        assertEquals("Pago enviado correctamente", toast());
        assertTrue(texts(row(hub.findViewById(R.id.recyclerPayments), "10.000,00")).contains("ESPECIAL"));
    }

    // ---- helpers ----

    /** The order's payments screen as the pending-payment orders list opens it. */
    static PaymentActivity paymentHub(String orderId) throws Exception {
        // Logs in as admin each time and opens the pending payment orders list from the drawer.
        PagosPendientesOrdersActivity orders = drawer(home("admin", "admin123"), R.id.nav_pending_payments_orders,
                PagosPendientesOrdersActivity.class);
        // Tapping the client name on the order's row opens that order's payment screen.
        tap(row(orders.findViewById(R.id.recyclerPagosPendientes), orderId), R.id.txtClienteNombre);
        return AppRun.next(orders, PaymentActivity.class);
    }

    /** The detail of the order's payment whose row shows the text, opened from the payments screen. */
    static PagoDetalleActivity paymentDetail(String orderId, String rowText) throws Exception {
        PaymentActivity hub = paymentHub(orderId);
        // Tapping the payment's card in the order's list opens its detail.
        tap(row(hub.findViewById(R.id.recyclerPayments), rowText), R.id.cardPayment);
        return AppRun.next(hub, PagoDetalleActivity.class);
    }
}
