package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The in-memory data of one database (LIVE or DEV) of the stub back end: every collection of the
 * seed file as a list of JsonObject records, plus the "settings" and "config" blocks. Records keep
 * the JSON keys of the app's entity classes, so lists are answered from them directly.
 */
final class Store {

    private static final Pattern RELATIVE_DAY = Pattern.compile("today-(-?\\d+)(.*)");
    private static final Pattern RELATIVE_MONTH = Pattern.compile("month-(-?\\d+)(-\\d\\d.*)?");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    final JsonObject settings;
    final JsonObject config;
    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();

    /** Copies the seed, turning "today-N [time]" into a date N days back, "month-N" into a yyyy-MM period and "month-N-dd [time]" into that day of it. */
    Store(JsonObject seed) {
        JsonObject copy = resolve(seed.deepCopy()).getAsJsonObject();
        settings = copy.getAsJsonObject("settings");
        config = copy.getAsJsonObject("config");
        for (Map.Entry<String, JsonElement> e : copy.entrySet()) {
            if (e.getValue().isJsonArray() && !e.getKey().equals("settings") && !e.getKey().equals("config")) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement r : e.getValue().getAsJsonArray()) rows.add(r.getAsJsonObject());
                tables.put(e.getKey(), rows);
            }
        }
    }

    private static JsonElement resolve(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) f.setValue(resolve(f.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, resolve(a.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher d = RELATIVE_DAY.matcher(e.getAsString());
            if (d.matches()) return new JsonPrimitive(LocalDate.now().minusDays(Long.parseLong(d.group(1))).format(DAY) + d.group(2));
            Matcher m = RELATIVE_MONTH.matcher(e.getAsString());
            if (m.matches()) return new JsonPrimitive(YearMonth.now().minusMonths(Long.parseLong(m.group(1))) + (m.group(2) == null ? "" : m.group(2)));
        }
        return e;
    }

    // ---- generic record helpers ----

    List<JsonObject> all(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    List<JsonObject> where(String table, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all(table)) if (s(o, key).equalsIgnoreCase(value)) out.add(o);
        return out;
    }

    JsonObject find(String table, String key, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JsonObject o : all(table)) if (s(o, key).equalsIgnoreCase(value.trim())) return o;
        return null;
    }

    /** Adds the record; gives it the next "id" (number or text, as the table's ids are) when it has none. */
    JsonObject add(String table, JsonObject o) {
        List<JsonObject> rows = all(table);
        if (!o.has("id")) {
            long id = nextId(table);
            boolean text = !rows.isEmpty() && rows.get(0).has("id") && rows.get(0).get("id").getAsJsonPrimitive().isString();
            if (text) o.addProperty("id", String.valueOf(id)); else o.addProperty("id", id);
        }
        rows.add(o);
        return o;
    }

    long nextId(String table) {
        long max = 0;
        for (JsonObject o : all(table)) max = Math.max(max, (long) n(s(o, "id")));
        return max + 1;
    }

    boolean remove(String table, JsonObject o) {
        return all(table).remove(o);
    }

    String setting(String key) {
        return s(settings, key);
    }

    // ---- value helpers ----

    static String s(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return "";
        JsonElement e = o.get(key);
        if (!e.isJsonPrimitive()) return e.toString();
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isNumber()) {
            double d = p.getAsDouble();
            return d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : p.getAsString();
        }
        return p.getAsString();
    }

    static int i(JsonObject o, String key) {
        return (int) n(s(o, key));
    }

    static double d(JsonObject o, String key) {
        return n(s(o, key));
    }

    /** Reads an amount written either as 1234.50 or as 1.234,50; anything else is 0. */
    static double n(String v) {
        if (v == null) return 0;
        String t = v.trim().replace("$", "").replace("USD", "").replace(" ", "");
        if (t.isEmpty()) return 0;
        if (t.contains(",")) t = t.replace(".", "").replace(",", ".");
        try {
            return Double.parseDouble(t);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", Math.round(v * 100) / 100.0);
    }

    static String today() {
        return LocalDate.now().format(DAY);
    }

    static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    /** The day of a "yyyy-MM-dd[ HH:mm:ss]" text, or null when it is not one. */
    static LocalDate day(String v) {
        try {
            return v == null || v.length() < 10 ? null : LocalDate.parse(v.substring(0, 10), DAY);
        } catch (Exception e) {
            return null;
        }
    }

    static long daysAgo(String v) {
        LocalDate d = day(v);
        return d == null ? Long.MAX_VALUE : LocalDate.now().toEpochDay() - d.toEpochDay();
    }

    /** True when the text contains the searched words, ignoring case and accents. */
    static boolean like(String text, String search) {
        return fold(text).contains(fold(search));
    }

    static String fold(String v) {
        return java.text.Normalizer.normalize(v == null ? "" : v, java.text.Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }
}
