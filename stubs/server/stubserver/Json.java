// Replacement backend for tests and local runs (stand-in for the real server, which can't be had here).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Collection;

/** Small gson helpers. Strings stay JSON strings and Numbers JSON numbers ("1" vs 1 matters to the app). */
public final class Json {
    private Json() {
    }

    /** obj("success", "1", "is_found", 2, "list", array) */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    public static JsonObject put(JsonObject o, String k, Object v) {
        o.add(k, el(v));
        return o;
    }

    public static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Collection) return arr((Collection<?>) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(v.toString());
    }

    public static JsonArray arr(Collection<?> items) {
        JsonArray a = new JsonArray();
        for (Object x : items) a.add(el(x));
        return a;
    }

    /** Copies every key of src into dst. */
    public static JsonObject merge(JsonObject dst, JsonObject src) {
        for (String k : src.keySet()) dst.add(k, src.get(k));
        return dst;
    }

    /** ACK envelope {"success":"1"|"0","text":..} plus extra keys. */
    public static String ack(boolean ok, String text, Object... kv) {
        return merge(obj("success", ok ? "1" : "0", "text", text), obj(kv)).toString();
    }

    /** ACK-int envelope {"success":1|0,"text":..} plus extra keys. */
    public static String ackInt(boolean ok, String text, Object... kv) {
        return merge(obj("success", ok ? 1 : 0, "text", text), obj(kv)).toString();
    }

    /** Parses a JSON object body; anything else gives an empty object. */
    public static JsonObject parse(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /** A key of o as text, "" when absent or null. */
    public static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
