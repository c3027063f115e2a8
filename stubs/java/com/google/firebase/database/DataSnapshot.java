// Stand-in for Firebase Realtime Database's com.google.firebase.database.DataSnapshot (members the code calls):
// an immutable copy of one node of the in-process JSON tree.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private static final Gson GSON = new Gson();
    private final JsonElement value; // null when the node is absent

    DataSnapshot(JsonElement value) {
        this.value = value;
    }

    /**
     * @return the node as plain Java values (Map, List, String, Long, Double, Boolean), or null when absent
     */
    public Object getValue() {
        return toJava(value);
    }

    /**
     * @return the node converted to the given class by its property names, or null when absent
     */
    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
        return GSON.fromJson(value, valueType);
    }

    private static Object toJava(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonObject()) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) e).entrySet()) {
                map.put(entry.getKey(), toJava(entry.getValue()));
            }
            return map;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : (JsonArray) e) {
                list.add(toJava(item));
            }
            return list;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isNumber()) {
            BigDecimal d = p.getAsBigDecimal();
            try {
                return d.longValueExact();
            } catch (ArithmeticException notWhole) {
                return d.doubleValue();
            }
        }
        return p.getAsString();
    }
}
