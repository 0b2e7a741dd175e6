/*
 * Drives the cash box, purchase and expense screens under Robolectric. Each test logs in through
 * home(), opens a screen from the navigation drawer, fills fields on the activities and reads back
 * lists, labels, error texts and toasts. A child screen is taken with AppRun.next. When the parent
 * started that screen for a result, returnResult hands the result back before the parent's list is
 * checked. Checks made after a save or a filter go through AppRun.waitFor with a named condition
 * instead of a single assertion.
 */
package com.norlezo.ventas;

import static com.norlezo.ventas.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.norlezo.ventas.activities.CajaActivity;
import com.norlezo.ventas.activities.FilterCajaActivity;
import com.norlezo.ventas.activities.FilterPurchaseActivity;
import com.norlezo.ventas.activities.FilterPurchaseNoInvoiceActivity;
import com.norlezo.ventas.activities.InvoiceDetailActivity;
import com.norlezo.ventas.activities.InvoiceEditActivity;
import com.norlezo.ventas.activities.MainActivity;
import com.norlezo.ventas.activities.MovimientoDetalleActivity;
import com.norlezo.ventas.activities.NoInvoiceDetailActivity;
import com.norlezo.ventas.activities.PaymentDepositActivity;
import com.norlezo.ventas.activities.PaymentInvoiceActivity;
import com.norlezo.ventas.activities.PaymentTransferenceActivity;
import com.norlezo.ventas.activities.PaymentWithoutInvoiceActivity;
import com.norlezo.ventas.activities.PaymentWithoutInvoiceEdicionActivity;
import com.norlezo.ventas.activities.PedidosActivity;
import com.norlezo.ventas.activities.PurchaseInvoiceActivity;
import com.norlezo.ventas.activities.PurchaseNoInvoiceActivity;
import com.norlezo.ventas.model.controller.OrderController;
import com.norlezo.ventas.model.controller.PaymentController;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Gasto;
import com.norlezo.ventas.view.CustomEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Cash boxes, purchases with invoice and expenses without one. */
@RunWith(RobolectricTestRunner.class)
public class CashPurchasesTest {

    // ---- cash box ----

    @Test
    public void cashBoxShowsMovementsFiltersAndOpensDetail() throws Exception {
        // toCash logs in as the default user and opens the first cash box from the drawer. The
        // title names the box and its currency. The seeded list holds a fuel movement, which the
        // filter below must hide.
        CajaActivity caja = toCash();
        assertEquals("Caja Central (Pesos)", caja.getTitle().toString());
        assertTrue(rowTexts(caja.findViewById(R.id.recyclerCaja)).contains("Combustible reparto"));

        // Tapping the icon at the right end of the search field starts the movement filter screen
        // instead of running a search.
        tapRightIcon(caja.findViewById(R.id.edtSearch));
        FilterCajaActivity filter = AppRun.next(caja, FilterCajaActivity.class);
        ((Spinner) filter.findViewById(R.id.spnTipoMovimiento)).setSelection(3);
        // Index 3 of the movement type spinner is the choice that the wait below expects to leave
        // only transfers. Applying it sets the filter screen's result.
        filter.findViewById(R.id.btnAplicar).performClick();
        // Hands the filter's result back to the box screen. The box list is checked only after
        // that result is received.
        returnResult(caja, filter);
        // Both halves are needed, because an empty list would pass the check that the fuel
        // movement is absent.
        AppRun.waitFor("transfers only", () -> count(caja.findViewById(R.id.recyclerCaja)) > 0
                && !rowTexts(caja.findViewById(R.id.recyclerCaja)).contains("Combustible reparto"));
        assertTrue(rowTexts(caja.findViewById(R.id.recyclerCaja)).contains("Transferencia desde Caja Martín Pérez"));

        clickRow(caja, R.id.recyclerCaja, "Transferencia desde Caja Martín Pérez");
        MovimientoDetalleActivity detail = AppRun.next(caja, MovimientoDetalleActivity.class);
        // The detail shows the row's text upper-cased, so it differs from the row only in case.
        assertEquals("TRANSFERENCIA DESDE CAJA MARTÍN PÉREZ", text(detail, R.id.txtDetalle));

        // after a reset, a lower amount alone asks for that exact amount
        tapRightIcon(caja.findViewById(R.id.edtSearch));
        FilterCajaActivity byAmount = AppRun.next(caja, FilterCajaActivity.class);
        // Clearing the filters first drops the transfer-only type set earlier, so only the amount
        // entered next narrows the list.
        byAmount.findViewById(R.id.imgDeleteFilters).performClick();
        ((EditText) byAmount.findViewById(R.id.edtMontoDesde)).setText("200000");
        // The amount field reads its digits with two decimals, so 200000 means 2.000,00. With only
        // a lower bound, the box asks for that exact amount, and the opening balance is the single
        // row expected.
        byAmount.findViewById(R.id.btnAplicar).performClick();
        returnResult(caja, byAmount);
        AppRun.waitFor("the 2.000,00 movement alone", () -> count(caja.findViewById(R.id.recyclerCaja)) == 1
                && rowTexts(caja.findViewById(R.id.recyclerCaja)).contains("Saldo inicial"));

        // a seller's box (not the first one listed) shows its own dollars
        CajaActivity sellers = toCash(home("mperez", "mperez123"));
        // For the seller's login, the drawer opens that seller's own box. getChildAt(1) takes the
        // second row of the resume list. That row must read as a zero dollar balance in the form
        // texts gives it.
        assertEquals("$ 0,00 | DOLARES | ", texts(laidOut(sellers, R.id.recyclerCajaResume).getChildAt(1)));
    }

