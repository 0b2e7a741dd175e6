/*
 * Registers the endpoints for box movements, deposits, transfers, purchases and expenses. box
 * checks that a box exists and that the user holds read or write permission on it, unless the user
 * has cajas_admin; deposits, new expenses and the origin of a transfer go through it, and a new
 * purchase does only when a caja_id is sent. Money moves through Data.boxMovement. When a purchase
 * or expense amount changes, moveTo later shifts that movement and the saldo_nuevo of every
 * movement from it onward in the same box and currency.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.Data.arr;
import static stubserver.Data.obj;
import static stubserver.Store.d;
import static stubserver.Store.money;
import static stubserver.Store.n;
import static stubserver.Store.s;

/** Cash boxes (movements, deposits, transfers), purchases with invoice and expenses without one. */
final class Boxes {

    private Boxes() {
    }

    static void routes(StubServer srv) {
        srv.on("caja_movimientos/", Boxes::movements);
        srv.onListError("caja_ingreso/", Boxes::deposit);
        srv.onListError("caja_transferencia", Boxes::transfer);
        srv.on("compras/", Boxes::purchases);
        srv.on("compra_existe/", q -> obj("compra_existe", existing(q, null) != null ? 1 : 0));
        srv.onListError("compra_nueva/", Boxes::newPurchase);
        // answered for CompraModificarResponse (error as text); InvoiceDetailActivity reads it as CompraNuevaResponse
        srv.on("compra_modificar", Boxes::modifyPurchase);
        srv.on("gastos/", Boxes::expenses);
        srv.on("gasto_nuevo/", Boxes::newExpense);
        srv.on("gasto_modificar", Boxes::modifyExpense);
    }

    static JsonObject box(StubServer.Req q, String id, boolean write) {
        JsonObject caja = q.st.find("cajas", "id", id);
        if (caja == null) throw new StubServer.Fail("La caja " + id + " no existe.");
        if (!q.may("cajas_admin")) {
            boolean ok = false;
            for (JsonObject p : q.st.where("cajas_permisos", "usuario", q.usuario())) {
                if (s(p, "caja").equals(s(caja, "id")) && Store.i(p, write ? "alta" : "lectura") == 1) ok = true;
            }
            if (!ok) throw new StubServer.Fail("No tiene permiso sobre la caja " + s(caja, "nombre") + ".");
        }
        return caja;
    }

