/*
 * Registers the session and startup endpoints on the StubServer and answers each one from the
 * in-memory store, building Gson objects with the Data and Store helpers. login checks, in this
 * order, that the database exists, that the app version is high enough, that usuario and password
 * were sent, and that an active user matches; only then does it open a session. home recomputes
 * the dashboard figures on every call by scanning orders and cheques. Its sales totals and its
 * price-type shares both use counts to decide which orders are sales.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static stubserver.Data.arr;
import static stubserver.Data.obj;
import static stubserver.Data.strings;
import static stubserver.Store.d;
import static stubserver.Store.i;
import static stubserver.Store.money;
import static stubserver.Store.n;
import static stubserver.Store.s;

/** Session and the basic data the app loads at start: login, user, config, home figures, boxes, banks. */
final class Account {

    /** The CUIT of the company that config/ lists under empresas. */
    static final long EMPRESA_CUIT = 30712000001L;

    private Account() {
    }

    static void routes(StubServer srv) {
        srv.open("login/", Account::login);
        srv.on("usuario/", q -> obj("usuario_premisos", permissions(q.user), "usuario", Data.user(q.user)));
        srv.on("config/", Account::config);
        srv.on("home/", Account::home);
        srv.on("cajas_permisos/", Account::boxPermissions);
        srv.on("cajas/", Account::boxes);
        srv.on("caja_usuarios", Account::boxUsers);
        srv.on("bancos/", q -> {
            List<String> names = new ArrayList<>();
            for (JsonObject b : q.st.all("bancos")) names.add(s(b, "nombre"));
            return obj("bancos", strings(names));
        });
        srv.on("sucursales/", q -> {
            List<String> names = new ArrayList<>();
            for (JsonObject b : q.st.where("sucursales", "banco", q.get("banco"))) names.add(s(b, "nombre"));
            return obj("sucursales", strings(names));
        });
        srv.on("dolar/", q -> obj("cotizacion_dolar", money(n(q.st.setting("dolar")))));
        srv.on("cuit_detonado/", q -> {
            JsonObject c = q.st.find("cuit_detonado", "cuit", q.get("cuit").replace("-", ""));
            return obj("cuit_detonado", c == null ? obj("cuit", q.get("cuit"), "sacar_rechazados", "0", "no_aceptar", "0") : c.deepCopy());
        });
        srv.on("cliente_login", Account::clientLogin);
    }

    /** login/: checks usuario and password (and the app's version) and opens a session. */
    static Object login(StubServer.Req q) {
        JsonObject r = new JsonObject();
        r.addProperty("successfullyLogged", false);
        r.addProperty("hasError", true);
        if (q.server.store(q.database) == null) {
            r.addProperty("error", "Login Error");
            r.addProperty("error_descripcion", "La base de datos " + q.database + " no existe.");
            return r;
        }
        if (q.has("app_version") && n(q.get("app_version")) < n(q.st.setting("app_min"))) {
            r.addProperty("error", "APP Error");
            r.addProperty("error_descripcion", "Es necesario actualizar la APP");
            return r;
        }
        if (!q.has("usuario") || !q.has("password")) {
            r.addProperty("error", "Login Error");
            r.addProperty("error_descripcion", "Debe ingresar usuario y contraseña.");
            return r;
        }
        JsonObject u = q.st.find("usuarios", "usuario", q.get("usuario"));
        if (u == null || !s(u, "password").equals(q.p.get("password")) || i(u, "activo") != 1) {
            r.addProperty("error", "Login Error");
            r.addProperty("error_descripcion", "Usuario o contraseña incorrectos.");
            return r;
        }
        u.addProperty("last_login", Store.now());
        r.addProperty("successfullyLogged", true);
        r.addProperty("hasError", false);
        r.add("user", Data.user(u));
        r.addProperty("password_hash", q.server.newSession(s(u, "usuario"), q.database));
        return r;
    }

    static JsonObject permissions(JsonObject u) {
        JsonObject p = u.getAsJsonObject("permisos").deepCopy();
        p.addProperty("id", s(u, "id"));
        p.addProperty("usuario", s(u, "usuario"));
        return p;
    }

