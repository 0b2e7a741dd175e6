package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.Data.arr;
import static stubserver.Data.obj;
import static stubserver.Store.d;
import static stubserver.Store.i;
import static stubserver.Store.money;
import static stubserver.Store.n;
import static stubserver.Store.s;

/** Clients, their contacts, transports, notes, credit risk, account movements and special prices. */
final class Clients {

    private Clients() {
    }

    static void routes(StubServer srv) {
        srv.on("clientes/", Clients::list);
        srv.on("cliente/", Clients::byCuit);
        srv.on("cliente_nuevo/", Clients::create);
        srv.on("cliente_modificar/", Clients::modify);
        srv.on("contactos/", Clients::contacts);
        srv.on("contacto_agregar", Clients::addContact);
        srv.on("contacto_modificar", Clients::modifyContact);
        srv.on("transporte_nuevo", Clients::addTransport);
        srv.on("transporte_modificar", Clients::modifyTransport);
        srv.on("transporte_eliminar", Clients::deleteTransport);
        srv.on("cliente_notas", q -> notes(q, need(q, q.get("cuit"))));
        srv.on("cliente_nota_agregar", Clients::addNote);
        srv.on("cliente_nota_modificar", Orders::modifyNote);
        srv.on("cliente_nota_eliminar", Orders::deleteNote);
        srv.on("cliente_notas_agregar", Clients::addFollowUp);
        srv.on("cliente_notas_modificar", Clients::modifyFollowUp);
        srv.on("cliente_notas_eliminar", Clients::deleteFollowUp);
        srv.on("clientes_riesgos/", Clients::risks);
        srv.on("cliente_movimientos", Clients::movements);
        srv.on("clientes_precios/", Clients::clientsWithPrices);
        srv.on("cliente_precios/", Clients::prices);
        srv.on("cliente_precio_agregar/", q -> savePrice(q, true));
        srv.on("cliente_precio_modificar", q -> savePrice(q, false));
        srv.on("cliente_precio_eliminar", Clients::deletePrice);
        srv.on("cliente_precio_semaforo/", Clients::priceLight);
    }

    static JsonObject need(StubServer.Req q, String cuit) {
        JsonObject c = Data.client(q, cuit);
        if (c == null) throw new StubServer.Fail("Cliente inexistente: " + cuit);
        return c;
    }

