package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * The backend's one store: generic record tables keyed by kind ("stories", "comments", ...), each
 * record a JsonObject with a numeric-text "id", plus the one query function that applies the app's
 * filter strings, orders, limits and offsets. All methods lock the store, so handlers may call it
 * from the server's threads.
 */
public class Store {

    /** Filters a query further in code, after the JSON filter. */
    public interface Match {
        boolean test(JsonObject row);
    }

    /** One page of a query, with the count of every matching row. */
    public static class Page {
        public final List<JsonObject> rows;
        public final int count;

        Page(List<JsonObject> rows, int count) {
            this.rows = rows;
            this.count = count;
        }

        public JsonArray rowsArray() {
            JsonArray array = new JsonArray();
            for (JsonObject row : rows) {
                array.add(row);
            }
            return array;
        }
    }

    private final Map<String, LinkedHashMap<String, JsonObject>> tables = new HashMap<>();
    private final Map<String, Long> sequences = new HashMap<>();

    public static double now() {
        return System.currentTimeMillis() / 1000.0;
    }

    /** A number as stored: plain decimal text (no exponent), at most millisecond precision. */
    public static JsonPrimitive num(double value) {
        java.math.BigDecimal decimal = new java.math.BigDecimal(value)
                .setScale(3, java.math.RoundingMode.HALF_UP).stripTrailingZeros();
        if (decimal.scale() < 0) {
            decimal = decimal.setScale(0);
        }
        return new JsonPrimitive(decimal);
    }

    /** The current time in Unix seconds, as stored. */
    public static JsonPrimitive stamp() {
        return num(now());
    }

    private LinkedHashMap<String, JsonObject> table(String kind) {
        LinkedHashMap<String, JsonObject> table = tables.get(kind);
        if (table == null) {
            table = new LinkedHashMap<>();
            tables.put(kind, table);
        }
        return table;
    }

    /** Next value of a named counter, starting at 1. */
    public synchronized long next(String sequence) {
        Long value = sequences.get(sequence);
        long next = value == null ? 1 : value + 1;
        sequences.put(sequence, next);
        return next;
    }

    /**
     * Stores a new record of the kind. A record without an id gets the kind's next one; every new
     * record gets created_at, modified_at and is_deleted unless it carries them.
     */
    public synchronized JsonObject insert(String kind, JsonObject record) {
        if (!record.has("id") || record.get("id").isJsonNull()) {
            record.addProperty("id", String.valueOf(next(kind)));
        } else {
            String id = record.get("id").getAsString();
            if (id.matches("\\d+")) {
                Long value = sequences.get(kind);
                if (value == null || value < Long.parseLong(id)) {
                    sequences.put(kind, Long.parseLong(id));
                }
            }
        }
        JsonPrimitive now = stamp();
        if (!record.has("created_at")) {
            record.add("created_at", now);
        }
        if (!record.has("modified_at")) {
            record.add("modified_at", now);
        }
        if (!record.has("is_deleted")) {
            record.addProperty("is_deleted", false);
        }
        table(kind).put(record.get("id").getAsString(), record);
        return record;
    }

    public synchronized JsonObject get(String kind, String id) {
        return id == null ? null : table(kind).get(id);
    }

    /** Copies the given members onto the stored record and stamps modified_at. */
    public synchronized JsonObject update(String kind, String id, JsonObject changes) {
        JsonObject record = get(kind, id);
        if (record != null) {
            for (Entry<String, JsonElement> entry : changes.entrySet()) {
                if (!entry.getKey().equals("id")) {
                    record.add(entry.getKey(), entry.getValue());
                }
            }
            record.add("modified_at", stamp());
        }
        return record;
    }

    /** Every record of the kind, in insertion order (a copy of the list, not of the records). */
    public synchronized List<JsonObject> all(String kind) {
        return new ArrayList<>(table(kind).values());
    }