    /** The cash item of another screen's drawer opens a box with no movements on its empty list. */
    @Test
    public void boxWithoutMovementsOpensEmpty() throws Exception {
        MainActivity main = home("deposito", "deposito123");
        PedidosActivity orders = drawer(main, R.id.nav_order, PedidosActivity.class);
        // The cash item must be visible in the drawer of the orders screen for this user before it
        // is selected.
        assertTrue(((NavigationView) orders.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_cash).isVisible());
        // Calls the screen's navigation listener directly with the real menu item instead of
        // tapping the drawer.
        orders.onNavigationItemSelected(((NavigationView) orders.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_cash));
        CajaActivity caja = AppRun.next(orders, CajaActivity.class);
        // The box id comes as an intent extra, and 0 is only the fallback when the extra is
        // absent. Reading 4 shows that the drawer's handler passed the id of this user's box.
        assertEquals(4, caja.getIntent().getIntExtra("KEY_CASH_ID", 0));
        // That box has no movements, so its list must open with zero rows.
        assertEquals(0, count(caja.findViewById(R.id.recyclerCaja)));
    }

    /**
     * Pressing Enter in the search field runs a client search. A name that matches no client ends
     * in the not-client toast instead of a filtered list.
     */
    @Test
    public void cashSearchOfUnknownClientWarns() throws Exception {
        CajaActivity caja = toCash();
        CustomEditText search = caja.findViewById(R.id.edtSearch);
        search.setText("Nadie Conocido");
        // A single key-down of Enter is enough to submit the search.
        search.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        assertEquals(caja.getString(R.string.not_client), toast());
    }

    // ---- deposit ----

    @Test
    public void depositIntoBoxShowsTheNewMovement() throws Exception {
        CajaActivity caja = toCash();
        // The deposit icon starts the deposit form for the open box.
        caja.findViewById(R.id.iconDeposit).performClick();
        PaymentDepositActivity deposit = AppRun.next(caja, PaymentDepositActivity.class);
        // An empty form is refused. Both the amount layout and the notes layout show their error
        // texts, read through text() on the layout ids.
        deposit.findViewById(R.id.btnConfirm).performClick();
        assertEquals(deposit.getString(R.string.invalid_amount), text(deposit, R.id.montoLayout));
        assertEquals(deposit.getString(R.string.invalid_notes), text(deposit, R.id.notasLayout));

        ((EditText) deposit.findViewById(R.id.edtMonto)).setText("1234500");
        ((EditText) deposit.findViewById(R.id.edtNotas)).setText("Aporte del socio");
        // With two decimals, 1234500 becomes 12.345,00, the figure the refreshed box list is
        // checked for.
        deposit.findViewById(R.id.btnConfirm).performClick();
        // The deposit screen finishes itself once the save completes. Only then is its result
        // handed back to the box.
        AppRun.waitFor("deposit saved", deposit::isFinishing);
        returnResult(caja, deposit);
        AppRun.waitFor("new movement listed", () -> rowTexts(caja.findViewById(R.id.recyclerCaja)).contains("12.345,00"));
    }

