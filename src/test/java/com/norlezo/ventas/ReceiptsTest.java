package com.norlezo.ventas;

import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.norlezo.ventas.activities.MainActivity;
import com.norlezo.ventas.activities.RecibosActivity;
import com.norlezo.ventas.activities.RemitosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceiptsTest {

    @Test
    public void lists() throws Exception {
        MainActivity main = AppRun.login("admin", "admin123");
        AppRun.waitFor("dashboard", () -> main.findViewById(R.id.frame_init).getVisibility() != View.VISIBLE);
        MenuItem item = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_receipt);
        main.onNavigationItemSelected(item);
        RecibosActivity r = AppRun.next(main, RecibosActivity.class);
        RecyclerView rv = r.findViewById(R.id.recyclerRecibos);
        System.out.println("RECIBOS " + (rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount()));
        item = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_remits_all);
        main.onNavigationItemSelected(item);
        RemitosActivity d = AppRun.next(main, RemitosActivity.class);
        rv = d.findViewById(R.id.recyclerRemitos);
        System.out.println("REMITOS " + (rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount()));
    }
}
