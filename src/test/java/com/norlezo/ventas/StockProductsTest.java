/*
 * Robolectric tests that log in as admin, open the stock, stock summary, products and price-list
 * screens from the navigation drawer, and check what each screen shows once its data has arrived.
 * Each test starts at AppRun.login and moves between activities with AppRun.next. It waits with
 * AppRun.waitFor wherever a screen fills asynchronously, and reads list contents through the
 * Screens helpers. Filter screens are driven by filling their fields, pressing apply and handing
 * their result back to the list with returnResult. The expected counts and codes depend on the
 * server data the tests run against, such as eleven products with one out of stock and five
 * herrajes.
 */
package com.norlezo.ventas;

import static com.norlezo.ventas.Screens.clickRow;
import static com.norlezo.ventas.Screens.column;
import static com.norlezo.ventas.Screens.drawer;
import static com.norlezo.ventas.Screens.returnResult;
import static com.norlezo.ventas.Screens.str;
import static com.norlezo.ventas.Screens.texts;
import static com.norlezo.ventas.Screens.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.norlezo.ventas.application.AppController;
import com.norlezo.ventas.activities.FilterPricesListActivity;
import com.norlezo.ventas.activities.FilterStockActivity;
import com.norlezo.ventas.activities.FullScreenPDFFromMemoryActivity;
import com.norlezo.ventas.activities.FullWebViewActivity;
import com.norlezo.ventas.activities.MainActivity;
import com.norlezo.ventas.activities.PricesListHerrajesActivity;
import com.norlezo.ventas.activities.PricesListTelasActivity;
import com.norlezo.ventas.activities.ProductoActivity;
import com.norlezo.ventas.activities.ProductoDetalleActivity;
import com.norlezo.ventas.activities.StockActivity;
import com.norlezo.ventas.activities.StockMovimientoActivity;
import com.norlezo.ventas.activities.StockMovimientoDetalleActivity;
import com.norlezo.ventas.activities.StockResumenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stock and products: stock list and filter, movements, summary, products, catalogue, price lists. */
@RunWith(RobolectricTestRunner.class)
public class StockProductsTest {

    // ---- helpers ----

    private static StockActivity openStock(MainActivity main) {
        StockActivity stock = drawer(main, R.id.nav_stock, StockActivity.class);
        // The list counts as loaded once the screen has attached an adapter, so callers can read
        // its rows right after this returns.
        AppRun.waitFor("stock rows", () -> ((RecyclerView) stock.findViewById(R.id.recyclerStock)).getAdapter() != null);
        return stock;
    }

    // ---- stock list ----

    /** The drawer's stock item lists the server's stock; the filter screen's code and order re-query it. */
    @Test
    public void stockListAndFilter() throws Exception {
        MainActivity main = AppRun.login("admin", "admin123");
        StockActivity stock = openStock(main);
        List<String> codes = column(stock, R.id.recyclerStock, R.id.txtCodigo);
        // Eleven rows is the unfiltered stock, and the summary line must report that same count.
        assertEquals(11, codes.size());
        assertTrue(codes.contains("TEL-BLK-001"));
        assertEquals("Disponibles 11 productos de TODAS", ((TextView) stock.findViewById(R.id.txtTotalInfo)).getText().toString());

        // The filter is a separate activity opened from the toolbar menu; its choices reach the
        // stock screen only through the activity result passed back by returnResult below.
        shadowOf(stock).clickMenuItem(R.id.action_filter);
        FilterStockActivity filter = AppRun.next(stock, FilterStockActivity.class);
        ((EditText) filter.findViewById(R.id.edtSearch)).setText("HER");
        Spinner order = filter.findViewById(R.id.spnOrden);
        // Position 4 is checked against its label, so a reordered spinner array fails here rather
        // than in the sort check at the end.
        order.setSelection(4);
        assertEquals(str(R.string.item_spinner_mayor_disponible), order.getSelectedItem());
        filter.findViewById(R.id.btnAplicar).performClick();
        // Apply only finishes the filter screen; the stock list is re-queried after returnResult
        // delivers the result.
        assertTrue(filter.isFinishing());
        returnResult(stock, filter);
        // The search text HER matches the five herraje codes, so the wait ends when the re-queried
        // list holds exactly five rows.
        AppRun.waitFor("herrajes only", () -> column(stock, R.id.recyclerStock, R.id.txtCodigo).size() == 5);
        for (String code : column(stock, R.id.recyclerStock, R.id.txtCodigo)) assertTrue(code, code.startsWith("HER-"));
        List<Integer> available = new ArrayList<>();
        // Available amounts use a dot as thousands separator, so the dot is stripped before
        // parsing: "1.020" becomes 1020.
        for (String a : column(stock, R.id.recyclerStock, R.id.txtStockDisponible)) available.add(Integer.parseInt(a.replace(".", "")));
        // The shown order must equal the same numbers sorted highest first; equal values may
        // appear in any order because they compare equal.
        List<Integer> highestFirst = new ArrayList<>(available);
        highestFirst.sort(Collections.reverseOrder());
        assertEquals(highestFirst, available);
    }

