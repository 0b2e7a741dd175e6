package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Data.arr;
import static stubserver.Data.fmtQty;
import static stubserver.Data.obj;
import static stubserver.Store.d;
import static stubserver.Store.i;
import static stubserver.Store.money;
import static stubserver.Store.n;
import static stubserver.Store.s;

/** Products, prices, stock and its movements, catalogues. */
final class Products {

    private Products() {
    }

    static void routes(StubServer srv) {
        srv.on("productos/", Products::productos);
        srv.on("stock_general/", Products::stockGeneral);
        srv.on("stock/", Products::stock);
        srv.on("stock_cuadro/", Products::stockCuadro);
        srv.on("stock_movimientos/", Products::movements);
        srv.on("stock_producto", q -> {
            JsonObject prod = found(q, q.need("codigo", "Falta el código del producto."));
            return obj("stock", Data.stockView(q, prod));
        });
        srv.on("stock_agregar", Products::addStock);
        srv.on("stock_verificar", Products::verify);
        srv.on("catalogo", Products::catalogue);
        srv.on("precios", Products::priceList);
        srv.on("precios_herrajes", q -> Documents.priceListPdf(q, priced(q)));
    }

    /** The product by its unique code, or else the first one of that product code (special prices send Producto.codigo_producto). */
    static JsonObject found(StubServer.Req q, String code) {
        JsonObject prod = Data.product(q, code);
        if (prod == null) prod = q.st.find("productos", "codigo_producto", code);
        if (prod == null) throw new StubServer.Fail("Producto inexistente: " + code);
        return prod;
    }

