// Stand-in for the LeanCloud SDK (com.avos.avoscloud): setup and the backend state (store, session, offline switch), in memory.
package com.avos.avoscloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.io.IOException;
import java.io.InputStream;
import java.util.*;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AVOSCloud {
    public static Context applicationContext;
    /** class name -> objectId -> copy of the fields (without objectId), insertion-ordered. */
    static final Map<String, Map<String, Map<String, Object>>> store = new LinkedHashMap<>();
    static AVUser currentUser;
    static AVInstallation installation;
    static boolean offline;

    interface Job<T> { T run() throws AVException; }

    interface Done<T> { void done(T value, AVException e); }

    /**
     * applicationId and clientKey are ignored here, unlike the LeanCloud SDK, which uses them to
     * reach the app's backend. Each call also wipes the store, user and installation and reloads
     * rows from the seed resource, if it is present.
     */
    public static void initialize(Context context, String applicationId, String clientKey) {
        applicationContext = context;
        store.clear();
        currentUser = null;
        installation = new AVInstallation();
        offline = false;
        try (InputStream in = AVOSCloud.class.getResourceAsStream("/avoscloud-seed.json")) {
            if (in == null) return;
            JSONObject seed = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (Iterator<String> cls = seed.keys(); cls.hasNext(); ) {
                String name = cls.next();
                JSONArray list = seed.getJSONArray(name);
                for (int i = 0; i < list.length(); i++) {
                    JSONObject row = list.getJSONObject(i);
                    Map<String, Object> fields = new LinkedHashMap<>();
                    for (Iterator<String> k = row.keys(); k.hasNext(); ) {
                        String key = k.next();
                        fields.put(key, row.get(key));
                    }
                    rows(name).put(String.valueOf(fields.remove("objectId")), fields);
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Bad /avoscloud-seed.json", e);
        }
    }

    /** Stand-in only (not in the real SDK): while true, every call fails with code 100 as if the network were down. */
    public static void setOffline(boolean offline) { AVOSCloud.offline = offline; }

    static void check() throws AVException {
        if (offline) throw new AVException(100, "Unable to connect to the server");
    }

    /** Computes the answer now, delivers it later on the main thread. */
    static <T> void async(Job<T> job, Done<T> done) {
        // Unlike the LeanCloud SDK, which does the work off the main thread, the job runs on the
        // calling thread; only the callback waits for the main looper to run.
        T value = null;
        AVException error = null;
        try {
            check();
            value = job.run();
        } catch (AVException e) {
            error = e;
        }
        final T v = value;
        final AVException err = error;
        if (done != null) new Handler(Looper.getMainLooper()).post(() -> done.done(v, err));
    }

    static Map<String, Map<String, Object>> rows(String cls) {
        return store.computeIfAbsent(cls, c -> new LinkedHashMap<>());
    }

    /** objectId of the first row of cls whose key equals value, or null. */
    static String find(String cls, String key, Object value) {
        if (value == null) return null;
        for (Map.Entry<String, Map<String, Object>> e : rows(cls).entrySet())
            if (same(e.getValue().get(key), value)) return e.getKey();
        return null;
    }

    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        return a == null ? b == null : a.equals(b);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> copy(Map<String, Object> fields) {
        Map<String, Object> m = new LinkedHashMap<>(fields);
        for (Map.Entry<String, Object> e : m.entrySet())
            if (e.getValue() instanceof List) e.setValue(new ArrayList<>((List<Object>) e.getValue()));
        return m;
    }

    /** Fresh object from a stored row; users never carry the server-side password and SMS code. */
    static AVObject make(String cls, String id, Map<String, Object> fields) {
        AVObject o = "_User".equals(cls) ? new AVUser() : "_Installation".equals(cls) ? new AVInstallation() : new AVObject(cls);
        o.objectId = id;
        o.fields.putAll(copy(fields));
        if (o instanceof AVUser) o.fields.keySet().removeAll(Arrays.asList("password", "smsCode"));
        return o;
    }
}
