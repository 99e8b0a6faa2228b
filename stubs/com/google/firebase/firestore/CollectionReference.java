// Stand-in for Cloud Firestore's CollectionReference: a collection of StandInData's "firestore" section.
package com.google.firebase.firestore;

import java.util.LinkedHashMap;

public class CollectionReference extends Query {
    CollectionReference(String collectionPath) {
        super(collectionPath, new LinkedHashMap<String, Object>());
    }
}
