/*
 * Each test logs in through AppRun, moves between screens with the Screens helpers and
 * AppRun.next, and waits with AppRun.waitFor wherever a screen depends on the server's answer.
 * Screens are built by hand, so a child screen's result reaches its caller only through
 * returnResult. Tests run against the same server data and some add to it, so list assertions
 * allow extra rows.
 */
package com.norlezo.ventas;

import static com.norlezo.ventas.Screens.clickRow;
import static com.norlezo.ventas.Screens.column;
import static com.norlezo.ventas.Screens.drawer;
import static com.norlezo.ventas.Screens.returnResult;
import static com.norlezo.ventas.Screens.str;
import static com.norlezo.ventas.Screens.tapRightIcon;
import static com.norlezo.ventas.Screens.text;
import static com.norlezo.ventas.Screens.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.norlezo.ventas.activities.FilterPresupuestoActivity;
import com.norlezo.ventas.activities.MainActivity;
import com.norlezo.ventas.activities.PedidoAltaActivity;
import com.norlezo.ventas.activities.PedidoDetalleActivity;
import com.norlezo.ventas.activities.PresupuestoAltaActivity;
import com.norlezo.ventas.activities.PresupuestoDetalleActivity;
import com.norlezo.ventas.activities.PresupuestoProductoAltaActivity;
import com.norlezo.ventas.activities.PresupuestoProductoEdicionActivity;
import com.norlezo.ventas.activities.PresupuestosActivity;
import com.norlezo.ventas.view.CustomEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Budgets: list and filter, detail, a new budget with a product, line edit and delete, turning one into an order. */
@RunWith(RobolectricTestRunner.class)
public class BudgetsTest {

    // ---- helpers ----

    /** Picks the product suggestion that starts with this code, as a tap on the drop-down would. */
    private static void pickSuggestion(Activity a, CustomEditText code, String prefix) {
        // The field is filled as typing would fill it before the suggestions are searched.
        code.setText(prefix);
        // onItemClick needs an AdapterView parent, so a ListView wrapping the field's own adapter
        // is passed as that parent.
        ListView list = new ListView(a);
        list.setAdapter(code.getAdapter());
        for (int i = 0; i < code.getAdapter().getCount(); i++) {
            // Matching on the prefix plus a space keeps "TEL-ROL-020" from picking a longer code
            // such as "TEL-ROL-0201".
            if (code.getAdapter().getItem(i).toString().startsWith(prefix + " ")) {
                // Both position and id are the index; the row view is passed as null.
                code.getOnItemClickListener().onItemClick(list, null, i, i);
                return;
            }
        }
        // Reached only when no suggestion starts with the code.
        fail("no suggestion " + prefix);
    }

    private static PresupuestosActivity openBudgets(MainActivity main) {
        return drawer(main, R.id.nav_budget, PresupuestosActivity.class);
    }

    private static PresupuestoDetalleActivity openBudget(PresupuestosActivity list, String id) {
        // Clicks the row whose txtId shows this id through its rippleBudget view, then starts the
        // detail screen the list asks for.
        clickRow(list, R.id.recyclerPresupuestos, R.id.txtId, id, R.id.rippleBudget);
        return AppRun.next(list, PresupuestoDetalleActivity.class);
    }

    // ---- budget list ----

