package com.norlezo.ventas;

import static com.norlezo.ventas.Screens.drawer;
import static com.norlezo.ventas.Screens.home;
import static com.norlezo.ventas.Screens.text;
import static com.norlezo.ventas.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Payments and collections (JOBS.md section Y), run from the app's start against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    // ---- Y14 all payments list and its filter ----

    @Test
    public void drawerPaymentsListsServerPayments() throws Exception {
        PagosActivity pagos = drawer(home("admin", "admin123"), R.id.nav_payments, PagosActivity.class);
        RecyclerView list = pagos.findViewById(R.id.recyclerPagos);
        View row = row(list, "A cuenta, sin pedido asignado");
        assertTrue(texts(row), texts(row).toLowerCase().contains("decoraciones rivera"));
        int shown = list.getAdapter().getItemCount();
        assertEquals("Mostrando " + shown + " de " + shown + " Pagos", text(pagos, R.id.txtTotalInfo));
        // a payment on account has no order: it opens its own detail
        click(row(list, "Transferencia a cuenta"), R.id.cardPayment);
        PagoDetalleActivity detail = AppRun.next(pagos, PagoDetalleActivity.class);
        assertTrue(text(detail, R.id.txtAmount).contains("300.000,00"));
    }

    @Test
    public void paymentsFilterByTypeAndState() throws Exception {
        PagosActivity pagos = drawer(home("admin", "admin123"), R.id.nav_payments, PagosActivity.class);
        RecyclerView list = pagos.findViewById(R.id.recyclerPagos);
        row(list, "Saldo en efectivo");
        shadowOf(pagos).clickMenuItem(R.id.action_filter);
        FilterPagosActivity filter = AppRun.next(pagos, FilterPagosActivity.class);
        select(filter, R.id.spnTiposPagos, "EFECTIVO");
        select(filter, R.id.spnEstado, "NO VERIFICADO");
        filter.findViewById(R.id.btnAplicar).performClick();
        returnResult(filter, pagos);
        AppRun.waitFor("filtered list", () -> pagos.findViewById(R.id.relative_search_alert).getVisibility() == View.VISIBLE
                && !pagos.findViewById(R.id.frame_wait).isShown());
        String all = allRows(list);
        assertTrue(all, all.contains("A cuenta, sin pedido asignado"));
        assertFalse(all, all.contains("Saldo en efectivo"));
        assertFalse(all, all.contains("Transferencia"));
    }

    // ---- Y12 pending payments by client, Y13 pending-payment orders ----

    @Test
    public void pendingByClientOpensThatClientsOrders() throws Exception {
        PagosPendientesClientsActivity clients = drawer(home("admin", "admin123"), R.id.nav_pending_payments_clients,
                PagosPendientesClientsActivity.class);
        View row = row(clients.findViewById(R.id.recyclerPagosPendientes), "PERSIANAS NORTE");
        click(row, R.id.txtClienteNombre);
        PagosPendientesOrdersActivity orders = AppRun.next(clients, PagosPendientesOrdersActivity.class);
        RecyclerView list = orders.findViewById(R.id.recyclerPagosPendientes);
        row(list, "100263");
        String all = allRows(list);
        assertFalse(all, all.contains("CORTINAS SUR"));
    }

    @Test
    public void pendingOrdersSortedByDebt() throws Exception {
        PagosPendientesOrdersActivity orders = drawer(home("admin", "admin123"), R.id.nav_pending_payments_orders,
                PagosPendientesOrdersActivity.class);
        RecyclerView list = orders.findViewById(R.id.recyclerPagosPendientes);
        row(list, "100231");
        // The filter opens from the search field's right-hand icon.
        EditText search = orders.findViewById(R.id.edtSearch);
        float x = search.getWidth() - 5, y = search.getHeight() / 2f;
        search.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        search.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        PagosPendientesFilterActivity filter = AppRun.next(orders, PagosPendientesFilterActivity.class);
        select(filter, R.id.spnOrden, "Monto de deuda");
        filter.findViewById(R.id.btnAplicar).performClick();
        returnResult(filter, orders);
        AppRun.waitFor("sorted list", () -> !orders.findViewById(R.id.frame_wait).isShown());
        Matcher m = Pattern.compile("Pendiente: +\\| USD +\\| ([\\d.,]+)").matcher(allRows(list));
        double last = Double.MAX_VALUE;
        int count = 0;
        while (m.find()) {
            double debt = Double.parseDouble(m.group(1).replace(".", "").replace(",", "."));
            assertTrue(m.group(1), debt <= last);
            last = debt;
            count++;
        }
        assertTrue(count > 2);
    }

    // ---- Y1 order payment hub, Y10 payment detail, Y11 payment edit ----

    @Test
    public void paymentHubListsOrderPaymentsAndOpensDetail() throws Exception {
        PaymentActivity hub = paymentHub("100263");
        View row = row(hub.findViewById(R.id.recyclerPayments), "TRANSFERENCIA");
        assertEquals(View.VISIBLE, hub.findViewById(R.id.linear_buttons).getVisibility());
        click(row, R.id.cardPayment);
        PagoDetalleActivity detail = AppRun.next(hub, PagoDetalleActivity.class);
        assertEquals("TRANSFERENCIA", text(detail, R.id.txtTipoPago));
        assertTrue(text(detail, R.id.txtAmount).contains("600.000,00"));
        assertEquals("NO", text(detail, R.id.txtVerificado));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.imgEdit).getVisibility());
    }

    @Test
    public void sellerEditsUnverifiedPaymentButAddsNoneToVerifiedOrder() throws Exception {
        PagosPendientesOrdersActivity orders = drawer(home("mperez", "mperez123"), R.id.nav_pending_payments_orders,
                PagosPendientesOrdersActivity.class);
        click(row(orders.findViewById(R.id.recyclerPagosPendientes), "100258"), R.id.txtClienteNombre);
        PaymentActivity hub = AppRun.next(orders, PaymentActivity.class);
        assertEquals(View.GONE, hub.findViewById(R.id.linear_buttons).getVisibility());
        click(row(hub.findViewById(R.id.recyclerPayments), "CHEQUE"), R.id.cardPayment);
        PagoDetalleActivity detail = AppRun.next(hub, PagoDetalleActivity.class);
        assertEquals("NO", text(detail, R.id.txtVerificado));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.imgEdit).getVisibility());
    }

    @Test
    public void paymentIsEditedFromItsDetail() throws Exception {
        PagoDetalleActivity detail = paymentDetail("100263", "TRANSFERENCIA");
        PagoEdicionActivity edit = open(detail, R.id.imgEdit, PagoEdicionActivity.class);
        assertEquals("Transferencia", text(edit, R.id.edtNotas));
        assertTrue(texts(edit.findViewById(android.R.id.content)).contains("Total en dólares"));
        type(edit, R.id.edtMonto, "0");
        edit.findViewById(R.id.btnConfirm).performClick();
        AppRun.waitFor("the refusal", () -> "El monto debe ser mayor a cero.".equals(toast()));
        type(edit, R.id.edtMonto, "60000000");
        type(edit, R.id.edtCotizacion, "120000");
        assertEquals("500.00", text(edit, R.id.txtCotizacionTotal));
        type(edit, R.id.edtNotas, "Transferencia Galicia 4021");
        edit.findViewById(R.id.btnConfirm).performClick();
        returnResult(edit, detail);
        assertEquals("Pago 9005 modificado.", toast());
        assertEquals("TRANSFERENCIA GALICIA 4021", text(detail, R.id.txtDescripcion).toUpperCase());
    }

    @Test
    public void paymentVoucherIsReplacedFromTheEditScreen() throws Exception {
        PagoDetalleActivity detail = paymentDetail("100270", "EFECTIVO");
        PagoEdicionActivity edit = open(detail, R.id.imgEdit, PagoEdicionActivity.class);
        pickPdf(edit, R.id.imgEditPDF);
        // The picked file goes through the crop screen; leaving it sends the voucher as picked.
        Intent crop = shadowOf(edit).getNextStartedActivity();
        shadowOf(edit).receiveResult(crop, Activity.RESULT_CANCELED, null);
        returnResult(edit, detail);
        assertEquals("Comprobante modificado correctamente", toast());
    }

    // ---- Y2 .. Y6 payments of an order ----

    @Test
    public void cashPaymentOnAccountIsAssignedToOrder() throws Exception {
        PaymentActivity hub = paymentHub("100258");
        ClientePedidoPagoEfectivoActivity cash = open(hub, R.id.iconCash, ClientePedidoPagoEfectivoActivity.class);
        View row = row(cash.findViewById(R.id.recyclerPagos), "200.000");
        click(row, R.id.txtAddPayment);
        returnResult(cash, hub);
        assertEquals("Pago asignado correctamente", toast());
        assertTrue(texts(row(hub.findViewById(R.id.recyclerPayments), "200.000,00")).contains("EFECTIVO"));
    }

    @Test
    public void chequeInPortfolioIsAssignedToOrder() throws Exception {
        PaymentActivity hub = paymentHub("100270");
        ClientePedidoPagoChequeActivity cheques = open(hub, R.id.iconCheck, ClientePedidoPagoChequeActivity.class);
        View row = row(cheques.findViewById(R.id.recyclerPagos), "30001122");
        click(row, R.id.txtAddPayment);
        returnResult(cheques, hub);
        assertEquals("Pago asignado correctamente", toast());
        assertTrue(texts(row(hub.findViewById(R.id.recyclerPayments), "95.000,00")).contains("CHEQUE"));
    }

    @Test
    public void bankTransferWithVoucherIsRegistered() throws Exception {
        PaymentActivity hub = paymentHub("100274");
        ClientePedidoPagoBancoActivity bank = open(hub, R.id.iconBank, ClientePedidoPagoBancoActivity.class);
        assertTrue(texts(bank.findViewById(android.R.id.content)).contains("Total en dólares"));
        select(bank, R.id.spnCuenta, "Banco Galicia Galicia CC 4021-3");
        type(bank, R.id.edtMonto, "15000000");
        pickPdf(bank, R.id.btnUploadPDF);
        bank.findViewById(R.id.btnConfirm).performClick();
        returnResult(bank, hub);
        assertEquals("Pago registrado correctamente", toast());
        assertTrue(texts(row(hub.findViewById(R.id.recyclerPayments), "150.000,00")).contains("TRANSFERENCIA"));
    }

    @Test
    public void bankTransferNeedsAccountAndVoucher() throws Exception {
        PaymentActivity hub = paymentHub("100274");
        ClientePedidoPagoBancoActivity bank = open(hub, R.id.iconBank, ClientePedidoPagoBancoActivity.class);
        type(bank, R.id.edtMonto, "100");
        bank.findViewById(R.id.btnConfirm).performClick();
        assertEquals("Hay campos incompletos o con errores", toast());
        assertEquals("Seleccione una cuenta", text(bank, R.id.cuentaLayout));
        assertEquals("Adjunte el comprobante", text(bank, R.id.uploadPdfLayout));
        assertFalse(bank.isFinishing());
    }

    @Test
    public void financieraPaymentWithVoucherIsRegistered() throws Exception {
        PaymentActivity hub = paymentHub("100245");
        ClientePedidoPagoFinancieraActivity fin = open(hub, R.id.iconCheckFinanciera, ClientePedidoPagoFinancieraActivity.class);
        assertTrue(texts(fin.findViewById(android.R.id.content)).contains("Total en dólares"));
        type(fin, R.id.edtMonto, "5000000");
        pickPdf(fin, R.id.btnUploadPDF);
        fin.findViewById(R.id.btnConfirm).performClick();
        returnResult(fin, hub);
        assertEquals("Pago registrado correctamente", toast());
        assertTrue(texts(row(hub.findViewById(R.id.recyclerPayments), "50.000,00")).contains("FINANCIERA"));
    }

    @Test
    public void specialPaymentIsRegistered() throws Exception {
        PaymentActivity hub = paymentHub("100231");
        ClientePedidoPagoEspecialActivity special = open(hub, R.id.iconTransference, ClientePedidoPagoEspecialActivity.class);
        assertTrue(texts(special.findViewById(android.R.id.content)).contains("Total en dólares"));
        type(special, R.id.edtMonto, "1000000");
        special.findViewById(R.id.btnConfirm).performClick();
        assertEquals("Ingrese una nota", text(special, R.id.notasLayout));
        type(special, R.id.edtNotas, "Compensación de flete");
        special.findViewById(R.id.btnConfirm).performClick();
        returnResult(special, hub);
        assertEquals("Pago enviado correctamente", toast());
        assertTrue(texts(row(hub.findViewById(R.id.recyclerPayments), "10.000,00")).contains("ESPECIAL"));
    }

    // ---- helpers ----

    /** The order's payments screen as the pending-payment orders list opens it. */
    static PaymentActivity paymentHub(String orderId) throws Exception {
        PagosPendientesOrdersActivity orders = drawer(home("admin", "admin123"), R.id.nav_pending_payments_orders,
                PagosPendientesOrdersActivity.class);
        click(row(orders.findViewById(R.id.recyclerPagosPendientes), orderId), R.id.txtClienteNombre);
        return AppRun.next(orders, PaymentActivity.class);
    }

    /** The detail of the order's payment whose row shows the text, opened from the payments screen. */
    static PagoDetalleActivity paymentDetail(String orderId, String rowText) throws Exception {
        PaymentActivity hub = paymentHub(orderId);
        click(row(hub.findViewById(R.id.recyclerPayments), rowText), R.id.cardPayment);
        return AppRun.next(hub, PagoDetalleActivity.class);
    }

    /** Taps a button and follows the screen it starts. */
    static <T extends Activity> T open(Activity from, int buttonId, Class<T> screen) {
        from.findViewById(buttonId).performClick();
        return AppRun.next(from, screen);
    }

    /** Taps the PDF button and hands a PDF back from the file picker it starts. */
    static void pickPdf(Activity a, int buttonId) throws Exception {
        a.findViewById(buttonId).performClick();
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("application/pdf", picker.getType());
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(pdf()));
    }

    /** Hands the finished screen's result to the screen that started it. */
    static void returnResult(Activity child, Activity parent) {
        AppRun.waitFor(child.getClass().getSimpleName() + " to finish", child::isFinishing);
        ShadowActivity s = shadowOf(child);
        shadowOf(parent).receiveResult(child.getIntent(), s.getResultCode(), s.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the list until a row shows the text, and returns that row. */
    static View row(RecyclerView list, String text) {
        View[] found = new View[1];
        try {
            AppRun.waitFor("a row with " + text, () -> {
                RecyclerView.Adapter<?> a = list.getAdapter();
                for (int i = 0; a != null && i < a.getItemCount(); i++) {
                    list.scrollToPosition(i);
                    shadowOf(Looper.getMainLooper()).idle();
                    RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
                    if (h != null && texts(h.itemView).contains(text)) {
                        found[0] = h.itemView;
                        return true;
                    }
                }
                return false;
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " in\n" + allRows(list));
        }
        return found[0];
    }

    static String allRows(RecyclerView list) {
        StringBuilder b = new StringBuilder();
        RecyclerView.Adapter<?> a = list.getAdapter();
        for (int i = 0; a != null && i < a.getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            if (h != null) b.append(texts(h.itemView)).append('\n');
        }
        return b.toString();
    }

    /** Clicks a view of a row; a ripple layout hands its listener to its child. */
    static void click(View row, int id) {
        View v = row.findViewById(id);
        assertNotNull(v);
        if (!v.hasOnClickListeners() && v instanceof ViewGroup) v = ((ViewGroup) v).getChildAt(0);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity a, int id, String value) {
        EditText e = a.findViewById(id);
        e.setText(value);
    }

    static void select(Activity a, int id, String value) {
        Spinner s = a.findViewById(id);
        for (int i = 0; i < s.getCount(); i++) {
            if (String.valueOf(s.getItemAtPosition(i)).equals(value)) {
                s.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(value + " not offered");
    }

    /** The text of the latest toast; the app's toasts carry their text in a custom view. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return "";
        if (t.getView() != null && t.getView().findViewById(R.id.text) != null) {
            return ((TextView) t.getView().findViewById(R.id.text)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** A small PDF, as a file picker would hand it back. */
    static Uri pdf() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "comprobante.pdf");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("%PDF-1.4\n1 0 obj<<>>endobj\ntrailer<<>>\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));
        }
        return Uri.fromFile(f);
    }

}
