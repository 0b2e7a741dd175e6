package com.norlezo.ventas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.navigation.NavigationView;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs C1-C5 and C13: the client list, a new client, the client's card and its edit, movements and credit risk. */
@RunWith(RobolectricTestRunner.class)
public class ClientsTest {

    // ---- C1 browse / search / filter ----

    @Test
    public void clientListShowsServerClientsAndSearchAsksTheServer() throws Exception {
        ClientesActivity list = openClients();
        List<String> names = rowTexts(list.findViewById(R.id.recyclerClientes), R.id.txtClienteNombre);
        assertTrue(names.toString(), names.contains("CORTINAS DEL SUR S.R.L.") && names.contains("PERSIANAS NORTE S.A."));

        CustomEditText search = list.findViewById(R.id.edtSearch);
        search.setText("rivera");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppRun.waitFor("filtered list", () -> rowTexts(list.findViewById(R.id.recyclerClientes), R.id.txtClienteNombre).size() == 1);
        assertEquals("DECORACIONES RIVERA S.A.", rowTexts(list.findViewById(R.id.recyclerClientes), R.id.txtClienteNombre).get(0));
        assertEquals(View.VISIBLE, list.findViewById(R.id.relative_search_alert).getVisibility());
    }

    @Test
    public void filterScreenResultNarrowsTheList() throws Exception {
        ClientesActivity list = openClients();
        tapDrawable(list.findViewById(R.id.edtSearch), true);
        FilterClienteActivity filter = AppRun.next(list, FilterClienteActivity.class);
        Spinner seller = filter.findViewById(R.id.spnVendedor);
        seller.setSelection(indexOf(seller, "Julieta Sosa"));
        filter.findViewById(R.id.btnAplicar).performClick();
        assertTrue(filter.isFinishing());
        returnResult(list, filter);
        RecyclerView rv = list.findViewById(R.id.recyclerClientes);
        AppRun.waitFor("jsosa's clients", () -> !rowTexts(rv, R.id.txtVendedorNombre).contains("MPEREZ"));
        assertTrue(rowTexts(rv, R.id.txtClienteNombre).contains("PERSIANAS NORTE S.A."));
        for (String s : rowTexts(rv, R.id.txtVendedorNombre)) assertEquals("JSOSA", s);
    }