    /** Products the user may sell (solo_herrajes / solo_telas limit them), optionally matching a code or text. */
    static List<JsonObject> listed(StubServer.Req q, String search) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : q.st.all("productos")) {
            if (i(p, "activo") != 1) continue;
            if (q.may("solo_herrajes") && !s(p, "tipo_producto").equalsIgnoreCase("herrajes")) continue;
            if (q.may("solo_telas") && s(p, "tipo_producto").equalsIgnoreCase("herrajes")) continue;
            if (search != null && !search.isEmpty() && !matches(p, search)) continue;
            rows.add(p);
        }
        return rows;
    }

    static boolean matches(JsonObject p, String search) {
        return Store.like(s(p, "codigo_unico"), search) || Store.like(s(p, "codigo_producto"), search)
                || Store.like(s(p, "descripcion"), search) || Store.like(s(p, "tipo_producto"), search)
                || Store.like(s(p, "categoria_nombre"), search);
    }

    static Object productos(StubServer.Req q) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : listed(q, q.get("codigo"))) rows.add(Data.productView(q, p, "normal", "C1"));
        return obj("productos", arr(rows));
    }

    static Object stockGeneral(StubServer.Req q) {
        List<JsonObject> rows = new ArrayList<>();
        long units = 0;
        for (JsonObject p : listed(q, null)) {
            JsonObject st = Data.stockView(q, p);
            units += (long) d(p, "stock");
            rows.add(obj("codigo_producto", s(p, "codigo_unico"), "titulo", s(p, "descripcion"), "categoria", s(p, "categoria_nombre"),
                    "categoria_id", i(p, "categoria_id"), "categoria_superior", s(p, "tipo_producto"),
                    "categoria_superior_id", i(p, "grupo"), "stock", fmtQty(d(p, "stock")),
                    "stock_reservado", s(st, "stock_reservado"), "stock_disponible", s(st, "stock_disponible"),
                    "stock_disponible_color", s(st, "stock_disponible_color"), "stock_reservado_color", s(st, "stock_reservado_color"),
                    "medida", s(p, "medida_unidad")));
        }
        return obj("stock_general", arr(rows), "total_codigos", rows.size(), "total_productos", units);
    }

    /** stock/: filtered by code, supplier, category, lists of categories/codes and "solo stock"; ordered on request. */
    static Object stock(StubServer.Req q) {
        List<String> cats = q.has("listado_de_categoria") ? Arrays.asList(q.get("listado_de_categoria").split("\\s*,\\s*")) : null;
        List<String> codes = q.has("listado_de_codigo_unico") ? Arrays.asList(q.get("listado_de_codigo_unico").toUpperCase().split("\\s*,\\s*")) : null;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : listed(q, q.get("codigo"))) {
            if (q.has("proveedor") && !s(p, "proveedor_id").equals(q.get("proveedor")) && !Store.like(s(p, "proveedor_nombre"), q.get("proveedor"))) continue;
            if (q.has("categoria") && !s(p, "categoria_id").equals(q.get("categoria")) && !Store.like(s(p, "categoria_nombre"), q.get("categoria"))) continue;
            if (cats != null && !cats.contains(s(p, "categoria_id")) && !cats.contains(s(p, "categoria_nombre"))) continue;
            if (codes != null && !codes.contains(s(p, "codigo_unico").toUpperCase())) continue;
            JsonObject st = Data.stockView(q, p);
            if (q.get("stock").equals("1") && n(s(st, "stock_disponible")) <= 0) continue;
            rows.add(st);
        }
        String orden = q.get("orden").toLowerCase();
        // each order choice by its own field: "Mayor …" and "Stock reservado" the highest first, "Menor …" the lowest first
        String field = orden.contains("reservado") ? "stock_reservado" : orden.contains("disponible") ? "stock_disponible" : orden.contains("stock") ? "stock" : null;
        if (field != null) rows.sort(Comparator.comparingDouble((JsonObject o) -> (orden.startsWith("menor") ? 1 : -1) * n(s(o, field))));
        else if (orden.contains("digo")) rows.sort(Comparator.comparing((JsonObject o) -> s(o, "codigo_unico")));
        else if (orden.contains("categ")) rows.sort(Comparator.comparing((JsonObject o) -> s(o, "categoria")));
        else if (orden.contains("titulo") || orden.contains("descrip")) rows.sort(Comparator.comparing((JsonObject o) -> s(o, "titulo")));
        return obj("stock", arr(rows));
    }

    /** stock_cuadro/: products grouped by category with the chosen figure (disponible, reservado or real). */
    static Object stockCuadro(StubServer.Req q) {
        String listado = q.has("listado") ? q.get("listado").toLowerCase() : "disponible";
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject p : listed(q, null)) {
            JsonObject g = groups.computeIfAbsent(s(p, "categoria_id"), k -> obj("id", k, "nombre", s(p, "categoria_nombre"),
                    "herrajes", s(p, "tipo_producto").equals("herrajes") ? 1 : 0, "telas", s(p, "tipo_producto").equals("herrajes") ? 0 : 1,
                    "selected", false, "stock", new com.google.gson.JsonArray()));
            JsonObject st = Data.stockView(q, p);
            double value = listado.startsWith("reserv") ? n(s(st, "stock_reservado")) : listado.startsWith("real") ? d(p, "stock") : n(s(st, "stock_disponible"));
            st.addProperty("stock", (int) value);
            g.getAsJsonArray("stock").add(st);
        }
        return obj("stock", arr(new ArrayList<>(groups.values())));
    }

    /** stock_movimientos/: the movements of a product, oldest first, with the stock before and after each one. */
    static Object movements(StubServer.Req q) {
        JsonObject prod = found(q, q.need("codigo_unico", "Falta el código del producto."));
        List<JsonObject> rows = q.st.where("stock_movimientos", "codigo_unico", s(prod, "codigo_unico"));
        rows.sort(Comparator.comparing((JsonObject m) -> s(m, "fecha")));
        double total = 0;
        for (JsonObject m : rows) total += d(m, "cantidad");
        double before = d(prod, "stock") - total;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : rows) {
            out.add(movementView(q, prod, m, before));
            before += d(m, "cantidad");
        }
        return obj("stock_movimientos", arr(out));
    }

    /** A movement as the app's StockMovimiento: "stock" is the quantity moved, "nuevo" the stock after it. */
    static JsonObject movementView(StubServer.Req q, JsonObject prod, JsonObject m, double before) {
        JsonObject v = m.deepCopy();
        JsonObject pedido = q.st.find("pedidos", "id", s(m, "pedido_id"));
        JsonObject c = Data.client(q, s(m, "cliente"));
        v.addProperty("anterior", fmtQty(before));
        v.addProperty("nuevo", fmtQty(before + d(m, "cantidad")));
        v.addProperty("stock", fmtQty(d(m, "cantidad")));
        v.addProperty("codigo_producto", s(prod, "codigo_producto"));
        v.addProperty("medida", s(prod, "medida_unidad"));
        v.addProperty("cliente", c == null ? "" : s(c, "nombre"));
        v.addProperty("vendedor", pedido == null ? "" : Data.userName(q, s(pedido, "vendedor")));
        v.addProperty("pedidoCategoria", s(prod, "categoria_nombre"));
        v.addProperty("pedidoDescripcion", s(prod, "descripcion"));
        return v;
    }

    /** stock_agregar: adds (or with a negative quantity, takes) units and records the movement. */
    static Object addStock(StubServer.Req q) {
        if (!q.may("stock_abm")) throw new StubServer.Fail("No tiene permiso para modificar el stock.");
        JsonObject prod = found(q, q.need("codigo_unico", "Falta el código del producto."));
        double qty = n(q.get("cantidad"));
        if (qty == 0) throw new StubServer.Fail("La cantidad debe ser distinta de cero.");
        double before = d(prod, "stock");
        prod.addProperty("stock", before + qty);
        JsonObject m = q.st.add("stock_movimientos", obj("codigo_unico", s(prod, "codigo_unico"), "fecha", Store.now(),
                "tipo_movimiento", qty > 0 ? "Alta" : "Ajuste", "cantidad", fmtQty(qty), "descripcion", q.get("descripcion"),
                "usuario", q.usuario(), "pedido_id", "", "cliente", ""));
        return obj("stock_agregado", 1, "stock_descripcion", "Stock de " + s(prod, "codigo_unico") + ": " + fmtQty(before) + " → " + fmtQty(before + qty),
                "stock_movimiento", movementView(q, prod, m, before), "stock_general", Data.stockView(q, prod));
    }

    static Object verify(StubServer.Req q) {
        JsonObject prod = found(q, q.need("codigo_unico", "Falta el código del producto."));
        prod.addProperty("verificado", Store.now());
        prod.addProperty("verificado_por", q.usuario());
        q.st.add("stock_movimientos", obj("codigo_unico", s(prod, "codigo_unico"), "fecha", Store.now(), "tipo_movimiento", "Verificado",
                "cantidad", "0", "descripcion", "Stock verificado: " + fmtQty(d(prod, "stock")), "usuario", q.usuario(), "pedido_id", "", "cliente", ""));
        return obj("stock_verificado", 1, "stock_descripcion", "Stock verificado de " + s(prod, "codigo_unico") + ": "
                + fmtQty(d(prod, "stock")) + " " + s(prod, "medida_unidad"));
    }

    static Object catalogue(StubServer.Req q) {
        String code = q.get("codigo");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : q.st.all("catalogos")) {
            if (code.isEmpty() || Store.like(s(c, "codigo"), code) || Store.like(code, s(c, "codigo")) || s(c, "codigo_catalogo").equalsIgnoreCase(code)) {
                rows.add(c.deepCopy());
            }
        }
        return obj("catalogo", arr(rows));
    }

    /** The products of the printable price list (telas or herrajes), of the groups sent comma-joined. */
    static List<JsonObject> priced(StubServer.Req q) {
        String listado = q.get("listado");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : listed(q, q.get("codigo"))) {
            boolean herrajes = s(p, "tipo_producto").equalsIgnoreCase("herrajes");
            if (listado.startsWith("herraje") != herrajes && !listado.isEmpty()) continue;
            if (q.has("grupo") && !Arrays.asList(q.get("grupo").split("\\s*,\\s*")).contains(s(p, "grupo"))) continue;
            if (q.get("solo_stock").equals("1") && Data.available(q, p) <= 0) continue;
            rows.add(p);
        }
        return rows;
    }

    /** precios: the printable price list as Precios rows. */
    static Object priceList(StubServer.Req q) {
        double dolar = n(q.st.setting("dolar"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : priced(q)) {
            boolean herrajes = s(p, "tipo_producto").equalsIgnoreCase("herrajes");
            double may = d(p, "precio_mayorista"), min = d(p, "precio_minorista");
            rows.add(obj("codigo_unico", s(p, "codigo_unico"), "titulo", s(p, "descripcion"), "categoria", s(p, "categoria_nombre"),
                    "precio_lista_usd", money(min), "precio_lista_ars", money(min * dolar),
                    "precio_mayorista_usd", money(may), "precio_mayorista_ars", money(may * dolar),
                    "precio_minorista_usd", money(min), "precio_minorista_ars", money(min * dolar),
                    "precio_mayorista_c3_usd", money(may), "precio_mayorista_c3_ars", money(may * dolar),
                    "precio_convenio_usd", money(may * 0.95), "precio_convenio_ars", money(may * 0.95 * dolar),
                    "precio_convenio_c3_usd", money(may * 0.95), "precio_convenio_c3_ars", money(may * 0.95 * dolar),
                    "precio_minimo_telas", herrajes ? "" : money(may * 0.90)));
        }
        return obj("precios", arr(rows));
    }
}
