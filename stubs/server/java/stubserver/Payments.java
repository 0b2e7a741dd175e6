/*
 * Registers stub handlers that list, record, assign and edit payments in the store's "pagos"
 * table. record() is the shared step: it rejects a non-positive amount, takes the dollar rate from
 * the request, then from the order, then from the "dolar" setting, and adds an unverified payment.
 * cash() then ties that payment to a box and a box movement, cheque() ties it to a newly created
 * cheque, and withVoucher() ties it to a voucher uploaded through Documents.saveUpload. On-account
 * payments carry an empty pedido_id, which the assign handlers later fill in on the payment, its
 * box movements or its cheque, marking the cheque used. modify() copies a changed amount and
 * currency onto linked movements, and its route turns a failure into a pago_modificado 0 reply
 * instead of an error.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.Data.arr;
import static stubserver.Data.obj;
import static stubserver.Store.d;
import static stubserver.Store.money;
import static stubserver.Store.n;
import static stubserver.Store.s;

/** Payments and collections: lists, cash and cheque payments, assigning payments to orders, bank/financiera/special payments. */
final class Payments {

    private Payments() {
    }

    static void routes(StubServer srv) {
        srv.on("pagos/", Payments::list);
        srv.on("pago_info", q -> obj("pago", Data.paymentView(q, need(q, q.need("pago_id", "Falta el pago.")))));
        srv.onListError("pago_efectivo/", q -> cash(q, false));
        srv.onListError("pedido_pago_efectivo/", q -> cash(q, true));
        srv.onListError("pago_cheque/", q -> cheque(q, false));
        srv.onListError("pedido_pago_cheque/", q -> cheque(q, true));
        srv.on("pedido_pago_caja_agregar", Payments::assignCash);
        srv.on("pedido_pago_cheque_agregar", Payments::assignCheque);
        srv.on("pedido_pago_banco_agregar", q -> withVoucher(q, "Transferencia"));
        srv.on("pedido_pago_financiera_agregar", q -> withVoucher(q, "Financiera"));
        srv.on("pedido_pago_especial_agregar", Payments::special);
        // a refusal's reason goes in pago_modificado_detalle, the text the edit screen shows
        srv.on("pedido_pago_modificar", q -> {
            try {
                return modify(q);
            } catch (StubServer.Fail f) {
                return obj("pago_modificado", 0, "pago_modificado_detalle", f.getMessage(), "error", f.getMessage());
            }
        });
        srv.on("pago_modificar_comprobante", Payments::voucher);
        srv.on("cliente_pagos_caja", Payments::clientCash);
        srv.on("cliente_pagos_cheques", Payments::clientCheques);
    }

    static JsonObject need(StubServer.Req q, String id) {
        JsonObject p = q.st.find("pagos", "id", id);
        if (p == null) throw new StubServer.Fail("El pago " + id + " no existe.");
        return p;
    }

