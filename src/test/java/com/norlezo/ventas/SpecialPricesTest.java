/*
 * Drives the special-prices screens under Robolectric, logging in as an admin or as seller mperez
 * and moving from the clients list to one client's prices and on to the add, detail or edit
 * screen. Each step gets the next activity from AppRun.next and hands its result back with
 * returnResult before the list columns are read again. Answers that repaint a screen arrive later,
 * so checks that depend on them poll with AppRun.waitFor instead of asserting at once.
 * addSpecialPrice and editAndDeleteSpecialPrice both change the prices of CORTINAS DEL SUR S.R.L.,
 * so their counts are compared with values read earlier in the same test.
 */
package com.norlezo.ventas;

import static com.norlezo.ventas.Screens.clickRow;
import static com.norlezo.ventas.Screens.column;
import static com.norlezo.ventas.Screens.drawer;
import static com.norlezo.ventas.Screens.returnResult;
import static com.norlezo.ventas.Screens.select;
import static com.norlezo.ventas.Screens.str;
import static com.norlezo.ventas.Screens.tapRightIcon;
import static com.norlezo.ventas.Screens.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norlezo.ventas.activities.ClientePrecioAltaActivity;
import com.norlezo.ventas.activities.ClientePrecioDetalleActivity;
import com.norlezo.ventas.activities.ClientePrecioEdicionActivity;
import com.norlezo.ventas.activities.ClientePreciosActivity;
import com.norlezo.ventas.activities.ClientesPreciosActivity;
import com.norlezo.ventas.activities.FilterClientsPricesActivity;
import com.norlezo.ventas.activities.MainActivity;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Filter;
import com.norlezo.ventas.model.entity.Vendedor;
import com.norlezo.ventas.view.CustomEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Special prices per client: clients with prices, a client's prices, add, edit and delete one. */
@RunWith(RobolectricTestRunner.class)
public class SpecialPricesTest {

    // ---- helpers ----

    /** Waits for the price "traffic light" answer that repaints the indicator. */
    private static void awaitLight(TextView semaforo, Drawable before) {
        // Compares drawables by reference, so any new background object counts as a repaint, even
        // one that looks the same; the caller must capture before while the old background is
        // still set.
        AppRun.waitFor("price light", () -> semaforo.getBackground() != before);
    }

    private static ClientesPreciosActivity openClients(MainActivity main) {
        return drawer(main, R.id.nav_prices, ClientesPreciosActivity.class);
    }

    private static ClientePreciosActivity openClient(ClientesPreciosActivity clients, String name) {
        // Clicks the row whose name column equals name, on its ripple view, so the name must be
        // shown exactly as in the list.
        clickRow(clients, R.id.recyclerClientes, R.id.txtClienteNombre, name, R.id.rippleClientPrice);
        return AppRun.next(clients, ClientePreciosActivity.class);
    }

    // ---- clients with special prices ----

