package stubserver;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.Data.arr;
import static stubserver.Data.fmtQty;
import static stubserver.Data.obj;
import static stubserver.Store.d;
import static stubserver.Store.money;
import static stubserver.Store.n;
import static stubserver.Store.s;

/** Budgets (presupuestos): list, detail, creation, product lines and turning one into an order. */
final class Budgets {

    private Budgets() {
    }

    static void routes(StubServer srv) {
        srv.on("presupuestos/", Budgets::list);
        srv.on("presupuesto/", q -> detail(q, need(q, q.need("id", "Falta el presupuesto."))));
        srv.onListError("presupuesto_nuevo/", Budgets::create);
        srv.on("presupuesto_producto_agregar/", q -> saveLine(q, true));
        srv.on("presupuesto_producto_modificar/", q -> saveLine(q, false));
        srv.on("presupuesto_producto_eliminar/", Budgets::deleteLine);
        srv.on("presupuesto_producto_semaforo/", Budgets::light);
        srv.on("presupuesto_pedido", Budgets::toOrder);
    }

    static JsonObject need(StubServer.Req q, String id) {
        JsonObject b = q.st.find("presupuestos", "id", id);
        if (b == null) throw new StubServer.Fail("El presupuesto " + id + " no existe.");
        return b;
    }

    static List<JsonObject> lines(StubServer.Req q, JsonObject b) {
        return q.st.where("presupuesto_productos", "presupuesto_id", s(b, "id"));
    }

    static JsonObject view(StubServer.Req q, JsonObject b) {
        JsonObject v = b.deepCopy();
        double net = 0, rate = Data.dollar(b), iva = Data.ivaRate(s(b, "tipo_precio"));
        boolean stock = true;
        for (JsonObject l : lines(q, b)) {
            net += d(l, "cantidad") * d(l, "precio");
            JsonObject prod = Data.product(q, s(l, "codigo_unico"));
            if (prod != null && d(l, "cantidad") > Data.available(q, prod)) stock = false;
        }
        JsonObject c = Data.client(q, s(b, "cliente"));
        v.addProperty("cliente", c == null ? s(b, "cliente") : s(c, "nombre"));
        v.addProperty("precio_neto_usd", money(net));
        v.addProperty("precio_iva_usd", money(net * iva));
        v.addProperty("precio_total_usd", money(net * (1 + iva)));
        v.addProperty("precio_neto", money(net * rate));
        v.addProperty("precio_iva", money(net * iva * rate));
        v.addProperty("precio_total", money(net * (1 + iva) * rate));
        v.addProperty("vendedor_nombre", Data.userName(q, s(b, "vendedor")));
        v.addProperty("semaforo", stock ? "#090" : "#DD0");
        return v;
    }

    static JsonObject lineView(StubServer.Req q, JsonObject b, JsonObject l) {
        JsonObject prod = Data.product(q, s(l, "codigo_unico"));
        double price = d(l, "precio"), qty = d(l, "cantidad"), iva = Data.ivaRate(s(b, "tipo_precio")), rate = Data.dollar(b);
        double list = prod == null ? price : Data.listPrice(prod, s(b, "tipo_venta"));
        return obj("presupuesto_id", s(b, "id"), "codigo_producto", prod == null ? "" : s(prod, "codigo_producto"),
                "codigo_unico", s(l, "codigo_unico"), "descripcion", prod == null ? "" : s(prod, "descripcion"), "cantidad", fmtQty(qty),
                "medida", prod == null ? "" : s(prod, "medida_unidad"), "color", prod == null ? "" : s(prod, "color"),
                "medida_fija", "", "medida_variable", "", "rollos", "", "precio_moneda", "USD", "precio_neto", money(price),
                "precio_iva", money(price * iva), "precio_monto", money(price * (1 + iva)), "tipo_precio", s(b, "tipo_precio"),
                "cotizacion_dolar", money(rate), "total_moneda", "USD", "total_monto", money(price * (1 + iva) * qty),
                "total_pesos", money(price * (1 + iva) * qty * rate), "categoria_id", prod == null ? "" : s(prod, "categoria_id"),
                "categoria_nombre", prod == null ? "" : s(prod, "categoria_nombre"), "semaforo", Data.priceLight(price, list));
    }

