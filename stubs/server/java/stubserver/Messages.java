/*
 * Registers handlers that serve notifications and user-to-user messages from the store's in-memory
 * rows. The listing handlers filter rows by the "leido" request parameter through readFilter and
 * sort them newest first by fecha_alta; notifications are paged, messages are not. The
 * read-marking handlers set leido to "1" on the stored row itself, so later listings see the
 * change. send resolves "para" to one active user or to a whole group, and adds one message and
 * one notification for each recipient. When the group holds other users, the sender is skipped,
 * and the reply shows the first message created.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.Data.arr;
import static stubserver.Data.obj;
import static stubserver.Store.i;
import static stubserver.Store.n;
import static stubserver.Store.s;

/** Notifications (from the system) and messages between users. */
final class Messages {

    private Messages() {
    }

    static void routes(StubServer srv) {
        srv.on("notificaciones/", Messages::notifications);
        srv.on("notificacion_leida/", Messages::readNotification);
        srv.on("notificaciones_todo_leido", Messages::readAll);
        srv.on("notificaciones_eliminar_viejas", Messages::deleteOld);
        srv.on("mensajes/", q -> messages(q, true, true));
        srv.on("mensajes_recibidos/", q -> messages(q, true, false));
        srv.on("mensajes_enviados/", q -> messages(q, false, true));
        srv.on("mensaje_leido/", Messages::readMessage);
        srv.on("mensaje_enviar", Messages::send);
    }

    /** "no"/"0" = unread only, "si"/"1" = read only, anything else = all. */
    static boolean readFilter(StubServer.Req q, JsonObject m) {
        String leido = q.get("leido").toLowerCase();
        if (leido.equals("no") || leido.equals("0")) return !s(m, "leido").equals("1");
        if (leido.equals("si") || leido.equals("sí") || leido.equals("1")) return s(m, "leido").equals("1");
        return true;
    }

    static List<JsonObject> mine(StubServer.Req q) {
        return q.st.where("notificaciones", "usuario", q.usuario());
    }

    static Object notifications(StubServer.Req q) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject nt : mine(q)) if (readFilter(q, nt)) rows.add(Data.without(nt, "usuario"));
        rows.sort(Comparator.comparing((JsonObject v) -> s(v, "fecha_alta")).reversed());
        return obj("notificaciones", arr(Data.page(q, rows)));
    }

    static Object readNotification(StubServer.Req q) {
        JsonObject nt = q.st.find("notificaciones", "id", q.need("id", "Falta la notificación."));
        if (nt == null || !s(nt, "usuario").equalsIgnoreCase(q.usuario())) throw new StubServer.Fail("Notificación inexistente.");
        nt.addProperty("leido", "1");
        return obj("notificacion_leida", "1", "notificacion_id", s(nt, "id"));
    }

    static Object readAll(StubServer.Req q) {
        int count = 0;
        for (JsonObject nt : mine(q)) {
            if (!s(nt, "leido").equals("1")) {
                nt.addProperty("leido", "1");
                count++;
            }
        }
        return obj("notificaciones_leidas", String.valueOf(count), "notificacion_descripcion",
                count == 0 ? "No había notificaciones sin leer." : count + " notificaciones marcadas como leídas.");
    }

    /** notificaciones_eliminar_viejas: deletes the read notifications older than the configured days. */
    static Object deleteOld(StubServer.Req q) {
        long days = (long) n(q.st.setting("notificaciones_viejas_dias"));
        int deleted = 0;
        for (JsonObject nt : mine(q)) {
            if (s(nt, "leido").equals("1") && Store.daysAgo(s(nt, "fecha_alta")) > days) {
                q.st.remove("notificaciones", nt);
                deleted++;
            }
        }
        int read = 0, unread = 0;
        for (JsonObject nt : mine(q)) if (s(nt, "leido").equals("1")) read++; else unread++;
        return obj("notificaciones_eliminadas", String.valueOf(deleted), "notificaciones_leidas", String.valueOf(read),
                "notificaciones_no_leidas", String.valueOf(unread), "notificacion_descripcion",
                deleted == 0 ? "No se eliminaron notificaciones" : "Se eliminaron " + deleted + " notificaciones.");
    }

    static Object messages(StubServer.Req q, boolean received, boolean sent) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : q.st.all("mensajes")) {
            boolean in = s(m, "para").equalsIgnoreCase(q.usuario()), out = s(m, "de").equalsIgnoreCase(q.usuario());
            if (!(received && in || sent && out) || !readFilter(q, m)) continue;
            JsonObject v = obj("id", s(m, "id"), "de", Data.userName(q, s(m, "de")) + (out ? " → " + Data.userName(q, s(m, "para")) : ""),
                    "titulo", s(m, "titulo"), "texto", s(m, "texto"), "fecha_alta", s(m, "fecha_alta"), "leido", out && !in ? "1" : s(m, "leido"));
            rows.add(v);
        }
        rows.sort(Comparator.comparing((JsonObject v) -> s(v, "fecha_alta")).reversed());
        return obj("mensajes", arr(rows));
    }

    static Object readMessage(StubServer.Req q) {
        JsonObject m = q.st.find("mensajes", "id", q.need("id", "Falta el mensaje."));
        if (m == null) throw new StubServer.Fail("Mensaje inexistente.");
        if (s(m, "para").equalsIgnoreCase(q.usuario())) m.addProperty("leido", "1");
        return obj("mensaje_leido", "1");
    }

    /** Users of a group (administracion, deposito, vendedores) or the named user. */
    static List<JsonObject> recipients(StubServer.Req q, String para) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : q.st.all("usuarios")) {
            if (i(u, "activo") != 1) continue;
            boolean hit;
            switch (para.toLowerCase()) {
                case "administracion":
                    hit = i(u, "admin") == 1 || i(u, "contable") == 1;
                    break;
                case "deposito":
                    hit = i(u, "deposito") == 1;
                    break;
                case "vendedores":
                    hit = i(u, "vendedor") == 1;
                    break;
                default:
                    hit = s(u, "usuario").equalsIgnoreCase(para);
            }
            if (hit) out.add(u);
        }
        return out;
    }

    /** mensaje_enviar: to a user or to every member of a group; each recipient also gets a notification. */
    static Object send(StubServer.Req q) {
        List<JsonObject> to = recipients(q, q.need("para", "Falta el destinatario."));
        if (to.isEmpty()) throw new StubServer.Fail("Destinatario inexistente: " + q.get("para"));
        JsonObject first = null;
        for (JsonObject u : to) {
            if (s(u, "usuario").equalsIgnoreCase(q.usuario()) && to.size() > 1) continue;
            JsonObject m = q.st.add("mensajes", obj("de", q.usuario(), "para", s(u, "usuario"), "titulo", q.get("titulo"),
                    "texto", q.get("texto"), "fecha_alta", Store.now(), "leido", "0"));
            q.st.add("notificaciones", obj("usuario", s(u, "usuario"), "de", s(q.user, "nombre"), "titulo", "Nuevo mensaje: " + q.get("titulo"),
                    "texto", q.get("texto"), "fecha_alta", Store.now(), "leido", "0"));
            if (first == null) first = m;
        }
        JsonObject v = obj("id", s(first, "id"), "de", s(q.user, "nombre"), "titulo", s(first, "titulo"), "texto", s(first, "texto"),
                "fecha_alta", s(first, "fecha_alta"), "leido", "0");
        return obj("mensaje", v, "detalle", "Mensaje enviado a " + (to.size() == 1 ? s(to.get(0), "nombre") : to.size() + " usuarios") + ".");
    }
}