    // ---- transfer between boxes ----

    @Test
    public void transferBetweenBoxesChecksAndMovesMoney() throws Exception {
        CajaActivity caja = toCash();
        caja.findViewById(R.id.iconTransference).performClick();
        PaymentTransferenceActivity transfer = AppRun.next(caja, PaymentTransferenceActivity.class);
        Spinner type = transfer.findViewById(R.id.spnTipoIngreso);
        // The first movement type with no amount typed is refused with the amount error.
        type.setSelection(0);
        transfer.findViewById(R.id.btnConfirm).performClick();
        assertEquals(transfer.getString(R.string.invalid_amount), text(transfer, R.id.montoLayout));

        ((EditText) transfer.findViewById(R.id.edtMonto)).setText("500000");
        Spinner to = transfer.findViewById(R.id.spnCajaDestino);
        // indexOf looks up the destination box by its label, so the test does not rely on the
        // order in which boxes are listed.
        to.setSelection(indexOf(to, "Caja Julieta Sosa"));
        // The type moves to the second entry before the notes and the second confirm. The 500000
        // typed above is 5.000,00 with two decimals.
        type.setSelection(1);
        ((EditText) transfer.findViewById(R.id.edtNotas)).setText("Fondo fijo");
        transfer.findViewById(R.id.btnConfirm).performClick();
        AppRun.waitFor("transfer saved", transfer::isFinishing);
        returnResult(caja, transfer);
        // The saved transfer appears in the source box as a transfer to the chosen destination
        // box.
        AppRun.waitFor("transfer listed", () -> rowTexts(caja.findViewById(R.id.recyclerCaja)).contains("Transferencia a Caja Julieta Sosa"));
    }

    // ---- purchase with invoice ----

    @Test
    public void purchaseWithInvoiceIsSavedAndListed() throws Exception {
        CajaActivity caja = toCash();
        // The with-invoice icon starts the purchase form for the open box.
        caja.findViewById(R.id.iconWithInvoice).performClick();
        PaymentInvoiceActivity invoice = AppRun.next(caja, PaymentInvoiceActivity.class);
        // An empty form reports both a missing PDF voucher and a tax id of the wrong length, each
        // on its own input layout.
        invoice.findViewById(R.id.btnConfirm).performClick();
        assertEquals(invoice.getString(R.string.invalid_PDF_comprobante), text(invoice, R.id.btnUploadPDFLayout));
        assertEquals(invoice.getString(R.string.incorrect_cuit_length), text(invoice, R.id.cuitLayout));

        // pickPdf supplies a PDF through the upload button. fillPurchase fills the other fields,
        // and the voucher number is the only value it varies.
        pickPdf(invoice, R.id.btnUploadPDF);
        fillPurchase(invoice, "00077001");
        // A valid purchase does not return to the box. The form starts the purchase list instead,
        // and the success toast is read once that list is taken.
        invoice.findViewById(R.id.btnConfirm).performClick();
        PurchaseInvoiceActivity list = AppRun.next(invoice, PurchaseInvoiceActivity.class);
        assertEquals(invoice.getString(R.string.purchase_ok), toast());
        // The supplier name is typed in mixed case but listed upper-cased.
        AppRun.waitFor("purchase listed", () -> rowTexts(list.findViewById(R.id.recyclerPurchaseInvoice)).contains("TEXTILES DEL NORTE SRL"));

        // The same supplier, point of sale and number 00077001 are entered again. The save is
        // refused with the already-exists toast, which the wait polls for.
        caja.findViewById(R.id.iconWithInvoice).performClick();
        PaymentInvoiceActivity again = AppRun.next(caja, PaymentInvoiceActivity.class);
        pickPdf(again, R.id.btnUploadPDF);
        fillPurchase(again, "00077001");
        again.findViewById(R.id.btnConfirm).performClick();
        AppRun.waitFor("duplicate refused", () -> again.getString(R.string.check_purchase_exist).equals(toast()));

        // In the seller's box, the form preselects that seller's own box. With the new number
        // 00077002, the same supplier's purchase is accepted.
        CajaActivity sellers = toCash(home("mperez", "mperez123"));
        sellers.findViewById(R.id.iconWithInvoice).performClick();
        PaymentInvoiceActivity his = AppRun.next(sellers, PaymentInvoiceActivity.class);
        assertEquals("Caja Martín Pérez", ((Spinner) his.findViewById(R.id.spnCaja)).getSelectedItem().toString());
        pickPdf(his, R.id.btnUploadPDF);
        fillPurchase(his, "00077002");
        his.findViewById(R.id.btnConfirm).performClick();
        AppRun.next(his, PurchaseInvoiceActivity.class);
        assertEquals(his.getString(R.string.purchase_ok), toast());
    }

