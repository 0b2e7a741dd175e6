/*
 * Handlers for the order routes, working over the store's pedidos, pedido_productos and notas
 * rows. Most of them fetch the order through need, which fails for a missing or deleted id, and
 * change the stored JSON in place before answering with Data.orderView. A line can be saved only
 * when editable allows it. For sales, its quantity is checked against available stock, and once
 * the order is confirmed the line's own quantity counts as available. confirm sets or clears the
 * confirmado flag, or one of entregado, impreso and armado, which it changes only on confirmed
 * orders. The pending payment and delivery summaries walk confirmed, visible, undeleted orders,
 * and an order counts as owing when Data.pendingUsd exceeds 0.005.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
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

/** Orders: lists and filters, detail, creation, product lines, confirmation, notes, pending payments and deliveries. */
final class Orders {

    private Orders() {
    }

    static void routes(StubServer srv) {
        srv.on("pedidos/", Orders::list);
        srv.on("pedido/", Orders::detail);
        srv.on("pedido_nuevo/", Orders::create);
        srv.on("pedido_modificar/", Orders::modify);
        srv.on("pedido_producto_agregar/", q -> saveLine(q, true));
        srv.on("pedido_producto_modificar/", q -> saveLine(q, false));
        srv.on("pedido_producto_eliminar/", Orders::deleteLine);
        srv.on("pedido_producto_semaforo/", Orders::lineLight);
        srv.on("pedido_semaforo", Orders::light);
        srv.on("pedido_stock/", Orders::stock);
        srv.on("pedido_confirmar", q -> confirm(q, true));
        srv.on("pedido_desconfirmar ", q -> confirm(q, false));
        srv.on("pedido_comentarios_modificar", Orders::comments);
        srv.on("pedido_nota_agregar", Orders::addNote);
        srv.on("pedido_nota_modificar", Orders::modifyNote);
        srv.on("pedido_nota_eliminar", Orders::deleteNote);
        srv.on("pedidos_pagos_pendientes/", Orders::ordersOwing);
        srv.on("pagos_pendientes/", Orders::owingByClient);
        srv.on("entregas_pendientes/", Orders::pendingDeliveries);
    }

    static JsonObject need(StubServer.Req q, String id) {
        JsonObject p = q.st.find("pedidos", "id", id);
        if (p == null || Data.deleted(p)) throw new StubServer.Fail("El pedido " + id + " no existe.");
        return p;
    }

    /** Whether an order is in the state the app names (estado values of config pedidos_estados). */
    static boolean inState(StubServer.Req q, JsonObject p, String estado) {
        switch (Store.fold(estado)) {
            case "sin confirmar":
                return i(p, "confirmado") == 0;
            case "confirmado":
                return i(p, "confirmado") == 1;
            case "entrega pendiente":
                return i(p, "confirmado") == 1 && i(p, "entregado") == 0;
            case "entregado":
                return i(p, "entregado") == 1;
            case "pago pendiente":
                return i(p, "confirmado") == 1 && Data.pendingUsd(q, p) > 0.005;
            case "pagado":
                return i(p, "confirmado") == 1 && Data.pendingUsd(q, p) <= 0.005;
            default:
                return true;
        }
    }