    /** The clients with special prices, with their counts; an unknown name is refused; the seller filter narrows them. */
    @Test
    public void clientsWithSpecialPrices() throws Exception {
        ClientesPreciosActivity clients = openClients(AppRun.login("admin", "admin123"));
        List<String> names = column(clients, R.id.recyclerClientes, R.id.txtClienteNombre);
        assertEquals(List.of("CORTINAS DEL SUR S.R.L.", "DECORACIONES RIVERA S.A.", "PERSIANAS NORTE S.A."), names);
        // the counts follow the prices other tests add and delete
        for (String count : column(clients, R.id.recyclerClientes, R.id.txtCantidad)) assertTrue(count, Integer.parseInt(count) > 0);
        // The total text must agree with the three names asserted above.
        assertEquals("Mostrando 3 clientes", ((TextView) clients.findViewById(R.id.txtTotalInfo)).getText().toString());

        CustomEditText search = clients.findViewById(R.id.edtSearch);
        search.setText("Nadie");
        // Enter with a name that matches no client gives the not_client toast and opens no screen.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(toasted(str(R.string.not_client)));

        search.setText("");
        // with no sellers in the config (a company without sellers), the filter applies with its TODOS entry
        List<Vendedor> sellersOfCompany = UserController.getInstance().getConfig().getVendedores();
        // The config list is live, so a copy is kept before clearing it and is restored once the
        // filter has returned.
        List<Vendedor> kept = new ArrayList<>(sellersOfCompany);
        sellersOfCompany.clear();
        tapRightIcon(search);
        FilterClientsPricesActivity noSellers = AppRun.next(clients, FilterClientsPricesActivity.class);
        noSellers.findViewById(R.id.btnAplicar).performClick();
        assertEquals("TODOS", ((Filter) shadowOf(noSellers).getResultIntent().getParcelableExtra("KEY_FILTER_RESULT")).getVendedor());
        returnResult(clients, noSellers);
        sellersOfCompany.addAll(kept);

        tapRightIcon(search);
        FilterClientsPricesActivity filter = AppRun.next(clients, FilterClientsPricesActivity.class);
        Spinner sellers = filter.findViewById(R.id.spnVendedores);
        // Matches on the login in parentheses at the end of the entry; if several entries match,
        // the last one stays selected, and if none does the selection is left unchanged.
        for (int i = 0; i < sellers.getCount(); i++) if (sellers.getItemAtPosition(i).toString().endsWith("(jsosa)")) sellers.setSelection(i);
        filter.findViewById(R.id.btnAplicar).performClick();
        returnResult(clients, filter);
        // The list reloads after the filter result comes back, so the test polls until only
        // jsosa's client is left.
        AppRun.waitFor("jsosa's clients", () -> column(clients, R.id.recyclerClientes, R.id.txtClienteNombre).equals(List.of("PERSIANAS NORTE S.A.")));
    }

    // ---- a client's prices ----

    /** A seller lists his own clients; another seller's client, looked up by CUIT, shows its prices read-only. */
    @Test
    public void clientPricesReadOnlyForOtherSeller() throws Exception {
        ClientesPreciosActivity clients = openClients(AppRun.login("mperez", "mperez123"));
        // Seller mperez sees only his two clients, not PERSIANAS NORTE S.A.
        assertEquals(List.of("CORTINAS DEL SUR S.R.L.", "DECORACIONES RIVERA S.A."), column(clients, R.id.recyclerClientes, R.id.txtClienteNombre));
        // another seller's client, by its CUIT
        CustomEditText search = clients.findViewById(R.id.edtSearch);
        search.setText("30687654321");
        // A CUIT outside the seller's list still opens that client's prices straight from the
        // search field.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ClientePreciosActivity prices = AppRun.next(clients, ClientePreciosActivity.class);
        assertEquals("PERSIANAS NORTE S.A.", ((TextView) prices.findViewById(R.id.txtClienteNameTitle)).getText().toString());
        assertEquals(List.of("TEL-ROL-020"), column(prices, R.id.recyclerClientes, R.id.txtCodigoProducto));
        // The hidden add button is what makes this list read-only for another seller.
        assertEquals(View.GONE, prices.findViewById(R.id.fabNewPrice).getVisibility());

        clickRow(prices, R.id.recyclerClientes, R.id.txtCodigoProducto, "TEL-ROL-020", R.id.rippleClientPrice);
        // Rows here open the detail screen, while the admin in editAndDeleteSpecialPrice gets the
        // edit screen from the same kind of row.
        ClientePrecioDetalleActivity detail = AppRun.next(prices, ClientePrecioDetalleActivity.class);
        assertEquals("TEL-ROL-020", ((TextView) detail.findViewById(R.id.txtCodigoUnico)).getText().toString());
    }

    // ---- add a price ----

