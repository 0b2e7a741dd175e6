package stubserver;

import com.google.gson.JsonObject;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Data.arr;
import static stubserver.Data.obj;
import static stubserver.Store.d;
import static stubserver.Store.i;
import static stubserver.Store.money;
import static stubserver.Store.n;
import static stubserver.Store.s;

/** Figures: sales and collections by month, sales detail by product, sellers' commissions, imports. */
final class Reports {

    /** Commission of a seller on net sales (pesos), applied as payments come in. */
    static final double COMMISSION = 0.03;

    private Reports() {
    }

    static void routes(StubServer srv) {
        srv.on("ventas", Reports::salesAndCollections);
        srv.on("ventas_producto_detalle", Reports::salesDetail);
        srv.on("comisiones/", Reports::commissions);
        srv.on("importaciones", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : q.st.all("importaciones")) rows.add(m.deepCopy());
            rows.sort((a, b) -> s(b, "fecha_alta").compareTo(s(a, "fecha_alta")));
            return obj("importaciones", arr(rows));
        });
    }

    static String period(String date) {
        return date.length() >= 7 ? date.substring(0, 7) : "";
    }

    static boolean withCommission(StubServer.Req q, String cuit) {
        JsonObject c = Data.client(q, cuit);
        return c != null && n(s(c, "comision")) != 0;
    }

    /** ventas: per month, sales (gross, net, taxes) and collections by channel (box, bank, cheques) of all clients, split by commissionable clients. */
    static Object salesAndCollections(StubServer.Req q) {
        int months = Math.max(1, q.num("meses", 6));
        String vendedor = q.has("vendedor") && !q.get("vendedor").equalsIgnoreCase("Todos") ? q.get("vendedor") : q.seller() ? q.usuario() : null;
        Map<String, Map<String, Double>> byMonth = new LinkedHashMap<>();
        for (int k = months - 1; k >= 0; k--) byMonth.put(YearMonth.now().minusMonths(k).toString(), new LinkedHashMap<>());
        for (JsonObject p : q.st.all("pedidos")) {
            if (!Account.counts(p, vendedor, 0, Long.MAX_VALUE)) continue;
            Map<String, Double> m = byMonth.get(period(s(p, "fecha")));
            if (m == null) continue;
            double net = Data.netUsd(q, p), total = Data.totalUsd(q, p), rate = Data.dollar(p);
            add(m, "total_ventas", total, rate);
            add(m, "ventas_netas", net, rate);
            add(m, "total_impuestos", total - net, rate);
        }
        for (JsonObject pay : q.st.all("pagos")) {
            Map<String, Double> m = byMonth.get(period(s(pay, "fecha_pago")));
            if (m == null) continue;
            JsonObject pedido = q.st.find("pedidos", "id", s(pay, "pedido_id"));
            JsonObject c = Data.client(q, s(pay, "cuit"));
            String seller = pedido != null ? s(pedido, "vendedor") : c == null ? "" : s(c, "vendedor");
            if (vendedor != null && !seller.equalsIgnoreCase(vendedor)) continue;
            boolean comm = withCommission(q, s(pay, "cuit"));
            String tipo = s(pay, "tipo_pago").toLowerCase();
            String channel = tipo.equals("cheque") ? "total_cheques" : tipo.equals("efectivo") || tipo.equals("especial") ? "total_caja" : "total_bancos";
            double usd = Data.paymentUsd(pay);
            for (String key : new String[]{channel, "total_cobros"}) {
                add(m, key, usd, Data.dollar(pay));
                add(m, key + (comm ? "_con_comision" : "_sin_comision"), usd, Data.dollar(pay));
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        String[] keys = {"total_bancos", "total_caja", "total_cheques", "total_cobros"};
        for (Map.Entry<String, Map<String, Double>> e : byMonth.entrySet()) {
            JsonObject row = obj("anio", e.getKey().substring(0, 4), "mes", e.getKey().substring(5));
            for (String base : new String[]{"total_ventas", "ventas_netas", "total_impuestos"}) {
                for (String cur : new String[]{"_ars", "_usd"}) row.addProperty(base + cur, round(e.getValue().getOrDefault(base + cur, 0.0)));
            }
            for (String base : keys) {
                for (String cur : new String[]{"_ars", "_usd"}) {
                    for (String split : new String[]{"", "_con_comision", "_sin_comision"}) {
                        row.addProperty(base + cur + split, round(e.getValue().getOrDefault(base + split + cur, 0.0)));
                    }
                }
            }
            rows.add(row);
        }
        return obj("ventas_cobros", arr(rows));
    }

    static void add(Map<String, Double> m, String key, double usd, double rate) {
        m.merge(key + "_usd", usd, Double::sum);
        m.merge(key + "_ars", usd * rate, Double::sum);
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** ventas_producto_detalle: the lines sold, by product/category/supplier/seller and dates, with totals. */
    static Object salesDetail(StubServer.Req q) {
        List<JsonObject> rows = new ArrayList<>();
        double net = 0, iva = 0, qty = 0;
        int orders = 0;
        String medida = "";
        for (JsonObject p : q.st.all("pedidos")) {
            if (!Account.counts(p, null, 0, Long.MAX_VALUE) || !Data.visible(q, s(p, "vendedor"))) continue;
            if (q.has("vendedor") && !q.get("vendedor").equalsIgnoreCase("Todos") && !s(p, "vendedor").equalsIgnoreCase(q.get("vendedor"))) continue;
            if (!Data.inDates(s(p, "fecha"), q.get("fecha_desde"), q.get("fecha_hasta"))) continue;
            // the period only when no dates are sent (the filter screen sends the month with its dates)
            if (q.has("periodo") && !q.has("fecha_desde") && !q.has("fecha_hasta") && !period(s(p, "fecha")).equals(q.get("periodo"))) continue;
            double rate = Data.ivaRate(s(p, "tipo_precio"));
            boolean counted = false;
            for (JsonObject l : Data.lines(q, p)) {
                JsonObject prod = Data.product(q, s(l, "codigo_unico"));
                if (prod == null) continue;
                if (q.has("codigo_unico") && !Store.like(s(prod, "codigo_unico"), q.get("codigo_unico"))) continue;
                if (q.has("categoria") && !s(prod, "categoria_id").equals(q.get("categoria")) && !Store.like(s(prod, "categoria_nombre"), q.get("categoria"))) continue;
                if (q.has("proveedor") && !s(prod, "proveedor_id").equals(q.get("proveedor")) && !Store.like(s(prod, "proveedor_nombre"), q.get("proveedor"))) continue;
                if (q.get("decorativas").equals("1") && s(prod, "tipo_producto").equals("herrajes")) continue;
                double ln = d(l, "cantidad") * d(l, "precio");
                JsonObject c = Data.client(q, s(p, "cuit"));
                double cost = d(l, "cantidad") * d(prod, "costo");
                JsonObject pp = obj("cantidad", s(l, "cantidad"), "codigo_unico", s(l, "codigo_unico"), "descripcion", s(prod, "descripcion"),
                        "medida", s(prod, "medida_unidad"), "costo", money(cost), "ganancia", money(ln - cost),
                        "porcentaje_ganancia", ln > 0 ? money((ln - cost) * 100 / ln) : "0.00",
                        "color_ganancia", ln - cost >= 0 ? "#090" : "#F00", "precio_total", money(ln * (1 + rate)), "subtotal", money(ln));
                rows.add(obj("pedido_id", s(p, "id"), "productos_pedidos", arr(List.of(pp)), "fecha", s(p, "fecha").substring(0, 10),
                        "codigo_producto", s(prod, "codigo_unico"), "cliente", c == null ? "" : s(c, "nombre"), "vendedor", Data.userName(q, s(p, "vendedor")),
                        "cuenta", c == null ? "" : s(c, "cuenta_corriente"), "cobrado", Data.pendingUsd(q, p) <= 0.005 ? "1" : "0",
                        "entregado", s(p, "entregado"), "neto", money(ln), "iva", money(ln * rate), "subtotal", money(ln * (1 + rate)),
                        "cantidad", s(l, "cantidad"), "cantidad_productos", s(l, "cantidad"), "medida", s(prod, "medida_unidad"), "cuit", s(p, "cuit")));
                net += ln;
                iva += ln * rate;
                qty += d(l, "cantidad");
                medida = s(prod, "medida_unidad");
                counted = true;
            }
            if (counted) orders++;
        }
        List<JsonObject> pageRows = Data.page(q, rows);
        JsonObject total = obj("pedido", String.valueOf(orders), "producto", String.valueOf(rows.size()), "total_neto", money(net),
                "total_iva", money(iva), "total_monto", money(net + iva), "promedio_neto", money(orders > 0 ? net / orders : 0),
                "promedio_iva", money(orders > 0 ? iva / orders : 0), "promedio_total", money(orders > 0 ? (net + iva) / orders : 0),
                "iva_porcentaje", net > 0 ? money(iva * 100 / net) : "0.00", "cantidad", Data.fmtQty(qty), "medida", medida,
                "moneda", "USD", "total_subtotal", money(net + iva));
        return obj("mostrando_info", "Mostrando " + pageRows.size() + " de " + rows.size() + " líneas", "reporte", arr(pageRows), "total", total);
    }

    /** Per month (last 6), the seller's sales, commission and what of it is collected, to verify or pending, and paid. */
    static List<JsonObject> commissionPeriods(StubServer.Req q, String vendedor) {
        Map<String, double[]> byMonth = new LinkedHashMap<>();
        for (int k = 5; k >= 0; k--) byMonth.put(YearMonth.now().minusMonths(k).toString(), new double[5]);
        for (JsonObject p : q.st.all("pedidos")) {
            if (!Account.counts(p, vendedor, 0, Long.MAX_VALUE) || i(p, "confirmado") != 1 || !withCommission(q, s(p, "cuit"))) continue;
            double[] t = byMonth.get(period(s(p, "fecha")));
            if (t == null) continue;
            double net = Data.netUsd(q, p) * Data.dollar(p), total = Data.totalUsd(q, p);
            t[0] += net;
            double verified = 0, unverified = 0;
            for (JsonObject pay : Data.payments(q, p)) {
                if (s(pay, "pago_verificado").equals("1")) verified += Data.paymentUsd(pay); else unverified += Data.paymentUsd(pay);
            }
            double share = total > 0 ? 1.0 / total : 0;
            t[1] += net * COMMISSION * Math.min(1, verified * share);
            t[2] += net * COMMISSION * Math.min(1, unverified * share);
        }
        for (JsonObject pay : q.st.where("vendedor_pagos", "usuario", vendedor)) {
            double[] t = byMonth.get(s(pay, "periodo"));
            if (t != null) t[3] += d(pay, "monto");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<String, double[]> e : byMonth.entrySet()) {
            double[] t = e.getValue();
            double comm = t[0] * COMMISSION, pending = Math.max(0, comm - t[1] - t[2]);
            rows.add(obj("periodo", e.getKey(), "total_ventas", money(t[0]), "total_comisiones", money(comm),
                    "comisiones_cobradas", money(t[1]), "porcentaje_cobradas", comm > 0 ? money(t[1] * 100 / comm) : "0.00",
                    "comisiones_pendientes", money(pending), "porcentaje_pendientes", comm > 0 ? money(pending * 100 / comm) : "0.00",
                    "comisiones_verificar", money(t[2]), "porcentaje_verficar", comm > 0 ? money(t[2] * 100 / comm) : "0.00",
                    "periodo_pagos", money(t[3]), "periodo_saldo", money(t[1] - t[3])));
        }
        return rows;
    }

    static JsonObject commissionTotals(StubServer.Req q, String vendedor) {
        double verify = 0, collect = 0, total = 0;
        for (JsonObject p : commissionPeriods(q, vendedor)) {
            verify += n(s(p, "comisiones_verificar"));
            collect += n(s(p, "periodo_saldo"));
            total += n(s(p, "total_comisiones"));
        }
        return obj("total_a_verificar", money(verify), "total_a_cobrar", money(collect), "total_total", money(total));
    }

    /** comisiones/: the user's (or, for admins, the chosen seller's) commissions by period, payments and totals. */
    static Object commissions(StubServer.Req q) {
        String vendedor = q.has("vendedor") && !q.seller() ? q.get("vendedor") : q.usuario();
        JsonObject u = q.st.find("usuarios", "usuario", vendedor);
        List<JsonObject> payments = new ArrayList<>();
        // the last twelve months, oldest first, with or without payments
        Map<String, double[]> byPeriod = new LinkedHashMap<>();
        for (int k = 11; k >= 0; k--) byPeriod.put(YearMonth.now().minusMonths(k).toString(), new double[2]);
        for (JsonObject pay : q.st.where("vendedor_pagos", "usuario", vendedor)) {
            payments.add(obj("fecha", s(pay, "fecha"), "monto", s(pay, "monto"), "notas", s(pay, "notas"), "periodo", s(pay, "periodo")));
            double[] t = byPeriod.computeIfAbsent(s(pay, "periodo"), k -> new double[2]);
            t[0]++;
            t[1] += d(pay, "monto");
        }
        List<JsonObject> periods = new ArrayList<>();
        for (Map.Entry<String, double[]> e : byPeriod.entrySet()) {
            periods.add(obj("periodo", e.getKey(), "pagos", String.valueOf((long) e.getValue()[0]), "monto", money(e.getValue()[1])));
        }
        return obj("usuario", u == null ? null : Data.user(u), "vendedor_comisiones", arr(commissionPeriods(q, vendedor)),
                "vendedor_comisiones_totales", commissionTotals(q, vendedor), "vendedor_pagos", arr(payments),
                "vendedor_pagos_periodos", arr(periods));
    }
}