    /** Records of the kind whose member equals the value (compared as text). */
    public synchronized List<JsonObject> where(String kind, String key, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : table(kind).values()) {
            if (value != null && value.equals(text(row, key))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * The generic search: rows of the kind that pass the code-side match and the JSON filter,
     * ordered by the JSON order array (["+position"], ["-created_at"]), then cut by offset and
     * limit. count is the number of matching rows before the cut.
     */
    public synchronized Page query(String kind, Match match, String filter, String order, Integer limit,
                                   Integer offset) {
        JsonObject filterObject = parseObject(filter);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : table(kind).values()) {
            if ((match == null || match.test(row)) && matches(row, filterObject)) {
                rows.add(row);
            }
        }
        sort(rows, order);
        int count = rows.size();
        int from = offset == null ? 0 : Math.max(0, Math.min(offset, count));
        int to = limit == null ? count : Math.min(count, from + Math.max(0, limit));
        return new Page(new ArrayList<>(rows.subList(from, to)), count);
    }

    // ---- filters ----

    /** True when the row passes every member of the filter object. */
    public static boolean matches(JsonObject row, JsonObject filter) {
        if (filter == null) {
            return true;
        }
        for (Entry<String, JsonElement> entry : filter.entrySet()) {
            if (!matchesValue(row.get(entry.getKey()), entry.getKey(), entry.getValue())) {
                return false;
            }
        }
        return true;
    }

    /** Members whose plain text filter matches by "contains" rather than by equality. */
    private static final List<String> TEXT_SEARCH = java.util.Arrays.asList("title", "name", "content", "description");

    private static boolean matchesValue(JsonElement stored, String key, JsonElement wanted) {
        if (wanted == null || wanted.isJsonNull()) {
            // A null filter value (a search with no text) puts no constraint on the member.
            return true;
        }
        if (!wanted.isJsonPrimitive()) {
            return false;
        }
        JsonPrimitive primitive = wanted.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return asBoolean(stored) == primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            return compare(stored, primitive.getAsString()) == 0;
        }
        String text = primitive.getAsString().trim();
        if (text.contains("|")) {
            for (String alternative : text.split("\\|")) {
                if (equalsText(stored, unquote(alternative.trim()))) {
                    return true;
                }
            }
            return false;
        }
        if (text.startsWith("\"") && text.contains("\":")) {
            return matchesKeys(stored, text);
        }
        if (text.startsWith(">") || text.startsWith("<") || text.startsWith("!=")) {
            for (String condition : text.split("\\s+")) {
                if (!matchesCondition(stored, condition)) {
                    return false;
                }
            }
            return true;
        }
        if (TEXT_SEARCH.contains(key)) {
            String storedText = stored == null || stored.isJsonNull() ? null : stored.getAsString();
            return storedText != null && storedText.toLowerCase().contains(text.toLowerCase());
        }
        return equalsText(stored, text);
    }

    /** One operator condition: ">123", ">=now", "<=5", "!=true", "<now". */
    private static boolean matchesCondition(JsonElement stored, String condition) {
        String operator;
        if (condition.startsWith(">=") || condition.startsWith("<=") || condition.startsWith("!=")) {
            operator = condition.substring(0, 2);
        } else {
            operator = condition.substring(0, 1);
        }
        String operand = condition.substring(operator.length());
        if (operand.equals("now")) {
            operand = String.valueOf(now());
        }
        if (operator.equals("!=")) {
            if (operand.equals("true") || operand.equals("false")) {
                return asBoolean(stored) != Boolean.parseBoolean(operand);
            }
            return !equalsText(stored, unquote(operand));
        }
        if (stored == null || stored.isJsonNull() || toNumber(stored) == null || toNumber(operand) == null) {
            return false;
        }
        int comparison = compare(stored, operand);
        switch (operator) {
            case ">":
                return comparison > 0;
            case ">=":
                return comparison >= 0;
            case "<":
                return comparison < 0;
            default:
                return comparison <= 0;
        }
    }

