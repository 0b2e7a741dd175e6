/*
 * Checks the sales, commission and import screens under Robolectric, logging in as the seeded
 * admin or seller and opening each screen from the home drawer or a home row. Expected periods are
 * computed from the current date with YearMonth, so the tests hold in any month. List values are
 * read column by column through Screens.column, rows are opened with Screens.clickRow, and screens
 * started from another are picked up with AppRun.next. Results of the filter screen are handed
 * back with returnResult, and data that arrives later is polled with AppRun.waitFor.
 */
package com.norlezo.ventas;

import static com.norlezo.ventas.Screens.clickRow;
import static com.norlezo.ventas.Screens.column;
import static com.norlezo.ventas.Screens.drawer;
import static com.norlezo.ventas.Screens.home;
import static com.norlezo.ventas.Screens.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import com.norlezo.ventas.activities.ComisionActivity;
import com.norlezo.ventas.activities.ComisionDetalleActivity;
import com.norlezo.ventas.activities.ComisionPagoActivity;
import com.norlezo.ventas.activities.ComisionPagoDetalleActivity;
import com.norlezo.ventas.activities.DetalleVentasActivity;
import com.norlezo.ventas.activities.FilterDetalleVentasActivity;
import com.norlezo.ventas.activities.ImportacionesActivity;
import com.norlezo.ventas.activities.MainActivity;
import com.norlezo.ventas.activities.PedidoDetalleActivity;
import com.norlezo.ventas.activities.VentasCobrosActivity;
import com.norlezo.ventas.model.controller.UserController;
import com.norlezo.ventas.model.entity.Vendedor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.List;

/** Sales, commissions and imports. */
@RunWith(RobolectricTestRunner.class)
public class SalesTest {

    // ---- sales and collections ----

    /** Sales and collections of the last six months; the collections tab with and without commission; another seller's figures from the server. */
    @Test
    public void salesAndCollections() throws Exception {
        // Admin is logged in because the sales menu item has to be visible for the drawer to reach
        // it.
        MainActivity main = AppRun.login("admin", "admin123");
        assertTrue(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_sales).isVisible());
        VentasCobrosActivity sales = drawer(main, R.id.nav_sales, VentasCobrosActivity.class);
        // Six periods, oldest first: the last one, at index 5, is the current month in yyyy-MM
        // form.
        List<String> periods = column(sales, R.id.recyclerSales, R.id.txtPeriodo);
        assertEquals(6, periods.size());
        YearMonth now = YearMonth.now();
        assertEquals(now.getYear() + "-" + String.format("%02d", now.getMonthValue()), periods.get(5));
        List<String> all = column(sales, R.id.recyclerSales, R.id.txtVentas);
        // At least one month must show sales other than zero; the message lists every figure if
        // none does.
        assertTrue(all.toString(), all.stream().anyMatch(v -> !v.contains("0,00")));

        // Switching to collections keeps six rows but shows the collected totals.
        sales.findViewById(R.id.txtCobros).performClick();
        List<String> collected = column(sales, R.id.recyclerSales, R.id.txtTotalCobros);
        assertEquals(6, collected.size());
        // the seed's one payment of a client without commission: USD 150 at 1085,50, nine days ago
        int month = periods.indexOf(YearMonth.from(LocalDate.now().minusDays(9)).toString());
        sales.findViewById(R.id.btnSinComision).performClick();
        // USD 150 at 1085,50 is 162.825, shown as $ 0,16 MM; the non-breaking space of the
        // formatted text is turned into a plain space first.
        assertEquals("$ 0,16 MM", column(sales, R.id.recyclerSales, R.id.txtTotalCobros).get(month).replace('\u00a0', ' '));
        sales.findViewById(R.id.btnTodo).performClick();
        assertEquals(6, column(sales, R.id.recyclerSales, R.id.txtTotalCobros).size());
        // The everything tab adds the no-commission payment to the default figure; the 0.011
        // tolerance absorbs the rounding of each shown total to two decimals.
        assertEquals(millions(collected.get(month)) + 0.16, millions(column(sales, R.id.recyclerSales, R.id.txtTotalCobros).get(month)), 0.011);

