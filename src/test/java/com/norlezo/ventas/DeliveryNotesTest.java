/*
 * Drives the delivery-note screens under Robolectric, and every test starts from a new home screen
 * and reaches the list through the drawer's entry for all notes. The list test searches by order
 * number, clears the search and then applies a note-number filter whose result is handed back to
 * the list with returnResult. The detail test reads the header fields, the downloaded PDF and the
 * link to the order. The new-note test walks the form's checks one by one before a save and then
 * tries the same number again. The edit test changes a note's number from its detail screen.
 */
package com.norlezo.ventas;

import static com.norlezo.ventas.Screens.clickRow;
import static com.norlezo.ventas.Screens.count;
import static com.norlezo.ventas.Screens.downloaded;
import static com.norlezo.ventas.Screens.drawer;
import static com.norlezo.ventas.Screens.home;
import static com.norlezo.ventas.Screens.pickPdf;
import static com.norlezo.ventas.Screens.returnResult;
import static com.norlezo.ventas.Screens.rowTexts;
import static com.norlezo.ventas.Screens.tapRightIcon;
import static com.norlezo.ventas.Screens.text;
import static com.norlezo.ventas.Screens.toast;
import static com.norlezo.ventas.Screens.typingPause;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.norlezo.ventas.activities.FilterRemitoActivity;
import com.norlezo.ventas.activities.MainActivity;
import com.norlezo.ventas.activities.PedidoDetalleActivity;
import com.norlezo.ventas.activities.RemitoActivity;
import com.norlezo.ventas.activities.RemitoDetalleActivity;
import com.norlezo.ventas.activities.RemitoEditActivity;
import com.norlezo.ventas.activities.RemitosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Delivery notes: list, detail, a new note and its edit. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryNotesTest {

    // ---- delivery note list ----

    @Test
    public void deliveryNotesAreSearchedByOrderAndFilteredByNumber() throws Exception {
        RemitosActivity list = toDeliveryNotes();
        // The unfiltered list already holds R-00001544, the note that the order search below must
        // narrow down to.
        assertTrue(rowTexts(list.findViewById(R.id.recyclerRemitos)).contains("R-00001544"));

        ((EditText) list.findViewById(R.id.edtSearch)).setText("100258");
        // The search text is set straight on the field, so typingPause stands between that change
        // and the check of the rows.
        typingPause();
        // Order 100258 has one note, R-00001544, which the detail test also shows as belonging to
        // 100258, so exactly one row must remain.
        AppRun.waitFor("the order's note", () -> count(list.findViewById(R.id.recyclerRemitos)) == 1);
        assertTrue(rowTexts(list.findViewById(R.id.recyclerRemitos)).contains("R-00001544"));
        list.findViewById(R.id.imgClose).performClick();
        // At least three rows shows that closing the search brought back the whole list and not
        // just the searched note.
        AppRun.waitFor("all notes again", () -> count(list.findViewById(R.id.recyclerRemitos)) >= 3);

        // The filter screen is opened from the search field's right-hand icon, not from a menu.
        tapRightIcon(list.findViewById(R.id.edtSearch));
        FilterRemitoActivity filter = AppRun.next(list, FilterRemitoActivity.class);
        ((EditText) filter.findViewById(R.id.edtNumeroRemito)).setText("1561");
        filter.findViewById(R.id.btnAplicar).performClick();
        // returnResult is given the list and the finished filter screen so that the list receives
        // what the filter screen set as its result.
        returnResult(list, filter);
        // Filtering by 1561 leaves a single row, and the row shows that number padded to eight
        // digits, R-00001561.
        AppRun.waitFor("note 1561", () -> count(list.findViewById(R.id.recyclerRemitos)) == 1);
        assertTrue(rowTexts(list.findViewById(R.id.recyclerRemitos)).contains("R-00001561"));
    }

    // ---- delivery note detail ----

    @Test
    public void deliveryNoteDetailShowsTheNoteAndLinksItsOrder() throws Exception {
        RemitoDetalleActivity detail = toDeliveryNote("R-00001544");
        assertEquals("30-59876543-2", text(detail, R.id.txtCuit));
        assertEquals("100258", text(detail, R.id.txtOrderId));
        assertTrue(text(detail, R.id.txtMonto).contains("1.690.000"));
        // the note's PDF, downloaded from the file host
        assertTrue(downloaded("PREFIX_PDF_REMITODETALLEANDEDIT_402").contains("(REMITO R 00003-00001544)"));

        // The check peeks at the started intent without consuming it and compares the component's
        // class name, returning false while no start has been recorded yet.
        detail.findViewById(R.id.txtOrderId).performClick();
        AppRun.waitFor("order opened", () -> {
            Intent next = shadowOf(detail).peekNextStartedActivity();
            return next != null && PedidoDetalleActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    // ---- new delivery note ----

    @Test
    public void newDeliveryNoteWithItsScanIsSavedOnce() throws Exception {
        RemitosActivity list = toDeliveryNotes();
        list.findViewById(R.id.fabNew).performClick();
        RemitoActivity note = AppRun.next(list, RemitoActivity.class);
        note.findViewById(R.id.btnConfirm).performClick();
        // Confirming before anything is typed puts no_pedido_error on the layout that holds the
        // order field.
        assertEquals(note.getString(R.string.no_pedido_error), text(note, R.id.remitoLayout));

        ((EditText) note.findViewById(R.id.edtPedidoNro)).setText("999999");
        // The unknown order is reported on that same layout, but only after a lookup, so the test
        // waits for the text instead of asserting it at once.
        AppRun.waitFor("unknown order", () -> note.getString(R.string.not_exist_order).equals(text(note, R.id.remitoLayout)));
        ((EditText) note.findViewById(R.id.edtPedidoNro)).setText("100231");
        // A known order fills in its client's CUIT, and the test waits for it so the later checks
        // run against a loaded order.
        AppRun.waitFor("order's client", () -> text(note, R.id.edtCuit).equals("30701112223"));
        ((EditText) note.findViewById(R.id.edtPuntoVenta)).setText("3");
        ((EditText) note.findViewById(R.id.edtComprobante)).setText("");
        note.findViewById(R.id.btnConfirm).performClick();
        // An empty voucher number is refused with invalid_nro_comprobante on its own layout, even
        // though the order and point of sale are set.
        assertEquals(note.getString(R.string.invalid_nro_comprobante), text(note, R.id.comprobanteLayout));

        ((EditText) note.findViewById(R.id.edtComprobante)).setText("1999");
        note.findViewById(R.id.btnConfirm).performClick();
        // With a valid number but no PDF picked, the confirm is refused through a toast instead of
        // a field error.
        assertEquals(note.getString(R.string.invalid_PDF_remito), toast());

        pickPdf(note, R.id.btnUploadPDF);
        // Picking a PDF shows the viewer and hides the placeholder for a missing file.
        assertEquals(View.VISIBLE, note.findViewById(R.id.pdfViewer).getVisibility());
        assertEquals(View.GONE, note.findViewById(R.id.frame_no_pdf).getVisibility());
        note.findViewById(R.id.btnConfirm).performClick();
        RemitosActivity after = AppRun.next(note, RemitosActivity.class);
        // The save opens a new list screen, and the new note appears there as its number padded to
        // eight digits, so 1999 shows as R-00001999.
        AppRun.waitFor("new note listed", () -> rowTexts(after.findViewById(R.id.recyclerRemitos)).contains("R-00001999"));

        after.findViewById(R.id.fabNew).performClick();
        RemitoActivity again = AppRun.next(after, RemitoActivity.class);
        ((EditText) again.findViewById(R.id.edtPedidoNro)).setText("100231");
        AppRun.waitFor("order's client", () -> text(again, R.id.edtCuit).equals("30701112223"));
        ((EditText) again.findViewById(R.id.edtPuntoVenta)).setText("3");
        ((EditText) again.findViewById(R.id.edtComprobante)).setText("1999");
        pickPdf(again, R.id.btnUploadPDF);
        again.findViewById(R.id.btnConfirm).performClick();
        // The same order, point of sale and number with a PDF pass every form check, yet the save
        // is refused with check_refer_exist, which proves the first note was stored once.
        AppRun.waitFor("duplicate refused", () -> again.getString(R.string.check_refer_exist).equals(toast()));
    }

    // ---- delivery note edit ----

    @Test
    public void deliveryNoteIsEditedFromItsDetail() throws Exception {
        RemitoDetalleActivity detail = toDeliveryNote("R-00001520");
        detail.findViewById(R.id.imgEdit).performClick();
        RemitoEditActivity edit = AppRun.next(detail, RemitoEditActivity.class);
        // The edit form shows the note's number padded to eight digits, 00001520.
        assertEquals("00001520", text(edit, R.id.edtComprobante));
        ((EditText) edit.findViewById(R.id.edtComprobante)).setText("");
        edit.findViewById(R.id.btnConfirm).performClick();
        // Emptying the number gets the same invalid_nro_comprobante error as on the new-note form.
        assertEquals(edit.getString(R.string.invalid_nro_comprobante), text(edit, R.id.comprobanteLayout));

        ((EditText) edit.findViewById(R.id.edtComprobante)).setText("1521");
        edit.findViewById(R.id.btnConfirm).performClick();
        // The edit screen finishes once the save is done, and only then is its toast checked.
        AppRun.waitFor("note saved", edit::isFinishing);
        assertEquals(edit.getString(R.string.remito_edited_ok), toast());
        // The detail shows the new number only after the edit screen's result has been handed back
        // to it.
        returnResult(detail, edit);
        assertTrue(text(detail, R.id.txtComprobante).contains("00001521"));
    }

    // ---- helpers ----

    private static RemitosActivity toDeliveryNotes() throws Exception {
        // Each call builds a new home screen, so every test begins from the same starting point.
        MainActivity main = home();
        return drawer(main, R.id.nav_remits_all, RemitosActivity.class);
    }

    /**
     * Opens the list, clicks the row that shows this note number and returns the detail screen
     * that the row started.
     */
    private static RemitoDetalleActivity toDeliveryNote(String number) throws Exception {
        RemitosActivity list = toDeliveryNotes();
        clickRow(list, R.id.recyclerRemitos, number);
        return AppRun.next(list, RemitoDetalleActivity.class);
    }
}
