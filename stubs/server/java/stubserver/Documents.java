package stubserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import static stubserver.Data.arr;
import static stubserver.Data.obj;
import static stubserver.Store.d;
import static stubserver.Store.money;
import static stubserver.Store.n;
import static stubserver.Store.s;

/**
 * Receipts, delivery notes, invoices of an order, the order/receipt documents (PDF and HTML made
 * from the record), e-mails of them, and the uploaded files (vouchers, scans, photos).
 */
final class Documents {

    private Documents() {
    }

    static void routes(StubServer srv) {
        srv.on("recibos", Documents::receipts);
        srv.on("recibo", q -> obj("recibo", receiptView(q, receiptByNumber(q))));
        srv.on("recibo_proximo", q -> obj("numero", nextReceipt(q)));
        srv.onListError("recibo_nuevo", q -> saveReceipt(q, null));
        srv.onListError("recibo_modificar", q -> saveReceipt(q, receipt(q, q.need("id", "Falta el recibo."))));
        srv.on("recibo_pdf", q -> pdfOf(q, "recibo", receipt(q, q.need("id", "Falta el recibo."))));
        srv.on("recibo_html", q -> htmlDoc(receiptLines(q, receipt(q, q.need("id", "Falta el recibo.")))));
        srv.on("recibo_sendmail", q -> mail(q, "recibo", receipt(q, q.need("id", "Falta el recibo."))));
        srv.on("remitos", Documents::deliveryNotes);
        srv.on("pedido_remitos/", Documents::deliveryNotes);
        srv.on("pedido_recibos/", Documents::orderReceipts);
        srv.on("remito_existe/", q -> obj("remito_existe", findNote(q, null) != null ? 1 : 0));
        srv.on("remito_nuevo", Documents::newNote);
        srv.on("remito_modificar", Documents::modifyNote);
        srv.on("pedido_facturas/", Documents::invoices);
        srv.on("pedido_pdf/", q -> pdfOf(q, "pedido", Orders.need(q, q.need("id", "Falta el pedido."))));
        srv.on("pedido_html", q -> htmlDoc(orderLines(q, Orders.need(q, q.need("id", "Falta el pedido.")))));
        srv.on("pedido_sendmail", q -> mail(q, "pedido", Orders.need(q, q.need("pedido_id", "Falta el pedido."))));
        srv.open("archivo", Documents::file);
    }

    // ---- uploaded and generated files ----

