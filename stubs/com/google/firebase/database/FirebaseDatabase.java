// Stand-in for Firebase Realtime Database: data from StandInData's "database" section; while listeners are attached,
// the file is read every second and its changes reach them, on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final FirebaseApp app = FirebaseApp.getInstance();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listen> listens = new ArrayList<>();
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            for (Listen listen : new ArrayList<>(listens)) {
                update(listen);
            }
            if (!listens.isEmpty()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null || instance.app != FirebaseApp.getInstance()) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }

    /**
     * Ignores the flag and never throws, whereas Firebase throws a DatabaseException when this is
     * called after the instance has first been used.
     */
    public void setPersistenceEnabled(boolean enabled) {
        // the data is the local file, kept as it is
    }

    void listen(Query query, Object listener) {
        final Listen listen = new Listen(query, listener);
        listens.add(listen);
        handler.post(new Runnable() {
            @Override
            public void run() {
                update(listen);
            }
        });
        handler.removeCallbacks(poll);
        handler.postDelayed(poll, 1000);
    }

    void unlisten(Object listener) {
        for (Iterator<Listen> it = listens.iterator(); it.hasNext(); ) {
            if (it.next().listener == listener) {
                it.remove();
            }
        }
    }

    /** First call: the value, or each child as added. Later calls: a changed value, or the children removed, added and changed. */
    private void update(Listen listen) {
        if (!listens.contains(listen)) {
            return;
        }
        DataSnapshot snapshot = listen.query.snapshot();
        if (listen.listener instanceof ValueEventListener) {
            if (!snapshot.toString().equals(listen.lastValue)) {
                listen.lastValue = snapshot.toString();
                ((ValueEventListener) listen.listener).onDataChange(snapshot);
            }
            return;
        }
        ChildEventListener listener = (ChildEventListener) listen.listener;
        Map<String, DataSnapshot> children = new LinkedHashMap<>();
        for (DataSnapshot child : snapshot.getChildren()) {
            children.put(child.getKey(), child);
        }
        for (DataSnapshot old : listen.lastChildren.values()) {
            if (!children.containsKey(old.getKey())) {
                listener.onChildRemoved(old);
            }
        }
        String previous = null;
        // onChildMoved is never called, so a child that only changes place gives no callback,
        // unlike Firebase, which reports moves.
        for (DataSnapshot child : children.values()) {
            DataSnapshot old = listen.lastChildren.get(child.getKey());
            if (old == null) {
                listener.onChildAdded(child, previous);
            } else if (!old.toString().equals(child.toString())) {
                listener.onChildChanged(child, previous);
            }
            previous = child.getKey();
        }
        listen.lastChildren = children;
    }

    private static class Listen {
        final Query query;
        final Object listener;
        String lastValue;
        Map<String, DataSnapshot> lastChildren = new LinkedHashMap<>();

        Listen(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
