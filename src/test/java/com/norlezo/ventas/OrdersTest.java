package com.norlezo.ventas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.norlezo.ventas.activities.MainActivity;
import com.norlezo.ventas.activities.PedidoDetalleActivity;
import com.norlezo.ventas.activities.PedidosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    @Test
    public void browseOrdersAndOpenOne() throws Exception {
        MainActivity main = AppRun.login("admin", "admin123");
        PedidosActivity list = openOrders(main);
        RecyclerView rv = list.findViewById(R.id.recyclerPedidos);
        AppRun.waitFor("order rows", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 9);
        View first = row(rv, 0);
        assertEquals("100284", ((TextView) first.findViewById(R.id.txtPedidoNro)).getText().toString());
        first.findViewById(R.id.rippleOrder).performClick();
        PedidoDetalleActivity detail = AppRun.next(list, PedidoDetalleActivity.class);
        RecyclerView lines = detail.findViewById(R.id.recyclerProductos);
        AppRun.waitFor("product lines", () -> lines.getAdapter() != null && lines.getAdapter().getItemCount() == 1);
        assertEquals("100284", ((TextView) detail.findViewById(R.id.txtPedidoNro)).getText().toString());
    }

    private static PedidosActivity openOrders(MainActivity main) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_order));
        return AppRun.next(main, PedidosActivity.class);
    }

    private static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertTrue("row " + position + " laid out", holder != null);
        return holder.itemView;
    }
}
