// Stand-in for the LeanCloud SDK (com.avos.avoscloud): equality queries over the store, in memory.
package com.avos.avoscloud;

import java.util.LinkedHashMap;
import java.util.Map;

public class AVQuery<T extends AVObject> {
    private final String className;
    private final Map<String, Object> where = new LinkedHashMap<>();

    public AVQuery(String className) { this.className = className; }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        where.put(key, value);
        return this;
    }

    public void getInBackground(String objectId, GetCallback<T> callback) {
        AVOSCloud.async(() -> {
            Map<String, Object> row = AVOSCloud.rows(className).get(objectId);
            if (row == null) throw new AVException(101, "Object not found.");
            return cast(AVOSCloud.make(className, objectId, row));
        }, callback::done);
    }

    public void getFirstInBackground(GetCallback<T> callback) {
        AVOSCloud.async(() -> {
            // Scans the in-memory rows of the class, unlike the LeanCloud SDK, which runs the
            // query on the LeanCloud server.
            for (Map.Entry<String, Map<String, Object>> row : AVOSCloud.rows(className).entrySet()) {
                boolean match = true;
                for (Map.Entry<String, Object> w : where.entrySet())
                    match &= AVOSCloud.same("objectId".equals(w.getKey()) ? row.getKey() : row.getValue().get(w.getKey()), w.getValue());
                if (match) return cast(AVOSCloud.make(className, row.getKey(), row.getValue()));
            }
            throw new AVException(101, "No results");
        }, callback::done);
    }

    @SuppressWarnings("unchecked")
    private T cast(AVObject o) { return (T) o; }
}
