package com.norlezo.ventas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.norlezo.ventas.activities.MainActivity;
import com.norlezo.ventas.activities.PagosActivity;
import com.norlezo.ventas.activities.PagosPendientesClientsActivity;
import com.norlezo.ventas.activities.PagosPendientesOrdersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    @Test
    public void drawerPaymentsListsServerPayments() throws Exception {
        MainActivity main = home("admin", "admin123");
        PagosActivity pagos = drawer(main, R.id.nav_payments, PagosActivity.class);
        RecyclerView list = pagos.findViewById(R.id.recyclerPagos);
        AppRun.waitFor("payment rows", () -> list.getChildCount() > 0);
        String all = texts(list);
        assertTrue(all, all.contains("Decoraciones Rivera"));
        assertEquals("Mostrando 6 de 6 Pagos", ((TextView) pagos.findViewById(R.id.txtTotalInfo)).getText().toString());
    }

    @Test
    public void drawerPendingByClientOpensClientOrders() throws Exception {
        MainActivity main = home("admin", "admin123");
        PagosPendientesClientsActivity clients = drawer(main, R.id.nav_pending_payments_clients, PagosPendientesClientsActivity.class);
        RecyclerView list = clients.findViewById(R.id.recyclerPagosPendientes);
        AppRun.waitFor("client rows", () -> list.getChildCount() > 0);
        System.out.println("CLIENTS: " + texts(list));
    }

    @Test
    public void drawerPendingOrders() throws Exception {
        MainActivity main = home("admin", "admin123");
        PagosPendientesOrdersActivity orders = drawer(main, R.id.nav_pending_payments_orders, PagosPendientesOrdersActivity.class);
        RecyclerView list = orders.findViewById(R.id.recyclerPagosPendientes);
        AppRun.waitFor("order rows", () -> list.getChildCount() > 0);
        System.out.println("ORDERS: " + texts(list));
    }

    // ---- helpers ----

    private static MainActivity home(String user, String password) throws Exception {
        MainActivity main = AppRun.login(user, password);
        AppRun.waitFor("dashboard", () -> main.findViewById(R.id.frame_init).getVisibility() != View.VISIBLE);
        return main;
    }

    private static <T extends Activity> T drawer(MainActivity main, int itemId, Class<T> screen) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        MenuItem item = nav.getMenu().findItem(itemId);
        main.onNavigationItemSelected(item);
        return AppRun.next(main, screen);
    }

    private static String texts(View v) {
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        if (v instanceof TextView) b.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
        }
    }
}