    /** Keeps a file sent as a multipart file or as a (base64) field; returns its path under the file host (the app puts its file host in front), or null when none was sent. */
    static String saveUpload(StubServer.Req q, String field, String name) {
        byte[] data = q.files.get(field);
        if (data == null && q.has(field)) {
            data = q.get("base64").equals("1") ? Base64.getMimeDecoder().decode(q.get(field).replaceAll("^data:[^,]*,", ""))
                    : q.get(field).getBytes(StandardCharsets.UTF_8);
        }
        if (data == null || data.length == 0) return null;
        String type = data.length > 4 && data[0] == '%' && data[1] == 'P' ? "application/pdf"
                : data.length > 2 && (data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xD8 ? "image/jpeg"
                : data.length > 4 && (data[0] & 0xff) == 0x89 && data[1] == 'P' ? "image/png" : "application/octet-stream";
        String ext = type.endsWith("pdf") ? ".pdf" : type.endsWith("jpeg") ? ".jpg" : type.endsWith("png") ? ".png" : ".bin";
        JsonObject f = q.st.add("archivos", obj("nombre", name + ext, "tipo", type, "usuario", q.usuario(), "fecha", Store.now(),
                "datos", Base64.getEncoder().encodeToString(data)));
        return "archivo/" + q.database + "/" + s(f, "id") + "/" + s(f, "nombre");
    }

    static String docUrl(StubServer.Req q, String tipo, JsonObject record) {
        return "archivo/" + q.database + "/" + tipo + "/" + s(record, "id") + ".pdf";
    }

    /** archivo/…: an uploaded file by id, or the PDF of a record (tipo = pedido, recibo, remito, factura, compra, gasto). */
    static Object file(StubServer.Req q) {
        if (q.has("tipo")) {
            String tipo = q.get("tipo");
            String table = tipo.equals("pedido") ? "pedidos" : tipo.equals("recibo") ? "recibos" : tipo.equals("remito") ? "remitos"
                    : tipo.equals("factura") ? "facturas" : tipo.equals("compra") ? "compras" : tipo.equals("gasto") ? "gastos" : "";
            JsonObject r = table.isEmpty() ? null : q.st.find(table, "id", q.get("id"));
            if (r == null) throw new StubServer.Fail("Documento inexistente.");
            return pdfOf(q, tipo, r);
        }
        JsonObject f = q.st.find("archivos", "id", q.need("id", "Falta el archivo."));
        if (f == null) throw new StubServer.Fail("Archivo inexistente.");
        return new StubServer.Doc(Base64.getDecoder().decode(s(f, "datos")), s(f, "tipo"), s(f, "nombre"));
    }

    static StubServer.Doc pdfOf(StubServer.Req q, String tipo, JsonObject r) {
        List<String> lines;
        switch (tipo) {
            case "pedido":
                lines = orderLines(q, r);
                break;
            case "recibo":
                lines = receiptLines(q, r);
                break;
            case "remito":
                lines = List.of("REMITO " + s(r, "tipo_comprobante") + " " + s(r, "punto_venta") + "-" + s(r, "numero_comprobante"),
                        "Fecha: " + s(r, "fecha"), "Cliente: " + clientName(q, s(r, "cliente")) + " (" + s(r, "cliente") + ")",
                        "Pedido: " + s(r, "pedido"), "Monto: $ " + s(r, "monto"));
                break;
            case "factura":
                lines = List.of("FACTURA " + s(r, "comprobante"), "Fecha: " + s(r, "fecha"), "Cliente: " + s(r, "razon_social") + " (" + s(r, "cuit") + ")",
                        "Pedido: " + s(r, "pedido_id"), "Total: $ " + s(r, "total"));
                break;
            default:
                lines = new ArrayList<>();
                lines.add(tipo.toUpperCase() + " " + s(r, "id"));
                for (String k : r.keySet()) if (!k.equals("datos")) lines.add(k + ": " + s(r, k));
        }
        return new StubServer.Doc(pdf(lines), "application/pdf", tipo + "_" + s(r, "id") + ".pdf");
    }

    static StubServer.Doc htmlDoc(List<String> lines) {
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(lines.get(0))).append("</title></head><body><h2>").append(esc(lines.get(0))).append("</h2>");
        for (String l : lines.subList(1, lines.size())) h.append(l.isEmpty() ? "<hr>" : "<p>" + esc(l) + "</p>");
        return new StubServer.Doc(h.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8", "documento.html");
    }

    static String esc(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String clientName(StubServer.Req q, String cuit) {
        JsonObject c = Data.client(q, cuit);
        return c == null ? cuit : s(c, "nombre");
    }

    static List<String> orderLines(StubServer.Req q, JsonObject p) {
        JsonObject v = Data.orderView(q, p);
        List<String> lines = new ArrayList<>();
        lines.add("PEDIDO " + s(p, "id") + " - " + q.st.setting("empresa"));
        lines.add("Fecha: " + s(p, "fecha") + "   Vendedor: " + s(v, "vendedor_nombre"));
        lines.add("Cliente: " + s(v, "cliente") + " (" + s(p, "cuit") + ")");
        lines.add("Precio: " + s(p, "tipo_precio") + "   Venta: " + s(p, "tipo_venta") + "   Pago: " + s(p, "forma_pago") + "   Entrega: " + s(p, "forma_entrega"));
        lines.add("");
        for (JsonObject l : Data.lines(q, p)) {
            JsonObject prod = Data.product(q, s(l, "codigo_unico"));
            lines.add(s(l, "cantidad") + " x " + s(l, "codigo_unico") + " " + (prod == null ? "" : s(prod, "descripcion"))
                    + "  USD " + s(l, "precio") + " = USD " + money(d(l, "cantidad") * d(l, "precio")));
        }
        lines.add("");
        lines.add("Neto USD " + s(v, "precio_neto_usd") + "   IVA USD " + s(v, "precio_iva_usd") + "   Total USD " + s(v, "precio_total_usd"));
        lines.add("Total $ " + s(v, "total") + " (dólar " + s(p, "cotizacion_dolar") + ")");
        lines.add("Pagado USD " + s(v, "pagos_registrados_usd") + "   Pendiente USD " + s(v, "pagos_pendientes_usd"));
        if (!s(p, "comentarios").isEmpty()) lines.add("Comentarios: " + s(p, "comentarios"));
        return lines;
    }

    static List<String> receiptLines(StubServer.Req q, JsonObject r) {
        List<String> lines = new ArrayList<>();
        lines.add("RECIBO " + s(r, "numero") + " - " + q.st.setting("empresa"));
        lines.add("Fecha: " + s(r, "fecha") + "   Lugar: " + s(r, "lugar"));
        lines.add("Recibimos de " + s(r, "cliente_nombre") + " (" + s(r, "cliente_cuit") + ")");
        lines.add("Representante: " + s(r, "representante_nombre") + "  DNI " + s(r, "representante_dni"));
        lines.add("");
        lines.add("Efectivo: $ " + s(r, "efectivo"));
        lines.add("Dólares: USD " + s(r, "dolares"));
        lines.add("Cheques: $ " + s(r, "cheques_monto") + (s(r, "cheques_listado").isEmpty() ? "" : " (" + s(r, "cheques_listado") + ")"));
        lines.add("Total: $ " + s(r, "total"));
        if (!s(r, "pedido_id").isEmpty()) lines.add("Pedido: " + s(r, "pedido_id"));
        return lines;
    }

    /** A minimal valid PDF (Helvetica, A4) with the lines of text, 48 per page. */
    static byte[] pdf(List<String> lines) {
        Charset latin = Charset.forName("windows-1252");
        int perPage = 48, pages = Math.max(1, (lines.size() + perPage - 1) / perPage);
        List<byte[]> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages; p++) kids.append(4 + p * 2).append(" 0 R ");
        objects.add("<< /Type /Catalog /Pages 2 0 R >>".getBytes(latin));
        objects.add(("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>").getBytes(latin));
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>".getBytes(latin));
        for (int p = 0; p < pages; p++) {
            StringBuilder text = new StringBuilder("BT /F1 11 Tf 50 790 Td 15 TL\n");
            for (int k = p * perPage; k < Math.min(lines.size(), (p + 1) * perPage); k++) {
                text.append('(').append(lines.get(k).replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
            }
            byte[] content = text.append("ET").toString().getBytes(latin);
            objects.add(("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + p * 2) + " 0 R >>").getBytes(latin));
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.writeBytes(("<< /Length " + content.length + " >>\nstream\n").getBytes(latin));
            stream.writeBytes(content);
            stream.writeBytes("\nendstream".getBytes(latin));
            objects.add(stream.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n".getBytes(StandardCharsets.ISO_8859_1));
        List<Integer> offsets = new ArrayList<>();
        for (int k = 0; k < objects.size(); k++) {
            offsets.add(out.size());
            out.writeBytes(((k + 1) + " 0 obj\n").getBytes(latin));
            out.writeBytes(objects.get(k));
            out.writeBytes("\nendobj\n".getBytes(latin));
        }
        int xref = out.size();
        StringBuilder x = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int off : offsets) x.append(String.format("%010d 00000 n \n", off));
        x.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        out.writeBytes(x.toString().getBytes(latin));
        return out.toByteArray();
    }

    static StubServer.Doc priceListPdf(StubServer.Req q, List<JsonObject> products) {
        List<String> lines = new ArrayList<>();
        lines.add("LISTA DE PRECIOS " + q.get("listado").toUpperCase() + " - " + q.st.setting("empresa") + " - " + Store.today());
        for (JsonObject p : products) {
            lines.add(s(p, "codigo_unico") + "  " + s(p, "descripcion") + "  mayorista USD " + s(p, "precio_mayorista") + "  minorista USD " + s(p, "precio_minorista"));
        }
        return new StubServer.Doc(pdf(lines), "application/pdf", "precios.pdf");
    }

    static StubServer.Doc rejectedChequePdf(StubServer.Req q, JsonObject ch) {
        JsonObject v = Data.chequeView(q, ch);
        List<String> lines = new ArrayList<>(List.of("CHEQUE RECHAZADO " + s(ch, "serie"), "Banco: " + s(ch, "banco") + " - " + s(ch, "sucursal"),
                "Librador: " + s(ch, "cuit"), "Cliente: " + s(v, "cliente_nombre") + " (" + s(ch, "cliente") + ")",
                "Monto: $ " + s(ch, "monto") + "   Gastos: $ " + s(ch, "rech_gastos") + "   Intereses: $ " + s(ch, "rech_intereses"),
                "Total a reponer: $ " + money(d(ch, "monto") + d(ch, "rech_gastos") + d(ch, "rech_intereses")),
                "Fecha de cobro: " + s(ch, "fecha_cobro"), "Motivo: " + s(ch, "descripcion_uso"), ""));
        for (JsonObject n : Data.notesOf(q, "cheques", s(ch, "id"))) lines.add(s(n, "fecha") + " " + s(n, "usuario") + ": " + s(n, "nota"));
        return new StubServer.Doc(pdf(lines), "application/pdf", "cheque_rechazado_" + s(ch, "id") + ".pdf");
    }

    /** pedido_sendmail / recibo_sendmail: queues the document for the addresses given (kept in the "emails" outbox). */
    static Object mail(StubServer.Req q, String tipo, JsonObject record) {
        String emails = q.get("emails");
        if (emails.isEmpty()) return obj("sendmail", "0", "mensaje", "Debe indicar al menos un destinatario.");
        for (String e : emails.split("[,;\\s]+")) {
            if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return obj("sendmail", "0", "mensaje", "Dirección inválida: " + e);
        }
        q.st.add("emails", obj("tipo", tipo, "documento", s(record, "id"), "para", emails, "usuario", q.usuario(), "fecha", Store.now()));
        return obj("sendmail", "OK", "mensaje", "Se envió el " + tipo + " " + s(record, tipo.equals("recibo") ? "numero" : "id") + " a " + emails + ".");
    }

    // ---- receipts ----

    static JsonObject receipt(StubServer.Req q, String id) {
        JsonObject r = q.st.find("recibos", "id", id);
        if (r == null) throw new StubServer.Fail("El recibo " + id + " no existe.");
        return r;
    }

    static JsonObject receiptByNumber(StubServer.Req q) {
        String num = q.need("numero", "Falta el número de recibo.");
        for (JsonObject r : q.st.all("recibos")) if (n(s(r, "numero")) == n(num) && n(num) > 0) return r;
        throw new StubServer.Fail("El recibo " + num + " no existe.");
    }

    static JsonObject receiptView(StubServer.Req q, JsonObject r) {
        JsonObject v = r.deepCopy();
        JsonObject c = Data.client(q, s(r, "cliente_cuit"));
        v.addProperty("anio", s(r, "fecha").length() >= 4 ? s(r, "fecha").substring(0, 4) : s(r, "anio"));
        v.addProperty("cliente", c == null ? s(r, "cliente_nombre") : s(c, "nombre"));
        v.addProperty("vendedor", c == null ? "" : s(c, "vendedor"));
        v.addProperty("vendedor_nombre", c == null ? "" : Data.userName(q, s(c, "vendedor")));
        v.addProperty("usuario_nombre", Data.userName(q, s(r, "usuario")));
        v.addProperty("comprobante", "RC " + s(r, "numero"));
        v.addProperty("pedido", s(r, "pedido_id"));
        v.addProperty("pdf", docUrl(q, "recibo", r));
        return v;
    }

    static Object receipts(StubServer.Req q) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : q.st.all("recibos")) {
            JsonObject c = Data.client(q, s(r, "cliente_cuit"));
            if (q.seller() && (c == null || !s(c, "vendedor").equalsIgnoreCase(q.usuario())) && !s(r, "usuario").equalsIgnoreCase(q.usuario())) continue;
            if (q.has("cuit") && !s(r, "cliente_cuit").equals(q.get("cuit").replace("-", ""))) continue;
            if (q.has("fecha") && !s(r, "fecha").startsWith(q.get("fecha"))) continue;
            if (q.has("numero") && n(s(r, "numero")) != n(q.get("numero"))) continue;
            if (q.has("monto") && Math.abs(d(r, "total") - n(q.get("monto"))) > 0.005) continue;
            if (!Data.inRange(s(r, "total"), q.get("monto_desde"), q.get("monto_hasta"))) continue;
            if (q.has("dolares") && Math.abs(d(r, "dolares") - n(q.get("dolares"))) > 0.005) continue;
            if (!Data.inRange(s(r, "dolares"), q.get("dolares_desde"), q.get("dolares_hasta"))) continue;
            if (q.has("usuario_alta") && !q.get("usuario_alta").equalsIgnoreCase("Todos") && !s(r, "usuario").equalsIgnoreCase(q.get("usuario_alta"))) continue;
            rows.add(receiptView(q, r));
        }
        rows.sort(Comparator.comparing((JsonObject v) -> s(v, "numero")).reversed());
        return obj("recibos", arr(rows));
    }

    static String nextReceipt(StubServer.Req q) {
        long max = (long) n(q.st.setting("recibo_numero_proximo")) - 1;
        for (JsonObject r : q.st.all("recibos")) max = Math.max(max, (long) n(s(r, "numero")));
        return String.format("%05d", max + 1);
    }

    /** recibo_nuevo / recibo_modificar: the receipt's amounts must add up to its total. */
    static Object saveReceipt(StubServer.Req q, JsonObject r) {
        // an edit that does not name the client again keeps the receipt's client
        JsonObject c = Clients.need(q, r != null && !q.has("cliente_cuit") ? s(r, "cliente_cuit") : q.need("cliente_cuit", "Falta el cliente."));
        q.need("representante_nombre", "Falta el representante.");
        q.need("representante_dni", "Falta el DNI del representante.");
        double efectivo = n(q.get("efectivo")), dolares = n(q.get("dolares")), cheques = n(q.get("cheques_monto"));
        if (efectivo <= 0 && dolares <= 0 && cheques <= 0) throw new StubServer.Fail("Ingrese algún importe.");
        if (cheques > 0 && !q.has("cheques_listado")) throw new StubServer.Fail("Falta el detalle de los cheques.");
        if (q.has("pedido_id")) {
            JsonObject p = Orders.need(q, q.get("pedido_id"));
            if (!s(p, "cuit").equals(s(c, "cuit"))) throw new StubServer.Fail("El pedido " + s(p, "id") + " no es del cliente.");
        }
        double total = q.has("total") ? n(q.get("total")) : efectivo + cheques;
        boolean isNew = r == null;
        if (isNew) r = obj("numero", nextReceipt(q), "usuario", q.usuario());
        r.addProperty("fecha", q.has("fecha") ? q.get("fecha") : Store.today());
        r.addProperty("cliente_cuit", s(c, "cuit"));
        r.addProperty("cliente_nombre", q.has("cliente_nombre") ? q.get("cliente_nombre") : s(c, "nombre"));
        Data.copyFields(q, r, "lugar", "representante_nombre", "representante_dni", "cheques_listado", "pedido_id");
        r.addProperty("efectivo", money(efectivo));
        r.addProperty("dolares", money(dolares));
        r.addProperty("cheques_monto", money(cheques));
        r.addProperty("total", money(total));
        if (isNew) {
            q.st.add("recibos", r);
            return obj("recibo_registrado", 1, "recibo_descripcion", "Recibo " + s(r, "numero") + " registrado.", "recibo", receiptView(q, r));
        }
        return obj("recibo_modificado", 1, "recibo_descripcion", "Recibo " + s(r, "numero") + " modificado.", "recibo", receiptView(q, r));
    }

    static Object orderReceipts(StubServer.Req q) {
        JsonObject p = Orders.need(q, q.need("pedido_id", "Falta el pedido."));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : q.st.where("recibos", "pedido_id", s(p, "id"))) rows.add(receiptView(q, r));
        return obj("recibos", arr(rows));
    }

    // ---- delivery notes ----

    static JsonObject noteView(StubServer.Req q, JsonObject r) {
        JsonObject v = r.deepCopy();
        JsonObject c = Data.client(q, s(r, "cliente"));
        v.addProperty("remito_id", s(r, "id"));
        v.addProperty("comprobante", s(r, "punto_venta") + "-" + s(r, "tipo_comprobante") + "-" + s(r, "numero_comprobante"));
        v.addProperty("cuit", s(r, "cliente"));
        v.addProperty("razon_social", c == null ? "" : s(c, "razon_social"));
        if (!v.has("pdf") || s(v, "pdf").isEmpty()) v.addProperty("pdf", docUrl(q, "remito", r));
        return v;
    }

    /** remitos (all, or filtered) and pedido_remitos/ (those of an order). */
    static Object deliveryNotes(StubServer.Req q) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : q.st.all("remitos")) {
            if (s(r, "anulado").equals("1")) continue;
            if (q.has("pedido_id") && !s(r, "pedido").equals(q.get("pedido_id"))) continue;
            if (q.has("cliente") && !s(r, "cliente").equals(q.get("cliente").replace("-", "")) && !Store.like(clientName(q, s(r, "cliente")), q.get("cliente"))) continue;
            if (q.has("fecha") && !s(r, "fecha").startsWith(q.get("fecha"))) continue;
            if (q.has("numero") && !s(r, "numero_comprobante").contains(q.get("numero")) && !s(r, "pedido").equals(q.get("numero"))) continue;
            if (q.has("numero_comprobante") && !s(r, "numero_comprobante").contains(q.get("numero_comprobante"))) continue;
            if (!Data.inRange(s(r, "monto"), q.get("monto_desde"), q.get("monto_hasta"))) continue;
            if (q.has("usuario_alta") && !q.get("usuario_alta").equalsIgnoreCase("Todos") && !s(r, "usuario").equalsIgnoreCase(q.get("usuario_alta"))) continue;
            rows.add(noteView(q, r));
        }
        rows.sort(Comparator.comparing((JsonObject v) -> s(v, "fecha")).reversed());
        return obj("remitos", arr(rows));
    }

