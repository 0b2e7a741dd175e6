package com.norlezo.ventas;

import static org.junit.Assert.assertTrue;

import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.norlezo.ventas.activities.CajaActivity;
import com.norlezo.ventas.activities.MainActivity;
import com.norlezo.ventas.activities.PurchaseInvoiceActivity;
import com.norlezo.ventas.activities.PurchaseNoInvoiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CashPurchasesTest {

    private static MainActivity home() throws Exception {
        MainActivity main = AppRun.login("admin", "admin123");
        AppRun.waitFor("dashboard", () -> main.findViewById(R.id.frame_init).getVisibility() != View.VISIBLE);
        return main;
    }

    private static void drawer(MainActivity main, int id) {
        MenuItem item = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id);
        main.onNavigationItemSelected(item);
    }

    private static int rows(android.app.Activity a, int recycler) {
        RecyclerView r = a.findViewById(recycler);
        return r.getAdapter() == null ? -1 : r.getAdapter().getItemCount();
    }

    @Test
    public void lists() throws Exception {
        MainActivity main = home();
        drawer(main, R.id.nav_cash);
        CajaActivity caja = AppRun.next(main, CajaActivity.class);
        System.out.println("CAJA rows " + rows(caja, R.id.recyclerCaja) + " title " + caja.getTitle());
        drawer(main, R.id.nav_purchase_invoice);
        PurchaseInvoiceActivity pi = AppRun.next(main, PurchaseInvoiceActivity.class);
        AppRun.waitFor("purchases", () -> rows(pi, R.id.recyclerPurchaseInvoice) > 0);
        drawer(main, R.id.nav_purchase_no_invoice);
        PurchaseNoInvoiceActivity pn = AppRun.next(main, PurchaseNoInvoiceActivity.class);
        AppRun.waitFor("expenses", () -> rows(pn, R.id.recyclerPurchaseNoInvoice) > 0);
        System.out.println("PURCH " + rows(pi, R.id.recyclerPurchaseInvoice) + " EXP " + rows(pn, R.id.recyclerPurchaseNoInvoice));
    }
}
