/*
 * Part of the console that stands in for the Dart side: reads and writes the JSON form of channel
 * values. Objects become maps, arrays lists, whole numbers Integer or Long, other numbers Double,
 * and {"$bytes":"<base64>"} a byte array, in both directions.
 */
package console;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class Json {

    private Json() {
    }

    public static Object read(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return fromJson(new JSONTokener(text).nextValue());
        } catch (JSONException e) {
            throw new IllegalArgumentException("Bad JSON: " + text, e);
        }
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            if (object.length() == 1 && object.has("$bytes")) {
                return Base64.getDecoder().decode(object.getString("$bytes"));
            }
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (number instanceof Integer || number instanceof Long) {
                long whole = number.longValue();
                return whole == (int) whole ? (Object) (int) whole : (Object) whole;
            }
            return number.doubleValue();
        }
        return value;
    }

    public static String write(Object value) {
        Object json = toJson(value);
        return (json instanceof String ? JSONObject.quote((String) json) : String.valueOf(json)).replace("\\/", "/");
    }

    private static Object toJson(Object value) {
        try {
            if (value == null) {
                return JSONObject.NULL;
            }
            if (value instanceof byte[]) {
                return new JSONObject().put("$bytes", Base64.getEncoder().encodeToString((byte[]) value));
            }
            if (value instanceof Map) {
                JSONObject object = new JSONObject();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
                }
                return object;
            }
            if (value instanceof List) {
                JSONArray array = new JSONArray();
                for (Object item : (List<?>) value) {
                    array.put(toJson(item));
                }
                return array;
            }
            if (value instanceof int[] || value instanceof long[] || value instanceof double[]) {
                return new JSONArray(value);
            }
            return value;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
