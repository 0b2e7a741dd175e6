package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.Data.arr;
import static stubserver.Data.obj;
import static stubserver.Store.i;
import static stubserver.Store.money;
import static stubserver.Store.n;
import static stubserver.Store.s;

/** Cheques: lists (all, new, rejected), lookup, edit, notes, photos, quick upload and the rejected-cheque PDF. */
final class Cheques {

    private Cheques() {
    }

    static void routes(StubServer srv) {
        srv.on("cheques/", Cheques::list);
        srv.onListError("cheque/", Cheques::lookup);
        srv.on("cheques_nuevos/", q -> obj("cheques_nuevos", arr(filtered(q, ch -> i(ch, "cargado") == 0))));
        srv.on("cheques_rechazados/", Cheques::rejected);
        srv.on("cheque_modificar/", Cheques::modify);
        srv.on("cheque_nota_agregar", Cheques::addNote);
        srv.on("cheque_rechazado_pdf/", q -> Documents.rejectedChequePdf(q, need(q, q.need("cheque_id", "Falta el cheque."))));
        srv.onListError("cheque_imagen/", Cheques::photo);
        srv.on("cheque_rapido/", Cheques::quick);
        srv.on("cheque_cuit_cliente/", Cheques::byDrawer);
    }

    static JsonObject need(StubServer.Req q, String id) {
        JsonObject ch = q.st.find("cheques", "id", id);
        if (ch == null) throw new StubServer.Fail("El cheque " + id + " no existe.");
        return ch;
    }

    interface Test {
        boolean ok(JsonObject ch);
    }

