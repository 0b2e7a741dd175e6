/*
 * Drives the receipt screens under Robolectric, each test reaching the receipt list through the
 * home drawer via toReceipts or toReceipt. A screen started from another is picked up with
 * AppRun.next, and a finished screen's result is handed back with returnResult. Work that
 * completes later is polled with AppRun.waitFor before anything is asserted. Names and amounts
 * come from the seeded data, and amounts typed into the forms carry two implied decimals, so
 * 25000000 is shown as 250.000,00.
 */
package com.norlezo.ventas;

import static com.norlezo.ventas.Screens.clickRow;
import static com.norlezo.ventas.Screens.count;
import static com.norlezo.ventas.Screens.drawer;
import static com.norlezo.ventas.Screens.home;
import static com.norlezo.ventas.Screens.laidOut;
import static com.norlezo.ventas.Screens.returnResult;
import static com.norlezo.ventas.Screens.rowTexts;
import static com.norlezo.ventas.Screens.tapRightIcon;
import static com.norlezo.ventas.Screens.text;
import static com.norlezo.ventas.Screens.toast;
import static com.norlezo.ventas.Screens.typingPause;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.norlezo.ventas.activities.FilterReciboActivity;
import com.norlezo.ventas.activities.MainActivity;
import com.norlezo.ventas.activities.ReciboAltaActivity;
import com.norlezo.ventas.activities.ReciboDetalleActivity;
import com.norlezo.ventas.activities.ReciboEdicionActivity;
import com.norlezo.ventas.activities.RecibosActivity;
import com.norlezo.ventas.view.PopupSendEmail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Receipts: list, detail, a new receipt and its edit. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptsTest {

    // ---- receipt list ----

    @Test
    public void receiptsAreSearchedByNumberAndFilteredByAmount() throws Exception {
        // The unfiltered list has to show Ana Martínez's receipt before the search narrows it.
        RecibosActivity list = toReceipts();
        assertTrue(rowTexts(list.findViewById(R.id.recyclerRecibos)).contains("Ana Martínez"));

        ((EditText) list.findViewById(R.id.edtSearch)).setText("011");
        // The search reacts only after a typing pause, so the list is polled rather than read at
        // once.
        typingPause();
        AppRun.waitFor("receipt 11 found", () -> count(list.findViewById(R.id.recyclerRecibos)) == 1);
        assertTrue(rowTexts(list.findViewById(R.id.recyclerRecibos)).contains("Ana Martínez"));
        // its total is cash plus cheques, as the receipt form adds it up (its 150 dollars apart)
        clickRow(list, R.id.recyclerRecibos, "Ana Martínez");
        // The row click opens the detail screen, whose total for this receipt must read 0,00.
        assertEquals("0,00", text(AppRun.next(list, ReciboDetalleActivity.class), R.id.txtMontoTotal));
        // Closing the detail leaves the search and shows the whole list again, hence at least
        // three rows.
        list.findViewById(R.id.imgClose).performClick();
        assertTrue(count(list.findViewById(R.id.recyclerRecibos)) >= 3);

        // The search field's right icon opens the amount filter screen.
        tapRightIcon(list.findViewById(R.id.edtSearch));
        FilterReciboActivity filter = AppRun.next(list, FilterReciboActivity.class);
        ((EditText) filter.findViewById(R.id.edtMontoDesde)).setText("100000000");
        filter.findViewById(R.id.btnAplicar).performClick();
        // Under Robolectric a finished activity's result reaches its caller only when delivered
        // explicitly.
        returnResult(list, filter);
        AppRun.waitFor("receipts of a million or more", () -> count(list.findViewById(R.id.recyclerRecibos)) == 1);
        assertTrue(rowTexts(list.findViewById(R.id.recyclerRecibos)).contains("1.350.000,00"));
        // The alert strip stays visible while a filter is in force.
        assertEquals(View.VISIBLE, list.findViewById(R.id.relative_search_alert).getVisibility());
    }

    // ---- receipt detail ----

    @Test
    public void receiptDetailShowsItsPdfAndMailsIt() throws Exception {
        // The 1.350.000,00 row opens receipt RC 00010.
        ReciboDetalleActivity detail = toReceipt("1.350.000,00");
        assertEquals("RC 00010", text(detail, R.id.txtNumeroRecibo));
        // The full-screen button appears only once the PDF has been loaded.
        AppRun.waitFor("receipt PDF", () -> detail.findViewById(R.id.fabFullscreen).getVisibility() == View.VISIBLE);
        shadowOf(detail).clickMenuItem(R.id.nav_download);
        // The download notice is looked for among the texts under the coordinator layout, where a
        // snackbar is shown.
        AppRun.waitFor("download told", () -> Screens.texts(detail.findViewById(R.id.coordinator)).contains(detail.getString(R.string.download_pedido)));

        shadowOf(detail).clickMenuItem(R.id.nav_send_client);
        // Sending to the client opens a PopupSendEmail dialog, fetched as the latest dialog.
        AppRun.waitFor("contacts to mail", () -> ShadowDialog.getLatestDialog() instanceof PopupSendEmail);
        PopupSendEmail popup = (PopupSendEmail) ShadowDialog.getLatestDialog();
        RecyclerView contacts = popup.findViewById(R.id.recyclerContacts);
        CheckBox first = laidOut(contacts).getChildAt(0).findViewById(R.id.chkContact);
        CheckBox second = laidOut(contacts).getChildAt(1).findViewById(R.id.chkContact);
        // Every contact starts checked, so both clicks below clear the selection.
        assertTrue(first.isChecked() && second.isChecked());
        first.performClick();
        second.performClick();
        popup.findViewById(R.id.btnConfirm).performClick();
        // Confirming with no contact checked leaves the popup open and raises this toast.
        assertEquals("Debe seleccionar al menos un remitente para el envío de email", toast());

        // Rechecking only the first contact sends the receipt to that one address.
        first.performClick();
        popup.findViewById(R.id.btnConfirm).performClick();
        AppRun.waitFor("mail sent", () -> toast().equals("Se envió el recibo 00010 a compras@cortinasdelsur.example."));
        // A successful send closes the popup.
        assertTrue(!popup.isShowing());
    }

    // ---- new receipt ----

    @Test
    public void newReceiptIsIssuedAndOpened() throws Exception {
        RecibosActivity list = toReceipts();
        list.findViewById(R.id.fabNewReceipt).performClick();
        ReciboAltaActivity alta = AppRun.next(list, ReciboAltaActivity.class);
        // The form fills the next receipt number later, so the test waits for it before pressing
        // add.
        AppRun.waitFor("next number", () -> text(alta, R.id.edtReciboNumero).length() > 0);
        alta.findViewById(R.id.btnAdd).performClick();
        // On an empty form both the client and the representative report their error.
        assertEquals(alta.getString(R.string.invalid_client), text(alta, R.id.clienteLayout));
        assertEquals(alta.getString(R.string.empty_representante), text(alta, R.id.representanteLayout));

        // the order number fills the client ("razón social - nombre"), which names no client of the list
        ((EditText) alta.findViewById(R.id.edtPedidoId)).setText("100258");
        // The client field is locked once the order number has filled it.
        AppRun.waitFor("the order's client", () -> !alta.findViewById(R.id.edtCliente).isEnabled());
        ((EditText) alta.findViewById(R.id.edtRepresentante)).setText("Jorge Rivera");
        ((EditText) alta.findViewById(R.id.edtRepresentanteDni)).setText("25111222");
        ((EditText) alta.findViewById(R.id.edtCheque)).setText("5000000");
        alta.findViewById(R.id.btnAdd).performClick();
        // A cheque amount alone still fails, with the empty cheque-list error on its layout.
        AppRun.waitFor("the order checked", () -> alta.getString(R.string.empty_check_list).equals(text(alta, R.id.listaChequesLayout)));

        ((EditText) alta.findViewById(R.id.edtCheque)).setText("0");
        ((EditText) alta.findViewById(R.id.edtEfectivo)).setText("25000000");
        // Cheque 0 and cash 25000000 give a total of 250.000,00, as asserted in the detail.
        alta.findViewById(R.id.btnAdd).performClick();
        AppRun.waitFor("receipt issued", alta::isFinishing);
        // The issued receipt comes back to the list, which then opens its detail.
        returnResult(list, alta);
        ReciboDetalleActivity detail = AppRun.next(list, ReciboDetalleActivity.class);
        assertEquals("250.000,00", text(detail, R.id.txtMontoTotal));
        assertTrue(text(detail, R.id.txtNombreCliente).contains("RIVERA"));
        // The list also gains a row with the new total.
        assertTrue(rowTexts(list.findViewById(R.id.recyclerRecibos)).contains("250.000,00"));
    }

    // ---- receipt edit ----

    @Test
    public void receiptIsEditedFromItsDetail() throws Exception {
        ReciboDetalleActivity detail = toReceipt("800.000,00");
        detail.findViewById(R.id.imgEdit).performClick();
        ReciboEdicionActivity edit = AppRun.next(detail, ReciboEdicionActivity.class);
        // The edit form loads the receipt's cheque amount as 800.000,00.
        assertEquals("800.000,00", text(edit, R.id.edtCheque));
        ((EditText) edit.findViewById(R.id.edtRepresentante)).setText("");
        edit.findViewById(R.id.btnAdd).performClick();
        // Blanking the representative makes saving fail with the empty-representative error.
        AppRun.waitFor("order checked", () -> edit.getString(R.string.empty_representante).equals(text(edit, R.id.representanteLayout)));

        ((EditText) edit.findViewById(R.id.edtRepresentante)).setText("Marina Paz");
        ((EditText) edit.findViewById(R.id.edtEfectivo)).setText("10000000");
        edit.findViewById(R.id.btnAdd).performClick();
        AppRun.waitFor("receipt saved", edit::isFinishing);
        // The saved edit is handed back to the detail screen, which shows the new figures.
        returnResult(detail, edit);
        assertEquals("900.000,00", text(detail, R.id.txtMontoTotal));
        assertEquals("100.000,00", text(detail, R.id.txtPagoEfectivo));
    }

    // ---- helpers ----

    private static RecibosActivity toReceipts() throws Exception {
        // Goes through the home screen each time, so each test starts from a fresh main activity.
        MainActivity main = home();
        return drawer(main, R.id.nav_receipt, RecibosActivity.class);
    }

    /** Opens, from the list, the receipt whose row shows the amount. */
    private static ReciboDetalleActivity toReceipt(String amount) throws Exception {
        // The amount is matched against the rows' texts, so it has to appear in the unfiltered
        // list.
        RecibosActivity list = toReceipts();
        clickRow(list, R.id.recyclerRecibos, amount);
        return AppRun.next(list, ReciboDetalleActivity.class);
    }
}