    /** caja_movimientos/: a box's movements, newest first, filtered and paged. */
    static Object movements(StubServer.Req q) {
        JsonObject caja = box(q, q.need("caja_id", "Falta la caja."), false);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : q.st.where("movimientos", "caja_id", s(caja, "id"))) {
            JsonObject v = Data.movementView(q, m);
            if (!Data.inDates(s(m, "fecha"), q.get("fecha_desde"), q.get("fecha_hasta"))) continue;
            if (q.has("usuario_movimiento") && !q.get("usuario_movimiento").equalsIgnoreCase("Todos") && !s(m, "usuario").equalsIgnoreCase(q.get("usuario_movimiento"))) continue;
            // "Egreso" (the filter's choice) is any money going out of the box
            if (q.has("tipo_movimiento") && !q.get("tipo_movimiento").equalsIgnoreCase("Todos") && !s(m, "tipo_movimiento").equalsIgnoreCase(q.get("tipo_movimiento"))
                    && !(q.get("tipo_movimiento").equalsIgnoreCase("Egreso") && d(m, "monto") < 0)) continue;
            if (q.has("notas") && !Store.like(s(m, "notas") + " " + s(m, "detalle"), q.get("notas"))) continue;
            if (q.has("cliente") && !s(m, "cliente").equals(q.get("cliente").replace("-", "")) && !Store.like(s(v, "cliente"), q.get("cliente"))) continue;
            if (q.has("moneda") && !q.get("moneda").equalsIgnoreCase("Todas") && !s(m, "moneda").equalsIgnoreCase(q.get("moneda"))) continue;
            if (!Data.inRange(money(Math.abs(d(m, "monto"))), q.get("monto_desde"), q.get("monto_hasta"))) continue;
            if (q.has("monto") && Math.abs(Math.abs(d(m, "monto")) - n(q.get("monto"))) > 0.005) continue;
            if (q.has("pedido_id") && !s(m, "pedido_id").equals(q.get("pedido_id"))) continue;
            rows.add(v);
        }
        rows.sort(Comparator.comparing((JsonObject v) -> s(v, "fecha")).reversed().thenComparing(v -> -d(v, "id")));
        return obj("movimientos", arr(Data.page(q, rows)));
    }

    static JsonObject done(StubServer.Req q, JsonObject mov, String text) {
        return obj("pago_registrado", "1", "pago_finalizado", "0", "pago_descripcion", text, "caja_movimiento", Data.movementView(q, mov));
    }

    static Object deposit(StubServer.Req q) {
        JsonObject caja = box(q, q.need("caja_id", "Falta la caja."), true);
        double monto = n(q.get("monto"));
        if (monto <= 0) throw new StubServer.Fail("El monto debe ser mayor a cero.");
        q.need("notas", "Faltan las notas del ingreso.");
        String moneda = q.has("moneda") ? q.get("moneda").toUpperCase() : "ARS";
        JsonObject mov = Data.boxMovement(q, (long) d(caja, "id"), "Ingreso", moneda, monto, q.has("tipo") ? q.get("tipo") : "Ingreso",
                q.get("notas"), "", "", "");
        return done(q, mov, "Ingreso de " + moneda + " " + money(monto) + " en " + s(caja, "nombre") + ".");
    }

    /** caja_transferencia: money from one box to another, if the origin has it. */
    static Object transfer(StubServer.Req q) {
        JsonObject from = box(q, q.need("caja_origen", "Falta la caja de origen."), true);
        JsonObject to = q.st.find("cajas", "id", q.need("caja_destino", "Falta la caja de destino."));
        if (to == null || s(to, "id").equals(s(from, "id"))) throw new StubServer.Fail("Elija otra caja de destino.");
        double monto = n(q.get("monto"));
        if (monto <= 0) throw new StubServer.Fail("El monto debe ser mayor a cero.");
        String moneda = q.has("moneda") ? q.get("moneda").toUpperCase() : "ARS";
        if (Data.boxBalance(q, (long) d(from, "id"), moneda) < monto) throw new StubServer.Fail("Saldo insuficiente en " + s(from, "nombre") + ".");
        String notes = (q.get("tipo") + " " + q.get("detalle")).trim();
        JsonObject out = Data.boxMovement(q, (long) d(from, "id"), "Transferencia", moneda, -monto, "Transferencia a " + s(to, "nombre"), notes, "", "", "");
        Data.boxMovement(q, (long) d(to, "id"), "Transferencia", moneda, monto, "Transferencia desde " + s(from, "nombre"), notes, "", "", "");
        return done(q, out, "Transferencia de " + moneda + " " + money(monto) + " a " + s(to, "nombre") + ".");
    }

    // ---- purchases ----

    static JsonObject existing(StubServer.Req q, JsonObject except) {
        for (JsonObject c : q.st.all("compras")) {
            // numbers compare by value: the forms pad the point of sale to 4 or 5 digits
            if (c != except && s(c, "cuit").equals(q.get("cuit").replace("-", "")) && n(s(c, "punto_venta")) == n(q.get("punto_venta"))
                    && s(c, "tipo_comprobante").equalsIgnoreCase(q.get("tipo_comprobante")) && n(s(c, "numero_comprobante")) == n(q.get("numero_comprobante"))) return c;
        }
        return null;
    }

    static JsonObject purchaseView(JsonObject c) {
        JsonObject v = Data.without(c, "caja_id");
        v.addProperty("cajaId", s(c, "caja_id"));
        return v;
    }

    /** A filter value that narrows: the filter screens send their "all" entries (Seleccione, TODOS, TODAS) as text. */
    static boolean chosen(StubServer.Req q, String key) {
        return q.has(key) && !q.get(key).matches("(?i)seleccione|todos|todas");
    }

    /** The company of a record, kept as its CUIT (what the forms send) or its name, against a name or CUIT. */
    static boolean company(StubServer.Req q, String stored, String wanted) {
        if (Store.like(stored, wanted)) return true;
        String name = q.st.setting("empresa"), cuit = String.valueOf(Account.EMPRESA_CUIT);
        return (stored.equals(cuit) || stored.equalsIgnoreCase(name)) && (wanted.equals(cuit) || wanted.equalsIgnoreCase(name));
    }

    static Object purchases(StubServer.Req q) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : q.st.all("compras")) {
            if (q.has("busqueda") && !Store.like(s(c, "nombre") + " " + s(c, "descripcion") + " " + s(c, "numero_comprobante"), q.get("busqueda"))) continue;
            if (q.has("fecha") && !s(c, "fecha").startsWith(q.get("fecha"))) continue;
            if (!Data.inDates(s(c, "fecha"), q.get("fecha_desde"), q.get("fecha_hasta"))) continue;
            if (chosen(q, "empresa") && !company(q, s(c, "empresa"), q.get("empresa"))) continue;
            if (q.has("razon_social") && !Store.like(s(c, "nombre"), q.get("razon_social"))) continue;
            if (q.has("cuit") && !s(c, "cuit").equals(q.get("cuit").replace("-", ""))) continue;
            if (chosen(q, "tipo_comprobante") && !s(c, "tipo_comprobante").equalsIgnoreCase(q.get("tipo_comprobante"))) continue;
            if (q.has("numero_comprobante") && !s(c, "numero_comprobante").contains(q.get("numero_comprobante"))) continue;
            if (!Data.inRange(s(c, "total"), q.get("monto_desde"), q.get("monto_hasta"))) continue;
            if (chosen(q, "gasto_tipo") && !s(c, "gasto_tipo").equalsIgnoreCase(q.get("gasto_tipo"))) continue;
            if (chosen(q, "gasto_codigo") && !s(c, "gasto_codigo").equalsIgnoreCase(q.get("gasto_codigo"))) continue;
            if (chosen(q, "gasto_usuario") && !s(c, "gasto_usuario").equalsIgnoreCase(q.get("gasto_usuario"))) continue;
            rows.add(purchaseView(c));
        }
        rows.sort(Comparator.comparing((JsonObject v) -> s(v, "fecha")).reversed());
        return obj("compras", arr(rows));
    }

    static final String[] PURCHASE_FIELDS = {"empresa", "nombre", "fecha", "punto_venta", "tipo_comprobante", "numero_comprobante",
            "neto", "iva", "iva2", "iibb", "no_gravado", "total", "gasto_usuario", "gasto_codigo", "gasto_tipo", "descripcion"};

    /** compra_nueva/ (multipart): a purchase invoice with its PDF, paid out of a box, or out of none when no caja_id is sent. */
    static Object newPurchase(StubServer.Req q) {
        if (!q.get("cuit").replace("-", "").matches("\\d{11}")) throw new StubServer.Fail("El CUIT debe tener 11 dígitos.");
        q.need("numero_comprobante", "Falta el número de comprobante.");
        if (existing(q, null) != null) throw new StubServer.Fail("La compra ya fue registrada.");
        double total = n(q.get("total"));
        if (total <= 0) throw new StubServer.Fail("El total debe ser mayor a cero.");
        JsonObject caja = q.has("caja_id") ? box(q, q.get("caja_id"), true) : null;
        JsonObject c = obj("caja_id", caja == null ? "" : s(caja, "id"), "cuit", q.get("cuit").replace("-", ""), "fecha_alta", Store.now(), "usuario", q.usuario());
        Data.copyFields(q, c, PURCHASE_FIELDS);
        q.st.add("compras", c);
        String url = Documents.saveUpload(q, "gasto_pdf", "compra_" + s(c, "id"));
        c.addProperty("pdf", url == null ? "" : url);
        if (caja != null) c.addProperty("movimiento_id", s(Data.boxMovement(q, (long) d(caja, "id"), "Gasto", "ARS", -total, "Compra "
                + s(c, "tipo_comprobante") + " " + s(c, "punto_venta") + "-" + s(c, "numero_comprobante") + " " + s(c, "nombre"), s(c, "descripcion"), "", "", ""), "id"));
        return obj("compra_registrada", "1", "compra_descripcion", "Compra a " + s(c, "nombre") + " registrada.", "compra", purchaseView(c),
                "cuenta_cliente", caja == null ? "" : s(caja, "nombre"));
    }

    /** compra_modificar: the purchase's fields and/or its PDF. */
    static Object modifyPurchase(StubServer.Req q) {
        JsonObject c = q.st.find("compras", "id", q.need("compra_id", "Falta la compra."));
        if (c == null) throw new StubServer.Fail("La compra no existe.");
        if (q.has("cuit")) {
            if (existing(q, c) != null) throw new StubServer.Fail("Ya existe otra compra con ese comprobante.");
            c.addProperty("cuit", q.get("cuit").replace("-", ""));
        }
        Data.copyFields(q, c, PURCHASE_FIELDS);
        if (q.has("total")) moveTo(q, c, n(q.get("total")));
        String url = Documents.saveUpload(q, "compra_pdf", "compra_" + s(c, "id"));
        if (url != null) c.addProperty("pdf", url);
        return obj("compra_modificada", 1, "compra_registrada", "1", "compra_descripcion", "Compra " + s(c, "id") + " modificada.",
                "pdf_filename", s(c, "pdf"), "compra", purchaseView(c));
    }

    /** Sets the box movement of a purchase or an expense to its new amount, and the running balances after it. */
    static void moveTo(StubServer.Req q, JsonObject record, double amount) {
        JsonObject m = q.st.find("movimientos", "id", s(record, "movimiento_id"));
        if (m == null) return;
        double delta = -amount - d(m, "monto");
        for (JsonObject o : q.st.where("movimientos", "caja_id", s(m, "caja_id"))) {
            if (d(o, "id") >= d(m, "id") && s(o, "moneda").equals(s(m, "moneda")) && o.has("saldo_nuevo")) o.addProperty("saldo_nuevo", money(d(o, "saldo_nuevo") + delta));
        }
        m.addProperty("monto", money(-amount));
    }

    // ---- expenses ----

    static Object expenses(StubServer.Req q) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : q.st.all("gastos")) {
            if (q.has("fecha") && !s(g, "fecha").startsWith(q.get("fecha"))) continue;
            if (!Data.inDates(s(g, "fecha"), q.get("fecha_desde"), q.get("fecha_hasta"))) continue;
            if (chosen(q, "empresa") && !company(q, s(g, "empresa"), q.get("empresa"))) continue;
            if (!Data.inRange(s(g, "monto"), q.get("monto_desde"), q.get("monto_hasta"))) continue;
            if (chosen(q, "gasto_tipo") && !s(g, "gasto_tipo").equalsIgnoreCase(q.get("gasto_tipo"))) continue;
            if (chosen(q, "gasto_codigo") && !s(g, "gasto_codigo").equalsIgnoreCase(q.get("gasto_codigo"))) continue;
            if (chosen(q, "gasto_usuario") && !s(g, "gasto_usuario").equalsIgnoreCase(q.get("gasto_usuario"))) continue;
            rows.add(g.deepCopy());
        }
        rows.sort(Comparator.comparing((JsonObject v) -> s(v, "fecha")).reversed());
        return obj("gastos", arr(rows));
    }

    static final String[] EXPENSE_FIELDS = {"empresa", "nombre", "fecha", "descripcion", "gasto_usuario", "gasto_codigo", "gasto_tipo"};

    /** gasto_nuevo/ (multipart): an expense without invoice, paid out of a box. */
    static Object newExpense(StubServer.Req q) {
        double monto = n(q.get("monto"));
        if (monto <= 0) throw new StubServer.Fail("El monto debe ser mayor a cero.");
        q.need("nombre", "Falta la razón social.");
        JsonObject caja = box(q, q.has("caja_id") ? q.get("caja_id") : s(q.user, "caja_default"), true);
        JsonObject g = obj("caja_id", s(caja, "id"), "monto", money(monto), "usuario", q.usuario());
        Data.copyFields(q, g, EXPENSE_FIELDS);
        q.st.add("gastos", g);
        String url = Documents.saveUpload(q, "gasto_pdf", "gasto_" + s(g, "id"));
        g.addProperty("pdf", url == null ? "" : url);
        g.addProperty("movimiento_id", s(Data.boxMovement(q, (long) d(caja, "id"), "Gasto", "ARS", -monto, s(g, "nombre") + " - " + s(g, "descripcion"), q.get("notas"), "", "", ""), "id"));
        return obj("gasto_registrado", 1, "gasto_descripcion", "Gasto " + s(g, "id") + " registrado.", "gasto", g.deepCopy());
    }

    static Object modifyExpense(StubServer.Req q) {
        JsonObject g = q.st.find("gastos", "id", q.need("gasto_id", "Falta el gasto."));
        if (g == null) throw new StubServer.Fail("El gasto no existe.");
        Data.copyFields(q, g, EXPENSE_FIELDS);
        if (q.has("monto")) {
            g.addProperty("monto", money(n(q.get("monto"))));
            moveTo(q, g, n(q.get("monto")));
        }
        String url = Documents.saveUpload(q, "gasto_pdf", "gasto_" + s(g, "id"));
        if (url != null) g.addProperty("pdf", url);
        return obj("gasto_modificado", 1, "gasto_descripcion", "Gasto " + s(g, "id") + " modificado.", "gasto", g.deepCopy());
    }
}