    // ---- purchase detail ----

    @Test
    public void purchaseDetailOpensEditorThatSavesChanges() throws Exception {
        MainActivity main = home();
        // Opens the purchase list from the drawer for the default user and waits until rows
        // arrive.
        PurchaseInvoiceActivity list = drawer(main, R.id.nav_purchase_invoice, PurchaseInvoiceActivity.class);
        AppRun.waitFor("purchases", () -> count(list.findViewById(R.id.recyclerPurchaseInvoice)) > 0);
        clickRow(list, R.id.recyclerPurchaseInvoice, "Papelera Central S.A.");
        InvoiceDetailActivity detail = AppRun.next(list, InvoiceDetailActivity.class);
        // The detail shows the seeded tax id and the concept as two parts joined by a dash.
        assertEquals("30-50001091-2", text(detail, R.id.txtCuit));
        assertEquals("OFI - OFICINA", text(detail, R.id.txtConcepto));

        detail.findViewById(R.id.imgEdit).performClick();
        InvoiceEditActivity edit = AppRun.next(detail, InvoiceEditActivity.class);
        ((EditText) edit.findViewById(R.id.txtRazonSocial)).setText("");
        edit.findViewById(R.id.btnEdit).performClick();
        assertEquals(edit.getString(R.string.invalid_razon_social), text(edit, R.id.razonSocialLayout));

        ((EditText) edit.findViewById(R.id.txtRazonSocial)).setText("Papelera Central SAU");
        // A valid name saves and finishes the editor. Its result goes back to the detail, which
        // shows the name upper-cased.
        edit.findViewById(R.id.btnEdit).performClick();
        AppRun.waitFor("edit saved", edit::isFinishing);
        returnResult(detail, edit);
        assertEquals("PAPELERA CENTRAL SAU", text(detail, R.id.txtRazonSocial));
        // Going back from the detail returns its result to the list, which must then show the
        // changed name.
        detail.onBackPressed();
        returnResult(list, detail);
        assertTrue(rowTexts(list.findViewById(R.id.recyclerPurchaseInvoice)).contains("PAPELERA CENTRAL SAU"));
    }