    /** The client's seller adds a special price; no product, an empty price and a red price are refused first. */
    @Test
    public void addSpecialPrice() throws Exception {
        ClientesPreciosActivity clients = openClients(AppRun.login("mperez", "mperez123"));
        ClientePreciosActivity prices = openClient(clients, "CORTINAS DEL SUR S.R.L.");
        // The count is taken here because other tests change this client's prices; only the
        // increase of one is checked.
        int before = column(prices, R.id.recyclerClientes, R.id.txtCodigoProducto).size();
        prices.findViewById(R.id.fabNewPrice).performClick();
        ClientePrecioAltaActivity alta = AppRun.next(prices, ClientePrecioAltaActivity.class);
        TextView codeError = alta.findViewById(R.id.codigoUnicoLayout);
        TextView priceError = alta.findViewById(R.id.precioLayout);
        EditText price = alta.findViewById(R.id.edtPrecioInput);

        // Saving with no product chosen sets the code error and shows the empty-field toast
        // together.
        alta.findViewById(R.id.btnAdd).performClick();
        assertEquals(str(R.string.product_invalid_unique_code), codeError.getText().toString());
        assertTrue(toasted(str(R.string.empty_some_field)));

        CustomEditText code = alta.findViewById(R.id.edtCodigoUnico);
        code.setText("TEL-SCR");
        TextView semaforo = alta.findViewById(R.id.txtSemaforo);
        // Built only to act as the parent view for the listener call below; it shares the field's
        // adapter, so positions line up.
        ListView suggestions = new ListView(alta);
        suggestions.setAdapter(code.getAdapter());
        int pick = -1;
        // The trailing space stops a longer code that starts with TEL-SCR-005 from matching; if
        // nothing matches, pick stays -1.
        for (int i = 0; i < code.getAdapter().getCount(); i++) if (code.getAdapter().getItem(i).toString().startsWith("TEL-SCR-005 ")) pick = i;
        // Calls the suggestion listener directly, with a null row view and pick as both position
        // and id, as a tap on a suggestion would.
        code.getOnItemClickListener().onItemClick(suggestions, null, pick, pick);
        // The background before the light answers; awaitLight returns once choosing the product
        // has replaced it.
        Drawable white = semaforo.getBackground();
        awaitLight(semaforo, white);
        // The description is filled in from the chosen product.
        assertEquals("Screen 5% 2,50 m Lino", ((TextView) alta.findViewById(R.id.txtDescripcion)).getText().toString());

        // A zero price counts as empty and is refused with the price-or-discount message.
        price.setText("0,00");
        alta.findViewById(R.id.btnAdd).performClick();
        assertEquals(str(R.string.empty_price_discount), priceError.getText().toString());

        // typed as cents; leaving the field asks the server for the price's light
        EditText discount = alta.findViewById(R.id.edtDescuentoInput);
        price.requestFocus();
        price.setText("500");
        // The field shows 500 typed cents as 5,00.
        assertEquals("5,00", price.getText().toString());
        discount.requestFocus();
        // Moving focus to the discount field makes the price field ask for its light, and the wait
        // ends when the background changes.
        awaitLight(semaforo, semaforo.getBackground());
        alta.findViewById(R.id.btnAdd).performClick();
        // A red light refuses the save and sets the price error.
        assertEquals(str(R.string.red_price), priceError.getText().toString());

        price.requestFocus();
        // Focusing the price field again also repaints the light, so it is awaited before the new
        // price is typed.
        awaitLight(semaforo, semaforo.getBackground());
        price.setText("1390");
        discount.requestFocus();
        awaitLight(semaforo, semaforo.getBackground());
        alta.findViewById(R.id.btnAdd).performClick();
        // The screen finishes only once the save succeeds, so isFinishing is polled.
        AppRun.waitFor("price saved", alta::isFinishing);
        assertTrue(toasted(str(R.string.new_price_ok)));
        returnResult(prices, alta);
        // The client's list grows by exactly one row once the result is returned.
        assertEquals(before + 1, column(prices, R.id.recyclerClientes, R.id.txtCodigoProducto).size());
        assertTrue(column(prices, R.id.recyclerClientes, R.id.txtCodigoProducto).contains("TEL-SCR-005"));
    }

