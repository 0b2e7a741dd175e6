/*
 * Drives the cash and cheque collection screens through the real UI, starting each test from a
 * login as the admin user and moving through the navigation drawer. Each test fills fields with
 * the Screens helpers and waits with AppRun.waitFor wherever typing starts a lookup. It then
 * checks the toast, the error text on each field layout and whether the form finished. The cash
 * tests share cashForm, which goes from the cash box screen to the cash payment form. The cheque
 * tests start from the cheque list and open the new cheque form from its add button.
 */
package com.norlezo.ventas;

import static com.norlezo.ventas.Screens.drawer;
import static com.norlezo.ventas.Screens.home;
import static com.norlezo.ventas.Screens.open;
import static com.norlezo.ventas.Screens.picture;
import static com.norlezo.ventas.Screens.returnResult;
import static com.norlezo.ventas.Screens.row;
import static com.norlezo.ventas.Screens.select;
import static com.norlezo.ventas.Screens.text;
import static com.norlezo.ventas.Screens.texts;
import static com.norlezo.ventas.Screens.toast;
import static com.norlezo.ventas.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norlezo.sostenscan.scanner.scan.ScanActivity;
import com.norlezo.ventas.activities.CajaActivity;
import com.norlezo.ventas.activities.ChequeActivity;
import com.norlezo.ventas.activities.MovimientoDetalleActivity;
import com.norlezo.ventas.activities.PaymentCashActivity;
import com.norlezo.ventas.activities.PaymentCheckActivity;
import com.norlezo.ventas.helper.StringHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Collections (cash, cheque; the quick cheque photo: ScannerTest), run from the app's start against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsCollectionTest {

    // ---- cash collection from the cash box ----

    @Test
    public void cashCollectionForAnOrderGoesIntoTheBox() throws Exception {
        // Each call logs in again and reopens the cash box, so every test starts from its own
        // session.
        PaymentCashActivity cash = cashForm();
        type(cash, R.id.edtPedido, "100274");
        // Typing the order starts a lookup. The client field turning disabled shows it was filled
        // from the order, so the amount is typed only after that.
        AppRun.waitFor("the order's client", () -> !cash.findViewById(R.id.edtCliente).isEnabled());
        // The amount is typed as digits with two implied decimals: 5000000 shows as 50.000,00 in
        // the movement checked below.
        type(cash, R.id.edtMonto, "5000000");
        MovimientoDetalleActivity movement = open(cash, R.id.btnConfirm, MovimientoDetalleActivity.class);
        // Only the start of the message is compared, so the part after it may vary.
        assertTrue(toast(), toast().startsWith("Pago en efectivo registrado en"));
        assertTrue(cash.isFinishing());
        // The texts of the whole content view are gathered so that the amount and the description
        // can be checked together. Upper-casing makes the description check independent of its
        // case.
        String shown = texts(movement.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("50.000,00") && shown.toUpperCase().contains("PAGO PEDIDO 100274"));
    }

    @Test
    public void cashCollectionRejectsUnknownOrderAndEmptyAmount() throws Exception {
        PaymentCashActivity cash = cashForm();
        type(cash, R.id.edtPedido, "999999");
        // For the unknown order 999999 the test waits until the toast equals the not_exist_order
        // string. After that the order field must be cleared.
        AppRun.waitFor("order lookup", () -> cash.getString(R.string.not_exist_order).equals(toast()));
        assertEquals("", text(cash, R.id.edtPedido));
        // Confirming with no amount and no client must set an error on both layouts and show the
        // general toast, and the form must stay open.
        cash.findViewById(R.id.btnConfirm).performClick();
        assertEquals("Monto inválido", text(cash, R.id.montoLayout));
        assertEquals("Seleccione un cliente válido", text(cash, R.id.clienteLayout));
        assertEquals("Hay campos incompletos o con errores", toast());
        assertFalse(cash.isFinishing());
    }

    // ---- a new cheque with its photo ----

    @Test
    public void chequeIsRegisteredWithItsPhoto() throws Exception {
        // The cheque list is reached from the drawer after an admin login.
        ChequeActivity cheques = drawer(home("admin", "admin123"), R.id.nav_check, ChequeActivity.class);
        PaymentCheckActivity check = open(cheques, R.id.fabAddPayment, PaymentCheckActivity.class);
        // The form opens the scanner at once; the test hands back its picture.
        Intent scan = shadowOf(check).getNextStartedActivity();
        // The scanner must be the first activity the form starts.
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        // RESULT_OK with the "IMAGE" extra stands for a finished scan, so the form continues as if
        // the photo were taken.
        shadowOf(check).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("IMAGE", picture(320, 140)));
        select(check.findViewById(R.id.spnBanco), "Banco Macro");
        // The branch field is enabled only after a bank is chosen and its branches arrive, so
        // typing must wait for it.
        AppRun.waitFor("branches", () -> check.findViewById(R.id.branchValue).isEnabled());
        type(check, R.id.branchValue, "Córdoba Centro");
        type(check, R.id.serieValue, "77665544");
        type(check, R.id.cuitValue, "30598765432");
        type(check, R.id.orderIdValue, "100258");
        // Same wait as for cash: the client is filled from order 100258, which disables the client
        // field.
        AppRun.waitFor("the order's client", () -> !check.findViewById(R.id.clientValue).isEnabled());
        // Both dates come from StringHelper.today, so the test does not depend on a fixed calendar
        // day.
        type(check, R.id.fechaEmisionValue, StringHelper.today());
        type(check, R.id.fechaValue, StringHelper.today());
        type(check, R.id.montoValue, "32000000");
        check.findViewById(R.id.btnConfirm).performClick();
        // The form's result is handed back to the cheque list. Then the success toast is checked
        // and a row with serial 77665544 must be present.
        returnResult(cheques, check);
        assertEquals("Cheque enviado correctamente", toast());
        row(cheques.findViewById(R.id.recyclerCheque), "77665544");
    }

    @Test
    public void chequeFormMarksEveryMissingField() throws Exception {
        ChequeActivity cheques = drawer(home("admin", "admin123"), R.id.nav_check, ChequeActivity.class);
        PaymentCheckActivity check = open(cheques, R.id.fabAddPayment, PaymentCheckActivity.class);
        check.findViewById(R.id.btnConfirm).performClick();
        // The test waits for the general toast instead of asserting it at once, so the checks may
        // finish after the click returns.
        AppRun.waitFor("the form's check", () -> "Hay campos incompletos o con errores".equals(toast()));
        // Each field's error is compared with its string resource, so the check does not depend on
        // the current wording.
        assertEquals(check.getString(R.string.bank_not_selected), text(check, R.id.bancoLayout));
        assertEquals(check.getString(R.string.incorrect_serie_length), text(check, R.id.serieLayout));
        assertEquals(check.getString(R.string.incorrect_cuit_length), text(check, R.id.cuitLayout));
        assertEquals(check.getString(R.string.invalid_amount), text(check, R.id.montoLayout));
        assertFalse(check.isFinishing());
    }

    // ---- helpers ----

    private static PaymentCashActivity cashForm() throws Exception {
        // Shared path to the cash form: admin login, then the cash box from the drawer, then its
        // cash icon.
        CajaActivity caja = drawer(home("admin", "admin123"), R.id.nav_cash, CajaActivity.class);
        return open(caja, R.id.iconCash, PaymentCashActivity.class);
    }
}
