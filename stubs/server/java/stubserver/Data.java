/*
 * Each view reads the request's store (q.st) on every call and caches nothing, so derived figures
 * such as reserved stock, paid amounts and pending amounts are recomputed each time from the
 * pedidos, pedido_productos and pagos lists. VAT follows the order's tipo_precio through ivaRate:
 * 10.5% for C2, none for C3 and 21% for any other value. The pending balance used by orderView,
 * clientView and the order colour is the VAT-inclusive line total less all payments converted to
 * USD. It never goes below zero, and it is zero for samples and returns.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.Store.d;
import static stubserver.Store.i;
import static stubserver.Store.money;
import static stubserver.Store.n;
import static stubserver.Store.s;

/**
 * Views and figures shared by the paths: turns stored records into the shape of the app's entities
 * (adding the fields that are computed: names, totals, balances, stock) and does the money sums.
 * Prices are kept in USD without VAT; pesos are USD times the order's dollar rate.
 */
final class Data {

    private Data() {
    }

    // ---- small JSON helpers ----

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k + 1 < kv.length; k += 2) put(o, (String) kv[k], kv[k + 1]);
        return o;
    }

    static void put(JsonObject o, String key, Object v) {
        if (v == null) o.add(key, null);
        else if (v instanceof JsonElement) o.add(key, (JsonElement) v);
        else if (v instanceof Number) o.addProperty(key, (Number) v);
        else if (v instanceof Boolean) o.addProperty(key, (Boolean) v);
        else o.addProperty(key, v.toString());
    }

    static JsonArray arr(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject o : rows) a.add(o);
        return a;
    }

    static JsonArray strings(List<String> values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(v);
        return a;
    }

    /** Copies the record without the given keys. */
    static JsonObject without(JsonObject o, String... keys) {
        JsonObject c = o.deepCopy();
        for (String k : keys) c.remove(k);
        return c;
    }

    /** The page asked with record_start/record_count; sets the api record_total. */
    static List<JsonObject> page(StubServer.Req q, List<JsonObject> rows) {
        q.total = rows.size();
        int start = Math.max(0, q.num("record_start", 0));
        int count = q.num("record_count", 0);
        if (start >= rows.size()) return new ArrayList<>();
        int end = count > 0 ? Math.min(rows.size(), start + count) : rows.size();
        return new ArrayList<>(rows.subList(start, end));
    }

    static void copyFields(StubServer.Req q, JsonObject into, String... keys) {
        for (String k : keys) if (q.p.containsKey(k)) into.addProperty(k, q.get(k));
    }

    /** The filter screens send "0.00" for a bound left at zero: no bound. */
    static boolean inRange(String value, String from, String to) {
        double v = n(value);
        return (from.isEmpty() || v >= n(from)) && (to.isEmpty() || n(to) == 0 || v <= n(to));
    }

    static boolean inDates(String date, String from, String to) {
        String dd = date.length() >= 10 ? date.substring(0, 10) : date;
        return (from.isEmpty() || dd.compareTo(from.substring(0, Math.min(10, from.length()))) >= 0)
                && (to.isEmpty() || dd.compareTo(to.substring(0, Math.min(10, to.length()))) <= 0);
    }

    // ---- users ----

    static JsonObject user(JsonObject u) {
        return without(u, "password", "permisos", "activo");
    }

    static String userName(StubServer.Req q, String usuario) {
        JsonObject u = q.st.find("usuarios", "usuario", usuario);
        return u == null ? usuario : s(u, "nombre");
    }

    /** Sellers see their own clients/orders only; others see everything. */
    static boolean visible(StubServer.Req q, String vendedor) {
        return !q.seller() || q.usuario().equalsIgnoreCase(vendedor) || q.may("pedidos_admin");
    }

    // ---- clients ----

    static JsonObject client(StubServer.Req q, String cuit) {
        return q.st.find("clientes", "cuit", cuit == null ? "" : cuit.replace("-", ""));
    }

    static JsonObject clientView(StubServer.Req q, JsonObject c) {
        JsonObject v = c.deepCopy();
        String cuit = s(c, "cuit");
        v.addProperty("nombre_busquedas", s(c, "nombre_corto") + " - " + s(c, "nombre"));
        v.addProperty("nombre_completo", s(c, "nombre") + " (" + cuit + ")");
        v.addProperty("vendedor_nombre", userName(q, s(c, "vendedor")));
        int p30 = 0, p90 = 0, entregas = 0, pago = 0;
        for (JsonObject p : q.st.where("pedidos", "cuit", cuit)) {
            if (deleted(p)) continue;
            long age = Store.daysAgo(s(p, "fecha"));
            if (age <= 30) p30++;
            if (age <= 90) p90++;
            if (i(p, "confirmado") == 1 && i(p, "entregado") == 0) entregas++;
            if (i(p, "confirmado") == 1 && pendingUsd(q, p) > 0.005) pago++;
        }
        v.addProperty("pedidos_30", String.valueOf(p30));
        v.addProperty("pedidos_90", String.valueOf(p90));
        v.addProperty("pedidos_entregas", String.valueOf(entregas));
        v.addProperty("pedidos_pago", String.valueOf(pago));
        int cheques = 0;
        for (JsonObject ch : q.st.where("cheques", "cliente", cuit)) if (!s(ch, "estado").equalsIgnoreCase("Cobrado")) cheques++;
        v.addProperty("cheques", String.valueOf(cheques));
        return v;
    }

    static double ivaRate(String tipoPrecio) {
        switch (tipoPrecio.toUpperCase()) {
            case "C2":
                return 0.105;
            case "C3":
                return 0;
            default:
                return 0.21;
        }
    }

    // ---- products and prices ----

    static JsonObject product(StubServer.Req q, String code) {
        return q.st.find("productos", "codigo_unico", code);
    }

    /** The client's special price row for a product, if any. */
    static JsonObject specialPrice(StubServer.Req q, String cuit, String code) {
        for (JsonObject p : q.st.where("cliente_precios", "cuit", cuit)) if (s(p, "codigo_producto").equalsIgnoreCase(code)) return p;
        return null;
    }

    /** Unit list price in USD without VAT for a sale type ("minorista" or else mayorista). */
    static double listPrice(JsonObject prod, String tipoVenta) {
        return d(prod, tipoVenta.equalsIgnoreCase("minorista") ? "precio_minorista" : "precio_mayorista");
    }

    /** Unit price for a client: its special price (or discount) first, then the list price less its general discount. */
    static double clientPrice(StubServer.Req q, JsonObject prod, String cuit, String tipoVenta) {
        double list = listPrice(prod, tipoVenta);
        JsonObject sp = specialPrice(q, cuit, s(prod, "codigo_unico"));
        if (sp != null) return d(sp, "precio") > 0 ? d(sp, "precio") : list * (1 - d(sp, "descuento") / 100);
        JsonObject c = client(q, cuit);
        return c == null ? list : list * (1 - d(c, "descuento") / 100);
    }

    /** Units reserved by confirmed orders not yet delivered. */
    static double reserved(StubServer.Req q, String code) {
        double r = 0;
        for (JsonObject p : q.st.all("pedidos")) {
            if (deleted(p) || i(p, "confirmado") != 1 || i(p, "entregado") == 1) continue;
            for (JsonObject l : q.st.where("pedido_productos", "pedido_id", s(p, "id"))) {
                if (s(l, "codigo_unico").equalsIgnoreCase(code)) r += d(l, "cantidad");
            }
        }
        return r;
    }

    static double available(StubServer.Req q, JsonObject prod) {
        return d(prod, "stock") - reserved(q, s(prod, "codigo_unico"));
    }

    /** Traffic-light colour of a price against the list: blue = list or more, green up to 5% off, yellow up to 10%, red beyond. */
    static String priceLight(double price, double list) {
        if (list <= 0) return "#039";
        double off = (list - price) / list;
        if (off <= 0.0001) return "#039";
        if (off <= 0.05) return "#090";
        if (off <= 0.10) return "#DD0";
        return "#F00";
    }

    /** A product as the app's Producto (price list row) for a sale type. */
    static JsonObject productView(StubServer.Req q, JsonObject prod, String tipoVenta, String tipoPrecio) {
        JsonObject v = prod.deepCopy();
        double dolar = n(q.st.setting("dolar"));
        double may = d(prod, "precio_mayorista"), min = d(prod, "precio_minorista");
        double price = tipoVenta.equalsIgnoreCase("minorista") ? min : may;
        double rate = ivaRate(tipoPrecio);
        double avail = available(q, prod);
        v.addProperty("id", s(prod, "codigo_unico"));
        v.addProperty("producto_id", s(prod, "codigo_unico"));
        v.addProperty("precio", money(price));
        v.addProperty("precio_neto", money(price));
        v.addProperty("precio_iva", money(price * rate));
        v.addProperty("precio_monto", money(price * (1 + rate)));
        v.addProperty("precio_total", money(price * (1 + rate)));
        v.addProperty("tipo_precio", tipoPrecio);
        v.addProperty("tipo_venta", tipoVenta);
        v.addProperty("cotizacion_dolar", money(dolar));
        v.addProperty("medida_precio", s(prod, "medida_unidad"));
        v.addProperty("precio_c1", money(may * 1.21));
        v.addProperty("precio_c2", money(may * 1.105));
        v.addProperty("precio_c3", money(may));
        v.addProperty("precio_mayorista_ars", money(may * dolar));
        v.addProperty("precio_minorista_ars", money(min * dolar));
        v.addProperty("precio_mayorista_c3_usd", money(may));
        v.addProperty("precio_mayorista_c3_ars", money(may * dolar));
        v.addProperty("precio_convenio_usd", money(may * 0.95));
        v.addProperty("precio_convenio_c3_usd", money(may * 0.95));
        v.addProperty("precio_convenio_ars", money(may * 0.95 * dolar));
        v.addProperty("precio_convenio_c3_ars", money(may * 0.95 * dolar));
        v.addProperty("precio_minimo_final_autorizado", money(may * 0.90));
        v.addProperty("stock_disponible", avail);
        v.addProperty("stock_real", d(prod, "stock"));
        v.addProperty("stock_reservado", money(reserved(q, s(prod, "codigo_unico"))));
        v.addProperty("semaforo", avail > 0 ? "#090" : "#F00");
        v.remove("stock");
        v.remove("costo");
        return v;
    }

    /** A product as the app's Stock row. */
    static JsonObject stockView(StubServer.Req q, JsonObject prod) {
        double stock = d(prod, "stock"), res = reserved(q, s(prod, "codigo_unico")), avail = stock - res;
        boolean low = avail < d(prod, "minimo");
        return obj("id", q.st.all("productos").indexOf(prod) + 1, "codigo_producto", s(prod, "codigo_producto"),
                "codigo_unico", s(prod, "codigo_unico"), "titulo", s(prod, "descripcion"), "categoria", s(prod, "categoria_nombre"),
                "categoria_id", i(prod, "categoria_id"), "categoria_superior", s(prod, "tipo_producto"),
                "categoria_superior_id", s(prod, "grupo"), "medida", s(prod, "medida_unidad"), "stock", (int) stock,
                "stock_reservado", fmtQty(res), "stock_disponible", fmtQty(avail),
                "stock_disponible_color", avail <= 0 ? "#DD0000" : low ? "#EE9900" : "#009900",
                "stock_reservado_color", res > 0 ? "#0033AA" : "#666666", "minimo", i(prod, "minimo"), "pedir", i(prod, "pedir"),
                "activo", i(prod, "activo"), "semaforo", avail <= 0 ? "#DD0000" : low ? "#EE9900" : "#009900",
                "sin_stock", avail <= 0 ? "1" : "0", "cuadro_codigo", s(prod, "tipo_producto"),
                "cuadro_titulo", s(prod, "categoria_nombre"), "background", low ? "#FFF3E0" : "#FFFFFF");
    }

    static String fmtQty(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : money(v);
    }

    // ---- orders ----

    static boolean deleted(JsonObject p) {
        return s(p, "borrado").equals("1");
    }

    static List<JsonObject> lines(StubServer.Req q, JsonObject pedido) {
        return q.st.where("pedido_productos", "pedido_id", s(pedido, "id"));
    }

    static double dollar(JsonObject record) {
        double r = d(record, "cotizacion_dolar");
        return r > 0 ? r : 1;
    }

    /** USD without VAT of an order's lines. */
    static double netUsd(StubServer.Req q, JsonObject pedido) {
        double t = 0;
        for (JsonObject l : lines(q, pedido)) t += d(l, "cantidad") * d(l, "precio");
        return t;
    }

    static double totalUsd(StubServer.Req q, JsonObject pedido) {
        return netUsd(q, pedido) * (1 + ivaRate(s(pedido, "tipo_precio")));
    }

    static List<JsonObject> payments(StubServer.Req q, JsonObject pedido) {
        return q.st.where("pagos", "pedido_id", s(pedido, "id"));
    }

    /** A payment in USD: USD amounts as they are, pesos at the payment's own rate. */
    static double paymentUsd(JsonObject pago) {
        return s(pago, "moneda").equalsIgnoreCase("USD") ? d(pago, "monto") : d(pago, "monto") / dollar(pago);
    }

    static double paymentArs(JsonObject pago) {
        return s(pago, "moneda").equalsIgnoreCase("USD") ? d(pago, "monto") * dollar(pago) : d(pago, "monto");
    }

    static double paidUsd(StubServer.Req q, JsonObject pedido) {
        double t = 0;
        for (JsonObject p : payments(q, pedido)) t += paymentUsd(p);
        return t;
    }

    static double pendingUsd(StubServer.Req q, JsonObject pedido) {
        if (s(pedido, "tipo_pedido").equalsIgnoreCase("muestra") || s(pedido, "tipo_pedido").equalsIgnoreCase("devolucion")) return 0;
        return Math.max(0, totalUsd(q, pedido) - paidUsd(q, pedido));
    }

    static boolean stockOk(StubServer.Req q, JsonObject pedido) {
        for (JsonObject l : lines(q, pedido)) {
            JsonObject prod = product(q, s(l, "codigo_unico"));
            if (prod == null || s(prod, "sin_control_stock").equals("1")) continue;
            double avail = available(q, prod) + (i(pedido, "confirmado") == 1 && i(pedido, "entregado") == 0 ? d(l, "cantidad") : 0);
            if (d(l, "cantidad") > avail) return false;
        }
        return true;
    }

    static String orderLight(StubServer.Req q, JsonObject p) {
        if (i(p, "entregado") == 1 && pendingUsd(q, p) <= 0.005) return "#039";
        if (i(p, "confirmado") == 1) return "#090";
        return stockOk(q, p) ? "#DD0" : "#F00";
    }

    static boolean hasCategory(StubServer.Req q, JsonObject pedido, String tipo) {
        for (JsonObject l : lines(q, pedido)) {
            JsonObject prod = product(q, s(l, "codigo_unico"));
            if (prod != null && s(prod, "tipo_producto").equalsIgnoreCase(tipo)) return true;
        }
        return false;
    }

    /** An order as the app's Pedido. */
    static JsonObject orderView(StubServer.Req q, JsonObject p) {
        JsonObject v = without(p, "lineas", "fecha_confirmado");
        JsonObject c = client(q, s(p, "cuit"));
        double rate = dollar(p), net = netUsd(q, p), iva = net * ivaRate(s(p, "tipo_precio")), paid = paidUsd(q, p);
        double paidArs = 0;
        for (JsonObject pay : payments(q, p)) paidArs += paymentArs(pay);
        double pending = pendingUsd(q, p);
        String fe = s(p, "forma_entrega").toLowerCase();
        boolean open = i(p, "entregado") == 0;
        v.addProperty("fecha_pedido", s(p, "fecha"));
        v.addProperty("cliente", c == null ? s(p, "cuit") : s(c, "nombre"));
        v.addProperty("nombre_corto", c == null ? "" : s(c, "nombre_corto"));
        v.addProperty("razon_social", c == null ? "" : s(c, "razon_social"));
        v.addProperty("vendedor_nombre", userName(q, s(p, "vendedor")));
        v.addProperty("neto", money(net * rate));
        v.addProperty("iva", money(iva * rate));
        v.addProperty("total", money((net + iva) * rate));
        v.addProperty("precio_neto_usd", money(net));
        v.addProperty("precio_iva_usd", money(iva));
        v.addProperty("precio_total_usd", money(net + iva));
        v.addProperty("total_usd", money(net + iva));
        v.addProperty("pagos_registrados", money(paidArs));
        v.addProperty("pagos_registrados_usd", money(paid));
        v.addProperty("pagos_pendiente", money(pending));
        v.addProperty("pagos_pendientes_usd", money(pending));
        v.addProperty("pagado", pending <= 0.005 ? 1 : 0);
        v.addProperty("entrega_pendiente", i(p, "confirmado") == 1 && open ? "1" : "0");
        v.addProperty("entrega_reparto", open && fe.contains("reparto") ? "1" : "0");
        v.addProperty("entrega_transporte", open && fe.contains("transporte") ? "1" : "0");
        v.addProperty("entrega_retiro", open && fe.contains("retira") ? "1" : "0");
        v.addProperty("semaforo", orderLight(q, p));
        v.addProperty("entrega_fotos", q.st.where("fotos_entrega", "pedido_id", s(p, "id")).size());
        v.addProperty("cliente_incobrable", c == null ? 0 : i(c, "incobrable"));
        v.addProperty("pedido_productos_cantidad", lines(q, p).size());
        v.addProperty("pedido_incobrable", 0);
        v.addProperty("incobrable", c == null ? 0 : i(c, "incobrable"));
        v.addProperty("pedido_armado", s(p, "armado"));
        v.addProperty("pedido_entregado", s(p, "entregado"));
        v.addProperty("pedido_borrado", s(p, "borrado"));
        v.addProperty("pedido_confirmado", s(p, "fecha_confirmado"));
        v.addProperty("muestras", s(p, "tipo_pedido").equalsIgnoreCase("muestra") ? "1" : "0");
        v.addProperty("devolucion", s(p, "tipo_pedido").equalsIgnoreCase("devolucion") ? "1" : "0");
        v.addProperty("herrajes", hasCategory(q, p, "herrajes") ? "1" : "0");
        v.addProperty("telas", hasCategory(q, p, "telas") ? "1" : "0");
        v.addProperty("verticales", hasCategory(q, p, "verticales") ? "1" : "0");
        v.addProperty("deposito_notas", String.valueOf(notesOf(q, "pedidos", s(p, "id")).size()));
        v.addProperty("fecha_dolar", s(p, "fecha").length() >= 10 ? s(p, "fecha").substring(0, 10) : "");
        v.addProperty("puede_confirmar", canConfirm(q, p) ? 1 : 0);
        return v;
    }

    static boolean canConfirm(StubServer.Req q, JsonObject p) {
        return !lines(q, p).isEmpty() && (stockOk(q, p) || q.may("pedidos_admin"));
    }

    /** An order line as the app's Producto. */
    static JsonObject lineView(StubServer.Req q, JsonObject pedido, JsonObject l) {
        JsonObject prod = product(q, s(l, "codigo_unico"));
        double price = d(l, "precio"), qty = d(l, "cantidad"), rate = ivaRate(s(pedido, "tipo_precio")), dolar = dollar(pedido);
        JsonObject v = prod == null ? new JsonObject() : productView(q, prod, s(pedido, "tipo_venta"), s(pedido, "tipo_precio"));
        double list = prod == null ? price : listPrice(prod, s(pedido, "tipo_venta"));
        v.addProperty("id", s(l, "id"));
        v.addProperty("codigo_unico", s(l, "codigo_unico"));
        v.addProperty("cantidad", fmtQty(qty));
        v.addProperty("precio", money(price));
        v.addProperty("precio_moneda", s(l, "moneda").isEmpty() ? "USD" : s(l, "moneda"));
        v.addProperty("precio_neto", money(price));
        v.addProperty("precio_iva", money(price * rate));
        v.addProperty("precio_monto", money(price * (1 + rate)));
        v.addProperty("precio_total", money(price * (1 + rate) * qty));
        v.addProperty("subtotal", money(price * qty));
        v.addProperty("total_moneda", "USD");
        v.addProperty("total_monto", money(price * (1 + rate) * qty));
        v.addProperty("cotizacion_dolar", money(dolar));
        v.addProperty("tipo_precio", s(pedido, "tipo_precio"));
        v.addProperty("tipo_venta", s(l, "tipo_venta").isEmpty() ? "venta" : s(l, "tipo_venta"));
        v.addProperty("descuento", list > 0 ? money((1 - price / list) * 100) : "0.00");
        v.addProperty("semaforo", priceLight(price, list));
        return v;
    }

    // ---- notes ----

    static List<JsonObject> notesOf(StubServer.Req q, String tabla, String id) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : q.st.where("notas", "tabla", tabla)) if (s(n, "tabla_id").equals(id)) out.add(n);
        out.sort(Comparator.comparing((JsonObject n) -> s(n, "fecha")).reversed());
        return out;
    }

    // ---- boxes ----

    /** Adds a movement to a box, keeping the box's running balance in that currency in saldo_nuevo. */
    static JsonObject boxMovement(StubServer.Req q, long caja, String tipo, String moneda, double monto, String detalle, String notas,
                                  String cliente, String pedidoId, String pagoId) {
        double saldo = boxBalance(q, caja, moneda) + monto;
        JsonObject m = obj("caja_id", caja, "fecha", Store.now(), "tipo_movimiento", tipo, "moneda", moneda, "monto", money(monto),
                "detalle", detalle, "notas", notas, "cliente", cliente, "pedido_id", pedidoId, "usuario", q.usuario(),
                "pago_id", pagoId, "saldo_nuevo", money(saldo));
        return q.st.add("movimientos", m);
    }

    static double boxBalance(StubServer.Req q, long caja, String moneda) {
        double t = 0;
        for (JsonObject m : q.st.where("movimientos", "caja_id", String.valueOf(caja))) {
            if (s(m, "moneda").equalsIgnoreCase(moneda)) t += d(m, "monto");
        }
        return t;
    }

    static JsonObject movementView(StubServer.Req q, JsonObject m) {
        JsonObject v = m.deepCopy();
        JsonObject caja = q.st.find("cajas", "id", s(m, "caja_id"));
        v.addProperty("caja_nombre", caja == null ? "" : s(caja, "nombre"));
        v.addProperty("usuario_nombre", userName(q, s(m, "usuario")));
        if (!v.has("saldo_nuevo")) {
            double saldo = 0;
            for (JsonObject o : q.st.where("movimientos", "caja_id", s(m, "caja_id"))) {
                if (!s(o, "moneda").equalsIgnoreCase(s(m, "moneda"))) continue;
                saldo += d(o, "monto");
                if (o == m) break;
            }
            v.addProperty("saldo_nuevo", money(saldo));
        }
        JsonObject c = client(q, s(m, "cliente"));
        if (c != null) v.addProperty("cliente", s(c, "nombre"));
        return v;
    }

    static JsonObject boxView(StubServer.Req q, JsonObject caja) {
        JsonObject v = caja.deepCopy();
        long id = (long) d(caja, "id");
        int count = 0;
        double amount = 0;
        for (JsonObject ch : q.st.where("cheques", "poseedor", s(caja, "responsable"))) {
            if (s(ch, "estado").equalsIgnoreCase("En cartera")) {
                count++;
                amount += d(ch, "monto");
            }
        }
        v.addProperty("saldo", money(boxBalance(q, id, "ARS")));
        v.addProperty("saldo_usd", money(boxBalance(q, id, "USD")));
        v.addProperty("monto", money(boxBalance(q, id, "ARS")));
        v.addProperty("cheques", String.valueOf(count));
        v.addProperty("cheques_cantidad", String.valueOf(count));
        v.addProperty("cheques_monto", money(amount));
        return v;
    }

    // ---- payments and cheques ----

    static JsonObject paymentView(StubServer.Req q, JsonObject p) {
        JsonObject v = p.deepCopy();
        JsonObject c = client(q, s(p, "cuit"));
        JsonObject pedido = q.st.find("pedidos", "id", s(p, "pedido_id"));
        v.addProperty("cliente_cuit", s(p, "cuit"));
        v.addProperty("cuitCliente", s(p, "cuit"));
        v.addProperty("cliente_nombre", c == null ? "" : s(c, "nombre"));
        v.addProperty("monto_usd", money(paymentUsd(p)));
        v.addProperty("verificado", s(p, "pago_verificado").equals("1") ? "SI" : "NO");
        v.addProperty("pago_especial", s(p, "tipo_pago").equalsIgnoreCase("Especial") ? "1" : "0");
        v.addProperty("pedido_pago", s(p, "pedido_id").isEmpty() ? "0" : "1");
        v.addProperty("efectivo", s(p, "tipo_pago").equalsIgnoreCase("Efectivo") ? "1" : "0");
        v.addProperty("vendedor", userName(q, pedido == null ? (c == null ? "" : s(c, "vendedor")) : s(pedido, "vendedor")));
        v.addProperty("pedido_color", pedido == null ? "#999" : orderLight(q, pedido));
        // descripcion is the payment's notes, as the app sends them back (notas) on an edit
        v.addProperty("descripcion", s(p, "notas"));
        v.addProperty("descipcion_completa", s(p, "tipo_pago") + " " + s(p, "moneda") + " " + s(p, "monto")
                + (s(p, "pedido_id").isEmpty() ? "" : " - pedido " + s(p, "pedido_id")) + (s(p, "notas").isEmpty() ? "" : " (" + s(p, "notas") + ")"));
        v.addProperty("detalle", s(p, "notas"));
        JsonObject ch = q.st.find("cheques", "id", s(p, "cheque_id"));
        if (ch != null) {
            v.addProperty("cheque", s(ch, "serie"));
            v.addProperty("serie", s(ch, "serie"));
            v.addProperty("sucursal", s(ch, "sucursal"));
            v.addProperty("fecha_emision", s(ch, "fecha_emision"));
        }
        return v;
    }

    static JsonObject chequeView(StubServer.Req q, JsonObject ch) {
        JsonObject v = ch.deepCopy();
        JsonObject c = client(q, s(ch, "cliente"));
        v.addProperty("cliente_nombre", c == null ? "" : s(c, "nombre"));
        v.addProperty("vendedor", c == null ? "" : s(c, "vendedor"));
        v.addProperty("vendedor_nombre", c == null ? "" : userName(q, s(c, "vendedor")));
        JsonObject pago = q.st.find("pagos", "cheque_id", s(ch, "id"));
        v.addProperty("pago_id", pago == null ? "" : s(pago, "id"));
        v.addProperty("sacar", s(ch, "sacar").isEmpty() ? "0" : s(ch, "sacar"));
        return v;
    }
}