    /** The budgets; a client name searched on the server; an empty name and crossed amounts are refused; the filter screen narrows. */
    @Test
    public void budgetsListSearchAndFilter() throws Exception {
        PresupuestosActivity list = openBudgets(AppRun.login("admin", "admin123"));
        // newest first; a budget created by another test may come before them
        List<String> ids = column(list, R.id.recyclerPresupuestos, R.id.txtId);
        // indexOf gives -1 for a missing id, so if 5019 were absent the check 5023 < 5019 would
        // read, say, 0 < -1 and fail; the first clause covers 5023 itself being missing.
        assertTrue(ids.toString(), ids.indexOf("5023") >= 0 && ids.indexOf("5023") < ids.indexOf("5019") && ids.indexOf("5019") < ids.indexOf("5012"));
        // Nothing is filtered yet, so the counter shows the row count both as shown and as total.
        assertEquals("Mostrando " + ids.size() + " de " + ids.size() + " Presupuestos", ((TextView) list.findViewById(R.id.txtTotalInfo)).getText().toString());
        assertTrue(column(list, R.id.recyclerPresupuestos, R.id.txtClienteNombre).contains("CORTINAS DEL SUR S.R.L."));

        CustomEditText search = list.findViewById(R.id.edtSearch);
        // A search of only a space gets the empty-client-name toast.
        search.setText(" ");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(toasted(str(R.string.empty_client_name)));

        search.setText("Rivera");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The search is answered by the server, so the list is polled until it holds only 5023.
        AppRun.waitFor("Rivera's budget", () -> column(list, R.id.recyclerPresupuestos, R.id.txtId).equals(List.of("5023")));
        // The search banner stays up while results are narrowed; imgClose dismisses it and brings
        // every budget back.
        assertEquals(View.VISIBLE, list.findViewById(R.id.relative_search_alert).getVisibility());

        list.findViewById(R.id.imgClose).performClick();
        AppRun.waitFor("all budgets", () -> column(list, R.id.recyclerPresupuestos, R.id.txtId).size() == ids.size());
        // The search field's right drawable opens the filter screen through its
        // DrawableClickListener.
        tapRightIcon(search);
        FilterPresupuestoActivity filter = AppRun.next(list, FilterPresupuestoActivity.class);
        EditText from = filter.findViewById(R.id.edtMontoDesde);
        EditText to = filter.findViewById(R.id.edtMontoHasta);
        // Amount fields read digits with two implied decimals: 100000 shows as 1.000,00 and 50000
        // as 500,00, so the lower bound is above the upper one.
        from.setText("100000");
        to.setText("50000");
        filter.findViewById(R.id.btnAplicar).performClick();
        assertTrue(toasted(str(R.string.inconsistent_amount)));
        // The refused filter leaves the screen open for correction.
        assertTrue(!filter.isFinishing());

        to.setText("300000");
        // 300000 shows as 3.000,00, the same two-implied-decimals reading.
        assertEquals("3.000,00", to.getText().toString());
        filter.findViewById(R.id.btnAplicar).performClick();
        // The filter's result is handed back to the list, which searches again; only 5023 lies
        // between 1.000,00 and 3.000,00.
        returnResult(list, filter);
        AppRun.waitFor("budgets of 1.000 to 3.000 USD", () -> column(list, R.id.recyclerPresupuestos, R.id.txtId).equals(List.of("5023")));
    }

    // ---- budget detail and order ----

    /** A budget's detail with its lines and total; the confirm button of a budget whose client picks up ("Retira") turns it into that client's order with its lines. */
    @Test
    public void budgetDetailToOrder() throws Exception {
        PresupuestosActivity list = openBudgets(AppRun.login("admin", "admin123"));
        // 5012 has two lines, and its USD total text begins with a space.
        PresupuestoDetalleActivity detail = openBudget(list, "5012");
        assertEquals("5012", ((TextView) detail.findViewById(R.id.txtBudgetId)).getText().toString());
        assertEquals("CORTINAS DEL SUR S.R.L.", ((TextView) detail.findViewById(R.id.txtCliente)).getText().toString());
        assertEquals(List.of("TEL-SCR-005", "HER-MEC-038"), column(detail, R.id.recyclerProductos, R.id.txtCodigo));
        assertEquals(" USD 4.570,77", ((TextView) detail.findViewById(R.id.txtTotalUSD)).getText().toString());

        // The list is still running, so a second detail opens from it.
        PresupuestoDetalleActivity pickUp = openBudget(list, "5019");
        // Line codes are read before confirming so the new order's lines can be compared with
        // them.
        List<String> lines = column(pickUp, R.id.recyclerProductos, R.id.txtCodigo);
        pickUp.findViewById(R.id.btnConfirm).performClick();
        // Confirming this budget opens the order form; the form's own confirm button creates the
        // order.
        PedidoAltaActivity order = AppRun.next(pickUp, PedidoAltaActivity.class);
        order.findViewById(R.id.btnConfirm).performClick();
        PedidoDetalleActivity created = AppRun.next(order, PedidoDetalleActivity.class);
        // The test waits until the order's recycler has an adapter before reading its rows.
        AppRun.waitFor("order's lines", () -> ((RecyclerView) created.findViewById(R.id.recyclerProductos)).getAdapter() != null);
        // Case is ignored for the client text; the failure message shows the text that was found.
        assertTrue(text(created, R.id.txtCliente), text(created, R.id.txtCliente).equalsIgnoreCase("Ana Martínez (20301234567)"));
        assertEquals(lines, column(created, R.id.recyclerProductos, R.id.txtCodigo));
    }

