package com.norlezo.ventas;

import static com.norlezo.ventas.PaymentsTest.open;
import static com.norlezo.ventas.PaymentsTest.returnResult;
import static com.norlezo.ventas.PaymentsTest.row;
import static com.norlezo.ventas.PaymentsTest.select;
import static com.norlezo.ventas.PaymentsTest.toast;
import static com.norlezo.ventas.PaymentsTest.type;
import static com.norlezo.ventas.Screens.drawer;
import static com.norlezo.ventas.Screens.home;
import static com.norlezo.ventas.Screens.text;
import static com.norlezo.ventas.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlezo.sostenscan.scanner.scan.ScanActivity;
import com.norlezo.ventas.activities.CajaActivity;
import com.norlezo.ventas.activities.ChequeActivity;
import com.norlezo.ventas.activities.ChequeNuevoActivity;
import com.norlezo.ventas.activities.MovimientoDetalleActivity;
import com.norlezo.ventas.activities.PaymentCashActivity;
import com.norlezo.ventas.activities.PaymentCheckActivity;
import com.norlezo.ventas.helper.StringHelper;
import com.norlezo.ventas.view.PopupSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Collections (JOBS.md Y7 cash, Y8 cheque, Y9 quick cheque photo), run from the app's start against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsCollectionTest {

    // ---- Y7 cash collection from the cash box ----

    @Test
    public void cashCollectionForAnOrderGoesIntoTheBox() throws Exception {
        PaymentCashActivity cash = cashForm();
        type(cash, R.id.edtPedido, "100274");
        AppRun.waitFor("the order's client", () -> !cash.findViewById(R.id.edtCliente).isEnabled());
        type(cash, R.id.edtMonto, "5000000");
        MovimientoDetalleActivity movement = open(cash, R.id.btnConfirm, MovimientoDetalleActivity.class);
        assertTrue(toast(), toast().startsWith("Pago en efectivo registrado en"));
        assertTrue(cash.isFinishing());
        String shown = texts(movement.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("50.000,00") && shown.toUpperCase().contains("PAGO PEDIDO 100274"));
    }

    @Test
    public void cashCollectionRejectsUnknownOrderAndEmptyAmount() throws Exception {
        PaymentCashActivity cash = cashForm();
        type(cash, R.id.edtPedido, "999999");
        AppRun.waitFor("order lookup", () -> cash.getString(R.string.not_exist_order).equals(toast()));
        assertEquals("", text(cash, R.id.edtPedido));
        cash.findViewById(R.id.btnConfirm).performClick();
        assertEquals("Monto inválido", text(cash, R.id.montoLayout));
        assertEquals("Seleccione un cliente válido", text(cash, R.id.clienteLayout));
        assertEquals("Hay campos incompletos o con errores", toast());
        assertFalse(cash.isFinishing());
    }

    // ---- Y8 a new cheque with its photo ----

    @Test
    public void chequeIsRegisteredWithItsPhoto() throws Exception {
        ChequeActivity cheques = drawer(home("admin", "admin123"), R.id.nav_check, ChequeActivity.class);
        PaymentCheckActivity check = open(cheques, R.id.fabAddPayment, PaymentCheckActivity.class);
        // The form opens the scanner at once; the test hands back its picture.
        Intent scan = shadowOf(check).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(check).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("IMAGE", picture()));
        select(check, R.id.spnBanco, "Banco Macro");
        AppRun.waitFor("branches", () -> check.findViewById(R.id.branchValue).isEnabled());
        type(check, R.id.branchValue, "Córdoba Centro");
        type(check, R.id.serieValue, "77665544");
        type(check, R.id.cuitValue, "30598765432");
        type(check, R.id.orderIdValue, "100258");
        AppRun.waitFor("the order's client", () -> !check.findViewById(R.id.clientValue).isEnabled());
        type(check, R.id.fechaEmisionValue, StringHelper.today());
        type(check, R.id.fechaValue, StringHelper.today());
        type(check, R.id.montoValue, "32000000");
        check.findViewById(R.id.btnConfirm).performClick();
        returnResult(check, cheques);
        assertEquals("Cheque enviado correctamente", toast());
        row(cheques.findViewById(R.id.recyclerCheque), "77665544");
    }

    @Test
    public void chequeFormMarksEveryMissingField() throws Exception {
        ChequeActivity cheques = drawer(home("admin", "admin123"), R.id.nav_check, ChequeActivity.class);
        PaymentCheckActivity check = open(cheques, R.id.fabAddPayment, PaymentCheckActivity.class);
        check.findViewById(R.id.btnConfirm).performClick();
        AppRun.waitFor("the form's check", () -> "Hay campos incompletos o con errores".equals(toast()));
        assertEquals(check.getString(R.string.bank_not_selected), text(check, R.id.bancoLayout));
        assertEquals(check.getString(R.string.incorrect_serie_length), text(check, R.id.serieLayout));
        assertEquals(check.getString(R.string.incorrect_cuit_length), text(check, R.id.cuitLayout));
        assertEquals(check.getString(R.string.invalid_amount), text(check, R.id.montoLayout));
        assertFalse(check.isFinishing());
    }

    // ---- Y9 quick cheque photo for a client ----

    @Test
    public void quickChequePhotoIsSentForTheChosenClient() throws Exception {
        ChequeActivity cheques = drawer(home("admin", "admin123"), R.id.nav_check, ChequeActivity.class);
        cheques.findViewById(R.id.fabAddFastPayment).performClick();
        Intent scan = shadowOf(cheques).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(cheques).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("IMAGE", picture())
                .putExtra("BANK", "Banco Santander").putExtra("SERIE", "44556677").putExtra("CUIT", "20301234567"));
        PopupSpinner popup = (PopupSpinner) ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.btnConfirmar).performClick();
        assertEquals("Seleccione un cliente", ((TextView) popup.findViewById(R.id.txtError)).getText().toString());
        Spinner clients = popup.findViewById(R.id.spn2);
        for (int i = 0; i < clients.getCount(); i++) {
            if (String.valueOf(clients.getItemAtPosition(i)).startsWith("A. MARTINEZ")) clients.setSelection(i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        popup.findViewById(R.id.btnConfirmar).performClick();
        ChequeNuevoActivity nuevos = AppRun.next(cheques, ChequeNuevoActivity.class);
        assertEquals("Cheque enviado correctamente", toast());
        assertTrue(cheques.isFinishing());
        row(nuevos.findViewById(R.id.recyclerCheque), "44556677");
    }

    // ---- helpers ----

    private static PaymentCashActivity cashForm() throws Exception {
        CajaActivity caja = drawer(home("admin", "admin123"), R.id.nav_cash, CajaActivity.class);
        return open(caja, R.id.iconCash, PaymentCashActivity.class);
    }

    /** A photo of a cheque, as the scanner hands it back. */
    private static Uri picture() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(320, 140, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cheque.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }
}