    // ---- stock movements ----

    /** A stock row opens its movements; an admin adds stock (checked first), opens the new movement and verifies the stock. */
    @Test
    public void stockMovementsAddAndVerify() throws Exception {
        MainActivity main = AppRun.login("admin", "admin123");
        StockActivity stock = openStock(main);
        // The row is found by its product code, and its click opens that product's movements.
        clickRow(stock, R.id.recyclerStock, "TEL-BLK-001");
        StockMovimientoActivity mov = AppRun.next(stock, StockMovimientoActivity.class);
        AppRun.waitFor("movements", () -> ((RecyclerView) mov.findViewById(R.id.recyclerStockMovimientos)).getAdapter() != null);
        assertEquals("TEL-BLK-001", ((TextView) mov.findViewById(R.id.txtCodigoUnico)).getText().toString());
        // other tests (deliveries, this class's other ones) move the same stock: figures are read first
        int movements = ((RecyclerView) mov.findViewById(R.id.recyclerStockMovimientos)).getAdapter().getItemCount();
        assertTrue(movements >= 3);
        // The header text is built from the same count the adapter holds.
        assertEquals("Mostrando los ultimos " + movements + " movimientos de stock", ((TextView) mov.findViewById(R.id.txtTotalInfo)).getText().toString());
        int real = Integer.parseInt(((TextView) mov.findViewById(R.id.txtCantidadReal)).getText().toString());
        int available = Integer.parseInt(((TextView) mov.findViewById(R.id.txtCantidadDisponible)).getText().toString());
        // The add and verify icons sit in this admin-only block, which is visible because the
        // login is admin.
        assertEquals(View.VISIBLE, mov.findViewById(R.id.linear_admin_stock).getVisibility());

        // Amount 0 and a short description are both rejected. Three toasts appear (amount,
        // description, generic) and the dialog stays open, so the same dialog is refilled below.
        mov.findViewById(R.id.imgAdd).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.edtAddStock)).setText("0");
        ((EditText) add.findViewById(R.id.edtDescripcion)).setText("corto");
        add.findViewById(R.id.btnAddStock).performClick();
        assertTrue(toasted(str(R.string.empty_add_stock)));
        assertTrue(toasted(str(R.string.empty_stock_descrip)));
        assertTrue(toasted(str(R.string.empty_some_field)));
        assertTrue(add.isShowing());

        // 600 takes the stock above 1000, where its display text reads "1.020"
        ((EditText) add.findViewById(R.id.edtAddStock)).setText("600");
        ((EditText) add.findViewById(R.id.edtDescripcion)).setText("Ingreso por devolución");
        add.findViewById(R.id.btnAddStock).performClick();
        AppRun.waitFor("stock added", () -> !add.isShowing());
        // The toast reports the real quantity before and after the add. For example, a real 420
        // must read "420 → 1020".
        assertEquals("Stock de TEL-BLK-001: " + real + " → " + (real + 600), ShadowToast.getTextOfLatestToast());
        // After the add, available is shown as a decimal with no thousands dot. For example, 420
        // available plus 600 must read "1020.0".
        assertEquals((available + 600) + ".0", ((TextView) mov.findViewById(R.id.txtCantidadDisponible)).getText().toString());
        // Exactly one new movement row is expected, and it is found next by its description.
        assertEquals(movements + 1, ((RecyclerView) mov.findViewById(R.id.recyclerStockMovimientos)).getAdapter().getItemCount());
        clickRow(mov, R.id.recyclerStockMovimientos, "Ingreso por devolución");
        StockMovimientoDetalleActivity movement = AppRun.next(mov, StockMovimientoDetalleActivity.class);
        // The detail shows the type, the amount moved and the stock before and after. Each number
        // is followed by more text after a space, so only the number prefix is checked.
        assertEquals("Alta", ((TextView) movement.findViewById(R.id.txtTipoMovimiento)).getText().toString());
        assertTrue(((TextView) movement.findViewById(R.id.txtStock)).getText().toString().startsWith("600 "));
        assertTrue(((TextView) movement.findViewById(R.id.txtStockAnterior)).getText().toString().startsWith(real + " "));
        assertTrue(((TextView) movement.findViewById(R.id.txtStockNuevo)).getText().toString().startsWith((real + 600) + " "));

        // Verifying asks for confirmation in a dialog, and the toast comes after the server
        // answers, so it is awaited. While no toast exists, String.valueOf turns the null text
        // into "null", which keeps the wait from throwing.
        mov.findViewById(R.id.imgVerify).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirmStock).performClick();
        AppRun.waitFor("verified", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Stock verificado de TEL-BLK-001"));
    }

    // ---- stock summary ----

    /** The stock summary shows a category's available stock; the real figures (available plus reserved) arrive in their own tab. */
    @Test
    public void stockSummaryByCategory() throws Exception {
        MainActivity main = AppRun.login("admin", "admin123");
        StockResumenActivity summary = drawer(main, R.id.nav_stock_resume, StockResumenActivity.class);
        TabLayout tabs = summary.findViewById(R.id.tabhost);
        // The summary opens on the Blackout category before any choice is made.
        assertEquals("Blackout", ((Spinner) summary.findViewById(R.id.spnCategories)).getSelectedItem());
        AppRun.waitFor("blackout rows", () -> column(summary, R.id.recyclerStockCuadro, R.id.txtItem).contains("TEL-BLK-002"));
        List<String> codes = column(summary, R.id.recyclerStockCuadro, R.id.txtItem);
        List<String> available = column(summary, R.id.recyclerStockCuadro, R.id.txtItemStock);
        // The third tab holds the real figures. While they load, its custom view has a ProgressBar
        // as first child, so the tab is selected only once that is gone.
        AppRun.waitFor("real tab", () -> tabs.getTabCount() == 3
                && !(((ViewGroup) tabs.getTabAt(2).getCustomView()).getChildAt(0) instanceof ProgressBar));
        tabs.getTabAt(2).select();
        // Switching tab must keep the same rows in the same order, so an index taken from the
        // first tab still points at the same product.
        assertEquals(codes, column(summary, R.id.recyclerStockCuadro, R.id.txtItem));
        List<String> real = column(summary, R.id.recyclerStockCuadro, R.id.txtItemStock);
        // the first row is the category's title; TEL-BLK-001 has confirmed orders waiting for it
        int blk = codes.indexOf("TEL-BLK-001");
        // Thousands dots are stripped as in the stock list before real and available are compared
        // for the same row.
        assertTrue(available + " / " + real, Integer.parseInt(real.get(blk).replace(".", "")) > Integer.parseInt(available.get(blk).replace(".", "")));
    }

    // ---- products and catalogue ----

    /** The products item lists the server's products; the stock boxes split them; a code searched on the server narrows them. */
    @Test
    public void productsListAndCodeSearch() throws Exception {
        MainActivity main = AppRun.login("admin", "admin123");
        ProductoActivity products = drawer(main, R.id.nav_products, ProductoActivity.class);
        assertEquals(11, column(products, R.id.recyclerPrice, R.id.txtCodigo).size());

        // The two stock boxes exclude each other. No-stock leaves only TEL-SUN-010, while
        // only-stock shows the other ten and clears no-stock. The second click on only-stock turns
        // it off again before the search.
        products.findViewById(R.id.chkNoStock).performClick();
        assertEquals(List.of("TEL-SUN-010"), column(products, R.id.recyclerPrice, R.id.txtCodigo));
        products.findViewById(R.id.chkOnlyStock).performClick();
        assertEquals(10, column(products, R.id.recyclerPrice, R.id.txtCodigo).size());
        assertFalse(((android.widget.CheckBox) products.findViewById(R.id.chkNoStock)).isChecked());
        products.findViewById(R.id.chkOnlyStock).performClick();

        EditText search = products.findViewById(R.id.edtSearchDescip);
        search.setText("TEL-BLK");
        // The search is sent on the keyboard's done action and answered by the server, hence the
        // wait rather than an immediate read.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppRun.waitFor("two blackouts", () -> column(products, R.id.recyclerPrice, R.id.txtCodigo).size() == 2);
        assertTrue(column(products, R.id.recyclerPrice, R.id.txtCodigo).contains("TEL-BLK-002"));
    }

    /** A product's detail loads its catalogue, views the sheet through the viewer, and opens its movements. */
    @Test
    public void productDetailCatalogue() throws Exception {
        MainActivity main = AppRun.login("admin", "admin123");
        ProductoActivity products = drawer(main, R.id.nav_products, ProductoActivity.class);
        clickRow(products, R.id.recyclerPrice, "TEL-BLK-001");
        ProductoDetalleActivity detail = AppRun.next(products, ProductoDetalleActivity.class);
        // The catalogue block stays hidden until the category's catalogue has arrived.
        AppRun.waitFor("catalogue", () -> detail.findViewById(R.id.relative_catalog).getVisibility() == View.VISIBLE);
        assertEquals("CAT-BLK - Blackout Premium", ((TextView) detail.findViewById(R.id.txtCatalogTitle)).getText().toString());

        detail.findViewById(R.id.imgPdf).performClick();
        // The PDF icon opens a popup window, not a dialog, so it is taken from the application's
        // shadow rather than from ShadowDialog.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.relative_view).performClick();
        // The view option starts FullWebViewActivity with the sheet's address wrapped in the
        // Google Docs viewer URL.
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(FullWebViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringExtra("KEY_PDF_URL").startsWith("https://docs.google.com/viewer?url="));
        assertTrue(viewer.getStringExtra("KEY_PDF_URL").endsWith("blackout_premium.pdf"));

        // Tapping the product code opens the same movements screen as a stock row does.
        detail.findViewById(R.id.txtCodigoProducto).performClick();
        StockMovimientoActivity mov = AppRun.next(detail, StockMovimientoActivity.class);
        assertEquals("TEL-BLK-001", ((TextView) mov.findViewById(R.id.txtCodigoUnico)).getText().toString());
    }

    /** A product whose category has no catalogue says so. */
    @Test
    public void productWithoutCatalogue() throws Exception {
        MainActivity main = AppRun.login("admin", "admin123");
        ProductoActivity products = drawer(main, R.id.nav_products, ProductoActivity.class);
        clickRow(products, R.id.recyclerPrice, "TEL-ROL-020");
        ProductoDetalleActivity detail = AppRun.next(products, ProductoDetalleActivity.class);
        AppRun.waitFor("no catalogue toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("No se encontraron cat\u00e1logos"));
        assertEquals(View.GONE, detail.findViewById(R.id.relative_catalog).getVisibility());
    }

    // ---- price lists ----

    /** The herrajes price list shows the herrajes; the filter screen's code narrows them; a row opens the product. */
    @Test
    public void pricesListHerrajes() throws Exception {
        MainActivity main = AppRun.login("admin", "admin123");
        PricesListHerrajesActivity list = drawer(main, R.id.nav_prices_list_herrajes, PricesListHerrajesActivity.class);
        // The five herrajes, all coded HER-, make up this list.
        AppRun.waitFor("herrajes", () -> ((RecyclerView) list.findViewById(R.id.recyclerPrice)).getAdapter() != null);
        List<String> codes = column(list, R.id.recyclerPrice, R.id.txtCodigo);
        assertEquals(5, codes.size());
        for (String code : codes) assertTrue(code, code.startsWith("HER-"));

        shadowOf(list).clickMenuItem(R.id.action_filter);
        FilterPricesListActivity filter = AppRun.next(list, FilterPricesListActivity.class);
        ((EditText) filter.findViewById(R.id.edtCodProduct)).setText("HER-MEC");
        filter.findViewById(R.id.btnAplicar).performClick();
        returnResult(list, filter);
        AppRun.waitFor("one mechanism", () -> column(list, R.id.recyclerPrice, R.id.txtCodigo).size() == 1);
        // The search alert is shown while a filter narrows the list.
        assertEquals(View.VISIBLE, list.findViewById(R.id.relative_search_alert).getVisibility());

        clickRow(list, R.id.recyclerPrice, "HER-MEC-038");
        ProductoDetalleActivity detail = AppRun.next(list, ProductoDetalleActivity.class);
        assertEquals("HER-MEC-038", ((TextView) detail.findViewById(R.id.txtCodigoProducto)).getText().toString());
    }

    /** The telas price list; the print popup's groups (sent comma-joined) re-query it and print it as a PDF the viewer opens. */
    @Test
    public void pricesListTelas() throws Exception {
        MainActivity main = AppRun.login("admin", "admin123");
        PricesListTelasActivity list = drawer(main, R.id.nav_prices_list_telas, PricesListTelasActivity.class);
        AppRun.waitFor("telas", () -> ((RecyclerView) list.findViewById(R.id.recyclerPrice)).getAdapter() != null);
        List<String> codes = column(list, R.id.recyclerPrice, R.id.txtCodigo);
        assertFalse(codes.isEmpty());
        // The telas list carries no HER- codes. VER-LAM-089 is kept as a marker that is checked
        // again once Verticales is unchecked.
        for (String code : codes) assertFalse(code, code.startsWith("HER-"));
        assertTrue(codes.contains("VER-LAM-089"));

        // the default groups, Telas and Verticales, keep the whole list; unsaved, "sin discontinuos" is chosen
        list.findViewById(R.id.fabPrint).performClick();
        // White text is how the print dialog marks its chosen option.
        assertEquals(list.getColor(R.color.white), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btnSinDiscontinuos)).getCurrentTextColor());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        // printed consumes the viewer activity this print started, so it must run before the next
        // print starts another.
        String pdf = printed(list, "precios_telas_");
        AppRun.waitFor("groups' list", () -> list.findViewById(R.id.relative_search_alert).getVisibility() == View.VISIBLE);
        // With the default groups, the re-queried list equals the first one row for row, and every
        // code must appear in the PDF's text.
        assertEquals(codes, column(list, R.id.recyclerPrice, R.id.txtCodigo));
        assertEquals("Mostrando " + codes.size() + " productos", ((TextView) list.findViewById(R.id.txtTotalInfo)).getText().toString());
        for (String code : codes) assertTrue(code, pdf.contains(code));

        list.findViewById(R.id.fabPrint).performClick();
        Dialog print = ShadowDialog.getLatestDialog();
        ViewGroup groups = print.findViewById(R.id.linearOptions);
        // uncheck the Verticales group (its box sits beside its name)
        assertTrue(texts(groups).contains("Verticales"));
        // Child 1 of the options is the Verticales row, whose first child pairs a checkbox (child
        // 0) with its label (child 1). The label is checked first so a layout change fails here
        // instead of unchecking another group.
        ViewGroup verticales = (ViewGroup) ((ViewGroup) groups.getChildAt(1)).getChildAt(0);
        assertEquals("Verticales", ((TextView) verticales.getChildAt(1)).getText().toString());
        ((android.widget.CheckBox) verticales.getChildAt(0)).setChecked(false);
        print.findViewById(R.id.btnConfirm).performClick();
        pdf = printed(list, "precios_telas_");
        // Requiring a non-empty list as well keeps the wait from ending on a list that is still
        // empty mid-reload.
        AppRun.waitFor("no verticales", () -> !column(list, R.id.recyclerPrice, R.id.txtCodigo).contains("VER-LAM-089")
                && !column(list, R.id.recyclerPrice, R.id.txtCodigo).isEmpty());
        assertFalse(pdf.contains("VER-LAM-089"));
        assertTrue(pdf.contains("TEL-BLK-001"));
    }

    /** The text of the price list PDF the screen saved under its name and opened in the viewer. */
    private static String printed(Activity list, String name) throws Exception {
        FullScreenPDFFromMemoryActivity viewer = AppRun.next(list, FullScreenPDFFromMemoryActivity.class);
        // The viewer receives only a key, and the file is looked up under that key in the
        // AppController's document map.
        File pdf = AppController.getInstance().getmRepoDocList().get(viewer.getIntent().getStringExtra("PREFIX_PDF_KEY"));
        assertTrue(pdf.getName(), pdf.getName().startsWith(name) && pdf.getName().endsWith(".pdf"));
        // ISO-8859-1 maps every byte to one char, so the raw PDF bytes always convert without
        // decoding errors, and codes stored as plain bytes can be found with contains.
        return new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
    }
}