    @Test
    public void typedNameOpensTheCardOrWarnsAndRowMenuOpensTheClientsOrders() throws Exception {
        ClientesActivity list = openClients();
        CustomEditText search = list.findViewById(R.id.edtSearch);
        search.setText("Nadie Conocido");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(toastShown(list.getString(R.string.not_client)));

        search.setText("HOGAR DISEÑO - Hogar y Diseño S.R.L.");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ClienteDetalleActivity card = AppRun.next(list, ClienteDetalleActivity.class);
        assertEquals("30-70111222-3", text(card, R.id.txtCuit));

        row(list.findViewById(R.id.recyclerClientes), "PERSIANAS NORTE").findViewById(R.id.txtIconMenu).performClick();
        Intent orders = shadowOf(list).getNextStartedActivity();
        assertEquals(PedidosActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals("30687654321", orders.getStringExtra("KEY_CUIT"));
    }

    // ---- C2 new client ----

    @Test
    public void newClientIsSavedAndAddedToTheList() throws Exception {
        ClientesActivity list = openClients();
        list.findViewById(R.id.fabNewClient).performClick();
        ClienteAltaActivity form = AppRun.next(list, ClienteAltaActivity.class);
        ((EditText) form.findViewById(R.id.edtCuit)).setText("30-71999888-1");
        ((EditText) form.findViewById(R.id.edtNombre)).setText("TOLDOS DEL OESTE SA");
        ((EditText) form.findViewById(R.id.edtNombreCorto)).setText("TOLDOS OESTE");
        ((EditText) form.findViewById(R.id.edtDireccion)).setText("Av. Libertad 90, Mendoza");
        select(form.findViewById(R.id.spnFormaPago), "Contado");
        select(form.findViewById(R.id.spnFormaEntrega), "Reparto");
        select(form.findViewById(R.id.spnCc), "NO");
        form.findViewById(R.id.btnConfirm).performClick();
        AppRun.waitFor("form closed", form::isFinishing);
        assertTrue(toastShown("Cliente TOLDOS DEL OESTE SA registrado."));

        returnResult(list, form);
        View added = row(list.findViewById(R.id.recyclerClientes), "TOLDOS DEL OESTE SA");
        assertEquals("NO", ((TextView) added.findViewById(R.id.txtCuentaCorriente)).getText().toString());
    }

    @Test
    public void newClientFormRejectsMissingFieldsAndAKnownCuit() throws Exception {
        ClientesActivity list = openClients();
        list.findViewById(R.id.fabNewClient).performClick();
        ClienteAltaActivity form = AppRun.next(list, ClienteAltaActivity.class);
        ((EditText) form.findViewById(R.id.edtCuit)).setText("3071");
        form.findViewById(R.id.btnConfirm).performClick();
        assertTrue(toastShown(form.getString(R.string.empty_some_field)));
        assertEquals(form.getString(R.string.incorrect_cuit_length), text(form, R.id.cuitLayout));
        assertEquals(form.getString(R.string.empty_client_name), text(form, R.id.nombreLayout));
        assertEquals(form.getString(R.string.invalid_payment_type), text(form, R.id.formaPagoLayout));
        assertFalse(form.isFinishing());

        EditText cuit = form.findViewById(R.id.edtCuit);
        cuit.setText("30-59876543-2");
        cuit.requestFocus();
        form.findViewById(R.id.edtNombre).requestFocus();
        AppRun.waitFor("existing client warning", () -> toastShown(form.getString(R.string.client_exist)));
        assertEquals("", cuit.getText().toString());
    }

    // ---- C3 client card ----

    @Test
    public void rowOpensTheClientsCard() throws Exception {
        ClientesActivity list = openClients();
        tap(row(list.findViewById(R.id.recyclerClientes), "PERSIANAS NORTE"), R.id.rippleClient);
        ClienteDetalleActivity card = AppRun.next(list, ClienteDetalleActivity.class);
        assertEquals("PERSIANAS NORTE S.A.", text(card, R.id.txtNombre));
        assertEquals("30-68765432-1", text(card, R.id.txtCuit));
        assertEquals("7%", text(card, R.id.txtDescuento));
        assertEquals("SI", text(card, R.id.txtCuentaCorriente));
        assertEquals("1", text(card, R.id.txtPendingsDeliveries));
        assertEquals(View.VISIBLE, card.findViewById(R.id.imgEditTransport).getVisibility());
    }

    // ---- C4 edit a client ----

    @Test
    public void editedClientIsSavedAndShownOnTheCard() throws Exception {
        ClienteDetalleActivity card = openCard("DECORACIONES RIVERA");
        card.findViewById(R.id.imgEdit).performClick();
        ClienteEdicionActivity edit = AppRun.next(card, ClienteEdicionActivity.class);
        EditText shortName = edit.findViewById(R.id.edtNombreCorto);
        assertEquals("RIVERA DECO", shortName.getText().toString());
        shortName.setText("RIVERA DECORACIONES");
        ((EditText) edit.findViewById(R.id.edtDescuento)).setText("4");
        edit.findViewById(R.id.btnConfirm).performClick();
        AppRun.waitFor("edit closed", edit::isFinishing);

        returnResult(card, edit);
        assertEquals("RIVERA DECORACIONES", text(card, R.id.txtNombreCorto));
        assertEquals("4%", text(card, R.id.txtDescuento));
        assertEquals("SI", text(card, R.id.txtCuentaCorriente));
    }

    @Test
    public void editFormRejectsAccentedAndEmptyNames() throws Exception {
        ClienteDetalleActivity card = openCard("FERNÁNDEZ LUCÍA");
        card.findViewById(R.id.imgEdit).performClick();
        ClienteEdicionActivity edit = AppRun.next(card, ClienteEdicionActivity.class);
        edit.findViewById(R.id.btnConfirm).performClick();
        assertEquals(edit.getString(R.string.string_invalid_name_client), text(edit, R.id.nombreLayout));
        assertTrue(toastShown(edit.getString(R.string.empty_some_field)));

        ((EditText) edit.findViewById(R.id.edtNombre)).setText("");
        edit.findViewById(R.id.btnConfirm).performClick();
        assertEquals(edit.getString(R.string.empty_client_name), text(edit, R.id.nombreLayout));
        assertFalse(edit.isFinishing());
    }

    // ---- C5 account movements ----

    @Test
    public void movementsOfAPickedClientOpenTheirPayment() throws Exception {
        MainActivity main = admin();
        main.onNavigationItemSelected(menuItem(main, R.id.nav_client_movements));
        Dialog picker = ShadowDialog.getLatestDialog();
        Spinner clients = picker.findViewById(R.id.spn2);
        clients.setSelection(indexOf(clients, "Decoraciones Rivera"));
        picker.findViewById(R.id.btnConfirmar).performClick();
        ClienteMovimientoActivity movements = AppRun.next(main, ClienteMovimientoActivity.class);
        RecyclerView rv = movements.findViewById(R.id.recyclerMovimientos);
        AppRun.waitFor("movements", () -> rows(rv).size() >= 3);
        List<String> details = rowTexts(rv, R.id.txtDetalleOperacion);
        assertTrue(details.toString(), details.contains("Pedido 100258"));

        tap(row(rv, "Pago Efectivo"), R.id.rippleMovement);
        assertTrue(toastShown(movements.getString(R.string.movement_without_payment_order_id)));

        SystemClock.sleep(1100);
        tap(row(rv, "Pago Cheque"), R.id.rippleMovement);
        PagoDetalleActivity payment = AppRun.next(movements, PagoDetalleActivity.class);
        assertTrue(payment.getIntent().hasExtra("KEY_PAYMENT"));
    }

    // ---- C13 credit risk ----

    @Test
    public void creditRiskListIsSearchedAndOpensAClientsDetail() throws Exception {
        MainActivity main = admin();
        RiesgoCrediticioActivity risks = drawer(main, R.id.nav_credit_risks, RiesgoCrediticioActivity.class);
        RecyclerView rv = risks.findViewById(R.id.recyclerClientes);
        assertTrue(rows(rv).size() >= 6);
        CustomEditText search = risks.findViewById(R.id.edtSearch);
        search.setText("hogar");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppRun.waitFor("one client", () -> rows(rv).size() == 1);
        assertEquals("Mostrando 1 de 1 Pedidos", text(risks, R.id.txtTotalInfo));

        tap(row(rv, "Hogar y Diseño"), R.id.rippleCreditRisk);
        RiesgoCrediticioDetalleActivity detail = AppRun.next(risks, RiesgoCrediticioDetalleActivity.class);
        assertEquals("HOGAR Y DISEÑO S.R.L.", text(detail, R.id.txtClienteNombre));
        assertEquals("30-70111222-3", text(detail, R.id.txtCuit));
        detail.findViewById(R.id.txtClienteNombre).performClick();
        ClienteDetalleActivity card = AppRun.next(detail, ClienteDetalleActivity.class);
        assertEquals(View.VISIBLE, card.findViewById(R.id.relative_Incobrable).getVisibility());
    }

    // ---- helpers (also used by ClientsRecordsTest) ----

    static MainActivity admin() throws Exception {
        return AppRun.login("admin", "admin123");
    }

    static MenuItem menuItem(MainActivity main, int itemId) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        return nav.getMenu().findItem(itemId);
    }