    // ---- new budget ----

    /** A new budget (empty client and e-mail, then a malformed e-mail, refused first) gets its first product and opens with it. */
    @Test
    public void newBudgetWithProduct() throws Exception {
        MainActivity main = AppRun.login("mperez", "mperez123");
        main.findViewById(R.id.btnNewBudget).performClick();
        PresupuestoAltaActivity alta = AppRun.next(main, PresupuestoAltaActivity.class);
        // Confirming the empty form fills both error texts at once, not only the first.
        alta.findViewById(R.id.btnConfirm).performClick();
        assertEquals(str(R.string.empty_client_name), ((TextView) alta.findViewById(R.id.clienteLayout)).getText().toString());
        assertEquals(str(R.string.form_empty_email), ((TextView) alta.findViewById(R.id.emailLayout)).getText().toString());

        ((EditText) alta.findViewById(R.id.edtCliente)).setText("Lucía Fernández Interiores");
        ((EditText) alta.findViewById(R.id.edtEmail)).setText("lucia@");
        // A client is now given, so only the e-mail error remains, this time for its format.
        alta.findViewById(R.id.btnConfirm).performClick();
        assertEquals(View.VISIBLE, alta.findViewById(R.id.emailLayout).getVisibility());
        assertEquals(str(R.string.form_invalid_email), ((TextView) alta.findViewById(R.id.emailLayout)).getText().toString());
        ((EditText) alta.findViewById(R.id.edtEmail)).setText("lucia@fernandez.example");
        alta.findViewById(R.id.btnConfirm).performClick();
        PresupuestoProductoAltaActivity product = AppRun.next(alta, PresupuestoProductoAltaActivity.class);
        // The new budget's id comes in the product screen's intent, and the toast must name that
        // same id.
        long id = product.getIntent().getLongExtra("KEY_BUDGET_ID", 0);
        assertTrue(toasted("Presupuesto " + id + " registrado."));

        pickSuggestion(product, product.findViewById(R.id.edtCodigoUnico), "TEL-ROL-020");
        EditText price = product.findViewById(R.id.edtPrecio);
        // Picking the product filled the price with the catalogue price, kept here for the check
        // below.
        String catalogue = price.getText().toString();
        // a price typed, then the same product picked again: it starts from the catalogue price again
        price.requestFocus();
        // Five digits show as 999,99, read with two implied decimals.
        price.setText("99999");
        assertEquals("999,99", price.getText().toString());
        // Focus leaves the price field before the product is picked again, as a user moving on
        // would.
        product.findViewById(R.id.edtCantidad).requestFocus();
        pickSuggestion(product, product.findViewById(R.id.edtCodigoUnico), "TEL-ROL-020");
        // Picking the same product again replaces the typed price with the catalogue one.
        assertEquals(catalogue, price.getText().toString());
        ((EditText) product.findViewById(R.id.edtCantidad)).setText("15");
        product.findViewById(R.id.btnAdd).performClick();
        // Adding this first line opens the budget list, which in turn opens the new budget's
        // detail.
        PresupuestosActivity budgets = AppRun.next(product, PresupuestosActivity.class);
        PresupuestoDetalleActivity detail = AppRun.next(budgets, PresupuestoDetalleActivity.class);
        assertEquals(String.valueOf(id), ((TextView) detail.findViewById(R.id.txtBudgetId)).getText().toString());
        // The client name comes back in upper case.
        assertEquals("LUCÍA FERNÁNDEZ INTERIORES", ((TextView) detail.findViewById(R.id.txtCliente)).getText().toString());
        assertEquals(List.of("TEL-ROL-020"), column(detail, R.id.recyclerProductos, R.id.txtCodigo));
    }

