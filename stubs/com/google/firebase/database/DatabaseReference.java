// Stand-in for Firebase Realtime Database's DatabaseReference: a path in StandInData's "database" section.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, String[] path) {
        super(database, path, null, Integer.MAX_VALUE);
    }

    /** A child path, "a" or "a/b". */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(Arrays.asList(path));
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                childPath.add(key);
            }
        }
        return new DatabaseReference(database, childPath.toArray(new String[0]));
    }
}
