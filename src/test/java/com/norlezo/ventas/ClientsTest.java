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
import com.norlezo.ventas.activities.ClienteDetalleActivity;
import com.norlezo.ventas.activities.ClientesActivity;
import com.norlezo.ventas.activities.MainActivity;
import com.norlezo.ventas.view.CustomEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClientsTest {

    @Test
    public void clientListShowsServerClientsAndSearchFiltersThem() throws Exception {
        ClientesActivity list = openClients();
        List<String> names = rowTexts(list.findViewById(R.id.recyclerClientes), R.id.txtClienteNombre);
        assertTrue(names.toString(), names.contains("Cortinas del Sur S.R.L.") && names.contains("Persianas Norte S.A."));

        CustomEditText search = list.findViewById(R.id.edtSearch);
        search.setText("rivera");
        search.onEditorAction(6);
        AppRun.waitFor("filtered list", () -> rowTexts(list.findViewById(R.id.recyclerClientes), R.id.txtClienteNombre).size() == 1);
        assertEquals("Decoraciones Rivera S.A.", rowTexts(list.findViewById(R.id.recyclerClientes), R.id.txtClienteNombre).get(0));
    }

    @Test
    public void rowOpensClientCard() throws Exception {
        ClientesActivity list = openClients();
        RecyclerView rv = list.findViewById(R.id.recyclerClientes);
        row(rv, "Persianas Norte S.A.").findViewById(R.id.rippleClient).performClick();
        ClienteDetalleActivity card = AppRun.next(list, ClienteDetalleActivity.class);
        assertTrue(allText(card.getWindow().getDecorView()).contains("Persianas Norte"));
    }

    // ---- helpers ----

    private static <T extends Activity> T drawer(MainActivity main, int itemId, Class<T> screen) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        MenuItem item = nav.getMenu().findItem(itemId);
        main.onNavigationItemSelected(item);
        return AppRun.next(main, screen);
    }

    private static ClientesActivity openClients() throws Exception {
        MainActivity main = AppRun.login("admin", "admin123");
        ClientesActivity list = drawer(main, R.id.nav_clients, ClientesActivity.class);
        AppRun.waitFor("client rows", () -> !rowTexts(list.findViewById(R.id.recyclerClientes), R.id.txtClienteNombre).isEmpty());
        return list;
    }

    private static List<String> rowTexts(RecyclerView rv, int textId) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        List<String> out = new ArrayList<>();
        if (rv.getVisibility() != View.VISIBLE) return out;
        for (int k = 0; k < rv.getChildCount(); k++) {
            TextView t = rv.getChildAt(k).findViewById(textId);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    private static View row(RecyclerView rv, String text) {
        for (int k = 0; k < rv.getChildCount(); k++) {
            if (allText(rv.getChildAt(k)).contains(text)) return rv.getChildAt(k);
        }
        throw new AssertionError("no row with " + text);
    }

    private static String allText(View v) {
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
}