    @Test
    public void purchaseWithoutPdfGetsOneAttachedFromItsDetail() throws Exception {
        // A seeded purchase without a voucher shows the no-PDF panel in its detail. Picking a PDF
        // there uploads it, and the detail finishes with the purchase-ok toast.
        MainActivity main = home();
        PurchaseInvoiceActivity list = drawer(main, R.id.nav_purchase_invoice, PurchaseInvoiceActivity.class);
        AppRun.waitFor("purchases", () -> count(list.findViewById(R.id.recyclerPurchaseInvoice)) > 0);
        clickRow(list, R.id.recyclerPurchaseInvoice, "Logística Mediterránea S.R.L.");
        InvoiceDetailActivity detail = AppRun.next(list, InvoiceDetailActivity.class);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.relativeNoPDF).getVisibility());

        pickPdf(detail, R.id.btnUploadPDF);
        AppRun.waitFor("PDF attached", detail::isFinishing);
        assertEquals(detail.getString(R.string.purchase_ok), toast());
    }

    // ---- expense without invoice ----

    @Test
    public void expenseWithoutInvoiceIsSavedAndListed() throws Exception {
        CajaActivity caja = toCash();
        caja.findViewById(R.id.iconWithoutInvoice).performClick();
        PaymentWithoutInvoiceActivity expense = AppRun.next(caja, PaymentWithoutInvoiceActivity.class);
        // An empty expense form reports a missing expense detail and a missing description.
        expense.findViewById(R.id.btnConfirm).performClick();
        assertEquals(expense.getString(R.string.empty_expense_detail), text(expense, R.id.detalleGastoLayout));
        assertEquals(expense.getString(R.string.empty_description), text(expense, R.id.descripcionLayout));

        pickPdf(expense, R.id.btnUploadPDF);
        ((EditText) expense.findViewById(R.id.razonSocialValue)).setText("Peaje Autopista");
        ((EditText) expense.findViewById(R.id.edtFecha)).setText(today());
        ((EditText) expense.findViewById(R.id.edtMonto)).setText("350000");
        ((EditText) expense.findViewById(R.id.edtDescripcion)).setText("Peajes del reparto");
        ((Spinner) expense.findViewById(R.id.spnDetalleGasto)).setSelection(4);
        // After the save, the box movement joins the upper-cased business name and the description
        // as typed, with " - " between them.
        expense.findViewById(R.id.btnConfirm).performClick();
        AppRun.waitFor("expense saved", expense::isFinishing);
        returnResult(caja, expense);
        AppRun.waitFor("box movement", () -> rowTexts(caja.findViewById(R.id.recyclerCaja)).contains("PEAJE AUTOPISTA - Peajes del reparto"));

        MainActivity main = home();
        PurchaseNoInvoiceActivity list = drawer(main, R.id.nav_purchase_no_invoice, PurchaseNoInvoiceActivity.class);
        // The expense list joins the upper-cased name and the upper-cased description with a
        // single space, unlike the box movement.
        AppRun.waitFor("expense listed", () -> rowTexts(list.findViewById(R.id.recyclerPurchaseNoInvoice)).contains("PEAJE AUTOPISTA PEAJES DEL REPARTO"));
        clickRow(list, R.id.recyclerPurchaseNoInvoice, "PEAJE AUTOPISTA");
        NoInvoiceDetailActivity detail = AppRun.next(list, NoInvoiceDetailActivity.class);
        // a plain path under the file host: the screen's download keeps it whole (it unwraps only a link with "=")
        String pdf = text(detail, R.id.txtComprobante).replace(com.norlezo.ventas.utils.Constantes.PDF_URL, "");
        // Once the base file URL is removed, the stored path must have the shape
        // archivo/LIVE/digits/gasto_digits.pdf.
        assertTrue(pdf, pdf.matches("archivo/LIVE/\\d+/gasto_\\d+\\.pdf"));
        // and the screen downloads it from the file host: the picked PDF
        Gasto saved = detail.getIntent().getParcelableExtra("KEY_NO_INVOICE_DETAIL");
        // The file downloaded under the prefix plus that id must contain content from the PDF
        // picked at the start.
        assertTrue(downloaded("PREFIX_PDF_NOINVOICEDETAILANDEDIT_" + saved.getId()).contains("20 20 160 60 re f"));
    }

    @Test
    public void sellersExpenseIsBookedToTheBoxHeOpened() throws Exception {
        // For the seller's login, the box title and the form's preselected box both name that
        // seller's box.
        CajaActivity caja = toCash(home("mperez", "mperez123"));
        assertEquals("Caja Martín Pérez (Pesos)", caja.getTitle().toString());
        caja.findViewById(R.id.iconWithoutInvoice).performClick();
        PaymentWithoutInvoiceActivity expense = AppRun.next(caja, PaymentWithoutInvoiceActivity.class);
        assertEquals("Caja Martín Pérez", ((Spinner) expense.findViewById(R.id.spnCaja)).getSelectedItem().toString());

        ((EditText) expense.findViewById(R.id.razonSocialValue)).setText("Playa de estacionamiento");
        ((EditText) expense.findViewById(R.id.edtFecha)).setText(today());
        ((EditText) expense.findViewById(R.id.edtMonto)).setText("150000");
        ((EditText) expense.findViewById(R.id.edtDescripcion)).setText("Visita a clientes");
        ((Spinner) expense.findViewById(R.id.spnDetalleGasto)).setSelection(4);
        // No PDF is picked in this form, and the save still goes through.
        expense.findViewById(R.id.btnConfirm).performClick();
        AppRun.waitFor("expense saved", expense::isFinishing);
        returnResult(caja, expense);
        // The movement is booked to the seller's box that opened the form, so it appears in that
        // box's list.
        AppRun.waitFor("box movement", () -> rowTexts(caja.findViewById(R.id.recyclerCaja)).contains("PLAYA DE ESTACIONAMIENTO - Visita a clientes"));
    }

    // ---- expense detail ----

    @Test
    public void expenseDetailOpensEditorThatSavesChanges() throws Exception {
        MainActivity main = home();
        PurchaseNoInvoiceActivity list = drawer(main, R.id.nav_purchase_no_invoice, PurchaseNoInvoiceActivity.class);
        AppRun.waitFor("expenses", () -> count(list.findViewById(R.id.recyclerPurchaseNoInvoice)) > 0);
        // The row is picked by the business name of a seeded fuel expense.
        clickRow(list, R.id.recyclerPurchaseNoInvoice, "YPF");
        NoInvoiceDetailActivity detail = AppRun.next(list, NoInvoiceDetailActivity.class);
        assertEquals("YPF", text(detail, R.id.txtNombre));

        detail.findViewById(R.id.imgEdit).performClick();
        PaymentWithoutInvoiceEdicionActivity edit = AppRun.next(detail, PaymentWithoutInvoiceEdicionActivity.class);
        // The editor loads the stored voucher. The wait ends when the viewer is visible, and the
        // no-PDF frame must then be hidden.
        AppRun.waitFor("voucher", () -> edit.findViewById(R.id.pdfInternalViewer).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, edit.findViewById(R.id.frame_no_pdf).getVisibility());
        ((EditText) edit.findViewById(R.id.edtDescripcion)).setText("");
        // An empty description is refused, with its error shown on the description layout.
        edit.findViewById(R.id.btnConfirm).performClick();
        assertEquals(edit.getString(R.string.empty_description), text(edit, R.id.descripcionLayout));

        ((EditText) edit.findViewById(R.id.edtDescripcion)).setText("Combustible y peajes");
        ((EditText) edit.findViewById(R.id.edtMonto)).setText("5000000");
        edit.findViewById(R.id.btnConfirm).performClick();
        AppRun.waitFor("edit saved", edit::isFinishing);
        returnResult(detail, edit);
        assertEquals("Combustible y peajes", text(detail, R.id.txtDescripcion));
        CajaActivity caja = toCash();
        // After the edit, the fuel movement in the box shows 50.000,00, so editing an expense also
        // updates its box movement.
        assertTrue(texts(row(caja.findViewById(R.id.recyclerCaja), "Combustible reparto")).contains("50.000,00"));
    }

    // ---- purchase and expense lists ----

    @Test
    public void purchaseAndExpenseListsFilter() throws Exception {
        MainActivity main = home();
        PurchaseInvoiceActivity purchases = drawer(main, R.id.nav_purchase_invoice, PurchaseInvoiceActivity.class);
        AppRun.waitFor("purchases", () -> count(purchases.findViewById(R.id.recyclerPurchaseInvoice)) > 1);
        // The filter is opened through the purchase list's options menu item.
        shadowOf(purchases).clickMenuItem(R.id.action_filter);
        FilterPurchaseActivity filter = AppRun.next(purchases, FilterPurchaseActivity.class);
        ((EditText) filter.findViewById(R.id.edtMontoDesde)).setText("20000000");
        ((EditText) filter.findViewById(R.id.edtMontoHasta)).setText("10000000");
        // A lower bound of 200.000,00 above an upper bound of 100.000,00 is refused with the
        // inconsistent-amount toast.
        filter.findViewById(R.id.btnAplicar).performClick();
        assertEquals(filter.getString(R.string.inconsistent_amount), toast());
        ((EditText) filter.findViewById(R.id.edtMontoHasta)).setText("40000000");
        // Raising the upper bound to 400.000,00 makes the range valid.
        filter.findViewById(R.id.btnAplicar).performClick();
        returnResult(purchases, filter);
        // A filtered list shows the search alert. Here it also holds exactly one purchase.
        AppRun.waitFor("filtered purchases", () -> purchases.findViewById(R.id.relative_search_alert).getVisibility() == View.VISIBLE
                && count(purchases.findViewById(R.id.recyclerPurchaseInvoice)) == 1);
        assertTrue(rowTexts(purchases.findViewById(R.id.recyclerPurchaseInvoice)).contains("Logística Mediterránea S.R.L."));

        PurchaseNoInvoiceActivity expenses = drawer(main, R.id.nav_purchase_no_invoice, PurchaseNoInvoiceActivity.class);
        AppRun.waitFor("expenses", () -> count(expenses.findViewById(R.id.recyclerPurchaseNoInvoice)) > 1);
        shadowOf(expenses).clickMenuItem(R.id.action_filter);
        FilterPurchaseNoInvoiceActivity expensesFilter = AppRun.next(expenses, FilterPurchaseNoInvoiceActivity.class);
        ((EditText) expensesFilter.findViewById(R.id.edtMontoDesde)).setText("1000000");
        // Only a lower bound of 10.000,00 is set on expenses. The fuel expense must remain and the
        // parking expense must be gone.
        expensesFilter.findViewById(R.id.btnAplicar).performClick();
        returnResult(expenses, expensesFilter);
        AppRun.waitFor("filtered expenses", () -> expenses.findViewById(R.id.relative_search_alert).getVisibility() == View.VISIBLE);
        assertTrue(rowTexts(expenses.findViewById(R.id.recyclerPurchaseNoInvoice)).contains("YPF"));
        assertTrue(!rowTexts(expenses.findViewById(R.id.recyclerPurchaseNoInvoice)).contains("ESTACIONAMIENTO"));
    }

    // ---- helpers ----

    private static CajaActivity toCash() throws Exception {
        // Uses the default login from home().
        return toCash(home());
    }

    private static CajaActivity toCash(MainActivity main) {
        // Every box test reaches its box through the drawer's cash item of the given home screen.
        return drawer(main, R.id.nav_cash, CajaActivity.class);
    }

    /**
     * Fills every field the form checks except the PDF. The tax id, company, point of sale 4,
     * amount 10.000,00 and VAT 2.100,00 stay fixed, so two calls with the same number describe the
     * same voucher.
     */
    private static void fillPurchase(PaymentInvoiceActivity invoice, String number) {
        ((EditText) invoice.findViewById(R.id.cuitValue)).setText("30-70998877-6");
        ((EditText) invoice.findViewById(R.id.razonSocialValue)).setText("Textiles del Norte SRL");
        ((EditText) invoice.findViewById(R.id.edtFecha)).setText(today());
        ((EditText) invoice.findViewById(R.id.puntoVentaValue)).setText("4");
        ((EditText) invoice.findViewById(R.id.nroComprobanteValue)).setText(number);
        ((EditText) invoice.findViewById(R.id.edtMonto)).setText("1000000");
        ((EditText) invoice.findViewById(R.id.edtMontoIva)).setText("210000");
        ((Spinner) invoice.findViewById(R.id.spnDetalleGasto)).setSelection(1);
    }

    static String today() {
        // Gives the current date as year, month and day joined by hyphens, in the JVM's default
        // time zone. This is the text the date fields accept.
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
    }
}