    /** The cheques the user may see (sellers: of their clients or held by them), newest first. */
    static List<JsonObject> filtered(StubServer.Req q, Test test) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject ch : q.st.all("cheques")) {
            JsonObject v = Data.chequeView(q, ch);
            if (q.seller() && !q.may("cheques_listado") && !s(v, "vendedor").equalsIgnoreCase(q.usuario()) && !s(ch, "poseedor").equalsIgnoreCase(q.usuario())) continue;
            if (test.ok(ch)) rows.add(v);
        }
        rows.sort(Comparator.comparing((JsonObject v) -> s(v, "fecha_alta")).reversed());
        return rows;
    }

    /** cheques/: by drawer CUIT, number, client, payment dates, bank, amounts, operation, state and holder; paged. */
    static Object list(StubServer.Req q) {
        List<JsonObject> rows = filtered(q, ch ->
                (!q.has("cuit") || s(ch, "cuit").equals(q.get("cuit").replace("-", "")))
                        && (!q.has("serie") || s(ch, "serie").contains(q.get("serie")))
                        && (!q.has("cliente") || s(ch, "cliente").equals(q.get("cliente").replace("-", "")))
                        && Data.inDates(s(ch, "fecha_cobro"), q.get("fecha_cobro_desde"), q.get("fecha_cobro_hasta"))
                        && (!q.has("banco") || q.get("banco").equalsIgnoreCase("TODOS") || Store.like(s(ch, "banco"), q.get("banco")))
                        && Data.inRange(s(ch, "monto"), q.get("monto_desde"), q.get("monto_hasta"))
                        && (!q.has("codigo_operacion") || Store.like(s(ch, "operacion"), q.get("codigo_operacion")))
                        && (!q.has("estado") || q.get("estado").equalsIgnoreCase("Todos") || s(ch, "estado").equalsIgnoreCase(q.get("estado")))
                        && (!q.has("tenedor") || q.get("tenedor").equalsIgnoreCase("Todos") || s(ch, "poseedor").equalsIgnoreCase(q.get("tenedor"))));
        return obj("cheques", arr(Data.page(q, rows)));
    }

    /** cheque/: one cheque by id, or by bank + number (+ drawer), with its rejection photos and notes. */
    static Object lookup(StubServer.Req q) {
        JsonObject found = null;
        if (q.has("cheque_id") && n(q.get("cheque_id")) > 0) found = q.st.find("cheques", "id", q.get("cheque_id"));
        else {
            for (JsonObject ch : q.st.all("cheques")) {
                if (s(ch, "serie").equals(q.get("serie")) && (!q.has("banco") || s(ch, "banco").equalsIgnoreCase(q.get("banco")))
                        && (!q.has("cuit") || s(ch, "cuit").equals(q.get("cuit").replace("-", "")))) found = ch;
            }
        }
        if (found == null) return obj();
        return chequeAnswer(q, found);
    }

    static JsonObject chequeAnswer(StubServer.Req q, JsonObject ch) {
        List<JsonObject> notes = new ArrayList<>();
        for (JsonObject n : Data.notesOf(q, "cheques", s(ch, "id"))) notes.add(n.deepCopy());
        return obj("cheque", Data.chequeView(q, ch), "cheque_rechazado", obj("frente", s(ch, "imagen_rechazo_frente"),
                "dorso", s(ch, "imagen_rechazo_dorso"), "banco", s(ch, "imagen_rechazo_banco")), "cheque_notas", arr(notes));
    }

    static Object rejected(StubServer.Req q) {
        return obj("cheques_rechazados", arr(filtered(q, ch -> s(ch, "estado").equalsIgnoreCase("Rechazado")
                && (!q.has("tenedor") || q.get("tenedor").equalsIgnoreCase("Todos") || s(ch, "poseedor").equalsIgnoreCase(q.get("tenedor")))
                && (!q.has("vendedor") || q.get("vendedor").equalsIgnoreCase("Todos") || vendorOf(q, ch).equalsIgnoreCase(q.get("vendedor")))
                && (!q.has("cliente") || s(ch, "cliente").equals(q.get("cliente").replace("-", "")))
                && (!q.has("serie") || s(ch, "serie").contains(q.get("serie"))))));
    }

    static String vendorOf(StubServer.Req q, JsonObject ch) {
        JsonObject c = Data.client(q, s(ch, "cliente"));
        return c == null ? "" : s(c, "vendedor");
    }

    static void check(StubServer.Req q) {
        if (!q.get("serie").matches("\\d{8}")) throw new StubServer.Fail("El número de cheque debe tener 8 dígitos.");
        if (!q.get("cuit").replace("-", "").matches("\\d{11}")) throw new StubServer.Fail("El CUIT del librador debe tener 11 dígitos.");
        if (n(q.get("monto")) <= 0) throw new StubServer.Fail("El monto debe ser mayor a cero.");
        JsonObject banned = q.st.find("cuit_detonado", "cuit", q.get("cuit").replace("-", ""));
        if (banned != null && s(banned, "no_aceptar").equals("1")) throw new StubServer.Fail("No se aceptan cheques del CUIT " + q.get("cuit") + ".");
    }

    /** A new cheque from the request's fields (used by the cheque payments). */
    static JsonObject create(StubServer.Req q, String cliente, int cargado) {
        check(q);
        for (JsonObject ch : q.st.all("cheques")) {
            if (s(ch, "serie").equals(q.get("serie")) && s(ch, "banco").equalsIgnoreCase(q.get("banco"))) {
                throw new StubServer.Fail("El cheque " + q.get("serie") + " de " + q.get("banco") + " ya existe.");
            }
        }
        return q.st.add("cheques", obj("banco", q.get("banco"), "sucursal", q.get("sucursal"), "serie", q.get("serie"),
                "cuit", q.get("cuit").replace("-", ""), "cliente", cliente, "fecha_emision", q.get("fecha_emision"),
                "fecha_cobro", q.get("fecha_pago"), "monto", money(n(q.get("monto"))),
                "poseedor", q.has("poseedor") ? q.get("poseedor") : q.usuario(), "estado", "En cartera", "depositado", "0", "usado", "0",
                "operacion", "", "usuario", q.usuario(), "fecha_alta", Store.now(), "descripcion_uso", "", "imagen", "",
                "rech_gastos", "0", "rech_intereses", "0", "cargado", cargado, "es_pago", 0, "pedido_id", ""));
    }

    /** cheque_modificar/: every field of the cheque; marks a quick-uploaded cheque as loaded. */
    static Object modify(StubServer.Req q) {
        if (!q.may("cheque_modificar") && !q.seller()) throw new StubServer.Fail("No tiene permiso para modificar cheques.");
        JsonObject ch = need(q, q.need("id", "Falta el cheque."));
        check(q);
        Data.copyFields(q, ch, "banco", "sucursal", "serie", "poseedor", "estado", "operacion", "descripcion_uso");
        ch.addProperty("cuit", q.get("cuit").replace("-", ""));
        ch.addProperty("monto", money(n(q.get("monto"))));
        if (q.has("cliente")) ch.addProperty("cliente", q.get("cliente").replace("-", ""));
        if (q.has("fecha_emision")) ch.addProperty("fecha_emision", q.get("fecha_emision"));
        if (q.has("fecha_pago")) ch.addProperty("fecha_cobro", q.get("fecha_pago"));
        ch.addProperty("depositado", s(ch, "estado").equalsIgnoreCase("Depositado") || s(ch, "estado").equalsIgnoreCase("Rechazado") ? "1" : s(ch, "depositado"));
        ch.addProperty("cargado", 1);
        JsonObject pago = q.st.find("pagos", "cheque_id", s(ch, "id"));
        if (pago != null) pago.addProperty("monto", s(ch, "monto"));
        return obj("cheque", Data.chequeView(q, ch), "cheque_modificado", 1, "request_detalle", "Cheque " + s(ch, "serie") + " modificado.");
    }

    static Object addNote(StubServer.Req q) {
        JsonObject ch = need(q, q.need("cheque_id", "Falta el cheque."));
        q.st.add("notas", obj("tabla", "cheques", "tabla_id", s(ch, "id"), "fecha", Store.now(), "usuario", q.usuario(),
                "nota", q.need("nota", "Debe ingresar una nota"), "administracion", "1", "deposito", "0", "cliente", "0", "alerta", "0"));
        List<JsonObject> notes = new ArrayList<>();
        for (JsonObject n : Data.notesOf(q, "cheques", s(ch, "id"))) notes.add(n.deepCopy());
        return obj("nota_agregada", "1", "cheque_notas", arr(notes));
    }

    /** cheque_imagen/ (multipart): a photo of the cheque (front, back or rejection papers); OCR fields fill empty ones. */
    static Object photo(StubServer.Req q) {
        JsonObject ch = need(q, q.need("cheque_id", "Falta el cheque."));
        String tipo = q.get("tipo").toLowerCase();
        String url = Documents.saveUpload(q, "imagen", "cheque_" + s(ch, "id") + (tipo.isEmpty() ? "" : "_" + tipo));
        if (url == null) throw new StubServer.Fail("Falta la imagen.");
        String field = tipo.contains("dorso") ? "imagen_rechazo_dorso" : tipo.contains("banco") ? "imagen_rechazo_banco"
                : tipo.contains("rechazo") || tipo.contains("frente") ? "imagen_rechazo_frente" : "imagen";
        ch.addProperty(field, url);
        for (String k : new String[]{"banco", "cuit", "serie"}) if (s(ch, k).isEmpty() && q.has(k)) ch.addProperty(k, q.get(k));
        return chequeAnswer(q, ch);
    }

    /** cheque_rapido/ (multipart): a photo of a cheque for a client, to be loaded later (cheques_nuevos). */
    static Object quick(StubServer.Req q) {
        JsonObject c = Clients.need(q, q.need("cliente", "Falta el cliente."));
        JsonObject ch = q.st.add("cheques", obj("banco", q.get("banco"), "sucursal", "", "serie", q.get("serie"), "cuit", q.get("cuit"),
                "cliente", s(c, "cuit"), "fecha_emision", "", "fecha_cobro", "", "monto", "0.00", "poseedor", q.usuario(),
                "estado", "En cartera", "depositado", "0", "usado", "0", "operacion", "", "usuario", q.usuario(), "fecha_alta", Store.now(),
                "descripcion_uso", "", "imagen", "", "rech_gastos", "0", "rech_intereses", "0", "cargado", 0, "es_pago", 0, "pedido_id", ""));
        String url = Documents.saveUpload(q, "imagen", "cheque_" + s(ch, "id"));
        if (url != null) ch.addProperty("imagen", url);
        return obj("cheque", Data.chequeView(q, ch));
    }

    /** cheque_cuit_cliente/: the cheques drawn by a CUIT, with the client it belongs to. */
    static Object byDrawer(StubServer.Req q) {
        String cuit = q.need("cuit", "Falta el CUIT.").replace("-", "");
        JsonObject c = Data.client(q, cuit);
        return obj("cliente", c == null ? null : Data.clientView(q, c), "cheques", arr(filtered(q, ch -> s(ch, "cuit").equals(cuit))));
    }
}
