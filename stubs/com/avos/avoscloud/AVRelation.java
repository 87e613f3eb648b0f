// Stand-in for the LeanCloud SDK (com.avos.avoscloud): a relation kept as objectIds on the parent, in memory.
package com.avos.avoscloud;

import java.util.Collections;
import java.util.List;

public class AVRelation<T extends AVObject> {
    private final AVObject parent;
    private final String key;

    AVRelation(AVObject parent, String key) {
        this.parent = parent;
        this.key = key;
    }

    public void add(T object) {
        Object ids = parent.get(key);
        String id = object.getObjectId();
        if (!(ids instanceof List) || !((List<?>) ids).contains(id)) parent.addAll(key, Collections.singletonList(id));
    }
}