    /** The product screen refuses a budget it was not given. */
    @Test
    public void productScreenWithoutBudget() throws Exception {
        MainActivity main = AppRun.login("admin", "admin123");
        // The intent carries no KEY_BUDGET_ID extra.
        PresupuestoProductoAltaActivity product = Robolectric.buildActivity(PresupuestoProductoAltaActivity.class,
                new Intent(main, PresupuestoProductoAltaActivity.class)).setup().get();
        assertTrue(toasted(str(R.string.no_budget_info)));
        // The screen finishes itself right after the toast.
        assertTrue(product.isFinishing());
    }

    // ---- the detail's add, line edit and delete ----

    /** A product added from the budget's detail; a line's quantity changed and another line deleted, with the total kept in step. */
    @Test
    public void budgetLinesAddEditDelete() throws Exception {
        PresupuestosActivity list = openBudgets(AppRun.login("admin", "admin123"));
        PresupuestoDetalleActivity detail = openBudget(list, "5019");
        // 5019 starts with these two lines.
        assertEquals(List.of("TEL-ROL-020", "HER-SOP-100"), column(detail, R.id.recyclerProductos, R.id.txtCodigo));

        // The detail's add button opens the same product screen that a new budget uses.
        detail.findViewById(R.id.fabAddBudget).performClick();
        PresupuestoProductoAltaActivity add = AppRun.next(detail, PresupuestoProductoAltaActivity.class);
        pickSuggestion(add, add.findViewById(R.id.edtCodigoUnico), "HER-MEC-038");
        ((EditText) add.findViewById(R.id.edtCantidad)).setText("4");
        add.findViewById(R.id.btnAdd).performClick();
        // The screen finishes once the line is stored; only then is its result handed back to the
        // detail.
        AppRun.waitFor("line added", add::isFinishing);
        returnResult(detail, add);
        // The new line is appended after the existing two.
        assertEquals(List.of("TEL-ROL-020", "HER-SOP-100", "HER-MEC-038"), column(detail, R.id.recyclerProductos, R.id.txtCodigo));

        clickRow(detail, R.id.recyclerProductos, R.id.txtCodigo, "TEL-ROL-020", R.id.rippleProduct);
        PresupuestoProductoEdicionActivity edit = AppRun.next(detail, PresupuestoProductoEdicionActivity.class);
        EditText qty = edit.findViewById(R.id.edtCantidad);
        // An empty quantity is refused with an error on the quantity layout, and the screen stays
        // open.
        qty.setText("");
        edit.findViewById(R.id.btnEdit).performClick();
        assertEquals(str(R.string.product_invalid_quantity), ((TextView) edit.findViewById(R.id.cantidadLayout)).getText().toString());
        qty.setText("20");
        // Quantity 20 is accepted; the total checked below follows from it.
        edit.findViewById(R.id.btnEdit).performClick();
        AppRun.waitFor("line changed", edit::isFinishing);
        returnResult(detail, edit);
        // 20 x 24.00 + 6 x 3.20 + 4 x 4.80 (C3: no VAT)
        assertEquals(" USD 518,40", ((TextView) detail.findViewById(R.id.txtTotalUSD)).getText().toString());

        clickRow(detail, R.id.recyclerProductos, R.id.txtCodigo, "HER-SOP-100", R.id.rippleProduct);
        PresupuestoProductoEdicionActivity delete = AppRun.next(detail, PresupuestoProductoEdicionActivity.class);
        // Delete asks for confirmation, and the dialog's positive button confirms it.
        delete.findViewById(R.id.imgDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor("line deleted", delete::isFinishing);
        assertTrue(toasted(str(R.string.product_deleted)));
        returnResult(detail, delete);
        // Deleting HER-SOP-100 takes 6 x 3.20 = 19.20 off 518.40, leaving 499.20.
        assertEquals(" USD 499,20", ((TextView) detail.findViewById(R.id.txtTotalUSD)).getText().toString());
        // The remaining lines keep their order.
        assertEquals(List.of("TEL-ROL-020", "HER-MEC-038"), column(detail, R.id.recyclerProductos, R.id.txtCodigo));
    }
}