    static <T extends Activity> T drawer(MainActivity main, int itemId, Class<T> screen) {
        main.onNavigationItemSelected(menuItem(main, itemId));
        return AppRun.next(main, screen);
    }

    static ClientesActivity openClients() throws Exception {
        ClientesActivity list = drawer(admin(), R.id.nav_clients, ClientesActivity.class);
        AppRun.waitFor("client rows", () -> !rows(list.findViewById(R.id.recyclerClientes)).isEmpty());
        return list;
    }

    /** From the client list, the card of the row whose texts contain the given one. */
    static ClienteDetalleActivity openCard(String rowText) throws Exception {
        ClientesActivity list = openClients();
        tap(row(list.findViewById(R.id.recyclerClientes), rowText), R.id.rippleClient);
        return AppRun.next(list, ClienteDetalleActivity.class);
    }

    /** Lays the list out on a tall surface and gives its rows. */
    static List<View> rows(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        List<View> out = new ArrayList<>();
        if (rv.getVisibility() != View.VISIBLE) return out;
        for (int k = 0; k < rv.getChildCount(); k++) out.add(rv.getChildAt(k));
        return out;
    }

    static List<String> rowTexts(RecyclerView rv, int textId) {
        List<String> out = new ArrayList<>();
        for (View r : rows(rv)) {
            TextView t = r.findViewById(textId);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    /** The row showing the text (ignoring case: many lists show their texts in capitals). */
    static View row(RecyclerView rv, String text) {
        for (View r : rows(rv)) if (allText(r).toUpperCase().contains(text.toUpperCase())) return r;
        throw new AssertionError("no row with " + text + " in " + rowsText(rv));
    }

    /** Taps a view of a row; a MaterialRippleLayout hands its clicks to its child. */
    static void tap(View row, int id) {
        View v = row.findViewById(id);
        if (v instanceof MaterialRippleLayout) v = ((ViewGroup) v).getChildAt(0);
        v.performClick();
    }

    static String rowsText(RecyclerView rv) {
        StringBuilder b = new StringBuilder();
        for (View r : rows(rv)) b.append('[').append(allText(r).replace('\n', '|')).append(']');
        return b.toString();
    }

    static String allText(View v) {
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) collect(((ViewGroup) v).getChildAt(k), b);
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean toastShown(String text) {
        return ShadowToast.showedToast(text) || ShadowToast.showedCustomToast(text, R.id.text);
    }

    /** The position of the first item containing the text, ignoring case. */
    static int indexOf(Spinner spinner, String item) {
        for (int k = 0; k < spinner.getCount(); k++) {
            if (String.valueOf(spinner.getItemAtPosition(k)).toUpperCase().contains(item.toUpperCase())) return k;
        }
        throw new AssertionError("no " + item + " in the spinner");
    }

    static void select(Spinner spinner, String item) {
        spinner.setSelection(indexOf(spinner, item));
    }

    /** Hands the finished screen's result back to the screen that started it. */
    static void returnResult(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Presses the positive button of the confirmation dialog shown last. */
    static void confirmDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps the right (or left) compound drawable of a search field. */
    static void tapDrawable(CustomEditText field, boolean right) {
        float x = right ? field.getWidth() - 2 : 2;
        float y = field.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