        sales.findViewById(R.id.txtVentas).performClick();
        String seller = null;
        // The spinner shows sellers by trimmed name, so jsosa's name is looked up in the config;
        // if there is no match, seller stays null and nothing is selected.
        for (Vendedor v : UserController.getInstance().getConfig().getVendedores()) if (v.getUsuario().equals("jsosa")) seller = v.getNombre().trim();
        Spinner sellers = sales.findViewById(R.id.spnVendedor);
        // Raises the activity's user-interaction callback, as a real touch would, before the
        // spinner selection changes.
        sales.onUserInteraction();
        for (int i = 0; i < sellers.getCount(); i++) if (sellers.getItemAtPosition(i).equals(seller)) sellers.setSelection(i);
        // Another seller's figures are in once the sales column differs from admin's list read
        // earlier.
        AppRun.waitFor("jsosa's sales", () -> !column(sales, R.id.recyclerSales, R.id.txtVentas).equals(all));
        assertEquals(6, column(sales, R.id.recyclerSales, R.id.txtPeriodo).size());
    }

    /** The figure of a "$ 1,23 MM" text. */
    private static double millions(String text) {
        // Drops everything but digits and commas, then reads the comma as the decimal point: "$
        // 0,16 MM" gives 0.16 and "$ 1.234,50 MM" gives 1234.5.
        return Double.parseDouble(text.replaceAll("[^0-9,]", "").replace(',', '.'));
    }

    // ---- sales detail ----

    /** The home's 30-day sales row opens the sales detail by product of those days; a sale opens its order; the filter's dates outside its month. */
    @Test
    public void salesDetailByProduct() throws Exception {
        MainActivity main = home("admin", "admin123");
        // The home row of 30-day sales opens the sales detail screen.
        main.findViewById(R.id.rowSales30).performClick();
        DetalleVentasActivity detail = AppRun.next(main, DetalleVentasActivity.class);
        // The lines arrive later, and the list has an adapter only once they have.
        AppRun.waitFor("sales lines", () -> ((RecyclerView) detail.findViewById(R.id.recyclerDetalleVentas)).getAdapter() != null);
        String info = ((TextView) detail.findViewById(R.id.txtTotalInfo)).getText().toString();
        // The info line counts the shown lines against all lines, in Spanish.
        assertTrue(info, info.matches("Mostrando \\d+ de \\d+ líneas"));
        assertTrue(((TextView) detail.findViewById(R.id.txtTotal)).getText().toString().startsWith("Total USD "));
        List<String> orders = column(detail, R.id.recyclerDetalleVentas, R.id.txtPedido);
        assertTrue(orders.size() > 0);

        // Finds the row whose order column shows the first order and clicks its ripple view.
        clickRow(detail, R.id.recyclerDetalleVentas, R.id.txtPedido, orders.get(0), R.id.rippleSale);
        PedidoDetalleActivity order = AppRun.next(detail, PedidoDetalleActivity.class);
        // The order screen must receive extras, which identify the order opened.
        assertTrue(order.getIntent().getExtras() != null);

        // the filter screen sends its period (this month) with the dates; order 100245 is of two months ago, the 10th
        shadowOf(detail).clickMenuItem(R.id.action_filter);
        // The filter screen is opened from the detail's menu.
        FilterDetalleVentasActivity filter = AppRun.next(detail, FilterDetalleVentasActivity.class);
        ((EditText) filter.findViewById(R.id.edtFechaDesde)).setText(YearMonth.now().minusMonths(2).atDay(1).toString());
        ((EditText) filter.findViewById(R.id.edtFechaHasta)).setText(YearMonth.now().minusMonths(2).atDay(20).toString());
        filter.findViewById(R.id.btnAplicar).performClick();
        returnResult(detail, filter);
        // The filtered lines arrive later, so the list is polled until the order shows.
        AppRun.waitFor("the dates' sales", () -> column(detail, R.id.recyclerDetalleVentas, R.id.txtPedido).contains("100245"));
    }

    // ---- commissions ----

    /** A seller's commissions of the last six months and what is left to collect; a period's detail and its payments; the payments by month. */
    @Test
    public void commissionsAndPayments() throws Exception {
        // Commissions belong to a seller, so mperez logs in rather than admin.
        MainActivity main = AppRun.login("mperez", "mperez123");
        ComisionActivity commissions = drawer(main, R.id.nav_comission, ComisionActivity.class);
        // Index 3 of the six periods, oldest first, is two months back.
        YearMonth paidMonth = YearMonth.now().minusMonths(2);
        List<String> periods = column(commissions, R.id.recyclerComisiones, R.id.txtPeriodo);
        assertEquals(6, periods.size());
        assertEquals("Mostrando 6 de 6 Comisiones", ((TextView) commissions.findViewById(R.id.txtTotalInfo)).getText().toString());
        // two months ago: order 100245 (3% of its net $1.918.295,60), 93,69% of it collected and verified, and that paid
        assertEquals(paidMonth.toString(), periods.get(3));
        // 3% of 1.918.295,60 is 57.548,87, shown without decimals as $57.548.
        assertEquals("$57.548", column(commissions, R.id.recyclerComisiones, R.id.txtComisiones).get(3));
        // That month has been paid, so nothing partial is left in it.
        assertEquals("$0", column(commissions, R.id.recyclerComisiones, R.id.txtParcial).get(3));
        // Nothing is left to collect across the six months either.
        assertEquals("$ 0,00", ((TextView) commissions.findViewById(R.id.txtTotalACobrar)).getText().toString());

        clickRow(commissions, R.id.recyclerComisiones, R.id.txtPeriodo, periods.get(3), R.id.rippleComission);
        ComisionDetalleActivity detail = AppRun.next(commissions, ComisionDetalleActivity.class);
        assertTrue(((TextView) detail.findViewById(R.id.txtPeriodo)).getText().length() > 0);
        // The detail's button opens the payments of that period, one line here.
        detail.findViewById(R.id.fabDetail).performClick();
        ComisionPagoDetalleActivity paid = AppRun.next(detail, ComisionPagoDetalleActivity.class);
        assertEquals(1, ((RecyclerView) paid.findViewById(R.id.recyclerComisionesPagoDetalle)).getAdapter().getItemCount());

        // The payments screen lists twelve monthly periods.
        commissions.findViewById(R.id.btnComissionPayment).performClick();
        ComisionPagoActivity payments = AppRun.next(commissions, ComisionPagoActivity.class);
        List<String> paidPeriods = column(payments, R.id.recyclerComisionPago, R.id.txtPeriodo);
        assertEquals(12, paidPeriods.size());
        assertEquals("Mostrando 12 de 12 Comisiones", ((TextView) payments.findViewById(R.id.txtTotalInfo)).getText().toString());
        // Opening the paid month from the payments list gives the same single payment line.
        clickRow(payments, R.id.recyclerComisionPago, R.id.txtPeriodo, paidMonth.toString(), R.id.rippleComissionPayment);
        ComisionPagoDetalleActivity lastPaid = AppRun.next(payments, ComisionPagoDetalleActivity.class);
        assertEquals(1, ((RecyclerView) lastPaid.findViewById(R.id.recyclerComisionesPagoDetalle)).getAdapter().getItemCount());
    }

    // ---- imports ----

    /** The imports, newest first; an import's detail in a popup. */
    @Test
    public void imports() throws Exception {
        MainActivity main = AppRun.login("admin", "admin123");
        ImportacionesActivity imports = drawer(main, R.id.nav_imports, ImportacionesActivity.class);
        // Newest first: #802 comes before #801, and the title counts both.
        assertEquals(List.of("#802", "#801"), column(imports, R.id.recyclerImports, R.id.txtClienteNombre));
        assertEquals("Importaciones (2)", ((TextView) imports.findViewById(R.id.txtTitle)).getText().toString());

        clickRow(imports, R.id.recyclerImports, R.id.txtClienteNombre, "#801", R.id.ripplePendingPayment);
        // The import's detail is a PopupWindow, not an activity, so it is fetched from the
        // application's shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("Blackout y Screen - Contenedor 40'", ((TextView) popup.getContentView().findViewById(R.id.txtTitulo)).getText().toString());
    }
}