    /** presupuestos/: newest first, filtered by client, seller, period, amounts and dates. */
    static Object list(StubServer.Req q) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject b : q.st.all("presupuestos")) {
            if (!Data.visible(q, s(b, "vendedor"))) continue;
            JsonObject v = view(q, b);
            if (q.has("cliente") && !s(b, "cliente").equals(q.get("cliente")) && !Store.like(s(v, "cliente"), q.get("cliente"))) continue;
            if (q.has("vendedor") && !q.get("vendedor").equalsIgnoreCase("Todos") && !s(b, "vendedor").equalsIgnoreCase(q.get("vendedor"))) continue;
            LocalDate day = Store.day(s(b, "fecha"));
            if (q.has("anio") && (day == null || day.getYear() != q.num("anio", 0))) continue;
            if (q.has("mes") && (day == null || day.getMonthValue() != q.num("mes", 0))) continue;
            // the app's amount fields never stay empty: an upper amount of 0 means no upper bound
            if (!Data.inRange(s(v, "precio_total_usd"), q.get("monto_desde"), n(q.get("monto_hasta")) > 0 ? q.get("monto_hasta") : "")) continue;
            if (!Data.inDates(s(b, "fecha"), q.get("fecha_desde"), q.get("fecha_hasta"))) continue;
            rows.add(v);
        }
        if (q.get("orden").toLowerCase().contains("monto")) rows.sort(Comparator.comparingDouble((JsonObject v) -> -n(s(v, "precio_total_usd"))));
        else rows.sort(Comparator.comparing((JsonObject v) -> s(v, "fecha")).reversed());
        return obj("presupuestos", arr(Data.page(q, rows)));
    }

    static Object detail(StubServer.Req q, JsonObject b) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject l : lines(q, b)) rows.add(lineView(q, b, l));
        return obj("vendedor", obj("usuario", s(b, "vendedor"), "nombre", Data.userName(q, s(b, "vendedor"))),
                "presupuesto", view(q, b), "presupuesto_productos", arr(rows));
    }

    /** presupuesto_nuevo/: the app sends the client as typed (a name or a CUIT); a name that is no client is kept as written. */
    static Object create(StubServer.Req q) {
        String cliente = q.need("cliente", "Falta el cliente.");
        JsonObject c = Data.client(q, cliente);
        if (c == null) c = q.st.find("clientes", "nombre", cliente);
        if (!q.get("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new StubServer.Fail("El e-mail no es válido.");
        JsonObject b = q.st.add("presupuestos", obj("cliente", c == null ? cliente : s(c, "cuit"), "email", q.get("email"), "fecha", Store.today(),
                "tipo_precio", q.has("tipo_precio") ? q.get("tipo_precio") : s(c, "tipo_precio"), "tipo_venta", c == null ? "normal" : s(c, "tipo_venta"),
                "cotizacion_dolar", q.st.setting("dolar"), "comentarios", q.get("notas"),
                "vendedor", q.seller() || c == null ? q.usuario() : s(c, "vendedor")));
        return obj("presupuesto_registrado", 1, "presupuesto_descripcion", "Presupuesto " + s(b, "id") + " registrado.", "presupuesto", view(q, b));
    }

    static Object saveLine(StubServer.Req q, boolean isNew) {
        JsonObject b = need(q, q.need("presupuesto_id", "Falta el presupuesto."));
        JsonObject prod = Products.found(q, q.need("codigo_unico", "Falta el producto."));
        double qty = n(q.get("cantidad"));
        if (qty <= 0) throw new StubServer.Fail("La cantidad debe ser mayor a cero.");
        JsonObject line = null;
        for (JsonObject l : lines(q, b)) if (s(l, "codigo_unico").equalsIgnoreCase(s(prod, "codigo_unico"))) line = l;
        if (!isNew && line == null) throw new StubServer.Fail("El producto no está en el presupuesto.");
        double price = n(q.get("precio"));
        if (price <= 0) price = Data.clientPrice(q, prod, s(b, "cliente"), s(b, "tipo_venta"));
        else if (q.get("moneda").equalsIgnoreCase("ARS")) price = price / Data.dollar(b);
        if (line == null) line = q.st.add("presupuesto_productos", obj("presupuesto_id", s(b, "id"), "codigo_unico", s(prod, "codigo_unico"), "cantidad", "0"));
        line.addProperty("cantidad", fmtQty(isNew ? d(line, "cantidad") + qty : qty));
        line.addProperty("precio", money(price));
        line.addProperty("moneda", "USD");
        if (q.has("tipo_precio")) b.addProperty("tipo_precio", q.get("tipo_precio"));
        JsonObject pv = Data.productView(q, prod, s(b, "tipo_venta"), s(b, "tipo_precio"));
        JsonObject lv = lineView(q, b, line);
        for (String k : lv.keySet()) pv.add(k, lv.get(k));
        pv.addProperty("precio", money(price));
        return obj("presupuesto", view(q, b), "presupuesto_producto", pv);
    }

    static Object deleteLine(StubServer.Req q) {
        JsonObject b = need(q, q.need("presupuesto_id", "Falta el presupuesto."));
        for (JsonObject l : lines(q, b)) {
            if (s(l, "codigo_unico").equalsIgnoreCase(q.get("codigo_unico"))) {
                q.st.remove("presupuesto_productos", l);
                return obj("presupuesto_producto_eliminado", "1", "presupuesto", view(q, b));
            }
        }
        throw new StubServer.Fail("El producto no está en el presupuesto.");
    }

    static Object light(StubServer.Req q) {
        JsonObject prod = Products.found(q, q.need("codigo", "Falta el producto."));
        double list = Data.listPrice(prod, q.get("tipo_venta"));
        double price = n(q.get("precio")) > 0 ? n(q.get("precio")) : list * (1 - n(q.get("descuento")) / 100);
        return obj("semaforo", Data.priceLight(price, list));
    }

    /** presupuesto_pedido: a new order for the client with the budget's lines and prices. */
    static Object toOrder(StubServer.Req q) {
        JsonObject b = need(q, q.need("presupuesto", "Falta el presupuesto."));
        JsonObject c = Clients.need(q, q.has("cliente") ? q.get("cliente") : s(b, "cliente"));
        if (lines(q, b).isEmpty()) throw new StubServer.Fail("El presupuesto no tiene productos.");
        JsonObject p = q.st.add("pedidos", obj("empresa", q.st.setting("empresa"), "fecha", Store.now(), "cuit", s(c, "cuit"),
                "vendedor", s(b, "vendedor"), "tipo_precio", s(b, "tipo_precio"), "tipo_venta", s(b, "tipo_venta"), "tipo_pedido", "venta",
                "forma_pago", q.has("forma_pago") ? q.get("forma_pago") : s(c, "forma_pago"),
                "forma_entrega", q.has("forma_entrega") ? q.get("forma_entrega") : s(c, "forma_entrega"),
                "comentarios", q.get("comentarios").isEmpty() ? "Desde presupuesto " + s(b, "id") : q.get("comentarios"),
                "cotizacion_dolar", q.st.setting("dolar"), "impreso", 0, "armado", 0, "confirmado", 0, "verificado", 0, "entregado", 0,
                "facturado", 0, "usuario_alta", q.usuario(), "fecha_confirmado", "", "fecha_entregado", "", "borrado", "0", "contacto", "",
                "presupuesto_id", s(b, "id")));
        for (JsonObject l : lines(q, b)) {
            q.st.add("pedido_productos", obj("pedido_id", s(p, "id"), "codigo_unico", s(l, "codigo_unico"), "cantidad", s(l, "cantidad"),
                    "precio", s(l, "precio"), "moneda", "USD", "tipo_venta", "venta"));
        }
        return obj("pedido", Data.orderView(q, p));
    }
}
