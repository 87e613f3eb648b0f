// Stand-in for the LeanCloud SDK (com.avos.avoscloud): an object with its fields, saved to the store, in memory.
package com.avos.avoscloud;

import java.util.*;
import org.json.JSONException;
import org.json.JSONObject;

public class AVObject {
    final String className;
    final Map<String, Object> fields = new LinkedHashMap<>();
    String objectId;

    public AVObject(String className) { this.className = className; }

    public void put(String key, Object value) { fields.put(key, value); }

    public Object get(String key) { return fields.get(key); }

    public Date getDate(String key) {
        Object v = get(key);
        return v instanceof Date ? (Date) v : v instanceof Number ? new Date(((Number) v).longValue()) : null;
    }

    public int getInt(String key) {
        Object v = get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public String getString(String key) {
        Object v = get(key);
        return v == null ? null : String.valueOf(v);
    }

    public void addAll(String key, Collection<?> values) {
        Object v = get(key);
        List<Object> list = v instanceof List ? new ArrayList<>((List<?>) v) : new ArrayList<>();
        list.addAll(values);
        fields.put(key, list);
    }

    public String getObjectId() { return objectId; }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("objectId", objectId);
            for (Map.Entry<String, Object> e : fields.entrySet()) {
                Object v = e.getValue();
                json.put(e.getKey(), v instanceof Date ? (Object) ((Date) v).getTime()
                        : v instanceof AVObject ? ((AVObject) v).toJSONObject() : JSONObject.wrap(v));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /** Merges a copy of the fields into the stored row (creating it, with a new id, on first save). */
    public void save() throws AVException {
        AVOSCloud.check();
        if (objectId == null) objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        // Writes only to the in-memory store, unlike the LeanCloud SDK, which sends the save to
        // the LeanCloud server.
        AVOSCloud.rows(className).computeIfAbsent(objectId, id -> new LinkedHashMap<>()).putAll(AVOSCloud.copy(fields));
    }

    public void saveInBackground() { saveInBackground(null); }

    public void saveInBackground(SaveCallback callback) {
        AVOSCloud.async(() -> {
            save();
            return null;
        }, callback == null ? null : (v, e) -> callback.done(e));
    }

    public <T extends AVObject> AVRelation<T> getRelation(String key) { return new AVRelation<>(this, key); }
}
