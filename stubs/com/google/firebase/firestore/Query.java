// Stand-in for Cloud Firestore's Query: the documents of a collection whose fields equal the given values, by id.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.StandInData;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    private final String collectionPath;
    private final Map<String, Object> equalTo;

    Query(String collectionPath, Map<String, Object> equalTo) {
        this.collectionPath = collectionPath;
        this.equalTo = equalTo;
    }

    public Query whereEqualTo(String field, Object value) {
        Map<String, Object> filters = new LinkedHashMap<>(equalTo);
        filters.put(field, value);
        return new Query(collectionPath, filters);
    }

    /** A completed task with the documents the file holds now. */
    public Task<QuerySnapshot> get() {
        JSONObject collection = StandInData.section("firestore").optJSONObject(collectionPath);
        List<QueryDocumentSnapshot> documents = new ArrayList<>();
        if (collection != null) {
            List<String> ids = new ArrayList<>();
            for (Iterator<String> it = collection.keys(); it.hasNext(); ) {
                ids.add(it.next());
            }
            Collections.sort(ids);
            for (String id : ids) {
                JSONObject fields = collection.optJSONObject(id);
                if (fields != null && matches(fields)) {
                    documents.add(new QueryDocumentSnapshot(id, fields));
                }
            }
        }
        return Tasks.forResult(new QuerySnapshot(documents));
    }

    private boolean matches(JSONObject fields) {
        for (Map.Entry<String, Object> filter : equalTo.entrySet()) {
            Object field = fields.opt(filter.getKey());
            Object value = filter.getValue();
            // A null filter value never matches here, whereas Firestore's whereEqualTo(field,
            // null) matches documents whose field is null.
            boolean equal = field instanceof Number && value instanceof Number
                    ? ((Number) field).doubleValue() == ((Number) value).doubleValue() : value != null && value.equals(field);
            if (!equal) {
                return false;
            }
        }
        return true;
    }
}