    /** pagos/: newest first, paged, by order, client, verification state, seller, period, amount and type. */
    static Object list(StubServer.Req q) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : q.st.all("pagos")) {
            JsonObject v = Data.paymentView(q, p);
            JsonObject c = Data.client(q, s(p, "cuit"));
            if (q.seller() && !q.may("pagos_verificar") && (c == null || !s(c, "vendedor").equalsIgnoreCase(q.usuario()))) continue;
            if (q.has("pedido_id") && !s(p, "pedido_id").equals(q.get("pedido_id"))) continue;
            if (q.has("cuit") && !s(p, "cuit").equals(q.get("cuit").replace("-", ""))) continue;
            // estado is the filter's label: VERIFICADO or NO VERIFICADO.
            if (q.has("estado") && !q.get("estado").equalsIgnoreCase("Todos")
                    && s(p, "pago_verificado").equals("1") == Store.fold(q.get("estado")).startsWith("no")) continue;
            if (q.has("vendedor") && !q.get("vendedor").equalsIgnoreCase("Todos") && (c == null || !s(c, "vendedor").equalsIgnoreCase(q.get("vendedor")))) continue;
            LocalDate day = Store.day(s(p, "fecha_pago"));
            if (q.has("anio") && (day == null || day.getYear() != q.num("anio", 0))) continue;
            if (q.has("mes") && (day == null || day.getMonthValue() != q.num("mes", 0))) continue;
            if (!Data.inRange(s(p, "monto"), q.get("monto_desde"), q.get("monto_hasta"))) continue;
            if (q.has("tipo_pago") && !q.get("tipo_pago").equalsIgnoreCase("Todos") && !s(p, "tipo_pago").equalsIgnoreCase(q.get("tipo_pago"))) continue;
            rows.add(v);
        }
        rows.sort(Comparator.comparing((JsonObject v) -> s(v, "fecha_pago")).reversed());
        return obj("pagos", arr(Data.page(q, rows)));
    }

    /** Records a payment; for an order, tells whether it is now fully paid. */
    static JsonObject record(StubServer.Req q, JsonObject pedido, String cuit, String tipo, double monto, String moneda) {
        if (monto <= 0) throw new StubServer.Fail("El monto debe ser mayor a cero.");
        String rate = q.has("cotizacion_dolar") && n(q.get("cotizacion_dolar")) > 0 ? money(n(q.get("cotizacion_dolar")))
                : pedido != null ? money(Data.dollar(pedido)) : q.st.setting("dolar");
        return q.st.add("pagos", obj("pedido_id", pedido == null ? "" : s(pedido, "id"), "cuit", cuit,
                "fecha_pago", q.has("fecha") ? q.get("fecha") : Store.today(), "tipo_pago", tipo,
                "moneda", moneda.isEmpty() ? "ARS" : moneda.toUpperCase(), "monto", money(monto), "cotizacion_dolar", rate,
                "notas", q.get("notas"), "caja", "", "cheque_id", "", "cuenta", "", "banco", "", "comprobante", "",
                "pago_verificado", "0", "usuario", q.usuario()));
    }

    static JsonObject result(StubServer.Req q, JsonObject pago, JsonObject pedido, String text) {
        JsonObject r = obj("pago_registrado", "1", "pago_descripcion", text,
                "pago_finalizado", pedido != null && Data.pendingUsd(q, pedido) <= 0.005 ? "1" : "0");
        r.add("pago", Data.paymentView(q, pago));
        return r;
    }

    static JsonObject order(StubServer.Req q, boolean required) {
        if (!q.has("pedido_id")) {
            if (required) throw new StubServer.Fail("Falta el número de pedido.");
            return null;
        }
        return Orders.need(q, q.get("pedido_id"));
    }

    /** pago_efectivo/ and pedido_pago_efectivo/: cash into a box, for an order or on account of a client. */
    static Object cash(StubServer.Req q, boolean forOrder) {
        JsonObject pedido = order(q, forOrder);
        String cuit = pedido != null ? s(pedido, "cuit") : Clients.need(q, q.has("cuit") ? q.get("cuit") : q.get("cliente")).get("cuit").getAsString();
        JsonObject caja = q.st.find("cajas", "id", q.has("caja_id") ? q.get("caja_id") : s(q.user, "caja_default"));
        if (caja == null) throw new StubServer.Fail("Falta la caja.");
        if (!q.may("cajas_admin") && !Account.readable(q, s(caja, "id"))) throw new StubServer.Fail("No tiene permiso sobre la caja " + s(caja, "nombre") + ".");
        double monto = n(q.get("monto"));
        JsonObject pago = record(q, pedido, cuit, "Efectivo", monto, q.get("moneda"));
        pago.addProperty("caja", s(caja, "id"));
        JsonObject mov = Data.boxMovement(q, (long) d(caja, "id"), "Pago", s(pago, "moneda"), monto,
                pedido == null ? "Pago a cuenta" : "Pago pedido " + s(pedido, "id"), q.get("notas"), cuit, s(pago, "pedido_id"), s(pago, "id"));
        JsonObject r = result(q, pago, pedido, "Pago en efectivo registrado en " + s(caja, "nombre") + ".");
        r.add("caja_movimiento", Data.movementView(q, mov));
        return r;
    }

    /** pago_cheque/ and pedido_pago_cheque/: a new cheque received, for an order or on account. */
    static Object cheque(StubServer.Req q, boolean forOrder) {
        JsonObject pedido = order(q, forOrder);
        String cliente = pedido != null ? s(pedido, "cuit") : Clients.need(q, q.get("cliente")).get("cuit").getAsString();
        JsonObject ch = Cheques.create(q, cliente, 1);
        double monto = d(ch, "monto");
        JsonObject pago = record(q, pedido, cliente, "Cheque", monto, "ARS");
        pago.addProperty("cheque_id", s(ch, "id"));
        pago.addProperty("banco", s(ch, "banco"));
        ch.addProperty("usado", pedido == null ? "0" : "1");
        ch.addProperty("es_pago", 1);
        ch.addProperty("pedido_id", s(pago, "pedido_id"));
        if (pedido != null) ch.addProperty("operacion", "Pago pedido " + s(pedido, "id"));
        JsonObject r = result(q, pago, pedido, "Cheque " + s(ch, "serie") + " registrado.");
        r.add("cheque", Data.chequeView(q, ch));
        return r;
    }

    /** pedido_pago_caja_agregar: an on-account cash payment of the client is applied to the order. */
    static Object assignCash(StubServer.Req q) {
        JsonObject pedido = order(q, true);
        JsonObject pago = need(q, q.need("pago_id", "Falta el pago."));
        if (!s(pago, "pedido_id").isEmpty()) throw new StubServer.Fail("El pago ya está asignado al pedido " + s(pago, "pedido_id") + ".");
        if (!s(pago, "cuit").equals(s(pedido, "cuit"))) throw new StubServer.Fail("El pago es de otro cliente.");
        pago.addProperty("pedido_id", s(pedido, "id"));
        for (JsonObject m : q.st.where("movimientos", "pago_id", s(pago, "id"))) {
            m.addProperty("pedido_id", s(pedido, "id"));
            m.addProperty("detalle", "Pago pedido " + s(pedido, "id"));
        }
        return obj("pago", Data.paymentView(q, pago));
    }

    /** pedido_pago_cheque_agregar: a cheque of the client, not yet used, pays the order. */
    static Object assignCheque(StubServer.Req q) {
        JsonObject pedido = order(q, true);
        JsonObject ch = Cheques.need(q, q.need("cheque_id", "Falta el cheque."));
        if (s(ch, "usado").equals("1")) throw new StubServer.Fail("El Cheque ya ha sido utilizado como pago de otro pedido");
        JsonObject pago = q.st.find("pagos", "cheque_id", s(ch, "id"));
        if (pago == null) {
            pago = q.st.add("pagos", obj("pedido_id", s(pedido, "id"), "cuit", s(pedido, "cuit"), "fecha_pago", Store.today(),
                    "tipo_pago", "Cheque", "moneda", "ARS", "monto", s(ch, "monto"), "cotizacion_dolar", money(Data.dollar(pedido)),
                    "notas", "Cheque " + s(ch, "serie"), "caja", "", "cheque_id", s(ch, "id"), "cuenta", "", "banco", s(ch, "banco"),
                    "comprobante", "", "pago_verificado", "0", "usuario", q.usuario()));
        } else {
            pago.addProperty("pedido_id", s(pedido, "id"));
        }
        ch.addProperty("usado", "1");
        ch.addProperty("es_pago", 1);
        ch.addProperty("pedido_id", s(pedido, "id"));
        ch.addProperty("operacion", "Pago pedido " + s(pedido, "id"));
        return obj("pago", Data.paymentView(q, pago));
    }

    /** pedido_pago_banco_agregar / pedido_pago_financiera_agregar (multipart): a payment with its voucher file. */
    static Object withVoucher(StubServer.Req q, String tipo) {
        JsonObject pedido = order(q, true);
        if (tipo.equals("Transferencia")) q.need("cuenta", "Falta la cuenta.");
        JsonObject pago = record(q, pedido, s(pedido, "cuit"), tipo, n(q.get("monto")), q.get("moneda"));
        pago.addProperty("cuenta", q.get("cuenta"));
        pago.addProperty("banco", q.get("banco"));
        String url = Documents.saveUpload(q, "comprobante", "comprobante_" + s(pago, "id"));
        if (url == null) throw new StubServer.Fail("Falta el comprobante.");
        pago.addProperty("comprobante", url);
        return obj("pago", Data.paymentView(q, pago));
    }

    static Object special(StubServer.Req q) {
        JsonObject pedido = order(q, true);
        q.need("notas", "Falta el detalle del pago especial.");
        JsonObject pago = record(q, pedido, s(pedido, "cuit"), "Especial", n(q.get("monto")), q.get("moneda"));
        return obj("pago", Data.paymentView(q, pago));
    }

    /** pedido_pago_modificar: date, amount, currency, rate and notes of a payment (not once verified). */
    static Object modify(StubServer.Req q) {
        JsonObject pago = need(q, q.need("pago_id", "Falta el pago."));
        if (s(pago, "pago_verificado").equals("1") && !q.may("pagos_verificar")) throw new StubServer.Fail("El pago ya fue verificado.");
        if (q.has("monto") && n(q.get("monto")) <= 0) throw new StubServer.Fail("El monto debe ser mayor a cero.");
        if (q.has("fecha")) pago.addProperty("fecha_pago", q.get("fecha"));
        if (q.has("moneda")) pago.addProperty("moneda", q.get("moneda").toUpperCase());
        if (q.has("monto")) pago.addProperty("monto", money(n(q.get("monto"))));
        if (q.has("cotizacion_dolar")) pago.addProperty("cotizacion_dolar", money(n(q.get("cotizacion_dolar"))));
        if (q.p.containsKey("notas")) pago.addProperty("notas", q.get("notas"));
        for (JsonObject m : q.st.where("movimientos", "pago_id", s(pago, "id"))) {
            m.addProperty("monto", s(pago, "monto"));
            m.addProperty("moneda", s(pago, "moneda"));
        }
        JsonObject v = Data.paymentView(q, pago);
        return obj("pago_modificado", 1, "pago_modificado_detalle", "Pago " + s(pago, "id") + " modificado.", "pago", v, "pedido_pago", v);
    }

    static Object voucher(StubServer.Req q) {
        JsonObject pago = need(q, q.need("pago_id", "Falta el pago."));
        String url = Documents.saveUpload(q, "comprobante", "comprobante_" + s(pago, "id"));
        if (url == null) throw new StubServer.Fail("Falta el comprobante.");
        pago.addProperty("comprobante", url);
        return obj("comprobante_modificado", "1", "comprobante", url, "pago", Data.paymentView(q, pago));
    }

    /** cliente_pagos_caja: the client's cash payments not applied to an order yet. */
    static Object clientCash(StubServer.Req q) {
        JsonObject c = Clients.need(q, q.need("cuit", "Falta el cliente."));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : q.st.where("pagos", "cuit", s(c, "cuit"))) {
            if (!s(p, "tipo_pago").equalsIgnoreCase("Efectivo") || !s(p, "pedido_id").isEmpty()) continue;
            rows.add(obj("id", s(p, "id"), "pago_id", s(p, "id"), "fecha", s(p, "fecha_pago"), "moneda", s(p, "moneda"),
                    "monto", s(p, "monto"), "notas", s(p, "notas"), "pedido_id", ""));
        }
        return obj("pagos", arr(rows));
    }

    /** cliente_pagos_cheques: the client's cheques in portfolio not used as payment yet. */
    static Object clientCheques(StubServer.Req q) {
        JsonObject c = Clients.need(q, q.need("cliente", "Falta el cliente."));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject ch : q.st.where("cheques", "cliente", s(c, "cuit"))) {
            if (s(ch, "usado").equals("1") || !s(ch, "estado").equalsIgnoreCase("En cartera")) continue;
            rows.add(Data.chequeView(q, ch));
        }
        return obj("cheques", arr(rows));
    }
}
