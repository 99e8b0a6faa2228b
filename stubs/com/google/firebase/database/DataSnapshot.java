// Stand-in for Firebase Realtime Database's DataSnapshot: a key and its JSON value from the local file.
package com.google.firebase.database;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value == JSONObject.NULL ? null : value;
    }

    public String getKey() {
        return key;
    }

    /** The children in their order: the query's order for a query's snapshot, the file's otherwise. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        // A JSON array yields no children, unlike Firebase, which lists an array's indices.
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String childKey = keys.next();
                children.add(new DataSnapshot(childKey, object.opt(childKey)));
            }
        }
        return children;
    }

    /** Maps, lists, Long, Double, String or Boolean, as Firebase gives them. */
    public Object getValue() {
        return CustomClassMapper.convert(value, Object.class);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) CustomClassMapper.convert(value, valueType);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
