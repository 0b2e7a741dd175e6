package com.norlezo.ventas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.norlezo.ventas.activities.BaseActivity;
import com.norlezo.ventas.activities.MainActivity;
import com.norlezo.ventas.activities.StockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StockProductsTest {

    private static MenuItem drawer(BaseActivity a, int id) {
        return ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    @Test
    public void stockList() throws Exception {
        MainActivity main = AppRun.login("admin", "admin123");
        main.onNavigationItemSelected(drawer(main, R.id.nav_stock));
        StockActivity stock = AppRun.next(main, StockActivity.class);
        RecyclerView list = stock.findViewById(R.id.recyclerStock);
        assertTrue(list.getAdapter().getItemCount() > 0);
    }
}