    /** config/: the app's settings and every list its spinners use; sellers, users and boxes come from the store. */
    static Object config(StubServer.Req q) {
        JsonObject r = q.st.config.deepCopy();
        r.add("config", obj("id", "1", "dolar", q.st.setting("dolar"), "appLastVersion", q.st.setting("app_latest"),
                "appMinVersion", q.st.setting("app_min"), "descuentoTna", q.st.setting("descuento_tna"),
                "descuentoTea", q.st.setting("descuento_tea"), "descubiertoTna", q.st.setting("descubierto_tna"),
                "descubiertoTea", q.st.setting("descubierto_tea"), "pedidos_suspendidos", 0, "precios_especiales_suspendidos", 0,
                "precios_en_blue", 0, "minimo_venta", q.st.setting("minimo_venta"), "minimo_reparto", q.st.setting("minimo_reparto")));
        List<JsonObject> sellers = new ArrayList<>(), users = new ArrayList<>(), depot = new ArrayList<>();
        for (JsonObject u : q.st.all("usuarios")) {
            if (i(u, "activo") != 1) continue;
            users.add(Data.user(u));
            if (i(u, "vendedor") == 1) sellers.add(obj("usuario", s(u, "usuario"), "nombre", s(u, "nombre")));
            if (i(u, "deposito") == 1 || i(u, "admin") == 1) depot.add(Data.user(u));
        }
        r.add("vendedores", arr(sellers));
        r.add("usuarios", arr(users));
        r.add("mensajes_destinatarios", arr(users));
        r.add("usuarios_remitos", arr(depot));
        List<JsonObject> cajas = new ArrayList<>();
        for (JsonObject c : q.st.all("cajas")) cajas.add(Data.boxView(q, c));
        r.add("cajas", arr(cajas));
        List<String> bancos = new ArrayList<>();
        for (JsonObject b : q.st.all("bancos")) bancos.add(s(b, "nombre"));
        r.add("bancos", strings(bancos));
        r.add("bancos_bcra", arr(q.st.all("bancos")));
        JsonArray empresas = new JsonArray();
        empresas.add(obj("cuit", EMPRESA_CUIT, "nombre", q.st.setting("empresa"), "nombre_corto", "NORLEZO"));
        r.add("empresas", empresas);
        return r;
    }

    /** home/: the dashboard figures, computed from orders, payments and cheques. */
    static Object home(StubServer.Req q) {
        String me = q.usuario();
        boolean mine = q.seller();
        double dolar = n(q.st.setting("dolar"));
        double[] g30 = sales(q, null, 0, 30), g60 = sales(q, null, 31, 60);
        double[] v30 = sales(q, mine ? me : null, 0, 30), v60 = sales(q, mine ? me : null, 31, 60), v90 = sales(q, mine ? me : null, 0, 90);
        int monthDays = LocalDate.now().getDayOfMonth() - 1;
        double[] month = sales(q, me, 0, monthDays);
        JsonObject ventas = obj(
                "ventas_generales_30_dias_cantidad", (long) g30[0], "ventas_generales_30_dias_monto", money(g30[1]),
                "ventas_generales_60_dias_cantidad", (long) g60[0], "ventas_generales_60_dias_monto", money(g60[1]),
                "ventas_generales_incremento", g60[1] > 0 ? money((g30[1] - g60[1]) * 100 / g60[1]) : "0.00",
                "ventas_generales_diferencia", money(g30[1] - g60[1]),
                "ventas_vendedor_30_dias_cantidad", (long) v30[0], "ventas_vendedor_30_dias_monto", money(v30[1]),
                "ventas_vendedor_60_dias_cantidad", (long) v60[0], "ventas_vendedor_60_dias_monto", money(v60[1]),
                "ventas_vendedor_90_dias_cantidad", (long) v90[0], "ventas_vendedor_90_dias_monto", money(v90[1]),
                "mis_ventas_cantidad", (long) month[0], "mis_ventas_monto", money(month[1]),
                "ventas_vendedor_30_dias_monto_usd", money(v30[2]), "mis_ventas_monto_usd", money(month[2]));

        // share of the last 30 days' sales by price type: C1, C2, C3 and the rest
        double[] byType = new double[4];
        for (JsonObject p : q.st.all("pedidos")) {
            if (!counts(p, null, 0, 30)) continue;
            String tp = s(p, "tipo_precio").toUpperCase();
            byType[tp.equals("C1") ? 0 : tp.equals("C2") ? 1 : tp.equals("C3") ? 2 : 3] += Data.totalUsd(q, p);
        }
        double all = byType[0] + byType[1] + byType[2] + byType[3];
        JsonArray tipos = new JsonArray();
        for (double t : byType) tipos.add(obj("porcentaje", all > 0 ? String.valueOf(Math.round(t * 100 / all)) : "0"));

        double pendAll = 0, pendMine = 0;
        int ordersAll = 0, ordersMine = 0, toDeliver = 0, toConfirm = 0;
        for (JsonObject p : q.st.all("pedidos")) {
            if (Data.deleted(p)) continue;
            boolean own = !mine || s(p, "vendedor").equalsIgnoreCase(me);
            double pend = i(p, "confirmado") == 1 ? Data.pendingUsd(q, p) : 0;
            if (pend > 0.005) {
                pendAll += pend;
                ordersAll++;
                if (own) {
                    pendMine += pend;
                    ordersMine++;
                }
            }
            if (own && i(p, "confirmado") == 1 && i(p, "entregado") == 0) toDeliver++;
            if (own && i(p, "confirmado") == 0) toConfirm++;
        }
        int rejAll = 0, rejMine = 0;
        double rejAllAmount = 0, rejMineAmount = 0;
        for (JsonObject ch : q.st.all("cheques")) {
            if (!s(ch, "estado").equalsIgnoreCase("Rechazado")) continue;
            rejAll++;
            rejAllAmount += d(ch, "monto");
            JsonObject c = Data.client(q, s(ch, "cliente"));
            if (c != null && s(c, "vendedor").equalsIgnoreCase(me)) {
                rejMine++;
                rejMineAmount += d(ch, "monto");
            }
        }
        JsonObject totals = Reports.commissionTotals(q, me);
        JsonArray periods = new JsonArray();
        for (JsonObject c : Reports.commissionPeriods(q, me)) periods.add(obj("a_cobrar", s(c, "periodo_saldo"), "periodo", s(c, "periodo")));

        return obj("usuario", Data.user(q.user), "dolar", money(dolar), "ventas", ventas, "ventas_tipo_precio", tipos,
                "comisiones_periodos", periods, "comisiones_totales", obj("a_cobrar", s(totals, "total_a_cobrar")),
                "cobros_pendientes", obj("total_monto_usd", money(pendAll), "total_pedidos", String.valueOf(ordersAll),
                        "vendedor_monto_usd", money(pendMine), "vendedor_pedidos", String.valueOf(ordersMine)),
                "cheques_rechazados", obj("total_cheques", String.valueOf(rejAll), "total_monto", money(rejAllAmount),
                        "vendedor_cheques", String.valueOf(rejMine), "vendedor_monto", money(rejMineAmount)),
                "entregas_pendientes", obj("vendedor", String.valueOf(toDeliver)),
                "pedidos_a_confirmar", obj("vendedor", String.valueOf(toConfirm)));
    }