    /** clientes/: the full list ("Todos" or one seller's), or a filtered one by name, seller, CUIT, line and inactivity. */
    static Object list(StubServer.Req q) {
        String vendedor = q.get("vendedor");
        int inactiveDays = q.get("inactivos180").equals("1") ? 180 : q.get("inactivos90").equals("1") ? 90 : q.get("inactivos60").equals("1") ? 60 : 0;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : q.st.all("clientes")) {
            if (!vendedor.isEmpty() && !vendedor.equalsIgnoreCase("Todos") && !s(c, "vendedor").equalsIgnoreCase(vendedor)) continue;
            if (q.has("cuit") && !s(c, "cuit").equals(q.get("cuit").replace("-", ""))) continue;
            if (q.has("nombre") && !Store.like(s(c, "nombre") + " " + s(c, "nombre_corto") + " " + s(c, "razon_social"), q.get("nombre"))) continue;
            if (q.get("solo_herrajes").equals("1") && i(c, "herrajes") != 1) continue;
            if (q.get("solo_telas").equals("1") && i(c, "cortinas") != 1) continue;
            if (inactiveDays > 0 && lastOrderAge(q, s(c, "cuit")) <= inactiveDays) continue;
            rows.add(listView(q, c));
        }
        rows.sort(Comparator.comparing((JsonObject c) -> s(c, "nombre")));
        return obj("clientes", arr(rows));
    }

    /** A client as the lists show it: the current account as SI/NO (cliente/ gives the stored 1/0). */
    static JsonObject listView(StubServer.Req q, JsonObject c) {
        JsonObject v = Data.clientView(q, c);
        v.addProperty("cuenta_corriente", yesNo(s(c, "cuenta_corriente")));
        return v;
    }

    static String yesNo(String flag) {
        return flag.equals("0") || flag.isEmpty() ? "NO" : "SI";
    }

    static long lastOrderAge(StubServer.Req q, String cuit) {
        long age = Long.MAX_VALUE;
        for (JsonObject p : q.st.where("pedidos", "cuit", cuit)) if (!Data.deleted(p)) age = Math.min(age, Store.daysAgo(s(p, "fecha")));
        return age;
    }

    static Object byCuit(StubServer.Req q) {
        JsonObject c = Data.client(q, q.need("cuit", "Falta el CUIT."));
        if (c == null) return obj("error", "Cliente inexistente: " + q.get("cuit"));
        return obj("cliente", Data.clientView(q, c), "contactos", arr(contactsOf(q, s(c, "cuit"))),
                "transportes", arr(transportsOf(q, s(c, "cuit"))));
    }

    static List<JsonObject> contactsOf(StubServer.Req q, String cuit) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject k : q.st.where("contactos", "cliente_cuit", cuit)) rows.add(contactView(q, k));
        return rows;
    }

    static List<JsonObject> transportsOf(StubServer.Req q, String cuit) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : q.st.where("transportes", "cuit", cuit)) rows.add(t.deepCopy());
        return rows;
    }

    static final String[] CLIENT_FIELDS = {"nombre", "nombre_corto", "direccion", "direccion_entrega", "tipo_precio", "descuento",
            "comentarios", "tipo_venta", "cuenta_corriente", "forma_pago", "forma_entrega"};

    static Object create(StubServer.Req q) {
        String cuit = q.need("cuit", "Falta el CUIT.").replace("-", "");
        if (!cuit.matches("\\d{11}")) throw new StubServer.Fail("El CUIT debe tener 11 dígitos.");
        if (Data.client(q, cuit) != null) throw new StubServer.Fail("Ya existe un cliente con el CUIT " + cuit + ".");
        q.need("nombre", "Falta el nombre del cliente.");
        JsonObject c = obj("cuit", cuit, "razon_social", q.get("nombre"), "direccion_comercial", q.get("direccion"), "herrajes", 1,
                "cortinas", 1, "incobrable", 0, "activo", 1, "vendedor", q.usuario(), "cc_monto", "0", "cc_plazo", "0",
                "coordenadas", "", "comision", q.seller() ? "1.00" : "0.00", "contactos_alerta", "");
        for (String k : CLIENT_FIELDS) c.addProperty(k, q.get(k)); // every field the app reads, empty where the request gave none
        if (!q.has("descuento")) c.addProperty("descuento", "0"); // a numeric column: no discount is 0
        c.addProperty("cuenta_corriente", q.get("cuenta_corriente").equalsIgnoreCase("SI") || q.get("cuenta_corriente").equals("1") ? "1" : "0");
        q.st.add("clientes", c);
        // the new client joins the app's cached list, so it comes in the list form
        return obj("cliente_registrado", 1, "cliente_descripcion", "Cliente " + s(c, "nombre") + " registrado.", "cliente", listView(q, c));
    }

    static Object modify(StubServer.Req q) {
        JsonObject c = need(q, q.need("cuit", "Falta el CUIT."));
        if (!Data.visible(q, s(c, "vendedor")) && !q.may("clientes_abm")) throw new StubServer.Fail("El cliente es de otro vendedor.");
        Data.copyFields(q, c, CLIENT_FIELDS);
        if (q.has("herrajes")) c.addProperty("herrajes", q.num("herrajes", 0));
        if (q.has("cortinas")) c.addProperty("cortinas", q.num("cortinas", 0));
        return obj("cliente_modificado", 1, "cliente_descripcion", "Cliente " + s(c, "nombre") + " modificado.", "cliente", Data.clientView(q, c));
    }

    // ---- contacts ----

    static JsonObject contactView(StubServer.Req q, JsonObject k) {
        JsonObject v = k.deepCopy();
        JsonObject c = Data.client(q, s(k, "cliente_cuit"));
        v.addProperty("tabla", "clientes");
        v.addProperty("tabla_id", s(k, "cliente_cuit"));
        v.addProperty("cliente_nombre", c == null ? "" : s(c, "nombre"));
        v.addProperty("cliente_nombre_corto", c == null ? "" : s(c, "nombre_corto"));
        v.addProperty("vendedor", c == null ? "" : s(c, "vendedor"));
        v.addProperty("checked", 0);
        return v;
    }

    /** contactos/: by name, by client (and seller), or a client's billing contacts for e-mails. */
    static Object contacts(StubServer.Req q) {
        List<JsonObject> rows = new ArrayList<>();
        String cliente = q.get("cliente").replace("-", "");
        for (JsonObject k : q.st.all("contactos")) {
            JsonObject v = contactView(q, k);
            if (!cliente.isEmpty() && !s(k, "cliente_cuit").equals(cliente)) continue;
            if (q.has("nombre") && !Store.like(s(k, "nombre") + " " + s(k, "apellido") + " " + s(v, "cliente_nombre"), q.get("nombre"))) continue;
            if (q.has("vendedor") && !q.get("vendedor").equalsIgnoreCase("Todos") && !s(v, "vendedor").equalsIgnoreCase(q.get("vendedor"))) continue;
            if (q.get("facturacion").equals("1") && !s(k, "facturacion").equals("1")) continue;
            rows.add(v);
        }
        rows.sort(Comparator.comparing((JsonObject k) -> s(k, "apellido") + s(k, "nombre")));
        return obj("contactos", arr(rows));
    }

    static final String[] CONTACT_FIELDS = {"apellido", "nombre", "email", "fijo", "celular", "cargo", "facturacion", "entregas", "avisos"};

    static void checkContact(StubServer.Req q) {
        q.need("apellido", "Falta el apellido.");
        q.need("nombre", "Falta el nombre.");
        if (!q.get("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new StubServer.Fail("El e-mail no es válido.");
    }

    static Object addContact(StubServer.Req q) {
        JsonObject c = need(q, q.need("cliente", "Falta el cliente."));
        checkContact(q);
        JsonObject k = obj("cliente_cuit", s(c, "cuit"), "nota", q.get("notas"));
        Data.copyFields(q, k, CONTACT_FIELDS);
        q.st.add("contactos", k);
        return obj("contacto_agregado", 1, "alta_descripcion", "Contacto " + s(k, "nombre") + " " + s(k, "apellido") + " agregado.",
                "contacto", contactView(q, k), "cliente", Data.clientView(q, c));
    }

    static Object modifyContact(StubServer.Req q) {
        JsonObject k = q.st.find("contactos", "id", q.need("id", "Falta el contacto."));
        if (k == null) throw new StubServer.Fail("Contacto inexistente.");
        checkContact(q);
        Data.copyFields(q, k, CONTACT_FIELDS);
        if (q.p.containsKey("notas")) k.addProperty("nota", q.get("notas"));
        if (q.has("cliente")) k.addProperty("cliente_cuit", need(q, q.get("cliente")).get("cuit").getAsString());
        return obj("contacto_modificado", 1, "contacto", contactView(q, k));
    }

    // ---- transports ----

    static Object addTransport(StubServer.Req q) {
        JsonObject c = need(q, q.need("cuit", "Falta el cliente."));
        JsonObject t = obj("cuit", s(c, "cuit"), "nombre", q.need("nombre", "Falta el nombre del transporte."), "contacto", q.get("contacto"),
                "telefono", q.get("telefono"), "direccion", q.get("direccion"));
        q.st.add("transportes", t);
        return obj("transporte", t.deepCopy(), "transporte_descripcion", "Transporte " + s(t, "nombre") + " agregado.");
    }

    static JsonObject transport(StubServer.Req q) {
        JsonObject t = q.st.find("transportes", "id", q.need("transporte_id", "Falta el transporte."));
        if (t == null) throw new StubServer.Fail("Transporte inexistente.");
        return t;
    }

    static Object modifyTransport(StubServer.Req q) {
        JsonObject t = transport(q);
        Data.copyFields(q, t, "nombre", "contacto", "telefono", "direccion");
        return obj("transporte", t.deepCopy(), "transporte_descripcion", "Transporte " + s(t, "nombre") + " modificado.");
    }

    static Object deleteTransport(StubServer.Req q) {
        JsonObject t = transport(q);
        q.st.remove("transportes", t);
        return obj("transporte", t.deepCopy(), "transporte_descripcion", "Transporte " + s(t, "nombre") + " eliminado.");
    }

    // ---- notes ----

    /** ClienteNotasResponse: the client's notes for administration/depot and its follow-up notes. */
    static JsonObject notes(StubServer.Req q, JsonObject c) {
        List<JsonObject> admin = new ArrayList<>();
        for (JsonObject n : Data.notesOf(q, "clientes", s(c, "cuit"))) admin.add(n.deepCopy());
        List<JsonObject> follow = new ArrayList<>();
        for (JsonObject n : q.st.where("notas_seguimiento", "cuit", s(c, "cuit"))) follow.add(Data.without(n, "cuit"));
        follow.sort(Comparator.comparing((JsonObject n) -> s(n, "fecha")).reversed());
        return obj("cliente_id", s(c, "cuit"), "notas", obj("nota_para_administracion_y_deposito", arr(admin),
                "notas_seguimiento_clientes", arr(follow)));
    }

    static void checkAudience(StubServer.Req q) {
        q.need("nota", "Falta el texto de la nota.");
        if (!q.get("administracion").equals("1") && !q.get("deposito").equals("1") && !q.get("cliente").equals("1")) {
            throw new StubServer.Fail("Elija al menos un destinatario de la nota.");
        }
    }

    static JsonObject noteRecord(StubServer.Req q, JsonObject into) {
        into.addProperty("nota", q.get("nota"));
        for (String k : new String[]{"administracion", "deposito", "cliente", "alerta"}) into.addProperty(k, q.get(k).equals("1") ? "1" : "0");
        return into;
    }

    /** cliente_nota_agregar: a note on the client (also used by the order-notes screen with the order's client). */
    static Object addNote(StubServer.Req q) {
        JsonObject c = need(q, q.need("cuit", "Falta el cliente."));
        checkAudience(q);
        JsonObject n = q.st.add("notas", noteRecord(q, obj("tabla", "clientes", "tabla_id", s(c, "cuit"), "fecha", Store.now(), "usuario", q.usuario())));
        return obj("nota_agregada", "1", "pedido_id", "", "nota_descripcion", "Nota agregada.", "nota", n.deepCopy());
    }

    static Object addFollowUp(StubServer.Req q) {
        JsonObject c = need(q, q.need("cuit", "Falta el cliente."));
        checkAudience(q);
        q.st.add("notas_seguimiento", noteRecord(q, obj("cuit", s(c, "cuit"), "fecha", Store.now(), "usuario", q.usuario())));
        return notes(q, c);
    }

    static JsonObject followUp(StubServer.Req q) {
        JsonObject n = q.st.find("notas_seguimiento", "id", q.need("nota_id", "Falta la nota."));
        if (n == null) throw new StubServer.Fail("Nota inexistente.");
        return n;
    }

    /** cliente_notas_modificar: the app sends the note id and its new text; audience flags change only when sent. */
    static Object modifyFollowUp(StubServer.Req q) {
        JsonObject n = followUp(q);
        n.addProperty("nota", q.need("nota", "Falta el texto de la nota."));
        for (String k : new String[]{"administracion", "deposito", "cliente", "alerta"}) {
            if (q.has(k)) n.addProperty(k, q.get(k).equals("1") ? "1" : "0");
        }
        return notes(q, need(q, s(n, "cuit")));
    }

    static Object deleteFollowUp(StubServer.Req q) {
        JsonObject n = followUp(q);
        q.st.remove("notas_seguimiento", n);
        return notes(q, need(q, s(n, "cuit")));
    }

    // ---- credit risk and account ----

    /** clientes_riesgos/: per client, sales of the last 90 days, what is owed and rejected cheques, with a traffic light. */
    static Object risks(StubServer.Req q) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : q.st.all("clientes")) {
            if (q.has("vendedor") && !q.get("vendedor").equalsIgnoreCase("Todos") && !s(c, "vendedor").equalsIgnoreCase(q.get("vendedor"))) continue;
            if (q.has("cliente") && !s(c, "cuit").equals(q.get("cliente")) && !Store.like(s(c, "nombre"), q.get("cliente"))) continue;
            int sales = 0, owing = 0, rejected = 0;
            double salesUsd = 0, owed = 0, rejectedAmount = 0;
            for (JsonObject p : q.st.where("pedidos", "cuit", s(c, "cuit"))) {
                if (Data.deleted(p)) continue;
                if (Store.daysAgo(s(p, "fecha")) <= 90) {
                    sales++;
                    salesUsd += Data.totalUsd(q, p);
                }
                double pend = i(p, "confirmado") == 1 ? Data.pendingUsd(q, p) : 0;
                if (pend > 0.005) {
                    owing++;
                    owed += pend;
                }
            }
            for (JsonObject ch : q.st.where("cheques", "cliente", s(c, "cuit"))) {
                if (s(ch, "estado").equalsIgnoreCase("Rechazado")) {
                    rejected++;
                    rejectedAmount += d(ch, "monto");
                }
            }
            double limitUsd = n(s(c, "cc_monto")) / n(q.st.setting("dolar")) * 100;
            String light = i(c, "incobrable") == 1 || rejected > 1 ? "#F00" : rejected == 1 ? "#E90"
                    : limitUsd > 0 && owed > limitUsd ? "#DD0" : "#090";
            rows.add(obj("cuit", s(c, "cuit"), "nombre", s(c, "nombre"), "vendedor", s(c, "vendedor"), "tipo_precio", s(c, "tipo_precio"),
                    "cuenta_corriente", yesNo(s(c, "cuenta_corriente")), "semaforo", light,
                    "ventas_promedio", money(sales > 0 ? salesUsd / sales : 0), "ventas_cantidad", String.valueOf(sales),
                    "monto", money(salesUsd), "pedidos", String.valueOf(owing), "pedidos_monto", money(owed),
                    "cheques", String.valueOf(rejected), "cheques_monto", money(rejectedAmount)));
        }
        rows.sort(Comparator.comparingDouble((JsonObject r) -> -n(s(r, "pedidos_monto"))));
        return obj("clientes", arr(rows));
    }

    /** cliente_movimientos: the client's orders (debits) and payments (credits) in pesos, by date or by order. */
    static Object movements(StubServer.Req q) {
        JsonObject c = need(q, q.need("cuit", "Falta el cliente."));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : q.st.where("pedidos", "cuit", s(c, "cuit"))) {
            if (Data.deleted(p) || i(p, "confirmado") != 1) continue;
            rows.add(obj("fecha", s(p, "fecha").substring(0, 10), "descripcion", "Pedido " + s(p, "id"),
                    "monto_ars", money(-Data.totalUsd(q, p) * Data.dollar(p)), "pedido_id", s(p, "id"), "pago_id", ""));
        }
        for (JsonObject pay : q.st.where("pagos", "cuit", s(c, "cuit"))) {
            rows.add(obj("fecha", s(pay, "fecha_pago"), "descripcion", "Pago " + s(pay, "tipo_pago") + " " + s(pay, "moneda") + " " + s(pay, "monto"),
                    "monto_ars", money(Data.paymentArs(pay)), "pedido_id", s(pay, "pedido_id"), "pago_id", s(pay, "id")));
        }
        if (q.get("orden").toLowerCase().contains("pedido")) rows.sort(Comparator.comparing((JsonObject r) -> s(r, "pedido_id")).thenComparing(r -> s(r, "fecha")));
        else rows.sort(Comparator.comparing((JsonObject r) -> s(r, "fecha")).reversed());
        return obj("cliente_movimientos", arr(rows));
    }

    // ---- special prices ----

    static Object clientsWithPrices(StubServer.Req q) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : q.st.all("clientes")) {
            int count = q.st.where("cliente_precios", "cuit", s(c, "cuit")).size();
            if (count == 0) continue;
            if (q.has("vendedor") && !q.get("vendedor").equalsIgnoreCase("Todos") && !s(c, "vendedor").equalsIgnoreCase(q.get("vendedor"))) continue;
            rows.add(obj("cuit", s(c, "cuit"), "nombre", s(c, "nombre"), "precios", String.valueOf(count)));
        }
        return obj("clientes", arr(rows));
    }

    static JsonObject priceView(StubServer.Req q, JsonObject sp) {
        JsonObject c = Data.client(q, s(sp, "cuit"));
        JsonObject prod = Data.product(q, s(sp, "codigo_producto"));
        double list = prod == null ? 0 : Data.listPrice(prod, c == null ? "normal" : s(c, "tipo_venta"));
        double price = d(sp, "precio") > 0 ? d(sp, "precio") : list * (1 - d(sp, "descuento") / 100);
        return obj("cliente", c == null ? "" : s(c, "nombre"), "codigo_producto", s(sp, "codigo_producto"), "cuit", s(sp, "cuit"),
                "descuento", s(sp, "descuento"), "precio", s(sp, "precio"), "precio_lista_final", money(price),
                "precio_moneda", "USD", "semaforo", Data.priceLight(price, list), "tipo_precio", s(sp, "tipo_precio"),
                "titulo", prod == null ? "" : s(prod, "descripcion"));
    }

    static Object prices(StubServer.Req q) {
        JsonObject c = need(q, q.need("cuit", "Falta el cliente."));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject sp : q.st.where("cliente_precios", "cuit", s(c, "cuit"))) {
            JsonObject v = priceView(q, sp);
            if (q.get("solo_semaforo").equals("1") && s(v, "semaforo").equals("#039")) continue;
            rows.add(v);
        }
        return obj("cliente", Data.clientView(q, c), "cliente_precios", arr(rows));
    }

    static Object savePrice(StubServer.Req q, boolean isNew) {
        if (!q.may("precios_modificar") && !q.seller()) throw new StubServer.Fail("No tiene permiso para cargar precios especiales.");
        JsonObject c = need(q, q.need("cuit", "Falta el cliente."));
        JsonObject prod = Products.found(q, q.need("codigo_producto", "Falta el producto."));
        if (n(q.get("precio")) <= 0 && n(q.get("descuento")) <= 0) throw new StubServer.Fail("Ingrese un precio o un descuento.");
        JsonObject sp = Data.specialPrice(q, s(c, "cuit"), s(prod, "codigo_unico"));
        if (isNew && sp != null) throw new StubServer.Fail("El cliente ya tiene un precio especial para " + s(prod, "codigo_unico") + ".");
        if (!isNew && sp == null) throw new StubServer.Fail("El cliente no tiene precio especial para " + s(prod, "codigo_unico") + ".");
        if (sp == null) sp = q.st.add("cliente_precios", obj("cuit", s(c, "cuit"), "codigo_producto", s(prod, "codigo_unico")));
        sp.addProperty("tipo_precio", q.has("tipo_precio") ? q.get("tipo_precio") : s(c, "tipo_precio"));
        sp.addProperty("precio", money(n(q.get("precio"))));
        sp.addProperty("descuento", q.has("descuento") ? money(n(q.get("descuento"))) : "0");
        sp.addProperty("fecha", Store.today());
        String text = "Precio especial de " + s(prod, "codigo_unico") + " para " + s(c, "nombre") + (isNew ? " agregado." : " modificado.");
        return isNew ? obj("precio_alta", 1, "alta_descripcion", text, "precio", priceView(q, sp))
                : obj("precio_modificado", 1, "operacion_descripcion", text, "precio", priceView(q, sp));
    }

    static Object deletePrice(StubServer.Req q) {
        JsonObject c = need(q, q.need("cuit", "Falta el cliente."));
        JsonObject sp = Data.specialPrice(q, s(c, "cuit"), q.need("codigo_producto", "Falta el producto."));
        if (sp == null) throw new StubServer.Fail("El cliente no tiene precio especial para " + q.get("codigo_producto") + ".");
        JsonObject view = priceView(q, sp);
        q.st.remove("cliente_precios", sp);
        return obj("precio_eliminado", 1, "operacion_descripcion", "Precio especial de " + s(sp, "codigo_producto") + " eliminado.", "precio", view);
    }

    /** cliente_precio_semaforo/: how far a proposed price (or discount) is from the list price. */
    static Object priceLight(StubServer.Req q) {
        JsonObject prod = Products.found(q, q.need("codigo_producto", "Falta el producto."));
        double list = Data.listPrice(prod, q.get("tipo_venta"));
        double price = n(q.get("precio")) > 0 ? n(q.get("precio")) : list * (1 - n(q.get("descuento")) / 100);
        return obj("semaforo", Data.priceLight(price, list));
    }
}
