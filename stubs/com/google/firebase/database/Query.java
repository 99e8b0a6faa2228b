// Stand-in for Firebase Realtime Database's Query: the children of a path in the local file, ordered and limited.
package com.google.firebase.database;

import com.google.firebase.StandInData;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase database;
    final String[] path;
    private final String orderBy;
    private final int limit;

    Query(FirebaseDatabase database, String[] path, String orderBy, int limit) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.limit = limit;
    }

    /**
     * A second call replaces the ordering here, and a child path with slashes is read as one
     * literal key, while Firebase throws when an order is already set and orders by nested child
     * paths.
     */
    public Query orderByChild(String path) {
        return new Query(database, this.path, path, limit);
    }

    /**
     * Any limit is accepted here and a second call just replaces it, while Firebase's limitToLast
     * throws for a limit of zero or less or when a limit is already set.
     */
    public Query limitToLast(int limit) {
        return new Query(database, path, orderBy, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listen(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unlisten(listener);
    }

    public void keepSynced(boolean keepSynced) {
        // every read goes to the local file
    }

    /** The node at the path as the file holds it now, its children ordered by key or by the child orderBy, then the last limit. */
    DataSnapshot snapshot() {
        Object node = StandInData.section("database");
        for (String key : path) {
            node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
        }
        String key = path.length == 0 ? null : path[path.length - 1];
        if (!(node instanceof JSONObject)) {
            return new DataSnapshot(key, node);
        }
        final JSONObject children = (JSONObject) node;
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = children.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int order = orderBy == null ? 0 : compareValues(orderValue(children.opt(a)), orderValue(children.opt(b)));
                return order != 0 ? order : a.compareTo(b);
            }
        });
        Map<String, Object> ordered = new LinkedHashMap<>();
        for (String childKey : keys.subList(Math.max(0, keys.size() - limit), keys.size())) {
            ordered.put(childKey, children.opt(childKey));
        }
        return new DataSnapshot(key, ordered.isEmpty() ? null : new JSONObject(ordered));
    }

    private Object orderValue(Object child) {
        return child instanceof JSONObject ? ((JSONObject) child).opt(orderBy) : null;
    }

    /** Firebase's order: no value, false, true, numbers, strings, objects. */
    private static int compareValues(Object a, Object b) {
        int rank = rank(a) - rank(b);
        if (rank != 0) {
            return rank;
        } else if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        } else if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return 0;
        } else if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        return value instanceof Number ? 3 : value instanceof String ? 4 : 5;
    }
}