    /** A sale counts when it is a live "venta" order of the seller (null = anyone) placed between from and to days ago. */
    static boolean counts(JsonObject p, String vendedor, long from, long to) {
        if (Data.deleted(p) || s(p, "tipo_pedido").equalsIgnoreCase("muestra") || s(p, "tipo_pedido").equalsIgnoreCase("devolucion")) return false;
        if (vendedor != null && !s(p, "vendedor").equalsIgnoreCase(vendedor)) return false;
        long age = Store.daysAgo(s(p, "fecha"));
        return age >= from && age <= to;
    }

    /** {count, pesos, USD} of the sales that count. */
    static double[] sales(StubServer.Req q, String vendedor, long from, long to) {
        double[] r = new double[3];
        for (JsonObject p : q.st.all("pedidos")) {
            if (!counts(p, vendedor, from, to)) continue;
            double usd = Data.totalUsd(q, p);
            r[0]++;
            r[1] += usd * Data.dollar(p);
            r[2] += usd;
        }
        return r;
    }

    static Object boxPermissions(StubServer.Req q) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : q.st.where("cajas_permisos", "usuario", q.usuario())) {
            JsonObject caja = q.st.find("cajas", "id", s(p, "caja"));
            rows.add(obj("id", i(p, "id"), "caja", i(p, "caja"), "alta", i(p, "alta"), "lectura", i(p, "lectura"),
                    "nombre", caja == null ? "" : s(caja, "nombre")));
        }
        return obj("cajas_permisos", arr(rows));
    }

    /** cajas/: the boxes the user may read, with balances computed from their movements. */
    static Object boxes(StubServer.Req q) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : q.st.all("cajas")) {
            if (q.may("cajas_admin") || readable(q, s(c, "id"))) rows.add(Data.boxView(q, c));
        }
        return obj("cajas", arr(rows), "dolar", q.st.setting("dolar"),
                "descuento_tna", q.st.setting("descuento_tna"), "descuento_tea", q.st.setting("descuento_tea"),
                "descuento_tem", q.st.setting("descuento_tem"), "descubierto_tna", q.st.setting("descubierto_tna"),
                "descubierto_tea", q.st.setting("descubierto_tea"), "descubierto_tem", q.st.setting("descubierto_tem"));
    }

    static boolean readable(StubServer.Req q, String caja) {
        for (JsonObject p : q.st.where("cajas_permisos", "usuario", q.usuario())) {
            if (s(p, "caja").equals(caja) && i(p, "lectura") == 1) return true;
        }
        return false;
    }

    /** caja_usuarios: the users that move money through the boxes the user can read. */
    static Object boxUsers(StubServer.Req q) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : q.st.all("usuarios")) {
            boolean moves = false;
            for (JsonObject p : q.st.all("cajas_permisos")) {
                if (s(p, "usuario").equalsIgnoreCase(s(u, "usuario")) && i(p, "alta") == 1
                        && (q.may("cajas_admin") || readable(q, s(p, "caja")))) moves = true;
            }
            if (moves) rows.add(Data.user(u));
        }
        return obj("usuarios", arr(rows));
    }

    /** cliente_login: a session of the client app for the client's CUIT. */
    static Object clientLogin(StubServer.Req q) {
        JsonObject c = Data.client(q, q.need("cuit", "Falta el CUIT del cliente."));
        if (c == null) throw new StubServer.Fail("Cliente inexistente.");
        String hash = q.server.newSession("cliente:" + s(c, "cuit"), q.database);
        return obj("login", obj("cuit", s(c, "cuit"), "database", q.database, "hash_id", hash));
    }
}