    // ---- edit and delete a price ----

    /** An admin changes one special price and deletes another; the client's list follows. */
    @Test
    public void editAndDeleteSpecialPrice() throws Exception {
        ClientesPreciosActivity clients = openClients(AppRun.login("admin", "admin123"));
        ClientePreciosActivity prices = openClient(clients, "CORTINAS DEL SUR S.R.L.");

        clickRow(prices, R.id.recyclerClientes, R.id.txtCodigoProducto, "TEL-BLK-001", R.id.rippleClientPrice);
        ClientePrecioEdicionActivity edit = AppRun.next(prices, ClientePrecioEdicionActivity.class);
        assertEquals("TEL-BLK-001", ((TextView) edit.findViewById(R.id.txtCodigoUnico)).getText().toString());
        ((EditText) edit.findViewById(R.id.edtPrecioInput)).setText("12,10");
        // price type C2 takes 1.105 times the stored 11.90 and the edited 12.10
        select(edit.findViewById(R.id.spnTipoPrecio), "C2");
        // 11.90 × 1.105 = 13.1495 shows as 13,15 and 12.10 × 1.105 = 13.3705 shows as 13,37, so
        // each figure rounds to two decimals.
        assertEquals("13,15", ((TextView) edit.findViewById(R.id.txtPrecioFinal)).getText().toString());
        assertEquals("13,37", ((TextView) edit.findViewById(R.id.txtTotal)).getText().toString());
        select(edit.findViewById(R.id.spnTipoPrecio), "C1");
        edit.findViewById(R.id.btnAdd).performClick();
        AppRun.waitFor("price changed", edit::isFinishing);
        assertTrue(toasted(str(R.string.edited_price_ok)));
        returnResult(prices, edit);
        List<String> codes = column(prices, R.id.recyclerClientes, R.id.txtCodigoProducto);
        // The list writes prices with a decimal point, unlike the comma typed into the field;
        // codes is also used for later lookups, which holds only while the row order stays the
        // same.
        assertEquals("12.10", column(prices, R.id.recyclerClientes, R.id.txtPrecio).get(codes.indexOf("TEL-BLK-001")));

        // a price over a thousand, written with its thousands dot
        clickRow(prices, R.id.recyclerClientes, R.id.txtCodigoProducto, "TEL-BLK-001", R.id.rippleClientPrice);
        ClientePrecioEdicionActivity again = AppRun.next(prices, ClientePrecioEdicionActivity.class);
        ((EditText) again.findViewById(R.id.edtPrecioInput)).setText("1.234,56");
        again.findViewById(R.id.btnAdd).performClick();
        AppRun.waitFor("price changed", again::isFinishing);
        returnResult(prices, again);
        // 1.234,56 typed with a thousands dot and a decimal comma is listed as 1234.56, with no
        // grouping.
        assertEquals("1234.56", column(prices, R.id.recyclerClientes, R.id.txtPrecio).get(codes.indexOf("TEL-BLK-001")));

        clickRow(prices, R.id.recyclerClientes, R.id.txtCodigoProducto, "HER-MEC-038", R.id.rippleClientPrice);
        ClientePrecioEdicionActivity delete = AppRun.next(prices, ClientePrecioEdicionActivity.class);
        delete.findViewById(R.id.imgDelete).performClick();
        // The confirmation is taken from the latest dialog, so it must be the one just opened by
        // the delete icon.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.delete_price_confirmation), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor("price deleted", delete::isFinishing);
        returnResult(prices, delete);
        List<String> left = column(prices, R.id.recyclerClientes, R.id.txtCodigoProducto);
        // The two edits left the count unchanged, so the row count before them minus one is the
        // size expected after the delete.
        assertEquals(codes.size() - 1, left.size());
        assertTrue(left.contains("TEL-BLK-001") && !left.contains("HER-MEC-038"));
    }
}