    /**
     * A filter made of "key": "value" pairs (the category search) matches a member holding JSON
     * object text when the object has one of the keys, with that value when one is given.
     */
    private static boolean matchesKeys(JsonElement stored, String text) {
        JsonObject object = parseObject(stored == null || stored.isJsonNull() ? null : stored.getAsString());
        if (object == null) {
            return false;
        }
        java.util.regex.Matcher matcher =
                java.util.regex.Pattern.compile("\"([^\"]*)\":(\\s*\"([^\"]*)\")?").matcher(text);
        while (matcher.find()) {
            JsonElement value = object.get(matcher.group(1));
            if (value != null) {
                if (matcher.group(3) == null) {
                    return true;
                }
                if (!value.isJsonNull() && value.isJsonPrimitive() && value.getAsString().equals(matcher.group(3))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String unquote(String text) {
        if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
            return text.substring(1, text.length() - 1);
        }
        return text;
    }

    private static boolean equalsText(JsonElement stored, String text) {
        if (stored == null || stored.isJsonNull()) {
            return false;
        }
        if (!stored.isJsonPrimitive()) {
            return stored.toString().equals(text);
        }
        if (toNumber(stored) != null && toNumber(text) != null) {
            return compare(stored, text) == 0;
        }
        return stored.getAsString().equals(text);
    }

    private static boolean asBoolean(JsonElement element) {
        if (element == null || element.isJsonNull() || !element.isJsonPrimitive()) {
            return false;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            return primitive.getAsDouble() != 0;
        }
        return Boolean.parseBoolean(primitive.getAsString());
    }

    static Double toNumber(JsonElement element) {
        if (element == null || element.isJsonNull() || !element.isJsonPrimitive()) {
            return null;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isNumber()) {
            return primitive.getAsDouble();
        }
        if (primitive.isString()) {
            return toNumber(primitive.getAsString());
        }
        return null;
    }

    static Double toNumber(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int compare(JsonElement stored, String operand) {
        Double left = toNumber(stored);
        Double right = toNumber(operand);
        if (left != null && right != null) {
            return Double.compare(left, right);
        }
        String storedText = stored == null || stored.isJsonNull() ? "" : stored.getAsString();
        return storedText.compareTo(operand);
    }

    // ---- orders ----

    /** Sorts by the members of an order array such as ["+position"] or ["-created_at"]. */
    public static void sort(List<JsonObject> rows, String order) {
        JsonArray keys = null;
        if (order != null && !order.trim().isEmpty()) {
            try {
                JsonElement parsed = new JsonParser().parse(order);
                if (parsed.isJsonArray()) {
                    keys = parsed.getAsJsonArray();
                }
            } catch (RuntimeException e) {
                keys = null;
            }
        }
        if (keys == null || keys.size() == 0) {
            return;
        }
        final JsonArray orderKeys = keys;
        Collections.sort(rows, (a, b) -> {
            for (JsonElement element : orderKeys) {
                String key = element.getAsString();
                boolean descending = key.startsWith("-");
                if (key.startsWith("-") || key.startsWith("+")) {
                    key = key.substring(1);
                }
                int result = compareMembers(a.get(key), b.get(key));
                if (result != 0) {
                    return descending ? -result : result;
                }
            }
            return 0;
        });
    }

    /** Orders values numerically where both are numbers, as text otherwise; nulls come first. */
    public static int compareMembers(JsonElement a, JsonElement b) {
        boolean aNull = a == null || a.isJsonNull();
        boolean bNull = b == null || b.isJsonNull();
        if (aNull || bNull) {
            return aNull == bNull ? 0 : (aNull ? -1 : 1);
        }
        Double left = toNumber(a);
        Double right = toNumber(b);
        if (left != null && right != null) {
            return Double.compare(left, right);
        }
        return (a.isJsonPrimitive() ? a.getAsString() : a.toString())
                .compareTo(b.isJsonPrimitive() ? b.getAsString() : b.toString());
    }

    // ---- helpers ----

    /** Parses JSON object text; null for anything else. */
    public static JsonObject parseObject(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            JsonElement element = new JsonParser().parse(text);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Parses JSON array text; an empty array for anything else. */
    public static JsonArray parseArray(String text) {
        if (text == null || text.trim().isEmpty()) {
            return new JsonArray();
        }
        try {
            JsonElement element = new JsonParser().parse(text);
            return element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    /** A member as text, or null when it is absent or JSON null. */
    public static String text(JsonObject row, String key) {
        JsonElement element = row.get(key);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    public static double number(JsonObject row, String key) {
        Double value = toNumber(row.get(key));
        return value == null ? 0 : value;
    }

    public static boolean flag(JsonObject row, String key) {
        return asBoolean(row.get(key));
    }

    public static JsonElement orNull(JsonElement element) {
        return element == null ? JsonNull.INSTANCE : element;
    }
}
