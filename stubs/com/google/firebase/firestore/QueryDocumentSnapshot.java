// Stand-in for Cloud Firestore's QueryDocumentSnapshot: a document's id and fields; a Timestamp field is a number of seconds.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class QueryDocumentSnapshot {
    private final String id;
    private final JSONObject fields;

    QueryDocumentSnapshot(String id, JSONObject fields) {
        this.id = id;
        this.fields = fields;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getData() {
        Map<String, Object> data = new LinkedHashMap<>();
        for (Iterator<String> it = fields.keys(); it.hasNext(); ) {
            String field = it.next();
            // Nested objects and arrays stay JSONObject and JSONArray, where Firestore gives Maps
            // and Lists.
            data.put(field, fields.isNull(field) ? null : fields.opt(field));
        }
        return data;
    }

    public Timestamp getTimestamp(String field) {
        Object seconds = fields.opt(field);
        return seconds instanceof Number ? new Timestamp(((Number) seconds).longValue(), 0) : null;
    }
}