    /** pedidos/: newest first, paged, filtered by client, dates, state, seller, period, amounts and product lines. */
    static Object list(StubServer.Req q) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : q.st.all("pedidos")) {
            if (Data.deleted(p) || !Data.visible(q, s(p, "vendedor"))) continue;
            if (q.has("cuit") && !s(p, "cuit").equals(q.get("cuit").replace("-", ""))) continue;
            if (!Data.inDates(s(p, "fecha"), q.get("fecha_desde"), q.get("fecha_hasta"))) continue;
            if (q.has("estado") && !inState(q, p, q.get("estado"))) continue;
            if (q.has("vendedor") && !q.get("vendedor").equalsIgnoreCase("Todos") && !s(p, "vendedor").equalsIgnoreCase(q.get("vendedor"))) continue;
            LocalDate day = Store.day(s(p, "fecha"));
            if (q.has("anio") && (day == null || day.getYear() != q.num("anio", 0))) continue;
            if (q.has("mes") && (day == null || day.getMonthValue() != q.num("mes", 0))) continue;
            if ((q.has("monto_desde") || q.has("monto_hasta")) && !Data.inRange(money(Data.totalUsd(q, p)), q.get("monto_desde"), q.get("monto_hasta"))) continue;
            if ((q.has("fecha_entrega_desde") || q.has("fecha_entrega_hasta"))
                    && (s(p, "fecha_entregado").isEmpty() || !Data.inDates(s(p, "fecha_entregado"), q.get("fecha_entrega_desde"), q.get("fecha_entrega_hasta")))) continue;
            if ((q.has("fecha_confirmado_desde") || q.has("fecha_confirmado_hasta"))
                    && (s(p, "fecha_confirmado").isEmpty() || !Data.inDates(s(p, "fecha_confirmado"), q.get("fecha_confirmado_desde"), q.get("fecha_confirmado_hasta")))) continue;
            if (q.get("telas").equals("1") && !Data.hasCategory(q, p, "telas")) continue;
            if (q.get("herrajes").equals("1") && !Data.hasCategory(q, p, "herrajes")) continue;
            if (q.get("verticales").equals("1") && !Data.hasCategory(q, p, "verticales")) continue;
            if (q.get("muestras").equals("1") && !s(p, "tipo_pedido").equalsIgnoreCase("muestra")) continue;
            if (q.get("devolucion").equals("1") && !s(p, "tipo_pedido").equalsIgnoreCase("devolucion")) continue;
            rows.add(p);
        }
        rows.sort(Comparator.comparing((JsonObject p) -> s(p, "fecha")).reversed());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : Data.page(q, rows)) out.add(Data.orderView(q, p));
        return obj("pedidos", arr(out));
    }

    static JsonObject detailOf(StubServer.Req q, JsonObject p) {
        JsonObject c = Data.client(q, s(p, "cuit"));
        List<JsonObject> lines = new ArrayList<>();
        for (JsonObject l : Data.lines(q, p)) lines.add(Data.lineView(q, p, l));
        List<JsonObject> pays = new ArrayList<>();
        for (JsonObject pay : Data.payments(q, p)) pays.add(Data.paymentView(q, pay));
        List<JsonObject> notes = new ArrayList<>();
        for (JsonObject n : Data.notesOf(q, "pedidos", s(p, "id"))) notes.add(n.deepCopy());
        List<JsonObject> photos = new ArrayList<>();
        for (JsonObject f : q.st.where("fotos_entrega", "pedido_id", s(p, "id"))) photos.add(f.deepCopy());
        return obj("cliente", c == null ? null : Data.clientView(q, c),
                "vendedor", obj("usuario", s(p, "vendedor"), "nombre", Data.userName(q, s(p, "vendedor"))),
                "pedido", Data.orderView(q, p), "pedido_productos", arr(lines), "pedido_pagos", arr(pays),
                "fotos_entrega", arr(photos), "notas", arr(notes));
    }

    static Object detail(StubServer.Req q) {
        JsonObject p = q.st.find("pedidos", "id", q.need("pedido_id", "Falta el número de pedido."));
        if (p == null || Data.deleted(p)) return obj("error", "El pedido " + q.get("pedido_id") + " no existe.");
        if (!Data.visible(q, s(p, "vendedor"))) throw new StubServer.Fail("El pedido " + s(p, "id") + " es de otro vendedor.");
        return detailOf(q, p);
    }

    /** pedido_nuevo/: a new unconfirmed order for a client, numbered after the last one. */
    static Object create(StubServer.Req q) {
        JsonObject c = Clients.need(q, q.need("cuit", "Falta el cliente."));
        if (i(c, "activo") != 1) throw new StubServer.Fail("El cliente está inactivo.");
        JsonObject p = obj("empresa", q.st.setting("empresa"), "fecha", q.has("fecha") ? q.get("fecha") + (q.get("fecha").length() == 10 ? " " + Store.now().substring(11) : "") : Store.now(),
                "cuit", s(c, "cuit"), "vendedor", q.seller() ? q.usuario() : s(c, "vendedor"),
                "tipo_precio", q.has("tipo_precio") ? q.get("tipo_precio") : s(c, "tipo_precio"),
                "tipo_venta", q.has("tipo_venta") ? q.get("tipo_venta") : s(c, "tipo_venta"),
                "tipo_pedido", q.has("tipo_pedido") ? q.get("tipo_pedido").toLowerCase().replace("muestras", "muestra") : "venta",
                "forma_pago", q.has("forma_pago") ? q.get("forma_pago") : s(c, "forma_pago"),
                "forma_entrega", q.has("forma_entrega") ? q.get("forma_entrega") : s(c, "forma_entrega"),
                "comentarios", q.get("notas"), "cotizacion_dolar", q.st.setting("dolar"), "impreso", 0, "armado", 0, "confirmado", 0,
                "verificado", 0, "entregado", 0, "facturado", 0, "usuario_alta", q.usuario(), "fecha_confirmado", "",
                "fecha_entregado", "", "borrado", "0", "contacto", "");
        if (s(p, "forma_entrega").equalsIgnoreCase("Transporte") && q.st.where("transportes", "cuit", s(c, "cuit")).size() < 2) {
            throw new StubServer.Fail("El cliente necesita al menos dos transportes para entregas por transporte.");
        }
        q.st.add("pedidos", p);
        return obj("pedido_registrado", 1, "pedido_descripcion", "Pedido " + s(p, "id") + " registrado.", "pedido", Data.orderView(q, p));
    }

    static Object modify(StubServer.Req q) {
        JsonObject p = need(q, q.need("pedido_id", "Falta el pedido."));
        if (i(p, "confirmado") == 1) throw new StubServer.Fail("El pedido está confirmado.");
        Data.copyFields(q, p, "tipo_precio", "tipo_venta", "forma_pago", "forma_entrega", "comentarios", "contacto");
        return obj("pedido_modificado", "1", "pedido", Data.orderView(q, p));
    }

    static void editable(StubServer.Req q, JsonObject p) {
        if (i(p, "confirmado") == 1 && !q.may("pedidos_admin")) throw new StubServer.Fail("El pedido " + s(p, "id") + " está confirmado y no se puede modificar.");
        if (i(p, "entregado") == 1) throw new StubServer.Fail("El pedido " + s(p, "id") + " ya fue entregado.");
    }

    /** Unit price in USD from the request (price in its currency), or the client's price when none is sent. */
    static double unitUsd(StubServer.Req q, JsonObject p, JsonObject prod) {
        double price = n(q.get("precio"));
        if (price <= 0) return Data.clientPrice(q, prod, s(p, "cuit"), s(p, "tipo_venta"));
        return q.get("moneda").equalsIgnoreCase("ARS") || q.get("moneda").equals("$") ? price / Data.dollar(p) : price;
    }

    /** pedido_producto_agregar/ and _modificar/: a line with quantity and price; quantity is checked against stock for sales. */
    static Object saveLine(StubServer.Req q, boolean isNew) {
        JsonObject p = need(q, q.need("pedido_id", "Falta el pedido."));
        editable(q, p);
        JsonObject prod = Products.found(q, q.need("codigo_unico", "Falta el producto."));
        double qty = n(q.get("cantidad"));
        if (qty <= 0) return obj("errores", Data.strings(List.of("La cantidad debe ser mayor a cero.")));
        JsonObject line = null;
        for (JsonObject l : Data.lines(q, p)) if (s(l, "codigo_unico").equalsIgnoreCase(s(prod, "codigo_unico"))) line = l;
        if (!isNew && line == null) throw new StubServer.Fail("El producto " + s(prod, "codigo_unico") + " no está en el pedido.");
        String tipoVenta = q.has("tipo_venta") ? q.get("tipo_venta") : line != null ? s(line, "tipo_venta") : "venta";
        double already = isNew && line != null ? d(line, "cantidad") : 0;
        double avail = Data.available(q, prod) + (line != null && i(p, "confirmado") == 1 ? d(line, "cantidad") : 0);
        if (!s(prod, "sin_control_stock").equals("1") && tipoVenta.equalsIgnoreCase("venta") && qty + already > avail) {
            return obj("errores", Data.strings(List.of("Stock insuficiente de " + s(prod, "codigo_unico") + ": disponible " + fmtQty(Math.max(0, avail)) + ".")));
        }
        double unit = unitUsd(q, p, prod);
        if (unit <= 0) return obj("errores", Data.strings(List.of("El precio debe ser mayor a $0,00.")));
        if (line == null) {
            line = q.st.add("pedido_productos", obj("pedido_id", s(p, "id"), "codigo_unico", s(prod, "codigo_unico"), "cantidad", "0"));
        }
        line.addProperty("cantidad", fmtQty(qty + already));
        line.addProperty("precio", money(unit));
        line.addProperty("moneda", "USD");
        line.addProperty("tipo_venta", tipoVenta);
        if (q.has("tipo_precio")) p.addProperty("tipo_precio", q.get("tipo_precio"));
        return obj("pedido", Data.orderView(q, p), "pedido_producto", Data.lineView(q, p, line));
    }

    static Object deleteLine(StubServer.Req q) {
        JsonObject p = need(q, q.need("pedido_id", "Falta el pedido."));
        editable(q, p);
        String code = q.need("codigo_unico", "Falta el producto.");
        for (JsonObject l : Data.lines(q, p)) {
            if (s(l, "codigo_unico").equalsIgnoreCase(code)) {
                q.st.remove("pedido_productos", l);
                return obj("pedido_producto_eliminado", "1", "pedido", Data.orderView(q, p));
            }
        }
        throw new StubServer.Fail("El producto " + code + " no está en el pedido.");
    }

    /** pedido_producto_semaforo/: a proposed price against the list price of the product for that price type. */
    static Object lineLight(StubServer.Req q) {
        JsonObject prod = Products.found(q, q.need("codigo", "Falta el producto."));
        String tipoVenta = q.get("tipo_venta").equalsIgnoreCase("minorista") ? "minorista" : "normal";
        double list = Data.listPrice(prod, tipoVenta);
        double price = n(q.get("precio"));
        if (price <= 0) price = list * (1 - n(q.get("descuento")) / 100);
        if (q.has("cantidad") && n(q.get("cantidad")) > Data.available(q, prod) && !s(prod, "sin_control_stock").equals("1")
                && !q.get("tipo_venta").equalsIgnoreCase("muestra")) return obj("semaforo", "#A00");
        return obj("semaforo", Data.priceLight(price, list));
    }

    static Object light(StubServer.Req q) {
        JsonObject p = need(q, q.need("pedido_id", "Falta el pedido."));
        return obj("semaforo", Data.orderLight(q, p), "semaforo_productos", Data.stockOk(q, p) ? "#090" : "#F00",
                "puede_confirmar", Data.canConfirm(q, p) ? 1 : 0);
    }

    /** pedido_stock/: per line, the stock there is and what can be delivered. */
    static Object stock(StubServer.Req q) {
        JsonObject p = need(q, q.need("pedido_id", "Falta el pedido."));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject l : Data.lines(q, p)) {
            JsonObject prod = Data.product(q, s(l, "codigo_unico"));
            if (prod == null) continue;
            double qty = d(l, "cantidad");
            double avail = Data.available(q, prod) + (i(p, "confirmado") == 1 && i(p, "entregado") == 0 ? qty : 0);
            double deliver = Math.max(0, Math.min(qty, avail));
            rows.add(obj("codigo_producto", s(prod, "codigo_producto"), "codigo_unico", s(prod, "codigo_unico"),
                    "descripcion", s(prod, "descripcion"), "cantidad", fmtQty(qty), "stock_cantidad", fmtQty(d(prod, "stock")),
                    "stock_disponible", fmtQty(avail), "medida_precio", s(prod, "medida_unidad"), "entregar", fmtQty(deliver),
                    "entregar_semaforo", deliver >= qty ? "#090" : deliver > 0 ? "#DD0" : "#F00",
                    "medida_unidad", s(prod, "medida_unidad"), "stock_semaforo", avail >= qty ? "#090" : "#F00",
                    "stock_minimo", s(prod, "minimo"), "stock_pedir", s(prod, "pedir"), "sin_control_stock", s(prod, "sin_control_stock")));
        }
        return obj("pedido_stock", arr(rows));
    }

    /**
     * pedido_confirmar / pedido_desconfirmar: the app sends the order, the attribute (atributo: confirmado,
     * entregado, impreso or armado) and its impreso/armado flags; the first path sets the attribute (and
     * those flags), the second clears it.
     */
    static Object confirm(StubServer.Req q, boolean on) {
        JsonObject p = need(q, q.need("pedido_id", "Falta el pedido."));
        JsonObject r = new JsonObject();
        String att = q.has("atributo") ? q.get("atributo") : "confirmado";
        if (!att.equals("confirmado")) {
            if (!List.of("entregado", "impreso", "armado").contains(att)) throw new StubServer.Fail("Atributo desconocido: " + att + ".");
            if (i(p, "confirmado") == 0) throw new StubServer.Fail("El pedido " + s(p, "id") + " no está confirmado.");
            p.addProperty(att, on ? 1 : 0);
            if (att.equals("entregado")) p.addProperty("fecha_entregado", on ? Store.now() : "");
            if (q.get("impreso").equals("1")) p.addProperty("impreso", 1);
            if (q.get("armado").equals("1")) p.addProperty("armado", 1);
        } else if (on) {
            if (i(p, "confirmado") == 0) {
                if (!q.may("pedidos_confirmar") && !q.may("pedidos_admin")) throw new StubServer.Fail("No tiene permiso para confirmar pedidos.");
                if (!Data.canConfirm(q, p)) {
                    r.addProperty("confirmar_error", Data.lines(q, p).isEmpty() ? "El pedido no tiene productos." : "No hay stock suficiente para confirmar el pedido.");
                    r.addProperty("pedido_modificado", 0);
                    r.add("pedido", Data.orderView(q, p));
                    return r;
                }
                p.addProperty("confirmado", 1);
                p.addProperty("verificado", 1);
                p.addProperty("fecha_confirmado", Store.now());
                r.addProperty("pedido_confirmado", "1");
            }
            if (q.get("impreso").equals("1")) p.addProperty("impreso", 1);
            if (q.get("armado").equals("1")) p.addProperty("armado", 1);
        } else {
            if (i(p, "entregado") == 1) throw new StubServer.Fail("El pedido ya fue entregado.");
            p.addProperty("confirmado", 0);
            p.addProperty("fecha_confirmado", "");
            r.addProperty("pedido_desconfirmado", "1");
        }
        r.addProperty("pedido_modificado", 1);
        r.addProperty("pedido_entregado", s(p, "entregado"));
        r.add("pedido", Data.orderView(q, p));
        return r;
    }

    static Object comments(StubServer.Req q) {
        JsonObject p = need(q, q.need("pedido_id", "Falta el pedido."));
        p.addProperty("comentarios", q.get("comentarios"));
        return obj("pedido_modificado", "1", "pedido_confirmado", s(p, "confirmado"), "pedido", Data.orderView(q, p));
    }

    // ---- notes (order notes; the app also edits client notes through these) ----

    static Object addNote(StubServer.Req q) {
        JsonObject p = need(q, q.need("pedido_id", "Falta el pedido."));
        Clients.checkAudience(q);
        JsonObject n = q.st.add("notas", Clients.noteRecord(q, obj("tabla", "pedidos", "tabla_id", s(p, "id"), "fecha", Store.now(), "usuario", q.usuario())));
        return obj("nota_agregada", "1", "pedido_id", s(p, "id"), "nota_descripcion", "Nota agregada al pedido " + s(p, "id") + ".", "nota", n.deepCopy());
    }

    static JsonObject note(StubServer.Req q) {
        JsonObject n = q.st.find("notas", "id", q.need("nota_id", "Falta la nota."));
        if (n == null) throw new StubServer.Fail("Nota inexistente.");
        return n;
    }

    static Object modifyNote(StubServer.Req q) {
        JsonObject n = note(q);
        Clients.checkAudience(q);
        Clients.noteRecord(q, n);
        return obj("nota_modificada", "1", "nota_descripcion", "Nota modificada.", "nota", n.deepCopy());
    }

    static Object deleteNote(StubServer.Req q) {
        JsonObject n = note(q);
        q.st.remove("notas", n);
        return obj("nota_eliminada", "1", "nota_descripcion", "Nota eliminada.", "nota", n.deepCopy());
    }

    // ---- pending payments and deliveries ----

    static List<JsonObject> owing(StubServer.Req q) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : q.st.all("pedidos")) {
            if (Data.deleted(p) || i(p, "confirmado") != 1 || !Data.visible(q, s(p, "vendedor"))) continue;
            if (Data.pendingUsd(q, p) > 0.005) rows.add(p);
        }
        return rows;
    }

    /** pedidos_pagos_pendientes/: confirmed orders with something left to pay, by seller and client. */
    static Object ordersOwing(StubServer.Req q) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : owing(q)) {
            if (q.has("vendedor") && !q.get("vendedor").equalsIgnoreCase("Todos") && !s(p, "vendedor").equalsIgnoreCase(q.get("vendedor"))) continue;
            if (q.has("cuit") && !s(p, "cuit").equals(q.get("cuit").replace("-", ""))) continue;
            rows.add(Data.orderView(q, p));
        }
        String by = q.get("ordenar_por").toLowerCase();
        if (by.contains("monto") || by.contains("total")) rows.sort(Comparator.comparingDouble((JsonObject v) -> -n(s(v, "pagos_pendientes_usd"))));
        else if (by.contains("cliente")) rows.sort(Comparator.comparing((JsonObject v) -> s(v, "cliente")));
        else rows.sort(Comparator.comparing((JsonObject v) -> s(v, "fecha")));
        return obj("pedidos_pagos_pendientes", arr(rows));
    }

    /** pagos_pendientes/: what each client owes (USD) and in how many orders, largest first, with the overall summary. */
    static Object owingByClient(StubServer.Req q) {
        Map<String, double[]> byClient = new LinkedHashMap<>();
        double total = 0;
        int orders = 0;
        for (JsonObject p : owing(q)) {
            double pend = Data.pendingUsd(q, p);
            double[] t = byClient.computeIfAbsent(s(p, "cuit"), k -> new double[2]);
            t[0] += pend;
            t[1]++;
            total += pend;
            orders++;
        }
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<String, double[]> e : byClient.entrySet()) {
            JsonObject c = Data.client(q, e.getKey());
            rows.add(obj("cuit", e.getKey(), "cliente", c == null ? e.getKey() : s(c, "nombre"), "razon_social", c == null ? "" : s(c, "razon_social"),
                    "pedidos", String.valueOf((long) e.getValue()[1]), "total", money(e.getValue()[0])));
        }
        rows.sort(Comparator.comparingDouble((JsonObject r) -> -n(s(r, "total"))));
        return obj("pagos_pendientes", arr(rows), "resumen_pagos_pendientes",
                obj("cliente", "", "cuit", "", "razon_social", "", "pedidos", String.valueOf(orders), "total", money(total)));
    }

    /** entregas_pendientes/: confirmed undelivered orders, in all and by way of delivery. */
    static Object pendingDeliveries(StubServer.Req q) {
        int all = 0, depot = 0, transport = 0, delivery = 0;
        for (JsonObject p : q.st.all("pedidos")) {
            if (Data.deleted(p) || i(p, "confirmado") != 1 || i(p, "entregado") == 1 || !Data.visible(q, s(p, "vendedor"))) continue;
            all++;
            String fe = s(p, "forma_entrega").toLowerCase();
            if (fe.contains("transporte")) transport++;
            else if (fe.contains("reparto")) delivery++;
            else depot++;
        }
        return obj("entregas_pendientes", String.valueOf(all), "entregas_deposito", String.valueOf(depot),
                "entregas_transporte", String.valueOf(transport), "entregas_reparto", String.valueOf(delivery));
    }
}
