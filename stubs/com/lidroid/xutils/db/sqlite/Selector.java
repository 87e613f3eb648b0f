// Stand-in for xUtils 2 (com.lidroid.xutils) written for this project: query builder (ANDed conditions, bound values).
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class Selector {
    private final Class<?> entityType;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /**
     * Conditions are always ANDed, and there is no or(), orderBy() or limit() as xUtils's Selector
     * offers.
     */
    public Selector where(String columnName, String op, Object value) {
        if (where.length() > 0) where.append(" AND ");
        where.append('"').append(columnName).append("\" ");
        String o = op.trim();
        if (value == null && (o.equals("=") || o.equals("!=") || o.equals("<>"))) {
            where.append(o.equals("=") ? "IS NULL" : "IS NOT NULL");
        } else {
            where.append(o).append(value == null ? " NULL" : " ?");
            if (value != null) args.add(value);
        }
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public String getWhere() {
        return where.toString();
    }

    public List<Object> getArgs() {
        return args;
    }
}