    static JsonObject findNote(StubServer.Req q, JsonObject except) {
        for (JsonObject r : q.st.all("remitos")) {
            if (r != except && n(s(r, "punto_venta")) == n(q.get("punto_venta")) && n(s(r, "numero_comprobante")) == n(q.get("numero_comprobante"))
                    && s(r, "tipo_comprobante").equalsIgnoreCase(q.get("tipo_comprobante"))) return r;
        }
        return null;
    }

    static void checkNote(StubServer.Req q) {
        if (!q.get("punto_venta").matches("\\d{5}")) throw new StubServer.Fail("El punto de venta debe tener 5 dígitos.");
        if (!q.get("numero_comprobante").matches("\\d{8}")) throw new StubServer.Fail("El número de comprobante debe tener 8 dígitos.");
        q.need("fecha", "Falta la fecha.");
    }

    /** remito_nuevo (multipart): a delivery note of an order with its scan; marks the order delivered and takes the stock out. */
    static Object newNote(StubServer.Req q) {
        JsonObject p = Orders.need(q, q.need("pedido", "Falta el pedido."));
        checkNote(q);
        if (findNote(q, null) != null) throw new StubServer.Fail("El remito ya fue registrado.");
        JsonObject r = q.st.add("remitos", obj("fecha", q.get("fecha"), "tipo_comprobante", q.get("tipo_comprobante"),
                "punto_venta", q.get("punto_venta"), "numero_comprobante", q.get("numero_comprobante"), "usuario", q.usuario(),
                "fecha_alta", Store.now(), "anulado", "0", "pedido", s(p, "id"), "cliente", s(p, "cuit"),
                "monto", q.has("monto") ? money(n(q.get("monto"))) : s(Data.orderView(q, p), "total")));
        String url = saveUpload(q, "remito_pdf", "remito_" + s(r, "id"));
        if (url != null) r.addProperty("pdf", url);
        if (Store.i(p, "entregado") == 0) {
            for (JsonObject l : Data.lines(q, p)) {
                JsonObject prod = Data.product(q, s(l, "codigo_unico"));
                if (prod == null) continue;
                prod.addProperty("stock", d(prod, "stock") - d(l, "cantidad"));
                q.st.add("stock_movimientos", obj("codigo_unico", s(prod, "codigo_unico"), "fecha", Store.now(), "tipo_movimiento", "Entrega",
                        "cantidad", Data.fmtQty(-d(l, "cantidad")), "descripcion", "Entrega pedido " + s(p, "id"), "usuario", q.usuario(),
                        "pedido_id", s(p, "id"), "cliente", s(p, "cuit")));
            }
            p.addProperty("entregado", 1);
            p.addProperty("armado", 1);
            p.addProperty("impreso", 1);
            p.addProperty("fecha_entregado", Store.now());
        }
        return obj("remito", noteView(q, r), "remito_descripcion", "Remito " + s(r, "punto_venta") + "-" + s(r, "numero_comprobante") + " registrado.");
    }

    static Object modifyNote(StubServer.Req q) {
        JsonObject r = q.st.find("remitos", "id", q.need("remito_id", "Falta el remito."));
        if (r == null) throw new StubServer.Fail("El remito no existe.");
        if (q.has("numero_comprobante")) {
            checkNote(q);
            if (findNote(q, r) != null) throw new StubServer.Fail("Ya existe otro remito con ese número.");
        }
        Data.copyFields(q, r, "fecha", "tipo_comprobante", "punto_venta", "numero_comprobante");
        if (q.has("monto")) r.addProperty("monto", money(n(q.get("monto"))));
        String url = saveUpload(q, "remito_pdf", "remito_" + s(r, "id"));
        if (url != null) r.addProperty("pdf", url);
        return obj("remito_modificado", "1", "remito_descripcion", "Remito " + s(r, "punto_venta") + "-" + s(r, "numero_comprobante") + " modificado.",
                "remito", noteView(q, r));
    }

    static Object invoices(StubServer.Req q) {
        JsonObject p = Orders.need(q, q.need("pedido_id", "Falta el pedido."));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : q.st.where("facturas", "pedido_id", s(p, "id"))) {
            JsonObject v = f.deepCopy();
            v.addProperty("pdf", docUrl(q, "factura", f));
            rows.add(v);
        }
        return obj("facturas", arr(rows));
    }
}
